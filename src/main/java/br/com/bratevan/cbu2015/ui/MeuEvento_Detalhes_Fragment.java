/*
 * Shows the user's favourites of one kind (programme entries, exhibitors or satellite symposia),
 * chosen by the "me" argument that MeuEvento_Fragment passes in. onCreateView inflates the layout,
 * sets up the banner and toolbar, and records the kind in tipoFavorito. onResume then rebuilds the
 * matching list from MeuSingleton's full lists, keeping items whose checkbox flag is true in the
 * "app_cbu2015_cb" SharedPreferences, and logs an Analytics screen view. onItemClick reads the
 * same list by row position to open a detail fragment, so the list built in onResume must be
 * exactly what the adapter shows.
 */
package br.com.bratevan.cbu2015.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.ControladorViewBanner;
import br.com.bratevan.cbu2015.bean.DelegateAtividadePrincipal;
import br.com.bratevan.cbu2015.bean.Expositor;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.bean.Programa;
import br.com.bratevan.cbu2015.bean.Satelite;
import br.com.bratevan.cbu2015.model.ExpositorAdapter;
import br.com.bratevan.cbu2015.model.PalestrasAdapter;
import br.com.bratevan.cbu2015.model.SateliteAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MeuEvento_Detalhes_Fragment extends Fragment implements
		AdapterView.OnItemClickListener, DelegateAtividadePrincipal {

	private ListView listView;
	/**
	 * One list per kind; each onResume fills only the one matching tipoFavorito, and onItemClick
	 * indexes it by row position.
	 */
	private ArrayList<Programa> listTabelaPF;
	private ArrayList<Expositor> listTabelaEF;
	private ArrayList<Satelite> listTabelaSF;
	/**
	 * Copied from the "me" argument; every later branch compares it against these same three
	 * literals.
	 */
	private String tipoFavorito;// prg=programacao // exp=expositores //
								// sat=satelites
	private Context context;
	/**
	 * Kept so avisoAtualizacaoAcabou can build a new banner controller on the same view.
	 */
	private RelativeLayout viewbanner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View rootView = inflater.inflate(
				R.layout.meuevento_detalhes_fragment, container, false);

		context = getActivity().getApplicationContext();
		setHasOptionsMenu(true);

		viewbanner = (RelativeLayout) rootView.findViewById(R.id.viewbanner);
		new ControladorViewBanner(viewbanner, context, getActivity()
				.getSupportFragmentManager());
		AtividadePrincipal aP = (AtividadePrincipal) getActivity();
		aP.mDrawerToggle.setDrawerIndicatorEnabled(false);
		// MeuEvento_Fragment stores this title in MeuSingleton just before it opens this fragment.
		aP.setTitle(MeuSingleton.instance.tituloBarra);

		listView = (ListView) rootView.findViewById(R.id.listViewMEdetalhes);
		listView.setOnItemClickListener(this);

		// Only the kind is recorded here; the lists are built in onResume, so they are rebuilt
		// each time the screen comes back and pick up preference changes made while away.
		if (getArguments().getString("me").equals("prg")) {
			tipoFavorito = "prg";
		} else if (getArguments().getString("me").equals("exp")) {
			tipoFavorito = "exp";
		} else if (getArguments().getString("me").equals("sat")) {
			tipoFavorito = "sat";
		}

		return rootView;
	}

	@Override
	public void onResume() {

		super.onResume();

		// The label chosen with the list is upper-cased and sent as the Analytics screen name.
		String telaGoogleAnalytics = "";
		if (tipoFavorito.equals("prg")) {
			setarFragmentParaProgramacao();
			telaGoogleAnalytics = "Atividades Favoritas";
		} else if (tipoFavorito.equals("exp")) {
			setarFragmentParaExpositores();
			telaGoogleAnalytics = "Expositores Favoritos";
		} else if (tipoFavorito.equals("sat")) {
			setarFragmentParaSatelites();
			telaGoogleAnalytics = "Simpósios Satélite";
		}

		// Get tracker.
		Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication())
				.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);

		// Set screen name.
		t.setScreenName(telaGoogleAnalytics.toUpperCase());

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

	}// onResume

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);

		// Ocultar todos os menus
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(false);
		}

	}

	/**
	 * Keeps programme entries flagged under "CheckBoxValorPrg" + id, and drops any later entry
	 * whose titulo was already kept, so the first one in listProgramacaoTotal order wins.
	 */
	private void setarFragmentParaProgramacao() {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("app_cbu2015_cb", Context.MODE_PRIVATE);
		ArrayList<Programa> programacao = MeuSingleton.instance.listProgramacaoTotal;
		listTabelaPF = new ArrayList<Programa>();
		boolean checkBoxValor;

		ArrayList<Programa> apoio = new ArrayList<Programa>();
		ArrayList<String> titulos = new ArrayList<String>();

		for (Programa programa : programacao) {

			checkBoxValor = sharedPreferences.getBoolean(
					"CheckBoxValorPrg" + programa.id, false);

			if (checkBoxValor && !titulos.contains(programa.titulo)) {
				apoio.add(programa);
				titulos.add(programa.titulo);
			}
		}

		// Sorts by horario and breaks ties with titulo; the loops below rely on this order.
		Collections.sort(apoio, new Comparator<Programa>() {
			public int compare(Programa a, Programa b) {

				int c = a.horario.compareTo(b.horario);
				if (c == 0) {
					c = a.titulo.compareTo(b.titulo);
				}
				return c;
			}
		});

		// Entries whose dia is "31" go first, already in horario/titulo order.
		for (Programa pr : apoio) {
			if (pr.dia.equals("31")) {
				listTabelaPF.add(pr);
			}
		}

		// Collections.sort is stable, so sorting again by dia keeps the horario/titulo order
		// within each day: two same-day entries with horario A before B stay A, then B.
		Collections.sort(apoio, new Comparator<Programa>() {
			public int compare(Programa a, Programa b) {
				return a.dia.compareToIgnoreCase(b.dia);
			}
		});

		// The other days follow, ordered by dia as text ignoring case, not as numbers; for example
		// "4" would sort after "31".
		for (Programa pr : apoio) {
			if (!pr.dia.equals("31")) {
				listTabelaPF.add(pr);
			}
		}

		PalestrasAdapter adapter = new PalestrasAdapter(context, listTabelaPF);
		listView.setAdapter(adapter);
	}

	/**
	 * Keeps exhibitors flagged under "CheckBoxValorExp" + id, one per empresa with the first one
	 * seen winning, then sorts them by empresa.
	 */
	private void setarFragmentParaExpositores() {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("app_cbu2015_cb", Context.MODE_PRIVATE);
		ArrayList<Expositor> expositores = MeuSingleton.instance.listExpositoresTotais;
		listTabelaEF = new ArrayList<Expositor>();
		boolean checkBoxValor;

		ArrayList<String> empresas = new ArrayList<String>();

		for (Expositor expositor : expositores) {

			checkBoxValor = sharedPreferences.getBoolean(
					"CheckBoxValorExp" + expositor.id, false);

			if (checkBoxValor && !empresas.contains(expositor.empresa)) {

				listTabelaEF.add(expositor);
				empresas.add(expositor.empresa);

			}
		}

		Collections.sort(listTabelaEF, new Comparator<Expositor>() {
			public int compare(Expositor a, Expositor b) {
				return a.empresa.compareTo(b.empresa);
			}
		});

		ExpositorAdapter adapter = new ExpositorAdapter(context,
				listTabelaEF, true, true);
		listView.setAdapter(adapter);
	}
	

	/**
	 * Applies the same filter to satellites with key "CheckBoxValorSatelite" + id, one per titulo;
	 * unlike the other kinds, the list keeps the order of MeuSingleton.listaSatelite.
	 */
	private void setarFragmentParaSatelites() {
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("app_cbu2015_cb", Context.MODE_PRIVATE);		
		listTabelaSF = new ArrayList<Satelite>();
		boolean checkBoxValor;
		
		ArrayList<String> titulos = new ArrayList<String>();
		
		for (Satelite satelite : MeuSingleton.instance.listaSatelite) {  
			
			checkBoxValor = sharedPreferences.getBoolean("CheckBoxValorSatelite"+satelite.id, false);
			
			if(checkBoxValor && !titulos.contains(satelite.titulo)){
				listTabelaSF.add(satelite);
				titulos.add(satelite.titulo);
			} 
		}

		SateliteAdapter adapter = new SateliteAdapter(context, listTabelaSF);
		listView.setAdapter(adapter);

	}
	

	/**
	 * The position indexes the list built for the current tipoFavorito, so that list and the adapter
	 * must hold the same items in the same order.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		// The bundle keys differ per kind, and only the programme and exhibitor branches add the
		// "meuevento" flag.
		Fragment fragment = null;
		Bundle bundle = new Bundle();

		if (tipoFavorito.equals("prg")) {

			Programa prgSelecionado = listTabelaPF.get(position);
			bundle.putParcelable("prg", prgSelecionado);
			bundle.putBoolean("mostrarBarraInferior", true);
			bundle.putBoolean("meuevento", true);

			fragment = new Prg_Detalhes_Fragment();

		} else if (tipoFavorito.equals("exp")) {
			Expositor expoSelecionado = listTabelaEF.get(position);
			bundle.putParcelable("expo", expoSelecionado);
			bundle.putInt("posicaoTabela", position);
			bundle.putBoolean("meuevento", true);

			fragment = new Exp_Detalhes_Fragment();
			
		} else if (tipoFavorito.equals("sat")) {
			Satelite satSelecionado = listTabelaSF.get(position);
			bundle.putParcelable("satelite", satSelecionado);
			
			fragment = new SateliteDetalhes_Fragment();
			
		}

		if (fragment != null) {
			fragment.setArguments(bundle);
		}

		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.frame_container, fragment);
		// Added to the back stack so Back returns to this list, whose onResume then rebuilds it.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void avisoAtualizacaoAcabou() {

		/*------------------------------------------
		 * --> Verificar se aparecerá o banner
		 * ----------------------------------
		 * -----
		 */

		new ControladorViewBanner(viewbanner, context, getActivity()
				.getSupportFragmentManager());

	}

}// class
