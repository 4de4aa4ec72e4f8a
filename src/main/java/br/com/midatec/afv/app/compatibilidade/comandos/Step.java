/*
 * Base class for migration steps: it holds the step title and the progress range the step may
 * report, and formats numbers for log lines through FormatUtil. It also splits a progress range
 * across files and builds the standard start and end log lines, which StepSemLogPadrao subclasses
 * suppress.
 */
package br.com.midatec.afv.app.compatibilidade.comandos;

import br.com.midatec.afv.app.compatibilidade.scopedstorage.ProgressValue;
import br.com.midatec.util.FormatUtil;

import java.util.Collection;

public abstract class Step implements MigracaoCommand {
    @ProgressValue
    protected final float progressMax;
    @ProgressValue
    protected final float progressMin;
    protected final String title;

    public Step(String title, @ProgressValue float progressMin, @ProgressValue float progressMax) {
        this.title = title;
        this.progressMax = progressMax;
        this.progressMin = progressMin;
    }

    private String generateLogPadrao(String status) {
        // For example, the title Backup with START gives |Backup|START|.
        return "|".concat(this.title).concat("|").concat(status.toUpperCase()).concat("|");
    }

    protected String numberToString(Number numero) {
        return numberToString(numero, 2);
    }

    protected String numberToString(Number numero, int casaDecimais) {
        return FormatUtil.toDecimalCifrao(numero.doubleValue(), casaDecimais);
    }

    protected float calculateFilePercent(Collection<String> fileList, Number target) {
        return calculateFilePercent(fileList != null ? fileList.size() : 0, target);
    }

    protected float calculateFilePercent(Number count, Number target) {
        // The count is floored at 1 to avoid dividing by zero: a target of 30 over 3 files gives
        // 10, and over 0 files or a null list gives 30.
        return target.floatValue() / Math.max(count.floatValue(), 1);
    }

    public String generateLogInicio() {
        return generateLogPadrao(StatusStep.START.name());
    }

    public String generateLogFim() {
        return generateLogPadrao(StatusStep.END.name());
    }

    private enum StatusStep {
        START, END
    }

}
