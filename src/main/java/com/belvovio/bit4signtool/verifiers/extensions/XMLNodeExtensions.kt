package com.belvovio.bit4signtool.verifiers.extensions

import com.belvovio.bit4signtool.verifiers.engine.ReportKeys
import com.belvovio.bit4signtool.verifiers.nodes.XMLNode
import java.util.Date

/** The full subject name (RFC 4514) of the node's certificate. */
fun getSubjectFullName(node: XMLNode): String? =
    node.certificate?.subjectX500Principal?.name ?: node.textnodes[ReportKeys.SUBJECT]

/** The full issuer name (RFC 4514) of the node's certificate. */
fun getIssuerFullName(node: XMLNode): String? =
    node.certificate?.issuerX500Principal?.name ?: node.textnodes[ReportKeys.ISSUER]

fun getCertStartValidityDate(node: XMLNode): Date? =
    node.certificate?.notBefore ?: node.textnodes[ReportKeys.NOT_BEFORE]?.let { SignatureUtils.extractDate(it) }

fun getCertEndValidityDate(node: XMLNode): Date? =
    node.certificate?.notAfter ?: node.textnodes[ReportKeys.NOT_AFTER]?.let { SignatureUtils.extractDate(it) }

/** Intact, valid certificate (not revoked), chained to a trusted anchor. */
val XMLNode.isCompleteStatusValid: Boolean
    get() = XMLNodeListUtils.getSignatureIsValid(this) && XMLNodeListUtils.isCertificateTrusted(this)
