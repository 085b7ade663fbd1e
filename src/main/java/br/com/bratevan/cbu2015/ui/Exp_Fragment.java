/*
 * Shows the exhibitor list, copied from the shared singleton, in a ListView that can be narrowed
 * by a search bar in the action bar and by a category filter dialog. onCreateView copies the
 * singleton's lists and wires up the views. Each onResume builds a new adapter, loading logos only
 * when online, and then restores the saved scroll position, the chosen category and the search
 * text from fields, so the state survives a return from the detail screen. searchView and
 * closeSearchButton are assigned only in onPrepareOptionsMenu, and the scroll listener, item
 * click, onStop and back handling all use them. Tapping an exhibitor saves its position in the
 * singleton and replaces this screen with a detail fragment on the back stack.
 */
package br.com.bratevan.cbu2015.ui;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import br.com.bratevan.cbu2015.bean.Expositor;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.model.ExpFiltroAdapter;
import br.com.bratevan.cbu2015.model.ExpositorAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Exp_Fragment extends Fragment implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, DelegateAtividadePrincipal {

	private Context context;

	private ListView listView;

	private ArrayList<Expositor> listExpositores;

	private ArrayList<String> listCategorias;

	private ExpositorAdapter adapter;

	private String strCategoria = "Todos";

    /**
     * Kept so the previous category toast can be cancelled before a new one is shown, when the
     * screen stops or when the filter is cleared by back.
     */
    private Toast toastFiltro;

    private RelativeLayout viewbanner;

    private AlertDialog alertDialog;

    private MenuItem searchItemMenu;

    /**
     * Last text seen by onQueryTextChange, used to refill the search bar after the menu is rebuilt
     * or the screen resumes; set to "" when the close button clears the search.
     */
    private String textoBarraPesquisa;

    private SearchView searchView;

    private EditText eTSearchView;

    private ImageView closeSearchButton;

    /**
     * Set to true on any text change and to false only when the close button clears non-empty
     * text; onStop and back use it to close an empty search that is still open.
     */
    private Boolean pesquisando;

    /**
     * Index, as a string, of the chosen category in the sorted listCategorias; null means no
     * filter is active, and this null check drives the filter icon, the restore in onResume and
     * the clear in clicouBotaoVoltar.
     */
    private String posicaoItemFiltro;

    private TextView tvSemResultados;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.exp_fragment, container, false);

        setHasOptionsMenu(true);

		// The application context is used for adapters, toasts, connectivity and display metrics.
		context = getActivity().getApplicationContext();

		viewbanner = (RelativeLayout) rootView.findViewById(R.id.viewbanner);
		// The banner controller builds its content into viewbanner and is not kept;
		// avisoAtualizacaoAcabou builds a new one the same way.
		new ControladorViewBanner(viewbanner, context, getActivity().getSupportFragmentManager());

		tvSemResultados = (TextView) rootView.findViewById(R.id.tvSemResultados);

		listView = (ListView) rootView.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Any change in scroll state hides the soft keyboard, using the search view's
                // window token.
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

		//Se o singleton já tiver expositores carregados, copio as listas dele;
		//do contrario, começo com listas vazias.
		if(MeuSingleton.instance.listExpositoresTotais != null && MeuSingleton.instance.listExpositoresTotais.size() > 0)
		{
			// Copies the list containers so that sorting or changing these lists does not reorder
			// the singleton's lists; the Expositor objects themselves are shared.
			listExpositores = new ArrayList<Expositor>(MeuSingleton.instance.listExpositoresTotais);
			listCategorias = new ArrayList<String>(MeuSingleton.instance.listCategorias);
		}
		else {

            listExpositores = new ArrayList<Expositor>();
            listCategorias = new ArrayList<String>();
        }

        //Atualizo o indicador do navigation drawer de acordo com o argumento recebido.
        AtividadePrincipal aP = (AtividadePrincipal) getActivity();
        // Bundle.getBoolean yields false when "MenuIconeAtivo" is absent, which disables the
        // drawer indicator.
        aP.mDrawerToggle.setDrawerIndicatorEnabled(getArguments().getBoolean("MenuIconeAtivo"));
        aP.setTitle(MeuSingleton.instance.tituloBarra);

		return rootView;
	}

	public void onResume()
	{
		//Mando informação da tela para o Analytics
		super.onResume();
		// A screen view named after the current bar title is sent on every resume, including a
		// return from the detail screen.
		Tracker mTracker = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		mTracker.setScreenName(MeuSingleton.instance.tituloBarra);
		mTracker.send(new HitBuilders.AppViewBuilder().build());

        //Lista vazia também recebe o adapter, que a pesquisa usa
        if(listExpositores != null)
		{

				Boolean carregarLogos;

				// Logos are requested only when there is an active network that is connected or
				// connecting.
				if(isOnline(context) == false)
					carregarLogos = false;
				else
					carregarLogos = true;

            // A new adapter is created on each resume; the category and search text below are then
            // applied again on top of it.
            adapter = new ExpositorAdapter(context, listExpositores, carregarLogos, false);
            listView.setAdapter(adapter);

			if (MeuSingleton.instance.posicaoExpoSelecionado != null) {
				// The saved position is the row tapped before opening the detail screen; for
				// example "10" selects row 8, leaving two rows above it in view. It is cleared so
				// the scroll is restored only once.
				int posicao = Integer.parseInt(MeuSingleton.instance.posicaoExpoSelecionado);
				listView.setSelection(posicao - 2);
				MeuSingleton.instance.posicaoExpoSelecionado = null;
			}

            if(posicaoItemFiltro != null) {
                // Re-applying the category also shows its toast again and dismisses alertDialog,
                // which exists here because posicaoItemFiltro is only set after the filter dialog
                // was created.
                escolheuCategoria(Integer.parseInt(posicaoItemFiltro));
            }

            if(textoBarraPesquisa != null && textoBarraPesquisa.equals("") == false) {
                // setQuery fires onQueryTextChange, which reruns the search inside the restored
                // category; clearFocus keeps the keyboard closed.
                searchView.setQuery(textoBarraPesquisa,true);
                searchView.clearFocus();
            }

		}
	}

	/**
	 * Returns true only when there is an active network that is connected or connecting; with no
	 * active network it returns false.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		if(netInfo != null && netInfo.isConnectedOrConnecting())
			return true;
		else return false;
	}

    @Override
    public void onStop() {
        super.onStop();

        //Cancelo o toast do filtro, se houver um filtro escolhido
        if( posicaoItemFiltro != null && toastFiltro != null )
            toastFiltro.cancel();

        //Fecho a pesquisa se o texto estiver vazio e o usuário estava pesquisando
        if(textoBarraPesquisa != null && textoBarraPesquisa.equals("") && pesquisando)
            closeSearchButton.performClick();
    }

    @Override
	public void onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);

		// Only the items at indexes 0 and 1 stay visible; all others in the shared menu are hidden
		// for this screen.
		for(int i = 0; i < menu.size(); i++)
		{
			if(i == 0 || i == 1){}
			else {
				menu.getItem(i).setVisible(false);
			}
		}

		// With no categories loaded, the item at index 1 is hidden; otherwise the filter item
		// shows the "on" icon while a category is chosen.
		if(listCategorias.size() == 0)
		{
			menu.getItem(1).setVisible(false);
		}
		else{
			MenuItem categoriaItemMenu = menu.findItem(R.id.menu_filtro);
			if(posicaoItemFiltro != null)
			{
				categoriaItemMenu.setIcon(R.drawable.botao_filtro_on);
			}
		}

		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        searchItemMenu = menu.findItem(R.id.menu_pesquisa);

        searchView = (SearchView) MenuItemCompat.getActionView(searchItemMenu);

		if (searchView != null) {
			searchView.setOnQueryTextListener(this);
		}

		searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        eTSearchView = ((EditText)searchView.findViewById(R.id.search_src_text));
        eTSearchView.setTextColor(Color.WHITE);

		// When a query is pending, the search view is kept expanded and refilled with it after
		// each menu rebuild.
		if(textoBarraPesquisa != null && textoBarraPesquisa.equals("") == false) {
            searchView.setIconifiedByDefault(false);
            eTSearchView.setText(textoBarraPesquisa);
        }

        //Ao clicar no botão fechar da search view, limpo o texto da pesquisa (se houver)
        //e fecho a search view.
        closeSearchButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is cleared and the search state reset only when there is text to clear; the
                // action view is collapsed either way.
                if(eTSearchView.getText().length() > 0) {
                    searchView.setQuery("", false);
                    searchItemMenu.collapseActionView();
                    textoBarraPesquisa = "";
                    pesquisando = false;
                }
                searchView.onActionViewCollapsed();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch(item.getItemId()) {
            case R.id.menu_filtro:

                //Se o toast referente ao filtro já estiver criado, apague
                if(posicaoItemFiltro != null && toastFiltro != null )
                    toastFiltro.cancel();

                // A new dialog is built on each tap; it is stored in alertDialog so
                // escolheuCategoria and back handling can dismiss it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                View convertView = getActivity().getLayoutInflater().inflate(R.layout.filtro_uma_categoria, null);

                builder.setView(convertView);
                builder.setTitle("Escolha um tema:");

                final ListView listViewCateg = (ListView) convertView.findViewById(R.id.listViewCateg);

                final ExpFiltroAdapter adp = new ExpFiltroAdapter(context, listCategorias, posicaoItemFiltro);

                listViewCateg.setAdapter(adp);

                alertDialog = builder.create();
                alertDialog.show();

                // Sizes the category list and the dialog window; it runs after show() and uses
                // alertDialog.getWindow().
                getTotalHeightOfListView(listViewCateg);

                //Quando clicar voltar, somente fecha o dialog sem filtrar a listView dos expositores
                Button btVoltar = (Button) convertView.findViewById(R.id.btnVoltarFiltro);
                btVoltar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                //Quando clicar em limpar, o atributo da string da categoria recebe "Todos" para listar todas as categorias
                //Altero a imagem do item filtro para o ícone de filtro desligado
                final Button btLimparFiltro = (Button) convertView.findViewById(R.id.btnLimparFiltro);
                btLimparFiltro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        adapter.filtrarCategoria("Todos");

                        strCategoria = "Todos";
                        alertDialog.dismiss();
                        posicaoItemFiltro = null;
                        item.setIcon(R.drawable.botao_filtro_off);
                        btLimparFiltro.setVisibility(View.GONE);

                    }
                });

                if(posicaoItemFiltro != null) {
                    // Scrolls the dialog so that two rows are visible above the current choice;
                    // for example, index "5" selects row 3.
                    listViewCateg.setSelection(Integer.parseInt(posicaoItemFiltro)-2);
                    btLimparFiltro.setVisibility(View.VISIBLE);
                }

                // Picking a row switches the filter icon to "on" and applies the category, which
                // also dismisses the dialog.
                listViewCateg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        item.setIcon(R.drawable.botao_filtro_on);
                        escolheuCategoria(position);
                    }
                });

                break;
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Sums each row's height, measured without constraints, plus 100 px per row, then caps the sum
     * at the screen height minus 160. For example, three rows of 60 px give 480; on an 800 px
     * screen the cap is 640, so the list gets 480 plus two divider heights and the dialog window
     * is set to 480 high and the screen width minus 40 wide.
     */
    private void getTotalHeightOfListView(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();
        int totalHeight = 0;

        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);
            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight = totalHeight + mView.getMeasuredHeight() + 100;
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int larguraDevice = metrics.widthPixels;
        int alturaDevice = metrics.heightPixels;

        if(totalHeight > alturaDevice-160) totalHeight = alturaDevice-160;

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (mAdapter.getCount() - 1));

        listView.setLayoutParams(params);
        listView.requestLayout();
        alertDialog.getWindow().setLayout(larguraDevice-40, totalHeight ); //Controla a largura do dialog
    }

    private void escolheuCategoria(int posicao)
    {

        // The old category is kept so the toast and the scroll reset can tell whether the choice
        // really changed.
        String categAntiga = strCategoria;

        //Ordenar alfabeticamente a lista de categorias.
        Collections.sort(listCategorias, new Comparator<String>() {
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });

        strCategoria = listCategorias.get(posicao);

        //Se a nova categoria for diferente da antiga e já houver toast criado, o cancelo (para mostrar o novo toast na tela)
        if(strCategoria.equals(categAntiga) == false && toastFiltro != null)
            toastFiltro.cancel();

        //Apresentação da mensagem Toast (com a categoria escolhida)
        toastFiltro = Toast.makeText(context, "Categoria: " + strCategoria, Toast.LENGTH_LONG);
        toastFiltro.show();

        //Chamo a função do adapter de filtrarCategoria (filtra a lista com os dados de acordo com a categoria escolhida)
        adapter.filtrarCategoria(strCategoria);

        alertDialog.dismiss();

        // Stored as a string so the same index can be restored in onResume, preselected in the
        // dialog and tested for null.
        posicaoItemFiltro = String.valueOf(posicao);

        // The exhibitor list scrolls back to the top only when the category actually changed.
        if( strCategoria.equals(categAntiga) == false ) {
            listView.setSelection(0);
        }

    }

	@Override
	public boolean onQueryTextSubmit(String query) {

        // Returning false leaves submit handling to the SearchView's default; filtering already
        // happens on every text change.
        return false;

	}

	@Override
	public boolean onQueryTextChange(String newText) {

        pesquisando = true;

        boolean resultado = true;

		// An empty query is passed as "" so the adapter searches within the current category only;
		// pesquisar returns false when nothing matches.
		if (TextUtils.isEmpty(newText)) {
			resultado = adapter.pesquisar("", strCategoria);
		} else {
			resultado = adapter.pesquisar(newText, strCategoria);
		}

        textoBarraPesquisa = newText;

        // INVISIBLE, rather than GONE, hides the empty-result text while keeping its space in the
        // layout.
        if( resultado == false ) {
            tvSemResultados.setVisibility(View.VISIBLE);
        }
        else tvSemResultados.setVisibility(View.INVISIBLE);

		// Returning true marks the text change as handled by this listener.
		return true;
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		// The tapped position is saved so onResume can scroll back near it after the detail screen
		// is closed.
		MeuSingleton.instance.posicaoExpoSelecionado = String.valueOf(position);

        searchView.clearFocus();

		Bundle bundle = new Bundle();

		// The exhibitor is read from listExpositores by the clicked position and passed to the
		// detail screen as a Parcelable.
		Expositor expoSelecionado = listExpositores.get(position);

		//A variável booleana abaixo indica ao fragmento de detalhe se a barra inferior
		//deve aparecer. Para esta entrada do detalhe ela sempre será verdadeira.
		bundle.putBoolean("mostrarBarraInferior", true);

		bundle.putParcelable("expo", expoSelecionado);

		Exp_Detalhes_Fragment novoFragmento = new Exp_Detalhes_Fragment();
		novoFragmento.setArguments(bundle);
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.frame_container, novoFragmento);

		//Adiciono a transação ao back stack para que o botão voltar feche primeiro o item aberto.
		transaction.addToBackStack(null);
		transaction.commit();

	}

	/**
	 * Called when an update finishes; it rebuilds the banner in the same container.
	 */
	public void avisoAtualizacaoAcabou() {
		new ControladorViewBanner(viewbanner, context, getActivity().getSupportFragmentManager());
	}

	/**
	 * Closes an empty open search, removes any category filter along with its dialog and toast,
	 * clears the saved scroll position, and returns true in every case.
	 */
	public boolean clicouBotaoVoltar() {

        if(textoBarraPesquisa != null && textoBarraPesquisa.equals("") && pesquisando)
            closeSearchButton.performClick();

        if (posicaoItemFiltro != null) {

			adapter.filtrarCategoria("Todos");

            strCategoria = "Todos";
			alertDialog.dismiss();
			posicaoItemFiltro = null;
			// toastFiltro is non-null here because a category is only recorded after
			// escolheuCategoria creates its toast.
			toastFiltro.cancel();
		}

		MeuSingleton.instance.posicaoExpoSelecionado = null;

		return true;

	}

}
