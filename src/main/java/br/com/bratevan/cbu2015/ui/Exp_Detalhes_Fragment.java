/*
 * Shows one exhibitor's details in four tabs (map, contacts, profile, products), with favorite,
 * notes and share buttons and optional previous/next stepping through a list of exhibitors.
 * onCreateView binds the widgets and picks the exhibitor from the arguments or from an exhibitor
 * handed over through the shared MeuSingleton. It then builds the navigation list, selects the map
 * tab and calls setarConteudoNaTela, which fills every tab, hides empty ones and moves the
 * selection off them. Tab buttons and content layouts are paired by equal Integer tags 0–3. The
 * singleton also carries the last selected tab across rebuilds of the view.
 */
package br.com.bratevan.cbu2015.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.Conteudo;
import br.com.bratevan.cbu2015.bean.Expositor;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.bean.MostrarActionSend;
import br.com.bratevan.cbu2015.model.ImageMap;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Handles clicks on the tab, navigation, favorite, notes and share buttons, and on rows of the
 * contacts list.
 */
public class Exp_Detalhes_Fragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;
    private View rootView;
    private TextView tvNome,tvEstande,tvProdutos;
    private ImageView imageViewLogo;
    private ImageButton btnFavoritos,btnNotas,btnShare;
    private ImageButton btnMapa,btnContatos,btnPerfil,btnCategorias,btnSelecionado;
    private RelativeLayout apoioBtnPerfil,apoioBtnCateg,apoioBtnMapa,apoioBtnContatos;
    private LinearLayout layoutContatos,layoutPerfil,layoutMapa;
    private ListView listViewContatos;
    private WebView wbPerfil;
    private SharedPreferences sharedPreferences;
    /**
     * Parallel to layouts: each tab button carries the same Integer tag as the content layout it
     * shows. Both lists are refilled by inicializarWidgets.
     */
    private List<ImageButton> botoesTab = new ArrayList<>();
    private List<LinearLayout> layouts = new ArrayList<>();
    private Expositor expositor;
    /**
     * The sequence walked by the previous/next buttons. Outside the "meuevento" case this refers
     * to the singleton's own list object, not a copy.
     */
    private ArrayList<Expositor> listaExpositores;
    private ImageButton btnEsq,btnDir;
    /**
     * Set when the Site contact row opens the web screen. The fragment instance survives on the
     * back stack, so on return setarConteudoNaTela sees it and clicks again the tab that was
     * selected before leaving.
     */
    private boolean voltouSiteContato;
    /**
     * Measured once in the global layout listener and used to center the exhibitor's point on the
     * map.
     */
    private int largura,altura; // dimensões do layout do mapa
    private ImageMap ivMapa;
    /**
     * Reset to null in inicializarWidgets, so a rebuilt view loads the floor-plan bitmap again.
     */
    private Bitmap bitmapMapa;

    public Exp_Detalhes_Fragment() {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item from the activity's options menu while this screen is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exp_detalhes_fragment, container, false);
        // The application context is used for preferences, Picasso and the contacts adapter's
        // inflater.
        context = getActivity().getApplicationContext();
        this.setHasOptionsMenu(true);
        inicializarWidgets();

        AtividadePrincipal aP = ((AtividadePrincipal) getActivity());
        // Assumes the host activity is AtividadePrincipal. The drawer indicator is turned off on
        // this detail screen.
        aP.mDrawerToggle.setDrawerIndicatorEnabled(false);
        aP.setTitle(MeuSingleton.instance.tituloBarra);

        // "expo" is optional and read when the screen opens afresh, which drops a hand-over left
        // for an earlier screen. The singleton value read below can replace it on a return.
        if(getArguments().getParcelable("expo")!=null && expositor == null) {
            expositor = getArguments().getParcelable("expo");
            MeuSingleton.instance.expositor = null;
        }
        // lista expositores totais, em caso de vir do Meu Evento vamos filtrar pelos
        // valores salvos no sharedPreferences
        listaExpositores = new ArrayList<>();
        // Keeps, from all exhibitors, those marked as favorite under "CheckBoxValorExp" plus id.
        // Only the first record per company name is kept, so if ids 3 and 7 are both "Acme" and
        // both favorited, only the one met first in listExpositoresTotais is listed.
        if(getArguments().getBoolean("meuevento")){
            sharedPreferences = context.getSharedPreferences("app_cbu2015_cb", Context.MODE_PRIVATE);
            ArrayList<Expositor> expositorestodos = MeuSingleton.instance.listExpositoresTotais;
            ArrayList<String> empresas = new ArrayList<>();
            for(Expositor expositor : expositorestodos){
                Boolean checkBoxValor= sharedPreferences.getBoolean("CheckBoxValorExp"+expositor.id, false);
                if (checkBoxValor && !empresas.contains(expositor.empresa)) {
                    listaExpositores.add(expositor);
                    empresas.add(expositor.empresa);
                }
            }
            // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
            Collections.sort(listaExpositores, new Comparator<Expositor>() {
                @Override
                public int compare(Expositor primeiro, Expositor segundo) {
                    return primeiro.empresa.compareTo(segundo.empresa);
                }
            });
        } else {
            // The list currently shown elsewhere takes precedence over the full list.
            if (MeuSingleton.instance.listExibidos !=null){
                listaExpositores = MeuSingleton.instance.listExibidos;
            } else {
                listaExpositores = MeuSingleton.instance.listExpositoresTotais;
            }
        }

        // Set by Notas and by the Site contact row before leaving. It overrides the "expo"
        // argument when this screen is shown again from the back stack, and is cleared so it is
        // used once.
        if(MeuSingleton.instance.expositor!=null){
            expositor = MeuSingleton.instance.expositor;
            MeuSingleton.instance.expositor=null;
        }

        // Screens opened from a map bubble pass false here, so they show no previous/next bar.
        if(!getArguments().getBoolean("mostrarBarraInferior")){
            RelativeLayout layoutBarra = (RelativeLayout) rootView.findViewById(R.id.layoutBarra);
            layoutBarra.setVisibility(View.GONE);
        } else {
            setarEstadoBotoesNavegarItens();
        }

        // The map tab is selected first. setarConteudoNaTela may then switch to another tab if the
        // map or the stored tab has no content.
        setarBotaoTabLayout(btnMapa);
        setarConteudoNaTela();

        return rootView;
    }

    private void setarConteudoNaTela() {
        // send screen view p/ Google Analytics
        Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).
                getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        // The screen name sent is the bar title and the company, e.g. "Expositores: Acme".
        t.setScreenName(MeuSingleton.instance.tituloBarra + ": " + expositor.empresa);
        t.send(new HitBuilders.AppViewBuilder().build());

        // The tab chosen before the site visit is saved now, because the fallback clicks below can
        // change btnSelecionado before it is restored at the end.
        ImageButton imBt = null;
        if(voltouSiteContato){
            imBt = btnSelecionado;
        }

        // The map part runs only when content has been loaded. It iterates over a copy of the
        // singleton list.
        if(MeuSingleton.instance.listConteudo!=null && MeuSingleton.instance.listConteudo.size()>0) {
            ArrayList<Conteudo> listConteudo = new ArrayList<>(MeuSingleton.instance.listConteudo);
            // Takes the first bitmap of the first content whose tela is "PL", once per built view.
            if (bitmapMapa == null) {
                for (Conteudo ct : listConteudo) {
                    if (ct.tela.equals("PL")) {
                        bitmapMapa = ct.listBitmapImages.get(0);
                        ivMapa.setImageBitmap(bitmapMapa);
                        break;
                    }
                }
            }

            // With no coordinates the map tab is replaced by its placeholder. Contacts are shown
            // if the map was selected or nothing was selected yet.
            if (expositor.coordenadas.equals("")) {
                //muda visibilidade da imagem do menu
                layoutMapa.setVisibility(View.GONE);
                btnMapa.setVisibility(View.GONE);
                apoioBtnMapa.setVisibility(View.VISIBLE);
                if (btnSelecionado == null || btnSelecionado == btnMapa)
                    btnContatos.performClick();
            } else {
                layoutMapa.setVisibility(View.VISIBLE);
                apoioBtnMapa.setVisibility(View.GONE);
                btnMapa.setVisibility(View.VISIBLE);
                if (btnSelecionado == null) {
                    btnSelecionado = btnMapa;
                }

                ivMapa.setVisibility(View.GONE);
                ivMapa.setVisibility(View.VISIBLE);
                // Tapping an area shows its bubble. Tapping a bubble opens a new detail screen,
                // without the navigation bar, for the exhibitor whose id matches, and puts it on
                // the back stack.
                ivMapa.addOnImageMapClickedHandler(new ImageMap.OnImageMapClickedHandler() {
                    @Override
                    public void onImageMapClicked(int id, ImageMap imageMap) {
                        ivMapa.showBubble(id);
                    }

                    @Override
                    public void onBubbleClicked(int id) {
                        if(MeuSingleton.instance.listExpositoresTotais != null && MeuSingleton.instance.listExpositoresTotais.size() > 0) {
                            ArrayList<Expositor> listExpositores = new ArrayList<>(MeuSingleton.instance.listExpositoresTotais);
                            for(Expositor exp : listExpositores) {
                                // Ids are matched as strings: bubble 42 matches exp.id "42" but
                                // not "042".
                                if(exp.id.equals(String.valueOf(id))){
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("mostrarBarraInferior",false);
                                    bundle.putParcelable("expo",exp);
                                    Fragment novoFragmento = new Exp_Detalhes_Fragment();
                                    novoFragmento.setArguments(bundle);
                                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.frame_container, novoFragmento);
                                    transaction.addToBackStack(null);
                                    transaction.commit();
                                    break;
                                }
                            }
                        }
                    }
                });

                // Runs after the next layout pass, when the map layout has real dimensions, and
                // removes itself so it acts only once. The remove method was renamed at Jelly
                // Bean, hence the version split.
                layoutMapa.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        layoutMapa.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        layoutMapa.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    largura = layoutMapa.getWidth();
                    altura = layoutMapa.getHeight();

                    String[] centro = expositor.centro.split(",");
                    // centro must hold two comma-separated integers, otherwise the index or
                    // parseInt throws. Example: centro "500,300" in a 400×200 layout gives pontox
                    // = -(500-200) = -300 and pontoy = -(300-100) = -200.
                    int pontox = (Integer.parseInt(centro[0]) - largura / 2) * -1;
                    int pontoy = (Integer.parseInt(centro[1]) - altura / 2) * -1;

                    // Scale and scroll are reset, then moved by the computed offsets, and the
                    // exhibitor's own bubble is opened by its numeric id.
                    ivMapa.originalScale();
                    ivMapa.mScrollLeft = 0;
                    ivMapa.mScrollTop = 0;
                    ivMapa.moveX(pontox);
                    ivMapa.moveY(pontoy);
                    ivMapa.showBubble(Integer.parseInt(expositor.id));
                    }
                });
            }
        }

        // If the profile tab was selected while this exhibitor has no profile, the selection moves
        // to contacts.
        if(expositor.perfil.equals("")){
            btnPerfil.setVisibility(View.GONE);
            apoioBtnPerfil.setVisibility(View.VISIBLE);
            if(btnSelecionado == btnPerfil)
                btnContatos.performClick();
        } else {
            btnPerfil.setVisibility(View.VISIBLE);
            apoioBtnPerfil.setVisibility(View.GONE);
            // A stylesheet link is prepended to the profile HTML, which is loaded with no base
            // URL.
            wbPerfil.loadDataWithBaseURL(null,"<link rel=\"stylesheet\" href=\"http://www.estilos.example/app/estilo.css\" type=\"text/css\"/>" + expositor.perfil, "text/html", "utf-8", null);
        }

        // Fallback from an empty products tab goes to profile if it is visible, else to contacts.
        // It relies on the profile visibility set just above.
        if ((expositor.produtos.equals("")) ) {
            btnCategorias.setVisibility(View.GONE);
            apoioBtnCateg.setVisibility(View.VISIBLE);
            if (btnSelecionado == btnCategorias)
                if(btnPerfil.getVisibility() == View.VISIBLE)
                    btnPerfil.performClick();
                else
                    btnContatos.performClick();
        } else {
            btnCategorias.setVisibility(View.VISIBLE);
            apoioBtnCateg.setVisibility(View.GONE);
            String str = "";
            // Splits on a literal "|": "Soja|Milho" becomes "- Soja\n- Milho\n".
            for (String string : expositor.produtos.split("[|]"))
                str += "- " + string + "\n";
            tvProdutos.setText(str);
        }

        // Rows are built in the fixed order Nome, Email, Site, Telefone, skipping empty values.
        // onItemClick and the adapter's icon choice both match these exact titles, so renaming one
        // breaks both.
        ArrayList<ContatosExp> listInfosContatos = new ArrayList<>();
        ContatosExp contatosExp = new ContatosExp();
        if(!expositor.nomeContato.equals("")){
            contatosExp.titulotv = "Nome";
            contatosExp.informacaotv = expositor.nomeContato;
            listInfosContatos.add(contatosExp);
        }
        ContatosExp contatosExp1 = new ContatosExp();
        if(!expositor.emailContato.equals("")){
            contatosExp1.titulotv = "Email";
            contatosExp1.informacaotv = expositor.emailContato;
            listInfosContatos.add(contatosExp1);
        }
        ContatosExp contatosExp2 = new ContatosExp();
        if(!expositor.siteContato.equals("")){
            contatosExp2.titulotv = "Site";
            contatosExp2.informacaotv = expositor.siteContato;
            listInfosContatos.add(contatosExp2);
        }
        ContatosExp contatosExp3 = new ContatosExp();
        if(!expositor.telefoneContato.equals("")){
            contatosExp3.titulotv = "Telefone";
            contatosExp3.informacaotv = expositor.telefoneContato;
            listInfosContatos.add(contatosExp3);
        }

        if(listInfosContatos.size() > 0){
            btnContatos.setVisibility(View.VISIBLE);
            apoioBtnContatos.setVisibility(View.GONE);
            InfosContatoAdapter adapter = new InfosContatoAdapter(listInfosContatos);
            listViewContatos.setAdapter(adapter);
        } else {
            btnContatos.setVisibility(View.GONE);
            apoioBtnContatos.setVisibility(View.VISIBLE);
            // With no contacts, fall back to map when it has coordinates, else profile, else
            // products. If all are empty, the selection stays as it is.
            if(btnSelecionado == btnContatos){
                if(!expositor.coordenadas.equals("")){
                    btnMapa.performClick();
                } else if(!expositor.perfil.equals("")) {
                    btnPerfil.performClick();
                } else if(!expositor.produtos.equals("")) {
                    btnCategorias.performClick();
                }
            }
        }

        tvNome.setText(expositor.empresa);
        // An empty stand clears the text, so nothing from a previously shown exhibitor remains.
        if(!expositor.estande.equals("")) {
            String estande = "Estande " + expositor.estande;
            tvEstande.setText(estande);
        } else{
            tvEstande.setText("");
        }

        if(!expositor.logo.equals(""))
            Picasso.with(context).load(expositor.logo).into(imageViewLogo);

        // Same preferences file and key scheme as the favorites filter. The field is set here so
        // the favorite button handler has it even when not coming from "meuevento".
        sharedPreferences = context.getSharedPreferences("app_cbu2015_cb", Context.MODE_PRIVATE);
        Boolean checkBoxValor= sharedPreferences.getBoolean("CheckBoxValorExp"+expositor.id, false);
        btnFavoritos.setSelected(checkBoxValor);

        // setarBotaoTabLayout stores every selected tab here, so this normally re-clicks the last
        // chosen tab after the fallbacks above. Matching by view id works even when the stored
        // button belongs to an earlier, rebuilt view.
        if(MeuSingleton.instance.botaoExpDetalhes != null){
            if(MeuSingleton.instance.botaoExpDetalhes.getId() == R.id.btnContatosExp)
                btnContatos.performClick();
            else if(MeuSingleton.instance.botaoExpDetalhes.getId() == R.id.btnMapaExp)
                btnMapa.performClick();
            else if(MeuSingleton.instance.botaoExpDetalhes.getId() == R.id.btnPerfilExp)
                btnPerfil.performClick();
            else if(MeuSingleton.instance.botaoExpDetalhes.getId() == R.id.btnProdutosExp)
                btnCategorias.performClick();
            // The click above stores the tab here again through setarBotaoTabLayout, so this line
            // leaves the slot empty afterwards.
            MeuSingleton.instance.botaoExpDetalhes = null;
        } else {
            MeuSingleton.instance.botaoExpDetalhes = btnMapa;
            btnMapa.setSelected(true);
            btnSelecionado = btnMapa;
        }

        // Restores the tab saved at the start, then resets the flag so later refreshes don't
        // repeat it.
        if(voltouSiteContato){
            if(imBt!=null)
                imBt.performClick();
            voltouSiteContato = false;
        }
    }

    /**
     * Binds all views and fills the two parallel lists. The tags 0 map, 1 contacts, 2 profile and
     * 3 products link each tab button to its layout.
     */
    private void inicializarWidgets() {
        // A view rebuilt on a return from the back stack replaces the old tabs and layouts.
        layouts.clear();
        botoesTab.clear();
        apoioBtnPerfil = (RelativeLayout) rootView.findViewById(R.id.layoutApoioPf);
        apoioBtnMapa = (RelativeLayout) rootView.findViewById(R.id.layoutApoioM);
        apoioBtnContatos = (RelativeLayout) rootView.findViewById(R.id.layoutApoioC);
        apoioBtnCateg = (RelativeLayout) rootView.findViewById(R.id.layoutApoioCateg);

        layoutMapa = (LinearLayout) rootView.findViewById(R.id.layoutExpMapa);
        layoutMapa.setTag(0);
        layouts.add(layoutMapa);

        ivMapa = (ImageMap) rootView.findViewById(R.id.ivMapa);
        bitmapMapa=null;

        btnMapa = (ImageButton) rootView.findViewById(R.id.btnMapaExp);
        btnMapa.setOnClickListener(this);
        btnMapa.setTag(0);
        botoesTab.add(btnMapa);

        btnContatos = (ImageButton) rootView.findViewById(R.id.btnContatosExp);
        btnContatos.setOnClickListener(this);
        btnContatos.setTag(1);
        botoesTab.add(btnContatos);

        btnPerfil = (ImageButton) rootView.findViewById(R.id.btnPerfilExp);
        btnPerfil.setOnClickListener(this);
        btnPerfil.setTag(2);
        botoesTab.add(btnPerfil);

        btnCategorias = (ImageButton) rootView.findViewById(R.id.btnProdutosExp);
        btnCategorias.setOnClickListener(this);
        btnCategorias.setTag(3);
        botoesTab.add(btnCategorias);

        // Favorite, notes, share and navigation buttons have no tags; onClick recognizes them by
        // identity before treating a view as a tab.
        btnFavoritos = (ImageButton) rootView.findViewById(R.id.btnFavExp);
        btnFavoritos.setOnClickListener(this);

        btnNotas = (ImageButton) rootView.findViewById(R.id.imageButtonNotas);
        btnNotas.setOnClickListener(this);

        btnShare = (ImageButton) rootView.findViewById(R.id.imageButtonShare);
        btnShare.setOnClickListener(this);

        tvNome = (TextView) rootView.findViewById(R.id.tvNomeExp);
        tvEstande = (TextView) rootView.findViewById(R.id.tvEstandeExp);
        imageViewLogo = (ImageView) rootView.findViewById(R.id.imagemLogoExpDet);

        layoutContatos = (LinearLayout) rootView.findViewById(R.id.layoutExpContatos);
        layoutContatos.setTag(1);
        layouts.add(layoutContatos);

        layoutPerfil = (LinearLayout) rootView.findViewById(R.id.layoutExpPerfil);
        layoutPerfil.setTag(2);
        layouts.add(layoutPerfil);

        LinearLayout layoutProdutos = (LinearLayout) rootView.findViewById(R.id.layoutExpProdutos);
        layoutProdutos.setTag(3);
        layouts.add(layoutProdutos);
        
        listViewContatos = (ListView) rootView.findViewById(R.id.listContatosExp);
        listViewContatos.setOnItemClickListener(this);

        wbPerfil = (WebView) rootView.findViewById(R.id.wbPerfil);
        tvProdutos = (TextView) rootView.findViewById(R.id.tvProdutos);

        btnEsq = (ImageButton) rootView.findViewById(R.id.btnEsqNav);
        btnDir = (ImageButton) rootView.findViewById(R.id.btnDirNav);
        btnEsq.setOnClickListener(this);
        btnDir.setOnClickListener(this);
    }

    /**
     * Enables previous/next by the exhibitor's position, with disabled buttons drawn at alpha 128
     * of 255. In a list of 5 with the exhibitor at index 4, "next" is disabled and "previous"
     * enabled. In a list of two or more, an exhibitor not found (index -1) matches no branch and
     * the buttons stay as they were.
     */
    private void setarEstadoBotoesNavegarItens() {
        if(listaExpositores.size() == 1){
            btnDir.setEnabled(false);
            btnDir.getBackground().setAlpha(128);
            btnEsq.setEnabled(false);
            btnEsq.getBackground().setAlpha(128);
        } else if(listaExpositores.indexOf(expositor) == listaExpositores.size()-1){
            btnDir.setEnabled(false);
            btnDir.getBackground().setAlpha(128);
            btnEsq.setEnabled(true);
            btnEsq.getBackground().setAlpha(255);
        } else if(listaExpositores.indexOf(expositor) == 0){
            btnEsq.setEnabled(false);
            btnEsq.getBackground().setAlpha(128);
            btnDir.setEnabled(true);
            btnDir.getBackground().setAlpha(255);
        } else if(listaExpositores.indexOf(expositor)>0 && listaExpositores.indexOf(expositor)<listaExpositores.size()-1){
            btnEsq.setEnabled(true);
            btnEsq.getBackground().setAlpha(255);
            btnDir.setEnabled(true);
            btnDir.getBackground().setAlpha(255);
        }
    }

    @Override
    public void onClick(View view) {
        // Moves one step along the list, stores the new position as a string in the singleton,
        // then refreshes the button states, the tab layout and the content in that order. The
        // content step may still move the tab to a non-empty one.
        if(view==btnDir || view==btnEsq){
            int deslocamento = view == btnDir?1:-1;
            expositor = listaExpositores.get(listaExpositores.indexOf(expositor) + deslocamento);
            MeuSingleton.instance.posicaoExpoSelecionado = String.valueOf(listaExpositores.indexOf(expositor));

            setarEstadoBotoesNavegarItens();
            setarBotaoTabLayout(btnSelecionado);
            setarConteudoNaTela();

        } else if(view==btnNotas) {
            // Handed over so that returning from the notes screen shows this same exhibitor.
            MeuSingleton.instance.expositor = expositor;
            Bundle bundle = new Bundle();
            bundle.putParcelable("expo",expositor);
            bundle.putBoolean("meuevento", false);
            Fragment novoFragmento = new Notas_fragment();
            novoFragmento.setArguments(bundle);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, novoFragmento);
            transaction.addToBackStack(null);
            transaction.commit();
        } else if(view==btnShare) {
            new MostrarActionSend(getActivity(),"A empresa " + expositor.empresa + " está participando do " + getResources().getString(R.string.hashTag));
        } else if(view==btnFavoritos) {
            // Writes the negation of the button's current selected state, then flips the button,
            // so the stored value and the button agree. apply() saves asynchronously.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("CheckBoxValorExp"+expositor.id, !btnFavoritos.isSelected());
            btnFavoritos.setSelected(!btnFavoritos.isSelected());
            editor.apply();
        } else {
            // Any other view here is one of the four tab buttons.
            btnSelecionado = (ImageButton) view;
            setarBotaoTabLayout(view);
        }
    }

    /**
     * Shows only the layout whose tag matches the button, with the others INVISIBLE so they keep
     * their space. It marks the matching button as selected and records it in the singleton. Tags
     * are compared with != on boxed Integers: values 0–3 come from the Integer cache, so equal
     * tags are the same object.
     */
    private void setarBotaoTabLayout(View viewBt) {
        for(LinearLayout lL : layouts){
            if(lL.getTag()!=viewBt.getTag()){
                lL.setVisibility(View.INVISIBLE);
            } else {
                lL.setVisibility(View.VISIBLE);
            }
        }

        for(ImageButton btn : botoesTab){
            if(btn.getTag()!=viewBt.getTag()){
                btn.setSelected(false);
            } else {
                btn.setSelected(true);
                MeuSingleton.instance.botaoExpDetalhes = btn;
            }
        }
        // Hides the profile tab again when it is empty, and forces contacts if the profile was the
        // selected tab.
        if(expositor.perfil.equals("")){
            btnPerfil.setVisibility(View.GONE);
            if(btnSelecionado == btnPerfil){
                layoutPerfil.setVisibility(View.INVISIBLE);
                layoutContatos.setVisibility(View.VISIBLE);
                btnContatos.setSelected(true);
                btnSelecionado = btnContatos;
            }
        } else {
            btnPerfil.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        TextView textView = (TextView) view.findViewById(R.id.tvNomePalesPrg);
        String tituloCo = textView.getText().toString();
        if(tituloCo.equals("Email")){
            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{expositor.emailContato+""});
            email.setType("message/rfc822");
            startActivity(Intent.createChooser(email, ""));
        }
        if(tituloCo.equals("Telefone")) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + expositor.telefoneContato.replaceAll("[\\s+()-]", "")));
            startActivity(intent);
        }
        if(tituloCo.equals("Site")) {
            Bundle args = new Bundle();
            args.putString("url",expositor.siteContato);
            args.putString("controladora",MeuSingleton.instance.tituloBarra);
            Fragment novoFragmento = new Web_Fragment();
            novoFragmento.setArguments(args);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, novoFragmento, "webview");
            transaction.addToBackStack(null);
            transaction.commit();
            voltouSiteContato = true;
            // Handed over so that coming back to this screen shows the same exhibitor (only the
            // site leaves it; set on the other rows it would override the next exhibitor opened).
            MeuSingleton.instance.expositor = expositor;
        }
    }

    /**
     * One contacts row: a title such as "Email" and the value shown under it.
     */
    public class ContatosExp{
        public String titulotv;
        public String informacaotv;
    }

    /**
     * Builds the contacts rows from item_pales, reusing convertView when given. getItemId returns
     * 0 for every row.
     */
    private class InfosContatoAdapter extends BaseAdapter {

        private LayoutInflater inflater = LayoutInflater.from(context);
        private ArrayList<ContatosExp> listInfosContatos;

        public InfosContatoAdapter(ArrayList<ContatosExp> listInfosContatos) {
            this.listInfosContatos = listInfosContatos;
        }
        @Override
        public int getCount() { return listInfosContatos.size();}
        @Override
        public Object getItem(int position) { return listInfosContatos.get(position);}
        @Override
        public long getItemId(int position) { return 0;}

        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            final int altura = 60;
            if(convertView == null)
                view = inflater.inflate(R.layout.item_pales, parent, false);
            else
                view = convertView;

            // Pegar dimensão em pixeis através da unidade de medida complexa (DIP)
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    altura, getResources().getDisplayMetrics());

            android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(android.widget.ListView.LayoutParams.MATCH_PARENT, height);
            view.setLayoutParams(params);

            ContatosExp expContato = (ContatosExp) getItem(position);

            //BOTÃO TIPO
            TextView nome = ((TextView) view.findViewById(R.id.tvNomePalesPrg));
            TextView empresa = ((TextView) view.findViewById(R.id.tvEmpresaPalesPrg));

            nome.setText(expContato.titulotv);
            empresa.setText(expContato.informacaotv);

            ImageView imageView = (ImageView) view.findViewById(R.id.imagemPalesPrg);

            // The icon is picked from the row title. A title outside the four known ones keeps
            // whatever icon a reused view already had.
            if(nome.getText().toString().equals("Nome"))
                imageView.setImageResource(R.drawable.botao_expo_nome);
            if(nome.getText().toString().equals("Email"))
                imageView.setImageResource(R.drawable.botao_expo_email);
            if(nome.getText().toString().equals("Site"))
                imageView.setImageResource(R.drawable.botao_expo_site);
            if(nome.getText().toString().equals("Telefone"))
                imageView.setImageResource(R.drawable.botao_expo_tel);

            return view;
        }
    }

}
