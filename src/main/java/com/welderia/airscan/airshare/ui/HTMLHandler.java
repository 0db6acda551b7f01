/*
 * Serves the browsable HTML pages of the shared-folder site. A request path ending in folder.html,
 * documents.html or files.html is answered by filling the AirShare.html asset template with one of
 * three things: the folder list, the documents of one folder, or the pages of one document, all
 * read from the AirShareObject singleton's folder-to-documents mapping. handle only attaches an
 * EntityTemplate, and the page is built when the response body is written. The mName field carries
 * the breadcrumb: generateFolders, generateDocuments and setName write it, and generateResources
 * and the %%NAME%% replacement read it.
 */
package com.welderia.airscan.airshare.ui;

import android.content.Context;
import android.text.TextUtils;

import com.welderia.airscan.airshare.AirShareObject;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.L;
import com.welderia.airscan.util.documentmanager.AirScanDocument;
import com.welderia.airscan.util.documentmanager.AirScanMediaNote;
import com.welderia.airscan.util.documentmanager.Folder;
import com.welderia.airscan.util.shareservices.AirScanFileWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * One instance handles every request routed to it, so mName keeps whatever the last built page
 * left there; a page whose branch does not set it shows that earlier name.
 */
public class HTMLHandler implements HttpRequestHandler {

	private Context mContext = null;
	/**
	 * Breadcrumb shown as %%NAME%%, ending in a slash once set, e.g. "Home/folder/7/";
	 * generateResources parses the folder id back out of it.
	 */
	private String mName = "";

	private boolean isPdfCreated = false;
	ArrayList<File> filesWeGonnaAttach = new ArrayList<File>();
	public HTMLHandler(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response,
			HttpContext context) throws HttpException, IOException {
		L.i("HANDLE()");

		String uriString;
		// Any URI lacking ".html", such as "/", is treated as "/folder.html"; a URI containing it
		// is used as is.
		if (!request.getRequestLine().getUri().contains(".html")) {
			uriString = "/folder.html";
		} else {
			uriString = request.getRequestLine().getUri();
		}

		L.i("URI STRING BE " + uriString);
		/**
		 * Begin setting environment for html build
		 */

		HttpEntity entity = new EntityTemplate(new ContentProducer() {
			// Runs when the response body is written, after handle has returned; each call reads
			// the template again and rebuilds the page from the current mapping.
			@Override
			public void writeTo(OutputStream outstream) throws IOException {
				OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");

				String line = "";
				// The template must hold the %%JS%%, %%NAME%% and %%FOLDERS%% placeholders
				// replaced below; if the asset cannot be opened, open throws IOException out of
				// writeTo.
				InputStream in = mContext.getResources().getAssets()
						.open("www/html/AirShare.html");
				BufferedReader r = new BufferedReader(new InputStreamReader(in));
				StringBuilder total = new StringBuilder(line);
				while ((line = r.readLine()) != null) {
					total.append(line).append('\n');
				}
				r.close();

				L.i("Name before: _" + mName + "-_");

				String html = total.toString();
				// The last path segment selects the page: "/folder/7/documents.html" gives
				// "documents.html".
				String get = uriString.substring(uriString.lastIndexOf("/") + 1);

				String content = "";
				L.i("\nGET STRING IS " + get);
				L.i("\nGET STRING IS " + get);
				L.i("\nGET STRING IS " + get);
				L.i("\nGET STRING IS " + get);
				L.i("\nGET STRING IS " + get);
				L.i("URI STRING GONNA BE " + uriString);
				if (get.equals("folder.html")) {
					L.i("********************");
					L.i("get equals folder.html so generate folders");

					content = generateFolders();
					html = html.replace("%%JS%%", generateRefreshScript(uriString));
					L.i("********************");
				}else if (get.equals("documents.html")) {
					L.i("********************");
					L.i("get equals documents.html so generate documents");

					// Cuts out the part from "folder" up to the slash before the page name:
					// "/folder/7/documents.html" gives "folder/7"; with no "folder" in the path
					// the start clamps to 0.
					String s = uriString.substring(Math.max(0, uriString.indexOf("folder", 0)), uriString.indexOf(get) - 1);
					L.i("String s be " + s);

					content = generateDocuments(s);
					html = html.replace("%%JS%%", generateRefreshScript(uriString));
					L.i("********************");
				}else if (get.equals("files.html")) {
					L.i("********************");
					L.i("get equals files.html so generate resources");
					L.i("THIS URI STRING IS GOING TO BE " + uriString);
					// "/folder/7/document/12/files.html" gives "document/12". The setName call
					// below gives mName "Home/folder/7/", which generateResources reads, so that
					// call must stay before it.
					String s = uriString.substring(Math.max(0, uriString.indexOf("document", 0)), uriString.indexOf(get) - 1);
					L.i("string s gonna be " + s);
					// The folder comes from this request's own path, not from the page asked for before.
					setName("Home/" + uriString.substring(Math.max(0, uriString.indexOf("folder", 0)), Math.max(0, uriString.indexOf("/document", 0))));

					content = generateResources(s);
					// Pages of a document get no polling script, but the placeholder is still
					// cleared.
					html = html.replace("%%JS%%", "");
					L.i("********************");
				}else if(get.contains("download_mp4")){

					L.e("DOWNLOADING MP4 URL");

					AppUtil.showShortToast("download mp4");
				}else if(get.contains("download_3gp")){

					L.e("DOWNLOADING 3GP URL");

					AppUtil.showShortToast("download 3gp");
				}else {
					// Here and in the two download branches content stays empty and %%JS%% is left
					// in the page, so only the name is filled in.
					L.e("NO IDEA");
					AppUtil.showShortToast("NO IDEA WHTAS HAPPENING");
				}


				// mName is HTML-encoded before insertion, while content goes in as built because
				// it is markup; a name of exactly "/" is shown as "Home".
				html = html
						.replace("%%NAME%%", TextUtils.htmlEncode(mName.equals("/") ? "Home" : mName))
						.replace("%%FOLDERS%%", content);
				writer.write(html);
				writer.flush();
			}
		});
		response.setHeader("Content-Type", "text/html");
		response.setEntity(entity);
	}

	public Context getContext() {
		L.i("returning context");
		return mContext;
	}

	/**
	 * Builds a script that, every 2000 ms, fetches uriString again with jQuery's $.get and swaps
	 * the contents of #folder_container for the same element from the fetched page, so the list
	 * follows changes to the mapping without a reload.
	 */
	private String generateRefreshScript(String uriString) {
		L.i("uriString for refresh script:" + uriString);
		return "<script> var time=setInterval(function(){$.get('"
				+ escapeJsString(uriString)
				+ "', function (data) {data = $(data).find('#folder_container').html();$('#folder_container').empty().append(data);});},2000);</script>";
	}

	/**
	 * Prepares a value for a single-quoted JavaScript string inside a script element. Each control
	 * character below 0x20, backslash, either quote, <, >, & and the two Unicode line and
	 * paragraph separators becomes a backslash, the letter u and four lower-case hex digits of the
	 * char code; for example, a single quote (0x27) becomes backslash u 0027. This way the value
	 * cannot end the string or the script block, and other characters pass through unchanged.
	 */
	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<'
					|| c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Lists every folder in the mapping as a link to ./folder/<id>/documents.html, which from
	 * /folder.html resolves to /folder/<id>/documents.html, the form the documents.html branch
	 * parses. With an empty mapping it returns a notice and leaves mName unchanged.
	 */
	private String generateFolders() {
		L.i("generateFolders...");
		StringBuilder tempStringBuilder = new StringBuilder("");
		AirShareObject airShareObject = AirShareObject.getInstance();
		
		
		L.i("*****************");
		//If the size of the mapping is actually less than one, we don't have any folders
		//that qualify for sharing.
		if (airShareObject.getSizeOfMapping() < 1) {
			L.i("size of mapping is < 1 thus there is nothing to share");
			tempStringBuilder
					.append("<h2 style='color:#444d53'>Currently, there are no folders with sharing permission</h2>");
		} else {
			L.i("Success! The size of the mapping is valid.");

					// Resets the breadcrumb for the top-level page; unlike setName, this value
					// already carries its trailing slash.
					mName = "Home/";

			L.i("NAME IS: " + mName);

			for (Map.Entry<Folder, ArrayList<AirScanDocument>> entryFolder : airShareObject
					.getFoldersAndDocumentsMapping().entrySet()) {
				L.i("Folder Data");
				L.i("folderId:" + entryFolder.getKey().getName());
				L.i("Document Data, size of arraylist:"
						+ entryFolder.getValue().size());

				tempStringBuilder
						.append("<a href='./folder/"
								+ entryFolder.getKey().getID()
								+ "/documents.html'>"
								+ "<div class='list_folder'><img class='small_folder_image' src='/www/img/folder_icon_small.png'>"
								+ "<div class='folder_name list_folder_element'>"
								+ entryFolder.getKey().getName()
								+ "</div><div class='folder_type list_folder_element'>Folder</div>"
								+ "<div class='folder_date list_folder_element'></div></div>"
								+ "<div class='divider_bar'></div></a>");
			}
		}
		L.i("*****************");
		return tempStringBuilder.toString();
	}
	
	/**
	 * key is "folder/<id>", and only the folder whose getID() equals the text after "folder/" is
	 * listed. Each of its documents gets a link to ./document/<docId>/files.html, which resolves
	 * under the current path to /folder/<id>/document/<docId>/files.html. An id matching no folder
	 * yields empty content.
	 */
	private String generateDocuments(String key){
		L.i("generateDocuments function and key is " + key);

		StringBuilder tempStringBuilder = new StringBuilder("");
		AirShareObject airShareObject = AirShareObject.getInstance();
		
		
		L.i("*****************");
		//If the size of the mapping is actually less than one, we don't have any folders
		//that qualify for sharing.
		if (airShareObject.getSizeOfMapping() < 1) {
			L.i("size of mapping is < 1 thus there is nothing to share");
			tempStringBuilder
					.append("<h2 style='color:#444d53'>Currently, there are no folders with sharing permission</h2>");
		} else {
			L.i("Success! The size of the mapping is valid.");

					setName("Home/" + key);

			L.i("NAME IS: " + mName);

			String folderIdFromKey = key.replace("folder/", "");
			for (Map.Entry<Folder, ArrayList<AirScanDocument>> entryFolder : airShareObject
					.getFoldersAndDocumentsMapping().entrySet()) {
				L.i("Folder Data");
				L.i("folderId:" + entryFolder.getKey().getName());
				L.i("Document Data, size of arraylist:"
						+ entryFolder.getValue().size());
				
				// Ids are compared as strings, so "07" does not match folder 7.
				if(folderIdFromKey.equals(String.valueOf(entryFolder.getKey().getID()))){
					ArrayList<AirScanDocument> tempDocumentArray = entryFolder.getValue();
					for(AirScanDocument tempDocument : tempDocumentArray){
		
					tempStringBuilder.append("<a href='./document/"
							+ tempDocument.getDocumentId() 
							+ "/files.html'>"
							+ "<div class='list_folder'>"
							+ "<div class='folder_name list_folder_element'>"
							+ tempDocument.getDocumentName()
							+ "</div><div class='folder_type list_folder_element'>Document</div>"
							+ "<div class='folder_date list_folder_element'>" + tempDocument.getDocumentCreatedDate() + "</div></div>"
							+ "<div class='divider_bar'></div></a>");
					}
				}
			}
		}
		L.i("*****************");
		return tempStringBuilder.toString();
	}

	/**
	 * Reads the folder id from mName, not from key: mName "Home/folder/7/" loses its prefix and
	 * then every slash, giving "7", while key "document/12" gives document id "12". Each media
	 * note of the matching document becomes one row.
	 */
	private String generateResources(String key) {

		L.i("generateResources function and key is " + key);

		boolean documentHasImages = false;

		StringBuilder tempStringBuilder = new StringBuilder("");
		AirShareObject airShareObject = AirShareObject.getInstance();

		L.i("NAME IS: " + mName);

		String folderIdWithSlash = mName.replace("Home/folder/", "");
		String folderIdBasedOn_mName = folderIdWithSlash.replace("/", "");

		String documentIdFromKey = key.replace("document/", "");

		L.i("*****************");
		// If the size of the mapping is actually less than one, we don't have
		// any folders
		// that qualify for sharing.
		if (airShareObject.getSizeOfMapping() < 1) {
			L.i("size of mapping is < 1 thus there is nothing to share");
			tempStringBuilder
					.append("<h2 style='color:#444d53'>Currently, there are no folders with sharing permission</h2>");
		} else {
			L.i("Success! The size of the mapping is valid.");
			for (Map.Entry<Folder, ArrayList<AirScanDocument>> entryFolder : airShareObject
					.getFoldersAndDocumentsMapping().entrySet()) {
				L.i("Folder Data");
				L.i("folderId:" + entryFolder.getKey().getName());
				L.i("Document Data, size of arraylist:"
						+ entryFolder.getValue().size());

				if (folderIdBasedOn_mName.equals(String.valueOf(entryFolder
						.getKey().getID()))) {
					ArrayList<AirScanDocument> tempDocumentArray = entryFolder
							.getValue();
					for (AirScanDocument tempDocument : tempDocumentArray) {

						if (documentIdFromKey.equals(String.valueOf(tempDocument
								.getDocumentId()))) {
							
							// pageCount rises for every note, including any type that gets no row,
							// so the number shown keeps each note's place in the document.
							int pageCount = 1;
							
							ArrayList<AirScanMediaNote> tempMediaNoteArray = tempDocument
									.getMediaNotes();
							for (AirScanMediaNote tempAirScanMediaNote : tempMediaNoteArray) {

								L.i("MEDIA NOTE PATH: "
										+ tempAirScanMediaNote.getMediaPath());

								// An empty media type is handled like IMAGE; of the other types,
								// only AUDIO and VIDEO produce a row.
								if (!tempAirScanMediaNote.getMediaType().isEmpty() && !tempAirScanMediaNote.getMediaType().equals("IMAGE")) {
									
									if (tempAirScanMediaNote.getMediaType().equals( "AUDIO")) {

										// Audio and video rows link to download.3gp or
										// download.mp4 with the media id as the query, relative to
										// the current files.html path.
										tempStringBuilder
												.append("<a href='download.3gp?" + tempAirScanMediaNote.getMediaId() + "'>"
														+ "<div class='list_folder'><img class='small_folder_image' src='/www/img/ic_action_download.png'>"
														+ "<div class='folder_name list_folder_element'>Page: " + pageCount + "</div><div class='folder_type list_folder_element'>Audio</div>"
														+ "<div class='folder_date list_folder_element'>" + tempAirScanMediaNote.getMediaCreatedDate() + "</div></div></a>");

										

									} else if (tempAirScanMediaNote.getMediaType().equals( "VIDEO")) {


										tempStringBuilder.append("<a href='download.mp4?" + tempAirScanMediaNote.getMediaId() + "'>"
												+ "<div class='list_folder'><img class='small_folder_image' src='/www/img/ic_action_download.png'>"
												+ "<div class='folder_name list_folder_element'>Page: " + pageCount + "</div><div class='folder_type list_folder_element'>Video</div>"
												+ "<div class='folder_date list_folder_element'>" + tempAirScanMediaNote.getMediaCreatedDate() + "</div></div></a>");

										
										
									}
								} else{
									// Image rows point both the link and the thumbnail at the
									// note's path under /www, and the link carries
									// rel='shadowbox'.
									documentHasImages = true;
									L.e("anchor tag is: \n/www"+ tempAirScanMediaNote.getMediaPath());
									tempStringBuilder
											.append("<a rel='shadowbox' href='/www" + tempAirScanMediaNote.getMediaPath() + "'>"
													+ "<div class='list_folder'><img class='small_folder_image' src='/www" + tempAirScanMediaNote.getMediaPath() + "'>"
													+ "<div class='folder_name list_folder_element'>Page: " + pageCount + "</div><div class='folder_type list_folder_element'>Image</div>"
													+ "<div class='folder_date list_folder_element'>" + tempAirScanMediaNote.getMediaCreatedDate() + "</div></div></a>");

									

								}    
								    
								    
								pageCount++;

							}

						}

					}
				}
				
			}
			// The flag is set only by an image row, so a document with only audio or video keeps
			// the button hidden.
			if(documentHasImages){
				// Show the save-as-PDF button when the document contains images
				tempStringBuilder.append("<script>document.getElementById(\"save_pdf_button\").style.display = \"inline\";</script>");
			}
		}
		return tempStringBuilder.toString();
	}
	private void createPdf(String uriString, String get, String documentString){
		L.i("**************************************");
		L.i("uriString be:" + uriString);
		L.i("get String be:" + get);
		L.i("documentString be:" + documentString);
		
		String folderId = uriString.replace(documentString, "");
		String documentIdBe = documentString.replace(get,"").replace("document/", "").replace("/","");
		
		L.i("folderId:" + folderId);
		L.i("documentId:" + documentIdBe);
		
		String folderIdBe = folderId.substring(folderId.indexOf("/") + 1).replace("folder/","").replace("/","");
		
		L.i("folderIdBe:" + folderIdBe);
		L.i("**************************************");
		
		
		
		
		AirShareObject airShareObject = AirShareObject.getInstance();
		AirScanDocument temporaryDocument = null;
		
		for (Map.Entry<Folder, ArrayList<AirScanDocument>> entryFolder : airShareObject
				.getFoldersAndDocumentsMapping().entrySet()) {
			L.i("Folder Data");
			L.i("folderId:" + entryFolder.getKey().getName());
			L.i("Document Data, size of arraylist:"
					+ entryFolder.getValue().size());
			
			if(folderIdBe.equals(String.valueOf(entryFolder.getKey().getID()))){
				
				ArrayList<AirScanDocument> tempDocumentArray = entryFolder.getValue();
				
				L.i("Folders are equal:" + folderIdBe + " folderId:" + entryFolder.getKey().getID() + "\nFolderNameBe:" + entryFolder.getKey().getName());
				
				for(AirScanDocument tempDocument : tempDocumentArray){
					if(documentIdBe.equals(String.valueOf(tempDocument.getDocumentId()))){
						L.i("document id:" + tempDocument.getDocumentId() + " and name is: " + tempDocument.getDocumentName());
						temporaryDocument = tempDocument;
						break;
					}
				}
			}
		}
		if(temporaryDocument != null){
			L.i("calling the pdf writer");
			
			ArrayList<String> filePaths = new ArrayList<String>();
			
			ArrayList<AirScanMediaNote> mediaNoteArray = temporaryDocument.getMediaNotes();
			
			for(AirScanMediaNote tempMedianNote : mediaNoteArray){
				if(tempMedianNote.getMediaType().equals("IMAGE") || tempMedianNote.getMediaType().isEmpty()){
					filePaths.add(tempMedianNote.getMediaPath());
				}
			}
			AirScanFileWriter writer = new AirScanFileWriter(
					filePaths, -1, mContext);
			writer.setFileName(temporaryDocument.getDocumentName());
			filesWeGonnaAttach = writer.createPdfDocument();
			isPdfCreated = true;
			
		}

	}

	/**
	 * Appends the trailing slash that generateResources strips later: "Home/folder/7" becomes
	 * "Home/folder/7/".
	 */
	private void setName(String name) {
		L.i("setting Name to:" + name);
		mName = name + "/";

	}

}
