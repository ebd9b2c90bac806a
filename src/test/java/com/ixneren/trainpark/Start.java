/*
 * Renders the freshly launched game window off screen and writes it out as a PNG. Native graphics
 * mode makes Robolectric draw real pixels into the bitmap.
 */
package com.ixneren.trainpark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start command: launches the game as the launcher does and saves its screen to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
  @Test
  public void start() throws Exception {
    TrainParkActivity activity = Robolectric.buildActivity(TrainParkActivity.class).setup().get();
    View screen = activity.getWindow().getDecorView();
    // Measuring and laying out by hand gives the window a fixed phone-sized frame, since it is
    // never attached to a real screen.
    screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    screen.layout(0, 0, 1080, 1920);
    Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(picture));
    // The target folder must already exist, or opening the stream throws.
    try (FileOutputStream out = new FileOutputStream("target/start.png")) {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Saved the game's screen to target/start.png");
  }
}
