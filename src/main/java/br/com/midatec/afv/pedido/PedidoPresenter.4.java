package br.com.midatec.afv.pedido;

import android.util.Log;
import br.com.midatec.afv.dados.CamposAdicionais;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.DadosAdicionais;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Observacao;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Promocao;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.dados.SaldoVerbaBonificacao;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.CamposAdicionaisRep;
import br.com.midatec.afv.persistence.DadosAdicionaisRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.Presenter;
import br.com.midatec.util.StringUtils;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

public class PedidoPresenter extends BasePedidoPresenter implements Presenter<PedidoView> {

    private PedidoView mView;
    Pedido mPedido;
    private SaldoVerba mSaldoRepresentante;

    private SaldoVerbaBonificacao mSaldoVerbaBonificada;
    double mLimiteAtual;
    private Stack<Aviso> mAvisos;
    private Stack<Senha> mSenhasSolicitadas;

    private enum Senha {
        SENHA_MARGEM,
        SENHA_LIMITE_CRED_BONIF,
        SENHA_LIMITE_CRED
    }

    private enum Aviso {
        AVISO_LIMITE_CRED,
        AVISO_LIMITE_CRED_BONIF,
        SOLICITA_DOCUMENTO_CRED,
        SOLICITA_DOCUMENTO_CRED_BONIF
    }

    /**
     * This creates the order only on the first call. A client-side pre-registration, or the
     * parameter to start as a quote, turns the order into a quote.
     */
    private void novoPedido(Cliente cliente) {
        if (mPedido == null) {
            mPedido = new Pedido();
            mPedido.setCliente(cliente);

            if (cliente.isPreCliente() || Param.getParam().isIniciaComoOrcamento()) {
                mPedido.setOrcamento(true);
            }
        }

        // When duplicating, the order is moved to the selected client if it is a different
        // instance.
        if (getView().getIsDuplicacao() && mPedido.getCliente() != cliente) {
            mPedido.setCliente(cliente);

            if (cliente.isPreCliente() || Param.getParam().isIniciaComoOrcamento()) {
                mPedido.setOrcamento(true);
            }
        }

        Cliente clienteStatus = cliente;
        if (clienteStatus == null) {
            mView.showToast(R.string.cliente_nao_encontrado);
            return;
        }

        // The incomplete-registration check signals failure by throwing. Its message is shown and
        // order setup stops.
        try {
            clienteStatus.isClienteIncompleto();
        } catch (Exception e) {
            mView.onCadastroClienteIncompleto(R.string.erro, e.getMessage());
            return;
        }

        if(!cliente.isPreCliente()) {

            List<CamposAdicionais> listaDadosPersonalizadosCli = new ArrayList<>(); //LISTA DE CAMPOS PERSONALIZADOS
            listaDadosPersonalizadosCli = CamposAdicionaisRep.getInstance(getContext()).getCamposGuaClientes();

            List<DadosAdicionais> dadosVinculadosCli = new ArrayList<>();
            dadosVinculadosCli = DadosAdicionaisRep.getInstance(getContext()).getAllPorCliente(cliente.getCodigoCliente());

            List<Dados> listaCPCliente = new ArrayList<>();

            if (!listaDadosPersonalizadosCli.isEmpty() && !dadosVinculadosCli.isEmpty()) {

                // DISCRIMINA CAMPO E RESPECTIVO DADO
                String stringVinculada = dadosVinculadosCli.get(0).getCampoConteudo();
                // Stored content has the form "[code:value];[code:value]". For example,
                // "[3:abc];[7:" yields field 3 = "abc" and field 7 = "". A code that is not
                // numeric throws NumberFormatException out of this method.
                String[] split = stringVinculada.split("];");

                for (int i = 0; i < split.length; i++) {
                    String[] split2 = split[i].split(":");
                    Dados dados = new Dados();
                    dados.setCampo(Integer.parseInt(split2[0].replace("[","")));
                    //Verifica se string tem Dado
                    if (split2.length > 1) {
                        dados.setDado(split2[1]);

                    } else {
                        dados.setDado("");
                    }
                    listaCPCliente.add(dados);
                }

                if (!listaCPCliente.isEmpty()) {
                    List<Integer> cod_CamposPreenchidosCli = new ArrayList<>();
                    // "S" selects the mandatory fields.
                    List<CamposAdicionais> dadosPersonalizadosCli_MandatoriosCli = getFilterOutput(listaDadosPersonalizadosCli,"S");

                    for (CamposAdicionais dados : dadosPersonalizadosCli_MandatoriosCli) {
                        cod_CamposPreenchidosCli.add(dados.getCodigoCampo());
                    }
                    List<Integer> cod_CamposExistentesCli = new ArrayList<>();
                    for (Dados dados : listaCPCliente) {
                        cod_CamposExistentesCli.add(dados.getCampo());
                    }

                    List<Integer> listaIntersect = new ArrayList<Integer>();

                    int tamlistaDadosPersonalizadosCli = cod_CamposPreenchidosCli.size();
                    int tamlistaDadosVinculadosCli = cod_CamposExistentesCli.size();
                    for (int i = 0; i < tamlistaDadosPersonalizadosCli; i++) {
                        for (int j = 0; j < tamlistaDadosVinculadosCli; j++) {
                            if (cod_CamposPreenchidosCli.get(i).equals(cod_CamposExistentesCli.get(j))) {
                                listaIntersect.add(cod_CamposExistentesCli.get(j));
                            }
                        }
                    }

                    // The warning fires only when some of the mandatory codes are present but not
                    // all. If none are present, nothing is shown here. The warning does not stop
                    // the flow.
                    if (!listaIntersect.isEmpty() && cod_CamposPreenchidosCli.size() > listaIntersect.size()) {
                        if (Param.getParam().isAlteraCliente()) {
                            mView.onCadastroClienteIncompleto(R.string.erro, "Campos Personalizados obrigatórios incompletos.");
                        }
                    }
                }
            } else {
                // There are either no stored values for this client or no custom fields. In that
                // case, any mandatory field counts as missing.
                if (!listaDadosPersonalizadosCli.isEmpty()) {
                    List<Integer> cod_CamposPreenchidosCli = new ArrayList<>();

                    List<CamposAdicionais> dadosPersonalizadosCli_MandatoriosCli = getFilterOutput(listaDadosPersonalizadosCli,"S");

                    for (CamposAdicionais dados : dadosPersonalizadosCli_MandatoriosCli) {
                        cod_CamposPreenchidosCli.add(dados.getCodigoCampo());
                    }

                    if (!cod_CamposPreenchidosCli.isEmpty()) {
                        if (Param.getParam().isAlteraCliente()) {
                            mView.onCadastroClienteIncompleto(R.string.erro, "Campos Personalizados obrigatórios incompletos.");
                        }
                    }
                }
            }
        }

        // A restored draft replaces mPedido entirely, which discards the order built above.
        if (mView.isVerificaRascunho()) {
//      restaura pedido a partir do rascunho

            try {
                mPedido = Rascunho.getRascunho(cliente.getCodigoCliente());
                if(mPedido.hasItens())
                handleViews(2, mPedido.getTabelaPreco());

                mPedido.setFatorFinanceiroSalvo(-1);

            } catch (Exception e) {
                e.printStackTrace();
                mView.showToast(R.string.rascunho_corrompido);
                Rascunho.removeRascunho(cliente.getCodigoCliente());

                mPedido = new Pedido();
                mPedido.setCliente(cliente);
                if (cliente.isPreCliente() || Param.getParam().isIniciaComoOrcamento()) {
                    mPedido.setOrcamento(true);
                }

                getPedidoPadrao(mPedido.getCliente(), null);
            }

        } else if (!mView.getIsDuplicacao()) {

            getPedidoPadrao(mPedido.getCliente(), null);
        }

        mView.setFator(toDecimal(mPedido.getFatorCab()));
        // A configured initial factor overrides the header factor only for orders not restored
        // from a draft.
        if (!mView.isVerificaRascunho() && Param.getParam().hasFatorInicial()) {
            mView.setFator(toDecimal(Param.getParam().getFatorInicial()));
        }


        inicializaPedido();
    }




    /**
     * The entry date is set to today and the order is marked as not sent.
     */
    private void preenchePedido() {
        mPedido.setDataDigitacao(DataUtil.getHoje());
        mPedido.setEnviado("N");


        List<Observacao> observacoes = mView.provideObservacoes();
        // A null list from the view is treated as having no observations.
        if (observacoes == null) observacoes = new ArrayList<>();
        for (Observacao o : observacoes) {
            // Each observation is tagged with the order's ERP number before being stored as a new
            // list.
            o.setCodigoPedido(mPedido.getNumeroPedidoERP());
        }
        mPedido.setObservacoes(new ArrayList<>(observacoes));
    }

    private void requisitaSenhaCred() {
        if (mPedido != null && mPedido.getCliente() != null)
            GuaDialog.mostraMensagemSenhaLimiteCred(getContext(), mPedido.getNumeroPedidoERP(), mPedido.getCliente().getCodigoCliente(), getDefaultOnPassListener());
    }

    private void requisitaSenhaMargem() {
        GuaDialog.mostraMensageSenhaMargem(getContext(), getDefaultOnPassListener());
    }

    private void resetPromocao() {
        Log.i("PedidoService","Reset promoções");
        mPedido.setPedidosBonificacao(new ArrayList<>());
        
        for (ItemPedido item : mPedido.getItens()) {

            if (item.getPercentualPromocao() > 0) {
                // This undoes the promotion discount by dividing by (1 - p/100). For example, a
                // sale value of 90 with 10% gives 90 / 0.9 = 100. The percentage is zeroed only
                // after both divisions, because they read it.
                item.setValorVenda(MathUtil.Arre(item.getValorVenda() / (1 - item.getPercentualPromocao() / 100),mNumeroCasasDecimais));
                item.setValorOriginal(MathUtil.Arre(item.getValorOriginal() / (1 - item.getPercentualPromocao() / 100),mNumeroCasasDecimais));
                item.setPercentualPromocao(0);
                item.setFatorPromocao(new double[0]);

                // Saved pre-promotion values take precedence over the computed ones, but only when
                // both are non-zero.
                if(item.getValorOriginalSemPromocao() != 0 && item.getValorVendaSemPromocao() != 0){
                    item.setValorVenda(item.getValorVendaSemPromocao());
                    item.setValorOriginal(item.getValorOriginalSemPromocao());
                }
            }

        }
    }

    private void resetVerba() {

        // This returns the budget consumed by the saved copy of this order to the balances. If
        // neither balance is loaded, or the order was never saved, nothing changes.
        if (mPedido == null || (mSaldoRepresentante == null && mSaldoVerbaBonificada == null))
            return;

        Pedido pedidoBase = PedidoRep.getInstance().getPedido(
                mPedido.getNumeroPedidoERP(),
                mPedido.getTipoPedido().getCodigo(),
                mPedido.getEmpresa().getCodigo());

        if (pedidoBase != null) {
            if (mSaldoRepresentante != null)
                mSaldoRepresentante.creditaSaldo(pedidoBase.getVerbaUtilizada());

            if (mSaldoVerbaBonificada != null)
                mSaldoVerbaBonificada.atualizaSaldo(-pedidoBase.getVerbaBonificada());
        }
    }

    private void restoreCabecalhoPedido() {
        String fator = toDecimal(mPedido.getFatorCab());
        mView.setFator(fator);

        if (!StringUtils.isNullOrEmpty(mPedido.getFrete())) {
            // "F" and "S" map to their own freight types. Any other non-empty code is treated as
            // C.
            switch (mPedido.getFrete()) {
                case "F":
                    mView.setFrete(Frete.TipoFrete.F);
                    onSelectFrete(Frete.TipoFrete.F);
                    break;
                case "S":
                    mView.setFrete(Frete.TipoFrete.S);
                    onSelectFrete(Frete.TipoFrete.S);
                    break;
                default:
                    mView.setFrete(Frete.TipoFrete.C);
                    onSelectFrete(Frete.TipoFrete.C);
                    break;
            }
            // The selected freight is rebuilt from the order's stored freight fields, with payer
            // and calculation type passed as strings.
            mFreteSelecionado = new Frete(mPedido.getFrete(), mPedido.getPercentualFrete(), mPedido.getVrMetroCubicoFrete(), Integer.toString(mPedido.getPagadorFrete()), Integer.toString(mPedido.getTipoCalculoFrete()), mPedido.getTipoBaseFrete());
        }
        inicializaPedido();
    }

    /**
     * This shows the pending notices one per dialog, last pushed first. Each dialog's callback
     * re-enters this method, and once the stack is empty the order is finalized. A null stack does
     * nothing.
     */
    private void showAvisos() {
        mView.hideLoad();
        if (mAvisos != null) {
            if (mAvisos.empty()) {
                finaliza();
            }
            else {
                Aviso aviso = mAvisos.pop();
                switch (aviso) {
                    case AVISO_LIMITE_CRED:
                    case AVISO_LIMITE_CRED_BONIF:
                    case SOLICITA_DOCUMENTO_CRED:
                    case SOLICITA_DOCUMENTO_CRED_BONIF:
                        showAvisosLimiteCred(aviso);
                        break;
                }
            }
        }
    }

    private void showAvisosLimiteCred(Aviso aviso) {
        mView.showAviso(getMessageByAviso(aviso), (dialogInterface, i) -> showAvisos(),
                FormatUtil.toDecimalCifrao(mLimiteAtual),
                FormatUtil.toDecimalCifrao(mPedido.getValorPedido()));
    }

    /**
     * Passwords are requested one at a time, last pushed first. When none remain, the flow moves
     * on to the notices.
     */
    private void solicitaSenhas() {
        mView.hideLoad();

        if (mSenhasSolicitadas != null) {
            if (mSenhasSolicitadas.empty()) {
                showAvisos();
            }
            else {
                Senha senha = mSenhasSolicitadas.pop();
                switch (senha) {
                    case SENHA_MARGEM:
                        requisitaSenhaMargem();
                        break;
                    case SENHA_LIMITE_CRED:
                    case SENHA_LIMITE_CRED_BONIF:
                        requisitaSenhaCred();
                        break;
                }
            }
        }
    }

    private void updateSequenciaItens() {
        int sequenciaItens = 0;
        for (ItemPedido item : mPedido.getItens()) {
            // Numbering restarts at 1 in the current item order.
            item.setSequenciaDigitacao(++sequenciaItens);
        }
    }

    private void verificaPromocoesValidas() {
        // The loop iterates over a copy so that removing from the order's own list inside the loop
        // is allowed.
        HashSet<Promocao> promocoesAtivas = new HashSet<>(mPedido.getPromocoesAtivas());

        if (!promocoesAtivas.isEmpty()) {
            StringBuilder promocoesRemovidas = new StringBuilder();
            for (Promocao promocao : promocoesAtivas) {
                // Without a payment condition, every active promotion is removed.
                if (mPedido.getCondicaoPagto() == null || !promocao.isValidaPorPrazo(mPedido.getCondicaoPagto().getPrazoMedio())) {
                    mPedido.getPromocoesAtivas().remove(promocao);

                    promocoesRemovidas.append("\n -");
                    promocoesRemovidas.append(promocao.getDescricao());
                }
            }

            if (promocoesRemovidas.length() > 0) {
                promocoesRemovidas.insert(0, "Promoções removidas:");
                mView.showToast(promocoesRemovidas.toString());
            }
        }
    }

    /**
     * An exclusive order table requires every item to have an exclusive table. An item with an
     * exclusive table must match the order's table code. An empty list is valid.
     */
    private boolean verificaTabelaPrecoItens(List<ItemPedido> itens) {
        String codigoTabelaPedido = getPedido().getTabelaPreco().getCodigo();
        boolean isTabelaExclusiva = getPedido().getTabelaPreco().isExclusiva();
        boolean tabelaPrecoValida = true;

        for (ItemPedido item : itens) {
            if (isTabelaExclusiva && !item.getTabela().isExclusiva()) {
                tabelaPrecoValida = false;
                break;
            }

            if (item.getTabela().isExclusiva() && item.getTabela().getCodigo() != null && !item.getTabela().getCodigo().equals(codigoTabelaPedido)) {
                tabelaPrecoValida = false;
                break;
            }
        }

        return tabelaPrecoValida;
    }

    public void atualizaDataPrevistaEntrega() {
        if(mPedido.getDataPrevistaEntrega() != null) {
            mView.setDataPrevistaEntrega(mPedido.getDataPrevistaEntrega());
        }
    }

    /**
     * This holds one custom-field code and its value parsed from a client's stored content. An
     * empty value means the code is present without data.
     */
    private class Dados {
        private Integer campo;
        private String  dado;

        public int getCampo() { return campo; }

        public String getDado() { return dado; }

        public void setCampo(int campo) {
            this.campo = campo;
        }

        public void setDado(String dado) {
            this.dado = dado;
        }
    }

}
