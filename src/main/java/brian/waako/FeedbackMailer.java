/*
 * Starts a mail compose screen through an ACTION_SENDTO mailto intent with recipients and subject
 * filled in; when no app handles it, the failure is only logged.
 */
package brian.waako;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class FeedbackMailer {

    /**
     * Opens a mail app on a new mail to the addresses. The context may be a non-activity context.
     */
    public static void sendEmail(Context context, String[] receiverAddress, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, receiverAddress);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // NEW_TASK lets startActivity work from a context that is not an activity, such as a
        // service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("...FeedbackMailer", "no mail app: " + e);
        }
    }
}
