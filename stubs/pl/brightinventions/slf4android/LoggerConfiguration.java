// Stand-in for pl.brightinventions.slf4android.LoggerConfiguration of slf4android (published on JitPack only, not on
// any reachable registry): configures java.util.logging, which the library's loggers write to.
package pl.brightinventions.slf4android;

import android.content.Context;

import java.util.logging.Handler;
import java.util.logging.Logger;

public class LoggerConfiguration {
    private static final LoggerConfiguration INSTANCE = new LoggerConfiguration();

    private LoggerConfiguration() {
    }

    public static LoggerConfiguration configuration() {
        return INSTANCE;
    }

    public static FileLogHandlerConfiguration fileLogHandler(Context context) {
        return new FileLogHandlerConfiguration(context);
    }

    public LoggerConfiguration addHandlerToRootLogger(Handler handler) {
        Logger.getLogger("").addHandler(handler);
        return this;
    }
}
