// Stand-in for AppRatingDialog's RatingDialogListener: the host activity may implement it to hear
// the dialog's answer.
package com.stepstone.apprating.listener;

public interface RatingDialogListener {
    void onPositiveButtonClicked(int rate, String comment);

    void onNegativeButtonClicked();

    void onNeutralButtonClicked();
}
