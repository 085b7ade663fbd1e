/*
 * Registration screen that collects a name, e-mail, password and phone number, checks them and
 * posts them to a server. Tapping the button first checks that no field is empty, then checks the
 * e-mail pattern and the password length. Only after that are the values read and sent on an
 * AsyncTask, and the reply string chooses one alert dialog; the success dialog closes the screen.
 * While the user types, the phone field is shaped into "(country) (area) " using codigoPais,
 * codigoArea and tamanhoInicialTelefone, which the focus, key and text listeners share.
 */
package br.com.bratevan.cbu2015.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.ConexaoServidor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AtividadeLoginCadastrar extends Activity implements View.OnFocusChangeListener, View.OnClickListener, TextWatcher{

	EditText etNome;
	EditText etEmail;
	EditText etSenha;
	EditText etTelefone;
	/**
	 * Fields checked for emptiness in onClick, in the order they were added.
	 */
	ArrayList<EditText> arrayListET;
	View layoutMaster;
	Button btCadastrar;
	/**
	 * Area digits typed so far. It is filled at lengths 5 and 6 and cleared once it has been
	 * written into the phone text.
	 */
	String codigoArea;
	/**
	 * Country code shown in the first parentheses: "55" when an empty field gains focus, or the
	 * two digits typed into a field recorded as empty.
	 */
	String codigoPais;
	/**
	 * Phone text length last recorded on a focus change or a DEL key event. The formatting in
	 * onTextChanged runs only while this value is at most 4.
	 */
	int tamanhoInicialTelefone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atividade_login_cadastrar);

		inicializarWidgets();
		layoutMaster.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// When the root height minus the layout height is below 100 pixels, focus is
				// cleared, which also hides the cursor through onFocusChange.
				int heightDiff = layoutMaster.getRootView().getHeight() - layoutMaster.getHeight();
				if(heightDiff < 100){
					layoutMaster.clearFocus();
				}
			} } );
		codigoArea = "";
	}

	private void inicializarWidgets() {
		arrayListET = new ArrayList<EditText>(); 

		etNome = (EditText) findViewById(R.id.etNomeC);
		etNome.setOnFocusChangeListener(this);
		arrayListET.add(etNome);

		etEmail = (EditText) findViewById(R.id.etEmailC);
		etEmail.setOnFocusChangeListener(this);
		arrayListET.add(etEmail);

		etSenha = (EditText) findViewById(R.id.etSenhaC);
		etSenha.setOnFocusChangeListener(this);
		arrayListET.add(etSenha);

		etTelefone= (EditText) findViewById(R.id.etTelefoneC);
		etTelefone.setOnFocusChangeListener(this);
		arrayListET.add(etTelefone);
		etTelefone.addTextChangedListener(this);
		etTelefone.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Records the length before the deletion is applied. Above 4 this pauses
				// formatting, so deleting back through "(55) (12) 3" leaves the remaining text as
				// it is.
				if(keyCode == KeyEvent.KEYCODE_DEL) {
					tamanhoInicialTelefone = etTelefone.getText().toString().length();
				}
				return false;
			}
		});

		layoutMaster = findViewById(R.id.layoutMasterCadastro);

		btCadastrar = (Button) findViewById(R.id.btCadastrar);
		btCadastrar.setOnClickListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		EditText et = (EditText) v;
		et.setCursorVisible(hasFocus);

		if (v == etTelefone) {
			int length = etTelefone.getText().toString().length();
			// An empty field that gains focus is prefilled with "(55)" and the cursor is placed at
			// its end. tamanhoInicialTelefone then becomes 4, which enables the formatting in
			// onTextChanged.
			if(length == 0 && hasFocus) {
				codigoPais = "55";
				etTelefone.setText("(55)");
				etTelefone.setSelection(etTelefone.getText().toString().length());
			}
			tamanhoInicialTelefone = etTelefone.getText().toString().length();
		}
	}


	@Override
	public void onClick(View v) {
		if (v == btCadastrar) {

			boolean seguirConfirmar = true;

			// Stops at the first empty field, so only one alert is shown.
			for (EditText editText : arrayListET) {
				if (editText.getText().toString().length() == 0) {
					seguirConfirmar = false;
					mostrarAlertDialog(5, "Atenção", "Preencha todos os campos obrigatórios.");
					break;
				} 
			}

			if (seguirConfirmar) {

				String mensagem = "";
				String titulo = "Campo inválido";

				if (!isValidEmail(etEmail.getText().toString())) {
					mensagem = "E-mail inválido.";
				}


				// The password must be 6 to 15 characters long, inclusive. For example, an invalid
				// e-mail together with a 4-character password gives both messages under the title
				// "Campos inválidos".
				if (etSenha.getText().toString().length() < 6 || etSenha.getText().toString().length() > 15) {
					if (mensagem.equals("")) {
						mensagem = "Senha inválida.\nSua senha deve conter de 6 a 15 caracteres.";
					} else {
						mensagem += "\nSenha inválida. Sua senha deve conter de 6 a 15 caracteres.";
						titulo = "Campos inválidos";
					}
				}


				if (mensagem.length() > 0) {
					mostrarAlertDialog(6, titulo, mensagem);
					return;
				}
				
				manipularSQLiteVisitantes();
				
			}
			
		} 

	}

	private boolean isValidEmail(CharSequence target) {
		return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	private void manipularSQLiteVisitantes() {
		// The text is read here on the UI thread and passed in as final locals because
		// doInBackground runs on a worker thread.
		final String strEmail = etEmail.getText().toString();
		final String strSenha = etSenha.getText().toString();
		final String strNome = etNome.getText().toString();
		final String strTelefone = etTelefone.getText().toString();

		AsyncTask<Void, Void, String> tarefa1 = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String url = "https://www.app-servidor.example/app/cbu2015/php/cbu2015_visitantes.php";
				Map<String, Object> params2 = new LinkedHashMap<>();
				params2.put("condicao", "insereCadastro");
				params2.put("email", strEmail);
				params2.put("senha", strSenha);
				params2.put("nome", strNome);
				params2.put("telefone", strTelefone);

				String resultadoServidor = ConexaoServidor.executaHttpPostParametros(url, params2, getApplicationContext());
				return resultadoServidor;
			}

			@Override
			protected void onPostExecute(String resultadoServidor) {
				super.onPostExecute(resultadoServidor);
				// onPostExecute runs on the UI thread, so a dialog can be shown from here.
				recebeuResultadosDoServidor(resultadoServidor);
			}
		};

		// From API 11 the task runs on the thread pool instead of queueing behind other AsyncTasks
		// on the serial default executor.
		if(Build.VERSION.SDK_INT >= 11){
			tarefa1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			tarefa1.execute();
		}
	}

	private void recebeuResultadosDoServidor(String resultadoServidor) {
		// Replies other than these four strings show no dialog.
		switch (resultadoServidor) {
		case "erro":
			mostrarAlertDialog(1, "Aviso", "A conexão com o servidor falhou.\nTente novamente.");

			break;
		case "Você não está conectado à internet":
			mostrarAlertDialog(2, "Sem acesso à internet", "Verifique sua conexão com a internet para o melhor aproveitamento do aplicativo.");

			break;
		case "cadastro realizado":
			mostrarAlertDialog(3, "Aviso", "Cadastro realizado.");

			break;
		case "usuario ja existe":
			mostrarAlertDialog(4, "Atenção", "E-mail já cadastrado.");

			break;
		default:
			break;
		}
	}

	private void mostrarAlertDialog(final int numeroTag, String titulo, String mensagem) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(titulo);
		alertDialog.setMessage(mensagem);
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		// The dialog cannot be cancelled, so only Ok closes it; tag 3 (registration done) also
		// finishes the activity.
		alertDialog.setCancelable(false);
		alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (numeroTag == 3) {
					finish();
				}
			}
		});

		alertDialog.create();
		alertDialog.show();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int length = etTelefone.getText().toString().length();
		
		// Trace: after focus the text is "(55)" and this value is 4. Typing 1 gives "(55)1" with
		// length 5 and codigoArea "1". Typing 2 gives length 6 and codigoArea "12", and the text
		// is rewritten to "(55) (12) " with the cursor at the end. The setText calls re-enter this
		// method at length 4 or 10, where no branch applies.
		if (tamanhoInicialTelefone <= 4) {
			// Two digits typed into a field recorded as empty are wrapped in parentheses and kept
			// as the country code.
			if (tamanhoInicialTelefone == 0 && length == 2) {
				etTelefone.setText("("+s+")");
				codigoPais = String.valueOf(s);
				etTelefone.setSelection(etTelefone.getText().toString().length());
			} 
			if (length > 4 && length < 7) {
				Character lastChar = etTelefone.getText().toString().charAt(length-1);
				// the first area digit starts the code again, so a digit typed and deleted before is gone
				codigoArea = (length == 5 ? "" : codigoArea) + lastChar;
			} 
			if (length == 6) {
				etTelefone.setText("("+codigoPais+") ("+codigoArea+") ");
				etTelefone.setSelection(etTelefone.getText().toString().length());
				codigoArea = "";
			} 
		}
		
	}
	@Override
	public void afterTextChanged(Editable s) {
	}

}
