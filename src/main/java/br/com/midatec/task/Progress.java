package br.com.midatec.task;

/**
 * Progress step reported by a TaskFragment: a text (which may hold a "%s" for the percentage) and
 * the percentage done. A failed step is shown as an error.
 */
public class Progress {

    private String mInfo;
    private int mProgress;
    private boolean failed;

    public Progress(String info, int progress) {
        this.mInfo = info;
        this.mProgress = progress;
    }

    public String getmInfo() {
        return mInfo;
    }

    public void setmInfo(String info) {
        this.mInfo = info;
    }

    public int getmProgress() {
        return mProgress;
    }

    public void setmProgress(int progress) {
        this.mProgress = progress;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }
}
