package br.com.bratevan.cbu2015.bean;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a dialog with a title, a message and an OK button.
 */
public class AlertDialogSimples {

	public AlertDialogSimples(Context context, String titulo, String mensagem) {
		new AlertDialog.Builder(context)
				.setTitle(titulo)
				.setMessage(mensagem)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setNeutralButton("OK", null)
				.show();
	}

}
