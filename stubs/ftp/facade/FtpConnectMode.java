package ftp.facade;

/**
 * Part of the FTP client facade in stubs/ftp/facade, a stand-in for the edtFTPj 2.x client API that
 * the sync code calls (no registry here serves that version); it hands the work on to Apache
 * commons-net. Who opens the data connections: the server (PASSIVE) or the client (ACTIVE).
 */
public enum FtpConnectMode {
    ACTIVE,
    PASSIVE
}
