/*
 * Shows the support screen: a header icon, the app name with its version, a list of contact
 * options and an underlined terms link. onCreate sets the layout, then fills the version text,
 * then builds the list. Each list tap is routed by the tapped item's label resource id to a web or
 * call link, an email draft, or the FAQ document viewer. crashService is used only in the version
 * lookup's failure path.
 */
package com.belvovio.digitaldnang.view.support;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovio.bms.bit4crash.Bit4Crash;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.helpers.BrowserHelper;
import com.belvovio.digitaldnang.view.support.adapters.SupportOptionsAdapter;
import com.belvovio.digitaldnang.view.support.models.ButtonSupportItem;
import com.belvovio.digitaldnang.view.support.models.StandardSupportItem;
import com.belvovio.digitaldnang.view.support.models.SupportItem;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Support View
 */
public class SupportActivity extends Hilt_SupportActivity {
    private TextView appNameAndVersion;
    /**
     * Prefix for the FAQ link: the encoded FAQ address is appended after url=, so the document
     * opens in that viewer.
     */
    private String GoogleDocsURL= "http://docs.google.com/gview?embedded=true&url=";
    @Inject Bit4Crash crashService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which would otherwise find no views.
        setContentView(R.layout.activity_support);
        this.appNameAndVersion = findViewById(R.id.appversion);
        final ImageView imageView = findViewById(R.id.header_image);
        imageView.setImageResource(R.drawable.ic_headset);
        loadAppVersionInfo();
        setupSupportActions();
    }


    private void loadAppVersionInfo() {
        String version;
        try {
            // Reads the versionName of this app's own package; the flags argument 0 requests no
            // extra package details.
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            appNameAndVersion.setText(String.format(getString(R.string.app_name_and_version_support), version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            crashService.log(e);
            // Falls back to the bare app name so the header still gets text when the package
            // lookup fails.
            appNameAndVersion.setText(R.string.app_name);
        }
    }

    private void setupSupportActions() {
        // Insertion order here fixes the on-screen order. Clicks are matched by label resource id,
        // not by position, so reordering items does not break the handler.
        List<SupportItem> l = new ArrayList<>();
        l.add(new ButtonSupportItem(this.getDrawable(R.drawable.ic_cell_call), R.string.support_item_call_label));
        l.add(new ButtonSupportItem(this.getDrawable(R.drawable.ic_cell_call), R.string.support_item_callmeback_label));
        l.add(new ButtonSupportItem(this.getDrawable(R.drawable.ic_cell_email), R.string.support_item_email_label));
        // webSiteLink serves as both this item's label and, in the click handler, the address it
        // opens, so that string must be a parseable URL.
        l.add(new StandardSupportItem(this.getDrawable(R.drawable.planetearth),R.string.webSiteLink));
        l.add(new StandardSupportItem(this.getDrawable(R.drawable.ic_question),R.string.faq));
        final ListView listView = findViewById(R.id.SupportDataOptions);
        final SupportOptionsAdapter adapter = new SupportOptionsAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter at click time, which is why the data can be
                // added after the listener is set. The cast assumes every adapter item is a
                // SupportItem.
                final SupportItem item = (SupportItem) adapter.getItem(position);
                if (item.getLabelResId() == R.string.support_item_call_label) {
                    onLink(view, R.string.support_item_call_url);
                }
                else if (item.getLabelResId() == R.string.support_item_callmeback_label) {
                    onLink(view, R.string.support_item_callmeback_url);
                }
                else if (item.getLabelResId() == R.string.support_item_email_label) {
                    onEmail(view);
                }
                else if (item.getLabelResId() == R.string.webSiteLink) {
                    onLink(view, R.string.webSiteLink);
                }
                else if (item.getLabelResId() == R.string.faq) {
                    // Uri.encode escapes the FAQ address, for example ':' becomes %3A and '/'
                    // becomes %2F, so it stays a single url query value.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GoogleDocsURL +Uri.encode(getString(R.string.webSiteFaq))));
                    startActivity(intent);
                }
            }
        });
        adapter.addData(l);
        TextView terms=findViewById(R.id.termsConditions);
        // ORs in the underline flag so any paint flags already on the terms text are kept.
        terms.setPaintFlags(terms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserHelper.openTab(SupportActivity.this, getString(R.string.webSiteLicense));
            }
        });
    }

    /**
     * Opens an email draft addressed to the support mailbox with a fixed subject and an empty
     * body. The mailto: data limits resolution to email apps. If no app resolves, the same intent
     * is wrapped in a chooser titled with the share_button string.
     */
    public void onEmail(View view) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL  , new String[]{getString(R.string.mailAddressSupport)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.emailSubject));
        emailIntent.putExtra(Intent.EXTRA_TEXT   , "");
        if (emailIntent.resolveActivity(this.getPackageManager()) != null) {
            startActivity(emailIntent);
        } else {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.share_button)));
        }
    }

    /**
     * Parses the string resource with the given id as a URI and opens it with ACTION_VIEW; the
     * system picks the handling app from the URI's scheme.
     */
    private void onLink(View view, final int stringId) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(stringId))));
    }
}
