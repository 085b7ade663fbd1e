/*
 * Drives the main activity under Robolectric against a stubbed event server. It covers the first
 * load after login, reloads that fetch only the tables whose update number rose, and the fall back
 * to saved data when one page fails or the network is off. It also covers the drawer, the home
 * tiles, the banner and logging out. Server tables are edited in place before a pause and resume.
 * Nulling listaBanners and then waiting for it to return marks the end of each load. falhar
 * replaces the process-wide ProxySelector, so each test that calls it sets the old selector back.
 */
package br.com.bratevan.cbu2015.ui;

import static br.com.bratevan.cbu2015.Roteiro.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.dp.DBAdapter;
import br.com.bratevan.cbu2015.stubs.ServidorEventos;

/** The main screen: loading the event, the drawer, the home tiles, the banner and logging out. */
@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

    /**
     * Text of the prompt that follows a failed server request and offers the saved data. In these
     * tests its negative button takes up that offer, and the positive one retries.
     */
    private static final String FALHA = "Falha na conexão com o servidor.\nDeseja carregar os dados já salvos no aplicativos?";
    /**
     * Assigned before every test by iniciar. Tests edit its tables in place, then trigger a load
     * so the app picks the change up.
     */
    private ServidorEventos servidor;

    @Before
    public void iniciar() throws Exception {
        servidor = servidor();
    }

    @Test
    public void primeiraCargaMostraInicio() throws Exception {
        // Login and the move to the next activity start the load, so the plain start screen and a
        // progress dialog are up at first.
        AtividadePrincipal principal = proxima(logar());
        assertTrue(tela(principal) instanceof Inicio_Fragment);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // When the load ends, the dialog is gone and the customizable home has replaced the
        // placeholder screen.
        esperarCarga(principal);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(tela(principal) instanceof Inicio_Fragment_Customizavel);
        MeuSingleton m = MeuSingleton.instance;
        // The menu list holds two entries beyond the 17 items counted here. The drawer test counts
        // the same 17 plus 2, with one header row on top.
        assertEquals(17, m.listaMenu.size() - 2);
        assertEquals(5, m.listaTelaInicial.size());
        assertEquals(5, m.listExpositoresTotais.size());
        assertEquals(8, m.listConteudo.size());
        assertEquals(4, m.listaTrabalhos.size());
        assertEquals(2, m.listaBanners.size());
        assertTrue(m.listProgramacaoTotal.size() > 0 && m.listaSatelite.size() > 0 && m.listPatrocinadores.size() > 0);
        DBAdapter banco = new DBAdapter(principal);
        // For both the home tiles and the content, element 1 of what buscarJson returns must
        // contain bitmapStr. That saved field is what the offline test relies on for its images.
        assertTrue(banco.buscarJson("TelaInicial")[1].contains("bitmapStr"));
        assertTrue(banco.buscarJson("Conteudo")[1].contains("bitmapStr"));
    }

    @Test
    public void retomarBuscaSoTabelasAlteradas() throws Exception {
        AtividadePrincipal principal = entrar();
        // Both the menu title and a paper title change on the server, but only the Trabalhos
        // update number rises, to 2. The reload must refetch the papers and keep the saved menu.
        servidor.tabela("menuapp").get(0).getAsJsonObject().addProperty("tituloBarra", "MUDOU");
        servidor.tabela("trabalhos").get(0).getAsJsonObject().addProperty("titulo", "Trabalho novo");
        servidor.alterarAtualizacao("Trabalhos", 2);
        // Cleared here and set again when the load ends, so waiting for it to be non-null waits
        // out the whole reload.
        MeuSingleton.instance.listaBanners = null;
        controle.pause().resume();
        esperar(() -> MeuSingleton.instance.listaBanners != null);

        assertEquals("Trabalho novo", MeuSingleton.instance.listaTrabalhos.get(0).titulo);
        // INÍCIO is the saved title: the menu was not refetched, even though the server's copy now
        // says MUDOU.
        assertEquals("INÍCIO", MeuSingleton.instance.listaMenu.get(0).tituloBarra);
        // The stored number per table is what the next load compares against the server's list.
        assertEquals(2, AtividadePrincipal.getPreferenciasAtualizacoes(principal).getInt("Trabalhos", 0));

        // every table changed: all are fetched, none is left to load from the saved data
        for (JsonElement t : servidor.tabela("atualizacoes")) t.getAsJsonObject().addProperty("AtualizacaoNumero", 3);
        MeuSingleton.instance.listaBanners = null;
        controle.pause().resume();
        esperar(() -> MeuSingleton.instance.listaBanners != null);
        // With every number at 3, Banners is refetched too, and its stored number follows to 3.
        assertEquals(3, AtividadePrincipal.getPreferenciasAtualizacoes(principal).getInt("Banners", 0));

        // a list that can't be read (an entry without its number): every table is fetched afresh
        servidor.tabela("atualizacoes").get(0).getAsJsonObject().remove("AtualizacaoNumero");
        // No update number changes here, so only a full refetch, caused by the unreadable list,
        // can show the revised title.
        servidor.tabela("trabalhos").get(0).getAsJsonObject().addProperty("titulo", "Trabalho revisto");
        MeuSingleton.instance.listaBanners = null;
        controle.pause().resume();
        esperar(() -> MeuSingleton.instance.listaBanners != null);
        assertEquals("Trabalho revisto", MeuSingleton.instance.listaTrabalhos.get(0).titulo);
    }

    /** Requests to this page fail as when its server can't be reached; returns the selector to put back. */
    private static ProxySelector falhar(final String pagina) {
        // Kept so that requests for any other page keep their normal routing, and so the caller
        // can restore it.
        final ProxySelector padrao = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) {
                if (!uri.getPath().endsWith(pagina)) return padrao.select(uri);
                // Routes only the matching page to a proxy at loopback port 1, where normally
                // nothing listens. That request then fails with an I/O error, as an unreachable
                // server would.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }
            // Required by ProxySelector; nothing is recorded.
            @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        return padrao;
    }

    @Test
    public void tabelaQueNaoVeioEBuscadaNaProximaCarga() throws Exception {
        entrar();
        // The first exhibitor gets a new stand and Expositores rises to 2, but that table's page
        // is made to fail.
        servidor.tabela("expositores").get(0).getAsJsonObject().addProperty("estande", "Z9");
        servidor.alterarAtualizacao("Expositores", 2);
        ProxySelector padrao = falhar("cbu2015_expositores.php");
        MeuSingleton.instance.listaBanners = null;
        controle.pause().resume();
        // Accepting the saved data fills the failed table from the database copy.
        tocar(alerta(FALHA), AlertDialog.BUTTON_NEGATIVE);
        esperar(() -> MeuSingleton.instance.listaBanners != null);
        // Restored before the second load, which must reach the exhibitors page.
        ProxySelector.setDefault(padrao);
        // A1 is the saved stand. The stored number for Expositores must not have moved to 2, or
        // the next load would skip the table.
        assertEquals("A1", MeuSingleton.instance.listExpositoresTotais.get(0).estande);

        // the saved exhibitors stood in for the new ones: the next load fetches them
        MeuSingleton.instance.listaBanners = null;
        controle.pause().resume();
        esperar(() -> MeuSingleton.instance.listaBanners != null);
        assertEquals("Z9", MeuSingleton.instance.listExpositoresTotais.get(0).estande);
    }

    @Test
    public void tabelaNuncaSalvaPerguntaDeNovo() throws Exception {
        ProxySelector padrao = falhar("cbu2015_satelite.php");
        proxima(logar());
        // The symposia page fails on the very first load, when nothing is saved yet. Saved data
        // can't supply that table, so the app asks the user to reopen.
        tocar(alerta(FALHA), AlertDialog.BUTTON_NEGATIVE);
        alerta("Não foi possível utilizar sua conexão para encontrar os dados do seu aplicativo. Tente abrir o aplicativo novamente.");
        ProxySelector.setDefault(padrao);

        // offline, the saved tables load; the symposia, never saved, bring the question back
        semInternet();
        // With the network off, every table except the symposia loads from what the first load
        // stored.
        controle.pause().resume();
        String aviso = "Não há conexão com a internet.\nDeseja carregar os dados já salvos no aplicativos?";
        tocar(alerta(aviso), AlertDialog.BUTTON_NEGATIVE);
        // The question comes back because the symposia were never saved, while the papers still
        // loaded from the database.
        alerta(aviso);
        assertEquals(4, MeuSingleton.instance.listaTrabalhos.size());
    }

    @Test
    public void semConexaoCarregaDadosSalvos() throws Exception {
        entrar();
        semInternet();
        // The app is started again with the network off, so the content can only come from what
        // entrar's load saved.
        novoProcesso();
        AtividadePrincipal principal = (AtividadePrincipal) iniciarApp();
        AlertDialog aviso = alerta("Não há conexão com a internet.\nDeseja carregar os dados já salvos no aplicativos?");
        tocar(aviso, AlertDialog.BUTTON_NEGATIVE);
        esperarCarga(principal);

        assertTrue(tela(principal) instanceof Inicio_Fragment_Customizavel);
        assertEquals(8, MeuSingleton.instance.listConteudo.size());
        // After the offline load, each content item carries one image.
        assertEquals(1, MeuSingleton.instance.listConteudo.get(0).listBitmapImages.size());
    }

    @Test
    public void semConexaoNaPrimeiraVezTentaDeNovo() throws Exception {
        Activity login = logar();
        // The network goes off after login and before the main activity opens, so the first load
        // has nothing saved to fall back on. rede is later set back as the active network.
        NetworkInfo rede = semInternet();
        AtividadePrincipal principal = proxima(login);
        String aviso = "Não há conexão com a internet.\nDeseja carregar os dados já salvos no aplicativos?";
        tocar(alerta(aviso), AlertDialog.BUTTON_NEGATIVE);
        alerta("Não foi possível utilizar sua conexão para encontrar os dados do seu aplicativo. Tente abrir o aplicativo novamente.");

        // Resuming asks the same question again, because no data is loaded yet.
        controle.pause().resume();
        AlertDialog denovo = alerta(aviso);
        shadowOf((ConnectivityManager) principal.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(rede);
        // With the network back, the positive button retries the download and the load completes.
        tocar(denovo, AlertDialog.BUTTON_POSITIVE);
        esperarCarga(principal);
        assertTrue(tela(principal) instanceof Inicio_Fragment_Customizavel);
    }

    /** Robolectric draws no frames: the drawer's slide runs as frames would drive it. */
    private static void deslizar(DrawerLayout gaveta) {
        // Sixty steps of 16 ms of looper time, close to one second. computeScroll advances the
        // drawer's slide once per step, until the drawer settles.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            gaveta.computeScroll();
        }
    }

    @Test
    public void menuLateral() throws Exception {
        AtividadePrincipal principal = entrar();
        DrawerLayout gaveta = (DrawerLayout) principal.findViewById(R.id.drawer_layout);
        View esquerda = principal.findViewById(R.id.left_drawer);
        Toolbar barra = (Toolbar) principal.findViewById(R.id.toolbar);
        for (int i = 0; i < barra.getChildCount(); i++) {
            // The toolbar's ImageButton child toggles the drawer. Clicking it opens the left
            // drawer.
            if (barra.getChildAt(i) instanceof ImageButton) {
                barra.getChildAt(i).performClick();
            }
        }
        deslizar(gaveta);
        assertTrue(gaveta.isDrawerOpen(esquerda));
        // The menu key closes the open drawer.
        principal.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        deslizar(gaveta);
        assertFalse(gaveta.isDrawerOpen(esquerda));

        ListView lista = (ListView) principal.findViewById(R.id.list_slidermenu);
        // One header row, the 17 menu items and the two extra entries.
        assertEquals(1 + 17 + 2, lista.getCount());
        // Row 3 is built straight from the adapter, so its title and icon are checked without
        // scrolling.
        View linha = lista.getAdapter().getView(3, null, lista);
        assertEquals("Programação", ((TextView) linha.findViewById(R.id.tvTituloMenu)).getText().toString());
        assertTrue(((ImageView) linha.findViewById(R.id.ivIconeMenu)).getDrawable() != null);

        abrir(principal, "Boas-vindas");
        Fragment conteudo = tela(principal);
        assertTrue(conteudo instanceof Conteudo_Fragment);
        // The Boas-vindas item opens a content screen keyed BV, and the action bar shows the
        // item's bar title in capitals.
        assertEquals("BV", conteudo.getArguments().getString("conteudo"));
        assertEquals("BOAS-VINDAS", principal.getSupportActionBar().getTitle().toString());

        // Row 0, the header, opens a web screen on the site URL from resources. The drawer's
        // bottom image opens the second URL.
        lista.getAdapter().getView(0, null, lista).performClick();
        assertEquals(principal.getString(R.string.siteMenu), tela(principal).getArguments().getString("url"));
        principal.findViewById(R.id.drawer_bottom_image).performClick();
        Fragment web = tela(principal);
        assertEquals(principal.getString(R.string.siteMenu2), web.getArguments().getString("url"));
    }

    @Test
    public void blocosDoInicio() throws Exception {
        AtividadePrincipal principal = entrar();
        LinearLayout linhas = (LinearLayout) principal.findViewById(R.id.linearVerticalInicio);
        // Three rows of tiles: the first holds one tile and the third holds two. The first of
        // those two opens the same BV content as the menu.
        assertEquals(3, linhas.getChildCount());
        assertEquals(1, ((ViewGroup) linhas.getChildAt(0)).getChildCount());
        ViewGroup meia = (ViewGroup) linhas.getChildAt(2);
        assertEquals(2, meia.getChildCount());
        meia.getChildAt(0).performClick();
        Fragment conteudo = tela(principal);
        assertTrue(conteudo instanceof Conteudo_Fragment);
        assertEquals("BV", conteudo.getArguments().getString("conteudo"));
    }

    @Test
    public void bannerAbreLinkEFecha() throws Exception {
        AtividadePrincipal principal = entrar();
        abrir(principal, "Palestrantes");
        RelativeLayout banner = (RelativeLayout) principal.findViewById(R.id.viewbanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // a strip at the bottom, the list above it in view
        int altura = principal.findViewById(R.id.frame_container).getHeight();
        // Strictly taller than zero and shorter than a quarter of the container.
        assertTrue(banner.getHeight() > 0 && banner.getHeight() < altura / 4);
        // Child 0, the banner image, opens its link in a web screen; child 1 closes the banner.
        banner.getChildAt(0).performClick();
        Fragment web = tela(principal);
        assertTrue(web instanceof Web_Fragment);
        assertTrue(web.getArguments().getString("url").contains("www.site.example/"));

        principal.onBackPressed();
        banner = (RelativeLayout) principal.findViewById(R.id.viewbanner);
        banner.getChildAt(1).performClick();
        // A second of looper time lets the delayed work queued by the close button run before the
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void sairVoltaAoLogin() throws Exception {
        AtividadePrincipal principal = entrar();
        abrir(principal, "SAIR");
        // Confirming starts the login activity and stores logado as false, so the next launch
        // opens on login.
        tocar(alerta("Deseja realmente sair?"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(AtividadeLoginInicial.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
        assertFalse(principal.getSharedPreferences("UsuarioInfo", 0).getBoolean("logado", true));
        assertTrue(iniciarApp() instanceof AtividadeLoginInicial);
    }
}
