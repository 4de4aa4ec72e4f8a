/*
 * Names an Amazon S3 bucket, a path inside it and the canned access permission to apply.
 */
package br.com.midatec.afv.dados;

import com.amazonaws.services.s3.model.CannedAccessControlList;

public interface S3Conexao {
    public String getBucketName();
    public String getPath();
    public CannedAccessControlList getPermission();
}
