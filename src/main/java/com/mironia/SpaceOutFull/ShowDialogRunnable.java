/*
 * Asks the game, reached through the owning callback, to show dialog 0 when run.
 */
package com.mironia.SpaceOutFull;

final class ShowDialogRunnable implements Runnable 
{
	private com.mironia.SpaceOutFull.LicenseCallback owner;
	
	ShowDialogRunnable( com.mironia.SpaceOutFull.LicenseCallback owner ) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.game.showDialog( 0 );
	}
}
