/*
 * Tracks connected game controllers and remotes in a shared SparseArray keyed by input device id.
 * The receiver only reacts to Bluetooth ACL connect and disconnect broadcasts by reloading the
 * counter mCheckBtdeviceConnected; checkBtdeviceConnected rebuilds the tracked set from
 * InputDevice, and getGameControllerIdx maps InputDeviceState.mLastId to its position in that set.
 */
package com.dorrono.android;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.InputDevice;

public class BluetoothReceiver extends BroadcastReceiver
{
    public final static String GCITAG = "GameControllerInput";
    public static final int mDeviceCheckPeriod = 15;
	public static final int mDeviceCheckTrials = 150;
	public static volatile  SparseArray<InputDeviceState> mInputDeviceStates = new SparseArray<InputDeviceState>();
    public static volatile int mCheckBtdeviceConnected = 0;
	
	@Override
	public void onReceive(Context ctx, Intent intent) 
	{
		String action = intent.getAction();
		if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) 
		{
			// Connect and disconnect both reload the counter with the same trial count, 150.
			mCheckBtdeviceConnected = mDeviceCheckTrials;
			
		}
		else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) 
		{	
			mCheckBtdeviceConnected = mDeviceCheckTrials;
		}
	}
	
	public static void checkBtdeviceConnected (boolean _isAmazonStreamingBox)
	{		
		int[] deviceids = InputDevice.getDeviceIds();

		// Clearing every mark first means that after the scan only devices still reported by
		// InputDevice stay marked.
		for (int i = 0; i < mInputDeviceStates.size(); i++) 
		{
			mInputDeviceStates.valueAt(i).mIsChecked = false;
		}
		
		// add all detected devices in the list
		for (int i=0;i<deviceids.length; i++ )
		{
			InputDevice tempDevice = InputDevice.getDevice(deviceids[i]);
			if (tempDevice == null)
				continue; // disconnected since the ids were taken
		    boolean IsVirtual = tempDevice.isVirtual();
		    boolean bConsiderDev = false;
		    // Non-virtual remote sources count unless named athome_remote, case ignored; game pads
		    // count whatever their virtual flag.
		    if (InputDeviceState.isRemote(tempDevice.getSources()) == true) 
	    	{
		    	if (IsVirtual == false)
		    	{		    		
		    		if (tempDevice.getName().equalsIgnoreCase("athome_remote") == false) 
		    		{
		    			bConsiderDev = true;
		    		}
		    	}
	    	}
		    
		    if (   InputDeviceState.isGamePadController(tempDevice.getSources()) == true
		        || bConsiderDev  )
		    {
		    	InputDeviceState state = mInputDeviceStates.get(deviceids[i]);
		    	// Existing entries are reused, so mIsRemote keeps the value set when the device
		    	// was first seen.
		    	if (state == null) 
			    {
			            state = new InputDeviceState( tempDevice );
			    		state.mIsRemote = bConsiderDev;
			            mInputDeviceStates.put( deviceids[i], state );
			    }
		    	state.mIsChecked = true;
			    
		    }
		}

		// remove disconnected ones
		boolean IsDone = false;
		// Each pass removes at most one unmarked entry, since removeAt shifts later indexes, then
		// rescans; with two stale entries this takes two passes.
		while (IsDone == false)		// loop over all entries until nothing was removed
		{
			for (int i = 0; i < mInputDeviceStates.size(); i++) 
			{	
				if (mInputDeviceStates.valueAt(i).mIsChecked == false)
				{
					mInputDeviceStates.removeAt(i);
					break;
				}
			}	
			
			IsDone = true;
			for (int i = 0; i < mInputDeviceStates.size(); i++) 
			{
				if (mInputDeviceStates.valueAt(i).mIsChecked == false)
				{
					IsDone = false;
					break;
				}
			}
		}
		
		return ;		
	}
	
	/**
	 * SparseArray keeps keys sorted, so with ids 5, 9 and 12 and mLastId 9 the result is 1; if
	 * mLastId is not a marked entry, _pad_idx is returned unchanged.
	 */
	public static int getGameControllerIdx (boolean _isAmazonStreamingBox, int _pad_idx)
	{
		int pad_idx = _pad_idx;
		for (int ii = 0; ii < mInputDeviceStates.size(); ii++) 
		{
			int device_id = mInputDeviceStates.keyAt(ii);			
			
			InputDeviceState state = mInputDeviceStates.get(device_id);
			if (state == null) 
			{
				continue;
			}
			if (state.mIsChecked == false) 
			{
				continue;
			}
	
			if (device_id == InputDeviceState.mLastId)
			{
				pad_idx = ii;
				break;
			}			
		}		
		
		return pad_idx;
	}
	
}
