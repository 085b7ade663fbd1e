/*
 * Feeds a ViewPager with one fit-centred image per URL in the list. instantiateItem creates an
 * ImageView, adds it to the container and returns it as the page's key; isViewFromObject matches
 * on that same object, and destroyItem cancels any pending Picasso load before removing the view.
 */
package br.com.bratevan.cbu2015.model;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One page per image URL; each page is an ImageView loaded by Picasso.
 */
public class PagerImagensAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> listaImagens;

    public PagerImagensAdapter(Context context, ArrayList<String> listaImagens) {
        this.context = context;
        this.listaImagens = listaImagens;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing instead of failing.
        return listaImagens == null ? 0 : listaImagens.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView);

        // Picasso refuses an empty path, so a blank entry stays an empty page.
        String url = listaImagens.get(position);
        if (url != null && url.trim().length() > 0) {
            Picasso.with(context).load(url.trim()).into(imageView);
        }
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView imageView = (ImageView) object;
        // Stops a slow download from drawing into a view already removed from the pager.
        Picasso.with(context).cancelRequest(imageView);
        container.removeView(imageView);
    }

}
