/*
 * Starts a local Python HTTP server on a free port as the Last.fm endpoint, points the program at
 * it through its start settings, and copies every message of the org.ixleria logger into a shared
 * buffer. Tests play or save songs through the test MPD server and poll the JSON text the server
 * returns at its root to see what reached it. Two tests check the scrobble threshold and the
 * request signature directly.
 */
package org.ixleria.LastDotFm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;

import org.ixleria.Ledger;
import org.ixleria.Lyra;
import org.ixleria.MpdServer;
import org.ixleria.Program;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Now playing, scrobbles and playlist export against the service replacement in
 * stubs/, and the rules they rest on.
 */
public class LastDotFmTest {
	static Process Service;
	static int Port;
	static MpdServer Mpd;
	static StringBuilder Log = new StringBuilder();
	
	@BeforeAll
	static void start() throws Exception {
		// Port 0 makes the system pick a free port; the socket is closed at once so that the
		// server can bind the port.
		try (ServerSocket free = new ServerSocket(0)) {
			Port = free.getLocalPort();
		}
		// Server output is discarded; its state is read over HTTP through served().
		Service = new ProcessBuilder("python3", new File("stubs/lastdotfm/server.py").getAbsolutePath(),
				"--port", Integer.toString(Port), "--key", "KEY", "--secret", "SECRET").redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Waits until the port accepts connections, so the program's first requests find the
		// server up.
		Program.until(() -> {
			try (Socket probe = new Socket("127.0.0.1", Port)) {
				return true;
			} catch (IOException e) {
				return false;
			}
		});
		// Added before Program.start so startup messages are captured too; publish locks Log
		// because records can come from the Snooper's sender thread as well as from others.
		Logger.getLogger("org.ixleria").addHandler(new Handler() {
			public void publish(LogRecord record) {
				synchronized (Log) {
					Log.append(record.getMessage()).append('\n');
				}
			}
			
			public void flush() {}
			
			public void close() {}
		});
		Program.start(Map.of("LastDotFm.Site", "http://127.0.0.1:" + Port + "/2.0/", "LastDotFm.Key", "KEY",
				"LastDotFm.Secret", "SECRET", "LastDotFm.Session", "SESSION"));
		Mpd = Program.Mpd;
	}
	
	@AfterAll
	static void stop() throws Exception {
		Service.destroy();
		Mpd.close();
	}
	
	/**
	 * Returns "" on any failure, so a contains check simply fails and a polling wait tries again.
	 */
	static String served() {
		try (InputStream in = new URL("http://127.0.0.1:" + Port + "/").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}
	
	@Test
	void playingSongIsAnnouncedThenScrobbledOnceLongEnough() throws Exception {
		// The last argument is the length, 32 seconds, so the scrobble waits min(32 / 2, 240) = 16
		// seconds.
		Mpd.addSong("short-1", "Nina", "Pastel", "Lilac Wine", "Jazz", "1966", 1, 32);
		Mpd.update();
		Mpd.command("add short-1.flac");
		// Taken before play, so the scrobble timestamp can be compared with it.
		long started = System.currentTimeMillis() / 1000;
		Mpd.command("play 0");
		Program.until(() -> served().contains("\"nowplaying\": {\"artist\": \"Nina\", \"track\": \"Lilac Wine\""));
		assertTrue(served().contains("\"scrobbles\": []"));
		
		// Half of 32 seconds must pass first.
		Thread.sleep(12000);
		// After 12 of the 16 seconds nothing may be scrobbled yet.
		assertTrue(served().contains("\"scrobbles\": []"));
		Program.until(() -> served().contains("\"artist\": \"Nina\", \"track\": \"Lilac Wine\", \"album\": \"Pastel\", \"timestamp\""));
		long stamp = Long.parseLong(Pattern.compile("\"timestamp\": \"(\\d+)\"").matcher(served()).results().findFirst().get().group(1));
		// The timestamp is the song's start (the current time less elapsed), not the time of
		// sending, so it must lie within 2 seconds of started.
		assertTrue(Math.abs(stamp - started) <= 2, Long.toString(stamp - started));
	}
	
	@Test
	void badSignatureIsRefusedAndLogged() {
		// Uses the program's shared Lyra.Global, so changing the secret here changes what the
		// instance signs with; it is put back at the end.
		Demarcation service = Demarcation.getInstance(new Ledger(), Lyra.Global, Lyra.Self.Language);
		Map<String, String> song = Map.of("Artist", "Coltrane", "Title", "Blue Train");
		Lyra.Global.put("LastDotFm.Secret", "WRONG");
		assertFalse(service.transmitNowPlaying(song));
		synchronized (Log) {
			// The server answers error 13 to a wrong signature, and the refusal must be logged.
			assertTrue(Log.toString().contains("refused track.updateNowPlaying: error 13"));
		}
		Lyra.Global.put("LastDotFm.Secret", "SECRET");
		assertTrue(service.transmitNowPlaying(song));
	}
	
	@Test
	@SuppressWarnings("unchecked")
	void queueSavedWithTheServiceOptionIsSentAsPlaylist() throws Exception {
		Mpd.command("clear");
		Mpd.command("add abba-1.flac");
		Mpd.command("add beatles-1.flac");
		// Waits until the program's queue table shows both songs before saving.
		Program.until(() -> Program.<javax.swing.JTable>getQuietly(Program.getQuietly(Lyra.class, "myOrg"), "tableCurrent").getRowCount() == 2);
		Program.clickLater(Program.get(Lyra.class, "myOrg"), "CONTROL.SAVE");
		// The save dialog has no name, so null is passed.
		JDialog dialog = Program.waitDialog(null);
		// The combo box is found through its editor's text field, whose parent it is.
		JComboBox<String> name = (JComboBox<String>) Program.find(dialog, "ComboBox.textField").getParent();
		Program.onEdt(() -> {
			name.getEditor().setItem("Shared");
			// Every check box beside the name is ticked, which includes the service option.
			for (java.awt.Component box : ((java.awt.Container) name.getParent()).getComponents())
				if (box instanceof JCheckBox)
					((JCheckBox) box).setSelected(true);
		});
		Program.click(dialog, "Save");
		Program.until(() -> served().contains("\"track\": \"Come Together\""));
		// The server lists the playlist under key "1" with the title typed in.
		assertTrue(served().contains("\"1\": {\"title\": \"Shared\""));
		// Tracks must arrive in queue order: abba-1 first, then beatles-1.
		assertEquals(List.of("Dancing Queen", "Come Together"), Pattern.compile("\\{\"artist\": \"[^\"]+\", \"track\": \"([^\"]+)\"\\}")
				.matcher(served().substring(served().indexOf("\"playlists\""))).results().map(m -> m.group(1)).toList());
	}
	
	@Test
	void scrobbleWaitsHalfTheSongAtMostFourMinutes() {
		// 30 is not above MIN_LENGTH and gives -1; 31 / 2 = 15 by integer division; 200 gives 100;
		// 600 / 2 = 300 is capped at 240.
		assertEquals(-1, Snooper.getThreshold(30));
		assertEquals(15, Snooper.getThreshold(31));
		assertEquals(100, Snooper.getThreshold(200));
		assertEquals(240, Snooper.getThreshold(600));
	}
	
	@Test
	void signatureSortsParametersAndHashesUtf8() {
		Map<String, String> params = new java.util.HashMap<String, String>(Map.of("method", "track.updateNowPlaying",
				"track", "Ace", "artist", "Motörhead", "sk", "SESS", "api_key", "K"));
		// The parameters sit in a HashMap with no set order, so the fixed expected value holds
		// only if getSignature orders the keys itself; the artist's non-ASCII letter tests the
		// UTF-8 hashing.
		assertEquals("f04cc504a39e9fc94772362e993549bb", Demarcation.getSignature(params, "S"));
	}
}
