/*
 * Feeds a GridView with DADListObject items, drawn as image cells when gridType is 0 and as rows
 * with metadata text otherwise. A tap either reports the position to the delegate or toggles the
 * item in selectionList, depending on selectAble. A long press starts a drag: the item is taken
 * out of picInfos and kept in tmpDNNPicInfo, with its index kept in dnd_posOld. MyDragListener
 * then moves dragDummy to the slot under the pointer. On drop, the item takes the dummy's place
 * and updateProjectPics writes the new order to the database. Every drag event depends on state
 * that onLongClick sets first.
 */
package com.jalmeto.cadrage.gallery.NewGallery.Overview;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Color;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.gallery.DBase.dbaseGalleryConnection;
import com.jalmeto.cadrage.gallery.DragNDropListView.DADListObject;
import com.jalmeto.cadrage.gallery.objects.ProjectObject;

import java.util.ArrayList;

/**
 * Implements IDragInterceptor so outside code can call wrongDrop to put a dragged item back at its
 * old index.
 */
public class Gallery_New_GridViewAdapter extends BaseAdapter implements IDragInterceptor {

    private Context context;
    /**
     * 0 selects the cell layout with CENTER_CROP thumbnails; any other value selects the row
     * layout with format, date, focal length and caption.
     */
    private int gridType;
    /**
     * When true, taps add or remove items in selectionList instead of calling imageSelected.
     */
    public boolean selectAble;
    /**
     * Project name passed to getProject when a drop saves the new order.
     */
    private String projectShowed;

    private Gallery_Image_Delegate mImageDelegate;
    /**
     * Holds the same object references as picInfos; lookups and removals go through
     * DADListObject's equals.
     */
    private ArrayList<DADListObject> selectionList;

    /**
     * The constructor replaces this with the caller's list, so reordering here reorders the
     * caller's list too.
     */
    private ArrayList<DADListObject> picInfos = new ArrayList<DADListObject> ();
    private FrameLayout.LayoutParams layoutParams;

    // Drag and Drop:
    public boolean startDragMode = false;
    public int dndtmpPos;
    /**
     * Index the dragged item had before it was removed; used to reinsert it when a drop fails.
     */
    public int dnd_posOld;
    public int dnd_posNew;

    /**
     * The dragged item while it is outside picInfos.
     */
    public DADListObject tmpDNNPicInfo;
    /**
     * Marks the prospective drop slot. It is removed by reference, so a remove call does nothing
     * when the dummy is not in the list.
     */
    private DADListObject dragDummy;

    /**
     * Gates the listener's slot tracking, and tells ACTION_DRAG_ENDED whether the item still needs
     * to be restored.
     */
    private boolean dragStarted;
    public boolean dragAndDropEnabled = false;

    /**
     * Drag handling only moves the dummy when this grid has the id gallery_new_overview_grid.
     */
    public GridView mGridView;  // external

    public Gallery_New_GridViewAdapter(Context c, ArrayList<DADListObject> images, int type, Gallery_Image_Delegate imageDelegate, GridView gridView, String currentProject) {
        super();
        context = c;
        picInfos = images;
        gridType = type;
        mImageDelegate = imageDelegate;

        selectionList = new ArrayList<DADListObject>();
        selectAble = false;
        projectShowed = currentProject;
        mGridView = gridView;

        // The drag listener is attached right away, so gridView must not be null.
        mGridView.setOnDragListener(new MyDragListener());
    }

    public int getCount() {
        return picInfos.size();
    }

    public Object getItem(int position) {
        return picInfos.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView;

        // A recycled view is reused as it is, so every visibility, text and listener below is set
        // again for this position.
        if (convertView == null) {
            gridView = new View(context);
            if (gridType == 0) {
                gridView = inflater.inflate(R.layout.gallery_new_grid_cell, null);
            }
            else {
                gridView = inflater.inflate(R.layout.gallery_new_grid_row, null);
            }
        }
        else {
            gridView = (View) convertView;
        }

        ImageView select_overlay = null;
        ImageView select_check = null;

        // Dummies keep their slot but are hidden, which leaves an empty gap where the dragged item
        // would land.
        if (picInfos.get(position).isDummy) {
            gridView.setVisibility(View.INVISIBLE);
        }

        else {
            gridView.setVisibility(View.VISIBLE);

            if (gridType == 0) {
                dbaseGalleryConnection db = dbaseGalleryConnection.getInstance(context.getApplicationContext());
                ImageView tvimageCell = (ImageView)gridView.findViewById(R.id.grid_cell_image);
                select_overlay = (ImageView) gridView.findViewById(R.id.grid_cell_overlay);
                select_check = (ImageView) gridView.findViewById(R.id.grid_cell_mark);


                tvimageCell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The thumbnail is fetched from the database on every bind, and the connection is
                // closed afterwards.
                tvimageCell.setImageBitmap(db.getThumpForPID(picInfos.get(position).getImageId()));
                tvimageCell.setOnClickListener(new OnImageClickListener(position));
                tvimageCell.setOnLongClickListener(new MyClickListener());
                // The position is stored as a decimal string, for example "7". onLongClick parses
                // it back to 7 and also uses it as the drag's clip label and text.
                tvimageCell.setTag(new Integer(position).toString());

                db.close();

                // Video Time:
                ImageView video_timeBg = (ImageView)gridView.findViewById(R.id.grid_cell_video_time_bg);
                TextView video_time = (TextView)gridView.findViewById(R.id.grid_cell_video_time_label);
                // Both branches set the overlay, because a recycled view may still show another
                // item's video time.
                if (picInfos.get(position).isVideo) {
                    video_timeBg.setVisibility(View.VISIBLE);
                    video_time.setVisibility(View.VISIBLE);
                    video_time.setText(picInfos.get(position).videoDuration);
                }
                else {
                    video_timeBg.setVisibility(View.INVISIBLE);
                    video_time.setVisibility(View.INVISIBLE);
                }
            }

            // ------- LIST LAYOUT --------------- //
            else {

                dbaseGalleryConnection db = dbaseGalleryConnection.getInstance(context.getApplicationContext());
                ImageView tvimageCell = (ImageView)gridView.findViewById(R.id.grid_row_image);
                select_overlay = (ImageView) gridView.findViewById(R.id.grid_row_overlay);
                select_check = (ImageView) gridView.findViewById(R.id.grid_row_mark);


                tvimageCell.setScaleType(ImageView.ScaleType.FIT_CENTER);
                tvimageCell.setImageBitmap(db.getThumpForPID(picInfos.get(position).getImageId()));

                TextView tvimageFormat = (TextView)gridView.findViewById(R.id.grid_row_imageFormat);
                TextView tvimageDate = (TextView)gridView.findViewById(R.id.grid_row_imageDate);
                TextView tvimageFocal = (TextView)gridView.findViewById(R.id.grid_row_imageFocalLength);

                db.close();

                TextView tvimageSpeedbooster = (TextView)gridView.findViewById(R.id.grid_row_imageSpeedbooster);
                // The lens adapter label is hidden only when the value is exactly "None".
                if (picInfos.get(position).getLensAdapter().equals("None")) {
                    tvimageSpeedbooster.setVisibility(View.INVISIBLE);
                }
                else {
                    tvimageSpeedbooster.setVisibility(View.VISIBLE);
                    tvimageSpeedbooster.setText(picInfos.get(position).getLensAdapter());
                }

                // Video Time:
                ImageView video_timeBg = (ImageView)gridView.findViewById(R.id.grid_row_video_time_bg);
                TextView video_time = (TextView)gridView.findViewById(R.id.grid_row_video_time_label);
                if (picInfos.get(position).isVideo) {
                    video_timeBg.setVisibility(View.VISIBLE);
                    video_time.setVisibility(View.VISIBLE);
                    video_time.setText(picInfos.get(position).videoDuration);
                    // Videos get a black backdrop behind the FIT_CENTER thumbnail; other items get
                    // a transparent one.
                    tvimageCell.setBackgroundColor(Color.BLACK);
                }
                else
                {
                    video_timeBg.setVisibility(View.INVISIBLE);
                    video_time.setVisibility(View.INVISIBLE);
                    tvimageCell.setBackgroundColor(Color.TRANSPARENT);
                }

                tvimageFormat.setText(picInfos.get(position).getCamFormat());
                tvimageFocal.setText(picInfos.get(position).getFocalLength());
                tvimageDate.setText(picInfos.get(position).getDate());

                // In row layout the whole row takes clicks and long presses, not just the image.
                gridView.setOnClickListener(new OnImageClickListener(position));
                gridView.setOnLongClickListener(new MyClickListener());
                gridView.setTag(new Integer(position).toString());

                // Caption:
                TextView tvimageCaption = (TextView)gridView.findViewById(R.id.grid_row_imageCaption);
                tvimageCaption.setText(picInfos.get(position).getCaption());

            }

            // Show Selection Overlay:
            if (select_overlay != null) {
                // Shows the overlay and check mark when this item is in selectionList, and hides
                // them otherwise.
                if (itemInSelectionList(picInfos.get(position))) {
                    select_overlay.setVisibility(View.VISIBLE);
                    select_check.setVisibility(View.VISIBLE);
                }
                else {
                    select_overlay.setVisibility(View.INVISIBLE);
                    select_check.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Clears the dark shade a long press sets, so a recycled view does not keep it.
        if (!picInfos.get(position).isDummy) {
            gridView.setBackgroundColor(Color.TRANSPARENT);
        }

        return gridView;
    }

    private boolean itemInSelectionList(DADListObject img) {
        return selectionList.contains(img);
    }

    /**
     * Returns the live list, so changes made by the caller change the selection.
     */
    public ArrayList<DADListObject> getSelectionList() {
        return selectionList;
    }

    public void selectAll() {
        selectionList.clear();
        // A new list object replaces the old one, which was just emptied. A list obtained earlier
        // from getSelectionList therefore stays empty. The delegate gets the full count, for
        // example 12 for 12 items.
        selectionList = new ArrayList<DADListObject>(picInfos);
        mImageDelegate.selectionUpdate(selectionList.size());
        notifyDataSetChanged();
    }

    public void deselectAll() {
        // Keeps the same list object and reports a count of 0.
        selectionList.clear();
        mImageDelegate.selectionUpdate(selectionList.size());
        notifyDataSetChanged();
    }

    public void wrongDrop() {
        dragStarted = false;

        // The dummy is removed first so that dnd_posOld indexes the list without it. For example,
        // with the item taken from 3 and the dummy at 5, the original order comes back. Nothing is
        // written to the database here.
        picInfos.remove(dragDummy);
        picInfos.add(dnd_posOld, tmpDNNPicInfo);
        notifyDataSetChanged();
    }

    private void removeDummy() {
        ArrayList<Integer> DummyList = new ArrayList<Integer>();

        for (int x = 0; x < picInfos.size(); x++) {
            if (picInfos.get(x).isDummy) {
                DummyList.add(new Integer(x));
            }
        }
        for (int y = 0; y < DummyList.size(); y++) {
            if (picInfos.get(y).isDummy)
                picInfos.remove(DummyList.get(y));
        }

        LogList();

        // Resets the temporary drag position after the dummy pass.
        dndtmpPos = -1;
    }

    private void LogList() {
        for (DADListObject value : picInfos)
        {}
    }

    private void updateProjectPics() {
        dbaseGalleryConnection db = dbaseGalleryConnection.getInstance(context.getApplicationContext());
        ProjectObject currentProject = db.getProject(projectShowed);

        // Deletes all image references of the project, then inserts one for each non-dummy item,
        // going from the last item to the first.
        db.delProjectRefs(currentProject.getId());
        for (int i = picInfos.size()-1; i >=0; i--) {
            DADListObject cellData = picInfos.get(i);
            if (!cellData.isDummy) {
                db.insertImageRef(cellData.getImageId(), currentProject.getId());
            }
        }

        db.close();
    }

    public void cleanup() {
        // Call only when the grid no longer needs this adapter, because every accessor reads
        // picInfos.
        picInfos.clear();
        picInfos = null;
        notifyDataSetChanged();
    }

    class OnImageClickListener implements View.OnClickListener {

        /**
         * Fixed when the view is bound. After the list changes, it points at whatever item now
         * sits at that index.
         */
        int _postion;

        // constructor
        public OnImageClickListener(int position) {
            this._postion = position;
        }

        @Override
        public void onClick(View arg0) {
            // on selecting grid view image

            if (!selectAble) {
                mImageDelegate.imageSelected(_postion);
            }
            else {
                // Toggles membership. For example, tapping a selected item removes it, and the
                // delegate's count drops by one.
                if (itemInSelectionList(picInfos.get(_postion))) {
                    selectionList.remove(picInfos.get(_postion));
                    mImageDelegate.selectionUpdate(selectionList.size());
                    notifyDataSetChanged();
                }
                else {
                    selectionList.add(picInfos.get(_postion));
                    mImageDelegate.selectionUpdate(selectionList.size());
                    notifyDataSetChanged();
                }
            }
        }
    }

    private final class MyClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {

            // When drag and drop is off, returning false leaves the long press unconsumed.
            if (dragAndDropEnabled) {
                // Set Selection:
                view.setBackgroundColor(Color.argb(85, 30, 30, 30));

                ClipData.Item item = new ClipData.Item((CharSequence)view.getTag());
                String []  mClipDescription = new String[1];
                mClipDescription[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
                ClipData dragData = new ClipData(view.getTag().toString(), mClipDescription, item);

                // The view itself is passed as the drag's local state, with no flags.
                view.startDrag(dragData, new View.DragShadowBuilder(view), view, 0);

                // The tag is parsed and the item is read before the removal below, because the
                // removal shifts that index to the next item.
                dnd_posOld = new Integer((String)view.getTag()).intValue();
                tmpDNNPicInfo = picInfos.get(dnd_posOld);
                dndtmpPos = -1;
                dragStarted = true;

                // Create dummy Picture Info:
                dragDummy = new DADListObject();

                // Later items shift left by one. For example, dragging index 2 out of 6 items
                // leaves 5.
                picInfos.remove(dnd_posOld);
                notifyDataSetChanged();

                return true;
            }
            return false;
        }
    }

    /**
     * Registered on the grid itself. It repositions the dummy on every event that lands on a
     * position, then handles drop and end.
     */
    class MyDragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // True only while a drag is active and the event comes from the overview grid; this
            // selects the drop branch below.
            boolean draggedOverGrid = false;

            int tmpPosition = -1;
            // Used to scroll by one row in the cell layout.
            int colCount = mGridView.getNumColumns();

            // Handle item selection
            if (dragStarted)
            {
                if (v.getId() == R.id.gallery_new_overview_grid) {

                    if (mGridView.pointToPosition((int) event.getX(), (int) event.getY()) != AbsListView.INVALID_POSITION) {
                        // The position comes from a child that existed before the dummy was
                        // removed, so it is at most the new size and still a valid insert index.
                        // For example, a dummy at 4 with the pointer over 1 ends up at 1.
                        tmpPosition = mGridView.pointToPosition((int) event.getX(), (int) event.getY());

                        picInfos.remove(dragDummy);
                        picInfos.add(tmpPosition, dragDummy);

                        // firstVis receives the last visible position and lastVis the first.
                        int firstVis = mGridView.getLastVisiblePosition();
                        int lastVis = mGridView.getFirstVisiblePosition();

                        try {
                            if (gridType == 0) {

                                // Checks whether the pointer is in the bottom visible row. With 3
                                // columns and last visible 11, pointer 9 (9 > 8) scrolls to 12,
                                // unless 11 is the final item; in that case it scrolls to the end.
                                if (tmpPosition == firstVis || tmpPosition > firstVis - colCount) {
                                    if (picInfos.size() > tmpPosition && firstVis != picInfos.size() - 1) {
                                        mGridView.smoothScrollToPosition(tmpPosition + colCount);
                                    }
                                    if (firstVis == picInfos.size() - 1)
                                        mGridView.smoothScrollToPosition(picInfos.size() - 1);
                                }
                                // The same check for the top visible row: it scrolls one row up,
                                // or to 0 when the first visible position is already 0.
                                if (tmpPosition == lastVis || tmpPosition < lastVis + colCount) {
                                    if (tmpPosition > 0 & lastVis != 0) {
                                        mGridView.smoothScrollToPosition(tmpPosition - colCount);
                                    }
                                    if (lastVis == 0)
                                        mGridView.smoothScrollToPosition(0);
                                }
                            } else {

                                // Row layout scrolls by one item, and only when the pointer is on
                                // the edge item itself.
                                if (tmpPosition == firstVis) {
                                    if (picInfos.size() > tmpPosition & firstVis != picInfos.size() - 1) {
                                        mGridView.smoothScrollToPosition(firstVis + 1);
                                    }
                                    if (firstVis == picInfos.size() - 1)
                                        mGridView.smoothScrollToPosition(picInfos.size() - 1);
                                }
                                if (tmpPosition == lastVis) {
                                    if (tmpPosition > 0 & lastVis != 0) {
                                        mGridView.smoothScrollToPosition(lastVis - 1);
                                    }
                                    if (lastVis == 0)
                                        mGridView.smoothScrollToPosition(0);
                                }
                            }
                        } catch (Exception e) {
                            // A failed scroll is only logged, and the redraw below still runs.
                            e.printStackTrace();
                        }

                        // Redraws so the hidden gap follows the pointer.
                        notifyDataSetChanged();
                    }
                    // Set even when the pointer is between cells, so such a drop still takes the
                    // dummy-index path.
                    draggedOverGrid = true;
                }
            }

            switch (event.getAction())
            {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    // Leaving the grid takes the gap away. dragStarted stays true, so coming back
                    // adds the dummy again.
                    picInfos.remove(dragDummy);

                    notifyDataSetChanged();
                    break;
                case DragEvent.ACTION_DROP:

                    if (draggedOverGrid) {
                        int dummyIndex = picInfos.indexOf(dragDummy);

                        if (dummyIndex != -1) {
                            // Drop Item on right Place:
                            dragStarted = false;

                            // The item is inserted before the dummy is removed. For example, with
                            // the dummy at 2, the item goes to 2, the dummy moves to 3, and the
                            // dummy is then removed by reference.
                            picInfos.add(dummyIndex, tmpDNNPicInfo);
                            picInfos.remove(dragDummy);

                            notifyDataSetChanged();

                            // Saves the new order right after the drop.
                            updateProjectPics();
                        }
                        else {
                            // Wrong drop:
                            dragStarted = false;

                            picInfos.remove(dragDummy);
                            // The dummy is missing, for example after the pointer left and came
                            // back between cells, so the item is appended at the end and saved.
                            picInfos.add(tmpDNNPicInfo);
                            notifyDataSetChanged();

                            updateProjectPics();
                        }
                    }
                    else {
                        // Wrong drop:
                        dragStarted = false;

                        picInfos.remove(dragDummy);
                        // A drop away from the grid restores the original index, and that order is
                        // saved as well.
                        picInfos.add(dnd_posOld, tmpDNNPicInfo);
                        notifyDataSetChanged();

                        updateProjectPics();
                    }

                    break;

                // If no drop reached this listener, the item is put back at dnd_posOld. Otherwise
                // the list is left as the drop branch set it.
                case DragEvent.ACTION_DRAG_ENDED:
                    if (dragStarted) {
                        wrongDrop();
                    }
                    dragStarted = false;
                    break;
            }
            // Returning true for every event, including ACTION_DRAG_STARTED, keeps the grid
            // receiving the later drag events.
            return true;
        }
    }

}
