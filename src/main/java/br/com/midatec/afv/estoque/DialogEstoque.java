/*
 * Shows a read-only table of stock quantities per location in an alert dialog. newInstance stores
 * the location-to-quantity map in the fragment arguments, and onCreateDialog reads it back to
 * build one table row per entry, holding the location name and a disabled field with the formatted
 * quantity. The instance is retained across configuration changes, and onDestroyView clears the
 * dismiss message so that this retention does not close the dialog. show always registers the
 * fragment under TAG.
 */
package br.com.midatec.afv.estoque;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.R;
import br.com.midatec.util.DialogLoadFragment;
import br.com.midatec.util.FormatUtil;

import java.util.HashMap;

public class DialogEstoque extends DialogLoadFragment {
    public static final String TAG = "DIALOG_DIALOG";
    private static final String ARG_LOCAIS = "arg_empresa";

    /**
     * Public for fragment recreation; callers should use newInstance so the arguments are set.
     */
    public DialogEstoque() {
    }

    /**
     * Stores the map as a serializable argument so that a recreated fragment can still rebuild its
     * table.
     */
    public static DialogEstoque newInstance(HashMap<String, Double> stringDoubleHashMap) {
        DialogEstoque df = new DialogEstoque();
        Bundle args = new Bundle();
        args.putSerializable(ARG_LOCAIS, stringDoubleHashMap);
        df.setArguments(args);
        return df;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialog = inflater.inflate(R.layout.dialog_estoque, null);
        TableLayout tl = dialog.findViewById(R.id.tabela_estoque);
        // Requires the arguments set by newInstance; the cast restores the map stored there.
        HashMap<String, Double> locaisEstoque = (HashMap<String, Double>) getArguments()
                .getSerializable(ARG_LOCAIS);
        // Rows follow HashMap iteration order, not insertion or alphabetical order, and an empty
        // map gives a dialog with an empty table.
        for (String local : locaisEstoque.keySet()) {
            TableRow tr = new TableRow(getActivity());
            TextView tvLocal = new TextView(getActivity());
            tvLocal.setText(local);
            tvLocal.setGravity(Gravity.CENTER_HORIZONTAL);
            tvLocal.setTextColor(Color.parseColor("#0000FF"));
            tr.addView(tvLocal);
            EditText etQuantidade = new EditText(getActivity());
            etQuantidade.setGravity(Gravity.CENTER_HORIZONTAL);
            etQuantidade.setTextColor(Color.parseColor("#0000FF"));
            // Disabled so the quantity is shown but cannot be edited.
            etQuantidade.setEnabled(false);
            etQuantidade.setSingleLine(true);
            etQuantidade.setText(FormatUtil.toDecimal(locaisEstoque.get(local), 0));
            tr.addView(etQuantidade);
            tl.addView(tr);
        }
        builder.setView(dialog);
        // A null listener means OK only closes the dialog.
        builder.setPositiveButton(R.string.ok, null);
        builder.setTitle(R.string.disponibilidade_estoque);

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void show(FragmentManager manager) {
        super.show(manager, TAG);
    }

}
