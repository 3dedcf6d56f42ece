/*
 * Records how to fill in and submit a web login page so it can be stored as a reusable
 * configuration. The activity first prompts for a URL; startWebAnalysis then creates a Timer,
 * builds a NewConfigManager that shows a progress dialog and loads url into a JavaScript-enabled
 * WebView, and starts a background thread running WebAnalysisRunnable. The page's HTML comes back
 * through the jsInterface bridge into htmlContent, and analyzeHtml walks its lower-cased text tag
 * by tag, scoring keywords to fill tagIndices with the positions of the username, password, submit
 * input, checkbox, link and submit button elements. cancelTimer stops the timer and, once the
 * write-settings permission is available, calls handlePageLoaded, which picks a dialog from the
 * filled slots. The dialog callbacks insert the device id, url, entered values and all six indices
 * into ConfigDatabase, then finish with a message.
 */
package com.zalrimex.neerwifi;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.agm.automaticwifiweblogin.R;
import com.neerware.AppDialogFragment;
import com.neerware.BaseActivity;
import com.neerware.CancelWriteSettingsListener;
import com.neerware.ConfigDatabase;
import com.neerware.ConfirmWriteSettingsListener;
import com.neerware.CredentialsDialogFragment;
import com.neerware.DeviceIdProvider;
import com.neerware.DismissProgressRunnable;
import com.neerware.GeneralUtilities;
import com.neerware.HelpDialogFragment;
import com.neerware.HtmlSaver;
import com.neerware.LoginSimClickListener;
import com.neerware.MessageFinishRunnable;
import com.neerware.NewConfigClickListener;
import com.neerware.NotifyUiRunnable;
import com.neerware.PasswordDialogFragment;
import brian.waako.QuickFinishRunnable;
import com.neerware.SubmitPromptRunnable;
import brian.waako.CloseClickListener;
import com.neerware.UrlDialog;
import com.neerware.UrlOkListener;
import com.neerware.UsernameDialogFragment;
import com.neerware.WebAnalysisRunnable;
import com.neerware.AnalysisTimerTask;
import com.neerware.AnalysisWebViewClient;
import com.neerware.WebViewHelper;

import java.util.Timer;

/**
 * Receives the result of whichever of the three credential dialogs handlePageLoaded shows; each
 * callback leads to one database insert followed by a message that finishes the activity.
 */
public class NewConfigurationActivity extends BaseActivity implements UsernameDialogFragment.Listener,
		PasswordDialogFragment.Listener, CredentialsDialogFragment.Listener {

	/**
	 * Shared by the activity and its inner manager through getLogTag. It is built from the inner
	 * class name, so both log under the same tag.
	 */
	private static final String logTag = "..." + NewConfigManager.class.getSimpleName();
    /**
     * Null until onCreate assigns it. Because it is static, it keeps pointing at the last created
     * instance even after that instance is destroyed.
     */
    public static BaseActivity currentActivity = null;
    /**
     * Looked up in setupWebView. Every detection, coloring and simulated click in NewConfigManager
     * runs JavaScript against this view, so setupWebView must run before analyzeHtml or
     * simulateLogin.
     */
    private WebView webView;
	/**
	 * Starts as the redirect URL from GeneralUtilities and is what loadUrl opens. It is written
	 * into every saved configuration and is the prefix handleLoadError uses to tell main-page
	 * errors from resource errors.
	 */
	public String url;
    /**
     * Created in startWebAnalysis before the manager exists, scheduled by scheduleAnalysis,
     * cancelled and set to null by cancelTimer, and cancelled again in onDestroy if still set.
     */
    Timer timer;
	/**
	 * Set as soon as handlePageLoaded chooses a dialog and never reset in this file, so later page
	 * loads, including those after onNewIntent, only log and show nothing.
	 */
	boolean dialogShown;
	public boolean done;
	/**
	 * The analysis thread from startAnalysisThread. If onDestroy runs before it exists, the
	 * interrupt call throws and the catch there logs it.
	 */
	Thread thread;
	public UrlDialog urlDialog;
	/**
	 * Replaced on every showProgressDialog; it is closed through dismissProgressDialog or in
	 * onDestroy.
	 */
	public ProgressDialog progressDialog;

	/**
	 * fabNewConfig is hidden by the NewConfigManager constructor and given its click listener in
	 * initialize; fabLoginSim is looked up, hidden and wired in initialize.
	 */
	FloatingActionButton fabNewConfig;
	FloatingActionButton fabLoginSim;

	public final int timeout = 18000;

    /**
     * Static bridge to the private saveConfigWithoutCredentials, so code outside this class can
     * store a configuration that needs neither username nor password.
     */
    public static void saveConfigFromActivity(NewConfigurationActivity activity) {
		activity.saveConfigWithoutCredentials();
	}

	/**
	 * Lets helper classes outside the activity log under the same tag.
	 */
	public static String getLogTag() {
		return logTag;
	}

	/**
	 * Indices 0 .......... username 1 .......... password 2 ..........
	 * submit(using input-submit tag) 3 ......... checkbox 4 ........... link 5
	 * ........... submit(using button tag)
	 */
	int submitInputNotSureIndex = -1, linkNotSureIndex = -1,
			buttonNotSureIndex = -1;
	/**
	 * Each slot holds -1 until a tag is found. Slots 0 to 3 are positions in
	 * document.getElementsByTagName('input'), slot 4 in the 'a' list and slot 5 in the 'button'
	 * list, because the generated JavaScript indexes those lists directly. The three not-sure
	 * fields above hold the latest tag matching register-like words for slots 2, 4 and 5.
	 * useNotSureTags copies them in only where a slot is still -1, and all six slots are stored
	 * unchanged with each configuration.
	 */
	private int[] tagIndices = { -1, -1, -1, -1, -1, -1 };

	/**
	 * Shown only when slots 0 and 1 are both set, so both entered values go into the insert.
	 */
	@Override
	public void onCredentialsEntered(AppDialogFragment fragment, String username, String password) {
		saveConfigWithCredentials(username, password);

	}

	/**
	 * Used for pages with a password field but no username field; the username is stored as an
	 * empty string.
	 */
	@Override
	public void onPasswordEntered(AppDialogFragment fragment, String password) {
		saveConfigWithPassword(password);
	}

	/**
	 * Unlike the other two callbacks, the value comes before the dialog in the parameter list; the
	 * password is stored as an empty string.
	 */
	@Override
	public void onUsernameEntered(String username, AppDialogFragment dialog) {
		saveConfigWithUsername(username);
	}

    /**
     * Cancelling the timer stops scheduled analysis tasks from firing after the activity is gone,
     * and dismissing the dialog keeps a window from staying attached to a destroyed activity.
     */
    @Override
	protected void onDestroy()  {
	    super.onDestroy();
		if (timer != null) timer.cancel();
		if (progressDialog != null) progressDialog.dismiss();
	    try {
			thread.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		    Log.e(logTag, "threadWarn.interrupt(); threw an Error: " + (e.toString()));
		}
	}

	/**
	 * Each save method opens ConfigDatabase and returns early through showConfigExists when
	 * configExists reports a match. Otherwise it inserts the device id, url, the two credentials
	 * and the six tag indices. The database is closed on both paths before any message is shown,
	 * and every path ends in showMessageAndFinish, so the activity always closes after one save
	 * attempt.
	 */
	private void saveConfigWithCredentials(String username, String password) {
		ConfigDatabase wifiDatabase = new ConfigDatabase(
				getBaseContext());

		wifiDatabase.open();
		// check for duplicates
		if (wifiDatabase.configExists(getBaseContext())) {
			wifiDatabase.close();
			showConfigExists();
			return;
		}

		// The indices are passed in slot order 0 to 5, matching the layout described on
		// tagIndices.
		long id = wifiDatabase.insertConfig(
				DeviceIdProvider.getDeviceId(getBaseContext()), url, username, password,
				tagIndices[0], tagIndices[1], tagIndices[2], tagIndices[3],
				tagIndices[4], tagIndices[5]);

		wifiDatabase.close();

		// A negative id means insertConfig added no row, and this is reported with the
		// already-exists text rather than a separate error.
		if (id >= 0)
			showMessageAndFinish(getResources().getString(
					R.string.saved_configuration));
		else
			showMessageAndFinish(getResources().getString(
					R.string.config_already_exists));

	}

	/**
	 * Uses config_exists, which is a different string from the config_already_exists text shown
	 * when the insert itself returns a negative id.
	 */
	void showConfigExists() {

		showMessageAndFinish(getString(R.string.config_exists));
	}

	/**
	 * Same sequence as saveConfigWithCredentials, with the username stored empty.
	 */
	private void saveConfigWithPassword(String password) {
		ConfigDatabase wifiDatabase = new ConfigDatabase(
				getBaseContext());

		wifiDatabase.open();

		if (wifiDatabase.configExists(getBaseContext())) {
			wifiDatabase.close();
			showConfigExists();
			return;
		}

		long id = wifiDatabase.insertConfig(
				DeviceIdProvider.getDeviceId(getBaseContext()), url, "", password,
				tagIndices[0], tagIndices[1], tagIndices[2], tagIndices[3],
				tagIndices[4], tagIndices[5]);

		wifiDatabase.close();
		if (id >= 0)

			showMessageAndFinish(getResources().getString(
					R.string.saved_configuration));
		else
			showMessageAndFinish(getResources().getString(
					R.string.config_already_exists));
	}

	/**
	 * Same sequence as saveConfigWithCredentials, with the password stored empty.
	 */
	private void saveConfigWithUsername(String username) {
		ConfigDatabase wifiDatabase = new ConfigDatabase(
				getBaseContext());

		wifiDatabase.open();

		if (wifiDatabase.configExists(getBaseContext())) {
			wifiDatabase.close();
			showConfigExists();
			return;
		}

		long id = wifiDatabase.insertConfig(
				DeviceIdProvider.getDeviceId(getBaseContext()), url, username, "",
				tagIndices[0], tagIndices[1], tagIndices[2], tagIndices[3],
				tagIndices[4], tagIndices[5]);

		wifiDatabase.close();

		if (id >= 0) {

			showMessageAndFinish(getResources().getString(
					R.string.saved_configuration));
		} else
			showMessageAndFinish(getResources().getString(
					R.string.config_already_exists));
	}

	/**
	 * For pages that need only a submit; both credentials are stored empty. It is reached from
	 * outside through saveConfigFromActivity.
	 */
	private void saveConfigWithoutCredentials() {
		ConfigDatabase wifiDatabase = new ConfigDatabase(
				getBaseContext());

		wifiDatabase.open();

		if (wifiDatabase.configExists(getBaseContext())) {
			wifiDatabase.close();
			showConfigExists();
			return;
		}

		long id = wifiDatabase.insertConfig(
				DeviceIdProvider.getDeviceId(getBaseContext()), url, "", "",
				tagIndices[0], tagIndices[1], tagIndices[2], tagIndices[3],
				tagIndices[4], tagIndices[5]);

		wifiDatabase.close();
		if (id >= 0)
			showMessageAndFinish(getResources().getString(
					R.string.saved_configuration));
		else
			showMessageAndFinish(getResources().getString(
					R.string.config_already_exists));

	}

	/**
	 * Posted with runOnUiThread so the analysis thread, timer tasks and WebView callbacks can all
	 * call it; MessageFinishRunnable receives this activity and the text.
	 */
	void showMessageAndFinish(String message) {
		Log.e(logTag, "setDelayedFinishing..");
		runOnUiThread(new MessageFinishRunnable(NewConfigurationActivity.this, message));
	}



	/**
	 * Unlike showMessageAndFinish, this starts a plain new thread instead of posting to the UI
	 * thread, so QuickFinishRunnable runs off the main thread.
	 */
	public void finishQuickly() {
		Log.e(logTag, "in setQuickDelayedFinishing");
		new Thread(new QuickFinishRunnable(NewConfigurationActivity.this)).start();
	}

	/**
	 * An earlier dialog is dismissed first so that a second initialize, such as the one from
	 * onNewIntent, does not stack dialogs. The dialog uses the static currentActivity as its
	 * context, and any exception is only logged.
	 */
	void showProgressDialog() {
		try {
			if (progressDialog != null) progressDialog.dismiss();
			progressDialog = new ProgressDialog(
					NewConfigurationActivity.currentActivity);
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(logTag, "Error: " + (e.toString()));
		}
	}


	/**
	 * Posted with runOnUiThread, so it works whatever thread the caller is on.
	 */
	private void dismissProgressDialog() {
		runOnUiThread(new DismissProgressRunnable(NewConfigurationActivity.this));
	}

	/**
	 * Only prepares the URL prompt; no page is loaded and no timer exists until startWebAnalysis
	 * runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_configuration);
		// Static reference used as dialog context by showProgressDialog and cancelTimer.
		currentActivity = this;
		// Creates an instance of UrlDialog
		urlDialog = new UrlDialog(NewConfigurationActivity.this, null,
				getString(R.string.specify_url_content));
		// The prompt's target starts as the redirect URL, and the field keeps this value until
		// something else assigns it.
		url = GeneralUtilities.getRedirectUrl(getBaseContext());
		// sets positive and negative button listeners
		urlDialog.setOkListener(new UrlOkListener(NewConfigurationActivity.this));
		// The negative button, labelled go_back, uses CloseClickListener.
		urlDialog.setCancelButton(getString(R.string.go_back), new CloseClickListener(NewConfigurationActivity.this));
		urlDialog.show();

	}

    /**
     * The timer is created before the manager, so scheduleAnalysis and cancelTimer find it. The
     * analysis thread starts last, after initialize has begun loading the page.
     */
    public void startWebAnalysis() {
        timer = new Timer();
        // The new manager is not stored in a field; it lives on through the click listeners, the
        // web client and the JavaScript bridge that are given it during initialize.
        new NewConfigManager().initialize();
        startAnalysisThread();
    }


	/**
	 * Static, so it holds no activity reference. It cancels the dialog whose button was pressed,
	 * which also fires any cancel listener set on that dialog.
	 */
	public static class CancelClickListener implements
			android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			dialogInterface.cancel();
		}
	}

	/**
	 * Inflates the help menu; returning true makes it visible.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_add_config_help, menu);
		return true;
	}

	/**
	 * The help dialog is shown for the help item, but the call still falls through to super, whose
	 * result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.id_add_config_help)
			showHelpDialog();

		return super.onOptionsItemSelected(item);
	}


	/**
	 * The tag string identifies the fragment in the fragment manager. Exceptions from showDialog
	 * are logged, and no help appears.
	 */
	void showHelpDialog() {
		AppDialogFragment fragment = new HelpDialogFragment();
		try {
			fragment.showDialog(getDialogFragmentManager(),
					"Help Fragment _ Add Config");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(logTag, "Error: " + (e.toString()));
		}
	}

	/**
	 * The thread is kept in a field so onDestroy can interrupt it; WebAnalysisRunnable receives
	 * the activity.
	 */
	void startAnalysisThread() {
		thread = new Thread(new WebAnalysisRunnable(NewConfigurationActivity.this));
		thread.start();
	}

	/**
	 * Builds a fresh manager and reloads url into the same WebView, reusing the existing timer and
	 * analysis thread. Keyword scores start again at 0 because they belong to the manager.
	 * tagIndices, the not-sure indices and dialogShown are activity fields and keep their earlier
	 * values.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		new NewConfigManager().initialize();
	}

	/**
	 * Inner and non-static, so it reads and writes the activity's webView, url, timer, tagIndices
	 * and not-sure indices directly. Only the keyword scores and page text belong to each
	 * instance.
	 */
	public class NewConfigManager {
		private final long initialDelay = 2995;
		private final long baseTime = 0;
		/**
		 * Each score is the countKeywordMatches value of the tag currently held in the matching
		 * slot. A later candidate replaces it only with a strictly higher count, so ties keep the
		 * earlier tag. buttonKeywordScore tracks slot 5 and submitKeywordScore tracks slot 2,
		 * though both count submitKeywords.
		 */
		int usernameKeywordScore = 0, submitKeywordScore = 0,
				passwordKeywordScore = 0, linkKeywordScore = 0,
				buttonKeywordScore = 0;

		/**
		 * Candidates are selected by a whole-word match in containsWholeWord but scored by plain
		 * substring in countKeywordMatches. "login" is listed twice, so it adds 2: <input
		 * type="submit" value="login"> scores 4 (login, submit, type="submit", login).
		 */
		String[] submitKeywords = { "login", "submit", "btnsubmit",
				"type=\"submit\"", "log in", "accept", "logon", "agree",
				"\"agree\"", "connect", "onclick=", "login" };
		/**
		 * With a single entry, passwordKeywordScore can only reach 1. The first password input
		 * sets it to 1 and no later input can count higher, so the first visible password input
		 * keeps slot 1.
		 */
		String[] passwordKeywords = { "\"password\"" };
		/**
		 * The quotes make these match attribute values such as type="checkbox", not the bare word
		 * in visible text.
		 */
		String[] checkboxKeywords = { "\"checkbox\"", "\"radio\"" };
		String[] linkKeywords = { "\"login\"", "\"submit\"",
				"document.forms", "logon", "agree", "\"agree\"", "connect",
				"log in", "onclick=", ">continue" };
		/**
		 * type="text" makes any plain text input a username candidate, even with no other hint.
		 */
		String[] usernameKeywords = { "type=\"text\"", "username", "user name",
				"email", "name=\"user\"", "\"login\"" };
		/**
		 * A submit, link or checkbox candidate containing any of these as a whole word is
		 * rejected; for example, <input type="submit" value="register"> is turned down because of
		 * "register".
		 */
		String[] cancelKeywords = { "\"decline\"", "\"cancel\"", "\"reject\"",
				"reject()", "register", "resgis", "back", "agree-no", "\"no\"",
				"\"disagree\"" };
		/**
		 * Checked before the cancel test, so a register button can be rejected as a submit and
		 * still be recorded as a fallback that useNotSureTags may adopt later.
		 */
		String[] notSureKeywords = { "register", "resgis" };

		/**
		 * Checked by plain substring in isHiddenTag, so the final "!" marks any tag text
		 * containing an exclamation mark as hidden. A long tag is tested with its inner text
		 * included.
		 */
		String[] hiddenKeywords = { "type=\"hidden\"",
				"style=\"display:none;\"", "style=\"display: none;\"",
				"style=\"visibility:hidden\"", "style=\"visibility: hidden\"",
				"!" };
		/**
		 * Same values as checkboxKeywords; used by isCheckbox and isNotCheckbox.
		 */
		String[] checkboxTypes = { "\"checkbox\"", "\"radio\"" };
		/**
		 * Tested by plain substring. Once slot 0 is set, any later username candidate containing
		 * "username" takes the slot outright and sets the score to 6, the length of
		 * usernameKeywords, so the last such tag on the page wins.
		 */
		String[] specialUsernameKeywords = new String[] { "username" };

		/**
		 * Public so the web client can set it; handlePageLoaded compares it with the redirect URL.
		 */
		public String urlAfterPageLoad = "";
		/**
		 * Set to true before scheduling is attempted, so it stays true even if scheduleAtFixedRate
		 * throws.
		 */
		public boolean timerScheduled = false;


		/**
		 * Focuses the input at tagIndex through JavaScript, then sends a KEYCODE_0 press and
		 * release to the WebView, which delivers them to the focused element. The three 50 ms
		 * sleeps block the calling thread for about 150 ms, and -1 does nothing. In simulateLogin,
		 * the value assignment that follows replaces whatever the key typed.
		 */
		void simulateKeyPress(int tagIndex) {
			if (tagIndex != -1) {
				Log.d(getLogTag(),
						"simulating simulateDummyKeyEvent for tagNumber: "
								+ tagIndex);
				String javascript = "javascript:document.getElementsByTagName('input')["
						+ tagIndex + "].focus();";
                WebViewHelper.evaluateJavascript(webView, javascript);
				GeneralUtilities.sleep(50);
				KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_0);
				KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_0);
                webView.dispatchKeyEvent(keyDown);
				GeneralUtilities.sleep(50);
                webView.dispatchKeyEvent(keyUp);
				GeneralUtilities.sleep(50);
			}
		}

		// variables for the parser
		private String htmlContent = "";
		/**
		 * htmlContent is written by MyJavaScriptInterface.processHTML. lowerCaseHtml is rebuilt
		 * from it at the start of each analyzeHtml, and every index the parser helpers take or
		 * return refers to lowerCaseHtml.
		 */
		private String lowerCaseHtml = "";

		private long analysisCount = 0;



		/**
		 * findViewById needs the layout set in onCreate, so a manager can only be built after
		 * that.
		 */
		NewConfigManager() {
			fabNewConfig = findViewById(
					R.id.fab_new_configuration);
			fabNewConfig.setVisibility(View.INVISIBLE);

		}

		/**
		 * Shows the progress dialog, sets up the web view, loads the page and
		 * sets up the FABs
		 */
		public void initialize() {
			// The dialog is not cancelable, so it stays up until cancelTimer dismisses it.
			showProgressDialog();
            // The web view is set up before the load so the JavaScript bridge and
            // AnalysisWebViewClient are in place when the first page events arrive.
            setupWebView();
			loadUrl();
			// sets up the FABs
			fabNewConfig.setOnClickListener(new NewConfigClickListener(NewConfigManager.this));
			// fabLoginSim is GONE, taking no layout space, while fabNewConfig is only INVISIBLE.
			fabLoginSim = findViewById(R.id.fab_login_sim);
			fabLoginSim.setVisibility(View.GONE);
			fabLoginSim.setOnClickListener(new LoginSimClickListener(NewConfigManager.this));

		}

		/**
		 * @param url
		 * @return true if url starts with the redirect url
		 */
		public boolean isRedirectUrl(String url) {
			boolean isGoogleUrl = false;
			// Compared both as given and with every "https:" replaced by "http:", so a page on the
			// https form of an http redirect URL also counts as a match.
			if (url.startsWith(GeneralUtilities.getRedirectUrl(getBaseContext())) || url
									.replace("https:", "http:")
									.startsWith(
											GeneralUtilities
													.getRedirectUrl(getBaseContext())))

			{
				isGoogleUrl = true;
				Log.d(getLogTag(), url + " is google url");
			} else {
				isGoogleUrl = false;
				Log.d(getLogTag(), url + " is NOT google url");
			}
			return isGoogleUrl;
		}

		/**
		 * Continues if the loaded page is not the redirect url, else shows an error
		 */
		public void handlePageLoaded() {

			Log.i(getLogTag(), "121. urlAfterPageHasLoaded: " + urlAfterPageLoad
					+ "  GeneralUtilities.getUrlThatRedirects(getBaseContext()): "
					+ GeneralUtilities.getRedirectUrl(getBaseContext()));

			// The same http/https leniency as isRedirectUrl applies: the page counts as having
			// moved on only if neither form starts with the redirect URL. It then also needs one
			// of slots 2, 4 or 5; failing either test finishes the activity with an error message.
			if (!urlAfterPageLoad.startsWith(GeneralUtilities
					.getRedirectUrl(getBaseContext()))
					&& !urlAfterPageLoad.replace("https:", "http:").startsWith(
							GeneralUtilities.getRedirectUrl(getBaseContext()))) {

				Log.i(getLogTag(), "121. redirected url is okay and is: "
						+ urlAfterPageLoad);

				if (!hasFoundSubmitTag()) {
					showMessageAndFinish("Error (0s18330)");

				} else {
					Log.d(getLogTag(), "Final tags got; "
							+ "UN=" + tagIndices[0] + ", " + "PW=" + tagIndices[1] + ", "
							+ "SUB(inp)=" + tagIndices[2] + ", "
							+ "CB=" + tagIndices[3]);

					Log.d(getLogTag(), "Final tags got; "
							+ "LNK=" + tagIndices[4] + ", "
							+ "SUB(but)=" + tagIndices[5]);

					if (Looper.getMainLooper().getThread() != Thread
							.currentThread()) {
					}

					// Guards against a second dialog when this runs again after another load.
					if (dialogShown) {
						Log.e(getLogTag(),
								"releveantDialog Has already Been Shown");
					} else {
						dialogShown = true;
						AppDialogFragment fragment = null;
						// if username is found and password is not
						if (tagIndices[0] != -1 && tagIndices[1] == -1) {
							fragment = new UsernameDialogFragment();
							try {
								// If showDialog throws, the error is only logged, and because
								// dialogShown is already true no dialog is tried again.
								fragment.showDialog(getDialogFragmentManager(), "Username + Password frag");
							} catch (Exception e) {
								e.printStackTrace();
								Log.e(getLogTag(), "Error: " + (e.toString()));
							}
							// if password is found and username is not
						} else if (tagIndices[1] != -1 && tagIndices[0] == -1) {
							fragment = new PasswordDialogFragment();
							try {
								fragment.showDialog(getDialogFragmentManager(), "Username + Password frag");
							} catch (Exception e) {
								e.printStackTrace();
								Log.e(getLogTag(), "Error: " + (e.toString()));
							}
							// if username and password are found
						} else if (tagIndices[0] != -1 && tagIndices[1] != -1) {
							fragment = new CredentialsDialogFragment();
							try {
								fragment.showDialog(getDialogFragmentManager(), "Username + Password frag");
							} catch (Exception e) {
								e.printStackTrace();
								Log.e(getLogTag(), "Error: " + (e.toString()));
							}
							// if only a submit tag is found
						} else if (hasFoundSubmitTag()) {
							// Neither slot 0 nor slot 1 is set, so the page needs no typing;
							// SubmitPromptRunnable handles the prompt on the UI thread.
							runOnUiThread(new SubmitPromptRunnable(NewConfigManager.this));
						} else {
							Toast.makeText(getBaseContext(), getString(R.string.internal_error_unknown), Toast.LENGTH_LONG).show();
						}


					}

				}

			} else {
				// The page is still under the redirect URL, so the activity finishes with an error
				// message.
				showMessageAndFinish("Error (0g20121)");
				Log.d(getLogTag(), "urlAfterPageHasLoaded::: "
						+ urlAfterPageLoad + ":::");

			}

		}

		@SuppressLint("SetJavaScriptEnabled")
		private void setupWebView() {
            // JavaScript must be enabled because all detection, coloring, HTML extraction and
            // clicking go through javascript: strings; the app cache is switched off.
            webView = findViewById(R.id.webViewxce);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAppCacheEnabled(false);
			setupJavascriptInterface();

		}

		/**
		 * Performs the following operations: 1. Extracts tags from the html
		 * string 2. Checks that each tag/input is relevant or not, and then
		 * color accordingly
		 */
		public void analyzeHtml() {
			// if html is too short or no tag is found
            if (isHtmlTooShort()) {
			}
            if (hasAnyTagFound()) {
			}

			// The text is lower-cased once per run so the lower-case keyword lists match whatever
			// case the page uses. Because the timer repeats this run, an element found before gets
			// the same number again, which is why each check method has a branch for a tag number
			// already held.
			lowerCaseHtml = htmlContent.toLowerCase();
			int typeInputCount = -1, typeLinkCount = -1, typeButtonCount = -1;

			// Each checker returns the position just before the '>' or closing tag it skipped to.
			// The loop's z++ then lands on that character, which cannot start a new match.
			for (int z = 0; z <= lowerCaseHtml.length() - 1; z++) {
				char chr = lowerCaseHtml.charAt(z);

				// checking for tags
				if (chr == '<') {
				    // checking for input tag
					if (chr == '<' && isInputTagAt(z)) {
						// Incremented before the hidden check, so hidden inputs still take their
						// place in the count and the numbers stay aligned with
						// getElementsByTagName('input').
						typeInputCount++;
						// extractTag is given "</input" without '>', while findTagEnd later
						// searches for "</input>".
						String[] fullTagAndHeaderPair = extractTag(z,
								"</input", "<input");

						// A hidden input is skipped without touching any slot.
						if (isHiddenTag(fullTagAndHeaderPair[0])) {
							z = findTagEnd(fullTagAndHeaderPair[1], z,
									"</input>");

						} else {

							// Checks run in priority order: password, username, submit input,
							// checkbox. A result[2] of 1 means the tag was claimed and result[0]
							// already points past it, so the later checks are skipped. A checker
							// that does not claim returns the index unchanged.
							int[] passwordResult = checkPasswordTag(
									fullTagAndHeaderPair, typeInputCount, z);
							z = passwordResult[0];
                            if (passwordResult[2] != 1) {
								// The first username that checkUsernameTag records is not claimed,
								// so that tag also passes through the submit and checkbox checks.
								// checkSubmitInputTag then leaves it alone because its number
								// matches slot 0.
								int[] usernameResult = checkUsernameTag(
										fullTagAndHeaderPair, typeInputCount, z);
								z = usernameResult[0];
                                if (usernameResult[2] != 1) {
									int[] submitInputResult = checkSubmitInputTag(
											fullTagAndHeaderPair,
											typeInputCount, z);
									z = submitInputResult[0];
                                    if (submitInputResult[2] != 1) {
										int[] checkboxResult = checkCheckboxTag(
												fullTagAndHeaderPair,
												typeInputCount, z);
										z = checkboxResult[0];
                                        if (checkboxResult[2] != 1) {
											// No checker claimed the tag, so the scan jumps to its
											// end.
											z = findTagEnd(
													fullTagAndHeaderPair[1], z,
													"</input>");
										}
									}
								}
							}
						}
					} else if (chr == '<' && isAnchorTagAt(z)) {

						// Counts only "<a" followed by whitespace or '>', matching how the page's
						// 'a' list is indexed.
						typeLinkCount++;
						String[] fullTagAndHeaderPair = extractTag(z, "</a>",
								"<a");

						if (isHiddenTag(fullTagAndHeaderPair[0])) {
							z = findTagEnd(fullTagAndHeaderPair[1], z, "</a>");

						} else {
							int[] linkResult = checkLinkTag(
									fullTagAndHeaderPair, typeLinkCount, z);
							z = linkResult[0];
                            if (linkResult[2] != 1) {
								z = findTagEnd(fullTagAndHeaderPair[1], z,
										"</a>");
							}
						}
					} else if (chr == '<' && isButtonTagAt(z)) {

						typeButtonCount++;
						String[] fullTagAndHeaderPair = extractTag(z,
								"</button>", "<button");

						// A hidden button is counted but not skipped; scanning goes on inside it,
						// and any inner tags are examined on their own.
						if (isHiddenTag(fullTagAndHeaderPair[0])) {

						} else {
							int[] buttonResult = checkButtonTag(
									fullTagAndHeaderPair, typeButtonCount, z);
							z = buttonResult[0];

                            if (buttonResult[2] != 1) {
								z = findTagEnd(fullTagAndHeaderPair[1], z,
										"</button>");
							}
						}

					}

				}

			}

			// After the scan, the found username and password fields each get a simulated key
			// press.
			simulateKeyPress(tagIndices[0]);
			simulateKeyPress(tagIndices[1]);

		}

        boolean hasAnyTagFound() {

            // True as soon as any of the six slots holds something other than -1.
            boolean found = false;
			for (int i = 0; i < tagIndices.length; i++) {
				if (tagIndices[i] != -1) {
                    found = true;
					break;
				}
			}
            return found;

		}

		public void cancelTimer() {
			// If timer is already null, timer.cancel() throws and the catch only logs it. A
			// repeated call therefore still dismisses the dialog and goes on to the permission
			// check.
			Log.e(getLogTag(), "cancelTimer()");
			if (timer == null)
				Log.e(getLogTag(),
						"tried to cancel timerWebDataAnalysis but its already NULL!!()");

			try {
				timer.cancel();
				timer = null;
			} catch (Exception e1) {
				e1.printStackTrace();
				Log.e(getLogTag(), "cannot cancel timerLong: " + e1.getMessage());
			}

			dismissProgressDialog();

			// From API 23, WRITE_SETTINGS must be granted at runtime. Until canWrite reports true,
			// the confirm and cancel listeners take over and handlePageLoaded is not called here.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				boolean isWriteSettingsPermissionOk = Settings.System.canWrite(currentActivity);
				if (!isWriteSettingsPermissionOk) {
					String permissionNeededMessage = getString(R.string.need_the_write_sett_perm);
					GeneralUtilities.showPermissionDialog(currentActivity, permissionNeededMessage, new ConfirmWriteSettingsListener(NewConfigManager.this),
							new CancelWriteSettingsListener(NewConfigManager.this));
				} else if (isWriteSettingsPermissionOk) {
					handlePageLoaded();
				} else {
					Log.e(getLogTag(), "Not supposed to be here");
				}
			} else // pre marshmallow
			{
				// On earlier versions there is no runtime check, so the flow goes straight on.
				handlePageLoaded();
			}

		}

		/**
		 * "short" gives one less than the next '>' and "long" gives one less than the next
		 * longTag; any other value leaves the index unchanged. For example, with "</input>" at
		 * position 40 the result is 39, and the loop's z++ lands on '<' of "</input", which
		 * isInputTagAt rejects.
		 */
		int findTagEnd(String returnType, int currentCharIndex, String longTag) {
			int newIndex = currentCharIndex;
			if (returnType.equals("short")) {
				newIndex = findCharIndex('>', currentCharIndex);
			} else if (returnType.equals("long")) {
				newIndex = findIndexOf(longTag, currentCharIndex);
			}
			return newIndex;
		}

		public void notifyUiThread() {
			// Posts NotifyUiRunnable with this manager to the UI thread.
			runOnUiThread(new NotifyUiRunnable(NewConfigManager.this));

		}

		public boolean hasFoundSubmitTag() {
			boolean found = false;
			// Slots 2, 4 and 5 are the three ways a page can be submitted.
			if (tagIndices[4] != -1 || tagIndices[5] != -1
					|| tagIndices[2] != -1) {
				found = true;
			}
			Log.i(getLogTag(), "hasFoundSubmitTag returning: " + found);

			return found;
		}

		public boolean hasFoundNonSubmitTag() {
			boolean found = false;
			// Slots 0 and 1 are the fields that need typed values.
			if (tagIndices[0] != -1 || tagIndices[1] != -1) {
				found = true;

			}
			Log.i(getLogTag(), "hasFoundNonSubmitTag returning: " + found);

			return found;

		}

		public void useNotSureTags() {
			// Only empty slots take a fallback, so a sure match always wins over a not-sure one.
			// Slot 4 takes the link fallback, slot 5 the button fallback and slot 2 the input
			// fallback.
			if (tagIndices[4] == -1 && linkNotSureIndex != -1) {
				Log.w(getLogTag(),
						"Failed to get any sure submit tag for indices[4]");
				Log.w(getLogTag(), "using not-sure value  for indices[4])");
				tagIndices[4] = linkNotSureIndex;

			}
			if (tagIndices[5] == -1 && buttonNotSureIndex != -1) {
				Log.w(getLogTag(),
						"Failed to get any sure submit tag for indices[5]");
				Log.w(getLogTag(), "using not-sure value  for indices[5]");
				tagIndices[5] = buttonNotSureIndex;

			}
			if (tagIndices[2] == -1 && submitInputNotSureIndex != -1) {
				Log.w(getLogTag(),
						"Failed to get any sure submit tag for indices[2] (submit-input-type)");
				Log.w(getLogTag(),
						"using not-sure value  for indices[2] (submit-input-type)");
				tagIndices[2] = submitInputNotSureIndex;
			}

		}

		/**
		 * tag detection helpers. Require: lowerCaseHtml
		 */
		private boolean isInputTagAt(int z) {
			// Needs six characters from z; a '<' within the last five characters makes substring
			// throw.
			return lowerCaseHtml.substring(z, z + 6).equals("<input");
		}

		private boolean isAnchorTagAt(int z) {
			// "<a " and "<a>" match, while "<abbr" and "<area" do not, because the third character
			// must be whitespace or '>'.
			return lowerCaseHtml.substring(z, z + 3).matches("<a[\\s>]");
		}

		private boolean isButtonTagAt(int z) {
			// Needs seven characters from z, for the same reason as isInputTagAt.
			return lowerCaseHtml.substring(z, z + 7).equals("<button");
		}

		private boolean isHiddenTag(String tag) {

            // Any single entry found by plain substring marks the tag as hidden.
            boolean found = false;
			for (int i = 0; i <= hiddenKeywords.length - 1; i++) {
				if (tag.contains(hiddenKeywords[i])) {
					found = true;
					break;
				}
			}
            return found;
		}

        private boolean isHtmlTooShort() {
			// Five or fewer characters counts as too short.
			return htmlContent.length() <= 5;
		}


		// This method extracts tag & returns full tag and whether short or long
		String[] extractTag(int currentCharIndex, String longTag,
                            String shortTag) {
			String shortTagString;
			String fullTagAndHeaderPairString;

            // Returns {text, "short"|"long"}, and the second value is later passed to findTagEnd.
            // The short form runs from '<' through the first '>'. The long form runs through the
            // first closing marker and is used only when no second opening of the same kind lies
            // in between. For example, <a href="#">log in</a> yields the long form, so the link
            // text "log in" can count as a keyword.
            String[] result = { "", "short" };

			// extract tag
			shortTagString = lowerCaseHtml.substring(
					currentCharIndex, lowerCaseHtml.indexOf('>', currentCharIndex) + 1);

            Log.d(getLogTag(), "shortTag: " + shortTagString);

            int shortTagLength = shortTagString.length();
			try {
				// this try block is to check if full tag &
				// if it exists, use the full tag

				lowerCaseHtml
						.indexOf(longTag, currentCharIndex + shortTagLength);
				// Each run of two spaces is collapsed once, so four spaces become two.
				fullTagAndHeaderPairString = lowerCaseHtml
						.substring(
								currentCharIndex,
								lowerCaseHtml.indexOf(longTag, currentCharIndex)
										+ longTag
										.length()).replace("  ", " ");

                // The text between the opening tag's '>' and the closing marker.
                String dataAfterShortTagString = lowerCaseHtml
						.substring(
								lowerCaseHtml.indexOf('>', currentCharIndex)
										+ 1,
								lowerCaseHtml.indexOf(longTag,
										shortTagLength + currentCharIndex))
						.replace("  ", " ");
                Log.d(getLogTag(), "dataAfterShortTag: "
						+ dataAfterShortTagString);



				// Another opening of the same kind inside means the closing marker belongs to a
				// later element, so the opening tag alone is used.
				if (dataAfterShortTagString.contains(shortTag)) {

                    Log.d(getLogTag(), "Short TAG got");
					Log.d(getLogTag(), "value of short TAG: " + shortTagString);

                    result[0] = shortTagString;
                    result[1] = "short";

                } else {
                    Log.d(getLogTag(), "Long TAG got");
					Log.d(getLogTag(), "value of long tag: " + fullTagAndHeaderPairString);

                    result[0] = fullTagAndHeaderPairString;
                    result[1] = "long";
                }

            } catch (Exception e) {

				// When no closing marker follows, indexOf returns -1 and the substring bounds
				// become invalid. The exception lands here and the short form is used.
				e.printStackTrace();

                // default to short tag
                result[0] = shortTagString;
                result[1] = "short";
            }

            return result;

        }

        // process an <input class tag and return the current index in the entire
		// html
        int[] checkPasswordTag(String[] fullTagAndHeaderPair, int tagNumber, int currentCharIndex) {
            int[] returnedInts = { 0, 0, 0 };

            // check for password
				if (containsWholeWord(passwordKeywords,
						fullTagAndHeaderPair[0])) {
					// if no password tag yet
					if (tagIndices[1] == -1) {
						tagIndices[1] = tagNumber;
                        Log.d(getLogTag(),
						 "found a password index (type of <input) at: "
								+ tagNumber);

						// Coloring happens only when GeneralUtilities.isColoringEnabled allows it:
						// blue marks a chosen tag, and red marks a rejected duplicate or cancel
						// tag.
						if (GeneralUtilities.isColoringEnabled(getBaseContext())) {
							String javascript = "javascript:document.getElementsByTagName('input')["
									+ tagNumber
									+ "].style.backgroundColor = 'blue';";
							WebViewHelper.evaluateJavascript(webView, javascript);
						}
						if (containsWholeWord(passwordKeywords,
								fullTagAndHeaderPair[0])) {
                            // With the single password keyword, this is always 1 here.
                            passwordKeywordScore = countKeywordMatches(passwordKeywords, fullTagAndHeaderPair[0]);
						}
					}
					// if previous tag lacked keywords yet  new one has some
					else if (containsWholeWord(passwordKeywords, fullTagAndHeaderPair[0])
                            && countKeywordMatches(passwordKeywords, fullTagAndHeaderPair[0]) > passwordKeywordScore) {
                        passwordKeywordScore = countKeywordMatches(passwordKeywords, fullTagAndHeaderPair[0]);

                        tagIndices[1] = tagNumber;

						if (GeneralUtilities.isColoringEnabled(getBaseContext()))  {
							String javascript = "javascript:document.getElementsByTagName('input')["
									+ tagNumber
									+ "].style.backgroundColor = 'blue';";
							WebViewHelper.evaluateJavascript(webView, javascript);
						}

                        Log.d(getLogTag(),
						 "Tacking second tag coz previous one lacked keywords yet new one has");
					}
					// warn if there's more than one password tag
					else if (tagIndices[1] != tagNumber) {
						if (GeneralUtilities.isColoringEnabled(getBaseContext())) {
							String javascript = "javascript:document.getElementsByTagName('input')["
									+ tagNumber
									+ "].style.backgroundColor = 'red';";
							WebViewHelper.evaluateJavascript(webView, javascript);
						}
						Log.e(getLogTag(),
						 "More than one input tag found for password... persisting with the first ( latest found at: "
										+ tagIndices[1] + " )");
                        Log.e(getLogTag(),
						 "NB: This duplicate has fewer or equal keywords");
					} else if (tagIndices[1] == tagNumber)
                        Log.w(getLogTag(),
						 "both the new TAG and previous-one have the same TAG_NUMBERS");

					// Every matching input is skipped past, whichever branch ran.
					currentCharIndex = findTagEnd(
							fullTagAndHeaderPair[1], currentCharIndex,
							"</input>");

                    returnedInts[2] = 1;
				}
            returnedInts[0] = currentCharIndex;

            return returnedInts;
        }

		/**
		 * An input qualifies when a username keyword matches as a whole word and "\"submit" does
		 * not, so type="submit" inputs are excluded. For example, after <input type="text"
		 * name="email"> (score 2), a later <input type="text" name="login"> also scores 2, is not
		 * higher, and is colored red.
		 */
		int[] checkUsernameTag(String[] fullTagAndHeaderPair,
                               int tagNumber, int currentCharIndex) {
            int[] returnedInts = { 0, 0, 0 };

				if (containsWholeWord(usernameKeywords,
						fullTagAndHeaderPair[0])
						&& isNotSubmit(fullTagAndHeaderPair[0])) {
					// if no username tag yet
					if (tagIndices[0] == -1) {
						Log.d(getLogTag(),
								"found a username tag (type of <input) at: "
										+ tagNumber);

                        // The first candidate takes slot 0 but is not claimed, so analyzeHtml
                        // keeps checking it.
                        tagIndices[0] = tagNumber;

						if (GeneralUtilities.isColoringEnabled(getBaseContext())) {
							String javascript = "javascript:document.getElementsByTagName('input')["
									+ tagNumber
									+ "].style.backgroundColor = 'blue';";
							WebViewHelper.evaluateJavascript(webView, javascript);
						}
						if (containsWholeWord(usernameKeywords,
								fullTagAndHeaderPair[0])) {
                            usernameKeywordScore = countKeywordMatches(usernameKeywords, fullTagAndHeaderPair[0]);
						}

					}

					else {
						// Plain substring test: "username" anywhere in the tag takes the slot,
						// even over a higher score.
						if (containsAnyKeyword(specialUsernameKeywords,
								fullTagAndHeaderPair[0])) {
							tagIndices[0] = tagNumber;

							Log.d(getLogTag(), "found a new username tag at: "
									+ tagNumber
									+ ". Has veryspecialkeyword and locking onto thos one");
							// Setting the score to the list length (6) means no later tag can beat
							// it on score; only the special keyword can replace it.
							usernameKeywordScore = usernameKeywords.length;

							if (GeneralUtilities
									.isColoringEnabled(getBaseContext())) {
								String javascript = "javascript:document.getElementsByTagName('input')["
										+ tagNumber
										+ "].style.backgroundColor = 'blue';";

								WebViewHelper.evaluateJavascript(webView, javascript);

							}
							Log.d(getLogTag(),
                                    "used special username tag consideration coz it containd very special key word (username)");

						}
						// if previous tag lacked keywords yet new one has some
						else if (containsWholeWord(usernameKeywords,
								fullTagAndHeaderPair[0])
                                && countKeywordMatches(usernameKeywords, fullTagAndHeaderPair[0]) > usernameKeywordScore) {
                            // Replaces the held tag only with a strictly higher count.
                            usernameKeywordScore = countKeywordMatches(usernameKeywords, fullTagAndHeaderPair[0]);

                            tagIndices[0] = tagNumber;

							if (GeneralUtilities
									.isColoringEnabled(getBaseContext())) {
								String javascript = "javascript:document.getElementsByTagName('input')["
										+ tagNumber
										+ "].style.backgroundColor = 'blue';";
								WebViewHelper.evaluateJavascript(webView, javascript);
							}

							Log.d(getLogTag(),
                                    "Taking second tag coz previous one lacked keywords yet new one has");
						}
						// warn if there's more than one username tag
						else if (tagIndices[0] != tagNumber) {

							if (GeneralUtilities
									.isColoringEnabled(getBaseContext())) {
								String javascript = "javascript:document.getElementsByTagName('input')["
										+ tagNumber
										+ "].style.backgroundColor = 'red';";
								WebViewHelper.evaluateJavascript(webView, javascript);
							}
                            Log.e(getLogTag(),
									"More than one input tag found for username... persisting with the first ( "
											+ tagIndices[0] + " )");
                            Log.e(getLogTag(),
									"NB: This duplicate has fewer or equal keywords");
						}
						// Reached only when slot 0 was already set, so only later candidates are
						// claimed here.
						currentCharIndex = findTagEnd(
								fullTagAndHeaderPair[1], currentCharIndex,
								"</input>");

						returnedInts[2] = 1;
					}
				}

            returnedInts[0] = currentCharIndex;
            return returnedInts;
        }

		int[] checkSubmitInputTag(String[] fullTagAndHeaderPair,
                                  int tagNumber, int currentCharIndex) {

			// Recorded before any other test, and the last matching input wins; a register-like
			// tag can therefore be both rejected below and kept as the slot 2 fallback.
			if (containsWholeWord(notSureKeywords, fullTagAndHeaderPair[0])) {

				Log.w(getLogTag(), "NotSure tag got for submit-button-input");

				if (submitInputNotSureIndex >= 0) {
                    Log.w(getLogTag(), "More than one notSure tag got for submit-button-input");

				}
				submitInputNotSureIndex = tagNumber;

			}

            int[] returnedInts = { 0, 0, 0 };
            // check for submit
            if (containsWholeWord(submitKeywords, fullTagAndHeaderPair[0])
                    && isNotCheckbox(fullTagAndHeaderPair[0])) {
				// A cancel word rejects the input, colors it red, and claims it so
				// checkCheckboxTag never sees it.
				if (containsWholeWord(cancelKeywords,
                        fullTagAndHeaderPair[0])) {

                    Log.w(getLogTag(), "Some cancel words contained in: " + fullTagAndHeaderPair[0]);

					if (GeneralUtilities.isColoringEnabled(getBaseContext())) {
						String javascript = "javascript:document.getElementsByTagName('input')["
								+ tagNumber
								+ "].style.backgroundColor = 'red';";
						WebViewHelper.evaluateJavascript(webView, javascript);

					}
					Log.w(getLogTag(), "red coloring button input at index as its cancel: " + tagNumber);
                    Log.w(getLogTag(), "Not considering button at <input tag index("
                                    + tagNumber + ") coz it appears a cancel button");

					currentCharIndex = findTagEnd(
							fullTagAndHeaderPair[1], currentCharIndex,
							"</input>");

                    returnedInts[2] = 1;

				}

				else {

					Log.w(getLogTag(), "NO cancel words contained in: " + fullTagAndHeaderPair[0]);

					// don't consider tags already taken as username or password
					if (tagIndices[0] == tagNumber
							|| tagIndices[1] == tagNumber) {
                        // Numbers already held by slot 0 or 1 are skipped but still claimed below.
                        Log.d(getLogTag(),
								"Submit TAG: " + tagNumber
										+ " has same number as a UN or PWD tag; skipping it");

					} else {

						// if no submit tag-index yet
						if (tagIndices[2] == -1) {
							// The first accepted input takes slot 2 and records its score.
							tagIndices[2] = tagNumber;
                            Log.d(getLogTag(), "found submit-tag (type of <input) index at: "
                                            + tagNumber);

							if (GeneralUtilities
									.isColoringEnabled(getBaseContext())) {
								String javascript = "javascript:document.getElementsByTagName('input')["
										+ tagNumber
										+ "].style.backgroundColor = 'blue';";
								WebViewHelper.evaluateJavascript(webView, javascript);

							}

							if (containsWholeWord(submitKeywords,
                                    fullTagAndHeaderPair[0])) {
                                submitKeywordScore = countKeywordMatches(submitKeywords, fullTagAndHeaderPair[0]);

							}

						}
						// if previous tag lacked keywords yet new one has some
						else if (containsWholeWord(submitKeywords,
                                fullTagAndHeaderPair[0])
                                && countKeywordMatches(submitKeywords, fullTagAndHeaderPair[0]) > submitKeywordScore) {
                            // Replaces the held input only with a strictly higher count.
                            submitKeywordScore = countKeywordMatches(submitKeywords, fullTagAndHeaderPair[0]);

							tagIndices[2] = tagNumber;
                            Log.d(getLogTag(), "found  another submit tag at: " + tagIndices[2]);
                            Log.d(getLogTag(),
									". Taking this coz previous one lacked keywords yet new one has");

							if (GeneralUtilities
									.isColoringEnabled(getBaseContext())) {
								String javascript = "javascript:document.getElementsByTagName('input')["
										+ tagNumber
										+ "].style.backgroundColor = 'blue';";
								WebViewHelper.evaluateJavascript(webView, javascript);
							}

						}
						// warn if duplicate submit tag
						else if (tagIndices[2] == tagNumber)
                            Log.w(getLogTag(), "both the new TAG and previous-one have the same TAG_NUMBERS");

						else {
							if (GeneralUtilities
									.isColoringEnabled(getBaseContext())) {
								String javascript = "javascript:document.getElementsByTagName('input')["
										+ tagNumber
										+ "].style.backgroundColor = 'red';";
								WebViewHelper.evaluateJavascript(webView, javascript);
							}
                            Log.w(getLogTag(),
									"more than one tag found for submit button with input tag. persistent with the first one anywat ( found at: "
											+ tagIndices[2] + " )");
                            Log.w(getLogTag(),
									"NB: This duplicate has less or equal keywords");
						}

					}
					// Every input that passed the keyword test and had no cancel word is skipped
					// past, whichever branch ran.
					currentCharIndex = findTagEnd(
							fullTagAndHeaderPair[1], currentCharIndex,
							"</input>");

                    returnedInts[2] = 1;
				}
			}

            returnedInts[0] = currentCharIndex;

            return returnedInts;
        }

		/**
		 * Both conditions test the same quoted checkbox and radio values. There is no scoring:
		 * each later non-cancel checkbox overwrites slot 3, so the last one on the page wins.
		 */
		int[] checkCheckboxTag(String[] fullTagAndHeaderPair,
                               int tagNumber, int currentCharIndex) {
            int[] returnedInts = { 0, 0, 0 };

				if (containsWholeWord(checkboxKeywords,
						fullTagAndHeaderPair[0])

						&& isCheckbox(fullTagAndHeaderPair[0])) {
					// A cancelling checkbox is only logged and not claimed, so analyzeHtml skips
					// to its end itself.
					if (containsWholeWord(cancelKeywords,
							fullTagAndHeaderPair[0])) {
                        Log.d(getLogTag(), "Check box / radio button is for cancelling...");
						Log.d(getLogTag(), "Full tag is: " + fullTagAndHeaderPair[0]);

					} else {
						Log.d(getLogTag(), "checkbox is NOT for cancelling: "
								+ fullTagAndHeaderPair[0]);

                        tagIndices[3] = tagNumber;

						if (GeneralUtilities.isColoringEnabled(getBaseContext()))  {
							// Besides coloring the text, this ticks the box in the page straight
							// away.
							String javascript = "javascript:document.getElementsByTagName('input')["
									+ tagNumber
									+ "].style.color = 'blue';"
									+ "document.getElementsByTagName('input')["
									+ tagNumber
									+ "].checked = true;";
							WebViewHelper.evaluateJavascript(webView, javascript);

						}

                        Log.d(getLogTag(),
								"found checkbox tag (type of <input) index at: "
										+ tagNumber);

						currentCharIndex = findTagEnd(
								fullTagAndHeaderPair[1], currentCharIndex,
								"</input>");

                        returnedInts[2] = 1;

					}
				}

            returnedInts[0] = currentCharIndex;

            return returnedInts;
        }

		/**
		 * Works like checkSubmitInputTag, but over the 'a' list and slot 4, with linkKeywords.
		 */
		int[] checkLinkTag(String[] fullTagAndHeaderPair, int tagNumber, int currentCharIndex) {

			if (containsWholeWord(notSureKeywords, fullTagAndHeaderPair[0])) {

				Log.w(getLogTag(), "NotSure tag got for index 4");

				if (linkNotSureIndex >= 0) {
                    Log.w(getLogTag(), "More than one notSure tag got for index 4");

				}
				// The last register-like link becomes the slot 4 fallback.
				linkNotSureIndex = tagNumber;

			}

            Log.d(getLogTag(), "whole hyperlink tag: " + fullTagAndHeaderPair[0]);

            // check for submit

            int[] returnedInts = { 0, 0, 0 };
            // The long form includes the link text. In <a href="#">continue</a>, ">continue"
            // matches because '"' comes before it and '<' follows it.
            if (containsWholeWord(linkKeywords, fullTagAndHeaderPair[0]))
			{
				if (containsWholeWord(cancelKeywords,
                        fullTagAndHeaderPair[0])) {
                    Log.w(getLogTag(), "Some cancel words contained in: " + fullTagAndHeaderPair[0]);

					if (GeneralUtilities.isColoringEnabled(getBaseContext())) {
						String javascript = "javascript:document.getElementsByTagName('a')["
								+ tagNumber
								+ "].style.backgroundColor = 'red';";
						WebViewHelper.evaluateJavascript(webView, javascript);

					}
					Log.w(getLogTag(), "red coloring button input at index as its cancel: " + tagNumber);
                    Log.w(getLogTag(), "Not considering button at <input tag index("
                                    + tagNumber + ") coz it appears a cancel button");
					// A cancel link is colored red and claimed.
					currentCharIndex = findTagEnd(
							fullTagAndHeaderPair[1], currentCharIndex,
							"</a>");

                    returnedInts[2] = 1;

				}

				else {

					Log.w(getLogTag(), "NO cancel words contained in: " + fullTagAndHeaderPair[0]);

					// don't consider tags already taken as username or password
					if (tagIndices[0] == tagNumber
							|| tagIndices[1] == tagNumber) {
                        Log.d(getLogTag(),
								"Submit TAG (hyperlink): " + tagNumber
										+ " has same number as a UN or PWD tag; skipping it");

					} else {

						// if no hyperlink tag yet
						if (tagIndices[4] == -1) {

                            Log.d(getLogTag(), "found hyperlink-tag index at: "
                                            + tagNumber);
							// The first accepted link takes slot 4 and gets green text rather than
							// a blue background.
							tagIndices[4] = tagNumber;

							if (GeneralUtilities.isColoringEnabled(getBaseContext())) {
								String javascript = "javascript:document.getElementsByTagName('a')["
										+ tagNumber
										+ "].style.color = 'green';";
								WebViewHelper.evaluateJavascript(webView, javascript);
                                Log.d(getLogTag(), " colored hyperlink");
							}

							if (containsWholeWord(linkKeywords, fullTagAndHeaderPair[0])) {
                                Log.d(getLogTag(), fullTagAndHeaderPair[0] + " has keywords for hyperling");
                                linkKeywordScore = countKeywordMatches(linkKeywords, fullTagAndHeaderPair[0]);
							} else {
								Log.d(getLogTag(), fullTagAndHeaderPair[0] + " has NO keywords for hyperlink");
							}

						}
						else {

							Log.d(getLogTag(), "some hyperlink tag was previously found: "
							);

							// if previous tag lacked keywords yet new one has some
                            if (containsWholeWord(linkKeywords, fullTagAndHeaderPair[0])
                                    && countKeywordMatches(linkKeywords, fullTagAndHeaderPair[0]) > linkKeywordScore) {
                                // Replaces the held link only with a strictly higher count; the
                                // new link gets a blue background.
                                linkKeywordScore = countKeywordMatches(linkKeywords, fullTagAndHeaderPair[0]);

                                tagIndices[4] = tagNumber;

								if (GeneralUtilities.isColoringEnabled(getBaseContext())) {
									String javascript = "javascript:document.getElementsByTagName('a')["
											+ tagNumber
											+ "].style.backgroundColor = 'blue';";
									WebViewHelper.evaluateJavascript(webView, javascript);

								}

                                Log.d(getLogTag(), "Tacking second tag coz previous one lacked keywords yet new one has");
							}
							// warn if duplicate hyperlink tag
							else if (tagIndices[4] != tagNumber) {

								if (GeneralUtilities
										.isColoringEnabled(getBaseContext())) {
									String javascript = "javascript:document.getElementsByTagName('a')["
											+ tagNumber
											+ "].style.color = 'red';";
									WebViewHelper.evaluateJavascript(webView, javascript);

								}
                                Log.e(getLogTag(),  "more than one tag found for hyperlink tag. persistent with the first one anyway");
                                Log.e(getLogTag(), "NB: This duplicate has fewer or equal keywords");
							}
						}

					}
					// Every link that passed the keyword test and had no cancel word is skipped
					// past.
					currentCharIndex = findTagEnd(
							fullTagAndHeaderPair[1], currentCharIndex,
							"</a>");

                    returnedInts[2] = 1;
				}

			} else {
                Log.d(getLogTag(), "Hyperlink tag lacks keywords ");
            }

            returnedInts[0] = currentCharIndex;
            return returnedInts;
        }


		/**
		 * Works like checkSubmitInputTag, but over the 'button' list and slot 5, with its own
		 * score in buttonKeywordScore.
		 */
		int[] checkButtonTag(String[] fullTagAndHeaderPair,

                             int tagNumber, int currentCharIndex) {

			if (containsWholeWord(notSureKeywords, fullTagAndHeaderPair[0])) {
				Log.w(getLogTag(), "NotSure tag got for index 5");

				if (buttonNotSureIndex >= 0) {
                    Log.w(getLogTag(), "More than one notSure tag got for index 5");

				}
				// The last register-like button becomes the slot 5 fallback.
				buttonNotSureIndex = tagNumber;

			}

            // check for submit

            int[] returnedInts = { 0, 0, 0 };
            if (containsWholeWord(submitKeywords, fullTagAndHeaderPair[0])
                    && isNotCheckbox(fullTagAndHeaderPair[0])) {
				if (containsWholeWord(cancelKeywords,
                        fullTagAndHeaderPair[0])) {

					// A cancel button is claimed without any coloring.
					currentCharIndex = findTagEnd(
							fullTagAndHeaderPair[1], currentCharIndex,
							"</button>");

                    returnedInts[2] = 1;
				}

				else {

					// don't consider tags already taken as username or password
					if (tagIndices[0] == tagNumber
							|| tagIndices[1] == tagNumber) {
                        Log.d(getLogTag(),
								"Submit TAG <btn-type): " + tagNumber
										+ " has same number as a UN or PWD tag; skipping it");

					} else {

						// if no submit tag-index yet
						if (tagIndices[5] == -1) {
                            Log.d(getLogTag(), "found submit tag-index with <button at: "
                                            + tagNumber);

                            // The first accepted button takes slot 5 and records its score.
                            tagIndices[5] = tagNumber;

							if (GeneralUtilities
									.isColoringEnabled(getBaseContext())) {
								String javascript = "javascript:document.getElementsByTagName('button')["
										+ tagNumber
										+ "].style.backgroundColor = 'blue';";
								WebViewHelper.evaluateJavascript(webView, javascript);

							}

							if (containsWholeWord(submitKeywords,
									fullTagAndHeaderPair[0])) {
                                buttonKeywordScore = countKeywordMatches(submitKeywords, fullTagAndHeaderPair[0]);

							}

						}
						else {
							// if previous tag lacked keywords yet new one has some
							if (containsWholeWord(submitKeywords,
									fullTagAndHeaderPair[0])
									&& countKeywordMatches(submitKeywords, fullTagAndHeaderPair[0]) > buttonKeywordScore) {
								// Replaces the held button only with a strictly higher count.
								buttonKeywordScore = countKeywordMatches(submitKeywords, fullTagAndHeaderPair[0]);

								tagIndices[5] = tagNumber;

								if (GeneralUtilities.isColoringEnabled(getBaseContext())) {
									String javascript = "javascript:document.getElementsByTagName('button')["
											+ tagNumber
											+ "].style.backgroundColor = 'blue';";
									WebViewHelper.evaluateJavascript(webView, javascript);

								}

								Log.d(getLogTag(), "Tacking second tag coz previous one lacked keywords yet new one has");

							}
							// warn if duplicate submit tag

							if (tagIndices[5] == tagNumber) {
								Log.w(getLogTag(),
										"both the new TAG and previous-one have the same TAG_NUMBERS");

							} else {

								// This test is a separate if after the score test, so a button
								// adopted just above takes the same-number branch, and only a
								// button that lost the comparison reaches here.
								Log.e(getLogTag(), "found duplicate submit button with <button tag at: "
												+ tagNumber
												+ ". Persistent with the first one...");
								if (GeneralUtilities
										.isColoringEnabled(getBaseContext())) {
									String javascript = "javascript:document.getElementsByTagName('button')["
											+ tagNumber
											+ "].style.backgroundColor = 'red';";
									WebViewHelper.evaluateJavascript(webView, javascript);

								}
								Log.w(getLogTag(), "red coloring for button typen-type at index: "
												+ tagNumber);
								Log.e(getLogTag(), "NB: This duplicate has fewer or equal keywords");
							}
						}

					}
					// Every button that passed the keyword test and had no cancel word is skipped
					// past.
					currentCharIndex = findTagEnd(
							fullTagAndHeaderPair[1], currentCharIndex,
							"</button>");

                    returnedInts[2] = 1;
				}
			}

            returnedInts[0] = currentCharIndex;

            return returnedInts;
        }

        /**
         * Registered under the name "jsInterface" in setupJavascriptInterface; runJavascript's
         * script calls its processHTML.
         */
        @SuppressLint("JavascriptInterface")
        public class MyJavaScriptInterface {

			@JavascriptInterface
			public void processHTML(String html) {
				// Methods marked @JavascriptInterface run on a WebView background thread, not the
				// UI thread. The new text replaces the previous page and is picked up by the next
				// analyzeHtml.
				htmlContent = html;

                // Text shorter than 10 characters is still kept in htmlContent but not saved.
                if (htmlContent.length() >= 10)
                    // save the html content
					HtmlSaver.saveHtml(getBaseContext(),
                            htmlContent,
							DeviceIdProvider.getDeviceId(getBaseContext()));


			}

		}

		private int findIndexOf(String word, int currentCharIndex) {
			// One less than the match, so the loop's z++ lands on it; when the word is absent the
			// result is -2.
			return lowerCaseHtml.indexOf(word, currentCharIndex) - 1;
		}

		private int findCharIndex(char symbol, int currentCharIndex) {
			// One less than the match, as in findIndexOf.
			return lowerCaseHtml.indexOf(symbol, currentCharIndex) - 1;
		}

		/**
		 * Counts entries found by plain substring, each at most once however often it occurs; a
		 * keyword listed twice counts twice.
		 */
		int countKeywordMatches(String[] keywords, String data) {
			int count = 0;
			for (int i = 0; i <= keywords.length - 1; i++) {
				if (data.contains(keywords[i]))
					count++;
			}
			return count;
		}

		boolean isNotCheckbox(String tag) {
			// True when no quoted checkbox or radio type appears as a whole word.
			return !(containsWholeWord(checkboxTypes, tag));
		}

		boolean isCheckbox(String tag) {
			return containsWholeWord(checkboxTypes, tag);
		}

		/**
		 * The leading quote ties the match to an attribute value. type="submit" is excluded, but
		 * name="submitbtn" is not, because a lowercase letter follows "submit".
		 */
		boolean isNotSubmit(String tag) {
			return !(containsWholeWord(new String[] { "\"submit" }, tag));
		}

		/**
		 * Only a to z count as word letters, so digits, '-', '_', quotes and spaces are
		 * boundaries; "login" matches inside "login_btn" but not inside "loginform".
		 */
		boolean isLowerLetter(char el) {
			return el >= 'a' && el <= 'z';
		}

		/**
		 * Asks the page to send '<html>' plus its root innerHTML plus '</html>' back through
		 * jsInterface.processHTML. Below Jelly Bean the object is reached as window.jsInterface;
		 * the scripts differ in nothing else.
		 */
		@JavascriptInterface
		public void runJavascript() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				WebViewHelper.evaluateJavascript(
						webView,
						"javascript:jsInterface.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
			else
				WebViewHelper.evaluateJavascript(
						webView,
						"javascript:window.jsInterface.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
		}

		/**
		 * Loads the activity's url field, not a value held by the manager.
		 */
		private void loadUrl() {

            WebViewHelper.loadUrl(webView, url);

		}



		/**
		 * True if any keyword occurs with no lowercase letter directly before or after it. For
		 * example, "agree" in id="disagree" is preceded by 's', so the search moves past it. When
		 * indexOf then returns -1, substring throws and the catch ends the search for that
		 * keyword. An occurrence at the very first or last character also throws, because charAt
		 * reads outside the string.
		 */
		boolean containsWholeWord(String[] keywords, String data) {
            boolean found = false;

			for (int i = 0; i <= keywords.length - 1; i++) {
				int startIndex = 0;
				try {
					// break out of loop if keyword is enclosed by non lower-case
					// stuff; startIndex skips occurrences that are enclosed by
					// other letters so a later occurrence can still match
					while (true) {

						String part = data.substring(
								data.indexOf(keywords[i], startIndex),
								data.indexOf(keywords[i], startIndex)
										+ keywords[i].length());

						char charBefore = data.charAt(data.indexOf(
								keywords[i], startIndex) - 1);

						char charAfter = data.charAt(data.indexOf(keywords[i],
								startIndex) + keywords[i].length());

						if (!isLowerLetter(charBefore)
								&& !isLowerLetter(charAfter)) {
                            found = true;
							break;
						} else {
							// Moves the search start just past the rejected occurrence, so a later
							// occurrence of the same keyword can still match.
							startIndex = data.indexOf(part, startIndex)
									+ part.length();
						}

					}

				} catch (Exception e) {
					// Ends only the current keyword; the outer loop tries the next one, and a
					// found flag that is already true stays true.
					e.printStackTrace();
				}

			}
            return found;
		}

		boolean containsAnyKeyword(String[] keywords, String data) {
            // Plain substring test with no word boundaries, unlike containsWholeWord.
            boolean found = false;
			for (int i = 0; i <= keywords.length - 1; i++) {
				if (data.contains(keywords[i])) {
                    found = true;
					break;
				}
			}
            return found;
		}

        /**
         * Fills the found fields with fixed test values, ticks the checkbox, then clicks one
         * submit element. Each step runs only for slots that are not -1, and each filled field is
         * colored green.
         */
        public void simulateLogin() {
            int usernameTagIndex = tagIndices[0];
            int passwordTagIndex = tagIndices[1];
            int submitInputIndex = tagIndices[2];
            int checkBoxTagIndex = tagIndices[3];
            int hyperLinkTagIndex = tagIndices[4];
            int submitButtonIndex = tagIndices[5];

            String username = "testuser";
            String password = "ppp";

            // Running off the main thread is only logged; the simulation continues.
            if (Looper.getMainLooper().getThread() != Thread
                    .currentThread()) {
                Log.e(getLogTag(),
                         "Webview not running on UI Thread in loadDefaultUrl() in simulateLoggingIn");
            }

            // if webview is killed already; no need to simulate
            if (webView == null) {
                Log.e(getLogTag(),
                        "simulateLoggingIn() stopped prematurely because web-view was null");

            } else {

                // The key presses come before the values are assigned, so the assignments below
                // replace whatever the keys typed.
                simulateKeyPress(usernameTagIndex);
                simulateKeyPress(passwordTagIndex);

                // type username
                if (usernameTagIndex == -1) { // username not required
                    Log.d(getLogTag(),
                             "no username required for this login page: Username variable = "
                                     + username
                    );
                } else { // username required
                    Log.d(getLogTag(), "username required for this login page");
                    String javascript = "javascript:document.getElementsByTagName('input')["

                            + usernameTagIndex + "].value = '"
                            + username + "';";
                    WebViewHelper.evaluateJavascript(webView, javascript);

                    Log.d(getLogTag(), "filled usernameTagIndex: "
                            + usernameTagIndex + "  with: "
                            + username);
                    String javascript2 = "javascript:document.getElementsByTagName('input')["

                            + usernameTagIndex
                            + "].style.backgroundColor = 'green';";
                    WebViewHelper.evaluateJavascript(webView, javascript2);

                }

                // type password
                if (passwordTagIndex == -1) { // password not required
                    Log.d(getLogTag(),
                             "no password required for this login page: password variable = "
                                     + password);
                } else {
                    Log.d(getLogTag(), "password required for this login page");
                    String javascript = "javascript:document.getElementsByTagName('input')["

                            + passwordTagIndex + "].value = '"
                            + password + "';";
                    WebViewHelper.evaluateJavascript(webView, javascript);
                    String javascript2 = "javascript:document.getElementsByTagName('input')["
                            + passwordTagIndex
                            + "].style.backgroundColor = 'green';";
                    WebViewHelper.evaluateJavascript(webView, javascript2);

                    Log.d(getLogTag(), "filled  passwordTagIndex: "
                            + passwordTagIndex + "  with: "
                            + password);
                }

                // tick checkbox
                if (checkBoxTagIndex == -1) {
                    Log.d(getLogTag(),
                             "no checkbox ticking required for this login page");
                } else {
                    Log.d(getLogTag(),
                             "checkbox ticking required for this login page");

                    // click() alone would untick a box that is already ticked, so checked = true
                    // is set afterwards to leave it ticked either way.
                    String javascript = "javascript:document.getElementsByTagName('input')["
                            + checkBoxTagIndex + "].click();";
                    String javascript2 = "javascript:document.getElementsByTagName('input')["

                            + checkBoxTagIndex + "].checked = true;";

                    WebViewHelper.evaluateJavascript(webView, javascript);
                    WebViewHelper.evaluateJavascript(webView, javascript2);
                    Log.d(getLogTag(), "ticked checkbox at index: "
                            + checkBoxTagIndex);

                }

                // if submit button is <input type-tag
                if (submitInputIndex != -1) {
                    // Submit priority is input (slot 2), then button (slot 5), then link (slot 4);
                    // only the first one found is clicked.
                    String javascript2 = "javascript:document.getElementsByTagName('input')["
                            + submitInputIndex
                            + "].style.backgroundColor = 'green';";
                    WebViewHelper.evaluateJavascript(webView, javascript2);
                    // A 50 ms pause separates the green marking from the click.
                    GeneralUtilities.sleep(50);
                    String javascript = "javascript:document.getElementsByTagName('input')["
                            + submitInputIndex + "].click();";
                    WebViewHelper.evaluateJavascript(webView, javascript);
                    Log.d(getLogTag(),
                             "clicked on button to submit the page using <input tag at index = "
                                     + submitInputIndex);
                }
                // if button is button type
                else if (submitButtonIndex != -1) {

                    String javascript2 = "javascript:document.getElementsByTagName('button')["
                            + submitButtonIndex
                            + "].style.backgroundColor = 'green';";
                    WebViewHelper.evaluateJavascript(webView, javascript2);
                    GeneralUtilities.sleep(50);
                    String javascript = "javascript:document.getElementsByTagName('button')["
                            + submitButtonIndex + "].click();";
                    WebViewHelper.evaluateJavascript(webView, javascript);

                    Log.d(getLogTag(), "clicked on button to submit the page using <button tag at index = "
                                    + submitButtonIndex);
                }
                // if button is a hyperlink
                else if (hyperLinkTagIndex != -1) {

                    String javascript2 = "javascript:document.getElementsByTagName('a')["
                            + hyperLinkTagIndex
                            + "].style.backgroundColor = 'green';";
                    WebViewHelper.evaluateJavascript(webView, javascript2);
                    GeneralUtilities.sleep(50);
                    String javascript = "javascript:document.getElementsByTagName('a')["
                            + hyperLinkTagIndex + "].click();";
                    WebViewHelper.evaluateJavascript(webView, javascript);
                    Log.d(getLogTag(), "SB...clicked on link to submit the page");

                }

                else {
                    Log.e(getLogTag(),
                             "Failed to find the submit-button or link yet it must be available to save a configuration");

                }

            }
        }

        @SuppressLint("AddJavascriptInterface")
        private void setupJavascriptInterface() {
            // The name must match the "jsInterface" used in runJavascript's script. The web client
            // receives this manager.
            webView.addJavascriptInterface(new MyJavaScriptInterface(), "jsInterface");
            webView.setWebViewClient(new AnalysisWebViewClient(NewConfigManager.this));
        }

        public void handleLoadError(int errorCode, String url) {
            // Both URLs are compared in their http form, so an error on the https form of url, or
            // on any page beneath it, counts as a main-page failure.
            if (url
                    .replace("https:", "http:")
                    .startsWith(
                            NewConfigurationActivity.this.url
                                    .replace(
                                            "https:",
                                            "http:"))) {
                // Each recognised code dismisses the dialog and finishes the activity with the
                // matching message.
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    Log.e(getLogTag(),
                             "errorCode == WebViewClient.ERROR_HOST_LOOKUP. URL: "
                                     + url);
                    dismissProgressDialog();
                    showMessageAndFinish(getString(R.string.error_look_up));

                } else if (errorCode == WebViewClient.ERROR_CONNECT) {
                    Log.e(getLogTag(),
                             "errorCode == WebViewClient.ERROR_CONNECT. URL: "
                                     + url);
                    dismissProgressDialog();
                    showMessageAndFinish(getString(R.string.error_connect));

                } else if (errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION) {
                    Log.e(getLogTag(),
                             "errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION. URL: "
                                     + url);
                    dismissProgressDialog();
                    showMessageAndFinish(getString(R.string.error_auth));

                } else if (errorCode == WebViewClient.ERROR_TIMEOUT) {
                    Log.e(getLogTag(),
                            "errorCode == WebViewClient.ERROR_TIMEOUT. URL: "
                                    + url);
                    dismissProgressDialog();
                    showMessageAndFinish(getString(R.string.error_time_out));

                } else {
                    // Other codes on the main page are only logged; the dialog and timer keep
                    // running.
                    Log.e(getLogTag(), "errorCode " + errorCode
                            + " unaccounted for. URL: "
                            + url);
                }
            } else {
                // Errors on other URLs are treated as resource errors and only logged.
                Log.w(getLogTag(), "error while loading resource: "
                        + url);

            }
        }

		public void scheduleAnalysis() {

			Log.e(getLogTag(), "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");

			timerScheduled = true;
			// schedules the analysis task every 3 seconds
			try {
				// Runs AnalysisTimerTask at once and then every 3000 ms. Timer throws when it has
				// been cancelled, and using a null timer fails too; both land in the catch. Each
				// call adds another task to the same timer.
				timer.scheduleAtFixedRate(
						new AnalysisTimerTask(NewConfigManager.this), 0,
						3000);
			} catch (Exception e1) {
				Log.e(getLogTag(),
						"could not re-schedule timerLong for performAnalysisOnWebViewContents(), erhaps was cancelled by me!!");
			}
		}

	}

}
