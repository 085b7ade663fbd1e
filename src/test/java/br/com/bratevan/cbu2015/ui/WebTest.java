/*
 * Tests Web_Fragment, the in-app browser: the test calls the WebViewClient's onPageStarted and
 * onPageFinished itself and edits the ShadowWebView history to stand for page loads. After each
 * step, botoes reduces the spinner and button state to a five-character code. The first test
 * follows start, stop, finish, back and forward; the second covers menu entries that show a notice
 * instead of a page, a site opened from a content screen's menu and its refresh, and the
 * no-connection alert.
 */
package br.com.bratevan.cbu2015.ui;

import static br.com.bratevan.cbu2015.Roteiro.*;
import static br.com.bratevan.cbu2015.ui.ConteudoTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.stubs.ServidorEventos;

/** The in-app browser: a page by address or by content code, its buttons and spinner. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    /**
     * Kept so a test can edit the menuapp table before entrar().
     */
    private ServidorEventos servidor;

    @Before
    public void iniciar() throws Exception {
        servidor = servidor();
    }

    /** Spinner, stop, refresh (V visible, - not), back and forward (+ enabled, - not). */
    private static String botoes(View tela) {
        // Example: "--V--" means spinner and stop hidden, refresh visible, back and forward
        // disabled, the idle state with no history.
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.layoutProgressBar, R.id.btnWebStop, R.id.btnWebRefresh}) {
            s.append(tela.findViewById(id).getVisibility() == View.VISIBLE ? 'V' : '-');
        }
        for (int id : new int[]{R.id.btnWebVoltar, R.id.btnWebProximo}) {
            s.append(tela.findViewById(id).isEnabled() ? '+' : '-');
        }
        return s.toString();
    }

    @Test
    public void botoesSeguemOCarregamento() throws Exception {
        AtividadePrincipal principal = entrar();
        Web_Fragment f = (Web_Fragment) abrir(principal, "Site do congresso");
        View tela = f.getView();
        WebView web = (WebView) tela.findViewById(R.id.webView);
        ShadowWebView sombra = shadowOf(web);
        WebViewClient cliente = sombra.getWebViewClient();
        assertEquals("SITE DO CONGRESSO", principal.getSupportActionBar().getTitle());
        assertEquals("http://www.site.example/cbu2015", sombra.getLastLoadedUrl());
        // The title is the menu entry in capitals, the entry's address is loaded, and the screen
        // starts idle.
        assertEquals("--V--", botoes(tela));

        cliente.onPageStarted(web, "http://www.site.example/cbu2015", null);
        // While loading, the spinner and stop show, refresh hides, and carregandoSite is set.
        assertEquals("VV---", botoes(tela));
        assertTrue(f.carregandoSite);
        // Stop hides only the spinner; refresh stays hidden until the page finishes.
        tela.findViewById(R.id.btnWebStop).performClick();
        assertEquals("-V---", botoes(tela));
        // A single history entry still leaves back disabled after the finish.
        sombra.pushEntryToHistory("http://www.site.example/cbu2015");
        cliente.onPageFinished(web, "http://www.site.example/cbu2015");
        assertEquals("--V--", botoes(tela));
        assertFalse(f.carregandoSite);

        // a link followed in the page
        sombra.pushEntryToHistory("http://www.site.example/cbu2015/programa");
        cliente.onPageStarted(web, "http://www.site.example/cbu2015/programa", null);
        cliente.onPageFinished(web, "http://www.site.example/cbu2015/programa");
        assertEquals("--V+-", botoes(tela));
        // Back calls goBack once; finishing the first page then shows forward enabled and back
        // disabled, since the shadow's history position moved back.
        tela.findViewById(R.id.btnWebVoltar).performClick();
        assertEquals(1, sombra.getGoBackInvocations());
        cliente.onPageFinished(web, "http://www.site.example/cbu2015");
        assertEquals("--V-+", botoes(tela));
        // Forward calls goForward exactly once.
        tela.findViewById(R.id.btnWebProximo).performClick();
        assertEquals(1, sombra.getGoForwardInvocations());
    }

    private static String aviso(Fragment f) {
        // The notice is read from the last child of layoutWebView, and the web view must have
        // loaded nothing.
        ViewGroup layout = (ViewGroup) f.getView().findViewById(R.id.layoutWebView);
        View ultimo = layout.getChildAt(layout.getChildCount() - 1);
        assertNull(shadowOf((WebView) layout.findViewById(R.id.webView)).getLastLoadedUrl());
        return ((TextView) ultimo).getText().toString();
    }

    @Test
    public void paginaPorCodigoDeConteudo() throws Exception {
        for (JsonElement e : servidor.tabela("menuapp")) {
            JsonObject linha = e.getAsJsonObject();
            // Site do congresso gets an empty valueMenu, so it shows its notice instead of a page.
            if (linha.get("tituloMenu").getAsString().equals("Site do congresso")) linha.addProperty("valueMenu", "");
        }
        AtividadePrincipal principal = entrar();
        assertEquals("Transmissão online estará disponível em breve", aviso(abrir(principal, "Transmissão ao vivo")));
        assertEquals("Disponível em breve", aviso(abrir(principal, "Site do congresso")));

        // "Boas-vindas" names its site without "http://"
        abrir(principal, "Boas-vindas");
        tocarItem(principal, R.id.menu_siteConteudo);
        View tela = tela(principal).getView();
        WebView web = (WebView) tela.findViewById(R.id.webView);
        assertEquals("http://www.site.example/cbu2015", shadowOf(web).getLastLoadedUrl());
        // Before any link, refresh reloads the same address.
        tela.findViewById(R.id.btnWebRefresh).performClick();
        assertEquals("http://www.site.example/cbu2015", shadowOf(web).getLastLoadedUrl());
        // a link followed in the page: refresh reloads that page
        WebViewClient cliente = shadowOf(web).getWebViewClient();
        cliente.onPageStarted(web, "http://www.site.example/cbu2015/programa", null);
        cliente.onPageFinished(web, "http://www.site.example/cbu2015/programa");
        // After a followed link finishes, refresh reloads that page rather than the first address.
        tela.findViewById(R.id.btnWebRefresh).performClick();
        assertEquals("http://www.site.example/cbu2015/programa", shadowOf(web).getLastLoadedUrl());

        // With no connection, opening the live stream shows the connection alert.
        semInternet();
        abrir(principal, "Transmissão ao vivo");
        alerta("Verifique sua conexão com a internet");
    }
}
