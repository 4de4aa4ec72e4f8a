/*
 * Tests ConfirmaCNPJActivity, which asks for the end of the client's CNPJ. start builds the screen
 * with a name and the CNPJ "12.345.678/0001-95" and runs it up to resumed, and digita types into
 * the input and clicks continue. The matching suffix "0001-95" must finish the screen with
 * RESULT_OK. The wrong suffix "0001-96" must leave it open with the error message and
 * RESULT_CANCELED.
 */
package br.com.midatec.afv.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.textfield.TextInputLayout;

import br.com.midatec.afv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Before an order (PedidoStarter, request REQUEST_CNPJ) the rep confirms the client by typing the
 * end of its CNPJ: the right suffix returns RESULT_OK, a wrong one keeps the screen with an error.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmaCNPJActivityTest {

    /**
     * setup() drives the activity through create, start and resume, so the views are ready for
     * findViewById.
     */
    private ActivityController<ConfirmaCNPJActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmaCNPJActivity.class);
        intent.putExtra(ConfirmaCNPJActivity.ARG_NOME, "Mercado Bom Preço");
        intent.putExtra(ConfirmaCNPJActivity.ARG_CNPJ, "12.345.678/0001-95");
        return Robolectric.buildActivity(ConfirmaCNPJActivity.class, intent).setup();
    }

    private static void digita(Activity activity, String texto) {
        ((TextInputLayout) activity.findViewById(R.id.input_cnpj)).getEditText().setText(texto);
        // The click validates synchronously, so callers assert right after it returns.
        activity.findViewById(R.id.action_continuar).performClick();
    }

    @Test
    public void sufixoCorreto_confirma() {
        ConfirmaCNPJActivity activity = start().get();
        assertEquals("Mercado Bom Preço", ((TextView) activity.findViewById(R.id.text_cliente)).getText().toString());

        // The suffix is typed with its dash, exactly as the formatted CNPJ ends.
        digita(activity, "0001-95");

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sufixoErrado_mostraErroENaoConfirma() {
        ConfirmaCNPJActivity activity = start().get();

        digita(activity, "0001-96");

        TextInputLayout input = activity.findViewById(R.id.input_cnpj);
        assertEquals(activity.getString(R.string.erro_validacao_cnpj), String.valueOf(input.getError()));
        assertFalse(activity.isFinishing());
        // RESULT_CANCELED is the activity's default result code, so this shows that no result was
        // set.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
