/*
 * Collects a CNPJ, a representative and a preposto number in an alert dialog, checks them, and
 * passes them to a DialogResult listener. onCreateDialog inflates the layout and attaches a
 * CNPJTextWatcher that sets or clears the CNPJ error while the user types. onStart then gives the
 * negative button this fragment as its click handler, so that button runs validation instead of
 * the builder's default dismissal. The listener comes from attachListener or, if none was set,
 * from the host context in onAttach.
 */
package br.com.midatec.sinc;

import br.com.ellero.canarinho.watcher.evento.EventoDeValidacao;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.app.ApplicationPath;
import br.com.midatec.sinc.persistence.SincRep;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.CNPJTextWatcher;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.InputValidatorHelper;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.Arrays;

public class NovoBancoDialog extends DialogFragment implements View.OnClickListener {

	public static final String TAG = "NOVO_BANCO";
	private static final String ARG_TITLE = "arg_title";
	private TextInputLayout inputCnpj;
	private TextInputLayout inputRepresentante;
	private TextInputLayout inputPreposto;
	private DialogResult mListener;
	private DialogInterface dialog;

	/**
	 * Lists the entries of the root folder and asks SincRep.verificaCnpj about each database path
	 * built from "/" plus the entry name. It returns false at the first match. It also returns
	 * false on any exception, including a missing folder, where list() gives null and
	 * Arrays.asList throws.
	 */
	private boolean isValidCnpj(String cnpj){
		File pasta = new File(ApplicationPath.ROOT_PATH);
		try {
			for (String f: Arrays.asList(pasta.list())) {
				if(SincRep.verificaCnpj(ApplicationPath.caminhoBanco("/" + f), cnpj.toString())){
					return false;
				}
			}
		}catch (Exception e){
			return false;
		}
		return true;
	}

	/**
	 * Every check runs, so all empty fields show their errors at once. Each requestFocus overrides
	 * the previous one, so focus ends on the last failing field. The CNPJ format check runs last,
	 * so when it fails its message replaces the empty-field message.
	 */
	private boolean isValidForm(){
		boolean result = true;
		if (InputValidatorHelper.isNullOrEmpty(inputCnpj)) {
			inputCnpj.setError(getString(R.string.erro_vazio));
			inputCnpj.requestFocus();
			result = false;
		}
		if (InputValidatorHelper.isNullOrEmpty(inputRepresentante)) {
			inputRepresentante.setError(getString(R.string.erro_represetante_vazio));
			inputRepresentante.requestFocus();
			result = false;
		}
		if (InputValidatorHelper.isNullOrEmpty(inputPreposto)) {
			inputPreposto.setError(getString(R.string.erro_preposto_vazio));
			inputPreposto.requestFocus();
			result = false;
		}
		if (!InputValidatorHelper.isValidCnpj(inputCnpj)) {
			inputCnpj.setError(getString(R.string.erro_cnpj_invalido));
			inputCnpj.requestFocus();
			result = false;
		}

		return result;
	}

	/**
	 * No arguments bundle is set, so the dialog's title comes only from onCreateDialog.
	 */
	public static NovoBancoDialog newInstance(){
		NovoBancoDialog dialog = new NovoBancoDialog();

		return dialog;
	}

	/**
	 * Must be called before the fragment attaches for this listener to win, because onAttach only
	 * fills mListener when it is still null.
	 */
	public void attachListener(DialogResult dialogResult){
		this.mListener = dialogResult;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement DialogResult even when a listener was already supplied through
		// attachListener.
		if (!(context instanceof DialogResult)) {
			throw new RuntimeException(" must implements DialogResult");
		} else {
			if (mListener == null) {
				mListener = (DialogResult) context;
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Validation comes before the connectivity check. When either fails, the dialog stays open
		// and the user can retry.
		if(isValidForm()) {
			if (!AndroidUtil.isOnline(getContext())) {
				GuaDialog.mostraMensagem(getContext(), R.string.help, R.string.no_internet);
				return;
			}
			// Non-numeric or empty preposto text falls back to 0; for example "12a" yields 0 and
			// "12" yields 12.
			int preposto = 0;
			try{
				preposto = Integer.parseInt(inputPreposto.getEditText().getText().toString());
			}catch (Exception ex){}

			if (mListener != null) {
				mListener.onResult(inputCnpj.getEditText().getText().toString(),
						inputRepresentante.getEditText().getText().toString(), preposto);
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_novo_banco, null);
		inputCnpj = v.findViewById(R.id.input_cnpj);
		inputRepresentante = v.findViewById(R.id.input_representante);
		inputPreposto = v.findViewById(R.id.input_preposto);

		// Upper-case character input lets typed letters be checked by the watcher in their
		// capitalised form.
		inputCnpj.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		inputCnpj.getEditText().
				addTextChangedListener(new CNPJTextWatcher(new EventoDeValidacao() {
					@Override
					public void invalido(String str, String str1) {
						inputCnpj.setError(getString(R.string.erro_cnpj_invalido));
					}

					@Override
					public void parcialmenteValido(String str) {
						inputCnpj.setError(null);
					}

					@Override
					public void totalmenteValido(String str) {
						inputCnpj.setError(null);
					}
				}));


		// The empty listener still lets AlertDialog dismiss the dialog when this button is
		// pressed.
		builderSingle.setPositiveButton(br.com.midatec.util.R.string.fechar,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// The listener is null here because buttons exist only once the dialog is shown; the real
		// handler is set in onStart.
		builderSingle.setNegativeButton(br.com.midatec.sinc.R.string.transmitir,
				null);

		builderSingle.setView(v);

		builderSingle.setTitle(br.com.midatec.sinc.R.string.title_dialog_email);
		return builderSingle.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Must follow super.onStart, which shows the dialog; before that getButton has no button
		// to return.
		Button theButton = ((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
		theButton.setOnClickListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}


	public void show(FragmentManager fragmentManager) {
		super.show(fragmentManager, TAG);
	}

	public interface DialogResult{
		void onResult(String cnpj, String representante, Integer preposto);
	}
}
