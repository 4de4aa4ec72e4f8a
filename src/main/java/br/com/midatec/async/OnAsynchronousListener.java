/*
 * Gives every OnCompleteAsynchronousListener callback an empty body, so a subclass overrides only
 * the callbacks it needs and the others do nothing.
 */
package br.com.midatec.async;

/**
 * Adaptador que facilita o uso da interface
 */

public abstract class OnAsynchronousListener<Result> implements OnCompleteAsynchronousListener<Result>{

    @Override
    public void onBegin(String tag) {

    }

    @Override
    public void onFinish(Asynchronous asynchronous) {

    }

    @Override
    public void onSuccess(String tag, Result result) {

    }

    @Override
    public void onCancelled(String tag, Result result) {

    }

    @Override
    public void onError(String tag, Exception e) {

    }

    @Override
    public void onProgress(String tag, Progress value) {

    }
}
