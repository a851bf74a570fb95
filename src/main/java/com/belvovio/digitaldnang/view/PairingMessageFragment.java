/*
 * Shows one message, taken as HTML from the TEXT_MESSAGE argument, in an HTMLTextView; with no
 * arguments or no such key, the layout's own text stays.
 */
package com.belvovio.digitaldnang.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belvovio.digitaldnang.R;

public class PairingMessageFragment extends Fragment {

    /**
     * Argument key for the HTML message; callers put it in the fragment's arguments before it is
     * shown.
     */
    public static String TEXT_MESSAGE = "TEXT_MESSAGE";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pairing_message, container, false);
        Bundle args = getArguments();
        if (args != null && args.containsKey(TEXT_MESSAGE)) {
            HTMLTextView htmlTextView = (HTMLTextView) view.findViewById(R.id.message);
            htmlTextView.setHtmlText(args.getString(TEXT_MESSAGE));
        }
        return view;
    }
}
