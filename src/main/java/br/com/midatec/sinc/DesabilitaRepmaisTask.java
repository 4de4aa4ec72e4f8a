/*
 * Turns off the REP+ integration in the background. It calls the order repository's
 * updateAllComoEnviadoRepmais, clears the integrated flag, stores an empty token and writes start
 * and end lines to the REP+ log file. It undoes the token and flag that IntegraRepmaisTask sets.
 */
package br.com.midatec.sinc;

import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.LogFile;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.sinc.escritorio.BaseEscritorioTask;
import br.com.midatec.sinc.persistence.GuaSharedRep;

public class DesabilitaRepmaisTask extends BaseEscritorioTask<Void, Void>{

    @Override
    public Void doInBackground(Void param) {
        LogFile file = LogFile.REPMAIS;

        GeradorLog.InsereLog(file, "Desabilitando integração com REP+");

        PedidoRep.getInstance()
                .updateAllComoEnviadoRepmais();

        GuaSharedRep.getInstance()
                .putIntegradoRepmais(false);

        GuaSharedRep.getInstance()
                .putTokenRepmais("");

        GeradorLog.InsereLog(file, "Integração com REP+ desabilitada");

        return null;
    }

}
