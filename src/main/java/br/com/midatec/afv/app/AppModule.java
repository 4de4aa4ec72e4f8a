/*
 * Supplies the application's shared objects from a single GuaApp instance: the app itself serves
 * as the Context, and that Context is passed to each repository's getInstance and to the
 * preferences lookup.
 */
package br.com.midatec.afv.app;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.midatec.afv.persistence.ComissaoRep;
import br.com.midatec.afv.persistence.EmpresaRep;
import br.com.midatec.afv.persistence.FidelidadeRep;
import br.com.midatec.afv.persistence.SaldoRep;
import br.com.midatec.afv.persistence.TributacaoIpiRep;
import br.com.midatec.format.Formatter;

public class AppModule {

    /**
     * Application object given at construction and returned unchanged as the Context.
     */
    private final GuaApp app;

    public AppModule(GuaApp app) {
        this.app = app;
    }

    public Context provideContext() {
        return this.app;
    }

    /**
     * Reads the default company's decimal setting when called, so the Formatter uses the value
     * current at that moment.
     */
    Formatter provideFormatter(EmpresaRep empresaRep) {
        return new Formatter(
                empresaRep.getEmpresaPadrao().getEmpresaDecimais() );
    }

    EmpresaRep providesEmpresaRep(Context context) {
        return EmpresaRep.getInstance(context);
    }

    FidelidadeRep providesFidelidadeRep(Context context){
        return FidelidadeRep.getInstance(context);
    }

    TributacaoIpiRep providesTributacaoIpiRep(Context context) {
        return TributacaoIpiRep.getInstance(context);
    }

    /**
     * Opens a preferences file under a fixed name in private mode, so the file stays private to
     * this app.
     */
    SharedPreferences providesSharedPreference(Context context) {
        return context.getSharedPreferences("aeeee", Context.MODE_PRIVATE);
    }

    SaldoRep providesSaldoRep(Context context) {
        return SaldoRep.getInstance(context);
    }

    ComissaoRep providesComissaoRep(Context context){
        return ComissaoRep.getInstance(context);
    }

}
