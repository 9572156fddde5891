/*
 * Sends game analytics events to Flurry. Sending is gated by the analytics.enable property and by
 * a started flag, which startSession sets and endSession clears. logEvent also passes each
 * accepted event on to UMengTracker. Logging and endTimedEvent are skipped unless a session is
 * open, so startSession must come first.
 */
package com.brilania.android.stats.flurry;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.brilania.android.stats.GameBehaviourLogger;
import com.brilania.ro1mobile.GameProperties;

import java.util.HashMap;
import java.util.Map;

public final class FlurryWrapper extends GameBehaviourLogger
{
    private boolean started;
    private boolean enabled;
    private String id;
    private Context context;
    private boolean crosspromo_by_flurry = false;
    
    static final boolean debug = true;
    
    
    public FlurryWrapper (Context context)
    {
        this.context = context;
        enabled = new GameProperties (context).getBooleanProperty ("analytics.enable");
        id = "YOUR_FLURRY_API_KEY";
        started = false;

        nativeSetupFlurry ();
    }


    @Override
    public void startSession()
    {
        // The started check means repeated startSession calls open only one Flurry session until
        // endSession clears the flag.
        if (enabled && !started)
        {
            if (debug)
                Log.i ("FlurryWrapper", "startSession: " + id);

            FlurryAgent.onStartSession (context, id);
            
            FlurryAgent.setUseHttps(true);
            
            int ver = FlurryAgent.getAgentVersion();
            
            if (debug)
                Log.i ("FlurryWrapper", "FlurryAgentVersion: " + ver);

            started = true;
        }
    }

    
    @Override
    public void endSession()
    {
        if (enabled && started)
        {
        	if (debug)
                Log.i ("FlurryWrapper", "endSession");

            FlurryAgent.onEndSession (context);
            started = false;
        }
    }


    public void logEvent(String eventId, String[] paramKeys, String[] paramValues, boolean timed)
    {
    	// Events are dropped silently when logging is off or no session is open. They are also
    	// dropped when either array is null or the arrays differ in length, for example when there
    	// are two keys but one value.
    	if (!enabled || !started  || paramKeys == null || paramValues == null || (paramKeys.length != paramValues.length))
    		return;
    	
    	Map<String, String> p = new HashMap<String, String>();
        
        // If a key repeats, the later value overwrites the earlier one in the map.
        for (int i=0; i<paramKeys.length; ++i)
            p.put (paramKeys[i], paramValues[i]);
        
        if (debug)
            Log.i ("FlurryWrapper", "log event: " + eventId + " - " + paramKeys.length + " - " + paramValues.length + " timed = " + timed);
        	// This check runs whether or not debug is set. LEVEL_START goes only to UMeng, which
        	// records it as a level start.
        	if (!eventId.equals("LEVEL_START"))	
        		FlurryAgent.logEvent (eventId, p, timed);
        	 
        	// for UMeng
        	HashMap<String, String> copy = new HashMap<String, String>(p);
        	// UMeng receives its own copy of the parameter map.
        	UMengTracker.onEvent( eventId, copy );        	
    }

    public void endTimedEvent(String eventId)
    {
        // This call has the same enabled and started guard as logging, so it is ignored outside an
        // open session.
        if (enabled && started)
        {
	        if (debug)
	            Log.i ("FlurryWrapper", "end timed event: " + eventId);
	        
	        FlurryAgent.endTimedEvent (eventId);
        }
    }
}
