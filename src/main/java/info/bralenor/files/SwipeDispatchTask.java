/*
 * Carries a swipe broadcast onto the UI handler. It reads the direction and coordinates from the
 * Intent's extras and passes them to the activity's onSwipeDetected.
 */
package info.bralenor.files;

import android.content.Intent;

import info.bralenor.files.utils.SwipeDirection;

class SwipeDispatchTask implements Runnable {
	final NotificationReceiver receiver;
	final Intent intent;

	SwipeDispatchTask(NotificationReceiver receiver, Intent intent) {
		this.receiver = receiver;
		this.intent = intent;
	}

	@Override
	public void run() {
		SwipeDirection direction = (SwipeDirection) intent.getExtras().get( "swipe_action" );
		// getFloat returns 0.0 for a missing key, so absent coordinates arrive as zero.
		float x = intent.getExtras().getFloat( "x" );
		float y = intent.getExtras().getFloat( "y" );
		receiver.nav.onSwipeDetected( direction, x, y );
	}
}
