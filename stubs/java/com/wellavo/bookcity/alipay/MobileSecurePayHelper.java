// Stand-in for the Alipay secure-pay plugin helper: the plugin counts as installed, and a payment
// is never made, so pay() answers unpaid unless a test has called setPaidForTest(true).
package com.wellavo.bookcity.alipay;

import android.content.Context;

public class MobileSecurePayHelper {

	private static boolean mPaidForTest = false;

	public MobileSecurePayHelper(Context context) {
	}

	public static void setPaidForTest(boolean paid) {
		mPaidForTest = paid;
	}

	public boolean detectMobile_sp() {
		return true;
	}

	public boolean pay(String orderInfo) {
		return mPaidForTest;
	}
}
