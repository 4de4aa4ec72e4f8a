/*
 * Lays out one catalog page as product cards and lets the user change cart quantities from them.
 * onCreateView reads the Page argument, picks a LayoutConfig from its average item size, and for
 * each layout cell takes a fitting item from a clone of the page, inflating a card whose buttons
 * carry that item as their tag. Adding and removing keep two stores in step, the static
 * productsInCart list and the cart held by GuaApp, then ask the host CatalogViewActivity to
 * refresh. Holding a cart button runs a RepeatTask loop on the handler until a touch-up or cancel
 * clears the flags.
 */
package app.fragment;

import br.com.midatec.afv.R;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import db.Database;

import br.com.privario.model.ItemProductCatalog;
import br.com.privario.model.ItemProdutoCarrinho;
import br.com.privario.model.Multimidia;
import br.com.privario.ui.activities.CatalogViewActivity;
import br.com.privario.ui.activities.ProductDetailActivity;
import br.com.privario.ui.view.layout.BaseLayout;
import br.com.privario.ui.view.layout.LayoutCell;
import br.com.privario.ui.view.layout.LayoutConfig;
import br.com.privario.ui.view.layout.LayoutParamsFactory;
import br.com.privario.ui.view.layout.LayoutType;
import br.com.privario.ui.view.layout.Page;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.util.log.MyLog;
import br.com.midatec.util.view.PixelUtil;

import com.squareup.picasso.Picasso;

import app.storage.MediaStorage;

import java.util.ArrayList;
import java.util.List;

public class PageFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {


    /**
     * Static, so it is shared by every PageFragment in the process and outlives each page. It
     * holds the catalog items that currently have a cart entry, which decides whether adding
     * creates an entry or reuses one, and which cards get their count restored.
     */
    private static ArrayList productsInCart = new ArrayList();
    private static ArrayList cachedProducts = new ArrayList();
    private View rootView;
    private ImageButton toggleButton = null;

    private final Integer valueZero = 0;
    private final Integer valueOne = 1;

    private Handler handler = new Handler();

    private boolean longPressAdding = false;
    private boolean longPressRemoving = false;

    /**
     * Milliseconds between repeated adds or removes while a button is held; RepeatTask lowers it
     * and a touch-up or cancel puts it back to 250.
     */
    private int repeatDelay = 250;
    private boolean needsRecreate = false;

    /**
     * The Page travels as a Parcelable under "arg_pagina", the key onCreateView reads back.
     */
    public static PageFragment newInstance(Page page) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg_pagina", page);
        fragment.setArguments(args);
        return fragment;
    }

    private void openProductDetail(ItemProductCatalog product) {
        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
        intent.putExtra("extra_produto", product);

        // From Lollipop on, the card's product image is the shared element of the transition. The
        // card is found by its tag, which is the same product object set in onCreateView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    getView().findViewWithTag(product).findViewById(R.id.image_produto_pagina),
                    getString(R.string.transicao_imagem_produto));

            getActivity().startActivity(intent, options.toBundle());
        }
        else {
            startActivity(intent);
        }
    }


    private void addProductToCart(ItemProductCatalog product, ViewGroup layout) {
        // A probe entry with quantity 0, used to create a new cart line or to find an existing one
        // by equality.
        ItemProdutoCarrinho item = new ItemProdutoCarrinho(product.getProduto2(), product.getPrice(), 0);

        GuaApp app = getApp();

        // First add for this product: it is recorded in the shared list and the probe itself goes
        // into the cart.
        if ( ! productsInCart.contains(product)) {
            productsInCart.add(product);

            app.addToCart(item);
        }
        else {
            // Swaps the probe for the entry already stored in the cart, so the count shown below
            // is that entry's. This assumes the cart still holds an entry equal to the probe; an
            // index of -1 would make get throw.
            item = app.getCarrinho().get(app.getCarrinho().indexOf(item));

            app.addToCart(item);
        }

        TextView quantity = layout.findViewById(R.id.text_quantidade_carrinho);
        // The count is read back from item after addToCart, so the label shows whatever quantity
        // the app's cart now gives that entry.
        quantity.setText(String.valueOf(item.getQuantity()));

        ((CatalogViewActivity) getActivity()).updateCart();
    }

    private void removeFromCart(ItemProductCatalog product, ViewGroup layout) {
        ItemProdutoCarrinho item = new ItemProdutoCarrinho(product.getProduto2(), product.getPrice(), 0);

        // Nothing happens for a product that was never added, so removing cannot start a cart
        // line.
        if (productsInCart.contains(product)) {
            item = findInCart(item);

            getApp().subFromCart(item);

            TextView quantity = layout.findViewById(R.id.text_quantidade_carrinho);
            quantity.setText(String.valueOf(item.getQuantity()));

            // At zero the product leaves the shared list, so the next add creates a fresh cart
            // entry instead of looking one up.
            if (item.getQuantity() == 0) {
                productsInCart.remove(product);
            }

            ((CatalogViewActivity) getActivity()).updateCart();
        }

    }

    /**
     * Maps the item's quantity value to a text size in sp: 15 gives 14, 25 gives 18, 50 gives 19,
     * any other value keeps 16.
     */
    private void applyTextSize(int quantity, TextView tv) {
        float textSize = 16;
        switch (quantity) {
            case 15:
                textSize = 14;
                break;
            case 25:
                textSize = 18;
                break;
            case 50:
                textSize = 19;
                break;
        }

        tv.setTextSize(textSize);
    }

    private GuaApp getApp() {
        return (GuaApp) getActivity().getApplication();
    }

    /**
     * Returns the stored cart entry equal to item, or item itself when the cart has none, which
     * for the callers is the probe with quantity 0.
     */
    private ItemProdutoCarrinho findInCart(ItemProdutoCarrinho item) {
        if (getApp().getCarrinho().contains(item)) {
            return getApp().getCarrinho().get(getApp().getCarrinho().indexOf(item));
        }
        else {
            return item;
        }
    }

    /**
     * Resolves the theme's actionBarSize to pixels; it returns -1 when the attribute gives no
     * dimension, and the TypedArray is recycled after the single read.
     */
    public int getActionBarSize() {
        int actionBarHeight = 0;

        int[] textSizeAttr = new int[] { R.attr.actionBarSize };
        TypedArray a = getContext().obtainStyledAttributes(textSizeAttr);

        actionBarHeight = a.getDimensionPixelSize(0, -1);
        a.recycle();

        return actionBarHeight;
    }

    @Override
    public void onActivityCreated (Bundle bundle) {
        super.onActivityCreated(bundle);

        // Runs once the view exists, so cards built in onCreateView can show counts already in the
        // cart, for example after the page is recreated.
        if (getView() != null) {
            RelativeLayout layout = getView().findViewById(R.id.layout_pagina);
            for (int i = 0; i < layout.getChildCount(); i++) {
                // Assumes every child of layout_pagina is a card tagged with its product, as
                // onCreateView adds them.
                CardView ch = (CardView) layout.getChildAt(i);
                ItemProductCatalog product = (ItemProductCatalog) ch.getTag();
                TextView quantity;
                if (productsInCart.contains(product)) {
                    for (ItemProdutoCarrinho item : getApp().getCarrinho()) {
                        // Cart entries are matched by comparing their product with the catalog
                        // item's getProduto2 value, not by the catalog item itself.
                        if (item.getProduto().equals(product.getProduto2())) {
                            quantity = ch.findViewById(R.id.text_quantidade_carrinho);
                            quantity.setText(String.valueOf(item.getQuantity()));
                        }
                    }

                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                            final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_pagina_catalogo, container, false);


        RelativeLayout layout =  view.findViewById(R.id.layout_pagina);
        layout.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

        // Usable area: full display size minus the vertical offset below and the horizontal
        // padding. For example, with a 1080 x 2148 display, a 63 px status bar, a 147 px action
        // bar and dpToPx giving 21 and 42, offset is 273, so the page is 1017 x 1875.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Vertical space taken by status bar, action bar and paddings
        int offset = 0;
        int actionBar = 0;
        int statusBar = 0;
        // The status bar height comes from the platform's dimen resource; when it is not found the
        // id is 0 and nothing is added for it.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBar = getResources().getDimensionPixelSize(resId);
        }

        if (statusBar > 0) {
            offset += statusBar;
        }

        offset += getActionBarSize();
        offset +=PixelUtil.dpToPx(getContext(), 8);
        offset += PixelUtil.dpToPx(getContext(), 16);

        int width = displayMetrics.widthPixels;
        width = width - (PixelUtil.dpToPx(getContext(), 8) + PixelUtil.dpToPx(getContext(), 16));
        int height = displayMetrics.heightPixels - offset;

        Page page = (Page) getArguments().get("arg_pagina");

        MyLog.d("Size of page  : ? x ? ", width, height);
        MyLog.d("Page is  : ? x ? ", page.toString());
        MyLog.d("layoutPage is  : ? x ? ", page.getAverageItemSize());
        Integer layoutPage = page.getAverageItemSize();

        BaseLayout baseLayout;

        // The average item size selects the grid: 50, 33, 25, 24, 19, 16, 12 and 8 each map to
        // their own layout type, and any other value falls back to LAYOUT_1.
        switch (layoutPage) {
            case 50:
                baseLayout = new LayoutConfig(LayoutType.LAYOUT_2);
                break;
            case 33:
                baseLayout = new LayoutConfig(LayoutType.LAYOUT_3);
                break;
            case 25:
                baseLayout = new LayoutConfig(LayoutType.LAYOUT_4);
                break;
            case 24:
                baseLayout = new LayoutConfig(LayoutType.LAYOUT_5);
                break;
            case 19:
                baseLayout = new LayoutConfig(LayoutType.LAYOUT_8);
                break;
            case 16:
                baseLayout = new LayoutConfig(LayoutType.LAYOUT_7);
                break;
            case 12:
                baseLayout = new LayoutConfig(LayoutType.LAYOUT_6);
                break;
            case 8:
                baseLayout = new LayoutConfig(LayoutType.LAYOUT_12);
                break;
            default:
                baseLayout = new LayoutConfig(LayoutType.LAYOUT_1);
                break;
        }

        // Items are taken out of pageConfig, one per filled cell, rather than out of page.
        Page pageConfig = page.clone();

        int i = 1;

        for (LayoutCell cell : (List<LayoutCell>) baseLayout.getItems()) {
            // The cell's area as a percentage of the page, for example 50 high by 100 wide gives
            // 50, and the page is asked for an item of that size. When none is returned the cell
            // stays empty.
            ItemProductCatalog item = pageConfig.removeItemBySize((cell.getHeightPercent() * cell.getWidthPercent()) / 100);

            if (item != null) {
                CardView card = (CardView) inflater.inflate(R.layout.card_produto_pagina, null);

                TextView textViewDesc = card.findViewById(R.id.text_descricao_produto_pagina);
                applyTextSize(item.getQuantity(), textViewDesc);

                ImageView imgProduto = card.findViewById(R.id.image_produto_pagina);
                ImageButton btnDetalhes = card.findViewById(R.id.button_detalhes_produto);

                ImageButton btnAdicionar = card.findViewById(R.id.button_adicionar_carrinho);
                btnAdicionar.setOnClickListener(this);
                // Each button carries the item as its tag so onClick and RepeatTask know which
                // product to act on.
                btnAdicionar.setTag(item);

                // Returns false so click and long-click handling still see the touch; a touch-up
                // or cancel only stops a running repeat and resets its delay.
                btnAdicionar.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP ||
                            event.getAction() == MotionEvent.ACTION_CANCEL) {
                            if (longPressAdding) {
                                longPressAdding = false;
                                repeatDelay = 250;
                            }
                        }

                        return false;
                    }
                });

                btnAdicionar.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        longPressAdding = true;

                        // The first repeat is posted with no delay. Returning false leaves the
                        // long press unconsumed, so releasing the button also delivers a normal
                        // click.
                        handler.post(new RepeatTask(v));

                        return false;
                    }
                });

                ImageButton btnRemove = card.findViewById(R.id.button_remover_carrinho);
                btnRemove.setOnClickListener(this);
                btnRemove.setTag(item);

                btnRemove.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        longPressRemoving = true;

                        handler.post(new RepeatTask(v));

                        return false;
                    }
                });

                btnRemove.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP ||
                            event.getAction() == MotionEvent.ACTION_CANCEL) {
                            if (longPressRemoving) {
                                longPressRemoving = false;
                                repeatDelay = 250;
                            }
                        }

                        return false;
                    }

                });

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    btnRemove.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_botao_carrinho));
                    btnAdicionar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_botao_carrinho));
                }

                btnDetalhes.setTag(item);
                btnDetalhes.setOnClickListener(this);

                card.setTag(item);
                // The card's own long-click handler returns true, consuming long presses on the
                // card.
                card.setOnLongClickListener(this);

                textViewDesc.setText(item.getProduto2().getDescricao());
                Multimidia media = Database.getInstance(getActivity()).getMultimidia(item.getProduto2());

                // An empty path is passed on when the product has no media record; Picasso shows
                // the no-image drawable whenever loading fails.
                String path = "";
                if (media != null) {
                    path = media.getPath();
                }

                Picasso.get().load(MediaStorage.getInstance(getActivity()).resolve(path))
                        .fit()
                        .centerCrop()
                        .error(ContextCompat.getDrawable(getContext(), R.mipmap.ic_sem_imagem))
                        .into(imgProduto);
                // Gives each added card a distinct id counting from 1 in cell order; cells without
                // an item do not use up an id.
                card.setId(i++);

                ViewGroup.MarginLayoutParams params = LayoutParamsFactory
                        .buildLayoutParams(null, width, height, cell);

                // A card is only added when a layout can be built for its cell; the margins are in
                // pixels.
                if (params != null) {
                    params.setMargins(4, 4, 4, 0);
                    card.setLayoutParams(params);
                    layout.addView(card);
                }
            }
        }

        rootView = view;
        return view;

    }


    @Override
    public void onClick(View v) {
        // The add and remove cases clear their long-press flag so a single tap never leaves a
        // repeat running. Each uses the button's grandparent as the view that holds the quantity
        // label.
        switch (v.getId()) {
            case R.id.button_detalhes_produto:
            final ItemProductCatalog item = (ItemProductCatalog) v.getTag();
            openProductDetail(item);
            break;
            case R.id.button_adicionar_carrinho:
                longPressAdding = false;
                addProductToCart((ItemProductCatalog) v.getTag(), (ViewGroup) v.getParent().getParent());
                break;
            case R.id.button_remover_carrinho:
                longPressRemoving = false;
                removeFromCart((ItemProductCatalog) v.getTag(), (ViewGroup) v.getParent().getParent());
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recreates the host activity once when needsRecreate is set, then clears the flag.
        if (needsRecreate) {
            ((Activity) getContext()).recreate();
            needsRecreate = false;
        }
    }

    // Repeats adding or removing while the button is held, a bit faster each time
    private class RepeatTask implements Runnable {
        View view;

        RepeatTask(View view) {
            this.view = view;
        }

        @Override
        public void run() {

            // The delay drops by 10 ms on every run until it reaches 10, giving gaps of 240, 230
            // and so on down to 10 ms, then stays there.
            if (repeatDelay > 10) {
                repeatDelay-=10;
            }

            // Adding is checked before removing. When neither flag is set the task returns without
            // posting another, which ends the loop.
            if (longPressAdding) {
                addProductToCart((ItemProductCatalog) view.getTag(), (ViewGroup) view.getParent().getParent());

                handler.postDelayed(new RepeatTask(view), repeatDelay);

                return;
            }
            else if (longPressRemoving) {
                removeFromCart((ItemProductCatalog) view.getTag(), (ViewGroup) view.getParent().getParent());

                handler.postDelayed(new RepeatTask(view), repeatDelay);

                return;

            }

        }
    }
}
