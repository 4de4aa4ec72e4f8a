/*
 * Starts a multi-store order for a list of clients. build stores the clients and the removal flag,
 * and getStarter packs them into the arguments of a retained Starter fragment, with the stock-sync
 * flag always set. On creation the fragment reloads each client from ClienteRep and validates the
 * list, and it continues only if no error was reported. It can then run a stock sync, ask whether
 * to resume an existing multi-store draft, and finally build the PedidoMultilojaActivity intent.
 * When invalid clients may be removed, onActivityResult filters them out, checks the configured
 * minimum and maximum client counts, and restarts the flow.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cliente.ClientesComErroActivity;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.AbsStarter;
import br.com.midatec.afv.pedido.Rascunho;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.sinc.SincEstoqueActivity;
import br.com.midatec.util.GuaDialog;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.List;

public final class PedidoMultilojaStarter extends AbsStarter {
    /**
     * When true, invalid clients are sent to ClientesComErroActivity for removal; otherwise an
     * alert stops the order.
     */
    private final boolean permiteRemoverInvalidos;
    private List<Cliente> mClientes;

    private PedidoMultilojaStarter(List<Cliente> clientes, boolean permiteRemoverInvalidos) {
        this.mClientes = clientes;
        this.permiteRemoverInvalidos = permiteRemoverInvalidos;
    }

    public static PedidoMultilojaStarter build(List<Cliente> clientes, boolean permiteRemoverInvalidos) {
        return new PedidoMultilojaStarter(clientes, permiteRemoverInvalidos);
    }

    @Override
    public AbsStarterFragment getStarter() {
        Starter starter = new Starter();
        Bundle bundle = new Bundle();
        // The cast means the list passed to build must actually be an ArrayList of Parcelable
        // clients, or this line throws.
        bundle.putParcelableArrayList(Starter.EXTRAS_CLIENTES, (ArrayList<? extends Parcelable>) mClientes);
        bundle.putBoolean(Starter.EXTRAS_REMOVER_INVALIDOS, permiteRemoverInvalidos);
        // Always true here; the fragment clears it after a successful sync so that a later inicia
        // call does not sync again.
        bundle.putBoolean(Starter.EXTRAS_SINC_ESTQOUE, true);
        starter.setArguments(bundle);
        return starter;
    }

    public static class Starter extends AbsStarterFragment implements ClientesValidator.OnClientesValidatorListener {
        public static final String EXTRAS_CLIENTES = "extra_clientes";
        public static final String EXTRAS_REMOVER_INVALIDOS = "extra_permite_remover_invalidos";
        public static final String EXTRAS_SINC_ESTQOUE = "extra_sinc_estoque";
        /**
         * Request code 1001 for SincEstoqueActivity, checked in onActivityResult.
         */
        public static final int REQUEST_SINC_ESTOQUE = 1000 + 1;
        private List<Cliente> mClientes;
        private boolean mPermiteRemoverInvalidos;
        private ClientesValidator.OnClientesValidatorListener mValidateListener;
        /**
         * Set by onError; once set, nothing in this class clears it.
         */
        private boolean hasError;
        /**
         * Copy of the last non-empty invalid list, used by the filter in onActivityResult after
         * ClientesComErroActivity returns.
         */
        private List<ClienteInvalido> clientesInvalidos;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps the fragment and its client list across configuration changes while the sync
            // or error activities are open.
            setRetainInstance(true);
            initialize();
        }

        private void initialize() {
            if (getArguments() != null) {
                mPermiteRemoverInvalidos = getArguments().getBoolean(EXTRAS_REMOVER_INVALIDOS);
                mClientes = getArguments().getParcelableArrayList(EXTRAS_CLIENTES);
                // Uses the fragment itself as the listener unless setValidateListener supplied one
                // before onCreate.
                mValidateListener = mValidateListener == null ? this : mValidateListener;

                if (mClientes != null) {

                    ClienteRep rep = ClienteRep.getInstance(getContext());

                    for (int i = 0; i < mClientes.size(); i++) {
                        // Each parceled client is replaced by the repository copy looked up by its
                        // code, so validation sees stored data. A client the lookup does not find
                        // may become null, which the transform and filter below allow for.
                        mClientes.set(i, rep.getByParam(0, mClientes.get(i).getCodigoCliente()));
                    }
                    new ClientesValidator(mValidateListener, mClientes).validateToPedidoMultiloja();

                    // hasError is read right after the validation call, so only errors reported
                    // through onError before that call returns stop the flow here.
                    if (!hasError) {
                        inicia();
                    }
                }

            } else {
                if (getContext() != null) {
                    GuaDialog.showToast(getContext(), R.string.msg_erro_clientes);
                }
            }
        }

        private void inicia() {
            // Computed before a possible sync redirect; the sync result calls inicia again, which
            // recomputes it.
            final boolean hasRascunho = Rascunho.hasRascunhoMultiloja(mClientes);

            // The sync runs only when both the argument flag and the parameter
            // isSincEstoqueNovoPedido are true; the return leaves the rest to onActivityResult.
            if (getArguments() != null && getArguments().getBoolean(EXTRAS_SINC_ESTQOUE, false)) {
                if (Param.getParam().isSincEstoqueNovoPedido()) {
                    startActivityForResult(new Intent(getContext(), SincEstoqueActivity.class), REQUEST_SINC_ESTOQUE);
                    return;
                }
            }

            if (hasRascunho) {

                // Despite its name, this listener resumes the existing draft by starting the order
                // with the draft flag true.
                DialogInterface.OnClickListener removeRascunho = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPedidoActivity(true);
                    }
                };

                DialogInterface.OnClickListener novoPedido = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Drafts for these clients are deleted before a fresh order starts with
                        // the draft flag false.
                        Rascunho.removeRascunhoMultiloja(mClientes);
                        if (getContext() != null)
                            GuaDialog.showToast(getContext(), R.string.removendo_rascunho);
                        startPedidoActivity(false);
                    }
                };

                GuaDialog.showAlertaSimNao(getActivity(), R.string.rascunho_multiloja, R.string.msg_recuperar_rascunho_multiloja, removeRascunho, novoPedido);
            } else {
                startPedidoActivity(false);
            }
        }

        private void startPedidoActivity(boolean rascunho) {
            Intent intent = new Intent(getContext(), PedidoMultilojaActivity.class);
            // Only client codes are passed to the activity, not Parcelable clients; a null client
            // becomes an empty code.
            intent.putStringArrayListExtra(EXTRAS_CLIENTES, new ArrayList<String>(Collections2.transform(mClientes, new Function<Cliente, String>() {
                @Override
                public String apply(Cliente cliente) {
                    return cliente != null ? cliente.getCodigoCliente() : "";
                }
            })));

            intent.putExtra("extra_rascunho", rascunho);

            // The intent goes to the inherited mPedidoIntentListener if one is set; mRunnable is
            // then run in either case.
            if (mPedidoIntentListener != null) {
                mPedidoIntentListener.onPedidoIntent(intent);
            }

            mRunnable.run();

        }

        @Override
        public void onSucess() {

        }

        @Override
        public void onError(List<ClienteInvalido> clientes) {
            // A null list only blocks the flow and shows no message; an empty list changes
            // nothing, so the flow continues.
            if (clientes == null) {
                hasError = true;
                return;
            }
            if (!clientes.isEmpty()) {
                if (mPermiteRemoverInvalidos) {
                    clientesInvalidos = new ArrayList<>();
                    clientesInvalidos.addAll(clientes);
                    // The copy is kept so the returned result can be matched against it in
                    // onActivityResult.
                    ClientesComErroActivity.start(this, clientes);
                } else {
                    GuaDialog.showAlertaOk(getContext(), R.string.dialog_title_atencao, R.string.msg_clientes_diferentes_totais);
                }

                hasError = true;
            }
        }


        @Override
        public <T> void setValidateListener(T listener) {
            // Unchecked cast: a listener that does not implement OnClientesValidatorListener fails
            // here with ClassCastException.
            mValidateListener = (ClientesValidator.OnClientesValidatorListener) listener;
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == ClientesComErroActivity.REQUEST_CLIENTES_ERRO) {
                if (resultCode == Activity.RESULT_OK) {

                    final int clientesMin = Param.getParam().getQuantidadeMinClientesMultiloja();
                    final int clientesMax = Param.getParam().getQuantidadeMaxClientesMultiloja();

                    // The probe ClienteInvalido carries only the client code, so the removal
                    // depends on ClienteInvalido.equals matching on that code. Null clients are
                    // also dropped.
                    mClientes = new ArrayList<>(Collections2.filter(mClientes, new Predicate<Cliente>() {
                        @Override
                        public boolean apply(Cliente cliente) {
                            if (cliente == null) {
                                return false;
                            }

                            ClienteInvalido clienteInvalido = new ClienteInvalido(cliente.getCodigoCliente(), null, null, null);

                            return !clientesInvalidos.contains(clienteInvalido);
                        }
                    }));

                    // Example: with min 2 and max 5, six clients minus two invalid leaves four, so
                    // inicia runs; if one is left, the minimum message is shown and the order does
                    // not start.
                    if (mClientes.size() < clientesMin || mClientes.size() > clientesMax) {

                        if (getContext() != null) {
                            String message = mClientes.size() < clientesMin ? getString(R.string.msg_multiloja_clientes_minimos, clientesMin) : getString(R.string.msg_multiloja_clientes_maximos, clientesMax);
                            GuaDialog.showAlertaOk(getContext(), R.string.dialog_title_atencao, message);
                        }
                    } else {
                        inicia();
                    }
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    if (getContext() != null) {
                        GuaDialog.showToast(getContext(), R.string.msg_erro_clientes);
                    }
                }
            } else {
                if (resultCode == Activity.RESULT_OK) {
                    if (requestCode == REQUEST_SINC_ESTOQUE) {
                        if (getArguments() != null) {
                            // The flag is removed so the inicia call below skips the sync and goes
                            // on to the draft check. A sync that does not return OK leaves the
                            // flow stopped.
                            getArguments().remove(EXTRAS_SINC_ESTQOUE);
                        }
                        inicia();
                    }
                }
            }

        }
    }
}
