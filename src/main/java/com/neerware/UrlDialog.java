/*
 * Builder-style wrapper around an AlertDialog with one text field. Set the buttons first, then
 * call show, and read getUrl from a button listener.
 */
package com.neerware;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.agm.automaticwifiweblogin.R;

/**
 * Asks for the address to open; an empty field keeps the activity's default.
 */
public class UrlDialog {

    private final AlertDialog.Builder builder;
    private final EditText urlField;

    public UrlDialog(Context context, String title, String content) {
        urlField = new EditText(context);
        // The dialog cannot be cancelled, so only the buttons set through setOkListener and
        // setCancelButton close it.
        builder = new AlertDialog.Builder(context).setTitle(title).setMessage(content).setView(urlField)
                .setCancelable(false);
    }

    public void setOkListener(DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(R.string.ok, listener);
    }

    public void setCancelButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
    }

    public void show() {
        builder.show();
    }

    /**
     * The text is trimmed, so a field of only spaces reads as empty, which UrlOkListener treats as
     * keeping the default.
     */
    public String getUrl() {
        return urlField.getText().toString().trim();
    }
}
