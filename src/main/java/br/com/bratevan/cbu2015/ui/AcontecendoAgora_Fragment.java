/*
 * Shows the programme entries that are running at the current moment. When the view is created it
 * copies the shared schedule from MeuSingleton and turns each entry's day and time range into
 * start and end Calendars in 2015. It keeps the entries whose range contains the current time, one
 * per title. The kept list backs both the ProgramaAdapter and the click handler, which opens a
 * detail fragment for the tapped entry. It also sets the activity title, builds the banner and
 * sends a screen view to Analytics.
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
import android.widget.RelativeLayout;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.ControladorViewBanner;
import br.com.bratevan.cbu2015.bean.DelegateAtividadePrincipal;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.bean.Programa;
import br.com.bratevan.cbu2015.model.ProgramaAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;

public class AcontecendoAgora_Fragment extends Fragment implements DelegateAtividadePrincipal {

    private Context context;
    /**
     * Filtered entries. The adapter receives this list and onItemClick indexes into it by
     * position, so both must work on the same instance.
     */
    private ArrayList<Programa> listaAtividadesAgora = new ArrayList<Programa>();
    private RelativeLayout viewbanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.acontecendo_agora_fragment, container, false);

        // The application context is kept for the adapter and the banner, so neither holds on to
        // the activity itself.
        context = getActivity().getApplicationContext();
        setHasOptionsMenu(true);

        viewbanner = (RelativeLayout) rootView.findViewById(R.id.viewbanner);
        new ControladorViewBanner(viewbanner, context, getActivity().getSupportFragmentManager());

        // This only works inside AtividadePrincipal; any other host activity makes the cast throw
        // ClassCastException.
        AtividadePrincipal atividadePrincipal = (AtividadePrincipal) getActivity();
        atividadePrincipal.mDrawerToggle.setDrawerIndicatorEnabled(true);
        atividadePrincipal.setTitle(MeuSingleton.instance.tituloBarra);

        ArrayList<Programa> listaProgramacao;
        if (MeuSingleton.instance.listProgramacaoTotal != null) {
            // The loop reads this copy, so the shared list in MeuSingleton is not changed here.
            listaProgramacao = new ArrayList<Programa>(MeuSingleton.instance.listProgramacaoTotal);
        } else {
            listaProgramacao = new ArrayList<Programa>();
        }

        Calendar dataAtual = Calendar.getInstance();

        if (listaProgramacao.size() > 0) {
            ArrayList<String> arrayTitulos = new ArrayList<String>();
            listaAtividadesAgora = new ArrayList<Programa>();
            // Each entry needs a numeric dia and a horario of at least 11 characters: start hour
            // at 0-1, start minutes at 3-4, end hour at 6-7 and end minutes at 9-10. Other text
            // makes parseInt or substring throw. For example, dia "02" with horario "14:00-15:30"
            // gives a range from 2 November 2015 14:00 to 15:30.
            for (Programa p : listaProgramacao) {

                int dia = Integer.parseInt(p.dia);
                int hora = Integer.parseInt(p.horario.substring(0, 2));
                int min = Integer.parseInt(p.horario.substring(3, 5));

                int horaF = Integer.parseInt(p.horario.substring(6, 8));
                int minF = Integer.parseInt(p.horario.substring(9, 11));

                // Seconds and milliseconds are not reset, so they keep the values from the moment
                // each Calendar is created.
                Calendar start = Calendar.getInstance();
                start.set(Calendar.HOUR_OF_DAY, hora); //Hour
                start.set(Calendar.MINUTE, min); //Minute
                start.set(Calendar.YEAR, 2015); //Year

                // Day "31" is placed in October; every other day is placed in November.
                if (p.dia.equals("31")) {
                    start.set(Calendar.MONTH, Calendar.OCTOBER); //Month
                } else {
                    start.set(Calendar.MONTH, Calendar.NOVEMBER); //Month
                }
                start.set(Calendar.DAY_OF_MONTH, dia); //Date


                Calendar end = Calendar.getInstance();
                end.set(Calendar.HOUR_OF_DAY, horaF); //Hour
                end.set(Calendar.MINUTE, minF); //Minute
                end.set(Calendar.YEAR, 2015); //Year


                if (p.dia.equals("31")) {
                    end.set(Calendar.MONTH, Calendar.OCTOBER); //Month
                } else {
                    end.set(Calendar.MONTH, Calendar.NOVEMBER); //Month
                }
                end.set(Calendar.DAY_OF_MONTH, dia); //Date

                // Both bounds are strict, so an entry is not listed at exactly its start or end
                // instant. arrayTitulos keeps only the first entry for each title, in list order.
                if (dataAtual.getTime().before(end.getTime()) && (dataAtual.getTime().after(start.getTime()))
                        && !arrayTitulos.contains(p.titulo)) {
                    listaAtividadesAgora.add(p);
                    arrayTitulos.add(p.titulo);
                }
            }
        }

        ProgramaAdapter adapter = new ProgramaAdapter(context, listaAtividadesAgora, true);
        ListView listView = (ListView) rootView.findViewById(R.id.listViewAgora);
        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to listaAtividadesAgora because the adapter was built
                // on that same list.
                Programa prgSelecionado = listaAtividadesAgora.get(position);


                Bundle bundle = new Bundle();
                bundle.putParcelable("prg", prgSelecionado);
                bundle.putBoolean("mostrarBarraInferior", false);


                Prg_Detalhes_Fragment fragment = new Prg_Detalhes_Fragment();
                fragment.setArguments(bundle);

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frame_container, fragment);
                // Pressing back pops the detail fragment and restores this list.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName(MeuSingleton.instance.tituloBarra);
        t.send(new HitBuilders.AppViewBuilder().build());


        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item, so this screen shows no options menu entries, including any the
        // activity added.
        menu.clear();
    }

    @Override
    public void avisoAtualizacaoAcabou() {
        // Rebuilds the banner after the activity reports that an update has finished. It relies on
        // onCreateView having already set viewbanner and context.
        new ControladorViewBanner(viewbanner, context, getActivity().getSupportFragmentManager());
    }
}
