/*
 * Holds one email's data as a serializable bean filled through setters: subject, sender,
 * recipient, date, id, attachment paths, read and answered flags, and the underlying javax.mail
 * Message. EmailAdapter reads the subject, sender, date and the two flags to fill each list row.
 */
package br.com.midatec.comunicator.dados;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;

/*
 * 
 * Essa classe representa um objeto Mensagem, ou um email, a ser lido ou enviado.
 * 
 */
public class Mensagem implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private Message message;
	
	private String id;
	private String assunto;
	private String destinatario;
	private String remetente;
	private String data;
	private List<String> listaAnexos = new ArrayList<String>();
	private boolean naoLida;
	private boolean possuiAnexo;
	private boolean respondido;
	
	
	public String getAssunto() {
		return assunto;
	}

	public String getData() {
		return data;
	}

	public String getDestinatario() {
		return destinatario;
	}

	public String getId() {
		return id;
	}

	/**
	 * The cast works only while listaAnexos is an ArrayList, as its initializer makes it; if
	 * setListaAnexos is given another List type, this throws ClassCastException.
	 */
	public ArrayList <String> getListaAnexos() {
		return (ArrayList <String>) listaAnexos;
	}

	public Message getMessage() {
		return message;
	}

	public String getRemetente() {
		return remetente;
	}

	/**
	 * Returns the naoLida field, which is the same value setLida stores, so its meaning follows
	 * what callers pass to setLida; EmailAdapter hides the unread icon when this is true.
	 */
	public boolean isLida() {
		return naoLida;
	}

	public boolean isPossuiAnexo() {
		return possuiAnexo;
	}

	public boolean isRespondido() {
		return respondido;
	}

	public void setAssunto(String assunto) {
		this.assunto = assunto;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setDestinatario(String destinatario) {
		this.destinatario = destinatario;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLida(boolean naoLida) {
		this.naoLida = naoLida;
	}

	/**
	 * Stores the caller's list by reference and returns that same list, so later changes the
	 * caller makes to it show up here.
	 */
	public List<String> setListaAnexos(List<String> listaAnexos) {
		this.listaAnexos = listaAnexos;
		return listaAnexos;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public void setPossuiAnexo(boolean possuiAnexo) {
		this.possuiAnexo = possuiAnexo;
	}

	public void setRemetente(String remetente) {
		this.remetente = remetente;
	}

	public void setRespondido(boolean respondido) {
		this.respondido = respondido;
	}
}
