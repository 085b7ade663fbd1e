/*
 * Covers the exhibitor screens. These are the alphabetical list with search and a category filter,
 * and the detail with its favourite star, arrows, contact rows and profile tab. The floor plan is
 * also covered: tapping a stand shows a bubble, and tapping the bubble opens that exhibitor.
 * Touches are sent as raw MotionEvents to ImageMap, and then the main Looper is drained. The last
 * test empties the exhibitors table before logging in, so the app sees an empty list there.
 */
package br.com.bratevan.cbu2015.ui;

import static br.com.bratevan.cbu2015.Roteiro.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;


import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.Expositor;
import br.com.bratevan.cbu2015.model.ImageMap;

/** Exhibitors A to Z, their detail, and the floor plan, from the drawer against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ExpositoresTest {

    @Before
    public void iniciar() throws Exception {
        servidor();
    }

    static MenuItem item(AtividadePrincipal principal, int id) {
        // Looks the item up by id on the activity's toolbar menu. findItem returns null if the
        // current screen has not added that item.
        return ((Toolbar) principal.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    static ListView lista(Fragment tela, int id) {
        return (ListView) tela.getView().findViewById(id);
    }

    @Test
    public void listaDeAaZBuscaEFiltroPorCategoria() throws Exception {
        AtividadePrincipal principal = entrar();
        Fragment exp = abrir(principal, "Expositores");
        ListView lista = lista(exp, R.id.listView);
        assertEquals(asList("Alfa Médica", "Beta Pharma", "Delta Editora", "Gama Lasers", "Ômega Saúde"),
                textos(lista, R.id.item_tvNomeExp));
        // Row 3 is Gama; its section header shows G, the first letter of the name.
        View gama = linha(lista, 3);
        assertEquals("Estande A3", texto(gama, R.id.tvEstandeExp));
        assertEquals("G", ((TextView) ((ViewGroup) gama.findViewById(R.id.section)).getChildAt(0)).getText());

        SearchView busca = (SearchView) item(principal, R.id.menu_pesquisa).getActionView();
        // Search matches the stand as well as the name, and ignores case and accents. "estande b"
        // finds the two B stands, and both "omega" and "Ômega" find Ômega Saúde.
        busca.setQuery("estande b", false);
        assertEquals(asList("Delta Editora", "Ômega Saúde"), textos(lista, R.id.item_tvNomeExp));
        busca.setQuery("omega", false);
        assertEquals(asList("Ômega Saúde"), textos(lista, R.id.item_tvNomeExp));
        busca.setQuery("Ômega", false);
        assertEquals(asList("Ômega Saúde"), textos(lista, R.id.item_tvNomeExp));
        // Clearing the query brings back the full list before the filter is tried.
        busca.setQuery("", false);

        // Each category once; choosing one shows the exhibitors that have it among theirs.
        exp.onOptionsItemSelected(item(principal, R.id.menu_filtro));
        // The categories dialog is the latest one shown. Each category appears once, sorted. Row 1
        // is Equipamentos, which only Alfa and Gama carry.
        ListView categorias = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listViewCateg);
        assertEquals(asList("Cateteres", "Equipamentos", "Lasers", "Livros", "Medicamentos"),
                textos(categorias, android.R.id.text1));
        tocarLinha(categorias, 1);
        assertEquals(asList("Alfa Médica", "Gama Lasers"), textos(lista, R.id.item_tvNomeExp));
        // The search then narrows within the chosen category.
        busca.setQuery("gama", false);
        assertEquals(asList("Gama Lasers"), textos(lista, R.id.item_tvNomeExp));
    }

    @Test
    public void detalheContatosPerfilFavoritoESetas() throws Exception {
        AtividadePrincipal principal = entrar();
        ListView lista = lista(abrir(principal, "Expositores"), R.id.listView);
        tocarLinha(lista, 0);
        View det = tela(principal).getView();
        assertEquals("Alfa Médica", texto(det, R.id.tvNomeExp));
        assertEquals("Estande A1", texto(det, R.id.tvEstandeExp));
        // the star lights up when marked
        ImageButton estrela = (ImageButton) det.findViewById(R.id.btnFavExp);
        // getCurrent returns the drawable being drawn now. A different object after the click
        // shows the button's state changed.
        Drawable apagada = estrela.getDrawable().getCurrent();
        estrela.performClick();
        assertNotSame(apagada, estrela.getDrawable().getCurrent());
        // On the first exhibitor the left arrow is disabled. The right arrow moves to Beta, whose
        // star is not marked, so the favourite mark is not carried over.
        assertFalse(det.findViewById(R.id.btnEsqNav).isEnabled());
        det.findViewById(R.id.btnDirNav).performClick();
        assertEquals("Beta Pharma", texto(det, R.id.tvNomeExp));
        assertFalse(det.findViewById(R.id.btnFavExp).isSelected());
        // Notes opens as its own screen, and Back returns to the same detail.
        det.findViewById(R.id.imageButtonNotas).performClick();
        assertTrue(tela(principal) instanceof Notas_fragment);
        principal.onBackPressed();
        det = tela(principal).getView();
        ListView contatos = (ListView) det.findViewById(R.id.listContatosExp);
        // The contact rows are in this order: 0 name, 1 e-mail, 2 site, 3 phone. That is why the
        // taps below use positions 2, 1 and 3.
        assertEquals(asList("Nome", "Email", "Site", "Telefone"), textos(contatos, R.id.tvNomePalesPrg));
        tocarLinha(contatos, 2);
        Fragment web = tela(principal);
        assertEquals("http://www.site.example/beta",
                shadowOf((WebView) web.getView().findViewById(R.id.webView)).getLastLoadedUrl());
        principal.onBackPressed();
        det = tela(principal).getView();
        assertEquals("Beta Pharma", texto(det, R.id.tvNomeExp));

        contatos = (ListView) det.findViewById(R.id.listContatosExp);
        tocarLinha(contatos, 1);
        // The e-mail row starts a chooser that wraps the send intent, whose EXTRA_EMAIL holds the
        // exhibitor's address.
        Intent email = shadowOf(principal).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        assertArrayEquals(new String[]{"contato@beta.example"},
                ((Intent) email.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL));
        tocarLinha(contatos, 3);
        Intent ligar = shadowOf(principal).getNextStartedActivity();
        // The phone row dials directly with ACTION_CALL and a tel: URI built from the exhibitor's
        // number.
        assertEquals(Intent.ACTION_CALL, ligar.getAction());
        assertEquals("tel:1130001002", ligar.getDataString());
        det.findViewById(R.id.btnPerfilExp).performClick();
        // the chosen tab stands out from the others
        assertEquals(asList(0xFF1A5FA8, 0xFF424242), asList(corDaAba(det, R.id.btnPerfilExp), corDaAba(det, R.id.btnContatosExp)));
        // The profile tab loads the exhibitor's HTML and lists its products one per line, each
        // prefixed with "- ".
        assertTrue(shadowOf((WebView) det.findViewById(R.id.wbPerfil)).getLastLoadDataWithBaseURL().data
                .endsWith("<p>Medicamentos para o trato urinário.</p>"));
        assertEquals("- Medicamentos\n", texto(det, R.id.tvProdutos));
        det.findViewById(R.id.imageButtonShare).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(principal).getNextStartedActivity().getAction());

        // Back in the list the favourite is highlighted; the exhibitor opened next is the one tapped.
        principal.onBackPressed();
        lista = lista(tela(principal), R.id.listView);
        // Row 0 is Alfa, marked as a favourite earlier, and it gets the highlight colour; row 1
        // stays white. Tapping row 3 must open Gama, not the last detail shown.
        assertEquals(Color.parseColor("#FFF3D6"), ((ColorDrawable) linha(lista, 0).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) linha(lista, 1).getBackground()).getColor());
        tocarLinha(lista, 3);
        assertEquals("Gama Lasers", texto(tela(principal).getView(), R.id.tvNomeExp));
    }

    static int corDaAba(View tela, int id) {
        // Reads the colour of the background's current state, so a pressed or selected tab reports
        // the colour it is drawn with.
        return ((ColorDrawable) tela.findViewById(id).getBackground().getCurrent()).getColor();
    }

    @Test
    public void detalheAbertoDepoisDeNotasDeOutroMostraOTocado() throws Exception {
        AtividadePrincipal principal = entrar();
        tocarLinha(lista(abrir(principal, "Expositores"), R.id.listView), 3);
        tela(principal).getView().findViewById(R.id.imageButtonNotas).performClick();
        assertTrue(tela(principal) instanceof Notas_fragment);
        // left through the drawer, not Back; another exhibitor tapped
        tocarLinha(lista(abrir(principal, "Expositores"), R.id.listView), 1);
        assertEquals("Beta Pharma", texto(tela(principal).getView(), R.id.tvNomeExp));
        tela(principal).getView().findViewById(R.id.imageButtonNotas).performClick();
        // Notes gets the exhibitor from its "expo" Parcelable argument. It must be Beta, the one
        // now shown, not Gama from the earlier notes visit.
        assertEquals("Beta Pharma", ((Expositor) tela(principal).getArguments().getParcelable("expo")).empresa);
    }

    static void tocarEm(ImageMap mapa, float x, float y) {
        // A down and an up at the same point with no move make one tap. Draining the looper then
        // runs whatever the tap posted.
        mapa.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        mapa.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void plantaAbreOExpositorPeloBalao() throws Exception {
        AtividadePrincipal principal = entrar();
        ImageMap mapa = (ImageMap) abrir(principal, "Planta da feira").getView().findViewById(R.id.imagemap);
        // The image is 600 px wide; the stand coordinates used below are in image pixels.
        assertEquals(600, mapa.getDrawable().getIntrinsicWidth());
        // The second tap is away from the first stand, so no detail opens and the plan stays on
        // screen.
        tocarEm(mapa, 250, 200);
        tocarEm(mapa, 100, 60);
        assertTrue(tela(principal) instanceof Planta_Feira_Fragment);

        // Dragged 200 px to the left, stand A3 (460,70 to 540,130) is under x 300; its bubble above it.
        mapa.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
        mapa.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 200, 0));
        mapa.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 200, 0));
        // mScrollLeft holds the horizontal offset: the drag from x 300 to x 100 sets it to -200.
        assertEquals(-200, mapa.mScrollLeft);
        // Screen x 300 is image x 500, inside A3, so the first tap shows A3's bubble. The tap
        // higher up at y 60 hits the bubble and opens Gama without the arrow bar.
        tocarEm(mapa, 300, 100);
        tocarEm(mapa, 300, 60);
        View det = tela(principal).getView();
        assertEquals("Gama Lasers", texto(det, R.id.tvNomeExp));
        assertEquals(View.GONE, det.findViewById(R.id.layoutBarra).getVisibility());
    }

    @Test
    public void mapaDoDetalheCentraNoEstandeEAbreOutroPeloBalao() throws Exception {
        AtividadePrincipal principal = entrar();
        tocarLinha(lista(abrir(principal, "Expositores"), R.id.listView), 3);
        // Stepped away with the arrows and back to Gama: the bubble opens one detail, not one per step.
        View det = tela(principal).getView();
        det.findViewById(R.id.btnEsqNav).performClick();
        det.findViewById(R.id.btnDirNav).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The back stack size is taken after the arrow steps, so the bubble can be shown to add
        // exactly one entry.
        int pilha = principal.getSupportFragmentManager().getBackStackEntryCount();
        ImageMap mapa = (ImageMap) det.findViewById(R.id.ivMapa);
        // Gama's centre (500,100) as near the middle of the map as the image's edge allows.
        assertEquals(Math.max(mapa.getWidth() - 600, mapa.getWidth() / 2 - 500), mapa.mScrollLeft);
        assertEquals(0, mapa.mScrollTop);
        // Screen x mScrollLeft + 300 is image x 300. The first tap picks the stand there and the
        // second, higher, tap hits its bubble; the detail that opens must be Beta.
        tocarEm(mapa, mapa.mScrollLeft + 300, 100);
        tocarEm(mapa, mapa.mScrollLeft + 300, 60);
        assertEquals("Beta Pharma", texto(tela(principal).getView(), R.id.tvNomeExp));
        assertEquals(pilha + 1, principal.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void buscaSemExpositoresMostraNenhumResultado() throws Exception {
        JsonArray expositores = servidor().tabela("expositores");
        // Removing index 0 until nothing is left clears the server's table in place, before the
        // app loads it.
        while (expositores.size() > 0) {
            expositores.remove(0);
        }
        AtividadePrincipal principal = entrar();
        Fragment exp = abrir(principal, "Expositores");
        ((SearchView) item(principal, R.id.menu_pesquisa).getActionView()).setQuery("alfa", false);
        // A search on an empty list shows the no-results text.
        assertEquals(View.VISIBLE, exp.getView().findViewById(R.id.tvSemResultados).getVisibility());
    }
}
