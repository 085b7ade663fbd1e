/*
 * Builds and runs a slide-up banner inside the given RelativeLayout. The constructor picks one
 * Banners entry at random from MeuSingleton.instance.listaBanners, turns its bitmaps into a
 * looping AnimationDrawable shown in an ImageView, and adds an X button beside it. Tapping the
 * image opens the banner's link in a Web_Fragment; tapping X, or a timer after three cycles of
 * images, slides the layout down through desfazerViewBanner. bannerVisible is shared by the X
 * button and the timer so the timer skips its hide once X has done it.
 */
package br.com.bratevan.cbu2015.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.ui.Inicio_Fragment_Customizavel;
import br.com.bratevan.cbu2015.ui.Web_Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ControladorViewBanner {
		
	private RelativeLayout view;
	private Context context;	
	private AnimationDrawable animacaoViewBanner;
	/**
	 * Cleared by the X button so the delayed hide knows the banner is already going away.
	 */
	private boolean bannerVisible;
	
	@SuppressLint("NewApi")
	public ControladorViewBanner(RelativeLayout view,Context context,final FragmentManager fragmentManager) {
		this.context = context;
		this.view = view;
		
		// With no list, or an empty one below, nothing is built and the layout's visibility is
		// left unchanged.
		if(MeuSingleton.instance.listaBanners != null){
		
		// Works on a copy, so later changes to the shared list don't affect the pick.
		ArrayList<Banners> listaBanners = new ArrayList<Banners>(MeuSingleton.instance.listaBanners);
				
			if(listaBanners.size() > 0){
				Random rand = new Random();
				// nextInt(size) gives 0 to size-1, so each banner has an equal chance; with 3
				// banners the index is 0, 1 or 2.
				final Banners ba = listaBanners.get(rand.nextInt(listaBanners.size()));
				animacaoViewBanner = new AnimationDrawable();
				// Loops the frames until stop() is called in desfazerViewBanner.
				animacaoViewBanner.setOneShot(false);
				BitmapDrawable frame;
				// Each bitmap stays on screen 2500 ms before the next frame.
				int duracao_piscar_das_imagens = 2500;
				
				for(Bitmap bitmap : ba.listBitmapImages){
					frame = new BitmapDrawable(context.getResources(), bitmap);
					animacaoViewBanner.addFrame(frame, duracao_piscar_das_imagens);
				}
				
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();				
				int larguraDevice = metrics.widthPixels;
				
				ImageView imv = new ImageView(context);
				imv.setScaleType(ImageView.ScaleType.FIT_XY);
				
				// 30 dp in pixels; at a density of 2.0 this is 60 px, used both as the gap left
				// for the X button and as its width.
				int largura = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
				
				// Example: a 1080 px wide screen with 60 px for the button gives the image 1020
				// px, at full height.
				RelativeLayout.LayoutParams paramsI = new RelativeLayout.LayoutParams(larguraDevice - largura, ViewGroup.LayoutParams.MATCH_PARENT);
				
				// setBackground exists from API 16 (Jelly Bean); older versions use the deprecated
				// setBackgroundDrawable.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
					imv.setBackgroundDrawable(animacaoViewBanner);
				}else{
					imv.setBackground(animacaoViewBanner);
				}
				
				view.addView(imv, paramsI);
				animacaoViewBanner.start();
				
				// Tapping the image marks a visible start fragment, then replaces frame_container
				// with a Web_Fragment for the banner's link.
				imv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// MARCANDO VOLTOUPARAINICIO AO CLICAR NO BANNER
						// Only a visible Inicio_Fragment_Customizavel gets flagged before it is
						// replaced.
						List<Fragment> fragments = fragmentManager.getFragments();
						for(Fragment fragment : fragments){
							if(fragment instanceof Inicio_Fragment_Customizavel){
								if(fragment.isVisible()){  
									((Inicio_Fragment_Customizavel)fragment).voltouParaInicio = "sim";						
								}//FIM IF
							}//FIM IF	
						}	
						//DEFININDO BUNDLE COM OS VALORES RECEBIDOS DO OBJETO BANNERS
						Web_Fragment fragment = new Web_Fragment();
						
						// Web_Fragment receives the link under "url" and MenuIconeAtivo set to
						// false.
						Bundle bundle = new Bundle();
						bundle.putBoolean("MenuIconeAtivo", false);
						bundle.putString("url", ba.link);
						fragment.setArguments(bundle);
						
						FragmentTransaction transaction = fragmentManager.beginTransaction();
				       	transaction.replace(R.id.frame_container, fragment);
				       	// Added to the back stack, so Back returns to the screen under the banner.
				       	transaction.addToBackStack(null);
				        transaction.commit();								
					}//FIM ONCLICK
				});
				
				Button btX = new Button(context);
				RelativeLayout.LayoutParams paramsII = new RelativeLayout.LayoutParams(largura, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Centred in the parent, then pushed to the right edge, beside the image.
				paramsII.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				paramsII.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				btX.setText("X");
				view.addView(btX, paramsII);
				
				btX.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						// Clearing bannerVisible first makes the pending timer skip its own hide.
						bannerVisible = false;
						desfazerViewBanner();
					}
				});
				
				// Made visible before the slide-up starts so the animation is seen.
				view.setVisibility(View.VISIBLE);
				
				Animation slideUp = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.slide_up);
				view.startAnimation(slideUp);							
				bannerVisible = true;
				
				// O BANNER SOME APOS 3 CICLOS DAS IMAGENS, DESCONTANDO A DURACAO DA ANIMACAO DE DESCIDA
				int duracao_someoudesce_banner = 500;
				// Three full cycles minus the slide-down: with 4 images, 4 × 3 × 2500 − 500 =
				// 29500 ms. With no images it is −500, so the hide is posted without delay.
				int tempo = (ba.listBitmapImages.size() * 3 * duracao_piscar_das_imagens) - duracao_someoudesce_banner;
				
				// new Handler() binds to the calling thread's Looper, so the constructor must run
				// on a thread that has one, normally the UI thread.
				new Handler().postDelayed(new Runnable() {
				    @Override
				    public void run() {
				    	if(bannerVisible){
				    		desfazerViewBanner();
				    	}
				    }
				}, tempo);
				
			}//FIM IF
		}//FIM IF
	}//FIM CONSTRUTOR
		
	/**
	 * Slides the layout down and, once that animation ends, hides it and stops the image cycling;
	 * clearAnimation first cancels a slide-up still running.
	 */
	private void desfazerViewBanner(){			
		view.clearAnimation();
		Animation slideDown = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.slide_down);
		view.startAnimation(slideDown);
		
		slideDown.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE removes the banner from layout; stopping the drawable ends the frame loop.
				view.setVisibility(View.GONE);
				animacaoViewBanner.stop();
			}
			
		});
	}//FIM FUNCAO DESFAZER
	
}
