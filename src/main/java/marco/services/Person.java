/*
 * Reads a picked contact from the contacts provider into a Person holding its name, its mobile
 * numbers and its photo. getPerson runs up to three queries in turn. The first reads the picked
 * contact URI for the contact id and photo id. The second reads the data table for that contact's
 * name and phone rows, and the third reads the photo's data row when a photo id exists. The result
 * is null only when the first query gives no cursor or no row; a Person with an empty number list
 * tells the caller the contact has no mobile number.
 */
package marco.services;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;

import java.util.Vector;

public class Person {

    /**
     * Column holding the kind of each data row, compared against NAME_TYPE and PHONE_TYPE.
     */
    private static final String MIME_TYPE = ContactsContract.Data.MIMETYPE;
    private static final String NAME_TYPE = ContactsContract.CommonDataKinds.StructuredName.
            CONTENT_ITEM_TYPE;
    private static final String PHONE_TYPE = ContactsContract.CommonDataKinds.Phone.
            CONTENT_ITEM_TYPE;

    /**
     * Kept in the order the provider returns the rows; the dialog's spinner lists them in this
     * order.
     */
    private Vector<String> mobileNumbers = new Vector<>();
    private String name;
    private Bitmap photo;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addMobileNumber(String mobileNumber) {
        mobileNumbers.add(mobileNumber);
    }

    public Vector<String> getMobileNumbers() {
        return mobileNumbers;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    /**
     * data is the picker's result Intent, whose URI points at one contact row. Each cursor opened
     * here is closed before a normal return.
     */
    public static Person getPerson(Activity activity, Intent data) {

        Person person = null;
        String[] projection = {ContactsContract.Contacts._ID,
                ContactsContract.Contacts.PHOTO_ID};
        Cursor idCursor = activity.getContentResolver().query(data.getData(), projection,
                null, null, null);


        if (idCursor != null && (idCursor.moveToNext())) {

            person = new Person();

            String contactID = idCursor.getString(idCursor.getColumnIndex(ContactsContract.Contacts._ID));
            String photoID = idCursor.getString(idCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
            // Selects this contact's rows of either kind; e.g. contact id 42 gives the arguments
            // {"42", NAME_TYPE, PHONE_TYPE} for the three "?" placeholders in order.
            String where = ContactsContract.Data.CONTACT_ID + " = ? AND (";

            where += ContactsContract.Data.MIMETYPE + " = ? OR " +
                    ContactsContract.Data.MIMETYPE + " = ?)";

            String[] whereParameters = {contactID, NAME_TYPE, PHONE_TYPE};

            projection = new String[]{ContactsContract.Data.MIMETYPE,
                    ContactsContract.Data.DATA1,
                    ContactsContract.CommonDataKinds.Phone.TYPE};

            Cursor contactCursor = activity.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    projection,
                    where,
                    whereParameters,
                    null);

            if (contactCursor != null) {
                while (contactCursor.moveToNext()) {

                    String dataType = contactCursor.getString(
                            contactCursor.getColumnIndex(MIME_TYPE));
                    // Phone.NUMBER names the same DATA1 column, which holds the display name in
                    // name rows and the number in phone rows.
                    String data1 = contactCursor.getString(
                            contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    // If a contact has several name rows, the last one read wins.
                    if (dataType.equals(NAME_TYPE)) {

                        person.setName(data1);
                    } else if (dataType.equals(PHONE_TYPE)) {

                        // Phone.TYPE is an integer column read as a string, so it is compared with
                        // the string form of TYPE_MOBILE; home, work and other types are skipped.
                        String data2 = contactCursor
                                .getString(contactCursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

                        // only mobile numbers, without duplicates
                        if (data2.equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE))
                                && !person.getMobileNumbers().contains(data1))
                            person.addMobileNumber(data1);
                    }
                }

                // PHOTO_ID is the _ID of the data row holding the photo, so that row is looked up
                // by this id alone.
                if (photoID != null) {
                    where = ContactsContract.Data._ID + " = ?";

                    String[] photoWhereParameters = {photoID};

                    projection = new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO};

                    Cursor photoCursor = activity.getContentResolver().query(
                            ContactsContract.Data.CONTENT_URI,
                            projection,
                            where,
                            photoWhereParameters,
                            null);

                    if (photoCursor != null && (photoCursor.moveToNext())) {
                        byte[] photo = photoCursor.getBlob(
                                photoCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));

                        // The photo blob is decoded from its whole length into a Bitmap.
                        person.setPhoto(BitmapFactory.decodeByteArray(photo, 0, photo.length));
                    }

                    if (photoCursor != null) {
                        photoCursor.close();
                    }
                }

                contactCursor.close();
            }
        }

        if (idCursor != null) {
            idCursor.close();
        }

        return person;
    }
}
