/*
 * Fills a bottom-sheet list with one row per action string resource and, for enabled rows whose
 * saved signature image file exists, swaps the text label for that image plus a remove control.
 * setOptions supplies the parallel arrays actions and options and triggers a rebind, and
 * onBindViewHolder reads both by position. Row taps go through a static listener shared by every
 * instance, which receives the bottom sheet and the row's string id. Confirming a removal deletes
 * the stored image through PreferencesManager and sends a broadcast naming which image was
 * removed.
 */
package com.belvovio.digitaldnang.controller.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;

/**
 * This class is the RecyclerView adapter used to fill the menu bottom sheet, both the action labels and the graphical signature views.
 */
public class MenuOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty rather than null so getItemCount and onBindViewHolder can read its length
     * before setOptions is called.
     */
    private int[] actions = new int[0];
    private Context ctx;
    private BottomSheetDialog dialog;
    /**
     * Parallel to actions: options[i] enables the image view for actions[i]; a null or shorter
     * array leaves the missing rows disabled.
     */
    private boolean[] options;

    public interface OnOptionClickedListener {
        void onOptionClicked(BottomSheetDialog bsd, int actionStringID);
    }

    /**
     * Static, so setting it on any instance replaces it for all instances; the last caller wins.
     */
    private static OnOptionClickedListener onOptionClickedListener;

    public void setOnOptionClickedListener(OnOptionClickedListener onOptionClickedListener) {
        MenuOptionsAdapter.onOptionClickedListener = onOptionClickedListener;
    }

    /**
     * The bottom sheet is kept only to be handed to the click listener on each row tap.
     */
    public MenuOptionsAdapter(Context context, BottomSheetDialog bsdialog){
        ctx = context;
        dialog = bsdialog;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.widget_actions, parent, false);
        return new MenuOptionsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        // Needed because getItemCount reports one row even when actions is empty; that row stays
        // as inflated, with no text and no stored id.
        if(actions.length > position){

            final MenuOptionsViewHolder menuOptionsViewHolder = (MenuOptionsViewHolder) holder;
            // Stored on the holder so its click listener, created once in the constructor, reports
            // the id of whatever row it is currently bound to.
            menuOptionsViewHolder.stringID = actions[position];

            final TextView optionTextView = menuOptionsViewHolder.getLinearLayout().findViewById(R.id.actionTextView);
            optionTextView.setText(actions[position]);
            // Recycled holders may have shown an image last time, so the text view is made visible
            // again and the image layout hidden before deciding afresh.
            optionTextView.setVisibility(TextView.VISIBLE);
            menuOptionsViewHolder.getLinearLayout().findViewById(R.id.graphLayout).setVisibility(RelativeLayout.GONE);

            // Example: with options {true} and two actions, position 0 is enabled, while position
            // 1 falls outside options and is disabled.
            boolean optionEnabled = options != null && position < options.length && options[position];

            if(optionEnabled){
                File f;

                // Only create_graphsignature uses the full signature image; any other enabled
                // action uses the initials image.
                if (actions[position] == R.string.create_graphsignature) {
                    f = PreferencesManager.getFullGraphometricalSignatureImagePath();
                }
                else {
                    f = PreferencesManager.getInitialsGraphometricalSignatureImagePath();
                }

                // If the file is absent, the row keeps the plain text label set above.
                if(f.exists()){
                    final RelativeLayout graphLayout = menuOptionsViewHolder.getLinearLayout().findViewById(R.id.graphLayout);
                    optionTextView.setVisibility(TextView.GONE);
                    graphLayout.setVisibility(RelativeLayout.VISIBLE);
                    graphLayout.findViewById(R.id.graph_image).setBackground(Drawable.createFromPath(f.getAbsolutePath()));
                    // The remove button asks for confirmation first; nothing is deleted unless the
                    // positive button is pressed.
                    graphLayout.findViewById(R.id.remove_image).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                            alert.setTitle(R.string.warning);
                            alert.setMessage(R.string.confirm_remove_graphsign);
                            alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    optionTextView.setVisibility(TextView.VISIBLE);
                                    graphLayout.setVisibility(RelativeLayout.GONE);

                                    // actions is read again when the button is pressed, so the
                                    // branch follows the array held at that moment.
                                    if (actions[position] == R.string.create_graphsignature) {
                                        PreferencesManager.removeFullSignatureBitmap();
                                        sendBroadcastMessage("com.belvovio.digitaldnang.GRAPH_SIGN_DELETED");
                                    }
                                    else {
                                        PreferencesManager.removeInitialsSignatureBitmap();
                                        sendBroadcastMessage("com.belvovio.digitaldnang.GRAPH_INITIALS_DELETED");
                                    }

                                    // This dialog is the callback parameter, which shadows the
                                    // field, so it closes the confirmation alert and leaves the
                                    // bottom sheet open.
                                    dialog.dismiss();
                                }
                            });
                            alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alert.show();
                        }
                    });
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        // Never below 1. For example, an empty actions array still gives one row, which
        // onBindViewHolder leaves unbound.
        return StrictMath.max(1, actions.length);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so a single view type is reported.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * The intent carries only an action string, with no extras and no explicit target.
     */
    private void sendBroadcastMessage(String broadcastMessage) {
        Intent intent = new Intent ();
        intent.setAction(broadcastMessage);
        ctx.sendBroadcast(intent);
    }

    /**
     * Non-static inner class, so its click handler can reach the adapter's dialog field.
     */
    public class MenuOptionsViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout linearLayout;
        private int stringID;

        MenuOptionsViewHolder(View itemView) {
            super(itemView);
            // Attached once per holder; stringID is read at click time, so rebinding the holder
            // changes what is reported without replacing the listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionClickedListener.onOptionClicked(dialog, stringID);
                }
            });
            linearLayout = itemView.findViewById(R.id.optionsLayout);
        }

        LinearLayout getLinearLayout(){
            return linearLayout;
        }
    }

    /**
     * The two arrays are expected to line up by index; options may be null, which disables every
     * image row.
     */
    public void setOptions(int[] actions, boolean[] options){
        this.actions = actions;
        this.options = options;
        notifyDataSetChanged();
    }
}
