package br.com.midatec.async;

/**
 * Interface auxiliar para execucao de tarefas assincronas
 *
 */
interface AsyncCallback<Params, Result> {

    /**
     * Metodo executado antes de iniciar doInBackground()
     * Este metodo roda na UI Thread
     */
    void onPreExecute();

    /**
     * Metodo executado em uma thread secundaria
     *
     * @param params parametros que serao passados para a execucao da tarefa
     * @return Resultado que sera passado para o metodo onPostExecute()
     */
    Result doInBackground(Params... params);

    /**
     * Metodo de execucao automatica depois que doInBackground() terminar
     * Este metodo roda na UI Thread
     *
     * @param result Resultado retornado em doInBackground()
     */
    void onPostExecute(Result result);

    /**
     * Metodo para atualizar a interface do Usuario durante a execução dentro de doInBackground().
     * Útil para loadings, exibição de mensagens ao usuario, etc.
     *
     * Ela roda na UI Thread.
     *
     * @param progress Progresso atual da tarefa
     */
    void onProgressUpdate(Progress progress);

    /**
     * Metodo executado caso a tarefa seja cancelada
     * @param o result
     */
    void onCancelled(Result o);
}
