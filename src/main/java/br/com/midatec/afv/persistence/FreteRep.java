/*
 * Supplies freight settings for a client and computes the base value that freight is charged on
 * for an order item. Client-specific rows from GUA_CLIENTEFRETE are preferred; when a client has
 * none, three entries are built from the client's municipality or, if that holds no freight data,
 * from the client itself. The base value depends on a numeric base type and draws on item values,
 * plus taxes from MargemService for type 3. Writes and generic lookups return fixed false or null
 * values, so rows are built directly in getPorCliente.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.pedido.MargemService;
import br.com.midatec.db.Repository;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe usada para consultar o frete no banco de dados
 */

public class FreteRep extends Repository<Frete> {

    /**
     * Marker value: a municipality whose CIF/FOB percentage equals this is treated as having no
     * freight parameters of its own.
     */
    public static final double DEFAULT_FRETE_NULL = -99999;
    private static FreteRep sInstance;
    private Context mContext;

    /**
     * Lazily creates the shared instance, keeping only the application context.
     */
    public static synchronized FreteRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FreteRep(context.getApplicationContext());
        }
        return sInstance;
    }

    private FreteRep(Context context) {
        mContext = context;
    }

    /**
     * Writes are not carried out here: each returns false, and bind returns null, so getPorCliente
     * builds Frete objects itself.
     */
    @Override
    public boolean insert(Frete dados) {
        return false;
    }

    @Override
    public boolean update(Frete dados) {
        return false;
    }

    @Override
    public boolean delete(Frete dados) {
        return false;
    }

    @Override
    public Frete getById(String id) {
        return null;
    }

    @Override
    public List<Frete> getAll() {
        return null;
    }

    /**
     * A null client or a client without a municipality yields an empty list with no query.
     */
    public List<Frete> getPorCliente(Cliente cliente) {
        List<Frete> retorno = new ArrayList<>();
        if (cliente == null || cliente.getMunicipio() == null) return retorno;
        boolean param = false;
        int tipoBaseFrete = 0;
        int tipoCalculoFrete = 0;
        double percFrete;
        double percFreteFob;
        double percFreteCifFob = 0.0;
        double vrMetrocubicoFrete;
        double vrMetroCubicoFreteFob;
        double vrMetroCubicoFreteCifFob = 0.0;
        String codigoCliente = cliente.getCodigoCliente();
        String[] whereArgs = new String[] { codigoCliente };
        // The row is read by column position 1 to 7 of select *, skipping position 0, so these
        // reads depend on the table's column order.
        String sql = " select * from GUA_CLIENTEFRETE where CFR_CLIENTE = ?";
        Cursor cursor = null;
        try{
            cursor = getReadDb().rawQuery(sql, whereArgs);
            while(cursor.moveToNext()) {
                // Null type columns become empty strings, so Frete never receives null for them.
                String tipo = "";
                if (cursor.getString(5) != null)
                    tipo = cursor.getString(5);
                String tipoCalculo = "";
                if (cursor.getString(6) != null)
                    tipoCalculo = cursor.getString(6);
                retorno.add(new Frete(cursor.getString(1), cursor.getDouble(2), cursor.getString(3), cursor.getDouble(4), tipo,
                        tipoCalculo, cursor.getInt(7)));
            }
            // Fallback used only when the client has no rows of its own; a client with any stored
            // row gets just those rows.
            if (retorno.isEmpty()) {
                // The municipality supplies the values only when its CIF/FOB percentage is not the
                // marker; otherwise the client's own percentage and cubic-metre value are reused
                // for both C and F.
                param = cliente.getMunicipio().getPercFreteCifFob() != DEFAULT_FRETE_NULL;
                percFrete = param ? cliente.getMunicipio().getPercFrete() : cliente.getPercentualFrete();
                percFreteFob = param ? cliente.getMunicipio().getPercFreteFob() : cliente.getPercentualFrete();
                // In the client fallback the CIF/FOB values and the base type are 0, so the "S"
                // entry carries zero freight and base type 0.
                percFreteCifFob = param ? cliente.getMunicipio().getPercFreteCifFob() : 0.0;
                vrMetrocubicoFrete = param ? cliente.getMunicipio().getVrMetroCubicoFrete() : cliente.getVrMetroCubicoFrete();
                vrMetroCubicoFreteFob = param ? cliente.getMunicipio().getVrMetroCubicoFreteFob() : cliente.getVrMetroCubicoFrete();
                vrMetroCubicoFreteCifFob = param ? cliente.getMunicipio().getVrMetroCubicoFreteCifFob() : 0.0;
                tipoBaseFrete = param ? cliente.getMunicipio().getTipoBaseFrete() : 0;
                tipoCalculoFrete = param ? cliente.getMunicipio().getTipoCalculoFrete() : cliente.getTipoCalculoFrete();
                // A negative calculation type defers to the global parameter, e.g. -1 uses Param's
                // value, while 0 or above is kept as is.
                int tipoCalculoParam = tipoCalculoFrete < 0 ? br.com.midatec.afv.parametro.Param.getParam().getTipoCalculoFrete() : tipoCalculoFrete;

                String paramTipoCalculoFrete = String.valueOf(tipoCalculoParam);
                // Three entries are added in the fixed order C, F, S, each with the same
                // calculation type and base type.
                retorno.add(new Frete("C", percFrete, vrMetrocubicoFrete, "", paramTipoCalculoFrete, tipoBaseFrete));
                retorno.add(new Frete("F", percFreteFob, vrMetroCubicoFreteFob, "", paramTipoCalculoFrete, tipoBaseFrete));
                retorno.add(new Frete("S", percFreteCifFob, vrMetroCubicoFreteCifFob, "", paramTipoCalculoFrete, tipoBaseFrete));
            }
        }
        finally {
            close(cursor);
        }
        return retorno;
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected Frete bind(Cursor cursor) {
        return null;
    }

    /**
     * Uses the item's own sale value; an unknown base type or a null order or item gives 0.
     */
    public double getValorBaseFrete(Pedido pedido, ItemPedido item, int tipoBaseFrete) {
        double valorBaseFrete = 0d;

        if (pedido == null || item == null)
            return valorBaseFrete;

        // Example with 10 units at a sale value of 5.0: type 0 gives 50; type 2, with IPI 3 and ST
        // 2, gives 50 + 3 + 2 = 55.
        switch (tipoBaseFrete) {
            case 0:
                valorBaseFrete = item.getQuantidadeVendida() * item.getValorVenda();
                break;
            case 1:
                valorBaseFrete = item.getQuantidadeVendida() * item.getValorOriginal();
                break;
            case 2:
                valorBaseFrete = item.getValorVenda() * item.getQuantidadeVendida() +
                        item.getValorIPI() + item.getValorST();
                break;
            case 3:
                // With gross 6, discount 1 and taxes of 0.5 from MargemService, 10 units give 10 ×
                // (6 − 1 − 0.5) = 45.
                double impostos = MargemService.getInstance(GuaApp.getInstance()).getImpostosPisCofinsIcms(pedido, item);
                valorBaseFrete = item.getQuantidadeVendida() * (item.getValorBruto() - item.getValorDesconto() - impostos);
                break;
            default:
                break;
        }

        return valorBaseFrete;
    }

    /**
     * Retorna o valor Base de Frete de acordo com o valor do Pedido/Item e a base definida, podendo ser:<br>
     * <code>0</code> - Base de calculo pelo valor de venda informado<br>
     * <code>1</code> - Base de calculo pelo valor original<br>
     * <code>2</code> - Base de calculo Gross (valor de venda+IPI+ST)<br>
     * <code>3</code> - Base de calculo liquida (Bruto-desconto-(icms+pis+cofins))<br>
     */
    public double getValorBaseFrete(Pedido pedido, ItemPedido item, int tipoBaseFrete, double valorVenda) {
        // The valorVenda argument replaces the item's sale value in types 0 and 2 only, e.g. 10
        // units at 4.0 give 40 for type 0; types 1 and 3 ignore it.
        double valorBaseFrete = 0d;

        if (pedido == null || item == null)
            return valorBaseFrete;

        switch (tipoBaseFrete) {
            case 0:
                valorBaseFrete = item.getQuantidadeVendida() * valorVenda;
                break;
            case 1:
                valorBaseFrete = item.getQuantidadeVendida() * item.getValorOriginal();
                break;
            case 2:
                valorBaseFrete = valorVenda * item.getQuantidadeVendida() +
                        item.getValorIPI() + item.getValorST();
                break;
            case 3:
                // Taxes come from MargemService for this order and item, the same way as in the
                // overload above.
                double impostos = MargemService.getInstance(GuaApp.getInstance()).getImpostosPisCofinsIcms(pedido, item);
                valorBaseFrete = item.getQuantidadeVendida() * (item.getValorBruto() - item.getValorDesconto() - impostos);
                break;
            default:
                break;
        }

        return valorBaseFrete;
    }

}
