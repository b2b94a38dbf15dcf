/*
 * Shows a read-only list of defence areas, one row per entry of an int array passed in the
 * launching intent, each row with an icon chosen from the area's state and a numbered label. On
 * the first visit it opens GuideActivity for a result. Once that screen reports result code 1, a
 * preference flag is cleared so the guide is not shown again. onCreate must load the array before
 * building the adapter, and must set the preferences field before any result can arrive.
 */
package com.mm.arc.device.defence;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.arc.R;
import com.mm.arc.base.BaseActivity;
import com.mm.arc.utility.UIUtility;

public class DefenceAreaActivity extends BaseActivity {

    /**
     * Area state codes as stored in the areaState array; getView maps each code to a sector icon.
     */
    private static final int    CLOSE   = 0x00;
    private static final int    BYPASS  = 0x01;
    private static final int    ALARM   = 0x02;
    private static final int    OPEN    = 0x03;

    private ImageView           mEmptyImage;
    /**
     * One state code per area, read from the "areaState" intent extra. The intent must carry it,
     * because the adapter reads its length.
     */
    private int[]               areaState;
    private SharedPreferences   mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.defence_area_layout);

        initData();

        initUI();

        // Runs after the list is built and assigns mPreferences, which onActivityResult later
        // relies on.
        isGuideBoundary();
    }

    private void isGuideBoundary() {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(DefenceAreaActivity.this);
        // A missing key counts as true, so a fresh install sees the guide.
        boolean isFirstIn = mPreferences.getBoolean("isFirstIn", true);
        if (isFirstIn) {
            displayGuideActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the guide launched below. GuideActivity returns 1 only when its image
        // is tapped, so leaving it any other way keeps the flag and shows the guide again next
        // time.
        if (requestCode == 0 && resultCode == 1) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("isFirstIn", false);
            editor.commit();
        }
    }

    private void displayGuideActivity() {
        Intent intent = new Intent(this, GuideActivity.class);
        startActivityForResult(intent, 0);
    }

    private void initUI() {

        TextView titleTextView = (TextView) findViewById(R.id.title_center);
        titleTextView.setText(getResources().getText(R.string.mm_defence_area));
        ImageView ivLeft = (ImageView) findViewById(R.id.title_left_image);
        ivLeft.setImageResource(R.drawable.equipment_title_back_n);
        UIUtility.setClickListener(ivLeft, this, "onBackClick");
        ListView defenceListView = (ListView) findViewById(R.id.defenc_area_listview);

        // Rows only display state, so taps on them are disabled.
        defenceListView.setEnabled(false);

        ChannelAdpater cAdapter = new ChannelAdpater(this, areaState);
        defenceListView.setAdapter(cAdapter);

    }

    private void initData() {
        getIntent().getIntExtra("devId", -1);
        areaState = getIntent().getIntArrayExtra("areaState");
    }

    public void onBackClick(View view) {
        finish();
    }

    /**
     * Adapts the state array to list rows; item ids are just positions.
     */
    class ChannelAdpater extends BaseAdapter {
        private Context     mContext;
        private LayoutInflater mInflater;
        private int[]       mChannelList;

        public ChannelAdpater(Context context, int[] list) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mChannelList = list;
        }

        public int getCount() {
            return mChannelList.length;
        }

        public Object getItem(int position) {
            return mChannelList[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup arg2) {
            ViewHolder mViewHolder = null;
            // The first use of a row view inflates it and caches its child views in the tag;
            // recycled views reuse that holder.
            if (view == null) {
                view = mInflater.inflate(R.layout.channel_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.mChannelImage = (ImageView) view.findViewById(R.id.channel_icon);
                mViewHolder.mChannelName = (TextView) view.findViewById(R.id.channel_item_desc);
                view.setTag(mViewHolder);

            } else {
                mViewHolder = (ViewHolder) view.getTag();
            }
            int state = mChannelList[position];
            // A code outside 0 to 3 sets no image, so a recycled row keeps whichever icon it
            // showed before.
            switch (state) {
                case CLOSE:
                    mViewHolder.mChannelImage.setImageResource(R.drawable.arm_body_sector_close_n);
                    break;
                case BYPASS:
                    mViewHolder.mChannelImage.setImageResource(R.drawable.arm_body_sector_bypass_n);
                    break;
                case ALARM:
                    mViewHolder.mChannelImage.setImageResource(R.drawable.arm_body_sector_arm_n);
                    break;
                case OPEN:
                    mViewHolder.mChannelImage.setImageResource(R.drawable.arm_body_sector_open_n);
                    break;
            }

            // Labels are 1-based: position 0 gets the region name string followed by 1, and
            // position 4 gets it followed by 5.
            mViewHolder.getmChannelName().setText(getResources().getString(R.string.mm_event_region_name) + (position + 1));

            return view;
        }

        /**
         * Holds the row's icon and label views so getView skips findViewById on recycled rows.
         */
        class ViewHolder {
            ImageView   mChannelImage;
            TextView    mChannelName;

            public ImageView getmChannelImage() {
                return mChannelImage;
            }

            public void setmChannelImage(ImageView mChannelImage) {
                this.mChannelImage = mChannelImage;
            }

            public TextView getmChannelName() {
                return mChannelName;
            }

            public void setmChannelName(TextView mChannelName) {
                this.mChannelName = mChannelName;
            }

        }
    }
}
