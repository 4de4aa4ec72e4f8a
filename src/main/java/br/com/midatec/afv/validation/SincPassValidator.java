/*
 * Accepts a sync password by checking it against the representative code with the fixed constant
 * 411. It also exposes senhaSincronizacao, which is the value generated from a code multiplied by
 * that constant.
 */
package br.com.midatec.afv.validation;

import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Utils;

public class SincPassValidator implements PassWordValidator {

    private static final int CTE_SENHA_CONEXAO = 411;
    private String codigoRepresentante;

    public SincPassValidator(String codigoVendedor) {
        this.codigoRepresentante = codigoVendedor;
    }

    public static long senhaSincronizacao(String codigo) {
        // The multiplication is done as long, so large products do not overflow int.
        return Utils.geraSenha(codigo) * (long) CTE_SENHA_CONEXAO;
    }

    @Override
    public boolean accept(String senha) {
        // senha must be non-null, and the parsed number is narrowed to int before the check.
        int password = (int) FormatUtil.toDecimal(senha.toString(), 0);
        return Utils.verificaContraSenha(codigoRepresentante, password, CTE_SENHA_CONEXAO);
    }
}
