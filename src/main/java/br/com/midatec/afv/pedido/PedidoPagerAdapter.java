/*
 * Supplies the pages of the order screen: the header, the item list, and, for web quotes or web
 * proposals only, a third page of changed items. Every page gets the same order, order type and
 * company codes, which the adapter takes at construction.
 */
package br.com.midatec.afv.pedido;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import br.com.midatec.afv.pedido.modulos.proposta.PedidoItensAlteradosPropostaFragment;

public class PedidoPagerAdapter extends FragmentStateAdapter {

    private final String codigoPedido;
    private final String codigoTipoPedido;
    private final String codigoEmpresa;
    private final int mPosition;
    private final boolean mIsOrcamentoWeb;
    private final boolean mIsPropostaWeb;
    private final int mCasasDecimais;

    public PedidoPagerAdapter(Fragment fragment, String codigoPedido, String codigoTipoPedido,
                              String codigoEmpresa, int position, boolean isOrcamentoWeb, boolean isPropostaWeb, int casasDecimais) {

        super(fragment);
        this.codigoPedido = codigoPedido;
        this.codigoTipoPedido = codigoTipoPedido;
        this.codigoEmpresa = codigoEmpresa;
        this.mPosition = position;
        this.mIsOrcamentoWeb = isOrcamentoWeb;
        this.mIsPropostaWeb = isPropostaWeb;
        this.mCasasDecimais = casasDecimais;
    }

    @Override
    public Fragment createFragment(int position) {
        if (position == 0) {
            // The header page takes the order code first, while the item pages take the company
            // code first.
            return PedidoHeaderFragment.newInstance(codigoPedido, codigoTipoPedido, codigoEmpresa, mPosition);
        } else if (position == 1) {
            return PedidoItensFragment.newInstance(codigoEmpresa, codigoPedido, codigoTipoPedido, mIsOrcamentoWeb, mIsPropostaWeb, mCasasDecimais);
        } else {
            // When both web flags are set, the proposal version of the changed-items page is used.
            if(mIsPropostaWeb){
                return PedidoItensAlteradosPropostaFragment.newInstance(codigoEmpresa, codigoPedido, codigoTipoPedido);
            }else{
                return PedidoItensAlteradosFragment.newInstance(codigoEmpresa, codigoPedido, codigoTipoPedido);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Either web flag adds the third page. Otherwise createFragment is only ever asked for
        // positions 0 and 1.
        if(mIsPropostaWeb){
            return 3;
        }else if(mIsOrcamentoWeb){
            return 3;
        }else{
            return 2;
        }
    }
}
