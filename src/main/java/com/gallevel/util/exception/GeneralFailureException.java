/*
 * Checked exception holding a user-facing message, customerMsg, which is also its exception
 * message, and a separate errorMsg detail. The constructors log these messages when the exception
 * is created.
 */
package com.gallevel.util.exception;

import android.util.Log;

public class GeneralFailureException extends Exception {

    private static final long serialVersionUID = -7055902446266420408L;
    public String customerMsg;

    public String errorMsg;
    public Throwable t;

    /**
     * Logs customerMsg at info level and errorMsg at error level.
     */
    public GeneralFailureException(String customerMsg, String errorMsg) {
        super(customerMsg);
        this.customerMsg = customerMsg;
        this.errorMsg = errorMsg;

        Log.i("error", customerMsg);
        Log.e("error", errorMsg);
    }

    public GeneralFailureException(String customerMsg) {
        super(customerMsg);
        this.customerMsg = customerMsg;

        Log.i("error", customerMsg);
    }

    /**
     * Leaves both messages null and logs nothing.
     */
    public GeneralFailureException() {
        super();
    }

    /**
     * Changes only the field; getMessage() keeps the constructor's value.
     */
    public void setCustomerMsg(String customerMsg) {
        this.customerMsg = customerMsg;
    }

    public String getCustomerMsg() {
        return customerMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
