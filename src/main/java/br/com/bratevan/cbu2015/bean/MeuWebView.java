/*
 * Wires a WebView screen found in rootview: it loads the given address, shows a spinning indicator
 * and a stop button while a page loads, and swaps to a refresh button when it finishes. Back and
 * forward buttons are enabled and dimmed to match the WebView's history after each page. Load
 * state is reported to the hosting fragment through DelegateMeuWebView, and strUrl tracks the page
 * last started so refresh reloads it.
 */
package br.com.bratevan.cbu2015.bean;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.ui.AtividadePrincipal;

public class MeuWebView implements View.OnClickListener{
		
	private ProgressBar pb;
	private Animation an;
	private RelativeLayout layoutPB;
	private WebView webView;
	private ImageButton btnStop, btnRefresh, btnProximo, btnVoltar;
	private String strUrl;
	
	private DelegateMeuWebView delegateMeuWebView;
	
	public MeuWebView(View rootview, String url, final Activity activity, Fragment fragment) {
		
		// The fragment must implement DelegateMeuWebView, or this cast throws ClassCastException.
		delegateMeuWebView = (DelegateMeuWebView) fragment;
			
		String urlCompleta;
		if(!url.contains("http://") && !url.contains("https://")){
			urlCompleta = "http://"+url;			
		}else{
			urlCompleta = url;
		}
		strUrl = urlCompleta;
		
		layoutPB = (RelativeLayout) rootview.findViewById(R.id.layoutProgressBar);
		pb = (ProgressBar) rootview.findViewById(R.id.circularProgressbar);
		
		// Spins the indicator a full turn about its centre every 3000 ms at constant speed,
		// repeating until cancelled.
		an = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		an.setFillAfter(true);
		an.setInterpolator(new LinearInterpolator());
		an.setRepeatCount(Animation.INFINITE);
		an.setDuration(3000);
		pb.setAnimation(an);
		
		webView = (WebView) rootview.findViewById(R.id.webView);
		
		btnStop = (ImageButton) rootview.findViewById(R.id.btnWebStop);
		btnRefresh = (ImageButton) rootview.findViewById(R.id.btnWebRefresh);
		btnProximo = (ImageButton) rootview.findViewById(R.id.btnWebProximo);
		btnVoltar = (ImageButton) rootview.findViewById(R.id.btnWebVoltar);
		
		btnStop.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		btnProximo.setOnClickListener(this);
		btnVoltar.setOnClickListener(this);
		
		// No history exists before the first load, so both start disabled and customizarBotoes
		// dims them.
		btnVoltar.setEnabled(false);
		btnProximo.setEnabled(false);
		
		customizarBotoes();
	
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onReceivedError(WebView view,
					int errorCode,
					String description,
					String failingUrl) {
				

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);	
				
				// Refresh reloads the page being shown, also after a link or back/forward.
				strUrl = url;
				
				pb.startAnimation(an);
				
				layoutPB.setVisibility(View.VISIBLE);
				
				// While loading, stop replaces refresh; onPageFinished swaps them back.
				btnRefresh.setVisibility(View.GONE);
				btnStop.setVisibility(View.VISIBLE);	
				
				delegateMeuWebView.statusCarregandoSiteMudou(true);
			}

			@Override
			public void onPageFinished(WebView view, String url) {				
				super.onPageFinished(view, url);

				// Stops the spinner and hides its layout; the cast below requires activity to be
				// an AtividadePrincipal.
				an.cancel();				
				layoutPB.setVisibility(View.GONE);				
				((AtividadePrincipal) activity).setSupportProgressBarIndeterminateVisibility(false);	
				
				// History is checked after each finished page so back and forward reflect the new
				// state.
				btnVoltar.setEnabled(view.canGoBack());
				btnProximo.setEnabled(view.canGoForward());	
				
				btnRefresh.setVisibility(View.VISIBLE);
				btnStop.setVisibility(View.GONE);				
				
				customizarBotoes();
		
				delegateMeuWebView.statusCarregandoSiteMudou(false);
			}

		});
		
		// Fits wide pages to the screen width and allows pinch zoom.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
	
		webView.loadUrl(urlCompleta);
	}

	@Override
	public void onClick(View view) {
		
		// Buttons are matched by reference to the fields set in the constructor.
		if(view == btnStop){
			cancelarLoading();
		}else if(view == btnRefresh){
			webView.loadUrl(strUrl);
		}else if(view == btnVoltar){
			webView.goBack();
		}else if(view == btnProximo){
			webView.goForward();
		}
	}
	
	/**
	 * Full opacity when enabled, 128 of 255 (about half) when disabled.
	 */
	private void customizarBotoes(){
		if( btnVoltar.isEnabled() ){
			btnVoltar.getBackground().setAlpha(255);
		}else{
			btnVoltar.getBackground().setAlpha(128);
		}
		if( btnProximo.isEnabled() ){
			btnProximo.getBackground().setAlpha(255);
		}else{
			btnProximo.getBackground().setAlpha(128);
		}		
	}//FIM FUNCAO customizarBotoes

	/**
	 * Also callable from outside; stops the WebView and hides the spinner layout.
	 */
	public void cancelarLoading(){
		webView.stopLoading();
		an.cancel();
		layoutPB.setVisibility(View.GONE);
	}
	
}
