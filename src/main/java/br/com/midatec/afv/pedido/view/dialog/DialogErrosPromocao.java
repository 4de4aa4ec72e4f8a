/*
 * Lists promotion errors in a dialog that cannot be cancelled and reports completion through
 * OnConcludeListener. newInstance stores the error strings in the arguments. init reads them back
 * and either shows them in a RecyclerView or, when there are none, calls onConclude at once. The
 * toolbar navigation icon is the other path to onConclude, and the listener decides what to do
 * with the Dialog it receives.
 */
package br.com.midatec.afv.pedido.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DialogErrosPromocao extends BaseDialog {
    private static final String TAG = DialogErrosPromocao.class.getName();

    private static final String EXTRA_ERROS = "extra_erros";

    private OnConcludeListener mListener;

    /**
     * Binds each error string into the generic list item layout. Null or empty strings leave that
     * item's text view untouched.
     */
    private static class ErrosPromocaoAdapter extends BaseAdapter<String> {
        public ErrosPromocaoAdapter(Context context, List<String> arrayList) {
            super(context, arrayList);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final String erro = getItem(position);
            if (erro != null && !erro.isEmpty()) {
                ((ViewHolder) holder).textViewDescricao.setText(erro);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            return new ViewHolder(layoutInflater.inflate(R.layout.item_list_generico, parent, false));
        }

        private static class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView textViewDescricao;

            public ViewHolder(View itemView) {
                super(itemView);

                textViewDescricao = (TextView) itemView.findViewById(R.id.item_list_generico_text_view);
            }
        }
    }

    private List<String> getErros() {
        if (getArguments() != null) {
            return getArguments().getStringArrayList(EXTRA_ERROS);
        }
        return null;
    }

    public static DialogErrosPromocao newInstance(List<String> erros) {
        Bundle args = new Bundle();

        DialogErrosPromocao fragment = new DialogErrosPromocao();
        // Requires an ArrayList at runtime; any other List implementation throws
        // ClassCastException at this cast.
        args.putStringArrayList(EXTRA_ERROS, (ArrayList<String>) erros);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void init(View view) {
        // Back presses and outside taps cannot close the dialog, so it ends only through the
        // onConclude calls below.
        setCancelable(false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_erros_promocao);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the dialog itself so the listener can dismiss it or act on it.
                mListener.onConclude(getDialog());
            }
        });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_erros_promocao);

        List<String> erros = getErros();
        if (erros != null && !erros.isEmpty()) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(new ErrosPromocaoAdapter(getContext(), erros));
        } else {
            // With no errors to show, completion is reported immediately instead of displaying an
            // empty list.
            mListener.onConclude(getDialog());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Adopts the host as listener only when it implements the interface. Because this runs on
        // attach, it replaces a listener passed earlier to setOnConcludeListener.
        if (context instanceof OnConcludeListener) {
            mListener = (OnConcludeListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_erros_promocao, container, false);
    }

    @Override
    public void onResume() {
        if (Utils.isTablet(getContext())) changeWidth(50);
        super.onResume();
    }

    public void setOnConcludeListener(OnConcludeListener listener) {
        this.mListener = listener;
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    public interface OnConcludeListener {
        void onConclude(Dialog dialogErrosPromocao);
    }
}
