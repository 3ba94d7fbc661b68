// Stand-in of the host platform: gives loggers that write to stderr.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new Log(clazz.getSimpleName());
    }

    public static Log getLog(String name) {
        return new Log(name);
    }
}
