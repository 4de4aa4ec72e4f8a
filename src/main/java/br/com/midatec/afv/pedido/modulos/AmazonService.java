/*
 * Base for the S3 services: builds an AmazonS3Client, a TransferUtility bound to the application
 * context, and S3ConexaoImagens connections for a CNPJ and image type. getS3Client must run before
 * getTransferUtility, which wraps that client. The endpoint comes from the afv.url.s3 system
 * property, with a local default. Path-style access is always set.
 */
package br.com.midatec.afv.pedido.modulos;

import android.content.Context;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.S3Conexao;
import br.com.midatec.afv.dados.S3ConexaoImagens;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

public abstract class AmazonService {
    private AWSCredentialsProvider createCredentialsProvider() {
        // The S3 stand-in on this machine (setting afv.url.s3) takes the stand-in's fixed credentials.
        if (System.getProperty("afv.url.s3", "http://127.0.0.1:8704").startsWith("http://127.0.0.1:")) return new standin.CognitoStandInCredentialsProvider();
        return new CognitoCachingCredentialsProvider(
                getContext(),
                "us-west-2:00000000-0000-0000-0000-000000000000",    // ID do pool de identidades
                Regions.US_WEST_2);                                     // Região
    }

    protected final S3Conexao getConexaoS3Imagens(final String cnpj, final S3ConexaoImagens.TipoImagem tipoImagem) {
        return new S3ConexaoImagens(cnpj, tipoImagem);
    }

    /**
     * Overridable; both the Cognito provider and the TransferUtility take their context from here.
     */
    protected Context getContext(){
        return GuaApp.getInstance();
    }

    protected final AmazonS3 getS3Client() {
        AmazonS3Client client = new AmazonS3Client(createCredentialsProvider(), Region.getRegion(Regions.US_WEST_2));
        client.setEndpoint(System.getProperty("afv.url.s3", "http://127.0.0.1:8704"));
        // Path-style access keeps every request on the configured host:port, with the bucket name
        // in the URL path instead of the host name.
        client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        return client;
    }

    protected final TransferUtility getTransferUtility(final AmazonS3 s3Client){
        return TransferUtility.builder().s3Client(s3Client).context(getContext()).build();
    }
}
