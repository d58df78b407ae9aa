/*
 * Wraps the layout's content ImageView with a scale factor and a pair of alternative drawables.
 * setScaleBoth stores the factor, applies it to the image as alpha and triggers a redraw, and
 * onDraw then scales the canvas about the view's centre. loadAddCardImages must run before
 * setAddCardImage, because until then both drawable fields are null and the image is set to no
 * drawable.
 */
package com.dorrifen.banking.android.commons.ui.carousel;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorrifen.banking.android.commons.R;

public class MyLinearLayout extends RelativeLayout {

	/**
	 * 1.0f means no scaling, so the view draws at full size until setScaleBoth is called.
	 */
	private float scale = 1.0f;
	private Drawable addCard, addCardNoText;
	private ImageView imgView;

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// May still be null here; setScaleBoth and setAddCardImage look the view up again on first
		// use.
		this.imgView = (ImageView) findViewById(R.id.content);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setScaleBoth(float scale) {
		this.scale = scale;
		// Children are not inflated yet at construction time, so look the image up lazily
		if (imgView == null)
			imgView = (ImageView) findViewById(R.id.content);
		imgView.setAlpha(scale);
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = this.getWidth();
		int h = this.getHeight();
		// Scaling about (w / 2, h / 2) shrinks the view toward its centre instead of toward its
		// top-left corner.
		canvas.scale(scale, scale, w / 2, h / 2);
		super.onDraw(canvas);
	}

	public void setAddCardImage(boolean hasText) {

		if (imgView == null)
			imgView = (ImageView) findViewById(R.id.content);

		if (hasText) {
			imgView.setImageDrawable(addCard);
		} else {
			imgView.setImageDrawable(addCardNoText);
		}
	}

	public void loadAddCardImages(int resIdAddCard, int resIdAddCardNoText) {

		addCard = this.getContext().getResources().getDrawable(resIdAddCard);
		addCardNoText = this.getContext().getResources()
				.getDrawable(resIdAddCardNoText);
	}
}
