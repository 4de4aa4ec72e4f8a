/*
 * Binds an editable list of Observacao items to RecyclerView rows. Each row has a type spinner, a
 * description field and a delete button, and only the last row also shows a button to add a new
 * entry. Edits write straight back into the bound Observacao through a text watcher and a spinner
 * listener, so the list held by the base adapter is the live model. After every add or delete,
 * atualizaLista renumbers ids 1..n by position, and getObservacoes hands out only the valid
 * entries. The type list is loaded once in the constructor and shared by every row's spinner.
 */
package br.com.midatec.afv.pedido.observacao;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Observacao;
import br.com.midatec.afv.dados.TipoObservacao;
import br.com.midatec.afv.persistence.TipoObservacaoRep;
import br.com.midatec.guaranilib.view.MaterialSpinner;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.StringUtils;

import com.google.android.material.textfield.TextInputLayout;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.List;

public class ObservacaoAdapter extends BaseAdapter<Observacao> {

    /**
     * Loaded once at construction. A row fills its spinner from this list only when the spinner
     * has no adapter or an empty one, so later repository changes are not picked up.
     */
    List<TipoObservacao> mTipoObservacoes;

    public ObservacaoAdapter(Context context, List<Observacao> observacaoList) {
        super(context, observacaoList);
        mTipoObservacoes = TipoObservacaoRep.getInstance(getContext()).getAll();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_nova_observacao_item, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final Observacao observacao = getItem(position);
        // Detach the listener left from the previous item first, so the selection change below
        // cannot write a type into that earlier Observacao.
        viewHolder.spinnerTipoObservacao.setOnItemSelectedListener(null);

        if(viewHolder.spinnerTipoObservacao.getAdapter() == null
                || viewHolder.spinnerTipoObservacao.getAdapter().getCount() == 0) {
            viewHolder.spinnerTipoObservacao.updateAdapter(mTipoObservacoes);
        }
        viewHolder.spinnerTipoObservacao.setSelection(observacao.getTipo());

        if(viewHolder.inputObservacao.getEditText() != null) {
            // remove the watcher of the previously bound item before reusing the view
            if (viewHolder.textWatcher != null) {
                viewHolder.inputObservacao.getEditText().removeTextChangedListener(viewHolder.textWatcher);
            }
            // The text is set after the old watcher is removed and before the new one is added, so
            // filling the field writes nothing back to either item.
            viewHolder.inputObservacao.getEditText().setText(observacao.getDescricao());
            viewHolder.textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s,
                                              int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s,
                                          int start, int before, int count) {
                    // The error is cleared only once the field has text; emptying the field leaves
                    // any shown error in place.
                    if (s != null
                            && !s.toString().isEmpty()) {
                        if(viewHolder.inputObservacao.getError() != null) {
                            viewHolder.inputObservacao.setError(null);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString();
                    // Every edit, including an empty string, is copied into the item captured by
                    // this bind.
                    observacao.setDescricao(text);
                }
            };
            viewHolder.inputObservacao.getEditText().addTextChangedListener(viewHolder.textWatcher);
        }

        viewHolder.spinnerTipoObservacao.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int selectedPosition, long id) {
                TipoObservacao tipo = (TipoObservacao) parent.getSelectedItem();
                observacao.setTipo(tipo);
                viewHolder.spinnerTipoObservacao.setError(null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                observacao.setTipo(null);
            }
        });

        viewHolder.buttonExcluirObservacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The position is read at click time rather than taken from the bound position,
            // because rows shift after removals. An unbound holder reports -1, which fails the >=
            // 0 check, so the click is ignored.
            if (getList() != null
                    && viewHolder.getBindingAdapterPosition() >= 0
                    && viewHolder.getBindingAdapterPosition() < getList().size()) {
                // With one row left, the row is cleared instead of removed, so the list never
                // becomes empty and an add button always stays reachable. The text reset reaches
                // the item through the current watcher, which stores an empty description.
                if (getList().size() == 1) {
                    viewHolder.spinnerTipoObservacao.setSelection(0);
                    viewHolder.spinnerTipoObservacao.setError(null);
                    viewHolder.inputObservacao.getEditText().setText("");
                    viewHolder.inputObservacao.setError(null);
                } else {
                    // Example: with three rows, deleting position 1 removes the middle item, and
                    // the full rebind moves the add button to the new last row. atualizaLista then
                    // renumbers the remaining ids to 1 and 2.
                    getList().remove(viewHolder.getBindingAdapterPosition());
                    notifyDataSetChanged();
                }
                atualizaLista();
            }
            }
        });

        // Rows are recycled, so every row that is not last must hide the button and drop its old
        // click listener.
        if (position ==  getItemCount() - 1) {
        viewHolder.buttonNovaObservacao.setVisibility(View.VISIBLE);
        viewHolder.buttonNovaObservacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // When the item is invalid, nothing is added and errors are shown on the field that is
            // missing: the description when empty, the spinner when it has no selection.
            if (!observacao.isValid()) {
                if (StringUtils.isNullOrEmpty(observacao.getDescricao())) {
                    viewHolder.inputObservacao.setError(viewHolder.itemView.getContext().getString(R.string.activ_pedido_visita_ctrl_observacao_nao_informada));
                }

                if (viewHolder.spinnerTipoObservacao.getSelectedItem() == null) {
                    viewHolder.spinnerTipoObservacao.setError(R.string.activity_pedido_pedido_finalizado_aviso_observacao_alerta__tipo_observacao);
                }
            } else {
                // Example: with 2 items, the new blank item is created with id 2, renumbered to 3,
                // and inserted at index 2. This row hides its button because it is no longer last,
                // and the inserted row shows its own.
                addNewItem();
                notifyItemInserted(getItemCount() - 1);
                viewHolder.buttonNovaObservacao.setVisibility(View.GONE);
            }
            }
        });
        } else {
            viewHolder.buttonNovaObservacao.setVisibility(View.GONE);
            viewHolder.buttonNovaObservacao.setOnClickListener(null);
        }
    }

    /**
     * Returns a new list holding only the non-null, valid items. It returns null, not an empty
     * list, when the adapter's list is null or empty. Renumbering covers the full list, invalid
     * items included, so ids in the result can have gaps. Example: with ids 1, 2 and 3 where item
     * 2 is invalid, the result holds ids 1 and 3.
     */
    public List<Observacao> getObservacoes() {
        List<Observacao> list = getList();
        List<Observacao> obsList = null;

        if (list != null && !list.isEmpty()) {
            obsList = new ArrayList<>(Collections2.filter(list, new Predicate<Observacao>() {
                @Override
                public boolean apply(Observacao obs) {
                    return obs != null && obs.isValid();
                }
            }));
            //reorganiza ids
            atualizaLista();
        }

        return obsList;
    }

    private void addNewItem() {
        getList().add(new Observacao(getId(), null, null, null, null));
        atualizaLista();
    }

    /**
     * Sets each item's id to its index plus one. setId is called on every entry, so the list must
     * hold no null items.
     */
    private void atualizaLista() {
        List<Observacao> list = getList();
        if (list != null && !list.isEmpty()) {
            for (int pos = 0; pos < list.size(); pos++) {
                Observacao item = list.get(pos);
                item.setId(pos+1);
            }
        }
    }

    /**
     * The current item count, used as the provisional id of a new item until atualizaLista
     * renumbers it.
     */
    public int getId() {
        return getItemCount();
    }

    private static class ViewHolder
            extends RecyclerView.ViewHolder {

        private final TextInputLayout inputObservacao;
        private final MaterialSpinner<TipoObservacao> spinnerTipoObservacao;
        private final Button buttonNovaObservacao;
        private final Button buttonExcluirObservacao;
        /**
         * The watcher attached at the last bind, kept so the next bind can remove it. Without that
         * removal, a recycled row would keep writing its text into earlier items as well.
         */
        private TextWatcher textWatcher;

        ViewHolder(View itemView) {
            super(itemView);
            inputObservacao = itemView.findViewById(R.id.input_observacao);
            spinnerTipoObservacao = itemView.findViewById(R.id.spinner_tipo_observacao);
            buttonNovaObservacao = itemView.findViewById(R.id.button_nova_observacao);
            buttonExcluirObservacao = itemView.findViewById(R.id.button_excluir_observacao);
        }
    }
}
