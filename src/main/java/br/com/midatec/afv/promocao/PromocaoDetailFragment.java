/*
 * Lists one promotion's items, taken from the Promocao stored in the fragment's arguments.
 * newInstance stores the promotion and onCreate sets the host toolbar's title. onCreateView
 * inflates the layout and keeps its RecyclerView. onActivityCreated, which runs after the view
 * exists, attaches an ItemPromocaoAdapter and queues a refresh.
 */
package br.com.midatec.afv.promocao;

import br.com.midatec.afv.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.dados.Promocao;

public class PromocaoDetailFragment extends Fragment {
    /**
     * Key shared with PromocaoDetailActivity's intent extra.
     */
    public static final String ARG_PROMOCAO = "promocao";
    private RecyclerView mListaItemPromocao;

    /**
     * Returns null when the fragment has no arguments.
     */
    private Promocao getPromocao() {
        if (getArguments() != null) {
            return getArguments().getParcelable(ARG_PROMOCAO);
        }
        return null;
    }

    public static PromocaoDetailFragment newInstance(Promocao promocao) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_PROMOCAO, promocao);

        PromocaoDetailFragment fragment = new PromocaoDetailFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The host context must implement PromocaoView, or the cast throws. Returns null while the
     * fragment is detached.
     */
    protected PromocaoPresenter getPresenter() {
        if (getContext() != null) {
            return ((PromocaoView) getContext()).getPresenter();
        }
        return null;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mListaItemPromocao is set in onCreateView, which runs before this callback.
        mListaItemPromocao.setAdapter(new ItemPromocaoAdapter(getPromocao()));

        // Posted so the refresh runs from the view's message queue after the current setup
        // finishes. The adapter is checked for null again before use.
        mListaItemPromocao.post(new Runnable() {
            @Override
            public void run() {
                if (mListaItemPromocao.getAdapter() != null) {
                    mListaItemPromocao.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Titles the host's toolbar if it has one. If the argument holds no promotion, it falls
        // back to the generic promotion label.
        if (getArguments() != null && getActivity() != null) {
            if (getArguments().containsKey(ARG_PROMOCAO)) {
                Toolbar textviewPromocaoName = getActivity().findViewById(R.id.toolbar);
                if (textviewPromocaoName != null) {
                    textviewPromocaoName.setTitle(getPromocao() != null ? getPromocao().getDescricao() : getString(R.string.label_promocao));
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.promocao_detail, container, false);
        mListaItemPromocao = rootView.findViewById(R.id.rv_item_promocao);

        return rootView;
    }
}
