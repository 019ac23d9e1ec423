/*
 * Shows and edits two settings held in static fields of MainActivity: the unit system, where 1 is
 * metric and 2 is imperial, and whether to vibrate. Each switch click first updates the static
 * field and then saves it to the default SharedPreferences under OPTIONS_UNIT_SYSTEM or
 * OPTIONS_VIBRATE, so the in-memory value and the stored one match. Turning vibration on plays a
 * short test pattern. OK only closes the screen, because every change is saved when it is made.
 */
package r485.connectiq.com.wearroutes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.wearable.activity.WearableActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

public class OptionsActivity extends WearableActivity {

    private Button btnWearOptionsOK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);

        this.btnWearOptionsOK = this.findViewById(R.id.btnWearOptionsOK);

        this.btnWearOptionsOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { OptionsActivity.this.btnWearOptionsOK_onClick(); }
        });

        // Unit system 2 is imperial, 1 is metric
        final Switch swcUnits = this.findViewById( R.id.swcMetricOrImperial );
        // Any value other than 2 is shown as metric.
        swcUnits.setChecked( MainActivity.m_UnitSystem == 2 );
        swcUnits.setText( MainActivity.m_UnitSystem == 2 ? "Units: imperial" : "Units: metric" );
        swcUnits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionsActivity.this.swcMetricOrImperial_onClick();
            }
        });

        final Switch swcVibrate = this.findViewById( R.id.swcVibrate );
        swcVibrate.setChecked( MainActivity.m_Vibrate );
        swcVibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionsActivity.this.swcVibrate_onClick();
            }
        });

    }

    private void btnWearOptionsOK_onClick() {
        this.finish();
    }

    private void swcMetricOrImperial_onClick() {

        final Switch swcUnits = this.findViewById( R.id.swcMetricOrImperial );

        // The switch has already toggled when the click fires, so checked means the user has just
        // chosen imperial.
        if ( swcUnits.isChecked()) {
            swcUnits.setText("Units: imperial ");
            MainActivity.m_UnitSystem = 2;
        } else {
            swcUnits.setText("Units: metric ");
            MainActivity.m_UnitSystem = 1;
        }

        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences( this );
        final SharedPreferences.Editor editor = myPrefs.edit();

        editor.putInt( "OPTIONS_UNIT_SYSTEM", MainActivity.m_UnitSystem );
        // apply() writes in the background; the static field is already updated, so the in-memory
        // value is current before the write finishes.
        editor.apply();

    }

    private void swcVibrate_onClick() {

        final Switch swcVibrate = this.findViewById( R.id.swcVibrate );
        MainActivity.m_Vibrate = swcVibrate.isChecked();

        final SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences( this );
        final SharedPreferences.Editor editor = myPrefs.edit();

        editor.putBoolean( "OPTIONS_VIBRATE", MainActivity.m_Vibrate );
        editor.apply();

        // Plays only when the switch was just turned on, as immediate feedback.
        this.m_Vibrate();

    }

    private void m_Vibrate() {

        if (MainActivity.m_Vibrate) {
            // Get instance of Vibrator from current Context
            final Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern alternates off and on durations in milliseconds: no delay, a 500 ms
            // buzz, a 50 ms pause, then a 300 ms buzz; -1 plays it once without repeating.
            v.vibrate(new long[]{0, 500, 50, 300}, -1);
        }

    }

}
