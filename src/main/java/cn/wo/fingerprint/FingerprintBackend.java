/*
 * Contract for a fingerprint authentication backend, chosen per platform level by
 * FingerprintHelper.
 */
package cn.wo.fingerprint;

import android.os.CancellationSignal;

interface FingerprintBackend {
    void authenticate(boolean needCheckFingerPrint,CancellationSignal cancellationSignal
            ,FingerprintHelper.AuthCallback authCallback);
}
