/*
 * Holds app-wide state in public fields of one shared instance: lists of menus, banners,
 * programme, exhibitors, sponsors, content and the like, plus selected positions and flags. Other
 * classes read and write them directly, with no locking; ControladorViewBanner, for one, reads
 * listaBanners.
 */
package br.com.bratevan.cbu2015.bean;

import android.widget.ImageButton;

import java.util.ArrayList;

public class MeuSingleton {
	
	public ArrayList<CustomInicio> listaTelaInicial;
	public ArrayList<MenuApp> listaMenu;
	public ArrayList<Satelite> listaSatelite, listaSateliteTabela;
	public ArrayList<Trabalho> listaTrabalhos, listTrabExibidos;
	public ArrayList<Gcm> listaGCM;
	public ArrayList<Banners> listaBanners;
	public ArrayList<Conteudo> listConteudo, listConteudoAP;
	public ArrayList<Programa> listProgramacaoTabela, listProgramacaoTotal, listSubPalestras, listProgsFiltradosOuBuscados;

	public ArrayList<Patrocinador> listPatrocinadores; 
	public ArrayList<Expositor> listExibidos, listExpositoresTotais;
	public ArrayList<String> listCategorias;
	public Expositor expositor;
	public Conteudo conteudo;
	public ImageButton botaoExpDetalhes;
	public String strDiaSolicitado;
	public String strDiaSolicitadoSatelite;
	public String tituloBarra;
	public String posicaoScrollPatrocinadores;
	public String posicaoProgSelecionado, posicaoExpoSelecionado, posicaoNoticiaSelecionada, posicaoTrabSelecionado, posicaoPalesSelecionado;
	public boolean deLoginParaGcmFrag, chamouMostrarActionSend;
	public String pushMsg, veioDeRequisicaoInicial;	
	
	/**
	 * Private, so the only instance is the one created in the static field.
	 */
	private MeuSingleton(){
	
	}
	
	/**
	 * Created eagerly when the class loads; the field is not final, so it can be reassigned.
	 */
	public static MeuSingleton instance = new MeuSingleton();

}
