package animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Slides the rows of a list in when its content changes: from the right when going forward (a new
 * level opens), from the left when going back.
 */
public class RecyclerAnimation {

    private static final long DURATION = 250;

    private RecyclerAnimation() {
    }

    public static void runLayoutAnimation(Context context, RecyclerView recyclerView, boolean forward) {
        float from = forward ? 1f : -1f;
        TranslateAnimation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, from, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        slide.setDuration(DURATION);
        recyclerView.setLayoutAnimation(new LayoutAnimationController(slide, 0.1f));
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        recyclerView.scheduleLayoutAnimation();
    }
}
