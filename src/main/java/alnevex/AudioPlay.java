/*
 * Plays 8 kHz 16-bit mono PCM through one shared AudioTrack on a thread named AUDIO_PLAY:
 * setPlayStart sets the volatile play flag and starts that thread, whose run loop hands mPCMData
 * to H264VideoWansview.getAudioData and writes 320 bytes of it to the track until setPlayStop
 * clears the flag.
 */
package alnevex;

import JalvaRa.H264VideoWansview;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlay implements Runnable
{	
	private static final int ENCODE 		= AudioFormat.ENCODING_PCM_16BIT;	// 16Bit PCM 采样格式
	private static final int FREQUENCE 		= 8000;						// 8000 采样频率 8k
	private static final int CHANNEL		= AudioFormat.CHANNEL_OUT_MONO;	// 单声道
	/**
	 * At 2 bytes per sample and 8000 samples per second, 320 bytes is 160 samples, or 20 ms of
	 * sound per write.
	 */
	private static final int BUF_SIZE	    = 320;
	
	private static AudioPlay INSTANCE = new AudioPlay();
	
	private byte[]mPCMData;
	private Thread mAudioThread;
	private AudioTrack mAudioTrace;
	private volatile boolean bPlayState;

	private AudioPlay()
	{
		if (mAudioTrace == null)
		{
			int bufSize = AudioTrack.getMinBufferSize(FREQUENCE, CHANNEL, ENCODE);				
			mAudioTrace = new AudioTrack(AudioManager.STREAM_MUSIC, FREQUENCE, CHANNEL, ENCODE, bufSize*20,
					AudioTrack.MODE_STREAM);
			mPCMData=new byte[BUF_SIZE*2];
		}	
		return;
	}
	
	public static AudioPlay getInstance()
	{		
		return INSTANCE;				
	}
	
	public void run()
	{
		if (bPlayState && (Thread.currentThread().getName()==("AUDIO_PLAY")) )
		{	
			mAudioTrace.setStereoVolume(1.0f, 1.0f);
			mAudioTrace.play();
			while(bPlayState && !Thread.interrupted())
			{			
				H264VideoWansview.getAudioData(mPCMData);				
				mAudioTrace.write(mPCMData,0,BUF_SIZE);
			}
			mAudioTrace.stop();
		}
		return;		
	}
	public void setPlayStart()
	{
		bPlayState=true;
		
		mAudioThread = new Thread(this);
		mAudioThread.setName("AUDIO_PLAY");
		mAudioThread.start();
	}
	
	public void setPlayStop()
	{
		// The play loop leaves after its current write once it sees the flag cleared, and then
		// stops the track again.
		bPlayState=false;
		mAudioTrace.stop();
	}	
}
