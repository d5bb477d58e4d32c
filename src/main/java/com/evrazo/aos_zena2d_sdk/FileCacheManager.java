/*
 * Tracks the files under the video cache directory in a synchronized list ordered oldest first,
 * and deletes from the front whenever their total size exceeds ServerConfig's maximum. The
 * singleton loads and trims on first use. reload rebuilds the list from disk through Zena2d's
 * activity, and addFile appends new files before trimming.
 */
package com.evrazo.aos_zena2d_sdk;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class FileCacheManager {
    private static FileCacheManager instance                 = null;
    private final List<File>        files                    = Collections.synchronizedList(new ArrayList<>());
    private FileCacheManager() {
        this.reload();
        this.trimToSize();
    }

    private long computeSize(){
        long size = 0L;
        // The bound is checked against the current list size on every step, and null entries are
        // skipped.
        for(int i = files.size()-1; 0<=i&&i<=files.size()-1; i--){
            File file;
            if((file = files.get(i))!=null) size += file.length();
        }
        Log.d("zena2d", "cacheSize - " + size + " / " + ServerConfig.getMaxCacheSize());
        return size;
    }

    private void addFilesRecursive(File file) {
        if(file.isDirectory()) {
            // requireNonNull throws if a directory cannot be listed, which aborts the whole
            // reload.
            for (File f : Objects.requireNonNull(file.listFiles()))
                if (f.isFile()) this.files.add(f);
                else this.addFilesRecursive(f);
        }else if(file.isFile()){
            this.files.add(file);
        }
    }

    static FileCacheManager getInstance() {
        // Creation is not guarded by a lock, and the first call also loads and trims the cache.
        if (instance == null) instance = new FileCacheManager();
        return instance;
    }

    // Deletes the oldest files until the cache fits the configured maximum size
    private void trimToSize() {
        long cacheSize = computeSize();
        while (ServerConfig.getMaxCacheSize() < cacheSize) {
            // Index 0 is the oldest file after sortByModified: with a limit of 100 and files of 60
            // and 50 bytes, the 60 byte file goes and 50 remain.
            File file = this.files.get(0);
            this.files.remove(0);
            cacheSize -= file.length();
            // A failed delete stops trimming, with that file already dropped from the list.
            if(!file.delete()) break;
        }
    }

    private void sortByModified() {
        try {
            Collections.sort(this.files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Sorts ascending by modification time, so a file changed at 200 sorts after
                    // one changed at 100.
                    long diff = f1.lastModified() - f2.lastModified();
                    if (diff > 0) return 1;
                    if (diff == 0) return 0;
                    return -1;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void addFile(File file) {
        // If the oldest tracked file has vanished, the list is rebuilt from disk first. The new
        // file is appended as the newest, unless a reload has already picked it up.
        if(files.size()>0&&!files.get(0).exists()) this.reload();
        if(!this.files.contains(file)) this.files.add(file);
        this.trimToSize();
    }

    void clear() {
        this.files.clear();
    }

    void reload() {
        this.clear();
        Activity activity = Zena2d.getInstance().getActivity();
        // Without an activity the list stays empty.
        if(activity==null) return;
        this.addFilesRecursive(new File(LocalVideoCache.getCacheDirPath(activity)));
        this.sortByModified();
    }
}
