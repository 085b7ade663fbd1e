/*
 * Lists papers with title and authors and filters them by theme and by free text. trabalhosTodos
 * holds the full set copied from MeuSingleton.instance.listaTrabalhos at construction.
 * filtrarCategoria copies the theme's matches into both the shown list and trabalhosExibir, and
 * pesquisar re-runs that filter before narrowing trabalhosExibir by text. Both publish their
 * result to MeuSingleton.instance.listTrabExibidos and notify the view.
 */
package br.com.bratevan.cbu2015.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.bean.Trabalho;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;

public class TrabalhoAdapter extends BaseAdapter {
    private ArrayList<Trabalho> lista;
    private LayoutInflater inflater;
    private ArrayList<Trabalho> trabalhosExibir;
    private ArrayList<Trabalho> trabalhosTodos = new ArrayList<Trabalho>();

    public TrabalhoAdapter(Context context, ArrayList<Trabalho> lista) {
        if (MeuSingleton.instance.listaTrabalhos != null) {
            trabalhosTodos.addAll(MeuSingleton.instance.listaTrabalhos);
        }
        this.lista = lista;
        this.inflater = LayoutInflater.from(context);
        trabalhosExibir = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return lista.size(); // quantidade de objetos na lista
    }

    @Override
    public Object getItem(int position) {
        return lista.get(position); //pega um item específico da lista
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.trabalhos_item, parent, false);
        }

        Trabalho trabalho = (Trabalho) getItem(position);

        TextView tvTitulo = (TextView) view.findViewById(R.id.tvDia);
        TextView tvAutores = (TextView) view.findViewById(R.id.tvAutores);

        tvTitulo.setText(trabalho.titulo);
        tvAutores.setText(trabalho.autores);

        return view;
    }

    /**
     * NFD splits accented characters and the regex drops the combining marks, so 'Análise' becomes
     * 'Analise'.
     */
    public static String removerAcentos(String str) {
        str = Normalizer.normalize(str, Normalizer.Form.NFD);
        str = str.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return str;
    }

    /**
     * Returns false only when no paper remains. Accents and case are removed from the query and
     * from each title and author list before the contains test; a paper that matches both fields
     * is added once.
     */
    public boolean pesquisar(String charText, String tema) {
        filtrarCategoria(tema);
        charText = removerAcentos(charText).toLowerCase(Locale.getDefault());
        lista.clear();
        if (charText.length() == 0) {
            lista.addAll(trabalhosExibir);
        } else {
            for (Trabalho obj : trabalhosExibir) {
                String titulo = removerAcentos(obj.titulo);
                String autores = removerAcentos(obj.autores);
                if (titulo.toLowerCase(Locale.getDefault()).contains(charText)) {
                    lista.add(obj);
                } else if (autores.toLowerCase(Locale.getDefault()).contains(charText)) {
                    lista.add(obj);
                }
            }
        }
        this.notifyDataSetChanged();
        boolean resultado=true;
        // The singleton gets the shown list object itself, replacing the trabalhosExibir reference
        // that filtrarCategoria stored there.
        MeuSingleton.instance.listTrabExibidos = lista;

        if (lista.size() == 0) {
            resultado = false;
        }
        return resultado;

    }

    public void filtrarCategoria(String tema) {
        lista.clear();
        trabalhosExibir.clear();

        if (tema.equals("Todos")) {
            this.lista.addAll(trabalhosTodos);

        } else {

            for (Trabalho trabalho : trabalhosTodos) {
                if (trabalho.tema.equals(tema)) {
                    this.lista.add(trabalho);
                }
            }
        }
        trabalhosExibir.addAll(lista);
        MeuSingleton.instance.listTrabExibidos = trabalhosExibir;
        this.notifyDataSetChanged();
        // Writes the full set back, so the singleton and this adapter share one list object.
        MeuSingleton.instance.listaTrabalhos = trabalhosTodos;
    }
}
