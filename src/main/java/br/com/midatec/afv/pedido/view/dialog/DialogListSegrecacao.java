/*
 * Shows a dialog that lists the segregation entries of an order item below a fixed header row.
 * newInstance stores the list in the fragment arguments, and init, called with the inflated
 * dialog_segregacao_list view, reads it back and passes it to SegregacaoListAdapter with the cut
 * column switched on. The adapter keeps adapter position 0 for the header, so every item position
 * is one ahead of its index in the backing list. getItemCount, getItemViewType and
 * onBindViewHolder must all keep that same offset.
 */
package br.com.midatec.afv.pedido.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemPedidoSegregacao;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class DialogListSegrecacao extends BaseDialog {

    /**
     * Bundle key shared by newInstance and init; if the two used different keys, init would get no
     * list.
     */
    private static final String KEY_SEGREGACOES = "segregacoes";

    private static final String TAG = DialogListSegrecacao.class.getName();

    /**
     * Keeping the list in the fragment arguments instead of a field lets the fragment framework
     * restore it when the dialog is recreated.
     */
    public static DialogListSegrecacao newInstance(ArrayList<ItemPedidoSegregacao> segregacoes) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_SEGREGACOES, segregacoes);
        DialogListSegrecacao dialog = new DialogListSegrecacao();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    protected void init(View view) {

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        // The third argument is always true here, so entries shown from this dialog always show
        // the cut quantity column.
        recyclerView.setAdapter(new SegregacaoListAdapter(getContext(), getArguments().getParcelableArrayList(KEY_SEGREGACOES), true));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_segregacao_list, container, false);
        return view;
    }

    @Override
    public void showDialog(FragmentManager supportFragmentManager) {
        // Uses the class name as the fragment tag.
        show(supportFragmentManager, TAG);
    }

    /**
     * Adapter with one header row followed by one row per list element; isExibeCorte decides
     * whether the cut area is visible and how wide the quantity view is.
     */
    public static class SegregacaoListAdapter extends BaseAdapter<ItemPedidoSegregacao> {

        private final int TYPE_HEADER = 0;
        private final int TYPE_ITEM = 1;

        /**
         * Fixed at construction and applied to every item row on each bind.
         */
        private final boolean mIsExibeCorte;

        public SegregacaoListAdapter(Context context, List<ItemPedidoSegregacao> lista, boolean isExibeCorte) {
            super(context, lista);
            this.mIsExibeCorte = isExibeCorte;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder = null;

            switch (viewType) {
                case TYPE_HEADER :
                    View viewHeader = LayoutInflater.from(getContext()).inflate(R.layout.header_segregacao_item, parent, false);
                    holder = new SegregacaoHeaderHolder(viewHeader);
                    break;
                case TYPE_ITEM :
                    View viewItem = LayoutInflater.from(getContext()).inflate(R.layout.segregacao_item, parent, false);
                    holder = new SegregacaoItemHolder(viewItem);
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            final int type = getItemViewType(position);

            switch (type) {
                case TYPE_HEADER:
                    break;
                case TYPE_ITEM:

                    SegregacaoItemHolder itemHolder = (SegregacaoItemHolder) holder;
                    // Item rows start at adapter position 1 because position 0 is the header, so
                    // for example adapter position 3 binds list element 2.
                    ItemPedidoSegregacao item = getItem(position - 1);

                    String qtde = FormatUtil.toDecimal(item.getQuantidade());
                    // Drops a trailing ".00" so whole quantities show without decimals: a
                    // formatted "12.00" becomes "12", while "12.50" stays as it is.
                    if (qtde.endsWith(".00")) {
                        qtde = qtde.substring(0, qtde.length() - 3);
                    }

                    ViewUtil.setValue(item.getCodigoSegregacao(), itemHolder.textViewCodigo);
                    ViewUtil.setValue(item.getDescricao(), itemHolder.textViewDescricao);
                    ViewUtil.setValue(qtde, itemHolder.textViewQuantidade);

                    // The cut quantity text is filled whatever mIsExibeCorte says; only the
                    // visibility of the cut area changes below.
                    ViewUtil.setValue(item.getQtdeCortada(), itemHolder.textViewQtdeCortada);

                    // Visibility and layout params are set on every bind because holders are
                    // recycled; setting them in only one branch would leave a reused row with the
                    // previous row's state.
                    if (mIsExibeCorte) {
                        showCorte(itemHolder);
                    } else {
                        hideCorte(itemHolder);
                    }

                    break;
            }

        }

        @Override
        public int getItemCount() {
            // para o header
            return getList().size() + 1;
        }

        @Override
        public int getItemViewType(int position) {

            // Only position 0 is the header; every other position is an item.
            if (position == 0) {
                return TYPE_HEADER;
            } else {
                return TYPE_ITEM;
            }
        }

        /**
         * Shows the cut area and shrinks the quantity view to its content width so both fit in the
         * row; the LinearLayout params expect the quantity view's parent to be a LinearLayout.
         */
        public void showCorte(SegregacaoItemHolder holder) {
            holder.viewCorte.setVisibility(View.VISIBLE);
            // alterando o tamanho do qtde
            holder.textViewQuantidade.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }


        /**
         * Hides the cut area with GONE so it takes up no space, and lets the quantity view fill
         * the whole parent width instead.
         */
        public void hideCorte(SegregacaoItemHolder holder) {

            holder.viewCorte.setVisibility(View.GONE);
            // alterando o tamanho do qtde
            holder.textViewQuantidade.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }


        /**
         * ViewHolder para header
         */
        private static class SegregacaoHeaderHolder extends RecyclerView.ViewHolder {

            SegregacaoHeaderHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * ViewHolder para o item
         */
        private static class SegregacaoItemHolder extends RecyclerView.ViewHolder {

            /**
             * Looked up once per holder in the constructor, so binding only has to set values.
             */
            private final TextView textViewCodigo, textViewDescricao,
                    textViewQuantidade, textViewQtdeCortada;

            private final View viewCorte;

            SegregacaoItemHolder(View itemView) {
                super(itemView);

                textViewCodigo              = itemView.findViewById(R.id.textview_codigo);
                textViewDescricao           = itemView.findViewById(R.id.textview_desc);
                textViewQuantidade          = itemView.findViewById(R.id.textview_qtde);
                textViewQtdeCortada         = itemView.findViewById(R.id.textview_qtde_cortada);
                viewCorte                   = itemView.findViewById(R.id.viewCorte);

            }

        }


    }

}
