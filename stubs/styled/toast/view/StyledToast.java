// Stand-in for the StyledToast library (styled.toast.view.StyledToast): a plain android.widget.Toast.
package styled.toast.view;

import android.content.Context;
import android.widget.Toast;

public class StyledToast {

    public static Toast makeText(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
