/*
 * Holds one RelatorioSinc in an enum singleton so it can be passed between components. getData
 * hands the report over once and clears it, while hasData checks without consuming it. log writes
 * the current report to LogDataBase, so it must run before getData clears the report.
 */
package br.com.midatec.sinc;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.log.LogDataBase;
import br.com.midatec.sinc.model.relatorio.RelatorioSinc;

public enum RelatorioSincHolder {

    INSTANCE;

    private RelatorioSinc mRelatorioSinc;

    public static RelatorioSinc getData() {
        RelatorioSinc mRelatorioSinc = INSTANCE.mRelatorioSinc;
        INSTANCE.mRelatorioSinc = null;
        return mRelatorioSinc;
    }

    public static boolean hasData(){
        return INSTANCE.mRelatorioSinc != null;
    }

    public static void save(RelatorioSinc relatorioSinc) {
        INSTANCE.mRelatorioSinc = relatorioSinc;
    }

    public static void log(){
        LogDataBase.getsInstance(GuaApp.getInstance()).add(INSTANCE.mRelatorioSinc);
    }
}
