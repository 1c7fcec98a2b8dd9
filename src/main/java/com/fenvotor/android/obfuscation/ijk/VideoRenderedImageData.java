package com.fenvotor.android.obfuscation.ijk;

/**
 * One decoded video frame handed to the fisheye renderer: its RGBA bytes and size, and the
 * fisheye lens label (RPL) and mount position of the camera.
 */
public class VideoRenderedImageData {
    public int width;
    public int height;
    public int type;
    public byte[] data;
    public int dataSize;
    public String RPL;
    public Integer cameraPosition;
}
