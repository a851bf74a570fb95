/*
 * Exception tagged with one of a fixed set of device errors, each bound to a string resource id
 * that getMessage resolves through the application context.
 */
package com.belvovio.digitaldnang.controller.exception;

import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;

public class DeviceException extends Exception {

    /**
     * ERROR
     * Enum Exception of known errors
     */
    public enum ERROR {
        DEVICE_NOT_FOUND(R.string.device_not_found),
        DEVICE_NOT_PAIRED(R.string.device_not_paired),
        CONNECTION_FAILED(R.string.connection_failed),
        DISCONNECTION_FAILED(R.string.disconnection_failed),
        DEVICE_CONFIGURATION_FAILED(R.string.device_configuration_failed),
        DEVICE_READ_CONFIGURATION_FAILED(R.string.device_read_configuration_failed),
        COMMAND_FAILED(R.string.device_command_failed),
        DEVICE_READ_INFO_FAILED(R.string.device_read_info_failed);

        /**
         * A string resource id, passed to getString when the message is built.
         */
        private final int id;
        ERROR(int _id) { id=_id; }
        public int getValue() { return id; }
    }

    private ERROR error;

    /**
     * e must be non-null, since getMessage calls getValue on it.
     */
    public DeviceException(ERROR e){
        this.error = e;
    }

    /**
     * getMessage
     * Method that return Throwable error message
     * @return String
     */
    @Override
    public String getMessage() {
        // Resolved on every call, so the text follows the current locale resources.
        return DigitalDNAApplication.getAppContext().getString(error.getValue());
    }
}
