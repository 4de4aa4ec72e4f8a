/*
 * Dialog listing the grouping steps passed to newInstance, one row per step. Tapping a row
 * dismisses the dialog and then reports that step to OnSelecionListener, if one is set. The steps
 * travel in the fragment arguments as a Serializable, while the listener lives only in the field
 * set by setListener.
 */
package br.com.midatec.afv.cubo.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedido.view.dialog.BaseDialog;
import br.com.midatec.afv.persistence.CuboRep;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.ViewUtil;

import java.io.Serializable;
import java.util.List;

public class SelectionDialog extends BaseDialog implements View.OnClickListener {

    /**
     * The fully qualified class name is used as the fragment tag.
     */
    private static final String TAG = SelectionDialog.class.getName();

    private static final String KEY_STEPS = "steps";

    /**
     * The list is cast to Serializable, so it must be a serializable implementation such as
     * ArrayList.
     */
    public static SelectionDialog newInstance(List<CuboRep.STEP> steps) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_STEPS, (Serializable) steps);
        SelectionDialog fragment = new SelectionDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private OnSelecionListener mListener;

    @Override
    protected void init(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_selection_dialog);
        List<CuboRep.STEP> steps = (List<CuboRep.STEP>) getArguments().getSerializable(KEY_STEPS);

        SelectionAdapter adapter = new SelectionAdapter(getContext(), steps);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only the cancel button id is handled; it closes the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel_dialog:
                dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_selection_dialog, container, false);
    }

    public void setListener(OnSelecionListener listener) {
        this.mListener = listener;
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    public interface OnSelecionListener {
        void onSelected(CuboRep.STEP step);
    }

    /**
     * Binds each step's name to a row and makes the whole row clickable.
     */
    private class SelectionAdapter extends BaseAdapter<CuboRep.STEP> {

        public SelectionAdapter(Context context, List<CuboRep.STEP> list) {
            super(context, list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.layout_selection_list_dialog, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            final CuboRep.STEP item = getItem(position);
            ViewUtil.setValue(item.getName(), viewHolder.textViewSelection);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then reports the step captured for this row, so each row
                    // reports its own step.
                    dismiss();
                    if (mListener != null) mListener.onSelected(item);
                }
            });
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private final TextView textViewSelection;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                textViewSelection = itemView.findViewById(R.id.text_selection_dialog);
            }
        }
    }
}
