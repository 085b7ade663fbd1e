/*
 * Manages this device's Google Cloud Messaging registration id. registrarRegistrationId registers
 * with GCM in the background and passes a non-empty id to chamarConexaoServidorRegistrationId,
 * which posts it to a server. Only a reply that is neither "erro" nor the no-internet text stores
 * the id in private preferences, together with the app's version code. getRegistrationIdShared
 * reads the id back, but returns an empty string when nothing is stored or when the stored version
 * code differs from the current one, so an app update makes the saved id count as absent.
 */
package br.com.bratevan.cbu2015.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import br.com.bratevan.cbu2015.bean.ConexaoServidor;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.LinkedHashMap;
import java.util.Map;

public class GCM {

    private static final String ID_REGISTRO = "registration_id";
    private static final String PROPERTY_APP_VERSION = "versao_app";

    // --- SHARED PREFERENCES ---
    public static SharedPreferences getPreferencias(Context contexto) {
        // The registration id, the saved push message lists and the badge count are all kept in
        // this one private file.
        return contexto.getSharedPreferences("preferencias_gcm", Context.MODE_PRIVATE);
    }

    public static String getRegistrationIdShared(Context contexto) {
        String id = "";
        String idLocal = getPreferencias(contexto).getString(ID_REGISTRO, "");
        if (idLocal != null && idLocal.length() == 0) {
            return id;
        }
        // Integer.MIN_VALUE as the default makes a missing version differ from any real positive
        // versionCode. For example, saved version 3 and current version 4 give a mismatch and an
        // empty result.
        int versaoRegistrada = getPreferencias(contexto).getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int versaoAtual = getAppVersion(contexto);
        if (versaoRegistrada != versaoAtual) {
            return id;
        } else {
            id = idLocal;
        }
        return id;
    }

    // Versão do app
    private static int getAppVersion(Context contexto) {
        try {
            PackageInfo packageInfo = contexto.getPackageManager().getPackageInfo(contexto.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static void salvarRegistrationId(Context contexto, String id) {
        final SharedPreferences prefs = getPreferencias(contexto);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(ID_REGISTRO, id);
        editor.putInt(PROPERTY_APP_VERSION, getAppVersion(contexto));
        editor.apply();
    }

    public static void registrarRegistrationId(final Context contexto, final String numeroProjeto) {
        AsyncTask<Void,Void,String> tarefa = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(contexto);
                String id = "";
                try {
                    // register() blocks on the network, which is why it runs in doInBackground.
                    // Any exception leaves id as "".
                    id = gcm.register(numeroProjeto);
                } catch (Exception ex) {
                    // falha no registro: devolve id vazio
                }

                return id;
            }

            @Override
            protected void onPostExecute(String id) {
                // An empty id from a failed registration skips the server call, so nothing is
                // saved and the previously stored id is kept.
                if (id.length() != 0) {
                    chamarConexaoServidorRegistrationId(id,"insereOuAtualizaId",contexto);
                }
            }
        };
        // AsyncTask - executeOnExecutor para >= 3.0, execute para < 3.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //noinspection AndroidLintNewApi
            tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            tarefa.execute();
        }
    }

    private static void chamarConexaoServidorRegistrationId(String registrationId, String funcao, Context contexto) {
        final String id = registrationId;
        final String fxn = funcao;

        AsyncTask<Void,Void,String> taskGCM = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String url = "http://push.example/app/cbu2015/php/cbu2015_android_IDs.php";

                Map<String, Object> paramsHashMap = new LinkedHashMap<>();

                // The id currently stored, or "" if it is absent or stale, is sent with every
                // request, both for insert/update and for removal.
                paramsHashMap.put("registrationIdShared", getRegistrationIdShared(contexto));

                // Any funcao other than "insereOuAtualizaId" is sent as a removal without a new
                // id. This class only ever passes the insert value.
                if (fxn.equals("insereOuAtualizaId")) {
                    paramsHashMap.put("condicao", "insereOuAtualizaId");
                    paramsHashMap.put("registrationId", id);
                } else {
                    paramsHashMap.put("condicao", "removeId");
                }

                return ConexaoServidor.executaHttpPostParametros(url, paramsHashMap,contexto);    //resposta do servidor
            }

            @Override
            protected void onPostExecute(String resultadoServidor) {
                // Only these two reply strings count as failure. Any other reply saves the id with
                // the current version code. After a failure the old stored id stays in place and
                // is sent again as registrationIdShared.
                if (!resultadoServidor.equals("erro") && !resultadoServidor.equals("Você não está conectado à internet")) {
                    salvarRegistrationId(contexto, id); // salva nos SharedPreferences do App
                }
            }
        };

        // AsyncTask - executeOnExecutor para >= 3.0, execute para < 3.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //noinspection AndroidLintNewApi
            taskGCM.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            taskGCM.execute();
        }

    }


}
