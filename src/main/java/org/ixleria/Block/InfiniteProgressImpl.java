package org.ixleria.Block;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.ixleria.AbstractBlock;
import org.ixleria.Ledger;

/**
 * Block shown as the glass pane of the main window: a shaded cover that takes
 * every mouse event, with the message and an endless progress bar at its centre.
 */
public class InfiniteProgressImpl extends AbstractBlock {
	private Ledger Logger;
	private String Message;
	private JPanel Pane = null;
	
	private static final String CLASS = "org.ixleria.Block.InfiniteProgressImpl";
	
	public InfiniteProgressImpl(Ledger logger, String message) {
		Logger = logger;
		Message = message;
	}
	
	public JComponent getPane() {
		if (Pane == null) {
			Pane = new JPanel(new GridBagLayout()) {
				private static final long serialVersionUID = 1L;
				
				@Override
				protected void paintComponent(Graphics g) {
					g.setColor(new Color(0, 0, 0, 80));
					g.fillRect(0, 0, getWidth(), getHeight());
				}
			};
			Pane.setOpaque(false);
			Pane.add(getContent(Message));
			Pane.addMouseListener(new MouseAdapter() {});
		}
		return Pane;
	}
	
	@Override
	protected void setBlocked(boolean state) {
		Logger.Fine(CLASS, "setBlocked", Message + " " + state);
		getPane().setVisible(state);
	}
}
