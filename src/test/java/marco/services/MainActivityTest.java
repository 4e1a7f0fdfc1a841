/*
 * Checks the main screen: which services are listed for a SIM's operator and country, the
 * unsupported-SIM dialog, and the codes a service's OK dials. It also holds static helpers shared
 * with ContactServicesTest. tap clicks a listed service by its title, rotate recreates the
 * activity through its controller, and dialOk clicks OK and returns the dialled URI. Each helper
 * idles the main looper after acting, so posted work runs before results are read.
 */
package marco.services;

import static marco.services.Launch.launch;
import static marco.services.Launch.shown;
import static marco.services.Launch.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Taps this service and returns the dialog it opened, if any. */
    static AlertDialog tap(MainActivity activity, Service service) {
        // Rows without a textView_title are skipped. The returned dialog is the latest ever shown,
        // so it is an earlier one, or null, when the tap only starts an activity.
        LinearLayout services = (LinearLayout) activity.findViewById(R.id.linearLayout_services);
        for (int i = 0; i < services.getChildCount(); i++) {
            TextView title = (TextView) services.getChildAt(i).findViewById(R.id.textView_title);
            if (title != null && title.getText().toString().equals(service.getName())) {
                services.getChildAt(i).findViewById(R.id.linearLayout_service).performClick();
                ShadowLooper.idleMainLooper();
                return (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError(service.getName() + " is not listed");
    }

    /** Recreates the app as a rotation does and returns the new activity. */
    static MainActivity rotate(ActivityController<MainActivity> controller) {
        // After recreate, controller.get() returns a new activity, so callers must use the
        // returned instance instead of the old one.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    static String dialOk(MainActivity activity, AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // If OK started nothing this is null and the next line throws, so a missing dial fails the
        // test. In the returned string '#' appears as %23.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getDataString();
    }

    @Test
    public void eachCarrierListsItsServicesInOrder() {
        ActivityController<MainActivity> controller = launch("VodaFone EG", "eg");
        MainActivity activity = controller.get();
        List<String> all = new ArrayList<>();
        for (Service service : Service.SERVICES) {
            all.add(service.getName());
        }
        assertEquals(7, all.size());
        assertEquals(all, shown(activity, R.id.textView_title));
        assertEquals("Shows the credit left on your Vodafone line.",
                shown(activity, R.id.textView_description).get(0));
        assertEquals(all, shown(rotate(controller), R.id.textView_title));
        // one service's container holds its own fragment's view alone
        assertEquals(1, ((ViewGroup) controller.get().findViewById(1)).getChildCount());
        // Vodafone's Balance Inquiry dials *60#.
        assertEquals("tel:*60%23", dialOk(controller.get(),
                tap(controller.get(), Service.BALANCE_INQUIRY)));

        assertEquals(Arrays.asList(Service.BALANCE_INQUIRY.getName(), Service.LEND_ME.getName(),
                        Service.MINI_CALL.getName(), Service.CALL_ME.getName(),
                        Service.CREDIT_TRANSFER.getName(), Service.BALANCE_CHARGE.getName()),
                shown(start("Etisalat", "EG"), R.id.textView_title));
        assertEquals(Arrays.asList(Service.BALANCE_INQUIRY.getName(), Service.MINI_CALL.getName(),
                        Service.CALL_ME.getName(), Service.CREDIT_TRANSFER.getName(),
                        Service.BALANCE_CHARGE.getName()),
                shown(start("mobinil", "eg"), R.id.textView_title));
    }

    @Test
    public void anUnsupportedSimShowsTheErrorDialogWhoseButtonFinishes() {
        // An unknown operator in "eg" and a known one with another country ISO both get the
        // "Unsupported SIM" dialog and no services. Its OK finishes the activity.
        for (String[] sim : new String[][]{{"Orange", "eg"}, {"Vodafone", "fr"}}) {
            MainActivity activity = start(sim[0], sim[1]);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Unsupported SIM", shadowOf(dialog).getTitle().toString());
            assertTrue(shown(activity, R.id.textView_title).isEmpty());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void aServiceWithoutArgumentsDialsItsCodeOnOkAndNothingOnCancel() {
        MainActivity activity = start("Mobinil", "eg");
        AlertDialog dialog = tap(activity, Service.BALANCE_INQUIRY);
        assertEquals("Balance Inquiry", shadowOf(dialog).getTitle().toString());
        assertEquals("Do you want to use \"Balance Inquiry\"?",
                ((TextView) dialog.findViewById(R.id.textView_message)).getText().toString());
        // A service without arguments hides both the contact row and the argument field; for
        // Mobinil, OK dials #100*3#.
        assertEquals(View.GONE, dialog.findViewById(R.id.linearLayout_contact).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.editText_argument).getVisibility());
        assertEquals("tel:%23100*3%23", dialOk(activity, dialog));

        dialog = tap(activity, Service.BALANCE_INQUIRY);
        // Negative dismisses the dialog and starts no activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void balanceChargeNeedsFourteenToSixteenCharacters() {
        MainActivity activity = start("Vodafone", "eg");
        AlertDialog dialog = tap(activity, Service.BALANCE_CHARGE);
        View ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        EditText argument = (EditText) dialog.findViewById(R.id.editText_argument);
        assertEquals("Charge code", argument.getHint().toString());
        assertFalse(ok.isEnabled());
        // Thirteen characters keep OK disabled and fourteen enable it. Twenty are cut to sixteen
        // by the field itself, and the code is dialled after *858*.
        argument.setText("1234567890123");
        assertFalse(ok.isEnabled());
        argument.setText("12345678901234");
        assertTrue(ok.isEnabled());
        argument.setText("12345678901234567890");
        assertEquals("1234567890123456", argument.getText().toString());
        assertEquals("tel:*858*1234567890123456%23", dialOk(activity, dialog));
    }
}
