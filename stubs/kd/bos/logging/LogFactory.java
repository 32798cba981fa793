// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }
}
