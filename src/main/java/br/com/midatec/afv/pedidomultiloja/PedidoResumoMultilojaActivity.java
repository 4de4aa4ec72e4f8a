/*
 * Shows the totals summary of the injected multi-store order. onCreate injects the order, attaches
 * the summary fragment (or reuses it after recreation) and starts an asynchronous totals
 * calculation on that order. When the calculation succeeds, the fragment builds its totals; on
 * failure the screen reports it, and onDestroy clears any pending task.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.os.Bundle;
import android.view.ViewGroup;

import javax.inject.Inject;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.Conclude;
import br.com.midatec.async.OnAsynchronousListener;
import br.com.midatec.async.Progress;
import br.com.midatec.async.SingleAsynchronous;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.GuaDialog;

public class PedidoResumoMultilojaActivity extends BaseAppCompactActivity {

    private static final String TAG_CALCULA_TOTAIS_TASK = "calcula_totais_task";
    private static final String TAG_RESUMO_PEDIDO = "resumo_pedido";

    @Inject
    PedidoMultiloja mPedido;

    private AsyncConclude asyncConclude;

    private PedidoMultilojaResumoFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedido_resumo);

        GuaApp.getInstance().getPedidoMultilojaComponent().inject(this);

        // Looks up the fragment by tag so that a recreated activity reuses the one the
        // FragmentManager restored instead of adding a second copy.
        fragment = (PedidoMultilojaResumoFragment) getSupportFragmentManager().findFragmentByTag(TAG_RESUMO_PEDIDO);

        if (fragment == null) {
            fragment = PedidoMultilojaResumoFragment.newInstance();

            getSupportFragmentManager().beginTransaction().add(R.id.fl_resumo_pedido, fragment,
                    TAG_RESUMO_PEDIDO).commit();
        }

        // Stretches the window to full width and height, which matters when the activity uses a
        // dialog-like theme.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        calculaTotais();

    }


    public void calculaTotais() {

        // The task is bound to the support FragmentManager, and its lifecycle is handled through
        // the Conclude object collected below.
        SingleAsynchronous<PedidoMultiloja, CalculaTotaisMultilojaTask.Result> asynchronous = AsynchronousProviders.of(CalculaTotaisMultilojaTask.class, getSupportFragmentManager());

        asynchronous.attachListener(new OnAsynchronousListener<CalculaTotaisMultilojaTask.Result>() {

            @Override
            public void onBegin(String taskName) {
                showLoad(R.string.aguarde_calculando_impostos);
            }

            @Override
            public void onProgress(String taskName, Progress progress) {

            }

            @Override
            public void onError(String taskName, Exception exception) {
                GuaDialog.showAlertaOk(PedidoResumoMultilojaActivity.this, R.string.msg_erro_calculo, exception.toString());
            }

            @Override
            public void onSuccess(String taskName, CalculaTotaisMultilojaTask.Result result) {
                // A false result means the totals could not be built, so the screen shows a toast
                // and closes instead of showing empty totals.
                if (result.result) {

                    fragment.montaTotais();

                } else {
                    GuaDialog.showToast(PedidoResumoMultilojaActivity.this, "Falha ao exibir os totais");
                    finish();
                }
            }

            @Override
            public void onFinish(Asynchronous asynchronous) {
                // Releases the task from the FragmentManager and hides the loader after either
                // success or error.
                asynchronous.finish(getSupportFragmentManager());

                hideLoad();
            }
        });

        // Created lazily; each call to calculaTotais adds another Conclude, and all of them are
        // cleared together in onDestroy.
        if (asyncConclude == null) {
            asyncConclude = new AsyncConclude();
        }

        Conclude conclude = asynchronous.execute(mPedido);

        asyncConclude.add(conclude);

    }

    @Override
    protected void onDestroy() {


        if (asyncConclude != null) {
            // Cleared before super.onDestroy, while the FragmentManager is still usable.
            asyncConclude.clear(getSupportFragmentManager());
        }
        super.onDestroy();
    }

}
