/*
 * Opens a new order for a client through a chain of checks. The builder collects option flags, and
 * getStarter packs them with the client into the arguments of a retained Starter fragment. On
 * creation, Starter checks in this order: the visit plan, CNPJ confirmation, stock sync, check-in,
 * and finally ClienteValidator. Each step that launches an activity returns at once; an OK result
 * removes that step's argument and runs initialize again, so the chain resumes at the next step.
 * After the validator succeeds, the code checks the client block and alert, offers the draft
 * choice, and then hands the order intent to the inherited listener and runnable.
 */
package br.com.midatec.afv.pedido;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.bens.InventarioActivity;
import br.com.midatec.afv.cliente.ClienteValidator;
import br.com.midatec.afv.cliente.ConfirmaCNPJActivity;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.ItemRelatorioVisita;
import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.afv.mapa.MapaCheckInActivity;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.sinc.SincEstoqueActivity;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.ClienteBloqueadoPassValidator;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Pedido Starter
 * Cabecario para abertura de novo pedido.
 */
public final class PedidoStarter extends AbsStarter {

  /**
   * Argument keys written by getStarter and read back by Starter; both sides must use the same
   * constants.
   */
  private static final String EXTRAS_CLIENTE = "EXTRAS_CLIENTE";
  private static final String EXTRA_CHECKIN = "extra_checkin";
  private static final String EXTRAS_VALID_CNPJ = "EXTRAS_VALID_CNPJ";
  private static final String EXTRAS_SINCRONIZA_ESTOQUE = "EXTRAS_SINCRONIZA_ESTOQUE";
  private static final String EXTRAS_VALID_RASCUNHO = "EXTRAS_VALID_RASCUNHO";
  private static final String EXTRAS_VALID_BLOQUEIO = "EXTRAS_VALID_BLOQUEIO";
  private static final String EXTRAS_VALID_PLANO_VISITA = "EXTRAS_VALID_PLANO_VISITA";

  private final Cliente cliente;
  private boolean isCheckinFlow;
  private boolean isValidCnpj;
  private boolean isSincronizaEstoque;
  private boolean isRascunho;
  private boolean isAvisoBloqueio;
  /**
   * Unlike the other flags this defaults to true, so when the visit-plan parameter is on,
   * initialize shows the alert and stops unless the caller passes false.
   */
  private boolean isValidaPlanoVisita = true;

  private PedidoStarter(final Cliente cliente) {
    this.cliente = cliente;
  }

  public static PedidoStarter build(final Cliente cliente) {
    return new PedidoStarter(cliente);
  }

  /**
   * The flags are copied into the Bundle at call time, so setter calls made after this have no
   * effect on the fragment already returned.
   */
  @Override
  public AbsStarterFragment getStarter() {
    final PedidoStarter.Starter starter = new PedidoStarter.Starter();
    final Bundle bundle = new Bundle();
    bundle.putParcelable(PedidoStarter.EXTRAS_CLIENTE, cliente);
    bundle.putBoolean(PedidoStarter.EXTRAS_VALID_CNPJ, isValidCnpj);
    bundle.putBoolean(PedidoStarter.EXTRAS_SINCRONIZA_ESTOQUE, isSincronizaEstoque);
    bundle.putBoolean(PedidoStarter.EXTRAS_VALID_RASCUNHO, isRascunho);
    bundle.putBoolean(PedidoStarter.EXTRAS_VALID_BLOQUEIO, isAvisoBloqueio);
    bundle.putBoolean(PedidoStarter.EXTRAS_VALID_PLANO_VISITA, isValidaPlanoVisita);
    bundle.putBoolean(EXTRA_CHECKIN, isCheckinFlow);
    starter.setArguments(bundle);
    return starter;
  }

  /**
   * Each setter returns this for chaining, e.g.
   * build(c).isValidaCnpj(true).isRascunho(true).getStarter().
   */
  public PedidoStarter isAvisoBloqueio(boolean avisoBloqueio) {
    this.isAvisoBloqueio = avisoBloqueio;
    return this;
  }

  public PedidoStarter isCheckinFlow(boolean checkinFlow) {
    this.isCheckinFlow = checkinFlow;
    return this;
  }

  public PedidoStarter isRascunho(boolean rascunho) {
    this.isRascunho = rascunho;
    return this;
  }

  public PedidoStarter isSincronizaEstoque(boolean sincronizaEstoque) {
    this.isSincronizaEstoque = sincronizaEstoque;
    return this;
  }

  public PedidoStarter isValidaCnpj(boolean validaCnpj) {
    this.isValidCnpj = validaCnpj;
    return this;
  }

  public PedidoStarter isValidaPlanoVisita(boolean validaPlanoVisita) {
    this.isValidaPlanoVisita = validaPlanoVisita;
    return this;
  }

  public static class Starter extends AbsStarterFragment implements ClienteValidator.OnValidateListener {

    /**
     * Request codes for the activities this fragment launches; onActivityResult also matches
     * MapaCheckInActivity.REQUEST_CHECKIN in the same switch.
     */
    private static final int REQUEST_INVENTARIO = 10;
    private static final int REQUEST_CNPJ = 11;
    private static final int REQUEST_SINC_ESTOQUE = 12;
    private Cliente cliente;
    /**
     * Filled only by a check-in result that carries a location; when present it is attached to the
     * order intent.
     */
    private ItemRelatorioVisita relatorioVisita;
    private ClienteValidator.OnValidateListener mValidateListener;

    /**
     * Each gate needs both its argument and the matching parameter. Missing arguments read as
     * false, so once onActivityResult removes a key, the rerun skips that gate.
     */
    private void initialize() {

      boolean isValidaPlanoVisita = getArguments().getBoolean(EXTRAS_VALID_PLANO_VISITA, false) &&
              Param.getParam().isUtilizaPlanoVisita();

      // Returns without launching anything, so nothing resumes the chain and no order is opened.
      if (isValidaPlanoVisita){
        GuaDialog.showAlertaOk(getContext(), R.string.title_plano_visita, R.string.msg_cliente_fora_plano_visita);
        return;
      }

      // Read only after the visit-plan gate, so cliente stays null on that path.
      cliente = getArguments().getParcelable(EXTRAS_CLIENTE);
      boolean isValidaçãoCNPJ = getArguments().getBoolean(EXTRAS_VALID_CNPJ, false) &&
              Param.getParam().isConfirmaCNPJ();

      if (isValidaçãoCNPJ) {
        Intent intent = new Intent(getContext(), ConfirmaCNPJActivity.class);
        intent.putExtra("arg_cnpj", cliente.getCgccpf());
        intent.putExtra("arg_nome", cliente.getRazaoSocial());
        startActivityForResult(intent, REQUEST_CNPJ);

        return;
      }

      boolean isSincronizaEstoque = getArguments().getBoolean(EXTRAS_SINCRONIZA_ESTOQUE, false) &&
              Param.getParam().isSincEstoqueNovoPedido();

      if (isSincronizaEstoque) {
        Intent intent = new Intent(getContext(), SincEstoqueActivity.class);
        startActivityForResult(intent, REQUEST_SINC_ESTOQUE);
        return;
      }

      final boolean hasCheckin = getArguments().getBoolean(EXTRA_CHECKIN, false) &&
              GuaSharedRep.getInstance().hasRastreioModule() && Param.getParam().isUtilizaCheckIn();

      if (hasCheckin) {
        MapaCheckInActivity.start(this, cliente);
        return;
      }

      // Keeps a listener supplied through setValidateListener; otherwise this fragment receives
      // onSucess, onInventario and onError.
      mValidateListener = mValidateListener != null ? mValidateListener : this;
      new ClienteValidator(getContext(), cliente).validateToPedido(true, mValidateListener);

    }

    /**
     * Accepts a decimal comma, e.g. "-23,55" becomes -23.55; null or empty text throws
     * NumberFormatException, which onActivityResult does not catch.
     */
    private double parseCoordinate(String coordinateText) {
      if (StringUtils.isNullOrEmpty(coordinateText))
        throw new NumberFormatException("Coordinate value is empty");
      return Double.parseDouble(coordinateText.replace(',', '.'));
    }

    /**
     * A null key removes nothing and simply reruns the whole chain, which the inventory result
     * relies on.
     */
    private void removeArgument(String key) {

      if (!StringUtils.isNullOrEmpty(key) && getArguments() != null) {
        getArguments().remove(key);
      }

      initialize();
    }

    /**
     * A non-empty client alert must be acknowledged before the draft step; without one, the flow
     * goes straight on.
     */
    private void showClienteAlerta() {
      if (StringUtils.isNullOrEmpty(cliente.getAlerta())) {
        showDialogRascunho();
        return;
      }

      final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          showDialogRascunho();
        }
      };

      GuaDialog.showAlertaOk(getContext(), R.string.dialog_title_atencao, cliente.getAlerta(), listener);

    }

    private void showDialogRascunho() {

      // The draft question is asked only when the argument is set and a draft exists for this
      // client code.
      boolean rascunho = getArguments().getBoolean(EXTRAS_VALID_RASCUNHO, false) &&
              Rascunho.hasRascunho(cliente.getCodigoCliente());

      if (rascunho) {
        // rascunho
        final DialogInterface.OnClickListener sim = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            startPedidoActivity(true);
          }
        };
        final DialogInterface.OnClickListener nao = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            startPedidoActivity(false);
          }
        };

        // Sim opens the order with the draft (true), Não without it (false).
        GuaDialog.showAlertaSimNao(getContext(), R.string.title_rascunho, R.string.msg_usar_rascunho, sim, nao);
      } else {
        // sem rascunho
        startPedidoActivity(false);
      }

    }

    /**
     * Builds the order intent but does not start it itself; the inherited intent listener and
     * runnable decide what happens. With no context, it only shows a toast through the application
     * instance.
     */
    private void startPedidoActivity(boolean rascunho) {
      if (getContext() == null) {
        GuaDialog.showToast(GuaApp.getInstance(), "Falha ao abrir o pedido");
        return;
      }
      final Intent intent = new Intent(getContext(), PedidoActivity.class);
      intent.putExtra("extra_rascunho", rascunho);
      intent.putExtra("extra_cliente", cliente);

      // An order that comes from a check-in carries the visit report and asks PedidoActivity to
      // hide the calendar.
      if (relatorioVisita != null) {
        intent.putExtra("extra_relatorio", relatorioVisita);
        intent.putExtra("hide_calendar", true);
      }

      if (mPedidoIntentListener != null) {
        mPedidoIntentListener.onPedidoIntent(intent);
      }
      // Runs even when no intent listener is set.
      mRunnable.run();
    }

    private void validClienteBloqueado() {

      // With the flag off, both block checks are skipped and the flow goes straight to the client
      // alert.
      boolean showAlerta = getArguments().getBoolean(EXTRAS_VALID_BLOQUEIO, false);

      if (!showAlerta) {
        showClienteAlerta();
        return;
      }

      // The warning case wins over the password case; only the Sim answer continues.
      if (cliente.isAvisoBloqueio()) {

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            showClienteAlerta();
          }
        };

        GuaDialog.showAlertaSimNao(getActivity(), R.string.titulo_cliente_bloqueado, R.string.msg_cliente_bloqueado_aviso, listener);
      } else if (cliente.isSenhaBloqueio()) {

        // Cancel and error end the flow here, and no order is opened.
        GuaDialog.OnPassListener passListener = new GuaDialog.OnPassListener() {
          @Override
          public void onSucess() {
            showClienteAlerta();
          }

          @Override
          public void onCancel() {
            // do nothing
          }

          @Override
          public void onError() {
            // do nothing
          }
        };

        // The password is checked by ClienteBloqueadoPassValidator, using the seller code from the
        // parameters.
        GuaDialog.mostraMensageSenha(getContext(), R.string.titulo_cliente_bloqueado,
                R.string.msg_cliente_bloqueado_senha,
                Param.getParam().getCodigoVendedor(),
                new ClienteBloqueadoPassValidator(), passListener);

      } else {
        showClienteAlerta();
      }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

      // Any result other than OK leaves the arguments as they are, and the chain does not
      // continue.
      if (resultCode != Activity.RESULT_OK) {
        return;
      }

      final Bundle arguments = getArguments();
      if (arguments == null) {
        GuaLog.getInstance().d("Bundle is null", new Exception("PedidoStarter#onActivityResult"));
        return;
      }

      switch (requestCode) {

        case REQUEST_INVENTARIO:
          removeArgument(null);
          break;

        case REQUEST_CNPJ:
          removeArgument(EXTRAS_VALID_CNPJ);
          break;

        case REQUEST_SINC_ESTOQUE:
          removeArgument(EXTRAS_SINCRONIZA_ESTOQUE);
          break;

        case MapaCheckInActivity.REQUEST_CHECKIN:

          String locationString = null;

          final boolean isCheckinFlow = arguments.getBoolean(EXTRA_CHECKIN, false);
          final boolean fezCheckin = data != null && data.getBooleanExtra("extra_fez_checkin", false);

          if (data != null) {
            locationString = data.getStringExtra("location_lat_long");
          }
          // Expects "lat;long", e.g. "-23,5;-46,6" gives latitude -23.5 and longitude -46.6,
          // stamped with today's date and the current HH:mm time.
          if (isCheckinFlow && locationString != null) {
            String[] location = locationString.split(";");
            final String hoje = DataUtil.getHoje();
            final Date now = Calendar.getInstance(new Locale("pt", "br")).getTime();
            final String hour = new SimpleDateFormat("HH:mm").format(now);
            ItemRelatorioVisita relatorioVisita = new ItemRelatorioVisita();
            // "S" when the map screen reports a completed check-in, otherwise "N".
            relatorioVisita.setCheckin(fezCheckin ? "S" : "N");
            relatorioVisita.setLatitude(parseCoordinate(location[0]));
            relatorioVisita.setLongitude(parseCoordinate(location[1]));
            relatorioVisita.setData(hoje);
            relatorioVisita.setHoraInicial(hour);
            relatorioVisita.setCliente(cliente.getCodigoCliente());
            Starter.this.relatorioVisita = relatorioVisita;
          }

          // Removed even when no location came back, so the chain moves on past check-in either
          // way.
          removeArgument(EXTRA_CHECKIN);

          break;
      }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Retaining the instance keeps cliente, relatorioVisita and the listener across
      // configuration changes while the launched activities are open.
      setRetainInstance(true);
      initialize();
    }

    @Override
    public void onError() {
      // do nothing
    }

    /**
     * Called by the validator; an OK inventory result reruns initialize, and since earlier gate
     * keys are already removed, it goes straight back to validation.
     */
    @Override
    public void onInventario() {
      Intent intent = new Intent(getContext(), InventarioActivity.class);
      intent.putExtra("extra_cliente", cliente.getCodigoCliente());
      startActivityForResult(intent, REQUEST_INVENTARIO);
    }

    /**
     * Validator success moves on to the block checks.
     */
    @Override
    public void onSucess() {
      validClienteBloqueado();
    }

    /**
     * The cast is unchecked, so a listener that is not an OnValidateListener fails here with
     * ClassCastException. It is used the next time initialize reaches the validator step.
     */
    @Override
    public <T> void setValidateListener(T listener) {
      mValidateListener = (ClienteValidator.OnValidateListener) listener;
    }
  }

}
