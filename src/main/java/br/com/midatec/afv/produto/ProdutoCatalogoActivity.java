package br.com.midatec.afv.produto;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.coleta.cadastro.CadastroColetaActivity;
import br.com.midatec.afv.customerx.CustomerXTracker;
import br.com.midatec.afv.customerx.CustomerXTracking;
import br.com.midatec.afv.customerx.IdentifierTracker;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Coleta;
import br.com.midatec.afv.dados.ColetaItem;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.EstoqueEmpresaFuturo;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.ItemSegregacao;
import br.com.midatec.afv.dados.Lista;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.iara.IaraApresentacaoActivity;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.ClienteBloqueadoSivisaValidator;
import br.com.midatec.afv.pedido.ItemPedidoActivity;
import br.com.midatec.afv.pedido.PedidoResumoActivity;
import br.com.midatec.afv.pedido.ProdutoCatalogoPedidoView;
import br.com.midatec.afv.pedido.Rascunho;
import br.com.midatec.afv.pedido.estoque.futuro.EstoqueFuturoActivity;
import br.com.midatec.afv.pedido.multiplasintancias.DialogAddMultiItemFragment;
import br.com.midatec.afv.pedido.multiplasintancias.MultiOrderItem;
import br.com.midatec.afv.pedido.view.dialog.DialogGuaList;
import br.com.midatec.afv.pedido.view.dialog.DialogLimites;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.afv.pedidomultiloja.ItemPedidoMultilojaActivity;
import br.com.midatec.afv.pedidomultiloja.PedidoMultiloja;
import br.com.midatec.afv.pedidomultiloja.PedidoResumoMultilojaActivity;
import br.com.midatec.afv.persistence.GrupoRep;
import br.com.midatec.afv.produto.segregacao.SegregacaoActivity;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.GridModeSpan;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.Utils;
import br.com.midatec.util.ViewUtil;
import br.com.midatec.view.BallonHolder;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProdutoCatalogoActivity extends ProdutoCatalogoBaseActivity
        implements ProdutoCatalogoPedidoView,
        ProdutoPedidoCatalogoAdapter.OnProdutoCallback,
        AppBarLayout.OnOffsetChangedListener,
        DialogAddMultiItemFragment.OnItemsConfirmedListener {

    public static final String EXTRA_QUERY = "extra_query";
    public static final String LISTA_PERSONALIZADA = "LISTA_PERSONALIZADA";
    public static final String SUGESTAO_VENDA = "SUGESTAO_VENDA";
    public static final String EXTRA_TIPO_PEDIDO = "extra_tipo_pedido";
    public static final String EXTRA_CLIENTE = "extra_cliente";
    public static final String EXTRA_CLIENTES = "extra_clientes";
    /**
     * Values of the EXTRA_TIPO_PEDIDO extra; a missing extra is read as PEDIDO_COMUM by
     * isPedidoMultiloja, so only an explicit PEDIDO_MULTILOJA switches the screen into multi-store
     * mode.
     */
    public static final int PEDIDO_COMUM = 0;
    public static final int PEDIDO_MULTILOJA = 1;
    public static final String EXTRA_POSITION = "extra_position";
    /**
     * Request codes for the child screens started with startActivityForResult; onActivityResult
     * dispatches on them, so each must stay distinct and must not collide with 99 or 1001, which
     * are also checked there.
     */
    private static final int REQUEST_ITEM = 7;
    private static final int REQUEST_COLETA = 8;
    private static final int REQUEST_SEGREGACAO = 9;
    private static final int REQUEST_ESTOQUE_FUTURO = 10;
    /**
     * Bundle keys for the three string sets that onSaveInstanceState writes and onCreate reads
     * back into the adapter after recreation.
     */
    private static final String SAVE_MIX_CLIENTE = "save_mix_cliente";
    private static final String SAVE_MIX_GRUPO_ECONOMICO = "save_mix_grupo_economico";
    private static final String SAVE_COLETA_CLIENTE = "save_coleta_cliente";
    /**
     * Created once in onCreate, and only when an order was injected; a null presenter at that
     * point makes onCreate finish the activity.
     */
    private ProdutoCatalogoPedidoPresenter mPresenter;
    public BasePedido mPedido;
    /**
     * These two sets are handed to the adapter when it is built in bindRecyclerView; after
     * recreation the adapter's sets are replaced from the saved bundle.
     */
    private Set<String> mixClienteList = new HashSet<>();
    private Set<String> mixGrupoEconomicoList = new HashSet<>();
    /**
     * Product and adapter position recorded by onShowAddItemDialog or onAdicionarColeta, so the
     * later dialog or collection result can be tied to that product; the position stays -1 until
     * an add-item dialog has been opened.
     */
    private Produto mProdutoSelecionado;
    private int mCurrentPosition = -1;
    private View positionView;
    private FloatingActionButton buttonIara;
    /**
     * Returned by showErroMedicamentoSivisa; no code in this class assigns it.
     */
    private boolean isPassMedSivisaValid;
    /**
     * When false, the next onBallonSelected skips resetFilter; onRestoreInstanceState clears it so
     * a restored balloon click keeps the user's filter, and onBallonSelected sets it back to true
     * afterwards.
     */
    private boolean clearFilter = true;
    private View viewVendaRapidaTotal;
    private TextView textVendaRapidaSelecionados;
    private TextView textVendaRapidaTotalSemImpostos;
    private TextView textVendaRapidaTotalComImpostos;
    private BallonHolder ballonHolder;
    /**
     * Saved as show_digitados, so a recreated screen can reload the typed items instead of a
     * balloon search; any balloon selection clears it.
     */
    private boolean mIsShowingDigitados;

    /**
     * Offers to add every listed product to the order. With an empty list the user is told so and
     * sent to the Iara screen instead of seeing the dialog.
     */
    private void adicionarTudoAoPedido() {
        if (mProductList.isEmpty()) {
            Toast.makeText(this, R.string.nenhum_produto_listado, Toast.LENGTH_LONG).show();
            openIara();
            return;
        }

        // Plural and singular texts differ; for example 5 listed products give the
        // adicionar_todos_produtos text formatted with 5, while exactly one product uses the
        // one-product text.
        String message = mProductList.size() > 1 ?
                getString(R.string.adicionar_todos_produtos, mProductList.size()) :
                getString(R.string.adicionar_todos_um_produto);

        GuaDialog.builder(this)
                .setTitle(R.string.adicionar_todos_ao_pedido)
                .setMessage(message)
                .setPositiveButton(R.string.adicionar, (dialog, which) ->
                        mPresenter.adicionarTudoAoPedido(mAdapter.getProdutos()))
                .setNegativeButton(R.string.btn_nao, (dialog, which) -> {
                    // Declining still continues to the Iara screen, the same path the empty-list
                    // case takes.
                    dialog.dismiss();
                    openIara();
                })
                .create()
                .show();
    }

    /**
     * Wires the floating button: a tap opens the Iara screen, and a long press turns on dragging
     * by installing a touch listener that moves the button with the finger.
     */
    private void bindButtonIara() {
        buttonIara = findViewById(R.id.button_iara);
        positionView = findViewById(R.id.text_posicao_lista);
        buttonIara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openIara();
            }
        });
        buttonIara.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Installed only after a long press. Returning true consumes the events it
                // handles, so while it is attached the button's own click handling does not see
                // them.
                buttonIara.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {

                        final ViewGroup.MarginLayoutParams layoutParams =
                                (ViewGroup.MarginLayoutParams) view.getLayoutParams();

                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                // Keeps the offset between the finger and the view's top-left
                                // corner, so the button does not jump under the finger when the
                                // drag starts.
                                dX = view.getX() - event.getRawX();
                                dY = view.getY() - event.getRawY();
                                lastAction = MotionEvent.ACTION_DOWN;
                                break;

                            case MotionEvent.ACTION_MOVE:
                                // The bounds are read on every move because the app bar can
                                // collapse or expand while dragging, which moves its bottom edge.
                                appBarHeight = ((AppBarLayout) findViewById(R.id.app_bar_catalogo))
                                        .getBottom();
                                viewWidth = view.getWidth();
                                viewHeight = view.getHeight();

                                View viewParent = (View) view.getParent();
                                parentWidth = viewParent.getWidth();
                                parentHeight = viewParent.getHeight();

                                // X is clamped between the left margin and the parent width minus
                                // the button width and right margin; with a 1080-pixel parent, a
                                // 150-pixel button and 16-pixel margins, X stays within 16 to 914.
                                newX = event.getRawX() + dX;
                                newX = Math.max(layoutParams.leftMargin, newX);
                                newX = Math.min(parentWidth - viewWidth - layoutParams.rightMargin,
                                        newX);

                                // Y is clamped so the button stays at least 10 pixels plus its top
                                // margin below the app bar's bottom edge, and above the parent's
                                // bottom minus its own height and bottom margin.
                                newY = event.getRawY() + dY;
                                newY = Math.max(appBarHeight + layoutParams.topMargin + 10, newY);
                                newY = Math.min(parentHeight - viewHeight - layoutParams
                                        .bottomMargin, newY);

                                view.setY(newY);
                                view.setX(newX);

                                lastAction = MotionEvent.ACTION_MOVE;
                                break;

                            // The drag ends by removing the listener once the finger lifts after a
                            // move, so a later tap opens the Iara screen again; a lift directly
                            // after a recorded ACTION_DOWN leaves dragging active.
                            case MotionEvent.ACTION_UP:
                                if (lastAction != MotionEvent.ACTION_DOWN)
                                    buttonIara.setOnTouchListener(null);
                                break;
                            default:
                                // Other actions, such as cancel, are not consumed and go on to the
                                // view's default handling.
                                return false;
                        }
                        return true;
                    }
                });
                return true;
            }
        });
    }

    /**
     * Client and client list come from the launching intent; the list is read as a single
     * parcelable extra.
     */
    private Cliente getCliente() {
        return getIntent().getParcelableExtra(EXTRA_CLIENTE);
    }

    private List<Cliente> getClientes() {
        return getIntent().getParcelableExtra(EXTRA_CLIENTES);
    }

    /**
     * Read from the intent on every call, so the mode cannot change for the life of the activity.
     */
    public boolean isPedidoMultiloja() {
        return getIntent().getIntExtra(EXTRA_TIPO_PEDIDO, PEDIDO_COMUM) == PEDIDO_MULTILOJA;
    }

    /**
     * Rebuilds the common order component after the process or activity was destroyed. The draft
     * is looked up by the client code that onSaveInstanceState stored under extra_pedido; on
     * failure the exception is printed and the component stays null, so onCreate skips injection
     * and finishes.
     */
    private void restorePedidoComum(Bundle savedInstanceState) {
        if (GuaApp.getInstance().getPedidoComponent() == null) {
            try {
                final Pedido pedido = Rascunho.getRascunho(savedInstanceState.getString("extra_pedido", ""));

                //Ao ser recriado depois de ser destruido a activity recria o componente dagger
                GuaApp.getInstance().createPedidoComponent(pedido);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Multi-store counterpart of restorePedidoComum; it rebuilds the draft from the client list in
     * the launching intent rather than from the saved bundle, and does nothing when the component
     * still exists.
     */
    private void restorePedidoMultiloja() {
        if (GuaApp.getInstance().getPedidoMultilojaComponent() == null) {
            try {
                final PedidoMultiloja pedido = Rascunho.getRascunhoMultiloja(getClientes());

                //Ao ser recriado depois de ser destruido a activity recria o componente dagger
                GuaApp.getInstance().createPedidoMultilojaComponent(pedido);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Feature switches read by the base catalogue class. Quick sale, wizard and progressive
     * discount are turned off in multi-store mode, while selection of packaging, search, balloons
     * and typed items stay on in both modes.
     */
    @Override
    protected boolean enableSelecaoEmbalagem() {
        return true;
    }

    @Override
    protected boolean enableVendaRapida() {
        return !isPedidoMultiloja();
    }

    @Override
    protected boolean enableSearch() {
        return true;
    }

    @Override
    public boolean enablePesquisar() {
        return false;
    }

    @Override
    protected boolean enableBallon() {
        return true;
    }

    @Override
    protected boolean enableDigitados() {
        return true;
    }

    /**
     * In multi-store mode a plain list dialog replaces the base ordering dialog; the tapped index
     * is kept in mListOrder and passed straight to the presenter's order method.
     */
    @Override
    protected void showDialogOrdenacao() {
        if (isPedidoMultiloja()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.ordenar_produtos_titulo);
            builder.setNegativeButton(R.string.catalogo_cancelar, null);
            builder.setItems(2130903054, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mListOrder = which;
                    getPresenter().order(mListOrder);
                }
            });
            builder.show();
        } else {
            super.showDialogOrdenacao();
        }
    }

    @Override
    protected boolean enableWizard() {
        return !isPedidoMultiloja();
    }

    @Override
    public boolean enableDescontoProgressivo() {
        return !isPedidoMultiloja();
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_produto_catalogo);
    }

    /**
     * Lets the presenter start screens without depending on Intent; the argument is cast, so
     * anything other than an Intent fails with ClassCastException.
     */
    @Override
    public void startActivity(Object intent) {
        startActivity((Intent) intent);
    }

    @Override
    public boolean enableDesconto() {
        return false;
    }

    @Override
    public boolean enableAddWishList() {
        return true;
    }

    @Override
    protected boolean enableResumo() {
        return true;
    }

    @Override
    protected boolean enableGerarPdfCatalogo() {
        return false;
    }

    /**
     * Opens the collection form for a new entry; the result comes back as REQUEST_COLETA, where
     * onAdicionarColeta has already stored the product in mProdutoSelecionado.
     */
    @Override
    public void requestColeta(Coleta coleta, Produto produto) {
        Intent intent = new Intent(this, CadastroColetaActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("coleta", coleta);
        bundle.putParcelable("produto", produto);
        intent.putExtras(bundle);

        startActivityForResult(intent, REQUEST_COLETA);
    }

    /**
     * Edits an existing collection item through the same form; only the edit extra is sent, and
     * the result shares the REQUEST_COLETA handling.
     */
    @Override
    public void requestEditColeta(ColetaItem coletaItem) {
        Intent intent = new Intent(this, CadastroColetaActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("edit", coletaItem);
        intent.putExtras(bundle);

        startActivityForResult(intent, REQUEST_COLETA);
    }

    @Override
    public void setColetaSet(Set<String> codigosClientesColeta) {
        mAdapter.updateColetaSet(codigosClientesColeta);
    }

    /**
     * Handles child results in three stages: a common refresh for OK or FIRST_USER results, a
     * per-request switch, and a final block for requests 99, 1001 and the future-stock screen. The
     * order matters, since the future-stock result is applied to the quick sale in the switch
     * before the final block reloads the typed items.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_FIRST_USER is also treated as a change, because the item screen uses it to report
        // a deleted item; both codes refresh the product cache and the quick-sale totals.
        if (resultCode == RESULT_OK || resultCode == RESULT_FIRST_USER) {
            mPresenter.updateCacheProduto();
            mPresenter.setVendaRapidaTotal();

            if (requestCode == REQUEST_ITEM && data != null) {
                final Produto produto =  data.getParcelableExtra("extra_produto");
                // For the item screen, FIRST_USER means the product was removed from the order, so
                // its row is removed instead of redrawn.
                final boolean deleted = resultCode == RESULT_FIRST_USER;
                updateListItems(produto, deleted);
            }
        }

        switch (requestCode) {
            case REQUEST_ITEM:
                // Totals are recomputed here whatever the result code, so a cancelled item screen
                // still refreshes them.
                mPresenter.setVendaRapidaTotal();
                break;
            case REQUEST_COLETA:
                // A collection is only recorded when the form returns OK; the product comes from
                // mProdutoSelecionado, set before the form was opened.
                if (resultCode == RESULT_OK) {
                    mPresenter.notifyColeta(mProdutoSelecionado);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case REQUEST_SEGREGACAO:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        double quantidade = bundle.getDouble("result_quantidade");

                        ItemSegregacao itemSegregacao = new ItemSegregacao();
                        // Segregation entries are copied only for a positive quantity; with zero
                        // the item keeps no entries but still takes the note, message and range,
                        // whose missing values default to -1.
                        if (quantidade > 0) {
                            itemSegregacao.setSegregacoes(bundle.getParcelableArrayList("result_itens"));
                        }
                        itemSegregacao.setObservacao(bundle.getString("result_obs"));
                        itemSegregacao.setMensagem(bundle.getString("result_mensagem"));
                        itemSegregacao.setDe(bundle.getInt("result_de", -1));
                        itemSegregacao.setAte(bundle.getInt("result_ate", -1));

                        final Produto produto = data.getParcelableExtra("arg_produto");
                        final int position = data.getIntExtra(EXTRA_POSITION, -1);

                        // The segregation is stored under the product code before the quantity
                        // change is applied, and the position comes back under EXTRA_POSITION as
                        // showVendaRapidaSegregacao sent it.
                        mPresenter.segregacaoMap.put(produto.getCodigo(), itemSegregacao);
                        mPresenter.changeItemVendaRapida(produto, quantidade, position);
                    }
                }
                break;
            case REQUEST_ESTOQUE_FUTURO:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The future-stock screen returns the product, the chosen future stocks,
                        // the total quantity and the immediate stock used; these go to the
                        // presenter's overload of changeItemVendaRapida, with the position
                        // defaulting to -1.
                        final Produto produto = bundle.getParcelable("arg_produto");
                        final ArrayList estoqueFuturoList = bundle.getParcelableArrayList("arg_estoques_futuros");
                        final double quantidade = bundle.getDouble("arg_quantidade_utilizada");
                        final double estoqueImediato = bundle.getDouble("arg_estoque_imediato_utilizado");
                        final int position = bundle.getInt("arg_position", -1);
                        mPresenter.changeItemVendaRapida(produto, estoqueFuturoList, estoqueImediato, quantidade, position);
                    }
                }
                break;
        }

        // O retorno do estoque futuro também segue para o tratamento abaixo
        if (requestCode == 99
                || requestCode == 1001
                || requestCode == REQUEST_ESTOQUE_FUTURO) {
            // On OK the typed items are reloaded, restrictions reset, totals recalculated and
            // RESULT_OK set for the caller; the Runnable is run at once on the current thread.
            if (resultCode == RESULT_OK) {
                new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.buscaDigitados();
                        resetRestricoes();
                        mPresenter.setVendaRapidaTotal();
                        onSuccessSugestaoVenda();
                    }
                }.run();
            } else if (resultCode == RESULT_FIRST_USER) {
                // FIRST_USER from these requests leads to the add-everything dialog instead of a
                // reload.
                adicionarTudoAoPedido();
            }
        }
    }

    /**
     * The presenter returns the product's row in the typed-items list, or a negative number when
     * it is not there; in that case the whole list is redrawn because no single row can be
     * targeted.
     */
    private void updateListItems(Produto produto, boolean deleted) {
        final int position = mPresenter.updateDigitados(produto);
        if (position >= 0) {
            if (deleted) {
                mAdapter.notifyItemRemoved(position);
            } else {
                mAdapter.notifyItemChanged(position);
            }
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // Called after every change so the empty-state view follows a removal that leaves the list
        // empty.
        notifyEmptyList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Restaura o rascunho do pedido quando a activity é recriada
        if (savedInstanceState != null) {
            // The saved order type decides which draft component to rebuild, because the intent
            // extra alone does not say whether the component survived.
            if (savedInstanceState.getInt(EXTRA_TIPO_PEDIDO, PEDIDO_COMUM) == PEDIDO_MULTILOJA) {
                restorePedidoMultiloja();
            } else {
                restorePedidoComum(savedInstanceState);
            }
        }

        // Injection runs before super.onCreate so mPedido is set when the base creation logic
        // runs; if the component is still null, mPedido stays null and the activity finishes
        // below.
        if (isPedidoMultiloja()) {
            if (GuaApp.getInstance().getPedidoMultilojaComponent() != null) {
                GuaApp.getInstance().getPedidoMultilojaComponent().inject(this);
            }
        } else {
            if (GuaApp.getInstance().getPedidoComponent() != null) {
                GuaApp.getInstance().getPedidoComponent().inject(this);
            }
        }

        super.onCreate(savedInstanceState);

        // Everything that needs the order is set up only when an order was injected and no
        // presenter exists yet; otherwise execution falls through to finish().
        if (mPresenter == null && mPedido != null) {
            mPresenter = new ProdutoCatalogoPedidoPresenter(mPedido.getCliente(),
                    mPedido.getEmpresa(), isPedidoMultiloja());
            mPresenter.attachView(this);

            bindButtonIara();

            if (!isPedidoMultiloja()) {
                // The Iara button is shown only for common orders and only when the module is
                // available.
                if (GuaSharedRep.getInstance().hasIaraModule()) {
                    buttonIara.show();
                }
            }

            ballonHolder = findViewById(R.id.ballon_holder);
            ((AppBarLayout) findViewById(R.id.app_bar_catalogo)).addOnOffsetChangedListener(this);

            // A search type passed by the caller runs that search directly and highlights the
            // balloon whose tag equals the enum's name, if such a balloon exists.
            if (getIntent().hasExtra(EXTRA_QUERY)) {
                ProdutoCatalogoPresenter.SEARCH_TYPE SearchType = (ProdutoCatalogoPresenter.SEARCH_TYPE) getIntent().getSerializableExtra(EXTRA_QUERY);
                mPresenter.buscaPorQuery(SearchType);
                if (ballonHolder.findViewWithTag(SearchType.name()) != null) {
                    ballonHolder.selectView(ballonHolder.findViewWithTag(SearchType.name()));
                }
            } else {
                // On a fresh start the All balloon is clicked to load the full list; after
                // recreation the balloon is picked in onRestoreInstanceState instead.
                if (savedInstanceState == null) {
                    findViewById(R.id.ballon_todos).performClick();
                }
            }

            if (savedInstanceState != null) {
                //Recupera as referências usadas na restoreState
                HashSet<String> mixClienteSet = new HashSet<>(Arrays.asList(savedInstanceState.getStringArray(SAVE_MIX_CLIENTE)));
                HashSet<String> mixGrupoEconomicoSet = new HashSet<>(Arrays.asList(savedInstanceState.getStringArray(SAVE_MIX_GRUPO_ECONOMICO)));
                HashSet<String> coletaSet = new HashSet<>(Arrays.asList(savedInstanceState.getStringArray(SAVE_COLETA_CLIENTE)));
                mAdapter.updateMixClientSet(mixClienteSet);
                mAdapter.updateMixGrupoEconomicoSet(mixGrupoEconomicoSet);
                mAdapter.updateColetaSet(coletaSet);
            }
            // Called on both the query path and the balloon path, just before returning from a
            // successful setup.
            restoreScrollToPosition();
            return;
        }
        finish();
    }

    @Override
    protected void bindRecyclerView() {
        // Change animations are turned off so that the frequent notifyItemChanged calls from
        // quick-sale edits redraw rows without a crossfade.
        mRecyclerView = findViewById(R.id.recycler_produtos_catalogo);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter receives this activity as both context and product callback, plus the order,
        // so rows can show the order's current state.
        mAdapter = new ProdutoPedidoCatalogoAdapter(this, mProductList, mixClienteList,
                mixGrupoEconomicoList, this, mPedido);
        mRecyclerView.setAdapter(mAdapter);
        setListModeSpan(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The list display mode is saved when the screen stops; in multi-store mode
        // saveListProperty skips this.
        saveListProperty(this);
    }

    @Override
    protected void saveListProperty(Activity activity) {
        if (!isPedidoMultiloja()) {
            super.saveListProperty(activity);
        }
    }

    @Override
    protected void setListModeSpan(Activity activity) {
        if (!isPedidoMultiloja()) {
            super.setListModeSpan(activity);
            return;
        }
        setGridManager(GridModeSpan.MODE_LIST);
    }

    @Override
    protected void setGridManager(GridModeSpan mode) {
        // After any layout change the quick-sale total panel is updated for the new mode.
        super.setGridManager(mode);
        showVendaRapidaTotal(mode);
    }

    @Override
    public boolean enableColeta() {
        // Collection needs a common order and the collection module to be present.
        return !isPedidoMultiloja() && GuaSharedRep.getInstance().hasColetaModule();
    }

    /**
     * Scratch state for dragging the Iara button, shared between touch events: offsets from
     * ACTION_DOWN, the last action seen and the last computed position.
     */
    int appBarHeight;
    int viewWidth;
    int viewHeight;
    int parentWidth;
    int parentHeight;
    private int lastAction = 0;
    private float dX;
    private float dY;
    float newX;
    float newY;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After a rotation or size change the Iara button is placed at the window location of the
        // list position label, since the previous dragged position may fall outside the new
        // bounds.
        super.onConfigurationChanged(newConfig);
        int[] location = new int[2];
        positionView.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        buttonIara.setX(x);
        buttonIara.setY(y);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Refreshes the typed-items counter from the number of order items each time the menu is
        // prepared.
        updateDigitadosCount(mPedido.getItens().size());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The summary action opens the multi-store or the common summary screen; super still runs
        // for the other items.
        if (item.getItemId() == R.id.action_resumo) {
            startActivity(new Intent(this, (isPedidoMultiloja() ?
                    PedidoResumoMultilojaActivity.class : PedidoResumoActivity.class)));
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onOrder(int option) {
        mPresenter.order(option);
    }

    @Override
    public void onChecked(Produto produto, int adapterPosition) {

    }

    @Override
    public void onUnchecked(Produto produto, int adapterPosition) {
    }

    /**
     * RESULT_OK tells the caller the order changed, and the list is redrawn because any row may be
     * affected.
     */
    @Override
    public void onSuccessSugestaoVenda() {
        mAdapter.notifyDataSetChanged();
        setResult(RESULT_OK);
    }

    /**
     * Clears the product list and the lists shown before starting a new search, so rows from the
     * previous balloon are not left visible while the presenter loads; each balloon id maps to one
     * presenter search method.
     */
    @Override
    public void onBallonSelected(View clickedView) {
        updateAdapter(new ArrayList<>());
        updateListasGuarani(new ArrayList<>());
        if (clearFilter) {
            resetFilter();
        }

        switch (clickedView.getId()) {
            case R.id.ballon_cortes:
                mPresenter.buscaCortes();
                break;
            case R.id.ballon_todos:
                mPresenter.buscaTodos();
                break;
            case R.id.ballon_ultimo_pedido:
                mPresenter.buscaUltimoPedido();
                break;
            case R.id.ballon_mix_cliente:
                mPresenter.buscaMixCliente();
                break;
            case R.id.ballon_mix_grupo_economico:
                mPresenter.buscaMixGrupoEconomico();
                break;
            case R.id.ballon_mix_ideal:
                mPresenter.buscaMixIdeal();
                break;
            case R.id.ballon_mix_ramo_atividade:
                mPresenter.buscaMixRamoAtividade();
                break;
            case R.id.ballon_mix_ramo_exclusivo:
                mPresenter.buscaRamosAtividadeExclusivo();
                break;
            case R.id.ballon_ultimas_entradas:
                mPresenter.buscaUltimasEntradas();
                break;
            case R.id.ballon_proximas_entradas:
                mPresenter.buscaProximasEntradas();
                break;
            case R.id.ballon_coleta:
                mPresenter.buscaColeta();
                break;
            default:
                break;
        }
        // Any balloon search leaves the typed-items view and re-arms filter clearing for the next
        // click.
        mIsShowingDigitados = false;
        clearFilter = true;
    }

    @Override
    public void onErrorSemPreco() {
        GuaDialog.showAlertaOk(this, R.string.catalogo_preco_atencao, R.string.produto_sem_preco);
    }

    @Override
    public void onErrorSemSegregacao() {
        GuaDialog.showAlertaOk(this, R.string.catalogo_preco_atencao, R.string.produto_sem_segregacao);
    }

    @Override
    public void onErrorEmbalagemSemCadastro() {
        GuaDialog.showAlertaOk(this, R.string.embalagem_titulo, R.string.embalagem_sem_cadastro);
    }

    @Override
    public void onErrorPrazoNaoPermitido() {
        GuaDialog.showAlertaOk(this, R.string.catalogo_erro, R.string.prazo_nao_permitido);
    }

    @Override
    public void onErrorLimiteProposta(Produto produto) {
        // Shown as a toast with the product description prefixed to a fixed text.
        Toast.makeText(getContext(), produto.getDescricao() + " ultrapassa desconto ou acréscimo máximo ",
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onErrorVendaNaoAutorizadaValidade() {
        GuaDialog.showAlertaOk(this, R.string.venda_nao_autorizada,
                getString(R.string.venda_nao_autorizada_validade));
    }

    @Override
    public void onErrorVendaNaoAutorizadaComissaoValidade() {
        GuaDialog.showAlertaOk(this, R.string.venda_nao_autorizada,
                getString(R.string.venda_nao_autorizada_comissao_validade));
    }

    @Override
    public void onErrorSaldoNegativo(double saldo, double valorPedido, double limiteFinanceiro) {
        // The message is formatted with the balance and the financial limit; the order value
        // argument is not used in it.
        GuaDialog.showAlertaOk(this, R.string.saldo_insuficiente, getString(R.string.saldo_negativo_mensagem,
                saldo,
                limiteFinanceiro));
    }

    @Override
    public void onErrorSaldoVerbaBonifUltrapassado(double saldoVerbaAtual) {
        GuaDialog.mostraMensagemErro(this, R.string.saldo_insuficiente,
                getString(R.string.saldo_verba_bonif_ultrapassado, saldoVerbaAtual));
    }

    @Override
    public void onErrorComissaoInvalida(double descontoProposto, double descontoPermitido) {
        GuaDialog.mostraMensagemErro(this, R.string.comissao_invalida_titulo,
                getString(R.string.comissao_invalida_mensagem, descontoProposto, descontoPermitido));
    }

    /**
     * Builds single-item lists for the client's activity branch and trade name, and resolves each
     * code in the product's semicolon-separated exclusive branches; for example "A;B" gives two
     * lookups and two descriptions in the dialog.
     */
    @Override
    public void onErrorRamoAtividadeInvalido(Produto produto, Pedido pedido) {
        ArrayList<String> ramoCliente = new ArrayList<>();
        ramoCliente.add(pedido.getCliente().getRamoAtividade().getDescricao());
        ArrayList<String> clienteFantasia = new ArrayList<>();
        clienteFantasia.add(pedido.getCliente().getNomeFantasia());
        String[] ramoExclusivoDescricao = produto.getRamosAtividadeExclusivo().split(";");
        ArrayList<String> ramosExclusivos = new ArrayList<>();
        for (String ramo : ramoExclusivoDescricao) {
            ramosExclusivos.add(GrupoRep.getInstance(getContext()).getRamoExclusivo(ramo));
        }
        DialogRamoAtividadeExclusivo
        dialog = DialogRamoAtividadeExclusivo.newInstance(ramosExclusivos, ramoCliente, clienteFantasia);
        dialog.setPositiveButtonListener(null);
        dialog.showDialog(getSupportFragmentManager());
    }

    /**
     * Shows the exclusive-branch dialog with a positive listener that does nothing, and always
     * answers false to the caller.
     */
    @Override
    public boolean onRamoExclusivo(ArrayList<String> ramosExclusivos,
                                   ArrayList<String> ramoCliente,
                                   ArrayList<String> clienteFantasia) {

        DialogRamoAtividadeExclusivo.OnPositiveButtonListener listener = value -> {
        };
        DialogRamoAtividadeExclusivo
                dialog = DialogRamoAtividadeExclusivo.newInstance(ramosExclusivos, ramoCliente, clienteFantasia);
        dialog.setPositiveButtonListener(listener);
        dialog.showDialog(getSupportFragmentManager());
        return false;
    }

    @Override
    public boolean onVerificaRamoExclusivo(Produto produto) {
        return mPresenter.consultaRamoExclusivo(produto);
    }

    @Override
    public void onErrorNoPeriodoDeSuspensao(String message) {
        // The raw message is converted by Utils.recebeData before being placed in the suspension
        // text.
        GuaDialog.showAlertaOk(this, R.string.periodo_suspensao_titulo,
                getString(R.string.periodo_suspensao,
                        Utils.recebeData(message)));
    }

    @Override
    public void onErrorQuantidadeInvalida() {
        GuaDialog.showToast(this, R.string.quantidade_invalida);
    }

    @Override
    public void onErrorQuantidadeTabelaMinimo(String valor) {
        GuaDialog.showAlertaOk(this, R.string.quantidade_invalida, getString(R.string.quantidade_minima_tabela, valor));
    }

    @Override
    public void onErrorQuantidadeTabelaMaximo(String valor) {
        GuaDialog.showAlertaOk(this, R.string.quantidade_invalida, getString(R.string.quantidade_maxima_tabela, valor));
    }

    @Override
    public void onErrorQtdeMinimaEmbalagem(String qtde) {
        GuaDialog.showAlertaOk(this, R.string.quantidade_invalida, getString(R.string.quantidade_minima_embalagem, qtde));
    }

    @Override
    public void onErrorRetorno() {
        GuaDialog.mostraMensagemErro(this,
                R.string.catalogo_erro, R.string.erro_retorno);
    }

    @Override
    public void onDesconto(Parcelable response) {
    }

    @Override
    public void onErrorDescontoFlex(String valor) {
        GuaDialog.mostraMensagemErro(this, R.string.catalogo_erro,
                getString(R.string.desconto_flex_invalido, valor));
    }

    /**
     * When a total panel is held, it is hidden and its views are released; the adapter is disposed
     * when the new mode is not a quick-sale mode.
     */
    private void showVendaRapidaTotal(GridModeSpan mode) {
        if (viewVendaRapidaTotal != null) {
            viewVendaRapidaTotal.setVisibility(View.GONE);
            viewVendaRapidaTotal = null;
            textVendaRapidaSelecionados = null;
            textVendaRapidaTotalSemImpostos = null;
            textVendaRapidaTotalComImpostos = null;
            if (!mode.isVendaRapida() && mAdapter instanceof ProdutoPedidoCatalogoAdapter) {
                ((ProdutoPedidoCatalogoAdapter) mAdapter).dispose();
            }
        }
    }

    /**
     * The quick-sale total panel is hidden while the comparison view is open and shown again when
     * it closes.
     */
    @Override
    protected void comparacaoShowing() {
        if (viewVendaRapidaTotal != null) {
            viewVendaRapidaTotal.setVisibility(View.GONE);
        }
    }

    @Override
    protected void comparacaoHidden() {
        if (viewVendaRapidaTotal != null) {
            viewVendaRapidaTotal.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onVerificaHisPed(Produto produto) {
        return mPresenter.consultaHistPedItens(produto);
    }

    @Override
    public void onErroTrocaHistorico() {
        // The alert's button listener is empty, so acknowledging only closes the dialog.
        GuaDialog.showAlertaOk(getContext(), R.string.troca_titulo, R.string.troca_historico_mensagem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    @Override
    public void showErroAddItensTrocaHistorico() {
        Toast.makeText(this, R.string.erro_adicionar_troca_historico, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showErroAddItensRamoExclusivo() {
        Toast.makeText(this, R.string.erro_adicionar_ramo_exclusivo, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onErrorTabelaFator() {
        GuaDialog.mostraMensagemErro(this, R.string.catalogo_erro,
                R.string.tabela_fator_invalida);
    }

    @Override
    public void onErrorSemEstoque(String produtoDescricao) {
        GuaDialog.mostraMensagemErro(this, R.string.catalogo_erro, produtoDescricao);
    }

    /**
     * Writes the quick-sale totals only when the panel's text views are bound; otherwise the call
     * does nothing.
     */
    @Override
    public void setVendaRapidaTotal(int qtdeProdutos,
                                    String itensSemImposto,
                                    String itensComImposto) {
        if (textVendaRapidaSelecionados != null) {
            textVendaRapidaSelecionados.setText(getString(R.string.venda_rapida_selecionados,
                    qtdeProdutos));
            textVendaRapidaTotalSemImpostos.setText(itensSemImposto);
            textVendaRapidaTotalComImpostos.setText(itensComImposto);
        }
    }

    @Override
    public void showEstoqueFuturo(Produto produto,
                                  Embalagem embalagem,
                                  double qtdeAtual,
                                  double estoqueImediato,
                                  List<EstoqueEmpresaFuturo> estoques,
                                  int position) {
        // The company's decimal setting and the row position are passed so the future-stock screen
        // can format quantities and return the position with its result.
        Intent i = EstoqueFuturoActivity.newInstance(this, produto, embalagem, qtdeAtual, estoqueImediato, estoques,
                mPedido.getEmpresa().getEmpresaDecimais(), position);
        startActivityForResult(i, REQUEST_ESTOQUE_FUTURO);
    }

    @Override
    public boolean showDialogMedicamentoSivisa(String prescricaoObrigatoria, Produto produto, int position) {
        return mPresenter.showDialogMedicamentoBloqueadoSivisa(prescricaoObrigatoria, produto, position);
    }

    /**
     * Only the code "2" opens the password dialog; any other code shows a registration alert. On a
     * correct password the product at the position is unlocked in both the activity's list and the
     * adapter's list, so both stay consistent. The dialogs do not block, so the returned flag is
     * read at call time, not from the dialog's outcome.
     */
    @Override
    public boolean showErroMedicamentoSivisa(String codigo, Produto produto, int position) {
        if (codigo.equals("2")) {
            GuaDialog.OnPassListener passListener = new GuaDialog.OnPassListener() {
                @Override
                public void onSucess() {
                    mProductList.get(position).setMedicamentoUnlocked(true);
                    mAdapter.getProdutos().get(position).setMedicamentoUnlocked(true);
                    mProductList.get(position).setMedSivisaUnlocked(true);
                    mAdapter.getProdutos().get(position).setMedSivisaUnlocked(true);
                }

                @Override
                public void onCancel() {
                    // Cancelling the password dialog shows the product code as a toast.
                    Toast.makeText(getContext(), produto.getCodigo(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError() {
                }
            };
            GuaDialog.mostraMensagemSenha(getContext(), getContext().getString(R.string.senha_medicamento_titulo),
                    getContext().getString(R.string.senha_medicamento_mensagem, mPedido.getCliente().getCodigoCliente(),
                            mPedido.getCliente().getRazaoSocial()),
                    new ClienteBloqueadoSivisaValidator(mPedido.getCliente().getCodigoCliente()), passListener);
        } else {
            GuaDialog.showAlertaOk(getContext(), "Verificar cadastro",
                    "Este produto é um medicamento e o cliente não possui código SIVISA",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }
        return isPassMedSivisaValid;
    }

    @Override
    public void onItemsCanceled() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemsConfirmed(List<MultiOrderItem> mCurrentMultiItems) {
        // The items are applied to the product and position recorded when the dialog was opened;
        // the list is then redrawn to show the new state.
        mPresenter.setMultiItems(mCurrentMultiItems, mProdutoSelecionado, mCurrentPosition);
        if (mCurrentMultiItems == null || mCurrentMultiItems.isEmpty()) {
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the adapter and the presenter holding the same lists, which onClickProduto later
     * forwards to the item screen.
     */
    @Override
    public void updateListasGuarani(ArrayList<Lista> listas) {
        mAdapter.updateListasGuarani(listas);
        mPresenter.setListasGuarani(listas);
    }

    @Override
    protected boolean validForm() {
        return true;
    }

    @Override
    public void openIara() {
        IaraApresentacaoActivity.start(this);
    }

    @Override
    public void onNotifyItemChanged(int position) {
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void showAlertOk(int title, int msg) {
        GuaDialog.showAlertaOk(this, title, msg);
    }

    /**
     * RESULT_OK signals the caller that the order was saved.
     */
    @Override
    public void onSuccessSaveOrUpdate(boolean hasBonificacao) {
        setResult(RESULT_OK);
    }

    /**
     * When the last row goes, the toolbar is expanded and the empty-catalogue view is shown.
     */
    @Override
    public void onProdutoRemove(int position) {
        mAdapter.notifyItemRemoved(position);
        if (mAdapter.getItemCount() == 0) {
            ViewUtil.expandToolbar(findViewById(R.id.toolbar_catalogo), true);
            findViewById(R.id.empty_catalogo).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccessDelete() {
        // RESULT_FIRST_USER is the same code this class reads as a deletion when it comes back
        // from the item screen; totals are recomputed after the removal.
        setResult(RESULT_FIRST_USER);
        mPresenter.setVendaRapidaTotal();
    }

    /**
     * While the app bar collapses (negative offset), a button sitting above the bar's measured
     * height is pushed below it: with a 200-pixel bar and a 150-pixel button it moves to Y 355.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (buttonIara.getY() < appBarLayout.getMeasuredHeight() &&
                i < 0) {
            buttonIara.setY(appBarLayout.getHeight() +
                    buttonIara.getHeight() + 5);
        }
    }

    @Override
    public void onErrorSegregacaoQuantidade(double quantidadeTotal, double totalSemTransferencia) {
        GuaDialog.mostraMensagemErro(this, R.string.segregacao_titulo, getString(R.string.segregacao_quantidade_invalida,
                quantidadeTotal,
                totalSemTransferencia));
    }

    /**
     * Type 3 uses the message title and text; every other type uses the general segregation texts.
     */
    @Override
    public void onErrorSegregacaoNaoInformada(int tipo) {
        if (tipo == 3) {
            GuaDialog.mostraMensagemErro(this, R.string.segregacao_mensagem_titulo, R.string.segregacao_informe_mensagem);
        } else {
            GuaDialog.mostraMensagemErro(this, R.string.segregacao_titulo, R.string.segregacao_nao_informada);
        }
    }

    @Override
    public void onErrorSegregacaoObservacao(int tipo) {
        if (tipo == 3) {
            GuaDialog.mostraMensagemErro(this, R.string.segregacao_mensagem_titulo, R.string.segregacao_informe_mensagem);
        } else {
            GuaDialog.mostraMensagemErro(this, R.string.segregacao_titulo, R.string.segregacao_nao_informada);
        }
    }

    @Override
    public void setMixGrupoEconomicoSet(Set<String> codigosClientesMixGrupoEconomico) {
        mAdapter.updateMixGrupoEconomicoSet(codigosClientesMixGrupoEconomico);
    }

    @Override
    public void setMixSet(Set<String> codigosClientesMix) {
        mAdapter.updateMixClientSet(codigosClientesMix);
    }

    /**
     * A list chosen from the lists panel replaces the balloon result, so the balloon selection is
     * cleared first.
     */
    @Override
    public void setListGuarani(List<Produto> produtos) {
        ballonHolder.resetSelection();
        updateProdutoList(produtos);
    }

    @Override
    protected boolean showFiltroPorQuantidadeEmEstoque() {
        // The stock-quantity filter is offered unless the parameters hide stock.
        return !Param.getParam().isEscondeEstoque();
    }

    @Override
    public void setIsShowingDigitados(boolean isShowingDigitados) {
        mIsShowingDigitados = isShowingDigitados;
    }

    @Override
    public void onShowProximasEntradas(Produto produto, Context contex) {
        getPresenter().showProximasEntradas(produto, contex);
    }

    /**
     * Binds the product to quick sale and starts usage tracking for quick sale only when no
     * tracker for it is pending, so repeated binds do not create duplicate trackers.
     */
    @Override
    public void bindProdutoVendaRapida(Produto produto) {
        mPresenter.bindProdutoVendaRapida(produto);
        CustomerXTracking customerXTracking = CustomerXTracking.getInstance();
        IdentifierTracker identifierTracker = IdentifierTracker.VENDA_RAPIDA;
        if (!customerXTracking.containsPendingTracker(identifierTracker)) {
            customerXTracking.newTracker(new CustomerXTracker.Builder()
                    .addIdentifier(identifierTracker)
                    .build());
        }
    }

    @Override
    public boolean isAdicionarItem(Produto produto) {
        return mPresenter.isAdicionarItem(produto);
    }

    @Override
    public void onAdicionarLista(String produtosLista) {
        DialogGuaList.newInstance(getPresenter().transformsProductInItemLista(produtosLista))
                .showDialog(getSupportFragmentManager());
    }

    /**
     * The product is kept so the REQUEST_COLETA result can be recorded against it.
     */
    @Override
    public void onAdicionarColeta(Produto produto) {
        mProdutoSelecionado = produto;
        mPresenter.addColeta(produto);
    }

    @Override
    public void onChangeVendaRapidaQuantidade(Produto produto, double quantidade, int position) {
        mPresenter.changeItemVendaRapida(produto, quantidade, position);
        mAdapter.notifyItemChanged(position);
    }

    @Override
    public void onChangeDescontoProgressivo(int quantidadeItemRegular, int quantidadeKitPromocao,
                                            double valorPrecoPromocao, int position) {
        // The combined text is the default; a zero kit count selects the regular-only text and a
        // zero regular count the kit-only text. For example 3 regular items and 0 kits give the
        // regular text with 3 and the price passed through MathUtil.Arre with 2.
        String message = getString(R.string.desconto_progressivo_regular_kit,
                quantidadeItemRegular,
                quantidadeKitPromocao,
                MathUtil.Arre(valorPrecoPromocao, 2));

        if (quantidadeKitPromocao == 0) {
            message = getString(R.string.desconto_progressivo_regular,
                    quantidadeItemRegular,
                    MathUtil.Arre(valorPrecoPromocao, 2));
        } else if (quantidadeItemRegular == 0) {
            message = getString(R.string.desconto_progressivo_kit,
                    quantidadeKitPromocao,
                    MathUtil.Arre(valorPrecoPromocao, 2));
        }
        mAdapter.notifyItemChanged(position);
        showToast(message);
    }

    @Override
    public void onErrorLimite(Produto produto, PrecoProduto preco, double descontoFinal) {
        // Opens the limits dialog for this client, company and product, passing the price, the
        // fixed value 99.99, the product's minimum contribution and the final discount.
        DialogLimites.newInstance(mPedido.getCliente().getCodigoCliente(),
                mPedido.getEmpresa().getCodigo(),
                produto.getCodigo(),
                preco,
                99.99,
                produto.getContribuicaoMinima(),
                descontoFinal).showDialog(getSupportFragmentManager());
    }

    @Override
    public void onErrorLimitePermiteSenha(Produto produto, PrecoProduto preco, double descontoFinal) {
        // After the user confirms the alert, the same limits dialog as onErrorLimite is opened.
        GuaDialog.showAlertaOk(this, R.string.limite_desconto_titulo,
                R.string.limite_permite_senha,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onErrorLimite(produto, preco, descontoFinal);
                    }
                });
    }

    @Override
    public void onErrorItemMargem() {
        showError(R.string.toast_title, R.string.erro_margem);
    }

    @Override
    public void onErrorSaldoVerbaNaoEncontrado() {
        showError(R.string.catalogo_erro,
                R.string.saldo_verba_nao_encontrado);
    }

    @Override
    public void onErrorValorUnitarioInvalido() {
        GuaDialog.showAlertaOk(this, R.string.valor_unitario_invalido, R.string.valor_unitario_invalido_mensagem);
    }

    @Override
    public void onErrorVendaRapida() {
        GuaDialog.showToast(this, R.string.erro_venda_rapida);
    }

    @Override
    public double onAddVendaRapidaQuantidade(Produto produto, double passo) {
        // Negative steps are clamped to zero before reaching the presenter, so a step of -1
        // becomes 0 and the subtract path never adds; the presenter returns the resulting
        // quantity.
        return mPresenter.addQtdeItemVenda(produto, Math.max(passo, 0));
    }

    @Override
    public double onSubVendaRapidaQuantidade(Produto produto, double passo) {
        return mPresenter.subQtdeItemVenda(produto, Math.max(passo, 0));
    }

    @Override
    protected ProdutoCatalogoPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void resetRestricoes() {
        super.resetRestricoes();
    }

    @Override
    public void showVendaRapidaSegregacao(Produto produto,
                                          double quantidade,
                                          ItemSegregacao itemSegregacao,
                                          int position) {
        // Segregation is only offered for common orders, and the casts to Pedido below rely on
        // this branch.
        if (!mPresenter.isPedidoMultiloja()) {
            Intent intent = new Intent(this, SegregacaoActivity.class);
            intent.putExtra(EXTRA_POSITION, position);
            intent.putExtra("arg_produto", produto);
            intent.putExtra("arg_quantidade", quantidade);
            intent.putExtra("arg_tipoPedido", mPedido.getTipoPedido());
            intent.putExtra("arg_embalagem", produto.getEmbalagem());
            intent.putExtra("args_decimais", mPedido.getEmpresa().getEmpresaDecimais());
            intent.putExtra("arg_cod_empresa", mPedido.getEmpresa().getCodigo());
            intent.putExtra("arg_num_pedido", ((Pedido) mPedido).getNumeroPedidoERP());
            intent.putExtra("arg_praca", Fidelidade.getPraca(((Pedido) mPedido).getFidelidade()));
            // The current segregation entries, note, message and range are sent so the screen
            // opens with the values stored earlier in segregacaoMap.
            intent.putExtra("args_segregacao_item", itemSegregacao.getSegregacoes());
            intent.putExtra("arg_observacao", itemSegregacao.getObservacao());
            intent.putExtra("arg_mensagem", itemSegregacao.getMensagem());
            intent.putExtra("arg_de", itemSegregacao.getDe());
            intent.putExtra("arg_ate", itemSegregacao.getAte());
            // The price object is looked up by the order's price table and the product's packaging
            // code; without a price table null is sent.
            intent.putExtra("arg_preco_produto",
                    mPedido.getTabelaPreco() != null ? produto
                            .getPrecoObjeto(mPedido.getTabelaPreco().getCodigo(), produto.getEmbalagem().getCodigo()) : null);
            startActivityForResult(intent, REQUEST_SEGREGACAO);
        }
    }

    @Override
    public void onShowVendaRapidaSegregacao(final Produto produto, final int position) {
        mPresenter.showVendaRapidaSegregacao(produto, position);
    }

    @Override
    public void onShowVendaRapidaEstoqueFuturo(final Produto produto, final int position) {
        mPresenter.showVendaRapidaEstoqueFuturo(produto, position);
    }

    /**
     * Opens the multi-store or common item screen; the product is sent by code, and the result
     * returns under REQUEST_ITEM with the edited product in extra_produto.
     */
    @Override
    public void onClickProduto(Produto produto, int position) {
        Intent intent = null;
        if (isPedidoMultiloja()) {
            intent = new Intent(this, ItemPedidoMultilojaActivity.class);
        } else {
            intent = new Intent(this, ItemPedidoActivity.class);
        }
        intent.putExtra("extra_produto", produto.getCodigo());
        intent.putExtra("position_produto", position);
        intent.putExtra("listas_guarani", mPresenter.getListasGuarani());
        startActivityForResult(intent, REQUEST_ITEM);
    }

    /**
     * Records the product and position for onItemsConfirmed, then opens the multi-item dialog with
     * any multi-instance items the order already has for this product, or an empty list. The
     * packaging comes from the existing order item when it has one, else from the product.
     */
    @Override
    public void onShowAddItemDialog(Produto produto, int position) {
        mProdutoSelecionado = produto;
        mCurrentPosition = position;
        final String subtituloAddItem = getString(R.string.subtitulo_adicionar_item,
                produto.getCodigo(),
                produto.getDescricao());

        List<MultiOrderItem> mCurrentMultiItems;

        BaseItemPedido itemPedido = mPedido.getItem(produto.getCodigo());
        if (itemPedido != null && itemPedido.getItensMultiInstancia() != null) {
            mCurrentMultiItems = itemPedido.toMultiOrderItems(itemPedido.getItensMultiInstancia());
        } else {
            mCurrentMultiItems = new ArrayList<>();
        }

        final DialogAddMultiItemFragment dialog =
                DialogAddMultiItemFragment.newInstance(
                        subtituloAddItem,
                        mCurrentMultiItems,
                        mPedido.getCliente().getPrazoMinimoEnt(),
                        itemPedido != null && itemPedido.getEmbalagem() != null ?
                                itemPedido.getEmbalagem() :
                                produto.getEmbalagem());
        // This activity receives the confirm and cancel callbacks, which redraw the list.
        dialog.setOnItemsConfirmedListener(this);
        dialog.show(getSupportFragmentManager(), "AddItemDialog");
    }

    @Override
    public void onShowPermiteSelecionarProximasEntradasMessage(String msg) {
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached and the adapter disposed before the base teardown; both can be
        // absent or of another type when onCreate finished early.
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        if (mAdapter instanceof ProdutoPedidoCatalogoAdapter) {
            ((ProdutoPedidoCatalogoAdapter) mAdapter).dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate. Without a search text, a saved balloon id is clicked again with
        // clearFilter set to false so the restored filter is kept; otherwise the typed items are
        // reloaded or the previous search is restored.
        if (mQuery.isEmpty()) {
            if (savedInstanceState.containsKey("BALLOON_SELECTED")) {
                clearFilter = false;

                //Seleciona o balão que estava selecionado
                int balloonSelectedID = savedInstanceState.getInt("BALLOON_SELECTED");
                findViewById(balloonSelectedID).performClick();

            } else if (savedInstanceState.getBoolean("show_digitados", false)) {
                // Lists are cleared before reloading so the typed items do not mix with an earlier
                // result.
                updateAdapter(new ArrayList<>());
                updateListasGuarani(new ArrayList<>());
                mPresenter.buscaDigitados();
            } else {
                restoreSearch();
            }

            // The text for finding a position is restored only on the no-query path, trimmed, with
            // an empty default.
            mQueryFindPosition = savedInstanceState.getCharSequence("FIND_POSITION_QUERY", "")
                    .toString().trim();
        } else {
            restoreSearch();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The client code is saved under extra_pedido because restorePedidoComum uses it to find
        // the draft order again after recreation.
        outState.putString("extra_pedido", mPedido.getCliente().getCodigoCliente());
        outState.putInt(EXTRA_TIPO_PEDIDO, isPedidoMultiloja() ? PEDIDO_MULTILOJA : PEDIDO_COMUM);
        // The typed-items flag and the three adapter sets are stored as plain values and arrays,
        // and onCreate reads them back.
        outState.putBoolean("show_digitados", mIsShowingDigitados);

        //Salva os os mixs pelas referências
        outState.putStringArray(SAVE_MIX_CLIENTE, mAdapter.getMixClienteList()
                .toArray(new String[0]));
        outState.putStringArray(SAVE_MIX_GRUPO_ECONOMICO, mAdapter.getMixGrupoEconomicoList()
                .toArray(new String[0]));
        outState.putStringArray(SAVE_COLETA_CLIENTE, mAdapter.getColetaSet()
                .toArray(new String[0]));
    }
}
