/*
 * Uploads a single local file to the Dropbox root under its own name, overwriting any existing
 * file there, behind a spinner dialog. The work is split across AsyncTask's threads: the
 * constructor shows the dialog, doInBackground streams the file, and onPostExecute dismisses the
 * dialog and reports the result by toast.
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

public class DropBoxUpload2 extends AsyncTask<String, Void, FileMetadata> {

    private DbxClientV2 mDbxClient;
    private String mPath;
    private File mFile;
    private String mErrorMsg = "Error during Upload";
    private Context mContext;
    private Exception mException;
    private final ProgressDialog mDialog;

    public DropBoxUpload2(Context context, DbxClientV2 dbxClient, String path, File file) {
        // The application context is kept for the toast and the token wipe after the task ends;
        // the dialog is built from the caller's context because a dialog needs a window to attach
        // to.
        mContext = context.getApplicationContext();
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
                metadata = mDbxClient.files().uploadBuilder("/" + remoteFolder).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
            } finally {
                // Closing in finally releases the file handle whether the upload succeeds or
                // throws.
                inputStream.close();
            }
        } catch (DbxException | IOException e) {
            // The exception is kept so onPostExecute can choose between success, token failure and
            // generic error; mErrorMsg starts with a default and is replaced by the exception's
            // message.
            mException = e;
            mErrorMsg = e.getMessage();
        }
        return metadata;
    }

    @Override
    protected void onPostExecute(FileMetadata metadata) {
        mDialog.dismiss();
        if (mException == null) {
            showToast("File(s) successfully uploaded");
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
