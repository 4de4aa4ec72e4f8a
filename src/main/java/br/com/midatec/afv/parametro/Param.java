package br.com.midatec.afv.parametro;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.StringUtils;

import java.util.Calendar;

/**
 * There are two constructors: the private no-argument one, used once for the initial shared
 * instance, and the protected Parcel one used by CREATOR. Code outside this package and its
 * subclasses can get a fresh Param only by unparceling one, and can then install it through
 * setParam.
 */
public class Param implements Parcelable {

    /**
     * Codes stored in bloqueiaProdutoSemEstoque: isNaoBloqueiaEstoque matches 0,
     * isBloqueiaSemEstoque matches 1 and isBloqueiaEstoqueMinimo matches 2. A stored 3 or -1 makes
     * all three return false.
     */
    public static final int BLOQUEIA_SEM_ESTOQUE = 1;
    public static final int BLOQUEIA_ESTOQUE_MINIMO = 2;
    public static final int PERMITE_DIGITACAO = 0;
    /**
     * Units for tipoUnidadeDeTempoConexao. The field is upper-cased before comparison, so "h" and
     * "d" match as well as "H" and "D".
     */
    public static final String HORAS = "H";
    public static final String DIAS = "D";
    /**
     * Matched with equalsIgnoreCase in isHabilitaAgenda, so "A" or "a" in utilizaPlanoVisita turns
     * the agenda on even though isUtilizaPlanoVisita stays false.
     */
    public static final String PLANO_VISITA_AMBOS = "A";
    /**
     * Letter codes that the flag fields are checked against. Most checks are written as
     * CONSTANT.equals(field), so a field left null reads as false instead of throwing.
     */
    private static final String SIM = "S";
    private static final String NAO = "N";
    /**
     * X and Y select extra modes on fields that also accept S. For example, X on
     * iniciaComoOrcamento makes duplicaComoOrcamento true while isIniciaComoOrcamento stays false.
     * Y on permiteSelecaoEntradaFutura is the only value that isPermiteSelecaoEstoqueFuturo
     * accepts.
     */
    private static final String X = "X";
    private static final String Y = "Y";

    /**
     * Created eagerly when the class loads. Every String and boxed field starts null and every
     * primitive starts at zero or false, except diasMaxConexao. Until setParam installs a loaded
     * instance, most checks therefore read as false.
     */
    private static Param sInstance = new Param();

    /**
     * Static, not per instance: it is set through the instance method setIsInventario but shared
     * by every Param, and it keeps its value when setParam swaps the instance. writeToParcel does
     * not carry it. isInventario() accepts "S", "D" or "C".
     */
    public static String isInventario;
    /**
     * Class-wide like isInventario: written by setIsMultiploEmbalagem and read by
     * isMultiploEmbalagem() no matter which instance is current.
     */
    public static boolean isMultiploEmbalagem;
    /**
     * Class-wide flag behind setExibeFreteEmbute and isExibeFreteEmbute. It starts false and
     * survives replacement of the shared instance.
     */
    public static boolean isExibeFreteEmbute = false;
    /**
     * Not final: isTravaFreteCif and isTravaFreteCifClienteSemPercentual compare travaFreteCIF
     * with the values these two fields hold at call time. Reassigning either one changes which
     * stored letter enables the matching check. With the initial values, "X" selects
     * isTravaFreteCif and "S" selects isTravaFreteCifClienteSemPercentual.
     */
    public static String TRAVA_FRETE_CIF = "X";
    public static String TRAVA_FRETE_CIF_CLIENTE_SEM_PERC_FRETE = "S";
    /**
     * Codes stored in pcv: isPcvAd matches 0 and isPcvNegativa matches 1. Any other value leaves
     * both false. Like the other non-final codes here, reassigning them changes what the checks
     * accept.
     */
    public static int PCV_COMISSAOAD = 0;
    public static int PCV_COMISSAONEGATIVA = 1;
    /**
     * Codes stored in permiteReenvio, together with PERMITE_REENVIO_COM_SENHA below. 0 makes
     * isPermiteReenvio true, 2 makes isPermiteReenvioSenha true, and 1 or any other number leaves
     * both false.
     */
    public static int PERMITE_REENVIO = 0;
    public static int NAO_PERMITE_REENVIO = 1;

    /**
     * Values for tipoPdf; isSelecionaPdf tests for PDF_SELECAO.
     */
    public static final Integer PDF_ANDROID = 0;
    public static final Integer PDF_ERP = 1;
    public static final Integer PDF_SELECAO = 2;
    /**
     * BASE_MARGEM_VALOR_VENDA takes its number, 2, from PDF_SELECAO. The two are compared against
     * different fields: baseCalculoMargem here, tipoPdf there. BASE_MARGEM_VALOR_LUCRO_OPERACIONAL
     * is 3.
     */
    private static final Integer BASE_MARGEM_VALOR_VENDA = PDF_SELECAO;
    private static final Integer BASE_MARGEM_VALOR_LUCRO_OPERACIONAL = 3;

    public static int PERMITE_REENVIO_COM_SENHA = 2;
    /**
     * Class-wide value written by setComportamentoFator. isFatorDivisor is true only when it
     * equals 1, and the default 0 keeps it false until set. It is not written to the parcel.
     */
    public static int comportamentoFator;

    /**
     * Starts at -1 rather than 0, so until a value is set or read from a parcel, getDiasMaxConexao
     * reports -1. That default differs from an explicitly configured 0.
     */
    private int diasMaxConexao = -1;

    private String voceNaoVendeuUltimosCortados;
    private String sincEstoqueNovoPedido;
    private String exibeAvisoEstoque;
    private String obrigaReferenciaCadCliente;
    private String utilizaEstoquePorSegregacao;
    private String utilizaEstoquePorTipoPedido;
    private String pastaRepresentantePadrao;
    private String utilizaGuaraniAFVPreposto;
    private String permiteInformarFidelidadeCli;
    private String filtroComPrecosPadrao;
    private String iniciaComoOrcamento;
    private String utilizaDescontoFinanceiro;
    /**
     * Stored in raw form with text tokens for line breaks and pipes. getTermoDeVendas expands the
     * tokens on every read, while the parcel carries the raw form.
     */
    private String termoDeVendas;
    private String armazenamentoImagem;
    /**
     * getLocalImagem returns this array itself, not a copy, so writing into the returned array
     * changes the configuration every caller sees. It is parceled with writeStringArray and read
     * back with createStringArray.
     */
    private String[] localImagem;
    private String obrigaFotoApenasClienteNovo;
    private String utilizaVerbaBonificada;
    private String compartilhaLimiteCredGrupoCli;
    private String movimentaEstoqueLocal;
    private String supervisor;
    private String permiteGerarSenha;
    private String utilizaPrazoFaixaValor;
    private String bloqueiaSelecaoAberta;
    /**
     * Plain boolean returned unchanged by isUsaParametrosFaixaValor, isFaixaValor and
     * isUtilizaFaixaValor. It is parceled as one byte.
     */
    private boolean usaParametrosFaixaValor;
    private String ocultarCampoValorMix;
    private String informaPagadorFrete;
    private String bloqueiaCadastroCliente;
    private String informaPercentualFrete;
    private String exibeValorMargem;
    private String isMargemAlegrete;
    /**
     * The boxed Integers and Doubles among these fields may be null. writeToParcel sends a
     * presence byte before each one, so a null survives the round trip.
     */
    private Integer baseCalculoMargem;
    private Integer tipoPdf;
    private String observacaoPdf3;
    private String observacaoPdf2;
    private String observacaoPdf1;
    private String desembuteFreteVrItem;
    /**
     * isOrdenacaoPorCodigoProdutoPDF and isCalculaMargem unbox these two without a null check.
     * Both must be set before those methods run, or unboxing throws NullPointerException.
     */
    private Integer ordenacaoPdf;
    private Integer comportamentoMargem;
    private Double comissaoMargemMaxima;
    private Double comissaoMargemMinima;
    private String exibeTitulosAReceber;
    private String alterarAgendamentos;

    /**
     * isValidaSIVISA is true for 1 or 2. The default 0, a 3 or a negative value reads as off.
     */
    private int validaSIVISA;
    private String codigoEmpresa;
    private String codigoVendedor;
    private String cpfResponsavelPropostaWeb;
    private String nomeVendedor;

    /**
     * Nullable, so it is parceled with a presence byte that marks whether a double follows.
     */
    private Double percAlteracaoPlanoVisita;
    private int diasMaxFaturamento;
    private String replicarPedido;
    private int diasExcluirMensagens;
    private int diasExcluirGerenciais;
    private String exibeEstoque;
    private String exibeComissao;
    private String excedeDesconto; //define se pode exceder desconto maximo.
    private String excedeMargem; //define se pode exceder margem minima.
    private int bloqueiaProdutoSemEstoque; // 0 permite digitacao, 1 bloqueia sem estoque, 2 bloqueia estoque minimo
    private String tipoPessoaJuridica;
    private String tipoPessoaFisica;
    private String alteraTipoFretePedido;
    private String verbaNegativa;
    private double acrescimoTabelaPreco;
    private double descontoGeralMaximo;
    private String obrigaJustificativaVisitaForaRota;
    private int codigoPai;
    /**
     * This flag and the other voceNaoVendeu* flags are switched on only by exactly "S" in their
     * is* methods. Lowercase "s", null or any other letter gives false.
     */
    private String voceNaoVendeuMix;
    private String voceNaoVendeuPromo;
    private String voceNaoVendeuLcto;
    private String voceNaoVendeuCarrinho;
    private String voceNaoVendeuEstoque;
    private String voceNaoVendeuMixIdeal;
    private String justificativaNaoVenda; //OBRIGATORIO JUSTIFICAR MOTIVO NAO VENDA
    private String exportaSemEstoque; // exportar item sem estoque disponivel
    private double descontoMaxItem;
    private double acrescimoMaxItem;

    private String servidor;
    private int porta;
    private String usuario;
    private String senha;
    private String pastaRecepcao;
    private String pastaEnvio;
    private String login;
    private String senhaLogin;
    private String senhaAutorizacao;
    /**
     * Counts only when positive: isGuaraniAFVPreposto needs preposto > 0 and
     * utilizaGuaraniAFVPreposto equal to "S" at the same time.
     */
    private int preposto;
    private String recebimentoFTP; //ativar o recebimento de ftp
    private String envioFTP; //ativar o envio de ftp
    private String utilizaPlanoVisita;
    private String moduloFTP;
    private String digitacaoTituloVencido;
    private int diasCarencia;
    private String excluirClientes;
    private String bloqueiaDescontoCabecalho;
    private String temRDV;
    private String travaRDV;
    private String travaFreteCIF;
    private String travaPedidoSemEmail;
    private int baseComissao;
    private double comissaoMinima; //Comissão: Percentual Mínimo
    private int diasManterHistorico;
    private String ocultaDoctoUnico; //param UNICO
    private String alteraCliente;
    private String calculaSTPrecoCusto;
    private String tipoTeclado; //Tablet: Teclado numérico
    private double percSugestao; //Percentual usado para Sugestao Automatica
    private String recalculaItens;
    private String obrigaEndEntrega;
    private int permiteReenvio; //define se permite reenviar pedido
    private int pcv; //define o tipo de pcv negativa ou pcv ad
    private String exibeUltEntrd;
    private String obrigaDataEntrega;
    private String cnpj;
    private String ocultaVrOriginal;
    /**
     * When positive, it enables the check in isJustificaTitulosAtrasadosHoje and is used directly
     * as a Calendar.DAY_OF_WEEK value, where Calendar.SUNDAY is 1 and Calendar.SATURDAY is 7. Zero
     * or a negative value turns the check off.
     */
    private int justificaTitAtrasado;
    private String prazoAberto; // Manter prazo aberto
    private String recalculaTrocaTabela;
    private String digitaClienteBloqueado;
    private String tabelaPadrao; //param tabela padrao
    private String utilizaLocalizacao;
    private String utilizaMapas;
    private String loginEmail;
    private String senhaEmail;
    private String utilizaCheckIn;
    private String telefoneRepresentante;
    /**
     * Nullable radius, parceled with a presence byte ahead of the double.
     */
    private Double raioCheckIn;
    private String emailRepresentante;
    private String exigeSenhaUltrapassa;
    /**
     * Kept as text; getDiasPedidoSuspeito converts it with FormatUtil.getInt on every call rather
     * than once at load.
     */
    private String diasPedidoSuspeito;
    private String webServiceFeira;
    private String utilizaVerbaGerada;
    private int tipoCalculoFrete;
    private String produtoConsumo;
    private String duplicacaoIdentica;
    private String trocaHistorico; //param habilitar troca historico.
    private String razaoSocial;
    private String exibeDescontoPDF;
    private String confirmaCNPJ;
    /**
     * Plain int counts, so a value that was never set reads as 0.
     */
    private int qtdMinImagensCliente;
    private int qtdMinImagensClienteCheckin;
    private String tipoUnidadeDeTempoConexao; // "H" ou "D"
    private String permiteSelecaoEntradaFutura;
    /**
     * Parceled as a single byte, 1 for true and 0 for false.
     */
    private boolean exportaObservacao;
    private String exportaIgnoraDescontoCab;
    private String calculoFrete;
    private String gerarTodosOrcamentosNoMultiloja;
    private String ocultaLimites;

    private String grupoEconomico;
    private String selecionaRepresentanteNaOrdem;

    private String filtroComEstoquePadrao;
    private double fatorInicial;
    private String decimaisAuto;
    private String descFinanceiroImpactaComissao;
    private String obrigaTransportadora;
    private String naoPermiteCadPessoaFisica;
    private String permiteAcrescTabPrecoOriginal;
    private String faixaNaoConsideraDescProg;
    private String aplicaValorOriginal;
    private String permiteDigitacaoRede;
    private String validaRamoAtividade;
    private int  tipoExcel;

    //controle pergunta finalizacao
    private String perguntaFinalizao;
    private String tiposPedidoFinalizacao;
    private double percMaxVerbaFinalizacao;
    private String permiteSuperarVerbaAvulsa;
    private int prioridadeBusca;
    private String compartVerbaAvulsaBonificacao;

    // Tipo limite avulsa
    private String limiteVerbaAvulsaDinamico;
    private String considApenasProdEtqPositivoValorMin;

    // Dados prazo aberto
    private double qtdPrazoAberto;
    private String utilizaDataPrazoAberto;

    private String utilizaSegTabPreco;
    private int calcBaseValorFaixa;

    private double indiceAjusteOperacional;
    private String exibeRelatorioMargem;
    private String arreDescItemPedido;
    private String ignoraLimitesNaoVenda;


    private double percAdicionalFormacaoPreco;
    private String geraCatPdfQtdEstoque;
    private int numDiasMaxPriParcela;

    // Número da ordem
    private String numOrdemObrigatorio;
    /**
     * This field and numOrdemObrigatorio above are read by isBloqDuplicacaoNumOrdem and
     * isNumOrdemObrigatorio, which call equals on the field itself. Both fields must be non-null
     * when those checks run.
     */
    private String bloqDuplicacaoNumOrdem;
    private String obrigaTelefoneContatos;
    private String consPercBoniCabFatorFormPreco;
    /**
     * isItemMultiInstancias is true only for 1; 0, 2 or any other value gives false.
     */
    private int multiplasInstanciasItem;


    /**
     * Private, so the only other instances come from the Parcel constructor. This one runs once,
     * for the initial value of sInstance.
     */
    private Param() {

    }

    /**
     * Returns whatever instance was last installed. A caller that kept an earlier reference keeps
     * reading the old settings after setParam.
     */
    public static Param getParam() {
        return sInstance;
    }

    /**
     * Replaces the shared instance and returns it for chaining. There is no null check, so passing
     * null makes later getParam calls return null. The static fields are not part of the swap and
     * keep their values.
     */
    public static Param setParam(Param param) {
        sInstance = param;
        return sInstance;
    }

    public double getQtdPrazoAberto() {
        return qtdPrazoAberto;
    }

    public String getUtilizaDataPrazoAberto() {
        return utilizaDataPrazoAberto;
    }

    /**
     * True only for exactly "S"; lowercase or null reads as false.
     */
    public boolean isUtilizaDataPrazoAberto(){return SIM.equals(utilizaDataPrazoAberto); }

    public String getCnpj() {
        return cnpj;
    }

    public int getDiasMaxConexao() {
        return diasMaxConexao;
    }

    public String getTravaFreteCIF() {
        return travaFreteCIF;
    }

    public String getTravaPedidoSemEmail() {
        return travaPedidoSemEmail;
    }

    public String getTravaRDV() {
        return travaRDV;
    }

    public String getTemRDV() {
        return temRDV;
    }

    public String getRecebimentoFTP() {
        return recebimentoFTP;
    }

    public String getEnvioFTP() {
        return envioFTP;
    }

    public String getUtilizaPlanoVisita() {
        return utilizaPlanoVisita;
    }

    public String getModuloFTP() {
        return moduloFTP;
    }

    public String getDigitacaoTituloVencido() {
        return digitacaoTituloVencido;
    }

    public int getDiasCarencia() {
        return diasCarencia;
    }

    /**
     * Uses the literal "S", the same text as SIM, so it behaves like the other SIM checks.
     */
    public boolean isGrupoEconomico() {
        return "S".equals(grupoEconomico);
    }

    public String getDigitaClienteBloqueado() {
        return digitaClienteBloqueado;
    }

    public int getBaseComissao() {
        return baseComissao;
    }

    public double getComissaoMinima() {
        return comissaoMinima;
    }


    public int getDiasManterHistorico() {
        return diasManterHistorico;
    }

    public String getRecalculaItens() {
        return recalculaItens;
    }

    public String getObrigaEndEntrega() {
        return obrigaEndEntrega;
    }

    public String getTipoTeclado() {
        return tipoTeclado;
    }

    public double getPercSugestao() {
        return percSugestao;
    }

    public int getPermiteReenvio() {
        return permiteReenvio;
    }

    public String getExibeUltEntrd() {
        return exibeUltEntrd;
    }

    public String getObrigaDataEntrega() {
        return obrigaDataEntrega;
    }


    public String getOcultaVrOriginal() {
        return ocultaVrOriginal;
    }

    public String getPrazoAberto() {
        return prazoAberto;
    }

    public String getRecalculaTrocaTabela() {
        return recalculaTrocaTabela;
    }

    public int getPcv() {
        return pcv;
    }

    public String getMovimentaEstoqueLocal() {
        return movimentaEstoqueLocal;
    }

    public String getTabelaPadrao() {
        return tabelaPadrao;
    }

    public String getUtilizaLocalizacao() {
        return utilizaLocalizacao;
    }

    public String getUtilizaMapas() {
        return utilizaMapas;
    }

    public Double getRaioCheckIn() {
        return raioCheckIn;
    }

    public String getExigeSenhaUltrapassa() {
        return exigeSenhaUltrapassa;
    }

    public int getTipoCalculoFrete() {
        return tipoCalculoFrete;
    }

    public String getProdutoConsumo() {
        return produtoConsumo;
    }

    public String getDuplicacaoIdentica() {
        return duplicacaoIdentica;
    }

    public String getTrocaHistorico() {
        return trocaHistorico;
    }

    public String getCodigoVendedor() {
        return codigoVendedor;
    }

    public String getSenha() {
        return senha;
    }

    public Double getPercAlteracaoPlanoVisita() {
        return percAlteracaoPlanoVisita;
    }

    public String getPastaRecepcao() {
        return pastaRecepcao;
    }

    public String getPastaEnvio() {
        return pastaEnvio;
    }

    public String getServidor() {
        return servidor;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getUtilizaCheckIn() {
        return utilizaCheckIn;
    }

    public int getPreposto(){
        return preposto;
    }

    public String getRazaoSocial() {
        return razaoSocial;
    }

    public String getExibeDescontoPDF() {
        return exibeDescontoPDF;
    }

    public int getQtdMinImagensCliente() {
        return qtdMinImagensCliente;
    }

    public int getQtdMinImagensClienteCheckin() {
        return qtdMinImagensClienteCheckin;
    }


    public String getTipoUnidadeDeTempoConexao() {
        return tipoUnidadeDeTempoConexao;
    }


    public String getPermiteSelecaoEntradaFutura() {
        return permiteSelecaoEntradaFutura;
    }

    /**
     * Needs three things: a non-empty code, that code being "S" or "X", and stock segregation off.
     * With "X" and utilizaEstoquePorSegregacao "N" it returns true; changing segregation to "S"
     * makes it false. A null code returns false at the first test, before any equals is reached.
     */
    public boolean isPermiteSelecaoEntradaFutura() {
        return !StringUtils.isNullOrEmpty(permiteSelecaoEntradaFutura) && (Param.SIM.equals(permiteSelecaoEntradaFutura) || Param.X.equals(permiteSelecaoEntradaFutura)) && !hasEstoquePorSegregacao();
    }

    /**
     * The "Y" mode of the same field, also cancelled when stock segregation is on. It never
     * overlaps with isPermiteSelecaoEntradaFutura, because that method accepts only "S" or "X".
     */
    public boolean isPermiteSelecaoEstoqueFuturo() {
        return Param.Y.equals(permiteSelecaoEntradaFutura) && !hasEstoquePorSegregacao();
    }

    public boolean isExportaObservacao() {
        return exportaObservacao;
    }

    public String getExibeTitulosAReceber() {
        return exibeTitulosAReceber;
    }

    /**
     * Literal "S", same as SIM; null reads as false.
     */
    public boolean isExibeTitulosAReceber() {
        return "S".equals(exibeTitulosAReceber);
    }

    public int getValidaSIVISA() {
        return validaSIVISA;
    }

    public boolean isValidaSIVISA() { return validaSIVISA == 1 || validaSIVISA == 2; }

    public String getExportaIgnoraDescontoCab() {
        return exportaIgnoraDescontoCab;
    }


    /**
     * Both Double bounds are checked for null before they are unboxed, so an unset bound returns
     * false instead of throwing. The remaining tests require both bounds to be zero or more and
     * compare the maximum with comissaoMinima.
     */
    public boolean isExibeComissao() {
        return comissaoMargemMaxima != null && comissaoMargemMinima != null
                && comissaoMargemMaxima >= 0 && comissaoMargemMinima >= 0 && comissaoMargemMaxima > comissaoMinima;
    }

    public String getCalculoFrete() {
        return calculoFrete;
    }


    public String getGerarTodosOrcamentosNoMultiloja() {
        return gerarTodosOrcamentosNoMultiloja;
    }

    public boolean isGerarTodosOrcamentosNoMultiloja() {
        return SIM.equals(gerarTodosOrcamentosNoMultiloja);
    }

    /**
     * Fixed at 150 and not read from any field, so neither the parcel nor a setter can change it.
     * Its pair, getQuantidadeMinClientesMultiloja, is fixed at 2.
     */
    public int getQuantidadeMaxClientesMultiloja() {
        return 150;
    }

    public int getQuantidadeMinClientesMultiloja() {
        return 2;
    }

    /**
     * Converts the stored text on each call and returns the boxed result exactly as
     * FormatUtil.getInt produces it.
     */
    public Integer getDiasPedidoSuspeito() {
        return FormatUtil.getInt(diasPedidoSuspeito);
    }

    public String getWebServiceFeira() {
        return webServiceFeira;
    }

    /**
     * String.replace here is literal, not regex. Each text token "(\n)" (a backslash and an n
     * inside parentheses) becomes a real line break, and "(\pipe)" becomes "|". For example,
     * "A(\n)B" comes out as A, a newline, then B. A null term yields an empty string rather than
     * null.
     */
    public String getTermoDeVendas() {
        if(termoDeVendas != null) {
            return termoDeVendas.replace("(\\n)", "\n").replace("(\\pipe)", "|");
        }
        return "";
    }

    /**
     * Null, empty and whitespace-only terms count as absent here, although getTermoDeVendas still
     * returns whitespace text unchanged.
     */
    public boolean hasTermoDeVendas() {
        return termoDeVendas != null && !termoDeVendas.trim().isEmpty();
    }

    public String getPermiteAcrescTabPrecoOriginal() {
        return permiteAcrescTabPrecoOriginal;
    }

    public boolean isPermiteAcrescTabPrecoOriginal() {
        return SIM.equals(permiteAcrescTabPrecoOriginal);
    }

    public String getCodigoEmpresa() {
        return codigoEmpresa;
    }

    public boolean isAlteraTipoFrete() {
        return SIM.equals(alteraTipoFretePedido);
    }

    public String getAlterarAgendamentos() {
        return alterarAgendamentos;
    }

    public boolean isPermiteAlterarAgendamentos() {
        return SIM.equals(alterarAgendamentos);
    }

    public String getVerbaNegativa() {
        return verbaNegativa;
    }

    public boolean isPermiteVerbaNegativa() {
        return SIM.equals(verbaNegativa);
    }

    public String getUtilizaVerbaGerada() {
        return utilizaVerbaGerada;
    }

    public boolean isUtilizaVerbaGerada() {
        return "S".equals(utilizaVerbaGerada);
    }

    public int getDiasMaxFaturamento() {
        return diasMaxFaturamento;
    }

    public boolean isReplicaPedido() {
        return SIM.equals(replicarPedido);
    }

    /**
     * True only when exibeEstoque is exactly "N". Null, "S" or any other value returns false.
     */
    public boolean isEscondeEstoque() {
        return NAO.equals(exibeEstoque);
    }

    public int getDiasExcluirGerenciais() {
        return diasExcluirGerenciais;
    }

    public String getExcedeDesconto() {
        return excedeDesconto;
    }

    public boolean isTrocaHistorico() {
        return SIM.equals(trocaHistorico);
    }

    public boolean isRecalculaTrocaTabela() {
        return SIM.equals(recalculaTrocaTabela);
    }

    public boolean isSincEstoqueNovoPedido() {
        return SIM.equals(sincEstoqueNovoPedido);
    }

    public boolean isVoceNaoVendeuUltimosCortados() {
        return SIM.equals(voceNaoVendeuUltimosCortados);
    }

    /**
     * True only for code 0. Code 2 is reported separately by isPermiteReenvioSenha, so a caller
     * that needs to know whether resending is possible in either form must check both methods.
     */
    public boolean isPermiteReenvio() {
        return permiteReenvio == PERMITE_REENVIO;
    }

    public boolean isPermiteReenvioSenha() {
        return permiteReenvio == PERMITE_REENVIO_COM_SENHA;
    }

    public boolean isPcvAd() {
        return PCV_COMISSAOAD == pcv;
    }

    public boolean isPcvNegativa() {
        return PCV_COMISSAONEGATIVA == pcv;
    }

    public boolean isObrigaReferenciaCadCliente() {
        return SIM.equals(obrigaReferenciaCadCliente);
    }

    /**
     * Both conditions are required: with utilizaGuaraniAFVPreposto "S" but preposto 0, it returns
     * false.
     */
    public boolean isGuaraniAFVPreposto() {
        return preposto > 0 && isUtilizaGuaraniAFVPreposto();
    }

    public boolean isAplicaValorOriginal() {
        return SIM.equals(aplicaValorOriginal);
    }

    /**
     * Reads the same field as isExigeSenhaUltrapassa but looks for "X" instead of "S", so one
     * stored letter chooses which of the two password checks is active. The emptiness test only
     * short-circuits; for every input the result matches X.equals(exigeSenhaUltrapassa).
     */
    public boolean isExigeSenhaPropostaWeb() {
        if (exigeSenhaUltrapassa != null && !exigeSenhaUltrapassa.isEmpty()) {
            return exigeSenhaUltrapassa.equals("X");
        }
        return false;
    }

    public boolean isCompartVerbaAvulsaBonificacao() {
        return SIM.equals(compartVerbaAvulsaBonificacao);
    }

    public boolean isFiltroComPrecoPadrao() {
        return SIM.equals(filtroComPrecosPadrao);
    }

    public String getValidaRamoAtividade() {
        return validaRamoAtividade;
    }

    public boolean isConsPercBoniCabFatorFormPreco() { return SIM.equals(consPercBoniCabFatorFormPreco); }

    public int getPrioridadeBusca() {
        return prioridadeBusca;
    }

    public boolean isCalculaStPrecoCusto() {
        return SIM.equals(calculaSTPrecoCusto);
    }

    /**
     * The "S" counterpart of isExigeSenhaPropostaWeb on the same field; the two cannot both be
     * true.
     */
    public boolean isExigeSenhaUltrapassa() {
        return SIM.equals(exigeSenhaUltrapassa);
    }

    public boolean isEditaCliente() {
        return SIM.equals(alteraCliente);
    }

    public boolean isDigitaComTituloVencido() {
        return SIM.equals(digitacaoTituloVencido);
    }

    public String getFiltroComEstoquePadrao() {
        return filtroComEstoquePadrao;
    }

    public boolean isFiltroComEstoquePadrao() {
        return SIM.equals(filtroComEstoquePadrao);
    }

    /**
     * Zero and negative factors both count as no initial factor; for example, 1.5 gives true and
     * -1 gives false.
     */
    public boolean hasFatorInicial() {
        return fatorInicial > 0;
    }

    public double getFatorInicial() {
        return fatorInicial;
    }

    public String getDecimaisAuto() {
        return decimaisAuto;
    }

    public boolean isDecimaisAuto() {
        return SIM.equals(decimaisAuto);
    }

    /**
     * Despite the get prefix, it returns the boolean result of the "S" test, not the stored text.
     */
    public boolean getDescFinanceiroImpactaComissao() {
        return SIM.equals(descFinanceiroImpactaComissao);
    }

    public boolean isObrigaTransportadora() {
        return SIM.equals(obrigaTransportadora);
    }

    public boolean isNaoPermiteCadPessoaFisica() {
        return SIM.equals(naoPermiteCadPessoaFisica);
    }

    public boolean isFaixaNaoConsideraDescProg() {
        return SIM.equals(faixaNaoConsideraDescProg);
    }

    /**
     * True for "X" on permiteSelecaoEntradaFutura without looking at stock segregation. It can
     * therefore be true while isPermiteSelecaoEntradaFutura is false, when segregation is "S".
     */
    public boolean isSelecionaProximasEntradas() {
        return X.equals(permiteSelecaoEntradaFutura);
    }

    public boolean isIgnoraLimitesNaoVenda() { return SIM.equals(ignoraLimitesNaoVenda); }

    /**
     * iniciaComoOrcamento carries two modes: "S" makes this true and "X" makes
     * duplicaComoOrcamento true. No value enables both.
     */
    public boolean isIniciaComoOrcamento() {
        return SIM.equals(iniciaComoOrcamento);
    }

    public boolean duplicaComoOrcamento() {
        return X.equals(iniciaComoOrcamento);
    }

    public String getTiposPedidoFinalizacao() {
        return tiposPedidoFinalizacao;
    }

    /**
     * For "1" or "S" it returns true, and for "0" false. A null code throws NullPointerException,
     * because equals is called on the field itself.
     */
    public boolean isPerguntaFinalizacaoHabilitada() {
        return !perguntaFinalizao.equals("0");
    }

    public double getPercMaxVerbaFinalizacao() {
        return percMaxVerbaFinalizacao;
    }

    public int getTipoExcel() { return tipoExcel; }

    public String getPermiteSuperarVerbaAvulsa() {
        return permiteSuperarVerbaAvulsa;
    }

    public boolean isObrigaTelefoneContatos() {
        return SIM.equals(obrigaTelefoneContatos);
    }

    public boolean isLimiteVerbaAvulsaDinamico() { return SIM.equals(limiteVerbaAvulsaDinamico); }

    public boolean isConsidApenasProdEtqPositivoValorMin() {return SIM.equals(considApenasProdEtqPositivoValorMin);}

    public boolean isUtilizaSegTabPreco() {
        return  SIM.equals(utilizaSegTabPreco);
    }

    public int getCalcBaseValorFaixa() {return  calcBaseValorFaixa; }

    public double getIndiceAjusteOperacional(){ return indiceAjusteOperacional;}

    public boolean isExibeRelatorioMargem() {return SIM.equals(exibeRelatorioMargem);}

    public boolean isArreDescItemPedido() { return SIM.equals(arreDescItemPedido);  }

    public double getPercAdicionalFormacaoPreco() { return  percAdicionalFormacaoPreco; }

    public boolean isGeraCatPdfQtdEstoque() { return SIM.equals(geraCatPdfQtdEstoque);}

    public int getNumDiasMaxPriParcela() { return  numDiasMaxPriParcela; }

    /**
     * Calls equals on the field, so it throws when numOrdemObrigatorio is null. Only "S" returns
     * true.
     */
    public boolean isNumOrdemObrigatorio() { return numOrdemObrigatorio.equals(Param.SIM); }

    /**
     * Same pattern as the check above: a null bloqDuplicacaoNumOrdem throws, and only "S" returns
     * true.
     */
    public boolean isBloqDuplicacaoNumOrdem() { return bloqDuplicacaoNumOrdem.equals(Param.SIM); }

    public String getObrigaFotoApenasClienteNovo() {
        return obrigaFotoApenasClienteNovo;
    }

    public String getArmazenamentoImagem() {
        return armazenamentoImagem;
    }

    public String[] getLocalImagem() {
        return localImagem;
    }

    public boolean isCompartilhaLimiteCredGrupoCli() {
        return SIM.equals(compartilhaLimiteCredGrupoCli);
    }

    public boolean isUtilizaVerbaBonificada() {
        return SIM.equals(utilizaVerbaBonificada);
    }

    /**
     * Delegates to isFaixaValor, which returns usaParametrosFaixaValor, so this method,
     * isFaixaValor and isUsaParametrosFaixaValor always agree.
     */
    public boolean isUtilizaFaixaValor() { return isFaixaValor(); }

    public boolean isBloqueiaSelecaoAberta(){
        return SIM.equals(bloqueiaSelecaoAberta);
    }

    public boolean isUsaParametrosFaixaValor() {
        return usaParametrosFaixaValor;
    }

    public boolean isFaixaValor() {
        return usaParametrosFaixaValor;
    }

    public boolean isOcultaValorMix() {
        return SIM.equals(ocultarCampoValorMix);
    }

    public boolean isInformaPagadorFrete() {
        return SIM.equals(informaPagadorFrete);
    }

    public boolean isBloqueiaCadastroCliente() {
        return SIM.equals(bloqueiaCadastroCliente);
    }

    public boolean isInformaPerncetualFrete() { return SIM.equals(informaPercentualFrete);}

    public boolean isExibeValorMargem() { return SIM.equals(exibeValorMargem);}

    /**
     * The field carries an is prefix but holds the text code; this method converts it with the
     * usual "S" test.
     */
    public boolean isMargemAlegrete() { return  SIM.equals(isMargemAlegrete);}

    /**
     * exibeValorMargem has two modes: "S" enables isExibeValorMargem and "X" enables this one,
     * never both.
     */
    public boolean isExibeSemaforo() {   return X.equals(exibeValorMargem);}

    public Integer getTipoPdf() {
        return tipoPdf;
    }

    public boolean isSelecionaPdf() {
        return tipoPdf == PDF_SELECAO;
    }

    public String getObservacaoPdf1() {
        return observacaoPdf1;
    }

    public String getObservacaoPdf2() {
        return observacaoPdf2;
    }

    public String getObservacaoPdf3() {
        return observacaoPdf3;
    }

    public String getDesembuteFreteVrItem() {
        return desembuteFreteVrItem;
    }

    /**
     * Unboxes ordenacaoPdf through intValue, so it throws when the order code is null. It is true
     * only for 2.
     */
    public boolean isOrdenacaoPorCodigoProdutoPDF() {
        return ordenacaoPdf.intValue() == 2;
    }

    public boolean isDesembuteFreteItem() {
        return SIM.equals(desembuteFreteVrItem);
    }

    public Integer getComportamentoMargem() {
        return comportamentoMargem;
    }

    /**
     * Auto-unboxes comportamentoMargem, so a null value throws. Any positive code, such as 1 or 3,
     * counts as calculating; 0 or a negative code does not.
     */
    public boolean isCalculaMargem() {
        return comportamentoMargem > 0;
    }

    public Integer getOrdenacaoPdf() { return ordenacaoPdf; }

    public boolean isItemMultiInstancias() {
        return multiplasInstanciasItem == 1;
    }

    public Integer getBaseCalculoMargem(){ return baseCalculoMargem; }

    public boolean isBaseCalculoMargemVenda() { return baseCalculoMargem == BASE_MARGEM_VALOR_VENDA; }

    public boolean isBaseCalculoMargemLucroOperacional() { return baseCalculoMargem == BASE_MARGEM_VALOR_LUCRO_OPERACIONAL; }

    public Double getComissaoMargemMinima() {
        return comissaoMargemMinima;
    }

    public Double getComissaoMargemMaxima() {
        return comissaoMargemMaxima;
    }

    public String getTipoPessoaJuridica() {
        return tipoPessoaJuridica;
    }

    public String getTipoPessoaFisica() {
        return tipoPessoaFisica;
    }

    public String getNomeVendedor() {
        return nomeVendedor;
    }

    public String getLogin() {
        return login;
    }

    public String getUtilizaGuaraniAFVPreposto() {
        return utilizaGuaraniAFVPreposto;
    }

    /**
     * Tests only the flag; isGuaraniAFVPreposto also requires a positive preposto.
     */
    public boolean isUtilizaGuaraniAFVPreposto() {
        return SIM.equals(utilizaGuaraniAFVPreposto);
    }

    public String getPastaRepresentantePadrao() {
        return pastaRepresentantePadrao;
    }

    public String getUtilizaEstoquePorTipoPedido() {
        return utilizaEstoquePorTipoPedido;
    }

    public String getUtilizaEstoquePorSegregacao() {
        return utilizaEstoquePorSegregacao;
    }

    public boolean isUtilizaEstoquePorTipoPedido() {
        return SIM.equals(utilizaEstoquePorTipoPedido);
    }

    /**
     * Checked by isPermiteSelecaoEntradaFutura and isPermiteSelecaoEstoqueFuturo, which both
     * return false when this is true.
     */
    public boolean hasEstoquePorSegregacao() {
        return SIM.equals(utilizaEstoquePorSegregacao);
    }

    public boolean isExibeAvisoEstoque() {
        return SIM.equals(exibeAvisoEstoque);
    }

    public String getLoginEmail() {
        return loginEmail;
    }

    public String getSenhaEmail() {
        return senhaEmail;
    }

    public String getEmailRepresentante() {
        return emailRepresentante;
    }

    public String getSenhaLogin() {
        return senhaLogin;
    }

    public String getTelefoneRepresentante() {
        return telefoneRepresentante;
    }

    public String getSenhaAutorizacao() {
        return senhaAutorizacao;
    }

    /**
     * digitacaoTituloVencido has two modes: "S" enables isDigitaComTituloVencido and "X" enables
     * this method.
     */
    public boolean isPermiteDigitaComTituloVencido() {
        return X.equals(digitacaoTituloVencido);
    }

    public String getFiltroComPrecosPadrao() {
        return filtroComPrecosPadrao;
    }

    public boolean hasResponsavelPropostaWeb() {
        return !StringUtils.isNullOrEmpty(cpfResponsavelPropostaWeb);
    }

    public String getGeraCatPdfQtdEstoque() { return geraCatPdfQtdEstoque; }

    public String getAlteraTipoFretePedido() {
        return alteraTipoFretePedido;
    }

    public String getArreDescItemPedido() {
        return arreDescItemPedido;
    }

    public String getBloqDuplicacaoNumOrdem() {
        return bloqDuplicacaoNumOrdem;
    }

    public String getBloqueiaCadastroCliente() {
        return bloqueiaCadastroCliente;
    }

    public int getBloqueiaProdutoSemEstoque() {
        return bloqueiaProdutoSemEstoque;
    }

    public String getBloqueiaSelecaoAberta() {
        return bloqueiaSelecaoAberta;
    }

    public String getCompartVerbaAvulsaBonificacao() {
        return compartVerbaAvulsaBonificacao;
    }

    public String getCompartilhaLimiteCredGrupoCli() {
        return compartilhaLimiteCredGrupoCli;
    }

    public String getConsPercBoniCabFatorFormPreco() {
        return consPercBoniCabFatorFormPreco;
    }

    public String getConsidApenasProdEtqPositivoValorMin() {
        return considApenasProdEtqPositivoValorMin;
    }

    public int getDiasExcluirMensagens() {
        return diasExcluirMensagens;
    }

    public String getExcedeMargem() {
        return excedeMargem;
    }

    public String getExcluirClientes() {
        return excluirClientes;
    }

    public String getExibeAvisoEstoque() {
        return exibeAvisoEstoque;
    }

    public String getExibeRelatorioMargem() {
        return exibeRelatorioMargem;
    }

    public String getExibeValorMargem() {
        return exibeValorMargem;
    }

    public String getExportaSemEstoque() {
        return exportaSemEstoque;
    }

    public String getFaixaNaoConsideraDescProg() {
        return faixaNaoConsideraDescProg;
    }

    public String getInformaPagadorFrete() {
        return informaPagadorFrete;
    }

    public String getInformaPercentualFrete() {
        return informaPercentualFrete;
    }

    public String getIniciaComoOrcamento() {
        return iniciaComoOrcamento;
    }

    public int getJustificaTitAtrasado() {
        return justificaTitAtrasado;
    }

    public int getMultiplasInstanciasItem() {
        return multiplasInstanciasItem;
    }

    public String getNaoPermiteCadPessoaFisica() {
        return naoPermiteCadPessoaFisica;
    }

    public String getNumOrdemObrigatorio() {
        return numOrdemObrigatorio;
    }

    public String getObrigaJustificativaVisitaForaRota() {
        return obrigaJustificativaVisitaForaRota;
    }

    public String getObrigaReferenciaCadCliente() {
        return obrigaReferenciaCadCliente;
    }

    public String getObrigaTelefoneContatos() {
        return obrigaTelefoneContatos;
    }

    public String getOcultaDoctoUnico() {
        return ocultaDoctoUnico;
    }

    public String getPerguntaFinalizao() {
        return perguntaFinalizao;
    }

    public String getReplicarPedido() {
        return replicarPedido;
    }

    public String getSelecionaRepresentanteNaOrdem() {
        return selecionaRepresentanteNaOrdem;
    }

    public String getSincEstoqueNovoPedido() {
        return sincEstoqueNovoPedido;
    }

    public String getSupervisor() {
        return supervisor;
    }

    public String getUtilizaDescFinanceiro() {
        return descFinanceiroImpactaComissao;
    }

    public String getUtilizaDescontoFinanceiro() {
        return utilizaDescontoFinanceiro;
    }

    public String getUtilizaSegTabPreco() {
        return utilizaSegTabPreco;
    }

    public String getUtilizaVerbaBonificada() {
        return utilizaVerbaBonificada;
    }

    public String getVoceNaoVendeuCarrinho() {
        return voceNaoVendeuCarrinho;
    }

    public String getVoceNaoVendeuEstoque() {
        return voceNaoVendeuEstoque;
    }

    public String getVoceNaoVendeuLcto() {
        return voceNaoVendeuLcto;
    }

    public String getVoceNaoVendeuMix() {
        return voceNaoVendeuMix;
    }

    public String getVoceNaoVendeuMixIdeal() {
        return voceNaoVendeuMixIdeal;
    }

    public String getVoceNaoVendeuPromo() {
        return voceNaoVendeuPromo;
    }

    public String getVoceNaoVendeuUltimosCortados() {
        return voceNaoVendeuUltimosCortados;
    }

    public boolean isAlteraCliente() {
        return SIM.equals(alteraCliente);
    }

    public boolean isBloqueiaEstoqueMinimo() {
        return BLOQUEIA_ESTOQUE_MINIMO == bloqueiaProdutoSemEstoque;
    }

    public boolean isBloqueiaSemEstoque() {
        return BLOQUEIA_SEM_ESTOQUE == bloqueiaProdutoSemEstoque;
    }

    public boolean isComissao() {
        return SIM.equals(exibeComissao);
    }

    public boolean isConfirmaCNPJ() {
        return SIM.equals(confirmaCNPJ);
    }

    public boolean isDuplicacaoIdentica() {
        return SIM.equals(duplicacaoIdentica);
    }

    public boolean isExibeDescontoPdf() {
        return SIM.equals(exibeDescontoPDF);
    }

    public boolean isExibeUltimasEntradas() {
        return SIM.equals(exibeUltEntrd);
    }

    /**
     * True for "S" through isUtilizaPlanoVisita, or for "A" in any case through
     * PLANO_VISITA_AMBOS. So "S" gives true, "a" gives true, "N" gives false and null gives false.
     */
    public boolean isHabilitaAgenda() {
        return isUtilizaPlanoVisita() || PLANO_VISITA_AMBOS.equalsIgnoreCase(utilizaPlanoVisita);
    }

    public boolean isMovimentaEstoqueLocal() {
        return SIM.equals(movimentaEstoqueLocal);
    }

    /**
     * Reads the static field, so the answer is the same for every instance.
     */
    public boolean isMultiploEmbalagem() {
        return isMultiploEmbalagem;
    }

    public boolean isObrigaDataEntrega() {
        return SIM.equals(obrigaDataEntrega);
    }

    public boolean isObrigaEndEntrega() {
        return SIM.equals(obrigaEndEntrega);
    }

    public boolean isObrigaFotoApenasClienteNovo() {
        return SIM.equals(obrigaFotoApenasClienteNovo);
    }

    public boolean isObrigaJustificativaForaRotra() {
        return SIM.equals(obrigaJustificativaVisitaForaRota);
    }

    public boolean isOcultaValorOriginal() {
        return SIM.equals(ocultaVrOriginal);
    }

    /**
     * ocultaDoctoUnico drives three mutually exclusive checks: "N" here, "S" in
     * isOcultaDocumentoUnico and "X" in isExibeBloqueadoDocUnico.
     */
    public boolean isPermiteAlterarFidelidadePedido() {
        return NAO.equals(ocultaDoctoUnico);
    }

    public boolean isPrazoAberto() {
        return SIM.equals(prazoAberto);
    }

    public boolean isProdutoConsumo() {
        return SIM.equals(produtoConsumo);
    }

    public boolean isRecalculaItens() {
        return SIM.equals(recalculaItens);
    }

    /**
     * Upper-cases before comparing, so "d" and "D" both count. A null unit throws
     * NullPointerException here and in isTempoConexaoMedidoEmHora.
     */
    public boolean isTempoConexaoMedidoEmDias() {
        return DIAS.equals(tipoUnidadeDeTempoConexao.toUpperCase());
    }

    public boolean isTempoConexaoMedidoEmHora() {
        return HORAS.equals(tipoUnidadeDeTempoConexao.toUpperCase());
    }

    /**
     * Compares with the value TRAVA_FRETE_CIF_CLIENTE_SEM_PERC_FRETE holds at call time, initially
     * "S". isTravaFreteCif checks the same field against TRAVA_FRETE_CIF, initially "X".
     */
    public boolean isTravaFreteCifClienteSemPercentual() {
        return TRAVA_FRETE_CIF_CLIENTE_SEM_PERC_FRETE.equals(travaFreteCIF);
    }

    public boolean isUtilizaCheckIn() {
        return SIM.equals(utilizaCheckIn);
    }

    public boolean isUtilizaDescontoFinanceiro() {
        return SIM.equals(utilizaDescontoFinanceiro);
    }

    public boolean isUtilizaLocalizacao() {
        return SIM.equals(utilizaLocalizacao);
    }

    public boolean isUtilizaMapas() {
        return SIM.equals(utilizaMapas);
    }

    public boolean isUtilizaPlanoVisita() {
        return SIM.equals(utilizaPlanoVisita);
    }

    public String getPermiteInformarFidelidadeCli() {
        return permiteInformarFidelidadeCli;
    }

    public boolean isPermiteInformarFidelidadeCli() {
        return SIM.equals(permiteInformarFidelidadeCli);
    }

    public String getIgnoraLimitesNaoVenda() { return ignoraLimitesNaoVenda; }

    public boolean isPermiteGerarSenha() {
        return SIM.equals(permiteGerarSenha);
    }

    public String getPermiteGerarSenha() {
        return permiteGerarSenha;
    }

    public boolean isUtilizaPrazoFaixaValor() { return SIM.equals(utilizaPrazoFaixaValor); }

    public String getUtilizaPrazoFaixaValor() { return utilizaPrazoFaixaValor; }

    public String getCpfResponsavelPropostaWeb() {
        return cpfResponsavelPropostaWeb;
    }

    public boolean isExibeFreteEmbute() {
        return isExibeFreteEmbute;
    }

    public boolean isExibeBloqueadoDocUnico() {
        return X.equals(ocultaDoctoUnico);
    }

    public String getOcultarCampoValorMix() {
        return ocultarCampoValorMix;
    }

    public String getOcultaLimites() {
        return ocultaLimites;
    }

    public boolean isNaoBloqueiaEstoque() {
        return  bloqueiaProdutoSemEstoque == PERMITE_DIGITACAO;
    }

    /**
     * bloqueiaDescontoCabecalho has two modes: "X" enables this method and "S" enables
     * isBloqueiaDescontoCabecalho.
     */
    public boolean isBloqueiaDescontoGlobal() {
        return X.equals(bloqueiaDescontoCabecalho);
    }

    public boolean isDigitaClienteBloqueado() {
        return SIM.equals(digitaClienteBloqueado);
    }

    public boolean isTravaRdv() {
        return SIM.equals(travaRDV);
    }

    /**
     * Because TRAVA_FRETE_CIF is mutable, the letter that matches here is whatever that static
     * holds at call time.
     */
    public boolean isTravaFreteCif() {
        return TRAVA_FRETE_CIF.equals(travaFreteCIF);
    }

    public boolean isSupervisor() { return SIM.equals(supervisor); }

    /**
     * True when tipoTeclado is "N"; any other value, including null, returns false.
     */
    public boolean isTecladoNumerico() {
        return NAO.equals(tipoTeclado);
    }

    /**
     * Calls equals on the field, so justificativaNaoVenda must be non-null here. Only "S" returns
     * true.
     */
    public boolean isJustificativaNaoVenda() {
        return justificativaNaoVenda.equals(SIM);
    }

    public boolean isOcultaDocumentoUnico() {
        return SIM.equals(ocultaDoctoUnico);
    }

    public boolean isSelecionaRepresentanteNaOrdem() {return SIM.equals(selecionaRepresentanteNaOrdem);}

    public boolean isTemRdv() {
        return SIM.equals(temRDV);
    }


    public boolean isVoceNaoVendeuMix() {
        return SIM.equals(voceNaoVendeuMix);
    }

    public boolean isVoceNaoVendeuCarrinho() {
        return SIM.equals(voceNaoVendeuCarrinho);
    }

    public boolean isVoceNaoVendeuPromo() {
        return SIM.equals(voceNaoVendeuPromo);
    }

    public boolean isVoceNaoVendeuLcto() {
        return SIM.equals(voceNaoVendeuLcto);
    }

    public boolean isVoceNaoVendeuMixIdeal() {
        return SIM.equals(voceNaoVendeuMixIdeal);
    }

    public boolean isVoceNaoVendeuEstoque() {
        return SIM.equals(voceNaoVendeuEstoque);
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public void setRecalculaTrocaTabela(String recalculaTrocaTabela) {
        this.recalculaTrocaTabela = recalculaTrocaTabela;
    }

    public void setTemRDV(String temRDV) {
        this.temRDV = temRDV;
    }

    public void setTravaRDV(String travaRDV) {
        this.travaRDV = travaRDV;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public void setPastaRecepcao(String pastaRecepcao) {
        this.pastaRecepcao = pastaRecepcao;
    }

    public void setPastaEnvio(String pastaEnvio) {
        this.pastaEnvio = pastaEnvio;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setSenhaLogin(String senhaLogin) {
        this.senhaLogin = senhaLogin;
    }

    public void setSenhaAutorizacao(String senhaAutorizacao) {
        this.senhaAutorizacao = senhaAutorizacao;
    }

    public void setRecebimentoFTP(String recebimentoFTP) {
        this.recebimentoFTP = recebimentoFTP;
    }

    public void setEnvioFTP(String envioFTP) {
        this.envioFTP = envioFTP;
    }

    public void setUtilizaPlanoVisita(String utilizaPlanoVisita) {
        this.utilizaPlanoVisita = utilizaPlanoVisita;
    }

    public void setModuloFTP(String moduloFTP) {
        this.moduloFTP = moduloFTP;
    }

    public void setTipoTeclado(String tipoTeclado) {
        this.tipoTeclado = tipoTeclado;
    }

    public void setPercSugestao(double percSugestao) {
        this.percSugestao = percSugestao;
    }

    /**
     * Stores the raw code with no range check. 0 satisfies isPermiteReenvio, 2 satisfies
     * isPermiteReenvioSenha, and anything else satisfies neither.
     */
    public void setPermiteReenvio(int permiteReenvio) {
        this.permiteReenvio = permiteReenvio;
    }

    public void setPcv(int pcv) {
        this.pcv = pcv;
    }

    public void setObrigaEndEntrega(String obrigaEndEntrega) {
        this.obrigaEndEntrega = obrigaEndEntrega;
    }

    public void setObrigaDataEntrega(String obrigaDataEntrega) {
        this.obrigaDataEntrega = obrigaDataEntrega;
    }

    public void setExibeUltEntrd(String exibeUltEntrd) {
        this.exibeUltEntrd = exibeUltEntrd;
    }

    public void setRecalculaItens(String recalculaItens) {
        this.recalculaItens = recalculaItens;
    }

    /**
     * Overwrites the -1 default with no range check.
     */
    public void setDiasMaxConexao(int diasMaxConexao) {
        this.diasMaxConexao = diasMaxConexao;
    }

    public void setOcultaVrOriginal(String ocultaVrOriginal) {
        this.ocultaVrOriginal = ocultaVrOriginal;
    }


    public void setDigitacaoTituloVencido(String digitacaoTituloVencido) {
        this.digitacaoTituloVencido = digitacaoTituloVencido;
    }

    public void setUtilizaCheckIn(String utilizaCheckIn) {
        this.utilizaCheckIn = utilizaCheckIn;
    }

    public void setDiasCarencia(int diasCarencia) {
        this.diasCarencia = diasCarencia;
    }

    public boolean isExcluiCliente() {
        return SIM.equals(excluirClientes);
    }

    public void setExcluirClientes(String excluirClientes) {
        this.excluirClientes = excluirClientes;
    }

    /**
     * Uses the literal "S" rather than SIM, with the same result; "X" on this field is read by
     * isBloqueiaDescontoGlobal instead.
     */
    public boolean isBloqueiaDescontoCabecalho() {
        return "S".equals(bloqueiaDescontoCabecalho);
    }

    public void setBloqueiaDescontoCabecalho(String bloqueiaDescontoCabecalho) {
        this.bloqueiaDescontoCabecalho = bloqueiaDescontoCabecalho;
    }

    public void setTravaPedidoSemEmail(String travaPedidoSemEmail) {
        this.travaPedidoSemEmail = travaPedidoSemEmail;
    }

    public void setBaseComissao(int baseComissao) {
        this.baseComissao = baseComissao;
    }

    public void setComissaoMinima(double comissaoMinima) {
        this.comissaoMinima = comissaoMinima;
    }

    public void setDiasManterHistorico(int diasManterHistorico) {
        this.diasManterHistorico = diasManterHistorico;
    }

    public void setGrupoEconomico(String grupoEconomico) {
        this.grupoEconomico = grupoEconomico;
    }

    public void setOcultaDoctoUnico(String ocultaDoctoUnico) {
        this.ocultaDoctoUnico = ocultaDoctoUnico;
    }

    public String getAlteraCliente() {
        return alteraCliente;
    }

    public void setAlteraCliente(String alteraCliente) {
        this.alteraCliente = alteraCliente;
    }

    public String getCalculaSTPrecoCusto() {return  calculaSTPrecoCusto;}

    public void setCalculaSTPrecoCusto(String calculaSTPrecoCusto) { this.calculaSTPrecoCusto = calculaSTPrecoCusto; }

    public void setIniciaComoOrcamento(String iniciaComoOrcamento) {
        this.iniciaComoOrcamento = iniciaComoOrcamento;
    }

    /**
     * Derived from diasExcluirGerenciais. Any positive day count, such as 30, makes this true,
     * while 0 or a negative count makes it false.
     */
    public boolean isOrcamentoTemValidade() {
        return diasExcluirGerenciais > 0;
    }

    public void setUtilizaEstoquePorTipoPedido(String utilizaEstoquePorTipoPedido) {
        this.utilizaEstoquePorTipoPedido = utilizaEstoquePorTipoPedido;
    }

    public void setUtilizaEstoquePorSegregacao(String utilizaEstoquePorSegregacao) {
        this.utilizaEstoquePorSegregacao = utilizaEstoquePorSegregacao;
    }

    public void setObrigaReferenciaCadCliente(String obrigaReferenciaCadCliente) {
        this.obrigaReferenciaCadCliente = obrigaReferenciaCadCliente;
    }

    public boolean isPermiteDigitacaoRede() {
        return SIM.equals(permiteDigitacaoRede);
    }

    /**
     * Instance method that writes the class-wide field. The change is seen through every Param,
     * including one installed later by setParam.
     */
    public void setIsMultiploEmbalagem(boolean isMultiploEmbalagem) {
        Param.isMultiploEmbalagem = isMultiploEmbalagem;
    }

    /**
     * Rebuilds an instance from a parcel produced by writeToParcel. Each read must match the write
     * at the same position in type and order. Shifting one read misassigns every field after it or
     * reads past the written data. New fields must go at the same relative place in both methods.
     */
    protected Param(Parcel in) {
        codigoEmpresa = in.readString();
        codigoVendedor = in.readString();
        nomeVendedor = in.readString();
        // A presence byte comes before each nullable number: 0 means null and no value follows;
        // any other byte means the number follows.
        if (in.readByte() == 0) {
            percAlteracaoPlanoVisita = null;
        } else {
            percAlteracaoPlanoVisita = in.readDouble();
        }
        diasMaxFaturamento = in.readInt();
        replicarPedido = in.readString();
        diasExcluirMensagens = in.readInt();
        diasExcluirGerenciais = in.readInt();
        exibeEstoque = in.readString();
        exibeComissao = in.readString();
        excedeDesconto = in.readString();
        excedeMargem = in.readString();
        bloqueiaProdutoSemEstoque = in.readInt();
        tipoPessoaJuridica = in.readString();
        tipoPessoaFisica = in.readString();
        alteraTipoFretePedido = in.readString();
        verbaNegativa = in.readString();
        acrescimoTabelaPreco = in.readDouble();
        descontoGeralMaximo = in.readDouble();
        obrigaJustificativaVisitaForaRota = in.readString();
        codigoPai = in.readInt();
        voceNaoVendeuMix = in.readString();
        voceNaoVendeuPromo = in.readString();
        voceNaoVendeuLcto = in.readString();
        voceNaoVendeuCarrinho = in.readString();
        voceNaoVendeuEstoque = in.readString();
        voceNaoVendeuMixIdeal = in.readString();
        justificativaNaoVenda = in.readString();
        exportaSemEstoque = in.readString();
        descontoMaxItem = in.readDouble();
        acrescimoMaxItem = in.readDouble();
        servidor = in.readString();
        porta = in.readInt();
        usuario = in.readString();
        senha = in.readString();
        pastaRecepcao = in.readString();
        pastaEnvio = in.readString();
        login = in.readString();
        senhaLogin = in.readString();
        senhaAutorizacao = in.readString();
        preposto = in.readInt();
        recebimentoFTP = in.readString();
        envioFTP = in.readString();
        utilizaPlanoVisita = in.readString();
        moduloFTP = in.readString();
        digitacaoTituloVencido = in.readString();
        diasCarencia = in.readInt();
        excluirClientes = in.readString();
        bloqueiaDescontoCabecalho = in.readString();
        temRDV = in.readString();
        travaRDV = in.readString();
        diasMaxConexao = in.readInt();
        travaFreteCIF = in.readString();
        travaPedidoSemEmail = in.readString();
        baseComissao = in.readInt();
        comissaoMinima = in.readDouble();
        diasManterHistorico = in.readInt();
        ocultaDoctoUnico = in.readString();
        alteraCliente = in.readString();
        calculaSTPrecoCusto = in.readString();
        tipoTeclado = in.readString();
        percSugestao = in.readDouble();
        recalculaItens = in.readString();
        obrigaEndEntrega = in.readString();
        permiteReenvio = in.readInt();
        pcv = in.readInt();
        exibeUltEntrd = in.readString();
        obrigaDataEntrega = in.readString();
        cnpj = in.readString();
        ocultaVrOriginal = in.readString();
        justificaTitAtrasado = in.readInt();
        prazoAberto = in.readString();
        recalculaTrocaTabela = in.readString();
        digitaClienteBloqueado = in.readString();
        tabelaPadrao = in.readString();
        utilizaLocalizacao = in.readString();
        utilizaMapas = in.readString();
        loginEmail = in.readString();
        senhaEmail = in.readString();
        utilizaCheckIn = in.readString();
        telefoneRepresentante = in.readString();
        if (in.readByte() == 0) {
            raioCheckIn = null;
        } else {
            raioCheckIn = in.readDouble();
        }
        emailRepresentante = in.readString();
        exigeSenhaUltrapassa = in.readString();
        diasPedidoSuspeito = in.readString();
        webServiceFeira = in.readString();
        utilizaVerbaGerada = in.readString();
        tipoCalculoFrete = in.readInt();
        produtoConsumo = in.readString();
        duplicacaoIdentica = in.readString();
        trocaHistorico = in.readString();
        razaoSocial = in.readString();
        exibeDescontoPDF = in.readString();
        confirmaCNPJ = in.readString();
        qtdMinImagensCliente = in.readInt();
        qtdMinImagensClienteCheckin = in.readInt();
        tipoUnidadeDeTempoConexao = in.readString();
        permiteSelecaoEntradaFutura = in.readString();
        // Booleans travel as a single byte; any non-zero byte reads back as true.
        exportaObservacao = in.readByte() != 0;
        validaSIVISA = in.readInt();
        alterarAgendamentos = in.readString();
        exibeTitulosAReceber = in.readString();
        exportaIgnoraDescontoCab = in.readString();
        if (in.readByte() == 0) {
            comissaoMargemMinima = null;
        } else {
            comissaoMargemMinima = in.readDouble();
        }
        if (in.readByte() == 0) {
            comissaoMargemMaxima = null;
        } else {
            comissaoMargemMaxima = in.readDouble();
        }
        if (in.readByte() == 0) {
            comportamentoMargem = null;
        } else {
            comportamentoMargem = in.readInt();
        }
        if (in.readByte() == 0) {
            ordenacaoPdf = null;
        } else {
            ordenacaoPdf = in.readInt();
        }
        desembuteFreteVrItem = in.readString();
        observacaoPdf1 = in.readString();
        observacaoPdf2 = in.readString();
        observacaoPdf3 = in.readString();
        if (in.readByte() == 0) {
            tipoPdf = null;
        } else {
            tipoPdf = in.readInt();
        }
        if (in.readByte() == 0) {
            baseCalculoMargem = null;
        } else {
            baseCalculoMargem = in.readInt();
        }
        isMargemAlegrete = in.readString();
        exibeValorMargem = in.readString();
        informaPercentualFrete = in.readString();
        bloqueiaCadastroCliente = in.readString();
        informaPagadorFrete = in.readString();
        ocultarCampoValorMix = in.readString();
        usaParametrosFaixaValor = in.readByte() != 0;
        bloqueiaSelecaoAberta = in.readString();
        compartilhaLimiteCredGrupoCli = in.readString();
        utilizaVerbaBonificada = in.readString();
        obrigaFotoApenasClienteNovo = in.readString();
        // Pairs with the writeStringArray call at the same position in writeToParcel.
        localImagem = in.createStringArray();
        armazenamentoImagem = in.readString();
        termoDeVendas = in.readString();
        utilizaDescontoFinanceiro = in.readString();
        iniciaComoOrcamento = in.readString();
        filtroComPrecosPadrao = in.readString();
        permiteInformarFidelidadeCli = in.readString();
        utilizaGuaraniAFVPreposto = in.readString();
        pastaRepresentantePadrao = in.readString();
        utilizaEstoquePorTipoPedido = in.readString();
        utilizaEstoquePorSegregacao = in.readString();
        obrigaReferenciaCadCliente = in.readString();
        exibeAvisoEstoque = in.readString();
        sincEstoqueNovoPedido = in.readString();
        voceNaoVendeuUltimosCortados = in.readString();
        movimentaEstoqueLocal = in.readString();
        supervisor = in.readString();
        permiteGerarSenha = in.readString();
        utilizaPrazoFaixaValor = in.readString();
        filtroComEstoquePadrao = in.readString();
        fatorInicial = in.readDouble();
        decimaisAuto = in.readString();
        descFinanceiroImpactaComissao = in.readString();
        obrigaTransportadora = in.readString();
        naoPermiteCadPessoaFisica = in.readString();
        permiteAcrescTabPrecoOriginal = in.readString();
        faixaNaoConsideraDescProg = in.readString();
        aplicaValorOriginal = in.readString();
        permiteDigitacaoRede = in.readString();
        validaRamoAtividade = in.readString();
        tipoExcel = in.readInt();
        perguntaFinalizao = in.readString();
        tiposPedidoFinalizacao = in.readString();
        percMaxVerbaFinalizacao = in.readDouble();
        permiteSuperarVerbaAvulsa = in.readString();
        ocultaLimites = in.readString();
        prioridadeBusca = in.readInt();
        compartVerbaAvulsaBonificacao = in.readString();
        obrigaTelefoneContatos = in.readString();
        cpfResponsavelPropostaWeb = in.readString();
        limiteVerbaAvulsaDinamico = in.readString();
        considApenasProdEtqPositivoValorMin = in.readString();
        qtdPrazoAberto = in.readDouble();
        utilizaDataPrazoAberto = in.readString();
        utilizaSegTabPreco = in.readString();
        calcBaseValorFaixa = in.readInt();
        indiceAjusteOperacional = in.readDouble();
        exibeRelatorioMargem = in.readString();
        arreDescItemPedido = in.readString();
        ignoraLimitesNaoVenda = in.readString();
        percAdicionalFormacaoPreco = in.readDouble();
        geraCatPdfQtdEstoque = in.readString();
        numDiasMaxPriParcela = in.readInt();
        numOrdemObrigatorio = in.readString();
        bloqDuplicacaoNumOrdem = in.readString();
        consPercBoniCabFatorFormPreco = in.readString();
        multiplasInstanciasItem = in.readInt();
        grupoEconomico = in.readString();
        calculoFrete = in.readString();
        // Last field written by writeToParcel, so reading ends here.
        gerarTodosOrcamentosNoMultiloja = in.readString();
    }


    /**
     * Factory Android uses to recreate a Param from a parcel. createFromParcel goes through the
     * protected constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<Param> CREATOR = new Creator<Param>() {
        @Override
        public Param createFromParcel(Parcel in) {
            return new Param(in);
        }

        @Override
        public Param[] newArray(int size) {
            return new Param[size];
        }
    };

    public void setCodigoEmpresa(String codigoEmpresa) {
        this.codigoEmpresa = codigoEmpresa;
    }

    public void setNomeVendedor(String nomeVendedor) {
        this.nomeVendedor = nomeVendedor;
    }

    public void setCodigoVendedor(String codigoVendedor) {
        this.codigoVendedor = codigoVendedor;
    }

    public void setPercAlteracaoPlanoVisita(Double percAlteracaoPlanoVisita) {
        this.percAlteracaoPlanoVisita = percAlteracaoPlanoVisita;
    }

    public void setDiasMaxFaturamento(int diasMaxFaturamento) {
        this.diasMaxFaturamento = diasMaxFaturamento;
    }

    public void setGerarTodosOrcamentosNoMultiloja(String gerarTodosOrcamentosNoMultiloja) {
        this.gerarTodosOrcamentosNoMultiloja = gerarTodosOrcamentosNoMultiloja;
    }

    public void setReplicarPedido(String replicarPedido) {
        this.replicarPedido = replicarPedido;
    }

    public void setDiasExcluirMensagens(int diasExcluirMensagens) {
        this.diasExcluirMensagens = diasExcluirMensagens;
    }

    public void setDiasExcluirGerenciais(int diasExcluirGerenciais) {
        this.diasExcluirGerenciais = diasExcluirGerenciais;
    }

    public void setExibeEstoque(String exibeEstoque) {
        this.exibeEstoque = exibeEstoque;
    }

    public void setExibeComissao(String exibeComissao) {
        this.exibeComissao = exibeComissao;
    }

    public void setExcedeDesconto(String excedeDesconto) {
        this.excedeDesconto = excedeDesconto;
    }

    public void setExcedeMargem(String excedeMargem) {
        this.excedeMargem = excedeMargem;
    }

    public void setBloqueiaProdutoSemEstoque(int bloqueiaProdutoSemEstoque) {
        this.bloqueiaProdutoSemEstoque = bloqueiaProdutoSemEstoque;
    }

    public void setTipoPessoaJuridica(String tipoPessoaJuridica) {
        this.tipoPessoaJuridica = tipoPessoaJuridica;
    }

    public void setTipoPessoaFisica(String tipoPessoaFisica) {
        this.tipoPessoaFisica = tipoPessoaFisica;
    }

    public void setAlteraTipoFretePedido(String alteraTipoFretePedido) {
        this.alteraTipoFretePedido = alteraTipoFretePedido;
    }

    public void setVerbaNegativa(String verbaNegativa) {
        this.verbaNegativa = verbaNegativa;
    }

    public double getAcrescimoTabelaPreco() {
        return acrescimoTabelaPreco;
    }

    public void setAcrescimoTabelaPreco(double acrescimoTabelaPreco) {
        this.acrescimoTabelaPreco = acrescimoTabelaPreco;
    }

    public void setUtilizaVerbaGerada(String utilizaVerbaGerada) {
        this.utilizaVerbaGerada = utilizaVerbaGerada;
    }

    public double getDescontoGeralMaximo() {
        return descontoGeralMaximo;
    }

    public void setDescontoGeralMaximo(double descontoGeralMaximo) {
        this.descontoGeralMaximo = descontoGeralMaximo;
    }

    public void setObrigaJustificativaVisitaForaRota(String obrigaJustificativaVisitaForaRota) {
        this.obrigaJustificativaVisitaForaRota = obrigaJustificativaVisitaForaRota;
    }

    public int getCodigoPai() {
        return codigoPai;
    }

    public void setCodigoPai(int codigoPai) {
        this.codigoPai = codigoPai;
    }

    public void setVoceNaoVendeuMix(String voceNaoVendeuMix) {
        this.voceNaoVendeuMix = voceNaoVendeuMix;
    }

    public void setVoceNaoVendeuPromo(String voceNaoVendeuPromo) {
        this.voceNaoVendeuPromo = voceNaoVendeuPromo;
    }

    public void setVoceNaoVendeuLcto(String voceNaoVendeuLcto) {
        this.voceNaoVendeuLcto = voceNaoVendeuLcto;
    }

    public void setVoceNaoVendeuCarrinho(String voceNaoVendeuCarrinho) {
        this.voceNaoVendeuCarrinho = voceNaoVendeuCarrinho;
    }

    public void setVoceNaoVendeuEstoque(String voceNaoVendeuEstoque) {
        this.voceNaoVendeuEstoque = voceNaoVendeuEstoque;
    }

    public void setVoceNaoVendeuMixIdeal(String voceNaoVendeuMixIdeal) {
        this.voceNaoVendeuMixIdeal = voceNaoVendeuMixIdeal;
    }

    public void setJustificativaNaoVenda(String justificativaNaoVenda) {
        this.justificativaNaoVenda = justificativaNaoVenda;
    }

    public void setExportaSemEstoque(String exportaSemEstoque) {
        this.exportaSemEstoque = exportaSemEstoque;
    }

    public double getDescontoMaxItem() {
        return descontoMaxItem;
    }

    public void setDescontoMaxItem(double descontoMaxItem) {
        this.descontoMaxItem = descontoMaxItem;
    }

    public double getAcrescimoMaxItem() {
        return acrescimoMaxItem;
    }

    public void setAcrescimoMaxItem(double acrescimoMaxItem) {
        this.acrescimoMaxItem = acrescimoMaxItem;
    }

    public void setServidor(String servidor) {
        this.servidor = servidor;
    }

    public int getPorta() {
        return porta;
    }

    public void setPorta(int porta) {
        this.porta = porta;
    }

    public void setCalculoFrete(String calculoFrete) {
        this.calculoFrete = calculoFrete;
    }

    public void setVoceNaoVendeuUltimosCortados(String voceNaoVendeuUltimosCortados) {
        this.voceNaoVendeuUltimosCortados = voceNaoVendeuUltimosCortados;
    }

    public void setSincEstoqueNovoPedido(String sincEstoqueNovoPedido) {
        this.sincEstoqueNovoPedido = sincEstoqueNovoPedido;
    }

    public void setExibeAvisoEstoque(String exibeAvisoEstoque) {
        this.exibeAvisoEstoque = exibeAvisoEstoque;
    }

    public void setObrigaFotoApenasClienteNovo(String obrigaFotoApenasClienteNovo) {
        this.obrigaFotoApenasClienteNovo = obrigaFotoApenasClienteNovo;
    }

    public void setArmazenamentoImagem(String armazenamentoImagem) {
        this.armazenamentoImagem = armazenamentoImagem;
    }

    /**
     * Stores the caller's array itself, so later changes the caller makes to that array show up in
     * the configuration.
     */
    public void setLocalImagem(String[] localImagem) {
        this.localImagem = localImagem;
    }

    public void setCompartilhaLimiteCredGrupoCli(String compartilhaLimiteCredGrupoCli) {
        this.compartilhaLimiteCredGrupoCli = compartilhaLimiteCredGrupoCli;
    }

    public void setUtilizaVerbaBonificada(String utilizaVerbaBonificada) {
        this.utilizaVerbaBonificada = utilizaVerbaBonificada;
    }

    public void setMovimentaEstoqueLocal(String movimentaEstoqueLocal) {
        this.movimentaEstoqueLocal = movimentaEstoqueLocal;
    }

    public void setOcultaLimites(String ocultaLimites) {
        this.ocultaLimites = ocultaLimites;
    }

    public void setBloqueiaSelecaoAberta(String bloqueiaSelecaoAberta) {
        this.bloqueiaSelecaoAberta = bloqueiaSelecaoAberta;
    }

    public void setUsaParametrosFaixaValor(boolean usaParametrosFaixaValor) {
        this.usaParametrosFaixaValor = usaParametrosFaixaValor;
    }

    public void setValidaSIVISA(int validaSIVISA) { this.validaSIVISA = validaSIVISA; }

    public void setOcultarCampoValorMix(String ocultarCampoValorMix) {
        this.ocultarCampoValorMix = ocultarCampoValorMix;
    }

    public void setInformaPagadorFrete(String informaPagadorFrete) {
        this.informaPagadorFrete = informaPagadorFrete;
    }

    public void setBloqueiaCadastroCliente(String bloqueiaCadastroCliente) {
        this.bloqueiaCadastroCliente = bloqueiaCadastroCliente;
    }

    public void setInformaPercentualFrete(String informaPercentualFrete) {
        this.informaPercentualFrete = informaPercentualFrete;
    }

    public void setExibeValorMargem(String exibeValorMargem) {
        this.exibeValorMargem = exibeValorMargem;
    }

    public void setIsMargemAlegrete(String isMargemAlegrete) {  this.isMargemAlegrete = isMargemAlegrete;}

    public void setTipoPdf(Integer tipoPdf) {
        this.tipoPdf = tipoPdf;
    }

    public void setObservacaoPdf1(String observacaoPdf1) {
        this.observacaoPdf1 = observacaoPdf1;
    }

    public void setObservacaoPdf2(String observacaoPdf2) {
        this.observacaoPdf2 = observacaoPdf2;
    }

    public void setObservacaoPdf3(String observacaoPdf3) {
        this.observacaoPdf3 = observacaoPdf3;
    }

    public void setDesembuteFreteVrItem(String desembuteFreteVrItem) {
        this.desembuteFreteVrItem = desembuteFreteVrItem;
    }

    /**
     * Accepts null, which later makes isCalculaMargem throw; writeToParcel handles a null here
     * with a presence byte.
     */
    public void setComportamentoMargem(Integer comportamentoMargem) {
        this.comportamentoMargem = comportamentoMargem;
    }

    /**
     * Writes the class-wide comportamentoFator. The Integer is unboxed on assignment, so passing
     * null throws NullPointerException.
     */
    public void setComportamentoFator(Integer comportamento) {
        comportamentoFator = comportamento;
    }

    /**
     * True only for 1; the default 0 and any other value give false.
     */
    public boolean isFatorDivisor(){
        return comportamentoFator == 1;
    }

    /**
     * Accepts null, which makes isOrdenacaoPorCodigoProdutoPDF throw until a number is set.
     */
    public void setOrdenacaoPdf(Integer ordenacaoPdf) { this.ordenacaoPdf = ordenacaoPdf; }

    public void setMultiplasInstanciasItem(int multiplasInstanciasItem) {
        this.multiplasInstanciasItem = multiplasInstanciasItem;
    }

    public void setBaseCalculoMargem(Integer baseCalculoMargem){ this.baseCalculoMargem = baseCalculoMargem; }

    public void setComissaoMargemMinima(Double comissaoMargemMinima) {
        this.comissaoMargemMinima = comissaoMargemMinima;
    }

    public void setComissaoMargemMaxima(Double comissaoMargemMaxima) {
        this.comissaoMargemMaxima = comissaoMargemMaxima;
    }

    public void setUtilizaDescontoFinanceiro(String utilizaDescontoFinanceiro) {
        this.utilizaDescontoFinanceiro = utilizaDescontoFinanceiro;
    }

    /**
     * Expects the raw form with "(\n)" and "(\pipe)" tokens, since getTermoDeVendas does the
     * expansion. Text without tokens is returned unchanged.
     */
    public void setTermoDeVendas(String termoDeVendas) {
        this.termoDeVendas = termoDeVendas;
    }

    public void setPastaRepresentantePadrao(String pastaRepresentantePadrao) {
        this.pastaRepresentantePadrao = pastaRepresentantePadrao;
    }

    public void setUtilizaGuaraniAFVPreposto(String utilizaGuaraniAFVPreposto) {
        this.utilizaGuaraniAFVPreposto = utilizaGuaraniAFVPreposto;
    }

    public void setSupervisor(String supervisor){
        this.supervisor = supervisor;
    }

    public void setAlterarAgendamentos(String alterarAgendamentos) {
        this.alterarAgendamentos = alterarAgendamentos;
    }

    public void setAplicaValorOriginal(String aplicaValorOriginal) {
        this.aplicaValorOriginal = aplicaValorOriginal;
    }

    public void setArreDescItemPedido(String arreDescItemPedido) {
        this.arreDescItemPedido = arreDescItemPedido;
    }

    public void setBloqDuplicacaoNumOrdem(String bloqDuplicacaoNumOrdem) {
        this.bloqDuplicacaoNumOrdem = bloqDuplicacaoNumOrdem;
    }

    public void setCompartVerbaAvulsaBonificacao(String compartVerbaAvulsaBonificacao) {
        this.compartVerbaAvulsaBonificacao = compartVerbaAvulsaBonificacao;
    }

    public void setConfirmaCNPJ(String confirmaCNPJ) {
        this.confirmaCNPJ = confirmaCNPJ;
    }

    public void setConsidApenasProdEtqPositivoValorMin(String considApenasProdEtqPositivoValorMin) {
        this.considApenasProdEtqPositivoValorMin = considApenasProdEtqPositivoValorMin;
    }

    public void setCpfResponsavelPropostaWeb(String cpfResponsavelPropostaWeb) {
        this.cpfResponsavelPropostaWeb = cpfResponsavelPropostaWeb;
    }

    public void setDecimaisAuto(String decimaisAuto) {
        this.decimaisAuto = decimaisAuto;
    }

    public void setDescFinanceiroImpactaComissao(String descFinanceiroImpactaComissao) {
        this.descFinanceiroImpactaComissao = descFinanceiroImpactaComissao;
    }

    public void setDiasPedidoSuspeito(String diasPedidoSuspeito) {
        this.diasPedidoSuspeito = diasPedidoSuspeito;
    }

    public void setDigitaClienteBloqueado(String digitaClienteBloqueado) {
        this.digitaClienteBloqueado = digitaClienteBloqueado;
    }

    public void setDuplicacaoIdentica(String duplicacaoIdentica) {
        this.duplicacaoIdentica = duplicacaoIdentica;
    }

    public void setEmailRepresentante(String emailRepresentante) {
        this.emailRepresentante = emailRepresentante;
    }

    /**
     * Writes the static flag, so the change affects every instance.
     */
    public void setExibeFreteEmbute(boolean isExibeFreteEmbute) {
        Param.isExibeFreteEmbute = isExibeFreteEmbute;
    }

    public void setExibeRelatorioMargem(String exibeRelatorioMargem) {
        this.exibeRelatorioMargem = exibeRelatorioMargem;
    }

    public void setExibeTitulosAReceber(String exibeTitulosAReceber) {
        this.exibeTitulosAReceber = exibeTitulosAReceber;
    }

    public void setExigeSenhaUltrapassa(String exigeSenhaUltrapassa) {
        this.exigeSenhaUltrapassa = exigeSenhaUltrapassa;
    }

    public void setExportaIgnoraDescontoCab(String exportaIgnoraDescontoCab) {
        this.exportaIgnoraDescontoCab = exportaIgnoraDescontoCab;
    }

    public void setExportaObservacao(boolean exportaObservacao) {
        this.exportaObservacao = exportaObservacao;
    }

    public void setFatorInicial(double fatorInicial) {
        this.fatorInicial = fatorInicial;
    }

    public void setFiltroComEstoquePadrao(String filtroComEstoquePadrao) {
        this.filtroComEstoquePadrao = filtroComEstoquePadrao;
    }

    public void setFiltroComPrecosPadrao(String filtroComPrecosPadrao) {
        this.filtroComPrecosPadrao = filtroComPrecosPadrao;
    }

    public void setGeraCatPdfQtdEstoque(String geraCatPdfQtdEstoque) {
        this.geraCatPdfQtdEstoque = geraCatPdfQtdEstoque;
    }

    public void setIgnoraLimitesNaoVenda(String ignoraLimitesNaoVenda) {
        this.ignoraLimitesNaoVenda = ignoraLimitesNaoVenda;
    }

    public void setIndiceAjusteOperacional(double indiceAjusteOperacional) {
        this.indiceAjusteOperacional = indiceAjusteOperacional;
    }

    /**
     * Writes the static isInventario shared by all instances.
     */
    public void setIsInventario(String isInventario) {
        Param.isInventario = isInventario;
    }

    public void setJustificaTitAtrasado(int justificaTitAtrasado) {
        this.justificaTitAtrasado = justificaTitAtrasado;
    }

    public void setLimiteVerbaAvulsaDinamico(String limiteVerbaAvulsaDinamico) {
        this.limiteVerbaAvulsaDinamico = limiteVerbaAvulsaDinamico;
    }

    public void setLoginEmail(String loginEmail) {
        this.loginEmail = loginEmail;
    }

    public void setNaoPermiteCadPessoaFisica(String naoPermiteCadPessoaFisica) {
        this.naoPermiteCadPessoaFisica = naoPermiteCadPessoaFisica;
    }

    public void setNumDiasMaxPriParcela(int numDiasMaxPriParcela) {
        this.numDiasMaxPriParcela = numDiasMaxPriParcela;
    }

    public void setNumOrdemObrigatorio(String numOrdemObrigatorio) {
        this.numOrdemObrigatorio = numOrdemObrigatorio;
    }

    public void setObrigaTelefoneContatos(String obrigaTelefoneContatos) {
        this.obrigaTelefoneContatos = obrigaTelefoneContatos;
    }

    public void setObrigaTransportadora(String obrigaTransportadora) {
        this.obrigaTransportadora = obrigaTransportadora;
    }

    public void setPercAdicionalFormacaoPreco(double percAdicionalFormacaoPreco) {
        this.percAdicionalFormacaoPreco = percAdicionalFormacaoPreco;
    }

    public void setPercMaxVerbaFinalizacao(double percMaxVerbaFinalizacao) {
        this.percMaxVerbaFinalizacao = percMaxVerbaFinalizacao;
    }

    public void setPerguntaFinalizao(String perguntaFinalizao) {
        this.perguntaFinalizao = perguntaFinalizao;
    }

    public void setPermiteDigitacaoRede(String permiteDigitacaoRede) {
        this.permiteDigitacaoRede = permiteDigitacaoRede;
    }

    public void setPermiteGerarSenha(String permiteGerarSenha) {
        this.permiteGerarSenha = permiteGerarSenha;
    }

    public void setPermiteInformarFidelidadeCli(String permiteInformarFidelidadeCli) {
        this.permiteInformarFidelidadeCli = permiteInformarFidelidadeCli;
    }

    public void setPermiteSelecaoEntradaFutura(String permiteSelecaoEntradaFutura) {
        this.permiteSelecaoEntradaFutura = permiteSelecaoEntradaFutura;
    }

    public void setPermiteSuperarVerbaAvulsa(String permiteSuperarVerbaAvulsa) {
        this.permiteSuperarVerbaAvulsa = permiteSuperarVerbaAvulsa;
    }

    public void setPrazoAberto(String prazoAberto) {
        this.prazoAberto = prazoAberto;
    }

    /**
     * Only positive values let isGuaraniAFVPreposto return true.
     */
    public void setPreposto(int preposto) {
        this.preposto = preposto;
    }

    public void setPrioridadeBusca(int prioridadeBusca) {
        this.prioridadeBusca = prioridadeBusca;
    }

    public void setProdutoConsumo(String produtoConsumo) {
        this.produtoConsumo = produtoConsumo;
    }

    public void setQtdMinImagensCliente(int qtdMinImagensCliente) {
        this.qtdMinImagensCliente = qtdMinImagensCliente;
    }

    public void setQtdMinImagensClienteCheckin(int qtdMinImagensClienteCheckin) {
        this.qtdMinImagensClienteCheckin = qtdMinImagensClienteCheckin;
    }

    public void setQtdPrazoAberto(double qtdPrazoAberto) {
        this.qtdPrazoAberto = qtdPrazoAberto;
    }

    public void setRaioCheckIn(Double raioCheckIn) {
        this.raioCheckIn = raioCheckIn;
    }

    public void setRazaoSocial(String razaoSocial) {
        this.razaoSocial = razaoSocial;
    }

    public void setSelecionaRepresentanteNaOrdem(String selecionaRepresentanteNaOrdem) {
        this.selecionaRepresentanteNaOrdem = selecionaRepresentanteNaOrdem;
    }

    public void setSenhaEmail(String senhaEmail) {
        this.senhaEmail = senhaEmail;
    }

    public void setTabelaPadrao(String tabelaPadrao) {
        this.tabelaPadrao = tabelaPadrao;
    }

    public void setTelefoneRepresentante(String telefoneRepresentante) {
        this.telefoneRepresentante = telefoneRepresentante;
    }

    public void setTipoCalculoFrete(int tipoCalculoFrete) {
        this.tipoCalculoFrete = tipoCalculoFrete;
    }

    public void setTipoExcel(int tipoExcel) {
        this.tipoExcel = tipoExcel;
    }

    public void setTipoUnidadeDeTempoConexao(String tipoUnidadeDeTempoConexao) {
        this.tipoUnidadeDeTempoConexao = tipoUnidadeDeTempoConexao;
    }

    public void setTiposPedidoFinalizacao(String tiposPedidoFinalizacao) {
        this.tiposPedidoFinalizacao = tiposPedidoFinalizacao;
    }

    /**
     * Under the initial static codes, "X" enables isTravaFreteCif and "S" enables
     * isTravaFreteCifClienteSemPercentual.
     */
    public void setTravaFreteCIF(String travaFreteCIF) {
        this.travaFreteCIF = travaFreteCIF;
    }

    public void setTrocaHistorico(String trocaHistorico) {
        this.trocaHistorico = trocaHistorico;
    }

    public void setUtilizaDataPrazoAberto(String utilizaDataPrazoAberto) {
        this.utilizaDataPrazoAberto = utilizaDataPrazoAberto;
    }

    public void setUtilizaLocalizacao(String utilizaLocalizacao) {
        this.utilizaLocalizacao = utilizaLocalizacao;
    }

    public void setUtilizaMapas(String utilizaMapas) {
        this.utilizaMapas = utilizaMapas;
    }

    public void setUtilizaPrazoFaixaValor(String utilizaPrazoFaixaValor) {
        this.utilizaPrazoFaixaValor = utilizaPrazoFaixaValor;
    }

    public void setUtilizaSegTabPreco(String utilizaSegTabPreco) {
        this.utilizaSegTabPreco = utilizaSegTabPreco;
    }

    public void setValidaRamoAtividade(String validaRamoAtividade) {
        this.validaRamoAtividade = validaRamoAtividade;
    }

    public void setWebServiceFeira(String webServiceFeira) {
        this.webServiceFeira = webServiceFeira;
    }

    /**
     * Accepts three codes on the static field: "S", "D" and "C". Anything else, including null,
     * returns false.
     */
    public boolean isInventario() {
        return "S".equals(isInventario) || "D".equals(isInventario) || "C".equals(isInventario);
    }

    public void setPermiteAcrescTabPrecoOriginal(String permiteAcrescTabPrecoOriginal) {
        this.permiteAcrescTabPrecoOriginal = permiteAcrescTabPrecoOriginal;
    }

    public void setExibeDescontoPDF(String exibeDescontoPDF) {
        this.exibeDescontoPDF = exibeDescontoPDF;
    }

    /**
     * Passes this instance's justificaTitAtrasado as the day-of-week setting.
     */
    public boolean isJustificaTitulosAtrasadosHoje() {
        return isJustificaTitulosAtrasadosHoje(justificaTitAtrasado);
    }

    /**
     * Returns false when the setting is 0 or negative, without touching storage. Otherwise it
     * reads the last stored date from GuaSharedRep. If none is found, it takes today, moves it to
     * the configured weekday within the same week, stores that date and then compares. It returns
     * true when comparaSomenteData(today, stored) is zero or positive. Example: setting 2
     * (Calendar.MONDAY) on a Wednesday with nothing stored records that week's Monday and returns
     * true; a stored date later than today returns false.
     */
    public boolean isJustificaTitulosAtrasadosHoje(int justificaTitJustificaTitAtrasado) {
        if (justificaTitJustificaTitAtrasado > 0) {
            // The null branch below covers the case where no calendar comes back from the stored
            // text.
            Calendar calLAtual = DataUtil.retornaDataTimeCalendar(GuaSharedRep.getInstance().getLastJustTitulos());
            Calendar calDataAtual = Calendar.getInstance();
            if (calLAtual == null) {
                // primeira verificacao: registra o dia da semana configurado
                calLAtual =  Calendar.getInstance();
                // Calendar.set with DAY_OF_WEEK keeps the week and changes the day. If the
                // configured day comes later in the week than today, the stored date lies in the
                // future and this call returns false. The setting should be 1 to 7, the range of
                // the Calendar weekday constants.
                calLAtual.set(Calendar.DAY_OF_WEEK, justificaTitJustificaTitAtrasado);
                // Stored through DataUtil.toString so that later calls read this date back instead
                // of recomputing it. This method writes the date only in this branch.
                GuaSharedRep.getInstance().putLastJustTitulos(DataUtil.toString(calLAtual));
            } else if (DataUtil.comparaSomenteData(calDataAtual, calLAtual) == 0) {
                return true;
            }
            // Reached both after the first-time store and when the stored date differs from today.
            // A stored date after today falls through to false.
            if (DataUtil.comparaSomenteData(calDataAtual, calLAtual) >= 0) {
                return true;
            }
        }
        return false;
    }

    public void setCalcBaseValorFaixa(int calcBaseValorFaixa) {
        this.calcBaseValorFaixa = calcBaseValorFaixa;
    }

    public void setFaixaNaoConsideraDescProg(String faixaNaoConsideraDescProg) {
        this.faixaNaoConsideraDescProg = faixaNaoConsideraDescProg;
    }

    public void setConsPercBoniCabFatorFormPreco(String consPercBoniCabFatorFormPreco) {
        this.consPercBoniCabFatorFormPreco = consPercBoniCabFatorFormPreco;
    }

    /**
     * No file descriptors are written, so the contents flag is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every parceled field in a fixed order that the Parcel constructor reads back one for
     * one. The flags argument is not used, and the static fields are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigoEmpresa);
        dest.writeString(codigoVendedor);
        dest.writeString(nomeVendedor);
        // Nullable numbers are written as a presence byte: 0 for null, or 1 followed by the value,
        // matching the reads in the constructor.
        if (percAlteracaoPlanoVisita == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(percAlteracaoPlanoVisita);
        }
        dest.writeInt(diasMaxFaturamento);
        dest.writeString(replicarPedido);
        dest.writeInt(diasExcluirMensagens);
        dest.writeInt(diasExcluirGerenciais);
        dest.writeString(exibeEstoque);
        dest.writeString(exibeComissao);
        dest.writeString(excedeDesconto);
        dest.writeString(excedeMargem);
        dest.writeInt(bloqueiaProdutoSemEstoque);
        dest.writeString(tipoPessoaJuridica);
        dest.writeString(tipoPessoaFisica);
        dest.writeString(alteraTipoFretePedido);
        dest.writeString(verbaNegativa);
        dest.writeDouble(acrescimoTabelaPreco);
        dest.writeDouble(descontoGeralMaximo);
        dest.writeString(obrigaJustificativaVisitaForaRota);
        dest.writeInt(codigoPai);
        dest.writeString(voceNaoVendeuMix);
        dest.writeString(voceNaoVendeuPromo);
        dest.writeString(voceNaoVendeuLcto);
        dest.writeString(voceNaoVendeuCarrinho);
        dest.writeString(voceNaoVendeuEstoque);
        dest.writeString(voceNaoVendeuMixIdeal);
        dest.writeString(justificativaNaoVenda);
        dest.writeString(exportaSemEstoque);
        dest.writeDouble(descontoMaxItem);
        dest.writeDouble(acrescimoMaxItem);
        dest.writeString(servidor);
        dest.writeInt(porta);
        dest.writeString(usuario);
        dest.writeString(senha);
        dest.writeString(pastaRecepcao);
        dest.writeString(pastaEnvio);
        dest.writeString(login);
        dest.writeString(senhaLogin);
        dest.writeString(senhaAutorizacao);
        dest.writeInt(preposto);
        dest.writeString(recebimentoFTP);
        dest.writeString(envioFTP);
        dest.writeString(utilizaPlanoVisita);
        dest.writeString(moduloFTP);
        dest.writeString(digitacaoTituloVencido);
        dest.writeInt(diasCarencia);
        dest.writeString(excluirClientes);
        dest.writeString(bloqueiaDescontoCabecalho);
        dest.writeString(temRDV);
        dest.writeString(travaRDV);
        dest.writeInt(diasMaxConexao);
        dest.writeString(travaFreteCIF);
        dest.writeString(travaPedidoSemEmail);
        dest.writeInt(baseComissao);
        dest.writeDouble(comissaoMinima);
        dest.writeInt(diasManterHistorico);
        dest.writeString(ocultaDoctoUnico);
        dest.writeString(alteraCliente);
        dest.writeString(calculaSTPrecoCusto);
        dest.writeString(tipoTeclado);
        dest.writeDouble(percSugestao);
        dest.writeString(recalculaItens);
        dest.writeString(obrigaEndEntrega);
        dest.writeInt(permiteReenvio);
        dest.writeInt(pcv);
        dest.writeString(exibeUltEntrd);
        dest.writeString(obrigaDataEntrega);
        dest.writeString(cnpj);
        dest.writeString(ocultaVrOriginal);
        dest.writeInt(justificaTitAtrasado);
        dest.writeString(prazoAberto);
        dest.writeString(recalculaTrocaTabela);
        dest.writeString(digitaClienteBloqueado);
        dest.writeString(tabelaPadrao);
        dest.writeString(utilizaLocalizacao);
        dest.writeString(utilizaMapas);
        dest.writeString(loginEmail);
        dest.writeString(senhaEmail);
        dest.writeString(utilizaCheckIn);
        dest.writeString(telefoneRepresentante);
        if (raioCheckIn == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(raioCheckIn);
        }
        dest.writeString(emailRepresentante);
        dest.writeString(exigeSenhaUltrapassa);
        dest.writeString(diasPedidoSuspeito);
        dest.writeString(webServiceFeira);
        dest.writeString(utilizaVerbaGerada);
        dest.writeInt(tipoCalculoFrete);
        dest.writeString(produtoConsumo);
        dest.writeString(duplicacaoIdentica);
        dest.writeString(trocaHistorico);
        dest.writeString(razaoSocial);
        dest.writeString(exibeDescontoPDF);
        dest.writeString(confirmaCNPJ);
        dest.writeInt(qtdMinImagensCliente);
        dest.writeInt(qtdMinImagensClienteCheckin);
        dest.writeString(tipoUnidadeDeTempoConexao);
        dest.writeString(permiteSelecaoEntradaFutura);
        // Booleans are written as 1 or 0 and read back as non-zero or zero.
        dest.writeByte((byte) (exportaObservacao ? 1 : 0));
        dest.writeInt(validaSIVISA);
        dest.writeString(alterarAgendamentos);
        dest.writeString(exibeTitulosAReceber);
        dest.writeString(exportaIgnoraDescontoCab);
        if (comissaoMargemMinima == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(comissaoMargemMinima);
        }
        if (comissaoMargemMaxima == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(comissaoMargemMaxima);
        }
        if (comportamentoMargem == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(comportamentoMargem);
        }
        if (ordenacaoPdf == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(ordenacaoPdf);
        }
        dest.writeString(desembuteFreteVrItem);
        dest.writeString(observacaoPdf1);
        dest.writeString(observacaoPdf2);
        dest.writeString(observacaoPdf3);
        if (tipoPdf == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(tipoPdf);
        }
        if (baseCalculoMargem == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(baseCalculoMargem);
        }
        dest.writeString(isMargemAlegrete);
        dest.writeString(exibeValorMargem);
        dest.writeString(informaPercentualFrete);
        dest.writeString(bloqueiaCadastroCliente);
        dest.writeString(informaPagadorFrete);
        dest.writeString(ocultarCampoValorMix);
        dest.writeByte((byte) (usaParametrosFaixaValor ? 1 : 0));
        dest.writeString(bloqueiaSelecaoAberta);
        dest.writeString(compartilhaLimiteCredGrupoCli);
        dest.writeString(utilizaVerbaBonificada);
        dest.writeString(obrigaFotoApenasClienteNovo);
        // Read back with createStringArray at the matching position in the constructor.
        dest.writeStringArray(localImagem);
        dest.writeString(armazenamentoImagem);
        dest.writeString(termoDeVendas);
        dest.writeString(utilizaDescontoFinanceiro);
        dest.writeString(iniciaComoOrcamento);
        dest.writeString(filtroComPrecosPadrao);
        dest.writeString(permiteInformarFidelidadeCli);
        dest.writeString(utilizaGuaraniAFVPreposto);
        dest.writeString(pastaRepresentantePadrao);
        dest.writeString(utilizaEstoquePorTipoPedido);
        dest.writeString(utilizaEstoquePorSegregacao);
        dest.writeString(obrigaReferenciaCadCliente);
        dest.writeString(exibeAvisoEstoque);
        dest.writeString(sincEstoqueNovoPedido);
        dest.writeString(voceNaoVendeuUltimosCortados);
        dest.writeString(movimentaEstoqueLocal);
        dest.writeString(supervisor);
        dest.writeString(permiteGerarSenha);
        dest.writeString(utilizaPrazoFaixaValor);
        dest.writeString(filtroComEstoquePadrao);
        dest.writeDouble(fatorInicial);
        dest.writeString(decimaisAuto);
        dest.writeString(descFinanceiroImpactaComissao);
        dest.writeString(obrigaTransportadora);
        dest.writeString(naoPermiteCadPessoaFisica);
        dest.writeString(permiteAcrescTabPrecoOriginal);
        dest.writeString(faixaNaoConsideraDescProg);
        dest.writeString(aplicaValorOriginal);
        dest.writeString(permiteDigitacaoRede);
        dest.writeString(validaRamoAtividade);
        dest.writeInt(tipoExcel);
        dest.writeString(perguntaFinalizao);
        dest.writeString(tiposPedidoFinalizacao);
        dest.writeDouble(percMaxVerbaFinalizacao);
        dest.writeString(permiteSuperarVerbaAvulsa);
        dest.writeString(ocultaLimites);
        dest.writeInt(prioridadeBusca);
        dest.writeString(compartVerbaAvulsaBonificacao);
        dest.writeString(obrigaTelefoneContatos);
        dest.writeString(cpfResponsavelPropostaWeb);
        dest.writeString(limiteVerbaAvulsaDinamico);
        dest.writeString(considApenasProdEtqPositivoValorMin);
        dest.writeDouble(qtdPrazoAberto);
        dest.writeString(utilizaDataPrazoAberto);
        dest.writeString(utilizaSegTabPreco);
        dest.writeInt(calcBaseValorFaixa);
        dest.writeDouble(indiceAjusteOperacional);
        dest.writeString(exibeRelatorioMargem);
        dest.writeString(arreDescItemPedido);
        dest.writeString(ignoraLimitesNaoVenda);
        dest.writeDouble(percAdicionalFormacaoPreco);
        dest.writeString(geraCatPdfQtdEstoque);
        dest.writeInt(numDiasMaxPriParcela);
        dest.writeString(numOrdemObrigatorio);
        dest.writeString(bloqDuplicacaoNumOrdem);
        dest.writeString(consPercBoniCabFatorFormPreco);
        dest.writeInt(multiplasInstanciasItem);
        dest.writeString(grupoEconomico);
        dest.writeString(calculoFrete);
        // Last value written; the constructor's final read takes the same field.
        dest.writeString(gerarTodosOrcamentosNoMultiloja);
    }

}
