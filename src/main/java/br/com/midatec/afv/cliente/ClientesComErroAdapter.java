/*
 * Binds ClienteInvalido rows showing name, document and motive, each with a checkbox. Checked
 * items are kept in mSelecionados, which the activity reads to save its state and replaces on
 * restore. Every toggle is reported to the listener so the activity can keep its count.
 */
package br.com.midatec.afv.cliente;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedidomultiloja.ClienteInvalido;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.view.RoundNameImageView;

import java.util.ArrayList;
import java.util.List;

class ClientesComErroAdapter extends BaseAdapter<ClienteInvalido> {
    private OnClienteComErrorCheckedChange mListener;
    /**
     * Membership relies on contains and remove, and so on ClienteInvalido.equals.
     */
    private List<ClienteInvalido> mSelecionados;

    public ClientesComErroAdapter(Context context, List<ClienteInvalido> list, OnClienteComErrorCheckedChange onClienteComErrorCheckedChange) {
        super(context, list);
        this.mListener = onClienteComErrorCheckedChange;
        this.mSelecionados = new ArrayList();
    }

    /**
     * Returns the field itself, so callers see and share later changes.
     */
    public List<ClienteInvalido> getSelecioandos() {
        return this.mSelecionados;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((ViewHolder) viewHolder).bind(getItem(i));
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cliente_com_erro, viewGroup, false));
    }

    /**
     * Replaces the selection and rebinds every row without calling the listener, so the caller
     * must set its own count.
     */
    public void setSelecionados(List<ClienteInvalido> list) {
        this.mSelecionados.clear();
        this.mSelecionados.addAll(list);
        notifyDataSetChanged();
    }

    public interface OnClienteComErrorCheckedChange {
        void onClienteCheckedChange(boolean z);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatCheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.checkbox);
        }

        public void bind(final ClienteInvalido clienteInvalido) {
            // A null item leaves the row showing whatever it was bound to before.
            if (clienteInvalido != null) {
                ((RoundNameImageView) itemView.findViewById(R.id.image)).setText(clienteInvalido.getNome() != null ? clienteInvalido.getNome() : "");
                ((TextView) itemView.findViewById(R.id.text_cgccpf)).setText(clienteInvalido.getCgccpf() != null ? clienteInvalido.getCgccpf() : "");
                ((TextView) itemView.findViewById(R.id.text_descricao)).setText(clienteInvalido.getNome() != null ? clienteInvalido.getNome() : "");
                ((TextView) itemView.findViewById(R.id.text_descricao2)).setText(clienteInvalido.getMotivo() != null ? clienteInvalido.getMotivo() : "");
                // The listener is cleared before setChecked so that setting the state of a
                // recycled row does not fire a toggle and skew the count.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(mSelecionados.contains(clienteInvalido));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // The listener gets z first; the list is then toggled by membership rather
                    // than by z.
                    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                        if (mListener != null) {
                            mListener.onClienteCheckedChange(z);
                        }
                        if (mSelecionados.contains(clienteInvalido)) {
                            mSelecionados.remove(clienteInvalido);
                        } else {
                            mSelecionados.add(clienteInvalido);
                        }
                    }
                });
                // A tap anywhere on the row goes through the checkbox click, so it fires the same
                // listener.
                itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        checkBox.performClick();
                    }
                });
            }
        }
    }
}
