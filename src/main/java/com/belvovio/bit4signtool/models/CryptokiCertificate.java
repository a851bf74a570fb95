/*
 * Wraps an X509Certificate with a token label, a CKA_ID byte array and a flag for whether a
 * matching private key exists, and turns certificate fields into display values. Subject and
 * issuer attributes are read through SpongyCastle's X500Name, and validity dates are formatted
 * with a pattern the caller passes in. Key usage bits and extended key usage OIDs are mapped to
 * Android string resource ids through two static tables. Equality and hashing combine the
 * certificate with the CKA_ID, so one certificate under two ids gives two distinct entries.
 * Several accessors log a parsing error and return a default instead of throwing.
 */
package com.belvovio.bit4signtool.models;

import android.util.Base64;
import android.util.Log;

import com.belvovio.bit4signtool.R;

import java.io.Serializable;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x500.style.IETFUtils;
import org.spongycastle.asn1.x509.BasicConstraints;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509CertificateHolder;
import org.spongycastle.x509.extension.X509ExtensionUtil;

public class CryptokiCertificate implements Serializable {
	private String _label;
	private byte[] _ckaId;
	private X509Certificate _certificate;
    /**
     * Indexed by the bit position in the array from getKeyUsage, so the order must follow the
     * X.509 KeyUsage bits, from bit 0, digital signature, to bit 8, decipher only.
     */
    private static int[] keyUsageStringId = {
        R.string.usage_digital_signature,
        R.string.usage_non_repudiation,
        R.string.usage_key_encipherment,
        R.string.usage_data_encipherment,
        R.string.usage_key_agreement,
        R.string.usage_key_cert_sign,
        R.string.usage_crl_sign,
        R.string.usage_encipher_only,
        R.string.usage_decipher_only
    };
    /**
     * Maps dotted extended key usage OIDs to string resource ids and is filled once by the static
     * block below; getExtraKeyUsages skips any OID that is not a key here.
     */
    private static Map<String, Integer> extraKeyUsageMap = new HashMap<>();
    /**
     * Only the four-argument constructor can set this to true; the other constructors set false.
     */
    private boolean _hasPrivateKey;
    
    static {
        extraKeyUsageMap.put("1.3.6.1.4.1.311.10.12.1", R.string.XCN_OID_ANY_APPLICATION_POLICY);
        extraKeyUsageMap.put("1.3.6.1.4.1.311.20.1", R.string.XCN_OID_AUTO_ENROLL_CTL_USAGE);
        extraKeyUsageMap.put("1.3.6.1.4.1.311.10.5.1", R.string.XCN_OID_DRM);
        extraKeyUsageMap.put("1.3.6.1.4.1.311.21.19", R.string.XCN_OID_DS_EMAIL_REPLICATION);
        extraKeyUsageMap.put("1.3.6.1.4.1.311.10.3.4.1", R.string.XCN_OID_EFS_RECOVERY);
        extraKeyUsageMap.put("1.3.6.1.4.1.311.10.3.8", R.string.XCN_OID_EMBEDDED_NT_CRYPTO);
        extraKeyUsageMap.put("1.3.6.1.4.1.311.20.2.1", R.string.XCN_OID_ENROLLMENT_AGENT);
        extraKeyUsageMap.put("1.3.6.1.5.5.8.2.2", R.string.XCN_OID_IPSEC_KP_IKE_INTERMEDIATE);
        extraKeyUsageMap.put("1.3.6.1.4.1.311.21.5", R.string.XCN_OID_KP_CA_EXCHANGE);
        extraKeyUsageMap.put("1.3.6.1.4.1.311.10.3.1", R.string.XCN_OID_KP_CTL_USAGE_SIGNING);
        extraKeyUsageMap.put("1.3.6.1.4.1.311.10.3.12", R.string.XCN_OID_KP_DOCUMENT_SIGNING);
        extraKeyUsageMap.put("1.3.6.1.4.1.311.10.3.4", R.string.XCN_OID_KP_EFS);
        extraKeyUsageMap.put("1.3.6.1.4.1.311.10.3.11", R.string.XCN_OID_KP_KEY_RECOVERY);
        extraKeyUsageMap.put("1.3.6.1.4.1.311.21.6", R.string.XCN_OID_KP_KEY_RECOVERY_AGENT);
        extraKeyUsageMap.put("1.3.6.1.4.1.311.10.3.13", R.string.XCN_OID_KP_LIFETIME_SIGNING);
        extraKeyUsageMap.put("1.3.6.1.4.1.311.10.3.10", R.string.XCN_OID_KP_QUALIFIED_SUBORDINATION);
        extraKeyUsageMap.put("1.3.6.1.4.1.311.20.2.2", R.string.XCN_OID_KP_SMARTCARD_LOGON);
        extraKeyUsageMap.put("1.3.6.1.4.1.311.10.3.2", R.string.XCN_OID_KP_TIME_STAMP_SIGNING);
        extraKeyUsageMap.put("1.3.6.1.4.1.311.10.6.2", R.string.XCN_OID_LICENSE_SERVER);
        extraKeyUsageMap.put("1.3.6.1.4.1.311.10.6.1", R.string.XCN_OID_LICENSES);
        extraKeyUsageMap.put("1.3.6.1.4.1.311.10.3.6", R.string.XCN_OID_NT5_CRYPTO);
        extraKeyUsageMap.put("1.3.6.1.4.1.311.10.3.7", R.string.XCN_OID_OEM_WHQL_CRYPTO);
        extraKeyUsageMap.put("1.3.6.1.5.5.7.3.2", R.string.XCN_OID_PKIX_KP_CLIENT_AUTH);
        extraKeyUsageMap.put("1.3.6.1.5.5.7.3.3", R.string.XCN_OID_PKIX_KP_CODE_SIGNING);
        extraKeyUsageMap.put("1.3.6.1.5.5.7.3.4", R.string.XCN_OID_PKIX_KP_EMAIL_PROTECTION);
        extraKeyUsageMap.put("1.3.6.1.5.5.7.3.5", R.string.XCN_OID_PKIX_KP_IPSEC_END_SYSTEM);
        extraKeyUsageMap.put("1.3.6.1.5.5.7.3.6", R.string.XCN_OID_PKIX_KP_IPSEC_TUNNEL);
        extraKeyUsageMap.put("1.3.6.1.5.5.7.3.7", R.string.XCN_OID_PKIX_KP_IPSEC_USER);
        extraKeyUsageMap.put("1.3.6.1.5.5.7.3.9", R.string.XCN_OID_PKIX_KP_OCSP_SIGNING);
        extraKeyUsageMap.put("1.3.6.1.5.5.7.3.1", R.string.XCN_OID_PKIX_KP_SERVER_AUTH);
        extraKeyUsageMap.put("1.3.6.1.5.5.7.3.8", R.string.XCN_OID_PKIX_KP_TIMESTAMP_SIGNING);
        extraKeyUsageMap.put("1.3.6.1.4.1.311.10.3.9", R.string.XCN_OID_ROOT_LIST_SIGNER);
        extraKeyUsageMap.put("1.3.6.1.4.1.311.10.3.5", R.string.XCN_OID_WHQL_CRYPTO);
    }

	/**
	 * Certificate-only form with an empty label, a one-byte zero CKA_ID and no private key, so two
	 * such wrappers of the same certificate are equal.
	 */
	public CryptokiCertificate(X509Certificate cert) {
		this._label = "";
		this._ckaId = new byte[]{0};
		this._certificate = cert;
		this._hasPrivateKey = false;
	}
	
	public CryptokiCertificate(String label, byte[] ckaId, X509Certificate cert) {
		this._label = label;
		this._ckaId = ckaId;
		this._certificate = cert;
		this._hasPrivateKey = false;
	}

	public CryptokiCertificate(String label, byte[] ckaId, X509Certificate cert, boolean hasPrivateKey) {
		this._label = label;
		this._ckaId = ckaId;
		this._certificate = cert;
		this._hasPrivateKey = hasPrivateKey;
	}

	public byte[] getCkaId() {
		return this._ckaId;
	}

	/**
	 * Falls back to the subject CN only when the label is null, so the empty label from the first
	 * constructor is returned as it is. On an encoding error the stack trace is printed and the
	 * null label is returned.
	 */
	public String getLabel() {

		if (_label == null)
			try {
				return getSubjectName();
			} catch (CertificateEncodingException e) {
				e.printStackTrace();
			}

		return this._label;
	}
	
	public X509Certificate getX509Certificate() {
		return _certificate;
	}

	public boolean hasPrivateKey(){ return _hasPrivateKey; }

	/**
	 * Rebuilds the certificate as a holder to get its X500Name, takes the first value of the first
	 * RDN with this oid and renders it with IETFUtils; a missing attribute gives an empty string.
	 * For a subject "CN=Test User, O=Example" and BCStyle.CN the result is "Test User".
	 */
	public String getSubjectValue(ASN1ObjectIdentifier oid) throws CertificateEncodingException {
		X509CertificateHolder bouncyCastleCert = new JcaX509CertificateHolder(this._certificate);
		X500Name x500name = bouncyCastleCert.getSubject();
		return x500name.getRDNs(oid).length > 0 ? IETFUtils.valueToString(x500name.getRDNs(oid)[0].getFirst().getValue()) : "";
	}
	
	/**
	 * Same lookup as getSubjectValue, applied to the issuer name.
	 */
	public String getIssuerValue(ASN1ObjectIdentifier oid) throws CertificateEncodingException {
		X509CertificateHolder bouncyCastleCert = new JcaX509CertificateHolder(this._certificate);
		X500Name x500name = bouncyCastleCert.getIssuer();
		return x500name.getRDNs(oid).length > 0 ? IETFUtils.valueToString(x500name.getRDNs(oid)[0].getFirst().getValue()) : "";
	}

	public String getSubjectName() throws CertificateEncodingException {
		return getSubjectValue(BCStyle.CN);
	}
	
	public String getIssuerName() throws CertificateEncodingException {
		return getIssuerValue(BCStyle.CN);
	}

	/**
	 * Builds a new formatter on each call with the default locale, so month and day names follow
	 * the device language.
	 */
	public String getStartValidityDate(String format) {
		return (new SimpleDateFormat(format, Locale.getDefault())).format(this._certificate.getNotBefore());
	}
	
	public String getEndValidityDate(String format) {
		return (new SimpleDateFormat(format, Locale.getDefault())).format(this._certificate.getNotAfter());
	}

    public Date getEndValidityDate() {
        return this._certificate.getNotAfter();
    }

    /**
     * Each true bit i adds keyUsageStringId[i], in bit order. For example, bits {true, false,
     * true} give [usage_digital_signature, usage_key_encipherment], and a certificate without the
     * KeyUsage extension gives an empty array.
     */
    public Integer[] getKeyUsages() {
        List<Integer> usages = new ArrayList<>();

        boolean[] keyUsages = _certificate.getKeyUsage();
        
        if (keyUsages != null)
            for (int i = 0; i < keyUsages.length; i++)
                if (keyUsages[i])
                    usages.add(CryptokiCertificate.keyUsageStringId[i]);

        return usages.toArray(new Integer[usages.size()]);
    }
	
	/**
	 * Keeps only the OIDs found in extraKeyUsageMap, in the certificate's order. For example,
	 * ["1.3.6.1.5.5.7.3.2", "1.2.3"] gives [XCN_OID_PKIX_KP_CLIENT_AUTH]. A parsing error prints
	 * its trace and returns an empty array.
	 */
	public Integer[] getExtraKeyUsages() {
		List<Integer> usages = new ArrayList<>();
		
		try {
			List<String> keyUsages = _certificate.getExtendedKeyUsage();
			
			if (keyUsages != null)
                for (String key : keyUsages)
                    if (extraKeyUsageMap.keySet().contains(key))
                        usages.add(extraKeyUsageMap.get(key));
			
		} catch (CertificateParsingException e) {
			e.printStackTrace();
		}
			        
        return usages.toArray(new Integer[usages.size()]);
	}
	
	/**
	 * Requires an RSA key, because any other key type fails the cast with ClassCastException. The
	 * modulus comes back as lowercase hexadecimal without leading zeros.
	 */
	public String getPublicModulus() {
		RSAPublicKey publicKey = (RSAPublicKey) _certificate.getPublicKey();        
		return publicKey.getModulus().toString(16);
	}

	public Boolean isCACertificate() {
		Boolean isCA = false;

		if (_certificate.getExtensionValue("2.5.29.19") != null) {
			try {
				isCA = BasicConstraints.getInstance(
						X509ExtensionUtil.fromExtensionValue(
								_certificate.getExtensionValue("2.5.29.19")))
						.isCA();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isCA;
	}

    public Boolean isForDigitalSignature() {
        return (_certificate.getKeyUsage() != null) && _certificate.getKeyUsage()[1];
    }
	
	/**
	 * True only when the extended key usage list contains the client-authentication OID. No
	 * extension gives false, and a parsing error is logged and also gives false.
	 */
	public Boolean isForClientAuthentication() {
		Boolean isCA = false;
		
		try {
			isCA = _certificate.getExtendedKeyUsage() != null && _certificate.getExtendedKeyUsage().contains("1.3.6.1.5.5.7.3.2");
		} catch (CertificateParsingException e) {
			Log.e(getClass().getName(), e.getMessage());
		}
		
		return isCA;
	}

	public String getBase64EncodedString() throws CertificateEncodingException {
		// The DER encoding is Base64-encoded as one line with no breaks because of NO_WRAP;
		// NO_CLOSE only matters for streams.
		return Base64.encodeToString(_certificate.getEncoded(), Base64.NO_WRAP | Base64.NO_CLOSE);
	}

	public byte[] getValue() {
		try {
			// Returns the DER bytes, or null after logging when encoding fails.
			return _certificate.getEncoded();
		} catch (CertificateEncodingException e) {
			Log.e(getClass().getName(), e.getMessage());
		}

		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CryptokiCertificate) {
			CryptokiCertificate cert = (CryptokiCertificate) obj;
			// Certificates and CKA_ID contents must both match, while label and private-key flag
			// are ignored.
			return cert._certificate.equals(this._certificate) && Arrays.equals(cert._ckaId, this._ckaId);
		}

		return false;
	}

	@Override
	public int hashCode() {
		try {
			// Sums the CKA_ID hash and the hash of the Base64 DER string; this agrees with equals
			// because equal certificates share one encoding. If encoding fails, only the CKA_ID
			// hash is used.
			return Arrays.hashCode(_ckaId) + getBase64EncodedString().hashCode();
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		}

		return Arrays.hashCode(_ckaId);
	}
}
