/*
 * Lists the kinds of release password the app offers. Each constant supplies its own description,
 * a display title through toString, the input fields it needs and a numeric CTE code.
 * isUsaContraSenha and isToken have defaults, and only MARGEM and TOKEN override them.
 * SenhasAdapter shows toString as each row's title and getDescricao as its body, then hands the
 * tapped constant back to its listener, so adding a constant here adds a row there.
 */
package br.com.midatec.afv.senha;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Tipos de senha de liberação.
 * Código CTE de cada tipo: {@link #getCTE}
 * Campos necessários de cada tipo: {@link #getFields()}
 */
public enum Senha {

    /**
     * Asks only for the representative; like most constants it keeps the default isUsaContraSenha
     * of true.
     */
    SINCRONIZACAO {
        @Override
        public String getDescricao() {
            return "Permita ao representante acessar ao app sem realizar a sincronização. Não é necessário nenhuma configuração extra.";
        }

        @Override
        public List<Field> getFields() {
            // Collections.singletonList is immutable, so callers cannot add or remove fields from
            // the returned list.
            return Collections.singletonList(Field.REPRESENTANTE);
        }

        @Override
        public String toString() {
            return "Acesso sem sincronização";
        }

        @Override
        public int getCTE() {
            return 411;
        }
    },
    /**
     * Shares the CTE code 457 with TITULO_VENCIDO but asks for the representative instead of the
     * client.
     */
    CLIENTE_BLOQUEADO {
        @Override
        public String getDescricao() {
            return "Autorize realizar uma venda para um cliente bloqueado. Válido para digitação de pedido e duplicação.";
        }

        @Override
        public List<Field> getFields() {
            return Collections.singletonList(Field.REPRESENTANTE);
        }

        @Override
        public String toString() {
            return "Cliente bloqueado";
        }

        @Override
        public int getCTE() {
            // Same value as TITULO_VENCIDO.getCTE, so a CTE code alone does not tell these two
            // constants apart.
            return 457;
        }
    },
    /**
     * Same CTE code as CLIENTE_BLOQUEADO; what separates them is the CLIENTE field and the text.
     */
    TITULO_VENCIDO {
        @Override
        public String getDescricao() {
            return "Permita ao representante digitar um pedido para um cliente inadimplente.";
        }

        @Override
        public List<Field> getFields() {
            return Collections.singletonList(Field.CLIENTE);
        }

        @Override
        public String toString() {
            return "Título vencido";
        }

        @Override
        public int getCTE() {
            return 457;
        }
    },
    CLIENTE_SIVISA {
        @Override
        public String getDescricao() {
            return "Permita ao representante digitar um pedido para um cliente com o registro SIVISA vencido ou inserir um medicamento na ordem de um cliente sem o registro SIVISA.";
        }

        @Override
        public List<Field> getFields() {
            return Collections.singletonList(Field.CLIENTE);
        }

        @Override
        public String toString() {
            return "Registro SIVISA";
        }

        @Override
        public int getCTE() {
            return 987;
        }
    },
    /**
     * Needs three inputs, returned in the order pedido, cliente, percentual.
     */
    VERBA_AVULSA_PERC_LIMITE {
        @Override
        public String getDescricao() {
            return "Permita ao representante digitar um pedido com o percentual de verba avulsa ou percentual limite ultrapassado.";
        }

        @Override
        public List<Field> getFields() {
            // Arrays.asList gives a fixed-size list: elements may be replaced, but adding or
            // removing throws UnsupportedOperationException.
            return Arrays.asList(Field.PEDIDO, Field.CLIENTE, Field.PERCENTUAL);
        }

        @Override
        public String toString() {
            return "Perc. Verba Avulsa/Superar perc. limite em pedidos";
        }

        @Override
        public int getCTE() {
            return 787;
        }
    },
    /**
     * The one constant whose fields include the order date and the person responsible for the web
     * proposal.
     */
    PROPOSTA_WEB {
        @Override
        public String getDescricao() {
            return "Permite o gestor editar uma proposta.";
        }

        @Override
        public List<Field> getFields() {
            return Arrays.asList(Field.PEDIDO, Field.DATA_PEDIDO, Field.RESPONSAVEL_PROPOSTA_WEB);
        }

        @Override
        public String toString() {
            return "Liberação de proposta web";
        }

        @Override
        public int getCTE() {
            return 799;
        }
    },
    REENVIO {
        @Override
        public String getDescricao() {
            return "Permita ao representante marcar um pedido para reenvio.";
        }

        @Override
        public List<Field> getFields() {
            return Collections.singletonList(Field.REPRESENTANTE);
        }

        @Override
        public String toString() {
            return "Reenvio";
        }

        @Override
        public int getCTE() {
            return 905;
        }
    },
    /**
     * Unlike the other constants it is tied to a product rather than a client or representative,
     * together with the order and a percentage.
     */
    DESC_ACRESC {
        @Override
        public String getDescricao() {
            return "Permita ao representante ultrapassar o desconto ou acréscimo máximo de um item.";
        }

        @Override
        public List<Field> getFields() {
            return Arrays.asList(Field.PEDIDO, Field.PRODUTO, Field.PERCENTUAL);
        }

        @Override
        public String toString() {
            return "Desconto/Acréscimo";
        }

        @Override
        public int getCTE() {
            return 90;
        }
    },
    CHECK_IN {
        @Override
        public String getDescricao() {
            return "Permita ao representante pular o check-in obrigatório.";
        }

        @Override
        public List<Field> getFields() {
            return Arrays.asList(Field.REPRESENTANTE, Field.CLIENTE, Field.PEDIDO);
        }

        @Override
        public String toString() {
            return "Pular check-in";
        }

        @Override
        public int getCTE() {
            return 797;
        }
    },
    /**
     * The only constant that overrides isUsaContraSenha to return false.
     */
    MARGEM {
        @Override
        public String getDescricao() {
            return "Permita ao representante exceder a margem do pedido.";
        }

        @Override
        public List<Field> getFields() {
            return Collections.singletonList(Field.REPRESENTANTE);
        }

        @Override
        public String toString() {
            return "Margem do pedido";
        }

        @Override
        public int getCTE() {
            return 117;
        }

        // The single exception to the default of true declared below.
        @Override
        public boolean isUsaContraSenha() {
            return false;
        }
    },
    LIMITE_CREDITO {
        @Override
        public String getDescricao() {
            return "Permita ao representante exceder o limite de crédito.";
        }

        @Override
        public List<Field> getFields() {
            return Arrays.asList(Field.REPRESENTANTE, Field.CLIENTE, Field.PEDIDO);
        }

        @Override
        public String toString() {
            return "Limite de crédito";
        }

        @Override
        public int getCTE() {
            return 685;
        }
    },
    /**
     * The only constant whose isToken is true; its nine fields match the order documented on
     * GerenciadorDeToken.gerar, which joins its arguments with ";" in the order it receives them.
     */
    TOKEN {
        @Override
        public String getDescricao() {
            return "Gere um token para preencher automaticamente todos os campos iniciais de sincronização";
        }

        @Override
        public List<Field> getFields() {
            // For example, values passed as empresa, representante, preposto, ftp, porta, usuario,
            // senha, envio, download become one ";"-separated string before encryption.
            return Arrays.asList(Field.EMPRESA, Field.REPRESENTANTE, Field.PREPOSTO, Field.FTP, Field.PORTA, Field.USUARIO, Field.SENHA, Field.PASTA_ENVIO, Field.PASTA_DOWNLOAD);
        }

        @Override
        public String toString() {
            return "Token de sincronização";
        }

        @Override
        public int getCTE() {
            // TOKEN is the only constant that returns 0 instead of a CTE code.
            return 0;
        }

        @Override
        public boolean isToken() {
            return true;
        }
    }
    ;

    /**
     * Body text shown under the title in the password list.
     */
    public abstract String getDescricao();

    /**
     * The inputs a constant requires, in display order.
     */
    public abstract List<Field> getFields();

    /**
     * True for every constant except MARGEM.
     */
    public boolean isUsaContraSenha(){
        return true;
    }

    /**
     * Numeric code per constant; values are not unique, since two constants return 457.
     */
    public abstract int getCTE();

    /**
     * False for every constant except TOKEN.
     */
    public boolean isToken() {
        return false;
    }
}
