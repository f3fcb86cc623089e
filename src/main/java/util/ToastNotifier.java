package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts from any thread; each is posted to the main thread.
 */
public class ToastNotifier {
    private static Context context;
    private static Handler handler;

    public static void init(Context context) {
        ToastNotifier.context = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
    }

    public static void show(int resId) {
        show(context.getString(resId));
    }

    public static void show(String text) {
        handler.post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }
}
