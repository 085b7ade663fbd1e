/*
 * Asks the server to e-mail a new password: the typed address is posted together with a table name
 * and a subject, logo and app name taken from resources, and the reply string picks which dialog
 * to show. A confirmed send closes the screen once the user taps Ok; every other outcome leaves it
 * open for another try.
 */
package br.com.bratevan.cbu2015.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.ConexaoServidor;

import java.util.LinkedHashMap;
import java.util.Map;

public class AtividadeLoginRecuperaSenha extends Activity implements View.OnFocusChangeListener, View.OnClickListener{

    //Widgets da tela:
    EditText etEmail;
    View layoutMaster;
    Button btEnviar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atividade_login_recupera_senha);
        inicializarWidgets();
        // A gap of 100 pixels or less between the root view and the layout means the keyboard is
        // closed, so focus is dropped; unlike the login screen there is no logo to hide.
        layoutMaster.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = layoutMaster.getRootView().getHeight() - layoutMaster.getHeight();
                if (heightDiff <= 100){
                    layoutMaster.clearFocus();
                }
            }
        });
    }

    private void inicializarWidgets(){
        //Instanciar widgets
        etEmail = (EditText)findViewById(R.id.etEmailS);
        etEmail.setOnFocusChangeListener(this);
        layoutMaster = findViewById(R.id.layoutMasterRS);
        btEnviar = (Button)findViewById(R.id.btEnviar);
        btEnviar.setOnClickListener(this);
    }

    /**
     * The cursor is only ever made visible here; losing focus leaves it as it was.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        //Caso o campo de e-mail tenha ganho o foco, o cursor aparecerá
        if(v == etEmail && hasFocus)
           etEmail.setCursorVisible(hasFocus);
    }

    @Override
    public void onClick(View v) {
        if (v == btEnviar) {
            // Tag 5 has no special handling, so this dialog just closes.
            if(etEmail.getText().toString().length() == 0){
                mostrarAlertDialog(5, "Atenção", "Digite o seu e-mail.");
            }else
                //Ligando a pesquisa no SQLite com o servidor
                manipularSQLiteEmailAutomatico();
        }
    }


    // PESQUISA O EMAIL NO SQLITE COM  O WEB SERVER
    private void manipularSQLiteEmailAutomatico(){
        // The text is read on the UI thread before the background task starts.
        final String strEmail = etEmail.getText().toString();

        final AsyncTask<Void, Void, String> tarefa1 = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                String url = "https://www.app-server.example/app/config/emailAutomatico.php";

                Map<String, Object> params = new LinkedHashMap<>();
                // Besides the typed address, every value posted is fixed text or a string
                // resource.
                params.put("tabela", "cbu2015_visitantes");
                params.put("email", strEmail);
                params.put("assunto", getResources().getString(R.string.assuntoEmail));
                params.put("logo", getResources().getString(R.string.logoEmail));
                params.put("nomeApp", getResources().getString(R.string.app_name));

                String resultadoServidor = ConexaoServidor.executaHttpPostParametros(url, params, getApplicationContext());
                return resultadoServidor;
            }

            @Override
            protected void onPostExecute(String resultadoServidor) {
                super.onPostExecute(resultadoServidor);
                recebeuResultadosDoServidor(resultadoServidor);
            }
        };

        // From API 11 on, plain execute would run the task serially on one shared thread, so the
        // thread pool is named explicitly.
        if (Build.VERSION.SDK_INT >= 11){
            tarefa1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);//for Honeycomb and newer...
        }
        else {
            tarefa1.execute();//for older versions...
        }
    }

    private void recebeuResultadosDoServidor(final String resultadoServidor) {
        // A reply outside these five strings shows no dialog at all; "Nao enviado" gets the same
        // message as a connection error.
        switch (resultadoServidor){
            case "erro":
                mostrarAlertDialog(1, "Aviso", "A conexão com o servidor falhou.\nTente novamente.");
                break;
            case "Você não está conectado à internet":
                mostrarAlertDialog(2, "Sem acesso à internet", "Verifique sua conexão com a internet para o melhor aproveitamento " +
                        "do aplicativo.");
                break;
            case "Nao encontrado":
                mostrarAlertDialog(3, "E-mail não encontrado", "Verifique se o mesmo está correto.");
                break;
            case "Nao enviado":
                mostrarAlertDialog(1, "Aviso", "A conexão com o servidor falhou.\nTente novamente.");
                break;
            case "Enviado":
                // Tag 4 makes the Ok button finish this activity, returning to the screen beneath,
                // which the login screen leaves in place when it opens this one.
                mostrarAlertDialog(4, "Senha enviada", "Uma nova senha foi enviada para sua caixa postal.");
                break;
        }
    }

    //Mostrar alertDialog
    private void mostrarAlertDialog(final int numeroTag, String titulo, String mensagem){
        // Not cancelable, so back or a tap outside cannot dismiss it; only Ok closes it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AtividadeLoginRecuperaSenha.this);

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
                    AtividadeLoginRecuperaSenha.this.finish();
                }
            }
        });

        //creating alert
        alertDialog.create();

        //Showing alert message
        alertDialog.show();
    }
}
