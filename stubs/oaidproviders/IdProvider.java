// Stand-in base for an identifier content provider on the device (see ManufacturerIdProvider,
// HostAppOaidProvider): every query answers one row holding an identifier it generated.
package oaidproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.UUID;

/**
 * Every query, whatever its URI or arguments, returns one row with a random ID made per instance,
 * not a persistent device identifier.
 */
public abstract class IdProvider extends ContentProvider {

    public final String id = UUID.randomUUID().toString();
    private final String column;

    protected IdProvider(String column) {
        this.column = column;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[] {column});
        cursor.addRow(new Object[] {id});
        return cursor;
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
