/*
 * Shows a form described by a JSON config file and posts the filled-in values to a mail script. On
 * first resume, UpdateDataTask reads the file named in the launching intent off the main thread.
 * getForms parses it into switch, text and spinner items grouped by container id, then
 * composeMainLayout builds the title bar and composeForm builds the views in ascending container
 * order. Each created view is recorded in elements with a generated id. On submit, UploadDataTask
 * walks that list through buildString, sends the result with sendMail and shows a confirmation
 * only after an HTTP 200 reply. Parsing fills the shared fields that layout and upload later read,
 * so it must finish before either runs.
 */
package com.ellavex.KingBoxing19717.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ellavex.KingBoxing19717.MainActivity;
import com.ellavex.KingBoxing19717.R;
import com.ellavex.KingBoxing19717.model.AppConstants;
import com.ellavex.KingBoxing19717.model.AppInfo;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.model.items.ContainerItem;
import com.ellavex.KingBoxing19717.model.items.EditTextItem;
import com.ellavex.KingBoxing19717.model.items.EmailItem;
import com.ellavex.KingBoxing19717.model.items.FormElement;
import com.ellavex.KingBoxing19717.model.items.SpinnerItem;
import com.ellavex.KingBoxing19717.model.items.SwitchItem;
import com.ellavex.android.framework.utilities.ImageDownloader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All form state lives on the instance; the two AsyncTask inner classes fill it in the background
 * and read it back on the main thread in onPostExecute.
 */
public class Forms extends Activity {

	/** Constants **/
	static final int DIALOG_SENT_EMAIL = 0;

	/** Private variables **/
	private int shiftId = 1000;

	/**
	 * Raw text of the config file, kept after getForms parses it.
	 */
	private String configFileContent;
	
	/**
	 * HTTP status of the last send; -1 means no reply has been recorded yet.
	 */
	private int statusCode = -1;
	private final int OK_CODE = 200;

	/**
	 * Local aliases for the view kinds stored in FormElement.type, compared with == in buildString
	 * and switched on by value.
	 */
	final Globals.ViewType NONE = Globals.ViewType.NONE;
	final Globals.ViewType LABEL = Globals.ViewType.LABEL;
	final Globals.ViewType EDIT = Globals.ViewType.EDIT;
	final Globals.ViewType SWITCH = Globals.ViewType.SWITCH;
	final Globals.ViewType BUTTON = Globals.ViewType.BUTTON;
	final Globals.ViewType SHEET = Globals.ViewType.SHEET;

	/** Fields for layout building **/
	private FrameLayout mainLayout = null;
	/**
	 * Overlay added on top of mainLayout while a task runs; replaced, not stacked, by each task's
	 * onPreExecute.
	 */
	private LinearLayout myProgressDialog = null;

	private TextView activityTitle = null;

	private String activityTitleString = "";
	private String configFileName = "";
	
	/**
	 * Makes onResume start the load once per activity instance, so later resumes keep the built
	 * form and what the user typed.
	 */
	private boolean firstLaunch = true;

	private ImageDownloader imageDownloader = null;

	/** Various elements **/
	private ArrayList<SwitchItem> switches = new ArrayList<SwitchItem>();
	/**
	 * Per-type lists refilled by the get* parsers; the layout itself is built from containers, not
	 * from these lists.
	 */
	private ArrayList<EditTextItem> editTexts = new ArrayList<EditTextItem>();
	private ArrayList<SpinnerItem> sheets = new ArrayList<SpinnerItem>();
	/**
	 * One entry per created label or field, in creation order, so buildString can find each view
	 * by id and emit values in screen order.
	 */
	private ArrayList<FormElement> elements = new ArrayList<FormElement>();

	/** Email service **/
	private EmailItem email = null;

	/** Main fields **/
	private String formTitle = null;
	private String formIntroText = null;
	private String submitButtonText = null;

	/** Here we keep the containers **/
	private HashMap<Integer, ContainerItem> containers = new HashMap<Integer, ContainerItem>();
	
	/** Main layout **/
	private LinearLayout mainLinearLayout = null;
	

	/**
	 * Only DIALOG_SENT_EMAIL builds a dialog, a plain acknowledgement whose OK button just cancels
	 * it; any other id gets null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_SENT_EMAIL:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Message sent")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			dialog = builder.create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Shows only a background-coloured placeholder; the real form is added later by
	 * composeMainLayout once loading finishes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** Getting the main layout **/
		mainLayout = new FrameLayout(this);
		/** Add a dumb View to keep control while loading data **/

		View dumb = new View(this);
		// Filling the FrameLayout gives the screen the table colour before any data arrives; the
		// ScrollView added later is stacked over it.
		dumb.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		dumb.setBackgroundColor(AppInfo.tableBackgroundColor);

		mainLayout.addView(dumb);

		setContentView(mainLayout);
	}

	/**
	 * The load starts here rather than in onCreate, so the progress overlay is attached to a
	 * layout that is already set as content.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (firstLaunch){
			firstLaunch = false;
			new UpdateDataTask().execute();
		}
	}

	/**
	 * Must run on the main thread after getForms, because composeForm reads formTitle,
	 * formIntroText, containers and email.
	 */
	private void composeMainLayout() {
		/* Init values */
		mainLinearLayout = new LinearLayout(this);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLinearLayout.setBackgroundColor(AppInfo.tableBackgroundColor);

		FrameLayout titleFrameLayout = new FrameLayout(this);
		titleFrameLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);

		LinearLayout titleLayout = new LinearLayout(this);
		Drawable navigationBackground = AppInfo.getNavigationBackgroundDrawable();
		if (navigationBackground != null) {
			titleLayout.setBackgroundDrawable(navigationBackground);
		}
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);

		activityTitle = new TextView(this);
		activityTitle.setTypeface(activityTitle.getTypeface(), Typeface.BOLD);
		activityTitle.setTextColor(AppInfo.navigationBarTextColor);
		// Weight 1 lets the title take all width left after the zero-weight menu button and
		// separator.
		activityTitle.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		activityTitle.setGravity(Gravity.CENTER);

		ImageButton mainButton = new ImageButton(this);
		mainButton.setBackgroundDrawable(null);
		mainButton.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
		mainButton.setImageDrawable(getResources().getDrawable(R.drawable.main_menu));
		mainButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity in the task and
				// finishes the activities above it, instead of stacking a new copy.
				startActivity(
						new Intent(Forms.this, MainActivity.class).setFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});

		ImageButton shareButton = new ImageButton(this);
		shareButton.setBackgroundDrawable(null);
		shareButton.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
		shareButton.setImageDrawable(getResources().getDrawable(R.drawable.share));

		ImageView separator = new ImageView(this);
		separator.setScaleType(ScaleType.FIT_XY);
		// Two pixels wide, spanning the bar's height.
		separator.setLayoutParams(new LinearLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT));
		separator.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));

		ImageView separator2 = new ImageView(this);
		separator2.setScaleType(ScaleType.FIT_XY);
		separator2.setLayoutParams(new LinearLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT));
		separator2.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));

		titleLayout.addView(mainButton);
		titleLayout.addView(separator);
		titleLayout.addView(activityTitle);
		titleFrameLayout.addView(titleLayout);

		// Created before composeForm, with a spinner bitmap as placeholder for images still
		// loading.
		imageDownloader = new ImageDownloader(this);

		/* Adding to the general layout */
		mainLinearLayout.addView(titleFrameLayout);
		Bitmap b = BitmapFactory.decodeResource(getResources(),
				R.drawable.spinner_white_48);
		imageDownloader.setPlaceholder(b);


		/* Compose general form */
		composeForm();

        // The whole vertical layout, title bar included, is wrapped so long forms can scroll.
        ScrollView sv = composeScrollableView(mainLinearLayout);

		mainLayout.addView(sv);
		/* Displaying the layout */
		setContentView(mainLayout);
	}

	private ScrollView composeScrollableView(LinearLayout mainLinearLayout) {
		ScrollView sv = new ScrollView(this);
		sv.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		sv.addView(mainLinearLayout);
		return sv;
	}

	/**
	 * Turns each container into a LinearLayout with the container's orientation and adds it in
	 * ascending key order. Each label or field gets the id shiftId + viewIndex, and a matching
	 * FormElement is recorded.
	 */
	private void composeForm() {
		
		if (formTitle != null && formTitle.length() > 0) {
			activityTitle.setText(formTitle);
		}
		
		/** Here we put the intro text **/
		TextView formIntro = new TextView(this);
		formIntro.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		formIntro.setTypeface(AppInfo.textTypeface);
		formIntro.setTextColor(AppInfo.textColor);
		formIntro.setText(formIntroText);
		mainLinearLayout.addView(formIntro);

		// Running counter shared by labels and fields across all containers. For example, a
		// labelled text field followed by an unlabelled switch gets ids 1000, 1001 and 1002 with
		// indexes 0, 1 and 2.
		int viewIndex = 0;

		// here we have to analyze our containers
		// we put them nicely one after another

		Set<Integer> s = containers.keySet();
		ArrayList<Integer> sortedKeys = new ArrayList<Integer>(s);
		// HashMap order is unspecified, so keys are sorted to place containers by their numeric
		// id; for example, keys 3, 1, 2 are laid out as 1, 2, 3.
		Collections.sort(sortedKeys);

		// Always takes the smallest remaining key and removes it at the end of the pass, so each
		// container is visited once.
		while (!sortedKeys.isEmpty()) {
			Integer curI = sortedKeys.get(0);
			ContainerItem ci = containers.get(curI);
			// Empty containers produce no layout at all.
			int size = ci.content.size();
			if (size > 0) {
				LinearLayout ll = new LinearLayout(this);
				ll.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				ll.setOrientation(ci.orientation);

				// Entries keep insertion order, which getForms sets as switches, then edit texts,
				// then sheets. Each produces its label, if any, and its field here.
				for (int i = 0; i < size; i++) {
					if (ci.content.get(i) instanceof EditTextItem) {
						EditTextItem eti = (EditTextItem) ci.content.get(i);

						/* Add the comment for the field */
						if (eti.labelText != null && eti.labelText.length() > 0) {
							// A label consumes its own id and index, so the field after it gets
							// the next number.
							int newId = shiftId + (viewIndex);
							TextView tv = new TextView(this);
							tv.setLayoutParams(new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.WRAP_CONTENT));
							tv.setTypeface(AppInfo.textTypeface);
							tv.setTextColor(AppInfo.textColor);
							tv.setText(eti.labelText);
							tv.setId(newId);
							ll.addView(tv);
							FormElement fe = new FormElement();
							fe.id = newId;
							fe.index = (viewIndex++);
							fe.type = LABEL;
							elements.add(fe);
						}
						/* Add the field */

						EditText et = new EditText(this);

						et.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));
						int newId = shiftId + viewIndex;
						et.setId(newId);
						ll.addView(et);
						FormElement fe = new FormElement();
						fe.id = newId;
						fe.index = (viewIndex++);
						fe.type = EDIT;
						elements.add(fe);

					} else if (ci.content.get(i) instanceof SwitchItem) {
						SwitchItem swi = (SwitchItem) ci.content.get(i);
						/* Add the comment for the field */
						if (swi.labelText != null && swi.labelText.length() > 0) {
							int newId = shiftId + (viewIndex);
							TextView tv = new TextView(this);
							tv.setLayoutParams(new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.WRAP_CONTENT));
							tv.setTypeface(AppInfo.textTypeface);
							tv.setTextColor(AppInfo.textColor);
							tv.setText(swi.labelText);
							tv.setId(newId);
							ll.addView(tv);
							FormElement fe = new FormElement();
							fe.id = newId;
							fe.index = (viewIndex++);
							fe.type = LABEL;
							elements.add(fe);
						}
						/* Add the field */

						ToggleButton tb = new ToggleButton(this);
						tb.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
						int newId = shiftId + viewIndex;
						tb.setId(newId);
						ll.addView(tb);
						FormElement fe = new FormElement();
						fe.id = newId;
						fe.index = (viewIndex++);
						fe.type = SWITCH;
						elements.add(fe);

					} else if (ci.content.get(i) instanceof SpinnerItem) {
						SpinnerItem si = (SpinnerItem) ci.content.get(i);
						/* Add the comment for the field */
						if (si.labelText != null && si.labelText.length() > 0) {
							int newId = shiftId + (viewIndex);
							TextView tv = new TextView(this);
							tv.setLayoutParams(new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.WRAP_CONTENT));
							tv.setTypeface(AppInfo.textTypeface);
							tv.setTextColor(AppInfo.textColor);
							tv.setText(si.labelText);
							tv.setId(newId);
							ll.addView(tv);
							FormElement fe = new FormElement();
							fe.id = newId;
							fe.index = (viewIndex++);
							fe.type = LABEL;
							elements.add(fe);
						}
						/* Add the field */

						Spinner spinner = new Spinner(this);
						spinner.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));

						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								this, android.R.layout.simple_spinner_item,
								si.options);

						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

						spinner.setAdapter(adapter);

						int newId = shiftId + viewIndex;

						spinner.setId(newId);

						// indexOf returns -1 when the default is absent or null, and then the
						// spinner keeps its first option. The false argument skips the selection
						// animation.
						int foundIndex = si.options.indexOf(si.defaultValue);

						if (foundIndex > -1 && foundIndex < si.options.size()) {
							spinner.setSelection(foundIndex, false);
						}

						ll.addView(spinner);
						FormElement fe = new FormElement();
						fe.id = newId;
						fe.index = (viewIndex++);
						fe.type = SHEET;
						elements.add(fe);
					}
				}
				// Containers whose entries are none of the three known types produce no child
				// views and are not added.
				if (ll.getChildCount() > 0) {
					this.mainLinearLayout.addView(ll);
				}

			}
			sortedKeys.remove(0);
		}
		// The submit button appears only with non-empty button text and when the email settings
		// pass isAppropriate; without it no upload can start from this screen.
		if (submitButtonText != null && submitButtonText.length() > 0
				&& email.isAppropriate()) {
			Button submit = new Button(this);
			submit.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			submit.setTypeface(AppInfo.textTypeface);
			submit.setTextColor(AppInfo.textColor);
			submit.setText(submitButtonText);
			submit.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					new UploadDataTask().execute();
				}
			});
			this.mainLinearLayout.addView(submit);
		}
	}

	/**
	 * Builds an HTML-style body by walking elements in creation order and reading each view's
	 * current value by id. A label becomes two breaks, its text and a break, and a field appends
	 * its raw value. For example, label Name, text Ann, label Subscribe and a checked switch give
	 * "<br/><br/>Name<br/>Ann<br/><br/>Subscribe<br/>true".
	 */
	private String buildString() {
		StringBuilder stringMail = new StringBuilder();
		EditText et;
		ToggleButton tb;
		Spinner spinner;
		TextView tv;
		int n = elements.size();
		for (int i = 0; i < n; i++) {
			FormElement fe = elements.get(i);
			if (fe.type != NONE) {

				if (fe.type == LABEL) {
					stringMail.append("<br/><br/>");
					// Ids are searched under mainLinearLayout, where composeForm placed every
					// recorded view.
					tv = (TextView) (mainLinearLayout.findViewById(fe.id));
					stringMail.append(tv.getText().toString());
					stringMail.append("<br/>");
				} else {
					switch (fe.type) {
					case EDIT:
						et = (EditText) (mainLinearLayout.findViewById(fe.id));
						stringMail.append(et.getText().toString());
						break;
					case SWITCH:
						tb = (ToggleButton) (mainLinearLayout
								.findViewById(fe.id));
						if (tb.isChecked()) {
							stringMail.append(true);
						} else {
							stringMail.append(false);
						}
						break;
					case SHEET:
						spinner = (Spinner) (mainLinearLayout
								.findViewById(fe.id));
						// append(Object) writes the selected option's toString, or the text "null"
						// if nothing is selected.
						stringMail.append(spinner.getSelectedItem());
						break;
					default:
						break;
					}
				}
			}
		}
		String stringEmail = stringMail.toString();
		return stringEmail;
	}

	/*
	 * function performs actual sending
	 */
	protected void sendMail(String stringEmail) {
		// Blocking network call; it is invoked only from UploadDataTask.doInBackground, off the
		// main thread.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String uri = getResources().getString(R.string.mail_script);
		String senderKey = "sender";
		String recipientKey = "recipient";
		String subjectKey = "subject";
		String bodyKey = "body";
		// Cleared first, so a send that fails is not taken for an earlier one's reply.
		this.statusCode = -1;

		HttpPost httppost = new HttpPost(uri);

		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(senderKey, email.sender));
			nameValuePairs.add(new BasicNameValuePair(recipientKey,
					email.recipient));
			nameValuePairs
					.add(new BasicNameValuePair(subjectKey, email.subject));
			nameValuePairs.add(new BasicNameValuePair(bodyKey, stringEmail));
			// Sends the four fields as application/x-www-form-urlencoded to the URL held in the
			// mail_script string resource.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpClient.execute(httppost);
			// Only set when a response arrives. A protocol or I/O failure leaves it -1.
			this.statusCode = response.getStatusLine().getStatusCode();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/** This asynchronous task is intended for data upload **/
	private class UploadDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// Removing the previous overlay first keeps at most one progress view in mainLayout.
			if (myProgressDialog != null){
				mainLayout.removeView(myProgressDialog);
			}

			myProgressDialog = Globals.createProgressDialog(Forms.this,
					mainLayout, "Please wait",
					"Sending form fields ...");
			mainLayout.addView(myProgressDialog);

			Globals.showProgressDialog();
		}

		@Override
		protected Void doInBackground(Void... args) {
			// get the data to send
			String emailString = buildString();
			// send the data to server
			sendMail(emailString);
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			Globals.hideProgressDialog();

			// statusCode stays -1 when the request throws, so the confirmation shows only after a
			// reply of exactly 200.
			if (statusCode == OK_CODE) {
				showDialog(DIALOG_SENT_EMAIL);
			}
		}
	}

	/**
	 * Groups switches by containerId, creating a ContainerItem whose pos equals the id on first
	 * use. A null or empty array leaves both the list and the containers untouched.
	 */
	private void getSwitches(JSONArray switchesJSON) {
		int n = switchesJSON != null ? switchesJSON.length() : 0;
		JSONObject obj;
		if (n > 0) {
			this.switches.clear();
			for (int i = 0; i < n; i++) {
				obj = switchesJSON.optJSONObject(i);
				SwitchItem si = new SwitchItem();
				si.getSwitchItemFromJSONObject(obj);
				Integer key = si.containerId;
				ContainerItem ci = containers.get(key);
				if (ci != null) {
					ci.content.add(si);
					containers.put(key, ci);
				} else {
					ContainerItem newContainer = new ContainerItem();
					newContainer.pos = si.containerId;
					newContainer.content.add(si);
					containers.put(key, newContainer);
				}
				switches.add(si);
			}
		}
	}

	/**
	 * Same grouping as getSwitches; since it runs after it, edit texts follow any switches already
	 * placed in the same container.
	 */
	private void getEditTexts(JSONArray editTextsJSON) {
		int n = editTextsJSON != null ? editTextsJSON.length() : 0;
		JSONObject obj;
		if (n > 0) {
			this.editTexts.clear();
			for (int i = 0; i < n; i++) {
				obj = editTextsJSON.optJSONObject(i);
				EditTextItem eti = new EditTextItem();
				eti.getEditTextItemFromJSONObject(obj);
				Integer key = eti.containerId;
				ContainerItem ci = containers.get(key);
				if (ci != null) {
					ci.content.add(eti);
					containers.put(key, ci);
				} else {
					ContainerItem newContainer = new ContainerItem();
					newContainer.pos = eti.containerId;
					newContainer.content.add(eti);
					containers.put(key, newContainer);
				}
				editTexts.add(eti);
			}
		}
	}

	/**
	 * Same grouping again, run last, so spinners end each container's content list.
	 */
	private void getSheets(JSONArray sheetsJSON) {
		int n = sheetsJSON != null ? sheetsJSON.length() : 0;
		JSONObject obj;
		if (n > 0) {
			this.sheets.clear();
			for (int i = 0; i < n; i++) {
				obj = sheetsJSON.optJSONObject(i);
				SpinnerItem si = new SpinnerItem();
				si.getSpinnerItemFromJSONObject(obj);
				Integer key = si.containerId;
				ContainerItem ci = containers.get(key);
				if (ci != null) {
					ci.content.add(si);
					containers.put(key, ci);
				} else {
					ContainerItem newContainer = new ContainerItem();
					newContainer.pos = si.containerId;
					newContainer.content.add(si);
					containers.put(key, newContainer);
				}
				sheets.add(si);
			}
		}
	}

	/**
	 * Runs on the background thread. optString yields an empty string for a missing key, which
	 * composeForm's length checks treat as absent. A JSONException from bad content is only
	 * printed, leaving any fields not yet assigned with their earlier values.
	 */
	private void getForms(String configFileName, String module) {
		// Here we retrieve necessary elements from the file

		configFileContent = Globals.readConfigFile(configFileName, module);

		JSONArray switchesJSON, editTextsJSON, sheetsJSON;
		try {

			JSONObject jsonObj = new JSONObject(configFileContent);
			formIntroText = jsonObj.optJSONObject("FormIntroText").optString(
					"Text");
			submitButtonText = jsonObj.optJSONObject("SubmitButton").optString(
					"Text");
			formTitle = jsonObj.optString("FormTitle");
			this.email = new EmailItem();
			this.email.getEmailItemFromJSONObject(jsonObj.optJSONObject("Email"));
			// Cleared before the parsers run, so a second load does not append to containers and
			// elements from an earlier one.
			containers.clear();
			elements.clear();
			switchesJSON = jsonObj.optJSONArray("Switches");
			editTextsJSON = jsonObj.optJSONArray("TextEdits");
			sheetsJSON = jsonObj.optJSONArray("Sheets");
			// This call order fixes the order of items inside each container, which composeForm
			// keeps.
			getSwitches(switchesJSON);
			getEditTexts(editTextsJSON);
			getSheets(sheetsJSON);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return;
	}

	/** This asynchronous task is intended for data update **/

	private class UpdateDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// Same single-overlay rule as in the upload task.
			if (myProgressDialog != null){
				mainLayout.removeView(myProgressDialog);
			}
			
			myProgressDialog = Globals.createProgressDialog(Forms.this, mainLayout,
					AppConstants.dataLoadingTitle, AppConstants.dataLoadingMessage);

			mainLayout.addView(myProgressDialog);

			Globals.showProgressDialog();
		}

		@Override
		protected Void doInBackground(Void... args) {
			String module;

			try {
				// A missing extras Bundle throws here and is handled by the catch below; a missing
				// key only yields null.
				Bundle extras = getIntent().getExtras();
				configFileName = extras.getString("filename");
				activityTitleString = extras.getString("title");
				module = extras.getString("module");
			} catch (Exception e) {
				e.printStackTrace();
				// Without the intent data there is no file to read, so the activity is closed and
				// parsing is skipped.
				finish();
				return null;
			}

			getForms(configFileName, module);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			composeMainLayout();
			// Runs after composeMainLayout, so the intent's title replaces any FormTitle that
			// composeForm set.
			activityTitle.setText(activityTitleString);
			Globals.hideProgressDialog();
		}
	}
}
