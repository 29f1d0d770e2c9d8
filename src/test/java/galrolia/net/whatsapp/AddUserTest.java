/*
 * Drives the AddUser screen under Robolectric, opened through the launcher intent, and checks what
 * its clicks leave in the shared preferences, the database and the views. Helpers type into
 * fields, pick a spinner row and read an entry back. create fills every field and saves, and later
 * tests reuse the key it stores under userID. A stored entry is read by registering a listener,
 * which the database calls at once with the current node, so the value is ready when the helper
 * returns.
 */
package galrolia.net.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddUserTest {

    /**
     * The same preferences file and userID key that the screen writes; tests find the saved
     * entry's key here.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("galrolia.net.whatsapp", Context.MODE_PRIVATE);
    private ActivityController<AddUser> opened;

    /** Opens the screen that the launcher opens. */
    private AddUser open() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("galrolia.net.whatsapp");
        // Fails at once if the launcher would open another activity, so every test starts from the
        // real entry point.
        assertEquals(AddUser.class.getName(), launch.getComponent().getClassName());
        opened = Robolectric.buildActivity(AddUser.class, launch).setup();
        return opened.get();
    }

    /** Closes the last opened screen, then changes the entry's name elsewhere. */
    private void closeAndRename(String key) {
        opened.pause().stop().destroy();
        // Callers then check that the destroyed screen still shows the old name, so its text must
        // no longer follow database changes.
        FirebaseDatabase.getInstance().getReference("users").child(key).child("name").setValue("هدى");
    }

    private static void type(AddUser screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(AddUser screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void pick(AddUser screen, int position) {
        ((Spinner) screen.findViewById(R.id.country)).setSelection(position);
        // Draining the main looper runs any work the selection posted, such as the item-selected
        // callback, before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static User stored(String key) {
        // A one-slot array lets the anonymous listener pass its value out; this works only because
        // addValueEventListener calls onDataChange before it returns.
        User[] user = new User[1];
        FirebaseDatabase.getInstance().getReference("users").child(key).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                user[0] = snapshot.getValue(User.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Null when no node exists at the key, since getValue returns null for an absent node.
        return user[0];
    }

    /** Creates an entry through the screen. */
    private AddUser create() {
        AddUser screen = open();
        type(screen, R.id.name, "سارة");
        type(screen, R.id.username, "0551234567");
        type(screen, R.id.about, "مرحبا");
        type(screen, R.id.imgET, "http://example.com/a.png");
        // Row 2 is stored as the country asserted in saveCreatesAndShowsTheEntry.
        pick(screen, 2);
        screen.findViewById(R.id.btn_save).performClick();
        return screen;
    }

    @Test
    public void launcherOpensTheEmptyForm() {
        AddUser screen = open();
        assertEquals("إضافة مستخدم جديد", screen.getTitle().toString());
        // 22 rows; the last, index 21, is the one that reveals the code field.
        assertEquals(22, ((Spinner) screen.findViewById(R.id.country)).getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.new_ver_btn).getVisibility());
    }

    @Test
    public void saveCreatesAndShowsTheEntry() {
        AddUser screen = create();
        User user = stored(prefs.getString("userID", null));
        assertEquals("سارة", user.name);
        assertEquals("0551234567", user.username);
        assertEquals("مرحبا", user.about);
        assertEquals("الإمارات", user.country);
        assertEquals("http://example.com/a.png", user.ImgURL);
        // The summary joins name, username and about, then the input fields are emptied and the
        // button is relabelled for an update.
        assertEquals("سارة, إسم المستخدم : 0551234567, عني : مرحبا", text(screen, R.id.txt_user));
        assertEquals("", text(screen, R.id.name) + text(screen, R.id.username) + text(screen, R.id.about));
        assertEquals("تحديث", text(screen, R.id.btn_save));

        closeAndRename(prefs.getString("userID", null));
        assertEquals("سارة, إسم المستخدم : 0551234567, عني : مرحبا", text(screen, R.id.txt_user));
    }

    @Test
    public void saveWithoutNameStoresNothing() {
        AddUser screen = open();
        type(screen, R.id.username, "0551234567");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("أدخل المعلومات أولا", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("userID", null));
    }

    @Test
    public void storedEntryIsShownAndEditedFieldByField() {
        create();
        String key = prefs.getString("userID", null);
        AddUser screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.new_ver_btn).getVisibility());
        // A reopened screen with a stored key shows the entry in a different layout, with name,
        // number and about on separate lines.
        assertTrue(text(screen, R.id.txt_user).startsWith("لديك حساب مسجل مسبقاً"));
        assertTrue(text(screen, R.id.txt_user).endsWith("الإسم : سارة\nالرقم : 0551234567\nعني : مرحبا"));

        type(screen, R.id.name, "ليلى");
        type(screen, R.id.about, "أهلا");
        // Username and image are left untouched, so the update must keep the old values rather
        // than blank them.
        pick(screen, 5);
        screen.findViewById(R.id.btn_save).performClick();
        assertTrue(text(screen, R.id.txt_user).endsWith("الإسم : ليلى\nالرقم : 0551234567\nعني : أهلا"));
        User user = stored(key);
        assertEquals("ليلى", user.name);
        assertEquals("أهلا", user.about);
        assertEquals("السودان", user.country);
        assertEquals("0551234567", user.username);
        assertEquals("http://example.com/a.png", user.ImgURL);
        // Editing keeps the same key instead of creating a new entry.
        assertEquals(key, prefs.getString("userID", null));

        closeAndRename(key);
        assertTrue(text(screen, R.id.txt_user).endsWith("الإسم : ليلى\nالرقم : 0551234567\nعني : أهلا"));

        // A key with no node behind it leaves the summary empty rather than failing.
        prefs.edit().putString("userID", "absent").apply();
        assertEquals("", text(open(), R.id.txt_user));
    }

    @Test
    public void otherCountryShowsTheCodeField() {
        AddUser screen = open();
        // Picking the last row shows the code field, and any other row hides it again.
        pick(screen, 21);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.countryET).getVisibility());
        pick(screen, 3);
        assertEquals(View.GONE, screen.findViewById(R.id.countryET).getVisibility());
    }

    @Test
    public void rewardedAdResetClearsTheStoredKey() {
        create();
        AddUser screen = open();
        // The ad here loads at once, and on show it reports the reward and the close inside the
        // call, so the checks can follow the click directly.
        screen.findViewById(R.id.new_ver_btn).performClick();
        assertFalse(prefs.contains("userID"));
        assertTrue(screen.isFinishing());
    }
}
