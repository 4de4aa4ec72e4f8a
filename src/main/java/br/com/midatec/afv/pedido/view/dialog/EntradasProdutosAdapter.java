/*
 * Binds a list of product arrivals to rows that show the promotion flag, the stock with its
 * packaging, and the arrival date. Two parameter flags decide how selection works. One lets the
 * user pick a single entry by tapping, and the tap is reported through OnEntradaListener. The
 * other marks every row as selected and disables taps. The adapter holds the selected entry and
 * compares it with equals during binding; a tap only notifies the listener, so the highlight
 * changes only after setEntradaSelecionada and a rebind.
 */
package br.com.midatec.afv.pedido.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.EntradaProduto;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.util.BaseAdapter;

import java.util.List;

public class EntradasProdutosAdapter extends BaseAdapter<EntradaProduto> {

    /**
     * May be null, in which case taps do nothing.
     */
    private OnEntradaListener mOnEntradaListener;
    /**
     * Rows are matched against this with equals, so an instance that is equal to the selected
     * entry is also highlighted.
     */
    private EntradaProduto mEntradaSelecionada;
    public EntradasProdutosAdapter(@NonNull Context context, @NonNull List<EntradaProduto> list, OnEntradaListener onEntradaListener) {
        super(context, list);
        mOnEntradaListener = onEntradaListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        EntradaProduto item = getItem(position);
        if(item != null) {
            int textColor;
            // When selection is allowed, the marker view shows the selected or unselected colour.
            // Otherwise the marker is left untouched and the text gets the alternate colour.
            if (Param.getParam().isPermiteSelecaoEntradaFutura()) {
                if (mEntradaSelecionada != null && mEntradaSelecionada.equals(item)) {
                    viewHolder.viewSelected.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.entradaProdutoSelecionado));
                } else {
                    viewHolder.viewSelected.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.entradaProdutoNaoSelecionado));
                }
                textColor = ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.textoEntradaproduto);
            }else{
                textColor = ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.textoEntradaprodutoComEntradaProximaOculta);
            }

            // This overrides the previous branch: every bound row is painted as selected and
            // stored as the selection, so after binding the stored selection is the last row
            // bound.
            if(Param.getParam().isSelecionaProximasEntradas()) {
                viewHolder.viewSelected.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.entradaProdutoSelecionado));
                textColor = ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.textoEntradaproduto);
                setEntradaSelecionada(item);
            }

            viewHolder.paintTexts(textColor);
            viewHolder.textViewProdutoPromocao.setText(item.isPromocao() ? R.string.verdadeiro_label : R.string.falso_label);
            viewHolder.textViewProdutoQuantidadeEstoque.setText(String.format("%s %s", item.getQtdEstoque(), item.getEmbalagem()));
            viewHolder.textViewProdutoProximaEntrada.setText(item.getDtEntrada());

            // Taps are wired only when rows are not all preselected. A tap on the current
            // selection asks for removal, and a tap on any other entry asks for addition.
            if(!Param.getParam().isSelecionaProximasEntradas()) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnEntradaListener != null) {
                            if (mEntradaSelecionada != null && mEntradaSelecionada.equals(item)) {
                                mOnEntradaListener.onRemoveEntradaClick(item);
                            } else {
                                mOnEntradaListener.onAddEntradaClick(item);
                            }
                        }
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_entrada_produto, parent, false));
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView textViewProdutoProximaEntrada;
        private final TextView textViewProdutoQuantidadeEstoque;
        private final TextView textViewProdutoPromocao;
        private final View viewSelected;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewProdutoProximaEntrada = itemView.findViewById(R.id.textView_item_entrada_futura);
            textViewProdutoQuantidadeEstoque = itemView.findViewById(R.id.textView_item_entrada_futura_quantidade_estoque);
            textViewProdutoPromocao = itemView.findViewById(R.id.textView_item_entrada_futura_promocao);
            viewSelected = itemView.findViewById(R.id.view_selected_item);
        }

        /**
         * Recolours every direct TextView child of the row's ConstraintLayout, including labels
         * that have no field of their own. Views nested deeper are not reached.
         */
        public void paintTexts(int color){
            final ConstraintLayout constraintLayout = itemView.findViewById(R.id.constraintLayoutItemEntradaProuto);
                int childCount = constraintLayout.getChildCount();
                for(int i = 0; i < childCount; i++) {
                    View v = constraintLayout.getChildAt(i);
                    if(v instanceof TextView) {
                       ((TextView)v).setTextColor(color);
                    }
                }
        }
    }

    /**
     * This only stores the value; the highlights change when rows are bound again.
     */
    public void setEntradaSelecionada(EntradaProduto entradaSelecionada) {
        mEntradaSelecionada = entradaSelecionada;
    }

    /**
     * Taps send add for an entry that is not the current selection and remove for the one that is.
     */
    public interface OnEntradaListener{

        void onAddEntradaClick(EntradaProduto entradaProduto);

        void onRemoveEntradaClick(EntradaProduto entradaProduto);

    }
}
