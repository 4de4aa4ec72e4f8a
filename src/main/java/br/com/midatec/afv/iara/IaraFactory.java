/*
 * Builds the fixed Iara menu tree and the empty-state messages shown for each Iara list. The main
 * menu has four entries; one wraps the six ready-made list entries from
 * createItensMenusListaPronta in an IaraMenu, so selecting it opens a submenu instead of running
 * an action. All titles and descriptions come from GuaApp's resources, so these methods need the
 * application instance to exist. The string ids double as keys for createPlaceHolderEmpty and
 * isListaPronta, and createPlaceHolderEmpty also accepts the numeric codes "1" to "4".
 */
package br.com.midatec.afv.iara;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.iara.action.ActionFactory;
import br.com.midatec.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class IaraFactory {

	public static final String SUGESTAO_VENDA = "SUGESTAO_VENDA";
	public static final String LISTA_PERSONALIZADA = "LISTA_PERSONALIZADA";
	public static final String IMPORTAR_ARQUIVO = "IMPORTAR_ARQUIVO";
	public static final String ITENS_LISTA_PERSONALIZADA = "ITENS_LISTA_PERSONALIZADA";

	public static final String ADICIONAR_TODOS_PEDIDO = "ADICIONAR_TODOS_AO_PEDIDO";

	public static final String MIX_DO_CLIENTE = "MIX_DO_CLIENTE";
	public static final String MIX_IDEAL = "MIX_IDEAL";
	public static final String MIX_RAMO_ATIVIDADE = "MIX_RAMO_ATIVIDADE";
	public static final String ULTIMO_PEDIDO = "ULTIMO_PEDIDO";
	public static final String DOIS_ULTIMOS_PEDIDOS = "DOIS_ULTIMOS_PEDIDOS";
	public static final String TRES_ULTIMOS_PEDIDOS = "TRES_ULTIMOS_PEDIDOS";

	/**
	 * Numeric category codes, separate from the menu ids above; createPlaceHolderEmpty gives "1",
	 * "2" and "4" the same message as the matching id, while "3" has its own.
	 */
	public static final String CODIGO_LISTAS_PRONTAS = "1";
	public static final String CODIGO_SUGESTAO_VENDAS = "2";
	public static final String CODIGO_LISTAS_EMPRESA_PESSOAIS = "3";
	public static final String CODIGO_IMPORTACAO_CSV = "4";

	public static final int RESULT_ADICIONAR_TUDO = 1;

	/**
	 * Returns the main menu in display order: sales suggestion, custom list submenu, add all to
	 * order, import file. The list comes from Arrays.asList, so it is fixed-size and add or remove
	 * on it throws UnsupportedOperationException.
	 */
	public static List<IaraMenuItem> createItensMenuPrincipalIara() {
		ArrayList<IaraMenuItem> itensMenusListaPronta = createItensMenusListaPronta();

		// This three-argument constructor also fills the submenu's description from its items
		// through createDescriptionByList.
		IaraMenu itemLista = new IaraMenu(ITENS_LISTA_PERSONALIZADA, GuaApp.getInstance().getString(R.string.lista_personalizada), itensMenusListaPronta);

		String mostruarioFixo = GuaApp.getInstance().getResources().getString(R.string.mostruario_fixo);
		String mostruarioFLV = GuaApp.getInstance().getResources().getString(R.string.verduras_frutas);
		String mostruarioInverno = GuaApp.getInstance().getResources().getString(R.string.inverno);
		String mostruarioPromocao = GuaApp.getInstance().getResources().getString(R.string.promocao);
		String mostruarioPrimavera = GuaApp.getInstance().getResources().getString(R.string.primavera);
		// The sales-suggestion description is the five showcase names joined by single spaces, in
		// this order.
		String descrição = mostruarioFixo + " " + mostruarioFLV + " " + mostruarioInverno + " " + mostruarioPromocao + " " + mostruarioPrimavera;

		IaraMenuItem itemSugestaoVenda = new IaraMenuItem(SUGESTAO_VENDA,
				GuaApp.getInstance().getString(R.string.venda_itens_mais_vendidos),
				descrição,
				ActionFactory.getAction(ActionFactory.IaraActionType.OPEN_SUGESTAO_VENDA),
				R.drawable.ic_iara_action_sugestao_venda);

		IaraMenuItem itemListaPersonalizada = new IaraMenuItem(LISTA_PERSONALIZADA,
				GuaApp.getInstance().getString(R.string.iara_lista_personalizada),
				itemLista,
				R.drawable.ic_iara_lista_personalizada);

		IaraMenuItem itemAddAo = new IaraMenuItem(ADICIONAR_TODOS_PEDIDO,
				GuaApp.getInstance().getString(R.string.adicionar_todos_title),
				GuaApp.getInstance().getString(R.string.iara_adicionar_todos_descricao),
				ActionFactory.getAction(ActionFactory.IaraActionType.ADICIONAR_TODOS),
				R.drawable.ic_iara_action_adicionar_todos_ao_pedido);

		IaraMenuItem itemImportarArquivo = new IaraMenuItem(IMPORTAR_ARQUIVO,
				GuaApp.getInstance().getString(R.string.importar_arquivo_title),
				GuaApp.getInstance().getString(R.string.iara_importar_arquivos_desc),
				ActionFactory.getAction(ActionFactory.IaraActionType.IMPORTA_ARQUIVOS),
				R.drawable.ic_archive_black_24dp);

		return Arrays.asList(itemSugestaoVenda, itemListaPersonalizada, itemAddAo, itemImportarArquivo);
	}

	/**
	 * All six entries use the same OPEN_CATALOGO action, so only their ids, texts and icons tell
	 * them apart; each call returns a new mutable list.
	 */
	public static ArrayList<IaraMenuItem> createItensMenusListaPronta() {
		ArrayList<IaraMenuItem> menuListaPronta = new ArrayList<>();

		menuListaPronta.add(new IaraMenuItem(MIX_DO_CLIENTE,
				GuaApp.getInstance().getString(R.string.mix_especial_cliente),
				GuaApp.getInstance().getString(R.string.iara_mix_do_cliente), ActionFactory.getAction(ActionFactory.IaraActionType.OPEN_CATALOGO),
				R.drawable.ic_mix_recomendado_cliente));

		menuListaPronta.add(new IaraMenuItem(MIX_IDEAL,
				GuaApp.getInstance().getString(R.string.mix_especial),
				GuaApp.getInstance().getString(R.string.iara_mix_ideal), ActionFactory.getAction(ActionFactory.IaraActionType.OPEN_CATALOGO),
				R.drawable.ic_mix_recomendado_mix_ideal));

		menuListaPronta.add(new IaraMenuItem(MIX_RAMO_ATIVIDADE,
				GuaApp.getInstance().getString(R.string.mix_ramo_atividade),
				GuaApp.getInstance().getString(R.string.iara_mix_ramo_atividade), ActionFactory.getAction(ActionFactory.IaraActionType.OPEN_CATALOGO),
				R.drawable.ic_mix_recomendado_ramo_atividade));

		menuListaPronta.add(new IaraMenuItem(ULTIMO_PEDIDO,
				GuaApp.getInstance().getString(R.string.ultimo_pedido),
				GuaApp.getInstance().getString(R.string.iara_ultimo_pedido),
				ActionFactory.getAction(ActionFactory.IaraActionType.OPEN_CATALOGO),
				R.drawable.ic_pedido_ultimo_pedido));

		menuListaPronta.add(new IaraMenuItem(DOIS_ULTIMOS_PEDIDOS,
				GuaApp.getInstance().getString(R.string.ultimos_pedidos),
				GuaApp.getInstance().getString(R.string.iara_ultimo_2_pedidos),
				ActionFactory.getAction(ActionFactory.IaraActionType.OPEN_CATALOGO),
				R.drawable.ic_pedido_2_ultimos_pedidos));

		menuListaPronta.add(new IaraMenuItem(TRES_ULTIMOS_PEDIDOS,
				GuaApp.getInstance().getString(R.string.tres_ultimos_pedidos),
				GuaApp.getInstance().getString(R.string.iara_ultimo_3_pedidos),
				ActionFactory.getAction(ActionFactory.IaraActionType.OPEN_CATALOGO),
				R.drawable.ic_pedido_3_ultimos_pedidos));
		return menuListaPronta;
	}

	/**
	 * True for any non-empty code except SUGESTAO_VENDA and CODIGO_IMPORTACAO_CSV; for example
	 * MIX_IDEAL gives true, while "4", null and "" give false.
	 */
	public static boolean isListaPronta(String codigo) {
		boolean result = false;

		if(!StringUtils.isNullOrEmpty(codigo) && !codigo.equals(SUGESTAO_VENDA) && !codigo.equals(CODIGO_IMPORTACAO_CSV)) {
			result = true;
		}

		return result;
	}

	/**
	 * Starts from the default placeholder message and keeps it for any code not matched below; a
	 * null codigo throws NullPointerException at the switch. cliente is read only for the mix and
	 * past-order codes, and the two ramo-atividade cases also need getRamoAtividade() to be
	 * non-null.
	 */
	public static IaraPlaceHolderEmpty createPlaceHolderEmpty(String codigo, Cliente cliente) {
		String mensagem = GuaApp.getInstance().getResources().getString(R.string.iara_place_holder_padrao);
		int iconId = 0;
		IaraPlaceHolderEmpty holder = new IaraPlaceHolderEmpty();

		switch (codigo) {
			case MIX_DO_CLIENTE:
				mensagem = GuaApp.getInstance().getResources().getString(R.string.iara_place_holder_mix_cliente, verificaTextNull(cliente.getRazaoSocial()));
				break;
			case MIX_IDEAL:
				mensagem = GuaApp.getInstance().getResources().getString(R.string.iara_place_holder_mix_ideal, verificaTextNull(cliente.getRamoAtividade().getDescricao()));
				break;
			case MIX_RAMO_ATIVIDADE:
				mensagem = GuaApp.getInstance().getResources().getString(R.string.iara_place_holder_mix_ramo_atividade, verificaTextNull(cliente.getRamoAtividade().getDescricao()));
				break;
			case ULTIMO_PEDIDO:
				mensagem = GuaApp.getInstance().getResources().getString(R.string.iara_place_holder_ultimo_pedido, verificaTextNull(cliente.getRazaoSocial()));
				break;
			case DOIS_ULTIMOS_PEDIDOS:
				// One format string serves both two and three orders; the count is passed as its
				// first argument.
				mensagem = GuaApp.getInstance().getResources().getString(R.string.iara_place_holder_ultimos_pedido, 2, verificaTextNull(cliente.getRazaoSocial()));
				break;
			case TRES_ULTIMOS_PEDIDOS:
				mensagem = GuaApp.getInstance().getResources().getString(R.string.iara_place_holder_ultimos_pedido, 3, verificaTextNull(cliente.getRazaoSocial()));
				break;
			case CODIGO_LISTAS_PRONTAS:
			case LISTA_PERSONALIZADA:
				mensagem = GuaApp.getInstance().getResources().getString(R.string.iara_place_holder_lista_pronta);
				break;
			case CODIGO_SUGESTAO_VENDAS:
			case SUGESTAO_VENDA:
				mensagem = GuaApp.getInstance().getResources().getString(R.string.iara_place_holder_sugestao_venda);
				break;
			// Only this code sets an icon; every other code leaves iconId at 0, so setIcon is not
			// called.
			case CODIGO_LISTAS_EMPRESA_PESSOAIS:
				mensagem = GuaApp.getInstance().getResources().getString(R.string.iara_place_holder_listas_pessoais);
				iconId = R.drawable.ic_social_profile_white;
				break;
			case CODIGO_IMPORTACAO_CSV:
			case IMPORTAR_ARQUIVO:
				mensagem = GuaApp.getInstance().getResources().getString(R.string.iara_place_holder_importa_csv);
				break;
		}

		// Every message, the default included, ends with a blank line and the card hint.
		mensagem += "\n\n" + GuaApp.getInstance().getResources().getString(R.string.iara_palcer_holder_card);
		holder.setMessage(mensagem);

		if (iconId != 0) {
			holder.setIcon(iconId);
		}

		return holder;
	}

	/**
	 * Turns null or blank text into "" and trims the rest, so "  Loja  " becomes "Loja" and a
	 * missing name leaves a gap in the message rather than the word null.
	 */
	private static String verificaTextNull(String text) {
		if (text == null || text.trim().isEmpty()) {
			return "";
		}

		return text.trim();
	}
}
