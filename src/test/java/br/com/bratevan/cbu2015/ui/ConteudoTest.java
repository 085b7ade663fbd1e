/*
 * Checks content pages opened from the drawer. These are a page with HTML text, an auto-advancing
 * image pager and a site link, the sponsors wall grouped by tier and ordered by ordem, and the
 * feedback form with its validation, send, leave-early and offline paths. Many steps drain or
 * advance the main Looper through Robolectric's shadow, because menus, pager moves and alerts are
 * checked only after queued main-thread work has run.
 */
package br.com.bratevan.cbu2015.ui;

import static br.com.bratevan.cbu2015.Roteiro.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.stubs.ServidorEventos;

/** Content pages by tela code: a page with images and its site, the sponsors wall, the feedback page. */
@RunWith(RobolectricTestRunner.class)
public class ConteudoTest {

    private ServidorEventos servidor;

    @Before
    public void iniciar() throws Exception {
        servidor = servidor();
    }

    /** The titles of the action-bar items shown. */
    static String itensVisiveis(AtividadePrincipal principal) {
        // Queued main-thread work runs first, so the menu read is the one the current screen left.
        // Each visible title is followed by ';'. An empty menu gives "", and one item gives
        // "Title;".
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = principal.toolbar.getMenu();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) s.append(menu.getItem(i).getTitle()).append(';');
        }
        return s.toString();
    }

    static void tocarItem(AtividadePrincipal principal, int id) {
        // Idles before the tap so the menu holds the current items. It idles again after, so
        // whatever the action posted, such as a screen change or an alert, has run before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        principal.toolbar.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paginaComImagensESite() throws Exception {
        AtividadePrincipal principal = entrar();
        Fragment f = abrir(principal, "Boas-vindas");
        assertEquals("BOAS-VINDAS", principal.getSupportActionBar().getTitle());
        WebView texto = (WebView) f.getView().findViewById(R.id.wbConteudo);
        // endsWith is used, so anything placed in the loaded data before the page body is ignored.
        assertTrue(shadowOf(texto).getLastLoadDataWithBaseURL().data.endsWith("<p>Bem-vindos ao congresso!</p>"));

        final ViewPager pager = (ViewPager) f.getView().findViewById(R.id.viewPager);
        View indicador = f.getView().findViewById(R.id.viewPagerIndicator);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Two images: the pager is shown and the page indicator starts invisible.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, indicador.getVisibility());
        // Traced on the looper's clock: at 1.3 s the indicator is visible and image 0 is still
        // shown. At 3 s in total the pager is on image 1. Three seconds later it has wrapped back
        // to image 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(View.VISIBLE, indicador.getVisibility());
        assertEquals(0, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, pager.getCurrentItem());
        // the images come through Picasso, whose dispatcher hands them over after a delay
        esperar(() -> {
            // Each poll moves the clock on 200 ms so results posted to the main thread get
            // applied. It then requires both pager children to hold a drawable.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ((ImageView) pager.getChildAt(0)).getDrawable() != null && ((ImageView) pager.getChildAt(1)).getDrawable() != null;
        });

        // The site link is the only visible action-bar item, and it opens the site URL in the web
        // screen.
        assertEquals("Site do congresso;", itensVisiveis(principal));
        tocarItem(principal, R.id.menu_siteConteudo);
        WebView web = (WebView) tela(principal).getView().findViewById(R.id.webView);
        assertEquals("http://www.site.example/cbu2015", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Builds one sponsor row in the shape the server table uses, with ordem stored as a string.
     * The site is unique per tier and ordem, so the URL opened tells which logo was tapped.
     */
    private static JsonObject patrocinador(String tipo, int ordem) {
        JsonObject o = new JsonObject();
        o.addProperty("imagem", "http://www.servidor-eventos.example/img/logo_c.png");
        o.addProperty("site", "www.site.example/" + tipo + ordem);
        o.addProperty("tipo", tipo);
        o.addProperty("ordem", String.valueOf(ordem));
        return o;
    }

    @Test
    public void muralDePatrocinadores() throws Exception {
        // Rows are added with the highest ordem first. The later tap on the last logo opening
        // bronze10 shows the wall orders by ordem, not by arrival.
        for (int ordem = 5; ordem >= 1; ordem--) { // ordem with gaps: 2, 4 ... 10
            servidor.tabela("patrocinadores").add(patrocinador("bronze", ordem * 2));
        }
        AtividadePrincipal principal = entrar();
        Fragment f = abrir(principal, "Patrocinadores");
        assertEquals("PATROCINADORES", principal.getSupportActionBar().getTitle());
        ScrollView rolagem = (ScrollView) f.getView().findViewById(R.id.scrollPatrocinadores);
        ViewGroup mural = (ViewGroup) rolagem.getChildAt(0);
        // each tier: its name, a line, then rows of logos
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < mural.getChildCount(); i++) {
            View v = mural.getChildAt(i);
            // Tier names are appended as they are. Each row with children adds a space and its
            // logo count, and children with no views add nothing.
            if (v instanceof TextView) s.append(((TextView) v).getText());
            else if (((ViewGroup) v).getChildCount() > 0) s.append(' ').append(((ViewGroup) v).getChildCount());
        }
        // Reading: Ouro has one row of 2, Prata one row of 3, and Bronze rows of 3 and 2. Child 2
        // is the gold row and child 5 the silver row, so the higher tier's logos are drawn taller.
        assertEquals("Ouro 2Prata 3Bronze 3 2", s.toString());
        assertTrue(mural.getChildAt(2).getHeight() > mural.getChildAt(5).getHeight());

        // Scrolled to 100 first, so the return from the web screen can be checked to restore that
        // position.
        rolagem.scrollTo(0, 100);
        ((ViewGroup) mural.getChildAt(9)).getChildAt(1).performClick();
        WebView web = (WebView) tela(principal).getView().findViewById(R.id.webView);
        assertEquals("http://www.site.example/bronze10", shadowOf(web).getLastLoadedUrl());

        principal.onBackPressed();
        // After Back the wall belongs to a new screen, so it is looked up again before reading the
        // scroll and tapping.
        rolagem = (ScrollView) tela(principal).getView().findViewById(R.id.scrollPatrocinadores);
        assertEquals(100, rolagem.getScrollY());
        ((ViewGroup) ((ViewGroup) rolagem.getChildAt(0)).getChildAt(2)).getChildAt(1).performClick();
        web = (WebView) tela(principal).getView().findViewById(R.id.webView);
        assertEquals("http://www.site.example/beta", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void enviarFeedback() throws Exception {
        AtividadePrincipal principal = entrar();
        Fragment pagina = abrir(principal, "Sobre o aplicativo");
        // The about page has no action-bar items. The feedback screen shows Enviar only once some
        // text has been typed.
        assertEquals("", itensVisiveis(principal));
        pagina.getView().findViewById(R.id.btFeedback).performClick();
        tela(principal);
        assertEquals("FEEDBACK", principal.getSupportActionBar().getTitle());
        assertEquals("", itensVisiveis(principal));
        digitar(principal, R.id.feedback, "Gostei muito");
        assertEquals("Enviar;", itensVisiveis(principal));

        // Validation is traced in order: an empty e-mail, then one without a domain, then a valid
        // one. The valid one is sent and returns to the about page.
        tocarItem(principal, R.id.menu_enviar);
        tocar(alerta("Preencha o campo de e-mail"), AlertDialog.BUTTON_NEUTRAL);
        digitar(principal, R.id.etEmailFeedback, "ana@");
        tocarItem(principal, R.id.menu_enviar);
        tocar(alerta("E-mail inválido"), AlertDialog.BUTTON_NEUTRAL);
        digitar(principal, R.id.etEmailFeedback, EMAIL);
        tocarItem(principal, R.id.menu_enviar);
        tocar(alerta("Agradecemos sua participação!"), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("Gostei muito", servidor.feedbacks().get(0).get("feedback"));
        assertEquals(EMAIL, servidor.feedbacks().get(0).get("email"));
        assertSame(pagina.getClass(), tela(principal).getClass());
        assertEquals("SOBRE O APLICATIVO", principal.getSupportActionBar().getTitle());

        // left while it is sent: it still arrives, and its reply shows nowhere
        enviarFeedback(principal, "Saí antes");
        principal.onBackPressed();
        // Waits until the server holds both feedbacks and tarefasParadas() reports the background
        // work stopped. Only then is the title checked, so a late reply cannot change it in
        // between.
        esperar(() -> servidor.feedbacks().size() == 2 && tarefasParadas());
        assertEquals("SOBRE O APLICATIVO", principal.getSupportActionBar().getTitle());

        // Blank text makes the send fail with the server message. Offline, the same tap raises the
        // internet warning instead.
        enviarFeedback(principal, "  ");
        tocar(alerta("Falha na conexão com o servidor.\nTente novamente"), AlertDialog.BUTTON_NEUTRAL);
        semInternet();
        tocarItem(principal, R.id.menu_enviar);
        AlertDialog aviso = alerta("Verifique sua conexão com a internet para o melhor aproveitamento do aplicativo");
        // shown on the screen's window (on the application context it has no token and crashes)
        assertNotNull(aviso.getWindow().getAttributes().token);
        // Neither failed attempt added a feedback.
        assertEquals(2, servidor.feedbacks().size());
    }

    /** From the content page: the feedback screen, filled in with the visitor's e-mail and this text, sent. */
    private static void enviarFeedback(AtividadePrincipal principal, String texto) {
        tela(principal).getView().findViewById(R.id.btFeedback).performClick();
        tela(principal);
        digitar(principal, R.id.etEmailFeedback, EMAIL);
        digitar(principal, R.id.feedback, texto);
        tocarItem(principal, R.id.menu_enviar);
    }
}
