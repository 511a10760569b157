// Stand-in for the host platform's business exception: a runtime exception that carries an error code.
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    /** A business exception with a message alone; it is shown to the person. */
    public KDBizException(String message) {
        super(message);
        this.errorCode = null;
    }

    public KDBizException(Throwable cause, ErrorCode errorCode) {
        super(errorCode.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public KDBizException(ErrorCode errorCode) {
        this(null, errorCode);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
