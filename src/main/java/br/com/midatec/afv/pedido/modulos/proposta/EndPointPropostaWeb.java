/*
 * Builds the web proposal URLs for an order. ORDENS gives the back-end API address on port 7001,
 * and LINK gives the front-end page with no port. Both fill the {resource} and {params}
 * placeholders, then format the client's document number and ERP order number into "/%s/%s".
 */
package br.com.midatec.afv.pedido.modulos.proposta;

import br.com.midatec.afv.dados.Pedido;

public interface EndPointPropostaWeb {

  interface PROPOSTA {

    //back end api
    String PORT_BACK = "7001";

    //front end, sem porta
    String PORT_FRONT = "";

    /**
     * The base address comes from the system property afv.url.proposta, with a local fallback.
     */
    String API = System.getProperty("afv.url.proposta", "http://127.0.0.1") + ":{port}";

    String FRONT_URL = System.getProperty("afv.url.proposta", "http://127.0.0.1");

    abstract class PlaceHolder {

      static String RESOURCE = "{resource}";
      static String PARAMS = "{params}";
    }

    abstract class Resources {

      static String ORDENS = "/proposal/app";
      static String FRONT = "/#";
      static String PARAMS = "/%s/%s";
    }

    abstract class builder {

      static String build(String base, Pedido pedido) {
        // Everything except letters and digits is stripped from the document, so
        // "12.345.678/0001-90" becomes "12345678000190".
        return String.format(base, pedido.getCliente().getCgccpf().replaceAll("[^\\p{L}\\p{Nd}]+", ""),
            pedido.getNumeroPedidoERP());
      }

      static String path(String... params) {
        String url = API.concat(PlaceHolder.RESOURCE).concat(PlaceHolder.PARAMS);
        // Params must come in placeholder/value pairs, because an odd count would read past the
        // array.
        for (int i = 0; i < params.length; i += 2) {
          url = url.replace(params[i], params[i + 1]);
        }
        return url;
      }

      static String pathFront(String... params) {
        String url = FRONT_URL.concat(PlaceHolder.RESOURCE).concat(PlaceHolder.PARAMS);
        for (int i = 0; i < params.length; i += 2) {
          url = url.replace(params[i], params[i + 1]);
        }
        return url;
      }
    }

    abstract class ORDENS extends builder {

      public static String build(Pedido pedido) {
        return builder.build(
            builder.path("{port}", PORT_BACK, PlaceHolder.RESOURCE, Resources.ORDENS,
                PlaceHolder.PARAMS, Resources.PARAMS), pedido);
      }
    }

    abstract class LINK extends builder {

      public static String build(Pedido pedido) {
        return builder.build(
            builder.pathFront(PORT_FRONT, PORT_FRONT, PlaceHolder.RESOURCE, Resources.FRONT,
                PlaceHolder.PARAMS, Resources.PARAMS), pedido);
      }
    }

  }
}
