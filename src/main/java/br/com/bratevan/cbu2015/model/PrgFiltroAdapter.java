package br.com.bratevan.cbu2015.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.bratevan.cbu2015.R;

import java.util.ArrayList;

/**
 * Rows of the programme filter (activities or rooms). The row at posicaoSelecionada (the list
 * position as text, null for none) is marked grey and bold; when the ListView has a choice mode,
 * its checked row is marked instead, so the mark follows the clicks.
 */
public class PrgFiltroAdapter extends BaseAdapter {

    private ArrayList<String> lista;
    private int posicaoSelecionada = -1;

    public PrgFiltroAdapter(Context context, ArrayList<String> lista, String posicaoSelecionada) {
        this.lista = lista;
        if (posicaoSelecionada != null) {
            this.posicaoSelecionada = Integer.parseInt(posicaoSelecionada);
        }
    }

    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public Object getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView tvItem = (TextView) view.findViewById(android.R.id.text1);
        tvItem.setText(lista.get(position));
        tvItem.setTextColor(Color.BLACK);

        boolean marcado = position == posicaoSelecionada;
        if (parent instanceof AbsListView && ((AbsListView) parent).getChoiceMode() != AbsListView.CHOICE_MODE_NONE) {
            marcado = ((AbsListView) parent).isItemChecked(position);
        }

        if (marcado) {
            view.setBackgroundResource(R.color.cinzaClaro);
            tvItem.setTypeface(null, Typeface.BOLD);
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
            tvItem.setTypeface(null, Typeface.NORMAL);
        }
        return view;
    }

}
