/*
 * A ViewPager that moves forward one page every 3.5 seconds by posting a delayed Handler message
 * that requeues itself, and wraps from the last page back to the first. The isAutoScroll flag is
 * shared by startAutoScroll, stopAutoScroll and the handler, and decides whether the loop
 * continues after each step. Nothing is queued at construction, so scrolling begins only after
 * startAutoScroll is called or a touch gesture ends. Touch handling compares the drag against the
 * system touch slop to decide whether the parent may take the gesture.
 */
package com.privania.android.pet.doctor.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class AutoScrollViewPager extends ViewPager {

    private   MyHandler                mHandler;
    /**
     * Delay in milliseconds between automatic page advances.
     */
    private final int                  time          = 3500;
    private boolean                    isAutoScroll  = true;
    private int                        mTouchSlop;
    /**
     * Position of the last ACTION_DOWN, used as the origin for the ACTION_MOVE distances.
     */
    private int                        startX;
    private int                        startY;
    /**
     * Message code for the scroll loop, so removeMessages clears only pending scroll steps.
     */
    private int                        scrollWhat    = 2;
    public AutoScrollViewPager(Context context) {
        super(context);
        init();

    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mHandler = new MyHandler();
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Wraps past the end. For example, with 4 pages and the current item at 3, page becomes 4,
     * which is greater than 3, so it resets to 0.
     */
    private void scrollOnce() {
        int maxPage = getAdapter().getCount();
        int page = getCurrentItem();
        page++;
        if (page > maxPage - 1) {
            page = 0;
        }
        setCurrentItem(page);

    }

    public void stopAutoScroll() {
        // The pending message is removed and the flag cleared, so a step that is already running
        // will not queue another.
        mHandler.removeMessages(scrollWhat);
        isAutoScroll = false;

    }

    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == scrollWhat) {
                scrollOnce();
                // Requeues only while the flag is set, which is how stopAutoScroll ends the loop.
                if (isAutoScroll) {
                    sendScrollMessage();
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            getParent().requestDisallowInterceptTouchEvent(true);
            startX = (int) ev.getX();
            startY = (int) ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            int endX = (int) ev.getX();
            int endY = (int) ev.getY();

            // With a slop of 8, a move of dx 20 and dy 5 keeps the gesture here, while dx 3 and dy
            // 15 releases it to the parent. Small moves within the slop change nothing.
            if (Math.abs(endX - startX) > mTouchSlop
                && Math.abs(endX - startX) > Math.abs(endY - startY)) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (Math.abs(endY - startY) > mTouchSlop) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            getParent().requestDisallowInterceptTouchEvent(false);
            // Auto-scroll restarts whenever a gesture ends, even after stopAutoScroll.
            startAutoScroll();
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        sendScrollMessage();
    }

    private void sendScrollMessage() {
        PagerAdapter adapter=getAdapter();
        // With no adapter or only one page, nothing is queued and the loop stays idle.
        if(adapter!=null&&adapter.getCount()>1){
            // Any pending step is cleared first, so repeated calls leave exactly one message
            // queued.
            mHandler.removeMessages(scrollWhat);
            mHandler.sendEmptyMessageDelayed(scrollWhat, time);  
        }
       
    }

}
