/*
 * Base image view that starts an animation in both constructors, using the animation that
 * subclasses supply through loadAnimation.
 */
package com.belvovio.digitaldnang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageView;

public abstract class AnimatedImageView extends AppCompatImageView {
	
	public AnimatedImageView(Context context) {
		super(context);
		startAnimation(loadAnimation());
	}
	public AnimatedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		startAnimation(loadAnimation());
	}
	
	/**
	 * Called during construction, before subclass field initializers run, so implementations must
	 * not rely on their own fields.
	 */
	protected abstract Animation loadAnimation();

}
