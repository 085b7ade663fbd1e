/*
 * Drives the satellite-symposium screens through AtividadePrincipal against the ServidorEventos
 * fake, checking day paging, one symposium's talks and speakers, and the favourite toggle with its
 * calendar event and reminder. Each test gets a new server in iniciar and edits its JSON tables
 * before entrar(), so the edits are in the data the app loads. The Relogio runner reads the
 * Relogio.AGORA system property as the current time, and the fragments under test are listed as
 * instrumented in @Config. Calendar tests register CalendarioProvider under
 * CalendarContract.AUTHORITY, so the app's inserts and deletes and the test's queries all reach
 * it.
 */
package br.com.bratevan.cbu2015.ui;

import static br.com.bratevan.cbu2015.Roteiro.*;
import static br.com.bratevan.cbu2015.ui.ExpositoresTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.Relogio;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.stubs.CalendarioProvider;
import br.com.bratevan.cbu2015.stubs.ServidorEventos;

/** Satellite symposia: the days, a symposium's talks and speakers, the favourite and its calendar event. */
@RunWith(Relogio.class)
@Config(instrumentedPackages = {"br.com.bratevan.cbu2015.ui.AcontecendoAgora_Fragment",
        "br.com.bratevan.cbu2015.ui.Prg_Fragment", "br.com.bratevan.cbu2015.ui.Satelite_Fragment"})
public class SatelitesTest {

    // Shared with the tests, which reshape data by adding to and removing from the arrays
    // tabela(name) returns, without writing them back.
    private ServidorEventos servidor;

    @Before
    public void iniciar() throws Exception {
        servidor = servidor();
    }

    @Test
    public void umDiaPorVezComFavoritoDestacado() throws Exception {
        AtividadePrincipal principal = entrar();
        Fragment sat = abrir(principal, "Simpósios satélites");
        View v = sat.getView();
        // The list opens on the first day, 31 October, with one symposium in Sala 1, and the left
        // arrow is disabled because no day comes earlier.
        assertEquals("31 de outubro de 2015", texto(v, R.id.tvDia));
        assertEquals(asList("Sala: Sala 1"), textos(lista(sat, R.id.listView), R.id.tvSalaSatelite));
        assertFalse(v.findViewById(R.id.btnPrgListaEsq).isEnabled());
        // The right arrow moves to 1 November, the last day, so the right arrow is disabled there
        // and the row's reminder icon stays GONE because it is not yet a favourite.
        v.findViewById(R.id.btnPrgListaDir).performClick();
        assertEquals("01 de novembro de 2015", texto(v, R.id.tvDia));
        ListView lista = lista(sat, R.id.listView);
        assertEquals(asList("Sala: Sala 2"), textos(lista, R.id.tvSalaSatelite));
        assertEquals("12:30 13:30", texto(linha(lista, 0), R.id.tvHorarioSatelite));
        assertFalse(v.findViewById(R.id.btnPrgListaDir).isEnabled());
        assertEquals(View.GONE, linha(lista, 0).findViewById(R.id.ivLembrarSatelite).getVisibility());

        // From the detail, the reminder button asks two questions: yes makes it a favourite, and
        // no to the calendar leaves the calendar untouched.
        tocarLinha(lista, 0);
        tela(principal).getView().findViewById(R.id.btLembrarSatel).performClick();
        tocar(alerta("Deseja adicionar este simpósio satélite como favorito?"), AlertDialog.BUTTON_POSITIVE);
        tocar(alerta("Deseja adicionar este simpósio satélite em seu calendário?"), AlertDialog.BUTTON_NEGATIVE);
        // Going back must keep 1 November rather than returning to the first day, and the row now
        // shows the reminder icon.
        principal.onBackPressed();
        sat = tela(principal);
        assertEquals("01 de novembro de 2015", texto(sat.getView(), R.id.tvDia));
        assertEquals(View.VISIBLE, linha(lista(sat, R.id.listView), 0).findViewById(R.id.ivLembrarSatelite).getVisibility());
    }

    @Test
    public void diaDeNovembroSemSessoesAbreNoPrimeiroDia() throws Exception {
        // Symposia and programme on 31, 01 and 03; today is 2 November.
        JsonObject sat = servidor.tabela("satelite").get(3).getAsJsonObject().deepCopy();
        // The fourth satellite row (index 3) is copied and set to day "03", so symposia exist on
        // 31, 01 and 03 but none on 02.
        sat.addProperty("dia", "03");
        servidor.tabela("satelite").add(sat);
        JsonObject programa = servidor.tabela("programacao").get(0).getAsJsonObject();
        // Programme entries dated "02" are removed from each of the three type arrays, iterating
        // backwards so a removal does not shift indices still to be visited.
        for (String tipo : new String[]{"tipo1", "tipo2", "tipo3"}) {
            JsonArray linhas = programa.getAsJsonArray(tipo);
            for (int i = linhas.size() - 1; i >= 0; i--) {
                if (linhas.get(i).getAsJsonObject().get("dia").getAsString().equals("02")) linhas.remove(i);
            }
        }
        // Now becomes 2 November 2015 at 10:00 local time, a day left with no sessions, since
        // GregorianCalendar months are zero-based.
        System.setProperty(Relogio.AGORA, String.valueOf(new GregorianCalendar(2015, Calendar.NOVEMBER, 2, 10, 0).getTimeInMillis()));
        AtividadePrincipal principal = entrar();
        // With nothing on the current day, both the symposium list and Prg_Fragment open on the
        // first day, 31 October.
        assertEquals("31 de outubro de 2015", texto(abrir(principal, "Simpósios satélites").getView(), R.id.tvDia));
        assertEquals("31 de outubro de 2015", texto(abrirMenu(principal, "Prg_Fragment").getView(), R.id.tvDia));
    }

    @Test
    public void palestrasEPalestrantesAbremOPalestrante() throws Exception {
        // Symposium 201 gets a speaker of the programme too.
        JsonArray satelite = servidor.tabela("satelite");
        // deepCopy leaves the original row untouched; the copy differs only in nome, so it adds a
        // speaker row to the same symposium.
        JsonObject carlos = satelite.get(0).getAsJsonObject().deepCopy();
        carlos.addProperty("nome", "Carlos Eduardo Lima");
        satelite.add(carlos);
        AtividadePrincipal principal = entrar();
        tocarLinha(lista(abrir(principal, "Simpósios satélites"), R.id.listView), 0);
        Fragment det = tela(principal);
        // The symposium shows its two talks and, in a separate list, its three speakers, with the
        // added one first.
        assertEquals(asList("Novas terapias para HPB", "Casos clínicos"),
                textos(lista(det, R.id.listViewPalestras), R.id.tvTituloSatelite));
        ListView palestrantes = lista(det, R.id.listViewPalestrantes);
        assertEquals(asList("Carlos Eduardo Lima", "Luciana Freitas", "Paulo Henrique Dias"),
                textos(palestrantes, R.id.tvNomePalesPrg));

        // The first speaker opens that speaker's screen; after going back, tela(principal) is read
        // again so the speakers list belongs to the detail now shown.
        tocarLinha(palestrantes, 0);
        assertEquals("Carlos Eduardo Lima", texto(tela(principal).getView(), R.id.tvNomePales));
        principal.onBackPressed();
        // Paulo speaks only at symposia.
        tocarLinha(lista(tela(principal), R.id.listViewPalestrantes), 2);
        View pales = tela(principal).getView();
        // The third speaker, with no programme entry, still opens with name and company filled.
        assertEquals("Paulo Henrique Dias", texto(pales, R.id.tvNomePales));
        assertEquals("Alfa Médica", texto(pales, R.id.tvEmpresaPales));
    }

    @Test
    public void favoritoPedePermissaoEAnotaNoCalendario() throws Exception {
        // No calendar permission is granted here, so choosing the calendar step makes the app ask
        // for one.
        Robolectric.setupContentProvider(CalendarioProvider.class, CalendarContract.AUTHORITY);
        AtividadePrincipal principal = entrar();
        tocarLinha(lista(abrir(principal, "Simpósios satélites"), R.id.listView), 0);
        View det = tela(principal).getView();
        det.findViewById(R.id.btLembrarSatel).performClick();
        tocar(alerta("Deseja adicionar este simpósio satélite como favorito?"), AlertDialog.BUTTON_POSITIVE);
        tocar(alerta("Deseja adicionar este simpósio satélite em seu calendário?"), AlertDialog.BUTTON_POSITIVE);

        // The person allows the calendar when asked; the event is then written.
        PermissionsRequest pedido = shadowOf(principal).getLastRequestedPermission();
        // Both calendar permissions are requested in one request, read first.
        assertEquals(asList(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
                asList(pedido.requestedPermissions));
        // Granting on the shadow application and then calling onRequestPermissionsResult stands
        // for the person's answer; the 30-minute notice only appears after this.
        shadowOf(principal.getApplication()).grantPermissions(pedido.requestedPermissions);
        principal.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        tocar(alerta("Você receberá um alerta 30 minutos antes do evento começar."), AlertDialog.BUTTON_NEUTRAL);
        ContentResolver calendario = principal.getContentResolver();
        // Exactly one event is written, titled from the sponsor, placed in the symposium's room,
        // starting 31 October 2015 at 12:30.
        Cursor evento = calendario.query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
        assertEquals(1, evento.getCount());
        evento.moveToFirst();
        assertEquals("Simpósio Satélite Alfa Médica", evento.getString(evento.getColumnIndex("title")));
        assertEquals("Sala: Sala 1", evento.getString(evento.getColumnIndex("eventLocation")));
        Calendar inicio = Calendar.getInstance();
        inicio.set(2015, Calendar.OCTOBER, 31, 12, 30);
        // Both sides are compared in whole minutes (milliseconds divided by 60000) because
        // Calendar.getInstance keeps the current seconds and milliseconds, which set() leaves in
        // place.
        assertEquals(inicio.getTimeInMillis() / 60000, evento.getLong(evento.getColumnIndex("dtstart")) / 60000);
        Cursor lembrete = calendario.query(CalendarContract.Reminders.CONTENT_URI, null, null, null, null);
        lembrete.moveToFirst();
        // The reminder points to the event through event_id equal to the event's _id and fires 30
        // minutes before.
        assertEquals(evento.getLong(evento.getColumnIndex("_id")), lembrete.getLong(lembrete.getColumnIndex("event_id")));
        assertEquals(30, lembrete.getInt(lembrete.getColumnIndex("minutes")));

        // Tapping the button again offers removal; confirming also deletes the calendar event, and
        // the following notice is only checked to be shown.
        det.findViewById(R.id.btLembrarSatel).performClick();
        tocar(alerta("Deseja retirar este simpósio satélite como favorito?"), AlertDialog.BUTTON_POSITIVE);
        alerta("Este simpósio satélite foi removido também do seu calendário");
        assertEquals(0, calendario.query(CalendarContract.Events.CONTENT_URI, null, null, null, null).getCount());

        // A symposium that leaves the programme loses its event at the next load.
        det.findViewById(R.id.btLembrarSatel).performClick();
        tocar(alerta("Deseja adicionar este simpósio satélite como favorito?"), AlertDialog.BUTTON_POSITIVE);
        tocar(alerta("Deseja adicionar este simpósio satélite em seu calendário?"), AlertDialog.BUTTON_POSITIVE);
        // Re-adding the favourite with the calendar gives one event again before the symposium is
        // dropped from the server.
        assertEquals(1, calendario.query(CalendarContract.Events.CONTENT_URI, null, null, null, null).getCount());
        JsonArray satelite = servidor.tabela("satelite");
        // Every satellite row whose simposio contains "Alfa" is removed, walking backwards so
        // removals skip no row.
        for (int i = satelite.size() - 1; i >= 0; i--) {
            if (satelite.get(i).getAsJsonObject().get("simposio").getAsString().contains("Alfa")) satelite.remove(i);
        }
        // With the server's update value for Satelite changed, clearing listaBanners and pausing
        // and resuming the activity makes it load again; esperar waits until listaBanners is set,
        // taken as the end of that load.
        servidor.alterarAtualizacao("Satelite", 2);
        MeuSingleton.instance.listaBanners = null;
        controle.pause().resume();
        esperar(() -> MeuSingleton.instance.listaBanners != null);
        // The favourite's symposium no longer exists, so its calendar event is gone too.
        assertEquals(0, calendario.query(CalendarContract.Events.CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void favoritoRetiradoComEventoSemTituloNoCalendario() throws Exception {
        Robolectric.setupContentProvider(CalendarioProvider.class, CalendarContract.AUTHORITY);
        // Permissions are granted before entrar(), so no request appears and the 30-minute notice
        // follows the calendar answer directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        AtividadePrincipal principal = entrar();
        // An event of the person's own, without a title.
        ContentValues proprio = new ContentValues();
        // Only CALENDAR_ID is set, so this event's title is null.
        proprio.put(CalendarContract.Events.CALENDAR_ID, 1);
        ContentResolver calendario = principal.getContentResolver();
        // Inserted before the favourite, so the provider holds this event and then the
        // symposium's.
        calendario.insert(CalendarContract.Events.CONTENT_URI, proprio);
        tocarLinha(lista(abrir(principal, "Simpósios satélites"), R.id.listView), 0);
        View det = tela(principal).getView();
        det.findViewById(R.id.btLembrarSatel).performClick();
        tocar(alerta("Deseja adicionar este simpósio satélite como favorito?"), AlertDialog.BUTTON_POSITIVE);
        tocar(alerta("Deseja adicionar este simpósio satélite em seu calendário?"), AlertDialog.BUTTON_POSITIVE);
        tocar(alerta("Você receberá um alerta 30 minutos antes do evento começar."), AlertDialog.BUTTON_NEUTRAL);
        det.findViewById(R.id.btLembrarSatel).performClick();
        tocar(alerta("Deseja retirar este simpósio satélite como favorito?"), AlertDialog.BUTTON_POSITIVE);
        alerta("Este simpósio satélite foi removido também do seu calendário");
        // After removing the favourite, only the untitled event must remain: deleting the
        // symposium's event must leave an event with a null title alone.
        Cursor eventos = calendario.query(CalendarContract.Events.CONTENT_URI, new String[]{"title"}, null, null, null);
        assertEquals(1, eventos.getCount());
        eventos.moveToFirst();
        assertNull(eventos.getString(0));
    }
}
