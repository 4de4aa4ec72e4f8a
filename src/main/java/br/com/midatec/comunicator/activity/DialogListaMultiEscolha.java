/*
 * A dialog with a checkable list of the given objects and an auto-complete box; picking a
 * suggestion checks the rows whose toString text matches it and clears the box. mostraDialog
 * builds the views and listeners on its first call only. On every call it unchecks all rows,
 * re-checks those whose text appears in EmailActivity's recipient list, and shows the dialog.
 * Typing scrolls the list to the first item whose text contains the input. getItensSelecionados
 * reads the list's checked positions and returns item text as strings.
 */
package br.com.midatec.comunicator.activity;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import br.com.midatec.db.persistence.UsuarioEmail;
import br.com.midatec.guaranilib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Cria uma lista de checkbox e sua respectiva label. Ao checkar o checkbox toda
 * a linha da lista será selecionada tambem.
 */
public class DialogListaMultiEscolha extends Dialog implements View.OnClickListener {

	/**
	 * The same instance backs both the check list adapter and the suggestion adapter, and rows are
	 * matched by their toString text.
	 */
	private List<Object>				lista;
	private Button						button_ok;
	private ListView					listaMulti;
	private String						title;
	private AutoCompleteTextView		autoCompleteTextView;
	private ArrayAdapter<Object>	autoCompleteAdapter;
	private View						dialogView;

	/**
	 * The list is stored as given; no views exist until mostraDialog runs.
	 */
	public DialogListaMultiEscolha(Context context, @SuppressWarnings("rawtypes") List lista,
			String title) {
		super(context);
		this.lista = lista;
		this.title = title;
	}

	private void inicializaViews(View dialogView) {
		this.listaMulti = (ListView) dialogView.findViewById(R.id.lista_multi);
		this.button_ok = (Button) dialogView.findViewById(R.id.button_ok);
		autoCompleteTextView = (AutoCompleteTextView) dialogView
				.findViewById(R.id.autoCompleteTextView1);
		ArrayAdapter<Object> autoComplete =
				new ArrayAdapter<Object>(getContext(),
						android.R.layout.simple_dropdown_item_1line, lista);
		// Suggestions appear only after three characters have been typed.
		autoCompleteTextView.setThreshold(3);
		autoCompleteTextView.setAdapter(autoComplete);
		autoComplete.setNotifyOnChange(true);
	}

	private void insereListeners() {
		this.button_ok.setOnClickListener(this);
		this.autoCompleteTextView.addTextChangedListener(textChecker);
		this.autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				// The suggestion is cast to UsuarioEmail, so the list must hold that type. Its
				// text is compared with every item, and every match is checked.
				UsuarioEmail usuarioClicado = (UsuarioEmail) parent.getItemAtPosition(position);
				for (int i = 0; i < lista.size(); i++) {
					if (usuarioClicado.toString().equals(lista.get(i).toString())) {
						// verifica a posição do elemento da lista completa
						// torna esse elemento verdadeiro
						listaMulti.setItemChecked(i, true);
						((BaseAdapter) listaMulti.getAdapter()).notifyDataSetChanged();
						// limpa a caixa de auto complete
						autoCompleteTextView.setText("");

					}
				}
				((BaseAdapter) autoCompleteTextView.getAdapter()).notifyDataSetChanged();

			}
		});
	}

	public List<Object> getItensSelecionados() {
		ArrayList<Object> itensSelecionados = new ArrayList<Object>();
		// Returns an empty list if the dialog was never shown, because listaMulti is only assigned
		// in mostraDialog. It holds strings, not the original objects.
		AbsListView listaItens = this.listaMulti;
		if (listaItens != null) {
			SparseBooleanArray checked = listaItens.getCheckedItemPositions();
			for (int i = 0; i < lista.size(); i++) {
				if (checked.valueAt(i))
					itensSelecionados.add(lista.get(i).toString());
			}
		}
		return itensSelecionados;
	}

	public List<Object> getLista() {
		return lista;
	}

	public void mostraDialog() {
		// The views and adapters are created once and reused afterwards, so the adapters keep the
		// list they were built with.
		if (dialogView == null) {
			dialogView = View.inflate(getContext(), R.layout.dialog_lista_multi_, null);
			setContentView(dialogView);
			inicializaViews(dialogView);
			insereListeners();
			setTitle(title);
			
			ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(getContext(), R.layout.list_item_multiple_choice, lista);
			this.listaMulti.setAdapter(adapter);
		}
		// All rows are cleared before the recipients are re-checked, so selections from an earlier
		// showing do not carry over.
		for (int i = 0; i < listaMulti.getCount(); i++) {
			listaMulti.setItemChecked(i, false);
		}
		setEmailsDestinatario();
		show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_ok)
			dismiss();
	}
	

	/**
	 * Needs the views from mostraDialog. Each row whose text equals a recipient address from
	 * EmailActivity is checked; nothing happens when that list is null.
	 */
	public void setEmailsDestinatario() {
		
		if (EmailActivity.getEmailsDestinarario() != null) {
			for (int j = 0; j < EmailActivity.getEmailsDestinarario().size(); j++)
				for (int i = 0; i < lista.size(); i++) {
					if(EmailActivity.getEmailsDestinarario().get(j).equals(lista.get(i).toString()))
						listaMulti.setItemChecked(i, true);	
				}
			((BaseAdapter) autoCompleteTextView.getAdapter()).notifyDataSetChanged();
		}
	}

	public void setLista(List<Object> lista) {
		this.lista = lista;
	}

	final TextWatcher	textChecker	= new TextWatcher() {

										@Override
										public void onTextChanged(CharSequence s, int start,
												int before, int count) {
										}

										@Override
										public void beforeTextChanged(CharSequence s, int start,
												int count, int after) {
										}

										@Override
										public void afterTextChanged(Editable s) {
											// The search is case-sensitive and only scrolls the
											// list, without checking anything. Empty text matches
											// the first item, since every string contains "".
											for (int i = 0; i < lista.size(); i++) {
												if (lista.get(i).toString()
														.contains(s.toString())) {
													listaMulti.setSelection(i);
													listaMulti.getAdapter();

													break;
												}
											}
										}
									};
}
