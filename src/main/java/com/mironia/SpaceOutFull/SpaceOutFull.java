/*
 * Sets up license checking as the game starts. It builds a checker from the device id, package
 * name and salt, and starts one check whose result goes to LicenseCallback. It then starts the
 * game with LicenseScene and ResultsScreen. licenseChecker stays public so LicenseScene can repeat
 * the check with its own policy object. onCreateDialog builds the unlicensed dialog that
 * LicenseCallback triggers, offering buy or quit.
 */
package com.mironia.SpaceOutFull;

import android.app.AlertDialog;
import android.app.Dialog;
import android.provider.Settings;

import com.android.vending.licensing.h;
import com.android.vending.licensing.q;
import com.android.vending.licensing.s;
import com.android.vending.licensing.v;
import com.mironia.SpaceOut.SpaceOut;
import com.mironia.Z3DLib.Renderer;
import com.mironia.levels.ResultsScreen;

public class SpaceOutFull extends SpaceOut {

    public v licenseChecker;

    private s callback;

    @Override
    public final void setupGame(Renderer renderer) 
    {
		// Construct the LicenseCheckerCallback. The library calls this when done.
		String deviceId = Settings.Secure.getString( getContentResolver(), Settings.Secure.ANDROID_ID );

		callback = new LicenseCallback( this );

		// Construct the LicenseChecker with a policy.
		licenseChecker = new v( this,
				new q( this, new h( SpaceOutFull.SALT, getPackageName(), deviceId ) ),
				SpaceOutFull.BASE64_PUBLIC_KEY );

		// Check the license
		licenseChecker.a( callback );

    	// The game starts without waiting for the check, whose result arrives later through the
    	// callback.
    	startGame( renderer, new LicenseScene( this ), new ResultsScreen( this ), "Full", "Market" );
    }

    /**
     * The id is ignored, so every request yields this same dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	// We have only one dialog.
        return new AlertDialog.Builder(SpaceOutFull.this)
            .setTitle( R.string.unlicensed_dialog_title)
            .setMessage( R.string.unlicensed_dialog_body)
            .setPositiveButton( R.string.buy_button, new BuyClickListener( this ) )
            .setNegativeButton( R.string.quit_button, new QuitClickListener( this ) )
            .create();
    }

    // Placeholder salt: replace with 20 random bytes.
    static private final byte[] SALT = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    };
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

}
