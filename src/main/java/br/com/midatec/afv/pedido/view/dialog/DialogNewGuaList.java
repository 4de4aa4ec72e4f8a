/*
 * Creates or renames a user list (Lista), and can add products to a newly created list in the same
 * step. The newInstance overloads store an optional list, a single item or a list of items in the
 * arguments, and the private getters read them back, returning null when absent. init prefills the
 * name when a list is being edited. On confirm, onClick checks the name and then either updates
 * the existing list or inserts a new one and attaches the given items. It then passes the list to
 * OnConcludeListener and closes through dismissDialog, so OnDismissListener runs before dismiss.
 */
package br.com.midatec.afv.pedido.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemLista;
import br.com.midatec.afv.dados.Lista;
import br.com.midatec.afv.persistence.ItemListaRep;
import br.com.midatec.afv.persistence.ListaRep;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.Utils;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class DialogNewGuaList extends BaseDialog implements View.OnClickListener {

    private static final String KEY_ITEM_LISTA = "extra_item_lista";
    private static final String KEY_LISTA = "extra_codigo_lista";
    private static final String KEY_LIST_ITENS_LISTA = "extra_item_listas";
    private static final String TAG = DialogNewGuaList.class.getName();

    private TextInputLayout mTextInputNome;
    private TextView mTitleDialog;

    private OnConcludeListener mConcludeListener;
    private OnDismissListener mDismissListener;

    /**
     * The item is added only when lista is null and a new list gets created; when lista is given,
     * confirm just renames it and the item goes unused.
     */
    public static DialogNewGuaList newInstance(ItemLista itemLista, Lista lista) {
        DialogNewGuaList dialog = new DialogNewGuaList();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ITEM_LISTA, itemLista);
        args.putParcelable(KEY_LISTA, lista);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Same as the single-item version for several products; when both were present the list of
     * items would take precedence over a single item.
     */
    public static DialogNewGuaList newInstance(ArrayList<ItemLista> listaItemLista, Lista lista) {
        DialogNewGuaList dialog = new DialogNewGuaList();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_LIST_ITENS_LISTA, listaItemLista);
        args.putParcelable(KEY_LISTA, lista);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Rename mode: with a list and no items, init switches the title to the edit text.
     */
    public static DialogNewGuaList newInstance(Lista lista) {
        DialogNewGuaList dialog = new DialogNewGuaList();
        Bundle args = new Bundle();
        args.putParcelable(KEY_LISTA, lista);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * No arguments at all: every getter returns null, so confirm always creates a new, empty list.
     */
    public static DialogNewGuaList newInstance() {
        DialogNewGuaList dialog = new DialogNewGuaList();
        return dialog;
    }

    public interface OnConcludeListener {
        void onConclude(Lista lista);
    }

    @Override
    protected void init(View view) {
        mTextInputNome = view.findViewById(R.id.textInputNome);
        mTitleDialog = view.findViewById(R.id.txtTitleDialogGLista);
        // VERIFICANDO SE A TELA ESTÁ ABERTA PARA EDITAR
        if (getLista() != null && mTextInputNome.getEditText() != null) {
            mTextInputNome.getEditText().setText(getLista().getDescricao());
            mTextInputNome.getEditText().setSelection(getLista().getDescricao().length());

            // VERIFICANDO SE A LISTA NAO ESTA COM O MODO EDITAR SISTEMA OU COM O MODO EDITAR NOME
            if (getItemLista() == null && getListItemLista() == null) {
                mTitleDialog.setText(getString(R.string.title_dialog_editar_lista_personalizada));
            }
        }

        view.findViewById(R.id.buttonConfirm).setOnClickListener(this);
        view.findViewById(R.id.buttonCancel).setOnClickListener(this);
    }

    private boolean validarCampo() {
        // Blocks confirm while the required name field fails the Utils check.
        return Utils.validaCamposObrigatorios(getContext(), mTextInputNome);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_glista_criar_nova, container, false);
        return view;
    }

    @Override
    public void showDialog(FragmentManager supportFragmentManager) {
        show(supportFragmentManager, TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Utils.isTablet(getContext())) {
            // Runs on every resume, so the width is applied again each time the dialog comes back
            // to the foreground; phones keep the default width.
            changeWidth(60);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonCancel:
                dismiss();
                break;
            case R.id.buttonConfirm:
                if (validarCampo()) {
                    ListaRep listaRep = ListaRep.getInstance(getContext());
                    String codigo = null;
                    String descricao = mTextInputNome.getEditText().getText().toString();
                    Lista lista = null;
                    // An existing list is only renamed; any item or item list in the arguments is
                    // ignored on this path.
                    if (getLista() != null) {
                        // Updating Lista
                        lista = getLista();
                        getLista().setDescricao(descricao);
                        listaRep.update(lista);
                    } else {
                        // creating lista
                        codigo = String.valueOf(listaRep.getProximoCodigo());
                        lista = new Lista(codigo, descricao);
                        // Items are attached only after the list row is inserted, because each
                        // item needs the new list code; if the insert fails, nothing is attached
                        // and no message is shown.
                        if (listaRep.insert(lista)) {
                            if (getListItemLista() != null) {
                                for (ItemLista item : getListItemLista()) {
                                    item.setCodigoLista(lista.getCodigo());
                                    // These items are saved by updating the whole list with its
                                    // item collection, unlike the single-item branch, which
                                    // inserts through ItemListaRep.
                                    lista.getItemListaList().add(item);
                                }
                                if (listaRep.update(lista)) {
                                    showMessage(getString(R.string.message_all_product_add_list, lista.getDescricao()));
                                } else {
                                    showMessage(getString(R.string.message_all_product_add_list_erro));
                                }
                            } else if (getItemLista() != null) {
                                getItemLista().setCodigoLista(lista.getCodigo());
                                if (addItemList(lista, getItemLista())) {
                                    showMessage(getString(R.string.message_product_add_list, getItemLista().getCodigoProduto(), lista.getDescricao()));
                                }
                            }
                        }
                    }
                    // The listener gets the list whether or not the insert or update succeeded.
                    if (mConcludeListener != null) {
                        mConcludeListener.onConclude(lista);
                    }
                    // Closes after every confirm that passes the name check; a failing name keeps
                    // the dialog open.
                    dismissDialog();
                }
                break;
        }
    }

    private void dismissDialog() {
        // The optional dismiss listener runs before the fragment is dismissed, and only on
        // confirm, since cancel calls dismiss directly.
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
        dismiss();
    }

    private void showMessage(String message) {
        GuaDialog.showToast(getContext(), message);
    }

    private boolean addItemList(Lista lista, ItemLista itemLista) {
        return ItemListaRep.getInstance(getContext()).insert(lista, itemLista);
    }

    public void setOnConcludeListener(OnConcludeListener listener) {
        mConcludeListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    /**
     * Returns null when the dialog was created without arguments or without this key.
     */
    private ItemLista getItemLista() {
        if (getArguments() != null) {
            return getArguments().getParcelable(KEY_ITEM_LISTA);
        }
        return null;
    }

    private List<ItemLista> getListItemLista() {
        if (getArguments() != null) {
            return getArguments().getParcelableArrayList(KEY_LIST_ITENS_LISTA);
        }
        return null;
    }

    public interface OnDismissListener {
        public void onDismiss();
    }

    private Lista getLista() {
        if (getArguments() != null) {
            return getArguments().getParcelable(KEY_LISTA);
        }
        return null;
    }
}
