/*
 * Opens the bundled area database for reading and writing, copying it from assets into the app's
 * database path the first time. Later calls find the file and open it directly; each call returns
 * a new handle that the caller is responsible for closing.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Opens area.db in the app's database folder, first copying the bundled one from assets. */
public class DBManager {

    public static final String DB_NAME = "area.db";
    private Context context;

    public DBManager(Context context) {
        this.context = context;
    }

    public SQLiteDatabase openDatabase() {
        File file = context.getDatabasePath(DB_NAME);
        // The copy runs only when the file is missing, so an existing copy is never refreshed from
        // assets.
        if (!file.exists()) {
            try {
                // On a fresh install the databases folder may not exist yet, so it is created
                // before the file is written.
                file.getParentFile().mkdirs();
                InputStream in = context.getAssets().open(DB_NAME);
                FileOutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int len;
                // read returns -1 at the end of the stream, which ends the loop after the last
                // chunk is written.
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                out.close();
                in.close();
            } catch (IOException e) {
                // A failed copy is only printed; the open below still runs.
                e.printStackTrace();
            }
        }
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }
}
