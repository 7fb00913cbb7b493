/*
 * Decodes downloaded wallpaper bytes into a Bitmap of the width and height fixed at construction,
 * by giving BitmapHelper a ByteArrayBitmapDecoder over the raw data.
 */
package syritra.telvitor.com.syritra;

import android.graphics.Bitmap;

import ui.toolkit.core.util.helpers.BitmapHelper;

import com.telvitor.groupmodel.FileHub;

class BitmapDecodeCallback implements FileHub.DataDecoder<Bitmap> {
  final WallpaperService wallpaper;
  final int width;
  final int height;

  BitmapDecodeCallback(WallpaperService wallpaper, int width, int height) {
    this.wallpaper = wallpaper;
    this.width = width;
    this.height = height;
  }

  @Override
  public Bitmap decode(final byte[] data) {
    return BitmapHelper.decode(width, height, new ByteArrayBitmapDecoder(this, data));
  }
}
