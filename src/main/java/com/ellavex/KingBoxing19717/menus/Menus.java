/*
 * Shows a screen of menus read from a JSON config file: each submenu can become a tab in a
 * segmented bar, and its sections appear in an expandable list that stays fully open, with rows
 * showing an optional icon, title, description, details, price and complement. onResume starts
 * UpdateDataTask once. The task shows a progress dialog, reads the file name, title and module
 * from the launching intent in the background, and fills menus through getMenus; back on the UI
 * thread it builds the layout and hides the dialog. Choosing a tab calls changeMainView, which
 * stores the index in the static currentTab and swaps in a new list view and adapter. The adapter
 * reads currentTab on every call, and the cell view fields are shared slots that the cell builders
 * fill and the adapter's view methods then populate.
 */
package com.ellavex.KingBoxing19717.menus;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellavex.KingBoxing19717.MainActivity;
import com.ellavex.KingBoxing19717.R;
import com.ellavex.KingBoxing19717.model.AppConstants;
import com.ellavex.KingBoxing19717.model.AppInfo;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.model.items.MenuItem;
import com.ellavex.KingBoxing19717.model.items.MenuSection;
import com.ellavex.KingBoxing19717.model.items.SectionItem;
import com.ellavex.KingBoxing19717.segmented.SegmentedRadioGroup;
import com.ellavex.android.framework.utilities.ImageDownloader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the radio group listener so the segmented tab bar built in addTabs can report tab
 * changes to onCheckedChanged.
 */
public class Menus extends Activity implements RadioGroup.OnCheckedChangeListener {

	private int	tabTitleHeight	= 40;
	
	/**
	 * Fixed view ids for the parts of a cell, so the parts of a recycled cell can be found again
	 * with findViewById in getGroupView and getChildView.
	 */
	private static int horizontalLayoutId = 10;
	private static int titleId = 100;
	private static int descriptionId = 200;
	private static int complementId = 300;
	private static int priceButtonId = 400;
	private static int imageId = 500;
	private static int detailsId = 600;
	/**
	 * Used as the list view's tag rather than its id; changeMainView finds and removes the old
	 * list by comparing tags with this value.
	 */
	private static int menuListViewId = 700;
	private static int segmentedControlId = 800;
	/**
	 * A tab button's id is itemsShiftId plus that menu's index in menus, so a checked id maps
	 * straight back to its menu even when invalid menus get no button: menu 2 gets id 1002, and
	 * 1002 - 1000 = 2.
	 */
	private static int itemsShiftId = 1000;
	
	/**
	 * Static, so every instance of this activity shares it and it outlives any one of them; it
	 * holds the index into menus of the menu the list shows, set by changeMainView and read by the
	 * adapter on each call.
	 */
	private static int currentTab = 0;
	
	/**
	 * Raw text of the config file as returned by Globals.readConfigFile; getMenus parses it.
	 */
	private String configFileContent;
	
	private FrameLayout mainLayout = null;
	private TextView activityTitle = null;

	private String activityTitleString = "";
	private String configFileName = "";
	
	private boolean firstLaunch = true;
	
	/**
	 * Filled by getMenus on the task's worker thread, then read on the UI thread only after
	 * doInBackground has returned.
	 */
	private ArrayList<MenuItem>	menus = new ArrayList<MenuItem>();
	
	private BaseExpandableListAdapter adapter = null;
	private ExpandableListView menusListView = null;

	private ImageDownloader imageDownloader = null;
	
	private LinearLayout mainLinearLayout = null;
	
	/**
	 * Shared slots for the cell being bound: composeCellLayout or getGenericView fill them for a
	 * new cell, or the adapter points them at a recycled cell's parts, and then the adapter writes
	 * data into them. They are reassigned on every bind, so each one refers only to the most
	 * recent cell.
	 */
	private FrameLayout	cellFrameLayout = null;
	private LinearLayout horizontalLayout = null;
	private TextView title = null;
	private TextView description = null;
	private TextView details = null;
	private TextView complement = null;
	private Button priceButton = null;
	private ImageView image = null;
	
	/**
	 * Shows only a plain view in the table background color. The real content needs the config
	 * file, so it is added to the same mainLayout frame once UpdateDataTask finishes.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		mainLayout = new FrameLayout(this);

		View loadingView = new View(this);
		loadingView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        loadingView.setBackgroundColor(AppInfo.tableBackgroundColor);
		mainLayout.addView(loadingView);
		
		setContentView(mainLayout);
	}

	protected void onResume() {
		super.onResume();
        
        // firstLaunch turns false when the task starts, so later resumes keep the loaded layout
        // instead of reloading.
        if(firstLaunch){
			firstLaunch = false;
			UpdateDataTask task = new UpdateDataTask();
			task.execute();
        }

	}
	
	private void composeMainLayout(){
		
		mainLinearLayout = new LinearLayout(this);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLinearLayout.setBackgroundColor(AppInfo.tableBackgroundColor);
		
    	FrameLayout titleFrameLayout = new FrameLayout(this);
    	titleFrameLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);

    	LinearLayout titleLayout = new LinearLayout(this);

    	Drawable navigationBackground = AppInfo.getNavigationBackgroundDrawable();
    	
    	if(navigationBackground != null){
    		titleLayout.setBackgroundDrawable(navigationBackground);
    	}
    	
    	titleLayout.setOrientation(LinearLayout.HORIZONTAL);        	

		activityTitle = new TextView(this);
		activityTitle.setTypeface(activityTitle.getTypeface(), Typeface.BOLD);
		activityTitle.setTextColor(AppInfo.navigationBarTextColor);
		
		// Weight 1 with fill-parent lets the title take all the width left beside the weight-0
		// button and separator, and centers its text in that space.
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
		
		activityTitle.setLayoutParams(linearLayoutParams);
		activityTitle.setGravity(Gravity.CENTER);
		
		// Goes back to MainActivity; FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an
		// existing MainActivity in the task, including this one.
		final ImageButton mainButton = new ImageButton(this);

		mainButton.setBackgroundDrawable(null);

		int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        int weight = 0;
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height, weight);

        mainButton.setLayoutParams(layoutParams);
        mainButton.setImageDrawable(getResources().getDrawable(R.drawable.main_menu));
        
        mainButton.setOnClickListener(new OnClickListener() {
         	public void onClick(View view) {
        		Intent intent = new Intent(Menus.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(intent);
         	}
         });
      	
		final ImageButton shareButton = new ImageButton(this);

		shareButton.setBackgroundDrawable(null);

		width = LinearLayout.LayoutParams.WRAP_CONTENT;
        height = LinearLayout.LayoutParams.WRAP_CONTENT;
        weight = 0;
        
        layoutParams = new LinearLayout.LayoutParams(width, height, weight);

        shareButton.setLayoutParams(layoutParams);
        shareButton.setImageDrawable(getResources().getDrawable(R.drawable.share));
        
        // A 2-pixel bar, stretched by FIT_XY to the full height of the title bar, that sits
        // between the main button and the title.
        ImageView separator = new ImageView(this);
        separator.setScaleType(ScaleType.FIT_XY);

       width = 2;
       height = LinearLayout.LayoutParams.FILL_PARENT;
       weight = 0;
       
       layoutParams = new LinearLayout.LayoutParams(width, height, weight);
       
       separator.setLayoutParams(layoutParams);
       separator.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));
       
       ImageView separator2 = new ImageView(this);
       separator2.setScaleType(ScaleType.FIT_XY);

      width = 2;
      height = LinearLayout.LayoutParams.FILL_PARENT;
      weight = 0;
      
      layoutParams = new LinearLayout.LayoutParams(width, height, weight);
      
      separator2.setLayoutParams(layoutParams);
      separator2.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));
      
        titleLayout.addView(mainButton);
        titleLayout.addView(separator);
		titleLayout.addView(activityTitle);
		titleFrameLayout.addView(titleLayout);

		imageDownloader = new ImageDownloader(this);
		
		mainLinearLayout.addView(titleFrameLayout);
		
		Bitmap placeholder = BitmapFactory.decodeResource(this.getResources(), R.drawable.spinner_white_48);
		imageDownloader.setPlaceholder(placeholder);
		
		// addTabs can already build a list while it selects the first tab, so the list appears
		// before the tab bar is attached.
		addTabs(mainLinearLayout);

		// Built after addTabs so the list sits below the tab bar; a list made by the check inside
		// addTabs precedes the tab bar and is removed here. It shows the first valid menu.
		int first = 0;
		while (first < menus.size() - 1 && !isValidMenu(menus.get(first))) first++;
		// The loop stops at size() - 1, so when no menu is valid the last index is used, and an
		// empty menus keeps 0. For example, [invalid, valid, valid] gives 1 and [invalid, invalid]
		// gives 1.
		changeMainView(first);

		// mainLayout still holds the loading view and the progress dialog; the new content is
		// added last, so the frame draws it above them.
		mainLayout.addView(mainLinearLayout);		
		
		setContentView(mainLayout);
	}
	
	/**
	 * A menu needs a non-empty title and at least one section to get a tab button or to be chosen
	 * as the first menu shown.
	 */
	private boolean isValidMenu(MenuItem mi){
		boolean isValid = true;
		
		if(mi.title == null || !(mi.title.length() > 0)){
			isValid = false;
		}

		
		if(mi.sectionItems == null || !(mi.sectionItems.size() > 0)){
			isValid = false;
		}
		
		return isValid;
	}
	
	/**
	 * The parameter hides the mainLayout field; composeMainLayout passes mainLinearLayout, so the
	 * tab bar goes into the vertical content layout.
	 */
	private void addTabs(LinearLayout mainLayout){

		LinearLayout tabsLayout = new LinearLayout(this);
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	lp.gravity = Gravity.CENTER;
        tabsLayout.setLayoutParams(lp);  
        tabsLayout.setGravity(Gravity.CENTER);
        tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        tabsLayout.setBackgroundColor(AppInfo.toolbarBackgroundColor);
        
        MenuItem mi = null;
        
        
        int n = menus.size();
        
        // A single menu gets no segmented control, so the screen shows the title bar and the list
        // only.
        if(n > 1){

            SegmentedRadioGroup segmentText = new SegmentedRadioGroup(this);
        	segmentText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));  
        	segmentText.setGravity(Gravity.CENTER);
        	segmentText.setOrientation(LinearLayout.HORIZONTAL);
        	segmentText.setId(segmentedControlId);
        	
            for (int i = 0; i < n; i++){
            	
            	mi = menus.get(i);
            	
            	// Invalid menus get no button, but the loop index i still counts them, which keeps
            	// button ids lined up with menu indexes.
            	if(isValidMenu(mi)){
	            	
	            	RadioButton radioButton = new RadioButton(this);
	            	
	            	LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
	            	lpButton.gravity = Gravity.CENTER;
	            	
	            	radioButton.setLayoutParams(lpButton);
	            	// A transparent button drawable hides the radio circle, so each tab shows only
	            	// its text, styled by changeButtonsImages.
	            	radioButton.setButtonDrawable(android.R.color.transparent);
	            	radioButton.setText(mi.title);
	            	radioButton.setTextColor(AppInfo.toolbarTextColor);
	            	
	            	radioButton.setId(itemsShiftId+i);
	
	            	segmentText.addView(radioButton);
	            	
            	}
            	
            }

            // The bar is shown only when at least two menus are valid. With three menus of which
            // only one is valid, one button is made, the group is dropped, and tabsLayout stays
            // empty and is never added.
            if(segmentText.getChildCount() > 1){
            	
            	segmentText.changeButtonsImages();
 
            	// The listener is attached before check, so the check below already calls
            	// onCheckedChanged and builds the list for the first valid menu.
            	segmentText.setOnCheckedChangeListener(this);
            	
            	tabsLayout.addView(segmentText);
            	
            	// Checks the first button, which belongs to the first valid menu; through the
            	// listener this shows that menu's list.
            	segmentText.check(segmentText.getChildAt(0).getId());
            	
            }
            
        }

        if(tabsLayout.getChildCount() >0){
        	mainLayout.addView(tabsLayout);
        }
        
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Reads the group's checked id rather than checkedId. When nothing is checked that id is
		// -1, which gives -1001 and is ignored by the check below.
		int id = group.getCheckedRadioButtonId() - itemsShiftId;
		
		if(id >= 0){
			changeMainView(id);
		}
	}

	/**
	 * Builds a new item cell: an image 100 pixels wide beside a column of title, description and
	 * details, with a row below them of the price button and the complement. It stores every part
	 * in the shared fields and tags each with its id for recycling.
	 */
	private void composeCellLayout(){
	        
		cellFrameLayout = new FrameLayout(this);
		
		horizontalLayout = new LinearLayout(this);
		horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
		horizontalLayout.setGravity(Gravity.CENTER);
		horizontalLayout.setId(horizontalLayoutId);
		Drawable cellBackground = AppInfo.getCellBackgroundDrawable();
    	if(cellBackground != null){
    		horizontalLayout.setBackgroundDrawable(cellBackground);
    	}
    	
        else {
        	// With no cell background drawable configured, the flat cell color is used instead.
        	horizontalLayout.setBackgroundDrawable(new ColorDrawable(AppInfo.cellBackgroundColor));
        }
        
		
		image = new ImageView(this);
		image.setLayoutParams(new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT));
		image.setId(imageId);

		LinearLayout verticalLayout = new LinearLayout(this);
		verticalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		verticalLayout.setOrientation(LinearLayout.VERTICAL);
		
		title = new TextView(this);
		title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		title.setId(titleId);
		title.setTypeface(AppInfo.titleTypeface);
		title.setTextColor(AppInfo.titleTextColor);

		description = new TextView(this);
		description.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		description.setId(descriptionId);
		description.setTypeface(AppInfo.textTypeface);
		description.setTextColor(AppInfo.textColor);

		details = new TextView(this);
		details.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		details.setId(detailsId);
		details.setTypeface(AppInfo.textTypeface);
		details.setTextColor(AppInfo.textColor);
		
		LinearLayout horizontal = new LinearLayout(this);
		horizontal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        horizontal.setOrientation(LinearLayout.HORIZONTAL);
        horizontal.setGravity(Gravity.CENTER_HORIZONTAL);
				
		priceButton = new Button(this); 
		priceButton.setId(priceButtonId);
		priceButton.setBackgroundColor(Color.GRAY);
		priceButton.setTypeface(AppInfo.textTypeface);
		priceButton.setTextColor(AppInfo.textColor);
		priceButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});	

		// The RelativeLayout centers the price button in its half; the weights of 1 here and on
		// the complement split the row evenly between the two.
		final RelativeLayout priceLayout = new RelativeLayout(this);
		priceLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		priceLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		priceLayout.addView(priceButton);

		complement = new TextView(this);
		complement.setId(complementId);
		complement.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		complement.setTypeface(AppInfo.textTypeface);
		complement.setTextColor(AppInfo.textColor);
		
		horizontal.addView(priceLayout);
		horizontal.addView(complement);
		
		verticalLayout.addView(title);
		verticalLayout.addView(description);
		verticalLayout.addView(details);
		verticalLayout.addView(horizontal);

		horizontalLayout.addView(image);
		horizontalLayout.addView(verticalLayout);
		cellFrameLayout.addView(horizontalLayout);

	}

	/**
	 * Stores tag as currentTab and then, if the content layout exists, replaces any list view
	 * tagged menuListViewId with a new list and adapter. The new list is added last, below the
	 * title bar and the tab bar, and every section of the chosen menu is expanded.
	 */
	private void changeMainView(int tag) {
		
		currentTab = tag;
		
		if(mainLinearLayout != null){
			
			View v;
			Object obj;
			
			int test;
			
			// n is taken once before any removal. getChildAt returns null for an index past the
			// end, which the null check skips.
			int n = mainLinearLayout.getChildCount();
			
			for(int i=0;i<n;i++){
				v = mainLinearLayout.getChildAt(i);
				if(v != null){
					obj = v.getTag();
					if(obj != null){
						// Tags are compared through toString so the Integer tag set below parses
						// back to its number.
						test = Integer.valueOf(obj.toString());
						if(test==menuListViewId){
							mainLinearLayout.removeViewAt(i);
						}
				    }
				}
			}
		
	        // A new list view is built on every tab change; the scrolling cache is turned off.
	        menusListView = new ExpandableListView(this);
	        menusListView.setScrollingCacheEnabled(false);
	        menusListView.setTag(Integer.valueOf(menuListViewId));
	        
	        // The adapter resolves its data through currentTab on each call instead of holding a
	        // menu, so it shows whichever menu currentTab names when the list asks.
	        adapter = new BaseExpandableListAdapter() {

				// Observers are never stored, so the list gets no change notices; other data is
				// shown by building a new list in changeMainView.
				@Override
				public void unregisterDataSetObserver(DataSetObserver observer) {
				}

				@Override
				public void registerDataSetObserver(DataSetObserver observer) {
				}

				@Override
				public void onGroupExpanded(int groupPosition) {
				}
				
				@Override
				public void onGroupCollapsed(int groupPosition) {
					// Sections always stay expanded
					menusListView.expandGroup(groupPosition);
				}
				
				// Always reports data, so the list never switches to an empty view.
				@Override
				public boolean isEmpty() {
					return false;
				}
				
				@Override
				public boolean isChildSelectable(int groupPosition, int childPosition) {
					return true;
				}
				
				// Ids are plain positions: getGroupId returns the group position and getChildId
				// the child position.
				@Override
				public boolean hasStableIds() {
					return true;
				}
				
				// Builds a section header cell with only the background, the image and a title,
				// and stores its parts in the shared fields for getGroupView.
				public FrameLayout getGenericView() {

					cellFrameLayout = new FrameLayout(Menus.this);
					
					cellFrameLayout.setBackgroundColor(AppInfo.cellBackgroundColor);
					
					horizontalLayout = new LinearLayout(Menus.this);
					horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
					horizontalLayout.setGravity(Gravity.CENTER);
					horizontalLayout.setId(horizontalLayoutId);
					
			    	Drawable cellBackground = AppInfo.getCellBackgroundDrawable();
			    	
					if(cellBackground != null){
			    		horizontalLayout.setBackgroundDrawable(cellBackground);
			    	}
			    	
			        else {
			        	horizontalLayout.setBackgroundDrawable(new ColorDrawable(AppInfo.cellBackgroundColor));
			        }
			        
					image = new ImageView(Menus.this);
					image.setLayoutParams(new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT));
					image.setId(imageId);

					LinearLayout verticalLayout = new LinearLayout(Menus.this);
					verticalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					verticalLayout.setOrientation(LinearLayout.VERTICAL);
					
					title = new TextView(Menus.this);
					title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					title.setId(titleId);
					title.setTypeface(AppInfo.titleTypeface);
					title.setTextColor(AppInfo.titleTextColor);

					verticalLayout.addView(title);
					
					horizontalLayout.addView(image);
					horizontalLayout.addView(verticalLayout);
					cellFrameLayout.addView(horizontalLayout);

					return cellFrameLayout;
						
				}

				@Override
				public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
					
					// A new header is built into the shared fields. A recycled header is reused,
					// and its title is found again by titleId.
					if(convertView == null){
						getGenericView();
					}

					else {
						cellFrameLayout = (FrameLayout) convertView;
						title = (TextView) convertView.findViewById(titleId);		
					}		
			

					MenuSection ms = getGroup(groupPosition);
					
					title.setText(ms.title);
					
					return cellFrameLayout;
				}
				
				@Override
				public long getGroupId(int groupPosition) {
					return groupPosition;
				}
				
				@Override
				public int getGroupCount() {
					// Returns 0 when currentTab is outside menus, for example when menus is empty
					// and currentTab is 0.
					int count = 0;
					
				  	if(currentTab < menus.size()){
		            	MenuItem mi = menus.get(currentTab);
		            	ArrayList<MenuSection> list  = mi.sectionItems;
		            	count = list.size();
			        }
					
					return count;
				}

				// Reads menus.get(currentTab) on each call, so the section follows the tab that is
				// current at the time of the call.
				public MenuSection getMenuSectionForPosition(int groupPosition){
					MenuItem mi = menus.get(currentTab);
					ArrayList<MenuSection> list  = mi.sectionItems;
					return list.get(groupPosition);
				}

				@Override
				public MenuSection getGroup(int groupPosition) {
					return getMenuSectionForPosition(groupPosition);

				}

				@Override
				public long getCombinedGroupId(long groupId) {
					return 0;
				}

				@Override
				public long getCombinedChildId(long groupId, long childId) {
					return 0;
				}

				@Override
				public int getChildrenCount(int groupPosition) {
					MenuSection ms = getMenuSectionForPosition(groupPosition);
					return ms.sectionItems.size();
				}
				
				@Override
				public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {


					// Child cells are recycled, so a reused cell still shows the last item's text
					// and visibility. Each block below therefore sets visibility in both branches,
					// and each has its own try, so a failure in one field leaves the other fields
					// bound.
					SectionItem si = getChild(groupPosition, childPosition);
					
					if(convertView == null){
						composeCellLayout();
					}
					
					else {
						
						cellFrameLayout = (FrameLayout) convertView;
						horizontalLayout = (LinearLayout ) convertView.findViewById(horizontalLayoutId);
						image = (ImageView ) convertView.findViewById(imageId);
						title = (TextView) convertView.findViewById(titleId);		
						description = (TextView) convertView.findViewById(descriptionId);		
						details = (TextView) convertView.findViewById(detailsId);		
						priceButton = (Button) convertView.findViewById(priceButtonId);		
						complement = (TextView) convertView.findViewById(complementId);		
				
					}	
					
					try {
						if(si.icon != null){
							image.setVisibility(View.VISIBLE);
							image.setImageDrawable(si.icon);
						}
						
						else {
							// GONE rather than INVISIBLE frees the 100-pixel image slot, so the
							// text column takes the full width.
							image.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}		

					try {
						// A field is shown only when it is non-null, non-empty and not the word
						// "undefined" in any letter case, compared by upper-casing both sides.
						// "Undefined" and "UNDEFINED" are hidden just like null and "".
						if(si.text != null && si.text.length() > 0 && !si.text.toUpperCase().equals("undefined".toUpperCase())){
							title.setVisibility(View.VISIBLE);
							title.setText(si.text);
						}
						
						else {
							title.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}		

					try {
						if(si.contentString != null && si.contentString.length() > 0 && !si.contentString.toUpperCase().equals("undefined".toUpperCase())){
							description.setVisibility(View.VISIBLE);
							description.setText(si.contentString);
						}
						
						else {
							description.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						if(si.details != null && si.details.length() > 0 && !si.details.toUpperCase().equals("undefined".toUpperCase())){
							details.setVisibility(View.VISIBLE);
							details.setText(si.details);
						}
						
						else {
							details.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						if(si.priceString != null && si.priceString.length() > 0 && !si.priceString.toUpperCase().equals("undefined".toUpperCase())){
							priceButton.setVisibility(View.VISIBLE);
							priceButton.setText(si.priceString);
						}
						
						else {
							priceButton.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						if(si.complementString != null && si.complementString.length() > 0 && !si.complementString.toUpperCase().equals("undefined".toUpperCase())){
							complement.setVisibility(View.VISIBLE);
							complement.setText(si.complementString);
						}
						
						else {
							complement.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					return cellFrameLayout;
				}
				
				@Override
				public long getChildId(int groupPosition, int childPosition) {
					return childPosition;
				}
				
				@Override
				public SectionItem getChild(int groupPosition, int childPosition) {
					MenuSection ms = getMenuSectionForPosition(groupPosition);
					return ms.sectionItems.get(childPosition);
				}
				
				@Override
				public boolean areAllItemsEnabled() {
					return false;
				}
			};
	 			
			
			
	        menusListView.setAdapter(adapter);		
	        // Removing the group indicator hides the expand arrows; together with onGroupCollapsed
	        // re-expanding, section headers act as fixed titles.
	        menusListView.setGroupIndicator(null);
	
	        Drawable tableBackground = AppInfo.getTableBackgroundDrawable();
	    	
			// A configured table drawable takes priority; otherwise the flat table color is used.
			if(tableBackground != null){
	    		menusListView.setBackgroundDrawable(tableBackground);
	    	}
	    	
	        else {
	        	menusListView.setBackgroundDrawable(new ColorDrawable(AppInfo.tableBackgroundColor));
	        }
	        
	        menusListView.setCacheColorHint(android.R.color.transparent);
	                    	        
	        mainLinearLayout.addView(menusListView);
	        adapter.notifyDataSetChanged();
	        int count = menus.size();
	        
	        MenuItem mi;
	        
	        // Expands every section of the current menu so all items show at once; when currentTab
	        // is outside menus, nothing is expanded.
	        if(currentTab < count){
	        	mi = menus.get(currentTab);
	        	ArrayList<MenuSection> list = mi.sectionItems;
		        if(list.size()>0){
		        	final int sectionCount = list.size();
		        	for (int j = 0; j < sectionCount; j++) {
		        		menusListView.expandGroup(j);
		        	}
		        }
	        }    

		}
	}

	/**
	 * Reads the config file for filename and module and replaces menus with one MenuItem per entry
	 * of the "Submenus" array, in array order.
	 */
	private void getMenus(String filename, String module){

		JSONObject obj;
		JSONArray	array;

		configFileContent = Globals.readConfigFile(filename, module);

		try{
			
			JSONObject	jsonObj;

			jsonObj = new JSONObject(configFileContent);
		
			int	n;
			
			// optInt returns 0 when the key is missing or not numeric, so only a positive value
			// replaces the default of 40.
			n = jsonObj.optInt("ScrollTabHeight");
			
			if(n > 0){
				tabTitleHeight = n;
			}
			  
			array = jsonObj.optJSONArray("Submenus");

			// A missing or non-array "Submenus" counts as 0 entries.
			n = array != null ? array.length() : 0;

			// menus is cleared only when new entries exist. When there are none, or when the text
			// fails to parse and the JSONException below is caught, the list keeps its previous
			// contents.
			if(n > 0){
				menus.clear();
			}
	
			MenuItem mi;
			
			for(int i=0;i<n;i++){
				obj = array.optJSONObject(i);
				mi = new MenuItem();
				mi.menuItemFromJSONObject(obj);
				menus.add(mi);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Loads the menus off the UI thread: onPreExecute and onPostExecute run on the UI thread
	 * around doInBackground on a worker thread.
	 */
	private class UpdateDataTask extends AsyncTask<Void, Void, Void> { 

		@Override
        protected void onPreExecute() {

  	       	// The dialog view is added to mainLayout above the loading view and stays in the frame
  	       	// after hideProgressDialog.
  	       	LinearLayout myProgressDialog = Globals.createProgressDialog(Menus.this, mainLayout, AppConstants.dataLoadingTitle, AppConstants.dataLoadingMessage);
    		mainLayout.addView(myProgressDialog);
    		Globals.showProgressDialog();		
        }
		
		@Override
		protected Void doInBackground(Void... args) {
			
			String module;
			
			try {
				
		        // If the intent has no extras, getExtras returns null and the call below throws;
		        // the catch then finishes the activity and returns before getMenus runs.
		        Bundle extras = getIntent().getExtras();
		        configFileName = extras.getString("filename");
		        activityTitleString = extras.getString("title");
		        module = extras.getString("module");

			} catch (Exception e) {
				e.printStackTrace();
				finish();
				return null;
			}
			
			// module is whatever the "module" extra holds, and is null when that key is absent.
			getMenus(configFileName,module);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {

	    	// AsyncTask calls this on the UI thread after doInBackground returns, including the
	    	// early return after finish().
	    	composeMainLayout();

	    	// activityTitle exists only after composeMainLayout, so the title text must be set
	    	// after that call.
	    	activityTitle.setText(activityTitleString);


	    	Globals.hideProgressDialog();

		} 
		
	}

}
