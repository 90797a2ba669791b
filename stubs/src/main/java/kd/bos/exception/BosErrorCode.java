// Stand-in for the host platform: its error codes.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode storageIO = new ErrorCode("storageIO");
    public static final ErrorCode parse = new ErrorCode("parse");
}
