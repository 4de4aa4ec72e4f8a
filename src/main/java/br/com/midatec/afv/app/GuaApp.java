/*
 * Process-wide Android Application that sets the app up at startup and holds shared in-memory
 * state. onCreate publishes the static instance, puts itself in front of the default crash
 * handler, and builds the Dagger AppComponent. It then injects that component into a fixed set of
 * repository singletons, and starts analytics, push notifications, a preference-change logger and
 * the Maps renderer. Per-order components are built from the AppComponent and kept until they are
 * released. The class also holds the shopping cart, a price-lookup product list, the current
 * catalog, a static metadata map and two LRU caches of product and entry lists for the rest of the
 * app.
 */
package br.com.midatec.afv.app;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import br.com.privario.model.Catalogo;
import br.com.privario.model.ItemProdutoCarrinho;
import br.com.midatec.afv.app.dgbrepair.DgbRepair;
import br.com.midatec.afv.bens.rep.ClienteBemRep;
import br.com.midatec.afv.bens.rep.InventarioItemRep;
import br.com.midatec.afv.bens.rep.InventarioRep;
import br.com.midatec.afv.cortes.CorteRep;
import br.com.midatec.afv.customerx.CustomerXTracking;
import br.com.midatec.afv.dados.EntradaProduto;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.LogFile;
import br.com.midatec.afv.pedido.PedidoModule;
import br.com.midatec.afv.pedido.rep.ProdutoFreteRep;
import br.com.midatec.afv.pedidomultiloja.PedidoMultiloja;
import br.com.midatec.afv.persistence.ColetaRep;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.questionario.rep.ItemQuizRep;
import br.com.midatec.afv.questionario.rep.PerguntaRep;
import br.com.midatec.afv.questionario.rep.QuestionarioRep;
import br.com.midatec.afv.questionario.rep.RespostaRep;
import br.com.midatec.afv.representante.repo.RepresentanteRep;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.LogThrowable;
import br.com.midatec.util.WindowInsetsHelper;
import br.com.midatec.util.log.MyLog;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cart.CartNotifier;
import android.util.LruCache;

public class GuaApp extends MultiDexApplication implements Thread.UncaughtExceptionHandler, SharedPreferences.OnSharedPreferenceChangeListener{

    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    /**
     * Set first thing in onCreate and null before that, so getInstance only returns the
     * Application once it has been created.
     */
    private static GuaApp instance;
    /**
     * Static and built lazily by getAppComponent. createPedidoComponent and
     * createPedidoMultilojaComponent read this field directly, so they depend on getAppComponent
     * having run, which onCreate does.
     */
    private static AppComponent appComponent;
    /**
     * Static key-value store shared by setMetadata, getMetadata and removeMetadata. Its contents
     * last for the life of the process, and a second put on a key replaces the earlier value.
     */
    private static Map<String, String> globalMetadata = new HashMap<>();
    private PedidoComponent pedidoComponent;
    private PedidoMultilojaComponent pedidoMultilojaComponent;
    /**
     * Holds one entry per distinct item, compared with equals. The quantity lives inside each
     * ItemProdutoCarrinho, and the list size, not the total quantity, is what CartNotifier
     * receives.
     */
    private ArrayList<ItemProdutoCarrinho> mCarrinho = new ArrayList<>();
    private Thread.UncaughtExceptionHandler rootHandler;
    private Catalogo mCurrentCatalogo;
    private boolean cargaDownloaded = false;
    /**
     * android.util.LruCache with the default sizeOf counts entries. This cache therefore keeps at
     * most 4096 keyed product lists, and the entry cache at most 2048, evicting the least recently
     * used first.
     */
    LruCache produtoLruCache = new LruCache(4096);
    LruCache entradaProdutoCache = new LruCache(2048);
    private Tracker mTracker;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ArrayList<Produto> carrinhoConsultaDePrecos  = new ArrayList<>();


    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // The Tracker is created on the first call only; because the method is synchronized,
        // concurrent first calls all get the same instance.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
            mTracker.enableExceptionReporting(true);
            mTracker.enableAutoActivityTracking(true);
        }
        return mTracker;
    }

    public static GuaApp getInstance() {
        return instance;
    }

    public PedidoComponent createPedidoComponent(Pedido pedido) {
        pedidoComponent = appComponent.plus(new PedidoModule(pedido));
        return pedidoComponent;
    }

    public PedidoMultilojaComponent createPedidoMultilojaComponent(PedidoMultiloja pedido) {
        pedidoMultilojaComponent = appComponent.plus(new PedidoMultilojaModule(pedido));
        return pedidoMultilojaComponent;
    }

    public AppComponent getAppComponent() {
        // Lazy build: the first call creates the component from an AppModule wrapping this
        // Application, and every later call returns that same object.
        if (appComponent == null) {
            appComponent = DaggerAppComponent.builder()
                    .appModule(new AppModule(this))
                    .build();
        }
        return appComponent;
    }

    /**
     * Returns the live list, not a copy. Caller edits change the cart directly, but they skip the
     * CartNotifier count update that addToCart and subFromCart send.
     */
    public ArrayList<ItemProdutoCarrinho> getCarrinho() {
        return mCarrinho;
    }

    public ArrayList<Produto> getCarrinhoConsultaDePrecos() {
        return carrinhoConsultaDePrecos;
    }

    public Catalogo getCurrentCatalog() {
        return mCurrentCatalogo;
    }

    public List<Produto> getFromCache(String key) {
        List<Produto> list = (List<Produto>) produtoLruCache.get(key);
        // Returns null on a miss, otherwise a fresh ArrayList copy, so callers can change the
        // result without altering the cached list. getFromEntradaCache follows the same rule.
        return list == null ? list : new ArrayList<>(list);
    }

    public List<EntradaProduto> getFromEntradaCache(String key) {
        List<EntradaProduto> list = (List<EntradaProduto>) entradaProdutoCache.get(key);
        return list == null ? list : new ArrayList<>(list);
    }

    /**
     * Matches with equals and returns the stored instance rather than the argument, so changes to
     * the result act on the cart's own entry. Returns null when there is no match.
     */
    public ItemProdutoCarrinho getItemProdutoCarrinho(ItemProdutoCarrinho item) {
        for(ItemProdutoCarrinho it : mCarrinho) {
            if (it.equals(item))
                return it;
        }

        return null;
    }

    public String getMetadata(String fieldName) {
        return globalMetadata.get(fieldName);
    }

    public PedidoComponent getPedidoComponent() {
        return pedidoComponent;
    }

    public PedidoMultilojaComponent getPedidoMultilojaComponent() {
        return pedidoMultilojaComponent;
    }

    /**
     * Builds a new list with one Produto per cart entry, in cart order, ignoring quantities.
     */
    public List<Produto> getProdutosCarrinho() {
        List<Produto> prodsCarrinho = new ArrayList<>();
        for (ItemProdutoCarrinho it : getCarrinho()) {
            prodsCarrinho.add(it.getProduto());
        }
        return prodsCarrinho;
    }

    public boolean hasCargaDownloaded() {
        return cargaDownloaded;
    }

    public boolean hasProductInCart(ItemProdutoCarrinho item) {
        return mCarrinho.contains(item);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup, so later steps such as
        // OneSignal.initWithContext(GuaApp.getInstance()) receive a non-null Application.
        instance = this;

        DgbRepair.initialize(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The previous default handler is saved before this object replaces it, so
        // uncaughtException can pass the crash on after logging it.
        rootHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity a, @Nullable Bundle b) {
                // Runs for each Activity created after this registration, handing its window and
                // content view to WindowInsetsHelper.install.
                WindowInsetsHelper.install(
                        a.getWindow(),
                        a.findViewById(android.R.id.content)
                );
            }

            @Override
            public void onActivityStarted(@NonNull Activity a) { }

            @Override
            public void onActivityResumed(@NonNull Activity a) { }

            @Override
            public void onActivityPaused(@NonNull Activity a) { }

            @Override
            public void onActivityStopped(@NonNull Activity a) { }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity a, @NonNull Bundle b) { }

            @Override
            public void onActivityDestroyed(@NonNull Activity a) { }
        });

        // The first getAppComponent call builds the AppComponent. Each repository singleton then
        // gets its dependencies from that shared component once per process start.
        getAppComponent().inject(GuaSharedRep.getInstance());
        getAppComponent().inject(ItemQuizRep.getInstance());
        getAppComponent().inject(RespostaRep.getInstance());
        getAppComponent().inject(PerguntaRep.getInstance());
        getAppComponent().inject(QuestionarioRep.getInstance());
        getAppComponent().inject(ClienteBemRep.getInstance());
        getAppComponent().inject(InventarioRep.getInstance());
        getAppComponent().inject(InventarioItemRep.getInstance());
        getAppComponent().inject(RepresentanteRep.getInstance());
        getAppComponent().inject(ProdutoFreteRep.getInstance());
        getAppComponent().inject(ItemPedidoRep.getInstance());
        getAppComponent().inject(PedidoRep.getInstance());
        getAppComponent().inject(CorteRep.getInstance());
        getAppComponent().inject(ColetaRep.getInstance());

        CartNotifier.getInstance().init(this);
        getAppComponent();

        //Google Analytcs
        getDefaultTracker();

        //CustomerX Metrics
        CustomerXTracking.getInstance().registerLifeCycle(this);

        // OneSignal - iniciar notificações remotas
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        // The setLogLevel call above sends verbose SDK output to logcat and none on screen. The
        // SDK is bound to the Application context before the app id is set.
        OneSignal.initWithContext(GuaApp.getInstance());
        OneSignal.setAppId(ONESIGNAL_APP_ID);

        // Android holds this listener only weakly; the application object
        // lives as long as the process, so it stays registered.
        getSharedPreferences("aeeee", MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);


        // Asks for the latest Maps renderer. The callback only logs which renderer the SDK
        // actually chose, LATEST or LEGACY.
        MapsInitializer.initialize(
                this,
                MapsInitializer.Renderer.LATEST,
                new OnMapsSdkInitializedCallback() {
                    @Override
                    public void onMapsSdkInitialized(@NonNull MapsInitializer.Renderer renderer) {
                        switch (renderer) {
                            case LATEST:
                                MyLog.d("MapsInitializer: The latest version of the renderer is used.");
                                break;
                            case LEGACY:
                                MyLog.d("MapsInitializer: The legacy version of the renderer is used.");
                                break;
                        }
                    }
                });
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Logs the changed key together with the whole map from getAll(), so each write to the
        // registered preferences file records that file's full contents.
        GeradorLog.InsereLog(LogFile.SHARED_PREFERENCES, "onSharedPreferenceChanged:key=" + key + "|" + sharedPreferences.getAll() + "|");
    }
    @Override
    public void onTerminate() {
        //CustomerX Metrics
        CustomerXTracking.getInstance().unregisterLifeCycle(this);
        super.onTerminate();
    }

    public void releasePedidoComponent() {
        pedidoComponent = null;
    }

    public void releasePedidoMultilojaComponent() {
        pedidoMultilojaComponent = null;
    }

    public void removeMetadata(String fieldName) {
        globalMetadata.remove(fieldName);
    }

    public void setCargaDownloaded(boolean hasCarga) {
        cargaDownloaded = hasCarga;
    }

    /**
     * Replaces the list reference. Lists already handed out by getCarrinho keep pointing to the
     * old cart, and no cart-count update is sent.
     */
    public void setCarrinho(ArrayList<ItemProdutoCarrinho> mCarrinho) {
        this.mCarrinho = mCarrinho;
    }

    public void setCarrinhoConsultaDePrecos(ArrayList<Produto> carrinhoConsultaDePrecos) {
        this.carrinhoConsultaDePrecos = carrinhoConsultaDePrecos;
    }

    public void setCurrentCatalog(Catalogo catalogo) {
        mCurrentCatalogo = catalogo;
    }

    public void setMetadata(String fieldName, String value) {
        globalMetadata.put(fieldName, value);
    }

    public void subFromCart(ItemProdutoCarrinho item) {
        // Works on the cart's stored instance, not the argument; if the item is not in the cart,
        // the method returns without notifying.
        ItemProdutoCarrinho editItem = getItemProdutoCarrinho(item);

        if (editItem == null) {
            return;
        }

        // Decrements every entry equal to the found one. addToCart keeps entries distinct, so
        // normally exactly one entry is decremented.
        for (int i = 0; i < mCarrinho.size(); i++) {
            if (mCarrinho.get(i).equals(editItem)) {
                mCarrinho.get(i).decrement();
            }
        }

        // Example: with a cart [A(1), B(2)], removing A takes its quantity to 0, so A is removed
        // and the count sent is "1". If A had quantity 3, it would stay at 2 and the count would
        // remain "2".
        if (editItem.getQuantity() == 0) {
            mCarrinho.remove(editItem);
        }

        CartNotifier.getInstance().updateCartCount(String.valueOf(mCarrinho.size()));
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LogThrowable.print(e);
        // Hands the crash to the saved handler, so the previous handler's usual crash handling
        // still runs after logging.
        rootHandler.uncaughtException(t, e);
    }

    public void addToCart(ItemProdutoCarrinho item) {
        // A matching entry is removed and its stored instance takes the place of the argument. It
        // is then incremented and appended, which moves it to the end of the cart. Example: [A(2),
        // B(1)] plus A gives [B(1), A(3)] and count "2". A new item C is incremented once and
        // appended, giving count "3".
        for (int i = 0; i < mCarrinho.size(); i++) {
            if (mCarrinho.get(i).equals(item)) {
                item = mCarrinho.remove(i);
                break;
            }
        }

        item.increment();
        mCarrinho.add(item);

        CartNotifier.getInstance().updateCartCount(String.valueOf(mCarrinho.size()));
    }

    public void addToCache(String key, List<Produto> produtos) {
        // The check and the put run under the cache's lock, so two threads cannot both store a
        // list for the same key. The first list stored for a key wins until it is evicted, and it
        // is kept as passed, not copied.
        synchronized (produtoLruCache) {
            if (produtoLruCache.get(key) == null) {
                produtoLruCache.put(key, produtos);
            }
        }
    }

    public void addToEntradaCache(String key, List<EntradaProduto> entradas) {
        // Same first-writer-wins rule as addToCache, applied to the entry cache.
        synchronized (entradaProdutoCache) {
            if (entradaProdutoCache.get(key) == null) {
                entradaProdutoCache.put(key, entradas);
            }
        }
    }

    /**
     * Empties only the product cache; the entry cache has its own clearEntradaCache.
     */
    public void clearCache() {
        produtoLruCache.evictAll();
    }

    public void clearEntradaCache() {
        entradaProdutoCache.evictAll();
    }
}
