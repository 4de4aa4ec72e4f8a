package br.com.midatec.comunicator.dados;

/*
 * 
 * Parâmetros da conta de email, acessíveis de forma estática.
 * 
 */

public class ParametrosEmail {

	/**
	 * Static state shared by the whole process. Fields stay null or false until assigned. Ports,
	 * ssl and tls are held as strings.
	 */
	public static String tipoConta;
	
	public static String alias;
	public static String usuario;
	public static String senha;
	public static String servidorEntrada;
	public static String portaServidorEntrada;
	public static String servidorSMTP;
	public static String portaServidorSMTP;
	public static boolean copyToSent;
	public static String ssl;
	public static String tls;
}
