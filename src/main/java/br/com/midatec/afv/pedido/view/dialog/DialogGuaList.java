/*
 * Dialog fragment that lets the user pick one of their saved lists and put one product or a batch
 * of products into it, and also create, rename or remove lists. The target comes from the
 * arguments set by one of the three newInstance factories: one ItemLista, a list of them, or only
 * a product code. init binds the views and starts BuscaListasUsuarioTask. Because this class is
 * that task's listener, onBegin and onFinish swap the list for a spinner and onSuccess fills the
 * adapter. Picking a list in the adapter calls onSalvar, which saves a single item synchronously
 * through ListaRep but hands a batch to AtualizaGuaraniListaTask, whose result also arrives in
 * onSuccess.
 */
package br.com.midatec.afv.pedido.view.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemLista;
import br.com.midatec.afv.dados.Lista;
import br.com.midatec.afv.guaList.GuaListAdapter;
import br.com.midatec.afv.persistence.ItemListaRep;
import br.com.midatec.afv.persistence.ListaRep;
import br.com.midatec.afv.wizard.AtualizaGuaraniListaTask;
import br.com.midatec.afv.wizard.BuscaListasUsuarioTask;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.OnCompleteAsynchronousListener;
import br.com.midatec.async.Progress;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.Objects;
import br.com.midatec.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class DialogGuaList extends BaseDialog implements GuaListAdapter.OnGuaListListener, OnCompleteAsynchronousListener<List<Lista>> {

    private static final String TAG = DialogGuaList.class.getCanonicalName();
    private static final String KEY_ITEM_LISTA = "item_lista";
    private static final String KEY_LIST_ITEM_LISTA = "list_item_lista";
    private static final String KEY_CODIGO_PRODUTO = "codigo_produto";

    private RecyclerView mRecyclerView;
    private ProgressBar mProgress;
    private LinearLayout mLinearLayoutCriarLista;
    private GuaListAdapter mAdapter;
    /**
     * When set, dismissDialog notifies this listener instead of closing the dialog itself.
     */
    private DialogNewGuaList.OnDismissListener mListener;
    /**
     * Manager used to open DialogNewGuaList. showDialog sets it and every onResume replaces it;
     * the create and rename actions do nothing while it is null.
     */
    private FragmentManager mManager;
    /**
     * Created in onCreateView. It collects the started tasks so that onDestroy can clear them from
     * the child fragment manager.
     */
    private AsyncConclude asyncConclude;

    /**
     * Single-item factory; getItemLista returns this item ahead of any product code.
     */
    public static DialogGuaList newInstance(ItemLista itemLista) {

        Bundle args = new Bundle();
        args.putParcelable(KEY_ITEM_LISTA, itemLista);

        DialogGuaList fragment = new DialogGuaList();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Batch factory; onSalvar sends these items through AtualizaGuaraniListaTask instead of the
     * synchronous path.
     */
    public static DialogGuaList newInstance(ArrayList<ItemLista> listItemLista) {

        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_LIST_ITEM_LISTA, listItemLista);

        DialogGuaList fragment = new DialogGuaList();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Product-code factory; on each call getItemLista turns the code into a new ItemLista with
     * quantity 1.
     */
    public static DialogGuaList newInstance(String codigoProduto) {

        Bundle args = new Bundle();
        args.putString(KEY_CODIGO_PRODUTO, codigoProduto);

        DialogGuaList fragment = new DialogGuaList();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void init(View view) {
        bindNovaLista(view);
        bindRecyclerView(view);
        // Runs after both binds, so mAdapter, mProgress and the new-list row already exist when
        // the task's callbacks use them.
        buscaListas();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // buscaListas and updateListaAsync add their tasks to this tracker, so it has to exist
        // before either of them runs.
        this.asyncConclude = new AsyncConclude();
        return inflater.inflate(R.layout.guandroid_list_gua_list, container);
    }

    @Override
    public void onDestroy() {
        if (asyncConclude != null) {
            asyncConclude.clear(getChildFragmentManager());
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Landscape tablets get a larger window, sized by passing 80 and 70 to changeWidthHeight.
        if (Utils.isLandScapeTablet(getContext())) {
            changeWidthHeight(80, 70);
        }

        // Refreshed on every resume, so getFragmentManager() replaces a manager passed to
        // showDialog once the dialog resumes.
        mManager = getFragmentManager();
    }

    @Override
    public void onSalvar(Lista lista) {

        // A blocked list accepts nothing: the user sees a toast and the dialog stays open.
        if (lista.getBloqueada()) {

            GuaDialog.showToast(getContext(), R.string.erro_lista_bloqueada);
            return;
        }

        // Batch path: the whole list is saved off the main thread, and the dialog closes only in
        // onSuccess.
        if (getListItemLista() != null) {

            String codigoLista = lista.getCodigo();
            updateListaAsync(codigoLista, getListItemLista());
            return;
        }

        lista.setItemListaList(ItemListaRep.getInstance(getContext()).getAllItens(lista)); // precisa dos itens anteriores já cadastrados
        // false here covers three cases: no item to add, an equal item already in the list, or a
        // failed ListaRep update. Each of them leads to the replace prompt below.
        boolean isUpdated = addItemList(lista, getItemLista());

        if (!isUpdated) {

            GuaDialog.showAlertaSimNao(
                    getContext(),
                    R.string.confirmar,
                    R.string.produto_ja_inserido_deseja_remover_anterior,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // getItemLista is called again, so when only a product code was passed
                            // this is a fresh instance with quantity 1.
                            ItemLista itemLista = getItemLista();
                            itemLista.setCodigoLista(lista.getCodigo());
                            // remove drops the first stored entry equal to this item and add
                            // appends the new one, so the new entry takes the stored one's place.
                            lista.getItemListaList().remove(itemLista);
                            lista.getItemListaList().add(itemLista);
                            mAdapter.notifyListaChanged(lista);

                            // The success toast appears only when the save worked, but the dialog
                            // closes either way.
                            if (updateListaSync(lista)) {
                                showMessage(getString(R.string.produto_salvo_em_lista, getItemLista().getCodigoProduto(), lista.getDescricao()));
                            }
                            dismissDialog();
                        }
                    });
            return;
        }

        // Reached only when addItemList both appended the item and saved the list.
        showMessage(getString(R.string.produto_adicionado_em, getItemLista().getCodigoProduto(), lista.getDescricao()));
        dismissDialog();
    }

    public void setListener(DialogNewGuaList.OnDismissListener listener) {
        this.mListener = listener;
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        // Kept so that the create and rename actions open DialogNewGuaList on this same manager.
        this.mManager = fragmentManager;
        show(fragmentManager, TAG);
    }

    @Override
    public void onRenomear(Lista lista) {

        if (mManager != null) {
            DialogNewGuaList dialog = DialogNewGuaList.newInstance(lista);
            dialog.setOnConcludeListener(new DialogNewGuaList.OnConcludeListener() {
                @Override
                public void onConclude(@NonNull Lista mLista) {
                    // Empties the adapter first, then reloads every list from ListaRep on the
                    // calling thread.
                    mAdapter.setList(new ArrayList<Lista>());
                    List<Lista> listaAtualizada = ListaRep.getInstance(getContext()).getAll();
                    mAdapter.setList(listaAtualizada);
                }
            });
            dialog.showDialog(mManager);
        }
    }

    @Override
    public void onRemove(Lista lista) {

        ListaRep instance = ListaRep.getInstance(getContext());
        // delete's result picks the outcome: success reloads the adapter and shows a toast,
        // failure shows an error toast and leaves the list unchanged.
        boolean isDeleted = instance.delete(lista);

        if (isDeleted) {

            showMessage(getString(R.string.removido_com_sucesso));

            List<Lista> listaAtualizada = instance.getAll();
            mAdapter.setList(listaAtualizada);
            return;
        }

        GuaDialog.showToast(getContext(), R.string.erro_remover_produto_lista);
    }

    @Override
    public void onBegin(String tag) {
        showInnerLoad();
    }

    @Override
    public void onFinish(@NonNull Asynchronous asynchronous) {
        // Releases the task from the child fragment manager before the list view is restored.
        asynchronous.finish(getChildFragmentManager());
        hideInnerLoad();
    }

    @Override
    public void onSuccess(String tag, List<Lista> result) {

        // Results are routed by tag, which equals the simple class name of the task that produced
        // them. Any other tag is ignored.
        if (Objects.equals(BuscaListasUsuarioTask.class.getSimpleName(), tag)) {

            mAdapter.setList(result);
            return;
        }

        if (Objects.equals(AtualizaGuaraniListaTask.class.getSimpleName(), tag)) {

            // A null or empty result puts an empty description in the toast instead of failing on
            // get(0).
            String description = result != null && !result.isEmpty() ? result.get(0).getDescricao() : "";

            showMessage(getString(R.string.lista_salva_com_sucesso, description));
            dismissDialog();
        }
    }

    @Override
    public void onProgress(String tag, Progress progress) {

    }

    @Override
    public void onError(String tag, Exception e) {
        showMessage(e.getMessage());
    }

    @Override
    public void onCancelled(String tag, List<Lista> results) {

    }

    /**
     * Order of precedence: a passed ItemLista, else a new ItemLista built from the product code
     * with quantity 1, else null when only a batch was passed. Relies on arguments being set,
     * which every newInstance does.
     */
    private ItemLista getItemLista() {

        if (getArguments().get(KEY_ITEM_LISTA) == null) {
            if (getArguments().get(KEY_CODIGO_PRODUTO) == null) {
                return null;
            }

            ItemLista itemLista = new ItemLista(null, getArguments().getString(KEY_CODIGO_PRODUTO));
            itemLista.setQuantidade(1);
            return itemLista;
        }

        return getArguments().getParcelable(KEY_ITEM_LISTA);
    }

    private ArrayList<ItemLista> getListItemLista() {
        return getArguments().getParcelableArrayList(KEY_LIST_ITEM_LISTA);
    }

    /**
     * With a listener, only the listener is told and dismiss() is not called here. Without one,
     * the dialog closes itself.
     */
    private void dismissDialog() {

        if (mListener != null) {
            mListener.onDismiss();
        } else {
            dismiss();
        }
    }

    private void hideInnerLoad() {
        // Undoes showInnerLoad: the dialog can be cancelled again and the new-list row takes
        // clicks.
        setCancelable(true);
        mLinearLayoutCriarLista.setEnabled(true);
        mProgress.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    private void showInnerLoad() {
        // While a task runs, the dialog cannot be cancelled and the new-list row ignores clicks.
        setCancelable(false);
        mLinearLayoutCriarLista.setEnabled(false);
        mRecyclerView.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
    }

    private void bindNovaLista(View view) {

        mLinearLayoutCriarLista = view.findViewById(R.id.linear_layout_nova_lista);
        mLinearLayoutCriarLista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mManager != null) {

                    // A single item takes precedence. Otherwise the batch goes to the new-list
                    // dialog.
                    DialogNewGuaList dialog = getItemLista() != null
                            ? DialogNewGuaList.newInstance(getItemLista(), null)
                            : DialogNewGuaList.newInstance(getListItemLista(), null);
                    dialog.showDialog(mManager);

                    // Closes this dialog with dismiss() directly, bypassing mListener, once the
                    // new-list dialog is shown.
                    dismiss();
                }
            }
        });
    }

    private void bindRecyclerView(View view) {

        mRecyclerView = view.findViewById(R.id.list_gua_list_item);
        mProgress = view.findViewById(R.id.progress_inner_load_gua_list);

        // Starts empty; buscaListas fills it through onSuccess.
        mAdapter = new GuaListAdapter(getContext(), new ArrayList<Lista>(), this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void buscaListas() {

        // The task is tied to the child fragment manager, the same manager that onFinish and
        // onDestroy release it from.
        BuscaListasUsuarioTask task = AsynchronousProviders.of(BuscaListasUsuarioTask.class, getChildFragmentManager());
        task.attachListener(this);
        asyncConclude.add(task.execute());
    }

    /**
     * Sets the item's list code, then appends and saves only when no equal item is present yet. A
     * null item or a duplicate returns false without saving.
     */
    private boolean addItemList(Lista lista, ItemLista itemLista) {

        if (itemLista != null) {
            itemLista.setCodigoLista(lista.getCodigo());

            if (!lista.getItemListaList().contains(itemLista)) {
                lista.getItemListaList().add(itemLista);
                return updateListaSync(lista);
            }

            return false;
        }

        return false;
    }

    private boolean updateListaSync(Lista lista) {
        // A null lista short-circuits to false without touching ListaRep.
        return lista != null && ListaRep.getInstance(getContext()).update(lista);
    }

    private void updateListaAsync(String codigoLista, List<ItemLista> listItem) {
        AtualizaGuaraniListaTask task = AsynchronousProviders.of(AtualizaGuaraniListaTask.class, getChildFragmentManager());
        task.attachListener(this);
        // task.param bundles the list code and the items into the task's input, and the started
        // task is tracked for onDestroy.
        asyncConclude.add(task.execute(task.param(codigoLista, listItem)));
    }

    private void showMessage(String mensagem) {
        GuaDialog.showToast(getContext(), mensagem);
    }
}
