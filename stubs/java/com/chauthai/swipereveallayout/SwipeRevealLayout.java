// Stand-in for the SwipeRevealLayout library (com.chauthai.swipereveallayout), written for this
// project. It holds only the members the app calls.
package com.chauthai.swipereveallayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two children: the first is the secondary view (right-aligned, behind), the second is the main
 * view (full width, on top). Opening slides the main view left by the secondary view's width.
 * Child margins are not supported.
 */
public class SwipeRevealLayout extends ViewGroup {

    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    private final int touchSlop;
    private SwipeListener listener;
    private boolean opened;
    private int offset;             // how far the main view is slid left, 0..secondary width
    private boolean dragging;
    private float downX, downY;
    private int dragStartOffset;
    private ValueAnimator animator;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes go only to ViewGroup; the SwipeRevealLayout library reads dragEdge and
        // mode from them, while this stub always opens by sliding the main view left.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(SwipeListener listener) {
        this.listener = listener;
    }

    public void open(boolean animation) {
        settle(true, animation);
    }

    public void close(boolean animation) {
        settle(false, animation);
    }

    private View secondary() {
        return getChildAt(0);
    }

    private View main() {
        return getChildAt(1);
    }

    private int range() {
        return getChildCount() < 2 ? 0 : secondary().getMeasuredWidth();
    }

    /** Sets the state now (the listener hears of a change at once) and moves the main view there. */
    private void settle(boolean open, boolean animation) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        boolean changed = opened != open;
        opened = open;
        int target = open ? range() : 0;
        if (animation && isLaidOut() && offset != target) {
            final ValueAnimator anim = ValueAnimator.ofInt(offset, target).setDuration(200);
            anim.addUpdateListener(a -> setOffset((Integer) a.getAnimatedValue()));
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator a) {
                    if (animator == anim) {
                        animator = null;
                    }
                }
            });
            animator = anim;
            anim.start();
        } else {
            setOffset(target);
        }
        // The listener hears of the change at once, before any animation runs; the library reports
        // onOpened or onClosed only after the view has settled in that state.
        if (changed && listener != null) {
            if (open) {
                listener.onOpened(this);
            } else {
                listener.onClosed(this);
            }
        }
    }

    private void setOffset(int newOffset) {
        offset = Math.max(0, Math.min(range(), newOffset));
        if (getChildCount() < 2) {
            return;
        }
        main().setTranslationX(-offset);
        // While fully closed the secondary view is hidden, so no touch reaches it past the main view.
        secondary().setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
            width = Math.max(width, child.getMeasuredWidth());
        }
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        height = resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Children asking for match_parent height get the final height.
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams().height == LayoutParams.MATCH_PARENT) {
                int childWidth = getChildMeasureSpec(widthMeasureSpec,
                        getPaddingLeft() + getPaddingRight(), child.getLayoutParams().width);
                child.measure(childWidth, exactHeight);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childLeft = i == 0 ? right - child.getMeasuredWidth() : getPaddingLeft();
            child.layout(childLeft, top, childLeft + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        if (!dragging && animator == null) {
            setOffset(opened ? range() : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return true;
    }

    /** Tracks a horizontal drag; returns true once one has started (past the touch slop). */
    private boolean handleTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragStartOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY) && range() > 0) {
                    dragging = true;
                    downX = ev.getX();
                    dx = 0;
                    if (animator != null) {
                        animator.cancel();
                        animator = null;
                    }
                    dragStartOffset = offset;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    setOffset(dragStartOffset - Math.round(dx));
                    if (listener != null) {
                        // Here onSlide fires only during a finger drag, not while settle animates;
                        // the library reports a slide on every position change, settling included.
                        listener.onSlide(this, offset / (float) range());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle(offset > range() / 2, true);
                    return true;
                }
                break;
        }
        return dragging;
    }
}
