/*
 * Unlike AppCompatActivity, no Theme.AppCompat theme is required.
 */
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for androidx AppCompatActivity (not on Maven Central): an Activity with the one
 * AppCompat call the app makes, supportRequestWindowFeature, done by the platform's
 * requestWindowFeature.
 */
public class AppCompatActivity extends Activity {

    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }
}
