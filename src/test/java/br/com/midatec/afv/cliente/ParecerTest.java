/*
 * Drives a client's pareceres through the real screens under Robolectric. It seeds one client with
 * one order, goes from the client list to the client detail and then to the parecer list, and
 * creates a parecer with an attached file that is renamed on its own screen. It then checks the
 * saved text and the queued file name in the database, opens the new row's details and deletes it.
 * Robolectric does not launch started activities, so each for-result screen is built by hand from
 * the intent its opener recorded. Each screen's result is handed back with receiveResult, so every
 * step depends on the intent captured in the step before it.
 */
package br.com.midatec.afv.cliente;

import static br.com.midatec.afv.app.AppTeste.idle;
import static br.com.midatec.afv.cliente.AppClienteTeste.cliente;
import static br.com.midatec.afv.cliente.AppClienteTeste.consulta;
import static br.com.midatec.afv.cliente.AppClienteTeste.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.GuaMainActivity;
import br.com.midatec.afv.cliente.parecer.ParecerListActivity;
import br.com.midatec.afv.cliente.parecer.RenomeiaArquivoActivity;
import br.com.midatec.afv.cliente.parecer.cadastro.CadastroParecerActivity;
import br.com.midatec.afv.cliente.parecer.details.DetailsParecerActivity;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Pareceres of a client: a new one with an attached PDF (renamed) is saved, listed, opened and deleted. */
@Config(application = GuaApp.class)
@RunWith(RobolectricTestRunner.class)
public class ParecerTest {

    /**
     * Measures and lays the list out at 480 by 4000 pixels so its rows get bound; without this,
     * findViewHolderForAdapterPosition returns null. It returns the adapter's item count, or 0
     * while no adapter is attached yet.
     */
    private static int itens(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    @Test
    public void novoParecerComArquivoListadoEExcluido() throws Exception {
        // The client's CNPJ, whose digits are 11111111000191, reappears later as the prefix of the
        // queued file's name.
        ActivityController<GuaMainActivity> main = AppClienteTeste.abreApp(cliente("C1", "Mercado Alfa", "11.111.111/0001-91", "A"),
                AppClienteTeste.sql("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOCLIENTE, HPC_STATUSPEDIDO, HPC_VALORPEDIDO, HPC_DTPEDIDO,"
                        + " HPC_CODIGOTIPOPEDIDO, HPC_REPRESENTANTE, HPC_ENVIADO) VALUES ('01', '100', 'C1', 'F', 50, date('now'), '1', '7', 'S')"));
        ClienteListActivity lista = AppClienteTeste.<ClienteListActivity>abreMenu(main, R.id.menu_main_clientes).get();
        RecyclerView clientes = lista.findViewById(R.id.list_clientes_recyclerview);
        // Clicking the row is only possible once the loading fragment is gone, the adapter holds
        // exactly one client and position 0 has a bound holder.
        espera(() -> lista.getSupportFragmentManager().findFragmentByTag(CarregaClientesTask.TAG) == null && itens(clientes) == 1
                && clientes.findViewHolderForAdapterPosition(0) != null);
        clientes.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click started the client detail; it is built here because nothing launches it.
        ClienteDetailActivity detalhe = AppClienteTeste.<ClienteDetailActivity>inicia(lista).get();
        shadowOf(detalhe).clickMenuItem(R.id.action_menu_cliente_pareceres);
        ParecerListActivity pareceres = AppClienteTeste.<ParecerListActivity>inicia(detalhe).get();
        RecyclerView rv = pareceres.findViewById(R.id.recycler_view_parecer);
        // An empty parecer list passes whether it is hidden or shown with zero rows.
        espera(() -> rv.getVisibility() != View.VISIBLE || itens(rv) == 0);

        // New parecer: a PDF is picked, renamed and saved with the text.
        pareceres.findViewById(R.id.fab_add).performClick();
        // The recorded intent is kept in novo because the form's result is later delivered to the
        // list under this same intent.
        ShadowActivity.IntentForResult novo = shadowOf(pareceres).getNextStartedActivityForResult();
        // The form is built from the recorded intent so it receives the extras the list put there.
        CadastroParecerActivity cadastro = org.robolectric.Robolectric.buildActivity(CadastroParecerActivity.class, novo.intent).setup().get();
        cadastro.findViewById(R.id.fab_add).performClick();
        // The form's add button started a picker for result; the picker's answer is simulated
        // below.
        ShadowActivity.IntentForResult picker = shadowOf(cadastro).getNextStartedActivityForResult();
        // A small file with a PDF header is written to the cache folder as Contrato.pdf, to stand
        // as the picked document.
        File pdf = new File(GuaApp.getInstance().getCacheDir(), "Contrato.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4\n".getBytes());
        }
        // The picker's result carries the file's Uri; after idle the form has started the rename
        // screen built next.
        shadowOf(cadastro).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        idle();
        RenomeiaArquivoActivity renomeia = AppClienteTeste.<RenomeiaArquivoActivity>inicia(cadastro).get();
        ((TextInputLayout) renomeia.findViewById(R.id.input_layout_descricao)).getEditText().setText("Contrato Assinado");
        // Confirming sets the rename screen's result, which is handed to the form under the intent
        // the form used to start it.
        renomeia.findViewById(R.id.btn_alterar).performClick();
        shadowOf(cadastro).receiveResult(shadowOf(cadastro).getNextStartedActivityForResult().intent, shadowOf(renomeia).getResultCode(), shadowOf(renomeia).getResultIntent());
        idle();
        ((TextInputLayout) cadastro.findViewById(R.id.input_layout_texto)).getEditText().setText("Cliente pontual");
        // Saving from the menu should finish the form with RESULT_OK and write the parecer and an
        // upload entry.
        shadowOf(cadastro).clickMenuItem(R.id.menu_salvar);
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(cadastro).getResultCode());
        assertEquals("Cliente pontual", consulta("select CPA_TEXTO from GUA_CLIENTEPARECER"));
        // The queued name is built from the CNPJ digits and the given description. For example,
        // "Contrato Assinado" becomes the suffix "_contrato_assinado", lowercased with an
        // underscore for the space. The part between the prefix and the suffix is not checked.
        String enviar = consulta("select IEN_NOME from GUA_ITENSENVIAR where IEN_TIPO = 3");
        assertTrue(enviar, enviar.startsWith("11111111000191_") && enviar.endsWith("_contrato_assinado"));

        // Listed; opened in its details screen and deleted there.
        shadowOf(pareceres).receiveResult(novo.intent, Activity.RESULT_OK, shadowOf(cadastro).getResultIntent());
        // After the form's result reaches the list, exactly one parecer row is expected.
        idle();
        assertEquals(1, itens(rv));
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult detalhes = shadowOf(pareceres).getNextStartedActivityForResult();
        // The details screen is built from the intent the row click recorded, which is also used
        // to return its result.
        DetailsParecerActivity detalhesParecer = org.robolectric.Robolectric.buildActivity(DetailsParecerActivity.class, detalhes.intent).setup().get();
        idle();
        // Removing from the details menu deletes the row; the list learns of it only through the
        // result handed back below.
        shadowOf(detalhesParecer).clickMenuItem(R.id.action_remover);
        idle();
        shadowOf(pareceres).receiveResult(detalhes.intent, shadowOf(detalhesParecer).getResultCode(), shadowOf(detalhesParecer).getResultIntent());
        // The list may refresh in the background, so the test polls until it is empty. consulta
        // returns the count as the string "0".
        espera(() -> itens(rv) == 0);
        assertEquals("0", consulta("select count(*) from GUA_CLIENTEPARECER"));
    }
}
