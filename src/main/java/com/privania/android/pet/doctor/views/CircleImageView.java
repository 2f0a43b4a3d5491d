/*
 * Draws the current image as a centre-cropped circle instead of the normal ImageView drawing.
 * Every image setter and init end in initBitmap. initBitmap takes a bitmap from the drawable,
 * wraps it in a clamped BitmapShader on bitmapPaint and has updateShaderMatrix fit it to the
 * padded content box. onSizeChanged refits the shader whenever the view is resized, and onDraw
 * fills a circle with that paint.
 */
package com.privania.android.pet.doctor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：图片按 centerCrop 缩放后裁成圆形显示
 */
public class CircleImageView extends ImageView {

    /**
     * Holds the BitmapShader, or a null shader when there is no image; updateShaderMatrix checks
     * this before touching the shader.
     */
    private Paint bitmapPaint;
    private Matrix shaderMatrix;
    /**
     * Last bitmap taken from the drawable; while it is null, onDraw falls back to the plain
     * ImageView drawing.
     */
    private Bitmap bitmap;

    // The super constructor may set an XML src before the fields exist.
    private boolean ready;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shaderMatrix = new Matrix();
        // ready is set before initBitmap, so this call picks up any image the super constructor
        // already set from XML.
        ready = true;
        initBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        initBitmap();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        initBitmap();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        initBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        initBitmap();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The matrix depends on the view size. Before the first layout, getWidth() is 0 and
        // initBitmap computes a useless scale; this call replaces it.
        updateShaderMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: a 100x80 view with 10 px padding all round has an 80x60 content box, so the
        // radius is 30, centred at (50, 40).
        float radius = Math.min(width, height) / 2f;
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, bitmapPaint);
    }

    private void initBitmap() {
        if (!ready) {
            return;
        }
        // The shader is rebuilt on every image change, so the previous bitmap's shader is dropped.
        bitmap = getBitmapFromDrawable(getDrawable());
        if (bitmap == null) {
            bitmapPaint.setShader(null);
        } else {
            bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            updateShaderMatrix();
        }
        // Forces a redraw with the new shader, or with the plain fallback when there is no bitmap.
        invalidate();
    }

    /**
     * centerCrop：按较大的缩放比例填满控件，居中
     */
    private void updateShaderMatrix() {
        if (bitmap == null || bitmapPaint.getShader() == null) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: an 80x60 box and a 160x80 bitmap give scales 0.5 and 0.75. The larger, 0.75,
        // makes the bitmap 120x60, so dx is -20 plus paddingLeft and dy is just paddingTop.
        float scale = Math.max(width / bitmap.getWidth(), height / bitmap.getHeight());
        float dx = (width - bitmap.getWidth() * scale) / 2f + getPaddingLeft();
        float dy = (height - bitmap.getHeight() * scale) / 2f + getPaddingTop();
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(dx, dy);
        bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
    }

    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is used directly, with no copy.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // 纯色等没有固有大小的图片画成 2x2
        if (width <= 0 || height <= 0) {
            width = 2;
            height = 2;
        }
        // Any other drawable is painted once into this new bitmap. Later changes to that drawable
        // show only after an image setter runs again.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return result;
    }
}
