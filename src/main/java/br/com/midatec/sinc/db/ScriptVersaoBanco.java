/*
 * Pairs an integer version number with a script text in a mutable holder; the constructor sets
 * both, and each field has a plain getter and setter.
 */
package br.com.midatec.sinc.db;

public class ScriptVersaoBanco {
    private int versao;
    private String script;

    public ScriptVersaoBanco(int versao, String script) {
        this.versao = versao;
        this.script = script;
    }

    public String getScript() {
        return script;
    }

    public int getVersao() {
        return versao;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public void setVersao(int versao) {
        this.versao = versao;
    }
}
