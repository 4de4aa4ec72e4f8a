/*
 * Represents one product line of a multi-store order: on top of the BaseItemPedido fields it keeps
 * a map from customer code to ItemCliente, so each customer store has its own quantity. The map is
 * filled from an order's customers by of() or through addItemCliente. writeToParcel writes the
 * base fields first and then the map, and the Parcel constructor reads them back in that same
 * order. clone copies the base fields and deep-copies only the customer entries whose sold
 * quantity is above zero.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemPedidoMultiloja extends BaseItemPedido {

    /**
     * Android uses this to rebuild instances from a Parcel; it delegates to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ItemPedidoMultiloja> CREATOR = new Parcelable.Creator<ItemPedidoMultiloja>() {
        @Override
        public ItemPedidoMultiloja createFromParcel(Parcel in) {
            return new ItemPedidoMultiloja(in);
        }

        @Override
        public ItemPedidoMultiloja[] newArray(int size) {
            return new ItemPedidoMultiloja[size];
        }
    };

    /**
     * Keyed by customer code, so there is one entry per customer; adding an item with an existing
     * code replaces the previous entry.
     */
    private HashMap<String, ItemCliente> itens;

    public ItemPedidoMultiloja() {
        itens = new HashMap<>();
    }

    public ItemPedidoMultiloja(String codigoProduto, String codigoTipoPedido) {
        super(codigoProduto, codigoTipoPedido);
        itens = new HashMap<>();
    }

    /**
     * super(in) must come first because writeToParcel writes the base fields before the map;
     * reading in another order would misalign the parcel.
     */
    protected ItemPedidoMultiloja(Parcel in) {
        super(in);
        readParcelHashMap(in);
    }

    /**
     * The result has no product code or order type set, only one ItemCliente per customer of the
     * order; entries without a customer code are dropped by addItemCliente.
     */
    public static ItemPedidoMultiloja of(PedidoMultiloja pedidoMultiloja) {

        ItemPedidoMultiloja itemPedidoMultiloja = new ItemPedidoMultiloja();

        for (Cliente cliente : pedidoMultiloja.getClientes()) {
            itemPedidoMultiloja.addItemCliente(ItemCliente.of(cliente));
        }

        return itemPedidoMultiloja;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor does not create the map, so itens is still null here and is created
     * before filling; the layout read is a count followed by that many code/item pairs.
     */
    private void readParcelHashMap(Parcel in) {
        if (this.itens == null) {
            this.itens = new HashMap<>();
        }

        int size = in.readInt();

        for (int i = 0; i < size; i++) {
            String codigoCliente = in.readString();
            ItemCliente itemCliente = in.readParcelable(ItemCliente.class.getClassLoader());
            this.itens.put(codigoCliente, itemCliente);
        }
    }

    /**
     * The size goes first so the reader knows how many key/value pairs follow; each pair is the
     * customer code then the parcelable item.
     */
    private void writeParcelHashMap(Parcel out, int flags) {
        out.writeInt(itens.size());
        for (Map.Entry<String, ItemCliente> item : this.itens.entrySet()) {
            out.writeString(item.getKey());
            out.writeParcelable(item.getValue(), flags);
        }
    }

    /**
     * Null items and items whose customer code is null or empty are ignored without error.
     */
    public void addItemCliente(ItemCliente itemCliente) {
        if (itemCliente != null && !StringUtils.isNullOrEmpty(itemCliente.getCodigoCliente())) {
            this.itens.put(itemCliente.getCodigoCliente(), itemCliente);
        }
    }

    /**
     * Obtem a descrição da embalagem, sem a quantidade do item do cliente.
     */
    public String getDescricaoEmbalagem(ItemCliente itemCliente) {
        return getDescricaoEmbalagem(itemCliente, false);
    }

    /**
     * Obtem a descrição da embalagem; quando incluirQuantidade for verdadeiro, ela vem precedida da
     * qtde vendida no item do cliente (com 4 casas decimais se a embalagem for decimal).
     */
    public String getDescricaoEmbalagem(ItemCliente itemCliente, boolean incluirQuantidade) {
        if (!incluirQuantidade) {
            return getDescricaoEmbalagem();
        }

        // A null packaging falls through to the zero-decimal branch; with a decimal packaging the
        // quantity is formatted with 4 decimal places, then a space, then the description.
        if (getEmbalagem() != null && getEmbalagem().isDecimal()) {
            return FormatUtil.toDecimal(itemCliente.getQuantidadeVendida(), 4) + " " + getDescricaoEmbalagem();
        }

        return FormatUtil.toDecimal(itemCliente.getQuantidadeVendida(), 0) + " " + getDescricaoEmbalagem();
    }


    /**
     * Returns the live map, not a copy, so changes made by callers alter this item.
     */
    public synchronized HashMap<String, ItemCliente> getItens() {
        return itens;
    }

    /**
     * The list is a snapshot of the values at call time; later map changes do not show in it, and
     * its order follows HashMap iteration rather than insertion.
     */
    public List<ItemCliente> getItensList() {
        return Collections.synchronizedList(new ArrayList<ItemCliente>(itens.values()));
    }

    public void removeItemCliente(String codigoCliente) {
        itens.remove(codigoCliente);
    }

    /**
     * Stores the given reference as is; clone tolerates a null map.
     */
    public void setItens(HashMap<String, ItemCliente> itens) {
        this.itens = itens;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Base fields are written before the map to match the read order in the Parcel
        // constructor.
        super.writeToParcel(out, flags);
        writeParcelHashMap(out, flags);
    }

    @Override
    public ItemPedidoMultiloja clone() {
        ItemPedidoMultiloja itemPedidoMultiloja = new ItemPedidoMultiloja();

        if (this.itens != null) {
            itemPedidoMultiloja.itens = new HashMap<>();
            for (Map.Entry<String, ItemCliente> item : this.itens.entrySet()) {
                // Entries with zero or negative quantity are left out; for example, customers with
                // quantities 2, 0 and 5 give a clone holding two entries.
                if (item.getValue().getQuantidadeVendida() > 0) {
                    itemPedidoMultiloja.itens.put(item.getKey(), item.getValue().clone());
                }
            }
        }

        // Table, packaging and payment condition are cloned so the copy does not share these
        // objects with the original.
        if (this.getTabela() != null) {
            itemPedidoMultiloja.setTabela(this.getTabela().clone());
        }

        if (this.getEmbalagem() != null) {
            itemPedidoMultiloja.setEmbalagem(this.getEmbalagem().clone());
        }

        if (this.getCondPgtoItem() != null) {
            itemPedidoMultiloja.setCondPgtoItem(this.getCondPgtoItem().clone());
        }

        itemPedidoMultiloja.setCodigoProduto(this.getCodigoProduto());
        itemPedidoMultiloja.setCodigoTipoPedido(this.getCodigoTipoPedido());
        itemPedidoMultiloja.setCodigoEmpresa(this.getCodigoEmpresa());
        itemPedidoMultiloja.setReferenciaProduto(this.getReferenciaProduto());
        itemPedidoMultiloja.setDescricaoProduto(this.getDescricaoProduto());
        itemPedidoMultiloja.setDesconto(this.getDesconto());
        itemPedidoMultiloja.setDataPedido(this.getDataPedido());
        itemPedidoMultiloja.setQuantidadeEmbalagem(this.getQuantidadeEmbalagem());
        // Uses the no-argument getter, so the copied description never includes a quantity.
        itemPedidoMultiloja.setDescricaoEmbalagem(this.getDescricaoEmbalagem());
        itemPedidoMultiloja.setTabelaPreco(this.getTabelaPreco());
        itemPedidoMultiloja.setCustoProduto(this.getCustoProduto());
        itemPedidoMultiloja.setPrecoCusto(this.getPrecoCusto());
        itemPedidoMultiloja.setValorOriginal(this.getValorOriginal());
        itemPedidoMultiloja.setValorVenda(this.getValorVenda());
        itemPedidoMultiloja.setEstoqueDebitar(this.getEstoqueDebitar());
        itemPedidoMultiloja.setQuantidadeVendida(this.getQuantidadeVendida());
        itemPedidoMultiloja.setFrete(this.getFrete());
        itemPedidoMultiloja.setValorDesconto(this.getValorDesconto());
        itemPedidoMultiloja.setValorBruto(this.getValorBruto());
        itemPedidoMultiloja.setFatorVenda(this.getFatorVenda());
        itemPedidoMultiloja.setMarca(this.getMarca());
        itemPedidoMultiloja.setPeso(this.getPeso());
        itemPedidoMultiloja.setEan13(this.getEan13());
        itemPedidoMultiloja.setClassificacaoFiscal(this.getClassificacaoFiscal());
        itemPedidoMultiloja.setCodigoCest(this.getCodigoCest());
        itemPedidoMultiloja.setDesembuteIpi(this.getDesembuteIpi());
        itemPedidoMultiloja.setCodigoComissao(this.getCodigoComissao());
        itemPedidoMultiloja.setFatorDescontoPromocional(this.getFatorDescontoPromocional());
        itemPedidoMultiloja.setVolume(this.getVolume());
        itemPedidoMultiloja.setDun14(this.getDun14());

        return itemPedidoMultiloja;
    }

}
