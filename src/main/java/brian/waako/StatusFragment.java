/*
 * Builds a status TextView when the view is created: the network name, or a fallback string when
 * the SSID is null, and whether ConfigStore holds a row for that SSID. The text is computed once
 * per onCreateView and does not follow later network changes.
 */
package brian.waako;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.agm.automaticwifiweblogin.R;
import com.valvovo.util.NetworkUtil;

/**
 * The network the phone is on and whether a configuration is saved for it.
 */
public class StatusFragment extends Fragment {

    public interface OnFragmentInteractionListener {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        String ssid = NetworkUtil.getSsid(context);
        TextView text = new TextView(context);
        text.setText(getString(R.string.label_network) + ": " + (ssid == null ? getString(R.string._wifi) : ssid) + "\n"
                + getString(ConfigStore.configExists(context) ? R.string.configuration_saved_for_network
                : R.string.no_configuration_for_network));
        text.setPadding(48, 48, 48, 48);
        text.setBackgroundColor(Color.WHITE);
        return text;
    }
}
