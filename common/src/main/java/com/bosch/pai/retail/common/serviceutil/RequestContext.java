package com.bosch.pai.retail.common.serviceutil;

/**
 * The request context that ContextHolder keeps for the current thread.
 */
public class RequestContext {
}
