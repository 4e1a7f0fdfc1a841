/*
 * Hosts the list of services for the detected network. onCreate builds the network and service
 * tables and matches the SIM operator name against networksNames to pick a Network. It then either
 * adds one ServiceFragment per service of that network or shows an error dialog that finishes the
 * activity. A tapped fragment calls serviceSelected, which turns the service's code into a dial
 * string and either opens ServiceDialog directly or first starts the contact picker when the code
 * holds the mobile-number placeholder. The picker's result comes back through onActivityResult,
 * which reads the contact through Person and opens the dialog with the stored code and service.
 */
package marco.services;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

public class MainActivity extends FragmentActivity implements ServiceFragment.ServiceSelectedListener {

    /**
     * Order matches Network.NETWORKS as built by Network.initializeNetworks, so a match on
     * networksNames[i] selects the Network at the same index i.
     */
    private static final String[] networksNames = {"etisalat", "mobinil", "vodafone"};
    /**
     * Request code for the contact picker; onActivityResult acts only on results that carry it.
     */
    private static final int PICK_CONTACT = 0;
    private static final String CODE = "code", SERVICE_INDEX = "service index";

    /**
     * One dialog instance serves every selection; showDialog sets its fields again before each
     * show.
     */
    private ServiceDialog serviceDialog = new ServiceDialog();
    private Network network;
    private Service service;
    /**
     * Dial string of the selected service with '#' already encoded, kept from serviceSelected
     * until the picker result arrives.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Networks must be built before services, because initializeServices keys its code maps by
        // the Network instances and fills each network's service list. Both run on every creation,
        // and SERVICES is always filled in the same order, so an index saved before a recreation
        // still points at the same service.
        Network.initializeNetworks(this);
        Service.initializeServices(this);

        // A service selected before a recreation, e.g. a rotation while the contact picker is
        // open, is restored so that the picker's result still opens its dialog.
        if (savedInstanceState != null && savedInstanceState.getInt(SERVICE_INDEX) >= 0) {
            service = Service.SERVICES.elementAt(savedInstanceState.getInt(SERVICE_INDEX));
            code = savedInstanceState.getString(CODE);
        }

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // Takes the first name contained in the lowercased operator name; e.g. a match on
        // networksNames[1] stops the loop and selects NETWORKS[1], leaving network null when
        // nothing matches.
        for (int i = 0; i < networksNames.length; i++) {
            if (telephonyManager.getNetworkOperatorName().toLowerCase()
                    .contains(networksNames[i])) {
                network = Network.NETWORKS[i];
                break;
            }
        }

        // Service fragments are added only when an operator matched and the SIM country ISO
        // contains "eg". Otherwise the error dialog's only button finishes the activity.
        if (network != null
                && telephonyManager.getSimCountryIso().toLowerCase().contains("eg")) {

            addFragments();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.error_title));
            builder.setMessage(getString(R.string.error));
            builder.setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            builder.create().show();
        }
    }

    /**
     * Adds one FrameLayout per service of the chosen network to linearLayout_services, with thin
     * separator views between them. Each container gets a ServiceFragment for the service at the
     * same position, unless one is already there.
     */
    private void addFragments() {
        LinearLayout linearLayout_services = (LinearLayout) findViewById(R.id.linearLayout_services);
        FragmentManager fragmentManager = getSupportFragmentManager();
        LinearLayout.LayoutParams layoutParams_frame = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams layoutParams_line;

        // setMargins takes pixels, not density-independent units.
        layoutParams_frame.setMargins(5, 5, 5, 10);
        // Full-width, 1-pixel-high layout shared by all separator views.
        layoutParams_line = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

        for (int i = 0; i < network.getServices().size(); i++) {

            FrameLayout frameLayout = new FrameLayout(this);

            frameLayout.setLayoutParams(layoutParams_frame);
            // Ids i + 1 (e.g. 1, 2, 3 for three services) are the same on every creation, so
            // fragments restored from saved state are found by findFragmentById and shown in the
            // matching containers.
            frameLayout.setId(i + 1);
            linearLayout_services.addView(frameLayout);

            // separator line between services, none after the last one
            if (i < network.getServices().size() - 1) {
                View view_line = new View(this);

                view_line.setLayoutParams(layoutParams_line);
                view_line.setBackgroundColor(getResources().getColor(R.color.silver));
                linearLayout_services.addView(view_line);
            }

            // A recreated activity gets this container's fragment back from its saved state.
            if (fragmentManager.findFragmentById(frameLayout.getId()) != null) {
                continue;
            }

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Each fragment is added in its own transaction; commit schedules it rather than
            // running it at once.
            fragmentTransaction.add(frameLayout.getId(), new ServiceFragment(network.getServices().elementAt(i)));
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // -1 when no service has been selected yet
        outState.putInt(SERVICE_INDEX, Service.SERVICES.indexOf(service));
        outState.putString(CODE, code);
    }

    /**
     * Starts the system contact picker; its result returns to onActivityResult with request code
     * PICK_CONTACT.
     */
    private void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

        startActivityForResult(intent, PICK_CONTACT);
    }

    @Override
    public void serviceSelected(Service service) {
        this.service = service;

        // getCode would return null for a service the network has no code for, but fragments are
        // only created from network.getServices(), which holds only services that have a code.
        code = service.getCode(network);
        // '#' has to be encoded to be kept in a tel: URI
        code = code.replace("#", "%23");

        // Only codes with the mobile-number placeholder need a contact first; codes with only the
        // credit or charge-code placeholder go straight to the dialog, which asks for that value
        // itself.
        if (code.contains(Service.MOBILE_NUMBER)) {
            pickContact();
        } else {
            serviceDialog.showDialog(getSupportFragmentManager(),
                    code, service.getName());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_CONTACT) {
            // A cancelled pick does nothing.
            if (resultCode == RESULT_OK) {
                // getPerson returns null when the picked contact can't be read, and a Person with
                // an empty number list when it has no mobile-type number. Both cases reopen the
                // picker with a toast, so the user stays in the picker until a usable contact is
                // chosen or the pick is cancelled.
                Person person = Person.getPerson(this, data);

                if (person == null) {
                    pickContact();

                    Toast.makeText(this,
                            R.string.restriced_contact, Toast.LENGTH_LONG).show();
                } else if (person.getMobileNumbers().size() == 0) {
                    pickContact();

                    Toast.makeText(this,
                            R.string.noNumber_contact, Toast.LENGTH_LONG).show();
                } else {
                    // Uses the code and service stored by serviceSelected before the picker was
                    // started, or restored in onCreate after a recreation.
                    serviceDialog.showDialog(getSupportFragmentManager(),
                            code, service.getName(), person);
                }
            }
        }
    }

    /**
     * Read by ServiceFragment to put the network's name into each service description.
     */
    public Network getNetwork() {
        return network;
    }
}
