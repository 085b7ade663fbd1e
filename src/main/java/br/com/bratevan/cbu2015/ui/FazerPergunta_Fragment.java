/*
 * Lets the user type a question about one program item and send it to the server. onCreateView
 * reads the Programa from the "prg" argument and shows its subtitle and sub-time when subtitulo is
 * non-empty, otherwise its title and time. It also installs a layout listener that hides the
 * header and the send button while the layout is shorter than its first measured height.
 * enviarPergunta finds the user id by matching the email saved in the "UsuarioInfo" preferences
 * against users in the local database, then posts the question from an AsyncTask and shows a
 * thank-you or error dialog based on the reply text.
 */
package br.com.bratevan.cbu2015.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.AlertDialogSimples;
import br.com.bratevan.cbu2015.bean.ConexaoServidor;
import br.com.bratevan.cbu2015.bean.FecharTeclado;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp;
import br.com.bratevan.cbu2015.bean.Programa;
import br.com.bratevan.cbu2015.bean.Usuario;
import br.com.bratevan.cbu2015.dp.DBAdapter;
import br.com.bratevan.cbu2015.model.LineEditText;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FazerPergunta_Fragment extends Fragment {

	private Context context;
	private LineEditText lineEditText;
	private Programa programa;
	private DBAdapter datasource;
	private AtividadePrincipal aP;
	private RelativeLayout layoutTopo, layoutMaster;
	private ViewTreeObserver.OnGlobalLayoutListener ouvinteLayout;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fazer_pergunta_fragment, container, false);

		setHasOptionsMenu(true);

		context = getActivity().getApplicationContext();

		aP = (AtividadePrincipal) getActivity();
		aP.mDrawerToggle.setDrawerIndicatorEnabled(false);
		aP.setTitle("FAZER PERGUNTA");

		Tracker mTracker = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		// The screen name is set on the tracker here, but this method does not send a hit.
		mTracker.setScreenName("FAZER PERGUNTA");

		datasource = new DBAdapter(context);

		//Pegando os valores do bundle referente à programação escolhida
		if (getArguments().getParcelable("prg") != null) {
			programa = getArguments().getParcelable("prg");
		}

		//Inicializo os textView referente aos horários e aos textos principais do programa.
		TextView tvhorario = (TextView) rootView.findViewById(R.id.tvHorario);
		TextView tvtitulo = (TextView) rootView.findViewById(R.id.tvTitulo);

		String titulo, horario;

		// A non-empty subtitle takes priority, and its own time (subhorario) is shown with it.
		if ( programa.subtitulo.length() > 0 ) {
			titulo = programa.subtitulo;
			horario = programa.subhorario;
		}
		else {
			titulo = programa.titulo;
			horario = programa.horario;
		}

		tvhorario.setText(horario);
		tvtitulo.setText(titulo);

		lineEditText = (LineEditText) rootView.findViewById(R.id.editTextPergunta);

		final Button enviar = (Button) rootView.findViewById(R.id.btEnviarPergunta);

		enviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enviarPergunta();
			}
		});

		layoutTopo = (RelativeLayout) rootView.findViewById(R.id.layoutTopo);

		layoutMaster = (RelativeLayout) rootView.findViewById(R.id.layoutMasterPergunta);

		// A one-element array lets the anonymous listener change the captured starting height,
		// since captured locals must be final.
		final int[] alturainicial = {0};

		//Escondo o topo e o botão enviar quando a altura do layout diminui (teclado aberto)
		ouvinteLayout = new ViewTreeObserver.OnGlobalLayoutListener() {

			// The first layout records the starting height. Later layouts compare against it: for
			// example, with a start of 1200 px, a keyboard that shrinks the layout to 700 hides
			// the header and button, and a return to 1200 shows them again.
			public void onGlobalLayout() {
				int altura = layoutMaster.getHeight();
				if ( (alturainicial[0] != 0) && (altura < alturainicial[0]) ) {
					layoutTopo.setVisibility(View.GONE);
					enviar.setVisibility(View.GONE);
				}
				else {
					layoutTopo.setVisibility(View.VISIBLE);
					enviar.setVisibility(View.VISIBLE);
				}
				// The starting height is recorded only once, so it stays the reference for later
				// layouts.
				if (alturainicial[0] == 0)
					alturainicial[0] = layoutMaster.getHeight();
			}
		};
		layoutMaster.getViewTreeObserver().addOnGlobalLayoutListener(ouvinteLayout);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The listener sits on the window's observer, which outlives this screen's views.
		layoutMaster.getViewTreeObserver().removeGlobalOnLayoutListener(ouvinteLayout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		FecharTeclado fecharTeclado = new FecharTeclado(getActivity());

	}

	public void onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);

		// Clears every action item so this screen shows no menu options.
		menu.clear();

	}

	private void enviarPergunta() {

		final String pergunta = lineEditText.getText().toString();
		// Stays "" when no stored user has the saved email, and is sent that way.
		String iduser = "";

		// Only a completely empty text is rejected; text that is only whitespace is still sent.
		if (pergunta.length() == 0) {
			AlertDialogSimples alertDialog = new AlertDialogSimples(getActivity(),"Atenção","Digite sua pergunta.");
		}
		else {

			ArrayList<Usuario> lUsuarioBD = new ArrayList<Usuario>();
			lUsuarioBD = datasource.buscarTodosUsuarios();

			//Buscando email do shared preference para encontrar o id do usuário
			SharedPreferences sharedPreferences = context.getSharedPreferences("UsuarioInfo", Context.MODE_PRIVATE);
			String email = sharedPreferences.getString("emailLogin", "");

			// The first user whose email equals the saved login email supplies the id.
			for (Usuario usuarioBD : lUsuarioBD) {
				if ( email.equals(usuarioBD.email) ){
					iduser = usuarioBD.id;
					break;
				}
			}

			//  Criação da tarefa assíncrona para enviar a pergunta ao servidor
			final String finalIduser = iduser;
			AsyncTask<Void, Void, String> tarefa1 = new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... voids) {

					String url = "http://www.servidor-app.example/app/cbu2015/php/cbu2015_pergunta.php";
					// Parâmetros enviados ao servidor
					Map<String, Object> params = new LinkedHashMap<>();
					// Parameters are sent in insertion order; "condicao" set to "inserir" asks the
					// server script to insert the question.
					params.put("atividade_id", programa.id);
					params.put("user_id", finalIduser);
					params.put("pergunta", pergunta);
					params.put("condicao", "inserir");

					// Envia os dados para o servidor, transforma-o em string e o retorna
					return ConexaoServidor.executaHttpPostParametros(url, params, context);
				}

				protected void onPostExecute(String resultadoServidor) {

					super.onPostExecute(resultadoServidor);

					// The user left the screen while the question was sent: nowhere to show the reply.
					if (getActivity() == null) return;

					// The reply is compared as an exact string; "pergunta enviada" is the only one
					// treated as success.
					if (resultadoServidor.equals("pergunta enviada")) {

						AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
						alertDialog.setMessage("Agradecemos sua participação.");
						alertDialog.setTitle("Pergunta enviada");
						alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
						alertDialog.setNeutralButton("Fechar", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Closing the success dialog pops the back stack up to and
								// including the entry named "fazerpergunta".
								getActivity().getSupportFragmentManager().popBackStack("fazerpergunta", FragmentManager.POP_BACK_STACK_INCLUSIVE);
							}
						});
						alertDialog.create();
						alertDialog.show();

					}
					else {

						String titulo = "Aviso";

						// Any reply other than the two known error texts leaves the message empty,
						// so the notice shows only its title.
						String msg = "";
						if (resultadoServidor.equals("erro")) {
							msg = "Falha na conexão com o servidor." + "\n" + "Tente novamente";
						}// Se o resultado do servidor for no sentido de q estou desconectado...
						else if (resultadoServidor.equals("Você não está conectado à internet")) {
							msg = "Não há conexão com a internet." + "\n" + "Verifique sua conexão e tente novamente.";
						}

						AlertDialogSimples alertDialog = new AlertDialogSimples(getActivity(), titulo, msg);

					}
				}
			};

			// Executar tarefa assincrona...
			// Comando adaptado para versões diferentes da api
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// From Honeycomb on, execute() runs tasks one at a time, so the thread pool
				// executor is used to let this task run in parallel with other tasks.
				tarefa1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				tarefa1.execute();
			}

		}
	}

}
