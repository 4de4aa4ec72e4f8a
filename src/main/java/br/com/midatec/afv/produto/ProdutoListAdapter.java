/*
 * Shows product cards in a RecyclerView whose items may be Produto or EntradaProduto objects. Each
 * bind fills the card from whichever type the item is, loads the stored product image or a
 * fallback icon, and attaches a popup menu. The menu's actions go to the OnProdutoBaseListener:
 * compare, add to list, share and details. Sharing captures the card as an image file and passes
 * it on with the product or its code, so the listener can decide whether to attach the product
 * photo as well.
 */
package br.com.midatec.afv.produto;

import br.com.midatec.afv.R;
import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.dados.EntradaProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.Utils;
import br.com.midatec.util.view.ScreenShotUtil;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class ProdutoListAdapter extends BaseAdapter {

    /**
     * Receives every menu action. bindOverflow calls it without a null check, so binding needs a
     * non-null listener, while screenshot skips sharing when it is null.
     */
    private final OnProdutoBaseListener mProdutoListener;

    public ProdutoListAdapter(Context context, List<?> itens, OnProdutoBaseListener listener) {
        super(context, itens);
        mProdutoListener = listener;
    }

    /**
     * The ViewHolder used by the BaseAdapter.
     */
    private class ProdutoViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageViewProduto;
        private ImageView imageViewProdutoRating;
        private TextView textViewProdutoNome;
        private final TextView textViewProdutoMarca;
        private final TextView textViewProdutoProximaEntrada;
        private final TextView textViewProdutoQuantidadeEstoque;
        private final ImageView overflow;
        private final CardView cardView;
        private final FrameLayout viewSelected;

        ProdutoViewHolder(View view) {
            super(view);
            imageViewProduto = (ImageView) view.findViewById(R.id.imageViewProduto);
            imageViewProdutoRating = (ImageView) view.findViewById(R.id.imageViewProdutoRating);
            textViewProdutoNome = (TextView) view.findViewById(R.id.textViewProdutoNome);
            textViewProdutoMarca = (TextView) view.findViewById(R.id.textViewProdutoMarca);
            textViewProdutoProximaEntrada = (TextView) view.findViewById(R.id.textViewProdutoProximaEntrada);
            textViewProdutoQuantidadeEstoque = (TextView) view.findViewById(R.id.textViewProdutoQuantidadeEstoque);
            overflow = (ImageView) view.findViewById(R.id.overflow);
            cardView = (CardView) view.findViewById(R.id.cardView);
            viewSelected = (FrameLayout) view.findViewById(R.id.viewSelected);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder produtoViewHolder, int position) {
        final ProdutoViewHolder holder = (ProdutoViewHolder) produtoViewHolder;
        // Items are handled by their runtime type. An item of any other type leaves the recycled
        // card's texts unchanged and only gets the menu.
        if(getList().get(position) instanceof EntradaProduto) {
            EntradaProduto produto = (EntradaProduto) getList().get(position);
            setImagemProduto(holder, produto.getCodigoProduto());
            holder.textViewProdutoNome.setText(produto.getDescricaoProduto());
            // The brand prefix appears only when present: brand "M1" with code "123" gives "M1 |
            // 123", and no brand gives "123".
            String marca = produto.getMarca() != null ? produto.getMarca() + " | " : "";
            holder.textViewProdutoMarca.setText(String.format("%s%s", marca, produto.getCodigoProduto()));
            // A missing stock reads "0" and a missing date reads "-". The stock line appends the
            // packaging, as in "12 CX".
            String qtd = produto.getQtdEstoque() != null ? produto.getQtdEstoque() : "0";
            holder.textViewProdutoProximaEntrada.setText(produto.getDtEntrada() != null ? produto.getDtEntrada() : "-");
            holder.textViewProdutoQuantidadeEstoque.setText(String.format("%s %s", qtd, produto.getEmbalagem()));
            holder.imageViewProdutoRating.setVisibility(produto.isPromocao() ? View.VISIBLE : View.GONE);
        } else if(getList().get(position) instanceof Produto) {
            Produto produto = (Produto) getList().get(position);
            setImagemProduto(holder, produto.getCodigo());
            holder.textViewProdutoNome.setText(produto.getDescricao());
            holder.textViewProdutoMarca.setText(produto.getCodigoMarca() + " | " + produto.getCodigo());
            // This branch shows stock as a double, so 5 appears as "5.0" and a missing stock as
            // "0.0"; no packaging is added.
            Double qtdEstoque = produto.getQtdEstoque() != null ? produto.getQtdEstoque().doubleValue() : 0.0;
            holder.textViewProdutoQuantidadeEstoque.setText(String.valueOf(qtdEstoque));
            // The selection overlay is reset only in this branch; the EntradaProduto branch leaves
            // it as the recycled card had it.
            holder.viewSelected.setVisibility(View.GONE);
            holder.imageViewProdutoRating.setVisibility(View.GONE);
        }

        bindOverflow(holder, getItem(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_produto, parent, false);
        return new ProdutoViewHolder(view);
    }

    private void screenshot(ProdutoViewHolder holder) {
        screenshot(holder, null);
    }

    /**
     * The overflow icon is hidden while the card is captured, so it does not appear in the image,
     * and is shown again afterwards. The tag's type picks the onShare overload: a Produto passes
     * the object, an EntradaProduto passes its code, and anything else passes the file alone.
     */
    private void screenshot(ProdutoViewHolder holder, Object tag) {
        holder.overflow.setVisibility(View.GONE);
        File file = ScreenShotUtil.takeScreenshot(holder.cardView, getContext());
        if(mProdutoListener != null) {
            if(tag instanceof Produto) {
                mProdutoListener.onShare(file, (Produto) tag);
            } else if(tag instanceof EntradaProduto) {
                mProdutoListener.onShare(file,
                        ((EntradaProduto) tag).getCodigoProduto());
            } else {
                mProdutoListener.onShare(file);
            }
        }
        holder.overflow.setVisibility(View.VISIBLE);
    }

    /**
     * When the product's image file is missing, the launcher icon is loaded instead, which also
     * replaces a recycled card's previous picture.
     */
    private void setImagemProduto(ProdutoViewHolder holder, String codigoProduto) {
        File f = new File(Utils.retornaNomeImagem(codigoProduto, 1, true));
        if(f.exists()) {
            Picasso.get()
                    .load(f)
                    .centerCrop()
                    .fit()
                    .into(holder.imageViewProduto);
        } else {
            Picasso.get()
                    .load(R.mipmap.ic_launcher)
                    .into(holder.imageViewProduto);
        }
    }

    /**
     * A new PopupMenu is built on each bind and captured by the listeners, so the menu always acts
     * on the item last bound to this card.
     */
    private void bindOverflow(ProdutoViewHolder holder, final Object tag) {
        View view = holder.overflow;
        final PopupMenu popup = new PopupMenu(getContext(), view);
        popup.inflate(R.menu.menu_produto_popup_list);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                popup.show();
            }
        });
        // Also lets the user open the menu by pressing and dragging onto an item.
        view.setOnTouchListener(popup.getDragToOpenListener());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_adicionar_comparacao:
                        mProdutoListener.onAdicionarComparacao((Parcelable) tag);
                        break;
                    case R.id.action_adicionar_lista:
                        // Sends the product code of either type, or an empty string for any other
                        // type.
                        String codigoProduto = "";
                        if(tag instanceof Produto) {
                            codigoProduto = ((Produto) tag).getCodigo();
                        } else if(tag instanceof EntradaProduto) {
                            codigoProduto = ((EntradaProduto) tag).getCodigoProduto();
                        }
                        mProdutoListener.onAdicionarLista(codigoProduto);
                        break;
                    case R.id.action_compartilhar:
                        screenshot(holder, tag);
                        break;
                    case R.id.action_informacoes:
                        mProdutoListener.onShowInformacoes((Parcelable) tag);
                        break;
                }
                // Returning false tells PopupMenu the click was not consumed.
                return false;
            }
        });

        Menu menu = popup.getMenu();
        // Hidden items cannot be picked, so the comparison case in the switch is not reached from
        // this menu. Coletar follows enableColeta, which ProdutoBaseActivity's default sets to
        // false.
        menu.findItem(R.id.action_adicionar_carrinho).setVisible(false);
        menu.findItem(R.id.action_adicionar_lista_remover_colecao).setVisible(false);
        menu.findItem(R.id.action_adicionar_lista_criar_colecao).setVisible(false);
        menu.findItem(R.id.action_adicionar_comparacao).setVisible(false);
        menu.findItem(R.id.action_coletar).setVisible(mProdutoListener.enableColeta());
    }
}
