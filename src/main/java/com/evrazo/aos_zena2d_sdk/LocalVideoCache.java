/*
 * Resolves video files under a Zena2d folder in the activity's cache directory and hands existing
 * ones to a VideoView or player. getCachePath joins that folder with a relative part, and
 * getLocalFile returns the file only if it exists. The IfExists helpers return false instead of
 * starting playback when the file is null or missing.
 */
package com.evrazo.aos_zena2d_sdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.VideoView;

import d.a.a.b.f2;
import d.a.a.b.q2;
import d.a.a.b.z3.i0;

import java.io.File;

public class LocalVideoCache {
    /**
     * Returns null for a null activity or a missing file.
     */
    public static File getCachedFile(Activity activity, String partOfPath) {
        if(activity == null) return null;
        return getLocalFile(activity, partOfPath);
    }

    /**
     * Uses the activity held by Zena2d and returns null when that is null.
     */
    public static File getCurrentCachedFile(String partOfPath){
        Activity activity = Zena2d.getInstance().getActivity();
        if(activity == null) return null;
        return getLocalFile(activity, partOfPath);
    }

    public static String getCacheDirPath(Activity activity){
        // E.g. a cache directory of /cache gives /cache/Zena2d.
        return activity.getCacheDir() + File.separator + "Zena2d";
    }

    public static void setVideoSource(Uri uri, VideoView videoView) {
        videoView.setVideoURI(uri);
    }

    public static void prepareExoPlayer(Uri uri, f2 player, Context context) {
        player.r(new i0.b_2(new d.a.a.b.c4.w.a_2(context), new d.a.a.b.w3.i()).a(q2.c(uri)));
        player.b();
    }

    /**
     * mkdirs returns false both on failure and when the folder already exists.
     */
    public static boolean createCacheDir(){
        Activity activity = Zena2d.getInstance().getActivity();
        return new File(getCacheDirPath(activity)).mkdirs();
    }

    public static boolean setVideoIfExists(File file, VideoView videoView){
        if(file == null) return false;
        if(file.exists()) {
            setVideoSource(Uri.fromFile(file), videoView);
            return true;
        }
        return false;
    }

    public static boolean prepareExoIfExists(File file, f2 player, Context context) {
        if(file == null) return false;
        if(file.exists()) {
            Uri uri = Uri.fromFile(file);
            prepareExoPlayer(uri, player, context);
            return true;
        }
        return false;
    }

    public static String getCachePath(Activity activity, String partOfPath){
        return getCacheDirPath(activity) + File.separator + partOfPath;
    }

    /**
     * A missing file is logged as NOT_FILE and yields null.
     */
    private static File getLocalFile( Activity activity, String partOfPath){
        File file = new File(getCachePath(activity, partOfPath));
        if(file.exists())
            return file;
        Log.d("zena2d", "getLocalFile : " + "NOT_FILE");
        return null;
    }
}
