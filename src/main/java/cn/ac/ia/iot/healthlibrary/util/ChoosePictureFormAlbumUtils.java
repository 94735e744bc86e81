/*
 * Resolves the Uri of an album pick either directly, for file Uris, or by querying the content
 * provider for its DATA column.
 */
package cn.ac.ia.iot.healthlibrary.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 从相册选择图片的结果转换为文件路径
 */
public class ChoosePictureFormAlbumUtils {

    public static String getPicPath(Context context, Intent data) {
        Uri uri = data.getData();
        // A file Uri already carries the path, so no provider query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Returns null when the query gives no cursor or the cursor has no rows.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
