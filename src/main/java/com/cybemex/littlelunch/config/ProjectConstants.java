/*
 * Gathers the file names used for a project's saved images, its video and audio for each story
 * stage, the final video, and shared intro and credits media, plus an enum of positions within a
 * video.
 */
package com.cybemex.littlelunch.config;

public class ProjectConstants {
    // Saved files
    public static String PROJECT_SAVE_PROTAGONIST_IMAGE_FILE_NAME = "protagonistImage.png";
    /**
     * These fields are public and not final, so any code can reassign a name at runtime, and every
     * later reader sees the new value.
     */
    public static String PROJECT_SAVE_MAP_FILE_NAME               = "mapImage.png";
    public static String PROJECT_SAVE_PROTAGONIST_VIDEO_FILE_NAME = "protagonistVideo.mp4";
    public static String PROJECT_SAVE_CONFLICT_VIDEO_FILE_NAME    = "conflictVideo.mp4";
    public static String PROJECT_SAVE_ESCALATION_VIDEO_FILE_NAME  = "escalationVideo.mp4";
    public static String PROJECT_SAVE_CLIMAX_VIDEO_FILE_NAME      = "climaxVideo.mp4";
    public static String PROJECT_SAVE_RESOLUTION_VIDEO_FILE_NAME  = "resolutionVideo.mp4";
    /**
     * Audio recordings use the .mp4 extension like the videos, one file per story stage.
     */
    public static String PROJECT_SAVE_PROTAGONIST_AUDIO_FILE_NAME = "protagonistAudio.mp4";
    public static String PROJECT_SAVE_CONFLICT_AUDIO_FILE_NAME    = "conflictAudio.mp4";
    public static String PROJECT_SAVE_ESCALATION_AUDIO_FILE_NAME  = "escalationAudio.mp4";
    public static String PROJECT_SAVE_CLIMAX_AUDIO_FILE_NAME      = "climaxAudio.mp4";
    public static String PROJECT_SAVE_RESOLUTION_AUDIO_FILE_NAME  = "resolutionAudio.mp4";

    public static String PROJECT_FINAL_VIDEO_FILE_NAME = "finalVideo.mp4";
    
    /**
     * Unlike the PROJECT_SAVE names, these three name media shared by projects, not files saved
     * for each stage.
     */
    public static String PROJECT_VIDEO_INTRO_FILE_NAME = "video_story_intro.mp4";
    public static String PROJECT_AUDIO_INTRO_FILE_NAME = "audio_intro_music.mp3";
    public static String PROJECT_AUDIO_CREDITS_FILE_NAME = "audio_outro_music.mp3";
    
    public static enum VideoTimeSetting  {
        NONE,
        START,
        MIDDLE,
        END,
        
    } // end enum VideoTimeSetting
    
} // end class ProjectConstants
