/*
 * Callbacks made when playback starts and when it stops or reaches its end.
 */
package com.fensavel.gui.advanced;

public interface VideoPlayerViewDelegate {
	public void videoPlayerViewDidStartPlaying(VideoPlayerView videoPlayerView);
	public void videoPlayerViewDidStopPlaying(VideoPlayerView videoPlayerView);
}
