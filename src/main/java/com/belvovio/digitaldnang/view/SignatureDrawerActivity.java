/*
 * Full-screen drawing screen where the user draws either a full signature or initials on a
 * SignatureDrawerView, switching between pen and rubber or clearing the canvas. Done returns the
 * drawing as a base64 string, plus a flag saying whether initials were drawn. The optional
 * "DrawFullSignature" extra picks the mode in onResume. In initials mode switchLayout narrows the
 * drawing area with side margins after the next layout pass. A ConstraintSet cloned in onCreate is
 * reapplied with a transition on every resume.
 */
package com.belvovio.digitaldnang.view;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.belvovio.bit4signtool.sign.views.SignatureDrawerView;
import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.digitaldnang.R;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint
public class SignatureDrawerActivity extends Hilt_SignatureDrawerActivity {

    /**
     * Request code passed to requestStoragePermissions in onCreate.
     */
    private static final int MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 1;

    private SignatureDrawerView drawerView;
    private ImageButton toolButton;
    /**
     * Stays SIGNATURE when the "DrawFullSignature" extra is absent; onDone reports it back as the
     * initials flag.
     */
    private SignatureDrawerView.CurrentLayout currentLayout = SignatureDrawerView.CurrentLayout.SIGNATURE;

    private ConstraintLayout constraintLayout;
    private ConstraintSet constraintSet;
    private ImageView cursorView;
    @Inject Bit4Crash crashService;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getLayoutInflater();
        View mainView = inflater.inflate(R.layout.activity_signature_drawer, null);
        setContentView(mainView);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        drawerView = (SignatureDrawerView) findViewById(R.id.drawerview);
        toolButton = (ImageButton)findViewById(R.id.buttontool);
        cursorView=(ImageView)findViewById(R.id.cursor);
        constraintLayout = (ConstraintLayout) findViewById(R.id.signview);
        constraintSet = new ConstraintSet();
        // Snapshot of the layout's constraints as inflated; onResume applies it again.
        constraintSet.clone(constraintLayout);
        requestStoragePermissions(MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The full-screen flag set in onCreate is set again on each resume.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        TransitionManager.beginDelayedTransition(constraintLayout);

        constraintSet.applyTo(constraintLayout);

        // Converts 96 dp to pixels from the system display density: at 480 dpi the factor is 480 /
        // 160 = 3, giving 288 px. translationYBy is relative, so each resume adds this offset to
        // the cursor's current translation. The second setInterpolator call replaces the first, so
        // the motion bounces over 2000 ms.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        float dpi = dm.densityDpi;
        float definitionToAddInDp = 96;
        float normaliseToNonRetinaDensityAndFixDistance = dpi / 160f;
        float verticalTranslation = definitionToAddInDp * normaliseToNonRetinaDensityAndFixDistance;
        cursorView.animate()
                .translationYBy(Math.round(verticalTranslation))
                .setInterpolator(new AccelerateInterpolator())
                .setInterpolator(new BounceInterpolator())
                .setDuration(2000);

        //choose between the full signature and the initials layout
        if(getIntent().hasExtra("DrawFullSignature")){
            // Only when the extra is present is the mode set on the view and the layout switched.
            // Without it, the title and margins stay as defined in the layout file.
            if(getIntent().getExtras().getBoolean("DrawFullSignature")) {
                currentLayout = SignatureDrawerView.CurrentLayout.SIGNATURE;
            } else {
                currentLayout = SignatureDrawerView.CurrentLayout.INITIALS;
            }
            drawerView.setCurrentLayout(currentLayout);
            switchLayout();
        }

    }

    // the following method is called when the cancel button is pressed
    public void onCancel(View button) {
        finish();
    }

    // the following method is called when the done button is pressed
    public void onDone(View button) {
        try {
            // The result carries the drawing under "graphometric_signature" and true under
            // "DrawInitialsSignature" when in initials mode. On SecurityException or
            // IllegalArgumentException the activity stays open with a toast, so the user can try
            // again.
            String base64img = drawerView.saveImage();
            final Intent returnIntent = new Intent();
            returnIntent.putExtra("DrawInitialsSignature", currentLayout.equals(SignatureDrawerView.CurrentLayout.INITIALS));
            returnIntent.putExtra("graphometric_signature", base64img);
            setResult(RESULT_OK, returnIntent);
            finish();
        }catch (SecurityException e) {
            crashService.log(e);
            Toast.makeText(this, "Missing permissions", Toast.LENGTH_LONG).show();
        }catch (IllegalArgumentException e) {
            crashService.log(e);
            Toast.makeText(this, "Unable to save image", Toast.LENGTH_LONG).show();
        }
    }

    // the following method is called when the Clear button is pressed
    public void onClear(View button) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawerView.clear();
            }
        });
    }

    // Switch between drawing and cleaning mode
    public void onTool(View button) {

        if(toolButton == null)
            return;

        // A true result shows the pen icon and false shows the rubber icon.
        Boolean result = drawerView.switchCleaningMode();
        toolButton.setImageResource(result ? R.drawable.pen : R.drawable.rubber);

    }

    private void switchLayout(){

        // Margins depend on measured screen sizes, so the work waits for a global layout pass. The
        // listener removes itself at the end and therefore runs once per switchLayout call.
        drawerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                TextView title = findViewById(R.id.navigationbartitle);
                TransitionManager.beginDelayedTransition(constraintLayout);
                ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) constraintLayout.getLayoutParams();
                DisplayMetrics screenSizeMetrics = getResources().getDisplayMetrics();
                Resources resources = SignatureDrawerActivity.this.getResources();
                // Looks up the system "navigation_bar_height" dimension by name from the android
                // package.
                int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                int navHeight = resources.getDimensionPixelSize(resourceId);

                if(currentLayout == SignatureDrawerView.CurrentLayout.INITIALS) {
                    title.setText(R.string.create_signatureinitials);
                    // Each side margin is a quarter of the width left after the navigation bar
                    // height: with 1080 px width and a 126 px bar, (1080 - 126) / 4 = 238 px on
                    // each side.
                    int offsetX = (((screenSizeMetrics.widthPixels - navHeight) / 4));
                    param.setMarginStart(offsetX);
                    param.setMarginEnd(offsetX);

                    Log.e("DrawerView", String.valueOf(drawerView.getWidth()));
                    Log.e("Offset", String.valueOf(offsetX));


                } else {
                    title.setText(R.string.create_graphsignature);
                    // Full-signature mode clears both margins so the drawing area uses the whole
                    // width.
                    param.setMarginStart(0);
                    param.setMarginEnd(0);

                }
                constraintLayout.setLayoutParams(param);
                drawerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

}
