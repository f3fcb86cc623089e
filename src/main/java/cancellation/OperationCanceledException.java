package cancellation;

import androidx.annotation.Nullable;

import androidx.core.util.ObjectsCompat;

public class OperationCanceledException extends RuntimeException {

	/**
	 * Passes null, leaving ObjectsCompat.toString to supply the default text.
	 */
	public OperationCanceledException() {
		this(null);
	}

	public OperationCanceledException(@Nullable String message) {
		super(ObjectsCompat.toString(message, "The operation has been canceled."));
	}
}
