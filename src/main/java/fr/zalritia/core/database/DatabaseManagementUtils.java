/*
 * Copies an SQLite database file into a destination directory and opens the copy. The overload
 * that takes an open database uses its file path and hands off to the path-based overload. That
 * overload returns null when the destination directory is not writable or when any step throws.
 */
package fr.zalritia.core.database;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class DatabaseManagementUtils {

    public static SQLiteDatabase duplicateDatabase(SQLiteDatabase db, String pathDestination, String fileDestination) {
        return duplicateDatabase(db.getPath(), pathDestination, fileDestination);
    }

    public static SQLiteDatabase duplicateDatabase(String oldDatabase, String pathDestination, String fileDestination) {
        try {
            if (!new File(pathDestination).canWrite())
                return null;

            File previousDataBase = new File(oldDatabase);

            File actualDataBase = new File(new File(pathDestination), fileDestination);

            // With no source file to copy, it creates or opens an empty database at the
            // destination.
            if (!previousDataBase.exists())
                return SQLiteDatabase.openOrCreateDatabase(actualDataBase, null);

            FileChannel src = new FileInputStream(previousDataBase).getChannel();
            FileChannel dst = new FileOutputStream(actualDataBase).getChannel();
            // Copies the whole source from position 0. Opening the FileOutputStream has already
            // truncated any existing destination file.
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();

            return SQLiteDatabase.openOrCreateDatabase(actualDataBase, null);
        } catch (Exception e) {

        }
        return null;
    }

}
