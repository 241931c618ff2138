package com.dralezo.app.sdk.libs.ota;

import java.io.File;

/**
 * A firmware file for the device, served by OtaTask under its file name.
 */
public class OtaFile {
    public final File file;

    public OtaFile(String path) {
        this.file = new File(path);
    }

    public String getName() {
        return file.getName();
    }
}
