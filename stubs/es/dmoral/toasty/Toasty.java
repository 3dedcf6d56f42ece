// Stand-in for the Toasty toast library (es.dmoral.toasty.Toasty): every kind is a plain android.widget.Toast.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    /**
     * None of the four draws the library's coloured background or icon, so error, success, info
     * and warning toasts look the same.
     */
    public static Toast error(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
