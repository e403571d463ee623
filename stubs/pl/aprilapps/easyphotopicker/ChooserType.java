// Stand-in for EasyImage: what openChooser offers besides the camera.
package pl.aprilapps.easyphotopicker;

public enum ChooserType {
    CAMERA_AND_DOCUMENTS,
    CAMERA_AND_GALLERY
}
