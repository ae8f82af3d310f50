/*
 * Animation that turns a view 180 degrees about its vertical centre axis using a 3D camera.
 */
package com.misalin.teabuddy.ui.customViews;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class MyYAnimation extends Animation {
    Camera camera = new Camera();
    int centerX, centerY;

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2;
        centerY = height / 2;
        //设置默认时长
        setDuration(300);
        //设置默认不停顿
        setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void applyTransformation(float intertimea, Transformation transformation) {
        Matrix matrix = transformation.getMatrix();
        // save and restore keep each frame's rotation from accumulating. At time 0.5 the angle is
        // 90 degrees and the view is edge-on.
        camera.save();
        camera.rotateY(180 * intertimea);
        camera.getMatrix(matrix);
        // Shifting to the origin before the camera rotation and back afterwards makes the view
        // pivot about its centre.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        camera.restore();
    }
}
