package br.com.midatec.afv.pedido.modulos;

import android.content.Context;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.S3Conexao;
import br.com.midatec.afv.dados.S3ConexaoImagens;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;

/**
 * Builds S3 access through Cognito credentials; the identity pool and the S3 client both use the
 * US_WEST_2 region.
 */
public abstract class AmazonService {
    private CognitoCredentialsProvider createCredentialsProvider() {
        return new CognitoCachingCredentialsProvider(
                getContext(),
                "us-west-2:00000000-0000-0000-0000-000000000000",    // ID do pool de identidades
                Regions.US_WEST_2);                                     // Região
    }

    protected final S3Conexao getConexaoS3Imagens(final String cnpj, final S3ConexaoImagens.TipoImagem tipoImagem) {
        return new S3ConexaoImagens(cnpj, tipoImagem);
    }

    /**
     * Overridable so subclasses can supply a different context for credentials and transfers.
     */
    protected Context getContext(){
        return GuaApp.getInstance();
    }

    /**
     * Each call creates a new client with its own credentials provider.
     */
    protected final AmazonS3 getS3Client() {
        return new AmazonS3Client(createCredentialsProvider(), Region.getRegion(Regions.US_WEST_2));
    }

    protected final TransferUtility getTransferUtility(final AmazonS3 s3Client){
        return TransferUtility.builder().s3Client(s3Client).context(getContext()).build();
    }
}
