package br.com.midatec.sinc.db;

/**
 * The versioned schema scripts that GerenciadorBancoRep applies on start (ResolveBancoActivity):
 * every script whose version is above GUA_BANCO.BNC_VERSAO runs, in this order, and its version
 * is recorded. The template database (res/raw/bancomovel, built from src/main/sql/bancomovel.sql)
 * is created at VERSAO_TEMPLATE, so a new install runs every script listed here. A script may hold
 * several statements separated by ';'.
 */
public interface Scripts {

    int VERSAO_TEMPLATE = 1;

    ScriptVersaoBanco[] SCRIPTS = {
            // Working table of ComissaoRep: per-commission totals of the order being calculated.
            new ScriptVersaoBanco(2, "CREATE TABLE IF NOT EXISTS COMISSAOTMP (" +
                    "com_codigo TEXT PRIMARY KEY, com_ultima_linha TEXT, com_tipocomissao TEXT, " +
                    "com_vrori REAL, com_vrcomissao REAL, com_vrpedido REAL, com_vrbasecomissao REAL, " +
                    "com_vrMargemComissao REAL)"),
    };
}
