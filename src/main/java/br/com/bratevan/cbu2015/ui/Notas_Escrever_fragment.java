/*
 * Lets the user write, edit or delete a note tied to an exhibitor, a speaker, a program item or
 * the general "Outras notas" group, and saves it through DBAdapter. onCreateView reads the
 * fragment arguments to choose between editing an existing Nota and creating a new one, and sets
 * nomeExpAtiv and tipoNota from them. It also takes the current date and time, which every save
 * uses as the note's timestamp. A note is saved either from the save menu item or when the host
 * calls clicouBotaoVoltar on back navigation. Focus changes on the two fields decide which menu
 * items onPrepareOptionsMenu shows. LineEditText is an EditText that draws a rule under each text
 * line.
 */
package br.com.bratevan.cbu2015.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.AlertDialogSimples;
import br.com.bratevan.cbu2015.bean.Conteudo;
import br.com.bratevan.cbu2015.bean.Expositor;
import br.com.bratevan.cbu2015.bean.FecharTeclado;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp;
import br.com.bratevan.cbu2015.bean.Nota;
import br.com.bratevan.cbu2015.bean.Programa;
import br.com.bratevan.cbu2015.dp.DBAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Notas_Escrever_fragment extends Fragment implements View.OnFocusChangeListener {

	private View rootView;
	private Context context;
	private EditText etTitulo, etTexto;
	private Expositor expositor = null;
	private Programa programa = null;
	private Conteudo conteudo = null;
	private Nota nota = null;
	/**
	 * data and hora are taken once in onCreateView and passed to every insert or update, so a save
	 * records when the screen was opened, not when Save was pressed; nomeExpAtiv and tipoNota say
	 * which entity and group the note belongs to.
	 */
	private String nomeExpAtiv, data, hora, tipoNota;
	private DBAdapter datasource;
	/**
	 * Written by onFocusChange and read by onPrepareOptionsMenu to show menu item 4 while either
	 * text field has focus.
	 */
	private Boolean mostrarMenuItens = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.notas_escrever_fragment, container, false);
		context = getActivity().getApplicationContext();
		AtividadePrincipal aP = (AtividadePrincipal) getActivity();
		aP.mDrawerToggle.setDrawerIndicatorEnabled(false);
		// Needed so the fragment receives onPrepareOptionsMenu and onOptionsItemSelected calls.
		setHasOptionsMenu(true);
		((AtividadePrincipal) getActivity()).getSupportActionBar().setTitle("NOTAS");
		etTitulo = (EditText) rootView.findViewById(R.id.tituloNota);
		etTitulo.setOnFocusChangeListener(this);
		etTexto = (EditText) rootView.findViewById(R.id.textoNota);
		// setRawInputType changes the input type without replacing the key listener; the flag asks
		// the keyboard to show no suggestions.
		etTexto.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		etTexto.setOnFocusChangeListener(this);
		
		long msTime = System.currentTimeMillis();  
		Date date = new Date(msTime);  
		// The pattern is day, full month name, four-digit year, with a 24-hour time;
		// Notas_fragment parses the two values back with "dd MMMM yyyy HH:mm:ss" in the default
		// locale to sort notes.
		SimpleDateFormat formatterD = new SimpleDateFormat("dd MMMM yyyy");
		SimpleDateFormat formatterH = new SimpleDateFormat("HH:mm:ss");  
		data = formatterD.format(date);
		hora = formatterH.format(date);
		
		datasource = new DBAdapter(context);
		// Arguments are checked in priority order: an existing note wins over "expo", then
		// "pales", "prg" and "meuevento". If none matches, nomeExpAtiv and tipoNota stay null.
		if (getArguments().getParcelable("nota") != null) {
			nota = getArguments().getParcelable("nota");
			// When editing, the note keeps its original owner and group, so the update keeps it in
			// the same list.
			nomeExpAtiv = nota.nomeExpAtiv;
			tipoNota = nota.tipo;
			etTitulo.setText(nota.titulo);
			etTexto.setText(nota.texto);
		}else if (getArguments().getParcelable("expo") != null) {
			expositor = getArguments().getParcelable("expo");
			nomeExpAtiv = expositor.empresa;
			tipoNota = "Expositores";
		}else if (getArguments().getParcelable("pales") != null) {
			programa = getArguments().getParcelable("pales");
			nomeExpAtiv = programa.nomePales;
			tipoNota = "Palestrantes";
		}else if (getArguments().getParcelable("prg") != null) {
			programa = getArguments().getParcelable("prg");
			nomeExpAtiv = programa.titulo;
			tipoNota = "Programação";
		}else if (getArguments().getBoolean("meuevento")) {
			nomeExpAtiv = "";
			tipoNota = "Outras notas";
		}

		// ### Google Analytics ###
		// Obtem a instancia unica do Tracker através do objeto de aplicação
		Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication())
		// Obtem o objeto Tracker a ser usado na aplicação
				.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
			// For example, a new note for an exhibitor reports "NOTAS: Expositores - " followed by
			// the company name.
			t.setScreenName("NOTAS: " + tipoNota + " - " + nomeExpAtiv);
			t.send(new HitBuilders.AppViewBuilder().build());

		return rootView;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Every item is hidden, then items are shown again by position: index 4 while a field has
		// focus, and index 3 only when an existing note is being edited. This depends on the item
		// order in the inflated menu.
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(false);
		}
		if(mostrarMenuItens){
			menu.getItem(4).setVisible(true);
		}
		if(nota != null){
			menu.getItem(3).setVisible(true);
		}
	}
	
	/**
	 * Returns whether back navigation may go on. An empty title with some text shows an alert and
	 * returns false. If both fields are empty, nothing is saved. Otherwise the note is saved and
	 * true is returned, even when the text is empty.
	 */
	public boolean clicouBotaoVoltar() {
		if (etTitulo.getText().toString().equals("") && !etTexto.getText().toString().equals("")) {
			new AlertDialogSimples(getActivity(), "Alerta", 
					"Insira um título para a sua nota.");
			return false;
		}else if (etTitulo.getText().toString().equals("") && etTexto.getText().toString().equals("")) {
			new FecharTeclado(getActivity());
			return true;
		} else {
			if(nota != null){
				// An existing note is updated only if its title or text changed, so reopening and
				// leaving an unchanged note keeps its stored date and time. AtualizarNota gets
				// both the new and the old title and text.
				if (!nota.titulo.equals(etTitulo.getText().toString()) || 
					!nota.texto.equals(etTexto.getText().toString())) {
					datasource.AtualizarNota(etTitulo.getText().toString(), nota.titulo, etTexto.getText().toString(), nota.texto, nomeExpAtiv, tipoNota, data, hora);
				}
			}else{
				datasource.inserirNota(etTitulo.getText().toString(), etTexto.getText().toString(), data, hora, nomeExpAtiv, tipoNota);
			}
			new FecharTeclado(getActivity());
			return true;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_salvarNota:
			// Only the title is required. Unlike the back path, Save always writes, even when
			// nothing changed.
			if(etTitulo.getText().toString().equals("")){
				new AlertDialogSimples(getActivity(), "Alerta", 
						"Insira um título para a sua nota.");
			}else{
				if(nota != null){
					datasource.AtualizarNota(etTitulo.getText().toString(), nota.titulo, etTexto.getText().toString(), nota.texto, nomeExpAtiv, tipoNota, data, hora);
				}else{
					datasource.inserirNota(etTitulo.getText().toString(), etTexto.getText().toString(), data, hora, nomeExpAtiv, tipoNota);
				}
				// Pops back to and including the entry named "notas_escrever", the name
				// Notas_fragment uses when it opens this screen.
				getActivity().getSupportFragmentManager().popBackStack("notas_escrever", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				new FecharTeclado(getActivity());
			}

			break;
			
		case R.id.menu_apagarNota:
				// The note is identified to apagarNota only by its stored date and time.
				datasource.apagarNota(nota.data, nota.hora);
				getActivity().getSupportFragmentManager().popBackStack();
				new FecharTeclado(getActivity());
			break;
			
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onFocusChange(View view, boolean foco) {
		// Gaining or losing focus in either field updates the flag; invalidateOptionsMenu leads to
		// a new onPrepareOptionsMenu pass.
		mostrarMenuItens = foco;
		getActivity().invalidateOptionsMenu();
	}
	// CLASSE PARA AS LINHAS DO TEXTO
	public static class LineEditText extends EditText {

		/**
		 * Kept as fields so onDraw reuses them and does not allocate on every frame.
		 */
		private Rect mRect;
		private Paint mPaint;

		// we need this constructor for LayoutInflater
		public LineEditText(Context context, AttributeSet attrs) {

			super(context, attrs);

			mRect = new Rect();
			mPaint = new Paint();
			mPaint.setStyle(Paint.Style.STROKE);
			// The stroke colour is transparent, so the rules are drawn but cannot be seen.
			mPaint.setColor(Color.TRANSPARENT);
		}

		@Override
		protected void onDraw(Canvas canvas) {

			int height = getHeight();
			int line_height = getLineHeight();

			// Ruled lines fill the visible height. For example, a height of 300 px with a 50 px
			// line height gives 6 lines; text with 8 lines raises count to 8.
			int count = height / line_height;

			if (getLineCount() > count)
				count = getLineCount();

			Rect r = mRect;
			Paint paint = mPaint;
			// getLineBounds returns the first line's baseline and fills r with its bounds; r.left
			// and r.right give the horizontal span of every rule.
			int baseline = getLineBounds(0, r);

			for (int i = 0; i < count; i++) {

				// Each rule sits one pixel below a baseline, and the next one is one line height
				// lower.
				canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1,
						paint);
				baseline += getLineHeight();
			}

			// The text is drawn after the rules, so it appears on top of them.
			super.onDraw(canvas);
		}
	}
}
