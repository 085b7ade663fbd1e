/*
 * Hosts the app's fragments behind a navigation drawer built from server data, reacts to
 * push-message broadcasts, and on resume brings the event data up to date. The first run downloads
 * nine tables in a fixed chain; later runs fetch a table of update numbers, refetch only the
 * changed tables and reload the rest from SQLite. Every fetch ends in recebeuResultadosDoServidor,
 * which stores the JSON through DBAdapter and passes the saved copy to a parser that fills
 * MeuSingleton lists. Each step starts the next from its onPostExecute, and leuAtualizacao,
 * contadorAtualizadas and condicaoBD hold the position in that sequence.
 */
package br.com.bratevan.cbu2015.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.AlertDialogSimples;
import br.com.bratevan.cbu2015.bean.Banners;
import br.com.bratevan.cbu2015.bean.ConexaoInternet;
import br.com.bratevan.cbu2015.bean.ConexaoServidor;
import br.com.bratevan.cbu2015.bean.Conteudo;
import br.com.bratevan.cbu2015.bean.CustomInicio;
import br.com.bratevan.cbu2015.bean.DelegateAtividadePrincipal;
import br.com.bratevan.cbu2015.bean.Expositor;
import br.com.bratevan.cbu2015.bean.MenuApp;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.bean.Patrocinador;
import br.com.bratevan.cbu2015.bean.Programa;
import br.com.bratevan.cbu2015.bean.Satelite;
import br.com.bratevan.cbu2015.bean.Trabalho;
import br.com.bratevan.cbu2015.dp.DBAdapter;
import br.com.bratevan.cbu2015.model.MenuAppListAdapter;
import br.com.bratevan.cbu2015.push.GCM;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are written on the main thread by lifecycle and onPostExecute callbacks. The
 * loaders' background work also reads arrayTabelaAtualizadas, leuAtualizacao and
 * arrayResultadosSQLite, and the program and satellite loaders rebuild their list fields off the
 * main thread.
 */
public class AtividadePrincipal extends AppCompatActivity {
    /**
     * Becomes true once a loaded home-screen list has swapped the initial home fragment for the
     * configured start screen. After that, the menu loader re-applies that start screen instead of
     * highlighting the push-message entry.
     */
    public boolean passouReqTelaInicial = false;
    /**
     * Refreshed in onPrepareOptionsMenu, which runs after each drawer open or close through
     * invalidateOptionsMenu.
     */
    public boolean drawerOpen;
    public Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    public ListView mDrawerList;
    public ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private LinearLayout left_drawer;
    private MenuAppListAdapter adapter;
    /**
     * Empty until the menu loader runs. It then holds the server entries sorted by order, followed
     * by a separator and the exit entry, which displayView finds by their positions at the end. It
     * is the same list object published as MeuSingleton.instance.listaMenu, so both see the two
     * appended entries.
     */
    private ArrayList<MenuApp> listaMenuAppItens;
    /**
     * A ListView position, one more than the index in listaMenuAppItens because the header image
     * occupies position 0.
     */
    private int indexSelecionadoMenu;
    /**
     * Text of the last push broadcast handled; a broadcast repeating it shows no dialog and causes
     * no refresh.
     */
    String pushMsg = "";
    /**
     * Set when the user picks the saved data after a failed fetch. While it is true, later
     * failures in the same run load saved data without asking. The banners loader, last in the
     * chain, clears it.
     */
    public boolean clicouOkAvisoSemConexao = false;
    /**
     * Progress dialog covering the load sequence. It is created in onResume, its text switches to
     * a loading message once fetching ends, and the last step dismisses it.
     */
    private ProgressDialog dialog;
    /**
     * The activity itself, assigned at the end of onCreate. The fetches, most loaders and the
     * dialogs below use it, so nothing in onCreate before that assignment may depend on it.
     */
    private Context context;
    /**
     * arrayTabelaAtualizadas holds the tables whose server update number differs from the stored
     * one and must be refetched; arrayTabelaCarregarJson holds the tables that are only reloaded
     * from SQLite. arrayTabelaAtualizadas is null after an unreadable update list. It is emptied
     * once the refetch phase ends, which also tells the image loaders not to re-encode or save.
     */
    private ArrayList<String> arrayTabelaAtualizadas, arrayTabelaCarregarJson;
    /**
     * Maps a table name to the server update number still waiting to be stored. An entry moves
     * into the preferences only after that table's fetched JSON is saved, so a failed fetch leaves
     * the old number in place and the table is refetched on the next resume.
     */
    private Map<String, Integer> numerosAtualizacoes = new LinkedHashMap<>();
    /**
     * Name of the table the sequence is handling now. It is compared with the last name of the
     * current list to detect the end of a phase, and it is reset to empty before each phase.
     */
    private String condicaoBD;
    /**
     * apenasCarregarDados is true when the update list named no changed table. leuAtualizacao is
     * false during the full first-run chain and true once the update list has been processed; each
     * loader uses it to choose between continuing the fixed chain and returning to
     * checarArrayAtualizacoes.
     */
    private Boolean apenasCarregarDados, leuAtualizacao;
    /**
     * Index into arrayTabelaAtualizadas or arrayTabelaCarregarJson, raised by each loader that
     * finishes while leuAtualizacao is true.
     */
    private int contadorAtualizadas;
    /**
     * Lists built by the program loader: programacao from the new JSON, programacaoSQLite from the
     * row saved before this update, and programacaoApoio as the buffer that
     * montarArrayListProgramacaoTotal appends to.
     */
    private ArrayList<Programa> programacao, programacaoSQLite, programacaoApoio;
    /**
     * Same roles as the program lists, for satellite sessions.
     */
    private ArrayList<Satelite> listaSatelite, sateliteSQLite, sateliteApoio;
    /**
     * Set to the visible fragment when banners finish loading, so that fragment can be told the
     * data changed. The cast requires the listed fragment types to implement
     * DelegateAtividadePrincipal.
     */
    public DelegateAtividadePrincipal delegateAtividadePrincipal;
    /**
     * Row saved for Programacao or Satelite before atualizarOuInserirJsonNoSQLite overwrites it,
     * or an empty array when no row was passed; index 1 is its JSON. The two loaders compare it
     * with the new data to find sessions to remove from the calendar.
     */
    String[] arrayResultadosSQLite;
    /**
     * SQLite access for the saved JSON rows. The code treats an empty array from buscarJson as no
     * saved row, and reads indexes 0 and 2 only to pass them back to atualizarJson.
     */
    private DBAdapter datasource;

    /**
     * Opens the screen for a tapped drawer row.
     */
    private class SlideMenuClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // ListView positions count the header image as 0, so subtracting 1 gives the index in
            // listaMenuAppItens. The header is added as not selectable and has its own click
            // listener.
            displayView(position - 1);
        }
    }

    /**
     * Registered in onResume for the action named there and unregistered in onDestroy. When a new
     * message arrives, it refreshes the push-message screen if that screen is showing, and
     * otherwise asks whether to open it.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mensagem = intent.getExtras().getString(getResources().getString(R.string.key_msg_gcm_php));
            // A message equal to the previous one is ignored, so the same broadcast delivered
            // twice shows the dialog only once.
            if (!pushMsg.equals(mensagem) && mensagem!=null) {
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.frame_container);
                // If the push-message screen is already in the frame, it reloads in place instead
                // of prompting.
                if (f instanceof GCM_Fragment) {
                    ((GCM_Fragment) f).refreshFragment();
                } else {
                    new AlertDialog.Builder(context)
                            .setTitle("Aviso")
                            .setMessage("Chegou uma notificação. Deseja visualizá-la agora")
                            .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    chamarGCMFragment();
                                }
                            })
                            .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }
            // Stored even when the message was ignored, so the duplicate check compares with the
            // most recent broadcast.
            pushMsg = mensagem;
        }
    };

    /**
     * Shows the push-message screen and highlights its drawer entry. It also clears the flag in
     * the push preferences that onResume reads, so the screen is not reopened automatically on the
     * next resume.
     */
    private void chamarGCMFragment() {
        SharedPreferences shared = GCM.getPreferencias(AtividadePrincipal.this.context);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(AtividadePrincipal.this.getResources().getString(R.string.gcm_ha_novas_mensagens), "");
        editor.apply();
        final Fragment novoFragmento = new GCM_Fragment();
        final FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.frame_container, novoFragmento, "gcm_fragment");
        transaction.commit();

        // The entry is found by fragment class name. When the menu is not loaded yet the list is
        // empty, and nothing is highlighted.
        for (MenuApp menuApp : listaMenuAppItens) {
            if (menuApp.nomeFragment.equals("GCM_Fragment")) {
                // Adding 1 converts the list index into a ListView position past the header.
                indexSelecionadoMenu = listaMenuAppItens.indexOf(menuApp) + 1;
                mDrawerList.setItemChecked(indexSelecionadoMenu, true);
                break;
            }
        }
    }

    /**
     * Builds the toolbar, drawer, header image and first fragment; data loading waits for
     * onResume. The start fragment and setarPrimeiraTelaDoApp run only on a fresh start, since
     * after recreation the fragment manager restores the frame's fragment itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atividade_principal);
        // Clears the flag that makes onResume skip its work once, so a new activity gets a full
        // first resume.
        MeuSingleton.instance.chamouMostrarActionSend = false;
        mTitle = mDrawerTitle = getResources().getString(R.string.app_name);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);

        left_drawer = (LinearLayout) findViewById(R.id.left_drawer);
        ImageView mDrawerLogo = (ImageView) findViewById(R.id.drawer_bottom_image);
        // The logo under the list opens a web page in the frame, drops every back-stack entry and
        // closes the drawer.
        mDrawerLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeuSingleton.instance.tituloBarra = "";
                Web_Fragment fragment = new Web_Fragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("MenuIconeAtivo", true);
                bundle.putString("url",
                        AtividadePrincipal.this.getResources().getString(R.string.siteMenu2));
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                fragmentTransaction.replace(R.id.frame_container,
                        fragment);
                fragmentTransaction.commit();
                // popBackStack only queues a pop, so the count stays the same during the loop and
                // one pop is queued per entry.
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                    fragmentManager.popBackStack();
                }
                mDrawerLayout.closeDrawer(left_drawer);
                // Checks position 0, the header row, instead of any menu entry.
                mDrawerList.setItemChecked(0, true);
            }
        });
        View viewImgMenu = View.inflate(this, R.layout.imageview_menu, null);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int larguraDevice = metrics.widthPixels;
        int larguraListView = larguraDevice - 64;
        Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.menu_topo, null);
        int h = d.getIntrinsicHeight();
        int w = d.getIntrinsicWidth();
        // Keeps the header image's aspect ratio at the width of the screen less 64 pixels.
        // Example: a drawable 400 wide and 200 high on a 1080-pixel screen gives 200 / 400 × 1016
        // = 508 pixels. The float cast avoids integer division, which would give 0 for any image
        // wider than it is tall.
        float alturaImagem = ((float) h / w) * larguraListView;
        viewImgMenu.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) alturaImagem));
        // Added as not selectable, so tapping it does not go through SlideMenuClickListener. It is
        // added before the adapter, which the menu loader sets later.
        mDrawerList.addHeaderView(viewImgMenu, null, false);

        listaMenuAppItens = new ArrayList<MenuApp>();
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.menu_botao_voltar);

        // Drawer toggle bound to the toolbar. Its open and close callbacks swap the bar title
        // between the app name and mTitle, and invalidate the options menu so onPrepareOptionsMenu
        // hides or shows the items.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                toolbar, R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerClosed(View view) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(mTitle);
                }
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(mDrawerTitle);
                }
                invalidateOptionsMenu();
            }
        };

        // Synchronised again in onPostCreate, after any saved drawer state is restored.
        this.mDrawerToggle.syncState();

        // Header image tap: the same steps as the logo tap, but it opens the other site resource.
        viewImgMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MeuSingleton.instance.tituloBarra = "";
                Web_Fragment fragment = new Web_Fragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("MenuIconeAtivo", true);
                bundle.putString("url",
                        AtividadePrincipal.this.getResources().getString(R.string.siteMenu));
                FragmentManager fragmentManager = getSupportFragmentManager();
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                fragmentTransaction.replace(R.id.frame_container,
                        fragment);
                fragmentTransaction.commit();
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                    fragmentManager.popBackStack();
                }
                mDrawerLayout.closeDrawer(left_drawer);
                mDrawerList.setItemChecked(0, true);
            }
        });

        // Home-as-up together with the toggle makes the toolbar's navigation button open the
        // drawer; onOptionsItemSelected decides when it acts as back instead.
        setSupportActionBar(this.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        getSupportActionBar().setTitle(mTitle);
        // Forwards drawer slide, open and close events to the toggle so that its callbacks above
        // run.
        mDrawerLayout.setDrawerListener(this.mDrawerToggle);


        if (savedInstanceState == null) {
            Fragment fragment = new Inicio_Fragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.replace(R.id.frame_container, fragment);
            fragmentTransaction.commit();
            // The menu list was just created empty, so this call returns without doing anything,
            // and context is still unset; the size check comes before any use of it. The start
            // screen is applied later by the home-screen and menu loaders.
            setarPrimeiraTelaDoApp();
        }

        // onResume, which starts every load, runs after onCreate, so the fetches and loaders see
        // this set.
        context = this;
        datasource = new DBAdapter(context);
        // Drops the window background so it is not drawn beneath the layout.
        getWindow().setBackgroundDrawable(null);
    }

    /**
     * Replaces the frame with the fragment of the menu entry whose title equals the home-title
     * resource, marks that entry in the drawer and clears the back stack. Nothing happens while
     * the menu list is empty or when no entry has that title.
     */
    private void setarPrimeiraTelaDoApp() {
        if (listaMenuAppItens.size() > 0) {
            Fragment fragment = null;
            MenuApp mp;
            frag:
            for (Iterator<MenuApp> iterator = listaMenuAppItens.iterator(); iterator.hasNext(); ) {
                mp = iterator.next();
                if (mp.tituloMenu.equals(context.getResources().getString(R.string.tituloMenuInicio))) {
                    // The class is looked up by name in the ui package, so nomeFragment must be a
                    // simple class name there; an unknown name makes instantiate throw.
                    fragment = Fragment.instantiate(context, "br.com.bratevan.cbu2015.ui." + mp.nomeFragment);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("MenuIconeAtivo", true);
                    MeuSingleton.instance.veioDeRequisicaoInicial = "sim";
                    fragment.setArguments(bundle);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.frame_container, fragment);
                    fragmentTransaction.commit();
                    for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                        fragmentManager.popBackStack();
                    }
                    // Adding 1 accounts for the header row, as in the other drawer highlights.
                    indexSelecionadoMenu = listaMenuAppItens.indexOf(mp) + 1;
                    mDrawerList.setItemChecked(indexSelecionadoMenu, true);
                    break frag;
                }
            }
        }
    }

    /**
     * Unregisters the receiver only if onResume registered it, because unregistering a receiver
     * that was never registered throws IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {
        if (receiverRegistrado) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Set in onResume right after registerReceiver and read in onDestroy.
     */
    private boolean receiverRegistrado;

    /**
     * Returns true only when Google Play Services reports success. A recoverable problem shows the
     * library's error dialog and returns false; any other problem finishes the activity and also
     * returns false.
     */
    private boolean checaPlayServices() {
        boolean retorno = false;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                this.finish();
            }
        } else {
            retorno = true;
        }
        return retorno;
    }

    /**
     * A resume registers for push messages, handles pending push messages and starts the data load
     * shown behind the progress dialog. The whole body is skipped once when
     * chamouMostrarActionSend was set, and the flag is then cleared so the following resume does
     * the work.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (MeuSingleton.instance.chamouMostrarActionSend == false) {
            SharedPreferences shared = GCM.getPreferencias(context);
            SharedPreferences.Editor editor = shared.edit();
            // Badge count stored as text. It is read before the Play Services check and tested
            // below before the notification is cancelled.
            String strBadge = shared.getString(getResources().getString(R.string.badge_gcm), "");
            if (checaPlayServices()) {
                // Registration with the push service is repeated on every resume that finds Play
                // Services available.
                GCM.registrarRegistrationId(context, "YOUR_GCM_SENDER_ID");
                // Only broadcasts with this action name reach the receiver field above.
                registerReceiver(receiver, new IntentFilter("RECEIVER_QUE_VAI_RECEBER_ESTA_MSG"));
                receiverRegistrado = true;
                String strHaMsg = GCM.getPreferencias(context).getString(getResources()
                        .getString(R.string.gcm_ha_novas_mensagens), "");
                // An intent extra push_de_login equal to sim opens the push-message screen at
                // once.
                Bundle extras = getIntent().getExtras();
                if (getIntent() != null && getIntent().getExtras() != null &&
                        extras.containsKey("push_de_login") && getIntent().getExtras().get("push_de_login").equals("sim")) {
                    chamarGCMFragment();
                }
                // When the push code has marked new messages, the pending notification is
                // cancelled, the launcher badge is reset to 0 and the flag is cleared before the
                // push-message screen opens.
                if (strHaMsg != null && strHaMsg.equals("sim")) {
                    // The notification is cancelled only when the stored badge parses to a number
                    // above 0. cancel removes the notification posted with this same id.
                    if (strBadge!=null && strBadge.length()>0 && Integer.parseInt(strBadge) > 0) {
                        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                                .cancel(1234);
                    }
                    // A badge failure is ignored and leaves the stored badge unchanged, since the
                    // put happens only after setBadge succeeds.
                    try {
                        ShortcutBadger.setBadge(getApplicationContext(), 0);
                        editor.putString(AtividadePrincipal.this.getResources()
                                .getString(R.string.badge_gcm), "0");
                    } catch (ShortcutBadgeException e) {
                    }
                    // apply commits the badge value written above together with this cleared flag.
                    editor.putString(getResources().getString(R.string.gcm_ha_novas_mensagens), "");
                    editor.apply();
                    chamarGCMFragment();
                }
            } else {
                // Without Play Services no push registration happens, but the data load below
                // still runs.
                new AlertDialogSimples(this, "Alerta", "É necessário instalar o Google Play Services para receber nossas mensagens.");
            }

            // A value of 0 means no full download has completed yet, because the banners loader
            // writes 1 for all nine tables only at the end of the first-run chain. That case runs
            // the full chain from the menu; any other value starts with the update list.
            int valorAtualizacaoMenu = getPreferenciasAtualizacoes(context).getInt("MenuApp", 0);
            if (valorAtualizacaoMenu == 0) {
                leuAtualizacao = false;
                manipularSQLiteMenuApp();
            } else {
                leuAtualizacao = false;
                contadorAtualizadas = 0;
                condicaoBD = "";
                // Update path: the counter and current table name are reset so
                // checarArrayAtualizacoes starts from the first changed table.
                manipularSQLiteAtualizacao();
            }
            // The fetch started above reports back through onPostExecute on the main thread, which
            // cannot run before onResume returns, so the dialog exists when
            // recebeuResultadosDoServidor uses it. The dialog is created and shown only once per
            // activity; later resumes run the load without showing it again.
            if (dialog == null) {
                dialog = new ProgressDialog(context);
                dialog.setMessage("Atualizando dados...");
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        } else {
            MeuSingleton.instance.chamouMostrarActionSend = false;
        }
    }

    /**
     * Per-table update numbers, keyed by the table tags used in the load sequence. Callers read a
     * missing key as 0.
     */
    static public SharedPreferences getPreferenciasAtualizacoes(Context context) {
        return context.getSharedPreferences(
                "cbu2015_atualizacoes", Context.MODE_PRIVATE);
    }

    /**
     * Each visible fragment is checked in turn. The program, exhibitor, papers and note-writing
     * screens can keep the press for themselves by returning false from clicouBotaoVoltar, and any
     * other visible fragment gets the default back action.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                if (fragment instanceof Notas_Escrever_fragment) {
                    Boolean resultado = ((Notas_Escrever_fragment) fragment).clicouBotaoVoltar();
                    if (resultado) {
                        super.onBackPressed();
                    }
                } else if (fragment instanceof Prg_Fragment) {
                    Boolean resultado = ((Prg_Fragment) fragment).clicouBotaoVoltar();
                    if (resultado) {
                        super.onBackPressed();
                    }
                } else if (fragment instanceof Exp_Fragment) {
                    Boolean resultado = ((Exp_Fragment) fragment).clicouBotaoVoltar();
                    if (resultado) {
                        super.onBackPressed();
                    }
                } else if (fragment instanceof Trabalhos_Fragment) {
                    Boolean resultado = ((Trabalhos_Fragment) fragment).clicouBotaoVoltar();
                    if (resultado) {
                        super.onBackPressed();
                    }
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * The hardware menu key toggles the drawer and is consumed; other keys keep their default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!mDrawerLayout.isDrawerOpen(left_drawer)) {
                mDrawerLayout.openDrawer(left_drawer);
            } else {
                mDrawerLayout.closeDrawer(left_drawer);
            }
            return true;
        }
        return super.onKeyDown(keyCode, e);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * The drawer toggle gets the first chance at the item. When the toggle shows no drawer
     * indicator, the home button performs back instead of opening the drawer; other items fall
     * through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean tratado;
        if (this.mDrawerToggle.onOptionsItemSelected(item)) {
            tratado = true;
        } else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    if (mDrawerToggle.isDrawerIndicatorEnabled()) {
                        tratado = mDrawerToggle.onOptionsItemSelected(item);
                    } else {
                        onBackPressed();
                        tratado = true;
                    }
                    break;
                default:
                    tratado = super.onOptionsItemSelected(item);
            }
        }
        return tratado;
    }

    /**
     * Hides every toolbar action while the drawer is open and shows them again when it closes. It
     * runs after each invalidateOptionsMenu from the drawer callbacks.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        drawerOpen = mDrawerLayout.isDrawerOpen(left_drawer);
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(!drawerOpen);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * position is an index into listaMenuAppItens. The last entry is the exit item, which asks for
     * confirmation, and the separator before it does nothing. Any other entry replaces the frame
     * with its fragment, passing the entry's optional key and value, then closes the drawer and
     * sets the bar title. Unlike the header taps, this leaves the back stack as it is.
     */
    private void displayView(int position) {
        Bundle bundle;
        MenuApp menuApp;
        if (position == listaMenuAppItens.size() - 1) {
            AlertDialog.Builder alertDialog;
            alertDialog = new AlertDialog.Builder(context);
            alertDialog.setMessage(
                    "Deseja realmente sair?");
            alertDialog.setTitle("Alerta");
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setPositiveButton("Sim",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialogInterface, int i) {
                            // Logging out clears the logado flag in the UsuarioInfo preferences
                            // before the login screen starts.
                            SharedPreferences settings = getSharedPreferences("UsuarioInfo",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings
                                    .edit();
                            editor.putBoolean("logado", false);
                            editor.apply();
                            Intent in = new Intent(
                                    AtividadePrincipal.this, AtividadeLoginInicial.class);
                            startActivity(in);
                        }
                    });
            alertDialog.setNegativeButton("Cancelar",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
            alertDialog.create();
            alertDialog.show();
        } else if (position != listaMenuAppItens
                .size() - 2) {
            // the second-to-last item is only the separator line
            menuApp = listaMenuAppItens.get(position);
            bundle = new Bundle();
            bundle.putBoolean("MenuIconeAtivo", true);

            FragmentManager fragmentManager = getSupportFragmentManager();
            // Stored as a ListView position, adding 1 for the header, so the menu loader can
            // re-apply this highlight.
            indexSelecionadoMenu = listaMenuAppItens.indexOf(menuApp) + 1;

            final Fragment fragment = Fragment.instantiate(context, "br.com.bratevan.cbu2015.ui." + menuApp.nomeFragment);

            // An entry with an empty key passes only MenuIconeAtivo. Otherwise its value is passed
            // as a string argument under that key.
            if (!menuApp.bundleKey.equals("")) {
                bundle.putString(menuApp.bundleKey, menuApp.bundleValue);
            }

            fragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.replace(R.id.frame_container, fragment);
            fragmentTransaction.commit();

            mDrawerLayout.closeDrawer(left_drawer);
            AtividadePrincipal.this.setTitle(menuApp.tituloBarra);
            // The title is also kept in the singleton, where fragments can read it.
            MeuSingleton.instance.tituloBarra = menuApp.tituloBarra;
        }
    }

    /**
     * Kept in mTitle so the drawer-closed callback restores this title after the drawer showed the
     * app name.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(mTitle);
        }
    }

    /**
     * Syncs the toggle after onRestoreInstanceState so the indicator matches whether the drawer
     * was restored open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    /**
     * Lets the toggle adjust its indicator to the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Single landing point for every fetch. On success the JSON is saved and parsed, and the
     * table's pending update number is stored. On either failure string the user chooses between
     * retrying the same fetch and using the saved copy. The saved row is looked up before anything
     * is written, so the failure branch sees the data from earlier runs.
     */
    private void recebeuResultadosDoServidor(final String tagJson, String resultadoServidor) {
        String msg = null;
        // kept in an array so the dialog listener can swap in another table's row
        final String[][] arrayResultadosSQLite = {datasource.buscarJson(tagJson)};
        // Any text other than these two failure strings, even an empty one, is treated as fetched
        // data.
        if (!resultadoServidor.equals("erro") &&
                !resultadoServidor.equals("Você não está conectado à internet")) {
            atualizarOuInserirJsonNoSQLite(arrayResultadosSQLite[0], resultadoServidor, tagJson);
            if (numerosAtualizacoes.containsKey(tagJson)) {
                // the table is current only once its new data is stored
                SharedPreferences.Editor ed = getPreferenciasAtualizacoes(context).edit();
                // remove returns the number and drops it from the map in one step, so each table's
                // number is written once.
                ed.putInt(tagJson, numerosAtualizacoes.remove(tagJson));
                ed.apply();
            }
        } else {
            String titulo = "Aviso";
            if (resultadoServidor.equals("erro")) {
                msg = "Falha na conexão com o servidor.\nDeseja carregar os dados já salvos no aplicativos?";
            } else if (resultadoServidor.equals("Você não está conectado à internet")) {
                msg = "Não há conexão com a internet.\nDeseja carregar os dados já salvos no aplicativos?";
            }
            // Once the user has chosen saved data in this run, further failures load the saved row
            // without a dialog, as long as a row exists. With nothing saved, the dialog appears
            // again.
            if (clicouOkAvisoSemConexao && arrayResultadosSQLite[0].length > 0) {
                atualizarOuInserirJsonNoSQLite(arrayResultadosSQLite[0], arrayResultadosSQLite[0][1], tagJson);
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setMessage(msg);
                alertDialog.setTitle(titulo);
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                // The positive button retries: it starts the same table's fetch again, and that
                // fetch lands here once more.
                alertDialog.setPositiveButton("Não, tentar novamente",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                switch (tagJson) {
                                    case "Atualizacoes":
                                        manipularSQLiteAtualizacao();
                                        break;
                                    case "Expositores":
                                        manipularSQLiteExp();
                                        break;
                                    case "Conteudo":
                                        manipularSQLiteConteudo();
                                        break;
                                    case "Trabalhos":
                                        manipularSQLiteTrabalhos();
                                        break;
                                    case "Satelite":
                                        manipularSQLiteSatelite();
                                        break;
                                    case "Patrocinadores":
                                        manipularSQLitePatrocinadores();
                                        break;
                                    case "Programacao":
                                        manipularSQLiteProg();
                                        break;
                                    case "TelaInicial":
                                        manipularSQLiteTelaInicial();
                                        break;
                                    case "MenuApp":
                                        manipularSQLiteMenuApp();
                                        break;
                                    case "Banners":
                                        manipularSQLiteBanners();
                                        break;
                                }
                            }
                        });
                // Loads the saved copy and switches the progress text. If nothing was saved for
                // the table, the user is told to reopen the app and the progress dialog is
                // dismissed, which ends the sequence.
                alertDialog.setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String s = tagJson;
                                // When the update fetch fails, the saved menu is loaded in place
                                // of an update list. Because leuAtualizacao is still false, the
                                // whole first-run chain then continues from saved data.
                                if (s.equals("Atualizacoes")) {
                                    s = "MenuApp";
                                    arrayResultadosSQLite[0] = datasource.buscarJson(s);
                                }
                                if (arrayResultadosSQLite[0].length > 0) {
                                    atualizarOuInserirJsonNoSQLite(arrayResultadosSQLite[0],
                                            arrayResultadosSQLite[0][1], s);
                                    dialog.setMessage("Carregando dados...");
                                    clicouOkAvisoSemConexao = true;
                                } else {
                                    new AlertDialogSimples(context, "Aviso",
                                            "Não foi possível utilizar sua conexão para encontrar os dados do seu aplicativo. Tente abrir o aplicativo novamente.");
                                    dialog.dismiss();
                                }
                                dialogInterface.cancel();
                            }
                        });
                alertDialog.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Saves json for tagJson, then parses whatever is now saved. With a saved row, that row is
     * overwritten with json; with none, json is inserted when non-empty. Passing null and an empty
     * string, as checarArrayCarregarJson does, writes nothing and only reloads the saved copy. If
     * nothing ends up saved, no parser runs, so no loader's onPostExecute continues the sequence.
     */
    private void atualizarOuInserirJsonNoSQLite(String[] resultadosSQLite, String json, String tagJson) {
        // A null row here, as in the reload phase, leaves an empty array, so those loaders skip
        // the calendar comparison.
        if (tagJson.equals("Programacao") || tagJson.equals("Satelite")) {
            // the saved table as it was before this update, to find the sessions that left it
            arrayResultadosSQLite = resultadosSQLite != null ? resultadosSQLite : new String[]{};
        }
        if (resultadosSQLite != null && resultadosSQLite.length > 0) {
            String[] valores = new String[]{resultadosSQLite[0], json, resultadosSQLite[2]};
            datasource.atualizarJson(valores);
        } else if (json.length() > 0) {
            datasource.inserirJson(json, tagJson);
        }
        // Parses the copy read back from SQLite, so the reload-phase call with no new JSON still
        // finds the saved data.
        String[] resultadoSalvo = datasource.buscarJson(tagJson);
        if (resultadoSalvo.length > 0) {
            String jsonSalvo = resultadoSalvo[1];
            switch (tagJson) {
                case "Atualizacoes":
                    carregarJsonAtualizacao(jsonSalvo);
                    break;
                case "Expositores":
                    carregarJsonExpositor(jsonSalvo);
                    break;
                case "Conteudo":
                    carregarJsonConteudo(jsonSalvo);
                    break;
                case "Trabalhos":
                    carregarJsonTrabalhos(jsonSalvo);
                    break;
                case "Satelite":
                    carregarJsonSatelite(jsonSalvo);
                    break;
                case "Patrocinadores":
                    carregarJsonPatrocinadores(jsonSalvo);
                    break;
                case "Programacao":
                    carregarJsonProgramacao(jsonSalvo);
                    break;
                case "MenuApp":
                    carregarJsonMenuApp(jsonSalvo);
                    break;
                case "Banners":
                    carregarJsonBanners(jsonSalvo);
                    break;
                // TelaInicial has no case of its own and reaches this default, the home-screen
                // parser, as would any other tag.
                default:
                    carregarJsonIFC(jsonSalvo);
                    break;
            }
        }
    }

    /**
     * Fetches the table of per-table update numbers. The answer goes through
     * recebeuResultadosDoServidor under the tag Atualizacoes and, on success, reaches
     * carregarJsonAtualizacao.
     */
    private void manipularSQLiteAtualizacao() {
        AsyncTask<Void, Void, String> tarefa1 = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... par) {
                String url = "http://www.servidor-eventos.example/app/config/buscasSimples.php";
                Map<String, Object> params = new LinkedHashMap<String, Object>();
                params.put("tabela", "cbu2015_atualizacoes");
                return ConexaoServidor.executaHttpPostParametros(url, params, context);
            }

            @Override
            protected void onPostExecute(String resultadoServidor) {
                super.onPostExecute(resultadoServidor);
                recebeuResultadosDoServidor("Atualizacoes", resultadoServidor);
            }
        };
        // On Honeycomb and later, the pool executor lets this task run in parallel with other
        // AsyncTasks instead of queuing behind them on the default serial executor.
        int verAtual = Build.VERSION.SDK_INT;
        if (verAtual >= Build.VERSION_CODES.HONEYCOMB) {
            tarefa1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            tarefa1.execute();
        }
    }

    /**
     * Splits the tables named in the update list into those whose number differs from the stored
     * one and those unchanged, then starts the refetch phase. A number that differs in either
     * direction counts as a change. Example: stored Banners 1 and server Banners 3 puts Banners in
     * the refetch list and remembers 3; stored Conteudo 2 and server 2 puts Conteudo in the reload
     * list. Tables absent from the server list land in neither list and are not loaded in this
     * run.
     */
    public void carregarJsonAtualizacao(final String json) {
        // Fresh lists are created on the main thread before the task fills them in the background.
        arrayTabelaAtualizadas = new ArrayList<>();
        arrayTabelaCarregarJson = new ArrayList<>();
        final AsyncTask<Void, Void, Void> tarefa = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    JSONArray arr = new JSONArray(json);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jo = arr.getJSONObject(i);
                        int atualizacaoNumero = jo.getInt("AtualizacaoNumero");
                        if (atualizacaoNumero != getPreferenciasAtualizacoes(context)
                                .getInt(jo.getString("NomeTabela"), 0)) {
                            arrayTabelaAtualizadas.add(jo.getString("NomeTabela"));
                            numerosAtualizacoes.put(jo.getString("NomeTabela"), jo.getInt("AtualizacaoNumero"));
                        } else {
                            arrayTabelaCarregarJson.add(jo.getString("NomeTabela"));
                        }
                    }
                } catch (Exception e) {
                    // Any parse error, including a missing field, nulls the list even if some rows
                    // were already read.
                    arrayTabelaAtualizadas = null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void resultado) {
                if (arrayTabelaAtualizadas == null) {
                    // the list could not be read: every table is fetched, as on the first load
                    manipularSQLiteMenuApp();
                    return;
                }
                // True when nothing changed, which makes checarArrayAtualizacoes go straight to
                // the reload phase with the loading message.
                apenasCarregarDados = arrayTabelaAtualizadas.size() <= 0;
                checarArrayAtualizacoes();
            }
        };
        int verAtual = Build.VERSION.SDK_INT;
        if (verAtual >= Build.VERSION_CODES.HONEYCOMB) {
            tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            tarefa.execute();
        }
    }

    /**
     * Drives the refetch phase one table at a time: each call starts the fetch for the table at
     * contadorAtualizadas, and that table's loader raises the counter and calls back here. Trace
     * for a refetch list [Expositores, Banners]: counter 0 fetches Expositores, counter 1 fetches
     * Banners, and on the next call condicaoBD equals the last name, so the reload phase starts.
     * An empty list goes straight to the reload phase.
     */
    private void checarArrayAtualizacoes() {
        leuAtualizacao = true;
        if (arrayTabelaAtualizadas != null && arrayTabelaAtualizadas.size() > 0) {
            // The phase ends when the table just handled is the last one in the list; the counter
            // and name are then reset for the reload phase.
            if (arrayTabelaAtualizadas.get(arrayTabelaAtualizadas.size() - 1).equals(condicaoBD)) {
                dialog.setMessage("Carregando dados...");
                contadorAtualizadas = 0;
                condicaoBD = "";
                checarArrayCarregarJson();
            } else {
                // A name outside these cases starts no fetch, so no loader calls back and the
                // sequence stops at that point.
                condicaoBD = arrayTabelaAtualizadas.get(contadorAtualizadas);
                switch (condicaoBD) {
                    case "Expositores":
                        manipularSQLiteExp();
                        break;
                    case "Conteudo":
                        manipularSQLiteConteudo();
                        break;
                    case "Trabalhos":
                        manipularSQLiteTrabalhos();
                        break;
                    case "Satelite":
                        manipularSQLiteSatelite();
                        break;
                    case "Patrocinadores":
                        manipularSQLitePatrocinadores();
                        break;
                    case "Programacao":
                        manipularSQLiteProg();
                        break;
                    case "TelaInicial":
                        manipularSQLiteTelaInicial();
                        break;
                    case "MenuApp":
                        manipularSQLiteMenuApp();
                        break;
                    case "Banners":
                        manipularSQLiteBanners();
                        break;
                }
            }
        } else if (arrayTabelaAtualizadas != null && arrayTabelaAtualizadas.size() == 0) {
            // apenasCarregarDados is true when the update list was read empty. The dialog text
            // then switches and the position is reset before the reload phase.
            if (arrayTabelaAtualizadas.size() > 0 || apenasCarregarDados) {
                dialog.setMessage("Carregando dados...");
                contadorAtualizadas = 0;
                condicaoBD = "";
            }
            checarArrayCarregarJson();
        }
    }

    /**
     * Reload phase: loads saved JSON one unchanged table at a time, using the same callback loop
     * as the refetch phase. It dismisses the progress dialog after the last table or when there is
     * nothing to load. Example with [MenuApp, TelaInicial]: MenuApp loads, and its loader raises
     * the counter to 1 and calls checarArrayAtualizacoes, whose empty refetch list sends it back
     * here. TelaInicial then loads, and the next call finds it is the last name and dismisses the
     * dialog.
     */
    private void checarArrayCarregarJson() {
        leuAtualizacao = true;
        // Emptying the refetch list keeps checarArrayAtualizacoes routing back here. It also tells
        // the image loaders not to re-encode or rewrite the tables they reload.
        arrayTabelaAtualizadas = new ArrayList<>();
        apenasCarregarDados = false;
        if (arrayTabelaCarregarJson.isEmpty() ||
                arrayTabelaCarregarJson.get(arrayTabelaCarregarJson.size() - 1).equals(condicaoBD)) {
            if (dialog != null) {
                dialog.dismiss();
            }
        } else {
            condicaoBD = arrayTabelaCarregarJson.get(contadorAtualizadas);
            switch (condicaoBD) {
                case "Expositores":
                    // A null row and empty JSON make atualizarOuInserirJsonNoSQLite skip writing
                    // and only parse the saved copy.
                    atualizarOuInserirJsonNoSQLite(null, "", "Expositores");
                    break;
                case "Conteudo":
                    atualizarOuInserirJsonNoSQLite(null, "", "Conteudo");
                    break;
                case "Trabalhos":
                    atualizarOuInserirJsonNoSQLite(null, "", "Trabalhos");
                    break;
                case "Satelite":
                    atualizarOuInserirJsonNoSQLite(null, "", "Satelite");
                    break;
                case "Patrocinadores":
                    atualizarOuInserirJsonNoSQLite(null, "", "Patrocinadores");
                    break;
                case "Programacao":
                    atualizarOuInserirJsonNoSQLite(null, "", "Programacao");
                    break;
                case "TelaInicial":
                    atualizarOuInserirJsonNoSQLite(null, "", "TelaInicial");
                    break;
                case "MenuApp":
                    atualizarOuInserirJsonNoSQLite(null, "", "MenuApp");
                    break;
                case "Banners":
                    atualizarOuInserirJsonNoSQLite(null, "", "Banners");
                    break;
            }
        }
    }

    /**
     * Fetches the menu table; the result reaches carregarJsonMenuApp through
     * recebeuResultadosDoServidor.
     */
    private void manipularSQLiteMenuApp() {
        AsyncTask<Void, Void, String> tarefa1 = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... par) {
                String url = "http://www.servidor-eventos.example/app/config/buscasSimples.php";
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("tabela", "cbu2015_menuapp");
                return ConexaoServidor.executaHttpPostParametros(url, params, context);
            }

            @Override
            protected void onPostExecute(String resultadoServidor) {
                super.onPostExecute(resultadoServidor);
                recebeuResultadosDoServidor("MenuApp", resultadoServidor);
            }
        };
        int verAtual = Build.VERSION.SDK_INT;
        if (verAtual >= Build.VERSION_CODES.HONEYCOMB) {
            tarefa1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            tarefa1.execute();
        }
    }

    /**
     * Parses the menu rows, publishes the drawer list and moves the sequence on; in the first-run
     * chain the next step is the home-screen table. arrayList is created on the main thread and
     * filled only by the background task.
     */
    public void carregarJsonMenuApp(final String json) {
        ArrayList<MenuApp> arrayList = new ArrayList<MenuApp>();
        final AsyncTask<Void, Void, ArrayList<MenuApp>> tarefa = new AsyncTask<Void, Void, ArrayList<MenuApp>>() {
            @Override
            protected ArrayList<MenuApp> doInBackground(Void... par) {
                try {
                    JSONArray arr = new JSONArray(json);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jo = arr.getJSONObject(i);
                        MenuApp menuApp = new MenuApp();
                        // Rows with an empty ordemAd are left out of the menu. A parse error stops
                        // reading but keeps the entries read before it.
                        if (jo.getString("ordemAd").length() > 0) {
                            menuApp.id = jo.getInt("id");
                            menuApp.icone = jo.getString("icone");
                            menuApp.tipo = jo.getString("tipo");
                            menuApp.tituloMenu = jo.getString("tituloMenu");
                            menuApp.tituloBarra = jo.getString("tituloBarra");
                            menuApp.bundleKey = jo.getString("keyMenu");
                            menuApp.bundleValue = jo.getString("valueMenu");
                            menuApp.ordem = jo.getString("ordemAd");
                            menuApp.nomeFragment = jo.getString("nomeFragmentAd");
                            arrayList.add(menuApp);
                        }
                    }
                } catch (Exception ignored) {
                }
                // Orders entries by ordemAd read as an integer, so 2 comes before 10, where a text
                // comparison would put 10 first.
                Collections.sort(arrayList, new Comparator<MenuApp>() {
                    @Override
                    public int compare(MenuApp p1, MenuApp p2) {
                        int n1 = Integer.parseInt(p1.ordem);
                        int n2 = Integer.parseInt(p2.ordem);
                        return n1 - n2;
                    }
                });
                return arrayList;
            }

            @Override
            protected void onPostExecute(ArrayList<MenuApp> menuApps) {
                // The singleton and listaMenuAppItens receive the same list object, so the
                // separator and exit entries added below appear in both.
                MeuSingleton.instance.listaMenu = menuApps;
                listaMenuAppItens = menuApps;

                // A separator and the exit entry end the list here; displayView identifies them
                // only by their being the last two positions.
                MenuApp menuApplinha = new MenuApp();
                menuApplinha.tipo = "4";
                menuApplinha.tituloMenu = "";
                menuApplinha.icone = "";
                MenuApp menuAppSair = new MenuApp();
                menuAppSair.tipo = "5";
                menuAppSair.tituloMenu = "SAIR";
                menuAppSair.icone = "";
                listaMenuAppItens.add(menuApplinha);
                listaMenuAppItens.add(menuAppSair);

                adapter = new MenuAppListAdapter(getApplicationContext(), listaMenuAppItens);
                mDrawerList.setAdapter(adapter);
                // Re-applies the remembered highlight on the new adapter.
                mDrawerList.setItemChecked(indexSelecionadoMenu, true);
                FragmentManager fragmentManager = getSupportFragmentManager();
                List<Fragment> fragments = fragmentManager.getFragments();
                // Before the start screen has been applied, a visible push-message screen gets its
                // drawer entry highlighted, since the menu may have been empty when
                // chamarGCMFragment ran.
                frag:
                for (Fragment fragment : fragments) {
                    if (fragment instanceof GCM_Fragment && fragment.isVisible() &&
                            !passouReqTelaInicial) {
                        for (MenuApp menuApp : listaMenuAppItens) {
                            if (menuApp.nomeFragment.equals("GCM_Fragment")) {
                                indexSelecionadoMenu = listaMenuAppItens.indexOf(menuApp) + 1;
                                mDrawerList.setItemChecked(indexSelecionadoMenu, true);
                                break frag;
                            }
                        }
                    }
                }
                // After the start screen was applied, a home fragment that is still showing is
                // replaced again using the fresh menu.
                if (passouReqTelaInicial) {
                    for (Fragment fragment : fragments) {
                        if ((fragment instanceof Inicio_Fragment_Customizavel
                                || fragment instanceof Inicio_Fragment) && fragment.isVisible()) {
                            setarPrimeiraTelaDoApp();
                            break;
                        }
                    }
                }
                // In the refetch or reload phase this counts the table and returns to the driver;
                // in the first-run chain it continues with the home-screen table.
                if (leuAtualizacao) {
                    contadorAtualizadas ++;
                    checarArrayAtualizacoes();
                } else {
                    manipularSQLiteTelaInicial();
                }
            }
        };
        int verAtual = Build.VERSION.SDK_INT;
        if (verAtual >= Build.VERSION_CODES.HONEYCOMB) {
            tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            tarefa.execute();
        }
    }

    /**
     * Fetches the home-screen table; its tag TelaInicial is parsed by carregarJsonIFC.
     */
    private void manipularSQLiteTelaInicial() {
        AsyncTask<Void, Void, String> tarefa1 = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... par) {
                String url = "http://www.servidor-eventos.example/app/config/buscasSimples.php";
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("tabela", "cbu2015_telainicial");
                return ConexaoServidor.executaHttpPostParametros(url, params, context);
            }

            @Override
            protected void onPostExecute(String resultadoServidor) {
                super.onPostExecute(resultadoServidor);
                recebeuResultadosDoServidor("TelaInicial", resultadoServidor);
            }
        };
        int verAtual = Build.VERSION.SDK_INT;
        if (verAtual >= Build.VERSION_CODES.HONEYCOMB) {
            tarefa1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            tarefa1.execute();
        }
    }

    /**
     * Parses the home-screen tiles and, when online, fetches their images and keeps them as Base64
     * inside the saved JSON, so later offline runs can rebuild the bitmaps from SQLite. The
     * rewritten JSON replaces the saved row when the table is in the refetch list, or during the
     * first-run chain while online.
     */
    public void carregarJsonIFC(final String json) {
        ArrayList<CustomInicio> arrayList = new ArrayList<CustomInicio>();
        final AsyncTask<Void, Void, ArrayList<CustomInicio>> tarefa = new AsyncTask<Void, Void, ArrayList<CustomInicio>>() {
            @Override
            protected ArrayList<CustomInicio> doInBackground(Void... par) {
                JSONArray jsonArray = new JSONArray();
                final ConexaoInternet conexaoInternet = new ConexaoInternet();
                try {
                    JSONArray arr = new JSONArray(json);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jo = arr.getJSONObject(i);
                        CustomInicio ci = new CustomInicio();
                        // Rows with an empty ordemAd are dropped both from the tiles and from the
                        // JSON written back.
                        if (jo.getString("ordemAd").length() > 0) {
                            ci.id = jo.getInt("id");
                            ci.imagem = jo.getString("imagemAd");
                            ci.bundleKey = jo.getString("keyInicial");
                            ci.bundleValue = jo.getString("valueInicial");
                            ci.ordem = jo.getString("ordemAd");
                            ci.tipo = jo.getString("tipoAd");
                            ci.nomeFragment = jo.getString("nomeFragmentAd");
                            arrayList.add(ci);

                            ci.listBitmapImages = new ArrayList<>();
                            if (conexaoInternet.isOnline(context)) {
                                ci.getBitmapFromURL(ci.imagem);
                                // Images are encoded only when this JSON will be written back
                                // below; a pure reload keeps the bitmapStr already stored in the
                                // row.
                                if ((arrayTabelaAtualizadas != null &&
                                        arrayTabelaAtualizadas.contains("TelaInicial")) || !leuAtualizacao) {
                                    String strEncodedImage = null;
                                    for (int j = 0; j < ci.listBitmapImages.size(); j++) {
                                        Bitmap b = ci.listBitmapImages.get(j);
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                        byte[] barrImage = baos.toByteArray();
                                        // Several images are joined with commas, which cannot
                                        // clash with Base64 text because its alphabet has no
                                        // comma.
                                        if (j == 0) {
                                            strEncodedImage = Base64.encodeToString(barrImage, Base64.DEFAULT);
                                        } else {
                                            strEncodedImage = strEncodedImage + "," + Base64.encodeToString(barrImage, Base64.DEFAULT);
                                        }
                                    }
                                    jo.put("bitmapStr", strEncodedImage);
                                }
                            } else {
                                // Offline, the stored bitmapStr is decoded as one image. A row
                                // saved without bitmapStr makes getString throw, which ends
                                // parsing for the remaining rows.
                                if (!conexaoInternet.isOnline(context) && ci.imagem.length() > 0) {
                                    String imagemStrBitmap = jo.getString("bitmapStr");
                                    byte[] decodedString = Base64.decode(imagemStrBitmap, Base64.DEFAULT);
                                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                    ci.listBitmapImages.add(decodedByte);
                                }
                            }
                            // Only rows that passed the ordemAd filter go into the JSON that may
                            // be saved, each carrying any new bitmapStr.
                            jsonArray.put(jo);
                        }
                    }
                } catch (Exception ignored) {
                }
                // && binds tighter than ||, so the save happens when the table is in the refetch
                // list, or when the first-run chain runs online.
                if ((arrayTabelaAtualizadas != null && arrayTabelaAtualizadas.contains("TelaInicial")) ||
                        !leuAtualizacao && conexaoInternet.isOnline(context)) {
                    // This local array shadows the field of the same name. The row exists at this
                    // point because this parser runs only after atualizarOuInserirJsonNoSQLite
                    // found a saved one.
                    String[] arrayResultadosSQLite = datasource.buscarJson("TelaInicial");
                    String novoJson = jsonArray.toString();
                    String[] valores = new String[]{arrayResultadosSQLite[0], novoJson,
                            arrayResultadosSQLite[2]};
                    if (valores.length > 0) {
                        datasource.atualizarJson(valores);
                    }
                }

                // Tiles are sorted numerically by ordemAd after the JSON was written back in
                // server order.
                Collections.sort(arrayList, new Comparator<CustomInicio>() {
                    @Override
                    public int compare(CustomInicio p1, CustomInicio p2) {
                        int n1 = Integer.parseInt(p1.ordem);
                        int n2 = Integer.parseInt(p2.ordem);
                        return n1 - n2;
                    }
                });

                return arrayList;
            }

            @Override
            protected void onPostExecute(ArrayList<CustomInicio> customInicios) {
                MeuSingleton.instance.listaTelaInicial = customInicios;
                FragmentManager fragmentManager = getSupportFragmentManager();
                List<Fragment> fragments = fragmentManager.getFragments();
                for (Fragment fragment : fragments) {
                    // The first time tiles arrive while a home fragment is visible, the configured
                    // start screen from the menu replaces it; passouReqTelaInicial keeps this from
                    // repeating.
                    if ((fragment instanceof Inicio_Fragment_Customizavel ||
                            fragment instanceof Inicio_Fragment) && fragment.isVisible() && !passouReqTelaInicial) {
                        passouReqTelaInicial = true;
                        setarPrimeiraTelaDoApp();
                        break;
                    }
                }
                // In the first-run chain the next step is the exhibitors table.
                if (leuAtualizacao) {
                    contadorAtualizadas ++;
                    checarArrayAtualizacoes();
                } else {
                    manipularSQLiteExp();
                }
            }
        };
        int verAtual = Build.VERSION.SDK_INT;
        if (verAtual >= Build.VERSION_CODES.HONEYCOMB) {
            tarefa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            tarefa.execute();
        }
    }

    /**
     * Exhibitors, program and satellite sessions come from their own endpoints through a plain
     * POST with no table parameter; the other tables use the shared query endpoint.
     */
    private void manipularSQLiteExp() {
        AsyncTask<Void, Void, String> tarefa1 = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... par) {
                String url = "http://www.servidor-eventos.example/app/cbu2015/php/cbu2015_expositores.php";
                return ConexaoServidor.executaHttpPost(url, context);
            }

            @Override
            protected void onPostExecute(String resultadoServidor) {
                super.onPostExecute(resultadoServidor);
                recebeuResultadosDoServidor("Expositores", resultadoServidor);
            }
        };
        int verAtual = Build.VERSION.SDK_INT;
        if (verAtual >= Build.VERSION_CODES.HONEYCOMB) {
            tarefa1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            tarefa1.execute();
        }
    }

    /**
     * Builds the exhibitor list and a sorted, duplicate-free list of product categories, and
     * publishes both in the singleton. Rows with an empty company name are skipped.
     */
    private void carregarJsonExpositor(final String json) {
        final ArrayList<Expositor> expositores = new ArrayList<>();
        final ArrayList<String> listCategorias = new ArrayList<>();
        final AsyncTask<Void, Void, List<Expositor>> tarefa2 = new AsyncTask<Void, Void, List<Expositor>>() {
            @Override
            protected List<Expositor> doInBackground(Void... par) {
                try {
                    JSONArray arr = new JSONArray(json);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jo = arr.getJSONObject(i);
                        if (!jo.getString("empresa").equals("")) {
                            final Expositor ex = new Expositor();
                            ex.empresa = jo.getString("empresa");
                            ex.estande = jo.getString("estande");
                            ex.nomeContato = jo.getString("nome");
                            ex.telefoneContato = jo.getString("telefone");
                            ex.siteContato = jo.getString("site");
                            ex.emailContato = jo.getString("email");
                            ex.logo = jo.getString("logotipo");
                            ex.perfil = jo.getString("perfil");
                            ex.id = String.valueOf(jo.getInt("id"));
                            ex.centro = jo.getString("centro");
                            ex.coordenadas = jo.getString("coordenadas");
                            ex.callout = jo.getString("callout");
                            // Rows without produtos get an empty string, which adds no category.
                            if (jo.has("produtos")) {
                                ex.produtos = jo.getString("produtos");
                            } else {
                                ex.produtos = "";
                            }

                            expositores.add(ex);
                            // The regex [|] matches a literal pipe, since a bare | would split
                            // between every character. Example: A||B splits into A, an empty
                            // string and B; the empty part is skipped and each name is added once.
                            String[] ar = ex.produtos.split("[|]");
                            for (String str : ar) {
                                if (str.length() > 0 && !listCategorias.contains(str)) {
                                    listCategorias.add(str);
                                }
                            }
                        }
                    }

                } catch (Exception ignored) {
                }
                // Companies are sorted case-insensitively by name.
                Collections.sort(expositores, new Comparator<Expositor>() {
                    @Override
                    public int compare(Expositor a, Expositor b) {
                        return a.empresa.compareToIgnoreCase(b.empresa);
                    }
                });
                if (listCategorias.size() > 0) {
                    Collections.sort(listCategorias, new Comparator<String>() {
                        @Override
                        public int compare(String s1, String s2) {
                            return s1.compareToIgnoreCase(s2);
                        }
                    });
                }

                return expositores;
            }

            @Override
            protected void onPostExecute(final List<Expositor> exp) {
                MeuSingleton.instance.listCategorias = listCategorias;
                MeuSingleton.instance.listExpositoresTotais = (ArrayList) exp;
                if (leuAtualizacao) {
                    contadorAtualizadas ++;
                    checarArrayAtualizacoes();
                } else {
                    // In the first-run chain the next step is the program table.
                    manipularSQLiteProg();
                }
            }
        };
        int verAtual = Build.VERSION.SDK_INT;
        if (verAtual >= Build.VERSION_CODES.HONEYCOMB) {
            tarefa2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            tarefa2.execute();
        }
    }

    /**
     * Fetches the program; the response is an array whose first element holds the session groups
     * that carregarJsonProgramacao reads.
     */
    private void manipularSQLiteProg() {
        AsyncTask<Void, Void, String> tarefa1 = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... par) {
                String url = "http://www.servidor-eventos.example/app/cbu2015/php/cbu2015_programacao.php";
                return ConexaoServidor.executaHttpPost(url, context);
            }

            @Override
            protected void onPostExecute(String resultadoServidor) {
                super.onPostExecute(resultadoServidor);
                recebeuResultadosDoServidor("Programacao", resultadoServidor);
            }
        };
        int verAtual = Build.VERSION.SDK_INT;
        if (verAtual >= Build.VERSION_CODES.HONEYCOMB) {
            tarefa1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            tarefa1.execute();
        }
    }

    /**
     * Parses the new program and, when a pre-update row was captured, the old one too, so sessions
     * whose titles disappeared can be removed from the device calendar; it then orders the
     * sessions and publishes them. The three tipo groups share the buffer field programacaoApoio,
     * which is copied and emptied between the two parses.
     */
    private void carregarJsonProgramacao(String resultado) {
        programacaoApoio = new ArrayList<>();
        final AsyncTask<Void, Void, List<Programa>> tarefa2 = new AsyncTask<Void, Void, List<Programa>>() {
            @Override
            protected List<Programa> doInBackground(Void... par) {
                try {
                    JSONArray arr = new JSONArray(resultado);
                    // Only the first element of the top-level array is read.
                    JSONObject jo = arr.getJSONObject(0);
                    JSONArray arrTipo3 = jo.getJSONArray("tipo3");
                    // Groups are read in the order tipo3, tipo1, tipo2. A missing group or field
                    // stops parsing at that point and keeps the sessions read so far.
                    montarArrayListProgramacaoTotal(arrTipo3);
                    JSONArray arrTipo1 = jo.getJSONArray("tipo1");
                    montarArrayListProgramacaoTotal(arrTipo1);
                    JSONArray arrTipo2 = jo.getJSONArray("tipo2");
                    montarArrayListProgramacaoTotal(arrTipo2);

                } catch (Exception ignored) {
                }

                // The new sessions are copied out and the buffer emptied, so the old row can be
                // parsed into the same buffer.
                programacao = new ArrayList(programacaoApoio);
                programacaoApoio = new ArrayList<>();
                // Empty after a reload-phase call or when nothing was saved before, so the
                // calendar check runs only when a previous row was captured.
                if (arrayResultadosSQLite.length > 0) {
                    JSONArray arr;
                    try {
                        arr = new JSONArray(arrayResultadosSQLite[1]);
                        JSONObject jo = arr.getJSONObject(0);
                        JSONArray arrTipo3 = jo.getJSONArray("tipo3");
                        montarArrayListProgramacaoTotal(arrTipo3);
                        JSONArray arrTipo1 = jo.getJSONArray("tipo1");
                        montarArrayListProgramacaoTotal(arrTipo1);
                        JSONArray arrTipo2 = jo.getJSONArray("tipo2");
                        montarArrayListProgramacaoTotal(arrTipo2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    programacaoSQLite = new ArrayList(programacaoApoio);
                    // Runs on the background thread; calendar queries and deletes go through the
                    // content resolver.
                    verificarEventosCalendario();
                }

                return programacao;
            }

            @Override
            protected void onPostExecute(List<Programa> listPrg) {
                ArrayList<Programa> listaOrdenada = new ArrayList<>();
                // First sort: time ascending, then title descending, then id ascending, all as
                // case-insensitive text comparisons.
                Collections.sort(listPrg, new Comparator<Programa>() {
                    @Override
                    public int compare(Programa a, Programa b) {
                        int c;
                        c = a.horario.compareToIgnoreCase(b.horario);
                        if (c == 0) {
                            c = b.titulo.compareToIgnoreCase(a.titulo);
                        }
                        if (c == 0) {
                            c = a.id.compareToIgnoreCase(b.id);
                        }
                        return c;
                    }
                });
                // Sessions on day 31 are taken first, in that time order.
                for (Programa pr : listPrg) {
                    if (pr.dia.equals("31")) {
                        listaOrdenada.add(pr);
                    }
                }
                // Collections.sort is stable, so sorting by day keeps the time order within each
                // day. Days are compared as text: with days 01, 02 and 31 the plain order would
                // put 31 last, and taking 31 out first gives 31, 01, 02.
                Collections.sort(listPrg, new Comparator<Programa>() {
                    @Override
                    public int compare(Programa a, Programa b) {
                        return a.dia.compareToIgnoreCase(b.dia);
                    }
                });
                for (Programa pr : listPrg) {
                    if (!pr.dia.equals("31")) {
                        listaOrdenada.add(pr);
                    }
                }
                MeuSingleton.instance.listProgramacaoTotal = listaOrdenada;
                if (leuAtualizacao) {
                    contadorAtualizadas ++;
                    checarArrayAtualizacoes();
                } else {
                    manipularSQLiteConteudo();
                }
            }
        };
        int verAtual = Build.VERSION.SDK_INT;
        if (verAtual >= Build.VERSION_CODES.HONEYCOMB) {
            tarefa2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            tarefa2.execute();
        }
    }

    /**
     * Appends one Programa per element to programacaoApoio. A missing required field throws
     * JSONException, while the speaker and paper fields default to empty strings.
     */
    private void montarArrayListProgramacaoTotal(JSONArray arrayReceb) throws JSONException {
        for (int i = 0; i < arrayReceb.length(); i++) {
            JSONObject jo = arrayReceb.getJSONObject(i);
            Programa prg = new Programa();
            prg.dia = jo.getString("dia");
            prg.mesAno = jo.getString("mesAno");
            prg.horario = jo.getString("horario");
            prg.titulo = jo.getString("titulo");
            prg.atividade = jo.getString("atividade");
            prg.tipo = jo.getString("tipo");
            prg.sala = jo.getString("sala");
            prg.subhorario = jo.getString("subhorario");
            prg.subtitulo = jo.getString("subtitulo");
            prg.subatividade = jo.getString("subatividade");
            prg.subtipo = jo.getString("subtipo");
            prg.cor = jo.getString("cor");
            prg.briefing = jo.getString("briefing");
            prg.pergunta = jo.getString("pergunta");
            prg.id = String.valueOf(jo.getInt("id"));
            prg.logotipo = jo.getString("logotipo");
            // These keys are optional in the data; a missing key gives an empty string instead of
            // an exception.
            prg.nomePales = (jo.has("nome")) ? jo.getString("nome") : "";
            prg.tipopales = (jo.has("tipopales")) ? jo.getString("tipopales") : "";
            prg.empresa = (jo.has("empresa")) ? jo.getString("empresa") : "";
            prg.email = (jo.has("email")) ? jo.getString("email") : "";
            prg.minicv = (jo.has("minicv")) ? jo.getString("minicv") : "";
            prg.foto = (jo.has("foto")) ? jo.getString("foto") : "";
            prg.tituloTrab = (jo.has("trabtitulo")) ? jo.getString("trabtitulo") : "";
            prg.autoresTrab = (jo.has("trabautores")) ? jo.getString("trabautores") : "";
            programacaoApoio.add(prg);
        }
    }

    /**
     * Each session saved before the update whose title is absent from the new program is passed to
     * removerEventoCalendário; sessions are matched by title only.
     */
    private void verificarEventosCalendario() {
        List<String> listTitulosBD = new ArrayList<>();
        for (Programa pr : programacao) {
            listTitulosBD.add(pr.titulo);
        }
        for (Programa prgSqlite : programacaoSQLite) {
            if (!listTitulosBD.contains(prgSqlite.titulo)) {
                removerEventoCalendário(prgSqlite, null);
            }
        }
    }

    /**
     * Deletes from the device calendar the events in calendar 1 that have the session title and
     * the location Sala: followed by its room. Callers pass one of programa and satelite and null
     * for the other; the satellite case uses simposio as the title. Without write permission on
     * Android 6 and later, permission is requested and nothing is deleted on this call.
     */
    private void removerEventoCalendário(Programa programa, Satelite satelite) {
        Boolean tempermissao = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                // The request is posted to the main thread because this method runs inside a
                // loader's background work.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityCompat.requestPermissions(AtividadePrincipal.this, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 0);
                    }
                });
            } else {
                tempermissao = true;
            }
        } else {
            tempermissao = true;
        }
        if (tempermissao) {
            final String[] projec = new String[]{
                    CalendarContract.Events._ID,

                    CalendarContract.Events.TITLE
            };
            // All events are scanned only to check that an event with the title exists before the
            // delete is issued.
            final Cursor cursor = context.getContentResolver().query(
                    CalendarContract.Events.CONTENT_URI, projec, null, null, null);
            final int nameIdx = cursor.getColumnIndexOrThrow(CalendarContract.Events.TITLE);
            methodLoop:
            {
                if (programa != null) {
                    while (cursor.moveToNext()) {
                        if (programa.titulo.equals(cursor.getString(nameIdx))) {
                            // The delete selects by calendar 1, title and location rather than by
                            // the matched _ID. Every event meeting all three conditions is
                            // removed, and an event with the title but another location is left in
                            // place.
                            context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                                    CalendarContract.Events.CALENDAR_ID + "=? and " +
                                            CalendarContract.Events.TITLE + "=? and " +
                                            CalendarContract.Events.EVENT_LOCATION + "=?",
                                    new String[]{String.valueOf(1), programa.titulo, "Sala: " + programa.sala});

                            // Leaves the labelled block after the first match, so at most one
                            // delete runs per call.
                            break methodLoop;
                        }
                    }
                } else if (satelite != null) {
                    while (cursor.moveToNext()) {
                        if (satelite.simposio.equals(cursor.getString(nameIdx))) {
                            context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                                    CalendarContract.Events.CALENDAR_ID + "=? and " +
                                            CalendarContract.Events.TITLE + "=? and " +
                                            CalendarContract.Events.EVENT_LOCATION + "=?",
                                    new String[]{String.valueOf(1), satelite.simposio, "Sala: " + satelite.sala});

                            break methodLoop;
                        }
                    }
                }

            }
            cursor.close();
        }
    }

    /**
     * Fetches the content table through the shared query endpoint, with the table name as the
     * parameter.
     */
    private void manipularSQLiteConteudo() {
        AsyncTask<Void, Void, String> tarefa1 = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... par) {
                String url = "http://www.servidor-eventos.example/app/config/buscasSimples.php";
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("tabela", "cbu2015_conteudo");
                return ConexaoServidor.executaHttpPostParametros(url, params, context);
            }

            @Override
            protected void onPostExecute(String resultadoServidor) {
                super.onPostExecute(resultadoServidor);
                recebeuResultadosDoServidor("Conteudo", resultadoServidor);
            }
        };
        int verAtual = Build.VERSION.SDK_INT;
        if (verAtual >= Build.VERSION_CODES.HONEYCOMB) {
            tarefa1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            tarefa1.execute();
        }
    }

    /**
     * Parses content rows and publishes them. Images are fetched, stored and restored only for
     * rows whose tela is PL and whose imagemAd is set, with the same encode and save rules as the
     * home-screen parser. Every row is kept, whatever its tela.
     */
    private void carregarJsonConteudo(String resultado) {
        final AsyncTask<Void, Void, List<Conteudo>> tarefa2 = new AsyncTask<Void, Void, List<Conteudo>>() {
            final ArrayList<Conteudo> listaConteudo = new ArrayList<>();
            ConexaoInternet conexaoInternet = new ConexaoInternet();
            @Override
            protected List<Conteudo> doInBackground(Void... par) {
                JSONArray jsonArray = new JSONArray();
                try {
                    JSONArray arr = new JSONArray(resultado);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jo = arr.getJSONObject(i);
                        final Conteudo ct = new Conteudo();
                        ct.tela = jo.getString("tela");
                        ct.dataNoticia = jo.getString("dataNoticia");
                        ct.titulo = jo.getString("titulo");
                        ct.conteudo = jo.getString("conteudo");
                        ct.imagem = jo.getString("imagemAd");
                        ct.site = jo.getString("site");
                        ct.tituloBotao = jo.getString("tituloBotao");
                        ct.id = jo.getString("id");
                        listaConteudo.add(ct);
                        ct.listBitmapImages = new ArrayList<>();
                        if (conexaoInternet.isOnline(context) && jo.getString("imagemAd").length() > 0 &&
                                jo.getString("tela").equals("PL")) {
                            ct.getBitmapFromURL(ct.imagem);
                            if ((arrayTabelaAtualizadas != null &&
                                    arrayTabelaAtualizadas.contains("Conteudo")) || !leuAtualizacao) {
                                String strEncodedImage = null;
                                for (int j = 0; j < ct.listBitmapImages.size(); j++) {
                                    Bitmap b = ct.listBitmapImages.get(j);
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    b.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                    byte[] barrImage = baos.toByteArray();
                                    if (j == 0) {
                                        strEncodedImage = Base64.encodeToString(barrImage, Base64.DEFAULT);
                                    } else {
                                        strEncodedImage = strEncodedImage + "," + Base64.encodeToString(barrImage, Base64.DEFAULT);
                                    }
                                }
                                jo.put("bitmapStr", strEncodedImage);
                            }
                        } else if (!conexaoInternet.isOnline(context) && jo.getString("imagemAd").length() > 0 &&
                                jo.getString("tela").equals("PL")) {
                            // Offline, a PL row's stored bitmapStr is decoded as a single image.
                            String imagemStrBitmap = jo.getString("bitmapStr");
                            byte[] decodedString = Base64.decode(imagemStrBitmap, Base64.DEFAULT);
                            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            ct.listBitmapImages.add(decodedByte);
                        }
                        jsonArray.put(jo);
                    }

                } catch (Exception ignored) {
                }
                // Same save rule as the home-screen parser: the table is in the refetch list, or
                // the first-run chain is running while online.
                if ((arrayTabelaAtualizadas != null &&
                        arrayTabelaAtualizadas.contains("Conteudo")) ||
                        !leuAtualizacao && conexaoInternet.isOnline(context)) {
                        String[] arrayResultadosSQLite = datasource.buscarJson("Conteudo");
                        String novoJson = jsonArray.toString();
                        String[] valores = new String[]{arrayResultadosSQLite[0], novoJson,
                                arrayResultadosSQLite[2]};
                        if (valores.length > 0) {
                            datasource.atualizarJson(valores);
                        }
                }

                return listaConteudo;
            }

            @Override
            protected void onPostExecute(final List<Conteudo> listConteudo) {
                MeuSingleton.instance.listConteudo = (ArrayList) listConteudo;
                if (leuAtualizacao) {
                    contadorAtualizadas ++;
                    checarArrayAtualizacoes();
                } else {
                    manipularSQLiteTrabalhos();
                }
            }
        };
        int verAtual = Build.VERSION.SDK_INT;
        if (verAtual >= Build.VERSION_CODES.HONEYCOMB) {
            tarefa2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            tarefa2.execute();
        }
    }

    /**
     * Fetches the papers table through the shared query endpoint.
     */
    private void manipularSQLiteTrabalhos() {
        AsyncTask<Void, Void, String> tarefa1 = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... par) {
                String url = "http://www.servidor-eventos.example/app/config/buscasSimples.php";
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("tabela", "cbu2015_trabalhos");
                return ConexaoServidor.executaHttpPostParametros(url, params, context);
            }

            @Override
            protected void onPostExecute(String resultadoServidor) {
                super.onPostExecute(resultadoServidor);
                recebeuResultadosDoServidor("Trabalhos", resultadoServidor);
            }
        };
        int verAtual = Build.VERSION.SDK_INT;
        if (verAtual >= Build.VERSION_CODES.HONEYCOMB) {
            tarefa1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            tarefa1.execute();
        }
    }

    /**
     * Parses papers into title, authors, theme and pdf and publishes them; unlike the image
     * loaders, this loader does not write back to SQLite.
     */
    private void carregarJsonTrabalhos(String resultado) {
        final AsyncTask<Void, Void, List<Trabalho>> tarefa2 = new AsyncTask<Void, Void, List<Trabalho>>() {
            final ArrayList<Trabalho> listaTrabalhos = new ArrayList<>();

            @Override
            protected List<Trabalho> doInBackground(Void... par) {
                JSONArray jsonArray = new JSONArray();
                try {
                    JSONArray arr = new JSONArray(resultado);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jo = arr.getJSONObject(i);
                        final Trabalho trab = new Trabalho();
                        trab.titulo = jo.getString("titulo");
                        trab.autores = jo.getString("autores");
                        trab.tema = jo.getString("tema");
                        trab.pdf = jo.getString("pdf");
                        listaTrabalhos.add(trab);
                        jsonArray.put(jo);
                    }
                } catch (Exception ignored) {
                }
                return listaTrabalhos;
            }

            @Override
            protected void onPostExecute(final List<Trabalho> listaTrabalhos) {
                MeuSingleton.instance.listaTrabalhos = (ArrayList) listaTrabalhos;
                if (leuAtualizacao) {
                    contadorAtualizadas ++;
                    checarArrayAtualizacoes();
                } else {
                    manipularSQLiteSatelite();
                }
            }
        };
        int verAtual = Build.VERSION.SDK_INT;
        if (verAtual >= Build.VERSION_CODES.HONEYCOMB) {
            tarefa2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            tarefa2.execute();
        }
    }

    /**
     * Fetches satellite sessions from their own endpoint.
     */
    private void manipularSQLiteSatelite() {
        AsyncTask<Void, Void, String> tarefa1 = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... par) {
                String url = "http://www.servidor-eventos.example/app/cbu2015/php/cbu2015_satelite.php";
                return ConexaoServidor.executaHttpPost(url, context);
            }

            @Override
            protected void onPostExecute(String resultadoServidor) {
                super.onPostExecute(resultadoServidor);
                recebeuResultadosDoServidor("Satelite", resultadoServidor);
            }
        };
        int verAtual = Build.VERSION.SDK_INT;
        if (verAtual >= Build.VERSION_CODES.HONEYCOMB) {
            tarefa1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            tarefa1.execute();
        }
    }

    /**
     * Same scheme as the program loader, for satellite sessions: new rows go to listaSatelite,
     * rows saved before the update go to sateliteSQLite, and symposia that vanished are removed
     * from the calendar. The two lists are reset on the main thread before the task starts.
     */
    private void carregarJsonSatelite(String resultado) {
        sateliteApoio = new ArrayList<>();
        listaSatelite = new ArrayList<>();
        final AsyncTask<Void, Void, List<Satelite>> tarefa2 = new AsyncTask<Void, Void, List<Satelite>>() {
            @Override
            protected List<Satelite> doInBackground(Void... par) {
                try {
                    JSONArray arr = new JSONArray(resultado);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jo = arr.getJSONObject(i);
                        final Satelite sat = new Satelite();
                        sat.dia = jo.getString("dia");
                        sat.mesAno = jo.getString("mesAno");
                        sat.horario = jo.getString("horario");
                        sat.titulo = jo.getString("titulo");
                        sat.sala = jo.getString("sala");
                        sat.cor = jo.getString("cor");
                        sat.simposio = jo.getString("simposio");
                        sat.logo = jo.getString("logo");
                        sat.id = String.valueOf(jo.getInt("id"));
                        sat.nomePales = (jo.has("nome")) ? jo.getString("nome") : "";
                        sat.tipopales = (jo.has("tipopales")) ? jo.getString("tipopales") : "";
                        sat.empresa = (jo.has("empresa")) ? jo.getString("empresa") : "";
                        sat.email = (jo.has("email")) ? jo.getString("email") : "";
                        sat.minicv = (jo.has("minicv")) ? jo.getString("minicv") : "";
                        sat.foto = (jo.has("foto")) ? jo.getString("foto") : "";
                        sateliteApoio.add(sat);
                    }
                } catch (Exception ignored) {
                }

                listaSatelite = new ArrayList(sateliteApoio);
                sateliteApoio = new ArrayList<>();
                if (arrayResultadosSQLite.length > 0) {
                    try {
                        JSONArray arr = new JSONArray(arrayResultadosSQLite[1]);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jo = arr.getJSONObject(i);
                            final Satelite sat = new Satelite();
                            sat.dia = jo.getString("dia");
                            sat.mesAno = jo.getString("mesAno");
                            sat.horario = jo.getString("horario");
                            sat.titulo = jo.getString("titulo");
                            sat.sala = jo.getString("sala");
                            sat.cor = jo.getString("cor");
                            sat.simposio = jo.getString("simposio");
                            sat.logo = jo.getString("logo");
                            sat.id = String.valueOf(jo.getInt("id"));
                            sat.nomePales = (jo.has("nome")) ? jo.getString("nome") : "";
                            sat.tipopales = (jo.has("tipopales")) ? jo.getString("tipopales") : "";
                            sat.empresa = (jo.has("empresa")) ? jo.getString("empresa") : "";
                            sat.email = (jo.has("email")) ? jo.getString("email") : "";
                            sat.minicv = (jo.has("minicv")) ? jo.getString("minicv") : "";
                            sat.foto = (jo.has("foto")) ? jo.getString("foto") : "";
                            sateliteApoio.add(sat);
                        }
                    } catch (Exception ignored) {
                    }
                    sateliteSQLite = new ArrayList(sateliteApoio);
                    // Runs only when a pre-update row was captured.
                    verificarSimposiosSateliteCalendario();
                }

                return listaSatelite;
            }

            @Override
            protected void onPostExecute(final List<Satelite> listSatelite) {
                MeuSingleton.instance.listaSatelite = (ArrayList) listSatelite;
                if (leuAtualizacao) {
                    contadorAtualizadas ++;
                    checarArrayAtualizacoes();
                } else {
                    manipularSQLitePatrocinadores();
                }
            }
        };
        int verAtual = Build.VERSION.SDK_INT;
        if (verAtual >= Build.VERSION_CODES.HONEYCOMB) {
            tarefa2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            tarefa2.execute();
        }
    }

    /**
     * Matches by simposio: each saved satellite session whose symposium no longer appears in the
     * new data has its calendar event removed.
     */
    private void verificarSimposiosSateliteCalendario() {
        List<String> listTitulosBD = new ArrayList<>();
        for (Satelite st : listaSatelite) {
            listTitulosBD.add(st.simposio);
        }
        for (Satelite st : sateliteSQLite) {
            if (!listTitulosBD.contains(st.simposio)) {
                removerEventoCalendário(null, st);
            }
        }
    }

    /**
     * Fetches the sponsors table through the shared query endpoint.
     */
    private void manipularSQLitePatrocinadores() {
        AsyncTask<Void, Void, String> tarefa1 = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... par) {
                String url = "http://www.servidor-eventos.example/app/config/buscasSimples.php";
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("tabela", "cbu2015_patrocinadores");
                return ConexaoServidor.executaHttpPostParametros(url, params, context);
            }

            @Override
            protected void onPostExecute(String resultadoServidor) {
                super.onPostExecute(resultadoServidor);
                recebeuResultadosDoServidor("Patrocinadores", resultadoServidor);
            }
        };
        int verAtual = Build.VERSION.SDK_INT;
        if (verAtual >= Build.VERSION_CODES.HONEYCOMB) {
            tarefa1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            tarefa1.execute();
        }
    }

    /**
     * Parses sponsors with a non-empty ordem, using the same image encode, restore and save rules
     * as the home-screen parser. The difference is that the offline restore splits bitmapStr on
     * commas, so one sponsor can restore several images.
     */
    private void carregarJsonPatrocinadores(String resultado) {
        final AsyncTask<Void, Void, List<Patrocinador>> tarefa2 = new AsyncTask<Void, Void, List<Patrocinador>>() {
            final ArrayList<Patrocinador> listaPatrocinadores = new ArrayList<>();
            ConexaoInternet conexaoInternet = new ConexaoInternet();
            @Override
            protected List<Patrocinador> doInBackground(Void... par) {
                JSONArray jsonArray = new JSONArray();
                try {
                    JSONArray arr = new JSONArray(resultado);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jo = arr.getJSONObject(i);
                        if (jo.getString("ordem").length() > 0) {
                            final Patrocinador pa = new Patrocinador();
                            pa.img = jo.getString("imagem");
                            pa.site = jo.getString("site");
                            pa.tipo = jo.getString("tipo");
                            pa.ordem = jo.getString("ordem");
                            listaPatrocinadores.add(pa);

                            pa.listBitmapImages = new ArrayList<>();
                            if (conexaoInternet.isOnline(context)) {
                                pa.getBitmapFromURL(pa.img);
                                if ((arrayTabelaAtualizadas != null &&
                                        arrayTabelaAtualizadas.contains("Patrocinadores")) || !leuAtualizacao) {
                                    String strEncodedImage = null;
                                    for (int j = 0; j < pa.listBitmapImages.size(); j++) {
                                        Bitmap b = pa.listBitmapImages.get(j);
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                        byte[] barrImage = baos.toByteArray();
                                        if (j == 0) {
                                            strEncodedImage = Base64.encodeToString(barrImage, Base64.DEFAULT);
                                        } else {
                                            strEncodedImage = strEncodedImage + "," + Base64.encodeToString(barrImage, Base64.DEFAULT);
                                        }
                                    }
                                    jo.put("bitmapStr", strEncodedImage);
                                }
                            } else {
                                if (!conexaoInternet.isOnline(context) && jo.getString("imagem").length() > 0) {
                                    String imagemStrBitmap = jo.getString("bitmapStr");
                                    // Each comma-separated part decodes to one bitmap, in the
                                    // order the parts were joined.
                                    String[] ar = imagemStrBitmap.split(",");
                                    for (String s : ar) {
                                        byte[] decodedString = Base64.decode(s, Base64.DEFAULT);
                                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                        pa.listBitmapImages.add(decodedByte);
                                    }
                                }
                            }
                            jsonArray.put(jo);
                        }
                    }
                } catch (Exception ignored) {
                }
                if ((arrayTabelaAtualizadas != null && arrayTabelaAtualizadas.contains("Patrocinadores")) ||
                        !leuAtualizacao && conexaoInternet.isOnline(context)) {
                    String[] arrayResultadosSQLite = datasource.buscarJson("Patrocinadores");
                    String novoJson = jsonArray.toString();
                    String[] valores = new String[]{arrayResultadosSQLite[0], novoJson,
                            arrayResultadosSQLite[2]};
                    if (valores.length > 0) {
                        datasource.atualizarJson(valores);
                    }
                }
                return listaPatrocinadores;
            }

            @Override
            protected void onPostExecute(final List<Patrocinador> listPat) {
                MeuSingleton.instance.listPatrocinadores = (ArrayList) listPat;
                if (leuAtualizacao) {
                    contadorAtualizadas ++;
                    checarArrayAtualizacoes();
                } else {
                    manipularSQLiteBanners();
                }
            }
        };
        int verAtual = Build.VERSION.SDK_INT;
        if (verAtual >= Build.VERSION_CODES.HONEYCOMB) {
            tarefa2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            tarefa2.execute();
        }
    }

    /**
     * Fetches the banners table, the last table of the first-run chain.
     */
    private void manipularSQLiteBanners() {
        AsyncTask<Void, Void, String> tarefa1 = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... par) {
                String url = "http://www.servidor-eventos.example/app/config/buscasSimples.php";
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("tabela", "cbu2015_banners");
                return ConexaoServidor.executaHttpPostParametros(url, params, context);
            }

            @Override
            protected void onPostExecute(String resultadoServidor) {
                super.onPostExecute(resultadoServidor);
                recebeuResultadosDoServidor("Banners", resultadoServidor);
            }
        };
        int verAtual = Build.VERSION.SDK_INT;
        if (verAtual >= Build.VERSION_CODES.HONEYCOMB) {
            tarefa1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            tarefa1.execute();
        }
    }

    /**
     * Parses banners, whose imagem may list several comma-separated URLs. When it finishes, it
     * also tells the visible screen that the data changed.
     */
    private void carregarJsonBanners(String resultado) {
        final AsyncTask<Void, Void, List<Banners>> tarefa2 = new AsyncTask<Void, Void, List<Banners>>() {
            final ArrayList<Banners> listaBanners = new ArrayList<>();
            ConexaoInternet conexaoInternet = new ConexaoInternet();
            @Override
            protected List<Banners> doInBackground(Void... par) {
                JSONArray jsonArray = new JSONArray();
                try {
                    JSONArray arr = new JSONArray(resultado);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jo = arr.getJSONObject(i);
                        // Rows with an empty imagem are skipped entirely.
                        if (jo.getString("imagem").length() > 0) {
                            final Banners ba = new Banners();
                            ba.imagem = jo.getString("imagem");
                            ba.link = jo.getString("link");
                            ba.id = jo.getString("id");
                            listaBanners.add(ba);

                            ba.listBitmapImages = new ArrayList<>();
                            if (conexaoInternet.isOnline(context)) {
                                // Each listed URL is passed in turn to getBitmapFromURL, keeping
                                // the listed order.
                                List<String> items = Arrays.asList(ba.imagem.split(","));
                                for (String str : items) {
                                    ba.getBitmapFromURL(str);
                                }
                                if ((arrayTabelaAtualizadas != null &&
                                        arrayTabelaAtualizadas.contains("Banners")) || !leuAtualizacao) {
                                    String strEncodedImage = null;
                                    for (int j = 0; j < ba.listBitmapImages.size(); j++) {
                                        Bitmap b = ba.listBitmapImages.get(j);
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                        byte[] barrImage = baos.toByteArray();
                                        if (j == 0) {
                                            strEncodedImage = Base64.encodeToString(barrImage, Base64.DEFAULT);
                                        } else {
                                            strEncodedImage = strEncodedImage + "," + Base64.encodeToString(barrImage, Base64.DEFAULT);
                                        }
                                    }
                                    jo.put("bitmapStr", strEncodedImage);
                                }
                            }
                            if (!conexaoInternet.isOnline(context) && jo.getString("imagem").length() > 0) {
                                String imagemStrBitmap = jo.getString("bitmapStr");
                                String[] ar = imagemStrBitmap.split(",");
                                for (String s : ar) {
                                    byte[] decodedString = Base64.decode(s, Base64.DEFAULT);
                                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                    ba.listBitmapImages.add(decodedByte);
                                }
                            }
                            jsonArray.put(jo);
                        }
                    }
                } catch (Exception ignored) {
                }
                if ((arrayTabelaAtualizadas != null && arrayTabelaAtualizadas.contains("Banners")) ||
                        !leuAtualizacao && conexaoInternet.isOnline(context)) {
                    String[] arrayResultadosSQLite = datasource.buscarJson("Banners");
                    String novoJson = jsonArray.toString();
                    String[] valores = new String[]{arrayResultadosSQLite[0], novoJson,
                            arrayResultadosSQLite[2]};
                    if (valores.length > 0) {
                        datasource.atualizarJson(valores);
                    }
                }
                return listaBanners;
            }

            @Override
            protected void onPostExecute(final List<Banners> listBa) {
                // Clears the use-saved-data choice so that the next run asks again after a
                // failure.
                clicouOkAvisoSemConexao = false;
                MeuSingleton.instance.listaBanners = (ArrayList) listBa;
                if (leuAtualizacao) {
                    contadorAtualizadas ++;
                    checarArrayAtualizacoes();
                } else {
                    // End of the first-run chain: the progress dialog is dismissed and all nine
                    // tables are marked with update number 1, so the next resume takes the update
                    // path. Example: a later server number 3 for Banners then differs from 1, and
                    // Banners is refetched.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    SharedPreferences.Editor ed = getPreferenciasAtualizacoes(context).edit();
                    ed.putInt("MenuApp", 1);
                    ed.putInt("TelaInicial", 1);
                    ed.putInt("Programacao", 1);
                    ed.putInt("Expositores", 1);
                    ed.putInt("Conteudo", 1);
                    ed.putInt("Patrocinadores", 1);
                    ed.putInt("Banners", 1);
                    ed.putInt("Trabalhos", 1);
                    ed.putInt("Satelite", 1);
                    ed.apply();
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                List<Fragment> fragments = fragmentManager.getFragments();
                // Only the first visible fragment is considered; if it is one of the listed
                // screens, it is told the data changed. This runs whenever the banners loader
                // finishes, in the first-run chain and in either phase of an update.
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment.isVisible()) {
                        if (fragment instanceof Inicio_Fragment_Customizavel ||
                                fragment instanceof Conteudo_Fragment ||
                                fragment instanceof Prg_Fragment ||
                                fragment instanceof Exp_Fragment ||
                                fragment instanceof Noticias_Fragment ||
                                fragment instanceof AcontecendoAgora_Fragment ||
                                fragment instanceof MeuEvento_Detalhes_Fragment ||
                                fragment instanceof Pales_Fragment ||
                                fragment instanceof Planta_Feira_Fragment ||
                                fragment instanceof Satelite_Fragment ||
                                fragment instanceof Trabalhos_Fragment) {
                            delegateAtividadePrincipal = (DelegateAtividadePrincipal) fragment;
                            delegateAtividadePrincipal.avisoAtualizacaoAcabou();
                        }
                        break;
                    }
                }
            }
        };
        int verAtual = Build.VERSION.SDK_INT;
        if (verAtual >= Build.VERSION_CODES.HONEYCOMB) {
            tarefa2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            tarefa2.execute();
        }
    }
}
