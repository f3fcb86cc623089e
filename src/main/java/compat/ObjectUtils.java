package compat;

import androidx.annotation.Nullable;

public class ObjectUtils {
    public static String toStringOrDefault(@Nullable Object object, String defaultString) {
        return object == null ? defaultString : object.toString();
    }
}
