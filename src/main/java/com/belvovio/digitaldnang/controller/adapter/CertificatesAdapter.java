/*
 * Shows a list of Cryptoki certificates, one row per certificate with its subject name as title
 * and issuer name as subtitle, and reports a tapped row's certificate to an
 * OnCertificateSelectionListener. The list is replaced wholesale by setCertificates, and both it
 * and getView hold the list's monitor so a row is never bound while the contents are being
 * swapped.
 */
package com.belvovio.digitaldnang.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvovio.bit4signtool.models.CryptokiCertificate;
import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;

import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CertificatesAdapter extends BaseAdapter {

	private OnCertificateSelectionListener listener;
	/**
	 * Final so it can serve as the lock object; its contents are replaced, never the list itself.
	 */
	private final List<CryptokiCertificate> certificates;

	public CertificatesAdapter() {
		certificates = new ArrayList<>();
	}

	public void setOnCertificateSelection(final OnCertificateSelectionListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return certificates.size();
	}

	@Override
	public Object getItem(int i) {
		return certificates.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View cellView, ViewGroup viewGroup) {
		synchronized (certificates) {
			Context context = DigitalDNAApplication.getAppContext();
			if (cellView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				cellView = inflater.inflate(R.layout.table_cell_image_title_subtitle_more, viewGroup, false);
			}

			// Captured by the click listener below, so a recycled row reports the certificate it
			// was last bound to.
			final CryptokiCertificate certificate = certificates.get(i);
			TextView tvTitle = (TextView) cellView.findViewById(R.id.cellTitle);
			TextView tvSubtitle = (TextView) cellView.findViewById(R.id.cellSubTitle);

			// Subject and issuer are tried separately, so a failure on one still shows the other.
			// A field that fails is left blank.
			try {
				tvTitle.setText(certificate.getSubjectName());
			} catch (CertificateEncodingException e) {
				tvTitle.setText("");
				e.printStackTrace();
			}

			try {
				tvSubtitle.setText(certificate.getIssuerName());
			} catch (CertificateEncodingException e) {
				tvSubtitle.setText("");
				e.printStackTrace();
			}

			cellView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) listener.onCertificationSelection(certificate);
				}
			});

			return cellView;
		}
	}

	/**
	 * Imposta la lista di certificati da inserire nelle righe della lista
	 */
	public void setCertificates(final List<CryptokiCertificate> newCertificates) {
		synchronized (certificates) {
			certificates.clear();
			// The incoming elements are copied into the adapter's own list, so later changes to
			// the caller's list do not reach the rows until setCertificates is called again.
			certificates.addAll(newCertificates);
		}
		// Notified outside the lock so observers are called without holding the list's monitor.
		notifyDataSetChanged();
	}

	public interface OnCertificateSelectionListener {

		void onCertificationSelection(final CryptokiCertificate certificate);

	}
}
