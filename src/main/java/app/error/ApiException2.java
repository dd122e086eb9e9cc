/*
 * Exception carrying an integer code alongside its message; getCode returns it.
 */
package app.error;

public class ApiException2 extends Exception {
    private int code;

    public ApiException2(int code, String error) {
        super(error);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
