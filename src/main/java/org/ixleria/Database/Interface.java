package org.ixleria.Database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.ixleria.Ledger;

/**
 * The <code>Interface</code> holds the one SQLite connection of the program: the settings
 * database as main, with the host database attached as "host" and the language table as
 * "lang". Errors are logged through the Ledger and given back as empty results.
 */
public class Interface {
	private Ledger Logger;
	private Connection Link = null;
	
	/**
	 * Statements queued by updateMultipleRows until updateComplete, one per SQL text.
	 */
	private Map<String, PreparedStatement> Batch = new LinkedHashMap<String, PreparedStatement>();
	
	private static final String CLASS = "org.ixleria.Database.Interface";
	
	public Interface(Ledger logger) {
		Logger = logger;
	}
	
	public boolean Connect(File database) {
		try {
			Link = DriverManager.getConnection("jdbc:sqlite:" + database.getAbsolutePath());
			return true;
		} catch (SQLException e) {
			Logger.Severe(CLASS, "Connect", e);
		}
		return false;
	}
	
	public boolean attachHost(File database) {
		return attach(database, "host");
	}
	
	public boolean attachLang(File database) {
		return attach(database, "lang");
	}
	
	private boolean attach(File database, String schema) {
		// A schema already attached, as on a host retry, is let go first.
		detach(schema);
		return updateSingleRows("ATTACH DATABASE ? AS " + schema, database.getAbsolutePath());
	}
	
	private void detach(String schema) {
		List<String> attached = new LinkedList<String>();
		getColumn(attached, "SELECT name FROM pragma_database_list WHERE name=?", schema);
		if (!attached.isEmpty())
			updateSingleRows("DETACH DATABASE " + schema);
	}
	
	public void Disconnect() {
		try {
			if (Link != null)
				Link.close();
		} catch (SQLException e) {
			Logger.Severe(CLASS, "Disconnect", e);
		}
	}
	
	public void Vacuum() {
		updateSingleRows("VACUUM");
	}
	
	/**
	 * Logs the attached databases and their tables at FINE level.
	 */
	public void debugDatabase() {
		if (!Logger.isLoggable("FINE"))
			return;
		
		Map<String, String> schemas = new HashMap<String, String>();
		getProperties(schemas, "SELECT name, file FROM pragma_database_list");
		Logger.debugHash(schemas);
	}
	
	private PreparedStatement prepare(String sql, String... args) throws SQLException {
		PreparedStatement statement = Link.prepareStatement(sql);
		for (int count = 0; count < args.length; count++)
			statement.setString(count + 1, args[count]);
		return statement;
	}
	
	/**
	 * Adds the first column of every row to the store.
	 */
	public void getColumn(List<String> store, String sql, String... args) {
		try (PreparedStatement statement = prepare(sql, args); ResultSet result = statement.executeQuery()) {
			while (result.next())
				store.add(result.getString(1));
		} catch (SQLException e) {
			Logger.Severe(CLASS, "getColumn", e);
		}
	}
	
	/**
	 * First column of the first row, or null when there is none.
	 */
	public String getString(String sql, String... args) {
		try (PreparedStatement statement = prepare(sql, args); ResultSet result = statement.executeQuery()) {
			if (result.next())
				return result.getString(1);
		} catch (SQLException e) {
			Logger.Severe(CLASS, "getString", e);
		}
		return null;
	}
	
	public int getInt(String sql, String... args) {
		try (PreparedStatement statement = prepare(sql, args); ResultSet result = statement.executeQuery()) {
			if (result.next())
				return result.getInt(1);
		} catch (SQLException e) {
			Logger.Severe(CLASS, "getInt", e);
		}
		return 0;
	}
	
	/**
	 * The first row as column label to value, or an empty map.
	 */
	public Map<String, String> getRow(String sql, String... args) {
		Map<String, String> row = new HashMap<String, String>();
		try (PreparedStatement statement = prepare(sql, args); ResultSet result = statement.executeQuery()) {
			if (result.next())
				readRow(result, row);
		} catch (SQLException e) {
			Logger.Severe(CLASS, "getRow", e);
		}
		return row;
	}
	
	/**
	 * Every row as column label to value, added to the store.
	 */
	public void getRows(List<Map<String, String>> store, String sql, String... args) {
		try (PreparedStatement statement = prepare(sql, args); ResultSet result = statement.executeQuery()) {
			while (result.next()) {
				Map<String, String> row = new HashMap<String, String>();
				readRow(result, row);
				store.add(row);
			}
		} catch (SQLException e) {
			Logger.Severe(CLASS, "getRows", e);
		}
	}
	
	/**
	 * Rows of the query as a table; the count query, run with the same arguments, sizes it.
	 */
	public String[][] getRows(String count, String sql, String... args) {
		String[][] table = new String[getInt(count, args)][];
		try (PreparedStatement statement = prepare(sql, args); ResultSet result = statement.executeQuery()) {
			int columns = result.getMetaData().getColumnCount();
			for (int row = 0; row < table.length && result.next(); row++) {
				table[row] = new String[columns];
				for (int col = 0; col < columns; col++)
					table[row][col] = result.getString(col + 1);
			}
		} catch (SQLException e) {
			Logger.Severe(CLASS, "getRows", e);
			table = new String[0][];
		}
		return table;
	}
	
	/**
	 * Every row as a map, keyed by the value of its first column.
	 */
	public Map<String, Map<String, String>> getSet(String sql, String... args) {
		Map<String, Map<String, String>> set = new HashMap<String, Map<String, String>>();
		try (PreparedStatement statement = prepare(sql, args); ResultSet result = statement.executeQuery()) {
			while (result.next()) {
				Map<String, String> row = new HashMap<String, String>();
				readRow(result, row);
				set.put(result.getString(1), row);
			}
		} catch (SQLException e) {
			Logger.Severe(CLASS, "getSet", e);
		}
		return set;
	}
	
	/**
	 * Pairs of the first two columns. Keys already in the map, such as the command line
	 * switches in Global, are kept.
	 */
	public void getProperties(Map<String, String> prop, String sql, String... args) {
		try (PreparedStatement statement = prepare(sql, args); ResultSet result = statement.executeQuery()) {
			while (result.next())
				prop.putIfAbsent(result.getString(1), result.getString(2));
		} catch (SQLException e) {
			Logger.Severe(CLASS, "getProperties", e);
		}
	}
	
	private void readRow(ResultSet result, Map<String, String> row) throws SQLException {
		ResultSetMetaData meta = result.getMetaData();
		for (int col = 1; col <= meta.getColumnCount(); col++)
			row.put(meta.getColumnLabel(col), result.getString(col));
	}
	
	/**
	 * Runs one statement at once, inside the open transaction if there is one.
	 */
	public boolean updateSingleRows(String sql, String... args) {
		try (PreparedStatement statement = prepare(sql, args)) {
			statement.executeUpdate();
			return true;
		} catch (SQLException e) {
			Logger.Severe(CLASS, "updateSingleRows", e);
		}
		return false;
	}
	
	/**
	 * Opens a transaction that updateComplete ends.
	 */
	public void updateCommence() {
		try {
			Link.setAutoCommit(false);
		} catch (SQLException e) {
			Logger.Severe(CLASS, "updateCommence", e);
		}
	}
	
	/**
	 * Queues the statement in a batch; the transaction opens with the first one and the
	 * batch runs at updateComplete.
	 */
	public void updateMultipleRows(String sql, String... args) {
		try {
			updateCommence();
			PreparedStatement statement = Batch.get(sql);
			if (statement == null) {
				statement = Link.prepareStatement(sql);
				Batch.put(sql, statement);
			}
			for (int count = 0; count < args.length; count++)
				statement.setString(count + 1, args[count]);
			statement.addBatch();
		} catch (SQLException e) {
			Logger.Severe(CLASS, "updateMultipleRows", e);
		}
	}
	
	/**
	 * Runs the queued batches and commits them with the statements run since updateCommence.
	 */
	public void updateComplete() {
		try {
			for (PreparedStatement statement : Batch.values())
				statement.executeBatch();
			if (!Link.getAutoCommit())
				Link.commit();
		} catch (SQLException e) {
			Logger.Severe(CLASS, "updateComplete", e);
			try {
				Link.rollback();
			} catch (SQLException r) {
				Logger.Severe(CLASS, "updateComplete", r);
			}
		} finally {
			try {
				for (PreparedStatement statement : Batch.values())
					statement.close();
				Link.setAutoCommit(true);
			} catch (SQLException e) {
				Logger.Severe(CLASS, "updateComplete", e);
			}
			Batch.clear();
		}
	}
}
