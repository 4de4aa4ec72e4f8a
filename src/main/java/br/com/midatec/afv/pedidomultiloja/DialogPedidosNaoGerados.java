/*
 * Shows a dialog that cannot be cancelled and reports how many orders were generated out of the
 * total, lists the clients whose orders failed, and tells the host activity when it is closed.
 * newInstance stores the client list, the generated count and a submit flag in the fragment
 * arguments. onCreateDialog inflates the layout and calls onViewCreated itself, which reads those
 * arguments back to build a coloured "generated/total" label and the list adapter. onAttach keeps
 * the host as listener only when it implements OnPedidoNaoGeradoListener, and onClick passes it
 * the stored submit flag before dismissing.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DialogPedidosNaoGerados extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String TAG = DialogPedidosNaoGerados.class.getSimpleName() + ".TAG";
    private static final String EXTRA_CLIENTES = "extra_clientes";
    private static final String EXTRA_QTD_GERADOS = "extra_qtd_gerados";
    private static final String EXTRA_SUBMIT = "extra_submit";
    private OnPedidoNaoGeradoListener mListener;

    public interface OnPedidoNaoGeradoListener{
        public void onDisplayedDialog(boolean submit);
    }

    /**
     * The list is stored with putParcelableArrayList after a cast, so at runtime clientes must be
     * an ArrayList or the cast throws ClassCastException.
     */
    public static DialogPedidosNaoGerados newInstance(List<ClienteInvalido> clientes, int qtdPedidosGerados, boolean submit){
        DialogPedidosNaoGerados dialog = new DialogPedidosNaoGerados();
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTRA_CLIENTES, (ArrayList<? extends Parcelable>) clientes);
        args.putInt(EXTRA_QTD_GERADOS, qtdPedidosGerados);
        args.putBoolean(EXTRA_SUBMIT, submit);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Returns false when the dialog was built without arguments, so onClick still has a value to
     * pass to the listener.
     */
    public boolean getSubmit(){
        if (getArguments() == null){
            return false;
        }
        return getArguments().getBoolean(EXTRA_SUBMIT, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPedidoNaoGeradoListener){
            mListener = (OnPedidoNaoGeradoListener) context;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mListener != null){
            mListener.onDisplayedDialog(getSubmit());
        }
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pedidos_nao_gerados, null);
        // The view goes to the builder instead of being returned from onCreateView, so
        // onViewCreated is called here by hand to bind it.
        onViewCreated(view, savedInstanceState);
        builder.setView(view);
        builder.setPositiveButton(R.string.fechar, this);
        // Back presses and taps outside are ignored, so the close button, which calls the
        // listener, is the normal way out.
        setCancelable(false);
        return builder.create();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<ClienteInvalido> clientes = null;
        // -1 marks missing arguments; a missing count inside existing arguments reads as 0 through
        // getInt's default, so this check only catches a null Bundle or a null list.
        int qtdPedidosGerados = -1;
        if (getArguments() != null){
            clientes = getArguments().getParcelableArrayList(EXTRA_CLIENTES);
            qtdPedidosGerados = getArguments().getInt(EXTRA_QTD_GERADOS, 0);
        }

        if (clientes == null || qtdPedidosGerados == -1){
            dismiss();
            return;
        }

        ClientesErroAdapter adapter = new ClientesErroAdapter(getContext(), clientes);

        TextView textSoma = (TextView) view.findViewById(R.id.text_view_msg);

        int qtdPedidosNaoGerados = clientes.size();
        // The total is failed plus generated; for example 3 generated and 2 failed clients give
        // "3/5".
        String soma = String.format(Locale.getDefault(), "%d/%d", qtdPedidosGerados, qtdPedidosNaoGerados + qtdPedidosGerados);
        SpannableString spanString = new SpannableString(soma);

        // With no failures the whole text is green, with no generated orders it is red, and
        // otherwise "3/5" is split at the slash into a green "3" and a red "/5". An empty list
        // with 0 generated gives a green "0/0".
        if(qtdPedidosNaoGerados == 0){
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.text_green)), 0, soma.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else if(qtdPedidosGerados == 0){
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.text_red)), 0, soma.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.text_green)), 0, soma.indexOf("/"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.text_red)), soma.indexOf("/"), soma.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        textSoma.setText(spanString);

        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view_cliente_erro);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        if(getContext() != null){
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }
        recyclerView.setAdapter(adapter);

        // With no failed clients there is nothing to explain, so the explanation text is hidden.
        if (clientes.isEmpty()){
            view.findViewById(R.id.text_view_expl).setVisibility(View.GONE);
        }
    }

    public void show(FragmentManager fragmentManager){
        show(fragmentManager, TAG);
    }
}
