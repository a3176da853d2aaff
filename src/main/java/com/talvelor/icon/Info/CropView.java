/*
 * Shows a bitmap under a square crop frame, lets the user pan, pinch-zoom and double-tap-zoom it,
 * and cuts the framed part out as a new, optionally rounded bitmap. loadBitmap decodes and orients
 * a file, then refreshLayout leads to fitImage, which builds imageMatrix, imageRect and the square
 * clipRect and calls updateClipPath to rebuild the shade and border paths. onSizeChanged creates
 * the paints that onDraw uses, refits the image and sets ready, which getCroppedBitmap requires.
 * Gesture callbacks, applyScale and the animators all mutate the shared imageMatrix and then
 * recompute imageRect from it, so imageRect always holds the image bounds in view coordinates.
 */
package com.talvelor.icon.Info;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import b.t.ImageUtils;

import com.talvelor.icon.R;

import java.io.IOException;

public class CropView extends View {
    /**
     * Fills the crop output before the rounded mask is applied, so it shows in the cut-off
     * corners; it can be overridden by the cropBackgroundColor attribute.
     */
    public int backgroundColor = getResources().getColor(R.color.colorTransparent);
    public float centerX;
    public float centerY;
    /**
     * A negative radius, like this default, is replaced in updateClipPath by half the clip width,
     * which turns the frame into a circle.
     */
    public float cornerRadius = -1F;

    /**
     * readAttributes clamps this value into the range 1 to maxScale.
     */
    public float doubleTapScale = 1.8f;
    public float lastTapX;
    public float lastTapY;
    public float maxScale = 3.0f;
    public float minScale = 1.0f;
    public float offsetX;
    public float offsetY;
    public Paint strokePaint;
    public Paint borderPaint;
    public Paint shadePaint;
    public Paint outlinePaint;

    /**
     * 设置圆角效果
     */
    public CropView setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        // Posted instead of run directly so the paths are rebuilt on a later pass of the UI
        // thread, after which the view is redrawn with the new radius.
        post(new Runnable() {
            @Override
            public void run() {
                updateClipFromView(CropView.this);
                invalidate();
            }
        });
        return this;
    }

    public ValueAnimator animator;
    public Path clipPath;
    public RectF touchRect;
    public RectF clipRect;
    public Path innerClipPath;
    public Path outerClipPath;
    public Path touchPath;
    public int overlayColor;
    public int borderColor;

    public Matrix imageMatrix;
    public Bitmap bitmap;
    public boolean isPanning;
    public boolean isZooming;

    public RectF imageRect;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;

    public boolean ready;
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Decodes the file at a reduced size, applies its EXIF rotation and rescales it so the result
     * is expectWith pixels wide. Example: a 2500-pixel-wide unrotated image with expectWith 1000
     * gets inSampleSize floor(2.5) = 2, decodes about 1250 wide, and displayScale 1000/1250 = 0.8
     * brings it to 1000.
     */
    public CropView loadBitmap(String path, int expectWith) {
        // 读取图片宽度和高度，但不读入内存，获取图片角度
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call fills only outWidth and outHeight, without
        // decoding any pixels.
        BitmapFactory.decodeFile(path,options);
        int bitmapDegree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // 获取图片旋转角度
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmapDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmapDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmapDegree = 270;
                    break;
                default:
                    bitmapDegree = 0;
                    break;
            }
        } catch (IOException e) {
            // When the EXIF data cannot be read, bitmapDegree stays 0 and the image is used
            // unrotated.
            e.printStackTrace();
        }
        // 是否旋转图片
        boolean isRotate = ImageUtils.isQuarterTurn(bitmapDegree);
        // 获取图片原始宽度
        int original_width = isRotate ? options.outHeight : options.outWidth;
        int inSampleSize = 1;
        // 图片是否比期望宽度大
        if (original_width > expectWith) {
            // Sampling happens only for images wider than expectWith; the floor keeps the decoded
            // width at or above expectWith, and the exact fit is left to displayScale.
            inSampleSize = (int) Math.floor((float) original_width / expectWith);
        }
        options.inSampleSize = inSampleSize;
        // 读入图片
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, options);

        // 获取图片宽高
        int realWidth = bitmap.getWidth();
        int realHeight = bitmap.getHeight();
        if (ImageUtils.isQuarterTurn(bitmapDegree)) {
            realHeight = bitmap.getWidth();
            realWidth = bitmap.getHeight();
        }
        // 求出图片的缩放倍数
        float displayScale = expectWith * 1f / realWidth ;
        Matrix matrix = new Matrix();
        matrix.postRotate(bitmapDegree);
        matrix.postScale(displayScale , displayScale );
        // The rotated, scaled copy replaces the decoded bitmap, and refreshLayout then refits the
        // view to it.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        refreshLayout();
        return this;
    }


    /**
     * Every constructor sets up the gesture detectors and then reads attributes; with a null
     * attribute set, only the default colors are applied.
     */
    public CropView(Context context) {
        super(context);
        initGestures();
        readAttributes(null);
    }

    public CropView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initGestures();
        readAttributes(attributeSet);
    }

    public CropView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initGestures();
        readAttributes(attributeSet);
    }

    /**
     * 更新裁剪框路径
     */

    public static void updateClipFromView(CropView view) {
        view.updateClipPath();
    }

    /**
     * 设置布局
     */
    public static void layoutView(CropView view) {
        view.fitImage();
    }

    /**
     * 当前缩放比例
     */
    public static float scaleOf(CropView view) {
        return view.getCurrentScale();
    }

    /**
     * 图片缩放
     *
     * @param scale 缩放比例
     * @param x     缩放中心 x
     * @param y     缩放中心 y
     */
    public static void applyScale(CropView view, float scale, float x, float y) {

        // Only enlarging is capped here, so the total scale never exceeds maxScale. Example: at a
        // current scale of 2.5, a factor of 1.5 would give 3.75, so it becomes 3.0 / 2.5 = 1.2.
        // The lower limit is applied by the callers.
        if (scale > 1f && view.getCurrentScale() * scale > view.maxScale) {
            scale = view.maxScale / view.getCurrentScale();
        }
        view.imageMatrix.postScale(scale, scale, x, y);
        // The bitmap bounds are mapped through the updated matrix so that imageRect matches what
        // is drawn.
        view.imageRect = new RectF(0, 0, view.bitmap.getWidth(), view.bitmap.getHeight());
        view.imageMatrix.mapRect(view.imageRect);
        // After shrinking, any edge of the image that has moved inside the crop frame is shifted
        // back onto the frame edge, so the frame never shows empty space beside the image.
        if (scale < 1f) {
            if ((view.imageRect.left - view.clipRect.left) > 0) {
                view.imageMatrix.postTranslate((-(view.imageRect.left - view.clipRect.left)), 0);
            }

            if ((view.imageRect.top - view.clipRect.top) > 0) {
                view.imageMatrix.postTranslate(0, (-(view.imageRect.top - view.clipRect.top)));
            }

            if ((view.clipRect.right - view.imageRect.right) > 0) {
                view.imageMatrix.postTranslate((view.clipRect.right - view.imageRect.right), 0);
            }

            if ((view.clipRect.bottom - view.imageRect.bottom) > 0) {
                view.imageMatrix.postTranslate(0, (view.clipRect.bottom - view.imageRect.bottom));
            }
            view.imageRect = new RectF(0, 0, view.bitmap.getWidth(), view.bitmap.getHeight());
            view.imageMatrix.mapRect(view.imageRect);

        }
    }

    /**
     * 当前的缩放比例
     */
    private float getCurrentScale() {
        float[] values = new float[9];
        this.imageMatrix.getValues(values);
        // MSCALE_X is taken as the zoom level because the matrix holds only scales and
        // translations; abs keeps a mirrored axis from giving a negative level.
        return Math.abs(values[Matrix.MSCALE_X]);
    }

    private float getPathInterval() {
        return dpToPx(getContext(), 0.5f);
    }

    private int getScreenWidth() {
        return getContext().getResources().getDisplayMetrics().widthPixels;
    }

    private int getTouchAreaWidth() {
        return dpToPx(getContext(), 10f);
    }

    public final int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: at density 3, 0.5dp gives 1.5 + 0.5 = 2.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 裁剪后的最终图片
     */
    public Bitmap getCroppedBitmap() {
        // Returns null until onSizeChanged has set ready, because the matrix and clip rectangle
        // are built only then.
        if (!this.ready) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Matrix matrix = new Matrix();
        // The inverse matrix maps the on-screen clip square back into bitmap pixels. Example: a
        // 400-pixel frame at zoom 2 covers 200 bitmap pixels, which are then drawn stretched to
        // 400.
        this.imageMatrix.invert(matrix);
        RectF rectF = new RectF();
        rectF.set(this.clipRect);
        matrix.mapRect(rectF);
        Bitmap temp = Bitmap.createBitmap(this.bitmap, (int) rectF.left, (int) rectF.top, (int) (rectF.right - rectF.left),
                (int) (rectF.bottom - rectF.top));
        // Both sides use the clip width because makeSquare always produces a square frame.
        Bitmap targetBitmap = Bitmap.createBitmap((int) rectWidth(this.clipRect),
                (int) rectWidth(this.clipRect), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        canvas.drawColor(this.backgroundColor);
        // The background is painted before this layer opens, so the layer starts out transparent
        // and only the masked image lands in it.
        int checkPoint = canvas.saveLayer(null, null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, rectWidth(this.clipRect), rectWidth(this.clipRect)), cornerRadius, cornerRadius, Path.Direction.CW);
        path.moveTo(0, 0);
        path.moveTo(rectWidth(this.clipRect), rectWidth(this.clipRect));
        // The rounded path is painted first as an opaque mask; with SRC_IN, the bitmap is then
        // kept only where that mask has pixels.
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(temp, new Rect(0, 0, temp.getWidth(), temp.getHeight()), new RectF(0, 0, rectWidth(this.clipRect),
                rectWidth(this.clipRect)), paint);
        paint.setXfermode(null);
        // Restoring merges the masked image onto the background, so the background color shows in
        // the rounded-off corners.
        canvas.restoreToCount(checkPoint);
        float[] imageData = new float[9];
        this.imageMatrix.getValues(imageData);
        // A negative scale on an axis means the displayed image is mirrored, so the output is
        // mirrored on the same axes to match.
        if (imageData[Matrix.MSCALE_X] < 0 && imageData[Matrix.MSCALE_Y] < 0) {
            targetBitmap = flipBitmap(targetBitmap, -1, -1);
        } else if (imageData[Matrix.MSCALE_X] < 0) {
            targetBitmap = flipBitmap(targetBitmap, -1, 1);
        } else if (imageData[Matrix.MSCALE_Y] < 0) {
            targetBitmap = flipBitmap(targetBitmap, 1, -1);
        }
        temp.recycle();
        return targetBitmap;
    }

    public final Bitmap flipBitmap(Bitmap source, int x, int y) {
        Matrix matrix = new Matrix();
        // The width is used as the pivot for both axes; the crop output is square, so both values
        // point to its centre.
        matrix.postScale(x, y, source.getWidth() / 2, source.getWidth() / 2);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public final RectF expandRect(RectF r) {
        RectF rectF = new RectF();
        rectF.set(r);
        // Grows the rectangle by 10dp on every side; updateClipPath uses the result as touchRect
        // and to build touchPath.
        rectF.left = rectF.left - getTouchAreaWidth();
        rectF.top = rectF.top - getTouchAreaWidth();
        rectF.right = rectF.right + getTouchAreaWidth();
        rectF.bottom = rectF.bottom + getTouchAreaWidth();
        return rectF;
    }

    public final float rectWidth(RectF r) {
        return Math.abs(r.right - r.left);
    }

    public final void readAttributes(AttributeSet attributeSet) {
        // Defaults are set before the null check, so a view created in code without attributes
        // still gets its shade and border colors.
        this.overlayColor = Color.parseColor("#60000000");
        this.borderColor = ContextCompat.getColor(getContext(), R.color.colorWhite);
        if (attributeSet == null) {
            return;
        }
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.CropView);
        this.overlayColor = typedArray.getColor(R.styleable.CropView_cropShadeColor, Color.parseColor("#60000000"));
        this.backgroundColor = typedArray.getColor(R.styleable.CropView_cropBackgroundColor, getResources().getColor(R.color.colorTransparent));
        this.borderColor = typedArray.getColor(R.styleable.CropView_cropBorderColor, ContextCompat.getColor(getContext(), R.color.colorWhite));
        this.cornerRadius = typedArray.getDimension(R.styleable.CropView_cropCornerRadius, -1);
        this.maxScale = typedArray.getFloat(R.styleable.CropView_cropMaxScale, 3.0f);
        this.doubleTapScale = typedArray.getFloat(R.styleable.CropView_cropDoubleTapScale, 1.8f);
        // maxScale is raised to at least 1 and doubleTapScale is kept between 1 and maxScale.
        // Example: a maxScale of 0.5 becomes 1, and a doubleTapScale of 1.8 is then clamped to 1.
        if (this.maxScale < 1) {
            this.maxScale = 1.0f;
        }
        if (this.doubleTapScale < 1) {
            this.doubleTapScale = 1;
        }
        if (this.doubleTapScale > this.maxScale) {
            this.doubleTapScale = this.maxScale;
        }
        typedArray.recycle();
    }

    public final RectF makeSquare(RectF rectF) {
        // The side is the shorter side of the rectangle, but the square is centered on the view
        // center, not on the rectangle's own center. Example: an image shown at 1000x600 gives a
        // 600x600 frame.
        float minDimension = rectF.right - rectF.left;
        if (rectF.bottom - rectF.top < minDimension) {
            minDimension = rectF.bottom - rectF.top;
        }
        float left = this.centerX - (minDimension / 2);
        float top = this.centerY - (minDimension / 2);
        return new RectF(left, top, minDimension + left, minDimension + top);
    }

    public final void fitImage() {
        // Resets the image to its fitted position, discarding any zoom or pan, and rebuilds every
        // path. It is called on size changes and by refreshLayout.
        this.centerX = (float) (getWidth() / 2);
        this.centerY = (float) (getHeight() / 2);
        this.innerClipPath = new Path();
        this.clipPath = new Path();
        this.outerClipPath = new Path();
        this.touchPath = new Path();
        // Paths and an empty image rect are created before this return, so they exist even without
        // a bitmap, and touches then miss the image.
        this.imageRect = new RectF();
        if (this.bitmap == null) {
            return;
        }
        // When the bitmap reaches or exceeds the view in either dimension, it is scaled to fit
        // inside the view, along the side whose aspect ratio is the limiting one. Example: in a
        // 1000x800 view, a 2000x1000 bitmap (ratio 2 > 1.25) gets minScale 0.5 and offsetY (800 -
        // 500) / 2 = 150.
        if (this.bitmap.getHeight() >= getHeight() || this.bitmap.getWidth() >= getWidth()) {
            if (!((1.0f * ((float) this.bitmap.getWidth())) / ((float) this.bitmap.getHeight()) > (1.0f * ((float) getWidth())) / ((float) getHeight()))) {
                this.minScale = (1.0f * ((float) getHeight())) / ((float) this.bitmap.getHeight());
                this.offsetX = (((float) getWidth()) - (((float) this.bitmap.getWidth()) * this.minScale)) / 2.0f;
                this.offsetY = 0.0f;
            } else {
                this.minScale = (1.0f * ((float) getWidth())) / ((float) this.bitmap.getWidth());
                this.offsetX = 0.0f;
                this.offsetY = (((float) getHeight()) - (((float) this.bitmap.getHeight()) * this.minScale)) / 2.0f;
            }
        } else {
            // A bitmap smaller than the view is centered at its own size; integer division can
            // leave the offset half a pixel off center.
            this.minScale = 1.0f;
            this.offsetX = (float) ((getWidth() - this.bitmap.getWidth()) / 2);
            this.offsetY = (float) ((getHeight() - this.bitmap.getHeight()) / 2);
        }
        this.imageRect = new RectF(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
        this.imageMatrix = new Matrix();
        // minScale also becomes the floor for pinch zoom and the target that double-tap zooms back
        // to.
        this.imageMatrix.postScale(this.minScale, this.minScale);
        this.imageMatrix.postTranslate(this.offsetX, this.offsetY);
        this.imageMatrix.mapRect(this.imageRect);
        this.clipRect = makeSquare(this.imageRect);
        updateClipPath();
    }

    public final void initGestures() {

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (isZooming) {
                    // 拖动缩放裁剪框
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        distanceY = distanceX;
                    }
                    // The factor grows the clip height by twice the drag distance. Example: with a
                    // 400-pixel frame and distanceY of -20, the factor is (40 + 400) / 400 = 1.1.
                    // The frame is then rebuilt as the square of the scaled image.
                    float scale = (2 * -distanceY + (clipRect.bottom - clipRect.top)) / (clipRect.bottom - clipRect.top);
                    imageMatrix.postScale(scale, scale,
                            centerX, centerY);
                    imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    imageMatrix.mapRect(imageRect);
                    clipRect = new RectF();
                    clipRect.set(makeSquare(imageRect));
                    touchRect = expandRect(clipRect);
                    updateClipPath();
                    invalidate();
                }
                if (isPanning && !isZooming) {
                    // 拖动图片，不超出裁剪框边界

                    if (distanceX < 0) {
                        float space = clipRect.left - imageRect.left;
                        if (space < Math.abs(distanceX)) {
                            distanceX = -space;
                        }
                    }

                    if (distanceX > 0) {
                        float space = imageRect.right - clipRect.right;
                        if (space < Math.abs(distanceX)) {
                            distanceX = space;
                        }
                    }

                    if (distanceY < 0) {
                        float space = clipRect.top - imageRect.top;
                        if (space < Math.abs(distanceY)) {
                            distanceY = -space;
                        }
                    }

                    if (distanceY > 0) {
                        float space = imageRect.bottom - clipRect.bottom;
                        if (space < Math.abs(distanceY)) {
                            distanceY = space;
                        }
                    }

                    imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

                    // Translating by the negated distance makes the image follow the finger;
                    // imageRect is recomputed from the bitmap bounds afterwards.
                    imageMatrix.postTranslate(-distanceX, -distanceY);

                    imageMatrix.mapRect(imageRect);

                    invalidate();
                }
                return true;
            }

            public boolean onDoubleTapEvent(MotionEvent e) {
                // Acts only on the up of the second tap, and only when that tap lands on the
                // image.
                if (MotionEvent.ACTION_UP == e.getAction() && imageRect.contains(e.getX(), e.getY())) {
                    final SparseArray<Float> sparseArray;
                    float scale = scaleOf(CropView.this);
                    // Above minScale, a double tap animates back to minScale about the view center
                    // through applyScale, which also snaps the image edges back onto the frame as
                    // it shrinks. Otherwise it zooms toward doubleTapScale about the tap point.
                    if (scale > CropView.this.minScale) {
                        sparseArray = new SparseArray<>();
                        sparseArray.put(0, -1.0f);
                        sparseArray.put(1, -1.0f);
                        CropView.this.animator = ValueAnimator.ofFloat(scaleOf(CropView.this), CropView.this.minScale);
                        CropView.this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float value = (float) animation.getAnimatedValue();
                                // The animator yields absolute scales, but postScale multiplies,
                                // so index 0 holds the previous value and index 1 the current one,
                                // and each frame applies only their ratio; -1 marks that no value
                                // has been seen yet. Example: the values 1.0, 1.3 and 1.8 apply 1,
                                // 1.3 and 1.8/1.3, which multiply to 1.8.
                                if (sparseArray.get(0) == -1.0f && sparseArray.get(1) == -1.0f) {
                                    sparseArray.put(0, value);
                                    value = 1.0f;
                                } else {
                                    if (sparseArray.get(1) != -1.0f) {
                                        sparseArray.put(0, sparseArray.get(1));
                                    }
                                    sparseArray.put(1, value);
                                    value = sparseArray.get(1) / sparseArray.get(0);
                                }
                                CropView.applyScale(CropView.this, value, centerX, centerY);
                                invalidate();
                            }
                        });
                        CropView.this.animator.setInterpolator(new DecelerateInterpolator());
                        CropView.this.animator.setDuration(300);
                        CropView.this.animator.start();
                    } else {
                        lastTapX = e.getX();
                        lastTapY = e.getY();
                        sparseArray = new SparseArray<>();
                        sparseArray.put(0, -1.0f);
                        sparseArray.put(1, -1.0f);
                        animator = ValueAnimator.ofFloat(scaleOf(CropView.this), CropView.this.doubleTapScale);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float scaleFraction;
                                float value = (float) animation.getAnimatedValue();
                                if (sparseArray.get(0) == -1.0f && sparseArray.get(1) == -1.0f) {
                                    sparseArray.put(0, value);
                                    scaleFraction = 1.0f;
                                } else {
                                    if (sparseArray.get(1) != -1.0f) {
                                        sparseArray.put(0, sparseArray.get(1));
                                    }
                                    sparseArray.put(1, value);
                                    scaleFraction = sparseArray.get(1) / sparseArray.get(0);
                                }
                                // This branch scales directly, so it is not capped by maxScale in
                                // applyScale; its end value is doubleTapScale, which
                                // readAttributes keeps at or below maxScale.
                                imageMatrix.postScale(scaleFraction, scaleFraction, lastTapX, lastTapY);
                                imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                                imageMatrix.mapRect(imageRect);
                                invalidate();
                            }
                        });
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.setDuration(300);
                        animator.start();
                    }
                }
                return super.onDoubleTapEvent(e);
            }
        });
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = CropView.scaleOf(CropView.this);
                float scaleFactor = detector.getScaleFactor();
                // The lower limit is enforced here and the upper one in applyScale. Example: at a
                // scale of 1.2, a factor of 0.5 with minScale 1 becomes 1 / 1.2.
                if (scaleFactor * scale < CropView.this.minScale) {
                    scaleFactor = CropView.this.minScale / scale;
                }
                CropView.applyScale(CropView.this, scaleFactor, detector.getFocusX(), detector.getFocusY());
                CropView.this.invalidate();
                return true;
            }

            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning false when the pinch focus is outside the image stops the detector
                // from handling that pinch.
                if (CropView.this.imageRect.contains(detector.getFocusX(), detector.getFocusY())) {
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Requires that fitImage has already created the four paths and clipRect. Rebuilds the
     * full-view rectangle, the rounded frame, a border path set 0.5dp inside it, and a touch ring
     * 10dp around it.
     */
    public final void updateClipPath() {
        if (!this.outerClipPath.isEmpty()) {
            this.outerClipPath.reset();
        }
        this.outerClipPath.addRect(new RectF(0.0f, 0.0f, (float) getWidth(), (float) getHeight()), Path.Direction.CW);
        if (!this.clipPath.isEmpty()) {
            this.clipPath.reset();
        }
        // The radius is kept between 0 and half the frame width, and the clamped value is stored
        // back, so it carries into later calls. Example: a 400-pixel frame with radius -1 gets
        // 200, a circle.
        if (this.cornerRadius > rectWidth(this.clipRect) / 2 || this.cornerRadius < 0) {
            this.cornerRadius = rectWidth(this.clipRect) / 2;
        }
        this.clipPath.addRoundRect(this.clipRect, this.cornerRadius, this.cornerRadius, Path.Direction.CW);

        if (!this.innerClipPath.isEmpty()) {
            this.innerClipPath.reset();
        }
        RectF rectF = new RectF(this.clipRect.left + getPathInterval(), this.clipRect.top + getPathInterval(), this.clipRect.right - getPathInterval(), this.clipRect.bottom - getPathInterval());
        // The inner radius is scaled by the inner-to-outer width ratio, so the border keeps the
        // same shape as the frame.
        this.innerClipPath.addRoundRect(rectF, (this.cornerRadius * rectWidth(rectF)) / rectWidth(this.clipRect), (this.cornerRadius * rectWidth(rectF)) / rectWidth(this.clipRect), Path.Direction.CW);
        // 遮罩区域：整个视图减去裁剪框
        this.outerClipPath.op(this.clipPath, Path.Op.XOR);
        this.touchRect = expandRect(this.clipRect);
        if (!this.touchPath.isEmpty()) {
            this.touchPath.reset();
        }
        // Subtracting the frame from the larger rounded rectangle leaves a ring that is 10dp wide
        // around the frame.
        this.touchPath.addRoundRect(this.touchRect, (this.touchRect.right - this.touchRect.left) / 2.0f, (this.touchRect.right - this.touchRect.left) / 2.0f, Path.Direction.CW);
        this.touchPath.op(this.clipPath, Path.Op.XOR);
    }

    public void refreshLayout() {
        // Once sized, the view refits at once; before its first size change it has no dimensions
        // yet, so the fit is posted to run later on the UI thread.
        if (this.ready) {
            fitImage();
            invalidate();
            return;
        }
        post(new Runnable() {
            public void run() {
                CropView.layoutView(CropView.this);
                invalidate();
            }
        });
    }

    public float getClipWidth() {
        return rectWidth(this.clipRect);
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.bitmap == null) {
            return;
        }
        // Layers are drawn in this order: the image through its matrix, the translucent shade
        // everywhere outside the frame, then the border stroke on top.
        canvas.drawBitmap(this.bitmap, this.imageMatrix, null);
        canvas.drawPath(this.outerClipPath, this.shadePaint);
        canvas.drawPath(this.innerClipPath, this.borderPaint);
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // wrap_content 时使用屏幕宽度的一半
        int mMeasureWidth = getScreenWidth() / 2;
        int mMeasureHeight = getScreenWidth() / 2;
        if (ViewGroup.LayoutParams.WRAP_CONTENT == getLayoutParams().width && ViewGroup.LayoutParams.WRAP_CONTENT == getLayoutParams().height) {
            setMeasuredDimension(mMeasureWidth, mMeasureHeight);
        } else if (ViewGroup.LayoutParams.WRAP_CONTENT == getLayoutParams().width) {
            setMeasuredDimension(mMeasureWidth, measureHeight);
        } else if (ViewGroup.LayoutParams.WRAP_CONTENT == getLayoutParams().height) {
            setMeasuredDimension(measureWidth, mMeasureHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Region region = new Region();
        // The paints are created here, before the first draw that uses them, with colors taken
        // from the values that readAttributes resolved.
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(2.0f);
        this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.borderPaint.setColor(this.borderColor);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth((float) dpToPx(getContext(), 1.0f));
        this.shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.shadePaint.setColor(this.overlayColor);
        this.outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setStrokeWidth(2.0f);
        // Each size change refits the image, which resets zoom and pan; ready then allows cropping
        // and lets refreshLayout refit right away.
        fitImage();
        this.ready = true;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event; returning true keeps the rest of each gesture coming to
        // this view.
        this.scaleDetector.onTouchEvent(event);
        this.gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            // Panning starts only when the down lands on the image.
            case MotionEvent.ACTION_DOWN:
                if (this.imageRect.contains(event.getX(), event.getY())) {
                    this.isPanning = true;
                    break;
                }
                break;
            // Lifting the finger ends both the pan and the frame-resize modes.
            case MotionEvent.ACTION_UP:
                this.isPanning = false;
                this.isZooming = false;
                break;
        }
        return true;
    }
}
