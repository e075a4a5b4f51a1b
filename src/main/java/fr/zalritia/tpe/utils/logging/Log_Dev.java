/*
 * Static logging facade: every call forwards to one swappable ILog_Dev, a do-nothing logger until
 * init installs another. The boolean d() and i() return whatever the installed logger answers,
 * false for both by default.
 */
package fr.zalritia.tpe.utils.logging;

public class Log_Dev {

    private static ILog_Dev instance = new ILog_Dev() {
        @Override
        public boolean d() {
            return false;
        }

        @Override
        public void d(Class origine, String tag, String message) {
            //On ne fait rien
        }

        @Override
        public void e(Class origine, String tag, String message) {
            //On ne fait rien
        }

        @Override
        public boolean i() {
            return false;
        }

        @Override
        public void i(Class origine, String tag, String message) {
            //On ne fait rien
        }

        @Override
        public void w(Class origine, String tag, String message) {
            //On ne fait rien
        }
    };

    /**
     * Replaces the logger for all later calls in the process; impl must not be null, since each
     * method dereferences instance directly.
     */
    public static void init(ILog_Dev impl) {
        instance = impl;
    }

    public static boolean d() {
        return instance.d();
    }

    public static void d(Class origine, String tag, String message) {
        instance.d(origine, tag, message);
    }

    public static void e(Class origine, String tag, String message) {
        instance.e(origine, tag, message);
    }

    public static boolean i() {
        return instance.i();
    }

    public static void i(Class origine, String tag, Object message) {
        // Null becomes the text "null" before toString, so logging a missing object does not
        // throw.
        message = message == null ? "null" : message;
        instance.i(origine, tag, message.toString());
    }

    public static void i(Class origine, String tag) {
        instance.i(origine, tag, "");
    }

    /**
     * Sends an empty message rather than null to the installed logger.
     */
    public static void w(Class origine, String tag) {
        w(origine, tag, "");
    }

    public static void w(Class origine, String tag, String message) {
        instance.w(origine, tag, message);
    }

    public static ILog_Dev getInstance() {
        return instance;
    }

    /**
     * Contract an installed logger fulfils; each level receives the calling class, a tag and the
     * message text.
     */
    public interface ILog_Dev {
        public boolean d();

        public void d(Class origine, String tag, String message);

        public void e(Class origine, String tag, String message);

        public boolean i();

        public void i(Class origine, String tag, String message);

        public void w(Class origine, String tag, String message);
    }
}
