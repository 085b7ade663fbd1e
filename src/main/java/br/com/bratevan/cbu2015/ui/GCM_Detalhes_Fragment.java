/*
 * Shows one push notification's HTML body in a WebView, reading the "conteudo" and "tituloGCM"
 * arguments set when a row is tapped in the notification list. The body is wrapped with a
 * stylesheet link and loaded during onCreateView, and an analytics screen hit is named after the
 * notification's title.
 */
package br.com.bratevan.cbu2015.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp;
import br.com.bratevan.cbu2015.bean.MeuSingleton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GCM_Detalhes_Fragment extends Fragment {

    private WebView wbText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.noticias_detalhes_fragment, container, false);
        // indicar ao SO q este fragment possui actionbar do seu proprio
        setHasOptionsMenu(true);

        AtividadePrincipal aP = (AtividadePrincipal) getActivity();
        // The drawer icon is turned off here; the list screen turns it back on when its view is
        // created again.
        aP.mDrawerToggle.setDrawerIndicatorEnabled(false);
        aP.setTitle(MeuSingleton.instance.tituloBarra);

        wbText = (WebView) rootView.findViewById(R.id.wbConteudoAP);

        RelativeLayout layoutBarra = (RelativeLayout) rootView.findViewById(R.id.layoutBarra);
        layoutBarra.setVisibility(View.GONE);


        // getArguments() must not be null here; a null "conteudo" leaves the WebView empty.
        if(getArguments().getString("conteudo") != null){

            setarConteudoNaTela(getArguments().getString("conteudo"));

        }

        if(getArguments().getString("tituloGCM") != null){

            //
            //  GOOGLE ANALYTICS
            //
            Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(
                    GoogleAnalyticsApp.TrackerName.APP_TRACKER);
            t.setScreenName("NOTIFICAÇÕES: " + getArguments().getString("tituloGCM"));
            t.send(new HitBuilders.AppViewBuilder().build());

        }

        return rootView;
    }

    private void setarConteudoNaTela(String conteudo){

        // A stylesheet link is prepended so the pushed markup takes remote styling; with a null
        // base URL only an absolute address like this one resolves.
        String texto = "<link rel=\"stylesheet\" href=\"http://www.app-eventos.example/app/cbu2015/estilo.css\" type=\"text/css\"/>" + conteudo;

        wbText.loadDataWithBaseURL(null, texto, "text/html", "utf-8", null);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing the menu keeps the activity's action items off this screen.
        menu.clear();
    }
}
