/*
 * Adapts the event programme to a list with two row kinds and also runs the category and text
 * filters over it. listaProgramacao is the list shown; programacaoTodas holds the full set taken
 * from MeuSingleton.instance.listProgramacaoTabela, and programacaoExibidos keeps the result of
 * the last category filter so a text search can narrow it. pesquisar runs filtrarCategoria first
 * and then filters that result by text, and both publish the shown list to MeuSingleton and call
 * notifyDataSetChanged. getView builds rows grouped under time headers, with layouts chosen by row
 * type and the acontAgora flag, and highlights rows saved as reminders in SharedPreferences.
 */
package br.com.bratevan.cbu2015.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.bratevan.cbu2015.R;
import br.com.bratevan.cbu2015.bean.MeuSingleton;
import br.com.bratevan.cbu2015.bean.Programa;

import com.squareup.picasso.Picasso;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProgramaAdapter extends BaseAdapter {
    private ArrayList<Programa> listaProgramacao, programacaoExibidos;
    private LayoutInflater inflater;
    private Boolean acontAgora;
    private Context contexto;
    /**
     * Copied at construction when the singleton list exists; filtrarCategoria may later replace it
     * with the singleton list itself, after which both names point to one object.
     */
    private ArrayList<Programa> programacaoTodas = new ArrayList<Programa>();   //Utilizada para guardar todos os elementos da programacao
    //list, para ser possível filtrar e
    //obter novo array para exibir atualizado
    public ProgramaAdapter(Context context, ArrayList<Programa> listaProgramacao, Boolean acontAgora) {
        if (MeuSingleton.instance.listProgramacaoTabela != null) {
            programacaoTodas.addAll(MeuSingleton.instance.listProgramacaoTabela);
        }
        contexto = context;
        this.acontAgora = acontAgora;  //Se true: horário será destacado
        this.listaProgramacao = listaProgramacao;
        this.inflater = LayoutInflater.from(context); //From para gerar o layout personalizado
        programacaoExibidos = new ArrayList();
    }

    @Override
    public int getCount() {
        return this.listaProgramacao.size(); // quantidade de objetos na lista
    }

    @Override
    public Object getItem(int i) {
        return this.listaProgramacao.get(i); //pega um item específico da lista
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public int getViewTypeCount() {
        // Two view types make the ListView recycle a view only for rows of the same type, so a
        // reused view in getView always has the layout inflated for that type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only a tipo equal to 'tipo1' gives type 0; every other value, including 'tipo3', gives
        // type 1.
        return listaProgramacao.get(position).tipo.equals("tipo1") ? 0 : 1;
    }

    /**
     * Clears the held list before copying, so novaLista must be a different list object; passing
     * the held list itself would leave it empty.
     */
    public void atualizaAdapter(List<Programa> novaLista) {
        listaProgramacao.clear();
        listaProgramacao.addAll(novaLista);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Programa programacao = (Programa) getItem(position);  //carrega o vetor sempre que a tela for sendo desenhada
        int typecell = getItemViewType(position);
        // acontAgora is fixed for the adapter's life, so a recycled view always matches the layout
        // this branch would choose for its type.
        if (view == null) {
            if (typecell == 0) {
                if (!acontAgora) {
                    view = inflater.inflate(R.layout.prg_item_tipo1, parent, false);
                } else {
                    view = inflater.inflate(R.layout.prg_item_tipo1_agora, parent, false);
                }
            } else {
                if (!acontAgora) {
                    view = inflater.inflate(R.layout.prg_item, parent, false);
                } else {
                    view = inflater.inflate(R.layout.prg_item_agora, parent, false);
                }
            }
        }

        TextView tvTitulo = (TextView) view.findViewById(R.id.tvDia);
        TextView tvHorario = (TextView) view.findViewById(R.id.tvHorarioSatelite);
        tvTitulo.setText(programacao.titulo);
        tvHorario.setText(programacao.horario);

        LinearLayout secao;
        // Type 1 rows carry room, activity, logo and reminder state; type 0 rows only show title
        // and time and are disabled.
        if (typecell == 1) {
            secao = (LinearLayout) view.findViewById(R.id.sectionPrgPrincipal);
            view.setEnabled(true);

            TextView tvSala = (TextView) view.findViewById(R.id.tvSalaPrg);
            tvSala.setText(programacao.sala);

            ImageView ivIconeSala = (ImageView) view.findViewById(R.id.ivIconeLocal);
            if (programacao.sala.length() == 0) {
                ivIconeSala.setVisibility(View.INVISIBLE);
            } else {
                ivIconeSala.setVisibility(View.VISIBLE);
            }

            TextView tvAtividade = (TextView) view.findViewById(R.id.tvAtivPrg);
            tvAtividade.setText(programacao.atividade);

            ImageView ivLogotipo = (ImageView) view.findViewById(R.id.ivLogotipo);
            // Zero width with 18dp height hides an image left from a recycled row when there is no
            // logo; otherwise the image is sized 65x34dp and loaded by Picasso. The row background
            // is set further down, together with the reminder state.
            if (programacao.logotipo.equals("")) {
                ivLogotipo.getLayoutParams().width = 0;
                ivLogotipo.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                        contexto.getResources()
                                .getDisplayMetrics());

            } else {
                ivLogotipo.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65,
                        contexto.getResources()
                                .getDisplayMetrics());
                ivLogotipo.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34,
                        contexto.getResources()
                                .getDisplayMetrics());
                Picasso.with(contexto)
                        .load(programacao.logotipo)
                        .into(ivLogotipo);
            }


            ImageView ivLembrar = (ImageView) view.findViewById(R.id.ivLembrarPrg);
            RelativeLayout layoutPrg = (RelativeLayout) view.findViewById(R.id.layoutLinhaPrg);
            ImageView ivSetaLinha = (ImageView) view.findViewById(R.id.ivSetaLinha);

            if (programacao.tipo.equals("tipo3")) {  //Se for tipo3, a tela detalhes nao abre
                view.setEnabled(false);
                layoutPrg.setBackgroundResource(R.color.branco);
                ivSetaLinha.setVisibility(View.INVISIBLE);
                ivLembrar.setVisibility(View.GONE);
                secao.bringToFront();
            } else {
                // Background resource 0 clears the white background set for tipo3 rows, needed
                // because a recycled view may come from one of them.
                layoutPrg.setBackgroundResource(0);
                ivSetaLinha.setVisibility(View.VISIBLE);
                view.setEnabled(true);

                SharedPreferences preferenciasPrg = contexto.getSharedPreferences("app_cbu2015_cb", contexto.MODE_PRIVATE);
                //Verifica se qualquer um pertencente ao cardview esta checado, nesse caso ficara com a cor de Lembrado
                boolean checkPrg = preferenciasPrg.getBoolean(("CheckBoxValorPrg" + programacao.id), false);
                // When the row has a subtitulo and its own flag is unset, the flag of each
                // programme in listProgramacaoTotal with the same titulo is read in turn, stopping
                // at the first true one, so marking any entry that shares the title highlights
                // this row.
                if (programacao.subtitulo.length() > 0 && checkPrg == false) {
                    for (Programa prog : MeuSingleton.instance.listProgramacaoTotal) {
                        if (prog.titulo.equals(programacao.titulo)) {
                            checkPrg = preferenciasPrg.getBoolean(("CheckBoxValorPrg" + prog.id), false);
                            if (checkPrg == true) {
                                break;
                            }
                        }
                    }
                }

                // Reminder rows get the warm highlight and the reminder icon; other rows fall back
                // to white or the tinted background depending on whether a logo exists.
                if (checkPrg == true) {
                    ivLembrar.setVisibility(View.VISIBLE);
                    view.setBackgroundColor(Color.parseColor("#FFF3D6"));
                } else {
                    ivLembrar.setVisibility(View.GONE);
                    if (programacao.logotipo.equals("")) {
                        view.setBackgroundColor(Color.WHITE);
                    } else {
                        view.setBackgroundColor(Color.parseColor("#e5f1f5"));
                    }
                }
            }
        } else {
            view.setEnabled(false);
            secao = (LinearLayout) view.findViewById(R.id.sectionPrgTipo1);
        }

        // Cabeçalho de seção só aparece quando o horário muda em relação ao item anterior
        String programaHorario = listaProgramacao.get(position).horario;
        // The first row compares against an empty string, so it shows its header unless its own
        // horario is empty; for horarios 08:00, 08:00, 09:00 only rows 0 and 2 show a header.
        String preProgramaHorario = "";
        if (position > 0) {
            preProgramaHorario = listaProgramacao.get(position - 1).horario;
        }
        if (position + 1 <= listaProgramacao.size() - 1) {
            if (!programaHorario.equals(preProgramaHorario)) {
                secao.setVisibility(View.VISIBLE);

            } else {
                secao.setVisibility(View.GONE);
            }
        } else {
            if (!programaHorario.equals(preProgramaHorario)) {
                secao.setVisibility(View.VISIBLE);
            } else {
                secao.setVisibility(View.GONE);
            }

        }

        return view;
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks and the regex removes
     * the marks, so 'Sessão' becomes 'Sessao'.
     */
    public static String removerAcentos(String str) {
        str = Normalizer.normalize(str, Normalizer.Form.NFD);
        str = str.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return str;
    }

    /**
     * Returns true when at least one item remains. The query and each item's title, activity and
     * room are stripped of accents and lower-cased with the default locale, so 'sessao' matches
     * 'Sessão'; an item is added once, by the first field that contains the query. An empty query
     * restores the whole category result.
     */
    public boolean pesquisar(String charText, String atividade, String local) {
        filtrarCategoria(atividade, local);
        charText = removerAcentos(charText).toLowerCase(Locale.getDefault());
        listaProgramacao.clear();
        if (charText.length() == 0) {
            listaProgramacao.addAll(programacaoExibidos);
        } else {
            for (Programa obj : programacaoExibidos) {
                String titulo = removerAcentos(obj.titulo);
                String atiPalestra = removerAcentos(obj.atividade);
                String localPalestra = removerAcentos(obj.sala);
                if (titulo.toLowerCase(Locale.getDefault()).contains(charText)) {
                    listaProgramacao.add(obj);
                } else if (atiPalestra.toLowerCase(Locale.getDefault()).contains(charText)) {
                    listaProgramacao.add(obj);
                } else if (localPalestra.toLowerCase(Locale.getDefault()).contains(charText)) {
                    listaProgramacao.add(obj);
                }
            }
        }
        // The singleton receives the same list object, so later clears and additions here also
        // change what it holds.
        MeuSingleton.instance.listProgsFiltradosOuBuscados = listaProgramacao;
        this.notifyDataSetChanged();
        return listaProgramacao.size() != 0 ? true : false;

    }

    public void filtrarCategoria(String atividade, String local) {
        listaProgramacao.clear();
        programacaoExibidos.clear();

        // A non-empty singleton table replaces programacaoTodas by reference; if it is empty, the
        // copy taken at construction is kept.
        if (MeuSingleton.instance.listProgramacaoTabela.size() != 0) {
            programacaoTodas = MeuSingleton.instance.listProgramacaoTabela;
        }

        // Items are narrowed only when neither value is 'Todas', and the two passes keep items
        // whose atividade and sala both match; if either value is 'Todas', every item is kept.
        if (!atividade.equals("Todas") && !local.equals("Todas")) {
            ArrayList<Programa> programacaoApoio = new ArrayList<>();
            for (Programa obj : programacaoTodas) {
                if (obj.atividade.equals(atividade)) {
                    programacaoApoio.add(obj);
                }
            }
            for (Programa objP : programacaoApoio) {
                if (objP.sala.equals(local)) {
                    listaProgramacao.add(objP);
                }
            }

        } else {
            listaProgramacao.addAll(programacaoTodas);
        }
        MeuSingleton.instance.listProgsFiltradosOuBuscados = listaProgramacao;
        // programacaoExibidos keeps its own copy of the filtered items, so pesquisar can clear
        // listaProgramacao and rebuild from it.
        programacaoExibidos.addAll(listaProgramacao);
        this.notifyDataSetChanged();

        // Writes the full set back to the singleton, so the next filter call starts from the same
        // list.
        MeuSingleton.instance.listProgramacaoTabela = programacaoTodas;
    }

}
