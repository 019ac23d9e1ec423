/*
 * Lets the user pick a point on a Google map on the watch and returns its coordinates to the
 * caller. The start position comes from two intent doubles, and -999.9 marks "no value" for both
 * the start and the chosen point. Once the map is ready, a tap or long press clears the map, drops
 * one marker, centres the camera, records the point and reveals the Go button, whose handler puts
 * the selection in the result Intent and finishes. A swipe-to-dismiss frame also closes the
 * screen, and window insets become margins on the map container.
 */
package r485.connectiq.com.wearroutes;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.wear.widget.SwipeDismissFrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class NewDestinationActivityMap extends WearableActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener {

    public static final String SELECTED_LATITUDE_NEW_DESTINATION = "SELECTED_LATITUDE_NEW_DESTINATION";
    public static final String SELECTED_LONGITUDE_NEW_DESTINATION = "SELECTED_LONGITUDE_NEW_DESTINATION";

    private GoogleMap mMap;

    /**
     * -999.9 lies outside every valid latitude and longitude, so it stands for "not set";
     * onMapReady tests the latitude against -900.
     */
    private double m_CurrentLatitude = -999.9;
    private double m_CurrentLongitude = -999.9;
    /**
     * Used both for the initial view and for each selected point.
     */
    private float m_DefaultZoomLevel = 16;

    /**
     * Stay at -999.9 until a point is picked.
     */
    private double m_SelectedLatitude = -999.9;
    private double m_SelectedLongitude = -999.9;

    @Override // WearableActivity
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_destination_map);

        final Intent myIntent = getIntent();
        this.m_CurrentLatitude = myIntent.getDoubleExtra("NEW_DESTINATION_MAP_INITIAL_LAT", -999.9 );
        this.m_CurrentLongitude = myIntent.getDoubleExtra("NEW_DESTINATION_MAP_INITIAL_LON", -999.9 );

        final SwipeDismissFrameLayout swipeDismissRootFrameLayout = findViewById( R.id.swipe_dismiss_root_containerNewDestination );
        final FrameLayout mapFrameLayout = findViewById( R.id.map_containerNewDestination );

        // Swiping away finishes without calling setResult, so the caller receives RESULT_CANCELED
        // and no coordinates.
        swipeDismissRootFrameLayout.addCallback( new SwipeDismissFrameLayout.Callback() {
            @Override
            public void onDismissed( SwipeDismissFrameLayout layout ) {
                layout.setVisibility( View.GONE );
                NewDestinationActivityMap.this.finish();
            }
        });

        swipeDismissRootFrameLayout.setOnApplyWindowInsetsListener( new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets( View v, WindowInsets insets ) {
                // The frame handles the insets first, then the returned system window insets are
                // copied into margins on the map container so the map keeps clear of screen areas
                // the system reserves.
                final WindowInsets inset = swipeDismissRootFrameLayout.onApplyWindowInsets(insets);
                final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mapFrameLayout.getLayoutParams();
                params.setMargins( inset.getSystemWindowInsetLeft(), inset.getSystemWindowInsetTop(), inset.getSystemWindowInsetRight(), inset.getSystemWindowInsetBottom() );
                mapFrameLayout.setLayoutParams( params );
                return inset;
            }
        });

        // Obtain the MapFragment.
        final MapFragment _MapFragment = (MapFragment) getFragmentManager().findFragmentById( R.id.mapNewDestination );

        // Retrieve the GoogleMap asynchronously.
        _MapFragment.getMapAsync( this );

    }

    @Override // OnMapReadyCallback
    public void onMapReady( GoogleMap googleMap ) {

        this.mMap = googleMap;

        // Only the latitude is tested; without a start position the camera stays at the map's
        // default view.
        if (this.m_CurrentLatitude > -900) {
            final LatLng latLng = new LatLng( this.m_CurrentLatitude, this.m_CurrentLongitude );
            this.mMap.moveCamera( CameraUpdateFactory.newLatLngZoom( latLng, this.m_DefaultZoomLevel ) );
        }

        this.mMap.getUiSettings().setZoomControlsEnabled( true );
        this.mMap.getUiSettings().setMapToolbarEnabled( false );

        // Tap and long press share one selection handler, so both behave the same.
        this.mMap.setOnMapClickListener( this );
        this.mMap.setOnMapLongClickListener( this );

    }

    @Override // OnMapClickListener
    public void onMapClick( LatLng latLng ) {

        this.m_ClearMapAndAddMarkerOnSelectedPoint( latLng );

    }

    @Override // OnMapLongClickListener
    public void onMapLongClick( LatLng latLng ) {
        this.m_ClearMapAndAddMarkerOnSelectedPoint( latLng );
    }

    private void m_ClearMapAndAddMarkerOnSelectedPoint( LatLng latLng ) {

        // Clearing removes the previous marker, so at most one selected point is shown.
        this.mMap.clear();

        this.mMap.addMarker( new MarkerOptions().position( latLng ) );
        this.mMap.moveCamera( CameraUpdateFactory.newLatLngZoom( latLng, this.m_DefaultZoomLevel ) );

        this.m_SelectedLatitude = latLng.latitude;
        this.m_SelectedLongitude = latLng.longitude;

        // The Go button is made visible only here, once a point has been recorded.
        Button btnNewDestinationMapGo = this.findViewById( R.id.btnNewDestinationMapGo );
        btnNewDestinationMapGo.setVisibility( View.VISIBLE );

    }

    /**
     * Returns RESULT_OK with the latitude and longitude under the two public key constants; if no
     * point was chosen both values are -999.9.
     */
    public void btnNewDestinationMapGo_onClick( View v ) {

        Intent r = new Intent();
        this.setResult( RESULT_OK, r );

        r.putExtra( NewDestinationActivityMap.SELECTED_LATITUDE_NEW_DESTINATION, this.m_SelectedLatitude );
        r.putExtra( NewDestinationActivityMap.SELECTED_LONGITUDE_NEW_DESTINATION, this.m_SelectedLongitude );

        overridePendingTransition(0, 0); //0 for no animation
        finish();

    }

}
