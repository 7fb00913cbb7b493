/*
 * Renders scrollable content onto a TextureView, with drawing on a render thread and touch
 * handling on the UI thread. Touches feed a GestureDetector, whose listener calls scrollBy and
 * fling; these update the scroll position and the OverScroller and mark a redraw as pending. The
 * render thread calls drawFrame, which advances any fling, copies the position and draws the
 * subclass's content shifted by it. The position, content size and scroller are shared by both
 * threads, so every access holds the view's lock.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.OverScroller;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A TextureView drawn on a thread of its own (TextureRenderListener runs CanvasDrawLoop while the
 * surface exists). A frame is drawn after requestRedraw, and frames follow one another while a
 * fling moves the content. Content is measured in dp and drawn scaled by the screen density; drags
 * and flings scroll it within its size.
 */
abstract class RenderView extends TextureView {

    /**
     * Starts true, so a first frame is already pending before any call to requestRedraw.
     */
    final AtomicBoolean redrawPending = new AtomicBoolean(true);
    final float scale;

    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    private int scrollLeft, scrollTop;
    private int contentWidth, contentHeight;

    RenderView(Context context) {
        super(context);
        // Pixels per dp: at density 3, 100 dp of content covers 300 px.
        scale = context.getResources().getDisplayMetrics().density;
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new FlingScrollGestureListener(this));
        setSurfaceTextureListener(new TextureRenderListener(this));
    }

    /**
     * Draws the content with its top left corner at the origin, in dp.
     */
    abstract void drawContent(Canvas canvas);

    void requestRedraw() {
        redrawPending.set(true);
    }

    /**
     * Sets the size of the content in dp, which bounds the scrolling, and goes back to the top.
     */
    synchronized void setContentSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
        // Ends a running fling; otherwise drawFrame would keep writing positions computed for the
        // old size.
        scroller.forceFinished(true);
        scrollLeft = scrollTop = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            synchronized (this) {
                scroller.forceFinished(true);
            }
        }
        gestureDetector.onTouchEvent(event);
        // Every gesture is taken, so the detector also gets the moves that follow the down.
        return true;
    }

    /**
     * Scrolls the content by the given dp, within its bounds.
     */
    @Override
    public synchronized void scrollBy(int x, int y) {
        // Clamped to 0..maxScrollX: with a maximum of 200 and scrollLeft at 190, x = 30 stops at
        // 200 and x = -250 stops at 0.
        scrollLeft = Math.max(0, Math.min(maxScrollX(), scrollLeft + x));
        scrollTop = Math.max(0, Math.min(maxScrollY(), scrollTop + y));
        requestRedraw();
    }

    /**
     * Starts a fling with the finger's velocity: the content moves the other way.
     */
    synchronized void fling(int velocityX, int velocityY) {
        scroller.fling(scrollLeft, scrollTop, -velocityX, -velocityY, 0, maxScrollX(), 0, maxScrollY());
        requestRedraw();
    }

    private int maxScrollX() {
        // The view's width in px divided by the density is the visible width in dp, and content
        // narrower than that gives 0, so it cannot scroll. Example: content 500 dp wide in a 600
        // px view at density 2, which is 300 dp, can scroll up to 200.
        return Math.max(0, contentWidth - Math.round(getWidth() / scale));
    }

    private int maxScrollY() {
        return Math.max(0, contentHeight - Math.round(getHeight() / scale));
    }

    /**
     * Draws one frame on the render thread. Returns true while a fling still moves the content, so
     * that the next frame follows at once.
     */
    boolean drawFrame(Canvas canvas) {
        boolean moving;
        int left, top;
        // The scroll pair is advanced and read under the lock, because scrollBy, fling and
        // setContentSize change it on the UI thread.
        synchronized (this) {
            moving = scroller.computeScrollOffset();
            if (moving) {
                scrollLeft = scroller.getCurrX();
                scrollTop = scroller.getCurrY();
            }
            left = scrollLeft;
            top = scrollTop;
        }

        canvas.drawColor(Color.WHITE);
        canvas.save();
        canvas.scale(scale, scale);
        // The scale comes first, so this translation and all of drawContent's coordinates are in
        // dp: at density 2, left = 50 shifts the content by 100 px.
        canvas.translate(-left, -top);
        drawContent(canvas);
        // Undoes the scale and translation taken after save, so the canvas is left as it was
        // received.
        canvas.restore();
        return moving;
    }
}
