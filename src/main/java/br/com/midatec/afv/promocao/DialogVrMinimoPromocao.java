/*
 * Shows a dialog listing promotions in a single-column grid with the order's merchandise total,
 * and a button that only closes it. The promotion list and the order travel as parcelables in the
 * fragment arguments set by newInstance, so they come back when the framework recreates the
 * fragment. init reads both back from those arguments, so the dialog has to be built through
 * newInstance before it is shown.
 */
package br.com.midatec.afv.promocao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Promocao;
import br.com.midatec.afv.pedido.view.dialog.BaseDialog;
import br.com.midatec.afv.produto.view.GridInsetDecoration;
import br.com.midatec.util.FormatUtil;

import java.util.ArrayList;

public class DialogVrMinimoPromocao extends BaseDialog {

    /**
     * Used as the fragment tag when showDialog shows the dialog.
     */
    private static final String TAG = DialogVrMinimoPromocao.class.getName();

    private static final String KEY_RELARORIO = "extra_relatorio";
    private static final String KEY_PEDIDO = "pedido";
    private RecyclerView mReclycerPromocoes;
    private PromocoesAdapter mPromocoesAdapter;
    private TextView mTotalMercadoria;
    private Button mButtonContinua;

    private void bindElements(View view) {
        mTotalMercadoria = view.findViewById(R.id.tv_total);
        mButtonContinua = view.findViewById(R.id.btn_continuar);
    }

    private ArrayList<Promocao> getPromocoes() {
        return getArguments().getParcelableArrayList(KEY_RELARORIO);
    }

    private Pedido getPedido(){
        return getArguments().getParcelable(KEY_PEDIDO);
    }

    public static DialogVrMinimoPromocao newInstance(ArrayList<Promocao> promocoes, Pedido pedido) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_RELARORIO, promocoes);
        args.putParcelable(KEY_PEDIDO,pedido);

        DialogVrMinimoPromocao fragment = new DialogVrMinimoPromocao();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void init(View view) {
        bindElements(view);
        mReclycerPromocoes = view.findViewById(R.id.recycler_view_promocao);
        // The adapter gets the list exactly as it was stored in the arguments, so the rows reflect
        // whatever list newInstance was given.
        mPromocoesAdapter = new PromocoesAdapter(getPromocoes());
        // A GridLayoutManager with a span count of 1 lays the items out as one vertical column,
        // and GridInsetDecoration below is built for that same single column, with 2 and 2 as its
        // horizontal and vertical values.
        mReclycerPromocoes.setLayoutManager(new GridLayoutManager(getContext(),
                1, LinearLayoutManager.VERTICAL, false));

        int horizontal = 2;
        int vertical = 2;
        mReclycerPromocoes.addItemDecoration(new GridInsetDecoration(getContext(),
                1, horizontal, vertical));

        mReclycerPromocoes.setHasFixedSize(true);
        mReclycerPromocoes.setAdapter(mPromocoesAdapter);

        // The label from resources gets the order's getValorMercadoria value appended, formatted
        // by FormatUtil.toDecimalCifrao with 2 as its second argument.
        String mercadoria = getContext().getString(R.string.vr_total_mercadoria);
        if(mercadoria != null){
            mercadoria += FormatUtil.toDecimalCifrao(getPedido().getValorMercadoria(),2);
        }else {
            mercadoria = "00,00";
        }
        mTotalMercadoria.setText(mercadoria);
        // Continuing only dismisses the dialog; nothing is passed back to the caller.
        mButtonContinua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_vr_minimo, container, false);
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }
}
