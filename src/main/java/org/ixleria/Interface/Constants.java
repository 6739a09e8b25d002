package org.ixleria.Interface;

import java.util.HashMap;
import java.util.Map;

/**
 * Constants used for building the GUI and controlling the library.
 */
public final class Constants
{
	// Sizing constants
	private static final int LABEL_WIDTH = 150;
	/**
	 * The getters return these values directly, so a change applies to every caller. The close
	 * dialog passes the small, section and indent gaps to Box struts as pixel sizes.
	 */
	private static final int LABEL_SPACE = 15;
	private static final int ROW_SPACE = 3;
	private static final int SECT_SPACE = 10;
	private static final int WIDGET_HEIGHT = 4;
	private static final int WIDGET_WIDTH = 4;
	private static final int NORMAL_SPACE = 10;
	private static final int SMALL_SPACE = 5;
	private static final int INDENT_SPACE = 15;
	private static final int SCREEN_BUFFER = 75;
	// Tooltip timeout constants
	private static final int TIP_INITIAL = 750;
	/**
	 * Reshow equals the initial delay at 750. Dismiss at 1500 is twice that.
	 */
	private static final int TIP_RESHOW = 750;
	private static final int TIP_DISMISS = 1500;

	// Resources and configurations constants
	private static final int ART_SIZE = 64;
	private static final int RATING_MAX = 5;
	private static final int DEF_VOLUME = 85;
	private static final int SEARCH_BUFFER = 4;

	// Icon index list and the associated file names
	public static final Map<String, String> fileIcons = new HashMap<String, String>()
	{
		{
			// Double-brace initialisation builds an anonymous HashMap subclass. Final fixes only
			// the reference, so the map stays mutable. Keys are the names passed to
			// Lyra.getIconByMap, for example "Button-Accept". An unknown key makes get return
			// null.
			put("Prompt-Question", "Prompt-Question.png");
			put("Prompt-Volume", "Prompt-Volume.png");
			put("Prompt-Crossfade", "Prompt-Crossfade.png");
			put("Prompt-Notice", "Prompt-Notice.png");
			put("Prompt-Pass", "Prompt-Pass.png");
			put("Prompt-Fail", "Prompt-Fail.png");
			put("Prompt-Host", "Prompt-Host.png");
			put("Button-Save", "Button-Save.png");
			put("Button-Accept", "Button-Accept.png");
			put("Button-Cancel", "Button-Cancel.png");
			put("Button-Test", "Button-Gear.png");
			put("Button-Help", "Button-Help.png");
			put("Button-Addition", "Control-Plus.png");
			put("Button-Remove", "Control-Minus.png");
			put("Control-Shuffle", "Control-Shuffle.png");
			put("Control-Remove", "Control-Remove.png");
			// Reuses the Control-Remove image. Playback-Compact likewise reuses the fullscreen
			// image, so each pair shows identical icons.
			put("Control-Delete", "Control-Remove.png");
			put("Control-Clear", "Control-Clear.png");
			put("Control-Save", "Control-Save.png");
			put("Help-Printer", "Acrobat-Printer.png");
			put("Help-Search", "Acrobat-Search.png");
			put("Help-Pane", "Acrobat-Pane.png");
			put("Help-First", "Acrobat-First.png");
			put("Help-Previous", "Acrobat-Prev.png");
			put("Help-Next", "Acrobat-Next.png");
			put("Help-Last", "Acrobat-Last.png");
			put("Help-Width", "Acrobat-Width.png");
			put("Help-ZoomIn", "Acrobat-Zoom-In.png");
			put("Help-ZoomOut", "Acrobat-Zoom-Out.png");
			put("Help-Pan", "Acrobat-Pan.png");
			put("Help-Select", "Acrobat-Select.png");
			put("Playback-Previous", "Player-Previous.png");
			put("Playback-Next", "Player-Next.png");
			put("Playback-Stop", "Player-Stop.png");
			put("Playback-Play", "Player-Play.png");
			put("Playback-Pause", "Player-Pause.png");
			put("Playback-Fullscreen", "Player-Fullscreen.png");
			put("Playback-Compact", "Player-Fullscreen.png");
			put("Options-Volume", "Options-Volume.png");
			put("Options-Crossfade", "Options-Crossfade.png");
			put("Options-Random-False", "Options-Random-False.png");
			put("Options-Random-True", "Options-Random-True.png");
			put("Options-Repeat-True", "Options-Repeat-True.png");
			put("Options-Repeat-False", "Options-Repeat-False.png");
			put("Options-Single-False", "Options-Single-False.png");
			put("Options-Single-True", "Options-Single-True.png");
			// A HashMap keeps one entry per key, so this second Options-Volume put replaces the
			// first with the same file name and adds no entry.
			put("Options-Volume", "Options-Volume.png");
			put("Options-Mute", "Options-Mute.png");
			put("LastDotFm-Small", "LastDotFm-Small.png");
			put("LastDotFm-Large", "LastDotFm.png");
			put("Lyra-Sync", "Lyra-Sync.png");
			put("Rating-None", "Rating-No.png");
			put("Rating-Full", "Rating-Full.png");
			put("Rating-Empty", "Rating-Empty.png");
			put("Search-Action", "Search-Action.png");
			put("Search-Field", "Search-From.png");
			put("Search-Criteria", "Search-For.png");
			put("Stat-Generate", "Stats-Generate.png");
			put("Stat-Graph", "Stats-Graph.png");
			put("Stat-Number", "Stats-Number.png");
			put("Stat-Stat", "Stats-Stat.png");
			put("Stat-Save", "Stats-Save.png");
			put("Stat-Period", "Stats-Clock.png");
			put("Stat-Legend-False", "Stats-Legend-False.png");
			put("Stat-Legend-True", "Stats-Legend-True.png");
			put("Stat-Group-False", "Stat-Group-False.png");
			put("Stat-Group-True", "Stat-Group-True.png");
			put("File-Open", "Folder-Open.png");
		}
	};

	// Associate help documents with buttons
	public static final Map<String, String> fileHelp = new HashMap<String, String>()
	{
		{
			// Keys are help entry names and values are PDF file names. As with fileIcons, an
			// unknown key yields null.
			put("Help-Display", "Help.pdf");
			put("Help-Frequently", "Frequently.pdf");
			put("Help-About", "About.pdf");
		}
	};

	/**
	 * Width of a label <br>
	 * Used for small labels
	 */
	public static final int getLabelWidth()
	{
		return LABEL_WIDTH;
	}

	/**
	 * Gap between labels and their associated widgets
	 */
	public static final int getLabelSpacer()
	{
		return LABEL_SPACE;
	}

	/**
	 * Gap between rows of a multi-line display
	 */
	public static final int getRowGap()
	{
		return ROW_SPACE;
	}

	/**
	 * Gap between related sections of a display
	 */
	public static final int getSectionGap()
	{
		return SECT_SPACE;
	}

	/**
	 * Extra padding between some components
	 */
	public static final int getPaddingHeight()
	{
		return WIDGET_HEIGHT;
	}

	/**
	 * Extra padding between some components
	 */
	public static final int getPaddingWidth()
	{
		return WIDGET_WIDTH;
	}

	/**
	 * Small gap between unrelated components
	 */
	public static final int getSmallGap()
	{
		return SMALL_SPACE;
	}

	/**
	 * Normal gap between unrelated components
	 */
	public static final int getNormalGap()
	{
		return NORMAL_SPACE;
	}

	/**
	 * Indent gap for adding indented sections
	 */
	public static final int getIndentGap()
	{
		return INDENT_SPACE;
	}

	/**
	 * Buffer kept between a window and the screen edges
	 */
	public static final int getScreenBuffer()
	{
		return SCREEN_BUFFER;
	}

	/**
	 * Tooltip initial display delay
	 */
	public static final int getTipInitialDelay()
	{
		return TIP_INITIAL;
	}

	/**
	 * Tooltip reshow delay between tips
	 */
	public static final int getTipReshowDelay()
	{
		return TIP_RESHOW;
	}

	/**
	 * Tooltip dismiss delay
	 */
	public static final int getTipDismissDelay()
	{
		return TIP_DISMISS;
	}

	/**
	 * Maximum size of Art Icons (pixels)
	 */
	public static int getArtSize()
	{
		return ART_SIZE;
	}

	/**
	 * Maximum permissible rating for a track.
	 */
	public static int getMaxRating()
	{
		return RATING_MAX;
	}

	/**
	 * Default volume to use for program
	 */
	public static int getDefaultVolume()
	{
		return DEF_VOLUME;
	}

	/**
	 * Length to trim search lists while allowing for small errors
	 */
	public static int getSearchBuffer()
	{
		return SEARCH_BUFFER;
	}
}
