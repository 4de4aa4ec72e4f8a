/*
 * Runs the group sales-history lookup in the background. A caller builds a Param with param(...)
 * and executes the task; doInBackground passes the four values to HistoricoGrupoClienteService and
 * wraps the returned list in a Result. Param and its constructor are package-private, so callers
 * outside this package build it only through the public param method.
 */
package br.com.midatec.afv.pedido.historico;

import br.com.midatec.async.SingleAsynchronous;

import java.util.List;

public class BuscaHistoricoGrupoTask extends SingleAsynchronous<BuscaHistoricoGrupoTask.Param, BuscaHistoricoGrupoTask.Result> {

    public static class Result {
        List<ItemHistoricoGrupo> results;

        Result(List<ItemHistoricoGrupo> results) {
            this.results = results;
        }

        public List<ItemHistoricoGrupo> getResults() {
            return results;
        }
    }

    /**
     * Carries the product, group and company codes, plus the decimal places used for unit prices,
     * unchanged into the service.
     */
    static class Param {

        String codigoProduto;
        String codigoGrupo;
        String codigoEmpresa;
        int casasDecimais;

        Param(String codigoProduto,
              String codigoGrupo,
              String codigoEmpresa,
              int casasDecimais) {

            this.codigoProduto = codigoProduto;
            this.codigoGrupo = codigoGrupo;
            this.codigoEmpresa = codigoEmpresa;
            this.casasDecimais = casasDecimais;
        }
    }

    /**
     * Public factory for Param, so callers that hold a task instance can build its argument
     * without reaching the package-private constructor.
     */
    public Param param(String codigoProduto,
                       String codigoGrupo,
                       String codigoEmpresa,
                       int casasDecimais) {

        return new Param(
                codigoProduto,
                codigoGrupo,
                codigoEmpresa,
                casasDecimais
                );
    }

    /**
     * Uses the four-argument service constructor, so every client of the group is listed, with or
     * without a sale, and no row limit applies.
     */
    @Override
    public Result doInBackground(Param param) {
        HistoricoGrupoClienteService service = new HistoricoGrupoClienteService(
                param.codigoProduto,
                param.codigoGrupo,
                param.codigoEmpresa,
                param.casasDecimais
        );
        return new Result(service.busca());
    }

}
