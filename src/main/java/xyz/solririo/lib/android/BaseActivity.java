/*
 * An abstract Activity base that, in onCreate, stores itself as act and ctx and its runtime
 * class's simple name as TAG. It records whether it is between onResume and onPause, and offers
 * helpers for logging, toasts, text, visibility and launching activities. Each UI helper checks
 * whether it is running on the main looper. If so it acts directly; otherwise it re-posts the same
 * call through runOnUiThread, so callers may use it from any thread. Subclasses must let onCreate
 * run before calling toast or setTextView(int), because those read ctx and act.
 */
package xyz.solririo.lib.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

/**
 * Activity对象的都继承该对象
 */
public abstract class BaseActivity extends Activity {

    public Activity act;
    public Context ctx;
    /**
     * Holds the subclass's name, not this base class's, so a subclass named MainActivity logs
     * under "MainActivity".
     */
    public String TAG;
    /**
     * True only from onResume until the next onPause; it stays false before the first resume.
     */
    private boolean active = false;

    public interface ActivityResultCallback {

        public void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Only one callback is held. Each startActRet replaces it, and it is never cleared, so it also
     * receives results of any later startActivityForResult made without startActRet.
     */
    private ActivityResultCallback onActivityResultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.act = this;
        this.ctx = this;
        this.TAG = this.getClass().getSimpleName();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while no callback is registered are dropped here.
        if(onActivityResultCallback != null){
            onActivityResultCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.active = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.active = true;
    }

    public void log(String msg) {
        // Output appears only while SolririoLib reports debug mode. Otherwise the call does
        // nothing.
        if (SolririoLib.isDebug()) {
            Log.d(TAG, msg);
        }
    }

    public void loggger(Object object) {
        if (SolririoLib.isDebug()) {
            Logger.d(object);
        }
    }

     /**
      * Uses ctx, so calling this before onCreate has set it passes null to Toast.makeText.
      */
     public void toast(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public void toast(int msgId){
        String msg = getResources().getString(msgId);
        toast(msg);
    }


    public void setTextView(final TextView textView, final String msg) {
        if(textView == null){return;}
        if (Looper.myLooper() == Looper.getMainLooper()) {
            textView.setText(msg);
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The re-posted call now runs on the main thread, so it takes the direct
                    // branch instead of posting again.
                    setTextView(textView, msg);
                }
            });
        }
    }

    public void setTextView(TextView textView, int msgId){
        if(textView == null) {return; }
        // Resolves the string through act, which onCreate sets, and then reuses the
        // thread-checking String overload.
        String msg = act.getResources().getString(msgId);
        setTextView(textView, msg);
    }

    public void showView(final View view) {
        if(view == null){ return; }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.setVisibility(View.VISIBLE);
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showView(view);
                }
            });
        }
    }

    public void hideView(final View view) {
        if(view == null){ return; }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // GONE also frees the view's layout space, unlike INVISIBLE.
            view.setVisibility(View.GONE);
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    hideView(view);
                }
            });
        }
    }

    public void showView(final View view,final long showtime) {
        if(view == null){ return; }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.setVisibility(View.VISIBLE);
            // showtime is in milliseconds. For example, 3000 shows the view and hides it after
            // three seconds, while 0 or less leaves it visible. Earlier pending hides are not
            // cancelled, so they can hide a view shown again later.
            if(showtime > 0){
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        hideView(view);
                    }
                }, showtime);
            }
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showView(view, showtime);
                }
            });
        }
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * 启动Activity
     */
    public void startAct(final Intent intent) {
        if(intent == null){ return; }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            startActivity(intent);
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    startAct(intent);
                }
            });
        }
    }

    public void startActRet(final Intent intent, final int requestCode, final ActivityResultCallback onActivityResult){
        if(intent == null){ return; }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The callback is set on the main thread before launching, so it is in place when
            // onActivityResult delivers the result.
            onActivityResultCallback = onActivityResult;
            startActivityForResult(intent, requestCode);
        } else {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    startActRet(intent, requestCode, onActivityResult);
                }
            });
        }
    }

}
