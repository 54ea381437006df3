/*
 * Reports uncaught exceptions to the tracker, then hands them to the handler that was installed
 * before. The field initialiser captures the earlier default handler before the constructor
 * installs this one, so passing the exception on does not loop back here.
 */
package com.alnonia.tracker;

final class CrashHandler implements Thread.UncaughtExceptionHandler
{
    private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    public CrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Reports only the innermost cause, and only when it is an Exception, so an Error is not sent;
     * the original throwable is still passed on unchanged.
     */
    @Override
    public final void uncaughtException(final Thread t, Throwable ex) {
        Throwable e;
        // walk to the root cause
        for (e = ex; e.getCause() != null; e = e.getCause()) {
        }
        if (e instanceof Exception) {
            AlnoniaWebDissector.getInstance().sendException(null, (Exception)e, 0);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, ex);
        }
    }
}
