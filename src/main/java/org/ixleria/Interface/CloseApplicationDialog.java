package org.ixleria.Interface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.ixleria.Database.Comptroller;
import org.ixleria.Ledger;
import org.ixleria.Listener.WindowSizeListener;
import org.ixleria.Lyra;
import org.ixleria.Widgets.ResizeIcon;

/**
 * Dialog to control closing the Application.
 */
public class CloseApplicationDialog extends JDialog implements Runnable
{
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel panelAction = null;
	private JPanel panelMain = null;
	private JPanel panelPrompt = null;
	private JPanel panelStatus = null;
	private JCheckBox checkPrompt = null;
	private JLabel labelPrompt = null;
	private JLabel iconResize = null;
	private JButton buttonAccept = null;
	private JButton buttonCancel = null;
	private JTextPane areaNotice = null;
	private Map<String, String> Lang;
	private Thread Waitor;
	private Comptroller Manager;
	private Ledger Logger;
	/**
	 * Keeps the waitor looping. Accept, Cancel or closing the window set it to false, and
	 * windowClosing checks it so it does not write a second verdict.
	 */
	private boolean Process = true;
	/**
	 * Static, so every dialog shares it. getVerdict returns whatever the most recent Accept,
	 * Cancel or window close wrote, and true if none has run yet.
	 */
	private static boolean Return = true;
	private Interact Action;

	private CloseApplicationDialog(Ledger logger, Comptroller manager, Map<String, String> lang, Window owner)
	{
		super(owner);
		this.Logger = logger;
		this.Manager = manager;
		this.Lang = lang;
		// Built before initDialog because the button getters and initDialog attach this instance
		// as their listener.
		this.Action = new Interact(this);
		this.initDialog(owner);
	}

	/**
	 * Static reference to achieve synchronous functionality
	 * 
	 * @param logger
	 *            the logging interface to use
	 * @param manager
	 *            the data management interface to use
	 * @param lang
	 *            dictionary of text and dialog labels to be associated with GUI
	 * @param parent
	 *            the parent GUI to use as reference for placing the dialog
	 * @return true if exiting the application
	 */
	public static boolean getVerdict(Ledger logger, Comptroller manager, Map<String, String> lang, Window parent)
	{
		CloseApplicationDialog cd = new CloseApplicationDialog(logger, manager, lang, parent);
		// The thread must exist and be running before setVisible. The modal setVisible blocks this
		// caller until the dialog hides, and the listeners call interrupt on this thread.
		cd.Waitor = new Thread(cd);
		cd.Waitor.start();
		cd.setVisible(true);
		try
		{
			// Runs once the dialog has hidden and waits until the waitor has seen Process false.
			// An interrupt here is swallowed and the current Return is still returned.
			cd.Waitor.join();
		} catch (InterruptedException i) {}
		return Return;
	}

	/**
	 * Use the waitor thread to hold the process continuously until the event is
	 * triggered otherwise.
	 */
	public void run()
	{
		while (Process)
		{
			try
			{
				// Each pass sleeps 300000 ms (5 * 60 * 1000). The listeners interrupt the sleep so
				// the loop rechecks Process at once instead of at the next five minute mark.
				Thread.sleep(5 * 60 * 1000);
			} catch (InterruptedException i) {}
		}

	}

	/**
	 * This method initializes this
	 */
	private void initDialog(Window owner)
	{
		setTitle(Lang.get("Close.Window.Title"));
		setIconImage(new ImageIcon(getClass().getResource("/img/Lyra.png")).getImage());
		// Must be set before getVerdict calls setVisible, or setVisible would return at once.
		setModal(true);
		// Closed by the window control, the dialog is disposed as after a button.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setContentPane(this.getJContentPane());
		// Pressing Enter triggers Accept.
		getRootPane().setDefaultButton(this.getButtonAccept());
		pack();
		// Pins the minimum to the packed size so the resize grip cannot shrink the dialog below
		// its layout.
		setMinimumSize(getPreferredSize());
		setLocationRelativeTo(owner);
		addWindowListener(Action);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(this.getPanelMain(), BorderLayout.CENTER);
			jContentPane.add(this.getPanelStatus(), java.awt.BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes panelMain
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPanelMain()
	{
		if (panelMain == null)
		{
			panelMain = new JPanel();
			// The field is already assigned, so the getter returns this same panel without
			// recursing. BoxLayout must be given the panel it lays out.
			panelMain.setLayout(new BoxLayout(this.getPanelMain(), BoxLayout.Y_AXIS));
			panelMain.add(this.getAreaNotice(), null);
			panelMain.add(Box.createVerticalStrut(Constants.getSmallGap()));
			panelMain.add(this.getPanelPrompt(), null);
			panelMain.add(Box.createVerticalStrut(Constants.getSectionGap()));
			panelMain.add(this.getPanelAction(), null);
		}
		return panelMain;
	}

	/**
	 * This method initializes panelPrompt
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPanelPrompt()
	{
		if (panelPrompt == null)
		{
			panelPrompt = new JPanel();
			panelPrompt.setLayout(new BoxLayout(this.getPanelPrompt(), BoxLayout.X_AXIS));
			panelPrompt.add(Box.createHorizontalStrut(Constants.getSmallGap()));
			panelPrompt.add(this.getCheckPrompt(), null);
			panelPrompt.add(Box.createHorizontalStrut(Constants.getSmallGap()));
			panelPrompt.add(this.getLabelPrompt(), null);
			panelPrompt.add(Box.createHorizontalGlue());
		}
		return panelPrompt;
	}

	/**
	 * This method initializes panelAction
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPanelAction()
	{
		if (panelAction == null)
		{
			panelAction = new JPanel();
			panelAction.setLayout(new BoxLayout(this.getPanelAction(), BoxLayout.X_AXIS));
			panelAction.add(Box.createHorizontalGlue());
			panelAction.add(Box.createHorizontalStrut(Constants.getIndentGap()));
			panelAction.add(this.getButtonAccept(), null);
			panelAction.add(Box.createHorizontalStrut(Constants.getSectionGap()));
			panelAction.add(this.getButtonCancel(), null);
			panelAction.add(Box.createHorizontalStrut(Constants.getIndentGap()));
			panelAction.add(Box.createHorizontalGlue());
		}
		return panelAction;
	}

	/**
	 * This method initializes checkPrompt
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCheckPrompt()
	{
		if (checkPrompt == null)
		{
			checkPrompt = new JCheckBox();
			// Starts checked, so a plain Accept leaves the stored prompt setting alone. Only
			// unchecking it leads to updatePrompt.
			checkPrompt.setSelected(true);
		}
		return checkPrompt;
	}

	/**
	 * This method initializes labelPrompt
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getLabelPrompt()
	{
		if (labelPrompt == null)
		{
			labelPrompt = new JLabel();
			labelPrompt.setText(Lang.get("Close.Message.Prompt"));
		}
		return labelPrompt;
	}

	/**
	 * This method initializes buttonAccept
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getButtonAccept()
	{
		if (buttonAccept == null)
		{
			buttonAccept = new JButton();
			buttonAccept.setText(Lang.get("Button.Accept"));
			buttonAccept.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Button-Accept"))));
			// actionPerformed identifies this button by the name "ACCEPT", so the two strings must
			// match.
			buttonAccept.setName("ACCEPT");
			buttonAccept.addActionListener(Action);
		}
		return buttonAccept;
	}

	/**
	 * This method initializes buttonCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getButtonCancel()
	{
		if (buttonCancel == null)
		{
			buttonCancel = new JButton();
			buttonCancel.setText(Lang.get("Button.Cancel"));
			buttonCancel.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Button-Cancel"))));
			// actionPerformed matches this name, so the two strings must agree.
			buttonCancel.setName("CANCEL");
			buttonCancel.addActionListener(Action);
		}
		return buttonCancel;
	}

	/**
	 * This method initializes areaNotice
	 * 
	 * @return javax.swing.JTextPane
	 */
	private JTextPane getAreaNotice()
	{
		if (areaNotice == null)
		{
			// Add centering style definition
			StyledDocument document = new DefaultStyledDocument();
			Style defaultStyle = document.getStyle(StyleContext.DEFAULT_STYLE);
			// Alignment set on the document's default style also applies to the text given later
			// through setText.
			StyleConstants.setAlignment(defaultStyle, StyleConstants.ALIGN_CENTER);

			areaNotice = new JTextPane(document);
			areaNotice.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			areaNotice.setMargin(new Insets(2, 2, 2, 2));
			// A fully transparent colour plus setOpaque(false) lets the panel background show
			// through the text pane.
			areaNotice.setBackground(new Color(0, 0, 0, 0));
			areaNotice.setOpaque(false);
			areaNotice.setEditable(false);
			areaNotice.setText(Lang.get("Close.Message.Notice"));
			areaNotice.setFont(areaNotice.getFont().deriveFont(Font.BOLD));
			areaNotice.setName("NOTICE");
		}
		return areaNotice;
	}

	/**
	 * This method initializes panelStatus
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPanelStatus()
	{
		if (panelStatus == null)
		{
			panelStatus = new JPanel();
			panelStatus.setLayout(new BoxLayout(this.getPanelStatus(), BoxLayout.X_AXIS));
			panelStatus.add(Box.createHorizontalGlue());
			panelStatus.add(this.getIconResize(), null);
		}
		return panelStatus;
	}

	/**
	 * This method initializes iconResize
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getIconResize()
	{
		if (iconResize == null)
		{
			iconResize = new JLabel(new ResizeIcon());
			iconResize.setOpaque(false);
			WindowSizeListener sizer = new WindowSizeListener(this);
			iconResize.addMouseListener(sizer);
			iconResize.addMouseMotionListener(sizer);
		}
		return iconResize;
	}

	/**
	 * Local class to handle the action listeners and window listeners
	 */
	private class Interact implements ActionListener, WindowListener
	{
		JDialog myFrame;
		private static final String CLASS = "org.ixleria.Interface.CloseApplicationDialog.Interact";

		public Interact(JDialog source)
		{
			this.myFrame = source;
		}

		public void actionPerformed(ActionEvent evt)
		{
			if (evt.getSource() instanceof JButton)
			{
				JButton trigger = (JButton) evt.getSource();

				// The Accept button
				if (trigger.getName().equals("ACCEPT"))
				{
					// Handle database update for prompt
					if (!getCheckPrompt().isSelected())
					{
						Logger.Info(CLASS, "actionListner", Lang.get("Close.Log.Prompt"));
						Manager.updatePrompt();
					}

					// Advise Logger
					Logger.Info(CLASS, "actionListner", Lang.get("Close.Log.Accept"));
					Return = true;
					Process = false;
				}
				// The Cancel button
				else if (trigger.getName().equals("CANCEL"))
				{
					Logger.Info(CLASS, "actionListner", Lang.get("Close.Log.Cancel"));
					Return = false;
					Process = false;
				}

				// Unwind the process
				if (!Process)
				{
					// The interrupt wakes the waitor so the join in getVerdict can finish. Hiding
					// releases the modal setVisible, and dispose frees the window.
					Waitor.interrupt();
					this.myFrame.setVisible(false);
					this.myFrame.dispose();
				}
			}
		}

		public void windowClosing(WindowEvent evt)
		{
			// Handle as for cancel button unless being processed elsewhere
			// already
			if (Process)
			{
				Logger.Info(CLASS, "actionListner", Lang.get("Close.Log.Cancel"));
				Return = false;
				Process = false;
				Waitor.interrupt();
			}
		}

		// Define unused but required methods
		public void windowActivated(WindowEvent evt) {}

		public void windowClosed(WindowEvent evt) {}

		public void windowDeactivated(WindowEvent evt) {}

		public void windowDeiconified(WindowEvent evt) {}

		public void windowIconified(WindowEvent evt) {}

		public void windowOpened(WindowEvent evt) {}

	}
}
