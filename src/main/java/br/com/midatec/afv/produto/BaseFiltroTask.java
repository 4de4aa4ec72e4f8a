/*
 * Runs a product query in the background and collects the distinct codes of each product attribute
 * into sets that later become filter options. Subclasses supply the query in onBackground and the
 * UI steps. doInBackground passes any non-null result to putHash, which fills the sets.
 * criaListaFiltro then turns each non-empty set into a Filtro by matching codes against stored
 * groups, the fixed legend values or stored lists, or by numbering free values. The sets are only
 * ever added to, so criaListaFiltro belongs after doInBackground has finished, such as in
 * onPostExecute, where it sees every collected code.
 */
package br.com.midatec.afv.produto;

import android.content.Context;
import android.os.AsyncTask;

import br.com.midatec.afv.dados.AbstractGrupo;
import br.com.midatec.afv.dados.Filtro;
import br.com.midatec.afv.dados.Legenda;
import br.com.midatec.afv.dados.PedidoFiltro;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.Tag;
import br.com.midatec.afv.persistence.GrupoRep;
import br.com.midatec.afv.persistence.ListaRep;
import br.com.midatec.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseFiltroTask<Param, Progress> extends
        AsyncTask<Param, Progress, List<Produto>> {
    /**
     * Distinct codes for each attribute, filled by putHash and read by criaListaFiltro. They are
     * never cleared, so a second putHash call merges its codes into those from the first.
     */
    private Set<String> codigosSegmento = new HashSet<>();
    private Set<String> codigosLinhas = new HashSet<>();
    private Set<String> codigosFornecedores = new HashSet<>();
    private Set<String> codigosGrupos = new HashSet<>();
    private Set<String> codigosSubgrupos = new HashSet<>();
    private Set<String> codigosLegendas = new HashSet<>();
    private Set<String> codigosGuaLista = new HashSet<>();
    private Set<String> codigosTags = new HashSet<>();
    private Set<String> codigosCores = new HashSet<>();
    private Set<String> codigosTamanhos = new HashSet<>();
    private Set<String> codigosPedidos = new HashSet<>();
    private final Context mContext;

    public BaseFiltroTask(final Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Performs the query on the worker thread. A null return skips code collection and is passed
     * on unchanged.
     */
    public abstract List<Produto> onBackground(Param... params);

    @Override
    protected abstract void onPostExecute(List<Produto> list);

    @Override
    protected abstract void onPreExecute();

    /**
     * Drops a filter with no items, for example when none of the collected segment codes exists
     * among the stored groups of that type. The item list must already be set, as every builder
     * here does.
     */
    private void addFiltro(final List<Filtro> listFiltro, final Filtro filtro) {
        if (filtro.getItensFiltro().size() > 0) {
            listFiltro.add(filtro);
        }
    }

    /**
     * Keeps, in GrupoRep order, only the stored groups of the given type whose code was seen in
     * the products. Example: codes {"01","07"} against stored segments 01, 02 and 03 yield only
     * segment 01, because 07 has no stored row.
     */
    private Filtro montaFiltro(final String tipo, final String desc,
                               final Set<String> arrayCod) {
        final Filtro filtro = new Filtro();
        filtro.setDescricao(desc);
        final List<AbstractGrupo<AbsProduto>> grupos = new ArrayList<>();
        List<AbstractGrupo> tempGrupos = GrupoRep.getInstance(mContext).getAllPorTipo(
                    tipo);
        for (final AbstractGrupo grupo : tempGrupos) {
            if (arrayCod.contains(grupo.getCodigo())) {
                grupos.add(grupo);
            }
        }
        filtro.setItensFiltro(grupos);
        return filtro;
    }

    /**
     * Colours have no stored table, so each distinct value becomes a Cor whose code is its
     * position in the set's iteration order. For example, {"Azul","Preto"} may give codes "0" and
     * "1" in either order, so these codes do not identify a colour from one build of the filter to
     * the next.
     */
    private Filtro montaFiltroCores(final Set<String> arrayCod) {
        final Filtro filtro = new Filtro();
        filtro.setDescricao("Cores");
        final List<AbstractGrupo<AbsProduto>> grupos = new ArrayList<>();
        int count = 0;
        for (final String cor : arrayCod) {
            grupos.add(new Cor(String.valueOf(count), cor));
            count++;
        }
        filtro.setItensFiltro(grupos);
        return filtro;
    }

    /**
     * The items are every list ListaRep.getAll() returns. criaListaFiltro calls this only when at
     * least one product was collected.
     */
    private Filtro montaFiltroGuaraniList(final Set<String> arrayCod) {
        final Filtro filtro = new Filtro();
        filtro.setDescricao("Guarani List");
        final List<AbstractGrupo<AbsProduto>> grupos = new ArrayList<>();
        grupos.addAll(ListaRep.getInstance(mContext).getAll());
        filtro.setItensFiltro(grupos);
        return filtro;
    }

    /**
     * Walks the legend enum in declaration order and keeps each legend whose code matches a
     * collected status. The result therefore follows the enum order, not the order of the
     * products.
     */
    private Filtro montaFiltroLegenda(final Set<String> arrayCod) {
        final Legenda.LegendaPadrao[] lg = Legenda.LegendaPadrao.values();
        final Filtro filtro = new Filtro();
        filtro.setDescricao("Legendas");
        final List<AbstractGrupo<AbsProduto>> grupos = new ArrayList<>();
        for (final Legenda.LegendaPadrao l : lg) {
            if (arrayCod.contains(l.legenda.getCodigo())) {
                grupos.add(l.legenda);
            }
        }
        filtro.setItensFiltro(grupos);
        return filtro;
    }

    /**
     * Uses the same positional numbering as colours, with one PedidoFiltro per distinct order
     * value.
     */
    private Filtro montaFiltroPedidos(final Set<String> arrayCod) {
        final Filtro filtro = new Filtro();
        filtro.setDescricao("Pedido Cortado");
        final List<AbstractGrupo<AbsProduto>> grupos = new ArrayList<>();
        int count = 0;
        for (final String pedido : arrayCod) {
            grupos.add(new PedidoFiltro(String.valueOf(count), pedido));
            count++;
        }
        filtro.setItensFiltro(grupos);
        return filtro;
    }

    /**
     * Uses the same positional numbering as colours, with one Tamanho per distinct value.
     */
    private Filtro montaFiltroTamanhos(final Set<String> arrayCod) {
        final Filtro filtro = new Filtro();
        filtro.setDescricao("Tamanhos");
        final List<AbstractGrupo<AbsProduto>> grupos = new ArrayList<>();
        int count = 0;
        for (final String cor : arrayCod) {
            grupos.add(new Tamanho(String.valueOf(count), cor));
            count++;
        }
        filtro.setItensFiltro(grupos);
        return filtro;
    }

    /**
     * Builds the filters in a fixed order: segments, lines, suppliers, groups and subgroups (type
     * letters S, L, F, G, B), then legends, lists, tags, colours, sizes and cut orders. Empty sets
     * are skipped, as are filters left with no items after matching, so an empty product list
     * yields an empty result.
     */
    public List<Filtro> criaListaFiltro() {
        final List<Filtro> listaFiltro = new ArrayList<>();

        if (!codigosSegmento.isEmpty()) {
            final Filtro filtro = montaFiltro("S", "Segmentos",
                    codigosSegmento);
            addFiltro(listaFiltro, filtro);
        }

        if (codigosLinhas != null && !codigosLinhas.isEmpty()) {
            final Filtro filtro = montaFiltro("L", "Linhas",
                    codigosLinhas);
            addFiltro(listaFiltro, filtro);
        }

        if (codigosFornecedores != null && !codigosFornecedores.isEmpty()) {
            final Filtro filtro = montaFiltro("F",
                    "Fornecedores", codigosFornecedores);
            addFiltro(listaFiltro, filtro);
        }

        if (codigosGrupos != null && !codigosGrupos.isEmpty()) {
            final Filtro filtro = montaFiltro("G", "Grupos",
                    codigosGrupos);
            addFiltro(listaFiltro, filtro);
        }

        if (codigosSubgrupos != null && !codigosSubgrupos.isEmpty()) {
            final Filtro filtro = montaFiltro("B", "Subgrupos",
                    codigosSubgrupos);
            addFiltro(listaFiltro, filtro);
        }

        if (codigosLegendas != null && !codigosLegendas.isEmpty()) {
            final Filtro filtro = montaFiltroLegenda(codigosLegendas);
            addFiltro(listaFiltro, filtro);
        }

        if (codigosGuaLista != null && !codigosGuaLista.isEmpty()) {
            final Filtro filtro = montaFiltroGuaraniList(codigosGuaLista);
            addFiltro(listaFiltro, filtro);
        }

        if (!codigosTags.isEmpty()) {
            final Filtro filtro = montaFiltroTags(codigosTags);
            addFiltro(listaFiltro, filtro);
        }

        if (!codigosCores.isEmpty()) {
            final Filtro filtro = montaFiltroCores(codigosCores);
            addFiltro(listaFiltro, filtro);
        }


        if (!codigosTamanhos.isEmpty()) {
            final Filtro filtro = montaFiltroTamanhos(codigosTamanhos);
            addFiltro(listaFiltro, filtro);
        }

        if (!codigosPedidos.isEmpty()) {
            final Filtro filtro = montaFiltroPedidos(codigosPedidos);
            addFiltro(listaFiltro, filtro);
        }

        return listaFiltro;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Protected so a subclass can build tag filters its own way. By default it numbers tags by set
     * iteration order, like colours.
     */
    protected Filtro montaFiltroTags(Set<String> arrayCod) {
        final Filtro filtro = new Filtro();
        filtro.setDescricao("Etiquetas");
        final List<AbstractGrupo<AbsProduto>> grupos = new ArrayList<>();
        int count = 0;
        for (String tag : arrayCod) {
            grupos.add(new Tag(String.valueOf(count), tag));
            count++;
        }
        filtro.setItensFiltro(grupos);
        return filtro;
    }

    /**
     * Segment, line, supplier, group, subgroup and status must be non-null, because isEmpty is
     * called on them directly. Colour, size and order go through a null-safe check, and getTags
     * must return a non-null collection. Empty values are skipped, but every product code is added
     * to codigosGuaLista.
     */
    public void putHash(final List<Produto> produtos) {
        for (final Produto obj : produtos) {
            if (!obj.getSegmento().isEmpty()) {
                codigosSegmento.add(obj.getSegmento());
            }

            if (!obj.getLinha().isEmpty()) {
                codigosLinhas.add(obj.getLinha());
            }

            if (!obj.getCodigoFornecedor().isEmpty()) {
                codigosFornecedores.add(obj.getCodigoFornecedor());
            }

            if (!obj.getCodigoGrupo().isEmpty()) {
                codigosGrupos.add(obj.getCodigoGrupo());
            }

            if (!obj.getCodSubGrupo().isEmpty()) {
                codigosSubgrupos.add(obj.getCodSubGrupo());
            }

            if (!obj.getStatus().isEmpty()) {
                codigosLegendas.add(obj.getStatus());
            }

            if (!StringUtils.isNullOrEmpty(obj.getCor())) {
                codigosCores.add(obj.getCor());
            }

            if (!StringUtils.isNullOrEmpty(obj.getTamanho())) {
                codigosTamanhos.add(obj.getTamanho());
            }

            if (!StringUtils.isNullOrEmpty(obj.getBelongsToOrder())) {
                codigosPedidos.add(obj.getBelongsToOrder());
            }

            codigosTags.addAll(obj.getTags());
            codigosGuaLista.add(obj.getCodigo());
        }
    }

    @Override
    protected List<Produto> doInBackground(Param... params) {
        List<Produto> objects = onBackground(params);
        if (objects != null) {
            putHash(objects);
        }
        return objects;
    }
}
