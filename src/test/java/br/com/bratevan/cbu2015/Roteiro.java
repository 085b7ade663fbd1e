package br.com.bratevan.cbu2015;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.bratevan.cbu2015.bean.ConexaoServidor;
import br.com.bratevan.cbu2015.bean.MenuApp;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.stubs.ServidorEventos;
import br.com.bratevan.cbu2015.ui.AtividadePrincipal;
import br.com.bratevan.cbu2015.ui.AtividadeSplash2;

/** Test support: the stand-in server, and the app driven from its launcher as a person would. */
public class Roteiro {

    public static final String EMAIL = "ana@exemplo.com", SENHA = "segredo1";
    private static ServidorEventos servidor;

    /** The stand-in server, started once, with its data as in stubs/ and nothing kept; a fresh app state. */
    public static ServidorEventos servidor() throws Exception {
        Object outro = System.getProperties().get("stubs.servidor");
        if (servidor == null || outro != servidor) {
            if (outro != null) { // started in another Robolectric sandbox (another test config): stop it
                outro.getClass().getMethod("parar").invoke(outro);
            }
            servidor = ServidorEventos.iniciar();
            System.getProperties().put("stubs.servidor", servidor);
        } else {
            servidor.limpar();
        }
        terminarTarefas();
        novoProcesso();
        // Screens that open on today's day of the event see a day after it (tests under Relogio).
        System.setProperty(Relogio.AGORA, String.valueOf(new GregorianCalendar(2015, Calendar.DECEMBER, 1, 12, 0).getTimeInMillis()));
        return servidor;
    }

    /**
     * A test may end while the app still loads: its AsyncTasks go on in the pool and post to the
     * main looper, which the next test shares. They are run out here, their errors ignored.
     */
    private static void terminarTarefas() throws InterruptedException {
        do {
            Thread.sleep(50);
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException e) {
                // the task belonged to a test that has ended
            }
        } while (!tarefasParadas() || !shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** No AsyncTask of the app runs or waits in the pool. */
    public static boolean tarefasParadas() {
        ThreadPoolExecutor tarefas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return tarefas.getActiveCount() == 0 && tarefas.getQueue().isEmpty();
    }

    /** The app's shared state as a new process has it. */
    public static void novoProcesso() throws Exception {
        Constructor<MeuSingleton> novo = MeuSingleton.class.getDeclaredConstructor();
        novo.setAccessible(true);
        MeuSingleton.instance = novo.newInstance();
    }

    /** Runs the main looper until the condition holds: the app's AsyncTasks run on real threads. */
    public static void esperar(Callable<Boolean> condicao) throws Exception {
        long fim = System.currentTimeMillis() + 30000;
        while (!condicao.call()) {
            if (System.currentTimeMillis() > fim) {
                throw new AssertionError("tempo esgotado");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for an alert with this message and returns it. */
    public static AlertDialog alerta(final String mensagem) throws Exception {
        esperar(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && mensagem.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a button of the dialog (BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL). */
    public static void tocar(AlertDialog dialogo, int botao) {
        dialogo.getButton(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app from its launcher: the splash, its 3 s, then the screen it opens. */
    public static Activity iniciarApp() {
        Activity splash = Robolectric.setupActivity(AtividadeSplash2.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return proxima(splash);
    }

    /** The lifecycle of the last activity that proxima started. */
    public static ActivityController<? extends Activity> controle;

    /** Starts the activity that this one started, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T proxima(Activity atual) {
        Intent intent = shadowOf(atual).getNextStartedActivity();
        assertNotNull("nenhuma tela aberta", intent);
        try {
            Class<T> classe = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> c = Robolectric.buildActivity(classe, intent).setup();
            controle = c;
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void digitar(Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    /** An account on the server, as the register screen makes it. */
    public static void cadastrar(String nome, String email, String senha) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("condicao", "insereCadastro");
        p.put("email", email);
        p.put("senha", senha);
        p.put("nome", nome);
        p.put("telefone", "(55) (11) 99999-0000");
        ConexaoServidor.executaHttpPostParametros("https://www.app-servidor.example/app/cbu2015/php/cbu2015_visitantes.php",
                p, RuntimeEnvironment.getApplication());
    }

    /** The screen shown in the main activity, once the pending fragment transactions ran. */
    public static Fragment tela(AtividadePrincipal principal) {
        shadowOf(Looper.getMainLooper()).idle();
        return principal.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Goes offline; returns the network to come back with. */
    public static NetworkInfo semInternet() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return rede;
    }

    /** Row i of the list, as its adapter draws it. */
    public static View linha(ListView lista, int i) {
        return lista.getAdapter().getView(i, null, lista);
    }

    public static void tocarLinha(ListView lista, int i) {
        lista.performItemClick(linha(lista, i), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** The text of view id (android.R.id.text1 for plain rows) in every row of the list. */
    public static List<String> textos(ListView lista, int id) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            t.add(texto(linha(lista, i), id));
        }
        return t;
    }

    /** Taps the drawer row with this title; returns the screen it opens. */
    public static Fragment abrir(AtividadePrincipal principal, String titulo) {
        ListView lista = (ListView) principal.findViewById(R.id.list_slidermenu);
        for (int i = 1; i < lista.getCount(); i++) {
            if (titulo.equals(((MenuApp) lista.getItemAtPosition(i)).tituloMenu)) {
                lista.performItemClick(lista.getChildAt(i), i, i);
                return tela(principal);
            }
        }
        throw new AssertionError("sem linha " + titulo);
    }

    /** Taps the drawer row that opens this screen (nomeFragmentAd of menuapp); returns the screen. */
    public static Fragment abrirMenu(AtividadePrincipal principal, String nomeFragment) {
        for (int i = 0; i < MeuSingleton.instance.listaMenu.size(); i++) {
            if (MeuSingleton.instance.listaMenu.get(i).nomeFragment.equals(nomeFragment)) {
                ListView menu = (ListView) principal.findViewById(R.id.list_slidermenu);
                menu.performItemClick(null, i + 1, i + 1);
                return tela(principal);
            }
        }
        throw new AssertionError("sem item de menu " + nomeFragment);
    }

    /** From the launcher: registered and logged in; returns the login screen, which has opened the main one. */
    public static Activity logar() throws Exception {
        cadastrar("Ana", EMAIL, SENHA);
        final Activity login = iniciarApp();
        digitar(login, R.id.etEmail, EMAIL);
        digitar(login, R.id.etSenha, SENHA);
        login.findViewById(R.id.btEntrar).performClick();
        esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    /** From the launcher: registered, logged in, and the first load of the event data done. */
    public static AtividadePrincipal entrar() throws Exception {
        AtividadePrincipal principal = proxima(logar());
        esperarCarga(principal);
        return principal;
    }

    /** Waits until this main screen's load of the event data ends and its progress dialog closes. */
    public static void esperarCarga(AtividadePrincipal principal) throws Exception {
        Field campo = AtividadePrincipal.class.getDeclaredField("dialog");
        campo.setAccessible(true);
        esperar(() -> MeuSingleton.instance.listaBanners != null && !((Dialog) campo.get(principal)).isShowing());
    }
}
