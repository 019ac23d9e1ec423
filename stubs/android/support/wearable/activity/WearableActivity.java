// Stand-in for com.google.android.support:wearable's WearableActivity, which no registry here
// serves: a plain Activity, so that the watch screens run. It has none of the ambient-mode API.
package android.support.wearable.activity;

import android.app.Activity;

public class WearableActivity extends Activity {
}
