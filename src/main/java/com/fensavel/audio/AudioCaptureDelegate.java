package com.fensavel.audio;

import com.fensavel.segment.AudioSegment;

import java.util.ArrayList;

/**
 * Class represents the delegate interface implemented by the Audio
 * Capture listener object.
 * 
 *
 */
public interface AudioCaptureDelegate {
	
	// DELEGATE METHODS
	void 				audioCaptureDidStartRecording( AudioRecorder audioRecorder );
	void 				audioCaptureDidPauseRecording( AudioRecorder audioRecorder, String recordedFile );
	/**
	 * Receives a copy of the segment list. Returning false keeps the segment files; returning
	 * true, or throwing, deletes them.
	 */
	boolean 			audioCaptureDidFinishEncoding( AudioRecorder audioRecorder, String recordFile, ArrayList<AudioSegment> audioFiles );
	void 				audioCaptureEncodingProgressUpdated( AudioRecorder audioRecorder, String recordedFile, float progress, int frame, int totalFrames ) ;

}
