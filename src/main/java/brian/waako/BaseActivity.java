package brian.waako;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the wifin screens.
 */
public class BaseActivity extends AppCompatActivity {
}
