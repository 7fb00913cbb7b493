/*
 * Lets the bitmap helper decode an image held in memory: the helper passes in its options, and
 * this decodes the whole byte array, from offset 0 to its length, with them.
 */
package syritra.telvitor.com.syritra;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ui.toolkit.core.util.helpers.BitmapHelper;

class ByteArrayBitmapDecoder implements BitmapHelper.Decoder {
    private final byte[] data;
    private final BitmapDecodeCallback owner;

    ByteArrayBitmapDecoder(BitmapDecodeCallback owner, byte[] data) {

        this.owner = owner;
        this.data = data;
    }

    @Override
    public Bitmap decode(BitmapFactory.Options options) {
        return BitmapFactory
                .decodeByteArray(data, 0, data.length, options);
    }
}
