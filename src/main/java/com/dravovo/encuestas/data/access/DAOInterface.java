/*
 * Declares opening and closing of an SQLite database handle.
 */
package com.dravovo.encuestas.data.access;

import android.database.sqlite.SQLiteDatabase;

public interface DAOInterface {
    public SQLiteDatabase openDB();
    public void closeDB();
}
