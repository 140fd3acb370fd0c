/*
 * A FrameLayout that shows a camera preview on a SurfaceView and records video as a list of
 * segments, each in its own temporary MP4 file. Pausing stops and releases the MediaRecorder and
 * keeps the segment; resuming starts a new recorder on a new temporary file. On stop,
 * encodeSegments starts an EncodingTask that joins the segments into recordFilePath off the main
 * thread, and a FinishTask back on the main thread deletes the segment files and notifies the
 * delegate. The camera is opened from the surface callbacks through setCamera and setInputDevice,
 * which also pick the preview and video sizes. The camera must be unlocked for the recorder while
 * recording and locked again when the recorder is released.
 */
package com.fensavel.gui.advanced;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fensavel.file.FileUtils;
import com.fensavel.graphics.ViewScaler;
import com.fensavel.gui.advanced.capture.ImageCaptureHolder;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.geometry.Size;
import com.fensavel.segment.VideoSegment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoCaptureView
extends FrameLayout
implements Camera.PreviewCallback, SurfaceHolder.Callback

{
	/**
	 * NONE is what setCamera stores when no detected camera matches the request; ANY resolves to
	 * the back camera first, then the front one.
	 */
	public enum CameraDevice {
		CAMERA_DEVICE_NONE,
		CAMERA_DEVICE_FRONT,
		CAMERA_DEVICE_BACK,
		CAMERA_DEVICE_ANY,
	}
	protected SurfaceView  surfaceView = null;
	protected SurfaceHolder   surfaceHolder = null;
	protected MediaRecorder   mediaRecorder = null;
	/**
	 * Final output file; segments are written to temporary files and only the encoding step writes
	 * here.
	 */
	protected String          recordFilePath = null;
	/**
	 * Temporary file of the segment being recorded; startRecordingToFile sets it and
	 * finishCurrentSegment clears it, and while it is set a new recording is refused.
	 */
	protected String          tempFilePath = null;
	protected boolean         recording = false;
	/**
	 * Set by pauseRecording and kept until stopRecording, cleanupSegments or EncodingTask clears
	 * it; finishCurrentSegment reads it to choose between reporting a pause and encoding.
	 */
	protected boolean         paused = false;
	protected Camera          camera = null;
	/**
	 * Camera ids from detectCameras; -1 means no camera of that facing was found.
	 */
	protected int             backCameraId = -1;
	protected int             frontCameraId = -1;
	protected CameraDevice    cameraDevice = CameraDevice.CAMERA_DEVICE_ANY;
	/**
	 * Id of the open camera, or -1 after releaseCamera, so setInputDevice can skip reopening the
	 * same id.
	 */
	protected int             inputDeviceId = -1;
	protected boolean         audioEnabled = true;
	private Size  previewSize = null;
	Size          videoSize = null;
	protected VideoCaptureViewDelegate  delegate = null;
	/**
	 * Records that startPreview was asked for, so setInputDevice starts the preview when it opens
	 * a camera later.
	 */
	protected boolean         previewActive = false;
	
	/**
	 * Created on the first finished segment; package-visible because EncodingTask reads and clears
	 * it.
	 */
	ArrayList<VideoSegment>    segments = null;

	public VideoCaptureView(Context context, AttributeSet attrs)
	{

		super(context, attrs);
		// Errors are only logged, so the view still inflates on a device with no camera; this step
		// queries camera info and registers the surface callback, and the camera itself is opened
		// in surfaceCreated.
		try {
			detectCameras();
			initSurfaceView();
		}
		catch (Exception ex) {
			AppLog.logFrom("ERROR creating video capture view: " + ex, AppLog.LogLevel.ERROR, this);
			AppLog.logException("ERROR creating video capture view: ", ex, this);
		}
	}
	/**
	 * Each step runs only when its field is null, so repeated calls add no second view or
	 * callback.
	 */
	private void initSurfaceView()
	{
		try {
			if (surfaceView == null) {
				FrameLayout.LayoutParams params;
				params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);

				surfaceView = new SurfaceView(getContext());		
				surfaceView.setLayoutParams(params);
				addView(surfaceView);
			}
			if (surfaceHolder == null) {
				surfaceHolder = surfaceView.getHolder();
				surfaceHolder.addCallback(this);
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
		}
		catch (Exception ex) {
			AppLog.logFrom("ERROR creating video player surface: " + ex, AppLog.LogLevel.ERROR, this);
			AppLog.logException("ERROR creating video player surface: ", ex, this);
		}
			
	}
	/**
	 * Clearing both fields lets the next initSurfaceView build a fresh view and register the
	 * callback again.
	 */
	private void releaseSurfaceView()
	{
		if (surfaceView != null) {
			removeView(surfaceView);
			surfaceView = null;
		}
		if (surfaceHolder != null) {
			surfaceHolder = null;
		}
	}

	

	/**
	 * previewActive is set before anything else, so when the camera is not open yet, the later
	 * setInputDevice call from surfaceCreated starts the preview itself.
	 */
	public void startPreview() 
	{

		AppLog.log("START vid capture");
		previewActive = true;
		initSurfaceView();
		if (camera != null) {
			try {
				camera.startPreview();
			}
			catch (Exception ex) {
				AppLog.logFrom("ERROR starting video capture preview: " + ex, AppLog.LogLevel.ERROR, this);
				AppLog.logException("ERROR starting video capture preview[" + previewSize + "] - videoSize[" + videoSize + "]: ", ex, this);
			}
		}
		else {
			AppLog.logFrom("ERROR starting camera preview, no camera found", AppLog.LogLevel.ERROR, this);
		}
		AppLog.log("START vid capture END");
	}
	/**
	 * The camera is released here as well as stopped, so the next preview must reopen it through
	 * the surface callbacks.
	 */
	public void stopPreview() 
	{

		if (camera != null) {
			try {
		        camera.stopPreview();
		        releaseCamera();
			}
			catch (Exception ex) {
				AppLog.logFrom("ERROR stopping video capture preview: " + ex, AppLog.LogLevel.ERROR, this);
				AppLog.logException("ERROR stopping video capture preview: ", ex, this);
			}
		}
		releaseSurfaceView();
		previewActive = false;
	}
	public boolean isPreviewing()
	{
		return camera != null  &&  previewActive;
	}
	public boolean isRecording()
	{
		return recording;
	}
	public boolean isPaused()
	{
		// True only between a pause and the next resume or stop.
		return paused  &&   !isRecording();
	}
	public boolean hasCamera()
	{
		return frontCameraId >= 0  ||  backCameraId >= 0;
	}
	/**
	 * Uses the stored output path and always overwrites an existing file.
	 */
	public void startRecording()
	{
		if (recordFilePath != null  &&  recordFilePath.length() > 0) {
			startRecordingToFile(recordFilePath, true);
		}
		else {
			AppLog.logFrom("ERROR recording video, no record file specified", AppLog.LogLevel.WARNING, this);
		}
	}
	/**
	 * Refuses while a segment's temporary file is set, unless the view is paused on the same
	 * output file; after a pause tempFilePath is already null, so a resume passes this check.
	 */
	public void startRecordingToFile(String filePath, boolean overwrite)
	{
		AppLog.log("record to file: " + filePath + " - overwrite: " + overwrite + " - is paused: " + isPaused() + " - active path: " + tempFilePath);
		if (tempFilePath != null  &&  (!isPaused()  ||  !recordFilePath.equals(filePath))) {
			AppLog.logFrom("ERROR recording to file[" + filePath + "], recording already active", AppLog.LogLevel.WARNING, this);		
		}
		else if (filePath != null  &&  filePath.length() > 0) {
			boolean record = true;
			File f = new File(filePath);
			if (f != null) {
				if (!f.isDirectory()) {
					// A failed delete is only logged and recording still goes ahead.
					if (f.exists()  &&  overwrite) {
						if (!FileUtils.deleteFile(filePath)) {
							AppLog.logFrom("ERROR recording video, unable to overwrite file[" + filePath + "]", AppLog.LogLevel.WARNING, this);
						}
							
					}
					else if (f.exists()) {
						record = false;
						AppLog.logFrom("ERROR recording video, file[" + filePath + "] already exists and overwrite option was not specified", AppLog.LogLevel.WARNING, this);
					}
				}
				else {
					AppLog.logFrom("ERROR recording video, file is a directory[" + filePath + "]", AppLog.LogLevel.WARNING, this);
					record = false;
				}
			}
			else {
				AppLog.logFrom("ERROR recording video, invalid file[" + filePath + "]", AppLog.LogLevel.WARNING, this);
				record = false;
			}
			if (record) {
				prepareRecorder();
				if (mediaRecorder != null) {
					// Every segment, including each one after a resume, gets a new temporary file;
					// recordFilePath is set only once that path exists.
					String tempPath = FileUtils.createTempFilePath(".mp4", null);
					if (tempPath != null  &&  tempPath.length() > 0) {
						recordFilePath = filePath;
						tempFilePath = tempPath;
						try {
							mediaRecorder.setOutputFile(tempPath);
							if (camera != null) {
								// Preview is stopped and the camera unlocked before prepare,
								// because MediaRecorder must take over the camera to record from
								// it; releaseRecorder locks it again.
								camera.stopPreview();

								try {
									camera.unlock();
								}
								catch (Exception ex) {
									AppLog.logFrom("ERROR recording video, failed to unlock camera: " + ex, AppLog.LogLevel.ERROR, this);
								}
							}
							try {
								mediaRecorder.prepare();
								mediaRecorder.start();
							}
							catch (Exception ex) {
								AppLog.logFrom("ERROR recording video, unable to prepare recorder: " + ex, AppLog.LogLevel.ERROR, this);
								AppLog.logException("ERROR recording video, unable to prepare recorder: ", ex, this);
								// Rethrown so the outer handler below resets recording and
								// tempFilePath.
								throw ex;
							}
							AppLog.log("recorder START - tempPath: " + tempPath);
							recording = true;
							if (delegate != null) {
								delegate.videoCaptureViewDidStartRecording(this);
							}
						}
						catch(Exception ex) {
							AppLog.logFrom("ERROR recording video, exception: " + ex, AppLog.LogLevel.ERROR, this);
							AppLog.logException("ERROR recording video, exception: ", ex, this);
							recording = false;
							// Clearing the temporary path means the guard above does not block the
							// next attempt.
							tempFilePath = null;
						}
					}
					else {
						AppLog.logFrom("ERROR recording video, failed to generate temporary file path", AppLog.LogLevel.WARNING, this);
					}
				}
				else {
					AppLog.logFrom("ERROR recording video, unable to create recorder", AppLog.LogLevel.WARNING, this);
				}
			}
		}
		else {
			AppLog.logFrom("ERROR recording video, no file path specified", AppLog.LogLevel.WARNING, this);
		}
	}
	/**
	 * paused is cleared before finishCurrentSegment, so that method encodes the segments instead
	 * of reporting a pause; a failed stop is only logged and the segment is still added.
	 */
	public void stopRecording()
	{
		if (mediaRecorder != null) {
			paused = false;
			try {
				try {
					mediaRecorder.stop();
				}
				catch (Exception ex) {
					AppLog.logFrom("ERROR stopping recording, stop failed: " + ex, AppLog.LogLevel.ERROR, this);
				}
				finishCurrentSegment();
				releaseRecorder();
				AppLog.log("stop pressed - end");
			}
			catch (Exception ex) {
				AppLog.logFrom("ERROR stopping recording: " + ex, AppLog.LogLevel.ERROR, this);
				AppLog.logException("ERROR stopping recording: ", ex, this);
			}
		}
		else if (paused) {
			// Stopped while paused: the recorder is already released, so the kept segments are
			// encoded.
			paused = false;
			encodeSegments();
		}
	}
	/**
	 * paused is set before finishCurrentSegment, so the segment is kept and the delegate hears of
	 * a pause instead of an encode starting; the recorder is released, and a resume builds a new
	 * one.
	 */
	public void pauseRecording()
	{
		if (mediaRecorder != null) {
			paused = true;
			try {
				try {
					mediaRecorder.stop();
				}
				catch (Exception ex) {
					AppLog.logFrom("ERROR pausing recording, stop failed: " + ex, AppLog.LogLevel.ERROR, this);
				}
				finishCurrentSegment();
				releaseRecorder();
			}
			catch (Exception ex) {
				AppLog.logFrom("ERROR pausing recording: " + ex, AppLog.LogLevel.ERROR, this);
				AppLog.logException("ERROR pausing recording: ", ex, this);
			}
		}
	}
	/**
	 * Takes a JPEG, crops it to the view's proportions, mirrors front-camera shots, and passes the
	 * result to the callback; with no open camera the callback is never called.
	 */
	public void captureImage(final ImageCaptureHolder callback)
	{
		if (callback != null) {
			Camera.PictureCallback jpegHandler = new Camera.PictureCallback() {

				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					try {
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, null);
						Bitmap result = bitmap;

						// Inside this handler, this is the PictureCallback object, so the logs and
						// onCaptureImage receive it and not the view.
						Size viewSize = new Size(getMeasuredWidth(), getMeasuredHeight());
						Size imageSize = new Size(bitmap.getWidth(), bitmap.getHeight());
						if (imageSize.width > 0  &&  imageSize.height > 0) {
							// The image is scaled to finalSize and centred in a containerSize
							// bitmap; what spills past the bitmap edges is cut off.
							Size containerSize = ViewScaler.fitWithin(viewSize, imageSize);
							Size finalSize = ViewScaler.fitCover(imageSize, containerSize); 
							// Offsets are half the size difference and may be negative: for a
							// 1000x750 container and a 1000x800 final size, yPos is -25, trimming
							// 25 pixels from top and bottom.
							int xPos = (int)( (containerSize.width - finalSize.width) * 0.5f );
							int yPos = (int)( (containerSize.height - finalSize.height) * 0.5f );
							float scaleX = (float)finalSize.width / imageSize.width;
							float scaleY = (float)finalSize.height / imageSize.height;

							// mirror front camera images horizontally
							if (cameraDevice == CameraDevice.CAMERA_DEVICE_FRONT) {
								AppLog.log("flip image");
								scaleX = -scaleX;
								// A negative x scale maps the image onto the range from minus the
								// final width up to 0, so shifting by the width brings it back:
								// with width 1000 and xPos 0 it ends up at 1000 and covers 0 to
								// 1000.
								xPos += finalSize.width;
							}
							try {
								AppLog.log("crop image - original size: " + imageSize.width + ", " + imageSize.height + " - view size: " + viewSize.width + ", " + viewSize.height 
										+ " - containerSize: " + containerSize.width + ", " + containerSize.height
										+ " - croped rect: " + xPos + ", " + yPos + " - " +  finalSize.width + ", " + finalSize.height);
								result = Bitmap.createBitmap(containerSize.width, containerSize.height, bitmap.getConfig());
								Matrix matrix = new Matrix();
								// The translate is applied after the scale, because preScale puts
								// the scale first in the matrix.
								matrix.postTranslate(xPos, yPos);
								matrix.preScale(scaleX, scaleY);
								Canvas canvas = new Canvas(result);
								Paint paint = new Paint();
								canvas.drawBitmap(bitmap, matrix, paint);

								AppLog.log("scaled: " + scaleX + ", " + scaleY + " - pos: " + xPos + ", " + yPos);
							}
							catch (Exception ex) {
								AppLog.logFrom("ERROR capturing image, failed to convert image: " + ex, AppLog.LogLevel.ERROR, this);
								AppLog.logException("ERROR capturing image, failed to convert image: ", ex, this);
								// If conversion fails the uncropped, unmirrored bitmap is
								// delivered instead.
								result = bitmap;
							}
						}
						callback.onCaptureImage(this, result);
					}
					catch (Exception ex) {
						AppLog.logFrom("ERROR capturing image: " + ex, AppLog.LogLevel.ERROR, this);
						AppLog.logException("ERROR capturing image: ", ex, this);
					}
					
				}
				
			};
			if (camera != null) {
				camera.takePicture(null, null, jpegHandler);
			}
		}
	}
	/**
	 * Ignored while recording but allowed while paused, in which case the kept segments are
	 * encoded into the new path.
	 */
	public void setRecordFilePath(String path)
	{
		if (!isRecording()) {
			recordFilePath = path;
		}
		else {
			AppLog.logFrom("ERROR setting recording path, recording is currently active", AppLog.LogLevel.WARNING, this);
		}
	}
	public String getRecordFilePath()
	{
		return recordFilePath;
	}
	
	public void setDelegate(VideoCaptureViewDelegate object)
	{
		delegate = object;
	}
	public VideoCaptureViewDelegate getDelegate()
	{
		return delegate;
	}
	/**
	 * Adds the finished temporary file as a segment, marked mirrored for the front camera, then
	 * either reports a pause or starts encoding, depending on paused.
	 */
	public void finishCurrentSegment()
	{
		recording = false;
		boolean success = true;
		if (success) {
			if (segments == null) {
				segments = new ArrayList<VideoSegment>();
			}
			String capturePath = this.recordFilePath;
			// With no output path no segment is kept, but the pause or encode step still runs.
			if (capturePath != null  &&  capturePath.length() > 0) {
				VideoSegment data = new VideoSegment(tempFilePath);
				if (cameraDevice == CameraDevice.CAMERA_DEVICE_FRONT) {
					data.mirrored = true;
				}
				segments.add(data);
			}
			if (paused) {
				if (delegate != null) {
					delegate.videoCaptureViewDidPauseRecording(this, recordFilePath);
				}
			}
			else {
				encodeSegments();
			}
		}
		// Cleared last, so the next startRecordingToFile call passes its active-recording check.
		tempFilePath = null;
	}
	/**
	 * The delegate hears of the stop before the EncodingTask thread starts; that task later posts
	 * FinishTask back to the main thread.
	 */
	public void encodeSegments()
	{
		if (delegate != null) {
			delegate.videoCaptureViewDidStopRecording(this, recordFilePath);
		}
		EncodingTask threadTask = new EncodingTask(this, this);
		threadTask.start();

	}

	/**
	 * Called on the main thread by FinishTask once the export call has returned; it deletes each
	 * segment's temporary file, then resets the list, the pause flag and the temporary path.
	 */
	public void cleanupSegments()
	{
		for (VideoSegment data : segments) {
			FileUtils.deleteFile(data.getFilePath());
		}
		segments.clear();
		paused = false;
		if (delegate != null) {
			delegate.videoCaptureViewDidFinishEncoding(this, recordFilePath);
		}
		tempFilePath = null;
	}
	
	/**
	 * Builds a recorder only when none exists, opening a camera first through setCamera if needed;
	 * an existing recorder is left as it is.
	 */
	private void prepareRecorder()
	{
		MediaRecorder recorder = mediaRecorder;
		try {
			if (recorder == null) {
				if (camera == null) {
					setCamera(cameraDevice);
				}
				mediaRecorder = new MediaRecorder();
				if (camera != null) {
					AppLog.log("camera: " + camera + " - input device: " + inputDeviceId);
					mediaRecorder.setCamera(camera);
				}
				else {
					AppLog.logFrom("ERROR creating recorder, could not find camera", AppLog.LogLevel.WARNING, this);
				}
				
				// Sources are set before setOutputFormat and the size and encoders after it, the
				// order MediaRecorder requires.
				if (audioEnabled) {
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					// Audio at 48000 Hz sampling and 96000 bit/s.
					mediaRecorder.setAudioSamplingRate(48000);
					mediaRecorder.setAudioEncodingBitRate(96000);
				}

				mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				if (videoSize != null) {
					mediaRecorder.setVideoSize(videoSize.width, videoSize.height);
				}
				if (audioEnabled) {
					mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				}
				mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
				// Video at 14,000,000 bit/s, and each segment is capped at 50000 ms, that is 50
				// seconds.
				mediaRecorder.setVideoEncodingBitRate(14000000);
				mediaRecorder.setMaxDuration(50000);
				AppLog.log("ee3");
				AppLog.log("ee4");

				mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
			}
		}
		catch (Exception ex) {
			AppLog.logFrom("ERROR initializing recorder: " + ex, AppLog.LogLevel.ERROR, this);
			AppLog.logException("ERROR initializing recorder [" + videoSize + "]: ", ex, this);
		}
	}
	/**
	 * Stops scanning as soon as one camera of each facing has been seen; when several of one
	 * facing come before the other, the later id wins.
	 */
	private void detectCameras()
	{
		int cameras = Camera.getNumberOfCameras();
		for (int i = 0; i < cameras; ++i) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info != null) {
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					backCameraId = i;
				}
				else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					frontCameraId = i;
				}
				if (frontCameraId >= 0  &&  backCameraId >= 0) {
					break;  // found both
				}
			}
		}

		if (frontCameraId < 0  &&  backCameraId < 0) {
			AppLog.logFrom("ERROR no camera input device found", AppLog.LogLevel.WARNING, this);
		}
	}
	/**
	 * Opens camera deviceID after releasing the current camera and recorder, picks video and
	 * preview sizes, resizes the surface view to match, and starts the preview if one was asked
	 * for; a repeat of the open id is refused.
	 */
	public void setInputDevice(int deviceID)
	{
		if (deviceID >= 0) {
			int cameras = Camera.getNumberOfCameras();
			if (deviceID < cameras) {
				if (deviceID != inputDeviceId) {
					releaseCamera();
					try {
						releaseRecorder();

						try {
							camera = Camera.open(deviceID);
						}
						catch (Exception ex) {
							AppLog.logFrom("ERROR setting input device["+deviceID+"], could not open camera: " + ex, AppLog.LogLevel.ERROR, this);		
						}
						if (camera != null) {

							// cameraDevice has already been set by setCamera, so the
							// preferred-size list below follows the camera being opened.
							Camera.Parameters cameraParams = camera.getParameters();
							List<Camera.Size> sizes = cameraParams.getSupportedPreviewSizes();
							List<Camera.Size> videoSizes = cameraParams.getSupportedVideoSizes();
							if (sizes != null) {
								Rect bounds = new Rect();
								this.getDrawingRect(bounds);
								ArrayList<Size> preferredSizes = new ArrayList<>();
								if (cameraDevice == CameraDevice.CAMERA_DEVICE_BACK) {
									preferredSizes.add(new Size(800, 600));
									preferredSizes.add(new Size(960, 720));
									preferredSizes.add(new Size(1024, 768));
								}
								else {
									preferredSizes.add(new Size(800, 480));
									preferredSizes.add(new Size(1280, 768));
								}
								
								// Used by findBestSize as the upper limit for its aspect-ratio
								// fallback.
								Size maxSize = new Size(1024, 768);
								// If the view has no size yet this is 0x0, and findBestSize then
								// returns the first size the camera lists.
								Size boundingSize = new Size(bounds.width(), bounds.height());
								
								// Video size is chosen first. A camera that lists no separate
								// video sizes records at its preview sizes.
								videoSize = findBestSize(videoSizes != null ? videoSizes : sizes, boundingSize, preferredSizes, maxSize);
								// Appended after the fixed sizes, so the preview matches the video
								// size only when none of them is supported: a back camera whose
								// preview supports 800x600 previews at that size even when video
								// is 960x720.
								preferredSizes.add(new Size(videoSize.width, videoSize.height));
								previewSize = findBestSize(sizes, boundingSize, preferredSizes, maxSize);
								String testText = "set preview size: " + previewSize.width + ", " + previewSize.height + " -- videoSize: " + videoSize.width + ", " + videoSize.height
										+ " - boundingSize: " + boundingSize.width + ", " + boundingSize.height + "\n\n";
								AppLog.log(testText);
								if (previewSize != null) {
									cameraParams.setPreviewFormat(ImageFormat.NV21);
									cameraParams.setPreviewSize(previewSize.width, previewSize.height);
									camera.setParameters(cameraParams);
								}
								else {
									AppLog.logFrom("ERROR setting input device["+deviceID+"], could determine video size", AppLog.LogLevel.WARNING, this);											
								}
								if (surfaceView != null) {
									// Margins centre the surface and can be negative: bounds
									// 1080x1920 with a 1440x1920 surface give leftMargin -180.
									Size surfaceSize = ViewScaler.fitCover(videoSize, boundingSize);
									FrameLayout.LayoutParams params = 
											new FrameLayout.LayoutParams(surfaceSize.width, surfaceSize.height);
									params.leftMargin = (int) (0.5f * (boundingSize.width - surfaceSize.width) );
									params.topMargin = (int) (0.5f * (boundingSize.height- surfaceSize.height) );
									surfaceView.setLayoutParams(params);
								}
								
							}
							camera.setPreviewDisplay(surfaceHolder);
				            camera.setPreviewCallback(this);
				            AppLog.log("set camera device: " + camera + " - previewActive: " + previewActive);
				            if (previewActive) {
				            	camera.startPreview();
				            }
				            // Set only on success, so a failed open can be retried with the same
				            // id.
				            inputDeviceId = deviceID;
						}
						else {
							AppLog.logFrom("ERROR setting input device["+deviceID+"], could not open camera", AppLog.LogLevel.ERROR, this);						
						}
					}
					catch (Exception ex) {
						AppLog.logFrom("ERROR setting input device["+deviceID+"]: " + ex, AppLog.LogLevel.ERROR, this);
						AppLog.logException("ERROR setting input device["+deviceID+"]: ", ex, this);
					}
				}
				else {
					AppLog.logFrom("ERROR setting input device["+deviceID+"], device["+inputDeviceId+"] already active", AppLog.LogLevel.WARNING, this);
				}
			}
			else {
				AppLog.logFrom("ERROR setting input device, ID["+deviceID+"] beyond range["+cameras+"]", AppLog.LogLevel.ERROR, this);
			}
		}
		else {
			AppLog.logFrom("ERROR setting input device, invalid ID["+deviceID+"]", AppLog.LogLevel.ERROR, this);
		}
	}
	/**
	 * Maps the requested kind to a detected id and opens it; when nothing matches, cameraDevice
	 * becomes NONE and setInputDevice(-1) only logs, so later surface callbacks request NONE and
	 * open nothing.
	 */
	public void setCamera(CameraDevice requestedDevice)
	{
		CameraDevice device = CameraDevice.CAMERA_DEVICE_NONE;
		int inputDevice = -1;
		switch (requestedDevice) {
		case CAMERA_DEVICE_FRONT:
			if (frontCameraId >= 0) {
				device = CameraDevice.CAMERA_DEVICE_FRONT;
				inputDevice = frontCameraId;
			}
			break;
		case CAMERA_DEVICE_BACK:
			if (backCameraId >= 0) {
				device = CameraDevice.CAMERA_DEVICE_BACK;
				inputDevice = backCameraId;
			}
			break;
		case CAMERA_DEVICE_ANY:
			if (backCameraId >= 0) {
				device = CameraDevice.CAMERA_DEVICE_BACK;
				inputDevice = backCameraId;
			}
			else if (frontCameraId >= 0) {
				device = CameraDevice.CAMERA_DEVICE_FRONT;
				inputDevice = frontCameraId;
			}
			break;
		default:
			break;
		}
		cameraDevice = device;
		setInputDevice(inputDevice);
	}
	/**
	 * From front it moves to back when one exists; in every other case it requests front, and on a
	 * front-only device setInputDevice refuses because that id is already open.
	 */
	public void switchCamera()
	{
		if (cameraDevice == CameraDevice.CAMERA_DEVICE_FRONT  &&  backCameraId >= 0) {
			setCamera(CameraDevice.CAMERA_DEVICE_BACK);
		}
		else if (frontCameraId >= 0){
			setCamera(CameraDevice.CAMERA_DEVICE_FRONT);
		}
	}
	
	/**
	 * Frames are delivered because setInputDevice registers this view, but they are ignored.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) 
	{
	}
	/**
	 * The camera is opened here because setInputDevice needs the holder's surface for its preview
	 * display.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			setCamera(cameraDevice);
		}
		catch (RuntimeException ex) {
			AppLog.logFrom("ERROR creating surface: " + ex, AppLog.LogLevel.ERROR, this);
			AppLog.logException("ERROR creating surface: ", ex, this);
		}
	}
	/**
	 * releaseCamera resets inputDeviceId to -1, so setInputDevice does not skip reopening the same
	 * camera.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		try {
			releaseCamera();
			setCamera(cameraDevice);
		}
		catch (RuntimeException ex) {
			AppLog.logFrom("ERROR changing surface: " + ex, AppLog.LogLevel.ERROR, this);
			AppLog.logException("ERROR changing surface: ", ex, this);
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			releaseCamera();
		}
		catch (RuntimeException ex) {
			AppLog.logFrom("ERROR destroying surface: " + ex, AppLog.LogLevel.ERROR, this);
			AppLog.logException("ERROR destroying surface: ", ex, this);
		}		
		
	}

	// Picks the first preferred size the camera supports, otherwise the size within maxSize closest to the target's aspect ratio
	private Size findBestSize(List<Camera.Size> availableSizes, Size targetSize, List<Size> forceList, Size maxSize)
	{
		Size result = targetSize;
		// An empty or null list returns targetSize unchanged.
		if (availableSizes != null  &&  availableSizes.size() > 0) {

			if (targetSize != null  &&  targetSize.width > 0  &&  targetSize.height > 0) {
				float newRatio;
				try {
					boolean forceFound = false;
					// Preferred sizes are tried in list order, and the first one the camera lists
					// wins.
					if (forceList != null  &&  forceList.size() > 0) {
						for (Size forceSize : forceList ) {
							if (forceSize == null) {
								continue;
							}
							for (Camera.Size size : availableSizes) {
								if (size.width == forceSize.width  &&  size.height == forceSize.height) {
									result = new Size(size.width, size.height);
									forceFound = true;
									break;
								}
							}		
							if (forceFound) {
								break;
							}
						}
					}
					// forceFound is reused here to mean that some size within maxSize was found.
					if (forceFound == false) {
						// A target of 1080x1920 gives a ratio of 0.5625; against it, 640x480
						// (1.333, off by 0.771) beats 800x480 (1.667, off by 1.104), and on a tie
						// the earlier size is kept.
						float targetRatio = (targetSize.height != 0) ? (float)targetSize.width / targetSize.height : 0;
						float currentRatio = Float.MAX_VALUE;
						Size lastSize = null;
						for (Camera.Size size : availableSizes) {
							if (maxSize != null  &&  (size.width > maxSize.width  ||  size.height > maxSize.height)) {
								// Oversized entries are skipped, but the last one seen is kept as
								// the answer when nothing fits within maxSize.
								lastSize = new Size(size.width, size.height);
								continue;
							}
							// A zero height counts as a ratio of 1.
							newRatio = (size.height != 0) ? (float)size.width / size.height : 1;
							float ratioDiff = Math.abs(targetRatio - newRatio);
							if (ratioDiff < currentRatio) {
								result = new Size(size.width, size.height);
								currentRatio = ratioDiff;
								forceFound = true;
							}
						}
						if (!forceFound) {
							result = lastSize;
						}
					}
				} catch (Exception ex) {
					AppLog.logFrom("ERROR matching view size: " + ex, AppLog.LogLevel.ERROR, this);
					AppLog.logException("ERROR matching view size: ", ex, this);

				}
			} else {
				// With no usable target size the camera's first listed size is taken.
				Camera.Size size = availableSizes.get(0);
				result = new Size(size.width, size.height);
			}  
		}
		return result;
	}
	/**
	 * Each step is guarded on its own, so release still runs when stopping the preview or clearing
	 * the callback fails.
	 */
	private void releaseCamera()
	{
		try {
			if (camera != null) {
				try {
					camera.stopPreview();
				}
				catch (Exception ex) {
					AppLog.logFrom("ERROR releasing camera, failed to stop preview: " + ex, AppLog.LogLevel.ERROR, this);
					AppLog.logException("ERROR releasing camera, failed to stop preview: ", ex, this);		            
				}
				try {
					camera.setPreviewCallback(null);
				}
				catch (Exception ex) {
					AppLog.logFrom("ERROR releasing camera, failed to clear callback: " + ex, AppLog.LogLevel.ERROR, this);
					AppLog.logException("ERROR releasing camera, failed to clear callback: ", ex, this);		            				
				}
				try {
					camera.release();
				}
				catch (Exception ex) {
					AppLog.logFrom("ERROR releasing camera, failed to release camera: " + ex, AppLog.LogLevel.ERROR, this);
					AppLog.logException("ERROR releasing camera, failed to release camera: ", ex, this);		            				
				}
		        camera = null;
			}
	        // Reset even when no camera was open, so the next setInputDevice call opens one again.
	        inputDeviceId = -1;
		}
		catch (Exception ex) {
			AppLog.logFrom("ERROR releasing camera: " + ex, AppLog.LogLevel.ERROR, this);
			AppLog.logException("ERROR releasing camera: ", ex, this);		            
		}
	}
	private void releaseRecorder()
	{
		if (mediaRecorder != null) {
			try {
				// The recorder is reset before release and nulled only if both succeed.
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
			}
			catch (Exception ex) {
				AppLog.logFrom("ERROR releasing media recorder: " + ex, AppLog.LogLevel.ERROR, this);
				AppLog.logException("ERROR releasing media recorder: ", ex, this);		            
			}
		}
		if (camera != null) {
			// Takes the camera back from MediaRecorder after startRecordingToFile unlocked it, so
			// preview and takePicture can use it; this runs even when no recorder existed.
			camera.lock();
		}
	}
	
}
