package com.cybemex.littlelunch.models;

import android.app.Activity;
import android.os.Parcel;
import android.text.format.DateFormat;

import com.fensavel.activity.StateActivity;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.PathUtils;
import com.fensavel.segment.AudioSegment;
import com.cybemex.littlelunch.AppConstants;

import java.util.ArrayList;
import java.util.Date;

/**
 * Data model for a project instance, holding all the relevant information for
 * a project that's currently being edited, or has just been loaded.
 */
public class ProjectModel extends BaseModel
{
	/**
	 * Protected rather than private, so BaseModel's reflection in the same package can read and
	 * set it. It is the project's folder name.
	 */
	protected String projectFileName = null;

	public int currentActivityID = 0;
	public int currentPageID = 0;

	/**
	 * Not listed in modelProperties, so it is neither saved nor restored.
	 */
	public boolean videoCompiled = false;
	public String author = null;
	public String leadActor = null;
	public String protagonistImageURL = null;
	public ArrayList<String> credits = null;
	public int timeOfSetting = 0;

	public String locationMap = null;
	public int protagonistVideoTime = 0;
	public String protagonistVideoURL = null;
	public String protagonistAudioURL = null;
	public ArrayList<AudioSegment> protagonistAudioSegments = null;
	public int conflictVideoTime = 0;
	public String conflictVideoURL = null;
	public String conflictAudioURL = null;
	public ArrayList<AudioSegment> conflictAudioSegments = null;
	//Escalating Continuum
	public int escalationVideoTime = 0;
	public String escalationVideoURL = null;
	public String escalationAudioURL = null;
	public ArrayList<AudioSegment> escalationAudioSegments = null;
	//Climax Continuum
	public int climaxVideoTime = 0;
	public String climaxVideoURL = null;
	public String climaxAudioURL = null;
	public ArrayList<AudioSegment> climaxAudioSegments = null;
	//Resolution Continuum
	public int resolutionVideoTime = 0;
	public String resolutionVideoURL = null;
	public String resolutionAudioURL = null;
	public ArrayList<AudioSegment> resolutionAudioSegments = null;

	public ProjectModel()
	{
		// Every constructor must call init, or modelProperties stays null and save writes an empty
		// dictionary.
		init();
	}

	public ProjectModel(Parcel in)
	{
		super(in);
		init();
	}

	/**
	 * Initialize the set of default properties for the model instance
	 */
	@SuppressWarnings("unused")
	private void init()
	{
		// Each name must exactly match a field declared on the runtime class. Because BaseModel
		// uses getDeclaredField on getClass(), a subclass of ProjectModel would not find these
		// fields and they would be dropped with an error logged.
		if (modelProperties == null)
		{
			// this declares the local properties that we want to save out (rather than just doing a complete scan
			// of all variable fields.
			String[] modelPropertiesInitial =
			{
				"projectFileName",

				"currentActivityID",
				"currentPageID",

				"author",
				"leadActor",
				"protagonistImageURL",
				"credits",
				"timeOfSetting",

				"locationMap",
				"protagonistVideoTime",
				"protagonistVideoURL",
				"protagonistAudioURL",
				"protagonistAudioSegments",

				"conflictVideoTime",
				"conflictVideoURL",
				"conflictAudioURL",
				"conflictAudioSegments",

				"escalationVideoTime",
				"escalationVideoURL",
				"escalationAudioURL",
				"escalationAudioSegments",

				"climaxVideoTime",
				"climaxVideoURL",
				"climaxAudioURL",
				"climaxAudioSegments",

				"resolutionVideoTime",
				"resolutionVideoURL",
				"resolutionAudioURL",
				"resolutionAudioSegments"
			};

			modelProperties = modelPropertiesInitial;
		}
	}

	/**
	 * Save the current project instance to disk, using the storage name and if there
	 * isn't a storage name, we generate one from the creation date/time.
	 * WARNING: Uses model properties to determine which values to save.
	 * @return True if serialization could be started, false otherwise.
	 */
	public boolean save()
	{
		boolean saveStarted = false;

		// make sure we have a save name to save with, or we generate a
		// name (date/time)
		if (projectFileName == null || projectFileName.length() <= 0)
		{
			// generate our file name for the project
			projectFileName = generateProjectName();
		}

		// create the path for the file
		String saveFile = projectFilePathForFile(AppConstants.PROJECT_SAVE_FILE_NAME);
		// A null path, from an empty project name or missing shared activity, is reported here
		// rather than attempted.
		if (saveFile != null && saveFile.length() > 0)
		{
			saveStarted = this.saveToFile(saveFile);
		}
		else
		{
			AppLog.logFrom("ERROR saving project, invalid save path", AppLog.LogLevel.WARNING, this);
		}

		return saveStarted;
	}

	/**
	 * Generate the default project name from the current date/time
	 * @return String name to use for the project
	 */
	@SuppressWarnings({"static-access", "deprecation"})
	protected String generateProjectName()
	{
		// get the current date/time and format it as a string
		String projectName;
		Date currentDate = new Date();
		DateFormat format = new DateFormat();
		// The pattern uses hyphens only and has second resolution, so two new projects saved
		// within the same second get the same name.
		projectName = "" + format.format("yyyy-MM-dd HH-mm-ss", currentDate);

		return projectName;
	}

	/**
	 * Gets the full file path for the given file name (and stored project name)
	 * @param fileName Name of file to get path for
	 * @return Full file path for the file if successful, or null otherwise
	 */
	public String projectFilePathForFile(String fileName)
	{
		// Returns null until projectFileName is set, either by loading or by the first save.
		return projectFilePathForFile(fileName, projectFileName);
	}

	/**
	 * Gets the full file path for the given file name (and stored project name)
	 * @param fileName Name of file to get path for
	 * @param projectName Name of the parent project
	 * @return Full file path for the file if successful, or null otherwise
	 */
	static public String projectFilePathForFile(String fileName, String projectName)
	{
		// The resulting layout is filesDir/PROJECT_SAVE_FOLDER/projectName/fileName; an empty
		// project name returns null.
		String filePath = null;
		if (projectName != null && projectName.length() > 0)
		{
			// generate our file name for the project
			String projectSaveLocation = PathUtils.join(AppConstants.PROJECT_SAVE_FOLDER, projectName);

			Activity activity = StateActivity.sharedInstance();
			// With no shared activity, filePath is still null when the file name is joined.
			if (activity != null)
			{
				// the project folder lives in the app's internal files directory
				filePath = activity.getFilesDir().getAbsolutePath();
				filePath = PathUtils.join(filePath, projectSaveLocation);
			}

			if (fileName != null && fileName.length() > 0)
			{
				filePath = PathUtils.join(filePath, fileName);
			}
		}

		return filePath;
	}
}
