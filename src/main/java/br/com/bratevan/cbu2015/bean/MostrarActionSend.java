package br.com.bratevan.cbu2015.bean;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the system chooser to share a text. The flag in MeuSingleton tells
 * AtividadePrincipal.onResume that the return from sharing must not reload the data.
 */
public class MostrarActionSend {

	public MostrarActionSend(Activity activity, String texto) {
		Intent envio = new Intent(Intent.ACTION_SEND);
		envio.setType("text/plain");
		envio.putExtra(Intent.EXTRA_TEXT, texto);
		MeuSingleton.instance.chamouMostrarActionSend = true;
		activity.startActivity(Intent.createChooser(envio, "Compartilhar via"));
	}

}
