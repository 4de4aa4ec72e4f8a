/*
 * Connects product screens to the cart, the comparison list, list dialogs, product details and
 * image sharing, as the implementation of OnProdutoBaseListener that subclasses inherit. Product
 * actions arrive as either a Produto or an EntradaProduto, and getProduto turns both into a
 * Produto first. Chosen comparison products build up in mComparacaoList, which drives a footer bar
 * with a count and buttons to view or clear the selection. Sharing goes through the onShare
 * overloads, which all end in the String version and may offer to add the stored product photo.
 * Subclasses supply updateWishListCount and may override the footer hooks.
 */
package br.com.midatec.afv.produto;

import br.com.midatec.afv.R;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import br.com.privario.model.ItemProdutoCarrinho;
import br.com.privario.ui.activities.ProductDetailActivity;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.EntradaProduto;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.view.dialog.DialogGuaList;
import br.com.midatec.afv.persistence.PrecoProdutoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.produto.comparacao.ComparaProdutoActivity;
import br.com.midatec.util.AndroidUtil;
import br.com.midatec.util.BaseAppCompactActivity;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;
import br.com.midatec.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ProdutoBaseActivity extends BaseAppCompactActivity implements OnProdutoBaseListener {

    /**
     * Products picked for comparison, in the order they were added. The contains check relies on
     * Produto's equals to keep duplicates out. The list is created in onCreate and emptied by the
     * Limpar button.
     */
    private ArrayList<Produto> mComparacaoList;
    /**
     * Footer bar, looked up in mostraFooterComparacao. Clearing sets it back to null, so the next
     * add searches the layout again.
     */
    protected View viewFooterComparacao;

    private boolean isNull(Object o) {
        return o == null;
    }

    /**
     * Returns a Produto as it is. Any other value is cast to EntradaProduto and reloaded from the
     * repository by the current company code and its product code, so other Parcelable types fail
     * the cast.
     */
    private Produto getProduto(Parcelable produtoEntradaProduto) {
        if(produtoEntradaProduto instanceof Produto) {
            return (Produto) produtoEntradaProduto;
        } else {
            return ProdutoRep.getInstance(this).getPorCodigo(Param.getParam().getCodigoEmpresa(),
                    ((EntradaProduto) produtoEntradaProduto).getCodigoProduto());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mComparacaoList = new ArrayList<>();
    }

    @Override
    public boolean enableColeta() {
        return false;
    }

    @Override
    public boolean enableComparacao() {
        return true;
    }

    @Override
    public boolean enableAddWishList() {
        return true;
    }

    @Override
    public void onAddWishList(Parcelable produtoEntradaProduto) {
        Produto produto = getProduto(produtoEntradaProduto);

        // This first item, at the stored list price, is used only for the check against the cart.
        ItemProdutoCarrinho carrinho = new ItemProdutoCarrinho(produto, produto.getPrecoLista(), 0);
        if(GuaApp.getInstance().hasProductInCart(carrinho)) {
            GuaDialog.showToast(this, R.string.produto_ja_adicionado);
        } else {
            // Before adding, the list price becomes the price whose sales unit equals the first
            // entry of the semicolon-separated embalagens string. For example, "CX;UN" picks the
            // CX price. If several prices match, the last one wins; if none match, the stored
            // price stays.
            List<PrecoProduto> precoProdutoList = PrecoProdutoRep.getInstance(this).getAllPorProduto(produto);
            for(PrecoProduto p : precoProdutoList) {
                if (p.getUnidadeVenda().equals(produto.getEmbalagens().split(";")[0])) {
                    produto.setPrecoLista(p.getPreco());
                }
            }
            // Rebuilt so the cart item carries the adjusted price. The badge is then refreshed
            // with the cart size.
            carrinho = new ItemProdutoCarrinho(produto, produto.getPrecoLista(), 0);
            GuaApp.getInstance().addToCart(carrinho);
            GuaDialog.showToast(this, R.string.produto_adicionado);
            updateWishListCount(GuaApp.getInstance().getCarrinho().size());
        }
    }

    /**
     * Hook called after the footer is shown; the matching hook below runs after it is cleared.
     * Both are empty here.
     */
    protected void comparacaoShowing() {
        // Implementa em classes derivadas
    }

    protected void comparacaoHidden() {
        // Implementa em classes derivadas
    }

    @Override
    public void onAdicionarComparacao(Parcelable produtoEntradaProduto) {
        Produto produto = getProduto(produtoEntradaProduto);

        if (!mComparacaoList.contains(produto)) {
            mComparacaoList.add(produto);
            GuaDialog.showToast(this, "Produto adicionado a comparação");
        }

        // size() is never negative, so the footer is refreshed after every call, even when the
        // product was already in the list.
        if (mComparacaoList.size() >= 0) {
            mostraFooterComparacao();
        }
    }

    /**
     * Shows the footer, collapses the toolbar, updates the selected-count label and sets the
     * Visualizar and Limpar handlers again. Setting each handler replaces the previous one, so
     * repeated adds do not stack them.
     */
    private void mostraFooterComparacao() {
        viewFooterComparacao = findViewById(R.id.layoutFooter);
        if (!isNull(viewFooterComparacao)) {
            viewFooterComparacao.setVisibility(View.VISIBLE);
            ViewUtil.expandToolbar(mToolbar, false);
            comparacaoShowing();
        }
        ViewUtil.setValue(getString(R.string.label_produtos_selecionados,  mComparacaoList.size()),
                findViewById(R.id.textViewComparacao));
        if(!isNull(findViewById(R.id.buttonVisualizar))) {
            findViewById(R.id.buttonVisualizar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showComparacao();
                }
            });
        }
        if(!isNull(findViewById(R.id.buttonLimpar))) {
            findViewById(R.id.buttonLimpar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empties the selection, hides the footer, expands the toolbar and notifies
                    // subclasses. Nulling the field makes the next add find the footer again.
                    mComparacaoList.clear();
                    viewFooterComparacao.setVisibility(View.GONE);
                    ViewUtil.expandToolbar(mToolbar, true);
                    comparacaoHidden();
                    viewFooterComparacao = null;
                }
            });
        }
    }

    @Override
    public void onAdicionarLista(String codigoProduto) {
        DialogGuaList.newInstance(codigoProduto).showDialog(getSupportFragmentManager());
    }

    private void showComparacao() {
        Intent intent = new Intent(this, ComparaProdutoActivity.class);
        Bundle bundle = new Bundle();
        // The selection travels under the "produtos" key, which ComparaProdutoActivity must read.
        bundle.putParcelableArrayList("produtos", mComparacaoList);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onShare(File file) {
        // The overloads all end in onShare(File, String); a null product or code shares only the
        // screenshot.
        onShare(file, (String) null);
    }

    @Override
    public void onShowInformacoes(Parcelable produtoEntradaProduto) {
        Produto produto = getProduto(produtoEntradaProduto);
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("extra_produto", produto);
        startActivity(intent);
    }

    @Override
    public void onShare(File file, Produto produto) {
        onShare(file, produto != null ? produto.getCodigo() : null);
    }

    @Override
    public void onShare(File imageFile, String codigoProduto) {
        // With no product code, only the screenshot is shared. Otherwise, if the product's stored
        // photo exists as a regular file, the user is asked whether to include it: yes shares the
        // screenshot and the photo, no shares the screenshot alone.
        if(StringUtils.isNullOrEmpty(codigoProduto)) {
            compartilharImagens(Collections.singletonList(imageFile));
        } else {
            final File fotoProduto;
            String imagePath = Utils.retornaNomeImagem(codigoProduto, 1, true);
            if(!StringUtils.isNullOrEmpty(imagePath)) {
                fotoProduto = new File(imagePath);
            } else {
                fotoProduto = null;
            }
            if (fotoProduto != null && fotoProduto.exists() && fotoProduto.isFile()) {
                GuaDialog.showAlertaSimNao(this, R.string.atencao, R.string.has_foto_produto, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<File> list = new ArrayList<>();
                        list.add(imageFile);
                        list.add(fotoProduto);

                        compartilharImagens(list);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        compartilharImagens(Collections.singletonList(imageFile));
                    }
                });
            } else {
                compartilharImagens(Collections.singletonList(imageFile));
            }
        }
    }

    /**
     * Called with the cart size after each successful add to the cart.
     */
    protected abstract void updateWishListCount(int count);

    protected void compartilharImagens(List<File> list) {
        Intent intent = AndroidUtil.imageCreateChooser(this, list);
        // The chooser builder can return null, and then nothing is launched.
        if(intent != null) {
            startActivity(intent);
        }
    }

}
