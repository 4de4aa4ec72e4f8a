/*
 * An activity shown as a dialog, 70% of the screen width, that lists the current order's
 * observations and lets the user add one. The user picks a type in the spinner, types the text and
 * taps the icon on the right edge of the text field. The order comes from injection, through the
 * single-store component if it exists and the multi-store component otherwise. Its observation
 * list is edited in place, so additions stay on the order once the activity closes. The cancel and
 * save buttons only close the screen; saving happens solely through the field's icon.
 */
package br.com.midatec.afv.pedido;

import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Observacao;
import br.com.midatec.afv.dados.TipoObservacao;
import br.com.midatec.afv.pedido.observacao.ObservacaoAdapter;
import br.com.midatec.afv.persistence.TipoObservacaoRep;
import br.com.midatec.guaranilib.view.MaterialSpinner;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.StringUtils;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import javax.inject.Inject;

public class ObservacoesActivity extends AppCompatActivity implements View.OnClickListener {

    private ObservacaoAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private MaterialSpinner<TipoObservacao> spinnerTipoObservacao;
    private TextInputLayout inputObservacao;
    private boolean isEnviado;
    private boolean mExportaObservacao;

    /**
     * Filled during onCreate, before any of the code that reads the order's observations.
     */
    @Inject
    BasePedido mPedido;

    /**
     * When set, the next save replaces this entry and keeps its id instead of adding a new one.
     */
    private Observacao observacaoSelecionada;
    public static final String TAG = "OBSERVACOES_DIALOG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_observacao);

        // Injection must run before the adapter reads mPedido.getObservacoes below. The
        // single-store component wins if both could exist.
        if (GuaApp.getInstance().getPedidoComponent() != null) {
            GuaApp.getInstance().getPedidoComponent().inject(this);
        } else {
            GuaApp.getInstance().getPedidoMultilojaComponent().inject(this);
        }

        // Dialog width example: a 1080 px wide display gives 70 * 1080 = 75600, divided by 100
        // gives 756 px.
        WindowManager wm = getWindow().getWindowManager();
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();

        // the dialog takes 70% of the screen width
        double widthDialog = 70 * width;
        widthDialog /= 100;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) widthDialog;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        mRecyclerView = (RecyclerView) findViewById(R.id.list_item);

        spinnerTipoObservacao = (MaterialSpinner<TipoObservacao>) findViewById(R.id.spinner_tipos_observacoes);
        // The spinner offers every observation type returned by the repository.
        spinnerTipoObservacao.updateAdapter(TipoObservacaoRep.getInstance(this).getAll());

        inputObservacao = (TextInputLayout) findViewById(R.id.input_observacao);


        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter starts from the order's current list, which salvarObservacao later mutates
        // and passes back through setList.
        mAdapter = new ObservacaoAdapter(this, mPedido.getObservacoes());
        mRecyclerView.setAdapter(mAdapter);


        final EditText editObservacao = inputObservacao.getEditText();

        if (editObservacao != null) {
            editObservacao.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // getCompoundDrawables returns left, top, right and bottom, so index 2 is the
                    // right-hand icon.
                    final int DRAWABLE_RIGHT = 2;

                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        // Counts as a tap on the icon when the release is within the icon's width
                        // from the right edge. Example: field 600 px, icon 48 px wide, so x >= 552
                        // saves.
                        if(event.getX() >= (editObservacao.getWidth() - editObservacao.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            salvarObservacao();
                            // Returning false lets the EditText still handle the touch normally,
                            // for focus and cursor placement.
                            return false;
                        }
                    }
                    return false;
                }
            });
        }

        findViewById(R.id.button_cancelar).setOnClickListener(this);
        findViewById(R.id.button_salvar).setOnClickListener(this);

    }

    /**
     * Runs after a successful save so the next observation starts from empty text and the first
     * type.
     */
    private void limpaCampos() {
        inputObservacao.getEditText().setText("");
        spinnerTipoObservacao.setSelection(0);
    }


    private void salvarObservacao() {

        String msg = inputObservacao.getEditText().getText().toString();
        // Clears the previous error first, so a now-valid entry does not keep a stale message.
        inputObservacao.setError(null);

        // Empty text stops the save, and nothing is added to the order.
        if (StringUtils.isNullOrEmpty(msg)) {
            inputObservacao.setError(getString(R.string.toast_erro_observacao));
            return;
        }

        // A missing type also stops the save. Its message is shown on the text input, since this
        // screen shows errors only there.
        if (spinnerTipoObservacao.getSelectedItem() == null) {
            inputObservacao.setError(getString(R.string.msg_tipo_observacao_obrigatorio));
            return;
        }

        // The new observation takes its id from the order and carries the order's ERP number, the
        // chosen type and the text.
        Observacao observacao = new Observacao(mPedido.getIdObservacao(), mPedido.getNumeroPedidoERP(), spinnerTipoObservacao.getSelectedItem(), msg);

        // Creates the list on demand so the add below has somewhere to go.
        if (mPedido.getObservacoes() == null) {
            mPedido.setObservacoes(new ArrayList<>());
        }

        // Editing case: the new object takes the old id, the old entry is removed, and the
        // selection is cleared so the next save adds a new one.
        if (observacaoSelecionada != null) {
            observacao.setId(observacaoSelecionada.getId());
            mPedido.getObservacoes().remove(observacaoSelecionada);
            observacaoSelecionada = null;
        }
        GuaDialog.showToast(ObservacoesActivity.this, R.string.toast_sucesso_observacao);
        mPedido.getObservacoes().add(observacao);
        limpaCampos();
        // Hands the updated list to the adapter so the new entry appears.
        mAdapter.setList(mPedido.getObservacoes());

    }

    @Override
    public void onClick(View v) {
        // Both buttons only close the activity. Observations already added stay on mPedido,
        // because its list was changed directly.
        switch (v.getId()) {
            case R.id.button_salvar:
                finish();
                break;
            case R.id.button_cancelar:
                finish();

        }
    }
}
