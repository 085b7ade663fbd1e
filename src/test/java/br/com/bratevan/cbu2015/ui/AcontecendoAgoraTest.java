/*
 * Drives the happening-now screen at chosen instants. Each check writes a moment into the
 * Relogio.AGORA system property, opens the screen from the menu and reads its list back. The
 * property is cleared after every test, so later tests see the real clock again.
 */
package br.com.bratevan.cbu2015.ui;

import static br.com.bratevan.cbu2015.Roteiro.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.Relogio;
import br.com.bratevan.cbu2015.stubs.ServidorEventos;

/** Happening now: the sessions whose time span holds the present moment (the clock set into the event). */
@RunWith(Relogio.class)
@Config(instrumentedPackages = {"br.com.bratevan.cbu2015.ui.AcontecendoAgora_Fragment",
        "br.com.bratevan.cbu2015.ui.Prg_Fragment", "br.com.bratevan.cbu2015.ui.Satelite_Fragment"})
public class AcontecendoAgoraTest {

    private ServidorEventos servidor;

    @Before
    public void iniciar() throws Exception {
        servidor = servidor();
    }

    @After
    public void relogioReal() {
        System.clearProperty(Relogio.AGORA);
    }

    // The month is zero-based, as Calendar expects, and the year is fixed at 2015. The moment is
    // stored as epoch milliseconds in the default time zone. It is set before the screen is
    // opened, so each call reopens the screen at its own moment.
    private static ListView agora(AtividadePrincipal principal, int mes, int dia, int hora, int minuto) {
        System.setProperty(Relogio.AGORA, String.valueOf(new GregorianCalendar(2015, mes, dia, hora, minuto).getTimeInMillis()));
        return abrirMenu(principal, "AcontecendoAgora_Fragment").getView().findViewById(R.id.listViewAgora);
    }

    @Test
    public void sessoesDoMomento() throws Exception {
        AtividadePrincipal principal = entrar();
        assertEquals(asList("Simpósio: Disfunção miccional"), textos(agora(principal, Calendar.NOVEMBER, 1, 9, 0), R.id.tvDia));
        // At 9:30 on the 31st no session is under way, so the adapter holds no rows.
        assertEquals(0, agora(principal, Calendar.OCTOBER, 31, 9, 30).getAdapter().getCount());
        // the grouped session's rows count once; a row opens its detail, without the arrows bar
        ListView lista = agora(principal, Calendar.OCTOBER, 31, 10, 30);
        assertEquals(asList("Mesa-redonda: Câncer de próstata"), textos(lista, R.id.tvDia));
        // The click goes to position 0, the single grouped row, with no view passed.
        lista.performItemClick(null, 0, 0);
        View d = tela(principal).getView();
        assertEquals("Mesa-redonda: Câncer de próstata", texto(d, R.id.tvNomePrg));
        assertEquals(View.GONE, d.findViewById(R.id.layoutBarra).getVisibility());
    }

    @Test
    public void programaVazio() throws Exception {
        JsonObject programa = servidor.tabela("programacao").get(0).getAsJsonObject();
        // Emptying all three type arrays of the first programme entry leaves no sessions. The same
        // moment, 10:30 on the 31st, shows one session in sessoesDoMomento; here it must give an
        // empty list and not fail.
        for (String tipo : new String[]{"tipo1", "tipo2", "tipo3"}) programa.add(tipo, new JsonArray());
        AtividadePrincipal principal = entrar();
        assertEquals(0, agora(principal, Calendar.OCTOBER, 31, 10, 30).getAdapter().getCount());
    }
}
