package br.com.midatec.view.breadcrumb1;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Toolbar that shows a path of levels: the last level as the title and the levels before it as
 * the subtitle ("A > B"). The navigation button pops the last level through the listener, which
 * receives how many levels there were.
 */
public class BreadcrumbToolbar extends Toolbar {

    public interface BreadcrumbToolbarListener {
        void onBreadcrumbToolbarItemPop(int position);

        /** The last level was removed. */
        void onBreadcrumbToolbarEmpty();
    }

    private final List<BreadcrumbToolbarItem> mItems = new ArrayList<>();
    private CharSequence mRootTitle;
    private BreadcrumbToolbarListener mListener;

    public BreadcrumbToolbar(Context context) {
        super(context);
    }

    public BreadcrumbToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBreadcrumbToolbarListener(BreadcrumbToolbarListener listener) {
        mListener = listener;
        setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBreadcrumbToolbarItemPop(mItems.size());
                }
            }
        });
    }

    public void addItem(BreadcrumbToolbarItem item) {
        if (mItems.isEmpty()) {
            mRootTitle = getTitle() != null ? getTitle() : "";
        }
        mItems.add(item);
        refresh();
    }

    /**
     * Removes the last level; nothing happens when there is none.
     */
    public void removeItem() {
        if (!mItems.isEmpty()) {
            mItems.remove(mItems.size() - 1);
            refresh();
            if (mItems.isEmpty() && mListener != null) {
                mListener.onBreadcrumbToolbarEmpty();
            }
        }
    }

    /**
     * Removes every level.
     */
    public void cleanToolbar() {
        mItems.clear();
        refresh();
    }

    public int getItemCount() {
        return mItems.size();
    }

    private void refresh() {
        if (mItems.isEmpty()) {
            if (mRootTitle != null) {
                setTitle(mRootTitle);
            }
            setSubtitle(null);
            return;
        }
        setTitle(mItems.get(mItems.size() - 1).getTitle());
        List<String> path = new ArrayList<>();
        for (int i = 0; i < mItems.size() - 1; i++) {
            path.add(mItems.get(i).getTitle());
        }
        setSubtitle(path.isEmpty() ? null : TextUtils.join(" > ", path));
    }
}
