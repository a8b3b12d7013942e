/*
 * Groups slow helpers for the picture library into static nested classes, most of whose methods
 * are instance methods. The helpers cover cursor reads, EXIF copying, MediaStore insertion and
 * entity building, bitmap scaling, temp-file copying and screen-size math. The main media path
 * runs insertMedia2Album, then createMediaUri to reserve a row (pending where supported), then
 * stream2Album to copy the bytes, then cancelPending, then createEntityFromUri and
 * createMediaInfoEntity, and finally asks the media scanner to index the file. Several methods
 * throw instead of running on the main thread. ScreenRelative caches the micro and half-screen
 * sizes in static volatile arrays shared by all instances until resetCache clears them, and
 * FileRelative stops a copy through its volatile writeFlag.
 */
package com.netease.ntunisdk.piclib.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.exifinterface.media.ExifInterface;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.picedit.common.utils.PicEditCacheUtil;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.loader.ImageLoader;
import com.netease.ntunisdk.piclib.loader.MediaLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;

/*
 * classes about time-consuming utils should be here
 */
public class ThreadUtils {

    /**
     * Reads cursor columns by index and treats a negative index, which Cursor.getColumnIndex
     * returns for an absent column, as having no value: it gives 0 for numbers and null for
     * strings rather than letting the cursor throw.
     */
    public static class CursorRelative {
        public int getIntValueFromCursor(Cursor cursor, int index){

            if( index < 0 ) return  0;

            return  cursor.getInt( index );
        }

        public long getLongValueFromCursor(Cursor cursor, int index){
            if( index < 0 ) return  0;
            return  cursor.getLong( index );
        }

        public String getStringValueFromCursor(Cursor cursor, int index){

            if( index < 0 ) return  null;

            return cursor.getString( index );
        }
    }


    /**
     * The three overloads that take files, URIs or paths only open the two ExifInterface objects
     * and hand them to the last overload, which does all the copying and the single save.
     */
    public static class ExifRelative {

        private static final String TAG = "ExifRelative";

        /**
         * The source is read through a content-resolver stream and the target is opened by path,
         * so the target must already exist. If ctx, uriFrom or fileTo is null or the file is
         * missing, nothing happens. Any exception is logged and swallowed, so callers cannot tell
         * success from failure.
         */
        public void saveExif(Context ctx, Uri uriFrom, File fileTo, int outWidth,int outHeight, boolean includeOrientation){

            UniSdkUtils.i(TAG,"saveExif t1");
            if(ctx != null &&  uriFrom != null && fileTo != null && fileTo.exists()){

                InputStream inputStream = null;

                try {

                    ContentResolver cr = ctx.getContentResolver();

                    inputStream = cr.openInputStream( uriFrom );

                    ExifInterface exifFrom = new ExifInterface( inputStream );

                    ExifInterface exifTo = new ExifInterface(fileTo.getAbsolutePath());

                    saveExif(exifFrom,exifTo,outWidth,outHeight, includeOrientation);

                }catch (Exception e){
                    UniSdkUtils.e(TAG,"saveExif e: " + e.getMessage());

                }finally {

                    // Closing in finally releases the stream whether the copy succeeded or threw.
                    if( inputStream != null ){

                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            UniSdkUtils.e(TAG,"saveExif exception: " + e.getMessage());
                        }

                    }
                }
            }

        }

        /**
         * Reads EXIF from a file and writes it to an ExifInterface built from a read-write file
         * descriptor opened on uriTo. The descriptor is closed here.
         */
        public void saveExif(Context ctx, File fileFrom, Uri uriTo, int outWidth,int outHeight, boolean includeOrientation){

            UniSdkUtils.i(TAG,"saveExif t2");
            // Only fileFrom is checked for existence. A uriTo that cannot be opened makes
            // openFileDescriptor throw, and the catch below logs that.
            if(ctx != null &&  fileFrom != null && uriTo != null && fileFrom.exists()){

                ParcelFileDescriptor pfd = null;

                try {

                    ContentResolver cr = ctx.getContentResolver();

                    ExifInterface exifFrom = new ExifInterface(fileFrom.getAbsolutePath());

                    // The "rw" mode is needed because saveAttributes writes the updated EXIF back
                    // through this same descriptor.
                    pfd = cr.openFileDescriptor( uriTo, "rw" );

                    ExifInterface exifTo = new ExifInterface(pfd.getFileDescriptor());

                    saveExif(exifFrom,exifTo,outWidth,outHeight, includeOrientation);

                }catch (Exception e){
                    UniSdkUtils.e(TAG,"saveExif e: " + e.getMessage());

                }finally {

                    // The descriptor stays open until saveAttributes has finished inside the
                    // nested call, and is then closed on every path.
                    if( pfd != null ){

                        try {
                            pfd.close();
                        } catch (IOException e) {
                            UniSdkUtils.e(TAG,"saveExif exception: " + e.getMessage());
                        }

                    }
                }
            }

        }

        /**
         * There are no null checks here. A path that cannot be opened makes an ExifInterface
         * constructor throw; that is logged and the target is left unchanged.
         */
        public void saveExif(String srcFilePath,String targetFilePath, int outWidth,int outHeight, boolean includeOrientation){

            UniSdkUtils.i(TAG,"saveExif t3");
            try {
                ExifInterface exifFrom = new ExifInterface(srcFilePath);

                ExifInterface exifTo = new ExifInterface(targetFilePath);

                saveExif(exifFrom,exifTo,outWidth,outHeight, includeOrientation);

            }catch (Exception e){
                UniSdkUtils.e(TAG,"saveExif e: " + e.getMessage());
            }
        }

        /**
         * Copies by reflection rather than from a fixed tag list. Every public ExifInterface field
         * whose name starts with "TAG" holds an attribute name, and each attribute present in
         * exifFrom is set on exifTo. setAttribute only buffers values, and nothing reaches the
         * target until saveAttributes at the end. An exception midway therefore aborts before
         * anything is written.
         */
        public void saveExif(ExifInterface exifFrom,ExifInterface exifTo,int outWidth,int outHeight, boolean includeOrientation){

            UniSdkUtils.i(TAG,"saveExif t3");
            if( exifFrom != null && exifTo != null ){

                try {

                    Class cls = ExifInterface.class;

                    String key = null;
                    String value = null;

                    String outWidthString = Integer.toString(outWidth);
                    String outHeightString = Integer.toString(outHeight);


                    for( Field item : cls.getFields() ){

                        key = item.getName();

                        if( !TextUtils.isEmpty( key ) && key.startsWith("TAG") ){

                            // When includeOrientation is true, the field named TAG_ORIENTATION is
                            // skipped and the target keeps its own orientation value. When it is
                            // false, orientation is copied like any other tag.
                            if( includeOrientation  && "TAG_ORIENTATION".equals( key )){
                                // the orientation tag is not copied in this case
                            }else{
                                // The fields are static, so the argument to get is ignored and the
                                // result is the attribute-name string that getAttribute and
                                // setAttribute expect.
                                Object valueObj = item.get(cls);

                                value = valueObj != null ? valueObj.toString() : null;

                                if( value != null ){

                                    // getAttribute returns null when the source lacks the tag, and
                                    // such tags are left untouched on the target.
                                    String temp = exifFrom.getAttribute( value );

                                    if( temp != null ){

                                        // Width tags are replaced with outWidth rather than
                                        // copied. For example, a source ImageWidth of 4000 scaled
                                        // to 1000 is written as "1000". A source value of "0"
                                        // skips the tag entirely, so it is neither copied nor
                                        // replaced.
                                        if( value.equals( ExifInterface.TAG_IMAGE_WIDTH )
                                                || value.equals( ExifInterface.TAG_PIXEL_X_DIMENSION)
                                        ){

                                            if( !temp.equals("0") ){

                                                exifTo.setAttribute( value, outWidthString);
                                            }

                                        }else if(value.equals( ExifInterface.TAG_IMAGE_LENGTH )
                                                || value.equals( ExifInterface.TAG_PIXEL_Y_DIMENSION)
                                        ){

                                            // The height tags follow the same rule: "0" in the
                                            // source leaves the target's own value, and anything
                                            // else becomes outHeight.
                                            if( !temp.equals("0") ){

                                                exifTo.setAttribute( value, outHeightString );
                                            }

                                        }else{

                                            exifTo.setAttribute(value, temp );
                                        }

                                    }
                                }
                            }
                        }
                    }

                    // A single save writes all the buffered attributes; if it throws, the failure
                    // is only logged.
                    exifTo.saveAttributes();

                }catch (Exception e){
                    UniSdkUtils.e(TAG,"saveExif e: " + e.getMessage());
                }
            }
        }
    }


    /**
     * Publishes files to the shared media collection and turns MediaStore rows into
     * MediaInfoEntity objects.
     */
    public static class MediaRelative {

        private static final String TAG = "MediaRelative";

        /**
         * Returns null when ctx is null, filePath does not exist, the byte copy fails or the new
         * row cannot be read back into an entity. It throws on the main thread because it copies
         * the whole file and queries the provider synchronously. The order matters: the row is
         * created pending, filled, un-pended, and only then queried and announced to the scanner.
         */
        public MediaInfoEntity insertMedia2Album(Context ctx , String filePath, ConstLegacy.MediaType mediaType, String subPath) throws Exception{

            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new Exception("Inserting media cannot be done on the main thread!");
            }

            if(ctx ==  null ) return null;

            File file = new File( filePath );

            if( !file.exists() ){

                return null;
            }

            // Element 1 of the split name is used as the suffix, which createMediaUri turns into
            // the MIME subtype. For a non-video type, "shot.jpg" gives "image/jpg".
            String[] preSufFixArray = OtherUtils.getPreSufFix(file.getName(), ".");

            // Passing hasPendingFlag as true keeps the row hidden from other apps, where pending
            // is supported, until cancelPending runs after the copy.
            Uri insertUri = createMediaUri(ctx, file.getName(), mediaType, true, preSufFixArray[1], subPath);

            UniSdkUtils.d(TAG,"insertMedia2Album -> insert: " + insertUri );

            // stream2Album takes ownership of the FileInputStream opened here and closes it in all
            // cases.
            boolean insertSucceeded = stream2Album(new FileInputStream( filePath ), ctx.getContentResolver(), insertUri);
            if (!insertSucceeded) {
                return null;
            }

            // This must follow the copy, because clearing IS_PENDING earlier would expose a partly
            // written file.
            cancelPending(ctx, insertUri);

            MediaInfoEntity mediaInfoEntity = createEntityFromUri(ctx,insertUri);

            if( mediaInfoEntity == null ) return null;

            // The scan broadcast uses the path read back from the new row, not filePath, because
            // the copy lives at the location MediaStore chose.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mediaInfoEntity.absolutePath)));

            ctx.sendBroadcast(scanIntent);

            return  mediaInfoEntity;
        }

        /**
         * Acts only when OtherUtils.higherThanQ() is true, which is the same check createMediaUri
         * uses before it sets IS_PENDING.
         */
        public void cancelPending(Context context,Uri fileUri){
            if(context != null && fileUri != null){
                if( OtherUtils.higherThanQ() ){
                    ContentValues carsValues = new ContentValues();
                    carsValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                    context.getContentResolver().update( fileUri, carsValues, null, null);
                }
            }
        }

        /**
         * Reserves a new row in the external image or video collection and returns its content
         * Uri. It returns null when the context is missing, free space is too low, the legacy
         * folder cannot be created, or the provider insert returns null.
         */
        public Uri createMediaUri(Context enableContext, String givenName, ConstLegacy.MediaType mediaType, boolean hasPendingFlag , String suffix, String subPath ){

            UniSdkUtils.d(TAG,"fileName: " + givenName + " suffix: " + suffix + " folder: " + subPath);

            // The millisecond prefix makes repeated saves of one name differ unless they fall in
            // the same millisecond. For example, "shot.png" becomes "<millis>_shot.png".
            String fileName =   System.currentTimeMillis() + "_" + givenName;
            UniSdkUtils.d(TAG,"fileName: " + fileName);

            if( enableContext == null ) return null;

            // The threshold is 1024 * 1024 * 20 = 20971520, in whatever unit
            // getAvailableInternalMemorySize reports.
            if( OtherUtils.getAvailableInternalMemorySize() < 1024 * 1024 * 20){

                ((Activity)enableContext).runOnUiThread(()->{
                    String temp = ResUtil.getString( enableContext, "picedit_rom_not_enough");
                    Toast.makeText( enableContext.getApplicationContext(), temp , Toast.LENGTH_LONG).show();
                });

                return  null;
            }

            Uri uri = null;

            ContentValues values = new ContentValues();

            String mimeType = null;


            // The MIME type is "video/" or "image/" plus the suffix exactly as given. A null or
            // empty suffix falls back to video/mp4 or image/png.
            if( mediaType == ConstLegacy.MediaType.VIDEO ){

                if( TextUtils.isEmpty( suffix )  ){

                    mimeType =  "video/mp4";
                }else{
                    mimeType = "video/" + suffix ;
                }

                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;


            }else{

                if( TextUtils.isEmpty( suffix )  ){

                    mimeType =  "image/png";
                }else{
                    mimeType = "image/" + suffix ;
                }

                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }


            UniSdkUtils.d(TAG,"createMediaUri mimeType: " + mimeType);


            // Here the location is given as a relative path, for example Pictures/NtUniImage when
            // subPath is null or Pictures/Album when subPath is "Album". The Images.Media column
            // keys are inherited from MediaStore.MediaColumns, so they apply to the video table as
            // well.
            if (OtherUtils.higherThanQ() ) {

                if( mediaType == ConstLegacy.MediaType.VIDEO ){


                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + ((subPath == null ) ? "NtUniVideo" : subPath ) );

                }else{
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + (( subPath == null) ? "NtUniImage" : subPath ) );

                }

            }

            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);


            // IS_PENDING is set only on request, so a caller passing false gets a row that is
            // visible at once.
            if ( OtherUtils.higherThanQ()) {
                if (hasPendingFlag) {
                    values.put(MediaStore.Images.Media.IS_PENDING, 1);
                }
            } else {

                // old style
                File imageFile = null;

                // Without relative paths, the absolute target file goes into the DATA column, so
                // its public folder must exist first; a failed mkdirs returns null.
                if( mediaType == ConstLegacy.MediaType.VIDEO ){

                    imageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), (subPath == null ) ? "NtUniVideo" : subPath);

                }else{

                    // old style
                    imageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),(subPath == null ) ? "NtUniImage" : subPath );

                }

                if ( !imageFile.exists() && !imageFile.mkdirs()) {
                    return null;
                }

                File insetFile = new File(imageFile, fileName);
                values.put(MediaStore.Images.Media.DATA, insetFile.getAbsolutePath() );

            }


            // insert can return null, so every caller has to check the Uri before writing to it.
            Uri insertUri = enableContext.getContentResolver().insert(uri,values);

            values.clear();

            return  insertUri;
        }

        /**
         * Copies inStream into the stream opened for uri in 8 KiB chunks. It returns true only
         * when every byte was written and both closes succeeded. Any exception, including one
         * caused by a null output stream, is printed and yields false. This method closes both
         * streams whatever the outcome.
         */
        public boolean stream2Album(FileInputStream inStream,ContentResolver cr,Uri uri) {

            boolean result = false;

            OutputStream out = null;

            try {
                out  = cr.openOutputStream(uri);
                int ret = -1;
                byte[] data = new byte[1024 * 8];

                while((ret = inStream.read(data)) != -1){
                    out.write(data,0,ret);
                }

                // Closing inside the try makes an error from close count as a failed copy; the
                // finally block repeats the closes for the exception path.
                inStream.close();
                out.close();

                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                try {
                    if(null != out){
                        out.close();
                    }
                    if(null != inStream){
                        inStream.close();
                    }

                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            return  result;
        }

        /**
         * Reads the single row behind uri and converts it with needGif set to true, so GIFs are
         * kept. It returns null for a null or empty uri, a null cursor or an empty result. Like
         * insertMedia2Album, it refuses to run on the main thread.
         */
        public MediaInfoEntity createEntityFromUri(Context context,Uri uri) throws Exception {

            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new Exception("Inserting media cannot be done on the main thread!");
            }

            if( uri != null && !TextUtils.isEmpty(uri.toString())){

                // A null projection returns every column, so each getColumnIndex below either
                // finds its column or gives -1, which is passed on unchanged.
                Cursor qCursor =  context.getContentResolver().query( uri, null,null,null,null);

                if( qCursor != null && qCursor.moveToFirst() ){

                    // Positions 0 to 8 and 11 of MediaLoader.PROJECTION are passed, in that order,
                    // as the indexes for id, path, MIME, width, height, duration, size, bucket
                    // name, display name and orientation. The order must match the parameter list
                    // of createMediaInfoEntity.
                    MediaInfoEntity mediaInfoEntityList = createMediaInfoEntity(
                            uri,
                            qCursor,
                            qCursor.getColumnIndex(MediaLoader.PROJECTION[0]),
                            qCursor.getColumnIndex(MediaLoader.PROJECTION[1]),
                            qCursor.getColumnIndex(MediaLoader.PROJECTION[2]),
                            qCursor.getColumnIndex(MediaLoader.PROJECTION[3]),
                            qCursor.getColumnIndex(MediaLoader.PROJECTION[4]),
                            qCursor.getColumnIndex(MediaLoader.PROJECTION[5]),
                            qCursor.getColumnIndex(MediaLoader.PROJECTION[6]),
                            qCursor.getColumnIndex(MediaLoader.PROJECTION[7]),
                            qCursor.getColumnIndex(MediaLoader.PROJECTION[8]),
                            qCursor.getColumnIndex(MediaLoader.PROJECTION[11]),
                            new MediaMetadataRetriever(),
                            context,
                            true
                    );

                    qCursor.close();

                    return mediaInfoEntityList;
                }

            }

            return null;
        }

        /**
         * Builds one entity from the cursor's current row, or returns null to drop the row. A row
         * is dropped if it is a GIF while needGif is false, or if FormatUtil supports its suffix
         * as neither image nor video. It is also dropped if no uri is given and the MIME type is
         * neither image nor video, or if it is a video whose duration stays 0. The caller supplies
         * the column indexes and the retriever, so one set of each can serve a whole cursor.
         */
        public static  MediaInfoEntity createMediaInfoEntity(
                Uri uri,
                Cursor cursor,
                int columnIdIndex,
                int columnPathIndex,
                int columnMimeTypeIndex,
                int columnWidthIndex,
                int columnHeightIndex,
                int columnDurationIndex,
                int columnSizeIndex,
                int columnBucketDisplayNameIndex,
                int columnDisplayNameIndex,
                int columnOrientationIndex,
                MediaMetadataRetriever retriever,
                Context context,
                boolean needGif
        ) {

            String path = OtherUtils.getStringValueFromCursor(cursor, columnPathIndex);


            // Element 1 of the split path is the suffix, and it drives every later decision, so a
            // path without a supported extension is rejected even when its MIME column is valid.
            String[] temp = OtherUtils.getPreSufFix(path, ".");

            if( !needGif && "gif".equals( temp[1] ) ){

                return  null;
            }



            long id 	          = OtherUtils.getLongValueFromCursor(cursor, columnIdIndex);
            String mimeType       = OtherUtils.getStringValueFromCursor(cursor, columnMimeTypeIndex);

            if( FormatUtil.isSupportedImageFormat( temp[1]) ){

                if( mimeType == null || mimeType.endsWith("/*") ){

                    mimeType = "image/" + temp[1];
                }

            }else if( FormatUtil.isSupportedVideoFormat( temp[1]) ){

                if( mimeType == null || mimeType.endsWith("/*")){
                    mimeType = "video/" + temp[1];
                }
            }else{
                return  null;

            }

            // A uri supplied by the caller is used as is. Otherwise one is built from the row id;
            // for example, image id 42 gives the images collection uri with "/42" appended.
            if (uri == null) {
                if (mimeType.startsWith("image")) {
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

                } else if (mimeType.startsWith("video")) {
                    uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else {
                    return null;
                }
            }


            MediaInfoEntity mediaInfoEntity = new MediaInfoEntity();
            mediaInfoEntity.suffix = temp[1];

            mediaInfoEntity.uri        	      = uri;
            mediaInfoEntity.name       	      = OtherUtils.getStringValueFromCursor(cursor, columnDisplayNameIndex);
            mediaInfoEntity.absolutePath      = path;
            mediaInfoEntity.mimeType   	      = mimeType;
            mediaInfoEntity.bucketName 	      = OtherUtils.getStringValueFromCursor(cursor,columnBucketDisplayNameIndex);
            mediaInfoEntity.width      	      = OtherUtils.getIntValueFromCursor(cursor,columnWidthIndex);
            mediaInfoEntity.height      	  = OtherUtils.getIntValueFromCursor(cursor,columnHeightIndex);

            mediaInfoEntity.duration      	  = OtherUtils.getIntValueFromCursor(cursor,columnDurationIndex);
            mediaInfoEntity.size      	  = OtherUtils.getLongValueFromCursor(cursor,columnSizeIndex);
            mediaInfoEntity.orientation = OtherUtils.getIntValueFromCursor(cursor,columnOrientationIndex);

            // isGif is checked first, so a GIF never reaches the video branch.
            if( OtherUtils.isGif(mediaInfoEntity.mimeType) ){

                mediaInfoEntity.mediaType = ConstLegacy.MediaType.GIF;

            }else if( OtherUtils.isVideo(mediaInfoEntity.mimeType) ){
                mediaInfoEntity.mediaType = ConstLegacy.MediaType.VIDEO;

                // Only videos whose duration column reads 0 are probed with the retriever, which
                // has to open the media itself.
                if( mediaInfoEntity.duration == 0 ){

                    try {

                        retriever.setDataSource(context, mediaInfoEntity.uri);

                        String sExtractedDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        String sExtractedWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String sExtractedHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        String sRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

                        UniSdkUtils.d(TAG,"new video sRotation: " + sRotation);

                        // Values are parsed in order, and the first failure stops the rest. For
                        // example, duration "12000" with a null rotation sets duration, width and
                        // height, then throws on rotation. The entity keeps the cursor's
                        // orientation and, since duration is now 12000, is still returned.
                        mediaInfoEntity.duration = Integer.parseInt(sExtractedDuration);
                        mediaInfoEntity.width = Integer.parseInt(sExtractedWidth);
                        mediaInfoEntity.height = Integer.parseInt(sExtractedHeight);
                        mediaInfoEntity.orientation = Integer.parseInt(sRotation);

                    } catch (Exception e) {

                        if (UniSdkUtils.isDebug) {
                            e.printStackTrace();
                        }

                        UniSdkUtils.e(TAG,"createMediaInfoEntity failed, uri: " + uri +  "  path: "+ mediaInfoEntity.absolutePath);
                    }

                    // A video that still has zero duration after probing is dropped.
                    if( mediaInfoEntity.duration == 0  ){
                        return null;
                    }
                }

            }else{

                mediaInfoEntity.mediaType = ConstLegacy.MediaType.SINGLE_FRAME_IMAGE;
            }

            // GIFs and still images both report "image", and only VIDEO reports "video".
            mediaInfoEntity.mediaTypeString = mediaInfoEntity.mediaType != ConstLegacy.MediaType.VIDEO ? "image" : "video";

            return mediaInfoEntity;
        }

    }


    public static class BitmapRelative {

        private static final String TAG = "BitmapRelative";

        /**
         * Scales without filtering and recycles src when a new bitmap was produced. Callers must
         * stop using src afterwards unless the returned bitmap is the same instance, which happens
         * when no scaling was needed.
         */
        public Bitmap createScaleBitmap(Bitmap src, int dstWidth, int dstHeight) {

            Bitmap dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, false);

            if (src != dst) {
                src.recycle();
            }

            return dst;
        }
    }


    public static class FileRelative {
        private static final String TAG = "FileRelative";

        /**
         * A stop flag for createTemporaryFile, read on each loop pass. getFileNameFromUri sets it
         * to true, so that call has to come before a copy, and clearing the flag from another
         * thread stops the copy.
         */
        public volatile boolean writeFlag;

        /**
         * Only builds a destination path in the edit cache; it creates neither the file nor its
         * folder. A document named "a.webp" gives a path ending in
         * uni_sdk_pic_edit_cache/pic_edit_other_temp_<millis>.webp. It returns null when the
         * document has no name or the cache path is empty.
         */
        public File getFileNameFromUri(Context ctx,Uri uri){

            writeFlag = true;


            DocumentFile documentFile = DocumentFile.fromSingleUri(ctx,uri);

            File result = null;

            if( documentFile != null && !TextUtils.isEmpty( documentFile.getName() ) ){

                String []temp = OtherUtils.getPreSufFix(documentFile.getName(), ".");

                String cachePath = PicEditCacheUtil.getCacheDirPath(ctx);

                UniSdkUtils.d(TAG,"getFileNameFromUri -> cacheDirPath: " + cachePath );

                if( TextUtils.isEmpty( cachePath ) ){
                    //for some special case

                    return  null;
                }

                result = new File(cachePath, "uni_sdk_pic_edit_cache" + File.separator  + "pic_edit_other_temp_" + System.currentTimeMillis() + "." + temp[1]);
            }

            return result;
        };


        /**
         * Always returns targetFile, even when inputStream is null or the copy failed or was
         * stopped, so the return value does not prove the file is complete. The input stream is
         * closed here, so callers hand over its ownership.
         */
        public File createTemporaryFile(InputStream  inputStream,File targetFile){
            if( inputStream != null ){

                InputStream bis = inputStream;
                OutputStream bos = null;

                try {
                    byte[] buffer = new byte[1024 * 8];
                    int length = 0;
                    // This throws if the parent folder of targetFile does not exist, and that
                    // error is only logged.
                    bos = new FileOutputStream(targetFile);

                    // The read happens before writeFlag is tested. With the flag false, one chunk
                    // is read and discarded, leaving the file empty or truncated.
                    while ((length = bis.read(buffer)) != -1 && writeFlag) {
                        bos.write(buffer, 0, length);
                    }

                    bos.flush();

                } catch (Exception e) {
                    UniSdkUtils.e(TAG,"createTemporalFileFrom -> e: " + e.getMessage());

                } finally {
                    try {

                        if (bis != null) {
                            bis.close();
                        }
                        if (bos != null) {
                            bos.close();
                        }
                    } catch (Exception e) {
                        UniSdkUtils.e(TAG,"createTemporalFileFrom -> e1: " + e.getMessage());
                    }
                }
            }

            return  targetFile;
        }

        /**
         * Deletes each listed path that exists and ignores the result of delete. A null or empty
         * list returns at once, even on the main thread, while a non-empty list on the main thread
         * throws. An exception, such as one from a null entry, ends the loop and leaves the later
         * paths undeleted.
         */
        public void deleteFiles(List<String> deletePathList){
            if(  deletePathList != null &&  deletePathList.size() > 0 ){

                if( Looper.myLooper() == Looper.getMainLooper() ){

                    throw new RuntimeException("File deletion cannot be performed on the main thread");
                }

                try {

                    for( String path: deletePathList ){

                        File file = new File(path);

                        if( file.exists() ){

                            UniSdkUtils.d(TAG,"deleteFiles -> delete path: " + path);

                            file.delete();
                        }

                    }

                }catch (Exception e){
                    UniSdkUtils.e(TAG,"deleteFiles -> " + e.getMessage());

                }
            }

        }
    }




    public static class ScreenRelative {
        private static final String TAG = "ScreenRelative";

        /**
         * Fits a frame into maxWidth by maxHeight keeping its aspect ratio, and returns {height,
         * width}. A rotation that is a multiple of 180, including 0, swaps outWidth and outHeight
         * first. Example: a box 500 wide and 1000 high with a 400 by 300 frame at rotation 90
         * keeps 400 by 300. Since 1.33 is not below 0.5, width stays 500 and height becomes
         * 300*500/400 = 375, giving {375, 500}. A zero frame size returns the bounds unchanged.
         */
        public  int[] getRealShowWH(int maxHeight, int maxWidth, int outWidth, int outHeight, int outRotation){

            if( outWidth != 0 && outHeight != 0  ){

                if ( outRotation % 180 == 0) {
                    int temp = outWidth;
                    outWidth = outHeight;
                    outHeight = temp;
                }

                int realWidth = maxWidth;
                int realHeight = maxHeight;

                // If the frame is relatively taller than the box, its height fills the box and its
                // width shrinks; otherwise width fills and height shrinks. The products are
                // computed in int before the float division.
                if( ((float)outWidth /outHeight ) < (((float)maxWidth)/maxHeight)  ){
                    realWidth = (int)(outWidth * maxHeight / (float)outHeight);

                }else{
                    realHeight = (int)(outHeight * maxWidth / (float)outWidth);

                }

                return  new int[]{realHeight, realWidth };

            }else{
                return  new int[]{maxHeight, maxWidth };

            }
        }

        /**
         * Maps the EXIF orientation at uri to 270, 180, 90 or 0 degrees. Flips, transposes and a
         * missing tag all give 0, and so do a null ctx or uri or a path ending in ".gif". filePath
         * is used only for that check, but it must be non-null whenever ctx and uri are. Only
         * IOException is caught, so other failures from opening the uri propagate.
         */
        public int getOrientation(Context ctx, Uri uri, String filePath) {

            if( ctx == null || uri == null || filePath.endsWith(".gif")){

                return 0;

            }else{

                InputStream inputStream = null;
                int degree = 0;

                try {

                    inputStream = ctx.getContentResolver().openInputStream(uri);

                    ExifInterface parser = new ExifInterface(inputStream);

                    int orientation = parser.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    UniSdkUtils.d(TAG,"getOrientation orientation: " + orientation);

                    switch (orientation){
                        case ExifInterface.ORIENTATION_ROTATE_270:{
                            degree = 270;
                            break;
                        }

                        case ExifInterface.ORIENTATION_ROTATE_180:{
                            degree = 180;
                            break;
                        }

                        case ExifInterface.ORIENTATION_ROTATE_90:{
                            degree = 90;
                            break;
                        }
                        default:{
                            degree = 0;
                            break;
                        }
                    }

                }catch (IOException e){
                    UniSdkUtils.e(TAG,"getOrientation e: " + e.getMessage());

                }finally {

                    if( inputStream != null ){
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            UniSdkUtils.e(TAG,"getOrientation exception: " + e.getMessage());
                        }
                    }
                }

                UniSdkUtils.d(TAG,"getOrientation degree: " + degree);

                return degree;

            }

        }

        /**
         * Applies the same mapping as the Uri overload but reads the file directly. filePath must
         * be non-null, and a read failure is logged and gives 0.
         */
        public int getOrientation(String filePath) {

            if( filePath.endsWith(".gif") ){

                return 0;

            }else{

                int degree = 0;

                try {
                    ExifInterface parser = new ExifInterface(filePath);

                    int orientation = parser.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    switch (orientation){
                        case ExifInterface.ORIENTATION_ROTATE_270:{
                            degree = 270;
                            break;
                        }

                        case ExifInterface.ORIENTATION_ROTATE_180:{
                            degree = 180;
                            break;
                        }

                        case ExifInterface.ORIENTATION_ROTATE_90:{
                            degree = 90;
                            break;
                        }
                        default:{
                            degree = 0;
                            break;
                        }
                    }

                }catch (IOException e){
                    UniSdkUtils.e(TAG,"getOrientation e: " + e.getMessage());

                }

                UniSdkUtils.d(TAG,"getOrientation degree: " + degree);

                return degree;

            }

        }

        /*
         * cache for wh of normal screen at the moment
         */

        public volatile static int [] sizeMicroCache;

        /**
         * Filled lazily by getShowSize for HALF_SCREEN, as sizeMicroCache is for MICRO, and
         * returned by reference. A caller that writes into the returned array changes what every
         * later caller receives.
         */
        public volatile static int [] sizeHalfScrCache;

        public volatile static int [] sizeFullScrCache;

        /*
         * cache for wh of real screen at the moment
         */

        public volatile static int [] sizeRealHalfScrCache;

        public volatile static int [] sizeRealFullScrCache;

        public volatile static int [] sizeDoubleFullScrCache;

        /**
         * Clears every cached size, so the next MICRO or HALF_SCREEN request is recomputed from
         * current resources.
         */
        public static void resetCache(){
            sizeMicroCache = null;
            sizeHalfScrCache = null;
            sizeFullScrCache = null;
            sizeRealHalfScrCache = null;
            sizeRealFullScrCache = null;
            sizeDoubleFullScrCache = null;
        }

        /**
         * Returns {width, height} for an output level. The real full-screen size is put in
         * portrait order, the width is fixed by outputResultType (2 gives 720, 3 gives 1080, 4
         * gives 1440, 5 gives 2160, anything else 480) and the height keeps the screen ratio. A
         * 1080 by 2400 screen with type 2 gives 2400*720/1080 = 1600, so {720, 1600}. A null
         * context falls back to 100 by 100, which yields {720, 720}.
         */
        public int[] getShowSize( Context context,  int outputResultType ){

            int [] temp = getShowSize(context, ImageLoader.SizeType.REAL_FULL_SCREEN);

            // Swapping in place does not touch a cache, because the REAL_FULL_SCREEN branch always
            // returns a newly allocated array.
            if( temp[0]  > temp[1] ){

                int tempValue = temp[0];
                temp[0] = temp[1];
                temp[1] = tempValue;
            }

            int showWidth  = temp[0];
            int showHeight  = temp[1];


            switch ( outputResultType ){
                case 2:{
                    showWidth = 720;
                    break;
                }

                case 3:{
                    showWidth =   1080;
                    break;
                }
                case 4:{
                    showWidth =   1440;
                    break;
                }

                case 5:{
                    showWidth =   2160;
                    break;
                }



                default:{
                    showWidth =   480;
                    break;

                }
            }

            // The multiplication runs before the division in int arithmetic, so the result is
            // truncated toward zero.
            showHeight = showHeight * showWidth / temp[0];

            return new int [] {showWidth,showHeight};

        }

        /**
         * Returns {width, height}, or {100, 100} on a null context or on any caught exception.
         * Such exceptions include a null sizeType, a non-Activity context below Android R, and a
         * context without a display. Only the MICRO and HALF_SCREEN results are cached; the other
         * types are measured on every call.
         */
        public int[] getShowSize(Context context,ImageLoader.SizeType sizeType){

            if( context == null ) return new int[]{100,100};

            int showWidth = 100;
            int showHeight = 100;

            try {
                switch (sizeType) {

                    case MICRO:{


                        if( sizeMicroCache == null ){

                            showWidth =   ScreenAdaptation.getMicroSize(context.getResources());
                            showHeight = showWidth;

                            sizeMicroCache = new int []{showWidth,showHeight};
                        };

                        return sizeMicroCache;

                    }

                    case HALF_SCREEN: {

                        if( sizeHalfScrCache == null ){

                            // The smaller dimension halved gives a square, so 1080 by 2400 metrics
                            // give {540, 540}.
                            showWidth =  Math.min(context.getResources().getDisplayMetrics().widthPixels,context.getResources().getDisplayMetrics().heightPixels) / 2;
                            showHeight = showWidth;

                            sizeHalfScrCache = new int []{showWidth,showHeight};
                        };

                        return sizeHalfScrCache;

                    }

                    case FULL_SCREEN: {

                        showWidth =  context.getResources().getDisplayMetrics().widthPixels;
                        showHeight = context.getResources().getDisplayMetrics().heightPixels;

                        break;
                    }

                    case REAL_HALF_SCREEN: {

                        Display display = null;

                        // Context.getDisplay is available from Android R. Earlier versions go
                        // through the window manager, so there the context must be an Activity.
                        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ){
                            display = context.getDisplay();

                        }else{
                            display = ( (Activity)context).getWindowManager().getDefaultDisplay();

                        }

                        Point outPoint = new Point();

                        // getRealSize reports the full physical display, which is halved here with
                        // integer division; 1080 by 2400 gives {540, 1200}.
                        display.getRealSize(outPoint);

                        showWidth =  outPoint.x/2;
                        showHeight = outPoint.y/2;

                        break;

                    }

                    case REAL_FULL_SCREEN: {

                        Display display =  null;

                        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ){
                            display = context.getDisplay();

                        }else{
                            display = ( (Activity)context).getWindowManager().getDefaultDisplay();

                        }

                        Point outPoint = new Point();

                        display.getRealSize(outPoint);

                        showWidth =  outPoint.x;
                        showHeight = outPoint.y;

                        break;

                    }



                    case REAL_DOUBLE_SCREEN: {

                        Display display = null;

                        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ){
                            display = context.getDisplay();

                        }else{
                            display = ( (Activity)context).getWindowManager().getDefaultDisplay();

                        }

                        Point outPoint = new Point();

                        display.getRealSize(outPoint);

                        // Doubling gives a size beyond the screen, so 1080 by 2400 gives {2160,
                        // 4800}.
                        showWidth =  outPoint.x * 2;
                        showHeight = outPoint.y * 2;

                        break;

                    }

                }

            }catch (Exception e){
                if (UniSdkUtils.isDebug) {
                    e.printStackTrace();
                }
                UniSdkUtils.e(TAG,"getShowSize -> e: " + e.getMessage());
            }

            return new int[]{showWidth, showHeight};
        }


        /**
         * Fits a frame into a box and returns {height, width}, but a zero frame size returns
         * {maxWidth, maxHeight} in that order. When outWidth is less than or equal to outHeight,
         * the box bounds are swapped first. Example: box 1000 by 500 with a 400 by 300 frame has
         * no swap. Since 300/400 = 0.75 is below 2, realWidth = 300*500/400 = 375, giving {500,
         * 375}.
         */
        public int[] getRealAdaptableShowWH(int maxWidth, int maxHeight, int outWidth, int outHeight){


            if( outWidth != 0 && outHeight != 0 ){

                if (outWidth <= outHeight) {

                    int temp = maxWidth;
                    maxWidth = maxHeight;
                    maxHeight = temp;
                }

                int realWidth = maxWidth;
                int realHeight = maxHeight;

                if( ((float)outHeight / outWidth  ) < (((float)maxWidth)/maxHeight)  ){


                    realWidth = (int)(outHeight * maxHeight / (float)outWidth);

                }else{
                    realHeight = (int)(outWidth * maxWidth / (float)outHeight);

                }

                return  new int[]{realHeight, realWidth };

            }else{
                return  new int[]{maxWidth, maxHeight };

            }
        }
    }



}
