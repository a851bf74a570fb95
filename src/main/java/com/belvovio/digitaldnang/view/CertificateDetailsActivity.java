/*
 * Shows a certificate passed in the certificate extra: its subject, its issuer, its validity dates
 * in day/month/year form, and its key usage and extended key usage lists. An extra that is not a
 * CryptokiCertificate leaves the layout's default texts in place. The header image is set in every
 * case.
 */
package com.belvovio.digitaldnang.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovio.bit4signtool.models.CryptokiCertificate;
import com.belvovio.digitaldnang.R;

import java.io.Serializable;
import java.security.cert.CertificateEncodingException;

public class CertificateDetailsActivity extends TaskActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_certificate_details);

        Intent mIntent = getIntent();
        Serializable certificateData = mIntent.getSerializableExtra("certificate");
        if (certificateData != null && certificateData instanceof CryptokiCertificate) {
            CryptokiCertificate certificate = (CryptokiCertificate) certificateData;
            TextView subject = findViewById(R.id.subject_text_view);
            // A subject or issuer that fails to encode only prints the trace and keeps the view's
            // layout text; the remaining fields are still filled.
            try {
                subject.setText(certificate.getSubjectName());
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            }
            TextView issuer = findViewById(R.id.issuer_text_view);
            try {
                issuer.setText(certificate.getIssuerName());
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            }
            TextView period = findViewById(R.id.validity_text_view);
            // Both dates are formatted as dd/MM/yyyy and placed into the resource format string in
            // start-then-end order.
            period.setText(String.format(getString(R.string.certificate_validity_period_format), certificate.getStartValidityDate("dd/MM/yyyy"), certificate.getEndValidityDate("dd/MM/yyyy")));
            TextView keyUsage = findViewById(R.id.keyusage_text_view);
            // Each usage value is used as a string resource id and appended as its own "- " line;
            // an empty list makes the group INVISIBLE, which keeps its space in the layout.
            if (certificate.getKeyUsages().length > 0) {
                keyUsage.setText("");
                for (Integer usage : certificate.getKeyUsages())
                    keyUsage.append("- " + getString(usage) + "\n");
            } else
                findViewById(R.id.key_usage_group).setVisibility(View.INVISIBLE);
            TextView extKeyUsage = findViewById(R.id.ext_keyusage_text_view);
            // Same handling as key usage: one line per resource id, or an invisible group when the
            // list is empty.
            if (certificate.getExtraKeyUsages().length > 0) {
                extKeyUsage.setText("");
                for (Integer ext : certificate.getExtraKeyUsages())
                    extKeyUsage.append("- " + getString(ext) + "\n");
            } else
                findViewById(R.id.ext_key_usage_group).setVisibility(View.INVISIBLE);
        }

        ((ImageView) findViewById(R.id.header_image)).setImageResource(R.drawable.ic_header_certificate);
    }

    @Override
    public void onBackPressed(View view) {
        // Forwards the view-click variant to the standard back handling.
        super.onBackPressed();
    }
}
