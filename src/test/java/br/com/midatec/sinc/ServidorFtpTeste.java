package br.com.midatec.sinc;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Collections;

/**
 * The office FTP server for the tests: Apache FtpServer on 127.0.0.1, one user whose home is a
 * temporary folder holding the download ("Recebimento") and upload ("Envio") folders.
 */
public class ServidorFtpTeste {
    public static final String USUARIO = "rep";
    public static final String SENHA = "senha";
    public static final String PASTA_ENVIO = "Envio";
    public static final String PASTA_RECEBIMENTO = "Recebimento";

    final File home;
    private final FtpServer server;
    private final ListenerFactory listenerFactory = new ListenerFactory();
    private final FtpServerFactory serverFactory = new FtpServerFactory();

    public ServidorFtpTeste(File home) throws Exception {
        this.home = home;
        new File(home, PASTA_ENVIO).mkdirs();
        new File(home, PASTA_RECEBIMENTO).mkdirs();
        listenerFactory.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port, so servers built one after another never clash.
        // porta() reads the port actually bound.
        listenerFactory.setPort(0);
        serverFactory.addListener("default", listenerFactory.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(USUARIO);
        user.setPassword(SENHA);
        user.setHomeDirectory(home.getAbsolutePath());
        // Without WritePermission the user could only read, and uploads into Envio would be
        // rejected.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        users.save(user);
        serverFactory.setUserManager(users);
        server = serverFactory.createServer();
        server.start();
    }

    public int porta() {
        // Reads the port from the listener registered as "default". The chosen port is only known
        // once the constructor has started the server.
        return serverFactory.getListener("default").getPort();
    }

    public File envio() {
        return new File(home, PASTA_ENVIO);
    }

    public File recebimento() {
        return new File(home, PASTA_RECEBIMENTO);
    }

    public void para() {
        server.stop();
    }
}
