/*
 * Holds the feedback form address as a constant shared app-wide.
 */
package br.com.midatec.afv.feedback;

public interface FeedbackInfo {
    String URL_FEEDBACK = "https://feedback.example/to/FORM_ID";
}
