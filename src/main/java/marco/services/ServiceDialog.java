/*
 * Builds the dialog that confirms a service or collects its arguments, then starts a call to the
 * finished dial string. The layout follows the placeholders in code. MOBILE_NUMBER shows the
 * contact block with a number spinner, CREDIT or CHARGE_CODE shows an input field that gates the
 * positive button by length, and a code with none shows only a confirmation message. Tapping the
 * contact block starts the picker from this fragment, and onActivityResult swaps the contact
 * shown. The positive button replaces each placeholder with the chosen number or typed text and
 * dials.
 */
package marco.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Asks for a service's missing arguments, then dials its code. The values passed to showDialog are
 * kept in fields until the dialog is built, and in the saved state when the activity is recreated.
 */
public class ServiceDialog extends DialogFragment {

    private static final int PICK_CONTACT = 0;
    /**
     * Charge codes are accepted with 14 to 16 characters: the lower bound gates the positive
     * button, the upper one is enforced by a length filter on the input.
     */
    private static final int MIN_LENGTH_CHARGE_CODE = 14;
    private static final int MAX_LENGTH_CHARGE_CODE = 16;
    private static final int MIN_LENGTH_CREDIT_AMOUNT = 1;
    private static final String CODE = "code", SERVICE_NAME = "service name", NAME = "name",
            MOBILE_NUMBERS = "mobile numbers", PHOTO = "photo";

    private LinearLayout linearLayout_selectContact;
    private ImageView imageView;
    private TextView textView_name, textView_message;
    private Spinner spinner_mobileNumbers;
    private EditText editText_argument;

    private String code, serviceName;
    private Person person;
    /**
     * Minimum argument length for the current dialog; stays 0 when the code has neither CREDIT nor
     * CHARGE_CODE, in which case the input is hidden.
     */
    int minLength = 0;

    public void showDialog(FragmentManager fragmentManager, String code, String serviceName) {
        showDialog(fragmentManager, code, serviceName, null);
    }


    public void showDialog(FragmentManager fragmentManager, String code, String serviceName, Person person) {

        this.code = code;
        this.serviceName = serviceName;
        this.person = person;

        // show commits a fragment transaction under the tag "Service Dialog"; onCreateDialog runs
        // later and reads the fields set just above.
        show(fragmentManager, "Service Dialog");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(CODE, code);
        outState.putString(SERVICE_NAME, serviceName);
        // Without a person no person keys are written, and onCreateDialog rebuilds a Person only
        // when MOBILE_NUMBERS is present.
        if (person != null) {
            outState.putString(NAME, person.getName());
            // Copied into an ArrayList because a Bundle stores string lists only as ArrayList.
            outState.putStringArrayList(MOBILE_NUMBERS, new ArrayList<>(person.getMobileNumbers()));
            // Bitmap is Parcelable, so the photo goes into the Bundle directly; a contact without
            // a photo stores null.
            outState.putParcelable(PHOTO, person.getPhoto());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A dialog rebuilt after a recreation, e.g. a rotation, gets its values back from the
        // state saved above.
        if (savedInstanceState != null) {
            code = savedInstanceState.getString(CODE);
            serviceName = savedInstanceState.getString(SERVICE_NAME);

            if (savedInstanceState.containsKey(MOBILE_NUMBERS)) {
                person = new Person();
                person.setName(savedInstanceState.getString(NAME));
                person.setPhoto(savedInstanceState.getParcelable(PHOTO));
                // The numbers keep their saved order, so the spinner lists them as before the
                // recreation.
                for (String mobileNumber : savedInstanceState.getStringArrayList(MOBILE_NUMBERS)) {
                    person.addMobileNumber(mobileNumber);
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(serviceName);
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_service, null));
        builder.setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // fill the placeholders of the code before dialing it
                if (code.contains(Service.MOBILE_NUMBER)) {

                    // Dashes and spaces are stripped from the selected number, e.g. "010-123 4567"
                    // becomes "0101234567".
                    code = code.replace(Service.MOBILE_NUMBER,
                            spinner_mobileNumbers.getSelectedItem().toString().replace("-", "").replace(" ", ""));
                }

                // Only one of CREDIT and CHARGE_CODE is filled, CREDIT first; no code set up in
                // Service contains both.
                if (code.contains(Service.CREDIT)) {

                    // The Editable is inserted as a CharSequence, so the typed text replaces the
                    // placeholder as is, e.g. "(C)" becomes "25".
                    code = code.replace(Service.CREDIT, editText_argument.getText());
                } else if (code.contains(Service.CHARGE_CODE)) {

                    code = code.replace(Service.CHARGE_CODE, editText_argument.getText());
                }

                // ACTION_CALL places the call at once without the dialer's confirmation and needs
                // the call-phone permission; the '#' characters were already encoded as %23 by
                // MainActivity.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + code));

                startActivity(callIntent);
            }
        });

        builder.setNegativeButton(R.string.dialog_negative, null);

        final AlertDialog alertDialog = builder.create();

        // findViewById and getButton below need the dialog's content, which AlertDialog sets up
        // when it is first shown.
        alertDialog.show();

        linearLayout_selectContact = (LinearLayout) alertDialog
                .findViewById(R.id.linearLayout_selectContact);
        imageView = (ImageView) alertDialog
                .findViewById(R.id.imageView_contactPhoto);
        textView_name = (TextView) alertDialog
                .findViewById(R.id.textView_name);
        spinner_mobileNumbers = (Spinner) alertDialog
                .findViewById(R.id.spinner_mobileNumbers);
        editText_argument = (EditText) alertDialog
                .findViewById(R.id.editText_argument);
        textView_message = (TextView) alertDialog.findViewById(R.id.textView_message);

        // person must be non-null here: MainActivity opens the dialog for such a code only after a
        // contact with a mobile number was picked, and a recreated dialog rebuilds person from its
        // saved state.
        if (code.contains(Service.MOBILE_NUMBER)) {

            imageView.setImageBitmap(person.getPhoto());
            textView_name.setText(person.getName());
            spinner_mobileNumbers.setAdapter(new ArrayAdapter<String>(getActivity(),
                    R.layout.spinner_numbers, person.getMobileNumbers()));

            // Tapping the contact block picks another contact without closing the dialog.
            linearLayout_selectContact.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    pickContact();
                }
            });
        } else {
            alertDialog.findViewById(R.id.linearLayout_contact)
                    .setVisibility(View.GONE);
        }
        if (code.contains(Service.CREDIT) || code.contains(Service.CHARGE_CODE)) {
            if (code.contains(Service.CREDIT)) {

                editText_argument.setHint(R.string.editText_creditAmount);
                minLength = MIN_LENGTH_CREDIT_AMOUNT;
            } else if (code.contains(Service.CHARGE_CODE)) {

                editText_argument.setHint(R.string.editText_chargeCode);
                minLength = MIN_LENGTH_CHARGE_CODE;
                editText_argument.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH_CHARGE_CODE)});
            }

            // the positive button stays disabled until the argument is long enough
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            // Rechecked after every edit. For a charge code the button turns on at the 14th
            // character and off again if one is deleted; for a credit amount one character is
            // enough.
            editText_argument.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                            .setEnabled(editText_argument.length() >= minLength);
                }
            });

        } else {
            editText_argument.setVisibility(View.GONE);
        }

        // The confirmation message appears only for codes that need no input; the "(S)" in the
        // string resource is replaced with the quoted service name.
        if (code.contains(Service.MOBILE_NUMBER)
                || code.contains(Service.CREDIT) || code.contains(Service.CHARGE_CODE)) {
            textView_message.setVisibility(View.GONE);
        } else {
            textView_message.setText(getString(R.string.service_confirmation)
                    .replace("(S)", "\"" + serviceName + "\""));
        }

        return alertDialog;
    }

    /**
     * Started through the fragment, so the support library delivers the result to this fragment's
     * onActivityResult.
     */
    private void pickContact() {

        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

        startActivityForResult(intent, PICK_CONTACT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {

                // Same checks as in MainActivity: a null contact or one without a mobile number
                // reopens the picker with a toast, and a cancelled pick keeps the contact already
                // shown.
                Person person = Person.getPerson(getActivity(), data);

                if (person == null) {
                    pickContact();

                    Toast.makeText(getActivity(),
                            R.string.restriced_contact, Toast.LENGTH_LONG).show();
                } else if (person.getMobileNumbers().size() == 0) {
                    pickContact();

                    Toast.makeText(getActivity(),
                            R.string.noNumber_contact, Toast.LENGTH_LONG).show();
                } else {
                    imageView.setImageBitmap(person.getPhoto());
                    textView_name.setText(person.getName());
                    spinner_mobileNumbers.setAdapter(new ArrayAdapter<String>(getActivity(),
                            R.layout.spinner_numbers, person.getMobileNumbers()));

                    // Stored after the views are updated, so the positive button and any later
                    // saved state use the new contact.
                    this.person = person;
                }
            }
        }
    }
}
