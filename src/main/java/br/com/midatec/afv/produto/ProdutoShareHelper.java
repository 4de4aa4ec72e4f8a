/*
 * Static helpers that hand a file to an OnProdutoBaseListener for sharing; the product variant
 * passes the product code as the title, or null without a product.
 */
package br.com.midatec.afv.produto;

import br.com.midatec.afv.dados.Produto;

import java.io.File;

public abstract class ProdutoShareHelper {

    public static void shareFile(OnProdutoBaseListener listener, File file, String title){
        listener.onShare(file);
    }

    public static void shareProdutoFile(OnProdutoBaseListener listener, File file, Produto produto){
        String title = null;
        if(produto != null){
            title = produto.getCodigo();
        }
        listener.onShare(file, title);
    }
}
