/*
 * Serves one document of the shared mapping as a PDF download. handle takes the folder and
 * document ids from the request path. createPdf then looks the document up in the AirShareObject
 * mapping and has AirScanFileWriter build a PDF from its image pages. Finally, the response entity
 * streams the first resulting file through writeImage. createPdf stores its result in the
 * isPdfCreated and temporaryFileHolder fields, which handle and the entity then read, so createPdf
 * must run before either is used.
 */
package com.welderia.airscan.airshare.ui;

import android.content.Context;

import com.welderia.airscan.airshare.AirShareObject;
import com.welderia.airscan.util.L;
import com.welderia.airscan.util.documentmanager.AirScanDocument;
import com.welderia.airscan.util.documentmanager.AirScanMediaNote;
import com.welderia.airscan.util.documentmanager.Folder;
import com.welderia.airscan.util.shareservices.AirScanFileWriter;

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

public class PdfFileHandler implements HttpRequestHandler {

	private File temporaryFileHolder;
	private Context mContext = null;
	private String mName = "";

	private boolean isPdfCreated = false;
	ArrayList<File> filesWeGonnaAttach = new ArrayList<File>();

	public PdfFileHandler(Context sContext) {
		mContext = sContext;
	}

	@Override
	public void handle(HttpRequest httpRequest, HttpResponse httpResponse,
			HttpContext httpContext) throws HttpException, IOException {

		L.d("made it into the pdf handler..................");
		L.d("uri->" + httpRequest.getRequestLine().getUri());

		// need to pick up the document_ID and the folder_ID to be able to
		// generate the pdf.
		String pdfDocuments[] = httpRequest.getRequestLine().getUri().split("/");

		for (int i = 0; i < pdfDocuments.length; i++) {
			L.d("splitString value " + pdfDocuments[i]);
		}

		// the folder id and the document id sit at path segments 2 and 4
		String folderId = pdfDocuments[2];
		// For "/folder/7/document/12/x.pdf" the segments are "", "folder", "7", "document", "12"
		// and "x.pdf", so the ids are "7" and "12"; a path with fewer than five segments throws
		// ArrayIndexOutOfBoundsException here.
		String documentId = pdfDocuments[4];
		createPdf(folderId, documentId);

		L.d("proceeeded with the entity stuff");

		HttpEntity entity = new EntityTemplate(new ContentProducer() {
			// Runs when the body is written and reads isPdfCreated and temporaryFileHolder at that
			// point; when no PDF was made, the body is empty.
			@Override
			public void writeTo(OutputStream outstream) throws IOException {

				if (isPdfCreated) {
					writeImage(outstream);
					outstream.flush();
					L.d("can write the writer...");
				}
				
				else {
					L.d("cannot write the writer");
				}

			}
		});

		if (temporaryFileHolder == null) {
			L.d("FILE WAS NULL FROM THWE PDF WRITER");
		} else {
			L.d("tempFileHolderName " + temporaryFileHolder.getName()
					+ " path: " + temporaryFileHolder.getPath());

		}
		
		httpResponse.setEntity(entity);
		// The filename is the PDF file's name with each "pdf" changed to "PDF", e.g. "scan.pdf"
		// becomes "scan.PDF". Without a PDF no Content-Disposition is sent, yet Content-Type is
		// still application/pdf.
		if( isPdfCreated ) {
			httpResponse.addHeader("Content-Disposition", "attachment; filename=\"" + temporaryFileHolder.getName().replace("pdf", "PDF") + "\"");
		}
		
		httpResponse.addHeader("Content-Type", "application/pdf");
	}

	/**
	 * Copies the file in 1024-byte chunks until read returns -1; a read failure is logged and
	 * rethrown, while a failure on close is only logged.
	 */
	private void writeImage(OutputStream writer) throws IOException {
		InputStream stream = null;
		try {
			stream = new BufferedInputStream(new FileInputStream(temporaryFileHolder));
			byte[] buff = new byte[1024];

			int count;
			while ((count = stream.read(buff)) >= 0) {
				writer.write(buff, 0, count);
			}
		} catch (IOException e) {
			L.d("THERE WAS AN ERROR THAT OCCURRED:" + e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					L.d("there was an error closing the input stream");
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Resets all result fields first, so a lookup or build that fails leaves isPdfCreated false
	 * and temporaryFileHolder null rather than an earlier request's file. Ids are matched as
	 * strings against getID() and getDocumentId().
	 */
	private synchronized void createPdf(String folderId, String documentId) {

		AirShareObject airShareObject = AirShareObject.getInstance();
		AirScanDocument temporaryDocument = null;
		isPdfCreated = false;
		filesWeGonnaAttach = new ArrayList<File>();
		temporaryFileHolder = null;

		for (Map.Entry<Folder, ArrayList<AirScanDocument>> entryFolder : airShareObject
				.getFoldersAndDocumentsMapping().entrySet()) {
			L.d("Folder Data");
			L.d("folderId:" + entryFolder.getKey().getName());
			L.d("Document Data, size of arraylist:"
					+ entryFolder.getValue().size());

			if (folderId.equals(String.valueOf(entryFolder.getKey().getID()))) {

				ArrayList<AirScanDocument> tempDocumentArray = entryFolder
						.getValue();

				L.d("Folders are equal:" + folderId + " folderId:"
						+ entryFolder.getKey().getID() + "\nFolderNameBe:"
						+ entryFolder.getKey().getName());

				for (AirScanDocument tempDocument : tempDocumentArray) {
					if (documentId.equals(String.valueOf(tempDocument
							.getDocumentId()))) {
						L.d("document id:"
								+ tempDocument.getDocumentId()
								+ " and name is: "
								+ tempDocument.getDocumentName());
						temporaryDocument = tempDocument;
						break;
					}
				}
			}
		}
		if (temporaryDocument == null) {
			L.d("ERRORORORORORORORORO");
		} else {
			L.d("calling the create pdf writer");

			ArrayList<String> filePaths = new ArrayList<String>();

			ArrayList<AirScanMediaNote> mediaNoteArray = temporaryDocument
					.getMediaNotes();

			for (AirScanMediaNote tempMedianNote : mediaNoteArray) {
				// Only IMAGE notes and notes with an empty type go into the PDF, in note order;
				// with none, no writer is created.
				if (tempMedianNote.getMediaType().equals("IMAGE")
						|| tempMedianNote.getMediaType().isEmpty()) {
					filePaths.add(tempMedianNote.getMediaPath());
				}
			}

			if (filePaths.size() > 0) {
				AirScanFileWriter writer = new AirScanFileWriter(filePaths, -1,
						mContext);
				writer.setFileName(temporaryDocument.getDocumentName());
				filesWeGonnaAttach = writer.createPdfDocument();
			} else {
				L.d("file Paths size is 0");
			}

			// Of the files createPdfDocument returns, only the first is served.
			if (filesWeGonnaAttach.size() > 0) {
				temporaryFileHolder = filesWeGonnaAttach.get(0);
				isPdfCreated = true;
			} else {
				L.d("SIZE IS 0");
			}

		}

	}
}
