/*
 * Launch splash screen. onCreate hides the title, inflates the start layout and fades it from 30%
 * to full opacity over 2000 ms. When the fade ends, the listener opens PrivacyAndPolicy and
 * finishes this activity. While the fade runs, a one-time connectivity check shows a long toast if
 * no network is connected; the check does not block or delay the redirect.
 */
package com.velretor.www.tufangyun.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.velretor.www.tufangyun.R;

import org.zackratos.ultimatebar.UltimateBar;

public class AppStart extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The title request comes before super.onCreate and before any content is set, which a
        // window feature request needs.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.start, null);
        setContentView(view);
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(2000);
        view.startAnimation(animation);
        // The listener is attached after startAnimation, but the animation runs on later frames,
        // so onAnimationEnd still arrives after the two seconds.
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                redirectTo();
            }

            private void redirectTo() {
                SharedPreferences preferences = getSharedPreferences("UserInfo",MODE_PRIVATE);
                String Mobile = preferences.getString("mobilesp","");
                String Password = preferences.getString("passwordsp","");
                String auth_token = preferences.getString("auth_token","");
                int code = preferences.getInt("code", 20000);
                Intent intent = new Intent(AppStart.this,PrivacyAndPolicy.class);
                startActivity(intent);
                // finish() removes the splash from the back stack, so Back from the next screen
                // does not show it again.
                finish();
            }

        });

        if(!isNetworkAvailable(AppStart.this)){
            Toast.makeText(getApplicationContext(), "当前无网络,请检查!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            UltimateBar ultimateBar = new UltimateBar(this);
            ultimateBar.setHintBar();
        }
    }

    /**
     * Returns true as soon as any entry from getAllNetworkInfo is CONNECTED. A null service, a
     * null array, or entries that are all connecting or disconnected give false. For example,
     * Wi-Fi DISCONNECTED and mobile CONNECTED returns true at the second entry.
     */
    public boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            // get all network info
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
