/*
 * Runs the first login screen: it checks that e-mail and password are filled, posts them to the
 * server on a background task, parses the JSON reply on a second task and, on success, marks the
 * user as logged in, stores the user in the local database if new and opens the main screen in a
 * fresh task. While visible it also registers for push messages, clears a pending notification
 * badge and alerts the user about new notifications. The user's answer to that alert is kept in a
 * shared singleton flag, which the login path reads and resets when it builds the intent for the
 * main screen.
 */
package br.com.bratevan.cbu2015.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.AlertDialogSimples;
import br.com.bratevan.cbu2015.bean.ChecarGoogleService;
import br.com.bratevan.cbu2015.bean.ConexaoServidor;
import br.com.bratevan.cbu2015.bean.FecharTeclado;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.bean.Usuario;
import br.com.bratevan.cbu2015.dp.DBAdapter;
import br.com.bratevan.cbu2015.push.GCM;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AtividadeLoginInicial extends Activity implements View.OnFocusChangeListener, View.OnClickListener{

    //Widgets da tela:
    ImageView iv;
    EditText etSenha, etEmail;
    /**
     * Root of the layout; its height is compared with the root view's to guess whether the soft
     * keyboard is open.
     */
    View layoutMaster;
    Button btEntrar, btRecuperarSenha, btCadastrar;

    //acesso ao dp
    private DBAdapter datasource;

    //Flags
    private boolean receiverRegistrado;

    //Context
    private Context context;

    //GCM
    private String pushMsg= "";

    /**
     * Shows the notification notice, whose buttons record the choice in
     * MeuSingleton.instance.deLoginParaGcmFrag: Ok sets it true so the next successful login
     * passes "push_de_login" to the main screen, and Cancelar sets it false.
     */
    private void mostrarAlertaNotificacao() {
        new AlertDialog.Builder(context).setTitle("Aviso").
                setMessage("Você recebeu uma nova notificação. Faça seu login para visualizá-la.")

                // Setting Positive "Ok" Button
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MeuSingleton.instance.deLoginParaGcmFrag = true;
                        dialog.cancel();
                    }
                })

                        // Setting Negative "Cancelar" Button
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MeuSingleton.instance.deLoginParaGcmFrag = false;
                        dialog.cancel();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atividade_login_inicial);
        inicializarWidgets();
        // Fires on every layout pass; a height gap above 100 pixels between the root view and this
        // layout is treated as an open keyboard. Example: root 1920 and layout 1100 give 820, so
        // the logo is hidden to make room; a gap of 0 shows it again.
        layoutMaster.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = layoutMaster.getRootView().getHeight() - layoutMaster.getHeight();
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                    iv.setVisibility(View.GONE);
                }

                else{
                    iv.setVisibility(View.VISIBLE);
                    // Dropping focus once the keyboard is gone triggers onFocusChange, which hides
                    // the cursor of the field that had focus.
                    layoutMaster.clearFocus();
                }
            }
    });

        //Context
        context = this;

        //Instanciar banco de dados
        datasource = new DBAdapter(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen: with Play Services present it registers the push ID
        // and the receiver and, if messages are pending, clears the badge and shows the notice;
        // without them it only warns.
        SharedPreferences shared = GCM.getPreferencias(context);
        SharedPreferences.Editor editor = shared.edit();
        // The badge count is stored as text; an empty string means no count was saved and skips
        // the notification cancel below.
        String strBadge = shared.getString(getResources().getString(
                R.string.badge_gcm), "");

        if(new ChecarGoogleService().checaPlayServices(AtividadeLoginInicial.this))
        {
            GCM.registrarRegistrationId(context, "YOUR_GCM_SENDER_ID");//Registrar o ID do registro do GCM para ser capturado pelo servidor.

            //Registrar receiver
            registerReceiver(receiver, new IntentFilter(
                    "RECEIVER_QUE_VAI_RECEBER_ESTA_MSG"));
            receiverRegistrado = true;

            //Alerta de nova mensagem de notificação
            String strHaMsg = GCM.getPreferencias(context).getString(getResources().getString(R.string.gcm_ha_novas_mensagens), "");
            // Only the exact value "sim" counts as pending messages; null or any other text skips
            // the cleanup and the notice.
            if(strHaMsg != null && strHaMsg.equals("sim")){
                //Desativar icone de notificacao, se existir.
                if (strBadge.length() > 0 && Integer.parseInt(strBadge) > 0) {
                    ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(1234);
                }

                //Zerar o Badge
                try {
                    // The count is stored as "0" only when the launcher badge was actually reset;
                    // if ShortcutBadger throws, the stored count stays as it was.
                    ShortcutBadger.setBadge(getApplicationContext(), 0);
                    editor.putString(getResources().getString(R.string.badge_gcm), "0");
                } catch (ShortcutBadgeException e) {
                }
                // The first apply saves the badge count; the flag is then cleared so the notice is
                // not shown again on the next resume unless the flag is set to "sim" again.
                editor.apply();
                editor.putString(getResources().getString(R.string.gcm_ha_novas_mensagens), "");
                editor.apply();
                mostrarAlertaNotificacao();
            }
        }
        else
        {
            new AlertDialogSimples(AtividadeLoginInicial.this, "Alerta", "É necessário instalar o Google Play Services para receber nossas notificações.");
        }
    }

    /**
     * Shows the notice for a pushed message only when its text is non-null and differs from the
     * last one held in pushMsg, so the same text broadcast twice alerts once; pushMsg starts empty
     * and is replaced by each received text.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mensagem =
                    intent.getExtras().getString(getResources().getString(R.string.key_msg_gcm_php));
            if(!pushMsg.equals(mensagem) && mensagem != null){
                mostrarAlertaNotificacao();
            }
            pushMsg = mensagem;
        }
    };

    @Override
    protected void onDestroy() {
        // The flag prevents unregistering a receiver that was never registered, which is the case
        // when Play Services were missing on every resume.
        if(receiverRegistrado)
            unregisterReceiver(receiver);

        super.onDestroy();
    }

    /**
     * Binds the views and routes the focus changes of both edit texts and the clicks of all three
     * buttons to this activity's own handlers.
     */
    private void inicializarWidgets(){
        //Instanciar widgets
        iv = (ImageView)findViewById(R.id.ivLogoLogin);
        etSenha = (EditText)findViewById(R.id.etSenha);
        etSenha.setOnFocusChangeListener(this);
        etEmail = (EditText)findViewById(R.id.etEmail);
        etEmail.setOnFocusChangeListener(this);
        layoutMaster = findViewById(R.id.layoutMasterLogin);
        btEntrar = (Button)findViewById(R.id.btEntrar);
        btEntrar.setOnClickListener(this);
        btRecuperarSenha = (Button)findViewById(R.id.btRecuperarSenha);
        btRecuperarSenha.setOnClickListener(this);
        btCadastrar = (Button)findViewById(R.id.btCadastrar);
        btCadastrar.setOnClickListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        //Caso o edittext tenha ganho o foco, o cursor aparecerá
        //e, caso tenha perdido o foco, o cursor desaparecerá
        EditText et = (EditText)v;
        // The cast holds because only the two edit texts register this listener.
        et.setCursorVisible(hasFocus);
    }

    @Override
    public void onClick(View v) {
        // The other screens are started on top without finishing this one, so going back returns
        // here.
        if (v == btRecuperarSenha || v == btCadastrar) {

            Class activityClass;
            //Clicou em recuperar senha.
            if(v == btRecuperarSenha){
                activityClass = AtividadeLoginRecuperaSenha.class;
            }
            //Clicou em cadastrar.
            else{
                activityClass = AtividadeLoginCadastrar.class;
            }
            Intent myIntent = new Intent(this, activityClass);
            startActivity(myIntent);
        }else if( v == btEntrar){
            // Both fields must be non-empty; text made only of spaces counts as filled because
            // nothing is trimmed.
            if (etEmail.getText().toString().length()==0 || etSenha.getText().toString().length()==0){
                mostrarAlertDialog(1, "Atenção", "Preencha todos os campos.");
            }else{
                //Ligando a pesquisa no SQLite com o servidor
                manipularSQLiteLogin();
            }
        }
    }

    // LOGIN NO SQLITE
    private void manipularSQLiteLogin(){
        // The texts are read on the UI thread and captured as finals, since the background task
        // must not touch the views.
        final String strEmail = etEmail.getText().toString();
        final String strSenha = etSenha.getText().toString();

        final AsyncTask<Void, Void, String> tarefa1 = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String url = "https://www.app-server.example/app/cbu2015/php/cbu2015_visitantes.php";

                // LinkedHashMap keeps the parameters in insertion order when they are posted.
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("condicao", "buscaCadastroLogin");
                params.put("email", strEmail );
                params.put("senha", strSenha );

                // The reply is a plain string, either a sentinel such as "erro" or the JSON body,
                // and is handled in recebeuResultadosDoServidor on the UI thread.
                String resultadoServidor = ConexaoServidor.executaHttpPostParametros(url, params, getApplicationContext());
                return resultadoServidor;
            }

            @Override
            protected void onPostExecute(String resultadoServidor) {
                super.onPostExecute(resultadoServidor);
                recebeuResultadosDoServidor(resultadoServidor);
            }
        };

        // From API 11 on, plain execute runs tasks one after another on a single shared thread, so
        // the thread pool is named explicitly.
        if (Build.VERSION.SDK_INT >= 11){
            tarefa1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//for Honeycomb and newer...
        }
        else {
            tarefa1.execute();//for older versions...
        }
    }

    private void recebeuResultadosDoServidor(final String resultadoServidor) {
        // Two exact strings mean failure; every other reply is treated as a JSON array of users
        // and parsed on a second background task.
        switch (resultadoServidor){
            case "erro":
                mostrarAlertDialog(1, "Aviso", "A conexão com o servidor falhou.\nTente novamente.");
                break;
            case "Você não está conectado à internet":
                mostrarAlertDialog(2, "Sem acesso à internet", "Verifique sua conexão com a internet para o melhor aproveitamento " +
                        "do aplicativo.");
                break;
            default:
                final ArrayList<Usuario> listaUsuario = new ArrayList<Usuario>();

                final AsyncTask<Void, Void, ArrayList<Usuario>> tarefa2 = new AsyncTask<Void, Void, ArrayList<Usuario>>() {
                    @Override
                    protected ArrayList<Usuario> doInBackground(Void... voids) {
                        // Each element must have nome, email, telefone and id; a parse error stops
                        // the loop and keeps the users read so far, and a reply that is not an
                        // array leaves the list empty.
                        try {
                            JSONArray arr = new JSONArray(resultadoServidor);
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject jo = arr.getJSONObject(i);
                                Usuario usuario = new Usuario();
                                usuario.nome = jo.getString("nome");
                                usuario.email = jo.getString("email");
                                usuario.telefone = jo.getString("telefone");
                                usuario.senha = ""; //A senha não fica guardada no aparelho
                                usuario.id = jo.getString("id");
                                listaUsuario.add(usuario);
                            }
                        } catch (Exception e) {
                        }
                        return listaUsuario;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<Usuario> liUsuario) {
                        //Resposta sem usuário: login não confirmado
                        if (listaUsuario.isEmpty()) {
                            // An empty list, whether from an empty array or from a reply that
                            // failed to parse, is reported as a connection failure.
                            mostrarAlertDialog(1, "Aviso", "A conexão com o servidor falhou.\nTente novamente.");
                            return;
                        }

                        //Logado com sucesso!
                        //Gravar email
                        SharedPreferences settings = getSharedPreferences("UsuarioInfo", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // The logado flag in "UsuarioInfo" is what AtividadeSplash2 checks to open
                        // the main screen directly on later starts.
                        editor.putBoolean("logado", true);
                        editor.putString("emailLogin", etEmail.getText().toString());
                        editor.apply();

                        //Data Source
                        ArrayList<Usuario> lUsuarioBD = datasource.buscarTodosUsuarios();
                        // Only the first user of the reply is used; it is inserted into SQLite
                        // only when no stored user has exactly the same e-mail (case-sensitive
                        // equals), so repeated logins add no duplicate rows.
                        Usuario usuarioReq = listaUsuario.get(0);
                        boolean achou = false;

                        //Checagem se o usuario já existe no aplicativo
                        for(Usuario usuarioBD : lUsuarioBD){

                            if(usuarioReq.email.equals(usuarioBD.email)){
                                achou = true;
                                break;
                            }
                        }

                        if(!achou) {
                            //Adicionar no app
                            //Cadastrar no SQLite
                            datasource.inserirUsuario(usuarioReq);
                        }

                        //Depois entrar na tela principal
                        new FecharTeclado(AtividadeLoginInicial.this);

                        // Clearing the task removes this login screen from the back stack, so
                        // going back from the main screen does not return here.
                        Intent myIntent = new Intent(AtividadeLoginInicial.this, AtividadePrincipal.class);
                        //Limpar histórico de activities
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NEW_TASK);

                        //Se puxou a notificação estando no login.
                        if(MeuSingleton.instance.deLoginParaGcmFrag) {
                            // The flag is reset after use so only this login carries the extra.
                            myIntent.putExtra("push_de_login", "sim");
                            MeuSingleton.instance.deLoginParaGcmFrag = false;
                        }

                        startActivity(myIntent);
                    }
                };
                if (Build.VERSION.SDK_INT >= 11){
                    tarefa2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//for Honeycomb and newer...
                }
                else {
                    tarefa2.execute();//for older versions...
                }
            break;
        }
    }

    //Mostrar alertDialog
    private void mostrarAlertDialog(final int numeroTag, String titulo, String mensagem){
        // Shows a modal dialog that only Ok can close; numeroTag 4 also finishes the activity,
        // while tags 1 and 2, the only ones used in this class, just dismiss it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AtividadeLoginInicial.this);

        //Title
        alertDialog.setTitle(titulo);

        //Message
        alertDialog.setMessage(mensagem);

        //Icon
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

        //CANCELABLE(false)
        alertDialog.setCancelable(false);

        //Set Neutral Button
        alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.cancel();
                if(numeroTag == 4){
                    AtividadeLoginInicial.this.finish();
                }
            }
        });

        //creating alert
        alertDialog.create();

        //Showing alert message
        alertDialog.show();
    }
}
