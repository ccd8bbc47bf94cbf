/*
 * Declares the gallery's data access for projects and pictures: lookups by name or numeric id,
 * counts, inserts, renames, comment edits and deletions. Results come back either as Cursors over
 * rows or as lists of the gallery's own objects. A picture's link to a project is a separate
 * reference that is inserted and deleted apart from the picture and project rows.
 */
package com.jalmeto.cadrage.gallery.DBase;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.jalmeto.cadrage.gallery.DragNDropListView.DADListObject;
import com.jalmeto.cadrage.gallery.objects.PictureFilename;
import com.jalmeto.cadrage.gallery.objects.PictureInfos;
import com.jalmeto.cadrage.gallery.objects.PictureObject;
import com.jalmeto.cadrage.gallery.objects.ProjectObject;

import java.util.ArrayList;

public interface GalleryDBaseConnection {

    public ArrayList<String> getProjectNames();

    public ArrayList<PictureFilename> getFileNameList();

    public PictureInfos getPicInfos(long i);

    public ArrayList<DADListObject> getProjektPics(long projectid);

    public ProjectObject getProject(String name);

    public ProjectObject getProject(long project_id);

    public Cursor getProjects();

    public Cursor getAllPictures();

    public Bitmap getThumpForPID(long picID);

    public String getFileNameForPic(long mId);

    public long getPicCountForProject(long projectid);

    public long getPicCountForAllPics();

    public Cursor getAllPicturesForProject(long projectid);

    /**
     * Reports success as a boolean, whereas insertImage returns a long.
     */
    public boolean insertProject(String projectname);

    public long insertImage(PictureObject picture);

    /**
     * Links a picture id to a project id; delProjectRefs and delImageRefs remove such links per
     * project or per picture.
     */
    public void insertImageRef(long picID, long projectID);

    public boolean alterProjectName(long project_id, String name);

    public void alterImageComment(long picID, String comment);

    public void alterImageName(long picID, String name);

    public void delProjectRefs(long project_id);

    public boolean delProject(long project_id);

    public void delImage(long picID);

    public void delImageRefs(long picID);

    public ArrayList<DADListObject> getAllPicsForGrid();

    public ArrayList<ProjectObject> getAllProjects();

    public ArrayList<PictureFilename> getFileNameListForProject(long projectid);
}
