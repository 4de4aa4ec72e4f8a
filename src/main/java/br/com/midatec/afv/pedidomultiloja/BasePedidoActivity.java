/*
 * Hosts a tabbed multi-store order screen. A ViewPager with tabs shows the pages of an adapter
 * that a subclass supplies through onAttachSectionsPager, and a floating button either advances a
 * page, opens the product catalog or asks the presenter to validate the order. The presenter
 * drives the screen through BasePedidoView callbacks, which this class mostly forwards to the
 * header, info or item fragment returned by the abstract getters; forwards without a null check
 * require that fragment to exist. Error codes become string resources through a table filled at
 * construction, and activity results, back presses and dialog choices are routed back to the
 * presenter.
 */
package br.com.midatec.afv.pedidomultiloja;

import br.com.midatec.afv.R;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.midatec.afv.customerx.CustomerXTracking;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.FormaPagamento;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.Observacao;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.dados.Transportadora;
import br.com.midatec.afv.pedido.BaseHeaderInterface;
import br.com.midatec.afv.pedido.BaseInfoInterface;
import br.com.midatec.afv.pedido.BasePedidoPresenter;
import br.com.midatec.afv.pedido.BasePedidoView;
import br.com.midatec.afv.pedido.TipoOrdenacao;
import br.com.midatec.afv.pedido.modulos.b2b.AboutB2BActivity;
import br.com.midatec.afv.produto.ProdutoCatalogoPresenter;
import br.com.midatec.sinc.LoadDialog;
import br.com.midatec.sinc.model.Representante;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.GuaDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

/**
 * Being abstract, it does not define the three ViewPager.OnPageChangeListener callbacks, so
 * concrete subclasses supply them along with the abstract catalog, paging and fragment getters.
 */
public abstract class BasePedidoActivity extends BaseAppCompactActivity implements BasePedidoView,
    ViewPager.OnPageChangeListener, DialogPedidosNaoGerados.OnPedidoNaoGeradoListener{

  /**
   * Boolean intent extra read by isVerificaRascunho; a launch intent without it reads as false.
   */
  public static final String EXTRA_RASCUNHO = "extra_rascunho";
  /**
   * Preference key holding the item ordering as a TipoOrdenacao name; onCreate clears it each time
   * the activity is created and setOrdenacaoItens writes it.
   */
  private static final String KEY_TIPO_ORDENACAO = "tipo_ordenacao_itens";

  protected ViewPager mViewPager;
  protected FloatingActionButton mFab;
  /**
   * Supplied by the subclass via onAttachSectionsPager and handed to the pager in bindViewPager.
   */
  private FragmentPagerAdapter mSectionsPagerAdapter;
  /**
   * Maps a public error or warning code to a string resource id; filled by bindMessagesError and
   * read through getMessagesError.
   */
  private SparseIntArray messagesError = new SparseIntArray();
  /**
   * Page index the FAB handler tests at click time; it starts at 0 and this class never assigns it
   * again, so subclasses must keep it in step with the pager.
   */
  protected int currentPosition = 0;

  /**
   * Fills the error table during construction, before any lifecycle callback; a subclass override
   * of bindMessagesError therefore runs before that subclass's own field initializers.
   */
  public BasePedidoActivity() {
    bindMessagesError();
  }

  private void bindViewPager(){
    // Requires onAttachSectionsPager to have been called first, otherwise the pager receives a
    // null adapter and shows no pages.
    mViewPager.setAdapter(mSectionsPagerAdapter);
    // Keeps pages up to four positions away from the current one created, so their views and
    // entered values are not torn down when the user moves between tabs.
    mViewPager.setOffscreenPageLimit(4);

    TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
    // Builds one tab per adapter page from the adapter's page titles and links tab selection with
    // pager swipes.
    tabLayout.setupWithViewPager(mViewPager);

    // This activity receives the page change events; its subclass handlers are where
    // currentPosition can be kept current.
    mViewPager.addOnPageChangeListener(this);
  }

  /**
   * Each OnChange...List callback here hands the option list loaded by the presenter straight to
   * the header fragment; none checks the header for null, so it must exist when the presenter
   * calls.
   */
  @Override
  public void OnChangeCondicaoPagamentoList(List<CondicaoPagamento> pagamentoList) {
    getHeaderInterface().OnChangeCondicaoPagamentoList(pagamentoList);
  }

  @Override
  public void OnChangeEmpresaList(List<Empresa> empresaList) {
    getHeaderInterface().OnChangeEmpresaList(empresaList);
  }

  @Override
  public void OnChangeFidelidadeList(List<Double> fidelidades) {
    getHeaderInterface().OnChangeFidelidadeList(fidelidades);
  }

  @Override
  public void OnChangeFormaPagamentoList(List<FormaPagamento> pagamentoList) {
    getHeaderInterface().OnChangeFormaPagamentoList(pagamentoList);
  }

  @Override
  public void OnChangeFreteList(List<Frete.TipoFrete> freteList) {
    getHeaderInterface().OnChangeFreteList(freteList);
  }

  @Override
  public void OnChangeRepresentanteLis(List<Representante> representanteList) {
    getHeaderInterface().OnChangeRepresentanteList(representanteList);
  }

  @Override
  public void OnChangeTabelaPrecosList(List<TabelaPrecos> tabelaPrecosList) {
    getHeaderInterface().OnChangeTabelaPrecosList(tabelaPrecosList);
  }

  @Override
  public void OnChangeTipoPedidoList(List<TipoPedido> tipoPedidoList) {
    getHeaderInterface().OnChangeTipoPedidoList(tipoPedidoList);
  }

  /**
   * Protected so subclasses can add or replace mappings; a put for a key already present
   * overwrites the earlier resource id.
   */
  protected void bindMessagesError(){
    messagesError.put(ERRO_BONIFICACAO_VALOR, R.string.erro_bonificacao_valor);
    messagesError.put(ERRO_TABELA_DOCUMENTO, R.string.erro_tabela_documento);
    messagesError.put(ERRO_ITENS_PRECOFIXO, R.string.erro_itens_preco_fixo);
    messagesError.put(ERRO_DESCONTO_CABECALHO, R.string.erro_desconto_cabecalho);
    messagesError.put(ERRO_ITENS_DESCONTO_ACRESCIMO, R.string.erro_itens_desconto_acrescimo);
    messagesError.put(ERRO_COMISSAO_MINIMA, R.string.erro_comissao_minima);
    messagesError.put(ERRO_CONDICAO_VALOR, R.string.erro_condicao_valor);
    messagesError.put(ERRO_FRETE_EMPRESA, R.string.erro_frete_empresa);
    messagesError.put(ERRO_FRETE_CLIENTE, R.string.erro_frete_cliente);
    messagesError.put(ERRO_ORDEM_EXIGE_VENDA, R.string.erro_ordem_exige_venda);
    messagesError.put(ERRO_LIMITE_CREDITO, R.string.erro_limite_credito);
    messagesError.put(ERRO_LIMITE_CREDITO_BONIFICACAO, R.string.msg_duplicar_credito_bonificacao_insuficiente);
    messagesError.put(ERRO_INSERCAO_BANCO, R.string.erro_insercao_banco);
    messagesError.put(ERRO_MARGEM_VERMELHA, R.string.msg_duplicar_margem_vermelha);
    messagesError.put(ERRO_VALOR_MINIMO, R.string.erro_valor_minimo);
    messagesError.put(ERRO_PARCELA_MINIMO, R.string.erro_parcela_minimo);
    messagesError.put(ERRO_COMISSAO_PCV, R.string.erro_comissao_pcv);

//    Mensagem relativo as avaliações
    messagesError.put(ERRO_VALOR_MINIMO_POR_TABELA, R.string.erro_valor_minimo_por_tabela);
    messagesError.put(AVISO_LIMITE_CREDITO, R.string.aviso_limite_credito);
    messagesError.put(AVISO_LIMITE_CREDITO_BONIFICACAO, R.string.aviso_limite_credito_bonificacao);
    messagesError.put(AVISO_LIMITE_CREDITO_COM_DOCUMENTO, R.string.aviso_limite_credito_com_documento);
    messagesError.put(AVISO_LIMITE_CREDITO_SEM_DOCUMENTO, R.string.aviso_limite_credito_sem_documento);
    messagesError.put(AVISO_LIMITE_CREDITO_BONIFICACAO_COM_DOCUMENTO, R.string.aviso_limite_credito_bonificacao_com_documento);
    messagesError.put(AVISO_LIMITE_CREDITO_BONIFICACAO_SEM_DOCUMENTO, R.string.aviso_limite_credito_bonificacao_sem_documento);
    messagesError.put(ERRO_DESCONTO_CABECALHO_EXCEDIDO, R.string.erro_desconto_cabecalho_excedido);
    messagesError.put(ERRO_CONDICAO_VALOR_NAO_ENCONTRADO, R.string.erro_condicao_valor_nao_encontrado);
    messagesError.put(ERRO_CONDICAO_VALOR_BRUTO, R.string.erro_condicao_valor_bruto);
    messagesError.put(ERRO_VALOR_MAXIMO_POR_TABELA, R.string.erro_valor_maximo_por_tabela);
    messagesError.put(ERRO_VALOR_MAXIMO, R.string.erro_valor_maximo);
    messagesError.put(ERRO_LIMITE_BONIFICACAO_ULTRAPASSADO, R.string.erro_limite_bonificacao_ultrapassado);
    messagesError.put(ERRO_JA_EXISTE_PEDIDO_BONIFICACAO, R.string.erro_ja_existe_pedido_bonificacao);
    messagesError.put(ERRO_PROMOCAO_REPRESENTACAO_MAXIMA, R.string.erro_promocao_representacao_maxima);
    messagesError.put(ERRO_VERBA_INDISPONIVEL, R.string.erro_verba_indisponivel);
    messagesError.put(ERRO_TIPO_PEDIDO, R.string.erro_verba_indisponivel);
    messagesError.put(ERRO_TIPO_PEDIDO, R.string.erro_tipo_pedido_estoque);
    messagesError.put(ERRO_LIMITES_LOCAL_ESTOQUE, R.string.erro_limites_local_estoque);
  }

  protected void bindViews(){
    // Must run before bindViewPager, which uses the mViewPager assigned here.
    mViewPager = (ViewPager) findViewById(R.id.container);

    mFab = (FloatingActionButton) findViewById(R.id.fab);
    mFab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // With currentPosition 0 a click calls doNext(1) and with 2 it calls doNext(3); at 1 it
        // opens the catalog instead and at 3 it asks the presenter to validate, so the button
        // itself never advances from those two pages.
        if (currentPosition == 3){
          getPresenter().validaPedido(getInfoInterface());
        } else if (currentPosition == 1){
          startCatalogo();
        } else {
          int next = currentPosition + 1;
          doNext(next);
        }
      }
    });
  }

  /**
   * Called by the FAB on page 1; the filtered overload further down is used by the non-sale alert.
   */
  protected abstract void startCatalogo();

  /**
   * Receives the target page index, one past currentPosition; the subclass decides how to move
   * there.
   */
  protected abstract void doNext(int next);

  @Override
  public void disablePrazoAberto() {
    getHeaderInterface().disablePrazoAberto();
  }

  @Override
  public void enableBonificacao(boolean enabled) {
    getHeaderInterface().enableBonificacao(enabled);
  }

  @Override
  public void enableDescontoFator(boolean enabled) {
    getHeaderInterface().enableDescontoFator(enabled);
  }

  @Override
  public void enableDescontoFinanceiro(boolean enabled) {
    // Guarded, unlike most header forwards, so the call is dropped while no header fragment is
    // available.
    if(getHeaderInterface() != null) {
      getHeaderInterface().enableDescontoFinanceiro(enabled);
    }
  }

  @Override
  public void enableDescontoGlobal(boolean enabled) {
    getHeaderInterface().enableDescontoGlobal(enabled);
  }

  @Override
  public void enableDocumento(boolean enabled) {
    getHeaderInterface().enableDocumento(enabled);
  }

  @Override
  public void enableEmpresa(boolean enabled) {
    getHeaderInterface().enableEmpresa(enabled);
  }

  @Override
  public void enableFidelidade(boolean enabled) {
    getHeaderInterface().enableFidelidade(enabled);
  }

  @Override
  public void enableFormaPagamento(boolean enabled) {
    getHeaderInterface().enableFormaPagamento(enabled);
  }

  @Override
  public void enableFretePercentual(boolean enabled) {
    getHeaderInterface().enableFretePercentual(enabled);
  }

  @Override
  public void enableObservacao(boolean enabled) {
    // Observation settings are dropped silently when no info fragment is available.
    if(getInfoInterface() != null) getInfoInterface().enableObservacao(enabled);
  }

  @Override
  public void enableObservacaoPorTipo(boolean enabled){
    if(getInfoInterface() != null) getInfoInterface().enableObservacaoPorTipo(enabled);
  }

  @Override
  public void enablePrazoAberto() {
    getHeaderInterface().enablePrazoAberto();
  }

  @Override
  public void enableSomaFrete(boolean enabled) {
    getHeaderInterface().enableSomaFrete(enabled);
  }

  @Override
  public void enableTabelaPreco(boolean enabled) {
    getHeaderInterface().enableTabelaPreco(enabled);
  }

  @Override
  public void enableTipoFrete(boolean enabled) {
    getHeaderInterface().enableTipoFrete(enabled);
  }

  @Override
  public void enableTipoPedido(boolean enabled) {
    getHeaderInterface().enableTipoPedido(enabled);
  }

  @Override
  public void enableValorFrete(boolean enabled) {
    getHeaderInterface().enableValorFrete(enabled);
  }

  @Override
  public Empresa getEmpresa() {
    // Taken from the presenter's order rather than the header selector; requires the presenter to
    // already hold an order.
    return getPresenter().getPedido().getEmpresa();
  }

  @Override
  public void onChangeTransportadoraList(List<Transportadora> transportadoraList) {

  }

  public Integer getMessagesError(int public_key) {
    // SparseIntArray.get returns 0 for an unmapped code, so codes absent from the table yield a
    // boxed 0, never null.
    return messagesError.get(public_key);
  }

  public void hideFab(){
    mFab.hide();
  }

  @Override
  public void hideLoad() {
    // Looks up the loading dialog by its fragment tag; when none is showing, the call does
    // nothing.
    Fragment fragment = getSupportFragmentManager().findFragmentByTag("LOAD_DIALOG");
    if (fragment != null) {
      ((DialogFragment) fragment).dismissAllowingStateLoss();
    }

  }

  @Override
  public void invisibleTabPreco(boolean visibled) {
    getHeaderInterface().invisibleTabPreco(visibled);
  }

  @Override
  public boolean isValidState() {
    // Validity is judged only by the header fragment.
    return getHeaderInterface().isValidState();
  }

  @Override
  public boolean isVerificaRascunho() {
    return getIntent().getBooleanExtra(EXTRA_RASCUNHO, false);
  }

  @Override
  public void listCondicaoPagamento() {
    getHeaderInterface().listCondicaoPagamento();
  }

  @Override
  public void listFormaPagamento() {
    getHeaderInterface().listFormaPagamento();
  }

  @Override
  public void listTabelaPreco() {
    getHeaderInterface().listTabelaPreco();
  }

  @Override
  public void listTipoPedido() {
    getHeaderInterface().listTipoPedido();
  }

  abstract public BaseHeaderInterface getHeaderInterface();

  @Override
  protected void onActivityResult(int requestCode,
      int resultCode,
      Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A cancelled or empty result goes to the presenter's cancel path with only the request code.
    if(data == null || resultCode != RESULT_OK)
      getPresenter().onAcvitvityResultCancel(requestCode);
    else{
      // Successful results hand the whole extras bundle to the presenter, and the log line then
      // reports the order value after that update.
      getPresenter().onActivityResult(requestCode, data.getExtras());
      Log.i("PedidoResultProm", String.valueOf(getPresenter().getPedido().getValorPedido()));
    }
  }

  protected void onAttachSectionsPager(FragmentPagerAdapter pagerAdapter){
    // Must be called before onCreate reaches bindViewPager, since the adapter is only read there.
    mSectionsPagerAdapter = pagerAdapter;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pedido_multiloja);

    // Locks to the orientation family the screen opened in while still letting the sensor flip it
    // 180 degrees, so a turn from portrait to landscape is no longer applied.
    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }else{
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    // Clears the shared default packaging so a previous order's choice does not carry over into
    // this one.
    GuaSharedRep.getInstance().putEmbalagemPadrao(null);
    // Putting null removes the ordering key, so each new screen starts without a saved item
    // ordering.
    getPreferences(MODE_PRIVATE)
        .edit()
        .putString(KEY_TIPO_ORDENACAO, null)
        .apply();

    // Order matters: bindViews assigns mViewPager and mFab, which bindViewPager then uses.
    bindViews();
    bindToolbar();
    bindViewPager();

    // Enabled from the start, this callback replaces the default back action: back no longer
    // finishes the activity but asks the presenter to cancel the order.
    final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        getPresenter().onCancelarPedido();
      }
    };
    getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
  }

  @Override
  public String provideDataBaseFat() {
    if (getInfoInterface() != null) {
      return getInfoInterface().provideDataBaseFat();
    }
    // Empty string, not null, when no info fragment exists.
    return "";
  }

  /**
   * Desconto, fator and both freight providers return 0 in this class regardless of anything
   * entered in the header.
   */
  @Override
  public double provideDesconto() {
    return 0;
  }

  @Override
  public double provideFator() {
    return 0;
  }

  @Override
  public double provideFretePercentual() {
    return 0;
  }

  @Override
  public double provideFreteValor() {
    return 0;
  }

  @Override
  public String provideObservacao() {
    // Unlike provideObservacaoInterna below, this requires an info fragment to exist.
    return getInfoInterface().provideObservacao();
  }

  @Override
  public String provideObservacaoInterna(){
    // Returns null when no info fragment exists.
    return getInfoInterface() != null ? getInfoInterface().provideObservacaoInterna() : null;
  }

  @Override
  public List<Observacao> provideObservacoes(){
    return getInfoInterface() != null ? getInfoInterface().provideObservacoes() : null;
  }

  @Override
  public boolean provideSomaFrete() {
    // False when no header fragment exists.
    return getHeaderInterface() != null && getHeaderInterface().provideSomaFrete();
  }

  @Override
  public void removeErrorCondicaoPagamentoInvalida() {
    getHeaderInterface().removeErrorCondicaoPagamentoInvalida();
  }

  @Override
  public void requestForAction(int title, int message,
      final RequestForActionInterface requestCallBack) {
    // Accept and reject each call back into the caller's interface; the dialog itself is built by
    // GuaDialog.
    GuaDialog.showAlertaOkCancelar(this,
        title,
        message,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            requestCallBack.onAccept();
          }
        },
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            requestCallBack.onReject();
          }
        });
  }

  @Override
  public void requestForAction(int title, int message, final RequestForOptionInterface requestCallBack) {
    // Title and list are fixed packaging choices from resources; the tapped row's zero-based index
    // in list_embalagens_type is passed to onAccept.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.title_escolha_embalagem));
    // -1 leaves no item preselected.
    builder.setSingleChoiceItems(R.array.list_embalagens_type, -1, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        requestCallBack.onAccept(i);
      }
    });
    builder.create().show();
  }

  abstract public BaseInfoInterface getInfoInterface();

  abstract public BaseSummaryInterface getSummaryInterface();

  @Override
  public void setB2B(boolean b2B) {
    if(getHeaderInterface() != null){
      getHeaderInterface().setB2B(b2B);
    }
  }

  @Override
  public void setBonificacao(String bonificacao) {
    getHeaderInterface().setBonificacao(bonificacao);
  }

  @Override
  public void setCondicaoPagamento(CondicaoPagamento condicaoPagamento) {
    getHeaderInterface().setCondicaoPagamento(condicaoPagamento);
  }

  @Override
  public void setDataBaseFat(String dataBaseFat) {
    if (getInfoInterface() != null) {
      getInfoInterface().setDataBaseFat(dataBaseFat);
    }
  }

  @Override
  public void setDesconto(String desconto) {
    getHeaderInterface().setDesconto(desconto);
  }

  @Override
  public void setFator(String fator) {
    getHeaderInterface().setFator(fator);
  }

  @Override
  public void setFidelidade(double fidelidade) {
    getHeaderInterface().setFidelidade(fidelidade);
  }

  @Override
  public void setFormaPagamento(FormaPagamento formaPagamento) {
    getHeaderInterface().setFormaPagamento(formaPagamento);
  }

  @Override
  public void setFrete(Frete.TipoFrete frete) {
    getHeaderInterface().setFrete(frete);
  }

  @Override
  public void setIsSomaFrete(boolean somaFrete) {
    if(getHeaderInterface() != null) {
      getHeaderInterface().setIsSomaFrete(somaFrete);
    }
  }

  @Override
  public void setObservacao(String observacao) {
    getInfoInterface().setObservacao(observacao);
  }

  @Override
  public void setObservacaoInterna(String observacao){
    if(getInfoInterface() != null) getInfoInterface().setObservacaoInterna(observacao);
  }

  @Override
  public void setObservacoes(List<Observacao> observacoes){
    if(getInfoInterface() != null) getInfoInterface().setObservacoes(observacoes);
  }

  @Override
  public void setOrdemProgramada(boolean ordemProgramada) {
    if(getHeaderInterface() != null) {
      getHeaderInterface().setOrdemProgramada(ordemProgramada);
    }
  }

  @Override
  public void setOrdenacaoItens(TipoOrdenacao tipo) {
    // Without an item fragment the ordering is neither stored nor applied.
    if(getItemInterface() != null){
      getPreferences(MODE_PRIVATE)
          .edit()
          .putString(KEY_TIPO_ORDENACAO, tipo.name())
          .apply();
      // The flag tells the item fragment whether the pager is showing page 1, read from the pager
      // itself rather than from currentPosition.
      getItemInterface().setOrdenacaoItens(tipo, mViewPager.getCurrentItem() == 1);
    }
  }

  @Override
  public void setPercDescontoFinanceiro(String descontoFinanceiro) {
    if(getHeaderInterface() != null) {
      getHeaderInterface().setPercDescontoFinanceiro(descontoFinanceiro);
    }
  }

  @Override
  public void setPercentualFrete(String denominacao) {
    if(getHeaderInterface() != null){
      getHeaderInterface().setPercentualFrete(denominacao);
    }
  }

  @Override
  public void setPermiteEntregaParcial(boolean permiteEntregaParcial) {
    if(getHeaderInterface() != null){
      getHeaderInterface().setPermiteEntregaParcial(permiteEntregaParcial);
    }
  }

  @Override
  public void setPrazoAberto(String fator) {
    getHeaderInterface().setPrazoAberto(fator);
  }

  @Override
  public void setRepresentante(Representante representante) {
    getHeaderInterface().setRepresentante(representante);
  }

  @Override
  public void setTabelaPreco(TabelaPrecos tabelaPreco) {
    getHeaderInterface().setTabelaPreco(tabelaPreco);
  }

  @Override
  public void setTipoPedido(TipoPedido tipoPedido) {
    getHeaderInterface().setTipoPedido(tipoPedido);
  }

  @Override
  public void setTranportadora(Transportadora transportadora) {
    getInfoInterface().setTranportadora(transportadora);
  }

  @Override
  public void showAboutB2B() {
    // Starts the B2B screen about 100 ms later on the calling thread's looper rather than during
    // this call; Handler() requires that thread to have a looper.
    new Handler().postDelayed(() -> AboutB2BActivity.start(BasePedidoActivity.this), 100);
  }

  @Override
  public void showAlertaNaoSalvo() {
    GuaDialog.showAlertaOpcao(this,
        R.string.app_title,
        R.string.msg_pedido_nao_salvo,
        R.string.ab_sair,
        (dialogInterface, i) -> {
          // On leaving, pending tracking events are discarded and the draft removed before finish
          // closes the screen; rejecting only dismisses the dialog.
          CustomerXTracking.getInstance().discardPendingTrackers();
          getPresenter().removeRascunho();
          finish();
        },
        R.string.ab_rejeitar,
        (dialogInterface, i) -> dialogInterface.dismiss());
  }

  @Override
  public void showDialogPedidosNaoGerados(final List<ClienteInvalido> clientes, final int total,
      final boolean podeSalvar){
    // Shows the ClienteInvalido list together with the total and the podeSalvar flag.
    DialogPedidosNaoGerados.newInstance(clientes, total, podeSalvar).show(getSupportFragmentManager());
  }

  @Override
  public void showError(String title, String message) {
    GuaDialog.showAlertaOk(this, title, message);
  }

  @Override
  public void showErrorCondicaoPagamento() {
    getHeaderInterface().showErrorCondicaoPagamento();
  }

  @Override
  public void showInputCondicaoAberta(final RequestCondicaoAberta requestCondicaoAberta) {

  }

  @Override
  public void showErrorCondicaoPagamentoInvalida() {
    getHeaderInterface().showErrorCondicaoPagamentoInvalida();
  }

  @Override
  public void showErrorDataBaseFatInvalida() {
    // Shown as a dialog here, while the expired-date error below is left to the info fragment.
    GuaDialog.showAlertaOk(this, R.string.app_field_alert, getString(R.string.msg_error_data_base_fat_invalida));
  }

  @Override
  public void showErrorDataBaseFatUltrapassada() {
    getInfoInterface().showErrorDataBaseFatUltrapassada();
  }

  @Override
  public void showErrorDescontoFinanceiro() {
    GuaDialog.showAlertaOk(this,
        R.string.ab_desconto_financeiro,
        R.string.msg_informe_desconto_financeiro);
  }

  @Override
  public void showErrorEmpresaInvalida() {
    getHeaderInterface().showErrorEmpresaInvalida();
  }

  @Override
  public void showErrorFatorDesconto() {
    GuaDialog.showAlertaOk(this, R.string.ab_fator_desconto, R.string.msg_informe_fator_desconto);
  }

  @Override
  public void showErrorFatorDescontoFaixa() {
    // An out-of-range factor is reported as a toast, not a dialog.
    GuaDialog.showToast(this, R.string.msg_fato_desconto_invalido);
  }

  @Override
  public void showErrorFormaPagamento() {
    getHeaderInterface().showErrorFormaPagamento();
  }

  @Override
  public void showErrorLimite(final String mensagem) {
    GuaDialog.showAlertaOk(this, R.string.ab_fator_desconto, mensagem);
  }

  @Override
  public void showErrorRepresentanteInvalido() {
    getHeaderInterface().showErrorRepresentanteInvalido();
  }

  @Override
  public void showErrorTabelaPreco() {
    getHeaderInterface().showErrorTabelaPreco();
  }

  @Override
  public void showErrorTipoPedidoInvalido() {
    getHeaderInterface().showErrorTipoPedidoInvalido();
  }

  @Override
  public void showErrorTransportadora() {
    getInfoInterface().showErrorTransportadora();
  }

  @Override
  public boolean showErrors() {
    return getHeaderInterface().showErrors();
  }

  public void showFab(){
    mFab.show();
  }

  @Override
  public void showLoad(int messageId) {
    // hideLoad finds this dialog again only by the LOAD_DIALOG tag, so the two must agree.
    LoadDialog.newInstance(messageId).show(getSupportFragmentManager());
  }

  @Override
  public void showMargemIdeal(boolean margemIdeal) {
    getHeaderInterface().showMargemIdeal(margemIdeal);
  }

  @Override
  public void showNaoVendaAlerta(String msgNaoVenda, final ProdutoCatalogoPresenter.SEARCH_TYPE filter) {
    // Lets the user either save despite the non-sale items or return to the catalog with the same
    // search filter.
    GuaDialog.showAlertaOpcao(this,
        getString(R.string.msg_alerta_itens_nao_venda),
        msgNaoVenda,
        R.string.ab_salvar,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            getPresenter().salvarPedido();
          }
        },
        R.string.ab_ests,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            startCatalogo(filter);
          }
        });
  }

  @Override
  public void showPedidoError(int public_key, Object... args) {
    // The code must be in the error table; args fill the format placeholders of the mapped string.
    GuaDialog.showAlertaOk(this, R.string.msg_alerta_pedido, getString(getMessagesError(public_key), args));
  }

  @Override
  public void showPedidoWarning(int public_key) {
    // Warnings use the mapped string unformatted, so its text must need no arguments.
    GuaDialog.showAlertaOk(this, R.string.msg_warning_pedido, getMessagesError(public_key));
  }

  /**
   * Opens the catalog restricted by the given search filter; used by the non-sale alert.
   */
  abstract protected void startCatalogo(ProdutoCatalogoPresenter.SEARCH_TYPE filter);

  @Override
  public void showToast(int res) {
    Toast.makeText(this, res, Toast.LENGTH_LONG).show();
  }

  @Override
  public void showViewError(int title, String msg) {
    GuaDialog.showAlertaOk(this, R.string.app_field_alert, msg);
  }

  @Override
  public void startForResult(Intent intent, int requestCode) {
    // The result returns through onActivityResult, which forwards it to the presenter.
    startActivityForResult(intent, requestCode);
  }

  public abstract BasePedidoPresenter getPresenter();

  abstract public BaseItemInterface getItemInterface();

  @Override
  public Context getContext() {
    return this;
  }

  @Override
  public void requestForAction(Class<?> intentClass, int request_code, Bundle extras) {
    // Extras are attached as given; the result again flows through onActivityResult to the
    // presenter.
    Intent it = new Intent(this, intentClass);
    it.putExtras(extras);
    startActivityForResult(it, request_code);
  }

  @Override
  public void showError(int titulo, String msg) {
    GuaDialog.showAlertaOk(this, titulo, msg);
  }

  @Override
  public void showError(int titulo, int msg) {
    GuaDialog.showAlertaOk(this, titulo, msg);
  }

  @Override
  public void showNaoVendaAlerta(int idCodigoInterno, final ProdutoCatalogoPresenter.SEARCH_TYPE filter) {
    // The id resource's text is formatted into msg_null_item_list, then shown through the string
    // overload above.
    showNaoVendaAlerta(getString(R.string.msg_null_item_list, getString(idCodigoInterno)), filter);
  }

  @Override
  public void showToast(String toast) {
    Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
  }
}
