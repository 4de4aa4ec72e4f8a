/*
 * Binds billing records (Faturamento) to list rows and sends row taps and overflow-menu choices to
 * a FaturamentoListener. Each row shows the client name, document and code, the total value, the
 * issue date, the invoice number and the order number. The adapter keeps one selected position and
 * paints that row with a highlight background only in two-pane mode; clearSelected drops the
 * selection. Each bind rebuilds the row's popup menu and hides the tracking entry when the record
 * has no usable tracking link.
 */
package br.com.midatec.afv.faturamento;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Faturamento;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;
import br.com.midatec.util.view.TouchView;

import java.util.List;

public class FaturamentoAdapter extends BaseAdapter<Faturamento> {


    /**
     * Adapter position of the row last tapped, where NO_POSITION means none; the bound position is
     * compared against it to pick the background colour.
     */
    private int mSelectedPosition = RecyclerView.NO_POSITION;

    private final FaturamentoListener mListener;
    /**
     * When false, no row is ever drawn as selected, though taps still update mSelectedPosition.
     */
    private final boolean mIsTwoPane;

    public FaturamentoAdapter(Context context, List<Faturamento> itens, FaturamentoListener listener, boolean isTwoPhone) {
        super(context, itens);
        mListener = listener;
        mIsTwoPane = isTwoPhone;
    }

    /**
     * Creates a new PopupMenu anchored to the overflow button on every bind, so hiding an item
     * affects only this record's row. A tap shows the menu, and the drag-to-open listener lets a
     * press-and-drag open the menu and pick an item in one gesture. TouchView.extend enlarges the
     * button's touch area first.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindOverflow(final ViewHolder holder, Faturamento faturamento){
        View view = holder.overflow;
        final PopupMenu popup = new PopupMenu(holder.itemView.getContext(),view);
        popup.inflate(R.menu.menu_activity_faturamento);

        TouchView.extend(view,30);
        view.setOnClickListener(v -> popup.show());
        view.setOnTouchListener(popup.getDragToOpenListener());

        // Hides the menu item at index 1 when the tracking link is null, and the next check also
        // hides it when the trimmed link is blank, so only a non-blank link leaves it visible.
        if(faturamento.getLinkRastreamento() == null){
            popup.getMenu().getItem(1).setVisible(false);
        }

        if(faturamento.getLinkRastreamento() != null && StringUtils.isNullOrEmpty(faturamento.getLinkRastreamento().trim())){
            popup.getMenu().getItem(1).setVisible(false);
        }

        // Both actions do nothing when no listener was given, and the handler returns false
        // whichever item was chosen.
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.verDocumentos:
                    if (mListener != null) {
                        mListener.onVerDocumentos(faturamento);
                    }
                    break;
                case R.id.rastrearEntrega:
                    if (mListener != null) {
                        mListener.onRastrearEntrega(faturamento);
                    }
                    break;
            }
            return false;
        });
    }

    /**
     * Clears the selection and repaints only the row that was highlighted; the bounds check skips
     * the refresh when nothing was selected (NO_POSITION is -1) or when the list has since shrunk
     * below that position.
     */
    public void clearSelected() {
        int position = mSelectedPosition;
        mSelectedPosition = RecyclerView.NO_POSITION;

        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    /**
     * The row id comes from the item's hashCode, so items with equal hash codes get the same id.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder mHolder = (ViewHolder) holder;
        final Faturamento itemAtual = getItem(position);
        // A null item returns early, so the recycled row keeps whatever it showed before.
        if(itemAtual == null) {
            return;
        }
        // These defaults apply when the record has no client: empty razão social and document
        // lines, and a "client not found" text in the main name line.
        String razaoSocial = "";
        String nomeFantasia = holder.itemView.getContext().getString(R.string.cliente_nao_encontrado);
        String documento = "";

        Cliente cliente = itemAtual.getCliente();
        if (cliente != null){
            String razao = itemAtual.getCliente().getRazaoSocial();
            String fantasia = itemAtual.getCliente().getNomeFantasia();
            // Joins the tax id and the client code with a padded bar, e.g. "123   |   C01".
            documento = String.format("%s   |   %s",
                    itemAtual.getCliente().getCgccpf().trim() ,
                    itemAtual.getCliente().getCodigoCliente().trim());

            // pessoa física shows only the razão social, in the main line
            if (!itemAtual.getCliente().isPessoaFisica()) {
                razaoSocial = razao;
                nomeFantasia = fantasia;
            } else {
                nomeFantasia = razao;
            }
        }


        mHolder.textViewClienteRazao.setText(razaoSocial);
        mHolder.textViewClienteFantasia.setText(nomeFantasia);
        mHolder.textViewClienteCnpjCodigo.setText(documento);
        mHolder.textViewValorTotal.setText(FormatUtil.toDecimalCifrao(itemAtual.getVrTotal()));
        mHolder.textViewEmissao.setText(Utils.recebeData(itemAtual.getEmissao()));
        mHolder.textViewNotafiscal.setText(getContext().getString(R.string.nota_fiscal_1_variavel, itemAtual.getNotaFiscal()));
        mHolder.textViewNumeroPedido.setText(itemAtual.getNumeroPedido());

        // On tap, repaints the previously selected row, stores this holder's current adapter
        // position rather than the bind-time position, repaints that row, and then notifies the
        // listener. Without a listener, taps change neither the selection nor the highlight.
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (mListener != null) {
                    notifyItemChanged(mSelectedPosition);
                    mSelectedPosition = mHolder.getBindingAdapterPosition();
                    notifyItemChanged(mHolder.getBindingAdapterPosition());
                    mListener.onClick(itemAtual);
                }
            }
        });

        // A row is highlighted only in two-pane mode and only when its bound position equals the
        // stored selection.
        int color = mIsTwoPane && mSelectedPosition == position ? R.color.list_background_selected : R.color.list_background;

        mHolder.rootLayout.setBackgroundColor(mHolder.itemView.getResources().getColor(color));

        bindOverflow(mHolder,itemAtual);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_faturamento, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Receives row taps and the two overflow-menu actions, each with the record of the tapped row.
     */
    interface FaturamentoListener {

        void onClick(Faturamento faturamento);

        void onVerDocumentos(Faturamento faturamento);

        void onRastrearEntrega(Faturamento faturamento);
    }

    /**
     * Looks up the row's child views once so they can be reused across binds; the nome fantasia
     * field is found under the textViewClienteTelefone id.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textViewNotafiscal;
        private final TextView textViewEmissao;
        private final TextView textViewClienteFantasia;
        private final TextView textViewClienteRazao;
        private final TextView textViewClienteCnpjCodigo;
        private final TextView textViewNumeroPedido;
        private final TextView textViewValorTotal;
        private final LinearLayout rootLayout;
        private final ImageButton overflow;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewNotafiscal = itemView.findViewById(R.id.textViewNumeroNota);
            textViewEmissao = itemView.findViewById(R.id.textViewDataEmissao);
            textViewClienteFantasia = itemView.findViewById(R.id.textViewClienteTelefone);
            textViewClienteRazao = itemView.findViewById(R.id.textViewClienteRazao);
            textViewClienteCnpjCodigo = itemView.findViewById(R.id.textViewClienteCnpj);
            textViewNumeroPedido = itemView.findViewById(R.id.textViewNumeroPedido);
            textViewValorTotal = itemView.findViewById(R.id.textViewValorTotal);
            rootLayout = itemView.findViewById(R.id.container_root_faturamento);
            overflow = itemView.findViewById(R.id.overflow);
        }
    }
}
