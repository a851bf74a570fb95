/*
 * Static, stateless helpers for Android views and bitmaps. They size a ListView to its items,
 * snapshot views, rotate and convert bitmaps, and style TabHost tabs as a segmented control. They
 * also locate the drawn image inside an ImageView, scale by screen density and detect tablets.
 * Each method works only on its arguments.
 */
package com.belvovio.digitaldnang.controller.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.di.modules.CrashHandlerEntryPoint;

import dagger.hilt.android.EntryPointAccessors;

public class GraphicsUtility {

	@SuppressWarnings("deprecation")
	public static boolean setListViewHeightBasedOnItems(ListView listView) {

		// Returns false with a null adapter and changes nothing.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return false;
		}

		int totalHeight = 0;
		int items = listAdapter.getCount();

		for (int i = 0; i < items; i++) {
			// Every item view is inflated again and measured just to read its height, so the cost
			// grows with the item count.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			// The sum uses each item's layout-param height, not its measured height.
			totalHeight += listItem.getLayoutParams().height;
		}

		int dividerHeight = listView.getDividerHeight();

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between items: 3 items of 50 px with a 2 px divider give 150 + 2*2 =
		// 154.
		params.height = totalHeight + dividerHeight * (items - 1);
		listView.setLayoutParams(params);
		listView.requestLayout();

		return true;
	}

	/**
	 * Draws the view at its current size into a full-colour bitmap. A view not yet laid out has
	 * zero width or height, and createBitmap then throws.
	 */
	public static Bitmap loadBitmapFromView(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.draw(c);
		return b;
	}

	public static void setTabhostGraphics(Activity activity, TabHost tabhost) {
		// Uses a default title text size of 12 sp.
		setTabhostGraphics(activity, tabhost, 12);
	}

	public static Bitmap rotate(Bitmap source, int angle) {
		int w = source.getWidth();
		int h = source.getHeight();
		Matrix m = new Matrix();
		m.postRotate(angle);

		// Rotating by a non-right angle makes the result larger than the source to hold the tilted
		// corners; filtering smooths the resampling.
		return Bitmap.createBitmap(source, 0, 0, w, h, m, true);
	}

	public static void setTabhostGraphics(Activity activity, TabHost tabhost, float size) {
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
			View tab = tabhost.getTabWidget().getChildAt(i);
			tab.setPadding(0, 0, 0, 0);
			TextView title = (TextView) tab.findViewById(android.R.id.title);
			title.setAllCaps(false);
			// Tab height is 30 dp turned into pixels: at density 2.0 it is 60 px.
			tab.getLayoutParams().height = (int) (activity.getResources().getDisplayMetrics().density * 30);
			// the first tab has its own segmented background
			if (i == 0) {
				tab.setBackground(activity.getDrawable(R.drawable.segmented_control_first));
			} else {
				tab.setBackground(activity.getDrawable(R.drawable.segmented_control));
			}
			title.setTextColor(activity.getResources().getColor(R.color.textColor));
			title.setTypeface(title.getTypeface(), Typeface.NORMAL);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}

		// highlight the selected tab
		tabhost.getCurrentTabView().setBackgroundColor(activity.getResources().getColor(R.color.textColor));
		// The current tab gets the text colour as its background and white text, so the selected
		// segment appears inverted.
		TextView selectedTitle = (TextView) tabhost.getCurrentTabView().findViewById(android.R.id.title);
		selectedTitle.setTypeface(selectedTitle.getTypeface(), Typeface.NORMAL);
		selectedTitle.setTextColor(Color.WHITE);
	}

	public static int[] getBitmapPositionInsideImageView(ImageView imageView) {
		// Returns left, top, drawn width and drawn height in that order; all four stay 0 when the
		// view or its drawable is null.
		int[] ret = new int[4];

		if (imageView == null || imageView.getDrawable() == null) {
			return ret;
		}

		// Get image matrix values and place them in an array
        float[] sfValues = new float[9];
        imageView.getImageMatrix().getValues(sfValues);
 
        // Extract the scale values using the constants (if aspect ratio maintained, scaleX == scaleY)
        float dx = sfValues[Matrix.MSCALE_X];
        float dy = sfValues[Matrix.MSCALE_Y];
 
        // Get the drawable (could also get the bitmap behind the drawable and getWidth/getHeight)
        Drawable d = imageView.getDrawable();
        int origW = d.getIntrinsicWidth();
        int origH = d.getIntrinsicHeight();
 
        // Calculate the actual dimensions
        int actW = Math.round(origW * dx);
        int actH = Math.round(origH * dy);
 
        // Example: a 200x100 drawable shown at scale 1.5 is drawn 300x150.
        ret[2] = actW;
        ret[3] = actH;

		int imgViewW = imageView.getWidth();
		int imgViewH = imageView.getHeight();

		// Position assumes the image is centred: in a 400x300 view that 300x150 image gives left
		// 50 and top 75.
		int top = (int) (imgViewH - actH) / 2;
		int left = (int) (imgViewW - actW) / 2;

		ret[0] = left;
		ret[1] = top;

		return ret;
	}

	public static float calculateBitmapScaleByScreenDensity(Activity ctx,
															int width, int height, float maxScale) {

		DisplayMetrics displayMetrics = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// calcolo l'ampiezza buffer dato il framebuffer ed il bitmap
		final long scaledBufLen = (displayMetrics.widthPixels * displayMetrics.heightPixels * 4L);
		final long bufsize = (width * height * 4L);
		float factor = (float) scaledBufLen / bufsize;
		try {
			return Math.min(maxScale, factor);
		} catch (Exception e) {
			Bit4Crash crash = EntryPointAccessors.fromApplication(ctx.getApplicationContext(),
					CrashHandlerEntryPoint.class).crashService();
			crash.log(e);
			crash.log("Buffer overflow. Width and Height are way too large to make a bitmap out of it from a 32 bit integer.");
			return -1;
		}
	}
	
	public static int convertDptToPixels(int dp, Context ctx) {
		// 160 dpi is the base density: at 480 dpi the scale is 3, so 10 dp gives 30 px.
		float scale = ctx.getResources().getDisplayMetrics().densityDpi / 160f;
		return Math.round(dp * scale);
	}
	
	public static Bitmap createWebViewSnapShot(View v) {
		
		Bitmap returnedBitmap = null;
		
		if(v instanceof WebView) {
			// A WebView's content is drawn from its captured Picture rather than from the view
			// itself.
			Picture picture = ((WebView)v).capturePicture();
			Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
					Bitmap.Config.ARGB_4444);
			Canvas c = new Canvas(b);
			picture.draw(c);
			// Both branches return a quarter-size, reduced-colour image: an 800x600 view gives
			// 200x150.
			returnedBitmap = Bitmap.createScaledBitmap(b, v.getWidth() / 4, v.getHeight()/4, true);
		} else {
			// A non-WebView with zero width or height is skipped, and null is returned.
			if (v.getHeight() > 0 && v.getWidth() > 0) {
				Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
						Bitmap.Config.ARGB_4444);
				Canvas c = new Canvas(bitmap);
				v.draw(c);
				returnedBitmap = Bitmap.createScaledBitmap(bitmap, v.getWidth() / 4, v.getHeight()/4, true);
			}
		}
		
		return returnedBitmap;
	}
	
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// A BitmapDrawable already holds a bitmap, so that bitmap is returned instead of
			// drawing a new one.
			return ((BitmapDrawable)drawable).getBitmap();
		}	

		// Other drawables are drawn at their intrinsic size, so a drawable with no intrinsic size,
		// reported as -1, makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}

    public static boolean isTablet(Context ctx) {
        // Large and xlarge screen size buckets both count as tablets.
        return (ctx.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTablet(View view) {
        // In the layout editor preview this always returns false, without reading the
        // configuration.
        if (view.isInEditMode()) {
            return false;
        } else {
            return isTablet(view.getContext());
        }
    }

	
}
