/*
 * Keeps one SQLite handle per database name in a map and opens or reopens it on demand through the
 * context set at pre-init. onDestroy closes and forgets every handle.
 */
package com.garbelix.operations.migrate.utils.modules;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's SQLite databases, opened once per name.
 */
public class DataBaseModule extends BaseModule {

    private final Map<String, SQLiteDatabase> dataBases = new HashMap<>();

    public synchronized SQLiteDatabase getDataBase(String name) {
        SQLiteDatabase dataBase = dataBases.get(name);
        // A cached handle that was closed elsewhere is replaced, so callers always get an open
        // database. Mode 0 is private and no cursor factory is passed.
        if (dataBase == null || !dataBase.isOpen()) {
            dataBase = context.openOrCreateDatabase(name, 0, null);
            dataBases.put(name, dataBase);
        }
        return dataBase;
    }

    @Override
    public synchronized void onDestroy() {
        for (SQLiteDatabase dataBase : dataBases.values()) {
            dataBase.close();
        }
        // With the map emptied, the next getDataBase call opens a fresh handle instead of
        // returning a closed one.
        dataBases.clear();
    }
}
