/*
 * Shows the "my event" menu, with one row per string in R.array.titulos_meuevento, and opens the
 * screen for the tapped row. onItemClick maps the row position to a fragment and its arguments,
 * and stores the toolbar title in MeuSingleton.tituloBarra. It then replaces the content of
 * frame_container and adds that change to the back stack; MeuEvento_Detalhes_Fragment reads the
 * stored title when its view is built.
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
import android.widget.ListView;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.model.MEAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeuEvento_Fragment extends Fragment implements AdapterView.OnItemClickListener {

	private View rootView;
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.meuevento_fragment, container,
				false);

		context = getActivity().getApplicationContext();
		setHasOptionsMenu(true);

		ListView listView = (ListView) rootView.findViewById(R.id.listViewME);

		
			String[] array = getResources().getStringArray(R.array.titulos_meuevento);
			// Copied into an ArrayList because Arrays.asList returns a fixed-size view over the
			// array.
			List<String> listTitulos = new ArrayList<String>(Arrays.asList(array));

		MEAdapter adapter = new MEAdapter(context, listTitulos);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		AtividadePrincipal aP = (AtividadePrincipal) getActivity();
		// The caller decides through "MenuIconeAtivo" whether the drawer icon shows; a missing key
		// reads as false.
		aP.mDrawerToggle.setDrawerIndicatorEnabled(getArguments().getBoolean(
				"MenuIconeAtivo"));
		aP.setTitle(MeuSingleton.instance.tituloBarra);

		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		Fragment fragment = null;
		Bundle bundle = new Bundle();

		// Only positions 0 to 3 are mapped, so the string array's row order must match: programme,
		// satellites, exhibitors, notes.
		switch (position) {

		case 0:

			fragment = new MeuEvento_Detalhes_Fragment();
			bundle.putString("me", "prg");
			// Set before the transaction so that the new fragment finds this title when it builds
			// its view.
			MeuSingleton.instance.tituloBarra = getResources().getString(
					R.string.AtividadesFavoritas);

			break;
		case 1:

			fragment = new MeuEvento_Detalhes_Fragment();
			bundle.putString("me", "sat");
			MeuSingleton.instance.tituloBarra = getResources().getString(
					R.string.SatelitesFavoritos);

			break;
		case 2:

			fragment = new MeuEvento_Detalhes_Fragment();
			bundle.putString("me", "exp");
			MeuSingleton.instance.tituloBarra = getResources().getString(
					R.string.ExpositoresFavoritos);

			break;
		case 3:

			fragment = new Notas_fragment();
			bundle.putBoolean("meuevento", true);
			bundle.putString("tipoNota", "outras");
			MeuSingleton.instance.tituloBarra = getResources().getString(
					R.string.MinhasNotas);

			break;
		}

		fragment.setArguments(bundle);

		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.frame_container, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);

		// Ocultar todos os menus
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(false);
		}
	}

}// class
