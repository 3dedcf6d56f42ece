// Stand-in for the Toasty toast library (es.dmoral.toasty.Toasty, shrunk method names): every
// kind is a plain android.widget.Toast.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    public static Toast c(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast d(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
