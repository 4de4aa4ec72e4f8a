/*
 * Lists the promotions available for an order and applies the selected ones through a
 * PromocaoPresenter, which is attached in onCreate and detached in onDestroy. The presenter pushes
 * promotions into the adapter via showPromocoes. Selection changes reported by the adapter toggle
 * the select-all and cancel menu items. The apply action confirms with the user, then hands the
 * selection to the presenter. Presenter errors open a dialog whose conclusion finishes the
 * activity with RESULT_OK. The selection and the full list are saved to the Bundle and restored
 * before the presenter runs again.
 */
package br.com.midatec.afv.pedido;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.PlaceHolderFragment;
import br.com.midatec.afv.dados.ItemPedidoProm;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Promocao;
import br.com.midatec.afv.pedido.view.dialog.DialogErrosPromocao;
import br.com.midatec.afv.promocao.DialogVrMinimoPromocao;
import br.com.midatec.afv.promocao.PromocaoAdapter;
import br.com.midatec.afv.promocao.PromocaoDetailActivity;
import br.com.midatec.afv.promocao.PromocaoDetailFragment;
import br.com.midatec.afv.promocao.PromocaoPresenter;
import br.com.midatec.sinc.LoadDialog;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PromocoesActivity extends AppCompatActivity implements br.com.midatec.afv.promocao.PromocaoView, PromocaoAdapter.OnPromocaoListener, DialogErrosPromocao.OnConcludeListener {

    public static final int REQUEST = 89;
    private PromocaoAdapter mAdapter;
    private PromocaoPresenter mPresenter;
    private RecyclerView mRecyclerView;
    private Menu mMenu;
    /**
     * Bundle key for the full promotion list.
     */
    private static final String SAVE_PROMOCOES = "lista_promocoes";
    /**
     * Bundle key for the promotions the user selected.
     */
    private static final String SAVE_ADICIONADOS = "promocoes_adicionadas";

    /**
     * Lets the apply step run either at once or later from the alert's continue button.
     */
    private interface OnAplicarPromocao{
        void onAplicarPromocao();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promocoes);

        Log.i("PedidoService", "Prom activity criada");
        mRecyclerView = findViewById(R.id.recycler);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.promocoesTitle);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The adapter starts empty and is filled from saved state or by showPromocoes.
        mAdapter = new PromocaoAdapter(this, new ArrayList<>(), this);
        mRecyclerView.setAdapter(mAdapter);

        mPresenter = new PromocaoPresenter();
        mPresenter.attachView(this);

        // Shows a placeholder in the details pane until a promotion is clicked. This does nothing
        // on layouts without that pane.
        replaceFragmentDetails(PlaceHolderFragment.newInstance(R.string.selectPromocao));

        if (savedInstanceState != null){
            // The selection is restored before the list, so the restored list keeps its selection.
            mAdapter.setPromocoesAdicionadas(savedInstanceState.getParcelableArrayList(SAVE_ADICIONADOS), false);
            mAdapter.setList(savedInstanceState.getParcelableArrayList(SAVE_PROMOCOES));
            mPresenter.aplicaPromocoes();
        }else{
            // aplicaPromocoes runs in both branches. After a restore, showPromocoes leaves the
            // restored selection in place because the selection is not empty.
            mPresenter.aplicaPromocoes();
        }
    }

    /**
     * Returns whether the layout has a details pane. onClick uses this to fall back to a separate
     * detail activity when it does not.
     */
    private boolean replaceFragmentDetails(Fragment fragment) {
        if (findViewById(R.id.layoutDetails) != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.layoutDetails, fragment)
                    .commit();
            return true;
        }
        return false;
    }

    @Override
    public PromocaoPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void hideLoad() {
        // Posts to the main looper so this may be called from any thread. dismissAllowingStateLoss
        // avoids an exception if state was already saved.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Fragment frag = getSupportFragmentManager().findFragmentByTag("LOAD_DIALOG");
                if (frag != null) {
                    ((DialogFragment) frag).dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onChangeCheckItem(int selected, int count) {
        if (selected == 0) {
            enableButtonsSelectItens(true, false);
        } else {
            enableButtonsSelectItens(selected != count, true);
        }
    }

    @Override
    public void onClick(Promocao promocao) {
        if (!replaceFragmentDetails(PromocaoDetailFragment.newInstance(promocao))) {
            PromocaoDetailActivity.start(this, promocao);
        }
    }

    @Override
    public void onConclude(Dialog dialog) {
        // Sets the result and finishes first, then closes the dialog if it is still showing.
        onFinish();
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_promocao, menu);
        mMenu = menu;
        // On tablets the apply item loses its icon, so its title shows instead.
        if (Utils.isTablet(this)) {
            mMenu.findItem(R.id.action_bar_promo_aplicar).setIcon(null);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }

    @Override
    public void onFinish() {
        // The result is always RESULT_OK with an empty Intent, whether or not promotions were
        // applied.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        switch (id) {
            case R.id.action_bar_promo_cancel:
                // Clears every selection in the adapter.
                mAdapter.removeAll();
                break;
            case R.id.action_bar_promo_aplicar:
                confirmarAplicarPromocao(() -> {
                    // The item is disabled before the presenter call, so repeated taps cannot send
                    // the selection twice.
                    item.setEnabled(false);

                    for (Promocao promocao : mAdapter.getPromocoesAdicionadas()) {
                        for (ItemPedidoProm itemProm : promocao.getItensPromocao()) {
                            Log.i("PromoActivityAction", promocao.getDescricao() + "\n" + "Desconto: " + itemProm.getPercDesconto());
                        }
                    }
                    getPresenter().confirmaAplicacao(mAdapter.getPromocoesAdicionadas());
                });

                break;
            case R.id.action_bar_promo_all:
                // After selecting all, it warns about promotions that carry a minimum value.
                mAdapter.selectAll();
                abrirDialogMininoPromocao();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returns the superclass result for every item, including handled ones.
        return super.onOptionsItemSelected(item);
    }

    private void abrirDialogMininoPromocao() {
        // The dialog opens only when the adapter reports at least one minimum-value promotion.
        if (mAdapter.vrMininoPromocoes().size() > 0) {
            DialogVrMinimoPromocao.newInstance(mAdapter.vrMininoPromocoes(), mAdapter.getPedido()).showDialog(getSupportFragmentManager());
        }
    }

    /**
     * With no products added, it finishes without applying. If any promotion exceeds its maximum
     * quantity, an alert lets the user continue or cancel. Otherwise it applies at once.
     */
    private void confirmarAplicarPromocao(OnAplicarPromocao onAplicar) {
        if (mAdapter.hasProdutosAdicionados()) {
            if (mAdapter.hasProdutosQtdeMaximaUltrapassada()) {
                GuaDialog.showAlertaOpcao(
                        this,
                        R.string.warn,
                        R.string.promocoesViolandoQtdemaxima,
                        R.string.continuar,
                        (dialog, which) -> onAplicar.onAplicarPromocao(),
                        R.string.cancelar,
                        null
                );
            } else {
                onAplicar.onAplicarPromocao();
            }
        } else {
            onFinish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList(SAVE_ADICIONADOS, mAdapter.getPromocoesAdicionadas());
        // The full list is copied into a new ArrayList because the Bundle needs an ArrayList.
        outState.putParcelableArrayList(SAVE_PROMOCOES, new ArrayList<>(mAdapter.getList()));
    }

    @Override
    public void onShowError(List<String> errorList) {
        // Concluding this dialog finishes the activity through onConclude.
        DialogErrosPromocao dialogErros = DialogErrosPromocao.newInstance(errorList);
        dialogErros.setOnConcludeListener(this);
        dialogErros.showDialog(getSupportFragmentManager());
    }

    @Override
    public void setPedido(Pedido pedido) {
        this.mAdapter.setPedido(pedido);
    }

    @Override
    public void showError(int errorTitle, int errorMessage) {

    }

    @Override
    public void showError(int errorTitle, String errorMessage) {

    }

    @Override
    public void showError(String errorTitle, String errorMessage) {

    }

    @Override
    public void showLoad(int messageID) {
        LoadDialog.newInstance(messageID).show(getSupportFragmentManager());
    }

    @Override
    public void showPromocoes(List<Promocao> promocaos) {

        // Promotions from the presenter become the selection only when nothing is selected yet, so
        // a selection restored after rotation is kept.
        if (mAdapter.getPromocoesAdicionadas() == null || mAdapter.getPromocoesAdicionadas().isEmpty()){
            mAdapter.setPromocoesAdicionadas( promocaos, false);
        }
        mAdapter.setList(promocaos);
    }
    
    private void enableButtonsSelectItens(boolean enableCheck, boolean enableCancel) {

        // Posted so the menu items change after the current work. If the menu is not created yet,
        // nothing changes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mMenu != null){
                    final MenuItem actionAll = mMenu.findItem(R.id.action_bar_promo_all);
                    actionAll.setVisible(enableCheck);

                    final MenuItem actionCancel = mMenu.findItem(R.id.action_bar_promo_cancel);
                    actionCancel.setVisible(enableCancel);
                }
            }
        });

    }
    
    @Override
    public void showToast(int toastMessage) {
        GuaDialog.showToast(this, toastMessage);
    }

    @Override
    public void showToast(String toastMessage) {
        GuaDialog.showToast(this, toastMessage);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
