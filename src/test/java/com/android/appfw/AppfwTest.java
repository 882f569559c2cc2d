/*
 * Exercises the appfw base classes through small subclasses defined here, under Robolectric. Say
 * is a command enum that names SayAction by class name. SayAction shows its first parameter as a
 * toast, so ShadowToast reveals which commands ran and with what. An activity and a fragment run
 * those commands through their view models. A plain fragment's binding stops with its view. A
 * dialog, a view and a popup window inflate the same data-bound loading layout. A foreground
 * service shows its notification until it is destroyed.
 */
package com.android.appfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.android.appfw.action.BaseAction;
import com.android.appfw.action.ICommand;
import com.android.appfw.mvvm.IBaseView;
import com.android.appfw.sample.SimpleActivity;
import com.android.appfw.sample.SimpleBaseFragment;
import com.android.appfw.sample.SimpleBaseVM;
import com.android.appfw.sample.SimpleFragment;
import com.android.appfw.service.BaseForegroundService;
import com.android.appfw.view.BindingDialog;
import com.android.appfw.view.BindingView;
import com.android.appfw.view.BindingWindow;
import com.lorrizo.tomobox.R;
import com.lorrizo.tomobox.databinding.BudNewRefreshLoadingLayoutBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The appfw library as an app uses it: commands to actions, and its data-bound views. */
@RunWith(RobolectricTestRunner.class)
public class AppfwTest {

    /**
     * Each constant tells the framework which action class runs it, by full class name, and which
     * parameters to use by default.
     */
    public enum Say implements ICommand {
        HELLO;

        @Override public String getActionClassName() { return SayAction.class.getName(); }
        /**
         * These defaults are used when a command is run without parameters; parameters given to
         * runCommand replace them.
         */
        @Override public Object[] getActionParams() { return new Object[]{"hello"}; }
        @Override public void setActionParams(Object... objects) {}
    }

    /** Shows its first parameter as a toast through the view it was built with. */
    public static class SayAction extends BaseAction<IBaseView> {
        public SayAction(IBaseView view) { super(view); }
        /**
         * The first parameter is cast to String, so a command must pass a String there.
         */
        @Override protected void run(Object... params) { baseView.showToast((String) params[0]); }
    }

    /**
     * Typed by Say, so this view model's commands come from that enum.
     */
    public static class SayVM extends BaseVM<Say> {
        public SayVM(Application application) { super(application); }
        @Override public void onCreate(Bundle savedInstanceState) {}
    }

    public static class SayActivity extends SimpleActivity<BudNewRefreshLoadingLayoutBinding, SayVM> {
        @Override protected int getLayoutId() { return R.layout.bud_new_refresh_loading_layout; }
        /**
         * Tells the base activity which enum its view model's commands belong to.
         */
        @Override protected Class<? extends ICommand> getEnumCommand() { return Say.class; }
        @Override protected void init(Bundle savedInstanceState) {}
    }

    public static class SayFragment extends SimpleFragment<BudNewRefreshLoadingLayoutBinding, SayVM> {
        @Override protected int getLayoutId() { return R.layout.bud_new_refresh_loading_layout; }
        @Override protected Class<? extends ICommand> getEnumCommand() { return Say.class; }
        @Override protected void init(Bundle savedInstanceState) {}
    }

    @Test
    public void activityRunsItsViewModelCommandsAsActions() throws Exception {
        SayActivity activity = Robolectric.buildActivity(SayActivity.class).setup().get();
        // The binding field comes from the layout's view with id iv_bud_new_loading, so a non-null
        // value shows the layout was inflated and bound.
        assertNotNull(activity.getBinding().ivBudNewLoading);

        activity.getViewModel().runCommand(Say.HELLO);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // An explicit parameter replaces the enum's default hello.
        activity.getViewModel().runCommand(Say.HELLO, "given");
        assertEquals("given", ShadowToast.getTextOfLatestToast());

        // From another thread only postCommand reaches the action; runCommand is dropped there.
        Thread worker = new Thread(() -> {
            activity.getViewModel().runCommand(Say.HELLO, "dropped");
            activity.getViewModel().postCommand(Say.HELLO, "posted");
        });
        worker.start();
        // Waiting for the worker before idling guarantees that the posted command is already
        // queued on the main looper.
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("posted", ShadowToast.getTextOfLatestToast());
        // Three toasts: hello, given and posted; the dropped call showed none.
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void fragmentRunsItsViewModelCommandsAsActions() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SayFragment fragment = new SayFragment();
        // commitNow attaches the fragment at once, so its binding and view model exist on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The fragment's view is the root of its binding.
        assertSame(fragment.getBinding().getRoot(), fragment.getView());

        fragment.getViewModel().runCommand(Say.HELLO, "from fragment");
        assertEquals("from fragment", ShadowToast.getTextOfLatestToast());
        // quit finishes the activity that hosts the fragment.
        fragment.quit();
        assertTrue(host.isFinishing());
    }

    /**
     * A view model without a command enum, for the simpler fragment base.
     */
    public static class PlainVM extends SimpleBaseVM {
        public PlainVM(Application application) { super(application); }
        @Override protected void onCreate() {}
    }

    public static class PlainFragment extends SimpleBaseFragment<BudNewRefreshLoadingLayoutBinding, PlainVM> {
        @Override protected void init(Bundle savedInstanceState) {}
        @Override protected int getLayoutId() { return R.layout.bud_new_refresh_loading_layout; }
    }

    @Test
    public void aPlainFragmentsBindingStopsWithItsView() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PlainFragment fragment = new PlainFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // put on the back stack, its view is destroyed and the binding stops with it
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        // Runs the replace right away so the old view is already torn down.
        host.getSupportFragmentManager().executePendingTransactions();
        // The binding's lifecycle owner follows the fragment's view, not the fragment, which is
        // still alive on the back stack.
        assertEquals(Lifecycle.State.DESTROYED, fragment.getBinding().getLifecycleOwner().getLifecycle().getCurrentState());
    }

    public static class LoadingDialog extends BindingDialog<BudNewRefreshLoadingLayoutBinding> {
        /**
         * Counts calls to init, to show the base calls it exactly once when the dialog is shown.
         */
        int inits;
        public LoadingDialog(Context context) { super(context); }
        @Override protected void init() { inits++; }
        @Override protected int getLayoutId() { return R.layout.bud_new_refresh_loading_layout; }
    }

    public static class LoadingView extends BindingView<BudNewRefreshLoadingLayoutBinding> {
        public LoadingView(Context context) { super(context); }
        @Override public int getLayoutId() { return R.layout.bud_new_refresh_loading_layout; }
        @Override public void initViewAndAttr(Context context, AttributeSet attrs) {}
    }

    public static class LoadingWindow extends BindingWindow<BudNewRefreshLoadingLayoutBinding> {
        public LoadingWindow(Context context) { super(context); }
        @Override protected int getLayoutId() { return R.layout.bud_new_refresh_loading_layout; }
        @Override protected int getWinWidth() { return 200; }
        /**
         * -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT.
         */
        @Override protected int getWinHeight() { return -1; }
        @Override protected void initRootView(View view) {}
    }

    @Test
    public void dialogViewAndWindowInflateTheirDataBoundLayouts() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals(1, dialog.inits);
        // The dialog's content is the inflated loading layout.
        assertNotNull(dialog.findViewById(R.id.iv_bud_new_loading));

        LoadingView view = new LoadingView(activity);
        // The layout is inflated into the view itself, which becomes the parent of the binding's
        // root.
        assertSame(view, view.getBinding().getRoot().getParent());

        LoadingWindow window = new LoadingWindow(activity);
        // The window's content is the binding root, sized by getWinWidth.
        assertSame(window.getBinding().getRoot(), window.getContentView());
        assertEquals(200, window.getWidth());
        // The base makes the window focusable.
        assertTrue(window.isFocusable());
    }

    public static class NoteService extends BaseForegroundService {
        @Override public int getBindNotificationId() { return 7; }
        /**
         * The channel is created first because the builder refers to it by the id notes.
         */
        @Override public Notification getBindNotification() {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new android.app.NotificationChannel("notes", "Notes", NotificationManager.IMPORTANCE_LOW));
            return new Notification.Builder(this, "notes").setContentTitle("Running").build();
        }
    }

    @Test
    public void foregroundServiceShowsItsNotificationUntilDestroyed() {
        // create() alone runs onCreate, where the base must already have gone into the foreground
        // with id 7.
        ServiceController<NoteService> controller = Robolectric.buildService(NoteService.class).create();
        NoteService service = controller.get();
        assertEquals(7, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Running", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        // The notification is also posted through the notification manager under the same id.
        assertNotNull(shadowOf(manager).getNotification(7));
        assertFalse(shadowOf(service).isForegroundStopped());

        controller.destroy();
        // Destroying the service leaves the foreground and removes its notification.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(shadowOf(manager).getNotification(7));
    }
}
