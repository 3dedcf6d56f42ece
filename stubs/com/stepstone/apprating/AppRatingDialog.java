// Stand-in for AppRatingDialog (com.stepstone.apprating): a plain AlertDialog with the title, the description, a row of stars, the chosen
// star's note and, if enabled, a comment box. The answer goes to the activity when it implements
// RatingDialogListener. The colour setters are taken; the dialog keeps the theme's colours.
package com.stepstone.apprating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.stepstone.apprating.listener.RatingDialogListener;

import java.util.ArrayList;
import java.util.List;

public class AppRatingDialog {
    private final AlertDialog dialog;

    private AppRatingDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private String positiveText = "OK", negativeText, neutralText, title, description;
        private List<String> notes = new ArrayList<>();
        private int defaultRating;
        private boolean commentInputEnabled = true, cancelable = true, canceledOnTouchOutside = true;

        public Builder setPositiveButtonText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeButtonText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setNeutralButtonText(String neutralText) {
            this.neutralText = neutralText;
            return this;
        }

        public Builder setNoteDescriptions(List<String> notes) {
            this.notes = notes;
            return this;
        }

        public Builder setDefaultRating(int defaultRating) {
            this.defaultRating = defaultRating;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setStarColor(int starColor) {
            return this;
        }

        public Builder setNoteDescriptionTextColor(int noteTextColor) {
            return this;
        }

        public Builder setTitleTextColor(int titleTextColor) {
            return this;
        }

        public Builder setDescriptionTextColor(int descriptionTextColor) {
            return this;
        }

        public Builder setCommentInputEnabled(boolean commentInputEnabled) {
            this.commentInputEnabled = commentInputEnabled;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * The library's dialog is a DialogFragment shown from a FragmentActivity; here a bare
         * AlertDialog is built, so it is not shown again after the activity is recreated.
         */
        public AppRatingDialog create(final Activity activity) {
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad, pad, 0);
            TextView descriptionView = new TextView(activity);
            descriptionView.setText(description);
            layout.addView(descriptionView);
            final RatingBar stars = new RatingBar(activity);
            stars.setNumStars(notes.isEmpty() ? 5 : notes.size());
            stars.setStepSize(1);
            layout.addView(stars, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            final TextView noteView = new TextView(activity);
            layout.addView(noteView);
            stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    int index = (int) rating - 1;
                    noteView.setText(index >= 0 && index < notes.size() ? notes.get(index) : "");
                }
            });
            stars.setRating(defaultRating);
            final EditText comment = new EditText(activity);
            if (commentInputEnabled) {
                layout.addView(comment);
            }
            final RatingDialogListener listener = activity instanceof RatingDialogListener
                    ? (RatingDialogListener) activity : null;
            DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener == null) {
                        return;
                    }
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        listener.onPositiveButtonClicked((int) stars.getRating(), comment.getText().toString());
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        listener.onNegativeButtonClicked();
                    } else {
                        listener.onNeutralButtonClicked();
                    }
                }
            };
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setView(layout)
                    .setPositiveButton(positiveText, onClick)
                    .setNegativeButton(negativeText, onClick)
                    .setNeutralButton(neutralText, onClick)
                    .setCancelable(cancelable)
                    .create();
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return new AppRatingDialog(dialog);
        }
    }
}
