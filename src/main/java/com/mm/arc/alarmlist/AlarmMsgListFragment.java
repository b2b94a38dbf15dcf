/*
 * Shows the list of push alarm messages held in the shared push data store and keeps it in step
 * with that store. The fragment registers itself with the store in onCreate and removes itself in
 * onDestroy; a data change posts message 100, and handlerMessage then refreshes the adapter and
 * the empty-state image. The inner adapter reads its count and rows straight from the store and
 * keeps no copy of its own. Tapping a row marks it read and opens the detail screen; a long press
 * asks before deleting the message and its picture folder. The hasOnclickRunning flag lets only
 * one such action start until onStop or a dialog button clears it.
 */
package com.mm.arc.alarmlist;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.arc.R;
import com.mm.arc.base.BaseActivity;
import com.mm.arc.base.BaseFragment;
import com.mm.arc.base.EventId;
import com.mm.arc.datacenter.DataEntry;
import com.mm.arc.datacenter.IPushDataInfo;
import com.mm.arc.datacenter.PushItem;
import com.mm.arc.widget.PullToRefreshListView;
import com.mm.mobile.common.FileUtils;

@SuppressLint("InflateParams")
public class AlarmMsgListFragment extends BaseFragment implements DataEntry.IPushDataListener
{
   /**
    * Shown only while the store has no items; INVISIBLE rather than GONE keeps its layout space.
    */
   private ImageView mEmptyImage;

   /**
    * Set by the adapter's click and long-click handlers; cleared in onStop, by either
    * delete-dialog button, or when a long press finds no item.
    */
   private boolean hasOnclickRunning;
 
   private AlarmMsgList mAdapter;

   /**
    * Request codes for the two screens opened with startActivityForResult.
    */
   private final static int AlarmDeviceListPage = 100;
   private final static int AlarmMsgDetalPage =101;
   
   /**
    * Fetched in the field initialiser, so the store is available before onCreate runs.
    */
   private IPushDataInfo mPush = DataEntry.instance().getPushIntgerface();

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      mActivity = (BaseActivity) getActivity();
      // On the first onCreate the adapter does not exist yet, so the setDate call after this does
      // nothing.
      mPush.reloadData(mActivity);
      setDate();
      // Lets the store call back this fragment; paired with removeListener in onDestroy.
      mPush.registerListener(this);
   }

   public void refreshUI()
   {
      mEmptyImage.setVisibility(mPush.getPushItemCount() == 0 ? View.VISIBLE
            : View.INVISIBLE);
   }

   public void setDate()
   {
      if (mAdapter != null) {
         mAdapter.notifyDataSetChanged();
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState)
   {
      mRootView = inflater.inflate(R.layout.alarmmsglist_fragment, null, false);
      initData();
      // Reloaded on every view creation, so a fragment coming back from the back stack shows the
      // store's current contents.
      mPush.reloadData(mActivity);
      // InitUI must run before refreshUI, which uses the mEmptyImage it looks up.
      InitUI();
      refreshUI();
      return mRootView;
   }

   public void InitUI()
   {
       mEmptyImage = (ImageView) mRootView.findViewById(R.id.emptyview);
       TextView centerText = (TextView) mRootView.findViewById(R.id.title_center);
       centerText.setText(R.string.mm_noticelist_title);

       ImageView leftImage = (ImageView) mRootView.findViewById(R.id.title_left_image);
       leftImage.setImageResource(R.drawable.equipment_title_back_n);
       leftImage.setVisibility(View.VISIBLE);
       leftImage.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               gotoDeviceListPage();
           }
       });
       ImageView rightImage = (ImageView) mRootView.findViewById(R.id.title_right_image);
       rightImage.setImageResource(R.drawable.news_title_setting_n);
       rightImage.setVisibility(View.VISIBLE);
       rightImage.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               gotoAlarmDeviceListPage();
           }
       });
   }

   private void initData()
   {
      // The id is used as the row layout; getView inflates it itself rather than relying on
      // ArrayAdapter's text binding.
      mAdapter = new AlarmMsgList(mActivity, R.layout.alarm_message_item);
      PullToRefreshListView listView = (PullToRefreshListView) mRootView.findViewById(R.id.alarmmsg_listview);
      listView.setAdapter(mAdapter);
   }
   
   private void gotoAlarmDeviceListPage()
   {
       Intent i = new Intent();
       i.setClass(mActivity, AlarmDeviceListActivity.class);
       startActivityForResult(i, AlarmDeviceListPage);
       mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
   }

   private void gotoAlarmMsgDetailPage(int id)
   {
      Intent intent = new Intent();
      // The detail screen receives the push item id under the key "id".
      intent.putExtra("id", id);
      intent.setClass(mActivity, AlarmMsgDetailActivity.class);
      startActivityForResult(intent,AlarmMsgDetalPage);
      mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
   }

   private void gotoDeviceListPage() {
	   // Going to the device list is left to the host activity through an event.
	   postToActivity(EventId.EVENT_GOTODeviceList, null);
   }
   
   /**
    * The ArrayAdapter's own item list stays empty; getCount and getView take everything from
    * mPush.
    */
   private class AlarmMsgList extends ArrayAdapter<Object> implements
         View.OnClickListener, View.OnLongClickListener
   {

      private LayoutInflater mInflater;
      private int mResouce;

      public AlarmMsgList(Context context, int textViewResourceId)
      {
         super(context, textViewResourceId);

         mInflater = LayoutInflater.from(context);
         mResouce = textViewResourceId;
      }

      class ViewHolder
      {
         TextView AlarmFirst;
         TextView AlarmSecond;
         TextView AlarmTime;
         ImageView AlarmIcon;
         /**
          * Position currently bound to this row, read back by the click handlers because row views
          * are recycled.
          */
         int position;
      }

      @Override
      public int getCount()
      {
         return mPush.getPushItemCount();
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
         ViewHolder holder;

         // A new row gets a holder stored as its tag; a recycled row reuses that holder.
         if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(mResouce, null);
            holder.position = position;
            holder.AlarmFirst = (TextView) convertView.findViewById(R.id.title_first);
            holder.AlarmSecond = (TextView) convertView.findViewById(R.id.title_second);
            holder.AlarmIcon = (ImageView) convertView.findViewById(R.id.msg_type);
            holder.AlarmTime = (TextView) convertView.findViewById(R.id.msg_time);
            convertView.setTag(holder);
         }
         else {
            holder = (ViewHolder) convertView.getTag();
         }

         PushItem item = mPush.getPushItemByPosition(position);
         holder.AlarmFirst.setText(getTitle(item));
         holder.AlarmSecond.setText(getContent(item));
         holder.AlarmTime.setText(getTime(item));
         // Rewritten on every bind, since a recycled row may have shown another position before.
         holder.position = position;

         // Any non-zero read value counts as read and selects the read colour and icon.
         boolean isRead = item.getRead() != 0;
         holder.AlarmFirst.setTextColor(getResources().getColor(isRead ? R.color.alarmmsg_read : R.color.alarmmsg_unread));
         holder.AlarmSecond.setTextColor(getResources().getColor(isRead ? R.color.alarmmsg_read : R.color.alarmmsg_unread));
         holder.AlarmTime.setTextColor(getResources().getColor(isRead ? R.color.alarmmsg_read : R.color.alarmmsg_unread));
         holder.AlarmIcon.setImageResource(isRead ? R.drawable.news_body_newmassage_h : R.drawable.news_body_newmassage_n);
         // The adapter handles every row's clicks and finds the item through the holder tag.
         convertView.setOnClickListener(this);

         convertView.setLongClickable(true);
         convertView.setOnLongClickListener(this);
         return convertView;
      }

      @Override
      public void onClick(View v)
      {
         // The flag is not cleared here; it stays set until onStop, which normally follows once
         // the detail activity covers this one.
         if (!hasOnclickRunning) {
            hasOnclickRunning = true;
            ViewHolder holder = (ViewHolder) v.getTag();
            PushItem item = mPush.getPushItemByPosition(holder.position);
            // Marking read before notifyDataSetChanged makes the row redraw in the read colours on
            // return.
            mPush.markPushMsgRead(item);
            gotoAlarmMsgDetailPage(item.getId());
            this.notifyDataSetChanged();
         }
      }

      @Override
      public boolean onLongClick(View itemView)
      {
         if (hasOnclickRunning == true) {
            // Returning true consumes the press, so no click follows while another action runs.
            return true;
         }

         hasOnclickRunning = true;
         ViewHolder holder = (ViewHolder) itemView.getTag();
         final PushItem item = mPush.getPushItemByPosition(holder.position);

         // With no item the flag is reset and false is returned, leaving the event unconsumed.
         if (item == null) {
            hasOnclickRunning = false;
            return false;
         }

         // Non-cancelable, so the dialog closes only through its two buttons, and both clear the
         // flag.
         new AlertDialog.Builder(mActivity).setMessage(R.string.mm_alarm_msg_delete)
               .setTitle(R.string.mm_common_msg_title).setCancelable(false)
               .setPositiveButton(R.string.mm_common_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                           // Removes the entry from the store, then its picture folder on disk,
                           // then redraws the list.
                           mPush.delPushById(item.getId());
                           FileUtils.instance().deleteDir(
                                 item.getPictruePath(mActivity));
                           refreshData();
                           hasOnclickRunning = false;
                        }
                     })
               .setNegativeButton(R.string.mm_common_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                           dialog.dismiss();
                           hasOnclickRunning = false;
                        }
                     }).show();
         return true;
      }
   }

   public String getTitle(PushItem item)
   {
      return item.getItemTitle(mActivity);
   }

   public String getContent(PushItem item)
   {
      return item.getItemContent(mActivity);
   }

   public String getTime(PushItem item)
   {
      return item.getFormatTime();
   }

   @Override
   public void onStop()
   {
      super.onStop();
      // Clears the flag so rows respond again when the fragment becomes visible after the detail
      // screen.
      hasOnclickRunning = false;
   }

   private void refreshData()
   {
      mAdapter.notifyDataSetChanged();
   }

   @Override
   public int getFragmentIndex()
   {
      // Index 1 is the value this fragment reports to the base class.
      return 1;
   }

   public void notifyDataChange()
   {
      // Posts message 100 rather than touching views directly; handlerMessage does the refresh.
      notifyUIListChange();
   }

   public void handlerMessage(Message msg)
   {
   	   // 100 is the code posted by notifyUIListChange; any other code goes to the base class.
   	   if(msg.what == 100)
   	   {
          setDate();
          refreshUI();
   	   }
   	   else
   	   {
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
   public void onDestroy()
   {
      // Unregistered before the base teardown so the store stops calling this fragment.
      mPush.removeListener(this);
      super.onDestroy();
   }
}
