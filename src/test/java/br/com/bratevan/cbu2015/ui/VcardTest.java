/*
 * Exercises the vCard editor opened from the menu: nine text fields, each with a tick box and a
 * clear (X) button, saved after item(p, 5) as JSON under the key MyObject in the
 * preferencias_vcard shared preferences. CAMPOS, MARCAS and XIS are parallel arrays whose index 0
 * to 8 follows Vcard's fields from nome to pais. The first test checks what is saved for ticked,
 * unticked and cleared fields and how a saved card fills the screen again; the second checks the
 * alerts that stop saving.
 */
package br.com.bratevan.cbu2015.ui;

import static br.com.bratevan.cbu2015.Roteiro.*;
import static br.com.bratevan.cbu2015.ui.MeuEventoTest.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.Gson;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.Vcard;

/** My vCard: nine fields, the ticked ones kept in preferencias_vcard. */
@RunWith(RobolectricTestRunner.class)
public class VcardTest {

    /**
     * The same index in CAMPOS, MARCAS and XIS belongs to the same field, in the order nome,
     * empresa, cargo, email, telefone, celular, cidade, estado, pais.
     */
    private static final int[] CAMPOS = {R.id.etVcard1, R.id.etVcard2, R.id.etVcard3, R.id.etVcard4, R.id.etVcard5,
            R.id.etVcard6, R.id.etVcard7, R.id.etVcard8, R.id.etVcard9};
    private static final int[] MARCAS = {R.id.cbVcard1, R.id.cbVcard2, R.id.cbVcard3, R.id.cbVcard4, R.id.cbVcard5,
            R.id.cbVcard6, R.id.cbVcard7, R.id.cbVcard8, R.id.cbVcard9};
    private static final int[] XIS = {R.id.btXVcard1, R.id.btXVcard2, R.id.btXVcard3, R.id.btXVcard4, R.id.btXVcard5,
            R.id.btXVcard6, R.id.btXVcard7, R.id.btXVcard8, R.id.btXVcard9};

    @Before
    public void iniciar() throws Exception {
        servidor();
    }

    private static String salvo(AtividadePrincipal p) {
        // Returns null when nothing has been saved yet, which the validation test relies on.
        return p.getSharedPreferences("preferencias_vcard", 0).getString("MyObject", null);
    }

    @Test
    public void cartaoGuardaOsCamposMarcados() throws Exception {
        AtividadePrincipal p = entrar();
        abrirMenu(p, "Ntw_CriarEditarVcard_Fragment");
        String[] valores = {"Ana Lima", "Clínica Sul", "Urologista", "ana@clinica.example", "(11) 3000-0000",
                "(11) 99999-0000", "Campinas", "SP", "Brasil"};
        // Every field filled and ticked; the mobile number unticked again; the state cleared with its X.
        for (int i = 0; i < 9; i++) {
            // Each X stays hidden while its field is empty; every field is then filled and ticked.
            assertFalse(tela(p).getView().findViewById(XIS[i]).isShown());
            digitar(p, CAMPOS[i], valores[i]);
            clicar(p, MARCAS[i]);
        }
        // Index 5, the mobile number, is unticked, and the X of index 7 empties that field and
        // hides its X while leaving it ticked.
        clicar(p, MARCAS[5]);
        clicar(p, XIS[7]);
        assertEquals("", ((EditText) tela(p).getView().findViewById(CAMPOS[7])).getText().toString());
        assertFalse(tela(p).getView().findViewById(XIS[7]).isShown());
        item(p, 5);
        Vcard v = new Gson().fromJson(salvo(p), Vcard.class);
        // The unticked field is saved as null, while the ticked but emptied field is saved as an
        // empty string.
        assertEquals(Arrays.asList("Ana Lima", "Clínica Sul", "Urologista", "ana@clinica.example", "(11) 3000-0000",
                null, "Campinas", "", "Brasil"),
                Arrays.asList(v.nome, v.empresa, v.cargo, v.email, v.telefone, v.celular, v.cidade, v.estado, v.pais));

        // Opened again: the saved card fills the screen, its fields ticked; saved again, it stays the same.
        String cartao = salvo(p);
        abrirMenu(p, "Ntw_CriarEditarVcard_Fragment");
        View reaberto = tela(p).getView();
        // On reopening, fields 5 and 7 are empty, every box except index 5 is ticked, and an X
        // shows only beside a field with text.
        for (int i = 0; i < 9; i++) {
            boolean vazio = i == 5 || i == 7;
            assertEquals(vazio ? "" : valores[i], ((EditText) reaberto.findViewById(CAMPOS[i])).getText().toString());
            assertEquals(i != 5, reaberto.findViewById(MARCAS[i]).isSelected());
            assertEquals(!vazio, reaberto.findViewById(XIS[i]).isShown());
        }
        item(p, 5);
        // Saving the reloaded screen unchanged must produce the exact same JSON string.
        assertEquals(cartao, salvo(p));
    }

    @Test
    public void camposObrigatoriosEEmailValido() throws Exception {
        AtividadePrincipal p = entrar();
        abrirMenu(p, "Ntw_CriarEditarVcard_Fragment");
        digitar(p, CAMPOS[0], "Ana Lima");
        digitar(p, CAMPOS[1], "Clínica Sul");
        // The e-mail has no dot after the @ and index 2 is left empty, so the first save reports
        // the missing required field before the e-mail is judged.
        digitar(p, CAMPOS[3], "ana@clinica");
        item(p, 5);
        tocar(alerta("Preencha todos os campos obrigatórios"), AlertDialog.BUTTON_NEUTRAL);
        digitar(p, CAMPOS[2], "Urologista");
        item(p, 5);
        tocar(alerta("E-mail inválido"), AlertDialog.BUTTON_NEUTRAL);
        // Neither attempt writes anything to the preferences.
        assertNull(salvo(p));
    }
}
