package ftp.facade;

/**
 * Part of the FTP client facade in stubs/ftp/facade (stand-in for the edtFTPj 2.x client API, which
 * no registry here serves; hands on to commons-net). The server refused the login, or refused to
 * send or store a file (its reply code tells why, e.g. 530 not logged in, 550 no such file or no
 * permission); also thrown when a file command is tried with no open session.
 */
public class FtpException extends FtpReplyException {

    public FtpException(String message, int replyCode) {
        super(message, replyCode);
    }
}
