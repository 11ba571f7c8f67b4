/*
 * Checked exception that carries a numeric error code and message; only the two-argument
 * constructor sets both fields, so the other constructors leave the code 0 and the message null.
 */
package cn.com.brivotia.netpassapi;

/**
 * 
 * <p>
 * AuthAPIException:OTP异常.
 */
public class AuthAPIException extends Exception {

    private int errnum;

    private String errmsg;

    AuthAPIException() {
        super();
    }

    AuthAPIException(String msg) {
        super(msg);
    }

    AuthAPIException(int err, String msg) {
        super(msg);
        this.errmsg = msg;
        this.errnum = err;
    }

    public int getErrorNum() {
        return this.errnum;
    }

    public String getErrorMsg() {
        return this.errmsg;
    }
}
