/*
 * Each row shows a speaker's name, the company (hidden when empty) and, when carregarImagem is
 * set, a photo loaded by Picasso only while the device has a network connection. Headers compare
 * each row's tipopales with the rows above and below. A run of two or more rows gets a pluralised
 * Portuguese label, while a single-row run keeps the singular. On the first row only Coordenador
 * is pluralised. isOnline is static and checks the active network through ConnectivityManager.
 */
package br.com.bratevan.cbu2015.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.Programa;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Speaker rows for a program. When not all speakers are listed, rows are grouped under a header
 * per speaker type.
 */
public class PalestrantesAdapter extends BaseAdapter {

    private Context contexto;
    private LayoutInflater inflater;
    private ArrayList<Programa> listaPrgPalestrantes;
    private Boolean todosPalestrantes;
    private Boolean carregarImagem;

    public PalestrantesAdapter(Context context, ArrayList<Programa> listaPrgPalestrantes, Boolean todosPalestrantes, Boolean carregarImagem) {
        this.contexto = context;
        this.listaPrgPalestrantes = listaPrgPalestrantes;
        this.todosPalestrantes = todosPalestrantes;
        this.carregarImagem = carregarImagem;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listaPrgPalestrantes.size();
    }

    @Override
    public Object getItem(int position) {
        return listaPrgPalestrantes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = inflater.inflate(R.layout.item_pales, viewGroup, false);
        }
        Programa prgPalestrante = (Programa) getItem(position);
        TextView nome = (TextView) view.findViewById(R.id.tvNomePalesPrg);
        TextView empresa = (TextView) view.findViewById(R.id.tvEmpresaPalesPrg);
        ImageView imageView = (ImageView) view.findViewById(R.id.imagemPalesPrg);

        nome.setText(prgPalestrante.nomePales);
        empresa.setText(prgPalestrante.empresa);
        // The background is forced to white on every call so recycled rows keep no earlier colour.
        view.setBackgroundColor(Color.WHITE);

        if(prgPalestrante.empresa.equals("")) {
            empresa.setVisibility(View.GONE);
        } else {
            empresa.setVisibility(View.VISIBLE);
        }

        // Carregando imagem
        if (carregarImagem) {
            // An empty photo shows a placeholder drawable. When offline the image is cleared
            // instead of requested.
            if (prgPalestrante.foto.equals("")) {
                imageView.setImageResource(R.drawable.botao_expo_nome);
            } else if (isOnline(contexto)) {
                Picasso.with(contexto).load(prgPalestrante.foto).into(imageView);
            } else {
                imageView.setImageDrawable(null);
            }
        }

        //Secao por tipo de palestrantes
        LinearLayout secao = (LinearLayout) view.findViewById(R.id.sectionPrg);
        if(!todosPalestrantes) {
            String tipoPal = listaPrgPalestrantes.get(position).tipopales;
            if (position == 0) {
                secao.setVisibility(View.VISIBLE);
                // Only Coordenador is pluralised here. A first row of type "Palestrante" shows
                // "Palestrante" even if the next row has the same type.
                if (tipoPal.equals("Coordenador") || tipoPal.equals("coordenador")) {
                    tipoPal = "Coordenadores";
                }
                setSection(secao, tipoPal);

            } else {
                String preLabel = listaPrgPalestrantes.get(position - 1).tipopales;

                // True when a next row exists, i.e. position < size - 1; the last row goes to the
                // else branch and is compared only with the row above.
                if(position+1 <= listaPrgPalestrantes.size()-1) {
                    String posLabel = listaPrgPalestrantes.get(position+1).tipopales;
                    // Worked case: types [Moderador, Palestrante, Palestrante]. Row 1 differs from
                    // the row above and matches the row below, so it shows "Palestrantes". Row 2
                    // is last and equals the row above, so its section is hidden.
                    if (posLabel.equals(tipoPal)) {
                        if (!tipoPal.equals(preLabel)) {
                            secao.setVisibility(View.VISIBLE);

                            // The capitalised and lower-case spellings both map to the plural. Any
                            // other type passes through unchanged, and setSection only capitalises
                            // its first letter.
                            if (tipoPal.equals("Palestrante") || tipoPal.equals("palestrante")) {
                                tipoPal = "Palestrantes";
                            }else if (tipoPal.equals("Redator") || tipoPal.equals("redator")){
                                tipoPal = "Redatores";
                            }else if (tipoPal.equals("Conferencista") || tipoPal.equals("conferencista")) {
                                tipoPal = "Conferencistas";
                            } else if (tipoPal.equals("Moderador") || tipoPal.equals("moderador")) {
                                tipoPal = "Moderadores";
                            } else if (tipoPal.equals("Coordenador") || tipoPal.equals("coordenador")) {
                                tipoPal = "Coordenadores";
                            } else if (tipoPal.equals("Debatedor") || tipoPal.equals("debatedor")) {
                                tipoPal = "Debatedores";
                            } else if (tipoPal.equals("Painelista") || tipoPal.equals("painelista")) {
                                tipoPal = "Painelistas";
                            }
                            setSection(secao, tipoPal);

                        } else {
                            secao.setVisibility(View.GONE);
                        }
                    } else if (!tipoPal.equals(preLabel)) {
                        // A type with a single member: its header, not pluralised.
                        secao.setVisibility(View.VISIBLE);
                        setSection(secao, tipoPal);
                    } else {
                        secao.setVisibility(View.GONE);
                    }
                } else {
                    if (!tipoPal.equals(preLabel)) {
                        secao.setVisibility(View.VISIBLE);
                        setSection(secao, tipoPal);
                    } else{
                        secao.setVisibility(View.GONE);
                    }
                }
            }
        }
        return view;
    }

    private void setSection(LinearLayout secao, String label) {
        TextView text = new TextView(contexto);
        text.setTextColor(Color.WHITE);
        text.setTypeface(null, Typeface.BOLD);
        // An empty label leaves the header blank instead of failing on substring.
        if (label.length() > 0) {
            text.setText(label.substring(0, 1).toUpperCase() + label.substring(1));
        }
        text.setTextSize(18);
        text.setPadding(15, 0, 0, 0);
        secao.removeAllViews();
        secao.addView(text);
    }

    /**
     * Returns true while connected or still connecting. A null active network, meaning no
     * connection, gives false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

}
