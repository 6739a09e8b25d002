/*
 * Lets the user pick a statistic, a result count, a chart type and a time period, then fetches
 * counts from the Comptroller and draws them as a JFreeChart bar or pie chart inside a scroll
 * pane. The constructor builds maps from translated labels to internal values, then initFrame lays
 * out lazily created controls and restores window geometry and earlier choices from the shared
 * Global map. The inner Interact class handles both buttons and the window close. Generate writes
 * the chosen controls back into Global and builds the chart. Save exports the last chart as JPEG,
 * PNG or SVG, and closing records the geometry and hands Global to the manager with the
 * "State.Graph." prefix.
 */
package org.ixleria.Interface.Chart;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.commons.lang3.text.WordUtils;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryToPieDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.util.Rotation;
import org.jfree.util.TableOrder;
import org.ixleria.Database.Comptroller;
import org.ixleria.Interface.Constants;
import org.ixleria.Ledger;
import org.ixleria.Listener.WindowSizeListener;
import org.ixleria.Lyra;
import org.ixleria.Widgets.RapidDialog;
import org.ixleria.Widgets.ResizeIcon;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

/**
 * Uses HIDE_ON_CLOSE, so closing only hides the frame and its controls and last chart stay as they
 * were the next time it is shown.
 */
public class DisplayPanel extends JFrame {

	private static final long serialVersionUID = 1L;
	
	private JPanel panelControl = null;
	private JLabel labelStat = null;
	private JComboBox comboStat = null;
	private JLabel labelChart = null;
	private JComboBox comboChart = null;
	private JLabel labelNumber = null;
	private JComboBox comboNumber = null;
	private JLabel labelPeriod = null;
	private JComboBox comboPeriod = null;
	private JToggleButton toggleGroup = null;
	private JToggleButton toggleLegend = null;
	private JButton buttonGenerate = null;
	private JButton buttonSave = null;
	private JScrollPane scrollViewer = null;
	private JPanel panelStatus = null;
	private JLabel iconResize = null;
	/**
	 * Global is shared and mutable: it is read while the window is built, then written on every
	 * Generate and on close.
	 */
	private Comptroller Manager = null;
	private Ledger Logger = null;
	private Map<String,String> Lang;
	private Map<String,String> Global;
	
	/**
	 * Each map goes from a translated label shown in a combo to the internal value stored in
	 * Global and passed to the manager; the parallel arrays set the combo order, because HashMap
	 * iteration order is undefined.
	 */
	private Map<String,String> MCharts;
	private Map<String,String> MStats;
	private Map<String,String> MPeriods;
	private String[] Charts;
	private String[] Stats;
	private String[] Periods;
	/**
	 * Filled in initFrame with the strings "5" through "25".
	 */
	private String[] Numbers;
	
	private Interact Interface = new Interact();
	
	/**
	 * Owner for the save and failure dialogs opened from the inner class.
	 */
	JFrame Parent = null;
	
	private static final int MIN_WIDTH = 600;
	private static final int MIN_HEIGHT = 440;
	/**
	 * Inclusive bounds of the result count, giving 25 - 5 + 1 = 21 choices.
	 */
	private static final int MIN_SELECT = 5;
	private static final int MAX_SELECT = 25;
	/**
	 * Number of consecutive windows charted when Group is on; it also fills the MITERATION
	 * placeholder of the grouped title.
	 */
	private static final int MAX_PERIODS = 6;
	
	public DisplayPanel(Ledger logger,Comptroller manager,final Map<String,String> global, final Map<String,String> lang) {
		
		Global = global;
		Parent = this;
		
		
		// Double-brace HashMap subclass; it can read lang because the parameter is final. If two
		// translations are equal, the later put replaces the earlier value, so both combo entries
		// would map to one statistic.
		MStats = new HashMap<String,String>() {{
			
			put(lang.get("Graphs.Stat.Fav.Album"),"Album");
			put(lang.get("Graphs.Stat.Fav.Artist"),"Artist");
			put(lang.get("Graphs.Stat.Fav.Genre"),"Genre");
			put(lang.get("Graphs.Stat.Fav.Song"),"Songs");
			put(lang.get("Graphs.Stat.Rated"),"Ratings");
			
		}};

		
		Stats = new String[] {lang.get("Graphs.Stat.Fav.Album"),lang.get("Graphs.Stat.Fav.Artist"),
				lang.get("Graphs.Stat.Fav.Genre"),lang.get("Graphs.Stat.Fav.Song"),
				lang.get("Graphs.Stat.Rated")};
		
		MCharts = new HashMap<String,String>() {{
			
			put(lang.get("Graphs.Type.Bar"),"Bar");
			put(lang.get("Graphs.Type.Bar3D"),"Bar3D");
			put(lang.get("Graphs.Type.Pie"),"Pie");
			put(lang.get("Graphs.Type.Pie3D"),"Pie3D");
			
		}};
		
		Charts = new String[] {lang.get("Graphs.Type.Bar"),lang.get("Graphs.Type.Bar3D"),
				lang.get("Graphs.Type.Pie"),lang.get("Graphs.Type.Pie3D")};
		
		MPeriods = new HashMap<String,String>() {{
			
			put(lang.get("Graphs.Period.Global"),"100 years");
			put(lang.get("Graphs.Period.Week.One"),"7 days");
			put(lang.get("Graphs.Period.Week.Two"),"14 days");
			put(lang.get("Graphs.Period.Month.One"),"1 months");
			put(lang.get("Graphs.Period.Month.Three"),"3 months");
			put(lang.get("Graphs.Period.Month.Six"),"6 months");
			put(lang.get("Graphs.Period.Year"),"1 years");
		
		}};
		
		Periods = new String[] {lang.get("Graphs.Period.Global"),lang.get("Graphs.Period.Week.One"),
				lang.get("Graphs.Period.Week.Two"),lang.get("Graphs.Period.Month.One"),
				lang.get("Graphs.Period.Month.Three"),lang.get("Graphs.Period.Month.Six"),
				lang.get("Graphs.Period.Year")};
		
		Manager = manager;
		Logger = logger;
		Lang = lang;
		// Runs last because the lazy getters read Lang, Global and the label arrays assigned
		// above.
		initFrame();
	}
	
	private void initFrame() {
		
		setTitle(Lang.get("Graphs.Window.Title"));
		
		setIconImage(new ImageIcon(getClass().getResource("/img/Lyra.png")).getImage());
		
		setName("STATS");
		
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		
		addWindowListener(Interface);
		
		// Must be filled before getPanelControl, since getComboNumber builds its list from it;
		// count 5 goes to index 0 and count 25 to index 20.
		Numbers = new String[MAX_SELECT - MIN_SELECT + 1];
		
		for (int count = MIN_SELECT; count <= MAX_SELECT; count ++)
			Numbers[count - MIN_SELECT] = Integer.toString(count);
		
		setLayout(new BorderLayout());
		add(getPanelControl(),BorderLayout.NORTH);
		add(getScrollViewer(),BorderLayout.CENTER);
		add(getPanelStatus(),BorderLayout.SOUTH);
		
		// Set before setSize because Window.setSize enlarges a size below the minimum, so a stored
		// 300 by 200 opens as 600 by 440.
		setMinimumSize(new Dimension(MIN_WIDTH,MIN_HEIGHT));
		
		// Each geometry key must hold integer text; a missing or non-numeric value makes parseInt
		// throw NumberFormatException and construction fails.
		Point pos = new Point(Integer.parseInt(Global.get("State.Graph.Window.XCoord")),
				Integer.parseInt(Global.get("State.Graph.Window.YCoord")));
		
		setLocation(pos);
		
		setSize(Integer.parseInt(Global.get("State.Graph.Window.Width")),
				Integer.parseInt(Global.get("State.Graph.Window.Height")));
		
		// The value is a Frame state constant; the closing handler never writes ICONIFIED, so a
		// state it stored never restores the window minimized.
		setState(Integer.parseInt(Global.get("State.Graph.Window.State")));
		
	}
	
	private JLabel getLabelChart() {
		
		if (labelChart == null) {
			labelChart = new JLabel();
			labelChart.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Stat-Graph"))));
			labelChart.setToolTipText(Lang.get("Graphs.Tooltip.Chart"));
		}
		
		return labelChart;
	}
	
	private JLabel getLabelStat() {
		if (labelStat == null) {
			labelStat = new JLabel();
			labelStat.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Stat-Stat"))));
			labelStat.setToolTipText(Lang.get("Graphs.Tooltip.Stat"));
		}
		return labelStat;
	}
	
	private JLabel getLabelNumber() {
		if (labelNumber == null) {
			labelNumber = new JLabel();
			labelNumber.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Stat-Number"))));
			labelNumber.setToolTipText(Lang.get("Graphs.Tooltip.Number"));
		}
		return labelNumber;
	}
	
	private JLabel getLabelPeriod() {
		if (labelPeriod == null) {
			labelPeriod = new JLabel();
			labelPeriod.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Stat-Period"))));
			labelPeriod.setToolTipText(Lang.get("Graphs.Tooltip.Period"));
		}
		return labelPeriod;
	}
	
	private JComboBox getComboStat() {
		if (comboStat == null) {
			comboStat = new JComboBox(Stats);
			comboStat.setToolTipText(Lang.get("Graphs.Tooltip.Stat"));
			comboStat.setName("STAT");
			// getDefault maps the stored internal value back to its translated label, falling back
			// to the first statistic when the stored value is missing or unknown.
			comboStat.setSelectedItem(getDefault(MStats,Global.get("State.Graph.Control.Stat"),Stats[0]));
		}
		return comboStat;
	}
	
	private JComboBox getComboPeriod() {
		if (comboPeriod == null) {
			comboPeriod = new JComboBox(Periods);
			comboPeriod.setToolTipText(Lang.get("Graphs.Tooltip.Period"));
			comboPeriod.setName("PERIOD");
			comboPeriod.setSelectedItem(getDefault(MPeriods,Global.get("State.Graph.Control.Period"),Periods[0]));
		}
		return comboPeriod;
	}
	
	private JComboBox getComboChart() {
		if (comboChart == null) {
			comboChart = new JComboBox(Charts);
			comboChart.setToolTipText(Lang.get("Graphs.Tooltip.Chart"));
			comboChart.setName("GRAPH");
			comboChart.setSelectedItem(getDefault(MCharts,Global.get("State.Graph.Control.Chart"),Charts[0]));
		}
		return comboChart;
	}
	
	/**
	 * Like the other getters, builds its component once on first call and returns the same
	 * instance afterwards, so Interact reads the live controls through these methods.
	 */
	private JPanel getPanelControl() {
		
		if (panelControl == null) {
			
			panelControl = new JPanel();
			// The inner getPanelControl() call returns the field just assigned, so the BoxLayout
			// targets this same panel and no recursion occurs.
			panelControl.setLayout(new BoxLayout(getPanelControl(),BoxLayout.X_AXIS));
			panelControl.add(getLabelStat(),null);
			panelControl.add(getComboStat(),null);
			panelControl.add(Box.createHorizontalStrut(Constants.getSectionGap()),null);
			panelControl.add(getLabelNumber(),null);
			panelControl.add(getComboNumber(),null);
			panelControl.add(Box.createHorizontalStrut(Constants.getSectionGap()),null);
			panelControl.add(getLabelChart(),null);
			panelControl.add(getComboChart(),null);
			panelControl.add(Box.createHorizontalStrut(Constants.getSectionGap()),null);
			panelControl.add(getLabelPeriod(),null);
			panelControl.add(getComboPeriod(),null);
			panelControl.add(Box.createHorizontalStrut(Constants.getSectionGap()),null);
			panelControl.add(getToggleGroup(),null);
			panelControl.add(getToggleLegend(),null);
			panelControl.add(Box.createHorizontalStrut(Constants.getSectionGap()),null);
			// The glue takes up spare width, pushing Save and Generate to the right edge.
			panelControl.add(Box.createHorizontalGlue(),null);
			panelControl.add(getButtonSave(),null);
			panelControl.add(getButtonGenerate(),null);
			
		}
		
		return panelControl;
	}

	private JButton getButtonGenerate() {
		
		if (buttonGenerate == null) {
			buttonGenerate = new JButton();
			buttonGenerate.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Stat-Generate"))));
			buttonGenerate.setToolTipText(Lang.get("Graphs.Tooltip.Generate"));
			// actionPerformed dispatches on this name.
			buttonGenerate.setName("GENERATE");
			buttonGenerate.addActionListener(Interface);
		}
		
		return buttonGenerate;
	}

	private JButton getButtonSave() {
		
		if (buttonSave == null)  {
			buttonSave = new JButton();
			buttonSave.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Stat-Save"))));
			buttonSave.setToolTipText(Lang.get("Graphs.Tooltip.Save"));
			buttonSave.setName("SAVE");
			buttonSave.addActionListener(Interface);
			
			// Stays disabled until a chart exists, because saving reads myChart, which is null
			// before the first Generate.
			buttonSave.setEnabled(false);
		}
		return buttonSave;
	}

	private JToggleButton getToggleGroup() {
		
		if (toggleGroup == null) {
			toggleGroup = new JToggleButton();
			toggleGroup.setToolTipText(Lang.get("Graphs.Tooltip.Group"));
			toggleGroup.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Stat-Group-False"))));
			toggleGroup.setRolloverIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Stat-Group-False"))));
			toggleGroup.setSelectedIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Stat-Group-True"))));
			toggleGroup.setName("GROUP");
			// parseBoolean gives false for anything but "true" in any case, including null, so the
			// toggle starts off when no state was stored.
			toggleGroup.setSelected(Boolean.parseBoolean(Global.get("State.Graph.Control.Group")));
		}
		
		return toggleGroup;
	}
	
	private JToggleButton getToggleLegend() {
		
		if (toggleLegend == null) {
			toggleLegend = new JToggleButton();
			toggleLegend.setToolTipText(Lang.get("Graphs.Tooltip.Legend"));
			toggleLegend.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Stat-Legend-False"))));
			toggleLegend.setRolloverIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Stat-Legend-False"))));
			toggleLegend.setSelectedIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Stat-Legend-True"))));
			toggleLegend.setName("LEGEND");
			toggleLegend.setSelected(Boolean.parseBoolean(Global.get("State.Graph.Control.Legend")));
		}
		
		return toggleLegend;
	}
	private JComboBox getComboNumber() {
		if (comboNumber == null) {
			comboNumber = new JComboBox(Numbers);
			comboNumber.setToolTipText(Lang.get("Graphs.Tooltip.Number"));
			comboNumber.setName("NUMBER");
			// The stored count is matched against "5".."25"; on this non-editable combo a value
			// not in the list leaves "5" selected.
			comboNumber.setSelectedItem(Global.get("State.Graph.Control.Number"));
		}
		return comboNumber;
	}
	
	private JScrollPane getScrollViewer() {
		if (scrollViewer == null)
			scrollViewer = new JScrollPane();
		return scrollViewer;
	}
	
	private JPanel getPanelStatus() {
		if (panelStatus == null) {
			panelStatus = new JPanel();
			panelStatus.setLayout(new BoxLayout(getPanelStatus(),BoxLayout.X_AXIS));
			panelStatus.add(Box.createHorizontalGlue());
			panelStatus.add(getIconResize(),null);
		}
		return panelStatus;
	}
	
	private JLabel getIconResize() {
		if (iconResize == null) {
			iconResize = new JLabel(new ResizeIcon());
			iconResize.setOpaque(false);
			// One listener handles both press and drag on the resize grip, so it is registered for
			// both kinds of mouse event.
			WindowSizeListener sizer = new WindowSizeListener(this);
			iconResize.addMouseListener(sizer);
			iconResize.addMouseMotionListener(sizer);
		}
		return iconResize;
	}
	
	/**
	 * Reverse lookup: scans the entries for the first label whose internal value equals compare.
	 * For example, with compare "Genre" it returns the label stored under Graphs.Stat.Fav.Genre; a
	 * null or unmatched compare returns base.
	 */
	private String getDefault(Map<String,String> source,String compare,String base) {
		
		String selected = base;
		
		for (String current : source.keySet()) {
			if (source.get(current).equals(compare)) {
				selected = current;
				break;
			}
		}
		
		return selected;
	}
	
	private class Interact implements ActionListener, WindowListener {

		/**
		 * Tag passed to every Logger call from this class.
		 */
		private static final String CLASS = "org.ixleria.Interface.ChartsAndStatsPanel.Interact";
		
		/**
		 * Last generated chart panel; Save reads its chart and its current on-screen size.
		 */
		ChartPanel myChart;
		
		@Override
		public void actionPerformed(ActionEvent evt) {
			
			// Toggle buttons are not JButtons and register no listener, so only Generate and Save
			// pass this check.
			if (!(evt.getSource() instanceof JButton))
				return;
			
			String source = ((JButton) evt.getSource()).getName();
			
			if (source.equals(getButtonGenerate().getName())) {
				
				Logger.Info(CLASS, "actionPerformed", Lang.get("Graphs.Log.Generate").
						replaceAll("MTYPE",(String)getComboChart().getSelectedItem()).
						replaceAll("MSTAT",(String)getComboStat().getSelectedItem()).
						replaceAll("MPERIOD",(String)getComboPeriod().getSelectedItem()).
						replaceAll("MRESULTS",(String)getComboNumber().getSelectedItem()));
				
				// Turns the selected labels into internal values for Global and the manager.
				String period = MPeriods.get((String)getComboPeriod().getSelectedItem());
				String chart = MCharts.get((String)getComboChart().getSelectedItem());
				String stat = MStats.get((String)getComboStat().getSelectedItem());
				
				// These choices reach the manager only when windowClosing calls updateSettings.
				Global.put("State.Graph.Control.Period", period);
				Global.put("State.Graph.Control.Chart", chart);
				Global.put("State.Graph.Control.Stat", stat);
				Global.put("State.Graph.Control.Number", (String)getComboNumber().getSelectedItem());
				Global.put("State.Graph.Control.Group", Boolean.toString(getToggleGroup().isSelected()));
				Global.put("State.Graph.Control.Legend", Boolean.toString(getToggleLegend().isSelected()));
				
				Logger.Info(CLASS, "actionPerformed", Lang.get("Graphs.Generate.Log").
						replaceAll("MPERIOD", Global.get("State.Graph.Control.Period")).
						replaceAll("MCHART", Global.get("State.Graph.Control.Chart")).
						replaceAll("MSTAT", Global.get("State.Graph.Control.Stat")).
						replaceAll("MNUMBER", Global.get("State.Graph.Control.Number")).
						replaceAll("MGROUP", Global.get("State.Graph.Control.Group")).
						replaceAll("MLEGEND", Global.get("State.Graph.Control.Legend")));
				
				String title = getToggleGroup().isSelected() ?
						Lang.get("Graphs.Title.Grouped").replaceAll("MTYPE",(String)getComboChart().getSelectedItem()).
						replaceAll("MSTAT",(String)getComboStat().getSelectedItem()).
						replaceAll("MPERIOD",(String)getComboPeriod().getSelectedItem()).
						replaceAll("MITERATION",Integer.toString(MAX_PERIODS)):
						Lang.get("Graphs.Title.Combined").replaceAll("MTYPE",(String)getComboChart().getSelectedItem()).
						replaceAll("MSTAT",(String)getComboStat().getSelectedItem()).
						replaceAll("MPERIOD",(String)getComboPeriod().getSelectedItem());
				
				// capitalizeFully lowercases each word before capitalizing its first letter, so
				// "top ARTIST" becomes "Top Artist".
				title = WordUtils.capitalizeFully(title);
				
				// One window without grouping, six with it; speriod and eperiod are the start and
				// end of the current window, and operiod keeps the window width.
				int mperiod = getToggleGroup().isSelected() ? MAX_PERIODS : 1;
				int speriod = Manager.getStatTimescale("0 days");
				int eperiod = Manager.getStatTimescale(period);
				
				int operiod = eperiod; // use operiod as a scale
				
				DefaultCategoryDataset data = new DefaultCategoryDataset();
				
				for (int count = 0; count < mperiod; count ++) {
					
					Map<String,String> dset;
					
					// Songs and Ratings share the song query, told apart by the rating flag; every
					// other statistic passes its internal name to the general query.
					if (stat.equals("Songs") || stat.equals("Ratings")) {
						Boolean rating = stat.equals("Ratings");
						dset = Manager.getStatDatasetSong(Integer.toString(speriod),
								Integer.toString(eperiod),(String)getComboNumber().getSelectedItem(),
								rating,Lang.get("Graphs.Lang.Joiner"));
					}
					else {
						dset = Manager.getStatDatasetGeneral(stat, Integer.toString(speriod),Integer.toString(eperiod),
								(String)getComboNumber().getSelectedItem());
					}
					
					NumberFormat nf = NumberFormat.getInstance();
					nf.setMinimumFractionDigits(1);
					
					String section = null;
					
					// Builds the period label from the current window end. A 14-day window ending
					// at 28 gives 28/7 = 4, a month window ending at 90 gives 90/30 = 3, and a year
					// window ending at 730 gives 730/365 = 2. Integer division drops any remainder.
					if (period.equals("7 days"))
						section = Lang.get("Graphs.Bar.Period.Day").replaceAll("MCOUNT",Integer.toString(eperiod));
					
					else if (period.equals("14 days"))
						section = Lang.get("Graphs.Bar.Period.Week").replaceAll("MCOUNT",Integer.toString(eperiod/7));
					
					else if (period.equals("1 months") || period.equals("3 months") || period.equals("6 months"))
						section = Lang.get("Graphs.Bar.Period.Month").replaceAll("MCOUNT",Integer.toString(eperiod/30));
					
					else
						section = Lang.get("Graphs.Bar.Period.Year").replaceAll("MCOUNT",Integer.toString(eperiod/365));
					
					// Grouped bars use each item as a series and each period label as a category,
					// so every item gets one bar per period. Otherwise the period label is the
					// single row and items are columns.
					if (getToggleGroup().isSelected() && chart.startsWith("Bar")) {
						
						// Each dataset value must be integer text, or parseInt throws and the
						// chart is not built.
						for (String key : dset.keySet())
							data.setValue(Integer.parseInt(dset.get(key)),key,section);
						
					} else {
						
						for (String key : dset.keySet())
							data.setValue(Integer.parseInt(dset.get(key)),section,key);
							
					}
					
					// Slides the window forward by one width. With a start of 0 and a width of 14,
					// the windows are 0–14, 14–28 and so on, up to 70–84 for the sixth, whose
					// label count is 84/7 = 12.
					speriod = eperiod;
					eperiod += operiod;
					
				}
				
				JFreeChart fchart = null;
				
				if (chart.startsWith("Pie")) {
					
					if (getToggleGroup().isSelected()) {
						
						if (chart.endsWith("3D")) {
							// BY_ROW draws one pie per row, which here is one pie per period
							// label.
							fchart = ChartFactory.createMultiplePieChart3D(title,data, 
									TableOrder.BY_ROW, getToggleLegend().isSelected(), true, false);
							// The multiple pie plot draws every pie from this template chart, so
							// settings on its plot apply to all the pies.
							MultiplePiePlot plot = (MultiplePiePlot)fchart.getPlot();
							JFreeChart subchart = plot.getPieChart();
							PiePlot splot = (PiePlot)subchart.getPlot();
							// Slices start at 290 degrees and run clockwise; in the 3D variants,
							// 0.95 alpha keeps the pie nearly opaque.
							splot.setStartAngle(290);
							splot.setDirection(Rotation.CLOCKWISE);
							splot.setForegroundAlpha(0.95f);
						} else {
							fchart = ChartFactory.createMultiplePieChart(title,data, 
									TableOrder.BY_ROW, getToggleLegend().isSelected(), true, false);
							MultiplePiePlot plot = (MultiplePiePlot)fchart.getPlot();
							JFreeChart subchart = plot.getPieChart();
							PiePlot splot = (PiePlot)subchart.getPlot();
							splot.setStartAngle(290);
							splot.setDirection(Rotation.CLOCKWISE);
						}
					}
					else {
						
						// Without grouping the dataset has exactly one row, and index 0 selects it
						// as the pie's data.
						CategoryToPieDataset pdata = new CategoryToPieDataset(data, TableOrder.BY_ROW, 0);
						
						if (chart.endsWith("3D")) {
							fchart = ChartFactory.createPieChart3D(title,pdata, getToggleLegend().isSelected(), false, Locale.getDefault());
							PiePlot3D plot = (PiePlot3D)fchart.getPlot();
							plot.setStartAngle(290);
							plot.setDirection(Rotation.CLOCKWISE);
							plot.setForegroundAlpha(0.95f);
						} else {
							fchart = ChartFactory.createPieChart(title,pdata, getToggleLegend().isSelected(), false, Locale.getDefault());
							PiePlot plot = (PiePlot)fchart.getPlot();
							plot.setStartAngle(290);
							plot.setDirection(Rotation.CLOCKWISE);
						}
					}
					
				} else {
					
					// Horizontal bars, with the selected statistic label on the category axis; the
					// legend flag passed here is the Group toggle.
					if (chart.endsWith("3D"))
						fchart =  ChartFactory.createBarChart3D(title,
								(String)getComboStat().getSelectedItem(),Lang.get("Graphs.Bar.Instance"), 
								data, PlotOrientation.HORIZONTAL,getToggleGroup().isSelected(), false,false);
					
					else
						fchart =  ChartFactory.createBarChart(title,
								(String)getComboStat().getSelectedItem(),Lang.get("Graphs.Bar.Instance"), 
								data, PlotOrientation.HORIZONTAL,getToggleGroup().isSelected(), false,false);
					
				}
				
				// Mouse wheel and drag zooming are enabled on the displayed chart.
				ChartPanel endproduct = new ChartPanel(fchart);
				endproduct.setMouseWheelEnabled(true);
				endproduct.setMouseZoomable(true);
				
				// Replaces any earlier chart in the viewport; revalidate lays out the new one.
				getScrollViewer().setViewportView(endproduct);
				getScrollViewer().revalidate();
				myChart = endproduct;
				
				getButtonSave().setEnabled(true);
				
			} else if (source.equals(getButtonSave().getName())) {
			
				// The dialog is seeded with the chart's current on-screen size; a null or empty
				// result means nothing is saved.
				Map<String,String> save = SaveDialog.getVerdict(Lang,myChart.getWidth(),myChart.getHeight(),Parent);
				
				if (save == null || save.isEmpty()) return;
				
				int height = Integer.parseInt(save.get("Height"));
				int width = Integer.parseInt(save.get("Width"));
				
				// Dimensions are raised to at least 600 by 440, so a 300 by 200 request is saved
				// at 600 by 440.
				if (height < MIN_HEIGHT) height = MIN_HEIGHT;
				if (width < MIN_WIDTH) width = MIN_WIDTH;
				
				try {
					
					if (save.get("Type").equals("JPEG"))
						ChartUtilities.saveChartAsJPEG(new File(save.get("File")), myChart.getChart(), width, height);
					else if (save.get("Type").equals("PNG"))
						ChartUtilities.saveChartAsPNG(new File(save.get("File")), myChart.getChart(), width, height);
					else if (save.get("Type").equals("SVG"))
						saveChartAsSVG(new File(save.get("File")),myChart.getChart(),width,height);
					
					// replace treats the file path literally, so a $ or \ in it is not read as a
					// regex replacement reference.
					Logger.Info(CLASS, "actionPerformed", Lang.get("Graphs.Save.Log.Success").
							replace("MFILE",save.get("File")).replaceAll("MWIDTH",Integer.toString(width)).
							replaceAll("MHEIGHT",Integer.toString(height)));
					
				} catch (IOException e) {
				
					// A failed write is both shown to the user and logged, each with the file and
					// the exception's message.
					RapidDialog rd = new RapidDialog(Lang);
					
					rd.noticeFail(Parent, Lang.get("Graphs.Save.Fail").replace("MFILE",save.get("File")).
							replace("MERROR",e.getLocalizedMessage()));
					
					Logger.Info(CLASS, "actionPerformed", Lang.get("Graphs.Save.Log.Fail").replace("MFILE",save.get("File")).
							replace("MERROR",e.getLocalizedMessage()));
					
				}		
				
			}
		}

		@Override
		public void windowClosing(WindowEvent e) {
			
			if (e.getSource() instanceof JFrame) {
				
				JFrame source = ((JFrame)e.getSource());
					
				// Geometry is recorded only in the NORMAL state; getLocationOnScreen works here
				// because the window is still showing while closing.
				if (source.getState() == Frame.NORMAL) {
					
					Global.put("State.Graph.Window.Width", Integer.toString(source.getWidth()));
					Global.put("State.Graph.Window.Height", Integer.toString(source.getHeight()));
					Global.put("State.Graph.Window.XCoord", Integer.toString((int)(source.getLocationOnScreen().getX())));
					Global.put("State.Graph.Window.YCoord", Integer.toString((int)(source.getLocationOnScreen().getY())));
					
				}
				if (source.getState() != Frame.ICONIFIED)
					Global.put("State.Graph.Window.State", Integer.toString(source.getState()));
				
				// Hands the whole Global map and the window-state key prefix to the manager.
				Manager.updateSettings(Global,"State.Graph.");
				
			}
			
		}
		
		@Override
		public void windowClosed(WindowEvent e) {}
		
		@Override
		public void windowActivated(WindowEvent e) {}
		@Override
		public void windowDeactivated(WindowEvent e) {}

		@Override
		public void windowDeiconified(WindowEvent e) {}
	
		@Override
		public void windowIconified(WindowEvent evt) {}

		@Override
		public void windowOpened(WindowEvent e) {}

		
		/**
		 * Renders the chart through Batik's SVGGraphics2D into a DOM document, then serializes it
		 * to the file.
		 */
		private void saveChartAsSVG(File svgFile,JFreeChart chart,int width,int height) throws IOException {
			
			DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();
			// Create an instance of org.w3c.dom.Document
			Document document = domImpl.createDocument(null, "svg", null);
			// Create an instance of the SVG Generator
			SVGGraphics2D svgGenerator = new SVGGraphics2D(document);
			// Drawing area anchored at the origin with the requested size, so the SVG has the same
			// dimensions as the raster exports.
			Rectangle bounds = new Rectangle(width,height);
			// Draw the chart onto the SVG generator
			chart.draw(svgGenerator,bounds);
			// The file is closed even when writing it fails.
			try (OutputStream outputStream = new FileOutputStream(svgFile)) {
				// Writes UTF-8 text; the true argument makes Batik emit styles as CSS style
				// attributes.
				Writer out = new OutputStreamWriter(outputStream, "UTF-8");
				svgGenerator.stream( out, true);
				outputStream.flush();
			}

		}
	}
}
