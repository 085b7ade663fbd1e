package br.com.bratevan.cbu2015.ui;

import static br.com.bratevan.cbu2015.Roteiro.*;
import static br.com.bratevan.cbu2015.ui.ProgramacaoTest.abrirSessao;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.stubs.CalendarioProvider;
import br.com.bratevan.cbu2015.stubs.ServidorEventos;

/** A favourite session in the phone's calendar (the stand-in provider), with the calendar permission. */
@RunWith(RobolectricTestRunner.class)
public class FavoritosTest {

    private ServidorEventos servidor;

    @Before
    public void iniciar() throws Exception {
        servidor = servidor();
        Robolectric.setupContentProvider(CalendarioProvider.class, CalendarContract.AUTHORITY);
    }

    @Test
    public void favoritoVaiAoCalendarioESaiQuandoASessaoSaiDoPrograma() throws Exception {
        // Host limit: Robolectric's Bitmap.compress writes raw pixels, so the home tiles' images kept
        // with the data would pass the 2 MB cursor window when the data are read back; two tiles fit.
        while (servidor.tabela("telainicial").size() > 2) servidor.tabela("telainicial").remove(2);
        AtividadePrincipal principal = entrar();
        SharedPreferences favoritos = principal.getSharedPreferences("app_cbu2015_cb", 0);
        View lembrar = abrirSessao(principal, 1).findViewById(R.id.btLembrarSem);

        lembrar.performClick();
        tocar(alerta("Deseja adicionar esta atividade como favorita?"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(favoritos.getBoolean("CheckBoxValorPrg101", false));
        tocar(alerta("Deseja adicionar esta atividade em seu calendário?"), AlertDialog.BUTTON_POSITIVE);
        // the app asks for the calendar permission; the user grants it and the system answers the app
        PermissionsRequest pedido = shadowOf(principal).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_CALENDAR}, pedido.requestedPermissions);
        assertTrue(linhas(Events.CONTENT_URI).isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        principal.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        tocar(alerta("Você receberá um alerta 30 minutos antes do evento começar."), AlertDialog.BUTTON_NEUTRAL);
        ContentValues evento = linhas(Events.CONTENT_URI).get(0);
        assertEquals(asList("Conferência de abertura: Litíase renal", "Sala: Sala 1", 1), asList(evento.getAsString(Events.TITLE),
                evento.getAsString(Events.EVENT_LOCATION), evento.getAsInteger(Events.CALENDAR_ID)));
        assertEquals(new GregorianCalendar(2015, Calendar.OCTOBER, 31, 8, 0).getTimeInMillis(), evento.getAsLong(Events.DTSTART) / 60000 * 60000);
        assertEquals(new GregorianCalendar(2015, Calendar.OCTOBER, 31, 9, 30).getTimeInMillis(), evento.getAsLong(Events.DTEND) / 60000 * 60000);
        ContentValues lembrete = linhas(Reminders.CONTENT_URI).get(0);
        assertEquals(asList(evento.getAsLong(Events._ID), 30, Reminders.METHOD_ALERT), asList(lembrete.getAsLong(Reminders.EVENT_ID),
                lembrete.getAsInteger(Reminders.MINUTES), lembrete.getAsInteger(Reminders.METHOD)));

        // unmarked: out of the favourites and out of the calendar, reminder included
        lembrar.performClick();
        tocar(alerta("Deseja retirar esta atividade como favorita?"), AlertDialog.BUTTON_POSITIVE);
        tocar(alerta("Esta atividade foi removida também do seu calendário"), AlertDialog.BUTTON_NEUTRAL);
        assertFalse(favoritos.getBoolean("CheckBoxValorPrg101", true));
        assertTrue(linhas(Events.CONTENT_URI).isEmpty() && linhas(Reminders.CONTENT_URI).isEmpty());

        // marked again (the permission is held now); then the session leaves the programme
        lembrar.performClick();
        tocar(alerta("Deseja adicionar esta atividade como favorita?"), AlertDialog.BUTTON_POSITIVE);
        tocar(alerta("Deseja adicionar esta atividade em seu calendário?"), AlertDialog.BUTTON_POSITIVE);
        tocar(alerta("Você receberá um alerta 30 minutos antes do evento começar."), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(1, linhas(Events.CONTENT_URI).size());
        JsonArray sessoes = servidor.tabela("programacao").get(0).getAsJsonObject().getAsJsonArray("tipo2");
        for (int i = sessoes.size() - 1; i >= 0; i--) {
            if (sessoes.get(i).getAsJsonObject().get("id").getAsInt() == 101) sessoes.remove(i);
        }
        servidor.alterarAtualizacao("Programacao", 2);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(principal);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(principal);
        esperar(() -> linhas(Events.CONTENT_URI).isEmpty());
        assertTrue(linhas(Reminders.CONTENT_URI).isEmpty());
    }

    /** The rows of the phone's calendar table, read through the content resolver. */
    private static List<ContentValues> linhas(Uri tabela) {
        List<ContentValues> l = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(tabela, null, null, null, null)) {
            while (c.moveToNext()) {
                ContentValues v = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, v);
                l.add(v);
            }
        }
        return l;
    }
}
