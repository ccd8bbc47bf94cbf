package com.jalmeto.cadrage.gallery.NewGallery.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.jalmeto.cadrage.R;
import com.jalmeto.cadrage.gallery.DBase.dbaseGalleryConnection;
import com.jalmeto.cadrage.gallery.objects.PictureInfos;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/** creates a pdf file. Is called from PDFMaker */

public class PDFCreator {

    private String pdfTitle;
    private PictureInfos singlePicInfo;
    private ArrayList<PictureInfos> picInfoList;
    private Context mContext;
    /**
     * Holds the last loaded photo or video frame; it is cleared after each document is written.
     */
    private Bitmap bitmap = null;


    /**
     * Used by drawSinglePicturePDF; picInfoList stays null.
     */
    public PDFCreator(Context c, String title, PictureInfos singleInfo) {
        singlePicInfo = singleInfo;
        mContext = c;
        pdfTitle = title;
    }

    /**
     * Used by drawListPicturePDF; singlePicInfo stays null.
     */
    public PDFCreator(Context c, String title, ArrayList<PictureInfos> li) {
        picInfoList = li;
        mContext = c;
        pdfTitle = title;
    }

    // draw pdf for a single picture
    public String drawSinglePicturePDF() {

        // Fetching the name also creates the target folder, so it happens before any write.
        String pdfFileName = getPDFFileName();

        // create a new document
        PdfDocument document = new PdfDocument();

        // create a page description
        PageInfo pageInfo = new PageInfo.Builder(612, 792, 1).create();
        // start a page
        Page page = document.startPage(pageInfo);

        // The page is 612 x 792 points, 8.5 x 11 inches at 72 points per inch.
        Canvas canvas = page.getCanvas();

        drawHeader(canvas, pdfTitle, "Page 1");
        drawFooter(canvas);
        // A single picture always uses the first block slot.
        drawPictureBlock(canvas, singlePicInfo, 0);

        // finish the page
        document.finishPage(page);

        String targetPdf = pdfFileName;
        File filePath = new File(targetPdf);
        // A write failure is only logged; the path is returned either way.
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            document.writeTo(out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // close the document
        document.close();

        // Drops the reference to the last loaded bitmap.
        bitmap = null;

        return pdfFileName;
    }

    /**
     * draw pdf for a list of pictures
     * it uses drawPictureBlock to draw each block of picture info / photo
     */
    public String drawListPicturePDF() {

        String pdfFileName = getPDFFileName();

        // create a new document
        PdfDocument document = new PdfDocument();

        Page page = null;

        // Counts from 1 for the header label.
        int pageNr = 0;
        // True when the last started page has already been finished; the check after the loop
        // depends on it.
        boolean hasToFinishPage = false;
        for (int a = 0; a < picInfoList.size(); a++) {
            PictureInfos curInfo = picInfoList.get(a);
            // Slot on the current page, 0 to 3, e.g. a = 5 lands in slot 1 of page 2.
            int positionNr = (a % 4);

            // Every fourth item starts a new page, so page is set before the else branch uses it.
            if (positionNr == 0) {
                ++pageNr;

                // create a page description
                PageInfo pageInfo = new PageInfo.Builder(612, 792, 1).create();
                // start a page
                page = document.startPage(pageInfo);

                drawHeader(page.getCanvas(), pdfTitle, "Page " + pageNr);
                drawFooter(page.getCanvas());
                drawPictureBlock(page.getCanvas(), curInfo, 0);

                hasToFinishPage = false;
            } else {

                drawPictureBlock(page.getCanvas(), curInfo, positionNr);
            }
            // four blocks per page
            if (positionNr == 3) {
                // finish the page

                document.finishPage(page);
                hasToFinishPage = true;
            }
        }

        // in case a page is still open, close it
        if (hasToFinishPage == false) {
            // Runs when the item count is not a multiple of four, e.g. 6 items leave page 2 open
            // with two blocks. The list needs at least one item, since page is only set inside the
            // loop.
            document.finishPage(page);
        }

        File filePath = new File(pdfFileName);
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            document.writeTo(out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // close the document
        document.close();

        bitmap = null;

        return pdfFileName;

    }

    /** generate file name for pdf based of current date and time - like 'Cadrage-PDF-2020-12-24_16-45-10.pdf' */
    private String getPDFFileName() {
        // Files go under jalmeto/cadrage/pdf in the external storage root.
        String pdfFileName = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "jalmeto" + File.separatorChar + "cadrage" + File.separatorChar + "pdf" + File.separatorChar;

        Calendar c = Calendar.getInstance();
        // Quoted literals fix the separators; names resolve to the second, so two PDFs made in the
        // same second share a path.
        SimpleDateFormat df = new SimpleDateFormat("yyyy'-'MM'-'dd'_'HH'-'mm'-'ss");
        String formattedDate = df.format(c.getTime());

        pdfFileName = pdfFileName + "Cadrage-PDF-" + formattedDate + ".pdf";

        File filePath = new File(pdfFileName);
        File parent = filePath.getParentFile();
        // Creates any missing folders before the returned path is written.
        parent.mkdirs();

        return pdfFileName;
    }

    /**
     * draw block of text and image on canvas
     */
    private void drawPictureBlock(Canvas canvas, PictureInfos curInfo, int pos) {

        //  written date
        drawText(canvas, PDF_Objects.frame_date(curInfo.getCaptureDate(), pos));
        // pos is the block slot 0 to 3 and is passed to every frame so each element lands in that
        // slot.
        drawText(canvas, PDF_Objects.frame_date_title(pos));

        //  focal length
        PDF_Text mytext = PDF_Objects.frame_focalLength(curInfo.getFocalLength(), pos);
        // Kept because the speed-booster text is placed relative to it.
        drawText(canvas, mytext);
        //  format
        drawText(canvas, PDF_Objects.frame_format(curInfo.getFormatName(), pos));

        // if there is an speed booster
        if (!curInfo.getAdapterName().equals("None")) {
            // The adapter text is positioned from the focal-length text.
            PDF_Text behind = mytext;

            drawText(canvas, PDF_Objects.frame_speedBooster(curInfo.getAdapterName(), behind, pos));
        }

        // if there are notes? = cption
        if (curInfo.getCpation() != null) {
            //  notes (image)
            drawText(canvas, PDF_Objects.frame_notes_title(pos));
            // Drawn only for a non-null caption; an empty string still draws the title.
            drawText(canvas, PDF_Objects.frame_image_title(curInfo.getCpation(), pos));
        }

        // if there is an FoV
        if (!curInfo.getHorAngel().contains("various")) {
            //  FoV
            drawText(canvas, PDF_Objects.frame_foV("FoV: " + curInfo.getHorAngel() + "\u00B0 (H)" + " / " + curInfo.getVerAngle() + "\u00B0 (V)", pos));
        }

        // if image not video write orientations
        if (!curInfo.isVideo) {
            // orientation North..
            float orient = Float.parseFloat(curInfo.getOrientation().replaceAll(",", "."));
            // draw compass
            drawBitmap(canvas, PDF_Objects.frame_compass(getTheRightCompass(orient), pos));

            // orientation rounded to whole degrees as string
            String degree = Math.round(orient) + "" + "\u00B0";

            // get N, NE, E,... representation
            float direction = orient;
            // Maps 0..360 onto -180..180 for getDirectionFromDegrees, e.g. 350 becomes -10 and
            // reads N.
            if (direction > 180) {
                direction = direction - 360;
            }
            String dir = getDirectionFromDegrees(direction);

            drawText(canvas, PDF_Objects.frame_degree(degree, pos));
            drawText(canvas, PDF_Objects.frame_direction(dir, pos));

        }

        // Location
        drawText(canvas, PDF_Objects.frame_location_title(pos));
        //    GPS     only if not both GPS are  "0.0"
        if (!(curInfo.getLatitude().equals("0.0") & curInfo.getLongitude().equals("0.0"))) {

            // Values above zero read N or E; zero and negatives read S or W with the sign dropped,
            // e.g. -33.9 becomes 33.9° S.
            String lat_dir = "N";
            float lat = Float.parseFloat(curInfo.getLatitude());
            if (lat > 0) {
                lat_dir = "N";
            } else {
                lat = lat * -1;
                lat_dir = "S";
            }

            // logititue
            String lon_dir = "E";
            float lon = Float.parseFloat(curInfo.getLongitude());
            if (lon > 0) {
                lon_dir = "E";
            } else {
                lon = lon * -1;
                lon_dir = "W";
            }

            PDF_Text gpspdf = PDF_Objects.frame_gps(lat
                    + "\u00B0 " + lat_dir
                    + " " + lon
                    + "\u00B0 " + lon_dir, pos);
            drawText(canvas, gpspdf);

            // The link uses the signed values, not the flipped ones, at zoom level 16.
            String url = "http://maps.google.com/maps?q=" + Float.parseFloat(curInfo.getLatitude()) + "," + Float.parseFloat(curInfo.getLongitude()) + "&z=16";
            drawText(canvas, PDF_Objects.frame_maps_link(url, pos));
        }

        // write image and notes IF it is already available in the picture vault

        // get image to display
        if (checkImage(curInfo)) {
            // checkImage and loadPicture each open and close their own gallery connection for the
            // same lookup.
            Bitmap picture = loadPicture(curInfo);
            if (picture != null) {
                drawBitmap(canvas, PDF_Objects.frame_image(picture, pos));
            } else {
                drawNOBitmap(canvas, PDF_Objects.PDF_NO_image(pos));
            }
        } else {
            drawNOBitmap(canvas, PDF_Objects.PDF_NO_image(pos));
        }

        //  notes
        drawParagraph(canvas, PDF_Objects.frame_notes(curInfo.getComment(), pos));

        // add one line at the end
        drawLine(canvas, PDF_Objects.frame_line(pos));

    }


    /**
     * check if image (video) is already available in vault
     */
    private boolean checkImage(PictureInfos curInfo) {

        // Only existence of the stored path is tested, not whether it decodes.
        dbaseGalleryConnection connection = dbaseGalleryConnection.getInstance(mContext.getApplicationContext());

        String filename = connection.getFileNameForPic(curInfo.getPicid());


        File imgFile = new File(filename);
        connection.close();
        if (imgFile.exists()) {
            return true;
        }
        return false;

    }


    /**
     * draw header with page counter and title
     * is drawn at beginning of each page
     */
    private void drawHeader(Canvas canvas, String title, String numeration) {
        // Drawn at the start of every page; numeration is the finished label such as "Page 2".
        drawText(canvas, PDF_Objects.headerPage(numeration));
        drawText(canvas, PDF_Objects.headerTitle(title));
        drawLine(canvas, PDF_Objects.headerLine());
    }

    /**
     * draw footer with text, link and date
     */
    private void drawFooter(Canvas canvas) {
        drawText(canvas, PDF_Objects.FooterText());
        drawText(canvas, PDF_Objects.FooterLink());
        drawText(canvas, PDF_Objects.FooterDate(mContext));
    }

    /**
     * draw a given text on the canvas of the page
     */
    private void drawText(Canvas canvas, PDF_Text pdf_text) {
        // draw the text
        canvas.drawText(pdf_text.text, pdf_text.x, pdf_text.y, pdf_text.mPaint);
    }

    /** draw a line from x, y with length on canvas */
    private void drawLine(Canvas canvas, PDF_Line pdf_line) {
        // draw the line
        canvas.drawLine(pdf_line.x, pdf_line.y, pdf_line.x + pdf_line.l, pdf_line.y, pdf_line.mPaint);
    }

    /** draw a given bitmap on the canvas of the page */
    private void drawBitmap(Canvas canvas, PDF_Image pdf_image) {
        // draw the bitmap
        pdf_image.mPaint.setFilterBitmap(true);
        // src spans the whole bitmap, so it is stretched into dest; filtering smooths that
        // scaling. The flag stays set on the shared paint.
        canvas.drawBitmap(pdf_image.bitmap, pdf_image.src, pdf_image.dest, pdf_image.mPaint);
    }

    private void drawNOBitmap(Canvas canvas, PDF_Image pdf_image) {

        // No filtering is set; the placeholder is drawn with its paint as given.
        canvas.drawBitmap(pdf_image.bitmap, pdf_image.src, pdf_image.dest, pdf_image.mPaint);
    }


    private void drawParagraph(Canvas canvas, PDF_Paragraph pdf_paragraph) {

        // save and restore confine the translate to this paragraph, so later draws use page
        // coordinates.
        canvas.save();
        // calculate x and y position where your text will be placed
        canvas.translate(pdf_paragraph.drawRect.left, pdf_paragraph.drawRect.top);

        // The layout draws at the origin, hence the translate to the rect's top-left corner.
        pdf_paragraph.textLayout.draw(canvas);

        canvas.restore();
    }


    /**
     * load image (or video preview) for given pic info object from vault
     */
    private Bitmap loadPicture(PictureInfos curInfo) {

        dbaseGalleryConnection connection = dbaseGalleryConnection.getInstance(mContext.getApplicationContext());

        String filename = connection.getFileNameForPic(curInfo.getPicid());

        File imgFile = new File(filename);
        connection.close();

        // load it in lower quality and scale it up with width
        if (!curInfo.isVideo) {  // handle image

            if (imgFile.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();

                // lower quality
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                // RGB_565 uses 2 bytes per pixel instead of 4, halving memory for large photos.
                bitmap = BitmapFactory.decodeFile(filename, options);

                // The crop uses the stored original size; the result is 500 pixels wide with
                // height from the stored ratio, e.g. 4000 x 3000 gives 500 x 375.
                if ((bitmap != null) && (curInfo != null)) {
                    // get used height to width ratio

                    float ratio = (float) (curInfo.getOriImageHeight()) / (float) curInfo.getOrigImageWidth();
                    // create bitmap of original and size which fits into the available area
                    return scaleBitmap(Bitmap.createBitmap(bitmap, 0, 0, curInfo.getOrigImageWidth(), curInfo.getOriImageHeight()), 500, Math.round(500 * ratio));
                } else {
                    return null;
                }
            }
        } else {  // handle video - take a frame as preview


            // Video branch: a frame near the start serves as preview.
            MediaMetadataRetriever ret = new MediaMetadataRetriever();
            bitmap = null;

            try {
                ret.setDataSource(filename);

                // Time is in microseconds, so 1 asks for the frame closest to the very start.
                Bitmap image1 = ret.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST);

                // Same 500-pixel width as photos, height from the frame's own ratio, e.g. 1920 x
                // 1080 gives 500 x 281.
                float ratio = (float) (image1.getHeight()) / (float) image1.getWidth();
                // create bitmap of original and size which fits into the available area
                bitmap = scaleBitmap(Bitmap.createBitmap(image1, 0, 0, image1.getWidth(), image1.getHeight()), 500, Math.round(500 * ratio));
            } catch (IllegalArgumentException ex) {
                // Assume this is a corrupt video file

                ex.printStackTrace();
            } catch (RuntimeException e) {
                // Assume this is a corrupt video file.

                e.printStackTrace();
            } finally {
                try {
                    ret.release();
                    // Returning inside finally yields the bitmap field whether or not the frame
                    // step succeeded.
                    return bitmap;
                } catch (Exception ex) {
                    // Ignore failures while cleaning up.
                }

            }
        }

        // Reached for a photo whose file is missing, or when release throws.
        return null;

    }

    /**
     * scale given bitmap to given new size.
     * @param image image to scale
     * @param newWidth new width for image
     * @param newHeight new height for image
     * @return new bitmap
     */
    public static Bitmap scaleBitmap(Bitmap image, int newWidth, int newHeight) {
        // RGB_565 keeps no alpha channel, unlike the compass variant.
        Bitmap scaledImage = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(scaledImage);

        Matrix matrix = new Matrix();
        // Separate x and y factors, so the output takes the requested size even if the aspect
        // ratio differs.
        matrix.setScale((float) newWidth / image.getWidth(), (float) newHeight / image.getHeight());

        canvas.drawBitmap(image, matrix, new Paint());

        return scaledImage;
    }

    /**
     * scale given bitmap to given new size.
     * @param image image to scale
     * @param newWidth new width for image
     * @param newHeight new height for image
     * @return new bitmap
     */
    public static Bitmap scaleBitmapCompass(Bitmap image, int newWidth, int newHeight) {
        // ARGB_8888 keeps the alpha channel that RGB_565 in scaleBitmap would drop.
        Bitmap scaledImage = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledImage);

        Matrix matrix = new Matrix();
        matrix.setScale((float) newWidth / image.getWidth(), (float) newHeight / image.getHeight());

        canvas.drawBitmap(image, matrix, new Paint());

        return scaledImage;
    }

    /**
     * return compass image according to given degree
     * @param degree degree for rotating compass image
     * @return rotated (according to degree) compass image
     */
    private Bitmap getTheRightCompass(float degree) {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_kompass);
        Bitmap com = null;

        if (bitmap != null) {

            // rotate compass with sensor orientation (degree)
            Matrix matrix = new Matrix();
            // 360 - degree turns the rose against the heading, e.g. heading 90 rotates it by 270.
            matrix.postRotate(360 - degree);
            // Width is used for both sides, so the source is a square of the drawable's width.
            com = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getWidth(), matrix, true);
        }


        // Shrinks to one fifth. Rotation enlarges the bounds, so the size depends on the angle,
        // e.g. a 45° turn widens a square by about 1.41.
        return scaleBitmapCompass(com, com.getWidth() / 5, com.getHeight() / 5);
    }


    /**
     * Calculates a direction (N, NE, E, SE, S, SW, W, NW) from a degree angle
     */

    private String getDirectionFromDegrees(float degree) {

        // Expects -180..180; each sector is 45° wide and centred on its direction, lower bound
        // inclusive.
        if (degree >= -22.5 && degree < 22.5) {
            return "N";
        }

        if (degree >= 22.5 && degree < 67.5) {
            return "NE";
        }

        if (degree >= 67.5 && degree < 112.5) {
            return "E";
        }

        if (degree >= 112.5 && degree < 157.5) {
            return "SE";
        }

        // S wraps across ±180, so it needs an OR instead of a range.
        if (degree >= 157.5 || degree < -157.5) {
            return "S";
        }

        if (degree >= -157.5 && degree < -112.5) {
            return "SW";
        }

        if (degree >= -112.5 && degree < -67.5) {
            return "W";
        }

        if (degree >= -67.5 && degree < -22.5) {
            return "NW";
        }

        // Reached only for NaN, since every other value falls into some sector.
        return null;  // if no direction found
    }

}
