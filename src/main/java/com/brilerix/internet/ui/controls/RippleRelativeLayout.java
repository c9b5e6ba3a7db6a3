package com.brilerix.internet.ui.controls;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RelativeLayout that pulses filled circles out from its centre, behind its children: each circle
 * grows from 40% to the layout's full size while fading out, and three of them follow each other.
 * startRipple starts it; callers stop it with rippleAnimator.end() and clear rippleRunning, which
 * leaves the circles faded out.
 */
public class RippleRelativeLayout extends RelativeLayout {
    private static final int RIPPLE_COUNT = 3;
    private static final long RIPPLE_DURATION = 3000;

    public boolean rippleRunning;
    public AnimatorSet rippleAnimator;

    public RippleRelativeLayout(Context context) {
        this(context, null);
    }

    public RippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(AppUtils.getThemeColor(context, R.attr.cardMandyColor));

        List<Animator> animators = new ArrayList<>();
        for (int index = 0; index < RIPPLE_COUNT; index++) {
            RippleView rippleView = new RippleView(context, paint);
            // Hidden until the animation first reaches it.
            rippleView.setAlpha(0f);
            // Added before any inflated children, so the circles are drawn under them.
            addView(rippleView, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            long delay = index * RIPPLE_DURATION / RIPPLE_COUNT;
            animators.add(ripple(ObjectAnimator.ofFloat(rippleView, View.SCALE_X, 0.4f, 1f), delay));
            animators.add(ripple(ObjectAnimator.ofFloat(rippleView, View.SCALE_Y, 0.4f, 1f), delay));
            animators.add(ripple(ObjectAnimator.ofFloat(rippleView, View.ALPHA, 1f, 0f), delay));
        }

        rippleAnimator = new AnimatorSet();
        rippleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rippleAnimator.playTogether(animators);
    }

    private static ObjectAnimator ripple(ObjectAnimator animator, long delay) {
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setStartDelay(delay);
        animator.setDuration(RIPPLE_DURATION);
        return animator;
    }

    /**
     * Starts the pulse unless it is already running.
     */
    public void startRipple() {
        if (!rippleRunning) {
            rippleAnimator.start();
            rippleRunning = true;
        }
    }

    /**
     * One filled circle as large as its view allows, centred.
     */
    private static class RippleView extends View {
        private final Paint paint;

        RippleView(Context context, Paint paint) {
            super(context);
            this.paint = paint;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
