/*
 * Shows the news list: the shared content list in MeuSingleton is copied, filtered to items whose
 * tela is "news", sorted newest first and bound to a ListView through the inner adapter. Tapping a
 * row stores the list and the row's position in MeuSingleton, then opens
 * Noticias_Detalhes_Fragment in the frame container on the back stack. When the list is built
 * again, that stored position scrolls the list back near the row and is then cleared. The banner
 * comes from ControladorViewBanner and is built again when avisoAtualizacaoAcabou is called, and
 * each build sends an Analytics screen view.
 */
package br.com.bratevan.cbu2015.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.Conteudo;
import br.com.bratevan.cbu2015.bean.ControladorViewBanner;
import br.com.bratevan.cbu2015.bean.DelegateAtividadePrincipal;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp;
import br.com.bratevan.cbu2015.bean.MeuSingleton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class Noticias_Fragment extends Fragment implements android.widget.AdapterView.OnItemClickListener, DelegateAtividadePrincipal{


	private RelativeLayout viewbanner;
	/**
	 * Application context, set in onCreateView before the adapter is built, because the adapter's
	 * constructor takes its inflater from it.
	 */
	private Context context;
	private ArrayList<Conteudo> listNoticias;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.noticias_fragment, container, false);
		context = getActivity().getApplicationContext();

		setHasOptionsMenu(true);

		AtividadePrincipal atividadePrincipal = (AtividadePrincipal) getActivity();
		// The host must be an AtividadePrincipal, and the fragment must get arguments holding
		// MenuIconeAtivo: getArguments() returns null otherwise and this line throws.
		atividadePrincipal.mDrawerToggle.setDrawerIndicatorEnabled(getArguments().getBoolean("MenuIconeAtivo"));

		// Seta o título
		atividadePrincipal.setTitle(MeuSingleton.instance.tituloBarra);

		viewbanner = (RelativeLayout) rootView.findViewById(R.id.viewbanner);
		new ControladorViewBanner(viewbanner, context,getActivity().getSupportFragmentManager());

		ArrayList<Conteudo> listaConteudo;

		if(MeuSingleton.instance.listConteudo != null && MeuSingleton.instance.listConteudo.size() > 0) {
			// A copy, so the filtering below never alters the shared list.
			listaConteudo = new ArrayList<Conteudo>(MeuSingleton.instance.listConteudo);
		} else {
			listaConteudo = new ArrayList<Conteudo>();
		}

		ListView listView = (ListView) rootView.findViewById(R.id.listViewNoticias);

		listNoticias = new ArrayList<Conteudo>();

		if(listaConteudo.size() > 0) {
			for (Conteudo conteudo : listaConteudo) {
				// Only items whose tela equals "news" are kept; an item with a null tela makes
				// equals throw here.
				if (conteudo.tela.equals("news")) {
					listNoticias.add(conteudo);
				}
			}
		}

		if (listNoticias != null) {
			if (listNoticias.size() > 0) {

				// Sorts newest first by dataNoticia read as dd/MM/yyyy, so 05/03/2015 comes before
				// 01/03/2015. Items whose date can't be read (missing, other form) come last.
				Collections.sort(listNoticias, new Comparator<Conteudo>() {
					@Override
					public int compare(Conteudo noticia1, Conteudo noticia2) {
						SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
						Date d1 = dateFormat.parse(noticia1.dataNoticia, new ParsePosition(0));
						Date d2 = dateFormat.parse(noticia2.dataNoticia, new ParsePosition(0));
						if (d1 == null || d2 == null)
							return (d1 == null ? 1 : 0) - (d2 == null ? 1 : 0);
						return d2.compareTo(d1);

					}
				});

				// The adapter holds this same listNoticias, sorted, so a row position in
				// onItemClick indexes the item shown in that row.
				AtivPrgAdapter adapter = new AtivPrgAdapter(listNoticias);
				listView.setAdapter(adapter);

				listView.setOnItemClickListener(this);


				if (MeuSingleton.instance.posicaoNoticiaSelecionada != null) {

					// The value is the string that onItemClick stored for the tapped row, so it
					// parses to an int.
					int posicao = Integer.parseInt(MeuSingleton.instance.posicaoNoticiaSelecionada);

					// Selects two rows above the stored one, leaving context above it: row 7 gives
					// setSelection(5).
					listView.setSelection(posicao - 2);
					// Cleared so the position is only restored on the first rebuild after a tap.
					MeuSingleton.instance.posicaoNoticiaSelecionada = null;
				}


			}
		}

		// Post de pageview para Analytics
		Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		t.setScreenName(MeuSingleton.instance.tituloBarra);
		t.send(new HitBuilders.AppViewBuilder().build());


		return rootView;
	}


	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Removes every item, so this screen shows no options in the action bar.
		menu.clear();

	}


	@Override
	public void onStop() {
		super.onStop();
		viewbanner.invalidate();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Bundle bundle = new Bundle();

		// The position matches listNoticias because the adapter is backed by that list.
		Conteudo conteudo = listNoticias.get(position);

		// Stored before the transaction, so when Back returns here onCreateView reads
		// posicaoNoticiaSelecionada and scrolls back to this row.
		MeuSingleton.instance.listConteudoAP = listNoticias;
		MeuSingleton.instance.posicaoNoticiaSelecionada = String.valueOf(position);

		bundle.putParcelable("conteudo",conteudo);

		Noticias_Detalhes_Fragment novoFragmento = new Noticias_Detalhes_Fragment();
		novoFragmento.setArguments(bundle);

		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.frame_container, novoFragmento);
		// With the back stack entry, Back restores this fragment, and its view and list are built
		// again in onCreateView.
		transaction.addToBackStack(null);

		transaction.commit();

	}

	@Override
	public void avisoAtualizacaoAcabou() {
		// A new controller is built over the same banner layout, so the banner reflects the update
		// that just finished.
		new ControladorViewBanner(viewbanner, context,getActivity().getSupportFragmentManager());
	}

	/**
	 * Adapter over the news list; getItemId always returns 0, so rows are told apart only by
	 * position.
	 */
	private class AtivPrgAdapter extends BaseAdapter{

		private ArrayList<Conteudo> listaConteudoAP;
		private LayoutInflater inflater;

		public AtivPrgAdapter(ArrayList<Conteudo> listConteudo) {
			this.inflater = LayoutInflater.from(context);
			this.listaConteudoAP = listConteudo;
		}

		@Override
		public int getCount() {
			return this.listaConteudoAP.size();
		}


		@Override
		public Object getItem(int position) {
			return this.listaConteudoAP.get(position);
		}


		@Override
		public long getItemId(int position) {
			return 0;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;

			// A recycled row is reused as is; a new one is inflated only when none is passed in.
			if(view == null) {
				view = inflater.inflate(R.layout.noticias_gcm_item,parent,false);
			}

			Conteudo conteudo = (Conteudo) getItem(position);

			RelativeLayout menuItem = (RelativeLayout) view.findViewById(R.id.layoutLinhaNoticiaGcm);
			// The background is set on every bind, so reused and new rows look the same.
			menuItem.setBackgroundResource(R.drawable.listas_selectorcinza_fundobranco);
			TextView titulotv = (TextView)view.findViewById(R.id.tvDia);
			titulotv.setText(conteudo.titulo);
			TextView datatv = (TextView)view.findViewById(R.id.tvDataNoticias);
			datatv.setText(conteudo.dataNoticia);


			return view;
		}

	}


}
