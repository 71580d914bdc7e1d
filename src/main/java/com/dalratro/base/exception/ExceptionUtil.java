/*
 * Builds a plain-text report of an exception: class and message, one indented "at" line per stack
 * frame, then its cause chain. A null exception gives an empty string.
 */
package com.dalratro.base.exception;

public class ExceptionUtil {

	public static String errorDetails(Exception exception) {
		StringBuffer buf = new StringBuffer();
		if (exception != null) {
			buf.append(exception.getClass().getName()).append(" : ")
					.append(exception.getMessage() == null ? "" : exception.getMessage()).append("\n");
			StackTraceElement[] stackTrace = exception.getStackTrace();
			if (stackTrace != null) {
				for (int i = 0; i < stackTrace.length; i++) {
					buf.append("    ");
					buf.append("at " + stackTrace[i] + "\n");
				}
			}
			Throwable cause = null;
			// Only the first cause gets the "Caused by:" label; each deeper cause prints just its
			// toString, without stack frames.
			if ((cause = exception.getCause()) != null) {
				buf.append("Caused by: ").append(cause).append("\n");
				while ((cause = cause.getCause()) != null) {
					buf.append("    ");
					buf.append("at " + cause + "\n");
				}
			}
		}
		return buf.toString();
	}
}
