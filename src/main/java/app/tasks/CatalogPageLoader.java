/*
 * Builds catalog pages in the background. It picks a product list from the task arguments or the
 * repository, narrows it by the selected groups and search text, then packs products first-fit
 * into Page objects. Lists under 200 products are paged on the worker thread; larger ones are
 * split into five bands, paged on a thread pool and joined in band order. The listener gets
 * onStartTask first, then either onFinishTask with a ProductGroup or onError with the stored
 * exception.
 */
package app.tasks;

import android.os.AsyncTask;

import br.com.privario.model.Catalogo;
import br.com.privario.model.Categoria;
import br.com.privario.model.ItemProductCatalog;
import br.com.privario.model.ProductGroup;
import br.com.privario.model.SubCategoria;
import br.com.privario.ui.view.layout.Page;
import br.com.midatec.afv.dados.AbstractGrupo;

import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.db.CatalogoProdutoRepository;
import app.listener.CatalogTaskListener;

public class CatalogPageLoader extends AsyncTask {

    /**
     * Receives the finished pages; the parallel path appends each band's pages here only after
     * every thread has finished.
     */
    private ArrayList pages;
    private CatalogTaskListener listener;
    /**
     * Set only in the catch of doInBackground, and passed to onError when the result is null.
     */
    private Exception error;
    private Catalogo catalogo;
    private Categoria categoria;
    private SubCategoria subCategoria;
    private String searchText;
    /**
     * Each entry holds groups whose matching products, combined, replace the product list; an
     * empty map skips group filtering.
     */
    private Map groups;

    public CatalogPageLoader(CatalogTaskListener aListener, Catalogo catalogo, Categoria categoria,
                             SubCategoria subCategoria, String searchText, Map aGroups){
        this.listener = aListener;
        this.catalogo = catalogo;
        this.subCategoria = subCategoria;
        this.categoria = categoria;
        this.searchText = searchText;

        this.pages = new ArrayList();
        // A null map becomes empty, so doInBackground can test isEmpty without a null check.
        this.groups = aGroups == null ? new HashMap() : aGroups;
    }

    /**
     * First-fit placement: scans pages in list order, adds the product to the first page whose
     * canFit accepts it and returns that page. It returns null and changes nothing when no page
     * fits or the list is empty.
     */
    private Page findPageFor(ItemProductCatalog product, List aPages) {

        for(Page page : (List<Page>)aPages){

            if(page.canFit(product)) {
                page.addItem(product);
                return page;
            }
        }

        return null;
    }

    // Divide os produtos em cinco faixas, paginadas em paralelo.
    private void loadPagesInParallel(final List all) throws InterruptedException {

            final int nthreads = 5;
            // Only reached with 200 or more products. For example, 203 products give chunk 40 and
            // resto 3, so the bands are [0,40), [40,80), [80,120), [120,160) and [160,203); the
            // last band takes the remainder.
            int chunk = all.size() / 5;
            int resto = all.size() % 5;
            final int[] bounds = new int[]{0, chunk,
                    chunk, 2 * chunk,
                    2 * chunk, 3 * chunk,
                    3 * chunk, 4 * chunk,
                    4 * chunk, (4 * chunk) + chunk + resto};

            ExecutorService executor = Executors.newFixedThreadPool(nthreads);

            // Each band writes only to its own page list and only reads all. Since each band
            // starts with no pages, a page never holds products from two bands.
            final List pages1 = new ArrayList();
            Runnable r1 = new Runnable() {
                @Override
                public void run() {

                    for (int i = bounds[0]; i < bounds[1]; i++) {
                        addToPages(i, all, pages1);
                    }
                }
            };

            final List pages2 = new ArrayList();
            Runnable r2 = new Runnable() {
                @Override
                public void run() {

                    for (int i = bounds[2]; i < bounds[3]; i++) {
                        addToPages(i, all, pages2);
                    }
                }
            };

            final List pages3 = new ArrayList();
            Runnable r3 = new Runnable() {
                @Override
                public void run() {

                    for (int i = bounds[4]; i < bounds[5]; i++) {
                        addToPages(i, all, pages3);
                    }
                }
            };

            final List pages4 = new ArrayList();
            Runnable r4 = new Runnable() {
                @Override
                public void run() {

                    for (int i = bounds[6]; i < bounds[7]; i++) {
                        addToPages(i, all, pages4);
                    }
                }
            };

            final List pages5 = new ArrayList();
            Runnable r5 = new Runnable() {
                @Override
                public void run() {

                    for (int i = bounds[8]; i < bounds[9]; i++) {
                        addToPages(i, all, pages5);
                    }
                }
            };

            executor.execute(r1);
            executor.execute(r2);
            executor.execute(r3);
            executor.execute(r4);
            executor.execute(r5);

            // awaitTermination blocks until all five bands finish, which must happen before the
            // band lists are read below.
            executor.shutdown();
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);

            // Appending in band order keeps the pages in product order.
            pages.addAll(pages1);
            pages.addAll(pages2);
            pages.addAll(pages3);
            pages.addAll(pages4);
            pages.addAll(pages5);
    }

    /**
     * Places product i into the given page list, opening a new page holding only that product when
     * no existing page can fit it.
     */
    private void addToPages(int i, List products, List pages) {
        ItemProductCatalog product = (ItemProductCatalog) products.get(i);
        Page page = findPageFor(product, pages);

        if (page == null) {

            page = new Page();
            page.addItem(product);
            pages.add(page);

        }
    }

    /**
     * The product list is chosen in this order. A non-empty List as first param is used as is.
     * Otherwise, with params, categoria and subCategoria, it uses searchProdutos with all params.
     * With params and categoria, it uses searchProdutosByCategoria. With no params and no
     * subCategoria, it uses getProdutosByCategoria. With no categoria, it uses the first param as
     * a List. Failing all of these, it uses getProdutosByCategoriaFiltered. Any exception yields
     * null.
     */
    @Override
    protected ProductGroup doInBackground(Object ... params) {
        try{

            List all = (params.length > 0) && (params[0] instanceof List) && (((List) params[0]).size() > 0) ? (List) params[0] :
                               (( (params.length != 0) && (categoria != null) && (subCategoria != null) ) ?

                                CatalogoProdutoRepository.getInstance(listener.getContext()).searchProdutos(catalogo, categoria, subCategoria,
                                                        Arrays.asList(params), searchText) :

                               ( (params.length != 0) && (categoria != null) ) ?

                                CatalogoProdutoRepository.getInstance(listener.getContext()).searchProdutosByCategoria(catalogo, categoria,
                                                                                                             Arrays.asList(params),
                                                                                                             searchText) :

                               ((categoria != null) && (subCategoria == null) ) ?

                               CatalogoProdutoRepository.getInstance(listener.getContext()).getProdutosByCategoria(catalogo, categoria) :

                               (categoria == null )? (List) params[0] :

                               CatalogoProdutoRepository.getInstance(listener.getContext()).getProdutosByCategoriaFiltered(catalogo, categoria,
                                                                                                              subCategoria, searchText));
                    
            if (!this.groups.isEmpty()) {
                // The LinkedHashSet drops products matched by more than one grupo and keeps
                // first-match order; each grupo serves as a Guava predicate.
                Set unique = new LinkedHashSet();

                for(Map.Entry<String, List<AbstractGrupo>> entry : (Set<Map.Entry<String, List<AbstractGrupo>>>) groups.entrySet()) {
                    for(AbstractGrupo grupo : entry.getValue()){
                        unique.addAll(Collections2.filter(all, grupo));
                    }
                }
                List filtered = new ArrayList(unique);

                // Here the search text is applied only to the group-filtered list, as a
                // case-sensitive substring test on the product description.
                if ((searchText != null) && (!searchText.isEmpty())) {
                    all = new ArrayList();

                    for (ItemProductCatalog product : (List<ItemProductCatalog>) filtered) {
                        if (product.getProduto().getDescricao().contains(searchText)) {
                            all.add(product);
                        }
                    }
                }
                else{
                    all = filtered;
                }
            }

            if(all.size() < 200) {
                for (int i = 0; i < all.size(); i++) {
                    addToPages(i, all, pages);
                }
            }
            else{
                loadPagesInParallel(all);
            }

            // The count is the size of the final filtered product list, not the number of pages.
            return new ProductGroup(pages, all.size());

        }catch (Exception e){
            this.error = e;
            return null;
        }
    }

    /**
     * Called from onPostExecute on the main thread; a null result means doInBackground caught an
     * exception.
     */
    protected void deliverResult(ProductGroup result) {
        if(result != null){
            listener.onFinishTask(result);
        }
        else{
            listener.onError(error);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ProductGroup) result);
    }

    @Override
    protected void onPreExecute() {
        this.listener.onStartTask();
    }

}
