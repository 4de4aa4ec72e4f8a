package br.com.midatec.comunicator.dados;

import java.io.Serializable;
import java.util.HashMap;

/*
 * Classe criada para armazenar uma lista de objetos Mensagem. Assim, ela fica acessível a partir de qualquer
 * parte do código. Análogo a um singleton.
 */
public class MapaEmails implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static HashMap <Integer, Object> mapaEmails = new HashMap<>();
	
	public static int count = 0;
	
	private static int generateId(){
		do {
			++count;
		} while (mapaEmails.containsKey(count));
		return count;
	}
	
	/**
	 * Returns the id just generated. addEmailMessage does exactly the same.
	 */
	public static int addEmailId(Object o){
		mapaEmails.put( generateId(), o);
		return count;
	}

	public static int addEmailMessage(Object o){
		mapaEmails.put( generateId(), o);
		return count;
	}

	public static Object getEmailMessage(int id){
		return mapaEmails.get(id);
	}

	/**
	 * count drops by one only when an entry was really removed. Later ids are built from that
	 * lowered count.
	 */
	public static boolean removeEmailMessage(int id){
		if(mapaEmails.remove(id) != null ){
			count--;
			return true;
		}
		return false;
	}
	

}
