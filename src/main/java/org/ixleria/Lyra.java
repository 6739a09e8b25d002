package org.ixleria;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.ixleria.Block.InfiniteDialogImpl;
import org.ixleria.Block.InfiniteProgressImpl;
import org.ixleria.Database.Audit;
import org.ixleria.Database.Comptroller;
import org.ixleria.Database.Interface;
import org.ixleria.Database.Library;
import org.ixleria.Host.Options;
import org.ixleria.Host.Pendulum;
import org.ixleria.Host.Playback;
import org.ixleria.Host.Playlist;
import org.ixleria.Host.Status;
import org.ixleria.Host.Terminus;
import org.ixleria.Host.Updater;
import org.ixleria.Interface.CloseApplicationDialog;
import org.ixleria.Interface.Constants;
import org.ixleria.Interface.HostCreateDialog;
import org.ixleria.Interface.PlayerOrganiserFrame;
import org.ixleria.LastDotFm.Snooper;
import org.ixleria.Widgets.RapidDialog;

/**
 * The entry point to the application, program configuration and
 * initialisation is performed in this module.
 */
public class Lyra {

    // Global references to global data structures.
    public static Map<String, String> Global = new HashMap<String, String>();
    public Map<String, String> Language = new HashMap<String, String>();

    public static String activeHost;

    // Root to program file locations state.
    public static File rootProgram;
    public static File rootUser;
    public static String pathIcon;
    public static String pathDocs;
    public static String pathCache;

    // Various static references to directories relative to this program.
    public static final String DB_SOURCE = "/db";
    public static final String DOC_SOURCE = "/doc/";
    public static final String IMG_SOURCE = "/img/";
    public static final String PROG = "/.lyra/";
    public static final String CONF = "/conf/";
    public static final String HOST = "/host/";
    public static final String LANG = "/lang/";
    public static final String LOGS = "/logs/";
    public static final String CACHE = "/cache/";

    // Various static references to files relative to this program.
    public static final String TEMPLATE = "template.db3";
    public static final String DATABASE = "lyra.db3";
    public static final String LYRA = "Lyra.png";
    public static final String BLANK = "LastDotFm-Blank.png";

    public static Lyra Self;

    public static boolean StateSave = false;

    // Simple constant used when starting a local host.
    public static int DaemonAttempts = 10;

    private Comptroller Manager = null;
    private Interface Db = null;
    private Ledger Logger = null;
    private Audit Recorder = null;
    private Pendulum Clock = null;
    private Playback Control = null;
    private Terminus Host = null;
    private Status Information = null;
    private Playlist Lists = null;
    private Library Songs = null;
    private Updater Watcher = null;
    private Options Modes = null;
    private Snooper Snoop = null;

    private static PlayerOrganiserFrame myOrg;

    private AbstractBlock myBlock;

    private static final String CLASS = "org.ixleria.Lyra";

    private File rootLang = null;

    private static List<File> tempList = new ArrayList<File>();

    private Operations Ops;

    private Process Daemon;

    /**
     * Default run-time for the program. Creates the single program
     * instance if it does not exist yet.
     */
    public static void main(String[] args) {

        // Initiate the system.
        if (Self == null)
            Self = new Lyra(args);
    }

    /**
     * Main instance of the actual program; performs a basic check
     * for arguments before configuring global data and initiating
     * the graphical interface.
     */
    public Lyra(String[] args) {

        // Turn on the Logging engine immediately.
        Logger = new Ledger();

        // File operation helpers.
        Ops = new Operations(Logger);

        // Create the database object.
        Db = new Interface(Logger);

        // progInitialise must succeed first, because it fills Global and Language, which the
        // frame, the log messages and the block below all read.
        if (progInitialise(args)) {
            // Configure and show the user interface.
            Logger.Info(CLASS, "Lyra", Language.get("Program.Initialise"));

            myOrg = new PlayerOrganiserFrame(Language, Global);
            myOrg.setVisible(true);

            // If using global glass pane...
            if (Global.get("Setting.Interface.Block").equals("pane")) {
                // ... attach ProgressBar as glass pane during Host initial sync.
                myBlock = new InfiniteProgressImpl(Logger, Language.get("Host.Sync.Message.Initial"));
                // Only the glass pane variant is attached here; if myBlock stays null,
                // hostInitialise later falls back to a dialog block.
                myOrg.setGlassPane(((InfiniteProgressImpl) myBlock).getPane());
            }

            // Attempt to initialise the Host specified.
            boolean loop = true;
            // Repeats host start-up until it succeeds; declining in the failure notice calls
            // completeExecution, which ends the process with System.exit instead of leaving the
            // loop.
            while (loop) {
                if (hostInitialise()) {
                    Logger.Info(CLASS, "Lyra", Language.get("Host.Initialised"));
                    // StateSave turns true only once a host has fully started.
                    Lyra.StateSave = true;

                    // Exit the initialisation block.
                    return;
                }

                // Report the error to the user and ask how
                // they want to proceed.
                RapidDialog dialog = new RapidDialog(Language);
                // A true result keeps the loop going, and the host prompt is offered before the
                // next attempt.
                loop = dialog.noticeHostFail(myOrg);

                if (!loop)
                    completeExecution();
                else
                    hostPrompt();
            }
        } else {
            // Usage text, printed when a switch is rejected or any start-up check in
            // progInitialise fails.
            System.out.println("The application has either recived an invalid switch or has failed to");
            System.out.println("properly initialise.  Please check logs for more information.");
            System.out.println();
            System.out.println("./lyra.jar [-X] [Argument]");
            System.out.println();
            System.out.println();
            System.out.println("-d : Debugging level: SEVERE, WARNING, INFO, CONFIG, FINE");
            System.out.println("-l : Program Language Support. Default: EN");
            System.out.println("-u : User directory where user specific files exist. Default: $HOME/.lyra/");
            System.out.println();
        }
    }

    /**
     * Initialises the Host infrastructure requested by either the user
     * or through default settings.
     *
     * @return boolean Result of Host initialisation.
     */
    private boolean hostInitialise() {

        Map<String, String> details;

        String execute;

        // Is there a Host specified?  If not, prompt the user for one.
        int hosts = Manager.getHostCount();

        // hosts is counted before this prompt and is not read again, so after prompting from zero
        // the single-host branch below fetches the details.
        if (hosts < 1)
            hostPrompt();

        // If there are multiple hosts specified...
        if (hosts > 1) {
            List<String> listing = Manager.getHostList();
            String[] ident = listing.toArray(new String[0]);

            ImageIcon icon = new ImageIcon(getClass().getResource(getIconByMap("Prompt-Question")));

            // "-NO DEFAULT-" marks that no default is stored; the first listed host is then
            // preselected. ident[0] exists because this branch needs more than one host.
            String def = Global.get("Program.Host").equals("-NO DEFAULT-") ? ident[0] : Global.get("Program.Host");
            String s = (String) JOptionPane.showInputDialog(myOrg,
                    Language.get("Host.Select.Dialog.Message"),
                    Language.get("Host.Select.Dialog.Title"),
                    JOptionPane.PLAIN_MESSAGE,
                    icon,
                    ident,
                    def);
            // Retrieve maps for user selection such as Host-Port-etc.
            if ((s != null) && (s.length() > 0)) {
                // Cancelling the dialog gives null, which leads to the empty map below and a false
                // result.
                details = Manager.getHostDetails(s);
                Logger.Info(CLASS, "hostInitialise", Language.get("Host.Select").replace("MHOST", s));
            } else
                // Empty hash so below function will fail now properly.
                details = new HashMap<String, String>();
        } else
            // Only one Host so simply retrieve details.
            details = Manager.getHostDetails();

        // An empty map, such as a cancelled selection, skips straight to the false return.
        if (details.size() > 0) {
            // A host with both Executable and Arguments is launched locally; any other host is
            // only connected to.
            if ((details.get("Executable") != null) && (details.get("Arguments") != null)) {
                Logger.Info(CLASS, "hostInitialise", Language.get("Host.Local"));

                // If Terminus is already running, no need to go through local execution.
                File fdaemon = new File(details.get("Executable"));
                // If the file is not executable, nothing is launched and the connection is still
                // attempted.
                if (fdaemon.canExecute()) {
                    // A port that already answers means the daemon is running, so a second copy is
                    // not started.
                    if (!Terminus.testConnect(details.get("Host"), details.get("Port"))) {
                        try {
                            execute = fdaemon.getAbsolutePath() + " " + details.get("Arguments");
                            // The daemon runs with its own folder as working directory.
                            // The daemon's output is discarded, so it never waits on a full pipe.
                            Daemon = new ProcessBuilder(execute.split("\\s+")).directory(fdaemon.getParentFile())
                                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                            Logger.Info(CLASS, "hostInitialise", Language.get("Host.Execute.Success"));
                        } catch (IOException e) {
                            Logger.Info(CLASS, "hostInitialise", Language.get("Host.Execute.Fail") + e.getMessage());
                            return false;
                        }

                        // Poll for Host port to open up.
                        for (int count = 0; count < DaemonAttempts; ++count) {
                            // Test to see if the daemon process has opened its port
                            // yet.  If not, sleep briefly and then try again.
                            if (Terminus.testConnect(details.get("Host"), details.get("Port")))
                                break;

                            Logger.Info(CLASS, "hostInitialise", Language.get("Host.Execute.Connect").replaceAll("MATTEMPT", Integer.toString(count + 1)));
                            try {
                                // With DaemonAttempts at 10 and 250 ms per sleep, the daemon gets
                                // about 2.5 seconds to open its port; after that the connection
                                // below is attempted anyway.
                                Thread.sleep(250);
                            } catch (InterruptedException e) {
                            }
                        }
                    } else
                        Logger.Info(CLASS, "hostInitialise", Language.get("Host.Execute.Running"));
                }
            }

            // activeHost is what hostRemove checks to leave the host in use untouched.
            activeHost = details.get("Identifier");

            // A connection left by a failed attempt is closed before it is replaced.
            if (Host != null)
                Host.Disconnect();

            // Host: Create the connection to the Host daemon.
            Host = new Terminus(Logger,
                    details.get("Host"),
                    details.get("Port"),
                    details.get("Pass"));

            // Establish connection with the Host.
            if (Host.Connect()) {
                // Connect to specific Host database.
                Logger.Info(CLASS, "hostInitialise", Language.get("Database.Attach.Host"));
                // Each host has its own database file under the user host directory, named by its
                // Filename entry.
                if (Db.attachHost(new File(rootUser, Lyra.HOST + details.get("Filename")))) {
                    // The host database is patched before any component below reads it.
                    Patch.hostPatch(Logger, Db, Manager.getHostVersion());

                    Watcher = new Updater(Logger,
                            details,
                            Language);
                    // A null result aborts start-up, since every component created below takes
                    // Information.
                    Information = Watcher.startUpdate();
                    if (Information == null)
                        return false;

                    // Components that follow Updater events are created only after Information
                    // exists and are registered with addCoreListener.
                    Clock = new Pendulum(Logger,
                            Information,
                            Language);

                    // Clock - Updater Listener.
                    Watcher.addCoreListener(Clock);

                    Recorder = new Audit(Manager,
                            Information,
                            Logger,
                            Language);

                    Watcher.addCoreListener(Recorder);

                    // Hook for the last.fm module.
                    if (!Global.get("LastDotFm.Session").equals("0")) {
                        // Created only when LastDotFm.Session is not "0".
                        Snoop = new Snooper(Information,
                                Logger,
                                Global,
                                Language);

                        Watcher.addCoreListener(Snoop);
                    }

                    // Dialog fallback used when the constructor did not set up the glass pane.
                    if (myBlock == null)
                        myBlock = new InfiniteDialogImpl(Language, myOrg);

                    // Create song library.
                    Songs = new Library(Logger,
                            Manager,
                            Host,
                            myBlock,
                            Information,
                            Language);

                    Watcher.addCoreListener(Songs);

                    // Playlist - PlaylistEvent Listener.
                    Lists = new Playlist(Logger,
                            Manager,
                            Host,
                            Language);

                    // Playback - PlaylistEvent PlaybackEvent Listener.
                    Control = new Playback(Logger,
                            Host,
                            Language);

                    // Modes - ModeEvent Listener
                    Modes = new Options(Logger,
                            Host,
                            Language);

                    // The final component to the update chain of events.
                    // Constructs much of the top of the user interface.
                    myOrg.initUpdate(Logger,
                            Manager,
                            Watcher,
                            Clock,
                            Information,
                            Lists,
                            Control,
                            Modes);

                    // Stores the started host as the default; reached only after every step above
                    // succeeded.
                    Manager.updateHostDefault(activeHost);

                    return true;
                } else
                    Logger.Info(CLASS, "hostInitialise", Language.get("Database.Attach.Fail"));
            } else
                Logger.Info(CLASS, "hostInitialise", Language.get("Host.Fail"));
        }

        // Reached on empty details, a failed connection or a failed database attach.
        return false;
    }

    /**
     * Asks for a new host and tries to add it, giving up after three attempts. Returns the last
     * details entered, even if no attempt succeeded.
     */
    private Map<String, String> hostPrompt() {

        Map<String, String> details = new HashMap<String, String>();

        boolean success = false;

        // Prompt user for Host information if there is none available.
        // Initial loop for user input; limited to three attempts.
        int attempts = 0;
        while (!success && attempts < 3) {
            details = HostCreateDialog.getHostDetails(Logger,
                    Language,
                    myOrg);

            // Attempt to install a new host into the database.
            success = Ops.hostCreate(Manager, Language, details);
            ++attempts;
        }
        return details;
    }

    /**
     * Reads switches into Global, checks the program and user directories, creates the user
     * directory tree on first run, connects and patches the main database, loads settings and the
     * language table, then applies the theme. Returns false on any bad switch or failed step.
     */
    private boolean progInitialise(String[] args) {
        // A dash and exactly one word character: "-d" matches, "-dd" and "d" do not.
        final Pattern regExp = Pattern.compile("^-(\\w)$");

        // Used to store the current argument read by the for loop below.
        String key = "";

        // Process the Arguments and store them as a pair.
        // Global.put of the pair to permit shared access.
        for (int argCount = 0; argCount < args.length; ++argCount) {
            // key is empty between pairs and reset after each value is stored; a switch given as
            // the last argument ends the loop without storing anything.
            if (key.isEmpty()) {
                Matcher regMatch = regExp.matcher(args[argCount]);

                // If we haven't gotten a switch / key to remember, then force user programmer to issues.
                if (!regMatch.find())
                    return false;

                // Obtain just the text past the '-' for case test.
                char argMatch = regMatch.group(1).charAt(0);

                // Assign key.
                switch (argMatch) {
                    // Example: "-d FINE -u /tmp/x" stores Debug.Level=FINE and Root.User=/tmp/x.
                    case 'd':
                        key = "Debug.Level";
                        break;
                    case 'l':
                        key = "Program.Language";
                        break;
                    case 'u':
                        key = "Root.User";
                        break;
                    default:
                        // If we don't recongise the key, then force user to issues.
                        return false;
                }

                // We have a valid key and we still contain arguments, lastly check that
                // the current argument does not look like another key.  Otherwise user
                // probably made a programming error.
                if (++argCount < args.length) {
                    // A value that looks like another switch rejects the whole command line, e.g.
                    // "-d -l".
                    regMatch = regExp.matcher(args[argCount]);
                    if (regMatch.find())
                        return false;

                    // Assume argument value is valid.
                    Global.put(key, args[argCount]);

                    // Empty key so we may read next argument.
                    key = "";
                }
            }
        }

        // Check if there is a specified root directory.
        rootProgram = Global.containsKey("Root.Program") ? new File(Global.get("Root.Program")) : new File("./");

        // Check to see if the program directory exists.
        if (!rootProgram.exists())
            return false;

        // Check to see first if we can write to the directory.
        if (!rootProgram.canWrite())
            return false;

        // Check to see if we have a specified root user directory.
        rootUser = Global.containsKey("Root.User") ? new File(Global.get("Root.User")) : new File(System.getProperty("user.home") + Lyra.PROG);

        // File not initialised, default user directory required.
        if (!rootUser.exists()) {
            // Top-level user directory.
            rootUser.mkdir();

            // Configuration directory and a copy of the lyra database.
            new File(rootUser, Lyra.CONF).mkdir();

            // Host directory; the remaining system related directories are created as needed.
            new File(rootUser, Lyra.HOST).mkdir();

            // Logging directory.
            new File(rootUser, Lyra.LOGS).mkdir();

            // The main database is seeded from the bundled resource only when the user directory
            // is created here.
            Ops.jarCopy(Lyra.DB_SOURCE + CONF + Lyra.DATABASE, new File(rootUser, Lyra.CONF + Lyra.DATABASE));
        }

        // Create our cache directory if it does not exist.
        if (!new File(rootUser, Lyra.CACHE).exists()) {
            // Checked apart from the user directory, so the cache and its blank image are created
            // even when the user directory already exists.
            new File(rootUser, Lyra.CACHE).mkdir();
            Ops.jarCopy(Lyra.IMG_SOURCE + Lyra.BLANK, new File(rootUser, Lyra.CACHE + Lyra.BLANK));
        }

        // Connect to the database.
        if (Db.Connect(new File(rootUser, Lyra.CONF + Lyra.DATABASE))) {
            Manager = new Comptroller(Db);
            // Patching runs before fetchGlobal, so settings are read from the patched database.
            Patch.mainPatch(Logger, Db, Manager.getSystemVersion());

            // fetchGlobal fills the same map that already holds the command-line values.
            Manager.fetchGlobal(Global);

            // Based on the values retrieved from the database
            // adjust the Ledger status for Debug Level.
            Logger.Adjust(Global);

            // Obtain the language translation table.
            String language = Manager.getProgLanguage(Global.get("Program.Language"));

            // Create a temporary file to hold the language database and copy
            // the appropriate resource into the file from the application.
            try {
                // Temporary copy of the language database; completeExecution deletes it.
                rootLang = File.createTempFile("lyra-lang-", ".db3");
                Ops.jarCopy(Lyra.DB_SOURCE + Lyra.LANG + language, rootLang);
            } catch (IOException e) {
                Logger.Severe(CLASS, "progInitialise", e);
            }

            // rootLang stays null if the temporary file could not be created, and start-up then
            // reports failure.
            if (rootLang != null && Db.attachLang(rootLang)) {
                Language = Manager.fetchLanguage();

                Db.debugDatabase();
                Logger.debugHash(Global);
                Logger.debugHash(Language);

                // Initialise Look and Feel of the program.
                try {
                    // The stored theme name is matched against installed look and feel names; with
                    // no match the default stays.
                    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                        if (Global.get("Setting.Interface.Theme").equals(info.getName())) {
                            UIManager.setLookAndFeel(info.getClassName());
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Do nothing since we can use the default Look and Feel.
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Shuts down in dependency order: stop updates and the clock, disconnect the host, end a
     * locally launched daemon, close the database, delete temporary files, then exit with status
     * 0. Never returns.
     */
    private void completeExecution() {
        // Shutdown network updates.
        if (Watcher != null)
            Watcher.stopUpdate();

        if (Clock != null)
            Clock.stopRun();

        // Disconnect from Host.
        if (Host != null) {
            Logger.Info(CLASS, "completeExecution", Language.get("Host.Disconnect"));
            Host.Disconnect();
        }

        // Disconnect from local Host instance.
        if (Daemon != null)
            Daemon.destroy();

        // Database disconnect.
        if (Db != null) {
            Logger.Info(CLASS, "completeExecution", Language.get("Database.Disconnect"));
            Db.Disconnect();
        }

        // Cleanup temporary file.
        if (rootLang.exists())
            rootLang.delete();

        // Files registered through addTempFile.
        for (File temp : tempList)
            if (temp != null && temp.exists())
                temp.delete();

        System.exit(0);
    }

    private void completeExecution(java.awt.Window source) {
        // parseBoolean is true only for "true" in any case, so a missing or other value closes
        // without asking. completeExecution exits, so the dialog is reached only when prompting is
        // on.
        if (!Boolean.parseBoolean(Global.get("State.Close.Prompt")))
            completeExecution();

        if (CloseApplicationDialog.getVerdict(Logger, Manager, Language, source))
            completeExecution();
    }

    /**
     * Does nothing until the single instance exists.
     */
    public static void closeApplication(java.awt.Window source) {
        if (Self != null)
            Self.completeExecution(source);
    }

    /**
     * Shows the host-lost notice over the main frame, made visible first, and shuts down if the
     * notice returns true. Always returns true.
     */
    public static boolean closeApplication() {
        if (Self != null) {
            Window parent = null;

            if (myOrg != null) {
                if (!myOrg.isVisible())
                    myOrg.setVisible(true);

                parent = myOrg;
            }

            RapidDialog rd = new RapidDialog(Self.Language);
            if (rd.noticeHostLost(parent))
                Self.completeExecution();
        }

        return true;
    }

    public static String getIconByMap(String ident) {
        return getIconByFile(Constants.fileIcons.get(ident));
    }

    /**
     * The path is built once and cached, so later changes to Setting.Interface.Icons are not seen;
     * with icon set X, "a.png" gives "/img/X/a.png".
     */
    public static String getIconByFile(String filename) {
        // If there is an icon path set already for the interface(s), then return quick.
        if (pathIcon != null)
            return pathIcon + filename;

        // Default value mixed with user set value from database.
        pathIcon = IMG_SOURCE + Lyra.Global.get("Setting.Interface.Icons") + "/";

        return pathIcon + filename;
    }

    public static String getDocsByMap(String ident) {
        return getDocsByFile(Constants.fileHelp.get(ident));
    }

    /**
     * Built once from Program.Language and cached; with language EN, "a.html" gives
     * "/doc/EN/a.html".
     */
    public static String getDocsByFile(String filename) {
        // If there is an docs path set already for the interface(s), then return quick.
        if (pathDocs != null)
            return pathDocs + filename;

        // Default value mixed with user set value from database.
        pathDocs = DOC_SOURCE + Lyra.Global.get("Program.Language") + "/";

        return pathDocs + filename;
    }

    /**
     * Built once and cached; needs rootUser, which progInitialise sets.
     */
    public static String getCacheByFile(String filename) {
        // If there is an cache path set already for the interface(s), then return quick.
        if (pathCache != null)
            return pathCache + filename;

        // Default value mixed with program specific value.
        pathCache = rootUser.getAbsolutePath() + Lyra.CACHE + "/";

        return pathCache + filename;
    }

    /**
     * Files added here are deleted at shutdown if they still exist.
     */
    public static void addTempFile(File temp) {
        tempList.add(temp);
    }
}
