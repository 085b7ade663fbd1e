/*
 * Collects a feedback text and an e-mail and posts them to a server script. Typing in lineEditText
 * updates mostrarOK, which onPrepareOptionsMenu uses to either leave one action item visible or
 * clear the menu. Choosing an item validates the e-mail, checks connectivity and sends the app
 * name, text and e-mail on an AsyncTask, then shows a dialog chosen by the reply string. The
 * toolbar is recoloured in onCreateView, and onDestroy restores the app's colours.
 */
package br.com.bratevan.cbu2015.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.AlertDialogSimples;
import br.com.bratevan.cbu2015.bean.ConexaoInternet;
import br.com.bratevan.cbu2015.bean.ConexaoServidor;
import br.com.bratevan.cbu2015.bean.FecharTeclado;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp;
import br.com.bratevan.cbu2015.model.LineEditText;

import com.google.android.gms.analytics.Tracker;

import java.util.LinkedHashMap;
import java.util.Map;

public class NeopixFeedback_Fragment extends Fragment implements TextWatcher {

	private Context context;
	private LineEditText lineEditText;
	private EditText etEmail;
	/**
	 * True only while the feedback text is non-empty and differs from the placeholder string; it
	 * decides which menu is shown.
	 */
	private Boolean mostrarOK;
	/**
	 * Held so onDestroy can reset the toolbar colours.
	 */
	private AtividadePrincipal aP;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.neopixfeedback_fragment,
				container, false);

		setHasOptionsMenu(true);
		context = getActivity().getApplicationContext();

		aP = (AtividadePrincipal) getActivity();
		aP.mDrawerToggle.setDrawerIndicatorEnabled(false);
		aP.setTitle("FEEDBACK");
		aP.toolbar.setBackgroundColor(Color.parseColor("#582B75"));
		aP.toolbar.setTitleTextColor(Color.parseColor("#E55433"));

		// Get tracker.
		Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

		// Set screen name.
		String telaGoogleAnalytics = "FEEDBACK";
		t.setScreenName(telaGoogleAnalytics.toUpperCase());

		lineEditText = (LineEditText) rootView.findViewById(R.id.feedback);
		lineEditText.addTextChangedListener(this);

		etEmail = (EditText) rootView.findViewById(R.id.etEmailFeedback);
		// Starts false, so the first menu pass clears the menu until text is typed.
		mostrarOK = false;
		
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	
		// Hides the keyboard and restores the toolbar colours that onCreateView changed.
		new FecharTeclado(getActivity());
		aP.toolbar.setBackgroundColor(getColor(context, R.color.corBarra));
		aP.toolbar.setTitleTextColor(getColor(context, R.color.branco));
	}

	/**
	 * Uses ContextCompat.getColor from API 23 (M) on, and Resources.getColor(int) below it; both
	 * resolve the same colour resource id.
	 */
	public static final int getColor(Context context, int id) {
		final int version = Build.VERSION.SDK_INT;
		if (version >= Build.VERSION_CODES.M) {
			return ContextCompat.getColor(context, id);
		} else { 
			return context.getResources().getColor(id);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// With text present, every item except index 5 is hidden, so at least six items must exist
		// for one to stay visible; otherwise the whole menu is emptied.
		if (mostrarOK) {
			// Ocultar todos os menus
			for (int i = 0; i < menu.size(); i++) {
				if (i != 5) {
					menu.getItem(i).setVisible(false);
				}
			}
		} else {
			menu.clear();
		}
	}

	public final static boolean isValidEmail(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Any selected item starts the send; the feedback text is not checked here, only through
		// mostrarOK deciding whether an item is visible at all.
		if (etEmail.getText().length() == 0) {
			new AlertDialogSimples(getActivity(), "Atenção",
					"Preencha o campo de e-mail");

		} else if (!isValidEmail(etEmail.getText())) {
			new AlertDialogSimples(getActivity(), "Atenção", "E-mail inválido");

		} else {
			final String textoFeedback = lineEditText.getText().toString();
			final String email = etEmail.getText().toString();

			new FecharTeclado(getActivity());

			// Checked before starting the task so an offline device gets a dialog without making a
			// request.
			if (new ConexaoInternet().isOnline(context)) {

				AsyncTask<Void, Void, String> tarefa1 = new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... arg0) {

						String FILE_NAME = "app_feedback.php";
						String url = "http://www.feedback-host.example/app/config/"
								+ FILE_NAME;

						// LinkedHashMap keeps the parameters in insertion order: app, feedback,
						// email.
						Map<String, Object> params = new LinkedHashMap<String, Object>();
						params.put("app", context.getResources().getString(
								R.string.app_name));
						params.put("feedback", textoFeedback);
						params.put("email", email);

						return ConexaoServidor.executaHttpPostParametros(url,
								params, context);
					}

					@Override
					protected void onPostExecute(String resultadoServidor) {
						super.onPostExecute(resultadoServidor);

						// The user left the screen while the feedback was sent: nowhere to show the reply.
						if (getActivity() == null) return;

						String titulo;
						String msg;

						// Only the exact reply "feedback inserido" counts as success; "erro" and
						// the offline message get their own text, and any other reply shows the
						// "Aviso" dialog with an empty message.
						if (resultadoServidor.equals("feedback inserido")) {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									getActivity());
							alertDialog
									.setMessage("Agradecemos sua participação!");
							alertDialog.setTitle("Feedback enviado");
							alertDialog
									.setIcon(android.R.drawable.ic_dialog_alert);
							alertDialog.setNeutralButton("Fechar",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialogInterface, int which) {

											// The "feedback" entry itself is popped as well,
											// leaving this screen.
											getActivity()
													.getSupportFragmentManager()
													.popBackStack("feedback", FragmentManager.POP_BACK_STACK_INCLUSIVE);

										}
									});
							alertDialog.create();
							alertDialog.show();
						} else {
							titulo = "Aviso";
							msg = "";

							if (resultadoServidor.equals("erro")) {
								msg = "Falha na conexão com o servidor.\nTente novamente";

							} else if (resultadoServidor
									.equals("Você não está conectado à internet")) {
								msg = "Não há conexão com a internet.\nVerifique sua conexão e tente novamente.";
							}

							new AlertDialogSimples(getActivity(), titulo, msg);

						}

					}
				}; // AsyncTask

				// From Honeycomb on, execute() runs tasks one at a time, so the thread pool lets
				// this task run alongside other tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					tarefa1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					tarefa1.execute();

			} else {
				// NAO esta conectado a internet
				new AlertDialogSimples(getActivity(), "Sem acesso à internet",
						"Verifique sua conexão com a internet para o melhor aproveitamento do aplicativo");

			}

		}

		// Returns the superclass result, so the item is not reported as consumed here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Turning the flag off and back on makes the host invalidate its options menu, so
		// onPrepareOptionsMenu runs again with the new mostrarOK.
		setHasOptionsMenu(false);
		if ((lineEditText.getText().length() > 0)
				&& !lineEditText.getText().toString().equals(
						getResources().getString(R.string.placeholderFeedback))) {
			mostrarOK = true;
		} else {
			mostrarOK = false;
		}
		setHasOptionsMenu(true);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}// class
