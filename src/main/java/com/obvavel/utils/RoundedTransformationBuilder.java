/*
 * Collects a border colour, a border width in dp and a circle flag; build then captures them into
 * a Picasso Transformation. The transform draws into a new ARGB_8888 bitmap, either the centred
 * square of the source clipped to a circle or the whole source unchanged. It strokes a border
 * inside the edge when the width is above zero, then recycles the source. The key includes all
 * three values, so Picasso caches differently configured results apart.
 */
package com.obvavel.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.TypedValue;

import com.squareup.picasso.Transformation;

/**
 * Builds a Picasso Transformation that cuts the picture to a centred circle (when circle is set)
 * and rings it with a border of the given colour and width. Without circle the picture keeps its
 * square corners and only gets the border.
 */
public class RoundedTransformationBuilder {
	private int borderColor;
	private float borderWidth;
	private boolean circle;

	public RoundedTransformationBuilder borderColor(int color) {
		borderColor = color;
		return this;
	}

	public RoundedTransformationBuilder borderWidthDp(float width) {
		// Converted with the system display metrics, so a width of 2 at density 3 is stored as 6
		// px.
		borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
				Resources.getSystem().getDisplayMetrics());
		return this;
	}

	public RoundedTransformationBuilder circle(boolean circle) {
		this.circle = circle;
		return this;
	}

	public Transformation build() {
		// Copied into finals so that later builder calls do not change a transformation already
		// built.
		final int color = borderColor;
		final float width = borderWidth;
		final boolean round = circle;
		return new Transformation() {

			@Override
			public Bitmap transform(Bitmap source) {
				// The shorter side sets the square, so a 300x200 source gives a 200x200 output.
				// Without the circle flag, size stays 0 and is not used.
				int size = round ? Math.min(source.getWidth(), source.getHeight()) : 0;
				int w = round ? size : source.getWidth();
				int h = round ? size : source.getHeight();
				Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(out);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
				border.setStyle(Paint.Style.STROKE);
				border.setColor(color);
				border.setStrokeWidth(width);
				if (round) {
					// The shader is shifted so the middle square of the source fills the circle.
					BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
					Matrix m = new Matrix();
					// For a 300x200 source the shift is (-50, 0), so source columns 50 to 249 fill
					// the circle.
					m.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
					shader.setLocalMatrix(m);
					paint.setShader(shader);
					float r = size / 2f;
					canvas.drawCircle(r, r, r, paint);
					if (width > 0) {
						// A stroke is centred on its path, so the radius is pulled in by half the
						// width to keep the whole border inside the bitmap; the rectangle below is
						// inset the same way.
						canvas.drawCircle(r, r, r - width / 2, border);
					}
				} else {
					canvas.drawBitmap(source, 0, 0, paint);
					if (width > 0) {
						canvas.drawRect(width / 2, width / 2, w - width / 2, h - width / 2, border);
					}
				}
				// Picasso expects transform to recycle the source when it returns a new bitmap, so
				// the source must not be touched after this.
				source.recycle();
				return out;
			}

			@Override
			public String key() {
				return "rounded(c=" + color + ", w=" + width + ", circle=" + round + ")";
			}
		};
	}
}
