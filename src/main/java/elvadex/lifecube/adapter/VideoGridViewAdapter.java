/*
 * Shows a list of JSON camera entries as grid cells, each an icon sized from the grid height with
 * a name label under it, and highlights one selected position. getView reuses recycled cells
 * through a holder kept in the view tag, sizes the icon and label, fills the label from
 * "driver_name", and picks the pressed or normal background by comparing the position with the
 * selected index. setSlectedPos changes that index and asks the grid to redraw.
 */
package elvadex.lifecube.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;

import mycity.lite.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoGridViewAdapter extends BaseAdapter
{
	private ArrayList<JSONObject> 	mCameraData;
	private LayoutInflater			mInflater;
	/**
	 * Static, so every adapter instance shares it: each constructor resets it to 0, and the last
	 * setSlectedPos call on any instance decides the highlighted cell for all of them.
	 */
	private static int mSlectedPos; 
	/**
	 * Height handed in by the caller; the icon and label sizes in getView are fractions of it.
	 */
	private int mParentHeight;
	
	/**
	 * Points at the holder of the cell bound by the most recent getView call and is overwritten on
	 * each call.
	 */
	private ViewHolder mViewHolder = null;
	
	public VideoGridViewAdapter(Context context, int mGridViewHeight, ArrayList<JSONObject> CameraData)
	{
		mSlectedPos = 0;
		mParentHeight = mGridViewHeight;
		mCameraData = CameraData;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * No bounds check: an index outside 0..getCount()-1 leaves every cell in the normal state.
	 */
	public void setSlectedPos(int index) {
		mSlectedPos = index;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return mCameraData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mCameraData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null) 
		{
			mViewHolder = new ViewHolder();
			// Inflated with no parent, so explicit LayoutParams are set on the icon and label
			// below.
			convertView = mInflater.inflate(R.layout.video_item, null);		
			mViewHolder.mCamera = (ImageView)convertView.findViewById(R.id.btn_ip_camera);
			mViewHolder.mCameraText = (TextView)convertView.findViewById(R.id.text_ip_camera);
			convertView.setTag(mViewHolder);
		}
		else 
		{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
			
			// Set the picture size
		mViewHolder.mCamera.setBackgroundResource(R.drawable.btn_middle_ipcamera_selector);
		// Multiplying before dividing keeps integer precision: a height of 199 gives 597/5 = 119
		// px per side, while 199/5*3 would give 117.
		LayoutParams mVideoBitmap = new LayoutParams(mParentHeight *3/5, mParentHeight*3/5);
		mVideoBitmap.gravity = Gravity.CENTER_HORIZONTAL; 
		mViewHolder.mCamera.setLayoutParams(mVideoBitmap);
		
		// set the text size
		LayoutParams mVideoText = new LayoutParams(LayoutParams.WRAP_CONTENT, mParentHeight / 4 );
		mVideoText.gravity = Gravity.CENTER_HORIZONTAL; 
		mViewHolder.mCameraText.setLayoutParams(mVideoText);
		
			// set name in the grid 			
		try{
			JSONObject json = mCameraData.get(position);
			// An entry with no "driver_name", or a JSON null there, shows no name.
			if (!json.isNull("driver_name"))
			{
				String name = json.getString("driver_name");
				mViewHolder.mCameraText.setText(name);
			}
			else
				mViewHolder.mCameraText.setText("");
		}catch (JSONException e) {   
			System.out.println("-- Error: VideoGridView getView JSONException! -- ");
			e.printStackTrace();
		} 
			
			// set the background resource if selected
		if (mSlectedPos == position)
		{
			mViewHolder.mCamera.setBackgroundResource(R.drawable.btn_middle_ipcamera_press);   
		}else 
		{
			mViewHolder.mCamera.setBackgroundResource(R.drawable.btn_middle_ipcamera_on);    				
		}
		return convertView;
	}
	
	/**
	 * Caches the cell's two child views so findViewById runs only when a cell is first inflated.
	 */
	class ViewHolder
	{
		ImageView mCamera;   
		TextView mCameraText;
	}
}
