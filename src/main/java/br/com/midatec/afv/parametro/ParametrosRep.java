/*
 * Reads one sales representative's settings row from the GUA_PARAMETROS table in the local SQLite
 * database and makes it available in two ways. load(codigo, empresa) copies each column through
 * setters into the object returned by Param.getParam(). The three-argument load copies the columns
 * into the private mParametros map, which getString, getInt, getDouble and getBoolean read back.
 * Both loads, like getLocalImagem, first look for the row matching both the representative code
 * and the company, and fall back to the first row for the code alone when no company is given or
 * none matched. The stored image path and storage mode pass through carregaLocalImagem and are
 * kept as a list of folders. One instance, bound to the application context, is shared through
 * getInstance, and isRealizouConexao reads its interval back from Param, so it depends on a prior
 * load.
 */
package br.com.midatec.afv.parametro;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.persistence.EstoqueSegregacaoRep;
import br.com.midatec.afv.persistence.PrazoFaixaValorRep;
import br.com.midatec.comunicator.dados.ParametrosEmail;
import br.com.midatec.db.RepositoryHelper;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Objects;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Extends RepositoryHelper, which supplies getReadDb, close, isNullOrEmpty and the getters that
 * take a Cursor and a column name, with or without a default. The overloads here that take only a
 * key read mParametros instead of a cursor.
 */
public class ParametrosRep extends RepositoryHelper {

	/**
	 * Table with the settings rows, keyed by PAR_CODIGO and optionally split by company in
	 * PAR_EMPRESA. Every lookup in this class reads it.
	 */
	public final static String TABLE = "GUA_PARAMETROS";

	/**
	 * Column names of GUA_PARAMETROS. Each string is also the mParametros key in the
	 * three-argument load, so callers pass the public constants to getString, getInt, getDouble or
	 * getBoolean. The private ones are only read inside the loads.
	 */
	public static final String KEY_USUARIO = "PAR_USUARIO";
	public static final String KEY_CODIGO = "PAR_CODIGO";
	public static final String KEY_CODIGOPAI = "PAR_CODIGOPAI";
	public static final String KEY_EMPRESA = "PAR_EMPRESA";
	public static final String KEY_NOME = "PAR_NOME";
	public static final String KEY_SENHA = "PAR_SENHA";
	public static final String KEY_DIASMAXFAT = "PAR_DIASMAXFAT";
	public static final String KEY_DIASMAXCONEXAO = "PAR_DIASMAXCONEXAO";
	public static final String KEY_REPLICARPEDIDO = "PAR_REPLICARPEDIDO";
	public static final String KEY_CONFIRMACNPJ = "PAR_CONFIRMACNPJ";
	public static final String KEY_ALTPLANOVISITA = "PAR_ALTPLANOVISITA";
	public static final String KEY_IGNORAVERSAO = "PAR_IGNORAVERSAO";
	public static final String KEY_DIASEXCLUIRMENS = "PAR_DIASEXCLUIRMENS";
	public static final String KEY_DIASEXCLUIRGER = "PAR_DIASEXCLUIRGER";
	public static final String KEY_EXIBEESTOQUE = "PAR_EXIBEESTOQUE";
	private static final String KEY_ARREDONDADESCITEMPEDIDO = "PAR_ARREDONDADESCITEMPEDIDO";
	public static final String KEY_EXIBECOMISSAO = "PAR_EXIBECOMISSAO";
	public static final String KEY_PCV = "PAR_PCV";
	public static final String KEY_EXCEDEDESCONTO = "PAR_EXCEDEDESCONTO";
	private static final String KEY_MOVIMENTAESTOQUELOCAL = "PAR_MOVIMENTAESTOQUELOCAL";
	public static final String KEY_EXCEDEMARGEM = "PAR_EXCEDEMARGEM";
	public static final String KEY_EXIGESENHAULTRAPASSA = "PAR_EXIGESENHAULTRAPASSA";
	public static final String KEY_BLOQPRODSEMEST = "PAR_BLOQPRODSEMEST";
	public static final String KEY_TIPOPESSOAJURIDICA = "PAR_TIPOPESSOAJURIDICA";
	public static final String KEY_TIPOPESSOAFISICA = "PAR_TIPOPESSOAFISICA";
	public static final String KEY_ALTERATIPOFRETEPEDIDO = "PAR_ALTERATIPOFRETEPEDIDO";
	public static final String KEY_VERBANEGATIVA = "PAR_VERBANEGATIVA";
	public static final String KEY_ACRESCIMOTABPRECO = "PAR_ACRESCIMOTABPRECO";
	public static final String KEY_DESCGERALMAXIMO = "PAR_DESCGERALMAXIMO";
	public static final String KEY_OBRIGJUSTVISFORAROTA = "PAR_OBRIGJUSTVISFORAROTA";
	public static final String KEY_VOCENAOVENDEUMIX = "PAR_VOCENAOVENDEUMIX";
	public static final String KEY_VOCENAOVENDEUPROMO = "PAR_VOCENAOVENDEUPROMO";
	public static final String KEY_VOCENAOVENDEULCTO = "PAR_VOCENAOVENDEULCTO";
	public static final String KEY_VOCENAOVENDEUCARRINHO = "PAR_VOCENAOVENDEUCARRINHO";
	public static final String KEY_VOCENAOVENDEUESTOQUE = "PAR_VOCENAOVENDEUESTOQUE";
	public static final String KEY_VOCENAOVENDEUMIXIDEAL = "PAR_VOCENAOVENDEUMIXIDEAL";
	private static final String KEY_VOCENAOVENDEUULTIMOSCORTES = "PAR_VOCENAOVENDEUULTIMOSCORTES";
	public static final String KEY_JUSTNAOVENDA = "PAR_JUSTNAOVENDA";
	public static final String KEY_EXPORTASEMESTOQUE = "PAR_EXPORTASEMESTOQUE";
	public static final String KEY_DESCMAXITEM = "PAR_DESCMAXITEM";
	public static final String KEY_ACREMAXITEM = "PAR_ACREMAXITEM";
	public static final String KEY_SERVIDOR = "PAR_SERVIDOR";
	public static final String KEY_PORTA = "PAR_PORTA";
	public static final String KEY_PASTARECEPCAO = "PAR_PASTARECEPCAO";
	public static final String KEY_PASTAENVIO = "PAR_PASTAENVIO";
	public static final String KEY_LOCALIMAGEM = "PAR_LOCALIMAGEM";
	public static final String KEY_LOGIN = "PAR_LOGIN";
	public static final String KEY_SENHALOGIN = "PAR_SENHALOGIN";
	public static final String KEY_SENHAAUTORIZACAO = "PAR_SENHAAUTORIZACAO";
	public static final String KEY_PREPOSTO = "PAR_PREPOSTO";
	public static final String KEY_RECEBIMENTOFTP = "PAR_RECEBIMENTOFTP";
	public static final String KEY_ENVIOFTP = "PAR_ENVIOFTP";
	public static final String KEY_UTILIZAPLANOVISITAS = "PAR_UTILIZAPLANOVISITAS";
	private static final String KEY_MULTIPLASINSTANCIASITEM = "PAR_MULTIPLASINSTANCIASITEM";
	public static final String KEY_MODULOFTP = "PAR_MODULOFTP";
	public static final String KEY_DIGITACAOTITVENCIDO = "PAR_DIGITACAOTITVENCIDO";
	public static final String KEY_DIASCARENCIA = "PAR_DIASCARENCIA";
	public static final String KEY_EXCLUIRCLIENTES = "PAR_EXCLUIRCLIENTES";
	public static final String KEY_PERMITEREENVIO = "PAR_PERMITEREENVIO";
	public static final String KEY_BLQDESCCAB = "PAR_BLQDESCCAB";
	public static final String KEY_DESCONTOCABECALHO = "PAR_DESCONTOCABECALHO";
	public static final String KEY_TEMRDV = "PAR_TEMRDV";
	public static final String KEY_TRAVARDV = "PAR_TRAVARDV";
	public static final String KEY_TRAVAFRETECIF = "PAR_TRAVAFRETECIF";
	public static final String KEY_TRAVAPEDIDOSEMEMAIL = "PAR_TRAVAPEDIDOSEMEMAIL";
	public static final String KEY_BASECOMISSAO = "PAR_BASECOMISSAO";
	public static final String KEY_COMISSAOMINIMA = "PAR_COMISSAOMINIMA";
	public static final String KEY_DIASMANTERHIST = "PAR_DIASMANTERHIST";
	public static final String KEY_OCULTADOCTOUNICO = "PAR_OCULTADOCTOUNICO";
	public static final String KEY_ALTERACLIENTE = "PAR_ALTERACLIENTE";
	public static final String KEY_CALCULASTPRECOCUSTO = "PAR_CALCULASTPRECOCUSTO";
	public static final String KEY_TIPOTECLADO = "PAR_TIPOTECLADO";
	public static final String KEY_PERCSUGESTAO = "PAR_PERCSUGESTAO";
	public static final String KEY_OCULTAVRMIX = "PAR_OCULTAVRMIX";
	public static final String KEY_RECALCULAITENS = "PAR_RECALCULAITENS";
	public static final String KEY_OBRIGAENDENTREGA = "PAR_OBRIGAENDENTREGA";
	public static final String KEY_EXIBEULTENTRD = "PAR_EXIBEULTENTRD";
	public static final String KEY_OBRIGADTENTREGA = "PAR_OBRIGADTENTREGA";
	public static final String KEY_CNPJEMPRESA = "PAR_CNPJEMPRESA";
	public static final String KEY_OCULTAVRORIGINAL = "PAR_OCULTAVRORIGINAL";
	public static final String KEY_JUSTIFICATITATRASADO = "PAR_JUSTIFICATITATRASADO";
	public static final String KEY_PRAZOABERTO = "PAR_PRAZOABERTO";
	public static final String KEY_RECALCULCATROCATABELA = "PAR_RECALCULCATROCATABELA";
	public static final String KEY_DIGITACLIENTEBLOQUEADO = "PAR_DIGITACLIENTEBLOQUEADO";
	public static final String KEY_TABELAPADRAO = "PAR_TABELAPADRAO";
	public static final String KEY_LOGINEMAIL = "PAR_LOGINEMAIL";
	public static final String KEY_SENHAEMAIL = "PAR_SENHAEMAIL";
	public static final String KEY_EXIBEAPENASDOCTO = "PAR_EXIBEAPENASDOCTO";
	public static final String KEY_UTILIZALOCALIZACAO = "PAR_UTILIZALOCALIZACAO";
	public static final String KEY_UTILIZAMAPAS = "PAR_UTILIZAMAPAS";
	public static final String KEY_TELEFONE_REPRES = "PAR_TELEFONE_REPRES";
	public static final String KEY_EMAIL_REPRES = "PAR_EMAIL_REPRES";
	public static final String KEY_UTILIZACHECKIN = "PAR_UTILIZACHECKIN";
	public static final String KEY_RAIOCHECKIN = "PAR_RAIOCHECKIN";
	public static final String KEY_DIASPEDSUSPEITO = "PAR_DIASPEDSUSPEITO";
	public static final String KEY_WEBSERVICEFEIRA = "PAR_WEBSERVICEFEIRA";
	public static final String KEY_TIPOCALCULOFRETE = "PAR_TIPOCALCULOFRETE";
	public static final String KEY_PRODUTOCONSUMO = "PAR_PRODUTOCONSUMO";
	public static final String KEY_UTILIZAVERBAGERADA = "PAR_UTILIZAVERBAGERADA";
	public static final String KEY_DUPLICACAOIDENTICA = "PAR_DUPLICACAOIDENTICA";
	public static final String KEY_TROCAHISTORICO = "PAR_TROCAHISTORICO";
	public static final String KEY_EXIBEDESCONTO = "PAR_EXIBEDESCONTO";
	public static final String KEY_EXIBEDESCONTOPDF = "PAR_EXIBEDESCONTOPDF";
	public static final String KEY_VALIDASIVISA = "PAR_VALIDASIVISA";
	public static final String KEY_ALTERARAGENDAMENTOS = "PAR_ALTERARAGENDAMENTOS";
	public static final String KEY_EXIBETITULOSARECEBER = "PAR_EXIBETITULOSARECEBER";
	public static final String KEY_EXPORTAIGNORADESCONTOCAB = "PAR_EXPORTAIGNORADESCONTOCAB";
	public static final String KEY_COMISSAOMARGEMMINIMA = "PAR_COMISSAOMARGEMMINIMA";
	public static final String KEY_COMISSAOMARGEMMAXIMA = "PAR_COMISSAOMARGEMMAXIMA";
	public static final String KEY_COMPORTAMENTOMARGEM = "PAR_COMPORTAMENTOMARGEM";
	public static final String KEY_ORDENACAOPDF = "PAR_ORDENACAOPDF";
	public static final String KEY_DESEMBUTEFRETEVRMERCADORIA = "PAR_DESEMBUTEFRETEVRMERCADORIA";
	public static final String KEY_MODELOPDF = "PAR_MODELOPDF";
	public static final String KEY_OBSERVACAOPDF1 = "PAR_OBSERVACAOPDF1";
	public static final String KEY_OBSERVACAOPDF2 = "PAR_OBSERVACAOPDF2";
	public static final String KEY_OBSERVACAOPDF3 = "PAR_OBSERVACAOPDF3";
	public static final String KEY_BASECALCULOMARGEM = "PAR_BASECALCULOMARGEM";
	public static final String KEY_MARGEMALEGRETE = "PAR_MARGEMALEGRETE";
	public static final String KEY_EXIBEVALORMARGEM = "PAR_EXIBEVALORMARGEM";
	public static final String KEY_INFORMAPERCENTUALFRETE = "PAR_INFORMAPERCENTUALFRETE";
	public static final String KEY_BLOQUEIACADASTROCLIENTE = "PAR_BLOQUEIACADASTROCLIENTE";
	public static final String KEY_INFORMAPAGADORFRETE = "PAR_INFORMAPAGADORFRETE";
	public static final String KEY_COMPORTAMENTOFATOR = "PAR_COMPORTAMENTOFATOR";
	public static final String KEY_EXIBEFRETEEMBUTE = "PAR_EXIBEFRETEEMBUTE";
	public static final String KEY_MULTIPLOQUANTIDADE = "PAR_MULTIPLOQUANTIDADE";
	/**
	 * Read only by load(codigo, empresa) into Param. The map-based load never puts it, so
	 * getString(KEU_INVENTARIO) throws.
	 */
	public static final String KEU_INVENTARIO = "PAR_INVENTARIO";
	private static final String KEY_QTD_MIN_FOTOS_CLIENTE = "PAR_QTDMINFOTOSCLIENTE";
	private static final String KEY_QTD_MIN_FOTOS_CLIENTE_CHECKIN = "PAR_QTDMINFOTOSCLIENTECHECKIN";
	private static final String KEY_PERMITESELECAOENTRADAFUTURA = "PAR_PERMITESELECAOENTRADAFUTURA";
	private static final String KEY_BLOQUEIASELECAOABERTA = "PAR_BLOQUEIASELECAOABERTA";
	private static final String KEY_COMPARTILHALIMITECREDGRUPOCLI = "PAR_COMPARTILHALIMITECREDGRUPOCLI";
	private static final String KEY_TIPOUNIDADEDETEMPOCONEXAO = "PAR_TIPOUNIDADEDETEMPOCONEXAO";
	private static final String KEY_UTILIZAVERBABONIFICADA = "PAR_UTILIZAVERBABONIFICADA";
	private static final String KEY_OBRIGAFOTOAPENASCLIENTENOVO = "PAR_OBRIGAFOTOAPENASCLIENTENOVO";
	private static final String KEY_ARMAZENAMENTOIMAGEM = "PAR_ARMAZENAMENTOIMAGEM";
	private static final String KEY_TERMODEVENDAS = "PAR_TERMODEVENDAS";
	private static final String KEY_UTILIZADESCFINANCEIRO = "PAR_UTILIZADESCFINANCEIRO";
	private static final String KEY_INICIACOMOORCAMENTO = "PAR_INICIACOMOORCAMENTO";
	private static final String KEY_FILTROCOMPRECOSPADRAO = "PAR_FILTROCOMPRECOSPADRAO";
	private static final String KEY_PERMITEINFORMARFIDELIDADECLI = "PAR_PERMITEINFORMARFIDELIDADECLI";
	private static final String KEY_UTILIZAGUARANIAFVPREPOSTO = "PAR_UTILIZAGUARANIAFVPREPOSTO";
	private static final String KEY_PASTAREPRESENTANTEPADRAO = "PAR_PASTAREPRESENTANTEPADRAO";
	private static final String KEY_OBRIGAREFERENCIACADCLIENTE = "PAR_OBRIGAREFERENCIACADCLIENTE";
	private static final String KEY_EXIBEAVISOESTOQ = "PAR_EXIBEAVISOESTOQ";
	private static final String KEY_SINCESTOQUENOVOPEDIDO = "PAR_SINCESTOQUENOVOPEDIDO";
	private static final String KEY_SUPERVISOR = "PAR_SUPERVISOR";
	private static final String KEY_PERMITEGERARSENHA = "PAR_PERMITEGERARSENHA";
	private static final String KEY_FILTROCOMESTOQUEPADRAO = "PAR_FILTROCOMESTOQUEPADRAO";
	private static final String KEY_FATORINICIAL = "PAR_FATORINICIAL";
	private static final String KEY_DECIMAISAUTO = "PAR_DECIMAISAUTO";
	private static final String KEY_DESCFINANCEIROIMPACTACOMISSAO = "PAR_DESCFINANCEIROIMPACTACOMISSAO";
	private static final String KEY_OBRIGATRANSPORTADORA = "PAR_OBRIGATRANSPORTADORA";
	private static final String KEY_NAOPERMITECADPESSOAFISICA = "PAR_NAOPERMITECADPESSOAFISICA";
	private static final String KEY_PERMITEACRESCTABPRECOORIGINAL = "PAR_PERMITEACRESCTABPRECOORIGINAL";
	private static final String KEY_FAIXANAOCONSIDERADESCPROG = "PAR_FAIXANAOCONSIDERADESCPROG";
	private static final String KEY_APLICAVALORORIGINAL = "PAR_APLICAVALORORIGINAL";
	private static final String KEY_PERMITEDIGITACAOREDE = "PAR_PERMITEDIGITACAOREDE";
	public static final String KEY_MODELOEXCEL = "PAR_MODELOEXCEL";
	/**
	 * The constant's name and its column text are spelled differently. Queries and map keys use
	 * the string PAR_VALIDARAMOATIVIDADE, not the constant's name.
	 */
	private static final String KEY_VALIDARRAMOATIVIDADE = "PAR_VALIDARAMOATIVIDADE";
	private static final String KEY_PERGUNTAFINALIZACAO = "PAR_PERGUNTAFINALIZACAO";
	private static final String KEY_TIPOSPEDIDOFINALIZACAO = "PAR_TIPOSPEDIDOFINALIZACAO";
	private static final String KEY_PERCMAXVERBAFINALIZACAO = "PAR_PERCMAXVERBAFINALIZACAO";
	private static final String KEY_PERMITESUPERARVERBAAVULSA = "PAR_PERMITESUPERARVERBAAVULSA";
	private static final String KEY_CALCULOFRETE = "PAR_CALCULOFRETE";
	private static final String KEY_OCULTALIMITES = "PAR_OCULTALIMITES";
	private static final String KEY_PRIORIDADEBUSCA = "PAR_PRIORIDADEBUSCA";
	/**
	 * The column is PAR_COMPARTILHASALDOVERBAAVULSA, a name not derived from the constant. Search
	 * the database by this string.
	 */
	private static final String KEY_COMPARTVERBAAVULSABONIFICACAO = "PAR_COMPARTILHASALDOVERBAAVULSA";
	private static final String KEY_OBRIGATELEFONECONTATOS = "PAR_OBRIGATELEFONECONTATOS";
	private static final String KEY_CPFRESPONSAVELPROPWEB = "PAR_CPFRESPONSAVELPROPWEB";
	private static final String KEY_LIMITEVERBAASVULSADINAMICO = "PAR_LIMITEVERBAASVULSADINAMICO";
	private static final String KEY_SELECIONAREPNAORDEM = "PAR_SELECIONAREPNAORDEM";
	private static final String KEY_CONSIDAPENASPRODETQPOSITIVOVALORMIN = "PAR_CONSIDAPENASPRODETQPOSITIVOVALORMIN";
	private static final String KEY_GERATODOSORCMULTILOJA = "PAR_GERATODOSORCMULTILOJA";
	/**
	 * The map load stores this column as text with an empty default, while load(codigo, empresa)
	 * reads it as a double. From the map, read it with getString.
	 */
	private static final String kEY_QTDPRAZOABERTO = "PAR_QTDPRAZOABERTO";
	private static final String KEY_UTILIZADATAPRAZOABERTO = "PAR_UTILIZADATAPRAZOABERTO";
	private static final String KEY_UTILIZASEGTABPRECO = "PAR_UTILIZASEGTABPRECO";
	/**
	 * The column text is PAR_INFORMAGRUPOECONOMICO, so the constant's name does not match the
	 * database.
	 */
	private static final String KEY_GRUPOECONOMICO = "PAR_INFORMAGRUPOECONOMICO";
	private static final String KEY_CALCBASEVALORFAIXA = "PAR_CALCBASEVALORFAIXA";
	private static final String KEY_INDAJUSTEOPERACIONAL = "PAR_INDAJUSTEOPERACIONAL";
	private static final String KEY_EXIBERELATORIOMARGEM = "PAR_EXIBERELATORIOMARGEM";
	private static final String KEY_IGNORALIMITESNAOVENDA = "PAR_IGNORALIMITESNAOVENDA";
	private static final String KEY_PERCADICIONALFORMACAOPRECO = "PAR_PERCADICIONALFORMACAOPRECO";
	private static final String KEY_GERACATPDFQTDESTOQUE = "PAR_GERACATPDFQTDESTOQUE";
	private static final String KEY_NUMDIASMAXPRIPARCELA = "PAR_NUMDIASMAXPRIPARCELA";
	private static final String KEY_NUMORDEMOBRIGATORIO = "PAR_NUMORDEMOBRIGATORIO";
	private static final String KEY_BLOQDUPLICACAONUMORDEM = "PAR_BLOQDUPLICACAONUMORDEM";
	private static final String KEY_CONSPERCBONICABFATORFORMPRECO = "PAR_CONSPERCBONICABFATORFORMPRECO";
	/**
	 * Values compared with PAR_ARMAZENAMENTOIMAGEM in carregaLocalImagem. INTERNO keeps the
	 * default image folder from ApplicationPath. EXTERNO asks ApplicationPath for SD card folders.
	 */
	public static final String LOCAL_APARELHO = "INTERNO";
	public static final String LOCAL_SDCARD = "EXTERNO";

	/**
	 * PDF model codes for PAR_MODELOPDF. Both loads pass PDF_ANDROID to getInt as the default for
	 * that column.
	 */
	public static final Integer PDF_ANDROID = 2;
	public static final Integer PDF_ERP = 1;
	/**
	 * This is the same Integer object as PDF_ANDROID, and the constants below reuse these objects.
	 * TIPOFRETE_MANUAL is 1, and TIPOFRETE_AUTOMATICO and BASE_MARGEM_VALOR_VENDA are both 2, so
	 * changing PDF_ANDROID or PDF_ERP silently changes the freight and margin codes too.
	 */
	public static final Integer PDF_SELECAO = PDF_ANDROID;

	/**
	 * Freight calculation codes 0 to 3 for PAR_TIPOCALCULOFRETE. Both loads use
	 * TIPOFRETE_AUTOMATICO as the getInt default.
	 */
	public static final Integer TIPOFRETE_NAO_CALCULA = 0;
	public static final Integer TIPOFRETE_MANUAL = PDF_ERP;
	public static final Integer TIPOFRETE_AUTOMATICO = PDF_SELECAO;
	public static final Integer TIPOFRETE_EMBUTE = 3;

	public static final int NAO_BLOQUEIA = 0;
	public static final int BLOQUEIA = 1;
	public static final int BLOQUEIA_SENHA = 2;

	/**
	 * The getInt default for PAR_BASECALCULOMARGEM in both loads. It resolves to 2 through
	 * TIPOFRETE_AUTOMATICO.
	 */
	public static final Integer BASE_MARGEM_VALOR_VENDA = TIPOFRETE_AUTOMATICO;

	/**
	 * Created on the first getInstance call and then reused. Access is guarded by the class lock
	 * that getInstance takes.
	 */
	private static ParametrosRep sInstance;

	/**
	 * The application context stored by getInstance. getContext returns it to RepositoryHelper,
	 * and carregaLocalImagem uses it for the SD card path lookup.
	 */
	private Context mContext;

	/**
	 * Filled only by the three-argument load and keyed by column name. Values are String, Integer
	 * or Double, or a String[] of folders for PAR_LOCALIMAGEM, and each key getter casts to the
	 * type it expects.
	 */
	private HashMap<String, Object> mParametros;

	/**
	 * Private, so instances come only from getInstance. The map starts empty, so every key getter
	 * throws until a three-argument load finds a row.
	 */
	private ParametrosRep(Context context) {
		mContext = context;
		mParametros = new HashMap<String, Object>();
	}

	/**
	 * Picks the folders that hold images from the stored path and storage mode. A non-empty path
	 * with no storage mode is the older setup: paths starting with c: in any case are discarded,
	 * and any other path goes to carregaLocalImagemAntigo. Otherwise the default folder list from
	 * ApplicationPath is used. It is replaced by SD card folders only when the mode is EXTERNO and
	 * ApplicationPath returns at least one.
	 */
	private String[] carregaLocalImagem(String caminhoImagem,
			String armazenamento) {
		if (!StringUtils.isNullOrEmpty(caminhoImagem)
				&& StringUtils.isNullOrEmpty(armazenamento)) {
			// Both C:\fotos and c:/img match and become empty here. Such a path then skips the
			// older handling and falls through to the default folder.
			caminhoImagem = caminhoImagem.matches("(?i)^c:.*") ? ""
					: caminhoImagem;
			if (!StringUtils.isNullOrEmpty(caminhoImagem)) {
				return carregaLocalImagemAntigo(caminhoImagem);
			}
		}

		// The default folder list. It is returned unchanged when the mode is INTERNO, when the
		// mode is not EXTERNO, or when the SD card lookup gives nothing.
		String[] local = ApplicationPath.getInstance().imagemFolderPath();
		// The INTERNO test ignores case but the EXTERNO test below does not, so a mode of externo
		// ends with the default folder. armazenamento must not be null at this call, which is why
		// every caller in this class asks for an empty-string default.
		if (!armazenamento.toUpperCase().equals(LOCAL_APARELHO)) {
			try {
				String caminho = caminhoImagem != null ? caminhoImagem : "";
				// An empty mode is treated as INTERNO, so it keeps the default folder.
				armazenamento = StringUtils.isNullOrEmpty(armazenamento) ? LOCAL_APARELHO
						: armazenamento;
				caminho = FormatUtil.formataCaminho(caminho);
				if (caminho.startsWith("/storage/extSdCard/")
						&& StringUtils.isNullOrEmpty(armazenamento)) {
					armazenamento = LOCAL_SDCARD;
				}

				// Trimming lets EXTERNO with surrounding spaces still select the SD card. A padded
				// INTERNO has already failed the test above and also ends with the default.
				armazenamento = armazenamento.trim();
				if (Objects.equals(armazenamento, LOCAL_SDCARD)) {
					// Uses the stored application context. A null or empty result leaves the
					// default list in place rather than returning nothing.
					String[] localSDCard = ApplicationPath.getInstance()
							.getSDCardImagesPath(getContext());
					if (localSDCard != null && localSDCard.length > 0) {
						local = localSDCard;
					}

				}
			} catch (Exception e) {
				// Any failure is printed and logged, and the default folder list assigned before
				// the try is still returned.
				e.printStackTrace();
				GeradorLog.InsereLog1(null, "carregaLocalImagem", e);
			}
		}
		return local;
	}

	/**
	 * Older path handling. The stored folder is used as the single entry only if it already exists
	 * or one mkdir call can create it; otherwise the default folder list from ApplicationPath is
	 * returned. mkdir creates only the last directory, so a path whose parent is missing falls
	 * back to the default.
	 */
	private String[] carregaLocalImagemAntigo(String caminhoImagem) {
		String[] local = ApplicationPath.getInstance().imagemFolderPath();
		if (caminhoImagem != null && !caminhoImagem.isEmpty()) {
			// Trimming before formatting means stray spaces around a typed path do not make the
			// existence check fail.
			caminhoImagem = caminhoImagem.trim();
			try {
				caminhoImagem = FormatUtil.formataCaminho(caminhoImagem);
				// Removes one trailing slash, so a formatted /mnt/fotos/ is checked and returned
				// as /mnt/fotos.
				caminhoImagem = caminhoImagem.endsWith("/") ? caminhoImagem
						.substring(0, caminhoImagem.length() - 1)
						: caminhoImagem;
				boolean pathOk = new File(caminhoImagem).exists();
				// exists is checked first so an existing folder is not created again. mkdir
				// returns false when it cannot create the directory, and the default list then
				// stays.
				pathOk = pathOk ? pathOk : (new File(caminhoImagem).mkdir());
				if (pathOk) {
					local = new String[1];
					local[0] = caminhoImagem;
				}
			} catch (Exception e) {
				// Failures are logged and the default list set at the top is returned.
				GeradorLog.InsereLog1(null, "carregaLocalImagemAntigo", e);
			}
		}
		return local;
	}

	/**
	 * synchronized so two threads calling it for the first time at once still get one instance.
	 * Only the first caller's context counts: it stores context.getApplicationContext(), and
	 * context arguments on later calls are ignored.
	 */
	public static synchronized ParametrosRep getInstance(Context context) {
		if (sInstance == null)
			sInstance = new ParametrosRep(context.getApplicationContext());

		return sInstance;
	}

	/**
	 * Returns S when GUA_TIPOPEDIDOESTOQUE has at least one row and N when it is empty. The S/N
	 * string matches the form Param's other flags take.
	 */
	private String isUtilizaEstoquePorTipoPedido() {
		Cursor cursor = null;
		try {
			cursor = getReadDb().rawQuery(
					"select count(*) from GUA_TIPOPEDIDOESTOQUE",
					null);
			// count(*) always gives one row, so moveToFirst only guards against an empty cursor,
			// and the count decides the flag.
			if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
				return "S";
			}
			return "N";
		} finally {
			close(cursor);
		}
	}

	/**
	 * Only the exact string S is true. N, an empty string, a lowercase s or a non-string value are
	 * all false. Throws RuntimeException when the three-argument load never put the key, for
	 * example before any successful load or for KEY_CODIGO.
	 */
	public boolean getBoolean(String key) {
		if (mParametros.containsKey(key)) {
			return mParametros.get(key).equals("S");
		} else
			throw new RuntimeException("no such a param" + key);
	}

	/**
	 * Supplies RepositoryHelper with the application context kept by the constructor, so database
	 * access does not depend on the caller's context.
	 */
	@Override
	protected Context getContext() {
		return mContext;
	}

	/**
	 * Casts the stored object to Double, so the key must have been filled with a cursor getDouble
	 * in the three-argument load. A String or Integer value throws ClassCastException, and a
	 * missing key throws RuntimeException.
	 */
	public double getDouble(String key) {
		if (mParametros.containsKey(key)) {
			return (Double) mParametros.get(key);
		} else
			throw new RuntimeException("no such a param" + key);

	}

	/**
	 * Same contract as getDouble, but for Integer. PAR_PORTA or PAR_DIASMAXFAT work, while a key
	 * stored as a Double or a String fails the cast.
	 */
	public int getInt(String key) {
		if (mParametros.containsKey(key)) {
			return ((Integer) mParametros.get(key)).intValue();
		} else
			throw new RuntimeException("no such a param" + key);
	}

	/**
	 * Returns the latest sync time across all GUA_CONEXAO rows, or null when none is parsed. The
	 * aggregate returns one row even for an empty table, and that value is handed to
	 * Utils.retornaDataComHora. Any exception along the way is printed and leads to null.
	 */
	public Date getLastSincDate() {
		Calendar lastSinc = null;
		Cursor cursor = null;
		try {
			cursor = getReadDb()
					.rawQuery(
							" SELECT max(CNX_DATAULTIMASINCRONIZACAO) as DATAULTIMASINCRONIZACAO"
									+ " FROM GUA_CONEXAO ", null);
			if (cursor.moveToNext()) {
				String dataHora = cursor.getString(cursor
						.getColumnIndex("DATAULTIMASINCRONIZACAO"));
				lastSinc = Utils.retornaDataComHora(dataHora);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
		}
		// The Calendar becomes a Date only when one was parsed, so callers must handle null.
		return lastSinc != null ? lastSinc.getTime() : null;
	}

	/**
	 * Looks up the image folders for one representative without touching Param or the map. It
	 * tries the code plus company first. When no company is given or no row matches, it retries by
	 * code alone, ordered by PAR_CODIGO and limited to one row. Returns null when codigo is null
	 * at that retry, when nothing matches, or when an exception is logged.
	 */
	public String[] getLocalImagem(String codigo, String codEmpresa) {
		Cursor cursor = null;
		try {
			// A null or empty company skips the first query and leaves the cursor null, which the
			// next check treats like an empty result.
			if (!isNullOrEmpty(codEmpresa)) {
				String key = " PAR_CODIGO = ? and PAR_EMPRESA = ?";
				String[] args = new String[] { codigo, codEmpresa };
				// The Android query arguments are table, columns, selection, args, groupBy,
				// having, orderBy and limit. The last two order by PAR_CODIGO and keep one row.
				cursor = getReadDb().query(
						TABLE,
						new String[] { KEY_LOCALIMAGEM,
								KEY_ARMAZENAMENTOIMAGEM }, key, args, null,
						null, KEY_CODIGO, "1");
			}

			if (cursor == null || cursor.getCount() == 0) {
				// With no company row and no code there is nothing to search for. The finally
				// block still closes the first cursor.
				if (codigo == null)
					return null;
				// The empty first cursor is closed before the variable is reused, because the
				// finally block only closes the last one.
				close(cursor);
				String key = "PAR_CODIGO = ? ";
				String[] args = new String[] { codigo };
				cursor = getReadDb().query(
						TABLE,
						new String[] { KEY_LOCALIMAGEM,
								KEY_ARMAZENAMENTOIMAGEM }, key, args, null,
						null, KEY_CODIGO, "1");
			}

			// On a fresh cursor, moveToNext lands on the first row, so only that row is used.
			if (cursor.moveToNext()) {
				String caminhoImagem = getString(cursor, KEY_LOCALIMAGEM);
				String armazenamento = getString(cursor,
						KEY_ARMAZENAMENTOIMAGEM, "");
				return carregaLocalImagem(caminhoImagem, armazenamento);
			}
			
		} catch (Exception e) {
			// The exception is logged, not rethrown, and the method then returns null like the
			// no-row case.
			GeradorLog.InsereLog1(null, "getLocalImagem", e);
		} finally {
			close(cursor);
		}

		return null;
	}

	/**
	 * Casts to String, so numeric keys, and PAR_LOCALIMAGEM stored as a String[], throw
	 * ClassCastException. A missing key throws RuntimeException, like the other key getters.
	 */
	public String getString(String key) {
		if (mParametros.containsKey(key)) {
			return (String) mParametros.get(key);
		} else {
			throw new RuntimeException("no such a param" + key);
		}
	}

	/**
	 * Returns true while the allowed interval since the last sync has not run out. The interval
	 * and its unit come from Param, so load(codigo, empresa) must have run first. A negative
	 * interval, no parsed sync date or any exception gives false.
	 */
	public boolean isRealizouConexao() {
		int diasMaxConexao = Param.getParam().getDiasMaxConexao();
		// When this is false, the value read above counts hours instead of days, despite the
		// getter's name.
		boolean isUnidadeDias = Param.getParam().isTempoConexaoMedidoEmDias();
		if (diasMaxConexao < 0)
			return false;

		Calendar lastSinc = null;
		Calendar diaAtual = Calendar.getInstance();
		Cursor cursor = null;
		try {
			// Consultar última sincronização
			cursor = getReadDb()
					.rawQuery(
							" SELECT max(CNX_DATAULTIMASINCRONIZACAO) as DATAULTIMASINCRONIZACAO"
									+ " FROM GUA_CONEXAO ", null);
			if (cursor.moveToNext()) {
				String dataUltimaSinc = cursor.getString(cursor
						.getColumnIndex("DATAULTIMASINCRONIZACAO"));
				// The same parse as getLastSincDate. Its result may be null, which skips the check
				// below and returns false.
				lastSinc = Utils.retornaDataComHora(dataUltimaSinc);
			}

			// Example: a last sync at 10:00 on day 1 with an interval of 3 gives a deadline of
			// 10:00 on day 4 when counted in days, or 13:00 on day 1 when counted in hours. The
			// method returns true when Utils.comparaCalendar, given the same unit flag, reports
			// the deadline above the current time. An interval of 0 makes the deadline the sync
			// time itself.
			if (lastSinc != null) {
				// Setar o tempo maximo (dias ou horas) entre 2 conexões
				lastSinc.add(isUnidadeDias ? Calendar.DAY_OF_MONTH
						: Calendar.HOUR, diasMaxConexao);
				// VERIFICAR SE O ULTIMO DIA é MAIOR QUE A DATA MAXIMA P/
				// REALIZAÇÃO UMA SINCRONIZACAO
				return Utils.comparaCalendar(lastSinc, diaAtual,
						isUnidadeDias) > 0 ? true : false;
			}

		} catch (Exception e) {
			// Exceptions are only printed and lead to the final false, so a database error reads
			// the same as no connection made.
			e.printStackTrace();
		} finally {
			close(cursor);
		}
		return false;
	}

	/**
	 * Passes an empty company, so the company query is skipped and the first row for the code is
	 * used.
	 */
	public void load(String codigo) {
		load(codigo, "");
	}

	/**
	 * Fills Param from one GUA_PARAMETROS row joined to GUA_FAIXAVALOR, plus flags computed from
	 * other tables. It does nothing when codigo is null and no company row matched, or when no row
	 * is found, and Param then keeps its earlier values. Several defaults here differ from the
	 * three-argument load; for example, PAR_MODELOEXCEL defaults to 2 here and to -1 there.
	 */
	public void load(String codigo, String empresa) {

		String key;
		String[] args;
		Cursor cursor = null;
		// Every setter below targets this object, and isRealizouConexao reads its interval back
		// through Param.getParam().
		Param param = Param.getParam();

		try {
			if (!isNullOrEmpty(empresa)) {
				key = " PAR_CODIGO = ? and PAR_EMPRESA = ?";
				args = new String[] { codigo, empresa };
				// The join has no ON condition, so each matching settings row pairs with every
				// GUA_FAIXAVALOR row, or with one row of nulls when that table is empty. The extra
				// column is 1 when a FAV_CODIGO is present. This query has no limit, and only the
				// first row is read.
				cursor = getReadDb().rawQuery(
						"select *, FAV_CODIGO is not null from " + TABLE
								+ " left join GUA_FAIXAVALOR where" + key, args);
			}

			// The fallback when the company was empty or matched nothing: the lowest-ordered row
			// for the code alone.
			if (cursor == null || cursor.getCount() == 0) {
				if (codigo == null)
					return;
				close(cursor);

				args = new String[] { codigo };
				cursor = getReadDb().rawQuery(
						" select *,FAV_CODIGO is not null from " + TABLE + " left join GUA_FAIXAVALOR where "
								+ KEY_CODIGO + " = ? "
								+ " order by PAR_CODIGO limit 1", args);
			}

			// When no row matches at all, Param is left untouched and nothing signals it, unlike
			// the boolean result of the three-argument load.
			if (cursor.moveToNext()) {
				
				// Code and company come from the arguments, not from columns. After a fallback the
				// company stays as passed, even though the row used may belong to another company.
				param.setCodigoVendedor(codigo);
				param.setCodigoEmpresa(empresa);
				param.setNomeVendedor(getString(cursor, KEY_NOME));
				
				// Integer columns default to 0 when the cursor getter finds no value, unless a
				// different default is passed.
				param.setDiasMaxFaturamento(getInt(cursor, KEY_DIASMAXFAT, 0));
				param.setReplicarPedido(getString(cursor, KEY_REPLICARPEDIDO));
				param.setPercAlteracaoPlanoVisita(getDouble(cursor,
						KEY_ALTPLANOVISITA, 0.00));
				param.setDiasExcluirMensagens(getInt(cursor,
						KEY_DIASEXCLUIRMENS, 0));
				param.setDiasExcluirGerenciais(getInt(cursor,
						KEY_DIASEXCLUIRGER, 0));
				param.setExibeEstoque(getString(cursor, KEY_EXIBEESTOQUE));
				param.setExibeComissao(getString(cursor, KEY_EXIBECOMISSAO));
				param.setExcedeDesconto(getString(cursor, KEY_EXCEDEDESCONTO));
				param.setExcedeMargem(getString(cursor, KEY_EXCEDEMARGEM));
				param.setBloqueiaProdutoSemEstoque(getInt(cursor,
						KEY_BLOQPRODSEMEST, 0));
				// The person-type codes default to R for legal entities and P for individuals, and
				// the three-argument load uses the same defaults.
				param.setTipoPessoaJuridica(getString(cursor,
						KEY_TIPOPESSOAJURIDICA, "R"));
				param.setTipoPessoaFisica(getString(cursor,
						KEY_TIPOPESSOAFISICA, "P"));
				param.setAlteraTipoFretePedido(getString(cursor,
                        KEY_ALTERATIPOFRETEPEDIDO, "S"));
				param.setVerbaNegativa(getString(cursor, KEY_VERBANEGATIVA));
				param.setAcrescimoTabelaPreco(getDouble(cursor,
						KEY_ACRESCIMOTABPRECO, 0.00));
				param.setDescontoGeralMaximo(getDouble(cursor, KEY_DESCGERALMAXIMO, 0.00));
				param.setObrigaJustificativaVisitaForaRota(getString(cursor, KEY_OBRIGJUSTVISFORAROTA));
				param.setCodigoPai(getInt(cursor, KEY_CODIGOPAI, 0));
				param.setVoceNaoVendeuMix(getString(cursor, KEY_VOCENAOVENDEUMIX));
				param.setVoceNaoVendeuPromo(getString(cursor, KEY_VOCENAOVENDEUPROMO));
				param.setVoceNaoVendeuLcto(getString(cursor, KEY_VOCENAOVENDEULCTO));
				param.setVoceNaoVendeuCarrinho(getString(cursor, KEY_VOCENAOVENDEUCARRINHO));
				param.setVoceNaoVendeuEstoque(getString(cursor, KEY_VOCENAOVENDEUESTOQUE));
				param.setVoceNaoVendeuMixIdeal(getString(cursor, KEY_VOCENAOVENDEUMIXIDEAL));
				param.setJustificativaNaoVenda(getString(cursor, KEY_JUSTNAOVENDA));
				param.setExportaSemEstoque(getString(cursor, KEY_EXPORTASEMESTOQUE));
				param.setDescontoMaxItem(getDouble(cursor, KEY_DESCMAXITEM, 0.00));
				param.setAcrescimoMaxItem(getDouble(cursor, KEY_ACREMAXITEM, 0.00));
				param.setServidor(getString(cursor, KEY_SERVIDOR));
				param.setPorta(getInt(cursor, KEY_PORTA, 0));
				param.setUsuario(getString(cursor, KEY_USUARIO));
				param.setSenha(getString(cursor, KEY_SENHA));
				param.setPastaRecepcao(getString(cursor,
						KEY_PASTARECEPCAO));
				param.setPastaEnvio(getString(cursor, KEY_PASTAENVIO));
				// Stores the resolved folder list, not the raw column. carregaLocalImagem chooses
				// it from the path and storage mode read here.
				param.setLocalImagem(carregaLocalImagem(getString(cursor,
                        KEY_LOCALIMAGEM), getString(cursor,
                        KEY_ARMAZENAMENTOIMAGEM, "")));
				param.setLogin(getString(cursor, KEY_LOGIN));
				param.setSenhaLogin(getString(cursor, KEY_SENHALOGIN));
				param.setSenhaAutorizacao(getString(cursor,
						KEY_SENHAAUTORIZACAO));

				param.setPreposto(getInt(cursor, KEY_PREPOSTO, 0));
				param.setRecebimentoFTP(getString(cursor, KEY_RECEBIMENTOFTP));
				param.setEnvioFTP(getString(cursor, KEY_ENVIOFTP));
				param.setUtilizaPlanoVisita(getString(cursor, KEY_UTILIZAPLANOVISITAS));
				param.setModuloFTP(getString(cursor, KEY_MODULOFTP));
				param.setDigitacaoTituloVencido(getString(cursor, KEY_DIGITACAOTITVENCIDO));
				param.setDiasCarencia(getInt(cursor, KEY_DIASCARENCIA, 0));
				param.setExcluirClientes(getString(cursor, KEY_EXCLUIRCLIENTES, "N"));
				param.setBloqueiaDescontoCabecalho(getString(cursor, KEY_BLQDESCCAB));
				param.setTemRDV(getString(cursor, KEY_TEMRDV));
				param.setTravaRDV(getString(cursor, KEY_TRAVARDV));
				// isRealizouConexao adds this interval to the last sync time, in the unit Param
				// reports through isTempoConexaoMedidoEmDias. With the default of 0, the deadline
				// equals the sync time.
				param.setDiasMaxConexao(getInt(cursor, KEY_DIASMAXCONEXAO, 0));
				param.setTravaFreteCIF(getString(cursor, KEY_TRAVAFRETECIF, ""));
				param.setTravaPedidoSemEmail(getString(cursor,KEY_TRAVAPEDIDOSEMEMAIL,""));
				param.setBaseComissao(getInt(cursor, KEY_BASECOMISSAO, 0));
				param.setComissaoMinima(getDouble(cursor, KEY_COMISSAOMINIMA, 0.00));
				param.setDiasManterHistorico(getInt(cursor, KEY_DIASMANTERHIST, 0));
				// Defaults to N here but to an empty string in the map load. getBoolean gives
				// false for both, but getString shows the difference.
				param.setOcultaDoctoUnico(getString(cursor, KEY_OCULTADOCTOUNICO, "N"));
				param.setAlteraCliente(getString(cursor, KEY_ALTERACLIENTE, ""));
				param.setCalculaSTPrecoCusto(getString(cursor, KEY_CALCULASTPRECOCUSTO, ""));
				param.setTipoTeclado(getString(cursor, KEY_TIPOTECLADO, ""));
				param.setPercSugestao(getDouble(cursor, KEY_PERCSUGESTAO, 0.00));
				param.setOcultarCampoValorMix(getString(cursor, KEY_OCULTAVRMIX, ""));
				param.setRecalculaItens(getString(cursor, KEY_RECALCULAITENS, ""));
				param.setPermiteReenvio(getInt(cursor, KEY_PERMITEREENVIO, 0));
				param.setPcv(getInt(cursor, KEY_PCV, 0));
				param.setExibeUltEntrd(getString(cursor, KEY_EXIBEULTENTRD,"N"));
				param.setObrigaDataEntrega(getString(cursor, KEY_OBRIGADTENTREGA, "N"));
				param.setObrigaEndEntrega(getString(cursor, KEY_OBRIGAENDENTREGA,"N"));
				param.setCnpj(getString(cursor, KEY_CNPJEMPRESA, ""));
				param.setOcultaVrOriginal(getString(cursor, KEY_OCULTAVRORIGINAL,"N"));
				param.setJustificaTitAtrasado(getInt(cursor, KEY_JUSTIFICATITATRASADO,0));
				param.setPrazoAberto(getString(cursor, KEY_PRAZOABERTO, "N"));
				param.setRecalculaTrocaTabela(getString(cursor, KEY_RECALCULCATROCATABELA, "N"));
				param.setDigitaClienteBloqueado(getString(cursor, KEY_DIGITACLIENTEBLOQUEADO, "N"));
				param.setTabelaPadrao(getString(cursor, KEY_TABELAPADRAO, ""));
				param.setLoginEmail(getString(cursor, KEY_LOGINEMAIL, ""));
				param.setSenhaEmail(getString(cursor, KEY_SENHAEMAIL, ""));
				// Must come after the two setters above, because it reads the login and password
				// back from Param.
				ParametrosEmail.carregaConta(param.getLoginEmail(), param.getSenhaEmail());
				param.setUtilizaLocalizacao(getString(cursor,KEY_UTILIZALOCALIZACAO, "N"));
				param.setUtilizaMapas(getString(cursor, KEY_UTILIZAMAPAS,"N"));
				param.setTelefoneRepresentante(getString(cursor,KEY_TELEFONE_REPRES, ""));
				param.setEmailRepresentante(getString(cursor, KEY_EMAIL_REPRES,""));
				param.setUtilizaCheckIn(getString(cursor,KEY_UTILIZACHECKIN, "N"));
				// The radius defaults to 100 and is floored at 30: a stored 20 becomes 30, and 45
				// stays 45. The map-based load floors at 15 instead.
				double raioCheckin = getDouble(cursor, KEY_RAIOCHECKIN, 100.00);
				param.setRaioCheckIn(raioCheckin<=30.00?30.00:raioCheckin);
				param.setExigeSenhaUltrapassa(getString(cursor,KEY_EXIGESENHAULTRAPASSA, "N"));
				param.setDiasPedidoSuspeito(getString(cursor,KEY_DIASPEDSUSPEITO, ""));
				param.setWebServiceFeira(getString(cursor,KEY_WEBSERVICEFEIRA));
				// Defaults to TIPOFRETE_AUTOMATICO, which is 2.
				param.setTipoCalculoFrete(getInt(cursor, KEY_TIPOCALCULOFRETE, TIPOFRETE_AUTOMATICO));
				param.setProdutoConsumo(getString(cursor, KEY_PRODUTOCONSUMO, "N"));
				param.setUtilizaVerbaGerada(getString(cursor,KEY_UTILIZAVERBAGERADA, "N"));
				param.setDuplicacaoIdentica(getString(cursor, KEY_DUPLICACAOIDENTICA, "N"));
				param.setTrocaHistorico(getString(cursor, KEY_TROCAHISTORICO,"N"));
				param.setExibeDescontoPDF(getString(cursor,KEY_EXIBEDESCONTOPDF, "S"));
				param.setConfirmaCNPJ(getString(cursor, KEY_CONFIRMACNPJ,"N"));
				param.setValidaSIVISA(getInt(cursor, KEY_VALIDASIVISA, 0));
				param.setAlterarAgendamentos(getString(cursor,KEY_ALTERARAGENDAMENTOS,"N"));
				param.setExibeTitulosAReceber(getString(cursor,KEY_EXIBETITULOSARECEBER,"N"));
				param.setExportaIgnoraDescontoCab(getString(cursor,KEY_EXPORTAIGNORADESCONTOCAB, "N"));
				param.setComissaoMargemMinima(getDouble(cursor,KEY_COMISSAOMARGEMMINIMA, 1.00));
				param.setComissaoMargemMaxima(getDouble(cursor,KEY_COMISSAOMARGEMMAXIMA, 1.00));
				param.setComportamentoMargem(getInt(cursor,KEY_COMPORTAMENTOMARGEM, 0));
				param.setOrdenacaoPdf(getInt(cursor, KEY_ORDENACAOPDF,-1));
				param.setDesembuteFreteVrItem(getString(cursor,KEY_DESEMBUTEFRETEVRMERCADORIA, "N"));
				// Defaults to PDF_ANDROID, which is 2.
				param.setTipoPdf(getInt(cursor, KEY_MODELOPDF, PDF_ANDROID));
				param.setObservacaoPdf1(getString(cursor, KEY_OBSERVACAOPDF1,""));
				param.setObservacaoPdf2(getString(cursor, KEY_OBSERVACAOPDF2,""));
				param.setObservacaoPdf3(getString(cursor, KEY_OBSERVACAOPDF3,""));
				// Defaults to BASE_MARGEM_VALOR_VENDA, which is 2 through the constant aliases
				// above.
				param.setBaseCalculoMargem(getInt(cursor, KEY_BASECALCULOMARGEM, BASE_MARGEM_VALOR_VENDA));
				param.setIsMargemAlegrete(getString(cursor, KEY_MARGEMALEGRETE, "N"));
				param.setExibeValorMargem(getString(cursor, KEY_EXIBEVALORMARGEM, "N"));
				param.setInformaPercentualFrete(getString(cursor, KEY_INFORMAPERCENTUALFRETE, "N"));
				param.setBloqueiaCadastroCliente(getString(cursor, KEY_BLOQUEIACADASTROCLIENTE, "N"));
				param.setInformaPagadorFrete(getString(cursor, KEY_INFORMAPAGADORFRETE, "N"));
				param.setComportamentoFator(getInt(cursor, KEY_COMPORTAMENTOFATOR, 0));
				// These two use the inherited cursor getBoolean, so their conversion from the
				// column follows that helper, not the S check in this class's getBoolean.
				param.setExibeFreteEmbute(getBoolean(cursor, KEY_EXIBEFRETEEMBUTE));
				param.setIsMultiploEmbalagem(getBoolean(cursor, KEY_MULTIPLOQUANTIDADE));
				param.setIsInventario(getString(cursor, KEU_INVENTARIO));
				// FAV_CODIGO comes from the joined table. Only a value above 0 turns on the use of
				// the value-range parameters.
				param.setUsaParametrosFaixaValor(getInt(cursor, "FAV_CODIGO") > 0);
				param.setQtdMinImagensCliente(getInt(cursor, KEY_QTD_MIN_FOTOS_CLIENTE, 0));
				param.setQtdMinImagensClienteCheckin(getInt(cursor, KEY_QTD_MIN_FOTOS_CLIENTE_CHECKIN, 0));
				param.setPermiteSelecaoEntradaFutura(getString(cursor, KEY_PERMITESELECAOENTRADAFUTURA, "N"));
				param.setBloqueiaSelecaoAberta(getString(cursor, KEY_BLOQUEIASELECAOABERTA, "N"));
				param.setCompartilhaLimiteCredGrupoCli(getString(cursor, KEY_COMPARTILHALIMITECREDGRUPOCLI, "N"));
				// Defaults to D, as in the map load.
				param.setTipoUnidadeDeTempoConexao(getString(cursor, KEY_TIPOUNIDADEDETEMPOCONEXAO, "D"));
				param.setUtilizaVerbaBonificada(getString(cursor, KEY_UTILIZAVERBABONIFICADA, "N"));
				param.setObrigaFotoApenasClienteNovo(getString(cursor, KEY_OBRIGAFOTOAPENASCLIENTENOVO, "N"));
				// The raw storage mode is kept as well as the folder list already resolved from it
				// by setLocalImagem above.
				param.setArmazenamentoImagem(getString(cursor, KEY_ARMAZENAMENTOIMAGEM, ""));
				param.setTermoDeVendas(getString(cursor, KEY_TERMODEVENDAS, ""));
				param.setUtilizaDescontoFinanceiro(getString(cursor, KEY_UTILIZADESCFINANCEIRO, "N"));
				param.setIniciaComoOrcamento(getString(cursor, KEY_INICIACOMOORCAMENTO, "N"));
				param.setFiltroComPrecosPadrao(getString(cursor, KEY_FILTROCOMPRECOSPADRAO, "N"));
				param.setPermiteInformarFidelidadeCli(getString(cursor, KEY_PERMITEINFORMARFIDELIDADECLI, "N"));
				param.setUtilizaGuaraniAFVPreposto(getString(cursor, KEY_UTILIZAGUARANIAFVPREPOSTO, "N"));
				param.setPastaRepresentantePadrao(getString(cursor, KEY_PASTAREPRESENTANTEPADRAO));
				param.setObrigaReferenciaCadCliente(getString(cursor, KEY_OBRIGAREFERENCIACADCLIENTE, "N"));
				param.setExibeAvisoEstoque(getString(cursor, KEY_EXIBEAVISOESTOQ, "N"));
				param.setSincEstoqueNovoPedido(getString(cursor, KEY_SINCESTOQUENOVOPEDIDO, "N"));
				param.setVoceNaoVendeuUltimosCortados(getString(cursor, KEY_VOCENAOVENDEUULTIMOSCORTES, "N"));
				param.setMovimentaEstoqueLocal(getString(cursor, KEY_MOVIMENTAESTOQUELOCAL, "N"));
				param.setSupervisor(getString(cursor, KEY_SUPERVISOR, "N"));
				param.setPermiteGerarSenha(getString(cursor, KEY_PERMITEGERARSENHA, "N"));
				param.setFiltroComEstoquePadrao(getString(cursor, KEY_FILTROCOMESTOQUEPADRAO, "N"));
				// Two-argument cursor getters fall back to the helper's own handling of a missing
				// value, unlike the calls above that pass explicit defaults.
				param.setFatorInicial(getDouble(cursor, KEY_FATORINICIAL));
				param.setDecimaisAuto(getString(cursor, KEY_DECIMAISAUTO, "N"));
				param.setDescFinanceiroImpactaComissao(getString(cursor, KEY_DESCFINANCEIROIMPACTACOMISSAO, "N"));
				param.setObrigaTransportadora(getString(cursor, KEY_OBRIGATRANSPORTADORA, "N"));
				param.setNaoPermiteCadPessoaFisica(getString(cursor, KEY_NAOPERMITECADPESSOAFISICA, "N"));
				param.setPermiteAcrescTabPrecoOriginal(getString(cursor, KEY_PERMITEACRESCTABPRECOORIGINAL, "N"));
				param.setFaixaNaoConsideraDescProg(getString(cursor, KEY_FAIXANAOCONSIDERADESCPROG, "N"));
				param.setAplicaValorOriginal(getString(cursor, KEY_APLICAVALORORIGINAL, "N"));
				param.setPermiteDigitacaoRede(getString(cursor, KEY_PERMITEDIGITACAOREDE, "N"));
				// Defaults to 2 here, while the three-argument load uses -1 for the same column.
				param.setTipoExcel(getInt(cursor, KEY_MODELOEXCEL, 2));
				param.setValidaRamoAtividade(getString(cursor, KEY_VALIDARRAMOATIVIDADE));
				// These settings keep text defaults of 0 rather than numbers, so Param receives
				// the string form.
				param.setPerguntaFinalizao(getString(cursor,KEY_PERGUNTAFINALIZACAO, "0"));
				param.setTiposPedidoFinalizacao(getString(cursor,KEY_TIPOSPEDIDOFINALIZACAO));
				param.setPercMaxVerbaFinalizacao(getDouble(cursor,KEY_PERCMAXVERBAFINALIZACAO, 0.00 ));
				param.setPermiteSuperarVerbaAvulsa(getString(cursor, KEY_PERMITESUPERARVERBAAVULSA, "0"));
				// These three flags come from other tables, not from the settings row. Their
				// queries run while this cursor is still open, and each flag is stored as S or N.
				param.setUtilizaEstoquePorTipoPedido(isUtilizaEstoquePorTipoPedido());
				boolean utilizaEstoquePorSegregacao = EstoqueSegregacaoRep.getInstance().hasEstoquePorSegregacao();
				param.setUtilizaEstoquePorSegregacao(utilizaEstoquePorSegregacao ? "S" : "N");
				boolean utilizaPrazoFaixaValor = PrazoFaixaValorRep.getInstance().hasRegra();
				param.setUtilizaPrazoFaixaValor(utilizaPrazoFaixaValor ? "S" : "N");
				// Defaults to the text 0. The map load passes no default for the same column.
				param.setCalculoFrete(getString(cursor, KEY_CALCULOFRETE, "0"));
				param.setOcultaLimites(getString(cursor, KEY_OCULTALIMITES, "N"));
				param.setPrioridadeBusca(getInt(cursor, KEY_PRIORIDADEBUSCA,0));
				param.setCompartVerbaAvulsaBonificacao(getString(cursor, KEY_COMPARTVERBAAVULSABONIFICACAO, "N"));
				param.setObrigaTelefoneContatos(getString(cursor, KEY_OBRIGATELEFONECONTATOS, "N"));
				param.setCpfResponsavelPropostaWeb(getString(cursor, KEY_CPFRESPONSAVELPROPWEB));
				param.setLimiteVerbaAvulsaDinamico(getString(cursor, KEY_LIMITEVERBAASVULSADINAMICO, "N"));
				param.setSelecionaRepresentanteNaOrdem(getString(cursor, KEY_SELECIONAREPNAORDEM, "N"));
				param.setConsidApenasProdEtqPositivoValorMin(getString(cursor, KEY_CONSIDAPENASPRODETQPOSITIVOVALORMIN, "N"));
				param.setGerarTodosOrcamentosNoMultiloja(getString(cursor, KEY_GERATODOSORCMULTILOJA, "N"));
				// Read here as a double with a default of 0.0; the map load keeps the same column
				// as text.
				param.setQtdPrazoAberto(getDouble(cursor,kEY_QTDPRAZOABERTO, 0.0));
				param.setUtilizaDataPrazoAberto(getString(cursor, KEY_UTILIZADATAPRAZOABERTO, "N"));
				param.setUtilizaSegTabPreco(getString(cursor, KEY_UTILIZASEGTABPRECO, "N"));
				param.setGrupoEconomico(getString(cursor, KEY_GRUPOECONOMICO, "N"));
				param.setCalcBaseValorFaixa(getInt(cursor, KEY_CALCBASEVALORFAIXA,0));
				param.setIndiceAjusteOperacional(getDouble(cursor, KEY_INDAJUSTEOPERACIONAL));
				param.setExibeRelatorioMargem(getString(cursor, KEY_EXIBERELATORIOMARGEM, "N"));
				param.setArreDescItemPedido(getString(cursor, KEY_ARREDONDADESCITEMPEDIDO, "N"));
				param.setIgnoraLimitesNaoVenda(getString(cursor, KEY_IGNORALIMITESNAOVENDA, "N"));
				param.setPercAdicionalFormacaoPreco(getDouble(cursor, KEY_PERCADICIONALFORMACAOPRECO, 0.0));
				param.setGeraCatPdfQtdEstoque(getString(cursor, KEY_GERACATPDFQTDESTOQUE, "N"));
				param.setNumDiasMaxPriParcela(getInt(cursor, KEY_NUMDIASMAXPRIPARCELA,0));
				param.setNumOrdemObrigatorio(getString(cursor, KEY_NUMORDEMOBRIGATORIO, "N"));
				param.setBloqDuplicacaoNumOrdem(getString(cursor, KEY_BLOQDUPLICACAONUMORDEM, "N"));
				param.setConsPercBoniCabFatorFormPreco(getString(cursor, KEY_CONSPERCBONICABFATORFORMPRECO, "N"));
				param.setMultiplasInstanciasItem(getInt(cursor, KEY_MULTIPLASINSTANCIASITEM,0));
			}
		} finally {
			// Closes whichever cursor was last assigned, including after the early return for a
			// null code.
			close(cursor);
		}
	}

	/**
	 * Fills mParametros, which backs getString, getInt, getDouble and getBoolean, from the
	 * settings row without joining GUA_FAIXAVALOR. Returns false when codigo is null and no
	 * company row matched, or when no row is found, and returns true once the map is filled. The
	 * map is not cleared first: a failed load leaves earlier entries, and a successful one
	 * overwrites them key by key.
	 */
	public boolean load(String codigo, String empresa, boolean semFaixa) {
		String key;
		String[] args;
		Cursor cursor = null;
		try {
			if (!isNullOrEmpty(empresa)) {
				key = " PAR_CODIGO = ? and PAR_EMPRESA = ?";
				args = new String[] { codigo, empresa };
				// Selects all columns with no limit. When several rows share the code and company,
				// only the first is read.
				cursor = getReadDb().query(TABLE, new String[] { "*" }, key,
						args, null, null, null);
			}

			if (cursor == null || cursor.getCount() == 0) {
				if (codigo == null)
					return false;
				close(cursor);

				key = "PAR_CODIGO = ? ";
				args = new String[] { codigo };
				// The same fallback as the other lookups: code only, ordered by PAR_CODIGO, one
				// row.
				cursor = getReadDb()
						.query(TABLE, new String[] { "*" }, key, args,
								null, null, KEY_CODIGO, "1");
			}

			if (cursor.moveToNext()) {
				// Unlike load(codigo, empresa), this stores the row's own PAR_EMPRESA, so after a
				// fallback it shows the company of the row actually used.
				mParametros.put(KEY_EMPRESA, getString(cursor, KEY_EMPRESA, ""));
				mParametros.put(KEY_NOME, getString(cursor, KEY_NOME, ""));
				mParametros.put(KEY_DIASMAXFAT, getInt(cursor, KEY_DIASMAXFAT, 0));
				mParametros.put(KEY_REPLICARPEDIDO, getString(cursor, KEY_REPLICARPEDIDO, ""));
				mParametros.put(KEY_ALTPLANOVISITA, getDouble(cursor, KEY_ALTPLANOVISITA, 0.0));
				mParametros.put(KEY_DIASEXCLUIRMENS, getInt(cursor, KEY_DIASEXCLUIRMENS, 0));
				mParametros.put(KEY_DIASEXCLUIRGER, getInt(cursor, KEY_DIASEXCLUIRGER, 0));
				mParametros.put(KEY_EXIBEESTOQUE, getString(cursor, KEY_EXIBEESTOQUE, ""));
				mParametros.put(KEY_EXIBECOMISSAO, getString(cursor, KEY_EXIBECOMISSAO, ""));
				mParametros.put(KEY_EXCEDEDESCONTO, getString(cursor, KEY_EXCEDEDESCONTO, ""));
				mParametros.put(KEY_EXCEDEMARGEM, getString(cursor, KEY_EXCEDEMARGEM, ""));
				mParametros.put(KEY_BLOQPRODSEMEST, getInt(cursor, KEY_BLOQPRODSEMEST, 0));
				mParametros.put(KEY_TIPOPESSOAJURIDICA,
						getString(cursor, KEY_TIPOPESSOAJURIDICA, "R"));
				mParametros.put(KEY_TIPOPESSOAFISICA,
						getString(cursor, KEY_TIPOPESSOAFISICA, "P"));
				mParametros.put(KEY_ALTERATIPOFRETEPEDIDO,
                        getString(cursor, KEY_ALTERATIPOFRETEPEDIDO, "S"));
				mParametros.put(KEY_VERBANEGATIVA,
						getString(cursor, KEY_VERBANEGATIVA, ""));
				mParametros.put(KEY_ACRESCIMOTABPRECO,
						getDouble(cursor, KEY_ACRESCIMOTABPRECO, 0.0));
				mParametros.put(KEY_DESCGERALMAXIMO,
						getDouble(cursor, KEY_DESCGERALMAXIMO, 0.0));
				mParametros.put(KEY_OBRIGJUSTVISFORAROTA, getString(cursor, KEY_OBRIGJUSTVISFORAROTA, ""));
				mParametros.put(KEY_CODIGOPAI, getInt(cursor, KEY_CODIGOPAI, 0));
				mParametros.put(KEY_VOCENAOVENDEUMIX, getString(cursor, KEY_VOCENAOVENDEUMIX, ""));
				mParametros.put(KEY_VOCENAOVENDEUPROMO, getString(cursor, KEY_VOCENAOVENDEUPROMO, ""));
				mParametros.put(KEY_VOCENAOVENDEULCTO, getString(cursor, KEY_VOCENAOVENDEULCTO, ""));
				mParametros.put(KEY_VOCENAOVENDEUCARRINHO, getString(cursor, KEY_VOCENAOVENDEUCARRINHO, ""));
				mParametros.put(KEY_VOCENAOVENDEUESTOQUE, getString(cursor, KEY_VOCENAOVENDEUESTOQUE, ""));
				mParametros.put(KEY_VOCENAOVENDEUMIXIDEAL, getString(cursor, KEY_VOCENAOVENDEUMIXIDEAL, ""));
				mParametros.put(KEY_JUSTNAOVENDA, getString(cursor, KEY_JUSTNAOVENDA, ""));
				mParametros.put(KEY_EXPORTASEMESTOQUE, getString(cursor, KEY_EXPORTASEMESTOQUE, ""));
				mParametros.put(KEY_DESCMAXITEM, getDouble(cursor, KEY_DESCMAXITEM, 0.0));
				mParametros.put(KEY_ACREMAXITEM, getDouble(cursor, KEY_ACREMAXITEM, 0.0));
				mParametros.put(KEY_SERVIDOR, getString(cursor, KEY_SERVIDOR, ""));
				mParametros.put(KEY_PORTA, getInt(cursor, KEY_PORTA, 0));
				mParametros.put(KEY_USUARIO, getString(cursor, KEY_USUARIO, ""));
				mParametros.put(KEY_SENHA, getString(cursor, KEY_SENHA, ""));
				mParametros.put(KEY_PASTARECEPCAO,
						getString(cursor, KEY_PASTARECEPCAO, ""));
				mParametros.put(KEY_PASTAENVIO, getString(cursor, KEY_PASTAENVIO, ""));

				// Kept as a String[], so calling getString on KEY_LOCALIMAGEM fails the cast. The
				// folders must be taken from the map value as an array.
				mParametros.put(
						KEY_LOCALIMAGEM,
						carregaLocalImagem(getString(cursor, KEY_LOCALIMAGEM),
                                getString(cursor, KEY_ARMAZENAMENTOIMAGEM, "")));
				mParametros.put(KEY_LOGIN, getString(cursor, KEY_LOGIN, ""));
				mParametros.put(KEY_SENHALOGIN,
						getString(cursor, KEY_SENHALOGIN, ""));
				mParametros.put(KEY_SENHAAUTORIZACAO,
						getString(cursor, KEY_SENHAAUTORIZACAO, ""));

				mParametros.put(KEY_PREPOSTO, getInt(cursor, KEY_PREPOSTO, 0));
				mParametros.put(KEY_RECEBIMENTOFTP,
						getString(cursor, KEY_RECEBIMENTOFTP, ""));
				mParametros.put(KEY_ENVIOFTP, getString(cursor, KEY_ENVIOFTP, ""));
				mParametros.put(KEY_UTILIZAPLANOVISITAS, getString(cursor, KEY_UTILIZAPLANOVISITAS, ""));
				mParametros.put(KEY_MODULOFTP, getString(cursor, KEY_MODULOFTP, ""));
				mParametros.put(KEY_DIGITACAOTITVENCIDO, getString(cursor, KEY_DIGITACAOTITVENCIDO, ""));
				mParametros.put(KEY_DIASCARENCIA, getInt(cursor, KEY_DIASCARENCIA, 0));
				mParametros.put(KEY_EXCLUIRCLIENTES, getString(cursor, KEY_EXCLUIRCLIENTES, "N"));
				mParametros.put(KEY_BLQDESCCAB, getString(cursor, KEY_BLQDESCCAB, ""));
				mParametros.put(KEY_TEMRDV, getString(cursor, KEY_TEMRDV, ""));
				mParametros.put(KEY_TRAVARDV, getString(cursor, KEY_TRAVARDV, ""));
				mParametros.put(KEY_DIASMAXCONEXAO, getInt(cursor, KEY_DIASMAXCONEXAO, 0));
				mParametros.put(KEY_TRAVAFRETECIF, getString(cursor, KEY_TRAVAFRETECIF, ""));
				mParametros.put(KEY_TRAVAPEDIDOSEMEMAIL,getString(cursor, KEY_TRAVAPEDIDOSEMEMAIL, ""));
				mParametros.put(KEY_BASECOMISSAO, getInt(cursor, KEY_BASECOMISSAO, 0));
				mParametros.put(KEY_COMISSAOMINIMA, getDouble(cursor, KEY_COMISSAOMINIMA, 0.00));
				mParametros.put(KEY_DIASMANTERHIST, getInt(cursor, KEY_DIASMANTERHIST, 0));
				mParametros.put(KEY_OCULTADOCTOUNICO, getString(cursor, KEY_OCULTADOCTOUNICO, ""));
				mParametros.put(KEY_ALTERACLIENTE, getString(cursor, KEY_ALTERACLIENTE, ""));
				mParametros.put(KEY_CALCULASTPRECOCUSTO, getString(cursor, KEY_CALCULASTPRECOCUSTO, ""));
				mParametros.put(KEY_TIPOTECLADO, getString(cursor, KEY_TIPOTECLADO, ""));
				mParametros.put(KEY_PERCSUGESTAO, getDouble(cursor, KEY_PERCSUGESTAO, 0.00));
				mParametros.put(KEY_OCULTAVRMIX, getString(cursor, KEY_OCULTAVRMIX, ""));
				mParametros.put(KEY_RECALCULAITENS, getString(cursor, KEY_RECALCULAITENS, ""));
				mParametros.put(KEY_OBRIGAENDENTREGA, getString(cursor, KEY_OBRIGAENDENTREGA, "N"));
				mParametros.put(KEY_PERMITEREENVIO, getInt(cursor,KEY_PERMITEREENVIO,0));
				mParametros.put(KEY_PCV, getInt(cursor,KEY_PCV,0));
				mParametros.put(KEY_EXIBEULTENTRD, getString(cursor, KEY_EXIBEULTENTRD, "N"));
				mParametros.put(KEY_OBRIGADTENTREGA, getString(cursor, KEY_OBRIGADTENTREGA, "N"));
				mParametros.put(KEY_CNPJEMPRESA, getString(cursor, KEY_CNPJEMPRESA, ""));
				mParametros.put(KEY_OCULTAVRORIGINAL, getString(cursor,KEY_OCULTAVRORIGINAL,"N"));
				mParametros.put(KEY_JUSTIFICATITATRASADO, getInt(cursor,KEY_JUSTIFICATITATRASADO,0));
				mParametros.put(KEY_PRAZOABERTO, getString(cursor, KEY_PRAZOABERTO, "N"));
				mParametros.put(KEY_RECALCULCATROCATABELA, getString(cursor, KEY_RECALCULCATROCATABELA, "N"));
				mParametros.put(KEY_DIGITACLIENTEBLOQUEADO, getString(cursor, KEY_DIGITACLIENTEBLOQUEADO, "N"));
				mParametros.put(KEY_TABELAPADRAO, getString(cursor, KEY_TABELAPADRAO, ""));
				mParametros.put(KEY_LOGINEMAIL, getString(cursor, KEY_LOGINEMAIL, ""));
				mParametros.put(KEY_SENHAEMAIL, getString(cursor, KEY_SENHAEMAIL, ""));
				mParametros.put(KEY_UTILIZALOCALIZACAO, getString(cursor, KEY_UTILIZALOCALIZACAO,"N"));
				mParametros.put(KEY_UTILIZAMAPAS, getString(cursor, KEY_UTILIZAMAPAS,"N"));
				mParametros.put(KEY_TELEFONE_REPRES, getString(cursor, KEY_TELEFONE_REPRES, ""));
				mParametros.put(KEY_UTILIZACHECKIN, getString(cursor, KEY_UTILIZACHECKIN,"N"));
				// Defaults to 100 and is floored at 15 here: a stored 10 becomes 15, and 20 stays
				// 20. The Param load floors at 30.
				double raioCheckIn = getDouble(cursor, KEY_RAIOCHECKIN, 100.0);
				raioCheckIn = raioCheckIn <= 15.0 ? 15.0 : raioCheckIn;
				mParametros.put(KEY_RAIOCHECKIN, raioCheckIn);
				mParametros.put(KEY_EXIGESENHAULTRAPASSA, getString(cursor, KEY_EXIGESENHAULTRAPASSA,"N"));
				// Defaults to the text 0 here, against an empty string in the Param load.
				mParametros.put(KEY_DIASPEDSUSPEITO, getString(cursor, KEY_DIASPEDSUSPEITO,"0"));
				mParametros.put(KEY_WEBSERVICEFEIRA, getString(cursor, KEY_WEBSERVICEFEIRA, ""));
				// Stored as an Integer with TIPOFRETE_AUTOMATICO, which is 2, as the default, so
				// getInt can read it back.
				mParametros.put(KEY_TIPOCALCULOFRETE, getInt(cursor, KEY_TIPOCALCULOFRETE, TIPOFRETE_AUTOMATICO));
				mParametros.put(KEY_PRODUTOCONSUMO, getString(cursor, KEY_PRODUTOCONSUMO, "N"));
				mParametros.put(KEY_UTILIZAVERBAGERADA, getString(cursor, KEY_UTILIZAVERBAGERADA, "N"));
				// Same column as KEY_DUPLICACAOIDENTICA, written as a literal.
				mParametros.put("PAR_DUPLICACAOIDENTICA", getString(cursor, "PAR_DUPLICACAOIDENTICA", "N"));
				mParametros.put(KEY_TROCAHISTORICO, getString(cursor, KEY_TROCAHISTORICO,"N"));
				mParametros.put(KEY_EXIBEDESCONTOPDF, getString(cursor,KEY_EXIBEDESCONTOPDF, "S"));
				mParametros.put(KEY_CONFIRMACNPJ, getString(cursor,KEY_CONFIRMACNPJ, "N"));
				mParametros.put(KEY_VALIDASIVISA, getInt(cursor, KEY_VALIDASIVISA,0));
				mParametros.put(KEY_ALTERARAGENDAMENTOS, getString(cursor, KEY_ALTERARAGENDAMENTOS, "N"));
				mParametros.put(KEY_EXIBETITULOSARECEBER, getString(cursor, KEY_EXIBETITULOSARECEBER, "N"));
				mParametros.put(KEY_EXPORTAIGNORADESCONTOCAB, getString(cursor,KEY_EXPORTAIGNORADESCONTOCAB,"N"));
				mParametros.put(KEY_COMISSAOMARGEMMINIMA, getDouble(cursor, KEY_COMISSAOMARGEMMINIMA,1.00));
				mParametros.put(KEY_COMISSAOMARGEMMAXIMA, getDouble(cursor, KEY_COMISSAOMARGEMMAXIMA,1.00));
				mParametros.put(KEY_COMPORTAMENTOMARGEM, getInt(cursor, KEY_COMPORTAMENTOMARGEM, 0));
				mParametros.put(KEY_ORDENACAOPDF, getInt(cursor, KEY_ORDENACAOPDF,-1));
				mParametros.put(KEY_DESEMBUTEFRETEVRMERCADORIA, getString(cursor,KEY_DESEMBUTEFRETEVRMERCADORIA,"N"));
				// Defaults to PDF_ANDROID, which is 2, matching the Param load.
				mParametros.put(KEY_MODELOPDF, getInt(cursor, KEY_MODELOPDF,PDF_ANDROID));
				mParametros.put(KEY_OBSERVACAOPDF1, getString(cursor, KEY_OBSERVACAOPDF1,""));
				mParametros.put(KEY_OBSERVACAOPDF2, getString(cursor, KEY_OBSERVACAOPDF2,""));
				mParametros.put(KEY_OBSERVACAOPDF3, getString(cursor, KEY_OBSERVACAOPDF3,""));
				mParametros.put(KEY_BASECALCULOMARGEM, getInt(cursor, KEY_BASECALCULOMARGEM, BASE_MARGEM_VALOR_VENDA));
				mParametros.put(KEY_MARGEMALEGRETE, getString(cursor, KEY_MARGEMALEGRETE,"N"));
				mParametros.put(KEY_EXIBEVALORMARGEM, getString(cursor, KEY_EXIBEVALORMARGEM,"N"));
				mParametros.put(KEY_INFORMAPERCENTUALFRETE, getString(cursor, KEY_INFORMAPERCENTUALFRETE,"N"));
				mParametros.put(KEY_BLOQUEIACADASTROCLIENTE, getString(cursor, KEY_BLOQUEIACADASTROCLIENTE,"N"));
				mParametros.put(KEY_INFORMAPAGADORFRETE, getString(cursor, KEY_INFORMAPAGADORFRETE,"N"));
				mParametros.put(KEY_QTD_MIN_FOTOS_CLIENTE, getInt(cursor, KEY_QTD_MIN_FOTOS_CLIENTE, 0));
				mParametros.put(KEY_QTD_MIN_FOTOS_CLIENTE_CHECKIN, getInt(cursor, KEY_QTD_MIN_FOTOS_CLIENTE_CHECKIN, 0));
				mParametros.put(KEY_PERMITESELECAOENTRADAFUTURA, getString(cursor, KEY_PERMITESELECAOENTRADAFUTURA, "N"));
				mParametros.put(KEY_BLOQUEIASELECAOABERTA, getString(cursor, KEY_BLOQUEIASELECAOABERTA, "N"));
				mParametros.put(KEY_COMPARTILHALIMITECREDGRUPOCLI, getString(cursor, KEY_COMPARTILHALIMITECREDGRUPOCLI, "N"));
				mParametros.put(KEY_TIPOUNIDADEDETEMPOCONEXAO, getString(cursor, KEY_TIPOUNIDADEDETEMPOCONEXAO, "D"));
				mParametros.put(KEY_UTILIZAVERBABONIFICADA, getString(cursor, KEY_UTILIZAVERBABONIFICADA, "N"));
				mParametros.put(KEY_OBRIGAFOTOAPENASCLIENTENOVO, getString(cursor, KEY_OBRIGAFOTOAPENASCLIENTENOVO, "N"));
				mParametros.put(KEY_ARMAZENAMENTOIMAGEM, getString(cursor, KEY_ARMAZENAMENTOIMAGEM, ""));
				mParametros.put(KEY_TERMODEVENDAS, getString(cursor, KEY_TERMODEVENDAS, ""));
				mParametros.put(KEY_UTILIZADESCFINANCEIRO, getString(cursor, KEY_UTILIZADESCFINANCEIRO, "N"));
				mParametros.put(KEY_INICIACOMOORCAMENTO, getString(cursor, KEY_INICIACOMOORCAMENTO, "N"));
				mParametros.put(KEY_FILTROCOMPRECOSPADRAO, getString(cursor, KEY_FILTROCOMPRECOSPADRAO, "N"));
				mParametros.put(KEY_PERMITEINFORMARFIDELIDADECLI, getString(cursor, KEY_PERMITEINFORMARFIDELIDADECLI, "N"));
				mParametros.put(KEY_UTILIZAGUARANIAFVPREPOSTO, getString(cursor, KEY_UTILIZAGUARANIAFVPREPOSTO, "N"));
				mParametros.put(KEY_PASTAREPRESENTANTEPADRAO, getString(cursor, KEY_PASTAREPRESENTANTEPADRAO));
				mParametros.put(KEY_OBRIGAREFERENCIACADCLIENTE, getString(cursor, KEY_OBRIGAREFERENCIACADCLIENTE, "N"));
				mParametros.put(KEY_EXIBEAVISOESTOQ, getString(cursor, KEY_EXIBEAVISOESTOQ, "N"));
				mParametros.put(KEY_SINCESTOQUENOVOPEDIDO, getString(cursor, KEY_SINCESTOQUENOVOPEDIDO, "N"));
				mParametros.put(KEY_VOCENAOVENDEUULTIMOSCORTES, getString(cursor, KEY_VOCENAOVENDEUULTIMOSCORTES, "N"));
				mParametros.put(KEY_SUPERVISOR, getString(cursor, KEY_SUPERVISOR, "N"));
				mParametros.put(KEY_PERMITEGERARSENHA, getString(cursor, KEY_PERMITEGERARSENHA, "N"));
				mParametros.put(KEY_FILTROCOMESTOQUEPADRAO, getString(cursor, KEY_FILTROCOMESTOQUEPADRAO, "N"));
				// Read with the two-argument getter. Whatever it returns is stored as is, and
				// getDouble later unboxes it.
				mParametros.put(KEY_FATORINICIAL, getDouble(cursor, KEY_FATORINICIAL));
				mParametros.put(KEY_DECIMAISAUTO, getString(cursor, KEY_DECIMAISAUTO, "N"));
				mParametros.put(KEY_DESCFINANCEIROIMPACTACOMISSAO, getString(cursor, KEY_DESCFINANCEIROIMPACTACOMISSAO, "N"));
				mParametros.put(KEY_OBRIGATRANSPORTADORA, getString(cursor, KEY_OBRIGATRANSPORTADORA, "N"));
				mParametros.put(KEY_NAOPERMITECADPESSOAFISICA, getString(cursor, KEY_NAOPERMITECADPESSOAFISICA, "N"));
				mParametros.put(KEY_PERMITEACRESCTABPRECOORIGINAL, getString(cursor, KEY_PERMITEACRESCTABPRECOORIGINAL, "N"));
				mParametros.put(KEY_FAIXANAOCONSIDERADESCPROG, getString(cursor, KEY_FAIXANAOCONSIDERADESCPROG, "N"));
				mParametros.put(KEY_APLICAVALORORIGINAL, getString(cursor, KEY_APLICAVALORORIGINAL, "N"));
				mParametros.put(KEY_PERMITEDIGITACAOREDE, getString(cursor, KEY_PERMITEDIGITACAOREDE, "N"));
				// Defaults to -1 here but to 2 in the Param load.
				mParametros.put(KEY_MODELOEXCEL, getInt(cursor, KEY_MODELOEXCEL, -1));
				mParametros.put(KEY_VALIDARRAMOATIVIDADE, getString(cursor, KEY_VALIDARRAMOATIVIDADE));
				// No default here, while the Param load uses the text 0 for PAR_CALCULOFRETE and N
				// for PAR_OCULTALIMITES. The map holds whatever the two-argument getter returns.
				mParametros.put(KEY_CALCULOFRETE, getString(cursor, KEY_CALCULOFRETE));
				mParametros.put(KEY_OCULTALIMITES, getString(cursor, KEY_OCULTALIMITES));
				// Read with the two-argument getInt and no default. The Param load passes 0 for
				// this column.
				mParametros.put(KEY_PRIORIDADEBUSCA, getInt(cursor, KEY_PRIORIDADEBUSCA));
				mParametros.put(KEY_COMPARTVERBAAVULSABONIFICACAO, getString(cursor, KEY_COMPARTVERBAAVULSABONIFICACAO, "N"));
				mParametros.put(KEY_OBRIGATELEFONECONTATOS, getString(cursor, KEY_OBRIGATELEFONECONTATOS));
				mParametros.put(KEY_CPFRESPONSAVELPROPWEB, getString(cursor, KEY_CPFRESPONSAVELPROPWEB));
				mParametros.put(KEY_LIMITEVERBAASVULSADINAMICO,getString(cursor, KEY_LIMITEVERBAASVULSADINAMICO, "N"));
				mParametros.put(KEY_SELECIONAREPNAORDEM, getString(cursor, KEY_SELECIONAREPNAORDEM, "N"));
				mParametros.put(KEY_CONSIDAPENASPRODETQPOSITIVOVALORMIN, getString(cursor, KEY_CONSIDAPENASPRODETQPOSITIVOVALORMIN, "N"));
				mParametros.put(KEY_GERATODOSORCMULTILOJA, getString(cursor, KEY_GERATODOSORCMULTILOJA, "N"));
				// Stored as text, unlike the double read by load(codigo, empresa), so read it with
				// getString.
				mParametros.put(kEY_QTDPRAZOABERTO, getString(cursor, kEY_QTDPRAZOABERTO,""));
				mParametros.put(KEY_UTILIZADATAPRAZOABERTO, getString(cursor, KEY_UTILIZADATAPRAZOABERTO, "N"));
				mParametros.put(KEY_UTILIZASEGTABPRECO, getString(cursor, KEY_UTILIZASEGTABPRECO, "N"));
				mParametros.put(KEY_GRUPOECONOMICO, getString(cursor, KEY_GRUPOECONOMICO, "N"));
				mParametros.put(KEY_CALCBASEVALORFAIXA, getInt(cursor, KEY_CALCBASEVALORFAIXA,0));
				// Read with the two-argument getDouble, as in the Param load. getDouble on this
				// key unboxes the stored value.
				mParametros.put(KEY_INDAJUSTEOPERACIONAL, getDouble(cursor, KEY_INDAJUSTEOPERACIONAL));
				mParametros.put(KEY_EXIBERELATORIOMARGEM, getString(cursor, KEY_EXIBERELATORIOMARGEM, "N"));
				mParametros.put(KEY_ARREDONDADESCITEMPEDIDO, getString(cursor, KEY_ARREDONDADESCITEMPEDIDO, "N"));
				mParametros.put(KEY_IGNORALIMITESNAOVENDA, getString(cursor, KEY_IGNORALIMITESNAOVENDA, "N"));
				mParametros.put(KEY_PERCADICIONALFORMACAOPRECO, getDouble(cursor, KEY_PERCADICIONALFORMACAOPRECO,0));
				mParametros.put(KEY_GERACATPDFQTDESTOQUE, getString(cursor, KEY_GERACATPDFQTDESTOQUE, "N"));
				mParametros.put(KEY_NUMDIASMAXPRIPARCELA, getInt(cursor, KEY_NUMDIASMAXPRIPARCELA,0));
				mParametros.put(KEY_NUMORDEMOBRIGATORIO, getString(cursor, KEY_NUMORDEMOBRIGATORIO, "N"));
				mParametros.put(KEY_BLOQDUPLICACAONUMORDEM, getString(cursor, KEY_BLOQDUPLICACAONUMORDEM, "N"));
				mParametros.put(KEY_CONSPERCBONICABFATORFORMPRECO, getString(cursor, KEY_CONSPERCBONICABFATORFORMPRECO, "N"));
				// Some columns that load(codigo, empresa) reads, such as PAR_EMAIL_REPRES,
				// PAR_COMPORTAMENTOFATOR, PAR_EXIBEFRETEEMBUTE and PAR_INVENTARIO, are never put
				// here, so the key getters throw for them.
				mParametros.put(KEY_MULTIPLASINSTANCIASITEM, getInt(cursor, KEY_MULTIPLASINSTANCIASITEM,0));
			} else {
				// No row was found: nothing is put, and earlier map entries remain.
				return false;
			}
		} finally {
			close(cursor);
		}
		// Reached only after a row was copied into the map.
		return true;
	}

}
