// Stand-in for top.zibin:Luban (image compression), which no reachable registry serves.
package top.zibin.luban;

import java.io.File;

/**
 * Called on the main thread: onStart once, then onSuccess per compressed image or onError.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
