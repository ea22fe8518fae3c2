/*
 * Tracks a one-way cancel flag under this object's lock and mirrors it onto a platform
 * CancellationSignal on API 16 and later. cancel() sets the flag once, then runs the listener and
 * the platform signal outside the lock and wakes any thread waiting on this object. getSignal()
 * creates the platform signal lazily and cancels it at once if cancel() already ran, so the two
 * calls work in either order.
 */
package app.compat;

import android.os.Build;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

public final class CancellationSignalCompat {
   private boolean mIsCanceled;
   private CancellationSignalCompat.OnCancelListener mOnCancelListener;
   private Object mCancellationSignalObj;

   /**
    * Only the first call acts; the listener and signal are copied inside the lock and invoked
    * outside it, so a callback that calls isCanceled() or getSignal() cannot deadlock.
    */
   public void cancel() {
      CancellationSignalCompat.OnCancelListener listener;
      Object signalObj;
      synchronized(this) {
         if(this.mIsCanceled) {
            return;
         }

         this.mIsCanceled = true;
         listener = this.mOnCancelListener;
         signalObj = this.mCancellationSignalObj;
      }

      try {
         if(listener != null) {
            listener.onCancel();
         }

         if(signalObj != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ((CancellationSignal)signalObj).cancel();
         }
      } finally {
         // Runs in finally so waiters on this monitor are woken even when the listener throws.
         synchronized(this) {
            this.notifyAll();
         }
      }

   }

   /**
    * Returns null below API 16, so callers must handle a missing signal.
    */
   public Object getSignal() {
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
         return null;
      } else {
         synchronized(this) {
            if(this.mCancellationSignalObj == null) {
               CancellationSignal signal = new CancellationSignal();
               this.mCancellationSignalObj = signal;
               if(this.mIsCanceled) {
                  signal.cancel();
               }
            }

            return this.mCancellationSignalObj;
         }
      }
   }

   public boolean isCanceled() {
      synchronized(this) {
         return this.mIsCanceled;
      }
   }

   public void throwIfCanceled() {
      if(this.isCanceled()) {
         throw new OperationCanceledException();
      }
   }

   public interface OnCancelListener {
      void onCancel();
   }
}
