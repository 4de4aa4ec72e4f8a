/*
 * Maps each IaraActionType to a single shared action instance, so getAction returns the same
 * object on every call for a given type.
 */
package br.com.midatec.afv.iara.action;

import java.util.HashMap;

public class ActionFactory {

    public enum IaraActionType {
        OPEN_CATALOGO, OPEN_MENU_RECURSIVO, OPEN_SUGESTAO_VENDA, ADICIONAR_TODOS, IMPORTA_ARQUIVOS;
    }

    /**
     * Filled once in an instance initializer. Every enum constant has an entry, so getAction
     * returns null only for a null argument.
     */
    private static HashMap<IaraActionType, IaraAction> actions = new HashMap<IaraActionType, IaraAction>() {
        {
            put(IaraActionType.OPEN_CATALOGO, new OpenCatalogoIaraAction());
            put(IaraActionType.OPEN_MENU_RECURSIVO, new OpenIaraRecursiveIaraAction());
            put(IaraActionType.OPEN_SUGESTAO_VENDA, new OpenSugestaoVendaIaraAction());
            put(IaraActionType.ADICIONAR_TODOS, new AdicionarTodosAoPedidoIaraAction());
            put(IaraActionType.IMPORTA_ARQUIVOS, new OpenImportaArquivosIaraAction());
        }
    };

    public static IaraAction getAction(IaraActionType actionType) {
        return actions.get(actionType);

    }

}
