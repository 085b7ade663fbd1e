/*
 * Shows one satellite symposium: its logo, a list of its talks and a list of its speakers, both
 * taken from the shared list in MeuSingleton by matching the logo of the Satelite passed in the
 * arguments. Two image buttons switch which list is visible. A third button toggles the symposium
 * as a favourite, stored in SharedPreferences under a key built from its id. Confirming the toggle
 * either offers to add a calendar event with a 30-minute reminder or removes that event, asking
 * for calendar permission first when needed. Tapping a speaker opens Pales_Detalhes_Fragment with
 * that speaker's data.
 */
package br.com.bratevan.cbu2015.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.AlertDialogSimples;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp.TrackerName;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.bean.Programa;
import br.com.bratevan.cbu2015.bean.Satelite;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

public class SateliteDetalhes_Fragment extends Fragment implements OnClickListener, OnItemClickListener {

    private Context context;
    private Satelite satelite;
    private ImageView ivLogo;
    private ImageButton btPalestrantes, btPalestras, btLembrar;
    private ListView listViewPalestras, listViewPalestrantes;
    private View rootView;
    private ArrayList<Satelite> listaSatelites, listaPalestras, listaPalestrantes;
    /**
     * Action passed to the last criarOuRemoverEventoCalendário call ("adicionar evento" or
     * "remover evento"), kept so onRequestPermissionsResult can repeat it once the user grants
     * permission.
     */
    private String acaoCalendarioRequerida;
    /**
     * Null until a permission check succeeds; the code here only ever sets it to true and never
     * resets it, so once granted it stays true for the life of this fragment.
     */
    private Boolean temPermissaoCalendario;
    private SharedPreferences sharedPreferences;
    /**
     * Event bounds in epoch milliseconds, written by criarOuRemoverEventoCalendário and read by
     * criarUriEvento, so they must be computed before that call builds the event values.
     */
    private long startTime, endTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must exist before inicializarWidgets and setarConteudoNaTela run, since both
        // look up children of rootView.
        rootView = inflater.inflate(R.layout.satelite_detalhes_fragment, container, false);
        // The application context outlives the activity; it is used for SharedPreferences,
        // Picasso, the content resolver and the adapters' inflaters.
        context = getActivity().getApplicationContext();

        setHasOptionsMenu(true);

        inicializarWidgets();

        //Tela Principal
        AtividadePrincipal aP = (AtividadePrincipal) getActivity();
        // Turning the drawer indicator off lets this detail screen show without the navigation
        // drawer icon.
        aP.mDrawerToggle.setDrawerIndicatorEnabled(false);
        aP.setTitle(MeuSingleton.instance.tituloBarra);

        // A copy of the singleton list, so the loop in setarConteudoNaTela iterates a snapshot
        // rather than the shared list itself.
        listaSatelites = new ArrayList<Satelite>(MeuSingleton.instance.listaSatelite);

        // setarConteudoNaTela reads satelite.id and satelite.logo right away, so this fragment
        // expects a "satelite" parcelable in its arguments.
        if (getArguments().getParcelable("satelite") != null) {
            satelite = getArguments().getParcelable("satelite");
        }

        setarConteudoNaTela();

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item the activity added, leaving this screen with an empty options menu.
        menu.clear();
    }

    private void setarConteudoNaTela() {

        //GOOGLE ANALYTICS *******************************//
        Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(TrackerName.APP_TRACKER);
        // The screen name joins the bar title and the id, e.g. title "Simpósios" and id 7 give
        // "Simpósios - id: 7".
        t.setScreenName(MeuSingleton.instance.tituloBarra + " - id: " + satelite.id);
        t.send(new HitBuilders.AppViewBuilder().build());

        // An empty logo string means no image to load, so the logo view is painted with the
        // transparent colour instead.
        if (!satelite.logo.equals("")) {
            Picasso.with(context).load(satelite.logo).into(ivLogo);
        } else if (satelite.logo.equals("")) {
            ivLogo.setImageResource(R.color.transparente);
        }

        ArrayList<String> arTitulo = new ArrayList<String>();
        ArrayList<String> arNomes = new ArrayList<String>();
        listaPalestras = new ArrayList<Satelite>();
        listaPalestrantes = new ArrayList<Satelite>();

        // Rows sharing this symposium's logo are treated as belonging to it. Talks are
        // deduplicated by titulo and speakers by nomePales, each keeping the first row seen.
        // Example: rows (A,P), (A,Q), (B,P) give talks [A,B] and speakers [P,Q].
        for (Satelite satel : listaSatelites) {

            if (!arTitulo.contains(satel.titulo) && satel.logo.equals(satelite.logo)) {
                arTitulo.add(satel.titulo);
                listaPalestras.add(satel);
            }
            if (!arNomes.contains(satel.nomePales) && satel.logo.equals(satelite.logo)) {
                arNomes.add(satel.nomePales);
                listaPalestrantes.add(satel);
            }
        }

        if (listaPalestrantes.size() > 0) {
            // Orders speakers by name with String.compareTo, which is case-sensitive, so uppercase
            // initials sort before lowercase ones; empresa only decides ties.
            Collections.sort(listaPalestrantes, new Comparator<Satelite>() {
                @Override
                public int compare(Satelite a, Satelite b) {
                    int nomeComparacao = a.nomePales.compareTo(b.nomePales);
                    if (nomeComparacao == 0) {
                        nomeComparacao = a.empresa.compareTo(b.empresa);
                    }
                    return nomeComparacao;
                }
            });
        }

        SateliteDetalhes_Fragment.PalestrasSateliteAdapter adapter = new SateliteDetalhes_Fragment.PalestrasSateliteAdapter(listaPalestras);
        listViewPalestras.setAdapter(adapter);

        SateliteDetalhes_Fragment.PalestrantesSateliteAdapter adapter1 = new SateliteDetalhes_Fragment.PalestrantesSateliteAdapter(listaPalestrantes);
        listViewPalestrantes.setAdapter(adapter1);

        //SharedPreferences ****************************
        sharedPreferences = context.getSharedPreferences("app_cbu2015_cb", Context.MODE_PRIVATE);
        // Key example: id 7 reads "CheckBoxValorSatelite7"; a symposium never toggled defaults to
        // false.
        boolean checkBoxValor = sharedPreferences.getBoolean("CheckBoxValorSatelite" + satelite.id, false);

        btLembrar.setSelected(checkBoxValor);

        // Simulating a tap on the talks button goes through onClick, so the talks list starts
        // visible and that button starts selected.
        btPalestras.performClick();

    }

    private void inicializarWidgets() {

        ivLogo = (ImageView) rootView.findViewById(R.id.ivLogoSatelite);

        btPalestrantes = (ImageButton) rootView.findViewById(R.id.btPalestrantesSatelite);
        btPalestrantes.setOnClickListener(this);

        btPalestras = (ImageButton) rootView.findViewById(R.id.btPalestrasSatelite);
        btPalestras.setOnClickListener(this);

        btLembrar = (ImageButton) rootView.findViewById(R.id.btLembrarSatel);
        btLembrar.setOnClickListener(this);

        listViewPalestras = (ListView) rootView.findViewById(R.id.listViewPalestras);
        listViewPalestrantes = (ListView) rootView.findViewById(R.id.listViewPalestrantes);
        listViewPalestrantes.setOnItemClickListener(this);
    }

    @Override
    public void onClick(final View view) {

        // The two list buttons behave as tabs: both are deselected, the matching list is shown,
        // then only the tapped button is marked selected.
        if (view == btPalestrantes || view == btPalestras) {
            btPalestrantes.setSelected(false);
            btPalestras.setSelected(false);

            if (view == btPalestrantes) {
                listViewPalestrantes.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the hidden list's layout space, so switching tabs does not shift
                // the screen.
                listViewPalestras.setVisibility(View.INVISIBLE);

            } else if (view == btPalestras) {

                listViewPalestrantes.setVisibility(View.INVISIBLE);
                listViewPalestras.setVisibility(View.VISIBLE);
            }

            view.setSelected(true);
        } else if (view == btLembrar) {

            final SharedPreferences.Editor editor = sharedPreferences.edit();
            // The editor holds the opposite of the current selected state, but nothing is written
            // until editor.apply() runs in the "Sim" handler; choosing "Fechar" leaves the stored
            // value unchanged.
            editor.putBoolean("CheckBoxValorSatelite" + satelite.id, view.isSelected() ? false : true);

            String msg;
            // The message is chosen from the state before the toggle: a selected button means the
            // user is being asked to remove the favourite.
            if (view.isSelected()) {
                msg = "Deseja retirar este simpósio satélite como favorito?";
            } else {
                msg = "Deseja adicionar este simpósio satélite como favorito?";
            }

            AlertDialog.Builder alertDialogFavorito = new AlertDialog.Builder(getActivity());
            alertDialogFavorito.setMessage(msg);
            alertDialogFavorito.setTitle("Alerta");
            alertDialogFavorito.setIcon(android.R.drawable.ic_dialog_alert);

            alertDialogFavorito.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {

                    // The button state is flipped before checking it, so below isSelected()
                    // reflects the new state: true means it just became a favourite and a calendar
                    // entry is offered, false means it was removed and the event is deleted.
                    view.setSelected(view.isSelected() ? false : true);
                    editor.apply();

                    if (view.isSelected()) {

                        AlertDialog.Builder alertDialogC = new AlertDialog.Builder(getActivity());
                        alertDialogC.setMessage("Deseja adicionar este simpósio satélite em seu calendário?");
                        alertDialogC.setTitle("Alerta");
                        alertDialogC.setIcon(android.R.drawable.ic_dialog_alert);

                        alertDialogC.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                criarOuRemoverEventoCalendário("adicionar evento");
                            }
                        });

                        alertDialogC.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });

                        alertDialogC.create().show();
                    } else {
                        criarOuRemoverEventoCalendário("remover evento");
                    }
                }
            });

            alertDialogFavorito.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });

            alertDialogFavorito.create();
            alertDialogFavorito.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 0 is the one used by both permission requests in this fragment.
        // grantResults[0] corresponds to READ_CALENDAR, the first permission in the requested
        // array; when it was granted the stored action is replayed.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            criarOuRemoverEventoCalendário(acaoCalendarioRequerida);
        }
    }

    private void criarOuRemoverEventoCalendário(String acao) {
        acaoCalendarioRequerida = acao;
        // Below API 23 calendar permissions are granted at install time, so no runtime check is
        // made there.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_CALENDAR)
                    != PackageManager.PERMISSION_GRANTED) {

                // Asked by the fragment, so that its onRequestPermissionsResult gets the answer.
                requestPermissions(
                        new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                        0);
            } else {
                temPermissaoCalendario = true;
            }
        } else {
            temPermissaoCalendario = true;
        }

        // When a permission request is pending and permission was never granted before, the flag
        // is still null and nothing happens here; the work resumes from
        // onRequestPermissionsResult.
        if (Boolean.TRUE.equals(temPermissaoCalendario)) {
            // horario is read by fixed positions, e.g. "14:00-15:30" gives hora 14, min 0, horaF
            // 15, minF 30. A shorter string throws StringIndexOutOfBoundsException and non-digits
            // throw NumberFormatException.
            int dia = Integer.parseInt(satelite.dia.trim());
            int hora = Integer.parseInt(satelite.horario.substring(0, 2).trim());
            int min = Integer.parseInt(satelite.horario.substring(3, 5).trim());
            int horaF = Integer.parseInt(satelite.horario.substring(6, 8).trim());
            int minF = Integer.parseInt(satelite.horario.substring(9, 11).trim());

            // Dia 31 cai em outubro; os demais dias, em novembro
            //Inicio
            Calendar start = Calendar.getInstance();
            // Only year, month, day, hour and minute are set, so seconds and milliseconds keep the
            // current clock values. Calendar resolves the fields when the time is read, so setting
            // the day before the month does not matter.
            start.set(Calendar.DAY_OF_MONTH, dia);
            start.set(Calendar.HOUR_OF_DAY, hora);
            start.set(Calendar.MINUTE, min);
            start.set(Calendar.YEAR, 2015);
            if (dia == 31) {
                start.set(Calendar.MONTH, Calendar.OCTOBER);
            } else {
                start.set(Calendar.MONTH, Calendar.NOVEMBER);
            }

            //Fim
            Calendar end = Calendar.getInstance();
            // The end uses the same date as the start with the closing hour and minute, so an
            // event is assumed to finish on the day it starts.
            end.set(Calendar.DAY_OF_MONTH, dia);
            end.set(Calendar.HOUR_OF_DAY, horaF);
            end.set(Calendar.MINUTE, minF);
            end.set(Calendar.YEAR, 2015);
            if (dia == 31) {
                end.set(Calendar.MONTH, Calendar.OCTOBER);
            } else {
                end.set(Calendar.MONTH, Calendar.NOVEMBER);
            }

            // Both times are computed in the device's default time zone, matching the
            // EVENT_TIMEZONE written by criarUriEvento.
            startTime = start.getTimeInMillis();
            endTime = end.getTimeInMillis();

            if (acao.equals("adicionar evento")) {

                // The insert returns the new event's URI, whose last path segment is its numeric
                // id; the reminder row must reference that id.
                ContentValues values = criarUriEvento();
                Uri urievent = context.getContentResolver().insert(Events.CONTENT_URI, values);
                int id = Integer.parseInt(urievent.getLastPathSegment());
                criarAlarmeEvento(id);

                new AlertDialogSimples(getActivity(), "Evento salvo em seu calendário!", "Você receberá um alerta 30 minutos antes do evento começar.");

            } else if (acao.equals("remover evento")) {

                // Only _ID and TITLE are fetched; the title is compared in Java against
                // satelite.simposio to decide whether anything needs deleting.
                String[] proj = new String[]{
                        Events._ID,
                        Events.TITLE
                };
                Cursor cursor = context.getContentResolver().query(Events.CONTENT_URI, proj, null, null, null);
                int nameIdx = cursor.getColumnIndexOrThrow(Events.TITLE);
                while (cursor.moveToNext()) {
                    String name = cursor.getString(nameIdx);
                    if (satelite.simposio.equals(name)) {
                        // The delete matches calendar 1, the title and the "Sala: " location, the
                        // same values criarUriEvento writes, so it may remove several rows. The
                        // loop breaks after the first match so the notice dialog appears only
                        // once.
                        context.getContentResolver().delete(Events.CONTENT_URI, "calendar_id=? and title=? and eventLocation=?", new String[]{String.valueOf(1), satelite.simposio, "Sala: " + satelite.sala});
                        new AlertDialogSimples(getActivity(), "Aviso", "Este simpósio satélite foi removido também do seu calendário");
                        break;
                    }
                }
                // The cursor is closed after the loop whether or not a matching title was found.
                cursor.close();
            }
        }
    }

    /**
     * Builds the event row from startTime and endTime, so it must be called after
     * criarOuRemoverEventoCalendário has computed them.
     */
    private ContentValues criarUriEvento() {

        //Criar objeto na Uri ***************************************************************
        ContentValues values = new ContentValues();
        values.put(Events.DTSTART, startTime);
        values.put(Events.DTEND, endTime);
        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(Events.TITLE, satelite.simposio);
        values.put(Events.EVENT_LOCATION, "Sala: " + satelite.sala);
        // The event always goes into calendar id 1; the delete in criarOuRemoverEventoCalendário
        // filters on the same id.
        values.put(Events.CALENDAR_ID, 1);

        return values;
    }

    /**
     * Adds a pop-up alert reminder 30 minutes before the event whose id was returned by the event
     * insert.
     */
    private void criarAlarmeEvento(int eventoID) {

        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 0);
            }

        }

        ContentValues cv_alarm = new ContentValues();
        cv_alarm.put(Reminders.EVENT_ID, eventoID);
        cv_alarm.put(Reminders.METHOD, Reminders.METHOD_ALERT);
        cv_alarm.put(Reminders.MINUTES, 30);
        context.getContentResolver().insert(Reminders.CONTENT_URI, cv_alarm);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


        Bundle bundle = new Bundle();
        Programa prgSelecionado = null;
        // i indexes listaPalestrantes directly because that same list backs listViewPalestrantes'
        // adapter, so row positions and list positions match.
        Satelite palestranteSelecionado = listaPalestrantes.get(i);

        // Takes the first programme entry with the same speaker name. If none matches (he speaks
        // only at symposia), an entry is made of the satellite's speaker data.
        for (Programa programa : MeuSingleton.instance.listProgramacaoTotal) {
            if (programa.nomePales.equals(palestranteSelecionado.nomePales)) {
                prgSelecionado = programa;
                break;
            }
        }
        if (prgSelecionado == null) {
            prgSelecionado = new Programa();
            prgSelecionado.nomePales = palestranteSelecionado.nomePales;
            prgSelecionado.empresa = palestranteSelecionado.empresa;
            prgSelecionado.email = palestranteSelecionado.email;
            prgSelecionado.minicv = palestranteSelecionado.minicv;
            prgSelecionado.foto = palestranteSelecionado.foto;
        }

        bundle.putParcelable("prg", prgSelecionado);
        // Tells Pales_Detalhes_Fragment, through its arguments, not to show its bottom bar.
        bundle.putBoolean("mostrarBarraInferior", false);

        Pales_Detalhes_Fragment fragment = new Pales_Detalhes_Fragment();
        fragment.setArguments(bundle);

        //Entrar no próximo Fragmento abaixo.*********************************
        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();

        // Replacing the container content and adding the transaction to the back stack lets the
        // back button return to this symposium screen.
        transaction.replace(R.id.frame_container, fragment);

        transaction.addToBackStack(null);
        transaction.commit();
    }

    //PalestrantesSateliteAdapter
    private class PalestrantesSateliteAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<Satelite> lista;

        public PalestrantesSateliteAdapter(ArrayList<Satelite> listaPalestrantes) {
            inflater = LayoutInflater.from(context);
            lista = listaPalestrantes;
        }

        @Override
        public int getCount() {
            return lista.size();
        }

        @Override
        public Object getItem(int i) {
            return lista.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; rows are identified by position only.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Recycled rows are reused and every field is rebound below, so no value from a
            // previous speaker remains.
            if (view == null) {
                view = inflater.inflate(R.layout.item_pales, viewGroup, false);
            }

            Satelite satelite = (Satelite) getItem(i);

            TextView nome = (TextView) view.findViewById(R.id.tvNomePalesPrg);
            TextView empresa = (TextView) view.findViewById(R.id.tvEmpresaPalesPrg);
            ImageView imageView = (ImageView) view.findViewById(R.id.imagemPalesPrg);

            nome.setText(satelite.nomePales);
            empresa.setText(satelite.empresa);

            // The background is reset to white on each bind so a reused row always starts white.
            view.setBackgroundColor(Color.WHITE);

            // A speaker without a company hides the company line instead of leaving an empty gap.
            if (satelite.empresa.equals("")) {
                empresa.setVisibility(View.GONE);
            } else {
                empresa.setVisibility(View.VISIBLE);
            }

            // No photo URL shows a fixed drawable; offline, the image is cleared so a recycled row
            // does not keep the previous speaker's photo, and Picasso is asked to load only when a
            // network is active.
            if (satelite.foto.equals("")) {
                imageView.setImageResource(R.drawable.botao_expo_nome);
            } else if (isOnline(context)) {
                Picasso.with(context).load(satelite.foto).into(imageView);
            } else {
                imageView.setImageDrawable(null);
            }

            return view;
        }

        /**
         * True only when an active network exists and is connected or connecting; null network
         * info counts as offline.
         */
        public boolean isOnline(Context context) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            return (netInfo != null && netInfo.isConnectedOrConnecting());
        }
    }
    //FIM PalestrantesSateliteAdapter

    //PalestrasSateliteAdapter
    private class PalestrasSateliteAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<Satelite> lista;

        public PalestrasSateliteAdapter(ArrayList<Satelite> listaPalestras) {
            inflater = LayoutInflater.from(context);
            lista = listaPalestras;
        }

        @Override
        public int getCount() {
            return lista.size();
        }

        @Override
        public Object getItem(int i) {
            return lista.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            if (view == null) {
                view = inflater.inflate(R.layout.satelite_detalhe_palestra_item, viewGroup, false);
            }

            Satelite satelite = (Satelite) getItem(i);

            TextView titulo = (TextView) view.findViewById(R.id.tvTituloSatelite);
            titulo.setText(satelite.titulo);

            TextView horario = (TextView) view.findViewById(R.id.tvHorarioSatelite);
            horario.setText(satelite.horario);

            // Talk rows are disabled and the talk list has no item click listener, so these rows
            // only display information.
            view.setEnabled(false);

            return view;
        }
    }
    //FIM PalestrasSateliteAdapter

}
