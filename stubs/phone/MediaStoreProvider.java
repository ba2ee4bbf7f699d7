// Host stand-in for an Android phone's MediaStore content provider (authority "media"): an
// in-memory "files" table filled from the files under external storage, for Robolectric runs.
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import java.io.File;
import java.net.URLConnection;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static final String AUTHORITY = "media";
    private static final Uri FILES_URI = Uri.parse("content://media/external/file");
    private static final int FILES = 1;
    private static final int FILE_ID = 2;
    private static final int IMAGES = 3;
    private static final int VIDEO = 4;
    private static final int AUDIO = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "external/file", FILES);
        MATCHER.addURI(AUTHORITY, "external/file/#", FILE_ID);
        MATCHER.addURI(AUTHORITY, "external/images/media", IMAGES);
        MATCHER.addURI(AUTHORITY, "external/video/media", VIDEO);
        MATCHER.addURI(AUTHORITY, "external/audio/media", AUDIO);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, title TEXT, title_key TEXT, mime_type TEXT,"
                + " media_type INTEGER, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
                + " datetaken INTEGER, bucket_id INTEGER, bucket_display_name TEXT)");
        scan(Environment.getExternalStorageDirectory());
        return true;
    }

    /** Inserts a row for every regular file below dir. */
    private void scan(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                scan(child);
            } else if (child.isFile()) {
                db.insert("files", null, rowFor(child));
            }
        }
    }

    /** The columns a phone's media scanner would record for this file. */
    private static ContentValues rowFor(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String title = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
        String mime = ext.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime == null) {
            mime = URLConnection.guessContentTypeFromName(name);
        }
        int mediaType = 0;
        if (mime != null) {
            if (mime.startsWith("image/")) {
                mediaType = 1;
            } else if (mime.startsWith("audio/")) {
                mediaType = 2;
            } else if (mime.startsWith("video/")) {
                mediaType = 3;
            }
        }
        long modified = file.lastModified();
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", name);
        row.put("title", title);
        row.put("title_key", title.toLowerCase(Locale.ROOT));
        row.put("mime_type", mime);
        row.put("media_type", mediaType);
        row.put("_size", file.length());
        row.put("date_added", modified / 1000);
        row.put("date_modified", modified / 1000);
        row.put("datetaken", modified);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            row.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            row.put("bucket_display_name", parent.getName());
        }
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        switch (MATCHER.match(uri)) {
            case FILES:
                break;
            case IMAGES:
                builder.appendWhere("media_type=1");
                break;
            case VIDEO:
                builder.appendWhere("media_type=3");
                break;
            case AUDIO:
                builder.appendWhere("media_type=2");
                break;
            // A single-row URI (external/file/#) falls through to here and throws in this stub,
            // while the real MediaStore provider answers it with that one row.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != FILES || values == null || values.getAsString("_data") == null) {
            return null;
        }
        // Only _data is read and the row is rebuilt from the file on disk, so any other supplied
        // columns are dropped, unlike the real provider, which stores them.
        long id = db.insert("files", null, rowFor(new File(values.getAsString("_data"))));
        return id < 0 ? null : ContentUris.withAppendedId(FILES_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != FILE_ID) {
            return 0;
        }
        return db.delete("files", "_id=?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports zero rows, unlike the real provider, which applies the given
        // values.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, whereas the real provider reports MIME types.
        return null;
    }
}
