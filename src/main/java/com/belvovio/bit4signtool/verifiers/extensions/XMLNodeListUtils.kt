package com.belvovio.bit4signtool.verifiers.extensions

import com.belvovio.bit4signtool.R
import com.belvovio.bit4signtool.verifiers.engine.ReportKeys
import com.belvovio.bit4signtool.verifiers.nodes.SignatureNode
import com.belvovio.bit4signtool.verifiers.nodes.TimeStamp
import com.belvovio.bit4signtool.verifiers.nodes.XMLNode

/**
 * Reads the verdicts of a report node. Every answer comes from the node's text nodes, so nodes that
 * were serialized into an Intent give the same answers.
 */
object XMLNodeListUtils {

    private fun flag(node: XMLNode, key: String): Boolean = node.textnodes[key] == "true"

    /** The common name of the signer (or TSA), or the full subject when it has none. */
    @JvmStatic
    fun getSubjectFullName(node: XMLNode): String? =
        node.textnodes[ReportKeys.SUBJECT_CN] ?: node.textnodes[ReportKeys.SUBJECT]

    /**
     * The status label (a string with two arguments: signature type and "B"/"T") and its colour:
     * green when everything holds, orange when the signature is intact and the certificate valid
     * but not trusted, red otherwise.
     */
    @JvmStatic
    fun getSignatureStatusPair(node: XMLNode): Pair<Int, Int> {
        val isTimestamp = node is TimeStamp
        return when {
            node.isCompleteStatusValid ->
                Pair(if (isTimestamp) R.string.timestamp_valid else R.string.sign_valid, R.color.verifier_success)
            getSignatureIsValid(node) ->
                Pair(if (isTimestamp) R.string.timestamp_valid else R.string.sign_valid, R.color.verifier_warning)
            else ->
                Pair(if (isTimestamp) R.string.timestamp_not_valid else R.string.sign_not_valid, R.color.verifier_error)
        }
    }

    /** "CAdES", "PAdES" or "XAdES" for signatures; "RFC3161" for timestamps. */
    @JvmStatic
    fun getSignatureType(node: XMLNode): String? = node.textnodes[ReportKeys.SIGNATURE_TYPE]

    /** Intact, and made with a certificate valid (and not revoked) at the validation time. */
    @JvmStatic
    fun getSignatureIsValid(node: XMLNode): Boolean =
        flag(node, ReportKeys.SIGNATURE_INTACT) && flag(node, ReportKeys.CERT_VALID)

    /** The signature value matches the signed data and the signer certificate. */
    @JvmStatic
    fun getSignatureIsIntact(node: SignatureNode): Boolean = flag(node, ReportKeys.SIGNATURE_INTACT)

    /** A label for a failed online (revocation) check, or null when none failed. */
    @JvmStatic
    fun getVolHttpStatusLabelResId(node: SignatureNode): Int? =
        node.textnodes[ReportKeys.VOL_HTTP_STATUS]?.let {
            if (it == "0") R.string.qdigitsign_error_network else R.string.qdigitsign_error_server_error
        }

    /** The HTTP status of the failed online check (0 when the server was not reached). */
    @JvmStatic
    fun getVolHttpStatusCode(node: SignatureNode): Any? = node.textnodes[ReportKeys.VOL_HTTP_STATUS]

    @JvmStatic
    fun getHasCertificateLegalValidity(node: SignatureNode): Boolean = flag(node, ReportKeys.CERT_VALID)

    @JvmStatic
    fun isCertificateQualified(node: XMLNode): Boolean = flag(node, ReportKeys.CERT_QUALIFIED)

    @JvmStatic
    fun isCACertificateValid(node: XMLNode): Boolean = flag(node, ReportKeys.CA_CERT_VALID)

    @JvmStatic
    fun isCnipaCompliant(node: XMLNode): Boolean = flag(node, ReportKeys.CNIPA_COMPLIANT)

    @JvmStatic
    fun isDetermina189Compliant(node: XMLNode): Boolean =
        node.legalReference != "2" && node.detailedErrors.errors.isEmpty()

    @JvmStatic
    fun isDeterminaAgid1472019Compliant(node: XMLNode): Boolean =
        node.legalReference == "2" && node.detailedErrors.errors.isEmpty()

    @JvmStatic
    fun isCertificateTrusted(node: XMLNode): Boolean = flag(node, ReportKeys.CERT_TRUSTED)

    /**
     * First: where and when the status was read ("OCSP, 2024-03-01T10:00:00Z"); second: the status
     * ("REVOCATION_STATUS_GOOD", "_REVOKED" or "_UNKNOWN"). Null when no status was read.
     */
    @JvmStatic
    fun getCertificateRevocationStatusInfo(node: XMLNode): Pair<String, String>? {
        val status = node.textnodes[ReportKeys.REVOCATION_STATUS] ?: return null
        val source = node.textnodes[ReportKeys.REVOCATION_SOURCE] ?: ""
        val time = (if (status == ReportKeys.STATUS_REVOKED) node.textnodes[ReportKeys.REVOCATION_TIME] else null)
            ?: node.textnodes[ReportKeys.REVOCATION_CHECK_TIME]
        val first = if (time != null) {
            val date = SignatureUtils.extractDate(time)
            val shown = if (date != null) java.text.DateFormat.getDateTimeInstance().format(date) else time
            if (source.isEmpty()) shown else "$source, $shown"
        } else source
        return Pair(first, "REVOCATION_STATUS_$status")
    }

    @JvmStatic
    fun getCertificateAlgorithmIsSHA256(node: XMLNode): Boolean = flag(node, ReportKeys.CERT_ALGORITHM_SHA256)
}
