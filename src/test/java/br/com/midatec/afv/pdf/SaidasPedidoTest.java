/*
 * Generates the outputs of a stored order under Robolectric. It seeds order 500 with two items and
 * loads it through PedidoRep, then runs GeraPedidoPdfTask once per layout inside a bare activity
 * and reads page 1 of each PDF. Finally it runs ExportaProdutosExcelTask and scans the workbook's
 * first sheet. Each task reports through a listener into a one-slot array that the test polls with
 * AppProdutoTeste.espera, so the listeners store something on both success and error.
 */
package br.com.midatec.afv.pdf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.excel.exportacao.ExportaProdutosExcelTask;
import br.com.midatec.afv.pedido.task.GeraPedidoPdfTask;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.produto.AppProdutoTeste;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.OnAsynchronousListener;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileInputStream;

/**
 * The outputs of a stored order: the order PDF in its three layouts (as the order detail
 * generates it) and the order's products in Excel (as ExportaProdutosExcelProvider runs it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GuaApp.class)
public class SaidasPedidoTest {

    @Test
    public void pedidoEmPdfNosTresLayoutsEEmExcel() throws Exception {
        AppProdutoTeste.abreApp();
        AppProdutoTeste.sql("UPDATE GUA_CLIENTES SET CLI_TIPOPESSOA = 'J' WHERE CLI_CODIGOCLIENTE = 'C1'");
        // The header total 250 equals the items below: 2 × 100.00 for P1 plus 1 × 50.00 for P2.
        AppProdutoTeste.sql("INSERT INTO GUA_HISTPEDCAB (HPC_EMPRESA, HPC_NUMPEDIDOEMP, HPC_CODIGOCLIENTE, HPC_STATUSPEDIDO, HPC_VALORPEDIDO, HPC_DTPEDIDO,"
                + " HPC_CODIGOTIPOPEDIDO, HPC_REPRESENTANTE, HPC_ENVIADO, HPC_ORCAMENTO, HPC_CANCELADO, HPC_ORIGEMPEDIDO, HPC_CODCONDPGTO, HPC_TABELAPRECO)"
                + " VALUES ('01', '500', 'C1', 'A', 250, date('now'), '1', '7', 'N', 'N', 'N', 'A', '30', 'T1')");
        for (Object[] item : new Object[][]{{"P1", "Arroz tipo 1", 2, 100.0}, {"P2", "Feijao preto", 1, 50.0}}) {
            // The unit price item[3] is bound three times, as sale, table and original value.
            AppProdutoTeste.sql("INSERT INTO GUA_HISTPEDITENS (HPI_NUMPEDIDOEMP, HPI_CODIGOPRODUTO, HPI_CODIGOTIPOPEDIDO, HPI_CODIGOEMPRESA, HPI_DESCRICAOPRODUTO,"
                    + " HPI_QTDEVENDIDA, HPI_VALORVENDA, HPI_VALORTABELA, HPI_VALORORIGINAL, HPI_CODIGOCLIENTE, HPI_DTPEDIDO, HPI_CODEMBALAGEM, HPI_QTDEEMBALAGEM, HPI_DESCRICAOEMB, HPI_CODIGOTABELA)"
                    + " VALUES ('500', ?, '1', '01', ?, ?, ?, ?, ?, 'C1', date('now'), 'UN', 1, 'UN', 'T1')", item[0], item[1], item[2], item[3], item[3], item[3]);
        }
        Pedido pedido = PedidoRep.getInstance().getPedido("500", "1", "01");
        // An empty AppCompatActivity only hosts the task fragments and their FragmentManager.
        AppCompatActivity tela = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        // Layouts 0, 1 and 2 each get their own task, fragment tag and result slot.
        for (int tipo : new int[]{0, 1, 2}) {
            Object[] resultado = new Object[1];
            TaskFragment task = GeraPedidoPdfTask.newInstance(pedido, tipo, false, ApplicationPath.getInstance().envioFolder(),
                    GeraPedidoPdfTask.Action.DOWNLOAD);
            task.attachListener(new TaskFragment.OnTaskListener() {
                public void onBegin(int id) {
                }

                public void onUpdate(Progress p, Progress t) {
                }

                public void onSuccess(int id, Object valor) {
                    resultado[0] = valor;
                }

                // Storing the exception also ends the wait, and the next assertion shows it as its
                // message.
                public void onError(int id, Exception e) {
                    resultado[0] = e;
                }

                // Hands the finished task back through finish with the activity's FragmentManager.
                public void onFinish(TaskFragment t) {
                    t.finish(tela.getSupportFragmentManager());
                }

                public Context getmContext() {
                    return tela;
                }
            });
            // Nothing else is called to run the task; the wait right after relies on adding the
            // fragment to start it.
            tela.getSupportFragmentManager().beginTransaction().add(task, "pdf" + tipo).commit();
            assertTrue(AppProdutoTeste.espera(() -> resultado[0] != null));
            assertTrue(String.valueOf(resultado[0]), resultado[0] instanceof String);
            // On success the value is the PDF's path, and only page 1 is read, so both items must
            // fit on the first page in every layout.
            String texto = PdfTextExtractor.getTextFromPage(new PdfReader((String) resultado[0]), 1);
            assertTrue(tipo + ": " + texto, texto.contains("Arroz tipo 1") && texto.contains("Feijao preto"));
        }

        Object[] excel = new Object[1];
        // This task is obtained through AsynchronousProviders for the activity's FragmentManager
        // and run with execute rather than by a fragment commit.
        ExportaProdutosExcelTask task = AsynchronousProviders.of(ExportaProdutosExcelTask.class, tela.getSupportFragmentManager());
        task.attachListener(new OnAsynchronousListener<ExportaProdutosExcelTask.Result>() {
            @Override
            public void onSuccess(String tag, ExportaProdutosExcelTask.Result result) {
                excel[0] = result;
            }

            @Override
            public void onError(String tag, Exception e) {
                excel[0] = e;
            }
        });
        // Same order key as above (number 500, type 1, company 01), plus the loaded order's
        // client.
        task.execute(task.param("500", "1", "01", pedido.getCliente(), false));
        assertTrue(AppProdutoTeste.espera(() -> excel[0] != null));
        assertTrue(String.valueOf(excel[0]), excel[0] instanceof ExportaProdutosExcelTask.Result);
        ExportaProdutosExcelTask.Result xlsx = (ExportaProdutosExcelTask.Result) excel[0];
        assertTrue(xlsx.pathOriginal, xlsx.pathOriginal.endsWith(".xlsx"));
        assertNotNull(xlsx.intent);
        // All cells of the first sheet are joined with '|', so the check finds the product
        // description in any cell and the failure message shows the whole sheet.
        StringBuilder celulas = new StringBuilder();
        try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(xlsx.pathOriginal))) {
            for (Row row : wb.getSheetAt(0)) {
                for (Cell cell : row) celulas.append(cell.toString()).append('|');
            }
        }
        assertTrue(celulas.toString(), celulas.indexOf("Arroz tipo 1") >= 0);
    }
}
