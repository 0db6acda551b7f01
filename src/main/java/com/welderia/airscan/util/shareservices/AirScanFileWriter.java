/*
 * Turns a list of scanned page image paths into files in the app's cache subdirectory, either as
 * one PDF or as separate JPEG copies. The constructor fixes the input list, an optional page index
 * and the cache manager, and setFileName may be called before export to choose the PDF name.
 * createPdfDocument reads the share-quality and page-size preferences, opens an iText document on
 * a file in the cache subdirectory, recompresses each bitmap to JPEG and adds it as an image, then
 * closes the document. createJpegImage uses the same quality levels but writes each bitmap to its
 * own file. In both, a negative index exports every path and any other index exports only that one
 * path.
 */
package com.welderia.airscan.util.shareservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;
import com.welderia.airscan.R;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.DBHelper;
import com.welderia.airscan.util.L;
import com.welderia.airscan.util.cachemanager.AirScanCacheManager;
import com.welderia.airscan.util.constants.CacheConstants;
import com.welderia.airscan.util.constants.Constants;
import com.welderia.airscan.util.documentmanager.DocumentManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class AirScanFileWriter {

    private Context mContext;
    private AirScanCacheManager airscanCacheManager;
    /**
     * Paths of the page images in export order; both export methods read this list and neither
     * changes it.
     */
    private ArrayList<String> mPathToFilesUserWantsToExport;
    /**
     * Any negative value selects every path; a non-negative value is used directly as an index
     * into the path list, so it must be below the list's size.
     */
    private int mSelectedPosition = -1;
    /**
     * While empty, createPdfDocument takes the name, and possibly a password, from the
     * DocumentManager singleton; a non-empty name from setFileName is used instead and the PDF is
     * written without encryption.
     */
    private String mDocumentFileName = "";


    /**
     * Both export methods write their output under the subdirectory file of the cache manager
     * built here.
     */
    public AirScanFileWriter(ArrayList<String> filesToAttach, int selectedDocumentPosition, Context context){
        this.mPathToFilesUserWantsToExport = filesToAttach;
        this.mSelectedPosition = selectedDocumentPosition;
        mContext = context;

        airscanCacheManager = new AirScanCacheManager(CacheConstants.AIRSCAN_FOLDER, CacheConstants.AIRSCAN_CACHE_FOLDER, mContext);
        // Called once, before either export asks for the subdirectory; its result is not checked.
        airscanCacheManager.hasCreatedDirectoryStructure();
    }

    /**
     * Takes effect only if called before createPdfDocument.
     */
    public void setFileName(String documentName){
        mDocumentFileName = documentName;
    }

    /**
     * Order matters: the writer must be bound and the page size set before document.open(),
     * because iText fixes encryption and the first page's size when the document opens. Exceptions
     * from the writer or from adding an image are only printed, so the returned file may be
     * missing pages.
     */
    public ArrayList<File> createPdfDocument(){
        //returns a list holding a pdf file made of the jpeg-compressed document pages
        L.d("filePath for temp variable is: " + airscanCacheManager.getSubDirectoryFile().getPath());

        ArrayList<File> fileObject = new ArrayList<>();

        //check the user preferences from the settings
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppUtil.getContext());
        // The stored value is later compared against four string resources; the high-quality label
        // is used when nothing is stored.
        String exportQuality = AppUtil.getSharedPrefString(Constants.KEY_SHARE_QUALITY, AppUtil.getStringRes(R.string.scan_high_quality));
        // When freeform is true, each page takes the pixel size of its own bitmap and the three
        // paper-size flags are ignored.
        boolean freeform = settings.getBoolean(AppUtil.getStringRes(R.string.prefs_size_free), false);
        boolean size_letter_pref = settings.getBoolean(AppUtil.getStringRes(R.string.prefs_size_letter), false);
        boolean size_legal_pref = settings.getBoolean(AppUtil.getStringRes(R.string.prefs_size_legal), false);
        boolean size_a4_pref = settings.getBoolean(AppUtil.getStringRes(R.string.prefs_size_a4), false);

        Rectangle pgSize = null;

        // The no-argument Document starts at iText's default A4 size with 36-point margins on
        // every side, which the scaleToFit calls below subtract.
        Document document = new Document();

        //create the file to write to
        File writingFileLocation = null;

        //if document has a name, use it, otherwise use the current document's name
        if(mDocumentFileName.isEmpty()) {
            // Only this branch looks up the current document, its database id and its stored PDF
            // password.
            DocumentManager documentManager = DocumentManager.getInstance();
            //see if the document is password encrypted when exporting the pdf
            Long documentID = documentManager.getId();
            String password = "";
            // An id of -1 means no stored document, so no password is looked up and the PDF stays
            // unencrypted.
            if(documentID != -1){
                //get the pdf password for this document
                password = DBHelper.getInstance(AppUtil.getContext()).getPdfPassword(documentID);
            }
            // Colons become hyphens in the path only, so a document named "Scan 10:30" is written
            // as "Scan 10-30.pdf" while its title keeps the colon; an existing file of that name
            // is overwritten.
            writingFileLocation = new File(airscanCacheManager.getSubDirectoryFile().getPath() + File.separator + documentManager.getName().replace(":","-") + ".pdf");
            try {
                FileOutputStream fos = new FileOutputStream(writingFileLocation);
                // Binding the writer before open() sends the document's content to this file;
                // setEncryption below must also run before open. With a non-empty password, that
                // password protects the file and printing is the one permission granted.
                PdfWriter writer = PdfWriter.getInstance(document, fos);
                //should check if password and if so, lock it
                if(!password.equals("")){
                    //encrypt this pdf with the password
                    writer.setEncryption(true, password, "", PdfWriter.AllowPrinting);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (DocumentException e) {
                e.printStackTrace();
            }
            document.addTitle(documentManager.getName());
        } else {
            // Same colon-to-hyphen rule as the other branch, but no password is looked up, so a
            // name set through setFileName always yields an unencrypted PDF.
            writingFileLocation = new File(airscanCacheManager.getSubDirectoryFile().getPath() + File.separator + mDocumentFileName.replace(":","-") + ".pdf");
            document.addTitle(mDocumentFileName);
            try {
                FileOutputStream fos = new FileOutputStream(writingFileLocation);
                PdfWriter.getInstance(document, fos);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (DocumentException e) {
                e.printStackTrace();
            }
        }
            L.e("writingFileLocation:" + writingFileLocation.getPath());
        // Fixed sizes are checked in the order letter, legal, A4, so if several flags are on the
        // first wins; with none on, the receipt dimension from Constants is used.
        if(!freeform){
            //check to see what their preference is
            if(size_letter_pref){
                //letter paper size 8.5 x 11
                pgSize = PageSize.LETTER;
            } else if (size_legal_pref){
                pgSize = PageSize.LEGAL;
            } else if (size_a4_pref){
                //ISO A4 paper 210 x 297 mm
                pgSize = PageSize.A4;
            } else {
                pgSize = Constants.RECEIPT_DIMENSION;
            }
            // Set before open() so the first page already has this size; in freeform mode the size
            // is set per image inside the loop instead.
            document.setPageSize(pgSize);
        }

        //set the document properties
        document.addAuthor("AirScan Mobile");
        document.addCreator("AirScan Mobile");

        document.open();

        // A negative index exports every path in list order; otherwise only the path at
        // mSelectedPosition becomes a page.
        if(mSelectedPosition < 0){
            L.d("EXPORTING using everything inside the document");

            for (String airscanMediaNoteFilePath : mPathToFilesUserWantsToExport) {
                Bitmap bitmap;
                if (!freeform) {
                    L.v("setting bitmap1");
                    // The bitmap is stretched to the page size in points without keeping its
                    // aspect ratio: on LETTER (612 x 792) a 1000 x 2000 scan becomes 612 x 792
                    // pixels before compression.
                    bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(airscanMediaNoteFilePath), Math.round(pgSize.getWidth()), Math.round(pgSize.getHeight()), false);
                } else {
                    L.v("setting bitmap2");
                    // The page takes the bitmap's pixel width and height as points; setPageSize
                    // only affects the next page started, so newPage is what applies it.
                    bitmap = BitmapFactory.decodeFile(airscanMediaNoteFilePath);
                    //change the dimensions of this page
                    document.setPageSize(new Rectangle(bitmap.getWidth(), bitmap.getHeight()));
                    //start a new page
                    document.newPage();
                }

                Image docImage;
                // A fresh stream per image keeps each page's JPEG bytes separate.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                //do some quality checks for adjusting the image file size before writing to a pdf page
                if (exportQuality.equals(AppUtil.getStringRes(R.string.scan_original_quality))) {
                    //do original quality compression
                    L.v("compress1");
                    // Qualities 100, 85, 70 and 50 match original, high, medium and low; a stored
                    // value matching none of these leaves the stream empty.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                } else if (exportQuality.equals(AppUtil.getStringRes(R.string.scan_high_quality))) {
                    L.v("compress2");
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                } else if (exportQuality.equals(AppUtil.getStringRes(R.string.scan_medium_quality))) {
                    L.v("compress3");
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                } else if (exportQuality.equals(AppUtil.getStringRes(R.string.scan_low_quality))) {
                    L.v("compress4");
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                }

                try {
                    // The image is built from the compressed bytes rather than the source file, so
                    // the quality setting decides the size of what is embedded.
                    docImage = Image.getInstance(stream.toByteArray());
                    L.v("instance to byte array");
                    // Worked example: on LETTER the usable box is 612 - 72 by 792 - 72, i.e. 540 x
                    // 720; a 612 x 792 image scales by min(540/612, 720/792) ≈ 0.882 to about 540
                    // x 699 points.
                    if (!freeform) {
                        //we need to scale the image down to fit on regular paper formats
                        L.v("scaling?...");
                        // scaleToFit keeps the aspect ratio while fitting inside the page's
                        // margins.
                        docImage.scaleToFit(pgSize.getWidth() - document.leftMargin() - document.rightMargin(),
                                pgSize.getHeight() - document.topMargin() - document.bottomMargin());
                        // Centering matters because the fitted width can be narrower than the
                        // space between the margins.
                        docImage.setAlignment(Image.ALIGN_CENTER);
                    }
                    L.d("adding image to document");
                    // If any of the caught exceptions is thrown, only this page is dropped and the
                    // loop moves on to the next path.
                    document.add(docImage);
                } catch (BadElementException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
                L.v("DOCUMENT PAGE numbers: " + document.getPageNumber());
            }
        } else {
            L.d("in the else for exporting a single image into a pdf");
            //export a single image into a pdf file
            Bitmap bitmap;
            if (!freeform) {
                // Single-page case: the same stretch, compression and fitting steps as in the
                // loop, applied once to the selected image.
                bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(mPathToFilesUserWantsToExport.get(mSelectedPosition)), Math.round(pgSize.getWidth()), Math.round(pgSize.getHeight()), false);
            } else {
                bitmap = BitmapFactory.decodeFile(mPathToFilesUserWantsToExport.get(mSelectedPosition));
                //change the dimensions of this page
                document.setPageSize(new Rectangle(bitmap.getWidth(), bitmap.getHeight()));
                //start a new page
                document.newPage();
            }
            Image docImage;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            //do some quality checks for adjusting the image file size before writing to a pdf page
            if (exportQuality.equals(AppUtil.getStringRes(R.string.scan_original_quality))) {
                //do original quality compression
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            } else if (exportQuality.equals(AppUtil.getStringRes(R.string.scan_high_quality))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
            } else if (exportQuality.equals(AppUtil.getStringRes(R.string.scan_medium_quality))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
            } else if (exportQuality.equals(AppUtil.getStringRes(R.string.scan_low_quality))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            }

            try {
                // An exception here is only printed; the method still closes the document and
                // returns the file.
                docImage = Image.getInstance(stream.toByteArray());
                if (!freeform) {
                    docImage.scaleToFit(pgSize.getWidth() - document.leftMargin() - document.rightMargin(),
                            pgSize.getHeight() - document.topMargin() - document.bottomMargin());
                    docImage.setAlignment(Image.ALIGN_CENTER);
                }
                document.add(docImage);
            } catch (BadElementException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (DocumentException e) {
                e.printStackTrace();
            }
        }

        // close() finishes writing the PDF through the writer bound earlier; the file is complete
        // only after this call.
        L.d("returning file object...");

        //close the document
        document.close();
        // The path is added whether or not the steps above threw, so callers get the file even
        // after a printed exception.
        fileObject.add(writingFileLocation);
        return fileObject;
    }

    /**
     * Each output keeps the last path segment of its source as its name in the cache subdirectory,
     * so two sources with the same file name in different folders write to the same target. The
     * list holds only the files whose write did not throw.
     */
    public ArrayList<File> createJpegImage(){
        //writes each selected image as a jpeg into the cache directory, keeping its file name
        ArrayList<File> fileObject = new ArrayList<>();

        String fileName;
        // Same preference key and default as the PDF export; no page-size flags are read because
        // JPEGs keep the bitmap's own dimensions.
        String exportQuality = AppUtil.getSharedPrefString(Constants.KEY_SHARE_QUALITY, AppUtil.getStringRes(R.string.scan_high_quality));

        if(mSelectedPosition < 0){

            for (String airscanMediaNoteFilePath : mPathToFilesUserWantsToExport) {
                // Decoded at full size with no scaling; the JPEG quality below is the only change
                // made.
                Bitmap bitmap = BitmapFactory.decodeFile(airscanMediaNoteFilePath);
                Uri fileUri = Uri.parse(airscanMediaNoteFilePath);
                // For a path such as "/storage/scan/page1.jpg", Uri.parse yields "page1.jpg" as
                // the last segment.
                fileName = fileUri.getLastPathSegment();
                File writingFileLocation = new File(airscanCacheManager.getSubDirectoryFile().getPath() + File.separator + fileName);
                L.v("writingFileLocation:" + writingFileLocation.getPath());

                FileOutputStream out = null;
                try {
                    // Opening the stream creates or truncates the target file before compression
                    // starts.
                    out = new FileOutputStream(writingFileLocation);
                    if (exportQuality.equals(AppUtil.getStringRes(R.string.scan_original_quality))) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } else if (exportQuality.equals(AppUtil.getStringRes(R.string.scan_high_quality))) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                    } else if (exportQuality.equals(AppUtil.getStringRes(R.string.scan_medium_quality))) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    } else if (exportQuality.equals(AppUtil.getStringRes(R.string.scan_low_quality))) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // continue skips the add below, but the finally block still runs first and
                    // closes the stream.
                    continue;
                } finally {
                    // Errors on close are swallowed, so a file whose compress call already
                    // returned is still listed.
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (Throwable ignore) {
                    }
                }
                // Added only when the write succeeded.
                fileObject.add(writingFileLocation);
            }
        } else {
            //export a single image as a jpeg
            L.v("its a picture so generate pdf and upload");
            // Single-image case: same naming and quality rules, but a failure returns the empty
            // list at once.
            Bitmap bitmap = BitmapFactory.decodeFile(mPathToFilesUserWantsToExport.get(mSelectedPosition));
            Uri fileUri = Uri.parse(mPathToFilesUserWantsToExport.get(mSelectedPosition));
            fileName = fileUri.getLastPathSegment();
            File writingFileLocation = new File(airscanCacheManager.getSubDirectoryFile().getPath() + File.separator + fileName);
            L.v("writingFileLocation:" + writingFileLocation.getPath());

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(writingFileLocation);
                //do some quality checks for adjusting the image file size before writing the jpeg
                if (exportQuality.equals(AppUtil.getStringRes(R.string.scan_original_quality))) {
                    //do original quality compression
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } else if (exportQuality.equals(AppUtil.getStringRes(R.string.scan_high_quality))) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                } else if (exportQuality.equals(AppUtil.getStringRes(R.string.scan_medium_quality))) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                } else if (exportQuality.equals(AppUtil.getStringRes(R.string.scan_low_quality))) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // The finally block below still closes the stream before this return completes.
                return fileObject;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Throwable ignore) {
                }
            }
            // Reached only when nothing was thrown, so the list holds either this one file or
            // nothing.
            fileObject.add(writingFileLocation);
        }
        return fileObject;
    }

    /**
     * Empties the cache subdirectory through the cache manager; synchronized on this instance, so
     * overlapping calls on the same writer run one after another, while the unsynchronized export
     * methods are not held back.
     */
    private synchronized void clearCacheDirectoryIfNeeded(){
        //clear the cache subdirectory of files
        L.v("calling clear that cache directory");
        airscanCacheManager.clearCacheDirectory();
    }
}
