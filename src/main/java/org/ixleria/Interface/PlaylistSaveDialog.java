package org.ixleria.Interface;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.ixleria.Lyra;

/**
 * Dialog asking where and under which name the queue is saved. The name list
 * offers the playlists that already exist in the chosen place; a local save
 * may also be sent to the service.
 */
public class PlaylistSaveDialog implements ActionListener {
	private JComboBox<String> comboName = new JComboBox<String>();
	private JRadioButton radioLocal;
	private JRadioButton radioRemote;
	private JCheckBox checkService;
	private Set<String> Local, Remote;
	private boolean Integrate;
	
	private PlaylistSaveDialog(Map<String, String> lang, Set<String> local, Set<String> remote, boolean integrate) {
		Local = local;
		Remote = remote;
		Integrate = integrate;
		comboName.setEditable(true);
		radioLocal = new JRadioButton(lang.get("Playlist.Save.Local"), true);
		radioRemote = new JRadioButton(lang.get("Playlist.Save.Remote"));
		checkService = new JCheckBox(lang.get("Playlist.Save.Service"));
		ButtonGroup place = new ButtonGroup();
		place.add(radioLocal);
		place.add(radioRemote);
		radioLocal.addActionListener(this);
		radioRemote.addActionListener(this);
		actionPerformed(null);
	}
	
	/**
	 * Offers the names of the chosen place; the service only takes local saves.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		Object typed = comboName.getEditor().getItem();
		comboName.setModel(new DefaultComboBoxModel<String>((radioLocal.isSelected() ? Local : Remote).toArray(new String[0])));
		comboName.getEditor().setItem(typed);
		checkService.setEnabled(Integrate && radioLocal.isSelected());
		if (!checkService.isEnabled())
			checkService.setSelected(false);
	}
	
	/**
	 * Shows the dialog until the user saves or cancels.
	 * 
	 * @return the answer; its name is null when cancelled or left empty
	 */
	public static PlaylistSave getVerdict(Map<String, String> lang, Set<String> local, Set<String> remote, boolean integrate, Frame parent) {
		PlaylistSaveDialog dialog = new PlaylistSaveDialog(lang, local, remote, integrate);
		JPanel panel = new JPanel(new GridLayout(0, 1));
		panel.add(new JLabel(lang.get("Playlist.Save.Name")));
		panel.add(dialog.comboName);
		panel.add(dialog.radioLocal);
		panel.add(dialog.radioRemote);
		panel.add(dialog.checkService);
		String[] options = { lang.get("Button.Save"), lang.get("Button.Cancel") };
		int reply = JOptionPane.showOptionDialog(parent, panel, lang.get("Playlist.Save.Window.Title"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
				new ImageIcon(PlaylistSaveDialog.class.getResource(Lyra.getIconByMap("Prompt-Question"))),
				options, options[0]);
		
		Object name = dialog.comboName.getEditor().getItem();
		String text = (reply == 0 && name != null) ? name.toString().trim() : "";
		return new PlaylistSave(dialog.radioLocal.isSelected(), text.isEmpty() ? null : text,
				dialog.checkService.isSelected());
	}
	
	/**
	 * The answer of the dialog.
	 */
	public static class PlaylistSave {
		private boolean Local;
		private String Name;
		private boolean Service;
		
		PlaylistSave(boolean local, String name, boolean service) {
			Local = local;
			Name = name;
			Service = service;
		}
		
		public boolean isLocal() {
			return Local;
		}
		
		public String getName() {
			return Name;
		}
		
		public boolean isService() {
			return Service;
		}
	}
}
