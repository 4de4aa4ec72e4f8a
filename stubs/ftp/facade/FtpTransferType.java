package ftp.facade;

/**
 * Part of the FTP client facade in stubs/ftp/facade (stand-in for the edtFTPj 2.x client API, which
 * no registry here serves; hands on to commons-net). How files are transferred: BINARY, byte for
 * byte.
 */
public enum FtpTransferType {
    BINARY
}
