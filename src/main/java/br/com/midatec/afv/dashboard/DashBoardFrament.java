/*
 * Builds and shows the dashboard: a list of cards, made of fixed defaults plus one gauge per Meta
 * row, whose order and visibility are persisted through SharedPreferencesValues.GRAFICO.
 * onCreateView calls getData, which loads the stored list or creates it on first run, syncs gauge
 * cards with the database, refreshes titles and adds or drops module-dependent cards. It then
 * hands mCardList to DashBoardAdapter in a staggered grid. Two lists are in play: currentCards is
 * the persisted set including hidden cards, while mCardList holds only the cards to display and is
 * shared by reference with the adapter.
 */
package br.com.midatec.afv.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Meta;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.MetaRep;
import br.com.midatec.afv.settings.SharedPreferencesValues;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Objects;
import br.com.midatec.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DashBoardFrament extends Fragment {

    public static final String TAG = DashBoardFrament.class.getName();

    /**
     * Cleared and refilled by getData; the adapter reads this same instance, so it must be filled
     * before the adapter is created.
     */
    private List<CardItem> mCardList = new ArrayList<>();

    /**
     * The arguments bundle is empty; the fragment takes no parameters.
     */
    public static DashBoardFrament newInstance() {
        DashBoardFrament fragment = new DashBoardFrament();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps the orcamento-web card in the persisted list only while hasOrcamentoWebModule is true.
     * A newly added card is stored hidden and is not put into mCardList, so it appears only after
     * it is made visible and getData runs again. When the module is off, the card is removed from
     * both lists. Membership uses CardItem.equals, and the list is saved only when it actually
     * changes.
     */
    private void addOrcamentoWeb(List<CardItem> cardList) {

        CardItem card = new CardItem(getString(R.string.card_orcamento_web), CardItem.TYPE_ORCAMENTO_WEB);

        boolean hasOrcamentoWeb = GuaSharedRep.getInstance().hasOrcamentoWebModule();

        if (hasOrcamentoWeb) {
            if (!cardList.contains(card)) {
                card.setVisible(false);
                cardList.add(card);
                SharedPreferencesValues.GRAFICO.putObject(cardList, getContext());
            }
        } else {
            if (cardList.contains(card)) {
                cardList.remove(card);
                mCardList.remove(card);
                SharedPreferencesValues.GRAFICO.putObject(cardList, getContext());
            }
        }
    }

    /**
     * Same add/remove rule as addOrcamentoWeb, for the proposta-web card, gated on the same
     * hasOrcamentoWebModule flag.
     */
    private void addPropostaWeb(List<CardItem> cardList) {

        CardItem card = new CardItem(getString(R.string.card_proposta_web), CardItem.TYPE_PROPOSTA_WEB);


        boolean hasOrcamentoWeb = GuaSharedRep.getInstance().hasOrcamentoWebModule();

        if (hasOrcamentoWeb) {
            if (!cardList.contains(card)) {
                card.setVisible(false);
                cardList.add(card);
                SharedPreferencesValues.GRAFICO.putObject(cardList, getContext());
            }
        } else {
            if (cardList.contains(card)) {
                cardList.remove(card);
                mCardList.remove(card);
                SharedPreferencesValues.GRAFICO.putObject(cardList, getContext());
            }
        }
    }

    /**
     * Kept while isUtilizaGuaraniAFVPreposto is true and isGuaraniAFVPreposto is false, removed
     * otherwise. Unlike the other module cards it is stored visible, but it still reaches
     * mCardList only on the next getData.
     */
    private void addGuaraniAFVPreposto(List<CardItem> cardList) {
        CardItem card = new CardItem(getString(R.string.card_afv_preposto), CardItem.TYPE_AFV_PREPOSTO);

        if (Param.getParam().isUtilizaGuaraniAFVPreposto() && !Param.getParam().isGuaraniAFVPreposto()) {
            if (!cardList.contains(card)) {
                card.setVisible(true);
                cardList.add(card);
                SharedPreferencesValues.GRAFICO.putObject(cardList, getContext());
            }
        } else {
            if (cardList.contains(card)) {
                cardList.remove(card);
                mCardList.remove(card);
                SharedPreferencesValues.GRAFICO.putObject(cardList, getContext());
            }
        }
    }

    /**
     * Same hidden-on-add, remove-when-absent rule as the other module cards, driven by
     * hasB2BModule.
     */
    private void addGuaraniAFVB2B(List<CardItem> cardList) {
        CardItem card = new CardItem(getString(R.string.card_b2b), CardItem.TYPE_B2B);

        if (GuaSharedRep.getInstance().hasB2BModule()) {
            if (!cardList.contains(card)) {
                card.setVisible(false);
                cardList.add(card);
                SharedPreferencesValues.GRAFICO.putObject(cardList, getContext());
            }
        } else {
            if (cardList.contains(card)) {
                cardList.remove(card);
                mCardList.remove(card);
                SharedPreferencesValues.GRAFICO.putObject(cardList, getContext());
            }
        }
    }

    /**
     * Appends one TYPE_META_GAUGE card per Meta in repository order, titled with the capitalized
     * description and carrying the meta code as idObject for CardMetaGauge.bindMeta; an empty
     * repository adds nothing.
     */
    private void addMetas(List<CardItem> cardList) {

        MetaRep repository = MetaRep.getInstance(getContext());
        List<Meta> objs = repository.getAll();

        for (Meta meta : objs) {
            CardItem card = new CardItem(FormatUtil.capitalize(meta.getDescricao()), CardItem.TYPE_META_GAUGE);
            card.setIdObject(meta.getCodigo());
            cardList.add(card);
        }
    }

    /**
     * Default cards keyed by type. LinkedHashMap keeps insertion order, which becomes the
     * first-run display order, and verifyTitleCards uses the map as the source of current titles.
     * The positivação title embeds the current month, so it changes from month to month.
     */
    private LinkedHashMap<Integer, CardItem> createNewCardItemList() {

        LinkedHashMap<Integer, CardItem> graficoMap = new LinkedHashMap<>();

        graficoMap.put(CardItem.TYPE_ESTATISTICA_FINANCEIRA, new CardItem("Estatística Financeira", CardItem.TYPE_ESTATISTICA_FINANCEIRA));
        graficoMap.put(CardItem.TYPE_ULTIMAS_ENTRADAS, new CardItem("Últimas Entradas", CardItem.TYPE_ULTIMAS_ENTRADAS));
        graficoMap.put(CardItem.TYPE_ORCAMENTO, new CardItem("Orçamentos", CardItem.TYPE_ORCAMENTO));
        graficoMap.put(CardItem.TYPE_META, new CardItem("Acompanhamento de Objetivos", CardItem.TYPE_META));
        graficoMap.put(CardItem.TYPE_CLIENTE_POSITIVACAO, new CardItem("Positivação no mês de " + getCurrentMonth(), CardItem.TYPE_CLIENTE_POSITIVACAO));
        graficoMap.put(CardItem.TYPE_PROGRESSO_VENDA, new CardItem("Progresso de Vendas", CardItem.TYPE_PROGRESSO_VENDA));
        graficoMap.put(CardItem.TYPE_ESTATISTICA_CLIENTE, new CardItem("Estatística de Cliente", CardItem.TYPE_ESTATISTICA_CLIENTE));
        graficoMap.put(CardItem.TYPE_ORDENS, new CardItem("Ordens", CardItem.TYPE_ORDENS));
        graficoMap.put(CardItem.TYPE_CURVA_ABC_PRODUTOS, new CardItem("Curva ABC de Produtos", CardItem.TYPE_CURVA_ABC_PRODUTOS));
        graficoMap.put(CardItem.TYPE_CURVA_ABC_CLIENTES, new CardItem("Curva ABC de Clientes", CardItem.TYPE_CURVA_ABC_CLIENTES));
        graficoMap.put(CardItem.TYPE_CURVA_ABC_REPRESENTANTE, new CardItem("Curva ABC de Representantes", CardItem.TYPE_CURVA_ABC_REPRESENTANTE));
        graficoMap.put(CardItem.TYPE_BLOQUEADOS, new CardItem("Clientes Bloqueados", CardItem.TYPE_BLOQUEADOS));

        return graficoMap;
    }

    public String getCurrentMonth() {
        // Calendar.MONTH is zero-based, so January reads element 0 of the string-array resource;
        // if the array is shorter than the index, an empty string is returned instead of throwing.
        List<String> months = Arrays.asList(getResources().getStringArray(2130903045));
        int m = Calendar.getInstance().get(Calendar.MONTH);
        if (m < months.size()) {
            return months.get(m);
        }
        return "";
    }

    public void getData() {
        mCardList.clear();
        Map<Integer, CardItem> newCards = createNewCardItemList();
        List<CardItem> currentCards = SharedPreferencesValues.GRAFICO.getCardItem(getContext());

        // First run: nothing is stored yet, so every default card plus one gauge per Meta is shown
        // and saved as the initial configuration.
        if (currentCards == null) {
            currentCards = new ArrayList<>(newCards.values());
            addMetas(currentCards);
            mCardList.addAll(currentCards);
            SharedPreferencesValues.GRAFICO.putObject(mCardList, getContext());
        } else {
            // These two cards are driven by parameters rather than by stored visibility, and they
            // are inserted before the stored cards so they lead the list.
            if (Param.getParam().isExibeTitulosAReceber()) {
                mCardList.add(0, new CardItem("Estatística Financeira", CardItem.TYPE_ESTATISTICA_FINANCEIRA));
            }
            if (Param.getParam().isExibeUltimasEntradas()) {
                // Goes to index 1 when the financial card was just added, putting it second;
                // otherwise it becomes first.
                mCardList.add(mCardList.size() > 0 ? 1 : 0, new CardItem("Últimas Entradas", CardItem.TYPE_ULTIMAS_ENTRADAS));
            }
            // Gauge cards are synced with the database before the loop, so new metas can be shown
            // and deleted ones are not.
            verifyMetas(currentCards);
            for (CardItem item : currentCards) {
                // The contains check keeps a stored copy of either parameter-driven card from
                // appearing twice; hidden stored cards stay only in currentCards.
                if (!mCardList.contains(item)) {
                    if (item.isVisible()) {
                        mCardList.add(item);
                    }
                }
            }

            verifyTitleCards(newCards, currentCards);
        }

        // Module checks run on the persisted list after both branches, and they may also remove
        // cards from mCardList.
        addOrcamentoWeb(currentCards);
        addGuaraniAFVPreposto(currentCards);
        addGuaraniAFVB2B(currentCards);
        addPropostaWeb(currentCards);
    }

    /**
     * Overwrites each stored card's title with the current default for its type; for example, a
     * stored positivação title from a previous month gets the current month's name. Gauge cards
     * have no entry in newCards and keep their titles. Because mCardList holds the same objects,
     * cards already shown pick up the new titles too. The list is saved only if some title
     * changed.
     */
    private void verifyTitleCards(Map<Integer, CardItem> newCards, List<CardItem> currentCards) {

        boolean changed = false;

        for (CardItem c : currentCards) {
            if (newCards.containsKey(c.getType())) {
                CardItem tmp = newCards.get(c.getType());
                if (!Objects.equals(tmp.getTitle(), c.getTitle())){
                    c.setTitle(tmp.getTitle());
                    changed = true;
                }
            }
        }

        if (changed) {
            SharedPreferencesValues.GRAFICO.putObject(currentCards, getContext());
        }
    }

    /**
     * Compares stored gauge cards with freshly built ones using CardItem.equals. Stored ones with
     * no fresh match are removed, and fresh ones with no stored match are appended at the end. The
     * list is saved on every call, even when nothing changed.
     */
    private void verifyMetas(List<CardItem> currentCards) {

        List<CardItem> origin = new ArrayList<>();
        List<CardItem> newData = new ArrayList<>();

        addMetas(newData);

        for (CardItem item : currentCards) {
            if (item.getType() == CardItem.TYPE_META_GAUGE) {
                origin.add(item);
            }
        }

        // remove cards que não estão na nova lista
        for (CardItem item : origin) {
            if (!newData.contains(item)) {
                currentCards.remove(item);
            }
        }

        //add metas nova na lista retirada do banco
        for (CardItem newItem : newData) {
            if (!origin.contains(newItem)) {
                currentCards.add(newItem);
            }
        }
        SharedPreferencesValues.GRAFICO.putObject(currentCards, getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        AutofitRecyclerView recyclerView = (AutofitRecyclerView) view.findViewById(R.id.recycler_view_dashboard);
        // Tablets get two staggered columns, other devices one.
        if (Utils.isTablet(getContext())) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        } else {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        }

        // getData runs before the adapter is built, so the list the adapter receives is already
        // filled.
        getData();
        RecyclerView.Adapter adapter = new DashBoardAdapter(getActivity(), mCardList);
        // Stable ids must be enabled before setAdapter registers observers; RecyclerView throws if
        // this is set after observers exist.
        adapter.setHasStableIds(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Each card gets 12 pixels of offset on every side.
        recyclerView.addItemDecoration(new SpacesItemDecoration(12));

        return view;
    }
}
