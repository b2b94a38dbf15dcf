/*
 * Shows a full-screen guide overlay made of two stacked images, whose pictures depend on whether
 * the locale's country is CN. Tapping the upper image returns result code 1 to the caller and
 * closes the screen. The back key is ignored, so that tap is the normal way out.
 */
package com.mm.arc.device.defence;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mm.arc.R;

public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,      WindowManager.LayoutParams.FLAG_FULLSCREEN);

        FrameLayout layout = new FrameLayout(this);
        FrameLayout.LayoutParams layoutp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        ImageView img1 = createImageView();
        ImageView img2 = createImageView();

        if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
            img1.setImageResource(R.drawable.arm_defence_sector_bg_cn);
            img2.setImageResource(R.drawable.arm_sector_bg);
        } else {
            img1.setImageResource(R.drawable.arm_defence_sector_bg);
            img2.setImageResource(R.drawable.arm_sector_english_bg);
        }
        img2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Result 1 is what the caller checks before recording that the guide was seen.
                setResult(1, getIntent());
                finish();
            }
        });

        // img2 is added last, so it sits on top and receives the tap.
        layout.addView(img1);
        layout.addView(img2);

        setContentView(layout);
    }

    private ImageView createImageView() {
        ImageView imageview = new ImageView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        imageview.setLayoutParams(params);
        return imageview;
    }

    /**
     * The empty body swallows the back key, so the guide cannot be dismissed without the tap.
     */
    public void onBackPressed() {

    }
}
