package cn.ac.ia.iot.sportshealth.util;

import android.view.View;

/**
 * Fades a view in or out.
 */
public class AnimationUtils {

    public enum AnimationState {
        STATE_SHOW,
        STATE_HIDDEN
    }

    /**
     * STATE_SHOW makes the view visible and fades it in; STATE_HIDDEN fades it out, then hides it.
     */
    public static void showAndHiddenAnimation(final View view, AnimationState state, long duration) {
        view.animate().cancel();
        if (state == AnimationState.STATE_SHOW) {
            view.setVisibility(View.VISIBLE);
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(duration);
        } else {
            view.animate().alpha(0f).setDuration(duration).withEndAction(() -> view.setVisibility(View.GONE));
        }
    }
}
