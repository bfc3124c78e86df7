/*
 * Sends Timber log calls to logback through one SLF4J logger. The constructor resets logback and
 * rebuilds the root logger at DEBUG level with a logcat appender. When verbose logging is enabled
 * in preferences it also adds two rolling file appenders under filesDir/logs, one writing plain
 * text and one writing HTML. The static LatestLogFile and LatestHtmlLogFile helpers return the
 * same paths those appenders write to, and StopLogging detaches every appender from the root
 * logger.
 */
package org.fenvotra.shabbattimes.app;

import android.content.Context;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.html.HTMLLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.encoder.LayoutWrappingEncoder;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.FileSize;
import ch.qos.logback.core.util.StatusPrinter;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.fenvotra.shabbattimes.util.PreferenceUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import timber.log.Timber;

public class FileLoggingTree extends Timber.Tree {

    /**
     * Every Timber call goes through this single logger, so %logger{0} always prints
     * FileLoggingTree and the Timber tag has to travel inside the message.
     */
    private static final org.slf4j.Logger mLogger = LoggerFactory.getLogger(FileLoggingTree.class);

    private static final String LOG_PREFIX = "notification-log";

    public FileLoggingTree(Context context) {
        String path = context.getFilesDir() + "/logs";
        configureLogger(path);
    }

    /**
     * After this, log calls still reach the root logger but no appender writes them anywhere.
     */
    public static void StopLogging() {

        ch.qos.logback.classic.Logger rootLogger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        rootLogger.detachAndStopAllAppenders();
    }

    public static File LatestLogFile(Context context) {
        // This resolves to filesDir/logs/notification-log-latest.txt, the file the text appender
        // writes.
        return new File(context.getFilesDir(), "/logs/" + LOG_PREFIX + "-latest" + ".txt");
    }

    public static File LatestLogFile(String path) {
        return new File(path, LOG_PREFIX + "-latest" + ".txt");
    }

    public static File LatestHtmlLogFile(Context context) {
        return new File(context.getFilesDir(), "/logs/" + LOG_PREFIX + "-latest" + ".htm");
    }

    public static File LatestHtmlLogFile(String path) {
        return new File(path, LOG_PREFIX + "-latest" + ".htm");
    }

    private void configureLogger(String logPath) {

        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Resetting drops appenders from any earlier configuration, so building this tree a second
        // time does not write every line twice.
        loggerContext.reset();

        ch.qos.logback.classic.Logger rootLogger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        // Stops and removes any appenders still attached to the root logger, so only the ones
        // added below remain.
        rootLogger.detachAndStopAllAppenders();

        // DEBUG lets through every priority that log() forwards: debug, info, warn and error.
        rootLogger.setLevel(Level.DEBUG);

        // Rolling text and HTML log files, only when verbose logging is enabled
        if (PreferenceUtil.isVerboseLoggingEnabled().get()) {

            // The text file rolls once it grows past 5MB.
            SizeBasedTriggeringPolicy<ILoggingEvent> rfaStp = new SizeBasedTriggeringPolicy<>();
            rfaStp.setContext(loggerContext);
            rfaStp.setMaxFileSize(FileSize.valueOf("5MB"));
            rfaStp.start();

            RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<>();
            rollingFileAppender.setContext(loggerContext);
            rollingFileAppender.setAppend(true);
            rollingFileAppender.setFile(logPath + "/" + LOG_PREFIX + "-latest" + ".txt");
            rollingFileAppender.setTriggeringPolicy(rfaStp);

            // On each roll the latest file becomes .1.txt, .1 becomes .2, and so on, so at most
            // .5.txt is kept besides the latest file.
            FixedWindowRollingPolicy rfaFrp = new FixedWindowRollingPolicy();
            rfaFrp.setContext(loggerContext);
            // The policy is given its parent appender before start() because it needs the
            // appender's active file name to roll.
            rfaFrp.setParent(rollingFileAppender);
            rfaFrp.setFileNamePattern(logPath + "/" + LOG_PREFIX + ".%i.txt");
            rfaFrp.setMaxIndex(5);
            rfaFrp.setMinIndex(1);
            rfaFrp.start();

            PatternLayoutEncoder rfaEncoder = new PatternLayoutEncoder();
            rfaEncoder.setContext(loggerContext);
            rfaEncoder.setCharset(StandardCharsets.UTF_8);
            // %logger{0} prints the logger's simple class name; the tab separates the thread from
            // the rest of the line.
            rfaEncoder.setPattern("%date{M/d HH:mm:ss} [%thread] \t%logger{0} %msg%n");
            rfaEncoder.start();

            // Policy and encoder are set before the appender is started; logback does not start an
            // appender that lacks them.
            rollingFileAppender.setRollingPolicy(rfaFrp);
            rollingFileAppender.setEncoder(rfaEncoder);
            rollingFileAppender.start();
            rootLogger.addAppender(rollingFileAppender);

            // The HTML file uses its own 5MB trigger and rolling window, separate from the text
            // file's.
            SizeBasedTriggeringPolicy<ILoggingEvent> rfaStpL = new SizeBasedTriggeringPolicy<>();
            rfaStpL.setContext(loggerContext);
            rfaStpL.setMaxFileSize(FileSize.valueOf("5MB"));
            rfaStpL.start();

            RollingFileAppender<ILoggingEvent> rollingFileAppenderAllLogs = new RollingFileAppender<>();
            rollingFileAppenderAllLogs.setContext(loggerContext);
            rollingFileAppenderAllLogs.setAppend(true);
            rollingFileAppenderAllLogs.setFile(logPath + "/" + LOG_PREFIX + "-latest" + ".htm");
            rollingFileAppenderAllLogs.setTriggeringPolicy(rfaStpL);

            FixedWindowRollingPolicy rfaFrpAllLogs = new FixedWindowRollingPolicy();
            rfaFrpAllLogs.setContext(loggerContext);
            rfaFrpAllLogs.setParent(rollingFileAppenderAllLogs);
            rfaFrpAllLogs.setFileNamePattern(logPath + "/" + LOG_PREFIX + ".%i.htm");
            rfaFrpAllLogs.setMaxIndex(5);
            rfaFrpAllLogs.setMinIndex(1);
            rfaFrpAllLogs.start();

            // The custom layout changes only the file header; the rest of the HTML comes from
            // logback's HTMLLayout.
            HTMLLayout htmlLayoutAllLogs = new HtmlCustomLayout();
            htmlLayoutAllLogs.setContext(loggerContext);
            // HTMLLayout writes each conversion word as a table column, so the rows show time,
            // level, logger, thread and message.
            htmlLayoutAllLogs.setPattern("%d{HH:mm:ss.SSS}" + "%level" + "%logger{0}" + "%thread" + "%msg");
            htmlLayoutAllLogs.start();

            LayoutWrappingEncoder<ILoggingEvent> rfaEncoderAllLogs = new LayoutWrappingEncoder<>();
            rfaEncoderAllLogs.setContext(loggerContext);
            rfaEncoderAllLogs.setLayout(htmlLayoutAllLogs);
            rfaEncoderAllLogs.start();

            rollingFileAppenderAllLogs.setRollingPolicy(rfaFrpAllLogs);
            rollingFileAppenderAllLogs.setEncoder(rfaEncoderAllLogs);
            rollingFileAppenderAllLogs.start();
            rootLogger.addAppender(rollingFileAppenderAllLogs);

        }

        // The logcat appender is added whatever the verbose setting, so logs still reach logcat
        // when file logging is off.
        PatternLayoutEncoder logcatEncoder = new PatternLayoutEncoder();
        logcatEncoder.setContext(loggerContext);
        // This makes the encoder output the pattern as a header line before any log lines.
        logcatEncoder.setOutputPatternAsHeader(true);
        logcatEncoder.setPattern("[%thread] %msg%n");
        logcatEncoder.start();

        LogcatAppender logcatAppender = new LogcatAppender();
        logcatAppender.setContext(loggerContext);
        logcatAppender.setEncoder(logcatEncoder);
        logcatAppender.start();

        rootLogger.addAppender(logcatAppender);

        // Prints logback's internal status messages, such as configuration errors, so a broken
        // setup shows up in the output.
        StatusPrinter.print(loggerContext);
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {

        // Verbose messages are not logged
        if (priority == android.util.Log.VERBOSE) {
            return;
        }

        // The tag is joined into the text; a null tag yields text such as "null: message".
        String logText = tag + ": " + message;

        // ASSERT has no case, so like VERBOSE it is dropped without output.
        switch (priority) {
            case android.util.Log.DEBUG:
                mLogger.debug(logText);
                break;
            case android.util.Log.INFO:
                mLogger.info(logText);
                break;
            case android.util.Log.WARN:
                mLogger.warn(logText);
                break;
            case android.util.Log.ERROR:
                mLogger.error(logText);
                break;
        }
    }
}
