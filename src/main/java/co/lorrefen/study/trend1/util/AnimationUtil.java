/*
 * Plays the zoom_in animation on a view.
 */
package co.lorrefen.study.trend1.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import co.lorrefen.study.trend1.R;

public class AnimationUtil {

    /**
     * Draws attention to a view that has just changed by zooming it in.
     */
    public static void animate(Context context, View view) {
        // The animation is loaded fresh on every call and replaces any animation already running
        // on the view.
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.zoom_in));
    }
}
