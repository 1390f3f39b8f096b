/*
 * Draws a bitmap image clipped to a circle centred in the view and ringed by a thin grey outline
 * when a positive radius is set. Any other drawable, or a zero radius, draws as a plain ImageView.
 * onDraw paints a filled circle into an offscreen layer and draws the image through it with
 * SRC_IN, so only pixels inside the circle survive. It then merges the layer, after which
 * drawStroke adds the ring.
 */
package com.obvavel.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obvavel.unlock_lib.R;

public class RoundedImageView1 extends ImageView{
	 /**
	  * Circle radius in pixels, from the corner_radius attribute or setCornerRadius; 0 or less
	  * turns clipping off.
	  */
	 private float mCornerRadius;
	    
	    public RoundedImageView1(Context context){
	        super(context);
	        
	    }

	    public RoundedImageView1(Context context, AttributeSet attrs){
	        super(context, attrs);
	        
	        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
	        if (arr != null){
	            // getDimension converts the attribute to pixels; without it the radius stays 0.
	            mCornerRadius = arr.getDimension(R.styleable.RoundedImageView_corner_radius, 0f);
	            arr.recycle();
	        }
	    }
	    public void setCornerRadius(float mCornerRadius) {
	        this.mCornerRadius = mCornerRadius;
	    }
	    
	    /**
	     * Uses the drawable's own Paint, so the stroke style, width and colour stay on it; onDraw
	     * sets fill and black again before the next mask.
	     */
	    private void drawStroke(Canvas canvas) {
	        Drawable drawable = getDrawable();
	        if (drawable instanceof BitmapDrawable && mCornerRadius > 0f){
	           Paint paint = ((BitmapDrawable)drawable).getPaint();
	            Rect bounds = drawable.getBounds();
	            RectF rect = new RectF(bounds);
	           

	            paint.setStyle(Paint.Style.STROKE);
	            paint.setStrokeWidth(3f);
	            paint.setColor(getResources().getColor(R.color.unlocker_greytext));
	            // With radius 50 the mask reaches 45 while the 3 px ring spans 48.5 to 51.5,
	            // leaving a gap around the image.
	            canvas.drawCircle(getWidth()/2, getHeight()/2, mCornerRadius, paint);
	            
	        }
	    }

	    @Override
	    protected void onDraw(Canvas canvas) {
	        if (canvas == null)
	            return;

	        Drawable drawable = getDrawable();
	        if (drawable instanceof BitmapDrawable && mCornerRadius > 0f)
	        {
	            Paint paint = ((BitmapDrawable)drawable).getPaint();
	            Rect bounds = drawable.getBounds();
	            final RectF rect = new RectF(bounds);
	            // Maps the drawable bounds into view coordinates so the layer covers where the
	            // image is actually drawn.
	            Matrix matrix = getImageMatrix();
	            matrix.mapRect(rect);
	            // Offscreen layer over the image as the matrix scales it, so the SRC_IN mode below
	            // composites only against the mask and not against what is already on screen.
	            int saveCount = canvas.saveLayer(rect, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
	            

	            paint.setAntiAlias(true);
	            canvas.drawARGB(0, 0, 0, 0);
	            paint.setColor(Color.BLACK);
	            paint.setStyle(Paint.Style.FILL);
	            // circular mask, slightly inside the stroke
	            canvas.drawCircle(getWidth()/2, getHeight()/2, mCornerRadius-5, paint);

	            // The paint belongs to the drawable, so its old mode is put back after drawing;
	            // otherwise later frames would draw with SRC_IN too.
	            Xfermode oldMode = paint.getXfermode();
	            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

	            super.onDraw(canvas);
	            paint.setXfermode(oldMode);
	            canvas.restoreToCount(saveCount);
	            
	            // Drawn after the layer is merged, so the ring is not masked away.
	            drawStroke(canvas);

	        }
	        else
	            super.onDraw(canvas);
	    }

}
