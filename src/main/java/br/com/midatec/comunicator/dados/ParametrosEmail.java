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

	/**
	 * Takes the representative's account (PAR_LOGINEMAIL/PAR_SENHAEMAIL) on the servers the mail
	 * classes are named for: Gmail's SMTP over SSL, as LogThrowable sends (settings afv.mail.host,
	 * afv.mail.port), and its IMAP over SSL (settings afv.mail.imap.host, afv.mail.imap.port).
	 */
	public static void carregaConta(String login, String senhaLogin) {
		tipoConta = "imap";
		usuario = login;
		senha = senhaLogin;
		servidorSMTP = System.getProperty("afv.mail.host", "smtp.gmail.com");
		portaServidorSMTP = System.getProperty("afv.mail.port", "465");
		servidorEntrada = System.getProperty("afv.mail.imap.host", "imap.gmail.com");
		portaServidorEntrada = System.getProperty("afv.mail.imap.port", "993");
		ssl = "S";
		tls = "N";
	}
}
