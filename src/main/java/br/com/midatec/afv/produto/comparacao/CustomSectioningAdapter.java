/*
 * Base sectioning adapter that gives every ghost header a plain empty View, so subclasses only
 * build real headers and items.
 */
package br.com.midatec.afv.produto.comparacao;

import android.view.View;
import android.view.ViewGroup;

import org.zakariya.stickyheaders.SectioningAdapter;

public class CustomSectioningAdapter extends SectioningAdapter {

    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup viewGroup) {
        View view = new View(viewGroup.getContext());
        return new GhostHeaderViewHolder(view);
    }
}
