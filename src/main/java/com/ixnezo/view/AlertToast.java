package com.ixnezo.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * One shared toast for the whole app. A new message replaces the one showing instead of queueing
 * behind it, so quick repeated taps do not leave a trail of toasts.
 */
public class AlertToast {

    private static Context sAppContext;
    private static Toast sToast;
    /** The tip shown by showCenterTips, kept so that cancelTips can take it down early. */
    private static Toast sTips;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /** Remembers the application context, so later toasts outlive the activity that asked. */
    public static void initToast(Context context) {
        if (context != null) {
            sAppContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
        }
    }

    public static void showAlert(Context context, CharSequence msg) {
        show(context, msg, Toast.LENGTH_LONG, false);
    }

    public static void showAlertCenter(Context context, CharSequence msg) {
        show(context, msg, Toast.LENGTH_LONG, true);
    }

    public static void showShortAlert(Context context, CharSequence msg) {
        show(context, msg, Toast.LENGTH_SHORT, false);
    }

    public static void showShortAlertCenter(Context context, CharSequence msg) {
        show(context, msg, Toast.LENGTH_SHORT, true);
    }

    /**
     * Shows msg in the middle of the screen for the time of a long toast.
     */
    public static void showCenterTips(Context context, CharSequence msg) {
        showCenterTips(context, msg, 3500);
    }

    /**
     * Shows msg in the middle of the screen for about durationMs milliseconds (a toast only
     * knows short and long, so it is cancelled once the time is up).
     */
    public static void showCenterTips(final Context context, final CharSequence msg, final int durationMs) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context ctx = pick(context);
                if (ctx == null) {
                    return;
                }
                if (sTips != null) {
                    sTips.cancel();
                }
                final Toast tips = Toast.makeText(ctx, msg,
                        durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                tips.setGravity(Gravity.CENTER, 0, 0);
                tips.show();
                sTips = tips;
                sHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tips.cancel();
                        if (sTips == tips) {
                            sTips = null;
                        }
                    }
                }, Math.max(durationMs, 0));
            }
        });
    }

    /** Takes down the tip of showCenterTips, if one is showing. */
    public static void cancelTips() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (sTips != null) {
                    sTips.cancel();
                    sTips = null;
                }
            }
        });
    }

    private static void show(final Context context, final CharSequence msg, final int length,
            final boolean center) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context ctx = pick(context);
                if (ctx == null) {
                    return;
                }
                if (sToast != null) {
                    sToast.cancel();
                }
                sToast = Toast.makeText(ctx, msg, length);
                if (center) {
                    sToast.setGravity(Gravity.CENTER, 0, 0);
                }
                sToast.show();
            }
        });
    }

    private static Context pick(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            return app != null ? app : context;
        }
        return sAppContext;
    }

    /** Callers post from network threads too; a toast must be made on the main thread. */
    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sHandler.post(r);
        }
    }
}
