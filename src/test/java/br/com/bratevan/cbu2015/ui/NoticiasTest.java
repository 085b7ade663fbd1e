/*
 * Checks the news screen. Two extra news items are added to the stub server's "conteudo" table
 * before login, so the list holds them beside the three the server already has. The list is read
 * from its laid-out child rows. Each detail is read from the HTML last loaded into its WebView,
 * and its arrows walk the same order as the list.
 */
package br.com.bratevan.cbu2015.ui;

import static br.com.bratevan.cbu2015.Roteiro.*;
import static br.com.bratevan.cbu2015.ui.ConteudoTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.bratevan.cbu2015.R;

/** News: the list newest first, each read with previous and next. */
@RunWith(RobolectricTestRunner.class)
public class NoticiasTest {

    private static String linha(ListView lista, int i) {
        // Uses a laid-out child, so it works only for rows the ListView has on screen. It joins
        // the text of tvDia and the date with a space.
        View v = lista.getChildAt(i);
        return ((TextView) v.findViewById(R.id.tvDia)).getText() + " " + ((TextView) v.findViewById(R.id.tvDataNoticias)).getText();
    }

    private static String texto(Fragment f) {
        // The shadow keeps the data of the last loadDataWithBaseURL call. endsWith then matches
        // the body whatever the page puts in front of it.
        return shadowOf((WebView) f.getView().findViewById(R.id.wbConteudoAP)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void lerNoticias() throws Exception {
        JsonObject nova = new JsonObject();
        for (String campo : new String[]{"imagemAd", "site", "tituloBotao"}) nova.addProperty(campo, "");
        nova.addProperty("id", "9");
        // "news" places the entry among the news, and the dd/MM/yyyy date in dataNoticia decides
        // its place in the list.
        nova.addProperty("tela", "news");
        nova.addProperty("dataNoticia", "02/11/2015");
        nova.addProperty("titulo", "Encerramento");
        nova.addProperty("conteudo", "<p>Obrigado pela presença.</p>");
        // The entries are added before entrar, so they are there when the app loads its content.
        JsonArray conteudo = servidor().tabela("conteudo");
        conteudo.add(nova);
        JsonObject semData = nova.deepCopy(); // a date not given: listed last
        semData.addProperty("id", "10");
        semData.addProperty("dataNoticia", "");
        semData.addProperty("titulo", "Boletim");
        semData.addProperty("conteudo", "<p>Boletim diário.</p>");
        conteudo.add(semData);
        AtividadePrincipal principal = entrar();
        ListView lista = (ListView) abrir(principal, "Notícias").getView().findViewById(R.id.listViewNoticias);
        assertEquals("NOTÍCIAS", principal.getSupportActionBar().getTitle());
        // Five rows: the server's three plus the two added. The newest date comes first and the
        // undated entry last, with an empty date after its title.
        assertEquals(5, lista.getCount());
        assertEquals("Encerramento 02/11/2015", linha(lista, 0));
        assertEquals("Congresso começa amanhã 30/10/2015", linha(lista, 1));
        assertEquals("Programação confirmada 28/10/2015", linha(lista, 2));
        assertEquals("Inscrições abertas 20/10/2015", linha(lista, 3));
        assertEquals("Boletim ", linha(lista, 4));

        // Row 2 sits in the middle of the list, so its detail starts with both arrows enabled.
        lista.performItemClick(lista.getChildAt(2), 2, 0);
        Fragment detalhe = tela(principal);
        View esq = detalhe.getView().findViewById(R.id.btEsqAP), dir = detalhe.getView().findViewById(R.id.btDirAP);
        assertTrue(texto(detalhe).endsWith("<p>A programação científica foi confirmada.</p>"));
        assertTrue(esq.isEnabled() && dir.isEnabled());
        dir.performClick();
        assertTrue(texto(detalhe).endsWith("<p>As inscrições para o congresso estão abertas.</p>"));
        // Right moves to the next row down. From the undated last row there is no next, so right
        // turns disabled, and four left presses from there reach the first row.
        dir.performClick();
        assertTrue(texto(detalhe).endsWith("<p>Boletim diário.</p>"));
        assertTrue(esq.isEnabled());
        assertFalse(dir.isEnabled());
        for (int i = 0; i < 4; i++) esq.performClick();
        assertTrue(texto(detalhe).endsWith("<p>Obrigado pela presença.</p>"));
        assertFalse(esq.isEnabled());
        assertTrue(dir.isEnabled());

        principal.onBackPressed();
        // The list is looked up again after back, since the screen in front has changed.
        lista = (ListView) tela(principal).getView().findViewById(R.id.listViewNoticias);
        lista.performItemClick(lista.getChildAt(1), 1, 0);
        assertTrue(texto(tela(principal)).endsWith("<p>O credenciamento abre às 7h.</p>"));
    }
}
