/*
 * Tracks a one-way cancel flag, runs a registered listener on cancel, and lazily builds a platform
 * CancellationSignal on API 16 and up. Callbacks run outside the lock, and the cancelling flag
 * with wait/notifyAll makes setOnCancelListener block until a cancel in progress has finished its
 * callbacks.
 */
package cancellation;

import android.os.Build;
import android.os.CancellationSignal;

import androidx.annotation.Nullable;

public final class CancellationSignalCompat {

	private boolean cancelling;
	private boolean canceled;
	private OnCancelListener onCancelListener;
	private Object cancellationSignal;

	private void waitWhileCancelling() {
		while (cancelling) {
			try {
				wait();
			} catch (InterruptedException ex) {
			}
		}
	}

	public void cancel() {
		OnCancelListener listener;
		Object signal;
		synchronized (this) {
			// Only the first cancel runs callbacks; repeat calls return here.
			if (canceled) {
				return;
			}
			canceled = true;
			cancelling = true;
			listener = onCancelListener;
			signal = cancellationSignal;
		}
		// Listener and signal are the snapshots taken under the lock, so they run unlocked; the
		// finally clears cancelling even if a callback throws, releasing any waiter.
		try {
			if (listener != null) {
				listener.onCancel();
			}
			if (signal != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				((CancellationSignal)signal).cancel();
			}
		} finally {
			synchronized (this) {
				cancelling = false;
				notifyAll();
			}
		}
	}

	@Nullable
	public Object getCancellationSignal() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return null;
		}
		synchronized (this) {
			if (cancellationSignal == null) {
				cancellationSignal = new CancellationSignal();
				// A signal created after cancel is canceled at once, so late callers still see the
				// cancel.
				if (canceled) {
					((CancellationSignal)cancellationSignal).cancel();
				}
			}
			return cancellationSignal;
		}
	}

	public boolean isCanceled() {
		synchronized (this) {
			return canceled;
		}
	}

	public void setOnCancelListener(@Nullable OnCancelListener listener) {
		synchronized (this) {
			waitWhileCancelling();
			if (onCancelListener == listener) {
				return;
			}
			onCancelListener = listener;
			// A listener set after cancel is invoked at once, outside the lock.
			if (!canceled || listener == null) {
				return;
			}
		}
		listener.onCancel();
	}

	public void throwIfCanceled() {
		if (isCanceled()) {
			throw new OperationCanceledException();
		}
	}

	public interface OnCancelListener {

		void onCancel();
	}
}
