/* Stand-in for Google Play Services (not served here; the service is gone): only the members the app calls. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

import java.io.File;

/**
 * Drive's entry points. The stand-in's drive is a local folder: the system property "drive.folder"
 * names it (by default "drive" in the temporary folder).
 */
public class Drive {

    public static final Api API = new Api();
    public static final Scope SCOPE_FILE = new Scope("drive.file");
    public static final DriveApi DriveApi = new DriveApi(
            new File(System.getProperty("drive.folder", new File(System.getProperty("java.io.tmpdir"), "drive").getPath())));
}
