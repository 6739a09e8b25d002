package org.ixleria;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.util.Map;

import org.ixleria.Database.Comptroller;

/**
 * File helpers for copying, resource extraction and host database files. Errors are logged through
 * the Ledger and reported as a false result.
 */
public class Operations {

    private static final String CLASS = "org.ixleria.Operations";

    private static final int BUFFER = 8192;

    private Ledger Logger;

    public Operations(Ledger logger) {

        Logger = logger;
    }

    /**
     * Generic file copying function; takes a source and destination
     * File as parameters and attempts to copy one to the other.
     *
     * @param  source Source File for which to copy.
     * @param  target Destination of the copy.
     * @return Result of the copy process.
     */
    public boolean fileCopy(File source, File target) {
        // Both channels are closed however the copy ends.
        try (FileChannel in = new FileInputStream(source).getChannel();
                FileChannel out = new FileOutputStream(target).getChannel()) {
            // A transfer may move fewer bytes than asked, so it goes on until the whole size is copied.
            for (long done = 0; done < in.size(); )
                done += in.transferTo(done, in.size() - done, out);
            return true;
        } catch (FileNotFoundException e) {
            Logger.Severe(CLASS, "fileCopy", e);
        } catch (IOException e) {
            Logger.Severe(CLASS, "fileCopy", e);
        } catch (NonReadableChannelException e) {
            Logger.Severe(CLASS, "fileCopy", e);
        } catch (NonWritableChannelException e) {
            Logger.Severe(CLASS, "fileCopy", e);
        }
        return false;
    }

    /**
     * Copies a classpath resource, e.g. "/db/conf/lyra.db3", to target in chunks of BUFFER bytes.
     * Returns false after logging if it cannot be read or written.
     */
    public boolean jarCopy(final String source, File target) {
        try (InputStream is = getClass().getResourceAsStream(source);
                OutputStream os = new FileOutputStream(target)) {
            // A resource missing from the program is a failed copy.
            if (is == null)
                throw new FileNotFoundException(source);

            byte[] buffer = new byte[BUFFER];
            int length;
            while ((length = is.read(buffer)) > 0)
                os.write(buffer, 0, length);
            return true;
        } catch (FileNotFoundException e) {
            Logger.Severe(CLASS, "jarCopy", e);
        } catch (IOException e) {
            Logger.Severe(CLASS, "jarCopy", e);
        } catch (NonReadableChannelException e) {
            Logger.Severe(CLASS, "jarCopy", e);
        } catch (NonWritableChannelException e) {
            Logger.Severe(CLASS, "jarCopy", e);
        }
        return false;
    }

    /**
     * Copies the whole stream to target until end of stream, then closes both.
     */
    public boolean fileWrite(InputStream stream, File target) {
        try (FileOutputStream fs = new FileOutputStream(target);
                BufferedInputStream in = new BufferedInputStream(stream);
                BufferedOutputStream out = new BufferedOutputStream(fs)) {
            byte[] byteArray = new byte[BUFFER];
            int size = 0;

            while ((size = in.read(byteArray)) != -1)
                out.write(byteArray, 0, size);

            out.flush();
            return true;
        } catch (FileNotFoundException e) {
            Logger.Severe(CLASS, "fileWrite", e);
        } catch (IOException e) {
            Logger.Severe(CLASS, "fileWrite", e);
        } catch (NonReadableChannelException e) {
            Logger.Severe(CLASS, "fileWrite", e);
        } catch (NonWritableChannelException e) {
            Logger.Severe(CLASS, "fileWrite", e);
        }
        return false;
    }

    /**
     * User requested a new Host, attempt to copy the template database
     * to the host directory and then update the conf file to reflect the
     * change.
     *
     * @return Result of Host creation.
     */
    public boolean hostCreate(Comptroller manager, Map<String, String> lang, Map<String, String> details) {
        // Empty details, such as from a cancelled dialog, create nothing.
        if (details.size() > 0) {
            // Replace all whitespace or punctuation with an underscore.
            String filename = details.get("Identifier");
            // Example: identifier "My Host:1" becomes "My_Host_1.db3".
            filename = filename.replaceAll("[\\s\\W]+", "_");
            filename = filename + ".db3";

            File destination = new File(Lyra.rootUser + Lyra.HOST + filename);
            // An existing file with that name makes creation fail, so two identifiers that reduce
            // to the same name cannot share one database.
            if (!destination.isFile()) {
                // Copy the resource database to the user's host directory.
                boolean copied = jarCopy(Lyra.DB_SOURCE + Lyra.HOST + Lyra.TEMPLATE, destination);
                // Filename is stored with the host record and later used to attach its database.
                details.put("Filename", filename);

                boolean success = copied && manager.insertHost(details.get("Identifier"),
                        details.get("Host"),
                        details.get("Port"),
                        details.get("Password"),
                        details.get("Filename"),
                        details.get("Pathname"),
                        details.get("Arguments"));

                // On a failed copy or insert the template is removed again, and no host is recorded
                // without its database.
                if (success) {
                    Logger.Info(CLASS, "hostCreate", lang.get("Host.Insert").replace("MHOST", details.get("Identifier")));
                    return true;
                } else if (destination.isFile())
                    destination.delete();
            }
        }
        return false;
    }

    /**
     * Deletes the host record, then its database file. The active host is left in place yet
     * reported as true; details without Filename give false.
     */
    public boolean hostRemove(Comptroller manager, Map<String, String> lang, Map<String, String> details) {
        if (details.get("Identifier").equals(Lyra.activeHost))
            // Can never remove against Host in use.
            return true;

        if (details.containsKey("Filename")) {
            File destination = new File(Lyra.rootUser + Lyra.HOST + details.get("Filename"));

            // The file is deleted only after the record is gone.
            boolean success = manager.deleteHost(details.get("Identifier"));
            if (success) {
                if (destination.isFile())
                    destination.delete();

                Logger.Info(CLASS, "hostRemove", lang.get("Host.Remove").replace("MHOST", details.get("Identifier")));
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the extension with its dot: "song.mp3" gives ".mp3", "a.tar.gz" gives ".gz"; a name
     * with no dot or only a leading one, like ".hidden", gives "".
     */
    public static String extractFileExtension(final String name) {
        int fp = name.lastIndexOf('.');
        return (fp > 0 && fp < name.length()) ? name.substring(fp) : "";
    }

    public static String extractFileExtension(File path) {
        return extractFileExtension(path.getName());
    }
}
