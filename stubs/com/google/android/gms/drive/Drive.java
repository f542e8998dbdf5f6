package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for the Google Drive Android API entry point (play-services-drive, served only by
 * Google's own repository; Drive is a sign-in cloud service that is not rebuilt here). The
 * stand-in Drive keeps the files it is handed on this device, in the "drive" folder under the
 * files folder of the client's context.
 */
public final class Drive {

    public static final Api API = new Api("Drive.API");
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final DriveApi DriveApi = new DriveApi();

    private Drive() {
    }
}
