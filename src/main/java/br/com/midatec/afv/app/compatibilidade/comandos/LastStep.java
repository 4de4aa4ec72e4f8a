/*
 * Abstract type for the closing step; it adds nothing to StepSemLogPadrao beyond the type itself.
 */
package br.com.midatec.afv.app.compatibilidade.comandos;

public abstract class LastStep extends StepSemLogPadrao {
    public LastStep(String title, float progressMin, float progressMax) {
        super(title, progressMin, progressMax);
    }

}
