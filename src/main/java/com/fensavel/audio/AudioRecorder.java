package com.fensavel.audio;

import android.content.Context;
import android.media.MediaRecorder;

import com.fensavel.activity.StateActivity;
import com.fensavel.file.FileUtils;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.AppLog.LogLevel;
import com.fensavel.segment.AudioSegment;

import java.io.File;
import java.util.ArrayList;

/**
 * Class represents the audio recording class which uses an instance of 
 * Android's media recorder to capture audio from the attached capture device
 * & encode using MPEG4 AAC encoding framework.
 * 
 * 
 */
public class AudioRecorder {
	
	// MEMBERS
	protected MediaRecorder							recorder				= null;
	protected String								outputPath				= null;
	protected String								tempPath				= null;
	protected AudioCaptureDelegate 					delegate				= null;
	protected boolean 								recording				= false;
	protected boolean 								paused					= false;
	protected boolean 								muted					= false;
	protected boolean								resumeAfterMute			= false;
	protected long 									startTime				= 0;
	protected long 									elapsedTime				= 0;
	ArrayList<AudioSegment> 						segments				= null;
	
	
	// METHODS
	public AudioRecorder( ) {
		
	}
	
	public void start( ) {
		AppLog.log( "record to path: " + outputPath );
		if( outputPath != null && outputPath.length( ) > 0 ) {
			startToFile( outputPath, true );
		} else {
			AppLog.log( "ERROR recording audio, no record file specified", LogLevel.WARNING, this );
		}
	}
	
	public void startToFile( String filePath, boolean overwrite ) {
		AppLog.log( "record to file: " + filePath + " - overwrite: " + overwrite );
	
		// check if muted
		if( !muted ) {
			if( recorder == null ) {
				
				// Only allowed when no temp segment is pending, or when continuing a paused or
				// active session to the same output path.
				if( tempPath == null || (paused || recording) && outputPath.equals( filePath ) ) {
					// check if file exists
					if( filePath != null && filePath.length( ) > 0 ) {
						boolean canRecord		= true;
						File recordFile			= new File( filePath );
						if( recordFile != null ) {
							
							// check if the location is a valid file
							if( !recordFile.isDirectory( ) ) {
								if( recordFile.exists( ) && overwrite ) {
									// delete existing file
									if( !FileUtils.deleteFile( filePath ) ) {
										AppLog.log( "ERROR recording audio, unable to overwrite file[" + filePath + "]", LogLevel.WARNING, this );
									}
								} else if( recordFile.exists( ) ) {
									// set can record to false
									canRecord				= false;
									
									AppLog.log( "ERROR recording audio, file[" + filePath + "] already exists and overwrite option was not specified", LogLevel.WARNING, this );
								}
							} else {
								canRecord					= false;

								AppLog.log( "ERROR recording audio, file is a directory[" + filePath + "]", LogLevel.WARNING, this );
							}
						} else {
							canRecord					= false;
							
							AppLog.log( "ERROR recording audio, invalid file[" + filePath + "]", LogLevel.WARNING, this );
						}
						
						if( canRecord ) {
							// create a recorder to initialize
							initRecorder( );
							AppLog.log( "recording, set session: " + recorder );
							
							// check if the recorder was created
							if( recorder != null ) {
								
								// Each start records into a new temp file. finishSegment collects
								// these as segments, which are later exported to outputPath.
								String tempFilePath				= FileUtils.createTempFilePath( ".mp3", null );
								if( tempFilePath != null && tempFilePath.length( ) > 0 ) {
									outputPath				= filePath;
									tempPath				= tempFilePath;
									boolean wasRecording	= recording;
		
									try {
										// set the output path
										recorder.setOutputFile( tempFilePath );
										
										// startTime is set once per session and reset in
										// finishProcessing, so elapsedTime is this segment's
										// offset from the session start. For example, a start at
										// 10,000 ms resumed at 13,500 ms gives 3,500.
										if( startTime <= 0 ) {
											startTime	= System.currentTimeMillis( );
										}
										
										long currTime	= System.currentTimeMillis( );
										elapsedTime		= currTime - startTime;
								
										// If prepare or start throws, the failure is logged and
										// passed on, so recording is not flagged.
										try {
											recorder.prepare( );
											recorder.start( );
											AppLog.log( "recording, actually started" );
										} catch( Exception ex ) {
											AppLog.log( "ERROR preparing recorder: " + ex, LogLevel.ERROR, this );
											AppLog.log( "ERROR preparing recorder: ", ex, this );
											throw ex;
										}
										
										// set recording active
										recording					= true;
										
										// trigger the start capturing event
										if( delegate != null ) {
											delegate.audioCaptureDidStartRecording( this );
										}
									} catch( Exception ex ) {
										AppLog.log( "ERROR recording audio, exception: " + ex, LogLevel.ERROR, this );
										AppLog.log( "ERROR recording audio: ", ex, this );
		
										// reset to original value
										recording				= wasRecording;
										tempPath					= null;
										releaseRecorder( );
									}
		
								} else {
									// unable to generate a temporary file path
									AppLog.log( "ERROR recording audio, failed to generate temporary file path", LogLevel.WARNING, this );
								}
							} else {
								AppLog.log( "ERROR recording audio, unable to create recorder", LogLevel.WARNING, this );
							}
						}
						
					} else {
						AppLog.log( "ERROR recording audio, no file path specified", LogLevel.WARNING, this );
					}
				} else {
					AppLog.log( "ERROR recording to file[" + filePath + "], recording already active", LogLevel.WARNING, this );
				}
			} else {
				AppLog.log( "ERROR recording already active", LogLevel.WARNING, this );
			}
		} else {
			AppLog.log( "ERROR recording, audio is muted", LogLevel.WARNING, this );
			
			// indicate to process audio once unmuted
			resumeAfterMute			= true;

			// Later segment offsets count from when recording was first requested, even while
			// muted.
			if( startTime <= 0 ) {
				startTime		= System.currentTimeMillis( );
			}
		}
	}
	
	public void stop( ) {
		AppLog.log( "stop recording" );
		
		// reset recording to false
		recording					= false;
		
		// check if the recorder is still allocated
		if( recorder != null ) {
			
			// reset paused, since recording has been completely stopped
			paused					= false;
			
			// stop recording
			try {
				recorder.stop( );
			} catch( Exception ex ) {
				AppLog.log( "ERROR stopping recording: " + ex, LogLevel.ERROR, this );
			}
			
			// finish the active segment
			finishSegment( );
	
			releaseRecorder( );
			
			AppLog.log( "stop pressed - end" );
		} else if( resumeAfterMute ) {
			processAudio( );
		}
		
		// reset resume mute
		resumeAfterMute			= false;
		
		AppLog.log( "end stop recording" );
	}
	
	public void setMuted( boolean mute ) {
		muted						= mute;
		AppLog.log( "set mute: " + muted );
		
		if( muted ) {
			// Muting keeps recording true, so finishSegment skips processing and the segments stay
			// for the resume.
			if( recorder != null && isRecording( ) ) {
				resumeAfterMute					= true;
		
		
				// stop recording
				try {
					if( recorder != null ) {
						recorder.stop( );
					}
				} catch( Exception ex ) {
					AppLog.log( "ERROR muting recording: " + ex, LogLevel.ERROR, this );
				}
				
				// finish the active segment
				finishSegment( );
		
				releaseRecorder( );
				
				AppLog.log( "set mute stopped recording" );
			}
		} else {
			AppLog.log( "unmute audio - active recording: " + resumeAfterMute );
			
			// check if the session was already recording
			if( resumeAfterMute ) {
				// reset resume after mute
				resumeAfterMute				= false;
				
				// allocate a new recorder session
				if( recorder == null ) {
					// finishSegment cleared tempPath, so start passes the path check and records a
					// new segment.
					start( );
				}
			}
		}
	}
	
	// PROPERTIES
	public boolean isRecording( ) {
		return recording; 
	}
	
	public boolean isPaused( ) {
		// indicate not paused when recording is active
		return (paused && !isRecording( ));
	}
	
	// SETTERS
	public void setFilePath( String path ) {
		// The output path is fixed while recording is active.
		if( !isRecording( ) ) {
			outputPath			= path;
		} else {
			AppLog.log( "ERROR setting recording path, recording is currently active", LogLevel.WARNING, this );
		}
	}
	
	public void setDelegate( AudioCaptureDelegate object ) {
		delegate		= object;
	}
	
	// METHODS
	public void finishSegment( ) {
		AppLog.log( "Recording stopped - recordingWasPaused: " + paused + " - muted: " + muted + " - recordingTriggered: " + recording );
		
		// Always true, so every call adds a segment when outputPath is non-empty.
		boolean wasRecording			= true;
		if( wasRecording ) {
			// check if the audio files array is initialized
			if( segments == null ) {
				segments				= new ArrayList<AudioSegment>( );
			}
			
			String capturePath			= outputPath;
			if( capturePath != null && capturePath.length( ) > 0 ) {
				AudioSegment segment	= new AudioSegment( );
				segment.setFilePath( tempPath );
				// Offset is elapsedTime times 1000; 3,500 elapsed gives 3,500,000.
				segment.setRelativeOffset( elapsedTime * 1000 );
				segments.add( segment );
				AppLog.log( "recordStartTime: " + elapsedTime );
			}

			
			// check if the recorder was paused
			if( paused ) {
				// trigger the pause counter
				if( delegate != null ) {
					delegate.audioCaptureDidPauseRecording( this, outputPath );
				}
			} else {
				// check if the recording was not muted
				if( !(muted && recording) ) {
					processAudio( );
				}
			}
		}
		
		// clear the temporary path
		tempPath					= null;
	}
	
	/**
	 * Method is designed to process the audio segments recorded so far by
	 * exporting them to the output path on a separate thread.
	 */
	public void processAudio( ) {
		AppLog.log( "process audio" );
		// run the processing on a separate thread
		ProcessingThread threadTask		= new ProcessingThread( this, this );
		threadTask.start( );
	}
	
	public void finishProcessing( ) {
		try {
			paused					= false;

			// trigger the concat complete method
			boolean deleteFiles		= true;
			if( delegate != null ) {
				try {
					// Clone so the delegate's list survives the clear below. A null segment list
					// throws here and skips the cleanup, caught by the outer catch.
					deleteFiles		= delegate.audioCaptureDidFinishEncoding( this, outputPath, (ArrayList<AudioSegment>) segments.clone( ) );
				} catch( Exception ex ) {
					AppLog.log( "ERROR triggering audioCaptureDidFinishEncoding delegate: " + ex, LogLevel.ERROR, this );
					AppLog.log( "ERROR triggering audioCaptureDidFinishEncoding delegate: ", ex, this );
				}
			}
			
			if( segments != null && segments.size( ) > 0 ) {
				// delete the audio file patterns
				if( deleteFiles ) {
					for( AudioSegment data : segments ) {
						FileUtils.deleteFile( data.getFilePath( ) );
					}
				}

				segments.clear( );
			}
			
			// reset temp path to null
			tempPath			= null;
		} catch( Exception ex ) {
			AppLog.log( "ERROR clearing temporary audio recordings: " + ex, LogLevel.ERROR, this );
			AppLog.log( "ERROR clearing temporary audio recordings: ", ex, this );
		}
		
		
		// reset the start time
		startTime			= 0;
	}
	
	// HELPERS
	private void initRecorder( ) {
		if( recorder == null ) {
			try {
				// create a new recorder & assign audio formats
				recorder					= new MediaRecorder( );
		        
		        // declare sources & encoders
		        recorder.setAudioSource( MediaRecorder.AudioSource.MIC );
		        // MediaRecorder requires the source, then the format, then the encoder. The output
		        // file is set later in startToFile, before prepare.
		        recorder.setOutputFormat( MediaRecorder.OutputFormat.MPEG_4 );
		        recorder.setAudioEncoder( MediaRecorder.AudioEncoder.AAC );
		        // 48000 Hz sampling, 96000 bits per second.
		        recorder.setAudioSamplingRate( 48000 );
		        recorder.setAudioEncodingBitRate(96000);
			} catch( Exception ex ) {
				AppLog.log( "ERROR initializing recorder: " + ex, LogLevel.ERROR, this );
				AppLog.log( "ERROR initializing recorder: ", ex, this );
			} 
		}
	}
	
	/**
	 * Returns null when no shared activity exists. ProcessingThread dereferences the result.
	 */
	public Context getContext( ) {
		Context context				= null;
		StateActivity activity		= StateActivity.sharedInstance( );
		
		if( activity != null ) {
			context					= activity.getBaseContext( );
		}
		
		return context;
	}
	
	/**
	 * Method is designed to release the recorder
	 */
	private void releaseRecorder( ) {
		if( recorder != null ) {
			try {
				// The recorder is often already stopped here; the exception is logged and reset
				// and release still run.
				recorder.stop( );
			} catch( Exception ex ) {
				AppLog.log( "ERROR releasing audio recorder, stop failed: " + ex, LogLevel.ERROR, this );
			}
			
			recorder.reset( );
			recorder.release( );
			recorder			= null;
		}
	}
}
