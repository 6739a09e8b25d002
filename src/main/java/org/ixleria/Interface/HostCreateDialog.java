package org.ixleria.Interface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.ixleria.Host.Terminus;
import org.ixleria.Ledger;
import org.ixleria.Listener.WindowSizeListener;
import org.ixleria.Lyra;
import org.ixleria.Widgets.RapidDialog;
import org.ixleria.Widgets.RegexConstrainedDocument;
import org.ixleria.Widgets.ResizeIcon;

/**
 * Implements dialog for creating access host details to source of log files.
 */
public class HostCreateDialog extends JDialog implements Runnable {
	
	/**
	 * Local storage for language strings and the host details retrieved from user
	 */
	private Map<String,String> Lang, Host;
	
	/**
	 * Local reference to Interact event interceptor
	 */
	private Interact Listener;

	/**
	 * Local thread reference waited on until the user has finished
	 */
	private Thread Waitor;

	/**
	 * Indication for instruction of operation
	 */
	private boolean Process = true;
		
	/**
	 * Reference to the master log management class
	 */
	private Ledger Logger;
	
	/**
	 * Reference to master interface for centering this dialog
	 */
	private Window Parent;

	/**
	 * Intra logic definition for relative positioning
	 */
	private JDialog myFrame = this;

	/**
	 * Required default serial identifier
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Central content panel for re-sizeable dialog
	 */
	private JPanel jContentPane = null;
	
	/**
	 * Panel to hold user modifiable fields of the dialog
	 */
	private JPanel panelUser = null;
	
	/**
	 * Panel of all host identity details specified by user
	 */
	private JPanel panelDetails = null;
	
	/**
	 * Identifier label for host
	 */
	private JLabel labelIdentifier = null;
	
	/**
	 *Identifier field entry for host
	 */
	private JTextField fieldIdentifier = null;
	
	/**
	 *Host label for host
	 */
	private JLabel labelHost = null;
	
	/**
	 *Host field entry. Can be an address, name or number
	 */
	private JTextField fieldHost = null;
	
	/**
	 * Port label for host
	 */
	private JLabel labelPort = null;
	
	/**
	 * Port field for host
	 */
	private JTextField fieldPort = null;
	
	/**
	 * Panel containing all optional fields from user
	 */
	private JPanel panelOptional = null;
	
	/**
	 * Panel to hold the executable fields and details
	 */
	private JPanel panelExecute = null;
	
	/**
	 * Enable label for indicating the password checkbox.
	 */
	private JLabel labelEnable = null;
	
	/**
	 * Enable checkbox for enabling password field
	 */
	private JCheckBox checkEnable = null;
	
	/**
	 * Password label for access to remote host
	 */
	private JLabel labelPassword = null;
	
	/**
	 * Password field for access to remote host
	 */
	private JPasswordField fieldPassword = null;
	
	/**
	 * Executable label and checkbox for enabling the executable fields
	 */
	private JLabel labelExecutable = null;
	/**
	 * Checkbox that enables the pathname and arguments rows and disables Test.
	 */
	private JCheckBox checkExecutable = null;
	
	/**
	 * Pathname row: label, panel holding the field and browse button, and the field filled by that
	 * button.
	 */
	private JLabel labelPathname = null;
	private JPanel panelPathname = null;
	private JTextField fieldPathname = null;
	private JButton buttonPathname = null;
	
	/**
	 * Arguments row label and field, enabled only with the executable option.
	 */
	private JLabel labelArguments = null;
	private JTextField fieldArguments = null;
	
	/**
	 * Panel of actions to perform while editing host details
	 */
	private JPanel panelActions = null;
	
	/**
	 * Panel action button to run Test
	 */
	private JButton buttonTest = null;

	/**
	 * Save action button for user entered details
	 */
	private JButton buttonSave = null;

	/**
	 * Cancel action button to terminate user entered details
	 */
	private JButton buttonCancel = null;

	/**
	 * Panel to hold the resize icon along the bottom of the dialog
	 */
	private JPanel panelStatus = null;

	/**
	 * Dialog resize icon for lower right hand corner
	 */
	private JLabel iconResize = null;
	
	/**
	 * Hidden constructor for use by static methods only.
	 */
	private HostCreateDialog(Ledger logger, Map<String,String> lang, Window parent) {
		super(parent);
		Logger = logger;
		Lang = lang;
		Parent = parent;
		initDialog();
	}
	
	/**
	 * Shows the dialog and returns the host details entered, empty when cancelled
	 */
	public static Map<String,String> getHostDetails(Ledger logger, Map<String,String> lang, Window parent ) {
		HostCreateDialog jd = new HostCreateDialog(logger, lang, parent);
		// The waiting thread must be started before setVisible, because a modal setVisible does
		// not return until the dialog is hidden.
		jd.Waitor = new Thread(jd);
		jd.Waitor.start();
		// With a parent the dialog is modal, so this blocks until a save, cancel or close handler
		// hides it; join then waits for the waiting thread, which those handlers interrupt.
		jd.setVisible(true);
		try {
			jd.Waitor.join();
		} catch (InterruptedException e) {
			// An interrupted caller gets an empty map, the same result as a cancel.
			jd.Host = new HashMap<String, String>();
		}
		jd.setVisible(false);
		jd.dispose();
		
		// Save returns the entered details; cancel, window close and interruption return an empty
		// map.
		return jd.Host;
	}
	
	/**
	 * Waiting run method to allow user prolonged entry but interact to interrupt
	 */
	@Override
	public void run() {
		while( Process ) {
			try {
				// Each sleep lasts 300000 ms, five minutes. An interrupt wakes it early and the
				// loop re-checks Process, so the handlers must clear Process before interrupting
				// for the thread to end.
				Thread.sleep(300000);
			} catch (InterruptedException e) { /* Not required */ }
		}
	}
	
	/**
	 * Initialize the dialog components and assign draw locations and defaults
	 */
	private void initDialog() {

		// The close button does nothing by itself, so windowClosing in Interact decides the result
		// and always leaves Host as a map.
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		this.setTitle(Lang.get("Host.Create.Window.Title"));
		this.setName("CREATE");
		this.setIconImage(new ImageIcon(this.getClass().getResource("/img/Lyra.png")).getImage());
		   		
		// The listener must exist before the content pane is built, because the button and
		// checkbox getters register it; built later they would register null and get no events.
		Listener = new Interact(this);
		this.addWindowListener(Listener);
		this.setContentPane(getJContentPane());
		// Pack before positioning so the centring uses the final size.
		this.pack();
		
		if( Parent != null ) {
			this.setLocationRelativeTo(Parent);
			// Modality is set only when a parent is given; without one, setVisible does not block
			// the caller.
			this.setModal(true);
		}
	}
	
	/**
	 * This method initializes smart resize content panel
	 *
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {

		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getPanelUser(), java.awt.BorderLayout.CENTER);
			jContentPane.add(getPanelStatus(), java.awt.BorderLayout.SOUTH);
		}
		return jContentPane;
	}
	
	/**
	 * This method initializes panel for display the host identification details.
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelDetails() {

		if (panelDetails == null) {
			GridLayout detailsLayout = new GridLayout();
			detailsLayout.setRows(3);
			detailsLayout.setColumns(1);		
			detailsLayout.setVgap(org.ixleria.Interface.Constants.getRowGap());
			panelDetails = new JPanel();
			panelDetails.setLayout(detailsLayout);
			panelDetails.add(getPanelRow(getLabelIdentifier(), getFieldIdentifier()), null);
			panelDetails.add(getPanelRow(getLabelHost(), getFieldHost()), null);
			panelDetails.add(getPanelRow(getLabelPort(), getFieldPort()), null);
		}
		return panelDetails;
	}
	
	/**
	 * This method initializes identifier field allowing simple names	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getFieldIdentifier() {

		if (fieldIdentifier == null) {
			// The anchors and {0,50} limit the identifier to at most 50 characters from the
			// allowed set.
			RegexConstrainedDocument doc = new RegexConstrainedDocument("^[\\w-. ]{0,50}$");
			fieldIdentifier = new JTextField(doc, Lang.get("Host.Default.Identifier"), 25);
			fieldIdentifier.setName("IDENTIFIER");
		}
		return fieldIdentifier;
	}
	
	/**
	 * This method initializes host field for entry and validation of text	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getFieldHost() {

		if (fieldHost == null) {
			// Host text is limited to 250 characters from the same set as the identifier, which
			// contains neither '$' nor '\'.
			RegexConstrainedDocument doc = new RegexConstrainedDocument("^[\\w-. ]{0,250}$");
			fieldHost = new JTextField(doc, "", 25);
			fieldHost.setName("HOST");
		}
		return fieldHost;
	}
	
	/**
	 * This method initializes field to hold the local system pathname of the executable. 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getFieldPathname() {

		if (fieldPathname == null) {
			// Unlike the other text fields this one has no constrained document; its text comes
			// from the browse button's file chooser.
			fieldPathname = new JTextField(25);
			fieldPathname.setName("Pathname");
			fieldPathname.setEnabled(false);
		}
		return fieldPathname;
	}
	
	/**
	 * This method initializes fields for command arguments of the program	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getFieldArguments() {

		if (fieldArguments == null) {
			// Arguments use the same 250 character pattern as the host, so quotes and path
			// separators cannot be typed here.
			RegexConstrainedDocument doc = new RegexConstrainedDocument("^[\\w-. ]{0,250}$");
			fieldArguments = new JTextField(doc, Lang.get("Host.Default.Arguments"), 25);
			fieldArguments.setName("Arguments");
			fieldArguments.setEnabled(false);
		}
		return fieldArguments;
	}

	/**
	 * This method initializes port field limited to up to five digits
	 * @return javax.swing.JTextField	
	 */
	private JTextField getFieldPort() {

		if (fieldPort == null) {
			// Digits only, at most five; empty text also matches.
			RegexConstrainedDocument doc = new RegexConstrainedDocument("\\d{0,5}");
			fieldPort = new JTextField(doc, Lang.get("Host.Default.Port"), 5);
			fieldPort.setName("PORT");
			// Widen by the padding width beyond five columns, then pin the maximum so BoxLayout
			// cannot stretch the field; getPanelRow later keeps this width and only adds height
			// padding.
			fieldPort.setPreferredSize(new Dimension(fieldPort.getPreferredSize().width + org.ixleria.Interface.Constants.getPaddingWidth(), fieldPort.getPreferredSize().height));
			fieldPort.setMaximumSize(fieldPort.getPreferredSize());
		}
		return fieldPort;
	}
	
	/**
	 * This method initializes password field for entering the host password
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getFieldPassword() {

		if (fieldPassword == null) {
			fieldPassword = new JPasswordField();
			fieldPassword.setName("PASSWORD");
			fieldPassword.setEnabled(false);
		}
		return fieldPassword;
	}
	
	/**
	 * This method initializes action execute setup operations	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelActions() {

		if (panelActions == null) {
			panelActions = new JPanel();
			// The inner getPanelActions() call returns the panel already assigned above, so there
			// is no recursion; BoxLayout must be given the same container it lays out.
			panelActions.setLayout(new BoxLayout(getPanelActions(), BoxLayout.X_AXIS));
			panelActions.add(getButtonTest(), null);
			panelActions.add(getButtonSave(), null);
			panelActions.add(getButtonCancel(), null);
			panelActions.add(Box.createHorizontalGlue());
		}
		return panelActions;
	}
	
	/**
	 * This method initializes test button for testing access details	
	 * @return javax.swing.JButton	
	 */
	private JButton getButtonTest() {
		
		if (buttonTest == null) {
			buttonTest = new JButton();
			buttonTest.setText(Lang.get("Button.Test"));
			buttonTest.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Button-Test"))));
			buttonTest.setToolTipText(Lang.get("Host.Create.Tip.Test"));
			buttonTest.setName("TEST");
			buttonTest.addActionListener(Listener);
		}
		return buttonTest;
	}
	
	/**
	 * This method initializes saving button for selected items	
	 * @return javax.swing.JButton	
	 */
	private JButton getButtonSave() {
		
		if (buttonSave == null) {
			buttonSave = new JButton();	
			buttonSave.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Button-Accept"))));
			buttonSave.setToolTipText(Lang.get("Host.Create.Tip.Save"));
			buttonSave.setText(Lang.get("Button.Save"));
			buttonSave.setName("SAVE");
			buttonSave.addActionListener(Listener);
		}
		return buttonSave;
	}
	
	/**
	 * This method initializes cancellation button	
	 * @return javax.swing.JButton	
	 */
	private JButton getButtonCancel() {
		
		if (buttonCancel == null) {
			buttonCancel = new JButton();
			buttonCancel.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Button-Cancel"))));
			buttonCancel.setToolTipText(Lang.get("Host.Create.Tip.Cancel"));
			buttonCancel.setText(Lang.get("Button.Cancel"));
			buttonCancel.setName("CANCEL");
			buttonCancel.addActionListener(Listener);
		}
		return buttonCancel;
	}
	
	/**
	 * This method initializes button to open a dialog for locating files	
	 * @return javax.swing.JButton	
	 */
	private JButton getButtonPathname() {
		
		if (buttonPathname == null) {
			buttonPathname = new JButton();
			buttonPathname.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("File-Open"))));
			buttonPathname.setToolTipText(Lang.get("Host.Create.Tip.Pathname"));
			buttonPathname.setName("Pathname");
			buttonPathname.addActionListener(Listener);
			buttonPathname.setEnabled(false);
		}
		return buttonPathname;
	}
	
	/**
	 * This method initializes panel containing the user dialog changeable components	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelUser() {

		if (panelUser == null) {
			panelUser = new JPanel();
			// As in getPanelActions, the field is already set, so the nested getter returns this
			// panel.
			panelUser.setLayout(new BoxLayout(getPanelUser(), BoxLayout.Y_AXIS));
			panelUser.setBorder(BorderFactory.createTitledBorder(null, Lang.get("Host.Create.Section.Details"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			// Glue only at the top, so spare vertical space goes above the details rather than
			// between sections.
			panelUser.add(Box.createVerticalGlue());
			panelUser.add(getPanelDetails(), null);
			panelUser.add(Box.createVerticalStrut(org.ixleria.Interface.Constants.getSectionGap()));
			panelUser.add(getPanelOptional(), null);
			panelUser.add(Box.createVerticalStrut(org.ixleria.Interface.Constants.getSectionGap()));
			panelUser.add(getPanelExecute(), null);
			panelUser.add(Box.createVerticalStrut(org.ixleria.Interface.Constants.getSectionGap()));
			panelUser.add(getPanelActions(), null);
		}
		return panelUser;
	}
	
	/**
	 * This method initializes panel holding the pathname field and its browse button	
	 * @return javax.swing.JPanel
	 */
	private JPanel getPanelPathname() {
		
		if (panelPathname == null) {
			panelPathname = new JPanel();
			// As in getPanelActions, the nested getter returns this same panel.
			panelPathname.setLayout(new BoxLayout(getPanelPathname(), BoxLayout.X_AXIS));
			panelPathname.add(getFieldPathname());
			panelPathname.add(getButtonPathname());
		}
		return panelPathname;
	}
	
	/**
	 * This method initializes panel containing the options specified by user	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelOptional() {

		if (panelOptional == null) {
			GridLayout optionalLayout = new GridLayout();
			optionalLayout.setRows(2);
			optionalLayout.setColumns(1);		
			optionalLayout.setVgap(org.ixleria.Interface.Constants.getRowGap());
			panelOptional = new JPanel();
			panelOptional.setLayout(optionalLayout);
			panelOptional.add(getPanelRow(getLabelEnable(),getCheckEnable()), null);
			panelOptional.add(getPanelRow(getLabelPassword(),getFieldPassword()), null);
		}
		return panelOptional;
	}

	/**
	 * This method initializes panel for the executable options
	 * @return javax.swing.JPanel
	 */
	private JPanel getPanelExecute() {

		if (panelExecute == null) {
			GridLayout executeLayout = new GridLayout();
			executeLayout.setRows(3);
			executeLayout.setColumns(1);		
			executeLayout.setVgap(org.ixleria.Interface.Constants.getRowGap());
			panelExecute = new JPanel();
			panelExecute.setLayout(executeLayout);
			panelExecute.add(getPanelRow(getLabelExecutable(),getCheckExecutable()), null);
			panelExecute.add(getPanelRow(getLabelPathname(),getPanelPathname()), null);
			panelExecute.add(getPanelRow(getLabelArguments(),getFieldArguments()), null);
		}
		return panelExecute;
	}
	
	/**
	 * This method initializes local Enable password field	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getCheckEnable() {
				
		if (checkEnable == null) {
			checkEnable = new JCheckBox();
			checkEnable.setName("ENABLE");
			checkEnable.addChangeListener(Listener);
		}
		return checkEnable;
	}
	
	/**
	 * This method initializes Executable checkbox	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getCheckExecutable() {
				
		if (checkExecutable == null) {
			checkExecutable = new JCheckBox();
			checkExecutable.setName("Executable");
			checkExecutable.addChangeListener(Listener);
		}
		return checkExecutable;
	}
	
	/**
	 * This method initializes the resize icon for lower right hand corner	
	 * @return javax.swing.JLabel
	 */
	private JLabel getIconResize() {
		
		if (iconResize == null) {
			iconResize = new JLabel(new ResizeIcon());
			iconResize.setOpaque(false);
			
			WindowSizeListener sizer = new WindowSizeListener(this);
			iconResize.addMouseListener(sizer);
			iconResize.addMouseMotionListener(sizer);
		}
		return iconResize;
	}
	
	/**
	 * This method initializes enable row label
	 * @return javax.swing.JLabel
	 */
	private JLabel getLabelEnable() {

		if (labelEnable == null) {
			labelEnable = new JLabel();
			labelEnable.setText(Lang.get("Host.Create.Options.Enable"));
			labelEnable.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		}
		return labelEnable;
	}
	
	/**
	 * This method initializes host row label
	 * @return javax.swing.JLabel
	 */
	private JLabel getLabelHost() {

		if (labelHost == null) {
			labelHost = new JLabel();
			labelHost.setText(Lang.get("Host.Create.Details.Host"));
			labelHost.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		}
		return labelHost;
	}
	
	/**
	 * This method initializes identifier row label
	 * @return javax.swing.JLabel
	 */
	private JLabel getLabelIdentifier() {

		if (labelIdentifier == null) {
			labelIdentifier = new JLabel();
			labelIdentifier.setText(Lang.get("Host.Create.Details.Identifier"));
			labelIdentifier.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		}
		return labelIdentifier;
	}
	
	/**
	 * This method initializes password row label
	 * @return javax.swing.JLabel
	 */
	private JLabel getLabelPassword() {

		if (labelPassword == null) {
			labelPassword = new JLabel();
			labelPassword.setText(Lang.get("Host.Create.Options.Password"));
			labelPassword.setEnabled(false);
			labelPassword.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		}
		return labelPassword;
	}

	/**
	 * This method initializes port row label
	 * @return javax.swing.JLabel
	 */
	private JLabel getLabelPort() {

		if (labelPort == null) {
			labelPort = new JLabel();
			labelPort.setText(Lang.get("Host.Create.Details.Port"));
			labelPort.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		}
		return labelPort;
	}

	/**
	 * This method initializes pathname row label
	 * @return javax.swing.JLabel
	 */
	private JLabel getLabelPathname() {

		if (labelPathname == null) {
			labelPathname = new JLabel();
			labelPathname.setText(Lang.get("Host.Create.Details.Pathname"));
			labelPathname.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
			labelPathname.setEnabled(false);
		}
		return labelPathname;
	}

	/**
	 * This method initializes arguments row label
	 * @return javax.swing.JLabel
	 */
	private JLabel getLabelArguments() {

		if (labelArguments == null) {
			labelArguments = new JLabel();
			labelArguments.setText(Lang.get("Host.Create.Details.Arguments"));
			labelArguments.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
			labelArguments.setEnabled(false);
		}
		return labelArguments;
	}
	
	/**
	 * This method initializes Executable row label
	 * @return javax.swing.JLabel
	 */
	private JLabel getLabelExecutable() {

		if (labelExecutable == null) {
			labelExecutable = new JLabel();
			labelExecutable.setText(Lang.get("Host.Create.Details.Executable"));
			labelExecutable.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		}
		return labelExecutable;
	}
	
	/**
	 * This method initializes a sorted row panel with	correct proportional container sizes	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelRow(JLabel label, JComponent widget) {
		
		// A fixed label width makes the widgets in every row start at the same x position.
		label.setPreferredSize(new Dimension(org.ixleria.Interface.Constants.getLabelWidth(),label.getPreferredSize().height));
		// Cap the height at preferred plus padding so BoxLayout does not stretch widgets
		// vertically; the existing maximum width is kept.
		widget.setMaximumSize(new Dimension(widget.getMaximumSize().width, widget.getPreferredSize().height + org.ixleria.Interface.Constants.getPaddingHeight()));
		
		JPanel row = new JPanel();
		row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
		row.add(label);
		row.add(Box.createHorizontalStrut(org.ixleria.Interface.Constants.getLabelSpacer()));
		row.add(widget);
		// Trailing glue takes extra width so the label and widget stay left aligned.
		row.add(Box.createHorizontalGlue());
		
		return row;
	}
	
	/**
	 * This method initializes smart sized panel for lower right hand corner	
	 * @return javax.swing.JPanel
	 */
	private JPanel getPanelStatus() {
		
		if (panelStatus == null) {
			panelStatus = new JPanel();
			// As in getPanelActions, the nested getter returns this same panel.
			panelStatus.setLayout(new BoxLayout(getPanelStatus(), BoxLayout.X_AXIS));
			panelStatus.add(Box.createHorizontalGlue());
			panelStatus.add(getIconResize(), null);
		}
		return panelStatus;
	}

	/**
	 * Private class to handle the events for buttons and most actions
	 */
	private class Interact implements ActionListener, WindowListener, ChangeListener {

		/**
		 * The invoking dialog for controlling actions
		 */
		private JDialog Caller;
		
		/**
		 * Dialog for notifying user of result
		 */
		private RapidDialog Notify;

		/**
		 * Class identifier for contextual logging purposes
		 */
		private static final String CLASS = "org.ixleria.Interface.HostCreateDialog.Interact";

		/**
		 * Create new interaction listener with reference to local instance
		 */
		public Interact(JDialog caller) {
			this.Caller = caller;
			// One notice dialog is built per listener and reused for every test result.
			Notify = new RapidDialog(Lang);
		}

		/**
		 * Trap events for checkbox to enable or disable the associated override fields
		 */
		@Override
		public void stateChanged(ChangeEvent evt) {
			
			if( evt.getSource() instanceof JCheckBox ) {
				JCheckBox box = (JCheckBox) evt.getSource();
				boolean state = box.isSelected();

				// Boxes are matched by name, "ENABLE" and "Executable". A change listener also
				// fires on press and rollover, not only on selection, so this may run several
				// times per click; re-applying the same state is harmless.
				if( box.getName().equals(getCheckEnable().getName()) ) {
					getFieldPassword().setEnabled(state);
					getLabelPassword().setEnabled(state);
					Logger.Info(CLASS, "stateChanged", Lang.get("Host.Log.State.Password").replaceAll("MSTATE", Boolean.toString(state)));
				}

				if( box.getName().equals(getCheckExecutable().getName()) ) {
					getButtonPathname().setEnabled(state);
					getLabelPathname().setEnabled(state);
					getFieldArguments().setEnabled(state);
					getLabelArguments().setEnabled(state);
					// Test is disabled while the executable option is selected; it only tries
					// host, port and password.
					getButtonTest().setEnabled(!state);
					Logger.Info(CLASS, "stateChanged", Lang.get("Host.Log.State.Executable").replaceAll("MSTATE", Boolean.toString(state)));
				}
				
			}
		}
		
		/**
		 * Trap events from actions on the window
		 */
		@Override
		public void actionPerformed(ActionEvent evt) {
			
			if( evt.getSource() instanceof JComponent ) {
				JComponent action = (JComponent) evt.getSource();
				String ident = action.getName();

				// Actions are dispatched by component name, so each button that uses this listener
				// must keep a distinct name.
				if( ident.equals(getButtonSave().getName()) ) {
					
					// The anonymous HashMap subclass holds a reference to this listener.
					Host = new HashMap<String,String>(){
						{
							put("Identifier",getFieldIdentifier().getText());
							put("Host",getFieldHost().getText());
							put("Port",getFieldPort().getText());
						}};

					if(getCheckEnable().isSelected()) {
						Host.put("Password",String.valueOf(getFieldPassword().getPassword()));
					} else {
						// The key is always present; a null value, not a missing key, marks the
						// password as off.
						Host.put("Password",null);
					}
					
					if(getCheckExecutable().isSelected()) {
						Host.put("Pathname",getFieldPathname().getText());
						Host.put("Arguments",getFieldArguments().getText());
					} else {
						// Pathname and Arguments are likewise present but null when the executable
						// option is off.
						Host.put("Pathname",null);
						Host.put("Arguments",null);
					}

					// Mask the password before the details are logged
					Map<String,String> logged = new HashMap<String,String>(Host);
					// Only a real password is masked, so a disabled one still logs as null.
					if( logged.get("Password") != null ) {
						logged.put("Password","********");
					}
					// quoteReplacement stops '$' and '\' in the values from being read as group
					// references; a pathname such as C:\logs would otherwise be altered or throw.
					Logger.Info(CLASS, "actionPerformed", Lang.get("Host.Log.Action.Save").replaceAll("MHOST", Matcher.quoteReplacement(logged.toString())));
					// Clear Process before the interrupt so the waiting loop exits instead of
					// sleeping again.
					Process = false;
					myFrame.setVisible(false);
					myFrame.dispose();
					Waitor.interrupt();
				}
				
				else if( ident.equals(getButtonPathname().getName()) ) {
					JFileChooser fc = new JFileChooser();
					fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
					if( fc.showOpenDialog(Parent) == JFileChooser.APPROVE_OPTION ) {
						File source = fc.getSelectedFile();
						// The chooser can return a typed name that does not exist, so only an
						// existing regular file is accepted.
						if( source.isFile() ) {
							getFieldPathname().setText(source.getAbsolutePath());
						}
					}
				}
				
				else if( ident.equals(getButtonCancel().getName()) ) {
					// An empty map tells the caller the dialog was cancelled.
					Host = new HashMap<String,String>();
					Logger.Info(CLASS, "ActionPerformed", Lang.get("Host.Log.Action.Cancel"));
					Process = false;
					myFrame.setVisible(false);
					myFrame.dispose();
					Waitor.interrupt();
				}
				
				// The names differ, so at most one branch runs for a given event.
				if( ident.equals(getButtonTest().getName()) ) {
					Map<String,String> test = new HashMap<String,String>(){
						{
							put("Host",getFieldHost().getText());
							put("Port",getFieldPort().getText());
						}};

					if(getCheckEnable().isSelected()) {
						test.put("Password",String.valueOf(getFieldPassword().getPassword()));
					} else {
						test.put("Password",null);
					}

					// Mask the password before the details are logged
					Map<String,String> logged = new HashMap<String,String>(test);
					if( logged.get("Password") != null ) {
						logged.put("Password","********");
					}
					Logger.Info(CLASS, "actionPerformed", Lang.get("Host.Log.Action.Test").replaceAll("MHOST", Matcher.quoteReplacement(logged.toString())));

					// The test uses the current field values and a null password when the password
					// option is off.
					Terminus trial = new Terminus(Logger, test.get("Host"), test.get("Port"), test.get("Password"));
					if( trial.Connect() ) {
						// The trial connection is closed right away; it only proves access.
						trial.Disconnect();
						Logger.Info(CLASS, "actionPerformed", Lang.get("Host.Log.Action.Test.Pass"));
						String msg = Lang.get("Host.Create.Dialog.Test.Pass");
						// These values go in unquoted; the host and port patterns admit neither
						// '$' nor '\', which replaceAll would treat specially.
						msg = msg.replaceAll("MHOST", test.get("Host"));
						msg = msg.replaceAll("MPORT", test.get("Port"));
						// The dialog is the owner so the notice appears over it.
						Notify.noticePass(Caller,msg);
					} else {
						Logger.Info(CLASS, "actionPerformed", Lang.get("Host.Log.Action.Test.Fail"));
						String msg = Lang.get("Host.Create.Dialog.Test.Fail");
						msg = msg.replaceAll("MHOST", test.get("Host"));
						msg = msg.replaceAll("MPORT", test.get("Port"));
						Notify.noticeFail(Caller,msg);
					}
				}
			}
		}

		/**
		 * Protect dialog closure by interception and assignment of default object
		 */
		@Override
		public void windowClosing(WindowEvent evt) {
			// Host is still null only before any save or cancel; once one has run, the dialog is
			// already finished and closing does nothing more.
			if( Host == null ) {
				Host = new HashMap<String,String>();
				Logger.Info(CLASS, "ActionPerformed", Lang.get("Host.Log.Action.Cancel"));
				// Same order as cancel: clear Process, hide and dispose, then interrupt the
				// waiting thread.
				Process = false;
				myFrame.setVisible(false);
				myFrame.dispose();
				Waitor.interrupt();
			}
		}
		
		/** Required listener methods that are not used */
		@Override
		public void windowActivated(WindowEvent evt) { /* Not used */ }
		@Override
		public void windowClosed(WindowEvent evt) { /* Not used */ }
		@Override
		public void windowDeactivated(WindowEvent evt) { /* Not used */ }
		@Override
		public void windowDeiconified(WindowEvent evt) { /* Not used */ }
		@Override
		public void windowIconified(WindowEvent evt) { /* Not used */ }
		@Override
		public void windowOpened(WindowEvent evt) { /* Not used */ }
	}
}
