/*
 * Binds questionnaires into list rows that show a formatted id and the name, and reports taps to a
 * listener. In two-pane layouts it also tracks one selected row and paints it darker, so the
 * selection stays visible next to the detail pane.
 */
package br.com.midatec.afv.questionario.listagem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.questionario.model.Questionario;
import br.com.midatec.util.BaseAdapter;

import java.util.List;

public class QuestionarioAdapter extends br.com.midatec.util.BaseAdapter<Questionario> {

    private final boolean mIsTwoPane;

    private final OnQuestionarioListener mListener;

    /**
     * Adapter position of the highlighted row; -1 means nothing is selected yet.
     */
    private int mSelectedPosition = -1;

    public QuestionarioAdapter(Context context, List<Questionario> items, boolean isTwoPane, OnQuestionarioListener listener) {
        super(context, items);
        this.mIsTwoPane = isTwoPane;
        this.mListener = listener;
    }

    interface OnQuestionarioListener{
        void onItemSelected(Questionario item);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ViewHolder vh = (ViewHolder) holder;

        // A null entry returns early, so the recycled row keeps whatever it was last bound with.
        if(getItem(position) == null){
            return;
        }

        final Questionario questionario = getItem(position);
        vh.mIdView.setText(getContext().getString(R.string.questionarios_id_formato, questionario.getId()));
        vh.mContentView.setText(questionario.getNome());

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previously selected row is redrawn first so it loses its highlight, then the
                // tapped row is recorded and redrawn; e.g. going from row 2 to row 5 repaints row
                // 2 in grey_100 and row 5 in grey_300.
                notifyItemChanged(mSelectedPosition);
                // The live binding position is read at click time because the captured position
                // may be stale after items move.
                mSelectedPosition = holder.getBindingAdapterPosition();
                notifyItemChanged(holder.getBindingAdapterPosition());
                if (mListener != null) {
                    mListener.onItemSelected(questionario);
                }
            }
        });

        
        // The highlight applies only in two-pane mode; single-pane rows always get the light
        // colour.
        int cor =  mIsTwoPane && mSelectedPosition == position
                ? R.color.grey_300 : R.color.grey_100;
        vh.viewSelected.setBackgroundColor(vh.itemView.getResources().getColor(cor));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.questionario_list_content, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mIdView;
        public final TextView mContentView;
        public final View viewSelected;

        public ViewHolder(View view) {
            super(view);
            mIdView = (TextView) view.findViewById(R.id.id_text);
            mContentView = (TextView) view.findViewById(R.id.content);
            viewSelected = view.findViewById(R.id.view);
        }

    }
}
