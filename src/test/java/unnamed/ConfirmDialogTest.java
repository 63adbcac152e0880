/*
 * Checks with Robolectric that a ConfirmDialog shown over a freshly set-up Activity hands the
 * positive button's own view to its Mapper callback and then closes. It also checks that a
 * negative button given a null callback only closes. Both tests build the dialog through
 * showDialog, which records every view passed to the positive callback in the caller's list.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    /**
     * The list passed in is shared with the callback, so the test can count how often it ran and
     * with which view.
     */
    private ConfirmDialog showDialog(List<View> clicked) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle(android.R.string.dialog_alert_title);
        dialog.setMessage(android.R.string.dialog_alert_title);
        dialog.setNegativeButton(android.R.string.no, null);
        dialog.setPositiveButton(android.R.string.yes, new Mapper<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                clicked.add(view);
                return null;
            }
        });
        dialog.show();
        return dialog;
    }

    @Test
    public void positiveButtonHandsItsViewToTheCallbackAndCloses() {
        List<View> clicked = new ArrayList<>();
        ConfirmDialog dialog = showDialog(clicked);
        View yes = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The button shows the platform yes string, the one passed to setPositiveButton.
        assertEquals(yes.getContext().getString(android.R.string.yes), ((android.widget.Button) yes).getText().toString());

        yes.performClick();
        // Runs the tasks the click queued on the main looper, so the checks below see their
        // effects.
        ShadowLooper.idleMainLooper();

        assertEquals(1, clicked.size());
        // This checks that the callback got the very same Button instance, not just an equal view.
        assertSame(yes, clicked.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void negativeButtonWithoutCallbackOnlyCloses() {
        List<View> clicked = new ArrayList<>();
        ConfirmDialog dialog = showDialog(clicked);
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        // An empty list proves the negative click never reached the positive callback.
        assertTrue(clicked.isEmpty());
        assertFalse(dialog.isShowing());
    }
}
