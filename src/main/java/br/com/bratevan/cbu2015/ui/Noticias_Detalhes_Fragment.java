/*
 * Shows one news item as HTML in a WebView, with previous and next buttons over a list copied from
 * MeuSingleton.listConteudoAP. onCreateView picks the item to show, setarEstadoBotoesNavegarItens
 * enables the buttons by the item's position, and setarConteudoNaTela logs the screen and renders
 * the item. Each navigation step writes the new index back to
 * MeuSingleton.posicaoNoticiaSelecionada as a string, so when the view is created again it shows
 * that same item.
 */
package br.com.bratevan.cbu2015.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.Conteudo;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp;
import br.com.bratevan.cbu2015.bean.MeuSingleton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class Noticias_Detalhes_Fragment extends Fragment implements View.OnClickListener {

	private WebView wbText;
	/**
	 * Position lookups use indexOf on this list, so they depend on how Conteudo defines equality.
	 */
	private ArrayList<Conteudo> listaConteudoNoticias;
	private Conteudo conteudoNoticia;
	private ImageButton btnEsq;
	private ImageButton btnDir;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.noticias_detalhes_fragment, container, false);
		
		setHasOptionsMenu(true);
		
        AtividadePrincipal aP = (AtividadePrincipal) getActivity();
        aP.mDrawerToggle.setDrawerIndicatorEnabled(false);
        aP.setTitle(MeuSingleton.instance.tituloBarra);  

		wbText = (WebView) rootView.findViewById(R.id.wbConteudoAP);
		RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.layoutBarra);
		btnEsq = (ImageButton) rootView.findViewById(R.id.btEsqAP);
		btnDir = (ImageButton) rootView.findViewById(R.id.btDirAP);
		btnEsq.setOnClickListener(this);
		btnDir.setOnClickListener(this);
		// The ArrayList constructor makes a shallow copy, so later changes to the singleton's list
		// do not change this list.
		listaConteudoNoticias = new ArrayList<Conteudo>(MeuSingleton.instance.listConteudoAP);
		
		// Three sources are applied in order, and each later one overrides the earlier: the
		// "conteudo" argument, then MeuSingleton.conteudo, then the stored position. For example,
		// a stored position "2" shows list item 2 whatever was passed in.
		if(getArguments().getParcelable("conteudo") != null){
    		conteudoNoticia = getArguments().getParcelable("conteudo");
    	}
		
		if(MeuSingleton.instance.conteudo != null){
			conteudoNoticia = MeuSingleton.instance.conteudo;
		}
		
		if(MeuSingleton.instance.posicaoNoticiaSelecionada != null){
			conteudoNoticia = listaConteudoNoticias.get(Integer.parseInt(MeuSingleton.instance.posicaoNoticiaSelecionada));
		}
		
		setarEstadoBotoesNavegarItens();
			
		setarConteudoNaTela();
		
		return rootView;
	}
	
	private void setarConteudoNaTela(){
		// ### Google Analytics ###
		// Obtem a instancia unica do Tracker através do objeto de aplicação
		Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication())
				// Obtem o objeto Tracker a ser usado na aplicação
				.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
			t.setScreenName(MeuSingleton.instance.tituloBarra + " - " + conteudoNoticia.titulo);
			t.send(new HitBuilders.AppViewBuilder().build());
		// A stylesheet link tag is put in front of the item's HTML before it is loaded.
		String texto = "<link rel=\"stylesheet\" href=\"http://www.site.example/app/cbu2015/estilo.css\" type=\"text/css\"/>" + 
				conteudoNoticia.conteudo;
		// With a null base URL, the string is loaded as UTF-8 "text/html".
		wbText.loadDataWithBaseURL(null, texto, "text/html", "utf-8", null);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Clearing the menu leaves this screen with no action bar items.
		menu.clear();
	}
	
	private void setarEstadoBotoesNavegarItens() {
		
		// The single-item case is checked first, because there index 0 is both the first and the
		// last position; a half alpha of 128 dims a disabled button.
		if(listaConteudoNoticias.size() == 1){
			btnDir.setEnabled(false);
			btnDir.getBackground().setAlpha(128);
			btnEsq.setEnabled(false);
			btnEsq.getBackground().setAlpha(128);
		}else if (listaConteudoNoticias.indexOf(conteudoNoticia) == listaConteudoNoticias.size()-1 ) {
			btnDir.setEnabled(false);
			btnDir.getBackground().setAlpha(128);
			btnEsq.setEnabled(true);
			btnEsq.getBackground().setAlpha(255);
		}else if (listaConteudoNoticias.indexOf(conteudoNoticia) == 0) {
			btnEsq.setEnabled(false);
			btnEsq.getBackground().setAlpha(128);
			btnDir.setEnabled(true);
			btnDir.getBackground().setAlpha(255);
		}else if (listaConteudoNoticias.indexOf(conteudoNoticia) > 0 
				&& listaConteudoNoticias.indexOf(conteudoNoticia) < listaConteudoNoticias.size()-1) {
			btnEsq.setEnabled(true);
			btnEsq.getBackground().setAlpha(255);
			btnDir.setEnabled(true);
			btnDir.getBackground().setAlpha(255);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == btnDir || view == btnEsq) {
			int proximo;
			if (view == btnDir) {
				proximo = 1;
			} else {
				proximo = -1;
			}
			// Moves one step right or left from the current index. The buttons are disabled at the
			// ends, so from index 0 of 3 only right is enabled and it leads to index 1.
			conteudoNoticia = listaConteudoNoticias.get(listaConteudoNoticias.indexOf(conteudoNoticia)+proximo);
			// Stores the new index so that recreating the view reopens the same item.
			MeuSingleton.instance.posicaoNoticiaSelecionada = String.valueOf(listaConteudoNoticias.indexOf(conteudoNoticia)); 
			setarEstadoBotoesNavegarItens();
			setarConteudoNaTela();
		}
	}
}
