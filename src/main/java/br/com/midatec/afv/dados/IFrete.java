/*
 * Declares the freight calculation modes: implementers report which mode applies through the four
 * predicates, and each mode has an Integer code constant.
 */
package br.com.midatec.afv.dados;

/*
 *  1 = Manual
 *  2 = Automatico pelo peso
 *  3 = Embutido
 *  0 = Nao calcula
 */

public interface IFrete {

    Integer TIPOFRETE_NAO_CALCULA = 0;
    Integer TIPOFRETE_MANUAL = 1;
    Integer TIPOFRETE_AUTOMATICO = 2;
    Integer TIPOFRETE_EMBUTE = 3;

    public boolean isFreteAutomatico();

    public boolean isFreteEmbute();

    public boolean isFreteManual();

    public boolean isFreteNaoCalcula();

}
