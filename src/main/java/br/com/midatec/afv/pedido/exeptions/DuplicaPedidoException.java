/*
 * Checked exception for a failed order duplication. Each constructor takes a problem code from the
 * constants below, and setMessage maps it to a string resource id in the public message field.
 * Optional format arguments go to args and an edit flag goes to permiteEditar. The problem code
 * itself is not stored, only the id it mapped to.
 */
package br.com.midatec.afv.pedido.exeptions;

import br.com.midatec.afv.R;

public class DuplicaPedidoException extends Exception {
    /**
     * Null unless the varargs constructor set it.
     */
    public Object[] args;
    /**
     * Because only the mapped id is kept, the warning codes 19 and 20 cannot be told apart from 17
     * and 18 after construction.
     */
    public int message;

    public static final int SEM_ITENS = 11;
    public static final int DUPLICACAO_BLOQUEADA = 12;
    public static final int CAMPOS_INVALIDOS = 13;
    public static final int LIMITE_CREDITO_ULTRAPASSADO = 14;
    public static final int PRODUTO_INVALIDO = 15;
    public static final int FATOR_FINANCEIRO_INCOMPATIVEL = 16;
    public static final int CREDITO_INSUFICIENTE = 17;
    public static final int CREDITO_BONIFICACAO_INSULFICIENTE = 18;
    public static final int CREDITO_INSULFICIENTE_AVISO = 19;
    public static final int CREDITO_BONIFICACAO_INSULFICIENTE_AVISO = 20;
    public static final int TABELA_NAO_PERMITIDA = 21;
    public static final int SALDO_INSULFICIENTE = 22;
    public static final int CABECALHO_INCOMPLETO = 23;
    public static final int CONDICAO_PAGAMENTO_INVALIDA = 24;
    public static final int MARGEM_VERMELHA = 25;
    public static final int LIMITE_DESC_ACR_ULTRAPASSADO = 26;
    public static final int CONDICAO_PAGAMENTO_INVALIDA_CLIENTE = 27;
    public static final int MEDICAMENTO_CLIENTE_SEM_CODIGO_SIVISA = 28;
    public static final int PROPOSTA_WEB = 29;

    /**
     * Defaults to false; only the (int, boolean) constructor sets it.
     */
    private boolean permiteEditar = false;

    public DuplicaPedidoException(int pProblem){
        setMessage(pProblem);
    }

    // message holds a string resource id
    private void setMessage(int pProblem) {
        // Several codes share a message. CREDITO_INSUFICIENTE and CREDITO_INSULFICIENTE_AVISO both
        // give msg_duplicar_credito_insuficiente, and both bonus-credit codes give
        // msg_duplicar_credito_bonificacao_insuficiente. Any code outside 11 to 29, such as 5,
        // falls through to msg_duplicar_erro.
        switch(pProblem){
            case SEM_ITENS :
                message = R.string.msg_duplicar_sem_itens;
                break;
            case DUPLICACAO_BLOQUEADA :
                message = R.string.msg_duplicar_bloqueada;
                break;
            case CAMPOS_INVALIDOS :
                message = R.string.msg_duplicar_campos_invalidos;
                break;
            case LIMITE_CREDITO_ULTRAPASSADO :
                message = R.string.msg_duplicar_limite_credito;
                break;
            case PRODUTO_INVALIDO :
                message = R.string.msg_duplicar_produto_invalido;
                break;
            case FATOR_FINANCEIRO_INCOMPATIVEL :
                message = R.string.msg_duplicar_fator_financeiro;
                break;
            case CREDITO_INSUFICIENTE :
            case CREDITO_INSULFICIENTE_AVISO :
                message = R.string.msg_duplicar_credito_insuficiente;
                break;
            case CREDITO_BONIFICACAO_INSULFICIENTE :
            case CREDITO_BONIFICACAO_INSULFICIENTE_AVISO :
                message = R.string.msg_duplicar_credito_bonificacao_insuficiente;
                break;
            case TABELA_NAO_PERMITIDA :
                message = R.string.msg_duplicar_tabela_nao_permitida;
                break;
            case SALDO_INSULFICIENTE :
                message = R.string.msg_duplicar_saldo_insuficiente;
                break;
            case CABECALHO_INCOMPLETO :
                message = R.string.msg_duplicar_cabecalho_incompleto;
                break;
            case CONDICAO_PAGAMENTO_INVALIDA :
                message = R.string.msg_duplicar_condicao_invalida;
                break;
            case MARGEM_VERMELHA :
                message = R.string.msg_duplicar_margem_vermelha;
                break;
            case LIMITE_DESC_ACR_ULTRAPASSADO :
                message = R.string.msg_duplicar_limite_desc_acr;
                break;
            case CONDICAO_PAGAMENTO_INVALIDA_CLIENTE :
                message = R.string.msg_duplicar_condicao_invalida_cliente;
                break;
            case MEDICAMENTO_CLIENTE_SEM_CODIGO_SIVISA :
                message = R.string.msg_duplicar_sivisa;
                break;
            case PROPOSTA_WEB :
                message = R.string.msg_duplicar_proposta_web;
                break;
            default:
                message = R.string.msg_duplicar_erro;
        }
    }

    /**
     * The first argument is treated as a problem code and mapped through setMessage like the
     * others.
     */
    public DuplicaPedidoException(int pResource, boolean pPermiteEditar) {
        this(pResource);
        this.permiteEditar = pPermiteEditar;
    }

    /**
     * Java tries overloads without varargs first, so (code, true) reaches the boolean constructor
     * and (code) alone reaches the single-int one. This constructor is chosen only for other
     * argument shapes; for example, (PRODUTO_INVALIDO, "A", "B") sets args to a two-element array.
     */
    public DuplicaPedidoException(int pProblem, Object... pArgs){
        this(pProblem);
        this.args = pArgs;
    }
}
