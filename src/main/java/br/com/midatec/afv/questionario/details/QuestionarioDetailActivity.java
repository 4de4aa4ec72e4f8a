/*
 * Screen that shows one questionnaire's clients and lets the user start answering it for a client.
 * It reads the questionnaire from the intent and hosts QuestionarioDetailFragment, which loads the
 * list. The FAB opens the client list in selection mode; the chosen client comes back in
 * onActivityResult and, if it has not answered yet, DigitacaoQuestionarioActivity is opened. When
 * data entry returns RESULT_OK the fragment is replaced by a new one, so the list is fetched again
 * with the new answer.
 */
package br.com.midatec.afv.questionario.details;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.ClienteListActivity;
import br.com.midatec.afv.cliente.ModeListCliente;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.questionario.digitacao.DigitacaoQuestionarioActivity;
import br.com.midatec.afv.questionario.model.Questionario;
import br.com.midatec.afv.questionario.rep.ItemQuizRep;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.GuaDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class QuestionarioDetailActivity extends BaseAppCompactActivity implements View.OnClickListener {

    /**
     * REQUEST_QUESTIONARIO must stay 123: the fragment starts data entry through this activity
     * with the literal 123, so the result arrives here.
     */
    private static final int REQUEST_CLIENTE = 122;
    private static final int REQUEST_QUESTIONARIO = 123;
    private static final String QUESTIONAIO_TAG = "questionaio_tag";
    private Questionario mQuestionarioSelecionado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionario_detail);

        bindToolbar();
        bindFabAdiciona();

        // The questionnaire comes in under the fragment's argument key; it can be null, and the
        // fragment then shows its empty placeholder.
        mQuestionarioSelecionado =
                getIntent().getParcelableExtra(QuestionarioDetailFragment.ARG_ITEM_ID);

        if (mQuestionarioSelecionado != null) {
            setTitle(mQuestionarioSelecionado.getId());
        }
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            final QuestionarioDetailFragment fragment =
                    QuestionarioDetailFragment.newInstance(mQuestionarioSelecionado);
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction tx = fragmentManager.beginTransaction();
            tx.add(R.id.questionario_detail_container, fragment, QUESTIONAIO_TAG).commit();
        }
    }

    private void bindFabAdiciona() {
        final FloatingActionButton floatingActionButton =
                findViewById(R.id.btn_adicionar_questionario_fab);
        floatingActionButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a non-null result is handled; the result code is not checked, so any returned
        // intent holding a client goes on to the answered check.
        if (requestCode == REQUEST_CLIENTE && data != null) {
            final Cliente c = data.getParcelableExtra("cliente_result");
            if (c != null) {
                // A client that already answered this questionnaire gets an alert instead of a
                // second data entry.
                if (ItemQuizRep.getInstance().isQuestionarioRepsondido(mQuestionarioSelecionado, c)) {
                    GuaDialog.showAlertaOk(this, R.string.questionario_respondido, R.string.mensagem_questionario_respondido);
                    return;
                }
                final Intent intent =
                        new Intent(QuestionarioDetailActivity.this, DigitacaoQuestionarioActivity.class);
                intent.putExtra("extra_cliente", c);
                intent.putExtra("extra_quiz", mQuestionarioSelecionado);
                startActivityForResult(intent, REQUEST_QUESTIONARIO);
            }
        } else if (requestCode == REQUEST_QUESTIONARIO && resultCode == RESULT_OK) {

            // Replacing with a new instance, under the same tag, makes the fragment run a fresh
            // search and show the new answer.
            final QuestionarioDetailFragment fragment =
                    QuestionarioDetailFragment.newInstance(mQuestionarioSelecionado);
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction tx = fragmentManager.beginTransaction();
            tx.replace(R.id.questionario_detail_container, fragment, QUESTIONAIO_TAG).commit();
        }
    }

    @Override
    public void onClick(View v) {
        final Intent i =
                new Intent(QuestionarioDetailActivity.this, ClienteListActivity.class);
        // Selection mode makes the client list return a choice under "cliente_result" instead of
        // just browsing.
        i.putExtra("extra_select_mode", (Parcelable) ModeListCliente.SELECAO);
        startActivityForResult(i, REQUEST_CLIENTE);
    }
}
