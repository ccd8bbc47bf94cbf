/*
 * Uploads one local file to the root of the linked Dropbox account, overwriting any file of the
 * same name, as one step in a chain of uploads. The constructor shows a spinner dialog, the upload
 * runs on a background thread, and onPostExecute dismisses the dialog on the UI thread. On success
 * with more files pending it hands control to the delegate; otherwise it ends in a toast.
 */
package com.jalmeto.cadrage.gallery.NewGallery.DropBox2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DropBoxListUploader extends AsyncTask<String, Void, FileMetadata> {

    private DbxClientV2 mDbxClient;
    private String mPath;
    private File mFile;
    private long mFileLen;
    private String mErrorMsg = "Error during Upload";
    private Context mContext;
    private Exception mException;
    private DBListUploaderDelegate mDelegate;
    private final ProgressDialog mDialog;
    private boolean nextFiles;

    public DropBoxListUploader(Context context, DbxClientV2 dbxClient, String path, File file,
                               DBListUploaderDelegate delegate, boolean moreFiles) {
        // The application context outlives the activity, so toasts and token clearing still work
        // if the screen is gone when the upload ends; the dialog is built from the original
        // context.
        mContext = context.getApplicationContext();
        nextFiles = moreFiles;
        mDelegate = delegate;
        mFileLen = file.length();
        mDbxClient = dbxClient;
        mPath = path;
        mFile = file;
        mDialog = new ProgressDialog(context);
        mDialog.setMessage("Uploading " + file.getName());
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.show();
    }

    @Override
    protected FileMetadata doInBackground(String... version) {
        FileMetadata metadata = null;
        try {
            String localUri = mPath + mFile.getName();
            String remoteFolder = mFile.getName();
            InputStream inputStream = new FileInputStream(mFile);

            try {
                // The remote path is "/" plus the file name, so two local files with the same name
                // overwrite each other remotely.
                metadata = mDbxClient.files().uploadBuilder("/" + remoteFolder).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (DbxException | IOException e) {
            // Any failure leaves metadata null and is recorded for onPostExecute, which runs on
            // the UI thread where toasts can be shown.
            mException = e;
            mErrorMsg = e.getMessage();
        }
        return metadata;
    }

    @Override
    protected void onPostExecute(FileMetadata metadata) {
        mDialog.dismiss();
        if (mException == null) {
            // Success with more files pending shows no toast, so only an upload built with
            // moreFiles false shows the success toast.
            if (nextFiles) {
                mDelegate.nextFile();
            } else {
                if (mException == null) {
                    showToast("File(s) successfully uploaded");
                } else if (mException instanceof InvalidAccessTokenException) {
                    DropboxUtil.clearToken(mContext);
                    showToast("Dropbox Link error! Relink Dropbox and retry upload!");
                } else {
                    showToast(mErrorMsg);
                }
            }
        } else if (mException instanceof InvalidAccessTokenException) {
            DropboxUtil.clearToken(mContext);
            showToast("Dropbox Link error! Relink Dropbox and retry upload!");
        } else {
            showToast(mErrorMsg);
        }
    }

    private void showToast(String msg) {
        Toast error = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        error.show();
    }

}
