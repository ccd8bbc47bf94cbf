/*
 * Reads a boolean flag from a private preferences file and, only while it is unset, packs two key
 * strings into a parameter map and hands it, with the context, to an ActiRunner before calling its
 * execute. manage reads the same flag, then calls the delegate's createApp whatever its value.
 * Neither method writes the flag.
 */
package com.jalmeto.cadrage.viewfinder.util.Increaser;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class ActivationCadrage {
    private static final String APP_CADRAGE_ACD = "jalmeto.cadrage.pref.activ";
    public static void tryoutActivaiton(String lizenzKey, String sigKey, Context ctx)
    {
        SharedPreferences prefs2 = ctx.getSharedPreferences(APP_CADRAGE_ACD, 0);
        if (!prefs2.getBoolean("CHECKED", false))
        {
            try {
                ActiRunner acti = new ActiRunner();
                HashMap postDataParams = new HashMap<String, String>();


                // A null or empty key is sent as "na"; for example, sigKey "" becomes "na".
                if (lizenzKey == null){
                    lizenzKey = "na" ;
                }else {
                    if(lizenzKey.length() == 0) {
                        lizenzKey = "na" ;
                    }
                }

                if (sigKey == null){
                    sigKey = "na" ;
                }else {
                    if(sigKey.length() == 0) {
                        sigKey = "na" ;
                    }
                }

                postDataParams.put("ResponseData", lizenzKey);
                postDataParams.put("Signature", sigKey);

                acti.ctx = ctx;
                acti.postDataParams = postDataParams;
                acti.execute("");
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    public static void manage(ActivationCadrageDelegate ctx, Context context)
    {
        SharedPreferences prefs2 = context.getSharedPreferences(APP_CADRAGE_ACD, 0);
        prefs2.getBoolean("CHECKED", false);

        ctx.createApp();
    }
}
