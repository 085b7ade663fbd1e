/*
 * Shows exhibitors in a list. Each row has the company name, a stand label, an optional logo
 * loaded through Picasso, a highlighted background for exhibitors marked in shared preferences,
 * and a letter header. Rows are read from the list passed to the constructor, and that same list
 * is rewritten in place. filtrarCategoria refills it from a snapshot of MeuSingleton's full
 * exhibitor list taken at construction. pesquisar first calls filtrarCategoria, then narrows the
 * result by accent-free text. Both publish the shown list to MeuSingleton.instance.listExibidos
 * and call notifyDataSetChanged.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.Expositor;
import br.com.bratevan.cbu2015.bean.MeuSingleton;

import com.squareup.picasso.Picasso;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;

public class ExpositorAdapter extends BaseAdapter {

    private Context contexto;
    private LayoutInflater inflater;
    private ArrayList<Expositor> expositores;
    /**
     * Set while a non-empty search is active; setSection then hides the letter headers instead of
     * showing them.
     */
    private Boolean pesquisando = false;
    private Boolean carregarImagem;
    private Boolean meuevento;
    /**
     * Result of the last category filter, kept so a search can narrow from it and an empty query
     * can restore it.
     */
    private ArrayList<Expositor> expositoresExibidos;
    /**
     * Copy of the singleton's total list taken in the constructor; every category filter and
     * search starts from this copy rather than from the list currently shown.
     */
    private ArrayList<Expositor> expositoresTodos = new ArrayList<>();

    public ExpositorAdapter(Context context, ArrayList<Expositor> expositores, Boolean carregarImagem, Boolean meuEvento) {
        if (MeuSingleton.instance.listExpositoresTotais != null) {
            expositoresTodos.addAll(MeuSingleton.instance.listExpositoresTotais);
        }
        this.contexto = context;
        // Kept by reference, so the caller's list is the one cleared and refilled by
        // filtrarCategoria and pesquisar.
        this.expositores = expositores;
        inflater = LayoutInflater.from(context);
        this.expositoresExibidos = new ArrayList<>();
        this.carregarImagem = carregarImagem;
        this.meuevento = meuEvento;
    }

    @Override
    public int getCount() {
        return expositores.size();
    }

    @Override
    public Object getItem(int position) {
        return expositores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // A recycled row may arrive here, which is why the stand visibility, background and
        // section are set on every path below.
        if (view == null) {
            view = inflater.inflate(R.layout.item_exp, viewGroup, false);
        }
        Expositor expositor = (Expositor) getItem(position);
        TextView nomeExpositor = (TextView) view.findViewById(R.id.item_tvNomeExp);

        TextView estande = (TextView) view.findViewById(R.id.tvEstandeExp);
        ImageView imageView = (ImageView) view.findViewById(R.id.imagemLogoExp);

        nomeExpositor.setText(expositor.empresa);
        // An empty stand uses INVISIBLE rather than GONE, so the row keeps the label's space.
        if (!expositor.estande.equals("")) {
            String est =  "Estande " + expositor.estande;
            estande.setText(est);
            estande.setVisibility(View.VISIBLE);
        } else {
            estande.setVisibility(View.INVISIBLE);
        }
        if (carregarImagem) {
            if (!expositor.logo.equals("")) {
                Picasso.with(contexto).load(expositor.logo).into(imageView);
            } else if (expositor.logo.equals("")) {
                imageView.setImageResource(R.color.transparente);
            }
        }

        // Check box de favorito amarelo
        if(!meuevento) {
            SharedPreferences preferences = contexto.getSharedPreferences("app_cbu2015_cb", Context.MODE_PRIVATE);
            // The favourite flag is stored per exhibitor id, e.g. key "CheckBoxValorExp" + id; a
            // missing key counts as not marked.
            boolean checkBoxValor = preferences.getBoolean("CheckBoxValorExp" + expositor.id, false);
            if (checkBoxValor) {
                view.setBackgroundColor(Color.parseColor("#FFF3D6"));
            } else {
                view.setBackgroundColor(Color.WHITE);
            }
        } else {
            // In meuevento mode rows are white whatever the favourite flag says.
            view.setBackgroundColor(Color.WHITE);
        }

        // Section por letra
        LinearLayout secao = (LinearLayout) view.findViewById(R.id.section);
        if(!expositores.get(position).empresa.equals("")) {
            if(!meuevento) {
                String exp = expositores.get(position).empresa;

                // Only the upper-cased first character is compared, and accents are not removed
                // here, so 'Á' and 'A' count as different letters.
                char firstChar = exp.toUpperCase().charAt(0);
                if (position == 0) {
                    setSection(secao, exp);
                } else {
                    String preLabel = ((Expositor) getItem(position - 1)).empresa;
                    // An empty previous name gives no header, which also avoids calling charAt(0)
                    // on an empty string.
                    if (!preLabel.equals("") && firstChar != preLabel.toUpperCase().charAt(0)) {
                        setSection(secao, exp);
                    } else {
                        secao.setVisibility(View.GONE);
                    }
                }
            } else {
                secao.setVisibility(View.GONE);
            }
        } else {
            // An empty company name cannot supply a letter, so the section is shown without being
            // rebuilt.
            if(!meuevento) {
                secao.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    /**
     * Builds a fresh one-letter TextView and replaces the section's children. The label must be
     * non-empty, which getView checks before calling.
     */
    private void setSection(LinearLayout secao, String label) {
        TextView text = new TextView(contexto);
        text.setTextColor(Color.WHITE);
        text.setText(label.substring(0, 1).toUpperCase());
        text.setTextSize(20);
        text.setPadding(15, 0, 0, 0);
        if (pesquisando) {
            secao.setVisibility(View.GONE);
        }else{
            secao.setVisibility(View.VISIBLE);
        }
        secao.removeAllViews();
        secao.addView(text);
    }

    /**
     * Decomposes to NFD and strips combining marks, so "São" becomes "Sao". It is applied to both
     * the query and the company names, so matching ignores accents.
     */
    public static String removerAcentos(String string) {
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Returns false when nothing matches. The category filter runs first, so each search narrows
     * the current category's list, not the previous search result. A row matches on its
     * accent-free lower-case name or on "Estande " + stand; e.g. query "estande 12" matches stands
     * "12" and "120".
     */
    public boolean pesquisar(String charText, String categoria) {
        pesquisando = true;

        //Filtrando a categoria
        filtrarCategoria(categoria);

        charText = removerAcentos(charText).toLowerCase(Locale.getDefault());
        expositores.clear();

        if (charText.length() == 0) {
            expositores.addAll(expositoresExibidos);
            // An empty query restores the category list and re-enables the section headers.
            pesquisando = false;
        } else {
            for (Expositor ex : expositoresExibidos) {
                //Pesquisando pelo nome do expositor
                String empresa = removerAcentos(ex.empresa);
                if (empresa.toLowerCase(Locale.getDefault()).contains(charText)) {
                    expositores.add(ex);
                }

                //Pesquisando pelo estande do expositor
                String str = "Estande " + ex.estande;
                if (!ex.estande.equals("")) {
                    if(str.toLowerCase(Locale.getDefault()).contains(charText)) {
                        // Skips exhibitors already added by the name match, so no row appears
                        // twice.
                        if (!expositores.contains(ex)) {
                            expositores.add(ex);
                        }
                    }
                }
            }
        }

        notifyDataSetChanged();

        boolean resultado = true;
        if (expositores.size() == 0) {
            resultado = false;
        }
        // Publishes the same list instance the adapter displays.
        MeuSingleton.instance.listExibidos = expositores;
        return resultado;
    }

    public void filtrarCategoria(String categoria) {
        expositores.clear();
        expositoresExibidos.clear();
        if (categoria.equals("Todos")) {
            expositores.addAll(expositoresTodos);
        } else {
            for (Expositor ex : expositoresTodos) {
                // Categories are '|'-separated, as AtividadePrincipal splits them to build the list.
                String[] categoriasExp = ex.produtos.split("[|]");
                for (String categoriaExp : categoriasExp) {
                    if (categoriaExp.equals(categoria)) {
                        expositores.add(ex);
                    }
                }
            }
        }
        expositoresExibidos.addAll(expositores);
        MeuSingleton.instance.listExibidos = expositoresExibidos;
        notifyDataSetChanged();

        // Points the singleton's total list at this adapter's snapshot.
        MeuSingleton.instance.listExpositoresTotais = expositoresTodos;
    }

}
