// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    /** The stand-in has one signed-in user. */
    public static RequestContext get() {
        return CURRENT;
    }

    public String getUserId() {
        // Here get always returns one shared context whose user id is fixed at "1". The platform's
        // RequestContext reports the user of the current request.
        return "1";
    }
}
