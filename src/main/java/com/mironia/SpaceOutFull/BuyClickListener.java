/*
 * Dialog button handler that sends the user to the store page of the running package, whichever
 * button was pressed.
 */
package com.mironia.SpaceOutFull;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class BuyClickListener implements DialogInterface.OnClickListener 
{
	/**
	 * The activity used both for startActivity and for its package name.
	 */
	private SpaceOutFull game;
	
	BuyClickListener( SpaceOutFull game ) {
		this.game = game;
	}
	
	@Override
	public final void onClick( DialogInterface dialog, int arg1 ) {
        // Opens the store's page of this package.
        game.startActivity( new Intent( Intent.ACTION_VIEW,
                Uri.parse( "market://details?id=" + game.getPackageName() ) ) );
	}
}
