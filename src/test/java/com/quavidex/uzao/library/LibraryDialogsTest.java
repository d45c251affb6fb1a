/*
 * Drives the base library's loading and bottom dialogs under Robolectric, each on an activity from
 * Start.fromLauncher, with the main looper stepped by hand so queued and timed work runs only when
 * a test allows it. The loading-dialog tests find the dialog's views by id after show. They render
 * the spinner twice through the draw helper to see that it animates, and they wait out the delayed
 * close after a result with awaitClosed. The bottom-dialog test reads the window's attributes and
 * the enter and exit animations of its window style to check where the dialog sits and how wide it
 * is.
 */
package com.quavidex.uzao.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.baselibrary.R;
import com.quavidex.baselibrary.widget.LoadingAnimationDrawable;
import com.quavidex.baselibrary.widget.LoadingDialog;
import com.quavidex.baselibrary.widget.SlideBottomDialog;
import com.quavidex.uzao.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryDialogsTest {

    /** Job 16: the loading dialog shows its message and spinner, then the success image, and closes 2 s later. */
    @Test
    public void loadingDialogShowsMessageThenSuccessAndClosesAfterTwoSeconds() throws Exception {
        Activity host = Start.fromLauncher();
        // A one-element array, so the anonymous listener can record the dismiss time; it stays 0
        // if no dismiss ever happens.
        final long[] closedAt = {0};
        LoadingDialog loading = new LoadingDialog(host);
        loading.setMessage("Connecting");
        loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                closedAt[0] = SystemClock.uptimeMillis();
            }
        });
        loading.show();
        // Runs the pending main-looper tasks so the show work is done before the latest dialog is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        // ShadowDialog returns the Dialog actually put on screen; its views are then looked up by
        // id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.tv_loading_message);
        ImageView spinner = dialog.findViewById(R.id.iv_progress_spinner);
        assertEquals("Connecting", message.getText().toString());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        LoadingAnimationDrawable drawable = (LoadingAnimationDrawable) spinner.getDrawable();
        assertTrue(drawable.isRunning());
        // Two renderings taken 250 ms of looper time apart must differ; a spinner whose animation
        // never advanced would draw the same pixels both times.
        Bitmap before = draw(spinner);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertFalse(before.sameAs(draw(spinner)));

        // This is the reference time for the close delay: the dismiss listener's uptime minus this
        // value must come to at least 2000 ms.
        long start = SystemClock.uptimeMillis();
        loading.dismissWithSuccess("Connected");
        // The result text replaces the message at once, while the dialog is still showing.
        assertEquals("Connected", message.getText().toString());
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_success).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_failure).getVisibility());
        // Returns only once the dialog has stopped showing, so the dismiss time checked next has
        // been recorded.
        awaitClosed(loading);
        assertTrue(closedAt[0] - start >= 2000);
        // Closing the dialog must also stop the spinner's animation.
        assertFalse(drawable.isRunning());

        // Shown again, it starts from the spinner; a failure shows its own image.
        loading.show();
        // The Dialog reference from the first show is showing again, so the views found earlier
        // are still the ones checked.
        assertTrue(dialog.isShowing());
        assertTrue(drawable.isRunning());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_success).getVisibility());
        loading.dismissWithFailure("Failed");
        assertEquals("Failed", message.getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_failure).getVisibility());
        awaitClosed(loading);
    }

    /** Closing a loading dialog that was never shown, at once or after a result, does nothing. */
    @Test
    public void loadingDialogClosedBeforeShowDoesNothing() throws Exception {
        // This dialog is never shown, so both closing calls meet a dialog that is not on screen.
        LoadingDialog loading = new LoadingDialog(Start.fromLauncher());
        loading.dismiss();
        loading.dismissWithFailure("Failed");
        // Waits 2100 ms of real time, just past the 2000 ms close delay, then runs due tasks, so
        // any delayed close queued by the failure call has had its turn.
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
    }

    /** The bottom dialog shows the given layout at the bottom, full width, sliding in and out. */
    @Test
    public void bottomDialogShowsItsLayoutAtTheBottomFullWidth() {
        Activity host = Start.fromLauncher();
        // setView returns the dialog itself, so construction and the layout choice chain into one
        // statement.
        SlideBottomDialog bottom = new SlideBottomDialog(host).setView(com.quavidex.uzao.R.layout.dialog_view);
        bottom.show();
        // getDialog exposes the underlying Dialog, whose window attributes and views are
        // inspected.
        Dialog dialog = bottom.getDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(com.quavidex.uzao.R.id.dialog_content) != null);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(R.style.ios_bottom_dialog_anim, params.windowAnimations);
        // Resolves the style's enter and exit animations; index 0 is enter and 1 is exit, in the
        // order of the attribute array, and 0 is the default for an unset attribute.
        TypedArray anims = host.obtainStyledAttributes(params.windowAnimations,
                new int[]{android.R.attr.windowEnterAnimation, android.R.attr.windowExitAnimation});
        assertEquals(R.anim.anim_popwindow_in, anims.getResourceId(0, 0));
        assertEquals(R.anim.anim_popwindow_out, anims.getResourceId(1, 0));
        anims.recycle();
        // Idling lets the window lay out, so the decor view has real sizes before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = dialog.getWindow().getDecorView();
        assertEquals(host.getResources().getDisplayMetrics().widthPixels, decor.getWidth());
        // The content sets the height: it must stay below half of heightPixels, by integer
        // division.
        assertTrue(decor.getHeight() < host.getResources().getDisplayMetrics().heightPixels / 2);
        bottom.dismiss();
        assertFalse(dialog.isShowing());
    }

    /**
     * Renders a view at its current laid-out size into a new ARGB bitmap; the view must already
     * have nonzero width and height, because Bitmap.createBitmap rejects a zero size.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Gives the dialog up to 500 rounds of a 10 ms real-time sleep plus a run of due main-looper
     * tasks, about 5 s in all, and stops early once it is hidden; fails if it is still showing
     * after the last round.
     */
    private static void awaitClosed(LoadingDialog loading) throws InterruptedException {
        for (int i = 0; i < 500 && loading.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(loading.isShowing());
    }
}
