/*
 * Shows one product's order quantity for each client store of a multi-store order in a
 * RecyclerView, one row per client. Each bind checks the product against the SIVISA rule and the
 * client block list, decides whether the quantity may be edited, and wires the quantity field,
 * totals, segregation button, last-sale line, price-limit check and overflow menu. Prices, the
 * order, a mass quantity and navigation come from the OnItemPedidoListener, so rows stay blank
 * until it is set. setmProduto must come before rows are bound, because bind reads the product's
 * code. Limits and last sales are cached per client code, and the limit cache is dropped whenever
 * the unit price changes.
 */
package br.com.midatec.afv.pedidomultiloja;

import br.com.midatec.afv.R;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.dados.HistoricoPedidosItem;
import br.com.midatec.afv.dados.ItemPedidoSegregacao;
import br.com.midatec.afv.dados.Limite;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.afv.persistence.LimiteRep;
import br.com.midatec.afv.persistence.ProdutoClienteBloqRep;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;
import br.com.midatec.util.view.TouchView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.observers.DisposableSingleObserver;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Each element is an ItemCliente. The adapter changes quantities, totals and segregations directly
 * on those objects, so the caller's list always holds what the screen shows.
 */
public class ItemPedidoMultilojaAdapter extends BaseAdapter<ItemCliente> {
    /**
     * When false, every row's quantity field is disabled, and the listener's mass quantity (if not
     * negative) is written into each item on bind.
     */
    private boolean mPermiteAlterarQuantidade = true;
    private String mCodigoProduto;
    private Produto mProduto;
    /**
     * Zero means no segregation button. Any positive value shows it. Values 2 and 4 also make
     * segregation mandatory, which locks the quantity field.
     */
    private int mTipoSegregacao;
    private OnItemPedidoListener mOnItemPedidoListener;
    /**
     * Holds each client's computed limit, keyed by client code. It is filled lazily in bindLimites
     * and cleared by notifyValorUnitarioChanged and setValues, so the next bind recomputes it
     * against the current price.
     */
    private HashMap<String, LimiteCliente> mLimites;
    /**
     * Holds the last-sale lookup for each client, read and written inside synchronized blocks
     * because the lookup runs on RxJava io threads.
     */
    private HashMap<String, HistoricoPedidosItem> mHistoricos = new HashMap<>();
    /**
     * Copied into each locked row's item when segregation is mandatory, so mass-entered quantities
     * carry their segregations too.
     */
    private List<ItemPedidoSegregacao> mSegregacoesEmMassa;
    /**
     * Client codes whose rows get an error highlight. bind empties the list once the list's last
     * element has been bound, so the highlight lasts for one pass over the rows.
     */
    private List<String> clienteHist = new ArrayList<>();
    /**
     * Client codes marked as exclusive, highlighted and then emptied the same way as clienteHist.
     */
    private List<String> clienteExclusivos = new ArrayList<>();

    public ItemPedidoMultilojaAdapter(Context context, List<ItemCliente> list) {
        super(context, list);
        mLimites = new HashMap<>();
    }

    public void setOnItemPedidoListener(OnItemPedidoListener onItemPedidoListener) {
        mOnItemPedidoListener = onItemPedidoListener;
    }

    /**
     * Finds the stored row equal to the argument (via indexOf) and copies its fields into that
     * stored instance instead of replacing it. A medicine without a SIVISA number under the SIVISA
     * parameter keeps quantity 0 whatever the argument carries.
     */
    public void updateItem(ItemCliente itemCliente) {
        int index = getList().indexOf(itemCliente);
        if (index >= 0
                && index < getItemCount()) {
            //dados basicos
            getList().get(index).setObservacao(itemCliente.getObservacao());
            getList().get(index).setSegregacoes(itemCliente.getSegregacoes());
            getList().get(index).setMensagem(itemCliente.getMensagem());
            getList().get(index).setDe(itemCliente.getDe());
            getList().get(index).setAte(itemCliente.getAte());
            //validacao para quantidade
            if (Param.getParam().isValidaSIVISA() && mProduto.isMedicamento() &&
                    StringUtils.isNullOrEmpty(itemCliente.getNumeroSivisa()))
                getList().get(index).setQuantidadeVendida(0.0);
            else
                getList().get(index).setQuantidadeVendida(itemCliente.getQuantidadeVendida());

            if(ProdutoClienteBloqRep.getInstance().hasProdutoBloqueadoMultiloja(itemCliente.getCodigoCliente(), mProduto.getCodigo()))
                itemCliente.setQuantidadeVendida(0.0);
            notifyItemChanged(index);
        }
    }

    /**
     * Appends codes rather than replacing them, then rebinds every row so the highlight loop in
     * bind can see them.
     */
    public void updateItemTrocaHistorico(List<String> codigosClientes){
        clienteHist.addAll(codigosClientes);
        notifyDataSetChanged();
    }

    /**
     * Same flow as updateItemTrocaHistorico, but for the exclusive-branch list.
     */
    public void updateItemRamoExcluivo(List<String> codigosClientes){
        clienteExclusivos.addAll(codigosClientes);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        return new ViewHolder(inflater.inflate(R.layout.item_multiloja, viewGroup, false));
    }

    /**
     * Emptying the limit cache makes each rebound row run calculaLimitesPorCliente again with the
     * new unit price.
     */
    public void notifyValorUnitarioChanged() {
        mLimites.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.bind(getList().get(position));
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the client's city hash, so two clients in the same city report the
        // same id.
        return getItem(position).getCidadeCliente().hashCode();
    }

    /**
     * The SIVISA and block rules zero quantities before the list is stored, but only when a
     * product is already set. The block check uses the codigoProduto argument, not mProduto's
     * code.
     */
    public void setList(List<ItemCliente> itens, String codigoProduto) {
        if (mProduto != null) {
            if (Param.getParam().isValidaSIVISA() && mProduto.isMedicamento())
                for (ItemCliente itemCliente: itens)
                    if(StringUtils.isNullOrEmpty(itemCliente.getNumeroSivisa()))
                        itemCliente.setQuantidadeVendida(0.0);
            for (ItemCliente itemCliente: itens)
                if(ProdutoClienteBloqRep.getInstance().hasProdutoBloqueadoMultiloja(itemCliente.getCodigoCliente(), codigoProduto))
                    itemCliente.setQuantidadeVendida(0.0);
        }
        mCodigoProduto = codigoProduto;
        setListNonNotify(itens);
    }

    /**
     * Rebinds only on an actual change, so setting the same value twice costs nothing.
     */
    public void setPermiteAlterarQuantidade(boolean permiteAlterarQuantidade) {
        if (mPermiteAlterarQuantidade != permiteAlterarQuantidade) {
            mPermiteAlterarQuantidade = permiteAlterarQuantidade;
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike setPermiteAlterarQuantidade, this always rebinds and also drops cached limits.
     */
    public void setValues(boolean permiteAlterarQuantidade) {
        mPermiteAlterarQuantidade = permiteAlterarQuantidade;
        mLimites.clear();
        notifyDataSetChanged();
    }

    public void setTipoSegregacao(int tipoSegregacao) {
        mTipoSegregacao = tipoSegregacao;
    }

    /**
     * For example, type 1 shows the segregation button and leaves the quantity editable, while
     * type 2 or 4 locks the quantity in bind.
     */
    private boolean isObrigaSegregacao() {
        return mTipoSegregacao == 2
                || mTipoSegregacao == 4;
    }

    public boolean hasSegregacao() {
        return mTipoSegregacao > 0;
    }

    public Produto getmProduto() {
        return mProduto;
    }

    public void setmProduto(Produto mProduto) {
        this.mProduto = mProduto;
    }

    public void setSegregacoesEmMassa(List<ItemPedidoSegregacao> segregacoesEmMassa) {
        mSegregacoesEmMassa = segregacoesEmMassa;
    }

    /**
     * Holds one row's views and the quantity watcher and last-sale subscription that belong to the
     * row's current client. Both are replaced on every bind because RecyclerView reuses holders.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textViewCodigoNome;
        private final TextInputLayout inputLayoutQuantidade;
        private final TextView textViewValorTotal;
        private final Button buttonSegregacao;
        private final View viewLimiteInvalido;
        private final TextView textViewErroLimite;
        private final TextView textUltimaVenda;
        private final Button buttonLimites;
        private ImageButton overflow;
        private final TextView textViewCidadeEstado;
        private final TextView textViewBairro;
        private TextWatcher quantidadeWatcher;
        private final ColorStateList corNomePadrao;
        /**
         * Disposed at the start of each bindUltimaVenda, so a recycled row never receives the
         * previous client's last-sale text.
         */
        private Disposable ultimaVendaDisposable;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewCodigoNome = itemView.findViewById(R.id.text_view_codigo_nome);
            // Keeps the layout's own text color so bind can restore it after a row painted red is
            // reused for an allowed client.
            corNomePadrao = textViewCodigoNome.getTextColors();
            inputLayoutQuantidade = itemView.findViewById(R.id.input_layout_quantidade);
            textViewValorTotal = itemView.findViewById(R.id.text_view_valor_total);
            buttonSegregacao = itemView.findViewById(R.id.button_segregacao);
            viewLimiteInvalido = itemView.findViewById(R.id.view_limite_invalido);
            textViewErroLimite = itemView.findViewById(R.id.text_view_erro_limite);
            textUltimaVenda = itemView.findViewById(R.id.text_view_ultima_venda);
            buttonLimites = itemView.findViewById(R.id.button_limites);
            overflow = itemView.findViewById(R.id.image_button_overflow);
            textViewCidadeEstado = itemView.findViewById(R.id.text_view_cidade_estado);
            textViewBairro = itemView.findViewById(R.id.text_view_bairro);
        }

        /**
         * Does nothing without an item or a listener. Editing is allowed only when the adapter
         * permits it, the product is neither vetoed nor blocked for this client, and segregation
         * is not mandatory. For example, with permission on and type 2, editing is off, and a mass
         * quantity of 12 is written into the item.
         */
        public void bind(ItemCliente itemCliente) {
            if (itemCliente == null || mOnItemPedidoListener == null)
                return;

            // A product is vetoed (vedada) when SIVISA validation is on, the product is a
            // medicine, and the client has no SIVISA number.
            boolean vedada = mProduto != null && Param.getParam().isValidaSIVISA() &&
                    mProduto.isMedicamento() && StringUtils.isNullOrEmpty(itemCliente.getNumeroSivisa());
            boolean permiteGerandoPedido = mPermiteAlterarQuantidade;
            // mProduto is dereferenced here without a null check, hence the required setmProduto
            // call.
            boolean bloqOrigem = ProdutoClienteBloqRep.getInstance().hasProdutoBloqueadoMultiloja(itemCliente.getCodigoCliente(),
                    mProduto.getCodigo());
            if (vedada  || bloqOrigem) {
                itemCliente.setQuantidadeVendida(0.0);
                permiteGerandoPedido = false;
            }
            // Mandatory segregation turns editing off even when everything else allows it.
            if (hasSegregacao())
                permiteGerandoPedido &= !isObrigaSegregacao();
            double quantidadeEmMassa = mOnItemPedidoListener.getQuantidadeEmMassa();
            // A negative mass quantity means none was entered, so a locked row keeps its own
            // quantity.
            if (!permiteGerandoPedido && quantidadeEmMassa >= 0) {
                itemCliente.setQuantidadeVendida(quantidadeEmMassa);
                inputLayoutQuantidade.setError(null);
                if (isObrigaSegregacao() && mSegregacoesEmMassa != null && !mSegregacoesEmMassa.isEmpty()) {
                    // Each item gets its own list object, so clearing one item's segregations in
                    // calculaTotal or removeItem leaves the mass list and other rows untouched.
                    itemCliente.setSegregacoes(new ArrayList<>(mSegregacoesEmMassa));
                }
            }
            // Zeroes again after the mass block, because that block may have just written a mass
            // quantity into a vetoed or blocked row.
            if(vedada || bloqOrigem) {
                itemCliente.setQuantidadeVendida(0.0);
                textViewCodigoNome.setTextColor(getContext().getResources().getColor
                        (R.color.redLigth));
            } else {
                textViewCodigoNome.setTextColor(corNomePadrao);
            }

            textViewCodigoNome.setText(itemView.getResources().getString(R.string
                    .text_view_cliente_nome, itemCliente.getCodigoCliente(), itemCliente.getNomeCliente()));

            //cidadeEstado
            String cidade = StringUtils.isNullOrEmpty(itemCliente.getCidadeCliente()) ? "Sem cidade" : itemCliente.getCidadeCliente().trim();
            String estado = StringUtils.isNullOrEmpty(itemCliente.getEstadoCliente()) ? "Sem estado" : itemCliente.getEstadoCliente().trim();
            String bairro = StringUtils.isNullOrEmpty(itemCliente.getBairroCliente()) ? "Sem bairro" : itemCliente.getBairroCliente().trim();

            textViewCidadeEstado.setText(String.format("%s - %s", cidade, estado));
            textViewBairro.setText(bairro);
            // Totals are posted to the handler, so they run after bind returns.
            bindTotais(itemCliente);

            //QuantidadeVendida
            if (inputLayoutQuantidade.getEditText() != null) {
                // Created per bind so it closes over this row's current item. Every edit parses
                // the text, clears any error and recalculates the total.
                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        itemCliente.setQuantidadeVendida(FormatUtil.toDouble(s.toString()));

                        inputLayoutQuantidade.setError(null);
                        bindTotais(itemCliente);
                    }
                };
                // Four decimal places for decimal packaging, none otherwise, for the quantity
                // shown below.
                int decimais = 0;
                if (mOnItemPedidoListener != null && mOnItemPedidoListener.isEmbalagemDecimal()) {
                    decimais = 4;
                }
                //remove o watcher do item anterior ao reciclar o holder
                inputLayoutQuantidade.getEditText().removeTextChangedListener(quantidadeWatcher);
                // Remembered so the next bind of this holder can detach it.
                quantidadeWatcher = watcher;

                // The text is set before the watcher is attached, so this setText does not feed
                // back into the item. Vetoed and blocked rows show a message instead of a number
                // and never get the watcher, because editing is off for them.
                if (vedada) {
                    inputLayoutQuantidade.getEditText().setText(R.string.produto_vedado);
                } else if(bloqOrigem){
                    inputLayoutQuantidade.getEditText().setText(R.string.produto_bloqueado);
                }else{
                    inputLayoutQuantidade.getEditText().setText(FormatUtil.toDecimal(itemCliente.getQuantidadeVendida(), decimais));
                }
                if (permiteGerandoPedido) {
                    inputLayoutQuantidade.getEditText().addTextChangedListener(watcher);
                }
                // Also disables the field, so a locked row's text cannot be changed by the user at
                // all.
                inputLayoutQuantidade.getEditText().setEnabled(permiteGerandoPedido);

                //Segregacoes
                if (hasSegregacao()) {
                    buttonSegregacao.setVisibility(View.VISIBLE);
                    buttonSegregacao.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemPedidoListener != null)
                                mOnItemPedidoListener.onAddSegregacao(itemCliente.clone());
                        }
                    });
                    // This follows the adapter-wide permission, not permiteGerandoPedido. With
                    // mandatory segregation, the button stays usable while the quantity field is
                    // locked.
                    if (mPermiteAlterarQuantidade) {
                        Utils.enableButton(buttonSegregacao);
                    } else {
                        Utils.disableButton(buttonSegregacao);
                    }
                } else {
                    buttonSegregacao.setVisibility(View.GONE);
                }
            }

            //Ultima Venda
            bindUltimaVenda(itemCliente.getCodigoCliente());

            //ValidaLimites - verifica para aplicar ou nao a invalidacao logo abaixo
            bindLimites(itemCliente);
            // Passes the quantity as it stands when the button is tapped, not when the row was
            // bound.
            buttonLimites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnItemPedidoListener != null){
                        mOnItemPedidoListener.showLimites(itemCliente.getCodigoCliente(), itemCliente.getQuantidadeVendida());
                    }
                }
            });

            //ConfiguraImeAction
            if (getBindingAdapterPosition()== getItemCount() - 1) {
                // The last row's keyboard shows Done and saves the product. Every other row shows
                // Next and asks the host to focus the following position. Both handlers return
                // false, so the default editor action still runs.
                inputLayoutQuantidade.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputLayoutQuantidade.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (mOnItemPedidoListener != null && (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                || actionId == EditorInfo.IME_ACTION_DONE))
                            mOnItemPedidoListener.onSalvarProduto();
                        return false;
                    }
                });
            } else {
                inputLayoutQuantidade.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
                inputLayoutQuantidade.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (mOnItemPedidoListener != null && (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT))
                            mOnItemPedidoListener.onNextFocus(getLayoutPosition()+1);
                        return false;
                    }
                });
            }
            //Destaca codigo de cliente do histórico de troca
            if(clienteHist.size() > 0){
                // A one-space error puts the field into its error state without showing a message.
                for(String lojasHist : clienteHist){
                    if(itemCliente.getCodigoCliente().equals(lojasHist)){
                        inputLayoutQuantidade.setError(" ");
                    }
                }
            }
            // Compared by reference against the list's final element. Once that row binds, the
            // highlight codes are gone for later rebinds.
            if(getList().get(getList().size()-1) == itemCliente)
                clienteHist.clear();

            //Destaca codigo de cliente do ramo exclusivo
            if(clienteExclusivos.size() > 0){
                for(String exclusivos : clienteExclusivos){
                    if(itemCliente.getCodigoCliente().equals(exclusivos)){
                        inputLayoutQuantidade.setError(" ");
                    }
                }
            }
            if(getList().get(getList().size()-1) == itemCliente)
                clienteExclusivos.clear();
           //Overflow
            bindOverflow(itemCliente);
        }

        /**
         * Posted with a Handler on the binding thread's looper, so validation runs after bind. A
         * validation exception zeroes the item through removeItem and shows the exception's
         * message in the row.
         */
        private void bindLimites(ItemCliente itemCliente) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String codigoCliente = itemCliente.getCodigoCliente();
                    LimiteCliente limiteCliente = mLimites.get(codigoCliente);
                    if (limiteCliente == null) {
                        limiteCliente = calculaLimitesPorCliente(codigoCliente, mCodigoProduto);
                        mLimites.put(codigoCliente, limiteCliente);
                    }
                    String erroLimite = "";
                    boolean valido = true;
                    try {
                        valido = validaLimites(codigoCliente);
                        if (!valido) {
                            erroLimite = "Limite inválido";
                        }
                    } catch (Exception e) {
                        // A limit breach removes the client's quantity and segregations instead of
                        // only warning.
                        removeItem(itemCliente);
                        erroLimite = e.getMessage();
                    }
                    if (StringUtils.isNullOrEmpty(erroLimite)) {
                        hideErroLimite();
                    } else {
                        showErroLimite(erroLimite);
                    }
                }
            });
        }

        /**
         * Also used by the overflow menu's delete action. Setting the text to "0" clears the
         * field, and if the watcher is attached it recalculates from that text as well.
         */
        private void removeItem(ItemCliente itemCliente) {
            itemCliente.setQuantidadeVendida(0.0);
            if(itemCliente.getSegregacoes().size() > 0) {
                itemCliente.getSegregacoes().clear();
            }
            if (inputLayoutQuantidade.getEditText() != null) {
                inputLayoutQuantidade.getEditText().setText("0");
                inputLayoutQuantidade.setError(null);
            }
            bindTotais(itemCliente);
        }

        /**
         * The overflow menu is usable again only when no limit error is shown.
         */
        private void hideErroLimite() {
            overflow.setEnabled(true);
            viewLimiteInvalido.setVisibility(View.GONE);
        }

        /**
         * Disables the overflow menu while a limit message is visible. The limits button stays
         * active.
         */
        private void showErroLimite(String erroLimite) {
            overflow.setEnabled(false);
            viewLimiteInvalido.setVisibility(View.VISIBLE);
            textViewErroLimite.setText(erroLimite);
        }

        /**
         * Compares the listener's unit price against the cached limit, and only when the limit is
         * valid, an order exists, and its order type does not use the no-rules policy. Both sides
         * go through MathUtil.Arre with the same decimals (listener value if not negative, else
         * 2). A -1 acrescimo or desconto skips that check. It returns true or throws.
         */
        private boolean validaLimites(String codigoCliente) throws Exception {
            double total = 0;

            if(mOnItemPedidoListener != null)
                total = mOnItemPedidoListener.getValorUnitario();

            LimiteCliente limiteCliente = mLimites.get(codigoCliente);
            if (limiteCliente != null
                    && limiteCliente.isLimiteValido()
                    && mOnItemPedidoListener != null
                    && mOnItemPedidoListener.getPedido() != null
                    && !mOnItemPedidoListener.getPedido().getTipoPedido().isPoliticaSemRegras()) {
                int decimais = 2;
                if (mOnItemPedidoListener != null && mOnItemPedidoListener.getCasasDecimais() >= 0) {
                    decimais = mOnItemPedidoListener.getCasasDecimais();
                }
                // The absolute value is used only on the increase side; the discount side compares
                // the signed price.
                if (limiteCliente.getAcrescimoMaximo() != -1
                        && MathUtil.Arre(Math.abs(total), decimais) > MathUtil.Arre(limiteCliente.getValorAcrescimoMaximo(), decimais)) {
                    throw new Exception("Limite de acrescimo máximo ultrapassado");
                }
                if (limiteCliente.getDescontoNormal() != -1
                        && MathUtil.Arre(total, decimais) < MathUtil.Arre(limiteCliente.getValorDescontoNormal(), decimais)) {
                    throw new Exception("Limite de desconto ultrapassado");

                }
            }
            return true;
        }

        /**
         * Builds a new popup on every bind, so its menu handler acts on the row's current item.
         * The handler returns false for every item.
         */
        private void bindOverflow(final ItemCliente itemCliente) {

                final PopupMenu popup = new PopupMenu(itemView.getContext(), overflow);
                popup.inflate(R.menu.popup_produtos);
                TouchView.extend(overflow, 25);
                overflow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.show();//showing popup menu
                    }

                });
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (mOnItemPedidoListener != null) {
                            switch (item.getItemId()) {
                                case R.id.limites:
                                    mOnItemPedidoListener.showLimites(itemCliente.getCodigoCliente(), itemCliente.getQuantidadeVendida());
                                    break;
                                case R.id.excluir:
                                    removeItem(itemCliente);
                                    break;
                                default:
                                    return false;
                            }
                        }
                        return false;
                    }
                });

        }


        /**
         * The map step runs on an io thread and the result is delivered on the main thread. A
         * client with no previous sale stores null, which the cache check treats as missing, so
         * that client is queried again on every bind.
         */
        public void bindUltimaVenda(final String codigoCliente) {
            if (ultimaVendaDisposable != null)
                ultimaVendaDisposable.dispose();
            SingleObserver<String> observer = ultimaVendaObserver();
            // This cast holds because ultimaVendaObserver builds a DisposableSingleObserver.
            ultimaVendaDisposable = (Disposable) observer;
            Single.just(codigoCliente)
                    .map(new Function<String, String>() {
                        @Override
                        public String apply(String cliente) {
                            HistoricoPedidosItem pedidosItem = null;
                            synchronized (mHistoricos) {
                            if (mHistoricos.get(cliente) != null) {
                                pedidosItem = mHistoricos.get(cliente);
                            } else {
                                pedidosItem = ItemPedidoRep.getInstance().getUltimaVenda(mOnItemPedidoListener
                                        .getPedido().getEmpresa().getCodigo(), cliente, mCodigoProduto);
                                mHistoricos.put(cliente, pedidosItem);
                            }
                            }
                            if (pedidosItem != null) {
                                // A day count above zero gives the plural "n days" text. Zero or
                                // less keeps the no-last-sale string.
                                int diasTotal = (int) DataUtil.contaDiasAteHoje(pedidosItem.getDataPedido());
                                int decimais = mOnItemPedidoListener.getPedido().getEmpresa().getEmpresaDecimais();
                                String qtdeFormatada = FormatUtil.toDecimal(pedidosItem.getQtdePedido(), pedidosItem
                                        .isEmbDecimal() ? 4 : 0);
                                String diasTotalStr =  getContext().getResources().getString(R.string.sem_ultima_venda);
                                if (diasTotal > 0)
                                    diasTotalStr = getContext().getResources().getQuantityString(R.plurals
                                            .plur_dias, diasTotal, diasTotal);

                                return getContext().getString(R.string.ultima_venda_qtde_embal_valor_tempo,
                                        qtdeFormatada, pedidosItem.getEmbalagem(),
                                        FormatUtil.toDecimalCifrao(pedidosItem.getValorUnitarioPedido(), decimais), diasTotalStr);
                            } else {
                                return "";
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }

        /**
         * Posted to the field so focus and the keyboard are requested after pending layout work,
         * such as a row that has just scrolled into view.
         */
        public void requestFocus() {
            if (inputLayoutQuantidade.getEditText() != null) {
                inputLayoutQuantidade.getEditText().post(new Runnable() {
                                                             @Override
                                                             public void run() {
                                                                 inputLayoutQuantidade.getEditText().requestFocus();
                                                                 Utils.showKeyboard(getContext(), inputLayoutQuantidade.getEditText());
                                                             }
                                                         }
                );
            }
        }


        /**
         * Returns a limit with all four values -1 when the listener, the price or the order is
         * missing. Percentages come from the product price unless a client rule exists. For
         * example, price 100 with 10% discount and 5% increase gives a minimum of 90 and a maximum
         * of 105.
         */
        private LimiteCliente calculaLimitesPorCliente(String codCliente, String codProduto) {
            if( mOnItemPedidoListener == null || mOnItemPedidoListener.getPrecoProduto() == null || mOnItemPedidoListener.getPedido() == null){
                return new LimiteCliente(-1,-1,-1,-1);
            }
            PrecoProduto precoProduto = mOnItemPedidoListener.getPrecoProduto();
            Double descontoMaximo = precoProduto.getDescontoNormal();
            Double acrescimoMaximo = precoProduto.getAcrescimoMax();
            Double valorMinimo = null;
            Double valorMaximo = null;

            //Recupera e aplica regras de limites
            Limite limite = null;
            if(mOnItemPedidoListener != null && mOnItemPedidoListener.getPedido()!=null)
                limite = LimiteRep.getInstance(getContext()).getLimite(codCliente, mOnItemPedidoListener.getPedido().getEmpresa().getCodigo(), codProduto);
            // A client/company/product rule replaces both percentages from the price table.
            if (limite != null) {
                descontoMaximo = limite.getDescontoMaximo();
                acrescimoMaximo = limite.getAcrescimoMaximo();
            }
            //verifica se o limite é por desconto ou valor
            if (limite != null && limite.isTipoValor()) {
                valorMinimo = limite.getValorMinimo();
                valorMaximo = mOnItemPedidoListener.getValorUnitario();
            } else {
                valorMinimo = precoProduto.getPreco() - (precoProduto.getPreco() * (descontoMaximo / 100));
                valorMaximo = precoProduto.getPreco() + (precoProduto.getPreco() * (acrescimoMaximo / 100));
            }

            return new LimiteCliente(valorMaximo, valorMinimo, acrescimoMaximo, descontoMaximo);
        }

        /**
         * The item's own original and sale values win when above zero; otherwise the listener's
         * are used. For example, quantity 3, original 10 and unit 9 give gross 30, discount 3 and
         * total 27. A zero quantity also empties the item's segregations.
         */
        private void calculaTotal(ItemCliente itemCliente) {
            double valorOriginal = 0;
            double valorUnitario = 0;

            if(itemCliente.getValorOriginal() > 0){
                valorOriginal = itemCliente.getValorOriginal();
            }else{
                if(mOnItemPedidoListener != null){
                    valorOriginal = mOnItemPedidoListener.getValorOriginal();
                }
            }
            if(itemCliente.getValorVenda() > 0){
                valorUnitario = itemCliente.getValorVenda();
            }else{
                if(mOnItemPedidoListener != null){
                    valorUnitario = mOnItemPedidoListener.getValorUnitario();
                }
            }
            double valorBruto = itemCliente.getQuantidadeVendida() * valorOriginal;
            double valorDesconto = valorBruto - (itemCliente.getQuantidadeVendida()
                    * valorUnitario);
                itemCliente.setValorBruto(valorBruto);
                itemCliente.setValorDesconto(valorDesconto);
                itemCliente.setValorTotal(valorBruto - valorDesconto);
                if(itemCliente.getQuantidadeVendida() == 0){
                    itemCliente.getSegregacoes().clear();
                }
            }

        /**
         * Posted so the total is computed and shown after the current bind or text-change callback
         * finishes.
         */
        private void bindTotais(final ItemCliente itemCliente) {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    calculaTotal(itemCliente);
                    textViewValorTotal.setText(String.format("R$ %s", FormatUtil.toDecimalCifrao(itemCliente.getValorTotal())));
                }
            });
        }

        /**
         * An empty result or any error hides the last-sale line instead of showing stale text.
         */
        SingleObserver<String> ultimaVendaObserver() {
            return new DisposableSingleObserver<String>() {
                @Override
                public void onError(Throwable e) {
                    textUltimaVenda.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(String s) {
                    if (!StringUtils.isNullOrEmpty(s)) {
                        textUltimaVenda.setText(s);
                        textUltimaVenda.setVisibility(View.VISIBLE);
                    } else {
                        textUltimaVenda.setVisibility(View.GONE);
                    }
                }
            };
        }
    }

    /**
     * Callbacks the host screen provides. getQuantidadeEmMassa returns a negative value when no
     * mass quantity applies, and a negative getCasasDecimais makes limit checks use 2 decimals.
     */
    public interface OnItemPedidoListener {
        PrecoProduto getPrecoProduto();

        int getCasasDecimais();

        double getValorUnitario();

        double getValorOriginal();
        boolean isEmbalagemDecimal();

        void onAddSegregacao(ItemCliente itemCliente);

        PedidoMultiloja getPedido();

        void onNextFocus(int position);

        double getQuantidadeEmMassa();

        List<ItemPedidoSegregacao> getSegregacoesEmMassa();

        void showLimites(String codigoCliente, double valor);

        void onSalvarProduto();
    }
}
