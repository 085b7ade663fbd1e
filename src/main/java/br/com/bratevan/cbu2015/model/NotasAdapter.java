/*
 * Lists notes with a title and a reformatted date. Outside meuevento mode every row uses the plain
 * layout with no header. In meuevento mode, notes of type "Outras notas" use the plain layout with
 * a bold title. Other types use the alternate layout, which also shows nomeExpAtiv. In meuevento
 * mode rows also get a header with the type name. getView parses the stored date and time first,
 * then picks the layout and header.
 */
package br.com.bratevan.cbu2015.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.Nota;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NotasAdapter extends BaseAdapter {

    private Boolean meuevento;
    private List<Nota> listaNotas = new ArrayList<>();
    private Context contexto;
    private LayoutInflater inflater;

    public NotasAdapter(Context context, List<Nota> listaNotas, Boolean meuEvento) {
        this.contexto = context;
        this.listaNotas = listaNotas;
        inflater = LayoutInflater.from(context);
        this.meuevento = meuEvento;
    }

    @Override
    public int getCount() {
        return listaNotas.size();
    }

    @Override
    public Object getItem(int position) {
        return listaNotas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.nota_itens, viewGroup, false);
        }
        Nota nota = (Nota) getItem(position);

        LinearLayout secao = (LinearLayout) view.findViewById(R.id.section);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layoutNota);
        RelativeLayout layoutME = (RelativeLayout) view.findViewById(R.id.layoutNotaME);

        // data and hora are joined with a space and parsed with a month name in the device's
        // default locale. If parsing fails, the stack trace is printed and the row shows an empty
        // date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss",
                Locale.getDefault());
        Date newDate = null;
        try {
            newDate = dateFormat.parse(nota.data + " " + nota.hora);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The output uses '-' between hour and minute only as a marker for the replace below.
        dateFormat = new SimpleDateFormat("dd/MM/yyyy HH-mm",
                Locale.getDefault());
        String dataNovoFormato = "";
        if (newDate != null) {
            dataNovoFormato = dateFormat.format(newDate);
            // The date part uses slashes, so only the hour-minute hyphen is replaced; a time of
            // 14:30 ends as "14h30".
            dataNovoFormato = dataNovoFormato.replace("-", "h");
        }

        TextView titulo;
        TextView data;
        TextView nomeExpAtiv;
        // Each branch sets the visibility of both layouts because recycled rows can come from the
        // other mode or note type.
        if(!meuevento) {
            secao.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
            layoutME.setVisibility(View.GONE);
            titulo = (TextView) view.findViewById(R.id.tvTituloNota);
            data = (TextView) view.findViewById(R.id.tvDataNota);
            titulo.setText(nota.titulo);
            data.setText(dataNovoFormato);
        } else {
            if(nota.tipo.equals("Outras notas")) {
                layout.setVisibility(View.VISIBLE);
                layoutME.setVisibility(View.GONE);
                titulo = (TextView) view.findViewById(R.id.tvTituloNota);
                data = (TextView) view.findViewById(R.id.tvDataNota);
                titulo.setText(nota.titulo);
                titulo.setTypeface(null, Typeface.BOLD);
                data.setText(dataNovoFormato);
            } else {
                layout.setVisibility(View.GONE);
                layoutME.setVisibility(View.VISIBLE);
                titulo = (TextView) view.findViewById(R.id.tvTituloNotaME);
                data = (TextView) view.findViewById(R.id.tvDataNotaME);
                nomeExpAtiv = (TextView) view.findViewById(R.id.tvNomeExpAtiv);
                titulo.setText(nota.titulo);
                data.setText(dataNovoFormato);
                nomeExpAtiv.setText(nota.nomeExpAtiv);
            }
            String tipo = listaNotas.get(position).tipo;
            // A header appears on the first row and wherever tipo differs from the row above. This
            // assumes the list is grouped by tipo.
            if(position == 0) {
                secao.setVisibility(View.VISIBLE);
                setSection(secao, tipo);
            } else {
                String preLabel = ((Nota) getItem(position - 1)).tipo;
                if(!tipo.equals(preLabel)) {
                    secao.setVisibility(View.VISIBLE);
                    setSection(secao, tipo);
                } else {
                    secao.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }

    /**
     * Replaces the header with the label, its first letter upper-cased and the rest unchanged,
     * e.g. "atividades" becomes "Atividades". The label must be non-empty, since substring(0, 1)
     * throws StringIndexOutOfBoundsException on "".
     */
    private void setSection(LinearLayout secao, String label) {
        TextView text = new TextView(contexto);
        text.setTextColor(Color.WHITE);
        text.setText(label.substring(0, 1).toUpperCase() + label.substring(1));
        text.setTextSize(18);
        text.setPadding(15, 0, 0, 0);
        secao.removeAllViews();
        secao.addView(text);
    }

}
