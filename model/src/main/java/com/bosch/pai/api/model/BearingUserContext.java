package com.bosch.pai.api.model;

/**
 * The user context that ContextHolder keeps for the current thread.
 */
public class BearingUserContext {
}
