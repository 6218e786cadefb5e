/*
 * Started service that creates one FloatingController in onCreate and then stores itself in a
 * static field, so other code can reach the running service and its controller. Each start
 * intent's "action" extra is mapped to controller calls, and onBind returns no binder.
 */
package com.ixdemex.clicker;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 浮动窗口服务
 */
public class FloatingService extends Service {

    private FloatingController controller;
    private static FloatingService instance = null;

    public FloatingService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        controller = new FloatingController(this);
        instance = this;
    }

    /**
     * Returns null until the service's onCreate has run; controller is assigned before instance,
     * so a non-null instance already has its controller.
     */
    public static FloatingService getInstance() {
        return instance;
    }

    public FloatingController getController() {
        return controller;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 根据 intent 中的 action 调用控制器的对应操作
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getStringExtra("action");
            Log.d("FloatingService", "onStartCommand action " + action);
            // "show" is matched case-sensitively and the other actions ignoring case; "show" and
            // "load_free_config" call prepare first, and a missing or unknown action does nothing.
            if ("show".equals(action)) {
                controller.prepare();
                controller.show();
            } else if ("hide".equals(action)) {
                controller.hide();
            } else if ("load_free_config".equalsIgnoreCase(action)) {
                controller.prepare();
                controller.loadFreeConfig();
            } else if ("set_visible".equalsIgnoreCase(action)) {
                controller.updateVisibility();
            } else if ("set_point_view_size".equalsIgnoreCase(action)) {
                controller.refreshPointViewSize();
            } else if ("set_control_panel_view_size".equalsIgnoreCase(action)) {
                controller.refreshControlPanelViewSize();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
