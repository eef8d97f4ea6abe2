/*
 * Holds one BearingUserContext per thread in a static ThreadLocal, so code on a thread can store,
 * read and drop its context without passing it around.
 */
package com.bosch.pai.api.model;

public class ContextHolder {

    private static final ThreadLocal<BearingUserContext> BEARING_USER_CONTEXT_THREAD_LOCAL = new ThreadLocal<>();

    private ContextHolder() {}

    public static void set(final BearingUserContext contextData) {
        BEARING_USER_CONTEXT_THREAD_LOCAL.set(contextData);
    }

    /**
     * Returns null on a thread that never called set, or after clear.
     */
    public static BearingUserContext get() {
        return BEARING_USER_CONTEXT_THREAD_LOCAL.get();
    }

    /**
     * Call clear when a pooled thread's work ends, or the next task on that thread sees the old
     * context.
     */
    public static void clear() {
        BEARING_USER_CONTEXT_THREAD_LOCAL.remove();
    }
}
