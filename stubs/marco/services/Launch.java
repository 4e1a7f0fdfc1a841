package marco.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host (Android): the start of the app under Robolectric, not a test. It gives
 * the device a SIM whose operator name and country ISO come from -Doperator and -Dcountry, starts
 * MainActivity and prints what the screen then shows. Run it with
 * mvn -q test -Dtest=Launch -Doperator="Vodafone EG" -Dcountry=eg
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** Puts a SIM with this operator name and country ISO in the device, then starts the app. */
    public static MainActivity start(String operator, String country) {
        return launch(operator, country).get();
    }

    /** As start, keeping the app's controller, with which a test recreates it as a rotation does. */
    public static ActivityController<MainActivity> launch(String operator, String country) {
        TelephonyManager telephonyManager = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setNetworkOperatorName(operator);
        shadowOf(telephonyManager).setSimCountryIso(country);

        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void start() {
        MainActivity activity = start(System.getProperty("operator", ""),
                System.getProperty("country", ""));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[" + shadowOf(dialog).getTitle() + "]");
            System.out.println(shadowOf(dialog).getMessage());
            return;
        }
        List<String> titles = shown(activity, R.id.textView_title);
        List<String> descriptions = shown(activity, R.id.textView_description);
        for (int i = 0; i < titles.size(); i++) {
            System.out.println(titles.get(i));
            System.out.println("    " + descriptions.get(i));
        }
    }

    /** The text of this view in each listed service, in screen order. */
    public static List<String> shown(MainActivity activity, int viewId) {
        LinearLayout services = (LinearLayout) activity.findViewById(R.id.linearLayout_services);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < services.getChildCount(); i++) {
            TextView text = (TextView) services.getChildAt(i).findViewById(viewId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}
