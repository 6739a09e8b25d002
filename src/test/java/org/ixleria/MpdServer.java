package org.ixleria;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * A throw-away MPD from the system's packages on 127.0.0.1 and a free port, with
 * a music folder of tagged FLAC songs made by flac; everything lives in a
 * temporary folder that close removes.
 */
public class MpdServer implements AutoCloseable {
	public final File Root, Music;
	public final int Port;
	private final File Conf;
	private Process Daemon;
	
	/**
	 * @param settings further lines of the configuration, such as a short connection_timeout
	 */
	public MpdServer(String... settings) throws Exception {
		Root = Files.createTempDirectory("lyra-mpd").toFile();
		Music = new File(Root, "music");
		Music.mkdir();
		new File(Root, "playlists").mkdir();
		try (ServerSocket free = new ServerSocket(0)) {
			Port = free.getLocalPort();
		}
		Conf = new File(Root, "mpd.conf");
		Files.writeString(Conf.toPath(), String.join("\n",
				"music_directory \"" + Music + "\"", "playlist_directory \"" + Root + "/playlists\"",
				"db_file \"" + Root + "/db\"", "state_file \"" + Root + "/state\"", "pid_file \"" + Root + "/pid\"",
				"log_file \"" + Root + "/log\"", "bind_to_address \"127.0.0.1\"", "port \"" + Port + "\"",
				"audio_output {", "type \"null\"", "name \"null\"", "mixer_type \"software\"", "}", String.join("\n", settings), ""));
		addSong("abba-1", "Abba", "Arrival", "Dancing Queen", "Pop", "1976", 1, 40);
		addSong("abba-2", "Abba", "Arrival", "Money Money", "Pop", "1976", 2, 35);
		addSong("beatles-1", "Beatles", "Abbey Road", "Come Together", "Rock", "1969", 1, 45);
		addSong("coltrane-1", "Coltrane", "Blue Train", "Blue Train", "Jazz", "1957", 1, 50);
		start();
		update();
	}
	
	/**
	 * Starts the daemon and waits until it takes connections.
	 */
	public void start() throws Exception {
		Daemon = new ProcessBuilder("mpd", "--no-daemon", Conf.getPath()).redirectErrorStream(true)
				.redirectOutput(new File(Root, "out")).start();
		for (int count = 0; count < 100; count++) {
			try (Socket probe = new Socket("127.0.0.1", Port)) {
				break;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
	}
	
	public void stop() throws Exception {
		Daemon.destroy();
		Daemon.waitFor();
	}
	
	/**
	 * Writes a tagged FLAC song of the given length into the music folder.
	 */
	public void addSong(String name, String artist, String album, String title, String genre, String date, int track, int seconds) throws Exception {
		File wav = new File(Music, name + ".wav");
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		byte[] silence = new byte[8000 * 2 * seconds];
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), format, 8000 * seconds), AudioFileFormat.Type.WAVE, wav);
		Process flac = new ProcessBuilder("flac", "-s", "-f", "--delete-input-file", "-T", "ARTIST=" + artist,
				"-T", "ALBUM=" + album, "-T", "TITLE=" + title, "-T", "GENRE=" + genre, "-T", "DATE=" + date,
				"-T", "TRACKNUMBER=" + track, wav.getPath()).inheritIO().start();
		if (flac.waitFor() != 0)
			throw new IOException("flac failed on " + name);
	}
	
	/**
	 * Rescans the music folder and waits until MPD has finished.
	 */
	public void update() throws Exception {
		command("update");
		while (command("status").contains("updating_db"))
			Thread.sleep(100);
	}
	
	/**
	 * Sends one protocol command on a connection of its own.
	 * 
	 * @return the answer up to its OK or ACK line
	 */
	public String command(String command) throws IOException {
		try (Socket socket = new Socket("127.0.0.1", Port);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8)) {
			in.readLine();
			out.println(command);
			StringBuilder answer = new StringBuilder();
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				answer.append(line).append('\n');
				if (line.equals("OK") || line.startsWith("ACK"))
					break;
			}
			return answer.toString();
		}
	}
	
	@Override
	public void close() throws Exception {
		stop();
		try (Stream<java.nio.file.Path> files = Files.walk(Root.toPath())) {
			files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
	}
}
