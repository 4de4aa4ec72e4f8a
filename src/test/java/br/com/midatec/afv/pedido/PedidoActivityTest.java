/*
 * Opens PedidoActivity for client C1 with the extras extra_rascunho set to false and
 * extra_cliente. It then checks that leaving a new, unsaved order through back, with no-sale
 * justification on, asks for the reason and stores one visit item carrying it.
 */
package br.com.midatec.afv.pedido;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import br.com.midatec.afv.app.AppTeste;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.persistence.ClienteRep;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The order entry (PedidoActivity), opened with the extras PedidoStarter gives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class PedidoActivityTest {

    @Before
    public void dados() {
        AppPedidoTeste.abreApp();
        AppPedidoTeste.cliente("C1", "Cliente Um", "11222333000181");
    }

    private PedidoActivity abrePedido() {
        Cliente cliente = ClienteRep.getInstance(GuaApp.getInstance()).getById("C1");
        Intent intent = new Intent(GuaApp.getInstance(), PedidoActivity.class);
        intent.putExtra("extra_rascunho", false);
        intent.putExtra("extra_cliente", cliente);
        PedidoActivity tela = Robolectric.buildActivity(PedidoActivity.class, intent).setup().get();
        AppTeste.idle();
        return tela;
    }

    /** Cancel: leaving a new order without saving asks the no-sale reason and stores the visit. */
    @Test
    public void sairSemSalvarGravaOMotivoDeNaoVendaNaVisita() {
        // Parameters and the reason are written through a separate connection, which is closed
        // before the screen opens.
        SQLiteDatabase db = AppPedidoTeste.banco();
        db.execSQL("UPDATE GUA_PARAMETROS SET PAR_JUSTNAOVENDA = 'S'");
        db.execSQL("INSERT INTO GUA_MOTIVOSNV (MNV_CODIGO, MNV_DESCRICAO, MNV_TIPO) VALUES ('05', 'Sem estoque', 1)");
        db.close();
        PedidoActivity tela = abrePedido();

        // Back on a new order with nothing saved opens the no-sale reason dialog.
        tela.getOnBackPressedDispatcher().onBackPressed();
        AppTeste.idle();
        DialogFragment naoVenda = (DialogFragment) tela.getSupportFragmentManager().findFragmentByTag(
                br.com.midatec.afv.pedido.view.dialog.DialogNaoVenda.class.getName());
        ((AlertDialog) naoVenda.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTeste.idle();

        db = AppPedidoTeste.banco();
        Cursor c = db.rawQuery("SELECT RDI_OCORRENCIA, RDI_PEDIDO FROM GUA_RDVITENS WHERE RDI_CLIENTE = ?", new String[]{"C1"});
        // Exactly one visit item for C1, with reason '05' and 'N' in RDI_PEDIDO.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("05", c.getString(0));
        assertEquals("N", c.getString(1));
        c.close();
        db.close();
    }
}
