/*
 * Shows the detail screen of one programme item passed in the arguments under "prg". The screen
 * shows its title, room and time, plus tabbed panels for speakers, briefing HTML, audience
 * questions, sub-talks or works, chosen from the item's fields. onCreateView builds the left/right
 * navigation list from the shared MeuSingleton lists and starts the question download. It then
 * calls setarConteudoNaTela, which runs again each time a navigation arrow replaces the programa
 * field. Questions arrive through two chained AsyncTasks: the first posts to the server and the
 * second parses the JSON into listaPerguntas. The favourite button writes a SharedPreferences flag
 * and can add or remove a matching calendar event with a 30-minute reminder.
 */
package br.com.bratevan.cbu2015.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.AlertDialogSimples;
import br.com.bratevan.cbu2015.bean.ConexaoInternet;
import br.com.bratevan.cbu2015.bean.ConexaoServidor;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.bean.MostrarActionSend;
import br.com.bratevan.cbu2015.bean.Pergunta;
import br.com.bratevan.cbu2015.bean.Programa;
import br.com.bratevan.cbu2015.model.PalestrantesAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the buttons and its own item-click listener for the
 * speaker, sub-talk and question lists. onClick tells sources apart by object reference, and
 * onItemClick by the list's view id.
 */
public class Prg_Detalhes_Fragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Item currently shown. It is set from the arguments and replaced on each left/right step, so
     * every render, share text and calendar action reads whatever this holds at that moment.
     */
    private Programa programa;
    /**
     * Application context taken in onCreateView. It is used for preferences, adapters, inflaters
     * and the content resolver, while dialogs and fragment transactions use getActivity instead.
     */
    private Context context;
    /**
     * Assigned only inside setarConteudoNaTela. The favourite handler in onClick edits through it,
     * so that handler relies on the screen having been rendered at least once.
     */
    private SharedPreferences sharedPreferences;
    private View rootView;
    private ListView listViewTrabalhos, listViewPales, listViewPerguntas, listViewSubPalestras;
    /**
     * Ordered items reachable with the arrow buttons. The position of programa in it decides which
     * arrows are enabled, and each arrow step moves one index along it.
     */
    private ArrayList<Programa> listProgramasNav;
    private ArrayList<Programa> listProgramasPrincipal;
    private RelativeLayout apoioP, apoioB, apoioPerg, layoutDetalhePergunta;
    private RelativeLayout layoutPerguntas;
    private LinearLayout layoutViewBts;
    private TextView tvSalaDet, tvProgramaDet, tvHorario, tvUsuario, tvPergunta;
    private ImageButton btLembrar, btPalestrante, btBriefing, btPergunta, btTrabalhos, btPalestras;
    private ImageButton btnEsq, btnDir, btnNotas, btnShare, btnSelecionado;
    private ImageView ivIconeSala, ivIconeHorario;
    private WebView wbBriefing;
    /**
     * Per-render lists. listTrabalhosTab holds the works sharing the title, listaPalesProgramaTab
     * the speakers, and listSubPalestras the sub-talks of a main item; onItemClick indexes the
     * last two by the tapped position.
     */
    private ArrayList<Programa> listTrabalhosTab, listaPalesProgramaTab, listSubPalestras;
    /**
     * listaPerguntas holds every question from the last download. listaPerguntasTabelas holds only
     * this item's questions in reversed server order, the same order the question list shows and
     * onItemClick indexes.
     */
    private ArrayList<Pergunta> listaPerguntas, listaPerguntasTabelas;
    private PerguntaAdapter perguntaAdapter;
    /**
     * Boxed flags. detalheSubPalestra is tested as "not null and true" everywhere because
     * onDestroy sets it back to null.
     */
    private Boolean reloadPerguntas, detalheSubPalestra;

    /**
     * Epoch milliseconds computed in criarOuRemoverEventoCalendário and read by criarUriEvento.
     * That method must therefore run after they are set, or the event gets the values from an
     * earlier call or zero.
     */
    private long startTime, endTime;
    /**
     * Action text remembered across an asynchronous permission request, so
     * onRequestPermissionsResult can repeat the same add or remove.
     */
    private String acaoCalendarioRequerida;
    /**
     * Null until a permission check passes. Once true it stays true for the fragment's lifetime.
     */
    private Boolean temPermissaoCalendario;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be inflated before inicializarWidgets, because that method looks up every
        // widget in rootView.
        rootView = inflater.inflate(R.layout.prg_detalhes_fragment, container, false);
        context = getActivity().getApplicationContext();
        setHasOptionsMenu(true);

        inicializarWidgets();

        //Pega a atividade principal
        AtividadePrincipal aP = (AtividadePrincipal) getActivity();
        // Hides the drawer icon on this detail screen and shows the bar title kept in the
        // singleton.
        aP.mDrawerToggle.setDrawerIndicatorEnabled(false);
        aP.setTitle(MeuSingleton.instance.tituloBarra);

        //Pega o programa passado pelo bundle
        if (getArguments().getParcelable("prg") != null && programa == null) {
            // The argument is read only while programa is still null. A fragment instance whose
            // view is rebuilt, for example when the user returns from the back stack, keeps the
            // item it navigated to rather than going back to the original argument.
            programa = getArguments().getParcelable("prg");
        }

        // getBoolean returns false for a missing key, so this is never null right after
        // onCreateView.
        detalheSubPalestra = getArguments().getBoolean("detalheSubPalestras");

        // There are three modes. "meuevento" navigates only favourited items. A false
        // "mostrarBarraInferior" hides the navigation bar. Otherwise the navigation list comes
        // from the sub-talk list, the filtered or searched list, or the full programme, in that
        // order of preference.
        if (getArguments().getBoolean("meuevento")) {
            // This local shadows the field of the same name, so the field stays unset until
            // setarConteudoNaTela assigns it.
            SharedPreferences sharedPreferences = context.getSharedPreferences("app_cbu2015_cb", Context.MODE_PRIVATE);
            ArrayList<Programa> programacao = MeuSingleton.instance.listProgramacaoTotal;
            boolean checkBoxValor;
            listProgramasNav = new ArrayList<Programa>();

            ArrayList<String> titulos = new ArrayList<String>();

            // Keeps each favourited item whose title has not been seen yet. For example,
            // favourited rows titled A, A, B give a two-entry list. The loop variable shadows the
            // programa field, so the field itself is untouched here.
            for (Programa programa : programacao) {
                checkBoxValor = sharedPreferences.getBoolean("CheckBoxValorPrg" + programa.id, false);
                if (checkBoxValor && !titulos.contains(programa.titulo)) {
                    listProgramasNav.add(programa);
                    titulos.add(programa.titulo);
                }
            }
            // Arrow state depends on listProgramasNav and programa, so it runs only after the list
            // is built. In the hidden-bar branch the list stays null and the arrows are not
            // consulted.
            setarEstadoBotoesNavegarItens();
        } else if (!getArguments().getBoolean("mostrarBarraInferior")) {
            RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.layoutBarra);
            layout.setVisibility(View.GONE);
        } else {
            if(detalheSubPalestra != null && detalheSubPalestra) {
                montarArrayProgramacaoNav(MeuSingleton.instance.listSubPalestras);
            } else {
                if (MeuSingleton.instance.listProgsFiltradosOuBuscados != null) {
                    montarArrayProgramacaoNav(MeuSingleton.instance.listProgsFiltradosOuBuscados);
                } else {
                    montarArrayProgramacaoNav(MeuSingleton.instance.listProgramacaoTotal);
                }
            }
            setarEstadoBotoesNavegarItens();
        }

        // Questions are requested only when online. Otherwise a simple alert informs the user and
        // listaPerguntas stays null, so the question list gets no adapter in setarConteudoNaTela.
        boolean conectadoInternet = new ConexaoInternet().isOnline(context);

        if(conectadoInternet) {
            chamarBDPerguntas();
        } else {
            AlertDialogSimples alert = new AlertDialogSimples(getActivity(), "Sem acesso à internet", "Não foi possível carregar as perguntas. " +
                    "Verifique sua conexão com a internet para o melhor aproveitamento do aplicativo");
        }

        // The speaker tab is the default. The standard path of setarConteudoNaTela clicks
        // btnSelecionado, so it must be set before that call.
        btnSelecionado = btPalestrante;

        setarConteudoNaTela();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a sub-talk detail screen clears the shared sub-talk list. The main item screen
        // publishes it again whenever it renders its sub-talks.
        if(getArguments().getBoolean("detalheSubPalestras")) {
            //retirar toda a lista de subPalestras quando sair da página de sub-palestras
            MeuSingleton.instance.listSubPalestras = null;
            detalheSubPalestra = null;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hides every options item except the one at index 7, which is left as it is only while
        // the question tab is selected. onClick calls invalidateOptionsMenu after each tab change
        // so this check reruns.
        for (int i = 0; i < menu.size(); i++) {

            if (i == 7 && btnSelecionado != null && btnSelecionado == btPergunta) {
                MenuItem item = menu.getItem(i);
            } else {
                menu.getItem(i).setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item, whatever its id, triggers a fresh question download and sets
        // reloadPerguntas. The result is still whatever the superclass returns.
        chamarBDPerguntas();
        reloadPerguntas = true;
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the widgets and attaches listeners. btTrabalhos gets no click listener and the works
     * list gets no item listener, so taps on works never reach onItemClick.
     */
    private void inicializarWidgets() {

        apoioP = (RelativeLayout) rootView.findViewById(R.id.layoutApoioP);
        apoioB = (RelativeLayout) rootView.findViewById(R.id.layoutApoioB);
        apoioPerg = (RelativeLayout) rootView.findViewById(R.id.layoutApoioPerg);
        layoutViewBts = (LinearLayout) rootView.findViewById(R.id.layoutBtsProg);
        listViewPales = (ListView) rootView.findViewById(R.id.listViewSemTrabPales);
        listViewPales.setOnItemClickListener(this);
        listViewTrabalhos = (ListView) rootView.findViewById(R.id.listViewTrabsTipo4);
        listViewSubPalestras = (ListView) rootView.findViewById(R.id.listViewSubPalestras);
        listViewSubPalestras.setOnItemClickListener(this);
        wbBriefing = (WebView) rootView.findViewById(R.id.wbBriefing);
        ivIconeSala = (ImageView) rootView.findViewById(R.id.ivIconeSala);
        tvSalaDet = (TextView) rootView.findViewById(R.id.tvSalaDet);
        tvProgramaDet = (TextView) rootView.findViewById(R.id.tvNomePrg);
        ivIconeHorario = (ImageView) rootView.findViewById(R.id.ivIconeHorario);
        tvHorario = (TextView) rootView.findViewById(R.id.tvHorarioDet);

        btLembrar = (ImageButton) rootView.findViewById(R.id.btLembrarSem);
        btLembrar.setOnClickListener(this);
        btPalestrante = (ImageButton) rootView.findViewById(R.id.btPalestrante);
        btPalestrante.setOnClickListener(this);
        btBriefing = (ImageButton) rootView.findViewById(R.id.btBriefing);
        btBriefing.setOnClickListener(this);
        btTrabalhos = (ImageButton) rootView.findViewById(R.id.btTrabalhos);
        btPergunta = (ImageButton) rootView.findViewById(R.id.btPergunta);
        btPergunta.setOnClickListener(this);
        btPalestras = (ImageButton) rootView.findViewById(R.id.btPalestras);
        btPalestras.setOnClickListener(this);
        btnEsq = (ImageButton) rootView.findViewById(R.id.btnEsqNav);
        btnDir = (ImageButton) rootView.findViewById(R.id.btnDirNav);
        btnEsq.setOnClickListener(this);
        btnDir.setOnClickListener(this);
        btnNotas = (ImageButton) rootView.findViewById(R.id.imageButtonNotas);
        btnNotas.setOnClickListener(this);
        btnShare = (ImageButton) rootView.findViewById(R.id.imageButtonShare);
        btnShare.setOnClickListener(this);

        layoutDetalhePergunta = (RelativeLayout) rootView.findViewById(R.id.layoutDetalhePergunta);
        tvUsuario = (TextView) rootView.findViewById(R.id.tvNomeUsuario);
        tvPergunta = (TextView) rootView.findViewById(R.id.tvPergunta);
        tvPergunta.setMovementMethod(new ScrollingMovementMethod());
        Button btFecharTela = (Button) rootView.findViewById(R.id.btFecharTela);
        btFecharTela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the question detail overlay brings the question list back.
                // layoutPerguntas is assigned below, which works because this listener runs only
                // after inicializarWidgets has returned.
                layoutDetalhePergunta.setVisibility(View.INVISIBLE);
                layoutPerguntas.setVisibility(View.VISIBLE);
            }
        });

        layoutPerguntas = (RelativeLayout) rootView.findViewById(R.id.layoutPergunta);
        listViewPerguntas = (ListView) rootView.findViewById(R.id.listViewPerguntas);
        listViewPerguntas.setOnItemClickListener(this);
        Button btPerguntar = (Button) rootView.findViewById(R.id.btPerguntar);
        btPerguntar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opens the ask-question screen for the current item. It is added under the
                // "fazerpergunta" tag and back-stack name, so Back returns here.
                Bundle bundle = new Bundle();
                bundle.putParcelable("prg", programa);

                Fragment novoFragmento = new FazerPergunta_Fragment();
                novoFragmento.setArguments(bundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_container, novoFragmento, "fazerpergunta");
                transaction.addToBackStack("fazerpergunta");
                transaction.commit();
            }
        });
    }

    /**
     * Renders programa into the views. An item with a non-empty subtitulo that is not itself shown
     * as a sub-talk takes the sub-talk branch and returns early. Every other item takes the
     * standard path, which sets time, room, speakers, questions and briefing. Visibilities are set
     * again on each call because arrow navigation reuses the same views.
     */
    private void setarConteudoNaTela() {

        // Get tracker.
        Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(
                GoogleAnalyticsApp.TrackerName.APP_TRACKER);

        // The Analytics screen name combines the bar title with the item title, or with title and
        // subtitle on a sub-talk detail screen.
        String strGA;
        if(detalheSubPalestra != null && detalheSubPalestra) {
            strGA = " - ProgramaAndroid: " + programa.titulo + " " + programa.subtitulo;
        } else {
            strGA = "Programa: " + programa.titulo;
        }

        t.setScreenName(MeuSingleton.instance.tituloBarra + " - " + strGA);

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());


        // A main item that owns sub-talks starts with room, time, tab bar and standard panels
        // hidden, and lists its sub-talks instead.
        if (programa.subtitulo.length() > 0 && (detalheSubPalestra == null || !detalheSubPalestra)) {
            ivIconeSala.setVisibility(View.GONE);
            tvSalaDet.setVisibility(View.GONE);
            ivIconeHorario.setVisibility(View.GONE);
            tvHorario.setVisibility(View.GONE);

            tvProgramaDet.setText(programa.titulo);
            tvProgramaDet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

            // A one-element array lets the posted Runnable write the count. getLineCount is
            // reliable only after layout, which is why the check is posted. In this branch 5 or 6
            // lines drop to 14sp, 7 or more to 13sp, and up to 4 stay at 15sp.
            final int[] linhas = new int[1];
            tvProgramaDet.post(new Runnable() {
                @Override
                public void run() {
                    linhas[0] = tvProgramaDet.getLineCount();

                    if (linhas[0] > 4 && linhas[0] < 7)
                        tvProgramaDet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    else if (linhas[0] >= 7) {
                        tvProgramaDet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    }
                }
            });

            layoutViewBts.setVisibility(View.GONE);
            listViewPales.setVisibility(View.GONE);
            listViewTrabalhos.setVisibility(View.GONE);
            wbBriefing.setVisibility(View.GONE);
            listViewSubPalestras.setVisibility(View.VISIBLE);

            listViewSubPalestras.setDividerHeight(1);

            // Builds the sub-talk list and publishes it in the singleton, where a sub-talk detail
            // screen reads it to build its own navigation.
            montarArraySubPalestras(MeuSingleton.instance.listProgramacaoTotal);
            MeuSingleton.instance.listSubPalestras = listSubPalestras;

            //verificar se ha cores de grupos
            Boolean subPalestrasGrupos = false;
            // A single sub-talk with a non-empty cor switches to the grouped layout, which shows
            // room, time and tabs. This loop also shadows the programa field.
            for (Programa programa : listSubPalestras) {
                if (programa.cor.length() > 0) {
                    subPalestrasGrupos = true;
                    break;
                }
            }

            if (subPalestrasGrupos) {
                ivIconeSala.setVisibility(View.VISIBLE);
                tvSalaDet.setVisibility(View.VISIBLE);
                ivIconeHorario.setVisibility(View.VISIBLE);
                tvHorario.setVisibility(View.VISIBLE);
                layoutViewBts.setVisibility(View.VISIBLE);

                tvSalaDet.setText(programa.sala);

                String horario = programa.subhorario;
                // The sub-time is expected as two times separated by a space, and the space
                // becomes " - ". For example, dia "2" with "08:00 10:00" gives "Dia 2, 08:00 -
                // 10:00".
                String strdia = "Dia " + programa.dia + ", " + horario.replace(" ", " - ");
                tvHorario.setText(strdia);

                btPergunta.setVisibility(View.GONE);
                apoioPerg.setVisibility(View.VISIBLE);
                btLembrar.setVisibility(View.GONE);

                btPalestras.setVisibility(View.VISIBLE);
                // Selecting the sub-talk tab here makes the grouped list the first panel shown.
                btPalestras.performClick();
                btPalestrante.setVisibility(View.VISIBLE);
                apoioP.setVisibility(View.GONE);

                Programa programaPrincipal = new Programa();
                // Looks for the "Principal" row with the same title, and the last match wins. If
                // none matches, the new empty Programa is used for the briefing and speaker
                // lookups below.
                for (Programa prg : MeuSingleton.instance.listProgramacaoTotal) {
                    if (prg.subtitulo.equals("Principal") && prg.titulo.equals(programa.titulo)) {
                        programaPrincipal = prg;
                    }
                }

                if (programaPrincipal.briefing.length() > 0) {
                    btBriefing.setVisibility(View.VISIBLE);
                    apoioB.setVisibility(View.GONE);

                    // The briefing HTML is prefixed with a stylesheet link and loaded with a null
                    // base URL.
                    wbBriefing.loadDataWithBaseURL(null, "<link rel=\"stylesheet\" href=\"http://www.servidor-app.example/app/cbu2015/estilo.css\" type=\"text/css\"/>" + programaPrincipal.briefing, "text/html", "utf-8", null);
                } else {
                    btBriefing.setVisibility(View.GONE);
                    apoioB.setVisibility(View.VISIBLE);
                    wbBriefing.setVisibility(View.GONE);
                }

                SubPalestrasGruposAdapter adapterGruposPal = new SubPalestrasGruposAdapter(listSubPalestras);
                listViewSubPalestras.setAdapter(adapterGruposPal);

                // The speakers are all "Principal" rows of the main title, sorted by role and then
                // by name. The first Presidente or Moderador found is then moved to the top.
                if (!programa.nomePales.equals("")) {

                    listaPalesProgramaTab = new ArrayList<Programa>();

                    for (Programa pr : MeuSingleton.instance.listProgramacaoTotal) {
                        if (pr.subtitulo.equals("Principal") && pr.titulo.equals(programaPrincipal.titulo)) {
                            listaPalesProgramaTab.add(pr);
                        }
                    }

                    //ordenar pelo tipo e pelo nome do palestrante
                    Collections.sort(listaPalesProgramaTab, new Comparator<Programa>() {
                        public int compare(Programa a, Programa b) {
                            int c = a.tipopales.compareTo(b.tipopales);
                            if (c == 0) {
                                c = a.nomePales.compareTo(b.nomePales);
                            }
                            return c;
                        }
                    });

                    //tratar caso de ter presidente ou moderador no programa
                    for (Programa programa : listaPalesProgramaTab) {
                        if (programa.tipopales.equals("Presidente")) {
                            listaPalesProgramaTab.remove(programa);
                            listaPalesProgramaTab.add(0, programa);
                            break;
                        } else if (programa.tipopales.equals("Moderador")) {
                            listaPalesProgramaTab.remove(programa);
                            listaPalesProgramaTab.add(0, programa);
                            break;
                        }
                    }

                    PalestrantesAdapter adapter = new PalestrantesAdapter(context, listaPalesProgramaTab, false, true);
                    listViewPales.setAdapter(adapter);

                }
            } else {
                // Without group colours the plain sub-talk adapter is used, and the tab bar stays
                // hidden as set above.
                SubPalestrasAdapter adapterSubPal = new SubPalestrasAdapter(listSubPalestras);
                listViewSubPalestras.setAdapter(adapterSubPal);
            }

            // Returning skips the standard path below, which would reset visibilities, re-click
            // btnSelecionado and fill the speaker and question panels.
            return;
        } else {
            // Questions stay hidden until their tab is chosen.
            layoutPerguntas.setVisibility(View.INVISIBLE);
            btPergunta.setVisibility(View.INVISIBLE);

            listViewSubPalestras.setVisibility(View.INVISIBLE);

            // Standard items get thicker dividers (3) than the sub-talk list above (1), because
            // the same ListView is reused across renders.
            listViewSubPalestras.setDividerHeight(3);
        }

        layoutViewBts.setVisibility(View.VISIBLE);
        btPalestras.setVisibility(View.GONE);
        apoioPerg.setVisibility(View.GONE);
        btLembrar.setVisibility(View.VISIBLE);
        // Clicking the speaker tab resets the tab selection before the panels are filled. The same
        // view stays and is clicked again further down.
        btPalestrante.performClick();

        ivIconeSala.setVisibility(View.VISIBLE);
        tvSalaDet.setVisibility(View.VISIBLE);
        ivIconeHorario.setVisibility(View.VISIBLE);
        tvHorario.setVisibility(View.VISIBLE);

        String horario = programa.horario;
        String titulo = programa.titulo;
        // A sub-talk detail screen shows its own subtitle and sub-time instead of the main title
        // and time.
        if(detalheSubPalestra != null && detalheSubPalestra) {
            horario = programa.subhorario;
            titulo = programa.subtitulo;
        }
        String strdia = "Dia " + programa.dia + ", " + horario.replace(" ", " - ");
        tvHorario.setText(strdia);

        if (programa.sala.length() == 0) {
            ivIconeSala.setVisibility(View.INVISIBLE);
        } else {
            ivIconeSala.setVisibility(View.VISIBLE);
        }
        tvSalaDet.setText(programa.sala);

        tvProgramaDet.setText(titulo);
        tvProgramaDet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        // Same post-layout resize as the sub-talk branch, but with lower limits here: exactly 5
        // lines gives 14sp and 6 or more gives 13sp.
        final int[] linhas = new int[1];
        tvProgramaDet.post(new Runnable() {
            @Override
            public void run() {
                linhas[0] = tvProgramaDet.getLineCount();

                if (linhas[0] > 4 && linhas[0] < 6)
                    tvProgramaDet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                else if (linhas[0] >= 6) {
                    tvProgramaDet.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                }
            }
        });

        // The favourite flag is keyed per item id. The same key is written by the favourite dialog
        // and read by the "meuevento" list and the sub-talk adapters.
        sharedPreferences = context.getSharedPreferences("app_cbu2015_cb", Context.MODE_PRIVATE);
        boolean checkBoxValor = sharedPreferences.getBoolean("CheckBoxValorPrg"+programa.id, false);
        btLembrar.setSelected(checkBoxValor);

        // Clicking the remembered tab again keeps the user's tab across arrow navigation. The type
        // checks below may still hide that tab's button.
        btnSelecionado.performClick();

        //Verificar se é um trabalho
        if (programa.tipo.equals("tipo4")) {
            btPalestrante.setVisibility(View.GONE);
            apoioP.setVisibility(View.GONE);
            btTrabalhos.setVisibility(View.VISIBLE);
            listViewPales.setVisibility(View.INVISIBLE);
            btBriefing.setVisibility(View.GONE);
            wbBriefing.setVisibility(View.INVISIBLE);
            apoioB.setVisibility(View.VISIBLE);
            montarArrayTrabalhos(MeuSingleton.instance.listProgramacaoTotal);
            listViewTrabalhos.setVisibility(View.VISIBLE);
            TrabalhosAdapter adapterTrab = new TrabalhosAdapter(listTrabalhosTab);
            listViewTrabalhos.setAdapter(adapterTrab);
        } else {
            listViewTrabalhos.setVisibility(View.GONE);
            btTrabalhos.setVisibility(View.GONE);
        }

        if (!programa.tipo.equals("tipo4")) {
            btPalestrante.setVisibility(View.VISIBLE);
            apoioP.setVisibility(View.GONE);
        }

        //Verificar se éPalestrante
        listaPalesProgramaTab = new ArrayList<Programa>();
        if (!programa.nomePales.equals("")) {
            ArrayList<String> listNomes = new ArrayList<String>();
            ArrayList<Programa> programacao = MeuSingleton.instance.listProgramacaoTotal;

            // For a row with a subtitle, only speakers sharing title, subtitle and sub-time are
            // taken. Otherwise there is one row per distinct speaker name among rows with the same
            // title; for example, rows named X, Y, X give X and Y.
            if(programa.subtitulo.length() > 0) { //pegar palestrantes da mesma sub-palestra
                for(Programa pr : programacao) {
                    if(pr.titulo.equals(programa.titulo) && pr.subtitulo.equals(programa.subtitulo) &&
                            pr.subhorario.equals(programa.subhorario)) {
                        listaPalesProgramaTab.add(pr);
                    }
                }
            } else {
                for (Programa pr : programacao) {
                    if (pr.titulo.equals(programa.titulo) && !listNomes.contains(pr.nomePales)) {
                        listNomes.add(pr.nomePales);
                        listaPalesProgramaTab.add(pr);
                    }
                }
            }

            Collections.sort(listaPalesProgramaTab, new Comparator<Programa>() {
                public int compare(Programa a, Programa b) {
                    int c = a.tipopales.compareTo(b.tipopales);
                    if (c == 0) {
                        c = a.nomePales.compareTo(b.nomePales);
                    }
                    return c;
                }
            });

            //tratar caso de ter presidente no programa
            for (Programa programa : listaPalesProgramaTab) {
                if (programa.tipopales.equals("Presidente")) {
                    listaPalesProgramaTab.remove(programa);
                    listaPalesProgramaTab.add(0,programa);
                    break;
                }
            }

            PalestrantesAdapter adapter = new PalestrantesAdapter(context, listaPalesProgramaTab, false, true);
            listViewPales.setAdapter(adapter);
            listViewPales.setVisibility(View.VISIBLE);
            btPalestrante.setVisibility(View.VISIBLE);
            apoioP.setVisibility(View.GONE);

        } else {
            // With no speaker name, a "Curso" hides the speaker tab and shows apoioP. Other items
            // get an adapter over the empty list, which clears the speakers of the previous item.
            if (programa.atividade.equals("Curso")) {
                listViewPales.setVisibility(View.INVISIBLE);
                btPalestrante.setVisibility(View.GONE);
                apoioP.setVisibility(View.VISIBLE);
            } else {
                PalestrantesAdapter adapter = new PalestrantesAdapter(context, listaPalesProgramaTab, false, true);
                listViewPales.setAdapter(adapter);
            }
        }

        //Verificar se éPergunta
        if (!programa.pergunta.equals("")) {
            btPergunta.setVisibility(View.VISIBLE);
            apoioPerg.setVisibility(View.GONE);

            listaPerguntasTabelas = new ArrayList<Pergunta>();

            if (listaPerguntas != null && listaPerguntas.size() > 0) {

                for (Pergunta perguntas : listaPerguntas) {
                    if (Integer.parseInt(perguntas.id_atividade) == Integer.parseInt(programa.id)) {
                        listaPerguntasTabelas.add(perguntas);
                    }
                }

                if (listaPerguntasTabelas.size() > 0) {
                    Collections.reverse(listaPerguntasTabelas);
                }

                perguntaAdapter = new PerguntaAdapter(listaPerguntasTabelas);
                listViewPerguntas.setAdapter(perguntaAdapter);
            }
        } else {
            btPergunta.setVisibility(View.GONE);
            apoioPerg.setVisibility(View.VISIBLE);
            layoutPerguntas.setVisibility(View.INVISIBLE);
        }

        //Verificar se éBriefing
        if (!programa.briefing.equals("")) {
            // A "Curso" with a briefing opens on the briefing tab rather than the speaker tab.
            wbBriefing.loadDataWithBaseURL(null, "<link rel=\"stylesheet\" href=\"http://www.servidor-app.example/app/cbu2015/estilo.css\" type=\"text/css\"/>" + programa.briefing, "text/html", "utf-8", null);
            btBriefing.setVisibility(View.VISIBLE);
            apoioB.setVisibility(View.GONE);

            if(programa.atividade.equals("Curso")) {
                btBriefing.performClick();
            }
        } else {
            btBriefing.setVisibility(View.GONE);
            wbBriefing.setVisibility(View.INVISIBLE);
            apoioB.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(final View handle) {
        int passo;
        // The arrows hide the content, step one place in listProgramasNav and render again. The
        // enabled state set by setarEstadoBotoesNavegarItens keeps the index in range; for
        // example, at index 0 only the right arrow works, and it fetches index 1.
        if (handle == btnDir || handle == btnEsq) {
            layoutViewBts.setVisibility(View.INVISIBLE);
            wbBriefing.setVisibility(View.INVISIBLE);
            listViewPales.setVisibility(View.INVISIBLE);

            if (handle == btnDir) {
                passo = 1;
            } else {
                passo = -1;
            }
            programa = listProgramasNav.get(listProgramasNav.indexOf(programa) + passo);
            // Records, in the singleton, the new item's position in the full programme as text and
            // its day.
            MeuSingleton.instance.posicaoProgSelecionado = String.valueOf(MeuSingleton.instance.listProgramacaoTotal.indexOf(programa));
            MeuSingleton.instance.strDiaSolicitado = programa.dia;

            setarEstadoBotoesNavegarItens();
            setarConteudoNaTela();

        } else if (handle == btnNotas) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("prg", programa);

            Fragment novoFragmento = new Notas_fragment();
            novoFragmento.setArguments(bundle);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, novoFragmento);
            transaction.addToBackStack(null);
            transaction.commit();

        } else if (handle == btnShare) {
            // The share text replaces the space in horario, so "08:00 10:00" reads "08:00 às
            // 10:00", followed by day, month-year and the hashtag string.
            String str = programa.horario.replace(" ", " às ");
            MostrarActionSend share = new MostrarActionSend(getActivity(), programa.titulo + "\nDia " +
                    programa.dia + "/" + programa.mesAno + ", das " + str + "\n" + getResources().getString(R.string.hashTag));

        } else if (handle == btBriefing || handle == btPalestrante || handle == btPalestras || handle == btPergunta) {
            // Exactly one of the four tab buttons ends up selected with its panel visible.
            // btnSelecionado remembers that button for the next render and for
            // onPrepareOptionsMenu.
            btBriefing.setSelected(false);
            btPalestrante.setSelected(false);
            btPalestras.setSelected(false);
            btPergunta.setSelected(false);
            layoutViewBts.setVisibility(View.VISIBLE);
            handle.setSelected(true);
            btnSelecionado = (ImageButton) handle;

            if (handle == btBriefing) {
                wbBriefing.setVisibility(View.VISIBLE);
                listViewPales.setVisibility(View.INVISIBLE);
                listViewSubPalestras.setVisibility(View.INVISIBLE);
                layoutPerguntas.setVisibility(View.INVISIBLE);
            } else if (handle == btPalestrante) {
                wbBriefing.setVisibility(View.INVISIBLE);
                listViewPales.setVisibility(View.VISIBLE);
                listViewSubPalestras.setVisibility(View.INVISIBLE);
                layoutPerguntas.setVisibility(View.INVISIBLE);
            } else if (handle == btPalestras) {
                wbBriefing.setVisibility(View.INVISIBLE);
                listViewPales.setVisibility(View.INVISIBLE);
                listViewSubPalestras.setVisibility(View.VISIBLE);
                layoutPerguntas.setVisibility(View.INVISIBLE);
            } else if (handle == btPergunta) {
                wbBriefing.setVisibility(View.INVISIBLE);
                listViewPales.setVisibility(View.INVISIBLE);
                listViewSubPalestras.setVisibility(View.INVISIBLE);
                layoutPerguntas.setVisibility(View.VISIBLE);
            }
            getActivity().invalidateOptionsMenu();

        } else if (handle == btLembrar) {
            // The editor holds the toggled value but is applied only when the user confirms;
            // "Fechar" leaves it unapplied. After confirming, a new favourite offers a calendar
            // event, while removing a favourite deletes the matching event without asking.
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("CheckBoxValorPrg"+programa.id, !handle.isSelected());

            String msg;
            if(handle.isSelected()) {
                msg = "Deseja retirar esta atividade como favorita?";
            } else {
                msg = "Deseja adicionar esta atividade como favorita?";
            }

            AlertDialog.Builder alertDialogFavorito = new AlertDialog.Builder(getActivity());
            alertDialogFavorito.setMessage(msg);
            alertDialogFavorito.setTitle("Alerta");
            alertDialogFavorito.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialogFavorito.setPositiveButton("Sim",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface,int i) {
                            handle.setSelected(!handle.isSelected());
                            editor.apply();

                            if(handle.isSelected()) { //se marcou como favorito
                                AlertDialog.Builder alertDialogC = new AlertDialog.Builder(getActivity());
                                alertDialogC.setMessage("Deseja adicionar esta atividade em seu calendário?");
                                alertDialogC.setTitle("Alerta");
                                alertDialogC.setIcon(android.R.drawable.ic_dialog_alert);
                                alertDialogC.setPositiveButton("Sim",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface,int i) {
                                                criarOuRemoverEventoCalendário("adicionar evento");
                                            }
                                        }
                                );
                                alertDialogC.setNegativeButton("Fechar",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.cancel();
                                            }
                                        }
                                );
                                alertDialogC.create().show();
                            } else {
                                criarOuRemoverEventoCalendário("remover evento");
                            }
                        }
                    }
            );
            alertDialogFavorito.setNegativeButton("Fechar",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface,int i) {
                            dialogInterface.cancel();
                        }
                    }
            );

            alertDialogFavorito.create();
            alertDialogFavorito.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 is the one used by both requestPermissions calls. Only the first result
        // is checked, which is READ_CALENDAR given the requested order. On a grant the remembered
        // action runs again.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            criarOuRemoverEventoCalendário(acaoCalendarioRequerida);
        }
    }

    /**
     * On Android 6 and later without WRITE_CALENDAR it requests permission and returns to this
     * method through onRequestPermissionsResult. If temPermissaoCalendario is already true from an
     * earlier grant, the work below still runs in this same call.
     */
    private void criarOuRemoverEventoCalendário(String acao) {
        acaoCalendarioRequerida = acao;

        //verificacao da permissao do android 6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getActivity(),
                    "android.permission.WRITE_CALENDAR") != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"},0);
            } else {
                temPermissaoCalendario = true;
            }
        } else {
            temPermissaoCalendario = true;
        }

        if(temPermissaoCalendario != null && temPermissaoCalendario) {
            // Times are parsed by fixed character positions: 0-1 start hour, 3-4 start minute, 6-7
            // end hour, 9-10 end minute. For example, "14:00 15:30" gives 14, 0, 15 and 30. Rows
            // with a subtitle use subhorario.
            int dia = Integer.parseInt(programa.dia.trim());
            int hora, min, horaF, minF;

            if(programa.subtitulo.length() > 0) {
                hora = Integer.parseInt(programa.subhorario.substring(0,2).trim());
                min = Integer.parseInt(programa.subhorario.substring(3,5).trim());
                horaF = Integer.parseInt(programa.subhorario.substring(6,8).trim());
                minF = Integer.parseInt(programa.subhorario.substring(9,11).trim());
            } else {
                hora = Integer.parseInt(programa.horario.substring(0,2).trim());
                min = Integer.parseInt(programa.horario.substring(3,5).trim());
                horaF = Integer.parseInt(programa.horario.substring(6,8).trim());
                minF = Integer.parseInt(programa.horario.substring(9,11).trim());
            }

            // Calendar.getInstance starts from the current moment, so seconds and milliseconds
            // carry over from it. The year is fixed, and the month comes from the day: 31 picks
            // October, any other day picks November.
            Calendar start = Calendar.getInstance();
            start.set(Calendar.DATE, dia);
            start.set(Calendar.HOUR_OF_DAY, hora);
            start.set(Calendar.MINUTE,min);
            start.set(Calendar.YEAR,2015);
            if (dia == 31) {
                start.set(Calendar.MONTH, Calendar.OCTOBER);
            } else {
                start.set(Calendar.MONTH, Calendar.NOVEMBER);
            }

            Calendar end = Calendar.getInstance();
            end.set(Calendar.DATE, dia);
            end.set(Calendar.HOUR_OF_DAY, horaF);
            end.set(Calendar.MINUTE,minF);
            end.set(Calendar.YEAR,2015);
            if (dia == 31) {
                end.set(Calendar.MONTH, Calendar.OCTOBER);
            } else {
                end.set(Calendar.MONTH, Calendar.NOVEMBER);
            }

            startTime = start.getTimeInMillis();
            endTime = end.getTimeInMillis();

            if(acao.equals("adicionar evento")) {
                // insert returns the new event's URI. Its last path segment is the event row id,
                // which the reminder is attached to.
                ContentValues values = criarUriEvento();

                Uri urievent = context.getContentResolver()
                        .insert(CalendarContract.Events.CONTENT_URI, values);

                int id = Integer.parseInt(urievent.getLastPathSegment());

                criarAlarmeEvento(id);

                AlertDialogSimples alert = new AlertDialogSimples(getActivity(), "Evento salvo em seu calendário!",
                        "Você receberá um alerta 30 minutos antes do evento começar.");
            } else if(acao.equals("remover evento")) {
                // Reads every event's id and title, and looks for the title that criarUriEvento
                // would give the current item.
                String projec[] = new String[]{"_id", "title"};
                Cursor cursor = context.getContentResolver().query(
                        CalendarContract.Events.CONTENT_URI, projec, null, null, null);
                int nameIdx = cursor.getColumnIndexOrThrow("title");
                String tituloEvento = criarUriEvento().getAsString(CalendarContract.Events.TITLE);

                while (cursor.moveToNext()) {
                    String name = cursor.getString(nameIdx);

                    if (tituloEvento.equals(name)) {
                        // The title and location are the ones criarUriEvento gave the event. Only
                        // the first row whose title matches leads to a delete, because of the break.
                        context.getContentResolver().delete(
                                CalendarContract.Events.CONTENT_URI, "calendar_id=? and title=? and eventLocation=?",
                                new String[]{String.valueOf(1), tituloEvento, "Sala: " + programa.sala});

                        AlertDialogSimples alert = new AlertDialogSimples(getActivity(), "Aviso",
                                "Esta atividade foi removida também do seu calendário");
                        break;
                    }
                }
                cursor.close();
            }
        }
    }

    /**
     * Builds event values from startTime, endTime and programa. The title is "titulo - subtitulo"
     * for rows with a subtitle, the location is "Sala: " plus the room, the calendar id is 1 and
     * the time zone is the device default.
     */
    private ContentValues criarUriEvento() {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, startTime);
        values.put(CalendarContract.Events.DTEND, endTime);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        if(programa.subtitulo.length() > 0) {
            values.put(CalendarContract.Events.TITLE, programa.titulo + " - " + programa.subtitulo);
        } else {
            values.put(CalendarContract.Events.TITLE, programa.titulo);
        }
        values.put(CalendarContract.Events.EVENT_LOCATION, "Sala: " + programa.sala);
        values.put(CalendarContract.Events.CALENDAR_ID, 1);

        return values;
    }

    private void criarAlarmeEvento(int eventoID) {
        // This permission request does not wait for an answer; the reminder insert below runs in
        // the same call regardless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getActivity(),
                    "android.permission.WRITE_CALENDAR") != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"},0);
            }
        }

        ContentValues cv_alarm = new ContentValues();
        cv_alarm.put(CalendarContract.Reminders.EVENT_ID, eventoID);
        cv_alarm.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        // The reminder fires as an alert 30 minutes before the event start.
        cv_alarm.put(CalendarContract.Reminders.MINUTES, 30);
        context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, cv_alarm);
    }

    /**
     * Sets the arrows from the current position. One item disables both. The first item enables
     * only right, a middle item enables both, and the last item enables only left. An item not in
     * the list, with indexOf at -1, also falls into the last case. Disabled arrows are drawn at
     * alpha 128 of 255.
     */
    private void setarEstadoBotoesNavegarItens() {
        if (listProgramasNav.size() == 1) {
            btnDir.setEnabled(false);
            btnDir.getBackground().setAlpha(128);
            btnEsq.setEnabled(false);
            btnEsq.getBackground().setAlpha(128);
        } else if (listProgramasNav.indexOf(programa) == 0) {
            btnEsq.setEnabled(false);
            btnEsq.getBackground().setAlpha(128);
            btnDir.setEnabled(true);
            btnDir.getBackground().setAlpha(255);
        } else if (listProgramasNav.indexOf(programa) > 0
                && listProgramasNav.indexOf(programa) < listProgramasNav.size() - 1) {
            btnEsq.setEnabled(true);
            btnEsq.getBackground().setAlpha(255);
            btnDir.setEnabled(true);
            btnDir.getBackground().setAlpha(255);
        } else {
            btnEsq.setEnabled(true);
            btnEsq.getBackground().setAlpha(255);
            btnDir.setEnabled(false);
            btnDir.getBackground().setAlpha(128);
        }
    }

    /**
     * Skips rows of tipo1 and tipo3. On a sub-talk detail screen, each new subtitulo adds one
     * entry. Other rows must also pass the subtipo check: rows with a subtitle collapse to one
     * entry per title, and rows without one keep one entry per id. A subtitle already seen falls
     * through to those rules and can still be added by title.
     */
    private void montarArrayProgramacaoNav(List<Programa> listPrg) {
        ArrayList<String> arIDs = new ArrayList<String>();
        ArrayList<String> listTit = new ArrayList<String>();

        listProgramasNav = new ArrayList<Programa>();
        for (Programa prg : listPrg) {

            //Filtrar itens que não vão ser mostrados
            if (!prg.tipo.equals("tipo1") && !prg.tipo.equals("tipo3")) {
                if(detalheSubPalestra != null && detalheSubPalestra && !listTit.contains(prg.subtitulo)) {
                    listTit.add(prg.subtitulo);
                    listProgramasNav.add(prg);
                    continue;
                }

                if (!prg.subtipo.equals("tipo1") && !prg.subtipo.equals("tipo3")) {
                    if (prg.subtitulo.length() > 0 && !listTit.contains(prg.titulo)) {
                        listTit.add(prg.titulo);
                        listProgramasNav.add(prg);
                    } else if (prg.subtitulo.length() == 0 && !arIDs.contains(prg.id)) {
                        arIDs.add(prg.id);
                        listProgramasNav.add(prg);
                    }
                }
            }
        }
    }

    /**
     * Collects every row sharing the current title, the current row included, in programme order.
     */
    private void montarArrayTrabalhos(List<Programa> listPrg) {
        listTrabalhosTab = new ArrayList<Programa>();
        for (Programa prg : listPrg) {
            if (prg.titulo.equals(this.programa.titulo)) {
                listTrabalhosTab.add(prg);
            }
        }
    }

    /**
     * Keeps rows of the same title except the "Principal" one, one per id. They are sorted by the
     * text of the start time and then by id as text. Zero-padded times order correctly, so "08:30
     * 09:00" comes before "10:00 11:00".
     */
    private void montarArraySubPalestras(List<Programa> listPrg) {
        listSubPalestras = new ArrayList<Programa>();
        ArrayList<String> listApoioIds = new ArrayList<String>();

        for(Programa prg : listPrg) {
            if(prg.titulo.equals(programa.titulo) && !listApoioIds.contains(prg.id)
                    && !prg.subtitulo.equals("Principal")) {
                listSubPalestras.add(prg);
                listApoioIds.add(prg.id);
            }
        }

        //ordenar
        Collections.sort(listSubPalestras, new Comparator<Programa>() {
            public int compare(Programa a, Programa b) {
                int c = a.subhorario.split(" ")[0].compareToIgnoreCase(b.subhorario.split(" ")[0]);
                if (c == 0) {
                    c = a.id.compareToIgnoreCase(b.id);
                }
                return c;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The final branch serves the sub-talk list. In each branch, position indexes the same
        // list the adapter shows.
        if(parent.getId() == R.id.listViewPerguntas) {
            Pergunta perguntaSelecionada = listaPerguntasTabelas.get(position);

            tvUsuario.setText(perguntaSelecionada.nomeUsuario);
            tvPergunta.setText(perguntaSelecionada.pergunta);

            layoutDetalhePergunta.setVisibility(View.VISIBLE);
            layoutPerguntas.setVisibility(View.INVISIBLE);
        } else if(parent.getId() == R.id.listViewSemTrabPales) {
            Bundle bundle = new Bundle();
            Programa prgSelecionado = listaPalesProgramaTab.get(position);
            bundle.putParcelable("prg", prgSelecionado);
            // A speaker detail screen opens without the navigation bar.
            bundle.putBoolean("mostrarBarraInferior", false);

            Fragment fragment = new Pales_Detalhes_Fragment();
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            Bundle bundle = new Bundle();
            Programa prgSelecionado = listSubPalestras.get(position);
            bundle.putParcelable("prg", prgSelecionado);
            // A sub-talk detail screen opens with the navigation bar. Its "detalheSubPalestras"
            // flag makes it navigate through the singleton's sub-talk list and clears that list
            // when it is destroyed.
            bundle.putBoolean("mostrarBarraInferior", true);
            bundle.putBoolean("detalheSubPalestras", true);

            Fragment fragment = new Prg_Detalhes_Fragment();
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * POSTs condicao=buscar in the background. The reply string goes to carregarPerguntas unless
     * it equals "erro" or the no-internet text; each of those shows its own alert instead.
     */
    private void chamarBDPerguntas() {
        AsyncTask<Void, Void, String> tarefa1 = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {

                String url = "http://www.servidor-app.example/app/cbu2015/php/cbu2015_pergunta.php?";

                //Prepara o mapa com os dados a serem enviados por post ao servidor
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("condicao", "buscar");

                /** executar a chamada ao servidor na internet*/
                return ConexaoServidor.executaHttpPostParametros(url, params, context);

            }
            @Override
            protected void onPostExecute(String resultadoServidor) {
                super.onPostExecute(resultadoServidor);

                String msg = null;
                if(!resultadoServidor.equals("erro") && !resultadoServidor.equals("Você não está conectado à internet")) {
                    carregarPerguntas(resultadoServidor);
                } else {
                    String titulo = "Aviso";
                    if(resultadoServidor.equals("erro")) {
                        msg = "Falha na conexão com o servidor.\nTente novamente.";
                    } else if(resultadoServidor.equals("Você não está conectado à internet")) {
                        msg = "Não há conexão com a internet.\nTente novamente";
                    }

                    AlertDialogSimples alert = new AlertDialogSimples(getActivity(), titulo, msg);
                }
            }
        };

        // From Honeycomb on, execute() runs tasks one after another on a shared serial executor.
        // The thread pool lets this request run alongside other tasks.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            tarefa1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            tarefa1.execute();
        }
    }

    /**
     * Parses the reply off the UI thread. Any exception ends the loop, and the questions parsed
     * before it are still returned.
     */
    private void carregarPerguntas(final String resultado) {

        AsyncTask<Void, Void, List<Pergunta>> tarefa2 = new AsyncTask<Void, Void, List<Pergunta>>() {

            ArrayList<Pergunta> listaPg = new ArrayList<Pergunta>();

            @Override
            protected List<Pergunta> doInBackground(Void... voids) {

                JSONArray jsonArray = new JSONArray();
                try {
                    JSONArray arr = new JSONArray(resultado);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jo = arr.getJSONObject(i);
                        Pergunta perg = new Pergunta();

                        perg.pergunta = jo.getString("pergunta");
                        perg.nomeUsuario = jo.getString("usuario");
                        perg.id_atividade = jo.getString("atividade_id");
                        perg.data = jo.getString("horario");

                        listaPg.add(perg);
                        jsonArray.put(jo);
                    }
                }
                catch(Exception ex){
                }

                return listaPg;
            }

            @Override
            protected void onPostExecute(List<Pergunta> listaPerg) {
                // Runs on the UI thread. It stores all questions, filters this item's by integer
                // id, and reverses them from server order. When nothing matches, the adapter is
                // left unchanged.
                listaPerguntas = new ArrayList<Pergunta>(listaPerg);

                listaPerguntasTabelas = new ArrayList<Pergunta>();

                if (listaPerg != null && listaPerg.size() > 0) {
                    for (Pergunta perguntas : listaPerg) {
                        if(Integer.parseInt(perguntas.id_atividade) == Integer.parseInt(programa.id)) {
                            listaPerguntasTabelas.add(perguntas);
                        }
                    }

                    if (listaPerguntasTabelas.size() > 0) {
                        Collections.reverse(listaPerguntasTabelas);

                        // An existing adapter is refilled in place, so menu-triggered reloads keep
                        // the same adapter on the list.
                        if (perguntaAdapter != null) {
                            perguntaAdapter.atualizaAdapter(listaPerguntasTabelas);
                        } else {
                            perguntaAdapter = new PerguntaAdapter(listaPerguntasTabelas);
                            listViewPerguntas.setAdapter(perguntaAdapter);
                        }
                    }
                }
            }
        };

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            tarefa2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            tarefa2.execute();
        }
    }

    /**
     * Adapter for works rows. The inflater is created in getCount, which the list calls before any
     * getView. A row with an empty tituloTrab keeps its slot but is drawn invisible.
     */
    private class TrabalhosAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<Programa> listProgTrab;

        public TrabalhosAdapter(ArrayList<Programa> listProgTrab) {
            this.listProgTrab = listProgTrab;
        }

        @Override
        public int getCount() {
            inflater = LayoutInflater.from(context);
            return listProgTrab.size();
        }

        @Override
        public Object getItem(int position) {
            return listProgTrab.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.prgdet_item_tipo4, parent, false);
            }

            Programa prog = (Programa) getItem(position);

            if(prog.tituloTrab.length() == 0) {
                convertView.setVisibility(View.INVISIBLE);
            } else {
                convertView.setVisibility(View.VISIBLE);
                TextView titulo = (TextView) convertView.findViewById(R.id.tvTituloTrab);
                TextView autores = (TextView) convertView.findViewById(R.id.tvAutoresTrab);

                titulo.setText(prog.tituloTrab);
                autores.setText(prog.autoresTrab);
            }

            return convertView;
        }
    }

    /**
     * Holds the list it is given by reference. atualizaAdapter clears and refills that same
     * object, so its argument must be a different list; otherwise the clear would empty it first.
     */
    private class PerguntaAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<Pergunta> lista;

        public PerguntaAdapter(ArrayList<Pergunta> listaPerguntasTab) {
            lista = listaPerguntasTab;
        }

        @Override
        public int getCount(){
            inflater = LayoutInflater.from(context);
            return lista.size();
        }

        @Override
        public Object getItem(int position){
            return lista.get(position);
        }

        @Override
        public long getItemId(int position){
            return 0;
        }

        public void atualizaAdapter(List<Pergunta> list){
            lista.clear();
            lista.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            if(convertView == null){
                convertView = inflater.inflate(R.layout.pergunta_item, parent, false);
            }

            Pergunta pergunta = (Pergunta) getItem(position);

            TextView tvdata = (TextView) convertView.findViewById(R.id.tvDataPerg);
            TextView tvnome = (TextView) convertView.findViewById(R.id.tvNomeUsuario);
            TextView tvpergunta = (TextView) convertView.findViewById(R.id.tvPergunta);

            // Reorders the stored timestamp from year-first to day-first, keeping the time part.
            String inputPattern = "yyyy-MM-dd HH:mm:ss";
            String outputPattern = "dd-MM-yyyy HH:mm:ss";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.getDefault());
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.getDefault());

            Date date = null;
            try {
                date = inputFormat.parse(pergunta.data);
            } catch (ParseException e) {
            }

            String str = outputFormat.format(date);

            tvdata.setText(str);
            tvnome.setText(pergunta.nomeUsuario);
            tvpergunta.setText(pergunta.pergunta);

            return convertView;
        }
    }

    /**
     * Plain sub-talk rows show subtitle, sub-time, room and activity. The room icon is hidden when
     * there is no room.
     */
    private class SubPalestrasAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<Programa> listSubPalestras;

        public SubPalestrasAdapter(ArrayList<Programa> listSubPalestras) {
            this.listSubPalestras = listSubPalestras;
        }

        @Override
        public int getCount() {
            inflater = LayoutInflater.from(context);
            return listSubPalestras.size();
        }

        @Override
        public Object getItem(int position) {
            return listSubPalestras.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.prg_item, parent, false);
            }

            Programa prog = (Programa) getItem(position);
            TextView titulo = (TextView) convertView.findViewById(R.id.tvDia);
            titulo.setText(prog.subtitulo);
            TextView horario = (TextView) convertView.findViewById(R.id.tvHorarioSatelite);
            horario.setText(prog.subhorario);
            TextView sala = (TextView) convertView.findViewById(R.id.tvSalaPrg);
            sala.setText(prog.sala);
            TextView atividade = (TextView) convertView.findViewById(R.id.tvAtivPrg);
            atividade.setText(prog.atividade);

            ImageView ivIconeLocal = (ImageView) convertView.findViewById(R.id.ivIconeLocal);
            if (prog.sala.length() == 0) {
                ivIconeLocal.setVisibility(View.INVISIBLE);
            } else {
                ivIconeLocal.setVisibility(View.VISIBLE);
            }

            ImageView ivLogotipo = (ImageView) convertView.findViewById(R.id.ivLogotipo);
            // Zero width hides the logo slot while its height stays fixed at 18dp.
            ivLogotipo.getLayoutParams().width = 0;
            ivLogotipo.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources().getDisplayMetrics());

            ImageView ivLembrar = (ImageView) convertView.findViewById(R.id.ivLembrarPrg);
            SharedPreferences sharedPreferences = context.getSharedPreferences("app_cbu2015_cb", Context.MODE_PRIVATE);
            boolean checkBoxValor = sharedPreferences.getBoolean("CheckBoxValorPrg" + prog.id, false);

            // A favourite's highlight colour takes precedence over the logotipo-based background.
            if (checkBoxValor) {
                ivLembrar.setVisibility(View.VISIBLE);
                convertView.setBackgroundColor(Color.rgb(255, 243, 214));
            } else {
                ivLembrar.setVisibility(View.GONE);

                if (prog.logotipo.equals("")) {
                    convertView.setBackgroundColor(Color.WHITE);
                } else {
                    convertView.setBackgroundColor(Color.rgb(229, 241, 245));
                }
            }

            return convertView;
        }
    }

    /**
     * Grouped sub-talk rows. A tipo1 row uses a header-style layout and is always disabled. Other
     * rows show room, activity and favourite state, and under a colour group's first row a section
     * header appears.
     */
    private class SubPalestrasGruposAdapter extends BaseAdapter { //mostrar subpalestras de uma palestra principal
        private LayoutInflater inflater;
        private ArrayList<Programa> listSubPalestras;

        public SubPalestrasGruposAdapter(ArrayList<Programa> listSubPalestras) {
            this.listSubPalestras = listSubPalestras;
        }

        @Override
        public int getCount() {
            inflater = LayoutInflater.from(context);
            return listSubPalestras.size();
        }

        @Override
        public Object getItem(int position) {
            return listSubPalestras.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Two view types make recycling hand back only views of the same layout, so the
            // findViewById calls below find the ids they expect.
            return listSubPalestras.get(position).subtipo.equals("tipo1") ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int typecell = getItemViewType(position);
            if (convertView == null) {
                if(typecell == 0) {
                    convertView = inflater.inflate(R.layout.prg_item_tipo1, parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.prg_item, parent, false);
                }
            }

            Programa prog = (Programa) getItem(position);
            TextView titulo = (TextView) convertView.findViewById(R.id.tvDia);
            titulo.setText(prog.subtitulo);
            TextView horario = (TextView) convertView.findViewById(R.id.tvHorarioSatelite);
            horario.setText(prog.subhorario);
            // The time is made visible again because a recycled view may have been hidden by the
            // grouping rule below.
            horario.setVisibility(View.VISIBLE);

            String preProgramaCores;
            String corDoGrupo = prog.cor;
            if(position > 0) {
                // The previous row's colour decides whether this row starts a new group; the first
                // row compares against an empty string.
                preProgramaCores = listSubPalestras.get(position - 1).cor;
            } else {
                preProgramaCores = "";
            }
            LinearLayout secao;

            if(typecell == 1) {
                secao = (LinearLayout) convertView.findViewById(R.id.sectionPrgPrincipal);

                TextView sala = (TextView) convertView.findViewById(R.id.tvSalaPrg);
                sala.setText(prog.sala);
                TextView atividade = (TextView) convertView.findViewById(R.id.tvAtivPrg);
                atividade.setText(prog.subatividade);

                ImageView ivIconeLocal = (ImageView) convertView.findViewById(R.id.ivIconeLocal);
                if (prog.sala.length() == 0) {
                    ivIconeLocal.setVisibility(View.INVISIBLE);
                } else {
                    ivIconeLocal.setVisibility(View.VISIBLE);
                }

                ImageView ivIconeAtividade = (ImageView) convertView.findViewById(R.id.ivIconeAtividade);
                if (prog.subatividade.length() == 0) {
                    ivIconeAtividade.setVisibility(View.INVISIBLE);
                } else {
                    ivIconeAtividade.setVisibility(View.VISIBLE);
                }

                ImageView ivLogotipo = (ImageView) convertView.findViewById(R.id.ivLogotipo);
                ivLogotipo.getLayoutParams().width = 0;
                ivLogotipo.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources().getDisplayMetrics());

                ImageView seta = (ImageView) convertView.findViewById(R.id.ivSetaLinha);

                // A tipo3 row is disabled and its arrow hidden. This is set again at the end of
                // the branch after the background logic.
                if(prog.subtipo.equals("tipo3")) {
                    convertView.setEnabled(false);
                    seta.setVisibility(View.INVISIBLE);
                } else {
                    convertView.setEnabled(true);
                    seta.setVisibility(View.VISIBLE);
                }

                ImageView ivLembrar = (ImageView) convertView.findViewById(R.id.ivLembrarPrg);
                SharedPreferences sharedPreferences = context.getSharedPreferences("app_cbu2015_cb", Context.MODE_PRIVATE);
                boolean checkBoxValor = sharedPreferences.getBoolean("CheckBoxValorPrg" + prog.id, false);

                if (checkBoxValor) {
                    ivLembrar.setVisibility(View.VISIBLE);
                    convertView.setBackgroundColor(Color.rgb(255, 243, 214));
                } else {
                    ivLembrar.setVisibility(View.GONE);

                    if (prog.logotipo.equals("")) {
                        convertView.setBackgroundColor(Color.WHITE);
                        // A cor containing "#" is parsed as a colour and replaces the white
                        // background for a non-favourite row without a logo.
                        if(prog.cor.contains("#")) {
                            convertView.setBackgroundColor(Color.parseColor(prog.cor));
                        }
                    } else {
                        convertView.setBackgroundColor(Color.rgb(229, 241, 245));
                    }
                }

                convertView.setEnabled(!prog.subtipo.equals("tipo3"));
            } else {
                convertView.setEnabled(false);
                secao = (LinearLayout) convertView.findViewById(R.id.sectionPrgTipo1);
            }

            //mostrar a seção apenas no primeiro item de cada grupo de cor
            if(position + 1 <= listSubPalestras.size() - 1){
                if(!corDoGrupo.equals(preProgramaCores)) {
                    secao.setVisibility(View.VISIBLE);
                    if(corDoGrupo.contains("#") && listSubPalestras.get(position + 1).cor.equals(corDoGrupo)) {
                        horario.setVisibility(View.INVISIBLE);
                    }
                } else {
                    secao.setVisibility(View.GONE);
                }
            } else if(!corDoGrupo.equals(preProgramaCores)) {
                secao.setVisibility(View.VISIBLE);
            } else {
                secao.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
