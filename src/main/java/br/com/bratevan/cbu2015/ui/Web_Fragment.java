/*
 * Shows a web page or, if no URL is found, a short notice, and sends one screen view to Google
 * Analytics. With a connection, the URL comes from the Conteudo in MeuSingleton whose tela equals
 * the conteudo argument, or else from the url argument, and the screen name is built from the same
 * source before MeuWebView loads the page. Without a connection an alert is shown instead.
 * MeuWebView reports its loading state through statusCarregandoSiteMudou, and onDestroy cancels
 * any load still running.
 */
package br.com.bratevan.cbu2015.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.AlertDialogSimples;
import br.com.bratevan.cbu2015.bean.ConexaoInternet;
import br.com.bratevan.cbu2015.bean.Conteudo;
import br.com.bratevan.cbu2015.bean.DelegateMeuWebView;
import br.com.bratevan.cbu2015.bean.GoogleAnalyticsApp;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.bean.MeuWebView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Web_Fragment extends Fragment implements DelegateMeuWebView {
	
	Context context;
	private MeuWebView meuWebView;
    /**
     * Last loading state reported by MeuWebView. It stays null until the first report.
     */
    public Boolean carregandoSite;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootview = inflater.inflate(
				R.layout.web_fragment, container, false);	
		
		context = getActivity().getApplicationContext();

		setHasOptionsMenu(true);
		
		AtividadePrincipal aP = (AtividadePrincipal) getActivity();
		aP.mDrawerToggle.setDrawerIndicatorEnabled(getArguments().getBoolean("MenuIconeAtivo"));
		aP.setTitle(MeuSingleton.instance.tituloBarra);
		
		Tracker t = ((GoogleAnalyticsApp) getActivity().getApplication()).getTracker(
		          GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		
		// Set only when the matched Conteudo has tela TS, and it changes the notice text when no
		// URL is found.
		boolean telaTransmissao = false;
		ConexaoInternet conexaoInternet = new ConexaoInternet();
		if (conexaoInternet.isOnline(context)) {

            String strUrl = "";
            // The conteudo branch wins whenever the singleton list exists and that argument is
            // set, and then the url argument is ignored. A tela with no match leaves strUrl empty
            // and the screen name unset.
            if (MeuSingleton.instance.listConteudo != null
                    && getArguments().getString("conteudo") != null) {
                for (Conteudo conteudo : MeuSingleton.instance.listConteudo) {
                    if (conteudo.tela.equals(getArguments().getString("conteudo"))) {
                        strUrl = conteudo.site;
                        t.setScreenName(conteudo.tela + " - Site: " + strUrl);
                        if (conteudo.tela.equals("TS")) telaTransmissao = true;
                        break;
                    }
                }
            } else if (getArguments().getString("url") != null) {
                strUrl = getArguments().getString("url");
                // The screen name adds controladora, and palestraDaPergunta when given. For
                // example, controladora X and url U give "X - Site: U".
                if (getArguments().getString("controladora") != null) {
                    if (getArguments().getString("palestraDaPergunta") != null) {
                        t.setScreenName(getArguments().getString("controladora") + " - " + getArguments().getString("palestraDaPergunta") + " - Site: " + strUrl);
                    } else {
                        t.setScreenName(getArguments().getString("controladora") + " - Site: " + strUrl);
                    }
                }
                else {
                    t.setScreenName("Site: " + strUrl);
                }
            }

            // An empty URL, whether from no match or from an empty site, adds a centered notice to
            // layoutWebView instead of a web view.
            if (!strUrl.equals("")) {
                meuWebView = new MeuWebView(rootview, strUrl, getActivity(), this);
            } else {
                TextView textView = new TextView(context);
                if (telaTransmissao) {
					textView.setText("Transmissão online estará disponível em breve");
				} else {
					textView.setText("Disponível em breve");
				}
                textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                textView.setGravity(Gravity.CENTER);
				textView.setTextColor(getResources().getColor(R.color.cinzaEscuro));
                textView.setPadding(10, 200, 10, 0);
                textView.setTextSize(17);

				RelativeLayout relativeLayout = (RelativeLayout) rootview.findViewById(R.id.layoutWebView);
				relativeLayout.addView(textView);
            }

            
		} else {
			// When offline, the screen name falls back to the bar title.
			t.setScreenName(MeuSingleton.instance.tituloBarra);
			new AlertDialogSimples(getActivity(), "Sem acesso à internet", "Verifique sua conexão com a internet");
		}
		
		// One screen hit is sent per view creation, whether online or offline.
		t.send(new HitBuilders.AppViewBuilder().build());

		return rootview;
	}

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing the menu removes every options item while this screen shows.
        menu.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // meuWebView stays null when offline or when no URL was found, hence the check.
        if (meuWebView != null) {
            meuWebView.cancelarLoading();
        }
    }

	@Override
	public void statusCarregandoSiteMudou(Boolean valor) {
		carregandoSite = valor;
	}
}
