package org.ixleria.LastDotFm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ixleria.Ledger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The <code>Demarcation</code> is the border to the Last.fm web service: it signs
 * each request with the application key, the shared secret and the user's
 * session key, posts it to the LastDotFm.Site address and reads the answer.
 * Failures are logged and reported as a false or null result.
 */
public class Demarcation {
	private static Demarcation Instance = null;
	
	private Ledger Logger;
	private Map<String, String> Global;
	private Map<String, String> Lang;
	
	private static final String CLASS = "org.ixleria.LastDotFm.Demarcation";
	private static final String ENCODING = "UTF-8";
	
	private Demarcation(Ledger logger, Map<String, String> global, Map<String, String> lang) {
		Logger = logger;
		Global = global;
		Lang = lang;
	}
	
	public static synchronized Demarcation getInstance(Ledger logger, Map<String, String> global, Map<String, String> lang) {
		if (Instance == null)
			Instance = new Demarcation(logger, global, lang);
		return Instance;
	}
	
	/**
	 * Tells the service which song has started playing.
	 */
	public boolean transmitNowPlaying(Map<String, String> song) {
		Map<String, String> params = getTrack(song);
		if (params == null)
			return false;
		params.put("method", "track.updateNowPlaying");
		return transmit(params) != null;
	}
	
	/**
	 * Records on the service that the song was played, started at the given time.
	 * 
	 * @param started seconds since the epoch
	 */
	public boolean transmitScrobble(Map<String, String> song, long started) {
		Map<String, String> params = getTrack(song);
		if (params == null)
			return false;
		params.put("method", "track.scrobble");
		params.put("timestamp", Long.toString(started));
		return transmit(params) != null;
	}
	
	/**
	 * Creates a playlist of the given name on the service and adds each song to it.
	 */
	public boolean transmitPlaylistCreate(List<Map<String, String>> songs, String name) {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("method", "playlist.create");
		params.put("title", name);
		params.put("description", Lang.get("LastDotFm.Playlist.Description"));
		Document answer = transmit(params);
		if (answer == null)
			return false;
		
		String id = answer.getElementsByTagName("id").item(0).getTextContent();
		boolean success = true;
		for (Map<String, String> song : songs) {
			Map<String, String> track = getTrack(song);
			if (track == null)
				continue;
			track.put("method", "playlist.addTrack");
			track.put("playlistID", id);
			track.remove("album");
			track.remove("duration");
			success &= transmit(track) != null;
		}
		return success;
	}
	
	/**
	 * The track parameters of a song; null when it has no artist or title.
	 */
	private Map<String, String> getTrack(Map<String, String> song) {
		if (song.get("Artist") == null || song.get("Title") == null)
			return null;
		Map<String, String> params = new TreeMap<String, String>();
		params.put("artist", song.get("Artist"));
		params.put("track", song.get("Title"));
		if (song.get("Album") != null)
			params.put("album", song.get("Album"));
		if (song.get("Time") != null)
			params.put("duration", song.get("Time"));
		return params;
	}
	
	/**
	 * The api_sig of a request: every parameter name and value in name order, then the
	 * shared secret, as an MD5 hex digest of their UTF-8 bytes.
	 */
	static String getSignature(Map<String, String> params, String secret) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet())
			text.append(param.getKey()).append(param.getValue());
		text.append(secret);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Signs and posts the request.
	 * 
	 * @return the answer, or null when the request or the service failed
	 */
	private Document transmit(Map<String, String> params) {
		params.put("api_key", Global.get("LastDotFm.Key"));
		params.put("sk", Global.get("LastDotFm.Session"));
		params.put("api_sig", getSignature(params, Global.get("LastDotFm.Secret")));
		
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> param : params.entrySet())
				body.append(body.length() > 0 ? "&" : "").append(param.getKey()).append('=')
						.append(URLEncoder.encode(param.getValue(), ENCODING));
			
			HttpURLConnection link = (HttpURLConnection) new URL(Global.get("LastDotFm.Site")).openConnection();
			link.setRequestMethod("POST");
			link.setDoOutput(true);
			link.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + ENCODING);
			try (OutputStream out = link.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			InputStream in = link.getResponseCode() < 400 ? link.getInputStream() : link.getErrorStream();
			Document answer = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			Element root = answer.getDocumentElement();
			if ("ok".equals(root.getAttribute("status"))) {
				Logger.Info(CLASS, "transmit", Lang.get("LastDotFm.Log.Pass").replace("MMETHOD", params.get("method")));
				return answer;
			}
			Element error = (Element) root.getElementsByTagName("error").item(0);
			Logger.Info(CLASS, "transmit", Lang.get("LastDotFm.Log.Fail").replace("MMETHOD", params.get("method"))
					.replace("MCODE", error == null ? "" : error.getAttribute("code"))
					.replace("MERROR", error == null ? "" : error.getTextContent()));
		} catch (IOException | ParserConfigurationException | SAXException e) {
			Logger.Warn(CLASS, "transmit", e);
		}
		return null;
	}
}
