/*
 * Launches the app under Robolectric with native graphics and reports the foreground activity, its
 * action bar title, its page name and any dialog that is showing. The activity that AppHost.launch
 * returns is drawn into a bitmap. A dialog that is showing is drawn on top of it, over a dimmed
 * layer and centered at nine tenths of the screen width. The result is written as a PNG. When
 * launch returns null, every started activity has finished, and nothing is drawn.
 */
package com.garnoto.interpretar.biblia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ralrorio.baseproject.gui.activities.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would and prints what is on screen; not one of the tests
 * (see README). `-Dfunction='[...]'` is passed on as the launch intent's "function" extra.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * It is run as a JUnit test only so that RobolectricTestRunner provides the Android
     * environment; it asserts nothing.
     */
    @Test
    public void start() throws Exception {
        // Without -Dfunction, getProperty returns null and launch adds no extra.
        Activity activity = AppHost.launch(System.getProperty("function"));
        if (activity == null) {
            System.out.println("No activity is running: the app has left.");
            return;
        }
        System.out.println("activity: " + activity.getClass().getSimpleName());
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null)
            System.out.println("action bar title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        if (activity instanceof BaseActivity && ((BaseActivity) activity).getPage() != null)
            System.out.println("page: " + ((BaseActivity) activity).getPage().getName());

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view; createBitmap throws if either side
        // is 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);

        // Only the first showing dialog that belongs to a DialogFragment is used.
        Dialog dialog = openDialog(activity);
        if (dialog != null) {
            // alertTitle exists only in AppCompat alert layouts, so other dialogs print a null
            // title.
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            System.out.println("dialog title: " + (title == null ? null : title.getText()));
            if (dialog instanceof AlertDialog) {
                for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                    View button = ((AlertDialog) dialog).getButton(which);
                    // Only visible buttons are printed, so buttons that are not in use are
                    // skipped.
                    if (button != null && button.getVisibility() == View.VISIBLE)
                        System.out.println("dialog button: " + ((TextView) button).getText());
                }
            }
            WebView web = dialog.findViewById(R.id.component1620234690152);
            // The shadow records the last URL that was asked for, which is what gets printed.
            if (web != null) System.out.println("dialog web view: " + shadowOf(web).getLastLoadedUrl());

            // A half-transparent black layer over the activity stands in for a dialog's dim.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            View window = dialog.getWindow().getDecorView();
            int width = screen.getWidth() * 9 / 10;
            // The width is exact and the height is AT_MOST, so the dialog wraps its content but is
            // never taller than nine tenths of the screen; a 1080-pixel-wide screen gives a dialog
            // 972 pixels wide.
            window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.getHeight() * 9 / 10, View.MeasureSpec.AT_MOST));
            window.layout(0, 0, width, window.getMeasuredHeight());
            // The window is laid out at the origin and moved by the canvas instead; with 1080 and
            // 972 the x offset is 54.
            canvas.translate((screen.getWidth() - width) / 2f, (screen.getHeight() - window.getMeasuredHeight()) / 2f);
            window.draw(canvas);
        }

        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    /**
     * Scans only the support fragment manager, so a dialog that is shown without a DialogFragment
     * is not found here.
     */
    private static Dialog openDialog(Activity activity) {
        if (!(activity instanceof AppCompatActivity)) return null;
        for (Fragment fragment : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                if (dialog != null && dialog.isShowing()) return dialog;
            }
        }
        return null;
    }
}
