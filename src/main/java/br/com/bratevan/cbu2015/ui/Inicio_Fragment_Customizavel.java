/*
 * Builds the home screen from MeuSingleton.instance.listaTelaInicial as a column of image tiles
 * and opens a fragment, chosen by class name, when a tile is tapped. atualizarFragment lays the
 * entries out in rows, one tile per row for tipo "1" and two side by side otherwise; each tile is
 * tagged with its ordem so onClick can find its entry again. A banner controller is built over the
 * banner view either in onCreateView, when the screen was opened from the menu or returned to
 * after a tile tap, or later when the activity calls avisoAtualizacaoAcabou.
 */
package br.com.bratevan.cbu2015.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.ControladorViewBanner;
import br.com.bratevan.cbu2015.bean.CustomInicio;
import br.com.bratevan.cbu2015.bean.DelegateAtividadePrincipal;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp;
import br.com.bratevan.cbu2015.bean.MenuApp;
import br.com.bratevan.cbu2015.bean.MeuSingleton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class Inicio_Fragment_Customizavel extends Fragment implements View.OnClickListener, DelegateAtividadePrincipal {

    private Context context;
    private AtividadePrincipal aP;
    private LinearLayout linearLayoutVertical;
    private ArrayList<CustomInicio> arrayListTelaInicial;
    private RelativeLayout viewbanner;
    /**
     * Set to "sim" on any tile tap; the instance kept on the back stack still has it when its view
     * is created again, which brings the banner back at once.
     */
    public String voltouParaInicio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.inicio_fragment_customizavel, container, false);
        setHasOptionsMenu(true);

        aP = (AtividadePrincipal) getActivity();
        aP.mDrawerToggle.setDrawerIndicatorEnabled(true);
        aP.setTitle("INÍCIO");

        // The screen hit goes out only when the flag is set and not "sim"; atualizarFragment then
        // sets it to "nao", so later visits are counted.
        if (MeuSingleton.instance.veioDeRequisicaoInicial != null &&
                !MeuSingleton.instance.veioDeRequisicaoInicial.equals("sim")) {

            chamarTracker();

        } else if (MeuSingleton.instance.veioDeRequisicaoInicial != null &&
                MeuSingleton.instance.veioDeRequisicaoInicial.equals("nao")) {

            chamarTracker();

        }

        context = getActivity().getApplicationContext();

        linearLayoutVertical = (LinearLayout) rootView.findViewById(R.id.linearVerticalInicio);
        viewbanner = (RelativeLayout) rootView.findViewById(R.id.viewbanner);
        atualizarFragment();

        // && binds tighter than ||, so either condition alone builds the banner; getArguments()
        // must not be null.
        if (getArguments().getString("clicouInicioEmMenu") != null && getArguments().getString("clicouInicioEmMenu").equals("sim") ||
                voltouParaInicio != null && voltouParaInicio.equals("sim")) {

            new ControladorViewBanner(viewbanner, context, getActivity().getSupportFragmentManager());
        }


        return rootView;
    }

    @Override
    public void avisoAtualizacaoAcabou() {

        new ControladorViewBanner(viewbanner, context, getActivity().getSupportFragmentManager());

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    public void atualizarFragment() {

        MeuSingleton.instance.veioDeRequisicaoInicial = "nao";
        // Removing the old rows first lets this run again without duplicating tiles.
        linearLayoutVertical.removeAllViews();
        if (MeuSingleton.instance.listaTelaInicial != null) {

            arrayListTelaInicial = new ArrayList<CustomInicio>(MeuSingleton.instance.listaTelaInicial);

            // The gap below each row and between paired tiles is 5dp converted to pixels.
            int espacamento = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

            for (int i = 0; i < arrayListTelaInicial.size(); i++) {

                CustomInicio customInicio = arrayListTelaInicial.get(i);

                LinearLayout linearLayoutBase = new LinearLayout(context);
                linearLayoutBase.setPadding(0, 0, 0, espacamento);

                LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // One params object with weight 1 is shared by the tiles of a row, so they split
                // its width equally.
                paramsImg.weight = 1;

                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int larguraDevice = metrics.widthPixels;

                if (customInicio.tipo.equals("1")) {

                    Bitmap b = customInicio.listBitmapImages.get(0);
                    int w = b.getWidth();
                    int h = b.getHeight();

                    // Row height keeps the bitmap's aspect ratio over the screen width less 10
                    // pixels: a 400x200 bitmap on a 1080-pixel screen gives 200 / 400 * 1070 =
                    // 535.
                    float alturaImagem = (float)h / w * ( larguraDevice - 5 - 5 );

                    LinearLayout.LayoutParams paramsLayoutBase = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            (int)alturaImagem);

                    linearLayoutVertical.addView(linearLayoutBase, paramsLayoutBase);

                    ImageView imgBt = criarImageView(paramsImg, customInicio);
                    linearLayoutBase.addView(imgBt);

                } else {

                    Bitmap b = customInicio.listBitmapImages.get(0);
                    int w = b.getWidth();

                    // A paired row uses half of the width less 15 pixels, with the first tile's
                    // ratio for both: 400x200 on 1080 pixels gives 200 / 400 * 1065 / 2 = 266.25,
                    // cast to 266.
                    float alturaImagem = (float)b.getHeight() / w * ( larguraDevice - 5 - 5 - 5 ) / 2 ;

                    LinearLayout.LayoutParams paramsLayoutBase = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            (int)alturaImagem);

                    linearLayoutVertical.addView(linearLayoutBase, paramsLayoutBase);

                    ImageView imgBt = criarImageView(paramsImg, customInicio);

                    imgBt.setPadding(0, 0, espacamento, 0);

                    linearLayoutBase.addView(imgBt);

                    if( i + 1 < arrayListTelaInicial.size()){

                        // The next entry is placed beside it whatever its tipo.
                        CustomInicio customInicio1 = arrayListTelaInicial.get(i + 1);

                        ImageView imgBt2 = criarImageView(paramsImg, customInicio1);

                        linearLayoutBase.addView(imgBt2);

                    } else {

                        // With an odd count the last tile gets a transparent filler so it still
                        // takes only half the width.
                        ImageView imv = new ImageView(context);
                        imv.setLayoutParams(paramsImg);
                        imv.setImageResource(android.R.color.transparent);

                        linearLayoutBase.addView(imv);

                    }

                    // Skips the entry just placed as the second tile.
                    i++;

                }
            }
        }
    }

    public void chamarTracker() {

        //
        //  GOOGLE ANALYTICS
        //
        Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(
                GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("INÍCIO");
        t.send(new HitBuilders.AppViewBuilder().build());

    }

    private ImageView criarImageView(LinearLayout.LayoutParams params, CustomInicio cI) {

        ImageView imv = new ImageView(context);
        imv.setLayoutParams(params);
        imv.setTag(cI.ordem);
        imv.setImageResource(R.color.branco);
        // FIT_XY stretches the bitmap to the computed row size.
        imv.setScaleType(ImageView.ScaleType.FIT_XY);
        imv.setOnClickListener(this);
        imv.setImageBitmap(cI.listBitmapImages.get(0));
        return imv;
    }

    @Override
    public void onClick(View view) {

        voltouParaInicio = "sim";

        // The tag comes from criarImageView; the tapped entry is found by comparing ordem, so
        // duplicate ordem values would open each matching fragment in turn.
        String indexImgBt = view.getTag().toString();

        Bundle bundle = new Bundle();

        for (CustomInicio ci : arrayListTelaInicial) {

            if (ci.ordem.equals(indexImgBt)) {

                try {
                    // The class is looked up by name inside the ui package; a name that cannot be
                    // instantiated throws, and the catch below drops it, leaving the current
                    // screen.
                    Fragment fragment = Fragment.instantiate(context, "br.com.bratevan.cbu2015.ui."+ci.nomeFragment);

                    bundle.putBoolean("MenuIconeAtivo", false);
                    if (!ci.bundleKey.equals("")) {
                        bundle.putString(ci.bundleKey, ci.bundleValue);
                    }

                    fragment.setArguments(bundle);

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.frame_container, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();

                    // commit() only schedules the transaction, so tituloBarra set here is already
                    // in place when the new fragment's view is built.
                    for (MenuApp menuApp : MeuSingleton.instance.listaMenu)
                        if (menuApp.nomeFragment.equals(ci.nomeFragment)) {

                            MeuSingleton.instance.tituloBarra = menuApp.tituloBarra;
                            break;

                        }
                }catch (Exception ex){}

            }
        }
    }

}
