/*
 * Variant of RenvaVoActivity that hides the system bars once at creation.
 */
package com.renvavo;

import android.os.Bundle;

public class RenvaVoImmersiveActivity extends RenvaVoActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OnCreateActivateImmersiveMode();
	}
}
