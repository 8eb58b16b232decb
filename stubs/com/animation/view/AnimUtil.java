// Stand-in for the animation module's com.animation.view.AnimUtil: hands on to nineoldandroids'
// ViewHelper, which also moves views on platforms without View.setTranslationX.
package com.animation.view;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class AnimUtil {

	public static void setTranslationX(View view, float translationX) {
		ViewHelper.setTranslationX(view, translationX);
	}
}
