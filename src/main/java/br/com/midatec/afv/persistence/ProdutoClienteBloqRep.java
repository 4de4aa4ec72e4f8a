/*
 * Answers, from the product-by-client block table, whether products are blocked for one or more
 * clients by checking for matching rows. Each check logs a failure through GeradorLog and returns
 * a fixed fallback: true for hasProdutoBloqueado and isVendaAutorizada, false for
 * hasProdutoBloqueadoMultiloja. The inherited relation methods do nothing or return false or null,
 * and the context comes from the application singleton, so the instance needs no setup.
 */
package br.com.midatec.afv.persistence;

import android.content.Context;
import android.database.Cursor;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.db.RelationRepository;
import br.com.midatec.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Controle de produto bloqueado por cliente.
 */

public class ProdutoClienteBloqRep extends RelationRepository<Produto, Cliente> {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ProdutoClienteBloqRep sInstance;
    private static final String TABLE = "GUA_PRODUTOCLIENTEBLOQ";
    private static final String KEY_CODIGOCLIENTE = "PCB_CODIGOCLIENTE";
    private static final String KEY_CODIGOPRODUTO = "PCB_CODIGOPRODUTO";

    private static final String[] COLUMNS = new String[] {
        KEY_CODIGOCLIENTE,
        KEY_CODIGOPRODUTO
    };

    private ProdutoClienteBloqRep() {
    }
    public static ProdutoClienteBloqRep getInstance() {
        if (sInstance == null) {
            synchronized (ProdutoClienteBloqRep.class) {
                if (sInstance == null) {
                    sInstance = new ProdutoClienteBloqRep();
                }
            }
        }
        return sInstance;
    }

    @Override
    public boolean insert(Produto produto, Cliente cliente) {
        return false;
    }

    @Override
    public void deleteAll(Produto produto) {

    }

    @Override
    public List<Cliente> getAllItens(Produto produto) {
        return null;
    }

    @Override
    protected Context getContext() {
        return GuaApp.getInstance();
    }

    public boolean hasProdutoBloqueado(String codigoCliente) {
        Cursor cursor = null;
        try {
            String sql = " SELECT * FROM " + TABLE + " WHERE " + KEY_CODIGOCLIENTE + " = ? ";
            cursor = getReadDb().rawQuery(sql, new String[] { codigoCliente });
            // True when the client has at least one blocked product of any kind; on an error the
            // method reports true.
            return (cursor.getCount() > 0);
        } catch (Exception e) {
            GeradorLog.InsereLog1("ProdutoClienteBloqRep#hasProdutoBloqueado", e);
            return true;
        } finally {
            close(cursor);
        }
    }

    // Verifica o cliente e o produto bloqueado para a multiloja
    public boolean hasProdutoBloqueadoMultiloja(String codigoCliente, String codigoProduto) {
        Cursor cursor = null;
        try {
            String sql = " SELECT * FROM " + TABLE + " WHERE " + KEY_CODIGOCLIENTE + " = ? " + " AND " + KEY_CODIGOPRODUTO + " = ? ";
            cursor = getReadDb().rawQuery(sql, new String[] { codigoCliente, codigoProduto });
            // True when this client and product pair has a row; on an error this method reports
            // false.
            return (cursor.getCount() > 0);
        } catch (Exception e) {
            GeradorLog.InsereLog1("ProdutoClienteBloqRep#hasProdutoBloqueado", e);
            return false;
        } finally {
            close(cursor);
        }
    }


    // Retorna true quando nenhum dos clientes informados tem o produto bloqueado
    public boolean isVendaAutorizada(Produto produto, String codigoCliente) {
        // A missing product or an empty client list authorizes the sale without a query.
        if(produto == null || StringUtils.isNullOrEmpty(codigoCliente))
            return true;
        Cursor cursor = null;
        try {
            List<String> args = new ArrayList<String>();
            StringBuilder marcadores = new StringBuilder();
            // One placeholder per code: for the input "'001', '0''2'" the arguments are 001 and
            // 0'2, the clause becomes PCB_CODIGOCLIENTE IN (?, ?) AND PCB_CODIGOPRODUTO = ?, and
            // the product code is bound last.
            for (String codigo : codigoCliente.split(",")) {
                if (marcadores.length() > 0)
                    marcadores.append(", ");
                marcadores.append("?");
                args.add(getCodigoSemAspas(codigo));
            }
            args.add(produto.getCodigo());
            String clausula = String.format("%s IN (%s) AND %s = ?",
                    KEY_CODIGOCLIENTE, marcadores.toString(), KEY_CODIGOPRODUTO);

            cursor = getReadDb().query(TABLE, COLUMNS, clausula, args.toArray(new String[args.size()]), null, null, null, null);
            return (cursor.getCount() == 0);
        } catch (Exception e) {
            GeradorLog.InsereLog1("ProdutoClienteBloqRep#isVendaAutorizada", e);
            return true;
        } finally {
            close(cursor);
        }
    }

    private static String getCodigoSemAspas(String codigo) {
        String valor = codigo.trim();
        // Strips one pair of enclosing quotes and undoes doubled quotes, e.g. 'A''B' becomes A'B;
        // a value without both quotes is only trimmed.
        if (valor.length() >= 2 && valor.startsWith("'") && valor.endsWith("'")) {
            valor = valor.substring(1, valor.length() - 1).replace("''", "'");
        }
        return valor;
    }
}
