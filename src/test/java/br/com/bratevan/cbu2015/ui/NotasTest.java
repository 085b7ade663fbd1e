/*
 * Tests notes on the main activity. Notes are written in Notas_Escrever_fragment and saved either
 * by the save toolbar item or by going back. Each result is read back both from the notes list on
 * screen and straight from the database through DBAdapter. Toolbar items are addressed by their
 * position in R.menu.menu through MeuEventoTest.item: 2 adds, 3 deletes and 4 saves. Notes
 * inserted directly into the database belong to other items, which shows that a detail screen
 * lists only its own notes while "Minhas notas" lists them all.
 */
package br.com.bratevan.cbu2015.ui;

import static br.com.bratevan.cbu2015.Roteiro.*;
import static br.com.bratevan.cbu2015.ui.MeuEventoTest.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.Nota;
import br.com.bratevan.cbu2015.bean.Programa;
import br.com.bratevan.cbu2015.dp.DBAdapter;

/** Notes of an exhibitor, session or speaker, written, edited and deleted; "Minhas notas" lists them all. */
@RunWith(RobolectricTestRunner.class)
public class NotasTest {

    @Before
    public void iniciar() throws Exception {
        servidor();
    }

    private static EditText campo(AtividadePrincipal p, int id) {
        // Reads from the fragment in front; the cast fails if that screen has no EditText under
        // the id.
        return (EditText) tela(p).getView().findViewById(id);
    }

    /** In the editor: title and text typed, the cursor left in the title. */
    private static void escrever(AtividadePrincipal p, String titulo, String texto) {
        assertTrue(tela(p) instanceof Notas_Escrever_fragment);
        campo(p, R.id.tituloNota).setText(titulo);
        campo(p, R.id.textoNota).setText(texto);
        campo(p, R.id.tituloNota).requestFocus();
    }

    /** Opens the notes of the detail screen in front and adds one with the save item. */
    private static void novaNota(AtividadePrincipal p, String titulo, String texto) {
        // Needs a detail screen in front that has a notes button. It leaves that item's note list
        // in front, which the callers then read.
        clicar(p, R.id.imageButtonNotas);
        item(p, 2);
        escrever(p, titulo, texto);
        item(p, 4);
    }

    private static List<Nota> notas(AtividadePrincipal p) {
        return new DBAdapter(p).buscarTodasNotas();
    }

    @Test
    public void notaDoExpositorSalvaEditadaApagada() throws Exception {
        AtividadePrincipal p = entrar();
        // A note of another exhibitor is inserted directly. The exhibitor's list must leave it
        // out, yet it still counts in the database total.
        new DBAdapter(p).inserirNota("Outra", "de outro expositor", "01 November 2015", "10:00:00", "Beta Pharma", "Expositores");
        abrir((ListView) abrirMenu(p, "Exp_Fragment").getView().findViewById(R.id.listView), "Alfa Médica");
        novaNota(p, "Contato", "Falar com Roberta");
        ListView l = lista(p, R.id.listViewNotas);
        assertEquals(1, l.getAdapter().getCount());
        // The exhibitor's name and the kind "Expositores" come from the detail screen the note was
        // written from.
        Nota n = (Nota) l.getAdapter().getItem(0);
        assertEquals(Arrays.asList("Contato", "Falar com Roberta", "Alfa Médica", "Expositores"),
                Arrays.asList(n.titulo, n.texto, n.nomeExpAtiv, n.tipo));

        tocarLinha(l, 0);
        assertEquals("Falar com Roberta", campo(p, R.id.textoNota).getText().toString());
        campo(p, R.id.textoNota).setText("Pedir catálogo");
        // Back from the editor saves the edit in place. The list shows the new text, and the
        // database still holds two notes, so no copy was added.
        p.onBackPressed();
        l = lista(p, R.id.listViewNotas);
        assertEquals("Pedir catálogo", ((Nota) l.getAdapter().getItem(0)).texto);
        assertEquals(2, notas(p).size());

        tocarLinha(l, 0);
        // Item 3 deletes the note that is open, so only the other exhibitor's inserted note
        // remains.
        item(p, 3);
        assertEquals(0, lista(p, R.id.listViewNotas).getAdapter().getCount());
        assertEquals("Outra", notas(p).get(0).titulo);
    }

    @Test
    public void textoSemTituloNaoSai() throws Exception {
        AtividadePrincipal p = entrar();
        abrirMenu(p, "MeuEvento_Fragment");
        // Row 3 of My event opens the general notes. A note written there has no item name and has
        // the kind "Outras notas".
        tocarLinha(lista(p, R.id.listViewME), 3);
        item(p, 2);
        escrever(p, "", "Só o texto");
        // With text but no title, neither back nor save leaves the editor. Both show the same
        // alert, which is dismissed with its neutral button.
        p.onBackPressed();
        tocar(alerta("Insira um título para a sua nota."), AlertDialog.BUTTON_NEUTRAL);
        item(p, 4);
        tocar(alerta("Insira um título para a sua nota."), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(tela(p) instanceof Notas_Escrever_fragment);

        // Once the text is emptied as well, back leaves the editor and nothing is saved.
        campo(p, R.id.textoNota).setText("");
        p.onBackPressed();
        assertTrue(tela(p) instanceof Notas_fragment);
        assertTrue(notas(p).isEmpty());

        item(p, 2);
        escrever(p, "Jantar", "Sexta, 20h");
        // The titled note is saved by back alone, without the save item.
        p.onBackPressed();
        Nota n = notas(p).get(0);
        assertEquals(Arrays.asList("Jantar", "", "Outras notas"), Arrays.asList(n.titulo, n.nomeExpAtiv, n.tipo));
        assertEquals(1, lista(p, R.id.listViewNotas).getAdapter().getCount());
    }

    @Test
    public void minhasNotasAgrupadasPorTipo() throws Exception {
        AtividadePrincipal p = entrar();
        DBAdapter db = new DBAdapter(p);
        // The dates differ so the order inside a kind can be checked: "Nova" of 02 November must
        // come before "Antiga" of 01 November.
        db.inserirNota("Antiga", "a", "01 November 2015", "10:00:00", "Beta Pharma", "Expositores");
        db.inserirNota("Hotel", "c", "31 October 2015", "08:00:00", "", "Outras notas");
        db.inserirNota("Nova", "b", "02 November 2015", "09:00:00", "Gama Lasers", "Expositores");
        abrir((ListView) abrirMenu(p, "Prg_Fragment").getView().findViewById(R.id.listView), "Conferência de abertura: Litíase renal");
        novaNota(p, "Sessão", "Slides");
        // The session's own list shows only the note just added, not the inserted notes of
        // exhibitors.
        assertEquals(1, lista(p, R.id.listViewNotas).getAdapter().getCount());
        ListView pales = (ListView) abrirMenu(p, "Pales_Fragment").getView().findViewById(R.id.listViewPales);
        // The speaker's name is read from the list instead of being written out, so the expected
        // row follows whatever the stub server lists first.
        String nome = ((Programa) pales.getAdapter().getItem(0)).nomePales;
        tocarLinha(pales, 0);
        novaNota(p, "Palestrante", "Perguntar");

        abrirMenu(p, "MeuEvento_Fragment");
        tocarLinha(lista(p, R.id.listViewME), 3);
        ListView l = lista(p, R.id.listViewNotas);
        List<String> linhas = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            Nota n = (Nota) l.getAdapter().getItem(i);
            // The section header is visible only on the first note of each kind. Its text is put
            // in front of that row, so the grouping can be checked in one list.
            LinearLayout secao = (LinearLayout) l.getAdapter().getView(i, null, l).findViewById(R.id.section);
            linhas.add((secao.getVisibility() == View.VISIBLE ? ((TextView) secao.getChildAt(0)).getText() + ": " : "")
                    + n.titulo + " / " + n.nomeExpAtiv);
        }
        // Kinds come in the order Expositores, Programação, Palestrantes, Outras notas, with the
        // newest note first inside a kind. The general note has an empty item name.
        assertEquals(Arrays.asList("Expositores: Nova / Gama Lasers", "Antiga / Beta Pharma",
                "Programação: Sessão / Conferência de abertura: Litíase renal", "Palestrantes: Palestrante / " + nome,
                "Outras notas: Hotel / "), linhas);
        // Row 3 is the speaker's note; opening it puts its text back in the editor.
        tocarLinha(l, 3);
        assertEquals("Perguntar", campo(p, R.id.textoNota).getText().toString());
    }
}
