/*
 * Runs as a Wearable data-layer listener that keeps its own GoogleApiClient connected from
 * onCreate to onDestroy. Changed data items on the /count path are answered with a message to the
 * node named in the item URI's host, sent on /data-item-received with the full URI as payload. A
 * /start-activity message has its payload decoded to text, which goes both to MainActivity,
 * launched with an origin extra of 1, and to in-process receivers as an ACTION_SEND local
 * broadcast.
 */
package r485.connectiq.com.wearroutes;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.concurrent.TimeUnit;

public class MessageService extends WearableListenerService {

    public static final String COUNT_PATH = "/count";
    public static final String IMAGE_PATH = "/image";
    public static final String IMAGE_KEY = "photo";

    private static final String START_ACTIVITY_PATH = "/start-activity";
    private static final String DATA_ITEM_RECEIVED_PATH = "/data-item-received";
    private static final String TAG = "DataLayerService";

    /**
     * Package-private; built and connected in onCreate and disconnected in onDestroy.
     */
    GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate() {
        super.onCreate();

        this.mGoogleApiClient = new GoogleApiClient.Builder( this ).addApi( Wearable.API ).build();
        this.mGoogleApiClient.connect();
    }

    @Override
    public void onDestroy() {
        this.mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onDataChanged( DataEventBuffer dataEvents ) {

        MessageService.LOGD( MessageService.TAG, "onDataChanged: " + dataEvents );

        // A blocking connect, waiting up to 30 seconds, runs only when the client is neither
        // connected nor connecting.
        if ( !this.mGoogleApiClient.isConnected() && !this.mGoogleApiClient.isConnecting() ) {

            // Blocks the calling thread for up to 30 seconds; on failure the whole batch of events
            // is skipped.
            final ConnectionResult connectionResult = this.mGoogleApiClient.blockingConnect( 30, TimeUnit.SECONDS );

            if ( !connectionResult.isSuccess() ) {
                Log.e( MessageService.TAG, "DataLayerListenerService failed to connect to GoogleApiClient, error code: " + connectionResult.getErrorCode() );
                return;
            }
        }

        // Loop through the events and send a message back to the node that created the data item.
        for ( DataEvent event : dataEvents ) {

            final Uri uri = event.getDataItem().getUri();
            final String path = uri.getPath();
            final String id;

            // Items on any other path are ignored.
            if ( MessageService.COUNT_PATH.equals( path ) ) {

                id = uri.getHost();
                final String message = uri.toString();

                // The reply payload is the item's full URI string, encoded with the platform
                // default charset.
                Wearable.getMessageClient( this ).sendMessage( id, MessageService.DATA_ITEM_RECEIVED_PATH, message.getBytes() );
            }
        }
    }

    @Override
    public void onMessageReceived( MessageEvent messageEvent ) {

        MessageService.LOGD( MessageService.TAG, "onMessageReceived: " + messageEvent );

        // Messages on any other path are ignored.
        if ( messageEvent.getPath().equals(MessageService.START_ACTIVITY_PATH ) ) {

            // Decoded with the platform default charset; an empty payload gives an empty string.
            String s = new String( messageEvent.getData() );

            final Intent startIntent = new Intent( this, MainActivity.class );

            // NEW_TASK is required to start an activity from a service context; CLEAR_TOP closes
            // activities above an existing MainActivity in the task instead of stacking another
            // copy on top.
            startIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            startIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startIntent.putExtra( "INTENT_EXTRA_MESSAGE_VALUE", s );
            startIntent.putExtra( "INTENT_EXTRA_ORIGIN", 1 );

            startActivity( startIntent );

            // Broadcast the received message to local receivers
            final Intent messageIntent = new Intent();
            messageIntent.setAction( Intent.ACTION_SEND );
            messageIntent.putExtra( "message", s );
            LocalBroadcastManager.getInstance( this ).sendBroadcast( messageIntent );
        }
    }

    /**
     * Logs only when the tag is loggable at DEBUG level, which by default requires a system
     * property to enable it; callers still build the message string either way.
     */
    public static void LOGD(final String tag, String message ) {
        if ( Log.isLoggable( tag, Log.DEBUG ) ) {
            Log.d( tag, message );
        }
    }

}
