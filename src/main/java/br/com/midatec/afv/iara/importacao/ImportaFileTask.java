/*
 * Base task for list imports run through SingleAsynchronous. doInBackground creates a fresh error
 * list and asks the subclass's getDataFile to build the Lista. It then turns the outcome into an
 * ImportaException stored in error, and it deletes the import file whether or not the import
 * worked. Subclasses report per-line problems with addItemErro and resolve packaging with
 * getEmbalagem. The Result carries both the list and the line errors back.
 */
package br.com.midatec.afv.iara.importacao;

import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.Lista;
import br.com.midatec.afv.persistence.EmbalagemRep;
import br.com.midatec.async.SingleAsynchronous;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Classe que será utilizada para importar arquivos com uma lista de itens para uma Lista.
 * Esses arquivos devem ter uma lista de itens com uma ordem específica no mesmo padrão do modelo
 */
abstract class ImportaFileTask extends SingleAsynchronous<ImportaFileTask.Param, ImportaFileTask.Result> {
    /**
     * Created anew by each doInBackground call; addItemErro called before that would hit a null
     * list.
     */
    private List<ItemErroImportacao> itensErro;

    /**
     * getPosition is the index into the product's sale-packaging list that getEmbalagem reads: UN
     * takes index 0 and EMB index 1.
     */
    protected enum TipoEmbalagem {
        EMB {
            @Override
            public int getPosition() {
                return 1;
            }
        },
        UN {
            @Override
            public int getPosition() {
                return 0;
            }
        };

        public abstract int getPosition();
    }

    /**
     * Column order of an import line: product code, quantity, sale price, packaging; the number of
     * constants also caps how many fields a line may have.
     */
    protected enum DataPosition {
        COD_PRODUTO {
            @Override
            public int getPosition() {
                return 0;
            }
        },
        QUANTIDADE {
            @Override
            public int getPosition() {
                return 1;
            }
        },
        PRECO_VENDA {
            @Override
            public int getPosition() {
                return 2;
            }
        },
        EMBALAGEM {
            @Override
            public int getPosition() {
                return 3;
            }
        };

        public abstract int getPosition();
    }

    protected void addItemErro(ItemErroImportacao itemErro) {
        itensErro.add(itemErro);
    }

    protected abstract Lista getDataFile(final Param param);

    /**
     * Returns null when the product has no sale packaging list or too few entries; for example,
     * EMB asks for index 1, so a list of size 1 gives null.
     */
    protected Embalagem getEmbalagem(String codigoProduto, String codigoEmpresa, TipoEmbalagem tipoEmbalagem) {
        List<Embalagem> embalagensVenda = EmbalagemRep.getInstance(getContext()).getListaEmbalagensVenda(codigoProduto, codigoEmpresa);
        if (embalagensVenda != null && embalagensVenda.size() > tipoEmbalagem.getPosition())
            return embalagensVenda.get(tipoEmbalagem.getPosition());
        return null;
    }

    public Param param(File file, String codigoEmpresa) {
        return new Param(file, codigoEmpresa);
    }

    @Override
    public Result doInBackground(final Param param) {
        itensErro = new ArrayList<>();

        Lista listaImportada = getDataFile(param);

        // With no stored error, a null list or a list with no items becomes the failure; a stored
        // error that is not an ImportaException is replaced by InvalidFile, so every reported
        // error carries one of the messages below.
        if (error == null) {
            if (listaImportada == null) error = new ImportaException.ListCreationFailedException();
            else if (listaImportada.getItemListaList().isEmpty()) error = new ImportaException.NoItemsException();
        } else {
            if (!(error instanceof ImportaException)) error = new ImportaException.InvalidFile();
        }
        // The file is deleted even when the import failed, and the result of delete is not
        // checked.
        param.importFile.delete();
        return new Result(listaImportada, itensErro);
    }

    /**
     * listaImportada may hold the items read before a failure, even when error is set.
     */
    public static class Result {
        Lista listaImportada;
        List<ItemErroImportacao> itensErro;

        public Result(Lista listaImportada, List<ItemErroImportacao> itensErro) {
            this.listaImportada = listaImportada;
            this.itensErro = itensErro;
        }
    }

    public static class Param {
        File importFile;
        String codigoEmpresa;

        public Param(File importFile, String codigoEmpresa) {
            this.codigoEmpresa = codigoEmpresa;
            this.importFile = importFile;
        }
    }

    /**
     * Each subclass fixes its own Portuguese message, so getMessage gives the text for that kind
     * of failure.
     */
    public static class ImportaException extends Exception {
        public ImportaException(String message) {
            super(message);
        }

        public static class InvalidFile extends ImportaException {

            public InvalidFile() {
                super("O arquivo selecionado não é válido para a importação.\nVerifique se ele está de acordo com o modelo disponível e siga as instruções de importação.");
            }
        }

        public static class HeaderNotFound extends ImportaException {
            public HeaderNotFound() {
                super("O cabeçalho do arquivo não foi encontrado na primeira linha do arquivo.");
            }
        }

        public static class IllegalFieldArgumentException extends ImportaException {
            public IllegalFieldArgumentException() {
                super("O arquivo possui campos com formatação ou dados inválidos.\nVerifique o modelo disponível.");
            }
        }

        public static class NoItemsException extends ImportaException {
            public NoItemsException() {
                super("Não foi encontrado nenhum item no arquivo.");
            }
        }

        public static class ListCreationFailedException extends ImportaException {
            public ListCreationFailedException() {
                super("Falha ao criar a lista importada.");
            }
        }

        public static class IllegalFormatFileException extends ImportaException {
            public IllegalFormatFileException() {
                super("O arquivo não está formatado corretamente.");
            }
        }

        public static class CannotReadFileException extends ImportaException {
            public CannotReadFileException() {
                super("Não foi possível ler o arquivo corretamente.");
            }
        }

        public static class FileNotFoundException extends ImportaException {
            public FileNotFoundException() {
                super("Erro ao encontrar o arquivo.");
            }
        }
    }
}
