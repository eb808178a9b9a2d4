/*
 * Receives license-check outcomes from the licensing library through interface s. When a() fires
 * and the activity is not finishing, it posts ShowDialogRunnable to the UI thread, since Android
 * dialogs must be shown there.
 */
package com.mironia.SpaceOutFull;

import com.android.vending.licensing.i;
import com.android.vending.licensing.s;

final class LicenseCallback implements s {
	final SpaceOutFull game;
	
	LicenseCallback( SpaceOutFull game ) {
		this.game = game;
	}

	@Override
	public final void a() {
        // Should not allow access: show the unlicensed dialog.
        if ( !game.isFinishing() ) {
            game.runOnUiThread( new ShowDialogRunnable( this ) );
        }
	}

	@Override
	public final void a( i data ) {
		if ( game.isFinishing() ) {
			return;
		}
	}

	@Override
	public final void b() {
		if ( game.isFinishing() ) {
			return;
		}
	}
}
