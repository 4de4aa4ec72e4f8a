/*
 * Renders one parecer taken from its arguments: a title built from the client name, the text or a
 * placeholder, and a collapsible list of the documents found for it. onCreateView binds the views,
 * creates an empty VerticalDocumentosAdapter and attaches a new DetailsParecerPresenter.
 * onActivityCreated then asks the presenter to search, and the result comes back through
 * setDocumentos. The edit and remove menu items are forwarded to the host when it implements
 * OnParecerListener, and are hidden when the parecer reports isEnviado().
 */
package br.com.midatec.afv.cliente.parecer.details;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.parecer.cadastro.VerticalDocumentosAdapter;
import br.com.midatec.afv.dados.Parecer;
import br.com.midatec.util.StringUtils;
import br.com.midatec.view.expandableview.ExpandableView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DetailsParecerFragment extends Fragment implements DetailsParecerView {

    public static final String TAG = DetailsParecerFragment.class.getSimpleName();
    public static final String EXTRA_PARECER = "extra_parecer";
    private DetailsParecerPresenter mPresenter;
    private OnParecerListener mOnParecerListener;

    private ExpandableView mExpandableDocumentos;
    private VerticalDocumentosAdapter mAdapter;
    private RecyclerView mListaDocumentos;

    private void bindRecyclerView() {
        // Starts empty, and setDocumentos fills it once the search completes.
        mAdapter = new VerticalDocumentosAdapter(getContext(), new ArrayList<>());
        mListaDocumentos.setHasFixedSize(true);
        mListaDocumentos.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mListaDocumentos.setAdapter(mAdapter);
    }

    private void bindViews(View view) {
        mListaDocumentos = view.findViewById(R.id.fragment_details_parecer_lista_documentos);
        mExpandableDocumentos = view.findViewById(R.id.fragment_details_parecer_expandable_documentos);
    }

    /**
     * Read from the arguments on each call, and null when the fragment was created without them.
     */
    private Parecer getParecer() {
        if (getArguments() != null) {
            return getArguments().getParcelable(EXTRA_PARECER);
        }
        return null;
    }

    public static DetailsParecerFragment newInstance(Parecer parecer) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_PARECER, parecer);

        DetailsParecerFragment fragment = new DetailsParecerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The presenter hands this manager to AsynchronousProviders.of and AsyncConclude, so the
     * search task is kept in this fragment's child manager.
     */
    @Override
    public FragmentManager getSupportFragmentManager() {
        return getChildFragmentManager();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so the presenter and adapter already exist when the search
        // starts.
        super.onActivityCreated(savedInstanceState);
        mPresenter.buscaDocumentos(getParecer());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that doesn't implement OnParecerListener gets no edit or remove callbacks, and
        // the menu items then do nothing.
        if (context instanceof OnParecerListener) {
            mOnParecerListener = (OnParecerListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.details_parecer, menu);
        // A parecer whose isEnviado() is true is read-only here: edit and remove are hidden.
        if(getParecer() != null && getParecer().isEnviado()) {
            menu.findItem(R.id.action_editar).setVisible(false);
            menu.findItem(R.id.action_remover).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details_parecer, container, false);
        bindViews(view);
        bindRecyclerView();
        mPresenter = new DetailsParecerPresenter();
        mPresenter.attachView(this);
        Parecer parecer = getParecer();

        if (parecer != null) {
            String nomeCliente = "";
            if (parecer.getCliente() != null) {
                // Clients whose isPessoaFisica() is true show getRazaoSocial(), and all others
                // show getNomeFantasia().
                if (parecer.getCliente().isPessoaFisica()) {
                    nomeCliente = parecer.getCliente().getRazaoSocial();
                } else {
                    nomeCliente = parecer.getCliente().getNomeFantasia();
                }
            }

            TextView textViewTitulo = view.findViewById(R.id.fragment_details_parecer_titulo);
            // For example, a client name X gives "Parecer do(a) X". With no client, nomeCliente
            // stays empty and the text is "Parecer do(a) " with a trailing space. Only a null name
            // from the getters drops the "do(a)".
            textViewTitulo.setText(String.format("Parecer %s %s", nomeCliente != null ? "do(a)" : "", nomeCliente != null ? nomeCliente : ""));

            TextView textViewTexto = view.findViewById(R.id.fragment_details_parecer_texto);
            // A null or empty text shows the R.string.empty_texto_parecer message instead.
            textViewTexto.setText(!StringUtils.isNullOrEmpty(parecer.getTexto()) ? parecer.getTexto() : getString(R.string.empty_texto_parecer));

        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (mOnParecerListener != null) {
            switch (item.getItemId()) {
                case R.id.action_remover:
                    mOnParecerListener.onDeletar(getParecer());
                    break;
                case R.id.action_editar:
                    mOnParecerListener.onEditar(getParecer());
                    break;
            }
        }
        // The result from super is returned even when the action was handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setDocumentos(List<File> documentos) {
        // Null or empty hides the whole documents section, and the adapter keeps whatever it
        // showed before.
        if (documentos != null && !documentos.isEmpty()) {
            mExpandableDocumentos.setVisibility(View.VISIBLE);
            mAdapter.setList(documentos);
        } else {
            mExpandableDocumentos.setVisibility(View.GONE);
        }
    }

    /**
     * These MvpView callbacks do nothing here. A failed search only reaches the screen as
     * setDocumentos(null), which hides the section.
     */
    @Override
    public void showLoad(int message) {

    }

    @Override
    public void hideLoad() {

    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void showToast(int message) {

    }

    @Override
    public void showError(int title, int error) {

    }

    @Override
    public void showError(int title, String error) {

    }

    @Override
    public void showError(String title, String error) {

    }
}
