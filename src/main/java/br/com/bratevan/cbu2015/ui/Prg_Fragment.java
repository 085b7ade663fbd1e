/*
 * Shows the programme one day at a time, built from the shared singleton's full list, with
 * left/right buttons to change day, an activity/room filter dialog and an action-bar search.
 * onResume copies the full list, derives the sorted activity, room and day lists, picks the day to
 * show and builds that day's rows for a ProgramaAdapter. onClick, the filter handlers and
 * onQueryTextChange then replace or narrow what that adapter shows. Filter positions, search text
 * and search state are kept in fields, so a return from the detail screen (opened through a
 * back-stack transaction) can reapply them in onResume. The scroll listener, search restore and
 * close paths use searchView and closeSearchButton, which only onPrepareOptionsMenu assigns.
 */
package br.com.bratevan.cbu2015.ui;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.AlertDialogSimples;
import br.com.bratevan.cbu2015.bean.ControladorViewBanner;
import br.com.bratevan.cbu2015.bean.DelegateAtividadePrincipal;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.bean.Programa;
import br.com.bratevan.cbu2015.model.PrgFiltroAdapter;
import br.com.bratevan.cbu2015.model.ProgramaAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Prg_Fragment extends Fragment implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, View.OnClickListener, DelegateAtividadePrincipal {

    private Context context;
    private ProgramaAdapter adapter;
    private ListView listView;
    /**
     * Private copy of the singleton's full programme in the same order, so an index into the
     * singleton list (posicaoProgSelecionado) also indexes this one.
     */
    private ArrayList<Programa> listProgramacao;
    /**
     * Distinct non-empty activity names. The filter dialog and every lookup by position first
     * re-sort this list with a primary-strength Collator, so the stored positions refer to that
     * order.
     */
    private ArrayList<String> listAtividades;
    /**
     * Distinct non-empty room names; when this list is empty the filter dialog has only the
     * activity list.
     */
    private ArrayList<String> listSalas;
    /**
     * Day strings as stored in the programme, e.g. "31" or "01", with the last sorted entry moved
     * to the front; index 0 and the last index are the ends the left/right buttons stop at.
     */
    private ArrayList<String> listaDias;
    /**
     * Rows for strDia only, rebuilt by montarArrayTabela and also published to the singleton.
     */
    private ArrayList<Programa> listaProgTabela;
    /**
     * Day currently shown, kept as a two-digit string and parsed to an int wherever it is compared
     * or labelled.
     */
    private String strDia;
    /**
     * "Todas" means no activity chosen; the Select button rejects it and desfazerFiltro puts it
     * back.
     */
    private String strCateg = "Todas";
    /**
     * Set to "" in the one-list dialog, so searches and filters then match by activity only.
     */
    private String strSala = "Todas";
    private TextView tvSemResultados;
    private TextView tvDia;
    private ImageButton btEsq;
    private ImageButton btDir;
    private MenuItem categoriaItemMenu;
    private AlertDialog alertDialog;
    /**
     * Positions, as strings, into the sorted listAtividades and listSalas. A non-null activity
     * position means a filter is on: it drives the menu icon, toast cancelling and the reapply in
     * onResume.
     */
    private String posicaoItemFiltroAtv;
    private String posicaoItemFiltroSala;
    private Toast toastFiltro;
    private RelativeLayout viewbanner;
    /**
     * Last text typed in the search bar; the close button sets it to "".
     */
    private String textoBarraPesquisa;
    /**
     * True from the first text change until the close button runs.
     */
    private Boolean pesquisando = false;
    private SearchView searchView;
    private MenuItem searchItemMenu;
    private ImageView closeSearchButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.prg_fragment, container, false);
        // The application context is used for adapters, toasts and inflating the dialog layouts,
        // while the dialogs themselves are built from getActivity().
        context = getActivity().getApplicationContext();
        setHasOptionsMenu(true);

        viewbanner = (RelativeLayout) rootView.findViewById(R.id.viewbanner);
        // Banner setup; avisoAtualizacaoAcabou repeats this same call when an update ends.
        new ControladorViewBanner(viewbanner, context, getActivity().getSupportFragmentManager());

        // Referencia a ListView
        listView = (ListView) rootView.findViewById(R.id.listView);
        // Referencia a TextView sem resultados
        tvSemResultados = (TextView) rootView.findViewById(R.id.tvSemResultados);
        // Inicializa o listener da ListView
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Desativa o foco no teclado de pesquisa ao dar scroll na lista
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Any scroll hides the keyboard, using the token of the searchView assigned in
                // onPrepareOptionsMenu.
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Referencia aos botoes Esq e Dir
        btDir = (ImageButton) rootView.findViewById(R.id.btnPrgListaDir);
        btEsq = (ImageButton) rootView.findViewById(R.id.btnPrgListaEsq);
        // Inicializa o listener dos botoes Esq e Dir
        btEsq.setOnClickListener(this);
        btDir.setOnClickListener(this);

        // Referencia a TextView Dia
        tvDia = (TextView) rootView.findViewById(R.id.tvDia);

        AtividadePrincipal atividadePrincipal = (AtividadePrincipal) getActivity();
        // The fragment must be created with a "MenuIconeAtivo" argument, which shows or hides the
        // drawer indicator; the bar title comes from the singleton.
        atividadePrincipal.mDrawerToggle.setDrawerIndicatorEnabled(getArguments().getBoolean("MenuIconeAtivo"));
        atividadePrincipal.setTitle(MeuSingleton.instance.tituloBarra);

        return rootView;
    }

    //Google Analytics
    @Override
    public void onResume() {
        super.onResume();
        // A screen view named after the singleton's bar title is sent on every resume, including
        // each return from the detail screen.
        Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName(MeuSingleton.instance.tituloBarra);
        t.send(new HitBuilders.AppViewBuilder().build());


        // A fresh copy on each resume picks up changes to the singleton list; a missing or empty
        // list sends everything below into the else branch.
        if (MeuSingleton.instance.listProgramacaoTotal != null && MeuSingleton.instance.listProgramacaoTotal.size() > 0) {
            listProgramacao = new ArrayList<>();
            for (Programa pr : MeuSingleton.instance.listProgramacaoTotal) {
                listProgramacao.add(pr);
            }
        } else {
            listProgramacao = new ArrayList<Programa>();
        }

        if (listProgramacao.size() > 0) {
            // Monta array das atividades
            listAtividades = new ArrayList<String>();
            for (Programa programa : listProgramacao) {
                // Activities and rooms equal to "" stay out of the filter lists; days are kept
                // whatever their value.
                if (!listAtividades.contains(programa.atividade) && !programa.atividade.equals("")) {
                    listAtividades.add(programa.atividade);
                }
            }

            // Ordena as atividades alfabeticamente
            Collator collator = Collator.getInstance();
            collator.setStrength(Collator.PRIMARY);
            Collections.sort(listAtividades, collator);

            // This case-insensitive sort decides the order kept here; the filter code re-sorts
            // with the collator before it reads any position.
            Collections.sort(listAtividades, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareToIgnoreCase(rhs);
                }
            });

            // Monta array Salas
            listSalas = new ArrayList<String>();
            for (Programa programa : listProgramacao) {
                if (!listSalas.contains(programa.sala) && !programa.sala.equals("")) {
                    listSalas.add(programa.sala);
                }
            }
            // Ordena a array de salas alfabeticamente
            if (listSalas.size() > 0) {
                Collections.sort(listSalas, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return lhs.compareToIgnoreCase(rhs);
                    }
                });
            }

            // Monta array Dias
            listaDias = new ArrayList<String>();
            for (Programa programa : listProgramacao) {
                if (!listaDias.contains(programa.dia)) {
                    listaDias.add(programa.dia);
                }
            }
            // Ordena a array de dias alfabeticamente
            if (listaDias.size() > 0) {
                Collections.sort(listaDias, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return lhs.compareToIgnoreCase(rhs);
                    }
                });
            }

            // Pega o último dia da lista e bota na 1ª posição
            String ultimoDia = listaDias.get(listaDias.size() - 1);
            listaDias.remove(listaDias.size() - 1);
            listaDias.add(0, ultimoDia);

            // Seta o dia da consulta atual
            Calendar calendar = Calendar.getInstance();
            int diaAtual = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based and is only compared with Calendar constants here.
            int mesAtual = calendar.get(Calendar.MONTH);

            // Outside October and November, and on any October date, the first entry of listaDias
            // is shown.
            if (mesAtual < Calendar.OCTOBER || mesAtual > Calendar.NOVEMBER) {
                strDia = listaDias.get(0);
            } else {
                if (mesAtual == Calendar.OCTOBER) {
                    strDia = listaDias.get(0);
                } else {
                    // In November, a date after the last listed day falls back to the first day.
                    // Otherwise the day equal to today is chosen. If none matches, the first day
                    // is shown.
                    if (diaAtual > Integer.parseInt(listaDias.get(listaDias.size() - 1))) {
                        strDia = listaDias.get(0);
                    } else {
                        strDia = listaDias.get(0);
                        // Example: today 2 with days ["31","01","02","03"]: 2 is not above 3, so
                        // the loop finds "02".
                        for (String strDiaBD : listaDias) {
                            if (diaAtual == Integer.parseInt(strDiaBD)) {
                                strDia = strDiaBD;
                            }
                        }
                    }
                }
            }

            // Seta o dia da ultima consulta ao voltar do detalhe
            if (MeuSingleton.instance.strDiaSolicitado != null) {
                // onItemClick stores this before opening the detail screen; clearing it makes it
                // apply to one resume only.
                strDia = MeuSingleton.instance.strDiaSolicitado;
                MeuSingleton.instance.strDiaSolicitado = null;
            }

            // Controla Btns
            setarEstadoBotoesEsqDir();

            // Monta a lista para preencher a tabela de acordo com o dia atual
            montarArrayTabela(listProgramacao);
        } else {
            // Esconder Btns e tvDia
            tvDia.setVisibility(View.INVISIBLE);
            btDir.setVisibility(View.INVISIBLE);
            btEsq.setVisibility(View.INVISIBLE);
        }

        // Preenche listView de acordo com o dia atual
        if (listaProgTabela != null && listaProgTabela.size() > 0) {
            String strmes;
            // A day below 10 gets the November label, any other the October one; e.g. "31" is
            // October and "02" November.
            if (Integer.parseInt(strDia) < 10)
                strmes = "novembro";
            else strmes = "outubro";

            String textoDia = strDia + " de " + strmes + " de 2015";
            tvDia.setText(textoDia);

            adapter = new ProgramaAdapter(context, listaProgTabela, false);
            listView.setAdapter(adapter);

            // Seta o programa selecionado
            if (MeuSingleton.instance.posicaoProgSelecionado != null) {
                // The stored index points into the singleton list, and listProgramacao keeps that
                // order, so it finds the same programme here. Its row for the day is found by
                // title, and minus 2 leaves two rows above it. The index stays stored when no
                // title matches.
                Programa programa = listProgramacao.get(Integer.parseInt(MeuSingleton.instance.posicaoProgSelecionado));
                for (Programa prg : listaProgTabela) {
                    if (prg.titulo.equals(programa.titulo)) {
                        listView.setSelection(listaProgTabela.indexOf(prg) - 2);
                        MeuSingleton.instance.posicaoProgSelecionado = null;
                        break;
                    }
                }
            }

            // Seta filtro, se houver
            if (posicaoItemFiltroAtv != null) {
                if (listSalas.size() > 0) {
                    // An activity tapped in the two-list dialog without a room was never applied.
                    if (posicaoItemFiltroSala != null) {
                        escolheuCategorias(Integer.parseInt(posicaoItemFiltroAtv), Integer.parseInt(posicaoItemFiltroSala));
                    }
                } else {
                    escolheuCategoria(Integer.parseInt(posicaoItemFiltroAtv));
                }
            }

            // Seta a palavra da ultima pesquisa
            if (textoBarraPesquisa != null && !textoBarraPesquisa.equals("")) {
                // The stored text goes back into the bar so the new adapter is searched again;
                // clearFocus keeps the keyboard closed.
                searchView.setQuery(textoBarraPesquisa, true);
                searchView.clearFocus();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Destroi o Toast do Filtro ao sair do Fragment, se houver
        if (posicaoItemFiltroAtv != null) {
            if (toastFiltro != null) {
                toastFiltro.cancel();
            }
        }
        // Fecha o campo de busca caso ele tenha ficado aberto
        if (textoBarraPesquisa != null && textoBarraPesquisa.equals("") && pesquisando) {
            closeSearchButton.performClick();
        }
    }

    public void onClick(View view) {
        // Fecha o campo de busca caso ele tenha ficado aberto
        if (pesquisando) {
            closeSearchButton.performClick();
        }
        // Retira o fitro, se houver
        if (posicaoItemFiltroAtv != null) {
            desfazerFiltro();
            if (toastFiltro != null) {
                toastFiltro.cancel();
            }
        }
        // Controla os dias
        if (strDia.equals(listaDias.get(0))) {
            if (view == btDir) {
                strDia = "0" + String.valueOf((Integer.parseInt(strDia) + 1) - Integer.parseInt(listaDias.get(0)));
            }
        } else if (strDia.equals(listaDias.get(1))) {
            if (view == btDir) {
                // From the second entry, right adds one and pads ("01" gives "02"), while left
                // jumps back to the first entry instead of subtracting.
                strDia = "0" + String.valueOf(Integer.parseInt(strDia) + 1);
            } else {
                strDia = listaDias.get(0);
            }
        } else {
            if (view == btDir) {
                // Other days step by one number and are padded below 10: "03" left gives "2", then
                // "02".
                strDia = String.valueOf(Integer.parseInt(strDia) + 1);
            } else {
                strDia = String.valueOf(Integer.parseInt(strDia) - 1);
            }

            if (Integer.parseInt(strDia) < 10) {
                strDia = "0" + strDia;
            }
        }

        // Atualiza a listView com o novo dia
        montarArrayTabela(listProgramacao);
        // The existing adapter receives the new day's rows instead of a new adapter being created.
        adapter.atualizaAdapter(listaProgTabela);

        String strmes;
        if (Integer.parseInt(strDia) < 10)
            strmes = "novembro";
        else strmes = "outubro";

        // Atualiza o texto do dia e o estado dos Btns
        String textoDia = strDia + " de " + strmes + " de 2015";
        tvDia.setText(textoDia);
        setarEstadoBotoesEsqDir();
    }

    /**
     * The button pointing past an end of listaDias is dimmed to alpha 128 of 255 and disabled; any
     * day in between enables both.
     */
    private void setarEstadoBotoesEsqDir() {
        // Controla o estado dos Btns
        if (strDia.equals(listaDias.get(listaDias.size() - 1))) {
            btDir.getBackground().setAlpha(128);
            btDir.setEnabled(false);

            btEsq.getBackground().setAlpha(255);
            btEsq.setEnabled(true);
        } else if (strDia.equals(listaDias.get(0))) {
            btEsq.getBackground().setAlpha(128);
            btEsq.setEnabled(false);

            btDir.getBackground().setAlpha(255);
            btDir.setEnabled(true);
        } else {
            btDir.getBackground().setAlpha(255);
            btDir.setEnabled(true);

            btEsq.getBackground().setAlpha(255);
            btEsq.setEnabled(true);
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        searchView.clearFocus();
        // Seleciona o programa apertado (the adapter's row: after a day change the adapter keeps its
        // own list, which the filter and the search change, not listaProgTabela)
        Programa prgSelecionado = (Programa) adapter.getItem(position);

        // Abre detalhes apenas para os programas tipo2 ou tipo4
        if (prgSelecionado.tipo.equals("tipo2") || prgSelecionado.tipo.equals("tipo4")) {
            // Seta a posição e o dia do programa selecionado
            MeuSingleton.instance.posicaoProgSelecionado = String.valueOf(MeuSingleton.instance.listProgramacaoTotal.indexOf(prgSelecionado));
            MeuSingleton.instance.strDiaSolicitado = strDia;

            // Envia programa para o Fragment Detalhes
            Bundle bundle = new Bundle();
            bundle.putParcelable("prg", prgSelecionado);
            bundle.putBoolean("mostrarBarraInferior", true);

            // Inicializa o Fragment de detalhes
            Prg_Detalhes_Fragment fragment = new Prg_Detalhes_Fragment();
            fragment.setArguments(bundle);

            // Transaction para o Fragment Detalhes
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Only the first two menu items stay visible on this screen; all later ones are hidden on
        // each prepare.
        for (int i = 0; i < menu.size(); i++) {
            if (i != 0 && i != 1) {
                menu.getItem(i).setVisible(false);
            }
        }

        // Referencia ao botão Menu da Action Bar
        categoriaItemMenu = menu.findItem(R.id.menu_filtro);

        // Seta o icone no menu, on ou off, dependendo do filtro
        if (posicaoItemFiltroAtv != null) {
            // The icon is set to on here only; desfazerFiltro turns it back off.
            categoriaItemMenu.setIcon(R.drawable.botao_filtro_on);
        }

        // Inicializa o componente de pesquisa
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchItemMenu = menu.findItem(R.id.menu_pesquisa);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItemMenu);
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }

        // Controla a cor da barra de pesquisa
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // The search field's text is made white to match the bar.
        EditText eT = (EditText) searchView.findViewById(R.id.search_src_text);
        eT.setTextColor(Color.WHITE);

        // A non-empty earlier search reopens the bar expanded and filled with its text.
        if (textoBarraPesquisa != null && !textoBarraPesquisa.equals("")) {
            searchView.setIconifiedByDefault(false);
            eT.setText(textoBarraPesquisa);
        }

        closeSearchButton = (ImageView) searchView.findViewById(R.id.search_close_btn);

        // Closing search also resets textoBarraPesquisa and pesquisando and drops the singleton's
        // filtered or searched list; onStop, onClick and clicouBotaoVoltar reach this through
        // performClick.
        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear search view
                searchView.setQuery("", false);

                // Collapse the action view
                searchView.onActionViewCollapsed();

                //Collapse the search widget
                searchItemMenu.collapseActionView();

                // Fechando a barra de pesquisa
                textoBarraPesquisa = "";
                pesquisando = false;

                MeuSingleton.instance.listProgsFiltradosOuBuscados = null;

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final ListView finalListViewFiltroAtv;

        switch (item.getItemId()) {
            case R.id.menu_filtro:
                // With no programme, onResume built no activity or room lists: nothing to filter.
                if (listSalas == null) {
                    break;
                }
                final View convertView;
                ListView listViewFiltroAtv;
                ListView listViewFiltroSala = null;

                // With rooms, a two-list dialog needs both choices plus the Select button; without
                // rooms, a one-list dialog applies an activity as soon as it is tapped.
                if (listSalas.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    convertView = View.inflate(context, R.layout.filtro_duas_categorias, null);
                    builder.setView(convertView);
                    builder.setTitle("Escolha uma atividade e uma sala:");

                    // Inicializa os ListViews e seus adapters
                    listViewFiltroAtv = (ListView) convertView.findViewById(R.id.listViewCateg);
                    listViewFiltroSala = (ListView) convertView.findViewById(R.id.listViewSala);

                    Collator collator = Collator.getInstance();
                    collator.setStrength(Collator.PRIMARY);
                    // Sorted with the same collator as the item handler and escolheuCategorias, so
                    // a row position names the same activity in each of them.
                    Collections.sort(listAtividades, collator);

                    PrgFiltroAdapter adpFiltroAtv = new PrgFiltroAdapter(context, listAtividades, posicaoItemFiltroAtv);
                    listViewFiltroAtv.setAdapter(adpFiltroAtv);

                    PrgFiltroAdapter adpFiltroSala = new PrgFiltroAdapter(context, listSalas, posicaoItemFiltroSala);
                    listViewFiltroSala.setAdapter(adpFiltroSala);

                    // Caso tenha filtro, seta o check na posicao
                    if (posicaoItemFiltroAtv != null) {
                        if (toastFiltro != null) {
                            toastFiltro.cancel();
                        }
                        // Checked rows show the current filter; the old toast is cancelled so it
                        // does not cover the dialog.
                        listViewFiltroAtv.setItemChecked(Integer.parseInt(posicaoItemFiltroAtv), true);
                        // An activity may have been tapped without a room.
                        if (posicaoItemFiltroSala != null) {
                            listViewFiltroSala.setItemChecked(Integer.parseInt(posicaoItemFiltroSala), true);
                        }
                    }

                    // Cria o alertDialog
                    alertDialog = builder.create();
                    // Shown before getTotalHeightOfListView, which resizes this dialog's window.
                    alertDialog.show();

                    // Botao Selecionar do filtro e conteudo
                    final Button btSelecionar = (Button) convertView.findViewById(R.id.btSelecionarFiltro);
                    btSelecionar.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Each choice must be real: null, "" or "Todas" opens an alert instead
                            // of filtering.
                            if (strCateg != null && !strCateg.equals("Todas") && strCateg.length() != 0) {
                                if (strSala != null && !strSala.equals("Todas") && strSala.length() != 0) {
                                    adapter.filtrarCategoria(strCateg, strSala);
                                    alertDialog.dismiss();

                                    // Toast sobre o filtro
                                    toastFiltro = Toast.makeText(context, "Atividade: " + strCateg + " | Sala: " + strSala, Toast.LENGTH_LONG);
                                    toastFiltro.show();

                                } else {
                                    // AlertDialog caso nao tenha selecionado uma sala
                                    new AlertDialogSimples(getActivity(), "Alerta", "Selecione uma sala");
                                }
                            } else {
                                // AlertDialog caso nao tenha selecionado uma atividade
                                new AlertDialogSimples(getActivity(), "Alerta", "Selecione uma atividade");
                            }
                        }
                    });
                    // Atualiza o tamanho da altura do filtro de acordo com o item mais alto
                    getTotalHeightOfListView(listViewFiltroAtv, listViewFiltroSala);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    convertView = View.inflate(context, R.layout.filtro_uma_categoria, null);
                    builder.setView(convertView);
                    builder.setTitle("Escolha uma atividade:");

                    listViewFiltroAtv = (ListView) convertView.findViewById(R.id.listViewCateg);

                    Collator collator = Collator.getInstance();
                    collator.setStrength(Collator.PRIMARY);
                    Collections.sort(listAtividades, collator);

                    PrgFiltroAdapter adpFiltroAtv = new PrgFiltroAdapter(context, listAtividades, posicaoItemFiltroAtv);
                    listViewFiltroAtv.setAdapter(adpFiltroAtv);

                    // Caso tenha filtro, seta o check na posicao
                    if (posicaoItemFiltroAtv != null) {
                        if (toastFiltro != null) {
                            toastFiltro.cancel();
                        }
                        listViewFiltroAtv.setItemChecked(Integer.parseInt(posicaoItemFiltroAtv), true);
                    }

                    alertDialog = builder.create();
                    alertDialog.show();

                    // This mode has no room, so later searches pass "" as the room.
                    strSala = "";

                    // Atualiza o tamanho da altura do filtro de acordo com o item mais alto
                    getTotalHeightOfListView(listViewFiltroAtv, null);
                }

                // Botao Voltar do filtro e conteudo
                Button btVoltar = (Button) convertView.findViewById(R.id.btnVoltarFiltro);
                btVoltar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        alertDialog.dismiss();

                    }
                });

                // Botao Limpar Filtro e conteudo
                final Button btLimparFiltro = (Button) convertView.findViewById(R.id.btnLimparFiltro);
                btLimparFiltro.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // desfazerFiltro also dismisses the dialog; hiding the button covers the
                        // case where the dialog stays on screen.
                        desfazerFiltro();
                        btLimparFiltro.setVisibility(View.GONE);
                    }
                });

                // Se tiver filtro, seleciona a posição e ativa o botão de limpar
                if (posicaoItemFiltroAtv != null) {
                    // Scrolls so the checked row sits two rows below the top of each list.
                    listViewFiltroAtv.setSelection(Integer.parseInt(posicaoItemFiltroAtv) - 2);
                    if (listViewFiltroSala != null && posicaoItemFiltroSala != null) {
                        listViewFiltroSala.setSelection(Integer.parseInt(posicaoItemFiltroSala) - 2);
                    }
                    btLimparFiltro.setVisibility(View.VISIBLE);
                }

                // Filtro por categorias
                finalListViewFiltroAtv = listViewFiltroAtv;
                final ListView finalListViewFiltroSala = listViewFiltroSala;
                listViewFiltroAtv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Muda o icone da barra para indicar que o filtro está on
                        item.setIcon(R.drawable.botao_filtro_on);
                        // Ordena a array de categorias alfabeticamente
                        Collator collator = Collator.getInstance();
                        collator.setStrength(Collator.PRIMARY);
                        Collections.sort(listAtividades, collator);
                        // Seleciona a atividade que o usuário selecionou
                        strCateg = listAtividades.get(position);
                        // The position is recorded on tap, even in the two-list dialog, where
                        // nothing is applied until Select.
                        posicaoItemFiltroAtv = String.valueOf(position);
                        // Seta o check na atividade selecionada
                        finalListViewFiltroAtv.setItemChecked(position, true);

                        // In one-list mode the filter applies at once and the dialog closes;
                        // two-list mode waits for Select.
                        if (finalListViewFiltroSala == null) {
                            adapter.filtrarCategoria(strCateg, "");
                            alertDialog.dismiss();

                            toastFiltro = Toast.makeText(context, "Atividade: " + strCateg, Toast.LENGTH_LONG);
                            toastFiltro.show();
                        }
                    }
                });

                // Filtro por salas
                if (listViewFiltroSala != null) {
                    listViewFiltroSala.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Muda o icone da barra para indicar que o filtro está on
                            item.setIcon(R.drawable.botao_filtro_on);
                            // Seleciona a sala que o usuário selecionou
                            strSala = listSalas.get(position);
                            posicaoItemFiltroSala = String.valueOf(position);
                            // Seta o check na sala selecionada
                            finalListViewFiltroSala.setItemChecked(position, true);
                        }
                    });
                }

                break;
        }
        // The filter case ends here too, so the superclass result is returned for every item.
        return super.onOptionsItemSelected(item);
    }

    // Atualiza o tamanho da altura do filtro de acordo com o item mais alto
    private void getTotalHeightOfListView(ListView listViewAtiv, ListView listViewSala) {

        // Every row of each list is measured at unspecified size and the heights summed. The
        // larger total, capped at the screen height minus 160 px, sets both lists' heights (plus
        // dividers) and the dialog height. Example: 8 activity rows and 3 room rows of 100 px on a
        // 1280 px screen give 800, under the 1120 cap; with 1 px dividers the lists get 807 and
        // 802.
        ListAdapter mAdapterAtiv = listViewAtiv.getAdapter();
        ListAdapter mAdapterSala = null;

        int totalHeightAtiv = 0;
        int totalHeightSala = 0;

        for (int i = 0; i < mAdapterAtiv.getCount(); i++) {
            View mView = mAdapterAtiv.getView(i, null, listViewAtiv);

            mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeightAtiv += mView.getMeasuredHeight();
        }

        if (listViewSala != null) {
            mAdapterSala = listViewSala.getAdapter();
            for (int i = 0; i < mAdapterSala.getCount(); i++) {
                View mView = mAdapterSala.getView(i, null, listViewSala);

                mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                totalHeightSala += mView.getMeasuredHeight();
            }
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int larguraDevice = metrics.widthPixels;
        int alturaDevice = metrics.heightPixels;

        int totalHeight;
        if (totalHeightAtiv > totalHeightSala) {
            totalHeight = totalHeightAtiv;
        } else {
            totalHeight = totalHeightSala;
        }

        // The cap keeps the dialog 160 px shorter than the screen; longer lists scroll inside it.
        if (totalHeight > alturaDevice - 160) {
            totalHeight = alturaDevice - 160;
        }

        ViewGroup.LayoutParams params = listViewAtiv.getLayoutParams();
        // A list of n rows has n - 1 dividers, added on top of the shared row height.
        params.height = totalHeight + (listViewAtiv.getDividerHeight() * (mAdapterAtiv.getCount() - 1));

        listViewAtiv.setLayoutParams(params);
        listViewAtiv.requestLayout();

        if (listViewSala != null) {
            ViewGroup.LayoutParams paramsS = listViewSala.getLayoutParams();
            paramsS.height = totalHeight + (listViewSala.getDividerHeight() * (mAdapterSala.getCount() - 1));

            listViewSala.setLayoutParams(paramsS);
            listViewSala.requestLayout();
        }
        // The window is the screen width minus 40 px and needs alertDialog to have been shown
        // already, which both dialog branches do first.
        alertDialog.getWindow().setLayout((larguraDevice - 40), totalHeight);
    }

    // Filtro é retirado
    private void desfazerFiltro() {
        // "Todas" for both tells the adapter to stop filtering. A non-null posicaoItemFiltroAtv
        // comes only through the dialog, so callers that check it find alertDialog already
        // created.
        adapter.filtrarCategoria("Todas", "Todas");
        strCateg = "Todas";
        strSala = "Todas";
        alertDialog.dismiss();
        posicaoItemFiltroAtv = null;
        posicaoItemFiltroSala = null;
        // Muda o icone da barra para indicar que o filtro está off
        categoriaItemMenu.setIcon(R.drawable.botao_filtro_off);
        // Also drops the singleton's filtered list, as the search close button does.
        MeuSingleton.instance.listProgsFiltradosOuBuscados = null;
    }

    // Filtro com 2 opções, atividades e sala
    private void escolheuCategorias(int posicaoAtv, int posicaoSala) {
        // The list is re-sorted before positions are read, so positions saved earlier pick the
        // same names as long as listAtividades still has the same contents.
        String categAntiga = strCateg;
        String salaAntiga = strSala;
        Collator collator = Collator.getInstance();
        collator.setStrength(Collator.PRIMARY);
        Collections.sort(listAtividades, collator);
        strCateg = listAtividades.get(posicaoAtv);
        strSala = listSalas.get(posicaoSala);
        // The old toast is cancelled only if the activity or room changed; a new toast is always
        // shown.
        if ((!strCateg.equals(categAntiga) && toastFiltro != null) || (!strSala.equals(salaAntiga) && toastFiltro != null)) {
            toastFiltro.cancel();
        }
        toastFiltro = Toast.makeText(context, "Atividade: " + strCateg + " | Sala: " + strSala, Toast.LENGTH_LONG);
        toastFiltro.show();
        adapter.filtrarCategoria(strCateg, strSala);
        alertDialog.dismiss();
        posicaoItemFiltroAtv = String.valueOf(posicaoAtv);
        posicaoItemFiltroSala = String.valueOf(posicaoSala);
        // Seta a lista para a primeira posição
        if (!strCateg.equals(categAntiga)) {
            listView.setSelection(0);
        }
    }

    // Filtro com 1 opção, atividades
    private void escolheuCategoria(int posicaoAtv) {
        String categAntiga = strCateg;
        Collator collator = Collator.getInstance();
        collator.setStrength(Collator.PRIMARY);
        Collections.sort(listAtividades, collator);
        strCateg = listAtividades.get(posicaoAtv);
        // Same rule as the two-list version: cancel only on a changed activity, always show a new
        // toast.
        if (!strCateg.equals(categAntiga) && toastFiltro != null) {
            toastFiltro.cancel();
        }
        toastFiltro = Toast.makeText(context, "Atividade: " + strCateg, Toast.LENGTH_LONG);
        toastFiltro.show();
        adapter.filtrarCategoria(strCateg, "");
        alertDialog.dismiss();
        posicaoItemFiltroAtv = String.valueOf(posicaoAtv);
        // Seta a lista para a primeira posição
        if (!strCateg.equals(categAntiga)) {
            listView.setSelection(0);
        }
    }

    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; results already
        // follow each text change.
        return false;
    }

    public boolean onQueryTextChange(String query) {
        pesquisando = true;
        // se o adapter nao for nulo, ou seja, se tiver resultado
        boolean resultado = false;
        if (adapter != null) {
            if (TextUtils.isEmpty(query)) {
                // colocar a expressao de filtro como nula retornando todos os registos
                resultado = adapter.pesquisar("", strCateg, strSala);
            } else {
                // se a busca retornar algum resultado
                resultado = adapter.pesquisar(query, strCateg, strSala);
            }
        }

        textoBarraPesquisa = query;

        // With no adapter, resultado stays false and the no-results text is shown.
        if (!resultado) {
            tvSemResultados.setVisibility(View.VISIBLE);
        } else {
            tvSemResultados.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    /**
     * Keeps the input order and picks rows for strDia: every tipo1 row; otherwise one row per
     * title when there is a subtitle, or one per id when there isn't. Example: two same-titled
     * rows with subtitles give one row, and two rows without subtitle and id "5" give one row.
     */
    private void montarArrayTabela(List<Programa> listPrg) {

        ArrayList<String> arrayIds = new ArrayList<String>();
        ArrayList<String> arrayTit = new ArrayList<String>();
        // arrayProg que será usada para criar o adapter
        listaProgTabela = new ArrayList<Programa>();

        // Criando Array da tabela
        for (Programa programa : listPrg) {
            // Compared as ints so "03" and "3" count as the same day.
            if (Integer.parseInt(strDia) == Integer.parseInt(programa.dia)) {
                if (programa.tipo.equals("tipo1"))
                    listaProgTabela.add(programa);
                else {
                    if (programa.subtitulo.length() > 0 && !arrayTit.contains(programa.titulo)) {
                        arrayTit.add(programa.titulo);
                        listaProgTabela.add(programa);
                    } else if (programa.subtitulo.length() == 0 && !arrayIds.contains(programa.id)) {
                        arrayIds.add(programa.id);
                        listaProgTabela.add(programa);
                    }
                }
            }
        }
        // The same list object is shared through the singleton, so it changes whenever this method
        // runs again.
        MeuSingleton.instance.listProgramacaoTabela = listaProgTabela;
    }

    @Override
    public void avisoAtualizacaoAcabou() {
        // Called when an update finishes; the banner is built again over the same view.
        new ControladorViewBanner(viewbanner, context, getActivity().getSupportFragmentManager());
    }

    public boolean clicouBotaoVoltar() {
        // The same empty-search close as onStop, then the filter is cleared; the method always
        // returns true.
        if (textoBarraPesquisa != null && textoBarraPesquisa.equals("") && pesquisando) {
            closeSearchButton.performClick();
        }
        if (posicaoItemFiltroAtv != null) {
            desfazerFiltro();
            if (toastFiltro != null) {
                toastFiltro.cancel();
            }
        }
        return true;
    }
}
