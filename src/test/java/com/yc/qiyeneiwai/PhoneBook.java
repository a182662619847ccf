package com.yc.qiyeneiwai;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's address book (a device): a contacts provider holding the phone rows a test inserts
 * through the content resolver (display_name, data1 = number); queries list them as mobile phone
 * rows, those whose name holds the first selection argument's words where one is given.
 */
public class PhoneBook extends ContentProvider {
    private static final String[] COLUMNS = {ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE};
    private final List<Object[]> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        String words = selectionArgs == null ? "" : selectionArgs[0].replace("%", "");
        for (Object[] row : rows) {
            if (((String) row[1]).contains(words)) {
                // the asked columns, in the asked order
                Object[] out = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    int at = java.util.Arrays.asList(COLUMNS).indexOf(columns[i]);
                    out[i] = at < 0 ? null : row[at];
                }
                cursor.addRow(out);
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        int id = rows.size() + 1;
        rows.add(new Object[]{id, values.getAsString(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME),
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER),
                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    /** A row as the user keeps it in the phone's address book. */
    public static void add(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
