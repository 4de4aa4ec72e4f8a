/*
 * Shows one product line of the injected multi-store order: totals, discount percentage and the
 * per-customer quantities. It then returns a result code and the product code to the fragment that
 * started it. onCreate takes the product code from saved state or the intent, and onPostCreate
 * looks up the item and fills the views. Choosing delete, or removing the last customer line,
 * returns RESULT_ITEM_DELETE; edit returns RESULT_ITEM_EDIT, and home returns RESULT_CANCELED.
 */
package br.com.midatec.afv.pedidomultiloja;

import br.com.midatec.afv.R;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;

public class DetailsItemPedidoMultilojaActivity extends BaseAppCompactActivity implements ItemPedidoMultilojaDetailAdapter.OnItemPedidoDetailListener {

	/**
	 * Result codes read by the caller's onActivityResult; each is a distinct value.
	 */
	public static final int RESULT_ITEM_DELETE = 6;
	public static final int RESULT_ITEM_EDIT = 5;
	public static final int RESULT_ITEM_NOT_FOUND = 4;
	public static final String EXTRA_CODIGO_PRODUTO = "extra_codigo_produto";
	private String mCodigoProduto;
	/**
	 * Package-private so the members injector can assign it. It stays null when no order component
	 * exists.
	 */
	PedidoMultiloja mPedido;
	private ItemPedidoMultiloja mItemPedidoMultiloja;
	private RecyclerView mItensClientes;
	private ItemPedidoMultilojaDetailAdapter mAdapter;
	public static final int REQUEST_CODE_ACTIVITY_DETAILS = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection happens only when the order component exists.
		if (GuaApp.getInstance().getPedidoMultilojaComponent() != null) {
			GuaApp.getInstance().getPedidoMultilojaComponent().inject(this);
		}
		setContentView(R.layout.activity_details_item_pedido_multiloja);
		String codigoProduto = null;
		// Saved state takes priority, so the same product is shown again after the activity is
		// recreated.
		if (savedInstanceState != null) {
			codigoProduto = savedInstanceState.getString(EXTRA_CODIGO_PRODUTO);
		} else {
			codigoProduto = getIntent().getStringExtra(EXTRA_CODIGO_PRODUTO);
		}
		// A missing product code, order or company ends the screen with RESULT_ITEM_NOT_FOUND.
		if (StringUtils.isNullOrEmpty(codigoProduto) || mPedido == null || mPedido.getEmpresa() == null) {
			finishFail();
		}
		bindToolbar();
		setTitle(codigoProduto);
		mCodigoProduto = codigoProduto;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_details_item_pedido_multiloja, menu);
		return true;
	}

	@Override
	public void onDelete(String codigoCliente) {
		// Removing a customer line can empty the item, and then the whole item is reported as
		// deleted.
		mItemPedidoMultiloja.removeItemCliente(codigoCliente);
		if (mItemPedidoMultiloja.getItens().isEmpty()) {
			finishDelete();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finishCancel();
				return true;
			case R.id.menu_item_editar:
				finishEdit();
				return true;
			case R.id.menu_item_excluir:
				finishDelete();
				return true;
		}
		return false;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Relies on mCodigoProduto having been set in onCreate.
		mItemPedidoMultiloja = mPedido.getItem(mCodigoProduto);
		int empresaDecimais = mPedido.getEmpresa().getEmpresaDecimais();
		setText(R.id.txtTotalVenda, mItemPedidoMultiloja.getValorVenda(), empresaDecimais);
		setText(R.id.txtEmbalagem, mItemPedidoMultiloja.getDescricaoEmbalagem());
		setText(R.id.txtProduto, mItemPedidoMultiloja.getDescricaoProduto());
		setText(R.id.txtTotalTabela, mItemPedidoMultiloja.getValorOriginal(), empresaDecimais);
		// The discount and zero both pass through MathUtil.Arre with 4 before comparison. A
		// negative result selects the bonificado color, a positive one prc_desconto, and equality
		// keeps colorPrimaryDark.
		boolean hasDesconto = MathUtil.Arre(mItemPedidoMultiloja.getDesconto(), 4) != MathUtil.Arre(0.0, 4);
		int cor = ContextCompat.getColor(this, hasDesconto
				? (MathUtil.Arre(mItemPedidoMultiloja.getDesconto(), 4) < MathUtil.Arre(0.0, 4) ? R.color.bonificado : R.color.prc_desconto)
				: R.color.colorPrimaryDark);
		setTextWithColor(R.id.txtPercent, FormatUtil.toPercent(mItemPedidoMultiloja.getDesconto()), cor);
		// The table total is struck through only when a discount changes the sale value.
		if (hasDesconto) {
			setTextStrike(R.id.txtTotalTabela);
		}
		mItensClientes = findViewById(R.id.rcItensClientes);
		mItensClientes.setHasFixedSize(true);
		mItensClientes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
		mAdapter = new ItemPedidoMultilojaDetailAdapter(this, mItemPedidoMultiloja, this);
		mItensClientes.setAdapter(mAdapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the product code lets onCreate read it back from the bundle after recreation.
		outState.putString(EXTRA_CODIGO_PRODUTO, mItemPedidoMultiloja.getCodigoProduto());
	}

	private void setText(int id, double valor, int empresaDecimais) {
		setText(id, FormatUtil.toDecimalCifrao(valor, empresaDecimais));
	}

	private void setText(int id, double valor) {
		setText(id, FormatUtil.toDecimalCifrao(valor));
	}

	private void setText(int id, String text) {
		((TextView)findViewById(id)).setText(text);
	}

	private void setTextWithColor(int id, String text, int color) {
		((TextView)findViewById(id)).setText(text);
		((TextView)findViewById(id)).setTextColor(color);
	}

	private void setTextStrike(int id) {
		TextView v = ((TextView)findViewById(id));
		v.setPaintFlags( v.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}

	private void finishFail() {
		setResult(RESULT_ITEM_NOT_FOUND);
		finish();
	}

	private void finishCancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private void finishEdit() {
		setResultWithData(RESULT_ITEM_EDIT);
		finish();
	}

	private void finishDelete() {
		setResultWithData(RESULT_ITEM_DELETE);
		finish();
	}

	private void setResultWithData(int resultCode) {
		// Reuses the launching intent as result data and adds the product code, so the caller
		// knows which item to edit or delete.
		Intent returnItent = getIntent();
		returnItent.putExtra(EXTRA_CODIGO_PRODUTO, mItemPedidoMultiloja.getCodigoProduto());
		setResult(resultCode, returnItent);
	}

	/**
	 * Launched for a result with REQUEST_CODE_ACTIVITY_DETAILS, so the fragment receives the
	 * result codes above.
	 */
	public static void start(Fragment fragment, String codigoProduto) {
		Intent intent = new Intent(fragment.getContext(), DetailsItemPedidoMultilojaActivity.class);
		intent.putExtra(EXTRA_CODIGO_PRODUTO, codigoProduto);
		fragment.startActivityForResult(intent, REQUEST_CODE_ACTIVITY_DETAILS);
	}
}
