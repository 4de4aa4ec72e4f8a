/*
 * Stand-in for the trade-fair web service (not available): a small HTTP server on 127.0.0.1 that
 * answers the order import of BuscaItensRemotoTask. It keeps the fair orders it is given, one JSON
 * file per client in its folder, and answers GET <url><clienteId> with that client's order, or 404
 * when the client has none. Point the parameter "web service feira" (Param.getWebServiceFeira) at
 * getUrl() to use it.
 */
package br.com.midatec.afv.pedido.feira;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class FeiraWebService {

    private static final String PATH = "/feira/";

    private final File mPasta;
    private ServerSocket mServer;

    public FeiraWebService(File pasta) {
        mPasta = pasta;
        mPasta.mkdirs();
    }

    /**
     * Registers the fair order of a client, as the fair desk sends it (JSON with cliente, repres,
     * tabela, feira and item: [{produto, composicao, valor, qtde}]), replacing an earlier one.
     */
    public void salva(String cliente, String pedidoJson) throws IOException {
        try (OutputStream out = new FileOutputStream(arquivo(cliente))) {
            out.write(pedidoJson.getBytes(StandardCharsets.UTF_8));
        }
    }

    public void start() throws IOException {
        mServer = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::atende, "feira-web-service");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() throws IOException {
        if (mServer != null) mServer.close();
    }

    /**
     * Base address the client id is appended to.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getLocalPort() + PATH;
    }

    private File arquivo(String cliente) {
        return new File(mPasta, cliente.replaceAll("[^\\w.-]", "_") + ".json");
    }

    private static String le(File arquivo) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(arquivo), StandardCharsets.UTF_8))) {
            String l;
            while ((l = r.readLine()) != null) sb.append(l).append('\n');
        }
        return sb.toString();
    }

    private void atende() {
        while (!mServer.isClosed()) {
            try (Socket socket = mServer.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String linha = in.readLine();
                String header;
                do {
                    header = in.readLine();
                } while (header != null && !header.isEmpty());

                int status;
                String corpo;
                String[] partes = linha == null ? new String[0] : linha.split(" ");
                if (partes.length < 2 || !"GET".equals(partes[0]) || !partes[1].startsWith(PATH)) {
                    status = 400;
                    corpo = "pedido invalido";
                } else {
                    String cliente = URLDecoder.decode(partes[1].substring(PATH.length()), "UTF-8");
                    File arquivo = arquivo(cliente);
                    if (!cliente.isEmpty() && arquivo.isFile()) {
                        status = 200;
                        corpo = le(arquivo);
                    } else {
                        status = 404;
                        corpo = "cliente sem pedido na feira";
                    }
                }
                byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Erro") + "\r\n"
                        + "Content-Type: application/json; charset=utf-8\r\n"
                        + "Content-Length: " + bytes.length + "\r\n"
                        + "Connection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                if (mServer.isClosed()) return;
            }
        }
    }
}
