/*
 * Holds the version, size, change log and download address that the update service passes to
 * UpdateDialog.
 */
package com.privania.android.pet.doctor.update;

/**
 * App更新对应bean
 */
public class UpdateInfo {
    public String version;
    public String targetSize;
    public String updateLog;
    public String updateUrl;
}
