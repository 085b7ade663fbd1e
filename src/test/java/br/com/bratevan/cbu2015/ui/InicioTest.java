/*
 * Checks where the launcher sends the user. Each test builds the splash activity, runs the main
 * looper past its three-second delay, and reads which activity the splash started before it
 * finished. With no stored login flag the next screen is the login; with "logado" set in the
 * "UsuarioInfo" preferences it is the main screen.
 */
package br.com.bratevan.cbu2015.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher: after its 3 s the splash opens the login, or the main screen when logged in. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    private String proximaTela() {
        Activity splash = Robolectric.setupActivity(AtividadeSplash2.class);
        // Running the looper clock forward fires the delayed start; without it no activity would
        // have been started yet, and proxima would be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent proxima = shadowOf(splash).getNextStartedActivity();
        assertEquals(true, splash.isFinishing());
        return proxima.getComponent().getClassName();
    }

    @Test
    public void semUsuarioAbreLogin() {
        assertEquals(AtividadeLoginInicial.class.getName(), proximaTela());
    }

    @Test
    public void usuarioLogadoAbrePrincipal() {
        // The flag is committed before proximaTela builds the splash, so the preference is already
        // in place when the splash runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("UsuarioInfo", 0).edit().putBoolean("logado", true).commit();
        assertEquals(AtividadePrincipal.class.getName(), proximaTela());
    }
}
