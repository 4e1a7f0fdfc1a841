package marco.services;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

/**
 * Stand-in for the host's contacts provider (authority com.android.contacts), which Robolectric
 * lacks. It keeps contacts and their data rows (name, phone with its type, photo bytes) in an
 * in-memory SQLite database and answers the queries Person makes on Contacts/# and Data. Storing a
 * photo row sets its contact's photo_id, as the host does.
 */
public class ContactsProvider extends ContentProvider {

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " photo_id INTEGER)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " contact_id INTEGER, mimetype TEXT, data1, data2, data15 BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** contacts/# selects that contact; contacts and data take the selection as given. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 2) {
            selection = ContactsContract.Contacts._ID + " = ?";
            selectionArgs = new String[]{path.get(1)};
        }
        return database.query(path.get(0), projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        long id = database.insert(table, ContactsContract.Contacts._ID, values);
        if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                .equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
            ContentValues photo = new ContentValues();
            photo.put(ContactsContract.Contacts.PHOTO_ID, id);
            database.update("contacts", photo, ContactsContract.Contacts._ID + " = ?",
                    new String[]{values.getAsString(ContactsContract.Data.CONTACT_ID)});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app updates no contact");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app deletes no contact");
    }
}
