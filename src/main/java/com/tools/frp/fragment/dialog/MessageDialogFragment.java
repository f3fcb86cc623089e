/*
 * Shows a simple title/message AlertDialog whose content and cancel behaviour come from the
 * arguments bundle written by the factory methods. onCreateDialog reads that bundle, applies the
 * optional BuilderCustomizer last so it can add or override anything, and then sets the
 * outside-touch flag on the created dialog.
 */
package com.tools.frp.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

public class MessageDialogFragment extends DialogFragment {

    /**
     * Kept only in this field and not in the arguments, so a system-recreated instance has no
     * customizer unless one is set again before the dialog is built.
     */
    private BuilderCustomizer builderCustomizer;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // getArguments() is dereferenced directly, so the fragment must come from one of the
        // factory methods; a missing title or message falls back to null, and that part of the
        // dialog is skipped.
        String title = getArguments().getString("title", null);
        String message = getArguments().getString("message", null);

        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        builder.setCancelable(getArguments().getBoolean("cancel_enable", true));
        // DialogFragment gives the dialog its own flag, so the fragment takes the same one.
        setCancelable(getArguments().getBoolean("cancel_enable", true));

        // Runs after the title and message are set, so it may replace them or add buttons.
        if (builderCustomizer != null) {
            builderCustomizer.customize(builder);
        }

        Dialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(
                getArguments().getBoolean("canceled_on_touch_outside", true));

        return dialog;
    }


    /**
     * Both cancel flags default to true.
     */
    public static MessageDialogFragment newInstance(@Nullable String title,
                                                    @Nullable String message) {
        return newInstanceWithOptions(title, message, true, true);
    }

    public static MessageDialogFragment newInstanceWithOptions(@Nullable String title,
                                                               @Nullable String message,
                                                               boolean cancelEnable,
                                                               boolean canceledOnTouchOutside) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putBoolean("cancel_enable", cancelEnable);
        args.putBoolean("canceled_on_touch_outside", canceledOnTouchOutside);
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setBuilderCustomizer(BuilderCustomizer builderCustomizer) {
        this.builderCustomizer = builderCustomizer;
    }

    public interface BuilderCustomizer {
        void customize(AlertDialog.Builder builder);
    }
}
