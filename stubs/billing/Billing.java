// Stand-in for the app store's in-app billing service (not reachable here): every purchase is
// answered later on the main thread, unpaid, unless a test has called setPaid(true).
package billing;

import android.os.Handler;
import android.os.Looper;

public class Billing {

	public interface PurchaseListener {
		void onPurchaseResult(String product, boolean paid);
	}

	private static boolean paid;

	/** For tests only: whether the next purchases are answered paid. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public static void purchase(final String product, final PurchaseListener listener) {
		final boolean answer = paid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseResult(product, answer);
			}
		});
	}
}
