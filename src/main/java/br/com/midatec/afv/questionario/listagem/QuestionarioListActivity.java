/*
 * Screen that lists questionnaires and shows the chosen one's details, either beside the list when
 * the layout has a detail container (two-pane) or in a separate activity. onCreate binds views,
 * detects the pane mode and attaches the presenter. onPostCreate then asks the presenter to load,
 * and the presenter calls back into the show and hide methods here. The list and a placeholder
 * container swap visibility depending on whether data, an empty result or an error arrived. The
 * presenter is detached in onDestroy so pending tasks are cleared while the view still exists.
 */
package br.com.midatec.afv.questionario.listagem;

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
import br.com.midatec.afv.customerx.CustomerXTrackable;
import br.com.midatec.afv.customerx.IdentifierTracker;
import br.com.midatec.afv.questionario.details.QuestionarioDetailActivity;
import br.com.midatec.afv.questionario.details.QuestionarioDetailFragment;
import br.com.midatec.afv.questionario.model.Questionario;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.GuaDialog;

import java.util.ArrayList;
import java.util.List;

public class QuestionarioListActivity extends BaseAppCompactActivity implements CustomerXTrackable,
                                QuestionarioAdapter.OnQuestionarioListener,
        QuestionarioListView {

    /**
     * Request code checked in onActivityResult to redisplay the selected questionnaire.
     */
    public static final int REQUEST_QUESTIONARIO = 123;
    private static final String QUESTIONAIO_TAG = "questionaio_tag";

    private boolean mTwoPane;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgress;
    private QuestionarioAdapter mAdapter;
    private QuestionarioListPresenter mPresenter;
    /**
     * Last item reported by the adapter, kept so onActivityResult can rebuild its detail fragment.
     */
    private Questionario mQuestionarioSelecionado;

    @Override
    public IdentifierTracker getIdentifier() {
        return IdentifierTracker.QUIZ;
    }

    private void bindRecyclerView(){
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL,
                false)
        );
        // Starts with an empty list that showQuestionarios fills once loading succeeds; the pane
        // mode is passed here, so mTwoPane must already be set.
        mAdapter = new QuestionarioAdapter(getContext(), new ArrayList<Questionario>(), mTwoPane, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindViews(){
        mRecyclerView = findViewById(R.id.questionario_list);
        mProgress = (ProgressBar) findViewById(R.id.load_progress_bar);
    }

    private void showDetailPlaceholder(){
        // Only the two-pane layout contains the detail container, so single-pane screens skip
        // this.
        if (findViewById(R.id.questionario_detail_container) != null) {
            Fragment f = PlaceHolderFragment.newInstance(R.string.title_selecione_quiz);
            getSupportFragmentManager().beginTransaction()
                            .replace(R.id.questionario_detail_container, f)
                            .commit();
        }
    }

    private void showPlaceholder(String mensagem){
        // Swaps the list out for the placeholder; showQuestionarios does the reverse.
        findViewById(R.id.list_literal_container).setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        Fragment f = PlaceHolderFragment.newInstance(mensagem);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.list_literal_container, f)
                .commit();
    }

    @Override
    public void hideLoad() {
        mProgress.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return for REQUEST_QUESTIONARIO refreshes the detail pane, using the
        // same tag as onItemSelected.
        if(requestCode == REQUEST_QUESTIONARIO && resultCode == RESULT_OK){
            Fragment f = QuestionarioDetailFragment.newInstance(mQuestionarioSelecionado);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.questionario_detail_container, f, QUESTIONAIO_TAG)
                    .commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionario_list);

        bindToolbar();
        bindViews();

        // Two-pane mode is inferred from the inflated layout having the detail container; this
        // must happen before bindRecyclerView, which passes mTwoPane to the adapter.
        if (findViewById(R.id.questionario_detail_container) != null) {
            mTwoPane = true;
            showDetailPlaceholder();
        }

        bindRecyclerView();

        if(mPresenter == null){
            mPresenter = new QuestionarioListPresenter();
        }
        mPresenter.attachView(this);

    }

    @Override
    protected void onDestroy() {
        // Detaching before super lets the presenter clear its tasks through this activity's
        // fragment manager.
        if(mPresenter != null){
            mPresenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void onItemSelected(Questionario item) {
        mQuestionarioSelecionado = item;
        // A null selection resets the detail pane to the prompt placeholder.
        if(mQuestionarioSelecionado == null){
            showDetailPlaceholder();
            return;
        }

        // Two-pane replaces the detail fragment in place; otherwise a detail activity is started
        // with the item in the "item_id" extra.
        if(mTwoPane){

            Fragment f = QuestionarioDetailFragment.newInstance(mQuestionarioSelecionado);
            getSupportFragmentManager().beginTransaction()
                                .replace(R.id.questionario_detail_container, f, QUESTIONAIO_TAG)
                                .commit();
        }else {
            Intent intent = new Intent(this, QuestionarioDetailActivity.class);
            intent.putExtra("item_id", mQuestionarioSelecionado);

            startActivity(intent);
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Loading starts here rather than in onCreate, after the presenter has been attached.
        mPresenter.buscaQuestionarios();
    }

    @Override
    public void showError(int titulo, int mensagem) {

    }

    @Override
    public void showError(int titulo, String mensagem) {

    }

    @Override
    public void showError(String titulo, String mensagem) {

    }

    @Override
    public void showLoad(int mensagem) {
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPlaceHolderEmpty() {
        showPlaceholder(getString(R.string.list_empty_questionario));
    }

    @Override
    public void showPlaceHolderError() {
        showPlaceholder(getString(R.string.teste));
    }

    @Override
    public void showQuestionarios(List<Questionario> lista) {
        findViewById(R.id.list_literal_container).setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mAdapter.setList(lista);
        // Scrolls back to the top only when there are rows to scroll to.
        if(mAdapter.getItemCount() > 0){
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void showToast(int messagem) {
        GuaDialog.showToast(getContext(), messagem);
    }

    @Override
    public void showToast(String messagem) {
        GuaDialog.showToast(getContext(), messagem);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
