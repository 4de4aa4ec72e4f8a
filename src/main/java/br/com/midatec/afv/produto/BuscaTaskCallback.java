/*
 * Gives a search listener the fragment to pass to onFinish.
 */
package br.com.midatec.afv.produto;

import br.com.midatec.task.TaskFragment;

public interface BuscaTaskCallback {

    TaskFragment onTask();
}
