/*
 * Draws AnimatedBitmap sprites at a given time, interpolating each one's position, scale, opacity
 * and rotation linearly between its start and end values. Each draw call first drops sprites whose
 * end time has passed, then skips those not yet started, then builds one transform per sprite in
 * AnimatedBitmap's shared static objects. For that reason draw must not run on two threads at
 * once.
 */
package com.ixneren.common.android;

import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * Renderer for sprites.
 */
public final class SpriteRenderer {
    
    public ArrayList<AnimatedBitmap> sprites = new ArrayList<AnimatedBitmap>();
    
    public final void add(AnimatedBitmap sprite) {
        sprites.add(sprite);
    }
    
    public final void draw(Canvas canvas, long timeMillis) {
        
        // Remove dead sprites first.
        for (int i = sprites.size() - 1; i >= 0; i--) {
            AnimatedBitmap sprite = sprites.get(i);
            // A sprite is removed once the time equals endTime, so drawn frames always have ratio
            // below 1. A zero-duration sprite is removed before it is ever drawn, so the division
            // below never sees zero.
            boolean isAlive = (timeMillis < sprite.endTime);
            if (!isAlive) {
                sprites.remove(i);
            }
        }
        
        for (int i = 0; i < sprites.size(); i++) {
            AnimatedBitmap sprite = sprites.get(i);
            if (timeMillis < sprite.startTime) {
                continue;
            }
            long deltaTime = timeMillis - sprite.startTime;
            // Example: startTime 1000, duration 500 and time 1250 give ratio 0.5, so a sprite
            // moving from x 0 to 100 is drawn at 50.
            float ratio = deltaTime / (float) sprite.duration;
            float alpha = Math.min(1.0f, Math.max(0.0f, ratio));
            
            float x = AnimatedBitmap.lerp(sprite.fromX, sprite.toX, alpha);
            float y = AnimatedBitmap.lerp(sprite.fromY, sprite.toY, alpha);
            float scaleX = AnimatedBitmap.lerp(sprite.scaleXFrom, sprite.scaleXTo, alpha);
            float scaleY = AnimatedBitmap.lerp(sprite.scaleYFrom, sprite.scaleYTo, alpha);
            float opacity = AnimatedBitmap.lerp(sprite.alphaFrom, sprite.alphaTo, alpha);
            float rotation = AnimatedBitmap.lerp(sprite.rotationFrom, sprite.rotationTo, alpha);
            
            AnimatedBitmap.tempMatrix.reset();
            // The pivot is moved to the origin, rotated, scaled, optionally turned about Y, and
            // then moved to (x, y), so (x, y) is where the pivot lands on screen.
            AnimatedBitmap.tempMatrix.postTranslate(-sprite.pivotX, -sprite.pivotY);
            AnimatedBitmap.tempMatrix.postRotate(rotation);
            AnimatedBitmap.tempMatrix.postScale(scaleX, scaleY);

            // The camera projection is applied only when a Y rotation is set.
            if (sprite.rotateYFrom != 0 || sprite.rotateYTo != 0) {
                float rotateY = AnimatedBitmap.lerp(sprite.rotateYFrom, sprite.rotateYTo, alpha);
                
                // Save and restore leave the shared camera unrotated for the next sprite.
                AnimatedBitmap.camera.save();
                AnimatedBitmap.camera.rotateY(rotateY);
                AnimatedBitmap.camera.getMatrix(AnimatedBitmap.cameraMatrix);
                AnimatedBitmap.camera.restore();
                
                AnimatedBitmap.tempMatrix.postConcat(AnimatedBitmap.cameraMatrix);
            }
            
            AnimatedBitmap.tempMatrix.postTranslate(x, y);            
            // Opacity maps to 0–255, for example 0.8 gives 204.
            AnimatedBitmap.paint.setAlpha((int) (255 * opacity));
            if (sprite.bitmap != null) {
                canvas.drawBitmap(sprite.bitmap, AnimatedBitmap.tempMatrix, AnimatedBitmap.paint);
            }
            
        }
    }
}
