/*
 * Builds the quote endpoint URL and the customer-facing quote link from one template. builder.path
 * fills the placeholders in API plus RESOURCE plus PARAMS. builder.build then fills the two %s
 * slots with the customer's cgccpf and the order's ERP number.
 */
package br.com.midatec.afv.pedido.modulos.orcamento;

import br.com.midatec.afv.dados.Pedido;

public interface EndPointOrcamento {

    interface ORCAMENTO {

        String PORT_BACK = ":7000";

        String PORT_FRONT = "";

        /**
         * API keeps the {port} placeholder for builder.path to fill; the property is read once, at
         * interface initialisation.
         */
        String API = System.getProperty("afv.url.quotes", "http://127.0.0.1") + "{port}";

        abstract class PlaceHolder {

            static String PARAMS = "{params}";

            static String RESOURCE = "{resource}";
        }

        abstract class Resources {

            static String ORDENS = "/orders/app";

            static String FRONT = "/#";

            static String PARAMS = "/%s/%s";
        }

        abstract class builder {

            static String build(final String format, Pedido pedido) {

                // removendo formatação
                String cnpj = pedido.getCliente().getCgccpf()
                        .replaceAll("[^\\p{L}\\p{Nd}]+", "");

                // format has to hold exactly two %s slots, filled in cgccpf then ERP number order.
                return String.format(format, cnpj, pedido.getNumeroPedidoERP());
            }


            static String path(final String... replacers) {

                // Starts from "<base>{port}{resource}{params}".
                String uri = API.concat(PlaceHolder.RESOURCE).concat(PlaceHolder.PARAMS);

                // Replacers come as placeholder and value pairs, and an odd count makes
                // replacers[i+1] go out of bounds; String.replace is literal and replaces every
                // occurrence.
                for (int i = 0; i < replacers.length ; i+=2)
                    uri = uri.replace(replacers[i],replacers[i+1]);

                return uri;
            }
        }

        abstract class ORDENS extends builder {

            public static String build(Pedido pedido) {

                String uri = builder.path(

                        "{port}", PORT_BACK,
                        PlaceHolder.RESOURCE, Resources.ORDENS,
                        PlaceHolder.PARAMS, Resources.PARAMS
                );

                return builder.build(uri, pedido);
            }
        }

        abstract class LINK extends builder {

            public static String build(Pedido pedido) {

                String uri = builder.path(

                        "{port}", PORT_FRONT,
                        PlaceHolder.RESOURCE, Resources.FRONT,
                        PlaceHolder.PARAMS, Resources.PARAMS
                );

                return builder.build(uri , pedido);
            }
        }
    }
}
