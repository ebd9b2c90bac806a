/*
 * Holds one sprite's timing plus start and end values for position, scale, opacity, rotation and
 * Y-axis rotation, which SpriteRenderer interpolates on each frame. The constructor puts the pivot
 * at the bitmap's centre and sets scale and opacity to 1. Translation and both rotations stay at 0
 * until a setter or package code changes them.
 */
package com.ixneren.common.android;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Container for a sprite.
 */
public final class AnimatedBitmap {
    long startTime;
    long endTime;
    int duration;
    float fromX;
    float fromY;
    float toX;
    float toY;
    float pivotX;
    float pivotY;
    float scaleXFrom;
    float scaleXTo;
    float scaleYFrom;
    float scaleYTo;
    float alphaFrom;
    float alphaTo;
    float rotationFrom;
    float rotationTo;
    float rotateYFrom;
    float rotateYTo;
    Bitmap bitmap;
    
    public AnimatedBitmap(Bitmap bitmap, long startTime, int duration) {
        this.bitmap = bitmap;
        this.startTime = startTime;
        this.duration = duration;
        // For example, startTime 1000 and duration 500 give endTime 1500, and SpriteRenderer drops
        // the sprite once the draw time reaches that value.
        this.endTime = startTime + duration;
        // The bitmap must be non-null here, because its size is read to centre the pivot.
        pivotX = bitmap.getWidth() * 0.5f;
        pivotY = bitmap.getHeight() * 0.5f;
        this.scaleXFrom = 1.0f;
        this.scaleXTo = 1.0f;
        this.scaleYFrom = 1.0f;
        this.scaleYTo = 1.0f;
        this.alphaFrom = 1.0f;
        this.alphaTo = 1.0f;
    }
    
    public void setTranslation(float fromX, float fromY, float toX, float toY) {
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX; 
        this.toY = toY;
    }
    
    public void setScale(float fromScale, float toScale) {
        this.scaleXFrom = fromScale; 
        this.scaleXTo = toScale;
        this.scaleYFrom = this.scaleXFrom; 
        this.scaleYTo = this.scaleXTo;
    }
    
    public void fadeOut() {
        // Opacity starts at 0.8 rather than full.
        alphaFrom = 0.8f;
        alphaTo = 0f;
    }
    
    public void setRotation(float degreesBefore, float degreesAfter) {
        rotationFrom = degreesBefore;
        rotationTo = degreesAfter;        
    }
    
    static float lerp(float a, float b, float alpha) {
        // Linear interpolation, for example lerp(10, 30, 0.25) = 10 + 0.25 * 20 = 15.
        return a + (alpha * (b - a));
    }

    /**
     * These scratch objects are shared by every sprite and reset or overwritten per sprite in
     * SpriteRenderer.draw, so drawing must stay on one thread.
     */
    static Matrix tempMatrix = new Matrix();
    static Paint paint = new Paint();
    static Camera camera = new Camera();
    static Matrix cameraMatrix = new Matrix();
}
