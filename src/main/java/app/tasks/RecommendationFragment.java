/*
 * Loads product recommendations of a given type in the background. newInstance stores the Produto
 * and type in the arguments, and onCreate starts a RecommendationTask that asks ProdutoRep for the
 * list. The result goes to the fragment's current mListener as success or error under id 1, and
 * then the fragment terminates. Destroying the fragment cancels a running task.
 */
package app.tasks;

import android.os.AsyncTask;
import android.os.Bundle;

import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.task.TaskFragment;

import java.util.List;

public class RecommendationFragment extends TaskFragment {

    private RecommendationTask task;

    public static RecommendationFragment newInstance(Produto produto, int tipo) {
        RecommendationFragment frag = new RecommendationFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg_produto", produto);
        args.putInt("arg_tipo", tipo);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing type argument defaults to 0.
        int tipo = this.getArguments().getInt("arg_tipo", 0);

        this.task = new RecommendationTask(this.mListener, tipo);
        this.task.execute(new Produto[]{(Produto)getArguments().getParcelable("arg_produto")});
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

    public class RecommendationTask extends AsyncTask {

        private OnTaskListener listener;
        /**
         * Passed unchanged to getRecommendationsByType to select which recommendations are loaded.
         */
        private int recommendationType;

        public RecommendationTask(OnTaskListener aListener, int aType){
            this.listener = aListener;
            this.recommendationType = aType;
        }

        /**
         * Only the first Produto is used; the repository instance comes from the fragment's
         * context.
         */
        protected List loadRecommendations(Produto ... produto) {

            ProdutoRep repository = ProdutoRep.getInstance(getContext());
            return repository.getRecommendationsByType(produto[0], this.recommendationType);
        }

        protected void finish(List recomendations){

            // The outer mListener, the one currently attached, is checked and receives the
            // callback.
            if (mListener != null) {
                // A null list is reported through onError with the fragment's mError. terminate
                // follows whether or not a listener is attached.
                if(recomendations != null) {
                    mListener.onSuccess(1, recomendations);
                }
                else{
                    mListener.onError(1, mError);
                }
            }

            RecommendationFragment.this.terminate();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadRecommendations((Produto[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            finish((List) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The begin callback goes to the listener captured at construction, but only while the
            // fragment's current mListener is non-null.
            if (mListener != null) {
                listener.onBegin(1);
            }
        }
    }

}
