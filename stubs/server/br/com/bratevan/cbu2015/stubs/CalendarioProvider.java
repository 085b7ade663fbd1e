/*
 * Stand-in for the phone's calendar (the CalendarContract provider, authority com.android.calendar),
 * absent under Robolectric: keeps events and reminders in an in-memory SQLite database. A run that
 * uses it registers it: Robolectric.setupContentProvider(CalendarioProvider.class, CalendarContract.AUTHORITY).
 */
package br.com.bratevan.cbu2015.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalendarioProvider extends ContentProvider {

    private SQLiteDatabase banco;

    @Override
    public boolean onCreate() {
        banco = SQLiteDatabase.create(null);
        banco.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
                + " eventLocation TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT)");
        banco.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, method INTEGER, minutes INTEGER)");
        // As on the device, deleting an event deletes its reminders.
        banco.execSQL("CREATE TRIGGER sem_evento AFTER DELETE ON events BEGIN DELETE FROM reminders WHERE event_id = old._id; END");
        return true;
    }

    /** content://com.android.calendar/events or /reminders: the table of that name. */
    private static String tabela(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] colunas, String selecao, String[] argumentos, String ordem) {
        return banco.query(tabela(uri), colunas, selecao, argumentos, null, null, ordem);
    }

    @Override
    public Uri insert(Uri uri, ContentValues valores) {
        return ContentUris.withAppendedId(uri, banco.insert(tabela(uri), null, valores));
    }

    @Override
    public int delete(Uri uri, String selecao, String[] argumentos) {
        return banco.delete(tabela(uri), selecao, argumentos);
    }

    @Override
    public int update(Uri uri, ContentValues valores, String selecao, String[] argumentos) {
        return banco.update(tabela(uri), valores, selecao, argumentos);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
