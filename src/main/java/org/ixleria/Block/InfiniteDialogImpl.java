package org.ixleria.Block;

import java.awt.Frame;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

import org.ixleria.AbstractBlock;

/**
 * Block shown as a small dialog over the main window with the message and an
 * endless progress bar.
 */
public class InfiniteDialogImpl extends AbstractBlock {
	private JDialog Dialog;
	
	public InfiniteDialogImpl(Map<String, String> lang, Frame owner) {
		Dialog = new JDialog(owner, lang.get("Host.Sync.Window.Title"));
		Dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		Dialog.setContentPane(getContent(lang.get("Host.Sync.Message.Initial")));
		Dialog.pack();
		Dialog.setLocationRelativeTo(owner);
	}
	
	@Override
	protected void setBlocked(boolean state) {
		Dialog.setVisible(state);
	}
}
