/*
 * Tests FeedbackActivity against StandInServer. Sent text should arrive with the device details
 * and clear the field, while empty text, a blank message and an unreachable server should each
 * show their own dialog. The activity fields are built when the test instance is created, which is
 * before the StandIn rule starts the server.
 */
package com.valvovo.activity;

import android.os.Build;
import android.widget.EditText;

import com.agm.automaticwifiweblogin.R;
import com.valvovo.StandIn;
import com.valvovo.standin.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Rule
    public StandIn standIn = new StandIn();

    private final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    private final EditText message = activity.findViewById(R.id.message);

    @Test
    public void sendsTheTypedMessageWithTheDeviceDetails() throws Exception {
        message.setText("Great app");
        activity.findViewById(R.id.btn_send).performClick();
        StandIn.awaitDialog(R.string.feedback_sent_success);
        // feedback.get(0) is the first submission the server recorded.
        Map<String, String> sent = StandInServer.feedback.get(0);
        assertTrue(sent.get("message").startsWith("-") && sent.get("message").contains("Great app"));
        assertTrue(sent.get("details").contains("PhoneModel: " + Build.MODEL));
        // The field is cleared only after the success dialog has shown.
        assertEquals("", message.getText().toString());
    }

    @Test
    public void emptyTextIsNotSentAndFailuresShowTheirDialogs() throws Exception {
        activity.findViewById(R.id.btn_send).performClick();
        StandIn.awaitDialog(R.string.please_type_feedback_first).dismiss();

        // A single space passes the empty check but ends in feedback_sent_error: the text is kept
        // and the server records nothing.
        message.setText(" ");
        activity.findViewById(R.id.btn_send).performClick();
        StandIn.awaitDialog(R.string.feedback_sent_error).dismiss();
        assertEquals(" ", message.getText().toString());
        assertTrue(StandInServer.feedback.isEmpty());

        // With the server down, the same click ends in the no_conn dialog instead.
        StandInServer.stop();
        activity.findViewById(R.id.btn_send).performClick();
        StandIn.awaitDialog(R.string.no_conn);
    }
}
