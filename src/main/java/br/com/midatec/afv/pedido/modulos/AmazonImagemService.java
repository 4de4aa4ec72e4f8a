/*
 * Uploads an order's company image and product images to S3 through the AWS TransferUtility and
 * reports each file's outcome to a callback. enviaImagens(Pedido) collects local file paths. The
 * two protected entry points choose the S3 connection for company or product images. The private
 * enviaImagens keeps only existing regular files and passes each to uploadImage, which starts the
 * transfer. The S3 client, transfer utility, callback and CNPJ are set once in the constructor and
 * shared by every upload, and results arrive later through the transfer listener as processedImage
 * or failedImage.
 */
package br.com.midatec.afv.pedido.modulos;

import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemPedidoSegregacao;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.S3Conexao;
import br.com.midatec.afv.dados.S3ConexaoImagens;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.LogFile;
import br.com.midatec.util.Utils;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class AmazonImagemService extends AmazonService {

    /**
     * The S3 client is built first because the TransferUtility wraps it; the CNPJ is kept to pick
     * the S3 connection for each image type.
     */
    public AmazonImagemService(final String cnpj, final AmazonImageSenderCallback callback) {
        mCallback = callback;
        mS3 = getS3Client();
        mTransferUtility = getTransferUtility(mS3);
        mCnpj = cnpj;
    }

    private final AmazonS3 mS3;
    private final TransferUtility mTransferUtility;
    private final AmazonImageSenderCallback mCallback;
    private final String mCnpj;

    /**
     * Queues the empresa's company image first, then one product image per item plus one per
     * segregation of that item. The HashSet drops repeated names when items share a product or
     * segregation, so each file is started at most once per call, in no fixed order.
     */
    public void enviaImagens(final Pedido pedido) {
        enviaImagensEmpresa(Utils.retornaImagemEmpresa(pedido.getEmpresa().getCodigo()));
        Set<String> imagens = new HashSet<>();
        for (ItemPedido item : pedido.getItens()) {
            imagens.add(Utils.retornaNomeImagem(item.getCodigoProduto(), 2, true));
            // A null segregation list is skipped, but the item's plain product image is still
            // queued.
            if (item.getSegregacoes() != null) {
                for (ItemPedidoSegregacao segregacao : item.getSegregacoes()) {
                    imagens.add(Utils.retornaNomeImagem(item.getCodigoProduto(), segregacao.getCodigoSegregacao(), 2, true));
                }

            }
        }
        enviaImagensProdutos(imagens.toArray(new String []{}));
    }

    protected void enviaImagensEmpresa(String... caminhos) {
        if (caminhos == null || caminhos.length == 0) {
            return;
        }
        enviaImagens(getConexaoS3Imagens(mCnpj, S3ConexaoImagens.TipoImagem.COMPANY), caminhos);
    }

    protected void enviaImagensProdutos(String... caminhos) {
        if (caminhos == null || caminhos.length == 0) {
            return;
        }
        enviaImagens(getConexaoS3Imagens(mCnpj, S3ConexaoImagens.TipoImagem.PRODUCTS), caminhos);
    }

    /**
     * Outcomes go to mCallback: processedImage when the transfer completes or no upload is needed,
     * and failedImage when the upload call throws or the transfer fails or is cancelled.
     */
    protected final void uploadImage(final S3Conexao conexao, final File fileToUpload) {
        if (shouldUploadImage(conexao, fileToUpload.getName(), fileToUpload.length())) {
            TransferObserver observer = null;
            // Strips a trailing _0-plus-digits suffix, so 123_01.jpg and 123_02.jpg both map to
            // the object key <path>/123.jpg.
            final String imageNameReplaced = fileToUpload.getName().replaceAll("_0\\d+.jpg$",".jpg");
            try {
                observer = mTransferUtility.upload(
                        conexao.getBucketName(),
                        conexao.getPath().concat("/").concat(imageNameReplaced),
                        fileToUpload,
                        conexao.getPermission());
                observer.setTransferListener(new TransferListener() {
                    // Makes sure failedImage fires at most once per transfer, since both onError
                    // and a FAILED or CANCELED state change can arrive for the same upload.
                    private boolean mFalhaReportada = false;

                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        if (state == TransferState.COMPLETED) {
                            mCallback.processedImage(fileToUpload);
                            return;
                        }
                        if (state == TransferState.FAILED || state == TransferState.CANCELED) {
                            if (!mFalhaReportada) {
                                mFalhaReportada = true;
                                mCallback.failedImage(fileToUpload, null);
                            }
                            return;
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                        GeradorLog.InsereLog1(LogFile.DEBUG, "AmazonImagemService#uploadImage", ex);
                        if (!mFalhaReportada) {
                            mFalhaReportada = true;
                            mCallback.failedImage(fileToUpload, ex);
                        }
                    }
                });
            } catch (RuntimeException ex) {
                // If the upload call itself throws, no listener was attached, so the failure is
                // reported here with the exception.
                mCallback.failedImage(fileToUpload, ex);
            }
        } else {
            mCallback.processedImage(fileToUpload);
        }
    }

    /**
     * Null paths and anything that is not an existing regular file are skipped without any
     * callback, so a caller counting callbacks must count only the files that pass this check.
     */
    private void enviaImagens(final S3Conexao conexao, String... caminhos) {
        if (caminhos == null || caminhos.length == 0) {
            return;
        }

        for (final String caminho : caminhos) {
            if (caminho == null) {
                continue;
            }
            final File image = new File(caminho);
            if (image.exists() && image.isFile()) {
                uploadImage(conexao, image);
            }
        }
    }

    private boolean shouldUploadImage(final S3Conexao conexao, final String name, final Long sizeInBytes) {
        boolean shouldUpload = false;

        // Toda imagem é enviada
        shouldUpload = true;

        return shouldUpload;
    }

    public interface AmazonImageSenderCallback{
        void processedImage(final File image);
        void failedImage(final File image, final Exception ex);
    }
}
