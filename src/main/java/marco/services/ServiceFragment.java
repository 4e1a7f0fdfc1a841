/*
 * Shows one service as a tappable row and reports taps to the hosting activity. onAttach requires
 * the activity to implement ServiceSelectedListener. onActivityCreated finds the service again by
 * its index in Service.SERVICES and fills the title and description, replacing "(Company)" with
 * the hosting MainActivity's network name. Each tap on the row then calls serviceSelected with
 * this fragment's service.
 */
package marco.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * service is set through the one-argument constructor, which also keeps its index in
 * Service.SERVICES in the arguments, so that a fragment rebuilt after recreation finds it again.
 */
@SuppressLint("ValidFragment")
public class ServiceFragment extends Fragment {

    private static final String SERVICE_INDEX = "service index";

    private Service service;
    private ServiceSelectedListener serviceSelectedListener;

    /**
     * Needed for the framework to recreate the fragment; such an instance takes its service from
     * the restored arguments.
     */
    public ServiceFragment() { }

    public ServiceFragment(Service service) {

        this.service = service;

        Bundle arguments = new Bundle();

        arguments.putInt(SERVICE_INDEX, Service.SERVICES.indexOf(service));
        setArguments(arguments);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {
            // Any failure of the cast is rethrown as a ClassCastException whose message names the
            // activity.
            serviceSelectedListener = (ServiceSelectedListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(
                    activity.toString() + " must implement Service Selected Listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_service, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Reassigns service even when the constructor set it, so a new and a recreated fragment
        // both use the entry from the current SERVICES vector.
        service = Service.SERVICES.elementAt(getArguments().getInt(SERVICE_INDEX));

        TextView textView_title = (TextView) getView().findViewById(R.id.textView_title);
        TextView textView_description = (TextView) getView().findViewById(R.id.textView_description);

        textView_title.setText(service.getName());
        // Casts the host to MainActivity, so this fragment works only there, after a network was
        // matched.
        textView_description.setText(service.getDescription()
                .replace("(Company)", ((MainActivity) getActivity()).getNetwork().getName()));

        getView().findViewById(R.id.linearLayout_service).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                serviceSelectedListener.serviceSelected(service);
            }
        });
    }

    /**
     * Implemented by MainActivity, which receives the tapped service.
     */
    public interface ServiceSelectedListener {

        void serviceSelected(Service service);
    }
}
