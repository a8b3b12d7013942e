/*
 * Keeps rows as ContentValues keyed by id and serves MediaStore uris from them. A uri ending in an
 * id reads, updates, opens or deletes that row, and the Files collection uri lists the rows,
 * filtered by media type. Tests add files with add, while the code under test inserts a row,
 * writes its file through openFile and then changes the row with update.
 */
package com.netease.ntunisdk.piclib;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's MediaStore in the tests (authority "media"): rows with a file each, answering the album's Files query,
 * single-row queries, opening the file, and the insert/update of a save to the album.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Insertion-ordered, so a collection query lists rows in the order they were added.
     * Package-visible so tests can read a saved row directly.
     */
    final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    /**
     * Ids start at 1 and only grow, so a deleted row's id is never handed out again.
     */
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Adds a file as a row and returns its content uri in the images or videos collection. */
    public Uri add(File file, String mime, int width, int height, int duration) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        v.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        v.put(MediaStore.MediaColumns.WIDTH, width);
        v.put(MediaStore.MediaColumns.HEIGHT, height);
        v.put(MediaStore.MediaColumns.DURATION, duration);
        // The bucket is the parent folder's name, e.g. DCIM for a file in .../DCIM/p.jpg.
        v.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        v.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        v.put(MediaStore.MediaColumns.SIZE, file.length());
        // A mime starting with video picks the video collection; any other mime picks the images
        // collection.
        return ContentUris.withAppendedId(mime.startsWith("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, put(v));
    }

    /**
     * Gives the row the next id and sets MEDIA_TYPE from the mime: video types get
     * MEDIA_TYPE_VIDEO, and any other or missing mime gets MEDIA_TYPE_IMAGE.
     */
    private long put(ContentValues v) {
        long id = nextId++;
        v.put(MediaStore.MediaColumns._ID, id);
        String mime = v.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        v.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mime != null && mime.startsWith("video")
                ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        rows.put(id, v);
        return id;
    }

    /**
     * Returns the row whose id is the uri's last segment. parseId throws when that segment is not
     * a number, as on a collection uri, and that counts as no row.
     */
    private ContentValues row(Uri uri) {
        try {
            return rows.get(ContentUris.parseId(uri));
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ContentValues one = row(uri);
        // A uri with neither a row id nor a path ending in /file gets no cursor.
        if (one == null && !uri.getPath().endsWith("/file")) {
            return null;
        }
        // Without a projection, the cursor takes the single row's own columns.
        if (projection == null) {
            projection = one.keySet().toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues v : one != null ? java.util.Collections.singletonList(one) : rows.values()) {
            // Only the selection arguments are read, not the selection string. A row stays if its
            // MEDIA_TYPE, read as a string such as "1" for images or "3" for video, is among them;
            // null arguments keep every row.
            if (one == null && selectionArgs != null
                    && !java.util.Arrays.asList(selectionArgs).contains(v.getAsString(MediaStore.Files.FileColumns.MEDIA_TYPE))) {
                continue;
            }
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A column the row lacks gives a null cell.
                values[i] = v.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Copies the caller's values and adds DATA, a path under the files folder at
        // media/<RELATIVE_PATH>/<DISPLAY_NAME>. For example, Pictures/NtUniImage and x.jpg give
        // files/media/Pictures/NtUniImage/x.jpg, which later opens of the returned uri reach.
        ContentValues v = new ContentValues(values);
        File dir = new File(getContext().getFilesDir(), "media/" + v.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        dir.mkdirs();
        v.put(MediaStore.MediaColumns.DATA, new File(dir, v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getAbsolutePath());
        return ContentUris.withAppendedId(uri, put(v));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues v = row(uri);
        if (v == null) {
            return 0;
        }
        // Merges into the stored object itself, so a later read of rows sees the change, such as
        // IS_PENDING set to 0.
        v.putAll(values);
        return 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues v = row(uri);
        if (v == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // The mode string goes through parseMode, so "w" creates the file that insert only named.
        return ParcelFileDescriptor.open(new File(v.getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        ContentValues v = row(uri);
        return v == null ? null : v.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns 1 only when a row with that id was removed.
        return rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
    }
}
