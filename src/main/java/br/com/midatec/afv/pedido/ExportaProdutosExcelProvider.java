/*
 * Starts exporting an order's products to a spreadsheet, with a parameter deciding whether images
 * are included. run either exports straight away or, when the parameter is 2, first asks the user
 * through a single-choice dialog and exports from its click handler. In both cases the Conclude
 * returned by execute is added to the caller's AsyncConclude. execute builds an
 * ExportaProdutosExcelTask on the activity's fragment manager and attaches a listener that shows a
 * loading dialog, opens the resulting Intent or shows an alert, and finishes the task. Images are
 * requested only on Lollipop or later.
 */
package br.com.midatec.afv.pedido;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.excel.exportacao.ExportaProdutosExcelTask;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.Conclude;
import br.com.midatec.async.OnAsynchronousListener;
import br.com.midatec.sinc.LoadDialog;
import br.com.midatec.util.GuaDialog;

public final class ExportaProdutosExcelProvider {

    /**
     * Any parameter value other than 2 takes the default branch. There, 1 asks for images and
     * every other value, such as 0 or 5, asks for none, through TipoExcel.valueOf.
     */
    static void run(FragmentActivity activity, Pedido pedido, AsyncConclude conclude) {
        switch(getTipoExcel()) {
            default:
                conclude.add(execute(
                        activity,
                        pedido,
                        isComImagens()
                ));
                break;
            case 2:
                // With 2 the user decides. The position tapped goes through the same TipoExcel
                // mapping, so position 1 asks for images and position 0 does not.
                final FragmentActivity mActivity = activity;
                DialogInterface.OnClickListener listener =
                        (dialog, which) -> {
                            dialog.dismiss();
                            conclude.add(execute(
                                    mActivity,
                                    pedido,
                                    isCompatible() && isComImagens(which)
                            ));
                        };
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.exportar_excel_com_imagem));
                // -1 leaves no entry checked, so the export starts only after a tap; closing the
                // dialog without a choice exports nothing.
                builder.setSingleChoiceItems(R.array.excel_produto_com_imagem, -1, listener);
                builder.create().show();
                break;
        }
    }

    private static Conclude execute(
            FragmentActivity activity,
            Pedido pedido,
            Boolean isComImagem) {
        // The order must have a type and a company, since their codes are read without null
        // checks. The Conclude returned by task.execute is what run adds to its AsyncConclude.
        ExportaProdutosExcelTask task = AsynchronousProviders
                .of(ExportaProdutosExcelTask.class, activity.getSupportFragmentManager());
        task.attachListener(getOnAsynchronousListener(activity));
        return task.execute(task.param(
                pedido.getNumeroPedidoERP(),
                pedido.getTipoPedido().getCodigo(),
                pedido.getEmpresa().getCodigo(),
                pedido.getCliente(),
                isComImagem));
    }

    private static OnAsynchronousListener<ExportaProdutosExcelTask.Result> getOnAsynchronousListener(FragmentActivity activity) {
        // One loading dialog per listener: it is shown in onBegin and dismissed in onFinish, and
        // dismissAllowingStateLoss lets it close even after the activity has saved its state.
        final LoadDialog dialog = LoadDialog.newInstance(R.string.sinc_dialog_msg);
        return new OnAsynchronousListener<ExportaProdutosExcelTask.Result>() {
            @Override
            public void onBegin(String tag) {
                dialog.show(activity.getSupportFragmentManager());
            }

            @Override
            public void onError(String tag, Exception error) {
                GuaDialog.showAlertaOk(activity, R.string.label_aviso, error.getMessage());
            }

            @Override
            public void onFinish(Asynchronous asynchronous) {
                asynchronous.finish(activity.getSupportFragmentManager());
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onSuccess(String tag, ExportaProdutosExcelTask.Result result) {
                // A null Intent means no file to open, so the user gets an alert instead.
                Intent intent = result.intent;
                if (intent != null) {
                    activity.startActivity(intent);
                    return;
                }
                GuaDialog.showAlertaOk(activity, R.string.label_aviso, R.string.label_excel_nao_gerado);
            }
        };
    }

    private static int getTipoExcel() {
        return Param.getParam().getTipoExcel();
    }

    private static boolean isComImagens(final int which) {
        return TipoExcel.valueOf(which).isComImagem();
    }

    private static boolean isComImagens() {
        return isCompatible() && isComImagens(getTipoExcel());
    }

    /**
     * Images are only requested from API 21 (Lollipop) onwards; older devices always export
     * without them.
     */
    private static boolean isCompatible() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Maps the integer parameter or the dialog position to the image choice. value() fixes each
     * constant's number, so it does not depend on declaration order.
     */
    enum TipoExcel {
        SEM_IMAGEM {
            @Override
            public int value() {
                return 0;
            }
        }, COM_IMAGEM {
            @Override
            public int value() {
                return 1;
            }
        };

        public abstract int value();

        boolean isComImagem() {
            return this.equals(COM_IMAGEM);
        }

        /**
         * Overloads the enum's built-in valueOf(String) with an int version. Unknown numbers fall
         * back to SEM_IMAGEM; for example, 2 or -1 both give no images.
         */
        static TipoExcel valueOf(final int value) {
            TipoExcel tipoExcel = SEM_IMAGEM;
            for (TipoExcel item : TipoExcel.values()) {
                if (item.value() == value) {
                    tipoExcel = item;
                    break;
                }
            }
            return tipoExcel;
        }
    }
}
