/*
 * Runs three collapsible recommendation cards on the item screen: similar products, buy-together
 * and also-evaluate. initialize() looks up each card's views once and wires a horizontal carousel
 * plus a click toggle. Expanding a card starts a load on one background thread, which asks
 * ProdutoRep for products related to the activity's current product and copies each into a reduced
 * Produto. The load then posts back to the main thread to hide the spinner and fill the carousel,
 * or to show the empty text. Tapping a carousel item opens ItemPedidoActivity for that product's
 * code, and onDestroy detaches the adapters and shuts the executor down.
 */
package br.com.midatec.afv.pedido.recommendation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.pedido.ItemPedidoActivity;
import br.com.midatec.afv.persistence.ProdutoRep;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecommendationsManager {
    
    private final ItemPedidoActivity activity;
    private final Context context;
    /**
     * A single-thread executor, so loads from all three cards run one after another in submission
     * order and never overlap. It is created in the constructor and shut down in onDestroy, after
     * which the executor rejects new tasks.
     */
    private final ExecutorService executorService;
    /**
     * Bound to the main looper, so results computed on the worker thread are applied to views on
     * the UI thread.
     */
    private final Handler mainHandler;
    
    /**
     * Card roots stay null when the layout lacks a card, and every helper below checks for null,
     * so a missing card just disables that section.
     */
    private View cardProdutosSimilares;
    private View cardCompreJunto;
    private View cardAvaliarTambem;
    
    private View expandProdutosSimilares;
    private View expandCompreJunto;
    private View expandAvaliarTambem;
    
    private View iconExpandSimilares;
    private View iconExpandCompreJunto;
    private View iconExpandAvaliarTambem;
    
    private ProgressBar progressProdutosSimilares;
    private ProgressBar progressCompreJunto;
    private ProgressBar progressAvaliarTambem;
    
    private RecyclerView recyclerViewProdutosSimilares;
    private RecyclerView recyclerViewCompreJunto;
    private RecyclerView recyclerViewAvaliarTambem;
    
    private TextView textSemProdutosSimilares;
    private TextView textSemCompreJunto;
    private TextView textSemAvaliarTambem;

    private CarouselAdapter adapterProdutosSimilares;
    private CarouselAdapter adapterCompreJunto;
    private CarouselAdapter adapterAvaliarTambem;
    
    /**
     * context is the same object as activity; it is kept separately for the Context-typed APIs
     * (repository, adapters, Toast, Intent).
     */
    public RecommendationsManager(ItemPedidoActivity activity) {
        this.activity = activity;
        this.context = activity;
        
        this.executorService = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * Call after the activity's content view is set, because each initializer finds its card with
     * findViewById and silently skips the section when the lookup returns null.
     */
    public void initialize() {
        initializeProdutosSimilares();
        initializeCompreJunto();
        initializeAvaliarTambem();
    }
    
    /**
     * Runs the repository check on the calling thread, unlike the loaders. It returns false when
     * there is no current product, including when reading it threw.
     */
    public boolean hasRecommendationsAvailable() {
        ProdutoRep produtoRep = ProdutoRep.getInstance(context);
        Produto currentProduto = getCurrentProduto();
        if (currentProduto == null) {
            return false;
        }

        return produtoRep.hasRecommendations(currentProduto);
    }

    private void initializeProdutosSimilares() {
        // The card is found on the activity and its children within the card, so the child ids
        // only need to be unique under this card.
        View card = activity.findViewById(R.id.card_produtos_similares);
        if (card == null) {
            return;
        }
        cardProdutosSimilares = card;

        iconExpandSimilares = cardProdutosSimilares.findViewById(R.id.imagem_icone_expandir_produtos_similares);
        expandProdutosSimilares = cardProdutosSimilares.findViewById(R.id.expand_produtos_similares);
        recyclerViewProdutosSimilares = cardProdutosSimilares.findViewById(R.id.recycler_view_produtos_similares);
        progressProdutosSimilares = cardProdutosSimilares.findViewById(R.id.progress_produtos_similares);
        textSemProdutosSimilares = cardProdutosSimilares.findViewById(R.id.text_sem_produtos_similares);

        // Carousel setup must follow the RecyclerView lookup, since it returns early when that
        // view is null and then leaves the adapter null.
        setupProdutosSimilaresCarousel();
        setupProdutosSimilaresClickListener();
    }

    private void initializeCompreJunto() {
        View card = activity.findViewById(R.id.card_compre_junto);
        if (card == null) {
            return;
        }
        cardCompreJunto = card;

        iconExpandCompreJunto = cardCompreJunto.findViewById(R.id.imagem_icone_expandir_compre_junto);
        expandCompreJunto = cardCompreJunto.findViewById(R.id.expand_compre_junto);
        recyclerViewCompreJunto = cardCompreJunto.findViewById(R.id.recycler_view_compre_junto);
        progressCompreJunto = cardCompreJunto.findViewById(R.id.progress_compre_junto);
        textSemCompreJunto = cardCompreJunto.findViewById(R.id.text_sem_compre_junto);

        setupCompreJuntoCarousel();
        setupCompreJuntoClickListener();
    }

    private void initializeAvaliarTambem() {
        View card = activity.findViewById(R.id.card_avaliar_tambem);
        if (card == null) {
            return;
        }
        cardAvaliarTambem = card;

        iconExpandAvaliarTambem = cardAvaliarTambem.findViewById(R.id.imagem_icone_expandir_avaliar_tambem);
        expandAvaliarTambem = cardAvaliarTambem.findViewById(R.id.expand_avaliar_tambem);
        recyclerViewAvaliarTambem = cardAvaliarTambem.findViewById(R.id.recycler_view_avaliar_tambem);
        progressAvaliarTambem = cardAvaliarTambem.findViewById(R.id.progress_avaliar_tambem);
        textSemAvaliarTambem = cardAvaliarTambem.findViewById(R.id.text_sem_avaliar_tambem);

        setupAvaliarTambemCarousel();
        setupAvaliarTambemClickListener();
    }

    private void setupProdutosSimilaresClickListener() {
        if (cardProdutosSimilares == null) return;
        // Toggles the panel: shouldExpand is true when the panel is GONE or INVISIBLE. For
        // example, the first tap expands and loads, and the second tap collapses without loading.
        // Each new expand runs a fresh query, and collapsing cancels nothing.
        cardProdutosSimilares.setOnClickListener(v -> {
            // When the panel view is missing, shouldExpand is false, so the click neither shows
            // nor loads anything.
            boolean shouldExpand = expandProdutosSimilares != null && expandProdutosSimilares.getVisibility() != View.VISIBLE;
            expandProdutosSimilares(shouldExpand);
            if (shouldExpand) {
                loadProdutosSimilares();
            }
        });
    }

    private void setupCompreJuntoClickListener() {
        if (cardCompreJunto == null) return;
        cardCompreJunto.setOnClickListener(v -> {
            boolean shouldExpand = expandCompreJunto != null && expandCompreJunto.getVisibility() != View.VISIBLE;
            expandCompreJunto(shouldExpand);
            if (shouldExpand) {
                loadCompreJunto();
            }
        });
    }

    private void setupAvaliarTambemClickListener() {
        if (cardAvaliarTambem == null) return;
        cardAvaliarTambem.setOnClickListener(v -> {
            boolean shouldExpand = expandAvaliarTambem != null && expandAvaliarTambem.getVisibility() != View.VISIBLE;
            expandAvaliarTambem(shouldExpand);
            if (shouldExpand) {
                loadAvaliarTambem();
            }
        });
    }

    private void expandProdutosSimilares(boolean expand) {
        // The panel is toggled only when both the panel and its icon were found; the icon itself
        // is not changed here.
        if (expandProdutosSimilares != null && iconExpandSimilares != null) {
            expandProdutosSimilares.setVisibility(expand ? View.VISIBLE : View.GONE);
        }
    }

    private void expandCompreJunto(boolean expand) {
        if (expandCompreJunto != null && iconExpandCompreJunto != null) {
            expandCompreJunto.setVisibility(expand ? View.VISIBLE : View.GONE);
        }
    }

    private void expandAvaliarTambem(boolean expand) {
        if (expandAvaliarTambem != null && iconExpandAvaliarTambem != null) {
            expandAvaliarTambem.setVisibility(expand ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The spinner is shown and the empty text hidden on the main thread before the query is
     * queued. Quick expand, collapse, expand queues two queries, and each result overwrites the
     * carousel in turn, even if the card is collapsed by then.
     */
    private void loadProdutosSimilares() {
        showLoading(progressProdutosSimilares, textSemProdutosSimilares);

        // The query, including reading the current product from the activity, runs on the worker
        // thread; only the posted lambda touches views.
        executorService.execute(() -> {
            List<Produto> produtos = loadSimilarProductsFromDatabase();

            mainHandler.post(() -> {
                hideLoading(progressProdutosSimilares);
                displayProducts(produtos, adapterProdutosSimilares, textSemProdutosSimilares, recyclerViewProdutosSimilares);
            });
        });
    }

    private void loadCompreJunto() {
        showLoading(progressCompreJunto, textSemCompreJunto);

        executorService.execute(() -> {
            List<Produto> produtos = loadBuyTogetherProductsFromDatabase();

            mainHandler.post(() -> {
                hideLoading(progressCompreJunto);
                displayProducts(produtos, adapterCompreJunto, textSemCompreJunto, recyclerViewCompreJunto);
            });
        });
    }

    private void loadAvaliarTambem() {
        showLoading(progressAvaliarTambem, textSemAvaliarTambem);

        executorService.execute(() -> {
            // Unlike the other two loaders, this one catches its own exceptions, so a failing
            // query still yields a list, possibly empty, and this post still runs.
            List<Produto> produtos = loadAlsoEvaluateProductsFromDatabase();

            mainHandler.post(() -> {
                hideLoading(progressAvaliarTambem);
                displayProducts(produtos, adapterAvaliarTambem, textSemAvaliarTambem, recyclerViewAvaliarTambem);
            });
        });
    }

    /**
     * Expects a non-null list, which each loader guarantees by returning its own ArrayList. An
     * empty list shows the empty text and hides the carousel; otherwise the carousel is shown and
     * the adapter receives the list.
     */
    private void displayProducts(List<Produto> produtos, CarouselAdapter adapter, TextView textSemProdutos, RecyclerView recyclerView) {
        if (produtos.isEmpty()) {
            showEmptyState(textSemProdutos, recyclerView);
        } else {
            if (textSemProdutos != null) textSemProdutos.setVisibility(View.GONE);
            if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
            if (adapter != null) adapter.setProducts(produtos);
        }
    }

    private void setupProdutosSimilaresCarousel() {
        if (recyclerViewProdutosSimilares == null) return;
        
        // Horizontal and not reversed, so items run left to right in the order the repository
        // returned them.
        recyclerViewProdutosSimilares.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(
            context, LinearLayoutManager.HORIZONTAL, false));
        
        // All three adapters share handleProductClick, so a tap in any carousel behaves the same.
        adapterProdutosSimilares = new CarouselAdapter(context, this::handleProductClick);
        recyclerViewProdutosSimilares.setAdapter(adapterProdutosSimilares);
    }

    private void setupCompreJuntoCarousel() {
        if (recyclerViewCompreJunto == null) return;
        
        recyclerViewCompreJunto.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(
            context, LinearLayoutManager.HORIZONTAL, false));
        
        adapterCompreJunto = new CarouselAdapter(context, this::handleProductClick);
        recyclerViewCompreJunto.setAdapter(adapterCompreJunto);
    }

    private void setupAvaliarTambemCarousel() {
        if (recyclerViewAvaliarTambem == null) return;
        
        recyclerViewAvaliarTambem.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(
            context, LinearLayoutManager.HORIZONTAL, false));
        
        adapterAvaliarTambem = new CarouselAdapter(context, this::handleProductClick);
        recyclerViewAvaliarTambem.setAdapter(adapterAvaliarTambem);
    }

    /**
     * Returns a new list, empty when there is no current product. Each repository result is
     * copied, so the adapter holds new objects carrying only the fields createSimplifiedProduto
     * sets.
     */
    private List<Produto> loadSimilarProductsFromDatabase() {
        List<Produto> produtos = new ArrayList<>();
        
        Produto currentProduto = getCurrentProduto();
        if (currentProduto == null) {
            return produtos;
        }
        
        ProdutoRep produtoRep = ProdutoRep.getInstance(context);
        List<Produto> similarProdutos = produtoRep.getSimilarProducts(currentProduto);
        
        for (Produto produto : similarProdutos) {
            produtos.add(createSimplifiedProduto(produto));
        }
        
        return produtos;
    }

    /**
     * Same shape as the similar-products loader, using the buy-together query.
     */
    private List<Produto> loadBuyTogetherProductsFromDatabase() {
        List<Produto> produtos = new ArrayList<>();
        
        Produto currentProduto = getCurrentProduto();
        if (currentProduto == null) {
            return produtos;
        }
        
        ProdutoRep produtoRep = ProdutoRep.getInstance(context);
        List<Produto> buyTogetherProdutos = produtoRep.getBuyTogetherProducts(currentProduto);
        
        for (Produto produto : buyTogetherProdutos) {
            produtos.add(createSimplifiedProduto(produto));
        }
        
        return produtos;
    }

    /**
     * Two levels of catch: the inner one skips a single product whose copy fails and keeps the
     * rest. For example, five results with the third throwing give four items. The outer one
     * covers the lookup and query and returns whatever was collected, here empty.
     */
    private List<Produto> loadAlsoEvaluateProductsFromDatabase() {
        List<Produto> produtos = new ArrayList<>();
        
        try {
            Produto currentProduto = getCurrentProduto();
            if (currentProduto == null) {
                return produtos;
            }
            
            ProdutoRep produtoRep = ProdutoRep.getInstance(context);
            List<Produto> alsoEvaluateProdutos = produtoRep.getAlsoEvaluateProducts(currentProduto);

            for (Produto produto : alsoEvaluateProdutos) {
                try {
                    produtos.add(createSimplifiedProduto(produto));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return produtos;
    }

    /**
     * Copies six fields: code, company code, description, brand code, list price and minimum
     * stock. Every other field keeps whatever a new Produto starts with.
     */
    private Produto createSimplifiedProduto(Produto original) {
        Produto produto = new Produto();
        produto.setCodigo(original.getCodigo());
        produto.setCodigoEmpresa(original.getCodigoEmpresa());
        produto.setDescricao(original.getDescricao());
        produto.setCodigoMarca(original.getCodigoMarca());
        produto.setPrecoLista(original.getPrecoLista());
        produto.setEstoqueMinimo(original.getEstoqueMinimo());
        return produto;
    }

    /**
     * Any exception from the activity is printed and turned into null, which every caller treats
     * as having no recommendations.
     */
    private Produto getCurrentProduto() {
        try {
            return activity.getCurrentProduto();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null items are ignored, and a failure while opening is reported as a short toast instead of
     * propagating into the adapter's click handling.
     */
    private void handleProductClick(Produto produto) {
        if (produto == null) return;
        
        try {
            openItemPedidoActivity(produto);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Erro ao processar seleção", Toast.LENGTH_SHORT).show();
        }
    }

    private void openItemPedidoActivity(Produto produto) {
        try {
            // The new screen receives only the product code and position 0, not the simplified
            // Produto.
            Intent intent = new Intent(context, ItemPedidoActivity.class);
            intent.putExtra("extra_produto", produto.getCodigo());
            intent.putExtra("position_produto", 0);
            
            // context is the activity, so this branch starts the screen with request code 7, and
            // the result returns through the activity's onActivityResult. The else branch adds
            // FLAG_ACTIVITY_NEW_TASK, which starting an activity from a non-Activity context
            // requires.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 7);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Erro ao abrir produto", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Hides the empty text so it never shows beside the spinner. The carousel's visibility is left
     * alone, so previous items stay visible during a reload.
     */
    private void showLoading(ProgressBar progress, TextView textSemProdutos) {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
        if (textSemProdutos != null) {
            textSemProdutos.setVisibility(View.GONE);
        }
    }
    
    /**
     * Only hides the spinner; displayProducts then chooses between the list and the empty text.
     */
    private void hideLoading(ProgressBar progress) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }
    
    private void showEmptyState(TextView textSemProdutos, RecyclerView recyclerView) {
        if (textSemProdutos != null) {
            textSemProdutos.setVisibility(View.VISIBLE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Clears each adapter's products, detaches the adapters from their RecyclerViews and shuts
     * down the executor. shutdown does not interrupt a queued or running load, so that load's
     * result can still be posted to the main thread afterwards.
     */
    public void onDestroy() {
        if (adapterProdutosSimilares != null) adapterProdutosSimilares.setProducts(null);
        if (adapterCompreJunto != null) adapterCompreJunto.setProducts(null);
        if (adapterAvaliarTambem != null) adapterAvaliarTambem.setProducts(null);

        if (recyclerViewProdutosSimilares != null) recyclerViewProdutosSimilares.setAdapter(null);
        if (recyclerViewCompreJunto != null) recyclerViewCompreJunto.setAdapter(null);
        if (recyclerViewAvaliarTambem != null) recyclerViewAvaliarTambem.setAdapter(null);

        if (executorService != null) {
            executorService.shutdown();
        }
    }
}
