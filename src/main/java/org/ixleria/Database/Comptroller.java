package org.ixleria.Database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.ixleria.Host.Terminus;

/**
 * Implements the communication between the Database and the rest of the application
 */
public class Comptroller {

    Interface Db;
    private static final String DEF_LANGUAGE = "EN", PSEUDONULL = "'|->NULL<-|'";

    /**
     * Initialise the class, with a pre-determined instance of the Interface
     * @param Db
     *          Interface to the actual Database
     */
    public Comptroller(Interface Db) {
        this.Db = Db;
    }


    // --------------------------------------------------------------------- GLOBAL

    /**
     * Calls the database to retrieve a complete set of key-value pairs
     * for language elements
     */
    public synchronized Map<String,String> fetchLanguage() {
        Map<String,String> prop = new HashMap<>();
        Db.getProperties(prop,"SELECT Tag, Value FROM Lang.Element");
        return prop;
    }

    /**
     * Retrieve the complete set of Global Settings in the database
     * @param prop
     *          Initialised Map of key-value pairs for holding and returning data
     */
    public synchronized void fetchGlobal(Map<String,String> prop) {
        Db.getProperties(prop,"SELECT Tag, Value FROM Main.Setting");
    }


    // --------------------------------------------------------------------- MAIN


    /**
     * Retrieves the current system version, from the Main database
     * @return
     *          returns the 'Program.Version' Setting
     */
    public synchronized String getSystemVersion() {
        return Db.getString("SELECT Value FROM main.Setting WHERE Tag=?","Program.Version");
    }



    // --------------------------------------------------------------------- HOST


    /**
     * Version of the active Host
     * @return
     *          Returns the current Host version, as defined in the Statistics table
     */
    public synchronized String getHostVersion() {
        return Db.getString("SELECT Value FROM host.Statistic WHERE Key=?","program_version");
    }

    public synchronized int getHostCount() {
        return Db.getInt("SELECT COUNT(*) FROM Main.Host");
    }

    /**
     * Provides a listing of hosts defined in the Main database
     * @return
     *          List of hosts, along with connection details
     */
    public synchronized List<Map<String,String>> getHostComplete() {
        List<Map<String,String>> listing = new LinkedList<>();
        Db.getRows(listing,"SELECT Host, Port, Identifier, Pass, Filename, 'CURRENT' AS Type FROM Main.Host ORDER BY Host");
        return listing;
    }

    /**
     * Provides the details of the Host (for connection purposes)
     * @return
     *          Only one row, containing values for Host, Port, Identifier, Pass, Filename, Executable and Arguments
     */
    public synchronized Map<String,String> getHostDetails() {
        // With no WHERE clause, this gives one host's details only when Main.Host holds a single
        // row.
        return Db.getRow("SELECT Host, Port, Identifier, Pass, Filename, Executable, Arguments FROM Main.Host");
    }

    /**
     * Provides the details of the Host with the given identifier (for connection purposes)
     * @return
     *          Only one row, containing values for Host, Port, Identifier, Pass, Filename, Executable and Arguments
     */
    public synchronized Map<String,String> getHostDetails(String ident) {
        return Db.getRow("SELECT Host, Port, Identifier, Pass, Filename, Executable, Arguments FROM Main.Host WHERE Identifier=?",ident);
    }

    public synchronized Map<String,Map<String,String>> getHostLibrary() {
        return Db.getSet("SELECT File, Artist, Album, Title, Genre, Time, Track, Date, Rating FROM Host.Song");
    }

    /**
     * Provides a list of all identifiers available
     * @return
     *          List of all hosts defined in the Main.Host table
     */
    public synchronized List<String> getHostList() {
        List<String> results = new LinkedList<>();
        Db.getColumn(results,"SELECT Identifier FROM Main.Host ORDER BY Identifier");
        return results;
    }

    /**
     * Retrieve the only database that should be in place
     * @return
     *          Single database filename
     */
    public synchronized String getHostSingle() {
        // With no WHERE clause, the filename is meaningful only when a single host row exists.
        return Db.getString("SELECT Filename FROM main.Host");
    }

    /**
     * Get all details for a single file, based on the File column
     * @param   file
     *          Alphanumeric string
     * @return
     *          Map of the column data that should be attached to the file
     */
    public synchronized Map<String,String> getHostSong(String file) {
        return Db.getRow("SELECT File, Artist, Album, Title, Genre, Time, Track, Date, Rating FROM Host.Song WHERE File=?",file);
    }

    // --------------------------------------------------------------------- STATISTIC

    /**
     * Get statistics related to this Host, except the program version
     * @return
     *          Map of various Tag values and their representative Value
     */
    public synchronized Map<String, Integer> getHostStatistics() {
        List<String> keys = new LinkedList<>();
        Map<String,Integer> pass = new HashMap<>();
        // The version is left out because its value is not an integer. Each remaining key is then
        // read with its own query.
        Db.getColumn(keys,"SELECT Key FROM Host.Statistic WHERE Key <> ?","program_version");
        // Keys are removed as they are read, so each Value is fetched exactly once.
        while(keys.size()>0) {
            String key = keys.remove(0);
            Integer value = Db.getInt("SELECT Value FROM Host.Statistic WHERE Key=?",key);
            pass.put(key,value);
        }
        return pass;
    }


    // --------------------------------------------------------------------- LANGUAGE

    /**
     * Return the language file required for the label translations
     * @param   code
     *          String value of the Code to translate
     * @return
     *          Filename of the Language to represent
     */
    public synchronized String getProgLanguage(String code) {
        // When the requested code gives null, the lookup falls back to the DEF_LANGUAGE code.
        String loc = Db.getString("SELECT Filename FROM Main.Language WHERE Code=?",code);
        if(loc!=null) return loc;
        return Db.getString("SELECT Filename FROM Main.Language WHERE Code=?", DEF_LANGUAGE);   // unable to find our language, use default
    }


    // --------------------------------------------------------------------- ORGANISER


    /**
     * Calls the database to build the album picker with the
     * correct values, always has a column AS 'Album'
     * @param   filter
     *          contains key and value pairs for data limitations, e.g. a filter on Artist
     * @param   nil
     *          entry placed at the top of the list
     * @param   unknown
     *          label used when the first value is missing
     * @return
     *          The distinct values, sorted for user
     */
    public synchronized String[][] getOrganiserAlbum(Map<String,String> filter, String nil, String unknown) {
        return getOrganiserFiltered(filter,"Album",nil,unknown);
    }



    /**
     * Calls the database to build the artist picker with the
     * correct values, always has a column AS 'Artist'
     * @param   filter
     *          contains key and value pairs for data limitations, e.g. a filter on Album
     * @param   nil
     *          entry placed at the top of the list
     * @param   unknown
     *          label used when the first value is missing
     * @return
     *          The distinct values, sorted for user
     */
    public synchronized String[][] getOrganiserArtist(Map<String,String> filter, String nil, String unknown) {
        return getOrganiserFiltered(filter, "Artist", nil, unknown);
    }


    /**
     * Calls the database to build the genre picker with the
     * correct values, always has a column AS 'Genre'
     * @param   filter
     *          contains key and value pairs for data limitations, e.g. a filter on Artist
     * @param   nil
     *          entry placed at the top of the list
     * @param   unknown
     *          label used when the first value is missing
     * @return
     *          The distinct values, sorted for user
     */
    public synchronized String[][] getOrganiserGenre(Map<String,String> filter, String nil, String unknown) {
        return getOrganiserFiltered(filter,"Genre",nil,unknown);
    }

    /**
     * Get a bespoke set of data, used when filtering the product based on a selected set of values
     * @param   filter
     *          contains key and value pairs for data limitations, e.g. a filter on Artist
     * @param   column
     *          column to extract for display
     * @param   nil
     *          entry placed at the top of the list
     * @param   unknown
     *          label used when the first value is missing
     * @return
     *          The distinct values, sorted for user
     */
    private String[][] getOrganiserFiltered(Map<String,String> filter, String column, String nil, String unknown) {

        List<String> args = new LinkedList<>();
        StringBuffer sb = new StringBuffer();
        for(String key : filter.keySet()) {
            // The key is compared with the upper-cased column name, so the active column is
            // skipped only when the filter key is upper case, e.g. "ALBUM" for column "Album".
            // Skipping it keeps the picker from being narrowed by its own selection.
            if(key.equals(column.toUpperCase())) continue;                                       // ignore the active column
            // WHERE is used for the first clause and AND for the rest, decided by whether anything
            // has been appended yet. The trailing space on each clause lets the next clause or
            // GROUP BY follow directly.
            String append = sb.length() > 0 ? "AND " : "WHERE ";
            if(filter.get(key) != null) {                                                   // ensure the correct column filters apply
                sb.append(append + key + "=? ");
                args.add(filter.get(key));
            } else {
                // A null filter value adds an IS NULL clause and no parameter, so args holds only
                // the non-null values, in key order.
                sb.append(append + key + " IS NULL ");                   // NULL's are part of the filter
            }
        }

        /* COUNT
         * ---------------------
         * this is used to determine how large of an array is required
         */
        String[][] data = Db.getRows(
                new StringBuilder("SELECT COUNT(DISTINCT(IFNULL("+column+","+PSEUDONULL+"))) ")
                        .append("FROM Host.Song ").append(sb.toString()).toString(),
                new StringBuilder("SELECT ").append(column+" ")
                        .append("FROM Host.Song ").append(sb.toString())
                        .append("GROUP BY ").append(column+" ")
                        .append("ORDER BY ").append(column+" COLLATE NOCASE").toString(),
                args.toArray(new String[0])
        );

        // In SQLite an ascending ORDER BY puts NULL first, so a missing value can only appear in
        // the first row. That is why only data[0][0] is checked, when there is a row at all.
        if(data.length>0 && data[0][0]==null) data[0][0] = unknown;                                                // label the missing value

        String[][] pass;                                                                                            // prepend the nil entry
        // One extra row holds the nil entry, so three distinct values give four rows. arraycopy
        // copies row references, so rows 1..n are the same arrays returned by Db.
        pass = new String[data.length + 1][1];
        pass[0][0] = nil;
        System.arraycopy(data, 0, pass, 1, data.length);

        return pass;
    }


    /**
     * Provide a set of Songs for the Song table, based on a set of filters
     * @param   filter
     *          Array of predicate to limit the output set to the user's filter
     * @return
     *          Song details, arranged by Album and Track.
     */
    public synchronized String[][] getOrganiserSongs(Map<String, String> filter) {

        String details = getSongFilter(filter);

        // The COUNT query and the row query share the same filter text and parameters, so the row
        // count sizes the array exactly. Track is cast to INTEGER so that 2 sorts before 10.
        return Db.getRows(
            new StringBuilder("SELECT COUNT(*) FROM Host.Song ").append(details).toString(),
            new StringBuilder(
                "SELECT Title  AS \"Title\", "
                + "Artist AS \"Artist\", "
                + "Album  AS \"Album\", "
                + "Time   AS \"Time\", "
                + "CAST(Track AS INTEGER) AS \"Track\", "
                + "Genre  AS \"Genre\", "
                + "Date   AS \"Date\", "
                + "Rating AS \"Rating\", "
                + "file   AS \"file\" FROM Host.Song ")
            .append(details).append("ORDER BY Album, ").append("Track, ").append("Title").toString(),
            getSongArray(filter));

    }


    /**
     * Retrieve the Songs from the Database, for the Table (Organiser)
     * @param   fields
     *          comma separated, containing the specific fields to limit
     * @param   criteria
     *          limiter to attach to the search
     * @return
     *          Song details, arranged by the given fields.
     */
    public synchronized String[][] getOrganiserSongs(String fields,String criteria) {

        List<String> pass = new ArrayList<>();
        StringBuffer where = new StringBuffer();
        StringBuffer sort = new StringBuffer();

        // Each field gets its own placeholder bound to the same criteria, so "Artist,Album" gives
        // "Artist LIKE ? OR Album LIKE ?" with two copies of criteria. The value is bound
        // unchanged, so any % wildcards must come from the caller. The same fields, in the same
        // order, set the sort.
        for(String field : fields.split(",")) {
            if(where.length() > 0) {
                where.append(" OR ");
                sort.append(",");
            }
            where.append(field+" LIKE ?");
            sort.append(field);
            pass.add(criteria);
        }

        return Db.getRows(
            new StringBuilder("SELECT COUNT(*) FROM Host.Song WHERE ").append(where.toString()).toString(),
            new StringBuilder(
                "SELECT Title  AS \"Title\", "
                + "Artist AS \"Artist\", "
                + "Album  AS \"Album\", "
                + "Time   AS \"Time\", "
                + "CAST(Track AS INTEGER) AS \"Track\", "
                + "Genre  AS \"Genre\", "
                + "Date   AS \"Date\", "
                + "Rating AS \"Rating\", "
                + "file   AS \"file\" FROM Host.Song WHERE ")
            .append(where.toString()).append("ORDER BY ").append(sort.toString()).toString(),
            pass.toArray(new String[0]));
    }


    /**
     * Provides the global collection of internally created or saved playlists
     * @return
     *          List of available playlists, NOT the content list for each
     */
    public synchronized List<String> getOrganiserPlaylists() {
        List<String> capture = new LinkedList<>();
        Db.getColumn(capture,"SELECT Name FROM host.Playlist ORDER BY Name");
        return capture;
    }


    /**
     * Provides a full set of details from the selected songs to the status bar
     * @param   filter
     *          limiters passed to the Database
     * @return
     *          single row map, containing values for status
     */
    public synchronized Map<String,String> getOrganiserStatus(Map<String, String> filter) {

        List<String> args = new LinkedList<>();
        StringBuffer sb = new StringBuffer();

        for(String key : filter.keySet()) {
            String append = sb.length() > 0 ? "AND " : "WHERE ";
            if(filter.get(key) != null) {                                                   // ensure the correct column filters apply
                sb.append(append + key + "=? ");
                args.add(filter.get(key));
            } else {
                sb.append(append + key + " IS NULL ");                   // NULL's are part of the filter
            }
        }

        // we have to set selected to 0, as we don't determine this at the Database level
        return Db.getRow(
                new StringBuilder(
                        "SELECT COUNT(*) AS \"Songs\", "
                                + "0 AS \"Selected\", "
                                + "IFNULL(SUM(Time),0) AS \"Runtime\" "
                                + "FROM Host.Song ").append(sb.toString()).toString(),
                args.toArray(new String[0])
        );
    }


    /**
     * Provides a full set of details from the selected songs to the status bar
     * @param   fields
     *          comma separated, containing the specific fields to limit
     * @param   criteria
     *          limiter passed to the Database
     * @return
     *          single row map, containing values for status
     */
    public synchronized Map<String,String> getOrganiserStatus(String fields, String criteria) {

        List<String> args = new LinkedList<>();
        StringBuffer sb = new StringBuffer();
        // One LIKE placeholder per field, each bound to criteria, with the fields joined by OR.
        for(String column : fields.split(",")) {
            if(sb.length() > 0) sb.append(" OR ");
            sb.append(column+" LIKE ?");
            args.add(criteria);
        }

        // we have to set selected to 0, as we don't determine this at the Database level
        return Db.getRow(
                new StringBuilder(
                        "SELECT COUNT(*) AS \"Songs\", "
                                + "0 AS \"Selected\", "
                                + "IFNULL(SUM(Time),0) AS \"Runtime\" "
                                + "FROM Host.Song WHERE ").append(sb.toString()).toString(),
                args.toArray(new String[0])
        );
    }


    // --------------------------------------------------------------------- PLAYLIST

    /**
     * Retrieve a list of all playlists within the database
     * @return  set containing unique values
     */
    public synchronized Set<String> getPlaylistLocal() {
        List<String> capture = new LinkedList<>();
        Db.getColumn(capture,"SELECT Name FROM host.Playlist ORDER BY Name");
        // The TreeSet drops duplicates and re-sorts in case-sensitive String order, replacing the
        // SQL ordering.
        return new TreeSet<>(capture);
    }


    /**
     * Retrieve contents for the selected local playlist
     * @return
     *          List of playlist
     */
    public synchronized List<String> getPlaylistLocal(String name) {
        List<String> capture = new LinkedList<>();
        Db.getColumn(capture,"SELECT File FROM host.PlaylistSong WHERE Name=? ORDER BY Name",name);
        return capture;
    }



    // --------------------------------------------------------------------- PLAYLIST (DECADES)

    /**
     * List of all available dates in the Decades table
     * @return
     *          Decade values
     */
    public synchronized List<String> getPlaylistDecade() {
        List<String> capture = new LinkedList<>();
        Db.getColumn(capture,"SELECT Decade FROM host.Decades WHERE Decade IS NOT NULL GROUP BY Decade ORDER BY Decade");
        return capture;
    }


    /**
     * Songs for the selected Decade
     * @return
     *          List of Filenames
     */
    public synchronized List<String> getPlaylistDecade(String decade) {
        List<String> capture = new LinkedList<>();
        // The string parameter is cast so it compares with an integer Decade, e.g. "1980" matches
        // 1980.
        Db.getColumn(capture,"SELECT File FROM host.Decades WHERE Decade=CAST(? AS INTEGER)",decade);
        return capture;
    }


    // --------------------------------------------------------------------- SUGGEST (FAVOURITES)

    /**
     * Retrieve songs of the favourite Artists
     * @return
     *          List of Filenames
     */
    public synchronized List<String> getPlaylistFArtist() {

        List<String> capture = new LinkedList<>();
        Db.getColumn(capture,"SELECT File FROM host.Song WHERE Artist IN (SELECT Artist FROM host.favArtist)");
        return capture;
    }


    /**
     * Retrieve songs of the favourite Albums
     * @return
     *          List of Filenames
     */
    public synchronized List<String> getPlaylistFAlbum() {

        List<String> capture = new LinkedList<>();
        Db.getColumn(capture,"SELECT File FROM host.Song WHERE Album IN (SELECT Album FROM host.favAlbum)");
        return capture;
    }


    /**
     * Retrieve songs of the favourite Genres
     * @return
     *          List of Filenames
     */
    public synchronized List<String> getPlaylistFGenre() {

        List<String> capture = new LinkedList<>();
        Db.getColumn(capture,"SELECT File FROM host.Song WHERE Genre IN (SELECT Genre FROM host.favGenre)");
        return capture;
    }


    /**
     * Retrieve the favourite Songs
     * @return
     *          List of Filenames
     */
    public synchronized List<String> getPlaylistFSong() {

        List<String> capture = new LinkedList<>();
        Db.getColumn(capture,"SELECT File FROM host.favSongs ");
        return capture;
    }


    /**
     * Retrieve the songs with a favourite Rating
     * @return
     *          List of Filenames
     */
    public synchronized List<String> getPlaylistFRating() {

        List<String> capture = new LinkedList<>();
        Db.getColumn(capture,"SELECT File FROM host.favRating ");
        return capture;
    }


    /**
     * Remove the named Playlist from the Database
     * @param   name
     *          Unique name of the playlist
     */
    public synchronized void deletePlaylistLocal(String name) {
        Db.updateSingleRows("DELETE FROM host.Playlist WHERE Name=?",name);
    }


    /**
     * Add the named Playlist to the Database
     * @param   name
     *          Unique name of the playlist
     */
    public synchronized void insertPlaylistLocal(String name) {
        Db.updateSingleRows("INSERT INTO host.Playlist (Name) VALUES (?)",name);
    }


    /**
     * Make sure that we are updating the Database with those Playlist values
     * @param   playlist
     *          name of the current playlist being modified
     * @param   current
     *          set of the current rows for the Playlist
     */
    public synchronized void insertPlaylistSong(String playlist, List<Map<String,String>> current) {
        for(int count=0;count<current.size();count++) {
            Map<String,String> row = current.get(count);
            // Each row must carry the lower-case "file" key, matching the alias produced by
            // getOrganiserSongs.
            Db.updateMultipleRows("INSERT INTO host.PlaylistSong (Name, File) VALUES (?,?)",playlist,row.get("file"));
        }
        // Called once after every row has been queued.
        Db.updateComplete();
    }


    // --------------------------------------------------------------------- SONG

    /**
     * Add the key and value pairs into the WHERE clause, via string pattern addition
     * @param   filter
     *          grouping of key value pairs, that are to be used as WHERE clauses
     * @return
     *          Pattern, that is appended to the string WHERE key=? etc.
     */
    private String getSongFilter(Map<String, String> filter) {

        // This method and getSongArray must walk the same unmodified map so the placeholders and
        // values line up. For example, {Artist:"X", Album:null} gives "WHERE Artist=? AND Album IS
        // NULL " here and ["X"] there. An empty map gives an empty string, so the query has no
        // WHERE.
        StringBuffer sb = new StringBuffer();
        int depth = 0;
        for(String key : filter.keySet()) {
            String prefix = depth < 1 ? "WHERE " : "AND ";
            if(filter.get(key) != null) {
                sb.append(prefix + key + "=? ");
            } else {
                sb.append(prefix + key + " IS NULL ");
            }
            depth += 1;
        }
        return sb.toString();
    }


    /**
     * Collect the non-null filter values as query parameters
     * @param   filter
     *          set of variables to place within the String[] container
     * @return
     *          the non-null values, in the order of the filter keys
     */
    private String[] getSongArray(Map<String,String> filter) {
        // Null values are left out because getSongFilter writes IS NULL for them, which takes no
        // placeholder.
        ArrayList<String> pass = new ArrayList<>();
        for(String key : filter.keySet()) {
            if(filter.get(key) != null) pass.add(filter.get(key));
        }
        return pass.toArray(new String[0]);
    }


    /**
     * Get a set of Filenames for a single Album
     * @param   store
     *          Holder for the List of Songs
     * @param   album
     *          Title of the Album
     */
    public synchronized void getSongAlbum(List<String> store,String album) {
        // Casting Track sorts numerically, so "10" follows "2"; a text sort would put "10" first.
        Db.getColumn(store,"SELECT File FROM Host.Song WHERE Album=? ORDER BY CAST(Track AS INTEGER)",album);
    }


    /**
     * Get a set of Filenames for a single Album
     * @param   store
     *          Holder for the List of Songs
     * @param   filter
     *          Variable set of Col ->> Val for limiting the returned set
     */
    public synchronized void getSongAlbum(List<String> store, Map<String,String> filter) {

            Db.getColumn(store,
                new StringBuilder(
                    "SELECT File FROM Host.Song ").append(getSongFilter(filter))
                .append("ORDER BY "+ "CAST(Track AS INTEGER)").toString(),
                getSongArray(filter)
        );
    }


    /**
     * Get the location of the cached Art file for the media
     * @param   artist
     *          Artist, based on which to find an Art
     * @param   album
     *          Album, that identifies the key
     * @return
     *          String representing the file
     */
    public synchronized String getSongArt(String artist, String album) {
        // Several rows can match one artist and album. The ordering puts the lowest track first.
        return Db.getString("SELECT Art FROM Host.Song WHERE Artist=? AND Album=? ORDER BY Album, CAST(Track AS INTEGER)",artist,album);
    }

    /**
     * Get the location of the cached Art file for the media
     * @param   file
     *          Stated File, based on which to find an Art
     * @return
     *          String representing the file
     */
    public synchronized String getSongArt(String file) {
        return Db.getString("SELECT Art FROM Host.Song WHERE File=? ORDER BY Album, CAST(Track AS INTEGER)",file);
    }


    /**
     * Get a set of Filenames for a single Artist
     * @param   store
     *          Holder for the List of Songs
     * @param   artist
     *          Name of the Artist
     */
    public synchronized void getSongArtist(List<String> store,String artist) {
        Db.getColumn(
                store,
                "SELECT File FROM Host.Song WHERE Artist=? ORDER BY Album, CAST(Track AS INTEGER)",
                artist);
    }


    /**
     * Get a set of Filenames for a single Artist
     * @param   store
     *          Holder for the List of Songs
     * @param   filter
     *          Variable set of field -->> value restrictions for the dataset
     */
    public synchronized void getSongArtist(List<String> store, Map<String,String> filter) {

        Db.getColumn(
                store,
                new StringBuilder(
                        "SELECT File FROM Host.Song ").append(getSongFilter(filter))
                        .append("ORDER BY Album, CAST(Track AS INTEGER)").toString(),
                getSongArray(filter)
        );
    }


    /**
     * Get a set of Filenames for a single Genre
     * @param   store
     *          Holder for the List of Songs
     * @param   genre
     *          Name of the Genre
     */
    public synchronized void getSongGenre(List<String> store,String genre) {
        Db.getColumn(store,"SELECT File FROM Host.Song WHERE Genre=? ORDER BY Title",genre);
    }


    /**
     * Get a set of Filenames for a single Genre
     * @param   store
     *          Holder for the List of Songs
     * @param   filter
     *          Variable set of field -->> value restrictions for the dataset
     */
    public synchronized void getSongGenre(List<String> store, Map<String,String> filter) {

        Db.getColumn(
                store,
                new StringBuilder(
                        "SELECT File FROM Host.Song ").append(getSongFilter(filter))
                        .append("ORDER BY Title").toString(),
                getSongArray(filter)
        );
    }



    // --------------------------------------------------------------------- STATISTIC

    /**
     * Number of days between now and the given period before now, using the SQLite Julian function
     * @param   period
     *          SQLite date modifier offset, subtracted from now
     * @return
     *          Number of days covered by the period
     */
    public synchronized int getStatTimescale(String period) {
        // The period is appended to '-' as an SQLite date modifier, so "7 days" becomes '-7 days'
        // and gives 7. Month or year periods vary with the calendar. The day difference is read
        // back as an int.
        return Db.getInt("SELECT julianday('now') - julianday('now', '-' || ?)", period);
    }


    /**
     * Provides a set of statistics that are returned by the database
     * Value count is not unique, is likely to be plays for an Album, Artist, Genre
     * @param   element
     *          for which column the counts will be done
     * @param   speriod
     *          days before now of the most recent end of the period
     * @param   eperiod
     *          days before now of the oldest end of the period
     * @param   limit
     *          represents the number of rows to return, e.g. top 3 etc.
     * @return
     *          Set containing values to draw from
     */

    public synchronized Map<String,String> getStatDatasetGeneral(String element, String speriod, String eperiod, String limit) {
        List<Map<String,String>> dset = new LinkedList<>();
        // The element is concatenated into the SQL as a column name and cannot be bound, so it
        // must be in Terminus.ROW_ALLOW (compared upper-cased). A null or unlisted element returns
        // an empty map without querying.
        if(element == null || !Terminus.ROW_ALLOW.contains(element.toUpperCase())) return new HashMap<>();
        Db.getRows(
                dset,
                new StringBuilder(
                        "SELECT so."+element+" AS Source, ")
                        .append("COUNT(*) AS Instance ")
                        .append("FROM Song so ")
                        .append("LEFT JOIN  Audit au ON so.File = au.File ")
                        .append("WHERE UPPER(au.Action) IN ('ADDED','PLAY') ")
                        .append("AND au.Stamp <= DATE('now', '-' || "+quoteLiteral(speriod)+" || ' days') ")
                        .append("AND au.Stamp > DATE('now','-' || "+quoteLiteral(eperiod)+" || ' days') ")
                        .append("GROUP BY "+element+" ")
                        .append("ORDER BY Instance DESC ")
                        .append("LIMIT CAST("+quoteLiteral(limit)+" AS INTEGER)").toString());

        // ORDER BY and LIMIT decide which rows are kept, but a HashMap does not keep their order,
        // so callers must sort again to rank. Rows with the same Source overwrite each other.
        Map<String,String> results = new HashMap<>();
        for(Map<String,String> line : dset) results.put(line.get("Source"),line.get("Instance"));
        return results;

    }


    /**
     * Return the Set of Songs for a Song count, with the Title filter applied
     * @param   speriod
     *          days before now of the most recent end of the period
     * @param   eperiod
     *          days before now of the oldest end of the period
     * @param   limit
     *          represents the number of rows to return, e.g. top 3 etc.
     * @param   rating
     *          requires sorting on that field
     * @param   joiner
     *          separator between Title and Artist
     * @return
     *          Set containing values to draw from
     */

    public synchronized Map<String,String> getStatDatasetSong(String speriod, String eperiod, String limit, Boolean rating, String joiner) {

        List<Map<String,String>> dset = new LinkedList<>();
        // rating is a Boolean that is unboxed here, so a null value throws NullPointerException.
        String order = rating ? "so.Rating DESC, Instance DESC" : "Instance DESC";

        Db.getRows(
                dset,
                new StringBuilder(
                        "SELECT CASE WHEN so.Artist IS NULL THEN so.Title "+
                                "ELSE so.Title || "+quoteLiteral(joiner)+" || so.Artist END AS Source, ")
                        .append("COUNT(*) AS Instance ")
                        .append("FROM Song so ")
                        .append("LEFT JOIN  Audit au ON so.File = au.File ")
                        .append("WHERE UPPER(au.Action) IN ('ADDED','PLAY') ")
                        .append("AND au.Stamp <= DATE('now', '-' || "+quoteLiteral(speriod)+" || ' days') ")
                        .append("AND au.Stamp > DATE('now','-' || "+quoteLiteral(eperiod)+" || ' days') ")
                        .append("GROUP BY so.Title ")
                        .append("ORDER BY "+order +" ")
                        .append("LIMIT CAST("+quoteLiteral(limit)+" AS INTEGER)").toString());

        Map<String,String> results = new HashMap<>();
        for(Map<String,String> line : dset) results.put(line.get("Source"),line.get("Instance"));
        return results;

    }


    /**
     * Render a value as an SQL string literal
     * @param   value
     *          text to place within the statement
     * @return
     *          quoted literal, or NULL
     */
    private static String quoteLiteral(String value) {
        // A null becomes an unquoted NULL. Concatenating NULL in SQL yields NULL, so a null period
        // makes the date test match no rows.
        if(value == null) return "NULL";
        // Doubling single quotes keeps the value inside the literal, so O'Neil becomes 'O''Neil'.
        return "'" + value.replace("'", "''") + "'";
    }


    // --------------------------------------------------------------------- UPDATE

    /**
     * Add a number of rows to the Audit table
     * @param   action
     *          Action to record against each file
     * @param   filenames
     *          set of filenames
     */
    public synchronized void insertAudit(String action, String...filenames) {

        for(String filename : filenames) {
            Db.updateMultipleRows("INSERT INTO host.Audit (File, Action, Stamp) VALUES (?,?,DATETIME('NOW'))",filename,action);
        }
        Db.updateComplete();
    }


    /**
     * Insert the location of the media cache, for further action
     * @param   artist
     *          Value of the Artist, used in conjunction with Album for Primary key
     * @param   album
     *          Identifies the Album for the cache, based on which the Art could be located
     * @param   dest
     *          Location of the cached file on system
     * @return
     *          Result of the Database update
     */
    public synchronized boolean insertCache(String artist, String album, String dest) {
        return Db.updateSingleRows("UPDATE host.Song SET Art=? WHERE Artist=? AND Album=?",dest,artist,album);
    }

    /**
     * Insert the location of the media cache, for further action
     * @param   album
     *          Identifies the Album for the cache, based on which the Art could be located
     * @param   dest
     *          Location of the cached file on system
     * @return
     *          Result of the Database update
     */
    public synchronized boolean insertCache(String album, String dest) {
        // Sets Art on every song with this album title, whatever the artist.
        return Db.updateSingleRows("UPDATE host.Song SET Art=? WHERE Album=?",dest,album);
    }


    /**
     * Blank the Art file for the Artist/Album record
     * @param   artist
     *          Value of the Artist, used in conjunction with Album for Primary key
     * @param   album
     *          Identifies the Album for the cache, based on which the Art could be located
     * @return
     *          Result of the Database update
     */
    public synchronized boolean resetCache(String artist, String album) {
        return Db.updateSingleRows("UPDATE host.Song SET Art=NULL WHERE Artist=? AND Album=?",artist,album);
    }




    /**
     * Adds or replaces the host connection details in the Host table
     * @param   identifier
     *          alphanumeric string that defines the display name for the host
     * @param   host
     *          IP / DNS address of the host
     * @param   port
     *          Port number of the host
     * @param   password
     *          Password to connect and identify with the host
     * @param   filename
     *          Host database (bespoke for this program)
     * @param   pathname
     *          Path of the executable
     * @param   arguments
     *          Additional optional parameters and arguments for the executable
     * @return
     *          Result of the Database update
     */
    public synchronized boolean insertHost(String identifier, String host, String port, String password, String filename, String pathname, String arguments) {
        // The column list depends on which of password and pathname are non-null. arguments is
        // written only when pathname is. INSERT OR REPLACE in SQLite deletes a conflicting row
        // before inserting, so columns left out of the list are not kept from the old row.
        if(password!=null && pathname!=null)
            return Db.updateSingleRows("INSERT OR REPLACE INTO Main.Host (Host, Port, Identifier, Pass, Filename, Executable, Arguments) VALUES (?,?,?,?,?,?,?)",host,port,identifier,password,filename,pathname,arguments);
        else if(password!=null)
            return Db.updateSingleRows("INSERT OR REPLACE INTO Main.Host (Host, Port, Identifier, Pass, Filename) VALUES (?,?,?,?,?)",host,port,identifier,password,filename);
        else if(pathname!=null)
            return Db.updateSingleRows("INSERT OR REPLACE INTO Main.Host (Host, Port, Identifier, Filename, Executable, Arguments) VALUES (?,?,?,?,?,?)",host,port,identifier,filename,pathname,arguments);
        return Db.updateSingleRows("INSERT OR REPLACE INTO Main.Host (Host, Port, Identifier, Filename) VALUES (?,?,?,?)",host,port,identifier,filename);
    }


    /**
     * Save the currently selected Host as the default
     * @param   host
     *          string for identifying the particular Host
     * @return
     *          True if the update is successful
     */
    public synchronized boolean updateHostDefault(String host) {
        // Only an existing Program.Host row is changed; if none exists nothing is written.
        return Db.updateSingleRows("UPDATE Main.Setting SET Value=? WHERE Tag=? ",host,"Program.Host");
    }


    /**
     * Insert details into Song Table, for further work and processing
     * @param   inserts
     *          List of standard Lyra entries, which range from the File Name, through to individual data items for the Song table
     */
    public synchronized void insertSongs(List<Map<String, String>> inserts) {

        // Rows are removed from the caller's list as they are handled, so the list is always empty
        // when this returns, skipped rows included.
        while(inserts.size()>0) {

            Map<String,String> song = inserts.remove(0);
            List<String> pass = new LinkedList<>();

            // REQUIRED - songs missing a required field are skipped
            boolean valid = true;
            // Every key in Terminus.ROW_REQUIRED must be present, or the song is skipped without
            // an error. The order of the check does not matter.
            for(String required : Terminus.ROW_REQUIRED.descendingSet()) {
                if(song.containsKey(required)) continue;
                valid = false;
                break;
            }
            if(!valid) continue;

            StringBuffer sb = new StringBuffer();
            sb.append("INSERT INTO Host.Song (");
            for(String field: song.keySet()) {
                // Only fields listed in Terminus.ROW_ALLOW (upper-cased) become columns. Their
                // values go into pass in the same order, so the placeholders built below match
                // them one for one.
                if(!Terminus.ROW_ALLOW.contains(field.toUpperCase())) continue;
                sb.append(field+",");
                pass.add(song.get(field));
            }
            // Drops the trailing comma left by the column loop.
            sb.setLength(sb.length()-1);
            sb.append(") VALUES (");
            for(int count=0;count<pass.size();count++) {
                if(count>0) sb.append(",");
                sb.append("?");
            }
            sb.append(")");

            Db.updateMultipleRows(sb.toString(),pass.toArray(new String[0]));
        }

        // Called once after every row is queued through updateMultipleRows, not once per row.
        Db.updateComplete();

    }


    /**
     * Update existing Song rows, based on the filename
     * @param   updates
     *          are required elements from the file
     */
    public synchronized void updateSongs(List<Map<String, String>> updates) {

        // As with insertSongs, the caller's list is drained and rows missing a required field are
        // dropped without an error.
        while(updates.size()>0) {

            Map<String,String> song = updates.remove(0);
            List<String> pass = new LinkedList<>();

            // REQUIRED - songs missing a required field are skipped
            boolean valid = true;
            for(String required : Terminus.ROW_REQUIRED.descendingSet()) {
                if(song.containsKey(required)) continue;
                valid = false;
                break;
            }
            if(!valid) continue;

            StringBuffer sb = new StringBuffer();
            sb.append("UPDATE Host.Song SET ");
            for(String field: song.keySet()) {
                // The key "file" is matched case-sensitively. It is kept out of SET and appended
                // last, so it binds to the WHERE File=? placeholder.
                if(field.equals("file")) continue;
                if(!Terminus.ROW_ALLOW.contains(field.toUpperCase())) continue;
                sb.append(field+"=?,");
                pass.add(song.get(field));
            }
            sb.setLength(sb.length()-1);
            sb.append(" WHERE File=?");
            pass.add(song.get("file"));

            Db.updateMultipleRows(sb.toString(),pass.toArray(new String[0]));
        }

        Db.updateComplete();

    }


    /**
     * Update the ratings, which are user defined, hence only this column is allowed
     * @param   file
     *          file to set the rating against
     * @param   rating
     *          rating value to store
     */
    public synchronized void updateSongRating(String file, String rating) {
        Db.updateSingleRows("UPDATE host.Song SET Rating=? WHERE File=?",rating,file);
    }


    /**
     * Interface between the Hosts Statistics and the Update opportunity
     *
     * @param   keys
     *          Set of keys to update
     * @param   values
     *          Set of values for the keys
     */
    public synchronized void updateHostStatistics(Set<String> keys, Map<String, String> values) {

        for(String key : keys) {
            // A key missing from values binds null, which clears that statistic.
            Db.updateMultipleRows("UPDATE Host.Statistic SET Value=? WHERE Key=?", values.get(key),key);
        }
        Db.updateComplete();
    }


    /**
     * Save the Settings whose tag starts with the given filter
     * @param   settings
     *          Complete set of options, loaded directly from the Database
     * @param   filter
     *          String value representing the starting value
     */
    public synchronized void updateSettings(Map<String, String> settings, String filter) {

        for(String key : settings.keySet()) {
            // The prefix match is case-sensitive, so "State." matches "State.Close.Prompt". A null
            // filter throws.
            if(!key.startsWith(filter)) continue;
            // This is an UPDATE only, so a tag not already in Main.Setting is not created.
            Db.updateMultipleRows("UPDATE Main.Setting SET Value=? WHERE Tag=?",settings.get(key),key);
        }

        Db.updateComplete();
    }


    /**
     * Save the current Settings to the Database, for the next time that the application is started
     *
     * @param   settings
     *          Complete set of options
     */
    public synchronized void updateSettings(Map<String, String> settings) {

        for(String key : settings.keySet()) {
            Db.updateMultipleRows("UPDATE Main.Setting SET Value=? WHERE Tag=?",settings.get(key),key);
        }

        Db.updateComplete();
    }


    /**
     * Disables the Prompt variable, if user doesn't want to be prompted for closure
     */
    public synchronized void updatePrompt() {
        Db.updateSingleRows("UPDATE Main.Setting SET Value=? WHERE Tag=?", "false", "State.Close.Prompt");
    }


    // --------------------------------------------------------------------- DELETE

    /**
     * Remove the given files from the Song table, and commit the results
     */
    public synchronized void deleteSongs(Set<String> deletes) {

        for(String key : deletes) {
            Db.updateMultipleRows("DELETE FROM Host.Song WHERE File=?", key);
        }
        Db.updateComplete();
    }


    /**
     * Simple delete element of the Host
     *
     * @param   ident
     *          Key to delete, for purposes of removing the Host
     * @return
     *          Result of the Database update
     */
    public synchronized boolean deleteHost(String ident) {

        return Db.updateSingleRows("DELETE FROM main.Host WHERE Identifier=?",ident);
    }


    /**
     * Removes all hosts from the database
     */
    public synchronized void deleteHosts() {
        // Removes every host row at once.
        Db.updateSingleRows("DELETE FROM main.Host");
    }


}
