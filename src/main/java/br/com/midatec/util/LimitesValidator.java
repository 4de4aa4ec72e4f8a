/*
 * Checks a password with code 90, the order and product codes, and a percentage. The percentage is
 * normalised in the constructor, and every call to accept uses the stored values.
 */
package br.com.midatec.util;

public class LimitesValidator extends AbstractPassValidator {

    private final String codProduto;
    private final String codPedido;
    private final String percentual;

    public LimitesValidator(String codProduto, String codPedido, String percentual){

        this.codProduto = codProduto;
        this.codPedido = codPedido;

        // The decimal comma becomes a dot, so "1,5" is stored as "1.5". A null argument or
        // non-numeric text throws here, before the object exists.
        Double valor = Double.parseDouble(percentual.replace(",", "."));

        this.percentual = String.valueOf(valor);
    }

    @Override
    public boolean accept(String password) {
        return verificaContraSenha(90, password, codPedido, codProduto, percentual);
    }
}
