/*
 * Checks the services that dial a number taken from a contact, under Robolectric. Each test seeds
 * contacts through the application's ContentResolver, taps a service and answers the picker intent
 * with a contact URI. It then inspects the dialog that follows and the ACTION_CALL intent that OK
 * starts. contact and dataRow build a contact as one contacts row plus name, phone and photo data
 * rows, and pick plays the contacts app's reply. tap, rotate and dialOk come from
 * MainActivityTest, and launch and start come from Launch.
 */
package marco.services;

import static marco.services.MainActivityTest.dialOk;
import static marco.services.Launch.launch;
import static marco.services.Launch.start;
import static marco.services.MainActivityTest.rotate;
import static marco.services.MainActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ContactServicesTest {

    /**
     * Set before each test by registerContacts, so every helper that inserts rows can rely on it.
     */
    private ContentResolver resolver;

    @Before
    public void registerContacts() {
        // Registering ContactsProvider under the contacts authority makes the Contacts and Data
        // URIs used here resolve to it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Inserts an empty contacts row, then one name row, one phone row per pair in phones and, if
     * photo is non-null, one photo row, all tied to the new id. phones alternates number and type,
     * so "0223456789", Phone.TYPE_HOME gives one home row; an odd length throws at phones[i + 1].
     * The returned contact URI is what pick hands back to the activity.
     */
    private Uri contact(String name, byte[] photo, Object... phones) {
        Uri contact = resolver.insert(ContactsContract.Contacts.CONTENT_URI, new ContentValues());
        // The id is the URI's last segment, so .../contacts/3 gives 3.
        long id = Long.parseLong(contact.getLastPathSegment());
        dataRow(id, StructuredName.CONTENT_ITEM_TYPE, name, null, null);
        for (int i = 0; i < phones.length; i += 2) {
            dataRow(id, Phone.CONTENT_ITEM_TYPE, phones[i], phones[i + 1], null);
        }
        if (photo != null) {
            dataRow(id, Photo.CONTENT_ITEM_TYPE, null, null, photo);
        }
        return contact;
    }

    /**
     * Writes one Data row. data1 must be a String or null and data2 an Integer or null, or the
     * casts throw ClassCastException. For a phone row, data1 is the number and data2 its type.
     */
    private void dataRow(long contactId, String mimeType, Object data1, Object data2,
                         byte[] photo) {
        ContentValues values = new ContentValues();
        values.put(Data.CONTACT_ID, contactId);
        values.put(Data.MIMETYPE, mimeType);
        values.put(Data.DATA1, (String) data1);
        values.put(Data.DATA2, (Integer) data2);
        // Non-photo rows store null here.
        values.put(Photo.PHOTO, photo);
        resolver.insert(Data.CONTENT_URI, values);
    }

    /** Answers the contacts picker that was just started, as the host's contacts app does. */
    private static AlertDialog pick(Activity activity, Uri contact) {
        // Fails unless the app started an ACTION_PICK on Contacts.CONTENT_URI for result. A null
        // contact is answered with RESULT_CANCELED, any other with RESULT_OK carrying its URI.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.getData());
        shadowOf(activity).receiveResult(picker, contact == null ? Activity.RESULT_CANCELED
                : Activity.RESULT_OK, new Intent().setData(contact));
        // Idling lets the activity handle the result before the latest dialog is read. The return
        // is null if no dialog has been shown yet.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String name(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.textView_name)).getText().toString();
    }

    /**
     * Ahmed has two identical mobile entries, a formatted one and a home number, yet the spinner
     * lists only two: the exact duplicate and the home number are left out. The formatted entry is
     * shown as typed but dialled as digits, so "010-0123 4567" gives tel:*505*01001234567%23, with
     * %23 being the encoded '#'.
     */
    @Test
    public void callMeShowsThePickedContactsDistinctMobileNumbersAndDialsTheChosenOne() {
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // A 3x3 PNG, so the width check on the dialog's ImageView shows that this contact's photo
        // was decoded and displayed.
        Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, photo);
        Uri ahmed = contact("Ahmed", photo.toByteArray(), "01061234567", Phone.TYPE_MOBILE,
                "010-0123 4567", Phone.TYPE_MOBILE, "01061234567", Phone.TYPE_MOBILE,
                "0223456789", Phone.TYPE_HOME);
        ActivityController<MainActivity> controller = launch("Vodafone", "eg");
        MainActivity activity = controller.get();

        // Call Me opens no dialog on tap; it starts the picker that pick answers.
        assertNull(tap(activity, Service.CALL_ME));
        pick(activity, ahmed);
        // Rotating after the pick checks that the chosen contact, its photo and its numbers are
        // shown again by the recreated activity.
        activity = rotate(controller);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Call Me", shadowOf(dialog).getTitle().toString());
        assertEquals("Ahmed", name(dialog));
        ImageView image = (ImageView) dialog.findViewById(R.id.imageView_contactPhoto);
        assertEquals(3, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        Spinner numbers = (Spinner) dialog.findViewById(R.id.spinner_mobileNumbers);
        assertEquals(2, numbers.getCount());
        assertEquals("01061234567", numbers.getItemAtPosition(0));
        assertEquals("010-0123 4567", numbers.getItemAtPosition(1));
        numbers.setSelection(1);
        assertEquals("tel:*505*01001234567%23", dialOk(activity, dialog));
    }

    @Test
    public void anUnreadableOrNumberlessContactReopensThePickerAndACancelShowsNothing() {
        MainActivity activity = start("Vodafone", "eg");
        tap(activity, Service.MINI_CALL);

        // Id 99 was never inserted, so the provider's contacts/# query finds no row.
        assertNull(pick(activity, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "99")));
        assertEquals(activity.getString(R.string.restriced_contact),
                ShadowToast.getTextOfLatestToast());
        assertNull(pick(activity, contact("Home only", null, "0223456789", Phone.TYPE_HOME)));
        assertEquals(activity.getString(R.string.noNumber_contact),
                ShadowToast.getTextOfLatestToast());
        assertNull(pick(activity, null));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void creditTransferNeedsAnAmountAndDialsNumberAndAmount() {
        ActivityController<MainActivity> controller = launch("Vodafone", "eg");
        tap(controller.get(), Service.CREDIT_TRANSFER);
        MainActivity activity = rotate(controller);
        AlertDialog dialog = pick(activity, contact("Mona", null, "01001234567", Phone.TYPE_MOBILE));
        EditText amount = (EditText) dialog.findViewById(R.id.editText_argument);
        assertEquals("Credit amount", amount.getHint().toString());
        // OK stays disabled while the amount is empty and turns on once "25" is entered.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        amount.setText("25");
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertEquals("tel:*868*2*01001234567*25%23", dialOk(activity, dialog));
    }

    @Test
    public void aTapOnTheContactInTheDialogPicksAnotherOne() {
        MainActivity activity = start("Etisalat", "eg");
        tap(activity, Service.CALL_ME);
        AlertDialog dialog = pick(activity, contact("Mona", null, "01001234567", Phone.TYPE_MOBILE));

        dialog.findViewById(R.id.linearLayout_selectContact).performClick();
        assertEquals(dialog, pick(activity, contact("Nobody", null, "0223456789", Phone.TYPE_HOME)));
        assertEquals(activity.getString(R.string.noNumber_contact),
                ShadowToast.getTextOfLatestToast());
        assertEquals("Mona", name(dialog));

        pick(activity, contact("Omar", null, "01121234567", Phone.TYPE_MOBILE));
        assertEquals("Omar", name(dialog));
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.spinner_mobileNumbers)).getCount());
        // Etisalat's Call Me prefix is *111*.
        assertEquals("tel:*111*01121234567%23", dialOk(activity, dialog));
    }
}
