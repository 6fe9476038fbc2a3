/*
 * Decides whether a crash involves Xposed by looking for a class under the Xposed package in the
 * stack trace of the throwable and of each cause down its chain.
 */
package com.brivinex.eke.activity.common.tinker;

/**
 * 判断崩溃类型
 */
public class CrashTypeChecker {

    /**
     * Matched as a class-name prefix, so sub-packages count too.
     */
    private static final String XPOSED_PACKAGE = "de.robv.android.xposed";

    /**
     * @return 崩溃的调用栈（含cause）中出现Xposed的类时为true
     */
    public static boolean isXposedCrash(Throwable ex) {
        Throwable throwable = ex;
        while (throwable != null) {
            for (StackTraceElement element : throwable.getStackTrace()) {
                // Entries with a null class name are skipped instead of failing the check.
                if (element.getClassName() != null && element.getClassName().startsWith(XPOSED_PACKAGE)) {
                    return true;
                }
            }
            // Moves on to the cause, so an Xposed frame that appears only in a wrapped exception
            // still counts.
            throwable = throwable.getCause();
        }
        return false;
    }
}
