/*
 * Keeps one shared FTP session that downloads data files from a remote folder into a local one,
 * then passes each downloaded file and its table name to Sincronizador. Callers go through get(),
 * then connectFTP, then downloadFiles, then processa. downloadFiles needs a connected client, and
 * processa needs the list that downloadFiles leaves in mDownloadedFiles. Every caller of get()
 * shares the client and that list, and each downloadFiles call replaces the list. Table names come
 * from upper-case file names, either by fixed PREPOSTO_ prefixes or by the map from
 * createMapTabelaArquivo.
 */
package br.com.midatec.sinc.task;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.sinc.Sincronizador;
import br.com.midatec.util.FileUtil;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import ftp.facade.FtpClient;
import ftp.facade.FtpConnectMode;
import ftp.facade.FtpReplyException;
import ftp.facade.FtpTransferType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

public class FTPHelper {
    /**
     * Added to a failed zip's base name on the server; any entry whose local path contains it is
     * skipped on download.
     */
    private static final String FLAG_CORROMPIDO = "-corrompido";

    private static FTPHelper sInstance;

    /**
     * Maps upper-case file names to table names; getTabelaPorArquivo upper-cases the name before
     * the lookup.
     */
    private final Map<String, String> mMapTabelaArquivos;
    private FtpClient mClient;

    /**
     * Holds the local paths from the last downloadFiles call. It stays null until the first call
     * completes, and processa throws while it is null.
     */
    private List<String> mDownloadedFiles;

    /**
     * Builds a new mutable map on every call. Keys are upper case, and a value is not always GUA_
     * plus the key: USUARIOS gives GUA_USUARIOSEMAIL, and CATALOGOIMAGENS keeps no prefix.
     */
    public static Map<String, String> createMapTabelaArquivo() {
        Map<String, String> map = new HashMap<>();
        map.put("CLIENTES", "GUA_CLIENTES");
        map.put("MUNICIPIOS", "GUA_MUNICIPIOS");
        map.put("ROTEIRODEENTREGA", "GUA_ROTEIRODEENTREGA");
        map.put("CONTATOS", "GUA_CONTATOS");
        map.put("LIMITECREDITO", "GUA_LIMITECREDITO");
        map.put("HISTPEDCAB", "GUA_HISTPEDCAB");
        map.put("HISTPEDITENS", "GUA_HISTPEDITENS");
        map.put("AGENDAVISITAS", "GUA_AGENDAVISITAS");
        map.put("TITULOS", "GUA_TITULOS");
        map.put("CONDPGTO", "GUA_CONDPGTO");
        map.put("FORMAPAGTO", "GUA_FORMAPAGTO");
        map.put("KITVENDA", "GUA_KITVENDA");
        map.put("TIPOPEDIDO", "GUA_TIPOPEDIDO");
        map.put("TIPOPEDIDOCLIENTE", "GUA_TIPOPEDCLIENTE");
        map.put("PRODUTOS", "GUA_PRODUTOS");
        map.put("SEGREGACAO", "GUA_SEGREGACAO");
        map.put("ENTRADASPROD", "GUA_ENTRADASPROD");
        map.put("GRUPOS", "GUA_GRUPOS");
        map.put("ESTOQUEEMPRESA", "GUA_ESTOQUEEMPRESA");
        map.put("CABTABPRECO", "GUA_CABTABPRECO");
        map.put("PRECOS", "GUA_PRECOS");
        map.put("COMISSAO", "GUA_COMISSAO");
        map.put("COMISSAOAD", "GUA_COMISSAOAD");
        map.put("TRIBUTACAO", "GUA_TRIBUTACAO");
        map.put("META", "GUA_META");
        map.put("MOTIVOSNV", "GUA_MOTIVOSNV");
        map.put("TRANSPORTADORA", "GUA_TRANSPORTADORA");
        map.put("FIDELIDADE", "GUA_FIDELIDADE");
        map.put("SALDOS", "GUA_SALDOS");
        map.put("EMPRESAFAT", "GUA_EMPRESAFAT");
        map.put("USUARIOS", "GUA_USUARIOSEMAIL");
        map.put("CLIENTESINTEGRACAO", "GUA_CLIENTESINTEGRACAO");
        map.put("FORMACONDPGTO", "GUA_FORMACONDPGTO");
        map.put("HISTPEDITENSSEGREGACAO", "GUA_HISTPEDITENSSEGREGACAO");
        map.put("RDVITENS", "GUA_RDVITENS");
        map.put("RDVGRADE", "GUA_RDVGRADE");
        map.put("RDVCONCORRENTES", "GUA_RDVCONCORRENTES");
        map.put("FAIXAVALOR", "GUA_FAIXAVALOR");
        map.put("PRODUTOSSEMELHANTES", "GUA_PRODUTOSSEMELHANTES");
        map.put("PARAMETROS", "GUA_PARAMETROS");
        map.put("DESCONTOS", "GUA_DESCONTO");
        map.put("APAGARFOTO", "GUA_APAGARFOTO");
        map.put("TIPOPEDCONDPGTO", "GUA_TIPOPEDCONDPGTO");
        map.put("TIPODESPESA", "GUA_TIPODESPESA");
        map.put("FIDELIDADETABELA", "GUA_FIDELIDADE_TABELA");
        map.put("FAIXAFATURAMENTO", "GUA_FAIXAFATURAMENTO");
        map.put("ENDERECOSADICIONAIS", "GUA_ENDERECOSADICIONAIS");
        map.put("CORTES", "GUA_CORTES");
        map.put("PROMBONIF", "GUA_PROMBONIF");
        map.put("PROMOCAO", "GUA_PROMOCAO");
        map.put("PROMPRODUTO", "GUA_PROMPRODUTO");
        map.put("PROMCLIENTEBLOQ", "GUA_PROMCLIENTEPBLOQ");
        map.put("RAIOXPERSONALIZADO", "GUA_RAIOXPERSONALIZADO");
        map.put("CONDPGTODIF", "GUA_CONDPGTODIF");
        map.put("ASMAIS", "GUA_ASMAIS");
        map.put("GIROCIDADE", "GUA_GIROCIDADE");
        map.put("ASMAISFORNECEDORES", "GUA_ASMAISFORNECEDORES");
        map.put("EMAILPARAMETROS", "GUA_EMAILPARAMETROS");
        map.put("LOCAISESTOQUE", "GUA_LOCAISESTOQUE");
        map.put("TIPOPEDIDOESTOQUE", "GUA_TIPOPEDIDOESTOQUE");
        map.put("FAIXAPAGTO", "GUA_FAIXAPAGTO");
        map.put("FAIXAPAGTOCONDPAGTO", "GUA_FAIXAPAGTOCONDPAGTO");
        map.put("TIPOOBSERVACOES", "GUA_TIPOOBSERVACOES");
        map.put("LIMITES", "GUA_LIMITES");
        map.put("OBSERVACOES", "GUA_OBSERVACOES");
        map.put("PEDIDOPADRAO", "GUA_PEDIDOPADRAO");
        map.put("COMISSAOFECHAMENTO", "GUA_COMISSAOFECHAMENTO");
        map.put("ITEMCOMISSAO", "GUA_ITEMCOMISSAOFECHAMENTO");
        map.put("TRIBUTACAOMARGEM", "GUA_TRIBUTACAOMARGEM");
        map.put("TIPOSLANCAMENTO", "GUA_TIPOSLANCAMENTO");
        map.put("TRIBUTACAO_IPI","GUA_TRIBUTACAOIPI");
        map.put("FIDELIDADEMARGEM","GUA_FIDELIDADEMARGEM");
        map.put("CLIENTEFRETE","GUA_CLIENTEFRETE");
        map.put("CLIENTEFAIXAVALOR","GUA_CLIENTEFAIXAVALOR");
        map.put("CATALOGO","GUA_CATALOGO");
        map.put("CATALOGOCATEGORIA","GUA_CATALOGO_CATEGORIA");
        map.put("CATEGORIA","GUA_CATEGORIA");
        map.put("CATEGORIASUBCATEGORIA","GUA_CATEGORIA_SUBCATEGORIA");
        map.put("SUBCATEGORIA","GUA_SUBCATEGORIA");
        map.put("CATALOGOPRODUTO","GUA_CATALOGO_PRODUTO");
        map.put("MULTIMIDIA","GUA_MULTIMIDIA");
        map.put("CATALOGOIMAGENS","CATALOGOIMAGENS");
        map.put("PRODUTOTAG","GUA_PRODUTOTAG");
        map.put("REPRESENTANTES","GUA_REPRESENTANTES");
        map.put("GUARANILISTA","GUA_LISTA");
        map.put("GUARANILISTAITENS","GUA_LISTAITENS");
        map.put("QUIZ","GUA_QUIZ");
        map.put("QUIZPERGUNTA","GUA_QUIZPERGUNTA");
        map.put("QUIZRESPOSTA","GUA_QUIZRESPOSTA");
        map.put("QUIZCLIENTE","GUA_QUIZCLIENTE");
        map.put("CLIENTEBEM","GUA_CLIENTEBEM");
        map.put("PRODUTOFRETE","GUA_PRODUTOFRETE");
        map.put("CORES","GUA_CORES");
        map.put("TAMANHOS","GUA_TAMANHOS");
        map.put("PROMEMPRESA","GUA_PROMEMPRESA");
        map.put("DESCONTOPROGRESSIVO","GUA_DESCONTOPROGRESSIVO");
        map.put("SALDOVERBABONIF","GUA_SALDOVERBABONIF");
        map.put("CLIPRODDESCONTO","GUA_CLIPRODDESCONTO");
        map.put("CLIREPPREP","GUA_CLIREPPREP");
        map.put("FATURAMENTOS","GUA_FATURAMENTOS");
        map.put("ITEMFATURAMENTO","GUA_ITEMFATURAMENTO");
        map.put("CLIENTEPARECER","GUA_CLIENTEPARECER");
        map.put("FAIXAPEDIDO","GUA_FAIXAPEDIDO");
        map.put("ESTOQUEEMPRESASEGREGACAO","GUA_ESTOQUEEMPRESASEGREGACAO");
        map.put("PRAZOFAIXAVALOR","GUA_PRAZOFAIXAVALOR");
        map.put("FATURAMENTODOCUMENTOS","GUA_FATURAMENTODOCUMENTOS");
        map.put("PRODUTOCLIENTEBLOQ","GUA_PRODUTOCLIENTEBLOQ");
        map.put("PROMTABPRECO","GUA_PROMTABPRECO");
        map.put("CAMPOSADICIONAIS","GUA_CAMPOSADICIONAIS");
        map.put("DADOSADICIONAIS","GUA_DADOSADICIONAIS");
        map.put("HORARIOTRABALHO","GUA_HORARIOTRABALHO");
        map.put("HISTPEDCABDATASPGTO","GUA_HISTPEDCABDATASPGTO");
        map.put("DESCONTOSADICIONAIS","GUA_DESCONTOSADICIONAIS");
        map.put("CLIPRAZOENTREGA","GUA_CLIPRAZOENTREGA");
        map.put("ESTOQUEEMPRESAFUTURO","GUA_ESTOQUEEMPRESAFUTURO");
        map.put("HISTPEDITENSESTOQUEFUT","GUA_HISTPEDITENSESTOQUEFUT");
        map.put("CLINUMORDEMCOMPRA","GUA_CLINUMORDEMCOMPRA");
        map.put("HISTPEDENDERECOS","GUA_HISTPEDENDERECOS");
        map.put("PRECOSCLIENTES","GUA_PRECOSCLIENTES");
        return map;
    }

    private FTPHelper() {
        mMapTabelaArquivos = createMapTabelaArquivo();
    }

    /**
     * Creates the instance lazily; locking on the class stops two first callers from each building
     * one.
     */
    public static FTPHelper get() {
        synchronized (FTPHelper.class) {
            if (sInstance == null)
                sInstance = new FTPHelper();
            return sInstance;
        }
    }

    /**
     * Tests for a substring in the lower-cased name, not a suffix, so "DADOS.TXT" and "a.zip.bak"
     * both pass.
     */
    private boolean isDownloadValido(String nomeDownload) {
        nomeDownload = nomeDownload.toLowerCase();
        return nomeDownload.contains(".zip")
                ||  nomeDownload.contains(".txt")
                || nomeDownload.contains(".sql");
    }

    /**
     * Rejects names that climb out of the local folder. Both paths are made canonical, and base
     * always ends in a separator so a sibling folder cannot match. With local "/d/in",
     * "/d/in/../x.zip" becomes "/d/x.zip", and "/d/input/x.zip" does not start with "/d/in/", so
     * both fail. getCanonicalPath can throw IOException.
     */
    private boolean isDentroDaPasta(String local, String caminho) throws IOException {
        String base = new File(local.concat("/")).getCanonicalPath();
        if (!base.endsWith(File.separator))
            base = base.concat(File.separator);
        return new File(caminho).getCanonicalPath().startsWith(base);
    }

    /**
     * Drops any connected client, ignoring disconnect errors, and always builds a fresh one in
     * passive mode with binary transfers, so zip bytes arrive unchanged. The fields of the nested
     * FTPConexao are read directly. If connect fails, mClient is left holding the new, unconnected
     * client.
     */
    public FTPHelper connectFTP(FTPConexao ftpConexao) throws FtpReplyException {
        if (mClient != null && mClient.isConnected()) {
            try {
                mClient.disconnect();
            } catch (Exception ignored) {
                // the previous session is discarded either way
            }
        }
        mClient = new FtpClient();
        mClient.setRemoteHost(ftpConexao.servidor);
        mClient.setRemotePort(ftpConexao.porta);
        mClient.setUserName(ftpConexao.usuario);
        mClient.setPassword(ftpConexao.senha);
        mClient.getSettings().setConnectMode(FtpConnectMode.PASSIVE);
        mClient.setTransferType(FtpTransferType.BINARY);
        mClient.connect();
        return this;
    }

    @SneakyThrows
    public FTPHelper downloadFiles(String remote, String local, List<String> nomesArquivos) {

        if (mClient == null || !mClient.isConnected())
            throw new FtpReplyException("FTP not connected");

        // Sets the session's working directory, so the later download, delete, rename and exists
        // calls use bare names relative to remote.
        mClient.changeDirectory(remote);
        String[] names = mClient.listNames();

        final List<String> downlodedFiles = new ArrayList<>();
        // A null or empty listing still stores an empty list, so a later processa returns true
        // instead of throwing.
        if (names == null || names.length <= 0) {
            mDownloadedFiles = downlodedFiles;
            return this;
        }

        Collection<String> collection = Arrays.asList(names);
        // A null nomesArquivos means no filtering. The filtered result is a lazy view, so the
        // predicate runs during the loop below.
        if (nomesArquivos != null) {
            collection = Collections2.filter(collection, new Predicate<String>() {
                @Override
                public boolean apply(String input) {
                    return input != null && nomesArquivos.contains(FileUtil.filename(input));
                }
            });
        }

        // Three checks come before each download: the name must contain a known extension, the
        // path must not carry the corrupt marker, and the path must stay inside local.
        for (String download : collection) {
            if (!isDownloadValido(download))
                continue;

            // Builds the local target path; for example, local "/d/in" with "CLIENTES.txt" gives
            // "/d/in/CLIENTES.txt".
            String pathServer = local.concat("/").concat(download);
            if(pathServer.contains(FLAG_CORROMPIDO))
                continue;

            if (!isDentroDaPasta(local, pathServer))
                continue;

            // The path is added right after the download so the failed-zip branch can remove it
            // again as the last element.
            mClient.download(pathServer, download);
            downlodedFiles.add(pathServer);

            // Only .zip and .txt, in any case, are removed from the server. A .sql file, or any
            // other extension, stays there and stays in the list.
            switch(FileUtil.getExtensaoArquivoComPonto(pathServer).toLowerCase()){
                case ".zip":
                    // A zip that passes the check is deleted remotely so it is not fetched again.
                    if(FileUtil.descompactaArquivoZipVerificacao(pathServer)){
                        mClient.delete(download);
                    } else {
                        // The extension is cut off, so "a.zip" gives the marker name
                        // "a-corrompido".
                        String pathMarcacaoCorrompido = download.substring(0, download.length() - 4) + FLAG_CORROMPIDO;
                        // arquivo ja marcado como corrompido anteriormente
                        if(mClient.exists(pathMarcacaoCorrompido)) {
                            // The marker already exists, so this name has failed before; the new
                            // copy is deleted rather than renamed again.
                            mClient.delete(download);
                        } else {
                            // marca o arquivo como corrompido
                            mClient.rename(download, pathMarcacaoCorrompido);
                        }
                        // Removes the path added above, so processa never receives a zip that
                        // failed the check.
                        downlodedFiles.remove(downlodedFiles.size()-1);
                    }
                    break;
                case ".txt":
                    mClient.delete(download);
                    break;
            }
        }

        // The list is assigned only after the loop, so an exception partway through leaves the
        // previous list in place.
        mDownloadedFiles = downlodedFiles;
        return this;
    }



    /**
     * Prefix rules for PREPOSTO_ names are tried first, then an exact lookup of the upper-cased
     * name, and null is returned when nothing matches. The trailing underscores keep the prefixes
     * apart: "PREPOSTO_CLIENTEPARECER_1" does not start with "PREPOSTO_CLIENTE_" and so reaches
     * the CLIENTEPARECER rule.
     */
    public String getTabelaPorArquivo(String fileName) {
        if (fileName.toUpperCase().startsWith("PREPOSTO_HISTPEDCAB_")) {
            return "GUA_HISTPEDCAB";
        }
        if (fileName.toUpperCase().startsWith("PREPOSTO_CLIENTE_")) {
            return "GUA_CLIENTES";
        }
        if (fileName.toUpperCase().startsWith("PREPOSTO_OBSERVACOES_")) {
            return "GUA_OBSERVACOES";
        }
        if (fileName.toUpperCase().startsWith("PREPOSTO_HISTPEDITENS_")) {
            return "GUA_HISTPEDITENS";
        }
        if (fileName.toUpperCase().startsWith("PREPOSTO_CONTATOS_")) {
            return "GUA_CONTATOS";
        }
        if (fileName.toUpperCase().startsWith("PREPOSTO_HISTPEDITENSSEGREGACAO_")) {
            return "GUA_HISTPEDITENSSEGREGACAO";
        }
        if (fileName.toUpperCase().startsWith("PREPOSTO_INVENTARIO_")) {
            return "GUA_INVENTARIO";
        }
        if (fileName.toUpperCase().startsWith("PREPOSTO_HISTPEDCABPROMOCOES_")) {
            return "GUA_HISTPEDCABPROMOCOES";
        }
        if (fileName.toUpperCase().startsWith("PREPOSTO_CLIENTEPARECER_")) {
            return "GUA_CLIENTEPARECER";
        }
        // This prefix has no trailing underscore, so any text after ESTOQUEFUT still matches.
        if (fileName.toUpperCase().startsWith("PREPOSTO_HISTPEDITENSESTOQUEFUT")) {
            return "GUA_HISTPEDITENSESTOQUEFUT";
        }
        // Only an exact match counts, so the upper-cased name must equal a map key.
        return mMapTabelaArquivos.get(fileName.toUpperCase());
    }


    /**
     * Starts at true and ands in each negated result. It therefore returns true only when no
     * mapped file's sincronizaDados returned true, and also when the list is empty or no file maps
     * to a table. Files with no table are skipped.
     */
    public boolean processa() throws FtpReplyException {

        if (mDownloadedFiles == null) {
            throw new FtpReplyException("Not files to process");
        }

        boolean error = true;
        for (String filePath : mDownloadedFiles) {
            String tabela = getTabelaPorArquivo(FileUtil.filename(filePath).toUpperCase());
            if (tabela != null) {
                    // The PREPOSTO_ test uses the name in its original case, while the table
                    // lookup uses the upper-cased name. Because &= always evaluates its right
                    // side, later files are still synced after one returns true.
                    error &= !Sincronizador.getInstance(GuaApp.getInstance())
                            .sincronizaDados(filePath, tabela, FileUtil.filename(filePath).startsWith("PREPOSTO_"));
            }
        }
        return error;
    }

    /**
     * Holds host, port, user and password for connectFTP.
     */
    public static class FTPConexao {
        private String servidor;
        private int porta;
        private String usuario;
        private String senha;

        public FTPConexao(String servidor, int porta, String usuario, String senha) {
            this.servidor = servidor;
            this.porta = porta;
            this.usuario = usuario;
            this.senha = senha;
        }

        public int getPorta() {
            return porta;
        }

        public String getSenha() {
            return senha;
        }

        public String getServidor() {
            return servidor;
        }

        public String getUsuario() {
            return usuario;
        }

        public void setPorta(int porta) {
            this.porta = porta;
        }

        public void setSenha(String senha) {
            this.senha = senha;
        }

        public void setServidor(String servidor) {
            this.servidor = servidor;
        }

        public void setUsuario(String usuario) {
            this.usuario = usuario;
        }
    }
}
