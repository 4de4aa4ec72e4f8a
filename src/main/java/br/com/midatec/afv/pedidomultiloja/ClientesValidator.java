/*
 * Decides whether a list of customers can share one multi-store order. The first customer serves
 * as the reference (padrao), and every other customer must pass status checks and match the
 * reference on payment, discount and freight settings. Each failure is caught and collected
 * instead of stopping the run. The result goes to the listener: onSucess when nothing failed,
 * onError with the list otherwise, or onError(null) when no connection has been made. validate
 * reads padrao and hasDescontoProdCliente, which validateToPedidoMultiloja prepares before its
 * loop.
 */
package br.com.midatec.afv.pedidomultiloja;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.bens.rep.InventarioRep;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.parametro.ParametrosRep;
import br.com.midatec.afv.pedido.rep.ProdutoFreteRep;
import br.com.midatec.afv.persistence.ClienteProdutoDescontoRep;
import br.com.midatec.afv.persistence.TituloRep;
import br.com.midatec.util.Dlog;
import br.com.midatec.util.GuaDialog;

import java.util.ArrayList;
import java.util.List;

public class ClientesValidator {

    /**
     * Receives the single outcome of each validateToPedidoMultiloja call.
     */
    private OnClientesValidatorListener mListener;
    private List<Cliente> mClientes;
    /**
     * Reference customer for all comparisons. It starts as the first list entry and may move
     * forward during the loop.
     */
    private Cliente padrao;
    /**
     * Read once per validation run, so validate queries per-customer discounts only when some
     * discount exists at all.
     */
    private boolean hasDescontoProdCliente;

    public interface OnClientesValidatorListener {
        void onSucess();
        void onError(List<ClienteInvalido> clientesErro);
    }

    public ClientesValidator(OnClientesValidatorListener listener, List<Cliente> clientes) {
        this.mListener = listener;
        this.mClientes = clientes;
        // The list must not be empty; get(0) throws IndexOutOfBoundsException otherwise.
        this.padrao = mClientes.get(0);
    }

    public void validateToPedidoMultiloja() {
        // Without a prior connection the user sees a dialog, and onError gets null rather than a
        // list, so callers can tell this case apart from customer failures.
        if (!ParametrosRep.getInstance(GuaApp.getInstance()).isRealizouConexao()) {
            GuaDialog.mostraMensagem(GuaApp.getInstance(), R.string.texto_atencao, R.string.nao_e_possivel_realizar_essa_acao_sem_uma_conexao);

            if (mListener != null) {
                mListener.onError(null);
            }
            return;
        }
        List<ClienteInvalido> listClientes = new ArrayList<>();

        Dlog.log("========== validateToPedidoMultiloja() chamado ==========");
        Dlog.log("Total de clientes na lista: " + mClientes.size());
        for (int i = 0; i < mClientes.size(); i++) {
            Cliente c = mClientes.get(i);
            Dlog.log("  cliente[" + i + "]: codigo=" + c.getCodigoCliente() + " nome=" + c.getNomeFantasia() + " razao=" + c.getRazaoSocial());
        }
        Dlog.log("Cliente padrao (primeiro): codigo=" + padrao.getCodigoCliente() + " nome=" + padrao.getNomeFantasia());

        // Must be set before the loop below, because validate reads it.
        hasDescontoProdCliente = ClienteProdutoDescontoRep.getInstance().hasDescontos();

        // The first customer is the reference and is not compared with itself;
        // validateFirstCliente runs no checks.
        try {
            validateFirstCliente(mClientes.get(0));
        } catch (Exception e) {
            ClienteInvalido invalido = null;
            // A NullPointerException is reported as incomplete customer data. Any other exception
            // uses its message, or a generic text when the message is null.
            if (e instanceof NullPointerException) {
                invalido = new ClienteInvalido(mClientes.get(0), "Dados do cliente incompletos");
            } else {
                invalido = new ClienteInvalido(mClientes.get(0),
                        e.getMessage() != null ? e.getMessage() : "Erro de validação");
            }
            listClientes.add(invalido);
        }

        // Starts at index 1 because index 0 is the reference.
        for (int i = 1; i < mClientes.size(); i++) {
            final Cliente cliente = mClientes.get(i);
            try {
                validate(cliente);
            } catch (Exception e) {
                // When the failing customer equals the current reference (by Cliente.equals) and
                // is not last, the reference moves to the next entry. Example: with three
                // customers, if index 1 fails and equals padrao, padrao becomes index 2 before
                // index 2 is validated.
                if (padrao.equals(cliente) && i < mClientes.size() - 1) {
                    padrao = mClientes.get(i + 1);
                }
                ClienteInvalido clienteInvalido;
                if (e instanceof NullPointerException) {
                    clienteInvalido = new ClienteInvalido(cliente, "Dados do cliente incompletos");
                } else {
                    clienteInvalido = new ClienteInvalido(cliente,
                            e.getMessage() != null ? e.getMessage() : "Erro de validação");
                }
                listClientes.add(clienteInvalido);
            }
        }
        // An empty list means every customer passed.
        if (listClientes.isEmpty()) {
            mListener.onSucess();
        } else {
            mListener.onError(listClientes);
        }
    }

    private void validateFirstCliente(Cliente cliente) {
        // Nenhuma validação é feita para o primeiro cliente.
    }

    /**
     * Checks run in a fixed order and the first failing one throws, so a customer gets only one
     * reason. Status checks come first, then comparisons against padrao.
     */
    private void validate(Cliente cliente) throws Exception {
        Dlog.log("=== validate() chamado para cliente=" + cliente.getCodigoCliente() + "/" + cliente.getNomeFantasia() + " === (padrao=" + padrao.getCodigoCliente() + "/" + padrao.getNomeFantasia() + ")");
        if (cliente.isExcluido()) {
            throw new Exception("Cliente não encontrado");
        }
        // A blocked customer passes only when the parameter allows typing orders for blocked
        // customers.
        if (cliente.isBloqueado() && !Param.getParam().isDigitaClienteBloqueado()) {
            throw new Exception("Cliente bloqueado");
        }
        if (Param.getParam().isInventario() && !InventarioRep.getInstance().temIventarioHoje(cliente)) {
            throw new Exception("Não tem inventário");
        }
        if (TituloRep.getInstance(GuaApp.getInstance()).isClienteInadimplente(cliente.getCodigoCliente(), Param.getParam().getDiasCarencia())) {
            // An overdue customer fails when isPermiteDigitaComTituloVencido is true or
            // isDigitaComTituloVencido is false. It passes only when the first is false and the
            // second is true.
            if (Param.getParam().isPermiteDigitaComTituloVencido() || !Param.getParam().isDigitaComTituloVencido()) {
                throw new Exception("Possui título(s) vencido(s)");
            }
        }

        if (Param.getParam().isValidaSIVISA() && cliente.isSivisaVencido()) {
            throw new Exception("Possui registro SIVISA vencido");
        }
        // When any contract discounts exist, a customer that has its own discount fails.
        if (hasDescontoProdCliente && ClienteProdutoDescontoRep.getInstance().hasDesconto(cliente.getCodigoCliente())) {
            throw new Exception("Descontos de contrato divergentes");
        }

        List<String> clienteFpg = cliente.formasPgtoToList();
        List<String> padraoFpg = padrao.formasPgtoToList();
        // Order is ignored. Example: [A,B] against [B,A] passes, while [A] against [A,B] fails on
        // size.
        if (clienteFpg.size() != padraoFpg.size() || !clienteFpg.containsAll(padraoFpg)) {
            throw new Exception("Formas de pagamentos divergentes");
        }

        List<String> clienteCondPgto = cliente.condicoesToList();
        List<String> padraoCondPgto = padrao.condicoesToList();
        if (clienteCondPgto.size() != padraoCondPgto.size() || !clienteCondPgto.containsAll(padraoCondPgto)) {
            throw new Exception("Condições de pagamentos divergentes");
        }

        List<String> clienteTpg = cliente.tiposPedidosToList();
        List<String> padraoTpg = padrao.tiposPedidosToList();
        if (clienteTpg.size() != padraoTpg.size() || !clienteTpg.containsAll(padraoTpg)) {
            throw new Exception("Tipos de pedidos divergentes");
        }

        if (cliente.getDescFidelidade() != padrao.getDescFidelidade()) {
            throw new Exception("Descontos fidelidade divergentes");
        }

		if (padrao.isObrigarMultploEmb() != cliente.isObrigarMultploEmb()) {
			throw new Exception("Obrigatoriedade de múltiplo divergentes");
		}

        if (padrao.aplicaPercentualTabela() != cliente.aplicaPercentualTabela()) {
            throw new Exception("Aplicação do percentual da tabela divergentes");
        }

        // The percentage is compared only when the reference applies it; the check above already
        // guarantees the customer matches on applying it.
        if (padrao.aplicaPercentualTabela() && padrao.aplicaPercentualTabela() == cliente.aplicaPercentualTabela()) {
            if (padrao.getPercentualTabela() != cliente.getPercentualTabela()) {
                throw new Exception("Percentuais de tabela divergentes");
            }
        }

        String clienteCond = cliente.getCondicaoEntrega();
        String padraoCond = padrao.getCondicaoEntrega();
        Dlog.log("=== ClientesValidator [cliente=" + cliente.getCodigoCliente() + "/" + cliente.getNomeFantasia() + " | padrao=" + padrao.getCodigoCliente() + "/" + padrao.getNomeFantasia() + "] ===");
        Dlog.log("condicaoEntrega -> cliente=" + clienteCond + " | padrao=" + padraoCond);
        // Checking for null first avoids calling equals on null and reports the missing delivery
        // condition instead.
        if (clienteCond == null || padraoCond == null) {
            Dlog.log(">>> ERRO: Cliente sem condição de entrega cadastrada (clienteCond=" + clienteCond + " | padraoCond=" + padraoCond + ")");
            throw new Exception("Cliente sem condição de entrega cadastrada");
        }
        if (!clienteCond.equals(padraoCond)) {
        	Dlog.log(">>> ERRO: Tipos de fretes divergentes (condicaoEntrega) cliente=" + clienteCond + " != padrao=" + padraoCond);
        	throw new Exception("Tipos de fretes divergentes");
		}

		// Any per-product freight for this customer rejects it, whatever the reference has.
		if (ProdutoFreteRep.getInstance().hasFretePorProduto(cliente.getCodigoCliente())) {
			Dlog.log(">>> ERRO: Frete por produto não permitido para cliente=" + cliente.getCodigoCliente());
			throw new Exception("Frete por produto não permitido");
		}

        int clienteFreteTipoCalculo = cliente.getTipoCalculoFrete();
        int padraoFreteTipoCalculo = padrao.getTipoCalculoFrete();
        Dlog.log("tipoCalculoFrete -> cliente=" + clienteFreteTipoCalculo + " | padrao=" + padraoFreteTipoCalculo);
        if (padrao.getTipoCalculoFrete() != cliente.getTipoCalculoFrete()) {
            Dlog.log(">>> ERRO: Tipos de cálculos de frete divergente (cliente=" + clienteFreteTipoCalculo + " | padrao=" + padraoFreteTipoCalculo + ")");
            throw new Exception("Tipos de cálculos de frete divergente");
        }

        // Freight tables are compared only for customers that are not new.
        if (!cliente.isNovo()) {
            final List<Frete> pFreteList = padrao.getFreteList();
            final List<Frete> cFreteList = cliente.getFreteList();
            Dlog.log("freteList.size -> cliente=" + (cFreteList == null ? "null" : cFreteList.size()) + " | padrao=" + (pFreteList == null ? "null" : pFreteList.size()));
            if (pFreteList != null) {
                for (Frete f : pFreteList) {
                    Dlog.log("  padrao frete: tipo=" + f.getTipoFrete() + " empresa=" + f.getEmpresa() + " perc=" + f.getPercentualFrete() + " m3=" + f.getValorMetroCubico());
                }
            }
            if (cFreteList != null) {
                for (Frete f : cFreteList) {
                    Dlog.log("  cliente frete: tipo=" + f.getTipoFrete() + " empresa=" + f.getEmpresa() + " perc=" + f.getPercentualFrete() + " m3=" + f.getValorMetroCubico());
                }
            }
            // A missing freight list on either side fails before the size and contents are
            // compared.
            if (pFreteList == null || cFreteList == null) {
                Dlog.log(">>> ERRO: Cliente sem tabela de frete cadastrada (pFreteList=" + pFreteList + " | cFreteList=" + cFreteList + ")");
                throw new Exception("Cliente sem tabela de frete cadastrada");
            }
            // Both size and containment depend on Frete.equals, which decides when two entries
            // count as the same.
            if (cFreteList.size() != pFreteList.size() || !cFreteList.containsAll(pFreteList)) {
                Dlog.log(">>> ERRO: Tipos de fretes divergentes (freteList mismatch: size cliente=" + cFreteList.size() + " padrao=" + pFreteList.size() + " | containsAll=" + cFreteList.containsAll(pFreteList) + ")");
                throw new Exception("Tipos de fretes divergentes");
            }
            // Each reference freight is looked up in the customer by tipo and empresa. The
            // percentage and the per-m³ value must then match exactly.
            for (Frete f : pFreteList) {
                Frete cFrete = cliente.getFrete(f.getTipoFrete(), f.getEmpresa());
                Dlog.log("  comparando frete: tipo=" + f.getTipoFrete() + " empresa=" + f.getEmpresa() + " -> cFrete=" + (cFrete == null ? "null" : "{tipo=" + cFrete.getTipoFrete() + ",perc=" + cFrete.getPercentualFrete() + ",m3=" + cFrete.getValorMetroCubico() + "}"));
                if (cFrete == null) {
                    Dlog.log(">>> ERRO: Frete inválido (cliente não tem frete para tipo=" + f.getTipoFrete() + " empresa=" + f.getEmpresa() + ")");
                    throw new Exception("Frete inválido");
                }
                if (cFrete.getPercentualFrete() != f.getPercentualFrete()) {
                    Dlog.log(">>> ERRO: Percentual de frete divergente (cliente=" + cFrete.getPercentualFrete() + " | padrao=" + f.getPercentualFrete() + ")");
                    throw new Exception("Percentual de frete divergente");
                }
                if (cFrete.getValorMetroCubico() != f.getValorMetroCubico()) {
                    Dlog.log(">>> ERRO: Valor por m³ divergente (cliente=" + cFrete.getValorMetroCubico() + " | padrao=" + f.getValorMetroCubico() + ")");
                    throw new Exception("Valor por m³ divergente");
                }
            }
        }
    }
}
