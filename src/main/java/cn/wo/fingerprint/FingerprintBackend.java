package cn.wo.fingerprint;

import android.os.CancellationSignal;

interface FingerprintBackend {
    void authenticate(boolean isFunctionFinger,CancellationSignal cancellationSignal
            ,FingerprintHelper.AuthCallback authCallback);
}
