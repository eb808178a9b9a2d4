/*
 * Creates levels as its LevelRegistry parent does, while repeating the license check through the
 * game's shared licenseChecker, and passes each policy result on to the game.
 */
package com.mironia.SpaceOutFull;

import com.android.vending.licensing.f;
import com.android.vending.licensing.i;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.levels.LevelRegistry;
import com.mironia.Z3DLib.texture.GlRenderer;

public final class LicenseScene extends LevelRegistry implements f 
{
    private com.android.vending.licensing.b policy = new com.android.vending.licensing.b( this );
    private long lastCheckTime;
    private boolean licensed = false;
	
    public LicenseScene( SpaceOutFull game ) {
		super( game );
	}

	// Re-checks the license at most every 30 seconds until it has been granted.
	@Override
	public final LevelScene createLevel( GlRenderer renderer, int levelNum )
	{
		if ( !licensed ) {
			long t = System.currentTimeMillis();
			// lastCheckTime starts at 0, so the first level always triggers a check; after a check
			// at 100000 ms, the next one comes only after 130000 ms.
			if ( t > lastCheckTime + 30 * 1000 ) {
		        ((SpaceOutFull)game).licenseChecker.a( policy );
				lastCheckTime = t;
			}
		}
		return super.createLevel( renderer, levelNum );
	}

	@Override
	public final void a( boolean result, i data ) 
	{
		// licensed is never reset, so once access is granted the checks stop.
		if ( result ) {
			licensed = true;
		}
		// The game is told about denial, hence !result. Without data, empty strings are sent in
		// its place.
		if ( data != null ) {
			game.onLicenseResult( !result, data.h, data.g );
		}
		else {
			game.onLicenseResult( !result, "", "" );
		}
	}
}
