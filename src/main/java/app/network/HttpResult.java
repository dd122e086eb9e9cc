/*
 * Holder for a decoded response envelope: an integer code, message text and typed data.
 */
package app.network;

public class HttpResult<T> {
    private int code;
    private String message = "";
    private T data;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Prints only the code and message, labelled errno and msg; the data is left out.
        return "HttpResult{" +
                "errno=" + code +
                ", msg='" + message + '\'' +
                '}';
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
