// Stand-in for the distribution wrapper library's purchase screen (com.buongiorno.wrapper.billing, not served):
// the stand-in store answers unpaid, so it finishes at once with RESULT_CANCELED.
package com.buongiorno.wrapper.billing;

import android.app.Activity;
import android.os.Bundle;

public class BillingActivity_ extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
