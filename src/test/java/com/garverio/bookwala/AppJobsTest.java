/*
 * Robolectric tests that drive the app's screens end to end against a server and check what they
 * store, show and start. Most flows sign in with a seeded mobile number through SignInOption, then
 * build MainActivity from the intent that sign-in started. From there they check the home list,
 * the request form and the edit form. Asynchronous replies are awaited by passing a condition to
 * Server.waitFor, and some tests inspect Server.log lines. Shared preferences, toasts and logs are
 * read through Robolectric shadows.
 */
package com.garverio.bookwala;

import static com.garverio.bookwala.Server.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The same default preferences the app uses for nuserId, the position and the user's
        // details.
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String nextActivity(Activity activity) {
        // Robolectric removes the returned intent from the queue, so successive calls see
        // successive started activities, and null once none remain.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static SignInOption signIn(String password) {
        SignInOption screen = Robolectric.buildActivity(SignInOption.class).setup().get();
        // Fixed mobile number of the seeded user; only the password varies between calls.
        type(screen, R.id.editText, "9876543210");
        type(screen, R.id.editText2, password);
        screen.findViewById(R.id.button4).performClick();
        return screen;
    }

    /** Signs the seeded user in and opens the home screen as the sign-in screen starts it. */
    private static MainActivity signedInHome() throws Exception {
        SignInOption screen = signIn("secret");
        // The sign-in screen finishes after a successful reply; the intent it started is then used
        // to build the home activity.
        waitFor(screen::isFinishing);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Waits until the home screen is back and has its list from the server. */
    private static void waitForHome(MainActivity main) throws Exception {
        // The list's adapter is only set after a successful download, so this waits for both the
        // fragment swap and the server reply.
        waitFor(() -> shown(main) instanceof HomeFragment && ((ListView) main.findViewById(R.id.listView)).getAdapter() != null);
    }

    @Test
    public void signInScreenOpensSignInAndRegister() {
        SignIn start = Robolectric.buildActivity(SignIn.class).setup().get();
        start.findViewById(R.id.button1).performClick();
        // The first button opens SignInOption and the second opens RegisterOption; each
        // nextActivity call consumes one started intent.
        assertEquals(SignInOption.class.getName(), nextActivity(start));
        start.findViewById(R.id.button2).performClick();
        assertEquals(RegisterOption.class.getName(), nextActivity(start));
    }

    @Test
    public void signInAsksForLocationAndStoresItOnceGranted() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.5);
        here.setLongitude(77.25);
        LocationManager locations = (LocationManager) app.getSystemService(Activity.LOCATION_SERVICE);
        // An enabled GPS provider with a known last fix is what the tracker reads once permission
        // exists.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        SignIn screen = Robolectric.buildActivity(SignIn.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked.requestedPermissions));
        // Nothing is stored yet, because the tracker built before the grant returned early.
        assertNull(prefs.getString("lati", null));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Simulates the user's answer; the activity then builds a new tracker, which now has
        // permission and writes the fix.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("12.5", prefs.getString("lati", null));
        assertEquals("77.25", prefs.getString("longi", null));
    }

    @Test
    public void registerStoresTheUserAndOpensHome() throws Exception {
        RegisterOption screen = Robolectric.buildActivity(RegisterOption.class).setup().get();
        // Adds the nanosecond clock modulo 999999999 to 7000000000, giving a ten-digit number that
        // varies between runs, for example 7123456789 when the remainder is 123456789.
        String mobile = String.valueOf(7000000000L + System.nanoTime() % 999999999L);
        type(screen, R.id.editText3, "Ravi Kumar");
        type(screen, R.id.editText4, "ravi@example.com");
        type(screen, R.id.editText5, mobile);
        type(screen, R.id.editText6, "pa55");
        screen.findViewById(R.id.button6).performClick();
        waitFor(screen::isFinishing);
        assertEquals(mobile, prefs.getString("mobile_no", null));
        // The new user's id must be above 1, the seeded user's id.
        assertTrue(prefs.getInt("nuserId", -1) > 1);
        assertEquals("Welcome Ravi Kumar", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), nextActivity(screen));
        // The server log must show a POST to the registration endpoint.
        assertTrue(Server.log().contains("POST https://books-api.example/RegisterUser_Direct.php "));
    }

    @Test
    public void registerRejectsEachBadFieldAndPostsNothing() {
        RegisterOption screen = Robolectric.buildActivity(RegisterOption.class).setup().get();
        // Submitting an empty form stops at the name field first.
        screen.findViewById(R.id.button6).performClick();
        assertEquals("Enter Name", ((EditText) screen.findViewById(R.id.editText3)).getError().toString());
        type(screen, R.id.editText3, "Ravi");
        type(screen, R.id.editText4, "ravi@example.com");
        // Eleven digits, so the mobile check rejects it even though the other fields are filled.
        type(screen, R.id.editText5, "98765432101");
        type(screen, R.id.editText6, "pa55");
        screen.findViewById(R.id.button6).performClick();
        assertEquals("Enter Valid Mobile No.", ((EditText) screen.findViewById(R.id.editText5)).getError().toString());
        // No dialog has appeared after either rejected attempt.
        assertNull(ShadowDialog.getLatestDialog());

        // The Up item leads back to the start screen.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(SignIn.class.getName(), nextActivity(screen));
    }

    @Test
    public void signInWithGoodAndWrongPassword() throws Exception {
        SignInOption blank = Robolectric.buildActivity(SignInOption.class).setup().get();
        blank.findViewById(R.id.button4).performClick();
        assertEquals("Mobile No can't be blank", ((EditText) blank.findViewById(R.id.editText)).getError().toString());

        SignInOption wrong = signIn("wrong");
        // A wrong password produces this toast, stores no user id and leaves the screen open.
        waitFor(() -> "Invalid Username or Password!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(-1, prefs.getInt("nuserId", -1));
        assertFalse(wrong.isFinishing());

        SignInOption good = signIn("secret");
        waitFor(good::isFinishing);
        // The seeded user has id 1, and a successful sign-in stores it along with the user's name
        // before starting MainActivity.
        assertEquals(1, prefs.getInt("nuserId", -1));
        assertEquals("Asha Rao", prefs.getString("name", null));
        assertEquals(MainActivity.class.getName(), nextActivity(good));
        assertTrue(Server.log().contains("POST https://books-api.example/checkAuthUser.php "));
    }

    @Test
    public void homeListsMyBooksAndOpensOneForEditing() throws Exception {
        MainActivity main = signedInHome();
        ListView books = (ListView) main.findViewById(R.id.listView);
        // The seeded user owns two books, with "The Guide" in the first row.
        waitFor(() -> books.getAdapter() != null && books.getAdapter().getCount() == 2);
        assertEquals("The Guide", books.getAdapter().getItem(0));
        assertEquals("My Books", main.getSupportActionBar().getTitle());

        // Row 1 holds the book with id 2, which HomeFragment passes as the nbookId argument.
        shadowOf(books).performItemClick(1);
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals(UpdateBookPost.class, shown(main).getClass());
        assertEquals(2, shown(main).getArguments().getInt("nbookId"));
        // The edit form's category spinner gets an adapter once its data arrives, which marks the
        // form as loaded before its fields are checked.
        waitFor(() -> ((Spinner) main.findViewById(R.id.spinner2)).getAdapter() != null);
        assertEquals("Engineering Physics", ((EditText) main.findViewById(R.id.editText9)).getText().toString());
    }

    @Test
    public void requestBookPostsItsOwnDescription() throws Exception {
        MainActivity main = signedInHome();
        // Item id 1 is the Request Book entry that MainActivity adds.
        assertTrue(shadowOf(main).clickMenuItem(1));
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals(RequestBooks.class, shown(main).getClass());
        Spinner category = (Spinner) main.findViewById(R.id.spinner3);
        waitFor(() -> category.getAdapter() != null);
        // Position 0 holds the prompt, so real categories start at position 1.
        assertEquals("-Select Search Category-", category.getAdapter().getItem(0));
        assertEquals("Science", category.getAdapter().getItem(2));

        main.findViewById(R.id.button8).performClick();
        // Submitting with no title stops at the title field.
        assertEquals("Enter Title of Book", ((EditText) main.findViewById(R.id.editText13)).getError().toString());
        type(main, R.id.editText13, "Wings of Fire");
        type(main, R.id.editText15, "Any edition, good condition");
        type(main, R.id.editText16, "A. P. J. Abdul Kalam");
        type(main, R.id.editText17, "100");
        type(main, R.id.editText18, "250");
        category.setSelection(2);
        // Clearing the log ensures the reply read below comes from this submission.
        ShadowLog.clear();
        main.findViewById(R.id.button8).performClick();
        waitForHome(main);

        // The server's reply is logged under the "o/p:" tag as JSON, and its fields show what the
        // server stored.
        String reply = ShadowLog.getLogsForTag("o/p:").get(0).msg;
        JSONObject stored = new JSONObject(reply);
        assertEquals("Any edition, good condition", stored.getString("descr_txt"));
        assertEquals("Wings of Fire", stored.getString("title_txt"));
        // contrId must be 2 after position 2 was selected in the category spinner.
        assertEquals(2, stored.getInt("contrId"));
    }

    private static byte[] photoOfBook1() throws Exception {
        // Fetches the stored photo of book 1 so a later fetch can show whether it changed.
        try (InputStream in = new URL("http://listing-service.example/bookImage.php?nbookId=1").openStream()) {
            return in.readAllBytes();
        }
    }

    private static UpdateBookPost openBook1(MainActivity main) throws Exception {
        UpdateBookPost edit = new UpdateBookPost();
        Bundle args = new Bundle();
        args.putInt("nbookId", 1);
        edit.setArguments(args);
        // commitNow attaches the fragment at once, so its views can be found on the next line.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, edit).commitNow();
        Spinner category = (Spinner) main.findViewById(R.id.spinner2);
        waitFor(() -> category.getAdapter() != null);
        return edit;
    }

    @Test
    public void editBookFillsFormAndPostsNewPriceAndPhoto() throws Exception {
        MainActivity main = signedInHome();
        openBook1(main);
        // Book 1 is seeded with MRP 450, title "The Guide" and category position 1.
        assertEquals("450", ((EditText) main.findViewById(R.id.editText25)).getText().toString());
        assertEquals("The Guide", ((EditText) main.findViewById(R.id.editText9)).getText().toString());
        assertEquals(1, ((Spinner) main.findViewById(R.id.spinner2)).getSelectedItemPosition());
        byte[] photoBefore = photoOfBook1();

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Camera and storage permissions, the camera feature and the media provider registered
        // below are set up so the image tap can start a capture.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        main.findViewById(R.id.imageView8).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The test writes the capture file itself, a small 40 by 30 JPEG, in the place where it
        // expects the app to look for the capture.
        File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "imageCaptured.jpeg");
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers a successful camera result with no data intent.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        type(main, R.id.editText8, "275");
        main.findViewById(R.id.button7).performClick();
        waitForHome(main);

        // back to the same edit screen, and update once more
        main.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> ((Spinner) main.findViewById(R.id.spinner2)).getAdapter() != null);
        type(main, R.id.editText8, "300");
        main.findViewById(R.id.button7).performClick();
        waitForHome(main);
        // Takes the last server log line for the upload endpoint.
        String upload = Server.log().lines().filter(line -> line.contains("UpdateuploadBook.php")).reduce((a, b) -> b).get();
        // Splitting on " price_txt=" gives one more piece than there are matches, so a line with a
        // single price field splits into 2 pieces and the count is 1.
        assertEquals(1, upload.split(" price_txt=").length - 1);

        openBook1(main);
        assertEquals("300", ((EditText) main.findViewById(R.id.editText8)).getText().toString());
        // Reopening shows the second price, and the served photo differs from the one fetched
        // before the capture.
        assertFalse(Arrays.equals(photoBefore, photoOfBook1()));
    }

    /** The device's media provider, which turns the camera's file:// output into a content:// one. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Whatever method is called, it answers with the same content URI under EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as created successfully.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void editBookRequiresMrp() throws Exception {
        MainActivity main = signedInHome();
        openBook1(main);
        // Clearing the MRP field and submitting must set its error without leaving the edit
        // screen.
        type(main, R.id.editText25, "");
        main.findViewById(R.id.button7).performClick();
        assertEquals("Enter MRP", ((EditText) main.findViewById(R.id.editText25)).getError().toString());
        // Checked right after the click without waiting, so the form must stay shown immediately.
        assertNotEquals(HomeFragment.class, shown(main).getClass());
    }
}
