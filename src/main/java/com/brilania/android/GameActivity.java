/*
 * Hosts a native game engine inside an Android activity. It forwards lifecycle events, screen
 * size, storage paths and device flags to native methods, and drives the engine's frame loop from
 * the renderer callbacks. onCreate sets directories and feature flags, builds the GL view inside a
 * FrameLayout, and wires billing, logging, social, push and controller helpers. The engine itself
 * is created only on the first drawn frame, after onSurfaceChanged has marked the surface usable.
 * Touch events are copied on the UI thread and replayed on the renderer thread through a small
 * finger-slot table, while key and gamepad input is mapped to small integer codes or polled from
 * the shared Bluetooth device table. Lifecycle handlers and onDrawFrame lock the activity, and
 * onPause waits for the frame loop's notify so a native pause gets a frame before the surface is
 * paused.
 */
package com.brilania.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.amazon.device.gamecontroller.GameController;
import com.bda.controller.Controller;
import com.bda.controller.StateEvent;
import com.evsavex.android.DeviceInfo;
import com.brilania.android.gl.GLSurfaceViewWrapper;
import com.brilania.android.gl.Renderer;
import com.brilania.android.pushnotification.pushwoosh.PushWooshMgr;
import com.brilania.android.social.SocialInterface;
import com.brilania.android.social.SocialManager;
import com.brilania.android.stats.GameBehaviourLogger;
import com.brilania.android.stats.flurry.UMengTracker;
import com.brilania.android.store.Store;
import com.dorrono.android.AsyncTaskInterface;
import com.dorrono.android.BluetoothReceiver;
import com.dorrono.android.FacebookImageLoader;
import com.dorrono.android.InputDeviceState;
import com.dorrono.android.MogaControllerListener;
import com.dorrono.android.MogaPlayer;
import com.calranor.rayman.fiestarun.cn.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.fmod.FMODAudioDevice;

/**
 * Implements Renderer so the GL view wrapper calls onSurfaceChanged and onDrawFrame on this
 * activity, AsyncTaskInterface so the image loader reports downloads through onTaskCompleted, and
 * SocialInterface by delegating to SocialManager. Subclasses supply loadProperties, which fills
 * the configuration fields onCreate reads.
 */
public abstract class GameActivity extends Activity implements Renderer, View.OnTouchListener, AsyncTaskInterface, SocialInterface
{
	static {System.loadLibrary("fmodex");}

	//native Methods
	public native void nativeCreate(Activity activity);
	public native void nativeDestroy();
	public native void nativeStart();
	public native void nativeStop();
	public native void nativeResume();
	public native void nativePause();
	public native void nativeSetAssetManager(AssetManager assetManager);
	public native void nativeSetWidth(int width);
	public native void nativeSetHeight(int height);
	public native void nativeSetLanguage(String language);
	public native void nativeSetRootDirectory(String dir);
	public native void nativeSetPersistenceRootDirectory(String dir);
	public native void nativeSetWriteTempRootDirectory(String dir);
	public native void nativeSetBrowseDirectory(String dir);
	public native void nativeOnWindowFocusChanged(boolean hasFocus);
	public native void nativeEnableMoreRaymanButton(boolean enable);
	public native void nativeEnableOfflineGallery(boolean enable);
	public native void nativeEnableGalleryAsWallpaper(boolean enable);
	public native void nativeEnableProxy(boolean enable, String proxyUrl);
	public native void nativeEnableSkins(boolean enable);
	public native void nativeEnableSkinsInAppPurchase(boolean enable);
	public native void nativeEnableSocialNetwork(boolean _enabled);
	public native void nativeSocialOnSignInSuccess();
	public native void nativeSocialOnSignInFail();
	public native void nativeSocialSetScore(String _leaderboard_id, int _platform, String _player_name, String _player_id, int _score, int _index);
	/**
	 * onCreate calls this before it reads keepScreenOn, the prop* fields, the skin flags or the
	 * push settings, so values assigned here are the ones passed to the engine.
	 */
	protected abstract void loadProperties();
	public native void nativeSetSocialType(int _social_type);
	public native void nativeSetPlayerName(String _name);
	public native void nativeKeyDown(int keyCode);				// Handle key down
	public native void nativeKeyUp(int keyCode);				// Handle key up
	public native void nativeTouchScrStart(int x,int y, int f, long time);
	public native void nativeTouchScrMove (int oldx,int oldy,int curx,int cury,int f, long time);
	public native void nativeTouchScrEnd(int x,int y, int f);
	public native void nativeSetMouseXY(int x,int y);
	public native void nativeSetMousePressed(boolean bPressed);
	public native void nativeUpdateSize();
	public native boolean  nativePressBack();
	public native void nativePressMenu();
	
	public native void nativePressKey(int gameController_key);
	public native void nativeReleaseKey(int gameController_key);
	public native boolean nativeRun();
	public native void nativeMusicStopStart(boolean stop);
	public native boolean nativeNotifyPushNotification(String msg);
	public native void nativeOnFBBitmapLoaded(String playerId);
	public native boolean nativeIsBackEnabled();
	public native void nativeSetGoogleStreamingBoxMode(boolean is);
	public native void nativeSetAmazonStreamingBoxMode(boolean is);
	public native void nativeReloadTextures();
	public static native void onPaymentResult(int result, int amount, String msg);
	public native void nativeFisbookActionDone(int _request_id, boolean _status);
	public native void nativeSetKindleFireMode(boolean ison);
	public native void nativeSetNOOKMode(boolean ison);
	public native void nativeSetPadAxisValues(int controller, float x, float y);
	public native void nativeOnActivityResult(int requestCode, int resultCode, Intent data);
	
	/**
	 * Compared case-insensitively against Build.MODEL in onCreate; each pair of constants sets one
	 * native device mode.
	 */
	public static final String KINDLE_FIRE_MODEL_1 = "Kindle Fire";
	public static final String KINDLE_FIRE_MODEL_2 = "KFOT";
	public static final String NOOK_MODEL_1 = "BNTV250";
	public static final String NOOK_MODEL_2 = "BNTV250A";
	public static final String PREF_CLEAR_DATA_KEY = "CLEAR_DATA";
	public static final String PREF_FILE_NAME = "RJR";
	/**
	 * Upper bound, in milliseconds, that onPause blocks on wait() for onDrawFrame's notify after
	 * requesting the native pause.
	 */
	public static final int WAIT_TIMEOUT = 2500;
	/**
	 * Target frame period in milliseconds, about 60 frames per second (1000 / 60 = 16.67).
	 */
	static final float FRAME_TIME = 16.67f;
	/**
	 * Floor for the accumulated sleep debt, five frames long (5 × 16.67 = 83.35 ms). After a long
	 * stall, the loop skips sleeping only until about five frames' worth of time has been
	 * recovered, rather than trying to catch up on the whole stall.
	 */
	static final float SLEEP_LIMIT = -83.35f;
	
	/**
	 * Frame-pacing state, read and written only by onDrawFrame: startTime is taken after each
	 * sleep, and sleepTime carries the fractional or negative remainder between frames.
	 */
	static long startTime;
	static long endTime;
	static float sleepTime;
	private static String playerName;
	private static boolean resourcesInAsset = false;
	public static String pushMessage = null;
	/**
	 * Static, so it survives activity recreation. It is set after nativeCreate in onDrawFrame and
	 * cleared only when a finishing activity is destroyed, and the touch handlers ignore input
	 * while it is false.
	 */
	private static boolean bInited = false;
	private static boolean bUpdatePlayerName = false;
	public static boolean created = false;
	/**
	 * Static, so the instance fetched in onCreate stays reachable from every activity instance;
	 * lifecycle forwarding to it happens only while support_moga_controller is true.
	 */
	public static Controller mMogaController = null;
	
	private WebView ControllerInfoWebView;
	private Dialog ControllerInfoWebViewDialog;
	private WebView webView;
	private Dialog webViewDialog;
	private AssetManager assetManager;
	private boolean bSurfaceOkay;
	private IntentFilter filter1;
	private IntentFilter filter2;
	protected GameBehaviourLogger gameBehaviourLogger;
	/**
	 * The same view returned by glViewWrapper.getView(); kept so the keyboard helpers can focus it
	 * and take its window token.
	 */
	View glView;
	private GLSurfaceViewWrapper glViewWrapper;
	/**
	 * Most recent lifecycle callback; onWindowFocusChanged reads it to decide whether to call
	 * nativeResume.
	 */
	private ActivityEvent lastEvent;
	private FMODAudioDevice mFMODAudioDevice;
	protected boolean propGalleryAsWallpaper;
	protected boolean propMoreRaymanEnabled;
	protected boolean propOfflineGalleryEnabled;
	protected boolean propPixelTrackingEnabled;
	protected String propPixelTrackingId;
	protected boolean propProxyEnabled;
	private SocialManager socialManager;
	protected Store store;
	public FrameLayout view_container;
	protected boolean skinsEnabled = true;
	protected boolean skinsInAppPurchase = true;
	protected boolean keepScreenOn = true;
	protected boolean isKindleFire = false;
	private boolean managePushMessage = true;
	public boolean canQuit = true;
	private boolean bFocus = true;
	/**
	 * Also written under the activity lock. It is true from onStart or onResume until onStop or
	 * onPause, and gates the nativeResume call made on focus changes.
	 */
	private volatile boolean bRunning = false;
	protected boolean webview_first_page = true;
	private final BluetoothReceiver m_bluetoothReceiver = new BluetoothReceiver();
	/**
	 * Decides whether the Moga listener, player and controller are created in onCreate and whether
	 * pause, resume, focus and destroy are forwarded to mMogaController; onCreate forces it to
	 * false on the touch-less streaming box.
	 */
	boolean support_moga_controller = true;
	MogaControllerListener mMogaListener = null;
	MogaPlayer mMogaPlayer = null;
	/**
	 * At most one of the two streaming-box flags is set, because the second test in onCreate runs
	 * only when the first is false.
	 */
	private boolean IsGoogleStreamingBox = false;
	private boolean IsAmazonStreamingBox = false;
	/**
	 * Updated as a side effect of isGamePadKeyPressed from the last polled device state; the
	 * dialog key listeners read it through IsRemote.
	 */
	private boolean IsAmazonRemote = false;
	protected PushWooshMgr pushNotificationMgr = null;
	public boolean enablePushWoosh = false;
	/**
	 * Gates the forwarding of activity results to the engine in onActivityResult.
	 */
	private boolean integrateFisbookUsingUbiMSDK = false;

    /**
     * onCreate reads this flag to choose the storage layout, so it must be set before the activity
     * is created.
     */
    public static void setResourcesInAsset(boolean inAsset)
    {
    	resourcesInAsset = inAsset;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {   
    	// Reset on every creation, so pending push messages are handed to the engine again by
    	// onDrawFrame.
    	managePushMessage=true;
    	GameActivity.created = true;
        Log.i("GameActivity", "onCreate: " + this);
        super.onCreate(savedInstanceState);
        
    	UMengTracker.init(this);
        
        // Must run before the screen flags, gallery copy and native feature calls below, because
        // all of them read fields that subclasses set here.
        loadProperties();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The surface is unusable until onSurfaceChanged, and onDrawFrame does nothing until then.
        // The 1-pixel size is a placeholder that onSurfaceChanged replaces with the real
        // dimensions.
        bSurfaceOkay = false;
        android_internal_screen_width = 1;
        android_internal_screen_height = 1;
        
        // Locale.getLanguage gives the lowercase ISO language code, for example "fr" under a
        // French locale.
        String language = Locale.getDefault().getLanguage();
        nativeSetLanguage(language);
        Log.i("chbani","" + language);
        
        // Both branches turn the screen on and go fullscreen; keepScreenOn only adds the flag that
        // stops the display from dimming while this window is visible.
        if (keepScreenOn)
            lp.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON; //keeps the screen on
        else
            lp.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(lp);

        // Asset mode reads game data from the APK through the asset manager. Every writable
        // directory is the app's internal files dir, with a "saves" subfolder created inside it.
        if (resourcesInAsset==true)
        {
          String browseDir = Environment.getExternalStorageDirectory() + "/Android/data/"+getPackageName()+"/files";
          // The gallery is copied to the external browse directory only when it is not used as
          // wallpaper.
          if (propGalleryAsWallpaper==false)
        	  copyAssets("gallery", browseDir);
          nativeSetBrowseDirectory(browseDir);
          
          File filesDir = getFilesDir();
          File savesDir = new File(filesDir, "saves");
      	  // mkdir returns false when the folder already exists; the result is ignored, so repeated
      	  // launches are fine.
      	  savesDir.mkdir();
          nativeSetRootDirectory(filesDir.getAbsolutePath());
          nativeSetPersistenceRootDirectory(filesDir.getAbsolutePath()); 
          nativeSetWriteTempRootDirectory(filesDir.getAbsolutePath());
          
          // The assetManager field is assigned only in this branch; ignoreCasePath lists assets
          // through it.
          assetManager = getAssets();
          nativeSetAssetManager(assetManager);
        }
        else
        {
          // External mode keeps game data, browsing and temporary files on external storage, but
          // persistence goes to internal storage.
          String rootDir = Environment.getExternalStorageDirectory() + "/Android/data/"+getPackageName()+"/files";
          nativeSetBrowseDirectory(rootDir);     
          nativeSetRootDirectory(rootDir);                    
          nativeSetWriteTempRootDirectory(rootDir);
          
          //move saves from external storage to private space
          File internalDir = getFilesDir();
          File savesDirInt = new File(internalDir, "saves");
          savesDirInt.mkdir();
          // Moves each save file to internal storage once. A file that already exists internally
          // is left as it is and wins over the external copy.
          copyDirContentIfNecessary(new File(rootDir, "saves"), savesDirInt);
          nativeSetPersistenceRootDirectory(internalDir.getAbsolutePath());
        }  
        
        String model = Build.MODEL;
        // Build.MODEL is checked for null here before either device mode is derived from it.
        if( model != null )
        {
            isKindleFire = model.equalsIgnoreCase(KINDLE_FIRE_MODEL_1) || model.equalsIgnoreCase(KINDLE_FIRE_MODEL_2);
            nativeSetKindleFireMode(isKindleFire);
            nativeSetNOOKMode(model.equalsIgnoreCase(NOOK_MODEL_1) || model.equalsIgnoreCase(NOOK_MODEL_2));
        }
        
        String Manufacturer = Build.MANUFACTURER;

        Log.d("", "Manufacturer: "+Manufacturer);
        Log.d("", "Model: "+model);
        
        // Both strings are lowercased first, so the manufacturer and model substrings match
        // regardless of case.
        IsAmazonStreamingBox = Manufacturer.toLowerCase().contains("amazon")  && model.toLowerCase().contains("aft");
        nativeSetAmazonStreamingBoxMode(IsAmazonStreamingBox);

        if (!IsAmazonStreamingBox){
            // A device without the touchscreen system feature counts as the other kind of
            // streaming box; this is only tested when the first check failed.
            IsGoogleStreamingBox = !getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
            nativeSetGoogleStreamingBoxMode(IsGoogleStreamingBox);
        }
        
        // If it is a streaming box, make sure support_moga_controller is false
        if (IsGoogleStreamingBox )
        	support_moga_controller=false;
        
        // The listener and player objects exist only in this case; later code that touches
        // mMogaPlayer either checks support_moga_controller or checks for null.
        if ((!IsGoogleStreamingBox) && (support_moga_controller==true))
        {
			mMogaListener = new MogaControllerListener();
			mMogaPlayer = new MogaPlayer(0.f, 1.f, 0.0f);
        }
        
        // Started in onResume and stopped in onPause.
        mFMODAudioDevice = new FMODAudioDevice();
        
        view_container = new FrameLayout(this);
        setContentView(view_container);

        // Passing this as the renderer makes the wrapper call onSurfaceChanged and onDrawFrame
        // here. The touch listener routes touches through onTouch into the renderer thread's
        // queue.
        glViewWrapper = new GLSurfaceViewWrapper(this, this);
        glViewWrapper.getView().setOnTouchListener(this);
        glView = glViewWrapper.getView();
        view_container.addView(glView);
        
        // Both dialogs and their web views are built once here and reused by openURLInWebView.
        initControllerInfoView();
        initWallpaperView();
        initImagesLoader(savedInstanceState);

        // Must run before any touch reaches notifyTouch, which indexes the finger array without a
        // null check.
        initFingers();
        
        // The store exists only when using_pasta_store is true, and every store call in this class
        // is gated by the same flag.
        if (using_pasta_store == true)
        {
            // Init billing
            store = Store.createStore(this);
            store.onCreateBilling();
        }

        /* Init Game Behaviour Logger
         */
        gameBehaviourLogger = GameBehaviourLogger.createGameBehaviourLogger(this);
        
        // These values come from loadProperties; they reach the engine before nativeCreate runs on
        // the first frame.
        nativeEnableMoreRaymanButton(propMoreRaymanEnabled);
        nativeEnableOfflineGallery(propOfflineGalleryEnabled);
        nativeEnableGalleryAsWallpaper(propGalleryAsWallpaper);
        nativeEnableProxy(propProxyEnabled, propProxyURL);
        nativeEnableSkins(skinsEnabled);
        nativeEnableSkinsInAppPurchase(skinsInAppPurchase);
        
        initPushNotifications();    
        
        // init social manager included achievements and highscores
        socialManager = SocialManager.getInstance(this);
        nativeEnableSocialNetwork(socialManager.isEnabled());
        SocialManager.SocialType socialtype = socialManager.getSocialType();
        // Maps the social backend to the engine's numeric id: GPGS gives 1, GC gives 2, and any
        // other type stays 0.
        int socialTypeId = 0;
        if(socialtype.equals(SocialManager.SocialType.GPGS))   {socialTypeId = 1;} 
        	else if (socialtype.equals(SocialManager.SocialType.GC)) {socialTypeId = 2;}
        nativeSetSocialType(socialTypeId);
        
        lastEvent = ActivityEvent.Created;
        
        //Amazon game controller
        if(IsAmazonStreamingBox)
        {
        	// The platform game-controller library is initialized only on the first kind of
        	// streaming box.
        	GameController.init(this);
        }

        
        // Initial scan of connected input devices. The ACL connect and disconnect broadcasts
        // registered next let BluetoothReceiver track later changes.
        BluetoothReceiver.checkBtdeviceConnected(IsAmazonStreamingBox || IsGoogleStreamingBox);
        filter1 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(m_bluetoothReceiver, filter1);
        registerReceiver(m_bluetoothReceiver, filter2);
        
        if (support_moga_controller==true)
        {
			// Linking the player into the listener lets controller callbacks update the same
			// MogaPlayer that onResume and the gamepad queries read.
			mMogaListener.mMogaPlayer = mMogaPlayer;
			mMogaController = Controller.getInstance(this);
			mMogaController.init();
			mMogaController.setListener(mMogaListener, null);
        }
    }

    /**
     * Copies each top-level entry of the named asset folder into browseDir/gallery, overwriting
     * files of the same name. A file that fails to copy is logged, and the loop goes on with the
     * next one.
     */
    private void copyAssets(String gallery, String browseDir)
    {
    	String fullpath = browseDir + "/"+gallery;
        File f = new File(fullpath);
        f.mkdirs();
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list(gallery);
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        for(String filename : files) {
            try {
              InputStream in = assetManager.open(gallery+"/"+filename);
              OutputStream out = null;
              try {
                out = new FileOutputStream(browseDir+"/"+gallery+"/"+filename);
                copyFile(in, out);
                out.flush();
              } finally {
                in.close();
                if (out != null)
                  out.close();
              }
            } catch(IOException e) {
                Log.e("tag", "Failed to copy asset file: " + filename, e);
            }       
          }
    }

    /**
     * Moves the regular files directly inside externalDir into internalDir and ignores subfolders.
     * A file whose name already exists internally is skipped and left at the source.
     */
    private void copyDirContentIfNecessary(File externalDir, File internalDir) {
		File[] files = externalDir.listFiles();
		if (files == null)
			return; // source directory missing or unreadable
		for (File file : files)
		{
			if (!file.isDirectory())
			{
				String fileName = file.getName();
				File internalFile = new File(internalDir, fileName);
				if (!internalFile.exists())
				{
					try 
					{
						copyFile(file, internalFile);
						// The source is deleted only after a complete copy, so a successfully
						// moved file exists in just one place.
						file.delete();
					} 
					catch (IOException e) 
					{
						Log.e("GameActivity", "error when copying file " + fileName + " from SDCard to internal storage");
						e.printStackTrace();
						// Removes a partial copy so the exists() check above lets the next launch
						// try the move again; the source file is kept in that case.
						internalFile.delete();
					}
				}
			}
		}
	}


	/**
	 * Closes both streams in finally. If creating the output stream throws, the input stream is
	 * still closed.
	 */
	private void copyFile(File in, File out) throws IOException 
    {
        FileInputStream fis = new FileInputStream(in);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            copyFile(fis, fos);
        } finally {
            fis.close();
            if (fos != null)
                fos.close();
        }
    }
    
    /**
     * Copies in 1024-byte chunks until read returns -1. It neither flushes nor closes the streams;
     * callers own them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException 
    {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
          out.write(buffer, 0, read);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig); 
    	Log.v("onConfigurationChanged()", newConfig.toString());
    	// Rearms the device-polling countdown that onDrawFrame spends on the UI thread, so
    	// controllers are rescanned after a configuration change.
    	BluetoothReceiver.mCheckBtdeviceConnected=BluetoothReceiver.mDeviceCheckTrials;
    }
    
    @Override
    public void onDestroy()
    {
    	Log.i("GameActivity", "onDestroy " + this + " changes:" + getChangingConfigurations() + "isFinishing:" + isFinishing());

    	// Cached friend pictures are deleted on every destroy, including recreation;
    	// initImagesLoader recreates the folder on the next onCreate.
    	uninitImagesLoader();
    	
        //if using moga-pro controller release resources
        if (support_moga_controller==true)
        	mMogaController.exit();
        
        super.onDestroy();

        if (using_pasta_store == true)
        	store.onDestroyBilling();
        lastEvent = ActivityEvent.Destroyed;

        // Native teardown is skipped during configuration-change recreation; the comment below
        // describes the engine lifetime.
        if (isFinishing() == true)
        {
        	// Locking the activity keeps nativeDestroy from running while onDrawFrame is inside
        	// nativeRun.
        	synchronized(this)
        	{
        		// Native teardown happens only when the activity is finishing, and the next launch
        		// creates the engine again. For a configuration-change recreation the native state
        		// is kept, and bInited stays set.
        		nativeDestroy();
        		bInited = false;
        	}
        	
            System.gc();
        }
    }
    
    @Override
    public void onStart()
    {
        Log.i("GameActivity", "onStart: " + this);
        super.onStart();

    	// Each start opens a logger session that onStop closes.
    	gameBehaviourLogger.startSession();
        
        if (using_pasta_store == true)
        	store.onStartBilling();

        // bRunning and nativeStart change together under the lock, so no frame sees one without
        // the other.
        synchronized (this)
        {
        	bRunning = true;
        	nativeStart();
        }
        socialManager.onStart();
        
        lastEvent = ActivityEvent.Started;
    }

    @Override
    public void onStop()
    {
        Log.i("GameActivity", "onStop: " + this + " changes:" + getChangingConfigurations());
        super.onStop();

    	gameBehaviourLogger.endSession();
        
        if (using_pasta_store == true)
        	store.onStopBilling();

        // Mirrors onStart: the flag is cleared and the engine stopped in one locked step.
        synchronized (this)
        {
        	bRunning = false;
        	nativeStop();
        }
        socialManager.onStop();
        
        lastEvent = ActivityEvent.Stopped;
    }

    @Override
    public void onResume()
    {
        Log.i("GameActivity", "onResume: " + this);
        super.onResume();
        
        UMengTracker.onResume();
        // Rearms the device-polling countdown, as in onConfigurationChanged.
        BluetoothReceiver.mCheckBtdeviceConnected=BluetoothReceiver.mDeviceCheckTrials;
        
        if (support_moga_controller==true)
        {
		    // Reads connection state, product version and all four axes straight away, so
		    // isMogaControllerConnected and getGamePadAxisValues have current values before any
		    // listener event arrives.
		    mMogaController.onResume();
			mMogaPlayer.mConnection  = mMogaController.getState(StateEvent.STATE_CONNECTION);
			mMogaPlayer.mControllerVersion = mMogaController.getState(StateEvent.STATE_CURRENT_PRODUCT_VERSION);
			mMogaPlayer.mAxisX = mMogaController.getAxisValue(MotionEvent.AXIS_X);
			mMogaPlayer.mAxisY = mMogaController.getAxisValue(MotionEvent.AXIS_Y);
			mMogaPlayer.mAxisZ = mMogaController.getAxisValue(MotionEvent.AXIS_Z);
			mMogaPlayer.mAxisRZ = mMogaController.getAxisValue(MotionEvent.AXIS_RZ);
        }
        nativeMusicStopStart(false);
        // Only the flag is set here. The engine is resumed later, by onSurfaceChanged after the GL
        // view resumes or by onWindowFocusChanged.
        synchronized (this)
        {
        	bRunning = true;
        }

        // Resuming the GL view recreates the surface, which leads to onSurfaceChanged,
        // bSurfaceOkay = true and nativeResume.
        glViewWrapper.onResume();
        mFMODAudioDevice.start();
        socialManager.onResume();
        
        // Registers for the same connect and disconnect actions as onCreate; onPause unregisters
        // the receiver.
        if (m_bluetoothReceiver != null)
        { 
        	registerReceiver(m_bluetoothReceiver, filter1);
            registerReceiver(m_bluetoothReceiver, filter2);
        }
        lastEvent = ActivityEvent.Resumed;
   }
    
    @Override
    public void onPause()
    {
        Log.i("GameActivity", "onPause: " + this);
        if (support_moga_controller==true)
        	mMogaController.onPause();
        // The receiver is unregistered before the rest of the pause work.
        unregisterReceiver(m_bluetoothReceiver);
        super.onPause();

        UMengTracker.onPause();
        mFMODAudioDevice.stop();
        nativeMusicStopStart(false);
        synchronized (this)
        {
        	bRunning = false;
        	// wait() releases the activity lock, so onDrawFrame can enter its locked block, run
        	// one frame with the pause request and call notify(). If no frame arrives, the wait
        	// ends after WAIT_TIMEOUT ms; an interrupt also just ends it.
        	nativePause();
        	
        	// Wait for the native pause event to be flushed
    		try
    		{
    			wait(WAIT_TIMEOUT);
    		}
    		catch(InterruptedException e){}
        }
        
        // The GL view is paused only after the wait, so the pause frame has had its chance to run.
        // Clearing bSurfaceOkay makes onDrawFrame skip the engine until the next onSurfaceChanged.
        glViewWrapper.onPause();
        bSurfaceOkay = false;
        socialManager.onPause();
        lastEvent = ActivityEvent.Paused;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Log.i("GameActivity", "onWindowsFocusChanged " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        
        if (support_moga_controller==true)
        {
	        if (hasFocus)
	        	mMogaController.onResume();
	        else
	        	mMogaController.onPause();
        }
        // Only a focus gain triggers this call; a focus loss is reported to the engine through
        // nativeOnWindowFocusChanged alone.
        if (hasFocus)
        	nativeMusicStopStart(true);
        nativeOnWindowFocusChanged(hasFocus);
        bFocus = hasFocus;

        synchronized (this)
        {
	        // Right after onResume (lastEvent == Resumed) without focus, the engine stays paused
	        // until focus arrives. Once focus has changed at least once (lastEvent ==
	        // FocusChanged), even a focus loss resumes it while running. Example: resume → no
	        // focus, no call; focus true → nativeResume.
	        if (bRunning && ((bFocus == true) || (lastEvent != ActivityEvent.Resumed)))
	        {
	        	nativeResume();
	        }
        }
        lastEvent = ActivityEvent.FocusChanged;
    }

    /**
     * Check whether the app was just installed
     * 
     * @return true if the clear data flag was not found in shared preferences, false otherwise
     */
    public final boolean shouldClearData()
    {
    	SharedPreferences pref = getSharedPreferences(PREF_FILE_NAME, Activity.MODE_PRIVATE);
    	// A missing key reads as true, which is the case on the first call after install or after
    	// the app's data is cleared.
    	boolean res = pref.getBoolean(PREF_CLEAR_DATA_KEY, true);
    	if (res == true)
    	{
    		//res is true in the very first run of the app and it's uninstall state
    		//here we keep track that the app has been started once
    		SharedPreferences.Editor edit = pref.edit();
    		edit.putBoolean(PREF_CLEAR_DATA_KEY, false);
    		// commit writes synchronously, so any later call, even right away, reads false.
    		edit.commit();
		}
    	return res;
    }
    
    public void setCanQuit(boolean _canQuit)
    {
    	canQuit = _canQuit;
    }
    
    public void quitApp()
    {
    	// Does nothing while canQuit is false; otherwise it finishes the activity and also moves
    	// the task behind other tasks.
    	if (canQuit)
    	{
	        finish();
	    	moveTaskToBack(true);
    	}
    }

    /**
     * The name is only stored and flagged here; the next frame hands it to the engine through
     * bUpdatePlayerName.
     */
    public static final void setPlayerName(String name)
    {
        playerName = name;
        bUpdatePlayerName = true;
    }
    
    /**
     * Key codes for 0-9 and A-Z are each contiguous ranges, so two range checks cover all 36 keys;
     * other printable keys are not included.
     */
    private final boolean isAlphaNumericKeyCode(int keyCode)
    {
    	return ((keyCode>=KeyEvent.KEYCODE_0) && (keyCode<=KeyEvent.KEYCODE_9)) || ((keyCode>=KeyEvent.KEYCODE_A) && (keyCode<=KeyEvent.KEYCODE_Z));
    }
    
    /**
     * Returning true consumes the key; unmapped keys return false so the system handles them.
     * D-pad left and right map to engine keys 0 and 1, center or R1 to 2, and X or L1 to 3.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
   	
        boolean bConsumeKey = true;
        
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	//if there is an ALT key pressed, skip this
        	if (event.isAltPressed() || (nativeIsBackEnabled()==false))
        		return true;
        	
        	boolean val = false;

        		// nativePressBack runs under the activity lock so it does not overlap nativeRun on
        		// the renderer thread. It returns true when the engine handled back itself;
        		// otherwise, if quitting is allowed, the activity finishes.
        		synchronized (this)	{val = nativePressBack();}

        	if(!val && canQuit)
        	{
	            finish();
	        	moveTaskToBack(true);
	        }
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
      		synchronized (this){nativePressMenu();}
        }
        else if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {
        	// Search is swallowed so the system search UI does not open over the game.
        	bConsumeKey = true;
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
        {
        	nativePressKey(0);
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
        {
        	nativePressKey(1);
        }
        else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
        		|| (keyCode == KeyEvent.KEYCODE_BUTTON_R1))
        	nativePressKey(2);
        else if ((keyCode == KeyEvent.KEYCODE_BUTTON_X)
        		|| (keyCode == KeyEvent.KEYCODE_BUTTON_L1))
        	nativePressKey(3);
        else if (isAlphaNumericKeyCode(keyCode))
        	nativeKeyDown(keyCode);
        else
        	bConsumeKey = false;
        
        return bConsumeKey;
    }
    
    /**
     * Releases are reported only for D-pad left and right (engine keys 0 and 1) and for
     * alphanumeric keys; back, menu and search are consumed with no action.
     */
    public boolean onKeyUp(int keycode, KeyEvent e)
    {
        boolean bConsumeKey = true;

        if ((keycode == KeyEvent.KEYCODE_BACK) || (keycode == KeyEvent.KEYCODE_MENU) || (keycode == KeyEvent.KEYCODE_SEARCH))
        	bConsumeKey = true;
        else if (keycode == KeyEvent.KEYCODE_DPAD_LEFT)
            nativeReleaseKey(0);
        else if (keycode == KeyEvent.KEYCODE_DPAD_RIGHT)
        	nativeReleaseKey(1);
        else if (isAlphaNumericKeyCode(keycode))
        	nativeKeyUp(keycode);
        	else
        		bConsumeKey = false;
        
        return bConsumeKey;
    }
    
    // Touch controlled applications
    class QueuedEvent implements Runnable
    {
    	final MotionEvent m;
    	QueuedEvent(MotionEvent _m)
    	{
    		m = _m;
    	}
    	
		public final void run()
		{
			try
			{
				notifyTouch(m);
			}
			catch (Exception e)
			{
			}
		}
    	
    }

    /**
     * One touch slot. PID -1 marks a free slot; otherwise it holds the pointer id, and the slot
     * index is the finger number passed to the engine.
     */
    class TrackFinger
    {
    	int PID, previousX, previousY, currentX, currentY ;
    	
    	public void reset()
    	{
    		PID=-1;
    		previousX=previousY=currentX=currentY=0;
    	}
    }

    /**
     * Values recorded in lastEvent by each lifecycle callback; only the Resumed value is tested,
     * in onWindowFocusChanged.
     */
    public enum ActivityEvent
    {
    	Created,
    	Destroyed,
    	Started,
    	Stopped,
    	Resumed,
    	Paused,
    	FocusChanged
    }

    /**
     * Set by onSurfaceChanged to the larger and smaller surface dimensions, in that order.
     */
    private		int android_internal_screen_width;
    private		int android_internal_screen_height;
    private		int android_internal_screen_deltaX;
    private		int android_internal_screen_deltaY;
   		  
   
    /**
     * Allocates MAX_FINGERS slots, all free.
     */
    public void initFingers()
    {
    	finger = new TrackFinger[MAX_FINGERS];
    	for (int i=0; i<MAX_FINGERS;i++)
    	{
    		finger[i] = new TrackFinger();
    		finger[i].reset();
    	}
    }
    
    /**
     * Runs on the renderer thread. It ends slots whose pointer vanished, reports movement of
     * tracked pointers, then handles the action: up-type actions release one slot, and down or
     * move actions place untracked pointers in free slots.
     */
    public void notifyTouch(MotionEvent m)
    {
    	if (!bInited)
    		return;
    	 		
    	final int action = m.getAction();
    	final int actionCode = action & MotionEvent.ACTION_MASK;
	   
    	final int nPointers = m.getPointerCount();
    	
        // Sync. struct data with all current aviliable pointers
        for (int i=0; i<MAX_FINGERS; i++)
        if (finger[i].PID != -1)
        {
        	boolean ok = false;
        	for (int j=0; j<nPointers; j++)
        	{
        		int pid = m.getPointerId(j);
        		if (finger[i].PID == pid)
        		{
        			ok = true;
        			break;
        		}
        	}
        	if (!ok)
        	{
	      		nativeTouchScrEnd(finger[i].currentX, finger[i].currentY, i);
	      		finger[i].reset();
        	}
        }
        
    	for (int j=0; j<nPointers; j++)
    	{
    		int pid = m.getPointerId(j);
        	for (int i=0; i<MAX_FINGERS; i++)
        	{
       		 	final int curX,curY;

        		if (finger[i].PID == -1)
        			continue;

        		if (finger[i].PID == pid)
        		{		        		
        			curX = (int)m.getX(j);
        			curY = (int)m.getY(j);
    			  	
        			// A move is reported only when the integer position changed, with the previous
        			// current position becoming previousX/previousY. Example: (10,20) to (12,20)
        			// sends move 10,20 → 12,20.
        			if ((curX!=finger[i].currentX) || (curY!=finger[i].currentY))
        			{
        				finger[i].previousX = finger[i].currentX;
        				finger[i].previousY = finger[i].currentY;

        				finger[i].currentX = curX;
        				finger[i].currentY = curY;
        				
						nativeTouchScrMove(finger[i].previousX, finger[i].previousY, finger[i].currentX, finger[i].currentY, i, m.getEventTime() );

        			}
        			// A pointer id occupies at most one slot, so the search stops at the first
        			// match.
        			break;
        		}
        	}
      }
    	
 

	    switch (actionCode)
	    {
	      case MotionEvent.ACTION_CANCEL:
	      case MotionEvent.ACTION_UP:
	      case MotionEvent.ACTION_POINTER_UP:
	      case MotionEvent.ACTION_OUTSIDE:
	    	  {
	      		// The pointer index is packed into the action's high bits. Example: lifting the
	      		// second finger gives action 0x0106, so (0x0106 & 0xff00) >> 8 = 1. For a plain
	      		// ACTION_UP or CANCEL those bits are 0, which selects pointer 0.
	      		int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	      		int pid = m.getPointerId(pointerIndex);	      		
	        	for (int i=0; i<MAX_FINGERS; i++)
	        	{
	        		 int x,y;
	        		if (finger[i].PID == -1)
	        			continue;
	        		 if (finger[i].PID == pid)
	        		 {
				      	x = (int)m.getX(pointerIndex);
						y = (int)m.getY(pointerIndex);
	      			    nativeTouchScrEnd( x,y,i);
	        			finger[i].reset();
	        		 }
	        	}
	      	}
	      	break;

	      // A pointer already in a slot is skipped. A new one takes the lowest free slot and
	      // starts there, so after slot 0 is released the next new finger reuses 0. With all slots
	      // busy, extra pointers are ignored.
	      case MotionEvent.ACTION_DOWN:
	      case MotionEvent.ACTION_POINTER_DOWN:
	      case MotionEvent.ACTION_MOVE:
		    for (int j=0; j<nPointers; j++)
		    {
		    	int pid = m.getPointerId(j);
		      	boolean ok = false;
		    	for (int i=0; i<MAX_FINGERS; i++)
		    	{
		    		if ((finger[i].PID == pid))
		    		{
		    			ok = true;
		    			break;
		    		}
		    	}
		    	if (ok)
		    		continue;
		    	
		    	for (int i=0; i<MAX_FINGERS; i++)
		    	{
		    	    if ((finger[i].PID == -1))
		    		{			    			
				    	finger[i].PID = pid;
		        		
					    finger[i].currentX = (int)m.getX(j);
        				finger[i].currentY = (int)m.getY(j);	        			
        				
    					nativeTouchScrStart(finger[i].currentX, finger[i].currentY, i, m.getEventTime() );
		    			break;
		    		}
		    	}
		    }
			break;
		}
    }

    /**
     * Input is dropped, returning false, until the engine exists. Only events from the GL view are
     * queued; the return value true consumes them.
     */
    public boolean onTouch(View v, MotionEvent m)
    {
    	if (!bInited)
    		return false;

    	if (v == glViewWrapper.getView())
    	{
    		final MotionEvent me = MotionEvent.obtain(m); //always use a copy, otherwise there are (random) threading/crash issues 
    		QueuedEvent q = new QueuedEvent(me);
    		glViewWrapper.queueEvent(q);
    	}

        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    /**
     * Posted to the UI thread, so it can be called from the renderer thread.
     */
    public final void showTextFieldAndKeyboard()
    {
    	runOnUiThread(new Runnable() {
    		public final void run()
    		{
    			// The soft keyboard shows only for the focused view.
    			glView.setFocusableInTouchMode(true);
    			glView.requestFocus();
    			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(glView, InputMethodManager.SHOW_FORCED);
    		}
    	});
    }

    /**
     * The window token of the GL view identifies which window's keyboard to close.
     */
    public final void hideTextFieldAndKeyboard()
    {
    	runOnUiThread(new Runnable() {
    		public final void run()
    		{
    			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(glView.getWindowToken(), 0);
    		}
    	});
    }

    /**
     * Trackball events are consumed and discarded.
     */
    @Override
    public boolean onTrackballEvent (MotionEvent event)
    {
    	return true;
    }



    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Events from a device in the BluetoothReceiver table go to its InputDeviceState first; if
        // that state handles them, onKeyDown and onKeyUp never see the event.
        InputDeviceState state = getInputDeviceState(event);
        if (state != null) {
        	if (mMogaPlayer != null)
        	{
        		// Input from a tracked device makes the Moga controller inactive, so the gamepad
        		// queries stop preferring it.
        		mMogaPlayer.mIsTheActiveController = false;
        	}
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    if (state.onKeyDown(event))
                        return true;
                    break;
                case KeyEvent.ACTION_UP:
                    if (state.onKeyUp(event))
                        return true;
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @TargetApi(12)
    @Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) 
    {
        // Only joystick-source move events are inspected here, and every event is still passed on
        // to super.
        if (!InputDeviceState.isJoystickAxis(event.getSource())
                || event.getAction() != MotionEvent.ACTION_MOVE)
            return super.dispatchGenericMotionEvent(event);

        InputDeviceState state = getInputDeviceState(event);
        if (state != null && state.onJoystickMotion(event) && mMogaPlayer != null) {
    		mMogaPlayer.mIsTheActiveController = false;
        }

        return super.dispatchGenericMotionEvent(event);
    }
	
    /**
     * Looks the device up by id in the shared table and, for a checked device, records it as the
     * last one used.
     */
    private InputDeviceState getInputDeviceState(InputEvent event) {
        final int deviceId = event.getDeviceId();
        InputDeviceState state = BluetoothReceiver.mInputDeviceStates.get(deviceId);
        if (state != null)
        if (state.mIsChecked)
        {
        	InputDeviceState.mLastId=deviceId;
        }
        return state;
    }




    public boolean isMogaControllerConnected()
    {
    	if (!support_moga_controller || mMogaController==null)   		
    		return false;
    	// A connection state of 1 counts as connected; the state is read in onResume and kept up
    	// to date by the listener.
    	return (mMogaPlayer.mConnection == 1);
    }
    public boolean isMogaControllerActive()
    {
    	// Connected and also marked as the controller in use; other devices clear that mark in the
    	// dispatch methods.
    	if (isMogaControllerConnected())
		{
    		return (mMogaPlayer.mIsTheActiveController);
		}     	
    	return false;
    }
    
    public boolean isGamePadConnected()
    {
    	// Remote-type devices do not count as gamepads; only checked non-remote entries do, with
    	// the Moga controller as the fallback.
    	for (int i = 0; i < BluetoothReceiver.mInputDeviceStates.size(); i++)
    	{
    		InputDeviceState state = BluetoothReceiver.mInputDeviceStates.valueAt(i);
    		if (state.mIsChecked && !state.mIsRemote)
    			return true;
    	}
    	return isMogaControllerConnected();
    }
    
    /**
     * An active Moga controller answers first, but only if the button appears in its key map;
     * otherwise the logical pad is mapped to a position in the device table and that device's key
     * states are searched. An unknown pad or button yields false.
     */
    public boolean isGamePadKeyPressed(int _pad, int _button)
    {
    	// Check if Moga is being used, if so, return the key pressed
		if (isMogaControllerActive())
		{
			for (int i = 0; i < mMogaPlayer.mKeys.size() ; i++)
			{
				if (mMogaPlayer.mKeys.keyAt(i) ==_button)
				{
					return (mMogaPlayer.mKeys.valueAt(i) == KeyEvent.ACTION_DOWN);
				}
			}
		}

		int current_pad =  BluetoothReceiver.getGameControllerIdx(IsAmazonStreamingBox || IsGoogleStreamingBox, _pad);

		// getGameControllerIdx returns a position, not a device id, so it is bounds-checked and
		// turned into a key with keyAt.
		if (current_pad < BluetoothReceiver.mInputDeviceStates.size())
		{
			int device_key = BluetoothReceiver.mInputDeviceStates.keyAt(current_pad);
			InputDeviceState state = BluetoothReceiver.mInputDeviceStates.get(device_key);	
			if (state != null)
				if (state.mIsChecked )
			{
				// Records whether the polled device is a remote; IsRemote reports this to the
				// dialog key listeners.
				IsAmazonRemote = state.mIsRemote;
				for (int keys = 0 ; keys < state.getKeyCount(); keys++)
				{
					if (state.getKeyCode(keys) == _button)
					{
						return state.isKeyPressed(keys);
					}
				}
			}
		}
		return false;
    }
    
    /**
     * Always sends zeros first, then each source that qualifies overwrites them, so the last one
     * written wins: Moga axes first, then the polled device's last axis values while its D-pad is
     * pressed.
     */
    public void getGamePadAxisValues(int _pad, int _axisNum)
    {
    	//reset values to 0
    	nativeSetPadAxisValues(_pad, 0.0f, 0.0f);

    	if (isMogaControllerActive())
    	{
			// This is the product version state that onResume reads into mControllerVersion. When
			// it equals 1, the axes are always forwarded; otherwise they are forwarded only while the
			// D-pad is pressed.
			if((mMogaController.getState(StateEvent.STATE_CURRENT_PRODUCT_VERSION) == 1) ? true : mMogaPlayer.isDPadPressed())
        	{
        		nativeSetPadAxisValues(_pad, mMogaPlayer.mAxisX, mMogaPlayer.mAxisY);
        	}
    	}

		int current_pad =  BluetoothReceiver.getGameControllerIdx(IsAmazonStreamingBox || IsGoogleStreamingBox, _pad);

		if (current_pad < BluetoothReceiver.mInputDeviceStates.size())
		{
			int device_key = BluetoothReceiver.mInputDeviceStates.keyAt(current_pad);	
			InputDeviceState state = BluetoothReceiver.mInputDeviceStates.get(device_key);	
			if (state != null)
			if (state.mIsChecked )
			{
				if (state.isDpadPressed())
				{
					nativeSetPadAxisValues(_pad, state.mLastEvtAxisValues[0], state.mLastEvtAxisValues[1]);
				}
			}
		}
		return;
    }

    /**
     * Returns nativeRun's result; it returns false without touching the engine while the surface
     * is not ready.
     */
    @Override
    public boolean onDrawFrame(GL10 gl)
    {
    	boolean bRun = false;
    	if (bSurfaceOkay)
    	{
        	// nativeCreate runs lazily on the GL thread at the first frame with a valid surface.
        	// All the native setters called from onCreate therefore run before it. bInited is
        	// static, so a recreation keeps the engine; a finished activity's onDestroy clears it.
        	if (!bInited)
        	{
             	nativeCreate(this);
            	nativeStart();
            	bInited = true;
            	startTime = System.currentTimeMillis();
        		endTime = 0;
        		sleepTime = 0.0f;
        	}

        	endTime = System.currentTimeMillis();
        	// Debt carries across frames. Example: a frame taking 10 ms gives 0 + 16.67 − 10 =
        	// 6.67, so the loop sleeps 6 ms and keeps 0.67; a later 20 ms frame gives 0.67 + 16.67
        	// − 20 = −2.66, so there is no sleep and the deficit shortens the next one.
        	sleepTime = sleepTime + FRAME_TIME - (endTime - startTime);
        	if (sleepTime < GameActivity.SLEEP_LIMIT)
        		sleepTime = GameActivity.SLEEP_LIMIT;
        	if (sleepTime > 0.0f)
        	{
        		try
        		{
	        		int sleepTimeInt = (int)sleepTime;
	        		Thread.sleep(sleepTimeInt);
	        		// Keeping the fraction stops truncation from making every frame about half a
	        		// millisecond short.
	        		sleepTime = sleepTime - sleepTimeInt; // keep the fraction
	        	}
        		catch (InterruptedException e){}
        	}

        	// Taken after the sleep, so the next measurement counts only work time and not the
        	// sleep just done.
        	startTime = System.currentTimeMillis();
        	
        	//GET CONTROLLER STATUS
        	runOnUiThread( new Runnable() {
        		public final void run() 
        		{
        			synchronized (this)
        			{
                		if(BluetoothReceiver.mCheckBtdeviceConnected>0)
                		{
                			BluetoothReceiver.mCheckBtdeviceConnected--;
                			if (BluetoothReceiver.mCheckBtdeviceConnected%BluetoothReceiver.mDeviceCheckPeriod == 0)
                			{
		                		int devices_nb_before = BluetoothReceiver.mInputDeviceStates.size();
                				BluetoothReceiver.checkBtdeviceConnected(IsAmazonStreamingBox || IsGoogleStreamingBox);
		                		int devices_nb_after = BluetoothReceiver.mInputDeviceStates.size();
		                		if (devices_nb_after != devices_nb_before)
		                			BluetoothReceiver.mCheckBtdeviceConnected=0;
                			}
                		}
        			}
        		}
			} );


        	// Shares the activity lock with the lifecycle methods, which is what lets onPause's
        	// wait end after this block.
        	synchronized (this)
        	{
        		bRun = nativeRun();
        		
        		// The message is cleared only when the engine accepts it, so a refused message is
        		// offered again on the next frame.
        		if ((managePushMessage) && (pushMessage != null) && nativeNotifyPushNotification(pushMessage) == true)
        		{
        			//consume msg
        			pushMessage = null;
        		}
        		// Hands over a name stored by setPlayerName on this thread, inside the locked
        		// frame.
        		if (bUpdatePlayerName)
        		{
        			bUpdatePlayerName = false;
        			nativeSetPlayerName(playerName);
        		}
        		// Wakes onPause if it is waiting for this frame.
        		notify();
        	}
    	}
        return bRun;
    }

    public boolean IsRemote() {
        return IsAmazonRemote;
    }
    
    public void onSurfaceLost()
    {
        Log.i("Pasta", "onSurfaceLost");
    }
    
    /**
     * The surface is always reported in landscape order. Example: a 720×1280 portrait surface sets
     * width 1280 and height 720.
     */
    public void onSurfaceChanged(GL10 gl, int w, int h)
    {
        Log.i("Pasta", String.format("onSurfaceChanged(%s, %d, %d)", gl, w, h));

	    if (w > h)
	    {
	    	nativeSetWidth(w);
	        nativeSetHeight(h);
	        android_internal_screen_width =w;
	        android_internal_screen_height =h;
	    }
	    else
	    {
	       	nativeSetWidth(h);
	        nativeSetHeight(w);
	        android_internal_screen_width =h;
	        android_internal_screen_height =w;
	    }
	    
        // The engine size is updated only after nativeCreate; before that, the setters above
        // supply the size for creation. nativeResume is called on every surface change, including
        // the first.
        bSurfaceOkay = true;
        if (bInited)
        {
            nativeUpdateSize();
        }
        nativeResume();
    }
    
    public void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config)
    {
        Log.i("Pasta", String.format("onSurfaceCreated(%s, %s)", gl, config));
    }

    /**
     * Builds the untitled, cancelable dialog that shows controller help as an image in a web view.
     */
    private void initControllerInfoView()
    {
        ControllerInfoWebViewDialog = new Dialog(this);
        ControllerInfoWebViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        controllerinfo_layout = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.controllerinfo, null);
        ControllerInfoWebViewDialog.setContentView(controllerinfo_layout);
        ControllerInfoWebViewDialog.setCancelable(true);
        ControllerInfoWebViewDialog.setOnKeyListener
		(
			new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface parentDialog, int keyCode, KeyEvent event)
				{
					boolean handle = false;

					if (parentDialog == ControllerInfoWebViewDialog)
					{
						// Closes on the gamepad B button, or on play/pause when the last polled
						// device is a remote. Closing also frees the web view's memory.
						if ((keyCode == KeyEvent.KEYCODE_BUTTON_B) ||
							 ((keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) && IsRemote()))
						{
							ControllerInfoWebViewDialog.dismiss();
							ControllerInfoWebView.freeMemory();
							handle = true;
						}
					}
					return handle;
				}
			}
		);

        ControllerInfoWebView = (WebView) ControllerInfoWebViewDialog.findViewById(R.id.wb_webview);
        ControllerInfoWebView.setScrollbarFadingEnabled(true);
        ControllerInfoWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        ControllerInfoWebView.setHorizontalScrollBarEnabled(false);
        ControllerInfoWebView.setVerticalScrollBarEnabled(false);

        ControllerInfoWebView.setOnKeyListener(
        		new View.OnKeyListener() 
        		{
        			@Override
        			public boolean onKey(View view, int keyCode, KeyEvent event)
        			{
        				boolean keyHandled = false;

        				if (view == ControllerInfoWebView)
        				{
        					if (
        							(keyCode == KeyEvent.KEYCODE_DPAD_UP) ||
        							(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)||
        							(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)||
        							(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
        					)
        						keyHandled = true; // disable those d-pads if on webview.
        				}
        				return keyHandled;
        			}
        		}
        	);


    }
    
    /**
     * Builds the cancelable dialog whose web view displays wallpaper pages, with the same close
     * keys as the controller info dialog.
     */
    private void initWallpaperView()
    {
        webViewDialog = new Dialog(this);
        webViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        wallpaper_layout = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wallpaper, null);
        webViewDialog.setContentView(wallpaper_layout);
        webViewDialog.setCancelable(true);
        webViewDialog.setOnKeyListener
		(
			new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface parentDialog, int keyCode, KeyEvent event)
				{
					boolean handle = false;

					if (parentDialog == webViewDialog)
					{
						if ((keyCode == KeyEvent.KEYCODE_BUTTON_B) ||
							 ((keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) && IsRemote()))
						{
							webViewDialog.dismiss();
							webView.freeMemory();
							handle = true;
						}
					}
					return handle;
				}
			}
		);

        webView = (WebView) webViewDialog.findViewById(R.id.wb_webview);
        webView.setScrollbarFadingEnabled(true);
    }
    
    /**
     * Shows the URL as a full page in the wallpaper dialog.
     */
    void openWallpaperWebView(String URL)
    {
    	openURLInWebView(URL, false);
    }

    /**
     * Shows the URL as a centered image in the controller info dialog.
     */
    void openControllerInfoWebView(String URL)
    {
    	openURLInWebView(URL, true);
    }
    
    //open the given URL in the wallpaper web view, or show it as an image in the controller info web view;
    //the dialog is shown once the page is loaded
    public void openURLInWebView(final String URL, final boolean IsControllerInfo)
    {
        runOnUiThread(
            new Runnable()
            {
            	
                public final void run()
                {
                	String html; //This is for the controller info pages, which appear contained in the dialog
                	// Controller info wraps the URL in an img tag instead of loading it as a page.
                	if(IsControllerInfo == true)
                	{
                		html =  "<html><head><style>* {margin:0;padding:0;}</style></head><body bgcolor='#281F1A'>" +
                		"<div align='center'/><img src=\"" + URL + "\" align='middle'></div></body></html>";
                		// Using the asset base URL lets a relative image path resolve against the
                		// app's assets.
                		ControllerInfoWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html","utf-8",null);
                		// The dialog appears only from onPageFinished, so the user never sees a
                		// blank page loading.
                		ControllerInfoWebView.setWebViewClient(new WebViewClient() {
                            public void onPageFinished(WebView view, String url) 
                            {
                            	ControllerInfoWebViewDialog.show();
                            }
                          });

                	}
                	else
                	{
                		webView.loadUrl(URL);
                		webView.setWebViewClient(new WebViewClient() {
                            public void onPageFinished(WebView view, String url) 
                            {
                            	webViewDialog.show();
                            }
                          });
                	}
                    
                    nativeMusicStopStart(false);
                } // end run
            }
        ); // end post
    }
    
    //open an URL in the first browser found, or let android choose
    public void openURLInBrowser(String url)
    {
    	PackageManager pm = getPackageManager();
        // Any http address serves here only to list the activities that handle web links; the
        // first match becomes the explicit target.
        Intent browserintent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example"));        
        List<ResolveInfo> list = pm.queryIntentActivities(browserintent, 0);
        ComponentName cn=null;
        if(list.size() > 0)
        {
        	ResolveInfo browserinf = list.get(0);
        	cn=new ComponentName(browserinf.activityInfo.packageName,browserinf.activityInfo.name);
        }
        
    	Intent i = new Intent();
    	i.setAction(Intent.ACTION_VIEW);
    	i.setData(Uri.parse(url));
    	if (cn!=null) i.setComponent(cn); // if browser found, just do it, otherwise give android a chance to decide how to deal with that.
    	
   	    // A failed launch, for example with no handler, is logged and otherwise ignored.
   	    try {startActivity(i);}
   	    catch(Exception e) {e.printStackTrace();}
 	}
   
    //Social interface
    @Override
    public void postAchievement(String achievementId)
    {
        // This and the other SocialInterface methods below forward to the SocialManager instance
        // obtained in onCreate.
        socialManager.postAchievement(achievementId);
    }

	@Override
	public boolean postScore(String leaderboardId, int score)
	{
		return socialManager.postScore(leaderboardId, score);
	}
	
	@Override
	public boolean isSignedIn() 
	{
		return socialManager.isSignedIn();
		
	}
	
	@Override
	public void signIn() 
	{
		socialManager.signIn();
	}

	@Override
	public boolean loadLeaderboard(String leaderboardId, int nb_scores) 
	{
		socialManager.loadLeaderboard(leaderboardId, nb_scores);
		
		// result which will only be available with a callback. a rethink
		// is needed here
		return true;
	}

	@Override
	public void showAchievements() 
	{
		socialManager.showAchievements();
	}

	@Override
	public void showLeaderboard(String _id) 
	{
		socialManager.showLeaderboard(_id);
	}

	@Override
	public void showLeaderboards() 
	{
		socialManager.showLeaderboards();
	}
	
	@Override
	public void showDashboard() 
	{
		socialManager.showDashboard();		
	}
	
	/**
	 * Reports the sign-in outcome to the engine, success and failure each through its own native
	 * call.
	 */
	public void onSocialSignInResult(boolean _signinres)
	{
		if (_signinres)
		{
			nativeSocialOnSignInSuccess();
		}
		else
		{
			nativeSocialOnSignInFail();
		}
	}
	
	public boolean makeDir(String name)
	{
    	// The result of mkdirs is not checked, so this returns true even if the folder could not
    	// be created.
    	File file = new File(name);
    	file.mkdirs();
    	return true;
	}
	public boolean assetExists(String name) 
	{
		// An asset exists when it opens without IOException; the opened stream is closed at once.
		boolean found = false;
		
		AssetManager am = this.getResources().getAssets();
		InputStream is;
		try 
		{
			is = am.open(name);
						if (is != null)
				{
					is.close();
					found = true;
				}
		} 
		catch (IOException e) {}
		
		return found;
	}
	
	/**
	 * Resolves each path segment against the real asset names, ignoring case, from the asset root
	 * downward. Example: "DATA/Sound.ogg" with assets data/sound.OGG returns "data/sound.OGG";
	 * null is returned when any segment has no match.
	 */
	public String ignoreCasePath(String path)
	{
		String parentDir = "";
		String[] allInPath = path.split("/");
		
		for(int i=0; i<allInPath.length; ++i)
		{
			String currentName = allInPath[i];
			boolean found = false;
			try
			{
				String[] children = assetManager.list(parentDir);
				for(int j=0; j<children.length; ++j)
				{
					if (currentName.equalsIgnoreCase(children[j]))
					{
						if (i==0)
							parentDir += children[j];
						else
							parentDir += "/" + children[j];
						found = true;
						break;
					}				
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}

			if (!found)
			{
				parentDir = null;
				break;
			}
		}

		return parentDir;
	}
	
	/**
	 * Reads the whole asset in 1024-byte chunks into memory; any failure logs and returns null.
	 */
	public byte[] readAsset(String name)
	{
		byte[] data;
		try
		{
			AssetManager am = this.getResources().getAssets();
		
			final int MAX_BUF= 1024;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream is = am.open(name);
			byte buf[] = new byte[MAX_BUF];
            int count;
			while ((count = is.read(buf, 0, MAX_BUF)) != -1)
				baos.write(buf, 0, count);

			data = baos.toByteArray();
			is.close();
		}
		catch (Exception e)
		{
			Log.e("readAsset", "asset not found: "+name);
			data = null;
		}
		return data;
	}
	
	/**
	 * Streams the asset straight into the system wallpaper; both a missing asset and a refused
	 * wallpaper change are logged and swallowed.
	 */
	void setAssetFileAsWallPaper(String name)
	{
		try
		{
			AssetManager am = this.getResources().getAssets();
			InputStream is = am.open(name);
			WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
			try 
			{
				myWallpaperManager.setStream(is);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			is.close();
		}
		catch (Exception e)
		{
			Log.e("setAssetFileAsWallPaper", "asset not found: "+name+" or permission SET_AS_WAL");
			e.printStackTrace();
		}
	}
	
	@Override protected void onSaveInstanceState(Bundle outState)
	{
		// Adds nothing of its own; game state is kept by the engine, not in the Bundle.
		super.onSaveInstanceState(outState);
	}
	
	@Override
	//Called back from intent/activity result from external application
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        Log.i("GameActivity", "onActivityResult: " + this + " changes:" + getChangingConfigurations());
		// The store sees the result first, and the default handling runs only when the store does
		// not claim it. SocialManager receives every result regardless.
		if (using_pasta_store)
		{
			if (!store.onActivityResult(requestCode, resultCode, data))
				super.onActivityResult(requestCode, resultCode, data);
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
		
		
        if (integrateFisbookUsingUbiMSDK)
            nativeOnActivityResult(requestCode, resultCode, data);
        
        socialManager.onActivityResult(requestCode, resultCode, data);
	}

	public boolean isTablet()
	{
		// Delegates to DeviceInfo, passing the base context.
		return DeviceInfo.isTablet(getBaseContext());
	}
	
	public String getDLCName(int num)
	{
		// Without the store there are no DLC names, so an empty string is returned.
		return using_pasta_store ? Store.getDLCName(num) : "";
	}

	public boolean isNetworkAvailable()
	{		
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // No active network counts as unavailable.
	    return netInfo == null ? false : netInfo.isConnected();
	}
	
	/**
	 * Open a warning dialog to ask the user / notify with a message
	 */
	public void displayWarningDialog(String _str_title, String _str_msg)
	{
		final String title_str = _str_title;
		final String message_str = _str_msg;
		runOnUiThread(
		new Runnable()
		{
			public final void run()
			{
				// Built on the UI thread. The dialog cannot be dismissed with back or by an
				// outside tap, only with its OK button.
				AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
				builder.setTitle(title_str)
						.setMessage(message_str)
						.setCancelable(false)
						.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() 
						{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.cancel();
								}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
		);
	}

	public boolean isBillingTransactionsRestorable() 
	{
		// Reports false when the store is not in use.
		return using_pasta_store ? store.isBillingTransactionsRestorable() : false;
	}
	    
	public void restoreTransactions() 
	{
		// Does nothing when the store is not in use.
		if (using_pasta_store)
			store.restoreTransactions();
	}	
	
	public void storeBuyProduct(String product)
	{
		// Does nothing when the store is not in use.
		if (using_pasta_store)
			store.storeBuyProduct(product);
	}



	
  	/**
  	 * The manager exists only when enablePushWoosh is set during loadProperties; otherwise it
  	 * stays null, and onNewIntent checks for that.
  	 */
  	private void initPushNotifications()
    {
      	if (enablePushWoosh)
      	{
      		pushNotificationMgr = new PushWooshMgr(this, pushWooshAppId, pushWooshSenderId);
      		pushNotificationMgr.onCreate();
      	}
    }

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// Intents that arrive while the activity already exists go to the push manager too.
		if (pushNotificationMgr != null)
			pushNotificationMgr.onNewIntent(intent);
	}

		
	public String propCrossPromoMagnetInfoBadge;
	public String propCrossPromoMagnetInfoBadge_hd;	
    public String propCrossPromoMagnetUrgentNews;
	public String propCrossPromoMagnetUrgentNews_hd;	
    public String propCrossPromoMagnetWebNews;
    protected String propMoregamesURL;
    protected String propProxyURL;
    public String pushWooshSenderId = null;
    public String pushWooshAppId = null;
    
    /**
     * Number of touch slots; pointers beyond this many are not tracked.
     */
    private int MAX_FINGERS = 4;
  	/**
  	 * Allocated by initFingers from onCreate.
  	 */
  	private TrackFinger finger[] = null;
    private ImageButton btClose;
    private View wallpaper_layout, controllerinfo_layout, moregames_layout;
    /**
     * Static and read in onCreate, so it must be set before the activity is created; every store
     * call in this class checks it first.
     */
    public static boolean using_pasta_store = false;
    
    /**
     * Returns the package's versionName, or null when the lookup fails.
     */
    public String getVersion()
    {
    	String version = null;
    	try
    	{
    		PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            
            version = info.versionName;
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
		return version;
    }
    
    /**
     * Delegates to MultiPay.moreGames, after logging the call.
     */
    public void moreGame()
    {
    	Log.i("GameActivity", "moreGame");
    	MultiPay.moreGames();
    }
    
    public void exitGame()
    {
    	MultiPay.exitGame();
    }
    
    /**
     * nextInt(10) yields 0-9, and only 8 or 9 pass, so the result is true about 2 times in 10; it
     * is forced to false when MultiPay reports CARRIER_TELCOM.
     */
    public boolean canShowQuickBundle()
    {
    	boolean value = false;
    	Random r = new Random();
    	int v = r.nextInt(10);
    	if (v > 7)
    		value = true;
    	
    	if(MultiPay.getCarrier() == MultiPay.CARRIER_TELCOM)
    		value = false;
    	
    	return value;
    }
    
    public void pay(int payType, String sku)
    {
    	Log.i("GameActivity", "pay");
    	MultiPay.pay(payType, sku);
    }
    
    public boolean isMuted()
    {
    	// Returns the inverse of MultiPay's music setting.
    	return !MultiPay.isMusicEnabled();
    }

    /*****************************************************************************************************************
     * Facebook Friend's info: loading pictures of friends into cache and loading high scores
     ****************************************************************************************************************/
    private static final String BASE_URL = "http://graph.facebook.com/";
    /**
     * The player id is placed between BASE_URL and this suffix to form the address
     * retrievePlayerPictureAsync requests.
     */
    private static final String PICTURE     = "/picture";
    /**
     * Folder for downloaded pictures under the external files path. It is cleared and set to null
     * in onDestroy and recreated on demand in onTaskCompleted.
     */
    private File mPlayersPicturesDir = null;
    FacebookImageLoader mImageLoader = null;
    
    /**
     * Creates the picture folder and clears the loader's cache, so pictures are downloaded afresh
     * for each activity instance.
     */
    private void initImagesLoader(Bundle savedInstanceState)
    {
  		String dataPath = Environment.getExternalStorageDirectory() + "/Android/data/"+getPackageName()+"/files";
    	mPlayersPicturesDir = new File(dataPath + "/fbprofiles/");
    	mPlayersPicturesDir.mkdirs();
    	
    	mImageLoader = new FacebookImageLoader(this);
    	mImageLoader.clearCache();
    }
    
    /**
     * Deletes each file in the folder, then the folder itself, and logs whether that delete
     * succeeded.
     */
    private void uninitImagesLoader()
    {
        if (mPlayersPicturesDir != null)
        {
        	File[] picturesFiles = mPlayersPicturesDir.listFiles();
        	if (picturesFiles != null)
	        	for (File f : picturesFiles)
	        	{
	        	    Log.i("GameActivity", "uninitImagesLoader(): " + f.toString());
	        		f.delete();
	        	}
        	
        	boolean b = mPlayersPicturesDir.delete();
		    Log.i("GameActivity", "uninitImagesLoader(): " + b);
		    mPlayersPicturesDir = null;
        }
    }
    
    public void retrievePlayerPictureAsync(String _player_id) throws IOException
    {
    	// The player id doubles as the file key that comes back in onTaskCompleted.
    	mImageLoader.load(_player_id, BASE_URL + _player_id + PICTURE);
    }
    
    @Override
    public void onTaskCompleted(String _filename, final Bitmap _bitmap)
    {
        Log.i("GameActivity", "got img_" + _filename);
    	// A failed download still notifies the engine, so it is not left waiting for the picture.
    	if (_bitmap == null)
    	{
    		Log.i("GameActivity", "bitmap is null");
	        nativeOnFBBitmapLoaded(_filename);
    	}
    	else
	    {
	    	// Every picture is scaled to 64×64, without filtering, before it is saved.
	    	Bitmap preResizedBitmap = Bitmap.createScaledBitmap(_bitmap, 64, 64, false);
	
		    //Create file to store
	        	if (mPlayersPicturesDir == null)
	        	{
		    		String dataPath = Environment.getExternalStorageDirectory() + "/Android/data/"+getPackageName()+"/files";
		        	mPlayersPicturesDir = new File(dataPath + "/fbprofiles/");
		        	mPlayersPicturesDir.mkdirs();    		
	        	}
	        try
	        {
		        // Saved as img_<id>.png, the name the engine is told about through the player id.
		        OutputStream fOut = new FileOutputStream(mPlayersPicturesDir + "/img_" + _filename + ".png");
		        // PNG is lossless, so the quality argument of 80 has no effect.
		        preResizedBitmap.compress(Bitmap.CompressFormat.PNG, 80, fOut);
		        fOut.close();
		    	// The engine is notified only after a successful write; a write error is just
		    	// logged.
		    	nativeOnFBBitmapLoaded(_filename);
	        }
	        catch (FileNotFoundException e)
	        {
	            e.printStackTrace();
	        } catch (IOException e)
	        {
	            e.printStackTrace();
	        }
	    }
    }
    
    public void setLeaderboardScoreWithIconImage(String _id, int _platform, String _name, String _player_id, String avatarUrl, long _score, long _index)
    {
    	Log.i("GameActivity", "player: " + _name + _player_id + " avatarUrl:" + avatarUrl);
    	// The long score and index are cast to int for the native call, which keeps only the low
    	// 32 bits, so values above 2,147,483,647 arrive changed.
    	nativeSocialSetScore(_id, _platform, _name, _player_id, (int)_score, (int)_index);
    	// The avatar is fetched under the player id, so onTaskCompleted saves it with the name the
    	// engine expects.
    	mImageLoader.load(_player_id, avatarUrl);    	
    }
    
    public void setLeaderboardScoreWithoutIconImage(String _id, int _platform, String _name, String _player_id, long _score, long _index)
    {
    	Log.i("GameActivity", "player: " + _name + _player_id);
    	// Same as the icon variant, but no picture is requested, so no onTaskCompleted follows for
    	// this player.
    	nativeSocialSetScore(_id, _platform, _name, _player_id, (int)_score, (int)_index);
    }
}
