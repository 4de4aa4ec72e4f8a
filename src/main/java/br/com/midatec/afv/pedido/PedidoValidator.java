package br.com.midatec.afv.pedido;

import android.content.Context;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PedidoRede;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.exeptions.PedidoException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoExcluirException.PedidoEnviadoException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoExcluirException.PedidoGeradoException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoSemCliente;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoSemCodigoException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoSemCondicaoPgtoException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoSemEmpresaException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoSemFormaPgtoException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoSemItemException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoSemTabelaPrecoException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoSemTipoOrdemException;
import br.com.midatec.afv.pedido.exeptions.PedidoException.PedidoTemBonificacaoException;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.afv.persistence.PedidoRedeRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Validator;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Valida os dados digitados pelo usuario
 */
public class PedidoValidator implements Validator {

  private Context mContext;
  private Pedido mPedido;

  public PedidoValidator(Context context, Pedido pedido) {
    this.mContext = context;
    this.mPedido = pedido;
  }

  /**
   * Throws for the first missing field. The tipoPedido null check must stay above its
   * utilizaTabelaPreco call.
   */
  private void hasDadosBasicos() throws PedidoSemCliente,
          PedidoSemCondicaoPgtoException,
          PedidoSemEmpresaException,
          PedidoSemFormaPgtoException,
          PedidoSemTabelaPrecoException,
          PedidoSemTipoOrdemException {
    if (mPedido.getEmpresa() == null) {
      throw new PedidoSemEmpresaException();
    }

    if (mPedido.getTipoPedido() == null) {
      throw new PedidoSemTipoOrdemException();
    }

    if (mPedido.getCondicaoPagto() == null) {
      throw new PedidoSemCondicaoPgtoException();
    }

    if (mPedido.getFormaPagto() == null) {
      throw new PedidoSemFormaPgtoException();
    }

    if (mPedido.getTipoPedido().utilizaTabelaPreco() && mPedido.getTabelaPreco() == null) {
      throw new PedidoSemTabelaPrecoException();
    }

    if (mPedido.getCliente() == null) {
      throw new PedidoSemCliente();
    }

  }

  /**
   * Verifica se data de entrega é valida
   *
   * @param force Exige o preenchimento da data de entrega.
   */
  private boolean isDataEntregaValida(boolean force) throws PedidoException {


    if (force) {
      if (StringUtils.isNullOrEmpty(mPedido.getDataPrevistaEntrega())) {
        throw new PedidoException(PedidoException.DATA_ENTREGA_VAZIA);

      }
    }

    // A zero or negative minimum term accepts any delivery date.
    if (mPedido.getCliente().getPrazoMinimoEnt() <= 0) {
      // ok não há prazo mimino de entrega, então a data de entrega pode ser qualquer uma.
      return true;
    }

    // A term of 999 or more also accepts any date.
    if (mPedido.getCliente().getPrazoMinimoEnt() >= 999) {
      return true;
    }
    /*
     * verificando se a data atual mais o prazo de minimo de entrega esta dentro da data de entrega.
     */
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date());

    // Example: with a term of 3, a delivery date earlier than today plus 3 days throws code 7.
    calendar.add(Calendar.DATE, mPedido.getCliente().getPrazoMinimoEnt());

    String dataEntrega = mPedido.getDataPrevistaEntrega();

    try {

      if (DataUtil.compare(dataEntrega, DataUtil.getDate(calendar.getTime())) < 0) {
        // data de entrega é menor que o prazo minimo
        throw new PedidoException(7);
      }
    } catch (ParseException e) {
      // An unparseable delivery date is reported the same way as an empty one.
      throw new PedidoException(PedidoException.DATA_ENTREGA_VAZIA);
    }
    return true;
  }

  /**
   * checar se o pedido foi feito por digitação da rede
   *
   * @return true se o pedido foi feito por digitação da rede
   */
  private boolean isDigitacaoRede() {

    if (StringUtils.isNullOrEmpty(mPedido.getNumeroPedidoRede())) {
      // não tem o numero da rede, não foi feito pela rede
      return false;
    }
    // return true se o pedido existe
    return PedidoRedeRep.getInstance().existsPedidoRede(mPedido.getEmpresa().getCodigo(), mPedido.getNumeroPedidoRede());
  }

  /**
   * Valida se o cliente pode utilizar a tabela de preço do pedido
   *
   * @param cliente cliente para a validacao
   * @return true caso o cliente possa utilizar a tabela
   */
  private boolean isTabelaValida(Cliente cliente) {

    TabelaPrecos tabelaPrecos = mPedido.getTabelaPreco();

    if (cliente.getMunicipio() == null) {
      return false;
    }

    // A table without a code, or with no UF list, is open to every state.
    if (tabelaPrecos.getCodigo() == null) {
      return true;
    }
    if (tabelaPrecos.getRelacaoUF().isEmpty()) {
      return true;
    } else {
      return tabelaPrecos.getRelacaoUF().contains(cliente.getMunicipio().getEstado());
    }
  }

  /**
   * Blocks the change when another order exists as the bonification of this order's ERP number.
   * The message names that order.
   */
  private void verifyBonificacao() throws PedidoTemBonificacaoException {
    Pedido pedidoBonificado = PedidoRep.getInstance().getBonificacao(mPedido.getNumeroPedidoERP());
    if (pedidoBonificado != null) {
      String errorMessage = String.format("O atual pedido é utilizado para a bonificação do pedido %s e não pode ser alterado ou excluído. Por favor, exclua o pedido bonificado para seguir com as alterações.",
              pedidoBonificado.getNumeroPedidoERP());

      throw new PedidoTemBonificacaoException(errorMessage);
    }
  }

  /*VALIDAÇÕES*/

  /**
   * Verifica se o pedido pode ser duplicado
   *
   * @return true caso possa copiar o pedido
   */
  public boolean permiteDuplicar() {

    if (mPedido.getEmpresa() != null && isDigitacaoRede()) {
      // pedido não pode ser duplicado
      GuaDialog.mostraMensagem(mContext, R.string.titulo_validacao_pedido, R.string.msg_duplicar_pedido_rede);
      return false;
    }
    try {
      if (Param.getParam().isDuplicacaoIdentica()) {
        // Duplicação do pedido será identica os dados serão os mesmo.
        // Validar dados basicos, empresa, tipo ordem, condicao, forma, tabela
        hasDadosBasicos();
      } else {
        // Se duplicação não e indentica, não há nessecidade de validar Forma, Condição e Tabela de preço.
        if (mPedido.getEmpresa() == null) {
          throw new PedidoSemEmpresaException();
        }

        if (mPedido.getTipoPedido() == null) {
          throw new PedidoSemTipoOrdemException();
        }

        if (mPedido.getCliente() == null) {
          throw new PedidoSemCliente();
        }
      }
    } catch (PedidoException e) {
      GuaDialog.mostraMensagem(mContext, R.string.titulo_validacao_pedido, e.getMsg());
      return false;
    }

    if (!Param.getParam().isReplicaPedido()) {
      GuaDialog.mostraMensagem(mContext, R.string.titulo_validacao_pedido, R.string.msg_duplicar_replica_desabilitada);
      return false;
    }

    if (!ItemPedidoRep.getInstance().hasItens(mPedido)) {
      GuaDialog.mostraMensagem(mContext, R.string.titulo_validacao_pedido, R.string.msg_duplicar_pedido_sem_itens);
      return false;
    }

    if (mPedido.getTipoPedido().isBloqueiaDigitacao()) {
      GuaDialog.mostraMensagem(mContext, R.string.titulo_validacao_pedido, R.string.msg_duplicar_tipo_bloqueado);
      return false;
    }

    // A bonification order that points to an origin order cannot be copied.
    if (mPedido.getTipoPedido().isBonificacao() && !StringUtils.isNullOrEmpty(mPedido.getPedidoOrigemBonificacao())) {
      GuaDialog.mostraMensagem(mContext, R.string.titulo_validacao_pedido, R.string.msg_duplicar_bonificacao_origem);
      return false;
    }
    return true;
  }

  /**
   * Verifica se o pedido pode ser editado e informa o resultado ao listener
   *
   * @return sempre false
   */
  public boolean permiteEditar(DuplicarListener listener) {

    if (listener == null) {
      throw new RuntimeException(" listener cannot be null");
    }

    try {
      permiteEditar();
      listener.onSuccess();
    } catch (PedidoException e) {
      listener.onFail(e);
    }
    return false;
  }

  boolean permiteEnviarOrcamento() throws PedidoException {
    if (mPedido.isEnviado()) {
      throw new PedidoException(R.string.msg_pedido_enviado_nao_excluir);
    }
    // A non-sale type may only be sent when the proposal web module is present and the type is
    // marked for proposal approval.
    if (!mPedido.getTipoPedido().isVenda()) {

      if (!GuaSharedRep.getInstance().hasPropostaWeb()
              || !mPedido.getTipoPedido().isAprovacaoProposta()) {
        throw new PedidoException(R.string.msg_orcamento_somente_venda);
      }
    }
    if (isDigitacaoRede()) {
      // não envia orçamento pedido de rede
      throw new PedidoException(R.string.msg_orcamento_pedido_rede);
    }

    verifyBonificacao();

    if (!GuaSharedRep.getInstance().hasOrcamentoWebModule()) {
      throw new PedidoException(R.string.msg_modulo_orcamento_web);
    }

    return true;
  }

  /**
   * Verifica se o pedido pode ser excluido
   *
   * @return true pedido pode ser excluido
   * @throws PedidoException caso o pedido não possa ser excluido
   */
  public boolean permiteExcluir() throws PedidoException {

    if (mPedido.isEnviado()) {
      throw new PedidoException(R.string.msg_pedido_enviado_nao_excluir);
    }

    // Rejects when this order is itself a bonification, and also when another order is a
    // bonification of it.
    if (PedidoRep.getInstance(mContext).isBonificacao(mPedido.getNumeroPedidoERP())) {
      throw new PedidoException(R.string.msg_pedido_gerado);
    }

    verifyBonificacao();

    return true;
  }

  /**
   * Verifica se os produtos do pedido podem ser exportados
   *
   * @return true caso o pedido tenha todos os dados minimos para a exportacao
   * @throws PedidoException caso nao seja possivel exportar os produtos
   */
  public boolean permiteExportarProdutos() throws PedidoSemCodigoException,
          PedidoSemEmpresaException,
          PedidoSemItemException,
          PedidoSemTipoOrdemException {

    if (mPedido.getEmpresa() == null) {
      throw new PedidoSemEmpresaException();
    }

    if (mPedido.getTipoPedido() == null) {
      throw new PedidoSemTipoOrdemException();
    }

    if (StringUtils.isNullOrEmpty(mPedido.getNumeroPedidoERP())) {
      throw new PedidoSemCodigoException();
    }

    if (!ItemPedidoRep.getInstance().hasItens(mPedido)) {
      throw new PedidoSemItemException();
    }
    return true;
  }

  /**
   * Verifica se o pedido pode ser editado
   *
   * @throws PedidoException caso o pedido não possa ser editado
   */
  private void permiteEditar() throws PedidoException {

    // Runs first so that empresa is known to be non-null before isDigitacaoRede uses it.
    hasDadosBasicos();

    if (mPedido.isEnviado()) {
      throw new PedidoEnviadoException();
    }

    if (isDigitacaoRede()) {
      PedidoRede pedidoRede = PedidoRedeRep.getInstance().getPedidoRede(mPedido.getEmpresa().getCodigo(), mPedido.getNumeroPedidoRede());
      // The message lists each network order's ERP number on its own line, after a blank line.
      StringBuilder stringBuilder = new StringBuilder("\n");

      for (Pedido p : pedidoRede.getPedidos()) {
        stringBuilder.append("\n").append(p.getNumeroPedidoERP());
      }

      StringBuilder stringBuilder1 = new StringBuilder(mContext.getString(R.string.msg_pedido_rede, stringBuilder.toString()));
      throw new PedidoException(stringBuilder1.toString());
    }

    // verificando se os bonificados.
    if (PedidoRep.getInstance(mContext).isBonificacao(mPedido.getNumeroPedidoERP())) {
      throw new PedidoGeradoException();
    }

    verifyBonificacao();
  }

  @Override
  public void validate() {
    // do nothing
  }


  interface DuplicarListener {
    void onSuccess();

    void onFail(PedidoException e);
  }
}
