/*
 * Creates a PDF off the UI thread. Each constructor builds a PDFCreator for one picture or for a
 * list, records which one in singleTask, and shows a progress dialog that the user can't cancel.
 * doInBackground calls the matching draw method and keeps the returned file path. onPostExecute
 * then dismisses the dialog and passes that path to the delegate.
 */
package com.jalmeto.cadrage.gallery.NewGallery.pdf;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.jalmeto.cadrage.gallery.objects.PictureInfos;

import java.util.ArrayList;

/**
 * wraps PDFCreator in an AsyncTask to create the pdf in background
 */

public class PDFMaker extends AsyncTask<Void, Long, Boolean> {

    private PDFCreator mCreator;
    private IPDFDoneDelegate mDelegate;

    private String pdfTitle;
    private PictureInfos singlePicInfo;
    private ArrayList<PictureInfos> picInfoList;
    private Context mContext;
    private Bitmap bitmap;
    private String pdfFileName;
    private ProgressDialog mDialog;
    /**
     * True only when the single-picture constructor is used; doInBackground uses it to choose
     * which creator method to call.
     */
    private boolean singleTask;

    public PDFMaker(Context c, String title, PictureInfos singleInfo, IPDFDoneDelegate doneDelegate) {
        singlePicInfo = singleInfo;
        mContext = c;
        pdfTitle = title;
        mCreator = new PDFCreator(c, title, singleInfo);
        mDelegate = doneDelegate;
        singleTask = true;

        // The dialog opens here, at construction, before execute is called.
        startDialog();

    }

    public PDFMaker(Context c, String title, ArrayList<PictureInfos> li, IPDFDoneDelegate doneDelegate) {
        picInfoList = li;
        mContext = c;
        pdfTitle = title;
        mCreator = new PDFCreator(c, title, li);
        mDelegate = doneDelegate;
        singleTask = false;

        startDialog();

    }

    private void startDialog() {

        mDialog = ProgressDialog.show(mContext,
                "", "Writing PDF");
        mDialog.setCancelable(false);
        mDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        if (singleTask) {
            pdfFileName = mCreator.drawSinglePicturePDF();
        } else {
            pdfFileName = mCreator.drawListPicturePDF();
        }



        // onPostExecute ignores this result; the file path reaches the delegate through
        // pdfFileName instead.
        return false;
    }

    @Override
    protected void onPostExecute(final Boolean success) {

        mDialog.dismiss();

        mDelegate.finishedPDFCreation(pdfFileName);
    }

}
