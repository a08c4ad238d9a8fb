package info.bralenor.files.Activities;

class CastApplicationResultListener implements com.google.android.gms.common.api.ai {
    final CastConnectionCallbacks owner;

    CastApplicationResultListener(CastConnectionCallbacks owner) {
        this.owner = owner;
    }

    @Override
    public void a(com.google.android.gms.common.api.ah result) {
        handleApplicationResult((com.google.android.gms.cast.c_2) result);
    }

    /**
     * Only a successful result starts the session; on failure nothing changes.
     */
    public void handleApplicationResult(com.google.android.gms.cast.c_2 applicationConnectionResult) {
        if (applicationConnectionResult.a_5().b_5()) {
            applicationConnectionResult.a();
            applicationConnectionResult.b();
            applicationConnectionResult.a_4();
            applicationConnectionResult.a_6();

            this.owner.browser.castSessionStarted = true;
            // Passes null because a fresh launch has no bundle to restore from.
            this.owner.browser.restoreCastSession(null);
            this.owner.browser.loadCastMedia();
        }
    }
}
