package org.ixleria;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Blocks the user interface with an endless progress display while long work,
 * such as the library synchronisation, runs. start and stop may be called from
 * any thread.
 */
public abstract class AbstractBlock {
	
	/**
	 * Shows or hides the block; always run on the event dispatch thread.
	 */
	protected abstract void setBlocked(boolean state);
	
	public void start() {
		SwingUtilities.invokeLater(() -> setBlocked(true));
	}
	
	public void stop() {
		SwingUtilities.invokeLater(() -> setBlocked(false));
	}
	
	/**
	 * The message above an endless progress bar.
	 */
	protected static JPanel getContent(String message) {
		JPanel content = new JPanel(new BorderLayout(0, 10));
		content.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		content.add(new JLabel(message, JLabel.CENTER), BorderLayout.NORTH);
		JProgressBar progress = new JProgressBar();
		progress.setIndeterminate(true);
		content.add(progress, BorderLayout.CENTER);
		return content;
	}
}
