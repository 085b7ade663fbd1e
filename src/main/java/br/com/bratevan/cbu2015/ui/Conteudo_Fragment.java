/*
 * Shows either one content screen or a sponsor list inside the main activity, chosen by the
 * "conteudo" argument, and replaces itself in frame_container with a web or feedback screen when
 * tapped. onCreateView reads screen data from the MeuSingleton instance, loads the matching
 * entry's HTML into a WebView, runs an image slideshow when the entry has several images and the
 * device is online, and records a screen view with the analytics tracker. For "PT" it builds the
 * sponsor grid instead: sponsors are grouped by type, sorted by ordem and laid out two or three
 * per row, and each image is tagged so onClick can find its site. The slideshow Handler is stopped
 * in onPause and restarted in onResume, and the sponsor scroll position is kept in the singleton
 * across the trip to the web screen.
 */
package br.com.bratevan.cbu2015.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.ConexaoInternet;
import br.com.bratevan.cbu2015.bean.Conteudo;
import br.com.bratevan.cbu2015.bean.ControladorViewBanner;
import br.com.bratevan.cbu2015.bean.DelegateAtividadePrincipal;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.bean.Patrocinador;
import br.com.bratevan.cbu2015.model.PagerImagensAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

	/**
	 * Serves as the click listener for every sponsor image, and as DelegateAtividadePrincipal so
	 * the banner can be rebuilt on notice.
	 */
	public class Conteudo_Fragment extends Fragment implements View.OnClickListener, DelegateAtividadePrincipal{

		private ArrayList<Patrocinador> listaPatrocinadores;
		/**
		 * Pixel width of each sponsor image. It is recomputed for each type group before that
		 * group's rows are built, and criarIV, criarDoisIV and criarTresIVPequenos read it.
		 */
		private int larguraImageViewsPatroc;
		/**
		 * Vertical container inside scrollViewPT. Every header, divider and sponsor row is
		 * appended to it in build order, so call order decides screen order.
		 */
		private LinearLayout contentView;
		private Context context;
		/**
		 * Screen key of the content whose site opens from the menu. It stays null unless an entry
		 * with a non-empty site was shown, and both menu callbacks check it.
		 */
		private String telaBotoes;
		private String tituloBotao;
		/**
		 * Holds one sorted list per sponsor type, in the order the types first appear. The first
		 * character of each image tag indexes this outer list.
		 */
		private ArrayList<ArrayList<Patrocinador>> listaEmpresasPorTipo;
		private ArrayList<String> listNomesCotas;
		private ScrollView scrollViewPT;
		private RelativeLayout viewbanner;

		private ViewPager viewPager;
		private CirclePageIndicator lineIndicator;
		/**
		 * Created only when a content entry has more than one image, so a null value means there
		 * is no slideshow to stop or restart.
		 */
		private Handler slideshowHandler;
		private Runnable slideshowRunnable;

		private View rootView;

		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.conteudo_fragment, container, false);
            setHasOptionsMenu(true);
			
			context = getActivity().getApplicationContext();

            viewbanner = (RelativeLayout)rootView.findViewById(R.id.viewbanner);
            new ControladorViewBanner(viewbanner,context,getActivity().getSupportFragmentManager());

			AtividadePrincipal aP = (AtividadePrincipal) getActivity();
			// The caller's "MenuIconeAtivo" flag decides whether the drawer toggle shows its
			// indicator on this screen.
			aP.mDrawerToggle.setDrawerIndicatorEnabled(getArguments().getBoolean("MenuIconeAtivo"));
			// Default title and tracker screen name; both are replaced below when a content entry
			// matches the requested screen.
			aP.setTitle(MeuSingleton.instance.tituloBarra);

            Tracker t = ((GoogleAnalyticsApp)getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
            t.setScreenName(MeuSingleton.instance.tituloBarra);

			viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
			lineIndicator = (CirclePageIndicator) rootView.findViewById(R.id.viewPagerIndicator);

			List<Conteudo> listaConteudo;
			// Works on a copy of the singleton list. When that list is null or empty the copy is
			// empty, so the loops below do nothing and only the layout and banner show.
			if(MeuSingleton.instance.listConteudo != null && MeuSingleton.instance.listConteudo.size() > 0) {
				listaConteudo = new ArrayList<Conteudo>(MeuSingleton.instance.listConteudo);
			}else{
				listaConteudo = new ArrayList<Conteudo>();

			}
			if(getArguments().getString("conteudo") != null){
				final String tipoTela = getArguments().getString("conteudo");

				// Only the "NX" screen shows the feedback button, which swaps this fragment for
				// the feedback screen and puts it on the back stack under "feedback".
				if(tipoTela.equals("NX")){
					Button btFeedback = (Button)rootView.findViewById(R.id.btFeedback);
					btFeedback.setVisibility(View.VISIBLE);

					btFeedback.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							Fragment novoFragmento = new NeopixFeedback_Fragment();

							FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
							transaction.replace(R.id.frame_container, novoFragmento, "feedback");
							transaction.addToBackStack("feedback");
							transaction.commit();
						}
					});
				}

				// The first entry whose tela matches sets the upper-cased title on both the action
				// bar and the tracker.
				for(Conteudo ct : listaConteudo) {
					if (ct.tela.equals(tipoTela)) {
						aP.setTitle(ct.titulo.toUpperCase());
						t.setScreenName(ct.titulo.toUpperCase());
						break;
					}

				}

				for(Conteudo ct : listaConteudo) {
					// "PT" is skipped here because the sponsor screen has no single content entry;
					// it is built after this loop.
					if(tipoTela != null && !tipoTela.equals("PT")) {
						if (ct.tela.equals(tipoTela)) {

							WebView webviewTexto = (WebView)rootView.findViewById(R.id.wbConteudo);
							// The entry's HTML gets an absolute stylesheet link prepended and is
							// loaded as UTF-8 text/html with no base URL.
							webviewTexto.loadDataWithBaseURL(null,"<link rel=\"stylesheet\" href=\"http://www.studio.example/app/evento/estilo.css\" type=\"text/css\"/>"+ct.conteudo, "text/html","utf-8", null);

							ConexaoInternet conexaoInternet = new ConexaoInternet();
							// imagem is a comma-separated list of images. When it is non-empty but
							// the device is offline, the pager keeps whatever visibility the
							// inflated layout gave it.
							if(ct.imagem.length() > 0) {
								if (conexaoInternet.isOnline(context))
									setarViewPager(ct);
							} else {
								viewPager.setVisibility(View.GONE);
							}

							// A non-empty site enables the menu shortcut: telaBotoes and
							// tituloBotao feed onPrepareOptionsMenu and onOptionsItemSelected.
							if(ct.site.length() > 0) {
								telaBotoes = ct.tela;
								tituloBotao = ct.tituloBotao;
								setHasOptionsMenu(true);
							}

							break;
						}

					}
				}


				if(tipoTela != null && tipoTela.equals("PT")){
					setarTelaPatrocinadores();
				}

			}

            // The hit is sent with whichever screen name was set last, either the singleton title
            // or the matched entry's title.
            t.send(new HitBuilders.AppViewBuilder().build());

			return rootView;
		}
		
		@Override
		public void onPause() {
			super.onPause();
			// Stops pending slide advances while the fragment is not in the foreground; without a
			// slideshow there is nothing to remove.
			if(slideshowHandler != null){
				slideshowHandler.removeCallbacks(slideshowRunnable);
			}

		}

		@Override
		public void onResume() {
			super.onResume();
			// Restarts the slideshow that onPause stopped (removed first, so it never runs twice).
			if(slideshowHandler != null){
				slideshowHandler.removeCallbacks(slideshowRunnable);
				slideshowHandler.postDelayed(slideshowRunnable, 3000);
			}
		}
		
		@Override  
		public void onPrepareOptionsMenu(Menu menu) {  
		    super.onPrepareOptionsMenu(menu);
            // Hides every item; position 6 instead gets tituloBotao as its title when a content
            // site was set.
            for(int i=0; i<menu.size(); i++){
                if(i == 6 && telaBotoes != null){
                    menu.getItem(i).setTitle(tituloBotao);
                }else{
                    menu.getItem(i).setVisible(false);
                }
            }
		}


		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Any selected item opens the web screen once a content site exists, passing the
			// screen key under "conteudo". The super result is returned either way.
			if(telaBotoes != null){
				Bundle bundle = new Bundle();
				bundle.putString("conteudo", telaBotoes);
				Fragment novoFragmento = new Web_Fragment();
				novoFragmento.setArguments(bundle);
				
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.frame_container, novoFragmento, "webview");
				transaction.addToBackStack(null);
				transaction.commit();
			}
			return super.onOptionsItemSelected(item);
		}

		private void setarViewPager(Conteudo ct){

			viewPager.setVisibility(View.VISIBLE);

			final ArrayList<String> listaImagens = new ArrayList<String>();
			// The split does no trimming, so "a.jpg,b.jpg" gives two pages, and a value without
			// commas gives a single page.
			List<String> items = Arrays.asList(ct.imagem.split(","));
			for(String str : items){
				listaImagens.add(str);
			}

			final PagerImagensAdapter adapter = new PagerImagensAdapter(context, listaImagens);

			viewPager.setAdapter(adapter);

			// The listener has empty callbacks, so page changes trigger no extra work here.
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			// A single image gets neither an indicator nor a slideshow; the indicator is set
			// invisible instead.
			if(listaImagens.size() > 1) {
				// The indicator is shown 1300 ms later on a separate Handler. onPause does not
				// remove this callback.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						lineIndicator.setVisibility(View.VISIBLE);
					}
				}, 1300);

				slideshowHandler = new Handler(Looper.getMainLooper());
				slideshowRunnable = new Runnable() {
					@Override
					public void run() {
						// Advances one page and wraps from the last page to the first. With three
						// images, index 2 goes to 0. The runnable reposts itself every 3000 ms
						// until removeCallbacks stops it.
						if(viewPager.getCurrentItem() == listaImagens.size()-1){
							viewPager.setCurrentItem(0,true);
						}else{
							viewPager.setCurrentItem(viewPager.getCurrentItem()+1, true);
						}
						slideshowHandler.postDelayed(this, 3000);
					}
				};
				slideshowHandler.postDelayed(slideshowRunnable , 3000);
				lineIndicator.setViewPager(viewPager);

			}else{
				lineIndicator.setVisibility(View.INVISIBLE);
			}

		}



		private void setarTelaPatrocinadores(){
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	        int larguraDevice = metrics.widthPixels;
	        scrollViewPT = (ScrollView) rootView.findViewById(R.id.scrollPatrocinadores);
	        scrollViewPT.setVisibility(View.VISIBLE);
	        
	        // Restores the scroll position saved by onClick before it opened a sponsor's site.
	        if(MeuSingleton.instance.posicaoScrollPatrocinadores != null){
	        	scrollViewPT.post(new Runnable() {
	        	    public void run() {
	        	    	// Posting defers the scroll until the view can scroll. The saved value is
	        	    	// then set back to "0", so later visits start at the top.
	        	    	scrollViewPT.scrollTo(0, Integer.parseInt(MeuSingleton.instance.posicaoScrollPatrocinadores));
	    	        	MeuSingleton.instance.posicaoScrollPatrocinadores = String.valueOf(0);
	        	    }
	        	});
	        }
	        
		    contentView = new LinearLayout(context);
		    contentView.setOrientation(LinearLayout.VERTICAL);
		    scrollViewPT.addView(contentView);
     		
		    // The sponsor list is copied from the singleton; when that list is null the screen
		    // ends up with headers for no groups at all.
		    if(MeuSingleton.instance.listPatrocinadores != null) {
                listaPatrocinadores = new ArrayList<Patrocinador>(MeuSingleton.instance.listPatrocinadores);
            }else{
                listaPatrocinadores = new ArrayList<Patrocinador>();
            }
		    
		    
		    listaEmpresasPorTipo = new ArrayList<ArrayList<Patrocinador>>();
			listNomesCotas = new ArrayList<String>();
			  
			// Collects the distinct types in first-appearance order. That order sets both the
			// group order on screen and the type index used in tags.
			for(Patrocinador pt : listaPatrocinadores){
					if(!listNomesCotas.contains(pt.tipo))
						listNomesCotas.add(pt.tipo);
				}
		    // Groups sponsors by type. A fresh list is needed after each type because
		    // ordenarArrayListDoTipo keeps the list object it receives.
		    ArrayList<Patrocinador> arrayApoio = new ArrayList<Patrocinador>();
		    for(String cota : listNomesCotas){
		    	for(Patrocinador pt : listaPatrocinadores){
		    		if(pt.tipo.equals(cota))
		    			arrayApoio.add(pt);
		    	}
		    	ordenarArrayListDoTipo(arrayApoio);
		    
		    	arrayApoio = new ArrayList<Patrocinador>();
		    }
		    
		    
		    
		    // Index of the first sponsor in the next row within the current group. It is reset to
		    // 0 after multi-row groups so the next group starts at its first sponsor.
		    int indexEmpresaEmTipo = 0;
		    
			 for(int i=0; i<listaEmpresasPorTipo.size(); i++){
				
				ArrayList<Patrocinador> listaEmpresas = listaEmpresasPorTipo.get(i);
				// No group is empty, because every type came from at least one sponsor.
				Patrocinador pt0 = listaEmpresas.get(0);
				
				TextView textView = new TextView(context);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(getResources().getColor(R.color.cinzaEscuro));
				
				LinearLayout.LayoutParams paramsTV = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// The top margin is 15 px for the first header, 30 px for the second and 25 px for
				// every later one.
				if(i == 0)
					paramsTV.setMargins(0, 15, 0, 0);
				else if(i == 1)
					paramsTV.setMargins(0, 30, 0, 0);
				else
					paramsTV.setMargins(0, 25, 0, 0);
                // Capitalizes only the first letter of the type, so "gold" becomes "Gold". This
                // needs a non-empty tipo.
                textView.setText(pt0.tipo.substring(0, 1).toUpperCase() + pt0.tipo.substring(1));
				contentView.addView(textView, paramsTV);
				
				RelativeLayout linha = new RelativeLayout(context);
				// Adds a 2 px high divider line, inset 30 px on each side, under each type header.
				LinearLayout.LayoutParams paramsLinha = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
				paramsLinha.setMargins(30, 10, 30, 15);
				linha.setBackgroundResource(R.color.cinzaClaro);
				contentView.addView(linha,paramsLinha);
				
				// Only the first type gets the larger images, two per row. Every other type uses
				// smaller images, three per row.
				if (pt0.tipo.equals(listNomesCotas.get(0))){
					
					// On a 720 px wide screen this gives (720-20)/2 = 350 px per image. A pair row
					// is then 350*2+10 = 710 px plus 5 px margins on each side, which fills the
					// width.
					larguraImageViewsPatroc = (larguraDevice-10-5-5)/2;
					int alturaImageViews = Integer.parseInt(getResources().getString(R.string.altura_patrocinador_maior));
					int quantidade = listaEmpresas.size();
					
					// Five sponsors give linhasCompletas 2 and resto 1: pairs start at index 0 and
					// index 2, then a single image is shown at index 4.
					if(quantidade >=3){
						int linhasCompletas = quantidade/2;
						int resto = quantidade%2;
						int numerador1 = 1;
						
						for(int j=1; j<=linhasCompletas; j++){
							criarDoisIV(listaEmpresas, indexEmpresaEmTipo, i, alturaImageViews);
							numerador1 += 2;
							indexEmpresaEmTipo = numerador1-1;
						}
						if(resto > 0)
							criarIV(listaEmpresas, indexEmpresaEmTipo, i, alturaImageViews);
						
						indexEmpresaEmTipo = 0;
						
					}else if(quantidade == 2){
						criarDoisIV(listaEmpresas, indexEmpresaEmTipo, i, alturaImageViews);
					}
					else if(quantidade == 1){
						criarIV(listaEmpresas, indexEmpresaEmTipo, i, alturaImageViews);
					}
					
				}else{
					
					// On a 720 px screen this gives (720-30)/3 = 230 px per image. A triple row is
					// then 230*3+20 = 710 px plus 5 px margins on each side.
					larguraImageViewsPatroc = (larguraDevice-10-10-5-5)/3;
					int alturaImageViews = Integer.parseInt(getResources().getString(R.string.altura_patrocinador_menor));
					int quantidade = listaEmpresas.size();
					
					if(quantidade == 1){
						criarIV(listaEmpresas, indexEmpresaEmTipo, i, alturaImageViews);
					}
					else if(quantidade == 2){
						criarDoisIV(listaEmpresas, indexEmpresaEmTipo, i, alturaImageViews);
					}
					else if(quantidade == 3){
						criarTresIVPequenos(listaEmpresas, indexEmpresaEmTipo, i, alturaImageViews);
					}
					else if(quantidade > 3){
						// Seven sponsors give two triples starting at index 0 and index 3, then a
						// single image at index 6. Eight sponsors end with a pair at index 6
						// instead.
						int linhasCompletas = quantidade/3;
						int resto = quantidade%3;
						int numerador1 = 1;
					
						for(int j=1; j<=linhasCompletas; j++){
							criarTresIVPequenos(listaEmpresas, indexEmpresaEmTipo, i, alturaImageViews);
							numerador1+=3;
							indexEmpresaEmTipo = numerador1-1;
						}
						if(resto==1)
							criarIV(listaEmpresas, indexEmpresaEmTipo, i, alturaImageViews);
						else if(resto==2)
							criarDoisIV(listaEmpresas, indexEmpresaEmTipo,i, alturaImageViews);
							
							indexEmpresaEmTipo = 0;
					}
				}
			}
			
		}
		
		/**
		 * Sorts ascending by ordem parsed as an integer, so "2" comes before "10". It then appends
		 * the list to listaEmpresasPorTipo, so that list must exist first and calls must follow
		 * the type order.
		 */
		private void ordenarArrayListDoTipo(ArrayList<Patrocinador> arrayList){
			Collections.sort(arrayList, new Comparator<Patrocinador>(){  
				@Override  
				public int compare(Patrocinador p1, Patrocinador p2) {
					int n1 = Integer.parseInt(p1.ordem);
					int n2 = Integer.parseInt(p2.ordem);
					return n1-n2;
				}  
			});
			 listaEmpresasPorTipo.add(arrayList);
		}
		
		/**
		 * Adds one image, larguraImageViewsPatroc wide and altura high, centered horizontally in
		 * contentView.
		 */
		private void criarIV(ArrayList<Patrocinador> listEmpresas, int indexEmpresaEmTipo, int indexListTipo, int altura){
			ImageView img1 = desenharImageView(listEmpresas.get(indexEmpresaEmTipo),indexEmpresaEmTipo,indexListTipo);
			LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(larguraImageViewsPatroc, altura);
			paramsL.gravity = Gravity.CENTER_HORIZONTAL;
			contentView.addView(img1,paramsL);
		}
		
		/**
		 * Puts two sponsors starting at indexEmpresaEmTipo into a row pinned to its left and right
		 * edges. The caller must ensure that both indices exist.
		 */
		private void criarDoisIV(ArrayList<Patrocinador> listEmpresas, int indexEmpresaEmTipo, int indexListTipo, int altura){
			ImageView img1 = desenharImageView(listEmpresas.get(indexEmpresaEmTipo),indexEmpresaEmTipo,indexListTipo);
			ImageView img2 = desenharImageView(listEmpresas.get(indexEmpresaEmTipo+1),indexEmpresaEmTipo+1,indexListTipo);
			RelativeLayout.LayoutParams paramsI = new RelativeLayout.LayoutParams(larguraImageViewsPatroc, LayoutParams.MATCH_PARENT); 
			paramsI.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			RelativeLayout.LayoutParams paramsII = new RelativeLayout.LayoutParams(larguraImageViewsPatroc, LayoutParams.MATCH_PARENT); 
			paramsII.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			RelativeLayout layoutRLImageViews = new RelativeLayout(context);
			layoutRLImageViews.addView(img1,paramsI);
			layoutRLImageViews.addView(img2,paramsII);
			LinearLayout.LayoutParams paramsRL = new LinearLayout.LayoutParams((larguraImageViewsPatroc*2)+10, altura);
			paramsRL.setMargins(5, 0, 5, 0);
			paramsRL.gravity = Gravity.CENTER_HORIZONTAL;
			contentView.addView(layoutRLImageViews,paramsRL);
		}
		
		/**
		 * Like criarDoisIV but for three images: left, centered and right, with a 20 px total gap
		 * inside a row of larguraImageViewsPatroc*3+20.
		 */
		private void criarTresIVPequenos(ArrayList<Patrocinador> listEmpresas, int indexEmpresaEmTipo, int indexListTipo, int altura){
			ImageView img1 = desenharImageView(listEmpresas.get(indexEmpresaEmTipo),indexEmpresaEmTipo,indexListTipo);
			ImageView img2 = desenharImageView(listEmpresas.get(indexEmpresaEmTipo+1),indexEmpresaEmTipo+1,indexListTipo);
			ImageView img3 = desenharImageView(listEmpresas.get(indexEmpresaEmTipo+2),indexEmpresaEmTipo+2,indexListTipo);
			RelativeLayout.LayoutParams paramsI = new RelativeLayout.LayoutParams(larguraImageViewsPatroc, LayoutParams.MATCH_PARENT); 
			paramsI.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			RelativeLayout.LayoutParams paramsII = new RelativeLayout.LayoutParams(larguraImageViewsPatroc, LayoutParams.MATCH_PARENT); 
			paramsII.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			RelativeLayout.LayoutParams paramsIII = new RelativeLayout.LayoutParams(larguraImageViewsPatroc, LayoutParams.MATCH_PARENT); 
			paramsIII.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			RelativeLayout layoutRLImageViews = new RelativeLayout(context);
			layoutRLImageViews.addView(img1,paramsI);
			layoutRLImageViews.addView(img2,paramsII);
			layoutRLImageViews.addView(img3,paramsIII);
			LinearLayout.LayoutParams paramsRL = new LinearLayout.LayoutParams((larguraImageViewsPatroc*3)+20, altura);
			paramsRL.setMargins(5, 0, 5, 0);
			paramsRL.gravity = Gravity.CENTER_HORIZONTAL;
			contentView.addView(layoutRLImageViews,paramsRL);
		}
		
		private ImageView desenharImageView(Patrocinador patrocinador, int indexListEmpresa, int indexListTipo){
			ImageView imv = new ImageView(context); 
			// tag: index of the sponsor type followed by the index of the company within that type
			imv.setTag(Integer.toString(indexListTipo)+Integer.toString(indexListEmpresa));
			// Shows only the first bitmap of the sponsor, so listBitmapImages must hold at least
			// one image.
			imv.setImageBitmap(patrocinador.listBitmapImages.get(0));
			imv.setOnClickListener(this);
			return imv;
		}
		
		@Override
		public void onClick(View view) {
			// Saves the scroll offset before leaving, so setarTelaPatrocinadores can return the
			// list to the same place when this screen is rebuilt.
			MeuSingleton.instance.posicaoScrollPatrocinadores = String.valueOf(scrollViewPT.getScrollY());
			
			String strtag = view.getTag().toString();
			// Everything after the first character is the sponsor's index within its type, so
			// index 12 in type 0 gives the tag "012".
			String index = strtag.substring(1);
			// The tag holds the type's index and the sponsor's position in that type's group,
			// sorted by ordem. For example, tag "13" is the fourth sponsor of
			// listaEmpresasPorTipo.get(1), whatever ordem numbers the type uses.
			String siteSelecionado = listaEmpresasPorTipo.get(Integer.parseInt(strtag.substring(0, 1))).get(Integer.parseInt(index)).site;
			
			Bundle bundle = new Bundle();
			bundle.putString("url", siteSelecionado);
			Fragment novoFragmento = new Web_Fragment();
			novoFragmento.setArguments(bundle);
			
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.frame_container, novoFragmento, "webview");
			transaction.addToBackStack(null);
			transaction.commit();
			
		}


    @Override
    public void avisoAtualizacaoAcabou() {
        // Builds a new banner controller over the same container and fragment manager, the same
        // way onCreateView does, so the banner reflects the finished update.
        new ControladorViewBanner(viewbanner,context,getActivity().getSupportFragmentManager());
    }
}
