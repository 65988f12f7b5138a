package testutil;

import static android.os.Build.VERSION_CODES.O;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * The device's JobScheduler for JobIntentService work (use with {@code @Config(shadows = QueuedWork.class)}):
 * Robolectric keeps the job but drops its work, so this keeps the work items the app enqueues and {@link #run()}
 * hands each to its service's onHandleWork, as the scheduler would. As on a device, work enqueued under a job id
 * that another service's pending job holds replaces that job and its work.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class QueuedWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    /**
     * {JobInfo, JobWorkItem, the test's application}, oldest first. Static: JobIntentService keeps the scheduler it
     * first got for good, so later tests enqueue on the first test's; work of an earlier test is dropped.
     */
    private static final List<Object[]> pending = new ArrayList<>();

    @Implementation(minSdk = O)
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        pending.removeIf(p -> ((JobInfo) p[0]).getId() == job.getId()
                && !((JobInfo) p[0]).getService().equals(job.getService()));
        pending.add(new Object[] {job, work, RuntimeEnvironment.getApplication()});
        return super.enqueue(job, work);
    }

    /** How many work items of this test wait. */
    public static int count() {
        pending.removeIf(p -> p[2] != RuntimeEnvironment.getApplication());
        return pending.size();
    }

    /** Runs the waiting work, oldest first, each on a new instance of its service; returns how many ran. */
    @SuppressWarnings("unchecked")
    public static int run() {
        count();
        List<Object[]> work = new ArrayList<>(pending);
        pending.clear();
        try {
            Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            for (Object[] w : work) {
                Class<? extends JobIntentService> c = (Class<? extends JobIntentService>)
                        Class.forName(((JobInfo) w[0]).getService().getClassName());
                handle.invoke(Robolectric.buildService(c).create().get(), ((JobWorkItem) w[1]).getIntent());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return work.size();
    }
}
