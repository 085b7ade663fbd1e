/*
 * Drives the main activity through the "My event" screen, against the stub server that servidor()
 * starts before each test. The static helpers here are shared with NotasTest through a static
 * import. They find views in the fragment that tela(p) has in front, and they idle the main looper
 * after each tap so posted work has run before the next assertion. One test checks the four rows
 * and where each leads. The other marks favourites through the detail screens and the preferences,
 * then checks how the favourite lists order, open and drop them.
 */
package br.com.bratevan.cbu2015.ui;

import static br.com.bratevan.cbu2015.Roteiro.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.Expositor;
import br.com.bratevan.cbu2015.bean.Programa;
import br.com.bratevan.cbu2015.bean.Satelite;

/** My event: its four rows, and the favourites marked in the detail screens, listed by kind. */
@RunWith(RobolectricTestRunner.class)
public class MeuEventoTest {

    @Before
    public void iniciar() throws Exception {
        servidor();
    }

    /**
     * Searches only the fragment now in front, so a list on an earlier screen is not found.
     */
    static ListView lista(AtividadePrincipal p, int id) {
        return (ListView) tela(p).getView().findViewById(id);
    }

    /**
     * The isShown check makes a hidden button fail at this step rather than later. Idling
     * afterwards lets whatever the click posted run before the caller checks the result.
     */
    static void clicar(AtividadePrincipal p, int id) {
        View v = tela(p).getView().findViewById(id);
        assertTrue(v.isShown());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the toolbar item at this position of R.menu.menu, which must be showing. */
    static void item(AtividadePrincipal p, int posicao) {
        // Idling first lets pending work, such as a menu rebuild after a screen change, finish
        // before the item is read.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = ((Toolbar) p.findViewById(R.id.toolbar)).getMenu().getItem(posicao);
        assertTrue(item.getTitle() + " oculto", item.isVisible());
        // Calls the activity's menu handler directly, with the options-panel feature id, which is
        // the path a toolbar tap takes.
        p.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Maps a list entry to the name its row shows: the company for an exhibitor, the title for a
     * session or a symposium. Any other type fails the final cast with ClassCastException.
     */
    private static String texto(Object o) {
        return o instanceof Expositor ? ((Expositor) o).empresa
                : o instanceof Programa ? ((Programa) o).titulo : ((Satelite) o).titulo;
    }

    /** Opens the first row of the list whose exhibitor, session or symposium has this name. */
    static void abrir(ListView l, String texto) {
        // Scans from the top, so when two rows share a name the first one is opened. A name with
        // no match throws an AssertionError carrying that name.
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (texto.equals(texto(l.getAdapter().getItem(i)))) {
                tocarLinha(l, i);
                return;
            }
        }
        throw new AssertionError(texto);
    }

    private static void responder(int botao) {
        tocar(ShadowAlertDialog.getLatestAlertDialog(), botao);
    }

    @Test
    public void quatroLinhasAbremFavoritosENotas() throws Exception {
        AtividadePrincipal p = entrar();
        abrirMenu(p, "MeuEvento_Fragment");
        // The arrays are read together by row. Row i must show titulos[i] on the colour cores[i].
        // Rows 0 to 2 open the detail screen with tipos[i] as its "me" argument, and row 3 opens
        // the notes. Rows 2 and 3 share the colour ME3.
        String[] titulos = {"Atividades favoritas", "Simpósios satélites favoritos", "Expositores favoritos", "Minhas notas"};
        int[] cores = {R.color.ME1, R.color.ME2, R.color.ME3, R.color.ME3};
        String[] tipos = {"prg", "sat", "exp"};
        for (int i = 0; i < 4; i++) {
            // Looked up again on each pass, because the onBackPressed at the end of the loop
            // returns to the My event screen, and its view may be a new one.
            ListView me = lista(p, R.id.listViewME);
            assertEquals(4, me.getAdapter().getCount());
            // Passing a null convertView builds a new row view, so the title and colour can be
            // read without the list laying the row out.
            View v = me.getAdapter().getView(i, null, me);
            assertEquals(titulos[i], ((TextView) v.findViewById(R.id.tvMeuFavorito)).getText().toString());
            assertEquals(p.getResources().getColor(cores[i]), ((ColorDrawable) v.getBackground()).getColor());
            tocarLinha(me, i);
            Fragment f = tela(p);
            assertEquals(titulos[i], p.getSupportActionBar().getTitle());
            if (i < 3) {
                assertTrue(f instanceof MeuEvento_Detalhes_Fragment);
                assertEquals(tipos[i], f.getArguments().getString("me"));
            } else {
                assertTrue(f instanceof Notas_fragment);
                assertTrue(f.getArguments().getBoolean("meuevento"));
            }
            // Back returns to the My event list for the next row. The check after the loop
            // confirms that four back presses leave that screen in front.
            p.onBackPressed();
        }
        assertTrue(tela(p) instanceof MeuEvento_Fragment);
    }

    /**
     * Collects the names of all entries in adapter order, so a whole list can be compared in one
     * assertEquals.
     */
    private static List<String> itens(ListView l) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            r.add(texto(l.getAdapter().getItem(i)));
        }
        return r;
    }

    /**
     * Goes through the menu on every call, so the list reflects favourites marked since the last
     * visit. linha is 0 for sessions, 1 for symposia and 2 for exhibitors.
     */
    private static ListView favoritos(AtividadePrincipal p, int linha) {
        abrirMenu(p, "MeuEvento_Fragment");
        tocarLinha(lista(p, R.id.listViewME), linha);
        return lista(p, R.id.listViewMEdetalhes);
    }

    @Test
    public void favoritosDosDetalhesListadosEOrdenados() throws Exception {
        AtividadePrincipal p = entrar();
        // One of each kind through its detail screen's favourite button (the calendar offer declined)...
        abrir((ListView) abrirMenu(p, "Exp_Fragment").getView().findViewById(R.id.listView), "Gama Lasers");
        clicar(p, R.id.btnFavExp);
        abrir((ListView) abrirMenu(p, "Prg_Fragment").getView().findViewById(R.id.listView), "Conferência de abertura: Litíase renal");
        clicar(p, R.id.btLembrarSem);
        // Each of these buttons raises two dialogs in turn, and each answer goes to the latest
        // dialog shown. The order of the two responder calls therefore decides which dialog gets
        // which button.
        responder(AlertDialog.BUTTON_POSITIVE);
        responder(AlertDialog.BUTTON_NEGATIVE);
        abrir((ListView) abrirMenu(p, "Satelite_Fragment").getView().findViewById(R.id.listView), "Novas terapias para HPB");
        clicar(p, R.id.btLembrarSatel);
        responder(AlertDialog.BUTTON_POSITIVE);
        responder(AlertDialog.BUTTON_NEGATIVE);
        // ...the others under the keys those buttons write.
        p.getSharedPreferences("app_cbu2015_cb", 0).edit().putBoolean("CheckBoxValorExp4", true)
                .putBoolean("CheckBoxValorExp5", true).putBoolean("CheckBoxValorPrg121", true)
                .putBoolean("CheckBoxValorPrg111", true).putBoolean("CheckBoxValorPrg104", true)
                .putBoolean("CheckBoxValorPrg103", true).putBoolean("CheckBoxValorSatelite203", true).commit();

        // Day 31 first, by time; then the other days; one row per title.
        assertEquals(Arrays.asList("Conferência de abertura: Litíase renal", "Mesa-redonda: Câncer de próstata",
                "Simpósio: Disfunção miccional", "Conferência: Incontinência urinária feminina"), itens(favoritos(p, 0)));
        // The symposium list holds the one marked through its detail button plus the one written
        // under a CheckBoxValorSatelite key above.
        assertEquals(Arrays.asList("Novas terapias para HPB", "Bexiga hiperativa na prática"), itens(favoritos(p, 1)));
        ListView exp = favoritos(p, 2);
        // Exhibitors come back sorted by company name.
        assertEquals(Arrays.asList("Delta Editora", "Gama Lasers", "Ômega Saúde"), itens(exp));

        // The banner shows; a row opens its detail; unmarked there, it leaves the list on return.
        RelativeLayout banner = (RelativeLayout) tela(p).getView().findViewById(R.id.viewbanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        tocarLinha(exp, 1);
        Fragment detalhe = tela(p);
        assertEquals("Gama Lasers", ((TextView) detalhe.getView().findViewById(R.id.tvNomeExp)).getText().toString());
        // A detail opened from My event carries the "meuevento" flag, which is what makes back
        // return to this list.
        assertTrue(detalhe.getArguments().getBoolean("meuevento"));
        // A second tap on the favourite button clears the mark. Back then rebuilds the list
        // without that exhibitor.
        clicar(p, R.id.btnFavExp);
        p.onBackPressed();
        assertEquals(Arrays.asList("Delta Editora", "Ômega Saúde"), itens(lista(p, R.id.listViewMEdetalhes)));

        // The row opens the session detail, which receives the Programa as the "prg" parcelable.
        tocarLinha(favoritos(p, 0), 1);
        assertEquals("Mesa-redonda: Câncer de próstata", ((Programa) tela(p).getArguments().getParcelable("prg")).titulo);
        // the first favourite has no previous one; the arrows go through the favourites
        tocarLinha(favoritos(p, 0), 0);
        View d = tela(p).getView();
        assertFalse(d.findViewById(R.id.btnEsqNav).isEnabled());
        // The right arrow changes the detail in place, so the same view d shows the next
        // favourite's title.
        d.findViewById(R.id.btnDirNav).performClick();
        assertEquals("Mesa-redonda: Câncer de próstata", ((TextView) d.findViewById(R.id.tvNomePrg)).getText().toString());
        tocarLinha(favoritos(p, 1), 1);
        assertTrue(tela(p) instanceof SateliteDetalhes_Fragment);
        assertEquals("Bexiga hiperativa na prática", ((Satelite) tela(p).getArguments().getParcelable("satelite")).titulo);

        // A tap on the banner opens its link.
        favoritos(p, 2);
        ((RelativeLayout) tela(p).getView().findViewById(R.id.viewbanner)).getChildAt(0).performClick();
        Fragment web = tela(p);
        assertTrue(web instanceof Web_Fragment);
        assertTrue(Arrays.asList("www.site.example/alfa", "http://www.site.example/beta").contains(web.getArguments().getString("url")));
    }
}
