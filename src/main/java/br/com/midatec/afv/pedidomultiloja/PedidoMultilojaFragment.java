package br.com.midatec.afv.pedidomultiloja;

import androidx.fragment.app.Fragment;

/**
 ** Fragment padrão para Pedidos Multiloja
 **/

public abstract class PedidoMultilojaFragment extends Fragment {

    /**
     * Returns null when the fragment is not attached or its host does not implement
     * PedidoMultilojaView, so callers must check for null.
     */
    protected PedidoMultilojaPresenter getPresenter() {
        if(getContext() != null && getContext() instanceof PedidoMultilojaView) {
            PedidoMultilojaView mView = (PedidoMultilojaView) getContext();
            if(mView != null) return mView.getPresenter();
        }
        return null;
    }

    /**
     * Método para salvar dados dos fragmentos. Todos os fragmentos devem implementar e atualizar o model no momento que estão
     * para ser substituidos a fim de salvar dados digitados e não perder
     *
     * @param pedido Pedido não nulo
     * @return PedidoMultiloja com dados atualizados
     */
    protected abstract PedidoMultiloja onSave(PedidoMultiloja pedido);
}
