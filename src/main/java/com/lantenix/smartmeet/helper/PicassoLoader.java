/*
 * Chains two Picasso requests into one ImageView: the thumbnail request loads first, and its
 * callback starts the full request. BlurTransformation shrinks the picture to at most 48 pixels
 * wide and runs a horizontal, then a vertical, 5-pixel box blur over it.
 */
package com.lantenix.smartmeet.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

/**
 * Progressive image loading: loadImage shows a quick blurred version first (e.g. the same request
 * with blur(context) as its transformation) and then replaces it with the full picture.
 */
public class PicassoLoader {

    /** Width the blurred preview is reduced to before blurring. */
    private static final int BLUR_WIDTH = 48;
    /**
     * Pixels on each side of the centre, so each box covers up to 5 pixels.
     */
    private static final int BLUR_RADIUS = 2;

    public static void loadImage(RequestCreator thumbnailRequest, final RequestCreator fullRequest, final ImageView imageView) {
        thumbnailRequest.into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                // noPlaceholder leaves the blurred preview showing until the full picture arrives;
                // on a thumbnail error the full request runs with its own placeholder instead.
                fullRequest.noPlaceholder().into(imageView);
            }

            @Override
            public void onError(Exception e) {
                fullRequest.into(imageView);
            }
        });
    }

    /** A Picasso transformation that gives a small, blurred copy of the picture. */
    public static Transformation blur(Context context) {
        return new BlurTransformation();
    }

    private static class BlurTransformation implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            // Keeps the aspect ratio: a 1000x500 source becomes 48 wide and round(500 * 0.048) =
            // 24 high. A source narrower than 48 keeps its width, and the height is never below 1.
            int width = Math.max(1, Math.min(BLUR_WIDTH, source.getWidth()));
            int height = Math.max(1, Math.round(source.getHeight() * (width / (float) source.getWidth())));
            Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
            int[] pixels = new int[width * height];
            small.getPixels(pixels, 0, width, 0, 0, width, height);
            // Two one-dimensional passes approximate a 5x5 box at much less cost per pixel.
            int[] horizontal = boxBlur(pixels, width, height, true);
            int[] both = boxBlur(horizontal, width, height, false);
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.setPixels(both, 0, width, 0, 0, width, height);
            if (small != source) {
                small.recycle();
            }
            // Picasso expects a transformation that returns a new bitmap to recycle the source.
            // small is recycled only when createScaledBitmap made a copy, since with an unchanged
            // size it may return source itself.
            source.recycle();
            return result;
        }

        private static int[] boxBlur(int[] in, int width, int height, boolean horizontal) {
            int[] out = new int[in.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int a = 0, r = 0, g = 0, b = 0, n = 0;
                    for (int k = -BLUR_RADIUS; k <= BLUR_RADIUS; k++) {
                        int sx = horizontal ? x + k : x;
                        int sy = horizontal ? y : y + k;
                        // Samples outside the image are skipped and n counts the rest, so edges
                        // average fewer pixels: x = 0 uses x = 0, 1, 2 and divides by 3. n is at
                        // least 1 because k = 0 is always inside.
                        if (sx < 0 || sy < 0 || sx >= width || sy >= height) {
                            continue;
                        }
                        int c = in[sy * width + sx];
                        // The unsigned shift keeps alpha in 0..255 even when the colour's top bit
                        // is set.
                        a += c >>> 24;
                        r += (c >> 16) & 0xFF;
                        g += (c >> 8) & 0xFF;
                        b += c & 0xFF;
                        n++;
                    }
                    out[y * width + x] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
                }
            }
            return out;
        }

        @Override
        public String key() {
            // Picasso caches transformed results by this key, so the key changes with the width
            // and radius.
            return "blur(" + BLUR_WIDTH + "," + BLUR_RADIUS + ")";
        }
    }
}
