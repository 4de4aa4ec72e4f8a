/*
 * Checked exception holding just a message given by the caller.
 */
package br.com.midatec.sinc.task;

public class ResponseException extends Exception {

    public ResponseException(String msg) {
        super(msg);
    }
}
