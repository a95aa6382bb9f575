/*
 * Zoomable ImageView driven entirely by its own Matrix. ResetView computes baseScale, the
 * fit-and-centre scale, and runs again whenever the drawable or the size changes. Pinch and double
 * tap both go through zoom, which keeps the total scale between baseScale and four times it, and
 * drags move the image only while it is zoomed. After every change, fixTranslate re-centres the
 * image or pins its edges to the view.
 */
package com.cysazo.stly.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的商品图片：双指缩放、双击放大/还原，放大后可拖动；ResetView()还原为居中完整显示
 */
public class MatrixImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private Matrix matrix;
	/**
	 * Scale of the fitted image; every zoom limit and isZoomed are measured against it.
	 */
	private float baseScale = 1f;
	private float lastX, lastY;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public MatrixImageView(Context context) {
		this(context, null);
	}

	public MatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (isZoomed()) {
					ResetView();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}
		});
		// Returns early here while the view has no size; onSizeChanged runs it again after layout.
		ResetView();
	}

	/**
	 * 还原：图片按比例缩放后居中完整显示
	 */
	public void ResetView() {
		Drawable d = getDrawable();
		// matrix is null when ImageView's own constructor sets a drawable before this constructor
		// assigns it. The method also skips when there is no size yet or no intrinsic size, as
		// with a color drawable.
		if (matrix == null || d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// Example: a 2000x1000 image in a 1080x1920 view gives min(0.54, 1.92) = 0.54, so it is
		// drawn at 1080x540 and moved down by 690 to centre it.
		baseScale = Math.min((float) getWidth() / d.getIntrinsicWidth(),
				(float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(baseScale, baseScale);
		matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * baseScale) / 2,
				(getHeight() - d.getIntrinsicHeight() * baseScale) / 2);
		setImageMatrix(matrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		ResetView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ResetView();
	}

	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// The matrix only ever scales and translates, so MSCALE_X is the current scale.
		return values[Matrix.MSCALE_X];
	}

	private boolean isZoomed() {
		// The 1% margin absorbs float error, so a freshly reset image never counts as zoomed.
		return getScale() > baseScale * 1.01f;
	}

	private void zoom(float factor, float x, float y) {
		float scale = getScale();
		// Example: with baseScale 0.5 and current scale 1.5, a factor of 3 is capped at 0.5*4/1.5
		// = 1.33, so the scale ends at 2.0, four times base. The lower bound likewise stops
		// shrinking at baseScale.
		factor = Math.max(baseScale / scale, Math.min(baseScale * MAX_SCALE / scale, factor));
		matrix.postScale(factor, factor, x, y);
		fixTranslate();
	}

	/**
	 * 图片比控件小的方向居中，比控件大的方向不留空白
	 */
	private void fixTranslate() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0, dy = 0;
		// If the image is narrower than the view it is centred horizontally; if wider, a gap on
		// the left or right is closed by moving that edge back to the view edge. The same rule
		// applies vertically below.
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a drawable, plain ImageView touch handling applies.
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags only with one finger, only while zoomed and only when no pinch is running.
			// lastX and lastY update on every move so the next delta starts from here.
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress() && isZoomed()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				fixTranslate();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一根手指后，以剩下的手指继续拖动
			int index = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(index);
			lastY = event.getY(index);
			break;
		}
		// 放大或双指操作时不让外层的翻页控件抢走手势
		if (isZoomed() || event.getPointerCount() > 1) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Consumes every touch so both detectors receive the whole gesture stream, including the
		// later moves and the second tap.
		return true;
	}
}
