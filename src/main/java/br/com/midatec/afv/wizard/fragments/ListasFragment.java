/*
 * Shows the saved product lists, grouped in sections, and an optional horizontal row of suggestion
 * items as one step of a wizard. On view creation it binds the views, attaches itself to a
 * ListaPresenter and asks it to load the lists for the price table, company, order type and order
 * given in the arguments. The presenter answers through setList, onListaIsEmpty and the toast,
 * error and load callbacks. Row events from the adapter come back as delete, rename and click
 * callbacks, and the floating button opens a dialog that inserts a new list. The container view
 * holds a placeholder fragment, shown whenever there is nothing to list.
 */
package br.com.midatec.afv.wizard.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.customerx.CustomerXTrackable;
import br.com.midatec.afv.customerx.IdentifierTracker;
import br.com.midatec.afv.dados.Lista;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.iara.IaraFactory;
import br.com.midatec.afv.iara.IaraMenuItem;
import br.com.midatec.afv.pedido.sugestao.CatalogoIaraSugestaoActivity;
import br.com.midatec.afv.pedido.view.dialog.DialogNewGuaList;
import br.com.midatec.afv.produto.guaranilista.ListaAdapter;
import br.com.midatec.afv.produto.guaranilista.model.Section;
import br.com.midatec.afv.wizard.SuggestionListIaraAdapter;
import br.com.midatec.sinc.LoadDialog;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.GuaDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class ListasFragment extends BaseWizardFragment
    implements ListaPresenter.ListaView,
    ListaAdapter.OnListaListener,
    View.OnClickListener,
    CustomerXTrackable,
    SuggestionListIaraAdapter.OnSuggestionListener
{

    // Views
    private View container;
    private RecyclerView rv_listas;
    private FloatingActionButton mFabAdd;

    private RecyclerView rv_suggestionIara;

    // Data
    private ListaPresenter presenter;
    private ListaAdapter adapterListas;
    private List<Section> list;

    private SuggestionListIaraAdapter adapterIara;
    /**
     * Starts empty so onSuggestionClick never sees null. onCreateViewSafe replaces it with the
     * same list it hands to adapterIara, so adapter positions index straight into it.
     */
    private ArrayList<IaraMenuItem> mSuggestions= new ArrayList<>();

    // Constants
    public static final int REQUEST_CODE_SELECTED_LISTAS = 99;
    private static final String KEY_LIST = "key_list";

    /**
     * The argument keys written here are the ones loadList reads back, so any renamed key must
     * change in both places.
     */
    public static ListasFragment newInstance(String codigoTabelaPreco, String codigoEmpresa, TipoPedido tipoPedido, Pedido pedido) {
        Bundle args = new Bundle();
        args.putString("key_codigotabela", codigoTabelaPreco);
        args.putString("key_codigoempresa", codigoEmpresa);
        args.putParcelable("key_tipopedido", tipoPedido);
        args.putParcelable("key_pedido", pedido);
        ListasFragment fragment = new ListasFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Always valid, and resetValid has nothing to clear, because this step holds no input of its
     * own.
     */
    @Override
    public boolean isValidState() {
        return true;
    }

    @Override
    public void resetValid() {

    }

    @Override
    public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView =
            inflater.inflate(R.layout.fragment_listas, container, false);
        setHasOptionsMenu(true);

        // An existing presenter is reused when the view is recreated on the same instance, but
        // this view is attached to it again each time.
        if(presenter == null) {
            presenter = new ListaPresenter();
        }
        presenter.attachView(this);

        // Views and adapters have to exist before loadList runs, because the presenter's answers
        // through setList and onListaIsEmpty use container and adapterListas.
        bindElements(fragView);

        mSuggestions = IaraFactory.createItensMenusListaPronta();

        loadList();

        // adapterIara is only created inside bindElements, so this call has to come after it.
        adapterIara.onAttachSuggestions(mSuggestions);

        return fragView;
    }

    @Override
    public String getFragmentTag() {
        return ListasFragment.class.getSimpleName();
    }

    @Override
    public IdentifierTracker getIdentifier() {
        return IdentifierTracker.GUARANI_LISTA;
    }

    /**
     * Dialogs and the load dialog live in this fragment's child manager, so hideLoad looks them up
     * there as well.
     */
    @Override
    public FragmentManager getSupportFragmentManager() {
        return getChildFragmentManager();
    }

    @Override
    public void onSuggestionClick(View v, int position) {
        // The position comes from adapterIara, which was given this same list object.
        IaraMenuItem item = mSuggestions.get(position);
        item.executeAction(getActivity());
    }

    @Override
    public void setList(List<Section> list) {

        this.list = list;

        // An empty result shows the placeholder. Otherwise the placeholder container is hidden,
        // the adapter gets the new sections, and the view scrolls back to the top when any row is
        // shown.
        if(list.isEmpty()) {
            showPlaceHolderIsEmpty();
        } else {
            container.setVisibility(View.GONE);
            adapterListas.updateList(list);
            if (adapterListas.getItemCount() > 0) {
                rv_listas.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public void showToast(int messageId) {
        showToast(getString(messageId));
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(int titleId, int messageId) {
        showError(getString(titleId), getString(messageId));
    }

    @Override
    public void showError(int titleId, String message) {
        showError(getString(titleId), message);
    }

    @Override
    public void showError(String title, String message) {
        GuaDialog.mostraMensagemErro(getContext(), title, message);
    }

    @Override
    public void showLoad(int idTipo) {
        LoadDialog.newInstance(idTipo).show(getSupportFragmentManager());
    }

    @Override
    public void hideLoad() {
        // If no fragment has the tag LOAD_DIALOG, nothing happens. dismissAllowingStateLoss lets
        // this still run after the activity state was saved.
        Fragment fragmentLoad = getSupportFragmentManager().findFragmentByTag("LOAD_DIALOG");
        if(fragmentLoad != null) {
            ((DialogFragment) fragmentLoad).dismissAllowingStateLoss();
        }
    }

    @Override
    public void onItemDeleteClick(View view, Lista lista, int positionSection, final int positionLayout) {
        // The row leaves the adapter only when the presenter reports the delete succeeded, so a
        // failed delete leaves the list on screen unchanged.
        if(presenter.deleteLista(lista)) {
            adapterListas.removeLista(positionSection, positionLayout, lista);
        }
    }

    @Override
    public void onItemRenameClick(View view, final Lista lista, final int positionSection, final int positionLayout) {
        // The dialog is filled in with the current list. On conclude, the adapter replaces the row
        // at the same section and layout position with the returned list.
        DialogNewGuaList dialog = DialogNewGuaList.newInstance(lista);
        dialog.showDialog(getSupportFragmentManager());
        dialog.setOnConcludeListener(new DialogNewGuaList.OnConcludeListener() {
                    @Override
                    public void onConclude(Lista newNameLista) {
                        adapterListas.renameLista(positionSection, positionLayout, newNameLista);
                    }
                });
    }

    @Override
    public void onItemClick(View view, Lista lista, Section section) {
       // A list with no items only shows a message. Otherwise a new Lista is built with the fixed
       // first argument "3" and this list's description, given the same item list, and sent to the
       // catalog activity instead of the original.
       if(lista.getItemListaList().isEmpty()) {
           showToast(R.string.issue616);
        } else {
            Lista listaAux = new Lista("3", lista.getDescricao());
            listaAux.setItemListaList(lista.getItemListaList());
            CatalogoIaraSugestaoActivity.start(getActivity(), listaAux);
        }
    }

    private void bindElements(View fragView) {
        container = fragView.findViewById(R.id.container);
        rv_listas = fragView.findViewById(R.id.rvListas);
        rv_suggestionIara = fragView.findViewById(R.id.rv_suggestionIara);
        mFabAdd = fragView.findViewById(R.id.fab_add);
        mFabAdd.setOnClickListener(this);
        bindRecyclers();

        //Se tem modulo IARA mostra a area de sugestao
        if(GuaSharedRep.getInstance().hasIaraModule()) {
            fragView.findViewById(R.id.suggestionLayout).setVisibility(View.VISIBLE);
        }
    }

    private void bindRecyclers() {
        adapterListas = new ListaAdapter(getContext());
        adapterListas.onAttachListaListener(this);
        setupRecyclerView(rv_listas, adapterListas, RecyclerView.VERTICAL, false);
        rv_listas.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down (positive dy) hides the add button. Scrolling up, or a zero dy,
                // shows it again.
                if (dy > 0) {
                    mFabAdd.hide();
                } else {
                    mFabAdd.show();
                }
            }
        });
        //sugestoes IARA
        rv_listas.setLayoutTransition(null);
        // The suggestions scroll horizontally and are the only list set up with dividers.
        adapterIara = new SuggestionListIaraAdapter();
        adapterIara.onAttachSuggestionListener(this);
        setupRecyclerView(rv_suggestionIara, adapterIara, RecyclerView.HORIZONTAL, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * This relies on the bundle from newInstance. The casts expect those keys to hold the
     * parcelable types written there.
     */
    private void loadList() {
        Bundle b = getArguments();
        presenter.loadList(
                b.getString("key_codigotabela"),
                b.getString("key_codigoempresa"),
                (TipoPedido) b.getParcelable("key_tipopedido"),
                (Pedido) b.getParcelable("key_pedido"));
    }

    @Override
    public void onClick(View v) {
        DialogNewGuaList dialog = DialogNewGuaList.newInstance();
        dialog.setOnConcludeListener(new DialogNewGuaList.OnConcludeListener() {
                @Override
                public void onConclude(Lista lista) {
                    adapterListas.insertLista(lista);
                    // A list inserted while the empty placeholder is showing hides it here, since
                    // setList is not called again after an insert.
                    if(container.getVisibility() == View.VISIBLE) {
                        container.setVisibility(View.GONE);
                    }
                }
            });
        dialog.showDialog(getChildFragmentManager());
    }

    /**
     * Fixed size tells RecyclerView that item changes do not resize the view itself. The
     * HORIZONTAL divider decoration draws dividers between items placed side by side, which
     * matches the horizontal suggestions list that turns it on.
     */
    private void setupRecyclerView(RecyclerView rv, RecyclerView.Adapter adapter, int orientation, boolean dividers) {
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), orientation, false));
        rv.setAdapter(adapter);
        if(dividers){
            DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL);
            itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_add_item));
            rv.addItemDecoration(itemDecoration);
        }
    }

    @Override
    public void onListaIsEmpty() {
        showPlaceHolderIsEmpty();
    }

    /**
     * The fragment transaction is committed asynchronously, so the placeholder appears once the
     * child manager runs it, while the container becomes visible at once.
     */
    private void showPlaceHolderIsEmpty() {
        container.setVisibility(View.VISIBLE);
        PlaceHolderFragment placeHolder = PlaceHolderFragment.newInstance(R.string.lista_is_empty);
        getChildFragmentManager().beginTransaction().replace(R.id.container, placeHolder).commit();
    }
}
