package ftp.facade;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.IOException;

/**
 * Part of the FTP client facade in stubs/ftp/facade, a stand-in for the edtFTPj client API that the
 * sync code calls (no registry here serves the version it needs); every command is handed on to
 * Apache commons-net's FTPClient. This is the step-by-step form: {@link #connect()} opens the control
 * connection, then {@link #login} signs in. {@link FtpClient} adds the file commands.
 */
public class FtpConnection {

    protected final FTPClient ftp = new FTPClient();
    protected final FtpSettings settings = new FtpSettings();
    private String remoteHost;
    private int remotePort = 21;

    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public void setConnectMode(FtpConnectMode connectMode) {
        settings.setConnectMode(connectMode);
        applyConnectMode();
    }

    protected void applyConnectMode() {
        if (settings.getConnectMode() == FtpConnectMode.ACTIVE) {
            ftp.enterLocalActiveMode();
        } else {
            ftp.enterLocalPassiveMode();
        }
    }

    /**
     * Opens the control connection and reads the server's greeting. A refused connection throws
     * java.net.ConnectException; a greeting that is no welcome throws the reply.
     */
    public void connect() throws IOException, FtpReplyException {
        ftp.connect(remoteHost, remotePort);
        int reply = ftp.getReplyCode();
        if (!FTPReply.isPositiveCompletion(reply)) {
            FtpReplyException refused = refusal("connect");
            ftp.disconnect();
            throw refused;
        }
        applyConnectMode();
    }

    /** Signs in; a refused login (530) throws {@link FtpException}. */
    public void login(String user, String password) throws IOException, FtpException {
        if (!ftp.login(user, password)) {
            throw refusedFile("login");
        }
        applyConnectMode();
    }

    public boolean isConnected() {
        return ftp.isConnected();
    }

    /**
     * Whether the path names a directory: the server lets us change into it (and we change back).
     */
    public boolean existsDirectory(String directory) throws IOException, FtpException {
        requireConnected();
        String current = ftp.printWorkingDirectory();
        if (!ftp.changeWorkingDirectory(directory)) {
            return false;
        }
        if (current != null) {
            ftp.changeWorkingDirectory(current);
        }
        return true;
    }

    /**
     * Whether the path names a file or a directory on the server.
     */
    public boolean exists(String path) throws IOException, FtpException {
        requireConnected();
        if (ftp.getSize(path) != null) {
            return true;
        }
        String[] names = ftp.listNames(path);
        return (names != null && names.length > 0) || existsDirectory(path);
    }

    /** Closes the connection without signing out. */
    public void disconnect() throws IOException {
        if (ftp.isConnected()) {
            ftp.disconnect();
        }
    }

    protected void requireConnected() throws FtpException {
        if (!ftp.isConnected()) {
            throw new FtpException("FTP not connected", -1);
        }
    }

    /** The server's last (negative) reply to a command, as an exception. */
    protected FtpReplyException refusal(String command) {
        return new FtpReplyException(replyMessage(command), ftp.getReplyCode());
    }

    /** The server's last (negative) reply to the login or to a file transfer, as an exception. */
    protected FtpException refusedFile(String command) {
        return new FtpException(replyMessage(command), ftp.getReplyCode());
    }

    private String replyMessage(String command) {
        String text = ftp.getReplyString();
        return command + ": " + (text == null ? String.valueOf(ftp.getReplyCode()) : text.trim());
    }
}
