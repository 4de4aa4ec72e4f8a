/*
 * Headless fragment that works out, off the UI thread, which valid promotions the current order
 * meets for a product, then reports them. start() removes any earlier instance under TAG and adds
 * this one, and onCreate then runs the inner AsyncTask. onPreExecute reads the order and product
 * from the arguments. doInBackground counts qualifying quantities per promotion and adds the
 * active ones to the order. onPostExecute shows a toast or calls the listener, then calls
 * terminate(). Because start() cancels the previous check, a replaced check never reaches
 * onPostExecute.
 */
package br.com.midatec.afv.pedido.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemPedidoProm;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.Promocao;
import br.com.midatec.afv.persistence.EmbalagemRep;
import br.com.midatec.afv.persistence.PromocaoRep;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.List;

public class VerificaPromocaoTask extends TaskFragment {

    /**
     * Bundle keys for the order and product parcelables, written by newInstance and read back in
     * onPreExecute.
     */
    private static String ARG_PEDIDO = "a";
    private static String ARG_PRODUTO = "b";

    private Task mTask;

    /**
     * Identifier passed to the listener's onSuccess so the receiver can tell this task's result
     * apart.
     */
    public static final int TASK_ID = 1998;
    /**
     * Fragment tag that start uses both to find a previous check and to add this one.
     */
    public static final String TAG = "VerificaPromocaoTask";

    @Override
    public boolean isRunning() {
        // Only a task in RUNNING state counts; a PENDING or FINISHED task, or no task yet, gives
        // false.
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            return true;
        }
        return false;
    }

    /**
     * Packs the order and product into the arguments; the check itself begins only when the
     * fragment is created after start() adds it.
     */
    public static VerificaPromocaoTask newInstance(Pedido pedido, Produto produto) {
        VerificaPromocaoTask verificaPromocaoTask = new VerificaPromocaoTask();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_PEDIDO, pedido);
        bundle.putParcelable(ARG_PRODUTO, produto);
        verificaPromocaoTask.setArguments(bundle);
        return verificaPromocaoTask;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The task is created per fragment instance and started at once, so adding the fragment is
        // what triggers the check.
        mTask = new Task();
        mTask.execute();
    }

    public void start(FragmentManager fragmentManager) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Any fragment already under TAG has its check cancelled and its arguments cleared before
        // this one is added under the same TAG.
        Fragment fragment = (TaskFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment != null) {
            if (fragment instanceof VerificaPromocaoTask && ((VerificaPromocaoTask) fragment).mTask != null) {
                ((VerificaPromocaoTask) fragment).mTask.cancel(false);
            }
            if (fragment.getArguments() != null) {
                fragment.getArguments().clear();
            }
            fragmentTransaction.remove(fragment).commitAllowingStateLoss();
            // Also pops any back-stack entry named TAG, inclusive, so no entry brings back the
            // replaced fragment.
            fragmentManager.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // commitAllowingStateLoss lets this run even after the host has saved its state.
        fragmentManager.beginTransaction().add(this, TAG).commitAllowingStateLoss();
    }

    /**
     * Inner class so it can reach the fragment's arguments, context and listener.
     */
    private class Task extends AsyncTask<Void, Void, String> {

        private Pedido mPedido;
        private Produto mProduto;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Arguments are read here, on the UI thread, before doInBackground uses mPedido and
            // mProduto.
            mPedido = getArguments().getParcelable(ARG_PEDIDO);
            mProduto = getArguments().getParcelable(ARG_PRODUTO);
        }

        /**
         * Returns the promotions whose counted quantity reaches getQtdItensAtivar. Each promotion
         * item is looked up in the order by product code, and missing items add nothing. Example:
         * 10 required, two items counting 6 and 5 give 11, so the promotion is active.
         */
        private List<Promocao> verificaPromocoes(Pedido pedido, Produto produto) {
            PromocaoRep promocaoRep = PromocaoRep.getInstance(getContext());
            List<Promocao> lista = promocaoRep.getAllValidas(pedido, produto.getPreco().getTabela());
            List<Promocao> listaAtivas = new ArrayList<>();
            // A null order yields an empty list, which doInBackground turns into an empty result.
            if (pedido == null) {
                return listaAtivas;
            }
            for (Promocao promocao : lista) {
                // A product without a code makes every valid promotion be checked; otherwise only
                // promotions containing that product are checked.
                if (produto.getCodigo() == null || promocao.contemProduto(produto.getCodigo())) {
                    double quantidadeNecessaria = promocao.getQtdItensAtivar();
                    double quantidadeExistente = 0;
                    for (ItemPedidoProm itemPedidoProm : promocao.getItensPromocao()) {
                        ItemPedido itemPedido = pedido.getItem(itemPedidoProm.getCodigoProduto());
                        if (itemPedido == null) {
                            continue;
                        }

                        // An empty price-table list accepts any table. Otherwise, ordered items on
                        // unlisted tables are skipped for this promotion.
                        if (promocao.getTabelasPreco().size() == 0 || promocao.getTabelasPreco().contains(itemPedido.getTabelaPreco())) {
                            EmbalagemRep embalagemRep = EmbalagemRep.getInstance(getContext());
                            List<Embalagem> listaEmbalagens = embalagemRep.getListaEmbalagensVenda(itemPedidoProm.getCodigoProduto(), pedido.getEmpresa().getCodigo());
                            if (listaEmbalagens.size() > 0) {
                                Embalagem embalagemPromocao = null;
                                // Without a sales unit the first sale packaging is used. Otherwise
                                // the last packaging whose code equals the unit is used, and if
                                // none matches the item adds nothing.
                                if (itemPedidoProm.getUnidadeVenda() == null || itemPedidoProm.getUnidadeVenda().length() == 0) {
                                    embalagemPromocao = listaEmbalagens.get(0);
                                } else {
                                    for (Embalagem embalagem : listaEmbalagens) {
                                        if (embalagem.getCodigo().equals(itemPedidoProm.getUnidadeVenda())) {
                                            embalagemPromocao = embalagem;
                                        }
                                    }
                                }
                                // Sold quantity is converted to promotion packagings, e.g. 3 sold
                                // × 12 per pack / 6 per promotion pack = 6. All qualifying items
                                // are counted.
                                if (embalagemPromocao != null && embalagemPromocao.getQuantidade() > 0) {
                                    quantidadeExistente += ((itemPedido.getQuantidadeVendida() * itemPedido.getQuantidadeEmbalagem()) / embalagemPromocao.getQuantidade());
                                }
                            }
                        } else {
                            continue;
                        }
                    }
                    // Bonus promotions record how many times the requirement fits: 7 counted
                    // against 3 required gives (int) 2.33 = 2.
                    if (quantidadeExistente >= quantidadeNecessaria) {
                        if (promocao.isBonificacao()) {
                            promocao.setBonificacoesAcumuladas((int) (quantidadeExistente / quantidadeNecessaria));
                        }
                        listaAtivas.add(promocao);
                    }
                }
            }

            return listaAtivas;
        }

        @Override
        protected String doInBackground(Void... voids) {
            Pedido pedido = mPedido;
            Produto produto = mProduto;
            String result = "";
            try {
                List<Promocao> listaAtivas = verificaPromocoes(pedido, produto);
                if (listaAtivas == null || listaAtivas.size() <= 0) {
                    // No active promotion gives an empty string, which onPostExecute ignores.
                    return "";
                }
                // A heading is followed by one line per active promotion, and each promotion is
                // added to the order's active list. For example, two promotions give "Promoções
                // ativas:\n- A\n- B".
                result += "Promoções ativas:";
                for (int i = 0; i < listaAtivas.size(); i++) {
                    result += "\n- " + listaAtivas.get(i).getDescricao();
                    pedido.getPromocoesAtivas().add(listaAtivas.get(i));
                }
            } catch (Exception e) {
                // Any failure is logged and reported as null, so neither a toast nor onSuccess
                // follows.
                MyLog.e(e.toString());
                return null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Without a listener the summary appears as a long toast through the application
            // context; with one, onSuccess receives it instead. A null or empty result does
            // neither.
            if (null == mListener && !StringUtils.isNullOrEmpty(result) && result.length() > 0) {
                Toast.makeText(GuaApp.getInstance(), result, Toast.LENGTH_LONG).show();
            }
            if (null != mListener && null != result && result.length() > 0) {
                mListener.onSuccess(TASK_ID, result);
            }
            // terminate runs in every case, after any toast or callback.
            terminate();
        }
    }
}
