/*
 * Abstract widget group that measures its child widgets through a solver taken from its parent
 * WidgetContainer, and keeps its own measured size, padding values and a layout-requested flag.
 * Both measuring paths fill one shared mMeasure, call the solver, then copy the results onto the
 * widget, so each result must be read before the next measurement. Padding has two sets: raw
 * values from the setters, and resolved left/right values that several setters and
 * resolveRtlPadding overwrite, so the last call wins. A dependency change marks every child dirty.
 */
package chart.layout;

import java.util.HashSet;

import measure.Measuring;

public abstract class ConstraintContainer extends WidgetGroup{

    private int mLeftPadding = 0;

    private int mTopPadding = 0;

    private int mPaddingLeft = 0;

    private int mPaddingRight = 0;

    private int mPaddingBottom = 0;

    private int mPaddingEnd = 0;

    private int mRTLLeftPadding = 0;

    private int mRTLRightPadding = 0;

    private boolean mCanMeasure = false;

    /**
     * Cached on first use by measureWidget; measureChildren asks the parent again each time
     * instead.
     */
    Measuring.Solver mSolver = null;

    private int mWidth = 0;

    private int mHeight = 0;

    /**
     * Scratch object reused for every measurement; it holds only the inputs and outputs of the
     * latest solver call.
     */
    protected Measuring.Measure mMeasure = new Measuring.Measure();

    public abstract void setBounds(int left, int top, int right, int bottom);

    protected void measureWidget(Widget widget, Widget.DimensionBehaviour horizontalBehavior, int horizontalDimension, Widget.DimensionBehaviour verticalBehavior, int verticalDimension) {

        // the solver is taken from the direct parent container
        while (mSolver == null && getParent() != null) {
            mSolver = ((WidgetContainer) getParent()).getSolver();
        }

        Measuring.Measure measure = mMeasure;
        measure.horizontalBehavior = horizontalBehavior;
        measure.verticalBehavior = verticalBehavior;
        measure.horizontalDimension = horizontalDimension;
        measure.verticalDimension = verticalDimension;

        // Requires a solver that is either already cached or obtainable from a parent.
        mSolver.measure(widget, measure);

        // Reads mMeasure, the same object as measure, so these are the solver's outputs.
        widget.setLayoutWidth(mMeasure.measuredWidth);
        widget.setLayoutHeight(mMeasure.measuredHeight);
        widget.setHasBaseline(mMeasure.measuredHasBaseline);
        widget.setBaselineDistance(mMeasure.measuredBaseline);
    }

    protected boolean measureChildren() {

        Measuring.Solver solver;

        // Returns false when there is no parent or the parent has no solver, which tells the
        // caller nothing was measured.
        if (parent != null) {
            WidgetContainer layout = (WidgetContainer)parent;
          solver = layout.getSolver();
        } else {
            solver = null;
        }

        if (solver == null) {
            return false;
        }

        for (int i = 0; i < widgetsCount; i++) {
            Widget widget = widgets[i];

            if (widget == null) {
                continue;
            }

            // Guidelines are skipped and keep their current size.
            if (widget instanceof Guideline) {
                continue;
            }

            Widget.DimensionBehaviour widthBehavior = widget.getDimensionBehaviour(0);
            Widget.DimensionBehaviour heightBehavior = widget.getDimensionBehaviour(1);

            // A widget whose two sides are both MATCH_CONSTRAINT with neither default equal to 1
            // is not measured here.
            if (widthBehavior == Widget.DimensionBehaviour.MATCH_CONSTRAINT
                    && widget.matchConstraintDefaultWidth != 1
                    && heightBehavior == Widget.DimensionBehaviour.MATCH_CONSTRAINT
                    && widget.matchConstraintDefaultHeight != 1) {
                continue;
            }

            // Any remaining MATCH_CONSTRAINT side is measured as WRAP_CONTENT; for example, a
            // MATCH_CONSTRAINT width whose default is 1 gets its wrapped width.
            if (widthBehavior == Widget.DimensionBehaviour.MATCH_CONSTRAINT) {
                widthBehavior = Widget.DimensionBehaviour.WRAP_CONTENT;
            }
            if (heightBehavior == Widget.DimensionBehaviour.MATCH_CONSTRAINT) {
                heightBehavior = Widget.DimensionBehaviour.WRAP_CONTENT;
            }

            Measuring.Measure measure = mMeasure;
            measure.horizontalBehavior = widthBehavior;
            measure.verticalBehavior = heightBehavior;
            measure.horizontalDimension = widget.getLayoutWidth();
            measure.verticalDimension = widget.getLayoutHeight();

            solver.measure(widget, measure);

            widget.setLayoutWidth(mMeasure.measuredWidth);
            widget.setLayoutHeight(mMeasure.measuredHeight);
            widget.setBaselineDistance(mMeasure.measuredBaseline);
        }

        return true;
    }

    public boolean isLayoutRequested(){
        // False until setLayoutRequested(true) is called; it reports only that flag.
        return mCanMeasure;
    }

    protected void setLayoutRequested(boolean requested){
        mCanMeasure = requested;
    }

    public void setMeasuredSize(int width, int height) {
        // Stored only; getWidth and getHeight return 0 until this is called.
        mWidth = width;
        mHeight = height;
    }

    public int getWidth(){
        return mWidth;
    }

    public int getHeight(){
        return mHeight;
    }

    public void setPadding(int padding){
        // Sets all six raw fields but leaves the resolved left/right values unchanged.
        mLeftPadding = mPaddingLeft = mPaddingRight = mTopPadding = mPaddingBottom = mPaddingEnd = padding;
    }

    public void setPaddingTop(int paddingTop){
        mTopPadding = paddingTop;
    }
    public int getTopPadding(){
        return mTopPadding;
    }

    public void setPaddingEnd(int paddingEnd){
        mPaddingEnd = paddingEnd;
    }

    public void setPaddingLeft(int paddingLeft){
        mPaddingLeft = paddingLeft;
        // Also overwrites the resolved left value, so calling this after resolveRtlPadding
        // replaces that result.
        mRTLLeftPadding = paddingLeft;
    }

    public void setPaddingRight(int paddingRight){
        mPaddingRight = paddingRight;
        mRTLRightPadding = paddingRight;
    }

    public void setPaddingBottom(int paddingBottom){
        mPaddingBottom = paddingBottom;
        // Overwrites both resolved sides with the bottom value.
        mRTLLeftPadding = paddingBottom;
        mRTLRightPadding = paddingBottom;
    }

    public void setPaddingStart(int paddingStart){
        mLeftPadding = paddingStart;
    }

    public void resolveRtlPadding(boolean isRtl){

        // When neither mPaddingBottom nor mPaddingEnd is positive, the resolved values stay as the
        // setters left them.
        if((mPaddingBottom <= 0) && (mPaddingEnd <= 0)){
            return;
        }

        // For example, with bottom 4 and end 10, RTL gives left 10 and right 4, while LTR gives
        // left 4 and right 10.
        if(isRtl){
            //Left/right invertits
            mRTLLeftPadding = mPaddingEnd;
            mRTLRightPadding = mPaddingBottom;
        }else{
            mRTLLeftPadding = mPaddingBottom;
            mRTLRightPadding = mPaddingEnd;
        }
    }

    public int getLeftPadding(){
        return mLeftPadding;
    }

    public int getResolvedLeftPadding(){
        return mRTLLeftPadding;
    }

    public int getResolvedRightPadding(){    return mRTLRightPadding;
    }

    @Override
    public void onDependencyChanged(WidgetContainer layoutWidget) {
        propagateDirty();
    }

    public void propagateDirty() {
        int mWidgetsCount = widgetsCount;
        for (int i = 0; i < mWidgetsCount; i++) {
            Widget widget = widgets[i];
            if (widget != null) {
                // Marks each non-null child dirty; this container's own state is untouched.
                widget.setDirty(true);
            }
        }
    }

    public boolean containsChildren(HashSet<Widget> widgets) {
        int mWidgetsCount = widgetsCount;
        for (int i = 0; i < mWidgetsCount; i++) {
            // Checks only the first widgetsCount slots; a null slot matches if the set contains
            // null.
            if (widgets.contains(this.widgets[i])) {
                return true;
            }
        }
        return false;
    }
}
