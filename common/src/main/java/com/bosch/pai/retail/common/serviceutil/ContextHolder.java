package com.bosch.pai.retail.common.serviceutil;

public class ContextHolder {

    private ContextHolder() {
    }

    /**
     * Each thread sees only its own value, and get returns null until set on that thread.
     */
    private static final ThreadLocal<RequestContext> REQUEST_CONTEXT_THREAD_LOCAL = new ThreadLocal<>();

    /**
     * Associates given RequestContext with the current thread.
     * @param contextData RequestContext to be set in the current thread.
     */
    public static void setContext(RequestContext contextData) {
        REQUEST_CONTEXT_THREAD_LOCAL.set(contextData);
    }

    /**
     * Retrieves the RequestContext associated with the current thread.
     * @return RequestContext
     */
    public static RequestContext getContext() {
        return REQUEST_CONTEXT_THREAD_LOCAL.get();
    }

    /**
     * Removes the RequestContext attached to the current thread.
     */
    public static void clear() {
        // A reused pooled thread keeps its value until removed, so later work there would see it.
        REQUEST_CONTEXT_THREAD_LOCAL.remove();
    }
}
