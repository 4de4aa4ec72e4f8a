/*
 * Models one product in the sales catalogue and carries its catalogue, price, stock, segregation
 * and authorisation data. It also holds the rules that run against that data. Price lookups scan
 * the `precos` list by table and sales unit. Several text fields (packagings, payment terms, tags,
 * authorised order types) are stored as delimited strings and split into lists or sets only when
 * read. `validaQuantidadeEstoque` is the entry point for stock checks: it picks the product's own
 * stock rule if one is set, otherwise the global `Param` settings, and then delegates to the plain
 * or minimum-stock check. The class is `Parcelable`, so the write and read methods at the end must
 * keep their field order in step.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.exeptions.ItemPedidoException;
import br.com.midatec.sinc.util.Utils;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.Objects;
import br.com.midatec.util.StringUtils;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Produto implements Parcelable {
    /**
     * Codes stored in `tipoSegregacao`; the `isSegregacao*` and `isObrigaSegregacao` predicates
     * test against different subsets of these values, so a new code has to be added to each
     * predicate that should accept it.
     */
    public static final int SEGREGACAO_NAO_POSSUI = 0;
    public static final int SEGREGACAO_POSSUI_OBSERVACAO = 1;
    public static final int SEGREGACAO_OBRIGA_SEGREGACAO = 2;
    public static final int SEGREGACAO_CAIXA_SUPERMERCADO = 3;
    public static final int SEGREGACAO_POSSUI_SEGREGACAO = 4;
    public static final int SEGREGACAO_OBRIGA_OBSERVACAO = 5;
    /**
     * Sentinel stored in `bloqueiaSemEstoque` meaning the product has no stock rule of its own,
     * which makes `validaQuantidadeEstoque` fall back to the global `Param` settings.
     */
    private static final int NAO_TEM_REGRA = -1;
    private String link;
    private String cor;
    private String tamanho;

    /**
     * Each constant overrides `toString` to return a one-letter code, so string concatenation or
     * `String.valueOf` on a constant yields "P", "R", "L" or "N" rather than the constant name.
     */
    public enum STATUS {
        PONTA_ESTOQUE {
            @Override
            public String toString() {
                return "P";
            }
        },
        PROMOCAO {
            @Override
            public String toString() {
                return "R";
            }
        },
        LANCAMENTO {
            @Override
            public String toString() {
                return "L";
            }
        },
        NORMAL {
            @Override
            public String toString() {
                return "N";
            }
        };

        /**
         * Redeclaring `toString` as abstract forces every constant to supply its own code; adding
         * a constant without an override will not compile.
         */
        @Override
        public abstract String toString();
    }

    private double quantidadeCortada;
    private long id;
    private String codigo;
    private String codigoEmpresa;
    private String codigoMarca;
    private String descricao;
    private String dun14;
    private String ean13;
    private double pesoBruto;
    private double pesoLiquido;
    private double qtdEmbalagem;
    private String volume;
    private String status;
    private String observacao;
    private String unidProduto;
    private String tempoValidade;
    private double percComissao;
    private String flagValorFixo;
    private double qtdMinimaVenda;
    private double qtdMultiploVenda;
    private double precoCusto;
    private String referencia;
    private String codigoFornecedor;
    private String codigoGrupo;
    /**
     * Raw packaging description, parsed into `Embalagem` objects by `Embalagem.from` each time
     * `getListaEmbalagens` is called; nothing is cached.
     */
    private String embalagens;
    private int sitEstoque;
    private double ipi;
    private double mkpMinimo;
    private String ramosAtividade;
    private String segmento;
    private String linha;
    private String ncm;
    /**
     * Holds one of the `SEGREGACAO_*` codes above.
     */
    private int tipoSegregacao;
    private String empresaFat;
    private double estoqueMinimo;
    private double qtdEstoque;
    /**
     * Every price row for the product, one per price table and sales unit pair; lookups take the
     * first row that matches.
     */
    private List<PrecoProduto> precos;
    private List<Segregacao> segregacoes;
    private String corLegendaNormal;
    private String tipoProduto;
    /**
     * Comma-separated order-type codes; whitespace is stripped before comparison, and an empty or
     * null value authorises every type.
     */
    private String tiposPedidosAutorizados;
    private String dtUltimaCompra;
    private double precoLista;
    private double precoEmbalagem;
    private double precoMix;
    private double precoMixEmb1;
    private double precoMixEmb2;
    private String unidadeVendaPrecoLista;
    private String desembuteIpi;
    private String codSubGrupo;
    /**
     * These counters are boxed so that "no data" (null) can be told apart from zero; the parcel
     * code writes them with `writeValue` to keep that null.
     */
    private Double quantidadeVendida;
    private Double quantidadeVendidaCidade;
    private Double quantidadeVendidaRamo;
    private Double quantidadeVendidaBairro;
    private Double quantidadeVendidaGeral;
    private String trocaProibida;
    private Integer giro;
    private Integer giroCidade;
    private String retorno;
    private double despesaOperacional;
    private double contribuicaoMinima;
    private double contribuicaoIdeal;
    private double valorAquisicao;
    private String descricaoLonga;
    private String fichaDeDados;
    private String cla;
    /**
     * Tag string whose items may be separated by comma, semicolon or pipe; see `getTags`.
     */
    private String tagList;
    private Double custoInformativo;
    private boolean hasSegregacao;
    private boolean hasEstoqueFuturo;
    private String codigoCest;
    private Embalagem embalagem;

    private PrecoProduto preco;
    /**
     * Allowed payment-term codes separated by comma or semicolon; an empty value allows any term.
     */
    private String prazosPermitidos;
    /**
     * Stock-rule code compared against `Param.PERMITE_DIGITACAO`, `Param.BLOQUEIA_SEM_ESTOQUE` and
     * `Param.BLOQUEIA_ESTOQUE_MINIMO`, or `NAO_TEM_REGRA` when the global setting applies.
     */
    private int bloqueiaSemEstoque;
    private String dataSuspensaoInicial;
    private String dataSuspensaoFinal;
    private int qtdSegrSelecao;
    private boolean itemGuaraniChecked;
    private String ramosAtividadeExclusivo;
    private String tipoMedicamento;
    private boolean medicamentoUnlocked;
    private boolean medSivisaUnlocked;
    private String claEmb;
    private double precoMinimo;
    private boolean isGuaList;
    private String codComissao;
    /**
     * Both flags are read with `.equals("S")` on the field itself, so they must be set before
     * their `is...` accessors are called.
     */
    private String consideraValorIdealContribuicaoZero;
    private String consideraValorContribuicaoMinZero;
    private double percSuframa;
    private String belondsToOrder;
    private CondicaoPagamento condPgtoItem;
    private double royalties;

    /**
     * Starts both lists empty so that `addPreco` and `hasPrecos` work on a product built field by
     * field rather than from a parcel.
     */
    public Produto() {
        this.precos = new ArrayList<PrecoProduto>();
        segregacoes = new ArrayList<Segregacao>();
    }

    /**
     * Appends to the current list, which may be one handed in through `setPrecos`.
     */
    public void addPreco(PrecoProduto preco) {
        this.precos.add(preco);
    }

    /**
     * Takes the first packaging parsed from `embalagens` and returns the price of the first row
     * whose sales unit equals that packaging's code, ignoring the price table; with no match the
     * result is 0.0.
     */
    public Double calculaPrecoLista() {
        Embalagem layout = getListaEmbalagens().get(0);
        Double valor = 0.0;

        if(layout != null && precos != null) {
            for(PrecoProduto p : precos) {
                // Breaks on the first hit, so when several tables carry the same unit, the price
                // from the earliest row in `precos` wins.
                if(p.getUnidadeVenda().equals(layout.getCodigo())) {
                    valor = p.getPreco();
                    break;
                }
            }
        }

        return valor;
    }

    /**
     * Two products are equal when their codes match, and a product also equals an `ItemPedido`
     * whose product code matches, so a list of items can be searched with a product.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof Produto) {
            // A null code makes the product unequal to everything, itself included.
            return this.getCodigo() != null && this.getCodigo().equals(((Produto) obj).getCodigo());
        } else if(obj instanceof ItemPedido) {
            return this.getCodigo() != null && this.getCodigo().equals(((ItemPedido) obj).getCodigoProduto());
        } else {
            return false;
        }
    }

    public String getBelongsToOrder() {
        return belondsToOrder;
    }

    public int getBloqueiaSemEstoque() {
        return bloqueiaSemEstoque;
    }

    public String getCla() {
        return cla;
    }

    public String getClaEmb() {
        return claEmb;
    }

    public String getCodComissao() {
        return codComissao;
    }

    public String getCodSubGrupo() {
        return codSubGrupo;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getCodigoCest() {
        return codigoCest;
    }

    public String getCodigoEmpresa() {
        return codigoEmpresa;
    }

    public String getCodigoFornecedor() {
        return codigoFornecedor;
    }

    public String getCodigoGrupo() {
        return codigoGrupo;
    }

    public String getCodigoMarca() {
        return codigoMarca;
    }

    public CondicaoPagamento getCondPgtoItem() {
        return condPgtoItem;
    }

    public double getContribuicaoIdeal() {
        return contribuicaoIdeal;
    }

    public double getContribuicaoMinima() {
        return contribuicaoMinima;
    }

    public String getCor() {
        return cor;
    }

    public String getCorLegendaNormal() {
        return corLegendaNormal;
    }

    public Double getCustoInformativo() {
        return custoInformativo;
    }

    public String getDataSuspensaoFinal() {
        return dataSuspensaoFinal;
    }

    public String getDataSuspensaoInicial() {
        return dataSuspensaoInicial;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getDescricaoLonga() {
        return descricaoLonga;
    }

    public String getDesembuteIpi() {
        return desembuteIpi;
    }

    public double getDespesaOperacional() {
        return despesaOperacional;
    }

    public String getDtUltimaCompra() {
        return dtUltimaCompra;
    }

    public String getDun14() {
        return dun14;
    }

    public String getEan13() {
        return ean13;
    }

    public Embalagem getEmbalagem() {
        return embalagem;
    }

    public String getEmbalagens() {
        return embalagens;
    }

    public String getEmpresaFat() {
        return empresaFat;
    }

    public double getEstoqueMinimo() {
        return estoqueMinimo;
    }

    public String getFichaDeDados() {
        return fichaDeDados;
    }

    public String getFlagValorFixo() {
        return flagValorFixo;
    }

    public Integer getGiro() {
        return giro;
    }

    public Integer getGiroCidade() {
        return giroCidade;
    }

    public long getId() {
        return id;
    }

    public double getIpi() {
        return ipi;
    }

    public String getLinha() {
        return linha;
    }

    public String getLink() {
        return link;
    }

    /**
     * Splits on either "," or ";" in one pass, e.g. "30,60;90" gives ["30", "60", "90"]; pieces
     * are not trimmed, so "30, 60" yields " 60" with its leading space.
     */
    public List<String> getListPrazosPermitidos() {
        List<String> prazos = new ArrayList<String>();
        if(!Utils.isNullOrEmpty(prazosPermitidos)) {
            // alguns prazos sao separados por virgula, outros por
            // ponto e virgula.
            String[] strings = prazosPermitidos.split("[,]|[;]");
            prazos.addAll(Arrays.asList(strings));
        }
        return prazos;
    }

    /**
     * Parses on every call, so callers that loop should keep the returned list rather than call
     * this repeatedly.
     */
    public List<Embalagem> getListaEmbalagens() {
        return Embalagem.from(embalagens);
    }

    /**
     * Highest of the two list prices and the two mix prices, e.g. 10, 12, 9 and 0 give 12.
     */
    public double getMaiorValor() {
        return Math.max(Math.max(precoMixEmb1, precoMixEmb2), Math.max(precoLista, precoEmbalagem));
    }

    /**
     * Reduces the same four prices pairwise through `MathUtil.minorPositive`: first the two mix
     * prices, then the list and packaging prices, then the two partial results.
     */
    public double getMenorValor() {
        return MathUtil.minorPositive(MathUtil.minorPositive(precoMixEmb1, precoMixEmb2),
                MathUtil.minorPositive(precoLista, precoEmbalagem));
    }

    public double getMkpMinimo() {
        return mkpMinimo;
    }

    public String getNcm() {
        return ncm;
    }

    public String getObservacao() {
        return observacao;
    }

    public double getPercComissao() {
        return percComissao;
    }

    public double getPercSuframa() {
        return percSuframa;
    }

    public double getPesoBruto() {
        return pesoBruto;
    }

    public double getPesoLiquido() {
        return pesoLiquido;
    }

    public String getPrazosPermitidos() {
        return prazosPermitidos;
    }

    public PrecoProduto getPreco() {
        return preco;
    }

    public double getPrecoCusto() {
        return precoCusto;
    }

    public double getPrecoEmbalagem() {
        return precoEmbalagem;
    }

    public double getPrecoLista() {
        return precoLista;
    }

    public double getPrecoMinimo() {
        return precoMinimo;
    }

    public double getPrecoMix() {
        return precoMix;
    }

    public double getPrecoMixEmb1() {
        return precoMixEmb1;
    }

    public double getPrecoMixEmb2() {
        return precoMixEmb2;
    }

    /**
     * Returns the first row matching both table and unit, or null when none matches or `precos` is
     * null.
     */
    public PrecoProduto getPrecoObjeto(String codigoTabela, String unidade) {
        PrecoProduto preco = null;
        if (precos != null) {
            for (PrecoProduto precoItem : precos) {
                // `codigoTabela` and `unidade` are the arguments of `equals`, so a row with a null
                // table or unit throws here rather than being skipped.
                if (precoItem.getTabela().equals(codigoTabela) && precoItem.getUnidadeVenda().equals(unidade)) {
                        preco = precoItem;
                        break;
                }
            }
        }
        return preco;
    }

    public List<PrecoProduto> getPrecos() {
        return precos;
    }

    public double getQtdEmbalagem() {
        return qtdEmbalagem;
    }

    public Double getQtdEstoque() {
        return qtdEstoque;
    }

    public double getQtdMinimaVenda() {
        return qtdMinimaVenda;
    }

    public double getQtdMultiploVenda() {
        return qtdMultiploVenda;
    }

    public int getQtdSegrSelecao() {
        return qtdSegrSelecao;
    }

    public double getQuantidadeCortada() {
        return quantidadeCortada;
    }

    /**
     * Converts the current stock plus an extra quantity into units of the given packaging.
     * Example: stock 10, packaging quantity 6, `qnt` 2 gives 10 + 2 × 6 = 22; with more than one
     * packaging in `listaEmbDif` that becomes 22 / 6 ≈ 3.67 packages.
     */
    public double getQuantidadeEstoqueEmbalagem(List<Embalagem> listaEmbDif, Embalagem embalagem, double qnt) {
        double quantidadeEstoque = getQuantidadeEstoqueUniVenda();

        // `qnt` is scaled by the packaging quantity only when the packaging exists and its
        // quantity is positive; otherwise it is taken as already in base units.
        double qtdEst = embalagem != null && embalagem.getQuantidade() > 0 ? qnt * embalagem.getQuantidade() : qnt;

        // A negative extra quantity adds nothing, so stock is never lowered here.
        quantidadeEstoque += Math.max(0, qtdEst);

        // Dividing only when there are several packagings and this one holds more than one unit
        // leaves a single-packaging product's stock in base units.
        if(listaEmbDif != null && embalagem != null && listaEmbDif.size() > 1 && embalagem.getQuantidade() > 1) {
            quantidadeEstoque /= embalagem.getQuantidade();
        }

        return quantidadeEstoque;
    }

    /**
     * Delegates to `getQtdEstoque`, which boxes the primitive field, so the result is never null.
     */
    public double getQuantidadeEstoqueUniVenda() {
        return getQtdEstoque();
    }

    public Double getQuantidadeVendida() {
        return quantidadeVendida;
    }

    public Double getQuantidadeVendidaBairro() {
        return quantidadeVendidaBairro;
    }

    public Double getQuantidadeVendidaCidade() {
        return quantidadeVendidaCidade;
    }

    /**
     * Unlike the other sales counters, this one maps a missing value to 0 so callers can do
     * arithmetic directly.
     */
    public double getQuantidadeVendidaGeral() {
        return quantidadeVendidaGeral == null ? 0 : quantidadeVendidaGeral;
    }

    public Double getQuantidadeVendidaRamo() {
        return quantidadeVendidaRamo;
    }

    public String getRamosAtividade() {
        return ramosAtividade;
    }

    public String getRamosAtividadeExclusivo() {
        return ramosAtividadeExclusivo;
    }

    public String getReferencia() {
        return referencia;
    }

    public String getRetorno() {
        return retorno;
    }

    public double getRoyalties() {
        return royalties;
    }

    public String getSegmento() {
        return segmento;
    }

    public List<Segregacao> getSegregacoes() {
        return segregacoes;
    }

    public int getSitEstoque() {
        return sitEstoque;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Splits on comma, semicolon or pipe into a set, so repeated tags collapse, e.g. "a,b;a" gives
     * {a, b}; a null tag string yields an empty set.
     */
    public Set<String> getTags() {
        return tagList == null ? new HashSet<String>() : Sets.newHashSet(tagList.split("[,;|]"));
    }

    public String getTamanho() {
        return tamanho;
    }

    public String getTempoValidade() {
        return tempoValidade;
    }

    public String getTipoMedicamento() {
        return tipoMedicamento;
    }

    public String getTipoProduto() {
        return tipoProduto;
    }

    public int getTipoSegregacao() {
        return tipoSegregacao;
    }

    public String getTiposPedidosAutorizados() {
        return tiposPedidosAutorizados;
    }

    public String getTrocaProibida() {
        return trocaProibida;
    }

    public String getUnidProduto() {
        return unidProduto;
    }

    public String getUnidadeVendaPrecoLista() {
        return unidadeVendaPrecoLista;
    }

    public double getValorAquisicao() {
        return valorAquisicao;
    }

    public String getVolume() {
        return volume;
    }

    public boolean hasEstoqueFuturo() {
        return hasEstoqueFuturo;
    }

    /**
     * A product has a price for a table and unit only when the first matching row holds a positive
     * price.
     */
    public boolean hasPreco(String codigoTabela, String unidade) {
        if (precos != null) {
            for(PrecoProduto preco : precos) {
                // apenas o primeiro preco da tabela e unidade e considerado
                if(preco.getTabela().equals(codigoTabela) && preco.getUnidadeVenda().equals(unidade)) {
                    // Returning here means a later duplicate row for the same table and unit is
                    // never looked at, even if the first one is zero.
                    return preco.getPreco() > 0;
                }
            }
        }
        return false;
    }

    /**
     * A mix price counts only when it is set and differs from the plain list price, e.g. list
     * price 10 and mix 10 give false.
     */
    public boolean hasPrecoMixEmb1() {
        return precoMixEmb1 > 0 && precoMixEmb1 != precoLista;
    }

    /**
     * Same rule as above, but compared with the packaging price instead of the list price.
     */
    public boolean hasPrecoMixEmb2() {
        return precoMixEmb2 > 0 && precoMixEmb2 != precoEmbalagem;
    }

    /**
     * Calls `isEmpty` on `precos` without a null check, unlike `getPrecoObjeto` and `hasPreco`.
     */
    public boolean hasPrecos() {
        return !precos.isEmpty();
    }

    /**
     * True for any value other than `NAO_TEM_REGRA`, including codes that match none of the
     * `Param` rule constants.
     */
    public boolean hasRegraEstoque() {
        return bloqueiaSemEstoque != NAO_TEM_REGRA;
    }

    public boolean hasSegregacao() {
        return hasSegregacao;
    }

    /**
     * Hashes only the code, matching `equals` for product-to-product comparisons so products
     * behave as keys in hash sets and maps.
     */
    @Override
    public int hashCode() {
        return Objects.hash(codigo);
    }

    /**
     * These three predicates are meaningful only when `hasRegraEstoque` is true;
     * `validaQuantidadeEstoque` always checks that first.
     */
    public boolean isBloqueiaEstoqueMinimo() {
        return bloqueiaSemEstoque == Param.BLOQUEIA_ESTOQUE_MINIMO;
    }

    public boolean isBloqueiaSemEstoque() {
        return bloqueiaSemEstoque == Param.BLOQUEIA_SEM_ESTOQUE;
    }

    /**
     * The flag must hold exactly "S"; any other text, including lowercase, counts as false.
     */
    public boolean isConsideraValorContribuicaoMinZero() {
        return consideraValorContribuicaoMinZero.equals("S");
    }

    public boolean isConsideraValorIdealContribuicaoZero() {
        return consideraValorIdealContribuicaoZero.equals("S");
    }

    /**
     * Written with the literal first, so a null flag simply gives false.
     */
    public boolean isFinanceiroIsento() {
        return "S".equals(flagValorFixo);
    }

    public boolean isGuaList() {
        return isGuaList;
    }

    public boolean isItemGuaraniChecked() {
        return itemGuaraniChecked;
    }

    public boolean isMedSivisaUnlocked() {
        return medSivisaUnlocked;
    }

    /**
     * Any non-empty medicine type marks the product as a medicine, whatever its value.
     */
    public boolean isMedicamento() {
        return !StringUtils.isNullOrEmpty(tipoMedicamento);
    }

    public boolean isMedicamentoUnlocked() {
        return medicamentoUnlocked;
    }

    /**
     * Both dates are required; if either is missing the product is never treated as suspended, and
     * the range test itself is left to `DataUtil.isInPeriod`.
     */
    public boolean isNoPeriodoDeSuspensao() {
        if (StringUtils.isNullOrEmpty(dataSuspensaoInicial) || StringUtils.isNullOrEmpty(dataSuspensaoFinal)) {
            return false;
        } else {
            return DataUtil.isInPeriod(dataSuspensaoInicial, dataSuspensaoFinal);
        }
    }

    /**
     * Codes 2 and 4 make segregation mandatory here, while `isSegregacao` also accepts 1 and 3.
     */
    public boolean isObrigaSegregacao() {
        return tipoSegregacao == SEGREGACAO_OBRIGA_SEGREGACAO
                || tipoSegregacao == SEGREGACAO_POSSUI_SEGREGACAO;
    }

    public boolean isPermiteDigitacao() {
        return bloqueiaSemEstoque == Param.PERMITE_DIGITACAO;
    }

    /**
     * Plain stock check. The stock is converted by `getQuantidadeEstoqueEmbalagem`, and the method
     * throws when that figure is below `totalItens`; it returns normally otherwise.
     */
    public void isPossuiEstoque(double totalItens, List<Embalagem> listaEmbDif, Embalagem embalagem, double qtd, boolean estoqueIns, boolean conIns)
            throws ItemPedidoException.EstoqueException.EstoqueUltrapassadoException {
        double qntEstoque = getQuantidadeEstoqueEmbalagem(listaEmbDif, embalagem, qtd);

        // With `conIns` true, a shortfall always throws, whatever `estoqueIns` says.
        if(qntEstoque < totalItens && conIns) {
            throw new ItemPedidoException.EstoqueException.EstoqueUltrapassadoException(new Object[]{qntEstoque, estoqueMinimo, totalItens});
        }


        // With `conIns` false, a shortfall is tolerated only when `estoqueIns` is true. The
        // exception carries stock, minimum stock and requested total, in that order.
        if(qntEstoque < totalItens && !estoqueIns) {
            throw new ItemPedidoException.EstoqueException.EstoqueUltrapassadoException(new Object[]{qntEstoque, estoqueMinimo, totalItens});
        }
    }

    /**
     * Minimum-stock check. It throws when the stock left after the order, scaled back by the
     * packaging quantity, falls below `estoqueMinimo`. `embalagem` must be non-null because its
     * quantity is read directly.
     */
    public void isPossuiEstoqueMinimo(double totalItens, List<Embalagem> listaEmbDif, Embalagem embalagem, double qtd, boolean estoqueIns, boolean conIns)
            throws ItemPedidoException.EstoqueException.EstoqueMinimoUltrapassadoException {
        double estoque = getQuantidadeEstoqueEmbalagem(listaEmbDif, embalagem, qtd);

        // Equals (stock − total) × packaging quantity. Example: stock 20, total 5, quantity 12
        // gives 180; with `estoqueMinimo` 200 the check fails.
        double resultado = (estoque * embalagem.getQuantidade()) - (totalItens * embalagem.getQuantidade());

        // The `conIns` and `estoqueIns` flags act the same way as in `isPossuiEstoque`.
        if(resultado < estoqueMinimo && conIns) {
            throw new ItemPedidoException.EstoqueException.EstoqueMinimoUltrapassadoException(new Object[]{estoque, estoqueMinimo, totalItens});
        }

        if(resultado < estoqueMinimo && !estoqueIns) {
            throw new ItemPedidoException.EstoqueException.EstoqueMinimoUltrapassadoException(new Object[]{estoque, estoqueMinimo, totalItens});
        }
    }

    /**
     * Any segregation code except 0 (none) and 5 (observation required) counts as segregation.
     */
    public boolean isSegregacao() {
        return tipoSegregacao == SEGREGACAO_OBRIGA_SEGREGACAO
                || tipoSegregacao == SEGREGACAO_POSSUI_SEGREGACAO
                || tipoSegregacao == SEGREGACAO_POSSUI_OBSERVACAO
                || tipoSegregacao == SEGREGACAO_CAIXA_SUPERMERCADO;
    }

    public boolean isSegregacaoCaixaSupermercado() {
        return tipoSegregacao == SEGREGACAO_CAIXA_SUPERMERCADO;
    }

    /**
     * Codes 1 and 5 both mean the item carries an observation; only 5 appears here and not in
     * `isSegregacao`.
     */
    public boolean isSegregacaoObservacao() {
        return tipoSegregacao == SEGREGACAO_POSSUI_OBSERVACAO
               || tipoSegregacao == SEGREGACAO_OBRIGA_OBSERVACAO;

    }

    /**
     * Null-safe: a missing flag means exchange is allowed.
     */
    public boolean isTrocaProibida() {
        return "S".equals(trocaProibida);
    }

    public void setBelongsToOrder(String belongsToOrder) {
        this.belondsToOrder = belongsToOrder;
    }

    public void setBloqueiaSemEstoque(int bloqueiaSemEstoque) {
        this.bloqueiaSemEstoque = bloqueiaSemEstoque;
    }

    public void setCla(String cla) {
        this.cla = cla;
    }

    public void setClaEmb(String claEmb) {
        this.claEmb = claEmb;
    }

    public void setCodComissao(String codComissao) {
        this.codComissao = codComissao;
    }

    public void setCodSubGrupo(String codSubGrupo) {
        this.codSubGrupo = codSubGrupo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setCodigoCest(String codigoCest) {
        this.codigoCest = codigoCest;
    }

    public void setCodigoEmpresa(String codigoEmpresa) {
        this.codigoEmpresa = codigoEmpresa;
    }

    public void setCodigoFornecedor(String codigoFornecedor) {
        this.codigoFornecedor = codigoFornecedor;
    }

    public void setCodigoGrupo(String codigoGrupo) {
        this.codigoGrupo = codigoGrupo;
    }

    public void setCodigoMarca(String codigoMarca) {
        this.codigoMarca = codigoMarca;
    }

    public void setCondPgtoItem(CondicaoPagamento condPgtoItem) {
        this.condPgtoItem = condPgtoItem;
    }

    public void setConsideraValorContribuicaoMinZero(String consideraValorContribuicaoMinZero) {
        this.consideraValorContribuicaoMinZero = consideraValorContribuicaoMinZero;
    }

    public void setConsideraValorIdealContribuicaoZero(String consideraValorIdealContribuicaoZero) {
        this.consideraValorIdealContribuicaoZero = consideraValorIdealContribuicaoZero;
    }

    public void setContribuicaoIdeal(double contribuicaoIdeal) {
        this.contribuicaoIdeal = contribuicaoIdeal;
    }

    public void setContribuicaoMinima(double contribuicaoMinima) {
        this.contribuicaoMinima = contribuicaoMinima;
    }

    public void setCor(String cor) {
        this.cor = cor;
    }

    public void setCorLegendaNormal(String corLegendaNormal) {
        this.corLegendaNormal = corLegendaNormal;
    }

    public void setCustoInformativo(Double custoInformativo) {
        this.custoInformativo = custoInformativo;
    }

    public void setDataSuspensaoFinal(String dataSuspensaoFinal) {
        this.dataSuspensaoFinal = dataSuspensaoFinal;
    }

    public void setDataSuspensaoInicial(String dataSuspensaoInicial) {
        this.dataSuspensaoInicial = dataSuspensaoInicial;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setDescricaoLonga(String descricaoLonga) {
        this.descricaoLonga = descricaoLonga;
    }

    public void setDesembuteIpi(String desembuteIpi) {
        this.desembuteIpi = desembuteIpi;
    }

    public void setDespesaOperacional(double despesaOperacional) {
        this.despesaOperacional = despesaOperacional;
    }

    public void setDtUltimaCompra(String dtUltimaCompra) {
        this.dtUltimaCompra = dtUltimaCompra;
    }

    public void setDun14(String dun14) {
        this.dun14 = dun14;
    }

    public void setEan13(String ean13) {
        this.ean13 = ean13;
    }

    public void setEmbalagem(Embalagem embalagem) {
        this.embalagem = embalagem;
    }

    public void setEmbalagens(String embalagens) {
        this.embalagens = embalagens;
    }

    public void setEmpresaFat(String empresaFat) {
        this.empresaFat = empresaFat;
    }

    public void setEstoqueMinimo(double estoqueMinimo) {
        this.estoqueMinimo = estoqueMinimo;
    }

    public void setFichaDeDados(String fichaDeDados) {
        this.fichaDeDados = fichaDeDados;
    }

    public void setFlagValorFixo(String flagValorFixo) {
        this.flagValorFixo = flagValorFixo;
    }

    public void setGiro(Integer giro) {
        this.giro = giro;
    }

    public void setGiroCidade(Integer giroCidade) {
        this.giroCidade = giroCidade;
    }

    public void setGuaList(boolean isGuaList) {
        this.isGuaList = isGuaList;
    }

    public void setHasEstoqueFuturo(boolean hasEstoqueFuturo) {
        this.hasEstoqueFuturo = hasEstoqueFuturo;
    }

    public void setHasSegregacao(boolean hasSegregacao) {
        this.hasSegregacao = hasSegregacao;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIpi(double ipi) {
        this.ipi = ipi;
    }

    public void setItemGuaraniChecked(boolean itemGuaraniChecked) {
        this.itemGuaraniChecked = itemGuaraniChecked;
    }

    public void setLinha(String linha) {
        this.linha = linha;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMedSivisaUnlocked(boolean medSivisaUnlocked) {
        this.medSivisaUnlocked = medSivisaUnlocked;
    }

    public void setMedicamentoUnlocked(boolean medicamentoUnlocked) {
        this.medicamentoUnlocked = medicamentoUnlocked;
    }

    public void setMkpMinimo(double mkpMinimo) {
        this.mkpMinimo = mkpMinimo;
    }

    public void setNcm(String ncm) {
        this.ncm = ncm;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public void setPercComissao(double percComissao) {
        this.percComissao = percComissao;
    }

    public void setPercSuframa(double percSuframa) {
        this.percSuframa = percSuframa;
    }

    public void setPesoBruto(double pesoBruto) {
        this.pesoBruto = pesoBruto;
    }

    public void setPesoLiquido(double pesoLiquido) {
        this.pesoLiquido = pesoLiquido;
    }

    public void setPrazosPermitidos(String prazosPermitidos) {
        this.prazosPermitidos = prazosPermitidos;
    }

    public void setPreco(PrecoProduto preco) {
        this.preco = preco;
    }

    public void setPrecoCusto(double precoCusto) {
        this.precoCusto = precoCusto;
    }

    public void setPrecoEmbalagem(double precoEmbalagem) {
        this.precoEmbalagem = precoEmbalagem;
    }

    public void setPrecoLista(double precoLista) {
        this.precoLista = precoLista;
    }

    public void setPrecoMinimo(double precoMinimo) {
        this.precoMinimo = precoMinimo;
    }

    public void setPrecoMix(double precoMix) {
        this.precoMix = precoMix;
    }

    public void setPrecoMixEmb1(double precoMixEmb1) {
        this.precoMixEmb1 = precoMixEmb1;
    }

    public void setPrecoMixEmb2(double precoMixEmb2) {
        this.precoMixEmb2 = precoMixEmb2;
    }

    public void setPrecos(List<PrecoProduto> precos) {
        this.precos = precos;
    }

    public void setQtdEmbalagem(double qtdEmbalagem) {
        this.qtdEmbalagem = qtdEmbalagem;
    }

    public void setQtdEstoque(Double qtdEstoque) {
        this.qtdEstoque = qtdEstoque;
    }

    public void setQtdMinimaVenda(double qtdMinimaVenda) {
        this.qtdMinimaVenda = qtdMinimaVenda;
    }

    public void setQtdMultiploVenda(double qtdMultiploVenda) {
        this.qtdMultiploVenda = qtdMultiploVenda;
    }

    public void setQtdSegrSelecao(int qtdSegrSelecao) {
        this.qtdSegrSelecao = qtdSegrSelecao;
    }

    public void setQuantidadeCortada(double quantidadeCortada) {
        this.quantidadeCortada = quantidadeCortada;
    }

    public void setQuantidadeVendida(Double quantidadeVendida) {
        this.quantidadeVendida = quantidadeVendida;
    }

    public void setQuantidadeVendidaBairro(Double quantidadeVendidaBairro) {
        this.quantidadeVendidaBairro = quantidadeVendidaBairro;
    }

    public void setQuantidadeVendidaCidade(Double quantidadeVendidaCidade) {
        this.quantidadeVendidaCidade = quantidadeVendidaCidade;
    }

    public void setQuantidadeVendidaGeral(double quantidadeVendidaGeral) {
        this.quantidadeVendidaGeral = quantidadeVendidaGeral;
    }

    public void setQuantidadeVendidaRamo(Double quantidadeVendidaRamo) {
        this.quantidadeVendidaRamo = quantidadeVendidaRamo;
    }

    public void setRamosAtividade(String ramosAtividade) {
        this.ramosAtividade = ramosAtividade;
    }

    public void setRamosAtividadeExclusivo(String ramosAtividadeExclusivo) {
        this.ramosAtividadeExclusivo = ramosAtividadeExclusivo;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public void setRetorno(String retorno) {
        this.retorno = retorno;
    }

    public void setRoyalties(double royalties) {
        this.royalties = royalties;
    }

    public void setSegmento(String segmento) {
        this.segmento = segmento;
    }

    public void setSegregacoes(List<Segregacao> segregacoes) {
        this.segregacoes = segregacoes;
    }

    public void setSitEstoque(int sitEstoque) {
        this.sitEstoque = sitEstoque;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTagList(String tagList) {
        this.tagList = tagList;
    }

    public void setTamanho(String tamanho) {
        this.tamanho = tamanho;
    }

    public void setTempoValidade(String tempoValidade) {
        this.tempoValidade = tempoValidade;
    }

    public void setTipoMedicamento(String tipoMedicamento) {
        this.tipoMedicamento = tipoMedicamento;
    }

    public void setTipoProduto(String tipoProduto) {
        this.tipoProduto = tipoProduto;
    }

    public void setTipoSegregacao(int tipoSegregacao) {
        this.tipoSegregacao = tipoSegregacao;
    }

    public void setTiposPedidosAutorizados(String tiposPedidosAutorizados) {
        this.tiposPedidosAutorizados = tiposPedidosAutorizados;
    }

    public void setTrocaProibida(String trocaProibida) {
        this.trocaProibida = trocaProibida;
    }

    public void setUnidProduto(String unidProduto) {
        this.unidProduto = unidProduto;
    }

    public void setUnidadeVendaPrecoLista(String unidPrecoLista) {
        this.unidadeVendaPrecoLista = unidPrecoLista;
    }

    public void setValorAquisicao(double valorAquisicao) {
        this.valorAquisicao = valorAquisicao;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }


    /**
     * Builds a company-qualified key, e.g. company "1" and code "100" give "1:100"; a null part is
     * rendered as "null" by string concatenation.
     */
    public String toCode() {
        return codigoEmpresa + ":" + codigo;
    }

    /**
     * Shows at most the first eight characters of the description, e.g. "PARAFUSO SEXTAVADO"
     * becomes "PARAFUSO"; the description must be non-null.
     */
    @Override
    public String toString() {
        return descricao.substring(0, Math.min(8, descricao.length()));
    }

    /**
     * Any term is accepted when the product lists none; otherwise the term must match one of the
     * split entries exactly, untrimmed.
     */
    public boolean validaPrazoPermitido(String prazo) {
        // `getListPrazosPermitidos` never returns null, and each call here splits the string
        // again.
        if(getListPrazosPermitidos() != null && !getListPrazosPermitidos().isEmpty()) {
            return getListPrazosPermitidos().contains(prazo);
        } else {
            return true;
        }
    }

    /**
     * Validates an order quantity against stock. A non-positive total is always rejected first.
     * After that, the product's own rule, when present, decides which check runs; without one the
     * global `Param` flags decide. If no rule matches, the quantity passes unchecked.
     */
    public void validaQuantidadeEstoque(double totalQnt, List<Embalagem> listEmbDif, Embalagem embalagem, double qntOriginal,
                                        double qnt, boolean estoqueIns, boolean conIns) throws ItemPedidoException.EstoqueException.EstoqueMinimoUltrapassadoException,
            ItemPedidoException.EstoqueException.EstoqueUltrapassadoException, ItemPedidoException.QuantidadeInvalidaException {
        // Runs before any stock rule, so zero or negative totals fail even for products that allow
        // free entry.
        if(totalQnt <= 0) {
            throw new ItemPedidoException.QuantidadeInvalidaException();
        }

        // Free-entry case: either the product explicitly allows typing any quantity, or it has no
        // rule and the global setting does not block on stock.
        if((this.hasRegraEstoque() && this.isPermiteDigitacao())
                || (!this.hasRegraEstoque() && Param.getParam().isNaoBloqueiaEstoque())) {
            return;
        } else if((this.hasRegraEstoque() && this.isBloqueiaSemEstoque())
                || (!this.hasRegraEstoque() && Param.getParam().isBloqueiaSemEstoque())) {

            // `qnt` is the extra quantity converted by packaging inside the check, and `totalQnt`
            // is what is compared against the resulting stock.
            this.isPossuiEstoque(totalQnt, listEmbDif, embalagem, qnt, estoqueIns, conIns);

        } else if((this.hasRegraEstoque() && this.isBloqueiaEstoqueMinimo())
                || (!this.hasRegraEstoque() && Param.getParam().isBloqueiaEstoqueMinimo())) {
            // Only one of the three branches runs, so a product under the minimum-stock rule is
            // not also checked against plain stock.
            this.isPossuiEstoqueMinimo(totalQnt, listEmbDif, embalagem, qnt, estoqueIns, conIns);
        }
    }

    /**
     * A null order type is never authorised, even though an empty authorisation list would
     * otherwise allow every code.
     */
    public boolean verificaTipoPedidoAutorizado(TipoPedido tipoPedido) {
        if(tipoPedido != null) {
            return verificaTipoPedidoAutorizado(tipoPedido.getCodigo());
        }

        return false;
    }

    /**
     * Returns true when no restriction is configured; otherwise the code must appear in the
     * comma-separated list.
     */
    public boolean verificaTipoPedidoAutorizado(String codigo) {
        if (!(tiposPedidosAutorizados == null || tiposPedidosAutorizados.length() == 0)) {
            List<String> tiposAutorizados = new ArrayList();
            // All whitespace is removed before splitting, so "01, 02" becomes ["01", "02"]; "02"
            // then matches while "03" does not.
            String[] splitTipos = tiposPedidosAutorizados.replaceAll( "\\s", "" ).split(",");
            tiposAutorizados.addAll(Arrays.asList(splitTipos));
            // `contains` uses `equals`, so comparison is exact and case-sensitive, and a null code
            // never matches.
            if (tiposAutorizados.contains(codigo)) {
                return true;
            } else {
                return false;
            }

        }

        // Reached only when `tiposPedidosAutorizados` is null or empty.
        return true;
    }

    /**
     * No file descriptors are written, so the contents mask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in a fixed order that the `Parcel` constructor reads back position by
     * position; any field added, removed or reordered here must change there at the same place, or
     * all later fields are read shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // `writeValue` writes a type tag before the value, which lets a null `Double` or `Integer`
        // survive the trip; the primitives use the fixed-width writers.
        dest.writeValue(this.quantidadeVendida);
        dest.writeLong(this.id);
        dest.writeString(this.codigo);
        dest.writeString(this.codigoEmpresa);
        dest.writeString(this.codigoMarca);
        dest.writeParcelable(this.condPgtoItem, flags);
        dest.writeString(this.descricao);
        dest.writeString(this.status);
        dest.writeString(this.dun14);
        dest.writeString(this.ean13);
        dest.writeDouble(this.pesoBruto);
        dest.writeDouble(this.pesoLiquido);
        dest.writeDouble(this.qtdEmbalagem);
        dest.writeString(this.volume);
        dest.writeString(this.observacao);
        dest.writeString(this.unidProduto);
        dest.writeString(this.tempoValidade);
        dest.writeDouble(this.percComissao);
        dest.writeString(this.flagValorFixo);
        dest.writeDouble(this.qtdMinimaVenda);
        dest.writeDouble(this.qtdMultiploVenda);
        dest.writeDouble(this.precoCusto);
        dest.writeString(this.referencia);
        dest.writeString(this.codigoFornecedor);
        dest.writeString(this.codigoGrupo);
        dest.writeString(this.embalagens);
        dest.writeInt(this.sitEstoque);
        dest.writeDouble(this.ipi);
        dest.writeDouble(this.mkpMinimo);
        dest.writeString(this.ramosAtividade);
        dest.writeString(this.segmento);
        dest.writeString(this.linha);
        dest.writeString(this.ncm);
        dest.writeInt(this.tipoSegregacao);
        dest.writeString(this.empresaFat);
        dest.writeDouble(this.estoqueMinimo);
        // `qtdEstoque` is a primitive double, so `writeDouble` suffices here even though its
        // getter and setter use `Double`.
        dest.writeDouble(this.qtdEstoque);
        // Typed lists are written with their element count, and each element through its own
        // `writeToParcel`.
        dest.writeTypedList(this.precos);
        dest.writeTypedList(this.segregacoes);
        dest.writeString(this.corLegendaNormal);
        dest.writeString(this.tiposPedidosAutorizados);
        dest.writeString(this.dtUltimaCompra);
        dest.writeDouble(this.precoLista);
        dest.writeDouble(this.precoEmbalagem);
        dest.writeDouble(this.precoMix);
        dest.writeDouble(this.precoMixEmb1);
        dest.writeDouble(this.precoMixEmb2);
        dest.writeString(this.unidadeVendaPrecoLista);
        dest.writeString(this.desembuteIpi);
        dest.writeString(this.codSubGrupo);
        dest.writeDouble(this.quantidadeCortada);
        dest.writeValue(this.quantidadeVendidaCidade);
        dest.writeValue(this.quantidadeVendidaRamo);
        dest.writeValue(this.quantidadeVendidaBairro);
        dest.writeValue(this.quantidadeVendidaGeral);
        dest.writeString(this.trocaProibida);
        dest.writeValue(this.giro);
        dest.writeValue(this.giroCidade);
        dest.writeString(this.retorno);
        dest.writeDouble(this.despesaOperacional);
        dest.writeDouble(this.contribuicaoMinima);
        dest.writeDouble(this.contribuicaoIdeal);
        dest.writeDouble(this.valorAquisicao);
        dest.writeString(this.descricaoLonga);
        dest.writeString(this.fichaDeDados);
        dest.writeString(this.cla);
        dest.writeString(this.tagList);
        dest.writeString(this.codigoCest);
        dest.writeValue(this.custoInformativo);
        // Booleans have no dedicated writer here, so each is stored as a byte, 1 or 0.
        dest.writeByte(hasSegregacao ? (byte) 1 : (byte) 0);
        dest.writeByte(hasEstoqueFuturo ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.embalagem, flags);
        dest.writeParcelable(this.preco, flags);
        dest.writeString(this.prazosPermitidos);
        dest.writeString(this.cor);
        dest.writeString(this.tamanho);
        dest.writeInt(this.bloqueiaSemEstoque);
        dest.writeString(this.dataSuspensaoInicial);
        dest.writeString(this.dataSuspensaoFinal);
        dest.writeInt(this.qtdSegrSelecao);
        dest.writeByte(itemGuaraniChecked ? (byte) 1 : (byte) 0);
        dest.writeString(this.ramosAtividadeExclusivo);
        dest.writeString(this.tipoMedicamento);
        dest.writeByte(medicamentoUnlocked ? (byte) 1 : (byte) 0);
        dest.writeByte(medSivisaUnlocked ? (byte) 1 : (byte) 0);
        dest.writeString(this.claEmb);
        dest.writeDouble(this.precoMinimo);
        dest.writeByte(isGuaList ? (byte) 1 : (byte) 0);
        dest.writeString(this.codComissao);
        dest.writeString(this.consideraValorIdealContribuicaoZero);
        dest.writeString(this.consideraValorContribuicaoMinZero);
        dest.writeDouble(this.percSuframa);
        dest.writeString(this.belondsToOrder);
        dest.writeString(this.tipoProduto);
        dest.writeDouble(this.royalties);
    }

    /**
     * Mirror of `writeToParcel`; the read sequence must match the write sequence exactly, since a
     * parcel has no field names.
     */
    protected Produto(Parcel in) {
        // `readValue` with the class loader restores the boxed value or null, matching the
        // `writeValue` call for the same field.
        this.quantidadeVendida = (Double) in.readValue(Double.class.getClassLoader());
        this.id = in.readLong();
        this.codigo = in.readString();
        this.codigoEmpresa = in.readString();
        this.codigoMarca = in.readString();
        this.condPgtoItem = in.readParcelable(CondicaoPagamento.class.getClassLoader());
        this.descricao = in.readString();
        this.status = in.readString();
        this.dun14 = in.readString();
        this.ean13 = in.readString();
        this.pesoBruto = in.readDouble();
        this.pesoLiquido = in.readDouble();
        this.qtdEmbalagem = in.readDouble();
        this.volume = in.readString();
        this.observacao = in.readString();
        this.unidProduto = in.readString();
        this.tempoValidade = in.readString();
        this.percComissao = in.readDouble();
        this.flagValorFixo = in.readString();
        this.qtdMinimaVenda = in.readDouble();
        this.qtdMultiploVenda = in.readDouble();
        this.precoCusto = in.readDouble();
        this.referencia = in.readString();
        this.codigoFornecedor = in.readString();
        this.codigoGrupo = in.readString();
        this.embalagens = in.readString();
        this.sitEstoque = in.readInt();
        this.ipi = in.readDouble();
        this.mkpMinimo = in.readDouble();
        this.ramosAtividade = in.readString();
        this.segmento = in.readString();
        this.linha = in.readString();
        this.ncm = in.readString();
        this.tipoSegregacao = in.readInt();
        this.empresaFat = in.readString();
        this.estoqueMinimo = in.readDouble();
        this.qtdEstoque = in.readDouble();
        // Rebuilds the lists through each element type's `CREATOR`, replacing the empty lists the
        // public constructor would create.
        this.precos = in.createTypedArrayList(PrecoProduto.CREATOR);
        this.segregacoes = in.createTypedArrayList(Segregacao.CREATOR);
        this.corLegendaNormal = in.readString();
        this.tiposPedidosAutorizados = in.readString();
        this.dtUltimaCompra = in.readString();
        this.precoLista = in.readDouble();
        this.precoEmbalagem = in.readDouble();
        this.precoMix = in.readDouble();
        this.precoMixEmb1 = in.readDouble();
        this.precoMixEmb2 = in.readDouble();
        this.unidadeVendaPrecoLista = in.readString();
        this.desembuteIpi = in.readString();
        this.codSubGrupo = in.readString();
        this.quantidadeCortada = in.readDouble();
        this.quantidadeVendidaCidade = (Double) in.readValue(Double.class.getClassLoader());
        this.quantidadeVendidaRamo = (Double) in.readValue(Double.class.getClassLoader());
        this.quantidadeVendidaBairro = (Double) in.readValue(Double.class.getClassLoader());
        this.quantidadeVendidaGeral = (Double) in.readValue(Double.class.getClassLoader());
        this.trocaProibida = in.readString();
        this.giro = (Integer) in.readValue(Integer.class.getClassLoader());
        this.giroCidade = (Integer) in.readValue(Integer.class.getClassLoader());
        this.retorno = in.readString();
        this.despesaOperacional = in.readDouble();
        this.contribuicaoMinima = in.readDouble();
        this.contribuicaoIdeal = in.readDouble();
        this.valorAquisicao = in.readDouble();
        this.descricaoLonga = in.readString();
        this.fichaDeDados = in.readString();
        this.cla = in.readString();
        this.tagList = in.readString();
        this.codigoCest = in.readString();
        this.custoInformativo = (Double) in.readValue(Double.class.getClassLoader());
        // Any non-zero byte reads back as true, matching the 1/0 encoding used on write.
        this.hasSegregacao = in.readByte() != 0;
        this.hasEstoqueFuturo = in.readByte() != 0;
        this.embalagem = in.readParcelable(Embalagem.class.getClassLoader());
        this.preco = in.readParcelable(PrecoProduto.class.getClassLoader());
        this.prazosPermitidos = in.readString();
        this.cor = in.readString();
        this.tamanho = in.readString();
        this.bloqueiaSemEstoque = in.readInt();
        this.dataSuspensaoInicial = in.readString();
        this.dataSuspensaoFinal = in.readString();
        this.qtdSegrSelecao = in.readInt();
        this.itemGuaraniChecked = in.readByte() != 0;
        this.ramosAtividadeExclusivo = in.readString();
        this.tipoMedicamento = in.readString();
        this.medicamentoUnlocked = in.readByte() != 0;
        this.medSivisaUnlocked = in.readByte() != 0;
        this.claEmb = in.readString();
        this.precoMinimo = in.readDouble();
        this.isGuaList = in.readByte() != 0;
        this.codComissao = in.readString();
        this.consideraValorIdealContribuicaoZero = in.readString();
        this.consideraValorContribuicaoMinZero = in.readString();
        this.percSuframa = in.readDouble();
        this.belondsToOrder = in.readString();
        this.tipoProduto = in.readString();
        this.royalties = in.readDouble();
    }

    /**
     * Required by the `Parcelable` contract: Android calls `createFromParcel` to rebuild a product
     * and `newArray` to allocate arrays of them.
     */
    public static final Creator<Produto> CREATOR = new Creator<Produto>() {
        @Override
        public Produto createFromParcel(Parcel source) {
            return new Produto(source);
        }

        @Override
        public Produto[] newArray(int size) {
            return new Produto[size];
        }
    };

}
