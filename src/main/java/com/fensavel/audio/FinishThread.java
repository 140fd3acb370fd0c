package com.fensavel.audio;

/**
 * Class represents the operation designed to finish the concatenation process 
 * once the processing task has completed.
 * 
 *
 */
class FinishThread extends Thread {
	
	// MEMBERS
	final ProcessingThread 				processingThread;
	/**
	 * Kept for symmetry with ProgressThread; run only uses the owner.
	 */
	private AudioRecorder				recorder									= null;

	// METHODS
	/**
	 * Method is designed to create a new instance of the Finish
	 * task 
	 * 
	 * @param processingThread						Instance of the spawning thread
	 * @param recorder								Instance of the recording session
	 */
	public FinishThread( final ProcessingThread processingThread, AudioRecorder recorder ) {
		this.processingThread				= processingThread;
		this.recorder						= recorder;
	}
	
	/**
	 * Runs on the main looper, so the delegate's finish callback and file cleanup happen on the UI
	 * thread.
	 */
	public void run( ) {
		processingThread.owner.finishProcessing( );
	}
}
