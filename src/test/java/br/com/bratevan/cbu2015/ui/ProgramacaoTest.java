/*
 * Exercises the programme screens under the Relogio runner, with three fragment classes
 * instrumented. It covers paging by day, the category and room filter, search, and a session's
 * detail with its arrows, sub-talks, papers, questions, sharing and notes. It also covers
 * favourites written to and removed from the device calendar, and the speakers' list and detail.
 * Each test starts from a fresh stub server and logs in through entrar. Server tables are edited
 * either before login or before a pause and resume that reloads; nulling listaBanners and awaiting
 * it marks the end of that load. abrirSessao and primeiroDia reach a session of the first day, and
 * linhas reads calendar rows back through the content resolver.
 */
package br.com.bratevan.cbu2015.ui;

import static br.com.bratevan.cbu2015.Roteiro.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.Relogio;
import br.com.bratevan.cbu2015.bean.ConexaoServidor;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.bean.Programa;
import br.com.bratevan.cbu2015.stubs.CalendarioProvider;
import br.com.bratevan.cbu2015.stubs.ServidorEventos;

/** The programme: days, filter, search; a session's detail, questions, favourite in the calendar; the speakers. */
@RunWith(Relogio.class)
@Config(instrumentedPackages = {"br.com.bratevan.cbu2015.ui.AcontecendoAgora_Fragment",
        "br.com.bratevan.cbu2015.ui.Prg_Fragment", "br.com.bratevan.cbu2015.ui.Satelite_Fragment"})
public class ProgramacaoTest {

    // A fresh stub server for each test. Edits to its tables show only after the next load.
    private ServidorEventos servidor;

    @Before
    public void iniciar() throws Exception {
        servidor = servidor();
    }

    @Test
    public void programaPorDiaComFavoritosFiltroEBusca() throws Exception {
        // Sessions 101 and 105 are stored as favourites before login, under CheckBoxValorPrg plus
        // the session id, the same key the app writes when a session is marked.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_cbu2015_cb", 0).edit()
                .putBoolean("CheckBoxValorPrg101", true).putBoolean("CheckBoxValorPrg105", true).commit();
        AtividadePrincipal principal = entrar();
        Prg_Fragment prg = (Prg_Fragment) abrirMenu(principal, "Prg_Fragment");
        View raiz = primeiroDia(prg);
        ListView lista = raiz.findViewById(R.id.listView);
        // primeiroDia leaves the view on the first day, 31 October.
        assertEquals("31 de outubro de 2015", texto(raiz, R.id.tvDia));
        assertEquals(asList("Credenciamento", "Conferência de abertura: Litíase renal", "Intervalo para café",
                "Mesa-redonda: Câncer de próstata", "Temas livres: Urologia pediátrica"), textos(lista, R.id.tvDia));
        // a favourite session, and a grouped session with a favourite sub-talk, are highlighted
        assertEquals(asList(View.VISIBLE, View.VISIBLE, View.GONE), asList(lembrete(lista, 1), lembrete(lista, 3), lembrete(lista, 4)));

        // Each click of the right arrow moves one day on. The fourth day, 3 November, is the last,
        // so the arrow is disabled there.
        raiz.findViewById(R.id.btnPrgListaDir).performClick();
        assertEquals("01 de novembro de 2015", texto(raiz, R.id.tvDia));
        assertEquals(asList("Credenciamento", "Simpósio: Disfunção miccional", "Curso: Ultrassonografia urológica", "Almoço"), textos(lista, R.id.tvDia));
        raiz.findViewById(R.id.btnPrgListaDir).performClick();
        raiz.findViewById(R.id.btnPrgListaDir).performClick();
        assertEquals("03 de novembro de 2015", texto(raiz, R.id.tvDia));
        assertFalse(raiz.findViewById(R.id.btnPrgListaDir).isEnabled());
        // Back to 2 November, the day the filter and search below run on.
        raiz.findViewById(R.id.btnPrgListaEsq).performClick();
        assertEquals("02 de novembro de 2015", texto(raiz, R.id.tvDia));

        // filter: an activity alone is refused, an activity and a room filter, Limpar undoes it
        Dialog filtro = abrirFiltro(principal, prg);
        escolher(filtro.findViewById(R.id.listViewCateg), "Conferência");
        filtro.findViewById(R.id.btSelecionarFiltro).performClick();
        // Neutral only dismisses the warning. The filter dialog stays open for a room to be
        // picked.
        tocar(alerta("Selecione uma sala"), AlertDialog.BUTTON_NEUTRAL);
        escolher(filtro.findViewById(R.id.listViewSala), "Sala 1");
        filtro.findViewById(R.id.btSelecionarFiltro).performClick();
        assertFalse(filtro.isShowing());
        assertEquals(asList("Conferência: Incontinência urinária feminina"), textos(lista, R.id.tvDia));
        // Voltar closes the dialog and keeps the filter, so one row is still shown. Limpar
        // restores the day's three sessions.
        abrirFiltro(principal, prg).findViewById(R.id.btnVoltarFiltro).performClick();
        assertEquals(1, lista.getAdapter().getCount());
        abrirFiltro(principal, prg).findViewById(R.id.btnLimparFiltro).performClick();
        assertEquals(3, lista.getAdapter().getCount());

        // search by title (typed with or without accents), room or activity; nothing found shows its notice
        SearchView busca = (SearchView) MenuItemCompat.getActionView(principal.toolbar.getMenu().findItem(R.id.menu_pesquisa));
        // Each query filters the list at once, without a submit, since the list is read right
        // after each call.
        busca.setQuery("xyz", false);
        assertEquals(View.VISIBLE, raiz.findViewById(R.id.tvSemResultados).getVisibility());
        // Lower-case "sala 2" matches a room, and "conferencia" without its accent matches the
        // activity type.
        busca.setQuery("sala 2", false);
        assertEquals(asList("Mesa-redonda: Urologia oncológica"), textos(lista, R.id.tvDia));
        busca.setQuery("conferencia", false);
        assertEquals(asList("Conferência: Incontinência urinária feminina"), textos(lista, R.id.tvDia));
        busca.setQuery("Incontinência", false);
        assertEquals(asList("Conferência: Incontinência urinária feminina"), textos(lista, R.id.tvDia));
        // Tapping the single result opens that session, which shows the click went to the filtered
        // list and not to the day's first row.
        lista.performItemClick(null, 0, 0);
        assertEquals("Conferência: Incontinência urinária feminina", texto(tela(principal).getView(), R.id.tvNomePrg));
    }

    @Test
    public void atividadeSemSalaNoFiltroEProgramaVazio() throws Exception {
        AtividadePrincipal principal = entrar();
        Prg_Fragment prg = (Prg_Fragment) abrirMenu(principal, "Prg_Fragment");
        View raiz = primeiroDia(prg);
        // an activity tapped, the dialog left with Voltar: it opens again, and a session opened and left
        // brings the day back unfiltered
        Dialog filtro = abrirFiltro(principal, prg);
        escolher(filtro.findViewById(R.id.listViewCateg), "Conferência");
        filtro.findViewById(R.id.btnVoltarFiltro).performClick();
        filtro = abrirFiltro(principal, prg);
        // The dialog opens again after Voltar, even though an activity was left picked without a
        // room.
        assertTrue(filtro.isShowing());
        filtro.findViewById(R.id.btnVoltarFiltro).performClick();
        tocarLinha((ListView) raiz.findViewById(R.id.listView), 1);
        principal.onBackPressed();
        // Back from a session, the day shows all five of its sessions, so the half-made filter was
        // dropped.
        assertEquals(5, ((ListView) tela(principal).getView().findViewById(R.id.listView)).getAdapter().getCount());

        // with no programme at all, the filter has nothing to offer
        JsonObject programa = servidor.tabela("programacao").get(0).getAsJsonObject();
        // All three session arrays are emptied and Programacao is raised to 2, so the reload
        // replaces the programme with nothing.
        for (String tipo : new String[]{"tipo1", "tipo2", "tipo3"}) programa.add(tipo, new JsonArray());
        servidor.alterarAtualizacao("Programacao", 2);
        MeuSingleton.instance.listaBanners = null;
        controle.pause().resume();
        esperar(() -> MeuSingleton.instance.listaBanners != null);
        prg = (Prg_Fragment) abrirMenu(principal, "Prg_Fragment");
        Dialog antes = ShadowAlertDialog.getLatestAlertDialog();
        // The same dialog as before the call: with an empty programme the filter opens no dialog
        // of its own.
        assertEquals(antes, abrirFiltro(principal, prg));
    }

    @Test
    public void secoesDePalestrantesELinhasDeTrabalhos() throws Exception {
        // the papers session has a row of its own, without a paper
        JsonArray sessoes = servidor.tabela("programacao").get(0).getAsJsonObject().getAsJsonArray("tipo2");
        // Copies session 107 with an empty trabtitulo and appends the copy to tipo2, so the papers
        // session gains a row without a paper.
        for (int i = 0; i < sessoes.size(); i++) {
            if (sessoes.get(i).getAsJsonObject().get("id").getAsInt() == 107) {
                JsonObject semTrabalho = sessoes.get(i).getAsJsonObject().deepCopy();
                semTrabalho.addProperty("trabtitulo", "");
                sessoes.add(semTrabalho);
                break;
            }
        }
        AtividadePrincipal principal = entrar();
        // Row 4 of the first day is the papers session.
        ListView trabalhos = abrirSessao(principal, 4).findViewById(R.id.listViewTrabsTipo4);
        View vazia = linha(trabalhos, 3);
        // The row without a paper is hidden but keeps its space. Reusing that view for row 0 must
        // make it visible again, so a recycled view is never left hidden.
        assertEquals(View.INVISIBLE, vazia.getVisibility());
        assertEquals(View.VISIBLE, trabalhos.getAdapter().getView(0, vazia, trabalhos).getVisibility());
        principal.onBackPressed();

        // speakers by type: the type with one speaker, between two others, has its header too
        View raiz = tela(principal).getView();
        // Two days on is 2 November, where row 2 is a session with speakers of three types.
        raiz.findViewById(R.id.btnPrgListaDir).performClick();
        raiz.findViewById(R.id.btnPrgListaDir).performClick();
        ((ListView) raiz.findViewById(R.id.listView)).performItemClick(null, 2, 0);
        ListView pales = tela(principal).getView().findViewById(R.id.listViewSemTrabPales);
        assertEquals(asList("Fernanda Rocha", "Rafael Mendes", "Mariana Costa"), textos(pales, R.id.tvNomePalesPrg));
        // Row 1, the middle speaker, starts a new type, so its section header shows the type's
        // name.
        ViewGroup secao = linha(pales, 1).findViewById(R.id.sectionPrg);
        assertEquals(View.VISIBLE, secao.getVisibility());
        assertEquals("Debatedor", ((TextView) secao.getChildAt(0)).getText().toString());
    }

    @Test
    public void detalheSetasAbasNotasECompartilhar() throws Exception {
        AtividadePrincipal principal = entrar();
        // a news item read before must not change which session opens
        ListView noticias = abrirMenu(principal, "Noticias_Fragment").getView().findViewById(R.id.listViewNoticias);
        // The third news item is opened before going to the programme.
        noticias.performItemClick(null, 2, 0);
        View d = abrirSessao(principal, 1);
        assertEquals(asList("Conferência de abertura: Litíase renal", "Dia 31, 08:00 - 09:30", "Sala 1"),
                asList(texto(d, R.id.tvNomePrg), texto(d, R.id.tvHorarioDet), texto(d, R.id.tvSalaDet)));
        ListView pales = d.findViewById(R.id.listViewSemTrabPales);
        assertEquals(asList("Ana Beatriz Souza", "Carlos Eduardo Lima"), textos(pales, R.id.tvNomePalesPrg));
        // it takes questions, but opens on its speakers with the questions panel hidden
        assertEquals(asList(View.VISIBLE, View.INVISIBLE), asList(pales.getVisibility(), d.findViewById(R.id.layoutPergunta).getVisibility()));
        // The briefing button reveals its web view.
        d.findViewById(R.id.btBriefing).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.wbBriefing).getVisibility());
        // Tapping a speaker opens that speaker's detail; back returns to the same session.
        pales.performItemClick(null, 1, 0);
        assertEquals("Carlos Eduardo Lima", texto(tela(principal).getView(), R.id.tvNomePales));
        principal.onBackPressed();

        // arrows: the first session has no previous; the next is a grouped session with its sub-talks
        d = tela(principal).getView();
        assertFalse(d.findViewById(R.id.btnEsqNav).isEnabled());
        // The arrow rewrites the same view, so d now holds the next session.
        d.findViewById(R.id.btnDirNav).performClick();
        assertEquals("Mesa-redonda: Câncer de próstata", texto(d, R.id.tvNomePrg));
        ListView subs = d.findViewById(R.id.listViewSubPalestras);
        assertEquals(asList("Rastreamento: quando começar?", "Prostatectomia robótica", "Discussão"), textos(subs, R.id.tvDia));
        // Sub-talk 1 opens a detail with its own time and speakers. Its right arrow goes on to the
        // next sub-talk.
        subs.performItemClick(null, 1, 0);
        View sub = tela(principal).getView();
        assertEquals(asList("Prostatectomia robótica", "Dia 31, 10:40 - 11:20"), asList(texto(sub, R.id.tvNomePrg), texto(sub, R.id.tvHorarioDet)));
        assertEquals(asList("Rafael Mendes", "Mariana Costa"), textos(sub.findViewById(R.id.listViewSemTrabPales), R.id.tvNomePalesPrg));
        sub.findViewById(R.id.btnDirNav).performClick();
        assertEquals("Discussão", texto(sub, R.id.tvNomePrg));
        principal.onBackPressed();

        // papers of a tipo4 session
        d = tela(principal).getView();
        // From the grouped session, the arrow reaches the papers session and lists its three
        // papers.
        d.findViewById(R.id.btnDirNav).performClick();
        assertEquals("Temas livres: Urologia pediátrica", texto(d, R.id.tvNomePrg));
        assertEquals(asList("Refluxo vesicoureteral em lactentes", "Hipospádia: resultados de 10 anos", "Válvula de uretra posterior"),
                textos(d.findViewById(R.id.listViewTrabsTipo4), R.id.tvTituloTrab));

        // share opens the chooser, and coming back from it does not reload the data
        Dialog ultimo = ShadowDialog.getLatestDialog();
        // The dialog recorded just before sharing lets the resume below prove that no loading
        // dialog opened.
        d.findViewById(R.id.imageButtonShare).performClick();
        Intent escolha = shadowOf(principal).getNextStartedActivity();
        Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(asList(Intent.ACTION_CHOOSER, Intent.ACTION_SEND), asList(escolha.getAction(), envio.getAction()));
        // The shared text is the title, the date as dd/MM/yyyy with start and end times, then the
        // hashtag.
        assertEquals("Temas livres: Urologia pediátrica\nDia 31/10/2015, das 14:00 às 15:30\n#CBU2015", envio.getStringExtra(Intent.EXTRA_TEXT));
        controle.pause().resume();
        tela(principal);
        // No new dialog and the flag left unset: resuming from the chooser did not reload.
        assertEquals(ultimo, ShadowDialog.getLatestDialog());
        assertFalse(MeuSingleton.instance.chamouMostrarActionSend);

        // Notes open with the session passed as the prg argument.
        d.findViewById(R.id.imageButtonNotas).performClick();
        assertTrue(tela(principal) instanceof Notas_fragment);
        assertEquals("Temas livres: Urologia pediátrica", ((Programa) tela(principal).getArguments().getParcelable("prg")).titulo);
    }

    @Test
    public void perguntasDaSessao() throws Exception {
        AtividadePrincipal principal = entrar();
        // Two questions are posted straight to the stub server, for sessions 101 and 121. Session
        // 1 of the first day is 101, so only the first must be listed.
        perguntar(101, "Qual a dose?");
        perguntar(121, "De outra sessão");
        View d = abrirSessao(principal, 1);
        d.findViewById(R.id.btPergunta).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.layoutPergunta).getVisibility());
        final ListView perguntas = d.findViewById(R.id.listViewPerguntas);
        // The question list is filled later than the click, so the test waits for the adapter.
        esperar(() -> perguntas.getAdapter() != null);
        assertEquals(asList("Qual a dose?"), textos(perguntas, R.id.tvPergunta));
        perguntas.performItemClick(null, 0, 0);
        View leitura = d.findViewById(R.id.layoutDetalhePergunta);
        // The detail panel shows the author's name, taken from the account with user_id 1,
        // together with the question.
        assertEquals(asList("Ana", "Qual a dose?"), asList(texto(leitura, R.id.tvNomeUsuario), texto(leitura, R.id.tvPergunta)));
        d.findViewById(R.id.btFecharTela).performClick();
        assertEquals(View.INVISIBLE, leitura.getVisibility());

        d.findViewById(R.id.btPerguntar).performClick();
        View f = tela(principal).getView();
        // An empty question is refused with a prompt before anything is sent.
        f.findViewById(R.id.btEnviarPergunta).performClick();
        tocar(alerta("Digite sua pergunta."), AlertDialog.BUTTON_NEUTRAL);
        ((TextView) f.findViewById(R.id.editTextPergunta)).setText("E a recidiva?");
        f.findViewById(R.id.btEnviarPergunta).performClick();
        tocar(alerta("Agradecemos sua participação."), AlertDialog.BUTTON_NEUTRAL);
        // Index 2: the two questions posted above came first, so the form's question is the third
        // the server received. It carries the user's name and the session id 101.
        JsonObject enviada = servidor.perguntas().get(2);
        assertEquals(asList("E a recidiva?", "Ana", 101), asList(enviada.get("pergunta").getAsString(),
                enviada.get("usuario").getAsString(), enviada.get("atividade_id").getAsInt()));
        // back on the session, the new question comes first
        final ListView lista = tela(principal).getView().findViewById(R.id.listViewPerguntas);
        // The list reloads on return, and the new question sorts ahead of the older one.
        esperar(() -> lista.getAdapter().getCount() == 2);
        assertEquals(asList("E a recidiva?", "Qual a dose?"), textos(lista, R.id.tvPergunta));
    }

    @Test
    public void favoritoVaiAoCalendarioESaiQuandoASessaoSaiDoPrograma() throws Exception {
        // Registers the stub calendar provider under the calendar authority, so the app's inserts,
        // deletes and queries reach it.
        Robolectric.setupContentProvider(CalendarioProvider.class, CalendarContract.AUTHORITY);
        AtividadePrincipal principal = entrar();
        SharedPreferences favoritos = principal.getSharedPreferences("app_cbu2015_cb", 0);
        View lembrar = abrirSessao(principal, 1).findViewById(R.id.btLembrarSem);

        // The first tap marks the favourite and then offers the calendar. With no permission held
        // yet, the app asks for READ_CALENDAR and WRITE_CALENDAR.
        lembrar.performClick();
        tocar(alerta("Deseja adicionar esta atividade como favorita?"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(favoritos.getBoolean("CheckBoxValorPrg101", false));
        tocar(alerta("Deseja adicionar esta atividade em seu calendário?"), AlertDialog.BUTTON_POSITIVE);
        // the app asks for the calendar permission; the user grants it and the system answers the app
        PermissionsRequest pedido = shadowOf(principal).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, pedido.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(pedido.requestedPermissions);
        principal.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        tocar(alerta("Você receberá um alerta 30 minutos antes do evento começar."), AlertDialog.BUTTON_NEUTRAL);
        ContentValues evento = linhas(Events.CONTENT_URI).get(0);
        assertEquals(asList("Conferência de abertura: Litíase renal", "Sala: Sala 1", 1), asList(evento.getAsString(Events.TITLE),
                evento.getAsString(Events.EVENT_LOCATION), evento.getAsInteger(Events.CALENDAR_ID)));
        // DTSTART is cut to the whole minute, divided by 60000 and multiplied back, then compared
        // with 31 October 2015 08:00 in the default zone. For example, 08:00:30.5 becomes
        // 08:00:00.000.
        assertEquals(new GregorianCalendar(2015, Calendar.OCTOBER, 31, 8, 0).getTimeInMillis(), evento.getAsLong(Events.DTSTART) / 60000 * 60000);
        ContentValues lembrete = linhas(Reminders.CONTENT_URI).get(0);
        // The reminder points at the inserted event's _ID, fires 30 minutes before, and uses the
        // alert method.
        assertEquals(asList(evento.getAsLong(Events._ID), 30, Reminders.METHOD_ALERT), asList(lembrete.getAsLong(Reminders.EVENT_ID),
                lembrete.getAsInteger(Reminders.MINUTES), lembrete.getAsInteger(Reminders.METHOD)));

        // unmarked: out of the favourites and out of the calendar, reminder included
        lembrar.performClick();
        tocar(alerta("Deseja retirar esta atividade como favorita?"), AlertDialog.BUTTON_POSITIVE);
        tocar(alerta("Esta atividade foi removida também do seu calendário"), AlertDialog.BUTTON_NEUTRAL);
        assertFalse(favoritos.getBoolean("CheckBoxValorPrg101", true));
        // Unmarking deletes the event and its reminder, leaving both tables empty.
        assertTrue(linhas(Events.CONTENT_URI).isEmpty() && linhas(Reminders.CONTENT_URI).isEmpty());

        // an event of the person's own, without a title; marked again (the permission is held now);
        // then the session leaves the programme
        ContentValues proprio = new ContentValues();
        proprio.put(Events.CALENDAR_ID, 1);
        // The person's own untitled event in the same calendar, which the removal below must leave
        // in place.
        principal.getContentResolver().insert(Events.CONTENT_URI, proprio);
        lembrar.performClick();
        tocar(alerta("Deseja adicionar esta atividade como favorita?"), AlertDialog.BUTTON_POSITIVE);
        // No permission request this time: the grant above still holds, so the reminder notice
        // follows directly.
        tocar(alerta("Deseja adicionar esta atividade em seu calendário?"), AlertDialog.BUTTON_POSITIVE);
        tocar(alerta("Você receberá um alerta 30 minutos antes do evento começar."), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(2, linhas(Events.CONTENT_URI).size());
        JsonArray sessoes = servidor.tabela("programacao").get(0).getAsJsonObject().getAsJsonArray("tipo2");
        // Walks backwards, so removing by index never skips the element that shifts into the freed
        // slot.
        for (int i = sessoes.size() - 1; i >= 0; i--) {
            if (sessoes.get(i).getAsJsonObject().get("id").getAsInt() == 101) sessoes.remove(i);
        }
        servidor.alterarAtualizacao("Programacao", 2);
        MeuSingleton.instance.listaBanners = null; // set again when the load ends
        controle.pause().resume();
        esperar(() -> MeuSingleton.instance.listaBanners != null);
        // After the reload drops session 101, the person's untitled event is the only one left.
        assertEquals(1, linhas(Events.CONTENT_URI).size());
        assertEquals(null, linhas(Events.CONTENT_URI).get(0).getAsString(Events.TITLE));
    }

    @Test
    public void subPalestraFavoritaSaiDoCalendarioPeloTituloQueRecebeu() throws Exception {
        Robolectric.setupContentProvider(CalendarioProvider.class, CalendarContract.AUTHORITY);
        // Write permission is granted ahead, so the flow below handles no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        AtividadePrincipal principal = entrar();
        ((ListView) abrirSessao(principal, 3).findViewById(R.id.listViewSubPalestras)).performItemClick(null, 1, 0);
        View lembrar = tela(principal).getView().findViewById(R.id.btLembrarSem);
        lembrar.performClick();
        tocar(alerta("Deseja adicionar esta atividade como favorita?"), AlertDialog.BUTTON_POSITIVE);
        tocar(alerta("Deseja adicionar esta atividade em seu calendário?"), AlertDialog.BUTTON_POSITIVE);
        tocar(alerta("Você receberá um alerta 30 minutos antes do evento começar."), AlertDialog.BUTTON_NEUTRAL);
        // The calendar event of a sub-talk is titled with the parent's title, a dash, then the
        // sub-talk's own title.
        assertEquals("Mesa-redonda: Câncer de próstata - Prostatectomia robótica", linhas(Events.CONTENT_URI).get(0).getAsString(Events.TITLE));

        lembrar.performClick();
        tocar(alerta("Deseja retirar esta atividade como favorita?"), AlertDialog.BUTTON_POSITIVE);
        tocar(alerta("Esta atividade foi removida também do seu calendário"), AlertDialog.BUTTON_NEUTRAL);
        // Unmarking the sub-talk finds that combined title and deletes the event.
        assertTrue(linhas(Events.CONTENT_URI).isEmpty());
    }

    @Test
    public void palestrantesEDetalhe() throws Exception {
        // a speaker of the programme who also speaks in a satellite symposium
        JsonObject satelite = servidor.tabela("satelite").get(3).getAsJsonObject().deepCopy();
        // A copy of satellite entry 3, renamed to a programme speaker and appended, so that
        // speaker also has a satellite talk.
        satelite.addProperty("nome", "Carlos Eduardo Lima");
        servidor.tabela("satelite").add(satelite);
        AtividadePrincipal principal = entrar();
        // The programme's size before browsing, kept to show that the detail screens add nothing
        // to it.
        int programa = MeuSingleton.instance.listProgramacaoTotal.size();

        ListView lista = abrirMenu(principal, "Pales_Fragment").getView().findViewById(R.id.listViewPales);
        // Speakers sorted by name, each listed once.
        assertEquals(asList("Ana Beatriz Souza", "Carlos Eduardo Lima", "Fernanda Rocha", "João Pedro Alves", "Mariana Costa",
                "Rafael Mendes"), textos(lista, R.id.tvNomePalesPrg));
        final View ana = lista.getAdapter().getView(0, null, lista);
        assertEquals("Hospital Central", texto(ana, R.id.tvEmpresaPalesPrg));
        // Picasso's dispatcher hands the photo over after a delay on the app's clock
        esperar(() -> {
            // Advances the main looper 200 ms on each check until the photo is set.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ((ImageView) ana.findViewById(R.id.imagemPalesPrg)).getDrawable() != null;
        });
        // The last speaker has no organisation, so that field is hidden.
        assertEquals(View.GONE, lista.getAdapter().getView(5, null, lista).findViewById(R.id.tvEmpresaPalesPrg).getVisibility());

        // Row 1 opens the second speaker, whose detail lists two programme talks and the satellite
        // talk.
        lista.performItemClick(null, 1, 1);
        View d = tela(principal).getView();
        assertEquals(asList("Carlos Eduardo Lima", "Universidade Federal"), asList(texto(d, R.id.tvNomePales), texto(d, R.id.tvEmpresaPales)));
        assertEquals(View.VISIBLE, d.findViewById(R.id.wbCv).getVisibility());
        assertEquals(asList("Conferência de abertura: Litíase renal", "Bexiga hiperativa na prática",
                "Conferência: Incontinência urinária feminina"), textos(d.findViewById(R.id.listViewPalesPalestras), R.id.tvTituloPales));

        d.findViewById(R.id.btEmailPales).performClick();
        // The email button starts a chooser that wraps an ACTION_SEND of type message/rfc822,
        // addressed to the speaker.
        Intent email = shadowOf(principal).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(asList(Intent.ACTION_SEND, "message/rfc822"), asList(email.getAction(), email.getType()));
        assertArrayEquals(new String[]{"carlos.lima@site.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        d.findViewById(R.id.imageButtonShare).performClick();
        Intent envio = shadowOf(principal).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Carlos Eduardo Lima está presente no #CBU2015", envio.getStringExtra(Intent.EXTRA_TEXT));

        // arrows: Fernanda and back; the satellite talk is still listed once, the programme unchanged
        d.findViewById(R.id.btnDirNav).performClick();
        assertEquals("Fernanda Rocha", texto(d, R.id.tvNomePales));
        // Moving right and then left rebuilds the talks list. It still has three entries and the
        // programme size is unchanged, so the satellite talk is neither doubled nor added to the
        // programme.
        d.findViewById(R.id.btnEsqNav).performClick();
        assertEquals(3, ((ListView) d.findViewById(R.id.listViewPalesPalestras)).getAdapter().getCount());
        assertEquals(programa, MeuSingleton.instance.listProgramacaoTotal.size());
        // Three more steps right reach the fifth speaker: no CV button, with one sub-talk and one
        // session listed.
        for (int i = 0; i < 3; i++) d.findViewById(R.id.btnDirNav).performClick();
        assertEquals("Mariana Costa", texto(d, R.id.tvNomePales));
        assertEquals(asList(View.GONE, View.VISIBLE), asList(d.findViewById(R.id.btCv).getVisibility(),
                d.findViewById(R.id.listViewPalesPalestras).getVisibility()));
        assertEquals(asList("Prostatectomia robótica", "Mesa-redonda: Urologia oncológica"),
                textos(d.findViewById(R.id.listViewPalesPalestras), R.id.tvTituloPales));
        // The last speaker has no email button, and the right arrow is disabled.
        d.findViewById(R.id.btnDirNav).performClick();
        assertEquals("Rafael Mendes", texto(d, R.id.tvNomePales));
        assertEquals(View.GONE, d.findViewById(R.id.btEmailPales).getVisibility());
        assertFalse(d.findViewById(R.id.btnDirNav).isEnabled());

        // Notes open with the speaker passed as the pales argument.
        d.findViewById(R.id.imageButtonNotas).performClick();
        assertTrue(tela(principal) instanceof Notas_fragment);
        assertEquals("Rafael Mendes", ((Programa) tela(principal).getArguments().getParcelable("pales")).nomePales);
    }

    /** A question as the app sends it, by the account registered first (id 1). */
    private static void perguntar(int sessao, String texto) {
        // The LinkedHashMap keeps the fields in insertion order in the post.
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("atividade_id", sessao);
        p.put("user_id", "1");
        p.put("pergunta", texto);
        p.put("condicao", "inserir");
        ConexaoServidor.executaHttpPostParametros("http://www.servidor-app.example/app/cbu2015/php/cbu2015_pergunta.php",
                p, RuntimeEnvironment.getApplication());
    }

    /** The programme's first day, and the detail of its row. */
    static View abrirSessao(AtividadePrincipal principal, int linha) {
        // Opens the programme from the menu and rewinds to the first day before tapping the row.
        // linha counts from 0, the day's first session.
        View raiz = primeiroDia((Prg_Fragment) abrirMenu(principal, "Prg_Fragment"));
        ((ListView) raiz.findViewById(R.id.listView)).performItemClick(null, linha, 0);
        return tela(principal).getView();
    }

    // Presses the left arrow until it becomes disabled, which happens on the first day. The root
    // view returned is changed in place by each day switch, so callers can keep using it.
    static View primeiroDia(Prg_Fragment prg) {
        View raiz = prg.getView();
        while (raiz.findViewById(R.id.btnPrgListaEsq).isEnabled()) {
            raiz.findViewById(R.id.btnPrgListaEsq).performClick();
        }
        return raiz;
    }

    private static Dialog abrirFiltro(AtividadePrincipal principal, Prg_Fragment prg) {
        // Calls the fragment's menu handler directly with the filter item, then returns the newest
        // alert dialog. That is the filter when one opened; when the programme is empty it is
        // whatever alert came before.
        prg.onOptionsItemSelected(principal.toolbar.getMenu().findItem(R.id.menu_filtro));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void escolher(ListView lista, String valor) {
        // Items are compared with equals, so they must be the display strings. A value that isn't
        // found fails the test.
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (lista.getAdapter().getItem(i).equals(valor)) {
                lista.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("sem " + valor);
    }

    private static int lembrete(ListView lista, int linha) {
        // Builds the row view fresh from the adapter, so no row has to be on screen.
        return lista.getAdapter().getView(linha, null, lista).findViewById(R.id.ivLembrarPrg).getVisibility();
    }

    /** The rows of the phone's calendar table, read through the content resolver. */
    private static List<ContentValues> linhas(Uri tabela) {
        List<ContentValues> l = new ArrayList<>();
        // Null projection and selection read every column of every row. The cursor closes when the
        // block ends.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(tabela, null, null, null, null)) {
            while (c.moveToNext()) {
                ContentValues v = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, v);
                l.add(v);
            }
        }
        return l;
    }

    @Test
    public void perguntaEnviadaAoSairDaTela() throws Exception {
        AtividadePrincipal principal = entrar();
        // The question form, opened from session 1's question button.
        abrirSessao(principal, 1).findViewById(R.id.btPerguntar).performClick();
        View f = tela(principal).getView();
        ((TextView) f.findViewById(R.id.editTextPergunta)).setText("E a recidiva?");
        f.findViewById(R.id.btEnviarPergunta).performClick();
        principal.onBackPressed(); // left before the reply: the question still arrives, the reply shows nowhere
        // Waits until the server holds the one question and no background task is left, so a late
        // reply can't land after the check.
        esperar(() -> servidor.perguntas().size() == 1 && tarefasParadas());
        // The session detail is on screen, with neither the form nor a reply in front of it.
        assertTrue(tela(principal) instanceof Prg_Detalhes_Fragment);
    }
}
