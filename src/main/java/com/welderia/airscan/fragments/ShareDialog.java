/*
 * Builds the share panel and carries out one export. onCreateView fills a format list, with PDF as
 * the default, and a target list holding the fixed targets plus each cloud service turned on in
 * SyncFragment. Tapping a target settles the format, shows the host's progress bar and starts
 * ExportTask, which writes the files off the main thread. The task's results reach deliver, which
 * saves to the gallery, opens CloudPrintActivity or sends an intent, then closes the panel through
 * the host. The tap, the task and deliver share the target, the format and the collected media
 * files through fields.
 */
package com.welderia.airscan.fragments;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welderia.airscan.R;
import com.welderia.airscan.adapters.ExtraItemsAdapter;
import com.welderia.airscan.adapters.SyncListViewAdapter;
import com.welderia.airscan.cloudprint.CloudPrintActivity;
import com.welderia.airscan.customview.AirscanNotification;
import com.welderia.airscan.interfaces.HandleProgressBarInterface;
import com.welderia.airscan.interfaces.HandleSlidingShareDialogInterface;
import com.welderia.airscan.interfaces.RequestPdfFileCompleteListener;
import com.welderia.airscan.util.ActivityLog;
import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.L;
import com.welderia.airscan.util.cachemanager.AirScanCacheManager;
import com.welderia.airscan.util.documentmanager.AirScanDocument;
import com.welderia.airscan.util.documentmanager.AirScanMediaNote;
import com.welderia.airscan.util.documentmanager.DocumentManager;
import com.welderia.airscan.util.shareservices.AirScanFileWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The share panel's content: where to send the whole document (position -1) or one page of it,
 * and as what (PDF or JPEG). Image pages are exported by AirScanFileWriter; audio and video pages
 * go as their own files. E-mail, MMS and the cloud services get the files by ACTION_SEND, the
 * gallery gets the JPEGs saved to the pictures folder, and Print gets the PDF.
 */
public class ShareDialog extends Fragment implements RequestPdfFileCompleteListener, AdapterView.OnItemClickListener {

	/**
	 * These are the target keys stored in mTargets; a cloud service maps instead to its app's
	 * package name, which deliver uses as the intent's package.
	 */
	private static final String EMAIL = "email", MMS = "mms", GALLERY = "gallery", PRINT = "print";
	private static final int EXPORT_NOTIFICATION_ID = 1;

	private AirScanDocument mDocument;
	private int mPosition;
	private boolean mFromGallery;
	private String mFormat;
	private String mTarget;
	private String mTargetName;
	/**
	 * Maps each display name to its target key or package; insertion order keeps the list in the
	 * order of the puts.
	 */
	private final LinkedHashMap<String, String> mTargets = new LinkedHashMap<String, String>();
	/**
	 * Set by ExportTask in the background, and read on the main thread after the task finishes.
	 */
	private ArrayList<File> mMediaFiles;

	public ShareDialog() {
	}

	/**
	 * position is the page index, or -1 for the whole document; fromGallery adds the page number
	 * to the title.
	 */
	public ShareDialog(AirScanDocument document, int position, boolean fromGallery) {
		mDocument = document;
		mPosition = position;
		mFromGallery = fromGallery;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.share_dialog, container, false);
		((TextView) view.findViewById(R.id.share_title)).setText(getString(R.string.share_title,
				mDocument.getDocumentName() + (mFromGallery ? ", page " + (mPosition + 1) : "")));
		// PDF stays the format until a row is tapped, and row 0 is checked to match.
		mFormat = AppUtil.getStringRes(R.string.type_pdf);

		ArrayList<String> formats = new ArrayList<String>();
		formats.add(AppUtil.getStringRes(R.string.type_pdf) + "--PDF");
		formats.add(AppUtil.getStringRes(R.string.type_jpeg) + "--JPEG");
		final ListView formatList = (ListView) view.findViewById(R.id.share_formats);
		formatList.setAdapter(new ExtraItemsAdapter(getActivity(), R.layout.extra_item, formats));
		formatList.setItemChecked(0, true);
		formatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// The format value comes from the row's tag, and ExportTask compares it with the
				// PDF type string.
				mFormat = (String) row.getTag(R.id.any);
				new ActivityLog(mFormat.equals(AppUtil.getStringRes(R.string.type_pdf)) ? ActivityLog.Action.CHOOSE_PDF
						: ActivityLog.Action.CHOOSE_JPEG).log();
			}
		});

		mTargets.put(AppUtil.getStringRes(R.string.sync_email), EMAIL);
		mTargets.put(AppUtil.getStringRes(R.string.sync_mms), MMS);
		mTargets.put(AppUtil.getStringRes(R.string.sync_gallery), GALLERY);
		mTargets.put(AppUtil.getStringRes(R.string.sync_print), PRINT);
		// Cloud services come after the four fixed targets, and only the ones turned on are added.
		for (java.util.Map.Entry<String, String> service : SyncFragment.cloudServices().entrySet()) {
			if (SyncFragment.isTurnedOn(service.getKey())) {
				mTargets.put(service.getKey(), service.getValue());
			}
		}
		ListView targetList = (ListView) view.findViewById(R.id.share_targets);
		targetList.setAdapter(new SyncListViewAdapter(getActivity(), R.layout.sync_list_item, mTargets));
		targetList.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list item is the display name, which mTargets maps back to a key or a package.
		mTargetName = (String) parent.getItemAtPosition(position);
		mTarget = mTargets.get(mTargetName);
		// Only targets named in shareAction are logged; MMS, Print and Evernote get no log entry.
		ActivityLog.Action action = shareAction(mTargetName);
		if (action != null) {
			new ActivityLog(action).log();
		}
		// Print always exports a PDF, and the gallery and MMS always export JPEGs, whatever format
		// was picked; every other target uses mFormat.
		String format = PRINT.equals(mTarget) ? AppUtil.getStringRes(R.string.type_pdf)
				: GALLERY.equals(mTarget) || MMS.equals(mTarget) ? AppUtil.getStringRes(R.string.type_jpeg) : mFormat;
		if (getActivity() instanceof HandleProgressBarInterface) {
			((HandleProgressBarInterface) getActivity()).showProgressBar();
		}
		// The application context outlives the activity, which the task may outlast.
		new ExportTask(getActivity().getApplicationContext(), format).execute();
	}

	/**
	 * Matches by index, pairing names[i] with actions[i], so both arrays must keep the same order
	 * and length.
	 */
	private static ActivityLog.Action shareAction(String target) {
		String[] names = { AppUtil.getStringRes(R.string.sync_email), AppUtil.getStringRes(R.string.sync_gallery),
				AppUtil.getStringRes(R.string.sync_facebook), AppUtil.getStringRes(R.string.sync_g_drive), "Box",
				AppUtil.getStringRes(R.string.sync_dropbox), AppUtil.getStringRes(R.string.sync_twitter),
				AppUtil.getStringRes(R.string.sync_sky) };
		ActivityLog.Action[] actions = { ActivityLog.Action.SHARE_TO_EMAIL, ActivityLog.Action.SHARE_TO_CAMERAROLL,
				ActivityLog.Action.SHARE_TO_FB, ActivityLog.Action.SHARE_TO_GDRIVE, ActivityLog.Action.SHARE_TO_BOX,
				ActivityLog.Action.SHARE_TO_DROPBOX, ActivityLog.Action.SHARE_TO_TWITTER, ActivityLog.Action.SHARE_TO_SKYDRIVE };
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(target)) {
				return actions[i];
			}
		}
		return null;
	}

	/**
	 * Writes the image pages as a PDF or as JPEGs, and collects the audio and video pages. A PDF is
	 * reported through RequestPdfFileCompleteListener.
	 */
	private class ExportTask extends AsyncTask<Void, Void, ArrayList<File>> {

		private final Context mContext;
		private final boolean mPdf;
		private File mPdfFile;

		ExportTask(Context context, String format) {
			mContext = context;
			mPdf = format.equals(AppUtil.getStringRes(R.string.type_pdf));
		}

		@Override
		protected ArrayList<File> doInBackground(Void... params) {
			ArrayList<String> images = new ArrayList<String>();
			ArrayList<File> media = new ArrayList<File>();
			// This is the chosen page's index among the image pages only; it stays -1 for a
			// whole-document share or when the chosen page is not an image.
			int imageIndex = -1;
			ArrayList<AirScanMediaNote> notes = mDocument.getMediaNotes();
			for (int i = 0; i < notes.size(); i++) {
				AirScanMediaNote note = notes.get(i);
				// An empty media type counts as an image.
				boolean image = note.getMediaType().isEmpty() || note.getMediaType().equals("IMAGE");
				if (mPosition < 0 || mPosition == i) {
					if (image) {
						// Example: with pages image, audio, image and mPosition 2, imageIndex is
						// 1, because one image page comes before it.
						imageIndex = mPosition < 0 ? -1 : images.size();
					} else if (!PRINT.equals(mTarget) && !GALLERY.equals(mTarget)) {
						// Audio and video pages go as their own files, except to Print and the
						// gallery, which get images only.
						media.add(new File(note.getMediaPath()));
					}
				}
				// Every image page is collected even when one page is shared; imageIndex tells the
				// writer which page to use.
				if (image) {
					images.add(note.getMediaPath());
				}
			}
			mMediaFiles = media;
			// The export is skipped when the document has no image pages, or the chosen page is
			// not an image. For JPEG, the empty list then gets the media files in onPostExecute;
			// for PDF, mPdfFile stays null, which onPostExecute reports as a failed write.
			boolean exportImages = mPosition < 0 ? !images.isEmpty() : imageIndex >= 0;
			if (!exportImages) {
				return new ArrayList<File>();
			}
			AirScanFileWriter writer = new AirScanFileWriter(images, imageIndex, mContext);
			if (!mPdf) {
				// JPEG export returns its files directly; PDF export returns null and leaves the
				// PDF in mPdfFile.
				return writer.createJpegImage();
			}
			// The writer finds the document's name and PDF password through DocumentManager, which
			// may hold a document being built: that one is put back afterwards.
			DocumentManager manager = DocumentManager.getInstance();
			// Saves the manager's current id and name before pointing it at the document being
			// shared.
			long builtId = manager.getId();
			String builtName = manager.getName();
			manager.setId(mDocument.getDocumentId());
			manager.setName(mDocument.getDocumentName());
			try {
				mPdfFile = writer.createPdfDocument().get(0);
			} catch (RuntimeException e) {
				L.e(e);
			} finally {
				// A null name is treated as no document being built, so the manager is reset
				// instead of restored.
				if (builtName == null) {
					manager.reset();
				} else {
					manager.setId(builtId);
					manager.setName(builtName);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<File> jpegs) {
			if (!mPdf) {
				jpegs.addAll(mMediaFiles);
				deliver(jpegs);
			} else if (mPdfFile != null && mPdfFile.length() > 0) {
				onPdfWriteComplete(mPdfFile);
			} else {
				onPdfWriteFailed(AppUtil.getStringRes(R.string.unable_to_write));
			}
		}
	}

	@Override
	public void onPdfWriteComplete(File pdfFile) {
		ArrayList<File> files = new ArrayList<File>();
		files.add(pdfFile);
		// The PDF comes first, then any media files.
		files.addAll(mMediaFiles);
		deliver(files);
	}

	@Override
	public void onPdfWriteFailed(String message) {
		AppUtil.showLongToast(message);
		close();
	}

	/** Hands the files on to the chosen target, then closes the panel. */
	private void deliver(ArrayList<File> files) {
		// If the fragment has lost its activity by the time the export ends, nothing is delivered
		// and the panel is not closed.
		if (getActivity() == null) {
			return;
		}
		// Example: sharing one audio page to the gallery gives no files, because that target skips
		// media.
		if (files.isEmpty()) {
			AppUtil.showLongToast(R.string.nothing_to_share);
			close();
			return;
		}
		if (GALLERY.equals(mTarget)) {
			saveToGallery(files);
		} else {
			Intent intent;
			// Print exports only a PDF and skips media, so the first file is that PDF.
			if (PRINT.equals(mTarget)) {
				intent = new Intent(getActivity(), CloudPrintActivity.class);
				intent.setDataAndType(Uri.fromFile(files.get(0)), "application/pdf");
				intent.putExtra("DocTitle", mDocument.getDocumentName());
			} else {
				intent = send(files);
				if (EMAIL.equals(mTarget)) {
					// This replaces the type that send set, so the chooser offers mail apps.
					intent.setType("message/rfc822");
				} else if (MMS.equals(mTarget)) {
					intent.putExtra("sms_body", mDocument.getDocumentName());
					// The intent is limited to the default SMS app; a null package places no
					// limit.
					intent.setPackage(Telephony.Sms.getDefaultSmsPackage(getActivity()));
				} else {
					// For a cloud service mTarget is its app's package, so only that app can
					// receive the intent; if the app is not installed, the
					// ActivityNotFoundException is caught below.
					intent.setPackage(mTarget);
				}
			}
			// Another app or screen opens now; coming back is not a return to the app.
			getActivity().getSharedPreferences(AppUtil.getStringRes(R.string.passcode), Context.MODE_PRIVATE).edit()
					.putBoolean(AppUtil.getStringRes(R.string.changedIntent), true).commit();
			try {
				// Only e-mail is wrapped in a chooser, titled with the target's name.
				startActivity(EMAIL.equals(mTarget) ? Intent.createChooser(intent, mTargetName) : intent);
			} catch (ActivityNotFoundException e) {
				AppUtil.showLongToast(getString(R.string.no_app_for_service, mTargetName));
			}
		}
		close();
	}

	private Intent send(ArrayList<File> files) {
		boolean allPdf = true, allJpeg = true;
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (File file : files) {
			uris.add(Uri.fromFile(file));
			allPdf &= file.getName().endsWith(".pdf");
			allJpeg &= file.getName().endsWith(".jpg");
		}
		Intent send = new Intent(files.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
		send.setType(allPdf ? "application/pdf" : allJpeg ? "image/jpeg" : "*/*");
		send.putExtra(Intent.EXTRA_SUBJECT, mDocument.getDocumentName());
		if (files.size() > 1) {
			send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		} else {
			send.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		}
		return send;
	}

	private void saveToGallery(ArrayList<File> jpegs) {
		AirScanCacheManager copier = new AirScanCacheManager("", "", getActivity());
		// Copies go to an AirScan folder in the public Pictures directory; mkdirs leaves an
		// existing folder as it is.
		File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AirScan");
		pictures.mkdirs();
		ArrayList<String> saved = new ArrayList<String>();
		File last = null;
		for (File jpeg : jpegs) {
			// Each copy is named after the document, with slashes turned into dashes so they make
			// no sub-folders, followed by the source file's name.
			last = new File(pictures, mDocument.getDocumentName().replace("/", "-") + " " + jpeg.getName());
			// Only copies that succeed are listed in the notification.
			if (copier.copyFileToApplicationDirectory(jpeg.getPath(), last)) {
				saved.add(last.getName());
			}
		}
		AirscanNotification notification = new AirscanNotification(getActivity(),
				AppUtil.getStringRes(R.string.saved_to_gallery), mDocument.getDocumentName(), EXPORT_NOTIFICATION_ID, false);
		// last is the final file attempted, whether or not its copy succeeded; deliver never
		// passes an empty list, so last is set.
		notification.showGenericNotification(Uri.parse(last.getPath()), AppUtil.getStringRes(R.string.type_jpeg),
				AppUtil.getStringRes(R.string.saved_to_gallery), AppUtil.getStringRes(R.string.saved_to_gallery), saved,
				saved.size());
		AppUtil.showShortToast(AppUtil.getStringRes(R.string.saved_to_gallery));
	}

	private void close() {
		// A host that does not implement the interface leaves the panel open.
		if (getActivity() instanceof HandleSlidingShareDialogInterface) {
			((HandleSlidingShareDialogInterface) getActivity()).closeSlidingShareDialog();
		}
	}
}
