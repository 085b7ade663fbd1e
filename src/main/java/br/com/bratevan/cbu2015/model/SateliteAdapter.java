/*
 * Shows satellite sessions as rows with room, time, logo and a reminder highlight, reading from a
 * list held by reference. getView reads reminder flags from the same preferences file as
 * ProgramaAdapter, under CheckBoxValorSatelite keys, and also scans
 * MeuSingleton.instance.listaSatelite so that a flag on any satellite with the same titulo
 * highlights this row. atualizaAdapter swaps the list contents and triggers a redraw.
 */
package br.com.bratevan.cbu2015.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.bean.Satelite;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SateliteAdapter extends BaseAdapter {
    private ArrayList<Satelite> lista;
    private Context contexto;
    private LayoutInflater inflater;
    private Boolean acontAgora;

    public SateliteAdapter(Context context, ArrayList<Satelite> listaSatelite){
        this.contexto = context;
        this.lista = listaSatelite;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public Object getItem(int i) {
        return lista.get(i); //pega um item específico da lista
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Satelite satelite = (Satelite) getItem(position);
        if (view == null) {
            view = inflater.inflate(R.layout.satelite_item, parent, false);
        }

        TextView tvSala = (TextView) view.findViewById(R.id.tvSalaSatelite);
        TextView tvHorario = (TextView) view.findViewById(R.id.tvHorarioSatelite);
        // The label always carries the 'Sala: ' prefix, even when sala is empty.
        String strsala = "Sala: " + satelite.sala;
        tvSala.setText(strsala);
        tvHorario.setText(satelite.horario);

        ImageView ivLogotipo= (ImageView) view.findViewById(R.id.ivLogoSatelite);
        // An empty logo sets a transparent colour resource so a recycled row does not keep the
        // previous logo; otherwise Picasso loads the URL into the view.
        if(satelite.logo.equals("")){
            ivLogotipo.setImageResource(R.color.transparente);
        }else{
            if(satelite.logo.equals("")){
                ivLogotipo.setImageResource(R.color.transparente);
            }else {
                Picasso.with(contexto)
                        .load(satelite.logo)
                        .into(ivLogotipo);
            }
        }
        ImageView ivLembrar= (ImageView) view.findViewById(R.id.ivLembrarSatelite);

        SharedPreferences preferencias = contexto.getSharedPreferences("app_cbu2015_cb", contexto.MODE_PRIVATE);

        //Verifica se um deles foi selecionado
        boolean checkSat=preferencias.getBoolean(("CheckBoxValorSatelite"+satelite.id),false);
        // If this item's own CheckBoxValorSatelite flag is unset, each satellite with the same
        // titulo is checked under its own CheckBoxValorSatelite key. The loop stops at the first true flag.
        if(checkSat==false){
        for (Satelite sat : MeuSingleton.instance.listaSatelite) {
            if (sat.titulo.equals(satelite.titulo)) {
                checkSat = preferencias.getBoolean(("CheckBoxValorSatelite" + sat.id), false);
                if (checkSat == true) {
                    break;
                }
            }
        }
        }
        // Both branches set the background and icon visibility because views are reused across
        // rows with different reminder states.
        if(checkSat==true){
            ivLembrar.setVisibility(View.VISIBLE);
            view.setBackgroundColor(Color.parseColor("#FFF3D6"));
        }else{
            ivLembrar.setVisibility(View.GONE);
            view.setBackgroundColor(Color.WHITE);
        }

        return view;
    }

    /**
     * Clears the held list before copying, so novaLista must not be that same list object.
     */
    public void atualizaAdapter(List<Satelite> novaLista){
        lista.clear();
        lista.addAll(novaLista);
        notifyDataSetChanged();

    }
}
