/*
 * Sets the ePub viewer's title when run; EPubTitleBridge posts it to the activity's handler
 * carrying the title the page reported.
 */
package info.bralenor.files.Activities;

class EPubSetTitleRunnable implements Runnable {

    final EPubTitleBridge owner;
    final String title;

    EPubSetTitleRunnable(EPubTitleBridge ePubTitleBridge, String title) {
        owner = ePubTitleBridge;
        this.title = title;
    }

    @Override
    public void run()
    {
        this.owner.activity.setTitle(this.title);
    }
}
