/*
 * Lists stored push notifications, newest first, and opens the detail screen for those that carry
 * content. Three preferences hold the titles, dates and HTML bodies as strings joined by "||"; the
 * montarArrayList methods split each into a list, and GcmAdapter reverses them so positions line
 * up between the rows and the content list that onItemClick reads. refreshFragment repeats the
 * same load and swaps in a new adapter. The three preferences are expected to hold the same number
 * of entries, since getView and onItemClick index them all by the same position.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp;
import br.com.bratevan.cbu2015.push.GCM;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GCM_Fragment extends Fragment implements AdapterView.OnItemClickListener {

    private Context context;
    private GcmAdapter adapter;
    private ListView listView;
    /**
     * Parallel lists: entry i of each is read for the same row.
     */
    private ArrayList<String> listaMensagensGCM, listaDatasGCM, listaConteudosGCM;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.gcm_fragment, container, false);

        loadView(rootView);

        return rootView;
    }

    private void loadView(View rootView) {

        setHasOptionsMenu(true);

        context = getActivity().getApplicationContext();

        AtividadePrincipal aP = (AtividadePrincipal) getActivity();
        aP.mDrawerToggle.setDrawerIndicatorEnabled(true);
        aP.setTitle("NOTIFICAÇÕES");

        listView = (ListView) rootView.findViewById(R.id.listViewGCM);
        listView.setOnItemClickListener(this);

        String strMensagensPush = GCM.getPreferencias(context).getString(getResources().getString(R.string.shared_gcm_listaMsgsPush), "");

        // With no stored titles no adapter is set, so the list stays empty and adapter remains
        // null.
        if (strMensagensPush != null && strMensagensPush.length() > 0) {

            // The three builds must run before the adapter, whose constructor copies the first two
            // lists and reverses the third in place.
            montarArrayListMsgs();
            montarArrayListDatas();
            montarArrayListConteudo();

            adapter = new GcmAdapter(context, listaMensagensGCM, listaDatasGCM);
            listView.setAdapter(adapter);

        }

        //
        //  GOOGLE ANALYTICS
        //
        Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(
                GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("NOTIFICAÇÕES");
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    private void montarArrayListDatas() {

        listaDatasGCM = new ArrayList<String>();
        String strDatasPush = GCM.getPreferencias(context).getString(getResources().getString(R.string.shared_gcm_listaDatasPush), "");

        if (strDatasPush != null && strDatasPush.contains("||")) {

            // Splits only on the "||" that GCMIntentService puts between entries, so an entry
            // with a single '|' stays whole and an empty one keeps its place.
            String[] strings = strDatasPush.split("\\|\\|", -1);
            for (String data : strings) {
                listaDatasGCM.add(data);
            }

        } else {

            // Without a separator the whole string is one entry, so a single stored notification
            // gives a one-element list.
            listaDatasGCM.add(strDatasPush);

        }


    }


    private void montarArrayListMsgs() {

        listaMensagensGCM = new ArrayList<String>();
        String strMensagensPush = GCM.getPreferencias(context).getString(getResources().getString(R.string.shared_gcm_listaMsgsPush), "");

        if (strMensagensPush != null && strMensagensPush.contains("||")) {

            String[] strings = strMensagensPush.split("\\|\\|", -1);
            for (String mensagem : strings) {
                listaMensagensGCM.add(mensagem);
            }

        } else {

            // Same rule as for dates: no separator, one entry.
            listaMensagensGCM.add(strMensagensPush);

        }

    }

    private void montarArrayListConteudo() {

        listaConteudosGCM = new ArrayList<String>();
        String strConteudosPush = GCM.getPreferencias(context).getString(getResources().getString(R.string.shared_gcm_listaConteudosPush), "");

        if (strConteudosPush != null && strConteudosPush.contains("||")) {

            String[] strings = strConteudosPush.split("\\|\\|", -1);
            for (String conteudo : strings) {
                listaConteudosGCM.add(conteudo);
            }

        } else {

            listaConteudosGCM.add(strConteudosPush);

        }

    }

    /**
     * Feeds the ListView from reversed copies of the titles and dates, so the last stored entry is
     * row 0; for a stored list a, b, c the rows read c, b, a.
     */
    public class GcmAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<String> listaPushMensagens, listaDatas;

        public GcmAdapter(Context context, ArrayList<String> listaPushMensagens, ArrayList<String> listaDatas) {

            this.listaPushMensagens = new ArrayList<String>(listaPushMensagens);
            this.listaDatas = new ArrayList<String>(listaDatas);

            Collections.reverse(this.listaPushMensagens);
            Collections.reverse(this.listaDatas);
            // This list is the fragment's own field and is reversed in place, not copied, so
            // onItemClick's position indexes the same order as the rows; each new adapter must
            // follow a fresh montarArrayListConteudo or the order flips back to the stored one.
            Collections.reverse(listaConteudosGCM);

            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listaPushMensagens.size();
        }

        @Override
        public Object getItem(int position) {
            return listaPushMensagens.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick works from position alone.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            // Recycled rows are reused without inflating, so both branches below set each field
            // again, including the enabled state and background.
            if (convertView == null) {
                vi = inflater.inflate(R.layout.noticias_gcm_item, parent, false);
            }

            RelativeLayout layout =
                    (RelativeLayout) vi.findViewById(R.id.layoutLinhaNoticiaGcm);

            TextView dia = (TextView) vi.findViewById(R.id.tvDia);
            dia.setText(listaPushMensagens.get(position));

            // The stored text is read as GMT and formatted again in the device's default time
            // zone; a stored 13:00 shows as 10:00 on a device at GMT-3.
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            TimeZone utcZone = TimeZone.getTimeZone("GMT");
            format.setTimeZone(utcZone);
            Date myDate = null;
            try {
                myDate = format.parse(listaDatas.get(position));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat formatF = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
            // A date that can't be read (none was sent) leaves the row without one.
            String data = myDate != null ? formatF.format(myDate) : "";

            TextView datatv = (TextView) vi.findViewById(R.id.tvDataNoticias);
            // Replacing the space puts the date on one line and the time on the next.
            data = data.replace(" ", "\n");
            datatv.setText(data);


            ImageView ivSeta = (ImageView) vi.findViewById(R.id.ivSetaLinhaNoticiaGcm);
            // An empty or "-" body marks a notification with nothing to open: the row is disabled,
            // plain white and has no arrow.
            if(listaConteudosGCM.get(position).equals("") || listaConteudosGCM.get(position).equals("-")){
                vi.setEnabled(false);
                layout.setBackgroundResource(R.color.branco);
                ivSeta.setVisibility(View.INVISIBLE);
            }
            else {
                layout.setBackgroundResource(R.drawable.listas_selectorcinza_fundobranco);
                vi.setEnabled(true);
                ivSeta.setVisibility(View.VISIBLE);
            }

            return vi;
        }
    }

    /**
     * Rebuilds all three lists from preferences and sets a new adapter; it needs listView and
     * context already set by onCreateView, so it must only be called after the view exists.
     */
    public void refreshFragment() {

        montarArrayListMsgs();
        montarArrayListDatas();
        montarArrayListConteudo();

        adapter = new GcmAdapter(context, listaMensagensGCM, listaDatasGCM);
        listView.setAdapter(adapter);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Same test as in getView: rows without a body do nothing when tapped.
        if(listaConteudosGCM.get(position).equals("") || listaConteudosGCM.get(position).equals("-"))
            return;

        Bundle bundle = new Bundle();
        bundle.putString("conteudo", listaConteudosGCM.get(position));
        // The row's title goes as tituloGCM, which the detail screen uses for its analytics screen
        // name.
        bundle.putString("tituloGCM", (String) adapter.getItem(position));

        GCM_Detalhes_Fragment novoFragmento = new GCM_Detalhes_Fragment();
        novoFragmento.setArguments(bundle);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, novoFragmento);
        // Adding to the back stack lets Back return to this list.
        transaction.addToBackStack(null);
        transaction.commit();

    }
}
