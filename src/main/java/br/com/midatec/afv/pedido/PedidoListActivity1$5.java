package br.com.midatec.afv.pedido;

import android.content.Intent;

import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.OnAsynchronousListener;
import br.com.midatec.sinc.LoadDialog;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.ResultEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Callbacks for enviaPropostaWebTask. On success it offers the returned intent through a chooser.
 */
class PedidoListActivity1$5 extends OnAsynchronousListener<Intent> {
    final PedidoListActivity1 pedidoListActivity;

    PedidoListActivity1$5(PedidoListActivity1 activity) {
      super();
        this.pedidoListActivity = activity;
    }

    public void onBegin(String key) {
        LoadDialog dialog = LoadDialog.newInstance(2131886928, 2131886927);
        final PedidoListActivity1$5 listener = this;
        // The dialog button cancels the running task.
        dialog.setButton(2131886463, (dialogInterface, which) -> listener.pedidoListActivity.enviaPropostaWebTask.cancel());
        dialog.show(this.pedidoListActivity.getSupportFragmentManager());
    }

    public void onError(String key, Exception exception) {
        GuaDialog.showAlertaOk(this.pedidoListActivity.getListenerContext(), 2131887116, exception.getMessage());
    }

    public void onFinish(Asynchronous asynchronous) {
        // Closes the task's dialog and the activity's loading indicator.
        asynchronous.finish(this.pedidoListActivity.getSupportFragmentManager());
        this.pedidoListActivity.hideLoad();
    }

    public void onSuccess(String key, Intent intent) {
        // Posted before the chooser opens, even when no intent is returned.
        EventBus.getDefault().post(new ResultEvent<>(Boolean.TRUE));
        if (intent != null) {
            PedidoListActivity1 activity = this.pedidoListActivity;
            // The result comes back to the activity with request code 15.
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(2131886928)), 15);
        }

    }
}
