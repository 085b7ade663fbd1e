/*
 * Exercises push notifications. The stub server records device ids, and entregar feeds a message
 * through the broadcast-and-service path GCM uses. The tests then check the alert, system
 * notification, badge count and GCM_Fragment list that follow. Play services starts absent, so
 * instalarPlayServices runs before entrar or iniciarApp in each test that needs registration or
 * delivery. emSegundoPlano sets whether the app is in front through the shadow ActivityManager,
 * which decides between an in-app alert and a system notification. The default time zone is saved
 * and then restored after each test because one test changes it.
 */
package br.com.bratevan.cbu2015.ui;

import static br.com.bratevan.cbu2015.Roteiro.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.common.GooglePlayServicesUtil;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.push.GCM;
import br.com.bratevan.cbu2015.push.GCMIntentService;
import br.com.bratevan.cbu2015.stubs.ServidorEventos;

/** Push notifications: register the device, receive a message, list and read notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificacoesTest {

    /**
     * Kept from iniciar to read the device ids the stub server has received.
     */
    private ServidorEventos servidor;
    private Application app;
    /**
     * Captured when JUnit builds the instance, before any test body runs, and put back by
     * restaurar.
     */
    private final TimeZone fuso = TimeZone.getDefault();

    @Before
    public void iniciar() throws Exception {
        servidor = servidor();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void restaurar() {
        TimeZone.setDefault(fuso);
    }

    @Test
    public void semPlayServicesAvisaNoLoginENaPrincipal() throws Exception {
        // Without instalarPlayServices, both the login and the main screen show their own warning,
        // and no id reaches the server.
        entrar();
        List<String> avisos = new ArrayList<>();
        // Collects the messages of every alert shown so far. The two warnings come from different
        // screens, so the latest dialog alone would miss one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog) avisos.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        }
        assertTrue(avisos.contains("É necessário instalar o Google Play Services para receber nossas notificações."));
        assertTrue(avisos.contains("É necessário instalar o Google Play Services para receber nossas mensagens."));
        assertTrue(servidor.idsDispositivos().isEmpty());
    }

    @Test
    public void registrarSoGuardaIdAceitoPeloServidor() throws Exception {
        instalarPlayServices();
        // A one-element array, so the anonymous selector can count requests to the push host.
        final int[] pedidos = {0};
        ProxySelector padrao = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() { // push.example unreachable: the app's post answers "erro"
            @Override public List<Proxy> select(URI uri) {
                // Only the push host is sent to a proxy at port 1 of the loopback address, so the
                // registration post fails. All other hosts go through the saved default selector.
                if (!uri.getHost().equals("push.example")) return padrao.select(uri);
                pedidos[0]++;
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }
            @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            iniciarApp();
            // Waits until the post has been tried and the AsyncTask pool has no active task, so
            // the registration task has finished before the stored id is checked.
            esperar(() -> pedidos[0] > 0 && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
            // After a failed post no registration id is stored.
            assertEquals("", GCM.getRegistrationIdShared(app));
        } finally {
            // The default selector is restored in finally, even when the wait fails, so the rest
            // of the test reaches the stub server.
            ProxySelector.setDefault(padrao);
        }
        entrar();
        // With the network back, entrar registers again. The stored id must match the single id
        // the server received.
        esperar(() -> !GCM.getRegistrationIdShared(app).isEmpty() && servidor.idsDispositivos().size() == 1);
        assertEquals(GCM.getRegistrationIdShared(app), servidor.idsDispositivos().get(0));
    }

    @Test
    public void mensagemComAppNaFrenteAbreNotificacoes() throws Exception {
        instalarPlayServices();
        AtividadePrincipal principal = entrar();
        // With the app in front the message raises an alert; accepting it opens the list with the
        // one message.
        entregar("Programa alterado", "<p>Sala 2</p>", "31/10/2015 13:00");
        tocar(alerta("Chegou uma notificação. Deseja visualizá-la agora"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, lista(principal).getAdapter().getCount());
    }

    @Test
    public void mensagemComAppFechadoNotificaEAbreNaProximaVez() throws Exception {
        instalarPlayServices();
        entrar();
        // Set before delivery, so the messages produce a system notification instead of the alert.
        emSegundoPlano();
        entregar("Programa alterado", "<p>Sala 2</p>", "31/10/2015 13:00");
        entregar("Sala trocada", "", "31/10/2015 14:00");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both messages use notification id 1234, so the second replaces the first while number
        // counts them. The badge preference stores the same count as a string.
        Notification n = shadowOf(nm).getNotification(1234);
        assertEquals("Nova notificação", shadowOf(n).getContentTitle());
        assertEquals(2, n.number);
        assertEquals("2", GCM.getPreferencias(app).getString(app.getString(R.string.badge_gcm), ""));
        assertEquals(AtividadePrincipal.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // A new start opens the list with both messages, cancels the notification and resets the
        // badge to "0".
        AtividadePrincipal nova = (AtividadePrincipal) iniciarApp();
        esperar(() -> lista(nova) != null && lista(nova).getAdapter() != null);
        assertEquals(2, lista(nova).getAdapter().getCount());
        assertEquals(null, shadowOf(nm).getNotification(1234));
        assertEquals("0", GCM.getPreferencias(app).getString(app.getString(R.string.badge_gcm), ""));
    }

    @Test
    public void mensagemSemLoginAvisaNoLoginEMostraDepois() throws Exception {
        instalarPlayServices();
        // The user is registered but not logged in, so the notification's intent targets the login
        // screen.
        cadastrar("Ana", EMAIL, SENHA);
        emSegundoPlano();
        entregar("Programa alterado", "<p>Sala 2</p>", "31/10/2015 13:00");
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1234);
        assertEquals(AtividadeLoginInicial.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        Activity login = iniciarApp();
        // The login shows its own notice first. After the credentials are entered and submitted,
        // the main screen opens on the list holding the message.
        tocar(alerta("Você recebeu uma nova notificação. Faça seu login para visualizá-la."), AlertDialog.BUTTON_POSITIVE);
        digitar(login, R.id.etEmail, EMAIL);
        digitar(login, R.id.etSenha, SENHA);
        login.findViewById(R.id.btEntrar).performClick();
        esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
        AtividadePrincipal principal = proxima(login);
        esperar(() -> lista(principal) != null && lista(principal).getAdapter() != null);
        assertEquals(1, lista(principal).getAdapter().getCount());
    }

    @Test
    public void listaMaisNovaPrimeiroEAbreConteudo() throws Exception {
        // With a fixed zone the listed times are predictable: 13:00 shows as 11:00 and 09:30 as
        // 07:30.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        instalarPlayServices();
        AtividadePrincipal principal = entrar();
        // a '|' within a message or content stays in it; a message may come without a date
        entregar("Programa alterado | Sala 2", "<p>Sala 2 | Bloco B</p>", "31/10/2015 13:00");
        tocar(alerta("Chegou uma notificação. Deseja visualizá-la agora"), AlertDialog.BUTTON_POSITIVE);
        // A null conteudo leaves the extra out entirely, unlike the empty string sent with the
        // next message.
        entregar("Sem conteudo", null, null);
        entregar("Conteudo vazio", "", "01/11/2015 09:30");
        ListView l = lista(principal);
        assertEquals(3, l.getAdapter().getCount());
        List<String> linhas = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View v = l.getAdapter().getView(i, null, l);
            linhas.add(((TextView) v.findViewById(R.id.tvDia)).getText() + " " + ((TextView) v.findViewById(R.id.tvDataNoticias)).getText() + " " + v.isEnabled());
        }
        // Rows come in reverse order of delivery here, with date and time on two lines and an
        // empty date for the undated message. Only the message with content is enabled.
        assertEquals("[Conteudo vazio 01/11/2015\n07:30 false, Sem conteudo  false, Programa alterado | Sala 2 31/10/2015\n11:00 true]", linhas.toString());
        l.performItemClick(null, 2, 2);
        // Idling runs the fragment change before tela is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = tela(principal);
        assertTrue(f instanceof GCM_Detalhes_Fragment);
        assertEquals("Programa alterado | Sala 2", f.getArguments().getString("tituloGCM"));
        WebView w = f.getView().findViewById(R.id.wbConteudoAP);
        assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.endsWith("<p>Sala 2 | Bloco B</p>"));
    }

    // ---- the device and GCM ----

    /**
     * Installs Google Play services and the Play Store as a phone has them: GooglePlayServicesUtil 8.4.0
     * wants both packages signed with Google's key (the library holds it), Play services at least its
     * own version, and enabled.
     */
    private void instalarPlayServices() throws Exception {
        // Reflection reads the first entry of the signature array that the Play services library
        // keeps, and a Signature is built from its bytes.
        Field chaves = Class.forName("com.google.android.gms.common.zzd$zzd").getDeclaredField("zzafK");
        chaves.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zzd$zza").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) chaves.get(null))[0]));
        // Both packages get the same signature and version code. A new ApplicationInfo has enabled
        // set to true, which satisfies the enabled check.
        for (String pacote : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = pacote;
            p.versionCode = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            p.signatures = new Signature[] {google};
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = pacote;
            shadowOf(app.getPackageManager()).installPackage(p);
        }
    }

    /** The app's process no longer in front. */
    private void emSegundoPlano() {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[] {app.getPackageName()});
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Replaces the whole process list with this one entry.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    /** A push as GCM delivers it: the RECEIVE broadcast to the app's receiver, then the service it starts. */
    private void entregar(String mensagem, String conteudo, String data) {
        // The category is the app's package name, which is how the receiver registered for this
        // package matches the broadcast.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        push.putExtra(app.getString(R.string.key_msg_gcm_php), mensagem);
        if (conteudo != null) push.putExtra(app.getString(R.string.key_conteudo_gcm_php), conteudo);
        // The date is put even when it is null, so the extra exists with no value.
        push.putExtra(app.getString(R.string.key_data_gcm_php), data);
        // An ordered broadcast, as GCM sends it. Idling lets the receiver run and start the
        // service.
        app.sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent servico = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), servico.getComponent().getClassName());
        // The started service is not run on its own here. Its intent is handed to the service
        // controller, which creates the service, runs its handler on that intent and destroys it.
        Robolectric.buildIntentService(GCMIntentService.class, servico).create().handleIntent().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView lista(AtividadePrincipal principal) {
        Fragment f = tela(principal);
        // Returns null while the screen in front is not the notification list or has no view yet,
        // so esperar can poll until the list appears.
        return f instanceof GCM_Fragment && f.getView() != null ? (ListView) f.getView().findViewById(R.id.listViewGCM) : null;
    }
}
