/*
 * Wraps a non-cancellable AlertDialog with one URL field prefilled from the default URL resource.
 * The positive button is built with a null listener and rewired after show, because AlertDialog's
 * own handler dismisses the dialog. The new handler calls submitListener and leaves dismissing to
 * it. Close finishes the activity.
 */
package brian.waako;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import com.agm.automaticwifiweblogin.R;

/**
 * Asks for the address of a page that the network redirects to its login page. The dialog stays
 * open until the submit listener dismisses it.
 */
public class UrlInputDialog {
    private final AlertDialog dialog;
    private final EditText input;
    private DialogInterface.OnClickListener submitListener;

    public UrlInputDialog(Activity activity, CharSequence title, CharSequence message) {
        input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        input.setText(R.string.default_url_edit_text_content);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.close, new CloseClickListener(activity))
                .create();
    }

    public void setSubmitListener(DialogInterface.OnClickListener listener) {
        submitListener = listener;
    }

    /**
     * Trimmed, so surrounding spaces never reach validation.
     */
    public String getUrl() {
        return input.getText().toString().trim();
    }

    public void show() {
        dialog.show();
        // getButton returns null before show, so this must follow dialog.show(); a listener must
        // also be set before the first click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                v -> submitListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
    }
}
