/*
 * Keeps the app's per-user settings in one SharedPreferences instance, reached through a lazily
 * created singleton. The constructor does not set mSettings, so it must be assigned through
 * GuaSharedRep_MembersInjector before any getter or setter runs. Most values sit under fixed keys,
 * while the module set and the external client and contact ids use keys suffixed with the current
 * CNPJ from Param, so each CNPJ has its own copy. Writes mostly use apply, which saves in the
 * background, while putLastSinc and putModules use commit, which writes before returning.
 */
package br.com.midatec.sinc.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.produto.EmbalagemPadrao;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.DataUtil;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.HashSet;
import java.util.List;
import java.util.Set;


/**
 *
 * Classe Responsável por manter as preferencias do usuário
 *
 */
public class GuaSharedRep {

    public static final String PREF_NAME = "loop";

    public static final String KEY_LAST_TENTATIVA_MIGRACAO = "last_tentativa_migracao";

    private static final String KEY_EXIBE_ABOUT_B2B = "exibe_about_b2b";
    public static final String KEY_EXIBE_ABOUT_MULTILOJA = "exibe_about_multiloja";

    public static final String KEY_HELPER_IMAGENS_PROD = "helper_imagens_prod";

    /*
    * Chaves de modulos
    * */
    public static final String KEY_MODULES = "key_modules_";
    /**
     * Module ids are compared as decimal strings against the stored set, so 403 matches only the
     * entry "403".
     */
    private static final int COLETA_MODULE_ID = 401;
    private static final int QUESTIONARIO_MODULE_ID = 402;
    private static final int CATALOGO_MODULE_ID = 403;
    private static final int CATALOGOWEB_MODULE_ID = 404;
    private static final int CHEKIN_MODULE_ID = 405;
    private static final int RDV_MODULE_ID = 406;
    private static final int AGENDA_MODULE_ID = 407;
    private static final int ORCAMENTOWEB_MODULE_ID = 408;
    private static final int IARA_MODULE_ID = 409;
    private static final int PEDIDO_MULTILOJA_MODULE_ID = 410;
    private static final int B2B_MODULE_ID = 411;
    private static final int PROPOSTAWEB_MODULE_ID = 412;


    public static final String TOUR_CLIENT = "tour_client";
    public static final String KEY_VERSIONCODE = "versioncode";
    public static final String KEY_EXIBE_RELATORIO_SINC = "exibe_relatorio_sinc";
    public static final String KEY_AVISA_CHECAR_ATUALIZACAO = "aviso_checar_atualizacao";
    public static final String KEY_AVISA_ALTERACAO_ANDROID_MIN = "aviso_alteracao_android_min";

    // extras
    public static final String KEY_COMPATIVEL_SCOPED_STORAGE = "compativel_scoped_storage";
    public static final String KEY_MIGRATED_EXTRA_FILES = "migrated_extra_files";
    public static final String TOUR_MAIN = "tour_main";


    public static final String KEY_LAST_USER = "last_user";
    public static final String KEY_LAST_SINC = "last_sinc";

    // NOVIDADE
    public static final String KEY_HAS_NOVIDADE = "has_novidade";
    public static final String KEY_LAST_NOVIDADE_ID = "last_novidade_id";

    public static final String KEY_LAST_JUST_TITULOS = "last_just_titulos";

    public static final String KEY_VERSAO = "version_code";
    public static final String KEY_NEW_VERSION = "new_version";

    public static final String EXTRA_SERVIDOR = "extra_servidor";

    public static final String EXTRA_ID_CLIENT = "extra_external_id_client";
    public static final String EXTRA_ID_CONTACT = "extra_external_id_contact";

    public static final String KEY_EMBALAGEM_PADRAO = "embalagem_padrao";

    // REPMAIS
    public static final String INTEGRADO_REPMAIS = "integrado_repmais";
    public static final String TOKEN_REPMAIS = "token_repmais";


    /**
     * Package-private so the members injector in this package can assign it; it stays null until
     * injected.
     */
    SharedPreferences mSettings;
    private static GuaSharedRep sInstance;

    private GuaSharedRep() {}

    /**
     * Only creates the object and does not obtain SharedPreferences, so a new instance is unusable
     * until its field is injected.
     */
    public static synchronized GuaSharedRep getInstance() {
        if (sInstance == null) {
            sInstance = new GuaSharedRep();
        }
        return sInstance;
    }

    /**
     * Guarda valor para a chave passada
     * @param key Chave unica
     * @param value valor que sera guardado
     */

    private void put(String key, String value) {
        // A null value is ignored rather than stored, so the previous value stays; erasing a key
        // needs the editor's remove, as clear and putEmbalagemPadrao use.
        if (value == null) {
            return;
        }
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private String getValue(String key) {
        // Missing keys read as an empty string, not null.
        return getValue(key, "");
    }

    private String getValue(String key, String defaultValue) {
        // A null key gives null without touching the preferences, whatever the default.
        if (key == null) {
            return null;
        }
        return mSettings.getString(key, defaultValue);
    }

    private boolean getValue(String key, boolean defaultparam) {
        // A null key gives false even when the default is true.
        if (key == null) {
            return false;
        }
        return mSettings.getBoolean(key, defaultparam);
    }

    private void put(String key, boolean value) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public String getLastUser() {
        // Reads the key written by putLastToken, defaulting to an empty string.
        return mSettings.getString(KEY_LAST_USER, "");
    }

    public String getLastTentativaMigracao() {
        // Null when no migration attempt has been stored.
        return getValue(KEY_LAST_TENTATIVA_MIGRACAO, null);
    }

    public int getVersionCode() {
        // With no stored value, falls back to the installed app's version code.
        return mSettings.getInt(KEY_VERSIONCODE, AndroidUtil.getVersionCode(GuaApp.getInstance()));
    }



    public boolean hasCatalogoModule() {
        return hasModule(CATALOGO_MODULE_ID);
    }

    public boolean hasCatalogoWebModule() {
        return hasModule(CATALOGOWEB_MODULE_ID);
    }



    public boolean hasOrcamentoWebModule() {
        return hasModule(ORCAMENTOWEB_MODULE_ID);
    }



    public boolean hasPedidoMultilojaModule() {
        return hasModule(PEDIDO_MULTILOJA_MODULE_ID);
    }

    public boolean isExibeAboutMultiloja() {
        // Defaults to true, so the flag reads true until putExibeAboutMultiloja stores false;
        // isExibeAboutB2B works the same way.
        return getValue(KEY_EXIBE_ABOUT_MULTILOJA, true);
    }


    public boolean hasB2BModule() {
        return hasModule(B2B_MODULE_ID);
    }

    public boolean hasPropostaWeb() {
        return hasModule(PROPOSTAWEB_MODULE_ID);
    }

    public boolean isExibeAboutB2B() {
        return getValue(KEY_EXIBE_ABOUT_B2B, true);
    }

    public void putExibeAboutB2B(boolean value) {
        put(KEY_EXIBE_ABOUT_B2B, value);
    }

    public void putExibeAboutMultiloja(boolean value) {
        put(KEY_EXIBE_ABOUT_MULTILOJA, value);
    }

    public boolean hasTourCliet() {
        return getValue(TOUR_CLIENT, false);
    }

    public void putTourClient(boolean value) {
        put(TOUR_CLIENT, value);
    }

    public boolean hasTourMain() {
        return getValue(TOUR_MAIN, false);
    }

    public String getLastsinc() {
        return getValue(KEY_LAST_SINC);
    }

    public void putLastSinc(String value) {
        // Same null rule as put, but commit writes synchronously, so the value is on disk before
        // the method returns.
        if (value == null) {
            return;
        }

        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(KEY_LAST_SINC, value);
        editor.commit();
    }

    public void clear() {
        // Removes only these five keys; module sets, tour flags, version code, scoped-storage and
        // migration flags and the Repmais values remain.
        SharedPreferences.Editor editor = mSettings.edit();
        editor.remove(KEY_LAST_SINC);
        editor.remove(KEY_LAST_USER);
        editor.remove(KEY_HAS_NOVIDADE);
        editor.remove(KEY_LAST_NOVIDADE_ID);
        editor.remove(KEY_LAST_JUST_TITULOS);
        editor.apply();

    }

    public void putLastToken(String value) {
        // Stored under KEY_LAST_USER, the same key getLastUser reads.
        put(KEY_LAST_USER, value);
    }

    public void putLastTentativaMigracao(String value) {
        put(KEY_LAST_TENTATIVA_MIGRACAO, value);
    }

    public boolean isExibeRelatorioSinc() {
        return getValue(KEY_EXIBE_RELATORIO_SINC, false);
    }

    public void putExibeRelatorioSinc(boolean status) {
        put(KEY_EXIBE_RELATORIO_SINC, status);
    }

    public void putExibiuChecarAtualizacaoHoje(String data) {
        put(KEY_AVISA_CHECAR_ATUALIZACAO, data);
    }

    public boolean isExibiuChecarAtualizacaoHoje() {
        // getValue supplies an empty string for a missing key, so data is not null here; whether
        // an empty string counts as today is decided by DataUtil.isHoje.
        String data = getValue(KEY_AVISA_CHECAR_ATUALIZACAO);
        return data != null && DataUtil.isHoje(data);
    }


    public void putExibiuAtencaoAlteracaoAndroid(String data) {
        put(KEY_AVISA_ALTERACAO_ANDROID_MIN, data);
    }

    public boolean isExibiuAlteracaoAndroidHoje() {
        String data = getValue(KEY_AVISA_ALTERACAO_ANDROID_MIN);
        return data != null && DataUtil.isHoje(data);
    }

    public void putVersionCode(int versionCode) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt(KEY_VERSIONCODE, versionCode);
        editor.apply();
    }


    public boolean isCompativelScopedStorage() {
        return getValue(KEY_COMPATIVEL_SCOPED_STORAGE, false);
    }

    public void putCompativelScopedStorage(boolean value) {
        put(KEY_COMPATIVEL_SCOPED_STORAGE, value);
    }


    public boolean isMigratedExtraFiles() {
        return getValue(KEY_MIGRATED_EXTRA_FILES, false);
    }

    public void putMigratedExtraFiles(boolean value) {
        put(KEY_MIGRATED_EXTRA_FILES, value);
    }

    public int getLastNovidadeId() {
        return mSettings.getInt(KEY_LAST_NOVIDADE_ID, 0);
    }

    public void putNovidadeId(int id) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt(KEY_LAST_NOVIDADE_ID, id);
        editor.apply();
    }

    public boolean hasNovidade() {
        return getValue(KEY_HAS_NOVIDADE, false);
    }

    public void putHasNovidade(boolean hasNovidade) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(KEY_HAS_NOVIDADE, hasNovidade);
        editor.apply();
    }

    public String getExtraServidor() {
        return getValue(EXTRA_SERVIDOR);
    }

    public void putExtraServidor(String extraServidor) {
        put(EXTRA_SERVIDOR, extraServidor);
    }

    public String getExternalIdClient() {
        // Key is EXTRA_ID_CLIENT followed by the current CNPJ, so switching CNPJ reads a different
        // entry; null if none was saved for it.
        return getValue(EXTRA_ID_CLIENT + Param.getParam().getCnpj(), null);
    }

    public void putExternalIdClient(String userId) {
        put(EXTRA_ID_CLIENT + Param.getParam().getCnpj(), userId);
    }

    public String getExternalIdContact() {
        return getValue(EXTRA_ID_CONTACT + Param.getParam().getCnpj(), null);
    }

    public void putExternalIdContact(String userId) {
        put(EXTRA_ID_CONTACT + Param.getParam().getCnpj(), userId);
    }

    public void putModules(List<br.com.midatec.sinc.model.Module> modules) {
        if (modules == null) {
            return;
        }
        String keyModules = KEY_MODULES + Param.getParam().getCnpj();
        // copy: the set returned by getStringSet must not be modified
        Set<String> ids = new HashSet<>(mSettings.getStringSet(keyModules, new HashSet<String>()));
        SharedPreferences.Editor editor = mSettings.edit();
        // atualiza modulos
        ids.clear();
        ids.addAll(Collections2.transform(modules, new Function<br.com.midatec.sinc.model.Module, String>() {
            @Override
            public String apply(br.com.midatec.sinc.model.Module input) {
                return input.getId();
            }
        }));
        editor.putStringSet(keyModules, ids);
        // commit blocks until the new set is written to disk.
        editor.commit();

    }

    private boolean hasModule(int moduleId) {
        // Reads the set for the current CNPJ; with nothing stored, the empty default makes every
        // module check false.
        Set<String> ids = mSettings.getStringSet(KEY_MODULES + Param.getParam().getCnpj(), new HashSet<String>());
        return ids.contains(String.valueOf(moduleId));
    }

    public boolean hasColetaModule() {
        return hasModule(COLETA_MODULE_ID);
    }

    public boolean hasQuestionarioModule() {
        return hasModule(QUESTIONARIO_MODULE_ID);
    }

    public boolean hasRdvModule() {
        return hasModule(RDV_MODULE_ID);
    }

    public boolean hasRastreioModule() {
        return hasModule(CHEKIN_MODULE_ID);
    }

    public boolean hasAgendaModule() {
        return hasModule(AGENDA_MODULE_ID);
    }

    public boolean hasIaraModule() {
        return hasModule(IARA_MODULE_ID);
    }

    public String getLastJustTitulos() {
        return getValue(KEY_LAST_JUST_TITULOS);
    }

    public void putLastJustTitulos(String date) {
        put(KEY_LAST_JUST_TITULOS, date);
    }

    public void putIsUpToDate(boolean isUpToDate) {
        put(KEY_NEW_VERSION, isUpToDate);
    }

    public boolean isUpToDate(Context context) {
        // True only when the installed version code is lower than the stored one, e.g. installed
        // 10 and stored 12 gives true, while equal codes give false.
        return AndroidUtil.getVersionCode(context) < getVersionCode();
    }

    public EmbalagemPadrao getEmbalagemPadrao() {
        // The stored text is the enum constant's name; a missing key falls back to
        // PRIMEIRA_EMBALAGEM, and valueOf throws IllegalArgumentException if the text names no
        // constant.
        String valor = getValue(KEY_EMBALAGEM_PADRAO, EmbalagemPadrao.PRIMEIRA_EMBALAGEM.name());
        EmbalagemPadrao embalagemPadrao = EmbalagemPadrao.valueOf(valor);
        return embalagemPadrao;
    }

    public boolean isPrimeiraEmbalagemPadrao() {
        return EmbalagemPadrao.PRIMEIRA_EMBALAGEM.equals(getEmbalagemPadrao());
    }

    public void putEmbalagemPadrao(EmbalagemPadrao embalagemPadrao) {
        if (embalagemPadrao == null) {
            // Null removes the key instead of being ignored, so the getter returns to its
            // PRIMEIRA_EMBALAGEM default.
            SharedPreferences.Editor editor = mSettings.edit();
            editor.remove(KEY_EMBALAGEM_PADRAO);
            editor.apply();
            return;
        }
        put(KEY_EMBALAGEM_PADRAO, embalagemPadrao.name());
    }

    public boolean isHelperImagensProdJaExibido() {
        return getValue(KEY_HELPER_IMAGENS_PROD, false);
    }

    public void putHelperImagensProdExibido(boolean status) {
        put(KEY_HELPER_IMAGENS_PROD, status);
    }

    // REPMAIS

    public boolean isIntegradoRepmais() {
            return getValue(INTEGRADO_REPMAIS, false);
    }

    public void putIntegradoRepmais(boolean integrado) {
        put(INTEGRADO_REPMAIS, integrado);
    }

    public boolean hasTokenRepmais() {
        // A missing token reads as an empty string, so this is false until a non-empty token is
        // saved.
        return !getValue(TOKEN_REPMAIS, "").isEmpty();
    }

    public String getTokenRepmais() {
        // Returns null, not an empty string, when no token is stored.
        return getValue(TOKEN_REPMAIS, null);
    }

    public void putTokenRepmais(String token) {
        put(TOKEN_REPMAIS, token);
    }

}
