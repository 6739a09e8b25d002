/*
 * Checks the database Interface against a fresh temporary database file for each test, holding one
 * table keyed by Tag. Rows queued with updateMultipleRows are written only at updateComplete and
 * are rolled back together when one fails. Single-row updates between updateCommence and
 * updateComplete are committed together. The read helpers keep values already in the map and
 * return rows as string arrays.
 */
package org.ixleria;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.ixleria.Database.Interface;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules of the database interface: batches, transactions and results.
 */
public class InterfaceTest {
	Interface Db;
	
	@BeforeEach
	void open() throws Exception {
		Db = new Interface(new Ledger());
		// deleteOnExit removes the files only when the JVM ends, not after each test.
		File file = Files.createTempFile("lyra-test", ".db3").toFile();
		file.deleteOnExit();
		Db.Connect(file);
		Db.updateSingleRows("CREATE TABLE Item (Tag TEXT PRIMARY KEY, Value TEXT)");
	}
	
	@AfterEach
	void close() {
		Db.Disconnect();
	}
	
	@Test
	void batchIsWrittenOnlyAtCompleteAndAllOrNothing() {
		Db.updateMultipleRows("INSERT INTO Item (Tag, Value) VALUES (?,?)", "a", "1");
		Db.updateMultipleRows("INSERT INTO Item (Tag, Value) VALUES (?,?)", "b", "2");
		// Queued rows are not visible before updateComplete, so the count is still 0.
		assertEquals(0, Db.getInt("SELECT COUNT(*) FROM Item"));
		Db.updateComplete();
		assertEquals(2, Db.getInt("SELECT COUNT(*) FROM Item"));
		
		// A failing row takes the whole batch back, and the connection works on.
		Db.updateMultipleRows("INSERT INTO Item (Tag, Value) VALUES (?,?)", "c", "3");
		// Tag "a" already exists, so this row breaks the primary key; "c" must be taken back with
		// it, leaving the count at 2.
		Db.updateMultipleRows("INSERT INTO Item (Tag, Value) VALUES (?,?)", "a", "4");
		Db.updateComplete();
		assertEquals(2, Db.getInt("SELECT COUNT(*) FROM Item"));
		// A later single-row insert succeeds, so the failed batch left the connection usable.
		Db.updateSingleRows("INSERT INTO Item (Tag, Value) VALUES (?,?)", "d", "5");
		assertEquals(3, Db.getInt("SELECT COUNT(*) FROM Item"));
	}
	
	@Test
	void singleRowsInsideCommenceAreCommittedTogether() {
		Db.updateCommence();
		Db.updateSingleRows("INSERT INTO Item (Tag, Value) VALUES ('a', '1')");
		Db.updateSingleRows("UPDATE Item SET Value='2' WHERE Tag='a'");
		Db.updateComplete();
		assertEquals("2", Db.getString("SELECT Value FROM Item WHERE Tag=?", "a"));
	}
	
	@Test
	void resultsKeepCommandLineValuesAndRowShape() {
		Db.updateSingleRows("INSERT INTO Item (Tag, Value) VALUES ('Debug.Level', 'INFO'), ('Program.Language', 'EN')");
		Map<String, String> global = new HashMap<String, String>(Map.of("Debug.Level", "FINE"));
		// Debug.Level is already in the map and keeps FINE; Program.Language is not and is added
		// from the table.
		Db.getProperties(global, "SELECT Tag, Value FROM Item");
		assertEquals(Map.of("Debug.Level", "FINE", "Program.Language", "EN"), global);
		
		// getRows takes a count query and then a row query, with "x" bound to both.
		String[][] rows = Db.getRows("SELECT COUNT(*) FROM Item WHERE Tag<>?", "SELECT Tag, Value FROM Item WHERE Tag<>? ORDER BY Tag", "x");
		assertArrayEquals(new String[][] { { "Debug.Level", "INFO" }, { "Program.Language", "EN" } }, rows);
		// No matching rows give an empty array, not null.
		assertEquals(0, Db.getRows("SELECT COUNT(*) FROM Item WHERE Tag=?", "SELECT Tag FROM Item WHERE Tag=?", "x").length);
	}
}
