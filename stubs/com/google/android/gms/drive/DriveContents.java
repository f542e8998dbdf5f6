package com.google.android.gms.drive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Stand-in for new Drive file contents (play-services-drive, see Drive): what is written goes to
 * a file in the drive folder until DriveFolder.createFile gives it its title.
 */
public final class DriveContents {

    final File file;

    DriveContents(File file) {
        this.file = file;
    }

    public OutputStream getOutputStream() throws FileNotFoundException {
        return new FileOutputStream(file);
    }
}
