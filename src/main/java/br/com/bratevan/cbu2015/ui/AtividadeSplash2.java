package br.com.bratevan.cbu2015.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import br.com.bratevan.cbu2015.R;

public class AtividadeSplash2 extends Activity {

    //Tempo de duração do splash
    private static int SPLASH_TIME_OUT = 3000;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atividade_splash2);

        try{
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Checar se já existe um usuário logado.
                Boolean logado = getSharedPreferences("UsuarioInfo", MODE_PRIVATE).getBoolean("logado", false);

                Class activity;

                if (logado)
                    activity = AtividadePrincipal.class;
                else
                    activity = AtividadeLoginInicial.class;

                //Go to next screen
                Intent i = new Intent(AtividadeSplash2.this, activity);
                startActivity(i);

                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
        }catch (Exception e){

        }
    }

    @Override
    protected void onDestroy() {
        //Saiu durante o splash: a próxima tela não abre mais
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
