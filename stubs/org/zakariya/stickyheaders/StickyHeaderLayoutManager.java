package org.zakariya.stickyheaders;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Stand-in for org.zakariya.stickyheaders.StickyHeaderLayoutManager (stickyheaders 0.7.x), which no
 * registry here serves. It lays out a {@link SectioningAdapter}'s rows in one vertical list (header,
 * items, footer of each section, in order); the headers scroll with their section instead of
 * pinning to the top.
 */
public class StickyHeaderLayoutManager extends LinearLayoutManager {

    public StickyHeaderLayoutManager() {
        super(null, VERTICAL, false);
    }
}
