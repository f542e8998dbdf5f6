package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the Drive API of play-services-drive (see Drive): new contents are a file being
 * written in the client's drive folder, and that folder is the root folder.
 */
public final class DriveApi {

    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    DriveApi() {
    }

    private static File folder(GoogleApiClient client) {
        if (!client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return client.getDataFolder("drive");
    }

    /**
     * Creates the contents at once, inside this call, whereas the real API sends the request to
     * the Drive service and its PendingResult completes later.
     */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        File dir = folder(client);
        DriveContents contents = null;
        Status status;
        try {
            if (!dir.isDirectory() && !dir.mkdirs())
                throw new IOException("cannot create " + dir);
            contents = new DriveContents(File.createTempFile("contents", ".tmp", dir));
            status = new Status(Status.SUCCESS);
        } catch (IOException ex) {
            status = new Status(Status.INTERNAL_ERROR);
        }
        final DriveContents result = contents;
        final Status resultStatus = status;
        return new PendingResult<>(new DriveContentsResult() {
            @Override
            public DriveContents getDriveContents() {
                return result;
            }

            @Override
            public Status getStatus() {
                return resultStatus;
            }
        });
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(folder(client));
    }
}
