/*
 * Reads mail messages from a mail store into Mensagem objects and offers static helpers that pull
 * the subject, senders, recipients, body text and attachment names out of a javax.mail Message.
 * When folder is still null, readMail opens the store and a folder through connectOpenFolder and
 * keeps both in fields. It then filters the folder's messages and fills each Mensagem through the
 * static getters. handleMultipart and writePart walk a MIME tree recursively, collecting text as
 * strings and writing attachment and image parts to files under a per-account path built from the
 * login. The static helpers share no state, while the instance methods depend on the login set in
 * the constructor.
 */
package br.com.midatec.comunicator.util;

import android.content.Context;
import android.util.Log;

import br.com.midatec.comunicator.dados.Mensagem;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Folder;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeUtility;

public class GMailReader extends Authenticator {
	private static final String TAG = "GMailReader";
	/**
	 * Folder opened read-only by connectOpenFolder; it stays null when no matching folder is
	 * found, and readMail then returns an empty array.
	 */
	private Folder folder;
	private Session session;
	private Context mContext;
	/**
	 * Account login; it names the per-account directories used for saved attachments and
	 * serialized messages.
	 */
	private String LoginEmail;
	private String label;
	/**
	 * Store from the connection; closeConnection closes it after the folder.
	 */
	private Store store;
	/**
	 * Keys of the map built by handleMultipart: ARQUIVO maps to a list of saved file paths and
	 * TEXTO to the joined text.
	 */
	private static final String ARQUIVO = "ARQUIVO";
	private static final String TEXTO = "TEXTO";
	
	public GMailReader(Context context, String login) {
		mContext = context;
		setLoginEmail(login);
	}
	
	public static String getAssuntoEmail(Message message) throws Exception {
		return getAssuntoEmail(message, false);
	}
	
	/**
	 * With http true, the read is bracketed by two message.getContent() calls, one before and one after.
	 * With http false neither call is made. The other http overloads follow the same pattern.
	 */
	public static String getAssuntoEmail(Message message, boolean http) throws Exception {
		String assunto;
		
		if (http)
			message.getContent();

		assunto = message.getSubject();
		
		if (http)
			message.getContent();

		return assunto;
	}
	
	public static boolean getConteudoAnexo(Message message, String conteudo, String nomeAnexo, boolean http) throws Exception {
		// Saves the attachment named conteudo into the folder nomeAnexo; false when there is none.
		if (message.getContent() instanceof Multipart) {
			Multipart multi = (Multipart) message.getContent();
			for (int j = 0; j < multi.getCount(); j++) {
				Part part = multi.getBodyPart(j);
				// Only the first part whose file name equals conteudo exactly is saved; the match
				// is case-sensitive and a part with a null file name never matches.
				if (conteudo.equals(part.getFileName())) {
					// salvarArquivo closes the part's stream and writes nothing when the folder or
					// name is null, yet true is still returned in that case.
					salvarArquivo(part.getInputStream(), nomeAnexo, conteudo);
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean getConteudo(Message message, String conteudo, String nomeAnexo) throws Exception {
		return getConteudoAnexo(message, conteudo, nomeAnexo, false);
	}
	
	/**
	 * Joins the text of an already-fetched body: for a Multipart only its top-level parts are
	 * examined, and a nested multipart part is appended through its toString rather than descended
	 * into; any non-Multipart object is appended as its string value.
	 */
	public static String getConteudoTextEmail(Object conteudo, String contentType) throws Exception {
		StringBuffer buffconteudo = new StringBuffer();
		
		Part part;
		if (conteudo instanceof Multipart) {
			Multipart multi = (Multipart) conteudo;
			
			for (int j = 0; j < multi.getCount(); j++) {
				part = multi.getBodyPart(j);
				
				// A part counts as body text unless it has both a disposition and a file name,
				// which is the inverse of the test in possuiAnexo.
				if (part.getDisposition() == null || part.getFileName() == null) {
					if (part.getContent() != null) {
						// With a null contentType every such part is kept, so a text/plain plus
						// text/html alternative gives both texts one after the other.
						if (contentType == null) {
							buffconteudo.append(part.getContent());
						} else {
							if (part.isMimeType(contentType))
								buffconteudo.append(part.getContent());
						}
					}
				}
			}
		} else {
			buffconteudo.append(conteudo);
		}
		
		return buffconteudo.toString();
	}
	
	public static String getConteudoTextoEmail(Message message) throws Exception {
		return getConteudoTextoEmail(message, false, null);
	}
	
	/**
	 * Uses the same selection rule as getConteudoTextEmail, applied to message.getContent().
	 */
	public static String getConteudoTextoEmail(Message message, boolean http, String contentType) throws Exception {
		if (http)
			message.getContent();
		
		StringBuffer buffconteudo = new StringBuffer();
		

		Part part;		
		if (message.getContent() instanceof Multipart) {
			Multipart multi = (Multipart) message.getContent();
			
			for (int j = 0; j < multi.getCount(); j++) {
				part = multi.getBodyPart(j);
				
				if (part.getDisposition() == null || part.getFileName() == null) {
					if (part.getContent() != null) {
						if (contentType == null) {
							buffconteudo.append(part.getContent());
						} else {
							if (part.isMimeType(contentType))
								buffconteudo.append(part.getContent());
						}
					}
				}
			}
		} else {
			buffconteudo.append(message.getContent());
		}
		
		if (http)
			message.getContent();
		
		return buffconteudo.toString();
	}
	
	public static String getDestinatariosEmail(Message message) throws Exception {
		return getDestinatariosEmail(message, false);
	}
	
	/**
	 * Result is To addresses followed by Cc addresses, joined by ";" with no spaces. For To A,B
	 * and Cc C it is "A;B;C". It is empty when both lists are null. Only the very first address
	 * goes through MimeUtility.decodeText.
	 */
	public static String getDestinatariosEmail(Message message, boolean http) throws Exception {
		if (http)
			message.getContent();
		
		StringBuffer buffer = new StringBuffer();
		buffer.setLength(0);

		Message.RecipientType rtypeTo = Message.RecipientType.TO;
		Message.RecipientType rtypeCc = Message.RecipientType.CC;
		
		boolean first = true;

		Address[] to_addresses = message.getRecipients(rtypeTo);
		if (to_addresses != null) {
			
			for (Address to : message.getRecipients(rtypeTo)) {
				if (first) {
					buffer.append(MimeUtility.decodeText(to.toString()));
					first = false;
				} else {
					
					buffer.append(";" + to.toString());
				}
			
			}
		}
				
		if (message.getRecipients(rtypeCc) != null) {
			for (Address cc : message.getRecipients(rtypeCc)) {
				if (first) {
					buffer.append(cc.toString());
					first = false;
				} else {
					buffer.append(";" + cc.toString());
				}
			
			}
		}

		if (http)
			message.getContent();

		return buffer.toString();
	}
		
	public static ArrayList<String> getListaAnexos(Message message) throws Exception {
		return getListaAnexos(message,false);
	}

	public static ArrayList<String> getListaAnexos(Message message, boolean http) throws Exception {
		if (http)
			message.getContent();
		
		ArrayList<String> anexos = new ArrayList<String>();
		Part part;

		if (message.getContent() instanceof Multipart) {
			Multipart multi = (Multipart) message.getContent();

			for (int j = 0; j < multi.getCount(); j++) {
				part = multi.getBodyPart(j);
				
				String disposition = part.getDisposition();

				// Only top-level parts whose disposition equals attachment, ignoring case, and
				// that carry a file name are listed; inline parts with a file name are left out
				// and nested multiparts are not searched.
				if ((disposition != null) && (disposition.equalsIgnoreCase(Part.ATTACHMENT))) {
					if (part.getFileName() != null)
						anexos.add(part.getFileName());
				} 
			}
		}
		
		if (http)
			message.getContent();
		
		return anexos;
	}
	
	public static String getRemetentesEmail(Message message) throws Exception {
		return getRemetentesEmail(message, false);
	}
	
	public static String getRemetentesEmail(Message message, boolean http) throws Exception {
		if (http)
			message.getContent();

		StringBuffer buffer = new StringBuffer();
		
		// A null getFrom() is replaced by an empty array, so a message without senders gives an
		// empty string.
		boolean first = true;
		// Same joining rule as the recipients: ";" between senders, and only the first one is
		// passed through MimeUtility.decodeText.
		for (Address from: message.getFrom() == null ? new Address[0] : message.getFrom()) {
			if (first) {
				buffer.append(MimeUtility.decodeText(from.toString()));
				first = false;
			} else {
				buffer.append(";" + from.toString());
			}
		}		

		if (http)
			message.getContent();

		return buffer.toString();
	}
	
	public static boolean possuiAnexo(Message message) throws Exception {
		return possuiAnexo(message, false);
	}
	
	public static boolean possuiAnexo(Message message, boolean http) throws Exception {
		if (http)
			message.getContent();

		boolean possuiAnexo = false;
		
		ArrayList<String> anexos = new ArrayList<String>();
		Part part;

		if (message.getContent() instanceof Multipart) {
			Multipart multi = (Multipart) message.getContent();

			for (int j = 0; j < multi.getCount(); j++) {
				part = multi.getBodyPart(j);
				
				// True when any top-level part has both a disposition of any kind, inline
				// included, and a file name; the loop keeps scanning after the first match.
				if (part.getDisposition() != null && part.getFileName() != null) {
					possuiAnexo = true;
				} 
			}
		}		
		
		if (http)
			message.getContent();

		return possuiAnexo;
	}
	
	/**
	 * Closes the folder with close(false), so nothing is expunged, then the store; any exception,
	 * including the one from a null folder, is only printed.
	 */
	private void closeConnection() {
		try {
			folder.close(false);
			store.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists every folder of the store with the "*" pattern and picks the sent folder when
	 * protocolo equals EmailUtil.OPCAO_PASTA_SAIDA, otherwise the inbox; when none is found the
	 * store is closed and folder stays null.
	 */
	private void connectOpenFolder(int protocolo, String login, String senha) throws Exception {
		store = EmailUtil.conectaEmail();
		Folder[] pastas = store.getDefaultFolder().list("*");
		folder = protocolo == EmailUtil.OPCAO_PASTA_SAIDA ? EmailUtil.getSentFolder(pastas) : EmailUtil.getInboxFolder(pastas);
		if (folder != null)
			folder.open(Folder.READ_ONLY);
		else
			store.close();
	}
	
	/**
	 * Returns the first Date header parsed with the pattern below, or the current time when there
	 * is no Date header or parsing fails; day and month names are matched in the default locale
	 * because no Locale is given.
	 */
	private Date getDateHeader(Enumeration headers) {
		Date dataRetorno = new Date(System.currentTimeMillis());
		
		String data = "";
		
		try {
			while (headers.hasMoreElements()) {
				Header h = (Header) headers.nextElement();
				if (h.getName().equalsIgnoreCase("Date")) {
					data = h.getValue();
					SimpleDateFormat s = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss Z");
					
					dataRetorno = s.parse(data);
					
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return dataRetorno;
	}
	
	/**
	 * Concatenates every From address, every To address and the subject with no separator between
	 * them; null lists and a null subject are skipped, so a message with none of them gives an
	 * empty string.
	 */
	private String writeEnvelope(Message message) throws MessagingException {
		String sender = "";
		Address[] addr = null;

		addr = message.getFrom();

		if (addr != null) {
			for (int i = 0; i < addr.length; i++)
				sender += addr[i].toString();
		}

		addr = message.getRecipients(Message.RecipientType.TO);

		if (addr != null) {
			for (int j = 0; j < addr.length; j++)
				sender += addr[j].toString();
		}

		if (message.getSubject() != null)
			sender += message.getSubject();

		return sender;
	}
	
	
	/**
	 * When the content is not a Multipart, for example a plain text message, the map comes back
	 * empty with neither the TEXTO nor the ARQUIVO key, so callers must handle missing keys.
	 */
	public HashMap<String, Object> getConteudo(Message message)
			throws IOException, MessagingException {

		Object object = null;
		
		object = message.getContent();
		
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		
		if (object instanceof Multipart) {
			hashMap = handleMultipart((Multipart) object);
		} 
		
		return hashMap;
	}
	
	public String getLoginEmail() {
		return LoginEmail;
	}
	
	/**
	 * Runs writePart on each top-level part, which also writes attachment files to disk, then
	 * splits the flattened results: strings are concatenated in order into TEXTO and files become
	 * absolute paths in ARQUIVO. Both keys are always put, with "" and an empty list when nothing
	 * matched.
	 */
	public HashMap<String, Object> handleMultipart(Multipart multipart) throws IOException, MessagingException {
		HashMap<String, Object> conteudos = new HashMap<String, Object>();
		
		List<String> arquivos = new ArrayList<String>();
		StringBuilder h = new StringBuilder();
		
		List<Object> content = new ArrayList<Object>();
		
		int multiparts = multipart.getCount();

		for (int i = 0; i < multiparts; i++) {
			Log.d("EMAIL", "////////////////");
			Log.d("EMAIL", "N of mulparts" + multiparts);
			content.addAll(writePart(multipart.getBodyPart(i)));
		}
		
		for (Object valor : content) {
			if (valor instanceof String) {
				h.append((String) valor);
			} else if (valor instanceof File) {
				arquivos.add(((File)valor).getAbsolutePath());
			}
		}

		conteudos.put(TEXTO, h.toString());
		conteudos.put(ARQUIVO, arquivos);
		
		return conteudos;
	}

	/**
	 * Returns the content only for text/html parts and an empty string for any other part.
	 */
	public String handlePartHtml(Part bodyPart) throws Exception {
        StringBuilder mensagem = new StringBuilder();
        if (bodyPart.isMimeType("text/html")) {
        	mensagem.append(bodyPart.getContent());
        }
        return mensagem.toString();
    }
	
	/**
	 * Returns the content only for text/plain parts and an empty string for any other part.
	 */
	public String handlePartTextoPlano(Part bodyPart) throws Exception {
		StringBuilder mensagem = new StringBuilder();
		if (bodyPart.isMimeType("text/plain")) {
			Log.d("EMAIL", "This is plain text");
			Log.d("EMAIL", "---------------------------");
			Log.d("EMAIL", (String) bodyPart.getContent());
			mensagem.append(bodyPart.getContent());
		}
		return mensagem.toString();
    }

	/**
	 * Returns a new array one element longer with e at the end; every call copies all existing
	 * elements, so adding n messages one by one copies about n²/2 references.
	 */
	public static Mensagem[] addElement(Mensagem[] a, Mensagem e) {
		a = Arrays.copyOf(a, a.length + 1);
		a[a.length - 1] = e;
		
		return a;
	}
	
	/**
	 * Same directory as getCaminhoSalvarEmail without the trailing slash; File treats both forms
	 * as the same directory.
	 */
	private String getCaminhoLerEmail() {
		return EmailUtil.CAMINHO_MENSAGENS_POP3 + getLoginEmail();
	}
	
	/**
	 * Appends each file in the account directory that deserializes to a non-null Mensagem; a
	 * missing directory leaves the array unchanged, and listFiles gives no fixed order.
	 */
	private Mensagem[] getMensagensLocal(Mensagem[] mensagens){
		File arquivo;
		
		arquivo = new File(getCaminhoLerEmail());
		
		if ((arquivo.exists()) && ((arquivo.isDirectory()))) {
			
			File[] listaArquivos = arquivo.listFiles();
			
			for (File file : listaArquivos) {
				Mensagem mensagem = (Mensagem) EmailUtil.desserializarObjeto(file.getAbsolutePath());
				if (mensagem != null) {
					mensagens = addElement(mensagens, mensagem);
				}
			}
		}
		return mensagens;
	}
	
	public synchronized Mensagem[] readMail(String label,
			String emailAddress, int protocolo, int port, String password,
			Context mContext,
			boolean deleteMailAfterRead) throws Exception {
		// The connection is opened once and reused by later calls while folder is non-null;
		// synchronized keeps two callers from opening it at the same time.
		if (folder == null) {
			connectOpenFolder(protocolo, label, emailAddress);
			if (folder == null) {
				Log.d(TAG, "foler == null");
			}
		}
		// As CarregaEmailTask calls it: port holds the days to look back (0 = all), password the
		// sender to filter by (empty = all), deleteMailAfterRead "unread only".
		Mensagem[] mensagens = new Mensagem[0];
		if (folder == null)
			return mensagens;
		// With port 0 the age test below is switched off by its port > 0 check, whatever limit
		// this returns.
		Date limite = EmailUtil.subtraiDataCalendar(java.util.Calendar.getInstance(), port).getTime();
		for (Message message : folder.getMessages()) {
			boolean lida = message.isSet(javax.mail.Flags.Flag.SEEN);
			// A message is skipped when it was sent before the limit, when the joined sender
			// string does not contain the filter text (a substring match, so part of an address
			// also matches), or when unread-only mode is on and SEEN is set; a null sent date
			// never excludes a message.
			if ((port > 0 && message.getSentDate() != null && message.getSentDate().before(limite))
					|| (!EmailUtil.isNullOrEmpty(password) && !getRemetentesEmail(message).contains(password))
					|| (deleteMailAfterRead && lida))
				continue;
			Mensagem mensagem = new Mensagem();
			mensagem.setMessage(message);
			// The id is the message number within the open folder.
			mensagem.setId(String.valueOf(message.getMessageNumber()));
			mensagem.setAssunto(getAssuntoEmail(message));
			mensagem.setRemetente(getRemetentesEmail(message));
			mensagem.setDestinatario(getDestinatariosEmail(message));
			mensagem.setData(message.getSentDate() == null ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm").format(message.getSentDate()));
			mensagem.setLida(lida);
			mensagem.setListaAnexos(getListaAnexos(message));
			// The attachment flag comes from the attachment list rather than from possuiAnexo(),
			// so inline parts with a file name do not count here.
			mensagem.setPossuiAnexo(!mensagem.getListaAnexos().isEmpty());
			mensagens = addElement(mensagens, mensagem);
		}
		return mensagens;
	}
	
	/**
	 * Copies the stream in 4096-byte blocks into strDirectoryName plus the bare file name from
	 * nomeArquivoLocal, replacing any existing file with that name; the input stream is closed
	 * even when opening the output file fails.
	 */
	private static void salvarArquivo(InputStream inputStream, String strDirectoryName,
			String fileName) throws IOException {

		if (strDirectoryName == null || fileName == null)
			return;

		final OutputStream out;
		int read = 0;
		byte[] bytes = new byte[4096];
		try {
			out = new FileOutputStream(strDirectoryName + File.separatorChar
					+ nomeArquivoLocal(fileName));
			try {
				while ((read = inputStream.read(bytes)) != -1) {
					out.write(bytes, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			inputStream.close();
		}
	}
	
	/**
	 * Serializes the message into the account directory with its id as the file name;
	 * getMensagensLocal reads that directory back.
	 */
	private void salvarMensagemArquivoLocal(Mensagem mensagem) {
		EmailUtil.serializarObjeto(getCaminhoSalvarEmail() + mensagem.getId(), mensagem);
	}
	
	private String getCaminhoSalvarEmail() {
		return EmailUtil.CAMINHO_MENSAGENS_POP3 + getLoginEmail() + "/";
	}
	
	public void setLoginEmail(String loginEmail) {
		LoginEmail = loginEmail;
	}
	
	/**
	 * Keeps only the last path element, so a name such as a/b.txt becomes b.txt; null passes
	 * through as null.
	 */
	private static String nomeArquivoLocal(String nome) {
		if (nome == null)
			return null;
		return new File(nome).getName();
	}
	
	public List<Object> writePart(Part p) throws IOException, MessagingException {
		 List<Object> partes = new ArrayList<Object>();
		 // adicionar cabeçalho
		 if (p instanceof Message) { 
			 Message message = (Message) p;
			 partes.add(writeEnvelope(message));
		 }
		
		 Log.d("EMAIL", "----------------------------");
		 Log.d("EMAIL", "CONTENT-TYPE: " + p.getContentType());
		
		 // check for plain text
		 if (p.isMimeType("text/plain")) {
			 Log.d("EMAIL", "is plain text");
			 Log.d("EMAIL","---------------------------");
			 Log.d("EMAIL", (String) p.getContent());
			 
			 //file name
			 if( p.getDisposition() != null && 
				 (p.getDisposition().contains(Part.ATTACHMENT))) {
				 
				// The path replaces the :conta placeholder in CAMINHO_ANEXOS_POP3 with the login;
				// FileOutputStream does not create directories, so that directory has to exist
				// already.
				String fileName = EmailUtil.CAMINHO_ANEXOS_POP3
							.replace(":conta", getLoginEmail()) + "/" + nomeArquivoLocal(MimeUtility.decodeText(p.getFileName()));
				
				File file = new File(fileName);
				
				DataOutputStream dos = new DataOutputStream(
						 new BufferedOutputStream(new FileOutputStream(file)));
				InputStream is = p.getInputStream();
				try {
				
				int c = 0;
				// Copies one byte at a time; the BufferedOutputStream groups these single-byte
				// writes before they reach the file.
				while ((c = is.read()) != -1) {
					dos.write(c);
				}
				} catch (IOException e) {
					dos.close();
					throw e;
				} finally {
					is.close();
				}
				
				dos.close();
				
				partes.add(file); 
			 } else {
				 partes.add((String) p.getContent());
			 }
		 }
		
		// check for multipart mixed
		else if (p.isMimeType("multipart/*")) {
			 Log.d("EMAIL", "This is a Multipart");
			 Log.d("EMAIL", "---------------------------");
			 Multipart mp = (Multipart) p.getContent();
			 int partCount = mp.getCount();
			
			 for (int i = 0; i < partCount; i++) {
				 partes.addAll(writePart(mp.getBodyPart(i)));
			 }
		}
		 // check for nested message
		else if (p.isMimeType("message/rfc822")) {
			 Log.d("EMAIL", "Nested Message");
			 Log.d("EMAIL", "---------------------------");
			 // The nested message comes back into writePart as a Message, so its envelope string
			 // from writeEnvelope precedes its own body parts.
			 List<Object> texto = writePart((Part) p.getContent());
			 partes.addAll(texto);
			
		 } 
		else {
			 // JPEG content is read fully into memory and written in one call; its file name is
			 // used without MIME decoding, unlike the text and stream branches.
			 if (p.isMimeType("image/jpeg")) { //PEGA TIPO DE IMAGEM
				Log.d("EMAIL", "--------> image/jpeg");
				 Object x = p.getContent();
				 Log.d("EMAIL", "x.length = " + ((InputStream) x).available());
				 int i = 0;
				 ByteArrayOutputStream bos = new ByteArrayOutputStream();
				 byte[] buf = new byte[4096];
				 while ((i = ((InputStream) x).read(buf)) != -1) {
					 bos.write(buf, 0, i);
				 }
				 byte[] bArray = bos.toByteArray(); //TAMANHO DA IMAGEM
				 
				 while (((InputStream) x).available() > 0) {
					 if( ( i = ((InputStream) x).read(bArray)) == -1 )				   
						 break;
				 }
				
				String fileName = EmailUtil.CAMINHO_ANEXOS_POP3
							.replace(":conta", getLoginEmail()) + "/" + nomeArquivoLocal(p.getFileName());
				
				FileOutputStream os = new FileOutputStream(fileName);
				os.write(bArray);
				os.close();
				
				partes.add(new File(fileName));
			 } 
			 else if (p.getContentType().contains("image/")) {
				 Log.d("EMAIL", "content type" + p.getContentType());
				 
				String fileName = EmailUtil.CAMINHO_ANEXOS_POP3
							.replace(":conta", getLoginEmail()) + "/" + nomeArquivoLocal(p.getFileName());
				 
				DataOutputStream dos = new DataOutputStream(
						 new BufferedOutputStream(new FileOutputStream(fileName)));
				 InputStream is = (InputStream) p.getContent();
				
				 try {
				 byte[] buf = new byte[1024];
				 int n;
				 while ((n = is.read(buf)) != -1) {
					 dos.write(buf, 0, n);
				 }
				 } finally {
				dos.close();
				 is.close();
				 }
				
				partes.add(new File(fileName));
				
			 }
			 else {
				 // For any other type, String content is kept as text, InputStream content is
				 // saved to a file named by the decoded file name, and any other object is added
				 // as its toString.
				 Object o = p.getContent();
				 
				 if (o instanceof String) {
					 Log.d("EMAIL", "This is a string");
					 Log.d("EMAIL", "---------------------------");
					 Log.d("EMAIL", (String) o);
					 partes.add((String) o);
				
				 } else if (o instanceof InputStream) {
					 Log.d("EMAIL","This is just an input stream");
					 Log.d("EMAIL","---------------------------");
					 
					 Log.d("EMAIL", MimeUtility.decodeText(p.getFileName()));
					 
					String fileName = EmailUtil.CAMINHO_ANEXOS_POP3. 
							replace(":conta", getLoginEmail()) + "/" + nomeArquivoLocal(MimeUtility.decodeText(p.getFileName()));
					 
					DataOutputStream dos = new DataOutputStream(
							 new BufferedOutputStream(new FileOutputStream(fileName)));
					 InputStream is = (InputStream) o;
					 int c;
					 
					 try {
					 while ((c = is.read()) != -1) {
						 dos.write(c);
					 }
					 } finally {
					dos.close();
					 is.close();
					 }
					
					partes.add(new File(fileName));
					
					
				 }
				 else {
					 Log.d("EMAIL","This is an unknown type");
					 Log.d("EMAIL","---------------------------");
					 Log.d("EMAIL", o.toString());
					 partes.add(o.toString());
				 }
			 }
		
		}
		return partes;
	 }
}
