/*
 * Lists each speaker once, taken from the shared programme, and opens Pales_Detalhes_Fragment with
 * its bottom bar shown for a tapped speaker. Every onResume rebuilds the list and resets the
 * adapter. A position saved in MeuSingleton, by a tap or by the detail screen's arrows, scrolls
 * the list near that speaker and is then cleared. ControladorViewBanner builds a banner on
 * creation and again when avisoAtualizacaoAcabou reports that an update finished.
 */
package br.com.bratevan.cbu2015.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.ControladorViewBanner;
import br.com.bratevan.cbu2015.bean.DelegateAtividadePrincipal;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp.TrackerName;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.bean.Programa;
import br.com.bratevan.cbu2015.model.PalestrantesAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Pales_Fragment extends Fragment implements OnItemClickListener, DelegateAtividadePrincipal{

	private ListView listView;
	private ArrayList<Programa> listProgramacao;
	private ArrayList<Programa> listaPalestrante;
	private Context context;
	private RelativeLayout viewbanner;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pales_fragment, container, false);
		setHasOptionsMenu(true);
		context = getActivity().getApplicationContext();
		
		viewbanner = (RelativeLayout) rootView.findViewById(R.id.viewbanner);
		new ControladorViewBanner(viewbanner, context,getActivity().getSupportFragmentManager());
		
		listView = (ListView) rootView.findViewById(R.id.listViewPales);
		listView.setOnItemClickListener(this);
		//Escondendo icone do menu 
	    AtividadePrincipal aP = (AtividadePrincipal) getActivity();
	    // The drawer icon follows the "MenuIconeAtivo" argument, so the arguments must be set.
	    aP.mDrawerToggle.setDrawerIndicatorEnabled(getArguments().getBoolean("MenuIconeAtivo"));
	    aP.setTitle(MeuSingleton.instance.tituloBarra);
		
	    if (MeuSingleton.instance.listProgramacaoTotal!=null){
	    	// A copy of the shared list taken at view creation. A null shared list gives an empty
	    	// list, which leaves the ListView without an adapter.
	    	listProgramacao = new ArrayList<Programa>(MeuSingleton.instance.listProgramacaoTotal);
	    }else{
	    	listProgramacao = new ArrayList<Programa>();
	    }
		
		return rootView;
	}
	public void onResume() {
		super.onResume();
		// Get tracker.
	    Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(
	        TrackerName.APP_TRACKER);
	    // Set screen name.
	    t.setScreenName(MeuSingleton.instance.tituloBarra);

	    // Send a screen view.
	    t.send(new HitBuilders.AppViewBuilder().build());
		// Rebuilt on every resume, together with the adapter, after the screen view is sent.
		montarArrayTabela(listProgramacao);
		if (listaPalestrante != null && listaPalestrante.size() > 0) {
			PalestrantesAdapter adapter = new PalestrantesAdapter(context, listaPalestrante,true,true);
			listView.setAdapter(adapter);		
			
			if (MeuSingleton.instance.posicaoPalesSelecionado!=null){
				int posicao=Integer.parseInt(MeuSingleton.instance.posicaoPalesSelecionado);
				// Puts the saved row about two places below the top, e.g. saved position 7 brings
				// row 5 to the top. The value is then cleared so a later resume keeps the user's
				// own scroll.
				listView.setSelection(posicao-2);
				MeuSingleton.instance.posicaoPalesSelecionado=null;
			}
		
		}
	}
	@Override
	public void onPrepareOptionsMenu(Menu menu) {  
	  menu.clear();
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Bundle bundle = new Bundle();
		Programa prgSelecionado = listaPalestrante.get(position);
		// The row index is stored as a string; the detail screen parses it to find this speaker in
		// its own list, which is built with the same steps.
		MeuSingleton.instance.posicaoPalesSelecionado=String.valueOf(position);
		bundle.putParcelable("prg", prgSelecionado);
		bundle.putBoolean("mostrarBarraInferior", true);
		
		Fragment novoFragmento = new Pales_Detalhes_Fragment();
		novoFragmento.setArguments(bundle);
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.frame_container, novoFragmento);
		transaction.addToBackStack(null);
		transaction.commit();
		
	}
	
	/**
	 * Keeps the first programme entry for each non-empty nomePales, so the other fields come from
	 * that entry, then sorts by nomePales with case-sensitive compareTo. E.g.
	 * (Ana,X),(Bruno,Y),(Ana,Z),("",W) gives [Ana/X, Bruno/Y].
	 */
	private void montarArrayTabela (List<Programa> listPrg){
		ArrayList<String> arNomes = new ArrayList<String>();
	   	listaPalestrante = new ArrayList<Programa>();
	    for (Programa prg: listPrg){
	    	if (!prg.nomePales.equals("")){
	    		if (!arNomes.contains(prg.nomePales)){
		    		arNomes.add(prg.nomePales);
	    			listaPalestrante.add(prg);
	    		}
	    	}
	    }
	    Collections.sort(listaPalestrante, new Comparator<Programa>() {
		  @Override
		  public int compare(final Programa a, final Programa b) {
			  int nomeComparacao=a.nomePales.compareTo(b.nomePales);
			  if (nomeComparacao==0){
				  nomeComparacao=a.empresa.compareTo(b.empresa);
			  }
			  return nomeComparacao;
		  }
		});
	   
	}

	/**
	 * Called when an update finishes; the banner is built again over the same viewbanner.
	 */
	@Override
	public void avisoAtualizacaoAcabou() {
		new ControladorViewBanner(viewbanner, context,getActivity().getSupportFragmentManager());
	}
	
}
