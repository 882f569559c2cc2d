package host;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * The device's user at the soft keyboard: {@code :type <text>} types into the focused text field
 * of the front screen (the first shown one when none has focus), {@code :ime} presses the
 * keyboard's action key there.
 */
final class Keyboard {
    private Keyboard() {
    }

    static void type(Host host, String text) {
        EditText field = field(host);
        if (field == null) System.out.println("HOST no text field");
        else field.append(text);
    }

    static void ime(Host host, String arg) {
        EditText field = field(host);
        if (field == null) System.out.println("HOST no text field");
        else field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
    }

    private static EditText field(Host host) {
        Activity a = host.front();
        if (a == null) return null;
        if (a.getCurrentFocus() instanceof EditText) return (EditText) a.getCurrentFocus();
        return find(a.getWindow().getDecorView());
    }

    private static EditText find(View v) {
        if (!v.isShown()) return null;
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = find(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
