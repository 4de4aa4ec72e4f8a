/*
 * Shows the items of a stored order in a list whose removal callback does nothing. onCreateView
 * reads the order number, type and company from the arguments, loads the items from ItemPedidoRep
 * on the calling thread, and hands them to an ItemPedidoAdapter configured with the web budget
 * flag, the web proposal flag and the decimal count. An empty result puts a PlaceHolderFragment
 * with the empty-items message into the placeholder container and makes it visible.
 */
package br.com.midatec.afv.pedido;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.ItemPedidoRep;

import java.util.List;

public class PedidoItensFragment extends Fragment {

    private static final String ARG_PEDIDO = "arg_pedido";
    private static final String ARG_TIPOPEDIDO = "arg_tipopedido";
    private static final String ARG_CODIGOEMPRESA = "arg_codigoempresa";
    private static final String ARG_ISORCAMENTOWEB = "arg_isorcamentoweb";
    private static final String ARG_CASASDECIMAIS = "arg_casasdecimais";
    private static final String ARG_ISPROPOSTAWEB = "arg_ispropostaweb";
    private RecyclerView mRecyclerView;
    private ItemPedidoAdapter mItensAdapter;
    private boolean mIsOrcamentoWeb;
    private boolean mIsPropostaWeb;
    private int mCasasDecimais;

    /**
     * Packs the order keys, both web flags and the decimal count into the arguments, and
     * onCreateView is the only reader.
     */
    public static Fragment newInstance(String codigoEmpresa, String pedido, String tipoPedido, boolean isOrcamentoWeb, boolean isPropostaWeb, int casasDecimais) {
        Fragment fragment = new PedidoItensFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PEDIDO, pedido);
        args.putString(ARG_TIPOPEDIDO, tipoPedido);
        args.putString(ARG_CODIGOEMPRESA, codigoEmpresa);
        args.putBoolean(ARG_ISORCAMENTOWEB, isOrcamentoWeb);
        args.putBoolean(ARG_ISPROPOSTAWEB, isPropostaWeb);
        args.putInt(ARG_CASASDECIMAIS, casasDecimais);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pedido_fragment_item, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.lista_pedidos);
        // Runs on the calling thread while the view is created, so the list reflects the stored
        // items at that moment.
        List<ItemPedido> itens = ItemPedidoRep.getInstance().getAllPorPedido(getArguments().getString(ARG_PEDIDO), getArguments().getString(ARG_TIPOPEDIDO), getArguments().getString(ARG_CODIGOEMPRESA));
        mIsOrcamentoWeb = getArguments().getBoolean(ARG_ISORCAMENTOWEB);
        mIsPropostaWeb = getArguments().getBoolean(ARG_ISPROPOSTAWEB);
        // Without the key this reads 0, while the other fragments here fall back to 2.
        mCasasDecimais = getArguments().getInt(ARG_CASASDECIMAIS);
        // The removal callback is empty, so a removal requested by the adapter changes nothing in
        // the stored order.
        mItensAdapter = new ItemPedidoAdapter(new BaseItemPedidoAdapter.BasePedidoAdapterInterface() {
            @Override
            public void removeItem(int position) {

            }
        }, itens, false, Param.getParam().isExibeValorMargem(), true, mCasasDecimais);
        // Stable ids let the RecyclerView match rows across updates, and acrescimos are shown
        // unconditionally here.
        mItensAdapter.setHasStableIds(true);
        mItensAdapter.setExibeAcrescimos(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mItensAdapter.setIsOrcamentoWeb(mIsOrcamentoWeb);
        mItensAdapter.setmIsPropostaWeb(mIsPropostaWeb);
        mRecyclerView.setAdapter(mItensAdapter);

        // The placeholder is only ever made visible here. A non-empty list leaves it with the
        // visibility set in the layout.
        if (itens.isEmpty()){
            Fragment placeFragment = PlaceHolderFragment.newInstance(R.string.msg_empty_produto_itens);
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_place_holder, placeFragment).commit();
            view.findViewById(R.id.fragment_place_holder).setVisibility(View.VISIBLE);
        }
        return view;
    }
}
