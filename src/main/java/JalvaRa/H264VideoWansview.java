/*
 * Loads two native libraries when the class is first initialized and exposes static native calls;
 * each is synchronized on the class object, so Java callers run them one at a time.
 */
package JalvaRa;

public class H264VideoWansview{
	
	
	/* load lib */
	static
	{
		
		System.loadLibrary("ffmpeg1");
		System.loadLibrary("H264Android");
		
	}
	
	public synchronized static native int PackData(byte data[], int len);
	
	public synchronized static native int getAudioData(byte []data);
	
	public synchronized static native int OutFrameData(byte data[]);
	
	/*
	 * init Jni
	 */
	public synchronized static native int init();
	 
	public synchronized static native int finit();
	
	public synchronized static native int getWidth();
	public synchronized static native int getHeight();
}
