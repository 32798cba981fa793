// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.logging;

/** Writes to standard error. */
public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void warn(String message, Throwable e) {
        write("WARN", message, e);
    }

    public void error(String message, Throwable e) {
        write("ERROR", message, e);
    }

    private void write(String level, String message, Throwable e) {
        System.err.println(level + " " + name + ": " + message + (e == null ? "" : " (" + e + ")"));
    }
}
