/*
 * Classifies a touch as a swipe by comparing where it went down with where it lifted. ACTION_DOWN
 * records the start and clears direction. ACTION_UP measures both deltas against a 50-pixel
 * threshold, preferring horizontal, and broadcasts any detected direction with the lift
 * coordinates. The direction stays readable through hasSwipe and getDirection until the next
 * ACTION_DOWN, and onTouch always returns false, so the view's own touch handling still runs.
 */
package info.bralenor.files.utils;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener {

	private static final String TAG = "SwipeDetector"; 
	
    private SwipeDirection direction = SwipeDirection.None;
    /**
     * The distance in pixels must be exceeded, not just reached: a move of exactly 50 is not a
     * swipe.
     */
    private static final int SWIPE_THRESHOLD = 50;
	private float startX;
	private float startY;
	private float endX;
	private float endY;
	
	
    public boolean hasSwipe() {
        return direction != SwipeDirection.None;
    }

    public SwipeDirection getDirection() {
        return direction;
    }
    
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		Logger.debug("SWIPE", "TOUCH");
		
		switch (event.getAction()) {
		
	         case MotionEvent.ACTION_DOWN: {
	             startX = event.getX();
	             startY = event.getY(); 
	             direction = SwipeDirection.None;
	             break;
	         }	
			
	         case MotionEvent.ACTION_MOVE: {
	        	 Logger.debug("SWIPE", "MOVE");
	        	 break;
	         }
	         
	         case MotionEvent.ACTION_UP: {
		             
		             endX = event.getX();
		             endY = event.getY();
		             // Start minus end: a finger moving from x 200 to x 100 gives 100, which is
		             // positive, so RL; moving right gives a negative value and LR.
		             float swipeValueX = startX - endX;
		             float swipeValueY = startY - endY;
	             
		             // Horizontal is tested first, so a diagonal of 100 by 100 counts as
		             // horizontal; the vertical check runs only when x moved 50 or less.
		             if (Math.abs(swipeValueX) > SWIPE_THRESHOLD) {
		            	 
		                 //Horizontal swipe detected
		                 if (swipeValueX < 0) {
		                     Logger.info(TAG,"Swipe Left to Right");
		                     direction = SwipeDirection.LR;
		                 } 
		                 
		                 if (swipeValueX > 0) {
		                     Logger.info(TAG, "Swipe Right to Left");
		                     direction = SwipeDirection.RL;
		                 } 
		                 
		             } else if (Math.abs(swipeValueY) > SWIPE_THRESHOLD) {
		            	 
		            	 
		                 //Vertical Swipe Detected.
		                 if (swipeValueY < 0) {
		                	 
		                     Logger.info(TAG, "Swipe Top to Bottom");
		                     direction = SwipeDirection.TB;
		                 } 
		                 
		                 if (swipeValueY > 0)
		                 {
		                     Logger.info(TAG, "Swipe Bottom to Top");
		                     direction = SwipeDirection.BT;
		                 }
		             }
		             
		            // Receivers get the enum as a Serializable extra, plus the lift position in x
		            // and y.
		            if(direction != SwipeDirection.None) {
	            	 
		            	 Intent notificationIntent = new Intent();
		     	         notificationIntent.setAction("info.bralenor.files.NOTIFY_SWIPE_DETECTED");
		     	         notificationIntent.putExtra("swipe_action", direction);
		     	        notificationIntent.putExtra("x", event.getX());
		 	        	notificationIntent.putExtra("y", event.getY());
		     	
		     	         view.getContext().sendBroadcast(notificationIntent);	
		             }
		             
	             break;
	         }
		}
		
        return false;
     }
}
