/*
 * Feeds the dashboard RecyclerView with one card per CardItem, using each item's integer type both
 * as the RecyclerView view type and as the key that picks the layout to inflate and the holder
 * class to build and bind. onCreateViewHolder and onBindViewHolder must cover the same set of
 * types, because binding casts the holder to the class that creation chose for that type. The card
 * list is held by reference. The adapter registers itself on the default EventBus, so a true
 * ResultEvent<Boolean> triggers a full redraw.
 */
package br.com.midatec.afv.dashboard;

import org.greenrobot.eventbus.Subscribe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dashboard.abc.CardCurvaAbcClientes;
import br.com.midatec.afv.dashboard.abc.CardCurvaAbcProdutos;
import br.com.midatec.afv.dashboard.abc.CardCurvaAbcRepresentantes;
import br.com.midatec.afv.pedido.modulos.proposta.CardPropostaWebViewHolder;
import br.com.midatec.util.ResultEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DashBoardAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller, not copied, so whatever the caller puts in this list is what
     * getItemCount and binding read.
     */
    private List<CardItem> mCardList;
    private Context mContext;

    public DashBoardAdapter(Context context, List<CardItem> items) {
        mCardList = items;
        mContext = context;
        // Registers this instance on the default EventBus so onUpdate receives posted ResultEvent
        // objects; the @Subscribe method below is what EventBus requires for registration to
        // succeed.
        EventBus.getDefault().register(this);
    }

    /**
     * Passing parent with attachToRoot false lets the layout's root params resolve against the
     * RecyclerView while leaving attachment to RecyclerView itself.
     */
    private View getInflate(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(mContext).inflate(layoutId, parent, false);
    }

    @Override
    public int getItemCount() {
        return mCardList.size();
    }

    @Override
    public long getItemId(int position) {
        // Stable ids come from CardItem.hashCode, so once stable ids are enabled, two cards with
        // equal hashes share an id and a card whose hash changes is treated as a different item.
        return mCardList.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // The card type doubles as the view type, so holders are recycled only between cards of
        // the same type.
        return mCardList.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // view type is the card type of the item
        int type = getItemViewType(position);
        CardItem item = mCardList.get(position);
        // Each case casts the holder to the class onCreateViewHolder built for the same type; a
        // mismatch between the two switches would raise ClassCastException here.
        switch (type) {
            // TYPE_ORCAMENTO is created as CardOrcamentos but bound through the BaseViewHolder
            // onBind method, while the other cards use onBindView.
            case CardItem.TYPE_ORCAMENTO: {
                ((BaseViewHolder) holder).onBind(item);
                break;
            }
            case CardItem.TYPE_ORCAMENTO_WEB: {
                ((CardOrcamentoWebViewHolder) holder).onBindView(item);
                break;
            }
            case CardItem.TYPE_PROPOSTA_WEB: {
                ((CardPropostaWebViewHolder) holder).onBindView(item);
                break;
            }
            case CardItem.TYPE_BLOQUEADOS: {
                ((CardBloqueadosViewHolder) holder).onBindView(item);
                break;
            }
            case CardItem.TYPE_CLIENTE_POSITIVACAO: {
                ((CardPositivacaoViewHolder) holder).onBindView(item);
                break;
            }
            case CardItem.TYPE_ESTATISTICA_FINANCEIRA: {
                ((CardEstatisticaFinanceiraViewHolder) holder).onBindView(item);
                break;
            }
            case CardItem.TYPE_ESTATISTICA_CLIENTE: {
                ((CardEstatisticaClienteViewHolder) holder).onBindView(item);
                break;
            }
            case CardItem.TYPE_META: {
                ((CardObjetivosViewHolder) holder).onBindView(item);
                break;
            }
            case CardItem.TYPE_AFV_PREPOSTO: {
                ((CardAFVPrepostoViewHolder) holder).onBindView(item);
                break;
            }
            case CardItem.TYPE_B2B: {
                ((CardB2BViewHolder) holder).onBindView(item);
                break;
            }
            case CardItem.TYPE_PROGRESSO_VENDA: {
                ((CardProgressoVenda) holder).onBindView(item);
                break;
            }
            // Gauge cards are bound by the meta code stored in the item's idObject, which the
            // fragment sets when it builds one card per Meta, rather than by the item itself.
            case CardItem.TYPE_META_GAUGE: {
                ((CardMetaGauge) holder).bindMeta(item.getIdObject());
                break;
            }
            case CardItem.TYPE_CURVA_ABC_PRODUTOS: {
                ((CardCurvaAbcProdutos)holder).onBindView(item);
                break;
            }
            case CardItem.TYPE_CURVA_ABC_CLIENTES: {
                ((CardCurvaAbcClientes)holder).onBindView(item);
                break;
            }
            case CardItem.TYPE_CURVA_ABC_REPRESENTANTE: {
                ((CardCurvaAbcRepresentantes)holder).onBindView(item);
                break;
            }
            case CardItem.TYPE_ORDENS: {
                ((CardOrdens)holder).onBindView(item);
                break;
            }
            case CardItem.TYPE_ULTIMAS_ENTRADAS: {
                ((CardUltimasEntradas)holder).onBindView(item);
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a viewType with no case below, so every type getItemViewType can return
        // needs a branch here.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case CardItem.TYPE_ORCAMENTO: {
                View view = getInflate(parent, R.layout.card_orcamentos);
                holder = new CardOrcamentos(view, mContext);
                break;
            }
            case CardItem.TYPE_ORCAMENTO_WEB: {
                View view = getInflate(parent, R.layout.card_orcamentos_web);
                holder = new CardOrcamentoWebViewHolder(view, mContext);
                break;
            }
            case CardItem.TYPE_PROPOSTA_WEB: {
                View view = getInflate(parent, R.layout.card_proposta_web);
                holder = new CardPropostaWebViewHolder(view, mContext);
                break;
            }
            case CardItem.TYPE_BLOQUEADOS: {
                View view = getInflate(parent, R.layout.card_bloqueados);
                holder = new CardBloqueadosViewHolder(view, mContext);
                break;
            }
            case CardItem.TYPE_ESTATISTICA_CLIENTE: {
                View view = getInflate(parent, R.layout.card_estatistica_cliente);
                holder = new CardEstatisticaClienteViewHolder(view, mContext);
                break;
            }
            case CardItem.TYPE_ESTATISTICA_FINANCEIRA: {
                View view = getInflate(parent, R.layout.card_estatistica_financeira);
                holder = new CardEstatisticaFinanceiraViewHolder(view, mContext);
                break;
            }
            case CardItem.TYPE_CLIENTE_POSITIVACAO: {
                View view = getInflate(parent, R.layout.card_positivacao);
                holder = new CardPositivacaoViewHolder(view, mContext);
                break;
            }
            // TYPE_META and TYPE_ORDENS inflate the same card_grafico_barras layout; the holder
            // class decides what it shows.
            case CardItem.TYPE_META: {
                View view = getInflate(parent, R.layout.card_grafico_barras);
                holder = new CardObjetivosViewHolder(view, mContext);
                break;
            }
            case CardItem.TYPE_AFV_PREPOSTO: {
                View view = getInflate(parent, R.layout.card_afv_preposto);
                holder = new CardAFVPrepostoViewHolder(view, mContext);
                break;
            }
            case CardItem.TYPE_B2B: {
                View view = getInflate(parent, R.layout.card_b2b);
                holder = new CardB2BViewHolder(view, mContext);
                break;
            }
            case CardItem.TYPE_PROGRESSO_VENDA: {
                View view = getInflate(parent, R.layout.card_progresso_venda);
                holder = new CardProgressoVenda(view, mContext);
                break;
            }
            case CardItem.TYPE_META_GAUGE:{
                holder = new CardMetaGauge(getInflate(parent, R.layout.card_meta_gauge), mContext);
                break;
            }
            // The three ABC-curve card types share card_curva_abc and differ only in the holder
            // class that fills it.
            case CardItem.TYPE_CURVA_ABC_PRODUTOS: {
                holder = new CardCurvaAbcProdutos(getInflate(parent, R.layout.card_curva_abc), mContext);
                break;
            }
            case CardItem.TYPE_CURVA_ABC_CLIENTES: {
                holder = new CardCurvaAbcClientes(getInflate(parent, R.layout.card_curva_abc), mContext);
                break;
            }
            case CardItem.TYPE_CURVA_ABC_REPRESENTANTE: {
                holder = new CardCurvaAbcRepresentantes(getInflate(parent, R.layout.card_curva_abc), mContext);
                break;
            }
            case CardItem.TYPE_ORDENS: {
                View view = getInflate(parent, R.layout.card_grafico_barras);
                holder = new CardOrdens(view, mContext);
                break;
            }
            case CardItem.TYPE_ULTIMAS_ENTRADAS: {
                View view = getInflate(parent, R.layout.card_ultimas_entradas);
                holder = new CardUltimasEntradas(view, mContext);
                break;
            }
        }
        return holder;
    }

    /**
     * Any ResultEvent<Boolean> posted to the default bus with a true result redraws every card; a
     * false result leaves the adapter untouched.
     */
    @Subscribe
    public void onUpdate(ResultEvent<Boolean> result) {
        if (result.getResult()) {
            notifyDataSetChanged();
        }
    }
}
