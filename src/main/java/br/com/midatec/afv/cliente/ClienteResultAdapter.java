/*
 * Binds clients to cards in a RecyclerView and sends user actions to an
 * OnMenuOptionClienteListener. Each bind fills the card with address, purchase, financial and
 * blocked-status data. It also builds that row's popup menu and wires the click handlers. The
 * listener's ModeListCliente picks what a card tap does. In selection mode it calls onSelect. In
 * multi-selection mode it toggles the client in mSelectedItems. In the common mode it opens
 * details and moves mSelectedPosition, and that position is highlighted only in two-pane layouts.
 * Rows come from mValues, which updateData replaces as a whole and remove shrinks one client at a
 * time.
 */
package br.com.midatec.afv.cliente;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.pedido.modulos.b2b.OrderTemplates;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.view.TouchView;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.List;

public class ClienteResultAdapter extends ClienteBaseAdapter<Cliente> {

    /**
     * Clients ticked in multi-selection; membership uses contains and remove, so it follows
     * Cliente's equals.
     */
    private ArrayList<Cliente> mSelectedItems;
    private List<Cliente> mValues = new ArrayList<>();
    /**
     * Row of the client whose details are open; NO_POSITION means none.
     */
    private int mSelectedPosition = RecyclerView.NO_POSITION;
    private int lastPosition = -1;
    /**
     * Points at the overflow button of the most recently bound row, since each bind reassigns it.
     */
    private ImageView overflow;
    private OnMenuOptionClienteListener mListener;
    private boolean mTwoPane;
    private boolean isEnableMenuBens;

    /**
     * The listener must be non-null, because it is queried here; the two-pane and bens flags are
     * read once, so later changes in the listener are not seen.
     */
    public ClienteResultAdapter(Context context, List<Cliente> data, OnMenuOptionClienteListener listener) {
        super(context, data);
        mTwoPane = listener.isTwoPanne();
        this.isEnableMenuBens = listener.isEnableMenuBens();
        mListener =listener;
        mSelectedItems = new ArrayList<>();
    }

    /**
     * Only resets the index; no row is redrawn, so the caller must refresh to remove a visible
     * highlight.
     */
    public void clearSelected() {
        this.mSelectedPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public int getItemsSelectedCount() {
        return mSelectedItems.size();
    }

    public ImageView getOverflow() {
        return overflow;
    }

    /**
     * Returns the adapter's own list, so changes made by the caller alter the selection directly.
     */
    public ArrayList<Cliente> getSelectedItems() {
        return mSelectedItems;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final Cliente cliente = mValues.get(position);

        // The cast holds because onCreateViewHolder always builds a ClienteViewHolder.
        final ClienteViewHolder clienteHolder = (ClienteViewHolder) holder;

        if (cliente != null) {
            final int badgeColor = getBadgeColor(cliente.getStatus());
            // A client counts as ticked only in multi-selection, so a leftover mSelectedItems
            // entry draws nothing in other modes.
            boolean selecionado = mListener.getModeListCliente().isMultiSelecao() && mSelectedItems.contains(cliente);
            clienteHolder.groupMultiselecao.setVisibility(mListener.getModeListCliente().isMultiSelecao() ? View.VISIBLE : View.GONE);
            clienteHolder.buttonSelecionado.setChecked(selecionado);
            clienteHolder.buttonSelecionado.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle button does the selection work for all non-common modes; the card
                    // click below forwards to it through performClick.
                    if (mListener.getModeListCliente().isSelecao()) {
                        mListener.onSelect(cliente);
                    } else if(mListener.getModeListCliente().isMultiSelecao()) {
                        if (mSelectedItems.contains(cliente)) {
                            mSelectedItems.remove(cliente);
                        } else {
                            mSelectedItems.add(cliente);
                        }
                        // The listener gets the new count first, then only this row is redrawn to
                        // update its check and border.
                        mListener.onChangeQuantity(mSelectedItems.size());
                        notifyItemChanged(clienteHolder.getBindingAdapterPosition());
                    }
                }
            });
            // Each missing part falls back to a fixed label, so with no bairro, city or state the
            // text reads "Sem bairro\nSem cidade - Sem estado".
            String cidade = "Sem cidade";
            if (cliente.getMunicipio() != null && !StringUtils.isNullOrEmpty(cliente.getMunicipio().getCidade()))
                cidade = cliente.getMunicipio().getCidade().trim();
            String uf = "Sem estado";
            if (!StringUtils.isNullOrEmpty(cliente.getEstado()))
                uf = cliente.getEstado().trim();
            String bairro = "Sem bairro";
            if (!StringUtils.isNullOrEmpty(cliente.getBairro()))
                bairro = cliente.getBairro().trim();
            clienteHolder.textViewEndereco.setText(bairro.concat("\n").concat(cidade).concat(" - ").concat(uf));

            // The badge-colored background marks either the open client in a two-pane layout or a
            // ticked client; otherwise the neutral ripple color is set, so a recycled card loses
            // an old highlight.
            paintBorder((mTwoPane && mSelectedPosition == position) || selecionado, badgeColor, clienteHolder);

            clienteHolder.statusView.setBackgroundResource(badgeColor);

            clienteHolder.title_codigo.setText(cliente.getCodigoCliente());

            // A negative day count is treated as no purchase date, zero keeps the plain active
            // text, and a positive count picks the plural text: 3 days gives the plural string
            // formatted with 3.
            long diasUltimaCompra = DataUtil.contaDiasAteHoje(cliente.getUltimaCompra());
            Resources resources = mListener.getListenerContext().getResources();
            String txtStatusUltimaCompra = resources.getString(R.string.ativo);
            clienteHolder.imageViewUltimaCompra.setVisibility(View.VISIBLE);
            if (diasUltimaCompra < 0) { // Nunca houve compras (Sem data)
                txtStatusUltimaCompra = resources.getString(R.string.nunca_houve_compras);
                // INVISIBLE keeps the icon's space, so the text does not shift between rows with
                // and without purchases.
                clienteHolder.imageViewUltimaCompra.setVisibility(View.INVISIBLE);
            } else if (diasUltimaCompra > 0) {
                int dias = (int) diasUltimaCompra;
                txtStatusUltimaCompra = resources.getQuantityString(R.plurals.formatted_number_ultima_compra, Math.abs(dias), Math.abs(dias));
            }
            clienteHolder.title_ultima_compra.setText(txtStatusUltimaCompra);
            clienteHolder.title_cnpj.setText(cliente.getCgccpf());

            // Both money groups are set in each branch because holders are recycled; a null or
            // zero amount hides its group.
            Double vencidos = cliente.getValorTitulosVencidos();
            if (vencidos != null && vencidos > 0) {
                clienteHolder.titulosVencidos.setText(FormatUtil.toDecimalCifrao(vencidos));
                clienteHolder.groupVencido.setVisibility(View.VISIBLE);
            } else {
                clienteHolder.groupVencido.setVisibility(View.GONE);
            }

            Double cancelados = cliente.getValorTotalPedidosCancelados();
            if (cancelados != null && cancelados > 0) {
                clienteHolder.totalCancelados.setText(FormatUtil.toDecimalCifrao(cancelados));
                clienteHolder.groupCancelado.setVisibility(View.VISIBLE);
            } else {
                clienteHolder.groupCancelado.setVisibility(View.GONE);
            }

            Double totalVendas = cliente.getValorTotalVendas();
            clienteHolder.totalPedidos.setText(FormatUtil.toDecimalCifrao(totalVendas != null ? totalVendas : 0.0));

            // Individuals show their legal name as the main title with the second title blanked;
            // companies show the trade name over the legal name.
            if (cliente.isPessoaFisica()) {
                clienteHolder.cliente_fantasia.setText(cliente.getRazaoSocial());
                clienteHolder.title_nomeRazao.setText("");
            } else {
                clienteHolder.cliente_fantasia.setText(cliente.getNomeFantasia());
                clienteHolder.title_nomeRazao.setText(cliente.getRazaoSocial());
            }

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Outside the common mode a card tap acts like a tap on the selection toggle.
                    if (!mListener.getModeListCliente().isComum()) {
                        clienteHolder.buttonSelecionado.performClick();
                        return;
                    }
                    // Nao eh two pane, recarregar o detalhes
                    if (!mTwoPane) {
                        notifyItemChanged(mSelectedPosition);
                        mSelectedPosition = clienteHolder.getBindingAdapterPosition();
                        notifyItemChanged(clienteHolder.getBindingAdapterPosition());
                        if (mListener != null) {
                            // The listener gets the position captured at bind time, while
                            // mSelectedPosition uses the holder's current binding position.
                            mListener.onOpenDetailsCliente(cliente, position);
                        }
                    } else if (mSelectedPosition != clienteHolder.getBindingAdapterPosition()) { // Two pane mas selecionou outro cliente
                        notifyItemChanged(mSelectedPosition);
                        mSelectedPosition = clienteHolder.getBindingAdapterPosition();
                        notifyItemChanged(clienteHolder.getBindingAdapterPosition());
                        mListener.onOpenDetailsCliente(cliente, position);
                    }
                }
            });

            // The blocked state is looked up in the repository on every bind, not cached in the
            // adapter.
            ClienteRep rep = ClienteRep.getInstance(getContext());
            boolean bloqueado = rep.isBloqueado(cliente.getCodigoCliente());
            if (bloqueado) {
                clienteHolder.clienteBloqueado.setVisibility(View.VISIBLE);
            } else {
                clienteHolder.clienteBloqueado.setVisibility(View.GONE);
            }

            overflow = clienteHolder.overflow;
            // A new PopupMenu is built on each bind, anchored to this row's overflow button, so
            // its menu items and click handler refer to this row's client.
            final PopupMenu popup = new PopupMenu(mListener.getListenerContext(), overflow);
            popup.inflate(R.menu.popmenu_cliente_fragment);

            TouchView.extend(overflow, 30);

            if (isEnableMenuBens) {
                // The item is only made visible here, never hidden, so its hidden state in other
                // cases is set by the menu resource.
                MenuItem itemBem = popup.getMenu().findItem(R.id.actionBem);
                itemBem.setVisible(true);
            }

            overflow.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    popup.show();
                }
            });
            // The drag listener lets a press-and-drag on the button open the menu and pick an item
            // in one gesture.
            overflow.setOnTouchListener(popup.getDragToOpenListener());
            if(cliente.getTemB2B() != null && cliente.getTemB2B().equals("S")) {
                clienteHolder.textViewClienteLinkB2B.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the card layout the same whether or not the B2B
                // label shows.
                clienteHolder.textViewClienteLinkB2B.setVisibility(View.INVISIBLE);
            }

            MenuItem menuItem = popup.getMenu().findItem(R.id.actionAnaliseCreditoOculto);
            // This item may be missing from the menu, so it is null-checked before being hidden.
            if (menuItem != null) {
                menuItem.setVisible(false);
            }

            MenuItem menuItemEnviarLinkB2B = popup.getMenu().findItem(R.id.actionEnviarLinkB2B);
            // Sending the B2B link is offered only when the B2B module is present and order
            // templates exist for the client's CNPJ/CPF.
            menuItemEnviarLinkB2B.setVisible(
                    GuaSharedRep.getInstance().hasB2BModule() && OrderTemplates.hasTemplates(cliente.getCgccpf()));

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.actionEditar:
                            // Edit and delete pass the holder's current binding position, so the
                            // listener gets the row's index at the moment of the click.
                            mListener.onEditar(cliente, clienteHolder.getBindingAdapterPosition());
                            break;
                        case R.id.actionHistorico:
                            mListener.onHistoricoComercial(cliente);
                            break;
                        case R.id.actionFinanceiro:
                            mListener.onHistoricoFinanceiro(cliente);
                            break;
                        case R.id.actionExcluir:
                            mListener.onExcluir(cliente, clienteHolder.getBindingAdapterPosition());
                            break;
                        case R.id.actionFaturamentos:
                            mListener.onVerFaturamentos(cliente);
                            break;
                        case R.id.actionMixProdutos:
                            mListener.onMixProdutos(cliente);
                            break;
                        case R.id.actionBem:
                            mListener.onBem(cliente);
                            break;
                        case R.id.actionEnviarLinkB2B:
                            mListener.onEnviarLinkB2B(cliente);
                            break;
                        case R.id.actionAnaliseCredito:
                            mListener.onAnaliseCredito(cliente);
                            break;
                        case R.id.actionVerPareceres:
                            mListener.onVerPareceres(cliente);
                            break;
                        default:
                            break;
                    }
                    // Returning false tells PopupMenu the click was not consumed here, after the
                    // listener has already been called.
                    return false;
                }
            });

            setAnimation(holder.itemView, position);

        }
    }

    /**
     * Clearing the animation when a card leaves the screen stops it from carrying over when the
     * view is reused for another client.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        ((ClienteViewHolder) holder).clearAnimation();
    }

    /**
     * getColor receives a color resource id: the badge color when selected, the ripple color
     * otherwise.
     */
    public void paintBorder(boolean selected, int idRes, ClienteViewHolder holder) {

        if (selected) {
            holder.rootLayout.setBackgroundColor(
                    holder.itemView.getResources().getColor(idRes));
        } else {
            holder.rootLayout.setBackgroundColor(
                    holder.itemView.getResources().getColor(R.color.colorRipple30));
        }
    }

    /**
     * Clients not in the list are ignored; otherwise only the removed row is announced, so the
     * rows after it move up with animation.
     */
    public void remove(Cliente cliente) {
        int position = mValues.indexOf(cliente);
        if (position > -1) { //Essa proteção evita IndexOutOfBoundsException quando o cliente nao esta na lista
            mValues.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * The filter is read in full by addAll before anything is added, so each client is added once:
     * with A, B and C listed and B already ticked, A and C are added and the count becomes 3. Null
     * entries are skipped.
     */
    public void selectAll() {
        // Apenas inclui os itens NAO SELECIONADOS (Sem repeticao)
        mSelectedItems.addAll(Collections2.filter(mValues, new Predicate<Cliente>() {
            @Override
            public boolean apply(Cliente itemMatriz) {
                return itemMatriz != null && !mSelectedItems.contains(itemMatriz);
            }
        }));
        mListener.onChangeQuantity(mSelectedItems.size());
        notifyDataSetChanged();
    }

    /**
     * The list is copied into the adapter's own list, so the caller can keep changing theirs; no
     * rows are redrawn, so the caller must refresh. A null argument throws from addAll.
     */
    public void setSelectedItems(ArrayList<Cliente> selectedItems) {
        mSelectedItems.clear();
        mSelectedItems.addAll(selectedItems);
    }

    /**
     * Sets the index only, with no redraw, so it suits restoring state before the list is drawn.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.mSelectedPosition = selectedPosition;
    }

    /**
     * Replaces every row and redraws all; mSelectedPosition and mSelectedItems are kept as they
     * are, so the caller must clear them if the rows no longer match.
     */
    public void updateData(List<Cliente> data) {
        mValues.clear();
        mValues.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public ClienteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listrow_cliente_card_selecionar, parent, false);
        return new ClienteViewHolder(view);
    }

    private void setAnimation(View viewToAnimate, int position) {
    }

    /**
     * Callbacks the adapter makes for selection, details and menu actions, plus the queries it
     * reads. isTwoPanne and isEnableMenuBens are read once, in the constructor. getModeListCliente
     * and getListenerContext are read on every bind and click.
     */
    public interface OnMenuOptionClienteListener {

        /**
         * Receives the size of mSelectedItems after each toggle or selectAll.
         */
        void onChangeQuantity(int selectedItemsCount);

        void onOpenDetailsCliente(Cliente cliente, int position);

        void onEditar(Cliente cliente, int position);

        void onHistoricoComercial(Cliente cliente);

        void onHistoricoFinanceiro(Cliente cliente);

        void onExcluir(Cliente cliente, int position);

        void onVerFaturamentos(Cliente cliente);

        void onMixProdutos(Cliente cliente);

        void onEnviarLinkB2B(Cliente cliente);

        void onBem(Cliente cliente);

        void onAnaliseCredito(Cliente cliente);

        void onVerPareceres(Cliente cliente);

        boolean isEnableMenuBens();

        /**
         * Called in selection mode with the tapped client, in place of any multi-selection
         * bookkeeping.
         */
        void onSelect(Cliente CLiente);

        boolean isTwoPanne();

        Context getListenerContext();

        ModeListCliente getModeListCliente();

        FragmentManager getFragManager();

    }

    /**
     * Holds the card's views, looked up once per inflated layout, so binding only sets values and
     * listeners.
     */
    public class ClienteViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        TextView title_codigo;
        TextView title_ultima_compra;
        TextView cliente_fantasia, title_nomeRazao, title_cnpj, totalCancelados, totalPedidos, titulosVencidos;
        public ConstraintLayout background;
        View statusView;
        ToggleButton buttonSelecionado;
        public TextView clienteBloqueado;
        public TextView textViewClienteLinkB2B;
        ImageButton overflow;
        Group groupVencido;
        private final Group groupCancelado;
        private final TextView textViewEndereco;
        private final Group groupMultiselecao;
        private final AppCompatImageView imageViewUltimaCompra;

        public ClienteViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.rootLayout);
            title_codigo = (TextView) itemView.findViewById(R.id.title_codigo);
            title_ultima_compra = (TextView) itemView.findViewById(R.id.title_ultima_compra);
            cliente_fantasia = (TextView) itemView.findViewById(R.id.title_nome);
            title_nomeRazao = (TextView) itemView.findViewById(R.id.title_nomeRazao);
            title_cnpj = (TextView) itemView.findViewById(R.id.title_cnpj);
            overflow = (ImageButton) itemView.findViewById(R.id.imageViewOpcoes);
            totalPedidos = (TextView) itemView.findViewById(R.id.valor_totalpedido);
            totalCancelados = (TextView) itemView.findViewById(R.id.valor_totalcancelados);
            titulosVencidos = (TextView) itemView.findViewById(R.id.valor_totalvencido);
            background = (ConstraintLayout) itemView.findViewById(R.id.item_background);
            statusView = itemView.findViewById(R.id.status_view);
            groupVencido = (Group) itemView.findViewById(R.id.groupVencido);
            groupCancelado = (Group) itemView.findViewById(R.id.groupCancelados);
            buttonSelecionado = (ToggleButton) itemView.findViewById(R.id.buttonSelecionado);
            textViewEndereco = itemView.findViewById(R.id.label_endereco);
            groupMultiselecao = (Group) itemView.findViewById(R.id.groupMultiselecao);
            imageViewUltimaCompra = (AppCompatImageView) itemView.findViewById(R.id.imageViewUltimaCompra);
            clienteBloqueado = (TextView) itemView.findViewById(R.id.clienteBloqueado);
            textViewClienteLinkB2B = itemView.findViewById(R.id.label_cliente_link_b2b);
        }

        /**
         * Stops any animation running on the whole card view.
         */
        public void clearAnimation() {
            itemView.clearAnimation();
        }
    }
}
