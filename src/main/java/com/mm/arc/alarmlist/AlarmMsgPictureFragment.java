/*
 * Shows one alarm message's title, time and text, followed by the pictures downloaded for it.
 * onCreateView takes the push item from the host detail activity, scans the item's picture folder,
 * and starts a DetailPictureRequestTask for a media message with a channel when no finish marker
 * is present. The task's count, file and failure callbacks post message 100 (and 101 for a zero
 * count), so handlerMessage rescans the folder and redraws the list; message 102 reloads the item
 * and tries the download again. PictureManager keeps the sorted file names and the expected count,
 * and writes finish.txt once the number of files reaches that count, so later visits skip the
 * download.
 */
package com.mm.arc.alarmlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.arc.R;
import com.mm.arc.base.BaseActivity;
import com.mm.arc.base.BaseFragment;
import com.mm.arc.datacenter.Device;
import com.mm.arc.datacenter.PushItem;
import com.mm.arc.db.DeviceManager;
import com.mm.arc.utility.UIUtility;
import com.mm.arc.widget.PullToRefreshListView;
import com.mm.mobile.common.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("InflateParams")
public class AlarmMsgPictureFragment extends BaseFragment implements DetailPictureRequestTask.DetailPictureRequestTaskCallback
{
   private TextView msgTitle;
   private TextView msgTime;
   private TextView contentText;
   PullToRefreshListView mMsgListView;
   PICListAdapter mAdatper;
   
   String mMsgTitle;
   String mMsgTime;
   String mMsgContent;
   /**
    * Null until initData reads it from the host activity.
    */
   PushItem mItem = null;
      
   PictureManager mPicture;
   /**
    * Positions the task reported as failed; those rows get the load-failed image.
    */
   private ArrayList<Integer> failList = new ArrayList<Integer>();

   
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      mActivity = (BaseActivity) getActivity();
      mPicture = new PictureManager(mActivity);
   }
   
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState)
   {
      mRootView = inflater.inflate(R.layout.alarmmsgdetail_pic_fragment, null,
            false);
      initData();
      initUI();
      // Downloads only when the item has a channel id other than -1 and UIUtility classes it as a
      // media message.
      if(mItem.getChannelId() != -1 && UIUtility.isMediaMSG(mItem))
         doPicRequestTask();
      return mRootView;
   }

   public void doPicRequestTask()
   {
      // Skipped when the finish marker exists and the folder already lists files.
      if (mPicture.isPictureDownFinished() == false)
      {
    	  Device dev = DeviceManager.instance().getDeviceByUID(mItem.getUid());
          DetailPictureRequestTask  task = new DetailPictureRequestTask(mActivity,dev,mItem,this);
          // THREAD_POOL_EXECUTOR lets the task run in parallel instead of waiting behind other
          // AsyncTasks on the default serial executor.
          task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
   }
   
   public void initData()
   {
      // The host must be AlarmMsgDetailActivity, or this cast throws ClassCastException.
      mItem = ((AlarmMsgDetailActivity)mActivity).getPushItem();
      if(mItem != null)
      {
	      // The folder scan runs before the text is built, so the first adapter count reflects
	      // files already on disk.
	      mPicture.initData();
	      mMsgTitle = mItem.getItemTitle(getActivity());
	      mMsgTime = mItem.getFormatTime();
	      // Joins the device label, the item content and the alarm label with single spaces.
	      mMsgContent = new StringBuilder().append(
	            getString(R.string.mm_device)).append(" ")
	            .append(mItem.getItemContent(getActivity())).append(" ")
	            .append(getString(R.string.mm_generate_alarm)).toString();
	
      }
   }

   public void notifyDataChange()
   {
      // The folder is rescanned first so the adapter's count and bitmaps come from the new file
      // list.
      mPicture.notifyPictureChange();
      mAdatper.notifyDataSetChanged();
   }
   
   
   public void initUI()
   {
      msgTitle = (TextView) mRootView.findViewById(R.id.msg_title);
      msgTime = (TextView) mRootView.findViewById(R.id.msg_time);
      PullToRefreshListView msgListView = (PullToRefreshListView) mRootView.findViewById(R.id.alarmmsg_pic_content);
      // The content text is built in code and inserted at child index 2 of the main layout.
      contentText = new TextView(msgListView.getContext());
      contentText.setTextColor(getResources().getColor(R.color.alarmmsg_text));
      // Adds 3 px to each line's spacing and multiplies it by 1.5.
      contentText.setLineSpacing(3, 1.5f);
      contentText.setTextSize(16);
      
      msgTitle.setTextColor(getResources().getColor(R.color.alarmmsg_text));
      
      LinearLayout layout = (LinearLayout)mRootView.findViewById(R.id.main_layout);
      layout.addView(contentText, 2);

      mAdatper = new PICListAdapter(msgListView.getContext());

      msgListView.setAdapter(mAdatper);
      updateEventContent();
   }

   private void updateEventContent()
   {
      msgTitle.setText(mMsgTitle);
      msgTime.setText(mMsgTime);
      contentText.setText(mMsgContent);
   }
   
   @Override
   public int getFragmentIndex()
   {
      return 0;
   }
   
   
   public void handlerMessage(Message msg)
   {
      if (msg.what == 100)
      {
         notifyDataChange();
      }
      else if (msg.what == 101)
      {
         showToast(R.string.mm_picture_empty);
      }
      else
      {
         // 102 reloads the item and text, restarts the download check, and is then also passed to
         // the base class.
         if(msg.what == 102)
         {
    	     initData();
    	     updateEventContent();
    	     doPicRequestTask();
         }
         super.handlerMessage(msg);
      }
   }

   
   public void notifyUIListChange()
   {
      Message msg = new Message();
      msg.what = 100;
      postMessage(msg);
   }
   
	@Override
	public boolean onPictrueFile(String filePath) {
		// Each saved file triggers one rescan and redraw through message 100.
		notifyUIListChange();
		return true;
	}

	@Override
	public void onTaskFinished(Integer result) {
		// -1 reports a failed device login and -2 a failed download; any other result shows
		// nothing.
		if(result == -1)
		{
			showToast(R.string.mm_login_device_fail);
		}
		else if(result == -2)
		{
			showToast(R.string.mm_download_file_failed);
		}
	}

	public class PictureManager
	{
		/**
		 * Appended straight onto getPictruePath with no separator added, both when it is checked
		 * and when it is created.
		 */
		private final String mFinishFlagFile ="finish.txt";
		private 	String[] mFileList;
		/**
		 * -1 until the task reports how many pictures to expect.
		 */
		private 	int mCount = -1;
		/**
		 * Filled by FileUtils.getFileList; getPicture uses the keys as names and the values as
		 * full paths.
		 */
		HashMap<String, String> mList = new HashMap<String, String>();
		Context mContext;
	 	
		public PictureManager(Context ctx)
		{
			mContext = ctx;
		}

		public boolean isPictureDownFinished()
		{
		 	String filePath = mItem.getPictruePath(mActivity);
	    	File file = new File(filePath + mFinishFlagFile);
			if (file.exists()&&mFileList.length != 0)
			   return true;
			else
				return false;
		}
		
		public String[] getPictureList()
		{
			String filePath = mItem.getPictruePath(mContext);
			File path = new File(filePath);
			FileUtils.instance().getFileList(path, mList);
			// The marker is removed so it never appears as a picture.
			mList.remove(mFinishFlagFile);
			
			if (mList == null ||mList.size() == 0)
				return null;
			int i= 0;
			String[] fileList = new String[mList.size()];
			Iterator it = mList.entrySet().iterator(); 
			while(it.hasNext())
			{
			  Map.Entry entry = (Map.Entry)it.next(); 
			  fileList[i++] = (String)entry.getKey();
			} 		
		
			// Sorting keeps positions stable between rescans; for files b.jpg and a.jpg, position
			// 0 is a.jpg.
			Arrays.sort(fileList);
			return fileList;
		}

		public void initData()
		{
			mFileList = getPictureList();
		}
		
		
		public void setDownFinished()
		{
		 	String filePath = mItem.getPictruePath(mActivity);
		 	filePath += mFinishFlagFile;
			File file = new File(filePath);
			try {
				// The existence check makes this post at most one extra refresh.
				if (!file.exists()) {
					file.createNewFile();
					notifyUIListChange();
				}
			} catch (IOException e) {

            e.printStackTrace();
         }
		}

		public void notifyPictureChange()
		{
			mFileList = getPictureList();
			if (mFileList != null)
				trySetDownFinished();			
		}
		
		public void trySetDownFinished() 
		{
			if (isDownAll())
				setDownFinished();
		}
		
		public boolean isDownAll()
		{
			// With no reported count the download is never treated as finished.
			if (mCount == -1)
				return false;
			// For a reported count of 3, the marker is written once three files are listed.
			if (mFileList.length == mCount)
				return true;
			else
				return false;
		}
		
		public int getPictureCount()
		{
			// A reported count wins over the file list, so rows appear with placeholders before
			// their files arrive.
			if (mCount != -1)
				return mCount;
			if (mFileList == null)
				return 0;
			else
				return mFileList.length;
		}
		
		public void setPictureCount(int nCount)
		{
			mCount = nCount;			
		}
		
		
		public Bitmap getPicture(int position) {
			// Out-of-range positions return null, which setImageView shows as a placeholder.
			if (mFileList == null || mFileList.length == 0 || position >= mFileList.length)
				return null;
			
			if (mFileList[position] == null)
			{
				return null;
			}
			String fileName = mFileList[position];
			String filePath = mList.get(fileName);
			if (filePath != null)
			{
				Bitmap bitmap = FileUtils.getLoacalBitmap(filePath);
				return bitmap;
			}
			else
				return null;
		}
	}

	
   private class PICListAdapter extends BaseAdapter
   {
	   Context mContext;
	   public PICListAdapter(Context context) {
		   mContext = context;
	   }

	   @Override
	   public int getCount() {
		   if (mPicture.getPictureCount() == -1)
			   return 0;
	       int count = mPicture.getPictureCount();
	       // At most 10 rows; a count of 14 shows 10.
	       if (count> 10)
		     count = 10;

		   return count;
	   }
	
	public Object getItem(int position) {
		return null;
	}
	
	public long getItemId(int position) {
		return position;
	}

	public void setImageView(int position, ImageView iv, View parent)
	{
		// Both sides start at the parent's width less 20, giving a square placeholder.
		int parentwidth = parent.getWidth() - 20;
		int parentheigth = parent.getWidth() - 20;
		
		if(position >= mPicture.getPictureCount())
		{	
			iv.setImageResource(R.drawable.news_body_no_n);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		else
		{
			Bitmap bit = mPicture.getPicture(position);
			if(bit == null)
			{
				if(failList.contains(position))
				{
					iv.setImageResource(R.drawable.news_body_no_loadfaild_n);
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
				else
				{
					iv.setImageResource(R.drawable.news_body_no_n);
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
			}
			else
			{
				iv.setImageBitmap(bit);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				// Height follows the bitmap's aspect ratio: with a parent 740 wide the view is 720
				// wide, and a 1280×720 bitmap gives 720 × 720 / 1280 = 405.
				parentheigth = parentwidth * bit.getHeight()/bit.getWidth();
				Log.d("apppro", "image width:"+bit.getWidth()+" height:"+bit.getHeight());
			}
		}
		
		iv.setPadding(0, 10, 0, 10);
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(parentwidth, parentheigth);
		iv.setLayoutParams(parms);
		
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Inflated only when there is no recycled view; the image is set again on every call.
		if( convertView == null ) 
		{
	        LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
	        convertView = vi.inflate(R.layout.alarmmsgdetail_pic_fragment_list_item, null);  
	    }
		ImageView iv = (ImageView)convertView.findViewById(R.id.iv_main);
		setImageView(position,iv, parent);
		return convertView;
	}
   }


	@Override
	public boolean onPictrueCount(int count) {
	    // The count is stored first so the adapter sizes its rows; a count of 0 also posts 101 for
	    // the empty-picture toast.
	    mPicture.setPictureCount(count);
	    notifyUIListChange();
   	
	    if(count == 0)
	    {
		   Message msg = new Message();
		   msg.what = 101;
		   postMessage(msg);		
	   }
	
	   return false;
	}

	@Override
	public void OnPictrueDownFailed(int position) {
		// Marks the position failed and redraws, so that row shows the load-failed image.
		failList.add(position);
		notifyUIListChange();
	}
}
