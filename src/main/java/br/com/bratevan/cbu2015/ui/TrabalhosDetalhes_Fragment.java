/*
 * Shows the title, theme and authors of one Trabalho passed as the "trabalho" argument. Left and
 * right buttons step through a list from MeuSingleton, using listTrabExibidos when it is set and
 * listaTrabalhos otherwise. onCreateView binds the widgets before setting button states and
 * content, since both of those use the widget fields. onClick either opens the item's PDF URL in
 * Web_Fragment or moves to the neighbouring item, saving its index to the singleton and repeating
 * the button and content updates.
 */
package br.com.bratevan.cbu2015.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.bean.Trabalho;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class TrabalhosDetalhes_Fragment extends Fragment implements View.OnClickListener{

    private ImageButton btPDF, btnEsq, btnDir;
    private TextView tvTitulo, tvAutores, tvTema;
    private Trabalho trabalho;
    private ArrayList<Trabalho> listTrabalhos;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.trabalhos_detalhes_fragment, container, false);

        setHasOptionsMenu(true);

        AtividadePrincipal aP = (AtividadePrincipal) getActivity();
        aP.mDrawerToggle.setDrawerIndicatorEnabled(false);
        aP.setTitle(MeuSingleton.instance.tituloBarra);

        if (getArguments().getParcelable("trabalho") != null) {
            trabalho = getArguments().getParcelable("trabalho");
        }

        // When a list of displayed items is set, navigation walks that list instead of the full
        // one.
        if (MeuSingleton.instance.listTrabExibidos != null) {

            listTrabalhos = MeuSingleton.instance.listTrabExibidos;
        } else {

            listTrabalhos = MeuSingleton.instance.listaTrabalhos;
        }

        inicializarWidgets();
        setarEstadoBotoesNavegarItens();
        setarConteudoNaTela();

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.clear();
    }

    private void inicializarWidgets(){

        tvTitulo = (TextView)rootView.findViewById(R.id.tvTituloTrabalho);
        tvAutores = (TextView)rootView.findViewById(R.id.tvAutores);
        tvTema = (TextView)rootView.findViewById(R.id.tvTema);

        btPDF = (ImageButton)rootView.findViewById(R.id.btPDF);
        btPDF.setOnClickListener(this);

        btnEsq = (ImageButton)rootView.findViewById(R.id.btnEsqNav);
        btnDir = (ImageButton)rootView.findViewById(R.id.btnDirNav);
        btnEsq.setOnClickListener(this);
        btnDir.setOnClickListener(this);

    }

    private void setarEstadoBotoesNavegarItens(){

        // Position is found with indexOf, so it relies on the argument equalling an element of the
        // list. With one item, both buttons are disabled and dimmed to alpha 128.
        if(listTrabalhos.size() == 1){

            btnDir.setEnabled(false);
            btnDir.getBackground().setAlpha(128);

            btnEsq.setEnabled(false);
            btnEsq.getBackground().setAlpha(128);

        }else if(listTrabalhos.indexOf(trabalho) == listTrabalhos.size()-1){

            btnDir.setEnabled(false);
            btnDir.getBackground().setAlpha(128);

            btnEsq.setEnabled(true);
            btnEsq.getBackground().setAlpha(255);

        }else if(listTrabalhos.indexOf(trabalho) == 0){

            btnEsq.setEnabled(false);
            btnEsq.getBackground().setAlpha(128);

            btnDir.setEnabled(true);
            btnDir.getBackground().setAlpha(255);

        }else if(listTrabalhos.indexOf(trabalho) > 0 && listTrabalhos.indexOf(trabalho) < listTrabalhos.size()-1){

            btnEsq.setEnabled(true);
            btnEsq.getBackground().setAlpha(255);

            btnDir.setEnabled(true);
            btnDir.getBackground().setAlpha(255);

        }
    }

    private void setarConteudoNaTela(){

        Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        // Every call, including each step made with the navigation buttons, sends a new screen hit
        // named with the item's title.
        t.setScreenName(MeuSingleton.instance.tituloBarra + " - Titulo: "+trabalho.titulo);
        t.send(new HitBuilders.AppViewBuilder().build());

        tvTitulo.setText(trabalho.titulo);
        tvTema.setText(trabalho.tema);
        tvAutores.setText(trabalho.autores);

        // The size is reset to 17sp before measuring, so a title that was shrunk for an earlier
        // item is measured afresh.
        tvTitulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // A one-element array lets the anonymous Runnable store into a variable it captures as
        // final.
        final int[] linhas = new int[1];
        // post defers the check until after layout, when getLineCount reflects the title wrapped
        // at 17sp.
        tvTitulo.post(new Runnable() {
            @Override
            public void run() {
                linhas[0] = tvTitulo.getLineCount();

                // Titles of up to 4 lines stay at 17sp; 5 lines give 15sp, 6 give 13sp, and 7 or
                // more give 12sp.
                if(linhas[0]>4 && linhas[0]<6) {

                    tvTitulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                }else if (linhas[0]>= 6 && linhas[0]<7){

                    tvTitulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                }else if(linhas[0]>=7){

                    tvTitulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }
            }

        });
    }

    @Override
    public void onClick(View v) {

        if (v == btPDF) {
            Bundle bundle = new Bundle();
            bundle.putString("url", trabalho.pdf);
            bundle.putString("controladora", MeuSingleton.instance.tituloBarra);

            Fragment novoFragmento = new Web_Fragment();
            novoFragmento.setArguments(bundle);

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // The "webview" tag lets the fragment manager find this fragment by tag. The back
            // stack entry lets Back return to this detail screen.
            fragmentTransaction.replace(R.id.frame_container, novoFragmento, "webview");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        }

        if (v == btnDir || v == btnEsq) {

            // The right button gives +1 and the left gives -1.
            int offset = (v == btnDir) ? 1 : -1;

            // The index stays in range only because the buttons are disabled at the ends. For
            // example, index 2 of 5 with the right button gives index 3.
            trabalho = listTrabalhos.get(listTrabalhos.indexOf(trabalho) + offset);
            // The new position is stored in the singleton as a string.
            MeuSingleton.instance.posicaoTrabSelecionado = String.valueOf(listTrabalhos.indexOf(trabalho));

            setarEstadoBotoesNavegarItens();
            setarConteudoNaTela();
        }
    }

}
