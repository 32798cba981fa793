// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.mq.broadcast;

import java.lang.reflect.Method;

/** This machine is the only node: the named static method is called here. */
public class BroadcastService {
    public static void broadcastMessageWithApp(String app, String className, String methodName, Object[] args) {
        try {
            for (Method method : Class.forName(className).getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                    method.invoke(null, args);
                    return;
                }
            }
            throw new NoSuchMethodException(className + "." + methodName);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
