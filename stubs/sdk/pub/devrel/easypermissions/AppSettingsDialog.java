// Stand-in for pub.devrel.easypermissions.AppSettingsDialog: tells the user a permission was denied for good and
// offers to open this app's system settings page.
package pub.devrel.easypermissions;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

public class AppSettingsDialog {

    private final Fragment mHost;

    private AppSettingsDialog(Fragment host) {
        mHost = host;
    }

    /**
     * The library opens settings for a result, so the host's onActivityResult fires on return. The
     * startActivity call here gives no result.
     */
    public void show() {
        new AlertDialog.Builder(mHost.getContext())
                .setTitle("需要权限")
                .setMessage("此功能需要的权限已被拒绝，请在设置中打开。")
                .setPositiveButton("去设置", (dialog, which) -> mHost.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mHost.getContext().getPackageName(), null))))
                .setNegativeButton("取消", null)
                .show();
    }

    public static class Builder {
        private final Fragment mHost;

        public Builder(Fragment host) {
            mHost = host;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(mHost);
        }
    }
}
