/*
 * Checks that ParametrosRep.load copies one GUA_PARAMETROS row, chosen by representative and
 * company, into the Param singleton, and that the three-argument load reports whether such a row
 * exists.
 */
package br.com.midatec.afv.parametro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.midatec.afv.persistence.BancoTeste;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParametrosRepTest {

    @Test
    public void loadFillsParamFromTheRepresentativesRowAndReportsAMissingOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = BancoTeste.novo(context, ParametrosRep.class);
        db.execSQL("INSERT INTO GUA_PARAMETROS (PAR_CODIGO, PAR_EMPRESA, PAR_NOME, PAR_DIASMAXFAT, PAR_DIASEXCLUIRGER,"
                + " PAR_NUMORDEMOBRIGATORIO, PAR_EXIBEESTOQUE, PAR_SENHA, PAR_SENHALOGIN) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{"10", "1", "Ana Souza", "30", "15", "S", "S", "ftp123", "login456"});
        db.execSQL("INSERT INTO GUA_FAIXAVALOR (FAV_CODIGO, FAV_VRINICIAL, FAV_VRFINAL) VALUES ('1', 0, 1000)");

        ParametrosRep rep = ParametrosRep.getInstance(context);
        // Loads representative 10 of company 1; Param.getParam then returns the values of that
        // row.
        rep.load("10", "1");

        Param param = Param.getParam();
        assertEquals("10", param.getCodigoVendedor());
        assertEquals("Ana Souza", param.getNomeVendedor());
        // Numeric fields stored as text come back as int: '30' gives 30 and '15' gives 15, and 'S'
        // gives true for the order-number flag.
        assertEquals(30, param.getDiasMaxFaturamento());
        assertEquals(15, param.getDiasExcluirGerenciais());
        assertTrue(param.isNumOrdemObrigatorio());
        assertEquals("ftp123", param.getSenha());
        assertEquals("login456", param.getSenhaLogin());

        assertTrue(rep.load("10", "1", true));
        assertEquals("S", rep.getString(ParametrosRep.KEY_EXIBEESTOQUE));
        // No row has PAR_CODIGO 99, so the same call reports false.
        assertFalse(rep.load("99", "1", true));
    }
}
