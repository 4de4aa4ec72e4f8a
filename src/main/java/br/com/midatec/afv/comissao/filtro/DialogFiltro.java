/*
 * Shows a dialog that lists Filtro entries as checkboxes and, when the filter button is pressed,
 * hands the checked ones to an OnFilterListener. The list travels in the fragment arguments:
 * newInstance writes it and getFiltro reads it back. The adapter bound in init therefore edits the
 * selection flags of those Filtro objects. Pressing the negative button dismisses the dialog
 * without calling the listener.
 */
package br.com.midatec.afv.comissao.filtro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedido.view.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class DialogFiltro extends BaseDialog implements View.OnClickListener{

    private static final String TAG = DialogFiltro.class.getName();

    private static final String KEY_FILTRO = "filtro";

    private OnFilterListener mListener;

    private RecyclerView mRecyclerView;

    /**
     * Stores the list as a parcelable array list under KEY_FILTRO. Create the dialog this way,
     * because getFiltro reads only that argument.
     */
    public static DialogFiltro newInstance(ArrayList<Filtro> filter) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_FILTRO, filter);
        DialogFiltro dialogFiltro = new DialogFiltro();
        dialogFiltro.setArguments(bundle);
        return dialogFiltro;
    }

    public List<Filtro> getFiltro() {
        return getArguments().getParcelableArrayList(KEY_FILTRO);
    }

    @Override
    protected void init(View root) {
        mRecyclerView = root.findViewById(R.id.recycler_view);
        mRecyclerView.setAdapter(new FiltroAdapter(getContext(), getFiltro()));

        // The negative button only dismisses. The neutral button is relabelled as the filter
        // action and confirms the selection.
        root.findViewById(R.id.button_negative).setOnClickListener(this);
        ((TextView)root.findViewById(R.id.button_neutral)).setText(getString(R.string.FILTRAR));
        root.findViewById(R.id.button_neutral).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button_neutral:
                // The selection comes from the adapter and holds only the items whose flag is set
                // at this moment. An empty list is still delivered when nothing is checked.
                List<Filtro> filtros = ((FiltroAdapter) mRecyclerView.getAdapter()).getSelectedItens();
                if(mListener != null) {
                    mListener.onFilter(filtros);
                }
                dismiss();
                break;
            case R.id.button_negative:
                dismiss();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_filtro_comissao, container, false);
    }

    /**
     * The listener lives only in this field, not in the arguments. Until it is set, pressing
     * filter just dismisses.
     */
    public void setListener(OnFilterListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void showDialog(FragmentManager fm) {
        show(fm, TAG);
    }

    public interface OnFilterListener{
        void onFilter(List<Filtro> filtros);
    }
}
