// Stand-in for the permission library's PermissionUtil: only its PermissionCallback interface.
package com.wpsdk.permission.newapi;

import java.util.List;

public class PermissionUtil {
    public interface PermissionCallback {
        void onPermissionResult(List<String> grantedList, List<String> deniedList, List<String> neverAskAgainList);
    }
}
