package br.com.midatec.async;

/**
 * Interface utilizada para estabelecer um contrato para o OnAsynchronousListener.
 *
 */
public interface OnCompleteAsynchronousListener<Result> {

    /**
     * Metodo que diz que a tarefa comecou.
     * Se vc precisar manipular uma mensagem na tela pode ser feito aqui.
     */
    void onBegin(String tag);

    /**
     * Metodo disparado logo apos uma execucao da tarefa mesmo se ela tiver disparado uma excessao.
     */
    void onFinish(Asynchronous asynchronous);

    /**
     * Metodo disparado quando a tarefa terminou de ser executada e nao houve excecao
     *
     * @param result Resultado obtido em doInBackground
     */
    void onSuccess(String tag, Result result);

    /**
     * Called instead of onSuccess when the task is cancelled. It receives the task tag and the
     * result available at that point.
     */
    void onCancelled(String tag, Result result);

    /**
     * Metodo disparado quando alguma excecao foi disparada em #doInBackground()
     *
     * @param e excecao disparada em doInBackground
     */
    void onError(String tag, Exception e);

    /**
     * Metodo pra se o desenvolvedor quiser atualizar alguma ProgressBar.
     *
     * @param value news value to progress dialog
     */
    void onProgress(String tag, Progress value);
}
