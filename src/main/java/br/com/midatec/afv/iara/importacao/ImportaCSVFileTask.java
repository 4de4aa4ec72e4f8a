/*
 * Reads a semicolon-separated import file into a new Lista. The first line must pass validaHeader.
 * Each following line is split into up to four columns, whose positions come from DataPosition.
 * The typed getters share verify and get, so a missing or blank column, and also a non-positive
 * number, falls back to a default. A line that fails is reported through addItemErro with its file
 * line number and then skipped, while I/O and other failures are stored in error for
 * doInBackground to translate.
 */
package br.com.midatec.afv.iara.importacao;

import br.com.midatec.afv.dados.ItemLista;
import br.com.midatec.afv.dados.Lista;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Classe que será utilizada para importar arquivos CSV com uma lista de itens para uma Lista.
 * Esses arquivos devem ter uma lista de itens com uma ordem específica no mesmo padrão do modelo
 */
public class ImportaCSVFileTask extends ImportaFileTask {
    /**
     * Returns the raw column text, or defaultValue when the column is absent or blank, so the
     * callers' instanceof checks may see the default's own type.
     */
    private Object get(String[] line, int position, Object defaultValue) {
        if (!verify(line, position)) return defaultValue;
        else return line[position];
    }

    private Double getDouble(String[] line, int position, Double defaultValue) {
        Object value = get(line, position, defaultValue);
        if (value == null) return defaultValue;
        else if (value instanceof Double) return (Double) value;
        else if (value instanceof String) {
            // A decimal comma is accepted, so "12,50" parses to 12.5; unparsable text throws
            // NumberFormatException, which getDataFile catches per line, and zero or negative
            // results give defaultValue.
            double doubleValue = Double.parseDouble(((String) value).trim().replace(",", "."));
            return (doubleValue > 0) ? doubleValue : defaultValue;
        }
        else return defaultValue;
    }

    private Integer getInt(String[] line, int position, Integer defaultValue) {
        Object value = get(line, position, defaultValue);
        if (value == null) return defaultValue;
        else if (value instanceof Integer) return (Integer) value;
        else if (value instanceof String) {
            String strValue = ((String) value).trim().replace(",", ".");
            if (strValue.isEmpty()) return defaultValue;
            else {
                // A zero fraction is stripped, so "3,00" becomes "3.00" and then "3", while "2,5"
                // still reaches parseInt and throws.
                if (strValue.endsWith(".00")) strValue = strValue.replace(".00", "");
                int intValue = Integer.parseInt(strValue);
                return (intValue > 0) ? intValue : defaultValue;
            }
        }
        else return defaultValue;
    }

    private String getString(String[] line, int position, String defaultValue) {
        Object value = get(line, position, defaultValue);
        if (value == null) return defaultValue;
        else if (value instanceof String) return ((String) value).trim();
        else return defaultValue;
    }

    /**
     * The text must match a constant name exactly, "EMB" or "UN"; anything else throws
     * IllegalArgumentException from valueOf, which the caller reports as a type error.
     */
    private TipoEmbalagem getTipoEmbalagem(String[] line, int position, TipoEmbalagem defaultValue) {
        String value = getString(line, position, null);
        if (value == null) return defaultValue;
        else return TipoEmbalagem.valueOf(value);
    }

    private boolean validaHeader(String header) {
        // Requires exactly four ';'-separated names made of ASCII letters, a few accented vowels
        // or the Unicode replacement character, with spaces also allowed in the third name.
        return header.matches("[a-zA-Z\u00f3\u00d3\ufffd]+;[a-zA-Z]+;[a-zA-Z\u00e1\u00c1\ufffd ]+;[a-zA-Z]+");
    }

    private boolean verify(String[] line, int position) {
        return (line != null && line.length > position) && (line[position] != null && !line[position].trim().isEmpty());
    }

    @Override
    protected Lista getDataFile(final Param param) {
        String tokenSeparator = ";";
        BufferedReader reader = null;

        Lista mListaProdutos = new Lista("4", "Importação CSV");
        mListaProdutos.setBloqueada("N");

        HashSet<ItemLista> hashItemLista = new HashSet<>();
        String headerLine;
        try {
            reader = new BufferedReader(new FileReader(param.importFile));
            headerLine = reader.readLine();
            // A missing or empty first line, or one not matching validaHeader, rejects the whole
            // file before any item is read.
            if (StringUtils.isNullOrEmpty(headerLine))
                throw new ImportaException.HeaderNotFound();
            else if (!validaHeader(headerLine))
                throw new ImportaException.InvalidFile();
            else {
                if (!headerLine.contains(";")) tokenSeparator = ",";
            }
            int line = 1;
            String linha = reader.readLine();
            while (linha != null) {
                line++;
                // The first empty line ends reading, so any data after it is ignored without
                // error.
                if (StringUtils.isNullOrEmpty(linha)) break;
                String[] campos = linha.split(tokenSeparator);
                // String.split drops trailing empty fields, so ";;;" yields zero fields, while a
                // fifth column exceeds the DataPosition count; both lines are rejected.
                if (campos.length > DataPosition.values().length || campos.length == 0) {
                    addItemErro(new ItemErroImportacao(line, "Formatação inválida. Quantidade de campos inválida."));
                    linha = reader.readLine();
                    continue;
                }
                ItemLista itemProduto = new ItemLista(mListaProdutos.getCodigo(), getString(campos, DataPosition.COD_PRODUTO.getPosition(), null));
                if (StringUtils.isNullOrEmpty(itemProduto.getCodigoProduto())) {
                    addItemErro(new ItemErroImportacao(line, "Código do produto não encontrado."));
                    linha = reader.readLine();
                    continue;
                }

                int quantidade;
                Double preco;
                TipoEmbalagem tipoEmbalagem;
                // When blank, quantity defaults to 1 and price and packaging to null; a parse
                // failure in any of the three skips the whole line.
                try {
                    quantidade = getInt(campos, DataPosition.QUANTIDADE.getPosition(), 1);
                    preco = getDouble(campos, DataPosition.PRECO_VENDA.getPosition(), null);
                    tipoEmbalagem = getTipoEmbalagem(campos, DataPosition.EMBALAGEM.getPosition(), null);
                } catch (Exception e) {
                    addItemErro(new ItemErroImportacao(line, "Formatação inválida. Tipos dos campos inválidos."));
                    linha = reader.readLine();
                    continue;
                }

                itemProduto.setQuantidade(quantidade);

                if (preco == null || !(preco > 0)) preco = null;
                itemProduto.setPrecoVenda(preco);

                // Without a packaging column the shared setting decides: UN when
                // isPrimeiraEmbalagemPadrao is true, otherwise EMB.
                if (tipoEmbalagem == null) {
                    if (!GuaSharedRep.getInstance().isPrimeiraEmbalagemPadrao()) {
                        tipoEmbalagem = TipoEmbalagem.EMB;
                    }
                    else tipoEmbalagem = TipoEmbalagem.UN;
                }
                itemProduto.setEmbalagem(getEmbalagem(itemProduto.getCodigoProduto(), param.codigoEmpresa, tipoEmbalagem));

                // Items are gathered in a HashSet, so the final list does not keep file order.
                hashItemLista.add(itemProduto);
                linha = reader.readLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure here stops the remaining lines but keeps the items already read; file and
            // I/O errors become ImportaException subclasses, anything else is stored as is.
            if (e instanceof java.io.FileNotFoundException) error = new ImportaException.FileNotFoundException();
            else if (e instanceof IOException) error = new ImportaException.CannotReadFileException();
            else error = e;
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        mListaProdutos.setItemListaList(new ArrayList<>(hashItemLista));
        return mListaProdutos;
    }
}
