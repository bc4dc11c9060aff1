// Stand-in for Google Play services' fonts provider (authority com.google.android.gms.fonts in
// package com.google.android.gms), which can't be had here. It serves the font files in
// stubs/host/fonts, copies of a machine font named after the families they stand for, and is
// signed with its own certificate, the one that the app's com_google_android_gms_fonts_certs names.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Base64;

import static org.robolectric.Shadows.shadowOf;

public final class FontsProvider extends ContentProvider {
    public static final String CERTIFICATE = "MIIBXTCCAQOgAwIBAgIIPQNK2gPWgh8wCgYIKoZIzj0EAwIwIjEgMB4GA1UEAxMXRm9udHMgcHJvdmlkZXIgc3RhbmQtaW4wIBcNMjYxMjE1MTE1NDM1WhgPMjEyNjExMjExMTU0MzVaMCIxIDAeBgNVBAMTF0ZvbnRzIHByb3ZpZGVyIHN0YW5kLWluMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEcz990FwyU+MZSYIUafVj0tdY1H2xZGzbLuPnBMV8L3k/gVEu28+1iUbkKULV9ZNUaokFb9KK2WyMtwK39yzL26MhMB8wHQYDVR0OBBYEFPpHKPfUIOwIi7xPbonecLfThoyoMAoGCCqGSM49BAMCA0gAMEUCIQDVScLhGqaI74ZaSRdMkcMDuyAdEdqRXCVJakbqPs2QgwIgRs6oeOoE8WyYyCvu7HaeMYXYKNMZ5NeFicxeUg5ePR0=";
    /**
     * Only these two families exist here; the Play services provider serves the whole Google Fonts
     * catalogue.
     */
    private static final String[] FAMILIES = {"Luckiest Guy", "Indie Flower"};

    /** Installs the provider into Robolectric's package manager, signed with its own certificate. */
    public static void install() {
        install(Base64.getDecoder().decode(CERTIFICATE));
    }

    public static void install(byte[] certificate) {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.google.android.gms.fonts";
        provider.packageName = "com.google.android.gms";
        provider.name = FontsProvider.class.getName();
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = provider.packageName;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = provider.packageName;
        provider.applicationInfo = pkg.applicationInfo;
        pkg.providers = new ProviderInfo[]{provider};
        pkg.signatures = new Signature[]{new Signature(certificate)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pkg);
        Robolectric.buildContentProvider(FontsProvider.class).create(provider);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The query is "name=<family>"; the answer is one font of that family, or none. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "file_id", "font_ttc_index", "font_weight", "font_italic", "result_code"});
        String query = selectionArgs[0];
        // Everything after name= is taken as the family name, so a query with further parameters
        // such as weight finds nothing, and a match always answers weight 400, not italic; the
        // Play services provider parses those parameters and matches weight and style.
        int id = Arrays.asList(FAMILIES).indexOf(query.substring(query.indexOf("name=") + 5));
        if (id >= 0 && fontFile(id).isFile()) {
            cursor.addRow(new Object[]{id, id, 0, 400, 0, 0});
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fontFile((int) ContentUris.parseId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private static File fontFile(int id) {
        return new File("stubs/host/fonts", FAMILIES[id] + ".ttf");
    }

    @Override
    public String getType(Uri uri) {
        return "font/ttf";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
