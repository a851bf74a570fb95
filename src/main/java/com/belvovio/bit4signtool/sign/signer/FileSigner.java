package com.belvovio.bit4signtool.sign.signer;

import com.belvovio.bit4signtool.exceptions.CryptokiException;
import com.belvovio.bit4signtool.sign.models.SignatureConfigurationModel;

/**
 * Signs the file of a SignatureConfiguration. On success the configuration's signedFilePath
 * holds the output.
 */
public interface FileSigner {

    void sign(SignatureConfigurationModel model) throws CryptokiException;
}
