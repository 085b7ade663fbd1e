package br.com.bratevan.cbu2015.ui;

import static br.com.bratevan.cbu2015.Roteiro.*;
import static br.com.bratevan.cbu2015.ui.ProgramacaoTest.texto;
import static br.com.bratevan.cbu2015.ui.ProgramacaoTest.textos;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.bean.Programa;
import br.com.bratevan.cbu2015.stubs.ServidorEventos;

/** Speakers: the list with companies and photos, and a speaker's detail (CV, talks, e-mail, notes, share, arrows). */
@RunWith(RobolectricTestRunner.class)
public class PalestrantesTest {

    private ServidorEventos servidor;

    @Before
    public void iniciar() throws Exception {
        servidor = servidor();
    }

    @Test
    public void palestrantesEDetalhe() throws Exception {
        // a speaker of the programme who also speaks in a satellite symposium
        JsonObject satelite = servidor.tabela("satelite").get(3).getAsJsonObject().deepCopy();
        satelite.addProperty("nome", "Carlos Eduardo Lima");
        servidor.tabela("satelite").add(satelite);
        AtividadePrincipal principal = entrar();
        int programa = MeuSingleton.instance.listProgramacaoTotal.size();

        ListView lista = abrirMenu(principal, "Pales_Fragment").getView().findViewById(R.id.listViewPales);
        assertEquals(asList("Ana Beatriz Souza", "Carlos Eduardo Lima", "Fernanda Rocha", "João Pedro Alves", "Mariana Costa",
                "Rafael Mendes"), textos(lista, R.id.tvNomePalesPrg));
        final View ana = lista.getAdapter().getView(0, null, lista);
        assertEquals("Hospital Central", texto(ana, R.id.tvEmpresaPalesPrg));
        esperar(() -> ((ImageView) ana.findViewById(R.id.imagemPalesPrg)).getDrawable() != null);
        assertEquals(View.GONE, lista.getAdapter().getView(5, null, lista).findViewById(R.id.tvEmpresaPalesPrg).getVisibility());

        lista.performItemClick(null, 1, 1);
        View d = tela(principal).getView();
        assertEquals(asList("Carlos Eduardo Lima", "Universidade Federal"), asList(texto(d, R.id.tvNomePales), texto(d, R.id.tvEmpresaPales)));
        assertEquals(View.VISIBLE, d.findViewById(R.id.wbCv).getVisibility());
        assertEquals(asList("Conferência de abertura: Litíase renal", "Bexiga hiperativa na prática",
                "Conferência: Incontinência urinária feminina"), textos(d.findViewById(R.id.listViewPalesPalestras), R.id.tvTituloPales));

        d.findViewById(R.id.btEmailPales).performClick();
        Intent email = shadowOf(principal).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(asList(Intent.ACTION_SEND, "message/rfc822"), asList(email.getAction(), email.getType()));
        assertArrayEquals(new String[]{"carlos.lima@site.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        d.findViewById(R.id.imageButtonShare).performClick();
        Intent envio = shadowOf(principal).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Carlos Eduardo Lima está presente no #CBU2015", envio.getStringExtra(Intent.EXTRA_TEXT));

        // arrows: Fernanda and back; the satellite talk is still listed once, the programme unchanged
        d.findViewById(R.id.btnDirNav).performClick();
        assertEquals("Fernanda Rocha", texto(d, R.id.tvNomePales));
        d.findViewById(R.id.btnEsqNav).performClick();
        assertEquals(3, ((ListView) d.findViewById(R.id.listViewPalesPalestras)).getAdapter().getCount());
        assertEquals(programa, MeuSingleton.instance.listProgramacaoTotal.size());
        for (int i = 0; i < 3; i++) d.findViewById(R.id.btnDirNav).performClick();
        assertEquals("Mariana Costa", texto(d, R.id.tvNomePales));
        assertEquals(asList(View.GONE, View.VISIBLE), asList(d.findViewById(R.id.btCv).getVisibility(),
                d.findViewById(R.id.listViewPalesPalestras).getVisibility()));
        assertEquals(asList("Prostatectomia robótica", "Mesa-redonda: Urologia oncológica"),
                textos(d.findViewById(R.id.listViewPalesPalestras), R.id.tvTituloPales));
        d.findViewById(R.id.btnDirNav).performClick();
        assertEquals("Rafael Mendes", texto(d, R.id.tvNomePales));
        assertEquals(View.GONE, d.findViewById(R.id.btEmailPales).getVisibility());
        assertFalse(d.findViewById(R.id.btnDirNav).isEnabled());

        d.findViewById(R.id.imageButtonNotas).performClick();
        assertTrue(tela(principal) instanceof Notas_fragment);
        assertEquals("Rafael Mendes", ((Programa) tela(principal).getArguments().getParcelable("pales")).nomePales);
    }
}
