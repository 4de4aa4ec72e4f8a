/*
 * Drives a collapsible panel of similar products inside ItemPedidoActivity. initialize() finds the
 * views under layoutProdutosSimilares, attaches a horizontal RecyclerView with a CarouselAdapter,
 * and makes the card a toggle. Opening the panel starts a load: the progress bar is shown, a task
 * waits on a single background thread, and the result is posted back through a main-looper handler
 * to hide progress and show the empty state. Any view field can stay null when the layout is
 * absent, so the methods that touch views check for null first. onDestroy clears the adapter and
 * shuts the executor down.
 */
package br.com.midatec.afv.pedido.similares;

import android.content.Context;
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
import br.com.midatec.afv.pedido.ItemPresenter;
import br.com.midatec.afv.pedido.recommendation.CarouselAdapter;
import br.com.midatec.afv.persistence.ProdutoRep;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Gerenciador de Produtos Similares para ItemPedidoActivity
 */
public class ProdutosSimilaresManager {
    
    private final ItemPedidoActivity activity;
    private final Context context;
    /**
     * A single worker thread, so tasks run one at a time in the order they were submitted.
     */
    private final ExecutorService executorService;
    /**
     * Bound to the main looper so that background tasks can hand view updates back to the UI
     * thread.
     */
    private final Handler mainHandler;
    
    // UI Components
    private View cardProdutosSimilares;
    private View expandProdutosSimilares;
    private View iconExpandSimilares;
    private ProgressBar progressProdutosSimilares;
    private RecyclerView recyclerViewProdutosSimilares;
    private TextView textSemProdutosSimilares;
    /**
     * Created in setupCarousel and stays null when the recycler view is absent, which is why
     * displayProducts and onDestroy check it.
     */
    private CarouselAdapter adapterProdutosSimilares;
    
    public ProdutosSimilaresManager(ItemPedidoActivity activity) {
        this.activity = activity;
        this.context = activity;
        this.executorService = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * Cria uma cópia simplificada do produto
     */
    private Produto createSimplifiedProduto(Produto original) {
        // Only code, company code, description, brand, list price and minimum stock are carried
        // over; no other field of the original is copied.
        Produto simplified = new Produto();
        simplified.setCodigo(original.getCodigo());
        simplified.setCodigoEmpresa(original.getCodigoEmpresa());
        simplified.setDescricao(original.getDescricao());
        simplified.setCodigoMarca(original.getCodigoMarca());
        simplified.setPrecoLista(original.getPrecoLista());
        simplified.setEstoqueMinimo(original.getEstoqueMinimo());
        
        return simplified;
    }
    
    /**
     * Exibe os produtos no carousel
     */
    private void displayProducts(List<Produto> produtos) {
        // The list must be non-null. An empty list switches to the empty-state view without
        // touching the adapter.
        if (produtos.isEmpty()) {
            showEmptyState();
        } else {
            showProductsState();
            if (adapterProdutosSimilares != null) {
                adapterProdutosSimilares.setProducts(produtos);
            }
        }
    }
    
    /**
     * Expande ou recolhe a visualização dos produtos similares
     */
    private void expandView(boolean expand) {
        // Both the container and the icon must be found, otherwise the call does nothing, even
        // though only the container's visibility is changed.
        if (expandProdutosSimilares != null && iconExpandSimilares != null) {
            expandProdutosSimilares.setVisibility(expand ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * Trata o clique em um produto similar
     */
    private void handleProductClick(Produto produto) {
        if (produto != null) {
            try {
                // Falls back to the word Produto when the description is null, so the toast never
                // reads "null".
                String descricao = produto.getDescricao() != null ? produto.getDescricao() : "Produto";
                Toast.makeText(context, "Produto similar selecionado: " + descricao, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Erro ao processar seleção", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Esconde o indicador de loading
     */
    private void hideLoading() {
        if (progressProdutosSimilares != null) {
            progressProdutosSimilares.setVisibility(View.GONE);
        }
    }
    
    /**
     * Inicializa os componentes da UI
     */
    private void initializeViews() {
        // Every view is looked up under this container. If the activity layout does not include
        // it, all view fields stay null and the later setup steps return early.
        View rootView = activity.findViewById(R.id.layoutProdutosSimilares);
        if (rootView == null) {
            return; // Layout não está incluído na interface atual
        }
        
        cardProdutosSimilares = rootView;
        iconExpandSimilares = rootView.findViewById(R.id.icon_expand_similares);
        expandProdutosSimilares = rootView.findViewById(R.id.expand_produtos_similares);
        recyclerViewProdutosSimilares = rootView.findViewById(R.id.recyclerview_produtos_similares);
        progressProdutosSimilares = rootView.findViewById(R.id.progress_produtos_similares);
        textSemProdutosSimilares = rootView.findViewById(R.id.text_sem_produtos_similares);
    }
    
    /**
     * Exibe o indicador de carregamento e, após uma breve espera, o estado vazio
     */
    private void loadProdutosSimilares() {
        if (progressProdutosSimilares != null) {
            progressProdutosSimilares.setVisibility(View.VISIBLE);
        }
        if (textSemProdutosSimilares != null) {
            textSemProdutosSimilares.setVisibility(View.GONE);
        }
        
        // The wait runs on the executor so the UI thread is not blocked. Views may only be touched
        // on the main thread, so the outcome comes back through mainHandler.
        executorService.execute(() -> {
            try {
                Thread.sleep(500); // Simula carregamento
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
                
            // Every load ends here: progress is hidden, the recycler view is hidden and the
            // no-products text is shown.
            mainHandler.post(() -> {
                hideLoading();
                showEmptyState();
            });
        });
    }
    
    /**
     * Carrega a lista de produtos similares do banco de dados
     */
    private List<Produto> loadSimilarProductsFromDatabase() {
        // A new list is returned in every case. It is empty when there is no current product, no
        // similar ones, or an early failure.
        List<Produto> produtoList = new ArrayList<>();
        
        // Any exception is caught and logged, and the copies made so far are returned. This covers
        // a ClassCastException from the presenter cast and a NullPointerException in the loop if
        // getSimilaresList returns null.
        try {
            // Pega o produto atual do presenter
            Produto produtoAtual = ((ItemPresenter) activity.getPresenter()).getProduto();
            if (produtoAtual != null) {
                // Carrega produtos similares da base de dados
                List<Produto> similares = ProdutoRep.getInstance(context).getSimilaresList(produtoAtual);
                
                // Adiciona uma cópia simplificada de cada produto similar
                for (Produto produto : similares) {
                    // A failure while copying one product skips only that product; the rest of the
                    // list is still built.
                    try {
                        Produto produtoSimplificado = createSimplifiedProduto(produto);
                        produtoList.add(produtoSimplificado);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return produtoList;
    }
    
    /**
     * Configura o carousel de produtos
     */
    private void setupCarousel() {
        // Without the recycler view no adapter is created, so adapterProdutosSimilares stays null.
        if (recyclerViewProdutosSimilares == null) {
            return;
        }
        
        // Configurar layout manager horizontal
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // Horizontal and not reversed, which makes the carousel scroll sideways.
        recyclerViewProdutosSimilares.setLayoutManager(layoutManager);
        
        // Configurar adapter
        adapterProdutosSimilares = new CarouselAdapter(context, new CarouselAdapter.OnProductClickListener() {
            @Override
            public void onProductClick(Produto produto) {
                // Clicks go to handleProductClick, which only shows a toast with the product
                // description.
                handleProductClick(produto);
            }
        });
        
        recyclerViewProdutosSimilares.setAdapter(adapterProdutosSimilares);
    }
    
    /**
     * Configura os listeners de clique
     */
    private void setupClickListeners() {
        // The whole card acts as the toggle. When there is no card, no listener is set.
        if (cardProdutosSimilares == null) {
            return;
        }
        
        cardProdutosSimilares.setOnClickListener(v -> {
            // Expands only when the container exists and is hidden. For example, a GONE container
            // gives true, so it is shown and a load starts. A VISIBLE container gives false, so it
            // is hidden and nothing loads. A missing container also gives false.
            boolean shouldExpand = expandProdutosSimilares != null && expandProdutosSimilares.getVisibility() != View.VISIBLE;
            
            expandView(shouldExpand);
            
            if (shouldExpand) {
                // Each expansion starts a new load, so opening the panel several times queues
                // several tasks on the single executor.
                loadProdutosSimilares();
            }
        });
    }
    
    /**
     * Mostra o estado vazio (sem produtos)
     */
    private void showEmptyState() {
        if (textSemProdutosSimilares != null) {
            textSemProdutosSimilares.setVisibility(View.VISIBLE);
        }
        if (recyclerViewProdutosSimilares != null) {
            recyclerViewProdutosSimilares.setVisibility(View.GONE);
        }
    }
    
    /**
     * Mostra estado de erro
     */
    private void showError() {
        // Only the text view changes; the recycler view keeps whatever visibility it had.
        if (textSemProdutosSimilares != null) {
            textSemProdutosSimilares.setVisibility(View.VISIBLE);
            textSemProdutosSimilares.setText("Erro ao carregar produtos similares");
        }
    }
    
    /**
     * Mostra o estado com produtos
     */
    private void showProductsState() {
        if (textSemProdutosSimilares != null) {
            textSemProdutosSimilares.setVisibility(View.GONE);
        }
        if (recyclerViewProdutosSimilares != null) {
            recyclerViewProdutosSimilares.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Método público para inicializar o gerenciador
     */
    public void initialize() {
        // The order matters. setupCarousel and setupClickListeners read the fields that
        // initializeViews sets, so the views must be looked up first.
        initializeViews();
        setupCarousel();
        setupClickListeners();
    }
    
    /**
     * Libera recursos quando a activity é destruída
     */
    public void onDestroy() {
        if (adapterProdutosSimilares != null) {
            // The adapter's data is cleared before the adapter is detached from the recycler view.
            adapterProdutosSimilares.setProducts(null);
        }
        if (recyclerViewProdutosSimilares != null) {
            recyclerViewProdutosSimilares.setAdapter(null);
        }
        if (executorService != null) {
            // shutdown refuses new tasks but lets a queued or sleeping load finish, so its posted
            // UI update can still run after this call.
            executorService.shutdown();
        }
    }
}
