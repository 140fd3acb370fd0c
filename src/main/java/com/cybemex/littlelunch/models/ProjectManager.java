package com.cybemex.littlelunch.models;

import android.content.Intent;
import android.os.Bundle;

import com.fensavel.file.FileUtils;
import com.fensavel.activity.keys.ActivityStateKeys;
import com.fensavel.navigation.PageController;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.data.ParcelableArray;
import com.fensavel.utils.data.ParcelableInt;
import com.fensavel.utils.data.ParcelableMap;
import com.cybemex.littlelunch.AppConstants;
import com.cybemex.littlelunch.DataConstants;
import com.cybemex.littlelunch.activities.BasePagedActivity;
import com.cybemex.littlelunch.config.PageConstants;

import java.util.HashMap;

/**
 * Manages the active project instance and provides a set of high level functionality
 * for controlling projects.
 */
public class ProjectManager
{
	// static instance of the active project model
	private static ProjectModel activeProject = null;
	private static PageController pageController = null;

	/**
	 * Public accessor for the current active project
	 * @return the current active project
	 */
	public static ProjectModel currentProject()
	{
		// There is a single process-wide active project; it is null until a project is created or
		// opened, and again after closeProject.
		return activeProject;
	}

	/**
	 * Clear out the custom project data
	 */
	public static void closeProject()
	{
		activeProject = null;
	}

	/**
	 * Create a new empty project data instance
	 * @return Empty project data instance
	 */
	public static ProjectModel createNewProject()
	{
		ProjectModel newProject = new ProjectModel();
		// Replaces any existing active project without saving it.
		activeProject = newProject;
		return newProject;
	}

	/**
	 * Open a project by it's name
	 * @param saveName Name of the project to open
	 * @return Project instance that was opened, null on error
	 */
	public static ProjectModel openProject(String saveName)
	{
		ProjectModel projectData = null;
		if (saveName != null && saveName.length() > 0)
		{
			// load the project
			projectData = loadProjectFromName(saveName);
			if (!openProject(projectData))
			{
				projectData = null;
			}
		}

		return projectData;
	}

	/**
	 * Open a project given a dictionary of project data
	 * @param projectData Data to be used for the project being opened
	 * @return Instance of the opened project
	 */
	public static ProjectModel openProject(HashMap<String, Object> projectData)
	{
		ProjectModel project = null;
		// A null or empty map returns null and leaves the active project untouched.
		if (projectData != null && projectData.size() > 0)
		{
			project = new ProjectModel();
			project.setPropertiesFromDictionary(projectData);

			if (!openProject(project))
			{
				project = null;
			}
		}

		return project;
	}

	/**
	 * Open the given project at its stored activity and page
	 * @param project Project to open
	 * @return true if the project could be opened
	 */
	public static boolean openProject(ProjectModel project)
	{
		boolean projectLoaded = false;

		if (project != null)
		{
			// The active project is assigned before navigating, so it stays set even if navigation
			// throws and false is returned.
			try
			{
				// store the reference to the active project
				activeProject = project;

				// make sure we have valid values for activity and page
				int pageID = project.currentPageID;
				// Only negative IDs fall back to the menu; a new model's default of 0 is used
				// as-is.
				if (pageID < 0)
				{
					pageID = PageConstants.MenuActivityPages.MENU.ordinal();
				}
				int activityID = project.currentActivityID;
				if (activityID < 0)
				{
					activityID = PageConstants.Activites.MENU.ordinal();
				}

				// open the project at the specified page
				BasePagedActivity.openPagedActivityWithHistory(activityID, pageID, Intent.FLAG_ACTIVITY_CLEAR_TOP, null);

				projectLoaded = true;
			}
			catch (Exception ex)
			{
				AppLog.logAtLevel("ERROR opening project[" + project + "]: " + ex, AppLog.LogLevel.ERROR);
			}
		}
		
		return projectLoaded;
	}

	/**
	 * Load a project by opening the file specified by the given name.
	 * @param projectName Name of the saved project to load
	 * @return Loaded project instance, or null on an invalid name or path
	 */
	public static ProjectModel loadProjectFromName(String projectName)
	{
		ProjectModel projectData = null;

		if (projectName != null && projectName.length() > 0)
		{
			// get our project file location
			String filePath = ProjectModel.projectFilePathForFile(AppConstants.PROJECT_SAVE_FILE_NAME, projectName);
			if (filePath != null && filePath.length() > 0)
			{
				// read our project attributes as a hash table
				projectData = new ProjectModel();
				// The name is set before the saved attributes are applied, so a non-null
				// "projectFileName" stored in the file overrides it.
				projectData.projectFileName = projectName;

				HashMap<String, Object> projectAttributes = (HashMap<String, Object>)FileUtils.readObject(filePath);
				if (projectAttributes != null)
				{
					// update the project data
					projectData.setPropertiesFromDictionary(projectAttributes);
				}
			}
		}

		return projectData;
	}

	/**
	 * Store the active project's properties in an activity's saved state
	 * @param bundle State bundle of the activity
	 */
	public static void storeProjectInstance(Bundle bundle)
	{
		if (bundle != null && activeProject != null)
		{
			bundle.putSerializable(DataConstants.ACTIVITY_KEY_PROJECT, activeProject.propertiesAsDictionary());
		}
	}

	/**
	 * Make the project stored in an activity's saved state the active project again
	 * @param bundle State bundle of the activity
	 */
	@SuppressWarnings("unchecked")
	public static void restoreProjectInstance(Bundle bundle)
	{
		if (bundle != null && bundle.getSerializable(DataConstants.ACTIVITY_KEY_PROJECT) instanceof HashMap)
		{
			activeProject = new ProjectModel();
			activeProject.setPropertiesFromDictionary((HashMap<String, Object>) bundle.getSerializable(DataConstants.ACTIVITY_KEY_PROJECT));
		}
	}

	/**
	 * Generate a parcelable array to back fill the page history.
	 * @param startPage starting page for history presets
	 * @param endPage page to end history at
	 * @return Array of page ID maps for the back fill history, or null on an invalid range
	 */
	@SuppressWarnings("unused")
	private static ParcelableArray createHistoryDataForActivity(int startPage, int endPage)
	{
		ParcelableArray<Object> returnData = null;

		// make sure we've got valid page ranges
		if (startPage >= 0 && endPage >= 0 && endPage > startPage)
		{
			returnData = new ParcelableArray<>();

			// loop through each page, building the entries for our custom history
			for (int iPage = startPage; iPage < endPage; iPage++)
			{
				ParcelableMap<Object> pageInstance = new ParcelableMap<>();
				if (pageInstance != null)
				{
					pageInstance.put(ActivityStateKeys.PAGE_ID_KEY, new ParcelableInt(iPage));
					returnData.add(pageInstance);
				}
			}
		}

		return returnData;
	}
}
