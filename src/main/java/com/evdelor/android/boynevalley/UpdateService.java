/*
 * Pulls incremental table updates from a remote JSON endpoint and merges them into the app's local
 * SQLite database, one HTTP request per table. onHandleIntent opens the writable database into the
 * shared db field, runs updateTable for each name in the intent's "tables" extra and then for
 * "tabs", and finally sends a local broadcast. updateTable asks getSequence for the table's last
 * stored action id and sends it as seq. The response goes either to initTable, which loads the
 * whole body and dispatches on the payload's first key to one add* upsert method plus a cleanTable
 * purge, or to initLargeTable, which streams the tabs payload. Every add* method writes item
 * action ids back into the sequence table, so the next request starts from the last id stored.
 */
package com.evdelor.android.boynevalley;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.evdelor.android.DBHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An IntentService, so the platform runs onHandleIntent on one worker thread and handles queued
 * intents one after another; within this service the db field is used by one update run at a time.
 */
public class UpdateService extends IntentService {

    // Must create a default constructor
    public UpdateService() {
        // Used to name the worker thread, important only for debugging.
        super("UpdateService");
    }

    /**
     * Helper obtained from DBHelper.getHelper; reassigned at the start of every onHandleIntent
     * run.
     */
    private DBHelper dbh;
    /**
     * Writable database shared by every helper method below. It is set only in onHandleIntent, so
     * updateTable, getSequence, initTable, initLargeTable and the add* methods need that call to
     * have run first.
     */
    private SQLiteDatabase db;

    private int result = 0;


    public void close() {
    }

    // This describes what will happen when service is triggered
    @SuppressLint("NewApi")
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("iguide.UpdateService", "UpdateService Begin...");
        // Raised for the whole run and lowered only after the tabs update returns, so other code
        // can read these static fields to see whether an update is in progress.
        App.isUpdating = true;

        dbh = DBHelper.getHelper(this, getString(R.string.database_name));

        db = dbh.getWritableDatabase();

        db.setLockingEnabled(false);
        // Write-ahead logging lets readers elsewhere in the app keep reading while this run's
        // transactions write; this call is what the NewApi suppression above covers.
        dbh.setWriteAheadLoggingEnabled(true);
        intent.getData();
        // getExtras returns null when the intent carries no extras, which the check below covers
        // by keeping the empty array.
        Bundle datBundle = intent.getExtras();
        // Starts empty so that an intent without extras skips the per-table loop and still updates
        // tabs.
        String[] tables = {};
        if (datBundle != null) {
            tables = datBundle.getStringArray("tables");
        }
        // Each named table is fetched as a small payload and parsed in memory by initTable. The
        // exceptions updateTable catches do not escape it, so one failing table does not stop the
        // tables after it.
        for (int i = 0; i < tables.length; i++) {

            updateTable(tables[i], true);
        }
        // tabs is always fetched after the listed tables and is always streamed through
        // initLargeTable.
        updateTable("tabs", false);


        // Stamped even when some requests failed, since updateTable reports failures only by
        // printing them.
        App.lastUpdate = new Date();
        App.isUpdating = false;

        // IntentService stops the service itself once the last queued intent is handled.
        // Sent once, after all tables, and only to receivers within this process.
        sendMessage();

    }

    /**
     * Fetches one table's changes since its stored sequence and applies them; small selects
     * whole-body parsing in initTable over streaming in initLargeTable. Every failure caught below
     * is printed and swallowed, so the caller gets no signal beyond the data left unchanged. small
     * is true for every name taken from the extras and false only for the tabs call.
     */
    public void updateTable(String tblName, boolean small) {
        Log.d("iguide.JSON", "UpdateTable: " + tblName);
        HttpClient net = new DefaultHttpClient();
        // The last action id stored for this table, read through the shared db; 0 when the
        // sequence table has no row for it, which is then sent as seq=0.
        int sequence = getSequence(tblName);
        Log.d("iguide.JSON", "requesting update data for JSON seq " + sequence);

        // Example: for tblName "deals" with a stored sequence of 120 the query ends in
        // &seq=120&tname=deals&langprefix=eng. Values are appended without URL encoding, so a name
        // with characters a URI cannot hold makes toURI below throw URISyntaxException, which is
        // caught.
        String query = getString(R.string.update_url) + "?xu=API_USER&xp=API_PASSWORD&seq=" + sequence + "&tname=" + tblName + "&langprefix=eng";


        // The password parameter is masked before logging
        System.out.println("Mark: " + query.replaceFirst("xp=[^&]*", "xp=***"));
        try {
            URL url = new URL(query);
            HttpGet httpRequest = null;

            httpRequest = new HttpGet(url.toURI());


            HttpResponse response = net.execute(httpRequest);
            HttpEntity entity = response.getEntity();
            // BufferedHttpEntity copies a non-repeatable body into memory before parsing starts,
            // so the parsers read from that copy rather than from the connection. The HTTP status
            // is not inspected; whatever body arrives is handed to the parser, and one that is not
            // the expected JSON fails there and is caught below.
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
            InputStream is = bufHttpEntity.getContent();

            // The choice of parser fixes how failures behave: initTable fails before touching the
            // database on malformed JSON, while initLargeTable can fail midway and then rolls back
            // what it wrote.
            if (small) {
                initTable(is, "UTF-8");
            } else {
                initLargeTable(is, "UTF-8");
            }
            is.close();


        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            // The streaming reader's error for a tabs payload of another shape.
            e.printStackTrace();
        }
        // Each call has its own client, so its connections are closed here.
        net.getConnectionManager().shutdown();


    }


    /**
     * Posts txt under the "status" key of a Message taken from h's pool, to be handled on h's
     * thread; a null handler makes the call do nothing.
     */
    private void sendUpdate(Handler h, String txt) {
        if (h != null) {
            Message msg = h.obtainMessage();
            msg.getData().putString("status", txt);
            h.sendMessage(msg);
        }
    }


    /**
     * Loads the entire body into a String, parses it with org.json, and picks the handler from the
     * first key of the first object in the "iguide" array. Failures before the transaction starts,
     * such as malformed JSON, a missing "iguide" array or an empty one, throw out to updateTable;
     * failures after it begins are caught here and roll the payload back.
     */
    public void initTable(InputStream is, String enc) throws JSONException, IOException {

        System.out.print("InitTable Fired with IS: " + is + ")");

        // Lines are rejoined with "\n" whatever their original line ending; JSON allows line
        // breaks only as whitespace between tokens, so the parsed result is the same.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
        StringBuilder sb = new StringBuilder();
        String line = null;

        while ((line = reader.readLine()) != null) {
            sb.append(line + "\n");
        }

        String json = sb.toString();

        // Drops anything before the first '{'. With no '{' at all the body is kept whole, so the
        // parse below fails with a JSONException, which updateTable catches.
        json = json.substring(Math.max(json.indexOf('{'), 0));

        JSONObject jObj = new JSONObject(json);

        // Expects the shape {"iguide":[{"<table>":[items...]}]}; a missing or non-array "iguide"
        // value throws JSONException here, before any transaction starts, as does an empty array
        // at the getJSONObject(0) call below.
        JSONArray jArray = jObj.getJSONArray("iguide");

        // The first key of the first object names the table this payload belongs to
        String test = jArray.getJSONObject(0).toString();


        db.setLockingEnabled(false);
        try {
            // One transaction per payload, so the upserts, sequence updates and cleanTable purge
            // of a table commit together or not at all.
            db.beginTransaction();


            // Offset 2 skips the leading {" of the serialised object, and the closing quote in
            // each prefix makes the test match the whole key. Example: for
            // {"eventscategories":[...]} the "events\"" test fails at the quote after "events",
            // and the later "eventscategories\"" test succeeds. With no prefix matching, nothing
            // is written and an empty transaction commits.
            if (test.startsWith("application\"", 2)) {


                jArray = jArray.getJSONObject(0).getJSONArray("application");

                // A JSONException from an add* method is caught inside its branch, so items
                // written before the failing one stay in the transaction and are committed; only
                // the remaining items of that payload are skipped. The getJSONArray call above
                // sits outside this try, so a failure there goes to the outer catch and rolls
                // back.
                try {
                    addSetting(jArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (test.startsWith("categories\"", 2)) {


                jArray = jArray.getJSONObject(0).getJSONArray("categories");
                try {
                    addCat(jArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Runs after the upserts so rows this payload has just set to active=0 are
                    // deleted in the same transaction. It deletes every row with active=0 in the
                    // table, including rows left from earlier payloads.
                    cleanTable("category");
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else if (test.startsWith("deals\"", 2)) {


                jArray = jArray.getJSONObject(0).getJSONArray("deals");
                try {
                    addDeal(jArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Deals are purged on status rather than active; each branch names the column
                    // its table uses as the live flag.
                    cleanTable("deal", "status");
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else if (test.startsWith("destinations\"", 2)) {


                jArray = jArray.getJSONObject(0).getJSONArray("destinations");
                try {
                    addDestination(jArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    cleanTable("destination");
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else if (test.startsWith("events\"", 2)) {


                jArray = jArray.getJSONObject(0).getJSONArray("events");
                try {
                    addEvent(jArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    cleanTable("event", "status");
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else if (test.startsWith("eventscategories\"", 2)) {


                // Event categories, features and subpages get no cleanTable call, so in the shown
                // code rows in those tables are only added or overwritten, never deleted.
                jArray = jArray.getJSONObject(0).getJSONArray("eventscategories");
                try {
                    addEventCat(jArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (test.startsWith("featuresenabled\"", 2)) {


                jArray = jArray.getJSONObject(0).getJSONArray("featuresenabled");
                try {
                    addFeature(jArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (test.startsWith("location\"", 2)) {


                // The "location" payload fills the product table, keyed by each item's id field.
                jArray = jArray.getJSONObject(0).getJSONArray("location");
                try {
                    addProduct(jArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    cleanTable("product");
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else if (test.startsWith("mainappgalleryimages\"", 2)) {


                jArray = jArray.getJSONObject(0).getJSONArray("mainappgalleryimages");
                try {
                    addMainAppGallery(jArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    cleanTable("mainappgalleryimage", "status");
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else if (test.startsWith("news\"", 2)) {


                jArray = jArray.getJSONObject(0).getJSONArray("news");
                try {
                    addNews(jArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    cleanTable("news", "status");
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else if (test.startsWith("reviews\"", 2)) {


                jArray = jArray.getJSONObject(0).getJSONArray("reviews");
                try {
                    addReview(jArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Reviews are purged on reviewstatus=0 and showcase files, two branches below,
                    // on file_live=0.
                    cleanTable("review", "reviewstatus");
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else if (test.startsWith("showcasefiles\"", 2)) {


                jArray = jArray.getJSONObject(0).getJSONArray("showcasefiles");
                try {
                    addFile(jArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    cleanTable("showcasefile", "file_live");
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else if (test.startsWith("subpages\"", 2)) {


                jArray = jArray.getJSONObject(0).getJSONArray("subpages");
                try {
                    addSubPage(jArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (test.startsWith("loccategories\"", 2)) {


                jArray = jArray.getJSONObject(0).getJSONArray("loccategories");
                try {
                    addLoccat(jArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    cleanTable("loccat");
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else if (test.startsWith("catlocalisations\"", 2)) {

                jArray = jArray.getJSONObject(0).getJSONArray("catlocalisations");

            } else if (test.startsWith("appsectors\"", 2)) {


                jArray = jArray.getJSONObject(0).getJSONArray("appsectors");
                try {
                    addAppSectors(jArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    cleanTable("tbl_AppSectors");
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else if (test.startsWith("heroimages\"", 2)) {


                jArray = jArray.getJSONObject(0).getJSONArray("heroimages");
                try {
                    addHeroImages(jArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    cleanTable("tbl_HeroImages");
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else if (test.startsWith("languages\"", 2)) {


                jArray = jArray.getJSONObject(0).getJSONArray("languages");
                try {
                    addLanguages(jArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    cleanTable("tbl_Languages");
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else if (test.startsWith("languagestrings\"", 2)) {


                jArray = jArray.getJSONObject(0).getJSONArray("languagestrings");
                try {
                    addLanguageStrings(jArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    cleanTable("tbl_LanguageStrings");
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else if (test.startsWith("footerpanels\"", 2)) {


                jArray = jArray.getJSONObject(0).getJSONArray("footerpanels");
                try {
                    addFooterPanels(jArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    cleanTable("tbl_FooterPanels");
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else if (test.startsWith("api_eventloc\"", 2)) {


                jArray = jArray.getJSONObject(0).getJSONArray("api_eventloc");
                try {
                    addAPIEventLocs(jArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    cleanTable("tbl_APIEventLoc");
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
            // Also reached when an add* method threw JSONException, because that is caught inside
            // the branch; only an exception escaping to the catch below skips this call.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Any other exception lands here, for example an SQLiteException when a payload key
            // has no matching column and db.update cannot compile its statement, so
            // setTransactionSuccessful is skipped and the whole payload rolls back.
            e.printStackTrace();
        } finally {
            // Ends the transaction also after a failure, which rolls back this payload's rows.
            db.endTransaction();
        }
        db.setLockingEnabled(false);


        Log.d("iguideJSON.import", "finished");


    }

    /**
     * Deletes every row whose active column is 0; the count is only printed, never returned.
     * Callers run it inside initTable's transaction, so a later rollback restores the deleted
     * rows.
     */
    private void cleanTable(String table) {
        int deletions = db.delete(table, "active=0", null);
        System.out.println("Items removed from DB: " + deletions);

    }

    /**
     * Same purge for tables whose live flag has another name. colName is put straight into the
     * where clause, so it must be a plain column name, as every caller passes a constant.
     */
    private void cleanTable(String table, String colName) {
        int deletions = db.delete(table, colName + "=0", null);
        System.out.println("Items removed from DB: " + deletions);

    }

    /**
     * Streams the tabs payload with Gson's JsonReader instead of building a tree, upserting each
     * item into the tab table as it is read. It expects {"<name>":[{"<name>":[item, ...]}]}; both
     * names are skipped unread. Each item's first field is taken as its action id and its second
     * as the tab id. Reading stops at the end of the inner array; anything after it in the
     * document is never consumed.
     */
    public void initLargeTable(InputStream is, String enc) throws JSONException, IOException {


        String currentKey;
        String currentVal;
        String actionID;

        // Streamed parsing, since the tabs payload can be large
        JsonReader jr = new JsonReader(new InputStreamReader(is, "UTF-8"));


        // These calls run outside the try below, so a document whose opening shape does not match
        // throws here and leaves the database untouched.
        jr.beginObject();
        jr.nextName();
        jr.beginArray();

        jr.beginObject();
        jr.nextName();

        jr.beginArray();


        db.setLockingEnabled(false);
        try {
            db.beginTransaction();
            // Loops until the end of the inner array; every pass reads one item object fully, from
            // beginObject to endObject.
            while (jr.hasNext()) {
                ContentValues cv = new ContentValues();
                jr.beginObject();
                // The first field's name is discarded and its value becomes the action id written
                // to the sequence row after the item.
                jr.nextName();
                actionID = jr.nextString();
                currentKey = jr.nextName();
                // The second field is stored under its own name, and its value is the tab id
                // matched in the update below. A null here makes nextString throw, which reaches
                // the outer catch and rolls back.
                String firstVal = jr.nextString();
                currentVal = firstVal;
                cv.put(currentKey, currentVal);
                // peek is checked at a name position, where it reports NAME while fields remain,
                // so in practice the loop runs until hasNext turns false at the item's closing
                // brace.
                while (jr.hasNext() && jr.peek() != JsonToken.NULL) {
                    currentKey = jr.nextName();
                    // nextString also returns numbers as text. A JSON null makes it throw; the
                    // catch stores "" and nextNull consumes the null so the reader stays aligned.
                    // A boolean or nested value also throws, and nextNull then throws again, out
                    // to the outer catch and a rollback.
                    try {
                        currentVal = jr.nextString();
                    } catch (Exception e) {
                        currentVal = "";
                        jr.nextNull();
                    }
                    // An actionid field after the first one is not copied into the tab row.
                    if (!currentKey.equalsIgnoreCase("actionid")) {

                        cv.put(currentKey, currentVal);
                    }
                }
                jr.endObject();
                // Example: item {"actionid":"57","tab_id":"12","title":"Home"} gives actionID 57
                // and cv {tab_id=12, title=Home}; the update matches tab_id=12 and a new row is
                // inserted only if none matched. The where clause always uses the column tab_id,
                // whatever the second field was called.
                int cnt = db.update("tab", cv, "tab_id=?", new String[]{firstVal});
                if (cnt == 0) {
                    db.insert("tab", null, cv);
                }
                ContentValues seqCV = new ContentValues();
                seqCV.put("actionid", actionID);
                // Written after every item, so the tabs sequence advances with each tab inside the
                // transaction and returns to its old value with them on rollback. This only
                // changes an existing tabs row; with none, getSequence keeps returning 0.
                db.update("sequence", seqCV, "category=?", new String[]{"tabs"});
            }

            db.setTransactionSuccessful();

        } catch (Exception e) {
            // Any failure mid-stream discards every tab and sequence change written in this call,
            // not just the current item.
            e.printStackTrace();
        } finally {

            db.endTransaction();

        }
        db.setLockingEnabled(false);
        Log.d("iguideJSON.import", "finished");
        // Closing the reader also closes the stream that was passed in.
        jr.close();
    }

    /**
     * Reads the stored action id for a category from column 0 of its sequence row, so the result
     * depends on which column comes first in that table. With no matching row the result is 0; if
     * several rows share the category, only the first returned is used.
     */
    public int getSequence(String cat) {
        int data = 0;
        // category is bound as a query argument, so the table name is matched literally as a
        // value.
        Cursor cur = db.rawQuery("SELECT * FROM sequence WHERE category = ?", new String[]{cat});
        if (cur.moveToFirst()) {
            data = cur.getInt(0);
        }
        cur.close();
        Log.d("iguide.getSeq", "Category:" + cat + ", actionID: " + data);

        return data;
    }


    /**
     * Upserts application settings keyed by setting_id, copying only id, variable and value; any
     * other fields of the item are ignored. A missing field makes getString throw, which ends the
     * loop at that item.
     */
    private void addSetting(JSONArray a) throws JSONException {

        ContentValues cv;
        for (int i = 0; i < a.length(); i++) {
            JSONObject jObj = a.getJSONObject(i);

            String str_ID = jObj.getString("id");

            cv = new ContentValues();
            cv.put("setting_id", str_ID);
            cv.put("variable", jObj.getString("variable"));
            cv.put("value", jObj.getString("value"));
            int cnt = db.update("application", cv, "setting_id=?", new String[]{str_ID});
            if (cnt == 0) {
                db.insert("application", null, cv);
            }

            cv = new ContentValues();
            cv.put("actionid", jObj.getString("actionid"));
            // The sequence row is overwritten once per item, so after the loop it holds the last
            // item's actionid, which is the largest only if the items arrive in ascending order.
            db.update("sequence", cv, "category=?", new String[]{"application"});
        }
    }

    /**
     * Copies every field of each feature object into a row, using key names as column names, so
     * every payload key must exist as a column of feature. The actionid field goes to the
     * featuresenabled sequence row instead of the feature row. The other add* methods below follow
     * this same pattern with their own table, key and sequence category.
     */
    private void addFeature(JSONArray a) throws JSONException {

        ContentValues cv;
        for (int i = 0; i < a.length(); i++) {
            JSONObject jObj = a.getJSONObject(i);

            Iterator<String> iterator = jObj.keys();

            cv = new ContentValues();
            while (iterator.hasNext()) {
                String currentKey = iterator.next();
                String currentVal = "";
                try {
                    // A field that getString cannot read is stored as an empty string rather than
                    // failing the whole item.
                    currentVal = jObj.getString(currentKey);
                } catch (JSONException e) {
                    currentVal = "";
                }
                if (currentKey.equalsIgnoreCase("actionid")) {
                    ContentValues seqCV = new ContentValues();
                    seqCV.put("actionid", currentVal);
                    db.update("sequence", seqCV, "category=?", new String[]{"featuresenabled"});
                } else {
                    cv.put(currentKey, currentVal);
                }

            }
            // jObj.keys() starts a fresh iteration, so this reads the value of the object's first
            // field, in the order the fields appeared in the text, and matches it against
            // featureid. Example: {"featureid":"4","name":"map","actionid":"9"} updates
            // featureid=4 with name=map, or inserts if no row matched, and stores 9 as the
            // featuresenabled sequence.
            int cnt = db.update("feature", cv, "featureid=?", new String[]{jObj.getString(jObj.keys().next())});
            if (cnt == 0) {
                db.insert("feature", null, cv);
            }
        }
    }

    /**
     * Same field-to-column copy for "location" items, upserted into product by their id field read
     * by name, with the action id stored under the location sequence category.
     */
    private void addProduct(JSONArray a) throws JSONException {

        ContentValues cv;
        for (int i = 0; i < a.length(); i++) {
            JSONObject jObj = a.getJSONObject(i);

            Iterator<String> iterator = jObj.keys();

            cv = new ContentValues();
            while (iterator.hasNext()) {
                String currentKey = iterator.next();
                String currentVal = "";
                try {
                    currentVal = jObj.getString(currentKey);
                } catch (JSONException e) {
                    currentVal = "";
                }
                if (currentKey.equalsIgnoreCase("actionid")) {
                    ContentValues seqCV = new ContentValues();
                    seqCV.put("actionid", currentVal);
                    db.update("sequence", seqCV, "category=?", new String[]{"location"});
                } else {
                    cv.put(currentKey, currentVal);
                }

            }
            int cnt = db.update("product", cv, "id=?", new String[]{jObj.getString("id")});
            if (cnt == 0) {
                db.insert("product", null, cv);
            }
        }
    }

    /**
     * Event items are matched on id using the value of each object's first field, as in
     * addFeature, so the id must be the first field sent.
     */
    private void addEvent(JSONArray a) throws JSONException {

        ContentValues cv;
        for (int i = 0; i < a.length(); i++) {
            JSONObject jObj = a.getJSONObject(i);

            Iterator<String> iterator = jObj.keys();

            cv = new ContentValues();
            while (iterator.hasNext()) {
                String currentKey = iterator.next();
                String currentVal = "";
                try {
                    currentVal = jObj.getString(currentKey);
                } catch (JSONException e) {
                    currentVal = "";
                }
                if (currentKey.equalsIgnoreCase("actionid")) {
                    ContentValues seqCV = new ContentValues();
                    seqCV.put("actionid", currentVal);
                    db.update("sequence", seqCV, "category=?", new String[]{"events"});
                } else {
                    cv.put(currentKey, currentVal);
                }

            }
            int cnt = db.update("event", cv, "id=?", new String[]{jObj.getString(jObj.keys().next())});
            if (cnt == 0) {
                db.insert("event", null, cv);
            }
        }
    }

    /**
     * Subpage items, matched on id by the value of their first field.
     */
    private void addSubPage(JSONArray a) throws JSONException {
        ContentValues cv;
        for (int i = 0; i < a.length(); i++) {
            JSONObject jObj = a.getJSONObject(i);

            Iterator<String> iterator = jObj.keys();

            cv = new ContentValues();
            while (iterator.hasNext()) {
                String currentKey = iterator.next();
                String currentVal = "";
                try {
                    currentVal = jObj.getString(currentKey);
                } catch (JSONException e) {
                    currentVal = "";
                }
                if (currentKey.equalsIgnoreCase("actionid")) {
                    ContentValues seqCV = new ContentValues();
                    seqCV.put("actionid", currentVal);
                    db.update("sequence", seqCV, "category=?", new String[]{"subpages"});
                } else {
                    cv.put(currentKey, currentVal);
                }

            }
            int cnt = db.update("subpage", cv, "id=?", new String[]{jObj.getString(jObj.keys().next())});
            if (cnt == 0) {
                db.insert("subpage", null, cv);
            }
        }
    }

    /**
     * Event category items, matched on id by the value of their first field; their action ids go
     * to the eventscategories sequence row.
     */
    private void addEventCat(JSONArray a) throws JSONException {

        ContentValues cv;
        for (int i = 0; i < a.length(); i++) {
            JSONObject jObj = a.getJSONObject(i);

            Iterator<String> iterator = jObj.keys();

            cv = new ContentValues();

            while (iterator.hasNext()) {
                String currentKey = iterator.next();
                String currentVal = "";
                try {
                    currentVal = jObj.getString(currentKey);
                } catch (JSONException e) {
                    currentVal = "";
                }
                if (currentKey.equalsIgnoreCase("actionid")) {
                    ContentValues seqCV = new ContentValues();
                    seqCV.put("actionid", currentVal);
                    db.update("sequence", seqCV, "category=?", new String[]{"eventscategories"});
                } else {
                    cv.put(currentKey, currentVal);
                }

            }
            int cnt = db.update("eventcategory", cv, "id=?", new String[]{jObj.getString(jObj.keys().next())});
            if (cnt == 0) {
                db.insert("eventcategory", null, cv);
            }


        }
    }

    /**
     * News items, matched on id by the value of their first field.
     */
    private void addNews(JSONArray a) throws JSONException {

        ContentValues cv;

        for (int i = 0; i < a.length(); i++) {
            JSONObject jObj = a.getJSONObject(i);

            Iterator<String> iterator = jObj.keys();

            cv = new ContentValues();
            while (iterator.hasNext()) {
                String currentKey = iterator.next();
                String currentVal = "";
                try {
                    currentVal = jObj.getString(currentKey);
                } catch (JSONException e) {
                    currentVal = "";
                }
                if (currentKey.equalsIgnoreCase("actionid")) {
                    ContentValues seqCV = new ContentValues();
                    seqCV.put("actionid", currentVal);
                    db.update("sequence", seqCV, "category=?", new String[]{"news"});
                } else {
                    cv.put(currentKey, currentVal);
                }

            }
            int cnt = db.update("news", cv, "id=?", new String[]{jObj.getString(jObj.keys().next())});
            if (cnt == 0) {
                db.insert("news", null, cv);
            }
        }
    }

    /**
     * Showcase file items, matched on file_id read by name, so field order does not matter here.
     */
    private void addFile(JSONArray a) throws JSONException {

        ContentValues cv;

        for (int i = 0; i < a.length(); i++) {
            JSONObject jObj = a.getJSONObject(i);

            Iterator<String> iterator = jObj.keys();

            cv = new ContentValues();
            while (iterator.hasNext()) {
                String currentKey = iterator.next();
                String currentVal = "";
                try {
                    currentVal = jObj.getString(currentKey);
                } catch (JSONException e) {
                    currentVal = "";
                }
                if (currentKey.equalsIgnoreCase("actionid")) {
                    ContentValues seqCV = new ContentValues();
                    seqCV.put("actionid", currentVal);
                    db.update("sequence", seqCV, "category=?", new String[]{"showcasefiles"});
                } else {
                    cv.put(currentKey, currentVal);
                }

            }
            int cnt = db.update("showcasefile", cv, "file_id=?", new String[]{jObj.getString("file_id")});
            if (cnt == 0) {
                db.insert("showcasefile", null, cv);
            }

        }
    }

    /**
     * Review items, matched on id by the value of their first field.
     */
    private void addReview(JSONArray a) throws JSONException {
        ContentValues cv;
        for (int i = 0; i < a.length(); i++) {
            JSONObject jObj = a.getJSONObject(i);

            Iterator<String> iterator = jObj.keys();

            cv = new ContentValues();
            while (iterator.hasNext()) {
                String currentKey = iterator.next();
                String currentVal = "";
                try {
                    currentVal = jObj.getString(currentKey);
                } catch (JSONException e) {
                    currentVal = "";
                }
                if (currentKey.equalsIgnoreCase("actionid")) {
                    ContentValues seqCV = new ContentValues();
                    seqCV.put("actionid", currentVal);
                    db.update("sequence", seqCV, "category=?", new String[]{"reviews"});
                } else {
                    cv.put(currentKey, currentVal);
                }

            }
            int cnt = db.update("review", cv, "id=?", new String[]{jObj.getString(jObj.keys().next())});
            if (cnt == 0) {
                db.insert("review", null, cv);
            }
        }
    }

    /**
     * Package items, matched on packageid read by name, with the same copy of fields to columns.
     */
    private void addPack(JSONArray a) throws JSONException {
        ContentValues cv;

        for (int i = 0; i < a.length(); i++) {
            JSONObject jObj = a.getJSONObject(i);

            Iterator<String> iterator = jObj.keys();

            cv = new ContentValues();
            while (iterator.hasNext()) {
                String currentKey = iterator.next();
                String currentVal = "";
                try {
                    currentVal = jObj.getString(currentKey);
                } catch (JSONException e) {
                    currentVal = "";
                }
                if (currentKey.equalsIgnoreCase("actionid")) {
                    ContentValues seqCV = new ContentValues();
                    seqCV.put("actionid", currentVal);
                    db.update("sequence", seqCV, "category=?", new String[]{"eventscategories"});
                } else {
                    cv.put(currentKey, currentVal);
                }

            }
            int cnt = db.update("package", cv, "packageid=?", new String[]{jObj.getString("packageid")});
            if (cnt == 0) {
                db.insert("package", null, cv);
            }

        }
    }

    /**
     * Destination items, matched on id read by name.
     */
    private void addDestination(JSONArray a) throws JSONException {

        ContentValues cv;

        for (int i = 0; i < a.length(); i++) {
            JSONObject jObj = a.getJSONObject(i);

            Iterator<String> iterator = jObj.keys();

            cv = new ContentValues();

            while (iterator.hasNext()) {
                String currentKey = iterator.next();
                String currentVal = "";
                try {
                    currentVal = jObj.getString(currentKey);
                } catch (JSONException e) {
                    currentVal = "";
                }
                if (currentKey.equalsIgnoreCase("actionid")) {
                    ContentValues seqCV = new ContentValues();
                    seqCV.put("actionid", currentVal);
                    db.update("sequence", seqCV, "category=?", new String[]{"destinations"});
                } else {
                    cv.put(currentKey, currentVal);
                }

            }

            int cnt = db.update("destination", cv, "id=?", new String[]{jObj.getString("id")});
            if (cnt == 0) {
                db.insert("destination", null, cv);
            }

        }
    }

    /**
     * Main gallery image items, matched on id read by name.
     */
    private void addMainAppGallery(JSONArray a) throws JSONException {


        ContentValues cv;

        for (int i = 0; i < a.length(); i++) {
            JSONObject jObj = a.getJSONObject(i);

            Iterator<String> iterator = jObj.keys();

            cv = new ContentValues();

            while (iterator.hasNext()) {
                String currentKey = iterator.next();
                String currentVal = "";
                try {
                    currentVal = jObj.getString(currentKey);
                } catch (JSONException e) {
                    currentVal = "";
                }
                if (currentKey.equalsIgnoreCase("actionid")) {
                    ContentValues seqCV = new ContentValues();
                    seqCV.put("actionid", currentVal);
                    db.update("sequence", seqCV, "category=?", new String[]{"mainappgalleryimages"});
                } else {
                    cv.put(currentKey, currentVal);
                }

            }

            int cnt = db.update("mainappgalleryimage", cv, "id=?", new String[]{jObj.getString("id")});
            if (cnt == 0) {
                db.insert("mainappgalleryimage", null, cv);
            }

        }

    }

    /**
     * Push notification items, matched on id read by name, with action ids stored under the
     * notifications sequence category.
     */
    private void addNotification(JSONArray a) throws JSONException {
        ContentValues cv;

        for (int i = 0; i < a.length(); i++) {
            JSONObject jObj = a.getJSONObject(i);

            Iterator<String> iterator = jObj.keys();

            cv = new ContentValues();
            while (iterator.hasNext()) {
                String currentKey = iterator.next();
                String currentVal = "";
                try {
                    currentVal = jObj.getString(currentKey);
                } catch (JSONException e) {
                    currentVal = "";
                }
                if (currentKey.equalsIgnoreCase("actionid")) {
                    ContentValues seqCV = new ContentValues();
                    seqCV.put("actionid", currentVal);
                    db.update("sequence", seqCV, "category=?", new String[]{"notifications"});
                } else {
                    cv.put(currentKey, currentVal);
                }

            }
            int cnt = db.update("pushnotification", cv, "id=?", new String[]{jObj.getString("id")});
            if (cnt == 0) {
                db.insert("pushnotification", null, cv);
            }
        }
    }

    /**
     * Link rows between a category and a location, which have no single id of their own.
     */
    private void addLoccat(JSONArray a) throws JSONException {

        ContentValues cv;

        for (int i = 0; i < a.length(); i++) {
            JSONObject jObj = a.getJSONObject(i);

            Iterator<String> iterator = jObj.keys();

            cv = new ContentValues();

            while (iterator.hasNext()) {
                String currentKey = iterator.next();
                String currentVal = "";
                try {
                    currentVal = jObj.getString(currentKey);
                } catch (JSONException e) {
                    currentVal = "";
                }
                if (currentKey.equalsIgnoreCase("actionid")) {
                    ContentValues seqCV = new ContentValues();
                    seqCV.put("actionid", currentVal);
                    db.update("sequence", seqCV, "category=?", new String[]{"loccategories"});
                } else {
                    cv.put(currentKey, currentVal);
                }

            }
            jObj.keys();

            // Matches on both catid and locid. The sequence row is updated in the loop above
            // before these fields are read, so an item missing either one has already advanced the
            // sequence when getString throws.
            int cnt = db.update("loccat", cv, "catid=? and locid=?", new String[]{jObj.getString("catid"), jObj.getString("locid")});
            if (cnt == 0) {
                db.insert("loccat", null, cv);
            }

        }

    }

    /**
     * Category items, matched on cat_id read by name.
     */
    private void addCat(JSONArray a) throws JSONException {
        ContentValues cv;

        for (int i = 0; i < a.length(); i++) {
            JSONObject jObj = a.getJSONObject(i);

            Iterator<String> iterator = jObj.keys();

            cv = new ContentValues();

            while (iterator.hasNext()) {
                String currentKey = iterator.next();
                String currentVal = "";
                try {
                    currentVal = jObj.getString(currentKey);
                } catch (JSONException e) {
                    currentVal = "";
                }
                if (currentKey.equalsIgnoreCase("actionid")) {
                    ContentValues seqCV = new ContentValues();
                    seqCV.put("actionid", currentVal);
                    db.update("sequence", seqCV, "category=?", new String[]{"categories"});
                } else {
                    cv.put(currentKey, currentVal);
                }

            }

            int cnt = db.update("category", cv, "cat_id=?", new String[]{jObj.getString("cat_id")});
            if (cnt == 0) {
                db.insert("category", null, cv);
            }

        }
    }

    /**
     * Upserts a sequence row keyed by the actionid value itself; the rows it inserts carry only
     * actionid, with no category set.
     */
    private void addSequence(String val) {
        ContentValues cv = new ContentValues();
        cv.put("actionid", val);
        int cnt = db.update("sequence", cv, "actionid=?", new String[]{val});
        if (cnt == 0) {
            db.insert("sequence", null, cv);
        }

    }

    /**
     * Deal items, matched on id read by name.
     */
    private void addDeal(JSONArray a) throws JSONException {

        ContentValues cv;

        for (int i = 0; i < a.length(); i++) {
            JSONObject jObj = a.getJSONObject(i);

            Iterator<String> iterator = jObj.keys();

            cv = new ContentValues();
            while (iterator.hasNext()) {
                String currentKey = iterator.next();
                String currentVal = "";
                try {
                    currentVal = jObj.getString(currentKey);
                } catch (JSONException e) {
                    currentVal = "";
                }
                if (currentKey.equalsIgnoreCase("actionid")) {
                    ContentValues seqCV = new ContentValues();
                    seqCV.put("actionid", currentVal);
                    db.update("sequence", seqCV, "category=?", new String[]{"deals"});
                } else {
                    cv.put(currentKey, currentVal);
                }

            }
            int cnt = db.update("deal", cv, "id=?", new String[]{jObj.getString("id")});
            if (cnt == 0) {
                db.insert("deal", null, cv);
            }
        }
    }

    /**
     * App sector items, matched on sectorID read by name.
     */
    private void addAppSectors(JSONArray a) throws JSONException {

        ContentValues cv;

        for (int i = 0; i < a.length(); i++) {
            JSONObject jObj = a.getJSONObject(i);

            Iterator<String> iterator = jObj.keys();

            cv = new ContentValues();
            while (iterator.hasNext()) {
                String currentKey = iterator.next();
                String currentVal = "";
                try {
                    currentVal = jObj.getString(currentKey);
                } catch (JSONException e) {
                    currentVal = "";
                }
                if (currentKey.equalsIgnoreCase("actionid")) {
                    ContentValues seqCV = new ContentValues();
                    seqCV.put("actionid", currentVal);
                    db.update("sequence", seqCV, "category=?", new String[]{"appsectors"});
                } else {
                    cv.put(currentKey, currentVal);
                }

            }
            int cnt = db.update("tbl_AppSectors", cv, "sectorID=?", new String[]{jObj.getString("sectorID")});
            if (cnt == 0) {
                db.insert("tbl_AppSectors", null, cv);
            }
        }

    }

    /**
     * Hero image items, matched on h_id read by name.
     */
    private void addHeroImages(JSONArray a) throws JSONException {

        ContentValues cv;

        for (int i = 0; i < a.length(); i++) {
            JSONObject jObj = a.getJSONObject(i);

            Iterator<String> iterator = jObj.keys();

            cv = new ContentValues();
            while (iterator.hasNext()) {
                String currentKey = iterator.next();
                String currentVal = "";
                try {
                    currentVal = jObj.getString(currentKey);
                } catch (JSONException e) {
                    currentVal = "";
                }
                if (currentKey.equalsIgnoreCase("actionid")) {
                    ContentValues seqCV = new ContentValues();
                    seqCV.put("actionid", currentVal);
                    db.update("sequence", seqCV, "category=?", new String[]{"heroimages"});
                } else {
                    cv.put(currentKey, currentVal);
                }

            }
            // The where clause names h_ID while the payload field is h_id; SQLite column names are
            // case-insensitive, so both refer to the same column.
            int cnt = db.update("tbl_HeroImages", cv, "h_ID=?", new String[]{jObj.getString("h_id")});
            if (cnt == 0) {
                db.insert("tbl_HeroImages", null, cv);
            }
        }

    }

    /**
     * Language items, matched on id read by name; ID in the where clause is the same column under
     * SQLite's case-insensitive names.
     */
    private void addLanguages(JSONArray a) throws JSONException {


        ContentValues cv;
        for (int i = 0; i < a.length(); i++) {
            JSONObject jObj = a.getJSONObject(i);

            Iterator<String> iterator = jObj.keys();

            cv = new ContentValues();
            while (iterator.hasNext()) {
                String currentKey = iterator.next();
                String currentVal = "";
                try {
                    currentVal = jObj.getString(currentKey);
                } catch (JSONException e) {
                    currentVal = "";
                }
                if (currentKey.equalsIgnoreCase("actionid")) {
                    ContentValues seqCV = new ContentValues();
                    seqCV.put("actionid", currentVal);
                    db.update("sequence", seqCV, "category=?", new String[]{"languages"});
                } else {
                    cv.put(currentKey, currentVal);
                }

            }
            int cnt = db.update("tbl_Languages", cv, "ID=?", new String[]{jObj.getString("id")});
            if (cnt == 0) {
                db.insert("tbl_Languages", null, cv);
            }
        }

    }

    /**
     * Language string items, matched on string_id read by name.
     */
    private void addLanguageStrings(JSONArray a) throws JSONException {

        ContentValues cv;

        for (int i = 0; i < a.length(); i++) {
            JSONObject jObj = a.getJSONObject(i);

            Iterator<String> iterator = jObj.keys();

            cv = new ContentValues();
            while (iterator.hasNext()) {
                String currentKey = iterator.next();
                String currentVal = "";
                try {
                    currentVal = jObj.getString(currentKey);
                } catch (JSONException e) {
                    currentVal = "";
                }
                if (currentKey.equalsIgnoreCase("actionid")) {
                    ContentValues seqCV = new ContentValues();
                    seqCV.put("actionid", currentVal);
                    db.update("sequence", seqCV, "category=?", new String[]{"languagestrings"});
                } else {
                    cv.put(currentKey, currentVal);
                }

            }
            int cnt = db.update("tbl_LanguageStrings", cv, "string_id=?", new String[]{jObj.getString("string_id")});
            if (cnt == 0) {
                db.insert("tbl_LanguageStrings", null, cv);
            }
        }


    }

    /**
     * Footer panel items, matched on f_id read by name; f_ID in the where clause is the same
     * column.
     */
    private void addFooterPanels(JSONArray a) throws JSONException {

        ContentValues cv;

        for (int i = 0; i < a.length(); i++) {
            JSONObject jObj = a.getJSONObject(i);

            Iterator<String> iterator = jObj.keys();

            cv = new ContentValues();
            while (iterator.hasNext()) {
                String currentKey = iterator.next();
                String currentVal = "";
                try {
                    currentVal = jObj.getString(currentKey);
                } catch (JSONException e) {
                    currentVal = "";
                }
                if (currentKey.equalsIgnoreCase("actionid")) {
                    ContentValues seqCV = new ContentValues();
                    seqCV.put("actionid", currentVal);
                    db.update("sequence", seqCV, "category=?", new String[]{"footerpanels"});
                } else {
                    cv.put(currentKey, currentVal);
                }

            }
            int cnt = db.update("tbl_FooterPanels", cv, "f_ID=?", new String[]{jObj.getString("f_id")});
            if (cnt == 0) {
                db.insert("tbl_FooterPanels", null, cv);
            }
        }
    }

    /**
     * Event location items, matched on id read by name.
     */
    private void addAPIEventLocs(JSONArray a) throws JSONException {
        ContentValues cv;

        for (int i = 0; i < a.length(); i++) {
            JSONObject jObj = a.getJSONObject(i);

            Iterator<String> iterator = jObj.keys();

            cv = new ContentValues();
            while (iterator.hasNext()) {
                String currentKey = iterator.next();
                String currentVal = "";
                try {
                    currentVal = jObj.getString(currentKey);
                } catch (JSONException e) {
                    currentVal = "";
                }
                if (currentKey.equalsIgnoreCase("actionid")) {
                    ContentValues seqCV = new ContentValues();
                    seqCV.put("actionid", currentVal);
                    db.update("sequence", seqCV, "category=?", new String[]{"api_eventloc"});
                } else {
                    cv.put(currentKey, currentVal);
                }

            }
            int cnt = db.update("tbl_APIEventLoc", cv, "ID=?", new String[]{jObj.getString("id")});
            if (cnt == 0) {
                db.insert("tbl_APIEventLoc", null, cv);
            }
        }
    }

    /**
     * Receivers must register with LocalBroadcastManager for the action "Got Events" to get this.
     * The "message" extra is fixed text and carries no result of the update.
     */
    private void sendMessage() {
        Log.d("sender", "Broadcasting message");
        Intent intent = new Intent("Got Events");
        // You can also include some extra data.
        intent.putExtra("message", "This is my message!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


}
