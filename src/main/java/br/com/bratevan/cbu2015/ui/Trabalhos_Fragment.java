/*
 * Shows the list of Trabalho entries copied from MeuSingleton, lets the user narrow it by
 * free-text search and by one tema chosen in a dialog, and opens TrabalhosDetalhes_Fragment on a
 * tap. The search text, the chosen tema index and the tapped position are kept in fields and in
 * MeuSingleton. onResume builds a new TrabalhoAdapter and reapplies them in this order: scroll
 * position, then tema filter, then search query. Both onQueryTextChange and escolheuCategoria go
 * through the adapter, and every search is sent with the current strTema. clicouBotaoVoltar closes
 * an empty open search, drops the filter and forgets the saved row.
 */
package br.com.bratevan.cbu2015.ui;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.ControladorViewBanner;
import br.com.bratevan.cbu2015.bean.DelegateAtividadePrincipal;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.bean.Trabalho;
import br.com.bratevan.cbu2015.model.ExpFiltroAdapter;
import br.com.bratevan.cbu2015.model.TrabalhoAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Trabalhos_Fragment extends Fragment implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, DelegateAtividadePrincipal{
	
	private SearchView searchView;
	private ListView listView;
	private TrabalhoAdapter adapter;
	private ArrayList<Trabalho> listTrabalhos;
	private ArrayList<String> listTemas;
	private Context context;
	private AlertDialog alertDialog;
	private String textoBarraPesquisa;	// Será usado para verificar se o usuário cancelou uma pesquisa
	private String strTema = "Todos";
	private Toast toastFiltro;
	/**
	 * Index of the chosen tema in the sorted listTemas, kept as text. Null means no tema filter,
	 * and the menu icon, toast, dialog and back handling test this field rather than strTema.
	 */
	private String posicaoItemFiltro;
	private TextView tvSemResultados;
	private EditText eTSearchView;
	private MenuItem searchItemMenu;
	private ImageView closeSearchButton;
	/**
	 * Set true by onQueryTextChange and false only by the close button. Together with an empty
	 * textoBarraPesquisa it marks a search bar that is open but holds no text.
	 */
	private Boolean pesquisando;
    private RelativeLayout viewbanner;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.trabalhos_fragment, container, false);
		setHasOptionsMenu(true);
		context = getActivity().getApplicationContext();

        viewbanner = (RelativeLayout) rootView.findViewById(R.id.viewbanner);
        new ControladorViewBanner(viewbanner, context, getActivity().getSupportFragmentManager());

        tvSemResultados = (TextView) rootView.findViewById(R.id.tvSemResultados);

		listView = (ListView) rootView.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
		    @Override
		    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		        //Oculta o teclado qdo a listView se movimentar
		        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		        // Runs on every scroll-state change, so any drag or fling of the list hides the
		        // keyboard opened by the search field.
		        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		    }

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		
		// Works on a copy, so the singleton's list is not changed here. A missing or empty list
		// leaves both lists empty, which later hides the filter menu item.
		if (MeuSingleton.instance.listaTrabalhos != null && MeuSingleton.instance.listaTrabalhos.size() > 0){
			listTrabalhos = new ArrayList<Trabalho>(MeuSingleton.instance.listaTrabalhos);
			listTemas = new ArrayList<String>();

			// Collects each distinct tema once, in first-seen order, before sorting. For example,
			// temas B, a, B, C give [B, a, C], and then [a, B, C] after the case-insensitive sort.
			for (Trabalho trabalho : listTrabalhos) {
				if (!listTemas.contains(trabalho.tema))
					listTemas.add(trabalho.tema);
			}
			Collections.sort(listTemas, new Comparator<String>() {
				public int compare(String s1, String s2) {
					return s1.compareToIgnoreCase(s2);
				}
			}); 
		} else {
			listTrabalhos = new ArrayList<Trabalho>();	
			listTemas = new ArrayList<String>();
		}
		
		AtividadePrincipal aP = (AtividadePrincipal) getActivity();
		// The caller's arguments must hold MenuIconeAtivo, which decides whether the drawer
		// indicator is enabled while this screen shows.
		aP.mDrawerToggle.setDrawerIndicatorEnabled(getArguments().getBoolean("MenuIconeAtivo"));
		aP.setTitle(MeuSingleton.instance.tituloBarra);
		return rootView;
	}

    @Override
    public void onResume() {
        super.onResume();
        Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName(MeuSingleton.instance.tituloBarra);
        t.send(new HitBuilders.AppViewBuilder().build());

        /*Lista vazia (ainda carregando ou sem trabalhos) também recebe o adapter, que a pesquisa usa*/
        if (listTrabalhos != null){
            adapter = new TrabalhoAdapter(context , listTrabalhos);
            listView.setAdapter(adapter);

            // A position saved by onItemClick is restored once, two rows up, so the tapped row is
            // not at the top edge. Position 10 puts row 8 at the top. The value is then cleared so
            // a later resume does not jump again.
            if (MeuSingleton.instance.posicaoTrabSelecionado != null) {
                int posicao = Integer.parseInt(MeuSingleton.instance.posicaoTrabSelecionado);
                listView.setSelection(posicao - 2);
                MeuSingleton.instance.posicaoTrabSelecionado = null;
            }

            // The saved tema must be reapplied before the query below, because the adapter is new
            // and onQueryTextChange reads the strTema that escolheuCategoria sets.
            if (posicaoItemFiltro != null) {
                escolheuCategoria(Integer.parseInt(posicaoItemFiltro));
            }

            // setQuery triggers onQueryTextChange, which searches the new adapter again.
            // clearFocus keeps the keyboard closed on return.
            if (textoBarraPesquisa != null && !textoBarraPesquisa.equals("")) {
                searchView.setQuery(textoBarraPesquisa,true);
                searchView.clearFocus();
            }
        }
    }

	@Override
	public void onStop() {
		super.onStop();
		/*Evita que o toast persista entre telas diferentes*/
		if (posicaoItemFiltro != null &&  toastFiltro != null)
			toastFiltro.cancel();

		/*Fecha a barra com a lupa qdo o usuário mudar para outra tab sem cancelar a pesquisa*/
		if ((textoBarraPesquisa != null && textoBarraPesquisa.equals("") && pesquisando)) {
			closeSearchButton.performClick();
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);

		// Faz com que só apareça as opções de pesquisa para esta Fragment
		for (int i = 0; i < menu.size(); i++) {
			if ((i != 0 && i != 1))
				menu.getItem(i).setVisible(false);
		}
		
    	/*Se não houver temas não deixar aparecer a opção de filtrar por categorias*/
    	if (listTemas.size() == 0) {
    		menu.getItem(1).setVisible(false);
    	} else {
    		MenuItem categoriaItemMenu;
    		categoriaItemMenu = menu.findItem(R.id.menu_filtro);
    		if (posicaoItemFiltro != null)
    			categoriaItemMenu.setIcon(R.drawable.botao_filtro_on);
    	}
    	
    	SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchItemMenu = menu.findItem(R.id.menu_pesquisa);
		// The SearchView is fetched again each time the menu is prepared, and its listener, text
		// colour and close button are rebound to the new reference.
		searchView = (SearchView) MenuItemCompat.getActionView(searchItemMenu);
		if (searchView != null) {
			searchView.setOnQueryTextListener(this);
		}
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

		eTSearchView = ((EditText)searchView.findViewById(R.id.search_src_text));
		eTSearchView.setTextColor(Color.WHITE);
		
		/*Restaura o texto da pesquisa em andamento*/
        if (textoBarraPesquisa != null && !textoBarraPesquisa.equals("")) {
            searchView.setIconifiedByDefault(false);
            eTSearchView.setText(textoBarraPesquisa);
        }

        closeSearchButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
		closeSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				/*Se tiver algo digitado apaga a pesquisa*/
				if (eTSearchView.getText().length() > 0) {
					searchView.setQuery("", false);
					searchItemMenu.collapseActionView();
					textoBarraPesquisa = "";
					pesquisando = false;
				}
				searchView.onActionViewCollapsed();
			}
		});
	}

	/**
	 * Sizes the category dialog to its rows. Each row is measured without limits and padded by
	 * 100, the sum is capped at screen height minus 160, and the dialog window gets screen width
	 * minus 40. For example, 4 rows of 60 give 4 × 160 = 640, which is below the cap on a
	 * 1280-tall screen. It uses alertDialog, so it must run after that dialog is created.
	 */
	private void getTotalHeightOfListView(ListView listView) {

		ListAdapter mAdapter = listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View mView = mAdapter.getView(i, null, listView);

			mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			totalHeight += mView.getMeasuredHeight() + 100;
		}

		/*Limita a altura da lista à altura da tela para que não ultrapasse o dialog*/
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int larguraDevice = metrics.widthPixels;
		int alturaDevice = metrics.heightPixels;
		if (totalHeight > (alturaDevice - 160)) {
			totalHeight = 	alturaDevice - 160;
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The list height adds one divider between each pair of rows, while the window height
		// below uses the capped sum alone.
		params.height = totalHeight + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
		alertDialog.getWindow().setLayout(larguraDevice - 40, totalHeight);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to SearchView's default handling, since filtering already
		// happens on every text change.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		
		boolean resultado;
		pesquisando = true;
		
	    // Null or empty text is sent as "", so clearing the bar searches with an empty string
	    // under the current tema.
	    if (TextUtils.isEmpty(newText)) {
	    	resultado = adapter.pesquisar("", strTema);	    	
	    } else {
	    	resultado = adapter.pesquisar(newText, strTema);	    	
	    }
	    // Saved for onResume and onPrepareOptionsMenu, and for the empty-bar checks in onStop and
	    // clicouBotaoVoltar.
	    textoBarraPesquisa = newText;

		// A false result from pesquisar shows tvSemResultados. INVISIBLE keeps the view's space in
		// the layout.
		if (!resultado) {
			tvSemResultados.setVisibility(View.VISIBLE);
		} else {
			tvSemResultados.setVisibility(View.INVISIBLE);
		}
	    
	    return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
		    case R.id.menu_filtro:

                // A toast from an earlier choice is cancelled before the dialog opens over it.
                if (posicaoItemFiltro != null && toastFiltro != null)
			        toastFiltro.cancel();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	    	LayoutInflater inflater = getActivity().getLayoutInflater();
    	    	View convertView = inflater.inflate(R.layout.filtro_uma_categoria, null);
    	    	builder.setView(convertView);
    	    	builder.setTitle("Escolha uma categoria");
    	    	
    	    	ListView listViewCateg = (ListView) convertView.findViewById(R.id.listViewCateg);
    	    	
    	    	// The dialog lists the same listTemas object that escolheuCategoria indexes, and
    	    	// the current choice is passed to the adapter along with it.
    	    	ExpFiltroAdapter adp = new ExpFiltroAdapter(context, listTemas, posicaoItemFiltro);
    	    	listViewCateg.setAdapter(adp);
    	    	
    	    	alertDialog = builder.create();
    	    	alertDialog.show();
    	    	// Called after show, since it sets the size of alertDialog's window.
    	    	getTotalHeightOfListView(listViewCateg);
    	    	
    	    	Button btVoltar = (Button) convertView.findViewById(R.id.btnVoltarFiltro);
    	    	btVoltar.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					alertDialog.dismiss();
    				}
    			});
    	    	
    	    	final Button btLimparFiltro = (Button) convertView.findViewById(R.id.btnLimparFiltro);
    	    	btLimparFiltro.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						adapter.filtrarCategoria("Todos");
    			    	strTema = "Todos";
    			    	alertDialog.dismiss();
    			    	posicaoItemFiltro = null;
						item.setIcon(R.drawable.botao_filtro_off);
						btLimparFiltro.setVisibility(View.GONE);
					}
				});
    	    	
    	    	// With a filter on, the dialog scrolls to two rows above the chosen tema and shows
    	    	// the clear button, which hides itself again once used.
    	    	if (posicaoItemFiltro != null) {
					listViewCateg.setSelection(Integer.parseInt(posicaoItemFiltro) - 2);
					btLimparFiltro.setVisibility(View.VISIBLE);
				}
    	    	
    	    	listViewCateg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The tapped row's position indexes listTemas in escolheuCategoria, which
						// also closes the dialog.
						item.setIcon(R.drawable.botao_filtro_on);
						escolheuCategoria(position);
					}
				});

		}
	    // Every item, menu_filtro included, falls through to the default handling.
	    return super.onOptionsItemSelected(item);
	}

	private void escolheuCategoria(int position) {
		String categAntiga = strTema;
		// Sorting again before indexing keeps position in step with the sorted order the dialog
		// showed.
		Collections.sort(listTemas, new Comparator<String>() {
		    public int compare(String s1, String s2) {
		        return s1.compareToIgnoreCase(s2);
		    }
		}); 
		
		strTema = listTemas.get(position);

        // Choosing a different tema cancels the old toast before the new one shows. Choosing the
        // same tema just shows another toast.
        if (!strTema.equals(categAntiga) && toastFiltro != null)
            toastFiltro.cancel();

		toastFiltro = Toast.makeText(context, "Categoria: " + strTema, Toast.LENGTH_LONG);
		toastFiltro.show();

		adapter.filtrarCategoria(strTema);
		alertDialog.dismiss();
		// Kept as text so onResume can replay the choice through Integer.parseInt.
		posicaoItemFiltro = String.valueOf(position);

        // Only a new tema scrolls the list to the top. Picking the same one keeps the list where
        // it is.
        if (!strTema.equals(categAntiga)) {
            listView.setSelection(0);
        }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Saved so that onResume can scroll back near this row when this screen returns.
		MeuSingleton.instance.posicaoTrabSelecionado = String.valueOf(position);
		/* Remove o foco do searchView (ocultando o teclado) */
        searchView.clearFocus();
		Bundle bundle = new Bundle();
		// The item is taken from listTrabalhos at the tapped position and passed as a Parcelable
		// under the key trabalho. addToBackStack lets back return to this list.
		Trabalho trabSelecionado = listTrabalhos.get(position);
		bundle.putParcelable("trabalho", trabSelecionado);
		TrabalhosDetalhes_Fragment novoFragmento = new TrabalhosDetalhes_Fragment();
		novoFragmento.setArguments(bundle);
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.frame_container, novoFragmento);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void avisoAtualizacaoAcabou() {
		// Builds a fresh ControladorViewBanner on the same banner view, as onCreateView did.
		new ControladorViewBanner(viewbanner, context, getActivity().getSupportFragmentManager());
	}

	/**
	 * Handles the back press for this screen. It closes an open empty search, drops any tema
	 * filter and forgets the saved row, then always returns true.
	 */
	public boolean clicouBotaoVoltar() {
		/*Se tiver sido aberto searchView e não foi cancelado
		* fecha searchView sem bloquear o botão voltar*/
		if ((textoBarraPesquisa != null && textoBarraPesquisa.equals("") && pesquisando)) {
			closeSearchButton.performClick();
		}

		if (posicaoItemFiltro != null) {
			adapter.filtrarCategoria("Todos");
			strTema = "Todos";
			alertDialog.dismiss();
			posicaoItemFiltro = null;
			toastFiltro.cancel();
		}

		MeuSingleton.instance.posicaoTrabSelecionado = null;
		return true;
	}
}
