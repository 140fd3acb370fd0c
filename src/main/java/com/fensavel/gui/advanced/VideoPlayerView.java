/*
 * A FrameLayout that plays a local video file through a MediaPlayer drawn into a SurfaceView,
 * which sits inside an inner container and is sized per ContentMode. The surface and player are
 * built on attach and torn down on detach, both posted to the main looper, and visibility changes
 * destroy or rebuild the surface. Public play, pause, resume, stop and seek calls made while the
 * player is preparing or an action is running go into a FIFO queue. onPrepared and onSeekComplete
 * drain that queue, and a seek halts draining until its completion callback. The flags preparing,
 * prepared, playRequested and surfaceRecreateNeeded are the state these paths share.
 */
package com.fensavel.gui.advanced;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.fensavel.file.FileUtils;
import com.fensavel.graphics.ViewScaler;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.geometry.Size;

import java.io.FileInputStream;
import java.util.ArrayList;

public class VideoPlayerView extends FrameLayout implements MediaPlayer.OnCompletionListener,
															MediaPlayer.OnPreparedListener,
															MediaPlayer.OnSeekCompleteListener,
															SurfaceHolder.Callback {
	
	/**
	 * FILL uses the view's measured size unchanged, ASPECT_FIT sizes through ViewScaler.fitWithin
	 * and ASPECT_FILL through ViewScaler.fitCover; see applySize.
	 */
	public enum ContentMode {
		FILL,
		ASPECT_FILL,
		ASPECT_FIT
	}
	
	/**
	 * Holds surfaceView; createSurface and destroySurface add and remove the two together.
	 */
	protected FrameLayout container = null;
	protected SurfaceView surfaceView = null;
	protected SurfaceHolder surfaceHolder = null;
	protected MediaPlayer mediaPlayer = null;
	
	protected String	videoPath = null;
	protected float		volume = 1.f;
	/**
	 * setContentMode only stores this value; it takes effect at the next applySize.
	 */
	protected ContentMode contentMode = ContentMode.ASPECT_FILL;
	
	protected VideoPlayerViewDelegate delegate = null;
	
	/**
	 * Whether the caller last asked to play. onSeekComplete pauses the player when this is false,
	 * because a seek starts the player.
	 */
	private boolean playRequested = false;
	/**
	 * Set just before mediaPlayer.prepare() and cleared only in onPrepared or when prepare throws;
	 * while it is set, public playback calls are queued.
	 */
	private boolean preparing = false;
	private boolean prepared = false;
	/**
	 * Mirrors the holder's surfaceCreated and surfaceDestroyed callbacks.
	 */
	private boolean surfaceExists = false;
	/**
	 * When set, the next surfaceCreated throws the surface away, and surfaceDestroyed then posts a
	 * fresh createSurface, so the output cycles onto a new surface.
	 */
	private boolean surfaceRecreateNeeded = false;
	
	/**
	 * True while the queue is being run, and also while a queued seek waits for onSeekComplete
	 * with actions still behind it.
	 */
	private boolean processingActions = false;
	/**
	 * Created lazily by enqueue; clearActionQueue sets it to null.
	 */
	private ArrayList<QueuedAction> actionQueue = null;
	
	/**
	 * setVisibility rebuilds the surface only while this is true.
	 */
	private boolean attached = false;
	
	/**
	 * Builds only the container here; the surface and the player wait for onAttachedToWindow.
	 */
	public VideoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		try {
			this.setForegroundGravity(Gravity.CENTER);
			this.setClipChildren(true);
			
			if (this.container == null) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				this.container = new FrameLayout(context);
				this.container.setLayoutParams(params);
				this.container.setForegroundGravity(Gravity.CENTER);
				this.container.setClipChildren(true);
			}
			
		} catch (Exception ex) {
			AppLog.logFrom("ERROR creating video player view: " + ex, AppLog.LogLevel.ERROR, this);
			AppLog.logException("ERROR creating video player view: ", ex, this);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.attached = true;
		AppLog.log("VIEW WAS ATTACHED");
		AppLog.log("[[[[[[[create1");
		// Posted so that creation runs on the main looper after onAttachedToWindow has returned.
		Handler uiHandler = new Handler(Looper.getMainLooper());
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				AppLog.log("CREATE surface (when attached)");
				VideoPlayerView.this.createSurface();
				// A player exists here only if it survived from before; a detach releases it and
				// sets it to null.
				if (VideoPlayerView.this.mediaPlayer == null) {
					VideoPlayerView.this.createMediaPlayer();
					// a player rebuilt after a detach takes the video again
					if (VideoPlayerView.this.videoPath != null) {
						VideoPlayerView.this.setVideoPath(VideoPlayerView.this.videoPath);
					}
				}
			}
		});
	}
	
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.attached = false;
        // Teardown is posted too. destroySurface unhooks the player's display before releasePlayer
        // frees the player, and videoPath is kept so the next attach can reload it.
        Handler uiHandler = new Handler(Looper.getMainLooper());
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				AppLog.log("DESTROY surface (when detached)");
		        VideoPlayerView.this.destroySurface();
		        VideoPlayerView.this.releasePlayer();
			}
		});
    }
	
	/**
	 * Defers applySize to a later main-looper pass, so it reads the measured size then rather than
	 * inside the current callback.
	 */
	private void applySizeLater() {
		Handler uiHandler = new Handler(Looper.getMainLooper());
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				applySize();
			}
		});
	}
	
	
	/**
	 * Sizes and centres the surface inside the container. For example, if fitCover returns
	 * 1778x1000 for a 1000x1000 view, leftMargin = (1000-1778)*0.5 = -389 and topMargin = 0, and
	 * the overflow is clipped.
	 */
	private void applySize() {
		AppLog.log("APPLY SIZE - player: " + this.mediaPlayer + " - surface: " + this.surfaceView);
		if (this.mediaPlayer != null && this.surfaceView != null) {
			Size mediaSize = new Size(this.mediaPlayer.getVideoWidth(), this.mediaPlayer.getVideoHeight());
			// Video dimensions read as 0 until they are known, so nothing is applied then;
			// onPrepared posts another attempt.
			if (mediaSize != null && mediaSize.width > 0 && mediaSize.height > 0) {
				// Both are 0 before the first measure pass.
				Size parentSize = new Size(this.getMeasuredWidth(), this.getMeasuredHeight());
				Size fitSize = parentSize;
				switch (this.contentMode) {
					case ASPECT_FIT:
						fitSize = ViewScaler.fitWithin(mediaSize, parentSize);
						break;
						
					case ASPECT_FILL:
						fitSize = ViewScaler.fitCover(mediaSize, parentSize);
						break;
				}
				LayoutParams params = new LayoutParams(fitSize.width, fitSize.height);
				params.leftMargin = (int)((parentSize.width - fitSize.width) * 0.5f);
				params.topMargin = (int)((parentSize.height - fitSize.height) * 0.5f);
				this.surfaceView.setLayoutParams(params);
			}
		}
	}
	
	/**
	 * Has three cases. With no view, it builds the view and holder and registers this as callback.
	 * With a view but no live surface, it flags the pending surface for disposal. With a live
	 * surface, it flags and destroys it, and surfaceDestroyed then posts a fresh createSurface.
	 */
	private void createSurface() {
		AppLog.log("create S - surfaceExists: " + this.surfaceExists + " - surfaceView: " + this.surfaceView + " - surfaceHolder: " + this.surfaceHolder);
		if (!this.surfaceExists) {
			try {
				AppLog.log("try recreate");
				
				if (this.surfaceView == null) {
					this.surfaceView = new SurfaceView(this.getContext());
					// Has no effect while the player is null or has no video size yet.
					this.applySize();
					this.container.addView(this.surfaceView);
					this.addView(this.container);
					AppLog.log("ACTUAL recreate");
				}
				else {
					this.surfaceRecreateNeeded = true;
				}
				if (this.surfaceHolder == null) {
					this.surfaceHolder = this.surfaceView.getHolder();
					this.surfaceHolder.addCallback(this);
					this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				}
			
			} catch (Exception ex) {
				AppLog.logFrom("ERROR creating video player surface: " + ex, AppLog.LogLevel.ERROR, this);
				AppLog.logException("ERROR creating video player surface: ", ex, this);
			}
		}
		else {
			this.surfaceRecreateNeeded = true;
			AppLog.log("]]]]]]DESTROY-3");
			this.destroySurface();
			
		}
		AppLog.log("FINISHED create S - surfaceExists: " + this.surfaceExists + " - surfaceView: " + this.surfaceView + " - surfaceHolder: " + this.surfaceHolder);
	}
	
	/**
	 * Clears the player's display first so it stops drawing into a surface that is being removed.
	 * surfaceExists is left alone here; surfaceDestroyed resets it.
	 */
	private void destroySurface() {
		AppLog.log("destroy S - surfaceView: " + this.surfaceView + " - surfaceHolder: " + this.surfaceHolder + " - childView: " + this.container);
		
		if (this.mediaPlayer != null) {
			this.mediaPlayer.setDisplay(null);
			this.mediaPlayer.setSurface(null);
		}
		
		if (this.surfaceView != null) {
			if (this.container != null) {
				this.container.removeView(this.surfaceView);
				this.removeView(this.container);
			}
			this.surfaceView = null;
		}
		
		if (this.surfaceHolder != null) {
			this.surfaceHolder = null;
		}
	}
	
	public boolean isPlaying() {
		boolean playing = false;
		if (this.mediaPlayer != null) {
			playing = this.mediaPlayer.isPlaying();
		}
		return playing;
	}
	
	public int getCurrentPosition() {
		int position = 0;
		if (this.mediaPlayer != null) {
			position = this.mediaPlayer.getCurrentPosition();
		}
		return position;
	}
	
	/**
	 * Acts only on a real change: hiding destroys the surface, and showing rebuilds it only while
	 * attached.
	 */
	@Override
	public void setVisibility(int visibility) {
		if (visibility != this.getVisibility()) {
			super.setVisibility(visibility);
			int viewVisibility = this.getVisibility();
			if (viewVisibility == View.INVISIBLE || viewVisibility == View.GONE) {
				// Kill the output surface
				if (this.surfaceView != null) {
					AppLog.log("]]]]]]DESTROY-4");
					this.destroySurface();
				}
			}
			else {
				if (this.attached) {
					AppLog.log("[[[[[[[create2");
					this.createSurface();
				}
			}
		}
	}
	
	public void play() {
		this.startPlayback(false);
	}
	
	/**
	 * The queue passes forced=true so that its own actions skip the queue check. The player is
	 * prepared on demand, and the delegate hears of a start only when the player was not already
	 * playing.
	 */
	private void startPlayback(boolean forced) {
		AppLog.log("player start: " + this.mediaPlayer + " - forced: " + forced + " - preparing: " + this.preparing + " - processingActions: " + this.processingActions);
		if (this.mediaPlayer != null) {
			if (!forced && (this.preparing || this.processingActions)) {
				this.enqueueAction(Action.ACTION_PLAY);
			}
			else {
				try {
					if (!this.mediaPlayer.isPlaying()) {
						if (!this.prepared) {
							this.prepare();
						}
						AppLog.log("player start actual");
						this.mediaPlayer.start();
						if (this.delegate != null) {
							this.delegate.videoPlayerViewDidStartPlaying(this);
						}
					}
				} catch (Exception ex) {
					AppLog.logFrom("ERROR playing video: " + ex, AppLog.LogLevel.ERROR, this);
					AppLog.logException("ERROR playing video: ", ex, this);
				}
			}
		}
		// Set even when queued or without a player, so a pending seek completion leaves playback
		// running.
		this.playRequested = true;
	}
	
	public void pause() {
		this.pausePlayback(false);
	}
	
	/**
	 * Clearing playRequested makes a pending seek completion pause the player.
	 */
	private void pausePlayback(boolean forced) {
		if (this.mediaPlayer != null) {
			if (!forced && (this.preparing || this.processingActions)) {
				this.enqueueAction(Action.ACTION_PAUSE);
			}
			else {
				try {
					this.mediaPlayer.pause();
				} catch (Exception ex) {
					AppLog.logFrom("ERROR pausing video: " + ex, AppLog.LogLevel.ERROR, this);
					AppLog.logException("ERROR pausing video: ", ex, this);
				}
			}
		}
		this.playRequested = false;
	}
	
	public void resume() {
		this.resumePlayback(false);
	}
	
	/**
	 * Unlike startPlayback, this neither prepares the player nor notifies the delegate.
	 */
	private void resumePlayback(boolean forced) {
		if (this.mediaPlayer != null) {
			if (!forced && (this.preparing || this.processingActions)) {
				this.enqueueAction(Action.ACTION_RESUME);
			}
			else {
				try {
					this.mediaPlayer.start();
				} catch (Exception ex) {
					AppLog.logFrom("ERROR resuming video: " + ex, AppLog.LogLevel.ERROR, this);
					AppLog.logException("ERROR resuming video: ", ex, this);
				}
			}
		}
		this.playRequested = true;
	}
	
	public void stop() {
		this.stopPlayback(false, true);
	}
	
	/**
	 * Public stop() always resets. setVideoPath passes reset=false, because resetPlayer calls back
	 * into setVideoPath and would recurse.
	 */
	private void stopPlayback(boolean forced, boolean reset) {
		if (this.mediaPlayer != null) {
			if (!forced && (this.preparing || this.processingActions)) {
				this.enqueueAction(Action.ACTION_STOP);
			}
			else {
				// Read before stop() changes it; the delegate is notified only if the player was
				// playing.
				boolean isPlaying = this.mediaPlayer.isPlaying();
				try {
					if (isPlaying) {
						this.mediaPlayer.stop();
					}
					if (reset) {
						this.resetPlayer();
					}
				} catch (Exception ex) {
					AppLog.logFrom("ERROR stopping video: " + ex, AppLog.LogLevel.ERROR, this);
					AppLog.logException("ERROR stopping video: ", ex, this);
				}
				if (isPlaying && this.delegate != null) {
					this.delegate.videoPlayerViewDidStopPlaying(this);
				}
			}
		}
		this.playRequested = false;
	}
	
	/**
	 * reset() drops the data source, so the same path is reloaded. prepared is captured first
	 * because setVideoPath clears it. setVideoPath also empties the action queue.
	 */
	private void resetPlayer() {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.reset();
			boolean prepare = this.prepared;
			this.setVideoPath(this.videoPath);
			if (prepare) {
				this.prepare();	
			}
		}
	}
	
	/**
	 * Guarded against re-entry. Only onPrepared sets prepared, and a failure clears preparing so a
	 * later call can retry.
	 */
	public void prepare() {
		if (this.mediaPlayer != null) {
			try {
				if (!this.preparing && !this.prepared) {
					this.preparing = true;
					this.mediaPlayer.prepare();
				}
			} catch (Exception ex) {
				AppLog.logFrom("ERROR preparing video[" + this.videoPath + "]: " + ex, AppLog.LogLevel.ERROR, this);
				AppLog.logException("ERROR preparing video[player: " + this.mediaPlayer + "]: ", ex, this);
				this.preparing = false;
			}
		}
	}
	
	public void seekTo(int millis) {
		this.seekPlayback(millis, false);
	}
	
	/**
	 * A queued seek carries its milliseconds in QueuedAction.value. The target is clamped to
	 * 0..duration: seekTo(-50) becomes 0, and seekTo(90000) on a 60000 ms video becomes 60000.
	 */
	private void seekPlayback(int millis, boolean forced) {
		if (this.mediaPlayer != null) {
			if (!forced && (this.preparing || this.processingActions)) {
				QueuedAction action = new QueuedAction(Action.ACTION_SEEK, millis);
				this.enqueue(action);
			}
			else {
				if (millis < 0) {
					millis = 0;
				}
				try {
					if (!this.prepared) {
						this.prepare();
					}
					int duration = this.mediaPlayer.getDuration();
					if (millis > duration) {
						millis = duration;
					}
					boolean playing = this.mediaPlayer.isPlaying();
					if (!playing) {
						// start it, then pause later
						this.mediaPlayer.start();
					}
					this.mediaPlayer.seekTo(millis);
				} catch (Exception ex) {
					AppLog.logFrom("ERROR seeking video to position[" + millis + "]: " + ex, AppLog.LogLevel.ERROR, this);
					AppLog.logException("ERROR seeking video to position[" + millis + "]: ", ex, this);
				}
			}
		}
	}
	
	private void applyVolume(float val) {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.setVolume(val, val);
		}
	}
	
	/**
	 * The level is always stored. It is applied at once only when the player is not preparing;
	 * otherwise onSeekComplete applies it.
	 */
	public void setVolume(float level) {
		this.volume = level;
		if (this.mediaPlayer != null && !this.preparing) {
			this.applyVolume(this.volume);
		}
	}
	
	public void setContentMode(ContentMode mode) {
		this.contentMode = mode;
	}
	
	public String getVideoPath() {
		return this.videoPath;
	}
	/**
	 * Resets the prepare flags and the queue, then loads the file. A null or empty path releases
	 * the player instead. A missing file is only logged.
	 */
	public void setVideoPath(String path) {
		this.videoPath = path;
		this.clearActionQueue();
		this.preparing = false;
		this.prepared = false;
		// Forced so that the stop is not queued behind the queue just cleared.
		this.stopPlayback(true, false);
		if (this.videoPath != null && this.videoPath.length() > 0) {
			this.createMediaPlayer();
			if (this.mediaPlayer != null) {
				try {
					if (FileUtils.fileExists(this.videoPath)) {
						AppLog.log("PLAYER set vid path - found file");
						// The player reads from the descriptor, and the stream is closed once
						// setDataSource has taken it.
						FileInputStream fis = new FileInputStream(this.videoPath);
						if (fis != null) {
							// a player that had a source takes a new one only after a reset
							this.mediaPlayer.reset();
							this.mediaPlayer.setDataSource(fis.getFD());
							fis.close();
							this.prepare();
							// Muted so the brief start used by the first seek is silent;
							// onSeekComplete restores the stored volume.
							this.applyVolume(0.f);
							// If preparing is still set, this seek is queued and runs when
							// onPrepared drains the queue; otherwise it runs at once.
							this.seekTo(0);
							AppLog.log("PLAYER set vid path - prepared and seeked");
						}
						else {
							AppLog.logFrom("ERROR setting video path, could not create input stream for file[ " + this.videoPath + "]", AppLog.LogLevel.WARNING, this);
						}
					}
					else {
						AppLog.logFrom("ERROR setting video path, no file exits at " + this.videoPath, AppLog.LogLevel.WARNING, this);
					}
				} catch (Exception ex) {
					AppLog.logFrom("ERROR setting video path: " + ex + ", " + ex.getMessage(), AppLog.LogLevel.ERROR, this);
				}
			}
		}
		else {
			try {
				this.releasePlayer();
			} catch (Exception ex) {
				AppLog.logFrom("ERROR clearing video path: " + ex, AppLog.LogLevel.ERROR, this);
				AppLog.logException("ERROR clearing video path: ", ex, this);
			}
		}
	}
	
	public void setDelegate(VideoPlayerViewDelegate object) {
		this.delegate = object;
	}
	public VideoPlayerViewDelegate getDelegate() {
		return this.delegate;
	}
	
	// Surface callbacks
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If a rebuild was flagged, the surface is discarded, and surfaceDestroyed then posts
		// createSurface. Otherwise the surface is sized, a player is ensured and the display is
		// attached once the surface is valid.
		this.surfaceExists = true;
		if (this.surfaceRecreateNeeded) {
			this.destroySurface();
		}
		else {
			try {
				try {
					if (this.surfaceView != null) {
						this.applySizeLater();
					}
				} catch (Exception ex) {
					AppLog.logFrom("ERROR creating surface, failed to set layout parameters: " + ex, AppLog.LogLevel.ERROR, this);
				}
			
				// Reloads through setVideoPath; a null path only releases, which is a no-op here.
				if (this.mediaPlayer == null) {
					this.setVideoPath(this.videoPath);
				}
				
				if (this.mediaPlayer != null && this.surfaceHolder != null) {
					Surface surface = this.surfaceHolder.getSurface();
					if (surface != null && surface.isValid()) {
						mediaPlayer.setDisplay(this.surfaceHolder);
					}
				}
			
				if (this.container != null) {
					this.container.invalidate();
				}
				if (this.surfaceView != null) {
					this.surfaceView.invalidate();
				}
			} catch (RuntimeException ex) {
				AppLog.logFrom("ERROR creating surface: " + ex, AppLog.LogLevel.ERROR, this);
				AppLog.logException("ERROR creating surface: ", ex, this);
			}
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		AppLog.log("player SURFACE destroyed");
		try {
			this.surfaceHolder = null;
		} catch (RuntimeException ex) {
			AppLog.logFrom("ERROR destroying surface: " + ex, AppLog.LogLevel.ERROR, this);
			AppLog.logException("ERROR destroying surface: ", ex, this);
		}
		this.surfaceExists = false;
		if (this.surfaceRecreateNeeded) {
			this.surfaceRecreateNeeded = false;
			
			Handler uiHandler = new Handler(Looper.getMainLooper());
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					AppLog.log("[[[[[[[create4");
					VideoPlayerView.this.createSurface();
				}
			});
			
		}
	}
	
	
	
	// ===== Action queue
	
	public enum Action {
		/**
		 * ACTION_NONE is only the QueuedAction default and has no case in processNextAction.
		 */
		ACTION_NONE,
		ACTION_STOP,
		ACTION_PLAY,
		ACTION_PAUSE,
		ACTION_RESUME,
		ACTION_SEEK
	}
	
	private class QueuedAction {
		public Action action = Action.ACTION_NONE;
		public int value = 0;
		
		public QueuedAction(Action id) {
			this.action = id;
		}
		
		public QueuedAction(Action id, int value) {
			this.action = id;
			this.value = value;
		}
	}
	
	private void enqueueAction(Action actionID) {
		QueuedAction action = new QueuedAction(actionID);
		this.enqueue(action);
	}
	
	/**
	 * Starts draining at once only when idle and not preparing; otherwise onPrepared or
	 * onSeekComplete picks the action up.
	 */
	private void enqueue(QueuedAction action) {
		if (action != null) {
			if (this.actionQueue == null) {
				this.actionQueue = new ArrayList<QueuedAction>();
			}

			this.actionQueue.add(action);
			if (!this.processingActions && !this.preparing) {
				this.processNextAction();
			}
		}
	}
	
	/**
	 * Runs actions in FIFO order, each forced, and recurses until the queue is empty or a seek
	 * runs. With [PLAY, SEEK 500, PAUSE], PLAY runs, SEEK runs and stops draining with
	 * processingActions still true, and onSeekComplete then runs PAUSE and clears it.
	 */
	private void processNextAction() {
		if (this.actionQueue != null && this.actionQueue.size() > 0) {
			this.processingActions = true;
			QueuedAction action = this.actionQueue.remove(0);
			if (action != null) {
				// Computed before the action runs. A STOP can replace the queue through
				// resetPlayer and setVideoPath, and the recursive call rechecks it.
				boolean triggerNextAction = this.actionQueue.size() > 0;
				switch (action.action) {
				case ACTION_STOP:	this.stopPlayback(true, true);		break;
				case ACTION_PLAY:	this.startPlayback(true);			break;
				case ACTION_PAUSE:	this.pausePlayback(true);			break;
				case ACTION_RESUME:	this.resumePlayback(true);			break;
				case ACTION_SEEK:	this.seekPlayback(action.value, true); triggerNextAction = false;	break;
				}
				
				if (triggerNextAction) {
					this.processNextAction();
				}
				else {
					// Stays true while actions wait behind a seek, so new calls queue behind them.
					this.processingActions = this.actionQueue != null && this.actionQueue.size() > 0;
				}
			}
			else {
				this.processNextAction();
			}
		}
		else {
			this.processingActions = false;
		}
	}
	
	/**
	 * Drops pending actions but leaves processingActions as it is.
	 */
	private void clearActionQueue() {
		this.actionQueue = null;
	}
	
	
	
	
	
	// OnSeekCompleteListener
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Undoes the start made by seekPlayback unless play was requested, restores the volume
		// muted by setVideoPath and then drains the queue.
		if (!this.playRequested) {
			if (this.mediaPlayer != null) {
				this.mediaPlayer.pause();
			}
		}
		if (this.mediaPlayer != null) {
			this.applyVolume(this.volume);
		}
		this.processNextAction();
	}

	// OnCompletionListener
	@Override
	public void onCompletion(MediaPlayer mp) {
		this.playRequested = false;
		if (this.delegate != null) {
			this.delegate.videoPlayerViewDidStopPlaying(this);
		}
	}

	// OnPreparedListener
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Marks the player ready, sizes the surface now that the video size is known and runs the
		// queued actions.
		this.preparing = false;
		this.prepared = true;
		this.applySizeLater();
		if (this.attached) {
			this.applySizeLater();
		}
		this.processNextAction();
	}
	
	/**
	 * Does nothing if a player exists. On failure the field stays null, and every caller checks
	 * for that.
	 */
	private void createMediaPlayer() {
		if (this.mediaPlayer == null) {
			try {
				this.mediaPlayer = new MediaPlayer();
				this.applyVolume(this.volume);
				this.mediaPlayer.setOnSeekCompleteListener(this);
				this.mediaPlayer.setOnCompletionListener(this);
				this.mediaPlayer.setOnPreparedListener(this);
			} catch (Exception ex) {
				AppLog.logFrom("ERROR creating media player: " + ex, AppLog.LogLevel.ERROR, this);
				AppLog.logException("ERROR creating media player: ", ex, this);
			}
		}
	}
	
	/**
	 * Nulled so that createMediaPlayer can build a fresh player. The prepare flags are not reset
	 * here; setVideoPath resets them when the file is reloaded.
	 */
	private void releasePlayer() {
		if (this.mediaPlayer != null) {
			this.mediaPlayer.setDisplay(null);
			this.mediaPlayer.reset();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}
	}
}
