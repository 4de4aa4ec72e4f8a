/*
 * Shows and edits the header fields of a multi-store order: transportadora, data base fat,
 * observacao, observacao interna and a list of typed observacoes. It reuses the shared order info
 * layout and hides its rca, gerente, supervisor and payment-condition views. User actions go to
 * the presenter from getPresenter(): a tap on the transportadora field asks it for a
 * transportadora, a tap on the date field opens a date dialog whose pick is forwarded, and spinner
 * selections forward the chosen Transportadora. The presenter pushes values back through the set
 * and showError methods and reads them through the provide methods. Views are bound in
 * onCreateView and the presenter is only initialised in onViewCreated, so the setters can rely on
 * their fields.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Observacao;
import br.com.midatec.afv.dados.Transportadora;
import br.com.midatec.afv.pedido.observacao.ObservacaoAdapter;
import br.com.midatec.util.GuaDialog;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the view for the info presenter and also as its own click and item-selection listener;
 * both listener roles react only to the view ids they switch on.
 */
public class PedidoMultilojaInfoFragment extends PedidoMultilojaFragment implements PedidoMultilojaInfoInterface,
        AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * inputTextTransportadora is the layout that shows error messages, while inputTransportadora
     * below is its inner EditText that holds the text and receives taps.
     */
    private TextInputLayout inputDataBaseFat, inputTextTransportadora;
    private EditText inputTransportadora;
    private TextInputLayout inputObservacaoInterna;
    private TextInputLayout inputObservacao;
    private RecyclerView mRecyclerObservacoes;
    private ObservacaoAdapter mObservacaoAdapter;

    /**
     * Clears the layout's error once its text becomes empty, for instance after the clear-text end
     * icon is pressed, and turns that icon on. A missing EditText counts as empty, but no watcher
     * is attached when the layout or its EditText is null. In onCreateView only the data base fat
     * field gets this.
     */
    private void addButtonClearField(final TextInputLayout textInputLayout) {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textInputLayout != null && (textInputLayout.getEditText() == null
                        || textInputLayout.getEditText().getText().toString().isEmpty())) {
                    textInputLayout.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        if (textInputLayout != null && textInputLayout.getEditText() != null) {
            textInputLayout.getEditText().addTextChangedListener(textWatcher);
            textInputLayout.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT);
        }
    }

    public static PedidoMultilojaInfoFragment newInstance() {
        return new PedidoMultilojaInfoFragment();
    }

    /**
     * Last scroll offset seen by the scroll listener in onCreateView, used to tell scrolling down
     * from scrolling up.
     */
    private int viewScrolled = 0;

    /**
     * Does nothing while the fragment is detached and has no context.
     */
    private void showDialogDate(GuaDialog.DialogDateSelectListener listener) {
        if (getContext() != null) {
            GuaDialog.showDialogDate(getContext(), listener);
        }
    }

    /**
     * GONE removes the field from the layout rather than only hiding it.
     */
    @Override
    public void enableObservacao(boolean show) {
        this.inputObservacao.setVisibility(show ? View.VISIBLE : View.GONE);

    }

    /**
     * The recycler's visibility also gates provideObservacoes, which returns null when it is GONE,
     * and setObservacoes, which only fills it when VISIBLE, so this must run before the list is
     * pushed.
     */
    @Override
    public void enableObservacaoPorTipo(boolean show) {
        this.mRecyclerObservacoes.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the order unchanged, adding nothing to it from this screen.
     */
    @Override
    protected PedidoMultiloja onSave(PedidoMultiloja pedidoMultiloja) {
        return pedidoMultiloja;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_transportadora:
                getPresenter().requestTranportadora();
                break;
            // Clears any earlier date error before the dialog opens; the picked Calendar goes to
            // the presenter, which decides what to show or reject.
            case R.id.edit_data_base_fat:
                this.inputDataBaseFat.setError(null);
                showDialogDate(new GuaDialog.DialogDateSelectListener() {
                    @Override
                    public void onDateSelected(Calendar calendar) {
                        getPresenter().onSelectDataBaseFat(calendar);
                    }
                });
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Blocks of the shared layout that this screen does not use are hidden right after
        // inflating.
        View view = inflater.inflate(R.layout.fragment_pedido_info, container, false);

        view.findViewById(R.id.linear_rca).setVisibility(View.GONE);
        view.findViewById(R.id.linear_gerente).setVisibility(View.GONE);
        view.findViewById(R.id.linear_supervisor).setVisibility(View.GONE);
        view.findViewById(R.id.spin_condicao_pag).setVisibility(View.GONE);

        this.inputTextTransportadora = view.findViewById(R.id.et_transportadora);
        this.inputDataBaseFat = view.findViewById(R.id.et_data_base_fat);
        this.inputObservacaoInterna = view.findViewById(R.id.et_observacao_interna);
        this.inputObservacao = view.findViewById(R.id.et_observacao);
        // Taps on this EditText go to onClick, which asks the presenter for a transportadora; if
        // the layout has no EditText, taps are simply not handled.
        this.inputTransportadora = inputTextTransportadora.getEditText();
        if (this.inputTransportadora != null) {
            this.inputTransportadora.setOnClickListener(this);
        }
        if (this.inputDataBaseFat != null && this.inputDataBaseFat.getEditText() != null) {
            this.inputDataBaseFat.getEditText().setOnClickListener(this);
        }
        addButtonClearField(inputDataBaseFat);

        mRecyclerObservacoes = view.findViewById(R.id.rv_observacoes);
        // The adapter starts empty; setObservacoes fills it later.
        mObservacaoAdapter = new ObservacaoAdapter(getContext(), new ArrayList<Observacao>());
        mRecyclerObservacoes.setHasFixedSize(false);
        // Nested scrolling is off so the list scrolls together with the surrounding
        // NestedScrollView instead of on its own.
        mRecyclerObservacoes.setNestedScrollingEnabled(false);
        mRecyclerObservacoes.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerObservacoes.setAdapter(mObservacaoAdapter);

        final NestedScrollView scrollView = (NestedScrollView) view.findViewById(R.id.nestedscrollview);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Compares the current offset with the stored one: moving from 100 to 150 stores
                // 150 and hides the FAB, moving back to 80 stores 80 and shows it. Equal offsets
                // change nothing, and because the first branch updates viewScrolled, at most one
                // branch acts per event.
                if (viewScrolled < scrollView.getScrollY()) {
                    viewScrolled = scrollView.getScrollY();
                    if (getActivity() instanceof PedidoMultilojaActivity) {
                        ((PedidoMultilojaActivity) getActivity()).hideFab();
                    }
                }
                if (viewScrolled > scrollView.getScrollY()) {
                    viewScrolled = scrollView.getScrollY();
                    if (getActivity() instanceof PedidoMultilojaActivity) {
                        ((PedidoMultilojaActivity) getActivity()).showFab();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Forwards the selection of the AdapterView with id transportadora to the presenter; any other
     * AdapterView is ignored.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.transportadora:
                getPresenter().onSelectTransportadora((Transportadora) parent.getSelectedItem());
                break;
        }
    }

    /**
     * Sends null so the presenter learns that no transportadora is selected.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        switch (parent.getId()) {
            case R.id.transportadora:
                getPresenter().onSelectTransportadora(null);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getPresenter().inicializa();
    }

    /**
     * Returns an empty string, not null, when the layout has no EditText; provideObservacaoInterna
     * returns null in the same case.
     */
    @Override
    public String provideDataBaseFat() {
        return this.inputDataBaseFat.getEditText() != null ?
                this.inputDataBaseFat.getEditText().getText().toString() : "";
    }

    @Override
    public String provideObservacao() {
        return this.inputObservacao.getEditText().getText().toString();
    }

    @Override
    public String provideObservacaoInterna() {
        return this.inputObservacaoInterna.getEditText() != null ?
                this.inputObservacaoInterna.getEditText().getText().toString() : null;
    }

    /**
     * Returns null when the adapter is missing or the typed list is GONE, so a hidden list is not
     * read; an INVISIBLE list is still read.
     */
    @Override
    public List<Observacao> provideObservacoes() {
        return mObservacaoAdapter != null && mRecyclerObservacoes.getVisibility() != View.GONE
                ? mObservacaoAdapter.getObservacoes() : null;
    }

    @Override
    public void setDataBaseFat(String dataBaseFat) {
        if (this.inputDataBaseFat.getEditText() != null) {
            this.inputDataBaseFat.getEditText().setText(dataBaseFat);
        }
    }

    @Override
    public void setObservacao(String observacao) {
        this.inputObservacao.getEditText().setText(observacao);
    }

    @Override
    public void setObservacaoInterna(String observacaoInterna) {
        if (this.inputObservacaoInterna.getEditText() != null) {
            this.inputObservacaoInterna.getEditText().setText(observacaoInterna);
        }
    }

    /**
     * Only fills the list while it is VISIBLE. A null or empty input becomes a single blank
     * Observacao built with 1 as first argument, so one empty row appears; otherwise the entries
     * are copied into a new list before it is handed to the adapter.
     */
    @Override
    public void setObservacoes(List<Observacao> observacoes) {
        if (mRecyclerObservacoes.getVisibility() == View.VISIBLE) {
            List<Observacao> listObservacao = new ArrayList<>();
            if (observacoes == null || observacoes.isEmpty()) {
                listObservacao.add(new Observacao(1, null, null, null, null));
            } else {
                listObservacao.clear();
                listObservacao.addAll(observacoes);
            }
            mObservacaoAdapter.setList(listObservacao);
        }
    }

    /**
     * A null transportadora, or one whose toString is empty, clears the text but leaves any error
     * shown; only a non-empty text clears the error.
     */
    @Override
    public void setTranportadora(Transportadora transportadora) {
        String textoTransportadora = transportadora != null
                ? transportadora.toString() : null;
        if (textoTransportadora != null && !textoTransportadora.isEmpty()) {
            this.inputTextTransportadora.setError(null);
            this.inputTransportadora.setText(textoTransportadora);
        } else {
            this.inputTransportadora.setText("");
        }
    }

    /**
     * Errors are set on the TextInputLayout; the date error is cleared again by the next tap on
     * the date field or by emptying it.
     */
    @Override
    public void showErrorDataBaseFatUltrapassada() {
        this.inputDataBaseFat.setError(getString(R.string.msg_data_fat_ultrapassada));
    }

    @Override
    public void showErrorTransportadora() {
        this.inputTextTransportadora.setError(getString(R.string.selecione_um_transportadora));
    }

    @Override
    public void showPedido(Transportadora transportadora) {
    }
}
