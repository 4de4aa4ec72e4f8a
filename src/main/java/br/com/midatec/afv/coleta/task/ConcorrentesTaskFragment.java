/*
 * Loads the ColetaConcorrente records for one ColetaItem on a background AsyncTask. The item
 * travels as a Parcelable in the fragment arguments. It follows the same lifecycle as the other
 * task fragments: onCreate starts the task with the inherited mListener, the task reports onBegin,
 * then onSuccess or onError, then terminate(), and onDestroy cancels a running task. Unlike the
 * months-based task, the repository here needs the fragment's Context, and a null listener is
 * skipped.
 */
package br.com.midatec.afv.coleta.task;

import android.os.AsyncTask;
import android.os.Bundle;

import br.com.midatec.afv.dados.ColetaConcorrente;
import br.com.midatec.afv.dados.ColetaItem;
import br.com.midatec.afv.persistence.ColetaConcorrenteRep;
import br.com.midatec.task.TaskFragment;

import java.util.List;

public class ConcorrentesTaskFragment extends TaskFragment {

    public static final int TASK_ID = 2;
    private static final String KEY_COLETAITEM = "coletaitem";

    private Task mTask;

    public static ConcorrentesTaskFragment newInstance(ColetaItem coletaItem){
        ConcorrentesTaskFragment concorrentesTaskFragment = new ConcorrentesTaskFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_COLETAITEM, coletaItem);
        concorrentesTaskFragment.setArguments(bundle);

        return concorrentesTaskFragment;
    }

    @Override
    public void cancel() {
        if(isRunning()){
            mTask.cancel(true);
        }
    }

    @Override
    public boolean isRunning() {
        return(mTask != null) && mTask.getStatus() == AsyncTask.Status.RUNNING;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTask = new Task(mListener);
        // getParcelable is generic, so the cast fixes the element type of execute's varargs to
        // ColetaItem.
        mTask.execute((ColetaItem) getArguments().getParcelable(KEY_COLETAITEM));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        cancel();
    }

    private class Task extends AsyncTask<ColetaItem, Void, List<ColetaConcorrente>> {

        private final OnTaskListener mOnTaskListener;

        public Task(OnTaskListener onTaskListener) {
            mOnTaskListener = onTaskListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mOnTaskListener.onBegin(TASK_ID);

        }

        @Override
        protected List<ColetaConcorrente> doInBackground(ColetaItem... params) {
            ColetaItem coletaItem = params[0];
            // getContext() belongs to the enclosing fragment and is read on the background thread
            // when the query starts.
            return ColetaConcorrenteRep.getInstance(getContext()).getAll(coletaItem);
        }

        @Override
        protected void onPostExecute(List<ColetaConcorrente> concorrentes) {

            // mListener is captured at onCreate, so a null listener stays null for the whole run;
            // the callbacks are skipped, but terminate() still runs.
            if(mOnTaskListener != null) {
                if (concorrentes != null) {
                    mOnTaskListener.onSuccess(TASK_ID, concorrentes);
                } else {
                    // Reached only when the repository returns null; an empty list counts as
                    // success.
                    mOnTaskListener.onError(TASK_ID, mError);
                }
            }

            terminate();
        }
    }
}
