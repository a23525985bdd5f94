/*
 * Shows a splash image that fades in over 1.2 seconds and, three seconds after each resume, sends
 * message 0 to a SplashHandler built with this activity. A tap on the layout or the image sends
 * the message at once. Pausing or destroying the screen withdraws a pending message, so it is not
 * delivered while the screen is away.
 */
package com.misavio.android.ebaydeals.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.misavio.android.ebaydeals.EbayDealsWrapperActivity;
import com.misavio.android.ebaydeals.R;

public class SplashActivity extends EbayDealsWrapperActivity {

    private FrameLayout splashLayout = null;
    private ImageView splashImage = null;
    private Handler handler = new SplashHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set view
        setContentView(R.layout.activity_splash);
        setBackButtonVisible(false);
        setFooterVisible(false);

        // Splash layout
        splashLayout = (FrameLayout) findViewById(R.id.splash_layout);
        splashLayout.setOnClickListener(this);

        // Splash image
        splashImage = (ImageView) findViewById(R.id.splash);
        splashImage.setOnClickListener(this);

        // Fade in animation
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
        fadeIn.setDuration(1200);
        splashImage.startAnimation(fadeIn);
    }


    // Screen behaviour -------------------------------------------

    @Override
    public void onResume() {
        super.onResume();

        // Handle timer
        handler.sendEmptyMessageDelayed(0, 3000);
    }
    
    @Override
    public void onStop() {
    	super.onStop();

    }
    
    @Override
    public void onPause() {
    	handler.removeMessages(0);
    	super.onPause();
    }

    @Override
    public void onDestroy() {
        handler.removeMessages(0);
        super.onDestroy();
    }
    
    // Button handling -------------------------------------------

    @Override
    public void onClick(View v) {
        // Removing the pending timer message first means a tap leads to a single delivery, not
        // two.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }
}
