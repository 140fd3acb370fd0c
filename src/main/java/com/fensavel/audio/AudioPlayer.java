package com.fensavel.audio;

import android.media.MediaPlayer;

import com.fensavel.file.FileUtils;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.AppLog.LogLevel;

import java.io.FileInputStream;

/**
 * Class represents the audio playback class for the standard Android Media
 * Player
 * 
 * 
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener  {
	
	// MEMBERS
	protected 		MediaPlayer				player			= null;
	protected 		String					path			= null;
	protected		AudioPlayerListener		listener		= null;
	private 		boolean					playing			= false;
	private			boolean					prepared		= false;
	
	// METHODS
	public AudioPlayer() {
		try {
			createPlayer( );
		} catch( Exception ex ) {
			AppLog.log( "ERROR creating audio player: " + ex, LogLevel.ERROR, this );
		}
	}
	
	// AUDIO METHODS
	public void play( ) {
		if( player != null ) {
			try {
				
				if( !prepared ) {
					prepare( );
				}
				
				player.start( );
			} catch( Exception ex ) {
				AppLog.log( "ERROR playing audio: " + ex, LogLevel.ERROR, this );
			}
		}
		// Set even when there is no player or start failed, so onSeekComplete will not pause.
		playing = true;
	}
	
	public void stop( ) {
		if( player != null ) {
			try {
				player.stop( );
				// A stopped MediaPlayer cannot start again until reset and given its data source,
				// so reset reloads the path and prepares again.
				reset( );
			} catch( Exception ex ) {
				AppLog.log( "ERROR stopping audio: " + ex, LogLevel.ERROR, this );
			}
		}
		
		playing = false;
	}
	
	public void prepare( ) {
		if( player != null ) {
			try {
				player.prepare( );
				prepared	= true;
			} catch( Exception ex ) {
				AppLog.log( "ERROR preparing audio: " + ex, LogLevel.ERROR, this ); 
			}
		}
	}
	
	public void setPath( String pathString ) {
		path			= pathString;
		prepared		= false;
		
		// A null or empty path releases the player. play then does nothing until a non-empty path
		// is set.
		if( path != null && path.length( ) > 0 ) {
			createPlayer( );
			
			if( player != null ) {
				try {
					// set data source
					if( FileUtils.fileExists( path ) ) {
						FileInputStream inputStream		= new FileInputStream( path );
						if( inputStream != null ) {
							// a player holding a source takes a new one only after a reset
							player.reset( );
							player.setDataSource( inputStream.getFD( ) );
							inputStream.close( );
						} else {
							AppLog.log( "ERROR setting audio path, could not create input stream for file[ " + path + "]", LogLevel.WARNING, this );
						}
					} else {
						AppLog.log( "ERROR setting audio path, no file exits at " + path, LogLevel.WARNING, this );
					}
				} catch( Exception ex ) {
					AppLog.log( "ERROR setting audio path: " + ex, LogLevel.ERROR, this );
				}
			}
		} else {
			// release any existing audio player
			if( player != null ) {
				try {
					releasePlayer( );
				} catch( Exception ex ) {
					AppLog.log( "ERROR clearing audio path: " + ex, LogLevel.ERROR, this );
				}
			}
		}
	}
	
	// EVENTS
	public void onSeekComplete( MediaPlayer mp ) {
		// pause the mediaplayer
		if( !playing && player != null ) {
			player.pause( );
		}
	}
	
	public void onCompletion( MediaPlayer mp ) {
		playing		= false;

		AppLog.log( "player on completion - delegate: " + listener );
		
		if( listener != null ) {
			listener.playbackFinished( this );
		}
	}
	
	// HELPERS
	private void reset( ) {
		if( player != null ) {
			player.reset( );
			// setPath clears prepared, so the old value is read first to decide whether to prepare
			// again.
			boolean wasPrepared			= prepared;
			setPath( path );
			
			if( wasPrepared ) {
				prepare( );
			}
		}
	}
	
	/**
	 * Method is designed to create a new instance of the player & assign
	 * various listeners.
	 */
	private void createPlayer( ) {
		// Reuses an existing player, so listeners are assigned only once per instance.
		if( player == null ) {
			player							= new MediaPlayer( );
			
			// assign listeners & properties
			player.setOnSeekCompleteListener( this );
			player.setOnCompletionListener( this );
		}
	}
	
	/**
	 * Method is designed to release the current player if one exists
	 */
	private void releasePlayer( ) {
		if( player != null ) {
			player.reset( );
			player.release( );
			player				= null;
		}
	}
}
