/*
 * Draggable overlay marker for one click position, shown in a floating window whose LayoutParams
 * are supplied from outside and moved by rewriting their x and y through the given
 * FloatingWindowManager. It owns a Point whose delay, duration and count are edited in an
 * AlertDialog shown with an overlay window type; saving writes them back and persists the config
 * via ConfigSaver. Touches drag the window, open the editor after a hold in long-press mode, or
 * pass a short tap to the click listener. setWindowManagerParams must be called before dragging,
 * setCanDrag or the point getters, since all of them read those params.
 */
package com.ixdemex.clicker.accesibility.action.point;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.clicker.App;
import com.ixdemex.clicker.FloatingWindowManager;
import com.ixdemex.clicker.ServiceState;
import com.ixdemex.clicker.report.ErrorReporter;
import com.ixdemex.clicker.customising.CustomisingSizes;
import com.ixdemex.clicker.save.ConfigSaver;
import com.zidongdianji.R;

/**
 * 需要点击或操作的位置的显示view
 */
public class PointView extends FrameLayout {
    private static final String TAG = "PointView";
    private View mView;
    protected ImageView mImageView;
    protected TextView mTvIndex;

    private FloatingWindowManager mWindowManager;

    protected Point mPoint;

    protected View.OnClickListener mClickListener;
    /**
     * Time in ms of the press, or of the last move farther than 10 px from it; 0 means no touch is
     * active, and the delayed hold checks treat that as cancelled.
     */
    protected long mTouchStart = 0;
    protected Handler handler = new Handler();
    /**
     * Latest raw touch position, with y reduced by statusBarHeight so that it matches the window's
     * y coordinate.
     */
    protected float x;
    protected float y;
    /**
     * Raw position at ACTION_DOWN, used to tell a tap or hold apart from a drag.
     */
    protected float mStartX;
    protected float mStartY;
    /**
     * Touch offset inside the view at ACTION_DOWN; subtracting it while dragging keeps the grabbed
     * spot under the finger.
     */
    protected float mTouchX;
    protected float mTouchY;

    protected AlertDialog mEditDialog;
    protected View dialogView;
    protected boolean mCanDrag = true;
    /**
     * Measured lazily on the first touch or point query; isStatusBarHeightGet stops any
     * re-measure, even when the measured top was 0.
     */
    protected int statusBarHeight = 0;
    protected boolean isStatusBarHeightGet = false;

    /**
     * Null until setWindowManagerParams is called.
     */
    private WindowManager.LayoutParams windowManagerParams;

    public PointView(Context context, FloatingWindowManager windowManager) {
        super(context);
        mView = LayoutInflater.from(context).inflate(R.layout.point_view, this);
        mImageView = mView.findViewById(R.id.iv_target);
        mTvIndex = mView.findViewById(R.id.tv_index);
        // Must follow inflation because it reads mImageView and mView.
        refreshViewSize();
        mWindowManager = windowManager;
        mPoint = new Point();
        initEditDialog();
        // The tap-to-edit listener is only installed if click mode is active at construction time.
        if (App.editMode == App.editModeClick) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击模式下按下弹出编辑页面
                    doEdit();
                }
            });
        }


    }


    /**
     * 设置点参数数据
     */
    public void setPoint(Point point) {
        // A null point is ignored and the current one is kept. If the form exists its fields are
        // refreshed from the new point; otherwise the whole dialog is built, which also reads the
        // new point.
        if (point != null) {
            mPoint = point;
            if (dialogView != null) {
                updateView();
            } else {
                initEditDialog();
            }
        }
    }

    /**
     * 打开编辑点属性的对话框
     */
    protected void doEdit() {
        // Editing is allowed only while the marker is draggable and ServiceState.enabled is set; a
        // missing dialog, or any error while showing it, is silently swallowed.
        if (mCanDrag && ServiceState.enabled) {
            if (mEditDialog != null) {
                try {
                    mEditDialog.show();
                    //横屏时手动调整对话框的高度
                    DisplayMetrics metrics = new DisplayMetrics();
                    WindowManager windowManager = (WindowManager) mEditDialog.getContext().getSystemService(Context.WINDOW_SERVICE);
                    windowManager.getDefaultDisplay().getMetrics(metrics);
                    int screenWidth = metrics.widthPixels;
                    int screenHeight = metrics.heightPixels;
                    Log.d(TAG, "screenWidth " + screenWidth + " screenHeight " + screenHeight);
                    // In landscape (height below width) the form is capped at half the screen
                    // height, e.g. a 1080 px tall screen gives 540 px.
                    if (screenHeight < screenWidth) {
                        WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
                        attributes.copyFrom(mEditDialog.getWindow().getAttributes());
                        int type;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
                            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                        } else {
                            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                        }
                        attributes.flags |= type;

                        ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.height = (int) (screenHeight * 0.5);
                            dialogView.setLayoutParams(layoutParams);
                        }
                    }
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }


    /**
     * 刷新点的view显示
     */
    public void refreshViewSize() {
        // The cast assumes the image's parent in point_view is a RelativeLayout, otherwise it
        // throws ClassCastException. Width and height both take the configured size, keeping the
        // marker square, and the same params object is also set on the root view.
        if (mImageView != null) {
            //修改点的大小
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
            layoutParams.height = CustomisingSizes.getPointViewSize();
            layoutParams.width = CustomisingSizes.getPointViewSize();
            mImageView.setLayoutParams(layoutParams);
            mView.setLayoutParams(layoutParams);
        }
    }


    /**
     * Refills the existing form from mPoint, showing the App defaults for a non-positive delay or
     * duration and 1 for a non-positive count; e.g. delay 0, duration 50, count 0 shows the
     * default delay, 50 and 1.
     */
    protected void updateView() {
        if (dialogView == null) {
            return;
        }
        EditText delay = dialogView.findViewById(R.id.et_delay);
        EditText duration = dialogView.findViewById(R.id.et_touch_duration);
        EditText count = dialogView.findViewById(R.id.et_active_times);

        int d = 0;
        int t = 0;
        int c = 0;

        if (mPoint != null) {
            d = mPoint.delay;
            t = mPoint.duration;
            c = mPoint.count;
        }
        Log.d(TAG, "delay " + d);
        Log.d(TAG, "duration " + t);
        Log.d(TAG, "count " + c);

        if (d <= 0) {
            d = App.defaultDelay;
        }

        if (t <= 0) {
            t = App.defaultDuration;
        }

        if (c <= 0) {
            c = 1;
        }

        delay.setText(String.valueOf(d));
        duration.setText(String.valueOf(t));
        count.setText(String.valueOf(c));
    }

    protected void initEditDialog() {
        // Each call inflates a new form and replaces the previous dialog; the fields are
        // pre-filled with the same defaulting as updateView.
        dialogView = LayoutInflater.from(getContext()).inflate(R.layout.point_edit_view, null);
        final EditText delay = dialogView.findViewById(R.id.et_delay);
        final EditText duration = dialogView.findViewById(R.id.et_touch_duration);
        final EditText count = dialogView.findViewById(R.id.et_active_times);

        int d = 0;
        int t = 0;
        int c = 0;

        if (mPoint != null) {
            d = mPoint.delay;
            t = mPoint.duration;
            c = mPoint.count;
        }
        Log.d(TAG, "delay " + d);
        Log.d(TAG, "duration " + t);
        Log.d(TAG, "count " + c);

        if (d <= 0) {
            d = App.defaultDelay;
        }

        if (t <= 0) {
            t = App.defaultDuration;
        }

        if (c <= 0) {
            c = 1;
        }

        delay.setText(String.valueOf(d));
        duration.setText(String.valueOf(t));
        count.setText(String.valueOf(c));

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogCustom);
        builder.setTitle(R.string.click_edit_title)
                .setView(dialogView)
                .setPositiveButton(R.string.click_edit_button_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mPoint == null) {
                            mPoint = new Point();
                        }
                        try {
                            // Values are stored as typed, so 0 or negatives stay in the Point and
                            // defaults only apply on display. A non-numeric or empty field throws
                            // at that field: earlier fields are already updated, while later ones
                            // and the config save are skipped.
                            mPoint.delay = Integer.valueOf(delay.getText().toString());
                            mPoint.duration = Integer.valueOf(duration.getText().toString());
                            mPoint.count = Integer.valueOf(count.getText().toString());

                            //每次保存点参数修改时需要保存配置
                            ConfigSaver.saveConfig(getContext());
                        } catch (Exception e) {
                            ErrorReporter.reportException(e);
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(R.string.click_edit_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mEditDialog = builder.create();
        // An overlay window type lets the dialog show over other apps: TYPE_APPLICATION_OVERLAY
        // from API 26 (Android 8.0), TYPE_SYSTEM_ALERT before it.
        int type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        mEditDialog.getWindow().setType(type);
        // Touching outside closes the dialog without saving.
        mEditDialog.setCanceledOnTouchOutside(true);
    }

    public boolean isCanDrag() {
        return mCanDrag;
    }

    /**
     * 是否能拖动
     */
    public void setCanDrag(boolean canDrag) {
        // The flag sets replace the old flags instead of merging with them, and updateViewLayout
        // applies them at once.
        mCanDrag = canDrag;
        if (mCanDrag) {
            if (App.editMode == App.editModeClick) {
                setClickable(true);
            }
            // NOT_TOUCH_MODAL passes touches outside the marker on to the windows behind it, while
            // the marker itself still takes its own touches.
            windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        } else {
            setClickable(false);
            // When locked, NOT_TOUCHABLE makes touches on the marker fall through to whatever lies
            // beneath it.
            windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }
        mWindowManager.updateViewLayout(this, windowManagerParams);
    }

    /**
     * 切换点的图标为动作状态或普通状态
     */
    public void setActionView(boolean isDown) {
        if (isDown) {
            mImageView.setImageResource(R.drawable.target_action);
        } else {
            mImageView.setImageResource(R.drawable.target);
        }
    }

    /**
     * 设置点的序号
     */
    public void setIndex(int index) {
        mTvIndex.setText(String.valueOf(index));
    }

    /**
     * 设置自定义图片
     */
    public void setCusImageResource(int resId) {
        mImageView.setImageResource(resId);
    }


    private OnDragListener onDragListener;

    public void setOnDragListener(OnDragListener listener) {
        onDragListener = listener;
    }

    public interface OnDragListener {
        void onDrag(int viewWidth, int viewHeight);
    }

    /**
     * 获取悬浮窗的参数
     */
    public WindowManager.LayoutParams getWindowManagerParams() {
        return windowManagerParams;
    }

    /**
     * 设置悬浮窗参数
     */
    public void setWindowManagerParams(WindowManager.LayoutParams windowManagerParams) {
        this.windowManagerParams = windowManagerParams;
    }

    /**
     * 获取点击点的数据
     */
    public Point getClickPoint() {
        // The status-bar height is the top of the visible display frame, unless
        // App.ignoreStatusBarHeight is set.
        if (statusBarHeight <= 0 && !isStatusBarHeightGet && !App.ignoreStatusBarHeight) {
            Rect frame = new Rect();
            getWindowVisibleDisplayFrame(frame);
            statusBarHeight = frame.top;
            isStatusBarHeightGet = true;
        }
        Log.d(TAG, "getClickPoint statusBarHeight " + statusBarHeight + " ignoreStatusBarHeight " + App.ignoreStatusBarHeight);
        Point point = new Point();
        // Center of the marker in screen coordinates, e.g. window at (100, 200) with size 60 and
        // bar 48 gives (130, 278).
        point.x = windowManagerParams.x + CustomisingSizes.getPointViewSize() / 2;
        point.y = windowManagerParams.y + CustomisingSizes.getPointViewSize() / 2 + (statusBarHeight);
        // Only delay, duration and count are copied; index and the screen fields stay 0.
        if (mPoint != null) {
            point.duration = mPoint.duration;
            point.delay = mPoint.delay;
            point.count = mPoint.count;
        }

        return point;
    }

    /**
     * 获取点自身即View在屏幕上的位置，这里的位置是以左上角为原点坐标（与点击坐标不同，点击坐标取的是view的中心点）
     */
    public Point getPositionPoint() {
        // Top-left window position without the status-bar offset, unlike the centered and offset
        // getClickPoint.
        Point point = new Point();
        point.x = windowManagerParams.x;
        point.y = windowManagerParams.y;
        if (mPoint != null) {
            point.duration = mPoint.duration;
            point.delay = mPoint.delay;
            point.count = mPoint.count;
            Log.d(TAG, "getPositionPoint count = " + mPoint.count);
        }
        return point;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Shares the lazy measure with getClickPoint, so whichever runs first fills
        // statusBarHeight.
        if (statusBarHeight <= 0 && !isStatusBarHeightGet && !App.ignoreStatusBarHeight) {
            Rect frame = new Rect();
            getWindowVisibleDisplayFrame(frame);
            statusBarHeight = frame.top;
            isStatusBarHeightGet = true;
        }
        Log.d(TAG, "onTouchEvent statusBarHeight " + statusBarHeight + " ignoreStatusBarHeight " + App.ignoreStatusBarHeight);
        x = event.getRawX();
        // Removing the bar turns raw screen y into the window y that the layout params use, the
        // reverse of the offset added in getClickPoint.
        y = (event.getRawY() - statusBarHeight);

        Log.d(TAG, "event.getAction " + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchX = event.getX();
                mTouchY = event.getY();
                mTouchStart = System.currentTimeMillis();

                mStartX = x;
                mStartY = y;
                // Hold check: after 600 ms it opens the editor in long-press mode only if the
                // finger is still down (mTouchStart above 0) and the timer started more than 500
                // ms before.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mTouchStart > 0 && System.currentTimeMillis() - mTouchStart > 500 && App.editMode == App.editModeLongPress) {//松开就不弹出编辑框了
                            doEdit();
                        }
                    }
                }, 600);
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                // A move of more than 10 px in any direction restarts the hold timer.
                if (Math.abs(x - mStartX) > 10 || Math.abs(y - mStartY) > 10) {
                    mTouchStart = System.currentTimeMillis();
                }
                Log.d(TAG, "onTouchEvent x - mStartX " + (x - mStartX) + " y - mStartY  " + (y - mStartY));
                // Each move queues a check 350 ms later using a 300 ms threshold; because far
                // moves keep refreshing mTouchStart, pausing for about 350 ms in the middle of a
                // drag also opens the editor.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mTouchStart > 0 && System.currentTimeMillis() - mTouchStart > 300 && App.editMode == App.editModeLongPress) {
                            doEdit();
                        }
                    }
                }, 350);
                break;
            case MotionEvent.ACTION_UP:
                updateViewPosition();
                mTouchX = mTouchY = 0;
                // A tap is a release within 5 px of the press on both axes.
                if (Math.abs(x - mStartX) < 5 && Math.abs(y - mStartY) < 5 && mClickListener != null) {
                    mClickListener.onClick(this);
                }
                // Clearing the timer cancels every hold check still pending.
                mTouchStart = 0;
                break;
        }

        // Always consumes the event, so the framework's own click handling never runs.
        return true;
    }


    /**
     * Only stores the listener for onTouchEvent and does not pass it to the superclass, so taps
     * are detected solely by the 5 px rule.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    protected void updateViewPosition() {
        // A locked marker stays put. The new top-left is the finger position minus the grab
        // offset, e.g. raw x 400 grabbed 20 px into the view gives x 380, and y uses the
        // bar-adjusted y the same way.
        if (mCanDrag) {
            //更新浮动窗口位置参数
            windowManagerParams.x = (int) (x - mTouchX);
            windowManagerParams.y = (int) (y - mTouchY);
            //刷新显示
            mWindowManager.updateViewLayout(this, windowManagerParams);
        }
    }

}
