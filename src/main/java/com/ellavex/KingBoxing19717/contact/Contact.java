/*
 * Shows a contact screen built in code from a JSON config file. onCreate shows only a plain
 * background. The first onResume starts UpdateDataTask, which shows a progress dialog, reads the
 * filename, title and module extras, and parses the file into contacts on a background thread. It
 * then builds the title bar and sections on the UI thread and sets the title text. Only the first
 * ContactItem is shown. The address, phone, e-mail and website sections each appear only when
 * their fields hold text, and their buttons hand off to the map screen, a call, an e-mail chooser
 * or a browser.
 */
package com.ellavex.KingBoxing19717.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ellavex.KingBoxing19717.MainActivity;
import com.ellavex.KingBoxing19717.R;
import com.ellavex.KingBoxing19717.model.AppConstants;
import com.ellavex.KingBoxing19717.model.AppInfo;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.model.items.ContactItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contact extends Activity 
{
	/**
	 * Root frame set as content in onCreate. The progress dialog and later the scroll view are
	 * both added to it, so they stack above the loading view.
	 */
	private FrameLayout mainLayout = null;
	/**
	 * Rebuilt by composeAddressSection from each shown address part plus a trailing space, and
	 * read later by the map button's click handler.
	 */
	private String fullAddress = "";
	/**
	 * Created in composeMainLayout, so it is null until onPostExecute has built the layout.
	 */
	private TextView activityTitle = null;
	/**
	 * Filled from intent extras in doInBackground on the worker thread, and applied to
	 * activityTitle in onPostExecute.
	 */
	private String activityTitleString = "";
	private String configFileName = "";
	/**
	 * Raw text from Globals.readConfigFile, parsed by getContact as a JSON array of contact
	 * objects.
	 */
	private String configFileContent;
	private String module = null;
	private boolean firstLaunch = true;
	/**
	 * Filled by getContact. Every section reads only index 0, so composeScrollableView must see at
	 * least one entry before building them.
	 */
	private ArrayList<ContactItem> contacts = new ArrayList<ContactItem>();
	/**
	 * Text that isValidString rejects, so a field holding the word null is treated as empty.
	 */
	private static String NULL_STRING = "null";

	/**
	 * Builds only a full-screen view in the table background color. The real content is added to
	 * the same mainLayout after loading, and composeMainLayout calls setContentView again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mainLayout = new FrameLayout(this);
		View loadingView = new View(this);
		loadingView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		loadingView.setBackgroundColor(AppInfo.tableBackgroundColor);

		mainLayout.addView(loadingView);

		setContentView(mainLayout);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();

		// Loading runs only while firstLaunch is true. Starting it flips it to false, so later
		// resumes keep the built screen.
		if(firstLaunch)
		{
			firstLaunch = false;
			UpdateDataTask task = new UpdateDataTask();
			task.execute();
		}
	}
	
	/**
	 * Adds a full-width section title with the colors swapped: the background uses titleTextColor
	 * and the text uses titleBackgroundColor, which gives an inverted band.
	 */
	private void composeHeader(String title, LinearLayout mainLayout)
	{
		TextView tv = new TextView(this);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tv.setBackgroundColor(AppInfo.titleTextColor);
		tv.setTypeface(AppInfo.titleTypeface);
		tv.setTextColor(AppInfo.titleBackgroundColor);
		tv.setText(title);
		mainLayout.addView(tv);
	}
	
	/**
	 * True only for non-null, non-empty text other than "null". For example, "" and "null" both
	 * fail, while "Main St" passes.
	 */
	private boolean isValidString(String test)
	{
		return (test != null && test.length() > 0 && !test.equals(NULL_STRING));
	}
	
	/**
	 * Builds a two-column row: the left column stacks each valid address part and the right column
	 * holds the map button. fullAddress is reset first, so a rebuild does not append to old text.
	 */
	private void composeAddressSection(LinearLayout mainLayout)
	{
		ContactItem ci = contacts.get(0);
		fullAddress = "";
		
		// This check gates the whole section, and each part below is checked again with
		// isValidString. The header can therefore appear while some parts are skipped.
		if(addressSectionHasData(ci))
		{
			composeHeader("Address", mainLayout);
			
			LinearLayout horizontalLayout = new LinearLayout(this);
			horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
			horizontalLayout.setGravity(Gravity.CENTER);
			horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			LinearLayout leftLayout = new LinearLayout(this);
			// Both columns get weight 1, so they split the row width evenly.
			leftLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			leftLayout.setOrientation(LinearLayout.VERTICAL);
			
			if(isValidString(ci.addressLine1))
			{
				TextView address1 = new TextView(this);
				address1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				address1.setText(ci.addressLine1);
				address1.setTypeface(AppInfo.titleTypeface);
				address1.setTextColor(AppInfo.titleTextColor);
				fullAddress += ci.addressLine1 + " ";
				leftLayout.addView(address1);
			}
			
			if(isValidString(ci.addressLine2))
			{
				TextView address2 = new TextView(this);
				address2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				address2.setText(ci.addressLine2);
				address2.setTypeface(AppInfo.titleTypeface);
				address2.setTextColor(AppInfo.titleTextColor);
				fullAddress += ci.addressLine2 + " ";
				leftLayout.addView(address2);
			}
			
			if(isValidString(ci.addressLine3))
			{
				TextView address3 = new TextView(this);
				address3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				address3.setText(ci.addressLine3);
				address3.setTypeface(AppInfo.titleTypeface);
				address3.setTextColor(AppInfo.titleTextColor);
				fullAddress += ci.addressLine3 + " ";
				leftLayout.addView(address3);
			}
			
			if(isValidString(ci.city))
			{
				TextView city = new TextView(this);
				city.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// City and state share one line. For example, city "Springfield" and state "IL"
				// give "Springfield - IL", and the same text goes into fullAddress.
				String text = ci.city;
				
				if(isValidString(ci.state))
				{
					text += " - " + ci.state;
				}
				
				city.setText(text);
				city.setTypeface(AppInfo.titleTypeface);
				city.setTextColor(AppInfo.titleTextColor);
				fullAddress += text + " ";
				leftLayout.addView(city);
			}
			
			if(isValidString(ci.zipCode))
			{
				TextView zip = new TextView(this);
				zip.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// The prefixed text, not the bare code, is what goes into both the label and
				// fullAddress.
				String text = "ZIP: " + ci.zipCode;
				zip.setText(text);
				zip.setTypeface(AppInfo.titleTypeface);
				zip.setTextColor(AppInfo.titleTextColor);
				fullAddress += text + " ";
				leftLayout.addView(zip);
			}
			
			if(isValidString(ci.country))
			{
				TextView country = new TextView(this);
				country.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				country.setText(ci.country);
				country.setTypeface(AppInfo.titleTypeface);
				country.setTextColor(AppInfo.titleTextColor);
				fullAddress += ci.country + " ";
				leftLayout.addView(country);
			}
			
			LinearLayout rightLayout = new LinearLayout(this);
			rightLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			rightLayout.setOrientation(LinearLayout.VERTICAL);
			
			Button b = new Button(this);
			b.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			b.setText("Map & Directions");
			
			b.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// trim drops the trailing space left by the last part. For example, "1 Main St
					// Springfield - IL " becomes "1 Main St Springfield - IL". Because fullAddress
					// is a field, the click uses the value from the latest build.
					fullAddress = fullAddress.trim();
					startActivity(new Intent(Contact.this, MapContact.class).putExtra("address", fullAddress));    
				}
			});
			
			rightLayout.addView(b);
			
			horizontalLayout.addView(leftLayout);
			horizontalLayout.addView(rightLayout);
			
			mainLayout.addView(horizontalLayout);
		}
	}
	
	/**
	 * Applies two tests. First, some field must be non-null. Then the length checks, evaluated
	 * left to right, must find a non-empty field. Unlike isValidString, this test counts the text
	 * "null" as data.
	 */
	private boolean addressSectionHasData(ContactItem ci)
	{
		if(ci.addressLine1 != null || ci.addressLine2 != null || ci.addressLine3 != null || ci.city != null || ci.country != null || ci.zipCode != null || ci.state != null)
		{
			if(ci.addressLine1.length() > 0 || ci.addressLine2.length() > 0 || ci.addressLine3.length() > 0 || ci.city.length() > 0 || ci.country.length() > 0 || ci.zipCode.length() > 0 || ci.state.length() > 0)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Builds the title bar above a scroll view of sections, adds it to mainLayout over the loading
	 * view and progress dialog, and sets it as content. It must run on the UI thread after
	 * getContact, since composeScrollableView reads contacts.
	 */
	private void composeMainLayout()
	{
		LinearLayout mainLinearLayout = new LinearLayout(this);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLinearLayout.setBackgroundColor(AppInfo.tableBackgroundColor);

		FrameLayout titleFrameLayout = new FrameLayout(this);
		titleFrameLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);

		LinearLayout titleLayout = new LinearLayout(this);

		{
			// When a navigation drawable exists it covers the title layout; otherwise the frame's
			// background color shows through.
			Drawable navigationBackground = AppInfo.getNavigationBackgroundDrawable();

			if(navigationBackground != null)
			{
				titleLayout.setBackgroundDrawable(navigationBackground);
			}
		}

		titleLayout.setOrientation(LinearLayout.HORIZONTAL);

		activityTitle = new TextView(this);

		activityTitle.setTypeface(activityTitle.getTypeface(), Typeface.BOLD);
		activityTitle.setTextColor(AppInfo.navigationBarTextColor);

		// Weight 1 lets the title take the width left over after the button and separator.
		activityTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
		activityTitle.setGravity(Gravity.CENTER);

		ImageButton mainButton = new ImageButton(this);
		mainButton.setBackgroundDrawable(null);
		mainButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
		mainButton.setImageDrawable(getResources().getDrawable(R.drawable.main_menu));

		mainButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought
				// forward and activities above it, including this one, are finished.
				startActivity(new Intent(Contact.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));    
			}
		});

		ImageButton shareButton = new ImageButton(this);
		shareButton.setBackgroundDrawable(null);
		shareButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
		shareButton.setImageDrawable(getResources().getDrawable(R.drawable.share));

		ImageView separator = new ImageView(this);
		separator.setScaleType(ImageView.ScaleType.FIT_XY);
		// Two pixels wide, stretched to the bar's height by FIT_XY.
		separator.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.FILL_PARENT));
		separator.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));

		ImageView separator2 = new ImageView(this);
		separator2.setScaleType(ImageView.ScaleType.FIT_XY);
		separator2.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.FILL_PARENT));
		separator2.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));

		titleLayout.addView(mainButton);
		titleLayout.addView(separator);
		titleLayout.addView(activityTitle);

		titleFrameLayout.addView(titleLayout);
		mainLinearLayout.addView(titleFrameLayout);

		ScrollView sv = composeScrollableView(mainLinearLayout);

		mainLayout.addView(sv);

		setContentView(mainLayout);
	}
	
	/**
	 * Sections are appended to the same linear layout that already holds the title bar, so the
	 * title scrolls with the content. The order is address, phone, e-mail, then website.
	 */
	private ScrollView composeScrollableView(LinearLayout mainLinearLayout)
	{
		ScrollView sv = new ScrollView(this);
		sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
		
		// A config with no contact shows no section.
		if(contacts.size() > 0)
		{
			composeAddressSection(mainLinearLayout);
			composePhoneSection(mainLinearLayout);
			composeEmailSection(mainLinearLayout);
			composeWebsiteSection(mainLinearLayout);
		}
		
		sv.addView(mainLinearLayout);
		
		return sv;
	}
	
	private void composeWebsiteSection(LinearLayout mainLayout)
	{
		ContactItem ci = contacts.get(0);

		if(ci.website != null && ci.website.length() > 0)
		{
			composeHeader("Website", mainLayout);
			
			FrameLayout frameLayout = new FrameLayout(this);
			frameLayout.setBackgroundColor(AppInfo.cellBackgroundColor);
			
			LinearLayout horizontalLayout = new LinearLayout(this);
			horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
			horizontalLayout.setGravity(Gravity.CENTER);
			horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			float scale = getResources().getDisplayMetrics().density;
			// Converts 4 dp to pixels with rounding. For example, density 1.5 gives (int)(6 + 0.5)
			// = 6 px.
			int pxIconPadding = (int) (4 * scale + 0.5f);
			
			ImageView websiteImage = new ImageView(this);
			websiteImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			websiteImage.setPadding(pxIconPadding, pxIconPadding, pxIconPadding, pxIconPadding);
			websiteImage.setImageDrawable(getResources().getDrawable(R.drawable.web_icon));

			Button websiteButton = new Button(this);
			websiteButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			websiteButton.setText(ci.website);

			// The click reads the link back from the button's own text, which was set from
			// ci.website.
			websiteButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Button b = (Button)v;
					String link = b.getText().toString();
					
					if(!link.toLowerCase().startsWith("http://") && !link.toLowerCase().startsWith("https://"))
					{
						link = "http://" + link;
					}
					Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(link));  
					startActivity(i);
				}
			});

			horizontalLayout.addView(websiteImage);
			horizontalLayout.addView(websiteButton);

			mainLayout.addView(horizontalLayout);
		}
	}
	
	/**
	 * Unlike the phone and website sections, the address sits in a TextView and the button reads
	 * "Send Message", so the click takes the address from contacts.get(0) again.
	 */
	private void composeEmailSection(LinearLayout mainLayout)
	{
		ContactItem ci = contacts.get(0);

		if(ci.email != null && ci.email.length() > 0)
		{
			composeHeader("E-mail", mainLayout);
			
			FrameLayout frameLayout = new FrameLayout(this);
			frameLayout.setBackgroundColor(AppInfo.cellBackgroundColor);
			
			LinearLayout horizontalLayout = new LinearLayout(this);
			horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
			horizontalLayout.setGravity(Gravity.CENTER);
			horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			float scale = getResources().getDisplayMetrics().density;
			int pxIconPadding = (int) (4 * scale + 0.5f);
			
			ImageView emailImage = new ImageView(this);
			emailImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			emailImage.setPadding(pxIconPadding, pxIconPadding, pxIconPadding, pxIconPadding);
			emailImage.setImageDrawable(getResources().getDrawable(R.drawable.icon));
			
			LinearLayout rightLayout = new LinearLayout(this);
			rightLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			rightLayout.setOrientation(LinearLayout.VERTICAL);
			
			TextView email = new TextView(this);
			email.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			email.setText(ci.email);
			email.setTypeface(AppInfo.titleTypeface);
			email.setTextColor(AppInfo.titleTextColor);

			Button emailButton = new Button(this);
			emailButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			emailButton.setText("Send Message");
			
			emailButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					ContactItem ci = contacts.get(0);

					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					// The rfc822 type with the address as an EXTRA_EMAIL array targets mail apps,
					// and createChooser lets the user pick one.
					i.setType("message/rfc822");
					i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ci.email});
					startActivity(Intent.createChooser(i,"Select email application."));
				}
			});
			
			rightLayout.addView(email);
			rightLayout.addView(emailButton);
			
			horizontalLayout.addView(emailImage);
			horizontalLayout.addView(rightLayout);
			
			mainLayout.addView(horizontalLayout);
		}
	}
	
	private void composePhoneSection(LinearLayout mainLayout)
	{
		ContactItem ci = contacts.get(0);
		
		if(ci.phone != null && ci.phone.length() > 0)
		{
			composeHeader("Phone", mainLayout);
			
			FrameLayout frameLayout = new FrameLayout(this);
			frameLayout.setBackgroundColor(AppInfo.cellBackgroundColor);
			
			LinearLayout horizontalLayout = new LinearLayout(this);
			horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
			horizontalLayout.setGravity(Gravity.CENTER);
			horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			float scale = getResources().getDisplayMetrics().density;
			int pxIconPadding = (int) (4 * scale + 0.5f);
			
			ImageView phoneImage = new ImageView(this);
			phoneImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			phoneImage.setPadding(pxIconPadding, pxIconPadding, pxIconPadding, pxIconPadding);
			phoneImage.setImageDrawable(getResources().getDrawable(R.drawable.phone_icon));
			
			Button phoneButton = new Button(this);
			phoneButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			phoneButton.setText(ci.phone);
			phoneButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Button b = (Button)v;
					String number = b.getText().toString();
					
					// Strips every non-digit. For example, "+1 (555) 010-9999" becomes
					// "15550109999", so a leading plus is dropped too.
					number = number.replaceAll("\\D", "");
					
					String url = "tel:"+ number;
					// ACTION_CALL places the call directly instead of opening the dialer with the
					// number.
					Intent i = new Intent(Intent.ACTION_CALL,Uri.parse(url));
					startActivity(i);
				}
			});
			
			horizontalLayout.addView(phoneImage);
			horizontalLayout.addView(phoneButton);
			
			mainLayout.addView(horizontalLayout);
		}
	}
	
	/**
	 * Reads the file, parses it as a JSONArray and adds one ContactItem per element, in order.
	 * contacts is cleared only when the array has elements, so an empty array keeps the previous
	 * list. On JSONException the trace is printed and contacts is left as it was.
	 */
	private void getContact(String filename, String module)
	{
		configFileContent = Globals.readConfigFile(filename, module);

		try
		{
			JSONArray array = new JSONArray(configFileContent);
			int i = 0;

			int n = array.length();

			if(n > 0)
			{
				contacts.clear();

				// i counts up from 0 while n counts down to 0, so exactly array.length() elements
				// are visited.
				while(n > 0)
				{
					JSONObject obj = array.optJSONObject(i);
					ContactItem ci = new ContactItem();
					
					ci.contactFromJSONObject(obj);
					
					contacts.add(ci);
					i++;
					n--;
				}
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker, so views
	 * are touched only in the first and last.
	 */
	private class UpdateDataTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			// The dialog is added to mainLayout above the loading view and stays until
			// hideProgressDialog.
			LinearLayout myProgressDialog = Globals.createProgressDialog(Contact.this, mainLayout, AppConstants.dataLoadingTitle, AppConstants.dataLoadingMessage);
			mainLayout.addView(myProgressDialog);
			Globals.showProgressDialog();
		}
		
		@Override
		protected Void doInBackground(Void... voids) 
		{
			activityTitleString = "";

			try {
				Bundle extras = getIntent().getExtras();	
				configFileName = extras.getString("filename");
				activityTitleString = extras.getString("title");
				module = extras.getString("module");
			} 
			catch (Exception e) 
			{
				e.printStackTrace();

				return null;
			}

			getContact(configFileName, module);

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// Must come before setText, since composeMainLayout creates activityTitle.
			composeMainLayout();
			
			activityTitle.setText(activityTitleString);

			Globals.hideProgressDialog();
		}
	}
}
