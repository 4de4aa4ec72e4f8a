/*
 * Builds and creates the folders the app stores its data in, under a root chosen between
 * app-specific external storage and the legacy shared storage location according to
 * MigracaoHelper. Most path getters join ROOT_PATH, the folder name saved under FOLDER_PATH in the
 * injected SharedPreferences, and one or two FOLDERS segments, then create the folder on demand.
 * selectPath, selectDefaultPath and clearSelectedPath write that folder name and the extra
 * database path, resetting DbHelper each time. initPath lays out a whole folder tree at once.
 * ROOT_PATH is static and stays null until refreshRootPath runs, which the singleton constructor
 * does.
 */
package br.com.midatec.afv.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.compatibilidade.scopedstorage.MigracaoHelper;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.LogType;
import br.com.midatec.db.DbHelper;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.FileUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.StringUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class ApplicationPath
{
    /**
     * Directory name appended to both root choices; getSDCardImagesPath also appends it to the
     * secondary volume path.
     */
    private static final String INI = "Vilmora";

    /**
     * SharedPreferences key for the selected folder name, stored with every slash removed, e.g.
     * "Orvalis2", and joined straight after ROOT_PATH by the path getters.
     */
    public static final String FOLDER_PATH = "folder_path";

    /**
     * Active root, ending in "/"; null until refreshRootPath runs and reassigned each time it
     * does, so a value copied earlier can go stale after a storage-mode change.
     */
    public static String ROOT_PATH;

    /**
     * Evaluated when the class loads, so GuaApp.getInstance() must already be available at that
     * point.
     */
    public static final String ROOT_PATH_SCOPED = GuaApp.getInstance().getExternalFilesDir(null) + "/" + INI + "/";

    /**
     * Legacy root on shared external storage; getLegacyRootPaths and hasFerrazLegacyFolder read it
     * whatever the current mode is.
     */
    public static final String ROOT_PATH_LEGACY = Environment.getExternalStorageDirectory().toString() + "/" + INI + "/";

    public static final String MODELO_EXCEL = "modeloExcel.xls";

    public static final String MODELO_CSV = "modeloCSV.csv";

    /**
     * Created lazily by getInstance.
     */
    private static ApplicationPath sInstance;

    public static final String NO_MEDIA_NAME_FILE = ".nomedia";

    /**
     * Accepts only directories whose name begins with GUARANI's text minus its slash, so folders
     * "Orvalis" and "Orvalis2" match while a plain file of that name does not.
     */
    public static final FilenameFilter GUARANI_FOLDER_FILENAMEFILTER = (dir, name) -> new File(dir, name).isDirectory() && name.startsWith(FOLDERS.GUARANI.toString().replace("/", ""));

    /**
     * Set by injection in the constructor; every getter that reads FOLDER_PATH depends on it.
     */
    @Inject
    SharedPreferences sharedPreferences;

    /**
     * Synchronized so concurrent first calls create a single instance; building it injects
     * preferences and sets ROOT_PATH.
     */
    public static synchronized ApplicationPath getInstance(){
        return sInstance == null ? sInstance = new ApplicationPath() : sInstance;
    }

    /**
     * Commits synchronously and retries on failure: if all attempts fail there are four commits
     * and three log entries tagged with metodo, then the loop breaks and the outcome is not
     * reported to the caller.
     */
    private void insereSharedPreferences(SharedPreferences.Editor editor, String metodo){
        int numTentativas = 0;
        boolean save = false;
        while(!save){
            save = editor.commit();

            if(!save){
                if(numTentativas >= 3){
                    break;
                }
                numTentativas++;
                GeradorLog.InsereLog(null, metodo+":SharedPreferences: Erro ao inserir o caminho do banco : Tentativa: "+numTentativas);
            }
        }
    }

    private ApplicationPath()
    {
        // Injection must run first so sharedPreferences is set before any getter reads it.
        GuaApp.getInstance().getAppComponent().inject(this);

        refreshRootPath();
    }

    /**
     * Static so the root can be switched after a migration without an instance; paths built
     * afterwards use the new value.
     */
    public static void refreshRootPath()
    {
        ROOT_PATH = MigracaoHelper.isUsingScopedStorage() ? ROOT_PATH_SCOPED : ROOT_PATH_LEGACY;
    }

    /**
     * Ensures the directory exists by calling mkdirs up to three times; returns false and logs
     * when the path is null, empty or still missing. Only getSDCardImagesPath acts on the result;
     * the other callers return their path whatever it says.
     */
    private boolean verificaExistencia(String caminho)
    {
        if(caminho != null && !caminho.isEmpty()) {
            File caminhoArquivo = new File(caminho);
            int tentativas = 0;
            while (!caminhoArquivo.exists()) {
                if (tentativas >= 3) {
                    break;
                }
                tentativas++;
                caminhoArquivo.mkdirs();
            }

            if(!caminhoArquivo.exists()){
                GeradorLog.InsereLog(null, "verificaExistencia:tentativas excedidas:Erro ao criar o diretório: "+caminho);
                return false;
            }

            return true;
        }
        GeradorLog.InsereLog(null, "verificaExistencia:caminho inicial inválido:Caminho: "+caminho);
        return false;
    }

    //nomes de todas as pastas usadas pelo aplicativo
    public enum FOLDERS
    {

        /**
         * Each constant's text starts with "/" and has no trailing slash, so segments join
         * directly after the folder name; GUARANI with the slash stripped is both the default
         * folder name and the prefix of every selectable folder.
         */
        GUARANI {
            @Override
            public String toString() {
                return "/Orvalis";
            }
        },
        BANCO {
            @Override
            public String toString() {
                return "/Banco";
            }
        },
        BANCO_MOVEL {
            @Override
            public String toString() {
                return "/bancomovel";
            }
        },
        IMAGENS {
            @Override
            public String toString() {
                return "/Imagens";
            }
        },
        IMAGENS2 {
            @Override
            public String toString() {
                return "/Imagens2";
            }
        },
        EXTRAS {
            @Override
            public String toString() {
                return "/Extras";
            }
        },
        IMAGENS_CLIENTES {
            @Override
            public String toString() {
                return "/ImagensClientes";
            }
        },
        IMAGENS_CHECKIN {
            @Override
            public String toString() {
                return "/ImagensCheckin";
            }
        },
        ORCAMENTO_WEB{
            @Override
            public String toString() {
                return "/OrcamentoWeb";
            }
        },
        DOCUMENTOS_CLIENTES{
            @Override
            public String toString() {
                return "/DocumentosClientes";
            }
        },
        IMAGENS_EMPRESAS{
            @Override
            public String toString() {
                return "/ImagensEmpresas";
            }
        },
        ENVIO {
            @Override
            public String toString() {
                return "/Envio";
            }
        },
        RECEBIMENTO {
            @Override
            public String toString() {
                return "/Recebimento";
            }
        },
        RASCUNHOS {
            @Override
            public String toString() {
                return "/Rascunhos";
            }
        },
        RASCUNHOS_MULTILOJA {
            @Override
            public String toString() {
                return "/Multiloja";
            }
        },
        TMP {
            @Override
            public String toString() {
                return "/tmp";
            }
        },
        CATALOGO {
            @Override
            public String toString() {
                return "/Catalogo";
            }
        },
        COLETA {
            @Override
            public String toString() {
                return "/ImagensColeta";
            }
        },
        DEBUG {
            @Override
            public String toString() {
                return "/debug";
            }
        },
        CACHEDOCUMENTOS {
            @Override
            public String toString() {
                return "/cacheDocumentosCliente";
            }
        },
        FATURAMENTOS {
            @Override
            public String toString() {
                return "/DocumentosFaturamentos";
            }
        },
        TEMPLATES_B2B {
            @Override
            public String toString() {
                return "/TemplatesB2B";
            }
        },
        ARQUIVOS_DESPESAS {
            @Override
            public String toString() {
                return "/ArquivosDespesas";
            }
        },
        IMAGENS_DESPESAS {
            @Override
            public String toString() {
                return "/ImagensDespesas";
            }
        },
        IMAGENS_CLIENTE_ENVIAR {
            @Override
            public String toString() {
                return "/ImagensClienteEnviar";
            }
        },
        PROPOSTA_WEB {
            @Override
            public String toString() {
                return "/PropostasWeb";
            }
        }

    }

    /**
     * Builds ROOT_PATH + folder + "/ArquivosDespesas/", e.g. ROOT_PATH +
     * "Orvalis2/ArquivosDespesas/", directly under the selected folder rather than under Extras,
     * and creates it when missing.
     */
    public String getPathArquivosDespesas()
    {
        String temp = sharedPreferences.getString(FOLDER_PATH, "");

        String retorno = ROOT_PATH.concat(temp).concat(FOLDERS.ARQUIVOS_DESPESAS.toString()).concat("/");

        verificaExistencia(retorno);

        return retorno;
    }

    /**
     * Result ends with "/", e.g. ROOT_PATH + "Orvalis/Catalogo/".
     */
    public String getPathCatalog()
    {
        String temp = sharedPreferences.getString(FOLDER_PATH, "");

        String retorno =  ROOT_PATH.concat(temp).concat(FOLDERS.CATALOGO.toString()).concat("/");

        verificaExistencia(retorno);

        return retorno;
    }

    public String getPathColeta()
    {
        String temp = sharedPreferences.getString(FOLDER_PATH, "");

        String retorno =  ROOT_PATH.concat(temp).concat(FOLDERS.COLETA.toString()).concat("/");

        verificaExistencia(retorno);

        return retorno;
    }

    /**
     * Creates Extras first and then the subfolder, returning a path with a trailing slash, e.g.
     * ROOT_PATH + "Orvalis/Extras/DocumentosClientes/".
     */
    public String getPathDocumentosClientes()
    {
        String temp = sharedPreferences.getString(FOLDER_PATH, "");

        String retorno =  ROOT_PATH.concat(temp).concat(FOLDERS.EXTRAS.toString());

        verificaExistencia(retorno);

        retorno = retorno.concat(FOLDERS.DOCUMENTOS_CLIENTES.toString()).concat("/");

        verificaExistencia(retorno);

        return retorno;
    }

    public String getPathFaturamentos()
    {
        String temp = sharedPreferences.getString(FOLDER_PATH, "");

        String retorno = ROOT_PATH.concat(temp).concat(FOLDERS.EXTRAS.toString());

        verificaExistencia(retorno);

        retorno = retorno.concat(FOLDERS.FATURAMENTOS.toString()).concat("/");

        verificaExistencia(retorno);

        return retorno;
    }

    /**
     * Produces the same Extras/ImagensClientes path as getPathImagensClientes.
     */
    public String getPathForImagensClientes()
    {
        String temp = sharedPreferences.getString(FOLDER_PATH, "");

        String retorno =  ROOT_PATH.concat(temp).concat(FOLDERS.EXTRAS.toString());

        verificaExistencia(retorno);

        retorno = retorno.concat(FOLDERS.IMAGENS_CLIENTES.toString()).concat("/");

        verificaExistencia(retorno);

        return retorno;
    }

    public String getPathImagensCheckin()
    {
        String temp = sharedPreferences.getString(FOLDER_PATH, "");

        String retorno = ROOT_PATH.concat(temp).concat(FOLDERS.EXTRAS.toString());

        verificaExistencia(retorno);

        retorno = retorno.concat(FOLDERS.IMAGENS_CHECKIN.toString()).concat("/");

        verificaExistencia(retorno);

        return retorno;
    }

    public String getPathImagensClienteEnviar()
    {
        String temp = sharedPreferences.getString(FOLDER_PATH, "");

        String retorno = ROOT_PATH.concat(temp).concat(FOLDERS.EXTRAS.toString());

        verificaExistencia(retorno);

        retorno = retorno.concat(FOLDERS.IMAGENS_CLIENTE_ENVIAR.toString()).concat("/");

        verificaExistencia(retorno);

        return retorno;
    }

    public String getPathImagensClientes()
    {
        String temp = sharedPreferences.getString(FOLDER_PATH, "");

        String retorno =  ROOT_PATH.concat(temp).concat(FOLDERS.EXTRAS.toString());

        verificaExistencia(retorno);

        retorno = retorno.concat(FOLDERS.IMAGENS_CLIENTES.toString()).concat("/");

        verificaExistencia(retorno);

        return retorno;
    }

    /**
     * Sits directly under the selected folder, like ArquivosDespesas, not under Extras.
     */
    public String getPathImagensDespesas()
    {
        String temp = sharedPreferences.getString(FOLDER_PATH, "");

        String retorno = ROOT_PATH.concat(temp).concat(FOLDERS.IMAGENS_DESPESAS.toString()).concat("/");

        verificaExistencia(retorno);

        return retorno;
    }

    public String getPathImagensEmpresa()
    {
        String temp = sharedPreferences.getString(FOLDER_PATH, "");

        String retorno = ROOT_PATH.concat(temp).concat(FOLDERS.EXTRAS.toString());

        verificaExistencia(retorno);

        retorno = retorno.concat(FOLDERS.IMAGENS_EMPRESAS.toString()).concat("/");

        verificaExistencia(retorno);

        return retorno;
    }

    /**
     * Returns the path without a trailing slash, e.g. ROOT_PATH + "Orvalis/Envio", so callers must
     * add the separator before a file name.
     */
    public String envioFolder(){
        String temp = sharedPreferences.getString(FOLDER_PATH, "");

        String retorno = ROOT_PATH.concat(temp).concat(FOLDERS.ENVIO.toString());

        verificaExistencia(retorno);

        return retorno;
    }

    /**
     * Extras/tmp with a trailing slash, e.g. ROOT_PATH + "Orvalis/Extras/tmp/".
     */
    public String extraTmpFolder(){
        String temp = sharedPreferences.getString(FOLDER_PATH, "");

        String envio = ROOT_PATH.concat(temp).concat(FOLDERS.EXTRAS.toString());

        verificaExistencia(envio);

        envio = envio.concat(FOLDERS.TMP.toString()).concat("/");

        verificaExistencia(envio);

        return envio;
    }

    /**
     * Points at avatar.jpg directly in ROOT_PATH, outside any selected folder; the file is neither
     * checked nor created here.
     */
    public File getAvatarFile(){
        String retorno = ROOT_PATH.concat("avatar.jpg");
        return new File(retorno);
    }

    /**
     * Looks for the product image folders on the first secondary storage volume.
     * getExternalFilesDirs lists the primary volume first, so that entry is dropped and the next
     * one used. Returns the Imagens and Imagens2 paths that exist or could be created, or null
     * when there is no secondary volume, neither folder is available, or an exception is thrown.
     */
    public String[] getSDCardImagesPath( Context context){

        String caminhoSD = null;
        String caminhoImagens1;
        String caminhoImagens2;
        try {
            List<File> listExternalFiles = new ArrayList<File>(Arrays.asList(ContextCompat.getExternalFilesDirs(context, null)));

            // A single entry means only primary storage is present, leaving caminhoSD null and the
            // method returning null.
            if (listExternalFiles.size() > 1) {
                listExternalFiles.remove(0);
                caminhoSD = FormatUtil.removeEndDirSeparator(listExternalFiles.get(0).getAbsolutePath());
            }

            if(caminhoSD != null) {
                String temp = sharedPreferences.getString(FOLDER_PATH, "");

                // Built from the volume path and INI rather than ROOT_PATH, e.g. volume +
                // "/Vilmora/Orvalis/Imagens".
                caminhoImagens1 = caminhoSD.concat("/").concat(INI).concat("/").concat(temp).concat(FOLDERS.IMAGENS.toString());

                caminhoImagens2 = caminhoSD.concat("/").concat(INI).concat("/").concat(temp).concat(FOLDERS.IMAGENS2.toString());

                List<String> paths = new ArrayList<>();

                if(verificaExistencia(caminhoImagens1)){
                    paths.add(caminhoImagens1);
                }
                if(verificaExistencia(caminhoImagens2)){
                    paths.add(caminhoImagens2);
                }

                if(!paths.isEmpty()){
                    return paths.toArray(new String[0]);
                }

                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            GeradorLog.InsereLog1(null, "getSDCardPath", e);

        }

        return null;
    }

    /**
     * Lays out the tree for the default folder named after GUARANI.
     */
    public void initPath(Context context)
    {
        initPath(context, FOLDERS.GUARANI.toString().replace("/", ""));
    }

    /**
     * Creates the folder tree for rootName under the current root. Banco uses mkdirs, which also
     * creates ROOT_PATH and rootName; every later call uses mkdir, which needs its parent, so
     * Extras must come before its subfolders and Rascunhos before Multiloja. No creation result is
     * checked.
     */
    public void initPath(Context context, String rootName)
    {
        refreshRootPath();

        File mFile;

        mFile = new File(ROOT_PATH.concat(rootName).concat(FOLDERS.BANCO.toString())); // pasta do banco de dados
        mFile.mkdirs();

        mFile = new File(ROOT_PATH.concat(rootName).concat(FOLDERS.BANCO.toString()).concat(FOLDERS.BANCO_MOVEL.toString())); // locador do banco extra
        // The bundled bancomovel raw resource is copied only when the file is missing, so an
        // existing copy is kept.
        if (!mFile.exists()){
            InputStream bancomovel = context.getResources().openRawResource(R.raw.bancomovel);
            FileUtil.inputStreamToFile(bancomovel, mFile);
        }

        mFile = new File(ROOT_PATH.concat(rootName).concat(FOLDERS.RECEBIMENTO.toString()));  // arquivos recebidos
        mFile.mkdir();

        mFile = new File(ROOT_PATH.concat(rootName).concat(FOLDERS.ENVIO.toString()));  // arquivos que serão gerados para enviar
        mFile.mkdir();

        mFile = new File(ROOT_PATH.concat(rootName).concat(FOLDERS.IMAGENS.toString()));  // pasta de imagens dos produtos primária
        mFile.mkdir();

        mFile = new File(ROOT_PATH.concat(rootName).concat(FOLDERS.IMAGENS2.toString()));  // pasta de imagens dos produtos secundária
        mFile.mkdir();

        mFile = new File(ROOT_PATH.concat(rootName).concat(FOLDERS.RASCUNHOS.toString()));  // pasta de rascunhos
        mFile.mkdir();

        mFile = new File(ROOT_PATH.concat(rootName).concat(FOLDERS.CATALOGO.toString()));  // pasta do catalogo exportado
        mFile.mkdir();

        mFile = new File(ROOT_PATH.concat(rootName).concat(FOLDERS.COLETA.toString()));  // pasta de imagens da coleta zipadas
        mFile.mkdir();

        mFile = new File(ROOT_PATH.concat(rootName).concat(FOLDERS.EXTRAS.toString())); // pasta dos arquivos extras
        mFile.mkdir();

        mFile = new File(ROOT_PATH.concat(rootName).concat(FOLDERS.EXTRAS.toString()).concat(FOLDERS.IMAGENS_CLIENTES.toString())); // imagens dos clientes
        mFile.mkdir();

        mFile = new File(ROOT_PATH.concat(rootName).concat(FOLDERS.EXTRAS.toString()).concat(FOLDERS.IMAGENS_CHECKIN.toString())); // imagens de checkin
        mFile.mkdir();

        mFile = new File(ROOT_PATH.concat(rootName).concat(FOLDERS.EXTRAS.toString()).concat(FOLDERS.IMAGENS_EMPRESAS.toString())); // imagens de empresas
        mFile.mkdir();

        mFile = new File(ROOT_PATH.concat(rootName).concat(FOLDERS.EXTRAS.toString()).concat(FOLDERS.ORCAMENTO_WEB.toString())); // arquivos de orçamentos web
        mFile.mkdir();

        mFile = new File(ROOT_PATH.concat(rootName).concat(FOLDERS.EXTRAS.toString()).concat(FOLDERS.DOCUMENTOS_CLIENTES.toString())); // documentos dos clientes
        mFile.mkdir();

        mFile = new File(ROOT_PATH.concat(rootName).concat(FOLDERS.EXTRAS.toString()).concat(FOLDERS.FATURAMENTOS.toString())); // Aquivos de faturamentos
        mFile.mkdir();

        mFile = new File(ROOT_PATH.concat(rootName).concat(FOLDERS.EXTRAS.toString()).concat(FOLDERS.TEMPLATES_B2B.toString())); // Arquivos de templates do B2B
        mFile.mkdir();

        mFile = new File(ROOT_PATH.concat(rootName).concat(FOLDERS.EXTRAS.toString()).concat(FOLDERS.TMP.toString())); // Pasta tmp
        mFile.mkdir();

        mFile = new File(ROOT_PATH.concat(rootName).concat(FOLDERS.RASCUNHOS.toString()).concat(FOLDERS.RASCUNHOS_MULTILOJA.toString())); // Pasta de rascunhos multiloja
        mFile.mkdir();

        mFile = new File(ROOT_PATH.concat(rootName).concat(FOLDERS.ARQUIVOS_DESPESAS.toString())); // pasta de arquivos de despesas
        mFile.mkdir();

        mFile = new File(ROOT_PATH.concat(rootName).concat(FOLDERS.IMAGENS_DESPESAS.toString())); // pasta de imagens de despesas
        mFile.mkdir();

        mFile = new File(ROOT_PATH.concat(rootName).concat(FOLDERS.EXTRAS.toString()).concat(FOLDERS.IMAGENS_CLIENTE_ENVIAR.toString())); // pasta de imagens para enviar
        mFile.mkdir();

        // Log folders come from each LogType's own path, not ROOT_PATH, and use mkdirs so their
        // parents are created too.
        for(LogType type : LogType.values()) {
            mFile = new File(type.getPath());
            mFile.mkdirs();
        }
    }

    /**
     * Returns Imagens and Imagens2 without creating them, unlike imagemFolderPath.
     */
    public File[] imagemFolder()
    {
        String temp = sharedPreferences.getString(FOLDER_PATH, "");

        File[] localImagens = new File[2];
        localImagens[0] = new File(ROOT_PATH.concat(temp.concat(FOLDERS.IMAGENS.toString())));
        localImagens[1] = new File(ROOT_PATH.concat(temp.concat(FOLDERS.IMAGENS2.toString())));

        return localImagens;
    }

    /**
     * Same two paths as imagemFolder, as strings without a trailing slash, and both folders are
     * created when missing.
     */
    public String[] imagemFolderPath()
    {
        String temp = sharedPreferences.getString(FOLDER_PATH, "");

        String[] retorno = new String[2];

        retorno[0] = ROOT_PATH.concat(temp).concat(FOLDERS.IMAGENS.toString());
        retorno[1] = ROOT_PATH.concat(temp).concat(FOLDERS.IMAGENS2.toString());

        verificaExistencia(retorno[0]);

        verificaExistencia(retorno[1]);

        return retorno;
    }

    /**
     * True only when a non-empty extra_db_path is stored and names an existing regular file, not a
     * directory.
     */
    public boolean isDatabaseExists(){
        String extraPath = extraDatabasePath();

        if(!StringUtils.isNullOrEmpty(extraPath)) {
            File check = new File(extraPath);
            return check.exists() && check.isFile();
        }
        return false;
    }

    /**
     * Returns null before injection has happened, otherwise the stored path, or an empty string
     * when none is stored.
     */
    private String extraDatabasePath(){
        if(sharedPreferences == null){
            return null;
        }
        String value;
        if( (value = sharedPreferences.getString("extra_db_path", "")) != null){
            return value;
        }
        return value;
    }

    /**
     * Resets DbHelper before the keys go, then removes the folder name and extra database path;
     * extra_servidor stays in place.
     */
    public void clearSelectedPath(){
        DbHelper.reset();

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.remove(FOLDER_PATH);
        editor.remove("extra_db_path");

       insereSharedPreferences(editor,  "clearSelectedPath");

    }

    /**
     * Selects GUARANI's folder, e.g. FOLDER_PATH becomes "Orvalis" and extra_db_path becomes
     * ROOT_PATH + "Orvalis/Banco/bancomovel". The root is refreshed first so the stored database
     * path uses the current storage mode; extra_servidor is not touched.
     */
    public void selectDefaultPath(){
        refreshRootPath();

        DbHelper.reset();

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(FOLDER_PATH, FOLDERS.GUARANI.toString().replace("/",""));

        String defaultExtraPath = caminhoBanco(ROOT_PATH.concat(FOLDERS.GUARANI.toString().replace("/", ""))
                .concat(FOLDERS.BANCO.toString().concat(FOLDERS.BANCO_MOVEL.toString())));

        editor.putString("extra_db_path", defaultExtraPath);

        insereSharedPreferences(editor,  "selectDefaultPath");

    }

    /**
     * Stores path with every "/" removed, e.g. "/Orvalis3" becomes "Orvalis3" and extra_db_path
     * ROOT_PATH + "Orvalis3/Banco/bancomovel", together with the server value. A null path throws
     * NullPointerException. Here DbHelper is reset after the commit, whereas the other two
     * selectors reset it before editing.
     */
    public void selectPath(String path, String servidor){
        refreshRootPath();

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(FOLDER_PATH, path.replace("/", ""));

        String extraPath = caminhoBanco(ROOT_PATH.concat(path.replace("/", "").concat(FOLDERS.BANCO.toString()).concat(FOLDERS.BANCO_MOVEL.toString())));

        editor.putString("extra_db_path", extraPath);

        editor.putString("extra_servidor", servidor);

        insereSharedPreferences(editor,  "selectPath");

        DbHelper.reset();

    }

    /**
     * Returns an empty string when no folder has been selected.
     */
    public String getSelectedFolderName(){
        String value;
        if( (value = sharedPreferences.getString(FOLDER_PATH, "")) != null){
            return value;
        }
        return value;
    }

    /**
     * Returns its argument unchanged, so the stored database path is exactly the path built by the
     * caller.
     */
    public static String caminhoBanco(String caminho){
        return caminho;
    }

    /**
     * The six folders whose files are gathered for sending; calling each getter creates its folder
     * if missing.
     */
    public File[] getArquivosPathsEnvio(){

        return new File[]{
                new File(getPathDocumentosClientes()),
                new File(getPathColeta()),
                new File(getPathImagensClienteEnviar()),
                new File(getPathImagensCheckin()),
                new File(getPathArquivosDespesas()),
                new File(getPathImagensDespesas()),
        };
    }

    /**
     * Maps each incoming archive name to its target folder. Keys are upper case, so lookups must
     * use that exact case. Building the map creates all eight target folders as a side effect.
     */
    public Map<String, String> getMapArquivosPathsRecebimento(){
        Map<String, String> mapRecimento = new HashMap<>();

        mapRecimento.put("CATALOGOIMAGENS.ZIP", getPathCatalog());
        mapRecimento.put("CLIENTEIMAGENS.ZIP", getPathImagensClientes());
        mapRecimento.put("EMPRESAIMAGENS.ZIP", getPathImagensEmpresa());
        mapRecimento.put("CHECKINIMAGENS.ZIP", getPathImagensCheckin());
        mapRecimento.put("CLIENTEPARECERDOCUMENTOS.ZIP", getPathDocumentosClientes());
        mapRecimento.put("ARQUIVOSFATURAMENTOS.ZIP", getPathFaturamentos());
        mapRecimento.put("ARQUIVOSDESPESAS.ZIP", getPathArquivosDespesas());
        mapRecimento.put("IMAGENSDESPESAS.ZIP", getPathImagensDespesas());

        return mapRecimento;
    }

    /**
     * No trailing slash, e.g. ROOT_PATH + "Orvalis/Recebimento".
     */
    public String recebimentoFolder(){
        String temp = sharedPreferences.getString(FOLDER_PATH, "");

        String retorno = ROOT_PATH.concat(temp).concat(FOLDERS.RECEBIMENTO.toString());

        verificaExistencia(retorno);

        return retorno;
    }

    public String rascunhosFolder(){
        String temp = sharedPreferences.getString(FOLDER_PATH, "");

        String retorno = ROOT_PATH.concat(temp).concat(FOLDERS.RASCUNHOS.toString());

        verificaExistencia(retorno);

        return retorno;
    }

    /**
     * Multiloja is nested in Rascunhos, e.g. ROOT_PATH + "Orvalis/Rascunhos/Multiloja", without a
     * trailing slash.
     */
    public String getRascunhoMultilojaPath(){
        String temp = sharedPreferences.getString(FOLDER_PATH, "");

        String retorno = ROOT_PATH.concat(temp).concat(FOLDERS.RASCUNHOS.toString()).concat(FOLDERS.RASCUNHOS_MULTILOJA.toString());

        verificaExistencia(retorno);

        return retorno;
    }

    public String orcamentosWebFolder(){
        String temp = sharedPreferences.getString(FOLDER_PATH, "");

        String retorno = ROOT_PATH.concat(temp).concat(FOLDERS.EXTRAS.toString());

        verificaExistencia(retorno);

        retorno = retorno.concat(FOLDERS.ORCAMENTO_WEB.toString()).concat("/");

        verificaExistencia(retorno);

        return retorno;
    }

    /**
     * initPath does not create PropostasWeb, so this getter is what brings it into being under
     * Extras.
     */
    public String orcamentosPropostaWebFolder(){
        String temp = sharedPreferences.getString(FOLDER_PATH, "");

        String retorno = ROOT_PATH.concat(temp).concat(FOLDERS.EXTRAS.toString());

        verificaExistencia(retorno);

        retorno = retorno.concat(FOLDERS.PROPOSTA_WEB.toString()).concat("/");

        verificaExistencia(retorno);

        return retorno;
    }

    public String templatesB2BFolder(){
        String temp = sharedPreferences.getString(FOLDER_PATH, "");

        String retorno = ROOT_PATH.concat(temp).concat(FOLDERS.EXTRAS.toString());

        verificaExistencia(retorno);

        retorno = retorno.concat(FOLDERS.TEMPLATES_B2B.toString()).concat("/");

        verificaExistencia(retorno);

        return retorno;
    }

    /**
     * Lists folders under the current root that pass GUARANI_FOLDER_FILENAMEFILTER; File.listFiles
     * returns null when ROOT_PATH is not a readable directory.
     */
    public File[] getRootPahts(){
        File guarani_folders = new File(ROOT_PATH);

        return guarani_folders.listFiles(GUARANI_FOLDER_FILENAMEFILTER);
    }

    /**
     * Same listing against the legacy root, whichever storage mode is active.
     */
    public File[] getLegacyRootPaths() {
        File guarani_folders = new File(ROOT_PATH_LEGACY);

        return guarani_folders.listFiles(GUARANI_FOLDER_FILENAMEFILTER);
    }

    /**
     * Returns true only below Android 10 when the legacy root exists. Otherwise it records in
     * GuaSharedRep that scoped storage is compatible and extra files are migrated, then refreshes
     * ROOT_PATH.
     */
    public boolean hasFerrazLegacyFolder() {

        //Sem a pasta legada na raiz (ou a partir do Android 10), não há o que migrar: marca como compatível com scoped storage
        boolean compativelScopedStorage = false;

        // Any exception while probing leaves the flag false, which takes the no-legacy branch.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                compativelScopedStorage = new File(ROOT_PATH_LEGACY).exists();
            }
        } catch (Exception e) { }

        if(!compativelScopedStorage) {
            GuaSharedRep.getInstance().putCompativelScopedStorage(true);
            GuaSharedRep.getInstance().putMigratedExtraFiles(true);

            refreshRootPath();
        }

        return compativelScopedStorage;
    }

    /**
     * Path of the app's external cache directory passed through FormatUtil.removeEndDirSeparator,
     * or null when getExternalCacheDir gives null, e.g. when external storage is unavailable.
     */
    public String getCacheDir() {
        File file = GuaApp.getInstance().getExternalCacheDir();
        String path = null;
        if (file != null) {
            path = file.getPath();
            path = FormatUtil.removeEndDirSeparator(path);
        }
        return path;
    }

    /**
     * Cache path + "/debug", not created here; a null cache path gives null.
     */
    public String getDebugFolder() {
        String cacheFolderPath = getCacheDir();
        return cacheFolderPath == null ? null : cacheFolderPath.concat(FOLDERS.DEBUG.toString());
    }

    /**
     * With folders "Orvalis" and "Orvalis2" under the root this gives "Orvalis3"; when none exist,
     * or the root cannot be listed and list returns null, it gives "Orvalis".
     */
    public String getNextFolderName() {
        return FolderNameGenerator.proximaPasta(FOLDERS.GUARANI.toString().replace("/", ""), new File(ROOT_PATH).list(GUARANI_FOLDER_FILENAMEFILTER));
    }

}
