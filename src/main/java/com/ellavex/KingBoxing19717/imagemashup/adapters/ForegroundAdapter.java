/*
 * Shows a list of Foreground items as rows of two images each, left and right. The row count and
 * the item indexes both come from fSize, which is taken once in the constructor, so row n shows
 * items 2n and 2n+1. Tapping either image starts BackgrStickersActivity. The intent carries that
 * Foreground plus the config file name, title and module given to the constructor, all as extras.
 */
package com.ellavex.KingBoxing19717.imagemashup.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ellavex.KingBoxing19717.R;
import com.ellavex.KingBoxing19717.imagemashup.BackgrStickersActivity;
import com.ellavex.KingBoxing19717.imagemashup.beans.Foreground;

import java.util.List;

public class ForegroundAdapter extends BaseAdapter {        
        boolean isForeground = true;
        private String activityTitleString = "";
        private String configFileName = "";
        private String configFileContent;
        private String module = null;
       private Context context;
       private int fSize;
        private List<Foreground> foregrounds;
        
        public ForegroundAdapter(Context context, List<Foreground> items, boolean isForegr,String configFileName,String activityTitleString,String module) {
            this.context = context;
           // The size is read once here, and getCount and the right-image bounds check use this
           // copy rather than the list itself.
           fSize = items.size();
           this.foregrounds =items;
           isForeground = isForegr;
           this.configFileName=configFileName;
           this.activityTitleString = activityTitleString;
           this.module=module;
        }
       
        @Override
        public int getCount() {
            // Rounds up so an odd last item gets its own row: 5 items give 5/2 + 1 = 3 rows, and 4
            // items give 2.
            return fSize / 2 + ( fSize % 2 == 1? 1:0 );
        }
        
        @Override
        public Object getItem(int position) {
            // Returns the row position boxed as an Integer, not a Foreground, so callers must map
            // rows to items themselves.
            return position;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View view = convertView;
			if (view == null) {
				LayoutInflater li = LayoutInflater.from(context);
				// A new row is inflated only when no recycled row is passed in, so the images and
				// listeners below are set again on every call to match this row's items.
				view = li.inflate(R.layout.foreground_item, null);
			}
			
			// The left slot always has an item: for any row r below getCount, 2r is at most fSize
			// - 1.
			final Foreground imLeft = foregrounds.get(position*2);
			ImageView imageViewLeft = (ImageView)view.findViewById(R.id.imageLeft);
			imageViewLeft.setImageDrawable(imLeft.getImageMediumDrawable());
			imageViewLeft.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent  = new Intent(context, BackgrStickersActivity.class);
					intent.putExtra("foreground",  imLeft)
					.putExtra("filename",configFileName)
					.putExtra("title",activityTitleString)
					.putExtra("module", module);
						
					context.startActivity(intent);
				}
			});
			
			ImageView imageViewRight = (ImageView)view.findViewById(R.id.imageRight);
			if (position*2+1<fSize) {
				final Foreground imRight = foregrounds.get(position*2+1);
				imageViewRight.setImageDrawable(imRight.getImageMediumDrawable());
				imageViewRight.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						Intent intent  = new Intent(context, BackgrStickersActivity.class).
								putExtra("foreground",  imRight)
								.putExtra("filename",configFileName)
								.putExtra("title",activityTitleString)
								.putExtra("module", module);
						context.startActivity(intent);
					}
				});
			} else {
				// A recycled row can still show an image from an earlier full row, so the right
				// image and its click are cleared when there is no item for it.
				imageViewRight.setImageBitmap(null);
				imageViewRight.setOnClickListener(null);
			}
			view.setClickable(false);
			return view;
		}
        
}
