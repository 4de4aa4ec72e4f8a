/*
 * Lists the sixteen screens and actions that can be tracked, and each constant returns its own
 * fixed id string through getId. By default a constant is a SCREEN tracker that is not pending.
 * Some constants override getTypeTracker to report ACTION, some override isPending to return true,
 * and some override both. CustomerXTracking uses these constants as the keys of its pending map
 * and as the identifiers that CustomerXTrackable screens report.
 */
package br.com.midatec.afv.customerx;

public enum  IdentifierTracker {

    /**
     * Screen type and not pending, taken from the defaults at the end of the enum.
     */
    COLETA {
        @Override
        public String getId() {
            return "208834";
        }
    },
    CUBO {
        @Override
        public String getId() {
            return "208835";
        }
    },
    /**
     * Overrides only the type, so it is an ACTION that is still not pending.
     */
    ORCAMENTO_WEB {
        @Override
        public String getId() {
            return "208836";
        }

        @Override
        public TypeTracker getTypeTracker() {
            return TypeTracker.ACTION;
        }
    },
    QUIZ {
        @Override
        public String getId() {
            return "208839";
        }
    },
    METAS {
        @Override
        public String getId() {
            return "208843";
        }
    },
    FECHAMENTO_COMISSAO {
        @Override
        public String getId() {
            return "208840";
        }
    },
    NOVIDADES {
        @Override
        public String getId() {
            return "208849";
        }
    },
    /**
     * Overrides only isPending, so it stays a SCREEN tracker.
     */
    PEDIDO_NORMAL {
        @Override
        public String getId() {
            return "208845";
        }

        @Override
        public boolean isPending() {
            return true;
        }
    },
    PEDIDO_MULTILOJA {
        @Override
        public String getId() {
            return "208844";
        }

        @Override
        public boolean isPending() {
            return true;
        }
    },
    GUARANI_LISTA {
        @Override
        public String getId() {
            return "208837";
        }

        @Override
        public boolean isPending() {
            return true;
        }
    },
    /**
     * Overrides both, making it a pending ACTION tracker; VENDA_RAPIDA and VENDA_NORMAL follow the
     * same pattern.
     */
    SUGESTAO_VENDA {
        @Override
        public String getId() {
            return "208838";
        }

        @Override
        public TypeTracker getTypeTracker() {
            return TypeTracker.ACTION;
        }

        @Override
        public boolean isPending() {
            return true;
        }
    },
    VENDA_RAPIDA {
        @Override
        public String getId() {
            return "208846";
        }

        @Override
        public TypeTracker getTypeTracker() {
            return TypeTracker.ACTION;
        }

        @Override
        public boolean isPending() {
            return true;
        }
    },
    VENDA_NORMAL {
        @Override
        public String getId() {
            return "208847";
        }

        @Override
        public TypeTracker getTypeTracker() {
            return TypeTracker.ACTION;
        }

        @Override
        public boolean isPending() {
            return true;
        }
    },
    GENIUS {
        @Override
        public String getId() {
            return "208841";
        }

        @Override
        public boolean isPending() {
            return true;
        }
    },
    APLICAR_VR_MIX {
        @Override
        public String getId() {
            return "208842";
        }

        @Override
        public boolean isPending() {
            return true;
        }
    },
    PROPOSTA_WEB {
        @Override
        public String getId() {
            return "208848";
        }

        @Override
        public TypeTracker getTypeTracker() {
            return TypeTracker.ACTION;
        }
    };

    /**
     * Every constant must supply a body for this; a new constant without one does not compile.
     */
    public abstract String getId();

    /**
     * Five constants override this to return ACTION; no constant here returns USER.
     */
    public TypeTracker getTypeTracker() {
        return TypeTracker.SCREEN;
    }

    /**
     * Eight constants override this to return true.
     */
    public boolean isPending() {
        return false;
    }
}
