/*
 * Exercises the account screens from end to end. Each test starts from the launcher, types into
 * fields and taps buttons. It then checks the alert shown, the next activity, and what the server
 * recorded through contas() and emailsEnviados(). The server handle is kept from @Before so the
 * tests can read back what the app sent.
 */
package br.com.bratevan.cbu2015.ui;

import static br.com.bratevan.cbu2015.Roteiro.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.Usuario;
import br.com.bratevan.cbu2015.dp.DBAdapter;
import br.com.bratevan.cbu2015.stubs.ServidorEventos;

/** Log in, register and recover the password, from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContasTest {

    private ServidorEventos servidor;

    @Before
    public void iniciar() throws Exception {
        servidor = servidor();
    }

    @Test
    public void entrarComContaCadastrada() throws Exception {
        AtividadePrincipal principal = entrar();
        // Login success is checked in two places: the UsuarioInfo preferences flag and the local
        // user table, not only on screen.
        assertTrue(principal.getSharedPreferences("UsuarioInfo", 0).getBoolean("logado", false));
        Usuario usuario = new DBAdapter(principal).buscarTodosUsuarios().get(0);
        assertEquals(EMAIL, usuario.email);
        assertEquals("Ana", usuario.nome);
        assertEquals("", usuario.senha); // the password is kept nowhere on the phone
    }

    @Test
    public void senhaErradaOuCampoVazioFicaNoLogin() throws Exception {
        cadastrar("Ana", EMAIL, SENHA);
        Activity login = iniciarApp();
        digitar(login, R.id.etEmail, EMAIL);
        login.findViewById(R.id.btEntrar).performClick();
        // Only the e-mail is filled, so the empty-field alert comes first. Dismissing it with the
        // neutral button leaves the login screen ready for the next attempt.
        tocar(alerta("Preencha todos os campos."), AlertDialog.BUTTON_NEUTRAL);

        digitar(login, R.id.etSenha, "outra-senha");
        login.findViewById(R.id.btEntrar).performClick();
        // A wrong password ends in the connection-failed message, and no activity is started, so
        // the user stays on login.
        alerta("A conexão com o servidor falhou.\nTente novamente.");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void cadastrarUmaVez() throws Exception {
        Activity login = iniciarApp();
        Activity cadastro = cadastrarPeloApp(login);
        tocar(alerta("Cadastro realizado."), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(cadastro.isFinishing());
        assertEquals("Bruno", servidor.contas().get(0).get("nome"));

        // Registering the same e-mail a second time must be refused and leave exactly one account
        // on the server.
        cadastrarPeloApp(login);
        alerta("E-mail já cadastrado.");
        assertEquals(1, servidor.contas().size());
    }

    /**
     * Opens the register screen from login and fills all four fields with valid data, then
     * submits. It returns the register activity so callers can check whether it finishes.
     */
    private Activity cadastrarPeloApp(Activity login) {
        login.findViewById(R.id.btCadastrar).performClick();
        Activity cadastro = proxima(login);
        digitar(cadastro, R.id.etNomeC, "Bruno");
        digitar(cadastro, R.id.etEmailC, "bruno@exemplo.com");
        digitar(cadastro, R.id.etSenhaC, "abc123");
        digitar(cadastro, R.id.etTelefoneC, "(55) (21) 5555-1234");
        cadastro.findViewById(R.id.btCadastrar).performClick();
        return cadastro;
    }

    @Test
    public void cadastroValidaCampos() throws Exception {
        Activity login = iniciarApp();
        login.findViewById(R.id.btCadastrar).performClick();
        Activity cadastro = proxima(login);
        digitar(cadastro, R.id.etNomeC, "Bruno");
        // The phone is left empty, so the required-fields check fires before the e-mail and
        // password checks.
        digitar(cadastro, R.id.etEmailC, "bruno@");
        digitar(cadastro, R.id.etSenhaC, "abc12");
        cadastro.findViewById(R.id.btCadastrar).performClick();
        tocar(alerta("Preencha todos os campos obrigatórios."), AlertDialog.BUTTON_NEUTRAL);

        digitar(cadastro, R.id.etTelefoneC, "(55) (21) 5555-1234");
        cadastro.findViewById(R.id.btCadastrar).performClick();
        // With every field filled, both faults come in one alert. The e-mail has no domain, and
        // the five-character password is below the six-character minimum.
        tocar(alerta("E-mail inválido.\nSenha inválida. Sua senha deve conter de 6 a 15 caracteres."), AlertDialog.BUTTON_NEUTRAL);

        digitar(cadastro, R.id.etEmailC, "bruno@exemplo.com");
        // Sixteen characters is one over the fifteen maximum. Only the password message remains,
        // and nothing reaches the server.
        digitar(cadastro, R.id.etSenhaC, "abcdefghij123456");
        cadastro.findViewById(R.id.btCadastrar).performClick();
        alerta("Senha inválida.\nSua senha deve conter de 6 a 15 caracteres.");
        assertTrue(servidor.contas().isEmpty());
    }

    @Test
    public void recuperarSenha() throws Exception {
        cadastrar("Ana", EMAIL, SENHA);
        final List<String> esquemas = new ArrayList<>(); // how the app reaches the password page
        final ProxySelector padrao = ProxySelector.getDefault();
        // Wraps the default ProxySelector to record the scheme of each request to
        // emailAutomatico.php. It still delegates every lookup to the previous selector, so
        // connections behave as before.
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) {
                if (uri.getPath().endsWith("emailAutomatico.php")) esquemas.add(uri.getScheme());
                return padrao.select(uri);
            }
            @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        Activity login = iniciarApp();
        login.findViewById(R.id.btRecuperarSenha).performClick();
        Activity recupera = proxima(login);
        digitar(recupera, R.id.etEmailS, "ninguem@exemplo.com");
        recupera.findViewById(R.id.btEnviar).performClick();
        // An unknown address gets the check-it message and no e-mail is sent.
        tocar(alerta("Verifique se o mesmo está correto."), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(servidor.emailsEnviados().isEmpty());

        digitar(recupera, R.id.etEmailS, EMAIL);
        recupera.findViewById(R.id.btEnviar).performClick();
        tocar(alerta("Uma nova senha foi enviada para sua caixa postal."), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(recupera.isFinishing());
        assertEquals(SENHA, servidor.emailsEnviados().get(0).get("senha"));
        // The previous selector is put back before the scheme check. Both recovery requests, the
        // unknown address and the registered one, must have gone over https.
        ProxySelector.setDefault(padrao);
        assertEquals(asList("https", "https"), esquemas);
    }
}
