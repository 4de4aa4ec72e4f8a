/*
 * Computes a multi-store order's totals with PedidoMultilojaService as a SingleAsynchronous task
 * and returns the order together with the boolean outcome, so the receiver gets both in one
 * Result.
 */
package br.com.midatec.afv.pedidomultiloja;

import br.com.midatec.async.SingleAsynchronous;

public class CalculaTotaisMultilojaTask extends
    SingleAsynchronous<PedidoMultiloja, CalculaTotaisMultilojaTask.Result> {
  @Override
  public Result doInBackground(PedidoMultiloja params) {
    return new Result(params, PedidoMultilojaService.getInstance()
        .calculaTotais(params));
  }

  class Result {
    boolean result;
    PedidoMultiloja pedidoMultiloja;

    public Result(PedidoMultiloja pedidoMultiloja, boolean result) {
      this.pedidoMultiloja = pedidoMultiloja;
      this.result = result;
    }
  }
}
