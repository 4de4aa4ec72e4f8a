/*
 * Android screen for adding one product to a multi-store order, with one list row per client and a
 * switch that applies a single typed quantity to every client. Business rules live in
 * PedidoMultilojaItemPresenter, which this activity creates in bindPresenter and also reads
 * directly through its fields mProduto, mPedido and precoProdutoAtual. bindElements wires the
 * views and builds an empty adapter, and the presenter then calls setQuantidades to fill that
 * adapter and attach it. Price and discount edits go to the presenter before the rows are
 * refreshed, and salvarProduto validates the form before handing the item to adicionarItem. The
 * segregation dialog for one row is tracked in mItemSelecionado from onAddSegregacao until
 * updateItemSelecionado writes the result back, and the screen's state survives recreation through
 * the Bundle keys below.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.ItemPedidoMultiInstancia;
import br.com.midatec.afv.dados.ItemPedidoSegregacao;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.Rascunho;
import br.com.midatec.afv.persistence.GrupoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.produto.DialogRamoAtividadeExclusivo;
import br.com.midatec.afv.produto.ProdutoEtiquetasAdapter;
import br.com.midatec.afv.produto.view.GridInsetDecoration;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.Objects;
import br.com.midatec.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ItemPedidoMultilojaActivity extends
        BaseItemPedidoActivity<ItemMultilojaView> implements ItemMultilojaView,
        CompoundButton.OnCheckedChangeListener,
        ItemPedidoMultilojaAdapter.OnItemPedidoListener, View.OnClickListener {

    /**
     * Bundle keys shared by onSaveInstanceState and restoreSaveInstance, so a value only survives
     * recreation if both methods use the same key; the item itself is stored under the literal
     * "save_item". For SAVE_QTD_MASSA only the key's presence is checked on restore.
     */
    private static final String SAVE_ITEM_SELECIONADO = "item_selecionado";
    private static final String SAVE_ITEM_SEGREGACAO = "item_segregacao";
    private static final String SAVE_ITEM_OBSERVACAO = "item_observacao";
    private static final String SAVE_ITEM_DE = "item_de";
    private static final String SAVE_ITEM_ATE = "item_ate";
    private static final String SAVE_ITEM_MENSAEM = "item_mensagem";
    private static final String SAVE_QTD_MASSA = "save_qtd_massa";
    private static final String SAVE_QTD = "save_qtd";
    private static final String SAVE_CLIENTES = "item_cliente";
    private RecyclerView mRVClientes;
    private RecyclerView mRVEtiquetas;
    private SwitchCompat mSwitchQuantidade;
    private Button mButtonSegrEmMassa;
    private PedidoMultilojaItemPresenter mPresenter;
    private ItemPedidoMultilojaAdapter mAdapter;
    /**
     * Row whose segregation dialog is open. onAddSegregacao sets it, updateItemSelecionado writes
     * into it and resets it to null, and onClick clears it so a bulk segregation result is never
     * copied into a single row, because updateItemSelecionado does nothing while it is null.
     */
    private ItemCliente mItemSelecionado;

    @Override
    protected int layoutInflateMenu() {
        return R.menu.menu_item_pedido_multiloja;
    }

    @Override
    public void setSaldoEstoque(String saldoStr) {
        textViewSaldoEstoque.setText(saldoStr);
    }

    @Override
    public void setRecyclerViewEtiquetas(Produto produto) {
        // Skipped when the layout has no tag list or the product has no tags. Otherwise the tags
        // are copied into a new list and shown in a one-row horizontal grid.
        if (mRVEtiquetas != null && produto.getTags() != null && produto.getTags().size() > 0) {

            ArrayList<String> etiquetas = new ArrayList<>();
            etiquetas.addAll(produto.getTags());

            ProdutoEtiquetasAdapter tagsAdapter = new ProdutoEtiquetasAdapter(etiquetas);

            mRVEtiquetas.setLayoutManager(new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false));
            mRVEtiquetas.addItemDecoration(new GridInsetDecoration(this, 1, LinearLayoutManager.HORIZONTAL, 0));
            mRVEtiquetas.setAdapter(tagsAdapter);
        }
    }

    @Override
    public void setQuantidadeProximasEntradas(String textViewProximasEntradasStr) {
        textViewProximasEntradas.setText(textViewProximasEntradasStr);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_itempedidomultiloja);
    }

    @Override
    protected void bindElements() {
        // Runs the base binding before this screen's own views are looked up, since
        // layoutInputQuantidade below is a base class field.
        super.bindElements();
        mButtonSegrEmMassa = findViewById(R.id.button_segr_em_massa);
        mButtonSegrEmMassa.setOnClickListener(this);

        mRVClientes = findViewById(R.id.recyclerview_clientes);
        mRVEtiquetas = findViewById(R.id.recyclerview_etiquetas);

        mSwitchQuantidade = findViewById(R.id.switch_qtd_em_massa);
        mSwitchQuantidade.setOnCheckedChangeListener(this);

        // Bulk quantity input starts disabled. It is enabled only by enableQtdEmMassa or by a
        // restore whose Bundle carries the bulk flag.
        layoutInputQuantidade.setEnabled(false);

        // Adapter starts empty and is not attached here; setQuantidades fills it and sets it on
        // mRVClientes.
        mAdapter = new ItemPedidoMultilojaAdapter(this, new ArrayList<>());
        mAdapter.setOnItemPedidoListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // Nested scrolling is turned off so the client list scrolls together with the enclosing
        // layout instead of on its own.
        ViewCompat.setNestedScrollingEnabled(mRVClientes, false);
        mRVClientes.setHasFixedSize(false);
        mRVClientes.setLayoutManager(layoutManager);

    }

    @Override
    protected void bindPresenter() {
        // Keeps an existing presenter across rebinds and only reattaches this view to it.
        if (mPresenter == null) {
            mPresenter = new PedidoMultilojaItemPresenter();
        }
        mPresenter.attachView(this);
    }

    @Override
    public void setQuantidades(ItemPedidoMultiloja item, boolean switchSelecionado, int tipoSegregacao, PrecoProduto precoProduto, String saldoEstoqueStr, int precisionDecimal) {
        // Pushes product, segregation type, client rows and bulk segregations into the adapter
        // before attaching it, so the first layout already has all data.
        mAdapter.setmProduto(mPresenter.mProduto);
        mAdapter.setTipoSegregacao(tipoSegregacao);
        mAdapter.setList(item.getItensList(), saldoEstoqueStr);
        mAdapter.setSegregacoesEmMassa(getSegregacoesEmMassa());
        // A positive tipoSegregacao shows the bulk segregation button. When the product requires
        // segregation, the bulk quantity input is disabled so quantities come only from
        // segregation.
        if (tipoSegregacao > 0) {
            mButtonSegrEmMassa.setVisibility(View.VISIBLE);
            inputQuantidade.setEnabled(!mPresenter.mProduto.isObrigaSegregacao());
        } else {
            mButtonSegrEmMassa.setVisibility(View.GONE);
        }
        mRVClientes.setAdapter(mAdapter);
    }

    @Override
    protected void onTextChangedQuantidade(Embalagem embalagem, double quantidade, double quantidadeMultipla) {
        // Guards against calls before bindElements has created the adapter. The typed values are
        // not passed on; every row is simply redrawn.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onTextChangedValorUnitario(String valor) {
        String s = valor.replace(",", ".");
        double valorUnitario = FormatUtil.toDouble(s, 0);

        mPresenter.updateValorUnitario(valorUnitario);
        // Presenter is updated first so the rows read the new unit price when they redraw.
        mAdapter.notifyValorUnitarioChanged();
    }

    @Override
    protected void onTextChangedDesconto(String valor) {
        // Same comma-to-dot parsing as the unit price, with 0 as fallback. The discount also
        // changes the net price, so the same row refresh is used.
        double desconto = FormatUtil.toDouble(valor.replace(",", "."), 0);
        mPresenter.updateDesconto(desconto);
        mAdapter.notifyValorUnitarioChanged();
    }

    @Override
    protected void restoreSaveInstance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ArrayList<Cliente> clientes = savedInstanceState.getParcelableArrayList(SAVE_CLIENTES);

            // If the app-level multi-store component is missing after recreation, it is rebuilt
            // from the draft of the saved clients before restoreItem runs. A failure here is only
            // printed, and the restore continues.
            if (GuaApp.getInstance().getPedidoMultilojaComponent() == null) {
                try {
                    PedidoMultiloja pedidoMultiloja = Rascunho.getRascunhoMultiloja(clientes);
                    GuaApp.getInstance().createPedidoMultilojaComponent(pedidoMultiloja);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Bulk mode is read as the presence of SAVE_QTD_MASSA, and the bulk quantity defaults
            // to -1 when absent, which matches what getQuantidadeEmMassa returns when the switch
            // is off.
            mPresenter.restoreItem((ItemPedidoMultiloja) savedInstanceState.getParcelable("save_item"),
                    savedInstanceState.get(SAVE_QTD_MASSA) != null,
                    savedInstanceState.getDouble(SAVE_QTD, -1),
                    savedInstanceState.getParcelableArrayList(SAVE_ITEM_SEGREGACAO),
                    savedInstanceState.getString(SAVE_ITEM_OBSERVACAO),
                    savedInstanceState.getInt(SAVE_ITEM_DE),
                    savedInstanceState.getInt(SAVE_ITEM_ATE),
                    savedInstanceState.getString(SAVE_ITEM_MENSAEM));

            layoutInputQuantidade.setEnabled(savedInstanceState.get(SAVE_QTD_MASSA) != null);

            if (savedInstanceState.get(SAVE_ITEM_SELECIONADO) != null) {
                mItemSelecionado = savedInstanceState.getParcelable(SAVE_ITEM_SELECIONADO);
            }
        }
    }

    @Override
    protected void setEditorActionListener(TextView.OnEditorActionListener listener) {

        // With an enabled discount field, Enter or the previous action on the quantity moves focus
        // to discount, and discount then gets the done action with the caller's listener.
        // Otherwise the quantity field itself takes the done action and the listener.
        if (inputDesconto.getEditText() != null && inputDesconto.isEnabled()) {
            inputQuantidade.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
            inputQuantidade.setNextFocusDownId(R.id.edittext_desconto);
            inputQuantidade.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                    if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                            i == EditorInfo.IME_ACTION_PREVIOUS) {

                        if (inputDesconto.getEditText() != null && !inputDesconto.getEditText().isFocused()) {
                            inputDesconto.getEditText().requestFocus();
                        }
                    }
                    // Returning false leaves the default editor handling in place after the focus
                    // move.
                    return false;
                }
            });

            inputDesconto.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
            inputDesconto.getEditText().setOnEditorActionListener(listener);
        } else if (inputQuantidade != null) {
            inputQuantidade.setImeOptions(EditorInfo.IME_ACTION_DONE);
            inputQuantidade.setOnEditorActionListener(listener);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lists are cast to ArrayList for the Bundle, so the presenter's getters must return
        // ArrayList instances.
        outState.putParcelable("save_item", mPresenter.getItem());
        outState.putParcelableArrayList(SAVE_ITEM_SEGREGACAO, (ArrayList<? extends Parcelable>) mPresenter.getSegregacoesEmMassa());
        outState.putString(SAVE_ITEM_OBSERVACAO, mPresenter.getObservacaoEmMassa());
        outState.putString(SAVE_ITEM_MENSAEM, mPresenter.getCxSupermercadoMensagemEmMassa());
        outState.putInt(SAVE_ITEM_DE, mPresenter.getCxSupermercadoDeEmMassa());
        outState.putInt(SAVE_ITEM_ATE, mPresenter.getCxSupermercadoAteEmMassa());

        // Bulk quantity and its flag are written only while the switch is on, which is why restore
        // treats a missing key as bulk mode off.
        if (provideIsQtdEmMassa()) {
            outState.putDouble(SAVE_QTD, provideQuantidade());
            outState.putBoolean(SAVE_QTD_MASSA, true);
        }

        outState.putParcelable(SAVE_ITEM_SELECIONADO, mItemSelecionado);
        outState.putParcelableArrayList(SAVE_CLIENTES, (ArrayList<? extends Parcelable>) mPresenter.getClientes());
    }

    @Override
    protected synchronized void salvarProduto() {
        // Unit price, packaging and price table are required fields checked by
        // Utils.validaCamposObrigatorios.
        List<View> views = new ArrayList<>();
        views.add(inputValorUnitario);
        views.add(mSpinnerEmbalagem);
        views.add(mSpinnerTabelaPreco);
        boolean isValid = Utils.validaCamposObrigatorios(this, views.toArray(new View[0]));

        // && binds tighter than ||, so this reads as: switch on with a non-blank quantity, or the
        // presenter has valid rows. When neither holds, isValid ends false even if the required
        // fields passed.
        if (mSwitchQuantidade.isChecked() && !inputQuantidade.getText().toString().trim().isEmpty() ||
                mPresenter.hasItensValidos()) {

            isValid = isValid & true;
        } else {
            isValid = isValid & false;
        }

        if (isValid) {
            // Only a valid form reaches adicionarItem, and focus then returns to the search view
            // for the next product. The method is synchronized, so two calls on this activity do
            // not run adicionarItem at the same time.
            mPresenter.adicionarItem(provideEmbalagem(), provideTabelaPreco(), provideValorUnitario(), providePercDesconto(), provideQuantidade(), provideIsQtdEmMassa());
            mSearchView.requestFocus();
        }
    }

    @Override
    public void validaRamoAtividade(DialogRamoAtividadeExclusivo.OnPositiveButtonListener listener, List<String> clientesPossuiControle) {

        // Validation runs only when the parameter is set, non-empty and not "2". In every other
        // case the listener is told true at once.
        if (isAplicaParamValidaRamoAtividade()) {
            ArrayList<String> mRamoAtividadeCliente = new ArrayList<>();
            ArrayList<String> mNomeClienteRamoAtividade = new ArrayList<>();
            ArrayList<String> mCodigoClienteBonificacao = new ArrayList<>();

            PedidoMultilojaItemPresenter presenter = mPresenter;
            PedidoMultiloja pedido = presenter.mPedido;
            Produto produto = presenter.mProduto;

            // Collects clients not listed in clientesPossuiControle (null excludes none) for whom
            // the product is not in their exclusive-activity product list. Name, activity
            // description and code are kept in parallel lists.
            for (int i = 0; i < pedido.getClientes().size(); i++) {
                if ((clientesPossuiControle == null || !clientesPossuiControle.contains(pedido.getClientes().get(i).getCodigoCliente())) &&
                        !isProdutoRamoAtividadesExclusivo(pedido.getClientes().get(i))) {

                    mNomeClienteRamoAtividade.add(pedido.getClientes().get(i).getNomeFantasia().trim());
                    mRamoAtividadeCliente.add(pedido.getClientes().get(i).getRamoAtividade().getDescricao());
                    mCodigoClienteBonificacao.add(pedido.getClientes().get(i).getCodigoCliente());
                }
            }

            // The dialog appears only if at least one client was collected and the product has
            // exclusive activity codes. Codes are ';'-separated, so "A;B" gives two GrupoRep
            // lookups.
            if (mRamoAtividadeCliente.size() > 0 && !(produto.getRamosAtividadeExclusivo() == null || produto.getRamosAtividadeExclusivo().isEmpty())) {
                String[] mRamosAtividadesCodigos = produto.getRamosAtividadeExclusivo().split(";");
                ArrayList<String> mRamoAtividadeCodigo = new ArrayList<>();

                for (String codigo : mRamosAtividadesCodigos) {
                    mRamoAtividadeCodigo.add(GrupoRep.getInstance(getContext()).getRamoExclusivo(codigo));
                }

                DialogRamoAtividadeExclusivo dialogRamoAtividadeExclusivo =
                        DialogRamoAtividadeExclusivo.newInstance(mRamoAtividadeCodigo, mRamoAtividadeCliente, mNomeClienteRamoAtividade);

                // In the dialog path the listener is not called here; the dialog's positive button
                // calls it.
                dialogRamoAtividadeExclusivo.setPositiveButtonListener(listener);

                dialogRamoAtividadeExclusivo.showDialog(getSupportFragmentManager());

                // With parameter value "0", the rows of the collected clients are also marked in
                // the adapter.
                if (Param.getParam().getValidaRamoAtividade().equals("0") && mCodigoClienteBonificacao.size() > 0) {
                    mAdapter.updateItemRamoExcluivo(mCodigoClienteBonificacao);
                }
            } else {
                listener.onPositiveButtonClick(true);
            }
        } else {
            listener.onPositiveButtonClick(true);
        }
    }

    @Override
    protected void enableQuantidadeEmMassa() {
        mSwitchQuantidade.setChecked(true);
    }

    @Override
    public void requestFocusQuantidade() {
        // An enabled quantity field is focused only while bulk mode is on. A disabled one sends
        // focus and the keyboard to the unit price instead.
        if (inputQuantidade.isEnabled()) {
            if (mSwitchQuantidade.isChecked()) {
                inputQuantidade.requestFocus();
                showKeyboard(inputQuantidade);
            }
        } else {
            inputValorUnitario.requestFocus();
            showKeyboard(inputValorUnitario.getEditText());
        }
    }

    @Override
    public void onErrorSegregacaoCliente(String clienteNome, int tipoFichaPegaMenorCliente) {
        int titulo = R.string.segregacao_mensagem_titulo;
        int msg = R.string.erro_segregacao_menor_cliente;
        // Type 3 uses the smaller-client message; any other type uses the generic client
        // segregation message.
        if (tipoFichaPegaMenorCliente != 3) {
            titulo = R.string.dialog_error_segregacao_cliente_title;
            msg = R.string.dialog_error_segregacao_cliente_messagem;
        }
        GuaDialog.mostraMensagemErro(this, titulo, msg, clienteNome);
    }

    @Override
    public void onErrorSegregacaoQuantidadeCliente(String clienteNome, double vendida, double quantidadeDisponivel) {
        GuaDialog.mostraMensagemErro(this, R.string.dialog_error_segregacao_cliente_title, getString(R.string.dialog_error_segregacao_cliente_messagem_quantidade, vendida, quantidadeDisponivel, clienteNome));
    }

    @Override
    public void onErrorSemEstoqueSegregacao(String clienteNome, double vendida, double quantidadeDisponivel) {
        int quantidadeCasasDecimaisVendida = 2;

        // Whole numbers are shown without decimals and others with two, so 5.0 shows as 5 while
        // 2.5 keeps two places.
        if ((vendida % 1.0) == 0) {
            quantidadeCasasDecimaisVendida = 0;
        }

        int quantidadeCasasDecimaisDisponivel = 2;

        if ((quantidadeDisponivel % 1.0) == 0) {
            quantidadeCasasDecimaisDisponivel = 0;
        }

        // When stock warnings are off and stock is hidden, the message names only the client and
        // does not show the quantities.
        if (!Param.getParam().isExibeAvisoEstoque() && Param.getParam().isEscondeEstoque()) {
            GuaDialog.mostraMensagemErro(this, R.string.catalogo_erro, getString(R.string.dialog_msg_sem_estoque_mensagem_situacao_estoque, clienteNome));
        } else {
            GuaDialog.mostraMensagemErro(this, R.string.catalogo_erro, getString(R.string.dialog_stock_out_msg_segregacao, clienteNome, FormatUtil.toDecimalCifrao(vendida, quantidadeCasasDecimaisVendida), FormatUtil.toDecimalCifrao(quantidadeDisponivel, quantidadeCasasDecimaisDisponivel)));
        }

    }

    private void enableQtdEmMassa() {
        // Bulk segregation button is enabled when any row has segregation, and hidden otherwise.
        if (mAdapter.hasSegregacao()) {
            Utils.enableButton(mButtonSegrEmMassa);
        } else {
            mButtonSegrEmMassa.setVisibility(View.GONE);
        }

        // Quantity inputs open only for products that do not require segregation. They are then
        // pre-filled with the presenter's initial quantity, using 4 decimals for decimal packaging
        // and 0 otherwise.
        if (mPresenter != null && mPresenter.mProduto != null && !mPresenter.mProduto.isObrigaSegregacao()) {
            layoutInputQuantidade.setEnabled(true);
            inputQuantidadeMultipla.setEnabled(true);
            requestFocusQuantidade();
            setQuantidade(FormatUtil.toDecimal(
                    mPresenter.procuraQuantidadeInicial(), ((isEmbalagemDecimal()))
                            ? 4 : 0));
        }
    }

    private void focusItemDaListagem(final int position) {
        // Focus is posted 100 ms later so rows can be laid out after a data change. A row still
        // not laid out yields a null holder and nothing is focused.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearFocus();
                ItemPedidoMultilojaAdapter.ViewHolder viewHolder = null;
                try {
                    viewHolder = (ItemPedidoMultilojaAdapter.ViewHolder) mRVClientes.findViewHolderForLayoutPosition(position);
                } catch (Exception e) {
                    // item not laid out yet; nothing to focus
                }

                if (viewHolder != null) {
                    viewHolder.requestFocus();
                }
            }
        }, 100);
    }

    @Override
    public void showLimites(String msg, double quantidade) {
        getPresenter().showLimites(msg, quantidade);
    }

    @Override
    public void disableQtdEmMassa() {
        // Calling setChecked(false) on a switch that is already off fires no listener, so this
        // does not loop back through onCheckedChanged.
        mSwitchQuantidade.setChecked(false);
        inputQuantidade.setText("");
        layoutInputQuantidade.setEnabled(false);
        if (inputQuantidadeMultipla.getEditText() != null) {
            inputQuantidadeMultipla.getEditText().setText("");
        }
        inputQuantidadeMultipla.setEnabled(false);

        // Bulk segregation button is disabled, not hidden, and only when it is visible and rows
        // have segregation. Bulk segregations are cleared, and focus goes to the first client row.
        if (mAdapter.hasSegregacao() && mButtonSegrEmMassa.getVisibility() == View.VISIBLE) {
            Utils.disableButton(mButtonSegrEmMassa);
        }
        mPresenter.clearSegregacoes();
        focusItemDaListagem(0);
    }

    private boolean isProdutoRamoAtividadesExclusivo(Cliente cliente) {
        PedidoMultiloja pedido = mPresenter.mPedido;
        Produto produto = mPresenter.mProduto;

        // Product list is queried for the order's company, the selected price table, the client's
        // activity, order type, fidelity and ERP number. The current product counts as exclusive
        // when the list contains it, by Produto equality.
        List<Produto> produtoList = ProdutoRep.getInstance(getContext()).getRamoAtividadesExclusivo(pedido.getEmpresa(), mSpinnerTabelaPreco.getSelectedItem(), cliente.getRamoAtividade(), pedido.getTipoPedido(), pedido.getFidelidade(), pedido.getNumeroPedidoERP(), "");

        return produtoList.contains(produto);
    }

    private boolean isAplicaParamValidaRamoAtividade() {
        return Param.getParam().getValidaRamoAtividade() != null && !Param.getParam().getValidaRamoAtividade().isEmpty() && !Param.getParam().getValidaRamoAtividade().equals("2");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (Objects.equals(mSwitchQuantidade, buttonView)) {
            // Per-row quantity editing is allowed only while the bulk switch is off.
            // Checked-change events from any other button go to the base class.
            mAdapter.setPermiteAlterarQuantidade(!isChecked);
            if (!isChecked) {
                disableQtdEmMassa();
            } else {
                enableQtdEmMassa();
            }
        } else {
            super.onCheckedChanged(buttonView, isChecked);
        }
    }

    @Override
    public boolean provideIsQtdEmMassa() {
        return mSwitchQuantidade.isChecked();
    }

    @Override
    public void onError() {

    }

    @Override
    public void onSucess() {

    }

    @Override
    public void showDialogMultiItem() {

    }

    @Override
    public void onInventario() {

    }

    @Override
    public void onErrorTabelaExclusiva(TabelaPrecos tabelaPrecos) {

    }

    @Override
    public void enableQuantity(boolean isTabelaPrecoExclusaSegregacao) {

    }

    @Override
    public void onErrorTabelaNaoPermiteDescAcresCab(String mensagem) {

    }

    @Override
    public boolean openDialogRamoAtividadeExclusivo() {
        if (isAplicaParamValidaRamoAtividade()) {
            // Runs the validation with no client exclusions and a listener that ignores the
            // answer. The method always returns false.
            validaRamoAtividade((sucess) -> {
            }, null);
        }
        return false;
    }

    @Override
    public void onErrorObrigaVendaTodosClientes() {
        GuaDialog.mostraMensagemErro(this, R.string.catalogo_erro, R.string.msg_obriga_venda_todos_clientes);
    }

    @Override
    public void onErrorQuantidadesInvalidas() {
        GuaDialog.showAlertaOk(this, R.string.msg_title_quantidades_invalidas, R.string.msg_quantidades_invalidas);
    }

    @Override
    public void onErrorAjustarQuantidades() {
        showToast(R.string.msg_erro_ajustarQuantidades_produto_ja_vendido);
    }

    @Override
    public void onErrorTrocaHistorico(List<String> clientesBloqueados) {
        GuaDialog.showAlertaOk(this, R.string.msg_title_resposta_troca_historico, R.string.msg_resposta_erro_troca_porque_n_empresa);
        mAdapter.updateItemTrocaHistorico(clientesBloqueados);
    }

    @Override
    public void showEstoqueFuturoActivity(boolean multi) {

    }

    @Override
    public void showMultiItens(List<ItemPedidoMultiInstancia> multiInstancias) {

    }

    @Override
    public void onErrorTrocaHistorico() {

    }

    @Override
    public boolean isEmbalagemDecimal() {
        return mPresenter.getEmbalagem() != null && mPresenter.getEmbalagem().isDecimal();
    }

    @Override
    public int getCasasDecimais() {
        return mPresenter.mCasasDecimais;
    }

    @Override
    public double getValorOriginal() {
        return mPresenter.getValorOriginal();
    }

    @Override
    public PedidoMultiloja getPedido() {
        return mPresenter.mPedido;
    }

    @Override
    public double getValorUnitario() {
        return super.getValorUnitario();
    }

    @Override
    public PrecoProduto getPrecoProduto() {
        return mPresenter.precoProdutoAtual;
    }

    @Override
    public void notifyChanges() {
        // Rows are refreshed only while the base class switch switchTela is on.
        if (switchTela.isChecked()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public BaseItemPresenter<ItemMultilojaView> getPresenter() {
        return mPresenter;
    }

    @Override
    public double getQuantidadeEmMassa() {
        // -1 means no bulk quantity, the same default that restore uses.
        return provideIsQtdEmMassa() ? provideQuantidade() : -1;
    }

    @Override
    public void onScanResult(String scanResultStr, boolean isCodBar) {
        mSearchView.setQuery(scanResultStr, isCodBar);
    }

    @Override
    public void onAddSegregacao(ItemCliente itemCliente) {
        // Remembers the row so updateItemSelecionado knows where the dialog result belongs.
        mItemSelecionado = itemCliente;
        mPresenter.showSegregacao(itemCliente.getObservacao(), itemCliente.getSegregacoes(),
                itemCliente.getQuantidadeVendida(), itemCliente.getDe(), itemCliente.getAte(),
                itemCliente.getMensagem());
    }

    @Override
    public void updateAllItens() {
        // Adapter receives a copy of the bulk segregations, so later changes to the presenter's
        // list do not reach it until the next update.
        mAdapter.setSegregacoesEmMassa(new ArrayList<>(mPresenter.getSegregacoesEmMassa()));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateItemSelecionado(double vendida, List<ItemPedidoSegregacao> segregacoes, String observacao, int de, int ate, String mensagem) {
        if (mItemSelecionado != null) {
            // A negative vendida keeps the row's current quantity, and all other fields are
            // overwritten. The adapter receives a clone before the selection is cleared.
            if (vendida >= 0) {
                mItemSelecionado.setQuantidadeVendida(vendida);
            }
            mItemSelecionado.setSegregacoes(segregacoes);
            mItemSelecionado.setObservacao(observacao);
            mItemSelecionado.setDe(de);
            mItemSelecionado.setAte(ate);
            mItemSelecionado.setMensagem(mensagem);

            mAdapter.updateItem(mItemSelecionado.clone());
            mItemSelecionado = null;
        }
    }

    @Override
    public void onNextFocus(int position) {
        focusItemDaListagem(position);
    }

    @Override
    public List<ItemPedidoSegregacao> getSegregacoesEmMassa() {
        return mPresenter.getSegregacoesEmMassa();
    }

    @Override
    public void onSalvarProduto() {
        salvarProduto();
    }

    @Override
    public void onAjustaQuantidades(List<ItemAjustarQuantidade> mDados) {
        // Cast requires the list to be an ArrayList.
        AjusteQuantidadesActivity.start(this, (ArrayList<ItemAjustarQuantidade>) mDados);
    }

    @Override
    public void onClick(View view) {
        // Bulk segregation button is the only view with this click listener. Clearing the
        // selection stops updateItemSelecionado from writing the dialog result into the last
        // edited row.
        mItemSelecionado = null;
        mPresenter.showSegregacao();
    }
}
