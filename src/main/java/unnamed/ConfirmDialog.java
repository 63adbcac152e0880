package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import kotlin.Unit;

/**
 * A question with two buttons. A button click closes the dialog and hands the clicked button
 * view to its callback; a null callback only closes it.
 */
public class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Context context) {
        super(context);
    }

    public void setMessage(int messageRes) {
        setMessage(getContext().getText(messageRes));
    }

    public void setNegativeButton(int textRes, Mapper<View, Unit> callback) {
        setButton(BUTTON_NEGATIVE, textRes, callback);
    }

    public void setPositiveButton(int textRes, Mapper<View, Unit> callback) {
        setButton(BUTTON_POSITIVE, textRes, callback);
    }

    private void setButton(final int which, int textRes, final Mapper<View, Unit> callback) {
        setButton(which, getContext().getText(textRes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                if (callback != null) {
                    callback.invoke(getButton(which));
                }
            }
        });
    }
}
