// Stand-in for XXPermissions (getActivity, not served): thrown when a requested permission is not
// declared in the manifest.
package com.hjq.permissions;

public final class ManifestRegisterException extends RuntimeException {
    public ManifestRegisterException() {
        super("No permissions are registered in the AndroidManifest.xml file");
    }

    public ManifestRegisterException(String permission) {
        super(permission + ": Permissions are not registered in the AndroidManifest.xml file");
    }
}
