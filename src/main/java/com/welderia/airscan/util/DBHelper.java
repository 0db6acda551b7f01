/*
 * Keeps the app's SQLite store of folders, documents, media rows and services behind one
 * process-wide helper. getInstance creates the single instance from the application context.
 * onCreate builds the schema plus a starter folder, and onUpgrade walks an older schema forward
 * step by step. Most public methods turn on foreign keys before working, so deletes cascade from
 * folder to documents to media, and most close the database when done. Reads build object trees:
 * getFolders and getFolder fill each Folder through getDocuments, which fills each document
 * through getImages, passing along the same open database.
 */
package com.welderia.airscan.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welderia.airscan.util.documentmanager.AirScanDocument;
import com.welderia.airscan.util.documentmanager.AirScanMediaNote;
import com.welderia.airscan.util.documentmanager.Folder;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "airscan.db";
    
    /**
     * Increase the database version when a table or view is created or changed
     */
    // launch version of app
    private static final int VER_LAUNCH = 1;
    
    // added pdf password tracking
    private static final int VER_PDF_PASSWORD = 2;
    
    // added services table
    private static final int VER_SERVICES = 3;
    
    /**
     * Schema 4: folders gain order_number and folder_password columns.
     */
    private static final int VER_FOLDER_DATA = 4;
    
    /**
     * Schema 5: the media table is created and filled from the earlier image rows.
     */
    private static final int VER_AUDIO_VIDEOS = 5;

    /**
     * Changing this will cause the onUpgrade method of this helper to be fired
     */
    public static final int CURRENT_DB_VERSION = VER_AUDIO_VIDEOS;
    
    /**
     * Given to SQLiteOpenHelper; a stored database with a lower version triggers onUpgrade with
     * the stored number as oldVersion.
     */
    private static final int DATABASE_VERSION = CURRENT_DB_VERSION;

    public static final String FOLDERS_TABLE = "folders";
    public static final String DOCUMENTS_TABLE = "documents";
    public static final String AUDIO_TABLE = "audio";    
    public static final String VIDEOS_TABLE = "videos";   
    public static final String MEDIA_TABLE = "media";    
    public static final String SERVICES_TABLE = "services";
    public static final String IMAGE_TO_SERVICE_TABLE = "service_to_images";
    
    /**
     * Primary key of every table here, and the column that update, delete and swapPositions match
     * on.
     */
    public static final String TABLE_ID = "_id";
    public static final String TABLE_ROW_NAME = "name";
    public static final String IMAGES_PATH = "path";
    public static final String IMAGES_DOC_ID = "document_id";
    /**
     * Same column name as FOLDERS_ORDER_NUMBER, so either constant addresses the folders' ordering
     * column; onCreate and deleteAll use this one.
     */
    public static final String TABLE_ORDER_NUMBER = "order_number";
    public static final String DOCS_FOLDER_ID = "folder_id";
    public static final String DOCUMENTS_DATE = "date_created";
    public static final String DOCUMENTS_PDF_PASSWORD = "pdf_password";
    public static final String SERVICES_API_KEY = "api_key";
    public static final String SERVICES_API_SIG = "api_sig";
    public static final String SERVICES_URL = "url";
    public static final String SERVICES_ICON_PATH = "icon_path";
    public static final String SERVICES_HAS_MULTIPLE = "has_multiple";
    public static final String FOLDERS_ORDER_NUMBER = "order_number";
    public static final String FOLDERS_PASSWORD = "folder_password";
    
    public static final String IMAGE_TO_SERVICE_IMAGE_ID = "image_id";
    public static final String IMAGE_TO_SERVICE_SERVICE_NAME = "service_name";
    
    // Database creation SQL 
    private static final String DB_CREATE_FOLDERS = "create table " 
        + FOLDERS_TABLE + "("
        + TABLE_ID + " integer primary key autoincrement, "
        + TABLE_ROW_NAME + " text UNIQUE, "
        + FOLDERS_ORDER_NUMBER + " integer, "
        + FOLDERS_PASSWORD + " text default '')";
    
    private static final String DB_CREATE_DOCUMENTS = "create table " 
        + DOCUMENTS_TABLE + "("
        + TABLE_ID + " integer primary key autoincrement, "
        + TABLE_ROW_NAME + " text, "
        + DOCS_FOLDER_ID + " integer, "
        + DOCUMENTS_DATE + " text, "
        + TABLE_ORDER_NUMBER + " integer,"
        + DOCUMENTS_PDF_PASSWORD + " text default '', "
        + "FOREIGN KEY(" + DOCS_FOLDER_ID + ") "
        + "REFERENCES " + FOLDERS_TABLE + "(" + TABLE_ID + ") "
        + "ON DELETE CASCADE)";    
    
    private static final String DB_CREATE_SERVICES = "create table " 
        + SERVICES_TABLE + "("
        + TABLE_ID + " integer primary key autoincrement, "
        + TABLE_ROW_NAME + " text, "
        + SERVICES_URL + " text, "
        + SERVICES_API_KEY + " text, "
        + SERVICES_API_SIG + " text,"
        + SERVICES_ICON_PATH + " text,"
        + SERVICES_HAS_MULTIPLE + " integer)";   
    
    /**
     * Rows are read by index in this column order (0 _id through 6 date_created) by getImages and
     * getImage; each row goes when its document is deleted with foreign keys on.
     */
    public static final String DB_CREATE_MEDIA_TABLE = "create table " 
            + MEDIA_TABLE + "("
            + TABLE_ID + " integer primary key autoincrement, "
            + IMAGES_PATH + " text, "
            + "thumb_path text, "
            + IMAGES_DOC_ID + " integer, "
            + "media_type text, "
            + TABLE_ORDER_NUMBER + " integer, "
            + DOCUMENTS_DATE + " text, "
            + "FOREIGN KEY(" + IMAGES_DOC_ID + ") "
            + "REFERENCES " + DOCUMENTS_TABLE + "(" + TABLE_ID + ") "
            + "ON DELETE CASCADE)";
    
    private static final String ALL_FOLDERS = "SELECT * FROM "
            + FOLDERS_TABLE;
    
    /**
     * Used by getFolders, so folders come back in ascending order_number.
     */
    private static final String ALL_ORDERED_FOLDERS = "Select * from "
            + FOLDERS_TABLE
            + " order by "
            + FOLDERS_ORDER_NUMBER + " asc";
    
    /**
     * Yields 1 when no two folders share an order number, 0 otherwise. count(distinct) skips
     * NULLs, so order numbers 1, 2, 2 give 3 = 2, which is 0, and 1, 2, NULL give 0 as well.
     */
    private static final String VERIFY_ORDER_NUMBERS = "select count(*) = count(distinct "
            + FOLDERS_ORDER_NUMBER + 
            ") from " + FOLDERS_TABLE + ";";
    
    /**
     * Base query; getPdfPassword appends the WHERE on _id.
     */
    private static final String GET_PDF_PASSWORD = "SELECT " 
            + DOCUMENTS_PDF_PASSWORD + 
            " FROM " + DOCUMENTS_TABLE;
    
    private static final String ALL_SERVICES = "SELECT * FROM "
            + SERVICES_TABLE;

    private static DBHelper _instance = null;
    
    /**
     * synchronized so two threads cannot both see null and build two helpers; the application
     * context is held rather than the caller's context.
     */
    public static synchronized DBHelper getInstance(Context context) {
    	if(_instance == null) {
    		_instance = new DBHelper(context.getApplicationContext());   		
    	}
    	return _instance;
    }
    
    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	L.d("Creating table statement: " + DB_CREATE_DOCUMENTS);
        db.execSQL(DB_CREATE_FOLDERS);
        db.execSQL(DB_CREATE_DOCUMENTS);
        db.execSQL(DB_CREATE_SERVICES);
        // Gives a fresh database one folder, "Folder 1" with order number 1; deleteAll recreates
        // the same row.
        String sampleFolder1 = "INSERT INTO "
        		+ FOLDERS_TABLE + " ("
        		+ TABLE_ORDER_NUMBER
        		+ ", "
        		+ TABLE_ROW_NAME
        		+ ") VALUES (1, 'Folder 1')";
        db.execSQL(sampleFolder1);
        db.execSQL(DB_CREATE_MEDIA_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	L.d("onUpgrade() from " + oldVersion + " to " + newVersion);
    	/* Careful, passages flow into one another */
    	
    	int databaseVersion = oldVersion;
    	
    	// Each block below tests oldVersion alone and none is an else, so all later steps also run
    	// in order; e.g. oldVersion 3 runs the version 4 and version 5 blocks. This first block
    	// only changes the logged number and touches no table.
    	if (oldVersion < VER_LAUNCH) {
    		L.i("database version is launch");
    		databaseVersion = VER_PDF_PASSWORD;
        }
    	
    	// Existing documents get pdf_password = '' through the column default.
    	if (oldVersion < VER_PDF_PASSWORD) {
    		L.i("database version is 2");
    		String add_password_protection_query = "ALTER TABLE " + DOCUMENTS_TABLE
    				+ " ADD COLUMN " + DOCUMENTS_PDF_PASSWORD + " text default ''";
    		db.execSQL(add_password_protection_query);
        }
    	
    	if (oldVersion < VER_SERVICES) {
    		System.out.println("upgrading to version 3, creating table");
    		db.execSQL(DB_CREATE_SERVICES);
    	}
    	
    	// Adding order_number before folder_password keeps their relative order as in
    	// DB_CREATE_FOLDERS, where getFolder and getFolders read order_number at index 2.
    	if (oldVersion < VER_FOLDER_DATA) {
    		L.v("upgrading to version 4 updating the folders table...");
    		String add_folder_password_protection_query = "ALTER TABLE " + FOLDERS_TABLE
    				+" ADD COLUMN " + FOLDERS_PASSWORD + " text default ''";
    		
    		String add_folder_reordering_query = "ALTER TABLE " + FOLDERS_TABLE
    				+" ADD COLUMN " + FOLDERS_ORDER_NUMBER + " integer";
    		
    		// start existing folders with order numbers equal to their _id
    		String update_column_query = "Update " + FOLDERS_TABLE
    				+" set " + FOLDERS_ORDER_NUMBER + " = " + TABLE_ID;
    		
    		db.execSQL(add_folder_reordering_query);
    		L.v("query going to be:" + add_folder_reordering_query);
    		
    		db.execSQL(add_folder_password_protection_query);
    		L.v("query going to be:" + add_folder_password_protection_query);
    		
    		// Runs after the columns exist; folders with _id 1, 4 and 7 get order numbers 1, 4 and
    		// 7, unique but with gaps.
    		db.execSQL(update_column_query);
    		L.v("query going to be:" + update_column_query);
    	}
    	
    	// Copied rows keep their _id, path, document_id and order_number; thumb_path and
    	// date_created become empty strings and media_type becomes IMAGE.
    	if(oldVersion < VER_AUDIO_VIDEOS) {
    		L.v("upgrading to version 5 updating the folders table...");
    		db.execSQL(DB_CREATE_MEDIA_TABLE);
    		
    		String import_data_to_media_table = "insert into " + MEDIA_TABLE 
    				+ " ("
    				+ TABLE_ID + ", "
    				+ IMAGES_PATH + ", "
    				+ "thumb_path" + ", "
    				+ IMAGES_DOC_ID + ", "
    				+ "media_type" + ", "
    				+ TABLE_ORDER_NUMBER + ", "
    				+ DOCUMENTS_DATE
    				+ ")select _id, path, '', document_id, \"IMAGE\", order_number, '' "
    				+ "from images";
    				
    		L.e("import statement to move into media table->\n" 
    				+ import_data_to_media_table);
    		db.execSQL(import_data_to_media_table);
    	}
    	
    	L.d("after upgrade logic, at " + "version " + databaseVersion + " and newVersion is " + newVersion
    			+ " while DATABASE_VERSION is " + DATABASE_VERSION);
    }

    public synchronized void truncate(String table){
    	try {
        	SQLiteDatabase db = _instance.getWritableDatabase();
            // Delete all rows
            db.delete(table, null, null);
            // set the value in sqlite_sequence to 0
            db.execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = ?", new Object[] {table});
            db.close();
    	} catch(SQLException e){
    		e.printStackTrace();
    		L.d("Failed to open DB");
    	}
    }
    
    /**
     * Foreign keys are turned on first, so deleting a folder also removes its documents and,
     * through them, their media rows. An id that matches no row deletes nothing and raises
     * nothing.
     */
    public synchronized void delete(String table, long id) {
    	try {
            SQLiteDatabase db = _instance.getWritableDatabase();
            // Turn on foreign keys
    		db.execSQL("PRAGMA foreign_keys = ON;");
            db.delete(table,TABLE_ID + "= ?", new String[] {Long.toString(id)});
            db.close();
    	} catch(SQLException e) {
    		e.printStackTrace();
    		L.d("Failed to open DB");
    	}
    }

    /**
     * Deleting every folder cascades to all documents and media; resetting the three sequences
     * lets the re-inserted "Folder 1" get _id 1, matching a fresh onCreate database.
     */
    public synchronized void deleteAll(){
    	try {
            // Make a connection to the writeable SQLDB
            SQLiteDatabase db = _instance.getWritableDatabase();
            // Turn on foreign keys
    		db.execSQL("PRAGMA foreign_keys = ON;");
            // Delete all folder rows
            db.delete(FOLDERS_TABLE, null, null);
            // Set the value in sqlite_sequence to 0 to reset the _id for each table
            db.execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'folders'");
            db.execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'documents'");
            db.execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'media'");
            ContentValues args = new ContentValues();
            args.put(DBHelper.TABLE_ROW_NAME, "Folder 1");
            args.put(DBHelper.TABLE_ORDER_NUMBER, 1);
            db.insert(FOLDERS_TABLE, null, args);
            db.close();
        } catch(SQLException e) {
            L.d("Failed to open DB");
        }
    }

    /**
     * Writes args onto the single row whose _id equals id; if none matches, nothing changes and no
     * error is raised.
     */
    public synchronized void update(ContentValues args, String table, long id) {
    	L.w("UPDATE");
    	try {
            SQLiteDatabase db = _instance.getWritableDatabase();
            // Turn on foreign keys
    		db.execSQL("PRAGMA foreign_keys = ON;");
            db.update(table, args, TABLE_ID + "= ?", new String[] {Long.toString(id)});
            db.close();
        } catch(SQLException e) {
            L.d("Failed to open DB");
        }
    }
    
    /**
     * Exchanges values between two rows: the row idCurrentMover gets swappedValues and the row
     * idNewMover gets oldValues. E.g. folder 3 at order 1 and folder 5 at order 2, with oldValues
     * {order_number 1} and swappedValues {order_number 2}, leave folder 3 at 2 and folder 5 at 1.
     * The two updates run one after the other outside a transaction.
     */
    public synchronized void swapPositions(long idCurrentMover, ContentValues oldValues,
    		String table, long idNewMover, ContentValues swappedValues) {
    	L.v("updating " + table + " values:" + oldValues + " for id:" + idCurrentMover);
    	L.v("also...values " + swappedValues + " for id:" + idNewMover);
    	try {
            SQLiteDatabase db = _instance.getWritableDatabase();
            // Turn on foreign keys
    		db.execSQL("PRAGMA foreign_keys = ON;");
    		db.update(table, swappedValues, TABLE_ID + "= ?", new String[] {Long.toString(idCurrentMover)});
    		L.v("query is update table where _id = " + idCurrentMover + " and swapped values be " + swappedValues);
            db.update(table, oldValues, TABLE_ID + "= ?", new String[] {Long.toString(idNewMover)});
            L.v("query is update table where _id = " + idNewMover + " and swapped values be " + oldValues);
            db.close();
        } catch(SQLException e) {
            L.d("Failed to open DB");
        }
    }

    /**
     * Returns "" when no document has this id or opening the database throws SQLException;
     * otherwise it returns the stored value, which defaults to ''.
     */
    public synchronized String getPdfPassword(long documentId) {
    	L.d("getPdfPassword with id of " + documentId);
    	String password = "";
    	try {

        	SQLiteDatabase db = _instance.getReadableDatabase();
            // Turn on foreign keys
    		db.execSQL("PRAGMA foreign_keys = ON;");
    		
    		final Cursor csr = db.rawQuery(
    				GET_PDF_PASSWORD +  " WHERE " + TABLE_ID + "= ?",
    				new String[] {Long.toString(documentId)});

    		if(csr.moveToFirst()) {
    			L.i(GET_PDF_PASSWORD + " WHERE " + TABLE_ID + "=?");
    			password = csr.getString(0).toString();
    		}
    		csr.close();
    		db.close();
    	} catch (SQLException e) {
    		L.d("Failed to open DB");
    	}
    	
    	return password;
    }
    
    /**
     * Maximum order number over all folders; the aggregate query yields one row. The result stays
     * 0 if opening throws SQLException.
     */
    public synchronized int getMaxOrderNumber() {
    	int maxValue = 0;
    	
    	try {

        	SQLiteDatabase db = _instance.getReadableDatabase();
            // Turn on foreign keys
    		db.execSQL("PRAGMA foreign_keys = ON;");
    		
    		String query = "Select max(" + FOLDERS_ORDER_NUMBER
    				+ ") from " + FOLDERS_TABLE;
    		
    		final Cursor csr = db.rawQuery(query, null);

    		if(csr.moveToFirst()) {
    			maxValue = csr.getInt(0);
    		}
    		csr.close();
    	} catch (SQLException e) {
    		L.d("Failed to open DB");
    	}
    	return maxValue;
    }
    
    /**
     * Same as getMaxOrderNumber but limited to the documents of one folder; the folder id is
     * written into the SQL text rather than bound as an argument.
     */
    public synchronized int getMaxOrderNumberForDocument(Long folder_id) {
    	int maxValue = 0;
    	
    	try {
        	SQLiteDatabase db = _instance.getReadableDatabase();
            // Turn on foreign keys
    		db.execSQL("PRAGMA foreign_keys = ON;");
    		
    		String query = "Select max(" + TABLE_ORDER_NUMBER
    				+ ") from " + DOCUMENTS_TABLE + " where " + 
    				DOCS_FOLDER_ID + " = " + folder_id;
    		
    		final Cursor csr = db.rawQuery(query, null);

    		if(csr.moveToFirst()) {
    			maxValue = csr.getInt(0);
    		}
    		csr.close();
    	} catch (SQLException e) {
    		L.d("Failed to open DB");
    	}
    	return maxValue;
    }

    /**
     * Returns the new row's _id, or -1 when SQLiteDatabase.insert fails or opening the database
     * throws SQLException.
     */
    public synchronized long insert(ContentValues args, String table) {
    	long rowId = -1;
    	try {
            SQLiteDatabase db = _instance.getWritableDatabase();
            // Turn on foreign keys
    		db.execSQL("PRAGMA foreign_keys = ON;");
    		rowId = db.insert(table, null, args);
    		db.close();
    	} catch(SQLException e) {
    		L.d("Failed to open DB");
    	}
    	return rowId;
    }
    
    /**
     * Returns a new, unfilled Folder rather than null when no row matches. Documents are loaded
     * through the same db before it is closed, since getDocuments uses the connection it is given.
     */
    public synchronized Folder getFolder(long folderID){
    	L.d("getFolder()");
    	Folder folder = new Folder();
    	try {
    		SQLiteDatabase db = _instance.getReadableDatabase();
            L.i("getReadableDatabase()");
            // Turn on foreign keys
    		db.execSQL("PRAGMA foreign_keys = ON;");
    		
    		final Cursor csr = db.rawQuery(ALL_FOLDERS +  " WHERE " + TABLE_ID + " = ?", new String[] {Long.toString(folderID)});
    		
    		if(csr.moveToFirst()) {
    			folder.setID(csr.getLong(0));
    			folder.setName(csr.getString(1));
    			folder.setOrderNumber(csr.getLong(2));
    			folder.setDocuments(getDocuments(db, csr.getLong(0)));
    		}
    		csr.close();
    		db.close();
    	} catch(SQLException e) {
    		L.d("Failed to open DB");
    	}
    	return folder;
    }

	/**
	 * Each folder arrives fully loaded: one documents query per folder and one media query per
	 * document, all on this one connection.
	 */
	public synchronized ArrayList<Folder> getFolders() {
    	ArrayList<Folder> folders = new ArrayList<Folder>();
        try {
        	SQLiteDatabase db = _instance.getReadableDatabase();
            // Turn on foreign keys
    		db.execSQL("PRAGMA foreign_keys = ON;");
    		
    		final Cursor csr = db.rawQuery(ALL_ORDERED_FOLDERS, null);
    		if(csr.moveToFirst()) {
    			while(!csr.isAfterLast()) {
    				Folder folder = new Folder();
    				folder.setID(csr.getLong(0));
    				folder.setName(csr.getString(1));
    				folder.setOrderNumber(csr.getLong(2));
    				folder.setDocuments(getDocuments(db, csr.getLong(0)));
    				folders.add(folder);
    				csr.moveToNext();
    			}
    		}
    		csr.close();
    		db.close();
    	} catch (SQLException e) {
            L.d("Failed to open DB..." + e.getMessage());
            e.printStackTrace();
        }

    	return folders;
    }
    
	/**
	 * The query returns one row, so the loop runs once; the result is true only when that value is
	 * 1.
	 */
	public synchronized boolean verifyFoldersReceivedOrderNumber() {
    	boolean foldersHaveBeenProperlyAssigned = false;
        try {
        	SQLiteDatabase db = _instance.getReadableDatabase();
            // Turn on foreign keys
    		db.execSQL("PRAGMA foreign_keys = ON;");
    		
    		final Cursor csr = db.rawQuery(VERIFY_ORDER_NUMBERS, null);
    		if(csr.moveToFirst()) {
    			while(!csr.isAfterLast()) {
    				L.v("cursor:" + csr.getInt(0));
    				L.v("cursor boolean value is " + (csr.getInt(0)==1));
    				if(csr.getInt(0) == 1) {
    					foldersHaveBeenProperlyAssigned = true;
    				} else {
    					foldersHaveBeenProperlyAssigned = false;
    				}
    				csr.moveToNext();
    			}
    		}
    		csr.close();
    		db.close();
    	} catch (SQLException e) {
            L.d("Failed to open DB..." + e.getMessage());
            e.printStackTrace();
        }

    	return foldersHaveBeenProperlyAssigned;
    }
    
    /**
     * Sets each folder's order number to its _id, the numbering onUpgrade gives at version 4.
     * Since _id is a unique, non-null key, verifyFoldersReceivedOrderNumber returns true
     * afterwards.
     */
    public synchronized void setFolderOrderToIdNumber() {
    	try {
        	SQLiteDatabase db = _instance.getReadableDatabase();
            // Turn on foreign keys
    		db.execSQL("PRAGMA foreign_keys = ON;");
    		String update_column_query = "Update " + FOLDERS_TABLE
    				+" set " + FOLDERS_ORDER_NUMBER + " = " + TABLE_ID;
    		
    		db.execSQL(update_column_query);
    		db.close();
    	} catch (SQLException e) {
            L.d("Failed to open DB..." + e.getMessage());
            e.printStackTrace();
        }
	}
    
    /**
     * Uses the caller's open connection and does not close it, so the caller can keep reading; a
     * null db opens one through _instance. Results follow order_number within the folder.
     */
    private synchronized ArrayList<AirScanDocument> getDocuments(SQLiteDatabase db, long folderID) {
    	if(db == null) {
    		db = _instance.getReadableDatabase();
            // Turn on foreign keys
    		db.execSQL("PRAGMA foreign_keys = ON;");
    	}
    	
    	ArrayList<AirScanDocument> docs = new ArrayList<AirScanDocument>();

    	String query = "SELECT * FROM "
    			+ DOCUMENTS_TABLE 
    			+ " WHERE " 
    			+ DOCS_FOLDER_ID 
    			+ " = ? ORDER BY "
    			+ TABLE_ORDER_NUMBER;
    	
    	final Cursor csr = db.rawQuery(
    			query,
    			new String[] {Long.toString(folderID)});
    	
    	if(csr.moveToFirst()) {
    		AirScanDocument doc;
    		while(!csr.isAfterLast()) {
    			doc = new AirScanDocument();
				doc.setId(csr.getLong(0));
				doc.setDocumentName(csr.getString(1));
				doc.setDocumentFolderId(csr.getLong(2));
				doc.setDateCreated(csr.getString(3));
				doc.setDocumentOrderNumber(csr.getInt(4));
				doc.setImages(getImages(db, csr.getLong(0)));
				docs.add(doc);
				csr.moveToNext();
    		}
    	}
    	csr.close();
    	return docs;
    }
    
    /**
     * Returns null when no document has this id or opening throws SQLException; otherwise the
     * document with its media list.
     */
    public synchronized AirScanDocument getDocument(long documentID) {
        AirScanDocument doc = null;
        try {
        	SQLiteDatabase db = _instance.getReadableDatabase();
            // Turn on foreign keys
    		db.execSQL("PRAGMA foreign_keys = ON;");
    		
    		final Cursor csr = db.rawQuery(
    				"SELECT * FROM " 
    		        + DOCUMENTS_TABLE 
    		        + " WHERE " + TABLE_ID + " = ?", 
    		        new String[] {Long.toString(documentID)});

    	      if(csr.moveToFirst()) {
		          doc = new AirScanDocument();
		          doc.setId(csr.getLong(0));
		          doc.setDocumentName(csr.getString(1));
		          doc.setDocumentFolderId(csr.getLong(2));
		          doc.setDateCreated(csr.getString(3));
		          doc.setDocumentOrderNumber(csr.getInt(4));
		          doc.setImages(getImages(db, csr.getLong(0)));
		      }
    	      csr.close();
    	      db.close();

        } catch(SQLException e){
        	L.d("Failed to open DB");
        }

    	return doc;
    }
    
	/**
	 * Like getDocuments, reuses and leaves open the given connection. Rows come ordered by
	 * order_number and are read by index in DB_CREATE_MEDIA_TABLE column order.
	 */
	private synchronized ArrayList<AirScanMediaNote> getImages(SQLiteDatabase db, long docID) {
    	if(db == null) {
    		db = _instance.getReadableDatabase();
            // Turn on foreign keys
    		db.execSQL("PRAGMA foreign_keys = ON;");
    	}
    	ArrayList<AirScanMediaNote> listOfAirScanMediaNotes = 
    			new ArrayList<AirScanMediaNote>();

    	String query = "SELECT * FROM "
    			+ MEDIA_TABLE 
    			+ " WHERE " 
    			+ IMAGES_DOC_ID 
    			+ " = ? ORDER BY "
    			+ TABLE_ORDER_NUMBER;
    	
    	final Cursor csr = db.rawQuery(
    			query,
    			new String[] {Long.toString(docID)});
    	
    	if(csr.moveToFirst()) {
    		AirScanMediaNote airScanMediaNote = null;
    		while(!csr.isAfterLast()) {
    			long id = csr.getLong(0);
    			String path = csr.getString(1);
    			String thumbPath = csr.getString(2);
    			long documentId = csr.getLong(3);
    			String mediaType = csr.getString(4);
    			int orderNumber = csr.getInt(5);
    			String dateAdded = csr.getString(6);
    			airScanMediaNote = 
    					new AirScanMediaNote(id, path, thumbPath, 
    							documentId, mediaType, orderNumber, dateAdded);
    			listOfAirScanMediaNotes.add(airScanMediaNote);
    			csr.moveToNext();
    		}
    	}
    	csr.close();

    	return listOfAirScanMediaNotes;

    }
    
    /**
     * Returns null when no media row has this id or opening the database throws SQLException.
     */
    public synchronized AirScanMediaNote getImage(long imageID) {
    	AirScanMediaNote airscanMediaNote = null;
        try {
        	SQLiteDatabase db = _instance.getReadableDatabase();
            // Turn on foreign keys
    		db.execSQL("PRAGMA foreign_keys = ON;");
    		
    		final Cursor csr = db.rawQuery("SELECT * FROM " + 
                    MEDIA_TABLE 
                    + " WHERE " + TABLE_ID + " = ?", 
                    new String[] {Long.toString(imageID)});

    	    if(csr.moveToFirst()) {
    	    	long id = csr.getLong(0);
    			String path = csr.getString(1);
    			String thumbPath = csr.getString(2);
    			long documentId = csr.getLong(3);
    			String mediaType = csr.getString(4);
    			int orderNumber = csr.getInt(5);
    			String dateAdded = csr.getString(6);
    			airscanMediaNote = 
    					new AirScanMediaNote(id, path, thumbPath, 
    							documentId, mediaType, orderNumber, dateAdded);
		      }
    	    csr.close();
    	    db.close();
        } catch(SQLException e){

        	L.d("Failed to open DB");
        }
        return airscanMediaNote;
    }
}
