package br.com.midatec.async;

/**
 * Progress reported by a SingleAsynchronous: a message, the amount done (percentage) out of a
 * total, and whether the step failed.
 */
public class Progress {

    private int percentage;
    private int total;
    private String message;
    private boolean failed;

    public Progress() {
    }

    public Progress(int percentage, String message) {
        this.percentage = percentage;
        this.message = message;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }
}
