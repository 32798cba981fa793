/*
 * The platform's unchecked business exception, optionally carrying a cause.
 */
package kd.isc.iscb.util.except;

/**
 * 集成平台业务异常
 */
public class IscBizException extends RuntimeException {
    public IscBizException(String message) {
        super(message);
    }

    public IscBizException(String message, Throwable cause) {
        super(message, cause);
    }
}
