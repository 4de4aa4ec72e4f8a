/*
 * Asks for a CPF or CNPJ and decides how a new client entry starts. The radio group picks the
 * document type and which text watcher validates the field, and the OK button is enabled only
 * while that watcher reports a fully valid value. On continue, the typed value is looked up in the
 * local repository. If the document belongs to another representative, the dialog just closes with
 * a message. A locally known client goes to the listener's showCliente. An unknown legal entity,
 * while online, is first fetched in the background by BuscaDadosClienteTask. Every other case goes
 * straight to goToActivity, which fills the new client and hands it to callActivity.
 */
package br.com.midatec.afv.cliente;

import br.com.midatec.afv.R;
import br.com.ellero.canarinho.watcher.evento.EventoDeValidacao;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.afv.persistence.ClienteRepresentantePrepostoRep;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.CNPJTextWatcher;
import br.com.midatec.util.CPFTextWatcher;
import br.com.midatec.util.CnpjAlfa;
import br.com.midatec.util.ValidadorCPF;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Fragmento de dialogo de escolha de tipo de cliente ex: CPF ou CNPJ
 */
public class DialogAdicionaCliente extends DialogFragment {

    /**
     * Bundle key for the checked radio id, written in onSaveInstanceState and read back in
     * onCreateDialog after recreation.
     */
    private static final String SAVE_GROUP_ID = "save_group_id";
    /**
     * Fragment tag used by show(FragmentManager).
     */
    private static final String TAG = DialogAdicionaCliente.class.getName();

    /**
     * This dialog's listener: the one given to newInstance, then the screen it is attached to
     * when that screen is a listener (the dialog outlives a rotation).
     */
    private OnAdicionaClienteListener mListener;

    private TextInputEditText editTextCgcCpf;
    private TextInputLayout textInputCgcCpf;
    private RadioGroup radioGroupPessoa;
    private AlertDialog mAddClienteDialog;
    private ProgressDialog mProgress;
    /**
     * Compared as typed text: this value skips the other-representative check, the
     * already-registered branch and the remote fetch, so it always leads to a new client built
     * from the typed text.
     */
    private static final String EXTERIOR = "00.000.000/0000-00";

    /**
     * Inicializa uma nova instância do dialogo.
     *
     * @return Nova instância do dialogo.
     */
    public static DialogAdicionaCliente newInstance(OnAdicionaClienteListener listener) {
        // Inicializa Fragmento
        Bundle args = new Bundle();

        DialogAdicionaCliente fragment = new DialogAdicionaCliente();
        fragment.setArguments(args);
        fragment.mListener = listener;

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is replaced only when the host implements the interface; otherwise the one
        // given to newInstance is kept.
        if(context instanceof OnAdicionaClienteListener) {
            mListener = (OnAdicionaClienteListener) context;
        }
    }

    private void onClickContinuar() {
        // The field text is used as typed, separators included, for the repository lookup and the
        // EXTERIOR comparisons; only callTask strips separators, and only for the remote fetch.
        final String cgcCpf = textInputCgcCpf.getEditText().getText().toString();
        int radioSelected = radioGroupPessoa.getCheckedRadioButtonId();
        // A null result is treated as no local client with this document.
        Cliente cliente = ClienteRep.getInstance(getContext()).getByParam(5, cgcCpf);

        // This check comes before every other branch and applies only to documents with no local
        // client. When it matches, the dialog closes without calling the listener.
        if(!cgcCpf.equals(EXTERIOR) && cliente == null
                && ClienteRepresentantePrepostoRep.getInstance().pertenceAOutroRepresentante(cgcCpf)) {
            Toast.makeText(getContext(), getString(R.string.menssagem_cliente_em_uso),
                    Toast.LENGTH_LONG).show();
            dismiss();
            return;
        }

        // The remote fetch is used only for a legal entity missing locally while the device is
        // online; an individual, or any lookup while offline, falls through to the later branches.
        if(radioSelected == R.id.radio_button_pjuridica
                && cliente == null && AndroidUtil.isOnline(getContext())) {
            callTask(cgcCpf, radioSelected);

        } else if(cliente != null && !cgcCpf.equals("00.000.000/0000-00")) {
            Toast.makeText(getContext(), getString(R.string.menssagem_cliente_ja_cadastrado),
                    Toast.LENGTH_LONG).show();
            mListener.showCliente(cliente.getCgccpf());
            dismiss();

        } else {
            Toast.makeText(getContext(), getString(R.string.menssagem_cliente_nao_encontrado),
                    Toast.LENGTH_LONG).show();
            Cliente clienteTemp = new Cliente();
            clienteTemp.setCgccpf(editTextCgcCpf.getText().toString());

            // Reached for: an unknown CPF, an unknown CNPJ while offline, or the EXTERIOR value.
            goToActivity(clienteTemp, radioSelected);
        }

    }

    private void goToActivity(Cliente cliente, int proxScreenTag) {
        // "J" only when the legal-entity radio is checked; any other id, including none checked,
        // gives "F".
        cliente.setPessoa(proxScreenTag == R.id.radio_button_pjuridica ? "J" : "F");
        // A fresh id and status "N" are set even on a client returned by the remote fetch,
        // overwriting whatever it held.
        cliente.setCodigoCliente(Cliente.generateId());
        cliente.setStatus("N");
        mListener.callActivity(cliente);
        // Closes the progress opened by the task's onBegin; does nothing when no progress is
        // showing.
        hideProgress();
        dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Opens the soft keyboard together with the dialog.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Impede que a tarefa seja destruida quando a atividade re inicia
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.cliente_dialog_fragment, null);

        builder.setPositiveButton(R.string.dialog_ok_button_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onClickContinuar();
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel_button_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogAdicionaCliente.this.dismiss();
            }
        });

        builder.setView(dialogView);

        radioGroupPessoa = dialogView.findViewById(R.id.radio_group_pessoa);
        textInputCgcCpf = dialogView.findViewById(R.id.input_cgccpf);
        editTextCgcCpf = dialogView.findViewById(R.id.edit_cgccpf);


        // The keyboard send action continues only if the text passes the CPF or the CNPJ
        // validator, whichever radio is checked. It returns true even when invalid, so the action
        // is consumed and nothing else happens.
        editTextCgcCpf.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEND) {
                    if (ValidadorCPF.getInstance().ehValido(v.getText().toString())
                            || CnpjAlfa.isValid(v.getText().toString())) {
                        onClickContinuar();
                    }
                    return true;
                }
                return false;
            }
        });

        // With this parameter set, the individual option cannot be chosen by the user.
        if(Param.getParam().isNaoPermiteCadPessoaFisica()) {
            dialogView.findViewById(R.id.radio_button_pfisica).setEnabled(false);
        }



        //interceptador para os campos de input
        final TextWatcher cpfTextWatcher = new CPFTextWatcher(new EventoDeValidacao() {
            // In both watchers, only totalmenteValido enables OK; invalid input shows an error in
            // the accent color, and partial input clears the error but keeps OK disabled.
            // mAddClienteDialog is assigned at the end of this method, before the dialog can
            // receive typing.
            @Override
            public void invalido(String valor, String valorLimpo) {
                textInputCgcCpf.setError(getString(R.string.erro_validacao_dados_adicicional_cpf));
                editTextCgcCpf.setTextColor(getResources().getColor(R.color.aplication_color_accent));
                mAddClienteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }

            @Override
            public void parcialmenteValido(String valorLimpo) {
                textInputCgcCpf.setError(null);
                editTextCgcCpf.setTextColor(getResources().getColor(R.color.colorBlack));
                mAddClienteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }

            @Override
            public void totalmenteValido(String valorLimpo) {
                textInputCgcCpf.setError(null);
                editTextCgcCpf.setTextColor(getResources().getColor(R.color.aplication_color_primary));
                mAddClienteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }
        });
        // Mirrors the CPF watcher, with the CNPJ error text.
        final TextWatcher cnpjTextWatcher = new CNPJTextWatcher(new EventoDeValidacao() {
            @Override
            public void invalido(String valor, String valorLimpo) {
                textInputCgcCpf.setError(getString(R.string.erro_validacao_dados_adicicional_cnpj));
                editTextCgcCpf.setTextColor(getResources().getColor(R.color.aplication_color_accent));
                mAddClienteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }

            @Override
            public void parcialmenteValido(String valorLimpo) {
                textInputCgcCpf.setError(null);
                editTextCgcCpf.setTextColor(getResources().getColor(R.color.colorBlack));
                mAddClienteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }

            @Override
            public void totalmenteValido(String valorLimpo) {
                textInputCgcCpf.setError(null);
                editTextCgcCpf.setTextColor(getResources().getColor(R.color.aplication_color_primary));
                mAddClienteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            }
        });

        // The field is cleared before the watchers are swapped, so the old watcher sees the empty
        // text. Removing before adding keeps a single watcher attached. The CNPJ mode accepts
        // uppercase text, while CPF is digits only.
        radioGroupPessoa.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(radioGroupPessoa.getCheckedRadioButtonId() == R.id.radio_button_pjuridica) {
                    textInputCgcCpf.setHint(getString(R.string.hint_adiciona_cliente_dialog_cpnj));
                    editTextCgcCpf.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                    editTextCgcCpf.setText("");
                    editTextCgcCpf.removeTextChangedListener(cpfTextWatcher);
                    editTextCgcCpf.addTextChangedListener(cnpjTextWatcher);
                } else if(radioGroupPessoa.getCheckedRadioButtonId() == R.id.radio_button_pfisica) {
                    textInputCgcCpf.setHint(getString(R.string.hint_adiciona_cliente_dialog_cpf));
                    editTextCgcCpf.setInputType(InputType.TYPE_CLASS_NUMBER);
                    editTextCgcCpf.setText("");
                    editTextCgcCpf.removeTextChangedListener(cnpjTextWatcher);
                    editTextCgcCpf.addTextChangedListener(cpfTextWatcher);
                }
            }
        });

        int groupId;
        // First creation takes the checked id from the inflated layout; after recreation the saved
        // id is used, defaulting to the legal-entity option.
        if(savedInstanceState == null) {
            groupId = radioGroupPessoa.getCheckedRadioButtonId();
        } else {
            groupId = savedInstanceState.getInt(SAVE_GROUP_ID, R.id.radio_button_pjuridica);
        }

        // Torna o campo cpf ou cnpj de acordo com estado do radio
        if(groupId == R.id.radio_button_pjuridica) {
            // The change listener does not fire for the starting state, so the matching input type
            // and watcher are attached here. If no radio is checked, no watcher is attached.
            editTextCgcCpf.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            editTextCgcCpf.removeTextChangedListener(cpfTextWatcher);
            editTextCgcCpf.addTextChangedListener(cnpjTextWatcher);
        } else if(groupId == R.id.radio_button_pfisica) {
            editTextCgcCpf.setInputType(InputType.TYPE_CLASS_NUMBER);
            editTextCgcCpf.removeTextChangedListener(cnpjTextWatcher);
            editTextCgcCpf.addTextChangedListener(cpfTextWatcher);
        }

        mAddClienteDialog = builder.create();
        // OK starts disabled each time the dialog is shown, so only a totalmenteValido callback
        // can enable it.
        mAddClienteDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                mAddClienteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            }
        });

        return mAddClienteDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVE_GROUP_ID, radioGroupPessoa.getCheckedRadioButtonId());
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    public interface OnAdicionaClienteListener {
        void callActivity(Cliente cliente);
        void showCliente(String cgccpf);
    }

    public void showProgress(String mensagem) {
        // Each call builds a new non-cancelable ProgressDialog, and hideProgress closes only the
        // latest one.
        mProgress = new ProgressDialog(getContext());
        mProgress.setCancelable(false);
        mProgress.setMessage(mensagem);
        mProgress.show();
    }

    public void hideProgress() {
        if(mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    private void callTask(final String cgcCpf, final int radioSelected) {
        // EXTERIOR never reaches the remote fetch and becomes a new client directly.
        if(cgcCpf.equals(EXTERIOR)) {
            Cliente clienteTemp = new Cliente();
            clienteTemp.setCgccpf(cgcCpf);
            goToActivity(clienteTemp, radioSelected);
            return;
        }
        // Separators are stripped only for the fetch, e.g. "12.345.678/0001-95" becomes
        // "12345678000195". The client still receives the typed text.
        TaskFragment fragment = BuscaDadosClienteTask.newInstance(
                cgcCpf.replace(".", "").replace("/", "").replace("-", ""));
        fragment.attachListener(new TaskFragment.OnTaskListener() {
            @Override
            public Context getmContext() {
                return getContext();
            }

            @Override
            public void onBegin(int id) {
                showProgress(getString(R.string.menssagem_buscando_cliente));
            }

            @Override
            public void onSuccess(int id, Object result) {
                // The task result is cast to Cliente, and its document is replaced with the typed
                // text before goToActivity fills the remaining fields.
                Cliente clienteTemp = (Cliente) result;
                clienteTemp.setCgccpf(cgcCpf);
                goToActivity(clienteTemp, radioSelected);
            }

            @Override
            public void onError(int id, Exception error) {
                // A failed fetch still continues, with an empty client carrying the typed
                // document, so registration is not blocked.
                Cliente clienteTemp = new Cliente();
                clienteTemp.setCgccpf(cgcCpf);
                goToActivity(clienteTemp, radioSelected);
            }

            @Override
            public void onUpdate(Progress current, Progress total) {

            }

            @Override
            public void onFinish(TaskFragment fragment) {

            }
        });
        // The task is added to the host activity's fragment manager, and its callbacks reach back
        // into this dialog through the listener attached above.
        getActivity().getSupportFragmentManager().beginTransaction().add(
                fragment, "tag_ws_task"
        ).commit();

    }

}
