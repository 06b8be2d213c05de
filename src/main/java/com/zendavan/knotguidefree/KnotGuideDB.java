package com.zendavan.knotguidefree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Wraps the app's SQLite database: categories, knots, knot-to-category links, per-step images,
 * favorites and a welcome-screen flag. Call open() before any other method, since every query goes
 * through mDb.
 */
public class KnotGuideDB {

    /**
     * Cursor adapters need a column named "_id", so every table shown in a list keeps this
     * autoincrement key.
     */
    public static final String CATEGORIES_PKEY = "_id";
	/**
	 * The category's own id, kept apart from _id. The knot_in_categories links use this value, not
	 * _id.
	 */
	public static final String CATEGORIES_ID   = "category_id";
	public static final String CATEGORIES_NAME = "category_name";
	public static final String CATEGORIES_DESC = "description";
	public static final String CATEGORIES_THUMB = "thumbimg";
	
	public static final String KNOTS_PKEY = "_id";
	/**
	 * The knot's own id, distinct from _id. Links, images and favorites all store this value, so
	 * knots reloaded after a flush must keep the same ids.
	 */
	public static final String KNOTS_ID   = "knot_id";
	public static final String KNOTS_NAME = "knot_name";
	public static final String KNOTS_DESC = "description";	
	public static final String KNOTS_THUMB = "thumbimg";

	public static final String IMAGES_KNOTS_ID = "knot_id";
	/**
	 * The step is the 0-based index of the filename in the array given to insertKnotImages.
	 */
	public static final String IMAGES_KNOTS_STEP = "step";
	public static final String IMAGES_KNOTS_STEP_IMG = "step_img";
	public static final String IMAGES_UNIQUE_IDX = "images_uidx";

    public static final String FAVORITES_PKEY = "_id";
    public static final String FAVORITES_KNOT_ID = "knot_id";

    // Fully qualified column names, used in joined queries
    private static final String CATEGORIES_PKEY_FULL = "categories._id";
    private static final String CATEGORIES_ID_FULL   = "categories.category_id";
    private static final String CATEGORIES_NAME_FULL = "categories.category_name";
    private static final String CATEGORIES_DESC_FULL = "categories.description";
    private static final String CATEGORIES_THUMB_FULL = "categories.thumbimg";
	
    private static final String KNOTS_PKEY_FULL = "knots._id";
    private static final String KNOTS_ID_FULL   = "knots.knot_id";	
    private static final String KNOTS_NAME_FULL = "knots.knot_name";
    private static final String KNOTS_DESC_FULL = "knots.description";	
    private static final String KNOTS_THUMB_FULL = "knots.thumbimg";
    
	private static final String KNOT_IN_CATEGORIES_KNOTS_ID = "knot_id";
	private static final String KNOT_IN_CATEGORIES_KNOTS_ID_FULL = "knot_in_categories.knot_id";		
	private static final String KNOT_IN_CATEGORIES_CAT_ID   = "category_id";	
	private static final String KNOT_IN_CATEGORIES_CAT_ID_FULL   = "knot_in_categories.category_id";	

	private static final String FAVORITES_PKEY_FULL = "favorites._id";
	private static final String FAVORITES_KNOT_ID_FULL = "favorites.knot_id";

	private static final String TAG = "KnotGuideDB";
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	/**
	 * Database creation sql statements
	 */
	private static final String DATABASE_NAME = "knotguide";
	/**
	 * Raising this runs onUpgrade, which drops and rebuilds only the content tables.
	 */
	private static final int DATABASE_VERSION = 1;
	
	private static final String CATEGORIES_TABLE = "categories";
	private static final String KNOTS_TABLE = "knots";
	private static final String KNOT_IN_CATEGORIES_TABLE = "knot_in_categories";
	private static final String IMAGES_TABLE = "images";
	private static final String KNOT_IN_CATEGORIES_UNIQUE_IDX = "knot_in_cat_uidx";

    private static final String FAVORITES_TABLE = "favorites";

    private static final String HIDE_WELCOME_TABLE = "hide_welcome";
    private static final String HIDE_WELCOME_FLAG = "flag";

	private static final String CREATE_TABLE_CATEGORIES =
		"create table " + CATEGORIES_TABLE + " ("
		+ CATEGORIES_PKEY + " integer primary key autoincrement, "
		+ CATEGORIES_ID + " integer unique, "
		+ CATEGORIES_NAME + " text not null, "
		+ CATEGORIES_DESC + " text, "
		+ CATEGORIES_THUMB + " text"
		+ ");";

	private static final String CREATE_TABLE_KNOTS =
		"create table " + KNOTS_TABLE + " ("
		+ KNOTS_PKEY + " integer primary key autoincrement, "
		+ KNOTS_ID + " integer unique, "
		+ KNOTS_NAME + " text not null, "
		+ KNOTS_DESC + " text, "
		+ KNOTS_THUMB + " text"
		+ ");";

	private static final String CREATE_TABLE_KNOT_IN_CATEGORIES =
		"create table " + KNOT_IN_CATEGORIES_TABLE + " ("
		+ KNOT_IN_CATEGORIES_KNOTS_ID + " integer, "
		+ KNOT_IN_CATEGORIES_CAT_ID + " integer"
		+ "); ";
	
	/**
	 * Backs the duplicate check in insertKnotInCategories, so a second identical pair is also
	 * refused by the database.
	 */
	private static final String CREATE_TABLE_KNOT_IN_CATEGORIES_UNIQUE_IDX = 
		"create unique index " + KNOT_IN_CATEGORIES_UNIQUE_IDX + " on " + KNOT_IN_CATEGORIES_TABLE + "(" + 
		"'" + KNOT_IN_CATEGORIES_KNOTS_ID + "'" + ", "
		+ "'" + KNOT_IN_CATEGORIES_CAT_ID + "'" + ");";
	
	private static final String CREATE_TABLE_IMAGES =
		"create table " + IMAGES_TABLE + " ("
		+ IMAGES_KNOTS_ID + " integer, "
		+ IMAGES_KNOTS_STEP + " integer, "
		+ IMAGES_KNOTS_STEP_IMG + " text"
		+ ");";

	private static final String CREATE_TABLE_IMAGES_UNIQUE_IDX = 
		"create unique index " + IMAGES_UNIQUE_IDX + " on " + IMAGES_TABLE + "(" + 
		"'" + IMAGES_KNOTS_ID + "'" + ", "
		+ "'" + IMAGES_KNOTS_STEP + "'" + ");";

    private static final String CREATE_TABLE_FAVORITES =
        "create table " + FAVORITES_TABLE + " ("
        + FAVORITES_PKEY + " integer primary key autoincrement, "
        + FAVORITES_KNOT_ID + " integer"
        + ");";

    private static final String CREATE_TABLE_HIDE_WELCOME =
        "create table " + HIDE_WELCOME_TABLE + " ("
        + HIDE_WELCOME_FLAG + " integer"
        + ");";

    private static final String CREATE_HIDE_WELCOME_FLAG =
        "insert into " + HIDE_WELCOME_TABLE + " (" + HIDE_WELCOME_FLAG + ") values (0); ";

	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {	
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
		    // Each table is created before its unique index. The hide_welcome table starts with no
		    // rows, so the welcome screen counts as not hidden on first run.
		    Log.i(TAG,CREATE_TABLE_CATEGORIES);
		    db.execSQL(CREATE_TABLE_CATEGORIES);
		    Log.i(TAG,CREATE_TABLE_KNOTS);			
			db.execSQL(CREATE_TABLE_KNOTS);
            Log.i(TAG,CREATE_TABLE_KNOT_IN_CATEGORIES);
			db.execSQL(CREATE_TABLE_KNOT_IN_CATEGORIES);
            Log.i(TAG,CREATE_TABLE_KNOT_IN_CATEGORIES_UNIQUE_IDX);
			db.execSQL(CREATE_TABLE_KNOT_IN_CATEGORIES_UNIQUE_IDX);			
            Log.i(TAG,CREATE_TABLE_IMAGES);
			db.execSQL(CREATE_TABLE_IMAGES);
            Log.i(TAG,CREATE_TABLE_IMAGES_UNIQUE_IDX);
			db.execSQL(CREATE_TABLE_IMAGES_UNIQUE_IDX);
            Log.i(TAG,CREATE_TABLE_FAVORITES);
            db.execSQL(CREATE_TABLE_FAVORITES);
            // Flag table for hiding the welcome screen on future runs
            Log.i(TAG,CREATE_TABLE_HIDE_WELCOME);
            db.execSQL(CREATE_TABLE_HIDE_WELCOME);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Remove data from old purged or redone tables
			db.execSQL("DROP TABLE IF EXISTS " + CATEGORIES_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + KNOTS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + KNOT_IN_CATEGORIES_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + IMAGES_TABLE);

            // Recreate the dropped tables; favorites and welcome flag are kept
            Log.i(TAG,CREATE_TABLE_CATEGORIES);
            db.execSQL(CREATE_TABLE_CATEGORIES);
            Log.i(TAG,CREATE_TABLE_KNOTS);
            db.execSQL(CREATE_TABLE_KNOTS);
            Log.i(TAG,CREATE_TABLE_KNOT_IN_CATEGORIES);
            db.execSQL(CREATE_TABLE_KNOT_IN_CATEGORIES);
            Log.i(TAG,CREATE_TABLE_KNOT_IN_CATEGORIES_UNIQUE_IDX);
            db.execSQL(CREATE_TABLE_KNOT_IN_CATEGORIES_UNIQUE_IDX);
            Log.i(TAG,CREATE_TABLE_IMAGES);
            db.execSQL(CREATE_TABLE_IMAGES);
            Log.i(TAG,CREATE_TABLE_IMAGES_UNIQUE_IDX);
            db.execSQL(CREATE_TABLE_IMAGES_UNIQUE_IDX);

		}
	}
	
	public KnotGuideDB(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Open the db.
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException if the database could be neither opened or created
	 */
	public KnotGuideDB open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		// On first open this runs onCreate, and after a version bump it runs onUpgrade.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}
	
	/**
	 * Empties the content tables the same way onUpgrade does, leaving favorites and the welcome
	 * flag untouched. Keep both in step with onCreate.
	 */
	public void flushTables() {
	    // dropping tables and recreating
        mDb.execSQL("DROP TABLE IF EXISTS " + CATEGORIES_TABLE);
        mDb.execSQL("DROP TABLE IF EXISTS " + KNOTS_TABLE);
        mDb.execSQL("DROP TABLE IF EXISTS " + KNOT_IN_CATEGORIES_TABLE);
        mDb.execSQL("DROP TABLE IF EXISTS " + IMAGES_TABLE);
		Log.i(TAG,CREATE_TABLE_CATEGORIES);
		mDb.execSQL(CREATE_TABLE_CATEGORIES);
		Log.i(TAG,CREATE_TABLE_KNOTS);			
		mDb.execSQL(CREATE_TABLE_KNOTS);
        Log.i(TAG,CREATE_TABLE_KNOT_IN_CATEGORIES);
		mDb.execSQL(CREATE_TABLE_KNOT_IN_CATEGORIES);
        Log.i(TAG,CREATE_TABLE_KNOT_IN_CATEGORIES_UNIQUE_IDX);
		mDb.execSQL(CREATE_TABLE_KNOT_IN_CATEGORIES_UNIQUE_IDX);			
        Log.i(TAG,CREATE_TABLE_IMAGES);
        mDb.execSQL(CREATE_TABLE_IMAGES);
        Log.i(TAG,CREATE_TABLE_IMAGES_UNIQUE_IDX);
        mDb.execSQL(CREATE_TABLE_IMAGES_UNIQUE_IDX);
	}
	
	/**
	 * Create a Category.
	 * @param  id: category id (integer, must be preserved)
	 * @param  name: category name (string, see CATEGORIES_NAME)
	 * @param  desc: category description (string, see CATEGORIES_DESC)
	 * @param  thumbimg: category thumbnail image name (string, see CATEGORIES_THUMB)
	 * @return true if the category was added successfully, false if not
	 * or a category with the same id already exists
	 */
	public boolean insertCategory(int id, String name, String desc, String thumbimg) {

		ContentValues initialValues = new ContentValues();
		// Checks for an existing id first, so a duplicate returns false instead of failing on the
		// unique constraint. The int is placed in the SQL text directly, so no quoting is needed.
		Cursor mCursor = mDb.query(CATEGORIES_TABLE,
				new String[] {CATEGORIES_ID},
				CATEGORIES_ID + "=" + id,
				null, null, null, null);
		if(mCursor.getCount()>0) {
			mCursor.close();
			return false;
		}
		else {
			mCursor.close();
			initialValues.put(CATEGORIES_ID,id);
			initialValues.put(CATEGORIES_NAME,name);
			initialValues.put(CATEGORIES_DESC,desc);
			initialValues.put(CATEGORIES_THUMB,thumbimg);
			long ret = mDb.insert(CATEGORIES_TABLE, null, initialValues);
			// insert returns -1 on failure and otherwise the new row id.
			if (ret>=0) {
				return true;
			}
			else {
				return false;
			}
		}
	}

	/**
	 * Create a Knot.
	 * @param  id: knot id (integer, must be preserved)
	 * @param  name: knot name (string, see KNOTS_NAME)
	 * @param  desc: knot description (string, see KNOTS_DESC)
	 * @param  thumbimg: knot thumbnail image name (string, see KNOTS_THUMB)
	 * @return true if the knot was added successfully, false if not
	 * or a knot with the same id already exists
	 */
	public boolean insertKnot(int id, String name, String desc, String thumbimg) {

		ContentValues initialValues = new ContentValues();
		Cursor mCursor = mDb.query(KNOTS_TABLE,
								   new String[] {KNOTS_ID},
								   KNOTS_ID + "=" + id,
								   null, null, null, null);
		if(mCursor.getCount()>0) {
			mCursor.close();
			return false;
		}
		else {
			mCursor.close();
			initialValues.put(KNOTS_ID,id);
			initialValues.put(KNOTS_NAME,name);
			initialValues.put(KNOTS_DESC,desc);
			initialValues.put(KNOTS_THUMB,thumbimg);
			long ret = mDb.insert(KNOTS_TABLE, null, initialValues);
			if (ret>=0) {
				return true;
			}
			else {
				return false;
			}
		}
	}
	
	/**
	 * Add a Knot to Categories. Pairs that already exist are skipped.
	 * @param  knot_id: knot id (integer)
	 * @param  cat_ids: category ids (integer array)
	 * @return true if all new knot in category entries were added successfully, false if not
	 */
	public boolean insertKnotInCategories(int knot_id, int[] cat_ids) {

		// An empty array returns true. Pairs that already exist count as success.
		boolean ret_status = true;
		// One ContentValues is reused for every pair. Both keys are overwritten on each pass.
		ContentValues initialValues = new ContentValues();
		for (int i = 0; i < cat_ids.length; i++) {
			Cursor mCursor = mDb.query(KNOT_IN_CATEGORIES_TABLE,
									   new String[] {KNOT_IN_CATEGORIES_KNOTS_ID, KNOT_IN_CATEGORIES_CAT_ID},
									   KNOT_IN_CATEGORIES_KNOTS_ID + "=" + knot_id + " and " + KNOT_IN_CATEGORIES_CAT_ID + "=" + cat_ids[i],
									   null, null, null, null);
			if(mCursor.getCount()>0) {
				mCursor.close();
			}
			else {
				mCursor.close();
				initialValues.put(KNOT_IN_CATEGORIES_KNOTS_ID,knot_id);
				initialValues.put(KNOT_IN_CATEGORIES_CAT_ID,cat_ids[i]);
				long ret = mDb.insert(KNOT_IN_CATEGORIES_TABLE, null, initialValues);
				ret_status &= ret>=0;
			}
		}
		return ret_status;
	}	

	/**
	 * Add the step Images for a Knot. Steps that already exist are skipped.
	 * @param  knot_id: knot id (integer)
	 * @param  images: image filenames, one per step (string array)
	 * @return true if all new images were added successfully, false if not
	 */
	public boolean insertKnotImages(int knot_id, String[] images) {

		boolean ret_status = true;
		ContentValues initialValues = new ContentValues();
		// Running again with a longer array adds only the new steps. Filenames for steps already
		// stored are not changed.
		for (int i = 0; i < images.length; i++) {
			Cursor mCursor = mDb.query(IMAGES_TABLE,
									   new String[] {IMAGES_KNOTS_ID, IMAGES_KNOTS_STEP},
									   IMAGES_KNOTS_ID + "=" + knot_id + " and " + IMAGES_KNOTS_STEP + "=" + i,
									   null, null, null, null);
			if(mCursor.getCount()>0) {
				mCursor.close();
			}
			else {
				mCursor.close();
				initialValues.put(IMAGES_KNOTS_ID,knot_id);
				initialValues.put(IMAGES_KNOTS_STEP,i);
				initialValues.put(IMAGES_KNOTS_STEP_IMG,images[i]);
				long ret = mDb.insert(IMAGES_TABLE, null, initialValues);
				ret_status &= ret>=0;
			}
		}
		return ret_status;
	}	

    public boolean insertFavorite(int knot_id) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAVORITES_KNOT_ID,knot_id);
        // There is no duplicate check, so the same knot can be stored more than once. With
        // autoincrement, a successful insert returns a row id of 1 or more.
        long ret = mDb.insert(FAVORITES_TABLE, null, initialValues);
        return (ret > 0);
    }
    
    public boolean deleteFavorite(int knot_id) {
    	// Removes every favorite row for the knot. deleteFavoritePkey removes a single row.
    	return mDb.delete(FAVORITES_TABLE, FAVORITES_KNOT_ID + "=" + knot_id, null) > 0;
        
    }

    public boolean deleteFavoritePkey(long pkey) {
    	return mDb.delete(FAVORITES_TABLE, FAVORITES_PKEY + "=" + pkey, null) > 0;
        
    }

	/**
	 * Return a Cursor over the list of all categories in the database
	 *
	 * @return Cursor over all categories, ordered by name
	 */
	public Cursor fetchAllCategories() {
		return mDb.query(CATEGORIES_TABLE, 
				new String[] {CATEGORIES_PKEY,
							  CATEGORIES_ID,
							  CATEGORIES_NAME,
							  CATEGORIES_DESC,
							  CATEGORIES_THUMB},
				null, null, null, null, CATEGORIES_NAME);
	}	

	/**
	 * Return a Cursor over the list of all knots in category by category_id
	 *
	 * @param category_id The category id of the category to retrieve
	 * @return Cursor over the knots in the category, ordered by name
	 */
	public Cursor fetchKnotsInCategory(int category_id) 
	{
		// Joins on the knots' own knot_id, not _id. knots._id comes first so the cursor has the
		// "_id" column that adapters need.
		String query =
			  "SELECT "
			  + KNOTS_PKEY_FULL + ", "
			  + KNOTS_ID_FULL + ", "
			  + KNOTS_NAME_FULL + ", "
			  + KNOTS_DESC_FULL + ", "
			  + KNOTS_THUMB_FULL + " "
			  + "FROM " + KNOTS_TABLE + ", " + KNOT_IN_CATEGORIES_TABLE + " "
			  + "WHERE "
			  + KNOT_IN_CATEGORIES_CAT_ID_FULL + "=" + Integer.toString(category_id) + " and "
			  + KNOT_IN_CATEGORIES_KNOTS_ID_FULL + "=" + KNOTS_ID_FULL + " "
			  + "ORDER BY " + KNOTS_NAME_FULL;

		return mDb.rawQuery(query, null); 

	}

	/**
	 * Return a Cursor over the list of knots
	 *
	 * @return Cursor over the knots whose name contains substr
	 */
	public Cursor fetchKnots(String substr) {
		// substr is passed as a bound argument, so quotes in it cannot break the SQL, but % and _
		// still act as LIKE wildcards. An empty substr matches every knot. A null substr becomes
		// the text "%null%".
		return mDb.query(KNOTS_TABLE, 
				new String[] {KNOTS_PKEY,
                              KNOTS_ID,
                              KNOTS_NAME,
                              KNOTS_DESC,
                              KNOTS_THUMB},
                              KNOTS_NAME + " LIKE ?", new String[] {"%" + substr + "%"}, null, null, KNOTS_NAME);
    }
	
	public Cursor fetchFavorites(String substr)
    {
        // The row's _id is favorites._id, so a list position's id can be passed to
        // deleteFavoritePkey.
        String query =
              "SELECT "
              + FAVORITES_PKEY_FULL + ", "
              + FAVORITES_KNOT_ID_FULL + ", "
              + KNOTS_NAME_FULL + ", "
              + KNOTS_DESC_FULL + ", "
              + KNOTS_THUMB_FULL + " "
              + "FROM " + KNOTS_TABLE + ", " + FAVORITES_TABLE + " "
              + "WHERE "
              + KNOTS_NAME_FULL + " LIKE ?" + " and "
              + FAVORITES_KNOT_ID_FULL + "=" + KNOTS_ID_FULL + " "
              + "ORDER BY " + KNOTS_NAME_FULL;

        Log.i("fetchFavorites","query = " + query);

        return mDb.rawQuery(query, new String[] {"%" + substr + "%"}); 
    }
	
	public String[] getAllKnotsImagesList() {

		Cursor imagesListCursor =
			mDb.query(IMAGES_TABLE,
					  new String[] {IMAGES_KNOTS_STEP_IMG},
					  null, null, null, null, null);
		// The array is sized from the row count and filled in the cursor's unspecified order. It
		// is empty when there are no images.
		String[] imagesList = new String[imagesListCursor.getCount()];

		int colidx = imagesListCursor.getColumnIndexOrThrow(IMAGES_KNOTS_STEP_IMG);
		int i = 0;
		if (imagesListCursor.moveToFirst()) {
			do {
				imagesList[i++] = imagesListCursor.getString(colidx);
			} while (imagesListCursor.moveToNext());
		}

		imagesListCursor.close();

		return imagesList;

	}

	/**
	 * Ordered by step, so the index in the returned array equals the step number.
	 */
	public String [] getKnotImages(int mKnotId) {
		
	    Cursor imagesCursor =
	    	mDb.query(IMAGES_TABLE,
	    			  new String[] {IMAGES_KNOTS_STEP, IMAGES_KNOTS_STEP_IMG},
	    			  IMAGES_KNOTS_ID + "=" + mKnotId,
	    			  null, null, null, IMAGES_KNOTS_STEP);
	    String[] imagesList = new String[imagesCursor.getCount()];

        int colidx = imagesCursor.getColumnIndexOrThrow(IMAGES_KNOTS_STEP_IMG);
        int i = 0;
        if (imagesCursor.moveToFirst()) {
            do {
            	imagesList[i++] = imagesCursor.getString(colidx);
            } while (imagesCursor.moveToNext());
        }
        
        imagesCursor.close();

    	return imagesList;

	}

    public boolean inFavorites(int knot_id) {
        boolean ret;
        Cursor mCursor = mDb.query(FAVORITES_TABLE,
                new String[] {FAVORITES_PKEY},
                FAVORITES_KNOT_ID + "=" + knot_id,
                null, null, null, null);
        ret = mCursor.getCount() > 0;
        mCursor.close();
        return ret;
    }
    
    public boolean addCategory(Category category) {
		return insertCategory(category.id, category.name, category.description, category.thumbimg);
    }

    public boolean addKnot(Knot knot) {
		// Uses &= rather than &&, so links and images are still inserted when the knot itself
		// already exists and insertKnot returns false.
		boolean ret = true;
		ret &= insertKnot(knot.id, knot.name, knot.description, knot.thumbimg);
		ret &= insertKnotInCategories(knot.id, knot.cat_ids);
		ret &= insertKnotImages(knot.id, knot.images);
		return ret;
    }

    /**
     * @return true if the user has chosen to hide welcome screen on startup.
     */
    public boolean hideWelcomeFlag() {

        int row_count;
        Cursor mCursor = mDb.query(HIDE_WELCOME_TABLE,
                                   new String[] {HIDE_WELCOME_FLAG},
                                   null, null, null, null, null);
        // Only whether a row exists is checked. The stored flag value is not read.
        row_count = mCursor.getCount();
        mCursor.close();

        return (row_count > 0);
    }

    /**
     * Sets flag in the database to hide welcome screen on subsequent startups.
     *
     * @return true if success, false if failed.
     */
    public boolean setHideWelcomeFlag() {

        boolean ret = false;
        ContentValues initialValues = new ContentValues();

        // Inserts only into an empty table, so at most one row exists. If the flag is already set,
        // the result is true.
        if (!hideWelcomeFlag()) {

            initialValues.put(HIDE_WELCOME_FLAG,1);
            ret = (mDb.insert(HIDE_WELCOME_TABLE, null, initialValues) > 0);
        } else {
            ret = true;
        }

        return ret;
    }

	public boolean clearHideWelcomeFlag() {

	    // The where clause "1" matches every row. The result is false when nothing was stored.
	    return (mDb.delete(HIDE_WELCOME_TABLE, "1", null) > 0);
    }


}
