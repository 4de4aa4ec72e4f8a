/*
 * Provides a RecyclerView adapter with a single row holding a switch, and forwards the switch's
 * check changes to the listener given to the constructor. Tapping anywhere on the row flips the
 * switch, which goes through the same forwarding path.
 */
package br.com.midatec.afv.produto.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;

/**
 * Adapter com um único item contendo um switch.
 */
public class SwitchAdapter extends RecyclerView.Adapter {

    final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    public SwitchAdapter(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_switch, parent, false);

        return new SwitchViewHolder(view);
    }

    /**
     * Nothing to bind: the row holds no data, and the switch keeps its own state and the listener
     * set in the holder's constructor.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    //cria o viewholder do switch
    public class SwitchViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

        SwitchCompat switchCompat;

        public SwitchViewHolder(View view) {
            super(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling the switch fires onCheckedChanged, so taps on the row also reach
                    // the listener.
                    switchCompat.setChecked(!switchCompat.isChecked());
                }
            });

            switchCompat = view.findViewById(R.id.switch_todo);
            switchCompat.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // A null listener is allowed, and changes are then ignored.
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(compoundButton, b);
            }
        }
    }
}
