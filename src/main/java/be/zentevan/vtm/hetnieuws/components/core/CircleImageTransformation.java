/*
 * A Picasso transformation that crops the bitmap to its centered square and draws that square as a
 * circle on a new bitmap. The source is then recycled and the new bitmap returned. A constant
 * cache key makes every instance count as the same transformation.
 */
package be.zentevan.vtm.hetnieuws.components.core;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleImageTransformation implements Transformation {

    private static final String KEY = "circleImageTransformation";

    @Override
    public Bitmap transform(Bitmap source) {
        // Centers the crop on the source. For a 200x100 source, size is 100, x is 50 and y is 0,
        // so source columns 50 to 149 fill the output.
        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        // Shift the shader so the centered square of the source is drawn
        Shader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-x, -y);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        Bitmap output = Bitmap.createBitmap(size, size, source.getConfig());
        Canvas canvas = new Canvas(output);
        float r = size;
        // An oval inside a square of edge size is a circle, and the clamped shader fills it with
        // the shifted source.
        canvas.drawOval(new RectF(0, 0, r, r), paint);
        // The source is recycled because a new bitmap is returned in its place. The caller must
        // not use the source after this call.
        source.recycle();

        return output;
    }

    @Override
    public String key() {
        // Picasso uses this key to tell transformed cache entries apart. Because it is constant,
        // all CircleImageTransformation instances share it.
        return KEY;
    }
}
