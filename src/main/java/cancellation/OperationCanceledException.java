package cancellation;

import androidx.annotation.Nullable;

import compat.ObjectUtils;

public class OperationCanceledException extends RuntimeException {

	/**
	 * Passes null, leaving toStringOrDefault to supply the default text.
	 */
	public OperationCanceledException() {
		this(null);
	}

	public OperationCanceledException(@Nullable String message) {
		super(ObjectUtils.toStringOrDefault(message, "The operation has been canceled."));
	}
}
