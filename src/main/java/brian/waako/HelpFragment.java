/*
 * Shows the help text in a padded white TextView built in code. As a DialogFragment it can be
 * embedded as a fragment or shown as a dialog, and it uses this view in both cases.
 */
package brian.waako;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.agm.automaticwifiweblogin.R;

/**
 * How to add a configuration: a screen of the main drawer, and a dialog on the new-configuration
 * screen.
 */
public class HelpFragment extends DialogFragmentBase {

    /**
     * Declares no methods; hosts implement it without gaining callbacks.
     */
    public interface OnFragmentInteractionListener {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setText(R.string.help_text);
        text.setPadding(48, 48, 48, 48);
        text.setBackgroundColor(Color.WHITE);
        return text;
    }
}
