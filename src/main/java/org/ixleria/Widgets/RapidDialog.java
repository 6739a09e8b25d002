/*
 * Shows modal option dialogs whose icon comes from Lyra.getIconByMap and whose labels and titles
 * come from the language map given to the constructor. The public methods pick an icon, title and
 * message and pass them to one of two private helpers, both calling JOptionPane.showOptionDialog.
 * The one-button notices ignore the reply. The two-button prompts turn the chosen label into a
 * boolean by comparing it with a localized string.
 */
package org.ixleria.Widgets;

import java.awt.Window;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.ixleria.Lyra;

public class RapidDialog {

    private Map<String, String> Lang;

    /**
     * The one button label for notices is read once here, so a later change to "Dialog.Confirm" in
     * the map does not reach it.
     */
    String[] Options;
    

    public RapidDialog(Map<String, String> lang) {
        Lang = lang;

        Options = new String[1];
        Options[0] = Lang.get("Dialog.Confirm");
    }

    /**
     * The returned choice is discarded; with a single button, the call just blocks until the user
     * answers or closes the dialog.
     */
    private void createDialog(Window parent, ImageIcon icon, String title, String message) {

        JOptionPane.showOptionDialog(
            parent,
            message,
            title,
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE,
            icon,
            Options,
            Options[0]
        );

    }

    public void noticeDialog(Window parent, String message) {
        ImageIcon icon = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Prompt-Notice")));
        createDialog(parent, icon, Lang.get("Dialog.Notice"), message);
    }

    public void noticePass(Window parent, String message) {
        ImageIcon icon = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Prompt-Pass")));
        createDialog(parent, icon, Lang.get("Dialog.Pass"), message);
    }

    public void noticeFail(Window parent, String message) {
        ImageIcon icon = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Prompt-Fail")));
        createDialog(parent, icon, Lang.get("Dialog.Fail"), message);
    }

    /**
     * options needs at least one label, since options[0] is both the default and the fallback. The
     * reply indexes the same array: clicking the second button gives 1 and returns options[1].
     */
    private String createComplex(Window parent, ImageIcon icon, String title, String message, String... options) {

        int reply = JOptionPane.showOptionDialog(
            parent,
            message,
            title,
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE,
            icon,
            options,
            options[0]
        );

        // A closed dialog (-1) falls back to the first option
        return reply > -1 ? options[reply] : options[0];

    }

    /**
     * Closing the window falls back to options[0], the close label, so only the create button
     * yields true.
     */
    public boolean noticeHostFail(Window parent) {
        ImageIcon icon = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Prompt-Fail")));
        String reply = createComplex(parent, icon, Lang.get("Dialog.Fail"), Lang.get("Dialog.Host"), Lang.get("Dialog.Close"), Lang.get("Dialog.Create"));
        if (reply.equals(Lang.get("Dialog.Create"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Closing the window falls back to the first option, the yes label, so this returns true.
     */
    public boolean noticeHostLost(Window parent) {
        ImageIcon icon = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Prompt-Host")));
        String reply = createComplex(parent, icon, Lang.get("Dialog.Lost"), Lang.get("Dialog.Retry"), Lang.get("Dialog.Yes"), Lang.get("Dialog.No"));
        if (reply.equals(Lang.get("Dialog.Yes"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Closing the window gives the pair label and so false; true needs the global button.
     */
    public boolean noticeAlbumArt(Window parent) {
        ImageIcon icon = new ImageIcon(getClass().getResource(Lyra.getIconByMap("Prompt-Question")));
        String reply = createComplex(parent, icon, Lang.get("Dialog.Album.Art.Title"), Lang.get("Dialog.Album.Art.Message"), Lang.get("Dialog.Album.Art.Pair"), Lang.get("Dialog.Album.Art.Global"));
        if (reply.equals(Lang.get("Dialog.Album.Art.Global"))) {
            return true;
        } else {
            return false;
        }
    }

    
}
