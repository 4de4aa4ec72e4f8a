/*
 * Stores the order and visibility of the item screen cards as Gson JSON in private
 * SharedPreferences. get merges the saved list with defaults built once from Param. It inserts any
 * missing default card, drops excluded ids and the fractional-sale card when required, and saves
 * the result back before returning it. put overwrites the whole saved list.
 */
package br.com.midatec.afv.pedido.item.settings;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.midatec.afv.parametro.Param;

import com.google.common.collect.Collections2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ItemCardViewPreferences {
    private static final Gson gson = new Gson();
    private static final String PREFERENCE_NAME = "ItemPedidoPreferences";
    private static final String KEY = "CARDS";
    /**
     * Built once at class load, so later Param changes do not alter the defaults until the process
     * restarts.
     */
    private static final List<ItemCardView> DEFAULT;

    static {
        DEFAULT = getDefaultCards();
    }

    /**
     * Returns a new mutable list; the ids in notToAdd are left out of both the result and what is
     * saved.
     */
    public static List<ItemCardView> get(Context context, Integer... notToAdd) {
        List<ItemCardView> defaultCards = new ArrayList<>(DEFAULT);
        List<ItemCardView> cards = retrieveList(context);

        if (cards.isEmpty()) {
            cards.addAll(defaultCards);
        } else {
            List<ItemCardView> newCards = new ArrayList<>(defaultCards);

            // Matching relies on ItemCardView equality. Missing defaults are inserted at their
            // default index in default order. With defaults [A,B,C,D] and saved [B,A,D], C goes to
            // index 2, giving [B,A,C,D]. Saved cards absent from the defaults are kept.
            if (newCards.removeAll(cards)) {
                if (!newCards.isEmpty()) {
                    for (ItemCardView newCard : newCards) {
                        cards.add(defaultCards.indexOf(newCard), newCard);
                    }
                }
            }
        }

        // Excluded cards are removed before saving, so a later call without the exclusion treats
        // them as new and reinserts them at their default index.
        List<Integer> listNotToAdd = Arrays.asList(notToAdd);

        cards.removeAll(new ArrayList<>(Collections2.filter(
            cards, p -> p != null && listNotToAdd.contains(p.getId())
        )));

        if (Param.getParam().isPermiteSelecaoEstoqueFuturo()) {
            cards.removeIf(cardView -> cardView.getId() == ItemCard.VENDA_FRACIONADA.getId());
        }

        put(context, cards);

        return cards;
    }

    private static List<ItemCardView> getDefaultCards() {
        final List<ItemCardView> defaultCards = new ArrayList<>();

        if (Param.getParam().isItemMultiInstancias() && !Param.getParam().isPermiteSelecaoEstoqueFuturo()) {
            defaultCards.add(new ItemCardView(ItemCard.VENDA_FRACIONADA));
        }

        defaultCards.add(new ItemCardView(ItemCard.ULTIMA_VENDA));
        defaultCards.add(new ItemCardView(ItemCard.ULTIMAS_VENDAS_GRUPO));
        defaultCards.add(new ItemCardView(ItemCard.TOTAIS));
        defaultCards.add(new ItemCardView(ItemCard.HISTORICO));
        defaultCards.add(new ItemCardView(ItemCard.ASSISTENTE_VENDAS));
        defaultCards.add(new ItemCardView(ItemCard.IMPOSTOS));

        return defaultCards;
    }

    /**
     * apply writes asynchronously, and the list replaces whatever was saved before.
     */
    public static void put(Context context, List<ItemCardView> cardView) {
        sharedPreferences(context)
                .edit()
                .putString(KEY, gson.toJson(cardView))
                .apply();
    }

    /**
     * Returns an empty list when nothing is saved, the JSON is discarded or Gson yields null,
     * which makes get fall back to the defaults.
     */
    private static List<ItemCardView> retrieveList(Context context) {
        String json = sharedPreferences(context).getString(KEY, null);
        if (json != null && !json.contains("id")) { // json salvo com "id" é descartado
            Type type = new TypeToken<List<ItemCardView>>() {
            }.getType();
            List<ItemCardView> list = gson.fromJson(json, type);
            if (list != null) {
                return list;
            }
        }
        return new ArrayList<>();
    }

    private static SharedPreferences sharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
