/*
 * Holds the fixed set of networks, each with a display name, the number prefixes that belong to it
 * and the services it offers. initializeNetworks builds the three instances and NETWORKS in the
 * order MainActivity's networksNames expects, and Service.initializeServices then fills each
 * network's service list.
 */
package marco.services;

import android.content.Context;

import java.util.Vector;

public class Network {

    public static Network ETISALAT;
    public static Network MOBINIL;
    public static Network VODAFONE;
    public static Network[] NETWORKS;

    /**
     * Filled by Service.initializeServices, which empties it first so a repeated initialization
     * doesn't list a service twice.
     */
    private Vector<Service> services = new Vector<Service>();
    private final String name;
    private String[] initials;

    public static void initializeNetworks(Context context) {

        ETISALAT = new Network(context.getString(R.string.etisalat),
                new String[]{"0111", "0112", "0114"});
        MOBINIL = new Network(context.getString(R.string.mobinil),
                new String[]{"0120", "0122", "0127", "0128"});
        VODAFONE = new Network(context.getString(R.string.vodafone),
                new String[]{"0100", "0101", "0106", "0109"});
        NETWORKS = new Network[] {ETISALAT, MOBINIL, VODAFONE};
    }

    private Network(String name, String[] initials) {

        this.name = name;
        this.initials = initials;
    }

    public String getName() {

        return name;
    }

    public void addService(Service service) {

        services.add(service);
    }

    public Vector<Service> getServices() {

        return services;
    }

    /**
     * True when mobileNumber starts with any of this network's prefixes, e.g. a number beginning
     * "0100" matches the last Network built. A number written with a country code or with spaces
     * matches none.
     */
    public boolean contains(String mobileNumber) {

        boolean contains = false;

        for (String initial : initials) {
            if (mobileNumber.startsWith(initial)) {
                contains = true;

                break;
            }
        }


        return contains;
    }
}
