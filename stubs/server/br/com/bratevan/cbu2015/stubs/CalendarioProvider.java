/*
 * Stand-in for the phone's calendar provider (android.provider.CalendarContract, authority
 * "com.android.calendar"), a device part that Robolectric lacks. It keeps the rows of the events and
 * reminders tables in memory: insert gives each row its _id and returns the row's uri; query and
 * delete take the row's id at the end of the uri and/or a selection of "column=?" terms joined by
 * "and" (the forms the app uses); deleting events deletes their reminders, as the device does.
 * Register it in a test with Robolectric.setupContentProvider(CalendarioProvider.class, "com.android.calendar").
 */
package br.com.bratevan.cbu2015.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarioProvider extends ContentProvider {

    private static final Pattern TERMO = Pattern.compile("\\s*(\\w+)\\s*=\\s*\\?\\s*");

    private final Map<String, List<ContentValues>> tabelas = new HashMap<>();
    private long ultimoId;

    @Override
    public boolean onCreate() {
        tabelas.put("events", new ArrayList<ContentValues>());
        tabelas.put("reminders", new ArrayList<ContentValues>());
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues valores) {
        ContentValues linha = new ContentValues(valores);
        linha.put("_id", ++ultimoId);
        tabela(uri).add(linha);
        return ContentUris.withAppendedId(uri, ultimoId);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projecao, String selecao, String[] args, String ordem) {
        List<ContentValues> linhas = selecionar(uri, selecao, args);
        if (projecao == null) {
            Set<String> colunas = new LinkedHashSet<>();
            for (ContentValues l : linhas) colunas.addAll(l.keySet());
            projecao = colunas.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(projecao);
        for (ContentValues l : linhas) {
            Object[] valores = new Object[projecao.length];
            for (int i = 0; i < projecao.length; i++) valores[i] = l.get(projecao[i]);
            cursor.addRow(valores);
        }
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selecao, String[] args) {
        List<ContentValues> linhas = selecionar(uri, selecao, args);
        for (ContentValues l : linhas) {
            tabela(uri).remove(l);
            if (uri.getPathSegments().get(0).equals("events")) {
                String id = l.getAsString("_id");
                for (ContentValues lembrete : selecionar(Uri.parse("content://com.android.calendar/reminders"),
                        "event_id=?", new String[]{id})) {
                    tabelas.get("reminders").remove(lembrete);
                }
            }
        }
        return linhas.size();
    }

    @Override
    public int update(Uri uri, ContentValues valores, String selecao, String[] args) {
        throw new UnsupportedOperationException("update: the app never updates calendar rows");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private List<ContentValues> tabela(Uri uri) {
        List<ContentValues> t = tabelas.get(uri.getPathSegments().get(0));
        if (t == null) throw new IllegalArgumentException("unknown table: " + uri);
        return t;
    }

    /** The rows of the uri's table that match the id at the end of the uri and every "column=?" term. */
    private List<ContentValues> selecionar(Uri uri, String selecao, String[] args) {
        Map<String, String> condicoes = new HashMap<>();
        if (uri.getPathSegments().size() > 1) condicoes.put("_id", uri.getLastPathSegment());
        if (selecao != null && !selecao.trim().isEmpty()) {
            String[] termos = selecao.split("(?i)\\s+and\\s+");
            for (int i = 0; i < termos.length; i++) {
                Matcher m = TERMO.matcher(termos[i]);
                if (!m.matches() || args == null || i >= args.length) {
                    throw new IllegalArgumentException("selection not supported: " + selecao);
                }
                condicoes.put(m.group(1), args[i]);
            }
        }
        List<ContentValues> linhas = new ArrayList<>();
        for (ContentValues l : tabela(uri)) {
            boolean casa = true;
            for (Map.Entry<String, String> c : condicoes.entrySet()) {
                casa &= c.getValue().equals(l.getAsString(c.getKey()));
            }
            if (casa) linhas.add(l);
        }
        return linhas;
    }
}
