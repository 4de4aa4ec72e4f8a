/*
 * Static helpers that build and show AlertDialogs, date pickers, toasts and snackbars, plus the
 * daily password checks behind the password-entry dialogs. In the password path, a dialog collects
 * the typed text, a PassWordValidator decides whether to accept it, and an OnPassListener is told
 * onSucess, onError or onCancel. The validators compare the typed value with a code built from a
 * string's hashCode, today's day of month and week of year, masked by MASCARA_ARREDONDA and scaled
 * by a per-purpose constant. The expected value therefore changes whenever the day of month or the
 * week of year changes. Most dialogs here are non-cancelable, so only their buttons close them.
 */
package br.com.midatec.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.validation.PassWordValidator;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class GuaDialog {

    /**
     * Per-purpose multipliers: the same daily base value times a different constant gives a
     * different expected code for each kind of authorization.
     */
    private static final int CTE_SENHA_CLIENTE_BLOQUEADO = 457;
    private static final int CTE_SENHA_CONEXAO = 411;
    private static final int CTE_SENHA_CHECKIN = 797;
    private static final int CTE_SENHA_ULTRAPASSA_DESC_OU_ACRECS = 90;
    private static final int CTE_SENHA_REENVIO = 905;
    private static final int CTE_SENHA_PROPOSTA_WEB = 799;
    private static final int CTE_SENHA_SIVISA = 798;
    /**
     * Base values are ANDed with this mask, so they always fall in 0..0x0BFFFF (0..786431). They
     * are never negative, because the sign bit lies outside the mask.
     */
    private static final int MASCARA_ARREDONDA = 0x0BFFFF;



    /**
     * Values accepted as tipoAlerta by the deprecated mostraMensagemSenha; any other value falls
     * back to multiplier 1.
     */
    public static final int ALERTA_CLIENTE_BLOQUEADO = 0;
    public static final int ALERTA_REENVIO = 1;

    /**
     * Callbacks from the password dialogs. onSucess runs after the validator accepts, just before
     * the dialog closes. onError runs on every rejected attempt while the dialog stays open.
     * onCancel runs when Cancel is pressed.
     */
    public interface OnPassListener {
        void onSucess();
        void onError();
        void onCancel();
    }

    /**
     * Receives the Calendar that showDialogDate updated with the picked year, month and day.
     */
    public interface DialogDateSelectListener {
        void onDateSelected(Calendar dateSelected);
    }

    /**
     * Returns a fresh, unconfigured builder; the caller sets everything and shows it.
     */
    public static AlertDialog.Builder builder(Context context) {
        return new AlertDialog.Builder(context);
    }

    /**
     * The text is pt1, a space, tbBaseUF, two line breaks, pt2, a space and tpProduto, so each
     * value sits on its own paragraph. Only the OK button closes the dialog.
     */
    public static void restricaoVrMinimoPromo(Context context, @StringRes int tituloMsg, String mensagem_pt1, String mensagem_pt2, String tbBaseUF, String tpProduto, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(mensagem_pt1+" "+tbBaseUF+"\n\n"+mensagem_pt2+" "+tpProduto);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.dialogText_Ok, listener);

        AlertDialog dialog = builder.create();
        dialog.setTitle(tituloMsg);

        dialog.show();
    }

    /**
     * Lists the adapter's rows under a fixed title. No item click listener is attached, so the
     * rows are display only. The wrapping listener lets positiveListener be null.
     */
    public static void restricaoVrMinimoPromos(Context context, String mensagem, ArrayAdapter<String> arrayAdapter, DialogInterface.OnClickListener positiveListener) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        builderSingle.setTitle(context.getString(R.string.avisos_msg_tbUfProdutoNaoInformado_Titulo));
        builderSingle.setAdapter(arrayAdapter, null);
        builderSingle.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positiveListener != null) positiveListener.onClick(dialog, which);
            }
        });
        builderSingle.show();
    }

    /**
     * Accepts when senha equals (geraSenha(vendedor) * SENHA_TIPO) >> 3. Example: base 37856 times
     * multiplier 457 gives 17300192, and shifting right by three bits gives 2162524.
     * senhaClienteBloqueado and senhaAutorizacaoReenvio return the unshifted product for the
     * matching multiplier.
     */
    public static boolean verificaContraSenha(String vendedor, long senha, int SENHA_TIPO) {
        long senhaGerada = geraSenha(vendedor);

        return geraContraSenha(senhaGerada * SENHA_TIPO) == senha;
    }


    /**
     * Returns valorDefault on any parse failure, including null and non-numeric text. Callers cast
     * the result to long, so "12.9" becomes 12, and "abc" with default 0 becomes 0.
     */
    public static double converteStringDecimal(String strSenha, double valorDefault) {
        double senha = valorDefault;
        try {
            senha = Double.parseDouble(strSenha);
        } catch (Exception e) {
            //Nao faz nada
        }

        return senha;
    }

    /**
     * Multiplies the string's hashCode by today's day of month and week of year in int arithmetic,
     * so large products wrap before Math.abs; the mask then clears the high bits. Example: hash
     * 1000, day 15, week 20 gives 300000 (0x493E0); the mask clears bit 18, leaving 0x093E0 =
     * 37856. WEEK_OF_YEAR follows the default locale's week rules, so the result depends on locale
     * as well as date. A null vendedor throws NullPointerException.
     */
    private static long geraSenha(String vendedor) {
        Calendar c = new GregorianCalendar();

        return Math.abs(vendedor.hashCode() *
                c.get(Calendar.DAY_OF_MONTH) * c.get(Calendar.WEEK_OF_YEAR)) & MASCARA_ARREDONDA;
    }


    /**
     * Arithmetic shift right by three, which is floor division by 8 for nonnegative inputs; for
     * example 100 becomes 12.
     */
    private static long geraContraSenha(long senhaGerada) {
        long senhaLiberada = (senhaGerada >> 3);
        return senhaLiberada;
    }

    /**
     * Returns the full product for the resend multiplier. verificaContraSenha with
     * CTE_SENHA_REENVIO expects this value shifted right by three bits.
     */
    public static long senhaAutorizacaoReenvio(String vendedor) {
        return geraSenha(vendedor) * CTE_SENHA_REENVIO;
    }


    /**
     * Returns the full product for the blocked-client multiplier. verificaContraSenha with
     * CTE_SENHA_CLIENTE_BLOQUEADO expects this value shifted right by three bits.
     */
    public static long senhaClienteBloqueado(String vendedor) {
        return geraSenha(vendedor) * CTE_SENHA_CLIENTE_BLOQUEADO;
    }


    /**
     * Mostra uma mensagem
     */
    public static void mostraMensagem(Context context, @StringRes int tituloMsg, @StringRes int conteudoMsg) {
        // Delegates to showAlertaOk with no listener, so OK only closes the dialog.
        showAlertaOk(context, tituloMsg, conteudoMsg, null);
    }


    /**
     * Mostra uma mensagem de erro
     */
    public static void mostraMensagemErro(Context context, @StringRes int tituloMsg, @StringRes int conteudoMsg) {
        // Produces the same non-cancelable OK-only dialog as mostraMensagem.
        showAlertaOk(context, tituloMsg, conteudoMsg, null);
    }

    public static void mostraMensagem(Context context, @StringRes int tituloMsg, String conteudoMsg) {
        showAlertaOk(context, tituloMsg, conteudoMsg, null);
    }


    /**
     * Mostra uma mensagem de erro
     */
    public static void mostraMensagemErro(Context context, @StringRes int tituloMsg, String conteudoMsg) {
        showAlertaOk(context, tituloMsg, conteudoMsg, null);
    }

    /**
     * Mostra uma mensagem de erro
     */
    public static void mostraMensagemErro(Context context, String tituloMsg, String conteudoMsg) {
        showAlertaOk(context, tituloMsg, conteudoMsg, null);
    }

    /**
     * Mostra uma mensagem de erro formatada com o argumento informado
     */
    public static void mostraMensagemErro(Context context, @StringRes int tituloMsg, @StringRes int conteudoMsg, String argumento) {
        // Formats conteudoMsg with argumento as its single format argument before showing it. For
        // example, a resource with one %s and argumento "123" shows 123 in place of the
        // placeholder.
        showAlertaOk(context, tituloMsg, context.getString(conteudoMsg, argumento), null);
    }

    /**
     * Mostra uma mensagem com opcoes positiva e negativa
     */
    public static void mostraMensagemOpcao(Context context, int titulo, int mensagem,
                                           int mensagemPositiva, OnClickListener positiveListener,
                                           int mensagemNegativa, OnClickListener negativeListener) {
        // Both button labels are string resource ids. The dialog is non-cancelable, so it closes
        // only through one of the two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(mensagem);
        builder.setCancelable(false);

        builder.setPositiveButton(mensagemPositiva, positiveListener);
        builder.setNegativeButton(mensagemNegativa, negativeListener);

        AlertDialog dialog = builder.create();
        dialog.setTitle(titulo);

        dialog.show();
    }

    /**
     * @param positiveListener OnClickListener associado ao positive button
     *
     */
    public static AlertDialog buildMensagem(Context context, @StringRes int tituloMsg, @StringRes int conteudoMsg, DialogInterface.OnClickListener positiveListener) {

        // Returns the dialog created but not shown; the caller must call show(). The title is
        // applied to the created dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(conteudoMsg);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.dialogText_Ok, positiveListener);

        AlertDialog dialog = builder.create();
        dialog.setTitle(tituloMsg);

        return dialog;
    }


    /**
     * Same as the resource-id overload, but takes literal message text.
     */
    public static AlertDialog buildMensagem(Context context, @StringRes int tituloMsg, String conteudoMsg, DialogInterface.OnClickListener positiveListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(conteudoMsg);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.dialogText_Ok, positiveListener);

        AlertDialog dialog = builder.create();
        dialog.setTitle(tituloMsg);

        return dialog;
    }


    /**
     * Resolves the title and formats the message with argumento, then delegates to the String
     * version.
     */
    public static void mostraMensageSenha(Context context, @StringRes int titulo, @StringRes int mensagem, String argumento,
                                          PassWordValidator passwordValidator, OnPassListener passwordListener) {
        mostraMensageSenha(context, context.getString(titulo), context.getString(mensagem, argumento), passwordValidator, passwordListener);
    }

    /**
     * Password dialog with a text keyboard. When OK is tapped, the typed text goes to
     * passwordValidator. The dialog stays open until the text is accepted or Cancel is pressed.
     */
    public static void mostraMensageSenha(Context context, final String titulo, final String mensagem, final PassWordValidator passwordValidator, final OnPassListener passwordListener) {
        View alerta = LayoutInflater.from(context).inflate(R.layout.guadialog_senha, null);
        final TextInputLayout input = alerta.findViewById(R.id.guadialog_senha_input);
        input.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
        input.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the incorrect-password error as soon as the user edits the field.
                input.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // OK gets a null listener here and is wired after show(). A listener set through the
        // builder closes the dialog on every click, even on a wrong password.
        final AlertDialog builder = new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setView(alerta)
                .setPositiveButton(R.string.dialogText_Ok, null)
                .setNegativeButton(R.string.dialogText_Cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is notified before the dialog is dismissed.
                        passwordListener.onCancel();
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();

        // Focus goes to the field first, so the forced soft keyboard types into it.
        input.requestFocus();

        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        // getButton returns the button only once the dialog has been shown, so this wiring must
        // come after show().
        builder.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String senha = input.getEditText().getText().toString();
                // On success the listener runs before dismiss. On failure the error is shown on
                // the field and the dialog stays open for another try.
                if (passwordValidator.accept(senha)) {
                    passwordListener.onSucess();
                    builder.dismiss();
                } else {
                    input.setError(context.getString(R.string.senha_incorreta));
                    passwordListener.onError();
                }
            }
        });
    }

    /**
     * Same flow as mostraMensageSenha, but with a numeric keyboard and a null check on the input
     * method service.
     */
    public static void mostraMensagemSenha(Context context, final String titulo, final String mensagem, final PassWordValidator passwordValidator, final OnPassListener passwordListener) {
        View alerta = LayoutInflater.from(context).inflate(R.layout.guadialog_senha, null);
        final TextInputLayout input = alerta.findViewById(R.id.guadialog_senha_input);
        input.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        input.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                input.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final AlertDialog builder = new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setView(alerta)
                .setPositiveButton(R.string.dialogText_Ok, null)
                .setNegativeButton(R.string.dialogText_Cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        passwordListener.onCancel();
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();

        input.requestFocus();

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        builder.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String senha = input.getEditText().getText().toString();
                if (passwordValidator.accept(senha)) {
                    passwordListener.onSucess();
                    builder.dismiss();
                } else {
                    input.setError(context.getString(R.string.senha_incorreta));
                    passwordListener.onError();
                }
            }
        });
    }


    /**
     * Credit-limit override. The message is formatted with the seller's name and code from Param,
     * the client, the order and an empty trailing argument. LimiteCreditoPassValidator checks the
     * typed value for this order and client.
     */
    public static void mostraMensagemSenhaLimiteCred(final Context context,
                                                     final String codPedido,
                                                     final String codCliente,
                                                     final OnPassListener passwordListener) {


        mostraMensageSenha(context,
                context.getString(R.string.senha_limite_credito),
                context.getString(R.string.ultrapassar_limite_cred_msg, Param.getParam().getNomeVendedor(), Param.getParam().getCodigoVendedor(), codCliente, codPedido,""),
                new LimiteCreditoPassValidator(codPedido, codCliente),
                passwordListener);

    }

    public static void mostraMensageSenhaTituloVencido(Context context, int tituloMsg, int conteudoMsg,
                                                       OnPassListener passwordListener,
                                                       final String numeroCliente) {

        // Hashes the client number, not the seller code, and uses the blocked-client multiplier.
        // Non-numeric input becomes 0, and decimals are truncated before comparison.
        PassWordValidator senhaValidator = new PassWordValidator() {

            @Override
            public boolean accept(String value) {

                return verificaContraSenha(numeroCliente, (long) converteStringDecimal(value.toString(), 0), CTE_SENHA_CLIENTE_BLOQUEADO);
            }

        };

        mostraMensageSenha(context, context.getString(tituloMsg), context.getString(conteudoMsg), senhaValidator, passwordListener);
    }


    /**
     * Margin override keyed on the seller code from Param, with its own multiplier and comparison.
     */
    public static void mostraMensageSenhaMargem(final Context context, final OnPassListener passwordListener) {

        PassWordValidator senhaValidator = new PassWordValidator() {
            @Override
            public boolean accept(String value) {

                long senhaUser;
                // Long.parseLong rejects decimals, blanks and other non-digit text, and then the
                // value is refused. converteStringDecimal, by contrast, would truncate decimals.
                try {
                    senhaUser = Long.parseLong(value);
                } catch (Exception ex) {
                    return false;
                }

                Calendar c = new GregorianCalendar();
                // Same base formula as geraSenha(vendedor), recomputed inline for the current
                // seller.
                long senhagerada = Math.abs(Param.getParam().getCodigoVendedor().hashCode() * c.get(Calendar.DAY_OF_MONTH) * c.get(Calendar.WEEK_OF_YEAR))
                        & MASCARA_ARREDONDA;
                // Multiplied by 117 with no shift by three, so the typed value must equal the full
                // product; for example, base 37856 requires 4429152.
                senhagerada *= 117;
                return senhagerada == senhaUser;
            }

        };

        // The last format argument is empty, whereas the deprecated dialog fills it with the
        // incorrect-password text after a failure.
        mostraMensageSenha(context, context.getString(R.string.msgLiberacao),
                context.getString(R.string.solicitar_senha_msg, Param.getParam().getNomeVendedor(), Param.getParam().getCodigoVendedor(), ""), senhaValidator, passwordListener);
    }

    /**
     * Three-string check: accepts when senha equals (geraSenha(vendedor, numero1, numero2) *
     * tipoSenha) >> 3.
     */
    private static boolean verificaContraSenha(String vendedor, String numero1, String numero2, long senha, int tipoSenha) {
        return geraContraSenha(geraSenha(vendedor, numero1, numero2) * tipoSenha) == senha;
    }

    private static boolean verificaContraSenha(String vendedor, String numero1, String numero2, long senha, int tipoSenha, Boolean variante) {
        return geraContraSenha(geraSenha(vendedor, numero1, numero2, Boolean.TRUE) * tipoSenha) == senha;
    }

    /**
     * The three hashCodes are multiplied in int, wrapping on overflow, and masked first, since *
     * binds tighter than &. That value is widened to long, multiplied by day of month and week of
     * year, made absolute and masked again, so the result lies in 0..0x0BFFFF. Any null string
     * throws NullPointerException.
     */
    private static long geraSenha(String vendedor, String numero1, String numero2) {
        Calendar c = new GregorianCalendar();
        return Math.abs((long) (vendedor.hashCode() * numero1.hashCode() * numero2.hashCode() & MASCARA_ARREDONDA) *
                c.get(Calendar.DAY_OF_MONTH) * c.get(Calendar.WEEK_OF_YEAR)) & MASCARA_ARREDONDA;
    }

    private static long geraSenha(String vendedor, String numero1, String numero2, Boolean variante) {
        Calendar c = new GregorianCalendar();
        return Math.abs((long) (vendedor.hashCode() * numero1.hashCode() * numero2.hashCode() & MASCARA_ARREDONDA) *
                c.get(Calendar.DAY_OF_MONTH) * c.get(Calendar.WEEK_OF_YEAR)) & MASCARA_ARREDONDA;
    }

    ////////////////////////////////////////////////


    @Deprecated
    public static void mostraMensagemSenha(final Context mContext,
                                           final Runnable senhaValida,
                                           final Runnable senhaInvalida,
                                           int tipoSenha, int tipoAlerta) {
        // Runnable-based flow. A wrong password reopens a fresh dialog by calling this method
        // again with tipoSenha 1, which adds the incorrect-password text to the message.
        final int constanteSenha;
        int guardaTipoSenha;

        // A nonzero tipoSenha fills the last message argument with the incorrect-password text; 0
        // leaves it empty.
        String string_senha = tipoSenha != 0 ? mContext.getString(R.string.senha_incorreta) : "";
        // Picks the multiplier from tipoAlerta: blocked client, resend, or 1 for anything else.
        if (tipoAlerta == ALERTA_CLIENTE_BLOQUEADO) {
            mContext.getString(R.string.tituloCliBloqueado);
            senhaClienteBloqueado(Param.getParam().getCodigoVendedor());
            guardaTipoSenha = CTE_SENHA_CLIENTE_BLOQUEADO;
        } else if (tipoAlerta == ALERTA_REENVIO) {
            mContext.getString(R.string.reenvioPedidoMsg);
            senhaAutorizacaoReenvio(Param.getParam().getCodigoVendedor());
            guardaTipoSenha = CTE_SENHA_REENVIO;
        } else {
            guardaTipoSenha = 1;
        }

        // Copied into a final local so the anonymous OK listener can read it.
        constanteSenha = guardaTipoSenha;
        final EditText input = new EditText(mContext);
        // Here the OK listener is set through the builder, so the dialog closes on every OK click,
        // whatever the result.
        AlertDialog.Builder bld = new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.senha))
                .setMessage(mContext.getString(R.string.solicitar_senha_msg, Param.getParam().getNomeVendedor(), Param.getParam().getCodigoVendedor(), string_senha))
                .setView(input)
                .setPositiveButton(R.string.dialogText_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Editable value = input.getText();
                        // Checked against the seller code from Param with the chosen multiplier.
                        // Input goes through converteStringDecimal, so non-numeric text counts as
                        // 0.
                        boolean senhaOk = verificaContraSenha(Param.getParam().getCodigoVendedor(), (long) converteStringDecimal(value.toString(), 0), constanteSenha);
                        if (senhaOk) {
                            senhaValida.run();
                        } else {
                            // Each failure opens a new dialog with the same Runnables and
                            // tipoAlerta.
                            mostraMensagemSenha(mContext, senhaValida, senhaInvalida, 1, tipoAlerta);
                        }
                    }

                })
                .setNegativeButton(R.string.dialogText_Cancelar, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // senhaInvalida may be null; in that case Cancel only closes the dialog.
                        if (senhaInvalida != null) {
                            senhaInvalida.run();
                        }
                    }
                })
                .setCancelable(false);

        bld.show();
    }

    /**
     * Mostra uma mensagem com Ok e Cancelar
     */
    public static void showAlertaOkCancelar(Context context, int titulo, int mensagem, OnClickListener positiveListener) {
        // Cancel gets a null listener, so it only closes the dialog.
        showAlertaOkCancelar(context, titulo, mensagem, positiveListener, null);
    }

    public static void showAlertaOkCancelar(Context context, int titulo, int mensagem, OnClickListener positiveListener, OnClickListener negativeListener) {
        showAlertaOkCancelar(context, context.getString(titulo), context.getString(mensagem), positiveListener, negativeListener);
    }


    /**
     * Mostra uma mensagem com Ok e Cancelar
     */
    public static void showAlertaOkCancelar(Context context, String titulo, String mensagem, OnClickListener positiveListener, OnClickListener negativeListener) {

        // Labels come from the dialogText_Ok and dialogText_Cancelar resources. The dialog is
        // non-cancelable, so one of the two buttons must be pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(mensagem);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.dialogText_Ok, positiveListener);
        builder.setNegativeButton(R.string.dialogText_Cancelar, negativeListener);

        AlertDialog dialog = builder.create();
        dialog.setTitle(titulo);


        dialog.show();
    }

    /**
     * Mostra uma mensagem com Sim e Nao
     */
    public static void showAlertaSimNao(Context context, int titulo, int mensagem, OnClickListener positiveListener) {
        // The No button gets a null listener and only closes the dialog.
        showAlertaSimNao(context, titulo, mensagem, positiveListener, null);
    }

    public static void showAlertaSimNao(Context context, int titulo, int mensagem, OnClickListener positiveListener, OnClickListener negativeListener) {
        showAlertaSimNao(context, context.getString(titulo), context.getString(mensagem), positiveListener, negativeListener);
    }

    /**
     * Mostra uma mensagem com Sim e Nao
     */
    public static void showAlertaSimNao(Context context, String titulo, String mensagem, OnClickListener positiveListener, OnClickListener negativeListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(mensagem);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.dialogText_Sim, positiveListener);
        builder.setNegativeButton(R.string.dialogText_Nao, negativeListener);

        AlertDialog dialog = builder.create();
        dialog.setTitle(titulo);

        dialog.show();
    }

    /**
     * Mostra uma mensagem com opcoes positiva e negativa
     */
    public static void showAlertaOpcao(Context context, String titulo, String mensagem,
                                       int mensagemPositiva, OnClickListener positiveListener,
                                       int mensagemNegativa, OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(mensagem);
        builder.setCancelable(false);

        builder.setPositiveButton(mensagemPositiva, positiveListener);
        builder.setNegativeButton(mensagemNegativa, negativeListener);

        AlertDialog dialog = builder.create();
        dialog.setTitle(titulo);

        dialog.show();
    }

    /**
     * Mostra uma mensagem com Sim e Nao, que se fecha com a resposta
     */
    public static void showAlertaSimNaoDissmiss(Context context, int titulo, int mensagem,
                                                OnClickListener positiveListener, OnClickListener negativeListener) {
        // Either button runs its listener and then closes the dialog, as builder-set buttons do.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(mensagem);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.dialogText_Sim, positiveListener);
        builder.setNegativeButton(R.string.dialogText_Nao, negativeListener);

        AlertDialog dialog = builder.create();
        dialog.setTitle(titulo);

        dialog.show();
    }

    /**
     * Mostra uma mensagem com opcoes positiva e negativa
     */
    public static void showAlertaOpcao(Context context, int titulo, int mensagem,
                                       int mensagemPositiva, OnClickListener positiveListener,
                                       int mensagemNegativa, OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(mensagem);
        builder.setCancelable(false);

        builder.setPositiveButton(mensagemPositiva, positiveListener);
        builder.setNegativeButton(mensagemNegativa, negativeListener);

        AlertDialog dialog = builder.create();
        dialog.setTitle(titulo);

        dialog.show();
    }

    /**
     * Mostra uma mensagem informativa
     */
    public static void showAlertaOk(Context context, int titulo, String mensagem) {
        // OK without a listener only closes the dialog.
        showAlertaOk(context, titulo, mensagem, null);
    }

    public static void showAlertaOk(Context context, int titulo, int mensagem) {
        showAlertaOk(context, titulo, mensagem, null);
    }

    /**
     * Mostra uma mensagem informativa
     */
    public static void showAlertaOk(Context context, String titulo, String mensagem) {
        showAlertaOk(context, titulo, mensagem, null);
    }

    /**
     * Mostra uma mensagem informativa com um OnClickListener
     */
    public static void showAlertaOk(Context context, int titulo, int mensagem, OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(mensagem);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.dialogText_Ok, listener);

        AlertDialog dialog = builder.create();
        dialog.setTitle(titulo);

        dialog.show();

    }

    public static void showAlertaOk(Context context, String titulo, String mensagem, OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(mensagem);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.dialogText_Ok, listener);

        AlertDialog dialog = builder.create();
        dialog.setTitle(titulo);

        dialog.show();

    }

    public static void showAlertaOk(Context context, int titulo, String mensagem, OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(mensagem);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.dialogText_Ok, listener);

        AlertDialog dialog = builder.create();
        dialog.setTitle(titulo);

        dialog.show();

    }


    /**
     * Starts the picker on the current date.
     */
    public static void showDialogDate(final Context context, final DialogDateSelectListener listener) {
        showDialogDate(context, null, listener);
    }

    public static void showDialogDate(final Context context, Calendar calendar, final DialogDateSelectListener listener) {
        // A given Calendar is updated in place and passed back, keeping its time-of-day fields.
        // Without one, a new Calendar for now is used.
        final Calendar selectedDate = calendar != null ? calendar : Calendar.getInstance();

        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                (picker, year, month, dayOfMonth) -> {
                    // The month is zero-based both in the picker callback and in Calendar, so it
                    // is stored unchanged. The listener runs only while the picker view is shown.
                    if(picker.isShown()) {
                        selectedDate.set(Calendar.YEAR, year);
                        selectedDate.set(Calendar.MONTH, month);
                        selectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        listener.onDateSelected(selectedDate);
                    }
                }, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    public static void showToast(Context context, @StringRes int stringId) {
        // Shows through the application context with long duration.
        Toast.makeText(context.getApplicationContext(), stringId, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    public static void snack(View view, @StringRes int stringId) {
        // Snackbar.make looks for a suitable parent of view and throws if none is found, so view
        // must be attached to a layout.
        Snackbar.make(view, stringId, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Cria uma mensagem informativa
     */
    public static AlertDialog buildMensagem(Context context, int titulo, int mensagem) {
        // Returns an unshown OK-only dialog whose OK button only closes it.
        return buildMensagem(context, titulo, mensagem, null);
    }
}
