/*
 * Builds and caches a per-package cache signature derived from the app's version code. get looks
 * the package name up in a concurrent map and, on a miss, calls create, which reads PackageInfo
 * through getPackageInfo2 and turns its versionCode into an ObjectKey. If the package info cannot
 * be read, versionOf falls back to a random UUID. That key never equals one from another create
 * call, but the map keeps it stable for the rest of the process.
 */
package app.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * this class mean to add another key for defining uniqueness of caching
 */

public final class AppVersionSignature {


    @Nullable
    private static PackageInfo getPackageInfo2(@NonNull Context context) {
        try {

            // Flags 0 asks only for basic package info, which is enough to read versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), /*flags=*/ 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
        }
        // Reached only after NameNotFoundException; the null makes versionOf use the UUID
        // fallback.
        return null;
    }

    @NonNull
    private static String versionOf(@Nullable PackageInfo packageInfo) {
        // Example: versionCode 42 gives the string "42".
        return packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
    }

    /**
     * Keyed by package name and shared by all callers, so each package gets one key per process.
     */
    private static final ConcurrentMap<String, Key> signatureCache = new ConcurrentHashMap<>();

    /**
     * Returns an {@link Key} that uniquely identifies the app version and caches it.
     */
    @NonNull
    public static Key get(@NonNull Context context) {
        String packageName = context.getPackageName();
        Key result = signatureCache.get(packageName);
        // Two threads can both miss and both create a key. putIfAbsent keeps only the first one
        // stored, and the loser returns that stored key, so every caller sees the same instance.
        if (result == null) {
            result = create(context);
            Key alreadyCached = signatureCache.putIfAbsent(packageName, result);
            if (alreadyCached != null) {
                result = alreadyCached;
            }
        }
        return result;
    }

    @NonNull
    private static Key create(@NonNull Context context) {
        String versionCode = versionOf(getPackageInfo2(context));
        return new ObjectKey(versionCode);
    }
}
