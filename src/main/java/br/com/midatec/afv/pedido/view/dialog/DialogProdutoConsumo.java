/*
 * Lets the user mark every item of an order as consumption or resale before confirming. The items
 * come from the arguments bundle and are shown by ProdutoConsumoAdapter, which calls notifyConsumo
 * and notifyRevenda back. Two "all" check boxes set every item at once and are kept consistent
 * with the per-item choices. Saving is refused, with an alert, while any item has no choice.
 * Saving or closing reports true or false through notifyResult and dismisses the dialog.
 */
package br.com.midatec.afv.pedido.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.produto.ProdutoConsumoAdapter;

import java.util.ArrayList;

public class DialogProdutoConsumo extends BaseDialog implements CompoundButton.OnCheckedChangeListener, ProdutoConsumoAdapter.AdapterListener {
    public static final String TAG = "DIALOG_PRODUTO_CONSUMO";
    private static final String ARG_ITENS = "arg_itens";
    /**
     * Receiver of the confirm or cancel result; null until set by setOnResultListener or resolved
     * by notifyResult.
     */
    OnResultListener mListener;
    private ArrayList<ItemPedido> itemPedidoList;
    private ListView mListView;
    private ProdutoConsumoAdapter mAdapter;
    private CheckBox mCheckBoxTodosRevenda;
    private CheckBox mCheckBoxTodosConsumo;
    private TextView mTextViewAlert;

    private Toolbar.OnMenuItemClickListener mMenuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_salvar:
                    // Any item whose consumo flag is still null blocks saving: the alert becomes
                    // visible and the dialog stays open.
                    for (ItemPedido itemPedido : itemPedidoList) {
                        if (itemPedido.getConsumo() == null) {
                            mTextViewAlert.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }
                    // Every close path reports through notifyResult, which falls back to a host
                    // implementing OnResultListener when the dialog was recreated.
                    notifyResult(true);
                    dismiss();
                    return false;
                // The home item cancels like the navigation icon: result false, then dismiss.
                case android.R.id.home:
                    notifyResult(false);
                    dismiss();
                    return true;
                default:
                    return false;
            }
        }

    };
    public DialogProdutoConsumo() {
        super();
    }

    /**
     * The item list travels in the arguments bundle, so init reads it back both on first display
     * and after recreation.
     */
    public static DialogProdutoConsumo newInstance(ArrayList<ItemPedido> itemPedidos){
        DialogProdutoConsumo dialogProdutoConsumo = new DialogProdutoConsumo();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_ITENS, itemPedidos);
        dialogProdutoConsumo.setArguments(args);

        return dialogProdutoConsumo;
    }

    @Override
    protected void init(View view) {

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_pedido_confirmar);
        toolbar.setOnMenuItemClickListener(mMenuItemListener);
        toolbar.setNavigationIcon(R.drawable.ic_close);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyResult(false);
                dismiss();

            }

        });

        // Configura a lista de produtos
        mListView = (ListView) view.findViewById(R.id.list_view);
        Bundle args = getArguments();
        itemPedidoList = args.getParcelableArrayList(ARG_ITENS);
        mAdapter = new ProdutoConsumoAdapter (this, itemPedidoList);

        mListView.setAdapter(mAdapter);
        mTextViewAlert = (TextView) view.findViewById(R.id.tvMsgAlerta);
        mCheckBoxTodosRevenda = (CheckBox) view.findViewById(R.id.cbTodosRevenda);
        mCheckBoxTodosConsumo = (CheckBox) view.findViewById(R.id.cbTodosConsumo);
        mCheckBoxTodosRevenda.setOnCheckedChangeListener(this);
        mCheckBoxTodosConsumo.setOnCheckedChangeListener(this);
    }

    @Override
    public void notifyConsumo() {
        // Called when a single item is set to consumption, so "all resale" no longer holds; the
        // listener is detached while unchecking, otherwise onCheckedChanged would write
        // consumption to every item.
        if (mCheckBoxTodosRevenda.isChecked()) {
            mCheckBoxTodosRevenda.setOnCheckedChangeListener(null);
            mCheckBoxTodosRevenda.setChecked(false);
            mCheckBoxTodosRevenda.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void notifyRevenda() {
        // Same as notifyConsumo for a single item set to resale; detaching the listener keeps
        // onCheckedChanged from overwriting every item.
        if (mCheckBoxTodosConsumo.isChecked()) {
            mCheckBoxTodosConsumo.setOnCheckedChangeListener(null);
            mCheckBoxTodosConsumo.setChecked(false);
            mCheckBoxTodosConsumo.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The value written depends only on which box fired, not on isChecked: any change of the
        // consumption box writes true to every item and any change of the resale box writes false.
        boolean isConsumo = false;

        switch(buttonView.getId()) {
            case R.id.cbTodosRevenda:
                // Unchecking the other box fires this method again for that box; the outer call
                // writes last, so checking resale while consumption was checked still ends with
                // every item false.
                if (isChecked) mCheckBoxTodosConsumo.setChecked(false);
                break;
            case R.id.cbTodosConsumo:
                if (isChecked) mCheckBoxTodosRevenda.setChecked(false);
                isConsumo = true;
                break;
        }

        for (ItemPedido itemPedido : itemPedidoList) {
            itemPedido.setConsumo(isConsumo);
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_produto_consumo, container, false);
    }

    public void setOnResultListener(OnResultListener listener) {
        mListener = listener;
    }

    private void notifyResult(boolean confirmed) {
        // The listener is resolved once and cached: a parent fragment implementing
        // OnResultListener wins over the activity, and when neither implements it the result is
        // dropped.
        if (mListener == null) {
            if (getParentFragment() instanceof OnResultListener) {
                mListener = (OnResultListener) getParentFragment();
            } else if (getActivity() instanceof OnResultListener) {
                mListener = (OnResultListener) getActivity();
            }
        }
        if (mListener != null) {
            mListener.onResult(confirmed);
        }
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }


    public interface OnResultListener {
        void onResult(boolean confirmed);
    }
}
