package br.com.midatec.comunicator.dados;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * 
 * Essa classe representa uma Mensagem POP3, que pode ter tanto um conteúdo em html como em plain text,
 * além da lista de arquivos anexos.
 * 
 */
public class MensagemPOP3 extends Mensagem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String conteudoPlain;
	private String conteudoHtml;
	/**
	 * This list is separate from the inherited listaAnexos. Setting one does not change the other.
	 */
	private ArrayList<String> listaArquivosAnexos = new ArrayList<String>();
	
	/**
	 * Both content fields start null until set.
	 */
	public MensagemPOP3() {
	}

	public String getConteudoHtml() {
		return conteudoHtml;
	}

	public String getConteudoPlain() {
		return conteudoPlain;
	}

	public ArrayList<String> getListaArquivosAnexos() {
		return listaArquivosAnexos;
	}

	public void setConteudoHtml(String conteudoHtml) {
		this.conteudoHtml = conteudoHtml;
	}

	public void setConteudoPlain(String conteudoPlain) {
		this.conteudoPlain = conteudoPlain;
	}

	public void setListaArquivosAnexos(ArrayList<String> listaArquivosAnexos) {
		this.listaArquivosAnexos = listaArquivosAnexos;
	}

}
