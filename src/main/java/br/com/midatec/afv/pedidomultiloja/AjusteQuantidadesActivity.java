/*
 * Screen that receives a Parcelable list of items, shows it in a vertical list with dividers and
 * returns a result code to the caller. On recreation the list is read from the saved state,
 * otherwise from the launching intent, and it is saved again under the same key on each state
 * save. An absent or empty list ends the screen at once with a custom fail code. The OK menu item
 * returns RESULT_OK and the up arrow returns RESULT_CANCELED.
 */
package br.com.midatec.afv.pedidomultiloja;

import br.com.midatec.afv.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.util.BaseAppCompactActivity;

import java.util.ArrayList;

public class AjusteQuantidadesActivity extends BaseAppCompactActivity {

    public static final String EXTRA_ITENS_AJUSTAR = "extra_itens_ajustar";
    /**
     * Request code that start always uses, so the caller can match the outcome in
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 1000;
    /**
     * Custom result for when there is nothing to adjust; it differs from RESULT_OK (-1) and
     * RESULT_CANCELED (0).
     */
    public static final int RESULT_FAIL_NO_ITEMS = 4;

    private ItensAjustarAdapter mAdapter;
    private RecyclerView mListaItens;
    private ArrayList<ItemAjustarQuantidade> mItensAjustar;

    /**
     * The items must be Parcelable, because onCreate reads them back with
     * getParcelableArrayListExtra.
     */
    public static void start(Activity activity, ArrayList<ItemAjustarQuantidade> itens) {
        Intent it = new Intent(activity, AjusteQuantidadesActivity.class);
        it.putExtra(EXTRA_ITENS_AJUSTAR, itens);

        activity.startActivityForResult(it, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajustar_quantidades);
        bindToolbar();
        mListaItens = findViewById(R.id.aj_recycler_view);
        setTitle(R.string.bar_title_ajustar_quantidades);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);

        //Recuperar dados
        if(savedInstanceState != null){
            // A saved state takes precedence, so after recreation the list stored by
            // onSaveInstanceState is used instead of the launch extra.
            mItensAjustar = savedInstanceState.getParcelableArrayList(EXTRA_ITENS_AJUSTAR);
        } else {
            mItensAjustar = getIntent().getParcelableArrayListExtra(EXTRA_ITENS_AJUSTAR);
        }

        // Returning here skips the list setup and leaves mAdapter null.
        if(mItensAjustar == null || mItensAjustar.isEmpty()) {
            finishFail();
            return;
        }

        mListaItens.setHasFixedSize(true);
        mListaItens.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListaItens.addItemDecoration(new DividerItemDecoration(
                new ContextThemeWrapper(this, R.style.Theme_Divider)
                , DividerItemDecoration.VERTICAL));

        // The adapter is only created here; it is attached to the list in onPostCreate.
        mAdapter = new ItensAjustarAdapter(this, mItensAjustar);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_padrao_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false for any other id leaves that item unhandled here.
        switch (item.getItemId()) {
            case R.id.menu_ok:
                finishOK();
                return true;
            case android.R.id.home:
                finishCancel();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has finished, which is when mAdapter was built from the received
        // list.
        mListaItens.setAdapter(mAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key as the intent extra, because onCreate reads both sources with
        // EXTRA_ITENS_AJUSTAR.
        outState.putParcelableArrayList(EXTRA_ITENS_AJUSTAR, mItensAjustar);
    }

    private void finishCancel(){
        setResult(RESULT_CANCELED);
        finish();
    }

    private void finishOK() {
        setResult(RESULT_OK);
        finish();
    }

    // Define o resultado e encerra a activity
    private void finishFail() {
        setResult(RESULT_FAIL_NO_ITEMS);
        finish();
    }
}
