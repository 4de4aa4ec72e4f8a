/*
 * Shows the header details of one order in a scrollable card and offers the actions for that
 * order. newInstance packs the order number, order type, company code and list position into the
 * arguments. onAttach requires the host to implement the menu listener. onCreateView looks up
 * every view, and onViewCreated starts a PedidoLoader. When the loader finishes, onLoadFinished
 * stores the order in mItem, then bindView fills the fields and bindOverflow builds the popup
 * menu. The floating button, the popup menu and the discount breakdown button all act on that
 * stored mItem. The menu actions and most edits are forwarded to the host listener together with
 * mPosition.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.afv.R;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import br.com.midatec.afv.dados.EnderecoEntregaPedido;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.Municipio;
import br.com.midatec.afv.dados.Observacao;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.descontosad.DescontosAdicionais;
import br.com.midatec.afv.pedido.modulos.orcamento.OrcamentoWebHistorico;
import br.com.midatec.afv.pedido.modulos.proposta.PropostaWebHistorico;
import br.com.midatec.afv.persistence.MunicipioRep;
import br.com.midatec.afv.persistence.TipoObservacaoRep;
import br.com.midatec.afv.representante.repo.RepresentanteRep;
import br.com.midatec.sinc.model.Representante;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Objects;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.view.CircleStatusView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Acts as its own click listener, for the floating button and the discount breakdown button, and
 * as its own loader callback for the single order it displays.
 */
public class PedidoHeaderFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Pedido>{

    /**
     * Bundle keys written by newInstance and read back in onViewCreated and onCreateLoader. The
     * three string values go to PedidoLoader unchanged.
     */
    private static final String ARG_PEDIDO = "arg_pedido";
    private static final String ARG_TIPOPEDIDO = "arg_tipopedido";
    private static final String ARG_CODIGOEMPRESA = "arg_codigoempresa";
    private static final String ARG_POSITION = "arg_position";

    private View mRootView;
    /**
     * The order delivered by the loader. It is null until onLoadFinished receives a non-null
     * result. bindOverflow, onClick and abrirSegregacaoDescontos all read it.
     */
    private Pedido mItem;
    /**
     * The attached host, cast in onAttach. Every menu action and the floating button are forwarded
     * to it.
     */
    private PedidoResultAdapter.OnMenuOptionPedidoListener mListener;
    /**
     * The list position from the arguments, set in onViewCreated. It is passed back to the
     * listener on most menu actions.
     */
    private int mPosition;
    private RelativeLayout mLoadingImageView;
    private FloatingActionButton mFab;
    private TextView clienteFantasia;
    private TextView clienteRazao;
    private TextView data;
    private TextView status;
    private CircleStatusView mStatusPedido;
    private TextView valorTotal;
    private TextView dataEntrega;
    private TextView tipoNumero;
    private LinearLayout mLinearLayoutEmpty;
    private TextView valorBruto;
    private TextView valorMercadoria;
    private TextView valorFaturado;
    private TextView cubagem;
    private TextView observacao;
    private TextView baseComissao;
    private TextView valorComissao; // Somatorio por pedido
    private TextView percentualComissao; // Percentual valor de comissao
    private TextView valorIpi;
    private TextView valorSt;
    private TextView valorFcp;
    private TextView valorFrete;
    private TextView tipoFrete;
    private TextView valorDesconto;
    private TextView percentualDescontoCab;
    private View btnSegregacaoDesconto;
    private TextView percentualDesconto; // Percentual link de desconto
    private TextView numeroCliente;
    private TextView numeroMovel;
    private TextView valorTaxaFin;
    private TextView valorComTaxaFin;
    private TextView valorDescontoFinanceiro;
    private TextView txtValorDescontoFinanceiro;
    private TextView pesoLiquido;
    private TextView pesoBruto;
    private TextView formaPagamento;
    private TextView condicaoPagamento;
    private View linearCancelado;
    private TextView pedidoMotivoCancelado;
    private TextView pedidoDataCancelado;
    private TextView pedidoNotaFiscal;
    private TextView pedidoDataFaturamento;
    private TextView transportadora;
    private TextView representante;
    private TextView preposto;
    private TextView tabelaPreco;
    private TextView motivoCancelamento;
    private TextView nomeComprador;
    private TextView dataFaturamentoFinalizacao;
    private TextView observacaoInterna;
    private TextView fidelidade;
    private CardView cardPedidoHeader;
    /**
     * The scroll offset recorded at the last detected direction change. The scroll listener
     * compares it with the current offset to decide whether to hide or show the floating button.
     * It starts at 0, the top.
     */
    private int viewScrolled = 0;

    private TextView logradouroEntregaTextView;
    private TextView numeroEntregaTextView;
    private TextView cepEntregaTextView;
    private TextView complementoEntregaTextView;
    private TextView estadoEntregaTextView;
    private TextView municipioEntregaTextView;
    private TextView tipoDePessoaEntregaTextView;
    private TextView cnpjCpfEntregaTextView;
    private TextView razaoSocialEntregaTextView;
    private TextView inscricaoEstadualEntregaTextView;


    /**
     * Builds the fragment with its arguments in a Bundle, so they survive recreation. For example,
     * newInstance(order number, order type, company code, 3) later loads that order and reports
     * position 3 back to the listener.
     */
    public static Fragment newInstance(String pedido, String tipoPedido, String codigoEmpresa, int position) {
        Fragment fragment = new PedidoHeaderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PEDIDO, pedido);
        args.putString(ARG_TIPOPEDIDO, tipoPedido);
        args.putString(ARG_CODIGOEMPRESA, codigoEmpresa);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener. Otherwise attaching fails at once with a
        // RuntimeException, instead of failing later at the first menu click.
        if (context instanceof PedidoResultAdapter.OnMenuOptionPedidoListener) {
            mListener = (PedidoResultAdapter.OnMenuOptionPedidoListener) context;
        } else {
            throw new RuntimeException("should implement PedidoResultAdapter.OnMenuOptionPedidoListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.pedido_resultado_detalhes, container, false);
        mFab = mRootView.findViewById(R.id.pedido_item_add_fab2);
        // A tap on the floating button reaches onClick, which opens the order for editing through
        // the listener.
        mFab.setOnClickListener(this);

        // The discount breakdown section is hidden when the preposto parameter is set and shown
        // otherwise. This decision is made once, when the view is created.
        if (Param.getParam().isGuaraniAFVPreposto()) {
            View layoutPedidoSegregacaoDesconto = mRootView.findViewById(R.id.layout_pedido_segregacao_desconto);
            layoutPedidoSegregacaoDesconto.setVisibility(View.GONE);
        } else {
            View layoutPedidoSegregacaoDesconto = mRootView.findViewById(R.id.layout_pedido_segregacao_desconto);
            layoutPedidoSegregacaoDesconto.setVisibility(View.VISIBLE);
        }


        mStatusPedido = (CircleStatusView) mRootView.findViewById(R.id.pedido_resultado_detalhes_cirlestatus);

        // Layout da tela
        cardPedidoHeader = (CardView) mRootView.findViewById(R.id.card_layout);
        mLoadingImageView = (RelativeLayout) mRootView.findViewById(R.id.pedido_item_loading);
        mLinearLayoutEmpty = (LinearLayout) mRootView.findViewById(R.id.layout_pedido_vazio);


        // Informacoes Pedido
        tipoNumero = (TextView) mRootView.findViewById(R.id.txt_id_tipo_pedido);
        dataEntrega = (TextView) mRootView.findViewById(R.id.txt_data_entrega);
        observacao = (TextView) mRootView.findViewById(R.id.txt_observacao);
        transportadora = (TextView) mRootView.findViewById(R.id.txt_transportadora);
        data = (TextView) mRootView.findViewById(R.id.txt_data);
        status = (TextView) mRootView.findViewById(R.id.txt_status);
        valorTotal = (TextView) mRootView.findViewById(R.id.txt_valor_total);


        // Informacoes Cliente
        clienteFantasia = (TextView) mRootView.findViewById(R.id.txt_nome_fantasia);
        clienteRazao = (TextView) mRootView.findViewById(R.id.txt_razao_social);

        // Informacoes Cancelamentos
        motivoCancelamento = ((TextView) mRootView.findViewById(R.id.pedido_motivo_cancelamento));

        // Informacoes Tributos
        baseComissao = ((TextView) mRootView.findViewById(R.id.valor_basecomissao));
        valorComissao = ((TextView) mRootView.findViewById(R.id.valor_comissao));
        percentualComissao = ((TextView) mRootView.findViewById(R.id.valor_porcentagemcomissao));
        valorIpi = ((TextView) mRootView.findViewById(R.id.txt_valor_ipi));
        valorSt = ((TextView) mRootView.findViewById(R.id.valor_st));
        valorFcp = ((TextView) mRootView.findViewById(R.id.valor_fcp));
        valorFrete = ((TextView) mRootView.findViewById(R.id.valor_frete));
        tipoFrete = ((TextView) mRootView.findViewById(R.id.pedido_tipo_frete));
        valorDesconto = ((TextView) mRootView.findViewById(R.id.valor_desconto));
        percentualDescontoCab = ((TextView) mRootView.findViewById(R.id.valor_porcentagemcabecalho));
        percentualDesconto = ((TextView) mRootView.findViewById(R.id.valor_procentagemlink));
        btnSegregacaoDesconto = mRootView.findViewById(R.id.btn_segregacao_desconto);
        // findViewById returns null when the inflated layout has no view with this id. The guard
        // skips wiring the click in that case.
        if (btnSegregacaoDesconto != null) {
            btnSegregacaoDesconto.setOnClickListener(this);
        }

        // Informacoes Cliente
        numeroCliente = (TextView) mRootView.findViewById(R.id.valor_numero_cliente);
        numeroMovel = (TextView) mRootView.findViewById(R.id.valor_numero_movel);

        // Informacoes Financeiras
        valorBruto = (TextView) mRootView.findViewById(R.id.valor_valor_bruto);
        valorMercadoria = (TextView) mRootView.findViewById(R.id.valor_valor_mercadoria);
        valorFaturado = (TextView) mRootView.findViewById(R.id.valor_valor_faturado);
        valorTaxaFin = (TextView) mRootView.findViewById(R.id.txt_valor_taxa_financeira);
        valorComTaxaFin = (TextView) mRootView.findViewById(R.id.txt_valor_com_taxa_financeira);
        cubagem = (TextView) mRootView.findViewById(R.id.valor_cubagem);
        valorDescontoFinanceiro = (TextView) mRootView.findViewById(R.id.valor_desconto_financeiro);
        txtValorDescontoFinanceiro = (TextView) mRootView.findViewById(R.id.txt_valor_desconto_financeiro);
        pesoBruto = (TextView) mRootView.findViewById(R.id.valor_peso_bruto);
        pesoLiquido = (TextView) mRootView.findViewById(R.id.valor_peso_liquido);
        formaPagamento = (TextView) mRootView.findViewById(R.id.txt_forma);
        condicaoPagamento = (TextView) mRootView.findViewById(R.id.txt_condicao);

        // Informacoes Pedido Cancelado
        linearCancelado = mRootView.findViewById(R.id.pedido_cancelado);
        pedidoMotivoCancelado = (TextView) mRootView.findViewById(R.id.pedido_motivo_cancelamento);
        pedidoDataCancelado = ((TextView) mRootView.findViewById(R.id.pedido_data_cancelamento));

        // Informacoes Gestao de pedidos
        pedidoNotaFiscal = (TextView) mRootView.findViewById(R.id.valor_nota_fiscal);
        pedidoDataFaturamento = (TextView) mRootView.findViewById(R.id.pedido_data_faturamento_cancelamento);
        tabelaPreco = (TextView) mRootView.findViewById(R.id.txt_tabela_de_preco);

        // Informacoes Representantes
        representante = (TextView) mRootView.findViewById(R.id.txt_representante);
        preposto = (TextView) mRootView.findViewById(R.id.txt_preposto);

        // Informacoes comprador fidelidade base fatura observacao interna
        nomeComprador = (TextView) mRootView.findViewById(R.id.txt_nome_comprador);
        dataFaturamentoFinalizacao = (TextView) mRootView.findViewById(R.id.txt_data_base_fatura);
        observacaoInterna = (TextView) mRootView.findViewById(R.id.txt_observacao_interna);
        fidelidade = (TextView) mRootView.findViewById(R.id.txt_fidelidade);

        // Informacoes endereco entrega
        logradouroEntregaTextView = (TextView) mRootView.findViewById(R.id.logradouro_entrega_text_view);
        numeroEntregaTextView = (TextView) mRootView.findViewById(R.id.numero_entrega_text_view);
        cepEntregaTextView = (TextView) mRootView.findViewById(R.id.cep_entrega_text_view);
        complementoEntregaTextView = (TextView) mRootView.findViewById(R.id.complemento_entrega_text_view);
        estadoEntregaTextView = (TextView) mRootView.findViewById(R.id.estado_entrega_text_view);
        municipioEntregaTextView = (TextView) mRootView.findViewById(R.id.municipio_entrega_text_view);
        tipoDePessoaEntregaTextView = (TextView) mRootView.findViewById(R.id.tipo_pessoa_entrega_text_view);
        cnpjCpfEntregaTextView = (TextView) mRootView.findViewById(R.id.cnpj_cpf_entrega_text_view);
        razaoSocialEntregaTextView = (TextView) mRootView.findViewById(R.id.razao_social_entrega_text_view);
        inscricaoEstadualEntregaTextView = (TextView) mRootView.findViewById(R.id.inscricao_estadual_entrega_text_view);

        // The floating button hides while the user scrolls down and reappears when the user
        // scrolls up.
        final NestedScrollView scrollView = (NestedScrollView) mRootView.findViewById(R.id.container);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Example: viewScrolled is 0 and the user scrolls to 120. The button hides and 120
                // is stored. Scrolling back to 80 shows it and stores 80. An unchanged offset
                // matches neither test, so nothing happens.
                if (viewScrolled < scrollView.getScrollY()) { // scroll para baixo
                    viewScrolled = scrollView.getScrollY();
                    mFab.hide();
                }
                if (viewScrolled > scrollView.getScrollY()) { // scroll para cima
                    viewScrolled = scrollView.getScrollY();
                    mFab.show();
                }
            }
        });

        return mRootView;
    }

    /**
     * Parses the HTML with FROM_HTML_MODE_LEGACY on Android 7.0 (API 24) and later. Older releases
     * only have the single-argument Html.fromHtml, which is called instead. The result is appended
     * to the observation field.
     */
    public static Spanned fromHtml(final String html) {
        Spanned resultado = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resultado = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            resultado = Html.fromHtml(html);
        }
        return resultado;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The loader is started only when an order argument exists. With loader id 0, initLoader
        // reuses an existing loader after recreation and delivers its result again instead of
        // reloading. getArguments() is assumed non-null, which newInstance guarantees.
        if (getArguments().containsKey(ARG_PEDIDO)) {
            getLoaderManager().initLoader(0, null, this);
        }
        mPosition = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public Loader<Pedido> onCreateLoader(int id, Bundle args) {
        // The loading overlay stays visible until onLoadFinished hides it, whether or not an order
        // was found.
        mLoadingImageView.setVisibility(View.VISIBLE);
        // Arguments that are absent reach the loader as null strings.
        return new PedidoLoader(getActivity(), getArguments().getString(ARG_PEDIDO), getArguments().getString(ARG_TIPOPEDIDO), getArguments().getString(ARG_CODIGOEMPRESA));
    }

    @Override
    public void onLoadFinished(Loader<Pedido> loader, Pedido data) {
        // A null result hides the card and shows the empty-state layout. In that case bindView and
        // bindOverflow are never called, and mItem stays as it was.
        mLoadingImageView.setVisibility(View.GONE);
        if (data != null) {
            cardPedidoHeader.setVisibility(View.VISIBLE);
            // mItem must be set before bindOverflow, because that method reads mItem.
            mItem = data;
            bindView(data);
            bindOverflow(mRootView);
        } else {
            cardPedidoHeader.setVisibility(View.GONE);
            mLinearLayoutEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes every field of the order into the views. The status circle starts green. The budget
     * status switch below may pick another color, and a cancelled order overrides it with red at
     * the end. Fields whose source value is null keep whatever text the layout already had.
     */
    private void bindView(Pedido pedido) {
        int color = R.color.green_status_default;
        if (pedido != null) {
            if (pedido.getTipoPedido() != null) {
                // The type description is trimmed and the ERP number goes on a second line. For
                // example, description " VENDA " and number 123 give "VENDA\n123".
                tipoNumero.setText(pedido.getTipoPedido().getDescricao().trim() + "\n" + pedido.getNumeroPedidoERP());
            }
            dataEntrega.setText(pedido.getDataPrevistaEntrega());
            // When observation types are configured and the order carries typed observations, the
            // field is cleared. Each observation is then appended as a bold type heading, a line
            // break and its text, all parsed as HTML.
            boolean mapTipoObservacao = TipoObservacaoRep.getInstance(getContext()).hasParamsObservacao();
            if (mapTipoObservacao && !pedido.getObservacoes().isEmpty()) {
                observacao.setText("");
                for (Observacao obs : pedido.getObservacoes()) {
                    observacao.append(fromHtml("<b>" + obs.getTipo().getDescricao() + "</b><br>"
                                                    + obs.getDescricao() + "<br>"));
                }
            } else {
                // For a returned web budget with a stored history snapshot, the previous
                // observation is compared with the current one. Equal values, including both null,
                // are shown as plain text. Otherwise the change is marked: the old text is struck
                // through and the new text is colored.
                if (pedido.isOrcamentoWebRetorno() && OrcamentoWebHistorico.INSTANCE.hasDados()) {
                    BasePedido basePedido = OrcamentoWebHistorico.INSTANCE.getDados();
                    if (Objects.equals(basePedido.getObservacao(), pedido.getObservacao())) {
                        observacao.setText(pedido.getObservacao());
                    } else {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        // Example: the old value "A" and the new value "B" give a struck "A", then
                        // "\n-\n", then "B" in the return color. The color span starts at the
                        // saved offset so the strikethrough never covers the new text.
                        if (pedido.getObservacao() != null && !pedido.getObservacao().trim().isEmpty() &&
                                basePedido.getObservacao() != null && !basePedido.getObservacao().trim().isEmpty()) {
                            builder.append(basePedido.getObservacao());
                            builder.setSpan(new StrikethroughSpan(), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            builder.append("\n-\n");
                            int start = builder.length();
                            builder.append(pedido.getObservacao());
                            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.obs_retorno)), start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        } else if (pedido.getObservacao() != null && !pedido.getObservacao().trim().isEmpty()) {
                            if (basePedido.getObservacao() == null || basePedido.getObservacao().trim().isEmpty()) {
                                builder.append(pedido.getObservacao());
                                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.obs_retorno)), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                        } else {
                            builder.append(basePedido.getObservacao());
                            builder.setSpan(new StrikethroughSpan(), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }

                        // If nothing was built, the field keeps the text it already had.
                        if (builder.length() > 0) {
                            observacao.setText(builder);
                        }
                    }
                } else if (pedido.isPropostaWebRetorno() && PropostaWebHistorico.INSTANCE.hasDados()) {
                    BasePedido basePedido = PropostaWebHistorico.INSTANCE.getDados();
                    if (Objects.equals(basePedido.getObservacao(), pedido.getObservacao())) {
                        observacao.setText(pedido.getObservacao());
                    } else {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        if (pedido.getObservacao() != null && !pedido.getObservacao().trim().isEmpty() &&
                                basePedido.getObservacao() != null && !basePedido.getObservacao().trim().isEmpty()) {
                            builder.append(basePedido.getObservacao());
                            builder.setSpan(new StrikethroughSpan(), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            builder.append("\n-\n");
                            int start = builder.length();
                            builder.append(pedido.getObservacao());
                            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.obs_retorno)), start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        } else if (pedido.getObservacao() != null && !pedido.getObservacao().trim().isEmpty()) {
                            if (basePedido.getObservacao() == null || basePedido.getObservacao().trim().isEmpty()) {
                                builder.append(pedido.getObservacao());
                                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.obs_retorno)), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                        } else {
                            builder.append(basePedido.getObservacao());
                            builder.setSpan(new StrikethroughSpan(), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }

                        if (builder.length() > 0) {
                            observacao.setText(builder);
                        }
                    }
                } else {
                    observacao.setText(pedido.getObservacao());
                }
            }
            // The carrier name is shown when the order has a carrier, and an empty string when it
            // does not.
            transportadora.setText(pedido.getTransportadora() != null ? pedido.getTransportadora().getNome() : "");
            data.setText(DataUtil.recebeData(pedido.getDataDigitacao()));

            // Orders that are not budgets show their raw status. Budgets have their status mapped
            // to a localized label and a circle color below.
            String statusText = pedido.getStatus();
            if (pedido.isOrcamento()) {
                statusText = pedido.getStatus();
                // A switch on a String throws NullPointerException for a null value, so budgets
                // must have a non-null status here.
                switch (statusText) {
                    case "ORC. PREPOSTO":
                        color = R.color.yellow_status_default;
                        statusText = getString(R.string.orcamento_preposto);
                        break;
                    case "ORC. B2B":
                        color = R.color.yellow_status_default;
                        statusText = getString(R.string.orcamento_b2b);
                        break;
                    case "ORC. WEB ENVIADO":
                        color = R.color.blue_status_default;
                        statusText = getString(R.string.orcamento_web_enviado);
                        break;
                    case "ORC. WEB RETORNO":
                        color = R.color.yellow_status_default;
                        statusText = getString(R.string.orcamento_web_retorno);
                        break;
                    case "PROPOSTA WEB ENVIADA":
                        color = R.color.blue_status_default;
                        statusText = getString(R.string.proposta_web_enviada);
                        break;
                    case "PROPOSTA WEB APROVADA":
                        color = R.color.yellow_status_default;
                        statusText = getString(R.string.proposta_web_aprovada);
                        break;
                    case "PROPOSTA WEB REPROVADA":
                        color = R.color.red_status_default;
                        statusText = getString(R.string.proposta_web_reprovada);
                        break;
                    case "PROPOSTA WEB RETORNO":
                        color = R.color.yellow_status_default;
                        statusText = getString(R.string.proposta_web_retorno);
                        break;
                    // Any other budget status keeps the green default. It gets a generic label:
                    // the web proposal label when isPropostaWeb() is true, otherwise the plain
                    // budget label.
                    default:
                        if (pedido.isPropostaWeb()) {
                            statusText = getString(R.string.proposta_web);
                        } else {
                            statusText = getString(R.string.orcamento);
                        }
                        break;
                }

                // When budgets have a validity period, a date is appended, except for web
                // proposals and returned proposals. The date is computed from the current day plus
                // the configured number of days, not from the order's own date. For example, with
                // 15 days the text becomes "<label> (<today+15>)". The label is used as the format
                // string, so it must not contain '%'.
                if (Param.getParam().isOrcamentoTemValidade() && !pedido.isPropostaWeb() && !pedido.isPropostaWebRetorno()) {
                    statusText = String.format(statusText + " (%s)", DataUtil.somaToHoje(Param.getParam().getDiasExcluirGerenciais()));
                }
            }
            status.setText(statusText);
            // The color lookup needs a context. When the fragment is detached, the circle keeps
            // its previous color.
            if (getContext() != null)
                mStatusPedido.setCircleColor(ContextCompat.getColor(getContext(), color));
            valorTotal.setText(FormatUtil.toDecimalCifrao(pedido.getValorPedido()));

            // Financeiro
            valorBruto.setText(FormatUtil.toDecimalCifrao(pedido.getValorBruto()));
            valorMercadoria.setText(FormatUtil.toDecimalCifrao(pedido.getValorMercadoria()));
            valorFaturado.setText(FormatUtil.toDecimalCifrao(pedido.getValorFaturado()));
            valorTaxaFin.setText(FormatUtil.toDecimalCifrao(pedido.getValorTaxaFinanceira()));
            valorComTaxaFin.setText(FormatUtil.toDecimalCifrao(pedido.getValorComTaxaFinanceira()));
            valorDescontoFinanceiro.setText(FormatUtil.toDecimalCifrao(pedido.getValorDescontoFinanceiro()));
            // The financial discount value and its caption are hidden when the parameter equals
            // "N". This parameter must be non-null. Nothing in this method makes the two views
            // visible again.
            if (Param.getParam().getUtilizaDescontoFinanceiro().equals("N")) {
                valorDescontoFinanceiro.setVisibility(View.GONE);
                txtValorDescontoFinanceiro.setVisibility(View.GONE);
            }
            if (pedido.getCliente() != null) {
                clienteFantasia.setText(pedido.getCliente().getNomeFantasia());
                clienteRazao.setText(pedido.getCliente().getRazaoSocial());
            }
            // Informacoes Tributos
            baseComissao.setText(FormatUtil.toDecimalCifrao(pedido.getValorBaseComissao()));
            // When commission is disabled, both the commission value and its percentage show a
            // dash instead of a number.
            valorComissao.setText(!Param.getParam().isComissao() ? "—" : FormatUtil.toDecimalCifrao(pedido.getValorComissao()));
            percentualComissao.setText(Param.getParam().isComissao() ? FormatUtil.toPercent(pedido.getPercentualComissao()) : "—");
            valorIpi.setText(FormatUtil.toDecimalCifrao(pedido.getValorIPI()));
            valorSt.setText(FormatUtil.toDecimalCifrao(pedido.getValorST()));
            valorFcp.setText(FormatUtil.toDecimalCifrao(pedido.getValorFCP()));
            valorFrete.setText(FormatUtil.toDecimalCifrao(pedido.getFreteValor()));
            valorDesconto.setText(FormatUtil.toDecimalCifrao(pedido.getValorDesconto()));
            percentualDescontoCab.setText(FormatUtil.toPercent(pedido.getDesconto()));
            percentualDesconto.setText(FormatUtil.toPercent(pedido.getPercentualDescontoConcedido()));

            numeroCliente.setText(pedido.getNumeroPedidoCliente());
            numeroMovel.setText(pedido.getNumeroPedidoPocket());
            // Cubic meters are formatted with 4 decimal places and placed into the format_cubagem
            // string resource.
            cubagem.setText(getString(R.string.format_cubagem, FormatUtil.toDecimalCifrao(Double.valueOf(pedido.getMetrosCubicos()), 4)));
            pesoBruto.setText(FormatUtil.toDecimalCifrao(pedido.getPesoTotalBruto()));
            pesoLiquido.setText(FormatUtil.toDecimalCifrao(pedido.getPesoTotalLiquido()));

            // The stored freight code must be the exact name of a Frete.TipoFrete constant.
            // valueOf throws for any other name, and the catch turns that into "-". A null or
            // empty code also shows "-".
            String sFrete = "-";
            if (!StringUtils.isNullOrEmpty(pedido.getFrete())) {
                try {
                    sFrete = Frete.TipoFrete.valueOf(pedido.getFrete()).toString();
                } catch (Exception e) {
                    sFrete = "-";
                }
            }
            tipoFrete.setText(sFrete);

            // The representative text is the order's representative code, followed by " – name"
            // when the repository finds a representative with a non-empty name. Without a code it
            // shows "Não encontrado".
            String nomeRepresentante = "Não encontrado";
            String sPreposto = "Não encontrado";
            if (StringUtils.isNullOrEmpty(pedido.getRepresentante())) {
                nomeRepresentante = "Não encontrado";
            } else {
                Representante repres = RepresentanteRep.getInstance().getById(pedido.getRepresentante());
                nomeRepresentante = pedido.getRepresentante();
                if (repres != null && !StringUtils.isNullOrEmpty(repres.getNome()))
                    nomeRepresentante = nomeRepresentante.concat(" – ").concat(repres.getNome());
            }
            // A preposto value of -1 keeps "Não encontrado" and 0 shows a dash. Any other value is
            // looked up by representative and preposto code, and the dash remains when no record
            // is found.
            if (pedido.getPreposto() != -1) {
                sPreposto = "–";
                if (pedido.getPreposto() != 0) {
                    Representante prep = RepresentanteRep.getInstance().getRepresentantePreposto(String.valueOf(pedido.getRepresentante()), String.valueOf(pedido.getPreposto()));
                    if (prep != null)
                        sPreposto = prep.getNome();
                }
            }

            representante.setText(nomeRepresentante);
            preposto.setText(sPreposto);
            // The reason is written unconditionally here. For cancelled orders it is written again
            // into the same view further down.
            motivoCancelamento.setText(pedido.getMotivo());
            if (pedido.getFormaPagto() != null)
                formaPagamento.setText(pedido.getFormaPagto().getDescricao());
            if (pedido.getCondicaoPagto() != null) {
                // With the open-term parameter on, the free-text terms replace the condition's
                // toString. Both are shown only when the order has a payment condition.
                if (Param.getParam().isPrazoAberto()) {
                    condicaoPagamento.setText(pedido.getPrazos());
                } else {
                    condicaoPagamento.setText(pedido.getCondicaoPagto().toString());
                }
            }

            if (pedido.getTabelaPreco() != null && pedido.getTabelaPreco().getDescricao() != null) {
                tabelaPreco.setText(pedido.getTabelaPreco().getDescricao());
            }

            // This runs after the status color was chosen, so cancelled orders always end with a
            // red circle and red status text. Unlike the earlier color call, getContext() is used
            // here without a null check.
            if (pedido.getCancelado()) {
                linearCancelado.setVisibility(View.VISIBLE);
                pedidoMotivoCancelado.setText(pedido.getMotivo());
                pedidoDataCancelado.setText(pedido.getDataCancelamento());
                mStatusPedido.setCircleColor(ContextCompat.getColor(getContext(), R.color.red_status_default));
                status.setTextColor(ContextCompat.getColor(getContext(), R.color.red_status_default));
            }

            pedidoNotaFiscal.setText(pedido.getNotasFiscais());
            pedidoDataFaturamento.setText(pedido.getDtaFaturamento());

            if (pedido.getNomeComprador() != null) {
                nomeComprador.setText(pedido.getNomeComprador());
            }
            // Converted with String.valueOf, so the field is always written.
            fidelidade.setText(String.valueOf(pedido.getFidelidade()));
            if (pedido.getDataBaseFat() != null) {
                dataFaturamentoFinalizacao.setText(pedido.getDataBaseFat());
            }
            if (pedido.getObservacaoInterna() != null) {
                observacaoInterna.setText(pedido.getObservacaoInterna());
            }
        }

        // The delivery address block is filled field by field, and each view is set only when its
        // value is non-null.
        if (pedido != null && pedido.getEnderecoEntregaPedido() != null) {
            EnderecoEntregaPedido enderecoEntregaPedido = pedido.getEnderecoEntregaPedido();
            if (enderecoEntregaPedido.getEndereco() != null) {
                logradouroEntregaTextView.setText(enderecoEntregaPedido.getEndereco());
            }
            if (enderecoEntregaPedido.getNumero() != null) {
                numeroEntregaTextView.setText(enderecoEntregaPedido.getNumero());
            }
            if (enderecoEntregaPedido.getCep() != null) {
                cepEntregaTextView.setText(enderecoEntregaPedido.getCep());
            }
            if (enderecoEntregaPedido.getComplemento() != null) {
                complementoEntregaTextView.setText(enderecoEntregaPedido.getComplemento());
            }
            if (enderecoEntregaPedido.getUf() != null) {
                estadoEntregaTextView.setText(enderecoEntregaPedido.getUf());
            }
            // The municipality is stored as a code and resolved through MunicipioRep. The city
            // name appears only when a record with a non-null city is found.
            if (enderecoEntregaPedido.getCodigoMunicipio() != null) {
                Municipio municipio = MunicipioRep.getInstance(getContext()).getById(enderecoEntregaPedido.getCodigoMunicipio());
                if (municipio != null && municipio.getCidade() != null) {
                    municipioEntregaTextView.setText(municipio.getCidade());
                }
            }
            if (enderecoEntregaPedido.getTipoPessoa() != null) {
                tipoDePessoaEntregaTextView.setText(enderecoEntregaPedido.getTipoPessoa());
            }
            if (enderecoEntregaPedido.getDocumento() != null) {
                cnpjCpfEntregaTextView.setText(enderecoEntregaPedido.getDocumento());
            }
            if (enderecoEntregaPedido.getRazaoSocial() != null) {
                razaoSocialEntregaTextView.setText(enderecoEntregaPedido.getRazaoSocial());
            }
            if (enderecoEntregaPedido.getInscricaoEstadual() != null) {
                inscricaoEstadualEntregaTextView.setText(enderecoEntregaPedido.getInscricaoEstadual());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Pedido> loader) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_segregacao_desconto) {
            abrirSegregacaoDescontos();
            return;
        }
        if (mListener != null) {
            mListener.onEditar(mItem);
        }
    }

    /**
     * Builds a new popup menu for the loaded order each time a load finishes. Item visibility
     * depends on mItem, and each click is forwarded to the listener.
     */
    private void bindOverflow(View view) {
        final ImageView overflow = view.findViewById(R.id.pedido_resultado_detalhes_overflow_menu);

        final PopupMenu menu = new PopupMenu(getContext(), overflow);
        menu.inflate(R.menu.menu_pedido_reultado);
        MenuItem itemReenviar = menu.getMenu().findItem(R.id.vmenu_resend);
        // Resend is shown only when an order is loaded and isDigitacaoRede() is false.
        itemReenviar.setVisible(mItem != null && !mItem.isDigitacaoRede());
        MenuItem itemReenviarRepmais = menu.getMenu().findItem(R.id.vmenu_resend_repmais);
        // The Repmais resend appears only when the Repmais integration flag is on and the order is
        // not a budget.
        itemReenviarRepmais.setVisible(GuaSharedRep.getInstance().isIntegradoRepmais() && mItem != null && !mItem.isOrcamento());
        // Requires a non-null status. Proposal statuses, including plain "PROPOSTA", or
        // isPropostaWeb() show "send web proposal" and hide "send budget to client". Every other
        // order gets the opposite.
        if (mItem.getStatus().equals("PROPOSTA") || mItem.getStatus().equals("PROPOSTA WEB APROVADA") ||
                mItem.getStatus().equals("PROPOSTA WEB ENVIADA") || mItem.getStatus().equals("PROPOSTA WEB REPROVADA") ||
                mItem.getStatus().equals("PROPOSTA WEB RETORNO") || mItem.isPropostaWeb()) {
            menu.getMenu().findItem(R.id.vmenu_send_propostaweb).setVisible(true);
            menu.getMenu().findItem(R.id.vmenu_send_orcamento_cliente).setVisible(false);
        } else {
            menu.getMenu().findItem(R.id.vmenu_send_propostaweb).setVisible(false);
            menu.getMenu().findItem(R.id.vmenu_send_orcamento_cliente).setVisible(true);
        }

        overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.show();
            }
        });

        // Lets the user press the overflow icon and drag straight onto a menu item without lifting
        // the finger first.
        overflow.setOnTouchListener(menu.getDragToOpenListener());

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Editing, viewing invoices and starting a new order pass only the order. All
                // other actions also pass mPosition so the host can find the row in its list.
                switch (item.getItemId()) {
                    case R.id.vmenu_exportar_produtos:
                        mListener.onExportarProdutos(mItem, mPosition);
                        break;
                    case R.id.vmenu_faturamentos:
                        mListener.onVerFaturamentos(mItem);
                        break;
                    case R.id.vmenu_delete:
                        mListener.onExcluir(mItem, mPosition);
                        break;
                    case R.id.vmenu_resend:
                        mListener.onReenviar(mItem, mPosition);
                        break;
                    case R.id.vmenu_resend_repmais:
                        mListener.onReenviarRepmais(mItem, mPosition);
                        break;
                    case R.id.vmenu_send_mail:
                        mListener.onEmail(mItem, mPosition);
                        break;
                    case R.id.vmenu_send_propostaweb:
                        mListener.onEnviarPropostaWeb(mItem, mPosition);
                        break;
                    case R.id.vmenu_send_orcamento_cliente:
                        mListener.onEnviarOrcamentoCliente(mItem, mPosition);
                        break;
                    case R.id.vmenu_sugestao:
                        mListener.onSugestao(mItem, mPosition);
                        break;
                    case R.id.vmenu_edit:
                        mListener.onEditar(mItem);
                        break;
                    case R.id.vmenu_duplicate:
                        mListener.onDuplicar(mItem, mPosition);
                        break;
                    case R.id.vmenu_duplicate_cliente:
                        mListener.onDuplicarCliente(mItem, mPosition);
                        break;
                    case R.id.vmenu_novo_pedido:
                        Log.d("DLOG", "PedidoHeaderFragment.novoPedido");
                        mListener.onNovoPedido(mItem);
                        break;
                    default:
                        return false;
                }
                // Handled items also return false, so the listener reports false for every menu
                // item.
                return false;
            }
        });

    }

    /**
     * Opens the discount breakdown dialog for the loaded order. It does nothing before loading
     * finishes or while the fragment is detached from a fragment manager.
     */
    private void abrirSegregacaoDescontos() {
        if (mItem == null || getFragmentManager() == null)
            return;
        DescontosAdicionais descontos = mItem.getmDescontoAdicionais();
        // An order without a breakdown, or whose breakdown totals 0, gets a fresh one. It is built
        // from the ERP number and the header discount, with the four remaining parts null.
        if (descontos == null || descontos.calcDescontoTotal() == 0) {
            descontos = new DescontosAdicionais(mItem.getNumeroPedidoERP(), mItem.getDesconto(), null, null, null, null);
        }
        // The number of decimal places comes from the order's company and falls back to 2 when the
        // order has no company.
        int decimais = mItem.getEmpresa() != null ? mItem.getEmpresa().getEmpresaDecimais() : 2;
        DialogDescontosAdicionais
                .newInstance(descontos, decimais, true)
                .show(getFragmentManager());
    }

}
