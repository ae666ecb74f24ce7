/*
 * Adds a 48 dp round ball as a non-focusable window over the host activity and slides it to the
 * nearer side after each tap. The singleton keeps the container, the window params and the
 * WindowManager between show and dockToEdge. While floatBallContainer is set, show returns without
 * adding a second ball. cancelAnimation stops any slide in progress.
 */
package com.xiaomi.billingclient.overlay;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.xiaomi.billingclient.floatview.CashierCards;
import com.xiaomi.billingclient.util.DeviceUtils;
import com.xiaomi.billingclient.util.UiUtils;

import java.lang.ref.WeakReference;

/**
 * The float ball: a small round button over the host activity, placed at the config's x and y
 * (fractions of the screen); a tap runs the given action and the ball then docks to the nearer side.
 */
public class FloatBallController {
    public FrameLayout floatBallContainer;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public ValueAnimator animator;
    /**
     * Captured once in show; dockToEdge measures the sides against this value.
     */
    public int screenWidth;

    public void show(WeakReference<Activity> activityRef, CashierCards.BallConfig config, Runnable onClick) {
        Activity activity = activityRef.get();
        // A call made while a ball already exists returns early, so this instance adds at most one
        // ball.
        if (UiUtils.isActivityUnusable(activity) || floatBallContainer != null) {
            return;
        }
        windowManager = activity.getWindowManager();
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        int size = DeviceUtils.dpToPx(48);

        GradientDrawable ball = new GradientDrawable();
        ball.setShape(GradientDrawable.OVAL);
        ball.setColor(Color.parseColor("#CCFF6900"));
        floatBallContainer = new FrameLayout(activity.getApplicationContext());
        floatBallContainer.setBackground(ball);
        // The action runs first; the slide then starts from the ball's current x.
        floatBallContainer.setOnClickListener(v -> {
            onClick.run();
            dockToEdge();
        });

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // NOT_FOCUSABLE lets key input keep going to the activity. LAYOUT_NO_LIMITS lets the
        // window be placed outside the usual screen bounds.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.width = size;
        layoutParams.height = size;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // A missing coordinate comes as NaN and puts the ball at the top left.
        layoutParams.x = Float.isNaN(config.x) ? 0 : (int) (config.x * (screenWidth - size));
        layoutParams.y = Float.isNaN(config.y) ? 0 : (int) (config.y * (screenHeight - size));
        windowManager.addView(floatBallContainer, layoutParams);
    }

    /**
     * Slides the ball to the nearer left or right edge.
     */
    public void dockToEdge() {
        if (floatBallContainer == null || !floatBallContainer.isAttachedToWindow()) {
            return;
        }
        cancelAnimation();
        // Compares the ball's centre with the screen's centre. With screenWidth 1080 and width
        // 144, x = 400 puts the centre at 472, below 540, so the target is 0. x = 500 puts it at
        // 572, so the target is 936.
        int target = layoutParams.x + layoutParams.width / 2 < screenWidth / 2 ? 0 : screenWidth - layoutParams.width;
        animator = ValueAnimator.ofInt(layoutParams.x, target);
        animator.setDuration(200);
        // Each frame checks again that the ball is attached, since it can be removed during the
        // 200 ms slide and updating a detached view's layout throws.
        animator.addUpdateListener(a -> {
            if (floatBallContainer != null && floatBallContainer.isAttachedToWindow()) {
                layoutParams.x = (int) a.getAnimatedValue();
                windowManager.updateViewLayout(floatBallContainer, layoutParams);
            }
        });
        animator.start();
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public static class InstanceHolder {
        public static final FloatBallController instance = new FloatBallController();
    }
}
