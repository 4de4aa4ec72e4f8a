/*
 * Binds a list of Pedido objects to a RecyclerView, one row each, showing client names, document
 * and code, value, date, a colour-coded status and an overflow menu. Each menu choice and each row
 * tap is handed to the OnMenuOptionPedidoListener given to the constructor, which also says
 * whether the layout is two-pane. In two-pane mode the tapped row stays highlighted in its status
 * colour and a detail fragment is swapped in; otherwise a detail activity is started for a result.
 * The list is replaced through updateData and shrunk through remove, which also drops the linked
 * bonus orders and keeps the selected index pointing at the same row.
 */
package br.com.midatec.afv.pedido;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.FaturamentosRep;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.view.TouchView;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;

public class PedidoResultAdapter extends RecyclerView.Adapter {

    private static final int ANIMATTION_DELAY = 50;
    /**
     * Backing list owned by the adapter; updateData refills it in place and every position passed
     * to the view holders and the listener indexes into it.
     */
    private List<Pedido> mValues = new ArrayList<>();
    private OnMenuOptionPedidoListener mListener;
    /**
     * Index of the highlighted row, or NO_POSITION when none; it only affects painting when
     * mTwoPane is true.
     */
    private int mSelectedPosition = RecyclerView.NO_POSITION;
    private static final int REQUEST_PEDIDO_DETAILS = 10;
    /**
     * Read once from the listener in the constructor, so a later change in the host's layout is
     * not seen by this adapter.
     */
    private boolean mTwoPane;
    private int lastPosition = -1;

    /**
     * Host callbacks; the position arguments are taken from getBindingAdapterPosition when the
     * user acts, so they reflect removals made after the row was bound.
     */
    public interface OnMenuOptionPedidoListener {
        boolean isTwoPanne();

        void onEmail(Pedido pedido, int position);

        void onItemClick(int position, View view);

        void onExcluir(Pedido pedido, int position);

        void onEditar(Pedido pedido);

        void onReenviar(Pedido pedido, int position);

        void onReenviarRepmais(Pedido pedido, int position);

        void onNovoPedido(Pedido pedido);

        void onDuplicar(Pedido pedido, int position);

        void onDuplicarCliente(Pedido pedido, int position);

        void onExportarProdutos(Pedido pedidoSelected, int position);

        void onDownload(Pedido pedidoSelected, int position);

        void onSugestao(Pedido pedidoSelected, int position);

        void onEnviarOrcamentoCliente(Pedido pedidoSelected, int position);

        void onEnviarPropostaWeb(Pedido pedidoSelected, int position);

        void replaceFragment(Fragment fragment);

        Activity getListenerActivity();

        void onVerFaturamentos(Pedido pedido);

        Context getListenerContext();
    }


    public PedidoResultAdapter(OnMenuOptionPedidoListener listener) {
        this.mTwoPane = listener.isTwoPanne();
        mListener = listener;
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View view) {
            super(view);
        }

    }

    /**
     * View type 1 inflates the loading row and any other type inflates a Pedido row, matching the
     * values returned by getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_pedidos, parent, false);
        return new PedidoViewHolder(view);
    }

    /**
     * Looks up all row views once per holder, so binding only sets their contents.
     */
    public class PedidoViewHolder extends RecyclerView.ViewHolder {

        public TextView pedidoNumero;
        public TextView pedidoData;
        public TextView pedidoFantasia;
        public TextView pedidoRazao;
        public TextView pedidoValor;
        public TextView pedidoClienteCnpjCodigo;
        public View statusView;
        public ImageButton overFlow;
        public TextView status;
        public TextView comRastreio;
        LinearLayout rootLayout;

        public PedidoViewHolder(View v) {
            super(v);
            pedidoNumero = v.findViewById(R.id.pedidos_numero);
            pedidoData = v.findViewById(R.id.pedido_data);
            pedidoFantasia = v.findViewById(R.id.pedido_cliente_fantasia);
            pedidoRazao = v.findViewById(R.id.pedidos_cliente);
            pedidoValor = v.findViewById(R.id.pedido_valor);
            pedidoClienteCnpjCodigo = v.findViewById(R.id.pedido_cliente_cnpj_codigo);
            statusView = v.findViewById(R.id.status);
            overFlow = v.findViewById(R.id.overflow);
            status = v.findViewById(R.id.pedidos_status);
            comRastreio = v.findViewById(R.id.com_rastreio);
            rootLayout = v.findViewById(R.id.root_layout);

        }

        public void clearAnimation() {
            itemView.clearAnimation();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        // The loading row has no Pedido behind it, so nothing is bound for it.
        if (getItemViewType(position) == 1) return;

        final Pedido pedido = mValues.get(position);
        final PedidoViewHolder pedidoViewHolder = (PedidoViewHolder) holder;

        pedidoViewHolder.pedidoNumero.setText(pedido.getNumeroPedidoERP());

        Context ctx = context;
        String campoRazao = "";
        // With no client, the fantasia field shows the "desconhecido" string and the razão and
        // document fields stay empty.
        String campoFantasia = context.getString(R.string.desconhecido);
        String cnpjELoja = "";
        if (pedido.getCliente() != null) {
            campoFantasia = pedido.getCliente().getRazaoSocial();
            String nomeFantasia = pedido.getCliente().getNomeFantasia();
            // Both parts are trimmed and joined with a padded bar, e.g. cgccpf "123 " and code "
            // 45" give "123   |   45".
            cnpjELoja = String.format("%s   |   %s", pedido.getCliente().getCgccpf().trim(), pedido.getCliente().getCodigoCliente().trim());
            // pessoa jurídica mostra razão social e nome fantasia; pessoa física só o nome
            if (!pedido.getCliente().isPessoaFisica()) {
                campoRazao = campoFantasia;
                campoFantasia = nomeFantasia;
            }
        }

        pedidoViewHolder.pedidoRazao.setText(campoRazao);
        pedidoViewHolder.pedidoFantasia.setText(campoFantasia);
        pedidoViewHolder.pedidoClienteCnpjCodigo.setText(cnpjELoja);
        pedidoViewHolder.pedidoValor.setText(FormatUtil.toDecimalCifrao(pedido.getValorPedido()));
        pedidoViewHolder.pedidoData.setText(DataUtil.recebeData(pedido.getDataDigitacao()));

        // Starts as orange and becomes primaryColor for a cancelled Pedido; a budget status below
        // may override it, and the final value colours both the status strip and the selected
        // background.
        int cor = R.color.orange_200;
        if (pedido.getCancelado()) {
            cor = R.color.primaryColor;
            pedidoViewHolder.status.setTextColor(ContextCompat.getColor(ctx, cor));
        } else {
            // Set in both branches because holders are recycled, so a colour left from a cancelled
            // row would otherwise carry over.
            pedidoViewHolder.status.setTextColor(pedidoViewHolder.pedidoNumero.getCurrentTextColor());
        }

        // For a budget (isOrcamento) the raw status is mapped to a string resource and colour;
        // unknown statuses fall through to the default branch.
        if (pedido.isOrcamento()) {
            switch (pedido.getStatus()) {
                case "PROPOSTA WEB RETORNO":
                    pedidoViewHolder.status.setText(ctx.getString(R.string.orc_web_retorno));
                    pedidoViewHolder.status.setTextColor(ContextCompat.getColor(ctx, R.color.yellow700));
                    cor = R.color.yellow700;
                    break;
                case "ORC. WEB ENVIADO":
                    pedidoViewHolder.status.setText(ctx.getString(R.string.orc_web_enviado));
                    pedidoViewHolder.status.setTextColor(ContextCompat.getColor(ctx, R.color.green700));
                    cor = R.color.green700;
                    break;
                case "PROPOSTA WEB ENVIADA":
                    pedidoViewHolder.status.setText(ctx.getString(R.string.proposta_web_enviada));
                    pedidoViewHolder.status.setTextColor(ContextCompat.getColor(ctx, R.color.green700));
                    cor = R.color.green700;
                    break;
                case "PROPOSTA WEB REPROVADA":
                    pedidoViewHolder.status.setText(ctx.getString(R.string.proposta_web_reprovada));
                    pedidoViewHolder.status.setTextColor(ContextCompat.getColor(ctx, R.color.primaryColor));
                    cor = R.color.primaryColor;
                    break;
                case "ORC. PREPOSTO":
                    pedidoViewHolder.status.setText(ctx.getString(R.string.orcamento_enviado));
                    pedidoViewHolder.status.setTextColor(ContextCompat.getColor(ctx, R.color.yellow700));
                    cor = R.color.yellow700;
                    break;
                case "ORC. WEB RETORNO":
                    pedidoViewHolder.status.setText(ctx.getString(R.string.orcamento_b2b_respondido));
                    pedidoViewHolder.status.setTextColor(ContextCompat.getColor(ctx, R.color.yellow700));
                    cor = R.color.yellow700;
                    break;
                case "PROPOSTA WEB APROVADA":
                    pedidoViewHolder.status.setText(ctx.getString(R.string.proposta_web_aprovada));
                    pedidoViewHolder.status.setTextColor(ContextCompat.getColor(ctx, R.color.yellow700));
                    cor = R.color.yellow700;
                    break;
                case "ORC. B2B":
                    pedidoViewHolder.status.setText(ctx.getString(R.string.orc_enviado));
                    pedidoViewHolder.status.setTextColor(ContextCompat.getColor(ctx, R.color.yellow700));
                    cor = R.color.yellow700;
                    break;
                default:
                    // Only when the proposta web feature is on and this Pedido is one does item
                    // state matter: blocked items together with any reproved or approved item give
                    // the digitação label, and every other case shows the plain budget label.
                    if (GuaSharedRep.getInstance().hasPropostaWeb() && pedido.isPropostaWeb()) {
                        if (ItemPedidoRep.getInstance().hasItensBloqueados(pedido) && (ItemPedidoRep.getInstance().hasItensReprovados(pedido) ||
                                ItemPedidoRep.getInstance().hasItensAprovados(pedido))) {
                            pedidoViewHolder.status.setText(ctx.getString(R.string.proposta_web_digitacao));
                        } else {
                            pedidoViewHolder.status.setText(ctx.getString(R.string.orc));
                        }

                    } else {
                        pedidoViewHolder.status.setText(ctx.getString(R.string.orc));
                    }
                    break;
            }
        } else {
            // Non-budget rows show the stored status text as it is, keeping the colour chosen from
            // the cancelled flag.
            pedidoViewHolder.status.setText(pedido.getStatus());
        }
        pedidoViewHolder.statusView.setBackgroundResource(cor);
        // The row is painted as selected only in two-pane mode and only when this is the
        // remembered position.
        paintBorder(mTwoPane && mSelectedPosition == position, cor, pedidoViewHolder);

        //montar popup menu
        final PopupMenu popup = new PopupMenu(ctx, pedidoViewHolder.overFlow);
        // A new popup is built on every bind, so each menu closes over the Pedido and holder of
        // its current binding.
        popup.inflate(R.menu.options_pedido);

        TouchView.extend(pedidoViewHolder.overFlow, 25);

        // Resending through Repmais is offered only when the integration flag is set and the
        // Pedido is not a budget.
        popup.getMenu().findItem(R.id.menu_pedido_reenviar_repmais).setVisible(GuaSharedRep
                .getInstance().isIntegradoRepmais() && !pedido.isOrcamento());

        popup.getMenu().findItem(R.id.menu_pedido_reenviar).setVisible(!pedido.isOrcamento());

        popup.getMenu().findItem(R.id.menu_pedido_reenviar).setVisible(!pedido.isOrcamento() && !pedido.isDigitacaoRede());

        // The download option is shown only on devices running the Vanilla Ice Cream release or
        // later.
        popup.getMenu().findItem(R.id.menu_pedido_download).setVisible(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM);

        // The same resend item is titled "enviar" in preposto mode and "reenviar" otherwise.
        popup.getMenu().findItem(R.id.menu_pedido_reenviar).setTitle(Param.getParam().isGuaraniAFVPreposto() ? R.string.pedido_enviar : R.string.pedido_reenviar);

        // Exactly one of the two send options is visible: a proposta status or the proposta web
        // flag shows the proposta option, anything else shows the budget option.
        if (pedido.getStatus().equals("PROPOSTA") ||
                pedido.getStatus().equals("PROPOSTA WEB APROVADA") ||
                pedido.getStatus().equals("PROPOSTA WEB ENVIADA") ||
                pedido.getStatus().equals("PROPOSTA WEB REPROVADA") ||
                pedido.getStatus().equals("PROPOSTA WEB RETORNO") ||
                pedido.isPropostaWeb()
        ) {
            popup.getMenu().findItem(R.id.menu_pedido_enviar_proposta).setVisible(true);
            popup.getMenu().findItem(R.id.menu_pedido_enviar_orcamento).setVisible(false);
        } else {
            popup.getMenu().findItem(R.id.menu_pedido_enviar_proposta).setVisible(false);
            popup.getMenu().findItem(R.id.menu_pedido_enviar_orcamento).setVisible(true);
        }

        //registrar listener de clique do menu
        pedidoViewHolder.overFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.show();
            }
        });

        // Lets the user press the overflow button and drag straight onto a menu item, on top of
        // the plain click that opens it.
        pedidoViewHolder.overFlow.setOnTouchListener(popup.getDragToOpenListener());

        // Each item forwards the Pedido to its own listener callback; ids not listed here do
        // nothing.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_pedido_exportar_produtos:
                        mListener.onExportarProdutos(pedido, pedidoViewHolder.getBindingAdapterPosition());
                        break;
                    case R.id.menu_pedido_email:
                        mListener.onEmail(pedido, pedidoViewHolder.getBindingAdapterPosition());
                        break;
                    case R.id.menu_pedido_excluir:
                        mListener.onExcluir(pedido, pedidoViewHolder.getBindingAdapterPosition());
                        break;
                    case R.id.menu_pedido_editar:
                        mListener.onEditar(pedido);
                        break;
                    case R.id.menu_pedido_reenviar:
                        mListener.onReenviar(pedido, pedidoViewHolder.getBindingAdapterPosition());
                        break;
                    case R.id.menu_pedido_reenviar_repmais:
                        mListener.onReenviarRepmais(pedido, pedidoViewHolder.getBindingAdapterPosition());
                        break;
                    case R.id.menu_pedido_novo:
                        mListener.onNovoPedido(pedido);
                        break;
                    case R.id.menu_pedido_duplicar:
                        mListener.onDuplicar(pedido, pedidoViewHolder.getBindingAdapterPosition());
                        break;
                    case R.id.menu_pedido_duplicar_cliente:
                        mListener.onDuplicarCliente(pedido, pedidoViewHolder.getBindingAdapterPosition());
                        break;
                    case R.id.menu_pedido_download:
                        mListener.onDownload(pedido, pedidoViewHolder.getBindingAdapterPosition());
                        break;
                    case R.id.menu_pedido_sugestao:
                        mListener.onSugestao(pedido, pedidoViewHolder.getBindingAdapterPosition());
                        break;
                    case R.id.menu_pedido_enviar_orcamento:
                        mListener.onEnviarOrcamentoCliente(pedido, pedidoViewHolder.getBindingAdapterPosition());
                        break;
                    case R.id.menu_pedido_enviar_proposta:
                        mListener.onEnviarPropostaWeb(pedido, pedidoViewHolder.getBindingAdapterPosition());
                        break;
                    case R.id.menu_pedido_ver_faturamentos:
                        mListener.onVerFaturamentos(pedido);
                        break;
                }
                return false;
            }
        });

        pedidoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repaints the previously selected row first, while mSelectedPosition still holds
                // its old index, so its highlight is cleared before the new row is recorded and
                // repainted.
                notifyItemChanged(mSelectedPosition);

                mSelectedPosition = pedidoViewHolder.getBindingAdapterPosition();
                notifyItemChanged(pedidoViewHolder.getBindingAdapterPosition());

                // Both branches pass the same seven values, the activity as extras under fixed
                // keys that its reading side has to match.
                if (mTwoPane) {
                    //se for para layout landescape
                    PedidoDetailFragment fragment = PedidoDetailFragment.newInstance(pedido.getNumeroPedidoERP(),
                            pedido.getTipoPedido().getCodigo(),
                            pedido.getEmpresa().getCodigo(),
                            pedido.isOrcamentoWebRetorno(),
                            pedidoViewHolder.getBindingAdapterPosition(),
                            pedido.isPropostaWebRetorno(),
                            pedido.getEmpresa().getEmpresaDecimais());
                    mListener.replaceFragment(fragment);
                } else {
                    //se for para layout portrait
                    Context context = view.getContext();
                    Intent intent = new Intent(context, PedidoDetailActivity.class);
                    intent.putExtra("item_id", pedido.getNumeroPedidoERP());
                    intent.putExtra("arg_tipopedido", pedido.getTipoPedido().getCodigo());
                    intent.putExtra("arg_codigoempresa", pedido.getEmpresa().getCodigo());
                    intent.putExtra("arg_isorcamentoweb", pedido.isOrcamentoWebRetorno());
                    intent.putExtra("arg_position", pedidoViewHolder.getBindingAdapterPosition());
                    intent.putExtra("arg_ispropostaweb", pedido.isPropostaWebRetorno());
                    intent.putExtra("arg_casasDecimais", pedido.getEmpresa().getEmpresaDecimais());
                    // The result comes back to the listener's activity tagged with
                    // REQUEST_PEDIDO_DETAILS, 10.
                    mListener.getListenerActivity().startActivityForResult(intent, REQUEST_PEDIDO_DETAILS);
                }
            }
        });

        // Visibility is set in both branches because recycled holders would otherwise keep the
        // previous row's tracking marker.
        if (FaturamentosRep.getInstance().hasFaturamentosComRastreio(pedido.getNumeroPedidoERP())) {
            pedidoViewHolder.comRastreio.setVisibility(View.VISIBLE);
        } else {
            pedidoViewHolder.comRastreio.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only a position equal to the list size maps to the loading type 1; every real index maps
        // to 0.
        return position == mValues.size() ? 1 : 0;
    }

    /**
     * Adds getValorPedido over all loaded items and returns 0.0 for an empty list.
     */
    public Double getItemsTotalValues() {
        double total = 0.00;
        for (Pedido pedido : mValues) {
            total = total + pedido.getValorPedido();
        }
        return total;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Copies the given elements into the adapter's own list and clears the selection, since old
     * indexes no longer match the new contents.
     */
    public void updateData(List<Pedido> viewModels) {
        mValues.clear();
        mValues.addAll(viewModels);
        mSelectedPosition = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    /**
     * Looks up the item with indexOf, which uses Pedido.equals; an item not in the list is
     * ignored.
     */
    public void remove(Pedido item) {
        int position = mValues.indexOf(item);
        if (position > -1) {
            mValues.remove(position);
            // Keeps the highlight on the same Pedido: with row 5 selected, removing row 2 moves
            // the selection to 4; removing the selected row itself leaves the index on the next
            // row.
            if (position < mSelectedPosition) mSelectedPosition--;
            notifyItemRemoved(position);
            // The bonus numbers are separated by semicolons, e.g. "101;102" removes the Pedidos
            // numbered 101 and 102, and each of those removals repeats this step for its own bonus
            // list.
            if (!StringUtils.isNullOrEmpty(item.getNumerosPedidosBonificados())) {
                String listNumPedidos[] = item.getNumerosPedidosBonificados().split(";");
                for (String numeroPedidoBonificacao : listNumPedidos) {
                    removePedidoBonificacao(numeroPedidoBonificacao);
                }
            }
        }
    }

    /**
     * Iterables.find returns the first Pedido whose ERP number matches and throws when none does;
     * the exception is caught, so a number not present in the list is skipped silently.
     */
    private void removePedidoBonificacao(final String numeroPedido) {
        try {
            Pedido pedidoBonificacao = Iterables.find(mValues, new Predicate<Pedido>() {
                @Override
                public boolean apply(Pedido pedido) {
                    return numeroPedido.equals(pedido.getNumeroPedidoERP());
                }
            });
            remove(pedidoBonificacao);
        } catch (Exception e) {
        }
    }


    /**
     * A selected row takes the given status colour as its background; any other row is reset to
     * default_background, which recycled holders need.
     */
    public void paintBorder(boolean clicked, int color, PedidoViewHolder holder) {
        //se item está em modo clicked
        if (clicked) {
            holder.rootLayout.setBackgroundColor(holder.itemView.getResources().getColor(color));
        } else {
            holder.rootLayout.setBackgroundColor(holder.itemView.getResources().getColor(R.color.default_background));
        }
    }
}
