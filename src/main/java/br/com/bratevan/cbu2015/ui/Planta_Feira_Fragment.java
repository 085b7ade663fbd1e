/*
 * Shows the event floor plan as a touchable image map. The plan bitmap is the first image of the
 * first MeuSingleton content entry whose tela is "PL"; without such an entry the map gets no image
 * and no touch handlers. Touching an area shows its bubble, and touching the bubble opens
 * Exp_Detalhes_Fragment for the exhibitor whose id matches the area id. A screen view is sent each
 * time the view is created.
 */
package br.com.bratevan.cbu2015.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.Conteudo;
import br.com.bratevan.cbu2015.bean.DelegateAtividadePrincipal;
import br.com.bratevan.cbu2015.bean.Expositor;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp.TrackerName;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.model.ImageMap;
import br.com.bratevan.cbu2015.model.ImageMap.OnImageMapClickedHandler;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class Planta_Feira_Fragment extends Fragment implements DelegateAtividadePrincipal {
	
	private ImageMap mImageMap;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.planta_feira_fragment, container, false);
		setHasOptionsMenu(true);
	    AtividadePrincipal aP = (AtividadePrincipal) getActivity();
	    // The drawer icon follows "MenuIconeAtivo", so the arguments must be set.
	    aP.mDrawerToggle.setDrawerIndicatorEnabled(getArguments().getBoolean("MenuIconeAtivo"));
	    aP.setTitle(MeuSingleton.instance.tituloBarra);
    	// Get tracker.
	    Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(
	        TrackerName.APP_TRACKER);
	    // Set screen name.
	    t.setScreenName(MeuSingleton.instance.tituloBarra);
	    // Send a screen view.
	    t.send(new HitBuilders.AppViewBuilder().build());
	    
		mImageMap = (ImageMap) rootview.findViewById(R.id.imagemap);
        if(MeuSingleton.instance.listConteudo!=null){
        	if(MeuSingleton.instance.listConteudo.size() > 0) {
        		
        		// Iterates a copy of the shared content list; only the first "PL" entry is used,
        		// and its listBitmapImages must hold at least one bitmap.
        		ArrayList<Conteudo> listConteudo = new ArrayList<Conteudo>(MeuSingleton.instance.listConteudo);
        		boolean achouPlanta = false;
           		for (Conteudo ct : listConteudo){
        			if (ct.tela.equals("PL")) {
        				mImageMap.setImageBitmap(ct.listBitmapImages.get(0));
        				achouPlanta = true;
        				break;
        			}
        		}
           		// Without a floor plan there is nothing to touch
           		if (achouPlanta) {
           		mImageMap.addOnImageMapClickedHandler(new OnImageMapClickedHandler() {
                    @Override
                    public void onImageMapClicked(int id, ImageMap imageMap) {
                        // When an area is touched, show the respective bubble
                        // that was defined on the map file.
                       mImageMap.showBubble(id);
                    }

                    @Override
                    public void onBubbleClicked(int id) {
                    	// Matches the exhibitor by comparing its id string with the area id in
                    	// decimal, so area 12 matches "12" but not "012". The first match opens
                    	// without the bottom bar and with a back stack entry; no match does
                    	// nothing.
                    	if(MeuSingleton.instance.listExpositoresTotais!=null){
                	   		if (MeuSingleton.instance.listExpositoresTotais.size()>0){
                	   			ArrayList<Expositor> listExpositores = new ArrayList<Expositor>(MeuSingleton.instance.listExpositoresTotais);
		                		for (Expositor exp : listExpositores){
		                			if (exp.id.equals(String.valueOf(id))){
		                				Bundle bundle = new Bundle();
		                				bundle.putBoolean("mostrarBarraInferior", false);
		                		    	bundle.putParcelable("expo", exp);
		                		    	Fragment  novoFragmento = new Exp_Detalhes_Fragment();
		                		    	novoFragmento.setArguments(bundle);
		                		    	FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		                		    	FragmentTransaction transaction = fragmentManager.beginTransaction();
		                		    	transaction.replace(R.id.frame_container, novoFragmento);
		                		    	transaction.addToBackStack(null);
		                		    	transaction.commit();
		                		    	break;
		                			}
		                		}
                	   		}	
                    	}
                    }
                });
           		}
           		
        	}
        }
	    return rootview;
    }
	
	@Override
  	public void onPrepareOptionsMenu(Menu menu) {  
	  // No action items on this screen.
	  menu.clear();
	}

	@Override
	public void avisoAtualizacaoAcabou() {
		// No banner on the floor plan: nothing to rebuild.
	}

   

}
