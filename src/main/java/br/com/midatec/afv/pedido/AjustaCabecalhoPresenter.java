/*
 * Drives the screen that adjusts a sales order's header: payment form, payment condition, price
 * table, fidelity percentage and freight. attachView must come first, because init and nearly
 * every method use mView; init reads the order from PedidoHolder, resolves the company, loads
 * parameters and calls montaTela, which seeds each selection from the order and prunes it through
 * the form → condition → table → fidelity → freight cascade. The selected fields and the option
 * lists are shared state that every onSelect handler reads and rewrites, reloading only the lists
 * downstream of the changed value. finaliza checks the choices, sets every one that matches the
 * order to null, and passes a Cabecalho to the view. saveInstance and restoreInstance carry the
 * selections across recreation.
 */
package br.com.midatec.afv.pedido;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.FormaPagamento;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.parametro.ParametrosRep;
import br.com.midatec.afv.persistence.CondicaoPagamentoRep;
import br.com.midatec.afv.persistence.EmpresaRep;
import br.com.midatec.afv.persistence.FidelidadeRep;
import br.com.midatec.afv.persistence.FormaPagamentoRep;
import br.com.midatec.afv.persistence.TabelaPrecoRep;
import br.com.midatec.util.Objects;
import br.com.midatec.util.Presenter;
import br.com.midatec.util.StringUtils;

import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

/**
 * Presenter for AjustaCabecalhoView; the view reference is held between attachView and detachView
 * and is dereferenced without null checks.
 */
public class AjustaCabecalhoPresenter implements Presenter<AjustaCabecalhoView> {

    /**
     * Keys passed to carregaListasAutocompletes and showAutoCompletes to choose which option list
     * to reload or push to the view.
     */
    public static final int AUTOCOMPLETE_FORMA = 3;
    public static final int AUTOCOMPLETE_CONDICAO = 4;
    public static final int AUTOCOMPLETE_TABELA = 5;
    public static final int AUTOCOMPLETE_FRETE = 7;
    public static final int AUTOCOMPLETE_FIDELIDADE = 9;
    /**
     * Bundle keys shared by saveInstance and restoreInstance; both must use the same key for each
     * selection.
     */
    private static final String SAVE_FORMA = "save_forma";
    private static final String SAVE_COND = "save_cond";
    private static final String SAVE_TABELA = "save_tabela";
    private static final String SAVE_FIDELIDADE = "save_fidelidade";
    private static final String SAVE_FRETE = "save_frete";
    /**
     * Set by attachView and cleared by detachView; any presenter call made while it is null
     * throws.
     */
    private AjustaCabecalhoView mView;
    private Empresa mEmpresa;
    private Pedido mPedido;
    private Cliente mCliente;
    /**
     * Option lists hold the values currently allowed for each field; the update methods replace
     * them by reference rather than copying.
     */
    private List<FormaPagamento> mFormaPagamentoList = new ArrayList<>();
    /**
     * A null selection means nothing is chosen; by the end of finaliza, null also marks a value
     * equal to the order's.
     */
    private FormaPagamento mFormaPagamentoSelecionada;
    private List<CondicaoPagamento> mCondicaoPagamentoList = new ArrayList<>();
    private CondicaoPagamento mCondicaoPagamentoSelecionada;
    private List<TabelaPrecos> mTabelaPrecosList = new ArrayList<>();
    private TabelaPrecos mTabelaSelecionada;
    /**
     * Percentages offered for fidelity; montaTela later replaces this with the full list from
     * FidelidadeRep, and isFidelidadeValida and getFidelidadePermitida check against whatever it
     * holds at the time.
     */
    private List<Double> mFidelidadeList = new ArrayList<>();
    /**
     * Boxed so null can mean "not yet resolved"; the places that unbox it (changeFidelidade,
     * onSelectFidelidade, saveInstance) expect it to be set.
     */
    private Double mFidelidadeSelecionada;
    private List<Frete.TipoFrete> mFreteList = new ArrayList<>();
    /**
     * Built in montaTela or onSelectFrete; finaliza dereferences it before any other check.
     */
    private Frete mFreteSelecionado;

    /**
     * Filled by the app component inside init, so it is null until init gets past its guards.
     */
    @Inject
    protected SharedPreferences sharedPreferences;

    /**
     * No work here; state comes from attachView, restoreInstance and init.
     */
    public AjustaCabecalhoPresenter() {
    }

    /**
     * Recebe array com ID das listas que deseja obter do banco para exibir para o usuario.
     * */
    private void carregaListasAutocompletes(int... idList) {
        // The ids are processed in the order given, and each case reads the current selections, so
        // a case sees the parent values as they stand and not any list loaded earlier in the same
        // call.
        for (int id : idList) {
            switch (id) {
                case AUTOCOMPLETE_FORMA:
                    // Forms depend on the client, order type and company; without an order type or
                    // company the list becomes empty and not null.
                    if (mPedido.getTipoPedido() != null && mEmpresa != null) {
                        List<FormaPagamento> pagamentos = FormaPagamentoRep.getInstance(mView.getContext())
                                .getFormasPagamentoPedido(mCliente, mPedido.getTipoPedido(), mEmpresa.getCodigo());
                        updateFormasPagamento(pagamentos);
                    }
                    else {
                        updateFormasPagamento(new ArrayList<FormaPagamento>());
                    }
                    break;
                case AUTOCOMPLETE_CONDICAO:
                    // Conditions depend on the selected form, so clearing the form empties this
                    // list on the next reload.
                    if (mPedido.getTipoPedido() != null && mFormaPagamentoSelecionada != null) {
                        List<CondicaoPagamento> condicaoPagamentos = CondicaoPagamentoRep.getInstance(mView.getContext())
                                .getCondicoesPagamentoPedido(mPedido.getTipoPedido(), mFormaPagamentoSelecionada, mCliente);
                        updateCondicoesPagamento(condicaoPagamentos);
                    }
                    else {
                        updateCondicoesPagamento(new ArrayList<CondicaoPagamento>());
                    }
                    break;
                case AUTOCOMPLETE_TABELA:
                    // Tables need company, form and condition; the fidelity passed may still be
                    // null at this point.
                    if (mEmpresa != null && mFormaPagamentoSelecionada != null && mCondicaoPagamentoSelecionada != null) {
                        //FIXME: Logica de tabela de precos para pedido default
                        List<TabelaPrecos> tabelasPermitidas = TabelaPrecoRep
                                .getInstance(mView.getContext())
                                .getTabelasPrecoPermitidas(mEmpresa,mCliente, mFormaPagamentoSelecionada,
                                        mCondicaoPagamentoSelecionada, mFidelidadeSelecionada);

                        // For clients restricted to their own fidelity, a table is kept only if
                        // its fidelity percentages include the client's. After a removal, x--
                        // keeps the index on the shifted element: with [A,B,C] and B removed at
                        // x=1, x becomes 0 and then 1, which is now C.
                        if (mCliente.isRestringeClienteFidelidade()) {
                            tabelasPermitidas.clear();
                            tabelasPermitidas = TabelaPrecoRep
                                    .getInstance(mView.getContext())
                                    .getTabelasPrecoPermitidas(mEmpresa, mCliente, mFormaPagamentoSelecionada,
                                            mCondicaoPagamentoSelecionada, mFidelidadeSelecionada);
                            for (int x = 0; x < tabelasPermitidas.size(); x++) {

                                List<Double> percentuaisTabela = FidelidadeRep.getInstance(mView.getContext())
                                        .getPercentuaisFidelidadeTabela(tabelasPermitidas.get(x).getCodigo());
                                boolean achou = false;
                                for (int y = 0; y < percentuaisTabela.size(); y++) {
                                    if (mCliente.getDescFidelidade() == percentuaisTabela.get(y))
                                        achou = true;
                                }
                                if (!achou)
                                    tabelasPermitidas.remove(x--);
                            }
                        }
                        // When the client has a delivery condition and the freight type cannot be
                        // changed, tables are narrowed by freight. A table passes if its
                        // tiposFrete is null or empty, or if one of its characters equals the
                        // first letter of the client's condition. For example, condition "F" keeps
                        // a table with "C;F" and drops one with "C".
                        if (mCliente.getCondicaoEntrega() != null && !mCliente.getCondicaoEntrega().equals("") && !Param.getParam().isAlteraTipoFrete()) {
                            List<TabelaPrecos> newtabelaPrecosList = new ArrayList<>();
                            // Only the first character of the client's delivery condition is
                            // compared.
                            Character freteCliente = mCliente.getCondicaoEntrega().charAt(0);
                            for (int x = 0; x < tabelasPermitidas.size(); x++) {
                                boolean tabelapossuiFrete = false;
                                if (tabelasPermitidas.get(x).getTiposFrete() == null || tabelasPermitidas.get(x).getTiposFrete().equals("")) {
                                    tabelapossuiFrete = true;
                                } else {
                                    for (Character ca : tabelasPermitidas.get(x).getTiposFrete().toCharArray()) {
                                        if (ca.equals(';') && tabelasPermitidas.get(x).getTiposFrete().indexOf(ca) == tabelasPermitidas.get(x).getTiposFrete().length()) {
                                            tabelapossuiFrete = true;
                                            break;
                                        } else if (ca.equals(freteCliente)) {
                                            tabelapossuiFrete = true;
                                            break;
                                        }
                                    }
                                }
                                if (tabelapossuiFrete)
                                    newtabelaPrecosList.add(tabelasPermitidas.get(x));
                            }
                            updateTabelasPrecos(newtabelaPrecosList);

                        } else
                        updateTabelasPrecos(tabelasPermitidas);

                    }
                    else
                        updateTabelasPrecos(new ArrayList<TabelaPrecos>());

                    break;
                // The percentages come from the selected table and are filtered by the client;
                // without a company the list stays empty.
                case AUTOCOMPLETE_FIDELIDADE: {
                    List<Double> percentuais = new ArrayList<>();
                    if (mEmpresa != null) {
                        // obtem os percentuais permitidos dos produtos na tabela selecionada
                        percentuais = getPercentuaisFidelidadePermitidos();
                    }
                    // An empty result becomes the single option 100.0, so the view always has at
                    // least one choice unless the repository path returned null.
                    if (percentuais != null && percentuais.isEmpty()) {
                        // mesmo se o cliente nao tiver restricao deve possuir 100 de fidelidade
                        percentuais.add(100.0);
                    }
                    updateFidelidade(percentuais);
                }
                break;
                // The freight list is first reset to every TipoFrete, then changeFrete narrows it
                // against the selected table and pushes it to the view.
                case AUTOCOMPLETE_FRETE:
                    // dados da tabela ja sao obtidos de mTabelaSelecionada
                    updateFrete(Arrays.asList(Frete.TipoFrete.values()));
                    changeFrete(mTabelaSelecionada);
                    break;
            }
        }
    }

    /**
     * Atualiza a fidelidade exibida ao usuario de acordo com a tabela selecionada.
     * Pode alterar o valor atribuido do field fidelidade alterado.
     * */
    private void changeFidelidade() {
        // Recomputes fidelity after a table change: if the current value is not among the table's
        // allowed percentages, it is replaced by the nearest allowed one, and then the list and
        // the view are refreshed.
        List<Double> list = new ArrayList<>();
        // Unboxing here requires mFidelidadeSelecionada to be non-null before a table change.
        double fid = mFidelidadeSelecionada;
        // obtem as fidelidades permitidas
        list = getPercentuaisFidelidadePermitidos();
        // verifica se a fidelidade esta contida na lista
        if (list.size() > 0 && !list.contains(mFidelidadeSelecionada)) {
            // retorna uma alternativa a fidelidade
            fid = retornaFidelidadePermitida(list, mFidelidadeSelecionada);
        }
        // The adjusted value is stored before the list reload, so the list and the value shown
        // stay consistent.
        mFidelidadeSelecionada = fid;
        carregaListasAutocompletes(AUTOCOMPLETE_FIDELIDADE);
        showAutoCompletes(AUTOCOMPLETE_FIDELIDADE);
        // envia para a view a fidelidade alterada
        mView.setFidelidade(fid);
    }

    /**
     * Recebe uma {@link TabelaPrecos} e verifica se o frete disponivel para o cliente.
     * Seta o melhor frete para esta tabela para o cliente.
     * */
    private void changeFrete(TabelaPrecos tabelaPrecos) {
        // se for possivel alterar o tipo de frete na tela
        if (tabelaPrecos != null && tabelaPrecos.getTiposFrete() != null && !tabelaPrecos.getTiposFrete().equals("") && Param.getParam().isAlteraTipoFrete()) {
            // The list is reset to every type first, so filtering starts from the full set and not
            // from a list narrowed by an earlier table. A type is kept when the first character of
            // its value appears in the table's tiposFrete.
            updateFrete(Arrays.asList(Frete.TipoFrete.values()));
            List<Frete.TipoFrete> newFreteList = new ArrayList<>();
            for (int i = 0; i < mFreteList.size(); i++) {
                Character freteRepresentation = mFreteList.get(i).getValue().charAt(0);
                for (Character ca : tabelaPrecos.getTiposFrete().toCharArray()) {
                    if (ca.equals(';') && tabelaPrecos.getTiposFrete().indexOf(ca) == tabelaPrecos.getTiposFrete().length()) {
                        newFreteList.add(mFreteList.get(i));
                        break;
                    } else if (ca.equals(freteRepresentation)) {
                        newFreteList.add(mFreteList.get(i));
                        break;
                    }
                }
            }
            updateFrete(newFreteList);
            mView.OnChangeFreteList(mFreteList);
        }
        else {
            // Without restrictions on the table, or when the freight type may not be changed,
            // every freight type is offered.
            updateFrete(Arrays.asList(Frete.TipoFrete.values()));
            mView.OnChangeFreteList(mFreteList);
        }
    }

    /**
     * Recebe um ojeto Tabela de Preco e seta para o objeto na view.
     * */
    private void changeTabelaPreco(TabelaPrecos tabelaPrecos) {
        // altera a tabelaSelecionada
        mTabelaSelecionada = tabelaPrecos;
        if (mCliente.isRestringeClienteFidelidade()) mView.setFidelidade(mCliente.getDescFidelidade());
        else changeFidelidade();
        changeFrete(mTabelaSelecionada);
    }

    /**
     * Chooses a starting fidelity. When the parameter allows changing it, the order's value is
     * kept if valid, otherwise the allowed value nearest 100 is used. If not, the client's
     * non-zero valid percentage comes first, then the order's value, then the nearest to 100.
     * Example: client 0.0, order 95, list [90,100] → getFidelidadePermitida(100) → 100.
     */
    private void encontraFidelidade() {
        double fidelidade = 100d;
        if (Param.getParam().isPermiteAlterarFidelidadePedido()) {
            if (!isFidelidadeValida(mPedido.getFidelidade()))
                fidelidade = getFidelidadePermitida(100d);
            else fidelidade = mPedido.getFidelidade();
        } else {
            double cliFid = mCliente.getDescFidelidade();
            if (cliFid != 0.0 && isFidelidadeValida(cliFid)) fidelidade = cliFid;
            else if (!isFidelidadeValida(mPedido.getFidelidade()))
                fidelidade = getFidelidadePermitida(100d);
            else fidelidade = mPedido.getFidelidade();
        }
        mFidelidadeSelecionada = fidelidade;

    }

    /**
     * Obtem os percentuais de fidelidade permitidos para os produtos na tabela selecionada.
     *
     * @return List<Double> - Lista das fidelidades possiveis para uso.
     *
     * */
    private List<Double> getPercentuaisFidelidadePermitidos() {
        // Queries the percentages for the company and selected table, then removes those the
        // client does not permit. Any exception is printed and the list held at that moment is
        // returned; a null company therefore yields an empty list.
        List<Double> percentuaisFidelidade = new ArrayList<>();
        try {
            // obtem os percentuais permitidos dos produtos na tabela selecionada
            percentuaisFidelidade = TabelaPrecoRep
                    .getInstance(mView.getContext())
                    .getPercentuaisFidelidadePermitidosEmpresaTabela(mEmpresa.getCodigo(), mTabelaSelecionada);
            // verifica se a fidelidade permitida e permitida para o cliente
            for (int i = 0; i < percentuaisFidelidade.size(); i++) {
                if (!mCliente.percentualFidPermitido(percentuaisFidelidade.get(i))) {
                    // i-- compensates for the shift after removal, so the next element is not
                    // skipped.
                    percentuaisFidelidade.remove(i--);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return percentuaisFidelidade;
    }

    /**
     * Verifica as listas de autocomplete com base nos valores selecionados.
     * Caso o valor selecionado nao esteja contido na lista a opcao e limpa
     * ou definida para o valor disponivel compativel.
     * */
    private void handleAutoCompletes() {

        // Reloads and checks each level only when its parent is valid: form first, then condition,
        // then table. An invalid selection at one level is set to null and the levels below it are
        // not reloaded.
        carregaListasAutocompletes(AUTOCOMPLETE_FORMA);
        showAutoCompletes(AUTOCOMPLETE_FORMA);
        if (mFormaPagamentoSelecionada != null) {
            // verifica se a forma selecionada esta entre as formas validas
            if (!isFormaPagamentoValida(mFormaPagamentoSelecionada)) {
                // limpa a selecao atual
                mFormaPagamentoSelecionada = null;
            } else {
                carregaListasAutocompletes(AUTOCOMPLETE_CONDICAO);
                showAutoCompletes(AUTOCOMPLETE_CONDICAO);
                if (mCondicaoPagamentoSelecionada != null) {
                    // verifica se a condicao selecionada esta entre as condicoes validas
                    if (!isCondicaoValida(mCondicaoPagamentoList, mCondicaoPagamentoSelecionada)) {
                        // limpa a selecao atual
                        mCondicaoPagamentoSelecionada = null;
                    } else {
                        carregaListasAutocompletes(AUTOCOMPLETE_TABELA);
                        showAutoCompletes(AUTOCOMPLETE_TABELA);
                        if (mTabelaSelecionada != null) {
                            if (!isTabelaPrecoValida(mTabelaPrecosList, mTabelaSelecionada)) {
                                mTabelaSelecionada = null;
                            }
                        }
                    }
                }
            }
        } else {
            // With no form selected, condition and table cannot be valid, so both are cleared.
            mCondicaoPagamentoSelecionada = null;
            mTabelaSelecionada = null;
        }

        // Fidelity is reloaded after the table checks because its allowed percentages depend on
        // mTabelaSelecionada.
        carregaListasAutocompletes(AUTOCOMPLETE_FIDELIDADE);
        showAutoCompletes(AUTOCOMPLETE_FIDELIDADE);

        // verifica se a fidelidade escolhida esta dentro da lista de percentuais
        if (!isFidelidadeValida(mFidelidadeSelecionada)) {
            // encontraFidelidade validates against the list just loaded above.
            encontraFidelidade();
        }
        // Freight comes last because its options depend on the final table.
        carregaListasAutocompletes(AUTOCOMPLETE_FRETE);
        showAutoCompletes(AUTOCOMPLETE_FRETE);
    }

    /**
     * Verifica as parametrizacao referente a exibicao de campos para o usuario
     * */
    private void handleViews() {
        // Adjusts which fields are visible or editable from parameters; init loads these
        // parameters before calling it.
        if (Param.getParam().isPrazoAberto()) mView.enablePrazoAberto();
        if (!Param.getParam().isAlteraTipoFrete()) mView.enableTipoFrete(false);
        mView.enableDocumento(!Param.getParam().isOcultaDocumentoUnico());
        mView.enableFidelidade(!Param.getParam().isExibeBloqueadoDocUnico());
    }

    /**
     * Verifica se a fidelidade deve ser alterada.
     *
     * @return boolean {@code true} caso deva ser alterada ou {@code false} caso contrario.
     *
     * */
    private boolean isAlteraFidelidade(Double percentual) {
        // Returns true only if the repository marks every order item as a fidelity product for the
        // given percentage; an order with no items returns true. The item list must be non-null.
        boolean alteraFidelidade = true;
        for (ItemPedido item : mPedido.getItens()) {
            boolean isFidelidade = TabelaPrecoRep.getInstance(mView.getContext()).isProdutoFidelidade(item, percentual);
            if (!isFidelidade) {
                alteraFidelidade = false;
                break;
            }
        }
        return alteraFidelidade;
    }

    /**
     * Disables conclusion while the header is being built and enables it again at the end. Each
     * selection is seeded from the order only when it is still null, so values set by
     * restoreInstance are kept and restaurarPedido can force a full reseed.
     */
    private void montaTela() {
        mView.enableConclude(false);
        if (mFormaPagamentoSelecionada == null) mFormaPagamentoSelecionada = mPedido.getFormaPagto();
        if (mCondicaoPagamentoSelecionada == null && mPedido.getCondicaoPagto() != null) {
            mCondicaoPagamentoSelecionada = mPedido.getCondicaoPagto();
            // The open-term list is written onto the condition object returned by the order, so
            // the condition carries the order's terms.
            mCondicaoPagamentoSelecionada.setPrazoList(Ints.toArray(mPedido
                    .getListaPrazoAberto()));
        }
        if (mTabelaSelecionada == null) {
            mTabelaSelecionada = mPedido.getTabelaPreco();
            // Freight options are narrowed as soon as the table is seeded.
            changeFrete(mTabelaSelecionada);
        }
        if (mFidelidadeSelecionada == null) {
            encontraFidelidade();
        }
        //Se o frete selecionado for nulo
        if (mFreteSelecionado == null) {
            Frete clienteFrete = null;
            //Se o frete do pedido estiver vazio no banco
            if (StringUtils.isNullOrEmpty(mPedido.getFrete())) {
                String letra;
                //Se a letra do frete do cliente for vailida pego ele
                if (retornaFretePorLetra(mCliente.getCondicaoEntrega()).length() > 0) {
                    letra = mCliente.getCondicaoEntrega();
                }
                //Senao seta para o frete para C
                else letra = Frete.TipoFrete.C.getValue();
                //Tento recuperar o objeto frete do cliente
                if (!retornaFretePorLetra(letra).isEmpty()) {
                    clienteFrete = mCliente.getFrete(letra.charAt(0), mEmpresa != null ? mEmpresa.getCodigo() : null);
                }
            }
            //Se o campo frete do objeto pedido e vailido
            else {
                // Percentage and cubic-metre values are taken from the client's type C entry,
                // whatever letter the order holds.
                clienteFrete = new Frete(
                        mPedido.getFrete(),
                        mCliente.getPercentualFrete(Frete.TipoFrete.C, (mEmpresa != null ? mEmpresa.getCodigo() : null)),
                        mCliente.getVrMetroCubicoFrete(Frete.TipoFrete.C, (mEmpresa != null ? mEmpresa.getCodigo() : null)),
                        Integer.toString(mPedido.getPagadorFrete()),
                        Integer.toString(mPedido.getTipoCalculoFrete()),
                        mPedido.getTipoCalculoFrete());
            }
            //Se o objeto frete for nulo
            if (clienteFrete == null) {
                //Seto o frete padrao para C
                clienteFrete = new Frete(
                        Frete.TipoFrete.C.getValue(),
                        mCliente.getPercentualFrete(Frete.TipoFrete.C, (mEmpresa != null ? mEmpresa.getCodigo() : null)),
                        mCliente.getVrMetroCubicoFrete(Frete.TipoFrete.C, (mEmpresa != null ? mEmpresa.getCodigo() : null)),
                        Integer.toString(mPedido.getPagadorFrete()),
                        Integer.toString(mPedido.getTipoCalculoFrete()),
                        mPedido.getTipoCalculoFrete());
            }
            // Runs after the fallbacks, so this parameter always wins over the order's and the
            // client's lookups.
            if (!Param.getParam().isAlteraTipoFrete())
                clienteFrete = new Frete(
                        mCliente.getCondicaoEntrega(),
                        mCliente.getPercentualFrete(Frete.TipoFrete.C, (mEmpresa != null ? mEmpresa.getCodigo() : null)),
                        mCliente.getVrMetroCubicoFrete(Frete.TipoFrete.C, (mEmpresa != null ? mEmpresa.getCodigo() : null)),
                        Integer.toString(mPedido.getPagadorFrete()),
                        Integer.toString(mPedido.getTipoCalculoFrete()),
                        mPedido.getTipoCalculoFrete());
            //Crio um novo objeto frete com os dados do objeto frete
            mFreteSelecionado = new Frete(
                    clienteFrete.getTipoFrete().getValue(),
                    clienteFrete.getPercentualFrete(),
                    clienteFrete.getValorMetroCubico(),
                    Integer.toString(mPedido.getPagadorFrete()),
                    Integer.toString(mPedido.getTipoCalculoFrete()),
                    mPedido.getTipoCalculoFrete());
        }
        // verifica autocompletes para deixar apenas valores validos
        handleAutoCompletes();

        mView.setFormaPagamento(mFormaPagamentoSelecionada);
        mView.setCondicaoPagamento(mCondicaoPagamentoSelecionada);
        // The open-term text needs a condition; otherwise the field is blanked.
        if (mCondicaoPagamentoSelecionada != null) {
            mView.setPrazoAberto(getStringCondicaoAberta(mCondicaoPagamentoSelecionada.getPrazoList()));
        } else mView.setPrazoAberto("");
        mView.setFidelidade(mFidelidadeSelecionada);
        mView.setTabelaPreco(mTabelaSelecionada);
        mView.setFidelidade(mFidelidadeSelecionada);
        mView.setFrete(mFreteSelecionado);
        // Replaces the table-filtered fidelity list with every percentage FidelidadeRep allows;
        // later validity checks use this list.
        mFidelidadeList = FidelidadeRep
                .getInstance(mView.getContext())
                .getPercentuaisPermitidos();
        // An alert is shown when the client's own percentage is missing from the allowed list, but
        // only under the parameter or the client restriction.
        if (mFidelidadeList.size() > 0
                && (Param.getParam().isExibeBloqueadoDocUnico() || (mCliente.getAltFidelidade() != null && mCliente.isRestringeClienteFidelidade()))) {
            boolean achou = false;
            for (int y = 0; y < mFidelidadeList.size(); y++) {
                if (mCliente.getDescFidelidade() == mFidelidadeList.get(y))
                    achou = true;
            }
            if (!achou)
                mView.showRestricaoAlert();
        }
        // These setFidelidade calls run in sequence and the last one wins: the order's value, then
        // the client's value for restricted clients, and the field is locked.
        if (Param.getParam().isExibeBloqueadoDocUnico() || mPedido.getCliente().getAltFidelidade() != null && mPedido.getCliente().isRestringeClienteFidelidade() == true)
            mView.setFidelidade(mPedido.getFidelidade());
        if (Param.getParam().isExibeBloqueadoDocUnico() || mCliente.isRestringeClienteFidelidade() == true) {
            if (mCliente.isRestringeClienteFidelidade() == true) {
                mView.setFidelidade(mCliente.getDescFidelidade());
            }
            mView.enableFidelidade(false);
        }

        mView.enableConclude(true);
    }

    /**
     * Pushes the current lists to the view without reloading them; the freight case also runs
     * changeFrete, which filters and pushes the freight list again.
     */
    private void showAutoCompletes(int... autocompleteList) {
        for (int id : autocompleteList) {
            switch (id) {
                case AUTOCOMPLETE_FORMA:
                    mView.OnChangeFormaPagamentoList(mFormaPagamentoList);
                    break;
                case AUTOCOMPLETE_CONDICAO:
                    mView.OnChangeCondicaoPagamentoList(mCondicaoPagamentoList);
                    break;
                case AUTOCOMPLETE_TABELA:
                    mView.OnChangeTabelaPrecosList(mTabelaPrecosList);
                    break;
                case AUTOCOMPLETE_FRETE:
                    mView.OnChangeFreteList(mFreteList); {
                        changeFrete(mTabelaSelecionada);
                    }
                    break;
                case AUTOCOMPLETE_FIDELIDADE:
                    mView.OnChangeFidelidadeList(mFidelidadeList);
                    break;
            }
        }
    }

    /**
     * For individual clients the legal name is shown in the fantasy-name field and the legal-name
     * field gets null. The order type must be non-null.
     */
    private void showDadosPedido() {
        String nomeFantasia = mCliente.getNomeFantasia();
        String razaoSocial = mCliente.getRazaoSocial();
        if (mCliente.isPessoaFisica()) {
            nomeFantasia = razaoSocial;
            razaoSocial = null;
        }
        mView.setFantasiaCliente(nomeFantasia);
        mView.setRazaoCliente(razaoSocial);
        // A missing company shows fixed text instead of failing.
        mView.setEmpresa(mEmpresa != null ? mEmpresa.toString() : "Não encontrado");
        mView.setTipoPedido(mPedido.getTipoPedido().toString());
        mView.setQuantidadeItens(mPedido.getItens() != null ? mPedido.getItens().size() : 0);
    }

    /**
     * These setters share the list passed in; later changes to that list are seen by the
     * presenter.
     */
    private void updateCondicoesPagamento(List<CondicaoPagamento> list) {
        mCondicaoPagamentoList = list;
    }

    private void updateFidelidade(List<Double> list) {
        mFidelidadeList = list;
    }

    private void updateFormasPagamento(List<FormaPagamento> list) {
        mFormaPagamentoList = list;
    }

    private void updateFrete(List<Frete.TipoFrete> list) {
        mFreteList = list;
    }

    private void updateTabelasPrecos(List<TabelaPrecos> list) {
        mTabelaPrecosList = list;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    /**
     * Checks, in order, view validity and the two freight type C locks, then reads the view's
     * values, the praça rule and the fidelity change. Any failure stops before the view is
     * finished. After the checks, every value equal to the order's is set to null, so the
     * Cabecalho carries only changes plus company and client.
     */
    public synchronized void finaliza() {
        if (!mView.isValid()) {
            return;
        }

        // mFreteSelecionado must be non-null here; montaTela sets it during init.
        if (Param.getParam().isTravaFreteCif() && mFreteSelecionado.getTipoFrete().equals(Frete.TipoFrete.C)) {
            mView.showError(R.string.fc_title_invalid, R.string.fc_frete_cif_nao_permitido);
            return;
        }

        // Type C freight is also blocked when the client has no positive type C percentage for the
        // company, e.g. 0.0.
        if (Param.getParam().isTravaFreteCifClienteSemPercentual()
                && mFreteSelecionado.getTipoFrete().equals(Frete.TipoFrete.C)
                && mCliente.getPercentualFrete(Frete.TipoFrete.C, mEmpresa == null ? null : mEmpresa.getCodigo()) <= 0) {
            mView.showError(R.string.fc_title_invalid, R.string.fc_frete_cif_nao_permitido_sem_percentual_cliente);
            return;
        }

        // Values are read from the view only after the freight checks pass.
        Double novaFidelidade = mView.provideFidelidade();
        mFormaPagamentoSelecionada = mView.provideFormaPagto();
        mTabelaSelecionada = mView.provideTabelaPreco();
        // Under open terms the condition comes from the dialog-driven selection and not from the
        // view's field.
        if (!Param.getParam().isPrazoAberto()) {
            mCondicaoPagamentoSelecionada = mView.provideCondPagto();
        }
        // A non-exclusive table must list the praça derived from the new fidelity; the check is a
        // substring match on the table's praça string.
        if (mTabelaSelecionada != null
                && !mTabelaSelecionada.isExclusiva()
                && !mTabelaSelecionada.getPraca().contains(String.valueOf(Fidelidade.getPraca(novaFidelidade)))) {
            mView.showError(R.string.fc_title_tabela_nao_encontrada, R.string.fc_tabela_de_preco_nao_utiliza_praca_bloqueada);
            return;
        }
        // The new fidelity is stored only after trocaFidelidade accepts it, so a rejection keeps
        // the previous value.
        if (!trocaFidelidade(novaFidelidade)) return;
        mFidelidadeSelecionada = novaFidelidade;

        // Null here means "keep the order's form".
        if (Objects.equals(mFormaPagamentoSelecionada, mPedido.getFormaPagto())) {
            mFormaPagamentoSelecionada = null;
        }

        // Under open terms the condition is dropped only if it equals the order's condition and
        // every term matches position by position. For example, order [30,60] and selection
        // [30,60] → null, while [30,90] is kept. mCondicaoPagamentoSelecionada must be non-null in
        // this branch.
        if (Param.getParam().isPrazoAberto()) {
            int[] condicaoCedify = mCondicaoPagamentoSelecionada.getPrazoList();
            ArrayList<Integer> condicaoFinalizar = mPedido.getListaPrazoAberto();
            if (Objects.equals(mCondicaoPagamentoSelecionada, mPedido.getCondicaoPagto())
                    && condicaoCedify != null
                    && condicaoFinalizar != null
                    //FIXME: Refatorar validacao prazo aberto
                    && condicaoCedify.length == condicaoFinalizar.size()) {
                // a condicao so e descartada quando todos os prazos forem iguais aos do pedido
                boolean prazosIguais = true;
                for (int x = 0; x < condicaoFinalizar.size(); x++) {
                    // Integer and int are compared by value through unboxing.
                    if (condicaoFinalizar.get(x) != condicaoCedify[x]) {
                        prazosIguais = false;
                        break;
                    }
                }
                if (prazosIguais) {
                    mCondicaoPagamentoSelecionada = null;
                }
            }
        } else {
            if (Objects.equals(mCondicaoPagamentoSelecionada, mPedido.getCondicaoPagto())) {
                mCondicaoPagamentoSelecionada = null;
            }
        }

        if (Objects.equals(mTabelaSelecionada, mPedido.getTabelaPreco())) {
            mTabelaSelecionada = null;
        }

        // Freight counts as unchanged only when type letter, percentage and cubic-metre value all
        // equal the order's.
        if (Objects.equals(mFreteSelecionado.getTipoFrete().getValue(), mPedido.getFrete())
                && (mFreteSelecionado.getPercentualFrete() == mPedido.getPercentualFrete())
                && (mFreteSelecionado.getValorMetroCubico() == mPedido.getVrMetroCubicoFrete())) {
            mFreteSelecionado = null;
        }
        if (Objects.equals(mFreteSelecionado, mPedido.getFrete())) {
            mFreteSelecionado = null;
        }

        // Boxed and primitive values are compared by value through Objects.equals.
        if (Objects.equals(mFidelidadeSelecionada, mPedido.getFidelidade())) {
            mFidelidadeSelecionada = null;
        }

        // Null fields in the Cabecalho mean "unchanged"; company and client are always filled.
        Cabecalho mCabecalhoRetorno = new Cabecalho();
        mCabecalhoRetorno.setEmpresaNova(mEmpresa);
        mCabecalhoRetorno.setFormaPagamentoNova(mFormaPagamentoSelecionada);
        mCabecalhoRetorno.setCondicaoPagamentoNova(mCondicaoPagamentoSelecionada);
        mCabecalhoRetorno.setFreteNovo(mFreteSelecionado);
        mCabecalhoRetorno.setTabelaPrecosNova(mTabelaSelecionada);
        mCabecalhoRetorno.setFidelidadeNovo(mFidelidadeSelecionada);
        mCabecalhoRetorno.setClienteNovo(mCliente);
        mView.finishOK(mCabecalhoRetorno);
    }

    /**
     * An empty or null list gives 100. Otherwise the client's non-zero percentage is used if
     * listed, or else the list value closest to the target; a strict < keeps the first of any tie.
     * Example: list [80,90], target 100 → distances 20 and 10 → 90. If nothing is within 100, the
     * first element is returned.
     */
    protected double getFidelidadePermitida(double fidelidade) {
        if (mFidelidadeList == null || mFidelidadeList.isEmpty()) {
            return 100d;
        }
        // verifica se o cliente possui uma fidelidade
        double cliFid = mCliente.getDescFidelidade();
        if (cliFid != 0.0 && mFidelidadeList.contains(cliFid)) {
            return cliFid;
        }
        double porcentagem = 0d;
        // procura a fidelidade permitida mais proxima
        porcentagem = mFidelidadeList.get(0);
        double maiorQueCinquenta = 100d;
        for (Double fid : mFidelidadeList) {
            double valor = Math.abs(fidelidade - fid);
            if (valor < maiorQueCinquenta) {
                maiorQueCinquenta = valor;
                porcentagem = fid;
            }
        }
        return porcentagem;
    }

    /**
     * The first term is always printed, even zero; later terms appear only when positive. Example:
     * [30,0,60] → "30 / 60". The array must have at least one element.
     */
    public String getStringCondicaoAberta(int[] prazoAbertoArray) {
        // prazo poderia ser "1 / 2 / 3 / 4"
        String mPrazoAberto = "";
        mPrazoAberto = mPrazoAberto.concat(Integer.toString(prazoAbertoArray[0]));
        for (int i = 1; i < prazoAbertoArray.length; i++) {
            if (prazoAbertoArray[i] > 0) {
                mPrazoAberto = mPrazoAberto.concat(" / " + prazoAbertoArray[i]);
            }
        }
        return mPrazoAberto;
    }

    /**
     * Guards run in order and each one ends the screen with a message: null client, missing
     * delivery condition when freight cannot be changed, null order, no company. Setup follows
     * only after all of them pass.
     */
    public void init(Cliente cliente) {
        mCliente = cliente;
        mPedido = PedidoHolder.getData();

        if (mCliente == null) {
            mView.finishCancel(R.string.cliente_nulo);
            return;
        }

        // This uses parameters that are already loaded, before ParametrosRep.load runs for this
        // company.
        if ((mCliente.getCondicaoEntrega() == null
                || mCliente.getCondicaoEntrega().equals("")) && !Param.getParam().isAlteraTipoFrete()) {
            mView.finishCancel(R.string.fc_frete_cliente_nao_parametrizando);
            return;
        }

        if (mPedido == null) {
            mView.finishCancel(R.string.fc_pedido_nulo);
            return;
        }

        // The company stored as the order's original company, looked up by id, comes before the
        // order's own company.
        if (!StringUtils.isNullOrEmpty(mPedido.getEmpresaOriginal())) {
            EmpresaRep empresaRepository = EmpresaRep.getInstance(mView.getContext());
            mEmpresa = empresaRepository.getById(mPedido.getEmpresaOriginal());
        }
        if (mEmpresa == null) {
            mEmpresa = mPedido.getEmpresa();
        }

        if (mEmpresa == null) {
            mView.finishCancel(R.string.fc_empresa_nao_encontrada);
            return;
        }
        // Injection must come before the next line, which uses sharedPreferences.
        GuaApp.getInstance().getAppComponent().inject(this);
        // commit writes synchronously, so the company code is stored before parameters are loaded.
        sharedPreferences.edit().putString("emp", mEmpresa.getCodigo()).commit();
        // Parameters for the seller and company are loaded before handleViews and montaTela, which
        // both read Param.getParam().
        ParametrosRep
                .getInstance(mView.getContext())
                .load(Param.getParam().getCodigoVendedor(), mEmpresa.getCodigo());

        handleViews();
        showDadosPedido();
        montaTela();
    }

    protected boolean isCondicaoValida(CondicaoPagamento condicaoPagamento) {
        return isCondicaoValida(mCondicaoPagamentoList, condicaoPagamento);
    }

    /**
     * A null list or condition is invalid. Under open terms the condition must be in the list and
     * the order's average over its terms must match a stored condition; otherwise list membership
     * by equals decides.
     */
    protected boolean isCondicaoValida(List<CondicaoPagamento> lista, CondicaoPagamento condicao) {
        if (lista == null || condicao == null) return false;
        if (Param.getParam().isPrazoAberto()) {
            if (!lista.contains(condicao)) {
                return false;
            }
            int prazoPedido = mPedido.getPrazoMedio(condicao.getPrazoList());
            CondicaoPagamento condAberto = CondicaoPagamentoRep
                    .getInstance(mView.getContext())
                    .getCondicaoPagamento(prazoPedido);
            return condAberto != null;
        } else {
            return lista.contains(condicao);
        }
    }

    /**
     * A restricted client's own percentage is accepted even if it is not in mFidelidadeList; any
     * other value must be in the list.
     */
    protected boolean isFidelidadeValida(Double fidelidade) {
        if (fidelidade == null) return false;
        if (mCliente != null
                && mCliente.isRestringeClienteFidelidade()
                && Double.valueOf(mCliente.getDescFidelidade()).equals(fidelidade)) {
            return true;
        }
        if (mFidelidadeList == null) return false;
        return mFidelidadeList.contains(fidelidade);
    }

    /**
     * Forms are matched by codigo and not by equals, so a differently built object with the same
     * code is accepted.
     */
    protected boolean isFormaPagamentoValida(FormaPagamento formaPagamento) {
        if (mFormaPagamentoList == null || formaPagamento == null) return false;
        for (FormaPagamento forma : mFormaPagamentoList) {
            if (forma.getCodigo().equals(formaPagamento.getCodigo())) {
                return true;
            }
        }
        return false;
    }

    public boolean isOrcamento() {
        return mPedido != null && mPedido.isOrcamento();
    }

    /**
     * A null table counts as valid (no selection is acceptable); a non-null table with a null list
     * does not.
     */
    protected boolean isTabelaPrecoValida(List<TabelaPrecos> lista, TabelaPrecos tabela) {
        if (lista == null || tabela == null) return tabela == null;
        return lista.contains(tabela);
    }

    /**
     * Request codes match requestSearchCondicao (1000), requestSearchTabelaPrecos (1001) and
     * requestSearchFormaPagamento (1002). Only the view is updated here; the presenter's selected
     * fields are not changed.
     */
    @Override
    public void onAcvitvityResult(int requestCode, Bundle extras) {
        // chega os resultados das selecoes para as respectivetas listas
        switch (requestCode) {
            case 1000:
                CondicaoPagamento condicao = extras.getParcelable("result_condicao");
                if (condicao != null) {
                    mView.setCondicaoPagamento(condicao);
                } else {
                    mView.showToast(R.string.fc_condicao_nao_encontrada);
                }
                break;
            case 1001:
                TabelaPrecos tabela = extras.getParcelable("result_tabela");
                if (tabela != null) {
                    mView.setTabelaPreco(tabela);
                } else {
                    mView.showToast(R.string.fc_tabela_nao_encontrada);
                }
                break;
            case 1002:
                FormaPagamento forma = extras.getParcelable("result_forma");
                if (forma != null) {
                    mView.setFormaPagamento(forma);
                } else {
                    mView.showToast(R.string.fc_forma_nao_encontrado);
                }
                break;
        }
    }

    /**
     * Recebe o objeto {@link CondicaoPagamento} selecionado na lista. Caso este objeto atenda
     * as restricoes ele sera setado na view, caso contrario a selecao anterior sera setada novamente.
     * */
    public void onSelectCondicaoPagamento(CondicaoPagamento condicaoPagamento) {
        // A null choice puts the previous condition back on the view.
        if (condicaoPagamento == null) {
            mView.setCondicaoPagamento(mCondicaoPagamentoSelecionada);
            return;
        }
        int prazoMedio;
        // Under open terms the average is computed by the order from the chosen terms; otherwise
        // the condition supplies its own.
        if (Param.getParam().isPrazoAberto()) {
            prazoMedio = mPedido.getPrazoMedio(condicaoPagamento.getPrazoList());
        } else {
            prazoMedio = condicaoPagamento.getPrazoMedio();
        }
        // A condition above the client's maximum term, or an invalid open-term condition, is
        // rejected and the previous one is shown again.
        if (!verificaNovaCondicao(condicaoPagamento, mCliente.getPrazoMaximo(), prazoMedio)) {
            // a selecao nao atende as restricoes
            mView.setCondicaoPagamento(mCondicaoPagamentoSelecionada);
            return;
        }
        mCondicaoPagamentoSelecionada = condicaoPagamento;
        mView.setCondicaoPagamento(mCondicaoPagamentoSelecionada);
        // prazo aberto deve ficar visivel junto a condicao pois ele pode estar oculto
        mView.setPrazoAberto(getStringCondicaoAberta(mCondicaoPagamentoSelecionada.getPrazoList()));
        // tabela de preco pode ser impactada pela condicao
        carregaListasAutocompletes(AUTOCOMPLETE_TABELA);
        showAutoCompletes(AUTOCOMPLETE_TABELA);
        // tabela deve ser invalidada caso nao atenda nova selecao
        if (!isTabelaPrecoValida(mTabelaPrecosList, mTabelaSelecionada)) {
            mTabelaSelecionada = null;
        } else {
            mView.setTabelaPreco(mTabelaSelecionada);
        }
        if (mTabelaSelecionada == null) {

            mView.listTabelaPreco();
        }
    }

    /**
     * Recebe a {@link Double} selecionada pelo usuario na lista de fidelidade.
     * Propaga para os objetos que sao impactados pela fidelidade.
     *
     * */
    public void onSelectFidelidade(Double fidelidade) {
        // Re-selecting the current value does nothing. The candidate must be among the percentages
        // allowed for the table and client, and every item must support it; otherwise the old
        // value is restored on the view. mFidelidadeSelecionada must be non-null when the
        // candidate differs.
        if (Objects.equals(fidelidade, mFidelidadeSelecionada)) {
            return;
        }
        // verificacoes para a nova fidelidade
        if (!verificaNovaFidelidade(fidelidade)) {
            mView.setFidelidade(mFidelidadeSelecionada);
            return;
        }

        double fidAntiga = mFidelidadeSelecionada;
        if (!isAlteraFidelidade(fidelidade)) {
            mView.showError(R.string.fc_nao_possivel_alterar_fidelidade, R.string.fc_produtos_do_pedido_nao_possuem_fidelidade_mudada);
            mFidelidadeSelecionada = fidAntiga;
            mView.setFidelidade(fidAntiga);
            return;
        }
        mFidelidadeSelecionada = fidelidade;
        mView.setFidelidade(fidelidade);
        mFidelidadeSelecionada = fidelidade;
        // Tables are reloaded with the new percentage; the current table is not checked against
        // the new list here, and the picker opens only when no table is selected.
        carregaListasAutocompletes(AUTOCOMPLETE_TABELA);
        showAutoCompletes(AUTOCOMPLETE_TABELA);
        if (mTabelaSelecionada == null) {
            mView.listTabelaPreco();
        } else {
            mView.setTabelaPreco(mTabelaSelecionada);
        }


    }

    /**
     * Recebe um objeto {@link FormaPagamento} e verifica se este objeto pode ser aplicado.
     * Deve verificar se a forma possui objeto compativel.
     *
     * */
    public void onSelectFormaPagamento(FormaPagamento formaPagamento) {
        // verificaNovaForma can clear the condition and table as a side effect before the form is
        // stored.
        if (!verificaNovaForma(formaPagamento)) {
            mView.setFormaPagamento(mFormaPagamentoSelecionada);
            return;
        }
        // ja ocorreu uma selecao
        if (mFormaPagamentoSelecionada != null && mFormaPagamentoSelecionada.equals(formaPagamento)) {
            // nao houve alteracao
            mFormaPagamentoSelecionada = formaPagamento;
            return;
        }
        mFormaPagamentoSelecionada = formaPagamento;
        boolean abreDialog = Param.getParam().isPrazoAberto();
        // prazo pode ser impactado pela forma
        carregaListasAutocompletes(AUTOCOMPLETE_CONDICAO, AUTOCOMPLETE_TABELA);
        showAutoCompletes(AUTOCOMPLETE_CONDICAO,AUTOCOMPLETE_TABELA);
        // abre dialog com as condicoes a serem preenchidas
        if (abreDialog) {
            if (mCondicaoPagamentoSelecionada == null) {
                requestCondicaoAberta();
                return;
            }
        }
        // exibe dialog com as condicoes para o usuario selecionar
        if (mCondicaoPagamentoSelecionada == null) {
            mView.listCondicaoPagamento();
            return;
        }
        mView.setCondicaoPagamento(mCondicaoPagamentoSelecionada);

    }

    /**
     * Recebe um {@link Frete.TipoFrete} selecionado pelo usuario.
     * Segue algumas regras para criar o {@link Frete} que sera alterado na tela do pedido.
     * */
    public void onSelectFrete(Frete.TipoFrete frete) {
        // A null type restores the previous freight on the view. If a freight exists and the
        // client's entry for the new type has the same type, percentage and cubic-metre value,
        // nothing changes. Missing client entries fall back to zero values; in the
        // existing-freight branch payer and calculation are then empty, while the first-selection
        // branch takes them from the order.
        if (frete == null) {
            mView.setFrete(mFreteSelecionado);
        } else {
            //Se o frete selecionado nao for nulo
            if (mFreteSelecionado != null) {
                Frete clienteFrete = mCliente.getFrete(frete, mEmpresa != null ? mEmpresa.getCodigo() : null);
                if (clienteFrete == null) {
                    clienteFrete = new Frete(
                            frete.getValue(),
                            0.0,
                            0.0,
                            "",
                            "",
                            0);
                }
                //Se o tipo, o percentual e o valor do frete nao mudaram
                if (mFreteSelecionado.getTipoFrete().getValue().equals(clienteFrete.getTipoFrete().getValue())
                        && mFreteSelecionado.getPercentualFrete() == clienteFrete.getPercentualFrete()
                        && mFreteSelecionado.getValorMetroCubico() == clienteFrete.getValorMetroCubico()) {
                    return;
                }
                mFreteSelecionado = clienteFrete;
            } else {
                Frete clienteFrete = mCliente.getFrete(frete, mEmpresa != null ? mEmpresa.getCodigo() : null);
                mFreteSelecionado = new Frete(
                        frete.getValue(),
                        clienteFrete != null ? clienteFrete.getPercentualFrete() : 0.0,
                        clienteFrete != null ? clienteFrete.getValorMetroCubico() : 0.0,
                        Integer.toString(mPedido.getPagadorFrete()),
                        Integer.toString(mPedido.getTipoCalculoFrete()),
                        mPedido.getTipoCalculoFrete());

            }
        }
    }

    /**
     * Recebe um objeto {@link TabelaPrecos} escolhido pelo usuario para ser a nova tabela do pedido.
     * A tabela recebida deve ser verificada se possui objetos compativeis e aplicada caso tudo esteja ok.
     * */
    public void onSelectTabelaPreco(TabelaPrecos tabela) {
        // Re-selecting the same table is ignored; null clears the selection through
        // changeTabelaPreco and the view is reset to match.
        if (tabela != null) {
            if (!tabela.equals(mTabelaSelecionada)) {
                changeTabelaPreco(tabela);
            }
        } else {
            changeTabelaPreco(tabela);
            mView.setTabelaPreco(mTabelaSelecionada);
        }
    }

    /**
     * Preloads the dialog with the current condition's terms, or an empty list when none is
     * selected.
     */
    public void requestCondicaoAberta() {
        ArrayList<Integer> condAbertas = new ArrayList<>();
        if (mCondicaoPagamentoSelecionada != null) {
            condAbertas.addAll(Ints.asList(mCondicaoPagamentoSelecionada.getPrazoList()));

        }
        mView.showDialogCondicaoAberta(condAbertas);
    }

    /**
     * An empty or null list shows a toast instead of opening the search. The cast requires the
     * list to be an ArrayList.
     */
    public void requestSearchCondicao() {
        if (mCondicaoPagamentoList == null || mCondicaoPagamentoList.isEmpty()) {
            mView.showToast(R.string.fc_nenhuma_condicao_disponivel);
            return;
        }
        Bundle extra = new Bundle();
        extra.putParcelableArrayList("extra_condicoes", (ArrayList<? extends Parcelable>) mCondicaoPagamentoList);
        extra.putParcelable("extra_condicao_selecionada", mCondicaoPagamentoSelecionada);
        // Code 1000 is the one onAcvitvityResult reads back under "result_condicao".
        mView.requestForAction(PrazosActivity.class, 1000, extra);
    }

    public void requestSearchFormaPagamento() {
        if (mFormaPagamentoList == null || mFormaPagamentoList.isEmpty()) {
            mView.showToast(R.string.fc_nenhuma_forma_disponivel);
            return;
        }
        Bundle extra = new Bundle();
        extra.putParcelableArrayList("extra_formas", (ArrayList<? extends Parcelable>) mFormaPagamentoList);
        extra.putParcelable("extra_forma_selecionada", mFormaPagamentoSelecionada);
        // Code 1002 returns under "result_forma".
        mView.requestForAction(FormasPagamentoActivity.class, 1002, extra);
    }

    public void requestSearchTabelaPrecos() {
        if (mTabelaPrecosList == null || mTabelaPrecosList.isEmpty()) {
            mView.showToast(R.string.fc_nenhuma_tabela_disponivel);
            return;
        }
        Bundle extra = new Bundle();
        extra.putParcelableArrayList("extra_tabelas", (ArrayList<? extends Parcelable>) mTabelaPrecosList);
        extra.putParcelable("extra_tabela_selecionada", mTabelaSelecionada);
        // Code 1001 returns under "result_tabela".
        mView.requestForAction(TabelasPrecosActivity.class, 1001, extra);
    }

    /**
     * Restaura um pedido desejado.
     * */
    public void restaurarPedido() {
        // Clearing every selection makes montaTela reseed each one from the order.
        mFormaPagamentoSelecionada = null;
        mCondicaoPagamentoSelecionada = null;
        mTabelaSelecionada = null;
        mFidelidadeSelecionada = null;
        mFreteSelecionado = null;
        montaTela();
    }

    /**
     * Values restored here survive montaTela because it fills only null selections; -1 marks a
     * missing fidelity and becomes null.
     */
    public void restoreInstance(Bundle saved) {
        if (saved != null) {
            mFormaPagamentoSelecionada = saved.getParcelable(SAVE_FORMA);
            mCondicaoPagamentoSelecionada = saved.getParcelable(SAVE_COND);
            mFreteSelecionado = saved.getParcelable(SAVE_FRETE);
            mTabelaSelecionada = saved.getParcelable(SAVE_TABELA);
            mFidelidadeSelecionada = saved.getDouble(SAVE_FIDELIDADE, -1);
            if (mFidelidadeSelecionada == -1) mFidelidadeSelecionada = null;
        }
    }

    /**
     * A partir da fidelidade escalonada retona a fidelidade possivel
     * para o cliente e tabela de preco.
     *
     * @return {@link Double} - Fidelidade possivel.
     *
     * */
    protected double retornaFidelidadePermitida(List<Double> nova, double fidelidade) {
        // A null or empty list returns the input unchanged, as does a value already in the list.
        // Otherwise the client's non-zero percentage is used if listed, or else the closest value
        // within 100 of the input. Example: [90,95,100] with 97 → distances 7, 2 and 3 → 95. If
        // none is within 100, the first element is returned.
        if (nova != null && nova.size() > 0) {
            double retorno = nova.get(0);
            try {
                if (!nova.contains(fidelidade)) {
                    double fidelidadeCliente = mCliente == null ? 0 : mCliente.getDescFidelidade();
                    if (fidelidadeCliente != 0 && nova.contains(fidelidadeCliente)) {
                        return fidelidadeCliente;
                    }
                    double maiorQueCinquenta = 100d;
                    double valor = 0;
                    for (Double fid : nova) {
                        valor = Math.abs(fidelidade - fid);
                        if (valor < maiorQueCinquenta) {
                            maiorQueCinquenta = valor;
                            retorno = fid;
                        }
                    }
                } else {
                    return fidelidade;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return retorno;
        } else {
            return fidelidade;
        }
    }

    /**
     * Recebe uma {@link String} e retorna a letra correspondende ao frete.
     *
     * @return {@link String} - Letra correspondente ao frete.
     *
     * */
    protected String retornaFretePorLetra(String tipo) {
        // Compares the whole string with each TipoFrete value, so multi-character or null input
        // gives "".
        Frete.TipoFrete[] freteListDefault = Frete.TipoFrete.values();
        for (Frete.TipoFrete frete : freteListDefault) {
            if (frete.getValue().equals(tipo)) {
                return frete.getValue();
            }
        }
        return "";
    }

    /**
     * The order goes into PedidoHolder so that init can read it back with getData. putDouble
     * unboxes the fidelity, which must be non-null.
     */
    public Bundle saveInstance() {
        PedidoHolder.save(mPedido);
        Bundle save = new Bundle();
        save.putParcelable(SAVE_FORMA, mFormaPagamentoSelecionada);
        save.putParcelable(SAVE_COND, mCondicaoPagamentoSelecionada);
        save.putParcelable(SAVE_FRETE, mFreteSelecionado);
        save.putParcelable(SAVE_TABELA, mTabelaSelecionada);
        save.putDouble(SAVE_FIDELIDADE, mFidelidadeSelecionada);
        return save;
    }

    /**
     * Has no effect before init has loaded an order.
     */
    public void setIsOrcamento(boolean isOrcamento) {
        if (mPedido != null) {
            mPedido.setOrcamento(isOrcamento);
        }
    }

    /**
     * Valida a nova fidelidade selecionada durante a atualizacao do campo fidelidade.
     * */
    public boolean trocaFidelidade(Double novaFidelidade) {
        // Unchanged values pass. If some item is not a fidelity product for the new value, the
        // change is blocked only when the order type uses a price table, and the error shows the
        // current percentage.
        if (Objects.equals(novaFidelidade, mFidelidadeSelecionada)) {
            return true;
        }
        // valida fidelidade
        if (!isAlteraFidelidade(novaFidelidade)) {
            // produtos nao alteram sua respectiva tabela com a nova fidelidade
            if (mPedido.getTipoPedido().utilizaTabelaPreco()) {
                // exibe menssagem ao usurio com os problemas encontrados
                mView.showErroFidelidadeNaoPermitida(mFidelidadeSelecionada);
                return false;
            }
        }
        return true;
    }

    /**
     * Verificacao realizada quando ocorre a troca da condicao selecionada.
     * */
    protected boolean verificaNovaCondicao(CondicaoPagamento condicaoPagamento, int prazoMaximo, int prazoMedio) {
        // Uses the raw "S" parameter string, unlike isPrazoAberto elsewhere. An invalid open-term
        // condition is rejected first; then a strictly greater average term fails. Example:
        // maximum 60 and average 75 → error formatted with 60 and 75; an average of 60 passes.
        if (Param.getParam().getPrazoAberto().equals("S") && !isCondicaoValida(condicaoPagamento)) {
            mView.showError(R.string.fc_condicao_invalida, R.string.fc_condicao_nao_valida_pedido);
            return false;
        } else if (prazoMedio > prazoMaximo) {
            String titulo = mView.getContext().getString(R.string.fc_field_condicao);
            String mensagem = mView.getContext().getString(R.string.fc_condicao_maxima_excedida, prazoMaximo, prazoMedio);
            mView.showError(titulo, mensagem);
            return false;
        }
        return true;
    }

    /**
     * Verificacao realizada quando a nova fidelidade e atualizada.
     * */
    protected boolean verificaNovaFidelidade(Double fidelidade) {
        // Checks against the table- and client-filtered percentages; when that list is empty,
        // every value is rejected, because the 100.0 default is added only in
        // carregaListasAutocompletes.
        if (!getPercentuaisFidelidadePermitidos().contains(fidelidade)) {
            return false;
        }
        return true;
    }

    /**
     * Verificacao realizada quando a forma e atualizada.
     * */
    protected boolean verificaNovaForma(FormaPagamento formaPagamento) {
        // A null form is rejected. With a condition selected, the condition and table are
        // rechecked against lists built for the new form and cleared if they no longer fit; the
        // table check uses the condition after that clearing. Beyond the null check it returns
        // true.
        if (formaPagamento == null) {
            return false;
        }
        if (mCondicaoPagamentoSelecionada == null) {
            return true;
        }
        CondicaoPagamentoRep condicaoPagamentoRep = CondicaoPagamentoRep.getInstance(mView.getContext());
        List<CondicaoPagamento> condicoesList = condicaoPagamentoRep.getCondicoesPagamentoPedido(mPedido.getTipoPedido(), formaPagamento, mCliente);
        if (!isCondicaoValida(condicoesList, mCondicaoPagamentoSelecionada)) {
            mCondicaoPagamentoSelecionada = null;
        }
        List<TabelaPrecos> listaPrecos = TabelaPrecoRep
                .getInstance(mView.getContext())
                .getTabelasPrecoPermitidas(mEmpresa, mCliente, formaPagamento, mCondicaoPagamentoSelecionada, mFidelidadeSelecionada);
        if (!isTabelaPrecoValida(listaPrecos, mTabelaSelecionada)) {
            mTabelaSelecionada = null;
        }
        return true;
    }

    @Override
    public void attachView(AjustaCabecalhoView v) {
        // Must run before init or any handler, since they all reach the view through mView.
        mView = v;
    }
}
