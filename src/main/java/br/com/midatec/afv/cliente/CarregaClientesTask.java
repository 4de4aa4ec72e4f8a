/*
 * Runs a client-page query off the main thread from inside a fragment. newInstance packs the
 * query, filter code, offset and Filtro into the arguments, onCreate starts the task at once, and
 * the task reads them back and calls ClienteRep.buscaClientes. The outcome reaches the listener
 * held by TaskFragment2, tagged with TAG, and the fragment terminates itself after reporting.
 */
package br.com.midatec.afv.cliente;

import android.os.Bundle;

import br.com.midatec.afv.cliente.filtro.Filtro;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.task.TaskFragment2;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one page of the client list (ClienteRep.buscaClientes) for the text typed, the balloon
 * filter code and the sort/status filter, starting at the number of clients already shown.
 */
public class CarregaClientesTask extends TaskFragment2<CarregaClientesTask.ClienteListWrapper> {
    /**
     * Passed to every listener callback so the host can tell this task's results from others.
     */
    public static final String TAG = CarregaClientesTask.class.toString();

    private static final String ARG_QUERY = "arg_query";
    private static final String ARG_FILTER = "arg_filter";
    private static final String ARG_OFFSET = "arg_offset";
    private static final String ARG_FILTRO = "arg_filtro";

    /**
     * A null filter code is sent as -1, the value ClienteRep treats as "no filter code".
     */
    public static CarregaClientesTask newInstance(String query, Integer filter, int offset, Filtro filtro) {
        CarregaClientesTask task = new CarregaClientesTask();
        Bundle args = new Bundle();
        args.putString(ARG_QUERY, query);
        args.putInt(ARG_FILTER, filter != null ? filter : -1);
        args.putInt(ARG_OFFSET, offset);
        args.putParcelable(ARG_FILTRO, filtro);
        task.setArguments(args);
        return task;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts as soon as the fragment is created; each new instance runs its own query.
        mTask = new Task();
        mTask.execute();
    }

    private class Task extends Task2 {
        @Override
        protected void onPreExecute() {
            if (mListener != null) {
                mListener.onBegin(TAG);
            }
        }

        @Override
        protected ClienteListWrapper doInBackground(Void... voids) {
            try {
                Bundle args = getArguments();
                ClienteListWrapper wrapper = new ClienteListWrapper();
                List<Cliente> clientes = ClienteRep.getInstance(getContext()).buscaClientes(
                        args.getInt(ARG_FILTER, -1), args.getString(ARG_QUERY),
                        args.getInt(ARG_OFFSET), (Filtro) args.getParcelable(ARG_FILTRO));
                // A null list from the repository becomes an empty one, so a null result from this
                // method means only an error.
                wrapper.clienteList = clientes != null ? clientes : new ArrayList<Cliente>();
                return wrapper;
            } catch (Exception e) {
                mError = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(ClienteListWrapper result) {
            if (mListener != null) {
                if (result != null) {
                    mListener.onSuccess(TAG, result);
                } else {
                    mListener.onError(TAG, mError);
                }
            }
            // Runs whether or not a listener was there to hear the result.
            terminate();
        }
    }

    public static class ClienteListWrapper {
        public List<Cliente> clienteList = new ArrayList<>();
    }
}
