/*
 * Shows the host's playback state and turns clicks, drags and spins into calls on the host. The
 * constructor builds the widgets, fills them once, then subscribes to host updates and clock
 * ticks. Host updates of the player, current song, mixer or options refresh the whole display on
 * the Swing event thread, while clock ticks refresh only the seek bar and time. The user's changes
 * arrive in actionPerformed, matched by component name, and in stateChanged, matched by source.
 * The Updating flag and the Song map are shared between the display methods and these handlers.
 */
package org.ixleria.Interface;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.ixleria.Ledger;
import org.ixleria.Lyra;
import org.ixleria.Operations;
import org.ixleria.Database.Comptroller;
import org.ixleria.Host.Options;
import org.ixleria.Host.Pendulum;
import org.ixleria.Host.Playback;
import org.ixleria.Host.Status;
import org.ixleria.Host.Terminus;
import org.ixleria.Host.UpdateEvent;
import org.ixleria.Host.UpdateListener;
import org.ixleria.Host.Updater;
import org.ixleria.Widgets.RapidDialog;

/**
 * Player panel of the organiser: the song playing with its album art and time,
 * the transport buttons, a seek bar, the playing modes, volume and crossfade.
 */
public class PlayerPanel extends JPanel implements ActionListener, ChangeListener, UpdateListener {
	private static final long serialVersionUID = 1L;
	
	private Ledger Logger;
	private Comptroller Manager;
	private Status Info;
	private Playback Control;
	private Options Modes;
	/**
	 * Supplies the elapsed and total values of the seek bar and fires the ticks that refresh it.
	 */
	private Pendulum Clock;
	private Map<String, String> Lang;
	/**
	 * Owner window of the art file chooser and its follow-up dialog.
	 */
	private Frame Parent;
	
	/** The queue entry playing, empty when none. */
	private Map<String, String> Song;
	/** Set while the display is filled, so the widgets' own events are not sent back. */
	private boolean Updating = false;
	
	private JLabel labelArt = new JLabel();
	private JLabel labelTitle = new JLabel();
	private JLabel labelDetail = new JLabel();
	private JLabel labelTime = new JLabel();
	/**
	 * The range stays 0..0 until updateTime sets the maximum from the clock's total.
	 */
	private JSlider sliderSeek = new JSlider(0, 0);
	private JButton buttonPlay;
	private JToggleButton toggleRandom, toggleRepeat, toggleSingle, toggleConsume;
	private JLabel labelVolume = new JLabel();
	private JSlider sliderVolume = new JSlider(0, 100, Constants.getDefaultVolume());
	/**
	 * Crossfade is limited to 0 through 30 in steps of 1.
	 */
	private JSpinner spinnerCrossfade = new JSpinner(new SpinnerNumberModel(0, 0, 30, 1));
	
	private static final String CLASS = "org.ixleria.Interface.PlayerPanel";
	
	public PlayerPanel(Ledger logger, Comptroller manager, Status info, Playback control, Options modes, Updater watcher,
			Pendulum clock, Map<String, String> global, Map<String, String> lang, Frame parent) {
		Logger = logger;
		Manager = manager;
		Info = info;
		Control = control;
		Modes = modes;
		Clock = clock;
		Lang = lang;
		Parent = parent;
		// initPanel has to run before updateDisplay, which sets icons and selections on buttonPlay
		// and the mode toggles that initPanel creates.
		initPanel();
		updateDisplay();
		// Listeners are added only after the first fill, so no event reaches a half-built panel.
		watcher.addUpdateListener(this);
		clock.addChangeListener(this);
	}
	
	private void initPanel() {
		setLayout(new BorderLayout(Constants.getNormalGap(), 0));
		labelArt.setToolTipText(Lang.get("Player.Tip.Art"));
		labelArt.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				chooseArt();
			}
		});
		add(labelArt, BorderLayout.WEST);
		
		JPanel song = new JPanel();
		song.setLayout(new BoxLayout(song, BoxLayout.Y_AXIS));
		labelTitle.setFont(labelTitle.getFont().deriveFont(labelTitle.getFont().getSize2D() + 2));
		song.add(labelTitle);
		song.add(labelDetail);
		JPanel seek = new JPanel(new BorderLayout(Constants.getSmallGap(), 0));
		seek.add(sliderSeek, BorderLayout.CENTER);
		seek.add(labelTime, BorderLayout.EAST);
		sliderSeek.setName("SEEK");
		sliderSeek.addChangeListener(this);
		song.add(seek);
		add(song, BorderLayout.CENTER);
		
		JPanel controls = new JPanel();
		controls.setLayout(new BoxLayout(controls, BoxLayout.X_AXIS));
		controls.add(getButton(new JButton(), "Playback-Previous", "PREVIOUS", "Player.Tip.Previous"));
		// Kept in a field because updateDisplay swaps its icon and tip between play and pause.
		buttonPlay = (JButton) getButton(new JButton(), "Playback-Play", "PLAY", "Player.Tip.Play");
		controls.add(buttonPlay);
		controls.add(getButton(new JButton(), "Playback-Stop", "STOP", "Player.Tip.Stop"));
		controls.add(getButton(new JButton(), "Playback-Next", "NEXT", "Player.Tip.Next"));
		controls.add(Box.createHorizontalStrut(Constants.getSectionGap()));
		toggleRandom = getToggle("Random");
		toggleRepeat = getToggle("Repeat");
		toggleSingle = getToggle("Single");
		// Consume shows a text label instead of an icon, so getButton gets a null icon and sets
		// only the name, tip and listener.
		toggleConsume = new JToggleButton(Lang.get("Player.Consume"));
		getButton(toggleConsume, null, "CONSUME", "Player.Tip.Consume");
		controls.add(toggleRandom);
		controls.add(toggleRepeat);
		controls.add(toggleSingle);
		controls.add(toggleConsume);
		controls.add(Box.createHorizontalStrut(Constants.getSectionGap()));
		labelVolume.setToolTipText(Lang.get("Player.Tip.Volume"));
		controls.add(labelVolume);
		sliderVolume.setName("VOLUME");
		sliderVolume.setToolTipText(Lang.get("Player.Tip.Volume"));
		sliderVolume.addChangeListener(this);
		controls.add(sliderVolume);
		JLabel labelCrossfade = new JLabel(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Options-Crossfade"))));
		labelCrossfade.setToolTipText(Lang.get("Player.Tip.Crossfade"));
		controls.add(labelCrossfade);
		spinnerCrossfade.setName("CROSSFADE");
		spinnerCrossfade.setToolTipText(Lang.get("Player.Tip.Crossfade"));
		spinnerCrossfade.addChangeListener(this);
		controls.add(spinnerCrossfade);
		// Capping both at their preferred size stops BoxLayout stretching them; the glue added
		// next takes up the spare width.
		sliderVolume.setMaximumSize(sliderVolume.getPreferredSize());
		spinnerCrossfade.setMaximumSize(spinnerCrossfade.getPreferredSize());
		controls.add(Box.createHorizontalGlue());
		add(controls, BorderLayout.SOUTH);
	}
	
	/**
	 * A mode button showing the mode's off icon, and its on icon when selected.
	 */
	private JToggleButton getToggle(String mode) {
		// The button name is the upper-cased mode, for example "Random" becomes "RANDOM", which
		// actionPerformed matches; the icon keys become "Options-Random-False" and
		// "Options-Random-True".
		JToggleButton toggle = (JToggleButton) getButton(new JToggleButton(), "Options-" + mode + "-False", mode.toUpperCase(), "Player.Tip." + mode);
		toggle.setSelectedIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap("Options-" + mode + "-True"))));
		return toggle;
	}
	
	private AbstractButton getButton(AbstractButton button, String icon, String name, String tip) {
		if (icon != null)
			button.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap(icon))));
		// actionPerformed tells buttons apart only by this name.
		button.setName(name);
		button.setToolTipText(Lang.get(tip));
		button.addActionListener(this);
		return button;
	}
	
	/**
	 * Shows the host's current state: song, time, modes, volume and crossfade.
	 */
	public void updateDisplay() {
		// With the flag set, stateChanged ignores the events caused by the setValue calls below.
		Updating = true;
		Map<String, String> state = Info.getState();
		Song = Info.getSong();
		if (Song.isEmpty()) {
			labelTitle.setText(Lang.get("Player.Display.Stopped"));
			labelDetail.setText(" ");
		} else {
			// Without a "Title" entry, the title falls back to the song's Terminus.UNIQUE value.
			labelTitle.setText(Song.getOrDefault("Title", Song.get(Terminus.UNIQUE)));
			labelDetail.setText(Lang.get("Player.Display.Detail")
					.replace("MARTIST", Song.getOrDefault("Artist", Lang.get("Organizer.Filter.Unknown")))
					.replace("MALBUM", Song.getOrDefault("Album", Lang.get("Organizer.Filter.Unknown"))));
		}
		boolean playing = Terminus.STATE_PLAY.equals(state.get("state"));
		buttonPlay.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap(playing ? "Playback-Pause" : "Playback-Play"))));
		buttonPlay.setToolTipText(Lang.get(playing ? "Player.Tip.Pause" : "Player.Tip.Play"));
		toggleRandom.setSelected(Status.fetchState(state.get("random")));
		toggleRepeat.setSelected(Status.fetchState(state.get("repeat")));
		toggleSingle.setSelected(Status.fetchState(state.get("single")));
		toggleConsume.setSelected(Status.fetchState(state.get("consume")));
		// A missing volume becomes -1, which disables the slider and leaves its value as it was.
		// For example, "0" keeps the slider enabled at 0 with the mute icon, and "40" shows the
		// volume icon.
		int volume = Integer.parseInt(state.getOrDefault("volume", "-1"));
		sliderVolume.setEnabled(volume >= 0);
		if (volume >= 0)
			sliderVolume.setValue(volume);
		labelVolume.setIcon(new ImageIcon(getClass().getResource(Lyra.getIconByMap(volume > 0 ? "Options-Volume" : "Options-Mute"))));
		spinnerCrossfade.setValue(Integer.parseInt(state.getOrDefault("xfade", "0")));
		updateArt();
		// Both helpers run while the flag is still set, so their widget changes are not sent back
		// to the host.
		updateTime();
		Updating = false;
	}
	
	private void updateTime() {
		// The previous flag is saved and restored because this runs both inside updateDisplay,
		// where the flag must stay set, and alone on a clock tick, where it must end cleared.
		boolean updating = Updating;
		Updating = true;
		// The maximum is set before the value because JSlider clamps the value to its range. With
		// a maximum of 0, setValue(75) would stick at 0.
		sliderSeek.setMaximum(Clock.getTotal());
		sliderSeek.setValue(Clock.getElapsed());
		sliderSeek.setEnabled(!Song.isEmpty());
		labelTime.setText(formatTime(Clock.getElapsed()) + " / " + formatTime(Clock.getTotal()));
		Updating = updating;
	}
	
	private String formatTime(int seconds) {
		// The placeholders are replaced with minutes and zero-padded seconds, so 125 gives "2" and
		// "05".
		return Lang.get("Organizer.Status.Time").replaceAll("MMINS", Integer.toString(seconds / 60))
				.replaceAll("MSECS", String.format("%02d", seconds % 60));
	}
	
	/**
	 * The cached art of the song playing, or the blank image when it has none.
	 */
	private void updateArt() {
		String art = Song.isEmpty() ? null : Manager.getSongArt(Song.get(Terminus.UNIQUE));
		// The blank cache image is used when there is no song, no stored path, or a path that is
		// not an existing file.
		File source = (art != null && new File(art).isFile()) ? new File(art) : new File(Lyra.getCacheByFile(Lyra.BLANK));
		Image image = new ImageIcon(source.getAbsolutePath()).getImage();
		labelArt.setIcon(new ImageIcon(image.getScaledInstance(Constants.getArtSize(), Constants.getArtSize(), Image.SCALE_SMOOTH)));
	}
	
	/**
	 * Lets the user pick an image as the art of the playing song's album; it is copied
	 * into the cache for this artist and album, or for the album whatever the artist.
	 */
	private void chooseArt() {
		// Art is stored by album, so a song without one cannot take art.
		if (Song.isEmpty() || Song.get("Album") == null)
			return;
		JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new FileNameExtensionFilter(Lang.get("Player.Art.Filter"), "png", "jpg", "jpeg", "gif"));
		if (fc.showOpenDialog(Parent) != JFileChooser.APPROVE_OPTION)
			return;
		
		File source = fc.getSelectedFile();
		boolean global = new RapidDialog(Lang).noticeAlbumArt(Parent);
		// For example, artist "The Band" and album "Hits!" give "The Band-Hits!", and the
		// replacement below makes it "The_Band_Hits_". A non-global choice without an artist gives
		// "-" plus the album.
		String name = (global ? "" : Song.getOrDefault("Artist", "") + "-") + Song.get("Album");
		File dest = new File(Lyra.getCacheByFile(name.replaceAll("[\\s\\W]+", "_") + Operations.extractFileExtension(source)));
		if (new Operations(Logger).fileCopy(source, dest)) {
			// Album-wide art is also used when the song has no artist, since the per-artist entry
			// needs one.
			if (global || Song.get("Artist") == null)
				Manager.insertCache(Song.get("Album"), dest.getAbsolutePath());
			else
				Manager.insertCache(Song.get("Artist"), Song.get("Album"), dest.getAbsolutePath());
			Logger.Info(CLASS, "chooseArt", Lang.get("Player.Log.Art").replace("MFILE", dest.getAbsolutePath()));
			// The display is refreshed only when the copy succeeded.
			updateArt();
		}
	}
	
	@Override
	public void hostUpdated(UpdateEvent update) {
		// Other kinds of update are ignored. The refresh is queued on the Swing event thread.
		if (update.isPlayer() || update.isCurrent() || update.isMixer() || update.isOptions())
			SwingUtilities.invokeLater(this::updateDisplay);
	}
	
	@Override
	public void stateChanged(ChangeEvent evt) {
		// Clock ticks are handled even while Updating is set; only updateTime's own flag stops its
		// slider changes being sent back.
		if (evt.getSource() == Clock) {
			SwingUtilities.invokeLater(this::updateTime);
		} else if (!Updating && evt.getSource() == sliderSeek && !sliderSeek.getValueIsAdjusting() && !Song.isEmpty()) {
			Control.playSeek(Song.get("Id"), sliderSeek.getValue());
		} else if (!Updating && evt.getSource() == sliderVolume && !sliderVolume.getValueIsAdjusting()) {
			Modes.setVolume(sliderVolume.getValue());
		} else if (!Updating && evt.getSource() == spinnerCrossfade) {
			Modes.setCrossfade((Integer) spinnerCrossfade.getValue());
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Swing has already flipped a toggle's selection before it fires its action, so isSelected
		// gives the new mode value.
		String ident = ((AbstractButton) evt.getSource()).getName();
		if (ident.equals("PREVIOUS"))
			Control.playPrevious();
		else if (ident.equals("PLAY"))
			Control.playToggle(Info.getState().get("state"));
		else if (ident.equals("STOP"))
			Control.playStop();
		else if (ident.equals("NEXT"))
			Control.playNext();
		else if (ident.equals("RANDOM"))
			Modes.setRandom(toggleRandom.isSelected());
		else if (ident.equals("REPEAT"))
			Modes.setRepeat(toggleRepeat.isSelected());
		else if (ident.equals("SINGLE"))
			Modes.setSingle(toggleSingle.isSelected());
		else if (ident.equals("CONSUME"))
			Modes.setConsume(toggleConsume.isSelected());
	}
}
