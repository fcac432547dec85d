/*
 * Checks SimpleThread against the engine shadow. Reset starts a thread that runs the native func
 * with its first two arguments. Signal, await and clearSignal behave like a single pending signal
 * that is either set or not. Every call answers false until reset has run.
 */
package jp.co.obnonix.Might;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.obnonix.ktgl.sys.SimpleThread;

import org.junit.Test;

import standin.engine.Engine;

public class SimpleThreadTest extends GameTest {
    @Test
    public void runsTheNativeFunctionOnItsThread() {
        SimpleThread thread = new SimpleThread();
        // The shadow records func(3, 4) once join has waited for the thread, and that thread's id
        // differs from the test thread's. After release the id reads 0.
        assertTrue(thread.reset(3, 4, 0, 0, "worker"));
        assertTrue(thread.join());
        assertEquals("func(3, 4)", last("func"));
        assertTrue(thread.id() != SimpleThread.currentId());
        thread.release();
        assertEquals(0, thread.id());
    }

    @Test
    public void pendingSignalIsKeptOnce() throws InterruptedException {
        SimpleThread thread = new SimpleThread();
        thread.reset(1, 2, 0, 0, "worker");
        // Two signals before any await leave only one pending: the first await returns at once,
        // and the next waiter blocks until a new signal comes.
        thread.signal();
        thread.signal();
        assertTrue(thread.await());
        Thread waiter = new Thread(thread::await);
        waiter.start();
        waiter.join(200);
        assertTrue(waiter.isAlive());
        thread.signal();
        waiter.join(2000);
        assertFalse(waiter.isAlive());

        // With a signal pending, clearSignal answers true and drops it, so the next waiter blocks
        // again until another signal.
        thread.signal();
        assertTrue(thread.clearSignal());
        waiter = new Thread(thread::await);
        waiter.start();
        waiter.join(200);
        assertTrue(waiter.isAlive());
        thread.signal();
        waiter.join(2000);
    }

    @Test
    public void signalAfterAnInterruptedAwaitIsKept() throws InterruptedException {
        SimpleThread thread = new SimpleThread();
        thread.reset(1, 2, 0, 0, "worker");
        boolean[] answered = {true};
        Thread waiter = new Thread(() -> answered[0] = thread.await());
        waiter.start();
        waiter.join(200);
        // An interrupted await answers false, and a signal given afterwards stays pending for the
        // next await, which returns without blocking.
        waiter.interrupt();
        waiter.join(2000);
        assertFalse(answered[0]);
        thread.signal();
        waiter = new Thread(thread::await);
        waiter.start();
        waiter.join(2000);
        assertFalse(waiter.isAlive());
    }

    @Test
    public void callsBeforeResetAnswerFalse() {
        SimpleThread thread = new SimpleThread();
        assertFalse(thread.await());
        assertFalse(thread.signal());
        assertFalse(thread.clearSignal());
        assertFalse(thread.join());
        // No call made before reset may reach the engine.
        assertEquals(0, Engine.calls.size());
    }
}
