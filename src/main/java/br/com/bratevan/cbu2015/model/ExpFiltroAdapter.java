package br.com.bratevan.cbu2015.model;

import android.content.Context;

import java.util.ArrayList;

/**
 * Rows of the exhibitor categories / paper themes filter, marked as in PrgFiltroAdapter.
 */
public class ExpFiltroAdapter extends PrgFiltroAdapter {

    public ExpFiltroAdapter(Context context, ArrayList<String> lista, String posicaoSelecionada) {
        super(context, lista, posicaoSelecionada);
    }

}
