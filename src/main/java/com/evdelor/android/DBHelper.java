/*
 * Defines the local SQLite schema as CREATE TABLE strings and opens the database through
 * SQLiteOpenHelper. getHelper hands out one shared helper. The framework runs onCreate to build
 * every table the first time the file is opened, then onOpen on each open, which switches on
 * write-ahead logging. Every column is declared text except the sequence date, and no table
 * declares a primary key, unique rule or index, so duplicate rows are accepted.
 */
package com.evdelor.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper 
{
    /**
     * SQLiteOpenHelper compares this number with the one stored in the database file: a new file
     * gets onCreate, while a file with a lower stored number gets onUpgrade instead.
     */
    private static final int DATABASE_VERSION = 1;
    
    
    // SQL Statements to create a new database.
    private static final String APPLICATION_TABLE_CREATE = "create table application (setting_id text, variable text, value text);";
    /**
     * Column names are the keys other code uses to read and write rows, so changing a statement
     * here only shapes newly created files; existing files keep their old columns.
     */
    private static final String CATEGORY_TABLE_CREATE = "create table category (cat_id text, cat_parent_id text, cat_name text, cat_description text, orderid text,active text, cat_imagepanel text, cat_subtitletext text,cat_introcontent text, locatemeinclude text);";
    private static final String DEAL_TABLE_CREATE = "create table deal (id text, datestart text, dateend text, title text, description text, panelimage text, locationidlink text,status text);";
    /**
     * The product statement is split across three concatenated literals; each piece ends with a
     * comma or the closing parenthesis so the joined SQL stays valid.
     */
    private static final String PRODUCT_TABLE_CREATE = "create table product (id text, catid text, package text, title text, cname text, address text, county text, country text, phone text,email text,"+
    "description text,webaddress text,panelplaintext text,panelright text,latitude text,longitude text,arinclude text,active text,dateadded text,daterenew text,sponsortrue text,"+
    "sponsorcarouselpic text,taxiSponsorTrue text, showcaseTrue text, webheader text, webfooter text, webcontent text, GID text, lastModified text,orderid text, url text, photosUpdated text, ARimage text);";
    private static final String EVENT_TABLE_CREATE = "create table event (id text,date text,dateto text,event text,venue text, times text, duration text, cost text, description text, link text, image text, category text, sby text, status text);";
    private static final String EVENTCATEGORY_TABLE_CREATE = "create table eventcategory (id text,eventcattitle text,status text);";
    private static final String FEATURE_TABLE_CREATE = "create table feature (featureid text, featuredescription text, featureenabled text, orderby text);";
    private static final String NEWS_TABLE_CREATE = "create table news (id text, date text, title text, description text, status text, image text, sby text);";
    private static final String PACKAGE_TABLE_CREATE = "create table package (packageid text, title text, description text, price text);";
    private static final String PUSHNOTIFICATION_TABLE_CREATE = "create table pushnotification (id text, date text, alerttitle text, pushcontent text, status text, sby text);";
    private static final String REVIEW_TABLE_CREATE = "create table review (id text,locationid text, reviewdate text, reviewtitle text, reviewcontent text, starrating text, revieweremail text, reviewername text, reviewstatus text);";
    private static final String SHOWCASEFILE_TABLE_CREATE = "create table showcasefile (file_id text,file_location_id text,file_description text,file_name text,file_extension text,file_cover text,file_live text);";	 
    private static final String TABS_TABLE_CREATE = "create table tab(tab_id text,ref_location_id text, ref_table text, tab_parent_id text, tab_title text, tab_content text, tab_orderid text, active text);";
    private static final String DESTINATION_TABLE_CREATE = "create table destination (id text,title text, url text, active text);";
    private static final String LOCCAT_TABLE_CREATE = "create table loccat (catid text, locid text, active text);";
    private static final String MAINAPPGALLERYIMAGE_TABLE_CREATE = "create table mainappgalleryimage (id text, title text, panelimage text, locationidlink text, status text, orderid text);";
    private static final String SUBPAGE_TABLE_CREATE = "create table subpage(id text, title text, content text);";
    /**
     * This is the only column typed other than text; rows inserted without a date get SQLite's
     * CURRENT_TIMESTAMP, the UTC time as "YYYY-MM-DD HH:MM:SS".
     */
    private static final String SEQUENCE_TABLE_CREATE = "create table sequence (actionid text, date timestamp default current_timestamp, category text);";
	private static final String LANGUAGES_CREATE = "create table tbl_Languages(ID text, language text, active text);";
	private static final String LANGUAGE_STRINGS_CREATE = "create table tbl_LanguageStrings(string_id text, sectorID text, languageID text, stringValue text, active text);";
	private static final String APP_SECTORS_CREATE = "create table tbl_AppSectors(sectorID text, parentSectorID text, sectorName text, active text, refID text, type text, orderid text);";
	private static final String APP_SECTOR_TYPES_CREATE = "create table tbl_AppSectorTypes(id text, stype text, status text);";
	private static final String HERO_IMAGES_CREATE = "create table tbl_HeroImages(h_ID text, sectorID text, image text, active text);";
	private static final String FOOTER_PANELS_CREATE = "create table tbl_FooterPanels(f_ID text, sectorID text, image text, active text, actionType text, actionParameter text);";
	private static final String API_EVENT_LOC_CREATE = "create table tbl_APIEventLoc(ID text, locID text, date text, active text);";
	/**
	 * Favourite rows link to favouritegroups only by the shared favourite_group_name text; nothing
	 * in the schema requires that the group row exists.
	 */
	private static final String FAVOURITE_CREATE = "create table favourite(favourite_group_name text, favourite_loc_id text, favourite_loc_name text);";
	private static final String FAVOURITE_GROUPS_CREATE = "create table favouritegroups(favourite_group_name text, favourite_group_id text);";
	
    public static SQLiteDatabase db;
    public static DBHelper instance;
    public DBHelper(Context context, String dbname) 
    {
        // A null cursor factory gives the default cursor type; the version passed here decides
        // between onCreate and onUpgrade.
        super(context, dbname, null, DATABASE_VERSION);
    }
    
    /**
     * The name passed on the first call fixes which database file every later call gets, whatever
     * name a later caller passes.
     */
    public static synchronized DBHelper getHelper(Context context, String dbname) 
    {
        if (instance == null) {
            // The application context is kept rather than the caller's, since the helper outlives
            // whichever activity first asks for it.
            instance = new DBHelper(context.getApplicationContext(), dbname);
        }
        return instance;
    }
	
        /**
         * This runs once, when the database file does not exist yet, and creates all 27 tables. No
         * table references another, so the order of these statements does not matter. A table
         * missing here never appears on installed devices, because onUpgrade adds nothing.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Create the tables in the database.
            db.execSQL(APPLICATION_TABLE_CREATE);
            db.execSQL(CATEGORY_TABLE_CREATE);
            db.execSQL(DEAL_TABLE_CREATE);
            db.execSQL(PRODUCT_TABLE_CREATE);
            db.execSQL(EVENT_TABLE_CREATE);
            db.execSQL(EVENTCATEGORY_TABLE_CREATE);
            db.execSQL(FEATURE_TABLE_CREATE);
            db.execSQL(NEWS_TABLE_CREATE);
            db.execSQL(PACKAGE_TABLE_CREATE);
            db.execSQL(PUSHNOTIFICATION_TABLE_CREATE);
            db.execSQL(REVIEW_TABLE_CREATE);
            db.execSQL(SHOWCASEFILE_TABLE_CREATE);
            db.execSQL(DESTINATION_TABLE_CREATE);
            db.execSQL(SEQUENCE_TABLE_CREATE);
            db.execSQL(TABS_TABLE_CREATE);
            db.execSQL(LOCCAT_TABLE_CREATE);
            db.execSQL(MAINAPPGALLERYIMAGE_TABLE_CREATE);
            db.execSQL(SUBPAGE_TABLE_CREATE);
            db.execSQL(APP_SECTORS_CREATE);
            db.execSQL(APP_SECTOR_TYPES_CREATE);
            db.execSQL(HERO_IMAGES_CREATE);
            db.execSQL(LANGUAGES_CREATE);
            db.execSQL(LANGUAGE_STRINGS_CREATE);
            db.execSQL(FOOTER_PANELS_CREATE);
            db.execSQL(API_EVENT_LOC_CREATE);
            db.execSQL(FAVOURITE_CREATE);
            db.execSQL(FAVOURITE_GROUPS_CREATE);
       }
        
        @Override
        public void onOpen(SQLiteDatabase db) {
                // super.onOpen runs first, then WAL is enabled, which lets reads proceed on other
                // connections while a write is in progress.
                super.onOpen(db);
                System.out.println("Alex: In open db");
                db.enableWriteAheadLogging();
        }

        // Method is called during an upgrade of the database; nothing is migrated
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
}
