/*
 * Static facade over app-op checks, with the implementation chosen once at class load by SDK
 * level. On API 23 and later, calls go to AppOpsManager. On earlier levels, permissionToOp returns
 * null and noteProxyOp returns MODE_IGNORED without any system call.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

public final class PermissionOps {
    /**
     * Set once in the static block below; both static methods delegate to it.
     */
    private static PermissionOps.BaseImpl impl;

    public PermissionOps() {
    }

    public static String permissionToOp(String permission) {
        return impl.permissionToOp(permission);
    }

    public static int noteProxyOp(Context context, String op, String packageName) {
        return impl.noteProxyOp(context, op, packageName);
    }

    static {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            impl = new PermissionOps.Api23Impl();
        } else {
            impl = new PermissionOps.BaseImpl();
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    static final class Api23Impl extends PermissionOps.BaseImpl {
        Api23Impl() {
        }

        @Override
        public final String permissionToOp(String permission) {
            return AppOpsManager.permissionToOp(permission);
        }

        @Override
        public final int noteProxyOp(Context context, String op, String packageName) {
            // Looks up AppOpsManager from the given context, records the proxy op for packageName
            // and returns the resulting mode.
            return context.getSystemService(AppOpsManager.class).noteProxyOp(op, packageName);
        }
    }

    static class BaseImpl {
        BaseImpl() {
        }

        public String permissionToOp(String permission) {
            return null;
        }

        public int noteProxyOp(Context context, String op, String packageName) {
            return AppOpsManager.MODE_IGNORED;
        }
    }
}
