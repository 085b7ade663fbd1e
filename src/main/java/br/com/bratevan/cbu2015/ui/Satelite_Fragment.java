/*
 * Lists satellites from the shared singleton for one chosen day, with left and right buttons
 * stepping through the distinct days found in the data. onResume copies
 * MeuSingleton.instance.listaSatelite, builds the ordered day list, and picks a start day from the
 * current date or from a day saved by onItemClick. montarArrayTabela then filters the table, which
 * is shown through SateliteAdapter under a dated header. onClick moves strDia, refilters, and
 * refreshes the adapter and buttons. Tapping a row opens SateliteDetalhes_Fragment and stores the
 * current day so that returning reopens it.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.ControladorViewBanner;
import br.com.bratevan.cbu2015.bean.DelegateAtividadePrincipal;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.bean.Satelite;
import br.com.bratevan.cbu2015.model.SateliteAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Satelite_Fragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, DelegateAtividadePrincipal{

    /**
     * Full copy of the singleton's list; every day change refilters from it.
     */
    private ArrayList<Satelite> listaSatelite;
    /**
     * Rows for strDia only, one per logo. montarArrayTabela rebuilds this list and also publishes
     * it to the singleton.
     */
    private ArrayList<Satelite> listaSateliteTabela;
    /**
     * Distinct day strings, ordered so that "31" comes first when present; the left and right
     * buttons move along this order.
     */
    private ArrayList<String> listaDias;
    private SateliteAdapter adapter;
    private ImageButton btDir;
    private ImageButton btEsq;
    private Context context;
    private RelativeLayout viewbanner;
    /**
     * Currently shown day, kept in the same string form as the listaDias entries so that equals
     * comparisons against them work.
     */
    private String strDia;
    private TextView tvDia;
    private ListView listView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.satelite_fragment, container, false);

        context = getActivity().getApplicationContext();
        setHasOptionsMenu(true);

        viewbanner = (RelativeLayout) rootView.findViewById(R.id.viewbanner);
        new ControladorViewBanner(viewbanner, context, getActivity().getSupportFragmentManager());

        listView = (ListView)rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        btDir = (ImageButton)rootView.findViewById(R.id.btnPrgListaDir);
        btEsq = (ImageButton)rootView.findViewById(R.id.btnPrgListaEsq);
        btEsq.setOnClickListener(this);
        btDir.setOnClickListener(this);

        tvDia = (TextView)rootView.findViewById(R.id.tvDia);

        AtividadePrincipal aP = (AtividadePrincipal) getActivity();
        // Shows or hides the drawer icon according to the boolean MenuIconeAtivo argument, which
        // getBoolean reads as false when the key is absent.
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

        if(MeuSingleton.instance.listaSatelite != null && MeuSingleton.instance.listaSatelite.size() > 0) {

            // Working on a copy means later changes to this list leave the singleton's list as it
            // was.
            listaSatelite = new ArrayList<>(MeuSingleton.instance.listaSatelite);

        }else{

            listaSatelite = new ArrayList<>();
        }

        if(listaSatelite.size()>0){

            listaDias = new ArrayList<>();

            for (Satelite satelite : listaSatelite){

                if(!listaDias.contains(satelite.dia)){

                    listaDias.add(satelite.dia);
                }
            }

            if(listaDias.size()>0){

                // compareToIgnoreCase orders the day strings as text, so zero-padded days such as
                // "01" and "02" sort numerically and "31" ends up last.
                Collections.sort(listaDias, new Comparator<String>() {
                    @Override
                    public int compare(String s1, String s2) {

                        return s1.compareToIgnoreCase(s2);
                    }
                });
            }

            // Because "31" sorts last, this moves the last entry to the front; for example [01,
            // 02, 31] becomes [31, 01, 02], placing day 31 before days 01 and 02.
            if(listaDias.contains("31")){

                String dia31 = listaDias.get(listaDias.size()-1);
                listaDias.remove(listaDias.size()-1);
                listaDias.add(0, dia31);
            }

            Calendar calendar = Calendar.getInstance();
            int diaAtual = calendar.get(Calendar.DATE);
            int mesAtual = calendar.get(Calendar.MONTH);

            // In October the first listed day is chosen, and outside October and November the
            // first day is chosen as well. In November, today's day is chosen when it is listed,
            // otherwise the first day. For example, with [31, 01, 02, 03], November 2 gives "02"
            // and November 10 gives "31", since 10 exceeds 3.
            if(mesAtual >= Calendar.OCTOBER && mesAtual <= Calendar.NOVEMBER){

                if(mesAtual == Calendar.OCTOBER){

                    strDia = listaDias.get(0);

                }else {

                    if(diaAtual > Integer.parseInt(listaDias.get(listaDias.size()-1))){

                        strDia = listaDias.get(0);

                    }else{

                        // If no listed day equals today, the first day is shown.
                        strDia = listaDias.get(0);
                        for (String strDiaBD : listaDias){

                            if(diaAtual == Integer.parseInt(strDiaBD)){

                                strDia = strDiaBD;
                            }
                        }
                    }
                }

            }else {

                strDia = listaDias.get(0);
            }

            // A day saved by onItemClick overrides the date-based choice once. Clearing it means a
            // later resume goes back to the date rule.
            if(MeuSingleton.instance.strDiaSolicitadoSatelite != null){

                strDia = MeuSingleton.instance.strDiaSolicitadoSatelite;
                MeuSingleton.instance.strDiaSolicitadoSatelite = null;
            }

            setarEstadoBotoesEsqDir();
            montarArrayTabela(listaSatelite);

        }else{

            // With no data, the header and buttons are hidden and no table is built here.
            tvDia.setVisibility(View.INVISIBLE);
            btDir.setVisibility(View.INVISIBLE);
            btEsq.setVisibility(View.INVISIBLE);
        }

        if(listaSateliteTabela != null && listaSateliteTabela.size()>0){

            String strmes;

            // Days below 10 are labelled November and the rest October, so "31" gives "31 de
            // outubro de 2015" and "02" gives "02 de novembro de 2015".
            if(Integer.parseInt(strDia)<10){

                strmes = "novembro";
            }else {

                strmes = "outubro";
            }

            String str = strDia + " de " + strmes + " de 2015";

            tvDia.setText(str);

            adapter = new SateliteAdapter(context, listaSateliteTabela);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View view) {

        String strmes;

        // From "31", the right button goes to the next entry. Here listaDias.get(0) is "31", so 31
        // + 1 - 31 = 1, giving "01". The left button from "31" changes nothing, since that button
        // is disabled at the first day.
        if (strDia.equals("31")){

            if (view == btDir) {

                strDia = "0" + String.valueOf(Integer.parseInt(strDia)+1-Integer.parseInt(listaDias.get(0)));
            }

        }else if (view == btDir){

            // The right button from a single-digit day adds one and restores the leading zero; for
            // example "02" becomes "03".
            strDia = "0" + String.valueOf(Integer.parseInt(strDia)+1);

        }else{

            // The left button from "01" wraps back to "31"; otherwise one is subtracted, so "03"
            // becomes "02".
            if(strDia.equals("01")){

                strDia = "31";

            }else{

                strDia = "0" + String.valueOf(Integer.parseInt(strDia)-1);
            }
        }

        // montarArrayTabela creates a new list object, so the adapter made in onResume has to be
        // handed that list afterwards.
        montarArrayTabela(listaSatelite);
        listView.setAdapter(adapter);

        adapter.atualizaAdapter(listaSateliteTabela);

        if(Integer.parseInt(strDia)<10){

            strmes = "novembro";
        }else {

            strmes = "outubro";
        }

        String str = strDia + " de " + strmes + " de 2015";

        tvDia.setText(str);

        setarEstadoBotoesEsqDir();

    }

    /**
     * At the last day, right is disabled and dimmed to alpha 128 of 255; at the first day, left
     * is. With a single day, both are. The match is by string, so strDia must be formatted like
     * the list entries.
     */
    private void setarEstadoBotoesEsqDir(){

        if(strDia.equals(listaDias.get(listaDias.size()-1))){

            btDir.getBackground().setAlpha(128);
            btDir.setEnabled(false);

            btEsq.getBackground().setAlpha(listaDias.size() > 1 ? 255 : 128);
            btEsq.setEnabled(listaDias.size() > 1);

        }else if(strDia.equals(listaDias.get(0))){

            btEsq.getBackground().setAlpha(128);
            btEsq.setEnabled(false);

            btDir.getBackground().setAlpha(255);
            btDir.setEnabled(true);

        }else {

            btDir.getBackground().setAlpha(255);
            btDir.setEnabled(true);

            btEsq.getBackground().setAlpha(255);
            btEsq.setEnabled(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        Satelite satelSelecionado = listaSateliteTabela.get(position);
        // Saving strDia here lets onResume reopen this day when Back returns from the detail
        // screen.
        MeuSingleton.instance.strDiaSolicitadoSatelite = strDia;

        Bundle bundle = new Bundle();
        bundle.putParcelable("satelite", satelSelecionado);

        Fragment novoFragmento = new SateliteDetalhes_Fragment();
        novoFragmento.setArguments(bundle);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.frame_container, novoFragmento);
        // Adding to the back stack lets Back return to this list, which runs onResume and restores
        // the saved day.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Clearing the menu every time it is prepared leaves this screen with no action items.
        menu.clear();
    }

    /**
     * Keeps the satellites whose day equals strDia, compared as numbers so "2" and "02" match. Any
     * later entry whose logo is already taken is dropped, so each logo appears once, in list
     * order.
     */
    private void montarArrayTabela(List<Satelite> listSatel){

        ArrayList<String> arrayLogo= new ArrayList<>();
        listaSateliteTabela = new ArrayList<>();


        for (Satelite satelite : listSatel) {

            if(Integer.parseInt(strDia) == Integer.parseInt(satelite.dia)){

                if(!arrayLogo.contains(satelite.logo)){

                    arrayLogo.add(satelite.logo);
                    listaSateliteTabela.add(satelite);
                }


            }

        }

        // The singleton receives the same list object this fragment holds.
        MeuSingleton.instance.listaSateliteTabela = listaSateliteTabela;
    }

    @Override
    public void avisoAtualizacaoAcabou() {

        // When the activity signals that an update has finished, a fresh ControladorViewBanner is
        // built over the same banner view.
        new ControladorViewBanner(viewbanner, context, getActivity().getSupportFragmentManager());
    }
}
