package callback;

import android.view.View;

import java.io.File;

/**
 * Receives the result of one asset download, on the download thread.
 */
public interface AdFileCallback {
    void onFileReady(File file, View view, int pid);
    void onFileError(String message, int pid);
}
