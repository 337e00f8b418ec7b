package com.ixnezo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ixnezo.clib.Area;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Scene;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Icons the user picks from the gallery for areas, scenes and equipment of a device, kept as
 * PNG files in the app's files (one folder per device). A list page sets an icon at once; an
 * edit page (setIcon with isTemp) keeps it as a temporary icon until the item is saved
 * (saveModifyIcon, or saveTempIcon once a new item exists). Items without an own icon show
 * their default image.
 */
public class UserDefinedIconManager {
    private static final int REQUEST_PICK_ICON = 0x5d1;
    private static final int ICON_SIZE = 192;
    private static final String ICON_DIR = "udi_icons";
    private static final String TEMP_NAME = "temp.png";
    /** After this many timer rounds without stopTimer the timer gives up. */
    private static final int MAX_TIMER_ROUNDS = 10;

    private static UserDefinedIconManager lastInstance = null;

    private final Context context;
    private final int handle;
    private final File iconDir;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ImageView curView = null;
    private Object curItem = null;
    private boolean curIsTemp = false;
    /** a temporary icon was picked and not yet saved to an item */
    private boolean tempPending = false;
    private Runnable timerTask = null;

    private UserDefinedIconManager(Context context, int handle) {
        this.context = context.getApplicationContext();
        this.handle = handle;
        DevInfo dev = CLib.DevLookup(handle);
        String devKey = dev != null && dev.sn != 0 ? String.valueOf(dev.sn) : "h" + handle;
        iconDir = new File(new File(this.context.getFilesDir(), ICON_DIR), devKey);
    }

    /** The manager of the device (or user) handle; it becomes the last instance. */
    public static synchronized UserDefinedIconManager getInstance(Context context, int handle) {
        if (lastInstance == null || lastInstance.handle != handle) {
            lastInstance = new UserDefinedIconManager(context, handle);
        }
        return lastInstance;
    }

    /** The manager last given by getInstance, or null. */
    public static synchronized UserDefinedIconManager getLastInstance() {
        return lastInstance;
    }

    /** The view and item (Area, Scene or Equipment) the next icon operation is for. */
    public void setCurrentTask(ImageView view, Object item) {
        curView = view;
        curItem = item;
    }

    /**
     * Lets the user pick an image for the current item; the result comes through setIconResult.
     *
     * @param isTemp keep the picked icon as temporary until the item is saved
     */
    public void setIcon(Activity activity, boolean isTemp) {
        curIsTemp = isTemp;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, REQUEST_PICK_ICON);
        } catch (Exception e) {
            Log.Activity.e("no image picker: " + e);
        }
    }

    /** Takes the picked image (from onActivityResult) as the current item's icon. */
    public void setIconResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_ICON || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null) {
            return;
        }
        Bitmap icon = loadSquareIcon(activity, data.getData());
        if (icon == null) {
            return;
        }
        File target = curIsTemp ? tempFile() : (curItem != null ? iconFile(curItem) : null);
        if (target == null || !writePng(icon, target)) {
            return;
        }
        if (curIsTemp) {
            tempPending = true;
        }
        if (curView != null) {
            curView.setImageBitmap(icon);
        }
    }

    /** Removes the current item's own icon and shows its default image. */
    public void restoreIcon() {
        if (curItem == null) {
            return;
        }
        File f = iconFile(curItem);
        if (f != null && f.exists()) {
            f.delete();
        }
        if (curView != null) {
            curView.setImageResource(getDefaultImg(curItem));
        }
    }

    /** Removes the item's own icon (the item is deleted). */
    public void deleteIcon(Object item) {
        File f = iconFile(item);
        if (f != null && f.exists()) {
            f.delete();
        }
    }

    /** Shows the item's own icon, or its default image. */
    public void setHolderImage(ImageView view, Object item) {
        if (view == null || item == null) {
            return;
        }
        File f = iconFile(item);
        Bitmap bm = f != null && f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
        if (bm != null) {
            view.setImageBitmap(bm);
        } else {
            view.setImageResource(getDefaultImg(item));
        }
    }

    /** As setHolderImage, but shows a temporary icon picked for this item and not yet saved. */
    public void setView(ImageView view, Object item) {
        if (view == null || item == null) {
            return;
        }
        if (tempPending && sameItem(item, curItem) && tempFile().exists()) {
            Bitmap bm = BitmapFactory.decodeFile(tempFile().getAbsolutePath());
            if (bm != null) {
                view.setImageBitmap(bm);
                return;
            }
        }
        setHolderImage(view, item);
    }

    /** Gives the temporary icon, if one was picked, to the (new) item. */
    public void saveTempIcon(Object item) {
        if (!tempPending || item == null) {
            return;
        }
        File f = iconFile(item);
        if (f != null) {
            moveTemp(f);
        }
    }

    /** Gives the temporary icon, if one was picked, to the current item. */
    public void saveModifyIcon() {
        if (tempPending && curItem != null) {
            File f = iconFile(curItem);
            if (f != null) {
                moveTemp(f);
            }
        }
    }

    /**
     * While a new item is being added, asks the page every intervalMs to look again (a list
     * changed event, 4), until stopTimer, the page finishing, or ten rounds.
     */
    public void startTimer(final Activity activity, final int intervalMs) {
        stopTimer();
        timerTask = new Runnable() {
            private int rounds = 0;

            @Override
            public void run() {
                if (timerTask != this || activity.isFinishing() || ++rounds > MAX_TIMER_ROUNDS) {
                    return;
                }
                CLib.sendEvent(0, CLib.UE_INFO_MODIFY, handle, 0);
                handler.postDelayed(this, intervalMs);
            }
        };
        handler.postDelayed(timerTask, intervalMs);
    }

    public void stopTimer() {
        if (timerTask != null) {
            handler.removeCallbacks(timerTask);
            timerTask = null;
        }
    }

    private void moveTemp(File target) {
        File temp = tempFile();
        if (temp.exists()) {
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                Log.Activity.e("cannot save icon " + target);
            }
        }
        tempPending = false;
    }

    private File tempFile() {
        return new File(iconDir, TEMP_NAME);
    }

    /** The icon file of an Area, Scene or Equipment; null for anything else. */
    private File iconFile(Object item) {
        String name = null;
        if (item instanceof Area) {
            name = "area_" + ((Area) item).area_handle;
        } else if (item instanceof Scene) {
            name = "scene_" + ((Scene) item).scene_handle;
        } else if (item instanceof Equipment) {
            name = "eq_" + ((Equipment) item).handle;
        }
        return name == null ? null : new File(iconDir, name + ".png");
    }

    private static boolean sameItem(Object a, Object b) {
        if (a == null || b == null || a.getClass() != b.getClass()) {
            return false;
        }
        if (a instanceof Area) {
            return ((Area) a).area_handle == ((Area) b).area_handle;
        } else if (a instanceof Scene) {
            return ((Scene) a).scene_handle == ((Scene) b).scene_handle;
        } else if (a instanceof Equipment) {
            return ((Equipment) a).handle == ((Equipment) b).handle;
        }
        return a == b;
    }

    private static int getDefaultImg(Object item) {
        if (item instanceof Area) {
            return ((Area) item).getAreaDefaultImg();
        } else if (item instanceof Scene) {
            return Scene.getDefaultSceneImg(((Scene) item).img_resv);
        } else if (item instanceof Equipment) {
            return Equipment.getEqImg(((Equipment) item).dev_type);
        }
        return 0;
    }

    /** The picked image, centre-cropped to a square of ICON_SIZE pixels; null if unreadable. */
    private static Bitmap loadSquareIcon(Context ctx, Uri uri) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            InputStream in = ctx.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            int side = Math.min(opts.outWidth, opts.outHeight);
            if (side <= 0) {
                return null;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = 1;
            while (side / (opts.inSampleSize * 2) >= ICON_SIZE) {
                opts.inSampleSize *= 2;
            }
            in = ctx.getContentResolver().openInputStream(uri);
            Bitmap src = BitmapFactory.decodeStream(in, null, opts);
            if (in != null) {
                in.close();
            }
            if (src == null) {
                return null;
            }
            int s = Math.min(src.getWidth(), src.getHeight());
            Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - s) / 2, (src.getHeight() - s) / 2, s, s);
            return Bitmap.createScaledBitmap(square, ICON_SIZE, ICON_SIZE, true);
        } catch (IOException e) {
            Log.Activity.e("read icon " + uri + " failed: " + e);
            return null;
        } catch (SecurityException e) {
            Log.Activity.e("read icon " + uri + " refused: " + e);
            return null;
        }
    }

    private boolean writePng(Bitmap bm, File target) {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return true;
        } catch (IOException e) {
            Log.Activity.e("save icon " + target + " failed: " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
