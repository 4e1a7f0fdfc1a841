/*
 * Defines the fixed catalogue of services, each with a name, a description and one dial code per
 * network. initializeServices must run after Network.initializeNetworks, since it keys the code
 * maps by the Network instances. It rebuilds SERVICES in a fixed order, then gives each network
 * the services that have a non-null code for it. A code may contain the MOBILE_NUMBER, CREDIT and
 * CHARGE_CODE placeholders. MainActivity and ServiceDialog use these to decide what to ask for,
 * then replace them with real values.
 */
package marco.services;

import android.content.Context;

import java.util.HashMap;
import java.util.Vector;

public class Service {

    public static Service BALANCE_INQUIRY;
    public static Service LEND_ME;
    public static Service LAST_CALL;
    public static Service MINI_CALL;
    public static Service CALL_ME;
    public static Service CREDIT_TRANSFER;
    public static Service BALANCE_CHARGE;

    // placeholders inside the codes, filled in before dialing
    public static final String MOBILE_NUMBER = "(MN)";
    public static final String CREDIT = "(C)";
    public static final String CHARGE_CODE = "(CC)";

    /**
     * A position in this vector is the index saved by MainActivity and stored in ServiceFragment's
     * arguments, so the order of the add calls below must stay the same across calls.
     */
    public static Vector<Service> SERVICES = new Vector<Service>();

    private final String name;
    private final String description;
    /**
     * Network defines no equals or hashCode, so keys match by identity and only the instances from
     * the latest initializeNetworks call find their codes.
     */
    private final HashMap<Network, String> codes = new HashMap<Network, String>();


    public static void initializeServices(Context context) {

        // Replaced on each call, so a second initialization doesn't append a second copy of every
        // service.
        SERVICES = new Vector<Service>();

        BALANCE_INQUIRY = new Service(context.getString(R.string.service_balanceInquiry_title),
                context.getString(R.string.service_balanceInquiry_description));
        LEND_ME = new Service(context.getString(R.string.service_lendMe_title),
                context.getString(R.string.service_lendMe_description));
        LAST_CALL = new Service(context.getString(R.string.service_lastCall_title),
                context.getString(R.string.service_lastCall_description));
        CALL_ME = new Service(context.getString(R.string.service_callMe_title),
                context.getString(R.string.service_callMe_description));
        MINI_CALL = new Service(context.getString(R.string.service_miniCall_title),
                context.getString(R.string.service_miniCall_description));
        CREDIT_TRANSFER = new Service(context.getString(R.string.service_creditTransfer_title),
                context.getString(R.string.service_creditTransfer_description));
        BALANCE_CHARGE = new Service(context.getString(R.string.service_balanceCharge_title),
                context.getString(R.string.service_balanceCharge_description));


        BALANCE_INQUIRY.codes.put(Network.ETISALAT, "*888#");
        BALANCE_INQUIRY.codes.put(Network.MOBINIL, "#100*3#");
        BALANCE_INQUIRY.codes.put(Network.VODAFONE, "*60#");
        SERVICES.add(BALANCE_INQUIRY);


        LEND_ME.codes.put(Network.ETISALAT, "*911#");
        // A null code marks a service this network doesn't offer; the loop at the end leaves it
        // out of that network's list.
        LEND_ME.codes.put(Network.MOBINIL, null);
        LEND_ME.codes.put(Network.VODAFONE, "*868*3#");
        SERVICES.add(LEND_ME);


        LAST_CALL.codes.put(Network.ETISALAT, null);
        LAST_CALL.codes.put(Network.MOBINIL, null);
        LAST_CALL.codes.put(Network.VODAFONE, "*150#");
        SERVICES.add(LAST_CALL);


        MINI_CALL.codes.put(Network.ETISALAT, "*" + MOBILE_NUMBER);
        MINI_CALL.codes.put(Network.MOBINIL, "*" + MOBILE_NUMBER);
        MINI_CALL.codes.put(Network.VODAFONE, "*" + MOBILE_NUMBER);
        SERVICES.add(MINI_CALL);


        CALL_ME.codes.put(Network.ETISALAT, "*111*" + MOBILE_NUMBER + "#");
        CALL_ME.codes.put(Network.MOBINIL, "#120*" + MOBILE_NUMBER + "#");
        CALL_ME.codes.put(Network.VODAFONE, "*505*" + MOBILE_NUMBER + "#");
        SERVICES.add(CALL_ME);


        // A code can hold several placeholders: these hold both MOBILE_NUMBER and CREDIT, so
        // MainActivity first starts the contact picker and the dialog then also asks for the
        // amount.
        CREDIT_TRANSFER.codes.put(Network.ETISALAT, "*557*" +
                MOBILE_NUMBER + "*" + CREDIT + "#");
        CREDIT_TRANSFER.codes.put(Network.MOBINIL, "#101*1*" +
                MOBILE_NUMBER + "*" + CREDIT + "*0*#");
        CREDIT_TRANSFER.codes.put(Network.VODAFONE, "*868*2*" +
                MOBILE_NUMBER + "*" + CREDIT + "#");
        SERVICES.add(CREDIT_TRANSFER);


        BALANCE_CHARGE.codes.put(Network.ETISALAT, "*556*" +
                CHARGE_CODE + "#");
        BALANCE_CHARGE.codes.put(Network.MOBINIL, "#102*" +
                CHARGE_CODE + "#");
        BALANCE_CHARGE.codes.put(Network.VODAFONE, "*858*" +
                CHARGE_CODE + "#");
        SERVICES.add(BALANCE_CHARGE);

        // each network only offers the services it has a code for
        for (Network network : Network.NETWORKS) {

            // Emptied first, so a repeated initialization on the same Network objects doesn't list
            // a service twice.
            network.getServices().removeAllElements();

            for (Service service : SERVICES) {
                if (service.getCode(network) != null)
                    network.addService(service);
            }
        }
    }

    public Service(String name, String description) {

        this.name = name;
        this.description = description;
    }

    public String getName() {

        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Null both for a network mapped to null and for one never put in the map.
     */
    public String getCode(Network network) {

        return codes.get(network);
    }

    @Override
    public String toString() {

        return name;
    }
}
