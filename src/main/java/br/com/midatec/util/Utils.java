/*
 * Static helpers shared across the app, covering device checks (GPS, network, camera,
 * orientation), date string conversions, email and file-viewing Intent builders, barcode bitmaps
 * and a day-dependent password check. They also build and look up paths for product, client and
 * expense images and documents under directories taken from ApplicationPath and Param. The one
 * piece of shared state is a lazily filled list of character codes: formataNomeImagem escapes
 * those characters and desformataNomeImagem reverses the escaping, so product image names written
 * with one must be read back with the other. Many lookups return null or an empty string, rather
 * than throwing, when a directory, file or parse is missing.
 */
package br.com.midatec.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import br.com.privario.ui.activities.FullScreenImageActivity;
import br.com.midatec.afv.R;
import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Parecer;
import br.com.midatec.afv.dados.RelatorioDespesas;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.comunicator.activity.EmailActivity;
import br.com.midatec.comunicator.dados.MapaEmails;
import br.com.midatec.comunicator.dados.ParametrosEmail;
import br.com.midatec.comunicator.util.GMailSender;
import br.com.midatec.guaranilib.view.MaterialSpinner;

import com.google.android.material.textfield.TextInputLayout;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.itextpdf.text.Image;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	// Constantes Senha
	private static final int CTE_SENHA_CONEXAO = 411;
	private static final int CTE_SENHA_REENVIO = 905;
	private static final int CTE_SENHA_CHECKIN = 797;
	private static final int CTE_SENHA_SIVISA = 798;
	private static final int CTE_SENHA_CLIENTE_BLOQUEADO = 457;
	private static final int CTE_SENHA_ULTRAPASSA_DESC_OU_ACRECS = 90;
	// Fim Constantes Senha
	
	public static final int VALORDEPEDIDO = 1;
	public static final int VALORDETABELA = 2;
	public static final int VALORTABELAINICIAL = 3;
	public static final int VALORTABELASEMIMPOSTO = 4;
	public static final int VALORLUCROBRUTO = 5;
	public static final int VALORPROMOCIONAL = 6;
	
	public static final int VALORBRUTOMERCADORIA = 7;
	public static final int VALORCONTABIL = 8;
		
	public static int constanteSenha = 1;

	/**
	 * Each entry begins with the single-letter freight code that retornafretePorLetra compares
	 * against its argument.
	 */
	private static final String[] FRETES = new String[]{"C - CIF", "F - FOB", "S - CIF/FOB"};
	/**
	 * Bit mask applied to the day-dependent password in geraSenha and validaSenhaMargem; products
	 * below 2^18 pass through unchanged, e.g. 60 & this mask is 60.
	 */
	private static final int MASCARA_ARREDONDA = 786431;

	/**
	 * Cache of character codes escaped in image names; it starts empty,
	 * getAvailableASCIIToNameImage fills it on first use, and every later call reuses it.
	 */
	private static List<Integer> asciiPermitidos = new ArrayList<Integer>();
	
	public static boolean gpsAtivado(Context context){
		// Reports only whether the GPS provider is switched on in settings, not whether a fix is
		// available.
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
	}

	public static boolean wifiAtivado(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true for whichever network is active and connected; the network type is not
		// checked. A null active network stops the check at the first test.
		return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()
				&& connectivityManager.getActiveNetworkInfo().isConnected();
	}



	public static ByteArrayOutputStream getByteArrayOutputStreamCompressedJPEG(String codigo, int w, int h, int quality, boolean resize){
		// Resolves the product's first image (_01), falling back to the second because the flag is
		// passed as true; the bitmap is decoded down toward w by h, and resize scales it again
		// before compressing.
		String localImagem = retornaNomeImagem(codigo, 1, true);
		Bitmap bitmap = AndroidUtil.decodeScaledBitmap(localImagem, w, h);
		if(resize){
			return compressBitmapWithResize(bitmap, w, h, quality);
		}
		else{
			return compressBitmap(bitmap, quality);
		}

	}

	public static ByteArrayOutputStream compressBitmap(@NonNull Bitmap bitmap, int quality){
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// JPEG quality runs from 0 to 100; the stream holds the whole encoded image in memory.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		return stream;
	}

	private static ByteArrayOutputStream compressBitmapWithResize(@NonNull Bitmap bitmap, int w, int h, int quality){
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		AndroidUtil.resizeImage(w, h, bitmap).compress(Bitmap.CompressFormat.JPEG, quality, stream);
		return stream;

	}

	public static Image getImageCompressedJPEG(String codigo,  int w, int h, int quality, boolean resize){
		try {
			// Any exception along the way (resolving, decoding, compressing or building the PDF
			// image) becomes a null return, so callers must check for null before adding the image
			// to a document.
			return com.itextpdf.text.Image.getInstance(Utils.getByteArrayOutputStreamCompressedJPEG(codigo, w, h, quality, resize).toByteArray());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Retorna o caminho da imagem do produto (_01 quando idx for 1, senao _02).
	 * Quando filialVendedor1 for verdadeiro e a imagem nao existir, tenta tambem a outra imagem.
	 */
	public static String retornaNomeImagem(String codigo, int idx, boolean filialVendedor1) {
		// An empty string is returned for a null or empty code, and also when no image directory
		// is configured, since the loops then never run.
		String nomeFoto = "";
		if ((codigo == null) || (codigo.equals(""))) {
			return nomeFoto;
		}
		String codFormatado = formataNomeImagem(codigo);

		// Directories are tried in configured order and the first existing file wins; the code is
		// escaped with formataNomeImagem so it matches the stored file name. Example: idx 1 and
		// code 'A/1' look for 'A[47]1_01.jpg'.
		for (int i = 0; i < Param.getParam().getLocalImagem().length; i++) {
			switch (idx) {
			case 1:
				nomeFoto = FormatUtil.formataCaminho(Param.getParam().getLocalImagem()[i]) + codFormatado + "_01.jpg";
				break;
			default:
				nomeFoto = FormatUtil.formataCaminho(Param.getParam().getLocalImagem()[i]) + codFormatado + "_02.jpg";
				break;
			}

			File file = new File(nomeFoto);
			if (file.exists()) {
				return nomeFoto;
			}
		}

		// tenta a outra imagem do produto
		if (filialVendedor1) {
			// Runs only when the flag is set; the suffixes are swapped, so idx 1 now looks for _02
			// and any other idx for _01, again in directory order.
			for (int i = 0; i < Param.getParam().getLocalImagem().length; i++) {
				String nomeAlternativo;
				switch (idx) {
				case 1:
					nomeAlternativo = FormatUtil.formataCaminho(Param.getParam().getLocalImagem()[i]) + codFormatado + "_02.jpg";
					break;
				default:
					nomeAlternativo = FormatUtil.formataCaminho(Param.getParam().getLocalImagem()[i]) + codFormatado + "_01.jpg";
					break;
				}

				File file = new File(nomeAlternativo);
				if (file.exists()) {
					return nomeAlternativo;
				}
			}
		}
		// When nothing exists, the last primary path built is returned even though that file is
		// missing, so a non-empty result does not prove the file exists.
		return nomeFoto;
	}

	public static boolean hasCameraAvailable(Context context){
		// A null context counts as no camera instead of throwing.
		if(context == null) return false;

		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	public static boolean isLandScape(Context context){
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isLandScapeTablet(Context context){
		return isLandScape(context) && isTablet(context);
	}

	public static boolean isTablet(Context context){
		// Read from a boolean resource, so the answer follows whichever resource qualifier set the
		// system picks for the screen.
		return context.getResources().getBoolean(R.bool.isTablet);
	}

	public static void showKeyboard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// If the input method service is unavailable, the call is skipped silently.
		if (imm != null) {
			imm.showSoftInput(editText, 0);
		}
	}

	public static boolean hasDocumentoCliente(Cliente cliente) {
		if (cliente == null) {
			return false;
		}
		// The client's CPF/CNPJ reduced to letters and digits is the file-name prefix; any PDF
		// starting with it counts, and a missing folder or failed listing yields false.
		String cpfcnpj = cliente.getCgccpf();

		File pathDoc = new File(ApplicationPath.getInstance().getPathDocumentosClientes());
		if (pathDoc.exists()) {
			File[] arquivos = pathDoc.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File file, String s) {
					return file != null && s != null && s.startsWith(StringUtils.justAlphanumeric(cpfcnpj)) && s.endsWith(".pdf");
				}
			});
			return arquivos != null && arquivos.length > 0;
		}

		return false;
	}

	public static String getIdData()
	{
		SimpleDateFormat formatador;

		// Fifteen characters down to the millisecond, so two calls within the same millisecond
		// produce the same id.
		formatador	= new SimpleDateFormat("yyMMddHHmmssSSS");

		return  formatador.format(new Date());
	}


	public static String recebeData(String data)  {

		try
		{
			if(data!=null && !"".equals(data)) {

				// Hyphens become slashes before the legacy Date(String) parser reads the text; a
				// parse failure is caught below and turns into null, as does null or empty input.
				data = data.replace("-", "/");

				SimpleDateFormat formatador;

				formatador	= new SimpleDateFormat("dd/MM/yyyy");

				return formatador.format(new Date(data));
			}
		}
		catch (Exception e)
		{
			return null;
		}


		return null;
	}

	public static void clearImagesClienteEnviarFolder(){
		File folder = new File(ApplicationPath.getInstance().getPathImagensClienteEnviar());
		if(folder.exists()){
			// The shell command is started but not waited for, so the folder can still exist when
			// this method returns; launch failures are ignored.
			String command = "rm -r " + ApplicationPath.getInstance().getPathImagensClienteEnviar();
			Runtime runtime = Runtime.getRuntime();
			try {
				runtime.exec(command);
			} catch (IOException e) {
				// falha ao executar o comando e ignorada
			}
		}
				
	}
	
	public static long diasEntreDatas(Calendar dataInicio, Calendar dataAtual) {

		// Clones keep the caller's calendars unchanged while the time fields are zeroed.
		dataInicio 	= (Calendar) dataInicio.clone();
		dataAtual 	= (Calendar) dataAtual.clone();

		dataInicio.set(Calendar.HOUR_OF_DAY, 0);
		dataAtual.set( Calendar.HOUR_OF_DAY, 0);
		dataInicio.set(Calendar.MINUTE, 0);
		dataAtual.set( Calendar.MINUTE, 0);
		dataInicio.set(Calendar.SECOND, 0);
		dataAtual.set( Calendar.SECOND, 0);
		dataInicio.set(Calendar.MILLISECOND, 0);
		dataAtual.set( Calendar.MILLISECOND, 0);

		// With both values at midnight, the millisecond difference divided by one day counts
		// calendar days; e.g. 23:00 on one day to 01:00 two days later gives 2, and a start after
		// the end gives a negative count.
		return (dataAtual.getTimeInMillis() - dataInicio.getTimeInMillis())
				/ (24 * 60 * 60 * 1000);
	}

	public static Intent geraIntentParaAbrirImagem(Context context, File arquivo){

		// The full-screen viewer receives the file path in the 'imagem' extra.
		Intent intent = new Intent( context, FullScreenImageActivity.class );
		intent.putExtra("imagem", arquivo.getPath());

		return intent;
	}

	/**
	 * Cria um Intent que servirá para abrir um PDF
	 * @param context Contexto de Aplicação
	 * @param arquivo Arquivo que será aberto
	 * @return Intent
     */
	@NonNull
	public static Intent geraIntentParaAbrirPDF(Context context, File arquivo) {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		// permissão de leitura, nova tarefa e sem histórico
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
		Uri uri;
		if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
			uri = AndroidUtil.getEnvidoUriContentProvider(context,arquivo);
		} else {
			uri = Uri.fromFile(arquivo);
		}

		intent.setData(uri);

		// setDataAndType overwrites the data set just above and also fixes the type, so only PDF
		// viewers are offered.
		intent.setDataAndType(uri, "application/pdf");

		return Intent.createChooser(intent, "Abrir documento");
	}

	public static Intent geraIntentParaEnviarTituloPorEmail(Context context, String nomeArquivo,String email,String assunto, List<String> anexos,
														   String mimeType, String textoCorpoEmail){

		// Unless both stored credentials are present, the device's own email apps are used;
		// otherwise the in-app sending screen handles the message.
		boolean usarEmailSistema = StringUtils.isNullOrEmpty(ParametrosEmail.usuario) || StringUtils.isNullOrEmpty(ParametrosEmail.senha);

		// The list is always copied, so the caller's list is never modified and the later cast to
		// ArrayList holds.
		if (anexos == null) {
			anexos = new ArrayList<>();
		}else{
			anexos = new ArrayList<>(anexos);
		}


		Intent intent = null;
		if(usarEmailSistema){

			ArrayList<Uri> anexosUri = new ArrayList<>();
			for(String s_anexo : anexos) {
				anexosUri.add(AndroidUtil.getEnvidoUriContentProvider(context,new File(s_anexo)));
			}
			// Exactly one attachment uses ACTION_SEND with a single stream; zero or several use
			// ACTION_SEND_MULTIPLE with a list, which may be empty.
			boolean enviarUnicoAnexo = anexosUri.size() == 1;

			intent = new Intent(enviarUnicoAnexo ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setType(mimeType);
			intent.putExtra(Intent.EXTRA_SUBJECT, assunto);
			intent.putExtra(Intent.EXTRA_TEXT, textoCorpoEmail);

			if(!StringUtils.isNullOrEmpty(email)){
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ email });
			}

			if(enviarUnicoAnexo){
				intent.putExtra(Intent.EXTRA_STREAM, anexosUri.isEmpty() ? null : anexosUri.get(0));
			}
			else{
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, anexosUri);
			}


		}
		else {
			// Custom action restricted below to this app's package, so only the in-app email
			// screen can receive it.
			intent = new Intent("br.com.midatec.afv.action.SEND_MAIL");


			// A placeholder recipient is used when none is given.
			if(email == null || email.length() == 0){
				email = "-";
			}

			GMailSender gMailSender = new GMailSender(ParametrosEmail.usuario
					, ParametrosEmail.senha, Collections.singletonList(email)
					, assunto, context.getString(R.string.email_mensagem_envio_pedido), null);
			try {
				// The built message is kept in the MapaEmails registry and only its id travels in
				// the intent, together with the credentials and attachment paths. If building
				// fails, the error is logged and the intent is returned without these extras.
				int emailId = MapaEmails.addEmailMessage(gMailSender.createEmailMessage());
				intent.putExtra(EmailActivity.EXTRA_EMAIL_ID, emailId);
				intent.putExtra(EmailActivity.EXTRA_TRAVA_EMAIL, EmailActivity.TRAVA_EMAIL_FALSE);
				intent.setPackage(context.getPackageName());
				intent.putExtra("extra_usuario", ParametrosEmail.usuario);
				intent.putExtra("extra_senha", ParametrosEmail.senha);
				intent.putExtra(EmailActivity.EXTRA_TIPO_ACAO, EmailActivity.TIPO_ACAO_ENVIO_EMAIL_SISTEMA);
				intent.putExtra(EmailActivity.EXTRA_HABILITA_CAMPO_PARA, true);
				intent.putStringArrayListExtra(EmailActivity.EXTRA_ANEXOS, (ArrayList<String>)anexos);
			} catch (Exception e) {
				GuaLog.getInstance().e("Enviar email - comunicador ",e);
			}
		}


		List<Intent> finalIntents = null;

		// When a file name is given, every app able to view it gets its own explicit ACTION_VIEW
		// intent with read permission granted, and these are offered in the chooser beside the
		// send targets.
		if(nomeArquivo != null){
			Intent previewIntent = new Intent(Intent.ACTION_VIEW);

			Uri uri = FileUriCompat.getUri(context, new File(nomeArquivo));
			previewIntent.setDataAndType(uri, mimeType);
			previewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

			List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(previewIntent, 0);

			finalIntents = new ArrayList<>(resInfo.size());

			for (ResolveInfo resolveInfo : resInfo) {
				String packageName = resolveInfo.activityInfo.packageName;

				Intent preview = new Intent(Intent.ACTION_VIEW, uri);
				preview.setPackage(packageName);
				preview.setDataAndType(uri, mimeType);
				preview.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				FileUriCompat.grantReadPermission(context, preview, uri);
				finalIntents.add(preview);
			}
		}

		// The chooser wraps the send intent; the preview intents, if any, are added as initial
		// entries.
		Intent chooser = Intent.createChooser(intent, "Selecione uma opção:");
		if(finalIntents != null) {
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, finalIntents.toArray(new Parcelable[]{}));
		}
		return chooser;
	}

	public static Intent geraIntentParaEnviarPorEmail(Context context, String nomeArquivo,String email,String assunto, List<String> anexos,
													  String mimeType){

		// Same decision as the variant above, but here attachments get FileUriCompat URIs, the
		// body is fixed text, and read permission is granted on the send intent itself.
		boolean usarEmailSistema = StringUtils.isNullOrEmpty(ParametrosEmail.usuario) || StringUtils.isNullOrEmpty(ParametrosEmail.senha);

		if (anexos == null) {
			anexos = new ArrayList<>();
		}else{
			anexos = new ArrayList<>(anexos);
		}

		Intent intent = null;
		if(usarEmailSistema){
			
			ArrayList<Uri> anexosUri = new ArrayList<>();
			for(String s_anexo : anexos) {
				anexosUri.add(FileUriCompat.getUri(context, new File(s_anexo)));
			}
			boolean enviarUnicoAnexo = anexosUri.size() == 1;

			// The body starts with blank lines and a separator, followed by the standard sending
			// message from resources.
			intent = new Intent(enviarUnicoAnexo ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE)
					.setType(mimeType)
					.putExtra(Intent.EXTRA_SUBJECT, assunto)
					.putExtra(Intent.EXTRA_TEXT, "\n \n----------------------------\n\n" + context.getString(R.string.email_mensagem_envio_pedido));

			if(!StringUtils.isNullOrEmpty(email)){
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ email });
			}

			if(enviarUnicoAnexo){
				intent.putExtra(Intent.EXTRA_STREAM, anexosUri.isEmpty() ? null : anexosUri.get(0));
			}
			else{
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, anexosUri);
			}

			// Grants read access on every attachment URI so the receiving email app can open them.
			if (!anexosUri.isEmpty()){
				FileUriCompat.grantReadPermission(context, intent, anexosUri.toArray(new Uri[0]));
			}

		}
		else {
			// In-app route; unlike the variant above, the sender object is created inside the try,
			// so a failure in its constructor is also logged instead of thrown.
			intent = new Intent("br.com.midatec.afv.action.SEND_MAIL");


			if(StringUtils.isNullOrEmpty(email)){
				email = "-";
			}

			try {
				GMailSender gMailSender = new GMailSender(ParametrosEmail.usuario
						, ParametrosEmail.senha, Collections.singletonList(email)
						, assunto, context.getString(R.string.email_mensagem_envio_pedido), null);
				int emailId = MapaEmails.addEmailMessage(gMailSender.createEmailMessage());
				intent.putExtra(EmailActivity.EXTRA_EMAIL_ID, emailId)
						.putExtra(EmailActivity.EXTRA_TRAVA_EMAIL, EmailActivity.TRAVA_EMAIL_FALSE)
						.setPackage(context.getPackageName())
						.putExtra("extra_usuario", ParametrosEmail.usuario)
						.putExtra("extra_senha", ParametrosEmail.senha)
						.putExtra(EmailActivity.EXTRA_TIPO_ACAO, EmailActivity.TIPO_ACAO_ENVIO_EMAIL_SISTEMA)
						.putExtra(EmailActivity.EXTRA_HABILITA_CAMPO_PARA, true)
						.putStringArrayListExtra(EmailActivity.EXTRA_ANEXOS, (ArrayList<String>)anexos);
			} catch (Exception e) {
				GuaLog.getInstance().e("Enviar email - comunicador ",e);
			}
		}


		List<Intent> finalIntents = null;

		// Same viewer list as above: one explicit view intent per resolving package, each with
		// read permission on the file URI.
		if(nomeArquivo != null){
			final Uri uri = FileUriCompat.getUri(context, new File(nomeArquivo));
			final List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(
					new Intent(Intent.ACTION_VIEW)
							.setDataAndType(uri, mimeType)
							.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY),
					0
			);

			finalIntents = new ArrayList<>(resInfo.size());
			for (ResolveInfo res : resInfo) {
				final Intent previewIntent = new Intent(Intent.ACTION_VIEW)
						.setDataAndType(uri, mimeType)
						.setPackage(res.activityInfo.packageName)
						.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

				FileUriCompat.grantReadPermission(context, previewIntent, uri);
				finalIntents.add(previewIntent);
			}
		}

			Intent chooser = Intent.createChooser(intent, "Selecione uma opção:");
		if(finalIntents != null) {
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, finalIntents.toArray(new Parcelable[]{}));
		}
		return chooser;
	}

	 /** gera a senha a partir do codigo, do dia do mes e da semana do ano.
	  * 
	  * @param codigo
	  * @return senha gerada
	  */
	 public static long geraSenha(String codigo) {
		 long senha = 0;

		 // The result changes with the current day of month and week of year, so it matches
		 // verificaContraSenha only when both run on the same day.
		 Calendar calendar = new GregorianCalendar();
		 int dia 	= calendar.get(Calendar.DAY_OF_MONTH);
		 int semana = calendar.get(Calendar.WEEK_OF_YEAR );
		 int produto = codigo.hashCode();

		 // The product is computed in int arithmetic, so it can wrap before Math.abs and the mask
		 // are applied. Example: hash 5, day 3, week 4 give 60, and 60 & the mask is 60.
		 senha = Math.abs(produto * dia * semana) & MASCARA_ARREDONDA;

		 return senha;
	 }
	 
	 /**verifica a contra-senha
	  * @param codigo
	  * @param contraSenha
	  * @param constante
	  * @return
	  */
	 public static boolean verificaContraSenha(String codigo, long contraSenha, int constante) {
		 // The expected answer is (senha * constante) >> 3. Example: senha 60 and constante 411
		 // give 24660 >> 3 = 3082, so only a counter-password of 3082 passes.
		 if( contraSenha == geraContraSenha(geraSenha(codigo)*constante) ){
			 return true;
		 }

		 return false;
	 }

	public static boolean verificaLoginComunicador(){
		String usuario = ParametrosEmail.usuario;
		String senha = ParametrosEmail.senha;

		// True only when both stored credentials are non-null and non-empty.
		return !(usuario == null || senha == null || usuario.equals("") || senha.equals(""));
	}

	 public static void enableButton(View view){
		 view.setEnabled(true);
		 // Full opacity undoes the dimming applied by disableButton.
		 view.setAlpha(1);
	 }

	public static void disableButton(View view){
		view.setEnabled(false);
		view.setAlpha(0.5f);
	}

	 /** indices dos alertas de senha */
	 public final static int ALERTAMSGSENHA_CLIENTE_BLOQUEADO = 0;
	 public final static int ALERTAMSGSENHA_REENVIO = 1;

	 public static int getColorsByPosition(Context context, int position) {
		 // Default color id used when the position has no entry in the array.
		 int colorId = R.color.cor_padrao_progresso;

		 TypedArray colors = context.getResources().obtainTypedArray(R.array.colorarray);

		 // Returns a color resource id, not a resolved color value; recycle must follow so the
		 // typed array is released.
		 colorId = colors.getResourceId(position, colorId);
		 colors.recycle();

		 return colorId;
	 }

	public static String getDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// The day is not zero-padded, so day five gives '5'.
		return String.valueOf(cal.get(cal.DAY_OF_MONTH));
	}

	public static String getMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Short Portuguese month name in upper case; if no name exists for the style,
		// String.valueOf turns the null into 'NULL'.
		return String.valueOf(cal.getDisplayName(cal.MONTH, Calendar.SHORT, new Locale("pt", "br"))).toUpperCase();
	}
	public static String getMonth(Date date, int tipo) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// tipo is a Calendar display style such as Calendar.SHORT or Calendar.LONG.
		return String.valueOf(cal.getDisplayName(cal.MONTH, tipo, new Locale("pt", "br"))).toUpperCase();
	}

	@NonNull
	private static long geraContraSenha(long senha) {
		 // Arithmetic shift right by 3, i.e. floor division by 8 for non-negative values; 24660
		 // becomes 3082.
		 return senha >> 3;
	}

	private static String guessAppropriateEncoding(CharSequence contents) {
	    // Only characters above 0xFF force UTF-8; otherwise null is returned and the writer uses
	    // its default character set.
	    for (int i = 0; i < contents.length(); i++) {
	      if (contents.charAt(i) > 0xFF) {
	        return "UTF-8";
	      }
	    }
	    return null;
	}

	public static Bitmap encodeAsBitmap(String conteudo, BarcodeFormat formato, int imgWidth, int imgHeight) throws WriterException {


		// Null content yields null before any encoding.
		if( conteudo == null )
			return null;

		Map<EncodeHintType, Object> hints = null;
		String encoding = guessAppropriateEncoding(conteudo);
		if (encoding != null) {
		  hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);

		  hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}

		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix result;
		try {
			// Content the format cannot hold is signalled by IllegalArgumentException and yields
			// null; a WriterException is left to the caller.
			result = writer.encode(conteudo, formato, imgWidth, imgHeight, hints);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		// Each set module becomes an opaque black pixel and every other an opaque white one,
		// written row by row into a flat ARGB array of width*height.
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	@SuppressLint("WrongThread")
	public static Bitmap generateCodigoBarrasBoleto(String linhaDigitavel){

		if (StringUtils.isNullOrEmpty(linhaDigitavel)){
			throw new IllegalArgumentException("Linha digitável não pode ser nula ou vazia");
		}
		// Non-digits are dropped first, so a typed line with dots and spaces is accepted as long
		// as 47 digits remain.
		String codigo = linhaDigitavel.replaceAll("[^0-9]", "");
		if (codigo.length() != 47){
			throw new IllegalArgumentException("Linha digitável inválida");
		}

		// Rebuilds the 44-digit barcode from the typed line. The order is: digits 0-2 and 3, the
		// digit at 32, digits 33-36 and 37-46, then the blocks at 4-8, 10-19 and 21-30. Digits 9,
		// 20 and 31 are skipped, giving 3+1+1+4+10+5+10+10 = 44.
		StringBuilder builder = new StringBuilder();
		builder.append(codigo.substring(0,3));
		builder.append(codigo.substring(3,4));
		builder.append(codigo.substring(32,33));
		builder.append(codigo.substring(33,37));
		builder.append(codigo.substring(37,47));
		builder.append(codigo.substring(4,9));
		builder.append(codigo.substring(10,20));
		builder.append(codigo.substring(21,31));
		Bitmap bitmap = null;
		try {
			// ITF needs an even digit count, which 44 satisfies; a WriterException is printed and
			// surfaces as the exception below.
			bitmap = Utils.encodeAsBitmap(builder.toString(), BarcodeFormat.ITF, 350, 80);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			throw new NullPointerException("Não foi possível gerar o código de barras");
		}
		return bitmap;
	}

	public static Bitmap getBitmapFromResources(Resources resources, @DrawableRes int image_id) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inDither = false;

		// No subsampling and no density scaling, so the bitmap keeps the drawable's stored pixel
		// size on any screen, decoded as ARGB_8888.
		options.inSampleSize = 1;

		options.inScaled = false;

		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		return BitmapFactory.decodeResource(resources, image_id, options);
	}
	
	/**
	 * altera o mime type conforme quais sao os permitidos
	 * @param mimestype
	 * @param intent
	 */
	public static void setMimeTypes(String[] mimestype, Intent intent) {
		
		intent.setType( mimestype.length == 1 ? mimestype[0] : "*/*" );

		if (mimestype.length > 0)
			intent.putExtra(Intent.EXTRA_MIME_TYPES, mimestype );
	}

	/**
	 * Marca como erro os campos obrigatorios vazios.
	 * @return true se todos os campos estiverem preenchidos
	 */
	public static boolean validaCamposObrigatorios(Context context, View... views) {
		String mensagemErro = context.getResources().getString(R.string.campo_obrigatorio);
		boolean valido = true;

		// Every view is checked without stopping at the first failure, so all empty fields are
		// marked at once. Text layouts have their previous error cleared first, spinners do not,
		// and other view types are ignored.
		for (View view : views) {
			if (view instanceof TextInputLayout) {
				TextInputLayout layout = (TextInputLayout) view;
				layout.setError(null);
				if (layout.getEditText() != null && layout.getEditText().getText() != null
						&& layout.getEditText().getText().toString().isEmpty()) {
					layout.setError(mensagemErro);
					valido = false;
				}
			} else if (view instanceof MaterialSpinner) {
				MaterialSpinner spinner = (MaterialSpinner) view;
				if (spinner.getSelectedItem() == null) {
					spinner.setError(mensagemErro);
					valido = false;
				}
			}
		}
		return valido;
	}

	public static String enviaData(String data)  {

		try
		{
			if(data != null && !"".equals(data)) {

				// dd/MM/yyyy is turned into yyyy/MM/dd so the legacy Date(String) parser can read
				// it; failures and null or empty input both give an empty string.
				data = Utils.inverteData(data);

				SimpleDateFormat formatador;

				formatador	= new SimpleDateFormat("yyyy-MM-dd");

				return formatador.format(new Date(data));
			}
		}
		catch (Exception e)
		{
			return "";
		}


		return "";
	}

	/**
	 * Converte dd/MM/yyyy para yyyy/MM/dd
	 */
	public static String inverteData(String data) {
		StringBuilder builder = new StringBuilder();

		if (data != null) {
			try {
				if (!"".equals(data)) {
					// Fixed positions assume exactly dd/MM/yyyy; text shorter than ten characters
					// throws inside the try and ends in an empty string.
					return builder.append(data.substring(6, 10)).append("/")
							.append(data.substring(3, 5)).append("/")
							.append(data.substring(0, 2)).toString();
				}
			} catch (Exception e) {
			}
		}

		return "";
	}

	public static String somaData(String dateTxt, int days) throws ParseException {
		Calendar cal = Calendar.getInstance();
		// Input must be yyyy-MM-dd and output is dd/MM/yyyy; negative days move backwards, and
		// month or year boundaries roll over. Parse errors reach the caller.
		cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(dateTxt));
		cal.add(Calendar.DAY_OF_YEAR, days);
		return new SimpleDateFormat("dd/MM/yyyy").format(cal.getTime());
	}

	@Deprecated
	public static String formataValorDecimalBR(double valor) {

		// Uses the currency format of the default locale with only the symbol replaced, so
		// grouping and decimal separators still follow that locale.
		DecimalFormat formator = (DecimalFormat) NumberFormat.getCurrencyInstance();
		DecimalFormatSymbols smb = formator.getDecimalFormatSymbols();
		smb.setCurrencySymbol("R$ ");
		formator.setDecimalFormatSymbols(smb);

		return formator.format(valor);
	}

	/**
	 * aplica a cor ao drawable
	 * @param target
	 * @param drawable
	 * @param color
	 * @return
	 */
	@Deprecated
	public static Drawable setTint(Context target, Drawable drawable, int color){
		// Wrapping allows tinting on older platform versions; color is a resource id resolved
		// here, not an ARGB value.
		drawable = DrawableCompat.wrap(drawable);

		color = ContextCompat.getColor(target,color);
		
		DrawableCompat.setTint(drawable, color);
		return drawable;
	}

    public static int comparaCalendar(Calendar dataCompara, Calendar comparado, boolean somenteData){
        Calendar compara = (Calendar)dataCompara.clone();
        Calendar data = (Calendar)comparado.clone();
        
        // Date-only mode zeroes hour and minute; the day, month and year lines reassign values
        // already present. Seconds and milliseconds are always zeroed, so otherwise the comparison
        // has minute precision.
        if(somenteData){
	        compara.set(Calendar.HOUR_OF_DAY, 0);
	        data.set(Calendar.HOUR_OF_DAY, 0);
	        compara.set(Calendar.MINUTE, 0);
	        data.set(Calendar.MINUTE, 0);
	        
	        compara.set(Calendar.DAY_OF_MONTH, dataCompara.get(Calendar.DAY_OF_MONTH));
	        data.set(Calendar.DAY_OF_MONTH, comparado.get(Calendar.DAY_OF_MONTH));
	        
	        compara.set(Calendar.MONTH, dataCompara.get(Calendar.MONTH));
	        data.set(Calendar.MONTH, comparado.get(Calendar.MONTH));
	        
	        compara.set(Calendar.YEAR, dataCompara.get(Calendar.YEAR));
	        data.set(Calendar.YEAR, comparado.get(Calendar.YEAR));
        }
        
        compara.set(Calendar.SECOND, 0);
        data.set(Calendar.SECOND, 0);
        compara.set(Calendar.MILLISECOND, 0);
        data.set(Calendar.MILLISECOND, 0);
        
        // Negative when dataCompara is earlier, zero when equal at the chosen precision, positive
        // when later.
        return compara.compareTo(data);
    }



	public static Calendar retornaDataComHora( String data ) {
		Calendar calendar;
		if(data != null && data.length() >0) {
			try {
				SimpleDateFormat formatador;
				java.util.Date date;

				// Exactly ten characters after trimming selects yyyy-MM-dd; any other length must
				// match yyyy-MM-dd HH:mm:ss. Parse errors are printed and give null.
				if (data.trim().length() == 10) {
					formatador = new SimpleDateFormat("yyyy-MM-dd");
				} else {
					formatador = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				}

				date = formatador.parse(data);

				if(date != null) {
					calendar = Calendar.getInstance();
					calendar.setTime(date);
					return calendar;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static Calendar retornaDataCalendar( String data ) {
		Calendar calendar = null;

		if(data != null && data.length() >0) {
			try {
				// Expects dd/MM/yyyy; the time of day stays the current one from getInstance.
				String[] cod = data.split("/");

				calendar = Calendar.getInstance();

				// If parsing fails after the calendar was created, the current date is returned
				// instead of null; null comes back only for null or empty input.
				calendar.set(Integer.parseInt(cod[2]), Integer.parseInt(cod[1]) - 1, Integer.parseInt(cod[0]));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		return calendar;
	}

	public static String getMimeType(File file){

		String extension = MimeTypeMap.getFileExtensionFromUrl(file.toString());
		String type = null;

		if (extension != null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
		}

		return type == null ? "image/*" : type;
	}

	public static List<Integer> getNumbersInRange(int minNumber, int maxNumber){
		List<Integer> numberInRange = new ArrayList<>();
		// Both bounds are inclusive and min above max gives an empty list; e.g. 58..64 yields
		// seven values.
		for(int i = minNumber; i <= maxNumber; i++){
			numberInRange.add(i);
		}
		return numberInRange;
	}

	private static List<Integer> getAvailableASCIIToNameImage(){
		// Filled once with codes 32-47, 58-64, backslash, 94-96 and 123-126, i.e. space,
		// punctuation and symbols. '[' and ']' (91 and 93) are not listed, so the brackets added
		// as escape delimiters are never escaped again.
		if(asciiPermitidos == null || asciiPermitidos.isEmpty()){
			final List<Integer> notLetters = new ArrayList<>();

			notLetters.addAll(getNumbersInRange(32, 47));
			notLetters.addAll(getNumbersInRange(58, 64));
			notLetters.add((int) '\\');
			notLetters.addAll(getNumbersInRange(94, 96));
			notLetters.addAll(getNumbersInRange(123, 126));
			asciiPermitidos.addAll(notLetters);
		}
		return asciiPermitidos;
	}

	/**
	 * Itera todos caracteres especiais pré-definidos e seus
	 * respectivos valores ASCII, caso o nome da imagem possua
	 * algum desses caracteres, ele será substituido pelo seu
	 * valor ASCII entre colchetes.
	 */
	public static String formataNomeImagem(String nomeAntigo) {
		String nomeAlterado = null;

		try {
			// Leading and trailing spaces are removed before escaping; a null name throws inside
			// the try and the method returns null.
			nomeAlterado = nomeAntigo.trim();

			for (int ascii : getAvailableASCIIToNameImage()) {
				char caracterEspecial = (char) ascii;

				// Each listed character is replaced everywhere by its code in brackets. Digits and
				// brackets inserted this way are never listed, so the order of replacements does
				// not matter. Example: 'AB/12' becomes 'AB[47]12', and '_' becomes '[95]' so it
				// cannot clash with the '_01' suffix.
				if (nomeAlterado.indexOf(caracterEspecial) != -1) {
					String asciiEntreParenteses = "["+ ascii + "]";
					nomeAlterado = nomeAlterado.replace(caracterEspecial + "", asciiEntreParenteses);
				}
			}
		} catch (Exception e) {
		}

		return nomeAlterado;
	}

    /**
     * Itera todos os caracteres especiais no padrão ascii entre colchetes, e os substitui
     * por seu respectivo caracter usual utilizado no nome
     */
	public static String desformataNomeImagem(String nomeFormatado) {
		// Any bracketed number is turned back into the character with that code, reversing
		// formataNomeImagem; 'AB[47]12' gives 'AB/12'.
		Pattern padraoPesquisa = Pattern.compile("(\\[[0-9]+\\])");
		Matcher comparador = padraoPesquisa.matcher(nomeFormatado);
		String nomeAlterado = nomeFormatado;

		try {
			while (comparador.find()) {
				String grupoSalvo = comparador.group();
				// Strips the brackets (and any '|') to leave the number. replace changes every
				// occurrence of that group at once, so a later match of the same group finds
				// nothing left to change.
				String asciiEntreColchetes = grupoSalvo.replaceAll("[\\[|\\]]", "");
				int codigoAscii = Integer.parseInt(asciiEntreColchetes);

				char caracterEspecial = (char) codigoAscii;
				nomeAlterado = nomeAlterado.replace(grupoSalvo, caracterEspecial + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nomeAlterado;
	}

    /**
     * Verifica se o objeto ou o getValue é null.
     *
     * @param valor Object verificar valor null
     * @param interfaceGetValueString
     * @return boolean se o objeto é null, ou se o getValue no caso em tipo String é Null
     */
    public static boolean isNullOrEmpty(Object valor,CheckNullInterface interfaceGetValueString ){
        // getValue is called only when valor is non-null, and then a null interface throws. Empty
        // strings are not treated as empty.
        return  valor == null ||  interfaceGetValueString.getValue() == null;
    }

    public static String retornaImagemEmpresa(String fileName) {
		String dirImagensEmpresa = ApplicationPath.getInstance().getPathImagensEmpresa();
		if (!StringUtils.isNullOrEmpty(dirImagensEmpresa)) {
			// The directory string is concatenated directly, so it must already end with a
			// separator before '.jpg' is added to the name. Null when the directory is unset or
			// the file is missing.
			String fullPath = dirImagensEmpresa.concat(fileName).concat(".jpg");

			// se a imagem existir retorna
			File file = new File(fullPath);
			if (file.exists()) {
				return fullPath;
			}
		}

		return null;
	}

	public static List<File> retornaImagensCliente(final String cgcCPF) {
		File arquivo = new File(ApplicationPath.getInstance().getPathImagensClientes());
		if (!arquivo.exists()) {
			return null;
		}

		File[] listaArquivos = arquivo.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// The prefix is the CPF/CNPJ reduced to digits; a missing folder or no match
				// returns null rather than an empty list, and a found list is fixed-size.
				return name.startsWith(cgcCPF.replaceAll("[^0-9]", ""));
			}
		});

		if (listaArquivos.length == 0) {
			return null;
		}

		return Arrays.asList(listaArquivos);
	}

	public static List<File> retornaImagensClienteEnviar(final String cgcCPF) {
		File arquivo = new File(ApplicationPath.getInstance().getPathImagensClienteEnviar());
		if (!arquivo.exists()) {
			return null;
		}

		File[] listaArquivos = arquivo.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Same digits-only prefix as retornaImagensCliente, but in the folder of images
				// waiting to be sent.
				return name.startsWith(cgcCPF.replaceAll("[^0-9]", ""));
			}
		});

		if (listaArquivos.length == 0) {
			return null;
		}

		return Arrays.asList(listaArquivos);
	}

	public static List<File> retornaImagensDespesa(final RelatorioDespesas despesa, final String itemDespesaId) {
		File arquivo = new File(ApplicationPath.getInstance().getPathImagensDespesas());
		if (!arquivo.exists()) {
			return null;
		}

		File[] listaArquivos = arquivo.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// The prefix is the report date with slashes removed followed by the item id,
				// matching names built by retornaPathNovaImagemDespesa.
				return name.startsWith(despesa.getData().replace("/", "").concat(itemDespesaId));
			}
		});

		if (listaArquivos.length == 0) {
			return null;
		}

		return Arrays.asList(listaArquivos);
	}

    /**
     * Retorna os caminhos das imagens do produto, ordenados pelo nome do arquivo.
     *
     * @param codProdt, o codigo do produto que esta sendo tratado no momento para retornar o caminho
     * */
    public static String[] retornaImagensProduto(final String codProdt) {

        // No code means no lookup and a null result.
        if (StringUtils.isNullOrEmpty(codProdt)) {
            return null;
        }

        /** nome formatado do produto seguido de underline **/
        String formatarCodProdtIfExistenceAndAddUnderline = formataNomeImagem(codProdt) + "_";

        // The trailing '_' in the prefix keeps code 'A1' from matching files of product 'A12'.
        String[] arrayLocalImagens = Param.getParam().getLocalImagem();

        if (arrayLocalImagens == null || arrayLocalImagens.length == 0) {
            return null;
        }

        final List<File> allFilesCaminhoFotos = new ArrayList<>();

        for (String userPathImages : arrayLocalImagens) {
            String reformdPath = FormatUtil.formataCaminho(userPathImages);
            File arquivo = new File(reformdPath);
            if (!arquivo.exists()) {
                continue;
            }

            File[] listaArquivos = arquivo.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    boolean iShouldContainedInTheList = false;

                    if (name != null) {
                        String nomeImagem = name.toLowerCase();
                        // The prefix match is case-sensitive while the extension check ignores
                        // case, so for code 'X' the name 'X_01.JPG' is accepted but 'x_01.jpg' is
                        // not.
                        boolean obedeceFiltro = name.startsWith(formatarCodProdtIfExistenceAndAddUnderline) &&
                                (nomeImagem.endsWith(".jpg") || nomeImagem.endsWith(".jpeg"));

                        if (obedeceFiltro) {
                            iShouldContainedInTheList = true;
                        }
                    }

                    return iShouldContainedInTheList;
                }
            });

            // Unreadable or empty directories are skipped; if no directory contributes, null is
            // returned below rather than an empty array.
            if (listaArquivos == null || listaArquivos.length <= 0) {
                continue;
            }

            allFilesCaminhoFotos.addAll(Arrays.asList(listaArquivos));
        }

        boolean nenhumLocalContemImagem = allFilesCaminhoFotos.isEmpty();

        if (nenhumLocalContemImagem) {
            return null;
        }

        List<String> listFilePath = new ArrayList<>(Collections2.transform(allFilesCaminhoFotos, new Function<File, String>() {
            @Override
            public String apply(File file) {
                return file != null ? file.getPath() : "";
            }
        }));

        // Sorting by file name alone, not the full path, puts _01 before _02 and interleaves files
        // found in different directories.
        Collections.sort(listFilePath, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return FileUtil.filename(o1).compareTo(FileUtil.filename(o2));
            }
        });


        return listFilePath.toArray(new String[0]);
    }
    /**
     * Retorna os caminhos das imagens do produto segregadas pela marca, ordenados pelo nome do arquivo.
     * @param codProdt codigo do produto
     * @param segregMarca segregacao da marca
     * @return
     */
    public static String[] retornaImagensProdutoSegregacao(final String codProdt, final String segregMarca) {

        if ((StringUtils.isNullOrEmpty(codProdt)) || (StringUtils.isNullOrEmpty(segregMarca))) {
            return null;
        }

        /** nome formatado do produto seguido de underline **/
        String formatarCodProdtIfExistenceAndAddUnderline = formataNomeImagem(codProdt, segregMarca) + "_";

        // The prefix here is the escaped code, '_', the escaped brand and a final '_', as built by
        // the two-argument formataNomeImagem.
        String[] arrayLocalImagens = Param.getParam().getLocalImagem();

        if (arrayLocalImagens == null || arrayLocalImagens.length == 0) {
            return null;
        }

        final List<File> allFilesCaminhoFotos = new ArrayList<>();

        for (String userPathImages : arrayLocalImagens) {
            String reformdPath = FormatUtil.formataCaminho(userPathImages);
            File arquivo = new File(reformdPath);
            if (!arquivo.exists()) {
                continue;
            }

            File[] listaArquivos = arquivo.listFiles((dir, name) -> {
                boolean iShouldContainedInTheList = false;

                if (name != null) {
                    String nomeImagem = name.toLowerCase();
                    boolean obedeceFiltro = name.startsWith(formatarCodProdtIfExistenceAndAddUnderline) &&
                            (nomeImagem.endsWith(".jpg") || nomeImagem.endsWith(".jpeg"));

                    if (obedeceFiltro) {
                        iShouldContainedInTheList = true;
                    }
                }

                return iShouldContainedInTheList;
            });

            if (listaArquivos == null || listaArquivos.length <= 0) {
                continue;
            }

            allFilesCaminhoFotos.addAll(Arrays.asList(listaArquivos));
        }

        boolean nenhumLocalContemImagem = allFilesCaminhoFotos.isEmpty();

        if (nenhumLocalContemImagem) {
            return null;
        }

        // Collections2.transform returns a lazy view, so it is copied into a list before sorting.
        List<String> listFilePath = new ArrayList<String>(Collections2.transform(allFilesCaminhoFotos, file -> {
            return file != null ? file.getPath() : "";
        }));

        Collections.sort(listFilePath, (stringA, stringB) -> FileUtil.filename(stringA).compareTo(FileUtil.filename(stringB)));

        return listFilePath.toArray(new String[0]);
    }

    public static String retornaPathNovoDocumetoParecerCliente(final Parecer objParecer, final String tipoDoc) {
		String caminhoDocumento = null;

		if (objParecer == null || objParecer.getCliente() == null) {
			return caminhoDocumento;
		}

		// Builds dir/digits_codigo_tipo.pdf, removing the directory's trailing separator. Every
		// tipoDoc character other than letters, digits, '-' and '_' becomes '_'; e.g. 'nota
		// fiscal' becomes 'nota_fiscal'. tipoDoc must not be null.
		caminhoDocumento = String.format("%s/%s_%s_%s.pdf",
				FormatUtil.removeEndDirSeparator(ApplicationPath.getInstance().getPathDocumentosClientes()),
				objParecer.getCliente().getCgccpf().replaceAll("[^0-9]", ""),
				objParecer.getCodigo(),
				tipoDoc.replaceAll("[^a-zA-Z0-9\\-_]", "_"));

		return caminhoDocumento;
	}

	public static String retornaPathNovoDocumetoDespesa(final RelatorioDespesas relatorio, final String depesaId, final String tipoDoc) {
		String caminhoDocumento = null;

		if (depesaId == null) {
			return caminhoDocumento;
		}

		// Builds dir/<date without slashes><expense id>_<tipo>.pdf with the same tipoDoc cleanup;
		// relatorio and tipoDoc must be non-null.
		caminhoDocumento = String.format("%s/%s%s_%s.pdf",
				FormatUtil.removeEndDirSeparator(ApplicationPath.getInstance().getPathArquivosDespesas()),
				relatorio.getData().replace("/", ""),
				depesaId,
				tipoDoc.replaceAll("[^a-zA-Z0-9\\-_]", "_"));

		return caminhoDocumento;
	}

	public static List<File> retornaDocumentosParecerCliente(final Parecer objParecer) {
		if (objParecer == null || objParecer.getCliente() == null) {
			return null;
		}

		File arquivo = new File(ApplicationPath.getInstance().getPathDocumentosClientes());
		if (!arquivo.exists()) {
			return null;
		}

		// The prefix is digits_codigo, and the extra check rejects names where a digit follows it;
		// for codigo 1, '123_1_x.pdf' matches but '123_12_x.pdf' does not.
		final String codNomeInicial = String.format("%s_%s", objParecer.getCliente().getCgccpf().replaceAll("[^0-9]", ""), objParecer.getCodigo());
		File[] listaArquivos = arquivo.listFiles((dir, name) -> name.startsWith(codNomeInicial)
				&& (name.length() == codNomeInicial.length() || !Character.isDigit(name.charAt(codNomeInicial.length()))));

		if (listaArquivos == null || listaArquivos.length == 0) {
			return null;
		}

		return Arrays.asList(listaArquivos);
	}

	public static String retornaPathNovaImagemCheckin(final String codCliente) {
		String dirImagensCheckin = ApplicationPath.getInstance().getPathImagensCheckin();
		// Second-resolution timestamp: two pictures taken in the same second get the same path.
		final String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
		return dirImagensCheckin + codCliente.replaceAll("[^0-9]", "") + "_" + date + ".jpg";
	}

    public static String retornaPathNovaImagemCliente(final String cgcCPF, boolean isTmpFiles) {

        String dirImagensClientes = ApplicationPath.getInstance().getPathImagensClientes();
        if(isTmpFiles) {
			// Temporary files go under the cache directory in a folder of the same name, created
			// if needed; the result of mkdirs is not checked.
			dirImagensClientes = ApplicationPath.getInstance().getCacheDir().concat(ApplicationPath.FOLDERS.IMAGENS_CLIENTES.toString()).concat("/");
			new File(dirImagensClientes).mkdirs();
		}
        final String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());

        return dirImagensClientes + cgcCPF.replaceAll("[^0-9]", "") + "_" + date + ".jpg";
    }

	public static String retornaPathNovaImagemClienteEnviar(final String cgcCPF, boolean isTmpFiles) {

        String dirImagensClientes = ApplicationPath.getInstance().getPathImagensClienteEnviar();
		if(isTmpFiles) {
			// Same temporary-folder switch as retornaPathNovaImagemCliente, using the folder for
			// images waiting to be sent.
			dirImagensClientes = ApplicationPath.getInstance().getCacheDir().concat(ApplicationPath.FOLDERS.IMAGENS_CLIENTE_ENVIAR.toString()).concat("/");
			new File(dirImagensClientes).mkdirs();
		}
        final String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());

        return dirImagensClientes + cgcCPF.replaceAll("[^0-9]", "") + "_" + date + ".jpg";
    }

	public static String retornaPathNovaImagemDespesa(final RelatorioDespesas relatorio, final String depesaId, boolean isTmpFiles) {

		String dirImagensDespesas = ApplicationPath.getInstance().getPathImagensDespesas();
		if(isTmpFiles) {
			dirImagensDespesas = ApplicationPath.getInstance().getCacheDir().concat(ApplicationPath.FOLDERS.IMAGENS_DESPESAS.toString()).concat("/");
			new File(dirImagensDespesas).mkdirs();
		}

		// The time from DataUtil with colons removed makes the name unique per second; the format
		// adds a '/' after the directory.
		final String horaArquivo = DataUtil.getHoraCompleta().replace(":", "");
		return String.format("%s/%s%s_%s%s.jpg", dirImagensDespesas, relatorio.getData().replace("/", ""), depesaId, horaArquivo, "despesa");
	}

	@SuppressLint("WrongThread")
	public static File saveImageByBitmap(@NonNull Bitmap bitmap, String nomeArquivo){
		// Saved under the send folder as <name>.jpeg; an existing file is deleted first and the
		// outcome is logged.
		final String filePath = String.format("%s/%s.jpeg", ApplicationPath.getInstance().envioFolder(), nomeArquivo);
		boolean isSuccess = false;
		File file = new File(filePath);
		if (file.exists ()) {
			isSuccess = file.delete();
			String log 	= String.format("file exist:%s, Bitmap= %s",file.getPath(),nomeArquivo);
			GeradorLog.InsereLog(null,  log.concat(" -- ").concat(isSuccess ? "Deletado com sucesso" : "Falha ao deletar"));
		}
		// grava o bitmap em JPEG no arquivo
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// Quality 100. The stream is closed in finally even if compression or flush
				// throws, and any error is logged and gives null.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			GeradorLog.InsereLog(null, "saveImageByBitmap(Bitmap, String)", e);
			return null;
		}

	}

    /**
     * Supplies the inner value tested by isNullOrEmpty, so it is read only after the outer object
     * is known to be non-null.
     */
    public static interface CheckNullInterface {
        String getValue();
    }


	public static String retornafretePorLetra(String fretePorLetra) {
		String descricao = new String();
		int position = 0;

		for (String frete : FRETES) {
			// position stays 0, so only the first character of each entry is compared with the
			// whole argument; a multi-character or unmatched argument returns the empty string.
			if(frete.substring(position, position + 1).equals(fretePorLetra))
				return frete;
		}

		return descricao;
	}


	public static String getDescricaoFrete(String fretePadrao){
		// Null or empty input becomes 'x', which falls to the default text. Only the first
		// character is read, so 'CIF' maps to 'C - CIF'.
		String frete = StringUtils.isNullOrEmpty(fretePadrao) ? "x" : fretePadrao;
		String retorno = "Cadastro incorreto";
		switch (frete.charAt(0)) {
			case 'C':
				retorno = "C - CIF";
				break;
			case 'S':
				retorno = "S - CIF/FOB";
				break;
			case 'F':
				retorno = "F - FOB";
				break;
		}
		return retorno;
	}
	public static String retornaInterseccao(String lista1, String lista2) {
		try {
			// Items of lista2 that are present in lista1 are kept in lista2's order and joined by
			// commas, with no trailing comma; e.g. '1,2,3' and '3,4,1' give '3,1'. Items are not
			// trimmed, and null input ends in an empty string.
			List<String> lst1 = Arrays.asList(lista1.split(","));
			List<String> lst2 = Arrays.asList(lista2.split(","));

			String retorno = "";
			for (String item : lst2) {
				if (lst1.contains(item))
					retorno += item + ",";
			}

			if (retorno.length() > 0)
				retorno = retorno.substring(0, retorno.length() - 1);

			return retorno;
		} catch (Exception ex) {
			return "";
		}
	}

	public static String getNameValorBaseComissao(int indBaseCom) {
		String retorno = "";

		// Unknown codes give an empty string.
		if (indBaseCom == Utils.VALORDEPEDIDO)
			retorno = "VALORDEPEDIDO";
		else if (indBaseCom == Utils.VALORPROMOCIONAL)
			retorno = "VALORPROMOCIONAL";
		else if (indBaseCom == Utils.VALORDETABELA)
			retorno = "VALORDETABELA";
		else if (indBaseCom == Utils.VALORTABELAINICIAL)
			retorno = "VALORTABELAINICIAL";
		else if (indBaseCom == Utils.VALORTABELASEMIMPOSTO)
			retorno = "VALORTABELASEMIMPOSTO";
		else if (indBaseCom == Utils.VALORLUCROBRUTO)
			retorno = "VALORLUCROBRUTO";
		else if (indBaseCom == Utils.VALORBRUTOMERCADORIA)
			retorno = "VALORBRUTOMERCADORIA";
		else if (indBaseCom == Utils.VALORCONTABIL)
			retorno = "VALORCONTABIL";

		return retorno;
	}

    /**
     * Valida a senha de margem gerada a partir do codigo do vendedor.
     * */
    private static boolean validaSenhaMargem(String senhaInformada ){
        long numberPasswordFormated;

        try {
            // Non-numeric input is rejected before any computation.
            numberPasswordFormated = Long.parseLong( senhaInformada );
        } catch (Exception e) {
            return false;
        }

        Calendar calendar = new GregorianCalendar();
        int dia 	= calendar.get(Calendar.DAY_OF_MONTH);
        int semana 	= calendar.get(Calendar.WEEK_OF_YEAR );
        // Same day-dependent value as geraSenha, but seeded with the seller code; the accepted
        // password is that value times 117, so 60 requires 7020.
        int produto = Param.getParam().getCodigoVendedor().hashCode();

        long senhaBruta = Math.abs(produto * dia * semana) & MASCARA_ARREDONDA;

        if( senhaBruta * 117 == numberPasswordFormated){
            return true;
        }

        return false;
    }

	public static String formataNomeImagem(String dirWebService, String idComplemento) {
		// Each part is escaped separately and the two are joined with '_', which the escaping
		// itself never produces.
		String codigoFormatado = formataNomeImagem(dirWebService);
		String complementoFormatado = formataNomeImagem(idComplemento);

		String resultadoFormatado = codigoFormatado + "_" + complementoFormatado;

		return resultadoFormatado;
	}




	public static String retornaNomeImagem(String codigo, String idComplemento, int idx, boolean filialVendedor2) {
		// Like the three-argument version but with the brand-qualified name. It returns an empty
		// string when the code, the complement or the image directories are missing.
		if (StringUtils.isNullOrEmpty(idComplemento) || StringUtils.isNullOrEmpty(codigo)) {
			return "";
		}

		String nomeFoto = "";
		String codFormatado = formataNomeImagem(codigo, idComplemento);

		String[] arrayLocalImagens = Param.getParam().getLocalImagem();

		if (arrayLocalImagens == null || arrayLocalImagens.length == 0) {
			return "";
		}

		for (int i = 0; i < Param.getParam().getLocalImagem().length; i++) {
			switch (idx) {
				case 1:
					nomeFoto = FormatUtil.formataCaminho(Param.getParam().getLocalImagem()[i]) + codFormatado + "_01.jpg";
					break;
				default:
					nomeFoto = FormatUtil.formataCaminho(Param.getParam().getLocalImagem()[i]) + codFormatado + "_02.jpg";
					break;
			}

			File file = new File(nomeFoto);
			if (file.exists()) {
				return nomeFoto;
			}
		}

		// tenta a outra imagem do produto
		if (filialVendedor2) {
			for (int i = 0; i < Param.getParam().getLocalImagem().length; i++) {
				String nomeAlternativo;
				switch (idx) {
					case 1:
						nomeAlternativo = FormatUtil.formataCaminho(Param.getParam().getLocalImagem()[i]) + codFormatado + "_02.jpg";
						break;
					default:
						nomeAlternativo = FormatUtil.formataCaminho(Param.getParam().getLocalImagem()[i]) + codFormatado + "_01.jpg";
						break;
				}

				File file = new File(nomeAlternativo);
				if (file.exists()) {
					return nomeAlternativo;
				}
			}
		}
		return nomeFoto;
	}

    public static Date convertDate(String dateString) {
        DateFormat formatter;
        Date data = null;

        formatter = new SimpleDateFormat("dd/MM/yyyy");
        try
        {
            // recebeData first normalizes the text to dd/MM/yyyy; a null from it, or a parse
            // failure, gives null.
            String dataRecebida = recebeData(dateString);
            if (dataRecebida == null) {
                return null;
            }
            data = new Date(formatter.parse(dataRecebida).getTime());
        } catch (ParseException e)
        {
            e.printStackTrace();
            return null;
        }
        return data;
    }

    public static Date convertDate(String dateString, String format) {
		DateFormat formatter;
		Date data = null;

		formatter = new SimpleDateFormat(format);
		try
		{
			// A null dateString throws out of this method, while a mismatched format returns the
			// current time instead of null.
			data = new Date(formatter.parse(dateString).getTime());
		} catch (ParseException e)
		{
			return new Date(System.currentTimeMillis());
		}
		return data;
	}

	public static void convertImageToJPG(File imagem){
	try {
		Bitmap bitmap = null;
		// Picasso's get() loads synchronously, so this must run off the main thread. The decoded
		// image then overwrites the same file as JPEG at quality 80, and any failure is only
		// printed.
		bitmap = Picasso.get().load(imagem).get();
		FileOutputStream out = null;
			out = new FileOutputStream(imagem);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.flush();
			} finally {
				out.close();
			}
	} catch (Exception e) {
		e.printStackTrace();
	}
	}

}
