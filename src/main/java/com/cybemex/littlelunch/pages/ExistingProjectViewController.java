/*
 * Lists saved projects found as subfolders of a project folder in internal storage and shows a
 * generated name for each. Tapping a row loads that project through ProjectManager, and a row's
 * cell button deletes that project's folder and rescans. updateProjectsList rebuilds three
 * parallel lists together: names, loaded project maps and folder paths. A row position therefore
 * indexes all three lists. loadView runs the first scan before the adapter exists and seeds the
 * adapter with the names; later rescans push new names into that adapter.
 */
package com.cybemex.littlelunch.pages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fensavel.file.FileUtils;
import com.fensavel.graphics.ViewScaler;
import com.fensavel.gui.BaseListView;
import com.fensavel.gui.listeners.CellButtonListener;
import com.fensavel.gui.listeners.CellEditValidator;
import com.fensavel.utils.AppLog;
import com.fensavel.utils.PathUtils;
import com.cybemex.littlelunch.AppConstants;
import com.cybemex.littlelunch.R;
import com.cybemex.littlelunch.adapters.ExistingProjectsAdapter;
import com.cybemex.littlelunch.graphics.GUIFactory;
import com.cybemex.littlelunch.models.ProjectManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ExistingProjectViewController extends BaseViewController implements
        android.widget.AdapterView.OnItemClickListener, CellEditValidator, CellButtonListener {

    // -- member variables
    protected String projectsPath = null;
    /**
     * projectNames, projectFiles and projects are parallel: index i in each describes the same
     * project row.
     */
    protected ArrayList<String> projectNames = null;
    protected ArrayList<String> projectFiles = null;
    protected ArrayList<Object> projects = null;
    /**
     * Stays null until loadView builds it; updateProjectsList checks for null before touching it.
     */
    private ExistingProjectsAdapter listAdapter = null;

    //----------------------------------------------------------------------------------------------
    //region VIEW CONTROLLER OVERRIDES
    //----------------------------------------------------------------------------------------------
    @Override
    public void loadView() {
        super.loadView();

        // if attached to view
        if (view != null && inflater != null) {
            AppLog.log("loaded ep view");

            // load page view
            ViewGroup pageView = (ViewGroup) inflater.inflate(
                    R.layout.page_existing_project, view, false);
            // The page layout is added after the base background and buttons.
            view.addView(pageView);

            // scale ui elements
            ViewScaler.scaleViewById(R.id.title_form, pageView,          271);
            ViewScaler.scaleViewById(R.id.image_frame_text, pageView,    4879);
            ViewScaler.scaleViewById(R.id.list_view, pageView,           4879);

            // setup list view
            BaseListView listView = (BaseListView) view.findViewById(R.id.list_view);
            if (listView != null) {
                // configure and populate list
                listView.setDelegate(this);
                // Row taps arrive in onItemClick with the row position.
                listView.setOnItemClickListener(this);

                // Runs before the adapter exists, so this first scan only fills the lists; the
                // adapter is then built from projectNames.
                this.updateProjectsList();

                // create adapter
                try {
                    listAdapter = new ExistingProjectsAdapter(this.getActivity(), projectNames);
                    listAdapter.setCellButtonClickListener(this);
                    listAdapter.listView = listView;
                    listView.setAdapter(this.listAdapter);

                } catch (Exception ex) {
                    // On failure listAdapter stays null and later rescans only update the lists.
                    AppLog.logFrom("ERROR creating adapter: " + ex, AppLog.LogLevel.ERROR, this);
                }
            }

        }
    }
    //endregion


    //-----------------------------------------------------------------------------------
    //region LIST VIEW
    //-----------------------------------------------------------------------------------
    public void updateProjectsList() {
        // scan for projects
        projectNames = new ArrayList<>();

        // Any exception during the scan is logged below, and the lists keep whatever state they
        // reached.
        try {
            // The default path is computed only when none is set, then cached in projectsPath for
            // later scans.
            if (projectsPath == null || projectsPath.length() <= 0) {
                projectsPath = PathUtils.join(FileUtils.getStoragePath(FileUtils.StoragePath.PATH_INTERNAL), AppConstants.PROJECT_SAVE_FOLDER);
            }

            File dir = new File(projectsPath);
            // list projects here
            if (dir != null && dir.isDirectory()) {
                // listFiles returns null on an I/O error, which is handled like an empty folder
                // below.
                File[] projectDirs = dir.listFiles();
                if (projectDirs != null && projectDirs.length > 0) {
                    int nUnnamedProjectCount = 0;

                    // scan folder for projects
                    ArrayList<String> nextProjectNames = new ArrayList<>();
                    ArrayList<Object> nextProjects = new ArrayList<>();
                    ArrayList<String> nextProjectFiles = new ArrayList<>();
                    HashMap<String, Object> authorTracking = new HashMap<>();

                    // listFiles gives no guaranteed order, so the generated names and row
                    // positions can differ between scans.
                    for (File file : projectDirs) {
                        AppLog.log("list file: " + file);

                        // build path to project file (we scan directories here)
                        if (file == null) continue;

                        String path = file.getAbsolutePath();
                        if (path == null || path.length() == 0)
                            continue;

                        // Each subfolder is expected to hold PROJECT_SAVE_FILE_NAME; entries for
                        // which readObject yields null are skipped. A result that is not a HashMap
                        // throws, and the outer catch ends the whole scan.
                        HashMap<String, Object> newProject =
                                (HashMap<String, Object>) FileUtils.readObject(
                                        PathUtils.join(file.getAbsolutePath(), AppConstants.PROJECT_SAVE_FILE_NAME));
                        if (newProject != null) {
                            // determine project name
                            String projectTitle = (String) newProject.get("author");
                            if (projectTitle != null && projectTitle.length() > 0) {
                                // A per-author counter numbers each author's projects: the first
                                // "A" project becomes "A's Little Lunch 1" and the second "A's
                                // Little Lunch 2".
                                int nOffset = 0;
                                if (authorTracking.containsKey(projectTitle))
                                    nOffset = (Integer) authorTracking.get(projectTitle);
                                projectTitle = projectTitle + "'s Little Lunch " + ++nOffset;
                                // The key is read again from the map because projectTitle now
                                // holds the decorated name.
                                authorTracking.put((String) newProject.get("author"), nOffset);
                            } else {
                                // Projects without an author share one counter, giving "Little
                                // Lunch 1", "Little Lunch 2" and so on.
                                projectTitle = "Little Lunch " + ++nUnnamedProjectCount;
                            }

                            // All three adds happen together, so the three lists stay
                            // index-aligned.
                            nextProjectNames.add(projectTitle);
                            nextProjects.add(newProject);

                            nextProjectFiles.add(file.getAbsolutePath());
                        }
                    }

                    // show new list
                    projects = nextProjects;
                    // The new lists are swapped in only after the full scan, so a scan that throws
                    // partway keeps the previous projects and paths.
                    projectFiles = nextProjectFiles;
                    projectNames = nextProjectNames;

                    // Refreshes the rows in place with the new names, since the adapter was
                    // created with the list from the first scan.
                    if (listAdapter != null) {
                        listAdapter.clear();
                        listAdapter.addAll(projectNames);
                    }

                } else {
                    // An empty folder leaves no rows.
                    projects = new ArrayList<>();
                    // projectNames was already reset at the top of the method, so all three lists
                    // end up empty.
                    projectFiles = new ArrayList<>();
                    if (listAdapter != null) listAdapter.clear();
                    AppLog.logFrom("ERROR updating list of project files, no files found", AppLog.LogLevel.WARNING, this);
                }

            } else {
                AppLog.logFrom("ERROR updating list of project files, project directory not found", AppLog.LogLevel.WARNING, this);
            }

        } catch (Exception ex) {
            AppLog.logFrom("ERROR updating project list: " + ex, AppLog.LogLevel.ERROR, this);
        }
    }
    //endregion

    //-----------------------------------------------------------------------------------
    //region USER INTERACTION
    //-----------------------------------------------------------------------------------
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        try {
            // determine which project was selected
            if (projects != null && position >= 0 && position < projects.size()) {
                // The position indexes projects directly, which relies on the parallel lists built
                // by updateProjectsList.
                HashMap<String, Object> project = (HashMap<String, Object>) projects.get(position);
                // load project into memory
                if (ProjectManager.openProject(project) == null) {
                    // alert user of problem if needed
                    GUIFactory.displayAlert("Open Failed", "An error occured opening your project", view.getContext() );
                }
            }
        } catch (Exception ex) {
            // Errors are only logged, so a bad row gives no feedback beyond the log.
            AppLog.log("EX: " + ex);
        }
    }
    //endregion

    //-----------------------------------------------------------------------------------
    //region LIST EDIT VALIDATOR
    //-----------------------------------------------------------------------------------
    @Override
    public boolean allowCellEdit(ListView listView, int position) {
        // confirm if cell edit is available
        return true;
    }
    //endregion

    //-----------------------------------------------------------------------------------
    //region CELL BUTTON CLICK
    //-----------------------------------------------------------------------------

    @Override
    public void onCellButtonClick(ArrayAdapter adapter, View view, int position) {
        AppLog.log("found click - button: " + view);
        if ( view != null &&
                projectFiles != null && position >= 0 && position < projectFiles.size()) {
            try {
                // The second argument requests a recursive delete of the whole project folder. The
                // list is rescanned only when the delete succeeds.
                if ( FileUtils.deletePath(projectFiles.get(position), true))
                {
                    this.updateProjectsList();
                    AppLog.log( "deleted project" );

                    if (listAdapter != null) {
                        // Signals the adapter after the rescan has already replaced its rows.
                        listAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception ex) {
                AppLog.logFrom("ERROR deleting project: " + ex, AppLog.LogLevel.ERROR, this);
            }
        }
    }

    //endregion

    //region onClick
    @Override
    public void onClick(View v) {
        // Back and help clicks are handled in super.onClick; this page adds no cases of its own.
        super.onClick(v);
        if (v == null) {
            return;
        }

        switch (v.getId()) {

        }
    }
    //endregion
}
