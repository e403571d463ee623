package common.photo.album;

/**
 * One saved photo of the album; currentPosition is the index the preview opens at and follows.
 */
public class PhotoItem {
    public static int currentPosition;
    public long id;
    public String path;
    public String title;

    public PhotoItem(long id, String path, String title) {
        this.id = id;
        this.path = path;
        this.title = title;
    }
}
