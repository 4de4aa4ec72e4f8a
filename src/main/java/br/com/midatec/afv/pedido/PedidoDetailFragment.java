/*
 * Shows one order as a set of swipeable tabs. onCreate reads the values packed by newInstance into
 * fields, and onCreateView passes those fields to a PedidoPagerAdapter backing a ViewPager2, whose
 * tabs are labeled by a TabLayoutMediator. When the order is flagged as a returned web budget or
 * web proposal, onCreate also asks the matching history singleton for the sent record by the item
 * id and reports an OrcamentoException as a toast. Arguments must be set before onCreate, since
 * every read goes through getArguments().
 */
package br.com.midatec.afv.pedido;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedido.modulos.orcamento.OrcamentoException;
import br.com.midatec.afv.pedido.modulos.orcamento.OrcamentoWebHistorico;
import br.com.midatec.afv.pedido.modulos.proposta.PropostaWebHistorico;
import br.com.midatec.util.GuaDialog;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class PedidoDetailFragment extends Fragment {
    /**
     * Bundle keys for the arguments: newInstance writes them and onCreate reads them back, so a
     * key changed in one place must change in the other.
     */
    public static final String ARG_ITEM_ID = "item_id";
    public static final String ARG_TIPOPEDIDO = "arg_tipopedido";
    public static final String ARG_CODIGOEMPRESA = "arg_codigoempresa";
    public static final String ARG_ISORCAMENTOWEBRETORNO = "arg_isorcamentoweb";
    public static final String ARG_ISPROPOSTAWEBRETORNO = "arg_ispropostaweb";
    public static final String ARG_POSITION = "arg_position";
    public static final String ARG_CASASDECIMAIS = "arg_casasDecimais";
    private int mHolderPosition;
    private String mItemId;
    private String tipoPedido;
    private String codigoEmpresa;

    private PedidoPagerAdapter mSectionsPagerAdapter;

    private ViewPager2 mViewPager;

    private TabLayout mTabLayout;

    private boolean mIsOrcamentoWebRetorno;
    private boolean mIsPropostaWebRetorno;
    private int mCasasDecimais;

    /**
     * Builds the fragment with all seven values in its arguments Bundle, which the fragment
     * framework keeps when it recreates the fragment.
     */
    public static PedidoDetailFragment newInstance(String itemId, String tipoPedido, String codigoEmpresa, boolean isOrcamentoWebRetorno, int holderPosition, boolean isPropostaWebRetorno, int casasDecimais) {
        PedidoDetailFragment fragment = new PedidoDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ITEM_ID, itemId);
        args.putString(ARG_TIPOPEDIDO, tipoPedido);
        args.putString(ARG_CODIGOEMPRESA, codigoEmpresa);
        args.putBoolean(ARG_ISORCAMENTOWEBRETORNO, isOrcamentoWebRetorno);
        args.putBoolean(ARG_ISPROPOSTAWEBRETORNO, isPropostaWebRetorno);
        args.putInt(ARG_POSITION, holderPosition);
        args.putInt(ARG_CASASDECIMAIS, casasDecimais);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHolderPosition = getArguments().getInt(ARG_POSITION);
        mItemId = getArguments().getString(ARG_ITEM_ID);
        tipoPedido = getArguments().getString(ARG_TIPOPEDIDO);
        codigoEmpresa = getArguments().getString(ARG_CODIGOEMPRESA);
        // Missing flags read as false, so a fragment built without them treats the order as
        // neither a web budget return nor a web proposal return.
        mIsOrcamentoWebRetorno = getArguments().getBoolean(ARG_ISORCAMENTOWEBRETORNO, false);
        mIsPropostaWebRetorno = getArguments().getBoolean(ARG_ISPROPOSTAWEBRETORNO, false);
        // Falls back to 2 decimal places when the key is absent.
        mCasasDecimais = getArguments().getInt(ARG_CASASDECIMAIS, 2);
        if (mIsOrcamentoWebRetorno) {
            try {
                // The return value is discarded: only a thrown OrcamentoException has an effect in
                // this method, and it is shown as a toast when a context is attached.
                OrcamentoWebHistorico.INSTANCE.getOrcamentoWebEnviado(mItemId);
            } catch (OrcamentoException e) {
                if (getContext() != null) {
                    GuaDialog.showToast(getContext(), e.getMessage());
                }
            }
        }
        if (mIsPropostaWebRetorno) {
            try {
                // Same pattern for proposals, and the proposal history lookup is also caught as
                // OrcamentoException.
                PropostaWebHistorico.INSTANCE.getPropostaWebEnviado(mItemId);
            } catch (OrcamentoException e) {
                if (getContext() != null) {
                    GuaDialog.showToast(getContext(), e.getMessage());
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_pedido, container, false);

        Toolbar toolbar = rootView.findViewById(R.id.detail_toolbar);

        mSectionsPagerAdapter = new PedidoPagerAdapter(this, mItemId, tipoPedido, codigoEmpresa, mHolderPosition, mIsOrcamentoWebRetorno, mIsPropostaWebRetorno, mCasasDecimais);

        mViewPager = rootView.findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mTabLayout = rootView.findViewById(R.id.tabs);

        // Tab labels by page index: 0 is the order, 1 its items, and every higher index gets the
        // product label.
        TabLayoutMediator mediator = new TabLayoutMediator(mTabLayout, mViewPager, (tab, position) -> {
            if (position == 0) {
                tab.setText(R.string.pedido);
            } else if (position == 1) {
                tab.setText(R.string.pedido_itens);
            } else {
                tab.setText(R.string.pedido_produto);
            }
        });
        // attach must follow setAdapter. The mediator then creates one tab per adapter page and
        // keeps the tab selection in step with swipes.
        mediator.attach();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
