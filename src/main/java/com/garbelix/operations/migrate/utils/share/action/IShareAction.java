package com.garbelix.operations.migrate.utils.share.action;

import android.content.Context;

import java.io.File;

/**
 * One kind of share: where its files are saved and how a downloaded file is handed on.
 */
public interface IShareAction {
    /***
     * allow share resource directory
     */
    String allowShareDirectory();

    /***
     * share the downloaded file.
     */
    void execute(Context context,File file);
}
