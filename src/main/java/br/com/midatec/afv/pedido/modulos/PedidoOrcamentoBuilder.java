/*
 * Turns a Pedido into a PedidoOrcamento, building one ItemOrcamento per order item. Each item gets
 * an image, optionally zeroed prices and quantities, a packaging multiple, and product details and
 * segregation entries read from ProdutoRep and SegregacaoRep, with the listener told of each
 * addition. Items whose product is not in the local database are collected and reported together
 * in one OrcamentoException after the loop. Images are either resize-URL links from
 * ImageLinkBuilder or Base64 JPEG strings decoded from local files at 800 or 64 px, chosen by the
 * flags set through the fluent setters before build().
 */
package br.com.midatec.afv.pedido.modulos;

import android.graphics.Bitmap;
import android.util.Base64;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.ItemOrcamento;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemPedidoSegregacao;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PedidoOrcamento;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.S3ConexaoImagens;
import br.com.midatec.afv.dados.Segregacao;
import br.com.midatec.afv.dados.SegregacaoOrcamento;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.modulos.orcamento.OrcamentoException;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.persistence.SegregacaoRep;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Gera um pedido orçamento a partir de um {@link Pedido} existente.
 */

public class PedidoOrcamentoBuilder {

    /**
     * Only quantities are on by default; values, link mode and high quality start false, so a bare
     * build() zeroes prices and embeds low-quality Base64 images.
     */
    private boolean isEnviaQuantidades = true;
    private boolean isEnviaValores;
    private boolean isLinkComoImagens;
    private boolean isPreferenciaImagensAltaQualidade;
    /**
     * Expiry string from DataUtil.somaToHoje; build() writes it into both the quote and the
     * customer's B2B expiry.
     */
    private String dataExpira;
    private ItemPedidoListener listener;

    public PedidoOrcamentoBuilder() {
        // Uses getDiasExcluirGerenciais when it is positive, otherwise 2; for example, a parameter
        // of 0 gives today plus 2 days.
        dataExpira = DataUtil.somaToHoje(Param.getParam().getDiasExcluirGerenciais() > 0 ? Param.getParam().getDiasExcluirGerenciais() : 2);
    }

    /**
     * Called synchronously from build(): once per item added and once per segregation entry added
     * for that item.
     */
    public interface ItemPedidoListener {
        void onProdutoAdicionado(String codigoProduto);

        void onSegregacaoAdicionada(String codigoProduto, String codigoSegregacao);
    }

    /**
     * Bounds passed to AndroidUtil.decodeScaledBitmap; getImageBase64 always uses the same value
     * for width and height.
     */
    static class Scale {
        private final int reqWidth;
        private final int reqHeight;

        public Scale(int reqWidth, int reqHeight) {
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
        }

        public int getReqHeight() {
            return reqHeight;
        }

        public int getReqWidth() {
            return reqWidth;
        }
    }

    /**
     * Constructs the URL of an image served resized to fit 800x800.
     */
    static class ImageLinkBuilder {

        private static final String BASE_URL = "https://cdn.example";
        private static final String CUSTOMERS = "/customers";
        private static final String FITIN = "/fit-in/800x800";
        private static final String FILTER_UPSCALE = "/filters:upscale()";
        /**
         * The resize and filter segments come before the customers segment, so URLs look like
         * BASE_URL/fit-in/800x800/filters:upscale()/customers/<cnpj>/<tipo>/<nome>.jpg?<id>.
         */
        private static final String BASE_URL_CUSTOMERS_RESIZED = BASE_URL +
                FITIN +
                FILTER_UPSCALE +
                CUSTOMERS;

        private final String cnpjEmpresa;
        private final String nomeImagem;
        private final S3ConexaoImagens.TipoImagem tipoImagem;

        public ImageLinkBuilder(S3ConexaoImagens.TipoImagem tipoImagem,
                                String cnpjEmpresa, String nomeImagem) {
            this.tipoImagem = tipoImagem;
            this.cnpjEmpresa = StringUtils.justAlphanumeric(cnpjEmpresa);
            this.nomeImagem = nomeImagem;
        }

        public String build() {
            // The value from Utils.getIdData() is appended as the query string after the .jpg
            // name.
            return String.format("%s/%s/%s/%s.jpg?%s",
                    BASE_URL_CUSTOMERS_RESIZED, cnpjEmpresa, tipoImagem, nomeImagem, Utils.getIdData());
        }
    }

    /**
     * Retorna {@link PedidoOrcamento} baseado no {@link Pedido}
     * @param pedido do qual deverá se tornar orçamento
     * @return um objeto do tipo {@link PedidoOrcamento}
     * @throws OrcamentoException caso não contenha os produtos no banco usado para gerar o orçamento
     */
    public PedidoOrcamento build(Pedido pedido) throws OrcamentoException {

        // Rebuilds the default when dataExpira(null) or dataExpira("") was called, so the quote
        // and the customer never receive an empty expiry.
        if(StringUtils.isNullOrEmpty(dataExpira))
            dataExpira(DataUtil.somaToHoje(Param.getParam().getDiasExcluirGerenciais() > 0 ? Param.getParam().getDiasExcluirGerenciais() : 2));

        StringBuilder produtosForaBanco = new StringBuilder();
        List<ItemOrcamento> itensOrcamento = new ArrayList<>();
        for (ItemPedido item : pedido.getItens()) {
            // The image is resolved before the product lookup, so it is fetched even for items
            // that later turn out to be missing from the database.
            ItemOrcamento itemOrcamento = new ItemOrcamento(item, getImageProduto(item.getCodigoProduto()));
            // When values are not sent, all three price fields are zeroed together so no priced
            // variant leaks into the quote.
            if (!isEnviaValores) {
                itemOrcamento.setPreco(0.00);
                itemOrcamento.setPrecoComIpi(0.00);
                itemOrcamento.setPrecoComImpostos(0.00);
            }
            if (!isEnviaQuantidades) {
                itemOrcamento.setQuantidade(0.0);
            }
            // Força o recalculo do qtdMultiplo
            Produto produto = ProdutoRep.getInstance(GuaApp.getInstance()).getProduto(
                    item.getCodigoProduto(), item.getCodigoEmpresa());
            // The product's package quantity is used only when the customer must respect packaging
            // multiples and the product exists locally; otherwise the item's own packaging
            // multiple is used.
            double qtdMultiploEmbalagem = (pedido.getCliente().isObrigarMultploEmb() && produto != null)
                    ? produto.getQtdEmbalagem()
                    : item.getEmbalagem().getQuantidadeMultiplo();

            // A zero or negative multiple is set to 1.
            if (qtdMultiploEmbalagem <= 0.0) {
                itemOrcamento.setMultiplo(1.00);
            } else {
                itemOrcamento.setMultiplo(qtdMultiploEmbalagem);
            }

            // Details, segregations and the selection limit are filled only for products found
            // locally.
            if (produto != null) {
                itemOrcamento.setDetalhesProduto(ProdutoRep.getInstance(GuaApp.getInstance()).getDetalhes(produto));
                itemOrcamento.setSegregacoes(getSegregacao(produto, item));
                // With price-table segregation enabled, the order's price table plus the product's
                // package select the price object whose getQtdSegrSelecao sets the limit; without
                // a table or package, the product-level value is used.
                if (Param.getParam().isUtilizaSegTabPreco() && pedido.getTabelaPreco() != null
                        && produto.getEmbalagem() != null) {
                    itemOrcamento.setQtdSelecaoSegregacaoMax(
                            produto.getPrecoObjeto(
                                    pedido.getTabelaPreco().getCodigo(),
                                    produto.getEmbalagem().getCodigo()
                            ).getQtdSegrSelecao()
                    );
                } else {
                    itemOrcamento.setQtdSelecaoSegregacaoMax(
                            produto.getQtdSegrSelecao()
                    );
                }
            } else {
                // The loop keeps going so that every missing product is listed, not just the first
                // one.
                produtosForaBanco.append("\n");
                produtosForaBanco.append(item.getCodigoProduto()).append(" - ").append(item.getDescricaoProduto());
            }

            if (listener != null) listener.onProdutoAdicionado(itemOrcamento.getCodigo());
            itensOrcamento.add(itemOrcamento);
        }
        // For example, with products A and B missing, the message is the resource text followed by
        // "\nA - descA\nB - descB", and no quote is returned.
        if (produtosForaBanco.length() > 0) {
            produtosForaBanco.insert(0, GuaApp.getInstance().getString(R.string.orcamento_erro_prod_nao_banco));
            throw new OrcamentoException(produtosForaBanco.toString());
        }
        // The company image is resolved only after every item has passed the database check.
        PedidoOrcamento pedidoOrcamento = new PedidoOrcamento(pedido, getImageEmpresa(pedido.getEmpresa()), itensOrcamento);
        pedidoOrcamento.setDataExpira(dataExpira);
        // Side effect: the order's customer object is changed as well as the returned quote.
        pedido.getCliente().setDataExpiraB2B(dataExpira);
        return pedidoOrcamento;
    }

    /**
     * Fluent setters only store state; they must be called before build() to take effect.
     */
    public PedidoOrcamentoBuilder dataExpira(String dataExpira) {
        this.dataExpira = dataExpira;
        return this;
    }

    public PedidoOrcamentoBuilder enviaQuantidades(boolean isEnviaQuantidades) {
        this.isEnviaQuantidades = isEnviaQuantidades;
        return this;
    }

    public PedidoOrcamentoBuilder enviaValores(boolean isEnviaValores) {
        this.isEnviaValores = isEnviaValores;
        return this;
    }

    /**
     * When true, images become URLs instead of Base64 strings, and the quality preference is then
     * ignored.
     */
    public PedidoOrcamentoBuilder linksComoImagens(boolean isLinkComoImagens) {
        this.isLinkComoImagens = isLinkComoImagens;
        return this;
    }

    /**
     * Quando {@code true} indica que as imagens serao codificadas em {@link String} serao Base64
     * de alta qualidade, caso contrario sera baixa qualidade
     *
     * @param isPreferenciaImagensAltaQualidade indica alta qualidade
     * @return o builder
     */
    public PedidoOrcamentoBuilder preferenciaImagensAltaQualidade(boolean isPreferenciaImagensAltaQualidade) {
        this.isPreferenciaImagensAltaQualidade = isPreferenciaImagensAltaQualidade;
        return this;
    }

    public PedidoOrcamentoBuilder listener(final ItemPedidoListener listener){
        this.listener = listener;
        return this;
    }

    /**
     * Returns an empty list when the repository has fewer than two segregations for the product.
     * Otherwise it returns one entry per repository segregation, in repository order, each matched
     * by code against the item's segregations. Item segregations whose code is not in the
     * repository are dropped.
     */
    private List<SegregacaoOrcamento> getSegregacao(final Produto produto, final ItemPedido itemPedido) {
        List<SegregacaoOrcamento> segregacaoOrcamentoList = new ArrayList<>(itemPedido.getSegregacoes().size());

        List<Segregacao> segregacaoList = SegregacaoRep.getInstance(GuaApp.getInstance()).getAllItens(produto);
        if (segregacaoList.size() >= 2) {
            for (Segregacao segregacao : segregacaoList) {
                ItemPedidoSegregacao itemPedidoSegregacao = null;
                for (ItemPedidoSegregacao itemSegregacao : itemPedido.getSegregacoes()) {
                    if (segregacao.getCodigo().equals(itemSegregacao.getCodigoSegregacao())) {
                        itemPedidoSegregacao = itemSegregacao;
                        break;
                    }
                }

                // An unordered segregation still appears in the list, with zero quantity and the
                // repository description.
                if (itemPedidoSegregacao == null) {
                    itemPedidoSegregacao = new ItemPedidoSegregacao();
                    itemPedidoSegregacao.setCodigoSegregacao(segregacao.getCodigo());
                    itemPedidoSegregacao.setDescricao(segregacao.getDescricao());
                    itemPedidoSegregacao.setQuantidade(0.0);
                }

                // The multiple comes from the repository segregation, not from the order item.
                SegregacaoOrcamento segregacaoOrcamento = new SegregacaoOrcamento(
                        itemPedidoSegregacao,
                        segregacao.getQtdMultiplo(),
                        getImageSegregacao(
                                itemPedido.getCodigoProduto(),
                                itemPedidoSegregacao.getCodigoSegregacao())
                );

                segregacaoOrcamentoList.add(segregacaoOrcamento);
                if(listener != null)
                    listener.onSegregacaoAdicionada(itemPedido.getCodigoProduto(), itemPedidoSegregacao.getCodigoSegregacao());
            }
        }
        return segregacaoOrcamentoList;
    }


    /**
     * Link mode builds a PRODUCTS-type URL from the product and segregation codes plus the
     * parameter CNPJ; otherwise a Base64 image is read from the local file.
     */
    private String getImageSegregacao(final String codigoProduto, final String codigoSegregacao) {
        if (!this.isLinkComoImagens) {
            return getImageSegregacaoBase64(codigoProduto, codigoSegregacao, this.isPreferenciaImagensAltaQualidade);
        }

        final String nomeImagem = Utils.formataNomeImagem(codigoProduto, codigoSegregacao);
        return new ImageLinkBuilder(
                S3ConexaoImagens.TipoImagem.PRODUCTS,
                Param.getParam().getCnpj(),
                nomeImagem).build();
    }

    private String getImageSegregacaoBase64(final String codigoProduto, final String codigoSegregacao, boolean isAltaQuali) {
        // Quality level 2 (high) or 1 (low) selects the local file name; the same flag picks 800
        // px or 64 px decoding.
        final String imagem = Utils.retornaNomeImagem(
                codigoProduto, codigoSegregacao, isAltaQuali ? 2 : 1, true);
        return getImageBase64(new File(imagem), isAltaQuali);
    }

    private String getImageProduto(final String codigoProduto) {
        if (!this.isLinkComoImagens) {
            return getImageProdutoBase64(codigoProduto, this.isPreferenciaImagensAltaQualidade);
        }

        // Same URL scheme as for segregations, but the image name is built from the product code
        // alone.
        final String nomeImagem = Utils.formataNomeImagem(codigoProduto);
        String imagem = new ImageLinkBuilder(
                S3ConexaoImagens.TipoImagem.PRODUCTS,
                Param.getParam().getCnpj(),
                nomeImagem
                ).build();
        return imagem;
    }

    private String getImageProdutoBase64(final String codigoProduto, boolean isAltaQuali) {
        final String imagem = Utils.retornaNomeImagem(
                codigoProduto, isAltaQuali ? 2 : 1, true);
        return getImageBase64(new File(imagem), isAltaQuali);
    }

    /**
     * A null company yields an empty string. In Base64 mode the company logo is always encoded at
     * 800 px, whatever the quality preference, and a missing path yields an empty string.
     */
    private String getImageEmpresa(final Empresa empresa) {
        if (empresa == null) return "";
        // Pega nome base64 imagem empresa
        if (!this.isLinkComoImagens) {
            final String imagem = Utils.retornaImagemEmpresa(empresa.getCodigo());
            if(StringUtils.isNullOrEmpty(imagem)) return "";
            return getImageBase64(new File(imagem), true);
        }

        final String nomeImagem = Utils.formataNomeImagem(empresa.getCodigo());
        return new ImageLinkBuilder(
                S3ConexaoImagens.TipoImagem.COMPANY,
                Param.getParam().getCnpj(),
                nomeImagem).build();
    }

    /**
     * High quality bounds the image to 800x800 and low quality to 64x64, before JPEG compression.
     */
    private String getImageBase64(final File imagem, boolean isAltaQuali) {
        final int reqWidthHeight;
        if (isAltaQuali) {
            reqWidthHeight = 800;
        } else {
            reqWidthHeight = 64;
        }
        return parseImageBase64(imagem, new Scale(reqWidthHeight, reqWidthHeight));
    }

    private String parseImageBase64(final File fileImage, final Scale scale) {
        // A missing file returns an empty string instead of failing, so the item is sent without
        // an image.
        if (fileImage == null || !fileImage.exists()) return "";
        try {
            final Bitmap bitmap = AndroidUtil.decodeScaledBitmap(fileImage.toString(), scale.getReqWidth(), scale.getReqHeight());
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Recompressed as JPEG at quality 80, whatever the source format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            return "";
        }
    }
}
