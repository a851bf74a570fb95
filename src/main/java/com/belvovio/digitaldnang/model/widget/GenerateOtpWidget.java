/*
 * Fixed tile for the one-time-password generation action.
 */
package com.belvovio.digitaldnang.model.widget;

public class GenerateOtpWidget extends WidgetItem {
    public GenerateOtpWidget() {
        super("title_widget_otp",ACTIONS.GENERATE_OTP,"ic_otp",0,false,false,null);
    }
}
