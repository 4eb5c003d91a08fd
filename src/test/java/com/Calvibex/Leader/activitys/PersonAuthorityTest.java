/*
 * Checks the job-permission screen: open loads three jobs whose apppower lists decide the module
 * icons shown per row. Tapping a row's setting opens an AlertDialog grid of every module; toggling
 * cells and confirming sends SetJobPowerByJobID with the job id and the new list, and only a reply
 * of "1" reloads the jobs. A job with apppower "0" is refused before any dialog opens.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.cell;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonAuthorityTest {

    private PersonAuthority a;
    private ListView jobs;

    @Before
    public void open() {
        TestEnv.principal();
        // The three jobs cover three cases: an explicit list of two modules, "0", and "1".
        WEB.answer("GetAllJobPowerByComid", "{\"ds\":[{\"powerid\":\"7\",\"title\":\"班主任\",\"apppower\":\"APP01,APP16\"},"
                + "{\"powerid\":\"8\",\"title\":\"副园长\",\"apppower\":\"0\"},{\"powerid\":\"9\",\"title\":\"保育员\",\"apppower\":\"1\"}]}");
        a = Robolectric.buildActivity(PersonAuthority.class).setup().get();
        // For this method synnum uses a bar between comid and password.
        assertEquals("9|pw", await("GetAllJobPowerByComid").field("synnum"));
        jobs = a.findViewById(R.id.jobList);
        waitUntil(() -> jobs.getAdapter() != null && jobs.getAdapter().getCount() == 3);
    }

    private View row(int i) {
        // Each call inflates a new row, so state read from it reflects the adapter's data, not a
        // view already on screen.
        return jobs.getAdapter().getView(i, null, jobs);
    }

    private GridView openDialog(int job) {
        row(job).findViewById(R.id.setting).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The grid is looked up in the latest dialog, so it must be called right after the click
        // that opens it.
        return dialog.findViewById(R.id.gridview_dialog);
    }

    @Test
    public void aJobsModulesAreEditedAndSaved() {
        assertEquals("班主任", cell(jobs, 0, R.id.job));
        GridView icons = row(0).findViewById(R.id.grid_icon);
        // Two codes in "APP01,APP16" give two icons in that order.
        assertEquals(2, icons.getAdapter().getCount());
        assertEquals("信息发布", ((TextView) icons.getAdapter().getView(0, null, icons).findViewById(R.id.name)).getText().toString());
        assertEquals("校车定位", ((TextView) icons.getAdapter().getView(1, null, icons).findViewById(R.id.name)).getText().toString());

        GridView all = openDialog(0);
        // Position 16 is the last-but-one check of the full grid; positions here line up with the
        // module codes.
        assertEquals("园所招生", ((TextView) all.getAdapter().getView(16, null, all).findViewById(R.id.name)).getText().toString());
        all.performItemClick(null, 1, 1); // 食谱 on
        // Turning on position 1 and off position 15 changes APP01,APP16 into the APP01,APP02 that
        // is sent, so position 1 maps to APP02 and position 15 to APP16.
        all.performItemClick(null, 15, 15); // 校车定位 off
        WEB.answer("SetJobPowerByJobID", "1");
        WEB.answer("GetAllJobPowerByComid", "{\"ds\":[{\"powerid\":\"7\",\"title\":\"班主任\",\"apppower\":\"APP01,APP02\"}]}");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure).performClick();
        stubs.WebStandIn.Request sent = await("SetJobPowerByJobID");
        assertEquals("7", sent.field("jobid"));
        assertEquals("APP01,APP02", sent.field("apppower"));
        // A saved reply of "1" triggers a second job-list fetch, whose single row then replaces
        // the three.
        await("GetAllJobPowerByComid", 2);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> jobs.getAdapter().getCount() == 1);

        WEB.clear(); // saved, but the list then fails to come: the rows stay
        WEB.answer("SetJobPowerByJobID", "1");
        openDialog(0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure).performClick();
        await("GetAllJobPowerByComid");
        assertEquals("班主任", cell(jobs, 0, R.id.job));
    }

    @Test
    public void aJobWithAllModulesIsRefusedAndNoneIsSentAsOne() {
        row(1).findViewById(R.id.setting).performClick();
        // apppower "0" is refused at the tap with a toast and no dialog.
        assertEquals("此职位无法设置", ShadowToast.getTextOfLatestToast());

        assertEquals("设置开放项", cell(jobs, 2, R.id.setting));
        openDialog(2);
        WEB.answer("SetJobPowerByJobID", "0");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure).performClick();
        // Saving row 2 unchanged sends its "1" back as is.
        assertEquals("1", await("SetJobPowerByJobID").field("apppower"));
        waitUntil(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));
        // A reply of "0" shows the failure toast and does not reload the job list: only the fetch
        // from open is counted.
        assertEquals(1, WEB.count("GetAllJobPowerByComid"));
    }
}
