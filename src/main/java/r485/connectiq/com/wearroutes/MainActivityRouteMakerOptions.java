/*
 * Options screen that builds its form in code and lets the user pick a route calculation mode, a
 * map layer and a route provider. onCreate reads the stored values from default shared preferences
 * and from MainActivity's static mode field, builds the views, and posted runnables apply those
 * starting values to the spinners. The OK button, or "save" in the back-key dialog, calls
 * m_SaveOptionsAndFinish, which stores layer and provider as preferences, writes the mode back to
 * MainActivity's static field and returns RESULT_OK. Back with nothing changed finishes without
 * saving. Spinner positions serve directly as stored codes, so reordering a label array changes
 * what the saved numbers mean.
 */
package r485.connectiq.com.wearroutes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

public class MainActivityRouteMakerOptions extends AppCompatActivity {

    ScrollView scrollView;

    /**
     * Spinner position 0..2 is saved as MainActivity.ROUTE_CALCULATION_MODE, so the order of these
     * labels defines the mode codes.
     */
    private static final String[] route_calculation_modes = {
        "Automatic","Automatic, and skip pop-up window","Add only the selected point"
    };
    private static final String[] route_calculation_providers = {
        "openrouteservice","Google Maps"
    };
    /**
     * Maps a provider spinner position to the stored preference value; here the mapping is
     * identity, e.g. "Google Maps" at index 1 is stored as 1.
     */
    private static final int[] route_calculation_providers_int = {
        0,1
    };
    /**
     * Spinner position is stored as SHARED_PREF_MAPS_ACTIVITY_MAP_TYPE_CODE, e.g. "Satellite" is
     * saved as 2.
     */
    private static final String[] map_layers = {
            "Road map","Hybrid","Satellite","Terrain"
    };
    Spinner m_RouteCalculationModeSpinner;
    Spinner m_MapLayerSpinner;
    Spinner m_CalculationProviderSpinner;
    LinearLayout linearLayout ;
    Button m_btnOK;
    /**
     * Starting values serve twice: posted runnables select them in the spinners, and the back key
     * compares against them to detect unsaved changes.
     */
    private int m_InitialValue_MapLayer         = 0 ;
    private int m_InitialValue_RouteCalculation = 0 ;
    private int m_InitialValue_CalculationProvider = 0 ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This XML layout is replaced by the code-built view when m_CreateLayout calls
        // setContentView(Main).
        setContentView(R.layout.activity_main_route_maker_options);
        SharedPreferences SP ;
        SP = PreferenceManager.getDefaultSharedPreferences(MainActivityRouteMakerOptions.this);
        int x ;
        // The layout is built before the starting values are read below; this still works because
        // the selections are applied by posted runnables that run after onCreate returns, when
        // these fields are already set.
        m_CreateLayout();
        m_InitialValue_MapLayer        = SP.getInt("SHARED_PREF_MAPS_ACTIVITY_MAP_TYPE_CODE",
                0) ;
        m_InitialValue_RouteCalculation = MainActivity.ROUTE_CALCULATION_MODE ;
        x = SP.getInt("SHARED_PREF_ROUTE_CALCULATION_PROVIDER",
                0) ;
        // Only stored values 0 and 1 are taken; any other value leaves the provider at its default
        // of 0.
        if ( x == 0 ) {
            m_InitialValue_CalculationProvider = 0 ;
        } else if ( x == 1 ) {
            m_InitialValue_CalculationProvider = 1 ;
        }
    }

    private void m_CreateLayout() {
        LinearLayout Main ;
        Main = new LinearLayout(this);
        Main.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView = new ScrollView(this) ;
        scrollView.setBackgroundColor(Color.rgb(0,0,120));
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        m_btnOK = new Button(this);
        m_btnOK.setText("OK");
        m_btnOK.setBackgroundColor(Color.GREEN);
        m_btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_SaveOptionsAndFinish();
            }
        });

        LinearLayout.LayoutParams btnOKLayout;
        btnOKLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT ,
                ViewGroup.LayoutParams.WRAP_CONTENT    ) ;
        linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // A single vertical column holds the OK button on top, then a label and a spinner for each
        // option.
        linearLayout.setGravity(Gravity.RIGHT);
        linearLayout.setBackground(
                ResourcesCompat.getDrawable(
                        getResources(),
                        R.drawable.gradient,
                        null
                )
        );
        linearLayout.addView(m_btnOK,btnOKLayout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT ,
                ViewGroup.LayoutParams.MATCH_PARENT );
        // Labels get a 10 margin and spinners 40, set on the shared params object before each
        // addView.
        params.leftMargin = 10 ;
        TextView txt = m_TextView("\n\nRoute calculation mode:") ;
        txt.setMaxLines(3);
        linearLayout.addView(txt,params);
        params.leftMargin = 40 ;
        // The adapter overrides getView so that the closed spinner shows white text on the dark
        // background; dropdown rows keep the dropdown layout's own styling.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, route_calculation_modes) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(Color.WHITE);
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_RouteCalculationModeSpinner = new Spinner(this);
        m_RouteCalculationModeSpinner.setAdapter(adapter);
        linearLayout.addView(m_RouteCalculationModeSpinner, params);

        params.leftMargin = 10 ;
        txt = m_TextView("\n\nMap layer:") ;
        txt.setMaxLines(3);
        linearLayout.addView(txt,params);
        params.leftMargin = 40 ;
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, map_layers) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(Color.WHITE);
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_MapLayerSpinner = new Spinner(this);
        m_MapLayerSpinner.setAdapter(adapter);
        linearLayout.addView(m_MapLayerSpinner, params);

        params.leftMargin = 10 ;
        // Provider label and spinner are INVISIBLE, so they keep their space in the layout, yet
        // the spinner's selection is still saved and checked for changes.
        txt = m_TextView("\n\nPreferred route provider:") ;
        txt.setVisibility(View.INVISIBLE);
        txt.setMaxLines(3);
        linearLayout.addView(txt,params);
        params.leftMargin = 40 ;
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                route_calculation_providers) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(Color.WHITE);
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_CalculationProviderSpinner = new Spinner(this);
        m_CalculationProviderSpinner.setAdapter(adapter);
        m_CalculationProviderSpinner.setVisibility(View.INVISIBLE);
        linearLayout.addView(m_CalculationProviderSpinner, params);

        m_RouteCalculationModeSpinner.setSelection(0);
        m_MapLayerSpinner.setSelection(0);
        m_CalculationProviderSpinner.setSelection(0);

        scrollView.addView(linearLayout);
        Main.addView(scrollView );
        setContentView(Main);
        // Selection is deferred with post so that it runs after onCreate has loaded the starting
        // values; calling setSelection here directly would always pick position 0.
        m_RouteCalculationModeSpinner.post(new Runnable() {
            @Override
            public void run() {
                m_RouteCalculationModeSpinner.setSelection(m_InitialValue_RouteCalculation);
            }
        });
        m_MapLayerSpinner.post(new Runnable() {
            @Override
            public void run() {
                m_MapLayerSpinner.setSelection(m_InitialValue_MapLayer);
            }
        });
        m_CalculationProviderSpinner.post(new Runnable() {
            @Override
            public void run() {
                m_CalculationProviderSpinner.setSelection(m_InitialValue_CalculationProvider);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press while scrolled down only jumps to the top and consumes the key;
        // leaving is considered only once the view is already at the top.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            if ( scrollView.getScrollY() > 0 ) {
                scrollView.setScrollY(0);
                return true ;
            } else {
                // If any spinner differs from its starting value, the save dialog opens instead of
                // leaving. For example, with stored layer 0, picking "Hybrid" (1) and pressing
                // back shows the dialog. With no difference, default back handling finishes
                // without saving.
                if ( m_InitialValue_MapLayer != m_MapLayerSpinner.getSelectedItemPosition()
                     || m_InitialValue_RouteCalculation != m_RouteCalculationModeSpinner.getSelectedItemPosition()
                     || m_InitialValue_CalculationProvider != m_CalculationProviderSpinner.getSelectedItemPosition() ) {
                    m_ExitDialog();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    private void m_Exit()  {
        finish();
    }
    private void m_ExitDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Leaving the option editor...");
        b.setIcon(R.mipmap.ic_launcher);
        b.setMessage("Save changes?");
        // Being cancelable, dismissal by back or by an outside tap keeps the editor open, just
        // like the neutral button.
        b.setCancelable(true);

        b.setPositiveButton("Yes, save changes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                m_SaveOptionsAndFinish();
            }
        });
        b.setNegativeButton("No, discard changes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                m_Exit();
            }
        });
        b.setNeutralButton("Cancel and keep editing", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = b.create();
        alert.show();
    }

    private void m_SaveOptionsAndFinish() {
        SharedPreferences SP ;
        SP = PreferenceManager.getDefaultSharedPreferences(MainActivityRouteMakerOptions.this);
        SharedPreferences.Editor edit = SP.edit();
        edit.putInt("SHARED_PREF_MAPS_ACTIVITY_MAP_TYPE_CODE",m_MapLayerSpinner.getSelectedItemPosition()) ;
        // The provider spinner position indexes route_calculation_providers_int, so both provider
        // arrays must keep the same length and order.
        edit.putInt("SHARED_PREF_ROUTE_CALCULATION_PROVIDER",route_calculation_providers_int[m_CalculationProviderSpinner.getSelectedItemPosition()]) ;
        // A change of provider sets MainActivity's static reset flag; map layer and mode changes
        // do not set it.
        if ( m_InitialValue_CalculationProvider != m_CalculationProviderSpinner.getSelectedItemPosition() ) {
            MainActivity.m_ResetRouteAfterChangingOptions = true ;
        }
        edit.apply();
        // The mode is not written to preferences; it lives only in MainActivity's static field,
        // which is also where onCreate reads it from.
        MainActivity.ROUTE_CALCULATION_MODE = m_RouteCalculationModeSpinner.getSelectedItemPosition() ;
        setResult(RESULT_OK, new Intent());
        // Passing 0, 0 suppresses the closing animation when this activity finishes.
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds the white-text labels used above each spinner.
     */
    private TextView m_TextView(String s) {
        TextView r ;
        r = new TextView(this) ;
        r.setText(s);
        r.setTextColor(Color.WHITE);
        return r;
    }
}
