package info.bralenor.files;

import java.util.TimerTask;

import info.bralenor.files.utils.Logger;

/**
 * Only clears the shared pinUnlocked flag; it closes no screen itself.
 */
final class PinTimeoutTask extends TimerTask {
    @Override
    public void run() {
        Logger.info( "ExampleDrive", "PIN code protection kick in!" );
        WebDAVNavApp.pinUnlocked = false;
    }
}
