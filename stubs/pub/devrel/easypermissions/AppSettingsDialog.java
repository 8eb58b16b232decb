// Stand-in for the EasyPermissions library's pub.devrel.easypermissions.AppSettingsDialog (its
// served release needs AndroidX): a dialog that offers to open this app's system settings, where
// permanently denied permissions can be granted.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {

	private final Activity host;

	private AppSettingsDialog(Activity host) {
		this.host = host;
	}

	public void show() {
		new AlertDialog.Builder(host)
				.setTitle("Permissions needed")
				.setMessage("Some permissions were turned down for good. Grant them in this app's settings.")
				.setPositiveButton(android.R.string.ok, (dialog, which) -> host.startActivity(
						new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", host.getPackageName(), null))))
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public static class Builder {

		private final Activity host;

		public Builder(Activity host) {
			this.host = host;
		}

		public AppSettingsDialog build() {
			return new AppSettingsDialog(host);
		}
	}
}
