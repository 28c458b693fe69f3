/*
 * Stores key-value settings in one private SharedPreferences file, named at construction, behind
 * the IPersistence interface. Reads fall back to defaults (false, 0, 0L or "") when a key is
 * absent, and each single write or remove commits synchronously by itself. Transaction gathers
 * several puts on one editor and writes them together only when end() is called.
 */
package com.garbelix.operations.migrate.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class LocalStorage implements IPersistence {
    private static final String TAG = "LocalStorage";

    /**
     * Name of the preferences file; instances built with the same name read and write the same
     * data.
     */
    private final String fileBaseName;

    private final Context context;

    private final SharedPreferences preferences;

    public LocalStorage(Context context, String fileBaseName) {
        this.context = context;
        this.fileBaseName = fileBaseName;
        // MODE_PRIVATE keeps the file to this app.
        this.preferences = context.getSharedPreferences(this.fileBaseName, Context.MODE_PRIVATE);
    }

    public Map<String, ?> getAll() {
        return this.preferences.getAll();
    }

    public Transaction getTransaction() {
        // Each Transaction holds its own editor; its puts stay invisible to reads until its end()
        // commits them.
        return new Transaction(this.preferences.edit());
    }

    public boolean keyExists(String key) {
        return this.preferences.contains(key);
    }

    public boolean readBoolean(String key) {
        // A missing key and a stored false both give false; keyExists tells them apart.
        return this.preferences.getBoolean(key, false);
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return this.preferences.getBoolean(key, defaultValue);
    }

    public Integer readInt(String key) {
        // getInt throws ClassCastException when the key holds another type, for example a value
        // saved with writeLong.
        return this.preferences.getInt(key, 0);
    }

    public Integer readInt(String key, int defaultValue) {
        return this.preferences.getInt(key, defaultValue);
    }

    public Long readLong(String key) {
        return this.preferences.getLong(key, 0L);
    }

    @Override
    public String readString(String key) {
        // A missing key gives "" rather than null.
        return this.preferences.getString(key, "");
    }

    @Override
    public void remove(String key) {
        // commit() writes to disk before returning, so each call blocks its thread; its success
        // flag is discarded.
        this.preferences.edit()
                .remove(key)
                .commit();
    }

    public void writeBoolean(String key, boolean value) {
        this.preferences.edit()
                .putBoolean(key, value)
                .commit();
    }

    public void writeInt(String key, Integer value) {
        // The Integer is unboxed, so a null value throws NullPointerException; the same holds for
        // writeLong below.
        this.preferences.edit()
                .putInt(key, value)
                .commit();
    }

    public void writeLong(String key, Long value) {
        this.preferences.edit()
                .putLong(key, value)
                .commit();
    }

    @Override
    public void writeString(String key, String value) {
        // Putting a null string is treated by SharedPreferences as removing the key.
        this.preferences.edit()
                .putString(key, value)
                .commit();
    }

    public static class Transaction {
        private SharedPreferences.Editor editor;

        private Transaction(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        /**
         * Nothing to prepare: the editor already exists once getTransaction returns.
         */
        public void start() {
            // noop
        }

        public void end() {
            // Commits every put made since the transaction began as one write.
            this.editor.commit();
        }

        public void writeBoolean(String key, boolean value) {
            this.editor.putBoolean(key, value);
        }

        public void writeInt(String key, Integer value) {
            this.editor.putInt(key, value);
        }

        public void writeLong(String key, Long value) {
            this.editor.putLong(key, value);
        }

        public void writeString(String key, String value) {
            this.editor.putString(key, value);
        }
    }
}
