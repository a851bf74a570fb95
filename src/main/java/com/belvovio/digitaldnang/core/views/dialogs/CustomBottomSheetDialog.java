/*
 * Bottom sheet dialog that opens fully expanded: onCreate sets skipCollapsed and the expanded
 * state once, and onStart sets expanded again each time the dialog starts.
 */
package com.belvovio.digitaldnang.core.views.dialogs;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Bottom sheet that opens fully expanded (skipping the half-open state), so option lists are
 * shown whole.
 */
public class CustomBottomSheetDialog extends BottomSheetDialog {

    public CustomBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BottomSheetBehavior<?> behavior = getBehavior();
        // With skipCollapsed, dragging the sheet down hides it rather than stopping at a collapsed
        // height.
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate runs once per dialog, so each later show relies on this call to reopen
        // expanded.
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
