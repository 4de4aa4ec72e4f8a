/*
 * Deletes old logs in the background from two stores: AuditableLog and the LogDataBase for the
 * task's context. Any exception is logged and swallowed, so the task always returns null. A
 * failure in the first step skips the second.
 */
package br.com.midatec.sinc;

import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.LogDataBase;
import br.com.midatec.async.SingleAsynchronous;
import br.com.midatec.util.AuditableLog;

public class LimpaLogTask extends SingleAsynchronous<Void, Void> {

    @Override
    public Void doInBackground(Void params) {
        try {
            new AuditableLog().clearLogsAntigos();

            LogDataBase db = LogDataBase.getsInstance( getContext() );
            db.clearLogsAntigos();
        } catch (Exception e) {
            GeradorLog.InsereLog1("LimpaLogTask#doInBackground", e);
        }
        return null;
    }
}
