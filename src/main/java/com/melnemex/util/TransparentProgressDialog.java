/*
 * Shows the given image spinning about its center, one turn per second, without end; each show()
 * starts the rotation anew on the ImageView built in the constructor.
 */
package com.melnemex.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A progress indicator without title or frame: the given image turning on a transparent
 * background.
 */
public class TransparentProgressDialog extends Dialog {

	private ImageView iv;

	public TransparentProgressDialog(Context context, int resourceIdOfImage, boolean cancelable) {
		super(context);
		// Has to precede setContentView, or Dialog throws when a feature is requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(cancelable);
		iv = new ImageView(context);
		iv.setImageResource(resourceIdOfImage);
		setContentView(iv);
	}

	@Override
	public void show() {
		super.show();
		// Pivots at half the view's own width and height; linear timing keeps the speed even
		// across each repeat.
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(1000);
		iv.startAnimation(anim);
	}
}
