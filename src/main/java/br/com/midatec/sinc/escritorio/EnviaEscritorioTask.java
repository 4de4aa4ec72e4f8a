/*
 * Sends unsent orders to the office server in one background pass. It logs in to get a bearer
 * token kept in mAccessToken, asks the server which locally registered company CNPJs are allowed,
 * and then loads the unsent orders of each allowed company. Each order is validated and posted to
 * the pre-integration endpoint, and the parsed response feeds the full integration request. An
 * order is marked as sent after a successful send and also when it fails validation. Results go to
 * the REPMAIS log and to progress(), and an unexpected failure ends the pass with a message stored
 * in error.
 */
package br.com.midatec.sinc.escritorio;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.LogFile;
import br.com.midatec.afv.persistence.EmpresaRep;
import br.com.midatec.afv.persistence.PedidoRep;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnviaEscritorioTask extends BaseEscritorioTask<Void, Void> {

    /**
     * Set by doInBackground from the login response; every later request depends on it, so the
     * login must come first.
     */
    private String mAccessToken;

    /**
     * Sets the flag both on the object and in storage; used after a successful send and also for
     * orders rejected by validation.
     */
    private void atualizaStatusEnviadoPedido(final Pedido pedido){
        pedido.setEnviadoRepmais(true);
        PedidoRep.getInstance().updateStatusPedidoRepmais(pedido);
    }

    private ResultRequest doCheckEmpresas(List<String> cnpjList)
            throws ConnectionNullPointerException, EmpresaSemCNPJException, IOException {
        // Builds "cnpj=A&cnpj=B" from the list and skips blank entries; for ["111", "222"] the
        // query becomes "cnpj=111&cnpj=222".
        StringBuilder cgcBuilder = new StringBuilder();
        for(int i =0;i<cnpjList.size();i++){
            if(cnpjList.get(i).trim().isEmpty())
                continue;

            cgcBuilder.append("cnpj=");
            cgcBuilder.append(cnpjList.get(i));

            if(i < cnpjList.size() -1)
                cgcBuilder.append("&");
        }

        // If every entry was blank nothing was appended, so the call fails with
        // EmpresaSemCNPJException instead of querying the server.
        if(cgcBuilder.toString().isEmpty()){
            GeradorLog.InsereLog(LogFile.REPMAIS, "Nenhuma empresa cadastrada possui CNPJ -- " +
                    "Verifique EMP_CNPJ (GUA_EMPRESAFAT)");
            throw new EmpresaSemCNPJException();
        } else {
            URL url = new URL(getEndPointCheckEmpresas(cgcBuilder.toString()));
            HttpURLConnection urlConnection = get(url, mAccessToken);

            return executeRequest(urlConnection);
        }
    }

    private ResultRequest doLogin() throws ConnectionNullPointerException, IOException {
        URL url = new URL(getEndPointLogin());
        // With a null argument Java picks the String overload of post as the most specific, so
        // login sends an empty body and no token.
        HttpURLConnection urlConnection = post(url, null);

        return executeRequest(urlConnection);
    }

    private ResultRequest doPreRequest(final Pedido pedido) throws ConnectionNullPointerException,
            IOException {
        URL url = new URL(END_POINT_PRE_INTEGRATION_REPMAIS);
        // The pre-request carries the order's client, company, carrier, payment name, order number
        // and product codes.
        HttpURLConnection urlConnection = post(url, new ExternalPedidoPreRequest(pedido),
                mAccessToken);

        return executeRequest(urlConnection);
    }

    private ResultRequest doRequest(final Pedido pedido, final ExternalPedidoPreRequest preRequest)
            throws ConnectionNullPointerException, IOException {
        URL url = new URL(END_POINT_INTEGRATION_REPMAIS);
        // The server's pre-integration answer, parsed into preRequest, is passed to
        // ExternalPedidoRequest.build together with the order before posting.
        HttpURLConnection urlConnection = post(url, new ExternalPedidoRequest(pedido).build(preRequest),
                mAccessToken);

        return executeRequest(urlConnection);
    }

    private List<String> doVerficacaoEmpresasPermitidas(List<String> allCnpNumber, String txt)
            throws JSONException {
        // txt must be a JSON array; entries that cannot be read as strings are skipped silently.
        JSONArray jaaCobertura = new JSONArray(txt);
        String cnpj;
        List<String> empresasPermitidas = new ArrayList<>();

        for(int i = 0; i < jaaCobertura.length(); i++){
            try {
                cnpj = jaaCobertura.getString(i);
                empresasPermitidas.add(cnpj);
            } catch (Exception ignore){}
        }

        // Each local CNPJ missing from the server's list is only reported; the method returns the
        // server's list itself, not its intersection with the local one.
        for(String cnpjCadastrado : allCnpNumber){
            if(!empresasPermitidas.contains(cnpjCadastrado)){
                String msg = getString(R.string.msg_erro_empresa_desabilitada, cnpjCadastrado);
                GeradorLog.InsereLog(LogFile.REPMAIS, msg);
                progress(msg);
            }
        }

        return empresasPermitidas;
    }

    /**
     * Checks run in this order and only the first failure is reported; getItens() is called before
     * any null check, so the item list must not be null.
     */
    private boolean ehPedidoValido(Pedido pedido) {
        if(pedido.getItens().isEmpty()){
            showMsgPedidoSemItens(pedido.getNumeroPedidoERP());
        } else if(pedido.getTipoPedido() == null){
            showMsgErroPedidoSemTipo(pedido.getNumeroPedidoERP());
        } else if(pedido.getCliente() == null){
            showMsgPedidoSemCliente(pedido.getNumeroPedidoERP());
        } else if(pedido.getDataDigitacao() == null || pedido.getDataDigitacao().isEmpty()) {
            showMsgErroPedidoSemDataDigitacao(pedido.getNumeroPedidoERP());
        } else if(pedido.getFormaPagto() == null) {
            showMsgErroSemFormaPgto(pedido.getNumeroPedidoERP());
        } else {
            return true;
        }

        // An invalid order is marked as sent, the same flag set after a successful send, so it
        // ends in the same state as a sent order.
        atualizaStatusEnviadoPedido(pedido);

        return false;
    }

    /**
     * Returns the "message" field of a JSON object body, or null when txt is not such an object or
     * lacks that field.
     */
    private String getMessageByJson(String txt){
        try{
            JSONObject jso = new JSONObject(txt);
            return jso.getString("message");
        } catch (Exception e){
        }

        return null;
    }

    private void showMsgErroAoEnviarPedido(String numeroPedidoERP){
        GeradorLog.InsereLog(LogFile.REPMAIS, getString(R.string.msg_erro_ao_enviar_pedido, numeroPedidoERP));
        progress(getString(R.string.msg_erro_ao_enviar_pedido, numeroPedidoERP));
    }

    private void showMsgErroByJson(String numeroPedidoERP, String msg){
        String jsonMsg = getMessageByJson(msg);
        // Falls back to the raw text when it holds no JSON "message".
        if (jsonMsg == null)
            jsonMsg = msg;
        GeradorLog.InsereLog(LogFile.REPMAIS, getString(R.string.msg_erro_ao_enviar_pedido_erro_repmais,
                numeroPedidoERP, jsonMsg));
        progress(getString(R.string.msg_erro_ao_enviar_pedido_erro_repmais, numeroPedidoERP,
                jsonMsg));
    }

    private void showMsgErroPedidoSemDataDigitacao(String numeroPedidoERP){
        GeradorLog.InsereLog(LogFile.REPMAIS, getString(R.string.msg_sem_data_dig, numeroPedidoERP));
        progress(getString(R.string.msg_sem_data_dig, numeroPedidoERP));
    }

    private void showMsgErroPedidoSemTipo(String numeroPedidoERP){
        GeradorLog.InsereLog(LogFile.REPMAIS, getString(R.string.msg_pedido_sem_tipo, numeroPedidoERP));
        progress(getString(R.string.msg_pedido_sem_tipo, numeroPedidoERP));
    }

    private void showMsgErroSemFormaPgto(String numeroPedidoERP){
        GeradorLog.InsereLog(LogFile.REPMAIS, getString(R.string.msg_sem_forma_pgto, numeroPedidoERP));
        progress(getString(R.string.msg_sem_forma_pgto, numeroPedidoERP));
    }

    private void showMsgPedidoSemCliente(String numeroPedido){
        GeradorLog.InsereLog(LogFile.REPMAIS, getString(R.string.msg_pedido_sem_cliente, numeroPedido));
        progress(getString(R.string.msg_pedido_sem_cliente, numeroPedido));
    }

    private void showMsgPedidoSemItens(String numeroPedido){
        GeradorLog.InsereLog(LogFile.REPMAIS, getString(R.string.msg_pedido_sem_itens, numeroPedido));
        progress(getString(R.string.msg_pedido_sem_itens, numeroPedido));
    }

    @Override
    public Void doInBackground(Void params) {
        try {
            GeradorLog.InsereLog(LogFile.REPMAIS, "Iniciando sincronização com REP+");
            // Login must succeed first; a non-success status logs the code and ends the pass
            // without touching any order.
            ResultRequest resultRequest = doLogin();
            JSONObject jo;
            if(resultRequest.isSuccess){
                jo = new JSONObject(resultRequest.body);
                // A successful body without "accessToken" throws JSONException, which the outer
                // catch turns into the generic error message.
                mAccessToken = jo.getString("accessToken");
            } else {
                GeradorLog.InsereLog(LogFile.REPMAIS, "Falha ao realizar o Signin " +
                        "(StatusCode:"+resultRequest.code+")");
                progress("Erro ao realizar login com o Rep+");

                return null;
            }

            EmpresaRep empresaRep = EmpresaRep.getInstance(getContext());
            Collection<Empresa> empresas = empresaRep.getAll();
            List<String> empresaCnpjList = new ArrayList<String>(Collections2.<Empresa, String>
                    transform(empresas, new Function<Empresa, String>() {
                @Override
                public String apply(Empresa empresa) {
                    // CNPJs are reduced to digits only; a null company maps to an empty string,
                    // which doCheckEmpresas then skips.
                    if (empresa != null)
                        return empresa.getCnpj().replaceAll("[^0-9]", "");
                    else
                        return "";
                }
            }));
            resultRequest = doCheckEmpresas(empresaCnpjList);
            if(!resultRequest.isSuccess){
                GeradorLog.InsereLog(LogFile.REPMAIS, "Falha ao checar as empresas permitidas " +
                        "(StatusCode:"+resultRequest.code+")");
                progress("Erro ao verificar empresas com o Rep+");

                return null;
            }

            List<String> empresasPermitidas = doVerficacaoEmpresasPermitidas(empresaCnpjList,
                    resultRequest.body);
            List<Pedido> pedidoList;
            // Loops over the server's permitted list, so a CNPJ returned by the server but not
            // registered locally is still queried for orders.
            for(String cnpj: empresasPermitidas){
                GeradorLog.InsereLog(LogFile.REPMAIS, "Sincronizando Empresa CNPJ:"+cnpj);
                try {
                    // A failure while loading orders is rethrown and aborts the whole pass through
                    // the outer catch.
                    pedidoList = PedidoRep.getInstance().getPedidosNaoEnviadosRepmais(cnpj);
                }catch (Exception e){
                    throw e;
                }

                if(pedidoList == null || pedidoList.isEmpty()) {
                    GeradorLog.InsereLog(LogFile.REPMAIS, "Sem pedidos para serem sincronizados");
                    progress(getString(R.string.msg_sem_sinc_para_enviar, cnpj));
                    continue;
                }

                GeradorLog.InsereLog(LogFile.REPMAIS, pedidoList.size() + " pedidos para serem sincronizados");

                for(Pedido pedido: pedidoList){
                    GeradorLog.InsereLog(LogFile.REPMAIS, "Iniciando sincronização pedido " +
                            "HPC_NUMPEDIDOSFA = "+pedido.getNumeroPedidoPocket());
                    if(!ehPedidoValido(pedido))
                        continue;
                    GeradorLog.InsereLog(LogFile.REPMAIS, "Pedido validado");

                    try {
                        GeradorLog.InsereLog(LogFile.REPMAIS, "PreRequest");
                        resultRequest = doPreRequest(pedido);
                        // A failed pre-request skips the integration call and reports a generic
                        // send error for this order only.
                        if(resultRequest.isSuccess){
                            ExternalPedidoPreRequest preRequest = gson.fromJson(resultRequest.body,
                                    ExternalPedidoPreRequest.class);
                            GeradorLog.InsereLog(LogFile.REPMAIS, "Request");
                            resultRequest = doRequest(pedido, preRequest);

                            if(!resultRequest.isSuccess) {
                                // Only an HTTP 404 shows the server's own message; any other
                                // failure status gets the generic send error.
                                if (resultRequest.code == HttpURLConnection.HTTP_NOT_FOUND)
                                    showMsgErroByJson(pedido.getNumeroPedidoERP(), resultRequest.body);
                                else
                                    showMsgErroAoEnviarPedido(pedido.getNumeroPedidoERP());
                            } else {
                                atualizaStatusEnviadoPedido(pedido);
                                progress(getString(R.string.msg_sinc_sucesso, pedido.getNumeroPedidoERP()));

                                GeradorLog.InsereLog(LogFile.REPMAIS, getString(R.string.msg_sinc_sucesso, pedido.getNumeroPedidoERP()));
                            }
                        } else {
                            showMsgErroAoEnviarPedido(pedido.getNumeroPedidoERP());
                        }
                    }catch (Exception e){
                        GeradorLog.InsereLog(LogFile.REPMAIS, e.getMessage());

                        // A ConnectionNullPointerException is rethrown and aborts all remaining
                        // orders; other exceptions only report this order, and the loop continues.
                        if(e instanceof ConnectionNullPointerException) {
                            throw new ConnectionNullPointerException();
                        } else if( e instanceof IOException)
                            showMsgErroByJson(pedido.getNumeroPedidoERP(), e.getMessage());
                        else
                            showMsgErroAoEnviarPedido(pedido.getNumeroPedidoERP());
                    }
                }
            }
        } catch (Exception e) {
            logError(getString(R.string.msg_erro_ao_sinc_repmais), e);
            GeradorLog.InsereLog(LogFile.REPMAIS, e.getMessage());

            String errorMsg = "Erro ao sincronizar com Rep+";
            // Picks the user message: connection problems get a fixed text, an IOException uses
            // its JSON "message" when present, and the missing-CNPJ case uses its own text.
            if(e instanceof NullPointerException || e instanceof ConnectionNullPointerException)
                errorMsg = "Não foi possivel estabelecer conexão com o servidor";
            else  if(e instanceof IOException) {
                String msg = getMessageByJson(e.getMessage());
                if (msg != null)
                    errorMsg = msg;
            } else if (e instanceof EmpresaSemCNPJException)
                errorMsg =  e.getMessage();

            // The task reports failure through this field rather than a return value, since
            // doInBackground always returns null.
            error = new Exception(errorMsg);
        }

        return null;
    }

    /**
     * Thrown by doCheckEmpresas when no registered company has a non-blank CNPJ.
     */
    private static class EmpresaSemCNPJException extends Exception {
        public EmpresaSemCNPJException(){
            super("Nenhuma empresa cadastrada possui CNPJ, entre em contato com sua empresa");
        }
    }
}
