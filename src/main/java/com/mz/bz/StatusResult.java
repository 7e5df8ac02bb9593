/*
 * Holds one int status, read and written through getCode and setCode.
 */
package com.mz.bz;

public class StatusResult {

    private int status;

    public int getCode() {
        return status;
    }

    public void setCode(int code) {
        this.status = code;
    }
}
