package org.ixleria.Interface.Chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.ixleria.Interface.Constants;
import org.ixleria.Listener.WindowSizeListener;
import org.ixleria.Lyra;
import org.ixleria.Widgets.RegexConstrainedDocument;
import org.ixleria.Widgets.ResizeIcon;

/**
 * The <i>Save Dialog</i> class shows the user interface to save a rendered graph as an image.
 * 
 */
public class SaveDialog extends JDialog implements Runnable {

	/*
	 * Serial version UID
	 */
	private static final long serialVersionUID = 1L;

	/*
	 * User interface objects
	 */
	private JPanel panelHolder = null;
	private JPanel panelOptions = null;
	
	private JLabel labelWidth = null;
	private JTextField fieldWidth = null;
	
	private JLabel labelHeight = null;
	private JTextField fieldHeight = null;
	
	private JPanel panelFormat = null;
	private JLabel labelFormat = null;
	private JRadioButton radioJPEG = null;
	private JRadioButton radioPNG = null;
	private JRadioButton radioSVG = null;
	
	private JPanel panelFile = null;
	private JLabel labelFile = null;
	private JTextField fieldFile = null;
	private JButton buttonFile = null;
	
	private JPanel panelControl = null;
	private JButton buttonCancel = null;
	private JButton buttonSave = null;
	
	private JPanel panelStatus = null;
	private JLabel iconResize = null;
	
	/*
	 * Internal data
	 */
	private Map<String,String> Lang;
	private Thread Waitor;
	private boolean Process;
	
	/**
	 * Action listener
	 */
	private Interact Action; 
	
	/**
	 * Button group of the image formats
	 */
	private ButtonGroup Buttons = null;

	/**
	 * The data as chosen by the user, as a map containing the keys Type, Width, Height and File.
	 * This is what the class is actually giving back.
	 */
	private Map<String,String> Return = null;

	/**
	 * Saved width
	 */
	private int Width;
	
	/**
	 * Saved height
	 */
	private int Height;
	
	/**
	 * The parent window of the dialog
	 */
	private Window Parent;
	
	/**
	 * Builds the whole dialog but does not show it; getVerdict shows it and collects the result.
	 * Width and height only seed the two size fields.
	 */
	public SaveDialog(Map<String,String> lang, int width, int height, Window parent) {
		// The dialog must be initiated before we can initiate the window adapter.
		super(parent);

		// Save the different variables.
		Lang = lang;
		Width = width;
		Height = height;
		Parent = parent;
		
		// Prepare the action listener.
		Action = new Interact(this);

		// Attach listeners (window and actions).
		addWindowListener(Action);

		// Prepare the window itself.
		initDialog(parent);
	}

	/**
	 * This method displays the dialog prepared.
	 * 
	 * @param lang The dictionary to be used by the object
	 * @param width The initial width of the graph
	 * @param height The initial height of the graph
	 * @param parent The parent component
	 */
	public static Map<String, String> getVerdict(Map<String,String> lang, int width, int height, Window parent) {
		// Build and display the actual window.
		SaveDialog cd = new SaveDialog(lang, width, height, parent);
		// The listener calls Waitor.interrupt() on save, cancel and close, so Waitor must be
		// assigned and started before the modal dialog is shown.
		cd.Waitor = new Thread(cd);
		cd.Waitor.start();

		// Display the dialog.
		cd.setVisible(true);

		// Wait...
		try {
			// An interruption of this wait is ignored; whatever Return holds at that point is
			// returned.
			cd.Waitor.join();
		} catch (InterruptedException ie) {}

		// Determine what to do.
		return cd.Return;		
    }
	
	/**
	 * Should the thread be requested to run, hang the dialog until stopped.
	 */
	public void run() {
		// Hang until stopped.
		while (Process)
			try {
				// Sleeps in five-minute steps (300000 ms). An interrupt from the listener wakes it
				// early so the loop can recheck Process.
				Thread.sleep(300000);
			} catch (InterruptedException ie) {}
	}

	/**
	 * Initialize the dialog.
	 * 
	 * @param parent The parent window (for modal).
	 */
	private void initDialog(Window parent) {
		setTitle(Lang.get("Graphs.Save.Window.Title"));
		setIconImage(new ImageIcon(getClass().getResource("/img/Lyra.png")).getImage());
		setName("SAVER");

		/*
		 * MODAL: once created, it must be closed before the containing
		 * application does anything else.
		 */
		setModal (true);

		/*
		 * Set the content pane, starting from the panel holder.
		 */
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(getPanelHolder(), BorderLayout.CENTER);
		getContentPane().add(getPanelStatus(), BorderLayout.SOUTH);
		
		// Pack, then set minimum size!
		pack();
		// The preferred size is only final after pack(), so the minimum is taken from it to keep
		// the dialog from shrinking below its packed layout.
		setMinimumSize(getPreferredSize());

		// Display in center of the parent window.
		setLocationRelativeTo(Parent);
	}
	
	/**
	 * Lays out one labelled row. Every label gets the same fixed width so the widgets of all rows
	 * line up, and the widget height is capped so BoxLayout does not stretch it vertically.
	 */
	private JPanel getPanelRow(JLabel label, JComponent widget) {
		// Make the label the correct size.
		label.setPreferredSize(new Dimension(Constants.getLabelWidth(), label.getPreferredSize().height));
		
		// Make the text field the correct height!
		widget.setMaximumSize(new Dimension(widget.getMaximumSize().width,widget.getPreferredSize().height+Constants.getPaddingHeight()));
		
		// Now return the panel row...
		JPanel row = new JPanel();
		row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
		row.add(label);
		row.add(Box.createHorizontalStrut(Constants.getLabelSpacer()));
		row.add(widget);
		// Trailing glue absorbs extra width so the row stays left-aligned instead of widening the
		// widget.
		row.add(Box.createHorizontalGlue());
		
		return row;
	}
	
	/**
	 * The panel with the options asked from the user.
	 * @return the panel, prepared.
	 */
	private JPanel getPanelOptions() {
		if (panelOptions == null) {
			panelOptions = new JPanel();
			// panelOptions is assigned just above, so this nested getter call returns the same
			// panel instead of recursing; the assignment must stay first. The same ordering holds
			// in every lazy panel getter below.
			panelOptions.setLayout(new BoxLayout(getPanelOptions(), BoxLayout.Y_AXIS));
			panelOptions.setBorder(BorderFactory.createTitledBorder(null, Lang.get("Graphs.Save.Options"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			panelOptions.add(getPanelRow(getLabelWidth(),getFieldWidth()), null);
			panelOptions.add(getPanelRow(getLabelHeight(),getFieldHeight()), null);
			panelOptions.add(Box.createVerticalStrut(Constants.getSectionGap()));
			panelOptions.add(getPanelRow(getLabelFormat(),getPanelFormat()), null);
			panelOptions.add(Box.createVerticalStrut(Constants.getSectionGap()));
			panelOptions.add(getPanelRow(getLabelFile(),getPanelFile()), null);
		}
		return panelOptions;
	}
		
	/**
	 * The holder.
	 * @return the holder, prepared.
	 */
	private JPanel getPanelHolder() {
		if (panelHolder == null) {
			panelHolder = new JPanel();
			panelHolder.setLayout(new BoxLayout(getPanelHolder(), BoxLayout.Y_AXIS));
			panelHolder.add(getPanelOptions(), null);
			panelHolder.add(getPanelControl(), null);
		}
		return panelHolder;
	}
	
	/**
	 * The label for the width.
	 * @return the label, prepared.
	 */
	private JLabel getLabelWidth() {
		if (labelWidth == null) {
			labelWidth = new JLabel();
			labelWidth.setText(Lang.get("Graphs.Save.Graph.Width"));
		}
		return labelWidth;
	}
	
	/**
	 * The text box for the width.
	 * @return the text field, prepared.
	 */
	private JTextField getFieldWidth() {
		if (fieldWidth == null) {
			// Accepts at most five digits, so the text is an empty string or a value from 0 to
			// 99999. It is returned as text without conversion.
			RegexConstrainedDocument doc = new RegexConstrainedDocument("\\d{0,5}");
			fieldWidth = new JTextField(doc,Integer.toString(Width),5);
			fieldWidth.setName("SAVE_WIDTH");
			fieldWidth.setPreferredSize(new Dimension(fieldWidth.getPreferredSize().width+Constants.getPaddingWidth(),fieldWidth.getPreferredSize().height));
			// Caps the field at its padded preferred size so the row layout cannot widen it.
			fieldWidth.setMaximumSize(fieldWidth.getPreferredSize());
		}
		return fieldWidth;
	}
	
	/**
	 * The label for the Height.
	 * @return the label, prepared.
	 */
	private JLabel getLabelHeight() {
		if (labelHeight == null) {
			labelHeight = new JLabel();
			labelHeight.setText(Lang.get("Graphs.Save.Graph.Height"));
		}
		return labelHeight;
	}
	
	/**
	 * The text box for the Height.
	 * @return the text field, prepared.
	 */
	private JTextField getFieldHeight() {
		if (fieldHeight == null) {
			RegexConstrainedDocument doc = new RegexConstrainedDocument("\\d{0,5}");
			fieldHeight = new JTextField(doc,Integer.toString(Height),5);
			fieldHeight.setName("SAVE_HEIGHT");
			fieldHeight.setPreferredSize(new Dimension(fieldHeight.getPreferredSize().width+Constants.getPaddingWidth(),fieldHeight.getPreferredSize().height));
			fieldHeight.setMaximumSize(fieldHeight.getPreferredSize());
		}
		return fieldHeight;
	}
	
	/**
	 * The panel for the format.
	 * @return the panel, prepared.
	 */
	private JPanel getPanelFormat() {
		if (panelFormat == null) {
			panelFormat = new JPanel();
			panelFormat.setLayout(new BoxLayout(getPanelFormat(), BoxLayout.Y_AXIS));
			panelFormat.add(getRadioJPEG(), null);
			panelFormat.add(getRadioPNG(), null);
			panelFormat.add(getRadioSVG(), null);
			Buttons = new ButtonGroup();
			Buttons.add(getRadioJPEG());
			Buttons.add(getRadioPNG());
			Buttons.add(getRadioSVG());
			// JPEG is selected up front, and the button group lets the user change the choice but
			// not clear it, so a format is always selected.
			getRadioJPEG().setSelected(true);
		}
		return panelFormat;
	}
	
	/**
	 * The label for the Radio buttons.
	 * @return the label, prepared.
	 */
	private JLabel getLabelFormat() {
		if (labelFormat == null) {
			labelFormat = new JLabel();
			labelFormat.setText(Lang.get("Graphs.Save.Type"));
		}
		return labelFormat;
	}
	
	/**
	 * The radio button for JPEG.
	 * @return the radio button, prepared.
	 */
	private JRadioButton getRadioJPEG() {
		if (radioJPEG == null) {
			radioJPEG = new JRadioButton(Lang.get("Graphs.Save.Type.JPEG"));
			radioJPEG.setName("JPEG");
		}
		return radioJPEG;
	}
	
	/**
	 * The radio button for PNG.
	 * @return the radio button, prepared.
	 */
	private JRadioButton getRadioPNG() {
		if (radioPNG == null) {
			radioPNG = new JRadioButton(Lang.get("Graphs.Save.Type.PNG"));
			radioPNG.setName("PNG");
		}
		return radioPNG;
	}
	
	/**
	 * The radio button for SVG.
	 * @return the radio button, prepared.
	 */
	private JRadioButton getRadioSVG() {
		if (radioSVG == null) {
			radioSVG = new JRadioButton(Lang.get("Graphs.Save.Type.SVG"));
			radioSVG.setName("SVG");
		}
		return radioSVG;
	}
	
	/**
	 * The panel for the file text field and open button.
	 * @return the panel, prepared.
	 */
	private JPanel getPanelFile() {
		if (panelFile == null) {
			panelFile = new JPanel();
			panelFile.setLayout(new BoxLayout(getPanelFile(), BoxLayout.X_AXIS));
			panelFile.add(getFieldFile(), null);
			panelFile.add(getButtonFile(), null);
		}
		return panelFile;
	}
		
	/**
	 * The label for the file.
	 * @return the label, prepared.
	 */
	private JLabel getLabelFile() {
		if (labelFile == null) {
			labelFile = new JLabel();
			labelFile.setText(Lang.get("Graphs.Save.File"));
		}
		return labelFile;
	}
	
	/**
	 * The text box for the file.
	 * @return the text field, prepared.
	 */
	private JTextField getFieldFile() {
		if (fieldFile == null) {
			fieldFile = new JTextField("", 25);
			// Read-only; the path only ever comes from the file chooser.
			fieldFile.setEditable(false);
			fieldFile.setName("SAVE");
		}
		return fieldFile;
	}
	
	/**
	 * The button to activate the file chooser.
	 * @return the button, prepared.
	 */
	private JButton getButtonFile() {
		if (buttonFile == null) {
			buttonFile = new JButton();
			buttonFile.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("File-Open"))));
			buttonFile.setToolTipText(Lang.get("Graphs.Save.File.Tooltip"));
			// The component names FILE and SAVE are what actionPerformed compares against;
			// renaming one changes which branch runs.
			buttonFile.setName("FILE");
			buttonFile.addActionListener(Action);
		}
		return buttonFile;
	}
	
	/**
	 * The control panel.
	 * @return the panel, prepared.
	 */
	private JPanel getPanelControl() {
		if (panelControl == null) {
			panelControl = new JPanel();
			panelControl.setLayout(new BoxLayout(getPanelControl(), BoxLayout.X_AXIS));
			panelControl.add(getButtonSave(), null);
			panelControl.add(getButtonCancel(), null);
			panelControl.add(Box.createHorizontalGlue(), null);
		}
		return panelControl;
	}

	/**
	 * The button to confirm the save.
	 * @return the button, prepared.
	 */
	private JButton getButtonSave() {
		if (buttonSave == null) {
			buttonSave = new JButton();
			buttonSave.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Button-Save"))));
			buttonSave.setToolTipText(Lang.get("Graph.Save.Button.Save"));
			buttonSave.setText(Lang.get("Button.Save"));
			// Save stays disabled until a file has been chosen, so a saved result never has an
			// empty File entry.
			buttonSave.setEnabled(false);
			buttonSave.setName("SAVE");
			buttonSave.addActionListener(Action);
		}
		return buttonSave;
	}

	/**
	 * The button to cancel the input.
	 * @return the button, prepared.
	 */
	private JButton getButtonCancel() {
		if (buttonCancel == null) {
			buttonCancel = new JButton();
			buttonCancel.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Button-Cancel"))));
			buttonCancel.setToolTipText(Lang.get("Host.Save.Button.Cancel"));
			buttonCancel.setText(Lang.get("Button.Cancel"));
			// CANCEL is not matched explicitly; any source name other than SAVE or FILE takes the
			// cancel branch.
			buttonCancel.setName("CANCEL");
			buttonCancel.addActionListener(Action);
		}
		return buttonCancel;
	}

	/**
	 * The resize icon on the right bottom corner.
	 * @return the icon, prepared.
	 */
	private JLabel getIconResize() {
		if (iconResize == null) {
			iconResize = new JLabel(new ResizeIcon());
			iconResize.setOpaque(false);
			
			// Dragging the corner label resizes this dialog.
			WindowSizeListener sizer = new WindowSizeListener(this);
			iconResize.addMouseListener(sizer);
			iconResize.addMouseMotionListener(sizer);
		}
		return iconResize;
	}

	/**
	 * The status panel.
	 * @return the panel, prepared.
	 */
	private JPanel getPanelStatus() {
		if (panelStatus == null) {
			panelStatus = new JPanel();
			panelStatus.setLayout(new BoxLayout(getPanelStatus(), BoxLayout.X_AXIS));
			panelStatus.add(Box.createHorizontalGlue(), null);
			panelStatus.add(getIconResize(), null);
		}
		return panelStatus;
	}
	
	/**
	 * Listener for user interaction.
	 * 
	 *
	 */
	private class Interact implements ActionListener, WindowListener {
		/*
		 * The dialog this listener acts upon.
		 */
		private JDialog Caller;

		/**
		 * Create a new window adapter.
		 */
		public Interact(JDialog caller) {
			// Save the caller data.
			Caller = caller;
		}

		/**
		 * Match the selected button to file.
		 * @param group The current button group.
		 * @return the identifier.
		 */
		private String getSelected(ButtonGroup group) {
			// Returns the name of the selected button (JPEG, PNG or SVG). It doubles as the Type
			// value and as the suffix of the chooser language keys, and is null only if nothing is
			// selected.
			Enumeration<AbstractButton> e = group.getElements();
			
			// Loop through all elements.
			while (e.hasMoreElements()) {
				// Get the next element.
				AbstractButton b = e.nextElement();
				
				// See if we have any match?
				if (b.getModel() == Buttons.getSelection())
					return b.getName();
			}
			
			// None found.
			return null;
		}
		
		/** 
		 * When an action is triggered, either return the chosen options,
		 * let the user pick the target file, or cancel the dialog.
		 */
		public void actionPerformed(ActionEvent evt) {
			// Start by getting the component.
			if (evt.getSource() instanceof JComponent) {
				// Get the JComponent that is the source of the event.
				String ident = ((JComponent)(evt.getSource())).getName();

				// Then, depending on the return value...
				if (ident.equals(getButtonSave().getName())) {
					// The verdict is ready.
					Return = new HashMap<String,String>();
					// A completed save always carries all four keys. A cancelled or closed dialog
					// returns an empty map instead, so callers can tell the two apart by size.
					Return.put("Type", getSelected(Buttons));
					Return.put("Width", getFieldWidth().getText());
					Return.put("Height", getFieldHeight().getText());
					Return.put("File", getFieldFile().getText());

					// Remove
					Process = false;
					// Return is filled before the dialog is hidden, because hiding lets the modal
					// setVisible in getVerdict return and read it. Process is cleared before the
					// interrupt so the woken thread leaves its loop.
					Caller.setVisible(false);
					Caller.dispose();
					Waitor.interrupt();
				} else if (ident.equals(getButtonFile().getName())) {
					String ext = getSelected(Buttons);
					// The extensions entry is a semicolon-separated list, e.g. "a;b" gives the
					// filter two accepted extensions.
					FileNameExtensionFilter filter = new FileNameExtensionFilter(
						Lang.get("Graphs.Chooser.Description."+ext),
						Lang.get("Graphs.Chooser.Extensions."+ext).split(";")
					);

					JFileChooser fc = new JFileChooser();
					fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
					fc.addChoosableFileFilter(filter);

					if (fc.showSaveDialog(Parent) == JFileChooser.APPROVE_OPTION) {
						File source = fc.getSelectedFile();
						// A name the filter rejects gets the lower-cased format appended, e.g.
						// "chart" with PNG selected becomes "chart.png". A name already ending in
						// an accepted extension is kept as is.
						String file = filter.accept(source)?source.getAbsolutePath():source.getAbsolutePath()+"."+ext.toLowerCase();
						getFieldFile().setText(file);
						getButtonSave().setEnabled(true);
					}
				} else {
					// Ensure no issue with null value when disposing window!
					Return = new HashMap<String,String>();
					Process = false;
					Caller.setVisible(false);
					Caller.dispose();
					Waitor.interrupt();
				}
			}
		}

		/**
		 * Stop all processing.
		 */
		public void windowClosing(WindowEvent evt) {
			// Save and cancel already set Return, so closing afterwards must not replace their
			// result with an empty map.
			if (Return == null) {
				// Still not finished...
				Return = new HashMap<String,String>();
				Process = false;
				Caller.setVisible(false);
				Caller.dispose();
				Waitor.interrupt();
			}
		}

		/**
		 * Window closed.
		 */
		public void windowClosed(WindowEvent evt) {}
		/**
		 * Window activated.
		 */
		public void windowActivated(WindowEvent evt) {}
		/**
		 * Window deactivated.
		 */
		public void windowDeactivated(WindowEvent evt) {}
		/**
		 * Window deiconified.
		 */
		public void windowDeiconified(WindowEvent evt) {}
		/**
		 * Window iconified.
		 */
		public void windowIconified(WindowEvent evt) {}
		
		/*
		 * Window opened
		 */
		public void windowOpened(WindowEvent evt) {}
	};
}
