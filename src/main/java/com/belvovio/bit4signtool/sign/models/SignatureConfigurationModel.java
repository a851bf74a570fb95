package com.belvovio.bit4signtool.sign.models;

/**
 * Per-run options of a signer: whether the key is on the token (local) or on the remote signature
 * service.
 */
public class SignatureConfigurationModel {

    private final boolean useRemoteSignature;

    private SignatureConfigurationModel(boolean useRemoteSignature) {
        this.useRemoteSignature = useRemoteSignature;
    }

    public boolean getUseRemoteSignature() {
        return useRemoteSignature;
    }

    public static class Builder {
        private boolean useRemoteSignature = false;

        public Builder useRemoteSignature(boolean value) {
            this.useRemoteSignature = value;
            return this;
        }

        public SignatureConfigurationModel build() {
            return new SignatureConfigurationModel(useRemoteSignature);
        }
    }
}
