package com.zalritor.video_maker.storage.exception;

/**
 * A failure while setting up media loading. Checked, so callers of register must handle it.
 */
public class MediaLoadException extends Exception {
}
