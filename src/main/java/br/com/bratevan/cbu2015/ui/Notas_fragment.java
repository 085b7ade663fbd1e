/*
 * Lists saved notes for one exhibitor, speaker or program item, or, when opened with "meuevento",
 * all notes grouped by type. onCreateView loads every note from DBAdapter and filters and sorts
 * them, newest first, into listaNotasTab. That list backs NotasAdapter, and item clicks index it
 * directly. Tapping a note or the add menu item opens Notas_Escrever_fragment with arguments built
 * from this fragment's own arguments. The editor goes on the back stack under "notas_escrever",
 * which the editor pops when it saves.
 */
package br.com.bratevan.cbu2015.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.Conteudo;
import br.com.bratevan.cbu2015.bean.Expositor;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.bean.Nota;
import br.com.bratevan.cbu2015.bean.Programa;
import br.com.bratevan.cbu2015.dp.DBAdapter;
import br.com.bratevan.cbu2015.model.NotasAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Notas_fragment extends Fragment implements AdapterView.OnItemClickListener {
	private String nomeExpAtiv;
	private Programa programa = null;
	private Conteudo conteudo = null;
	private Expositor expositor = null;
	/**
	 * Its order must match the adapter's rows, because onItemClick uses the click position as an
	 * index into it.
	 */
	private List<Nota> listaNotasTab;
	private Boolean meuevento = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.notas_fragment, container, false);
		Context context = getActivity().getApplicationContext();
		AtividadePrincipal aP = (AtividadePrincipal) getActivity();
		aP.mDrawerToggle.setDrawerIndicatorEnabled(false);
		setHasOptionsMenu(true);

		// Arguments are checked in priority order. "ativprg" sets only conteudo and leaves
		// nomeExpAtiv unset.
		if (getArguments().getParcelable("expo") != null) {
			expositor = getArguments().getParcelable("expo");
			nomeExpAtiv = expositor.empresa;
		}else if (getArguments().getParcelable("pales") != null) {
			programa = getArguments().getParcelable("pales");
			nomeExpAtiv = programa.nomePales;
		}else if (getArguments().getParcelable("prg") != null) {
			programa = getArguments().getParcelable("prg");
			nomeExpAtiv = programa.titulo;
		}else if (getArguments().getParcelable("ativprg") != null) {
			conteudo = getArguments().getParcelable("ativprg");
		}else if(getArguments().getBoolean("meuevento")){
			meuevento = true;
			nomeExpAtiv = "";
			// ### Google Analytics ###
			// Obtem a instancia unica do Tracker através do objeto de aplicação
			Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication())
						// Obtem o objeto Tracker a ser usado na aplicação
						.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
			// The analytics screen hit is sent only in the all-notes mode.
			t.setScreenName("MINHAS NOTAS");
			t.send(new HitBuilders.AppViewBuilder().build());
			
		}
			// This block runs in every case, whichever argument was matched above.
			ListView listView = (ListView) rootView
					.findViewById(R.id.listViewNotas);
			listaNotasTab = new ArrayList<Nota>();
			List<Nota> listApoioLNT = new ArrayList<Nota>();
			DBAdapter datasource = new DBAdapter(context);
			List<Nota> listaNotas = datasource.buscarTodasNotas();
			// With no stored notes, the adapter gets an empty list.
			if(listaNotas.size() > 0){
				// Groups are appended in a fixed order: Expositores, Programação, Palestrantes,
				// Outras notas, each sorted newest first. Notes with any other tipo are left out.
				if (meuevento) {
					// TAB EXPOSITORES
					for (Nota nota : listaNotas) {
						if (nota.tipo.equals("Expositores")) {
							listApoioLNT.add(nota);
						}
					}
					ordenarListaNotasTabela(listApoioLNT);
					listaNotasTab.addAll(listApoioLNT);
					// The helper list is reused for each group; addAll has already copied its
					// elements into listaNotasTab, so clearing it loses nothing.
					listApoioLNT.clear();

					// TAB PROGRAMAÇÃO
					for (Nota nota : listaNotas) {
						if (nota.tipo.equals("Programação")) {
							listApoioLNT.add(nota);
						}
					}
					ordenarListaNotasTabela(listApoioLNT);
					listaNotasTab.addAll(listApoioLNT);
					listApoioLNT.clear();

					// TAB PALESTRANTES
					for (Nota nota : listaNotas) {
						if (nota.tipo.equals("Palestrantes")) {
							listApoioLNT.add(nota);
						}
					}
					ordenarListaNotasTabela(listApoioLNT);
					listaNotasTab.addAll(listApoioLNT);
					listApoioLNT.clear();

					// TAB OUTRAS NOTAS
					for (Nota nota : listaNotas) {
						if (nota.tipo.equals("Outras notas")) {
							listApoioLNT.add(nota);
						}
					}
					ordenarListaNotasTabela(listApoioLNT);
					listaNotasTab.addAll(listApoioLNT);
				} else {
					listView.setDividerHeight(5);
					for (Nota nota : listaNotas) {
						// Matching uses the owner name only, not tipo, so an exhibitor and a
						// program item with the same name show the same notes.
						if (nota.nomeExpAtiv.equals(nomeExpAtiv)) {
							listaNotasTab.add(nota);
						}
					}
					ordenarListaNotasTabela(listaNotasTab);
				}

			}
			NotasAdapter adapter = new NotasAdapter(context, listaNotasTab, meuevento);
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(this);

			if(meuevento){
				// The bar title comes from the shared MeuSingleton value.
				aP.setTitle(MeuSingleton.instance.tituloBarra);
			}else{
				aP.setTitle("NOTAS");
			}

		return rootView;
	}
	
	/**
	 * Sorts in place, latest first, by parsing data and hora with the same pattern
	 * Notas_Escrever_fragment writes. For example, two notes on the same day at 10:00:00 and
	 * 09:00:00 are ordered 10:00:00 first.
	 */
	private void ordenarListaNotasTabela(List<Nota> list){
		Collections.sort(list, new Comparator<Nota>() {
			@Override
			public int compare(Nota p1, Nota p2) {

				Date d1 = null;
				Date d2 = null;
				int retorno = 0;
				SimpleDateFormat format = new SimpleDateFormat(
						"dd MMMM yyyy HH:mm:ss", Locale.getDefault());
				try {
					d1 = format.parse(p1.data + " " + p1.hora);
					d2 = format.parse(p2.data + " " + p2.hora);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// If the second note's date cannot be parsed, d2 stays null and the pair counts as
				// equal.
				if (d2 != null) {
					retorno = d2.compareTo(d1);
				}
				return retorno;
			}
		});
	}
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Hides every item except the one at index 2, so this depends on the item order in the
		// menu.
		for (int i = 0; i < menu.size(); i++) {
			if(i != 2){
				menu.getItem(i).setVisible(false);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_adicionarNota:
			// Passing null means a new note for this screen's entity.
			irParaNotasEscreverFragment(null);
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Nota notaSelecionada = listaNotasTab.get(position);
		irParaNotasEscreverFragment(notaSelecionada);
	
	}

	/**
	 * An existing note is passed alone under "nota". Otherwise the owner is passed, and "expo" is
	 * always put even when null; the editor skips null values. meuevento is always copied, so a
	 * new note from the all-notes screen, with no owner, gets the type "Outras notas" in the
	 * editor.
	 */
	private void irParaNotasEscreverFragment(Nota notaSelecionada) {
		Bundle bundle = new Bundle();
		if(notaSelecionada != null){
		bundle.putParcelable("nota", notaSelecionada);
		}else{
			bundle.putParcelable("expo", expositor);
			if (getArguments().getParcelable("pales") != null) {
				bundle.putParcelable("pales", programa);
			}else if (getArguments().getParcelable("prg") != null) {
				bundle.putParcelable("prg", programa);
			}else if (getArguments().getParcelable("ativprg") != null) {
				bundle.putParcelable("ativprg", conteudo);
			}
		}
		bundle.putBoolean("meuevento", meuevento);
		Notas_Escrever_fragment novoFragmento = new Notas_Escrever_fragment();
		novoFragmento.setArguments(bundle);
		FragmentTransaction transaction = getActivity().getSupportFragmentManager()
				.beginTransaction();
		// replace plus a named back-stack entry lets the editor return here with
		// popBackStack("notas_escrever", inclusive).
		transaction.replace(R.id.frame_container, novoFragmento, "notas_escrever");
		transaction.addToBackStack("notas_escrever");
		transaction.commit();
	}
}
