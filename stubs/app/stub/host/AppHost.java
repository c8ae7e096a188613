// The host's part: a stand-in for a phone running the app, for running it here under Robolectric.
// It starts the stand-in game server, launches the manifest's launcher activity, follows the
// activities and dialogs the app opens, prints each screen and saves a PNG of it, and reads the
// commands of README "Run the app" from standard input. Started by stubs/start.
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.teldezo.ads.FacebookAd;
import com.teldezo.ads.GoogleAd;
import com.teldezo.listener.LoadAdsListener;
import com.teldezo.listener.ScheduleAdsListener;
import com.teldezo.loader.NativeAdLoader;
import com.teldezo.trieuphu.service.GoogleFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stub.server.GameServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppHost.CountedAsyncTask.class)
public class AppHost {
    // Clock time a step lets pass at most for the app's delayed work (splash, menu, sounds).
    private static final long STEP_MS = 3000;
    // Wall time with no work on the main looper and no AsyncTask running that counts as settled.
    private static final long QUIET_MS = 100;
    private static final long BUSY_LIMIT_MS = 20000;
    private static final String GOOGLE_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    // The placement the "ads" command loads for, as an app that embeds the ad SDK names one.
    private static final String AD_PLACEMENT = "host-native";

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Intent> startedForResult = new HashMap<>();
    private Application app;
    private ShadowLooper looper;
    private int shots = 0;
    private int logsSeen = 0;
    private int toastsSeen = 0;

    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start(0);
        System.setProperty("server.url", server.baseUrl());
        System.out.println("host: game server at " + server.baseUrl());
        // Each sound plays for 400 ms and completes (the match's intro needs its first two sounds to
        // outlast the ladder it shows 500 ms in); a looping one plays on. The end is this event, not
        // the shadow's own, which restarts a looping player with two next events at every loop.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3600000, 0);
            info.scheduleEventAtOffset(400, (player, shadow) -> {
                if (!player.isLooping()) {
                    shadow.doStop();
                    shadow.invokeCompletionListener();
                }
            });
            return info;
        });
        app = RuntimeEnvironment.getApplication();
        looper = shadowOf(Looper.getMainLooper());
        // The phone's media volume is up (Robolectric starts it at 0; the app skips muted sounds).
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app.getPackageName(), launcher.activityInfo.name);
        open(launch, -1);
        step(0, false);
        step(STEP_MS, false);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!stack.isEmpty() && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            System.out.println("> " + line);
            try {
                long advance = command(line);
                if (advance >= 0) {
                    step(advance, line.startsWith("wait"));
                }
            } catch (Throwable t) {
                System.out.println("host: the app threw " + t);
                t.printStackTrace(System.out);
            }
        }
        if (stack.isEmpty()) {
            System.out.println("host: the app has no screen left");
        }
        server.stop();
    }

    /** Runs one command; returns the clock time to let pass afterwards, or -1 for no new screen. */
    private long command(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        View root = screenRoot();
        switch (words[0]) {
            case "tap":
                return tap(root, arg) ? STEP_MS : -1;
            case "type": {
                String[] parts = arg.split("\\s+", 2);
                View field = find(root, parts[0], false);
                if (!(field instanceof TextView)) {
                    System.out.println("host: no text field " + parts[0]);
                    return -1;
                }
                ((TextView) field).setText(parts.length > 1 ? parts[1] : "");
                return STEP_MS;
            }
            case "back":
                Dialog dialog = currentDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top().get().onBackPressed();
                }
                return STEP_MS;
            case "push":
                push(arg.split("\\s+", 3));
                return STEP_MS;
            case "wait":
                if (!arg.trim().matches("\\d+")) {
                    System.out.println("host: wait <ms>");
                    return -1;
                }
                return Long.parseLong(arg.trim());
            case "ads":
                ads(arg.trim());
                return -1;
            case "screen":
                return 0;
            default:
                System.out.println("host: commands are tap, type, back, push, ads, wait, screen, quit");
                return -1;
        }
    }

    private boolean tap(View root, String what) {
        View view = find(root, what, true);
        if (view == null) {
            System.out.println("host: nothing to tap named " + what);
            return false;
        }
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                if (!v.isEnabled()) {
                    System.out.println("host: " + what + " is disabled");
                    return false;
                }
                v.performClick();
                return true;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return true;
            }
        }
        System.out.println("host: " + what + " does not take taps");
        return false;
    }

    private void push(String[] args) {
        if (args.length < 3) {
            System.out.println("host: push <type> <toId> <fromName>");
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("type", args[0]);
        data.put("toId", args[1]);
        data.put("fromName", Base64.getEncoder().encodeToString(args[2].getBytes(StandardCharsets.UTF_8)));
        Robolectric.setupService(GoogleFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        if (posted.isEmpty()) {
            System.out.println("notification: none");
        }
        for (Notification n : posted) {
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /** Plays an embedding app's part: loads the zone's native ads, then takes one of them. */
    private void ads(String zone) throws InterruptedException {
        if (zone.isEmpty()) {
            System.out.println("host: ads <zone>");
            return;
        }
        NativeAdLoader.getInstance().loadNativeAds(AD_PLACEMENT, zone, "native", new LoadAdsListener() {
            @Override
            public void onSuccess() {
                System.out.println("ads: load " + zone + ": success");
            }

            @Override
            public void onError(int code, String message) {
                System.out.println("ads: load " + zone + ": error " + code + " " + message);
            }
        });
        runUntilQuiet();
        NativeAdLoader.getInstance().scheduleNativeAds(AD_PLACEMENT, zone, "native", new ScheduleAdsListener() {
            @Override
            public void onAdsEmpty() {
                System.out.println("ads: schedule " + zone + ": empty");
            }

            @Override
            public void onAdsGoogle(GoogleAd ad) {
                System.out.println("ads: schedule " + zone + ": google " + ad.placementId + " " + ad.format);
            }

            @Override
            public void onAdsFacebook(FacebookAd ad) {
                System.out.println("ads: schedule " + zone + ": facebook " + ad.placementId + " " + ad.format);
            }
        });
        runUntilQuiet();
    }

    /** Lets time pass, follows every activity the app starts or finishes, then prints the screen. */
    private void step(long advance, boolean exact) throws Exception {
        long end = SystemClock.uptimeMillis() + advance;
        settle(advance);
        if (exact && SystemClock.uptimeMillis() < end) {
            looper.idleFor(end - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
            runUntilQuiet();
        }
        while (follow()) {
            settle(STEP_MS);
        }
        if (!stack.isEmpty()) {
            print();
        }
    }

    /** Runs due work, then moves the clock to each delayed task due within the given time. */
    private void settle(long advance) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + advance;
        while (true) {
            runUntilQuiet();
            long next = looper.getNextScheduledTaskTime().toMillis();
            long now = SystemClock.uptimeMillis();
            if (next == 0 || next > end) {
                return;
            }
            looper.idleFor(Math.max(next - now, 1), TimeUnit.MILLISECONDS);
        }
    }

    /** Idles the main looper until it and the AsyncTasks have had no work for QUIET_MS. */
    private void runUntilQuiet() throws InterruptedException {
        long start = System.currentTimeMillis();
        long quietSince = start;
        while (System.currentTimeMillis() - quietSince < QUIET_MS) {
            if (!looper.isIdle() || CountedAsyncTask.unfinished.get() > 0) {
                looper.idle();
                quietSince = System.currentTimeMillis();
                if (quietSince - start > BUSY_LIMIT_MS) {
                    System.out.println("host: the app is still busy in the background");
                    return;
                }
            }
            Thread.sleep(10);
        }
    }

    /** Opens the activities the app started and closes the ones it finished; true if any. */
    private boolean follow() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        for (ShadowActivity.IntentForResult s : started) {
            open(s.intent, s.requestCode);
        }

        ActivityController<? extends Activity> oldTop = top();
        List<ActivityController<? extends Activity>> done = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().isFinishing()) {
                done.add(c);
            }
        }
        stack.removeAll(done);
        if (done.contains(oldTop)) {
            oldTop.pause();
            ActivityController<? extends Activity> below = top();
            if (below != null) {
                below.restart();
                Intent request = startedForResult.get(oldTop.get());
                if (request != null) {
                    ShadowActivity finished = shadowOf(oldTop.get());
                    shadowOf(below.get()).receiveResult(request, finished.getResultCode(), finished.getResultIntent());
                }
                below.resume();
            }
            oldTop.stop();
        }
        for (ActivityController<? extends Activity> c : done) {
            startedForResult.remove(c.get());
            c.destroy();
        }
        return !started.isEmpty() || !done.isEmpty();
    }

    private void open(Intent intent, int requestCode) {
        Class<? extends Activity> cls = activityClass(intent);
        ActivityController<? extends Activity> below = top();
        if (cls == null) {
            // Another app's screen: the app goes to the background and comes back; the Google
            // sign-in one answers OK (its stand-in reads the account from the setting).
            System.out.println("external: " + intent.toUri(0));
            if (below != null) {
                below.pause().stop().restart();
                if (GOOGLE_SIGN_IN.equals(intent.getAction()) && requestCode >= 0) {
                    // The result carries an empty Intent with no account data, unlike a real
                    // Google sign-in screen, whose result data holds the signed-in account.
                    shadowOf(below.get()).receiveResult(intent, Activity.RESULT_OK, new Intent());
                }
                below.resume();
            }
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : stack) {
                c.get().finish();
            }
        }
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        if (below != null) {
            below.stop();
        }
        stack.add(c);
        if (requestCode >= 0) {
            startedForResult.put(c.get(), intent);
        }
    }

    private Class<? extends Activity> activityClass(Intent intent) {
        String name;
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                return null;
            }
            name = info.activityInfo.name;
        }
        try {
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** The latest showing dialog of the top activity (or of no activity), if any. */
    private Dialog currentDialog() {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (d.isShowing() && (!(c instanceof Activity) || c == top().get())) {
                found = d;
            }
        }
        return found;
    }

    private View screenRoot() {
        Dialog dialog = currentDialog();
        return (dialog != null ? dialog.getWindow() : top().get().getWindow()).getDecorView();
    }

    /** Prints the screen: its name, visible texts and tappable views, and saves its PNG. */
    private void print() throws Exception {
        Activity activity = top().get();
        Dialog dialog = currentDialog();
        String name = activity.getClass().getSimpleName() + (dialog == null ? "" : " > " + nameOf(dialog));
        List<String> texts = new ArrayList<>();
        List<String> taps = new ArrayList<>();
        collect(screenRoot(), texts, taps);
        System.out.println("== " + name);
        System.out.println("  texts: " + String.join(" | ", texts));
        System.out.println("  taps:  " + String.join(" | ", taps));

        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(Math.min(logsSeen, logs.size()), logs.size())) {
            if (item.type >= Log.ERROR) {
                System.out.println("  app error: " + item.tag + ": " + item.msg + (item.throwable == null ? "" : ": " + item.throwable));
                if (item.throwable != null) {
                    item.throwable.printStackTrace();
                }
            }
        }
        logsSeen = logs.size();

        File file = new File("target/host", String.format("%03d-%s.png", ++shots, name.replace(" > ", "-")));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            snapshot(activity, dialog).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  png:   " + file.getPath());
    }

    private static String nameOf(Dialog dialog) {
        String simple = dialog.getClass().getSimpleName();
        return simple.isEmpty() ? dialog.getClass().getName() : simple;
    }

    private void collect(View view, List<String> texts, List<String> taps) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = null;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (tv.getText().length() > 0) {
                text = tv.getText().toString();
            } else if (tv.getHint() != null && tv.getHint().length() > 0) {
                text = "(" + tv.getHint() + ")";
            }
            if (text != null) {
                texts.add(text);
            }
        }
        String id = idName(view);
        if (view.isClickable() && id != null) {
            taps.add(id + (text == null ? "" : " \"" + text + "\"") + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, taps);
            }
        }
    }

    /** The visible view with this id name, or (when byText) the first whose text is this. */
    private View find(View view, String what, boolean byText) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (what.equals(idName(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), what, byText);
                if (found != null) {
                    return found;
                }
            }
        }
        if (byText && view instanceof TextView && what.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        return null;
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** The activity's window, with a showing dialog drawn over it, dimmed, at its centre. */
    private Bitmap snapshot(Activity activity, Dialog dialog) {
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        View root = activity.getWindow().getDecorView();
        layout(root, activity.getWindow().getAttributes(), width, height);
        root.draw(canvas);
        if (dialog != null) {
            View box = dialog.getWindow().getDecorView();
            layout(box, dialog.getWindow().getAttributes(), width, height);
            canvas.drawColor(0x99000000);
            canvas.translate((width - box.getWidth()) / 2f, (height - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        return bitmap;
    }

    private static void layout(View view, WindowManager.LayoutParams params, int width, int height) {
        view.measure(spec(params.width, width), spec(params.height, height));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static int spec(int size, int max) {
        if (size == WindowManager.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.EXACTLY);
        }
        if (size == WindowManager.LayoutParams.WRAP_CONTENT) {
            return View.MeasureSpec.makeMeasureSpec(max, View.MeasureSpec.AT_MOST);
        }
        return View.MeasureSpec.makeMeasureSpec(Math.min(size, max), View.MeasureSpec.EXACTLY);
    }

    /** AsyncTask as in PAUSED looper mode, counting the tasks handed to an executor and not done. */
    @Implements(AsyncTask.class)
    public static class CountedAsyncTask<P, G, R> extends ShadowPausedAsyncTask<P, G, R> {
        static final AtomicInteger unfinished = new AtomicInteger();

        @Implementation
        @Override
        protected AsyncTask<P, G, R> executeOnExecutor(Executor executor, P... params) {
            // Tasks still run as ShadowPausedAsyncTask runs them, on the given executor. The only
            // addition is the counter: it rises when a task is handed over and falls in finally
            // even if the task throws, and runUntilQuiet reads it to wait for background work.
            return super.executeOnExecutor(task -> {
                unfinished.incrementAndGet();
                executor.execute(() -> {
                    try {
                        task.run();
                    } finally {
                        unfinished.decrementAndGet();
                    }
                });
            }, params);
        }
    }
}
