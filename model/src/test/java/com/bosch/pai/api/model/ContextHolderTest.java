/*
 * Checks that ContextHolder keeps a context per thread: a value set on the test thread is not seen
 * by another thread, and clear removes it.
 */
package com.bosch.pai.api.model;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class ContextHolderTest {

    @Test
    public void contextIsSeenOnlyOnItsThreadUntilCleared() throws Exception {
        BearingUserContext context = new BearingUserContext();
        ContextHolder.set(context);
        // Seeded with the context, so a null afterwards proves the other thread's get returned
        // null.
        AtomicReference<Object> other = new AtomicReference<>(context);
        Thread thread = new Thread(() -> other.set(ContextHolder.get()));
        thread.start();
        thread.join();

        assertSame(context, ContextHolder.get());
        assertNull(other.get());
        ContextHolder.clear();
        assertNull(ContextHolder.get());
    }
}
