/*
 * STAND-IN for the phone's contacts app, which the recharge app's contact picker asks for a number
 * and which cannot be had here: a few made-up contacts. Its activity answers ACTION_PICK on
 * ContactsContract.Contacts.CONTENT_URI with the list of contacts (view android:id/list) and gives
 * back the URI of the one picked; its provider answers the queries of contacts (all, or one by its
 * URI) and of their phone numbers (selected by contact id). start() installs both on the
 * Robolectric phone, as the contacts app is installed on a phone. See README ("Stand-ins").
 */
package standin.recharge;

import android.app.Application;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class ContactsApp extends ListActivity {

    public static final String PACKAGE = "com.android.contacts";

    /** id, name and phone number (null: none) of each contact. */
    static final String[][] CONTACTS = {
            {"7", "Asha", "+91 (982) 001-2345"},
            {"8", "Rahul", "+91 70110 12345"},
            {"9", "Kiran", null},
    };

    /** Installs the contacts app and its provider on the phone that Robolectric runs. */
    public static String start(int port) throws Exception {
        Class.forName("org.robolectric.Robolectric").getMethod("setupContentProvider", Class.class, String.class)
                .invoke(null, Provider.class, Contacts.CONTENT_URI.getAuthority());
        Application app = (Application) Class.forName("org.robolectric.RuntimeEnvironment").getMethod("getApplication").invoke(null);
        Object pm = Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        pm.getClass().getMethod("installPackage", PackageInfo.class).invoke(pm, info);
        ComponentName component = new ComponentName(PACKAGE, ContactsApp.class.getName());
        pm.getClass().getMethod("addActivityIfNotPresent", ComponentName.class).invoke(pm, component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(Contacts.CONTENT_URI.getScheme());
        filter.addDataAuthority(Contacts.CONTENT_URI.getAuthority(), null);
        filter.addDataPath(Contacts.CONTENT_URI.getPath(), PatternMatcher.PATTERN_LITERAL);
        pm.getClass().getMethod("addIntentFilterForActivity", ComponentName.class, IntentFilter.class).invoke(pm, component, filter);
        return PACKAGE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1,
                getContentResolver().query(Contacts.CONTENT_URI, null, null, null, null),
                new String[]{Contacts.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, id)));
        finish();
    }

    /** The contacts: a contact URI gives that contact, the phone numbers are selected by "contact_id = id". */
    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            boolean phones = uri.toString().startsWith(Phone.CONTENT_URI.toString());
            // Phone rows are picked by the text after '=' in the selection, and selectionArgs are
            // ignored, so "contact_id = ?" with the id in args finds no row; the Android contacts
            // provider binds the args.
            String id = phones ? (selection == null ? null : selection.substring(selection.indexOf('=') + 1).trim())
                    : uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : null;
            // Projection and sort order are ignored and these columns always come back, unlike the
            // Android contacts provider, which returns the columns asked for.
            MatrixCursor cursor = new MatrixCursor(phones ? new String[]{Phone.CONTACT_ID, Phone.NUMBER}
                    : new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
            for (String[] contact : CONTACTS) {
                if (id != null && !id.equals(contact[0]) || phones && contact[2] == null) continue;
                cursor.addRow(phones ? new Object[]{contact[0], contact[2]} : new Object[]{contact[0], contact[1], contact[2] == null ? 0 : 1});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Null here; the Android contacts provider gives the MIME type of a contact or of the
            // contacts directory.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is stored: insert gives null and delete and update give 0, unlike the
            // Android contacts provider, which writes the change.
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
}
