package br.com.bratevan.cbu2015.ui;

import static br.com.bratevan.cbu2015.Roteiro.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.ConexaoServidor;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.bean.Programa;
import br.com.bratevan.cbu2015.stubs.ServidorEventos;

/** The programme: days, filter, search, a session's detail and its arrows, tabs, notes and share. */
@RunWith(RobolectricTestRunner.class)
public class ProgramacaoTest {

    private ServidorEventos servidor;

    @Before
    public void iniciar() throws Exception {
        servidor = servidor();
    }

    @Test
    public void programaPorDiaComFavoritosFiltroEBusca() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("app_cbu2015_cb", 0).edit()
                .putBoolean("CheckBoxValorPrg101", true).putBoolean("CheckBoxValorPrg105", true).commit();
        AtividadePrincipal principal = entrar();
        Prg_Fragment prg = (Prg_Fragment) abrirMenu(principal, "Prg_Fragment");
        View raiz = primeiroDia(prg);
        ListView lista = raiz.findViewById(R.id.listView);
        assertEquals("31 de outubro de 2015", texto(raiz, R.id.tvDia));
        assertEquals(asList("Credenciamento", "Conferência de abertura: Litíase renal", "Intervalo para café",
                "Mesa-redonda: Câncer de próstata", "Temas livres: Urologia pediátrica"), titulos(lista));
        // a favourite session, and a grouped session with a favourite sub-talk, are highlighted
        assertEquals(asList(View.VISIBLE, View.VISIBLE, View.GONE), asList(lembrete(lista, 1), lembrete(lista, 3), lembrete(lista, 4)));

        raiz.findViewById(R.id.btnPrgListaDir).performClick();
        assertEquals("01 de novembro de 2015", texto(raiz, R.id.tvDia));
        assertEquals(asList("Credenciamento", "Simpósio: Disfunção miccional", "Curso: Ultrassonografia urológica", "Almoço"), titulos(lista));
        raiz.findViewById(R.id.btnPrgListaDir).performClick();
        raiz.findViewById(R.id.btnPrgListaDir).performClick();
        assertEquals("03 de novembro de 2015", texto(raiz, R.id.tvDia));
        assertFalse(raiz.findViewById(R.id.btnPrgListaDir).isEnabled());
        raiz.findViewById(R.id.btnPrgListaEsq).performClick();
        assertEquals("02 de novembro de 2015", texto(raiz, R.id.tvDia));

        // filter: an activity alone is refused, an activity and a room filter, Limpar undoes it
        Dialog filtro = abrirFiltro(principal, prg);
        escolher(filtro.findViewById(R.id.listViewCateg), "Conferência");
        filtro.findViewById(R.id.btSelecionarFiltro).performClick();
        tocar(alerta("Selecione uma sala"), AlertDialog.BUTTON_NEUTRAL);
        escolher(filtro.findViewById(R.id.listViewSala), "Sala 1");
        filtro.findViewById(R.id.btSelecionarFiltro).performClick();
        assertFalse(filtro.isShowing());
        assertEquals(asList("Conferência: Incontinência urinária feminina"), titulos(lista));
        filtro = abrirFiltro(principal, prg);
        filtro.findViewById(R.id.btnVoltarFiltro).performClick();
        assertFalse(filtro.isShowing());
        assertEquals(1, lista.getAdapter().getCount());
        abrirFiltro(principal, prg).findViewById(R.id.btnLimparFiltro).performClick();
        assertEquals(3, lista.getAdapter().getCount());

        // search by title (accents aside), room or activity; nothing found shows its notice
        SearchView busca = (SearchView) MenuItemCompat.getActionView(principal.toolbar.getMenu().findItem(R.id.menu_pesquisa));
        busca.setQuery("xyz", false);
        assertEquals(View.VISIBLE, raiz.findViewById(R.id.tvSemResultados).getVisibility());
        busca.setQuery("sala 2", false);
        assertEquals(asList("Mesa-redonda: Urologia oncológica"), titulos(lista));
        busca.setQuery("conferencia", false);
        assertEquals(asList("Conferência: Incontinência urinária feminina"), titulos(lista));
        lista.performItemClick(null, 0, 0);
        assertEquals("Conferência: Incontinência urinária feminina", texto(tela(principal).getView(), R.id.tvNomePrg));
    }

    @Test
    public void detalheSetasAbasNotasECompartilhar() throws Exception {
        AtividadePrincipal principal = entrar();
        // a news item read before must not change which session opens
        ListView noticias = abrirMenu(principal, "Noticias_Fragment").getView().findViewById(R.id.listViewNoticias);
        noticias.performItemClick(null, 2, 0);
        View d = abrirSessao(principal, 1);
        assertEquals(asList("Conferência de abertura: Litíase renal", "Dia 31, 08:00 - 09:30", "Sala 1"),
                asList(texto(d, R.id.tvNomePrg), texto(d, R.id.tvHorarioDet), texto(d, R.id.tvSalaDet)));
        ListView pales = d.findViewById(R.id.listViewSemTrabPales);
        assertEquals(asList("Ana Beatriz Souza", "Carlos Eduardo Lima"), textos(pales, R.id.tvNomePalesPrg));
        d.findViewById(R.id.btBriefing).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.wbBriefing).getVisibility());
        pales.performItemClick(null, 1, 0);
        assertEquals("Carlos Eduardo Lima", texto(tela(principal).getView(), R.id.tvNomePales));
        principal.onBackPressed();

        // arrows: the first session has no previous; the next is a grouped session with its sub-talks
        d = tela(principal).getView();
        assertFalse(d.findViewById(R.id.btnEsqNav).isEnabled());
        d.findViewById(R.id.btnDirNav).performClick();
        assertEquals("Mesa-redonda: Câncer de próstata", texto(d, R.id.tvNomePrg));
        ListView subs = d.findViewById(R.id.listViewSubPalestras);
        assertEquals(asList("Rastreamento: quando começar?", "Prostatectomia robótica", "Discussão"), textos(subs, R.id.tvDia));
        subs.performItemClick(null, 1, 0);
        View sub = tela(principal).getView();
        assertEquals(asList("Prostatectomia robótica", "Dia 31, 10:40 - 11:20"), asList(texto(sub, R.id.tvNomePrg), texto(sub, R.id.tvHorarioDet)));
        assertEquals(asList("Rafael Mendes", "Mariana Costa"), textos(sub.findViewById(R.id.listViewSemTrabPales), R.id.tvNomePalesPrg));
        sub.findViewById(R.id.btnDirNav).performClick();
        assertEquals("Discussão", texto(sub, R.id.tvNomePrg));
        assertFalse(sub.findViewById(R.id.btnDirNav).isEnabled());
        principal.onBackPressed();

        // papers of a tipo4 session
        d = tela(principal).getView();
        d.findViewById(R.id.btnDirNav).performClick();
        assertEquals("Temas livres: Urologia pediátrica", texto(d, R.id.tvNomePrg));
        assertEquals(asList("Refluxo vesicoureteral em lactentes", "Hipospádia: resultados de 10 anos", "Válvula de uretra posterior"),
                textos(d.findViewById(R.id.listViewTrabsTipo4), R.id.tvTituloTrab));

        // share opens the chooser, and coming back from it does not reload the data
        Dialog ultimo = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.imageButtonShare).performClick();
        Intent escolha = shadowOf(principal).getNextStartedActivity();
        Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(asList(Intent.ACTION_CHOOSER, Intent.ACTION_SEND), asList(escolha.getAction(), envio.getAction()));
        assertEquals("Temas livres: Urologia pediátrica\nDia 31/10/2015, das 14:00 às 15:30\n#CBU2015", envio.getStringExtra(Intent.EXTRA_TEXT));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(principal);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(principal);
        tela(principal);
        assertEquals(ultimo, ShadowDialog.getLatestDialog());
        assertFalse(MeuSingleton.instance.chamouMostrarActionSend);

        d.findViewById(R.id.imageButtonNotas).performClick();
        assertTrue(tela(principal) instanceof Notas_fragment);
        assertEquals("Temas livres: Urologia pediátrica", ((Programa) tela(principal).getArguments().getParcelable("prg")).titulo);
    }

    @Test
    public void perguntasDaSessao() throws Exception {
        AtividadePrincipal principal = entrar();
        perguntar(101, "Qual a dose?");
        perguntar(121, "De outra sessão");
        View d = abrirSessao(principal, 1);
        d.findViewById(R.id.btPergunta).performClick();
        final ListView perguntas = d.findViewById(R.id.listViewPerguntas);
        esperar(() -> perguntas.getAdapter() != null);
        assertEquals(asList("Qual a dose?"), textos(perguntas, R.id.tvPergunta));
        perguntas.performItemClick(null, 0, 0);
        View leitura = d.findViewById(R.id.layoutDetalhePergunta);
        assertEquals(asList("Ana", "Qual a dose?"), asList(texto(leitura, R.id.tvNomeUsuario), texto(leitura, R.id.tvPergunta)));
        d.findViewById(R.id.btFecharTela).performClick();
        assertEquals(View.INVISIBLE, leitura.getVisibility());

        d.findViewById(R.id.btPerguntar).performClick();
        View f = tela(principal).getView();
        f.findViewById(R.id.btEnviarPergunta).performClick();
        tocar(alerta("Digite sua pergunta."), AlertDialog.BUTTON_NEUTRAL);
        ((TextView) f.findViewById(R.id.editTextPergunta)).setText("E a recidiva?");
        f.findViewById(R.id.btEnviarPergunta).performClick();
        tocar(alerta("Agradecemos sua participação."), AlertDialog.BUTTON_NEUTRAL);
        JsonObject enviada = servidor.perguntas().get(2);
        assertEquals(asList("E a recidiva?", "Ana", 101), asList(enviada.get("pergunta").getAsString(),
                enviada.get("usuario").getAsString(), enviada.get("atividade_id").getAsInt()));
        // back on the session, the new question comes first
        final ListView lista = tela(principal).getView().findViewById(R.id.listViewPerguntas);
        esperar(() -> lista.getAdapter().getCount() == 2);
        assertEquals(asList("E a recidiva?", "Qual a dose?"), textos(lista, R.id.tvPergunta));
    }

    /** A question as the app sends it, by the account registered first (id 1). */
    private static void perguntar(int sessao, String texto) {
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
        View raiz = primeiroDia((Prg_Fragment) abrirMenu(principal, "Prg_Fragment"));
        ((ListView) raiz.findViewById(R.id.listView)).performItemClick(null, linha, 0);
        return tela(principal).getView();
    }

    static View primeiroDia(Prg_Fragment prg) {
        View raiz = prg.getView();
        while (raiz.findViewById(R.id.btnPrgListaEsq).isEnabled()) {
            raiz.findViewById(R.id.btnPrgListaEsq).performClick();
        }
        return raiz;
    }

    private static Dialog abrirFiltro(AtividadePrincipal principal, Prg_Fragment prg) {
        prg.onOptionsItemSelected(principal.toolbar.getMenu().findItem(R.id.menu_filtro));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void escolher(ListView lista, String valor) {
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (lista.getAdapter().getItem(i).equals(valor)) {
                lista.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("sem " + valor);
    }

    static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    private static List<String> titulos(ListView lista) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) l.add(((Programa) lista.getAdapter().getItem(i)).titulo);
        return l;
    }

    /** The text of this view in each row, as the list's adapter draws the rows. */
    static List<String> textos(ListView lista, int id) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) l.add(texto(lista.getAdapter().getView(i, null, lista), id));
        return l;
    }

    private static int lembrete(ListView lista, int linha) {
        return lista.getAdapter().getView(linha, null, lista).findViewById(R.id.ivLembrarPrg).getVisibility();
    }
}
