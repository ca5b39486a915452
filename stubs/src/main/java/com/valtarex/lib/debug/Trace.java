/*
 * Stand-in for the maker's utility library (com.valtarex.lib), which is not part of this project:
 * the trace log that the plug-in writes to.
 */
package com.valtarex.lib.debug;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes log lines to standard error, and to a log file once {@link #startLogging} has named one.
 */
public final class Trace
{
    private static PrintWriter m_logFile;

    private Trace()
    {
    }

    /**
     * Starts copying every log line to a file.
     *
     * @param szLogFileName the file name
     * @param szDirectory the folder of the file, or null for the working folder
     */
    public static synchronized void startLogging(String szLogFileName, String szDirectory)
    {
        try
        {
            String szPath = (szDirectory == null) ? szLogFileName : szDirectory + "/" + szLogFileName;
            if (m_logFile != null)
            {
                m_logFile.close();
            }
            m_logFile = new PrintWriter(new FileWriter(szPath, true), true);
        }
        catch (IOException ioe)
        {
            System.err.println("Trace: cannot open log file " + szLogFileName + ": " + ioe.getMessage());
        }
    }

    /**
     * @return true: every line is logged
     */
    public static boolean isTraceEnabled()
    {
        return true;
    }

    /**
     * Logs an informational line.
     *
     * @param szContext the class and method that log
     * @param szMessage the message
     */
    public static void logInfo(String szContext, String szMessage)
    {
        write("INFO", szContext, szMessage);
    }

    /**
     * Logs an error line.
     *
     * @param szContext the class and method that log
     * @param szMessage the message
     */
    public static void logError(String szContext, String szMessage)
    {
        write("ERROR", szContext, szMessage);
    }

    /**
     * Logs an error line with the stack trace of its cause.
     *
     * @param szContext the class and method that log
     * @param szMessage the message
     * @param t the cause
     */
    public static void logError(String szContext, String szMessage, Throwable t)
    {
        StringWriter sw = new StringWriter();
        if (t != null)
        {
            t.printStackTrace(new PrintWriter(sw));
        }
        write("ERROR", szContext, szMessage + System.lineSeparator() + sw);
    }

    private static synchronized void write(String szLevel, String szContext, String szMessage)
    {
        String szLine = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + szLevel + " ["
                + szContext + "] " + szMessage;
        System.err.println(szLine);
        if (m_logFile != null)
        {
            m_logFile.println(szLine);
        }
    }
}
