/*
 * Answers an audio download request. It parses folder, document and media-note ids out of the URI,
 * finds the matching media note in the AirShareObject singleton's folder-to-documents map, and
 * streams that note's file as an audio/3gpp attachment. handle must call createAudioFileForSharing
 * first, because that method resets and then fills the shared fields that the deferred
 * ContentProducer and the headers read. writeDataToStream copies the chosen file to the response
 * body in 1 KB chunks.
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

public class AudioFileHandler implements HttpRequestHandler {
	/**
	 * This selection state is set by createAudioFileForSharing and read later by handle and the
	 * body writer; it belongs to the handler instance, not to a single request.
	 */
	private AirScanMediaNote selectedMediaNote = null;
	private AirScanDocument selectedAirScanDocument = null;
	private boolean isAudioFileCreated = false;
	private Context mContext;

	private File temporarySelectedFileHolder = null;

	public AudioFileHandler(Context context) {
		this.mContext = context;
	}

	@Override
	public void handle(HttpRequest httpRequest, HttpResponse httpResponse, HttpContext httpContext)
			throws HttpException, IOException {

		L.w("made it into the AUDIO FILE HANDLER..................");

		L.w("audioFileHanlder uri->" + httpRequest.getRequestLine().getUri());

		/* Separate out the URI to track which file is being rendered */
		String[] splitString = httpRequest.getRequestLine().getUri().split("/");
		for (int j = 0; j < splitString.length; j++) {
			L.w("splitString value " + splitString[j]);
		}
		String folderString, documentString;
		// Splitting "/a/12/b/34/c?56" on "/" yields ["", "a", "12", "b", "34", "c?56"], so index 2
		// is the folder id, index 4 the document id and index 5 holds the media id; a URI with
		// fewer than six segments makes these lookups throw.
		folderString = splitString[2];
		documentString = splitString[4];

		String audioFileIdString;
		String tmpStr = splitString[5];
		L.w("folderString: " + folderString);
		L.w("documentString: " + documentString);
		L.w("tempAudioFileId: " + tmpStr);
		// The id is whatever follows the last '?', so "c?56" gives "56"; with no '?', start is 0
		// and the whole segment is used.
		int start = tmpStr.lastIndexOf("?") + 1;
		if (start != -1) {
			audioFileIdString = tmpStr.substring(start);
			L.w("AUDIO FILE ID: " + audioFileIdString);
		} else
			audioFileIdString = "";

		createAudioFileForSharing(folderString, documentString, audioFileIdString);

		/*
		 * Streams data to the client
		 */
		L.v("proceeeded with the entity stuff");
		@SuppressWarnings("deprecation")
		HttpEntity entity = new EntityTemplate(new ContentProducer() {
			@Override
			public void writeTo(final OutputStream writer) throws IOException {
				L.v("determining where to write to");
				// The flag is read when the body is written, not when the entity is built; with no
				// match the body is left empty.
				if (isAudioFileCreated) {
					writeDataToStream(writer);
					writer.flush();
					L.d("can write the writer...");
				} else
					L.d("cannot write the writer");
			}

		});
		httpResponse.setEntity(entity);

		if (isAudioFileCreated && temporarySelectedFileHolder != null) {
			// The download name is the last segment of the media note's stored path.
			httpResponse.addHeader("Content-Disposition",
					"attachment; filename=\"" + temporarySelectedFileHolder.getName() + "\"");
		} else if (isAudioFileCreated && temporarySelectedFileHolder == null) {
			httpResponse.addHeader("Content-Disposition",
					"attachment; filename=\"" + selectedAirScanDocument.getDocumentName() + ".3gp\"");
		}
		// This header is set even when no media note matched.
		httpResponse.addHeader("Content-Type", "audio/3gpp");

	}

	/*
	 * Looks up the requested media note and remembers its file for streaming
	 * and download
	 */
	private synchronized void createAudioFileForSharing(final String inFolderId, final String inDocumentId,
			final String inAudioFileId) {
		L.e("Creating Audio File For Sharing");
		// Clearing first keeps an earlier request's selection from being served when this lookup
		// finds nothing.
		selectedMediaNote = null;
		selectedAirScanDocument = null;
		isAudioFileCreated = false;
		temporarySelectedFileHolder = null;

		AirShareObject mAirShareObject = AirShareObject.getInstance();

		/* Cycle through the documents */
		for (Map.Entry<Folder, ArrayList<AirScanDocument>> entryFolder : mAirShareObject
				.getFoldersAndDocumentsMapping().entrySet()) {
			L.d("Folder Data");
			L.d("folderId:" + entryFolder.getKey().getName());
			L.d("Document Data, size of arraylist:" + entryFolder.getValue().size());

			// Ids are compared as strings, so a URI segment must equal String.valueOf of the
			// stored id exactly, e.g. "12" matches but "012" does not.
			if (inFolderId.equals(String.valueOf(entryFolder.getKey().getID()))) {
				L.d("\nFolders are equal:" + inFolderId + "\nfolderId:" + entryFolder.getKey().getID() + "\nFolderNameBe:"
						+ entryFolder.getKey().getName());
				for (AirScanDocument tempDocument : entryFolder.getValue()) {
					if (inDocumentId.equals(String.valueOf(tempDocument.getDocumentId()))) {
						// The document is remembered even if none of its media notes matches.
						selectedAirScanDocument = tempDocument;
						L.d("\ndocument id:" + tempDocument.getDocumentId() + "\nname is: "
								+ tempDocument.getDocumentName());

						for (AirScanMediaNote mediaTempNote : tempDocument.getMediaNotes()) {
							L.d("MediaNote: " + mediaTempNote.getMediaId() + "\nMediaNotePath: "
									+ mediaTempNote.getMediaPath());
							if (inAudioFileId.equals(String.valueOf(mediaTempNote.getMediaId()))) {
								L.e("MATCHING MEdiA NOTE: " + mediaTempNote.getMediaPath());
								selectedMediaNote = mediaTempNote;
								// This break leaves only the media-note loop; the remaining
								// documents and folders are still scanned, and a later match would
								// replace the selection.
								break;
							} // end if
							else
								L.e("NOT A MATCH: " + mediaTempNote.getMediaPath());
						}// end inner for
					}// end if
				}// end for
			}// end if

		}// end for

		/*
		 * If a media note was found, mark its file as ready for sharing.
		 */
		if (selectedMediaNote != null) {
			L.e("Media Note was not null");
			isAudioFileCreated = true;
			// The path is not checked here; a missing file shows up as an IOException inside
			// writeDataToStream.
			temporarySelectedFileHolder = new File(selectedMediaNote.getMediaPath());

		} else
			L.e("MAJOR ISSUE");

	}

	private void writeDataToStream(final OutputStream writer) {
		L.d("writing data to that stream");

		InputStream in = null;
		try {
			// read this file into InputStream
			in = new java.io.BufferedInputStream(new java.io.FileInputStream(temporarySelectedFileHolder));

			byte[] tmp = new byte[1024];
			int l;
			while ((l = in.read(tmp)) >= 0)
				writer.write(tmp, 0, l);

		} catch (IOException e) {
			// Errors are only logged, so a failed open or read ends the body early instead of
			// failing the request.
			L.d("THERE WAS AN ERROR THAT OCCURRED:" + e.getMessage());
			e.printStackTrace();

		} finally {
			// clean up
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					L.d("there was an error closing the input stream");
					e.printStackTrace();
				}
			}
		}
	}

}
