package ftp.facade;

/**
 * Part of the FTP client facade in stubs/ftp/facade (stand-in for the edtFTPj 2.x client API, which
 * no registry here serves; hands on to commons-net). The server refused a command: the exception
 * carries the server's reply code and text. A session that could not be opened at all has reply
 * code -1 and the I/O error as cause.
 */
public class FtpReplyException extends Exception {

    private final int replyCode;

    public FtpReplyException(String message) {
        this(message, -1);
    }

    public FtpReplyException(String message, int replyCode) {
        super(message);
        this.replyCode = replyCode;
    }

    public FtpReplyException(String message, int replyCode, Throwable cause) {
        super(message, cause);
        this.replyCode = replyCode;
    }

    public int getReplyCode() {
        return replyCode;
    }
}
