/*
 * Registers itself, through install, as the provider of the media authority and keeps one list of
 * items. That list is shared by the host's :media adds, the gallery pick and the ContentResolver
 * calls, so install must run before add or pick, which lock on the instance it made. Each added
 * file is typed by its extension and numbered from nextId, and any file that is not an image is
 * scanned for MP4 boxes. boxes walks the box tree into Track records and the mvhd duration, and
 * samples joins each track's sample bytes chunk by chunk for Robolectric's MediaExtractor. Queries
 * rebuild MatrixCursor rows from the items on every call, measuring an image's size once from its
 * header.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the device's media store (the MediaStore provider, authority "media"), which
 * Robolectric does not have. It serves the real image, video and audio files the host is given
 * ({@code :media <file or folder> [album]}; a folder adds the files in it, the album defaults to the
 * folder's name): rows of the MediaStore columns, queried with {@code column=?} selections joined
 * by AND and one sort column, and the files' bytes. Images get their size from their header, videos
 * their duration and tracks from their MP4 boxes (the tracks also go to Robolectric's
 * MediaExtractor). Inserts write new files under a Pictures folder of the device's storage. It also
 * plays the system gallery: a pick of {@code image/*} gives the newest image, or is cancelled when
 * the device has none.
 */
public final class DeviceMedia extends ContentProvider {
    private static final String[] COLUMNS = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.IS_PENDING};

    private static final class Item {
        long id;
        String kind; // images, video, audio
        File file;
        String mime;
        String album;
        String relativePath;
        int width;
        int height;
        long durationMs;
        long added;
        boolean pending;
    }

    private static DeviceMedia current;
    private final List<Item> items = new ArrayList<>();
    private long nextId = 1;
    private File storage;

    /** Puts an empty media store on the device of this test or start. */
    public static void install(Context app) {
        current = new DeviceMedia();
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        current.attachInfo(app, info);
        try {
            current.storage = Files.createTempDirectory("device-storage").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, current);
    }

    /** {@code :media <file or folder> [album]} */
    public static void command(Host host, String arg) {
        String[] parts = arg.trim().split("\\s+", 2);
        File f = new File(parts[0]);
        File[] files = f.isDirectory() ? f.listFiles(File::isFile) : new File[] {f};
        if (files == null || !f.exists()) {
            System.out.println("HOST no media at " + parts[0]);
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String album = parts.length > 1 ? parts[1] : file.getAbsoluteFile().getParentFile().getName();
            Uri uri = add(file, album);
            System.out.println("HOST media " + (uri == null ? "skipped " + file : uri + " " + file.getName() + " in " + album));
        }
    }

    /** Adds a file the device holds; returns its content URI, or null when it is no media. */
    public static Uri add(File file, String album) {
        synchronized (current) {
            return current.addItem(file, album);
        }
    }

    /** The system gallery's answer to an {@code ACTION_PICK} of {@code image/*}. */
    public static boolean pick(Host host, Activity caller, Intent intent, int requestCode) {
        if (!Intent.ACTION_PICK.equals(intent.getAction()) || !"image/*".equals(intent.getType())) return false;
        Uri newest = null;
        synchronized (current) {
            for (Item item : current.items) {
                if (item.kind.equals("images") && !item.pending) newest = uriOf(item);
            }
        }
        System.out.println("SYSTEM gallery pick: " + (newest == null ? "no image, cancelled" : newest));
        if (caller != null && requestCode >= 0) {
            shadowOf(caller).callOnActivityResult(requestCode, newest == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    newest == null ? null : new Intent().setData(newest));
        }
        return true;
    }

    private Uri addItem(File file, String album) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        Item item = new Item();
        item.file = file.getAbsoluteFile();
        item.album = album;
        item.relativePath = album + "/";
        switch (ext) {
            case "jpg": case "jpeg": case "png": case "webp": case "gif":
                item.kind = "images";
                item.mime = "image/" + (ext.equals("jpg") ? "jpeg" : ext);
                break;
            case "mp4": case "m4v": case "3gp": case "mov":
                item.kind = "video";
                item.mime = ext.equals("3gp") ? "video/3gpp" : ext.equals("mov") ? "video/quicktime" : "video/mp4";
                break;
            case "m4a": case "aac": case "mp3": case "ogg": case "wav":
                item.kind = "audio";
                item.mime = ext.equals("m4a") ? "audio/mp4" : ext.equals("mp3") ? "audio/mpeg" : "audio/" + ext;
                break;
            default:
                return null;
        }
        item.id = nextId++;
        item.added = System.currentTimeMillis() / 1000;
        items.add(item);
        Uri uri = uriOf(item);
        if (!item.kind.equals("images")) readMp4(item, uri);
        return uri;
    }

    private static Uri uriOf(Item item) {
        return ContentUris.withAppendedId(collection(item.kind), item.id);
    }

    private static Uri collection(String kind) {
        switch (kind) {
            case "video": return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            case "audio": return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            default: return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** content://media/external/<kind>/media[/<id>]; its thumbnails table holds no rows. */
    private synchronized List<Item> match(Uri uri) {
        List<String> seg = uri.getPathSegments();
        List<Item> out = new ArrayList<>();
        if (seg.size() < 3 || !seg.get(2).equals("media")) return out;
        for (Item item : items) {
            if (!item.kind.equals(seg.get(1))) continue;
            if (seg.size() > 3 && item.id != Long.parseLong(seg.get(3))) continue;
            out.add(item);
        }
        return out;
    }

    private Item one(Uri uri) throws FileNotFoundException {
        List<Item> found = match(uri);
        if (found.size() != 1 || found.get(0).file == null) throw new FileNotFoundException(uri.toString());
        return found.get(0);
    }

    private Object value(Item item, String column) {
        switch (column) {
            case MediaStore.MediaColumns._ID: return item.id;
            case MediaStore.MediaColumns.DATA: return item.file.getPath();
            case MediaStore.MediaColumns.DISPLAY_NAME: return item.file.getName();
            case MediaStore.MediaColumns.MIME_TYPE: return item.mime;
            case MediaStore.MediaColumns.SIZE: return item.file.length();
            case MediaStore.MediaColumns.WIDTH: return size(item)[0];
            case MediaStore.MediaColumns.HEIGHT: return size(item)[1];
            case MediaStore.MediaColumns.DATE_MODIFIED: return item.file.lastModified() / 1000;
            case MediaStore.MediaColumns.DATE_ADDED: return item.added;
            case MediaStore.MediaColumns.BUCKET_ID: return (long) item.album.hashCode();
            case MediaStore.MediaColumns.BUCKET_DISPLAY_NAME: return item.album;
            case MediaStore.MediaColumns.DURATION: return item.durationMs;
            case MediaStore.MediaColumns.RELATIVE_PATH: return item.relativePath;
            case MediaStore.MediaColumns.IS_PENDING: return item.pending ? 1 : 0;
            default: throw new IllegalArgumentException("no column " + column);
        }
    }

    /** Images are measured from their header when first asked (inserted ones are written later). */
    private static int[] size(Item item) {
        if (item.width == 0 && item.kind.equals("images")) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(item.file.getPath(), o);
            item.width = Math.max(o.outWidth, 0);
            item.height = Math.max(o.outHeight, 0);
        }
        return new int[] {item.width, item.height};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        List<Item> rows = new ArrayList<>();
        for (Item item : match(uri)) {
            if (!item.pending && matches(item, selection, selectionArgs)) rows.add(item);
        }
        // Only the first word is taken as the sort column, and a second word of DESC reverses the
        // order; the real provider accepts any SQL ORDER BY, including several columns.
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            String[] s = sortOrder.trim().split("\\s+");
            Comparator<Item> by = (a, b) -> compare(value(a, s[0]), value(b, s[0]));
            rows.sort(s.length > 1 && s[1].equalsIgnoreCase("DESC") ? by.reversed() : by);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Item item : rows) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) row[i] = value(item, columns[i]);
            cursor.addRow(row);
        }
        return cursor;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        return ((Comparable) a).compareTo(b);
    }

    /** {@code a=? AND b=?}; anything else is refused as the real store refuses bad SQL. */
    private boolean matches(Item item, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) return true;
        // The real provider takes any SQL WHERE clause, but here literals, OR, LIKE and other
        // operators throw. Each term is matched by comparing the column's value as text with its
        // argument, so an _ID of 3 matches the argument "3".
        String[] terms = selection.split("(?i)\\s+AND\\s+");
        for (int i = 0; i < terms.length; i++) {
            String[] kv = terms[i].split("=");
            if (kv.length != 2 || !kv[1].trim().equals("?")) throw new IllegalArgumentException("selection " + selection);
            if (!String.valueOf(value(item, kv[0].trim())).equals(args[i])) return false;
        }
        return true;
    }

    @Override
    public String getType(Uri uri) {
        List<Item> found = match(uri);
        return found.size() == 1 ? found.get(0).mime : null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(one(uri).file, ParcelFileDescriptor.parseMode(mode));
    }

    /** A new file of the given name under the relative path (default Pictures/) of the storage. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        List<String> seg = uri.getPathSegments();
        Item item = new Item();
        item.kind = seg.get(1);
        item.relativePath = values.containsKey(MediaStore.MediaColumns.RELATIVE_PATH)
                ? values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) : "Pictures";
        if (!item.relativePath.endsWith("/")) item.relativePath += "/";
        File dir = new File(storage, item.relativePath);
        dir.mkdirs();
        item.file = new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        item.mime = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        String[] folders = item.relativePath.split("/");
        item.album = folders[folders.length - 1];
        Integer pending = values.getAsInteger(MediaStore.MediaColumns.IS_PENDING);
        item.pending = pending != null && pending == 1;
        item.id = nextId++;
        item.added = System.currentTimeMillis() / 1000;
        items.add(item);
        return uriOf(item);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<Item> found = match(uri);
        Integer pending = values.getAsInteger(MediaStore.MediaColumns.IS_PENDING);
        for (Item item : found) {
            if (pending != null) item.pending = pending == 1;
        }
        return found.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<Item> found = match(uri);
        for (Item item : found) {
            items.remove(item);
            if (item.file.getPath().startsWith(storage.getPath())) item.file.delete();
        }
        return found.size();
    }

    // ------------------------------------------------------------------ MP4 boxes

    private static final class Track {
        String handler = "";
        String codec = "";
        int width;
        int height;
        int[] sampleSizes = new int[0];
        long[] chunkOffsets = new long[0];
        int[][] samplesPerChunk = new int[0][];
    }

    /** Reads duration, size and tracks of an MP4 file; the tracks feed Robolectric's MediaExtractor. */
    private void readMp4(Item item, Uri uri) {
        try {
            ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(item.file.toPath()));
            List<Track> tracks = new ArrayList<>();
            boxes(buf, 0, buf.limit(), item, tracks);
            for (Track t : tracks) {
                if (t.handler.equals("vide")) {
                    item.width = t.width;
                    item.height = t.height;
                }
                String mime = mimeOf(t.codec);
                if (mime == null) continue;
                MediaFormat format = new MediaFormat();
                format.setString(MediaFormat.KEY_MIME, mime);
                ShadowMediaExtractor.addTrack(DataSource.toDataSource(getContext(), uri), format, samples(buf, t));
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("HOST media " + item.file + " has no readable MP4 boxes: " + e);
        }
    }

    private static String mimeOf(String codec) {
        switch (codec) {
            case "mp4a": return MediaFormat.MIMETYPE_AUDIO_AAC;
            case ".mp3": return MediaFormat.MIMETYPE_AUDIO_MPEG;
            case "Opus": return MediaFormat.MIMETYPE_AUDIO_OPUS;
            case "ac-3": return MediaFormat.MIMETYPE_AUDIO_AC3;
            case "avc1": case "avc3": return MediaFormat.MIMETYPE_VIDEO_AVC;
            case "hvc1": case "hev1": return MediaFormat.MIMETYPE_VIDEO_HEVC;
            case "mp4v": return MediaFormat.MIMETYPE_VIDEO_MPEG4;
            default: return null;
        }
    }

    private static void boxes(ByteBuffer buf, int start, int end, Item item, List<Track> tracks) {
        int pos = start;
        while (pos + 8 <= end) {
            long size = buf.getInt(pos) & 0xffffffffL;
            String type = new String(new byte[] {buf.get(pos + 4), buf.get(pos + 5), buf.get(pos + 6), buf.get(pos + 7)}, java.nio.charset.StandardCharsets.ISO_8859_1);
            int header = 8;
            if (size == 1) {
                size = buf.getLong(pos + 8);
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            int body = pos + header;
            int next = (int) Math.min(end, pos + size);
            Track t = tracks.isEmpty() ? null : tracks.get(tracks.size() - 1);
            switch (type) {
                case "moov": case "mdia": case "minf": case "stbl":
                    boxes(buf, body, next, item, tracks);
                    break;
                case "trak":
                    tracks.add(new Track());
                    boxes(buf, body, next, item, tracks);
                    break;
                case "mvhd": {
                    boolean v1 = buf.get(body) == 1;
                    long timescale = buf.getInt(body + (v1 ? 20 : 12)) & 0xffffffffL;
                    long duration = v1 ? buf.getLong(body + 24) : buf.getInt(body + 16) & 0xffffffffL;
                    item.durationMs = timescale == 0 ? 0 : duration * 1000 / timescale;
                    break;
                }
                case "tkhd":
                    t.width = buf.getInt(next - 8) >>> 16;
                    t.height = buf.getInt(next - 4) >>> 16;
                    break;
                case "hdlr":
                    t.handler = fourcc(buf, body + 8);
                    break;
                case "stsd":
                    t.codec = fourcc(buf, body + 12);
                    break;
                case "stsz": {
                    int fixed = buf.getInt(body + 4);
                    int[] sizes = new int[buf.getInt(body + 8)];
                    for (int i = 0; i < sizes.length; i++) sizes[i] = fixed != 0 ? fixed : buf.getInt(body + 12 + 4 * i);
                    t.sampleSizes = sizes;
                    break;
                }
                case "stco": case "co64": {
                    long[] offsets = new long[buf.getInt(body + 4)];
                    for (int i = 0; i < offsets.length; i++) {
                        offsets[i] = type.equals("co64") ? buf.getLong(body + 8 + 8 * i) : buf.getInt(body + 8 + 4 * i) & 0xffffffffL;
                    }
                    t.chunkOffsets = offsets;
                    break;
                }
                case "stsc": {
                    int[][] runs = new int[buf.getInt(body + 4)][];
                    for (int i = 0; i < runs.length; i++) {
                        runs[i] = new int[] {buf.getInt(body + 8 + 12 * i), buf.getInt(body + 12 + 12 * i)};
                    }
                    t.samplesPerChunk = runs;
                    break;
                }
                default:
                    break;
            }
            if (size < header) break;
            pos = next;
        }
    }

    private static String fourcc(ByteBuffer buf, int at) {
        return new String(new byte[] {buf.get(at), buf.get(at + 1), buf.get(at + 2), buf.get(at + 3)}, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** The track's samples in order, chunk by chunk. */
    private static byte[] samples(ByteBuffer buf, Track t) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int sample = 0;
        for (int c = 0; c < t.chunkOffsets.length; c++) {
            int perChunk = 0;
            for (int[] run : t.samplesPerChunk) if (run[0] <= c + 1) perChunk = run[1];
            long offset = t.chunkOffsets[c];
            for (int i = 0; i < perChunk && sample < t.sampleSizes.length; i++, sample++) {
                out.write(buf.array(), (int) offset, t.sampleSizes[sample]);
                offset += t.sampleSizes[sample];
            }
        }
        return out.toByteArray();
    }
}
