/*
 * Shows a list of title strings, one text row each, coloured by position: ME1 for the first row,
 * ME2 for the second and ME3 for every later row.
 */
package br.com.bratevan.cbu2015.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.bratevan.cbu2015.R;

import java.util.List;

public class MEAdapter extends BaseAdapter {

    private List<String> listaTitulos;
    private LayoutInflater inflater;

    /**
     * The list is kept by reference, so later changes to it show after notifyDataSetChanged.
     */
    public MEAdapter(Context context, List<String> listaTitulos) {
        this.listaTitulos = listaTitulos;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listaTitulos.size();
    }

    @Override
    public Object getItem(int position) {
        return listaTitulos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = inflater.inflate(R.layout.item_meuevento, viewGroup, false);
        }
        TextView tvMeuFavorito = (TextView) view.findViewById(R.id.tvMeuFavorito);
        tvMeuFavorito.setText(listaTitulos.get(position));

        // The colour depends only on position and is reassigned on each call, replacing a recycled
        // row's old background.
        if (position == 0) {
            view.setBackgroundResource(R.color.ME1);
        } else if (position == 1) {
            view.setBackgroundResource(R.color.ME2);
        } else {
            view.setBackgroundResource(R.color.ME3);
        }

        return view;
    }

}
