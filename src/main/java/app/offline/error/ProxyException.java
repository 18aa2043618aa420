/*
 * Checked exception carrying an int code with its message; the no-argument constructor leaves code
 * at 0.
 */
package app.offline.error;

public class ProxyException extends Exception {
    public static final long serialVersionUID = 1L;

    public ProxyException() {
        super();
    }
    public ProxyException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int code;
}
