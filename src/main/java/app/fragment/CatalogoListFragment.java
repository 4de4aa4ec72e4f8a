/*
 * Shows a grid of Catalogo items passed in through the fragment arguments. Tapping an item stores
 * it as the application's current catalog and then opens CategoriaActivity. Item events reach this
 * class through CatalogoClickListener, which the adapter receives as a callback. Moves are passed
 * on to a hook that does nothing here.
 */
package app.fragment;

import br.com.midatec.afv.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.adapter.CatalogoAdapter;

import br.com.privario.model.Catalogo;
import br.com.privario.ui.activities.CategoriaActivity;
import br.com.privario.ui.view.EmptyRecyclerView;
import br.com.privario.ui.view.GridAutofitLayoutManager;
import br.com.midatec.afv.app.GuaApp;

import java.util.ArrayList;

import app.listener.CatalogoClickListener;

public class CatalogoListFragment extends Fragment implements CatalogoClickListener {

    public CatalogoListFragment() {
    }

    /**
     * The list is stored under "listId", the same key onCreateView reads back, so the two must
     * change together.
     */
    public static CatalogoListFragment newInstance(@NonNull ArrayList<Catalogo> ids) {
        CatalogoListFragment fragment = new CatalogoListFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList("listId", ids);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onItemClick(Object item) {
        // The adapter is expected to pass Catalogo objects; any other type fails here with a
        // ClassCastException.
        Catalogo catalogo = (Catalogo) item;
        openCatalogo(catalogo);
    }

    @Override
    public void onItemMoved(@NonNull Object fromItem, @Nullable Object toItem) {
        Catalogo catalogoFrom = (Catalogo) fromItem;
        // toItem is nullable, and casting null yields null, so onCatalogoMoved can receive a null
        // target.
        Catalogo catalogoTo = (Catalogo) toItem;
        onCatalogoMoved(catalogoFrom, catalogoTo);
    }

    public void openCatalogo(Catalogo catalogo) {
        GuaApp app = (GuaApp) getActivity().getApplication();
        // The chosen catalog travels through the application object rather than the Intent, so it
        // must be set before the activity is started.
        app.setCurrentCatalog(catalogo);
        Intent intent = new Intent(getContext(), CategoriaActivity.class);
        // Started through the host activity with request code 1, so the result is delivered to
        // that activity's onActivityResult rather than this fragment's.
        getActivity().startActivityForResult(intent, 1);
    }

    /**
     * Intentionally empty hook that a subclass can override to react to a reorder.
     */
    public void onCatalogoMoved(Catalogo fromCatalogo, Catalogo toCatalogo) {
        // do nothing
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_list, container, false);

        EmptyRecyclerView recyclerView = (EmptyRecyclerView) v.findViewById(R.id.catalogo_recyclerview);
        recyclerView.setEmptyView(v.findViewById(R.id.empty_view));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridAutofitLayoutManager(getActivity(), 0));

        // Without arguments no adapter is attached, and the list stays empty.
        if (getArguments() != null) {
            ArrayList<Catalogo> catalogoList = getArguments().getParcelableArrayList("listId");
            CatalogoAdapter adapter = new CatalogoAdapter(((GuaApp) getActivity().getApplication()), catalogoList, this);
            recyclerView.setAdapter(adapter);
        }

        return v;
    }
}
