/*
 * Listens to the microphone in short frames, passes each loud frame to a whistle detector and,
 * when a whistle is found, raises an alert: a notification, a lock-screen activity, a screen wake
 * lock and flash blinking. One shared instance serves three modes chosen before startRecording:
 * normal detection, a timed sensitivity measurement that reports the whistle count to a listener,
 * and a one-shot respond-by-ring check. startRecording sets up the recorder and a Timer that posts
 * the detection runnable to the Handler every 40 ms. pauseRecording cancels those timers and
 * releases the recorder, and pauseSong undoes the alert. The static isSoundMeterOn flag tells the
 * static entry points whether a session is already running.
 */
package com.lorlavan.fendedor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.lorlavan.fendedor.ScreenOnOffBroadCast.ScreenOnOffBroadCast;
import com.lorlavan.fendedor.broadcastreceivers.NotificationSoundReceiver;
import com.logger.log.AppLogger;
import com.logger.log.Log;
import com.musicg.api.WhistleApi;
import com.musicg.wave.WaveHeader;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class SoundMeter 
{
	/**
	 * Set to null by pauseRecording and built again by initializeAudioRecorder, so each start gets
	 * a new recorder.
	 */
	private AudioRecord mRecorder;
	private static SoundMeter sharedInstance = null;
    private static final double EMA_FILTER = 0.5;
     
   
	float amplitudePrevious;
	float ampDetected;
	public boolean isFlashOn;
	public boolean isRingPlaying;
	public boolean isRecording;
	/**
	 * isForMeasurement and respondByRing select the mode; getInstance clears both, so they must be
	 * set after the instance is obtained.
	 */
	private boolean isForMeasurement = false, isVibration, isFlash, isSound,respondByRing = false;
	boolean isFromClap;
	boolean isReadyToDetect = true;
	private FlashHandling flashHandling = null;
	
	Context context;
	
	private static boolean isSoundMeterOn;
	
	/**
	 * noOfCallRequiredInMeasurement is how many detection runs a measurement lasts, set by
	 * configureSensitivity as millisec/400; call counts the runs since detectSound.
	 */
	private int noOfCallRequiredInMeasurement = 10, call = 0;
    
    private float mEMA = 0.0f, maximumAmp = 0.0f;
	Handler mHandler;
	Runnable runnable;
	
	TimerTask timerTask;
	Timer timer;
	
	public static NotificationManager notificationManager;
		
	private SensitivityListener sensitivityListener = null;
	
	CountDownTimer countDownTimer;
	private NotificationSoundReceiver notificationSoundReceiver;
	PowerManager.WakeLock wl;
	private NotifyMaxAmpChoice changedMaxAmpListener;
	public WhistleMonitoringService parentService;

	
	private int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
	private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	private int sampleRate = 44100;
	private int frameByteSize = 2048;
	private WhistleApi whistleApi;

	/**
	 * Frame buffer of frameByteSize bytes, refilled by getFrameBytes and handed to the whistle
	 * detector.
	 */
	byte[] buffer;
	public static final String KEY_REMOVE_NOTIFICATION="com.lorlavan.fendedor.soundMeter.pausesound";
	/**
	 * Window of recent frame results; each run drops the oldest entry and appends the newest, so
	 * its size stays at whistleCheckLength.
	 */
	private LinkedList<Boolean> whistleResultList = new LinkedList<Boolean>();
	private int whistleCheckLength = 3;
	private int whistlePassScore = 3;
	/**
	 * Whistle frames since initBuffer last ran; unlike the window, this count only grows until it
	 * is reset.
	 */
	private int numWhistles;
	
	private WaveHeader waveHeader;
	
	private final static String TAG = SoundMeter.class.getSimpleName();
	
	private static final String SOUND_CHECKBOX_PREFERENCE = "sound_checkbox_preference";
	private static final String FLASH_CHECKBOX_PREFERENCE = "flash_checkbox_preference";
	private static final String VIBRATION_CHECKBOX_PREFERENCE = "vibration_checkbox_preference";
	
	
	private static final int clapDivisor = 25;
	static boolean isStarted = false;

	// shared preference
	SharedPreferences sharedPreferences;

	/**
	 * When not -1, this value replaces the stored sensitivity in getFrameBytes;
	 * configureSensitivity sets it and resetSensitivityProgress clears it.
	 */
	public static int sensitivityProgress = -1;

	/**
	 * The recorder must exist before initializeWhistleApi, which reads its format. The Handler
	 * created here is where detection runs are posted, so the calling thread needs a Looper.
	 */
	private SoundMeter(Context con)
	{
		context = con;
		mHandler = new Handler();
		initializeAudioRecorder();
		initializeWhistleApi();

		countOfClaps = 0;

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Runs only when no recorder exists. It builds a recorder for each rate in turn, so the one
	 * kept is for the last rate in the array, 44100 Hz; the frame buffer is 2048 bytes whatever
	 * the rate.
	 */
	public void initializeAudioRecorder() {
		if (mRecorder == null) {
			Log.d("soundsense", "recorder");
			int[] sampleRates = { 8000, 11025, 16000, 22050, 44100 };
			for (int aSampleRate : sampleRates)
			{
				int recBufSize = AudioRecord.getMinBufferSize(aSampleRate, channelConfiguration, audioEncoding);

				// only the last rate's recorder is kept, so the one before it is released
				if (mRecorder != null) {
					mRecorder.release();
				}
				mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, // source
						aSampleRate, // sample rate, hz
						channelConfiguration, // channel config
						audioEncoding, // audio format
						recBufSize); // buffer size (bytes)

				buffer = new byte[frameByteSize];

			}
		}
	}
	
	/**
	 * Builds the detector's wave header from the recorder's actual format, channel setting and
	 * rate, but only while waveHeader is null, so later calls keep the first detector even after
	 * the recorder is rebuilt. Bits stay 0 for formats other than 16-bit or 8-bit PCM, and
	 * channels stay 0 for anything but mono.
	 */
	public void initializeWhistleApi()
	{
		Log.d("soundsense", "in  whistle");

		if (waveHeader == null) {
			int bitsPerSample = 0; // ignore the bitsPerSample if its float
			if (mRecorder.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT) {
				Log.d("soundsense", "in start whistle");

				bitsPerSample = 16;
			} else if (mRecorder.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT) {
				bitsPerSample = 8;
				Log.d("soundsense", "in start whistle 8");

			}

			int channel = 0; // 1 for mono
			if (mRecorder.getChannelConfiguration() == AudioFormat.CHANNEL_IN_MONO) {
				channel = 1;
			}

			waveHeader = new WaveHeader();
			waveHeader.setChannels(channel);
			waveHeader.setBitsPerSample(bitsPerSample);
			waveHeader.setSampleRate(mRecorder.getSampleRate());
			whistleApi = new WhistleApi(waveHeader);
		}

	}
	
	
    /**
     * Every call resets the mode flags and maximumAmp on the shared instance, even when it already
     * exists.
     */
    public static SoundMeter getInstance(Context con)
    {
    	if(sharedInstance == null)
    	{
    		sharedInstance = new SoundMeter(con);
    	}
    	sharedInstance.isForMeasurement = false;
    	sharedInstance.respondByRing = false;
    	sharedInstance.maximumAmp = 0;
    	return sharedInstance;
    }

    /**
     * Rebuilds the recorder and detector, starts capture, applies the alert mode, then detectSound
     * schedules the periodic runs. The clap-reset timer is created last; the detection runnable
     * starts it only once countOfClaps is above zero.
     */
    protected void startRecording() {
    
     
    	Log.d("soundsense", "in start recording");
		AppLogger.d(TAG, "in start recording");

		try {
    		
    		initializeAudioRecorder();
    		initializeWhistleApi();
    		
    		Log.d("soundsense", "inside recording");

            isRecording = true;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
        
        
        mRecorder.startRecording();
         
        // Set only after capture starts; configureSensitivity and cancelConfiguration read it to
        // tell whether a session is running.
        isSoundMeterOn = true;
         
        mEMA = 0.0f; 

        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        
        setPhoneForAlert(audioManager, Utility.getTheAlertModeChoice());
        
        detectSound();
        
     // create a count down timer that resets the clap count after an interval
		
		mCountDownTimerCountClaps = new CountDownTimer(DELAY_FOR_CLAP_RESET,
				50) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// After DELAY_FOR_CLAP_RESET (600 ms) with no whistle, the clap count resets and
				// the flag clears so the next clap can start the timer again.
				countOfClaps = 0;
				isClapTimerStarted = false;
				mCountDownTimerCountClaps.cancel();

			}
		};
		
    }
   
    /**
     * Shows a notification with id 0 whose tap broadcasts KEY_REMOVE_NOTIFICATION, and registers a
     * new receiver for that action; pauseSong cancels id 0 and unregisters the receiver.
     */
    private void displayPlayingNotification() 
    {
    	 notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    
         RemoteViews contentView;
             
             //Build the Notification Layout for Collapsed View
       contentView = new RemoteViews(context.getPackageName(), R.layout.sound_detection_notification_layout);
             
	         Notification songPlayingNotification; 
	         
	         
	         NotificationCompat.Builder builder;
	         
	         
	         builder = new NotificationCompat.Builder(context)
					.setSmallIcon(Utility.getNotificationIcon())
					.setTicker(context.getString(R.string.app_name))
					.setWhen(System.currentTimeMillis())
					.setColor(Color.BLACK)
					.setAutoCancel(true).setContent(contentView);
	         
	   
	            Intent pauseSongIntent = new Intent(KEY_REMOVE_NOTIFICATION);
	           
	            PendingIntent pausePendingIntent = PendingIntent.getBroadcast(context, 0, pauseSongIntent, 0); 
	         
	            
	            builder.setContentIntent(pausePendingIntent);
	         
	         songPlayingNotification = builder.build();
	       
	          
	         // FLAG_NO_CLEAR keeps the notification through a clear-all; auto-cancel still removes
	         // it when tapped.
	         songPlayingNotification.flags |= Notification.FLAG_NO_CLEAR;
	       
	          
	         notificationSoundReceiver = new NotificationSoundReceiver(); 

	         notificationManager.notify(0, songPlayingNotification); //Notify the user about the playing song
	         
	         //allow user to stop playing the song
	         
	         context.registerReceiver(notificationSoundReceiver, new IntentFilter(KEY_REMOVE_NOTIFICATION)); 
    	
    }
    
    /**
     * Starts the alert: notification, wake lock, and flash blinking when the device has a flash.
     * Flash errors are swallowed so the rest of the alert stays up.
     */
    public void playSong() 
    {
    	isRingPlaying = true;
    	displayPlayingNotification();
    	unlockScreen();
    
    try
    {
	if (FlashHandling.isFlashAvailable(context)) {
		flashHandling = new FlashHandling();
		flashHandling.startBlinking();
		isFlashOn = true;
		AppLogger.d(TAG, "flashHandlinginside flash");

	} 
    }
    catch(Exception e)	{}
    }
    
    /**
     * Ends the alert: closes LockActivity by broadcast, removes the notification and its receiver,
     * stops the flash and releases the wake lock. It stops recording only when the screen is on
     * and the meter is running.
     */
    public void pauseSong()
    {
    	
   
    	Intent finishingIntent  =  new Intent(LockActivity.ACTION_FINISH);
    	context.sendBroadcast(finishingIntent);
    	
    	isRingPlaying = false;
    	if(notificationManager != null)
    	{
    		notificationManager.cancel(0);
    	}
    	// A tap on the notification has already unregistered the receiver, which then throws here.
    	if(notificationSoundReceiver != null)
    	{
    		try {
    			context.unregisterReceiver(notificationSoundReceiver);
    		} catch (IllegalArgumentException e) {}
    		notificationSoundReceiver = null;
    	}
    	
    	if(flashHandling != null)
    	{
    		flashHandling.stopBlinking();
    		flashHandling = null;
    		isFlashOn = false;
    	}
    	
    	lockScreen();
    	
    	countOfClaps = 0;
    	// pauseRecording calls back into pauseSong, but it clears isSoundMeterOn first, so this
    	// check is false on that path and the two do not recurse.
    	if(ScreenOnOffBroadCast.isScreenOn() && isSoundMeterOn)
    	{
    		pauseRecording();
    	}
    }

	/**
	 * Cancels the ring timer and the detection timer, stops and releases the recorder and marks
	 * the meter off. In normal mode it also ends the alert; in measurement or ring mode it only
	 * clears isForMeasurement and leaves respondByRing to the caller.
	 */
	public void pauseRecording() 
	{
		AppLogger.d("Call service", "In side PauseRecording");
		if (this.countDownTimer != null) {
			this.countDownTimer.cancel();
		}
		if (timerTask != null)
			timerTask.cancel();
		if (timer != null)
			timer.cancel();
		if (mRecorder != null && isSoundMeterOn) {
			// stop throws if capture never started; the exception is ignored so that release still
			// runs.
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
			}
			mRecorder.release();
		}
		// Set to null so the next startRecording builds a new recorder instead of reusing a
		// released one.
		mRecorder = null;
		isSoundMeterOn = false;
		if (!isForMeasurement && !respondByRing) {
			pauseSong();
		}
		isForMeasurement = false;
	}
	
    private void lockScreen() 
    {
    	 if(wl != null && wl.isHeld())
    	    {
        	 wl.release();
    	    }
	}
    
    /**
     * Resets the whistle count and refills the window with whistleCheckLength false entries.
     */
    private void initBuffer()
	{    	
		numWhistles = 0;
		whistleResultList.clear();
		for (int i = 0; i < whistleCheckLength; i++) {
			whistleResultList.add(false);
		}
		
		
	}
    
	int countOfClaps;
	/**
	 * With one required, the first whistle frame in normal mode triggers reactToSound.
	 */
	private static final int NUMBER_OF_CLAPS = 1;
	boolean isClapTimerStarted;
	private static final int DELAY_FOR_CLAP_RESET = 600;

	CountDownTimer mCountDownTimerCountClaps;
		
	/**
	 * Builds the detection runnable and a Timer that posts it to the Handler every 40 ms, starting
	 * at once, so every run executes in order on the Handler's thread. In measurement or ring mode
	 * each run counts toward noOfCallRequiredInMeasurement, and the listener gets a countdown
	 * every clapDivisor runs.
	 */
	private void detectSound()
	{
		if(isForMeasurement || respondByRing)
		{
			Log.d("soundsense","detectSound");
			// Resetting call to 0 makes the next check pass, so the listener first gets
			// noOfCallRequiredInMeasurement/25; for example, 50 runs gives 2.
			call = 0;
			if(call % clapDivisor == 0)
			{	
				if (sensitivityListener != null)
				{
					sensitivityListener.countDownTimer((noOfCallRequiredInMeasurement - call)/clapDivisor, false);
					Log.d("soundsense","countDown");
				}
			}
		}
		maximumAmp=0;
		
		initBuffer();
		
		runnable = new Runnable() 
		{
		// kept between runs, so a null (quiet) frame leaves the last result in place
		boolean isWhistle = false;

		@Override
		public void run() 
			{		
				long whistleDelay = Utility.getTheRingtoneTimeoutChoice();
				
				// A frame quieter than the sensitivity threshold comes back null; it then pushes
				// false into the window and never reaches the detector.
				byte[] buffer = getFrameBytes();
				if(buffer != null)
				{
					
				 	isWhistle = whistleApi.isWhistle(buffer);
				 	if(whistleResultList.getFirst())
				 	{
				 	}
				 	
			 		whistleResultList.removeFirst();
			 			whistleResultList.add(isWhistle);
					
					
					if (isWhistle) {
						++numWhistles;
					}
					
					if (!isWhistle) {
						// isStarted is set by a loud frame that is not a whistle and cleared by a
						// quiet one.
						isStarted = true;
					}
				}  
				 
				 else
				 {
					 isStarted = false;
					 	if(whistleResultList.getFirst())
					 	{
					 	}
					 	
					 		whistleResultList.removeFirst();
							whistleResultList.add(false);
					 
				 }

					if (countOfClaps > 0 && !isClapTimerStarted) {
						mCountDownTimerCountClaps.start();
						isClapTimerStarted = true;

					}
				 
				if(isForMeasurement || respondByRing)
				{
					Log.d("soundsense","measure" +numWhistles);
					
					++call;
					
					// Once enough runs have passed, recording stops; a pure measurement then
					// reports numWhistles, while ring mode reports nothing here.
					if(call >= noOfCallRequiredInMeasurement)
					{
						pauseRecording();
						if(sensitivityListener != null)
						{
								if(!respondByRing)
									sensitivityListener.soundMeasurement(numWhistles);
						}
					}
					// For example, with 50 runs required, call 25 sends 25/25 = 1, and call 50
					// sends 0 with finished true.
					if(call % clapDivisor == 0)
					{	
						if (sensitivityListener != null)
						{
							int countDown = noOfCallRequiredInMeasurement - call;
							boolean finished = false;
							if(countDown == 0)
							{
								finished = true;
							}
							
							android.util.Log.v("sundsense: ",""+countDown/clapDivisor);
							sensitivityListener.countDownTimer(countDown/clapDivisor, finished);
						}
					}
				}
				AppLogger.d(TAG,"outside is whistle " + isWhistle + "Number of whistle " + numWhistles);

				// Reacting needs a live recorder and a running meter, so runs that come after
				// pauseRecording do nothing here; measurement mode never reacts.
				if(mRecorder!=null && isSoundMeterOn  && !isForMeasurement)
				{	
					if(isWhistle)
					{
					 // A whistle cancels the pending clap reset so countOfClaps is not cleared in
					 // the middle of a sequence.
					 if(mCountDownTimerCountClaps != null &&	isClapTimerStarted)
					 {
						 mCountDownTimerCountClaps.cancel();
						 isClapTimerStarted = false;
					 }		
			
                          ampDetected = 1.0f;
						
				    	AppLogger.d(TAG,"inside is whistle " + isWhistle + "Number of whistle " + numWhistles);
						if(numWhistles >= NUMBER_OF_CLAPS)
						{
						 // Cleared before reacting so the next alert needs new whistles.
						 initBuffer();
						 
							Log.d("soundsense", "react to sound");
					 reactToSound(whistleDelay);
					 isWhistle = false;
					 // In ring mode one detection ends the session, and the listener gets
					 // secondsLeft -1 with finished true.
					 if(respondByRing && isSoundMeterOn)
					 {
							 pauseRecording();
							 respondByRing = false;
							 if (sensitivityListener != null) {
								sensitivityListener.countDownTimer(-1, true);
							}
					 }		
			
					} 
			
			
				}}
			}
		};
		
		
		timerTask = new TimerTask() {
		      public void run() 
		      {
		    	  mHandler.post(runnable);
		      }
		    };
		    
		    timer = new Timer();
		    timer.scheduleAtFixedRate(timerTask, 0, 40);
	}
	
	
	 /**
	  * Reads one 2048-byte frame as 1024 little-endian 16-bit samples and sums their absolute
	  * values. The level is that sum divided by 4096 with integer division, and the frame is
	  * returned only if the level reaches a threshold derived from the 0..100 sensitivity.
	  * Example: sensitivity 50 gives (100-50)*18/100+10 = 19, and a sum of 40960 gives level 10,
	  * so the result is null. Measurement forces sensitivity 100, which gives a threshold of 10.
	  */
	 public byte[] getFrameBytes()
		{
			int total = 0;

			if (null != mRecorder) {
				mRecorder.read(buffer, 0, frameByteSize);
			}

			for (int i = 0; i < frameByteSize; i += 2) {
				int b1 = buffer[i] & 0xff;
				// The low byte is masked to 0..255 and the high byte keeps its sign through the
				// shift, so together they form a signed sample.
				int b2 = buffer[i + 1] << 8;

				short val = (short) (b1 | b2);

				total = total + Math.abs(val);
			}

			AppLogger.d(TAG, "total" + total);

			int progressValue = 0;
			// -1 means no override, so the stored setting is used.
			if (sensitivityProgress == -1) {
				progressValue = Utility.getProgress();
			}
			else
			{
				progressValue = sensitivityProgress;
			}

			if (isForMeasurement) {
				progressValue = 100;
			}

			float value = total / frameByteSize / 2;

			boolean sensitivityFlag = false;
			AppLogger.d(TAG, "valuecheck " + value + " sensitiviy flag ");
			if (value < (100 - progressValue) * 18 / 100 + 10) {
				sensitivityFlag = true;
			}

			if (sensitivityFlag) {
				// Noise below the set sensitivity
				return null;
			} else {
				// Noise is above the required sensitivity, set it as a whistle
				return buffer;
			}

		}

		/**
		 * Does nothing unless Utility.canReactToSound allows it. The timeout choice then picks the
		 * behaviour: 38 plays with no stop timer; 19 toggles the alert on or off and blocks
		 * detection for 3 seconds; any other value plays and starts a timer of that many seconds,
		 * and its onFinish stops recording.
		 */
		private void reactToSound(long whistleDelay) 
	{
		if(Utility.canReactToSound(context))
		{
		if(parentService != null)
		{
			parentService.createPauseNotification();
		}
		countOfClaps = 0;

			if (Utility.canShowLockActivity) {
				Intent activityIntent = new Intent(context.getApplicationContext(), LockActivity.class);
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				activityIntent.setAction(Long.toString(System.currentTimeMillis()));
				context.startActivity(activityIntent);
			}
			AppLogger.d(TAG, "react to sound in");

			if (whistleDelay != 38 && whistleDelay != 19)  {
				isFromClap = false;
				if(!isRingPlaying)
				{	
					
					createAndStartTheCountDownTimer(whistleDelay);
					playSong();
					AppLogger.d(TAG,"react to sound both");
					unlockScreen();
				}
			}
			else if(whistleDelay == 38)   // 38 for whistle 19 for clap
			{
				isFromClap = false;
			if(!isRingPlaying)
			{
				playSong();
			}
			unlockScreen();
		}
			else if(whistleDelay == 19)	
			{
				isFromClap = true;
				// Cleared on each toggle and set again by the 3-second timer, so whistles inside
				// that window are ignored.
				if(isReadyToDetect)
				{
					
					if(!isRingPlaying)
					{
						android.util.Log.d("soundsense", "playsong");
						playSong();
						unlockScreen();
						isReadyToDetect = false;
					}
					else if(isRingPlaying)										
					{
						// With the screen on, pauseRecording also ends the alert through
						// pauseSong; with it off, pauseSong alone ends the alert and recording
						// keeps going.
						if (ScreenOnOffBroadCast.isScreenOn()) {
							pauseRecording();
							

						}
						else{
							pauseSong();
						}
						isReadyToDetect = false;
						
					}
					
					createAndStartTheCountDownTimer(3);
				}
			}
		
		// If maximumAmp exceeds the stored maximum, it is saved and the listener is told;
		// maximumAmp then resets to 0.
		float last_amp = Utility.getMaxAmplitude();
	       
		// save the new maximum value if it is the maximum
		if(maximumAmp>last_amp)
		{
			Utility.detectNewChangeMax(maximumAmp);
			if(changedMaxAmpListener != null)
			{
				Log.d("soundsense", "imaxchange");
				changedMaxAmpListener.maxAmpChanged();
			}
		}
		maximumAmp=0;
		}
	}
	
	/**
	 * Creates the screen-bright wake lock once and acquires it if not held, which turns the screen
	 * on; lockScreen releases it.
	 */
	private void unlockScreen() 
	{
		 PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		 
		 if(wl == null)
		  wl = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | 
		  PowerManager.ACQUIRE_CAUSES_WAKEUP), "tag");
		 
		 if(wl != null && !wl.isHeld())
			 wl.acquire();
	}
	
	
	/**
	 * Any mode value not listed leaves Utility.isSoundOn as it was.
	 */
	public void setPhoneForAlert(AudioManager audioManager, int alertModeSelected) {
		
		// alert mode choices as stored by Utility
		switch(alertModeSelected)
		{
		case 17:	
			Utility.isSoundOn = true;
			break;
			
		case 34:
			Utility.isSoundOn = false;
			break; 
		
		case 51:
			Utility.isSoundOn = true;
			break;
			
		case 61:
			Utility.isSoundOn = false;
			break;
			
		case 68:
		
			// Only the silent and normal ringer modes change the flag; vibrate leaves it
			// unchanged.
			if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
			{
				Utility.isSoundOn = false;
			}
			else if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
			{
				Utility.isSoundOn = true;
			}
			break;
		}
	}
	
	/**
	 * Replaces any running ring timer with one of whistleHear seconds; for example, 3 gives 3000
	 * ms. On finish, an alert that did not come from the clap path stops recording and starts it
	 * again only if the screen is off; the clap path just re-enables detection.
	 */
	private void createAndStartTheCountDownTimer(long whistleHear)
	{
			if(countDownTimer != null)
			{
				countDownTimer.cancel();
			}

			long milisecs = whistleHear * 1000;
			countDownTimer = new CountDownTimer(milisecs, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

				}

			@Override
			public void onFinish() {
				if(!isFromClap)
				{
				pauseRecording();	
				if(!ScreenOnOffBroadCast.isScreenOn())
				{
					Log.d("soundsense", "detect form whistle not"+isFromClap);
					startRecording();
				}
			
				}
				
				else if(isFromClap)
				{
					Log.d("soundsense", "detect form whistle"+isFromClap);

					isReadyToDetect = true;
					
				}
		    }
		   };
		
	    countDownTimer.start();
	}
	public void setSensitivityMeasurementListener(SensitivityListener list)
	{
		android.util.Log.d("soundsense", "listener");
		sensitivityListener = list;
	}
	
	public interface SensitivityListener
	{
		public void soundMeasurement(float whistleResult);
		public void ringing();
		public void countDownTimer(int secondsLeft, boolean shouldFinish);
	}
	
	public static void resetSensitivityProgress() {
		sensitivityProgress = -1;
	}

	/**
	 * Sets the sensitivity override before delegating, even when the delegate declines because a
	 * session is running.
	 */
	public static SoundMeter configureSensitivity(Context context, SensitivityListener listener, float millisec,
			boolean respondBySound,int sensitivityProgress)
	{
		SoundMeter.sensitivityProgress = sensitivityProgress;
		SoundMeter soundMeter= configureSensitivity(context,listener,millisec,respondBySound);
		
		return soundMeter;
	}
	
	/**
	 * Starts a measurement or ring session only when none is running; otherwise it returns null.
	 * Anything under 3000 ms throws, and the run count is millisec/400, so 4000 ms gives 10 runs.
	 * The flags are set after getInstance, which would otherwise clear them.
	 */
	public static SoundMeter configureSensitivity(Context context, SensitivityListener listener, float millisec,
			boolean respondBySound) 
	{
		SoundMeter soundMeter= null;
		if(!isSoundMeterOn)
		{
		if(millisec < 3000)
		{
			throw new RuntimeException("SoundMeter: Millisec should not less than 3000 in configureSensitivity()");
		}
		soundMeter = getInstance(context);
		soundMeter.noOfCallRequiredInMeasurement = (int)(millisec/400.0f);
		if(respondBySound)
		{
			soundMeter.respondByRing = respondBySound;

			android.util.Log.d("soundsense", "soundmeterconfigursensvity");
		}
		else
		{
			soundMeter.isForMeasurement = true;
		}
		
		soundMeter.setSensitivityMeasurementListener(listener);
		soundMeter.startRecording();
		
		}
		
		return soundMeter;
	}
	
	/**
	 * Stops a running session, then tells the listener it finished with -1 and drops it, so later
	 * runs report nothing.
	 */
	public static void cancelConfiguration()
	{
		if(isSoundMeterOn && sharedInstance != null)
		{
			sharedInstance.pauseRecording();
		}
		
		if(sharedInstance != null && sharedInstance.sensitivityListener != null)
		{
			sharedInstance.sensitivityListener.countDownTimer(-1, true); 
			sharedInstance.sensitivityListener = null;
		}
	}
	
	public static boolean isMeasuring()
	{
		return isSoundMeterOn;
	}
  
	public static interface NotifyMaxAmpChoice
	{
		void maxAmpChanged();
	}
	
	/**
	 * Goes through getInstance, so it also clears the mode flags of the current instance.
	 */
	public static void setNotifyAmpChangeListener(NotifyMaxAmpChoice lis, Context c)
	{
			SoundMeter meter = getInstance(c);
			meter.changedMaxAmpListener = null;
			meter.changedMaxAmpListener = lis;
	}
	
	/**
	 * Only drops the shared reference; the recorder, timers and wake lock stay as they are, and
	 * the next getInstance builds a new instance.
	 */
	public void destroy()
	{
		android.util.Log.d("weekday","sound destroy");
		sharedInstance = null;
	}

}
