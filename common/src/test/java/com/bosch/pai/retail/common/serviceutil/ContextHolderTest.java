/*
 * Checks that a context set on one thread is not visible from another thread and is gone after
 * clear.
 */
package com.bosch.pai.retail.common.serviceutil;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class ContextHolderTest {

    @Test
    public void contextIsSeenOnlyOnItsThreadUntilCleared() throws Exception {
        RequestContext context = new RequestContext();
        ContextHolder.setContext(context);
        // Seeded with the context, so a null after join shows that the other thread really read
        // null and did not just skip the write.
        AtomicReference<Object> other = new AtomicReference<>(context);
        Thread thread = new Thread(() -> other.set(ContextHolder.getContext()));
        thread.start();
        thread.join();

        assertSame(context, ContextHolder.getContext());
        assertNull(other.get());
        ContextHolder.clear();
        assertNull(ContextHolder.getContext());
    }
}
