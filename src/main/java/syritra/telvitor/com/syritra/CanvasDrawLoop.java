/*
 * Render-thread loop that keeps polling while the listener's running flag is set, and draws frames
 * only when the view has a redraw pending.
 */
package syritra.telvitor.com.syritra;

import android.graphics.Canvas;

class CanvasDrawLoop implements Runnable {
    @Override
    public void run() {
        while (task.running.get()) {
            if (!task.view.redrawPending.get()) continue;
            // The flag is cleared before drawing, so a redraw requested while a frame is being
            // drawn sets it again and is picked up on the next pass.
            task.view.redrawPending.set(false);


            boolean doRun = true;
            // Drawing continues while drawFrame returns true. A null canvas ends this burst and
            // the thread goes back to polling.
            while (doRun)
            {
                Canvas canvas = task.view.lockCanvas();
                if (canvas == null) {
                    doRun = false;
                    continue;
                }

                doRun = task.view.drawFrame(canvas);
                task.view.unlockCanvasAndPost(canvas);
            }
        }
    }

    CanvasDrawLoop(TextureRenderListener parent) {
        this.task = parent;
    }

    final TextureRenderListener task;
}
