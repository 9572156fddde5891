package com.brilania.android.store;

import android.content.Intent;
import android.util.Log;

import com.brilania.android.GameActivity;

/**
 * In-app store of the activity. This build has no store backend, so nothing is restorable and a
 * purchase reports failure to the engine.
 */
public class Store
{
	private static final int MSDK_ENDED = 2;
	private static final int MSDK_TS_FAILED = 0x2;

	public static Store createStore(GameActivity activity)
	{
		return new Store();
	}

	public static String getDLCName(int num)
	{
		return "";
	}

	public void onCreateBilling()
	{
		Log.i("Store", "onCreateBilling");
	}

	public void onStartBilling()
	{
		Log.i("Store", "onStartBilling");
	}

	public void onStopBilling()
	{
		Log.i("Store", "onStopBilling");
	}

	public void onDestroyBilling()
	{
		Log.i("Store", "onDestroyBilling");
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public boolean isBillingTransactionsRestorable()
	{
		return false;
	}

	public void restoreTransactions()
	{
		Log.i("Store", "restoreTransactions: nothing to restore");
	}

	public void storeBuyProduct(String product)
	{
		Log.i("Store", "storeBuyProduct: " + product);
		GameActivity.onPaymentResult(MSDK_ENDED, MSDK_TS_FAILED, product);
	}
}
