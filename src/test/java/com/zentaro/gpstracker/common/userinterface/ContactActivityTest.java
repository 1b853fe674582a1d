/*
 * Exercises the contact screens of one tracker: adding, editing and deleting contacts, and
 * checking each change against the cloud and the model. The cloud helper both seeds contacts and
 * reads them back. The list is built through an ActivityController so a test can pause and resume
 * it, which makes it reload from the cloud. The tests also cover a save answered after the add
 * screen was left, and a save refused once the tracker holds as many contacts as it allows.
 */
package com.zentaro.gpstracker.common.userinterface;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.zentaro.gpstracker.common.R;
import com.zentaro.gpstracker.common.model.Contact;
import com.zentaro.megracloud.jni.FrontendGpsTracker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ContactActivityTest extends AppTest {

    /**
     * The cloud id of the tracker under test, set by contacts before any cloud call.
     */
    private String _id;

    /** The tracker's contacts in the cloud (type name phone), after it was given these. */
    private List<String> cloud(String... given) {
        long ctx = cloudLogin();
        // Each given string is "type name" with a one-digit type, and every seeded contact gets
        // the phone +4179; "1 Zoe" reads back as "1 Zoe +4179". With nothing given, nothing is set
        // and the contacts are only read.
        if (given.length > 0) FrontendGpsTracker.CtrlContactSet(ctx, _id, cb -> {
            for (String c : given) FrontendGpsTracker.CtrlContactSetOne(cb, c.charAt(0) - '0', c.substring(2), "+4179");
        });
        List<String> contacts = new ArrayList<>();
        FrontendGpsTracker.CtrlContactGet(ctx, _id, (type, name, phone) -> contacts.add(type + " " + name + " " + phone));
        return contacts;
    }

    private ActivityController<ContactListActivity> contacts(String... given) {
        DetailActivity detail = trackerDetails(unique("35"));
        _id = model().getGpstrackers().get(0).getId();
        cloud(given);
        // Row index 2 of the details opens ContactListActivity.
        shadowOf((ListView) detail.findViewById(R.id.gpstDetailsList)).performItemClick(2);
        ActivityController<ContactListActivity> list = Robolectric.buildActivity(ContactListActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        // The list fills asynchronously, so the test waits until it shows exactly the seeded
        // contacts.
        waitFor(() -> list.get().<ListView>findViewById(R.id.ListViewContacts).getCount() == given.length);
        return list;
    }

    /**
     * A null name leaves the name field as the screen filled it, which is how an edit keeps the
     * contact's name; type is the id of the radio button to click.
     */
    private static ContactAddActivity save(ContactListActivity list, String name, String phone, int type) {
        ContactAddActivity add = follow(list, ContactAddActivity.class);
        if (name != null) ((EditText) add.findViewById(R.id.textContactAddName)).setText(name);
        ((EditText) add.findViewById(R.id.textContactAddPhone)).setText(phone);
        click(add, type);
        shadowOf(add).clickMenuItem(R.id.mnuNext);
        return add;
    }

    @Test
    public void contactsAreAddedEditedAndDeletedInTheCloudAndTheModel() {
        ActivityController<ContactListActivity> c = contacts("1 Zoe");
        ContactListActivity list = c.get();
        list.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.mnuAdd));
        // The name is typed with spaces around it, and the cloud must receive it trimmed as
        // "Anna".
        waitFor(save(list, " Anna ", "+4178", R.id.radioContactTypeFamily)::isFinishing);
        assertEquals(List.of("1 Zoe +4179", "2 Anna +4178"), cloud());

        // Pausing and resuming makes the list reload, so the new contact appears as a second row.
        c.pause().resume();
        waitFor(() -> list.<ListView>findViewById(R.id.ListViewContacts).getCount() == 2);
        List<Contact> model = model().getCurrentGPSTracker(_id).getContacts();
        assertEquals("Anna", model.get(0).getName());
        // Row 0 is Anna in the model's order, so Edit at position 0 targets her and only her phone
        // and type change.
        list.onContextItemSelected(contextItem("Edit", 0));
        waitFor(save(list, null, "+4177", R.id.radioContactTypeWhitelist)::isFinishing);
        assertEquals(List.of("3 Anna +4177", "1 Zoe +4179"), cloud());

        list.onContextItemSelected(contextItem("Delete", 1));
        waitFor(() -> cloud().size() == 1);
        assertEquals(List.of("3 Anna +4177"), cloud());
        // model is the list object read earlier, so its size shows the delete was applied to that
        // same list.
        assertEquals(1, model.size());
        assertEquals(1, list.<ListView>findViewById(R.id.ListViewContacts).getCount());
    }

    @Test
    public void aContactSavedWhileTheScreenIsLeftIsKept() {
        ContactListActivity list = contacts().get();
        list.goContactAdd();
        ContactAddActivity add = follow(list, ContactAddActivity.class);
        type(add, R.id.textContactAddName, "Ann");
        type(add, R.id.textContactAddPhone, "+4178");
        leaveWhileTheCloudAnswers(add, () -> shadowOf(add).clickMenuItem(R.id.mnuNext), add::isFinishing);
        assertEquals(List.of("1 Ann +4178"), cloud());
    }

    @Test
    public void moreContactsThanTheModelAllowsAreRefusedWithTheTranslatedError() {
        // Two contacts are already stored, and adding a third must show the refusal, keep the add
        // screen open and leave the cloud at two.
        ContactListActivity list = contacts("2 Ann", "2 Bob").get();
        list.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.mnuAdd));
        ContactAddActivity add = save(list, "Cid", "+4176", R.id.radioContactTypeFamily);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The contact could not be saved: The tracker's model allows no more entries.", shadowOf(dialog).getMessage().toString());
        assertFalse(add.isFinishing());
        assertEquals(2, cloud().size());
    }
}
