/*
 * Turns a sales order into the JSON body sent to an external order integration. The constructor
 * copies the order header, the customer with its address and contacts, the carrier, the payment
 * form, the two dates and the payment-term days. build takes the pre-request answer, rebuilds the
 * item list from it and serializes this object with Gson. The answer decides, for the customer,
 * carrier and payment form, whether the full record or only the reference field goes out. For
 * items, it decides between a short entry for a product already known and a new-product entry
 * filled from ProdutoRep.
 */
package br.com.midatec.sinc.escritorio;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Contato;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.util.InputValidatorHelper;
import br.com.midatec.util.Utils;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ExternalPedidoRequest extends BaseExternalPedidoRequest {

    /**
     * Kept so bindItens can read the items when build runs. It is always excluded from the JSON by
     * the strategy in build.
     */
    private Pedido mPedido;

    /**
     * Payment-term days in their original order. The list stops at the first zero, so a zero acts
     * as an end marker and never appears in the output.
     */
    private List<Integer> prazoList;
    /**
     * Empty after the constructor. bindItens replaces it with a new list each time build is
     * called.
     */
    private List<ItemIntegracao> itens;

    private String nomeComprador;
    private String observacao;
    private String numeroPedidoCliente;
    private boolean orcamento;
    private BigDecimal desconto;
    private boolean cancelado;
    /**
     * 1 for venda, 2 for troca, 3 for bonificacao, and -1 when the order type is none of these.
     */
    private int pedidoTipo;
    private ExternalCliente novoCliente;
    private ExternalTransportadora novaTransportadora;
    private ExternalFormaPagamento novoFormaPgto;
    /**
     * Epoch milliseconds from Date.getTime. It stays null, and is written as JSON null, when the
     * order has no date text.
     */
    private Long dataPrevistaEntrega;
    private Long dataEmissao;

    public ExternalPedidoRequest(Pedido pedido) {
        super(pedido);
        this.mPedido = pedido;
        prazoList = new ArrayList<>();
        itens = new ArrayList<>();

        nomeComprador = pedido.getNomeComprador();
        observacao = pedido.getObservacao();
        // Trimmed when present, and null is kept as null instead of becoming an empty string.
        numeroPedidoCliente = pedido.getNumeroPedidoCliente() != null ? pedido.getNumeroPedidoCliente().trim() : null;
        numeroPedidoERP = pedido.getNumeroPedidoPocket();
        orcamento = pedido.isOrcamento();
        // BigDecimal.valueOf goes through the double's shortest decimal text, so a discount of
        // 10.1 becomes exactly 10.1 rather than its long binary expansion.
        desconto = BigDecimal.valueOf(pedido.getDesconto());
        cancelado = pedido.getCancelado();

        // The checks run in this order and the first true one wins.
        if (pedido.getTipoPedido().isVenda()) {
            pedidoTipo = 1;
        } else if (pedido.getTipoPedido().isTroca()) {
            pedidoTipo = 2;
        } else if (pedido.getTipoPedido().isBonificacao()) {
            pedidoTipo = 3;
        } else {
            pedidoTipo = -1;
        }

        novoCliente = new ExternalCliente();
        novoCliente.setCnpj(removePontuacao(pedido.getCliente().getCgccpf()));
        novoCliente.setCep(pedido.getCliente().getCep());
        novoCliente.setCompanyName(pedido.getCliente().getRazaoSocial());
        novoCliente.setEmail(pedido.getCliente().getEmail());
        novoCliente.setNome(pedido.getCliente().getNomeFantasia());
        novoCliente.setInscricaoEstadual(pedido.getCliente().getInscricaoestadual());
        novoCliente.setTelefone(pedido.getCliente().getTelefone());

        ExternalCliente.ExternalEndereco externalEndereco = new ExternalCliente.ExternalEndereco();
        externalEndereco.setBairro(pedido.getCliente().getBairro());
        externalEndereco.setCep(pedido.getCliente().getCep());
        externalEndereco.setComplemento(pedido.getCliente().getComplemento());
        externalEndereco.setEstado(pedido.getCliente().getEstado());
        externalEndereco.setRua(pedido.getCliente().getEndereco());
        externalEndereco.setNumero(pedido.getCliente().getNumero());
        externalEndereco.setCidade(pedido.getCliente().getMunicipio().getCidade());

        novoCliente.setEndereco(externalEndereco);

        List<ExternalCliente.ExternalContato> externalContatos = new ArrayList<>();

        ExternalCliente.ExternalContato externalContato;

        for (Contato c : pedido.getCliente().getContatos()) {
            externalContato = new ExternalCliente.ExternalContato();
            externalContato.setCargo(c.getCargo());
            externalContato.setNome(c.getNome());
            // An invalid e-mail is left unset, so that contact's e-mail is sent as null instead of
            // the bad text.
            if (InputValidatorHelper.isValidEmail(c.getEmail()))
                externalContato.setEmail(c.getEmail());
            externalContato.setTelefone(c.getTelefone());
            externalContatos.add(externalContato);
        }

        novoCliente.setContatos(externalContatos);

        novaTransportadora = new ExternalTransportadora();
        novaTransportadora.setNome(pedido.getTransportadora().getNome());
        novaTransportadora.setTelefone(pedido.getTransportadora().getTelefone());

        novoFormaPgto = new ExternalFormaPagamento();
        novoFormaPgto.setDescricao(pedido.getFormaPagto().getDescricao());

        // The two dates come in different text formats, day/month/year here and year-month-day for
        // the typing date below. Both null and empty text leave the field null.
        if (pedido.getDataPrevistaEntrega() != null && !pedido.getDataPrevistaEntrega().isEmpty()) {
            Date previstaEntrega = Utils.convertDate(pedido.getDataPrevistaEntrega(), "dd/MM/yyyy");
            dataPrevistaEntrega = previstaEntrega.getTime();
        }

        if (pedido.getDataDigitacao() != null && !pedido.getDataDigitacao().isEmpty()) {
            Date dataDigitacao = Utils.convertDate(pedido.getDataDigitacao(), "yyyy-MM-dd");
            dataEmissao = dataDigitacao.getTime();
        }

        // Open terms come from the order's own list and are read up to the first zero; for example
        // [30, 60, 0, 90] gives [30, 60].
        if (Param.getParam().isPrazoAberto()) {
            for (Integer prazo : pedido.getListaPrazoAberto()) {
                if (prazo == 0) {
                    break;
                }
                prazoList.add(prazo);

            }
        } else {
            // Otherwise the days are pulled out of the payment condition description, with a null
            // description treated as empty.
            String prazo = pedido.getCondicaoPagto().getDescricao();

            if (prazo != null) {
                prazo = prazo.trim();
            } else {
                prazo = "";
            }

            // The second test skips descriptions where nothing survives the pattern. The remaining
            // text is split on slashes.
            if (!prazo.isEmpty() && !prazo.replaceAll("[^([0-9]+)]", "").isEmpty()) {
                String[] prazosCondPgto = prazo.replaceAll("[^([0-9]+/*)]", "").split("/");
                for (String aPrazosCondPgto : prazosCondPgto) {
                    int prazoValue;
                    try {
                        // Pieces that are not whole integers are skipped and reading continues. A
                        // zero piece ends the list, so pieces "30", "x", "60", "0", "90" give [30,
                        // 60].
                        prazoValue = Integer.parseInt(aPrazosCondPgto);
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    if (prazoValue == 0) {
                        break;
                    }
                    prazoList.add(prazoValue);
                }
            }
        }

    }

    /**
     * Maps every order item to an ItemIntegracao, using the product codes in the pre-request
     * answer. Collections2.transform returns a lazy view, so copying it into an ArrayList runs
     * every mapping, and the repository lookups, once here rather than each time the list is read
     * during serialization.
     */
    private void bindItens(final ExternalPedidoPreRequest result) {

        itens = new ArrayList<>(Collections2.transform(mPedido.getItens(),
                new Function<ItemPedido, ItemIntegracao>() {
                    @Override
                    public ItemIntegracao apply(ItemPedido itemPedido) {
                        // A null order item stays a null entry in the list.
                        if (itemPedido == null) {
                            return null;
                        }
                        // A code listed in the answer gets only quantity and values. When the
                        // answer has no product list, every item is sent as a new product.
                        if (result.getProdutos() != null && result.getProdutos().contains(itemPedido.getCodigoProduto())) {
                            ExternalItem itemPedidoExistente = new ExternalItem();
                            itemPedidoExistente.setCodigoProduto(itemPedido.getCodigoProduto());
                            itemPedidoExistente.setQuantidadeVendida(itemPedido.getQuantidadeVendida());
                            itemPedidoExistente.setValorVenda(BigDecimal.valueOf(itemPedido.getValorVenda()));
                            itemPedidoExistente.setValorSt(BigDecimal.valueOf(itemPedido.getValorST()));
                            itemPedidoExistente.setValorFcp(BigDecimal.valueOf(itemPedido.getValorFCP()));
                            return itemPedidoExistente;
                        }

                        // The repository is fetched per item. When no product matches the code and
                        // company, the weights, dimension, commission, info, IPI and packaging
                        // class stay unset.
                        ProdutoRep repProduto = ProdutoRep.getInstance(GuaApp.getInstance());


                        Produto mProduto = repProduto.getProduto(itemPedido.getCodigoProduto(), itemPedido.getCodigoEmpresa());

                        ExternalCreateNovoItem.ExternalNovoItem novoItem = new ExternalCreateNovoItem.ExternalNovoItem();
                        novoItem.setDescricao(itemPedido.getDescricaoProduto());
                        novoItem.setCodigo(itemPedido.getCodigoProduto());
                        novoItem.setNcm(itemPedido.getClassificacaoFiscal());
                        novoItem.setCodigoDeBarras(itemPedido.getEan13());

                        if (mProduto != null) {
                            // Both weights are cut to three decimals with FLOOR, which rounds
                            // toward negative infinity, so 1.2345 becomes 1.234 and -1.2345
                            // becomes -1.235.
                            BigDecimal peso = new BigDecimal(mProduto.getPesoBruto());
                            BigDecimal pesoLiquido = new BigDecimal(mProduto.getPesoLiquido());
                            RoundingMode roundingMode = RoundingMode.FLOOR;
                            peso = peso.setScale(3, roundingMode);
                            pesoLiquido = pesoLiquido.setScale(3, roundingMode);
                            novoItem.setPeso(peso);
                            novoItem.setPesoLiquido(pesoLiquido);
                            novoItem.setDimensao(mProduto.getCla());
                            novoItem.setComissao(mProduto.getPercComissao());
                            novoItem.setInfo(mProduto.getDescricaoLonga());
                            novoItem.setIpi(mProduto.getIpi());
                            novoItem.setClaEmb(mProduto.getClaEmb());
                        }

                        ExternalCreateNovoItem.ExternalNovoItem.ExternalEmbalagem embalagem = new ExternalCreateNovoItem.ExternalNovoItem.ExternalEmbalagem();
                        // Uses the packaging code as its description and the packaging quantity as
                        // the multiple, so the item must have a packaging.
                        embalagem.setDescricao(itemPedido.getEmbalagem().getCodigo());
                        embalagem.setMultiplo(itemPedido.getEmbalagem().getQuantidade());
                        novoItem.setEmbalagem(embalagem);

                        ExternalCreateNovoItem.ExternalNovoItem.ExternalPreco preco = new ExternalCreateNovoItem.ExternalNovoItem.ExternalPreco();
                        // The single price entry carries the original value, while the item's
                        // valorVenda below carries the sale value.
                        preco.setValor(BigDecimal.valueOf(itemPedido.getValorOriginal()));

                        novoItem.setPrecos(Collections.singletonList(preco));

                        ExternalCreateNovoItem itemPedidoNovo = new ExternalCreateNovoItem();
                        itemPedidoNovo.setNovoItem(novoItem);
                        itemPedidoNovo.setQuantidadeVendida(itemPedido.getQuantidadeVendida());
                        itemPedidoNovo.setValorVenda(BigDecimal.valueOf(itemPedido.getValorVenda()));
                        itemPedidoNovo.setValorSt(BigDecimal.valueOf(itemPedido.getValorST()));
                        itemPedidoNovo.setValorFcp(BigDecimal.valueOf(itemPedido.getValorFCP()));
                        return itemPedidoNovo;
                    }
                }));
    }


    /**
     * Rebuilds itens from the answer and then serializes this object with its inherited fields.
     * For the carrier, the customer and the payment form, exactly one of the pair is written. When
     * the answer holds the name or CNPJ/CPF, only that reference field is sent and the new record
     * is skipped; when it is null, only the new record is sent. Field names are matched on every
     * class Gson walks, nested objects included.
     */
    public String build(final ExternalPedidoPreRequest result) {
        bindItens(result);
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Fields left null are written as JSON null instead of being dropped, so the receiver
        // always sees every key that is not excluded.
        gsonBuilder.serializeNulls();
        gsonBuilder.setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                switch (f.getName()) {
                    case "novaTransportadora":
                        return result.getNomeTransportadora() != null;
                    case "nomeTransportadora":
                        return result.getNomeTransportadora() == null;
                    case "novoCliente":
                        return result.getCgccpfCliente() != null;
                    case "cgccpfCliente":
                        return result.getCgccpfCliente() == null;
                    case "novoFormaPgto":
                        return result.getNomeFormaPgto() != null;
                    case "nomeFormaPgto":
                        return result.getNomeFormaPgto() == null;
                    case "mPedido":
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        });
        return gsonBuilder.create().toJson(this);
    }

}
