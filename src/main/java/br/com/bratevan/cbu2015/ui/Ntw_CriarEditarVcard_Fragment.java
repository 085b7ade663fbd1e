/*
 * Edits and saves the user's own vcard: nine text fields, each with a tick button and a clear
 * button, are linked by tags 1 to 9 in Vcard order (nome, empresa, cargo, email, telefone,
 * celular, cidade, estado, pais). On creation the saved Vcard JSON under key "MyObject" in
 * preferences "preferencias_vcard" fills the fields, and each filled field is ticked. Ticking
 * keeps arrayCheckBoxFinal in step, and each field's watcher shows its clear button while it has
 * text. Choosing an options item checks that the first four fields are filled and the e-mail is
 * valid. It then saves only the ticked fields as JSON under the same key and pops the back stack.
 */
package br.com.bratevan.cbu2015.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.AlertDialogSimples;
import br.com.bratevan.cbu2015.bean.FecharTeclado;
import br.com.bratevan.cbu2015.bean.Vcard;

import com.google.gson.Gson;

import java.util.ArrayList;

public class Ntw_CriarEditarVcard_Fragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private Context context;
	/**
	 * Tick buttons in tag order, so index i holds the button with tag i + 1, matching
	 * arrayEditTexts and the campos array.
	 */
	private ArrayList<Button> arrayCheckBox;
	/**
	 * The ticked subset of arrayCheckBox, rebuilt in onClick on every tick tap and read when
	 * saving.
	 */
	private ArrayList<Button> arrayCheckBoxFinal;
	private ArrayList<EditText> arrayEditTexts;
	/**
	 * Clear buttons in tag order, searched by tag to find a field's clear button.
	 */
	private ArrayList<Button> arrayBtClear;
	private EditText etNome;
	private EditText etEmpresa;
	private EditText etCargo;
	private EditText etEmail;
	private EditText etTel;
	private EditText etCel;
	private EditText etCidade;
	private EditText etEstado;
	private EditText etPais;
	private Button cb2;
	private Button cb3;
	private Button cb4;
	private Button cb5;
	private Button cb6;
	private Button cb7;
	private Button cb8;
	private Button cb9;
	private Button btx1;
	private Button btx2;
	private Button btx3;
	private Button btx4;
	private Button btx5;
	private Button btx6;
	private Button btx7;
	private Button btx8;
	private Button btx9;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.ntw_criareditarvcard_fragment, container, false);
		setHasOptionsMenu(true);
		context = getActivity().getApplicationContext();

		// Created before the views are wired: the saved card's fields are ticked there.
		arrayCheckBoxFinal = new ArrayList<>();

		setarConteudosNaTela();

		return rootView;
	}

	private void setarConteudosNaTela() {

		// Tick buttons are locals here; after this method they are reached only through
		// arrayCheckBox.
		Button cb1 = (Button) rootView.findViewById(R.id.cbVcard1);
		cb1.setOnClickListener(this);
		Button cb2 = (Button) rootView.findViewById(R.id.cbVcard2);
		cb2.setOnClickListener(this);
		Button cb3 = (Button) rootView.findViewById(R.id.cbVcard3);
		cb3.setOnClickListener(this);
		Button cb4 = (Button) rootView.findViewById(R.id.cbVcard4);
		cb4.setOnClickListener(this);
		Button cb5 = (Button) rootView.findViewById(R.id.cbVcard5);
		cb5.setOnClickListener(this);
		Button cb6 = (Button) rootView.findViewById(R.id.cbVcard6);
		cb6.setOnClickListener(this);
		Button cb7 = (Button) rootView.findViewById(R.id.cbVcard7);
		cb7.setOnClickListener(this);
		Button cb8 = (Button) rootView.findViewById(R.id.cbVcard8);
		cb8.setOnClickListener(this);
		Button cb9 = (Button) rootView.findViewById(R.id.cbVcard9);
		cb9.setOnClickListener(this);

		// Tick buttons, clear buttons and fields share tag values 1 to 9, and every lookup in this
		// class matches them by tag.
		cb1.setTag(1);
		cb2.setTag(2);
		cb3.setTag(3);
		cb4.setTag(4);
		cb5.setTag(5);
		cb6.setTag(6);
		cb7.setTag(7);
		cb8.setTag(8);
		cb9.setTag(9);

		arrayCheckBox = new ArrayList<>();

		arrayCheckBox.add(cb1);
		arrayCheckBox.add(cb2);
		arrayCheckBox.add(cb3);
		arrayCheckBox.add(cb4);
		arrayCheckBox.add(cb5);
		arrayCheckBox.add(cb6);
		arrayCheckBox.add(cb7);
		arrayCheckBox.add(cb8);
		arrayCheckBox.add(cb9);

		// Clear buttons are kept in fields because onClick tells them apart from tick buttons by
		// identity, as tags alone can't.
		btx1 = (Button) rootView.findViewById(R.id.btXVcard1);
		btx1.setOnClickListener(this);
		btx2 = (Button) rootView.findViewById(R.id.btXVcard2);
		btx2.setOnClickListener(this);
		btx3 = (Button) rootView.findViewById(R.id.btXVcard3);
		btx3.setOnClickListener(this);
		btx4 = (Button) rootView.findViewById(R.id.btXVcard4);
		btx4.setOnClickListener(this);
		btx5 = (Button) rootView.findViewById(R.id.btXVcard5);
		btx5.setOnClickListener(this);
		btx6 = (Button) rootView.findViewById(R.id.btXVcard6);
		btx6.setOnClickListener(this);
		btx7 = (Button) rootView.findViewById(R.id.btXVcard7);
		btx7.setOnClickListener(this);
		btx8 = (Button) rootView.findViewById(R.id.btXVcard8);
		btx8.setOnClickListener(this);
		btx9 = (Button) rootView.findViewById(R.id.btXVcard9);
		btx9.setOnClickListener(this);

		btx1.setTag(1);
		btx2.setTag(2);
		btx3.setTag(3);
		btx4.setTag(4);
		btx5.setTag(5);
		btx6.setTag(6);
		btx7.setTag(7);
		btx8.setTag(8);
		btx9.setTag(9);

		arrayBtClear = new ArrayList<>();

		arrayBtClear.add(btx1);
		arrayBtClear.add(btx2);
		arrayBtClear.add(btx3);
		arrayBtClear.add(btx4);
		arrayBtClear.add(btx5);
		arrayBtClear.add(btx6);
		arrayBtClear.add(btx7);
		arrayBtClear.add(btx8);
		arrayBtClear.add(btx9);

		etNome = (EditText) rootView.findViewById(R.id.etVcard1);
		// Each field gets its own watcher, which toggles the clear button whose tag matches the
		// field.
		etNome.addTextChangedListener(new GenericTextWatcher(etNome));
		etEmpresa = (EditText) rootView.findViewById(R.id.etVcard2);
		etEmpresa.addTextChangedListener(new GenericTextWatcher(etEmpresa));
		etCargo = (EditText) rootView.findViewById(R.id.etVcard3);
		etCargo.addTextChangedListener(new GenericTextWatcher(etCargo));
		etEmail = (EditText) rootView.findViewById(R.id.etVcard4);
		etEmail.addTextChangedListener(new GenericTextWatcher(etEmail));
		etTel = (EditText) rootView.findViewById(R.id.etVcard5);
		etTel.addTextChangedListener(new GenericTextWatcher(etTel));
		etCel = (EditText) rootView.findViewById(R.id.etVcard6);
		etCel.addTextChangedListener(new GenericTextWatcher(etCel));
		etCidade = (EditText) rootView.findViewById(R.id.etVcard7);
		etCidade.addTextChangedListener(new GenericTextWatcher(etCidade));
		etEstado = (EditText) rootView.findViewById(R.id.etVcard8);
		etEstado.addTextChangedListener(new GenericTextWatcher(etEstado));
		etPais = (EditText) rootView.findViewById(R.id.etVcard9);
		etPais.addTextChangedListener(new GenericTextWatcher(etPais));

		// The tags must be set before any text is set: the watcher reads the field's tag on each
		// change, and the saved text is filled in below.
		etNome.setTag(1);
		etEmpresa.setTag(2);
		etCargo.setTag(3);
		etEmail.setTag(4);
		etTel.setTag(5);
		etCel.setTag(6);
		etCidade.setTag(7);
		etEstado.setTag(8);
		etPais.setTag(9);

		arrayEditTexts = new ArrayList<>();

		arrayEditTexts.add(etNome);
		arrayEditTexts.add(etEmpresa);
		arrayEditTexts.add(etCargo);
		arrayEditTexts.add(etEmail);
		arrayEditTexts.add(etTel);
		arrayEditTexts.add(etCel);
		arrayEditTexts.add(etCidade);
		arrayEditTexts.add(etEstado);
		arrayEditTexts.add(etPais);

		// The saved card fills its fields and ticks each field it holds (only ticked ones are saved).
		Vcard salvo = new Gson().fromJson(context.getSharedPreferences("preferencias_vcard", Context.MODE_PRIVATE).getString("MyObject", "{}"), Vcard.class);
		// Ordered as tags 1 to 9, so campos[i] belongs to arrayEditTexts.get(i) and
		// arrayCheckBox.get(i).
		String[] campos = {salvo.nome, salvo.empresa, salvo.cargo, salvo.email, salvo.telefone, salvo.celular, salvo.cidade, salvo.estado, salvo.pais};
		for (int i = 0; i < campos.length; i++) {
			if (campos[i] != null) {
				arrayEditTexts.get(i).setText(campos[i]);
				// performClick runs onClick, which flips the box's selection and rebuilds
				// arrayCheckBoxFinal. A saved nome and email thus tick boxes 1 and 4, giving [cb1,
				// cb4]. setText also fires the watcher, showing those clear buttons.
				arrayCheckBox.get(i).performClick();
			}
		}

		// Sets each clear button from its field's current text, using the same rule as
		// GenericTextWatcher: shown while the field has text, hidden while it is empty.
		for (EditText linhaEt : arrayEditTexts){

			for (Button linhaBt : arrayBtClear){

				if ((int) linhaEt.getTag() == (int) linhaBt.getTag()){

					if (linhaEt.getText().length() == 0){

						linhaBt.setVisibility(View.INVISIBLE);

					}else{

						linhaBt.setVisibility(View.VISIBLE);

					}
					// Each tag occurs once among the clear buttons, so the search stops at the
					// first match.
					break;
				}
			}

		}



	}


	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Hides every item the activity added, then shows only the item at index 5. The menu must
		// have at least six items, or getItem(5) throws.
		for (int i=0; i<menu.size();i++)
			menu.getItem(i).setVisible(false);
		menu.getItem(5).setVisible(true);
	}


	private boolean isEmailValid(CharSequence target) {
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Runs for whichever item is selected. Fields 1 to 4 are required even when their boxes
		// are unticked, so they are checked whether or not they will be saved.
		if (etNome.getText().length() == 0 || etEmpresa.getText().length() == 0 ||
				etCargo.getText().length() == 0 || etEmail.getText().length() == 0){

			new AlertDialogSimples(getActivity(), "Atenção", "Preencha todos os campos obrigatórios");

		}else if (!isEmailValid(etEmail.getText())){

			new AlertDialogSimples(getActivity(), "Atenção", "E-mail inválido");

		}else {

			Vcard infosVcard = new Vcard();

			// Only ticked fields are copied into infosVcard, so an unticked field's text is not
			// saved. With boxes 1 and 4 ticked, only nome and email are set.
			for (Button linhaCb : arrayCheckBoxFinal){

				for (EditText linhaEt : arrayEditTexts){

					if ((int) linhaEt.getTag() == (int) linhaCb.getTag()){

						switch ((int) linhaCb.getTag()){


							case 1:
								infosVcard.nome = linhaEt.getText().toString();
								break;

							case 2:
								infosVcard.empresa = linhaEt.getText().toString();
								break;
							case 3:
								infosVcard.cargo = linhaEt.getText().toString();
								break;
							case 4:
								infosVcard.email = linhaEt.getText().toString();
								break;
							case 5:
								infosVcard.telefone = linhaEt.getText().toString();
								break;
							case 6:
								infosVcard.celular = linhaEt.getText().toString();
								break;
							case 7:
								infosVcard.cidade = linhaEt.getText().toString();
								break;
							case 8:
								infosVcard.estado = linhaEt.getText().toString();
								break;
							case 9:
								infosVcard.pais = linhaEt.getText().toString();
								break;

							default:
								break;

						}

					}

				}

			}

			// Salvando no SharedPreferences
			SharedPreferences prefs = context.getSharedPreferences("preferencias_vcard", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			Gson gson = new Gson();
			String json = gson.toJson(infosVcard);
			editor.putString("MyObject", json);
			// apply writes in the background, under the same file and key that
			// setarConteudosNaTela reads.
			editor.apply();

			// Voltar para tela anterior e fechar teclado
			getActivity().getSupportFragmentManager().popBackStack();
			FecharTeclado fecharTeclado = new FecharTeclado(getActivity());


		}


		// The superclass result is returned on both the error and the save path.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		// Compared by identity, because tick buttons carry the same tag values as clear buttons.
		if (v == btx1 || v == btx2 || v == btx3 || v == btx4 || v == btx5 ||
				v == btx6 || v == btx7 || v == btx8 || v == btx9){

			clearListener(v);

		}else {

			// A tap ticks or unticks the box; the list is then rebuilt from the ticked boxes.
			v.setSelected(!v.isSelected());
			// Rebuilt by walking arrayCheckBox, so arrayCheckBoxFinal stays in tag order whatever
			// order the boxes were tapped in.
			arrayCheckBoxFinal.clear();
			for (Button btcb : arrayCheckBox){

				if (btcb.isSelected()){

					arrayCheckBoxFinal.add(btcb);

				}

			}

		}

	}

	/**
	 * Empties the field whose tag matches the clear button. The text change fires that field's
	 * watcher, which then hides the button.
	 */
	private void clearListener(View v) {

		for (EditText linhaEt : arrayEditTexts){

			if ((int) linhaEt.getTag() == (int) v.getTag()){

				linhaEt.setText("");

				break;

			}

		}

	}

	/**
	 * One watcher per field; only afterTextChanged acts, setting the clear button with the field's
	 * tag to visible while there is text and invisible while the field is empty.
	 */
	private class GenericTextWatcher implements TextWatcher {

		private View view;

		private GenericTextWatcher(View view) {

			this.view = view;

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {

			for (Button linhaBt : arrayBtClear){

				// The field's tag is read on every change, so a change made before setTag would
				// find no tag to compare.
				if ((int) view.getTag() == (int) linhaBt.getTag()){

					if (editable.toString().length() == 0){

						linhaBt.setVisibility(View.INVISIBLE);

					}else{

						linhaBt.setVisibility(View.VISIBLE);

					}

					break;

				}

			}

		}
	}
}
