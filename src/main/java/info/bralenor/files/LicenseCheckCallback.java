/*
 * Reacts to the three results of a license check by calling the activity's scheduleInit.
 */
package info.bralenor.files;

import com.google.android.vending.licensing.LicenseCheckerCallback;

class LicenseCheckCallback implements LicenseCheckerCallback
{
    final WebDAVNav nav;

    private LicenseCheckCallback(WebDAVNav nav) {
        this.nav = nav;
    }

    @Override
    public void a(int reason) {
        // a and b schedule init only while the activity is not finishing.
        if(nav.isFinishing() != true)
            nav.scheduleInit();
    }

    @Override
    public void b(int reason) {
        if(nav.isFinishing() != true)
            nav.scheduleInit();
    }

    @Override
    public void c(int reason) {
        if(nav.isFinishing() != true)
        {

        }
        // The if block above is empty, so c schedules init whether or not the activity is
        // finishing.
        nav.scheduleInit();
    }

}
