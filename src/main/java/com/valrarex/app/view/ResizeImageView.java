package com.valrarex.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that measures one side from the other, using the drawable's aspect ratio.
 */
public class ResizeImageView extends ImageView {
	
	private float ratio;
	private float defaultRatio = 1.0f;
	
	@SuppressLint("NewApi")
	public ResizeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// A hardware layer is used only on API 11 through 18.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				&& (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)) {
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}
	
	public float getDefaultRatio() {
		return this.defaultRatio;
	}
	
	public float getRatio() {
		return this.ratio;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		
		Drawable d = getDrawable();
		
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			// Width divided by height, taken from the drawable's intrinsic size; a drawable
			// without one uses the default ratio.
			ratio = (float) d.getIntrinsicWidth() / d.getIntrinsicHeight();
		} else {
			ratio = defaultRatio;
		}
		
		// When only one side is EXACTLY, the other side is derived from the ratio. For example, a
		// height of 300 with a ratio of 1.5 gives a width of 450.
		if ((widthMode != View.MeasureSpec.EXACTLY) && (heightMode == View.MeasureSpec.EXACTLY)) {
			setMeasuredDimension((int) (heightSize * ratio), heightSize);
		} else if ((widthMode == View.MeasureSpec.EXACTLY) && (heightMode != View.MeasureSpec.EXACTLY)) {
			setMeasuredDimension(widthSize, (int) (widthSize / ratio));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	public void setDefaultRatio(float ratio) {
		// This compares with the last measured ratio, not with defaultRatio; the layout it asks
		// for runs after the new value is stored.
		if (this.ratio != ratio) {
			requestLayout();
		}
		defaultRatio = ratio;
	}
	
}
