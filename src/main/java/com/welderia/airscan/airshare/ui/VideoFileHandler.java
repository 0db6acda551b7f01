/*
 * Serves one stored media note's file as an HTTP download. handle splits the request path into a
 * folder id, a document id and a media id. createVideoFileForSharing then searches the shared
 * AirShareObject folder-to-document mapping for a match and records the result in the handler's
 * fields. The response entity streams that file through writeDataToStream when it is sent, and the
 * headers name it as an attachment; if nothing matched, the body is empty.
 */
package com.welderia.airscan.airshare.ui;

import android.content.Context;

import com.welderia.airscan.airshare.AirShareObject;
import com.welderia.airscan.util.L;
import com.welderia.airscan.util.documentmanager.AirScanDocument;
import com.welderia.airscan.util.documentmanager.AirScanMediaNote;
import com.welderia.airscan.util.documentmanager.Folder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class VideoFileHandler implements HttpRequestHandler{

    private Context mContext;

    public VideoFileHandler(Context context)
    {
        mContext = context;
    }

    /**
     * These fields stay on the handler between requests. Each lookup clears them first, so a
     * request that matches nothing gets an empty body.
     */
    private AirScanMediaNote selectedMediaNote = null;
    private AirScanDocument selectedAirScanDocument = null;
    /**
     * Set to true only after a media note matched; both the entity's writer and the header choice
     * test it.
     */
    private boolean isVideoFileCreated = false;
    private File temporarySelectedFileHolder = null;

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext) throws HttpException, IOException {

        L.v("*****");
        L.v("made it into the VIDEO FILE HANDLER..................");
        L.v("Video File Hanlder uri->" + request.getRequestLine().getUri());
        L.v("*****");

        // The path starts with "/", so element 0 is empty: "/f/12/d/34/v?56" gives folder "12",
        // document "34" and segment "v?56". A path with fewer than six pieces makes the indexing
        // below throw.
        String[] splitString = request.getRequestLine().getUri().split("/");

        for(int i =0;i<splitString.length;i++)
        {
            L.v("splitString value "+splitString[i]);

        }
        String folderString = splitString[2];
        String documentString = splitString[4];
        String tempVideoFileId = splitString[5];

        L.v("folderString: " + folderString);
        L.v("documentString: "+documentString);
        L.v("tempVideoFileId: " + tempVideoFileId);

        int stringSplitterIndex = 0;
        String videoFileId = "";
        // The media id is whatever follows the last "?": for "v?56" lastIndexOf gives 1, plus one
        // is 2, so the id is "56"; a segment with no "?" gives -1 + 1 = 0 and the whole segment is
        // used.
        stringSplitterIndex = (tempVideoFileId.lastIndexOf("?")) + 1;
        if (stringSplitterIndex != -1) {
            videoFileId = (tempVideoFileId.substring(stringSplitterIndex));
            L.v("VIDEO FILE ID: "+videoFileId);
        }

        // Must run before the entity and headers are built, since both read the fields it sets.
        createVideoFileForSharing(folderString,documentString,videoFileId);

        L.v("proceeeded with the entity stuff");

        // EntityTemplate calls writeTo when the response body is sent, not here, so the file is
        // read at that time using the handler's fields as they are then.
        final HttpEntity entity=new EntityTemplate(new ContentProducer() {
            public void writeTo(final OutputStream os) throws IOException {

                L.v("determining where to write to");
                if(isVideoFileCreated)
                {
                    writeDataToStream(os);
                    os.flush();
                    L.d("can write the writer...");
                }else
                {
                    L.d("cannot write the writer");
                }
            }
        });
        response.setEntity(entity);
        
        // The download name is the stored file's own name, e.g. a note path ending in clip.3gp
        // gives filename "clip.3gp"; with no match neither header is added.
        if(isVideoFileCreated && temporarySelectedFileHolder != null) {
            response.addHeader("Content-Disposition", "attachment; filename=\"" + temporarySelectedFileHolder.getName() + "\"");
        } else if(isVideoFileCreated && temporarySelectedFileHolder == null){
            response.addHeader("Content-Disposition", "attachment; filename=\"" + selectedAirScanDocument.getDocumentName() + ".3gp\"");
        }
        response.addHeader("Content-Type", "video/mp4");
    }

    /**
     * Clears the previous result, then walks each folder whose ID equals inFolderId as a decimal
     * string, each document there whose ID matches, and that document's media notes. The break
     * leaves only the media-note loop, so the search goes on through the remaining documents and
     * folders and a later match replaces an earlier one.
     */
    private synchronized void createVideoFileForSharing(String inFolderId, String inDocumentId, String inVideoFileId) {

        L.e("Creating Video File For Sharing");
        selectedMediaNote = null;
        selectedAirScanDocument = null;
        isVideoFileCreated = false;
        temporarySelectedFileHolder = null;

        AirShareObject airShareObject = AirShareObject.getInstance();

        for (Map.Entry<Folder, ArrayList<AirScanDocument>> eFolderDoc: airShareObject.getFoldersAndDocumentsMapping().entrySet()) {

            L.d("Folder Data");
            L.d("folderId:" + eFolderDoc.getKey().getName());
            L.d("Document Data, size of arraylist:" + eFolderDoc.getValue().size());

            if (inFolderId.equals(String.valueOf(eFolderDoc.getKey().getID()))) {

                L.d("\nFolders are equal:" + inFolderId +
                        "\nfolderId:" + eFolderDoc.getKey().getID() +
                        "\nFolderNameBe:" + eFolderDoc.getKey().getName());

                for (AirScanDocument asd : eFolderDoc.getValue()) {
                    if (inDocumentId.equals(String.valueOf(asd.getDocumentId()))) {

                        selectedAirScanDocument = asd;

                        L.d("\ndocument id:" + asd.getDocumentId() +
                                "\nname is: "+ asd.getDocumentName());

                        for (AirScanMediaNote airScanMediaNote : asd.getMediaNotes()) {

                            L.d("MediaNote: " + airScanMediaNote.getMediaId() +
                                    "\nMediaNotePath: " + airScanMediaNote.getMediaPath());

                            if (inVideoFileId.equals(String.valueOf(airScanMediaNote.getMediaId()))) {

                                L.e("MATCHING MEdiA NOTE: " + airScanMediaNote.getMediaPath());

                                selectedMediaNote = airScanMediaNote;
                                break;
                            } else{
                                L.e("NOT A MATCH: " + airScanMediaNote.getMediaPath());
                            }
                        }
                    }
                }
            }
        }

        // Only a matched note sets the flag and the file; otherwise the fields stay cleared from
        // the start of this method.
        if(selectedMediaNote != null) {

            L.e("Media Note was not null");

            isVideoFileCreated = true;

            temporarySelectedFileHolder = new File(selectedMediaNote.getMediaPath());
        } else{
            L.e("MAJOR ISSUE");
        }
    }

    /**
     * Copies the chosen file to the response stream in 1024-byte chunks until read returns -1.
     * Read errors are logged, not rethrown, so the client may get a partial body; the input stream
     * is closed here, the output stream is left to the caller.
     */
    private void writeDataToStream(OutputStream outputStream){

        L.d("writing data to that stream");

        InputStream is = null;

        try {
            is = new BufferedInputStream(new FileInputStream(temporarySelectedFileHolder));
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) >= 0) {
                outputStream.write(buf, 0, len);
            }

        } catch (IOException ioe) {

            L.d("THERE WAS AN ERROR THAT OCCURRED:" + ioe.getMessage());
            ioe.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    L.d("there was an error closing the input stream");
                    e.printStackTrace();
                }
            }
        }
    }
}
