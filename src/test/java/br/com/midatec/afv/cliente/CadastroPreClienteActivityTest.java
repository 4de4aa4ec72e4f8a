/*
 * Drives the pre-registration screen under Robolectric with a Cliente built in the test and passed
 * under the EXTRA_CLIENT extra of the launch intent. The test clicks save twice on the same
 * activity. The first click has the trade name and phone blank and checks the refusal. The second
 * follows after filling both and checks the result intent and the row read back through the
 * database handle opened before the activity.
 */
package br.com.midatec.afv.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.textfield.TextInputLayout;

import br.com.midatec.afv.BancoDeTeste;
import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Cliente;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Pre-registration from the client list: the client prepared from the CPF/CNPJ is completed and
 * saved with status P, and handed back to the list; a required field left empty is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CadastroPreClienteActivityTest {

    @Test
    public void salvaPreClienteComStatusP() throws Exception {
        // The handle is opened on the Robolectric application before the activity starts, and the
        // final query reads through it.
        SQLiteDatabase db = BancoDeTeste.abre(RuntimeEnvironment.getApplication());
        // Only code, CPF/CNPJ, person type and company name are set, so trade name and phone start
        // empty and give the first save something to refuse.
        Cliente cliente = new Cliente();
        cliente.setCodigoCliente("N1");
        cliente.setCgccpf("11.222.333/0001-81");
        cliente.setPessoa("J");
        cliente.setRazaoSocial("Padaria Central Ltda");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CadastroPreClienteActivity.class)
                .putExtra(CadastroClienteActivity.EXTRA_CLIENT, cliente);
        CadastroPreClienteActivity activity = Robolectric.buildActivity(CadastroPreClienteActivity.class, intent).setup().get();

        // Trade name and phone still empty: refused.
        activity.findViewById(R.id.button_salvar).performClick();
        // A refused save must not call finish, so isFinishing stays false and the error sits on
        // the trade-name layout.
        assertFalse(activity.isFinishing());
        assertNotNull(((TextInputLayout) activity.findViewById(R.id.input_nome_fantasia)).getError());

        ((TextInputLayout) activity.findViewById(R.id.input_nome_fantasia)).getEditText().setText("Padaria Central");
        ((TextInputLayout) activity.findViewById(R.id.input_telefone)).getEditText().setText("(11) 3333-4444");
        activity.findViewById(R.id.button_salvar).performClick();

        // After the second click the screen reports RESULT_OK, and the Cliente under RESULT_CLIENT
        // keeps the CNPJ from the launch intent.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Cliente devolvido = shadowOf(activity).getResultIntent().getParcelableExtra(CadastroClienteActivity.RESULT_CLIENT);
        assertEquals("11.222.333/0001-81", devolvido.getCgccpf());
        // Exactly one row for code N1 must exist, with status P, the typed trade name and
        // CLI_ENVIADO N.
        try (Cursor c = db.rawQuery("select CLI_STATUS, CLI_NOMEFANTASIA, CLI_ENVIADO from GUA_CLIENTES where CLI_CODIGOCLIENTE = ?", new String[]{"N1"})) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("P", c.getString(0));
            assertEquals("Padaria Central", c.getString(1));
            assertEquals("N", c.getString(2));
        }
    }
}
