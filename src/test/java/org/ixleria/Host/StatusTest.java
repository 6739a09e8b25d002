package org.ixleria.Host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.ixleria.Ledger;
import org.ixleria.MpdServer;
import org.junit.jupiter.api.Test;

/**
 * How the host status follows the changes the host reports.
 */
public class StatusTest {
	@Test
	void queueChangeReportedWithADatabaseUpdateIsRead() throws Exception {
		try (MpdServer mpd = new MpdServer()) {
			Terminus host = new Terminus(new Ledger(), "127.0.0.1", Integer.toString(mpd.Port), null);
			host.Connect();
			Status info = new Status(new Ledger(), host);
			mpd.command("add abba-1.flac");
			// The host reports an update that ends together with a queue change as one event.
			info.updateByEvent(new UpdateEvent(this, new String[] { "database", "playlist", "update" }));
			assertEquals(1, info.getCurrent().size());
			host.Disconnect();
		}
	}
}
