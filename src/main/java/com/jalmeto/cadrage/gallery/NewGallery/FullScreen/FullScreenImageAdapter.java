/*
 * Feeds a ViewPager with one full-screen page per picture, looking each picture up in the gallery
 * database by id. A page shows either the first frame of a video, fixed in place with a play
 * button, or the decoded photo with zoom and pan; taps on the image or the play button go to the
 * delegate. A picture whose file has vanished is deleted from the database and from the shared
 * list instead of being shown. Each shown page registers a page-change listener that resets its
 * zoom. The listener is kept as a view tag so destroyItem can unregister it when it recycles the
 * page's image.
 */
package com.jalmeto.cadrage.gallery.NewGallery.FullScreen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.gallery.DBase.dbaseGalleryConnection;
import com.jalmeto.cadrage.gallery.objects.PictureFilename;
import com.jalmeto.cadrage.gallery.objects.PictureInfos;

import java.io.File;
import java.util.ArrayList;

public class FullScreenImageAdapter extends PagerAdapter {

    private Activity _activity;
    /**
     * This is the caller's list itself, not a copy: instantiateItem removes entries for missing
     * files, so the caller sees the list shrink.
     */
    private ArrayList<PictureFilename> pictureList;
    private LayoutInflater inflater;
    /**
     * The decoded photo and the video frame are fields shared across pages, so each
     * instantiateItem call resets or overwrites them before use.
     */
    private Bitmap bitmap;
    private Bitmap showBitmap;
    private FS_Image_Delegate mImageDelegate;
    private ViewPager mPager;
    /**
     * Holds one BitmapElement per picture, sized once at construction.
     */
    private ArrayList<BitmapElement> bitmapStore;

    // constructor
    public FullScreenImageAdapter(Activity activity, ArrayList<PictureFilename> pictureFileNames, FS_Image_Delegate imageDelegate, ViewPager pager) {
        this.mPager = pager;
        this._activity = activity;
        this.pictureList = pictureFileNames;
        mImageDelegate = imageDelegate;
        createBitmapStore();
    }

    private void createBitmapStore() {
        bitmapStore = new ArrayList<>();
        for (int i = 0; i < pictureList.size(); i++) {
            bitmapStore.add(new BitmapElement());
        }
    }

    @Override
    public int getCount() {
        return this.pictureList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated root view as the page key, so an identity check is
        // enough.
        return view == object;
    }

    /**
     * Only a page that was never added, because its file was gone, has no parent.
     */
    @Override
    public int getItemPosition(Object object) {
        return ((View) object).getParent() == null ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Log.d("Cadrage Imageadapter", "Instantiate new Item!:" + position);
        inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the page is added to the container only when its file
        // exists.
        View viewLayout = inflater.inflate(R.layout.gallery_new_fullscreen_touchimage, container,
                false);
        ImageButton play_button = (ImageButton) viewLayout.findViewById(R.id.play_button);
        final SubsamplingScaleImageView imgDisplay = (SubsamplingScaleImageView) viewLayout.findViewById(R.id.imgDisplay);
        final dbaseGalleryConnection db = dbaseGalleryConnection.getInstance(_activity.getApplicationContext());
        // The lookup drives the play button, the ids used for deletion and the crop size of
        // photos.
        PictureInfos picInfos = db.getPicInfos(pictureList.get(position).getId());

        if (picInfos.isVideo) {
            play_button.setVisibility(View.VISIBLE);
            play_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mImageDelegate.playButtonClicked();
                }
            });
        } else {
            play_button.setVisibility(View.INVISIBLE);
        }

        String imageFile = pictureList.get(position).getFilename();

        File f = new File(imageFile);
        // If the file is missing, its rows are deleted and the position is removed from
        // pictureList, so getCount drops by one. The layout is returned without being added to the
        // container, and a second change once the pager has settled drops that page (see
        // getItemPosition), so the next picture shows in its place.
        if (!f.exists()) {
            // File is gone: drop its database entries and remove it from the list
            final dbaseGalleryConnection dbaseNew = dbaseGalleryConnection.getInstance(_activity.getApplicationContext());
            dbaseNew.delImage(picInfos.getPicid());
            dbaseNew.delImageRefs(picInfos.getPicid());
            dbaseNew.close();
            pictureList.remove(position);
            this.notifyDataSetChanged();
            mPager.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        } else {


            if (picInfos.isVideo) {
                MediaMetadataRetriever retriever;

                retriever = new MediaMetadataRetriever();
                // Cleared first so a failed extraction cannot show a frame left over from an
                // earlier page.
                showBitmap = null;

                try {

                    retriever.setDataSource(imageFile);
                    long time = 1;
                    // Asks for the frame closest to 1 microsecond, in effect the first frame; a
                    // null result makes getConfig throw a NullPointerException, which is caught
                    // below and leaves showBitmap null.
                    Bitmap image = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST); // unit in microsecond
                    Bitmap.Config config = image.getConfig();
                    showBitmap = image.copy(config, false);


                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        // Release runs on every path, and a failure here must not stop the page
                        // from being built.
                        retriever.release();
                    } catch (Exception ex) {
                        // Ignore failures while cleaning up.
                    }
                }

                // A frame that cannot be read leaves the page without an image.
                if (showBitmap != null) {
                    imgDisplay.setImage(ImageSource.bitmap(showBitmap));
                    // The view now owns this frame and recycles it itself.
                    showBitmap = null;
                }
                imgDisplay.setZoomEnabled(false);
                imgDisplay.setPanEnabled(false);

            } else {
                try {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 takes 2 bytes per pixel instead of 4 and drops alpha, so a 4000x3000
                    // photo needs 24 MB instead of 48 MB.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // decodeFile returns null for an unreadable file, which leaves the page blank
                    // but still zoomable.
                    bitmap = BitmapFactory.decodeFile(imageFile, options);
                    if (bitmap != null && picInfos != null) {
                        // Crops from the top-left corner to the stored original size; if that size
                        // exceeds the decoded bitmap, createBitmap throws IllegalArgumentException
                        // and the catch below frees the bitmaps.
                        imgDisplay.setImage(ImageSource.bitmap(Bitmap.createBitmap(bitmap, 0, 0, picInfos.getOrigImageWidth(), picInfos.getOriImageHeight())));
                    }

                    imgDisplay.setZoomEnabled(true);
                    imgDisplay.setPanEnabled(true);

                } catch (Exception e) {
                    // Recycles the shared fields so a failed decode does not keep a large bitmap
                    // alive until the next page.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                        bitmap = null;
                    }
                    if (showBitmap != null && !showBitmap.isRecycled()) {
                        showBitmap.recycle();
                        showBitmap = null;
                    }
                    e.printStackTrace();
                    System.gc();
                }
            }
            db.close();

            container.addView(viewLayout);

            imgDisplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mImageDelegate.onImageClicked();
                }
            });

            // onPageSelected ignores the position, so whenever any page is selected, every live
            // page returns to full view, not only the newly selected one.
            final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position1) {
                    // Refresh/reset imageview
                    imgDisplay.resetScaleAndCenter();
                }

                @Override
                public void onPageScrolled(int position1, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
            // Stored under the R.id.imgDisplay key so destroyItem can find and unregister this
            // exact listener.
            viewLayout.setTag(R.id.imgDisplay, pageListener);
            mPager.addOnPageChangeListener(pageListener);
        }
        return viewLayout;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        SubsamplingScaleImageView imageToRelease = (SubsamplingScaleImageView) ((View) object).findViewById(R.id.imgDisplay);
        // Frees the view's bitmap, including a video frame handed over in instantiateItem.
        imageToRelease.recycle();
        // Without this, the pager would keep the listener and, through it, the destroyed image
        // view.
        mPager.removeOnPageChangeListener((ViewPager.OnPageChangeListener) ((View) object).getTag(R.id.imgDisplay));
        // The cast requires the layout's root to be a RelativeLayout; any other root type throws
        // ClassCastException here.
        container.removeView((RelativeLayout) object);
        System.gc();
        Log.d("Cadrage Imageadapter", "Destroy Item done!:" + position);

    }

}
