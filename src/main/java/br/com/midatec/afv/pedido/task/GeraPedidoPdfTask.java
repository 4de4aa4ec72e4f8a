/*
 * Builds a PDF of a stored order in the background and then either returns the file path or opens
 * a share sheet with the PDF and, optionally, product images attached. The fragment keeps the
 * order and its options in its arguments, and onCreate starts the inner AsyncTask at once. That
 * task reloads the order and its items from the repositories, picks one of three PDF layouts,
 * writes the file and reports to mListener through onBegin, then onSuccess or onError, and finally
 * calls terminate. A null result is reported as an error carrying whatever mError holds. The share
 * request is kept in pendingShare so that a later permission result can be passed back to
 * ShareSheetHelper with the same data.
 */
package br.com.midatec.afv.pedido.task;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pdf.PDFEMailOrdered;
import br.com.midatec.afv.pdf.PDFEMailOrderedAndroid;
import br.com.midatec.afv.pdf.PDFEMailOrderedErp;
import br.com.midatec.afv.pdf.PDFEMailOrderedLandscape;
import br.com.midatec.afv.pedido.exeptions.PedidoException;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.FileUtil;
import br.com.midatec.util.ShareSheetHelper;
import br.com.midatec.util.Utils;

import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class GeraPedidoPdfTask extends TaskFragment {

    /**
     * Passed with every listener callback so that a shared listener can tell this task's results
     * apart from others.
     */
    public static final int TASK_ID = 654;
    private static final String ARG_PEDIDO = "arg_pedido";
    private static final String ARG_TIPOPDF = "arg_tipopdf";
    private static final String ARG_ADDIMAGES = "arg_addimages";
    private static final String ARG_FILEPATH = "arg_filepath";
    private static final String ARG_ACTION = "arg_action";

    public enum Action {
        EMAIL,
        DOWNLOAD
    }

    private Task       mTask;
    private ShareSheetHelper.PendingShare pendingShare;

    /**
     * Defaults the action to EMAIL, so callers that omit it get the share-sheet path.
     */
    public static GeraPedidoPdfTask newInstance(Pedido pedido, int tipoPdf, boolean addImages,
                                                String filePath) {
        return newInstance(pedido, tipoPdf, addImages, filePath, Action.EMAIL);
    }

    /**
     * filePath is a directory, and doInBackground appends the file name to it. The order goes in
     * as a Parcelable and the action as a Serializable, all inside the fragment arguments that the
     * background task reads later.
     */
    public static GeraPedidoPdfTask newInstance(Pedido pedido, int tipoPdf, boolean addImages,
                                                String filePath, Action action) {
        GeraPedidoPdfTask fragment = new GeraPedidoPdfTask();

        Bundle args = new Bundle();
        args.putParcelable(ARG_PEDIDO, pedido);
        args.putInt(ARG_TIPOPDF, tipoPdf);
        args.putBoolean(ARG_ADDIMAGES, addImages);
        args.putString(ARG_FILEPATH, filePath);
        args.putSerializable(ARG_ACTION, action);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isRunning() {
        // Only the RUNNING status counts, so a task that is still PENDING or already FINISHED
        // reports false.
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the order's key fields matter here, because doInBackground replaces this instance
        // with a copy read from the repository.
        mTask = new Task((Pedido)getArguments().getParcelable(ARG_PEDIDO));
        mTask.execute();
    }

    private class Task extends AsyncTask<Void, Void, Object> {

        private Pedido mPedido;

        public Task(Pedido pedido) {
            mPedido = pedido;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the listener hears about the task
            // before any work starts.
            mListener.onBegin(TASK_ID);
        }

        @Override
        protected Object doInBackground(Void... params) {
            // Replaces the parcelled order with a fresh copy looked up by ERP number, order-type
            // code and company code. When no row matches, the result is null.
            mPedido = PedidoRep.getInstance().getPedido(mPedido.getNumeroPedidoERP(),
                    mPedido.getTipoPedido().getCodigo(),
                    mPedido.getEmpresa().getCodigo());
            if (mPedido != null)
            mPedido.setItens(ItemPedidoRep.getInstance().getAllPorPedido(mPedido.getNumeroPedidoERP(),
                    mPedido.getTipoPedido().getCodigo(),
                    mPedido.getEmpresa().getCodigo()));

            // A missing order and an order with no items both end in PedidoSemItemException. The
            // null test comes first, so getItens is never called on null.
            if(mPedido == null || mPedido.getItens().size() == 0) {
                mError = new PedidoException.PedidoSemItemException();
                return null;
            }

            try {

                int tipoPdf = getArguments().getInt(ARG_TIPOPDF);
                String filePath = getArguments().getString(ARG_FILEPATH);
                Action action = (Action) getArguments().getSerializable(ARG_ACTION);
                
                String name = "";

                // Whatever loadDescricaoPdf returns becomes the order used from here on, including
                // inside the PDF.
                mPedido = ProdutoRep.getInstance(getContext()).loadDescricaoPdf(mPedido);
                
                // Budget orders take their file-name prefix from the localized orcamento string,
                // and all other orders use the fixed text "Pedido".
                if (mPedido.isOrcamento())
                    name = getString(R.string.orcamento);
                else
                    name = "Pedido";

                // Colons are stripped from the number. For example, the directory "/sdcard/pdf"
                // and a non-budget order "12:34" give "/sdcard/pdf/Pedido1234.pdf".
                filePath = filePath + "/" + name + mPedido.getNumeroPedidoERP().replace(":","") + ".pdf";

                PDFEMailOrdered pdfEMail = null;

                // PDF_ERP and PDF_ANDROID select their own layouts, and any other tipoPdf value
                // falls through to the landscape layout. In every layout, the representative name
                // comes from the order when the SelecionaRepresentanteNaOrdem parameter equals
                // "S", and from the configured seller name otherwise.
                if (tipoPdf == Param.PDF_ERP.intValue())
                    pdfEMail = new PDFEMailOrderedErp(filePath, mPedido, Param.getParam().getRazaoSocial(),
                            Param.getParam().getSelecionaRepresentanteNaOrdem().equals("S") ? mPedido.getmRepresentante().getNome() : Param.getParam().getNomeVendedor(),
                            Param.getParam().getTelefoneRepresentante(), Param.getParam().getEmailRepresentante());
                else if (tipoPdf == Param.PDF_ANDROID.intValue())
                    pdfEMail = new PDFEMailOrderedAndroid(filePath, mPedido, Param.getParam().getRazaoSocial(),
                            Param.getParam().getSelecionaRepresentanteNaOrdem().equals("S") ? mPedido.getmRepresentante().getNome() : Param.getParam().getNomeVendedor(),
                            Param.getParam().getTelefoneRepresentante(), Param.getParam().getEmailRepresentante());
                else
                    pdfEMail = new PDFEMailOrderedLandscape(filePath, mPedido, Param.getParam().getRazaoSocial(),
                            Param.getParam().getSelecionaRepresentanteNaOrdem().equals("S") ? mPedido.getmRepresentante().getNome() : Param.getParam().getNomeVendedor(),
                            Param.getParam().getTelefoneRepresentante(), Param.getParam().getEmailRepresentante());


                // Writes the file at filePath, ordering its content by the OrdenacaoPdf parameter.
                pdfEMail.onCreatePDF(Param.getParam().getOrdenacaoPdf());

                // For DOWNLOAD the path string itself is the success result, and no images or
                // share are prepared.
                if (action == Action.DOWNLOAD) {
                    return filePath;
                }

                ArrayList<String> anexos = new ArrayList<>();
                // The PDF is always the first attachment, and any images are appended after it.
                anexos.add(Uri.fromFile(new File(filePath)).getPath());

                // Cria o diretório temp se não existir
                File tempDir = new File(Param.getParam().getLocalImagem()[0] + "/tmp/");
                if (tempDir.mkdir()) {
                    for (String child : tempDir.list()) {
                        new File(tempDir + child).delete();
                    }
                }

                // Adiciona as imagens ao anexo se a opção estiver habilitada
                if (getArguments().getBoolean(ARG_ADDIMAGES)) {
                    // Garante que o diretório existe
                    if (!tempDir.exists()) {
                        // A failed directory creation is only logged. Each image copy later fails
                        // inside its own try, and the share still goes out with the PDF.
                        if (!tempDir.mkdirs()) {
                            Log.e("GeraPedidoPdfTask", "Failed to create temp directory: " + tempDir.getAbsolutePath());
                        }
                    }

                    // Limpa arquivos antigos
                    File[] oldFiles = tempDir.listFiles();
                    // listFiles returns null when the directory is missing or unreadable, which is
                    // why the loop is guarded. Files left from an earlier run are removed, and a
                    // failed delete is only logged.
                    if (oldFiles != null) {
                        for (File file : oldFiles) {
                            if (!file.delete()) {
                                Log.w("GeraPedidoPdfTask", "Failed to delete existing temp file: " + file.getAbsolutePath());
                            }
                        }
                    }

                    // Processa cada item do pedido e adiciona à lista de anexos
                    for (ItemPedido itemPedido : mPedido.getItens()) {
                        // Each item is processed inside its own try, so a failure for one product
                        // skips only that product's image.
                        try {
                            // Obtém o nome da imagem do produto
                            String srcImagePath = Utils.retornaNomeImagem(itemPedido.getCodigoProduto(), 1, true);

                            // A null or empty path means the product has no image, and the item is
                            // skipped with a debug log.
                            if (srcImagePath != null && !srcImagePath.isEmpty()) {
                                File srcImageFile = new File(srcImagePath);
                                if (srcImageFile.exists() && srcImageFile.isFile()) {
                                    // Cria o nome de destino para a imagem
                                    String destImageName = Utils.formataNomeImagem(itemPedido.getCodigoProduto());
                                    String destImagePath = new File(tempDir, destImageName + "_01.jpg").getAbsolutePath();
                                    File destFile = new File(destImagePath);

                                    // Copia o arquivo
                                    FileUtil.copyFile(srcImageFile, destFile);

                                    // Verifica se o arquivo foi copiado com sucesso
                                    if (destFile.exists()) {
                                        // Items that share a product code map to the same
                                        // destination file, so this check attaches each image only
                                        // once.
                                        if (!anexos.contains(Uri.fromFile(destFile).getPath()))
                                            anexos.add(Uri.fromFile(destFile).getPath());
                                        Log.d("GeraPedidoPdfTask", "Successfully copied image to: " + destImagePath);
                                    } else {
                                        Log.e("GeraPedidoPdfTask", "Failed to copy image to: " + destImagePath);
                                    }
                                } else {
                                    Log.d("GeraPedidoPdfTask", "Source image does not exist: " + srcImagePath);
                                }
                            } else {
                                Log.d("GeraPedidoPdfTask", "No image found for product: " + itemPedido.getCodigoProduto());
                            }
                        } catch (Exception e) {
                            // Log do erro, mas não interrompe o processamento dos outros itens
                            Log.e("GeraPedidoPdfTask", "Error processing image for product: " +
                                    (itemPedido.getCodigoProduto() != null ? itemPedido.getCodigoProduto() : "null"), e);
                        }
                    }
                }

                // Cria o compartilhamento com os anexos
                if (getContext() != null) {
                    // The share data is kept in a field so that onRequestPermissionsResult can
                    // hand the same data back to ShareSheetHelper. The subject is "Pedido_" plus
                    // the ERP number, and the recipient is the client's email address.
                    pendingShare = new ShareSheetHelper.PendingShare(
                            "Pedido_" + mPedido.getNumeroPedidoERP(),
                            getContext().getString(R.string.texto_email_pedido),
                            mPedido.getCliente().getEmail(),
                            anexos,
                            "application/pdf"
                    );
                    // The value returned by compartilhar becomes the task result, and a null
                    // return is reported as an error in onPostExecute.
                    return ShareSheetHelper.compartilhar(
                        getActivity(),
                        pendingShare.getAssunto(),
                        pendingShare.getTexto(),
                        pendingShare.getEmail(),
                        pendingShare.getCaminhosArquivos(),
                        pendingShare.getMimeType(),
                        false
                    );
                } else {
                    // With no context the share is skipped, and the null result reaches onError
                    // with mError left as it was.
                    return null;
                }
            } catch (DocumentException | IOException e) {
                e.printStackTrace();
                mError = e;
                return null;
            } catch (Exception ex) {
                ex.printStackTrace();
                GuaLog.getInstance().e(" gerar pdf pedido", ex);
                mError = ex;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // With no listener the result is dropped, but terminate still runs.
            if(mListener != null) {
                if (result == null) {
                    mListener.onError(TASK_ID, mError);
                } else {
                    mListener.onSuccess(TASK_ID, result);
                }
            }

            terminate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // pendingShare is null when this task stopped before building a share request, and
        // ShareSheetHelper receives that value as it is.
        ShareSheetHelper.onRequestPermissionsResult(
                getActivity(), 
                requestCode, 
                permissions, 
                grantResults, 
                pendingShare
        );
    }
}
