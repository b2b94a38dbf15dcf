/*
 * Shows a page position either as a row of dot images or as "index/count" text. The constructor
 * reads the styled attributes, builds a horizontal layout holding eight dot ImageViews, and adds a
 * TextView that starts hidden. setCurrentTip then picks a mode from the page count. Up to
 * mMaxCountInDrawType pages, it shows the first count dots with the current one highlighted. Above
 * that, it shows the text instead. It also sets the background alpha by orientation, so a
 * background must already be set before it, or setBackGroud with -1, is called.
 */
package com.mm.arc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.arc.R;
import com.mm.arc.utility.UIUtility;

public class PageTips extends LinearLayout{
	
	private TextView mTextLayout;
	private LinearLayout mTipsLayout;
	private ImageView[] mTipsItems;
	
	/**
	 * Drawable resource ids for the highlighted (H) and normal (N) dot.
	 */
	private int mTipsDrawableH;
	private int mTipsDrawableN;
	private float mTextSize;
	
	/**
	 * The dot views are created once from this value, in the constructor. setCurrentTip walks the
	 * dots up to this value, so setMaxConntInDrawType keeps it within the dots made.
	 */
	private int mMaxCountInDrawType = 8;
	private Context mContext;
	
	public PageTips(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PageTips);
		
		// -1 marks an unset attribute and is replaced by a built-in drawable.
		mTipsDrawableH = array.getResourceId(R.styleable.PageTips_tipsBg_h, -1);
		if(mTipsDrawableH == -1)
			mTipsDrawableH = R.drawable.equipment_livepreview_body_selected_h;
		
		mTipsDrawableN = array.getResourceId(R.styleable.PageTips_tipsBg_n, -1);
		if(mTipsDrawableN == -1)
			mTipsDrawableN = R.drawable.livepreview_body_selected_n;
		
		// Read in pixels, default 5, and used as both the left and right margin of each dot, so
		// two neighbouring dots sit 10 px apart by default.
		int imageMargin = (int) array.getDimension(R.styleable.PageTips_tips_margin, 5);
	
		int textColor = array.getColor(R.styleable.PageTips_text_color, Color.BLACK);
		// Kept in pixels: the constructor applies it with COMPLEX_UNIT_PX, and getViewHeight
		// measures text with it.
		mTextSize = array.getDimension(R.styleable.PageTips_text_size, 10);
		
		array.recycle();
		
		// The number of dots is fixed here at the initial value of 8; later changes to
		// mMaxCountInDrawType can only shrink the range that is used.
		mTipsItems =  new ImageView[mMaxCountInDrawType];
		
		mTipsLayout = new LinearLayout(context);
		mTipsLayout.setOrientation(LinearLayout.HORIZONTAL);
		mTipsLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams paramsTipsLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT);
		mTipsLayout.setLayoutParams(paramsTipsLayout);
		
		for(int i= 0; i < mTipsItems.length; ++i){
			ImageView imageview = new ImageView(mContext);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.setMargins(imageMargin, 0, imageMargin, 0);
			imageview.setLayoutParams(param);
			mTipsItems[i] = imageview;
			// Only the first dot starts visible and highlighted; setCurrentTip reveals the others.
			if(i == 0){
				mTipsItems[i].setImageResource(mTipsDrawableH);
			}else{
				mTipsItems[i].setImageResource(mTipsDrawableN);
				mTipsItems[i].setVisibility(View.GONE);
			}
			
			mTipsLayout.addView(imageview);
		}
		
		mTextLayout = new TextView(context);
		
		mTextLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams paramsTextLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT);
		mTextLayout.setLayoutParams(paramsTextLayout);
		mTextLayout.setTextColor(textColor);
		mTextLayout.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		
		// The dots are added before the text, and each mode shows exactly one of them.
		addView(mTipsLayout);
		addView(mTextLayout);
		mTipsLayout.setVisibility(View.VISIBLE);
		mTextLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Returns the text line height plus dip2px(5) above and below. Example: ascent -9.3 and
	 * descent 2.4 give ceil(11.7) = 12; if dip2px returns 10, the result is 32.
	 */
	public int getViewHeight(){
		Paint p = new Paint();
		p.setTextSize(mTextSize);
		FontMetrics fm = p.getFontMetrics();
		// ascent is negative, so subtracting it yields the full glyph height.
		int height = (int)Math.ceil(fm.descent - fm.ascent);
		return UIUtility.dip2px(mContext, 5) + height + UIUtility.dip2px(mContext, 5);
	}
	
	/**
	 * Every value goes through dip2px before it becomes this layout's own padding.
	 */
	public void setTipsPadding(int left, int top, int right, int bottom){
		this.setPadding(UIUtility.dip2px(mContext, left), UIUtility.dip2px(mContext, top), 
				UIUtility.dip2px(mContext, right), UIUtility.dip2px(mContext, bottom));
	}
	
	/**
	 * Clamped to the array length so the loop in setCurrentTip never indexes past it; for example,
	 * 12 becomes 8. A value of 0 sends every count above 0 to text mode.
	 */
	public void setMaxConntInDrawType(int maxCount){
		mMaxCountInDrawType = Math.min(maxCount, mTipsItems.length);
	}
	
	/**
	 * Note the argument order: normal first, then highlighted. Dots already drawn keep their old
	 * image until the next setCurrentTip.
	 */
	public void setTipsBgRes(int tipsDrawableN, int tipsDrawableH){
		mTipsDrawableH = tipsDrawableH;
		mTipsDrawableN = tipsDrawableN;
	}
	
	public void setTextColor(int color){
		if(mTextLayout != null){
			mTextLayout.setTextColor(color);
		}
	}
	
	/**
	 * Unlike the constructor, this uses TextView's default unit, scaled pixels.
	 */
	public void setTextSize(int size){
		if(mTextLayout!=null){
			mTextLayout.setTextSize(size);
		}
	}
	
	/**
	 * count is the total number of pages and index is 1-based. Example: with the maximum at 8,
	 * count 3 and index 2 show dots 1 to 3 with dot 2 highlighted and hide dots 4 to 8, while
	 * count 10 shows "2/10".
	 */
	public void setCurrentTip(int count, int index, boolean bPortrait){
		if(count > mMaxCountInDrawType){
			if(bPortrait){
				// Alpha 0 hides the background in portrait; 255 shows it fully otherwise.
				this.getBackground().setAlpha(0);
			}else{
				this.getBackground().setAlpha(255);
			}
			
			mTipsLayout.setVisibility(View.GONE);
			mTextLayout.setVisibility(View.VISIBLE);
			
			mTextLayout.setText(new StringBuilder().append(index).append("/").append(count));
		}else{
			if(bPortrait){
				this.getBackground().setAlpha(0);
			}else{
				this.getBackground().setAlpha(255);
			}
			
			// A single page shows neither dots nor text, and the background is hidden whatever the
			// orientation.
			if(count == 1){
				mTipsLayout.setVisibility(View.GONE);
				mTextLayout.setVisibility(View.GONE);
				this.getBackground().setAlpha(0);
				return;
			}
			// The loop runs to the maximum rather than to count, so dots left from a larger
			// earlier count are reset and hidden. An index outside 1..max highlights no dot.
			for(int i=1; i <= mMaxCountInDrawType; ++i){
				if(i == index){
					mTipsItems[i - 1].setImageResource(mTipsDrawableH);
				}else{
					mTipsItems[i - 1].setImageResource(mTipsDrawableN);
				}
				
				if(i <= count){
					mTipsItems[i - 1].setVisibility(View.VISIBLE);
				}else{
					mTipsItems[i - 1].setVisibility(View.GONE);
				}
			}
			mTipsLayout.setVisibility(View.VISIBLE);
			mTextLayout.setVisibility(View.GONE);
		}
		return;
	}
	
	/**
	 * -1 only makes the current background transparent, so a background must already exist.
	 */
	public void setBackGroud(int resId){
		if(resId == -1){
			this.getBackground().setAlpha(0);
		}else{
			this.setBackgroundResource(resId);
		}
	}
}
