/*
 * Filters log messages by a global on/off switch and a minimum level, then passes each message to
 * every registered listener with a tag taken from the calling class's simple name. A static
 * initializer registers a listener that sends messages to Android's Log at the matching priority.
 * The warning helpers fill "{}" placeholders before logging at level 3.
 */
package logging;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Logger {
    public static boolean enabled = true;
    // Levels: 1 = info, 2 = debug, 3 = warn, 4 = error; anything else is logged as error
    public static int  minLevel = 1;
    /**
     * A copy-on-write list lets log iterate while another thread adds a listener, without a
     * ConcurrentModificationException.
     */
    private static List<LogListener> listeners = new CopyOnWriteArrayList<>();

    static {
        Logger.addListener(new LogListener() {
            @Override
            public void print(int level, String tag, String message) {
                switch (level) {
                    case 1: {
                        Log.i(tag, message);
                        break;
                    }
                    case 2: {
                        Log.d(tag, message);
                        break;
                    }
                    case 3: {
                        Log.w(tag, message);
                        break;
                    }
                    case 4: {
                        Log.e(tag, message);
                        break;
                    }
                    default: {
                        Log.e(tag, message);
                        break;
                    }
                }
            }
        });
    }

    public static void addListener(LogListener listener) {
        listeners.add(listener);
    }

    public static void warnFormat(String text, Object... args) {
        // With no arguments the text is logged unchanged, so a literal "{}" stays in the output.
        if (args.length == 0) {
            log(3, text);
            return;
        }
        log(3, Logger.formatMessage(text, args));
    }

    public static <T> void warnValue(T value) {
        // value must be non-null, because toString is called on it directly.
        log(3, value.toString());
    }

    private static String formatMessage(String text, Object... args) {
        String toReturn = text;
        for (Object object : args) {
            // For example, ("a={} b={}", 1, null) gives "a=1 b=[null]". Extra arguments are
            // dropped once no placeholder remains, and extra placeholders stay as literal text.
            int indexOfPlaceholder = toReturn.indexOf("{}");

            if (indexOfPlaceholder == -1) {
                break;
            }

            toReturn = toReturn.substring(0, indexOfPlaceholder) + (object == null ? "[null]" : object.toString()) + toReturn.substring(indexOfPlaceholder + 2, toReturn.length());
        }
        return toReturn;
    }

    public static void log(int level, String message) {
        // With minLevel 3, only warn (3), error (4) and any higher value pass; levels above 4 are
        // printed as errors.
        if (enabled && level >= minLevel){
            for (LogListener listener : listeners) {
                listener.print(level, getCallerClassName(), message);
            }
        }
    }

    // Frame 5 is the class that called into the logger; its simple name is used as the tag
    private static String getCallerClassName()
    {
        StackTraceElement[] stElements = Thread.currentThread().getStackTrace();

        // The tag depends on a fixed stack depth, so calling log directly rather than through a
        // helper moves which frame is reported.
        if (stElements != null && stElements.length >= 6 && stElements[5] != null) {
            String className = Thread.currentThread().getStackTrace()[5].getClassName();
            // For example, "a.b.Foo" becomes "Foo"; a name with no dot is kept whole, because
            // lastIndexOf returns -1.
            return className.substring(className.lastIndexOf(".") + 1);
        }
        return "UNKNOWN";
    }

    public interface LogListener {
        void print(int level, String tag, String message);
    }
}
