package app.exception;

/**
 * An error answer of the app's server: its message and return code (retcode). Callers read the
 * code as returnCode or code and may overwrite it (a declined ad offer sets it to 1).
 */
public class ApiException extends RuntimeException {

    private int returnCode;

    public ApiException() {
        this(null, 0);
    }

    public ApiException(String message, int returnCode) {
        super(message);
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public int getCode() {
        return returnCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
