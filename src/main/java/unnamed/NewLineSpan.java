package unnamed;

import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.widget.TextView;

/** The bold face the store sets its titles, figures and buttons in. */
public class NewLineSpan {

    public static Typeface getTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    public static void applyTypeface(TextView view) {
        view.setTypeface(getTypeface());
    }

    /** A span that sets a piece of text in the same face. */
    public static Object create() {
        return new StyleSpan(Typeface.BOLD);
    }
}
