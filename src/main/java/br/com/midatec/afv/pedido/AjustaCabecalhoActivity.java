/*
 * Screen where the header of an order for one client is chosen: price table, payment form and
 * condition, fidelidade, freight type and the orçamento switch. It is the view half of a
 * view/presenter pair. AjustaCabecalhoPresenter pushes option lists and selections in through the
 * OnChange* and set* methods. Spinner selections, button clicks and activity results go back to
 * the presenter. The apply button starts the presenter's finaliza, and the screen ends either with
 * RESULT_OK carrying a Cabecalho under RESULT_CABECALHO or with RESULT_CANCELED. Presenter state
 * and the switch are saved in onSaveInstanceState and fed back in onCreate before init runs.
 */
package br.com.midatec.afv.pedido;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.FormaPagamento;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.pedido.view.dialog.DialogCondicaoAberta;
import br.com.midatec.guaranilib.view.MaterialSpinner;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.StringUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class AjustaCabecalhoActivity extends BaseAppCompactActivity implements View.OnClickListener, AjustaCabecalhoView, AdapterView.OnItemSelectedListener {
	
	private static final String TAG = AjustaCabecalhoActivity.class.getName();
	
	/**
	 * Extra key under which finishOK puts the Cabecalho; the caller of start reads it in its
	 * onActivityResult.
	 */
	public static final String RESULT_CABECALHO = "result_cabecalho";
	
	/**
	 * Key for the Cliente Parcelable that start puts in and onCreate reads back.
	 */
	private static final String EXTRA_CLIENTE = "extra_cliente";
	private static final String SAVE_ISORCAMENTO = "save_isOrcamento";
	private static final String SAVE_BUNDLE = "save_bundle";
	private FloatingActionButton mButtonAplicar;
	private TextView textViewRazao;
	private TextView textViewFantasia;
	private TextView textViewTipoPedido;
	private TextView textViewEmpresa;
	private TextView textViewQtdItens;
	private SwitchCompat switchOrcamento;
	private MaterialSpinner<TabelaPrecos> spinnerTabelaPreco;
	private MaterialSpinner<FormaPagamento> spinnerForma;
	private MaterialSpinner<CondicaoPagamento> spinnerCondicao;
	private MaterialSpinner<Double> spinnerFidelidade;
	private MaterialSpinner<Frete.TipoFrete> spinnerFrete;
	private TextInputLayout inputCondicaoAberta;
	
	private AjustaCabecalhoPresenter mPresenter;
	private ImageButton btnSearchCondicao;
	private ImageButton btnSearchForma;
	private ImageButton btnSearchTabela;
	private Cliente mCliente;
	
	/**
	 * Must run after setContentView, since every view is looked up by id. This activity becomes
	 * the listener for all five spinners, the three search buttons, the apply button and the
	 * open-condition text field.
	 */
	private void bindViews() {
		
		spinnerForma = findViewById(R.id.spinner_forma);
		spinnerCondicao = findViewById(R.id.spinner_condicao);
		spinnerTabelaPreco = findViewById(R.id.spinner_tabela_preco);
		spinnerFrete = findViewById(R.id.spinnerFrete);
		spinnerFidelidade = findViewById(R.id.spinner_fidelidade);
		
		inputCondicaoAberta = findViewById(R.id.input_condicao_aberta);
		
		btnSearchCondicao = findViewById(R.id.button_search_condicao);
		btnSearchTabela = findViewById(R.id.button_search_tabela);
		btnSearchForma = findViewById(R.id.button_search_forma);
		
		textViewRazao = findViewById(R.id.textview_razao_cliente);
		textViewFantasia = findViewById(R.id.textview_fantasia_cliente);
		textViewTipoPedido = findViewById(R.id.text_view_pedido_tipo);
		textViewEmpresa = findViewById(R.id.text_view_empresa);
		textViewQtdItens = findViewById(R.id.textview_qtd_itens);
		mButtonAplicar = findViewById(R.id.fab_aplicar);
		switchOrcamento = findViewById(R.id.switch_orcamento);
		
		spinnerForma.setOnItemSelectedListener(this);
		spinnerCondicao.setOnItemSelectedListener(this);
		spinnerTabelaPreco.setOnItemSelectedListener(this);
		spinnerFidelidade.setOnItemSelectedListener(this);
		spinnerFrete.setOnItemSelectedListener(this);
		btnSearchCondicao.setOnClickListener(this);
		btnSearchTabela.setOnClickListener(this);
		btnSearchForma.setOnClickListener(this);
		mButtonAplicar.setOnClickListener(this);
		if (inputCondicaoAberta.getEditText() != null) {
			inputCondicaoAberta.getEditText().setOnClickListener(this);
		}
		
		
		// The listener dereferences mPresenter, which onCreate assigns right after bindViews
		// returns and before it restores the switch with setChecked.
		switchOrcamento.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mPresenter.setIsOrcamento(isChecked);
			}
		});
	}
	
	/**
	 * Saves the presenter's own bundle and the switch state; onCreate reads both keys back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle(SAVE_BUNDLE, mPresenter.saveInstance());
		outState.putBoolean(SAVE_ISORCAMENTO, switchOrcamento.isChecked());
	}
	
	/**
	 * The caller receives RESULT_OK with RESULT_CABECALHO, or RESULT_CANCELED.
	 */
	public static void start(Activity activity, Cliente cliente, int requestCode) {
		Intent intent = new Intent(activity, AjustaCabecalhoActivity.class);
		intent.putExtra(EXTRA_CLIENTE, cliente);
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void enableConclude(boolean enabled) {
		mButtonAplicar.setEnabled(enabled);
	}
	
	/**
	 * GONE removes the fidelidade spinner from the layout rather than just hiding it.
	 */
	@Override
	public void enableDocumento(boolean enabled) {
		spinnerFidelidade.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void finishCancel(int resourceId) {
		showToast(resourceId);
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void finishOK(@NonNull Cabecalho cabecalho) {
		Intent intent = new Intent();
		intent.putExtra(RESULT_CABECALHO, cabecalho);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Every required field is checked instead of stopping at the first gap, so all empty fields
	 * show "Obrigatório" together and filled ones lose stale errors. While enablePrazoAberto has
	 * hidden the condition spinner, the open-term text field is checked in its place. A failure
	 * re-enables the apply button that onClick disabled.
	 */
	@Override
	public boolean isValid() {
		boolean valid = true;
		
		if (spinnerFidelidade.getSelectedItem() == null) {
			spinnerFidelidade.setError("Obrigatório");
			valid = false;
		} else {
			spinnerFidelidade.setError(null);
		}
		
		if (spinnerForma.getSelectedItem() == null) {
			spinnerForma.setError("Obrigatório");
			valid = false;
		} else {
			spinnerForma.setError(null);
		}
		
		if (spinnerCondicao.getVisibility() == View.VISIBLE) {
			if (spinnerCondicao.getSelectedItem() == null) {
				spinnerCondicao.setError("Obrigatório");
				valid = false;
			} else {
				spinnerCondicao.setError(null);
			}
		} else {
			if (StringUtils.isNullOrEmpty(inputCondicaoAberta.getEditText().getText().toString())) {
				inputCondicaoAberta.setError("Obrigatório");
				valid = false;
			} else {
				inputCondicaoAberta.setError(null);
			}
		}
		
		if (spinnerTabelaPreco.getSelectedItem() == null) {
			spinnerTabelaPreco.setError("Obrigatório");
			valid = false;
		} else {
			spinnerTabelaPreco.setError(null);
		}
		
		if (spinnerFrete.getSelectedItem() == null) {
			spinnerFrete.setError("Obrigatório");
			valid = false;
		} else {
			spinnerFrete.setError(null);
		}
		
		if (!valid) {
			mButtonAplicar.setEnabled(true);
		}
		
		return valid;
	}
	
	/**
	 * Opens the dropdown programmatically only when it has items and is enabled; otherwise nothing
	 * happens. The two methods below follow the same rule.
	 */
	@Override
	public void listCondicaoPagamento() {
		if (!spinnerCondicao.getAdapter().isEmpty() && spinnerCondicao.isEnabled()) {
			spinnerCondicao.performClick();
		}
	}
	
	@Override
	public void listFormaPagamento() {
		if (!spinnerForma.getAdapter().isEmpty() && spinnerForma.isEnabled()) {
			spinnerForma.performClick();
		}
	}
	
	@Override
	public void listTabelaPreco() {
		if (!spinnerTabelaPreco.getAdapter().isEmpty() && spinnerTabelaPreco.isEnabled()) {
			spinnerTabelaPreco.performClick();
		}
	}
	
	/**
	 * Lets the presenter obtain a Context through the view interface.
	 */
	@Override
	public Context getContext() {
		return this;
	}
	
	/**
	 * Locking uses the sensor variant of the current orientation, so a landscape screen gets
	 * SENSOR_LANDSCAPE and can still flip 180 degrees but not turn to portrait. Unlocking hands
	 * orientation back with FULL_USER.
	 */
	public void lockDeviceRotation(boolean lock) {
		if (lock) {
			int currentOrientation = getResources().getConfiguration().orientation;
			if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		} else {
			// Releases the orientation lock
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
		}
	}
	
	/**
	 * Only successful results that carry data are forwarded. requestCode is the acao given to
	 * requestForAction, which the presenter uses to tell its own requests apart.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null || resultCode != Activity.RESULT_OK) {
			return;
		}
		mPresenter.onAcvitvityResult(requestCode, data.getExtras());
	}
	
	/**
	 * The apply button is disabled before finaliza to block a second tap while it runs; isValid
	 * failures and showError turn it back on.
	 */
	@Override
	public void onClick(@NonNull View view) {
		switch (view.getId()) {
		case R.id.fab_aplicar:
			mButtonAplicar.setEnabled(false);
			mPresenter.finaliza();
			break;
		case R.id.button_search_tabela:
			mPresenter.requestSearchTabelaPrecos();
			break;
		case R.id.button_search_forma:
			mPresenter.requestSearchFormaPagamento();
			break;
		case R.id.button_search_condicao:
			mPresenter.requestSearchCondicao();
			break;
		// Matches the EditText inside inputCondicaoAberta, whose click listener bindViews
		// registers.
		case R.id.edittext_condicao_aberta:
			mPresenter.requestCondicaoAberta();
			break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(@NonNull Menu menu) {
		getMenuInflater().inflate(R.menu.menu_cabecalho, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Each cleared spinner is reported to the presenter as null. The fidelidade spinner has no
	 * case, so clearing it is not forwarded.
	 */
	@Override
	public void onNothingSelected(@NonNull AdapterView<?> adapterView) {
		switch (adapterView.getId()) {
		case R.id.spinner_forma:
			mPresenter.onSelectFormaPagamento(null);
			break;
		case R.id.spinner_condicao:
			mPresenter.onSelectCondicaoPagamento(null);
			break;
		case R.id.spinner_tabela_preco:
			mPresenter.onSelectTabelaPreco(null);
			break;
		case R.id.spinnerFrete:
			mPresenter.onSelectFrete(null);
			break;
		}
	}
	
	/**
	 * The spinner is identified by its view id, and its selected item is cast to the element type
	 * that spinner was bound with.
	 */
	@Override
	public void onItemSelected(@NonNull AdapterView<?> adapterView, View view, int position, long id) {
		switch (adapterView.getId()) {
		case R.id.spinner_forma:
			mPresenter.onSelectFormaPagamento(((FormaPagamento) adapterView.getSelectedItem()));
			break;
		case R.id.spinner_condicao:
			mPresenter.onSelectCondicaoPagamento(((CondicaoPagamento) adapterView.getSelectedItem()));
			break;
		case R.id.spinner_tabela_preco:
			mPresenter.onSelectTabelaPreco(((TabelaPrecos) adapterView.getSelectedItem()));
			break;
		case R.id.spinner_fidelidade:
			mPresenter.onSelectFidelidade(((Double) adapterView.getSelectedItem()));
			break;
		case R.id.spinnerFrete:
			mPresenter.onSelectFrete(((Frete.TipoFrete) adapterView.getSelectedItem()));
			break;
		}
	}
	
	/**
	 * Home cancels with an exit message; both handled items still fall through to super.
	 */
	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finishCancel(R.string.exit_pedido);
			break;
		case R.id.menu_pedido_restaurar:
			mPresenter.restaurarPedido();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * These providers return the current spinner selection, or null when nothing is selected.
	 */
	@Override
	public CondicaoPagamento provideCondPagto() {
		return spinnerCondicao.getSelectedItem();
	}
	
	@Override
	public Double provideFidelidade() {
		return spinnerFidelidade.getSelectedItem();
	}
	
	@Override
	public FormaPagamento provideFormaPagto() {
		return spinnerForma.getSelectedItem();
	}
	
	@Override
	public TabelaPrecos provideTabelaPreco() {
		return spinnerTabelaPreco.getSelectedItem();
	}
	
	/**
	 * The bundle becomes the Intent extras, and acao serves as the request code, so the reply
	 * comes back through onActivityResult.
	 */
	@Override
	public void requestForAction(@NonNull Class<?> targetClass, int acao, @NonNull Bundle data) {
		Intent intent = new Intent(this, targetClass);
		intent.putExtras(data);
		startActivityForResult(intent, acao);
	}
	
	@Override
	public void setCondicaoPagamento(CondicaoPagamento condicao) {
		spinnerCondicao.setSelection(condicao);
	}
	
	@Override
	public void setEmpresa(String s) {
		textViewEmpresa.setText(s);
	}
	
	@Override
	public void setFantasiaCliente(String cliente) {
		textViewFantasia.setText(cliente);
	}
	
	/**
	 * Finds the index of the first item equal to d with a linear scan using equals; without a
	 * match, position stays 0.
	 */
	@Override
	public void setFidelidade(Double d) {
		int position = 0;
		for (int j = 0; j < spinnerFidelidade.getAdapter().getCount(); j++) {
			if (spinnerFidelidade.getItemAtPosition(j).equals(d)) {
				position = j;
				break;
			}
		}
		
		if (position < spinnerFidelidade.getAdapter().getCount()) {
			position++;
		}
		
		spinnerFidelidade.setSelection(position);
	}
	
	@Override
	public void setFormaPagamento(FormaPagamento forma) {
		spinnerForma.setSelection(forma);
	}
	
	/**
	 * A null Frete clears the freight selection.
	 */
	@Override
	public void setFrete(Frete frete) {
		if (frete != null) {
			spinnerFrete.setSelection((frete.getTipoFrete()));
		} else {
			spinnerFrete.setSelection(null);
		}
	}
	
	@Override
	public void setPrazoAberto(@NonNull String s) {
		inputCondicaoAberta.getEditText().setText(s);
	}
	
	@Override
	public void setQuantidadeItens(int qtd) {
		textViewQtdItens.setText(String.valueOf(qtd));
	}
	
	/**
	 * A null or empty name hides the row entirely rather than showing a blank line.
	 */
	@Override
	public void setRazaoCliente(String cliente) {
		if (StringUtils.isNullOrEmpty(cliente)) {
			textViewRazao.setVisibility(View.GONE);
		} else {
			textViewRazao.setVisibility(View.VISIBLE);
			textViewRazao.setText(cliente);
		}
	}
	
	@Override
	public void setTabelaPreco(TabelaPrecos tabela) {
		spinnerTabelaPreco.setSelection(tabela);
	}
	
	@Override
	public void OnChangeCondicaoPagamentoList(List<CondicaoPagamento> condicaoPagamentoList) {
		spinnerCondicao.updateAdapter(condicaoPagamentoList);
	}
	
	@Override
	public void OnChangeFidelidadeList(List<Double> fidelidadeList) {
		spinnerFidelidade.updateAdapter(fidelidadeList);
	}
	
	@Override
	public void OnChangeFormaPagamentoList(List<FormaPagamento> formaPagamentoList) {
		spinnerForma.updateAdapter(formaPagamentoList);
	}
	
	/**
	 * The list is copied into a new ArrayList, so later changes to the presenter's list don't
	 * reach the spinner.
	 */
	@Override
	public void OnChangeFreteList(List<Frete.TipoFrete> freteList) {
		spinnerFrete.updateAdapter(new ArrayList<Frete.TipoFrete>(freteList));
	}
	
	@Override
	public void OnChangeTabelaPrecosList(List<TabelaPrecos> tabelaPrecosList) {
		spinnerTabelaPreco.updateAdapter(tabelaPrecosList);
	}
	
	@Override
	public void setTipoPedido(String tipoPedido) {
		textViewTipoPedido.setText(tipoPedido);
	}
	
	/**
	 * Passes the client's maximum term along with the allowed terms. The dialog reports its choice
	 * to onResult at the end of this class.
	 */
	@Override
	public void showDialogCondicaoAberta(ArrayList<Integer> prazos) {
		DialogCondicaoAberta dialog = DialogCondicaoAberta.newInstance(prazos, mCliente.getPrazoMaximo());
		dialog.setOnResultListener(this);
		dialog.show(getSupportFragmentManager());
	}
	
	/**
	 * Swaps the condition spinner and its search button for the free-text open-term field; nothing
	 * in this class shows them again.
	 */
	@Override
	public void enablePrazoAberto() {
		spinnerCondicao.setVisibility(View.GONE);
		btnSearchCondicao.setVisibility(View.GONE);
		inputCondicaoAberta.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void enableTipoFrete(boolean enable) {
		spinnerFrete.setEnabled(enable);
	}
	
	@Override
	public void enableFidelidade(boolean enable) {
		spinnerFidelidade.setEnabled(enable);
	}
	
	/**
	 * After the error, the spinner is put back to the fidelidade that was in effect.
	 */
	@Override
	public void showErroFidelidadeNaoPermitida(double fidelidadeAtual) {
		showError("Fidelidade", "Não é possível trocar a fidelidade pois há itens que não são compatíveis com a nova fidelidade.");
		spinnerFidelidade.setSelection(Double.valueOf(fidelidadeAtual));
	}
	
	/**
	 * Order matters: the layout comes before bindViews, and the presenter is attached and its
	 * saved bundle restored before init, so init works on restored state. The orçamento flag is
	 * then pushed to the presenter: false on a fresh start, otherwise the saved value.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cabecalho);
		lockDeviceRotation(true);
		
		if (getIntent().getExtras()!= null) {
			mCliente = getIntent().getExtras().getParcelable(EXTRA_CLIENTE);
		}
		
		if (mCliente == null) {
			finishCancel(R.string.cliente_nao_encontrado);
		}
		
		bindToolbar();
		bindViews();
		
		if (mPresenter == null) {
			mPresenter = new AjustaCabecalhoPresenter();
		}
		mPresenter.attachView(this);
		
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(SAVE_BUNDLE) && savedInstanceState.getBundle(SAVE_BUNDLE) != null) {
				mPresenter.restoreInstance(savedInstanceState.getBundle(SAVE_BUNDLE));
			}
			
			if (switchOrcamento != null) {
				switchOrcamento.setChecked(savedInstanceState.getBoolean(SAVE_ISORCAMENTO));
			}
		}
		
		mPresenter.init(mCliente);
		
		if (savedInstanceState == null) {
			mPresenter.setIsOrcamento(false);
		} else {
			mPresenter.setIsOrcamento(savedInstanceState.getBoolean(SAVE_ISORCAMENTO));
		}
	}
	
	/**
	 * Re-enables the apply button so the user can retry after a failed finaliza.
	 */
	@Override
	public void showError(String titulo, String msg) {
		GuaDialog.showAlertaOk(getContext(), titulo, msg);
		mButtonAplicar.setEnabled(true);
	}
	
	@Override
	public void showError(int idTitulo, int idMessage) {
		GuaDialog.showAlertaOk(this, idTitulo, idMessage);
		mButtonAplicar.setEnabled(true);
	}
	
	@Override
	public void showError(int idTitulo, String msg) {
		GuaDialog.showAlertaOk(this, idTitulo, msg);
	}
	
	@Override
	public void showLoad(int idMsg) {
	
	}
	
	@Override
	public void hideLoad() {
	
	}
	
	/**
	 * Confirming the alert calls finish without setResult, so the caller receives RESULT_CANCELED.
	 */
	@Override
	public void showRestricaoAlert() {
		GuaDialog.showAlertaOk(
			getContext(), getString(R.string.atencao), getString(R.string.restricao_novo_pedido),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
	}
	
	@Override
	public void showToast(int resourceId) {
		GuaDialog.showToast(this, resourceId);
	}
	
	@Override
	public void showToast(String toast) {
		GuaDialog.showToast(this, toast);
	}
	
	/**
	 * Called by DialogCondicaoAberta with the chosen condition and routed the same way as a
	 * spinner selection.
	 */
	@Override
	public void onResult(CondicaoPagamento condicao) {
		mPresenter.onSelectCondicaoPagamento(condicao);
	}
}
