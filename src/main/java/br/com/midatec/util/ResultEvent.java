/*
 * Holds one result of type T, set in the constructor and exposed only through getResult.
 */
package br.com.midatec.util;

public class ResultEvent<T>{
    private T result;

    public ResultEvent(T result){
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
