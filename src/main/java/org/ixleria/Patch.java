/*
 * Brings the host and main databases from a stored program version up to 1.0.5 by running schema
 * and setting changes in fixed steps. A caller picks hostPatch or mainPatch, passing a logger, a
 * database Interface and the version last recorded. Either one builds a Patch holding these and
 * walks its chain of steps. A step runs only when compareVersion finds the held version below that
 * step's target, so an older database passes through every later step in order. Each step's SQL is
 * gathered in a list and handed to updateVersion, which runs it against Db.
 */
package org.ixleria;

import java.util.ArrayList;
import java.util.List;

import org.ixleria.Database.Interface;

//utilization of this class is to compare a version number passed into the program against known recent versions
//of the program from the past, then handle the upgrades from those past versions to the current version we
//recognize as the norm.
public class Patch {
	/**
	 * Database handle used by updateVersion for every step's statements.
	 */
	private Interface Db;
	private Ledger Logger;
	/**
	 * Version the databases report before patching; it is read by every step test and never
	 * changed afterwards.
	 */
	private String Version;
	
	/**
	 * Source tag passed to Logger.Info with each step message.
	 */
	private final static String CLASS = "org.ixleria.Patch";
	
	private Patch(Ledger logger, Interface db, String version) {
		Logger = logger;
		Db = db;
		
		// A null version becomes 0.0.0, which is below every step target, so a database with no
		// recorded version receives all steps.
		Version = version != null ? version : "0.0.0";
	}
	
	/**
	 * Runs the host chain (Song table, favRating view, Statistic version row) for the given
	 * starting version.
	 */
	public static void hostPatch(Ledger logger, Interface db, String version) {
		Patch myPatch = new Patch(logger, db, version);
		
		myPatch.confirmHost();
	}
	
	/**
	 * Runs the main chain (Setting rows and the Host table redesign) for the given starting
	 * version.
	 */
	public static void mainPatch(Ledger logger, Interface db, String version) {
		Patch myPatch = new Patch(logger, db, version);
		
		myPatch.confirmMain();
	}
	
	/**
	 * Returns true only when current is strictly older than target. Each dotted part must parse as
	 * an int, or Integer.parseInt throws NumberFormatException.
	 */
	private boolean compareVersion(String current, String target) {
		boolean retVal = false;
		
		String[] curr = current.split("\\.", 3);						//0 Major 1 Minor / 2 Revision
		String[] tgt = target.split("\\.", 3);
		
		// The first unequal part decides the result. For 1.0.3 against 1.0.5, 1=1 and 0=0, then
		// 3<5 gives true. For 1.1.0 against 1.0.5, 1>0 breaks with false.
		for (int count = 0; count < curr.length; count ++) {
			if (Integer.parseInt(curr[count]) < Integer.parseInt(tgt[count])) {
				retVal = true;
				break;
			} else if (Integer.parseInt(curr[count]) > Integer.parseInt(tgt[count])) {
				break;
			}
		}
		
		// Equal versions fall through the loop and give false, so a step matching the stored
		// version is skipped.
		return retVal;
	}
	
	/**
	 * Version is not updated between blocks, so each test compares the starting version. Starting
	 * at 1.0.2 runs the 1.0.3, 1.0.4 and 1.0.5 blocks in that order.
	 */
	private void confirmHost() {
		//1.0.0 to 1.0.1 ====================================================
		//Host Song table redo.
		//Add favRating view.
		//Update version.
		if (compareVersion(Version, "1.0.1")) {
			Logger.Info(CLASS, "confirmHost", "Attempt Host update to: 1.0.1");
			
			// The anonymous ArrayList subclass adds its statements in an instance initializer as
			// it is built. updateVersion then runs them in this listed order, so the rename must
			// come before the new Song table takes its name.
			updateVersion(new ArrayList<String>() {{ 
				//Rename the original table so it is out of the way of the new one.
				add("ALTER TABLE host.Song RENAME TO oldSong");
				//New table
				add("CREATE TABLE host.Song (" +
						"File        TEXT    NOT NULL, " +
						"Artist      TEXT, " +
						"Album       TEXT, " +
						"Title       TEXT    NOT NULL, " +
						"Genre       TEXT, " +
						"Time        NUMBER  NOT NULL, " +
						"Track       TEXT, " +
						"Date        NUMBER, " +
						"Rating      NUMBER, " +
						"Art         TEXT, " +
						"CONSTRAINT pkHost_Song PRIMARY KEY (File))"
				);
				//Copy info over.  Leaving Art as NULL value for now.
				add("INSERT INTO host.Song SELECT File, Artist, Album, Title, Genre, Time, Track, Date, Rating, NULL FROM host.oldSong");
				//Clear the old table.
				add("DELETE FROM host.oldSong");
				// The view lists at most 150 songs with a positive rating, highest first.
				add("CREATE VIEW host.favRating AS SELECT File AS File, Rating AS Rating FROM Song WHERE Rating IS NOT NULL AND Rating > 0 ORDER BY Rating DESC LIMIT 150 ");
				//Bump Version identifier.
				add("INSERT INTO host.Statistic (Key, Value) VALUES ('program_version','1.0.1')"); 
			}});
		}	
		
		// This step and the later host steps update the program_version row in Statistic that the
		// 1.0.1 step inserts.
		if (compareVersion(Version, "1.0.2")) {
			//1.0.1 to 1.0.2 ==========================================================
			Logger.Info(CLASS, "confirmHost", "Attempt Host update to: 1.0.2");
			updateVersion(new ArrayList<String>() {{ 
				add("UPDATE host.Statistic SET Value='1.0.2' WHERE KEY='program_version'");
			}});
		}
		

		
		if (compareVersion(Version, "1.0.3")) {
			//1.0.2 to 1.0.3 ==========================================================
			Logger.Info(CLASS, "confirmHost", "Attempt Host update to: 1.0.3");
			updateVersion(new ArrayList<String>() {{ 
				add("UPDATE host.Statistic SET Value='1.0.3' WHERE KEY='program_version'");
			}});
		}

		if (compareVersion(Version, "1.0.4")) {
			//1.0.3 to 1.0.4 ==========================================================
			Logger.Info(CLASS, "confirmHost", "Attempt Host update to: 1.0.4");
			updateVersion(new ArrayList<String>() {{ 
				add("UPDATE host.Statistic SET Value='1.0.4' WHERE KEY='program_version'");
			}});
		}
		
		if (compareVersion(Version, "1.0.5")) {
			//1.0.4 to 1.0.5 ==========================================================
			Logger.Info(CLASS, "confirmHost", "Attempt Host update to: 1.0.5");
			updateVersion(new ArrayList<String>() {{ 
				add("UPDATE host.Statistic SET Value='1.0.5' WHERE KEY='program_version'");
			}});
		}
		
	
	}	//end of confirmHost()

	/**
	 * Follows the same pattern as confirmHost, but records its version in the Program.Version row
	 * of main.Setting instead of in Statistic.
	 */
	private void confirmMain() {
		//1.0.0 to 1.0.1 ===========================================================
		//LastFMService Integration
		//Update version.
		if (compareVersion(Version, "1.0.1")) {
			updateVersion(new ArrayList<String>() {{ 
				// This call sits in the list initializer, so the message is logged while the list
				// is built, before any statement reaches Db.
				Logger.Info(CLASS, "confirmMain", "Attempt Main update to: 1.0.1");
				//Last.FM Service
				add("INSERT INTO main.Setting (Tag, Value, Comment) VALUES ('LastDotFm.Key', 'YOUR_LASTFM_API_KEY', 'Application key identifying Lyra to the Last.fm service for integration.')");
				// Each Setting insert supplies Tag, Value and a descriptive Comment.
				add("INSERT INTO main.Setting (Tag, Value, Comment) VALUES ('LastDotFm.Secret', 'YOUR_LASTFM_SHARED_SECRET', 'Singature key used in the signature component of the Last.fm requests.')");
				add("INSERT INTO main.Setting (Tag, Value, Comment) VALUES ('LastDotFm.Session', '0', 'Session key issued once authentication took place, which identifies the user account specifically.   Unlimited in time span for use, but can be revoked by the user.')");
				add("INSERT INTO main.Setting (Tag, Value, Comment) VALUES ('LastDotFm.Site', 'http://ws.audioscrobbler.com/2.0/', 'Last.fm request site address.')");
				add("INSERT INTO main.Setting (Tag, Value, Comment) VALUES ('LastDotFm.Authorize', 'http://www.last.fm/api/auth/', 'Users needs to authorize Lyra for integration.  This is the site address required for this authorization.')");
				add("INSERT INTO main.Setting (Tag, Value, Comment) VALUES ('LastDotFm.Join', 'http://www.last.fm/join/', 'Users can register to Last.fm in order to have an account established for them.')");
				add("INSERT INTO main.Setting (Tag, Value, Comment) VALUES ('LastDotFm.Username', '0', 'Last.fm account username.')");
				add("INSERT INTO main.Setting (Tag, Value, Comment) VALUES ('LastDotFm.Country', 'United States', 'Last.fm country for buy link searches.')");
				
				//Bump Version identifier.
				add("INSERT INTO main.Setting (Tag, Value, Comment) VALUES ('Program.Version', '1.0.1', 'Lyra Application Version Identifier.')");
			}});
		}
		
		//1.0.1 to 1.0.2 ===========================
		//Organizer Toolbar
		//Basic Interface Mechanism
		if (compareVersion(Version, "1.0.2")) {
			// Only the 1.0.1 step inserts the Program.Version row; this step and every later one
			// update it.
			updateVersion(new ArrayList<String>() {{ 
				Logger.Info(CLASS, "confirmMain", "Attempt Main update to: 1.0.2");
				//New Settings
				add("INSERT INTO main.Setting (Tag, Value, Comment) VALUES ('State.Organizer.Search.Display', 'false', 'Search Toolbar - Enables the visibility of the object.')");
				// The stored value names the block mechanism, either dialog or pane, as its
				// comment states.
				add("INSERT INTO main.Setting (Tag, Value, Comment) VALUES ('Setting.Interface.Block', 'pane', 'Interface Setting - Block Mechanism Selected / Look and Feel.  (dialog/pane)')");
				
				//Bump Version identifier.
				add("UPDATE main.Setting SET Value='1.0.2' WHERE Tag='Program.Version'");
			}});
		}
		
		//1.0.2 to 1.0.3 ===========================
		//System Tray Support
		if (compareVersion(Version, "1.0.3")) {
			updateVersion(new ArrayList<String>() {{ 
				Logger.Info(CLASS, "confirmMain", "Attempt Main update to: 1.0.3");
				//New Settings
				add("INSERT INTO main.Setting (\"Tag\", \"Value\", \"Comment\") VALUES ('Setting.Interface.Tray', 'true', 'Interface Setting - System Tray Support - Enabled/Disabled')");
				
				//Bump Version identifier.
				add("UPDATE main.Setting SET Value='1.0.3' WHERE Tag='Program.Version'");
			}});
		}
		
		//1.0.3 to 1.0.4 ===========================
		if (compareVersion(Version, "1.0.4")) {
			updateVersion(new ArrayList<String>() {{ 
				Logger.Info(CLASS, "confirmMain", "Attempt Main update to: 1.0.4");
				
				//Bump Version identifier.
				add("UPDATE main.Setting SET Value='1.0.4' WHERE Tag='Program.Version'");
			}});
		}
		
		//1.0.4 to 1.0.5 ===========================
		//Visual Interface and Organizational Statistic Chart Functionality
		//Host Table Redesign
		if (compareVersion(Version, "1.0.5")) {
			updateVersion(new ArrayList<String>() {{ 
				Logger.Info(CLASS, "confirmMain", "Attempt Main update to: 1.0.5");
				//Redesign Host Table
				add("ALTER TABLE main.Host RENAME TO oldHost");
				// The new Host table keeps the (Host, Port) key and adds the nullable Executable
				// and Arguments columns.
				add("CREATE TABLE Host (Host        TEXT    NOT NULL, Port        NUMBER  NOT NULL, Identifier  TEXT    NOT NULL, Pass        TEXT, Filename    TEXT    NOT NULL, Executable  TEXT, Arguments   TEXT, CONSTRAINT pkConf_Host PRIMARY KEY (Host, Port) )");
				// The index name is dropped and then built again on the new Host table, so
				// Identifier stays unique there.
				add("DROP INDEX idxHost_Identifier");
				add("CREATE UNIQUE INDEX idxHost_Identifier ON Host (Identifier)");
				// Copies each old row across, filling the two new columns with NULL.
				add("INSERT INTO main.Host SELECT Host, Port, Identifier, Pass, Filename, NULL, NULL FROM main.oldHost");
				add("DELETE FROM main.oldHost");
				// Empties and then drops oldHost once its rows are in the new table.
				add("DROP TABLE main.oldHost");
				//Graph window management
				add("INSERT INTO Setting (Tag, Value, Comment) VALUES ('State.Graph.Window.Width','600','Graphs and Statistics Window management')");
				add("INSERT INTO Setting (Tag, Value, Comment) VALUES ('State.Graph.Window.Height','440','Graphs and Statistics Window management')");
				add("INSERT INTO Setting (Tag, Value, Comment) VALUES ('State.Graph.Window.XCoord','10','Graphs and Statistics Window management')");
				add("INSERT INTO Setting (Tag, Value, Comment) VALUES ('State.Graph.Window.YCoord','10','Graphs and Statistics Window management')");
				add("INSERT INTO Setting (Tag, Value, Comment) VALUES ('State.Graph.Window.State','0','Graphs and Statistics Window management')");
				//Basic control settings
				add("INSERT INTO Setting (Tag, Value, Comment) VALUES ('State.Graph.Control.Chart','Pie3D','Graphs and Statistics Options Management')");
				add("INSERT INTO Setting (Tag, Value, Comment) VALUES ('State.Graph.Control.Number','15','Graphs and Statistics Options Management')");
				add("INSERT INTO Setting (Tag, Value, Comment) VALUES ('State.Graph.Control.Period','14 Days','Graphs and Statistics Options Management')");
				add("INSERT INTO Setting (Tag, Value, Comment) VALUES ('State.Graph.Control.Stat','Album','Graphs and Statistics Options Management')");
				add("INSERT INTO Setting (Tag, Value, Comment) VALUES ('State.Graph.Control.Group','false','Graphs and Statistics Options Management')");
				add("INSERT INTO Setting (Tag, Value, Comment) VALUES ('State.Graph.Control.Legend','false','Graphs and Statistics Options Management')");
				//Remember actual host
				add("INSERT INTO main.Setting (Tag, Value, Comment) VALUES ('Program.Host', '-NO DEFAULT-', 'The interface can get annoying in asking you for a host when you often connect to the same one when in the same area.   This will set the default to your last connected host, making it quicker for repeat connections.')");	
				//Bump Version identifier.
				add("UPDATE main.Setting SET Value='1.0.5' WHERE Tag='Program.Version'");
			}});
		}
		
	}	//end of confirmMain()

	/**
	 * Runs one step's statements in list order between Db.updateCommence and Db.updateComplete,
	 * each through updateSingleRows.
	 */
	private void updateVersion(List<String> updates) {
		Db.updateCommence();
		
		for(String update : updates) {
			Db.updateSingleRows(update);
		}
		
		Db.updateComplete();
		// Vacuum is called only after updateComplete, once every statement of the step has been
		// handed to Db.
		Db.Vacuum();
	}
}
