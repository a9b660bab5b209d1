/*
 * Lets a layout manager choose snap targets for resting and flinging.
 */
package be.zentevan.vtm.hetnieuws.ui.now.util;

public interface ISnappyLayoutManager
{
	int getFixScrollPos();

	int getPositionForVelocity(int velocityX, int velocityY);
}
