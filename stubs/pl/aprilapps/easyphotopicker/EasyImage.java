// Stand-in for EasyImage: picks pictures through the system picker (and camera, in the chooser), copies them to cache/EasyImage and hands back MediaFiles.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class EasyImage {
    private static final int REQUEST_GALLERY = 34961;
    private static final int REQUEST_CHOOSER = 34962;

    private final Context context;
    private final String chooserTitle;
    private final ChooserType chooserType;
    private final boolean allowMultiple;

    private EasyImage(Builder builder) {
        context = builder.context.getApplicationContext();
        chooserTitle = builder.chooserTitle;
        chooserType = builder.chooserType;
        allowMultiple = builder.allowMultiple;
    }

    public void openGallery(Activity activity) {
        activity.startActivityForResult(pickIntent(Intent.ACTION_PICK), REQUEST_GALLERY);
    }

    /** The system chooser: the picker of the chooser type, and the camera. */
    public void openChooser(Activity activity) {
        String action = chooserType == ChooserType.CAMERA_AND_GALLERY ? Intent.ACTION_PICK : Intent.ACTION_GET_CONTENT;
        Intent chooser = Intent.createChooser(pickIntent(action), chooserTitle);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File cameraFile = cameraFile();
        cameraFile.delete();
        camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", cameraFile));
        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        activity.startActivityForResult(chooser, REQUEST_CHOOSER);
    }

    /** Results of requests this class did not start are left alone. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CHOOSER) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        MediaSource source = requestCode == REQUEST_GALLERY ? MediaSource.GALLERY
                : uris.isEmpty() ? MediaSource.CAMERA_IMAGE
                : chooserType == ChooserType.CAMERA_AND_GALLERY ? MediaSource.GALLERY : MediaSource.DOCUMENTS;
        if (source == MediaSource.CAMERA_IMAGE && cameraFile().length() > 0) {
            uris.add(Uri.fromFile(cameraFile()));
        }
        if (resultCode != Activity.RESULT_OK || uris.isEmpty()) {
            callbacks.onCanceled(source);
            return;
        }
        try {
            MediaFile[] files = new MediaFile[uris.size()];
            for (int i = 0; i < files.length; i++) {
                files[i] = new MediaFile(copyToCache(activity, uris.get(i), i));
            }
            callbacks.onMediaFilesPicked(files, source);
        } catch (IOException | RuntimeException e) {
            callbacks.onImagePickerError(e, source);
        }
    }

    private Intent pickIntent(String action) {
        Intent intent = new Intent(action);
        intent.setType("image/*");
        if (action.equals(Intent.ACTION_GET_CONTENT)) {
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        return intent;
    }

    private File cameraFile() {
        File dir = new File(context.getCacheDir(), "EasyImage");
        dir.mkdirs();
        return new File(dir, "camera.jpg");
    }

    private static File copyToCache(Context context, Uri uri, int index) throws IOException {
        String type = context.getContentResolver().getType(uri);
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        if (extension == null) {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        File dir = new File(context.getCacheDir(), "EasyImage");
        dir.mkdirs();
        File file = new File(dir, "ei_" + System.currentTimeMillis() + "_" + index + "." + (extension == null || extension.isEmpty() ? "jpg" : extension));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    public interface Callbacks {
        void onImagePickerError(Throwable error, MediaSource source);

        void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source);

        void onCanceled(MediaSource source);
    }

    public static class Builder {
        private final Context context;
        private String chooserTitle = "";
        private ChooserType chooserType = ChooserType.CAMERA_AND_DOCUMENTS;
        private boolean allowMultiple;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setChooserTitle(String chooserTitle) {
            this.chooserTitle = chooserTitle;
            return this;
        }

        public Builder setChooserType(ChooserType chooserType) {
            this.chooserType = chooserType;
            return this;
        }

        public Builder allowMultiple(boolean allowMultiple) {
            this.allowMultiple = allowMultiple;
            return this;
        }

        /** Only used for copies to the public gallery, which this stand-in does not make. */
        public Builder setFolderName(String folderName) {
            return this;
        }

        /** Copies to the public gallery are not made (the app always turns them off). */
        public Builder setCopyImagesToPublicGalleryFolder(boolean copy) {
            return this;
        }

        public EasyImage build() {
            return new EasyImage(this);
        }
    }
}
