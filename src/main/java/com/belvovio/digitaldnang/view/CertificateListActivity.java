/*
 * Shows the certificates stored for the current device and lets the user refresh them from the
 * device. On open it reads the device and the cached certificate list from PreferencesManager and
 * binds that list to the adapter without contacting the device. The OK button runs
 * GetCertificatesTask. A successful result is saved back to preferences and then pushed into the
 * adapter, so the cache and the screen match. Tapping a certificate opens the details screen.
 */
package com.belvovio.digitaldnang.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvovio.bit4signtool.models.CryptokiCertificate;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.adapter.CertificatesAdapter;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.controller.task.AsyncTaskResult;
import com.belvovio.digitaldnang.controller.task.CryptokiAsyncTask;
import com.belvovio.digitaldnang.controller.task.GetCertificatesTask;
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo;

import java.util.Arrays;
import java.util.List;

public class CertificateListActivity extends TaskActivity {

    /**
     * Built in the constructor, so the field exists before onCreate and is shared by the list, the
     * selection callback and the refresh callback.
     */
    private CertificatesAdapter adapter;

    public CertificateListActivity() {
        adapter = new CertificatesAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_certificate_list);

        BluetoothDeviceInfo currentDevice = PreferencesManager.getCurrentDevice();

        if(currentDevice == null){
            showMessage(getString(R.string.device_not_configured), true);
        }else{
            TextView tvDeviceName = (TextView) findViewById(com.infocamere.digitaldnang.R.id.device_name);
            TextView tvDeviceAddress = (TextView) findViewById(com.infocamere.digitaldnang.R.id.device_address);

            tvDeviceName.setText(currentDevice.getName());
            tvDeviceAddress.setText(currentDevice.getAddress());

            // The list comes from preferences, not from the device. A refresh through onButtonOk
            // is the only step here that reads certificates from the device.
            List<CryptokiCertificate> certificates = PreferencesManager.getCertificates();

            adapter.setCertificates(certificates);

            adapter.setOnCertificateSelection(new CertificatesAdapter.OnCertificateSelectionListener() {
                @Override
                public void onCertificationSelection(CryptokiCertificate certificate) {
                    // The chosen certificate goes to the details screen under the "certificate"
                    // extra key, and that screen must read the same key.
                    Intent intent = new Intent(CertificateListActivity.this, CertificateDetailsActivity.class);
                    intent.putExtra("certificate", certificate);
                    startActivity(intent);
                }
            });

            ListView lvCertificates = (ListView) findViewById(com.infocamere.digitaldnang.R.id.ceritificates_list_view);
            // With no cached certificates the ListView hides itself and shows the empty text view
            // instead.
            lvCertificates.setEmptyView(findViewById(R.id.empty_text_view));
            lvCertificates.setAdapter(adapter);
        }
    }

    public void onButtonOk(View view){
        // The string passed to the task is the progress text shown while certificates are
        // reloaded.
        GetCertificatesTask task = new GetCertificatesTask(this, getString(R.string.reloading_certificates));
        task.setTaskCompletedListener(new CryptokiAsyncTask.OnTaskCompletedListener() {
            @Override
            public void taskCompleted(AsyncTaskResult result) {
                if(result.getException() != null){
                    showMessage(result.getException().getLocalizedMessage(), true);
                }else{
                    // On success the task's value is expected to be a CryptokiCertificate array.
                    // Any other type would throw a ClassCastException here.
                    CryptokiCertificate[] certificates = (CryptokiCertificate[]) result.getValue();

                    // The list is saved before the adapter is updated, so the next time the screen
                    // opens it shows the same list.
                    PreferencesManager.saveCertificates(Arrays.asList(certificates));

                    adapter.setCertificates(Arrays.asList(certificates));
                }
            }
        });
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 139 closes this screen whatever the result code was.
        if(requestCode == 139){
            finish();
        }
    }

}
