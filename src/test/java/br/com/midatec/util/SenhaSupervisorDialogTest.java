/*
 * Robolectric test of the supervisor password dialog that GuaDialog.mostraMensagemSenha shows for
 * one representative code with a SincPassValidator. Text is typed into the dialog's password field
 * and the positive button is clicked, and the listener callbacks, counted in two fields, tell what
 * was decided. A wrong entry must be refused with the dialog still showing, and the value derived
 * from Utils.geraSenha must succeed and dismiss it.
 */
package br.com.midatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.midatec.afv.R;
import br.com.midatec.afv.validation.SincPassValidator;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The supervisor password dialog: a wrong counter-password keeps it open with an error, the one
 * for the challenge shown unlocks and closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class SenhaSupervisorDialogTest {

    /**
     * Counted by the anonymous listener; these are fields, not locals, because an inner class
     * cannot assign the method's local variables.
     */
    private int sucessos;
    private int erros;

    @Test
    public void wrongPasswordRefuses_rightOneUnlocks() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        String representante = "000123";

        GuaDialog.mostraMensagemSenha(activity, "Banco bloqueado", "Informe a contra-senha para " + representante,
                new SincPassValidator(representante), new GuaDialog.OnPassListener() {
                    @Override
                    public void onSucess() {
                        sucessos++;
                    }

                    @Override
                    public void onError() {
                        erros++;
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextInputLayout input = dialog.findViewById(R.id.guadialog_senha_input);
        EditText campo = input.getEditText();

        campo.setText("12345");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click queued on the main looper, so the callback and any dismissal
        // have happened before the asserts read them.
        ShadowLooper.idleMainLooper();
        assertEquals(1, erros);
        assertEquals(0, sucessos);
        assertTrue(dialog.isShowing());

        // The accepted counter-password is geraSenha's number for the representative times 411,
        // shifted right by 3, which divides by 8 rounding toward negative infinity.
        long certa = (Utils.geraSenha(representante) * 411) >> 3;
        campo.setText(String.valueOf(certa));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, sucessos);
        assertFalse(dialog.isShowing());
        // The same number passes verificaContraSenha with factor 411 for this representative but
        // not for the neighbouring code 000124, so it is bound to the code.
        assertTrue(Utils.verificaContraSenha(representante, certa, 411));
        assertFalse(Utils.verificaContraSenha("000124", certa, 411));
    }
}
