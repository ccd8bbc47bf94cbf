/*
 * Carries the settings for opening a gallery screen (a position, a mode, a view mode and a project
 * name) and starts the matching activity. Of these fields, only modus affects launch: 0 opens the
 * full-screen gallery and any other value opens the overview. The other values are kept in public
 * fields with getters and setters so callers can adjust them before launching.
 */
package com.jalmeto.cadrage.gallery.objects;

import android.content.Context;
import android.content.Intent;

import com.jalmeto.cadrage.gallery.NewGallery.FullScreen.GalleryNewFullScreenActivity;
import com.jalmeto.cadrage.gallery.NewGallery.Overview.GalleryNewOverviewActivity;

public class GalleryInitializer {

    public int position;
    public int modus;
    public int galleryViewModus;
    public String projecttoShow;

    //Gallery viewMode
    public GalleryInitializer(int position, int modus, int galleryViewModus, String projecttoShow) {
        this.position = position;
        this.modus = modus;
        this.galleryViewModus = galleryViewModus;
        this.projecttoShow = projecttoShow;

    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getModus() {
        return modus;
    }

    public void setModus(int modus) {
        this.modus = modus;
    }

    public int getGalleryViewModus() {
        return galleryViewModus;
    }

    public void setGalleryViewModus(int galleryViewModus) {
        this.galleryViewModus = galleryViewModus;
    }

    public String getProjecttoShow() {
        return projecttoShow;
    }

    public void setProjecttoShow(String projecttoShow) {
        this.projecttoShow = projecttoShow;
    }

    public void launch(Context context){
        if(modus == 0){
            Intent launchFullScreenGallery = new Intent(context, GalleryNewFullScreenActivity.class);

            context.startActivity(launchFullScreenGallery);
        }else{
            Intent launchFullScreenGallery = new Intent(context, GalleryNewOverviewActivity.class);

            context.startActivity(launchFullScreenGallery);
        }
    }



}
