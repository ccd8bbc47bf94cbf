/*
 * Keeps the Dropbox OAuth2 access token in a private SharedPreferences file and builds API clients
 * from it. startAuth opens Dropbox's sign-in flow; afterwards getAccessToken copies the token
 * returned by the Auth class into prefs. From there tokenExists and retrieveAccessToken read it,
 * and clearToken erases it.
 */
package com.jalmeto.cadrage.gallery.NewGallery.DropBox2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;

public class DropboxUtil {

    private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    private static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

    public static final String ACCOUNT_PREFS_NAME = "dbconfig2";

    public static boolean tokenExists(Context context) {
        boolean exists;
        // Mode 0 is Context.MODE_PRIVATE; a missing key yields the null default, which is the only
        // case reported as no token.
        SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
        String accessToken = prefs.getString("access-token", null);

        if (accessToken == null) {
            exists = false;
        } else {
            exists = true;
        }
        return exists;
    }

    public static String retrieveAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
        String accessToken = prefs.getString("access-token", null);
        if (accessToken == null) {
            Log.d("AccessToken Status", "No token found");
            return null;
        } else {
            Log.d("AccessToken Status", "Token exists");
            return accessToken;
        }
    }

    public static void clearToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
        SharedPreferences.Editor edit = prefs.edit();
        // clear wipes every key in this prefs file, not just the token, and commit writes
        // synchronously before returning.
        edit.clear().commit();
    }

    public static boolean getAccessToken(Context context) {
        String token = Auth.getOAuth2Token();
        if (token != null) {
            SharedPreferences prefs = context.getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
            // apply writes to disk asynchronously, but the in-memory prefs already hold the token,
            // so an immediate tokenExists call sees it.
            prefs.edit().putString("access-token", token).apply();
            return true;
        } else {
            return false;
        }
    }

    public static DbxClientV2 getClient(String token) {
        // Create Dropbox client
        DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("examples-v2-demo").build();
        DbxClientV2 dbxClient = new DbxClientV2(requestConfig, token);
        if (dbxClient == null) {
            Log.d("DropboxConfig:", "Client init error");
            return null;
        } else {
            return dbxClient;
        }
    }

    public static void startAuth(Context context) {
        Auth.startOAuth2Authentication(context.getApplicationContext(), APP_KEY);
    }

}
