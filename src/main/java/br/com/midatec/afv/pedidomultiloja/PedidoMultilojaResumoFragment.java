/*
 * Shows the totals of a multi-store order as a list with one entry per client, through a
 * TotaisAdapter bound to the order. The order comes from the presenter when the view is created,
 * or from the multi-store Dagger component when the field is still null. montaTotais builds the
 * list and must run after onCreateView (it reads mView) and before updateTotais (which uses
 * mAdapter). Inside PedidoMultilojaActivity, scrolling the list shows or hides that activity's
 * floating button.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import javax.inject.Inject;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;

/**
 * A simple {@link Fragment} subclass.
 */
public class PedidoMultilojaResumoFragment extends PedidoMultilojaFragment
    implements PedidoMultilojaSummaryInterface {

  @Inject PedidoMultiloja mPedido;
  private View mView;
  private TotaisAdapter mAdapter;


  public PedidoMultilojaResumoFragment() {
    // Required empty public constructor
  }

  public static PedidoMultilojaResumoFragment newInstance() {

    return new PedidoMultilojaResumoFragment();
  }

  /**
   * Injects only when the field is empty and the component exists, so a presenter-supplied order
   * is never overwritten here.
   */
  private void injectPedido() {
    if (mPedido == null && GuaApp.getInstance().getPedidoMultilojaComponent() != null) {
      GuaApp.getInstance().getPedidoMultilojaComponent().inject(this);
    }
  }

  @Override
  protected PedidoMultiloja onSave(PedidoMultiloja pedido) {
    // Nothing of this page is saved into the order, so the order passes through unchanged.
    return pedido;
  }

  @Override
  public void montaTotais() {
    injectPedido();
    // The adapter keeps the order read here; later refreshes go through updateTotais rather than a
    // new adapter.
    mAdapter = new TotaisAdapter(getContext(), mPedido);
    final RecyclerView lista = mView.findViewById(R.id.lista);
    lista.setHasFixedSize(true);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(),
        LinearLayoutManager.VERTICAL, false);
    lista.setLayoutManager(layoutManager);
    lista.setAdapter(mAdapter);
    if (getActivity() instanceof PedidoMultilojaActivity) {
      lista.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
          super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);
          if (getActivity() != null) {
            // A dy of zero or less (scrolling up, or no vertical move) shows the button; any
            // downward move hides it.
            if (dy <= 0) {
              ((PedidoMultilojaActivity) getActivity()).showFab();
            } else {
              ((PedidoMultilojaActivity) getActivity()).hideFab();
            }
          }
        }
      });
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mView = inflater.inflate(R.layout.fragment_pedido_resumo, container, false);
    // This page fills only its list of totals per client: the single-store totals below it stay hidden.
    ViewGroup conteudo = mView.findViewById(R.id.horizontalScrollView);
    for (int i = conteudo.indexOfChild(mView.findViewById(R.id.lista)) + 1; i < conteudo.getChildCount(); i++) {
      conteudo.getChildAt(i).setVisibility(View.GONE);
    }
    if (getPresenter() != null) {
      // When a presenter exists, its order wins over any injected one.
      mPedido = (PedidoMultiloja) getPresenter().getPedido();
    }
    return mView;
  }

  @Override
  public void updateTotais() {
    // Cleared, when the component exists, so that injectPedido, which only fills a null field,
    // reads the order from the component again.
    if (GuaApp.getInstance().getPedidoMultilojaComponent() != null) {
      mPedido = null;
    }
    // Without a component the order already held is reused; this needs montaTotais to have created
    // mAdapter first.
    injectPedido();
    mAdapter.setPedido(mPedido);
    mAdapter.setList(mPedido.getClientes());
  }

}
