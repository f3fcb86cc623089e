/*
 * Checks CancellationSignalCompat's cancel contract under Robolectric, so the framework
 * CancellationSignal is real. A listener runs exactly once, however often cancel is called. A
 * listener added after cancel runs at once. throwIfCanceled throws only after cancel. A framework
 * signal taken before or after cancel ends up canceled.
 */
package cancellation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.CancellationSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CancellationSignalCompatTest {
    @Test
    public void cancelRunsListenersOnceAndCancelsSignals() {
        CancellationSignalCompat signal = new CancellationSignalCompat();
        // One counter per listener; an array lets the lambdas change them.
        int[] calls = new int[2];
        signal.setOnCancelListener(() -> calls[0]++);
        // getCancellationSignal returns Object, so the test casts it to the framework type.
        CancellationSignal before = (CancellationSignal) signal.getCancellationSignal();
        signal.throwIfCanceled();
        assertFalse(before.isCanceled());

        signal.cancel();
        // The second cancel must not run the listener again.
        signal.cancel();
        assertEquals(1, calls[0]);
        assertTrue(before.isCanceled());

        signal.setOnCancelListener(() -> calls[1]++);
        // A listener set on a signal that is already canceled runs immediately.
        assertEquals(1, calls[1]);
        OperationCanceledException e = assertThrows(OperationCanceledException.class, signal::throwIfCanceled);
        assertEquals("The operation has been canceled.", e.getMessage());

        // A signal canceled before its framework signal is made must hand out one already
        // canceled.
        CancellationSignalCompat late = new CancellationSignalCompat();
        late.cancel();
        assertTrue(((CancellationSignal) late.getCancellationSignal()).isCanceled());
    }
}
