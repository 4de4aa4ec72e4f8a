/*
 * Lists the inputs a password screen can ask for. Each constant supplies its hint and may override
 * the input kind, the numeric rules or a typing mask, which the screen reads when it builds the
 * field. Only REPRESENTANTE, PREPOSTO and PORTA are integer-only, PERCENTUAL is the only decimal
 * one, and EMPRESA is the only one with a mask.
 */
package br.com.midatec.afv.senha;

import android.text.TextWatcher;

import br.com.midatec.util.CNPJTextWatcher;

public enum Field {
    REPRESENTANTE {
        public String hint() {
            return "Código do representante";
        }

        public boolean isInteiro() {
            return true;
        }
    },
    CLIENTE {
        public String hint() {
            return "Código do cliente";
        }
    },
    RESPONSAVEL_PROPOSTA_WEB {
        public Tipo getTipo() {
            return Tipo.RESPONSAVEL_PROPOSTA_WEB;
        }

        public String hint() {
            return "Código do responsável";
        }
    },
    PEDIDO {
        public String hint() {
            return "Número do pedido";
        }
    },
    PRODUTO {
        public String hint() {
            return "Código do produto";
        }
    },
    PERCENTUAL {
        public String hint() {
            return "Percentual %";
        }

        @Override
        public boolean isDecimal() {
            return true;
        }
    },
    EMPRESA {

        @Override
        public TextWatcher getMask() {
            // A new watcher is created on each call, so each caller that attaches one gets its own
            // instance.
            return new CNPJTextWatcher();
        }

        public String hint() {
            return "CNPJ da Empresa";
        }
    },
    PREPOSTO {
        public String hint() {
            return "Código do Preposto";
        }

        @Override
        public boolean isInteiro() {
            return true;
        }
    },
    FTP {
        public String hint() {
            return "Servidor FTP";
        }
    },
    PORTA {
        public String hint() {
            return "Porta";
        }

        @Override
        public boolean isInteiro() {
            return true;
        }
    },
    USUARIO {
        public String hint() {
            return "Usuário";
        }
    },
    SENHA {
        public Tipo getTipo() {
            return Tipo.SENHA;
        }

        public String hint() {
            return "Senha";
        }
    },
    PASTA_ENVIO {
        public String hint() {
            return "Pasta Envio";
        }
    },
    PASTA_DOWNLOAD {
        public String hint() {
            return "Pasta Download";
        }
    },
    DATA_PEDIDO {
        public Tipo getTipo() {
            return Tipo.DATE;
        }

        public String hint() {
            return "Data do pedido";
        }
    };

    private Tipo tipo = Tipo.COMUM;

    /**
     * Constants that don't override this are COMUM; only SENHA, RESPONSAVEL_PROPOSTA_WEB and
     * DATA_PEDIDO return another kind.
     */
    public Tipo getTipo() {
        return Tipo.COMUM;
    }

    public abstract String hint();

    public boolean isInteiro() {
        return false;
    }

    public boolean isDecimal() {
        return false;
    }

    /**
     * True for integer or decimal fields; the screen uses it to decide whether to restrict the
     * keyboard and the accepted digits at all.
     */
    public boolean isNumerico() {
        return isInteiro() || isDecimal();
    }

    /**
     * Null means no mask is attached to the input.
     */
    public TextWatcher getMask() {
       return null;
    }


    /**
     * Kind of field that selects special handling on the screen: SENHA gets a visible-password
     * input with a toggle, RESPONSAVEL_PROPOSTA_WEB is prefilled from parameters, and DATE opens a
     * date picker.
     */
    enum Tipo {
        COMUM,
        SENHA,
        RESPONSAVEL_PROPOSTA_WEB,
        DATE
    }
}
