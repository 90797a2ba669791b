// Stand-in for the host platform: its runtime exception, with an error code and message arguments.
package kd.bos.exception;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(args.length > 0 ? String.valueOf(args[0]) : errorCode.getCode(), cause);
    }
}
