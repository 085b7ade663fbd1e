package br.com.bratevan.cbu2015.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import br.com.bratevan.cbu2015.R;

/**
 * Placeholder shown (a centred ProgressBar) while the first load runs. AtividadePrincipal replaces
 * it with the home screen once the menu has been read.
 */
public class Inicio_Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.inicio_fragment, container, false);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Nothing to search or filter while loading.
        menu.clear();
    }

}
