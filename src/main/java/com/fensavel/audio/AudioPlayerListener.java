package com.fensavel.audio;

/**
 * Interface class represents the listener interface for the 
 * Audio Player object. 
 * 
 * 
 */
public interface AudioPlayerListener {
	/**
	 * Called from onCompletion after the playing flag has been cleared.
	 */
	void 								playbackFinished( AudioPlayer player );
}
