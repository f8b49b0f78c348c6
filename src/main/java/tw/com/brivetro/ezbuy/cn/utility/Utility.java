package tw.com.brivetro.ezbuy.cn.utility;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * JSON, contact, picture and zip helpers shared by every screen.
 */
public class Utility {

    private static final int SCALE_MAX_SIDE = 1024;

    public static JSONObject getJSONObject(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray getJSONArray(String text) {
        try {
            return new JSONArray(text);
        } catch (Exception e) {
            return null;
        }
    }

    // "" for a null object or a missing key; an object or array value comes back as its JSON text
    public static String getStringFromJSonObject(JSONObject json, String key) {
        return json == null ? "" : json.optString(key, "");
    }

    public static int getIntFromJSonObject(JSONObject json, String key) {
        return json == null ? 0 : json.optInt(key, 0);
    }

    public static double getDoubleFromJSonObject(JSONObject json, String key) {
        return json == null ? 0 : json.optDouble(key, 0);
    }

    public static JSONArray getJSonArrayFromJSonObject(JSONObject json, String key) {
        if (json == null) {
            return null;
        }
        JSONArray array = json.optJSONArray(key);
        return array != null ? array : getJSONArray(json.optString(key, ""));
    }

    public static JSONObject putObjectToJSONObject(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    // 6 to 16 letters or digits
    public static boolean checkPasswordRule(String password) {
        return password != null && password.matches("[A-Za-z0-9]{6,16}");
    }

    public static String getContactDisplayNameByNumber(Context context, String number) {
        String name = number;
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            cursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            // no contacts provider or no permission: the number stands for the name
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    public static String GetPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return copyToCache(context, uri);
    }

    // a content without a file path is copied to the cache folder
    private static String copyToCache(Context context, Uri uri) {
        File file = new File(context.getCacheDir(), "pic_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            FileOutputStream out = new FileOutputStream(file);
            copy(in, out);
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getPath();
    }

    public static Bitmap getScaleBitmap(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > SCALE_MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    // zips the pictures by their file names into the cache folder and returns the zip's path
    public static String exportZip(Context context, ArrayList<String> paths) {
        File zip = new File(context.getCacheDir(), "pictures.zip");
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
            if (paths != null) {
                for (String path : paths) {
                    File file = new File(path);
                    if (!file.isFile()) {
                        continue;
                    }
                    out.putNextEntry(new ZipEntry(file.getName()));
                    FileInputStream in = new FileInputStream(file);
                    copy(in, out);
                    in.close();
                    out.closeEntry();
                }
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return zip.getPath();
    }

    static void copy(InputStream in, java.io.OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
