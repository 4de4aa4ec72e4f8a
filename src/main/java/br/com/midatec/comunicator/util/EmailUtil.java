/*
 * Provides shared static helpers for a mail client on Android. conectaEmail builds mail properties
 * from the static ParametrosEmail settings and caches the resulting Session and Store in static
 * fields, which later calls reuse. The other helpers cover alert and error dialogs, date
 * comparison and subtraction, accent stripping, object serialization to files, and list-row
 * backgrounds. mostraMensagemErro reads the static mensagemErro and tituloErro and clears them
 * after showing them. It falls back to the static context when no Context is passed in.
 */
package br.com.midatec.comunicator.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import br.com.midatec.comunicator.dados.ParametrosEmail;
import br.com.midatec.guaranilib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.Normalizer;
import java.util.Calendar;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

public class EmailUtil {

    public static final Boolean DEBUG = true;
    public static final int OPCAO_PASTA_ENTRADA = 1;
    public static final int OPCAO_PASTA_SAIDA = 2;
    /**
     * Pending error text shown and then reset by mostraMensagemErro. An empty value means there is
     * nothing to show.
     */
    public static String mensagemErro = "";
    public static String tituloErro = "";
    public static Context context;
    /**
     * Cached between calls to conectaEmail. For POP accounts it is reused as long as it exists,
     * and it is reconnected only when isConnected reports false.
     */
    public static Store store;
    public static Session session = null;
    public static final String CAMINHO_MENSAGENS_POP3 = Environment.getExternalStorageDirectory() + "/Empresa/Sistema/Email/";
    /**
     * ":conta" is a placeholder that arquivoAnexo in ConteudoReader replaces with the account,
     * giving each account its own attachment folder.
     */
    public static final String CAMINHO_ANEXOS_POP3 = Environment.getExternalStorageDirectory() + "/Empresa/Sistema/Email/:conta/Anexos";
    public static final String CAMINHO_ANEXOS = Environment.getExternalStorageDirectory() + "/Empresa/Sistema/Email/Anexos";

    /**
     * The negative button's listener does nothing unless runnableNegative is non-null. The dialog
     * cannot be cancelled with back or an outside touch, so the user must press a button.
     */
    public static void MostraMensagemAlerta(Context ctx, String mensagem, String titulo, int icone, final Runnable runnablePositive, final Runnable runnableNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(titulo);
        builder.setIcon(icone);
        builder.setMessage(mensagem);

        builder.setPositiveButton(ctx.getString(R.string.tentar_novamente), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                runnablePositive.run();
            }
        });

        builder.setNegativeButton(ctx.getString(R.string.cancelar), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                if (runnableNegative != null) {
                    dialog.dismiss();
                    runnableNegative.run();
                }
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @SuppressWarnings("MagicConstant")
    public static int comparaSomenteData(Calendar data1, Calendar data2) {
        Calendar d1 = (Calendar) data1.clone(); //Simplifica todas as datas - inclusive a data de hoje
        Calendar d2 = (Calendar) data2.clone(); //Simplifica todas as datas - inclusive a data de hoje
        d1.set(Calendar.HOUR_OF_DAY, 0);
        d2.set(Calendar.HOUR_OF_DAY, 0);
        d1.set(Calendar.MINUTE, 0);
        d2.set(Calendar.MINUTE, 0);
        d1.set(Calendar.SECOND, 0);
        d2.set(Calendar.SECOND, 0);
        d1.set(Calendar.MILLISECOND, 0);
        d2.set(Calendar.MILLISECOND, 0);
        d1.set(Calendar.DAY_OF_MONTH, data1.get(Calendar.DAY_OF_MONTH));
        d2.set(Calendar.DAY_OF_MONTH, data2.get(Calendar.DAY_OF_MONTH));
        d1.set(Calendar.MONTH, data1.get(Calendar.MONTH));
        d2.set(Calendar.MONTH, data2.get(Calendar.MONTH));
        d1.set(Calendar.YEAR, data1.get(Calendar.YEAR));
        d2.set(Calendar.YEAR, data2.get(Calendar.YEAR));
        return d1.compareTo(d2);
    }

    /**
     * Compares the strings lexicographically and clamps the result to -1, 0 or 1. The order
     * matches date order only for fixed-width strings with the most significant field first.
     */
    public static int  comparaSomenteData(String data1, String data2){
        int comparacao = data1.compareTo(data2);
        if(comparacao < 0){
            return -1;
        }
        else if(comparacao > 0){
            return 1;
        }
        else{
            return comparacao;
        }
    }

    /**
     * Uses the JVM-wide System properties, so values set here persist across calls and affect the
     * whole process. The Session is created only on the first call, from the properties as they
     * were at that time.
     */
    public static Store conectaEmail() throws MessagingException {
            Properties props = System.getProperties();
            if (props == null) {
                Log.e("Comunicador", "Properties are null !!");
            } else{

                props.setProperty("mail.store.protocol", ParametrosEmail.tipoConta.toLowerCase());

                // Set manual Properties
                props.put("mail.smtp.timeout", 18000);// 18 seconds timeout
                props.put("mail.smtp.connectiontimeout", 18000);
                props.setProperty("charset", "utf-8");
                // These three helpers set only the mail.imap.* keys, and each one sets its key
                // only when its condition holds. A value left by an earlier call therefore stays
                // in place.
                setPropertyPorta(props);
                setPropertySSL(props);
                setPropertyTLS(props);

                Log.d("Comunicador", "Transport: "
                        + props.getProperty("mail.transport.protocol"));
                Log.d("Comunicador", "Store: "
                        + props.getProperty("mail.store.protocol"));
                Log.d("Comunicador", "Host: " + props.getProperty("mail.imap.host"));
                Log.d("Comunicador",
                        "Authentication: " + props.getProperty("mail.imap.auth"));
                Log.d("Comunicador", "Port: " + props.getProperty("mail.imap.port"));

            }

            if (session == null) {
                session = Session.getInstance(props, null);
                session.getProperties();
            }

        // The exact, case-sensitive "imap" match makes IMAP get a new Store on every call. Other
        // types reuse the cached one.
        if(store == null || ParametrosEmail.tipoConta.equals("imap")) {
            store = session.getStore(ParametrosEmail.tipoConta.toLowerCase());
        }

        if (!store.isConnected()) {
                store.connect(ParametrosEmail.servidorEntrada, ParametrosEmail.usuario, ParametrosEmail.senha);
                // For "pop", the first folder returned by list("*") is opened read-only right
                // after connecting. That Folder is not returned or kept.
                if(ParametrosEmail.tipoConta.equals("pop")){
                    Folder inbox = EmailUtil.getInboxFolder(store.getDefaultFolder().list("*"));
                    inbox.open(Folder.READ_ONLY);
                }
        }
        return store;
    }

    /**
     * Returns the first folder in the array, or null when the array is empty.
     */
    public static Folder getInboxFolder(Folder[] pastas) {
        Folder inbox = null;
        if(pastas.length > 0){
            inbox = pastas[0];
        }
        return inbox;
    }

    public static Folder getSentFolder(Folder[] pastas) {
        Folder sentFolder = null;
        for (Folder pasta : pastas) {
        }

        return sentFolder;
    }

    public static boolean isNullOrEmpty(String str) {
        return (str == null || "".equals(str.trim()));
    }

    public static void mostraMensagemAlerta(Context ctx, String mensagem, String titulo, final DialogInterface.OnClickListener listener) {
        mostraMensagemAlerta(ctx, mensagem, titulo, -1, listener);
    }

    /**
     * A negative icon value means the default app icon is used. The single-argument overload
     * passes -1 to get it.
     */
    public static void mostraMensagemAlerta(Context ctx, String mensagem, String titulo, int icone, final DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(mensagem);
        builder.setCancelable(false);
        builder.setPositiveButton((ctx.getString(R.string.ok)), listener);
        AlertDialog dialog = builder.create();
        dialog.setTitle(titulo);
        if (icone < 0)
            icone = R.drawable.icone_afv;

        dialog.setIcon(icone);
        dialog.show();
    }

    public static void mostraMensagemErro(Context ctx) {
        if (mensagemErro.length() == 0)
            return;

        // When no Context is passed in, the static context field is used instead, so it must be
        // set beforehand.
        if (ctx == null) {
            ctx = context;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(tituloErro);
        builder.setMessage(mensagemErro);
        builder.setPositiveButton(ctx.getString(R.string.ok), null);

        AlertDialog dialog = builder.create();
        dialog.setIcon(R.drawable.icone_afv);
        dialog.show();

        // The message and title are cleared once the dialog is shown, so each error is displayed
        // only once.
        mensagemErro = "";
        tituloErro = "";
    }

    public static String removerAcentos(String str) {
        // NFD splits an accented letter into its base letter plus a combining mark. Removing every
        // non-ASCII character then drops the mark, so "ação" becomes "acao". Non-ASCII characters
        // with no ASCII base are removed entirely.
        String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("[^\\p{ASCII}]");
        return pattern.matcher(nfdNormalizedString).replaceAll("");
    }

    /**
     * Método para desabilitar um EditText na tela
     * @param habilita recebe true para habilitar e false para desabilitar
     * @param editText recebe o edit text a ser desativado ou reativado
     */
    public static void desabilitaHabilitaEditText(boolean habilita, EditText editText) {
        editText.setEnabled(habilita);
        editText.setFocusable(habilita);
        editText.setFocusableInTouchMode(habilita);
    }

    /**
     * Returns true only when the write finished without an IOException and the file exists
     * afterwards. Otherwise it returns false.
     */
    public static boolean serializarObjeto(String caminho, Serializable object) {
        boolean serializado = false;
        try {
            FileOutputStream fos = new FileOutputStream(caminho);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            oos.close();
            fos.close();
            File file = new File(caminho);
            if (file.exists())
                serializado = true;

        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return serializado;
    }

    /**
     * Returns null if the file cannot be read or the stored class is not available. The caller
     * must cast the result.
     */
    public static Object desserializarObjeto(String caminho) {
        Object object = null;
        try {
            FileInputStream fis = new FileInputStream(caminho);
            ObjectInputStream ois = new ObjectInputStream(fis);
            object = (Serializable) ois.readObject();
            ois.close();
            fis.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        } catch (ClassNotFoundException c) {
            c.printStackTrace();
            return null;
        }
        return object;
    }


    /**
     * Sets the IMAP port only when the configured value parses as an integer. Any other value is
     * silently ignored, and the provider default or an earlier value stays in effect.
     */
    private static void setPropertyPorta(Properties props) {

        try {
            Integer num = Integer.parseInt(ParametrosEmail.portaServidorEntrada);
            props.setProperty("mail.imap.port", ParametrosEmail.portaServidorEntrada);
        } catch (Exception e) {}

    }

    /**
     * Método para mudar a cor dos itens de lista de acordo com a escolha selecionando
     */
    public static void gerenciaCorItemLista(int position, SparseBooleanArray positionsChecked, View layout, Context ctx) {
        // A checked row gets the selected background. Other rows alternate by parity, with
        // position 0 treated as even. A null layout is left untouched.
        if(layout != null) {
            if(positionsChecked != null && positionsChecked.get(position)) {
                layout.setBackgroundResource(R.drawable.selector_item_lista_selecionado);
            }
            else {
                if(position % 2 == 0) {
                    layout.setBackgroundResource(R.drawable.selector_item_lista_par);
                }
                else {
                    layout.setBackgroundResource(R.drawable.selector_item_lista_impar);
                }
            }
        }
    }

    private static void setPropertySSL(Properties props) {
        // Only the exact flag "S" enables SSL. Any other value leaves the property as it is.
        if(ParametrosEmail.ssl.equals("S")) {
            props.setProperty("mail.imap.ssl.enable", "true");
        }
    }

    private static void setPropertyTLS(Properties props) {
        if(ParametrosEmail.tls.equals("S")) {
            props.setProperty("mail.imap.starttls.enable", "true");
        }
    }

    /**
     * Changes and returns the same Calendar that was passed in. Calendar.add rolls over months and
     * years, and a negative count moves the date forward.
     */
    public static Calendar subtraiDataCalendar(Calendar data1, int diasRetirar) {
        Calendar dataResultante = data1;

        dataResultante.add(Calendar.DATE, -diasRetirar);

        return dataResultante;
    }
}
