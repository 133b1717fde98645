/*
 * Single-method callback contract for passing a ScanImage to a viewer.
 */
package kr.co.valnero.smartechart.Control.ScanImageViewer;

public interface ScanImageViewerInterface {
    void setScanImageInformation(ScanImage scanImage);
}
