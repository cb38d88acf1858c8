package com.welvevia.apps.moneydance.model.io;

import com.welvevia.apps.moneydance.controller.Common;
import com.welvevia.apps.moneydance.controller.StatusMonitor;
import com.welvevia.apps.moneydance.model.RootAccount;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Static helpers for reading, writing, backing up and copying data files.
 */
public class FileUtils {

    public static final String MONEYDANCE_ID = "MoNeYdAnCe DaTaStReAm";

    /**
     * Read accounts from a file and return the root account.
     *
     * @param file file to read the data from
     * @param statusMonitor to update with progress
     */
    public static RootAccount readAccountsFromFile(File file, StatusMonitor statusMonitor) throws Exception {

        DataInputStream input = null;
        try {
            input = new DataInputStream(new FileInputStream(file));
            // Every data file opens with this UTF header; any other first string ends the read
            // before the version is looked at.
            String header = input.readUTF();
            if(!header.equals(MONEYDANCE_ID)) {
                throw new Exception("Invalid data format or file corrupted");
            }

            // The version int follows the header directly, and it alone decides which reader
            // parses the rest of the stream.
            int version = input.readInt();
            
            if(version == MDV4DataReader.VERSION) {
                // The reader gets the stream already positioned after the header and version, so
                // it must not read them again.
                DataReader reader = new MDV4DataReader(input);
                RootAccount root = reader.readAccountsFromFile(statusMonitor);

                root.resetDirtyFlags();
                return root;
            }
            else if(version == MDV5DataReader.VERSION) {
                DataReader reader = new MDV5DataReader(input);
                RootAccount root = reader.readAccountsFromFile(statusMonitor);

                root.resetDirtyFlags();
                return root;
            }
            else {
                // Only versions 4 and 5 can be read; every other number fails here.
                throw new Exception("Invalid data version number");
            }
        }
        finally {
            // The stream is closed even when parsing throws, and a failure on close cannot hide
            // the original exception.
            if(input != null) {
                try {
                    input.close();
                }
                catch(Exception e) {
                    //ignore errors while closing
                }
            }
        }
    }

    /**
     * Create a backup file for the given data file.
     *
     * @param file to create backup for
     */
    public static File getBackupFile(File file) throws Exception {
        // Backups are kept in one directory, so two data files with the same name share one backup
        // path.
        File backupDirectory = new File(Common.getDataRootDirectory(), "backup.d");
        if(!backupDirectory.exists()) {
            backupDirectory.mkdirs();

            //try to set permissions to rwx------
            try {
                // Runs only when the directory is first created; on systems without chmod the
                // failure is swallowed.
                Runtime.getRuntime().exec(new String[] {"chmod", "700", backupDirectory.getAbsolutePath()});
            }
            catch(Throwable t) {
            }
        }

        File backupFile = new File(backupDirectory, file.getName());
        System.err.println("Writing backup to " + backupFile);
        return backupFile;
    }

    /**
     * Copy one file to another.
     */
    public static void copyFile(File file1, File file2) throws Exception {
        byte[] buf = new byte[1024];
        FileInputStream input = new FileInputStream(file1);
        try {
            FileOutputStream output = new FileOutputStream(file2);
            try {
                int bytesRead;
                // read returns -1 only at end of stream, so a zero-length read leads to another
                // pass of the loop and not to an exit.
                while( (bytesRead = input.read(buf, 0, buf.length)) >= 0) {
                    output.write(buf, 0, bytesRead);
                }
            }
            finally {
                // Nested finally blocks ensure the input is still closed if closing the output
                // throws.
                output.close();
            }
        }
        finally {
            input.close();
        }
    }

    /**
     * Write accounts to a file, save the file to disk.
     *
     * @param root The top level account in the data model,
     * @param statusMonitor to update with progress
     */
    public static void writeAccountsToFile(RootAccount root, File file, StatusMonitor statusMonitor) throws Exception {
        boolean newFile = false;
        try {
            // Checked before writing, since the file always exists afterwards; if the check fails,
            // permissions are left untouched.
            newFile = !file.exists();
        }
        catch(Exception e) {
            //can't determine if it's a new file
        }
        // Saving always uses the version 5 format, whatever version the file had when it was read.
        MDV5DataWriter writer = new MDV5DataWriter(file);
        writer.writeAccountsToFile(root, statusMonitor);
        // Dirty flags are cleared only once the write has returned without throwing.
        root.resetDirtyFlags();

        //file was written correctly, try to set permissions to rwx------
        if(newFile) {
            try {
                Runtime.getRuntime().exec(new String[] {"chmod", "700", file.getAbsolutePath()});
            }
            catch(Throwable t) {
                //not sure what the problem is, ignore it
            }
        }
    }
}
