package org.ixleria.Host;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.ixleria.Ledger;
import org.ixleria.Lyra;

/**
 * The Terminus is the linking class to allow basic Connection to an MPD host and
 * is used by the other classes internally for their own communication needs with
 * servers.
 * The class is a direct link to the MPD protocol. Logger, host information and
 * other relevant data is handed in on construction.
 * As a working class, the Terminus tries to heal itself in a stated case of lost
 * connectivity/ network availability and returns the state and ability of the
 * network host.
 *
 */
public class Terminus implements LossListener
{
    /**
	 * Private storage for the host address to connect to.
	 */
    private String dHost;
    private Integer dPort;
    private String dPass;

    /**
	 * Socket instance used for several other global methods in this Session, the
	 * session's In and Out Streams as well.
	 */
    private Socket dSocket = null;
    private PrintWriter sOut = null;
    private BufferedReader sIn = null;
    private LossListener mySource = null;

    /**
	 * Jlyra Logger instance for debug Logging.
	 */
    private Ledger Logger;

    /**
	 * Internal Amount of connection attempts to bring back connection to host
	 * when it was disconnected from us by the MPD server.
	 */
    private int Attempts = 0;
    /**
     * Every constructor and Connect add to this list, Disconnect takes out, and Recover reads it to
     * tell the other connections of a loss.
     */
    private static List<Terminus> Instances = new LinkedList<>();

    /**
	 * Internal Name of the Class for easier Logging with Ledger instance.
	 */
    private final static String CLASS = "org.ixleria.Host.Terminus";

    /**
	 * Amount of connection Attempts to retain a connection to the host after
	 * getting lose by it.
	 */
    private final static int ATTEMPTS = 15;

    /**
	 * Encoding of the connection Streams for reading and writing protocol.
	 */
    private final static String ENCODING = "UTF-8";

    /**
	 * Processing Patterns to determine by results what kind of content is
	 * returned via the Terminus methods to the calling class.
	 */
    public static final String DIRECTORY = "directory:",
			    SECTION = "file:",
			    SEPARATOR = ": ",
			    PLAYLIST = "playlist:";

    /**
	 * Maximal col for row Splitting and col when occuring in the results of
	 * the Terminus Class.
	 */
    public static final int MAX_COL = 2;
    public static final String UNIQUE = "file";

    /**
	 * When we are currently updating the database connection on the HOST we
	 * will receive this String as an valid result line of an updating result.
	 */
    public static final String UPDATING = "updating_db";

    /**
	 * Identification strings and allowances for DB Query results to use
	 * named columns from MPD with.
	 * Required columns must be here for successful identification.
	 */
    public static final TreeSet<String> ROW_ALLOW = new TreeSet<String>() {{
	// TreeSet ordering is case-sensitive, so these upper-case names and the mixed-case tags in
	// ROW_REQUIRED never match each other.
	add("FILE");
	add("ARTIST");
	add("ALBUM");
	add("TITLE");
	add("GENRE");
	add("TIME");
	add("TRACK");
	add("DATE");
    }};
    public static final TreeSet<String> ROW_REQUIRED = new TreeSet<String>() {{
	add("file");
	add("Title");
	add("Time");
    }};

    /**
	 * Protocol construct of the class including what access to the
	 * protocol is given and thus should be usable for the target MPD version
	 * coming from this Client to the Server.
	 * TODO: Structure this relatively if needed into a function of the
	 * target MPD version.
	 */
    public final static Map<String, String> PROTOCOL = new HashMap<String, String>() {{
	/*
	 * Query to read the status of the player in MPD for a variety of things
	 * like time, lengths, reaccuracy.
	 */
	put("Status.Current", "currentsong");
	put("Status.Statistics", "stats");
	put("Status.Display", "status");
	// idle blocks until a subsystem changes, and noidle ends a pending idle.
	put("Status.Wait", "idle");
	/*
	 * Special status commands to supply no_wait functions and repeating
	 * within MPD so jLyra can interact with it via commands.
	 */
	put("Status.NoWait", "noidle");
	put("Status.Repeat", "replay_gain_status");
	put("Status.Enabled", "commands");
	put("Status.Disabled", "notcommands");
	put("Status.Ping", "ping");
	/*
	 * All mode set commands to MPD protocol standards.
	 */
	put("Mode.Consume", "consume");
	put("Mode.Crossfade", "crossfade");
	put("Mode.Random", "random");
	put("Mode.Repeat", "repeat");
	put("Mode.Volume", "setvol");
	put("Mode.Single", "single");
	put("Mode.Mode", "replay_gain_mode");
	/*
	 * Different Play Commands to use mpd and the specific outputs to control
	 * what is going on and should be done to mpd.
	 */
	put("Player.Next", "next");
	put("Player.Pause", "pause");
	put("Player.Play", "play");
	put("Player.Play.ID", "playid");
	put("Player.Previous", "previous");
	put("Player.Seek", "seek");
	put("Player.Seek.ID", "seekid");
	put("Player.Stop", "stop");
	/*
	 * Straight out playlist amendments and access by user play calls to
	 * the actual playlist and its functions.
	 */
	put("Current.Add", "add");
	put("Current.AddID", "addid");
	put("Current.Clear", "clear");
	put("Current.Delete", "delete");
	put("Current.Details", "playlistinfo");
	put("Current.Move", "moveid");
	put("Current.Shuffle", "shuffle");
	put("Current.Swap", "swapid");
	/*
	 * Playlist access and control to load a storage list into the current
	 * playlist or delete/ save corresponding entries.
	 */
	put("Playlist.List", "listplaylists");
	put("Playlist.Save", "save");
	put("Playlist.Remove", "rm");
	put("Playlist.Load", "load");
	/*
	 * Database access and querying and systems for this and changing
	 * values into or out of the database.
	 */
	put("Database.Listing", "listallinfo");
	put("Database.Update", "update");
	/*
	 * Connection handling close to terminate the current connection from
	 * a regular client to the host and the password command to allow
	 * a temporary login when needed.
	 */
	put("Connection.Close", "close");
	put("Connection.Password", "password");
	/*
	 * Okay Result and Fail Result on a request so the Streams know the
	 * information and the application as well.
	 * Clear the last error from the system to be sure to know what error
	 * happened in the next run and last error is gone.
	 */
	put("Reply.Okay", "OK");
	// Error replies from the host start with ACK.
	put("Reply.Fail", "ACK");
	put("Error.Clear", "clearerror");
	/*
	 * Groups of commands and new lists of commands in an extensive
	 * way to send special commands in bulk to mpd with only one run.
	 */
	put("Batch.Begin", "command_list_begin");
	put("Batch.End", "command_list_end");
    }};
    // Idle subsystem names reported by the host
    public final static Map<String, String> UPDATES = new HashMap<String, String>() {{
	// Database and Library both map to the same subsystem name.
	put("Database", "database");
	put("Library", "database");
	put("Update", "update");
	put("Playlist", "stored_playlist");
	put("Current", "playlist");
	put("Player", "player");
	put("Mixer", "mixer");
	put("Output", "output");
	put("Options", "options");
    }};
    // Player States
    public final static String STATE_PLAY = "play";
    public final static String STATE_PAUSE = "pause";
    public final static String STATE_STOP = "stop";
    // Audit results for adding and removing
    public final static String AUDIT_ADDED = "added",
			       AUDIT_REMOVED = "removed";

    /**
     * Constructor of the MPD connection Stream for MPD Host.
     * Args with initial values like network port and network host are set
     * by the method.
     * Setting success of an connection is not dealt with internally but comes
     * from the Connect() method.
     * @param logger JLyra Ledger instance
     * @param host Server hostname for connecting
     * @param port Server port for connection
     * @param pass Password for the Server connection
     */
    public Terminus(Ledger logger, String host, String port, String pass)
    {
        Logger = logger;
	dHost = host;
	// Integer.decode also accepts hex such as "0x19B8" and reads a leading 0 as octal. A string it
	// rejects throws NumberFormatException from the constructor.
	dPort = Integer.decode(port);
	dPass = pass;
	Instances.add(this);
    }

    /**
     * Constructor of the MPD connection Stream for MPD Host which hands lost
     * connections on to the given LossListener.
     * @param logger JLyra Ledger instance
     * @param host Server hostname for connecting
     * @param port Server port for connection
     * @param pass Password for the Server connection
     * @param source LossListener to inform when the host is lost
     */
    public Terminus(Ledger logger, String host, String port, String pass, LossListener source)
    {
        Logger = logger;
	dHost = host;
	dPort = Integer.decode(port);
	dPass = pass;
	mySource = source;
	Instances.add(this);
    }

    /**
     * Set up a connection/ Socket for the Application with a session to
     * the network host.
     * Takes the preset values upon the objects construction.
     * All that is done here is a connecting of the socket with the host on Port
     * and opening a the read/ write buffers for easier access.
     * If an exception is happening or connection could not be established
     * we return false.
     * Otherwise we will if available have connection and return true, exiting
     * the method here.
     * @return Was the connection established or not.
     */
    public boolean Connect()
    {
	String reply;

	// A connection closed by Disconnect is told of losses again once it connects anew.
	if(!Instances.contains(this))
	{
	    Instances.add(this);
	}
	try
	{
	    // We connect with the given data to the server and set writer and stream.
	    dSocket = new Socket(dHost, dPort);
	    // Autoflush is on, so each println reaches the host at once. No other method flushes.
	    sOut = new PrintWriter(new OutputStreamWriter(dSocket.getOutputStream(), ENCODING), true);
	    sIn = new BufferedReader(new InputStreamReader(dSocket.getInputStream(), ENCODING));
	    // Need Okay to be returned at the initial connection and handshake with the server.
	    reply = sIn.readLine();
	    // The host greets each new connection with a line starting with OK. Any other first line
	    // fails the connect.
	    if(reply == null || !reply.startsWith(PROTOCOL.get("Reply.Okay")))
	    {
		return false;
	    }
            // TODO: Testing szenarios with password access on subports or all ports?
	    if(dPass != null)
	    {
		// The password is sent only when one was given, and its reply must also start with OK.
		sOut.println(PROTOCOL.get("Connection.Password") + " " + dPass);
		reply = sIn.readLine();
		if(reply == null || !reply.startsWith(PROTOCOL.get("Reply.Okay")))
		{
		    return false;
		}
	    }
	    return true;
	}
	catch(UnknownHostException e)
	{
	    Logger.Severe(CLASS, "Connect", e);
	}
	catch(IOException e)
	{
	    Logger.Severe(CLASS, "Connect", e);
	}
	// For debugs always send notice we couldnt connect.
	return false;
    }

    /**
     * Disconnect the instance and socket connection between the server and me.
     * Always call this method when you want to end the application.
     */
    public void Disconnect()
    {
	// A closed connection is told of no more losses, so a dropped one, such as the Updater's old
	// connection or a trial, restarts nothing.
	Instances.remove(this);
        try
	{
	    // The close command goes out before the streams close. The NPE catch covers an instance
	    // whose Connect never set the streams.
	    sOut.println(PROTOCOL.get("Connection.Close"));
	    sOut.close();
	    sIn.close();
	    dSocket.close();
	}
	catch(IOException e)
	{
	    Logger.Severe(CLASS, "Disconnect", e);
	}
	catch(NullPointerException e)
	{
	    Logger.Severe(CLASS, "Disconnect", e);
	}
    }

    /**
     * Determine a Reconnect of the Streams is possible and if it is, reestablish the
     * connection to the MPD host.
     * This function is called from the other functions when no connection is given
     * on reading or writing to the host.
     * Fires hostLost for the LossListener as well to inform all of the host Instances.
     * @param e Exception which caused the recovery
     * @return Came Connectivity back or not.
     */
    public boolean Recover(Exception e)
    {
	try
	{
	    // Check whether the host still answers a ping.
	    writeBatch("Status.Ping");
	    // A ping answered with OK means the connection still works. No reconnect is made and the
	    // counter stays as it is.
	    if(readResult())
	    {
		Logger.Warn(CLASS, "Recover", e);
		return true;
	    }
	}
	// A connection whose Connect never set the streams fails the ping with an NPE and is
	// reconnected the same way.
	catch(IOException | NullPointerException ignored){}
	// The counter is compared before it is incremented, so reconnects are tried while it reads 0
	// to 15, which is 16 tries. A successful Connect resets it to 0.
	if(Attempts++ <= ATTEMPTS)
	{
	    Logger.Warn(CLASS, "Recover", e);
	    // Reconnect some amount of times to the server and try to establish a connection again.
	    // If that works we are back and can reestablish what was lost before.
	    Disconnect();
	    if(Connect())
	    {
		Attempts = 0;
		// Instances is static and shared by every Terminus, so a reconnect here notifies the
		// connections built by the other classes, walking from the last added to the first.
		for(int count = Instances.size()-1; count > -1; count--)
		{
		    Terminus client = Instances.get(count);
		    // This instance is skipped because its own hostLost would call Recover on itself
		    // again.
		    if(client != this)
		    {
			// Inform all other instances, but not ourselves, so no loop happens.
			client.hostLost(new LossEvent(this, e));
		    }
		}
		return true;
	    }
	}
	else
	{
	    // Once the counter has passed the limit, the only further Recover call is the one made
	    // when Lyra.closeApplication() returns true.
	    if(Lyra.closeApplication())
	    {
		Recover(e);
	    }
	}
	return false;
    }

    /**
     * Process an incoming line and test if and how it is an OK or FAIL message.
     * Fail message to resolve via Error.Clear here but the - drop is returned to
     * the calling Stream function.
     * @param reply Last Line fetched from the connection
     * @return Whether more lines of the response are to be read.
     * @throws IOException
     */
    private boolean readResult(String reply) throws IOException
    {
        // A null line means the stream ended, so reading stops.
        if(reply == null)
	{
	    return false;
	}
	// We know if our result was okay, no further work and no more lines.
	if(reply.startsWith(PROTOCOL.get("Reply.Okay")))
	{
	    return false;
	}
	// We want to know why the content failed, read the last Error_Clear.
	else if(reply.startsWith(PROTOCOL.get("Reply.Fail")))
	{
	    writeArgument("Error.Clear");
	    // A failed reply sends clearerror and reads its answer. The response ends here only when
	    // that answer is OK; any other answer tells the caller to keep reading.
	    return !readResult();
	}
	// Any line that is neither OK nor ACK counts as data, and reading goes on.
	return true;
    }

    /**
     * Standard method to read a line from the network host with set params via
     * the Streams Read and then report errors if happening while reading.
     * Also tries to repair network connections and if successfull returns
     * to normal life.
     * @return Last line from the host stream.
     * @throws IOException
     */
    private String readChannel() throws IOException
    {
	try
	{
	    // An NPE here means the streams were never opened. Recover is run and one more read is
	    // tried; if that still has no stream, null is returned.
	    String reply = sIn.readLine();
	    // The end of the stream means the host closed the connection, as MPD does with a client
	    // that is quiet for longer than its connection_timeout: a loss for the caller to Recover.
	    if(reply == null)
	    {
		throw new EOFException(dHost + ":" + dPort);
	    }
	    return reply;
	}
// TODO A SLEEP might be necessary here!
	catch(NullPointerException e)
	{
	    // Try to repair connection lost and return data.
	    // Not the case we get null which might mean that MPD or the HOST is not back from his IDLE state
	    // and will wait for some time.
	    Recover(e);
	    try
	    {
		return sIn.readLine();
	    }
	    catch(NullPointerException e1){}
	}
	return null;
    }

    /**
     * Test connection attempt via the Constructor and try to build
     * a network connection to the host, discern the attempt and silently give
     * feedback from the connection attempt.
     * @param host Host name or IP to connect to.
     * @param port TCP-port to connect to.
     * @return Was connection successful or not.
     */
    public static boolean testConnect(String host, Integer port)
    {
        Socket check = null;

	try
	{
	    check = new Socket(host, port);
	    // The socket is closed straight away, so this only tests whether the host accepts a
	    // connection.
	    if(check != null && check.isBound())
	    {
		try
		{
		    check.close();
		}
		catch(IOException e){}
		return true;
	    }
	}
        catch(NumberFormatException e)
        {
            return false;
        }
	catch(UnknownHostException e)
	{
	    return false;
	}
	catch(IOException e)
	{
	    return false;
	}
	return false;
    }

    public static boolean testConnect(String host, String port)
    {
        // A port string that Integer.decode rejects throws NumberFormatException to the caller,
        // not false.
        return testConnect(host, Integer.decode(port));
    }

    /**
     * Read a line from the connection Stream and return it if it is a data
     * line, else - an Okay, a fail or no line at all - null is returned.
     * @return The line read or null.
     * @throws IOException
     */
    public String readLine() throws IOException
    {
	String reply = readChannel();
	Logger.Fine(CLASS, "readLine", reply);
	// Data lines are returned as read. OK, ACK or no line at all gives null.
	return readResult(reply) ? reply : null;
    }

    /**
     * Read all results from stream into a List of Strings.
     * This is used for all responses tht return multiple contents to the
     * subcalling methods and clients.
     * @return List with the results from the MPD host.
     * @throws IOException
     */
    public List<String> readList() throws IOException
    {
        List<String> lines = new LinkedList<>();
	String reply;

	do
	{
	    reply = readChannel();
	    Logger.Fine(CLASS, "readList", reply);
	    // Every line read is added, including the closing OK or ACK line.
	    lines.add(reply);
	}
	while(readResult(reply));
	return lines;
    }

    /**
     * Read in from stream and return Strings but split one Column from the
     * query.
     * This method can be used when we do not need or want the BETWEEN of
     * a protocol line we are requested for.
     * @param col Stripped (start) column to return.
     * @return List with the results from the MPD host.
     * @throws IOException
     */
    public List<String> readList(int col) throws IOException
    {
        String reply,
	       line[];
        List<String> lines = new LinkedList<>();

	if(col > MAX_COL)
	{
	    return lines;
	}
	do
	{
	    reply = readChannel();
	    Logger.Fine(CLASS, "readList", reply);
	    // The limit of MAX_COL (2) keeps values that contain ": " whole: "Title: A: B" gives
	    // ["Title", "A: B"]. Lines without ": ", such as the closing OK, give one part and add
	    // nothing for col 1.
	    line = reply.split(SEPARATOR, MAX_COL);
	    if(line.length > col)
	    {
		lines.add(line[col]);
	    }
	}
	while(readResult(reply));
	return lines;
    }

    /**
     * Read from the connection Stream and build up a map with key -> value
     * from a Message.
     * First part of line is put to the KEY representation, second part
     * as Value (String) into the map.
     * All other parts are ignored.
     * @return Map String -> String for processing of data from the host.
     * @throws IOException
     */
    public Map<String, String> readMap() throws IOException
    {
        String reply, pair[];
        Map<String, String> store = new HashMap<>();

	do
	{
	    reply = readChannel();
	    Logger.Fine(CLASS, "readMap", reply);
	    // Later keys overwrite earlier ones. A reply listing several "file" entries keeps only the
	    // last.
	    pair = reply.split(SEPARATOR, MAX_COL);
	    if(pair.length == MAX_COL)
	    {
		store.put(pair[0], pair[1]);
	    }
	}
	while (readResult(reply));
	return store;
    }

    /**
     * Some calls to the MPD host only return if they failed or not and
     * not information itself.
     * And here we know there is no information at all and we disregard and
     * just return what the Client wants to know if the SUCCESS FAILED
     * has happened.
     * @return Result of the command called. True == okay.
     * @throws IOException
     */
    public boolean readResult() throws IOException, NullPointerException
    {
        String reply = readChannel();
	Logger.Fine(CLASS, "readResult", reply);

	// Only a line starting with OK gives true. ACK, a data line or null give false, and the line
	// is consumed either way.
	return reply != null && reply.startsWith(PROTOCOL.get("Reply.Okay"));
    }

    /**
     * Write a single string in a single command and no more to the stream.
     * Also this method can be used for querying the availability of any
     * command and any parameters and see if the given String is exactly
     * as allowed for the target MPD version.
     * If it is not we do not write to the host.
     * @param command Command to retrieve the Value for writing to the host
     * later on
     * @param args Params to the command
     */
    public void writeArgument(String command, String... args)
    {
	StringBuffer sb = new StringBuffer();

	for(String arg : args)
	{
	    sb.append(" " + arg);
	}
	Logger.Fine(CLASS, "writeArgument", PROTOCOL.get(command) + sb.toString());
	// Keys missing from PROTOCOL are never written, though the log line above is still written.
	if(PROTOCOL.containsKey(command))
	{
            sOut.println(PROTOCOL.get(command) + sb.toString());
	}
    }

    /**
     * Quote a value as one argument: backslashes and double quotes inside it are escaped, so a
     * name such as a "b" stays whole and ends no command.
     * @param arg Value to send
     * @return The quoted argument
     */
    public static String quote(String arg)
    {
	return '"' + arg.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /**
     * Write a batch of commands to the MPD command stream.
     * Used with the Updater to check for updates as well.
     * Commands not known to the protocol are skipped.
     * @param command Set of statements to write.
     */
    public void writeBatch(String... command)
    {
	// Each command goes on its own line without arguments, and unknown keys are skipped.
	for(int count = 0; count < command.length; count++)
	{
	    if(PROTOCOL.containsKey(command[count]))
	    {
		Logger.Fine(CLASS, "writeBatch", PROTOCOL.get(command[count]));
		sOut.println(PROTOCOL.get(command[count]));
	    }
	}
    }

    @Override
    public void hostLost(LossEvent e)
    {
        // With a listener given, the loss is handed on. Without one, this instance reconnects
        // itself.
        if(mySource != null)
	{
	    mySource.hostLost(e);
	}
	else
	{
	    Recover((Exception)e.getException());
	}
    }
}
