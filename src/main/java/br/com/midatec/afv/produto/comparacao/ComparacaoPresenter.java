/*
 * Builds the product comparison shown by ComparacaoView. createHashMap lists the compared fields
 * as a header and a property name. createSectionList loops over fields, then over products, so
 * each field becomes one section with one entry per product. Before each entry, transformGroups
 * replaces group codes on the Produto objects themselves with descriptions from GrupoRep, using
 * the view's context, so a view must be attached first. The finished list goes to setList, and the
 * task listener methods only show or hide loading and finish the task fragment.
 */
package br.com.midatec.afv.produto.comparacao;

import android.content.Context;
import android.os.Bundle;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.AbstractGrupo;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.persistence.GrupoRep;
import br.com.midatec.afv.produto.comparacao.model.ProdutoComparacao;
import br.com.midatec.afv.produto.comparacao.model.Section;
import br.com.midatec.afv.produto.comparacao.model.Type;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.Presenter;

import java.util.ArrayList;
import java.util.List;

public class ComparacaoPresenter implements Presenter<ComparacaoView>, TaskFragment.OnTaskListener {

    private ComparacaoView mView;
    /**
     * Refilled by createHashMap on every createSectionList call.
     */
    private List<ProdutoComparacao> comparacaoList = new ArrayList<>();

    @Override
    public void attachView(ComparacaoView view) {
        this.mView = view;
    }

    /**
     * Monta a lista de campos usados na comparação dos produtos
     */
    private void createHashMap() {
        // The order here is the order of sections on screen. "Foto", "Grupo", "Subgrupo",
        // "Segmento" and "Linha" are matched literally in createSectionList and transformGroups,
        // so renaming them changes behaviour. The list is cleared first, so each call of
        // createSectionList starts from a single full set.
        comparacaoList.clear();
        // "Foto" and "Código" both read codigo. Only "Foto" becomes an image section.
        comparacaoList.add(ProdutoComparacao.with("Foto", "codigo").build());
        comparacaoList.add(ProdutoComparacao.with("Código", "codigo").build());
        comparacaoList.add(ProdutoComparacao.with("Preço", "precoLista").decimal(true).build());
        comparacaoList.add(ProdutoComparacao.with("Marca", "codigoMarca").build());
        comparacaoList.add(ProdutoComparacao.with("Referência", "referencia").build());
        comparacaoList.add(ProdutoComparacao.with("NCM", "ncm").build());
        comparacaoList.add(ProdutoComparacao.with("EAN 13", "ean13").build());
        comparacaoList.add(ProdutoComparacao.with("DUN 14", "dun14").build());
        comparacaoList.add(ProdutoComparacao.with("Grupo", "Grupo").build());
        comparacaoList.add(ProdutoComparacao.with("Subgrupo", "Subgrupo").build());
        comparacaoList.add(ProdutoComparacao.with("Segmento", "Segmento").build());
        comparacaoList.add(ProdutoComparacao.with("Linha", "linha").build());
        comparacaoList.add(ProdutoComparacao.with("Quantidade Embalagem", "qtdEmbalagem").decimal(true).build());
        comparacaoList.add(ProdutoComparacao.with("Vr. Aliquota de IPI", "ipi").build());
        comparacaoList.add(ProdutoComparacao.with("Peso Bruto", "pesoBruno").decimal(true).sufix("KG").build());
        comparacaoList.add(ProdutoComparacao.with("Volume", "volume").build());
        comparacaoList.add(ProdutoComparacao.with("Dias de Validade", "tempoValidade").build());
        comparacaoList.add(ProdutoComparacao.with("Comp. x Larg. x Alt.", "cla").sufix("CM").build());
        comparacaoList.add(ProdutoComparacao.with("Cor", "cor").build());
        comparacaoList.add(ProdutoComparacao.with("Tamanho", "tamanho").build());
    }

    /**
     * Transforma os códigos dos grupos em descrição
     *
     * @param header Cabeçalho
     * @param prod Produto
     */
    private void transformGroups(String header, Produto prod) {
        // Headers other than these four leave the product unchanged.
        switch (header) {
            case "Grupo":
                // The code on the product is overwritten with its description, or with an empty
                // string when none is found. The product list should therefore be passed through
                // createSectionList only once.
                AbstractGrupo grupo = GrupoRep.getInstance(mView.getContext()).getPorTipo("G", prod.getCodigoGrupo());
                if (grupo == null) {
                    prod.setCodigoGrupo("");
                } else {
                    prod.setCodigoGrupo(grupo.getDescricao());
                }
                break;
            case "Subgrupo":
                AbstractGrupo subgrupo = GrupoRep.getInstance(mView.getContext()).getPorTipo("B", prod.getCodSubGrupo());
                if (subgrupo == null) {
                    prod.setCodSubGrupo("");
                } else {
                    prod.setCodSubGrupo(subgrupo.getDescricao());
                }
                break;
            case "Segmento":
                AbstractGrupo segmento = GrupoRep.getInstance(mView.getContext()).getPorTipo("S", prod.getSegmento());
                if (segmento == null) {
                    prod.setSegmento("");
                } else {
                    prod.setSegmento(segmento.getDescricao());
                }
                break;
            case "Linha":
                AbstractGrupo linha = GrupoRep.getInstance(mView.getContext()).getPorTipo("L", prod.getLinha());
                if (linha == null) {
                    prod.setLinha("");
                } else {
                    prod.setLinha(linha.getDescricao());
                }
                break;
        }
    }

    /**
     * Cria a lista de seções
     *
     * @param produtos Lista de produtos
     */
    public void createSectionList(List<Produto> produtos) {
        createHashMap();
        Section section = null;
        List<Section> sectionList = new ArrayList<>();
        for (ProdutoComparacao comparacao : comparacaoList) {
            for (Produto prod : produtos) {
                try {
                    transformGroups(comparacao.getHeader(), prod);

                    // The first product of each field finds the previous section's header
                    // different, so it starts a new section. Later products of the same field are
                    // added to it. With 2 products and the 20 fields, this yields 20 sections of 2
                    // entries each.
                    if (section == null || !section.getHeader().equals(comparacao.getHeader())) {
                        section = new Section();
                    } else {
                        section.addProd(comparacao, prod);
                        // The section can be missing from the list if addProd threw for the first
                        // product below. The next product then adds it here, once.
                        if (!sectionList.contains(section)) {
                            sectionList.add(section);
                        }
                        continue;
                    }

                    if (comparacao.getHeader().equals("Foto")) {
                        section.setType(Type.IMAGE);
                    } else {
                        section.setType(Type.ITEM);
                    }
                    section.setHeader(comparacao.getHeader());
                    section.addProd(comparacao, prod);
                    sectionList.add(section);
                } catch (NoSuchFieldException | IllegalAccessException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
        // The view gets the whole list in one call.
        mView.setList(sectionList);
    }

    @Override
    public void detachView() {
        // After this, createSectionList and the listener methods need a view attached again, since
        // they all use mView.
        this.mView = null;
    }

    @Override
    public void onAcvitvityResult(int reqCode, Bundle data) {

    }

    @Override
    public Context getmContext() {
        // Valid only while a view is attached.
        return mView.getContext();
    }

    @Override
    public void onBegin(int taskId) {
        mView.showLoad(R.string.carregando);
    }

    @Override
    public void onUpdate(Progress totalCompleted, Progress totalRecords) {

    }

    @Override
    public void onError(int taskId, Exception ex) {
        mView.hideLoad();
    }

    @Override
    public void onFinish(TaskFragment fragment) {
        fragment.finish(mView.getSupportFragmentManager());
    }

    @Override
    public void onSuccess(int taskId, Object result) {
        mView.hideLoad();
    }
}
