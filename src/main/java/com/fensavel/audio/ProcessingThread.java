package com.fensavel.audio;

import android.os.Handler;

import com.fensavel.activity.StateActivity;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.AppLog.LogLevel;
import com.video.recording.MediaTrack;
import com.video.recording.VideoTrackExporter;
import com.video.recording.callback.ProgressCallback;
import com.fensavel.segment.AudioSegment;

/**
 * Class represents the processing thread class designed to 
 * export the recorded audio segments to the output file.
 * 
 *
 */
class ProcessingThread extends Thread {

	// MEMBERS
	final AudioRecorder 				owner;
	/**
	 * Passed unchanged to the progress and finish callbacks as the reporting recorder.
	 */
	AudioRecorder 						recorder			= null;

	// METHODS
	/**
	 * Method is designed to create a new instance of the
	 * Processing Thread class assigning the appropriate member 
	 * variables
	 * 
	 * @param owner						Instance of the audio recorder instantiating the task
	 * @param audioRecorder				Instance of the audio recorder to be passed to the task
	 */
	public ProcessingThread( AudioRecorder owner, AudioRecorder audioRecorder ) {
		this.owner							= owner;
		recorder							= audioRecorder;
	}
	
	public void run( ) {
		boolean triggerCallback			= true;
		// Reads the owner's current output path and segments when the thread runs, not when it was
		// created.
		String outputFile				= owner.outputPath;
		if( outputFile != null && outputFile.length( ) > 0 ) {
			// check if any segments were recorded
			if( owner.segments != null && owner.segments.size( ) > 0 ) {
				AppLog.log( "multi audio" );
				// Segments are left in place so finishProcessing can hand them to the delegate and
				// delete the files.
				triggerCallback			= false;

				AppLog.log( "run processing task - multi2 - audioFiles: " + owner.segments );

				// create and define the track asset
				MediaTrack track		= new MediaTrack( );
				track.setSequential( false );

				// iterate through & create the assets
				for( AudioSegment data : owner.segments ) {
					track.addSegment( data );
				}

				// export the track to the output file
				VideoTrackExporter.exportTrack( track, outputFile, 0, 0, null, new ProgressCallback( ) {
					// MEMBERS
					private ProgressThread progressThread	= null;
					
					// COMPLETION METHODS
					public void progressUpdated( final String recordedFile, float percentage, int frame, int totalFrames ) {
						AppLog.log( "progresss updated: " + percentage + " - frame: " + frame + " - totalFrames: " + totalFrames );

						// create a runner to run on the UI thread
						Handler h				= new Handler( StateActivity.sharedInstance( ).getMainLooper( ) );
						ProgressThread taskr	= new ProgressThread( ProcessingThread.this, recorder, percentage, frame, totalFrames );
						h.post( taskr );
					}
        		});
			
				AppLog.log( "FINISHED concat-----------1-1-1-1-1-!_!_!_!_!_!__!_!_!_!_" );
			}
		}
		
		// Nothing was exported: clear the list and paused here, since no files are handed on.
		if( triggerCallback ) {
			// clear the audio files list
			try {
				if( owner.segments != null ) {
					owner.segments.clear( );
				}
			} catch( Exception ex ) {
				AppLog.log( "ERROR processing recorded audio: " + ex, LogLevel.ERROR, this );
				AppLog.log( "ERROR processing recorded audio: ", ex, this );
			}

			
			// reset paused
			owner.paused								= false;
		}
		
		// create a runner to run on the UI thread
		Handler h				= new Handler( owner.getContext( ).getMainLooper( ) );
		FinishThread taskr		= new FinishThread( ProcessingThread.this, recorder );
		h.post( taskr );
	}
	
}
