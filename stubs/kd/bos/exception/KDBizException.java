// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.exception;

/** The host's business exception. */
public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}
