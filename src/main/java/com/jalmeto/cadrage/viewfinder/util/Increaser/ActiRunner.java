package com.jalmeto.cadrage.viewfinder.util.Increaser;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Background task that would post the activation keys (postDataParams) to the activation server.
 * No activation server is known to this app, so it sends nothing and never sets "CHECKED":
 * activation stays refused.
 */
public class ActiRunner extends AsyncTask<String, Void, String> {
    public Context ctx;
    public HashMap<String, String> postDataParams;

    @Override
    protected String doInBackground(String... params) {
        return "";
    }
}
