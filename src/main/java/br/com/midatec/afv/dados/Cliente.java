/*
 * Holds a client's master data for an Android app: identification, three addresses, credit,
 * freight, tax and price-table settings. It is passed between components through an Android
 * Parcel. Derived getters resolve the billing and delivery addresses against the main one through
 * the "O MESMO" sentinel. Other methods pick a freight entry by type and company and split comma-
 * or semicolon-separated code lists. Several freight and validation checks read global settings
 * from Param when the client's own value is negative or when a feature is switched on.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.parametro.Param;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.StringUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Identity for equals and hashCode is codigoCliente alone. getId returns a form of cgccpf instead,
 * so the two identifiers are not interchangeable.
 */
public class Cliente implements Parcelable, IFrete {

    /**
     * Status codes stored in status. isNovo, isPreCliente, isExcluido and isStatus compare status
     * against these values, and only isNovo and isPreCliente tolerate a null status.
     */
    public static final String SEMI_ATIVO = "S";
    public static final String PRE_CLIENTE = "P";
    public static final String ATIVO = "A";
    public static final String INATIVO = "I";
    public static final String NOVO = "N";
    public static final String CLIENTE_STATUS_EXCLUIDO = "E";

    /**
     * Values for pessoa. isFisica and isPessoaFisica compare against FISICA. isClienteIncompleto
     * uses JURIDICA to decide whether the fantasy name is required and which label the document
     * field gets.
     */
    public static final String JURIDICA = "J";
    public static final String FISICA = "F";

    /**
     * Codes held in tratarLimiteCred and tratarLimiteCredBonif. Each avisa, bloqueia and solicita
     * predicate tests exactly one code, so the default int value 0 makes all of them false.
     */
    public static final int LIMITECREDITO_NAO_TRATAR = 0;
    public static final int LIMITECREDITO_AVISA = 1;
    public static final int LIMITECREDITO_BLOQUEIA = 2;
    public static final int LIMITECREDITO_SOLICITA_SENHA = 3;
    public static final int LIMITECREDITO_SOLICITA_DOCUMENTO = 4;

    /**
     * Codes stored in bloqueado. isBloqueado tests S, isAvisoBloqueio tests A and isSenhaBloqueio
     * tests P, while N, set by the no-argument constructor, satisfies none of them.
     */
    private static final String BLOQUEIA_CLIENTE_LIBERA_SENHA = "P";
    private static final String NAO_BLOQUEIA_CLIENTE = "N";
    private static final String AVISA_BLOQUEIO_CLIENTE = "A";
    private static final String BLOQUEIA_CLIENTE = "S";

    public static final int PRAZO_INICIAL_MEDIO_SEM_LIMITE = 999;
    /**
     * Compared with altFidelidade by isRestringeClienteFidelidade.
     */
    private static String N = "N";

    /**
     * Codes for regimeTributario. Only REGIME_SIMPLES_NACIONAL is checked in this class, by
     * isSimplesNacional. The Regime enum below offers the same letters with display labels.
     */
    public static final String REGIME_SIMPLES_NACIONAL = "S";
    public static final String REGIME_LUCRO_REAL = "R";
    public static final String REGIME_LUCRO_PRESUMIDO = "P";

    /**
     * Maps the one-letter tax regime code to a display label, which both getId and toString
     * return.
     */
    public enum Regime {
        S {
            @Override
            public String getId() {
                return "Simples Nacional";
            }
        }, R {
            @Override
            public String getId() {
                return "Lucro Real";
            }
        }, P {
            @Override
            public String getId() {
                return "Lucro Presumido";
            }
        };

        public abstract String getId();

        /**
         * Matches case-insensitively by upper-casing the input, so "s" yields S. Null or any
         * unmatched code falls back to R instead of throwing.
         */
        public static Regime get(String name) {
            if (name != null) {
                for (Regime loop : Regime.values()) {
                    if (loop.name().equals(name.toUpperCase())) {
                        return loop;
                    }
                }
            }
			return R; // regime padrão
        }

        @Override
        public String toString() {
            return getId();
        }

    }

    /**
     * Values for tipoCalculoFrete. A negative stored value means the client has no setting of its
     * own, and the freight predicates then read Param.getParam().getTipoCalculoFrete(). The
     * field's default 0 equals TIPOFRETE_NAO_CALCULA.
     */
    public static final Integer TIPOFRETE_NAO_CALCULA = 0;
    public static final Integer TIPOFRETE_MANUAL = 1;
    public static final Integer TIPOFRETE_AUTOMATICO = 2;

    /**
     * Android looks up this public static CREATOR to rebuild instances. It delegates to the
     * protected Parcel constructor, which must read in the order writeToParcel writes.
     */
    public static final Creator<Cliente> CREATOR = new Creator<Cliente>() {
        public Cliente createFromParcel(Parcel source) {
            return new Cliente(source);
        }

        public Cliente[] newArray(int size) {
            return new Cliente[size];
        }
    };

    /**
     * Builds a 15-character digit string from the current time down to milliseconds. It uses
     * SimpleDateFormat in the default time zone, and two calls within the same millisecond return
     * the same string.
     */
    public static String generateId() {
        return new SimpleDateFormat("yyMMddHHmmssSSS").format(new Date());
    }

    private String codigoCliente;
    private String razaoSocial;
    private String cgccpf;

    private String inscricaoestadual;
    private String endereco;
    private String numero;
    private String complemento;
    private String bairro;
    /**
     * The three Municipio fields start as empty instances so that the String-based setMunicipio
     * overloads can mutate them without a null check. Replacing one with null through the
     * Municipio setter makes the matching String overload throw.
     */
    private Municipio municipio = new Municipio();
    private String telefone;
    private String fax;
    private String cep;
    private String status;
    private String nomeFantasia;
    private AgendaVisitas agendaVisitas;
    private String dataCadastro;
    private String codRegiao;
    private String condicaoEntrega;
    private String codigoRamo;
    private String codigoTabPreco;
    private String ultimaCompra;
    private String ultimaVisita;
    private String obsCredito;
    private String obsGeral;
    private String email;
    private int prazoMaximo;
    private String codigoFormaPgto;
    private String formasPagamentos;
    private double descFidelidade;
    private String altFidelidade;
    /**
     * Holds one of the bloqueio codes above. It has no initializer, so only the no-argument
     * constructor sets it to N. The Parcel constructor takes whatever value was written.
     */
    private String bloqueado;
    private String altTabPreco;
    private String codigoCondPgto;
    private double financeiro;
    private int prazoMinimoEnt;
    private int prazoMaxFat;
    private String obrigarMultploEmb;
    /**
     * isVip treats only "S" as VIP. The "N" default set here is overwritten by the Parcel
     * constructor with the parceled value.
     */
    private String clienteVip = "N";
    private String motivoBloqueio;
    private String tipoPessoa;
    private String tiposPedidos;
    private double desconto;
    private int tratarLimiteCred;
    private int tratarLimiteCredBonif;
    private double toleranciaLimiteCred;
    private String empresas;
    /**
     * The digits 1, 2 and 3 in this string control which fidelity percentages are allowed; see
     * percentualFidPermitido and retornaFidPermitida.
     */
    private String praca;
    private Double latitude;
    private Double longitude;
    private boolean possuiRede;
    private int numeroLojas;
    private int numeroCheckouts;
    private int qtdeFuncionario;
    private String pessoa;

    /**
     * Starts as an empty instance, like transportadora below, so that the String-based
     * setRoteiroEntrega and setTransportadora can fill it in place.
     */
    private RoteiroEntrega roteiroEntrega = new RoteiroEntrega();
    private RamoAtividade ramoAtividade;
    private RamoAtividade grupoEconomico;
    private Transportadora transportadora = new Transportadora();
    private String emailSecundario;
    private String temB2B;
    private String dataExpiraB2B;
    private String emailNf;
    private String codigoGrupoCliente;
    /**
     * Kept in insertion order. existeContato, getContato(Contato) and removeContato all locate
     * entries through Contato.equals.
     */
    private List<Contato> contatos = new ArrayList<>();
    private double percentualFrete;
    private double percentualTabela;
    private String aplicaPercentualTabela;
    private boolean regimeEspecial;

    /**
     * When enderecoEntrega equals "O MESMO" ignoring case, every EntregaResolved getter returns
     * the main address field instead. The other delivery fields are then ignored, even if they
     * hold values.
     */
    private String enderecoEntrega;
    private String numeroEntrega;
    private String complementoEntrega;
    private String bairroEntrega;
    private Municipio municipioEntrega = new Municipio();
    private String cepEntrega;

    /**
     * When enderecoCobranca equals "O MESMO" ignoring case, every CobrancaResolved getter returns
     * the main address field. The stored billing fields are kept but not used.
     */
    private String enderecoCobranca;
    private String numeroCobranca;
    private String complementoCobranca;
    private String bairroCobranca;
    private Municipio municipioCobranca = new Municipio();
    private String cepCobranca;

    private String empresaPadrao;
    private double valorUltimaCompra;
    private double valorMinimoPedido;
    private double valorMinimoParcela;
    private String enviado;
    private String financeiroIsento;
    private String descontaComissao;
    private String dataFundacao;
    private String suframa;
    private String referenciaComercial1;
    private String referenciaComercial2;
    private String referenciaComercial3;
    private String telefoneReferenciaComercial1;
    private String telefoneReferenciaComercial2;
    private String telefoneReferenciaComercial3;
    private String areaComercial;
    private FaixaFaturamento faixaFaturamento;
    private String ReferenciaBancaria;
    private boolean predioProprio;
    private double limiteCreditoBonificacao;
    private String numeroSivisa;
    private String numeroCRF;
    private String dataSivisa;
    private String dataCRF;
    private Double margemContribuicaoMinima;
    private String regimeTributario;
    private String alerta;
    /**
     * A negative value defers to Param; see getTipoCalculoFrete and the isFrete predicates.
     */
    private int tipoCalculoFrete;
    /**
     * Searched by getFrete and its overloads. clone hands this same list object to the copy.
     */
    private List<Frete> freteList = new ArrayList<>();
    private List<Titulo> titulosReceber = new ArrayList<>();
    private Double valorTitulosAvencer;
    private Double valorTitulosVencidos;
    private Float rating;
    private List<ItemRelatorioVisita> itemRelatorioVisitas;
    private double percentualVerbaBonificada;
    /**
     * Paths of images added or removed. Only imagensAdicionadas and imagensRemovidas travel
     * through the Parcel, so the Parcel constructor rebuilds both Enviar sets empty.
     */
    private HashSet<String> imagensAdicionadas = new HashSet<>();
    private HashSet<String> imagensRemovidas = new HashSet<>();
    private HashSet<String> imagensAdicionadasEnviar = new HashSet<>();
    private HashSet<String> imagensRemovidasEnviar = new HashSet<>();
    private String validadeSuframa;
    private Double valorTotalVendas;
    private Double valorTotalPedidosCancelados;
    /**
     * Stored per-client value returned by the no-argument getVrMetroCubicoFrete. The overloads
     * that take a freight type look up Frete entries instead and never read this field.
     */
    private double vrMetroCubicoFrete;
    private double percAdicionalComissao;
    private String cNAE;
    private double valorMinimoEntradaFutura;
    private double valorMinimoParcelaEntradaFutura;
    private double margemIdeal;
    private String codComissao;
    private String consideraValorIdealZero;
    private String consideraValorContribuicaoMinZero;
    private String baseCalculoContrato;
    private String tipoDescontroContrato;
    private double comissaoRepAdicional;
    private String tipoPessoaEntrega;
    private String documentoEntrega;
    private String razaoSocialEntrega;
    private String inscricaoEstadualEntrega;
    private String permiteEntregaParcial;
    private String suframaIcms;
    private String suframaPis;
    private String suframaCofins;

    /**
     * Has no initializer and is not written to the Parcel, so after the Parcel constructor it is
     * null. addParecer and removeParecer check for null, but getPareceres can return it.
     */
    private List<Parecer> pareceres;

    /**
     * Sets bloqueado to NAO_BLOQUEIA_CLIENTE and gives pareceres an empty list. The Parcel
     * constructor does not chain to this one, so neither default applies there.
     */
    public Cliente() {
        if (bloqueado == null)
            bloqueado = NAO_BLOQUEIA_CLIENTE;
        if (clienteVip == null)
            clienteVip = "N";

        imagensAdicionadas = new HashSet<>();
        imagensRemovidas = new HashSet<>();
        imagensAdicionadasEnviar = new HashSet<>();
        imagensRemovidasEnviar = new HashSet<>();
        pareceres = new ArrayList<>();
    }

    private String getCodRegiao() {
        return codRegiao;
    }

    /**
     * Turns a non-empty value into its trimmed text followed by ", ", and null or empty into "".
     * The full-address builders can then concatenate fields and strip only the final separator. A
     * value made only of spaces still yields ", ".
     */
    private String getSafeString(String source) {
        if (source != null && !source.isEmpty()) {
            return source.trim() + ", ";
        }
        return "";
    }

    /**
     * Billing falls back to the main address only through this sentinel text in enderecoCobranca.
     * Null or any other value keeps the billing fields.
     */
    private boolean isEnderecoCobrancaSameAsPrincipal() {
        return "O MESMO".equalsIgnoreCase(enderecoCobranca);
    }

    private boolean isEnderecoEntregaSameAsPrincipal() {
        return "O MESMO".equalsIgnoreCase(enderecoEntrega);
    }


    /**
     * Used by clone to copy codRegiao, which has no public accessor.
     */
    private void setCodRegiao(String codRegiao) {
        this.codRegiao = codRegiao;
    }

    public void addContato(Contato contato) {
        this.contatos.add(contato);
    }

    /**
     * All four image collections are HashSets, so adding the same path twice keeps one entry, and
     * no order is kept.
     */
    public void addImagemAdicionada(String pathImagem) {
        imagensAdicionadas.add(pathImagem);
    }

    public void addImagemAdicionadaEnviar(String path) {
        imagensAdicionadasEnviar.add(path);
    }

    public void addImagemRemovida(String pathImagem) {
        imagensRemovidas.add(pathImagem);
    }

    public void addImagemRemovidaEnviar(String path) {
        imagensRemovidasEnviar.add(path);
    }

    /**
     * Replaces an existing entry by Parecer.equals, keeping its position, or appends when none
     * matches. Example: [a, b, c] with b2 equal to b becomes [a, b2, c], while an unmatched d
     * gives [a, b, c, d]. A null list is created first.
     */
    public void addParecer(Parecer parecer) {
        if(pareceres == null) {
            pareceres = new ArrayList<>();
        }

        int index = pareceres.indexOf(parecer);
        if (index >= 0) {
            pareceres.remove(index);
            pareceres.add(index, parecer);
        } else {
            pareceres.add(parecer);
        }
    }

    /**
     * Only the exact string "S" counts as true; null, lowercase "s" or any other value gives
     * false. The other "S".equals flag methods below follow the same rule.
     */
    public boolean aplicaPercentualTabela() {
        return "S".equals(aplicaPercentualTabela);
    }

    /**
     * Each credit predicate compares the raw code with one constant, so at most one is true per
     * field. None is true for LIMITECREDITO_NAO_TRATAR or for an unknown code.
     */
    public boolean avisaLimiteCred() {
        return getTratarLimiteCred() == LIMITECREDITO_AVISA;
    }

    public boolean avisaLimiteCredBonif() {
        return getTratarLimiteCredBonif() == LIMITECREDITO_AVISA;
    }

    public boolean bloqueiaLimiteCred() {
        return getTratarLimiteCred() == LIMITECREDITO_BLOQUEIA;
    }

    public boolean bloqueiaLimiteCredBonif() {
        return getTratarLimiteCredBonif() == LIMITECREDITO_BLOQUEIA;
    }

    /**
     * Empties only the added and removed sets. The two Enviar sets keep their paths.
     */
    public void clearImagens() {
        if (imagensRemovidas != null) {
            imagensRemovidas.clear();
        }
        if (imagensAdicionadas != null) {
            imagensAdicionadas.clear();
        }
    }

    /**
     * Splits on commas or semicolons without trimming: "1,2;3" gives [1, 2, 3], while "1, 2" keeps
     * the leading space in " 2". Null or empty input yields an empty list. The result comes from
     * Arrays.asList, so add and remove throw UnsupportedOperationException.
     */
    public List<String> condicoesToList() {
        String[] split = new String[0];
        if (!StringUtils.isNullOrEmpty(codigoCondPgto)) {
            split = codigoCondPgto.split("[,;]");
        }
        return Arrays.asList(split);
    }

    @Override
    public boolean equals(Object object) {
        // Compares by codigoCliente only. A client with a null code equals only itself, so two
        // unsaved clients are never equal, even with identical data.
        if (this == object) {
            return true;
        } else if (!(object instanceof Cliente)) {
            return false;
        } else {
            String codigoClienteParametroMetodo = ((Cliente) object).getCodigoCliente();
            return this.codigoCliente != null && this.codigoCliente.equals(codigoClienteParametroMetodo);
        }
    }

    @Override
    public int hashCode() {
        // Mirrors equals: the code's hash when a code is set, the identity hash otherwise. Setting
        // codigoCliente after storing the object in a HashSet or HashMap changes its hash and
        // strands the entry.
        return codigoCliente != null ? codigoCliente.hashCode() : super.hashCode();
    }

    public boolean existeContato(Contato contato) {
        // Uses Contato.equals through indexOf, so this is true for any equal contact, not only the
        // same instance.
        return contatos.indexOf(contato) > -1;
    }

    /**
     * Same split rule as condicoesToList, applied to formasPagamentos.
     */
    public List<String> formasPgtoToList() {
        String[] split = new String[0];
        if (!StringUtils.isNullOrEmpty(formasPagamentos)) {
            split = formasPagamentos.split("[,;]");
        }
        return Arrays.asList(split);
    }

    public AgendaVisitas getAgendaVisitas() {
        return agendaVisitas;
    }

    public String getAlerta() {
        return alerta;
    }

    public String getAltFidelidade() {
        return altFidelidade;
    }

    public String getAltTabPreco() {
        return altTabPreco;
    }

    public String getAplicaPercentualTabela() {
        return aplicaPercentualTabela;
    }

    public String getAreaComercial() {
        return areaComercial;
    }

    public String getBairro() {
        return bairro;
    }

    public String getBairroCobranca() {
        return bairroCobranca;
    }

    /**
     * Every CobrancaResolved getter follows this pattern. Billing fields may hold outdated data
     * while enderecoCobranca holds the sentinel, and those values are simply bypassed.
     */
    public String getBairroCobrancaResolved() {
        if (isEnderecoCobrancaSameAsPrincipal()) {
            return bairro;
        } else {
            return bairroCobranca;
        }
    }

    public String getBairroEntrega() {
        return bairroEntrega;
    }

    /**
     * Every EntregaResolved getter follows this pattern, with enderecoEntrega as the switch.
     */
    public String getBairroEntregaResolved() {
        if (isEnderecoEntregaSameAsPrincipal()) {
            return bairro;
        } else {
            return bairroEntrega;
        }
    }

    public String getBaseCalculoContrato() {
        return baseCalculoContrato;
    }

    public String getBloqueado() {
        return bloqueado;
    }

    public String getCep() {
        return cep;
    }

    public String getCepCobranca() {
        return cepCobranca;
    }

    public String getCepCobrancaResolved() {
        if (isEnderecoCobrancaSameAsPrincipal()) {
            return cep;
        } else {
            return cepCobranca;
        }
    }

    public String getCepEntrega() {
        return cepEntrega;
    }

    public String getCepEntregaResolved() {
        if (isEnderecoEntregaSameAsPrincipal()) {
            return cep;
        } else {
            return cepEntrega;
        }
    }

    public String getCgccpf() {
        return cgccpf;
    }

    public String getClienteVip() {
        return clienteVip;
    }

    public String getCodComissao() {
        return codComissao;
    }

    public String getCodigoCliente() {
        return codigoCliente;
    }

    public String getCodigoCondPgto() {
        return codigoCondPgto;
    }

    public String getCodigoFormaPgto() {
        return codigoFormaPgto;
    }

    public String getCodigoGrupoCliente() {
        return codigoGrupoCliente;
    }

    public String getCodigoRamo() {
        return codigoRamo;
    }

    public String getCodigoTabPreco() {
        return codigoTabPreco;
    }

    public double getComissaoRepAdicional() {
        return comissaoRepAdicional;
    }

    public String getComplemento() {
        return complemento;
    }

    public String getComplementoCobranca() {
        return complementoCobranca;
    }

    public String getComplementoCobrancaResolved() {
        if (isEnderecoCobrancaSameAsPrincipal()) {
            return complemento;
        } else {
            return complementoCobranca;
        }
    }

    public String getComplementoEntrega() {
        return complementoEntrega;
    }

    public String getComplementoEntregaResolved() {
        if (isEnderecoEntregaSameAsPrincipal()) {
            return complemento;
        } else {
            return complementoEntrega;
        }
    }

    public String getCondicaoEntrega() {
        return condicaoEntrega;
    }

    public String getConsideraValorContribuicaoMinZero() {
        return consideraValorContribuicaoMinZero;
    }

    public String getConsideraValorIdealZero() {
        return consideraValorIdealZero;
    }

    public Contato getContato(int index) {
        return contatos.get(index);
    }

    public List<Contato> getContatos() {
        return contatos;
    }

    public String getDataCRF() {
        return dataCRF;
    }

    public String getDataCadastro() {
        return dataCadastro;
    }

    public String getDataExpiraB2B() {
        return dataExpiraB2B;
    }

    public String getDataFundacao() {
        return dataFundacao;
    }

    public String getDataSivisa() {
        return dataSivisa;
    }

    public double getDescFidelidade() {
        return descFidelidade;
    }

    public String getDescontaComissao() {
        return descontaComissao;
    }

    public double getDesconto() {
        return desconto;
    }

    public String getDocumentoEntrega() {
        return documentoEntrega;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailNf() {
        return emailNf;
    }

    public String getEmailSecundario() {
        return emailSecundario;
    }

    public String getEmpresaPadrao() {
        return empresaPadrao;
    }

    public String getEmpresas() {
        return empresas;
    }

    public String getEndereco() {
        return endereco;
    }

    public String getEnderecoCobranca() {
        return enderecoCobranca;
    }

    public String getEnderecoCobrancaResolved() {
        if (isEnderecoCobrancaSameAsPrincipal()) {
            return endereco;
        } else {
            return enderecoCobranca;
        }
    }

    public String getEnderecoEntrega() {
        return enderecoEntrega;
    }

    public String getEnderecoEntregaResolved() {
        if (isEnderecoEntregaSameAsPrincipal()) {
            return endereco;
        } else {
            return enderecoEntrega;
        }
    }

    public String getEnviado() {
        return enviado;
    }

    /**
     * Returns null instead of throwing when municipio has been replaced with null.
     */
    public String getEstado() {
        if (municipio == null) {
            return null;
        }
        return municipio.getEstado();
    }

    public FaixaFaturamento getFaixaFaturamento() {
        return faixaFaturamento;
    }

    public String getFax() {
        return fax;
    }

    public double getFinanceiro() {
        return financeiro;
    }

    public String getFinanceiroIsento() {
        return financeiroIsento;
    }

    public String getFormasPagamentos() {
        return formasPagamentos;
    }

    /**
     * Two-pass lookup over freteList with Guava's Iterables.find, which throws
     * NoSuchElementException when nothing matches. Pass one wants the same TipoFrete and the same
     * company, where null and empty count as equal. Pass two drops the company and takes the first
     * entry of that type. When neither pass matches, the method returns null.
     */
    public Frete getFrete(final Frete.TipoFrete tipoFrete, final String codEmpresa) {
        try {
            return Iterables.find(freteList, new Predicate<Frete>() {
                @Override
                public boolean apply(Frete input) {
                    // Frete null não serve
                    if (input == null) { return false; }

                    // Tipo do frete igual ao informado
                    boolean incluiFrete = input.getTipoFrete().equals(tipoFrete);

                    // E ambas as empresas vazias
                    if (StringUtils.isNullOrEmpty(input.getEmpresa()) && StringUtils.isNullOrEmpty(codEmpresa)) {
                        // The &= true lines leave the type match unchanged. Only the final else
                        // branch turns a type match into a miss.
                        incluiFrete &= true;
                    }

                    // E codigoEmpresa da Lista é igual ao informado
                    else if (input.getEmpresa() != null && input.getEmpresa().equals(codEmpresa)) {
                        incluiFrete &= true;
                    }

                    else {
                        incluiFrete = false;
                    }

                    return incluiFrete;
                }
            });
        } catch (NoSuchElementException e)  {
            // Example: a list [(A, 01), (A, no company)] queried with (A, 02) finds nothing in
            // pass one. Pass two returns (A, 01), the first entry of type A, not the entry without
            // a company.
            try {
                return Iterables.find(freteList, new Predicate<Frete>() {
                    @Override
                    public boolean apply(Frete input) {
                        // Frete null não serve
                        if (input == null) { return false; }

                        // se tipo frete igual ao informado
                        return input.getTipoFrete().equals(tipoFrete);
                    }
                });
            } catch (NoSuchElementException e2)  {
                // Reached only when freteList holds no non-null entry of the requested type. The
                // percentual and metro cubico getters turn this null into 0.
                return null;
            }
        }
    }

    public List<Frete> getFreteList() {
        return freteList;
    }

    /**
     * Joins street, number, complement, district, city, state and CEP, each through getSafeString,
     * then strips trailing spaces and commas. Example: street "Av A", number "10" and the rest
     * empty give "Av A, 10, " before the regex and "Av A, 10" after. Empty fields in the middle
     * leave no gap.
     */
    public String getFullAdress() {
        String city = municipio == null ? "" : municipio.getCidade();
        String state = municipio == null ? "" : municipio.getEstado();
        return (String.format("%s%s%s%s%s%s%s", getSafeString(endereco), getSafeString(numero), getSafeString(complemento),
                getSafeString(bairro), getSafeString(city), getSafeString(state), getSafeString(cep)))
                .replaceAll("[ ,]+$", "");
    }

    /**
     * Same layout as getFullAdress, built from the billing values after the O MESMO fallback,
     * including the municipality.
     */
    public String getFullAdressCobranca() {
        Municipio municipioCobranca = getMunicipioCobrancaResolved();
        String city = municipioCobranca == null ? "" : municipioCobranca.getCidade();
        String state = municipioCobranca == null ? "" : municipioCobranca.getEstado();
        return (String.format("%s%s%s%s%s%s%s", getSafeString(getEnderecoCobrancaResolved()), getSafeString(getNumeroCobrancaResolved()),
                getSafeString(getComplementoCobrancaResolved()), getSafeString(getBairroCobrancaResolved()), getSafeString(city),
                getSafeString(state), getSafeString(getCepCobrancaResolved())))
                .replaceAll("[ ,]+$", "");
    }

    /**
     * Same layout as getFullAdress, built from the delivery values after the O MESMO fallback,
     * including the municipality.
     */
    public String getFullAdressEntrega() {
        Municipio municipioEntrega = getMunicipioEntregaResolved();
        String city = municipioEntrega == null ? "" : municipioEntrega.getCidade();
        String state = municipioEntrega == null ? "" : municipioEntrega.getEstado();
        return (String.format("%s%s%s%s%s%s%s", getSafeString(getEnderecoEntregaResolved()), getSafeString(getNumeroEntregaResolved()),
                getSafeString(getComplementoEntregaResolved()), getSafeString(getBairroEntregaResolved()), getSafeString(city),
                getSafeString(state), getSafeString(getCepEntregaResolved())))
                .replaceAll("[ ,]+$", "");
    }

    /**
     * Uses only the street, number and district of the resolved delivery address; city, state,
     * complement and CEP are left out.
     */
    public String getFullAdressEntregaValidacao() {
        return (String.format("%s%s%s", getSafeString(getEnderecoEntregaResolved()),
                getSafeString(getNumeroEntregaResolved()), getSafeString(getBairroEntregaResolved())))
                .replaceAll("[ ,]+$", "");
    }

    public RamoAtividade getGrupoEconomico() {
        return grupoEconomico;
    }

    /**
     * Derived from cgccpf through StringUtils.justAlphanumeric, not from codigoCliente, which
     * equals and hashCode use.
     */
    public String getId() {
        return StringUtils.justAlphanumeric(cgccpf);
    }

    public HashSet<String> getImagensAdicionadas() {
        return imagensAdicionadas;
    }

    public HashSet<String> getImagensAdicionadasEnviar() {
        return imagensAdicionadasEnviar;
    }

    public HashSet<String> getImagensRemovidas() {
        return imagensRemovidas;
    }

    public HashSet<String> getImagensRemovidasEnviar() {
        return imagensRemovidasEnviar;
    }

    public String getInscricaoEstadualEntrega() {
        return inscricaoEstadualEntrega;
    }

    public String getInscricaoestadual() {
        return inscricaoestadual;
    }

    public List<ItemRelatorioVisita> getItemRelatorioVisitas() {
        return itemRelatorioVisitas;
    }

    public Double getLatitude() {
        return latitude;
    }

    public double getLimiteCreditoBonificacao() {
        return limiteCreditoBonificacao;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getMargemContribuicaoMinima() {
        return margemContribuicaoMinima;
    }

    public double getMargemIdeal() {
        return margemIdeal;
    }

    public String getMotivoBloqueio() {
        return motivoBloqueio;
    }

    public Municipio getMunicipio() {
        return municipio;
    }

    public Municipio getMunicipioCobranca() {
        return municipioCobranca;
    }

    public Municipio getMunicipioCobrancaResolved() {
        if (isEnderecoCobrancaSameAsPrincipal()) {
            return municipio;
        } else {
            return municipioCobranca;
        }
    }

    public Municipio getMunicipioEntrega() {
        return municipioEntrega;
    }

    public Municipio getMunicipioEntregaResolved() {
        if (isEnderecoEntregaSameAsPrincipal()) {
            return municipio;
        } else {
            return municipioEntrega;
        }
    }

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    /**
     * Returns the trimmed carrier name, or "" when the carrier or its name is null, so callers can
     * display it without null checks.
     */
    public String getNomeTranportadora() {

        if (transportadora != null && transportadora.getNome() != null) {

            return transportadora.getNome().trim();
        }
        return "";
    }

    public String getNumero() {
        return numero;
    }

    public String getNumeroCRF() {
        return numeroCRF;
    }

    public int getNumeroCheckouts() {
        return numeroCheckouts;
    }

    public String getNumeroCobranca() {
        return numeroCobranca;
    }

    public String getNumeroCobrancaResolved() {
        if (isEnderecoCobrancaSameAsPrincipal()) {
            return numero;
        } else {
            return numeroCobranca;
        }
    }

    public String getNumeroEntrega() {
        return numeroEntrega;
    }

    public String getNumeroEntregaResolved() {
        if (isEnderecoEntregaSameAsPrincipal()) {
            return numero;
        } else {
            return numeroEntrega;
        }
    }

    public int getNumeroLojas() {
        return numeroLojas;
    }

    public String getNumeroSivisa() {
        return numeroSivisa;
    }

    public String getObrigarMultploEmb() {
        return obrigarMultploEmb;
    }

    public String getObsCredito() {
        return obsCredito;
    }

    public String getObsGeral() {
        return obsGeral;
    }

    public List<Parecer> getPareceres() {
        return pareceres;
    }

    public double getPercAdicionalComissao() {
        return percAdicionalComissao;
    }

    public double getPercentualFrete() {
        return percentualFrete;
    }

    public double getPercentualTabela() {
        return percentualTabela;
    }

    public double getPercentualVerbaBonificada() {
        return percentualVerbaBonificada;
    }

    public String getPermiteEntregaParcial() {
        return permiteEntregaParcial;
    }

    public String getPessoa() {
        return pessoa;
    }

    public boolean getPossuiRede() {
        return possuiRede;
    }

    public String getPraca() {
        return praca;
    }

    public int getPrazoMaxFat() {
        return prazoMaxFat;
    }

    public int getPrazoMaximo() {
        return prazoMaximo;
    }

    public int getPrazoMinimoEnt() {
        return prazoMinimoEnt;
    }

    public boolean getPredioProprio() {
        return predioProprio;
    }

    public int getQtdeFuncionario() {
        return qtdeFuncionario;
    }

    public RamoAtividade getRamoAtividade() {
        return ramoAtividade;
    }

    public String getRazaoSocial() {
        return razaoSocial;
    }

    public String getRazaoSocialEntrega() {
        return razaoSocialEntrega;
    }

    public String getReferenciaBancaria() {
        return ReferenciaBancaria;
    }

    public String getReferenciaComercial1() {
        return referenciaComercial1;
    }

    public String getReferenciaComercial2() {
        return referenciaComercial2;
    }

    public String getReferenciaComercial3() {
        return referenciaComercial3;
    }

    public boolean getRegimeEspecial() {
        return regimeEspecial;
    }

    public String getRegimeTributario() {
        return regimeTributario;
    }

    public RoteiroEntrega getRoteiroEntrega() {
        return roteiroEntrega;
    }

    public String getStatus() {
        return status;
    }

    public String getSuframa() {
        return suframa;
    }

    public String getSuframaCofins() {
        return suframaCofins;
    }

    public String getSuframaIcms() {
        return suframaIcms;
    }

    public String getSuframaPis() {
        return suframaPis;
    }

    public String getTelefone() {
        return telefone;
    }

    public String getTelefoneReferenciaComercial1() {
        return telefoneReferenciaComercial1;
    }

    public String getTelefoneReferenciaComercial2() {
        return telefoneReferenciaComercial2;
    }

    public String getTelefoneReferenciaComercial3() {
        return telefoneReferenciaComercial3;
    }

    public String getTemB2B() {
        return temB2B;
    }

    public int getTipoCalculoFrete() {
        // A non-negative stored value wins, and a negative one returns the global Param setting.
        // Example: a stored -1 with Param set to 2 gives 2, while a stored 1 gives 1 whatever
        // Param holds.
        if (tipoCalculoFrete >= 0) {
            return tipoCalculoFrete;
        } else {
            return Param.getParam().getTipoCalculoFrete();
        }
    }

    public String getTipoDescontroContrato() {
        return tipoDescontroContrato;
    }

    public String getTipoPessoa() {
        return tipoPessoa;
    }

    public String getTipoPessoaEntrega() {
        return tipoPessoaEntrega;
    }

    public String getTiposPedidos() {
        return tiposPedidos;
    }

    /**
     * Prefers the fantasy name and falls back to razaoSocial when the fantasy name is null or
     * empty. If both are missing, trim on null throws NullPointerException.
     */
    public String getTitle() {
        String title = StringUtils.isNullOrEmpty(nomeFantasia) ? razaoSocial : nomeFantasia;
        return title.trim();
    }

    public double getToleranciaLimiteCred() {
        return toleranciaLimiteCred;
    }

    public Transportadora getTransportadora() {
        return transportadora;
    }

    public int getTratarLimiteCred() {
        return tratarLimiteCred;
    }

    public int getTratarLimiteCredBonif() {
        return tratarLimiteCredBonif;
    }

    public String getUltimaCompra() {
        return ultimaCompra;
    }

    public String getUltimaVisita() {
        return ultimaVisita;
    }

    public String getValidadeSuframa() {
        return validadeSuframa;
    }

    public double getValorMinimoEntradaFutura() {
        return valorMinimoEntradaFutura;
    }

    public double getValorMinimoParcela() {
        return valorMinimoParcela;
    }

    public double getValorMinimoParcelaEntradaFutura() {
        return valorMinimoParcelaEntradaFutura;
    }

    public double getValorMinimoPedido() {
        return valorMinimoPedido;
    }

    public Double getValorTitulosAvencer() {
        return valorTitulosAvencer;
    }

    public Double getValorTitulosVencidos() {
        return valorTitulosVencidos;
    }

    public Double getValorTotalPedidosCancelados() {
        return valorTotalPedidosCancelados;
    }

    public Double getValorTotalVendas() {
        return valorTotalVendas;
    }

    public double getValorUltimaCompra() {
        return valorUltimaCompra;
    }

    /**
     * Reads valorMetroCubico from the entry chosen by getFrete, including its company fallback,
     * and returns 0 when no entry of that type exists.
     */
    public double getVrMetroCubicoFrete(Frete.TipoFrete tipoFrete, String codEmpresa) {
        Frete f = getFrete(tipoFrete, codEmpresa);
        if (f != null) {
            return f.getValorMetroCubico();
        } else {
            return 0;
        }
    }

    public String getcNAE() {
        return cNAE;
    }

    public boolean isAvisoBloqueio() {
        return AVISA_BLOQUEIO_CLIENTE.equals(bloqueado);
    }

    public boolean isBloqueado() {
        return BLOQUEIA_CLIENTE.equals(bloqueado);
    }

    /**
     * No date means not expired. A positive result from DataUtil.comparaSomenteDataHoje means
     * expired. Any exception, such as an unparsable date, is also treated as expired.
     */
    public boolean isCRFVencido() {
        if (StringUtils.isNullOrEmpty(getDataCRF())) {
            return false;
        }

        try {
            return DataUtil.comparaSomenteDataHoje(getDataCRF()) > 0;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * True for every code other than TIPOFRETE_NAO_CALCULA, after the same Param fallback for
     * negative codes.
     */
    public boolean isCalculaFreteNoCabecalho() {
        return !isFreteNaoCalcula();
    }

    /**
     * Never returns true. It returns false when nothing is missing, for a pre-client, or when
     * Param does not allow client edits. Otherwise it throws an Exception whose message lists the
     * missing fields, so callers must catch it to show that list.
     */
    public boolean isClienteIncompleto() throws Exception {
        if(isPreCliente()) {
            return false;
        }

        if (Param.getParam().isAlteraCliente()) {
            StringBuilder msg = new StringBuilder();
            // LinkedHashMap keeps insertion order, so the message lists the labels in the order
            // they are put here.
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("Razão social", razaoSocial);
            // Nome fantasia is required only for JURIDICA. The inscricaoestadual field is labelled
            // Inscrição Estadual or RG depending on person type, and a null pessoa takes the RG
            // label.
            if (JURIDICA.equals(getPessoa())) {
                fields.put("Nome fantasia", nomeFantasia);
            }
            if (JURIDICA.equals(getPessoa())) {
                fields.put("Inscrição Estadual", inscricaoestadual);
            } else {
                fields.put("RG", inscricaoestadual);
            }
            fields.put("Telefone", telefone);
            fields.put("E-mail principal", email);
            fields.put("E-mail NF", emailNf);
            // A null ramoAtividade maps to "", so it is reported as missing instead of throwing.
            fields.put("Ramo de atividade", ramoAtividade == null ? "" : ramoAtividade.getCodigo());
            fields.put("Tipo de frete", condicaoEntrega);
            // The three commercial references with their phones become mandatory only when Param
            // requires references.
            if (Param.getParam().isObrigaReferenciaCadCliente()) {
                fields.put("Nome referência 1", referenciaComercial1);
                fields.put("Telefone referência 1", telefoneReferenciaComercial1);
                fields.put("Nome referência 2", referenciaComercial2);
                fields.put("Telefone referência 2", telefoneReferenciaComercial2);
                fields.put("Nome referência 3", referenciaComercial3);
                fields.put("Telefone referência 3", telefoneReferenciaComercial3);
            }
            if (Param.getParam().isObrigaTransportadora()) {
                // Evaluated only when Param requires a carrier. transportadora must be non-null
                // here, and the check passes whenever its toString is non-empty.
                fields.put("Transportadora", transportadora.toString());
            }
            // An empty or null contact list counts as missing. Otherwise the list's text is stored
            // only to make the value non-empty.
            fields.put("Contatos", contatos != null && !contatos.isEmpty() ? contatos.toString() : "");
            fields.put("Logradouro", endereco);
            fields.put("Número", numero);
            fields.put("Bairro", bairro);
            fields.put("CEP", cep);
            // Município is required through its code. Cidade and Estado test their own fields but
            // store the whole municipio text, which matters only for the emptiness check.
            fields.put("Município", municipio != null && !StringUtils.isNullOrEmpty(municipio.getCodigo())
                    ? municipio.toString() : "");

            if (municipio != null) {
                fields.put("Cidade", municipio != null && !StringUtils.isNullOrEmpty(municipio.getCidade())
                        ? municipio.toString() : "");
                fields.put("Estado", municipio != null && !StringUtils.isNullOrEmpty(municipio.getEstado())
                        ? municipio.toString() : "");
            }

            boolean result = false;
            // Each null or empty value appends its label on its own line and marks the result.
            for (Map.Entry<String, String> stringStringEntry : fields.entrySet()) {
                if (StringUtils.isNullOrEmpty(stringStringEntry.getValue())) {
                    msg.append(stringStringEntry.getKey()).append("\n");
                    result = true;
                }
            }

            if (result) {
                // Example: missing Telefone and CEP give the header, a blank line, then
                // "Telefone\n" and "CEP\n". setCharAt turns that final newline into a space, so
                // the message does not end with a line break.
                msg.insert(0, "Dados obrigatórios relativos ao cliente: \n\n");
                msg.setCharAt(msg.lastIndexOf("\n"), ' ');
                throw new Exception(msg.toString());
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean isConsideraValorContribuicaoMinZero() {
        // Gives the same outcome as "S".equals, written with an explicit emptiness check first.
        return !StringUtils.isNullOrEmpty(consideraValorContribuicaoMinZero) && consideraValorContribuicaoMinZero.equals("S");
    }

    public boolean isConsideraValorIdealZero() {
        return "S".equals(consideraValorIdealZero);
    }

    public boolean isDescontaComissao() {
        return "S".equals(descontaComissao);
    }

    /**
     * status must be non-null here, unlike in isNovo and isPreCliente, which accept null.
     */
    public boolean isExcluido() {
        return getStatus().equals(CLIENTE_STATUS_EXCLUIDO);
    }

    public boolean isFinanceiroIsento() {
        return "S".equals(financeiroIsento);
    }

    /**
     * pessoa must be non-null here. isPessoaFisica gives the same answer with a null check.
     */
    public boolean isFisica() {
        return pessoa.equals(FISICA);
    }

    @Override
    public boolean isFreteAutomatico() {
        // Same fallback rule as getTipoCalculoFrete: the client's code when non-negative,
        // otherwise the code from Param.
        if (tipoCalculoFrete >= 0) {
            return tipoCalculoFrete == TIPOFRETE_AUTOMATICO.intValue();
        } else {
            return Param.getParam().getTipoCalculoFrete() == TIPOFRETE_AUTOMATICO.intValue();
        }
    }

    @Override
    public boolean isFreteEmbute() {
        // Compares the stored code with TIPOFRETE_EMBUTE, reached through IFrete, with no Param
        // fallback for negative codes.
        return tipoCalculoFrete == TIPOFRETE_EMBUTE.intValue();
    }

    @Override
    public boolean isFreteManual() {
        if (tipoCalculoFrete >= 0) {
            return tipoCalculoFrete == TIPOFRETE_MANUAL.intValue();
        } else {
            return Param.getParam().getTipoCalculoFrete() == TIPOFRETE_MANUAL.intValue();
        }
    }

    @Override
    public boolean isFreteNaoCalcula() {
        // Same fallback as isFreteManual. With the default code 0 and no setter call, this returns
        // true.
        if (tipoCalculoFrete >= 0) {
            return tipoCalculoFrete == TIPOFRETE_NAO_CALCULA.intValue();
        } else {
            return Param.getParam().getTipoCalculoFrete() == TIPOFRETE_NAO_CALCULA.intValue();
        }
    }

    /**
     * @return <strong>true</strong> se o sistema configurado deve informar o
     * pagador do frete e o cliente está configurado para calcular o frete
     * no pedido, {@link #isFreteEmbute()}
     */
    public boolean isInformaPercentualFrete() {
        return Param.getParam().isInformaPagadorFrete() && isFreteEmbute();
    }

    public boolean isNovo() {
        return status != null && status.equals(NOVO);
    }

    public boolean isObrigarMultploEmb() {
        return "S".equals(obrigarMultploEmb);
    }

    public boolean isPermiteEntregaParcial() {
        return "S".equals(permiteEntregaParcial);
    }

    public boolean isPessoaFisica() {
        return pessoa != null && pessoa.equals(FISICA);
    }

    /**
     * Null-safe. isClienteIncompleto uses it to skip all mandatory-field checks for pre-clients.
     */
    public boolean isPreCliente() {
        return PRE_CLIENTE.equals(status);
    }

    /**
     * True only when altFidelidade is exactly "N"; null means no restriction.
     */
    public boolean isRestringeClienteFidelidade() {
        return N.equals(getAltFidelidade());
    }

    /**
     * bloqueado must be non-null here. The Parcel constructor leaves it null when null was
     * written.
     */
    public boolean isSenhaBloqueio() {
        return bloqueado.equals(BLOQUEIA_CLIENTE_LIBERA_SENHA);
    }

    public boolean isSimplesNacional() {
        return regimeTributario != null && regimeTributario.equals(REGIME_SIMPLES_NACIONAL);
    }

    /**
     * Same rule as isCRFVencido: empty means valid and any exception means expired, with the
     * comparison delegated to DataUtil.isSivisaVencida.
     */
    public boolean isSivisaVencido() {
        if (StringUtils.isNullOrEmpty(getDataSivisa())) {
            return false;
        }

        try {
            return DataUtil.isSivisaVencida(getDataSivisa());
        } catch (Exception e) {
            // Data inválida é tratada como vencida
            return true;
        }
    }

    /**
     * Case-sensitive comparison, and status must be non-null.
     */
    public boolean isStatus(String value) {
        return status.equals(value);
    }

    public boolean isSuframaCofins() {
        return "S".equals(suframaCofins);
    }

    public boolean isSuframaIcms() {
        return "S".equals(suframaIcms);
    }

    public boolean isSuframaPis() {
        return "S".equals(suframaPis);
    }

    public boolean isVip() {
        return "S".equals(clienteVip);
    }

    public int numeroDeContatos() {
        return contatos.size();
    }

    /**
     * Monta lista de tabelas de preços no pedido
     *
     * @return String com as tabelas do cliente entre aspas e separadas por virgulas
     * Retorna '' (aspas vazias) quando o cliente nao tem tabela
     */
    public String parseTabelaPrecos() {
        // Quotes each code from codigoTabPreco and joins them with commas. Example: "01;02" builds
        // "'01','02',", and the final substring drops the last comma to give "'01','02'".
        String retorno = "";

        if (codigoTabPreco == null)
            return "''";

        // String.split drops trailing empty tokens, so "01," yields just '01'.
        String[] split = codigoTabPreco.split("[,;]");

        for (String s : split) {
            retorno += "'" + s + "',";
        }

        return retorno.substring(0, retorno.length() - 1);
    }

    /**
     * Each digit in praca enables one band: 1 allows exactly 100, 2 allows values strictly between
     * 0 and 100, and 3 allows exactly 0. Example: praca "13" permits 100 and 0 but rejects 50.
     * Values outside 0 to 100 are never rejected, and a null or empty praca permits everything.
     */
    public boolean percentualFidPermitido(double percFidelidade) {
        boolean retorno = true;
        if (getPraca() != null && getPraca().length() > 0) {
            if (!getPraca().contains("1")) {
                if (percFidelidade == 100d) {
                    retorno = false;
                }
            }
            if (!getPraca().contains("2")) {
                if (percFidelidade < 100d && percFidelidade > 0d) {
                    retorno = false;
                }
            }
            if (!getPraca().contains("3")) {
                if (percFidelidade == 0d) {
                    retorno = false;
                }
            }
        }

        return retorno;
    }

    /**
     * Returns false only when altTabPreco is "N" and a price table code is set. Any other
     * altTabPreco, including null, allows the change, and so does "N" with no table code.
     */
    public boolean permiteAlterarTabelaPreco() {
        if (!"N".equals(altTabPreco) || ((getCodigoTabPreco() == null
                || getCodigoTabPreco().length() <= 0) && "N".equals(altTabPreco))) {
            return true;
        }
        return false;
    }

    /**
     * Removes the first contact equal by Contato.equals; an absent contact leaves the list
     * unchanged.
     */
    public void removeContato(Contato contato) {
        contatos.remove(contato);
    }

    /**
     * Does nothing when the list is null or empty, so it is usable after unparceling.
     */
    public void removeParecer(Parecer parecer) {
        if(pareceres != null && !pareceres.isEmpty()) {
            pareceres.remove(parecer);
        }
    }

    /**
     * Replaces the given percentage with the first band praca enables, checked in the order 1, 2,
     * 3. Example: "23" gives 99 and "3" gives 0. Without any of those digits, or with a null or
     * empty praca, the input comes back unchanged.
     */
    public double retornaFidPermitida(double percFidelidade) {
        if (getPraca() != null && getPraca().length() > 0) {
            if (getPraca().contains("1")) {
                percFidelidade = 100d;
            } else if (getPraca().contains("2")) {
                percFidelidade = 99d;
            } else if (getPraca().contains("3")) {
                percFidelidade = 0d;
            }
        }
        return percFidelidade;
    }

    public void setAgendaVisitas(AgendaVisitas agendaVisitas) {
        this.agendaVisitas = agendaVisitas;
    }

    public void setAlerta(String alerta) {
        this.alerta = alerta;
    }

    public void setAltFidelidade(String altFidelidade) {
        this.altFidelidade = altFidelidade;
    }

    public void setAltTabPreco(String altTabPreco) {
        this.altTabPreco = altTabPreco;
    }

    public void setAplicaPercentualTabela(String aplicaPercentualTabela) {
        this.aplicaPercentualTabela = aplicaPercentualTabela;
    }

    public void setAreaComercial(String areaComercial) {
        this.areaComercial = areaComercial;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public void setBairroCobranca(String bairroCobranca) {
        this.bairroCobranca = bairroCobranca;
    }

    public void setBairroEntrega(String bairroEntrega) {
        this.bairroEntrega = bairroEntrega;
    }

    public void setBaseCalculoContrato(String baseCalculoContrato) {
        this.baseCalculoContrato = baseCalculoContrato;
    }

    public void setBloqueado(String bloqueado) {
        this.bloqueado = bloqueado;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public void setCepCobranca(String cepCobranca) {
        this.cepCobranca = cepCobranca;
    }

    public void setCepEntrega(String cepEntrega) {
        this.cepEntrega = cepEntrega;
    }

    public void setCgccpf(String cgccpf) {
        this.cgccpf = cgccpf;
    }

    public void setClienteVip(String clienteVip) {
        this.clienteVip = clienteVip;
    }

    public void setCodComissao(String codComissao) {
        this.codComissao = codComissao;
    }

    public void setCodigoCliente(String codigoCliente) {
        this.codigoCliente = codigoCliente;
    }

    public void setCodigoCondPgto(String codigoCondPgto) {
        this.codigoCondPgto = codigoCondPgto;
    }

    public void setCodigoFormaPgto(String codigoFormaPgto) {
        this.codigoFormaPgto = codigoFormaPgto;
    }

    public void setCodigoGrupoCliente(String codigoGrupoCliente) {
        this.codigoGrupoCliente = codigoGrupoCliente;
    }

    public void setCodigoRamo(String codigoRamo) {
        this.codigoRamo = codigoRamo;
    }

    public void setCodigoTabPreco(String codigoTabPreco) {
        this.codigoTabPreco = codigoTabPreco;
    }

    public void setComissaoRepAdicional(double comissaoRepAdicional) {
        this.comissaoRepAdicional = comissaoRepAdicional;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public void setComplementoCobranca(String complementoCobranca) {
        this.complementoCobranca = complementoCobranca;
    }

    public void setComplementoEntrega(String complementoEntrega) {
        this.complementoEntrega = complementoEntrega;
    }

    public void setCondicaoEntrega(String condicaoEntrega) {
        this.condicaoEntrega = condicaoEntrega;
    }

    public void setConsideraValorContribuicaoMinZero(String consideraValorContribuicaoMinZero) {
        this.consideraValorContribuicaoMinZero = consideraValorContribuicaoMinZero;
    }

    public void setConsideraValorIdealZero(String consideraValorIdealZero) {
        this.consideraValorIdealZero = consideraValorIdealZero;
    }

    public void setContatos(List<Contato> contatos) {
        this.contatos = contatos;
    }

    public void setDataCRF(String dataCRF) {
        this.dataCRF = dataCRF;
    }

    public void setDataCadastro(String dataCadastro) {
        this.dataCadastro = dataCadastro;
    }

    public void setDataExpiraB2B(String dataExpiraB2B) {
        this.dataExpiraB2B = dataExpiraB2B;
    }

    public void setDataFundacao(String dataFundacao) {
        this.dataFundacao = dataFundacao;
    }

    public void setDataSivisa(String dataSivisa) {
        this.dataSivisa = dataSivisa;
    }

    public void setDescFidelidade(double descFidelidade) {
        this.descFidelidade = descFidelidade;
    }

    public void setDescontaComissao(String descontaComissao) {
        this.descontaComissao = descontaComissao;
    }

    public void setDesconto(double desconto) {
        this.desconto = desconto;
    }

    public void setDocumentoEntrega(String documentoEntrega) {
        this.documentoEntrega = documentoEntrega;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailNf(String emailNf) {
        this.emailNf = emailNf;
    }

    public void setEmailSecundario(String emailSecundario) {
        this.emailSecundario = emailSecundario;
    }

    public void setEmpresaPadrao(String empresaPadrao) {
        this.empresaPadrao = empresaPadrao;
    }

    public void setEmpresas(String empresas) {
        this.empresas = empresas;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public void setEnderecoCobranca(String enderecoCobranca) {
        this.enderecoCobranca = enderecoCobranca;
    }

    public void setEnderecoEntrega(String enderecoEntrega) {
        this.enderecoEntrega = enderecoEntrega;
    }

    public void setEnviado(String enviado) {
        this.enviado = enviado;
    }

    public void setFaixaFaturamento(FaixaFaturamento faixaFaturamento) {
        this.faixaFaturamento = faixaFaturamento;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setFinanceiro(double financeiro) {
        this.financeiro = financeiro;
    }

    public void setFinanceiroIsento(String financeiroIsento) {
        this.financeiroIsento = financeiroIsento;
    }

    public void setFormasPagamentos(String formasPagamentos) {
        this.formasPagamentos = formasPagamentos;
    }

    public void setFreteList(List<Frete> freteList) {
        this.freteList = freteList;
    }

    /**
     * Builds a RamoAtividade and goes through setGrupoEconomico(RamoAtividade), which also updates
     * codigoGrupoCliente.
     */
    public void setGrupoEconomico(String codigo, String descricao) {
        setGrupoEconomico(new RamoAtividade(codigo, descricao));
    }

    public void setInscricaoEstadualEntrega(String inscricaoEstadualEntrega) {
        this.inscricaoEstadualEntrega = inscricaoEstadualEntrega;
    }

    public void setInscricaoestadual(String inscricaoestadual) {
        this.inscricaoestadual = inscricaoestadual;
    }

    public void setItemRelatorioVisitas(List<ItemRelatorioVisita> itemRelatorioVisitas) {
        this.itemRelatorioVisitas = itemRelatorioVisitas;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLimiteCreditoBonificacao(double limiteCreditoBonificacao) {
        this.limiteCreditoBonificacao = limiteCreditoBonificacao;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setMargemContribuicaoMinima(Double margemContribuicaoMinima) {
        this.margemContribuicaoMinima = margemContribuicaoMinima;
    }

    public void setMargemIdeal(double margemIdeal) {
        this.margemIdeal = margemIdeal;
    }

    public void setMotivoBloqueio(String motivoBloqueio) {
        this.motivoBloqueio = motivoBloqueio;
    }

    /**
     * Mutates the current Municipio rather than replacing it, so any other holder of the same
     * instance sees the change. municipio must be non-null.
     */
    public void setMunicipio(String cod, String cid, String uf) {
        municipio.setCidade(cid);
        municipio.setCodigo(cod);
        municipio.setEstado(uf);
    }

    /**
     * Same in-place update as setMunicipio(String, String, String), applied to municipioCobranca,
     * which must be non-null.
     */
    public void setMunicipioCobranca(String cod, String cid, String uf) {
        municipioCobranca.setCidade(cid);
        municipioCobranca.setCodigo(cod);
        municipioCobranca.setEstado(uf);
    }

    /**
     * Same in-place update applied to municipioEntrega, which must be non-null.
     */
    public void setMunicipioEntrega(String cod, String cid, String uf) {
        municipioEntrega.setCidade(cid);
        municipioEntrega.setCodigo(cod);
        municipioEntrega.setEstado(uf);
    }

    public void setNomeFantasia(String nomeFantasia) {
        this.nomeFantasia = nomeFantasia;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public void setNumeroCRF(String numeroCRF) {
        this.numeroCRF = numeroCRF;
    }

    public void setNumeroCheckouts(int numeroCheckouts) {
        this.numeroCheckouts = numeroCheckouts;
    }

    public void setNumeroCobranca(String numeroCobranca) {
        this.numeroCobranca = numeroCobranca;
    }

    public void setNumeroEntrega(String numeroEntrega) {
        this.numeroEntrega = numeroEntrega;
    }

    public void setNumeroLojas(int numeroLojas) {
        this.numeroLojas = numeroLojas;
    }

    public void setNumeroSivisa(String numeroSivisa) {
        this.numeroSivisa = numeroSivisa;
    }

    public void setObrigarMultploEmb(String obrigarMultploEmb) {
        this.obrigarMultploEmb = obrigarMultploEmb;
    }

    public void setObsCredito(String obsCredito) {
        this.obsCredito = obsCredito;
    }

    public void setObsGeral(String obsGeral) {
        this.obsGeral = obsGeral;
    }

    public void setPareceres(List<Parecer> pareceres) {
        this.pareceres = pareceres;
    }

    public void setPercAdicionalComissao(double percAdicionalComissao) {
        this.percAdicionalComissao = percAdicionalComissao;
    }

    public void setPercentualFrete(double percentualFrete) {
        this.percentualFrete = percentualFrete;
    }

    public void setPercentualTabela(double percentualTabela) {
        this.percentualTabela = percentualTabela;
    }

    public void setPercentualVerbaBonificada(double percentualVerbaBonificada) {
        this.percentualVerbaBonificada = percentualVerbaBonificada;
    }

    public void setPermiteEntregaParcial(String permiteEntregaParcial) {
        this.permiteEntregaParcial = permiteEntregaParcial;
    }

    public void setPessoa(String pessoa) {
        this.pessoa = pessoa;
    }

    public void setPossuiRede(boolean possuiRede) {
        this.possuiRede = possuiRede;
    }

    public void setPraca(String praca) {
        this.praca = praca;
    }

    public void setPrazoMaxFat(int prazoMaxFat) {
        this.prazoMaxFat = prazoMaxFat;
    }

    public void setPrazoMaximo(int prazoMaximo) {
        this.prazoMaximo = prazoMaximo;
    }

    public void setPrazoMinimoEnt(int prazoMinimoEnt) {
        this.prazoMinimoEnt = prazoMinimoEnt;
    }

    public void setPredioProprio(boolean predioProprio) {
        this.predioProprio = predioProprio;
    }

    public void setQtdeFuncionario(int qtdeFuncionario) {
        this.qtdeFuncionario = qtdeFuncionario;
    }

    /**
     * Wraps the code and description in a new RamoAtividade, replacing any previous instance.
     */
    public void setRamoAtividade(String codigo, String descricao) {
        setRamoAtividade(new RamoAtividade(codigo, descricao));
    }

    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }

    public void setRazaoSocialEntrega(String razaoSocialEntrega) {
        this.razaoSocialEntrega = razaoSocialEntrega;
    }

    public void setReferenciaBancaria(String referenciaBancaria) {
        ReferenciaBancaria = referenciaBancaria;
    }

    public void setReferenciaComercial1(String referenciaComercial1) {
        this.referenciaComercial1 = referenciaComercial1;
    }

    public void setReferenciaComercial2(String referenciaComercial2) {
        this.referenciaComercial2 = referenciaComercial2;
    }

    public void setReferenciaComercial3(String referenciaComercial3) {
        this.referenciaComercial3 = referenciaComercial3;
    }

    public void setRegimeEspecial(boolean regimeEspecial) {
        this.regimeEspecial = regimeEspecial;
    }

    public void setRegimeTributario(String regimeTributario) {
        this.regimeTributario = regimeTributario;
    }

    /**
     * Fills the current roteiroEntrega in place, so it must be non-null.
     */
    public void setRoteiroEntrega(String codigo, String descricao) {
        roteiroEntrega.setCodigo(codigo);
        roteiroEntrega.setDescricao(descricao);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSuframa(String suframa) {
        this.suframa = suframa;
    }

    public void setSuframaCofins(String suframaCofins) {
        this.suframaCofins = suframaCofins;
    }

    public void setSuframaIcms(String suframaIcms) {
        this.suframaIcms = suframaIcms;
    }

    public void setSuframaPis(String suframaPis) {
        this.suframaPis = suframaPis;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public void setTelefoneReferenciaComercial1(String telefoneReferenciaComercial1) {
        this.telefoneReferenciaComercial1 = telefoneReferenciaComercial1;
    }

    public void setTelefoneReferenciaComercial2(String telefoneReferenciaComercial2) {
        this.telefoneReferenciaComercial2 = telefoneReferenciaComercial2;
    }

    public void setTelefoneReferenciaComercial3(String telefoneReferenciaComercial3) {
        this.telefoneReferenciaComercial3 = telefoneReferenciaComercial3;
    }

    public void setTemB2B(String temB2B) {
        this.temB2B = temB2B;
    }

    /**
     * Pass a negative value to make the freight predicates follow Param.
     */
    public void setTipoCalculoFrete(int tipoCalculoFrete) {
        this.tipoCalculoFrete = tipoCalculoFrete;
    }

    public void setTipoDescontroContrato(String tipoDescontroContrato) {
        this.tipoDescontroContrato = tipoDescontroContrato;
    }

    public void setTipoPessoa(String tipoPessoa) {
        this.tipoPessoa = tipoPessoa;
    }

    public void setTipoPessoaEntrega(String tipoPessoaEntrega) {
        this.tipoPessoaEntrega = tipoPessoaEntrega;
    }

    public void setTiposPedidos(String tiposPedidos) {
        this.tiposPedidos = tiposPedidos;
    }

    public void setToleranciaLimiteCred(double toleranciaLimiteCred) {
        this.toleranciaLimiteCred = toleranciaLimiteCred;
    }

    /**
     * Fills the current transportadora in place, so it must be non-null.
     */
    public void setTransportadora(String codigo, String nome, String frete) {
        transportadora.setCodigo(codigo);
        transportadora.setNome(nome);
        transportadora.setFrete(frete);
    }

    public void setTratarLimiteCred(int tratarLimiteCred) {
        this.tratarLimiteCred = tratarLimiteCred;
    }

    public void setTratarLimiteCredBonif(int tratarLimiteCredBonif) {
        this.tratarLimiteCredBonif = tratarLimiteCredBonif;
    }

    public void setUltimaCompra(String ultimaCompra) {
        this.ultimaCompra = ultimaCompra;
    }

    public void setUltimaVisita(String ultimaVisita) {
        this.ultimaVisita = ultimaVisita;
    }

    public void setValidadeSuframa(String validadeSuframa) {
        this.validadeSuframa = validadeSuframa;
    }

    public void setValorMinimoEntradaFutura(double valorMinimoEntradaFutura) {
        this.valorMinimoEntradaFutura = valorMinimoEntradaFutura;
    }

    public void setValorMinimoParcela(double valorMinimoParcela) {
        this.valorMinimoParcela = valorMinimoParcela;
    }

    public void setValorMinimoParcelaEntradaFutura(double valorMinimoParcelaEntradaFutura) {
        this.valorMinimoParcelaEntradaFutura = valorMinimoParcelaEntradaFutura;
    }

    public void setValorMinimoPedido(double valorMinimoPedido) {
        this.valorMinimoPedido = valorMinimoPedido;
    }

    public void setValorTitulosAvencer(Double valorAvencer) {
        this.valorTitulosAvencer = valorAvencer;
    }

    public void setValorTitulosVencidos(Double valorVencidos) {
        this.valorTitulosVencidos = valorVencidos;
    }

    public void setValorTotalPedidosCancelados(Double valorTotalPedidosCancelados) {
        this.valorTotalPedidosCancelados = valorTotalPedidosCancelados;
    }

    public void setValorTotalVendas(Double valorVendas) {
        this.valorTotalVendas = valorVendas;
    }

    public void setValorUltimaCompra(double valorUltimaCompra) {
        this.valorUltimaCompra = valorUltimaCompra;
    }

    /**
     * Sets only the stored value; the overloads that take a freight type ignore it.
     */
    public void setVrMetroCubicoFrete(double vrMetroCubicoFrete) {
        this.vrMetroCubicoFrete = vrMetroCubicoFrete;
    }

    public void setcNAE(String cNAE) {
        this.cNAE = cNAE;
    }

    public boolean solicitaDocumentoCred() {
        return getTratarLimiteCred() == LIMITECREDITO_SOLICITA_DOCUMENTO;
    }

    public boolean solicitaDocumentoCredBonif() {
        return getTratarLimiteCredBonif() == LIMITECREDITO_SOLICITA_DOCUMENTO;
    }

    public boolean solicitaSenhaCred() {
        return getTratarLimiteCred() == LIMITECREDITO_SOLICITA_SENHA;
    }

    public boolean solicitaSenhaCredBonif() {
        return getTratarLimiteCredBonif() == LIMITECREDITO_SOLICITA_SENHA;
    }

    /**
     * Same split as condicoesToList. Unlike parseTabelaPrecos, a null or empty code gives an empty
     * list rather than "''".
     */
    public List<String> tabelaPrecosToList() {
        String[] split = new String[0];
        if (!StringUtils.isNullOrEmpty(codigoTabPreco)) {
            split = codigoTabPreco.split("[,;]");
        }
        return Arrays.asList(split);
    }

    /**
     * Same split rule as condicoesToList, applied to tiposPedidos.
     */
    public List<String> tiposPedidosToList() {
        String[] split = new String[0];
        if (!StringUtils.isNullOrEmpty(tiposPedidos)) {
            split = tiposPedidos.split("[,;]");
        }
        return Arrays.asList(split);
    }

    /**
     * Pipe-joined text for search matching. Null fields appear as the literal "null" through
     * string concatenation, for example "C1|null|R|City|" when there is no fantasy name. Only the
     * city is null-guarded.
     */
    public String toSearch() {
        return codigoCliente + "|" + nomeFantasia + "|" + razaoSocial + "|"
                + (municipio != null ? municipio.getCidade() : "") + "|";
    }

    @Override
    public String toString() {
        // Multi-line dump for debugging. Nested objects and lists use their own toString, and not
        // every field is included.
        return "Cliente{" +
                "codigoCliente='" + codigoCliente + '\'' +
                ",\n razaoSocial='" + razaoSocial + '\'' +
                ",\n cgccpf='" + cgccpf + '\'' +
                ",\n incresestadual='" + inscricaoestadual + '\'' +
                ",\n endereco='" + endereco + '\'' +
                ",\n numero='" + numero + '\'' +
                ",\n complemento='" + complemento + '\'' +
                ",\n bairro='" + bairro + '\'' +
                ",\n municipio=" + municipio +
                ",\n telefone='" + telefone + '\'' +
                ",\n fax='" + fax + '\'' +
                ",\n cep='" + cep + '\'' +
                ",\n status='" + status + '\'' +
                ",\n nomeFantasia='" + nomeFantasia + '\'' +
                ",\n agendaVisitas=" + agendaVisitas +
                ",\n dataCadastro='" + dataCadastro + '\'' +
                ",\n codRegiao='" + codRegiao + '\'' +
                ",\n condicaoEntrega='" + condicaoEntrega + '\'' +
                ",\n codigoRamo='" + codigoRamo + '\'' +
                ",\n codigoTabPreco='" + codigoTabPreco + '\'' +
                ",\n ultimaCompra='" + ultimaCompra + '\'' +
                ",\n ultimaVisita='" + ultimaVisita + '\'' +
                ",\n obsCredito='" + obsCredito + '\'' +
                ",\n obsGeral='" + obsGeral + '\'' +
                ",\n email='" + email + '\'' +
                ",\n prazoMaximo=" + prazoMaximo +
                ",\n codigoFormaPgto='" + codigoFormaPgto + '\'' +
                ",\n formasPagamentos='" + formasPagamentos + '\'' +
                ",\n descFidelidade=" + descFidelidade +
                ",\n altFidelidade=" + altFidelidade +
                ",\n bloqueado='" + bloqueado + '\'' +
                ",\n altTabPreco='" + altTabPreco + '\'' +
                ",\n codigoCondPgto='" + codigoCondPgto + '\'' +
                ",\n financeiro=" + financeiro +
                ",\n prazoMinimoEnt=" + prazoMinimoEnt +
                ",\n prazoMaxFat=" + prazoMaxFat +
                ",\n obrigarMultploEmb='" + obrigarMultploEmb + '\'' +
                ",\n clienteVip='" + clienteVip + '\'' +
                ",\n motivoBloqueio='" + motivoBloqueio + '\'' +
                ",\n tipoPessoa='" + tipoPessoa + '\'' +
                ",\n tiposPedidos='" + tiposPedidos + '\'' +
                ",\n desconto=" + desconto +
                ",\n tratarLimiteCred=" + tratarLimiteCred +
                ",\n tratarLimiteCredBonif=" + tratarLimiteCredBonif +
                ",\n toleranciaLimiteCred=" + toleranciaLimiteCred +
                ",\n empresas='" + empresas + '\'' +
                ",\n praca='" + praca + '\'' +
                ",\n latitude=" + latitude +
                ",\n longitude=" + longitude +
                ",\n possuiRede='" + possuiRede + '\'' +
                ",\n numeroLojas=" + numeroLojas +
                ",\n numeroCheckouts=" + numeroCheckouts +
                ",\n qtdeFuncionario=" + qtdeFuncionario +
                ",\n pessoa='" + pessoa + '\'' +
                ",\n roteiroEntrega=" + roteiroEntrega +
                ",\n ramoAtividade=" + ramoAtividade +
                ",\n transportadora=" + transportadora +
                ",\n emailSecundario='" + emailSecundario + '\'' +
                ",\n temB2B='" + temB2B + '\'' +
                ",\n dataExpiraB2B='" + dataExpiraB2B + '\'' +
                ",\n emailNf='" + emailNf + '\'' +
                ",\n codigoGrupoCliente='" + codigoGrupoCliente + '\'' +
                ",\n contatos=" + contatos +
                ",\n percentualFrete=" + percentualFrete +
                ",\n percentualTabela=" + percentualTabela +
                ",\n aplicaPercentualTabela='" + aplicaPercentualTabela + '\'' +
                ",\n regimeEspecial='" + regimeEspecial + '\'' +
                ",\n enderecoEntrega='" + enderecoEntrega + '\'' +
                ",\n numeroEntrega='" + numeroEntrega + '\'' +
                ",\n complementoEntrega='" + complementoEntrega + '\'' +
                ",\n bairroEntrega='" + bairroEntrega + '\'' +
                ",\n municipioEntrega=" + municipioEntrega +
                ",\n cepEntrega='" + cepEntrega + '\'' +
                ",\n enderecoCobranca='" + enderecoCobranca + '\'' +
                ",\n numeroCobranca='" + numeroCobranca + '\'' +
                ",\n complementoCobranca='" + complementoCobranca + '\'' +
                ",\n bairroCobranca='" + bairroCobranca + '\'' +
                ",\n municipioCobranca=" + municipioCobranca +
                ",\n cepCobranca='" + cepCobranca + '\'' +
                ",\n empresaPadrao='" + empresaPadrao + '\'' +
                ",\n valorUltimaCompra=" + valorUltimaCompra +
                ",\n valorMinimoPedido=" + valorMinimoPedido +
                ",\n valorMinimoParcela=" + valorMinimoParcela +
                ",\n enviado='" + enviado + '\'' +
                ",\n financeiroIsento='" + financeiroIsento + '\'' +
                ",\n descontaComissao='" + descontaComissao + '\'' +
                ",\n dataFundacao='" + dataFundacao + '\'' +
                ",\n suframa='" + suframa + '\'' +
                ",\n referenciaComercial1='" + referenciaComercial1 + '\'' +
                ",\n referenciaComercial2='" + referenciaComercial2 + '\'' +
                ",\n referenciaComercial3='" + referenciaComercial3 + '\'' +
                ",\n telefoneReferenciaComercial1='" + telefoneReferenciaComercial1 + '\'' +
                ",\n telefoneReferenciaComercial2='" + telefoneReferenciaComercial2 + '\'' +
                ",\n telefoneReferenciaComercial3='" + telefoneReferenciaComercial3 + '\'' +
                ",\n areaComercial='" + areaComercial + '\'' +
                ",\n codigoFaixaFaturamento='" + faixaFaturamento + '\'' +
                ",\n ReferenciaBancaria='" + ReferenciaBancaria + '\'' +
                ",\n predioProprio='" + predioProprio + '\'' +
                ",\n limiteCreditoBonificacao=" + limiteCreditoBonificacao +
                ",\n numeroSivisa='" + numeroSivisa + '\'' +
                ",\n numeroCRF='" + numeroCRF + '\'' +
                ",\n dataSivisa='" + dataSivisa + '\'' +
                ",\n dataCRF='" + dataCRF + '\'' +
                ",\n margemContribuicaoMinima=" + margemContribuicaoMinima +
                ",\n tipoCalculoFrete=" + tipoCalculoFrete +
                ",\n titulosReceber=" + titulosReceber +
                ",\n percentualVerbaBonificada=" + percentualVerbaBonificada +
                ",\n validadeSuframa=" + validadeSuframa +
                ",\n percAdicionalComissionamento=" + percAdicionalComissao +
                ",\n permiteEntregaParcial=" + permiteEntregaParcial +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format. The Parcel constructor reads the same fields in the
        // same sequence, so any field added, removed or moved here must change there at the same
        // position. Nullable Double and Float go through writeValue, and booleans are written as
        // one byte.
        dest.writeString(this.codigoCliente);
        dest.writeString(this.razaoSocial);
        dest.writeString(this.cgccpf);
        dest.writeString(this.inscricaoestadual);
        dest.writeString(this.endereco);
        dest.writeString(this.numero);
        dest.writeString(this.complemento);
        dest.writeString(this.bairro);
        // writeParcelable records the class with the object, so a null municipio is written and
        // read back as null.
        dest.writeParcelable(this.municipio, flags);
        dest.writeString(this.telefone);
        dest.writeString(this.fax);
        dest.writeString(this.cep);
        dest.writeString(this.status);
        dest.writeString(this.nomeFantasia);
        dest.writeParcelable(this.agendaVisitas, flags);
        dest.writeString(this.dataCadastro);
        dest.writeString(this.codRegiao);
        dest.writeString(this.condicaoEntrega);
        dest.writeString(this.codigoRamo);
        dest.writeString(this.codigoTabPreco);
        dest.writeString(this.ultimaCompra);
        dest.writeString(this.ultimaVisita);
        dest.writeString(this.obsCredito);
        dest.writeString(this.obsGeral);
        dest.writeString(this.email);
        dest.writeInt(this.prazoMaximo);
        dest.writeString(this.codigoFormaPgto);
        dest.writeString(this.formasPagamentos);
        dest.writeDouble(this.descFidelidade);
        dest.writeString(this.altFidelidade);
        dest.writeString(this.bloqueado);
        dest.writeString(this.altTabPreco);
        dest.writeString(this.codigoCondPgto);
        dest.writeDouble(this.financeiro);
        dest.writeInt(this.prazoMinimoEnt);
        dest.writeInt(this.prazoMaxFat);
        dest.writeString(this.obrigarMultploEmb);
        dest.writeString(this.clienteVip);
        dest.writeString(this.motivoBloqueio);
        dest.writeString(this.tipoPessoa);
        dest.writeString(this.tiposPedidos);
        dest.writeDouble(this.desconto);
        dest.writeInt(this.tratarLimiteCred);
        dest.writeInt(this.tratarLimiteCredBonif);
        dest.writeDouble(this.toleranciaLimiteCred);
        dest.writeString(this.empresas);
        dest.writeString(this.praca);
        dest.writeValue(this.latitude);
        dest.writeValue(this.longitude);
        dest.writeByte(this.possuiRede ? (byte) 1 : (byte) 0);
        dest.writeInt(this.numeroLojas);
        dest.writeInt(this.numeroCheckouts);
        dest.writeInt(this.qtdeFuncionario);
        dest.writeString(this.pessoa);
        dest.writeParcelable(this.roteiroEntrega, flags);
        dest.writeParcelable(this.ramoAtividade, flags);
        dest.writeParcelable(this.grupoEconomico, flags);
        dest.writeParcelable(this.transportadora, flags);
        dest.writeString(this.emailSecundario);
        dest.writeString(this.temB2B);
        dest.writeString(this.dataExpiraB2B);
        dest.writeString(this.emailNf);
        dest.writeString(this.codigoGrupoCliente);
        // Typed lists rely on each element's own writeToParcel and on the matching CREATOR when
        // read.
        dest.writeTypedList(this.contatos);
        dest.writeDouble(this.percentualFrete);
        dest.writeDouble(this.percentualTabela);
        dest.writeString(this.aplicaPercentualTabela);
        dest.writeByte(this.regimeEspecial ? (byte) 1 : (byte) 0);
        dest.writeString(this.enderecoEntrega);
        dest.writeString(this.numeroEntrega);
        dest.writeString(this.complementoEntrega);
        dest.writeString(this.bairroEntrega);
        dest.writeParcelable(this.municipioEntrega, flags);
        dest.writeString(this.cepEntrega);
        dest.writeString(this.enderecoCobranca);
        dest.writeString(this.numeroCobranca);
        dest.writeString(this.complementoCobranca);
        dest.writeString(this.bairroCobranca);
        dest.writeParcelable(this.municipioCobranca, flags);
        dest.writeString(this.cepCobranca);
        dest.writeString(this.empresaPadrao);
        dest.writeDouble(this.valorUltimaCompra);
        dest.writeDouble(this.valorMinimoPedido);
        dest.writeDouble(this.valorMinimoParcela);
        dest.writeString(this.enviado);
        dest.writeString(this.financeiroIsento);
        dest.writeString(this.descontaComissao);
        dest.writeString(this.dataFundacao);
        dest.writeString(this.suframa);
        dest.writeString(this.referenciaComercial1);
        dest.writeString(this.referenciaComercial2);
        dest.writeString(this.referenciaComercial3);
        dest.writeString(this.telefoneReferenciaComercial1);
        dest.writeString(this.telefoneReferenciaComercial2);
        dest.writeString(this.telefoneReferenciaComercial3);
        dest.writeString(this.areaComercial);
        dest.writeParcelable(this.faixaFaturamento, flags);
        dest.writeString(this.ReferenciaBancaria);
        dest.writeByte(this.predioProprio ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.limiteCreditoBonificacao);
        dest.writeString(this.numeroSivisa);
        dest.writeString(this.numeroCRF);
        dest.writeString(this.dataSivisa);
        dest.writeString(this.dataCRF);
        dest.writeValue(this.margemContribuicaoMinima);
        dest.writeString(this.regimeTributario);
        dest.writeString(this.alerta);
        dest.writeTypedList(this.freteList);
        dest.writeInt(this.tipoCalculoFrete);
        dest.writeTypedList(this.titulosReceber);
        dest.writeValue(this.valorTitulosAvencer);
        dest.writeValue(this.valorTitulosVencidos);
        dest.writeValue(this.rating);
        dest.writeTypedList(this.itemRelatorioVisitas);
        dest.writeDouble(this.percentualVerbaBonificada);
        // The sets are flattened to arrays, so element order in the Parcel is arbitrary. These two
        // sets must be non-null.
        dest.writeStringArray(imagensAdicionadas.toArray(new String[]{}));
        dest.writeStringArray(imagensRemovidas.toArray(new String[]{}));
        dest.writeString(this.validadeSuframa);
        dest.writeValue(this.valorTotalVendas);
        dest.writeValue(this.valorTotalPedidosCancelados);
        // Fields from here on follow the image arrays; keep the read side in the same sequence.
        dest.writeDouble(vrMetroCubicoFrete);
        dest.writeDouble(percAdicionalComissao);
        dest.writeString(cNAE);
        dest.writeDouble(valorMinimoEntradaFutura);
        dest.writeDouble(valorMinimoParcelaEntradaFutura);
        dest.writeDouble(margemIdeal);
        dest.writeString(this.codComissao);
        dest.writeString(this.consideraValorIdealZero);
        dest.writeString(this.consideraValorContribuicaoMinZero);
        dest.writeString(this.baseCalculoContrato);
        dest.writeString(this.tipoDescontroContrato);
        dest.writeDouble(comissaoRepAdicional);
        dest.writeString(this.tipoPessoaEntrega);
        dest.writeString(this.documentoEntrega);
        dest.writeString(this.razaoSocialEntrega);
        dest.writeString(this.inscricaoEstadualEntrega);
        dest.writeString(this.permiteEntregaParcial);
        dest.writeString(this.suframaIcms);
        dest.writeString(this.suframaPis);
        dest.writeString(this.suframaCofins);
    }

    @Override
    public Cliente clone() {
        // Builds a fresh Cliente through the no-argument constructor and copies fields one by one
        // through setters. Municipio, agenda, route, activity, group, carrier and each contact are
        // cloned, while freteList and faixaFaturamento are shared by reference with the original.
        Cliente cliente = new Cliente();

        cliente.setCodigoCliente(codigoCliente);
        cliente.setRazaoSocial(razaoSocial);
        cliente.setCgccpf(cgccpf);
        cliente.setInscricaoestadual(inscricaoestadual);
        cliente.setEndereco(endereco);
        cliente.setNumero(numero);
        cliente.setComplemento(complemento);
        cliente.setBairro(bairro);
        // The Municipio overload replaces the field, so a null source municipio leaves the copy
        // with null rather than an empty instance.
        cliente.setMunicipio(municipio != null ? municipio.clone() : null);
        cliente.setTelefone(telefone);
        cliente.setFax(fax);
        cliente.setCep(cep);
        cliente.setStatus(status);
        cliente.setNomeFantasia(nomeFantasia);
        cliente.setAgendaVisitas(agendaVisitas != null ? agendaVisitas.clone() : null);
        cliente.setDataCadastro(dataCadastro);
        // Uses the private setter because codRegiao has no public accessor.
        cliente.setCodRegiao(codRegiao);
        cliente.setCondicaoEntrega(condicaoEntrega);
        cliente.setCodigoRamo(codigoRamo);
        cliente.setCodigoTabPreco(codigoTabPreco);
        cliente.setUltimaCompra(ultimaCompra);
        cliente.setUltimaVisita(ultimaVisita);
        cliente.setObsCredito(obsCredito);
        cliente.setObsGeral(obsGeral);
        cliente.setEmail(email);
        cliente.setPrazoMaximo(prazoMaximo);
        cliente.setCodigoFormaPgto(codigoFormaPgto);
        cliente.setFormasPagamentos(formasPagamentos);
        cliente.setDescFidelidade(descFidelidade);
        cliente.setAltFidelidade(altFidelidade);
        cliente.setBloqueado(bloqueado);
        cliente.setAltTabPreco(altTabPreco);
        cliente.setCodigoCondPgto(codigoCondPgto);
        cliente.setFinanceiro(financeiro);
        cliente.setPrazoMinimoEnt(prazoMinimoEnt);
        cliente.setPrazoMaxFat(prazoMaxFat);
        cliente.setObrigarMultploEmb(obrigarMultploEmb);
        cliente.setClienteVip(clienteVip);
        cliente.setMotivoBloqueio(motivoBloqueio);
        cliente.setTipoPessoa(tipoPessoa);
        cliente.setTiposPedidos(tiposPedidos);
        cliente.setDesconto(desconto);
        cliente.setTratarLimiteCred(tratarLimiteCred);
        cliente.setTratarLimiteCredBonif(tratarLimiteCredBonif);
        cliente.setToleranciaLimiteCred(toleranciaLimiteCred);
        cliente.setEmpresas(empresas);
        cliente.setPraca(praca);
        cliente.setLatitude(latitude);
        cliente.setLongitude(longitude);
        cliente.setPossuiRede(possuiRede);
        cliente.setNumeroLojas(numeroLojas);
        cliente.setNumeroCheckouts(numeroCheckouts);
        cliente.setQtdeFuncionario(qtdeFuncionario);
        cliente.setPessoa(pessoa);
        cliente.setRoteiroEntrega(roteiroEntrega != null ? roteiroEntrega.clone() : null);
        cliente.setRamoAtividade(ramoAtividade != null ? ramoAtividade.clone() : null);
        // setGrupoEconomico copies the cloned group's code into codigoGrupoCliente. The explicit
        // copy a few lines below then overwrites it, so the copy keeps whatever code the original
        // held.
        cliente.setGrupoEconomico(grupoEconomico != null ? grupoEconomico.clone() : null);
        cliente.setTransportadora(transportadora != null ? transportadora.clone() : null);
        cliente.setEmailSecundario(emailSecundario);
        cliente.setTemB2B(temB2B);
        cliente.setDataExpiraB2B(dataExpiraB2B);
        cliente.setEmailNf(emailNf);
        cliente.setCodigoGrupoCliente(codigoGrupoCliente);
        // Contacts are deep-copied into a new list, so edits to the copy's contacts do not reach
        // the original's. The source contatos must be non-null.
        cliente.contatos = new ArrayList<>();
        for (Contato contato : contatos) {
            cliente.contatos.add(contato.clone());
        }
        cliente.setPercentualFrete(percentualFrete);
        cliente.setPercentualTabela(percentualTabela);
        cliente.setAplicaPercentualTabela(aplicaPercentualTabela);
        cliente.setEnderecoEntrega(enderecoEntrega);
        cliente.setNumeroEntrega(numeroEntrega);
        cliente.setComplementoEntrega(complementoEntrega);
        cliente.setBairroEntrega(bairroEntrega);
        cliente.setMunicipioEntrega(municipioEntrega != null ? municipioEntrega.clone() : null);
        cliente.setCepEntrega(cepEntrega);
        cliente.setEnderecoCobranca(enderecoCobranca);
        cliente.setNumeroCobranca(numeroCobranca);
        cliente.setComplementoCobranca(complementoCobranca);
        cliente.setBairroCobranca(bairroCobranca);
        cliente.setMunicipioCobranca(municipioCobranca != null ? municipioCobranca.clone() : null);
        cliente.setCepCobranca(cepCobranca);
        cliente.setEmpresaPadrao(empresaPadrao);
        cliente.setValorUltimaCompra(valorUltimaCompra);
        cliente.setValorMinimoPedido(valorMinimoPedido);
        cliente.setValorMinimoParcela(valorMinimoParcela);
        cliente.setEnviado(enviado);
        cliente.setFinanceiroIsento(financeiroIsento);
        cliente.setDescontaComissao(descontaComissao);
        cliente.setDataFundacao(dataFundacao);
        cliente.setSuframa(suframa);

        cliente.setReferenciaComercial1(referenciaComercial1);
        cliente.setReferenciaComercial2(referenciaComercial2);
        cliente.setReferenciaComercial3(referenciaComercial3);
        cliente.setTelefoneReferenciaComercial1(telefoneReferenciaComercial1);
        cliente.setTelefoneReferenciaComercial2(telefoneReferenciaComercial2);
        cliente.setTelefoneReferenciaComercial3(telefoneReferenciaComercial3);

        cliente.setAreaComercial(areaComercial);
        cliente.setFaixaFaturamento(faixaFaturamento);
        cliente.setReferenciaBancaria(ReferenciaBancaria);
        cliente.setPredioProprio(predioProprio);
        cliente.setLimiteCreditoBonificacao(limiteCreditoBonificacao);
        cliente.setRegimeEspecial(regimeEspecial);

        cliente.setDataSivisa(dataSivisa);
        cliente.setNumeroSivisa(numeroSivisa);
        cliente.setNumeroCRF(numeroCRF);
        cliente.setDataCRF(dataCRF);
        cliente.setMargemContribuicaoMinima(margemContribuicaoMinima);

        cliente.setTipoCalculoFrete(tipoCalculoFrete);
        // Shares the same list object, so adding or removing freight entries through either client
        // affects both.
        cliente.setFreteList(freteList);
        cliente.setRegimeTributario(regimeTributario);
        cliente.setAlerta(alerta);
        cliente.setPercentualVerbaBonificada(percentualVerbaBonificada);
        cliente.setValidadeSuframa(validadeSuframa);
        cliente.setPercAdicionalComissao(percAdicionalComissao);
        cliente.setcNAE(cNAE);
        cliente.setValorMinimoEntradaFutura(valorMinimoEntradaFutura);
        cliente.setValorMinimoParcelaEntradaFutura(valorMinimoParcelaEntradaFutura);
        cliente.setConsideraValorIdealZero(consideraValorIdealZero);
        cliente.setConsideraValorContribuicaoMinZero(consideraValorContribuicaoMinZero);
        cliente.setComissaoRepAdicional(comissaoRepAdicional);

        cliente.setTipoPessoaEntrega(getTipoPessoaEntrega());
        cliente.setDocumentoEntrega(getDocumentoEntrega());
        cliente.setRazaoSocialEntrega(getRazaoSocialEntrega());
        cliente.setInscricaoEstadualEntrega(getInscricaoEstadualEntrega());
        cliente.setPermiteEntregaParcial(getPermiteEntregaParcial());
        cliente.setSuframaIcms(getSuframaIcms());
        cliente.setSuframaPis(getSuframaPis());
        cliente.setSuframaCofins(getSuframaCofins());
        return cliente;
    }

    /**
     * Returns the index by Contato.equals, or -1 when absent. getContato(int) reads an entry by
     * such an index.
     */
    public int getContato(Contato contato) {
        return contatos.indexOf(contato);
    }

    /**
     * @param tipoFrete Tipo de Frete {@link Frete.TipoFrete}
     * @param codEmpresa Empresas
     * @return Percentual do frete referente a empresa ou 0 em caso de não encontrar
     */
    public double getPercentualFrete(Frete.TipoFrete tipoFrete, String codEmpresa) {
        Frete frete = getFrete(tipoFrete, codEmpresa);
        if (frete != null) {
            return frete.getPercentualFrete();
        } else {
            return 0;
        }
    }

    /**
     * A space means no freight type and gives null. Any other character is upper-cased and passed
     * to TipoFrete.valueOf, which throws IllegalArgumentException when no constant has that name.
     */
    public Frete getFrete(char tipoFrete, String codEmpresa) {
        if (tipoFrete == ' ') {
            return null;
        } else {
            return getFrete(Frete.TipoFrete.valueOf(String.valueOf(tipoFrete).toUpperCase()), codEmpresa);
        }
    }

    /**
     * Same lookup and 0 default as the TipoFrete overload, after the character conversion of
     * getFrete(char, String).
     */
    public double getVrMetroCubicoFrete(char tipoFrete, String codEmpresa) {
        Frete frete = getFrete(tipoFrete, codEmpresa);
        if (frete != null) {
            return frete.getValorMetroCubico();
        } else {
            return 0;
        }
    }

    /**
     * Keeps codigoGrupoCliente in step with the group's code. Passing null clears the group but
     * leaves the previous code.
     */
    public void setGrupoEconomico(RamoAtividade grupoEconomico) {
        this.grupoEconomico = grupoEconomico;

        if (this.grupoEconomico != null) {
            codigoGrupoCliente = this.grupoEconomico.getCodigo();
        }
    }

    public void setRamoAtividade(RamoAtividade ramoAtividade) {
        this.ramoAtividade = ramoAtividade;
    }

	public void setRoteiroEntrega(RoteiroEntrega roteiro) {
		this.roteiroEntrega = roteiro;
	}

    /**
     * Returns 0 both for a space and when no entry of that type exists. An unknown letter still
     * throws from getFrete(char, String).
     */
    public double getPercentualFrete(char tipoFrete, String codEmpresa) {
        Frete f = getFrete(tipoFrete, codEmpresa);
        if (f!= null) {
            return f.getPercentualFrete();
        } else {
            return 0;
        }
    }

    /**
     * Replaces the instance. After a null here getFullAdress and getEstado still work, but the
     * String overload of setMunicipio throws.
     */
    public void setMunicipio(Municipio municipio) {
        this.municipio = municipio;
    }

    public void setMunicipioCobranca(Municipio municipioCobranca) {
        this.municipioCobranca = municipioCobranca;
    }

    public void setMunicipioEntrega(Municipio municipioEntrega) {
        this.municipioEntrega = municipioEntrega;
    }

    public void setTransportadora(Transportadora transportadora) {
        this.transportadora = transportadora;
    }

    /**
     * Returns only the stored field, without any freight lookup.
     */
    public double getVrMetroCubicoFrete() {
        return this.vrMetroCubicoFrete;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Field initializers still
     * run first. This constructor does not chain to the no-argument one, so bloqueado is not
     * defaulted to N and pareceres stays null.
     */
    protected Cliente(Parcel in) {
        this.codigoCliente = in.readString();
        this.razaoSocial = in.readString();
        this.cgccpf = in.readString();
        this.inscricaoestadual = in.readString();
        this.endereco = in.readString();
        this.numero = in.readString();
        this.complemento = in.readString();
        this.bairro = in.readString();
        this.municipio = in.readParcelable(Municipio.class.getClassLoader());
        this.telefone = in.readString();
        this.fax = in.readString();
        this.cep = in.readString();
        this.status = in.readString();
        this.nomeFantasia = in.readString();
        this.agendaVisitas = in.readParcelable(AgendaVisitas.class.getClassLoader());
        this.dataCadastro = in.readString();
        this.codRegiao = in.readString();
        this.condicaoEntrega = in.readString();
        this.codigoRamo = in.readString();
        this.codigoTabPreco = in.readString();
        this.ultimaCompra = in.readString();
        this.ultimaVisita = in.readString();
        this.obsCredito = in.readString();
        this.obsGeral = in.readString();
        this.email = in.readString();
        this.prazoMaximo = in.readInt();
        this.codigoFormaPgto = in.readString();
        this.formasPagamentos = in.readString();
        this.descFidelidade = in.readDouble();
        this.altFidelidade = in.readString();
        this.bloqueado = in.readString();
        this.altTabPreco = in.readString();
        this.codigoCondPgto = in.readString();
        this.financeiro = in.readDouble();
        this.prazoMinimoEnt = in.readInt();
        this.prazoMaxFat = in.readInt();
        this.obrigarMultploEmb = in.readString();
        this.clienteVip = in.readString();
        this.motivoBloqueio = in.readString();
        this.tipoPessoa = in.readString();
        this.tiposPedidos = in.readString();
        this.desconto = in.readDouble();
        this.tratarLimiteCred = in.readInt();
        this.tratarLimiteCredBonif = in.readInt();
        this.toleranciaLimiteCred = in.readDouble();
        this.empresas = in.readString();
        this.praca = in.readString();
        // readValue returns null when null was written, so these fields stay nullable Doubles.
        this.latitude = (Double) in.readValue(Double.class.getClassLoader());
        this.longitude = (Double) in.readValue(Double.class.getClassLoader());
        this.possuiRede = in.readByte() != 0;
        this.numeroLojas = in.readInt();
        this.numeroCheckouts = in.readInt();
        this.qtdeFuncionario = in.readInt();
        this.pessoa = in.readString();
        this.roteiroEntrega = in.readParcelable(RoteiroEntrega.class.getClassLoader());
        this.ramoAtividade = in.readParcelable(RamoAtividade.class.getClassLoader());
        this.grupoEconomico = in.readParcelable(RamoAtividade.class.getClassLoader());
        this.transportadora = in.readParcelable(Transportadora.class.getClassLoader());
        this.emailSecundario = in.readString();
        this.temB2B = in.readString();
        this.dataExpiraB2B = in.readString();
        this.emailNf = in.readString();
        this.codigoGrupoCliente = in.readString();
        // createTypedArrayList returns null when a null list was written, which would leave
        // contatos null.
        this.contatos = in.createTypedArrayList(Contato.CREATOR);
        this.percentualFrete = in.readDouble();
        this.percentualTabela = in.readDouble();
        this.aplicaPercentualTabela = in.readString();
        this.regimeEspecial = in.readByte() != 0;
        this.enderecoEntrega = in.readString();
        this.numeroEntrega = in.readString();
        this.complementoEntrega = in.readString();
        this.bairroEntrega = in.readString();
        this.municipioEntrega = in.readParcelable(Municipio.class.getClassLoader());
        this.cepEntrega = in.readString();
        this.enderecoCobranca = in.readString();
        this.numeroCobranca = in.readString();
        this.complementoCobranca = in.readString();
        this.bairroCobranca = in.readString();
        this.municipioCobranca = in.readParcelable(Municipio.class.getClassLoader());
        this.cepCobranca = in.readString();
        this.empresaPadrao = in.readString();
        this.valorUltimaCompra = in.readDouble();
        this.valorMinimoPedido = in.readDouble();
        this.valorMinimoParcela = in.readDouble();
        this.enviado = in.readString();
        this.financeiroIsento = in.readString();
        this.descontaComissao = in.readString();
        this.dataFundacao = in.readString();
        this.suframa = in.readString();
        this.referenciaComercial1 = in.readString();
        this.referenciaComercial2 = in.readString();
        this.referenciaComercial3 = in.readString();
        this.telefoneReferenciaComercial1 = in.readString();
        this.telefoneReferenciaComercial2 = in.readString();
        this.telefoneReferenciaComercial3 = in.readString();
        this.areaComercial = in.readString();
        this.faixaFaturamento = in.readParcelable(FaixaFaturamento.class.getClassLoader());
        this.ReferenciaBancaria = in.readString();
        this.predioProprio = in.readByte() != 0;
        this.limiteCreditoBonificacao = in.readDouble();
        this.numeroSivisa = in.readString();
        this.numeroCRF = in.readString();
        this.dataSivisa = in.readString();
        this.dataCRF = in.readString();
        this.margemContribuicaoMinima = (Double) in.readValue(Double.class.getClassLoader());
        this.regimeTributario = in.readString();
        this.alerta = in.readString();
        this.freteList = in.createTypedArrayList(Frete.CREATOR);
        this.tipoCalculoFrete = in.readInt();
        this.titulosReceber = in.createTypedArrayList(Titulo.CREATOR);
        this.valorTitulosAvencer = (Double) in.readValue(Double.class.getClassLoader());
        this.valorTitulosVencidos = (Double) in.readValue(Double.class.getClassLoader());
        this.rating = (Float) in.readValue(Float.class.getClassLoader());
        this.itemRelatorioVisitas = in.createTypedArrayList(ItemRelatorioVisita
                .CREATOR);
        this.percentualVerbaBonificada = in.readDouble();
        String[] imgAdd = in.createStringArray();
        String[] imgRem = in.createStringArray();
        // Rebuilds the two image sets from the arrays that writeToParcel wrote.
        this.imagensAdicionadas = new HashSet<>(Arrays.asList(imgAdd));
        this.imagensRemovidas = new HashSet<>(Arrays.asList(imgRem));
        this.validadeSuframa = in.readString();
        this.valorTotalVendas = (Double) in.readValue(Double.class.getClassLoader());
        this.valorTotalPedidosCancelados = (Double) in.readValue(Double.class.getClassLoader());
        this.vrMetroCubicoFrete = in.readDouble();
        this.percAdicionalComissao = in.readDouble();
        this.cNAE = in.readString();
        // These sets are built from empty arrays without reading the Parcel, so the read position
        // does not move and the next read is valorMinimoEntradaFutura.
        String[] imgAdd2 = new String[]{};
        String[] imgRem2 = new String[]{};
        this.imagensAdicionadasEnviar = new HashSet<>(Arrays.asList(imgAdd2));
        this.imagensRemovidasEnviar = new HashSet<>(Arrays.asList(imgRem2));
        this.valorMinimoEntradaFutura = in.readDouble();
        this.valorMinimoParcelaEntradaFutura = in.readDouble();
        this.margemIdeal = in.readDouble();
        this.codComissao = in.readString();
        this.consideraValorIdealZero = in.readString();
        this.consideraValorContribuicaoMinZero = in.readString();
        this.baseCalculoContrato = in.readString();
        this.tipoDescontroContrato = in.readString();
        this.comissaoRepAdicional = in.readDouble();
        this.tipoPessoaEntrega = in.readString();
        this.documentoEntrega = in.readString();
        this.razaoSocialEntrega = in.readString();
        this.inscricaoEstadualEntrega = in.readString();
        this.permiteEntregaParcial = in.readString();
        this.suframaIcms = in.readString();
        this.suframaPis = in.readString();
        this.suframaCofins = in.readString();
    }

    @Override
    public int describeContents() {
        // A value of 0 tells Android that the Parcel holds no file descriptors.
        return 0;
    }

    public float getRating() {
        return 45.5f;
    }

    /**
     * Maps a one-letter destination code to its description, which both getId and toString return.
     */
    public enum Tipo {
        R {
            public String getId() {
                return "Destinada a revenda contribuinte";
            }
        }, C {
            public String getId() {
                return "Destinada a uso e consumo contribuinte";
            }
        }, P {
            public String getId() {
                return "Destinada a uso e consumo não contribuinte e/ou " +
                        "pessoa física";
            }
        }, F {
            public String getId() {
                return "SUFRAMA";
            }
        }, D {
            public String getId() {
                return "Exportação Direta";
            }
        }, I {
            public String getId() {
                return "Exportação Indireta";
            }
        };

        public abstract String getId();

        /**
         * Case-insensitive like Regime.get, returning R for any unmatched code. Unlike Regime.get
         * it has no null check, so a null name throws NullPointerException.
         */
        public static Tipo get(String name) {
            for (Tipo loop : Tipo.values()) {
                if (loop.name().equals(name.toUpperCase())) {
                    return loop;
                }
            }
            return R; // tipo padrão
        }

        @Override
        public String toString() {
            return getId();
        }
    }
}
