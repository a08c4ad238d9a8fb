/*
 * Sets the DOC viewer's title when run; DOCTitleBridge posts it to the activity's handler with the
 * title the page reported.
 */
package info.bralenor.files.Activities;

class DOCSetTitleRunnable implements Runnable {

    final DOCTitleBridge owner;
    final String title;

    DOCSetTitleRunnable(DOCTitleBridge docTitleBridge, String title) {
        owner = docTitleBridge;
        this.title = title;
    }

    @Override
    public void run()
    {
        this.owner.activity.setTitle(this.title);
    }

}
