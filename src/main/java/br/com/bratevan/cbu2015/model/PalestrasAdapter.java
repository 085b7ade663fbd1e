/*
 * Binds a list of Programa items to rows of the pales_itens_palestras layout. getCount and getItem
 * read straight from the list given to the constructor, which the adapter holds by reference and
 * never edits, so callers who change that list must call notifyDataSetChanged themselves. getView
 * fills one row per item: it sizes the logo and sets the background, picks sub-item or main texts,
 * shows or hides the room and activity icons, and builds a day/month label.
 */
package br.com.bratevan.cbu2015.model;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.Programa;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PalestrasAdapter extends BaseAdapter {

    private ArrayList<Programa> listaPalestras;
    private LayoutInflater inflater;
    private Context context;

    public PalestrasAdapter(Context context, ArrayList<Programa> listaPalestras) {
        this.listaPalestras = listaPalestras;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return listaPalestras.size();
    }

    @Override
    public Object getItem(int position) {
        return listaPalestras.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Views handed back for reuse keep the previous item's sizes, colours and visibility,
        // which is why each branch below sets every property again rather than changing it in one
        // case only.
        if (view == null) {
            view = inflater.inflate(R.layout.pales_itens_palestras, parent, false);
        }

        Programa programa = (Programa) getItem(position);

        TextView tvTitulo = (TextView) view.findViewById(R.id.tvTituloPales);
        TextView tvSala = (TextView) view.findViewById(R.id.tvSalaPales);
        TextView tvAtividade = (TextView) view.findViewById(R.id.tvAtivPa);
        TextView tvHora = (TextView) view.findViewById(R.id.tvHorarioPales);
        TextView tvData = (TextView) view.findViewById(R.id.tvDiaPales);

        ImageView ivLocal = (ImageView) view.findViewById(R.id.ivIconeLocal);
        ImageView ivIconeAtiv = (ImageView) view.findViewById(R.id.ivIconeAtivPa);
        ImageView ivLogotipo = (ImageView) view.findViewById(R.id.ivLogotipoP);

        String hora,
                titulo,
                atividade;
        // An empty logo URL shrinks the image to zero width (18dp high) so an image left from a
        // recycled row is not visible, and the row turns white; otherwise the image is sized
        // 65x34dp, loaded by Picasso and the row gets the tinted background. applyDimension scales
        // dp by screen density, so 65dp at density 2.0 becomes 130 px, truncated by the int cast.
        if (programa.logotipo.equals("")) {
            ivLogotipo.getLayoutParams().width = 0;
            ivLogotipo.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                    context.getResources()
                            .getDisplayMetrics());
            view.setBackgroundColor(Color.WHITE);
        } else {
            ivLogotipo.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65,
                    context.getResources()
                            .getDisplayMetrics());
            ivLogotipo.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34,
                    context.getResources()
                            .getDisplayMetrics());
            Picasso.with(context)
                    .load(programa.logotipo)
                    .into(ivLogotipo);
            view.setBackgroundColor(Color.parseColor("#e5f1f5"));
        }
        // A non-empty subtitulo switches all three texts to the sub fields, while the activity
        // icon check below still tests the main atividade field.
        if (programa.subtitulo.length() > 0) {
            hora = programa.subhorario;
            titulo = programa.subtitulo;
            atividade = programa.subatividade;
        } else {
            hora = programa.horario;
            titulo = programa.titulo;
            atividade = programa.atividade;
        }
        tvTitulo.setText(titulo);
        tvHora.setText(hora);
        tvAtividade.setText(atividade);

        tvSala.setText(programa.sala);

        if (programa.atividade.length() > 0) {
            ivIconeAtiv.setVisibility(View.VISIBLE);
        } else {
            ivIconeAtiv.setVisibility(View.INVISIBLE);
        }

        // The first two characters of mesAno are parsed as the month, so they must be digits or
        // parseInt throws; a month below 10 is padded, so '07' parses to 7 and prints as dia/07,
        // while '11' prints as dia/11.
        int numeroMes=Integer.parseInt(programa.mesAno.substring(0,2));
        if (numeroMes<10){
            tvData.setText(programa.dia + "/0" + numeroMes);
        }else {
            tvData.setText(programa.dia + "/" + numeroMes);

        }

        // An empty room hides the pin icon with GONE, freeing its space, whereas the activity icon
        // above uses INVISIBLE and keeps its space.
        if (programa.sala.length() > 0) {
            ivLocal.setVisibility(View.VISIBLE);
        } else {
            ivLocal.setVisibility(View.GONE);
        }
        return view;
    }

}
