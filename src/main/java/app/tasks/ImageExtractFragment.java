/*
 * Runs image extraction from a file in the background. newInstance stores the file in the
 * arguments, and onCreate starts an ImageExtractTask on its absolute path. The task reports to the
 * listener held at creation, then terminates the fragment. Destroying the fragment cancels the
 * task while it is still running.
 */
package app.tasks;

import android.os.AsyncTask;
import android.os.Bundle;

import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.FileUtil;

import java.io.File;
import java.io.IOException;

import app.storage.MediaStorage;

public class ImageExtractFragment extends TaskFragment {

    private ImageExtractTask task;

    public static ImageExtractFragment newInstance(File file) {
        ImageExtractFragment frag = new ImageExtractFragment();
        Bundle args = new Bundle();
        args.putSerializable("arg_file", file);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The file must come from newInstance. The listener is captured now, so one attached later
        // gets no callbacks from this task.
        File file = (File)this.getArguments().getSerializable("arg_file");

        this.task = new ImageExtractTask(this.mListener);
        this.task.execute(new String[]{file.getAbsolutePath()});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.cancel();
    }

    @Override
    public void cancel() {
        if (isRunning()) {
            this.task.cancel(true);
        }
    }

    @Override
    public boolean isRunning() {
        return (this.task != null) && (this.task.getStatus() == AsyncTask.Status.RUNNING);
    }

    public class ImageExtractTask extends AsyncTask {

        private OnTaskListener listener;

        public ImageExtractTask(OnTaskListener listener){
            this.listener = listener;
        }

        /**
         * Passes the first path and the MediaStorage images directory to FileUtil. Returns true
         * when that call completes, or false when it throws, keeping the exception in mError for
         * finish.
         */
        protected Boolean extractImages(String ... paths) {
            try {
                FileUtil.descompactaArquivoImagens(paths[0], MediaStorage.getInstance(getContext()).getImagesDir(),
                                                                                        null);
                return true;
            }
            catch (Exception e) {
                mError = e;
                return false;
            }
        }

        protected void finish(Boolean result){

            // Success requires a non-null true result, and id 1 tags both callbacks. terminate
            // runs even with no listener.
            if (listener != null) {
                if((result != null) && (result)) {
                    listener.onSuccess(1, result);
                }
                else{
                    listener.onError(1, mError);
                }
            }

            ImageExtractFragment.this.terminate();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return extractImages((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            finish((Boolean) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            listener.onBegin(1);
        }
    }

}
