/*
 * Lets the package installer read the files Downloader saved, as
 * content://<package>.download/<fileName>; read-only.
 */
package com.brirenex.kms.appmanager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class DownloadProvider extends ContentProvider {

    static File fileFor(Context context, String fileName) {
        File dir = new File(context.getFilesDir(), "downloads");
        dir.mkdirs();
        return new File(dir, new File(fileName).getName());
    }

    static Uri uriFor(Context context, String fileName) {
        return Uri.parse("content://" + context.getPackageName() + ".download/" + Uri.encode(new File(fileName).getName()));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileFor(getContext(), uri.getLastPathSegment()),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/vnd.android.package-archive";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
