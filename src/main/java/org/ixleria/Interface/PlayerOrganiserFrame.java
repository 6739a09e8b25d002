package org.ixleria.Interface;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.SystemTray;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.ixleria.Database.Comptroller;
import org.ixleria.Host.Options;
import org.ixleria.Host.Pendulum;
import org.ixleria.Host.Playback;
import org.ixleria.Host.Playlist;
import org.ixleria.Host.Status;
import org.ixleria.Host.Terminus;
import org.ixleria.Host.UpdateEvent;
import org.ixleria.Host.UpdateListener;
import org.ixleria.Host.Updater;
import org.ixleria.LastDotFm.Demarcation;
import org.ixleria.Ledger;
import org.ixleria.Listener.WindowSizeListener;
import org.ixleria.Lyra;
import org.ixleria.Widgets.CustomColorRenderer;
import org.ixleria.Widgets.DateTableCellRenderer;
import org.ixleria.Widgets.EnhancedListSelectionModel;
import org.ixleria.Widgets.LyraMutableTreeNode;
import org.ixleria.Widgets.OrganiserTableModel;
import org.ixleria.Widgets.PositionCellRenderer;
import org.ixleria.Widgets.RatingCellEditor;
import org.ixleria.Widgets.RatingCellRenderer;
import org.ixleria.Widgets.ResizeIcon;

/**Class handles window layout for GUI and some user interface controls*/
public class PlayerOrganiserFrame extends JFrame {
	/**serial*/
	private static final long serialVersionUID = 1L;
	
	/**main panel, content pane*/
	private JPanel jContentPane = null;
	/**master split panel (LHS=Queue and Playlist,RHS=Database)*/
	private JSplitPane splitGlobal = null;
	/**Master panel for player organiser*/
	private JPanel panelControl = null;
	/**Search panel buttons and search field*/
	private JToolBar barSearch = null;
	/**Panel for Database library*/
	private JPanel panelLibrary = null;
	/**header button for library section*/
	private JButton headerLibrary = null;
	/**Manages layout of library tables*/
	private JComponent splitLibrary = null;
	/**Panel for song database table*/
	private JPanel panelSongs = null;
	/**Scroll for song data*/
	private JScrollPane scrollSongs = null;
	/**Table displaying Song database*/
	private JTable tableSongs = null;
	/**Panel contaning artist, album and genre database tables*/
	private JPanel panelFilter = null;
	/**Panel for artist database table*/
	private JPanel panelArtist = null;
	/**Scroll for artist databse table*/
	private JScrollPane scrollArtist = null;
	/**Table displaying artist database*/
	private JTable tableArtist = null;
	/**Panel for album database table*/
	private JPanel panelAlbum = null;
	/**Scroll for album database table*/
	private JScrollPane scrollAlbum = null;
	/**Table displaying  album database*/
	private JTable tableAlbum = null;
	/**Panel for genre database table*/
	private JPanel panelGenre = null;
	/**Scroll panel for genre database table*/
	private JScrollPane scrollGenre = null;
	/**Table displaying genre database*/
	private JTable tableGenre = null;
	/**player panel to facilitate slot for insertion of player controls*/
	private JPanel panelPlayer = null;
	/**Displays window resize icon*/
	private JPanel panelWindow = null;
	/**Displays Window resize icon*/
	private JLabel iconResize = null;
	/**manages layout for playlist and queue*/
	private JComponent splitLists = null;
	/**Panels for remote, local and smart playlists tree*/
	private JPanel panelPlaylist = null;
	/**Header for playlist browser*/
	private JButton headerPlaylists = null;
	/**Scroll panel for list tree*/
	private JScrollPane scrollPlaylist = null;
	/**Tree containing remote playlists, local playlists and Smart playlists*/
	private JTree treePlaylist = null;
	/**playlist controls*/
	private JPanel panelPlaylistControl = null;
	/**Queue panel*/
	private JPanel panelCurrent = null;
	/**Header button for queue*/
	private JButton headerCurrent = null;
	/**scroll panel for queue table*/
	private JScrollPane scrollCurrent = null;
	/**Queue panel table*/
	private JTable tableCurrent = null;
	/**panel containing status labels for panel*/
	private JPanel panelStatus = null;
	/**Label for songs field*/
	private JLabel labelSongs = null;
	/**Label for runtime field*/
	private JLabel labelRuntime = null;
	/**Label for select field*/
	private JLabel labelSelect = null;
	/**contains number of songs in current library selection*/
	private JLabel statusSongs = null;
	/**contains approximate runtime for library selection*/
	private JLabel statusRuntime = null;
	/**contains number of selected songs*/
	private JLabel statusSelect = null;
	/**Panel for queue controls*/
	private JPanel panelCurrentControl = null;
	/**contains shuffle queue button*/
	private JButton buttonShuffle = null;
	/**contains save queue button*/
	private JButton buttonSave = null;
	/**contains remove selected from queue button*/
	private JButton buttonRemove = null;
	/**contains remove selected from list*/
	private JButton buttonDelete = null;
	/**contains clear queue button*/
	private JButton buttonClear = null;
	
	/**system message logger*/
	private Ledger Logger=null;
	/**local databse & settings backend*/
	private Comptroller Manager=null;
	/**object handling middleware polling*/
	private Updater Watcher=null;
	/**Remote host information*/
	private Status Info=null;
	/** remote host lists*/
	private Playlist Lists=null;
	/**Remote host controls backend*/
	private Playback Control=null;
	/**general remote host options*/
	private Options Modes=null;
	/**language resources*/
	private Map<String, String> Lang=null;
	/**global settings*/
	private Map<String, String> Global=null;
	/**actionlistener managing interaction with function class*/
	private Interact Interface=null;
	/**handler allowing drag of data from source*/
	private SourceDragger Dragger=null;
	/**handler allowing drop of data onto this class*/
	private SourceDropper Dropper=null;
	
	/**renderer handling splitting time in seconds to user readable format*/
	private DateTableCellRenderer TimeElapsedRenderer=null;
	/**renderer handling selection row in target library tables*/
	private CustomColorRenderer RowRenderer=null;
	/**renderer handling song rating as stars*/
	private RatingCellRenderer RatingRenderer=null;
	/**renderer handling progess of player in queue table*/
	private PositionCellRenderer CurrentPositionRenderer=null;
	/**renderer handling highlighting of currently playing song in  queue*/
	private CustomColorRenderer CurrentRowRenderer=null;
	/**renderer handling splitting time in seconds to user readable format for currently playing song*/
	private DateTableCellRenderer CurrentTimeElapsedRenderer=null;
	/**Replacement for song info and player controls*/
	private PlayerPanel PlayerDisplay=null;
	/**set of priveleges allowed by remote host*/
	private Set<String> Enabled=null;
	/**the frame itself for methods unable to use 'this'*/
	private Frame Source=this;
	/**switch to update player when screen receives focus*/
	private boolean BlindUpdate=false;
	
	/**constant for default runtime to prevent error dialog*/
	private static final String RUNTIME_DEF="00:00";
	/**constant for default number of songs selected to prevent error dialog*/
	private static final String SELECT_DEF="0";
	/**constant for default number of songs in library view to prevent eror dialog**/
	private static final String SONGS_DEF="0";
	/**column position of filename in the library tables*/
	private static final int SONG_FILE=8;
	/**column position of rating in the library tables*/
	private static final int SONG_RATING=7;
	/**column position of song lengths in the library tables*/
	private static final int SONG_TIME=3;
	/**the column position of the player position*/
	private static final int CURRENT_POSITION=0;
	/**column position of song elapsed time in current table*/
	private static final int CURRENT_TIME=4;
	
	/**global id for log entries*/
	private static final String CLASS="org.ixleria.Interface.PlayerOrganiserFrame";
	
	/**Wrapper method for mapping constructor
	 * @param lang language texts
	 * @param global globals settings*/
	public PlayerOrganiserFrame(Map<String, String> lang,Map<String, String> global) {
		//Temp inputs
		Lang=lang;
		Global=global;
		//Generate objects
		Interface=new Interact();
		Dragger=new SourceDragger();
		Dropper=new SourceDropper();
		TimeElapsedRenderer=new DateTableCellRenderer(Global,Lang.get("Organizer.Status.Time"));
		RowRenderer=new CustomColorRenderer(Global);
		RatingRenderer=new RatingCellRenderer(Global);
		CurrentPositionRenderer=new PositionCellRenderer(Global);
		CurrentRowRenderer=new CustomColorRenderer(Global);
		CurrentTimeElapsedRenderer=new DateTableCellRenderer(Global,Lang.get("Organizer.Status.Time"));
		//Config tool tips
		ToolTipManager ttm=ToolTipManager.sharedInstance();
		ttm.setInitialDelay(Constants.getTipInitialDelay());
		ttm.setReshowDelay(Constants.getTipReshowDelay());
		ttm.setDismissDelay(Constants.getTipDismissDelay());
		initFrame();
	}
	
	@Override
	/**Overridden in order to provide hook to update data when screen is brought back from being iconified or hidden after source window screen update pause*/
	public void setVisible(boolean state){
		if(state){
			//Prevent replacement of window according to initial state settings
			super.setLocationByPlatform(false);	
			super.setVisible(state);
			super.toFront();
			//Update players
			if(BlindUpdate){
				Logger.Info("org.Lyra.Interface.PlayerOrganiserFrame","updateTime",Lang.get("Organizer.Log.Skip.Time"));
				Interface.updateCurrent();
				PlayerDisplay.updateDisplay();
			}
		}
		else{
			super.setVisible(state);
		}
	}
	
	/**Sets layout information read from globals.xml*/
	private void initFrame() {
		//Instance properties
		setMinimumSize(new Dimension(750,550));
		setTitle(Lang.get("Organizer.Window.Title"));
		setIconImage(new ImageIcon(getClass().getResource("/img/Lyra.png")).getImage());
		setContentPane(getJContentPane());
		//Set listener
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(Interface);
		//state properties
		setState(Integer.parseInt(Global.get("State.Organizer.Window.State")));
		Point pos=new Point(Integer.parseInt(Global.get("State.Organizer.Window.XCoord")),Integer.parseInt(Global.get("State.Organizer.Window.YCoord")));
		setLocation(pos);
		setSize(Integer.parseInt(Global.get("State.Organizer.Window.Width")),Integer.parseInt(Global.get("State.Organizer.Window.Height")));
		//division locations
		getSplitGlobal().setDividerLocation(Integer.parseInt(Global.get("State.Organizer.Split.Global")));
		// The library and list areas are split panes only when their optional panels are enabled.
		// Otherwise there is no divider to restore.
		if(getSplitLibrary() instanceof JSplitPane){
			((JSplitPane) getSplitLibrary()).setDividerLocation(Integer.parseInt(Global.get("State.Organizer.Split.Library")));
		}
		if(getSplitLists() instanceof JSplitPane){
			((JSplitPane) getSplitLists()).setDividerLocation(Integer.parseInt(Global.get("State.Organizer.Split.Lists")));
		}
	}
	
	/**prepares frame for update by eventlisteners
	 * @param logger system monitors logger
	 * @param manager local database & settings backend
	 * @param watcher controller to monitor remote cache and notify listeners supercedes middleware polling
	 * @param clock Controller to monitor local cache and notify listeners on event of missed synchronisation
	 * @param info host information object with remote resource accesesor methods
	 * @param lists object for managing and updating playback list objects
	 * @param control object for monitoring, managing and updating playback controls
	 * @param modes options object for monitoring, managing and updating host options and presets.*/
	public void initUpdate(Ledger logger,Comptroller manager,Updater watcher,Pendulum clock,Status info,Playlist lists,Playback control,Options modes){
		//Assign objects
		Logger=logger;
		Manager=manager;
		Watcher=watcher;
		Info=info;
		Lists=lists;
		Control=control;
		Modes=modes;
		//Disable buttons according to priveleges
		Enabled=Info.getEnabledAsSet();
		getButtonClear().setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Current.Clear")));
		getButtonRemove().setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Current.Delete")));
		getButtonShuffle().setEnabled(Enabled.contains(Terminus.PROTOCOL.get("Current.Shuffle")));
		//Test if tray usable
		if(SystemTray.isSupported()&&Boolean.parseBoolean(Global.get("Setting.Interface.Tray"))){
			try {
				SystemTray tray=SystemTray.getSystemTray();
				ImageIcon ico=new ImageIcon(new ImageIcon(getClass().getResource("/img/Lyra.png")).getImage());
				tray.add(LyraTrayIcon.getTrayIcon(ico.getImage(), Info, Control, Watcher, Lang, this));
			} catch (AWTException e) {
				//Do nothing
			}
		}
		//Add search toolbar
		getJContentPane().add(getBarSearch(),BorderLayout.NORTH);
		//Initiate menu bar
		PlayerOrganiserMenu menu=new PlayerOrganiserMenu(Logger,Manager,Watcher,clock,Info,Control,Lists,Modes,Lang,Global,getBarSearch(),this);
		setJMenuBar(menu.getJMenuBar());
		//Initiate player panel
		PlayerDisplay=new PlayerPanel(Logger,Manager,Info,Control,Modes,Watcher,clock,Global,Lang,Source);
		// The empty placeholder panel is swapped for the real player panel, which needs the
		// backends passed in here. revalidate lays the control panel out again.
		getPanelControl().remove(getPanelPlayer());
		getPanelControl().add(PlayerDisplay,BorderLayout.CENTER);
		getPanelControl().revalidate();
		//Start reference populate method from interact object
		Interface.initTables();
	}

	/**This method initializes jContentPane
	 * @return javax.swing.JPanel*/
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getSplitGlobal(), BorderLayout.CENTER);
			jContentPane.add(getPanelControl(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}
	
	/**This method initializes the toolbar for serach bar
	 * @return javax.swing.JToolBar*/
	private JToolBar getBarSearch(){
		if(barSearch==null){
			barSearch=new PlayerSearchToolBar(Logger,Lang,Interface);
			barSearch.setVisible(Boolean.parseBoolean(Global.get("State.Organizer.Search.Display")));
		}
		return barSearch;
	}
	
	/**This method initializes the splitter for library section
	 * @return javax.swing.JComponent*/
	private JComponent getSplitLibrary(){
		if(splitLibrary==null){
			// If none of the artist, album or genre tables is enabled, the songs panel is used
			// directly and no split pane is created.
			if(!Boolean.parseBoolean(Global.get("Setting.Interface.Artist"))&&!Boolean.parseBoolean(Global.get("Setting.Interface.Album"))&&!Boolean.parseBoolean(Global.get("Setting.Interface.Genre"))){
				splitLibrary=getPanelSongs();
			}else{
				splitLibrary=new JSplitPane();
				((JSplitPane) splitLibrary).setRightComponent(getPanelSongs());
				((JSplitPane) splitLibrary).setLeftComponent(getPanelFilter());	
			}
		}
		return splitLibrary;
	}
	
	/**This method initializes the panel for songs table
	 * @return javax.swing.JPanel*/
	private JPanel getPanelSongs(){
		if(panelSongs==null){
			panelSongs = new JPanel();
			panelSongs.setLayout(new BorderLayout());
			panelSongs.add(getScrollSongs(),BorderLayout.CENTER);
		}
		return panelSongs;
	}
	
	/**This method initializes the panel for artist, album and genre tables
	 * @return javax.swing.JPanel*/
	private JPanel getPanelFilter(){
		if(panelFilter==null){
			panelFilter = new JPanel();
			// panelFilter is assigned just above, so getPanelFilter() returns it instead of
			// recursing. BoxLayout needs its target container. The same pattern is used in the
			// other BoxLayout getters.
			panelFilter.setLayout(new BoxLayout(getPanelFilter(), BoxLayout.Y_AXIS));
			if(Boolean.parseBoolean(Global.get("Setting.Interface.Artist"))){
				panelFilter.add(getPanelArtist(),null);
			}
			if(Boolean.parseBoolean(Global.get("Setting.Interface.Album"))){
				panelFilter.add(getPanelAlbum(),null);
			}
			if(Boolean.parseBoolean(Global.get("Setting.Interface.Genre"))){
				panelFilter.add(getPanelGenre(),null);
			}
		}
		return panelFilter;
	}
	
	/**This method initializes the panel for artist table
	 * @return javax.swing.JPanel*/
	private JPanel getPanelArtist(){
		if(panelArtist==null){
			panelArtist = new JPanel();
			panelArtist.setLayout(new BorderLayout());
			panelArtist.add(getScrollArtist(),BorderLayout.CENTER);
		}
		return panelArtist;
	}
	
	/**This method initializes the panel for album table
	 * @return javax.swing.JPanel*/
	private JPanel getPanelAlbum(){
		if(panelAlbum==null){
			panelAlbum = new JPanel();
			panelAlbum.setLayout(new BorderLayout());
			panelAlbum.add(getScrollAlbum(),BorderLayout.CENTER);
		}
		return panelAlbum;
	}
	
	/**This method initializes the panel for genre table
	 * @return javax.swing.JPanel*/
	private JPanel getPanelGenre(){
		if(panelGenre==null){
			panelGenre = new JPanel();
			panelGenre.setLayout(new BorderLayout());
			panelGenre.add(getScrollGenre(),BorderLayout.CENTER);
		}
		return panelGenre;
	}
	
	/**This method initializes the panel for player controls
	 * @return javax.swing.JPanel*/
	private JPanel getPanelControl(){
		if(panelControl==null){
			panelControl=new JPanel();
			panelControl.setLayout(new BorderLayout());
			panelControl.add(getPanelPlayer(),BorderLayout.CENTER);
			panelControl.add(getPanelWindow(),BorderLayout.EAST);
			
		}
		return panelControl;
	}
	
	/**This method initializes the split panel for manager section
	 * @return javax.swing.JSplitPane*/
	private JSplitPane getSplitGlobal() {
		if (splitGlobal == null) {
			splitGlobal = new JSplitPane();
			splitGlobal.setLeftComponent(getSplitLists());
			splitGlobal.setRightComponent(getPanelLibrary());
		}
		return splitGlobal;
	}
	
	/**This method initializes the split panel for list section
	 * @return javax.swing.JComponent*/
	private JComponent getSplitLists(){
		if(splitLists==null){
			//Skip playlist panel heirachy override by boolean
			if(!Boolean.parseBoolean(Global.get("Setting.Interface.Playlist"))){
				splitLists=getPanelCurrent();
			}else{
				splitLists=new JSplitPane();
				((JSplitPane) splitLists).setOrientation(JSplitPane.VERTICAL_SPLIT);
				((JSplitPane) splitLists).setTopComponent(getPanelPlaylist());
				((JSplitPane) splitLists).setBottomComponent(getPanelCurrent());	
			}
		}
		return splitLists;
	}
	
	/**This method initializes the panel for playlists browsing tree
	 * @return javax.swing.JPanel*/
	private JPanel getPanelPlaylist(){
		if(panelPlaylist==null){
			panelPlaylist = new JPanel();
			panelPlaylist.setLayout(new BorderLayout());
			panelPlaylist.add(getScrollPlaylist(),BorderLayout.CENTER);
			panelPlaylist.add(getHeaderPlaylists(),BorderLayout.NORTH);
			panelPlaylist.add(getControlPlaylist(),BorderLayout.SOUTH);
		}
		return panelPlaylist;
	}
	
	/**This method initializes the panel for playlists controls
	 * @return javax.swing.JPanel*/
	private JPanel getControlPlaylist(){
		if(panelPlaylistControl==null){
			panelPlaylistControl = new JPanel();
			panelPlaylistControl.setLayout(new BoxLayout(getControlPlaylist(), BoxLayout.X_AXIS));
			panelPlaylistControl.add(getButtonDelete(),null);
		}
		return panelPlaylistControl;
	}
	
	/**This method initializes the panel for queue table
	 * @return javax.swing.JPanel*/
	private JPanel getPanelCurrent(){
		if(panelCurrent==null){
			panelCurrent = new JPanel();
			panelCurrent.setLayout(new BorderLayout());
			panelCurrent.add(getHeaderCurrent(),BorderLayout.NORTH);
			panelCurrent.add(getScrollCurrent(),BorderLayout.CENTER);
			panelCurrent.add(getControlCurrent(),BorderLayout.SOUTH);
		}
		return panelCurrent;
	}
	
	/**This method initializes the scroll panel for playlist tree
	 * @return javax.swing.JScrollPane*/
	private JScrollPane getScrollPlaylist(){
		if(scrollPlaylist==null){
			scrollPlaylist = new JScrollPane();
			scrollPlaylist.setViewportView(getTreePlaylist());
		}
		return scrollPlaylist;
	}
	
	/**This method initializes the scroll panel for queue table
	 * @return javax.swing.JScrollPane*/
	private JScrollPane getScrollCurrent(){
		if(scrollCurrent==null){
			scrollCurrent = new JScrollPane();
			scrollCurrent.setViewportView(getTableCurrent());
		}
		return scrollCurrent;
	}
	
	/**This method returns the header button for playlist section**/
	private JButton getHeaderPlaylists(){
		if(headerPlaylists==null){
			headerPlaylists = new JButton();
			headerPlaylists.setText(Lang.get("Organizer.Section.Playlist"));
		}
		return headerPlaylists;
	}
	
	/**This method returns the headder button for queue table*/
	private JButton getHeaderCurrent(){
		if(headerCurrent==null){
			headerCurrent = new JButton();
			headerCurrent.setText(Lang.get("Organizer.Section.Current"));
		}
		return headerCurrent;
	}
	
	/**This method initializes the panel for library section
	 * @return javax.swing.JPanel*/
	private JPanel getPanelLibrary() {
		if (panelLibrary == null) {
			panelLibrary = new JPanel();
			panelLibrary.setLayout(new BorderLayout());
			panelLibrary.add(getHeaderLibrary(),BorderLayout.NORTH);
			panelLibrary.add(getSplitLibrary(), BorderLayout.CENTER);
			panelLibrary.add(getPanelStatus(),BorderLayout.SOUTH);
		}
		return panelLibrary;
	}
	
	/**This method initialises the header button for library panel*/
	private JButton getHeaderLibrary(){
		if(headerLibrary==null){
			headerLibrary = new JButton();
			headerLibrary.setText(Lang.get("Organizer.Section.Library"));
		}
		return headerLibrary;
	}
	
	/**This method initializes the status bar
	 * @return javax.swing.JPanel*/
	private JPanel getPanelStatus() {
		if (panelStatus == null) {
			panelStatus = new JPanel();
			panelStatus.setLayout(new BoxLayout(getPanelStatus(), BoxLayout.X_AXIS));
			panelStatus.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
			panelStatus.add(Box.createHorizontalGlue());
			panelStatus.add(getLabelSongs(),null);
			panelStatus.add(getStatusSongs(),null);
			panelStatus.add(Box.createHorizontalStrut(10));
			panelStatus.add(getLabelSelect(),null);
			panelStatus.add(getStatusSelect(),null);
			panelStatus.add(Box.createHorizontalStrut(10));
			panelStatus.add(getLabelRuntime(),null);
			panelStatus.add(getStatusRuntime(),null);
		}
		return panelStatus;
	}
	
	/**This method updated the status bar panel with new values for songs, total runtime, and number selected
	 * @param status new values*/
	public void setPanelStatus(Map<String,String> status){
		NumberFormat num=NumberFormat.getNumberInstance();
		//Set number of selected files text
		setStatusSelect(num.format(Integer.parseInt(status.get("Selected"))));
		//Set number of songs in queue text
		setStatusSongs(num.format(Integer.parseInt(status.get("Songs"))));
		//Set runtime of queue text
		long total=Long.parseLong(status.get("Runtime"));
		// Splits total seconds into hours, minutes and seconds for the Organizer.Status.Format
		// placeholders. Example: 3725 s gives 1 hr, then toMinutes(125) = 2 min, then 125 - 120 =
		// 5 s, giving "1", "02", "05".
		long ihrs=TimeUnit.SECONDS.toHours(total);	//1hr=3600s
		long imin=TimeUnit.SECONDS.toMinutes((long) (total-ihrs*Math.pow(60, 2)));	//1min=60s
		long isec=TimeUnit.SECONDS.toSeconds((long) (total-ihrs*Math.pow(60, 2)-imin*60));
		// Hours go through NumberFormat, so large counts get locale grouping. Minutes and seconds
		// are zero-padded to two digits instead.
		String shrs=num.format(ihrs);
		String pass=Lang.get("Organizer.Status.Format").replaceAll("MHRS", shrs);
		String smin=(imin<10)?"0"+Long.toString(imin):Long.toString(imin);
		pass=pass.replaceAll("MMINS", smin);
		String ssec=(isec<10)?"0"+Long.toString(isec):Long.toString(isec);
		pass=pass.replaceAll("MSECS", ssec);
		setStatusRuntime(pass);
	}
	
	/**This method initializes the current table*/
	private JTable getTableCurrent(){
		if(tableCurrent==null){
			tableCurrent=new JTable();
			tableCurrent.setColumnSelectionAllowed(false);
			tableCurrent.setRowSelectionAllowed(true);
			tableCurrent.setFillsViewportHeight(true);
			// A single interval keeps selected queue rows contiguous for remove and drag
			// operations.
			tableCurrent.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			tableCurrent.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			tableCurrent.setName("CURRENT");
			tableCurrent.addMouseListener(Interface);
			//drag and drop
			tableCurrent.setDragEnabled(true);
			tableCurrent.setDropMode(DropMode.INSERT_ROWS);
			// The queue is the only table that accepts drops. SourceDropper also lets it act as a
			// drag source for reordering.
			tableCurrent.setTransferHandler(Dropper);
		}
		return tableCurrent;
	}
	
	/**Populates Current List Table with track data from current player list
	 * @param contents player list to populate Current List w/Song Contents as Java Bean
	 * @param cols column count*/
	public void setTableCurrent(Object[][] contents,int cols){
		TableModel repl=new OrganiserTableModel(contents,cols,new Integer[0]);
		getTableCurrent().setModel(repl);
		// Column renderers must be set again after each setModel, because the columns are
		// recreated. CURRENT_POSITION (0) and CURRENT_TIME (4) match "Id" and "Time" in
		// Interact.Current.
		getTableCurrent().getColumnModel().getColumn(CURRENT_POSITION).setCellRenderer(CurrentPositionRenderer);
		getTableCurrent().getColumnModel().getColumn(CURRENT_TIME).setCellRenderer(CurrentTimeElapsedRenderer);
		// The row renderer is the default for column 0's class, so it covers every column of that
		// class that has no renderer of its own.
		getTableCurrent().setDefaultRenderer(getTableCurrent().getColumnClass(CURRENT_POSITION), CurrentRowRenderer);
	}
	
	/**This method initializes the panel for playlist tree*/
	private JTree getTreePlaylist(){
		if(treePlaylist==null){
			// This tree is a placeholder; updatePlaylists replaces its model with the real nodes.
			DefaultMutableTreeNode root=new DefaultMutableTreeNode();
			DefaultMutableTreeNode remote=new DefaultMutableTreeNode(Lang.get("Organizer.Playlists.Remote"));
			DefaultMutableTreeNode local=new DefaultMutableTreeNode(Lang.get("Organizer.Playlists.Local"));
			DefaultMutableTreeNode smart=new DefaultMutableTreeNode(Lang.get("Organizer.Playlists.Smart"));
			root.add(remote);
			root.add(local);
			root.add(smart);
			treePlaylist=new JTree(root);
			treePlaylist.setRootVisible(false);
			treePlaylist.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			treePlaylist.setName("PLAYLISTS");
			treePlaylist.addMouseListener(Interface);
		}
		return treePlaylist;
	}
	
	/**This method populates the playlist tree
	 * @param node root node for replacement*/
	public void setTreePlaylist(LyraMutableTreeNode node){
		DefaultTreeModel model=new DefaultTreeModel(node);
		getTreePlaylist().setModel(model);
	}
	
	/**This method initializes the artist table
	 * @return javax.swing.JTable*/
	private JTable getTableArtist() {
		if (tableArtist == null) {
			tableArtist = new JTable();
			tableArtist.setColumnSelectionAllowed(false);
			tableArtist.setName("ARTIST");
			EnhancedListSelectionModel selection=new EnhancedListSelectionModel(tableArtist);
			selection.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);		
			selection.addListSelectionListener(Interface);		//Add List Selection to Filter Object
			tableArtist.addMouseListener(Interface);
			tableArtist.addKeyListener(Interface);
			tableArtist.setDragEnabled(true);
			tableArtist.setTransferHandler(Dragger);
		}
		return tableArtist;
	}

	/**This method initializes the scroll for artist panel
	 * @return javax.swing.JScrollPane*/
	private JScrollPane getScrollArtist() {
		if (scrollArtist == null) {
			scrollArtist = new JScrollPane();
			scrollArtist.setViewportView(getTableArtist());
		}
		return scrollArtist;
	}
	
	/**Populate new set of artists in artist table
	 * @param contents artist data*/
	public void setTableArtist(Object[][] contents){
		Object[] rows={Lang.get("Organizer.Table.Artist")};
		TableModel repl=new OrganiserTableModel(contents,rows,new Integer[0]);
		getTableArtist().setModel(repl);
		getTableArtist().setDefaultRenderer(getTableArtist().getColumnClass(0), RowRenderer);
	}

	/**This method initializes the scroll for album panel
	 * @return javax.swing.JScrollPane*/
	private JScrollPane getScrollAlbum() {
		if (scrollAlbum == null) {
			scrollAlbum = new JScrollPane();
			scrollAlbum.setViewportView(getTableAlbum());
		}
		return scrollAlbum;
	}
	
	/**This method initializes the scroll for genre panel
	 * @return javax.swing.JScrollPane*/
	private JScrollPane getScrollGenre(){
		if (scrollGenre == null) {
			scrollGenre = new JScrollPane();
			scrollGenre.setViewportView(getTableGenre());
		}
		return scrollGenre;
	}
	
	/**This method initializes the data for existing genres
	 * @param contents genres list*/
	public void setTableGenre(Object[][] contents){
		Object[] rows={Lang.get("Organizer.Table.Genre")};
		TableModel repl=new OrganiserTableModel(contents,rows,new Integer[0]);
		getTableGenre().setModel(repl);
		getTableGenre().setDefaultRenderer(getTableGenre().getColumnClass(0), RowRenderer);
	}

	/**This method initializes the panel for song table
	 * @return javax.swing.JScrollPane*/
	private JScrollPane getScrollSongs() {
		if (scrollSongs == null) {
			scrollSongs = new JScrollPane();
			scrollSongs.setViewportView(getTableSongs());
		}
		return scrollSongs;
	}

	/**This method initializes the album table
	 * @return javax.swing.JTable*/
	private JTable getTableAlbum() {
		if (tableAlbum == null) {
			tableAlbum = new JTable();
			tableAlbum.setColumnSelectionAllowed(false);
			tableAlbum.setName("ALBUM");
			EnhancedListSelectionModel selection=new EnhancedListSelectionModel(tableAlbum);
			selection.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);		
			selection.addListSelectionListener(Interface);		//Add List Selection to Filter Object
			tableAlbum.addMouseListener(Interface);
			tableAlbum.addKeyListener(Interface);
			tableAlbum.setDragEnabled(true);
			tableAlbum.setTransferHandler(Dragger);
		}
		return tableAlbum;
	}
	
	/**Plot Album table with titles and artists
	 * @param contents album data*/
	public void setTableAlbum(Object[][] contents){
		Object[] rows={Lang.get("Organizer.Table.Album")};
		TableModel repl=new OrganiserTableModel(contents,rows,new Integer[0]);
		getTableAlbum().setModel(repl);
		getTableAlbum().setDefaultRenderer(getTableAlbum().getColumnClass(0), RowRenderer);
	}

	/** This method initializes the genre table
	 * @return javax.swing.JTable*/
	private JTable getTableGenre() {
		if (tableGenre == null) {
			tableGenre = new JTable();
			tableGenre.setColumnSelectionAllowed(false);
			tableGenre.setName("GENRE");
			EnhancedListSelectionModel  selection=new EnhancedListSelectionModel(tableGenre);
			selection.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);		
			selection.addListSelectionListener(Interface);		//Add List Selection to Filter Object
			tableGenre.addMouseListener(Interface);
			tableGenre.addKeyListener(Interface);
			tableGenre.setDragEnabled(true);
			tableGenre.setTransferHandler(Dragger);
		}
		return tableGenre;
	}
	
	/** This method initializes the song table
	 * @return javax.swing.JTable*/
	private JTable getTableSongs() {
		if (tableSongs == null) {
			tableSongs = new JTable();
			tableSongs.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			tableSongs.setName("SONGS");
			EnhancedListSelectionModel selection=new EnhancedListSelectionModel(tableSongs);
			selection.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);		
			selection.addListSelectionListener(Interface);		//Add List Selection to Filter Object
			tableSongs.addMouseListener(Interface);
			tableSongs.setDragEnabled(true);
			tableSongs.setTransferHandler(Dragger);
		}
		return tableSongs;
	}

	/** This method plots a new song table
	 * @param contents new song table*/
	public void setTableSongs(Object[][] contents,int cols){
		// SONG_TIME (3), SONG_RATING (7) and SONG_FILE (8) must match "Time", "Rating" and "file"
		// in Interact.Songs. The editor and renderers are reapplied because setModel recreates the
		// columns.
		TableModel repl=new OrganiserTableModel(Manager,contents,cols,new Integer[] {SONG_RATING});
		getTableSongs().setModel(repl);
		getTableSongs().getColumnModel().getColumn(SONG_TIME).setCellRenderer(TimeElapsedRenderer);
		getTableSongs().getColumnModel().getColumn(SONG_RATING).setCellEditor(new RatingCellEditor());
		getTableSongs().getColumnModel().getColumn(SONG_RATING).setCellRenderer(RatingRenderer);
		getTableSongs().setDefaultRenderer(getTableSongs().getColumnClass(0), RowRenderer);
	}

	/**This method initializes the player panel
	 * @return javax.swing.JPanel*/
	private JPanel getPanelPlayer() {
		if (panelPlayer == null) {
			panelPlayer = new JPanel();
		}
		return panelPlayer;
	}
	
	/**This method initializes the toolbar  for window panel
	 * @return javax.swing.JPanel*/
	private JPanel getPanelWindow(){
		if(panelWindow==null){
			panelWindow = new JPanel();
			panelWindow.setLayout(new BoxLayout(getPanelWindow(), BoxLayout.Y_AXIS));
			panelWindow.add(Box.createVerticalGlue());
			panelWindow.add(getIconResize());
		}
		return panelWindow;
	}

	/**This method initializes select status label
	 * @return javax.swing.JLabel*/
	private JLabel getLabelSelect(){
		if (labelSelect == null) {
			labelSelect = new JLabel();
			labelSelect.setText(Lang.get("Organizer.Status.Select"));
		}
		return labelSelect;
	}

	/**This method initializes runtime status label
	 * @return javax.swing.JLabel*/
	private JLabel getLabelRuntime() {
		if (labelRuntime == null) {
			labelRuntime = new JLabel();
			labelRuntime.setText(Lang.get("Organizer.Status.Runtime"));
		}
		return labelRuntime;
	}
	
	/**This method initializes songs status label
	 * @return javax.swing.JLabel*/
	private JLabel getLabelSongs() {
		if (labelSongs == null) {
			labelSongs = new JLabel();
			labelSongs.setText(Lang.get("Organizer.Status.Songs"));
		}
		return labelSongs;
	}
	
	/**This method initializes window resize image
	 * @return javax.swing.JLabel*/
	private JLabel getIconResize(){
		if(iconResize==null){
			iconResize=new JLabel(new ResizeIcon());
			iconResize.setOpaque(false);
			WindowSizeListener sizer=new WindowSizeListener(this);
			iconResize.addMouseListener(sizer);
			iconResize.addMouseMotionListener(sizer);
		}
		return iconResize;
	}
	
	/**This method initializes the selected status field
	 * @return javax.swing.JLabel*/
	private JLabel getStatusSelect() {
		if (statusSelect == null) {
			statusSelect = new JLabel();
			statusSelect.setText(SELECT_DEF);
		}
		return statusSelect;
	}
	
	/**updates selected label
	 * @param text status text*/
	public void setStatusSelect(String text){
		getStatusSelect().setText(text);
	}

	/**This method initializes the runtime status field
	 * @return javax.swing.JLabel*/
	private JLabel getStatusRuntime(){
		if (statusRuntime == null) {
			statusRuntime = new JLabel();
			statusRuntime.setText(RUNTIME_DEF);
		}
		return statusRuntime;
	}
	
	/**Update runtime status
	 * @param text status text*/
	public void setStatusRuntime(String text){
		getStatusRuntime().setText(text);
	}

	/**This method initializes the total songs status field
	 * @return javax.swing.JLabel
	 */
	private JLabel getStatusSongs() {
		if (statusSongs == null) {
			statusSongs = new JLabel();
			statusSongs.setText(SONGS_DEF);
		}
		return statusSongs;
	}
	
	/**Update Songs status 
	 * @param text status text*/
	public void setStatusSongs(String text){
		getStatusSongs().setText(text);
	}
	
	/**This method initializes the controls for current table
	 * @return javax.swing.JPanel*/
	private JPanel getControlCurrent(){
		if(panelCurrentControl==null){
			panelCurrentControl = new JPanel();
			panelCurrentControl.setLayout(new BoxLayout(getControlCurrent(), BoxLayout.X_AXIS));
			panelCurrentControl.add(getButtonShuffle(), null);
			panelCurrentControl.add(getButtonSave(), null);
			panelCurrentControl.add(getButtonRemove(), null);
			panelCurrentControl.add(getButtonClear(), null);
		}
		return panelCurrentControl;
	}
	
	/**This method initializes Current list shuffle button 
	 * @return javax.swing.JButton*/
	private JButton getButtonShuffle() {
		if (buttonShuffle == null) {
			buttonShuffle = new JButton();
			buttonShuffle.setToolTipText(Lang.get("Organizer.Control.Shuffle"));
			buttonShuffle.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Control-Shuffle"))));
			buttonShuffle.setName("CONTROL.SHUFFLE");
			buttonShuffle.addActionListener(Interface);
		}
		return buttonShuffle;
	}
	
	/**This method initializes Current list remove button
	 * @return javax.swing.JButton*/
	private JButton getButtonRemove(){
		if (buttonRemove == null){
			buttonRemove = new JButton();
			buttonRemove.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Control-Remove"))));
			buttonRemove.setToolTipText(Lang.get("Organizer.Control.Remove"));
			buttonRemove.setName("CONTROL.REMOVE");
			buttonRemove.addActionListener(Interface);
		}
		return buttonRemove;
	}
	
	/**This method initializes Playlist delete button
	 * @return javax.swing.JButton*/
	private JButton getButtonDelete(){
		if(buttonDelete==null){
			buttonDelete=new JButton();
			buttonDelete.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Control-Delete"))));
			buttonDelete.setToolTipText(Lang.get("Organizer.Control.Delete"));
			buttonDelete.setName("CONTROL.DELETE");
			buttonDelete.addActionListener(Interface);
		}
		return buttonDelete;
	}
	
	/**This method initializes Current list clear button 
	 * @return javax.swing.JButton*/
	private JButton getButtonClear() {
		if (buttonClear == null) {
			buttonClear = new JButton();
			buttonClear.setToolTipText(Lang.get("Organizer.Control.Clear"));
			buttonClear.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Control-Clear"))));
			buttonClear.setName("CONTROL.CLEAR");
			buttonClear.addActionListener(Interface);
		}
		return buttonClear;
	}
	
	/**This method initializes Current list  save button
	 * @return javax.swing.JButton*/
	private JButton getButtonSave() {
		if (buttonSave == null) {
			buttonSave = new JButton();
			buttonSave.setToolTipText(Lang.get("Organizer.Control.Save"));
			buttonSave.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Control-Save"))));
			buttonSave.setName("CONTROL.SAVE");
			buttonSave.addActionListener(Interface);
		}
		return buttonSave;
	}
	
	/**Inner class containing methods receiving MouseEvents,KeyEvents,WindowEvents and ActionEvents from Menu Controls*/
	public class Interact implements ActionListener,KeyListener,ListSelectionListener,MouseListener,WindowListener,UpdateListener{
		/**Handles filtering of song database on selected object and type*/
		private Map<String,String> Filter=new HashMap<String,String>();
		/**select current song table fields*/
		private final String[] Current={"Id","Title","Artist","Album","Time","Track","Genre","Date"};
		/**column titles for current list table*/
		private final String[] Current_Titles;
		/**initiate of storage keys for editable column widths*/
		private final String CurrentPrecusor="State.Organizer.Current.";
		/**select song table fields*/
		private final String[] Songs={"Title","Artist","Album","Time","Track","Genre","Date","Rating","file"};
		/**column titles for song table**/
		private String[] Songs_Titles;
		/**initiate storage keys for editable column widths*/
		private final String SongsPrecusor="State.Organizer.Songs.";
		/**true when setting filter from source*/
		boolean Initialise;
		
		/**create filter object*/
		public Interact(){
			//initiate column headers for current list table
			Current_Titles=new String[]{Lang.get("Organizer.Table.Playlist.Id"),Lang.get("Organizer.Table.Playlist.Title"),Lang.get("Organizer.Table.Playlist.Artist"),Lang.get("Organizer.Table.Playlist.Album"),Lang.get("Organizer.Table.Playlist.Time"),Lang.get("Organizer.Table.Playlist.Track"),Lang.get("Organizer.Table.Playlist.Genre"),Lang.get("Organizer.Table.Playlist.Date")};
			//initiate column headers for song table
			Songs_Titles=new String[]{Lang.get("Organizer.Table.Song.Title"),Lang.get("Organizer.Table.Song.Artist"),Lang.get("Organizer.Table.Song.Album"),Lang.get("Organizer.Table.Song.Time"),Lang.get("Organizer.Table.Song.Track"),Lang.get("Organizer.Table.Song.Genre"),Lang.get("Organizer.Table.Song.Date"),Lang.get("Organizer.Table.Song.Rating"),Lang.get("Organizer.Table.Song.File")};
			Initialise=false;
		}
		
		/**constant for column width state*/
		private static final String SIZE="Width.";
		/**constant for column position state*/
		private static final String POSITION="Position.";
		
		/**Plot new list of artists, albums and songs*/
		public void initTables(){
			updateLibrary();	//plot artist, albums, genre and song database tables
			updateCurrent();	//plot current table
			updatePlaylists();	//populate playlist tree
			// Column state is applied only after the tables have been populated above, because
			// setColumnState needs the columns to exist.
			setColumnState(getTableCurrent(),Current,Current_Titles,CurrentPrecusor);	//Populate current table column settings
			setColumnState(getTableSongs(),Songs,Songs_Titles,SongsPrecusor);			//Populate songs table column settings
			//Expand nodes of tree
			if(Boolean.parseBoolean(Global.get("State.Organizer.Playlist.Remote"))){
				getTreePlaylist().expandPath(listRemote);
			}
			if(Boolean.parseBoolean(Global.get("State.Organizer.Playlist.Local"))){
				getTreePlaylist().expandPath(listLocal);
			}
			if(Boolean.parseBoolean(Global.get("State.Organizer.Playlist.Smart"))){
				getTreePlaylist().expandPath(listSmart);
			}
			// The listener is registered last, so no host update arrives before the tables and
			// tree are first filled.
			Watcher.addUpdateListener(this);
		}
		
		/**Populate current list tab*/
		public void updateCurrent(){
			// While the frame is hidden the queue is not rebuilt. BlindUpdate is set instead, so
			// setVisible(true) performs the refresh when the window comes back.
			if(PlayerOrganiserFrame.this.Source.isVisible()){
				updateRenderers();
				//save column width
				List<Map<String, Object>> widths=getColumnState(getTableCurrent().getColumnModel());
				setTableCurrent(getOrganiserCurrent(),Current.length);
				//Reapply column width
				setColumnState(getTableCurrent().getColumnModel(), widths);
			}
			else{
				Logger.Info(CLASS+".Interact","updateCurrent",Lang.get("Organizer.Log.Skip.Current"));
				BlindUpdate=true;
			}
		}
		
		/**Populates filter tables and songs table*/
		public void updateLibrary(){
			updateLibrary("NONE");
		}
		
		/**Populates filter tables and songs table according to user selection*/
		public void updateLibrary(String ident){
			// Initialise stays true while the tables are rebuilt. The selections made by
			// setSelection then fire valueChanged without re-entering updateFilter and
			// updateLibrary.
			Initialise=true;
			//Update results populating artists, album and genre tables
			if(!ident.equals(getTableAlbum().getName())){
				setTableAlbum(Manager.getOrganiserAlbum(Filter,Lang.get("Organizer.Filter.Album"),Lang.get("Organizer.Filter.Unknown")));
				//Re-select previous selection on return if case
				setSelection(getTableAlbum(),getTableAlbum().getName());
			}
			if(!ident.equals(getTableArtist().getName())){
				setTableArtist(Manager.getOrganiserArtist(Filter,Lang.get("Organizer.Filter.Artist"),Lang.get("Organizer.Filter.Unknown")));
				//Re-select previous selection on return if case
				setSelection(getTableArtist(),getTableArtist().getName());
			}
			if(!ident.equals(getTableGenre().getName())){
				setTableGenre(Manager.getOrganiserGenre(Filter,Lang.get("Organizer.Filter.Genre"),Lang.get("Organizer.Filter.Unknown")));
				//Re-select previous selection on return if case
				setSelection(getTableGenre(),getTableGenre().getName());
			}
			//Update songs table
			//save column width
			List<Map<String, Object>> widths=getColumnState(getTableSongs().getColumnModel());
			setTableSongs(Manager.getOrganiserSongs(Filter),Songs.length);
			//Reapply column width
			setColumnState(getTableSongs().getColumnModel(), widths);
			//Update status bar
			//Set number of songs in list
			//Set runtime of songs in list
			setPanelStatus(Manager.getOrganiserStatus(Filter));
			Initialise=false;
		}
		
		/**Populates filter tables and songs table according user search criteria
		 * @param fields  sql column identifiers to include in ResultSet
		 * @param criteria sql where statement to filter ResultSet*/
		public void updateLibrary(String fields,String criteria) {
			Initialise=true;
			// A text search discards the artist, album and genre filter. The filter tables are
			// therefore rebuilt unfiltered with their first row selected, and only the songs table
			// and status bar reflect fields and criteria.
			Filter=new HashMap<String,String>();
			setTableAlbum(Manager.getOrganiserAlbum(Filter,Lang.get("Organizer.Filter.Album"),Lang.get("Organizer.Filter.Unknown")));
			setSelection(getTableAlbum(),getTableAlbum().getName());
			setTableArtist(Manager.getOrganiserArtist(Filter,Lang.get("Organizer.Filter.Artist"),Lang.get("Organizer.Filter.Unknown")));
			setSelection(getTableArtist(),getTableArtist().getName());
			setTableGenre(Manager.getOrganiserGenre(Filter,Lang.get("Organizer.Filter.Genre"),Lang.get("Organizer.Filter.Unknown")));
			setSelection(getTableGenre(),getTableGenre().getName());
			//save column width
			List<Map<String, Object>> widths=getColumnState(getTableSongs().getColumnModel());
			setTableSongs(Manager.getOrganiserSongs(fields,criteria),Songs.length);
			//Reapply column width
			setColumnState(getTableSongs().getColumnModel(), widths);
			setPanelStatus(Manager.getOrganiserStatus(fields,criteria));
			Initialise=false;
		}
		
		/**group flag for locally sourced playlists*/
		private static final String LIST_LOCAL="LOCAL";
		/**group flag for remotely sourced playlists*/
		private static final String LIST_REMOTE="REMOTE";
		/**group flag for smart playlists*/
		private static final String LIST_SMART="SMART";
		/**group flag for decade playlists*/
		private static final String LIST_DECADE="DECADE";
		/**node flag for favorites playlists*/
		private static final String LIST_FAVORITE="FAVORITES";
		/**node flag for artists favorite*/
		private static final String SMART_ARTIST="ARTIST";
		/**node flag for album favorite*/
		private static final String SMART_ALBUM="ALBUM";
		/**node flag for genre favorite*/
		private static final String SMART_GENRE="GENRE";
		/**node flag for song favorite*/
		private static final String SMART_SONG="SONGS";
		/**node flag for rating favorite*/
		private static final String SMART_RATING="RATING";
		/**Tree path for remote playlists*/
		private TreePath listRemote;
		/**Tree path for local playlists*/
		private TreePath listLocal;
		/**Tree path for smart playlists*/
		private TreePath listSmart;
		
		/**Populate tree path array with playlist objects*/
		public void updatePlaylists(){
			LyraMutableTreeNode root=new LyraMutableTreeNode();
			LyraMutableTreeNode remote=new LyraMutableTreeNode(Lang.get("Organizer.Playlists.Remote"),LIST_REMOTE);
			LyraMutableTreeNode local=new LyraMutableTreeNode(Lang.get("Organizer.Playlists.Local"),LIST_LOCAL);
			LyraMutableTreeNode smart=new LyraMutableTreeNode(Lang.get("Organizer.Playlists.Smart"),LIST_SMART);
			LyraMutableTreeNode decade=new LyraMutableTreeNode(Lang.get("Organizer.Playlists.Smart.Decade"),LIST_DECADE);
			LyraMutableTreeNode favs=new LyraMutableTreeNode(Lang.get("Organizer.Playlists.Smart.Favorite"),LIST_FAVORITE);
			smart.add(decade);
			smart.add(favs);
			favs.add(new LyraMutableTreeNode(Lang.get("Organizer.Playlists.Smart.Favorite.Artist"),LIST_FAVORITE,SMART_ARTIST));
			favs.add(new LyraMutableTreeNode(Lang.get("Organizer.Playlists.Smart.Favorite.Album"),LIST_FAVORITE,SMART_ALBUM));
			favs.add(new LyraMutableTreeNode(Lang.get("Organizer.Playlists.Smart.Favorite.Genre"),LIST_FAVORITE,SMART_GENRE));
			favs.add(new LyraMutableTreeNode(Lang.get("Organizer.Playlists.Smart.Favorite.Song"),LIST_FAVORITE,SMART_SONG));
			favs.add(new LyraMutableTreeNode(Lang.get("Organizer.Playlists.Smart.Favorite.Rating"),LIST_FAVORITE,SMART_RATING));
			List<String> playlist_remote=Info.getPlaylist();
			Collections.sort(playlist_remote);
			for(String name:playlist_remote){
				LyraMutableTreeNode child =new LyraMutableTreeNode(name,LIST_REMOTE,name);
				remote.add(child);
			}
			List<String> playlist_local=Manager.getOrganiserPlaylists();
			for(String name:playlist_local){
				LyraMutableTreeNode child =new LyraMutableTreeNode(name,LIST_LOCAL,name);
				local.add(child);
			}
			List<String>playlist_decade=Manager.getPlaylistDecade();
			for(String name:playlist_decade){
				LyraMutableTreeNode child =new LyraMutableTreeNode(name,LIST_DECADE,name);
				decade.add(child);
			}
			//Capture expansion state
			boolean state_remote=(listRemote!=null)?getTreePlaylist().isExpanded(listRemote):false;
			boolean state_local=(listLocal!=null)?getTreePlaylist().isExpanded(listLocal):false;
			boolean state_smart=(listSmart!=null)?getTreePlaylist().isExpanded(listSmart):false;
			//Populate paths
			Object[]arr_remote={root,remote};
			Object[]arr_local={root,local};
			Object[]arr_smart={root,smart};
			// The paths are rebuilt from the new nodes so that initTables, getOrganiserState and
			// the restore below all refer to the current tree.
			listRemote=new TreePath(arr_remote);
			listLocal=new TreePath(arr_local);
			listSmart=new TreePath(arr_smart);
			//Reconstruct tree
			root.add(remote);
			root.add(local);
			root.add(smart);
			//Replace tree
			setTreePlaylist(root);
			//Restore expansion
			if(state_remote){
				getTreePlaylist().expandPath(listRemote);
			}
			if(state_local){
				getTreePlaylist().expandPath(listLocal);
			}
			if(state_smart){
				getTreePlaylist().expandPath(listSmart);
			}
		}

		/**update player to show new song information, status and renderers*/
		public void updateRenderers(){
			//Copy state record
			String s_active=Info.getState().get("song");
			//set row position renderer properties
			Integer i_active=(s_active!=null)?Integer.valueOf(s_active):null;
			CurrentRowRenderer.setActive(i_active);
			CurrentPositionRenderer.setActive(i_active);
			CurrentTimeElapsedRenderer.setActive(i_active);
			//Scroll to active song
			if((i_active!=null)&&(getTableCurrent().getSelectedRowCount()<1)){
				getTableCurrent().scrollRectToVisible(getTableCurrent().getCellRect(i_active, 0, true));
			}
			else if(getTableCurrent().getSelectedRow()>=0){
				//Scroll to localised re-sort
				getTableCurrent().scrollRectToVisible(getTableCurrent().getCellRect(getTableCurrent().getSelectedRow(),0,true));
			}
		}
		
		/**Returns a dataset for all songs in current playlist
		 * @return playlist dataset*/
		public String[][] getOrganiserCurrent(){
			List<Map<String,String>>playlist=Info.getCurrent();
			String [][] dataset=new String[playlist.size()][Current.length];
			for(int rCount=0;rCount<playlist.size();rCount++){
				Map<String,String>record=playlist.get(rCount);
				for(int cCount=0;cCount<Current.length;cCount++){
					dataset[rCount][cCount]=record.get(Current[cCount]);
				}
			}
			return dataset;
		}
		
		/**Set values for column widths, position and window properties*/
		public void getOrganiserState(JFrame source){
			if(!Lyra.StateSave){
				return;
			}
			//save origin and size; don't save if maximised or minimised!
			if(source.getState()==JFrame.NORMAL){
				Global.put("State.Organizer.Window.XCoord",Integer.toString((int) source.getLocationOnScreen().getX()));
				Global.put("State.Organizer.Window.YCoord",Integer.toString((int) source.getLocationOnScreen().getY()));
				Global.put("State.Organizer.Window.Width",Integer.toString(source.getWidth()));
				Global.put("State.Organizer.Window.Height",Integer.toString(source.getHeight()));
			}
			// The iconified state is never stored, so a restart does not open minimised.
			if(source.getState()!=JFrame.ICONIFIED){
				Global.put("State.Organizer.Window.State",Integer.toString(source.getState()));
			}
			Global.put("State.Organizer.Split.Global",Integer.toString(getSplitGlobal().getDividerLocation()));
			if(getSplitLibrary() instanceof JSplitPane){
				Global.put("State.Organizer.Split.Library",Integer.toString(((JSplitPane) getSplitLibrary()).getDividerLocation()));
			}
			if(getSplitLists() instanceof JSplitPane){
				Global.put("State.Organizer.Split.Lists",Integer.toString(((JSplitPane) getSplitLists()).getDividerLocation()));
			}
			getColumnState(getTableCurrent(),Current,CurrentPrecusor);
			getColumnState(getTableSongs(),Songs,SongsPrecusor);
			Global.put("State.Organizer.Search.Display",Boolean.toString(getBarSearch().isVisible()));
			//Expansion
			Global.put("State.Organizer.Playlist.Remote",Boolean.toString(getTreePlaylist().isExpanded(listRemote)));
			Global.put("State.Organizer.Playlist.Local",Boolean.toString(getTreePlaylist().isExpanded(listLocal)));
			Global.put("State.Organizer.Playlist.Smart",Boolean.toString(getTreePlaylist().isExpanded(listSmart)));
			// Only keys under these two prefixes are written back to the settings store.
			Manager.updateSettings(Global, "State.Organizer.");
			Manager.updateSettings(Global, "State.Compact.");
		}		
		
		/**Method saves column position and width for software session
		 * @param table table from where to get column properties
		 * @param names array of column names
		 * @param precursor variable portion of base identifier*/
		public void getColumnState(JTable table,String[] names,String precursor){
			TableColumnModel column=table.getColumnModel();
			//save table column width
			for(int count=0;count<column.getColumnCount()&&count<names.length;count++){
				//convert view id to model id
				int conv=table.convertColumnIndexToView(count);
				Global.put(precursor+SIZE+names[count],Integer.toString(column.getColumn(conv).getWidth()));
				Global.put(precursor+POSITION+names[count],Integer.toString(conv));
			}
		}
		
		/**Returns a list of map containing column attributes reflecting current state of column attributes
		 * @param model model to interrogate for properties
		 * @return current model state*/
		public List<Map<String,Object>>getColumnState(TableColumnModel model){
			List<Map<String,Object>>pass=new LinkedList<Map<String,Object>>();
			for(int count =0;count<model.getColumnCount();count++){
				TableColumn column=model.getColumn(count);
				Map<String,Object>values=new HashMap<String,Object>();
				values.put("Width",column.getWidth());
				values.put("Index", column.getModelIndex());
				values.put("Title", column.getHeaderValue());
				pass.add(values);
			}
			return pass;
		}
		
		/**Changes column index and column width transparently
		 * @param table table to be affected
		 * @param names names of columns (according to state attributes)
		 * @param titles array of column names
		 * @param precursor variable portion of base identifier*/
		public void setColumnState(JTable table,String[] names,String[] titles,String precursor){
			TableColumnModel model=table.getColumnModel();
			//hashmap register column view position and column model index
			Map<Integer, Integer> relate=new HashMap<Integer, Integer>();
			//map adhoc table columns with Global settings
			for(int count=0;count<names.length;count++){
				// Restores the saved view order without moving columns. relate maps a saved view
				// position to a model index, read from "<precursor>Position.<name>" keys. If two
				// names saved the same position, the later name in the array wins.
				if(Global.containsKey(precursor+POSITION+names[count])){
					relate.put(Integer.parseInt(Global.get(precursor+POSITION+names[count])),count);
				}
			}
			//update column settings according to Global settings
			for(int count:relate.keySet()){
				if(Global.containsKey(precursor+SIZE+names[count])){
					TableColumn column=model.getColumn(count);
					column.setModelIndex(relate.get(count));
					column.setHeaderValue(titles[relate.get(count)]);
					column.setPreferredWidth(Integer.parseInt(Global.get(precursor+SIZE+names[relate.get(count)])));
				}
			}
		}
		
		/**Replaces column properties
		 * @param model model whose columns should be replaced
		 * @param prefs column attributes*/
		public void setColumnState(TableColumnModel model,List<Map<String,Object>>prefs){
			// JTable.setModel rebuilds the default columns. This restores the widths, model-index
			// mapping and titles captured just before. If the column count changed in between,
			// nothing is restored and the new defaults stay.
			if(model.getColumnCount()!=prefs.size()){
				return;
			}
			for(int count=0;count<prefs.size();count++){
				TableColumn column=model.getColumn(count);
				Map<String,Object>values=prefs.get(count);
				if(values.get("Width") instanceof Integer){
					column.setPreferredWidth((Integer) values.get("Width"));
				}
				if(values.get("Index") instanceof Integer){
					column.setModelIndex((Integer) values.get("Index"));
				}
				column.setHeaderValue(values.get("Title"));
			}
		}
		
		/**Set users selection
		 * @param current reclaim selection here
		 * @param key map key against which to find user selection*/
		public void setSelection(JTable current,String key){
			// Filter rules: a null value means the "Unknown" entry, which is taken to be row 1. A
			// missing key selects row 0, the header entry that clears the filter. Any other value
			// selects the row with matching text in column 0. The table needs enough rows for the
			// chosen index, since addRowSelectionInterval rejects rows out of range.
			if(Filter.containsKey(key)){
				if(Filter.get(key)==null){
					current.addRowSelectionInterval(1,1);
					return;
				}
				for(int row=0;row<current.getRowCount();row++){
					String cell=current.getValueAt(row,0).toString();
					if(cell.equals(Filter.get(key))){
						current.addRowSelectionInterval(row,row);
						current.scrollRectToVisible(current.getCellRect(row,0,true));
						return;
					}
				}
			}
			//No stored selection found, select the first row
			current.addRowSelectionInterval(0,0);
		}

		/**Button event listener for player organiser queue and playlist buttons*/
		@Override
		public void actionPerformed(ActionEvent evt){
			if(evt.getSource() instanceof JButton){
				String ident=((JButton) evt.getSource()).getName();
				if(ident.equals(getButtonShuffle().getName())){
					Lists.shuffleCurrent();
				}
				else if(ident.equals(getButtonClear().getName())){
					Lists.clearCurrent();
				}
				else if(ident.equals(getButtonRemove().getName())){
					Lists.clearCurrent(getTableCurrent().getSelectedRows());
				}
				else if(ident.equals(getButtonSave().getName())){
					Set<String> local=Manager.getPlaylistLocal();
					Set<String> remote=new TreeSet<String>(Info.getPlaylist());
					// The last.fm option is offered unless the stored session is "0".
					boolean integrate=!Global.get("LastDotFm.Session").equals("0");
					PlaylistSaveDialog.PlaylistSave details=PlaylistSaveDialog.getVerdict(Lang,local,remote,integrate,Source);
					//Save current to local database
					if(details.isLocal()&&details.getName()!=null){
						// Saving locally overwrites: an existing playlist with the same name is
						// deleted before it is inserted again with the current queue.
						Manager.deletePlaylistLocal(details.getName());
						Manager.insertPlaylistLocal(details.getName());
						Manager.insertPlaylistSong(details.getName(), Info.getCurrent());
						if(details.isService()){
							Demarcation deploy=Demarcation.getInstance(Logger, Global, Lang);
							deploy.transmitPlaylistCreate(Info.getCurrent(), details.getName());
						}
						// The tree refresh is deferred to the event queue, after this handler
						// returns.
						SwingUtilities.invokeLater(new Runnable(){
							@Override
							public void run(){
								updatePlaylists();
							}
						});
					}else if(details.getName()!=null&&Enabled.contains(Terminus.PROTOCOL.get("Playlist.Save"))){
						Lists.saveRemote(details.getName());
					}
				}
				else if(ident.equals(getButtonDelete().getName())&&getTreePlaylist().getSelectionPath()!=null&&getTreePlaylist().getSelectionPath().getLastPathComponent() instanceof LyraMutableTreeNode){
					LyraMutableTreeNode select=(LyraMutableTreeNode) getTreePlaylist().getSelectionPath().getLastPathComponent();
					if(select.getGroup()!=null&&select.getName()!=null){
						//Initiate deletion
						if(select.getGroup().equals(LIST_REMOTE)&&Enabled.contains(Terminus.PROTOCOL.get("Playlist.Remove"))){
							Lists.removeRemote(select.getName());
						}
						else if(select.getGroup().equals(LIST_LOCAL)){
							Manager.deletePlaylistLocal(select.getName());
							SwingUtilities.invokeLater(new Runnable(){
								@Override
								public void run(){
									updatePlaylists();
								}
							});
						}
					}
				}
			}
		}

		/**Refresh Current list in event of an Updater event*/
		@Override
		public void hostUpdated(UpdateEvent update){
			// Every branch is posted with invokeLater, so the Swing tables and tree are only
			// touched on the event dispatch thread. A player-only change repaints the highlight
			// without rebuilding the queue.
			if(update.isPlayer()&&(!update.isCurrent())){
				SwingUtilities.invokeLater(new Runnable(){
					@Override
					public void run(){
						//Render row colour when selected
						updateRenderers();
						getTableCurrent().repaint();
					}
				});	
			}
			if(update.isCurrent()){
				SwingUtilities.invokeLater(new Runnable(){
					@Override
					public void run(){
						updateCurrent();		
					}
				});
			}
			// The library is not reloaded while the host state reports "updating_db".
			if(update.isDatabase()&&Info.getState().get(Terminus.UPDATING)==null){
				SwingUtilities.invokeLater(new Runnable(){
					@Override
					public void run(){
						updateLibrary();
					}
				});
			}
			if(update.isPlaylist()){
				SwingUtilities.invokeLater(new Runnable(){
					@Override
					public void run(){
						updatePlaylists();
					}
				});
			}
		}
		
		/**Filter songs table on selection of artist, album or genre*/
		@Override
		public void valueChanged(ListSelectionEvent e){
			// Selection changes caused by updateLibrary itself are ignored here, and so are
			// intermediate adjusting events.
			if(Initialise){
				return;
			}
			if(!e.getValueIsAdjusting()){
				if(e.getSource() instanceof EnhancedListSelectionModel){
					EnhancedListSelectionModel model=(EnhancedListSelectionModel) e.getSource();
					String ident=model.getName();
					// A selection in a filter table re-filters the library. A selection in the
					// songs table only recounts the status bar.
					if(!ident.equals(getTableSongs().getName())){
						updateFilter(model, ident);
					}
					else{
						//Update status bar
						updateStatus();
					}
				}
			}
		}
		
		/**Update status bar when songs selection changes*/
		private void updateStatus(){
			Map<String,String>status=Manager.getOrganiserStatus(Filter);
			int selected=getTableSongs().getSelectedRowCount();
			int playtime=0;
			status.put("Selected",Integer.toString(selected));
			if(selected>0){
				OrganiserTableModel model=(OrganiserTableModel) getTableSongs().getModel();
				for(int curr:getTableSongs().getSelectedRows()){
					// Sums the SONG_TIME column (seconds) over the selected rows. Example: two
					// songs of 200 s and 185 s put Runtime "385", which setPanelStatus shows as 0,
					// 06 and 25.
					playtime+=Integer.parseInt(model.getValueAt(getTableSongs().convertRowIndexToView(curr), SONG_TIME).toString());
				}
				status.put("Runtime",Integer.toString(playtime));
				//Update Logger panel
				Logger.Info(CLASS+".Interact", "updateStatus", Lang.get("Organizer.Log.Select.Status").replaceAll("MSONGS", status.get("Selected")).replaceAll("MPLAYTIME", status.get("Runtime")));
			}
			setPanelStatus(status);
		}
		
		/**User has selected an item from an artist, album or genre table
		 * @param model model describing list selection list
		 * @param ident table name*/
		private void updateFilter(EnhancedListSelectionModel model,String ident){
			//Update songs database with new parameters taken from selection
			if(!model.isSelectionEmpty()){
				//Get Selection List and isolated selected items
				JTable source=model.getSource();
				//Generate SQL WHERE clause depending on selection
				String pass=null;
				// The tables use single selection, so this loop yields the one selected value.
				// With more rows, the last one would win.
				for(int index:source.getSelectedRows()){
					pass=(source.getValueAt(index, 0)!=null)?source.getValueAt(index, 0).toString():null;
				}
				if(pass!=null){
					Logger.Info(CLASS+".Interact","updateFilter",Lang.get("Organizer.Log.Select.Filter").replace("MELEMENT", pass).replace("MTYPE", ident));
					// An "Unknown" pick is stored as a null filter value, a header pick removes
					// the key, and any other pick filters on that exact text.
					if(pass.equals(Lang.get("Organizer.Filter.Unknown"))){
						//Null filter can only apply if user select 'Unknown' genre, album or artist
						Filter.put(ident, null);
					}
					else if(pass.equals(Lang.get("Organizer.Filter.Genre"))||pass.equals(Lang.get("Organizer.Filter.Artist"))||pass.equals(Lang.get("Organizer.Filter.Album"))){
						//If user click 'Genre', 'Artist' or 'Album' then remove filter
						Filter.remove(ident);
					}
					else{
						//Append SQL HashMap
						Filter.put(ident,pass);
					}
				}
				else{
					Filter.remove(ident);
				}
			}
			else{
				Filter.remove(ident);
			}
			updateLibrary(ident);		//Refresh Song
		}

		/**Attempts to close window by method invoced elsewhere*/
		@Override
		public void windowClosing(WindowEvent e) {
			if(e.getSource() instanceof JFrame){
				JFrame source=(JFrame) e.getSource();
				// The frame uses DO_NOTHING_ON_CLOSE, so this handler performs the close. It saves
				// window and column state first, then shuts the application down.
				getOrganiserState(source);
				Lyra.closeApplication(Source);
			}
		}
		
		/**Hide when tray icon instance	exsits*/
		@Override
		public void windowIconified(WindowEvent evt){
			if(evt.getSource() instanceof JFrame){
				if(LyraTrayIcon.isInstanced()){
					JFrame source=(JFrame) evt.getSource();
					// With a tray icon, minimising hides the frame instead. The state is reset to
					// normal first, so showing it again from the tray brings back an un-minimised
					// window.
					source.setState(JFrame.NORMAL);
					source.setVisible(false);
				}
			}
		}

		/**empty override*/
		@Override
		public void windowClosed(WindowEvent e) {}

		@Override
		public void windowActivated(WindowEvent e) {}

		@Override
		public void windowDeactivated(WindowEvent e) {}

		@Override
		public void windowDeiconified(WindowEvent e){}

		@Override
		public void windowOpened(WindowEvent e){}

		/**Process mouse click from Album, Artist and Genre Tables*/
		@Override
		public void mouseClicked(MouseEvent e){
			if(e.getClickCount()==2&&e.getSource() instanceof JTable){
				JTable caller=(JTable) e.getSource();
				//songs table double click adds selection to current list
				if(caller.getName().equals(getTableSongs().getName())){
					if(getTableSongs().getSelectedRowCount()>0) {
						//Add selected to Current list
						List<String>pass=new LinkedList<String>();
						for(int index:getTableSongs().getSelectedRows()){
							// JTable.getValueAt takes view columns, and the file column (the last
							// Songs entry) may have been moved. Its model index is therefore
							// converted to the current view position.
							pass.add(getTableSongs().getValueAt(index,getTableSongs().convertColumnIndexToView(Songs.length-1)).toString());
						}
						Lists.addCurrent(pass);
					}
				}
				else if(caller.getSelectedRow()>=0&&caller.getValueAt(caller.getSelectedRow(),0)!=null){
					String value=caller.getValueAt(caller.getSelectedRow(),0).toString();
					//trap 'Unknown' option on mouse click
					if(value.equals(Lang.get("Organizer.Filter.Unknown"))){
						return;
					}
					else if(caller.getName().equals(getTableAlbum().getName())){
						//post double click select to current list
						if(value.equals(Lang.get("Organizer.Filter.Album"))){
							return;
						}
						// The first click already put this selection into Filter through
						// valueChanged, so the double click adds whatever Filter currently
						// describes.
						Lists.addCurrentAlbum(Filter);					//Load songs from Current filter with Album in Filter
					}
					else if(caller.getName().equals(getTableArtist().getName())){
						if(value.equals(Lang.get("Organizer.Filter.Artist"))){
							return;
						}
						Lists.addCurrentArtist(Filter);					//Load songs from Current filter with Artist in Filter
					}
					else if(caller.getName().equals(getTableGenre().getName())){
						if(value.equals(Lang.get("Organizer.Filter.Genre"))){
							return;
						}
						Lists.addCurrentGenre(Filter);					//Load songs from Current filter with Genre in Filter
					}
					else if(caller.getName().equals(getTableCurrent().getName())){
						//double click on playlist to change song
						Control.playStart(caller.getSelectedRow());
					}
				}
			}
			else if(e.getClickCount()==2&&e.getSource() instanceof JTree){
				JTree source=(JTree) e.getSource();
				if(source.getSelectionPath()==null||!(source.getSelectionPath().getLastPathComponent() instanceof LyraMutableTreeNode)){
					return;
				}
				LyraMutableTreeNode  node=(LyraMutableTreeNode) source.getSelectionPath().getLastPathComponent();
				// Double-clicking a leaf loads its playlist. Group nodes have no name and are
				// ignored, and favourites are told apart by their node name.
				if(node.getName()!=null&&node.getGroup()!=null){
					if(node.getGroup().equals(LIST_LOCAL)){
						Lists.loadLocal(Manager.getPlaylistLocal(node.getName()));
					}
					else if(node.getGroup().equals(LIST_REMOTE)){
						Lists.loadRemote(node.getName());
					}
					else if(node.getGroup().equals(LIST_DECADE)){
						Lists.loadLocal(Manager.getPlaylistDecade(node.getName()));
					}
					else if(node.getGroup().equals(LIST_FAVORITE)&&node.getName().equals(SMART_ARTIST)){
						Lists.loadLocal(Manager.getPlaylistFArtist());
					}
					else if(node.getGroup().equals(LIST_FAVORITE)&&node.getName().equals(SMART_ALBUM)){
						Lists.loadLocal(Manager.getPlaylistFAlbum());
					}
					else if(node.getGroup().equals(LIST_FAVORITE)&&node.getName().equals(SMART_GENRE)){
						Lists.loadLocal(Manager.getPlaylistFGenre());
					}
					else if(node.getGroup().equals(LIST_FAVORITE)&&node.getName().equals(SMART_SONG)){
						Lists.loadLocal(Manager.getPlaylistFSong());
					}
					else if(node.getGroup().equals(LIST_FAVORITE)&&node.getName().equals(SMART_RATING)){
						Lists.loadLocal(Manager.getPlaylistFRating());
					}
				}
			}
		}
		
		/**Empty override*/
		@Override
		public void mouseEntered(MouseEvent e){}
		
		/**Empty override*/
		@Override
		public void mouseExited(MouseEvent e){}
		/**Empty override*/
		@Override
		public void mousePressed(MouseEvent e){}
		/**Empty override*/
		@Override
		public void mouseReleased(MouseEvent e){}
		
		/**Processes keypress from album, artist and genre tables
		 * Process list selection data types from database library*/
		@Override
		public void keyPressed(KeyEvent evt){
			if(evt.getSource() instanceof JTable){
				JTable source=(JTable) evt.getSource();
				if(source.getModel() instanceof OrganiserTableModel){
					OrganiserTableModel model=(OrganiserTableModel) source.getModel();
					int code=evt.getKeyCode();
					//clear current selection on escape
					if(evt.getKeyCode()==KeyEvent.VK_ESCAPE){
						source.getSelectionModel().setSelectionInterval(0,0);
						model.clearFindFirst();
						source.scrollRectToVisible(source.getCellRect(0, 0, true));
					}//fetch first occurrence of isolated key character
					else if((code>=KeyEvent.VK_A&&code<=KeyEvent.VK_Z)||(code>=KeyEvent.VK_0&&code<=KeyEvent.VK_9)){
						int row=model.charFindFirst(0, evt.getKeyChar());
						source.getSelectionModel().setSelectionInterval(row, row);
						source.scrollRectToVisible(source.getCellRect(row, 0, true));
					}//remove character from search string
					else if(code==KeyEvent.VK_BACK_SPACE){
						int row=model.chopFindFirst(0);
						source.getSelectionModel().setSelectionInterval(row, row);
						source.scrollRectToVisible(source.getCellRect(row, 0, true));
					}
				}
			}
		}
		
		/**Empty override*/
		@Override
		public void keyReleased(KeyEvent evt){}
		
		/**Empty override*/
		@Override
		public void keyTyped(KeyEvent evt){}
	}
	
	/**Controller managing Drag/Drop of Artist, Album and Genre data*/
	private class SourceDragger extends TransferHandler{

		@Override
		public int getSourceActions(JComponent comp) {
			// Library tables allow copy or move, but exportDone never removes anything from the
			// source table.
			return COPY_OR_MOVE;
		}
		
		@Override
		/**Populates a transferable object with drag source data
		 * @param comp source objet to copy
		 * @return content of tab seperated columns*/
		public Transferable createTransferable(JComponent comp) {
			// Builds the payload that SourceDropper.importData parses. The first line is the table
			// name; each selected view row follows as tab-separated values from all model columns,
			// in model order. Example: two selected songs give "SONGS\n<9 fields>\n<9 fields>\n".
			// A null cell is appended as the text "null".
			StringBuffer complete=new StringBuffer();
			if(comp instanceof JTable){
				JTable source=(JTable) comp;
				int[] selection=source.getSelectedRows();
				//add header with table name
				complete.append(source.getName()+"\n");
				//parse selected row contents
				TableModel model=source.getModel();
				for(int ocount=0;ocount<selection.length;ocount++){
					StringBuffer line=new StringBuffer();	//row content
					for(int icount=0;icount<model.getColumnCount();icount++){
						//tab after first row item
						if(icount>0){
							line.append("\t");
						}
						//Note that view selection may vary from model selection, therefore cursor converted to ModelIndex
						//return isolated row content
						line.append(model.getValueAt(source.convertRowIndexToModel(selection[ocount]), icount));
					}
					//move to next line;
					complete.append(line.toString()+"\n");
				}
			}
			return new StringSelection(complete.toString());
		}
		
		@Override
		/**Takes cue to clear data source, implement methods to mimic drag/drop*/
		public void exportDone(JComponent comp,Transferable trans,int action) {}
		
		@Override
		/**Refuses drops onto drag-only tables*/
		public boolean canImport(TransferSupport support) {
			// Library tables use this handler only as a drag source, so every drop onto them is
			// refused. SourceDropper overrides this for the queue table.
			return false;
		}
	}
	
	/**controller handling placement of drop source*/
	private class SourceDropper extends SourceDragger{

		@Override
		/**Tests if data can be dragged into destination panel
		 * @param support support object describing target object*/
		public boolean canImport(TransferSupport support) {
			//Confirm that object is drop
			if(!support.isDrop()){
				return false;
			}
			
			//Confirm that string flavour is supported by target
			if(!support.isDataFlavorSupported(DataFlavor.stringFlavor)){
				return false;
			}
			return true;
		}
		
		@Override
		/**Replaces selected column from table transfer string
		 * @param source transfer data object*/
		public boolean importData(TransferSupport support) {
			if(!canImport(support)){
				return false;
			}
			
			if(support.getComponent() instanceof JTable){
				JTable.DropLocation dl=(JTable.DropLocation) support.getDropLocation();
				// With DropMode.INSERT_ROWS this is the insertion index. It can equal the row
				// count when the drop lands after the last row.
				int index= dl.getRow();
				//Retrieve data and isolated drag source
				try {
					String dragged=((String)support.getTransferable().getTransferData(DataFlavor.stringFlavor));
					// Transfer layout from SourceDragger.createTransferable: the first line is the
					// source table name, then one line per selected row. Example: "ALBUM\nSome
					// Album\n" gives ident "ALBUM" and pass {"Some Album"}.
					String[] rows=dragged.split("\n");
					String ident=rows[0];	//table name
					//file column for songs, first column otherwise
					int pos=(ident.equals(getTableSongs().getName()))?SONG_FILE:0;
					String[] pass=new String[rows.length-1];
					for(int count=1;count<rows.length;count++){
						pass[count-1]=rows[count].split("\t")[pos];
					}
					//Update PlayList with service calls
					if(ident.equals(getTableAlbum().getName())){
						//skip the placeholder entry
						if(pass[0].equals(Lang.get("Organizer.Filter.Album"))){
							return false;
						}
						Lists.addCurrentAlbum(index,pass);
					}
					else if(ident.equals(getTableArtist().getName())){
						//skip the placeholder entry
						if(pass[0].equals(Lang.get("Organizer.Filter.Artist"))){
							return false;
						}
						Lists.addCurrentArtist(index,pass);
					}
					else if(ident.equals(getTableGenre().getName())){
						//skip the placeholder entry
						if(pass[0].equals(Lang.get("Organizer.Filter.Genre"))){
							return false;
						}
						Lists.addCurrentGenre(index,pass);
					}
					else if(ident.equals(getTableSongs().getName())){
						//skip the placeholder entry
						if(pass[0].equals(Lang.get("Organizer.Filter.Unknown"))){
							return false;
						}
						Lists.addCurrent(index,pass);
					}
					//Reorder PlayList with directly data model loop
					else if(ident.equals(getTableCurrent().getName())){
						// Reordering within the queue: the dragged rows came from this same table,
						// so pass[0] is the queue Id (column 0) of the first dragged row. The code
						// finds that row's current position and tells the move which way it is
						// going.
						TableModel model=getTableCurrent().getModel();
						String start=pass[0];					//song id at start of shift
						// find serves two roles. It is the column index 0 while searching, and
						// after a match it holds the row number. If no row matches, it stays 0, so
						// the move counts as starting from the top.
						int find=0;
						//find starting position in current table
						for(int count=0;count<model.getRowCount();count++){
							if(model.getValueAt(count, find)!=null&&((String)model.getValueAt(count, find)).equals(start)){
								find=count;
								break;
							}
						}
						//order drop
						boolean up=(find<index);
						//shift player list
						Lists.moveCurrent(index, up, pass);
					}
				}
				catch (UnsupportedFlavorException e) {
					Logger.Info(CLASS,"importData", Lang.get("Fetch.Error.UnsupportedFlavor").replaceAll("MERR", e.getMessage()));
					return false;
				}
				catch (IOException e) {
					Logger.Info(CLASS,"importData", Lang.get("Fetch.Error.InputOutput").replaceAll("MERR", e.getMessage()));
					return false;
				}
			}
			else{
				return false;
			}
			return true;
		}
	}
}
