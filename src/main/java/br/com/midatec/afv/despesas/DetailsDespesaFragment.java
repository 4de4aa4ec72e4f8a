/*
 * Shows one expense, passed as a parcelable argument, with its type description, its text and two
 * collapsible lists of attached files: documents in a vertical list and images in a horizontal
 * strip. onCreateView builds the screen, creates the presenter and attaches this fragment as its
 * view. onActivityCreated then asks the presenter to load the files, and the presenter answers
 * through setDocumentos and setImagens. The delete menu item is hidden when the expense is
 * finished or already sent; otherwise it passes the expense to an OnDespesaListener taken from the
 * host context or set directly.
 */
package br.com.midatec.afv.despesas;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.parecer.cadastro.VerticalDocumentosAdapter;
import br.com.midatec.afv.dados.ItemDespesa;
import br.com.midatec.afv.dados.TipoDespesa;
import br.com.midatec.afv.persistence.TipoDespesaRep;
import br.com.midatec.afv.produto.view.GridInsetDecoration;
import br.com.midatec.view.expandableview.ExpandableView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DetailsDespesaFragment extends Fragment implements DetailsDespesaView {

    public static final String TAG = DetailsDespesaFragment.class.getSimpleName();
    /**
     * Argument keys that newInstance writes and that getDespesa and onCreateView read back.
     */
    public static final String EXTRA_DESPESA = "extra_despesa";
    public static final String EXTRA_FINALIZADO = "extra_finalizado";

    private RecyclerView mListaDocumentos;
    private RecyclerView mlistaImagens;
    private VerticalDocumentosAdapter mAdapter;
    private HorizontalImagensDespesaAdapter mImageAdapter;
    private ExpandableView mExpandableDocumentos;
    private ExpandableView mExpandableImagens;

    private OnDespesaListener onDespesaListener;
    private DetailsDespesaPresenter mPresenter;

    /**
     * Copied from the arguments in onCreateView and read when the options menu is built, to decide
     * whether the delete item shows.
     */
    private boolean isFinalizado;

    /**
     * Both adapters start with empty lists and are filled later through setDocumentos and
     * setImagens. This must run after bindViews, since it uses the recycler views found there.
     */
    private void bindRecyclerView() {
        mAdapter = new VerticalDocumentosAdapter(getContext(), new ArrayList<File>());
        mListaDocumentos.setHasFixedSize(true);
        mListaDocumentos.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mListaDocumentos.setAdapter(mAdapter);

        mImageAdapter = new HorizontalImagensDespesaAdapter(getContext(), new ArrayList<File>());
        // A grid with one span laid out horizontally gives a single row of images that scrolls
        // sideways.
        mlistaImagens.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));
        mlistaImagens.addItemDecoration(new GridInsetDecoration(getContext(), 1, 2, 2));
        mlistaImagens.setHasFixedSize(true);
        mlistaImagens.setAdapter(mImageAdapter);
    }

    private void bindViews(View view) {
        mListaDocumentos = (RecyclerView) view.findViewById(R.id.lista_documento);
        mlistaImagens = (RecyclerView) view.findViewById(R.id.lista_imagens);
        mExpandableDocumentos = (ExpandableView) view.findViewById(R.id.expandable_documentos);
        mExpandableImagens = (ExpandableView) view.findViewById(R.id.expandable_imagens);
    }

    /**
     * Reads the expense from the arguments on every call and returns null when no arguments were
     * set.
     */
    private ItemDespesa getDespesa() {
        if (getArguments() != null) {
            return getArguments().getParcelable(EXTRA_DESPESA);
        }

        return null;
    }

    /**
     * The expense and the finished flag are stored in the arguments bundle, which Android keeps
     * when it recreates the fragment.
     */
    public static DetailsDespesaFragment newInstance(ItemDespesa despesa, boolean isFinalizado) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_DESPESA, despesa);
        bundle.putBoolean(EXTRA_FINALIZADO, isFinalizado);
        DetailsDespesaFragment instance = new DetailsDespesaFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void showLoad(int message) {

    }

    @Override
    public void hideLoad() {

    }

    @Override
    public void showToast(String mensagem) {

    }

    @Override
    public void showToast(int mensagem) {

    }

    @Override
    public void showError(String title, String mensagem) {

    }

    @Override
    public void showError(int title, int mensagem) {

    }

    @Override
    public void showError(int title, String mensagem) {

    }

    /**
     * The presenter creates and finishes its loading tasks through this manager, so they belong to
     * this fragment's child fragments rather than to the activity.
     */
    @Override
    public FragmentManager getSupportFragmentManager() {
        return getChildFragmentManager();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mPresenter is assigned in onCreateView, which runs before this callback, so it is
        // already set here.
        mPresenter.buscaDocumentos(getDespesa());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the host does not implement the interface, the field keeps whatever
        // setOnDespesaListener stored, which may be null.
        if (context instanceof OnDespesaListener) {
            onDespesaListener = (OnDespesaListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_details_parecer, menu);
        // Delete is hidden for a finished expense, and the next check also hides it for an expense
        // already sent. It shows only when neither condition holds.
        menu.findItem(R.id.menu_excluir).setVisible(!isFinalizado);

        if (getDespesa() != null) {
            if (getDespesa().isEnviado()) {
                menu.findItem(R.id.menu_excluir).setVisible(false);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details_despesa, container, false);
        bindViews(view);
        bindRecyclerView();
        // The presenter must be attached before onActivityCreated calls buscaDocumentos, because
        // that method reads the view at once.
        mPresenter = new DetailsDespesaPresenter();
        mPresenter.attachView(this);

        ItemDespesa item = null;

        if (getArguments() != null) {
            item = getArguments().getParcelable(EXTRA_DESPESA);
            isFinalizado = getArguments().getBoolean(EXTRA_FINALIZADO);
        }

        if (item != null) {
            // Looks up the expense type by the id stored in the item and shows its description, or
            // an empty string when the description is null.
            TipoDespesa tipoDespesa = TipoDespesaRep.getInstance(getContext()).getById(item.getTipoDespesa());
            ((TextView) view.findViewById(R.id.tipo_despesa)).setText(tipoDespesa.getDescricao() != null ? tipoDespesa.getDescricao() : "");
            ((TextView) view.findViewById(R.id.descricao)).setText(item.getDescricao());
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a listener the delete item gets only the default handling; it is the only item
        // handled here.
        if(onDespesaListener != null){
            switch (item.getItemId()){
                case R.id.menu_excluir:
                    onDespesaListener.onDeletar(getDespesa());
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setDocumentos(List<File> documentos) {
        // A null or empty list hides the whole collapsible section instead of showing an empty
        // one. The presenter passes null when there is no expense or the load fails.
        if(documentos != null && !documentos.isEmpty()) {
            mExpandableDocumentos.setVisibility(View.VISIBLE);
            mAdapter.setList(documentos);
        } else {
            mExpandableDocumentos.setVisibility(View.GONE);
        }

    }

    @Override
    public void setImagens(List<File> imagens) {
        // Same rule as setDocumentos, applied to the images section.
        if(imagens != null && !imagens.isEmpty()) {
            mExpandableImagens.setVisibility(View.VISIBLE);
            mImageAdapter.setList(imagens);
        } else {
            mExpandableImagens.setVisibility(View.GONE);
        }
    }

    /**
     * Lets a caller set the listener directly. A later onAttach replaces it when the host context
     * implements OnDespesaListener.
     */
    public void setOnDespesaListener(OnDespesaListener onDespesaListener) {
        this.onDespesaListener = onDespesaListener;
    }
}
