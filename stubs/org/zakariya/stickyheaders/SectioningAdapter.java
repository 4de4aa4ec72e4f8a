package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for org.zakariya.stickyheaders.SectioningAdapter (stickyheaders 0.7.x), which no registry
 * here serves. A RecyclerView adapter over sections: each section shows its header (when
 * {@link #doesSectionHaveHeader} says so), then its items, then its footer (when
 * {@link #doesSectionHaveFooter} says so). Subclasses give the counts and the view holders;
 * the adapter maps adapter positions to (section, item) and back. Headers scroll with their
 * section (see {@link StickyHeaderLayoutManager}), so no ghost header row is laid out.
 */
public class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {

    public static final int TYPE_HEADER = 0;
    /**
     * No position ever gets this type, because buildSectionIndex reserves no row for a ghost
     * header, so onCreateGhostHeaderViewHolder is never called; the library gives each section
     * that has a header a ghost header row as well.
     */
    public static final int TYPE_GHOST_HEADER = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_FOOTER = 3;

    private static final int BASE_TYPE_BITS = 8;
    private static final int BASE_TYPE_MASK = (1 << BASE_TYPE_BITS) - 1;

    /** Where one section starts in the adapter and what it holds. */
    private static class SectionInfo {
        int adapterPosition;
        int numberOfItems;
        boolean hasHeader;
        boolean hasFooter;
        int length;
    }

    private List<SectionInfo> sections;
    private int totalCount;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class GhostHeaderViewHolder extends ViewHolder {
        public GhostHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    // What subclasses give

    public int getNumberOfSections() {
        return 0;
    }

    public int getNumberOfItemsInSection(int sectionIndex) {
        return 0;
    }

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public int getSectionHeaderUserType(int sectionIndex) {
        return 0;
    }

    public int getSectionItemUserType(int sectionIndex, int itemIndex) {
        return 0;
    }

    public int getSectionFooterUserType(int sectionIndex) {
        return 0;
    }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        return null;
    }

    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        return new GhostHeaderViewHolder(new View(parent.getContext()));
    }

    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        return null;
    }

    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerUserType) {
        return null;
    }

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
    }

    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
    }

    public void onBindFooterViewHolder(FooterViewHolder viewHolder, int sectionIndex, int footerUserType) {
    }

    // Section bookkeeping

    private void buildSectionIndex() {
        sections = new ArrayList<>();
        int position = 0;
        for (int s = 0, n = getNumberOfSections(); s < n; s++) {
            SectionInfo info = new SectionInfo();
            info.adapterPosition = position;
            info.hasHeader = doesSectionHaveHeader(s);
            info.hasFooter = doesSectionHaveFooter(s);
            info.numberOfItems = getNumberOfItemsInSection(s);
            info.length = info.numberOfItems + (info.hasHeader ? 1 : 0) + (info.hasFooter ? 1 : 0);
            position += info.length;
            sections.add(info);
        }
        totalCount = position;
    }

    private List<SectionInfo> sections() {
        if (sections == null) {
            buildSectionIndex();
        }
        return sections;
    }

    /** The section holding the given adapter position, or -1. */
    public int getSectionForAdapterPosition(int adapterPosition) {
        List<SectionInfo> list = sections();
        for (int s = 0; s < list.size(); s++) {
            SectionInfo info = list.get(s);
            if (adapterPosition >= info.adapterPosition && adapterPosition < info.adapterPosition + info.length) {
                return s;
            }
        }
        return -1;
    }

    /** Turns an adapter position into the index of the item inside its section (-1 if it is no item). */
    public int getPositionOfItemInSection(int sectionIndex, int adapterPosition) {
        List<SectionInfo> list = sections();
        if (sectionIndex < 0 || sectionIndex >= list.size()) {
            return -1;
        }
        SectionInfo info = list.get(sectionIndex);
        int index = adapterPosition - info.adapterPosition - (info.hasHeader ? 1 : 0);
        return index >= 0 && index < info.numberOfItems ? index : -1;
    }

    /** The adapter position of one item of a section. */
    public int getAdapterPositionForSectionItem(int sectionIndex, int itemIndex) {
        SectionInfo info = sections().get(sectionIndex);
        return info.adapterPosition + (info.hasHeader ? 1 : 0) + itemIndex;
    }

    // Notifications

    public void notifyAllSectionsDataSetChanged() {
        buildSectionIndex();
        notifyDataSetChanged();
    }

    public void notifySectionDataSetChanged(int sectionIndex) {
        // The section may have grown or shrunk, which moves every later section.
        notifyAllSectionsDataSetChanged();
    }

    public void notifySectionItemChanged(int sectionIndex, int itemIndex) {
        buildSectionIndex();
        notifyItemChanged(getAdapterPositionForSectionItem(sectionIndex, itemIndex));
    }

    public void notifySectionItemRemoved(int sectionIndex, int itemIndex) {
        int position = getAdapterPositionForSectionItem(sectionIndex, itemIndex);
        buildSectionIndex();
        notifyItemRemoved(position);
    }

    // RecyclerView.Adapter

    @Override
    public int getItemCount() {
        // Counted afresh, so a plain notifyDataSetChanged() also sees the new sections.
        buildSectionIndex();
        return totalCount;
    }

    @Override
    public int getItemViewType(int position) {
        int s = getSectionForAdapterPosition(position);
        SectionInfo info = sections().get(s);
        int offset = position - info.adapterPosition;
        if (info.hasHeader && offset == 0) {
            return (getSectionHeaderUserType(s) << BASE_TYPE_BITS) | TYPE_HEADER;
        }
        if (info.hasFooter && offset == info.length - 1) {
            return (getSectionFooterUserType(s) << BASE_TYPE_BITS) | TYPE_FOOTER;
        }
        int item = offset - (info.hasHeader ? 1 : 0);
        return (getSectionItemUserType(s, item) << BASE_TYPE_BITS) | TYPE_ITEM;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int userType = viewType >> BASE_TYPE_BITS;
        switch (viewType & BASE_TYPE_MASK) {
            case TYPE_HEADER:
                return onCreateHeaderViewHolder(parent, userType);
            case TYPE_FOOTER:
                return onCreateFooterViewHolder(parent, userType);
            case TYPE_GHOST_HEADER:
                return onCreateGhostHeaderViewHolder(parent);
            default:
                return onCreateItemViewHolder(parent, userType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int s = getSectionForAdapterPosition(position);
        int viewType = holder.getItemViewType();
        int userType = viewType >> BASE_TYPE_BITS;
        switch (viewType & BASE_TYPE_MASK) {
            case TYPE_HEADER:
                onBindHeaderViewHolder((HeaderViewHolder) holder, s, userType);
                break;
            case TYPE_FOOTER:
                onBindFooterViewHolder((FooterViewHolder) holder, s, userType);
                break;
            case TYPE_ITEM:
                onBindItemViewHolder((ItemViewHolder) holder, s, getPositionOfItemInSection(s, position), userType);
                break;
            default:
                break;
        }
    }
}
