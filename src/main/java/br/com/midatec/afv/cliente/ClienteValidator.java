/*
 * Checks whether a client may be edited, duplicated into an order, deleted or used for a new
 * order, and shows dialogs through GuaDialog when a check fails. The deletion check returns a
 * boolean, while validateToPedido reports through both its return value and an optional
 * OnValidateListener. validateToPedido runs a fixed chain: required fields, first sync, excluded
 * and blocked status, today's inventory, SIVISA expiry, then overdue titles. Several branches
 * return false while a dialog stays open, and onSucess may fire later from a button or password
 * callback. Callers therefore have to act on the listener, not on the return value alone.
 */
package br.com.midatec.afv.cliente;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import br.com.midatec.afv.R;
import br.com.midatec.afv.bens.rep.InventarioRep;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.parametro.ParametrosRep;
import br.com.midatec.afv.pedido.ClienteBloqueadoSivisaValidator;
import br.com.midatec.afv.persistence.EmpresaRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.TituloRep;
import br.com.midatec.afv.titulo.TitulosActivity;
import br.com.midatec.util.ClienteInadimplenteValidator;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.Validator;

public class ClienteValidator implements Validator {
    private Context mContext;
    private Cliente mCliente;

    public ClienteValidator(Context context, Cliente cliente) {
        this.mContext = context;
        mCliente = cliente;
    }

    /**
     * Throws NullPointerException with a localized message when there is no client or its
     * municipality has no code; validateToPedido catches it and shows that message as the dialog
     * text.
     */
    @Override
    public void validate() {
        if (mCliente == null) {
            throw new NullPointerException(mContext.getString(R.string.erro_cliente_nulo));
        }
        if (mCliente.getMunicipio() == null || mCliente.getMunicipio().getCodigo() == null) {
            throw new NullPointerException(mContext.getString(R.string.erro_cliente_sem_municipio));
        }
    }

    /**
     * Has no checks and always returns true.
     */
    public boolean validateToEditar() {
        return true;
    }

    /**
     * Order types that require a sale cannot be duplicated and get onError at once; any other type
     * goes through validateToPedido with the connection check on, so the listener gets that
     * chain's outcome.
     */
    public void validateToDuplicar(Pedido pedido, OnValidateListener listener) {
        if (pedido.getTipoPedido().isVendaObrigatoria()) {
            GuaDialog.mostraMensagem(mContext, R.string.titulo_validacao_pedido, R.string.msg_venda_obrigatoria_nao_duplica);
            listener.onError();
        } else {
            validateToPedido(true, listener);
        }
    }

    /**
     * Checks run in order and the first failure shows an error and returns false: unsent orders
     * come first, then clients that are neither new nor pre-clients when the parameter forbids
     * deletion, and finally clients already excluded.
     */
    public boolean validateToExcluir() {
        if (PedidoRep.getInstance(mContext).hasPedidosNaoEnviado(mCliente)) {
            GuaDialog.mostraMensagemErro(mContext, R.string.titulo_exclusao_nao_permitida, R.string.msg_cliente_com_pedidos_nao_enviados);
            return false;
        } else if (!mCliente.isNovo() && !mCliente.isPreCliente() && !Param.getParam().isExcluiCliente()) {
            Empresa empresa = EmpresaRep.getInstance(mContext).getEmpresaPadrao();
            // The message is filled with the default company's name, so getEmpresaPadrao must
            // return a company here.
            GuaDialog.mostraMensagemErro(mContext, R.string.titulo_excluir_cliente, R.string.msg_exclusao_cliente_nao_permitida, empresa.getNome());
            return false;
        } else if (mCliente.isExcluido()) {
            GuaDialog.mostraMensagemErro(mContext, R.string.titulo_cliente_excluido, R.string.msg_cliente_ja_excluido);
            return false;
        } else {
            return true;
        }
    }

    /**
     * validaConexao adds the first-sync check; listener may be null, and every callback is
     * null-checked before use.
     */
    public boolean validateToPedido(boolean validaConexao, OnValidateListener listener) {
        try {
            //Objetos basicos
            validate();
        } catch (Exception e) {
            // Any exception from validate ends the chain here, with its message as the dialog
            // text.
            GuaDialog.mostraMensagemErro(mContext, mContext.getString(R.string.titulo_erro_validacao_cliente), e.getMessage());

            if (listener != null) {
                listener.onError();
            }

            return false;
        }

        //Mobile
        {
            //Se o parametro de validar conexão for verdadeiro e nao tiver feito a conexao, valida se foi feito o  primeiro envio
            if (validaConexao && !ParametrosRep.getInstance(mContext).isRealizouConexao()) {
                GuaDialog.mostraMensagem(mContext, R.string.titulo_aviso_cliente, R.string.msg_sincronize_antes_pedido);
                if (listener != null) {
                    listener.onError();
                }

                return false;
            }

            //Validacao de exclusao e bloqueio
            if (mCliente.isExcluido()) {
                GuaDialog.mostraMensagem(mContext, R.string.titulo_aviso_cliente, R.string.msg_cliente_excluido_sem_pedido);
                if (listener != null) {
                    listener.onError();
                }
                return false;
            }
            // A blocked client stops the order only when the parameter does not allow typing
            // orders for blocked clients.
            if (mCliente.isBloqueado() && !Param.getParam().isDigitaClienteBloqueado()) {

                // For code 10 and name X this gives "Cliente 10 - X está bloqueado"; a motive line
                // is appended only when the motive is non-empty.
                String messagem = String.format("Cliente %s - %s está bloqueado", mCliente.getCodigoCliente(), mCliente.getRazaoSocial());
                String motivo = mCliente.getMotivoBloqueio();
                if (motivo != null && !motivo.isEmpty()) {
                    messagem += "\nMotivo: " + motivo;
                }

                GuaDialog.mostraMensagem(mContext, R.string.titulo_cliente_bloqueado, messagem);

                if (listener != null) {
                    listener.onError();
                }

                return false;
            }
        }
        //Validar o inventario se tiver inventario do dia de hoje
        if (Param.getParam().isInventario()) {
            boolean temIventarioHoje = InventarioRep.getInstance().temIventarioHoje(mCliente);
            if (!temIventarioHoje) {
                if (listener != null) {
                    listener.onInventario();
                }
                return false;
            }
        }
        //se for SIVISA bloquear cliente quando estiver com SIVISA vencido
        {
            // Only mode 1 and mode 2 act here; any other getValidaSIVISA value lets the chain go
            // on to the overdue-title check.
            if (Param.getParam().isValidaSIVISA() && mCliente.isSivisaVencido()) {

                //Obter de qual forma o SIVISA vai ser tratado
                if (Param.getParam().getValidaSIVISA() == 1) {
                    // Mode 1 blocks with an alert, and the OK button does nothing, so neither
                    // onSucess nor onError reaches the listener.
                    GuaDialog.showAlertaOk(mContext, R.string.titulo_sivisa_vencido, R.string.msg_sivisa_vencido, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    return false;
                } else if (Param.getParam().getValidaSIVISA() == 2) {
                    //mostra mensagem com liberacao pela senha do supervisor
                    GuaDialog.mostraMensagemSenha(mContext, mContext.getString(R.string.titulo_sivisa_vencido), mContext.getString(R.string.senha_medicamento_mensagem, mCliente.getCodigoCliente(), mCliente.getRazaoSocial()), new ClienteBloqueadoSivisaValidator(mCliente.getCodigoCliente()), new GuaDialog.OnPassListener() {
                        @Override
                        public void onSucess() {
                            if (listener != null) {
                                listener.onSucess();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError() {

                        }
                    });

                    return false;
                }
            }
        }


        //Validacao de inadimplencia
        {
            // Overdue status is computed once, using the grace days from the parameters.
            final boolean isClienteInadimplencia = TituloRep.getInstance(mContext).isClienteInadimplente(mCliente.getCodigoCliente(), Param.getParam().getDiasCarencia());
            if (isClienteInadimplencia) {
                // When typing with overdue titles is allowed through a password, the order goes on
                // only through onSucess after ClienteInadimplenteValidator accepts it.
                if (Param.getParam().isPermiteDigitaComTituloVencido()) {
                    Context context = mContext;
                    String titulo = mContext.getString(R.string.titulo_titulos_vencidos);
                    String mensagemOk = mContext.getString(R.string.senha_medicamento_mensagem, mCliente.getCodigoCliente(), mCliente.getRazaoSocial());
                    ClienteInadimplenteValidator validator = new ClienteInadimplenteValidator(mCliente.getCodigoCliente());

                    GuaDialog.mostraMensagemSenha(context, titulo, mensagemOk, validator, new GuaDialog.OnPassListener() {
                        @Override
                        public void onSucess() {
                            if (listener != null) {
                                listener.onSucess();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError() {

                        }
                    });

                    return false;

                } else if (!Param.getParam().isDigitaComTituloVencido() && TituloRep.getInstance(mContext).isClienteInadimplente(mCliente.getCodigoCliente(), Param.getParam().getDiasCarencia())) {

                    int tituloTitulo = R.string.titulo_titulos_vencidos;
                    int tituloMensagem = R.string.msg_titulos_vencidos;
                    int tituloButtonPositive = R.string.btn_ver_titulos;


                    // The cancel button has no handler; the other button opens the client's titles
                    // screen.
                    GuaDialog.mostraMensagemOpcao(mContext, tituloTitulo, tituloMensagem, R.string.btn_cancelar_pedido_titulos, null, tituloButtonPositive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(mContext, TitulosActivity.class);
                            intent.putExtra("extra_cliente_codigo", mCliente.getCodigoCliente());
                            mContext.startActivity(intent);
                        }
                    });

                    // onError is sent right away, before the user picks a button, because this
                    // dialog cannot let the order go on.
                    if (listener != null) {
                        listener.onError();
                    }

                    return false;
                } else {
                    //mostra mensagem que o cliente esta inadimplente, cliente pode continuar a usar, mas avisa
                    int tituloTitulo = R.string.titulo_titulos_vencidos;
                    int tituloMensagem = R.string.msg_titulos_vencidos;
                    // Warning only: the first button reports onSucess and closes the dialog, and
                    // the other opens the client's titles and reports onError.
                    GuaDialog.mostraMensagemOpcao(mContext, tituloTitulo, tituloMensagem, R.string.btn_continuar_pedido, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onSucess();
                            }
                            dialog.dismiss();
                        }
                    }, R.string.btn_ver_titulos, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(mContext, TitulosActivity.class);
                            intent.putExtra("extra_cliente_codigo", mCliente.getCodigoCliente());
                            mContext.startActivity(intent);

                            if (listener != null) {
                                listener.onError();
                            }
                        }
                    });

                    // Returns false even though the order may still go on through the continue
                    // button's onSucess.
                    return false;
                }
            }
        }

        // Every check passed, so success is reported at once and true returned.
        if (listener != null) {
            listener.onSucess();
        }

        return true;
    }


    /**
     * onInventario is separate from onError so a missing inventory for today can be handled
     * differently from a refusal.
     */
    public interface OnValidateListener {
        void onSucess();

        void onError();

        void onInventario();
    }
}
