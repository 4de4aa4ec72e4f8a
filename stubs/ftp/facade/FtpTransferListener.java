package ftp.facade;

/**
 * Part of the FTP client facade in stubs/ftp/facade (stand-in for the edtFTPj 2.x client API, which
 * no registry here serves; hands on to commons-net). Told of the commands sent, the replies received
 * and the progress of each download and upload of an {@link FtpClient}.
 */
public interface FtpTransferListener {

    void commandSent(String command, String commandArgs);

    void replyReceived(String replyCode, String replyMsg);

    void downloadStarted(String remoteFile, String localFile);

    void downloadCompleted(String remoteFile, String localFile);

    void uploadStarted(String remoteFile, String localFile);

    void uploadCompleted(String remoteFile, String localFile);

    void bytesTransferred(String remoteFile, String localFile, long bytesTransferred);
}
