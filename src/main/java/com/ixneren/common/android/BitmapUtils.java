package com.ixneren.common.android;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/** Utility for loading and drawing bitmaps. */
public final class BitmapUtils {
  public static final int ORANGE = Color.rgb(255, 142, 0);
  public static final Point INVALID_POINT = new Point(-1, -1);
  public static final int TRANSPARENT_GREEN = Color.argb(80, 0, 255, 0);

  /** Loads a bitmap at its natural resolution. */
  private static Bitmap decodeBitmap(Resources resources, int id, Bitmap.Config config) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = config;
    options.inScaled = false;
    Bitmap bmp = BitmapFactory.decodeResource(resources, id, options);
    bmp.setDensity(Bitmap.DENSITY_NONE);
    return bmp;
  }

  /**
   * Loads a bitmap and scales it to fit the given width. The bitmap will be
   * scaled proportionally, maintaining the correct aspect ratio.
   * 
   * @param id
   *          the resource id of the bitmap to be loaded.
   * @param width
   *          the desired width of the returned bitmap.
   * @return a scaled bitmap.
   */
  public static Bitmap scaleToWidth(Resources resources, int id, int width) {
    // Ensure width is never 0, or else creating the result bitmap fails.
    if (width <= 0) {
      width = 1;
    }

    Bitmap origBmp = decodeBitmap(resources, id, Bitmap.Config.ARGB_8888);

    // The scale factor. Example: 400x300 scaled to width 200 gives 0.5 and height 150. The height
    // is truncated toward zero and clamped to at least 1.
    final float scale = (float) width / origBmp.getWidth();
    int destHeight = ((int) (origBmp.getHeight() * scale));
    if (destHeight <= 0) {
      destHeight = 1;
    }
    Bitmap result = Bitmap.createBitmap(width, destHeight, Bitmap.Config.ARGB_8888);
    Matrix scaleMatrix = new Matrix();
    scaleMatrix.postScale(scale, scale);

    Paint paint = new Paint();
    // Filtering smooths the scaled pixels.
    paint.setFilterBitmap(true);

    Canvas canvas = new Canvas(result);

    canvas.drawBitmap(origBmp, scaleMatrix, paint);
    // The original is recycled, so only the returned bitmap remains usable.
    origBmp.recycle();
    return result;
  }

  /**
   * Loads a bitmap and scales it by the given factor.
   * 
   * @param id
   *          the resource id of the bitmap to be loaded.
   * @param factor
   *          the factor by which to scale the bitmap.
   * @return a scaled bitmap.
   */
  public static Bitmap scaleByFactor(Resources resources, int id, float factor) {
    Bitmap origBmp = decodeBitmap(resources, id, Bitmap.Config.ARGB_8888);

    // Example: 400x300 with factor 0.5 gives 200x150. Each side is clamped to at least 1.
    int destHeight = ((int) (origBmp.getHeight() * factor));
    if (destHeight <= 0) {
      destHeight = 1;
    }

    int destWidth = ((int) (origBmp.getWidth() * factor));
    if (destWidth <= 0) {
      destWidth = 1;
    }

    final Bitmap.Config config = Bitmap.Config.ARGB_8888;
    Bitmap result = Bitmap.createBitmap(destWidth, destHeight, config);
    Matrix scaleMatrix = new Matrix();
    scaleMatrix.postScale(factor, factor);

    Paint paint = new Paint();
    paint.setFilterBitmap(true);

    Canvas canvas = new Canvas(result);
    if (origBmp != null) {
      canvas.drawBitmap(origBmp, scaleMatrix, paint);
      origBmp.recycle();
    }
    return result;
  }

  /**
   * Takes an bitmap and returns a circular, cropped and resized version of it.
   * 
   * @param origBitmap
   *          the original bitmap.
   * @param diameterInPixels
   *          the desired width and height of the circular returned bitmap.
   * @return a circular, cropped and resized version of the bitmap.
   */
  public static Bitmap cropToCircle(Bitmap origBitmap, int diameterInPixels) {
    // 1 calculate how much we need to scale the original image
    // 2 scale (zoom) the image to bigger than the final image
    // 3 calculate where the image lies within the view port
    // 4 create a circle mask
    final int smallerDimension = Math.min(origBitmap.getWidth(), origBitmap.getHeight());
    // The output is a square with side diameterInPixels.
    int outWidth = diameterInPixels;
    int outHeight = outWidth;

    Bitmap outBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(outBitmap);

    // build canvas

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setFilterBitmap(true);
    paint.setColor(Color.WHITE);

    final float radius = 0.5f * diameterInPixels;
    // The opaque circle is drawn first and serves as the mask for the SRC_IN draw below.
    canvas.drawCircle(radius, radius, 0.5f * diameterInPixels, paint);

    // build bitmap matrix
    Matrix matrix = new Matrix();

    // translate to center
    matrix.postTranslate(-origBitmap.getWidth() / 2, -origBitmap.getHeight() / 2);

    // scale to fill the bitmap
    float scale = diameterInPixels / (float) smallerDimension;
    float maxZoom = 3f;
    scale = Math.min(maxZoom, scale);
    matrix.postScale(scale, scale);

    // translate into circle
    matrix.postTranslate(radius, radius);

    // SRC_IN keeps bitmap pixels only where the circle is already opaque, so this must come after
    // drawCircle.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(origBitmap, matrix, paint);

    return outBitmap;

  }

}
