/*
 * Finishes the game activity when its dialog button is clicked, whatever the dialog or button
 * index.
 */
package com.mironia.SpaceOutFull;

import android.content.DialogInterface;

final class QuitClickListener implements DialogInterface.OnClickListener 
{
	private SpaceOutFull game;
	
	QuitClickListener( SpaceOutFull game ) {
		this.game = game;
	}
	
	@Override
	public final void onClick( DialogInterface dialog, int arg1 ) {
        game.finish();
	}
}
