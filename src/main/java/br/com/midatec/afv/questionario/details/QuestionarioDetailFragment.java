/*
 * Fragment that shows the clients of one questionnaire as the view of QuestionarioDetailPresenter.
 * It reads the questionnaire from its arguments, creates the list and attaches the presenter when
 * its view is built, then asks the presenter to load once the activity exists. The presenter
 * answers with the client list, an empty placeholder or an error placeholder, and toggles a
 * progress bar while the task runs. A tapped client opens data entry through the host activity
 * unless that client already answered.
 */
package br.com.midatec.afv.questionario.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.questionario.digitacao.DigitacaoQuestionarioActivity;
import br.com.midatec.afv.questionario.model.ClienteQuestionario;
import br.com.midatec.afv.questionario.model.Questionario;
import br.com.midatec.util.GuaDialog;

import java.util.ArrayList;
import java.util.List;

public class QuestionarioDetailFragment extends Fragment implements ClienteQuestionarioAdapter.Listener, QuestionarioDetailView {

    /**
     * The activity also reads its intent extra with this key, so both share one name.
     */
    public static final String ARG_ITEM_ID = "item_id";
    private Questionario mItem;
    private RecyclerView mRecyclerView;
    private ClienteQuestionarioAdapter mAdapter;
    private ProgressBar mProgress;
    private View mPlaceholder;
    /**
     * Kept across view recreation and detached only in onDestroy.
     */
    private QuestionarioDetailPresenter mPresenter;


    private void bindViews(View rootView) {

        mRecyclerView =
                rootView.findViewById(R.id.clientes_list_cliente_questionario);

        mProgress = rootView.findViewById(R.id.quiz_detail_progressBar);

        mPlaceholder = rootView.findViewById(R.id.quiz_detail_placeholder_container);
    }

    private void bindRecyclerView() {

        mRecyclerView
                .setLayoutManager(new LinearLayoutManager(getContext(),
                        RecyclerView.VERTICAL, false));

        // Starts with an empty list; showClientes fills it later.
        mAdapter = new ClienteQuestionarioAdapter(getContext(), new ArrayList<ClienteQuestionario>(), this);
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Stores the questionnaire, possibly null, as a parcelable argument so it survives fragment
     * recreation.
     */
    public static QuestionarioDetailFragment newInstance(Questionario selecionado) {

        final Bundle args = new Bundle();
        args.putParcelable(QuestionarioDetailFragment.ARG_ITEM_ID, selecionado);
        final QuestionarioDetailFragment fragment = new QuestionarioDetailFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(ARG_ITEM_ID)) {
            mItem = getArguments().getParcelable(ARG_ITEM_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_questionario_detail, container, false);

        bindViews(rootView);
        bindRecyclerView();

        // Created only once, but attached to the fragment again each time a view is built.
        if (mPresenter == null) mPresenter = new QuestionarioDetailPresenter();

        mPresenter.attachView(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading here runs after onCreateView, so the presenter is attached and the views exist
        // when results arrive.
        mPresenter.buscarClientesQuestionario(mItem);
    }

    @Override
    public void onClick(final ClienteQuestionario clienteQuestionario) {

        // A client with a questionnaire item has already answered, so only an alert is shown.
        if (clienteQuestionario.getItemQuestionario() != null) {
            GuaDialog.showAlertaOk(getActivity(), R.string.questionario_respondido, R.string.mensagem_questionario_respondido);
            return;
        }

        final Intent intent =
                new Intent(getActivity(), DigitacaoQuestionarioActivity.class);
        intent.putExtra("extra_cliente", clienteQuestionario);
        intent.putExtra("extra_quiz", mItem);

        Activity activity = getActivity();

        if (activity != null) {
            // Started on the activity, not the fragment, with the same code as
            // REQUEST_QUESTIONARIO, so QuestionarioDetailActivity gets the result and reloads this
            // list.
            activity.startActivityForResult(intent, 123);
        }
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void showClientes(List<ClienteQuestionario> clientes) {

        // Hides any placeholder left from an earlier empty or failed load before showing the list.
        mPlaceholder.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);

        mAdapter.setList(clientes);

        // Scrolling is skipped for an empty list, since there is no position 0.
        if (mAdapter.getItemCount() > 0) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void showPlaceHolderEmpty() {
        final String stringEmpty = getString(R.string.questionario_sem_resultados_clientes);
        showPlaceholder(stringEmpty);
    }

    /**
     * The message goes into a child PlaceHolderFragment that replaces any earlier one in the same
     * container.
     */
    private void showPlaceholder(String stringEmpty) {
        mPlaceholder.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);

        final PlaceHolderFragment placeHolderFragment =
                PlaceHolderFragment.newInstance(stringEmpty);

        final FragmentManager fragmentManager =
                getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.quiz_detail_placeholder_container,
                placeHolderFragment).commit();
    }

    /**
     * The presenter uses this manager to host its task and the placeholder goes into it too, tying
     * both to this fragment's lifetime rather than the activity's.
     */
    @Override
    public FragmentManager getSupportFragmentManager() {
        return getChildFragmentManager();
    }

    /**
     * The three showError overloads do nothing here; errors from the task reach the screen only
     * through showPlaceHolderError.
     */
    @Override
    public void showError(int codeError, int codeMsg) {
    }

    @Override
    public void showError(int codeError, String codeMsg) {
    }

    @Override
    public void showError(String cliente, String cpfcnpj) {
    }

    @Override
    public void showToast(String message) {
        if (getContext() != null)
        GuaDialog.showToast(getContext(), message);
    }

    /**
     * The message id is not shown; only the progress bar becomes visible.
     */
    @Override
    public void showLoad(int message) {
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoad() {
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void showToast(int message) {
        if (getContext() != null)
        GuaDialog.showToast(getContext(), message);
    }

    /**
     * Shown when the task reports an error, through the same placeholder path as an empty result.
     */
    @Override
    public void showPlaceHolderError() {
        final String stringEmpty = getString(R.string.failed_to_load);
        showPlaceholder(stringEmpty);
    }
}
