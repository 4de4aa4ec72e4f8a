package br.com.midatec.view.expandableview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.midatec.guaranilib.R;

/**
 * A section with a header (title, optional subtitle and an arrow) and a body that the header
 * shows and hides. The views declared inside it in a layout become the body.
 */
public class ExpandableView extends LinearLayout {

    /**
     * Colour resource of the header when nothing is highlighted.
     */
    public static final int COLOR_TITLE_DEFAULT = R.color.expandable_header_default;

    public interface OnChangeStateListener {
        void collapsed();

        void expanded();

        void changeState();
    }

    private final LinearLayout mHeader;
    private final TextView mTitle;
    private final ImageView mArrow;
    private final FrameLayout mSubtitle;
    private final FrameLayout mChildView;
    private boolean mExpand;
    private OnChangeStateListener mListener;

    public ExpandableView(Context context) {
        this(context, null);
    }

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.expandable_view, this, true);
        mHeader = findViewById(R.id.expandable_header);
        mTitle = findViewById(R.id.expandable_title);
        mArrow = findViewById(R.id.expandable_arrow);
        mSubtitle = findViewById(R.id.expandable_subtitle);
        mChildView = findViewById(R.id.expandable_child);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableView);
        mTitle.setText(a.getText(R.styleable.ExpandableView_expandableTitle));
        mExpand = a.getBoolean(R.styleable.ExpandableView_expandableExpanded, false);
        a.recycle();

        setTitleHeaderColor(COLOR_TITLE_DEFAULT);
        mHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setIsExpand(!mExpand);
                if (mListener != null) {
                    if (mExpand) {
                        mListener.expanded();
                    } else {
                        mListener.collapsed();
                    }
                    mListener.changeState();
                }
            }
        });
        updateState();
    }

    /**
     * Moves the views declared inside this view in the layout into the body.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 2) {
            View child = getChildAt(2);
            removeViewAt(2);
            mChildView.addView(child);
        }
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    /**
     * Colours the header with a colour resource.
     */
    public void setTitleHeaderColor(int colorResId) {
        mHeader.setBackgroundColor(ContextCompat.getColor(getContext(), colorResId));
    }

    public void setIsExpand(boolean expand) {
        mExpand = expand;
        updateState();
    }

    public boolean isExpand() {
        return mExpand;
    }

    public void setOnChangeStateListener(OnChangeStateListener listener) {
        mListener = listener;
    }

    /**
     * Puts the layout under the title, replacing the previous subtitle.
     */
    public void inflateSubtitleLayout(int layoutResId) {
        mSubtitle.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mSubtitle, true);
        mSubtitle.setVisibility(VISIBLE);
    }

    public View getSubtitle() {
        return mSubtitle;
    }

    /**
     * The body: a FrameLayout holding the section's content.
     */
    public View getChildView() {
        return mChildView;
    }

    private void updateState() {
        mChildView.setVisibility(mExpand ? VISIBLE : GONE);
        mArrow.setRotation(mExpand ? 180f : 0f);
    }
}
