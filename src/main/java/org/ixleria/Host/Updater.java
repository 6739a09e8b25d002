package org.ixleria.Host;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.ixleria.Ledger;

/**
 * Runs the idle loop on its own thread over its own Terminus, which reports host loss back here.
 */
public class Updater implements Runnable, LossListener
{
    // The windows add listeners on the event thread while this thread fires updates.
    List<UpdateListener> Clients = new CopyOnWriteArrayList<>();
    List<UpdateListener> Core = new CopyOnWriteArrayList<>();
    Ledger Logger = null;
    Terminus Host = null;
    Status Information = null;
    Map<String, String> Lang,
			Details;

    private final static String CLASS = "org.ixleria.Host.Updater";

    // Written by stopUpdate on another thread and read by the run loop.
    private volatile boolean Process = false;

    public Updater(Ledger logger, Map<String, String> details, Map<String, String> lang)
    {
	Logger = logger;
	Lang = lang;
	Details = details;
    }

    public Status startUpdate()
    {
	// Make a connection class instance and run this instance as a thread to process the changes
	Host = new Terminus(Logger, Details.get("Host"),
		    Details.get("Port"),
		    Details.get("Pass"),
		    this);
	// The thread starts only after a successful connect. On failure the old Status is returned,
	// which is null on the first call.
	if(Host.Connect())
	{
	    if(Information == null)
	    {
		Information = new Status(Logger, Host);
	    }
	    else
	    {
		// The same Status object is kept across restarts and only rebound to the new connection.
		Information.updateHost(Host);
	    }
	    Process = true;
	    Thread process = new Thread(this);

	    process.start();
	}
	return Information;
    }

    public void stopUpdate()
    {
	Logger.Info(CLASS, "stopUpdate", Lang.get("Updater.Log.Close"));
	// Process is cleared first so that the IOException raised by closing the socket ends run
	// instead of starting recovery.
	Process = false;
	// noidle releases the pending idle before the socket is closed.
	Host.writeBatch("Status.NoWait");
	Host.Disconnect();
	Host = null;
    }

    @Override
    public void run()
    {
	Logger.Info(CLASS, "run", Lang.get("Updater.Log.Initial"));
	// Each thread keeps to the connection it was started with and ends once a restart has
	// replaced it, so that two threads never wait on one connection.
	Terminus host = Host;
	while(Process && host == Host)
	{
	    try
	    {
		host.writeBatch("Status.Wait");
		// Column 1 of the "changed: x" lines gives the subsystem names. The closing OK has no ": "
		// and adds nothing.
		List<String> lines = host.readList(1);
		// A stop ends the idle as well, and that is no change of the host.
		if(!Process || host != Host)
		{
		    return;
		}
		UpdateEvent update = new UpdateEvent(this, lines.toArray(new String[0]));
		fireUpdateRequired(update);
	    }
	    catch(IOException e)
	    {
		if(!Process || host != Host)
		{
		    return;
		}
		Logger.Info(CLASS, "run", Lang.get("Updater.Log.Error"));
		// The loop keeps running only while Recover reports the connection is back.
		Process = host.Recover(e);
	    }
	}
    }

    @Override
    public void hostLost(LossEvent e)
    {
	Logger.Info(CLASS, "hostLost", Lang.get("Updater.Log.Restart"));
	// A loss builds a new connection and thread by stopping and starting again.
	stopUpdate();
	startUpdate();
    }

    /**
     * Add a core UpdateListener for internal updates of the Application and its data
     * You can NOT use this method for additional updating purposes out of the
     * scope of the application.
     * If you want to listen in use addUpdateListener().
     * @param l Listener instance to add
     */
    public void addCoreListener(UpdateListener l)
    {
        Core.add(l);
    }

    /**
     * Remove Core Listener from the Application via instance identification
     * (standard iteration method of Arrays and Lists).
     * @param l Listener instance to remove
     */
    public void removeCoreListener(UpdateListener l)
    {
        Core.remove(l);
    }

    /**
     * Return a list of all Core Listeners so we can use drop calls, fetching
     * or other methods to the innercore listeners and clear it or something
     * alike on these.
     * @return Current running Set of Core Listeners
     */
    public UpdateListener[] getCoreListeners()
    {
        return Core.toArray(new UpdateListener[0]);
    }

    /**
     * Add a Client Listener to jLyra instance for additional features in the
     * Clients front end application.
     * @param l Listener instance to add
     */
    public void addUpdateListener(UpdateListener l)
    {
        Clients.add(l);
    }

    /**
     * Remove Client from the Application via instance identification
     * (standard iteration method of Arrays and Lists).
     * @param l Listener instance to remove
     */
    public void removeUpdateListener(UpdateListener l)
    {
        Clients.remove(l);
    }

    /**
     * Return a list of all Client Listeners so we can use drop calls, fetching
     * or other methods to the Client Listeners and clear it or something
     * alike on these.
     * @return Current running Set of Client Listeners
     */
    public UpdateListener[] getUpdateListeners()
    {
	return Clients.toArray(new UpdateListener[0]);
    }

    protected void fireUpdateRequired(UpdateEvent update)
    {
	Logger.Info(CLASS, "fireUpdateRequired", Lang.get("Updater.Log.Fire").replaceAll("MEVENT", update.toString()));
	// Status is updated before any listener is called, so listeners see the new state.
	Information.updateByEvent(update);
	// Notify the core listeners first, then the clients, each from the last added down.
        for(int count = Core.size()-1; count >= 0; count--)
	{
	    Core.get(count).hostUpdated(update);
	}
	for(int count = Clients.size()-1; count >= 0; count--)
	{
	    Clients.get(count).hostUpdated(update);
	}
    }
}
