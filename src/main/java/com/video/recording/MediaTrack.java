package com.video.recording;

import com.fensavel.utils.AppLog;
import com.fensavel.utils.AppLog.LogLevel;
import com.fensavel.utils.geometry.Size;
import com.fensavel.segment.AudioSegment;
import com.fensavel.segment.Segment;
import com.fensavel.segment.VideoSegment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Representation of a media track, with one or more segments laid sequentially or in parallel,
 * with video and audio segments grouped into layers.
 */
public class MediaTrack {

	/** The list of segments that together make up this track */
	protected ArrayList<Segment> segments = null;

	/**
	 * Both lists are refilled by splitByType() from the flattened timeline, so they include child
	 * segments.
	 */
	protected ArrayList<VideoSegment> videoSegments = null;
	protected ArrayList<AudioSegment> audioSegments = null;

	/** True to lay top level segments out one after another; false to start them all at the same offset */
	protected boolean sequential = true;
	/** End time of the latest segment in this track based on last call to prepare() */
	protected long duration = 0;

	protected long startTime = 0;

	protected String name = null;

	/** Frame rate of highest rated video segment in this track based on last call to prepare() */
	protected double maxFrameRate = 0;

	/** Number of segments in this track based on last call to prepare() */
	protected int segmentCount = 0;
	/** Number of video frames in this track based on last call to prepare() */
	protected int videoFrameCount = 0;

	/**
	 * The outer index is Segment.layer. A layer number with no segments still gets an empty list.
	 */
	protected ArrayList<ArrayList<VideoSegment>> videoLayers = null;
	protected ArrayList<ArrayList<AudioSegment>> audioLayers = null;
	
	/** Largest channel count of the audio segments in this track */
	protected int audioTrackCount = 0;
	/** Audio volume */
	public float volume = 0;

	protected int layerCount = 0;

	/** Largest sampleRate of the audio segments in this track based on last call to prepare(), or 0 if no audio */
	protected int audioSampleRate = 0;

	/**
	 * Every laid-out segment, in depth-first order, parents before their children. It is rebuilt
	 * on each prepare() and is null until the first one.
	 */
	public ArrayList<Segment> timeline = null;

	/** True once prepare() has run and no segment or setting has changed since. */
	protected boolean prepared = false;

	/** The output size of the media, or null. */
	protected Size size = null;


	/** Constructor that creates all required data structures. */
	public MediaTrack() {
		this.segments = new ArrayList<Segment>();
		this.videoSegments = new ArrayList<VideoSegment>();
		this.audioSegments = new ArrayList<AudioSegment>();
		this.videoLayers = new ArrayList<ArrayList<VideoSegment>>();
		this.audioLayers = new ArrayList<ArrayList<AudioSegment>>();
	}

	/** True if this track has been prepared. */
	public boolean isPrepared() {
		return this.prepared;
	}

	/** Default method to prepare this track to be used with default options. */
	public void prepare() {
		this.prepare(false);
	}
	
	/**
	 * Prepares this track by laying out all segments and their children, updating timing
	 * and statistics, and rebuilding the video and audio layers.
	 * @param traverse true to prepare every segment; false to only prepare segments that are not ready
	 */
	public void prepare(boolean traverse) {
		// Statistics are reset because layoutSegment() only ever raises or adds to them.
		this.segmentCount = 0;
		this.duration = 0;
		this.videoFrameCount = 0;
		this.audioSampleRate = 0;
		this.maxFrameRate = 0;
		this.timeline = new ArrayList<Segment>();

		// Running start offset for top-level segments. It only advances in sequential mode, so
		// otherwise every top-level segment starts at 0.
		long wallTime = 0;

		for(int i = 0; i < this.segments.size(); i++) {
			Segment segment = this.segments.get(i);

			this.layoutSegment(segment, wallTime, traverse);

			if(this.sequential) {
				// Only the top-level segment's own duration is added. Children that end later
				// overlap the next segment.
				wallTime += segment.duration;
			}
		}
		this.splitByType(this.timeline);

		this.updateLayers();

		// The flag is set last, so an exception during layout leaves the track unprepared.
		this.prepared = true;
	}

	/**
	 * Lays out a segment and its children on the track, adding them to the timeline and
	 * updating track duration and statistics.
	 * @param segment the segment to be layed out; null is ignored
	 * @param wallTime the offset of the segment within the track; 0 for a child, whose start
	 *        getStartTime() sums from its parent chain, anchor included
	 * @param traverse true to prepare every segment; false to only prepare segments that are not ready
	 */
	private void layoutSegment(Segment segment, long wallTime, boolean traverse) {
		if(segment != null) {
			this.segmentCount++;

			this.timeline.add(segment);

			// Segments that are not ready are always prepared. traverse also re-prepares the ready
			// ones.
			if(traverse || !segment.isReady()) {
				segment.prepare();
			}

			// update offset based on wall time
			segment.baseOffset = wallTime;

			// The track duration is the latest end over all segments, children included. For
			// example, start 2 + offset 10 + duration 5 = 17.
			long segEnd = segment.getStartTime() + segment.baseOffset + segment.duration;
			if(segEnd > this.duration) {
				this.duration = segEnd;
			}

			// update additional fields based on segment type
			if(segment instanceof VideoSegment) {
				VideoSegment vs = (VideoSegment)segment;

				if(vs.frameRate > this.maxFrameRate) {
					this.maxFrameRate = vs.frameRate;
				}
				// This sums the frames of every video segment, children included, even where
				// segments overlap in time.
				this.videoFrameCount += vs.frameCount;
			}
			if(segment instanceof AudioSegment) {
				AudioSegment as = (AudioSegment)segment;

				if(as.sampleRate > this.audioSampleRate) {
					this.audioSampleRate = as.sampleRate;
				}
				if(as.channels > this.audioTrackCount) {
					this.audioTrackCount = as.channels;
				}
			}

			// Layout child objects as well
			for(int i=0; i<segment.getChildCount(); i++) {
				Segment seg = segment.getChild(i);
				
				if(seg != null) {
					// A child's start is summed from its parent chain (anchor included) by
					// getStartTime(), so it gets no wall time of its own.
					this.layoutSegment(seg, 0, traverse);
				}
			}
		}
	}

	/** Adds the specified segment to this track. */
	public void addSegment(Segment segment) {
		if(segment != null) {
			this.segments.add(segment);
			// Any structural change clears the flag so that the next export lays the track out
			// again.
			this.prepared = false;
		}
	}

	/**
	 * Adds the specified segment as a child of the segment at the specified index.
	 * @param segment the segment to be added as a child
	 * @param index the index of the parent segment.
	 */
	public void addChildSegment(Segment segment, int index) {
		if(segment != null) {
			if(index >= 0 && index < this.segments.size()) {
				Segment parent = this.segments.get(index);

				if(parent != null) {
					parent.addChild(segment);
					this.prepared = false;
				}
			} else {
				AppLog.logFrom("ERROR adding child segment, invalid index[" + index + "]", LogLevel.WARNING, this);
			}
		}
	}
	
	/**
	 * Sets overall playback type of this track to either sequential or overlapping. If sequential, segments
	 * are played one after the other from beginning of track. Otherwise segments are overlapped by start time to 
	 * create an overlay effect.
	 * @param value true to play segments sequentially, or false to overlay segments
	 */
	public void setSequential(boolean value) {
		this.sequential = value;

		this.prepared = false;
	}
	
	public Size getSize() {
		// When unset, a new 0x0 size is returned rather than null.
		return (this.size != null) ? this.size : new Size(0, 0);
	}

	public void setSize(Size size) {
		this.size = size;
	}

	/**
	 * This is the internal list. prepare() clears it or replaces it with a new one.
	 */
	public ArrayList<ArrayList<VideoSegment>> getVideoLayers() {
		return this.videoLayers;
	}

	public ArrayList<ArrayList<AudioSegment>> getAudioLayers() {
		return this.audioLayers;
	}

	public int getAudioSampleRate() {
		return this.audioSampleRate;
	}

	public int getAudioTrackCount() {
		return this.audioTrackCount;
	}

	/**
	 * Helper implementation that separates the timeline into video and audio segments, then groups each
	 * type into layers and trims overlapping segments within a layer.
	 */
	private void updateLayers() {
		// Clearing first leaves empty layers for a type that has no segments. When segments exist,
		// the lists are replaced, so references obtained earlier go stale.
		this.videoLayers.clear();
		this.audioLayers.clear();

		if(this.timeline != null && this.timeline.size() > 0) {

			this.splitByType(this.timeline);

			if(this.videoSegments != null && this.videoSegments.size() > 0) {
				this.videoLayers = buildLayers(this.videoSegments);
			}

			if(this.audioSegments != null && this.audioSegments.size() > 0) {
				this.audioLayers = buildLayers(this.audioSegments);
			}
		}
	}

	private void splitByType(ArrayList<Segment> segments) {
		this.videoSegments.clear();
		this.audioSegments.clear();

		if(segments != null) {
			for(int i = 0; i < segments.size(); i++) {
				Segment segment = segments.get(i);

				if(segment != null) {
					if(segment instanceof VideoSegment) {
						this.videoSegments.add((VideoSegment)segment);
					} else if(segment instanceof AudioSegment) {
						this.audioSegments.add((AudioSegment)segment);
					}

				}
			}
		}
	}

	/**
	 * The cast to T is unchecked. T must match the element type of items, or callers fail when
	 * they read the elements.
	 */
	private static <T> ArrayList<ArrayList<T>> buildLayers(ArrayList<? extends Segment> items) {
		ArrayList<ArrayList<T>> layers = new ArrayList<ArrayList<T>>();

		if(items != null) {
			// first sort items by start time
			sortByStart(items);

			// Second place each in its layer bucket
			for(int i = 0; i < items.size(); i++) {
				Segment item = items.get(i);
				// Negative layer numbers are dropped. A single segment on layer 2 yields three
				// lists, the first two empty.
				if(item != null && item.layer >= 0) {
					while(layers.size() < item.layer + 1) {
						layers.add(new ArrayList<T>());
					}
					ArrayList<T> layer = layers.get(item.layer);
					if(layer != null) {
						layer.add((T)item);
					}
				}

			}

			// trim overlaps on each layer
			for(int j = 0; j < layers.size(); j++) {
				ArrayList<T> list = layers.get(j);

				// If a segment starts before the previous one ends, the previous one is shortened
				// to end at that start. For example, previous 0..10 and next starting at 6 leaves
				// the previous duration at 6. This changes the segment itself, after the track
				// duration was already computed.
				for(int i = 1; i < list.size(); i++) {
					Segment last = (Segment)list.get(i - 1);
					Segment segment = (Segment)list.get(i);

					if(last != null && segment != null) {
						long segmentStart = segment.getStartTime();
						long lastEnd = last.getStartTime() + last.duration;

						if(segmentStart < lastEnd) {
							last.duration -= lastEnd - segmentStart;
						}
					}
				}
			}
		}

		return layers;
	}

	/**
	 * This is a bubble sort, so equal start times keep their insertion order. Pairs involving a
	 * null are never swapped, so a null splits the list into separately ordered runs.
	 */
	private static void sortByStart(ArrayList<? extends Segment> items) {
		if(items != null && items.size() > 1) {
			boolean sorted = false;
			while(!sorted) {
				sorted = true;
				for(int i = 1; i < items.size(); i++) {
					Segment last = items.get(i - 1);
					Segment segment = items.get(i);

					if(last != null && segment != null) {
						if(segment.getStartTime() < last.getStartTime()) {
							// swap
							Collections.swap(items, i - 1, i);
							sorted = false;
						}
					}
				}
			}
		}
	}

}
