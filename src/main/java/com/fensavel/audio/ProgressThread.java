package com.fensavel.audio;

/**
 * Class represents the progress callback thread utilized during a 
 * an audio merge operation 
 * 
 */
class ProgressThread extends Thread {
	
	// MEMBERS
	final ProcessingThread 				processingThread;
	/**
	 * The recorder reported to the delegate, which may differ from the processing thread's owner.
	 */
	private AudioRecorder				recorder									= null;
	public float 						progress									= 0;
	public int 							frame										= 0;
	public int 						totalFrames									= 0;
	
	// METHODS
	/**
	 * Method is designed to create a new instance of the Progress
	 * thread assigning the various member variables to utilize
	 * during the progress callback
	 * 
	 * @param processingThread					Instance of the spawning thread
	 * @param recorder							Instance of the recording session
	 * @param progress							Progress of the task
	 * @param frame								Current frame reference of the task
	 * @param totalFrames						Total frame reference of the task
	 */
	public ProgressThread( final ProcessingThread processingThread, AudioRecorder recorder, float progress, int frame, int totalFrames ) {
		this.processingThread				= processingThread;
		this.recorder						= recorder;
		this.progress						= progress;
		this.frame							= frame;
		this.totalFrames					= totalFrames;
	}
	
	/**
	 * Runs on the looper it is posted to. start() is not called, so no new thread is created.
	 */
	public void run( ) {
		if( processingThread.owner.delegate != null ) {
			// outputPath is read when this runs on the UI thread, not when the progress was
			// produced.
			processingThread.owner.delegate.audioCaptureEncodingProgressUpdated( recorder, processingThread.owner.outputPath, progress, frame, totalFrames );		
		}
	}
}
