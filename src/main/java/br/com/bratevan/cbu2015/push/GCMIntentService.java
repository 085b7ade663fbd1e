/*
 * Handles incoming GCM intents on an IntentService worker thread. Send errors are logged. A data
 * message whose text differs from the last one held in MeuSingleton is appended, together with its
 * content and date, to three "||"-joined lists in the GCM preferences. If the app's package is in
 * the foreground, the text is rebroadcast to an in-app receiver. Otherwise a new-messages flag is
 * set, a badge counter is raised, and a notification opens either the main screen or the login
 * screen, depending on the stored login state. Every intent ends by releasing the wake lock
 * through GcmBroadcastReceiver.
 */
package br.com.bratevan.cbu2015.push;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.ui.AtividadeLoginInicial;
import br.com.bratevan.cbu2015.ui.AtividadePrincipal;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

public class GCMIntentService extends IntentService {

    public GCMIntentService() {
        // IntentService only uses this string to name its worker thread.
        super("YOUR_GCM_SENDER_ID"); // número do projeto no Google
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        // The extras are looked up by keys taken from string resources, so the payload field names
        // must match those resources.
        String msg = intent.getStringExtra(getResources().getString(R.string.key_msg_gcm_php));
        String conteudo = intent.getStringExtra(getResources().getString(R.string.key_conteudo_gcm_php));
        String data = intent.getStringExtra(getResources().getString(R.string.key_data_gcm_php));

        // gravar em disco e enviar para o app principal ou mostrar notificação se o app estiver
        // fechado
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // Only send errors and ordinary messages are acted on. Any other type, or an empty bundle,
        // just releases the wake lock.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                onError(extras);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Duplicates are only checked against the immediately previous text. The same text
                // twice in a row is dropped, but A, B, A stores all three.
                if (msg != null && !msg.equals(MeuSingleton.instance.pushMsg)) {
                    MeuSingleton.instance.pushMsg = msg;
                    enviarMensagemParaApp(msg, conteudo, data);
                }
            }
        }

        // Whether success or failure, you must release the wake lock
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }


    private void onError(Bundle extras) {
        Log.e("GcmIntentService", extras.toString());
    }

    private void enviarMensagemParaApp(String msg, String cont, String data) {
        // Each accepted push appends one entry to each of the three lists, in this order.
        gravarGCMMsgEmDisco(msg);
        gravarGCMConteudosEmDisco(cont);
        gravarGCMDataEmDisco(data);
        // In the foreground only the message text is broadcast. No badge, flag or notification is
        // produced.
        if (isOnForeground()) {
            // enviando para o BroadcastReceiver do app principal (RECEIVER_QUE_VAI_RECEBER_ESTA_MSG)
            Intent broadCast = new Intent("RECEIVER_QUE_VAI_RECEBER_ESTA_MSG");
            broadCast.putExtra(getResources().getString(R.string.key_msg_gcm_php), msg);
            sendBroadcast(broadCast);

        } else {
            // gravar em shared preferences
            SharedPreferences.Editor editor = GCM.getPreferencias(this).edit();
            editor.putString(getResources().getString(R.string.gcm_ha_novas_mensagens), "sim");

            int valorBadge = 0;
            // The badge count is stored as a string and an empty value means zero. For example, a
            // stored "2" becomes 3, which is saved, set on the launcher icon and used as the
            // notification number.
            String strBadge = GCM.getPreferencias(this).getString(getResources().getString(R.string.badge_gcm), "");


            if (!strBadge.equals("")) {
                valorBadge = Integer.parseInt(strBadge);
            }
            valorBadge++;


            strBadge = String.valueOf(valorBadge);
            editor.putString(getResources().getString(R.string.badge_gcm), strBadge);
            try {
                // A failure here is swallowed, so the preference write and the notification below
                // still happen.
                ShortcutBadger.setBadge(getApplicationContext(), valorBadge);
            } catch (ShortcutBadgeException e) {
                // launcher sem suporte a badge
            }
            editor.apply();

            // mostrar notificação
            Class<?> activity = AtividadePrincipal.class;
            // The login flag comes from a different preferences file than the GCM data. When the
            // flag is absent it defaults to false, so a tap leads to AtividadeLoginInicial.
            Boolean logado = getSharedPreferences("UsuarioInfo", Context.MODE_PRIVATE).getBoolean("logado", false);
            if (!logado) activity = AtividadeLoginInicial.class;
            Intent intent1 = new Intent(getApplicationContext(), activity);

            intent1.putExtra(getResources().getString(R.string.key_msg_gcm_php), msg);

            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so a tap carries the latest message text.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            String texto = getString(R.string.app_name);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle("Nova notificação")
                    .setContentText(texto)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setNumber(valorBadge)
                    .setAutoCancel(true);

            Notification notification = notificationBuilder.build();
            // Assigning flags directly overwrites whatever the builder set, leaving only
            // FLAG_AUTO_CANCEL, which matches setAutoCancel(true).
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            // A fixed id makes each new notification replace the previous one instead of stacking,
            // while setNumber shows the running count.
            notificationManager.notify(1234, notification);
        }
    }


    /**
     * Splits the stored string on "||", appends the new message and joins the list back. For
     * example, a stored "a||b" plus "c" gives "a||b||c". The limit of -1 keeps empty entries, so
     * an empty message still takes a slot.
     */
    private void gravarGCMMsgEmDisco(String mensagem) {
        List<String> mensagensGCM = new ArrayList<>();

        // pega string salva com as mensagens
        String strMensagensGCM = GCM.getPreferencias(this).
                getString(getResources().getString(R.string.shared_gcm_listaMsgsPush), "");

        // Converte a string em lista de mensagens -> se houver mensagens
        if (!(strMensagensGCM.length() == 0)) {
            // mais de uma mensagem separadas por ||
            if (strMensagensGCM.contains("||")) {
                for (String mensagemSalva : strMensagensGCM.split("\\|\\|", -1)) mensagensGCM.add(mensagemSalva);
                // só uma mensagem
            } else mensagensGCM.add(strMensagensGCM);
        }

        // Adiciona mensagem atual
        mensagensGCM.add(mensagem);

        // Grava mensagens em disco
        strMensagensGCM = TextUtils.join("||", mensagensGCM);

        // Pega SharedPreferences
        SharedPreferences.Editor editor = GCM.getPreferencias(this).edit();
        editor.putString(getResources().getString(R.string.shared_gcm_listaMsgsPush), strMensagensGCM);
        editor.apply(); // em background

    }


    private void gravarGCMConteudosEmDisco(String conteudo) {
        List<String> conteudosGCM = new ArrayList<>();

        String strConteudosGCM = GCM.getPreferencias(this).
                getString(getResources().getString(R.string.shared_gcm_listaConteudosPush), "");

        // Missing or empty content is stored as "-" so that its entry is never blank.
        if (conteudo == null || conteudo.equals("")) conteudo = "-";

        // Converte a string em lista de mensagens -> se houver mensagens
        if (!(strConteudosGCM.length() == 0)) {
            // mais de uma mensagem separadas por ||
            if (strConteudosGCM.contains("||")) {
                for (String conteudoSalvo : strConteudosGCM.split("\\|\\|", -1)) conteudosGCM.add(conteudoSalvo);
                // só uma mensagem
            } else conteudosGCM.add(strConteudosGCM);
        }

        conteudosGCM.add(conteudo);

        // Grava mensagens em disco
        strConteudosGCM = TextUtils.join("||", conteudosGCM);

        // Pega SharedPreferences
        SharedPreferences.Editor editor = GCM.getPreferencias(this).edit();
        editor.putString(getResources().getString(R.string.shared_gcm_listaConteudosPush), strConteudosGCM);
        editor.apply(); // em background

    }


    /**
     * Uses the same split, append and join scheme, but the date is appended as received with no
     * placeholder, and TextUtils.join writes a null as the text "null".
     */
    private void gravarGCMDataEmDisco(String data) {
        List<String> datasGCM = new ArrayList<>();

        String strDatasGCM = GCM.getPreferencias(this).
                getString(getResources().getString(R.string.shared_gcm_listaDatasPush), "");

        // Converte a string em lista de mensagens -> se houver mensagens
        if (!(strDatasGCM.length() == 0)) {
            // mais de uma mensagem separadas por ||
            if (strDatasGCM.contains("||")) {
                for (String dataSalva : strDatasGCM.split("\\|\\|", -1)) datasGCM.add(dataSalva);
                // só uma mensagem
            } else datasGCM.add(strDatasGCM);
        }

        datasGCM.add(data);

        // Grava mensagens em disco
        strDatasGCM = TextUtils.join("||", datasGCM);

        // Pega SharedPreferences
        SharedPreferences.Editor editor = GCM.getPreferencias(this).edit();
        editor.putString(getResources().getString(R.string.shared_gcm_listaDatasPush), strDatasGCM);
        editor.apply(); // em background

    }

    /**
     * Above KITKAT_WATCH, meaning API 21 and up, this checks whether any foreground-importance
     * process lists this package. On older versions it compares the package of the top activity in
     * the most recent task.
     */
    private boolean isOnForeground(){
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        // API level >= 21 -> METHOD 1
        // getRunningAppProcesses() -> METHOD 1
        boolean onForeground = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();

            for(ActivityManager.RunningAppProcessInfo processInfo : runningProcesses){
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                    for(String activeProcess : processInfo.pkgList) {
                        if(activeProcess.equals(getPackageName())){
                            // There is no early exit. The scan continues, but the result can only
                            // change from false to true.
                            onForeground = true;
                        }
                    }
                }
            }

        } else {
        // API level < 21 -> METHOD 2
            List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(getPackageName())) {
                onForeground = true;
            }
        }

        return onForeground;
    }

}
