/*
 * Checks the free-papers screen ("Temas livres") against the fake server: list order, text search,
 * the theme filter chosen in a dialog, the detail's previous/next buttons and the PDF it opens in
 * the web view. Search is expected to ignore case and accents, and to match authors as well as
 * titles. Every step works on the same ListView, which the search and the filter refill in place.
 */
package br.com.bratevan.cbu2015.ui;

import static br.com.bratevan.cbu2015.Roteiro.*;
import static br.com.bratevan.cbu2015.ui.ExpositoresTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonArray;

import br.com.bratevan.cbu2015.R;

/** Scientific papers: the list, search, theme filter, detail with its PDF and previous/next. */
@RunWith(RobolectricTestRunner.class)
public class TrabalhosTest {

    @Before
    public void iniciar() throws Exception {
        servidor();
    }

    @Test
    public void buscaFiltroPorTemaEDetalheComPdf() throws Exception {
        AtividadePrincipal principal = entrar();
        Fragment trab = abrir(principal, "Temas livres");
        ListView lista = lista(trab, R.id.listView);
        // All four papers appear in this order, with the third's authors shown on its row.
        assertEquals(asList("Refluxo vesicoureteral em lactentes", "Hipospádia: resultados de 10 anos",
                "Biópsia de próstata por fusão", "Nefrectomia parcial laparoscópica"), textos(lista, R.id.tvDia));
        assertEquals("Rocha F, Costa M", texto(linha(lista, 2), R.id.tvAutores));

        SearchView busca = (SearchView) item(principal, R.id.menu_pesquisa).getActionView();
        // Lower-case "costa" matches an author, "Costa M", not a title.
        busca.setQuery("costa", false);
        assertEquals(asList("Biópsia de próstata por fusão"), textos(lista, R.id.tvDia));
        // The query without the accent and the one with it must both find the same title.
        busca.setQuery("hipospadia", false);
        assertEquals(asList("Hipospádia: resultados de 10 anos"), textos(lista, R.id.tvDia));
        busca.setQuery("Hipospádia", false);
        assertEquals(asList("Hipospádia: resultados de 10 anos"), textos(lista, R.id.tvDia));
        // Clearing the query restores all four papers, so the theme filter then works on the full
        // list.
        busca.setQuery("", false);

        trab.onOptionsItemSelected(item(principal, R.id.menu_filtro));
        // The filter dialog is the latest AlertDialog; it lists the two themes present in the
        // papers.
        ListView temas = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listViewCateg);
        assertEquals(asList("Uro-oncologia", "Urologia pediátrica"), textos(temas, android.R.id.text1));
        // Choosing Uro-oncologia keeps only its two papers, in list order.
        tocarLinha(temas, 0);
        assertEquals(asList("Biópsia de próstata por fusão", "Nefrectomia parcial laparoscópica"), textos(lista, R.id.tvDia));

        // The detail walks the filtered list: next is disabled on its last paper, and after going
        // back once, previous is disabled on its first.
        tocarLinha(lista, 1);
        View det = tela(principal).getView();
        assertEquals("Nefrectomia parcial laparoscópica", texto(det, R.id.tvTituloTrabalho));
        assertEquals("Uro-oncologia", texto(det, R.id.tvTema));
        assertFalse(det.findViewById(R.id.btnDirNav).isEnabled());
        det.findViewById(R.id.btnEsqNav).performClick();
        assertEquals("Biópsia de próstata por fusão", texto(det, R.id.tvTituloTrabalho));
        assertEquals("Rocha F, Costa M", texto(det, R.id.tvAutores));
        assertFalse(det.findViewById(R.id.btnEsqNav).isEnabled());

        // The PDF button opens the web view on this paper's PDF address.
        det.findViewById(R.id.btPDF).performClick();
        assertEquals("http://www.servidor-eventos.example/trabalhos/tl03.pdf",
                shadowOf((WebView) tela(principal).getView().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void buscaSemTrabalhosMostraNenhumResultado() throws Exception {
        JsonArray trabalhos = servidor().tabela("trabalhos");
        // remove(0) repeats until the papers table is empty, before the app loads it.
        while (trabalhos.size() > 0) {
            trabalhos.remove(0);
        }
        AtividadePrincipal principal = entrar();
        Fragment trab = abrir(principal, "Temas livres");
        ((SearchView) item(principal, R.id.menu_pesquisa).getActionView()).setQuery("rim", false);
        // A search over an empty list shows the no-results text.
        assertEquals(View.VISIBLE, trab.getView().findViewById(R.id.tvSemResultados).getVisibility());
    }
}
