/*
 * Holds an asset file name and its base name from Commons IO, which drops directory and extension,
 * so "ring.mp3" gives "ring".
 */
package com.zalritor.ringtone;

/**
 * 铃声
 */
public class Ringtone {
    private String baseName;
    private String fileName;


    public Ringtone(String fileName) {
        this.fileName = fileName;
        this.baseName = org.apache.commons.io.FilenameUtils.getBaseName(fileName);
    }

    public String getFileName() {
        return fileName;
    }
}
