/*
 * Shows the cuts of one client, fetched from CorteRep with the client and filter stored in the
 * fragment's arguments. It must be created through newInstance, because getClienteCorte and
 * getFiltro read those arguments. onCreateView queries the repository synchronously, then either
 * attaches a CorteAdapter or shows a no-results message in a child fragment.
 */
package br.com.midatec.afv.cortes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.cortes.filtro.Filtro;
import br.com.midatec.afv.dados.AdapterClienteCorte;

import java.util.List;

public class CorteDetailFragment extends Fragment {

	public static final String TAG = "CORTE_DETAIL_FRAGMENT";

	public static final String EXTRA_CLIENTE_CORTE = "CLIENTE_CORTE";
	public static final String EXTRA_FILTRO = "FILTRO";

	private void bindRecyclerView(View parent) {
		RecyclerView recyclerView = (RecyclerView) parent.findViewById(R.id.corte_recyclerview);
		List<Corte> corteList = CorteRep.getInstance().getAllPorCliente(getClienteCorte(), getFiltro());
		// An empty result hides the list and swaps a PlaceHolderFragment with the no-results
		// message into the cortes_sem_resultado container.
		if (corteList.size() > 0) {
			recyclerView.setAdapter(new CorteAdapter(corteList));
		} else {
			recyclerView.setVisibility(View.GONE);
			parent.findViewById(R.id.cortes_sem_resultado).setVisibility(View.VISIBLE);
			// commit() runs later, after this view is attached, so the child fragment manager
			// can find the container.
			getChildFragmentManager().beginTransaction()
					.replace(R.id.cortes_sem_resultado, PlaceHolderFragment.newInstance(R.string.msg_corte_sem_resultado))
					.commit();
		}
	}

	private AdapterClienteCorte getClienteCorte() {
		// getArguments() is null unless the fragment was built through newInstance, so both
		// getters depend on it.
		return getArguments().getParcelable(EXTRA_CLIENTE_CORTE);
	}

	private Filtro getFiltro() {
		return getArguments().getParcelable(EXTRA_FILTRO);
	}

	/**
	 * CorteDetailActivity uses the same key constants to read its intent extras, so both sides
	 * share one set of names.
	 */
	public static CorteDetailFragment newInstance(AdapterClienteCorte clienteCorte, Filtro registered_filtro) {

		Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_FILTRO, registered_filtro);
		bundle.putParcelable(EXTRA_CLIENTE_CORTE, clienteCorte);

		CorteDetailFragment fragment = new CorteDetailFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The query runs here, on the thread that creates the view, every time the view is
		// created.
		View view = inflater.inflate(R.layout.fragment_corte_detail, container, false);
		bindRecyclerView(view);

		return view;
	}
}
