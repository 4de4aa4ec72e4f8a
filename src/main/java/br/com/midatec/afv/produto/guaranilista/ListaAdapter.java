/*
 * Feeds a sticky-header RecyclerView from a list of Section objects, each holding the Lista
 * entries shown under one header. The library calls getNumberOfSections, getNumberOfItemsInSection
 * and the create and bind methods to build rows from the sections list. insertLista, removeLista,
 * renameLista and updateList change that list and then send the matching section notifications.
 * Item rows report clicks, rename and delete requests back through an attached OnListaListener,
 * which is also told when the last section is gone, so the listener has to be attached before any
 * call that can empty the list.
 */
package br.com.midatec.afv.produto.guaranilista;

import br.com.midatec.afv.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.midatec.afv.dados.Lista;
import br.com.midatec.afv.produto.guaranilista.model.Section;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.ViewUtil;
import br.com.midatec.view.RoundNameImageView;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.zakariya.stickyheaders.SectioningAdapter;

public class ListaAdapter extends SectioningAdapter {
    private final Context context;
    /**
     * The adapter's own list of sections; its order is the on-screen section order, and indexes
     * into it are the sectionIndex values used by every method below.
     */
    private List<Section> sections = new ArrayList<>();

    /**
     * Set only through onAttachListaListener; the click handlers check it for null, but
     * removeLista and updateList call it directly when the list ends up empty.
     */
    private OnListaListener mOnListaListener;

    public ListaAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ListaAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticky_header, parent, false);
        return new HeaderViewHolder(v);
    }

    @Override
    public SectioningAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_lista_list, parent, false);
        return new ListaViewHolder(v);
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public boolean doesSectionHaveHeader(int section) {
        // all sections have headers, always.
        return true;
    }

    @Override
    public SectioningAdapter.GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // Ghost headers are the placeholders the sticky-headers library puts at header positions;
        // a bare View with full width and wrapping height is enough because it carries no content.
        View v = new View(parent.getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        );
        return new SectioningAdapter.GhostHeaderViewHolder(v);
    }

    @Override
    public int getNumberOfItemsInSection(int section) {
        return this.sections.get(section).getListaList().size();
    }

    /**
     * Returns the live list, not a copy; changes made through it reach the screen only after one
     * of the notify calls.
     */
    public List<Section> getSections() {
        return sections;
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
        final Section section = sections.get(sectionIndex);
        holder.bind(section);
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, final int sectionIndex, final int itemIndex, int itemType) {
        ListaViewHolder holder = (ListaViewHolder) viewHolder;
        Lista lista = sections.get(sectionIndex).getListaList().get(itemIndex);
        holder.bind(lista, sectionIndex);
    }

    /**
     * Adds a list to the user's own section, creating that section at the end if none exists yet.
     * Iterables.find throws NoSuchElementException when no USUARIO section is present, so the
     * catch builds a new one already holding the list. The finally block then looks the section up
     * with indexOf, which matches on type through Section.equals: a found section gets the list
     * added, with Section.addLista skipping duplicates, and only that section is refreshed; a new
     * one is appended and every section is refreshed.
     */
    public void insertLista(Lista listaToAdd) {
        Section sectionToAdd = null;
        try {
            sectionToAdd = Iterables.find(sections, new Predicate<Section>() {
                @Override
                public boolean apply(Section section) {
                    return section != null && section.getType().equals(Section.Type.USUARIO);
                }
            });
        } catch (NoSuchElementException e) {
            sectionToAdd = new Section();
            sectionToAdd.setType(Section.Type.USUARIO);
            sectionToAdd.addLista(listaToAdd);
        } finally {
            // Example: with sections [EMPRESA] the find fails, index is -1, contains is false, and
            // the new section is appended as index 1.
            int index = sections.indexOf(sectionToAdd);
            if (sections.contains(sectionToAdd)) {
                sections.get(index).addLista(listaToAdd);
                notifySectionDataSetChanged(index);
            } else {
                sections.add(sectionToAdd);
                notifyAllSectionsDataSetChanged();
            }
        }
    }

    /**
     * Removes a list from a section and drops the section once it has no lists left.
     * adapterPosition is the item's position inside the section, not in the whole adapter; the
     * removal itself goes by Lista equality, and invalid indexes make the call do nothing.
     */
    public void removeLista(int sectionIndex, int adapterPosition, Lista lista) {
        if (isValidIndex(adapterPosition, sectionIndex)) {
            sections.get(sectionIndex).getListaList().remove(lista);
            if (sections.get(sectionIndex).getListaList().isEmpty()) {
                // Removing a section shifts the index of every later one, so the whole data set is
                // refreshed instead of a single item.
                sections.remove(sectionIndex);
                notifyAllSectionsDataSetChanged();
            } else {
                notifySectionItemRemoved(sectionIndex, adapterPosition);
            }
            // Example: removing the only list of the only section leaves sections empty, so the
            // listener is told after the refresh.
            if (sections.isEmpty()) {
                mOnListaListener.onListaIsEmpty();
            }
        }
    }

    /**
     * Checks that both indexes point at an existing item. Example: with two sections where section
     * 1 holds 3 lists, (adapterPosition 2, section 1) passes, while position 3, section 2, or -1
     * in either slot fails; the section bound is tested first, so getNumberOfItemsInSection is
     * never reached with a bad section index.
     */
    private boolean isValidIndex(int adapterPosition, int sectionIndex) {
        if (sectionIndex == -1 || sections.size() <= sectionIndex || adapterPosition == -1 || adapterPosition >= getNumberOfItemsInSection(sectionIndex)) {
            return false;
        }

        return true;
    }

    /**
     * Only the description is copied from listaToAdd onto the list already stored at that
     * position; the stored object stays in place.
     */
    public void renameLista(int sectionIndex, int adapterPosition, Lista listaToAdd) {
        if (isValidIndex(adapterPosition, sectionIndex)) {
            sections.get(sectionIndex).getListaList().get(adapterPosition).setDescricao(listaToAdd.getDescricao());
            notifySectionItemChanged(sectionIndex, adapterPosition);
        }
    }

    class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {

        HeaderViewHolder(View itemView) {
            super(itemView);
        }

        void bind(Section section) {
            // The header text comes from the section type's display name, so every section of one
            // type shows the same fixed title.
            ViewUtil.setValue(section.getType().getName(), itemView.findViewById(R.id.ContainerTextoTipoListaSticky));
        }
    }

    class ListaViewHolder extends SectioningAdapter.ItemViewHolder {

        ListaViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Fills one row from a list: description, item count and formatted total price, plus the
         * round image labeled with the description. sectionIndex is captured at bind time and
         * passed on to the click handlers.
         */
        void bind(final Lista lista, final int sectionIndex) {
            ViewUtil.setValue(lista.getDescricao(), itemView.findViewById(R.id.textViewDescricaoListaGuarani));
            ViewUtil.setValue(context.getString(R.string.br_lista_qnt_produto, lista.getItemListaList().size()), itemView.findViewById(R.id.textViewQuantidadeItensListaGuarani));
            ViewUtil.setValue(context.getString(R.string.br_total_lista, FormatUtil.toDecimalCifrao(lista.getPreco())), itemView.findViewById(R.id.textViewTotalListaGuarani));

            ((RoundNameImageView)itemView.findViewById(R.id.roundNameImageViewListaGuarani)).setText(lista.getDescricao());

            // Blocked lists lose their rename and delete buttons; the else branch has to set them
            // VISIBLE again because a recycled row may have hidden them for an earlier blocked
            // list.
            if(lista.getBloqueada()){
                itemView.findViewById(R.id.button_renomear_lista).setVisibility(View.GONE);
                itemView.findViewById(R.id.button_excluir_lista).setVisibility(View.GONE);
            }else{
                itemView.findViewById(R.id.button_renomear_lista).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.button_excluir_lista).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.imageViewListaRenameGuarani).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnListaListener != null) {
                            // The in-section position is worked out when the click happens, from
                            // the holder's current adapter position, so it reflects the row's
                            // place at click time rather than at bind time.
                            mOnListaListener.onItemRenameClick(itemView, lista, sectionIndex, outer().getPositionOfItemInSection(sectionIndex, getBindingAdapterPosition()));
                        }
                    }
                });
                itemView.findViewById(R.id.imageViewListaRemoveGuarani).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnListaListener != null) {
                            mOnListaListener.onItemDeleteClick(itemView, lista, sectionIndex, outer().getPositionOfItemInSection(sectionIndex, getBindingAdapterPosition()));
                        }
                    }
                });
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnListaListener != null) {
                        // Passes the Section currently stored at the bound sectionIndex.
                        mOnListaListener.onItemClick(v, lista, ListaAdapter.this.sections.get(sectionIndex));
                    }
                }
            });
        }

        /**
         * Gives the anonymous click listeners a handle on the adapter, since this inside them
         * refers to the listener object.
         */
        final ListaAdapter outer(){
            return ListaAdapter.this;
        }
    }

    public void onAttachListaListener(OnListaListener onListaListener) {
        this.mOnListaListener = onListaListener;
    }

    /**
     * Callbacks from the adapter to its host: row, rename and delete clicks carry the list and its
     * position, and onListaIsEmpty fires when removeLista or updateList leave no sections.
     */
    public interface OnListaListener {
        void onItemClick(View v, Lista lista, Section section);

        void onItemRenameClick(View v, Lista lista, int sectionIndex, int positionOfItemInSection);

        void onItemDeleteClick(View v, Lista lista, int sectionIndex, int positionOfItemInSection);

        void onListaIsEmpty();
    }

    /**
     * Copies the given sections into the adapter's own list after clearing it. Empty input also
     * reports through onListaIsEmpty.
     */
    public void updateList(List<Section> sections) {
        this.sections.clear();
        if (sections.isEmpty()) {
            // The refresh runs before the listener is called, so the view is already empty when
            // onListaIsEmpty is handled.
            notifyAllSectionsDataSetChanged();
            mOnListaListener.onListaIsEmpty();
        } else {
            this.sections.addAll(sections);
            notifyAllSectionsDataSetChanged();
        }
    }
}
