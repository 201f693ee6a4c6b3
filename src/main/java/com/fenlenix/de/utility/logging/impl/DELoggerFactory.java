/*
 * Configures logback's root logger on Android, either in code (a Logcat appender plus an optional
 * file appender) or from an XML configuration read by Joran from a raw resource or an asset. Every
 * static method delegates to one shared bridge instance, which holds the root logger and a flag
 * that makes getLogger return a no-op logger. That flag is cleared by allowSetupInternalLogger and
 * by every init path. Each init resets the logger context first, so a later init replaces the
 * earlier appenders instead of adding to them.
 */
package com.fenlenix.de.utility.logging.impl;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;
import ch.qos.logback.core.joran.spi.JoranException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LoggerFactory.
 * 
 */
@SuppressWarnings("unused")
public final class DELoggerFactory {

    /**
     * The single bridge instance; all configuration state lives in it, so every static method
     * affects the same setup.
     */
    private static InternalLoggerBridge loggerBridge = new InternalLoggerBridge();
    /**
     * Fields are thread name, level padded to five characters, class name abbreviated to 36
     * characters, method, line, message and newline. When this exact constant is passed, the file
     * appender gets the same layout with a timestamp in front.
     */
    public static final String DEFAULT_PATTERN = "[%thread] %-5level %class{36}.%M %L - %msg%n";

    public static void allowSetupInternalLogger() {
        loggerBridge.allowsInternalLoggingTransport();
    }

    public static void init() {
        // Defaults to WARN and DEFAULT_PATTERN, with Logcat output only.
        init("WARN", DEFAULT_PATTERN);
    }

    public static void init(final String logLevel) {
        init(logLevel, DEFAULT_PATTERN);
    }

    private static void initInternal(final String logLevel, final String pattern, final Context baseContext, final String filename) {
        // getApplicationContext is called on baseContext here, so a file-logging init needs a
        // non-null context, unlike the code-only path.
        loggerBridge.initFromCode(logLevel, pattern, baseContext.getApplicationContext(), filename);
    }

    public static void init(final String logLevel, final String pattern) {
        // Passes a null context and file name, so only the Logcat appender is built and the
        // context is never used.
        loggerBridge.initFromCode(logLevel, pattern);
    }

    /**
     * Initalize the default logger bridge with support to the file and normal sysout appenders 
     * @param logLevel the log level
     * @param baseContext the application context
     * @param filename the filename when you want to save all the logs
     */
    public static void initWithOnFileSupport(final String logLevel, final Context baseContext, final String filename) {
        initInternal(logLevel, DEFAULT_PATTERN, baseContext, filename);
    }

    /**
     * Configure from an XML raw resource.
     */
    public static void initFromResourceFile(final Context appContext, final int xmlResId) {
        loggerBridge.initFromXmlResFile(appContext, xmlResId);
    }

    /**
     * Configure from an XML file in assets.
     * 
     * @throws IOException if the asset cannot be opened
     */
    public static void initFromAssetFile(final Context appContext, final String assetName) throws IOException {
        loggerBridge.initFromXmlAssetFile(appContext, assetName);
    }

    public static String getLogLevel() {
        return loggerBridge.getLogLevel();
    }

    public static void setLogLevel(final String logLevel) {
        loggerBridge.setLogLevel(logLevel);
    }

    public static Logger getLogger() {
        return getLogger(DELoggerFactory.class);
    }

    public static Logger getLogger(final Class<?> clazz) {
        return loggerBridge.getLogger(clazz);
    }

    private static class InternalLoggerBridge {

        private static final String UNKNOWN = "UNKNOWN";
        private static final Object lock = new Object();
        /**
         * Starts true, so getLogger hands out NOOP_LOGGER until logging is enabled. A caller that
         * fetched a logger earlier keeps that no-op instance.
         */
        private boolean useNoop = true;
        private ch.qos.logback.classic.Logger root;
        private static final Logger NOOP_LOGGER = new NoopLogger();

        void allowsInternalLoggingTransport() {
            useNoop = false;
        }

        private void initRoot() {
            synchronized (lock) {
                if (root == null) {
                    root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
                }
            }
        }

        String getLogLevel() {
            // Returns UNKNOWN until a code-based init has captured root; the XML paths never call
            // initRoot, so after them this still reports UNKNOWN.
            return root == null ? UNKNOWN : root.getLevel().levelStr;
        }

        void setLogLevel(final String logLevel) {
            // An unrecognised or null name falls back to WARN; for example, "VERBOSE" becomes
            // WARN.
            setLogLevel(Level.toLevel(logLevel, Level.WARN));
        }

        void setLogLevel(final Level logLevel) {
            // Before a code-based init, root is null and the level change is silently dropped.
            if (root != null) {
                root.setLevel(logLevel);
            }
        }

        /**
         * Setup Logger.
         * 
         * @param logLevel
         *            "INFO"/"DEBUG"/"TRACE"/"ERROR"/"WARN"
         */
        void initFromCode(final String logLevel, final String pattern, final Context context, final String fileName) {
            // The order matters: enable real loggers, capture root, reset the context (which drops
            // appenders from any earlier init), then set the level, and start the encoder before
            // any appender uses it.
            allowsInternalLoggingTransport();
            initRoot();
            final LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
            loggerContext.reset();
            setLogLevel(logLevel);
            final PatternLayoutEncoder encoder = new PatternLayoutEncoder();
            encoder.setContext(loggerContext);
            encoder.setPattern(pattern);
            encoder.start();

            // A file is written only when a name is given and external storage is mounted;
            // otherwise an error goes to Logcat and setup continues with Logcat only.
            if (fileName != null) {
                if (isExternalStorageWritable()) {
                    final FileAppender<ILoggingEvent> fileAppender = new FileAppender<ILoggingEvent>();
                    fileAppender.setContext(loggerContext);
                    // Resolves to the app-specific external files directory joined with the given
                    // name.
                    fileAppender.setFile(getFileStreamPath(context, fileName).getAbsolutePath());

                    // This is a reference comparison, so only the DEFAULT_PATTERN constant itself
                    // gets the timestamped file encoder. An equal string built elsewhere shares
                    // the Logcat encoder instead.
                    if (pattern == DEFAULT_PATTERN) {
                        final PatternLayoutEncoder fileEncoder = new PatternLayoutEncoder();
                        fileEncoder.setContext(loggerContext);
                        fileEncoder.setPattern("%d{yyyy-MM-dd HH:mm:ss} " + pattern);
                        fileEncoder.start();
                        fileAppender.setEncoder(fileEncoder);
                    } else {
                        // use the same pattern
                        fileAppender.setEncoder(encoder);
                    }

                    // start the appender
                    fileAppender.start();

                    // add the appender to the root logger
                    root.addAppender(fileAppender);
                } else {
                    Log.e("DELoggerFactory", "isExternalStorageWritable false");
                }
            }

            // The Logcat appender is added on every code path, using the encoder without a
            // timestamp.
            final LogcatAppender appender = new LogcatAppender();
            appender.setContext(loggerContext);
            appender.setEncoder(encoder);
            appender.start();
            root.addAppender(appender);
        }

        public boolean isExternalStorageWritable() {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                return true;
            }
            return false;
        }

        void initFromXmlAssetFile(final Context appContext, final String assetName) throws IOException {
            final AssetManager assetManager = appContext.getAssets();
            final InputStream is = assetManager.open(assetName);

            try {
                initWithInputStream(is);
            } catch (final JoranException e) {
                // A configuration error is rethrown unchecked, while an IOException from opening
                // the asset propagates as declared.
                throw new RuntimeException(e);
            } finally {
                // This call sits in finally, so it runs whether configuration succeeds or throws.
                it.jalritix.bcl.IO.IOUtils.tryClose(is);
            }
        }

        private void initWithInputStream(final InputStream is) throws JoranException {
            allowsInternalLoggingTransport();
            final LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
            // The context is reset before doConfigure, so the XML configuration replaces any
            // previous code-based or XML setup rather than adding to it.
            loggerContext.reset();

            final JoranConfigurator joranConfigurator = new JoranConfigurator();
            joranConfigurator.setContext(loggerContext);
            joranConfigurator.doConfigure(is);
        }

        void initFromXmlResFile(final Context appContext, final int xmlResId) {
            final Resources resources = appContext.getResources();
            final InputStream is = resources.openRawResource(xmlResId);

            try {
                initWithInputStream(is);
            } catch (final JoranException e) {
                throw new RuntimeException(e);
            } finally {
                it.jalritix.bcl.IO.IOUtils.tryClose(is);
            }
        }

        private File getFileStreamPath(final Context context, final String filename) {
            return new File(context.getExternalFilesDir(null), filename);
        }

        Logger getLogger(final Class<?> clazz) {
            // The choice is made on every call, so loggers requested after any init are real
            // logback loggers.
            return useNoop ? NOOP_LOGGER : LoggerFactory.getLogger(clazz);
        }


		public void initFromCode(String logLevel, String pattern) {
			initFromCode(logLevel, pattern, null, null);
			
		}
    }

}
