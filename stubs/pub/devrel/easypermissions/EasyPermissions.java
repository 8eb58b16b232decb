// Stand-in for the EasyPermissions library, pub.devrel.easypermissions.EasyPermissions (its served
// release needs AndroidX): asks for runtime permissions through the support library and hands the
// answer on to PermissionCallbacks.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyPermissions {

	public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
		void onPermissionsGranted(int requestCode, List<String> perms);

		void onPermissionsDenied(int requestCode, List<String> perms);
	}

	public static boolean hasPermissions(Context context, String... perms) {
		for (String perm : perms) {
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * When the system says the user should be told why, the rationale is shown first; declining it
	 * counts as denying every permission.
	 */
	public static void requestPermissions(final Activity host, String rationale, final int requestCode,
										  final String... perms) {
		boolean explain = false;
		for (String perm : perms) {
			explain |= ActivityCompat.shouldShowRequestPermissionRationale(host, perm);
		}
		if (!explain) {
			ActivityCompat.requestPermissions(host, perms, requestCode);
			return;
		}
		new AlertDialog.Builder(host)
				.setMessage(rationale)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						(dialog, which) -> ActivityCompat.requestPermissions(host, perms, requestCode))
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
					if (host instanceof PermissionCallbacks) {
						((PermissionCallbacks) host).onPermissionsDenied(requestCode, Arrays.asList(perms));
					}
				})
				.show();
	}

	/** Splits the answer into granted and denied permissions and tells each receiver of both. */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
												  Object... receivers) {
		List<String> granted = new ArrayList<>();
		List<String> denied = new ArrayList<>();
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				granted.add(permissions[i]);
			} else {
				denied.add(permissions[i]);
			}
		}
		for (Object receiver : receivers) {
			if (!(receiver instanceof PermissionCallbacks)) {
				continue;
			}
			if (!granted.isEmpty()) {
				((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
			}
			if (!denied.isEmpty()) {
				((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
			}
		}
	}

	/** Denied with "don't ask again": the system no longer offers to explain. */
	public static boolean somePermissionPermanentlyDenied(Activity host, List<String> deniedPerms) {
		for (String perm : deniedPerms) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(host, perm)) {
				return true;
			}
		}
		return false;
	}
}
