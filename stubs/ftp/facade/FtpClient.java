package ftp.facade;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.io.CopyStreamAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Part of the FTP client facade in stubs/ftp/facade, a stand-in for the edtFTPj 2.x FileTransferClient
 * API that the sync code calls (no registry here serves that version); every command is handed on to
 * Apache commons-net's FTPClient, which really transfers the files. Host, port, user and password are
 * set first; {@link #connect()} then opens the session, signs in and sets the connect mode and the
 * transfer type. A {@link FtpTransferListener} hears the commands, replies and transfer progress.
 */
public class FtpClient extends FtpConnection {

    private String userName;
    private String password;
    private FtpTransferType transferType = FtpTransferType.BINARY;
    private FtpTransferListener transferListener;
    private String currentRemote;
    private String currentLocal;

    public FtpClient() {
        ftp.addProtocolCommandListener(new ProtocolCommandListener() {
            @Override
            public void protocolCommandSent(ProtocolCommandEvent event) {
                if (transferListener != null) {
                    transferListener.commandSent(event.getCommand(), event.getMessage());
                }
            }

            @Override
            public void protocolReplyReceived(ProtocolCommandEvent event) {
                if (transferListener != null) {
                    transferListener.replyReceived(String.valueOf(event.getReplyCode()), event.getMessage());
                }
            }
        });
        ftp.setCopyStreamListener(new CopyStreamAdapter() {
            @Override
            public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
                if (transferListener != null) {
                    transferListener.bytesTransferred(currentRemote, currentLocal, totalBytesTransferred);
                }
            }
        });
    }

    public FtpSettings getSettings() {
        return settings;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTransferType(FtpTransferType transferType) {
        this.transferType = transferType;
    }

    public void setTransferListener(FtpTransferListener transferListener) {
        this.transferListener = transferListener;
    }

    /**
     * Opens the session: connects, signs in with the user and password set, and applies the connect
     * mode and the transfer type. Any failure, the connection's too, comes as the reply exception.
     */
    @Override
    public void connect() throws FtpReplyException {
        try {
            super.connect();
            login(userName, password);
            if (transferType == FtpTransferType.BINARY && !ftp.setFileType(FTP.BINARY_FILE_TYPE)) {
                throw refusal("type");
            }
        } catch (IOException e) {
            try {
                disconnect();
            } catch (IOException ignored) {
                // the connection is gone already
            }
            throw new FtpReplyException("connect " + getRemoteHost() + ": " + e, -1, e);
        }
    }

    public void changeDirectory(String directory) throws IOException, FtpReplyException {
        requireConnected();
        if (!ftp.changeWorkingDirectory(directory)) {
            throw refusal("cwd " + directory);
        }
    }

    public String getRemoteDirectory() throws IOException, FtpReplyException {
        requireConnected();
        return ftp.printWorkingDirectory();
    }

    /** Names of the files in the current directory (empty when it has none). */
    public String[] listNames() throws IOException, FtpReplyException {
        requireConnected();
        String[] names = ftp.listNames();
        return names == null ? new String[0] : names;
    }

    /** Names in the given directory, or null when there is no such directory (or it cannot be listed). */
    public String[] listDirectory(String directory) throws IOException, FtpReplyException {
        if (!existsDirectory(directory)) {
            return null;
        }
        return ftp.listNames(directory);
    }

    public long getSize(String remoteFile) throws IOException, FtpReplyException {
        requireConnected();
        String size = ftp.getSize(remoteFile);
        if (size == null) {
            throw refusal("size " + remoteFile);
        }
        return Long.parseLong(size.trim());
    }

    /** Downloads the remote file into the local path; a failed download leaves no local file. */
    public void download(String localPath, String remoteFile) throws IOException, FtpException {
        requireConnected();
        File local = new File(localPath);
        startTransfer(remoteFile, localPath);
        if (transferListener != null) {
            transferListener.downloadStarted(remoteFile, localPath);
        }
        boolean ok;
        try (OutputStream out = new FileOutputStream(local)) {
            ok = ftp.retrieveFile(remoteFile, out);
        }
        if (!ok) {
            local.delete();
            throw refusedFile("retr " + remoteFile);
        }
        if (transferListener != null) {
            transferListener.downloadCompleted(remoteFile, localPath);
        }
    }

    /** Downloads the remote file into memory. */
    public byte[] download(String remoteFile) throws IOException, FtpException {
        requireConnected();
        startTransfer(remoteFile, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ftp.retrieveFile(remoteFile, out)) {
            throw refusedFile("retr " + remoteFile);
        }
        return out.toByteArray();
    }

    public void upload(String localPath, String remoteFile) throws IOException, FtpException {
        requireConnected();
        startTransfer(remoteFile, localPath);
        if (transferListener != null) {
            transferListener.uploadStarted(remoteFile, localPath);
        }
        boolean ok;
        try (InputStream in = new FileInputStream(localPath)) {
            ok = ftp.storeFile(remoteFile, in);
        }
        if (!ok) {
            throw refusedFile("stor " + remoteFile);
        }
        if (transferListener != null) {
            transferListener.uploadCompleted(remoteFile, localPath);
        }
    }

    public void delete(String remoteFile) throws IOException, FtpReplyException {
        requireConnected();
        if (!ftp.deleteFile(remoteFile)) {
            throw refusal("dele " + remoteFile);
        }
    }

    public void rename(String from, String to) throws IOException, FtpReplyException {
        requireConnected();
        if (!ftp.rename(from, to)) {
            throw refusal("rename " + from);
        }
    }

    /** Signs out and closes the connection. */
    public void quit() throws IOException, FtpReplyException {
        if (!ftp.isConnected()) {
            return;
        }
        try {
            ftp.logout();
        } finally {
            disconnect();
        }
    }

    private void startTransfer(String remoteFile, String localPath) {
        currentRemote = remoteFile;
        currentLocal = localPath;
    }
}
