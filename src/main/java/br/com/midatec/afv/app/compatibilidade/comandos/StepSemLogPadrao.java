package br.com.midatec.afv.app.compatibilidade.comandos;

/**
 * Step que não utiliza o template padrão de log no formato
 *
 *   |@title|STATUS|
 *
 */
public abstract class StepSemLogPadrao extends Step {

    public StepSemLogPadrao(String title, float progressMin, float progressMax) {
        super(title, progressMin, progressMax);
    }

    /**
     * null means this step produces no standard START or END line.
     */
    @Override
    public String generateLogInicio() {
        return null;
    }

    @Override
    public String generateLogFim() {
        return null;
    }
}
