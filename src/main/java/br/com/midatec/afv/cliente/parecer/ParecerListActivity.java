/*
 * Shows the pareceres of the Cliente passed in the start intent, either as a single list or, when
 * the layout has fl_detail_container, as a list with a details pane. onCreate binds views, sets
 * the two-pane flag and attaches a ParecerListPresenter. onPostCreate builds the ParecerAdapter
 * with that flag and asks the presenter to load, and the presenter answers through ParecerListView
 * with progress, the list or a placeholder. Row actions arrive from the adapter through
 * OnParecerAction, and edit or delete requests from the details fragment arrive through
 * OnParecerListener. Results from the add, edit and details screens return in onActivityResult.
 */
package br.com.midatec.afv.cliente.parecer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.cliente.parecer.cadastro.CadastroParecerActivity;
import br.com.midatec.afv.cliente.parecer.details.DetailsParecerActivity;
import br.com.midatec.afv.cliente.parecer.details.DetailsParecerFragment;
import br.com.midatec.afv.cliente.parecer.details.OnParecerListener;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Parecer;
import br.com.midatec.afv.persistence.ParecerRep;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class ParecerListActivity extends BaseAppCompactActivity implements View.OnClickListener,
        ParecerAdapter.OnParecerAction, ParecerListView, OnParecerListener {

    /**
     * The single key that both start and getCliente use for the Cliente extra.
     */
    private static final String EXTRA_CLIENTE = "extra_cliente";
    /**
     * onActivityResult does not tell the add and edit codes apart; both results go through the
     * same RESULT_OK branch.
     */
    private static final int REQUEST_CODE_ADICIONAR_PARECER = 1001;
    private static final int REQUEST_CODE_EDITAR_PARECER = 1000;

    private RecyclerView mListaParecer;
    private ParecerAdapter mAdapter;
    private View mPlaceHolderView;
    private FloatingActionButton mFabAdd;
    private boolean mTwoPane;
    private ParecerListPresenter mPresenter;
    private ProgressBar progressBar;

    private void bindViews() {

        mPlaceHolderView = findViewById(R.id.placeholder_no_data);
        mListaParecer = (RecyclerView) findViewById(R.id.recycler_view_parecer);
        mFabAdd = (FloatingActionButton) findViewById(R.id.fab_add);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        mFabAdd.setOnClickListener(this);
    }

    private void removeFragmentDetails() {
        // Looks the details fragment up by the tag that onClick gives it when it is added.
        Fragment detailsParecerFragment = getSupportFragmentManager()
                .findFragmentByTag(DetailsParecerFragment.TAG);
        if (null != detailsParecerFragment) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(detailsParecerFragment)
                    .commit();

            // Refreshes the options menu so that menu items contributed by the removed fragment go
            // away.
            invalidateOptionsMenu();
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Mostra um placeholder de não selecionado do lado.
     */
    private void showDetailPlaceholder() {
        // Does nothing in single-pane layouts, which have no detail container.
        if (findViewById(R.id.fl_detail_container) != null) {
            PlaceHolderFragment placeHolderFragment = PlaceHolderFragment.newInstance(R.string.no_parecer_selected);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_detail_container, placeHolderFragment)
                    .commit();
        }
    }

    /**
     * Puts the message fragment into the placeholder container and hides the list; showPareceres
     * reverses this.
     */
    private void showPlaceHolder(int messageId) {

        mPlaceHolderView.setVisibility(View.VISIBLE);
        PlaceHolderFragment placeHolderFragment = PlaceHolderFragment.newInstance(messageId);
        getSupportFragmentManager().beginTransaction().replace(mPlaceHolderView.getId(), placeHolderFragment)
                .commit();

        mListaParecer.setVisibility(View.GONE);
    }

    public static void start(Context context, Cliente cliente) {
        Intent starter = new Intent(context, ParecerListActivity.class);
        starter.putExtra(EXTRA_CLIENTE, cliente);
        context.startActivity(starter);
    }

    @Override
    public void clearSelected() {
        removeFragmentDetails();
        showDetailPlaceholder();
    }

    public Cliente getCliente() {
        // Reads the extra again on each call; it is null when the activity was started without a
        // Cliente.
        return (Cliente) getIntent().getParcelableExtra(EXTRA_CLIENTE);
    }

    @Override
    public void hideLoad() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a details screen updates or deletes a parecer, the whole list is reloaded from
        // storage instead of being patched.
        if (requestCode == DetailsParecerActivity.REQUEST_CODE_DETAILS_PARECER
                && (resultCode == DetailsParecerActivity.RESULT_UPDATED
                || resultCode == DetailsParecerActivity.RESULT_DELETED)) {
            mPresenter.buscaPareceres(getCliente());
            return;
        }

        if (resultCode == RESULT_OK && null != data) {

            // The add and edit screens return the saved parecer under this key; without it nothing
            // changes.
            final Parecer parecerSelected = data.getParcelableExtra("result_parecer");

            if (parecerSelected == null) {
                return;
            }

            // When the list was empty the placeholder is showing, so the list has to be made
            // visible before the first item is inserted.
            if (mAdapter.getItemCount() == 0) {
                mPlaceHolderView.setVisibility(View.GONE);
                mListaParecer.setVisibility(View.VISIBLE);
            }
            mAdapter.replace(parecerSelected);
        }
    }

    @Override
    public void showError(int messageTitle, int messageContent) {

    }

    @Override
    public void showLoad(int messageId) {

        // The list becomes visible again only through showPareceres or a returned result; hideLoad
        // only hides the progress bar.
        this.progressBar.setVisibility(View.VISIBLE);
        mListaParecer.setVisibility(View.GONE);
    }

    @Override
    public void showPareceres(List<Parecer> pareceres) {
        mAdapter.setPareceres(pareceres);

        mPlaceHolderView.setVisibility(View.GONE);
        mListaParecer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPlaceHolderEmpty() {
        showPlaceHolder(R.string.placeholder_parecer_empty);
    }

    @Override
    public void showPlaceHolderError() {
        showPlaceHolder(R.string.placeholder_parecer_error);
    }

    @Override
    public void showToast(int messageId) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onClick(View view) {

        // Without a Cliente there is nothing to attach a new parecer to, so the button does
        // nothing.
        if (getCliente() == null) {
            return;
        }

        CadastroParecerActivity.start(this, getCliente(), REQUEST_CODE_ADICIONAR_PARECER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parecer_list);

        bindViews();
        bindToolbar();

        String clienteNome = "";
        if (getCliente() != null) {
            // Natural persons are titled by razão social, and other clients by nome fantasia.
            clienteNome = getCliente().isPessoaFisica() ?
                    getCliente().getRazaoSocial() : getCliente().getNomeFantasia();
        }

        if (Utils.isTablet(this)) {
            setTitle(getString(R.string.text_view_parceres_title, clienteNome));
        } else {
            setTitle(R.string.text_view_parceres_label);
        }

        // Two-pane mode is decided by the layout alone: the flag is set only if this layout has
        // the detail container.
        if (findViewById(R.id.fl_detail_container) != null) {
            mTwoPane = true;

            showDetailPlaceholder();
        } else {
            // In single-pane layouts, any details fragment the FragmentManager may have restored
            // from a previous layout is removed.
            removeFragmentDetails();
        }

        mPresenter = new ParecerListPresenter();
        // The presenter must be attached here, before onPostCreate triggers the first load that
        // uses the view.
        mPresenter.attachView(this);
    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void showError(String title, String message) {

    }

    @Override
    public void showError(int title, String message) {

    }

    @Override
    public void onEditar(Parecer parecer, int pos) {
        // Re-reads the parecer from the repository by its codigo, so the edit screen gets the
        // stored version rather than the row's object.
        final Parecer parecerSelected = ParecerRep.getInstance().getById(parecer.getCodigo());

        CadastroParecerActivity.start(this, parecerSelected, REQUEST_CODE_EDITAR_PARECER);
    }

    @Override
    public void onDeletar(Parecer parecer, int pos) {
        // The parecer is deleted from storage first. adapter.remove may then clear the details
        // pane or reopen the shifted selection.
        ParecerRep.getInstance().delete(parecer);
        mAdapter.remove(parecer);

        if (mAdapter.getItemCount() == 0) {
            showPlaceHolderEmpty();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The adapter is built here, after onCreate has set mTwoPane, because its two-pane flag
        // cannot change later.
        mAdapter = new ParecerAdapter(new ArrayList<>(), this, mTwoPane);
        mListaParecer.setLayoutManager(new LinearLayoutManager(this));
        mListaParecer.setAdapter(mAdapter);

        mPresenter.buscaPareceres(getCliente());
    }

    @Override
    public void onClick(Parecer parecer) {

        // In two-pane mode the details replace the pane's contents under
        // DetailsParecerFragment.TAG; otherwise a separate screen opens.
        if (mTwoPane) {

            DetailsParecerFragment detailsParecerFragment = DetailsParecerFragment.newInstance(parecer);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_detail_container, detailsParecerFragment, DetailsParecerFragment.TAG)
                    .commit();

        } else {
            DetailsParecerActivity.start(this, parecer);
        }
    }

    @Override
    public void onEditar(Parecer parecer) {
        // The details fragment has no row position, so -1 is passed; the position-taking overloads
        // here do not use it.
        onEditar(parecer, -1);
    }

    @Override
    public void onDeletar(Parecer parecer) {
        onDeletar(parecer, -1);
    }
}
