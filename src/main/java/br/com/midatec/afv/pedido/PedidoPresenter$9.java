package br.com.midatec.afv.pedido;

import android.util.Log;

import br.com.midatec.afv.mapa.GeocodingCallback;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.StringUtils;

/**
 * Handles reverse-geocoding results. It stores the address on the order, then finishes the order.
 * On failure the order is still finished, just without an address.
 */
class PedidoPresenter$9 implements GeocodingCallback {
    final PedidoPresenter presenter;

    PedidoPresenter$9(PedidoPresenter pedidoPresenter) {
        super();
        this.presenter = pedidoPresenter;
    }

    public void onAddressReceived(String address) {
        String endereco = address;
        if (!StringUtils.isNullOrEmpty(address)) {
            endereco = address.trim();
            // A trailing comma is replaced by a space.
            if (endereco.charAt(endereco.length() - 1) == ',') {
                endereco = StringUtils.replaceAtPosition(endereco,
                        endereco.length() - 1, ' ');
            }

            this.presenter.mPedido.setEnderecoVenda(endereco);
        }

        // Both outcomes finish the order on the UI thread.
        AndroidUtil.runOnUiThread(new Runnable() {
            public void run() {
                presenter.finalizaPedidoInternal();
            }
        });
    }

    public void onError(String message) {
        Log.e("RGeocodingExecutor", message);
        AndroidUtil.runOnUiThread(new Runnable() {
            public void run() {
                presenter.finalizaPedidoInternal();
            }
        });
    }
}
