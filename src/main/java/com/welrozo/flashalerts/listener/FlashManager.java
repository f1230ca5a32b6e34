/*
 * Blinks camera torches from a background thread. run() picks cameras by the flash preference,
 * then turns the torch on for timeOn ms and off for timeOff ms until the count is reached or
 * running is cleared. stop() may come from any thread: it clears the flag, interrupts the sleeping
 * runner and switches the torches off at once. A lock shared by every instance serialises torch
 * changes, so the running check and the switch cannot interleave with stop().
 */
package com.welrozo.flashalerts.listener;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.welrozo.flashalerts.ultis.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Blinks the torch of the cameras chosen in SharePreferenceUtils.getFlash(): 0 every camera with
 * a flash, 1 the front ones, 2 the back ones. Run it on its own thread. Only one blinks at a time:
 * getInstance stops the previous one. times == 0, or call == true, blinks until stop().
 */
public class FlashManager implements Runnable {

    private static final Object TORCH_LOCK = new Object();
    private static FlashManager instance;

    private final Context context;
    private final int times;
    private final boolean call;
    private volatile int timeOn;
    private volatile int timeOff;
    private volatile boolean running = true;
    private volatile List<String> cameraIds;
    /**
     * Set at the start of run() and cleared at its end under this object's monitor, so stop()
     * interrupts only a run in progress.
     */
    private Thread thread;

    private FlashManager(Context context, int onMs, int offMs, int times, boolean call) {
        // The application context outlives any activity passed in; the given context is the
        // fallback when it is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.timeOn = onMs;
        this.timeOff = offMs;
        this.times = times;
        this.call = call;
    }

    /**
     * Synchronized so two callers cannot both miss stopping the same previous instance; the new
     * one is not started here.
     */
    public static synchronized FlashManager getInstance(Context context, int onMs, int offMs, int times, boolean call) {
        if (instance != null) {
            instance.stop();
        }
        instance = new FlashManager(context, onMs, offMs, times, call);
        return instance;
    }

    public void setTime_on(int timeOn) {
        this.timeOn = timeOn;
    }

    public void setTime_off(int timeOff) {
        this.timeOff = timeOff;
    }

    @Override
    public void run() {
        synchronized (this) {
            thread = Thread.currentThread();
        }
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            if (!running || cameraManager == null) {
                return;
            }
            cameraIds = findCameras(cameraManager);
            // A call, or a times value of zero or less, blinks until stopped; times 3 gives three
            // on-off cycles with two off pauses.
            boolean endless = call || times <= 0;
            int count = 0;
            while (running && (endless || count < times)) {
                setTorch(cameraManager, true);
                pause(timeOn);
                setTorch(cameraManager, false);
                count++;
                if (running && (endless || count < times)) {
                    pause(timeOff);
                }
            }
        } finally {
            running = false;
            if (cameraManager != null) {
                setTorch(cameraManager, false);
            }
            synchronized (this) {
                thread = null;
                // drop an interrupt from stop() so it does not outlive this run
                Thread.interrupted();
            }
        }
    }

    /**
     * Ends the blink and leaves the torch off. Safe to call more than once.
     */
    public void stop() {
        // Cleared before taking the lock, so a runner inside setTorch either finishes its on
        // before this off, or sees false and skips it.
        running = false;
        synchronized (this) {
            if (thread != null) {
                thread.interrupt();
            }
        }
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager != null) {
            // Done on the caller's thread, so the torch is off when stop() returns, not only once
            // the runner wakes.
            setTorch(cameraManager, false);
        }
    }

    private void pause(int ms) {
        try {
            // A negative time sleeps 0 ms instead of throwing.
            Thread.sleep(Math.max(0, ms));
        } catch (InterruptedException e) {
            // An interrupt comes from stop(); clearing running ends the loop.
            running = false;
        }
    }

    /**
     * Turning on is skipped once stop() has run, so the torch stays off after stop() returns.
     */
    private void setTorch(CameraManager cameraManager, boolean on) {
        // Read once into a local; it stays null until run() has found cameras, so earlier calls do
        // nothing.
        List<String> ids = cameraIds;
        // setTorchMode exists only from API 23 (M).
        if (ids == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        synchronized (TORCH_LOCK) {
            if (on && !running) {
                return;
            }
            for (String id : ids) {
                try {
                    cameraManager.setTorchMode(id, on);
                } catch (CameraAccessException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private List<String> findCameras(CameraManager cameraManager) {
        List<String> ids = new ArrayList<>();
        int flash = SharePreferenceUtils.getInstance(context).getFlash();
        try {
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics cc = cameraManager.getCameraCharacteristics(id);
                Boolean hasFlash = cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (hasFlash == null || !hasFlash) {
                    continue;
                }
                Integer facing = cc.get(CameraCharacteristics.LENS_FACING);
                // 0 takes every camera with a flash; 1 and 2 need a known front or back facing;
                // any other value picks none.
                if (flash == 0
                        || (flash == 1 && facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT)
                        || (flash == 2 && facing != null && facing == CameraCharacteristics.LENS_FACING_BACK)) {
                    ids.add(id);
                }
            }
        } catch (CameraAccessException | RuntimeException e) {
            e.printStackTrace();
        }
        return ids;
    }
}
