package ftp.facade;

/**
 * Part of the FTP client facade in stubs/ftp/facade (stand-in for the edtFTPj 2.x client API, which
 * no registry here serves; hands on to commons-net). A permanent refusal (reply 5xx), e.g. 530 for a
 * refused login or 550 for a missing file or a missing permission; retrying the same command will
 * not help.
 */
public class FtpException extends FtpReplyException {

    public FtpException(String message, int replyCode) {
        super(message, replyCode);
    }
}
