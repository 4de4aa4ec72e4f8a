package br.com.midatec.afv.pedido;

import androidx.fragment.app.Fragment;

import br.com.midatec.afv.dados.Pedido;

/**
 ** Fragment padrão das páginas do Pedido
 **/

public abstract class PedidoFragment extends Fragment {

    /**
     * Returns null when the fragment is not attached or its host does not implement PedidoView,
     * so callers must check for null.
     */
    protected PedidoPresenter getPresenter() {
        if (getContext() instanceof PedidoView) {
            return ((PedidoView) getContext()).getPresenter();
        }
        return null;
    }

    /**
     * Writes the data typed in the page into the order before the page is replaced, so it is not
     * lost.
     *
     * @param pedido Pedido não nulo
     * @return Pedido com dados atualizados
     */
    protected abstract Pedido onSave(Pedido pedido);
}
