/*
 * Shows one speaker's details: name, company, photo, a mini CV in a WebView, and a list of the
 * speaker's talks, with two tab buttons switching between CV and talks. onCreateView reads the
 * speaker from the "prg" argument. When the bottom bar is wanted, it also rebuilds the speaker
 * list in the same order as Pales_Fragment, so the arrow buttons can step through speakers.
 * setarConteudoNaTela then fills the views for the current programa and runs again after each
 * step. MeuSingleton supplies the programme, the satellite sessions and the bar title, and holds
 * the selected speaker's position as a string so the list screen can scroll back to it.
 */
package br.com.bratevan.cbu2015.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp.TrackerName;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.bean.MostrarActionSend;
import br.com.bratevan.cbu2015.bean.Programa;
import br.com.bratevan.cbu2015.bean.Satelite;
import br.com.bratevan.cbu2015.model.PalestrasAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Pales_Detalhes_Fragment extends Fragment implements OnClickListener,OnItemClickListener{
	
	private TextView tvNomePales;
	private TextView tvEmpresa;
	private ImageButton btCV;
	private ImageButton btPalestras;
	private ImageButton btEmail;
	private ImageButton btnEsq;
	private ImageButton btnDir;
	private ImageButton btnNotas;
	private ImageButton btnShare;
	/**
	 * Whichever of btCV and btPalestras was last clicked; setarConteudoNaTela clicks it again so
	 * the same tab stays open when moving to another speaker.
	 */
	private ImageButton btnSelecionado;
	private RelativeLayout apoioCV;
	private RelativeLayout apoioE;
	private Programa programa;
	private ArrayList<Programa> listaProgramacaoTotal;
	/**
	 * Built only when the bottom bar is shown: one entry per speaker name, in the same order as
	 * the speaker list screen.
	 */
	private ArrayList<Programa> listaPalestrantesTab;
	/**
	 * The current speaker's talks in display order; onItemClick indexes it by the tapped row, so
	 * it must stay the list handed to the adapter.
	 */
	private ArrayList<Programa> listaPalestras;
	private Context context;
	private View rootView;
	private WebView wbCv;
	private ListView listViewPalestras;
	private ImageView imageView;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pales_detalhes_fragment, container, false);
        context = getActivity().getApplicationContext();
        setHasOptionsMenu(true);
        inicializarWidgets();
        AtividadePrincipal aP = (AtividadePrincipal) getActivity();
    	aP.mDrawerToggle.setDrawerIndicatorEnabled(false);
    	aP.setTitle(MeuSingleton.instance.tituloBarra);
        
    	listaProgramacaoTotal = new ArrayList<Programa>();
    	listaProgramacaoTotal = MeuSingleton.instance.listProgramacaoTotal;
    	// The fragment's arguments must be set; "prg" holds the speaker to show, which may be
    	// replaced below by the list's own element.
    	if (getArguments().getParcelable("prg") != null) {
    		programa = getArguments().getParcelable("prg");
        	  //Setar dados do programa da lista da página principal
    		if (getArguments().getBoolean("mostrarBarraInferior")!=true){
    			RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.layoutBarra);
    			layout.setVisibility(View.GONE);
    		}else{
    			// Keeps the first entry for each non-empty nomePales and sorts by name, then
    			// company, the same steps Pales_Fragment uses, so the position it stored points at
    			// the same speaker here.
    			ArrayList<String> arNomes = new ArrayList<String>();
    			listaPalestrantesTab = new ArrayList<Programa>();
	            for (Programa prg : listaProgramacaoTotal){
	            	if(!prg.nomePales.equals("")){
	            		if (!arNomes.contains(prg.nomePales)){
	            			arNomes.add(prg.nomePales);
	            			listaPalestrantesTab.add(prg);
	            		}
	            	}
	            }
	            Collections.sort(listaPalestrantesTab, new Comparator<Programa>() {
	  			  @Override
	  			  public int compare(final Programa a, final Programa b) {
	  				  int nomeComparacao=a.nomePales.compareTo(b.nomePales);
	  				  if (nomeComparacao==0){
	  					  nomeComparacao=a.empresa.compareTo(b.empresa);
	  				  }
	  				  return nomeComparacao;
	  			  }
	  			});
	            // Using the list's own element lets indexOf in the navigation code find the
	            // current speaker; the stored value is the row index saved by the list screen on
	            // tap.
	            if (MeuSingleton.instance.posicaoPalesSelecionado!=null)
	            	programa = listaPalestrantesTab.get(Integer.parseInt(MeuSingleton.instance.posicaoPalesSelecionado));
	            setarEstadoBotoesNavegarItens();
    		}
          }
       
        // The CV tab is the starting tab; setarConteudoNaTela clicks it, unless the speaker has no
        // CV.
        btnSelecionado = btCV;
        setarConteudoNaTela();
        return rootView;
    }
	
    
    @Override
  	public void onPrepareOptionsMenu(Menu menu) {  
  	  super.onPrepareOptionsMenu(menu);
  	  // Clearing the menu leaves no action items on this screen.
  	  menu.clear();
  	}
    
	/**
	 * Refreshes the views for programa: logs a screen view, sets text and photo, re-clicks the
	 * current tab, merges satellite sessions with programme entries into listaPalestras, and shows
	 * or hides the CV and email buttons depending on whether those fields are empty.
	 */
	private void setarConteudoNaTela() {
		// Get tracker.
	    Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(
	        TrackerName.APP_TRACKER);
	    // Set screen name.
	    t.setScreenName(MeuSingleton.instance.tituloBarra + " - Palestrante: "+ programa.nomePales);

	    // Send a screen view.
	    t.send(new HitBuilders.AppViewBuilder().build());
       
	    tvNomePales.setText(programa.nomePales);
        tvEmpresa.setText(programa.empresa);
        
        // The default image is set first so a speaker without a photo does not keep the previous
        // speaker's picture; Picasso then loads the photo over it.
        imageView.setImageResource(R.drawable.botao_expo_nome);
        if (!programa.foto.equals("")) Picasso.with(context).load(programa.foto).into(imageView);
    	
        // Repeats the last tab click so arrow navigation keeps the same tab open.
        if(btnSelecionado == btCV) {
        	btCV.performClick();
        } else if(btnSelecionado == btPalestras) {
        	btPalestras.performClick();
        }
        	
        listaPalestras = new ArrayList<Programa>();
        ArrayList<Programa> apoio = new ArrayList<Programa>();
        ArrayList<String> arTitSat = new ArrayList<String>();
        // Satellite sessions for this speaker become Programa entries. They are deduplicated by
        // titulo within this call and go only into this speaker's talks, not into the shared
        // programme list.
        for (Satelite sat : MeuSingleton.instance.listaSatelite){
        	if(programa.nomePales.equals(sat.nomePales)){
        		if (!arTitSat.contains(sat.titulo)){
        			arTitSat.add(sat.titulo);
        			Programa programaNovo = new Programa();
        			programaNovo.id="";
		        	programaNovo.dia=sat.dia;
		        	programaNovo.mesAno=sat.mesAno;
		        	programaNovo.tipo="tipo2";
		        	programaNovo.sala=sat.sala;
		        	programaNovo.horario=sat.horario;
		        	programaNovo.logotipo="";
		        	programaNovo.titulo=sat.titulo;
		        	programaNovo.atividade="";
		        	programaNovo.subhorario="";
		        	programaNovo.subtitulo="";
		        	programaNovo.subatividade="";
		        	programaNovo.cor="";
		        	programaNovo.subtipo="";
		        	programaNovo.briefing="";
		        	programaNovo.pergunta="";
		        	programaNovo.nomePales=sat.nomePales;
		        	programaNovo.empresa=sat.empresa;
		        	programaNovo.tipopales=sat.tipopales;
		        	programaNovo.email=sat.email;
		        	programaNovo.telefone=sat.telefone;
		        	programaNovo.minicv=sat.minicv;
		        	programaNovo.foto=sat.foto;
		        	programaNovo.tituloTrab="";
		        	programaNovo.autoresTrab="";
		        	
		        	apoio.add(programaNovo);
        		}
        	}	
        }
        // Programme entries for this speaker are added unless their subtitulo is "Principal".
        for (Programa prg : listaProgramacaoTotal){
	    	if(programa.nomePales.equals(prg.nomePales)){
		        if(!prg.subtitulo.equals("Principal")){
		        		apoio.add(prg);
		        	}
			     }
	       }

		// Orders by horario, then by titulo in reverse, both ignoring case.
		Collections.sort(apoio, new Comparator<Programa>() {
			public int compare(Programa a, Programa b) {
				int c;
				c = a.horario.compareToIgnoreCase(b.horario);
				if (c == 0){
					c = b.titulo.compareToIgnoreCase(a.titulo);
				}
				return c;
			}
		});
		
		// Entries on day "31" are placed first, in the horario order just set.
		for (Programa pr : apoio){
			if(pr.dia.equals("31")){
				listaPalestras.add(pr);
			}
		}
		// Collections.sort is stable, so sorting by dia keeps the horario order within each day.
		// E.g. (31,14:00),(01,09:00),(31,09:00),(02,08:00) ends as 31 09:00, 31 14:00, 01 09:00,
		// 02 08:00.
		Collections.sort(apoio, new Comparator<Programa>() {
			public int compare(Programa a, Programa b) {
				return a.dia.compareToIgnoreCase(b.dia);
			}
		});
		
		for (Programa pr : apoio){
			if(!pr.dia.equals("31")){
				listaPalestras.add(pr);
			}
		}
		
		PalestrasAdapter adapter = new PalestrasAdapter(context, listaPalestras);
		listViewPalestras.setAdapter(adapter);
			
		// With no CV, the placeholder apoioCV takes the CV button's place and the talks tab is
		// clicked, which also makes btPalestras the remembered tab for the next speaker.
		if(programa.minicv.equals("")){
			btCV.setVisibility(View.GONE);
			apoioCV.setVisibility(View.VISIBLE);
			btPalestras.performClick();
		}else{
			apoioCV.setVisibility(View.GONE);
			btCV.setVisibility(View.VISIBLE);
			// The CV text is HTML; a stylesheet reference is prepended, and the page is loaded
			// with no base URL as UTF-8.
			wbCv.loadDataWithBaseURL(null, "<link rel=\"stylesheet\" href=\"http://www.eventos.example/app/cbu2015/estilo.css\" type=\"text/css\"/>"+programa.minicv, "text/html", "utf-8", null);
		}
		// Without an email address, the email button gives way to the apoioE placeholder.
		if(programa.email.equals("")){
			btEmail.setVisibility(View.GONE);
			apoioE.setVisibility(View.VISIBLE);
		}else{
			btEmail.setVisibility(View.VISIBLE);
			apoioE.setVisibility(View.GONE);
		}	
	}
	/**
	 * Looks up the widgets in rootView and registers this fragment as the buttons' click listener
	 * and the talk list's item listener; it must run after the inflate and before any widget is
	 * used.
	 */
	private void inicializarWidgets(){
		apoioCV = (RelativeLayout) rootView.findViewById(R.id.apoioCV);
		apoioE = (RelativeLayout) rootView.findViewById(R.id.apoioE);
		listViewPalestras = (ListView) rootView.findViewById(R.id.listViewPalesPalestras);
		listViewPalestras.setOnItemClickListener(this);
		imageView = (ImageView) rootView.findViewById(R.id.ivIconeLocal);
		wbCv = (WebView) rootView.findViewById(R.id.wbCv);
		tvNomePales = (TextView) rootView.findViewById(R.id.tvNomePales);
		tvEmpresa = (TextView) rootView.findViewById(R.id.tvEmpresaPales);
		btCV = (ImageButton) rootView.findViewById(R.id.btCv);
		btCV.setOnClickListener(this);
		btPalestras = (ImageButton) rootView.findViewById(R.id.btPalestras);
		btPalestras.setOnClickListener(this);
		btEmail = (ImageButton) rootView.findViewById(R.id.btEmailPales);
		btEmail.setOnClickListener(this);
		btnEsq = (ImageButton) rootView.findViewById(R.id.btnEsqNav);
    	btnDir = (ImageButton) rootView.findViewById(R.id.btnDirNav);
    	btnEsq.setOnClickListener(this);
		btnDir.setOnClickListener(this);
		btnNotas = (ImageButton) rootView.findViewById(R.id.imageButtonNotas);
    	btnNotas.setOnClickListener(this);
    	btnShare = (ImageButton) rootView.findViewById(R.id.imageButtonShare);
    	btnShare.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		
		  // The arrows move one place in listaPalestrantesTab, and setarEstadoBotoesNavegarItens
		  // disables the arrow at either end, which keeps the index in range. The new position is
		  // saved so the list screen can scroll to it.
		  if(view == btnDir || view==btnEsq){
				 int mover = view==btnDir?1:-1;
				 programa=listaPalestrantesTab.get(listaPalestrantesTab.indexOf(programa) + mover);
				 MeuSingleton.instance.posicaoPalesSelecionado=String.valueOf(listaPalestrantesTab.indexOf(programa));
				 setarEstadoBotoesNavegarItens();
				 
				 setarConteudoNaTela();  
		  }else if (view==btnNotas){
			  Bundle bundle = new Bundle();
		   	  bundle.putParcelable("pales", programa);
		      Fragment novoFragmento = new Notas_fragment();
		      novoFragmento.setArguments(bundle);
		      FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			  FragmentTransaction transaction = fragmentManager.beginTransaction();
			  transaction.replace(R.id.frame_container, novoFragmento);
			  transaction.addToBackStack(null);
			  transaction.commit();
		  }else if (view==btnShare){
			  String nomePalestrante = programa.nomePales + " está presente no "+getResources().getString(R.string.hashTag); 
			  new MostrarActionSend(getActivity(),nomePalestrante);
		  }else if (view==btCV || view==btPalestras){
				btCV.setSelected(false);
				btPalestras.setSelected(false);
				if (view==btCV){
					wbCv.setVisibility(View.VISIBLE);
					listViewPalestras.setVisibility(View.INVISIBLE);
				}else if (view==btPalestras){
					wbCv.setVisibility(View.INVISIBLE);
					listViewPalestras.setVisibility(View.VISIBLE);
				}
				view.setSelected(true);
				btnSelecionado=(ImageButton)view;
		  }else if (view==btEmail){
			  // Sends a mail intent addressed to the speaker; the message/rfc822 type steers the
			  // chooser towards email apps.
			  final Intent email = new Intent(android.content.Intent.ACTION_SEND);
		      email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { ""+programa.email});
		      email.setType("message/rfc822");
		      startActivity(Intent.createChooser(email, ""));
		  }
	  }
	
	/**
	 * Enables each arrow unless the current speaker is at that end, and draws a disabled arrow at
	 * half alpha (128 of 255). With one speaker, index 0 is also the last, so the first block
	 * enables the left arrow and the second then disables both.
	 */
	private void setarEstadoBotoesNavegarItens(){
		if (listaPalestrantesTab.indexOf(programa)==listaPalestrantesTab.size()-1){
			btnDir.setEnabled(false);
			btnDir.getBackground().setAlpha(128);
			btnEsq.setEnabled(true);
			btnEsq.getBackground().setAlpha(255);
		  }
		  if (listaPalestrantesTab.indexOf(programa)==0){
			  btnEsq.setEnabled(false);
			  btnEsq.getBackground().setAlpha(128);
			  btnDir.setEnabled(listaPalestrantesTab.size() > 1);
			  btnDir.getBackground().setAlpha(listaPalestrantesTab.size() > 1 ? 255 : 128);
		  }
		  if (listaPalestrantesTab.indexOf(programa)>0 && listaPalestrantesTab.indexOf(programa)<listaPalestrantesTab.size()-1){	  
			  btnEsq.setEnabled(true);
			  btnEsq.getBackground().setAlpha(255);
			  btnDir.setEnabled(true);
			  btnDir.getBackground().setAlpha(255);
		  }
	}
	/**
	 * Opens the tapped talk's detail screen without the bottom bar, on a back stack entry named
	 * "voltarTelaPales" so Back returns here.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Bundle bundle = new Bundle();
    	Programa prgSelecionado = listaPalestras.get(position);
    	bundle.putParcelable("prg", prgSelecionado);
    	bundle.putBoolean("mostrarBarraInferior", false);
    	Fragment novoFragmento = new Prg_Detalhes_Fragment();
    	novoFragmento.setArguments(bundle);
    	FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
    	FragmentTransaction transaction = fragmentManager.beginTransaction();
    	transaction.replace(R.id.frame_container, novoFragmento);
    	transaction.addToBackStack("voltarTelaPales");
    	transaction.commit();	
	}
}
