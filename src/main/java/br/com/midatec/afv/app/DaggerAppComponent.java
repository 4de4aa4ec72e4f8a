/*
 * Builds the app-wide dependency graph. A Builder takes a required AppModule and an optional
 * ShoppingCartModule, and build() creates an AppComponentImpl that wraps each module factory in a
 * caching provider, so the context, shared preferences, formatter, saldo and IPI repositories and
 * shopping cart are each created once per component on first use. The public inject methods set
 * fields on repositories, adapters, activities and presenters by pulling values from those
 * providers. plus(...) opens a child component for one order or one multi-store order. Each child
 * caches its own order objects and reads app-level values through the parent reference it holds,
 * so build() must come before any plus or inject call.
 */
package br.com.midatec.afv.app;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.midatec.afv.bens.rep.ClienteBemRep;
import br.com.midatec.afv.bens.rep.ClienteBemRep_MembersInjector;
import br.com.midatec.afv.bens.rep.InventarioItemRep;
import br.com.midatec.afv.bens.rep.InventarioItemRep_MembersInjector;
import br.com.midatec.afv.bens.rep.InventarioRep;
import br.com.midatec.afv.bens.rep.InventarioRep_MembersInjector;
import br.com.midatec.afv.cortes.CorteRep;
import br.com.midatec.afv.cortes.CorteRep_MembersInjector;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.iara.importacao.ImportaArquivosPresenter;
import br.com.midatec.afv.iara.importacao.ImportaArquivosPresenter_MembersInjector;
import br.com.midatec.afv.pedido.AjustaCabecalhoPresenter;
import br.com.midatec.afv.pedido.AjustaCabecalhoPresenter_MembersInjector;
import br.com.midatec.afv.pedido.BaseItemPedidoAdapter;
import br.com.midatec.afv.pedido.BaseItemPedidoAdapter_MembersInjector;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.BasePedidoPresenter_MembersInjector;
import br.com.midatec.afv.pedido.ItemPresenter;
import br.com.midatec.afv.pedido.ItemPresenter_MembersInjector;
import br.com.midatec.afv.pedido.ObservacoesActivity;
import br.com.midatec.afv.pedido.ObservacoesActivity_MembersInjector;
import br.com.midatec.afv.pedido.PedidoModule;
import br.com.midatec.afv.pedido.PedidoModule_ProvideBasePedidoFactory;
import br.com.midatec.afv.pedido.PedidoModule_ProvidePedidoFactory;
import br.com.midatec.afv.pedido.PedidoPresenter;
import br.com.midatec.afv.pedido.PedidoPresenter_MembersInjector;
import br.com.midatec.afv.pedido.PedidoResumoActivity;
import br.com.midatec.afv.pedido.PedidoResumoActivity_MembersInjector;
import br.com.midatec.afv.pedido.modulos.orcamento.ItemAlteradoAdapter;
import br.com.midatec.afv.pedido.modulos.orcamento.ItemAlteradoAdapter_MembersInjector;
import br.com.midatec.afv.pedido.modulos.proposta.ItemPropostaAlteradoAdapter;
import br.com.midatec.afv.pedido.modulos.proposta.ItemPropostaAlteradoAdapter_MembersInjector;
import br.com.midatec.afv.pedido.rep.ProdutoFreteRep;
import br.com.midatec.afv.pedido.rep.ProdutoFreteRep_MembersInjector;
import br.com.midatec.afv.pedido.service.FormaPrecoVendaService;
import br.com.midatec.afv.pedido.service.PedidoService;
import br.com.midatec.afv.pedido.service.PedidoService_MembersInjector;
import br.com.midatec.afv.pedido.sugestao.CatalogoIaraPresenter;
import br.com.midatec.afv.pedido.sugestao.CatalogoIaraPresenter_MembersInjector;
import br.com.midatec.afv.pedido.sugestao.SugestaoVendaPresenter;
import br.com.midatec.afv.pedido.sugestao.SugestaoVendaPresenter_MembersInjector;
import br.com.midatec.afv.pedido.view.dialog.DialogVerba;
import br.com.midatec.afv.pedido.view.dialog.DialogVerbaBonificada;
import br.com.midatec.afv.pedido.view.dialog.DialogVerbaBonificada_MembersInjector;
import br.com.midatec.afv.pedido.view.dialog.DialogVerba_MembersInjector;
import br.com.midatec.afv.pedidomultiloja.DetailsItemPedidoMultilojaActivity;
import br.com.midatec.afv.pedidomultiloja.DetailsItemPedidoMultilojaActivity_MembersInjector;
import br.com.midatec.afv.pedidomultiloja.PedidoMultiloja;
import br.com.midatec.afv.pedidomultiloja.PedidoMultilojaItemPresenter;
import br.com.midatec.afv.pedidomultiloja.PedidoMultilojaItemPresenter_MembersInjector;
import br.com.midatec.afv.pedidomultiloja.PedidoMultilojaPresenter;
import br.com.midatec.afv.pedidomultiloja.PedidoMultilojaPresenter_MembersInjector;
import br.com.midatec.afv.pedidomultiloja.PedidoMultilojaResumoFragment;
import br.com.midatec.afv.pedidomultiloja.PedidoMultilojaResumoFragment_MembersInjector;
import br.com.midatec.afv.pedidomultiloja.PedidoMultilojaService;
import br.com.midatec.afv.pedidomultiloja.PedidoResumoMultilojaActivity;
import br.com.midatec.afv.pedidomultiloja.PedidoResumoMultilojaActivity_MembersInjector;
import br.com.midatec.afv.persistence.ColetaRep;
import br.com.midatec.afv.persistence.ColetaRep_MembersInjector;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.afv.persistence.ItemPedidoRep_MembersInjector;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.PedidoRep_MembersInjector;
import br.com.midatec.afv.persistence.SaldoRep;
import br.com.midatec.afv.persistence.TributacaoIpiRep;
import br.com.midatec.afv.produto.ProdutoCatalogoActivity;
import br.com.midatec.afv.produto.ProdutoCatalogoActivity_MembersInjector;
import br.com.midatec.afv.produto.ProdutoCatalogoPedidoPresenter;
import br.com.midatec.afv.produto.ProdutoCatalogoPedidoPresenter_MembersInjector;
import br.com.midatec.afv.promocao.ItemPromocaoAdapter;
import br.com.midatec.afv.promocao.ItemPromocaoAdapter_MembersInjector;
import br.com.midatec.afv.promocao.PromocaoPresenter;
import br.com.midatec.afv.promocao.PromocaoPresenter_MembersInjector;
import br.com.midatec.afv.questionario.rep.ItemQuizRep;
import br.com.midatec.afv.questionario.rep.ItemQuizRep_MembersInjector;
import br.com.midatec.afv.questionario.rep.PerguntaRep;
import br.com.midatec.afv.questionario.rep.PerguntaRep_MembersInjector;
import br.com.midatec.afv.questionario.rep.QuestionarioRep;
import br.com.midatec.afv.questionario.rep.QuestionarioRep_MembersInjector;
import br.com.midatec.afv.questionario.rep.RespostaRep;
import br.com.midatec.afv.questionario.rep.RespostaRep_MembersInjector;
import br.com.midatec.afv.representante.repo.RepresentanteRep;
import br.com.midatec.afv.representante.repo.RepresentanteRep_MembersInjector;
import br.com.midatec.format.Formatter;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.sinc.persistence.GuaSharedRep_MembersInjector;

import javax.inject.Provider;

/**
 * Classe  responsavel por gerencias as injecoes global do app
 */
public final class DaggerAppComponent {
  /**
   * Components are created only through the static builder() entry point; the outer class itself
   * is never instantiated.
   */
  private DaggerAppComponent() {
  }

  /**
   * Responsavel por setar os parametros importantes para funcao de injecao de dependencia.
   */
  public static Builder builder() {
    // Each call returns a fresh Builder, so two builds yield two independent graphs, each with its
    // own cached instances.
    return new Builder();
  }

  /**
   * Collects the modules before build(). The setters can be called in any order, and each returns
   * the same builder for chaining.
   */
  public static final class Builder {
    /**
     * Required: this stays null until appModule(...) is called, and build() refuses to proceed
     * without it.
     */
    private AppModule appModule;

    /**
     * Optional: build() fills in a default module when this is still null.
     */
    private ShoppingCartModule shoppingCartModule;

    private Builder() {
    }

    public AppComponent build() {
      // Throws IllegalStateException when appModule(...) was never called, before any provider is
      // built.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      // Because of this default, callers only need to pass a ShoppingCartModule when they want to
      // supply their own instance.
      if (shoppingCartModule == null) {
        this.shoppingCartModule = new ShoppingCartModule();
      }
      // Calling build() twice on one builder creates two components that share the same module
      // objects but not their cached values, since each component wraps its own providers.
      return new AppComponentImpl(appModule, shoppingCartModule);
    }

    public Builder appModule(AppModule appModule) {
      // checkNotNull throws NullPointerException on null, so a null module fails here rather than
      // later at build() or on first use.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder shoppingCartModule(ShoppingCartModule shoppingCartModule) {
      // Same null rule as appModule(...); a non-null value here stops build() from creating the
      // default module.
      this.shoppingCartModule = Preconditions.checkNotNull(shoppingCartModule);
      return this;
    }
  }

  /**
   * Holds one caching provider per app-level binding. Every inject helper below only reads these
   * fields, so initialize must set all of them before the constructor returns.
   */
  private static final class AppComponentImpl implements AppComponent {
    /**
     * Self reference passed to child components in plus(...) so they can reach this component's
     * providers.
     */
    private final AppComponentImpl appComponentImpl = this;

    /**
     * The provider fields are raw types, so every get() returns Object and each caller casts it to
     * the expected type.
     */
    private Provider provideContextProvider;

    private Provider providesSharedPreferenceProvider;

    private Provider providesEmpresaRepProvider;

    private Provider provideFormatterProvider;

    private Provider providesSaldoRepProvider;

    private Provider providesTributacaoIpiRepProvider;

    private Provider provideShoppingCartProvider;

    private AppComponentImpl(AppModule appModule, ShoppingCartModule shoppingCartModule) {

      initialize(appModule, shoppingCartModule);
    }

    private void initialize(final AppModule appModule,
        final ShoppingCartModule shoppingCartModule) {
      // DoubleCheck.provider caches the first value its factory returns and hands back that same
      // object on later get() calls. It uses double-checked locking, so concurrent callers still
      // see one instance. The context provider is created first because the next four factories
      // receive it as an argument.
      this.provideContextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(appModule));
      this.providesSharedPreferenceProvider = DoubleCheck.provider(AppModule_ProvidesSharedPreferenceFactory.create(appModule, provideContextProvider));
      this.providesEmpresaRepProvider = DoubleCheck.provider(AppModule_ProvidesEmpresaRepFactory.create(appModule, provideContextProvider));
      // The formatter factory takes the empresa repository provider, so that field must be
      // assigned on the line above; the factory captures whatever provider reference it is given
      // at this moment.
      this.provideFormatterProvider = DoubleCheck.provider(AppModule_ProvideFormatterFactory.create(appModule, providesEmpresaRepProvider));
      this.providesSaldoRepProvider = DoubleCheck.provider(AppModule_ProvidesSaldoRepFactory.create(appModule, provideContextProvider));
      this.providesTributacaoIpiRepProvider = DoubleCheck.provider(AppModule_ProvidesTributacaoIpiRepFactory.create(appModule, provideContextProvider));
      // The shopping cart depends on the shared preferences provider rather than on the context
      // directly. The module passed here is either the caller's or the default created in build().
      this.provideShoppingCartProvider = DoubleCheck.provider(ShoppingCartModule_ProvideShoppingCartFactory.create(shoppingCartModule, providesSharedPreferenceProvider));
    }

    /**
     * Each public inject delegates to a private helper that sets the target's fields. The helper's
     * returned instance is discarded because the target is changed in place.
     */
    @Override
    public void inject(ApplicationPath target) {
      injectApplicationPath(target);
    }

    @Override
    public void inject(ResolveBancoActivity target) {
      injectResolveBancoActivity(target);
    }

    @Override
    public void inject(ItemQuizRep target) {
      injectItemQuizRep(target);
    }

    @Override
    public void inject(RespostaRep target) {
      injectRespostaRep(target);
    }

    @Override
    public void inject(QuestionarioRep target) {
      injectQuestionarioRep(target);
    }

    @Override
    public void inject(PerguntaRep target) {
      injectPerguntaRep(target);
    }

    @Override
    public void inject(ClienteBemRep target) {
      injectClienteBemRep(target);
    }

    @Override
    public void inject(InventarioRep target) {
      injectInventarioRep(target);
    }

    @Override
    public void inject(InventarioItemRep target) {
      injectInventarioItemRep(target);
    }

    @Override
    public void inject(RepresentanteRep target) {
      injectRepresentanteRep(target);
    }

    @Override
    public void inject(ProdutoFreteRep target) {
      injectProdutoFreteRep(target);
    }

    @Override
    public void inject(ItemPedidoRep target) {
      injectItemPedidoRep(target);
    }

    @Override
    public void inject(CorteRep target) {
      injectCorteRep(target);
    }

    @Override
    public void inject(ColetaRep target) {
      injectColetaRep(target);
    }

    @Override
    public void inject(PedidoRep target) {
      injectPedidoRep(target);
    }

    @Override
    public void inject(GuaSharedRep target) {
      injectGuaSharedRep(target);
    }

    @Override
    public void inject(BaseItemPedidoAdapter target) {
      injectBaseItemPedidoAdapter(target);
    }

    @Override
    public void inject(PedidoService target) {
      injectPedidoService(target);
    }

    /**
     * No fields are set for this type, so the call leaves the target unchanged.
     */
    @Override
    public void inject(FormaPrecoVendaService target) {
    }

    @Override
    public void inject(PedidoMultilojaService target) {
    }

    @Override
    public void inject(AjustaCabecalhoPresenter target) {
      injectAjustaCabecalhoPresenter(target);
    }

    @Override
    public void inject(ItemAlteradoAdapter target) {
      injectItemAlteradoAdapter(target);
    }

    @Override
    public void inject(ItemPropostaAlteradoAdapter target) {
      injectItemPropostaAlteradoAdapter(target);
    }

    @Override
    public PedidoComponent plus(PedidoModule pedidoModule) {
      // Rejects a null module with NullPointerException before the child is built. Each call
      // creates a new child with its own cached order objects, so callers that need the same order
      // across screens must keep and reuse the returned component.
      Preconditions.checkNotNull(pedidoModule);
      return new PedidoComponentImpl(appComponentImpl, pedidoModule);
    }

    @Override
    public PedidoMultilojaComponent plus(PedidoMultilojaModule pedidoMultilojaModule) {
      Preconditions.checkNotNull(pedidoMultilojaModule);
      // Same pattern as the single-order child, but scoped to a multi-store order module.
      return new PedidoMultilojaComponentImpl(appComponentImpl, pedidoMultilojaModule);
    }

    /**
     * Every request for SharedPreferences in this component and its children reads the same cached
     * instance. ApplicationPath, ResolveBancoActivity, GuaSharedRep and the presenters therefore
     * share one preferences object.
     */
    private ApplicationPath injectApplicationPath(ApplicationPath instance) {
      ApplicationPath_MembersInjector.injectSharedPreferences(instance, ((SharedPreferences) providesSharedPreferenceProvider.get()));
      return instance;
    }

    private ResolveBancoActivity injectResolveBancoActivity(ResolveBancoActivity instance) {
      ResolveBancoActivity_MembersInjector.injectSharedPreferences(instance, ((SharedPreferences) providesSharedPreferenceProvider.get()));
      return instance;
    }

    /**
     * The repositories below each receive the single cached Context through their MContext field
     * and get nothing else from this component.
     */
    private ItemQuizRep injectItemQuizRep(ItemQuizRep instance) {
      ItemQuizRep_MembersInjector.injectMContext(instance, ((Context) provideContextProvider.get()));
      return instance;
    }

    private RespostaRep injectRespostaRep(RespostaRep instance) {
      RespostaRep_MembersInjector.injectMContext(instance, ((Context) provideContextProvider.get()));
      return instance;
    }

    private QuestionarioRep injectQuestionarioRep(QuestionarioRep instance) {
      QuestionarioRep_MembersInjector.injectMContext(instance, ((Context) provideContextProvider.get()));
      return instance;
    }

    private PerguntaRep injectPerguntaRep(PerguntaRep instance) {
      PerguntaRep_MembersInjector.injectMContext(instance, ((Context) provideContextProvider.get()));
      return instance;
    }

    private ClienteBemRep injectClienteBemRep(ClienteBemRep instance) {
      ClienteBemRep_MembersInjector.injectMContext(instance, ((Context) provideContextProvider.get()));
      return instance;
    }

    private InventarioRep injectInventarioRep(InventarioRep instance) {
      InventarioRep_MembersInjector.injectMContext(instance, ((Context) provideContextProvider.get()));
      return instance;
    }

    private InventarioItemRep injectInventarioItemRep(InventarioItemRep instance) {
      InventarioItemRep_MembersInjector.injectMContext(instance, ((Context) provideContextProvider.get()));
      return instance;
    }

    private RepresentanteRep injectRepresentanteRep(RepresentanteRep instance) {
      RepresentanteRep_MembersInjector.injectMContext(instance, ((Context) provideContextProvider.get()));
      return instance;
    }

    private ProdutoFreteRep injectProdutoFreteRep(ProdutoFreteRep instance) {
      ProdutoFreteRep_MembersInjector.injectMContext(instance, ((Context) provideContextProvider.get()));
      return instance;
    }

    private ItemPedidoRep injectItemPedidoRep(ItemPedidoRep instance) {
      ItemPedidoRep_MembersInjector.injectMContext(instance, ((Context) provideContextProvider.get()));
      return instance;
    }

    private CorteRep injectCorteRep(CorteRep instance) {
      CorteRep_MembersInjector.injectMContext(instance, ((Context) provideContextProvider.get()));
      return instance;
    }

    private ColetaRep injectColetaRep(ColetaRep instance) {
      ColetaRep_MembersInjector.injectMContext(instance, ((Context) provideContextProvider.get()));
      return instance;
    }

    private PedidoRep injectPedidoRep(PedidoRep instance) {
      PedidoRep_MembersInjector.injectMContext(instance, ((Context) provideContextProvider.get()));
      return instance;
    }

    private GuaSharedRep injectGuaSharedRep(GuaSharedRep instance) {
      // GuaSharedRep takes the shared preferences into a field named MSettings rather than taking
      // a context.
      GuaSharedRep_MembersInjector.injectMSettings(instance, ((SharedPreferences) providesSharedPreferenceProvider.get()));
      return instance;
    }

    private BaseItemPedidoAdapter injectBaseItemPedidoAdapter(BaseItemPedidoAdapter instance) {
      // The three adapters that take a Formatter all get the one cached instance, which is built
      // from the empresa repository on its first request.
      BaseItemPedidoAdapter_MembersInjector.injectMFormatter(instance, ((Formatter) provideFormatterProvider.get()));
      return instance;
    }

    private PedidoService injectPedidoService(PedidoService instance) {
      // This is the same cached SaldoRep that the child component passes to PedidoService and
      // ItemPresenter, since both read this parent provider.
      PedidoService_MembersInjector.injectMSaldoRep(instance, ((SaldoRep) providesSaldoRepProvider.get()));
      return instance;
    }

    private AjustaCabecalhoPresenter injectAjustaCabecalhoPresenter(
        AjustaCabecalhoPresenter instance) {
      AjustaCabecalhoPresenter_MembersInjector.injectSharedPreferences(instance, ((SharedPreferences) providesSharedPreferenceProvider.get()));
      return instance;
    }

    private ItemAlteradoAdapter injectItemAlteradoAdapter(ItemAlteradoAdapter instance) {
      ItemAlteradoAdapter_MembersInjector.injectMFormatter(instance, ((Formatter) provideFormatterProvider.get()));
      return instance;
    }

    private ItemPropostaAlteradoAdapter injectItemPropostaAlteradoAdapter(
        ItemPropostaAlteradoAdapter instance) {
      ItemPropostaAlteradoAdapter_MembersInjector.injectMFormatter(instance, ((Formatter) provideFormatterProvider.get()));
      return instance;
    }
  }

  /**
   * Child graph for one order. It caches BasePedido and Pedido from its own PedidoModule and
   * reaches app-level bindings through appComponentImpl.
   */
  private static final class PedidoComponentImpl implements PedidoComponent {
    private final PedidoComponentImpl pedidoComponentImpl = this;

    /**
     * Parent component whose providers supply SaldoRep, TributacaoIpiRep, ShoppingCart and
     * SharedPreferences to this child.
     */
    private final AppComponentImpl appComponentImpl;

    private Provider provideBasePedidoProvider;

    private Provider providePedidoProvider;

    private PedidoComponentImpl(AppComponentImpl appComponentImpl, PedidoModule pedidoModule) {
      this.appComponentImpl = appComponentImpl;

      initialize(pedidoModule);
    }

    private void initialize(final PedidoModule pedidoModule) {
      // Both order providers are cached per child, so every target injected through this child
      // gets the same BasePedido object and likewise one shared Pedido. Whether those two are a
      // single object depends on PedidoModule.
      this.provideBasePedidoProvider = DoubleCheck.provider(PedidoModule_ProvideBasePedidoFactory.create(pedidoModule));
      this.providePedidoProvider = DoubleCheck.provider(PedidoModule_ProvidePedidoFactory.create(pedidoModule));
    }

    @Override
    public void inject(ProdutoCatalogoActivity target) {
      injectProdutoCatalogoActivity(target);
    }

    @Override
    public void inject(ProdutoCatalogoPedidoPresenter target) {
      injectProdutoCatalogoPedidoPresenter(target);
    }

    @Override
    public void inject(DialogVerba target) {
      injectDialogVerba(target);
    }

    @Override
    public void inject(ObservacoesActivity target) {
      injectObservacoesActivity(target);
    }

    @Override
    public void inject(ItemPresenter target) {
      injectItemPresenter(target);
    }

    @Override
    public void inject(PedidoPresenter target) {
      injectPedidoPresenter(target);
    }

    @Override
    public void inject(PromocaoPresenter target) {
      injectPromocaoPresenter(target);
    }

    @Override
    public void inject(PedidoResumoActivity target) {
      injectPedidoResumoActivity(target);
    }

    @Override
    public void inject(PedidoService target) {
      injectPedidoService(target);
    }

    @Override
    public void inject(SugestaoVendaPresenter target) {
      injectSugestaoVendaPresenter(target);
    }

    @Override
    public void inject(CatalogoIaraPresenter target) {
      injectCatalogoIaraPresenter(target);
    }

    @Override
    public void inject(ItemPromocaoAdapter target) {
      injectItemPromocaoAdapter(target);
    }

    @Override
    public void inject(ImportaArquivosPresenter target) {
      injectImportaArquivosPresenter(target);
    }

    @Override
    public void inject(DialogVerbaBonificada target) {
      injectDialogVerbaBonificada(target);
    }

    private ProdutoCatalogoActivity injectProdutoCatalogoActivity(ProdutoCatalogoActivity instance) {
      // Screens that work with the base order type read from provideBasePedidoProvider, while the
      // targets below that need the concrete Pedido read providePedidoProvider.
      ProdutoCatalogoActivity_MembersInjector.injectMPedido(instance, ((BasePedido) provideBasePedidoProvider.get()));
      return instance;
    }

    private ProdutoCatalogoPedidoPresenter injectProdutoCatalogoPedidoPresenter(
        ProdutoCatalogoPedidoPresenter instance) {
      ProdutoCatalogoPedidoPresenter_MembersInjector.injectMPedido(instance, ((BasePedido) provideBasePedidoProvider.get()));
      return instance;
    }

    private DialogVerba injectDialogVerba(DialogVerba instance) {
      DialogVerba_MembersInjector.injectPedido(instance, ((Pedido) providePedidoProvider.get()));
      return instance;
    }

    private ObservacoesActivity injectObservacoesActivity(ObservacoesActivity instance) {
      ObservacoesActivity_MembersInjector.injectMPedido(instance, ((BasePedido) provideBasePedidoProvider.get()));
      return instance;
    }

    /**
     * ItemPresenter mixes scopes. The order comes from this child, while the saldo repository, IPI
     * tax repository and shopping cart come from the parent, so they outlive this order and are
     * shared with other children.
     */
    private ItemPresenter injectItemPresenter(ItemPresenter instance) {
      ItemPresenter_MembersInjector.injectMPedido(instance, ((Pedido) providePedidoProvider.get()));
      ItemPresenter_MembersInjector.injectMSaldoRep(instance, ((SaldoRep) appComponentImpl.providesSaldoRepProvider.get()));
      ItemPresenter_MembersInjector.injectMTributacaoIpiRep(instance, ((TributacaoIpiRep) appComponentImpl.providesTributacaoIpiRepProvider.get()));
      ItemPresenter_MembersInjector.injectMCart(instance, ((ShoppingCart) appComponentImpl.provideShoppingCartProvider.get()));
      return instance;
    }

    private PedidoPresenter injectPedidoPresenter(PedidoPresenter instance) {
      // Inherited BasePedidoPresenter fields are set before the PedidoPresenter field, the same
      // superclass-first order used by the multi-store child.
      BasePedidoPresenter_MembersInjector.injectSharedPreferences(instance, ((SharedPreferences) appComponentImpl.providesSharedPreferenceProvider.get()));
      PedidoPresenter_MembersInjector.injectMPedido(instance, ((Pedido) providePedidoProvider.get()));
      return instance;
    }

    private PromocaoPresenter injectPromocaoPresenter(PromocaoPresenter instance) {
      PromocaoPresenter_MembersInjector.injectMPedido(instance, ((Pedido) providePedidoProvider.get()));
      return instance;
    }

    private PedidoResumoActivity injectPedidoResumoActivity(PedidoResumoActivity instance) {
      PedidoResumoActivity_MembersInjector.injectMPedido(instance, ((Pedido) providePedidoProvider.get()));
      return instance;
    }

    /**
     * Mirrors the parent's PedidoService injection. The same target type is accepted by both
     * components and receives the same app-level SaldoRep either way.
     */
    private PedidoService injectPedidoService(PedidoService instance) {
      PedidoService_MembersInjector.injectMSaldoRep(instance, ((SaldoRep) appComponentImpl.providesSaldoRepProvider.get()));
      return instance;
    }

    private SugestaoVendaPresenter injectSugestaoVendaPresenter(SugestaoVendaPresenter instance) {
      SugestaoVendaPresenter_MembersInjector.injectMPedido(instance, ((Pedido) providePedidoProvider.get()));
      return instance;
    }

    private CatalogoIaraPresenter injectCatalogoIaraPresenter(CatalogoIaraPresenter instance) {
      // The cached order goes into the field named MPedidoOriginal, so this presenter holds the
      // same Pedido as the other targets of this child.
      CatalogoIaraPresenter_MembersInjector.injectMPedidoOriginal(instance, ((Pedido) providePedidoProvider.get()));
      return instance;
    }

    private ItemPromocaoAdapter injectItemPromocaoAdapter(ItemPromocaoAdapter instance) {
      ItemPromocaoAdapter_MembersInjector.injectPedido(instance, ((Pedido) providePedidoProvider.get()));
      return instance;
    }

    private ImportaArquivosPresenter injectImportaArquivosPresenter(
        ImportaArquivosPresenter instance) {
      ImportaArquivosPresenter_MembersInjector.injectMPedido(instance, ((Pedido) providePedidoProvider.get()));
      return instance;
    }

    private DialogVerbaBonificada injectDialogVerbaBonificada(DialogVerbaBonificada instance) {
      DialogVerbaBonificada_MembersInjector.injectPedido(instance, ((Pedido) providePedidoProvider.get()));
      return instance;
    }
  }

  /**
   * Child graph for one multi-store order, built by plus(PedidoMultilojaModule). It caches a
   * PedidoMultiloja and a BasePedido from that module and uses the parent only for
   * SharedPreferences.
   */
  private static final class PedidoMultilojaComponentImpl implements PedidoMultilojaComponent {
    private final PedidoMultilojaComponentImpl pedidoMultilojaComponentImpl = this;

    private final AppComponentImpl appComponentImpl;

    private Provider providePedidoMultilojaProvider;

    private Provider provideBasePedidoProvider;

    private PedidoMultilojaComponentImpl(AppComponentImpl appComponentImpl,
        PedidoMultilojaModule pedidoMultilojaModule) {
      this.appComponentImpl = appComponentImpl;

      initialize(pedidoMultilojaModule);
    }

    private void initialize(final PedidoMultilojaModule pedidoMultilojaModule) {
      // Each child gets its own cached pair, so two multi-store orders opened through separate
      // plus calls never share order objects.
      this.providePedidoMultilojaProvider = DoubleCheck.provider(PedidoMultilojaModule_ProvidePedidoMultilojaFactory.create(pedidoMultilojaModule));
      this.provideBasePedidoProvider = DoubleCheck.provider(PedidoMultilojaModule_ProvideBasePedidoFactory.create(pedidoMultilojaModule));
    }

    @Override
    public void inject(PedidoMultilojaPresenter target) {
      injectPedidoMultilojaPresenter(target);
    }

    @Override
    public void inject(PedidoMultilojaItemPresenter target) {
      injectPedidoMultilojaItemPresenter(target);
    }

    @Override
    public void inject(DetailsItemPedidoMultilojaActivity target) {
      injectDetailsItemPedidoMultilojaActivity(target);
    }

    /**
     * ProdutoCatalogoActivity, ProdutoCatalogoPedidoPresenter and ObservacoesActivity can also be
     * injected by the single-order child. Which BasePedido they receive depends on which
     * component's inject is called.
     */
    @Override
    public void inject(ProdutoCatalogoActivity target) {
      injectProdutoCatalogoActivity(target);
    }

    @Override
    public void inject(ProdutoCatalogoPedidoPresenter target) {
      injectProdutoCatalogoPedidoPresenter(target);
    }

    @Override
    public void inject(PedidoResumoMultilojaActivity target) {
      injectPedidoResumoMultilojaActivity(target);
    }

    @Override
    public void inject(PedidoMultilojaResumoFragment target) {
      injectPedidoMultilojaResumoFragment(target);
    }

    @Override
    public void inject(ObservacoesActivity target) {
      injectObservacoesActivity(target);
    }

    private PedidoMultilojaPresenter injectPedidoMultilojaPresenter(
        PedidoMultilojaPresenter instance) {
      BasePedidoPresenter_MembersInjector.injectSharedPreferences(instance, ((SharedPreferences) appComponentImpl.providesSharedPreferenceProvider.get()));
      // As with PedidoPresenter, the base presenter fields are set first, then the multi-store
      // order.
      PedidoMultilojaPresenter_MembersInjector.injectMPedido(instance, ((PedidoMultiloja) providePedidoMultilojaProvider.get()));
      return instance;
    }

    private PedidoMultilojaItemPresenter injectPedidoMultilojaItemPresenter(
        PedidoMultilojaItemPresenter instance) {
      // The item presenter, details activity, summary activity and summary fragment all receive
      // this child's one cached PedidoMultiloja.
      PedidoMultilojaItemPresenter_MembersInjector.injectMPedido(instance, ((PedidoMultiloja) providePedidoMultilojaProvider.get()));
      return instance;
    }

    private DetailsItemPedidoMultilojaActivity injectDetailsItemPedidoMultilojaActivity(
        DetailsItemPedidoMultilojaActivity instance) {
      DetailsItemPedidoMultilojaActivity_MembersInjector.injectMPedido(instance, ((PedidoMultiloja) providePedidoMultilojaProvider.get()));
      return instance;
    }

    private ProdutoCatalogoActivity injectProdutoCatalogoActivity(ProdutoCatalogoActivity instance) {
      ProdutoCatalogoActivity_MembersInjector.injectMPedido(instance, ((BasePedido) provideBasePedidoProvider.get()));
      return instance;
    }

    private ProdutoCatalogoPedidoPresenter injectProdutoCatalogoPedidoPresenter(
        ProdutoCatalogoPedidoPresenter instance) {
      ProdutoCatalogoPedidoPresenter_MembersInjector.injectMPedido(instance, ((BasePedido) provideBasePedidoProvider.get()));
      return instance;
    }

    private PedidoResumoMultilojaActivity injectPedidoResumoMultilojaActivity(
        PedidoResumoMultilojaActivity instance) {
      PedidoResumoMultilojaActivity_MembersInjector.injectMPedido(instance, ((PedidoMultiloja) providePedidoMultilojaProvider.get()));
      return instance;
    }

    private PedidoMultilojaResumoFragment injectPedidoMultilojaResumoFragment(
        PedidoMultilojaResumoFragment instance) {
      PedidoMultilojaResumoFragment_MembersInjector.injectMPedido(instance, ((PedidoMultiloja) providePedidoMultilojaProvider.get()));
      return instance;
    }

    private ObservacoesActivity injectObservacoesActivity(ObservacoesActivity instance) {
      // This BasePedido comes from the multi-store module rather than from PedidoModule, so the
      // screen receives the multi-store child's object instead of a single-order one.
      ObservacoesActivity_MembersInjector.injectMPedido(instance, ((BasePedido) provideBasePedidoProvider.get()));
      return instance;
    }
  }
}
