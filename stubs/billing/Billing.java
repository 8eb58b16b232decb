// Stand-in for the app store's in-app billing service (not reachable here): no purchase can be
// paid, so every purchase is answered later on the main thread, unpaid.
package billing;

import android.os.Handler;
import android.os.Looper;

public class Billing {

	public interface PurchaseListener {
		void onPurchaseResult(String product, boolean paid);
	}

	public static void purchase(final String product, final PurchaseListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseResult(product, false);
			}
		});
	}
}
