package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;

/**
 * Stand-in for a Drive folder (play-services-drive, see Drive): a folder on this device. A file
 * created in it is the written contents under the title of its metadata.
 */
public final class DriveFolder {

    public interface DriveFileResult extends Result {
    }

    private final File dir;

    DriveFolder(File dir) {
        this.dir = dir;
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet metadata, DriveContents contents) {
        File target = new File(dir, metadata.title);
        // This replaces a file with the same title, but Drive itself keeps both.
        if (target.exists())
            target.delete();
        final Status status = new Status(contents.file.renameTo(target) ? Status.SUCCESS : Status.INTERNAL_ERROR);
        return new PendingResult<>(new DriveFileResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
