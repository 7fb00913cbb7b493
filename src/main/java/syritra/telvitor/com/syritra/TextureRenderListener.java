/*
 * Starts a CanvasDrawLoop thread when the TextureView's surface becomes available and stops it
 * when the surface is destroyed. The loop is given this listener, whose running flag is set false
 * on destroy to ask it to stop. onSurfaceTextureDestroyed then blocks until the thread exits
 * before returning true, so the texture is released only after the thread has ended.
 */
package syritra.telvitor.com.syritra;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import java.util.concurrent.atomic.AtomicBoolean;

class TextureRenderListener implements TextureView.SurfaceTextureListener {

    final RenderView view;
    private Thread renderThread;

    AtomicBoolean running;

    TextureRenderListener(RenderView view) {
        this.view = view;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A fresh flag is made each time the surface appears, so a new thread never starts with
        // the stopped flag of an earlier one.
        running = new AtomicBoolean(true);
        renderThread = new Thread(new CanvasDrawLoop(this));
        renderThread.start();
    }
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) { }
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        running.set(false);

        // Wait until the render thread has stopped.
        boolean retry = true;
        while (retry) {
            try {
                renderThread.join();
                retry = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) { }
}
