package ftp.facade;

/**
 * Part of the FTP client facade in stubs/ftp/facade (stand-in for the edtFTPj 2.x client API, which
 * no registry here serves; hands on to commons-net). Session settings: the connect mode (passive by
 * default), the account sent after login (none) and the range of local ports for active mode (0 and 0:
 * any port).
 */
public class FtpSettings {

    private FtpConnectMode connectMode = FtpConnectMode.PASSIVE;

    public FtpConnectMode getConnectMode() {
        return connectMode;
    }

    public void setConnectMode(FtpConnectMode connectMode) {
        this.connectMode = connectMode;
    }

    public String getAccountDetails() {
        return null;
    }

    public int getActiveLowPort() {
        return 0;
    }

    public int getActiveHighPort() {
        return 0;
    }
}
