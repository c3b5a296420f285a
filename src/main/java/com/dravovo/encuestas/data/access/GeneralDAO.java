/*
 * Holds a Context and a writable SQLite handle from DbHelper, opened on demand, for subclasses to
 * share.
 */
package com.dravovo.encuestas.data.access;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class GeneralDAO {

    protected Context context = null;
    protected SQLiteDatabase dataBase = null;

    public GeneralDAO(Context context){
        this.context = context;
    }

    public SQLiteDatabase openDB() {
        // closeDB runs first, so each call closes any open handle and returns a newly opened one;
        // a handle returned by the previous call is then closed.
        closeDB();

        if (dataBase == null) {
            dataBase = new DbHelper(context).getWritableDatabase();
        } else if(!dataBase.isOpen()) {
            dataBase = new DbHelper(context).getWritableDatabase();
        }

        return dataBase;
    }

    public void closeDB() {
        if (dataBase != null && dataBase.isOpen()) {
            dataBase.close();
        }
    }

    public SQLiteDatabase getDataBase() {
        return dataBase;
    }
}
